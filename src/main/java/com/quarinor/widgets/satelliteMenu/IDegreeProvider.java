/*
 * Supplies the angle for each of count items spread over totalDegrees.
 */
package com.quarinor.widgets.satelliteMenu;

public interface IDegreeProvider
{
    float[] getDegrees(int count, float totalDegrees);
}

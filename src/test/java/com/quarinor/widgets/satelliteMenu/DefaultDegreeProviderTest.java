/*
 * Checks DefaultDegreeProvider's spread of angles. Four or more items span the sweep from 0 to its
 * end. Fewer items split it into count + 1 gaps: 90 / 4 = 22.5 for three, so one item in 180 sits
 * at 90. No items give an empty array.
 */
package com.quarinor.widgets.satelliteMenu;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class DefaultDegreeProviderTest {

    private final IDegreeProvider provider = new DefaultDegreeProvider();

    @Test
    public void fourOrMoreItemsSitOnBothEnds() {
        assertArrayEquals(new float[] {0f, 30f, 60f, 90f}, provider.getDegrees(4, 90f), 0.001f);
    }

    @Test
    public void fewerThanFourItemsLeaveTheEndsEmpty() {
        assertArrayEquals(new float[] {22.5f, 45f, 67.5f}, provider.getDegrees(3, 90f), 0.001f);
        assertArrayEquals(new float[] {90f}, provider.getDegrees(1, 180f), 0.001f);
        assertEquals(0, provider.getDegrees(0, 90f).length);
    }
}

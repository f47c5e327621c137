/*
 * Spreads count items over totalDegrees at equal steps. With fewer than four items it leaves both
 * ends empty; with four or more it places items on both ends.
 */
package com.quarinor.widgets.satelliteMenu;

public class DefaultDegreeProvider implements IDegreeProvider
{

    @Override
    public float[] getDegrees(int count, float totalDegrees)
    {
        // 不可以展开
        if (count < 1)
        {
            return new float[] {};
        }
        // 计算展开角度
        int tmpCount = 0;
        // For 90 degrees, 2 items give 30 and 60 (step 90/3), while 4 items give 0, 30, 60 and 90
        // (step 90/3 from index 0).
        if (count < 4)
        {
            tmpCount = count + 1;
        }
        else
        {
            tmpCount = count - 1;
        }
        float[] result = new float[count];
        float delta = totalDegrees / tmpCount;
        for (int index = 0; index < count; index++)
        {
            int tmpIndex = index;
            if (count < 4)
            {
                tmpIndex += 1;
            }
            result[index] = tmpIndex * delta;
        }
        return result;
    }
}

/*
 * Blends two colors packed as ARGB ints for property animations by unpacking each into four 8-bit
 * channels and moving every channel linearly from start toward end by the fraction.
 */
package app.anim;

import android.animation.TypeEvaluator;

public class ArgbEvaluator2 implements TypeEvaluator {
    @Override
    public Object evaluate(float fraction, Object startValue, Object endValue) {
        int startA = (((Integer) startValue).intValue() >> 24) & 255;
        int startR = (((Integer) startValue).intValue() >> 16) & 255;
        int startG = (((Integer) startValue).intValue() >> 8) & 255;
        int startB = ((Integer) startValue).intValue() & 255;
        // Each channel is start + (int)((end - start) * fraction), truncated toward zero, then
        // shifted back into place; red going from 0 to 255 at fraction 0.5 gives 127.
        return Integer.valueOf((((startA + ((int) (((float) ((((Integer) endValue).intValue() >> 24) & 255) - startA) * fraction))) << 24) | ((startR + ((int) (((float) ((((Integer) endValue).intValue() >> 16) & 255) - startR) * fraction))) << 16) | ((startG + ((int) (((float) ((((Integer) endValue).intValue() >> 8) & 255) - startG) * fraction))) << 8) | (startB + ((int) (((float) ((((Integer) endValue).intValue() & 255) - startB) * fraction))))));
    }
}

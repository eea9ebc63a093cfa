/*
 * Maps animation time to an elastic ease-out curve that overshoots 1 and settles there, the swings
 * halving every tenth of the time and each lasting the given period.
 */
package app.anim;

import android.view.animation.Interpolator;

public class ElasticOutInterpolator implements Interpolator {
    private float period;

    public ElasticOutInterpolator(float period) {
        this.period = period;
    }

    @Override
    public float getInterpolation(float t) {
        // At t = 0 this is sin(-pi/2) + 1 = 0; at t = 1 the factor 2^-10 keeps it within about
        // 0.001 of 1.
        return (float) (Math.pow(2.0d, (double) (-10.0f * t)) * Math.sin((((double) (t - (this.period / 4.0f))) * 6.283185307179586d) / ((double) this.period)) + 1.0d);
    }
}

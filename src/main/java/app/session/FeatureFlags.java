/*
 * A lazily created singleton exposes one flag; enabled starts false and this class never sets it,
 * so isEnabled returns false.
 */
package app.session;

public class FeatureFlags {

    private static volatile FeatureFlags instance;
    private boolean enabled;

    public static FeatureFlags getInstance() {
        if (instance == null) {
            synchronized (FeatureFlags.class) {
                if (instance == null) {
                    instance = new FeatureFlags();
                }
            }
        }
        return instance;
    }

    public boolean isEnabled() {
        return enabled;
    }
}

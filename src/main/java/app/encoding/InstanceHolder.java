/*
 * Creates one shared InstanceHolder on the first getInstance call and returns that same object
 * afterwards. Both locks are on the class object, so two racing first calls cannot both create
 * one.
 */
package app.encoding;

public final class InstanceHolder {
    public static InstanceHolder instance;

    public static synchronized InstanceHolder getInstance() {
        InstanceHolder instanceHolder;
        synchronized (InstanceHolder.class) {
            if (instance == null) {
                instance = new InstanceHolder();
            }
            instanceHolder = instance;
        }
        return instanceHolder;
    }
}

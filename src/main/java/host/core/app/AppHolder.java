package host.core.app;

import android.app.Activity;

import java.lang.ref.WeakReference;

/**
 * The activity the midlet runs in, set by the host before the midlet is built.
 */
public class AppHolder {
    /**
     * Weak, so the holder never keeps a finished activity alive; get() may return null.
     */
    public static WeakReference<Activity> activityRef = new WeakReference<Activity>(null);
}

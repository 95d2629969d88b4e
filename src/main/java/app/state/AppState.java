package app.state;

import app.ads.AdLoader;

/**
 * Holds the full-screen ad loader that MainActivity creates in onCreate and drops in onDestroy;
 * the class itself is the lock around its creation.
 */
public class AppState {

    public static AdLoader adLoader;
}

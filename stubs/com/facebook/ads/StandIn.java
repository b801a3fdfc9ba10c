// Stand-in for the Facebook Audience Network SDK (com.facebook.ads): not the real SDK; it serves no
// ads. Loads are answered later on the main looper as filled, unless a test called AdView.failNextLoad().
package com.facebook.ads;

import android.os.Handler;
import android.os.Looper;

/** The stand-in's one shared state: whether the next load of this SDK fails. */
final class StandIn {

    private static boolean failNext;

    private StandIn() {}

    static void failNextLoad() {
        failNext = true;
    }

    /** Decides the load's outcome now and reports it later on the main looper. */
    static void answer(Runnable filled, Runnable failed) {
        boolean fail = failNext;
        failNext = false;
        post(fail ? failed : filled);
    }

    static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}

// Stand-in for the Facebook Audience Network SDK (com.facebook.ads): not the real SDK; it serves no
// ads. Loads are answered later on the main looper as filled, unless a test called AdView.failNextLoad().
package com.facebook.ads;

/** A banner size: its height in dp; the width fills the parent. */
public class AdSize {

    public static final AdSize BANNER_HEIGHT_50 = new AdSize(50);

    private final int height;

    private AdSize(int height) {
        this.height = height;
    }

    public int getHeight() {
        return height;
    }
}

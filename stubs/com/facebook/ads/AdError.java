// Stand-in for the Facebook Audience Network SDK (com.facebook.ads): not the real SDK; it serves no
// ads. Loads are answered later on the main looper as filled, unless a test called AdView.failNextLoad().
package com.facebook.ads;

/** Why a load failed. */
public class AdError {
}

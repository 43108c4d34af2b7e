package com.facebook.tools.dextr.bridge;

import android.preference.Preference;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * This class is used by Dextr to notify other parts of the app
 * about features enablement and conversely to allow Dextr to be notified
 * by UI state.
 */
public class DextrBridge {
  /**
   * Only enable() writes this, and only to true; nothing here turns it back off.
   */
  private static final AtomicBoolean enabled = new AtomicBoolean(false);
  static DextrBridge$PreferenceChangeListener bridgeListener = null;
  /**
   * One shared listener that reads bridgeListener on each change, so a listener set later still
   * takes effect.
   */
  private static final Preference.OnPreferenceChangeListener prefChangeListener = new DextrBridge$1();

  /**
   * Replaces any previous listener; passing null makes preference changes get rejected.
   */
  public static void setBridgeListener(DextrBridge$PreferenceChangeListener newListener) {
    bridgeListener = newListener;
  }

  public static boolean isEnabled() {
    return enabled.get();
  }

  public static void enable() {
    enabled.set(true);
  }

  public static Preference.OnPreferenceChangeListener getPrefChangeListener() {
    return prefChangeListener;
  }
}

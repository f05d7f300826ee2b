package com.nortavio;

public final class R {
  private R() {
    // Prevent instantiation
  }

  public static final class drawable {
    // Resource id of the small notification icon.
    public static int hydra_notification_small_icon = 2131231009;

    private drawable() {
      // Prevent instantiation
    }
  }
}

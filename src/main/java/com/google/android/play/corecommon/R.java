package com.google.android.play.corecommon;

/**
 * Resources R.java for Play core common library.
 */
public final class R {
  private R() {
    // Prevent instantiation
  }

  /**
   * Resources for declaring custom style for library.
   */
  public static final class style {
    // Resource id of the transparent theme.
    public static int Theme_PlayCore_Transparent = 2132018008;

    private style() {
      // Prevent instantiation
    }
  }
}

/*
 * Holds one binding id constant, _all, set to zero.
 */
package com.dorvovio;

public class BR {
  public static final int _all = 0;
}

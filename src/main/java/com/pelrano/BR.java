/*
 * Integer ids for the data-binding variables, matching InnerBrLookup's id-to-name table.
 */
package com.pelrano;

public class BR {
  public static final int _all = 0;

  public static final int viewModel = 1;
}

/*
 * Empty class with only a public no-argument constructor and no state.
 */
package com.pelrano;

public class DataBindingInfo {
  public DataBindingInfo() {
  }
}

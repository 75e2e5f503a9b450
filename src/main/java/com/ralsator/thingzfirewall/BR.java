/*
 * Integer ids for the two bindable property names, _all and item.
 */
package com.ralsator.thingzfirewall;

public class BR {
  public static final int _all = 0;

  public static final int item = 1;
}

/*
 * Ids of the data-binding variables of this library's layouts, as DataBinderMapperImpl names
 * them: _all (0) stands for every property at once, the others for one variable each.
 */
package com.fenlebex.wpos6;

public class BR {
  public static final int _all = 0;

  public static final int viewEvents = 1;

  public static final int viewModel = 2;

  public static final int viewModels = 3;
}

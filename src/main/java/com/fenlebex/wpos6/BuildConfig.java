package com.fenlebex.wpos6;

/** Automatic generated class. DO NOT MODIFY! **/
public final class BuildConfig {
  public static final boolean DEBUG = false;

  public static final String LIBRARY_PACKAGE_NAME = "com.fenlebex.wpos6";

  public static final String BUILD_TYPE = "release";

  public static final int EMV_CONFIG_VERSION = 1;
}

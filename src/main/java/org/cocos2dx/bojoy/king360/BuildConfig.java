package org.cocos2dx.bojoy.king360;

public final class BuildConfig {
  public static final boolean DEBUG = false;
}

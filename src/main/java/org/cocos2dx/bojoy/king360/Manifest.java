/*
 * Holds the app's custom permission name as a string constant.
 */
package org.cocos2dx.bojoy.king360;

public final class Manifest {
  public static final class permission {
    public static final String JPUSH_MESSAGE = "org.cocos2dx.bojoy.king360.permission.JPUSH_MESSAGE";
  }
}

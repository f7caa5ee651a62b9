/*
 * Exposes the package's push-message permission name as a string constant.
 */
package cn.raldavio.kykx;

public final class Manifest { 
  public static final class permission {
    public static final String JPUSH_MESSAGE="cn.raldavio.kykx.permission.JPUSH_MESSAGE";
  }
}

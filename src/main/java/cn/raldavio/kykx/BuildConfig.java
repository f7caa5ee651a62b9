package cn.raldavio.kykx;

public final class BuildConfig {
  public static final boolean DEBUG = true;
}

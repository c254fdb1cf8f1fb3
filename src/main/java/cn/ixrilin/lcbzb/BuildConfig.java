package cn.ixrilin.lcbzb;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}

package cn.bralenor.pizza;

public final class BuildConfig {
	public final static boolean DEBUG = true;
}

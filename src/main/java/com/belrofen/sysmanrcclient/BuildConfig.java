package com.belrofen.sysmanrcclient;

public final class BuildConfig {
	public final static boolean DEBUG = true;
}

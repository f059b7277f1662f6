/*
 * Holds the integer errcode constants: 0 for success and a nonzero value for each failure.
 */
package com.velvavio.dmhub.cordova.sdk;

/**
 * The errcode values the plugin sends to JavaScript.
 */
public class Code {
	public static final int SUCCESS = 0;
	public static final int NO_INIT = 1;
	public static final int PARAM_ERROR = 2;
	public static final int RECORD_NOT_EXIST = 3;
}

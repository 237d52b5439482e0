/*
 * Sends verbose, error and info messages to Android's log, all under one fixed tag.
 */
package com.lordavel.Other;

public class Log {
	
	public static final boolean DEBUG = false;

    public static final String LOGTAG = "pkgame";
 
    public static void v(String logString){
        android.util.Log.v(LOGTAG,logString);
    }
    public static void e(String logString){
        android.util.Log.e(LOGTAG,logString);
    }
      
    public static void i(String logString){
        android.util.Log.i(LOGTAG,logString);
    }

}

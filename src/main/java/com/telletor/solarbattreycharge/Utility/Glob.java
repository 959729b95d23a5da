package com.telletor.solarbattreycharge.Utility;

/**
 * The exit-screen tests key their server data lines by appID.
 */
public class Glob {
    /** The id the app server knows this app by. */
    public static String appID = "solarbattreycharge";
}

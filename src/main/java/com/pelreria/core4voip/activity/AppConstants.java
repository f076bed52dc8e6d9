/*
 * Holds app-wide settings as static fields: server hosts and ports, timeouts, counters and share
 * text built from the brand name. Most fields are mutable statics shared across the whole process.
 */
package com.pelreria.core4voip.activity;

/**
 * Application wide constants
 */
public final class AppConstants {

    public static int debugLevel = 0;
    /**
     * Six hours: 6 × 60 × 60 × 1000 = 21,600,000 ms; the L suffix makes the product a long.
     */
    public static long cacheDurationMs = 6 * 60 * 60 * 1000L;
    public static int maxRetries = 4;
    public static int pendingCount = 0;
    public static int sentCount = 0;

    /**
     * getBrandName is a static method, so it can be called here although it is declared further
     * down.
     */
    public static final String shareMessage =
            "I'm using "+getBrandName()+" app now. " +
            "Its a perfect match for any smart phone you use.\n\n"+
            "Just grab it from here:\n\n" +
                    ""+getBrandName().toLowerCase()+".example/\n\n"+
                    "See you soon at "+getBrandName()+
                    "!!\n\nThanks";


    public static final String[] serverHosts = {
            "203.0.113.10",
            "203.0.113.10",
            "203.0.113.10"
    };
    /**
     * Same length as serverHosts, three entries each.
     */
    public static final int[] serverPorts = {
            40276,
            40276,
            40276
    };
    public static int connectTimeoutMs = 30 * 1000;
    public static int pollIntervalMs = 5 * 1000;
    public static int readTimeoutMs = 15 * 1000;

    /**
     * 3600 seconds is one hour; heartbeatSeconds below is 300, five minutes.
     */
    public static int sessionTimeoutSeconds = 3600;
    public static int heartbeatSeconds = 5 * 60;

    /**
     * The brand name with each space replaced by an underscore.
     */
    public static final String appName = getBrandName().replaceAll(" ", "_");
    public static int unreadCount = 0;

    /**
     * @return the brand name of this application
     *
     */
    public static final String getBrandName() {
        return "Vocalo";
    }



}

package com.google.android.gms.analytics;

/**
 * Stand-in for the Google Analytics logger.
 */
public interface Logger {

    void setLogLevel(int level);

    class LogLevel {
        public static final int VERBOSE = 0;
    }
}

package com.briletec;

/**
 * The build's constants; Utils reads the app's package from this class.
 */
public final class BuildConfig {
}

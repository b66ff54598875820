package com.briletec.utils;

/**
 * The switches of this build of Pronto.
 */
public final class ProntoConfguration {

    private ProntoConfguration() {
    }

    // the operator code is fixed by Utils.OPERATOR_CODE
    public static boolean isOpCodeRequired() {
        return false;
    }

    // this build has no theme screen
    public static boolean allowThemeChange() {
        return false;
    }

    public static boolean allowSolidColorInDialPad() {
        return true;
    }
}

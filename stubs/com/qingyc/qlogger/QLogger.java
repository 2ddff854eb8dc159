// Stand-in for the QLogger library: only the on/off switch the app sets.
package com.qingyc.qlogger;

public class QLogger {
    static boolean enabled;

    public static void init(boolean enable) {
        enabled = enable;
    }
}

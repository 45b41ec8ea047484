/*
 * Holds the custom permission name used for JPush messages as a constant.
 */
package com.qt.nongfu;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE = "com.qt.nongfu.permission.JPUSH_MESSAGE";
    }
}

/*
 * Holds the custom permission name used for JPush messages as a constant.
 */
package com.tallarel.holiday;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE="com.tallarel.holiday.permission.JPUSH_MESSAGE";
    }
}

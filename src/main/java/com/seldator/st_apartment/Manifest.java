/*
 * Declares the app's custom permission name as a constant, grouped under a nested permission
 * class.
 */
package com.seldator.st_apartment;

public final class Manifest {
    public static final class permission {
        /**
         * 用于JPush后台推送接收消息
         */
        public static final String JPUSH_MESSAGE="com.seldator.st_apartment.permission.JPUSH_MESSAGE";
    }
}

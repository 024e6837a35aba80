/*
 * Holds the string name of the Baidu location service permission.
 */
package com.talvonex.realtimebus;

public final class Manifest { 
    public static final class permission { 
        public static final java.lang.String BAIDU_LOCATION_SERVICE="android.permission.BAIDU_LOCATION_SERVICE";
    } 
}

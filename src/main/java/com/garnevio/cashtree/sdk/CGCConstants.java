/*
 * Shared names: the log tag, the package id that events are broadcast to and checked for, and the
 * SharedPreferences file and keys that hold referrer state.
 */
package com.garnevio.cashtree.sdk;

public class CGCConstants {
    public static final String APP_TAG = "CashtreeGameCenter";
    public static final String PKG_ID = "com.garnevio.cashtree";                  // 검증 패키지 아이디
    public static final String SHARED_PREF_KEY = "gc_shared_pref_key";
    public static final String REFERRER_ID = "gc_referrer_id";
    public static final String REFERRER_REQUEST_COMPLETE = "gc_referrer_request_complete";
}

/*
 * Public entry point that lets a game report events to the installed Cashtree app and send a
 * referrer code to a server. Init stores the context and credential in static fields and checks
 * once that the Cashtree package is installed. On success it reports a Launch event. All Track*
 * and GameResult* methods build a relative URI with query parameters and deliver it by an explicit
 * broadcast to that package; they fail when Init has not succeeded. sendReferrerCode saves the
 * code in SharedPreferences and POSTs it with encrypted device ids. A status of "ok" or "fail"
 * marks it complete; any other outcome leaves the code saved, and the next Init resends it.
 */
package com.garnevio.cashtree.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import java.io.IOException;
import java.util.Arrays;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class CashtreeGameCenter {

    /**
     * Set by Init. Track uses it to send broadcasts.
     */
    private static Context context;
    private static boolean isInstalled;
    /**
     * Only v1 to v5 are sent; any further values are dropped.
     */
    private static final int VALUE_COUNT = 5;
    private static Credential credential;
    /**
     * Set only after a successful install check, so an Init that finds the app missing can be
     * repeated later.
     */
    private static boolean isAlreadyInit = false;

    public static void Init(Context ctx, Credential c) {
        Init(ctx, c, false);
    }

    /**
     * Context, credential and the debug flag are replaced on every call, even after a successful
     * init.
     */
    public static void Init(Context ctx, Credential c, boolean isDebug) {
        context = ctx;
        credential = c;
        CLog.isDebug = isDebug;
        SharedPreferences sharedPreferences = context.getSharedPreferences(CGCConstants.SHARED_PREF_KEY, Context.MODE_MULTI_PROCESS);
        // A code saved by an earlier sendReferrerCode that has not yet reached the server is
        // resent here. This happens before the already-init guard, so every Init call retries it.
        String savedRefCode = sharedPreferences.getString(CGCConstants.REFERRER_ID, "");
        if (!TextUtils.isEmpty(savedRefCode)) {
            sendReferrerCode(ctx, savedRefCode);
        }
        if (isAlreadyInit) {
            CLog.e(CGCConstants.APP_TAG, "Already Init");
            return;
        }
        try {
            isInstalled = isInstalled(ctx.getPackageManager());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // While the app is missing, isInstalled stays false and every Track call returns false.
        if (isInstalled) {
            CLog.v(CGCConstants.APP_TAG, "Init SUCCESS");
            TrackEvent(Events.Launch);
            isAlreadyInit = true;
        } else {
            CLog.e(CGCConstants.APP_TAG, "Init FAIL : Cashtree Application NOT installed on your device");
        }
    }

    private static boolean isInstalled(PackageManager packageManager) {
        boolean found = true;
        try {
            packageManager.getPackageInfo(CGCConstants.PKG_ID, PackageManager.GET_ACTIVITIES);
        } catch (PackageManager.NameNotFoundException e) {
            found = false;
        }
        return found;
    }

    /**
     * Example: TrackEvent(Events.PlayEnd, "a", " ", "c") builds
     * "/track/PlayEnd?t=..&s=..&v1=a&v3=c". A blank value is skipped, but its position still
     * counts.
     */
    private static boolean Track(String url, String eventName, String... values) {
        // These checks return false without sending anything. The install check comes first.
        if (!isInstalled) {
            CLog.e(CGCConstants.APP_TAG, "Cashtree Application NOT installed on your device");
            return false;
        }
        if (credential == null) {
            CLog.e(CGCConstants.APP_TAG, "You should call 'CashtreeGameCenter.Init' first.");
            return false;
        }
        CLog.v(CGCConstants.APP_TAG, "Track : " + url + " / " + eventName + " / " + Arrays.toString(values));
        Uri.Builder builder = Uri.parse(url).buildUpon();
        if (credential != null) {
            if (!TextUtils.isEmpty(credential.getToken()))
                builder.appendQueryParameter("t", credential.getToken());
            if (!TextUtils.isEmpty(credential.getSession()))
                builder.appendQueryParameter("s", credential.getSession());
        }
        if (!TextUtils.isEmpty(eventName)) {
            builder.appendQueryParameter("e", eventName);
        }
        if (values != null && values.length > 0) {
            for (int i = 0; i < values.length; i++) {
                if (i >= VALUE_COUNT) break;       // 5개 초과 무시
                if (isNotBlank(values[i])) {
                    builder.appendQueryParameter("v" + (i + 1), values[i]);
                }
            }
        }
        String path = builder.build().toString();
        // The broadcast is limited to the Cashtree package. The receiver gets the URI in the
        // "path" extra and a fixed version string.
        Intent intent = new Intent("com.garnevio.cashtree.GAME_CENTER");
        intent.setPackage(CGCConstants.PKG_ID);
        intent.putExtra("path", path);
        intent.putExtra("version", "11100");
        // This flag lets the broadcast reach the app even when it is in the stopped state.
        intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        context.sendBroadcast(intent);
        // True means only that the broadcast was sent, not that it was received.
        return true;
    }


    private static boolean isNotBlank(String value) {
        // Strings made only of whitespace count as blank.
        return !TextUtils.isEmpty(value) && value.trim().length() > 0;
    }

    public static boolean TrackEvent(Events type, String... values) {
        String url = "/track/".concat(type.getLabel());
        return Track(url, null, values);
    }

    public static boolean TrackEventWithToken(Events type, String token) {
        String[] values = null;
        String url = "/track/".concat(type.getLabel());
        if (isNotBlank(token)) {
            // A comma-separated token becomes v1, v2 and so on. For example, "10,,20," splits into
            // "10", "" and "20": the trailing empty piece is dropped by split, and the empty
            // middle one is skipped by Track.
            values = token.split(",");
        }
        return Track(url, null, values);
    }

    public static boolean TrackCustomEvent(String eventName, String... values) {
        String url = "/track/".concat(Events.Custom.getLabel());
        // Custom events share the Custom path and carry their name in the "e" parameter.
        return Track(url, eventName, values);
    }

    public static boolean TrackCustomEventWithToken(String eventName, String token) {
        String[] values = null;
        String url = "/track/".concat(Events.Custom.getLabel());
        if (isNotBlank(token)) {
            values = token.split(",");
        }
        return Track(url, eventName, values);
    }

    public static boolean GameResult(GameResult result, String... values) {
        // Results use the "/result/" prefix instead of "/track/".
        String url = "/result/".concat(result.getLabel());
        return Track(url, null, values);
    }

    public static boolean GameResultWithToken(GameResult result, String token) {
        String[] values = null;
        String url = "/result/".concat(result.getLabel());
        if (isNotBlank(token)) {
            values = token.split(",");
        }
        return Track(url, null, values);
    }

    /**
     * Does nothing once a request has been marked complete, or when the code is empty.
     */
    public static void sendReferrerCode(Context context, final String referrerCode) {
        final SharedPreferences sharedPreferences = context.getSharedPreferences(CGCConstants.SHARED_PREF_KEY, Context.MODE_MULTI_PROCESS);
        boolean isComplete = sharedPreferences.getBoolean(CGCConstants.REFERRER_REQUEST_COMPLETE, false);

        if (isComplete) {
            return;
        }
        if (TextUtils.isEmpty(referrerCode)) {
            return;
        }
        // The code is saved before the credential check, so a call made before Init keeps the
        // code, and Init resends it later.
        sharedPreferences.edit().putString(CGCConstants.REFERRER_ID, referrerCode).apply();

        if (credential == null) {
            CLog.e(CGCConstants.APP_TAG, "Credential should NOT be NULL.");
            return;
        }

        CLog.v(CGCConstants.APP_TAG, "Send Referrer Code : " + referrerCode);
        // The "cgc.server" system property overrides the default server base.
        String url = String.format("%s/api2/ext/viral/tracking", System.getProperty("cgc.server", "https://api.rewards.example"));

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("ref", referrerCode);
            if (credential != null) {
                if (!TextUtils.isEmpty(credential.getToken())) {
                    jsonObject.put("t", credential.getToken());
                }
                if (!TextUtils.isEmpty(credential.getSession())) {
                    jsonObject.put("s", credential.getSession());
                }
            }

            String gpId = "";
            String imei = "";

            // A failed lookup, for example missing permission, is logged, and the request is still
            // sent without that field.
            try {
                gpId = CGCUtils.getGooglePlayId(context);
                imei = CGCUtils.getIMEI(context);
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (!TextUtils.isEmpty(gpId)) {
                // Device identifiers go into the body only in encrypted form.
                jsonObject.put("gp", CGCUtils.encode256(gpId));
            }
            if (!TextUtils.isEmpty(imei)) {
                jsonObject.put("im", CGCUtils.encode256(imei));
            }

            // only the parameter names are logged, token and session stay out of the log
            CLog.v(CGCConstants.APP_TAG, "Params : " + jsonObject.names());
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // The callbacks are the only place where completion is recorded. On failure, or on any
            // status other than "ok" or "fail", the code stays saved for the next retry.
            CGCHttpClient.getInstance().post(url, jsonObject, new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    e.printStackTrace();
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    if (response != null && response.body() != null) {
                        String resStr = response.body().string();
                        CLog.v(CGCConstants.APP_TAG, "onResponse : " + resStr);
                        try {
                            JSONObject res = new JSONObject(resStr);
                            // A body without "status" throws JSONException, which is caught, so
                            // nothing is marked complete.
                            String responseCode = res.getString("status");
                            if (!TextUtils.isEmpty(responseCode)) {
                                if (responseCode.equalsIgnoreCase("ok") || responseCode.equalsIgnoreCase("fail")) {
                                    // Clearing the saved code and setting the flag stops both the
                                    // replay in Init and any further calls.
                                    sharedPreferences.edit().putString(CGCConstants.REFERRER_ID, "").apply();
                                    sharedPreferences.edit().remove(CGCConstants.REFERRER_ID).apply();
                                    sharedPreferences.edit().putBoolean(CGCConstants.REFERRER_REQUEST_COMPLETE, true).apply();
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
        }


    }

}

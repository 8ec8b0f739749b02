/*
 * Reads device identifiers and encrypts values for the referrer request. getIMEI reads the
 * telephony device id and appends a computed check digit when the id has 14 characters.
 * getGooglePlayId joins the names of the device's Google accounts. Both results are cached in
 * static fields, but only when they are non-empty, so an empty result is looked up again on the
 * next call. encode256 runs a value through AES256Cipher with a fixed key before it goes into the
 * request body.
 */
package com.garnevio.cashtree.sdk;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public class CGCUtils {

    /**
     * Cache for getIMEI. It is filled only from a non-empty device id and is shared by all callers
     * in the process.
     */
    private static String imei = "";
    /**
     * Cache for getGooglePlayId, holding names separated by '^'.
     */
    private static String gpIdList = "";


    public static String getIMEI(Context context) {
        if (!TextUtils.isEmpty(imei))
            return imei;
        String imeiStr = "";
        TelephonyManager telManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Without phone-state permission this call can throw SecurityException. The only caller
        // shown, sendReferrerCode, catches it.
        String deviceId = telManager.getDeviceId();
        if (!TextUtils.isEmpty(deviceId)) {
            // A 14-character id gets its check digit appended. Any other length, or a non-digit
            // character, makes getCheckSumDigit return -1, and the id is then kept unchanged.
            int digit = getCheckSumDigit(deviceId);
            if (digit == -1)
                imeiStr = deviceId;
            else
                imeiStr = deviceId + digit;
            imei = imeiStr;
        }
        CLog.v("IMEI ( DeviceId ) : " + imeiStr);
        return imeiStr;
    }


    public static String getGooglePlayId(Context context) {
        if (!TextUtils.isEmpty(gpIdList))
            return gpIdList;

        String gpId = "";
        AccountManager mgr = AccountManager.get(context);
        Account[] accounts = mgr.getAccounts();
        // The cache is assigned whenever any account exists. If none is a Google account it stays
        // empty, so the lookup runs again next time.
        if (accounts.length > 0) {
            for (Account acct : accounts) {
                if (acct.type.equals("com.google") && !TextUtils.isEmpty(acct.name)) {
                    // Multiple accounts are joined with '^', for example accounts a and b give
                    // "a^b".
                    if (!TextUtils.isEmpty(gpId))
                        gpId += "^";
                    gpId += acct.name;
                }
            }
            CLog.v("gpid : " + gpId);
            gpIdList = gpId;
        }
        return gpId;
    }


    /**
     * 결과값이 없으면 -1 있으면 0~9 까지 넘어옴
     */
    private static int getCheckSumDigit(String imei) {
        // Computes a Luhn check digit. Each digit at an odd index (the second, fourth and so on)
        // is doubled, and the digits of all the pieces are summed. For example, a 7 becomes "14"
        // and adds 1+4=5. The result is the smallest count that brings the sum to a multiple of
        // 10: a sum of 52 gives 8.
        int digit = -1;

        try {
            String lastDigit;
            String mergeStr;

            char charBuf1[];
            char charBuf2[];

            int totalSum;
            int strNum = 0;
            totalSum = 0;
            // Any other length returns -1.
            if (imei.length() == 14) {

                mergeStr = "";

                charBuf1 = new char[imei.length()];
                imei.getChars(0, imei.length(), charBuf1, 0);

                for (int i = 0; i < charBuf1.length; i++) {
                    lastDigit = charBuf1[i] + "";
                    if ((i + 1) % 2 == 0) {
                        strNum = Integer.parseInt(charBuf1[i] + "");
                        strNum *= 2;

                        lastDigit = strNum + "";
                    }

                    mergeStr += lastDigit;
                }
                charBuf2 = new char[mergeStr.length()];
                mergeStr.getChars(0, mergeStr.length(), charBuf2, 0);

                for (int i = 0; i < mergeStr.length(); i++) {
                    strNum = Integer.parseInt(charBuf2[i] + "");
                    totalSum += strNum;
                }

                int count;
                for (count = 0; (totalSum + count) % 10 != 0; count++)
                    ;
                digit = count;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return digit;

    }


    /**
     * Returns null when the cipher throws any of the checked exceptions listed. Runtime exceptions
     * are not caught here.
     */
    public static String encode256(String custom) {
        String cus = null;
        try {
            cus = AES256Cipher.AES_Encode(custom, "YOUR_32_BYTE_AES256_SECRET_KEY!!");
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (InvalidAlgorithmParameterException e) {
            e.printStackTrace();
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
        } catch (BadPaddingException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        }
        return cus;
    }


}

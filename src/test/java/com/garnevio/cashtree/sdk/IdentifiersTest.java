/*
 * Checks the device identifiers the SDK reads and the AES encoding it applies to them. decode256
 * reverses that encoding so tests can compare plain values. ReferrerCodeTest uses decode256 and
 * setDeviceId to check the fields of the referrer request.
 */
package com.garnevio.cashtree.sdk;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.content.Context;
import android.telephony.TelephonyManager;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;

public class IdentifiersTest extends SdkTestSupport {

    /** Decrypts as the rewards server does, with the key that CGCUtils encodes with. */
    static String decode256(String encoded) throws Exception {
        // As in AES256Cipher, the key's UTF-8 bytes are the key and their first 16 bytes the IV;
        // the JDK's Base64 decoder reads the Android encoder's no-wrap output.
        byte[] key = "YOUR_32_BYTE_AES256_SECRET_KEY!!".getBytes(StandardCharsets.UTF_8);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(key, 0, 16));
        return new String(cipher.doFinal(Base64.getDecoder().decode(encoded)), StandardCharsets.UTF_8);
    }

    static void setDeviceId(Application app, String id) {
        // Reading the device id needs READ_PHONE_STATE, so it is granted before the id is set.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(id);
    }

    @Test
    public void imeiGetsCheckDigitOnlyForFourteenDigits() throws Exception {
        // A fourteen-digit id is expected to come back with a fifteenth digit appended, while a
        // fifteen-digit id comes back unchanged.
        setDeviceId(app, "49015420323751");
        assertEquals("490154203237518", CGCUtils.getIMEI(app));
        // Clears the static imei field in CGCUtils, so the second lookup starts again from an
        // empty value and reads the new id.
        resetSdk();
        setDeviceId(app, "356938035643809");
        assertEquals("356938035643809", CGCUtils.getIMEI(app));
    }

    @Test
    public void googlePlayIdJoinsGoogleAccounts() {
        // Only accounts of type com.google count: the com.other account is skipped, and the two
        // others are joined with '^' in the order they were added.
        shadowOf(AccountManager.get(app)).addAccount(new Account("a@x.com", "com.google"));
        shadowOf(AccountManager.get(app)).addAccount(new Account("c@z.com", "com.other"));
        shadowOf(AccountManager.get(app)).addAccount(new Account("b@y.com", "com.google"));
        assertEquals("a@x.com^b@y.com", CGCUtils.getGooglePlayId(app));
    }

    @Test
    public void encode256DecryptsBackWithTheKey() throws Exception {
        String encoded = CGCUtils.encode256("490154203237518");
        assertEquals("490154203237518", decode256(encoded));
    }
}

/*
 * Example, not a test: plays a game's part against the SDK on a Robolectric device with the
 * rewards app installed, and against the stand-in rewards server of stubs/.
 * Run: mvn -B -q test -Dtest=GameExample
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.telephony.TelephonyManager;

import com.garnevio.cashtree.sdk.CGCConstants;
import com.garnevio.cashtree.sdk.CashtreeGameCenter;
import com.garnevio.cashtree.sdk.Credential;
import com.garnevio.cashtree.sdk.Events;
import com.garnevio.cashtree.sdk.GameResult;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.RewardsServer;

/**
 * Robolectric simulates the Android device inside the JVM, so the package manager, telephony and
 * account calls below work without hardware.
 */
@RunWith(RobolectricTestRunner.class)
public class GameExample {

    @Test
    public void play() throws Exception {
        // the device: the rewards app, a device id and two Google accounts
        Application app = RuntimeEnvironment.getApplication();
        // Registering a package with the SDK's package id makes the rewards app count as
        // installed; without it track calls return false and nothing is broadcast.
        PackageInfo rewardsApp = new PackageInfo();
        rewardsApp.packageName = CGCConstants.PKG_ID;
        shadowOf(app.getPackageManager()).installPackage(rewardsApp);
        // The SDK needs READ_PHONE_STATE to read the device id, and it extends this fourteen-digit
        // id with a check digit.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("49015420323751");
        // Both accounts are of type com.google, so the encoded Google id joins both names with
        // '^'.
        shadowOf(AccountManager.get(app)).addAccount(new Account("player@example.com", "com.google"));
        shadowOf(AccountManager.get(app)).addAccount(new Account("player.two@example.com", "com.google"));
        // Port 0 takes any free port; cgc.server then sends the SDK's referrer request to this
        // server.
        HttpServer server = RewardsServer.start(0);
        System.setProperty("cgc.server", "http://127.0.0.1:" + server.getAddress().getPort());

        // the game
        CashtreeGameCenter.Init(app, new Credential("game-token", "session-1"));
        // Each track or result call becomes a broadcast to the rewards app; the WithToken forms
        // split one comma-separated string into value slots.
        CashtreeGameCenter.TrackEvent(Events.PlayStart, "stage1", "easy");
        CashtreeGameCenter.TrackEventWithToken(Events.PlayEnd, "stage1,120");
        CashtreeGameCenter.TrackCustomEvent("BossDefeated", "dragon");
        CashtreeGameCenter.TrackCustomEventWithToken("ItemFound", "sword,rare");
        CashtreeGameCenter.GameResult(GameResult.Win, "1500");
        CashtreeGameCenter.GameResultWithToken(GameResult.Lose, "300,2");
        // The referrer code is posted to the local server on OkHttp's threads, so completion is
        // polled below rather than read at once.
        CashtreeGameCenter.sendReferrerCode(app, "FRIEND42");

        for (Intent intent : shadowOf(app).getBroadcastIntents())
            System.out.println("broadcast to " + intent.getPackage() + ": " + intent.getStringExtra("path"));

        SharedPreferences prefs = app.getSharedPreferences(CGCConstants.SHARED_PREF_KEY, Context.MODE_MULTI_PROCESS);
        // Polls up to 100 times at 100 ms, about ten seconds, for the completion flag.
        for (int i = 0; i < 100 && !prefs.getBoolean(CGCConstants.REFERRER_REQUEST_COMPLETE, false); i++)
            Thread.sleep(100);
        System.out.println("referrer request completed: " + prefs.getBoolean(CGCConstants.REFERRER_REQUEST_COMPLETE, false));
        // A delay of 0 stops the server without waiting for open exchanges.
        server.stop(0);
    }
}

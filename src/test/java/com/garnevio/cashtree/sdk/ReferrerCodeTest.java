/*
 * Checks the referrer request against a local RewardsServer that prints each body it receives.
 * Every test gets its own server on a free port, with cgc.server pointing at it. The tests read
 * the SharedPreferences flags the SDK writes: REFERRER_REQUEST_COMPLETE marks a finished request,
 * and REFERRER_ID holds a code still waiting to be sent. The request runs on OkHttp's threads, so
 * each test polls with waitFor rather than asserting right after the call.
 */
package com.garnevio.cashtree.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.SharedPreferences;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import stubs.RewardsServer;

public class ReferrerCodeTest extends SdkTestSupport {
    private static final String RECEIVED = "RewardsServer got: ";
    private final PrintStream out = System.out;
    private final PrintStream err = System.err;
    /**
     * Collects everything printed during a test, both the server's body lines and any connection
     * error text, so the tests can search a single buffer.
     */
    private final ByteArrayOutputStream printed = new ByteArrayOutputStream();
    private HttpServer server;
    private SharedPreferences prefs;

    @Before
    public void startServer() throws Exception {
        server = RewardsServer.start(0);
        System.setProperty("cgc.server", "http://127.0.0.1:" + server.getAddress().getPort());
        prefs = app.getSharedPreferences(CGCConstants.SHARED_PREF_KEY, Context.MODE_MULTI_PROCESS);
        PrintStream capture = new PrintStream(printed, true);
        // Both streams are redirected so output from either lands in the buffer; stopServer
        // restores the saved streams after each test.
        System.setOut(capture);
        System.setErr(capture);
    }

    @After
    public void stopServer() {
        System.setOut(out);
        System.setErr(err);
        // The property is cleared so no later test class points at a server that has been stopped.
        System.clearProperty("cgc.server");
        server.stop(0);
    }

    private boolean complete() {
        return prefs.getBoolean(CGCConstants.REFERRER_REQUEST_COMPLETE, false);
    }

    private String printed() {
        return new String(printed.toByteArray());
    }

    @Test
    public void sendsCodeWithEncodedIdentifiersOnce() throws Exception {
        IdentifiersTest.setDeviceId(app, "49015420323751");
        shadowOf(AccountManager.get(app)).addAccount(new Account("a@x.com", "com.google"));
        CashtreeGameCenter.Init(app, credential);
        CashtreeGameCenter.sendReferrerCode(app, "REF1");
        waitFor(this::complete);

        String printedText = printed();
        // Takes the text after the first "RewardsServer got: " up to the line end, which is the
        // request body as JSON.
        JSONObject body = new JSONObject(printedText.substring(printedText.indexOf(RECEIVED) + RECEIVED.length()).split("\n")[0]);
        assertEquals("REF1", body.getString("ref"));
        assertEquals("tok", body.getString("t"));
        assertEquals("ses", body.getString("s"));
        // The account and the device id arrive encoded; decode256 turns them back into the plain
        // account name and the fifteen-digit id.
        assertEquals("a@x.com", IdentifiersTest.decode256(body.getString("gp")));
        assertEquals("490154203237518", IdentifiersTest.decode256(body.getString("im")));
        // After a completed request, no code remains pending.
        assertFalse(prefs.contains(CGCConstants.REFERRER_ID));

        // Once the flag is set, a second code is not stored as pending either.
        CashtreeGameCenter.sendReferrerCode(app, "REF2");
        assertFalse(prefs.contains(CGCConstants.REFERRER_ID));
    }

    @Test
    public void codeWaitsForCredentialUntilNextInit() throws Exception {
        // With no Init yet there is no credential, so the code is kept under REFERRER_ID and
        // nothing reaches the server.
        CashtreeGameCenter.sendReferrerCode(app, "REF3");
        assertEquals("REF3", prefs.getString(CGCConstants.REFERRER_ID, ""));
        assertFalse(printed().contains(RECEIVED));

        // Init sends the pending code, and REFERRER_ID is removed once the request completes.
        CashtreeGameCenter.Init(app, credential);
        waitFor(this::complete);
        assertTrue(printed().contains("\"ref\":\"REF3\""));
        assertFalse(prefs.contains(CGCConstants.REFERRER_ID));
    }

    @Test
    public void unreachableServerLeavesCodePending() throws Exception {
        // Stops the server before any request, so the connection is refused.
        server.stop(0);
        CashtreeGameCenter.Init(app, credential);
        CashtreeGameCenter.sendReferrerCode(app, "REF4");
        // Waits for the ConnectException text; after a failure the code stays pending and the
        // completion flag stays false.
        waitFor(() -> printed().contains("ConnectException"));
        assertFalse(complete());
        assertEquals("REF4", prefs.getString(CGCConstants.REFERRER_ID, ""));
    }
}

/*
 * Checks the request paths that track and result calls broadcast to the rewards app. Each path
 * carries the credential as t and s, then the values as v1 to v5. Init must come first and the
 * rewards app must be installed for anything to be sent.
 */
package com.garnevio.cashtree.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;

public class TrackingTest extends SdkTestSupport {

    /**
     * Reads the most recent path; it throws if nothing has been broadcast.
     */
    private String lastPath() {
        return broadcastPaths().get(broadcastPaths().size() - 1);
    }

    @Test
    public void initNeedsTheRewardsAppAndLaunchesOnce() {
        CashtreeGameCenter.Init(app, credential);
        // Without the rewards app installed, a track call returns false and nothing is broadcast.
        assertFalse(CashtreeGameCenter.TrackEvent(Events.PlayStart));
        assertEquals(Collections.emptyList(), broadcastPaths());

        installRewardsApp();
        CashtreeGameCenter.Init(app, credential, true);
        CashtreeGameCenter.Init(app, credential);
        // Calling Init twice sends only one Launch.
        assertEquals(Arrays.asList("/track/Launch?t=tok&s=ses"), broadcastPaths());
    }

    @Test
    public void trackEventKeepsSlotsAndDropsSixthValue() {
        installRewardsApp();
        CashtreeGameCenter.Init(app, credential);
        assertTrue(CashtreeGameCenter.TrackEvent(Events.PlayStart, "a", " ", "c"));
        // The blank second value is left out, but its slot number is kept, so c is still v3.
        assertEquals("/track/PlayStart?t=tok&s=ses&v1=a&v3=c", lastPath());
        CashtreeGameCenter.TrackEvent(Events.PlayEnd, "1", "2", "3", "4", "5", "6");
        // Only five slots exist, so the sixth value is dropped.
        assertEquals("/track/PlayEnd?t=tok&s=ses&v1=1&v2=2&v3=3&v4=4&v5=5", lastPath());
        // The token form splits one comma-separated string into slots, here "a,b,c" into v1 to v3.
        CashtreeGameCenter.TrackEventWithToken(Events.PurchaseComplete, "a,b,c");
        assertEquals("/track/PurchaseComplete?t=tok&s=ses&v1=a&v2=b&v3=c", lastPath());
    }

    @Test
    public void customEventNamesItself() {
        installRewardsApp();
        CashtreeGameCenter.Init(app, credential);
        CashtreeGameCenter.TrackCustomEvent("boss", "7");
        // Custom events share the Custom path and pass their own name as e.
        assertEquals("/track/Custom?t=tok&s=ses&e=boss&v1=7", lastPath());
        CashtreeGameCenter.TrackCustomEventWithToken("level", "3,hard");
        assertEquals("/track/Custom?t=tok&s=ses&e=level&v1=3&v2=hard", lastPath());
    }

    @Test
    public void gameResultGoesUnderResult() {
        installRewardsApp();
        CashtreeGameCenter.Init(app, credential);
        CashtreeGameCenter.GameResult(GameResult.Win, "100");
        // Results go under /result/ followed by the result's label.
        assertEquals("/result/Win?t=tok&s=ses&v1=100", lastPath());
        CashtreeGameCenter.GameResultWithToken(GameResult.Draw, "0,5");
        assertEquals("/result/Draw?t=tok&s=ses&v1=0&v2=5", lastPath());
    }
}

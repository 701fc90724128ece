/*
 * Checks the three channel HTTP helpers against a local MockWebServer whose dispatcher picks a
 * reply by path. Every request registers a callback under its own caller name that records result,
 * data field and code into a shared map, and answered waits until all named callers have reported.
 * One test also points the start-up URL at the mock server to check the privacy dialog path.
 */
package jedi.cabbagesdk.module.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.belvino.cabbagesdk.base.CabbageSDKAPP;
import com.sp.sdk.SdkTestHost;
import com.sp.sdk.utils.ActivityManager;

import jedi.cabbagesdk.module.callback.CabbageSDKCallback;
import jedi.cabbagesdk.module.conf.CabbageConf;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

/** The channel layer's request helpers: every request answers its own caller, failures included. */
@RunWith(RobolectricTestRunner.class)
public class CabbageRequestsTest {
    final MockWebServer web = new MockWebServer();
    /**
     * A concurrent map because the helpers' callbacks may run on threads other than the test's.
     */
    final Map<String, String> answers = new ConcurrentHashMap<>();

    @Before
    public void startWeb() throws Exception {
        web.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                String path = request.getPath();
                if (path.startsWith("/slow")) {
                    // The slow reply holds its headers for 500 ms, so a fast request sent right
                    // after it finishes first.
                    return new MockResponse().setBody("{\"code\":0,\"msg\":\"ok\",\"data\":\"slow\"}")
                            .setHeadersDelay(500, TimeUnit.MILLISECONDS);
                } else if (path.startsWith("/fast")) {
                    return new MockResponse().setBody("{\"code\":0,\"msg\":\"ok\",\"data\":\"fast\"}");
                } else if (path.startsWith("/broken")) {
                    return new MockResponse().setResponseCode(500).setBody("<html>error</html>");
                }
                // Any other path, such as /nodata or /start_up, gets code 1 with no data field.
                return new MockResponse().setBody("{\"code\":1,\"msg\":\"no data\"}");
            }
        });
        web.start();
    }

    @After
    public void stopWeb() throws Exception {
        web.shutdown();
    }

    CabbageSDKCallback answer(String caller) {
        // A missing data or code field prints as null through opt, which the expected strings rely
        // on.
        return (result, data) -> answers.put(caller, result + " " + data.opt("data") + " " + data.opt("code"));
    }

    boolean answered(String... callers) throws Exception {
        // Returns false if any named caller has not answered within five seconds.
        return SdkTestHost.waitFor(() -> answers.keySet().containsAll(Arrays.asList(callers)), 5000);
    }

    @Test
    public void overlappingGetsEachAnswerTheirOwnCaller() throws Exception {
        String url = web.url("/").toString();
        // Each helper sends a slow request then a fast one; the fast reply arrives first, and each
        // body must still reach the caller that asked for it.
        new CabbageHttp().sendGet(url + "slow", "a=1", 0, answer("http first"));
        new CabbageHttp().sendGet(url + "fast", "a=2", 0, answer("http second"));
        new CabbageHeartHttp().sendGet(url + "slow", "a=1", 0, answer("heart first"));
        new CabbageHeartHttp().sendGet(url + "fast", "a=2", 0, answer("heart second"));
        new CabbageOtherHttp().sendGet(url + "slow", "a=1", 0, answer("other first"));
        new CabbageOtherHttp().sendGet(url + "fast", "a=2", 0, answer("other second"));
        assertTrue(answered("http first", "http second", "heart first", "heart second", "other first", "other second"));
        for (String helper : new String[]{"http", "heart", "other"}) {
            assertEquals("HTTP_REQUEST_SUCCESS slow 0", answers.get(helper + " first"));
            assertEquals("HTTP_REQUEST_SUCCESS fast 0", answers.get(helper + " second"));
        }
    }

    @Test
    public void errorRepliesAndFailedPostsAreReportedAsFailures() throws Exception {
        String url = web.url("/").toString();
        // a reply without data, and an error page
        new CabbageHttp().sendGet(url + "nodata", "a=1", 0, answer("http get"));
        new CabbageHeartHttp().sendGet(url + "nodata", "a=1", 0, answer("heart get"));
        new CabbageOtherHttp().sendGet(url + "nodata", "a=1", 0, answer("other get"));
        new CabbageHttp().sendPost(url + "broken", Collections.singletonMap("a", "1"), 0, answer("http post"));
        new CabbageHeartHttp().sendPost(url + "broken", Collections.singletonList(new CabbageKVP("a", 1)), answer("heart post"));
        new CabbageOtherHttp().sendPost(url + "broken", Collections.singletonList(new CabbageKVP("a", 1)), answer("other post"));
        assertTrue(answered("http get", "heart get", "other get", "http post", "heart post", "other post"));
        for (String caller : new String[]{"http get", "heart get", "other get", "http post"}) {
            // The no-data GETs get HTTP 200 with code 1 yet are reported as failures with code
            // -100, as is CabbageHttp's POST to the 500 page.
            assertEquals(caller, " HTTP_REQUEST_FAIL null -100", answers.get(caller));
        }
        // The other two helpers' POSTs to the error page report the HTTP status, 500, as the code.
        assertEquals(" HTTP_REQUEST_FAIL null 500", answers.get("heart post"));
        assertEquals(" HTTP_REQUEST_FAIL null 500", answers.get("other post"));
    }

    @Test
    public void anUnreadablePrivacyReplyStillShowsThePrivacyDialog() throws Exception {
        Activity top = Robolectric.buildActivity(Activity.class).setup().get();
        // The privacy dialog needs a top activity to show on.
        ActivityManager.getInstance().setTopActivity(top);
        CabbageConf.CABBAGE_START_UP = web.url("/start_up").toString();
        // /start_up answers code 1 without data; with isPrivacyOn set to 1 a dialog must still
        // appear.
        CabbageSDKAPP.isPrivacyOn = "1";
        CabbageStartUp.getInstance().getPrivacyData();
        assertTrue(SdkTestHost.waitFor(() -> ShadowDialog.getLatestDialog() != null, 5000));
    }
}

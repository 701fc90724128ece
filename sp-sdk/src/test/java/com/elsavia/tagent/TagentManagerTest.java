/*
 * Checks TagentManager's record, flush and upload steps against a MockWebServer. setUp points the
 * upload host at the server, records the same game event twice and runs action 1, which writes the
 * events to a single file under modelConfig.dir. One test reads that file both raw and through
 * TagentModel, then runs action 2, which posts to /tagent/upload and removes the file on success.
 * The other test answers with HTTP 500 and expects the file to remain. Actions run on the
 * manager's handler, so act waits for each one by posting a latch after it.
 */
package com.elsavia.tagent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/** Events recorded, flushed encrypted to a file, read back and uploaded; a failed upload keeps the file. */
@RunWith(RobolectricTestRunner.class) @org.robolectric.annotation.Config(application = android.app.Application.class)
public class TagentManagerTest {
    private final MockWebServer server = new MockWebServer();
    private final Context ctx = RuntimeEnvironment.getApplication();
    private TagentConfig config;
    private TagentManager manager;

    @Before
    public void setUp() throws Exception {
        server.start();
        config = new TagentConfig();
        config.appKey = "testAppKey";
        config.uploadConfig.host = "http://127.0.0.1:" + server.getPort();
        // The message callback is ignored here.
        manager = TagentApi.create(ctx, msg -> { });
        manager.applyConfig(ctx, config);
        HashMap<String, String> map = new HashMap<>();
        map.put("ev_ac", "pay");
        // The two identical events end up as one line with ev_vl=2, as the read-back shows.
        manager.recordEvent("game", map);
        manager.recordEvent("game", map);
        act(1);
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    /**
     * performAction queues work on manager.handler. The latch task is posted after that work and
     * the handler runs tasks in order, so it counts down only once the work is done; the 20 s
     * limit fails the test instead of hanging it.
     */
    private void act(int action) throws InterruptedException {
        manager.performAction(action);
        CountDownLatch done = new CountDownLatch(1);
        manager.handler.post(done::countDown);
        assertTrue(done.await(20, TimeUnit.SECONDS));
    }

    private File[] files() {
        return new File(ctx.getFilesDir(), config.modelConfig.dir).listFiles();
    }

    @Test
    public void flushesEncryptedAndUploads() throws Exception {
        assertEquals(1, files().length);
        String stored = new String(Files.readAllBytes(files()[0].toPath()));
        // The raw file must not contain the plain event value, which shows that the stored text is
        // encrypted.
        assertFalse(stored.contains("pay"));
        // A separate TagentModel given the same store config decrypts the file back into lines.
        TagentModel model = new TagentModel(ctx, null);
        model.storeConfig = config.modelConfig;
        List<String> back = model.readAll();
        assertEquals(1, back.size());
        // Fields are joined by backticks and stm is followed by a changing time, so only the
        // prefix is compared.
        assertTrue(back.get(0).startsWith("busi_type=game`ev_ac=pay`ev_vl=2`stm="));

        server.enqueue(new MockResponse());
        act(2);
        RecordedRequest req = server.takeRequest(5, TimeUnit.SECONDS);
        assertEquals("/tagent/upload", req.getPath());
        String body = req.getBody().readUtf8();
        assertTrue(body, body.contains("busi_type=game`ev_ac=pay`ev_vl=2`stm=") && body.contains("\"app_key\":\"testAppKey\""));
        // A successful upload removes the flushed file.
        assertEquals(0, files().length);
        act(1); // the upload's success is itself recorded
        assertTrue(model.readAll().get(0).startsWith("busi_type=monitor`ev_ac=upSuc`ev_ct=monitor`rst=1`size="));
    }

    @Test
    public void failedUploadKeepsFiles() throws Exception {
        // A 500 answer counts as a failure: exactly one request was made and the file is kept.
        server.enqueue(new MockResponse().setResponseCode(500));
        act(2);
        assertEquals(1, server.getRequestCount());
        assertEquals(1, files().length);
    }
}

/*
 * Drives CommunityClientFactory and HNClientFactory against the server from CommunityServerRule.
 * Small one-off HttpServers stand in where a response must be shaped by hand. Each request gets an
 * Outcome callback, and call or failing then poll with waitFor until that callback has fired.
 * Successes are checked against the answer and against the state the server recorded. Failures are
 * checked through assertError, which reads the code and text out of the HNError. Tests that point
 * cn.calsaza.baseUrl elsewhere rely on the rule to restore it.
 */
package cn.calsaza.nativeui.server.client;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import cn.calsaza.CommunityServerRule;
import cn.calsaza.nativeui.common.callback.HNCallback;
import cn.calsaza.nativeui.common.error.HNError;
import cn.calsaza.nativeui.common.error.NoThrowError;
import cn.calsaza.nativeui.server.resp.CommunityVideoCommentResp;
import cn.calsaza.nativeui.server.resp.CommunityVideoInfoResp;
import cn.calsaza.nativeui.server.resp.PageCommunityVideoCommentResp;
import cn.calsaza.nativeui.server.resp.PageCommunityVideoInfoResp;
import cn.calsaza.stub.CommunityServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CommunityClientFactoryTest {

    @Rule
    public CommunityServerRule mServer = new CommunityServerRule();

    /** What a callback got: the result, or the error. */
    private static class Outcome<T> implements HNCallback<T, HNError> {
        /**
         * Volatile because waitFor polls it. result and error are written before done, so once
         * done reads true they are visible too.
         */
        volatile boolean done;
        T result;
        HNError error;

        @Override
        public void onSuccess(T t) {
            result = t;
            done = true;
        }

        @Override
        public void onFail(HNError e) {
            error = e;
            done = true;
        }
    }

    /** Runs the call and idles the main looper, where the callbacks come, until one arrives. */
    private <T> T call(Consumer<HNCallback<T, HNError>> call) {
        // A null result passes through unchanged, as with Void calls such as
        // uploadDatingAuthVideo.
        Outcome<T> outcome = failing(call);
        if (outcome.error != null) {
            fail("failed: " + outcome.error);
        }
        return outcome.result;
    }

    /**
     * Unlike call, returns the Outcome whatever it holds, for tests that expect onFail.
     */
    private <T> Outcome<T> failing(Consumer<HNCallback<T, HNError>> call) {
        Outcome<T> outcome = new Outcome<>();
        call.accept(outcome);
        waitFor(() -> outcome.done);
        return outcome;
    }

    private static void waitFor(BooleanSupplier condition) {
        // Ten seconds for the whole wait; past that the test fails instead of hanging.
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("no answer in time");
            }
            // Runs the callbacks already posted to the main looper, then sleeps briefly so work on
            // other threads can go on.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    private static void assertError(int code, String msg, HNError error) {
        // The cast means every error checked here must be a NoThrowError; any other HNError fails
        // with a ClassCastException.
        assertEquals(code, ((NoThrowError) error).code());
        assertEquals(msg, error.msg());
    }

    @Test
    public void videoListPutsTheGivenVideoFirstAndPages() {
        CommunityClientFactory factory = new CommunityClientFactory();
        PageCommunityVideoInfoResp first = call(cb -> factory.getCommunityVideoInfoList("105", 1, cb));
        assertEquals("105", first.getInfoList().get(0).getId());
        // The page is still full even though the given video is moved to the front.
        assertEquals(CommunityServer.PAGE_SIZE, first.getInfoList().size());
        assertEquals(3, first.getPageInfo().getTotalPage());

        PageCommunityVideoInfoResp second = call(cb -> factory.getCommunityVideoInfoList("105", 2, cb));
        assertEquals(2, second.getPageInfo().getCurrentPage());
        CommunityVideoInfoResp last = second.getInfoList().get(second.getInfoList().size() - 1);
        assertEquals("108", last.getId());
        assertEquals("Mei", last.getUsername());
        // Cover URLs come back absolute, on the server's own loopback address and port.
        assertTrue(last.getCover().startsWith("http://127.0.0.1:" + mServer.server().getPort() + "/"));
    }

    @Test
    public void likesFollowsAndViewsAreRecorded() {
        CommunityClientFactory factory = new CommunityClientFactory();
        // Read from the server first, so the checks hold whatever count the seed gives.
        int ups = mServer.server().upCount("101");
        // Liking twice toggles: the first call answers with the count plus one, the second with
        // the count as it was.
        assertEquals(String.valueOf(ups + 1), this.<String>call(cb -> factory.upOrNotVideo("101", "2", "1", cb)));
        assertEquals(String.valueOf(ups), this.<String>call(cb -> factory.upOrNotVideo("101", "2", "1", cb)));

        // Following also toggles, answering "1" when now followed and "0" when not.
        assertEquals("1", this.<String>call(cb -> factory.followOrNot("2", cb)));
        assertTrue(mServer.server().isFollowed("2"));
        assertEquals("0", this.<String>call(cb -> factory.followOrNot("2", cb)));

        int views = mServer.server().viewCount("102");
        // updateViewCount takes no callback, so the test polls the server's count instead.
        factory.updateViewCount("102");
        waitFor(() -> mServer.server().viewCount("102") == views + 1);
    }

    @Test
    public void commentsAndRepliesComeNewestFirstWithTheirReplies() {
        CommunityClientFactory factory = new CommunityClientFactory();
        CommunityVideoCommentResp comment = call(cb -> factory.sendVideoComment("102", "Looks tasty", cb));
        assertEquals("Looks tasty", comment.getContent());
        CommunityVideoCommentResp reply = call(cb -> factory.sendCommentReply(comment.getId(), "Thanks!", cb));
        CommunityVideoCommentResp answer = call(cb -> factory.sendCommentReply(reply.getId(), "Welcome", cb));
        assertEquals("Lin", answer.getReplyUser().getUsername());
        assertEquals("1", this.<String>call(cb -> factory.upOrNotComment(reply.getId(), true, cb)));

        // The new comment is listed first. Its lowerComment counts both replies, and the newer
        // nested answer heads its reply list.
        PageCommunityVideoCommentResp comments = call(cb -> factory.getAllCommentList("102", 1, cb));
        CommunityVideoCommentResp listed = comments.getInfoList().get(0);
        assertEquals(comment.getId(), listed.getId());
        assertEquals(2, listed.getLowerComment().getCount());
        assertEquals(answer.getId(), listed.getLowerComment().getCommentReplyList().get(0).getId());

        PageCommunityVideoCommentResp replies = call(cb -> factory.getAllReplyList(comment.getId(), 1, cb));
        // The page counts one reply, while totalCountAll also takes in the answer to it. Only the
        // reply was liked, so the single listed entry shows isUp true.
        assertEquals(1, replies.getPageInfo().getTotalCount());
        assertEquals(2, replies.getPageInfo().getTotalCountAll());
        assertTrue(replies.getInfoList().get(0).isUp());
    }

    @Test
    public void reportsAndUploadsAreStored() throws Exception {
        CommunityClientFactory factory = new CommunityClientFactory();
        this.<String>call(cb -> factory.report("103", "Spam", "13800000000", "ads all over", cb));
        // This test's report is the first the server stored.
        CommunityServer.Report report = mServer.server().reports().get(0);
        assertEquals("13800000000", report.contact);
        assertEquals("ads all over", report.reason);

        byte[] image = {1, 2, 3};
        String answer = call(cb -> factory.uploadImageAsync(image, cb));
        // The asynchronous upload answers with raw JSON. The stored image is then fetched from
        // info.url and must match the bytes that were sent.
        String url = JsonParser.parseString(answer).getAsJsonObject().getAsJsonObject("info").get("url").getAsString();
        try (InputStream in = new URL(url).openStream()) {
            assertArrayEquals(image, in.readAllBytes());
        }

        List<String> urls = call(cb -> factory.uploadImageSync(Arrays.asList(new byte[]{4}, new byte[]{5}), cb));
        assertEquals(2, urls.size());
        assertTrue(urls.get(1).contains("/uploads/image-3"));

        JsonObject video = JsonParser.parseString(this.<String>call(cb -> factory.uploadVideo(12, "cover", new byte[]{6}, cb))).getAsJsonObject();
        // The videoTime passed to uploadVideo, 12, comes back in the answer.
        assertEquals(12, video.get("videoTime").getAsInt());

        // Goes through HNClientFactory; a successful call carries no result, hence null.
        assertNull(this.<Void>call(cb -> new HNClientFactory().uploadDatingAuthVideo(3, new byte[]{7, 8}, cb)));
        List<CommunityServer.Upload> uploads = mServer.server().uploads();
        // The newest upload recorded carries the first argument passed, 3, as its user id.
        assertEquals("3", uploads.get(uploads.size() - 1).userId);
    }

    @Test
    public void imageUploadsInTurnAnswerOnceWhenNoneOrOneFails() throws Exception {
        // An empty list still gets an answer: an empty list.
        assertTrue(this.<List<String>>call(cb -> new CommunityClientFactory().uploadImageSync(Collections.emptyList(), cb)).isEmpty());

        // the first of two uploads fails: its error, not a shorter list
        AtomicInteger requests = new AtomicInteger();
        HttpServer firstFails = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        firstFails.createContext("/", exchange -> {
            // Every body reports state 100, so only the HTTP status marks the first request as
            // failed.
            byte[] body = "{\"state\":100,\"info\":{\"url\":\"u\"}}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(requests.getAndIncrement() == 0 ? 500 : 200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        firstFails.start();
        // The rule restores this property after the test.
        System.setProperty("cn.calsaza.baseUrl", "http://127.0.0.1:" + firstFails.getAddress().getPort());
        CommunityClientFactory factory = new CommunityClientFactory();
        // The code is the HTTP status 500, and the text is its standard reason phrase.
        assertError(500, "Internal Server Error",
                this.<List<String>>failing(cb -> factory.uploadImageSync(Arrays.asList(new byte[]{1}, new byte[]{2}), cb)).error);

        // the server gone: the last upload throws
        firstFails.stop(0);
        // The factory still targets the stopped server's port, so the connection fails and arrives
        // as a NoThrowError.
        assertTrue(this.<List<String>>failing(cb -> factory.uploadImageSync(Collections.singletonList(new byte[]{3}), cb)).error instanceof NoThrowError);
    }

    @Test
    public void errorsReachOnFailWithCodeAndText() throws Exception {
        CommunityClientFactory factory = new CommunityClientFactory();
        // a state other than 100: the code is the state, the text the info
        assertError(102, "no video 999", this.<PageCommunityVideoInfoResp>failing(cb -> factory.getCommunityVideoInfoList("999", 1, cb)).error);
        assertError(101, "missing content", this.<CommunityVideoCommentResp>failing(cb -> factory.sendVideoComment("101", "", cb)).error);
        assertError(102, "no comment 999", this.<String>failing(cb -> factory.upOrNotComment("999", true, cb)).error);
        assertError(101, "empty auth-video",
                this.<Void>failing(cb -> new HNClientFactory().uploadDatingAuthVideo(1, new byte[0], cb)).error);

        // an HTTP error: the code is the status
        String base = System.getProperty("cn.calsaza.baseUrl");
        // Under this prefix the server answers 404 and never reaches the follow route, so nothing
        // is followed.
        System.setProperty("cn.calsaza.baseUrl", base + "/missing");
        assertError(404, "Not Found", this.<String>failing(cb -> new CommunityClientFactory().followOrNot("2", cb)).error);
        assertFalse(mServer.server().isFollowed("2"));

        // a null info on state 100
        HttpServer nullInfo = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        nullInfo.createContext("/", exchange -> {
            // State 100 with a null info: a successful state with nothing to parse.
            byte[] body = "{\"state\":100,\"info\":null}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        nullInfo.start();
        try {
            System.setProperty("cn.calsaza.baseUrl", "http://127.0.0.1:" + nullInfo.getAddress().getPort());
            CommunityClientFactory nullFactory = new CommunityClientFactory();
            // Both a paged list and a single-object answer map this case to the same error.
            assertError(-1, "info is null", this.<PageCommunityVideoCommentResp>failing(cb -> nullFactory.getAllCommentList("101", 1, cb)).error);
            assertError(-1, "info is null", this.<CommunityVideoCommentResp>failing(cb -> nullFactory.sendCommentReply("501", "hi", cb)).error);
        } finally {
            // Stops the server even when an assertion above fails.
            nullInfo.stop(0);
        }
    }
}

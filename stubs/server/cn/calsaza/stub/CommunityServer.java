// Stand-in for the community server, which cannot be had here: see the class comment.
package cn.calsaza.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stands in for the community server that the app's CommunityClientFactory and HNClientFactory
 * talk to, which can't be had here. A small working replacement on the JDK's HTTP server, on
 * 127.0.0.1 at the port given at its start, keeping everything in memory.
 *
 * <p>It is seeded from a JSON file: "signedInUser" (the id of the user the stand-in takes as the
 * sender of comments and replies, as the real server's session would), "users" (userId, username,
 * avatar), "follows" (the ids of the followed users), "videos" in feed order (id, userId, content,
 * cover, videoUrl, url, topicTitle, topicUrl, commodity [title, image, url], upCount, up,
 * viewCount) and "comments" oldest first (id, videoId for a comment or parentId for a reply,
 * userId, content, date, upCount). A text beginning with "/" is a path on the stand-in and is
 * answered as its full address. Files in the folder "media" next to the seed are served at
 * /media/.
 *
 * <p>include/ajax.php?service=circle&action=... (values as query or form parameters) answers
 * {"state":100,"info":...}, or {"state":101,"info":reason} for a missing or empty value and
 * {"state":102,"info":reason} for an unknown id. Lists come a page of PAGE_SIZE at a time; comments
 * and replies newest first. Uploads are kept and served back at /uploads/. Pages under /u/ and
 * the reward page answer a plain HTML page naming what was asked.
 *
 * <p>Run: main(port, seed path).
 */
public class CommunityServer {

    public static final int PAGE_SIZE = 4;
    /** How many replies a comment of the comment list brings along. */
    public static final int FIRST_REPLIES = 3;

    private static final int STATE_OK = 100;
    private static final int STATE_INVALID = 101;
    private static final int STATE_NOT_FOUND = 102;

    public static class Report {
        public final int id;
        public final String aid;
        public final String type;
        public final String contact;
        public final String reason;

        Report(int id, String aid, String type, String contact, String reason) {
            this.id = id;
            this.aid = aid;
            this.type = type;
            this.contact = contact;
            this.reason = reason;
        }
    }

    public static class Upload {
        public final String name;
        public final byte[] data;
        /** The user of an auth video upload, null for the others. */
        public final String userId;

        Upload(String name, byte[] data, String userId) {
            this.name = name;
            this.data = data;
            this.userId = userId;
        }
    }

    public static class Comment {
        public final String id;
        public final String videoId;
        public final Comment parent;
        public final String userId;
        public final String content;
        public final String date;
        final int seq;
        int upCount;
        boolean up;
        /** Direct replies, newest first. */
        final List<Comment> replies = new ArrayList<>();

        Comment(String id, String videoId, Comment parent, String userId, String content, String date, int seq) {
            this.id = id;
            this.videoId = videoId;
            this.parent = parent;
            this.userId = userId;
            this.content = content;
            this.date = date;
            this.seq = seq;
        }
    }

    private static class User {
        String id;
        String username;
        String avatar;
    }

    private static class Video {
        JsonObject seed;
        String id;
        String userId;
        int upCount;
        boolean up;
        int viewCount;
        /** Comments on the video, newest first. */
        final List<Comment> comments = new ArrayList<>();
    }

    private static class Answer {
        final int state;
        final JsonElement info;

        Answer(int state, JsonElement info) {
            this.state = state;
            this.info = info;
        }
    }

    private static class Failure extends Exception {
        final int state;

        Failure(int state, String reason) {
            super(reason);
            this.state = state;
        }
    }

    private final HttpServer mHttpServer;
    private final File mMediaDir;
    private final String mSignedInUserId;
    private final Map<String, User> mUsers = new LinkedHashMap<>();
    private final Set<String> mFollows = new HashSet<>();
    private final List<Video> mVideos = new ArrayList<>();
    private final Map<String, Comment> mComments = new HashMap<>();
    private final List<Report> mReports = new ArrayList<>();
    private final Map<String, Upload> mUploads = new LinkedHashMap<>();
    private int mNextCommentId = 1;
    private int mNextSeq = 1;

    private CommunityServer(int port, File seed) throws IOException {
        JsonObject root;
        try (Reader reader = Files.newBufferedReader(seed.toPath(), StandardCharsets.UTF_8)) {
            root = JsonParser.parseReader(reader).getAsJsonObject();
        }
        mMediaDir = new File(seed.getAbsoluteFile().getParentFile(), "media");
        mSignedInUserId = root.get("signedInUser").getAsString();
        for (JsonElement e : root.getAsJsonArray("users")) {
            JsonObject o = e.getAsJsonObject();
            User user = new User();
            user.id = o.get("userId").getAsString();
            user.username = text(o, "username");
            user.avatar = text(o, "avatar");
            mUsers.put(user.id, user);
        }
        if (root.has("follows")) {
            for (JsonElement e : root.getAsJsonArray("follows")) {
                mFollows.add(e.getAsString());
            }
        }
        for (JsonElement e : root.getAsJsonArray("videos")) {
            JsonObject o = e.getAsJsonObject();
            Video video = new Video();
            video.seed = o;
            video.id = o.get("id").getAsString();
            video.userId = o.get("userId").getAsString();
            video.upCount = o.has("upCount") ? o.get("upCount").getAsInt() : 0;
            video.up = o.has("up") && o.get("up").getAsBoolean();
            video.viewCount = o.has("viewCount") ? o.get("viewCount").getAsInt() : 0;
            mVideos.add(video);
        }
        if (root.has("comments")) {
            for (JsonElement e : root.getAsJsonArray("comments")) {
                JsonObject o = e.getAsJsonObject();
                String id = o.get("id").getAsString();
                Comment parent = o.has("parentId") ? mComments.get(o.get("parentId").getAsString()) : null;
                String videoId = parent != null ? parent.videoId : o.get("videoId").getAsString();
                Comment comment = new Comment(id, videoId, parent, o.get("userId").getAsString(),
                        text(o, "content"), text(o, "date"), mNextSeq++);
                comment.upCount = o.has("upCount") ? o.get("upCount").getAsInt() : 0;
                add(comment);
                try {
                    mNextCommentId = Math.max(mNextCommentId, Integer.parseInt(id) + 1);
                } catch (NumberFormatException ignored) {
                    // a non-numeric seed id can't clash with the numbers given later
                }
            }
        }
        mHttpServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        mHttpServer.createContext("/", this::handle);
    }

    /**
     * Starts the stand-in on 127.0.0.1 at port (0 for any free port), seeded from seed.
     */
    public static CommunityServer start(int port, File seed) throws IOException {
        CommunityServer server = new CommunityServer(port, seed);
        server.mHttpServer.start();
        return server;
    }

    public void stop() {
        mHttpServer.stop(0);
    }

    public int getPort() {
        return mHttpServer.getAddress().getPort();
    }

    public static void main(String[] args) throws IOException {
        if (args.length != 2) {
            System.err.println("usage: CommunityServer <port> <seed.json>");
            System.exit(2);
        }
        CommunityServer server = start(Integer.parseInt(args[0]), new File(args[1]));
        System.out.println("community server stand-in on http://127.0.0.1:" + server.getPort());
    }

    // Reads for the tests.

    public synchronized List<Report> reports() {
        return new ArrayList<>(mReports);
    }

    public synchronized List<Upload> uploads() {
        return new ArrayList<>(mUploads.values());
    }

    /** The comments on a video, newest first, without replies. */
    public synchronized List<Comment> comments(String videoId) {
        Video video = video(videoId);
        return video == null ? null : new ArrayList<>(video.comments);
    }

    /** The direct replies of a comment, newest first. */
    public synchronized List<Comment> replies(String commentId) {
        Comment comment = mComments.get(commentId);
        return comment == null ? null : new ArrayList<>(comment.replies);
    }

    public synchronized int viewCount(String videoId) {
        return video(videoId).viewCount;
    }

    public synchronized int upCount(String videoId) {
        return video(videoId).upCount;
    }

    public synchronized boolean isFollowed(String userId) {
        return mFollows.contains(userId);
    }

    // Requests.

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            Map<String, String> params = params(exchange.getRequestURI().getRawQuery());
            byte[] body = readAll(exchange.getRequestBody());
            String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
            if (contentType != null && contentType.startsWith("application/x-www-form-urlencoded")) {
                params.putAll(params(new String(body, StandardCharsets.UTF_8)));
            }
            String base = "http://" + exchange.getRequestHeaders().getFirst("Host");
            if (path.equals("/include/ajax.php")) {
                String service = params.get("service");
                String action = params.get("action");
                if ("circle".equals(service) && "reward".equals(action)) {
                    sendHtml(exchange, "Reward " + params.get("amount") + " for video " + params.get("aid"));
                    return;
                }
                Answer answer;
                synchronized (this) {
                    try {
                        answer = answer(service, action, params, body, base);
                    } catch (Failure f) {
                        answer = new Answer(f.state, new JsonPrimitive(f.getMessage()));
                    }
                }
                JsonObject json = new JsonObject();
                json.addProperty("state", answer.state);
                json.add("info", answer.info);
                send(exchange, 200, "application/json; charset=utf-8", json.toString().getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/u/")) {
                sendHtml(exchange, "Page " + path);
            } else if (path.startsWith("/uploads/")) {
                Upload upload;
                synchronized (this) {
                    upload = mUploads.get(path.substring("/uploads/".length()));
                }
                if (upload == null) {
                    send(exchange, 404, "text/plain", ("no upload " + path).getBytes(StandardCharsets.UTF_8));
                } else {
                    send(exchange, 200, "application/octet-stream", upload.data);
                }
            } else if (path.startsWith("/media/") && !path.contains("..")) {
                File file = new File(mMediaDir, path.substring("/media/".length()));
                if (file.isFile()) {
                    String type = Files.probeContentType(file.toPath());
                    send(exchange, 200, type == null ? "application/octet-stream" : type, Files.readAllBytes(file.toPath()));
                } else {
                    send(exchange, 404, "text/plain", ("no file " + path).getBytes(StandardCharsets.UTF_8));
                }
            } else {
                send(exchange, 404, "text/plain", ("nothing at " + path).getBytes(StandardCharsets.UTF_8));
            }
        } finally {
            exchange.close();
        }
    }

    private Answer answer(String service, String action, Map<String, String> params, byte[] body, String base)
            throws Failure {
        if ("dating".equals(service) && "uploadAuthVideo".equals(action)) {
            String userId = required(params, "userId");
            if (!mUsers.containsKey(userId)) {
                throw new Failure(STATE_NOT_FOUND, "no user " + userId);
            }
            return ok(store("auth-video", body, userId, base));
        }
        if (!"circle".equals(service)) {
            throw new Failure(STATE_INVALID, "unknown service " + service);
        }
        if (action == null) {
            throw new Failure(STATE_INVALID, "missing action");
        }
        switch (action) {
            case "videoList":
                return ok(videoList(params.get("id"), page(params), base));
            case "followOrNot": {
                String userId = required(params, "userId");
                if (!mUsers.containsKey(userId)) {
                    throw new Failure(STATE_NOT_FOUND, "no user " + userId);
                }
                if (!mFollows.remove(userId)) {
                    mFollows.add(userId);
                }
                return ok(followType(userId));
            }
            case "upOrNotVideo": {
                Video video = requiredVideo(params, "videoId");
                video.up = !video.up;
                video.upCount += video.up ? 1 : -1;
                return ok(String.valueOf(video.upCount));
            }
            case "upOrNotComment": {
                Comment comment = requiredComment(params);
                String type = required(params, "type");
                if (!type.equals("add") && !type.equals("del")) {
                    throw new Failure(STATE_INVALID, "unknown type " + type);
                }
                boolean up = type.equals("add");
                if (comment.up != up) {
                    comment.up = up;
                    comment.upCount += up ? 1 : -1;
                }
                return ok(String.valueOf(comment.upCount));
            }
            case "sendVideoComment": {
                Video video = requiredVideo(params, "videoId");
                Comment comment = new Comment(String.valueOf(mNextCommentId++), video.id, null,
                        mSignedInUserId, required(params, "content"), now(), mNextSeq++);
                add(comment);
                return ok(commentJson(comment, FIRST_REPLIES, base));
            }
            case "sendCommentReply": {
                Comment parent = requiredComment(params);
                Comment reply = new Comment(String.valueOf(mNextCommentId++), parent.videoId, parent,
                        mSignedInUserId, required(params, "content"), now(), mNextSeq++);
                add(reply);
                return ok(commentJson(reply, FIRST_REPLIES, base));
            }
            case "commentList": {
                Video video = requiredVideo(params, "videoId");
                int all = 0;
                for (Comment comment : video.comments) {
                    all += 1 + thread(comment).size();
                }
                return ok(commentPage(video.comments, page(params), all, FIRST_REPLIES, base));
            }
            case "replyList": {
                Comment comment = requiredComment(params);
                // each reply brings its whole thread, so the reply list shows every reply
                return ok(commentPage(comment.replies, page(params), thread(comment).size(), Integer.MAX_VALUE, base));
            }
            case "report": {
                Video video = requiredVideo(params, "aid");
                Report report = new Report(mReports.size() + 1, video.id, required(params, "type"),
                        value(params, "contact"), value(params, "reason"));
                mReports.add(report);
                return ok("report " + report.id + " received");
            }
            case "uploadImage":
                return ok(store("image", body, null, base));
            case "uploadVideo":
                return ok(store("video", body, null, base));
            case "updateViewCount": {
                Video video = requiredVideo(params, "videoId");
                video.viewCount++;
                return ok(String.valueOf(video.viewCount));
            }
            default:
                throw new Failure(STATE_INVALID, "unknown action " + action);
        }
    }

    private JsonObject videoList(String firstId, int page, String base) throws Failure {
        List<Video> ordered = new ArrayList<>(mVideos);
        if (firstId != null && !firstId.isEmpty()) {
            Video first = video(firstId);
            if (first == null) {
                throw new Failure(STATE_NOT_FOUND, "no video " + firstId);
            }
            ordered.remove(first);
            ordered.add(0, first);
        }
        JsonArray list = new JsonArray();
        for (Video video : pageOf(ordered, page)) {
            list.add(videoJson(video, base));
        }
        JsonObject info = new JsonObject();
        info.add("pageInfo", pageInfo(page, ordered.size(), ordered.size()));
        info.add("list", list);
        return info;
    }

    private JsonObject commentPage(List<Comment> comments, int page, int totalCountAll, int replies, String base) {
        JsonArray list = new JsonArray();
        for (Comment comment : pageOf(comments, page)) {
            list.add(commentJson(comment, replies, base));
        }
        JsonObject info = new JsonObject();
        info.add("pageInfo", pageInfo(page, comments.size(), totalCountAll));
        info.add("list", list);
        return info;
    }

    private static <T> List<T> pageOf(List<T> items, int page) {
        int from = (page - 1) * PAGE_SIZE;
        if (from >= items.size()) {
            return Collections.emptyList();
        }
        return items.subList(from, Math.min(items.size(), from + PAGE_SIZE));
    }

    private static JsonObject pageInfo(int page, int totalCount, int totalCountAll) {
        JsonObject pageInfo = new JsonObject();
        pageInfo.addProperty("currentPage", page);
        pageInfo.addProperty("totalPage", (totalCount + PAGE_SIZE - 1) / PAGE_SIZE);
        pageInfo.addProperty("totalCount", totalCount);
        pageInfo.addProperty("totalCountAll", totalCountAll);
        return pageInfo;
    }

    private JsonObject videoJson(Video video, String base) {
        JsonObject seed = video.seed;
        User owner = mUsers.get(video.userId);
        JsonObject json = new JsonObject();
        json.addProperty("id", video.id);
        json.addProperty("userId", video.userId);
        json.addProperty("username", owner == null ? null : owner.username);
        json.addProperty("avatar", owner == null ? null : address(owner.avatar, base));
        for (String key : new String[]{"content", "topicTitle"}) {
            json.addProperty(key, text(seed, key));
        }
        for (String key : new String[]{"cover", "videoUrl", "url", "topicUrl"}) {
            json.addProperty(key, address(text(seed, key), base));
        }
        json.addProperty("commentCount", String.valueOf(video.comments.size()));
        json.addProperty("upCount", String.valueOf(video.upCount));
        json.addProperty("up", video.up);
        json.addProperty("followType", followType(video.userId));
        JsonArray commodity = new JsonArray();
        if (seed.has("commodity")) {
            for (JsonElement e : seed.getAsJsonArray("commodity")) {
                JsonObject goods = e.getAsJsonObject();
                JsonObject item = new JsonObject();
                item.addProperty("title", text(goods, "title"));
                item.addProperty("image", address(text(goods, "image"), base));
                item.addProperty("url", address(text(goods, "url"), base));
                commodity.add(item);
            }
        }
        json.add("commodity", commodity);
        return json;
    }

    /**
     * A comment with its user, the user it answers (a reply to a reply) and, unless replies is 0,
     * the first replies of its thread, newest first, with the thread's count.
     */
    private JsonObject commentJson(Comment comment, int replies, String base) {
        JsonObject json = new JsonObject();
        json.addProperty("id", comment.id);
        json.addProperty("content", comment.content);
        json.addProperty("date", comment.date);
        json.addProperty("upCount", String.valueOf(comment.upCount));
        json.addProperty("up", comment.up);
        json.add("commentUser", userJson(comment.userId, base));
        if (comment.parent != null && comment.parent.parent != null) {
            json.add("replyUser", userJson(comment.parent.userId, base));
        }
        if (replies == 0) {
            return json;
        }
        List<Comment> thread = thread(comment);
        JsonArray list = new JsonArray();
        for (Comment reply : thread.subList(0, Math.min(replies, thread.size()))) {
            list.add(commentJson(reply, 0, base));
        }
        JsonObject lowerComment = new JsonObject();
        lowerComment.addProperty("count", String.valueOf(thread.size()));
        lowerComment.add("list", list);
        json.add("lowerComment", lowerComment);
        return json;
    }

    private JsonObject userJson(String userId, String base) {
        User user = mUsers.get(userId);
        JsonObject json = new JsonObject();
        json.addProperty("username", user == null ? userId : user.username);
        json.addProperty("avatar", user == null ? null : address(user.avatar, base));
        return json;
    }

    /** Every reply under the comment, at any depth, newest first. */
    private static List<Comment> thread(Comment comment) {
        List<Comment> all = new ArrayList<>();
        collect(comment, all);
        all.sort((a, b) -> Integer.compare(b.seq, a.seq));
        return all;
    }

    private static void collect(Comment comment, List<Comment> into) {
        for (Comment reply : comment.replies) {
            into.add(reply);
            collect(reply, into);
        }
    }

    private void add(Comment comment) {
        mComments.put(comment.id, comment);
        if (comment.parent != null) {
            comment.parent.replies.add(0, comment);
        } else {
            video(comment.videoId).comments.add(0, comment);
        }
    }

    private JsonObject store(String kind, byte[] data, String userId, String base) throws Failure {
        if (data.length == 0) {
            throw new Failure(STATE_INVALID, "empty " + kind);
        }
        String name = kind + "-" + (mUploads.size() + 1);
        mUploads.put(name, new Upload(name, data, userId));
        JsonObject info = new JsonObject();
        info.addProperty("url", base + "/uploads/" + name);
        return info;
    }

    private String followType(String userId) {
        return mFollows.contains(userId) ? "1" : "0";
    }

    private Video video(String id) {
        for (Video video : mVideos) {
            if (video.id.equals(id)) {
                return video;
            }
        }
        return null;
    }

    private Video requiredVideo(Map<String, String> params, String key) throws Failure {
        String id = required(params, key);
        Video video = video(id);
        if (video == null) {
            throw new Failure(STATE_NOT_FOUND, "no video " + id);
        }
        return video;
    }

    private Comment requiredComment(Map<String, String> params) throws Failure {
        String id = required(params, "commentId");
        Comment comment = mComments.get(id);
        if (comment == null) {
            throw new Failure(STATE_NOT_FOUND, "no comment " + id);
        }
        return comment;
    }

    private static String required(Map<String, String> params, String key) throws Failure {
        String value = params.get(key);
        if (value == null || value.trim().isEmpty()) {
            throw new Failure(STATE_INVALID, "missing " + key);
        }
        return value;
    }

    private static String value(Map<String, String> params, String key) {
        String value = params.get(key);
        return value == null ? "" : value;
    }

    private static int page(Map<String, String> params) throws Failure {
        String page = required(params, "page");
        try {
            int number = Integer.parseInt(page);
            if (number >= 1) {
                return number;
            }
        } catch (NumberFormatException ignored) {
            // answered below
        }
        throw new Failure(STATE_INVALID, "bad page " + page);
    }

    private static Answer ok(String info) {
        return new Answer(STATE_OK, new JsonPrimitive(info));
    }

    private static Answer ok(JsonElement info) {
        return new Answer(STATE_OK, info);
    }

    private static String text(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static String address(String value, String base) {
        return value != null && value.startsWith("/") ? base + value : value;
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
    }

    private static Map<String, String> params(String raw) {
        Map<String, String> params = new HashMap<>();
        if (raw == null) {
            return params;
        }
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return params;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void sendHtml(HttpExchange exchange, String title) throws IOException {
        String escaped = title.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + escaped
                + "</title></head><body><h1>" + escaped + "</h1></body></html>";
        send(exchange, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String contentType, byte[] data) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(data);
        }
    }
}

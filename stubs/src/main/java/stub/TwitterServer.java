/*
 * handle routes each request by path: profile images need no token, the two stream paths keep
 * their connection in stream, and every other path runs in call while holding the server's lock,
 * so no two calls run at once. Each new status or direct message is queued onto the open streams
 * that match it. Unlike Twitter, the OAuth signature is never checked, and only the user id that
 * leads the token counts.
 */
package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import twitter4j.JSONArray;
import twitter4j.JSONObject;

/**
 * Stand-in for Twitter: the REST API 1.1 calls, the user stream and the filter stream that twitter4j 4.0.6 makes for
 * the plug-in and the host stand-in, served on localhost. State is kept in memory: the users of users.json beside this
 * class, then the statuses, direct messages and follows made through the API. A request acts as the user whose id
 * begins the oauth_token of its Authorization header. Start: java stub.TwitterServer PORT
 */
public class TwitterServer {

    private static final Pattern URL = Pattern.compile("https?://[^\\s<>\"]+");
    private static final Pattern TOKEN = Pattern.compile("oauth_token=\"(\\d+)-");

    private final HttpServer server;
    private final String base;
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", Locale.US);
    private final String joined;
    private final byte[] icon;
    private final Map<Long, JSONObject> profiles = new LinkedHashMap<Long, JSONObject>();
    private final Map<Long, Set<Long>> following = new HashMap<Long, Set<Long>>();
    private final Map<Long, Integer> statusCounts = new HashMap<Long, Integer>();
    private final List<JSONObject> messages = new ArrayList<JSONObject>();
    private final List<Stream> streams = new CopyOnWriteArrayList<Stream>();
    private long lastId = 1000;
    private int lastLink;

    /** An open user stream (track == null) or filter stream. */
    private static class Stream {
        final long owner;
        final String[] track;
        final BlockingQueue<String> lines = new LinkedBlockingQueue<String>();

        Stream(long owner, String[] track) {
            this.owner = owner;
            this.track = track;
        }
    }

    public TwitterServer(int port) throws Exception {
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        joined = dateFormat.format(new Date());
        JSONArray users;
        try (InputStream in = TwitterServer.class.getResourceAsStream("users.json")) {
            users = new JSONArray(new String(read(in), StandardCharsets.UTF_8));
        }
        for (int i = 0; i < users.length(); i++) {
            JSONObject user = users.getJSONObject(i);
            long id = user.getLong("id");
            Set<Long> follows = new LinkedHashSet<Long>();
            JSONArray ids = user.getJSONArray("following");
            for (int j = 0; j < ids.length(); j++) {
                follows.add(ids.getLong(j));
            }
            following.put(id, follows);
            user.remove("following");
            JSONArray urlLinks = new JSONArray();
            JSONArray descriptionLinks = new JSONArray();
            user.put("url", link(user.getString("url"), urlLinks));
            if (!user.isNull("description")) {
                user.put("description", link(user.getString("description"), descriptionLinks));
            }
            user.put("id_str", String.valueOf(id));
            user.put("entities", new JSONObject()
                    .put("url", new JSONObject().put("urls", urlLinks))
                    .put("description", new JSONObject().put("urls", descriptionLinks)));
            profiles.put(id, user);
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(48, 48, BufferedImage.TYPE_INT_ARGB), "png", png);
        icon = png.toByteArray();

        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        base = "http://localhost:" + server.getAddress().getPort();
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public static void main(String[] args) throws Exception {
        TwitterServer server = new TwitterServer(Integer.parseInt(args[0]));
        System.out.println("Twitter stand-in at " + server.base + "/1.1/");
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        try {
            if (path.startsWith("/profile_images/")) {
                // Every image path, with or without a token, gives the same blank 48 by 48 PNG
                // rather than a picture of the user.
                respond(exchange, 200, "image/png", icon);
                return;
            }
            Map<String, String> params = params(exchange);
            Matcher token = TOKEN.matcher(String.valueOf(exchange.getRequestHeaders().getFirst("Authorization")));
            Long me = token.find() ? Long.valueOf(token.group(1)) : null;
            if (me == null || !profiles.containsKey(me)) {
                error(exchange, 401, 89, "Invalid or expired token.");
            } else if (path.equals("/1.1/user.json")) {
                stream(exchange, new Stream(me, null));
            } else if (path.equals("/1.1/statuses/filter.json")) {
                stream(exchange, new Stream(me, params.get("track").toLowerCase().split(",")));
            } else {
                Object response;
                synchronized (this) {
                    response = call(path.substring("/1.1/".length()), me, params, exchange);
                }
                if (response == null) {
                    error(exchange, 404, 50, "User not found.");
                } else {
                    respond(exchange, 200, "application/json", response.toString().getBytes(StandardCharsets.UTF_8));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            error(exchange, 500, 131, String.valueOf(e));
        }
    }

    /** Answers a REST call; null where its user is unknown. */
    private Object call(String call, long me, Map<String, String> params, HttpExchange exchange) throws Exception {
        switch (call) {
        // No length or duplicate check is made here, whereas Twitter refuses a status identical to
        // a recent one.
        case "statuses/update.json": {
            String agent = exchange.getRequestHeaders().getFirst("User-Agent");
            JSONArray links = new JSONArray();
            String text = link(params.get("status"), links);
            statusCounts.merge(me, 1, Integer::sum);
            JSONObject status = created()
                    .put("text", text)
                    .put("source", agent == null ? "web" : agent.split(" ")[0])
                    .put("truncated", false)
                    .put("user", user(me))
                    .put("entities", new JSONObject().put("urls", links));
            for (Stream stream : streams) {
                if (stream.track == null ? stream.owner == me || following.get(stream.owner).contains(me)
                        : contains(text.toLowerCase(), stream.track)) {
                    stream.lines.add(status.toString());
                }
            }
            return status;
        }
        case "direct_messages/new.json": {
            Long to = find(params);
            if (to == null) {
                return null;
            }
            JSONArray links = new JSONArray();
            JSONObject message = created()
                    .put("text", link(params.get("text"), links))
                    .put("sender_id", me)
                    .put("sender_screen_name", profiles.get(me).getString("screen_name"))
                    .put("sender", user(me))
                    .put("recipient_id", to)
                    .put("recipient_screen_name", profiles.get(to).getString("screen_name"))
                    .put("recipient", user(to))
                    .put("entities", new JSONObject().put("urls", links));
            messages.add(message);
            for (Stream stream : streams) {
                if (stream.track == null && stream.owner == to) {
                    stream.lines.add(new JSONObject().put("direct_message", message).toString());
                }
            }
            return message;
        }
        case "direct_messages.json": {
            JSONArray received = new JSONArray();
            // All received messages come newest first in one answer, without the count limit or
            // paging that Twitter has.
            for (int i = messages.size() - 1; i >= 0; i--) {
                if (messages.get(i).getLong("recipient_id") == me) {
                    received.put(messages.get(i));
                }
            }
            return received;
        }
        case "users/show.json": {
            Long id = find(params);
            return id == null ? null : user(id);
        }
        case "friendships/create.json":
        case "friendships/destroy.json": {
            Long id = find(params);
            if (id == null) {
                return null;
            }
            if (call.startsWith("friendships/create")) {
                following.get(me).add(id);
            } else {
                following.get(me).remove(id);
            }
            return user(id);
        }
        case "friendships/show.json": {
            long source = Long.parseLong(params.get("source_id"));
            long target = Long.parseLong(params.get("target_id"));
            if (!profiles.containsKey(source) || !profiles.containsKey(target)) {
                return null;
            }
            return new JSONObject().put("relationship", new JSONObject()
                    .put("source", side(source, target))
                    .put("target", side(target, source)));
        }
        case "friends/list.json": {
            Long id = find(params);
            if (id == null) {
                return null;
            }
            JSONArray users = new JSONArray();
            for (long friend : following.get(id)) {
                users.put(user(friend));
            }
            // Every friend comes in one page with both cursors 0, whereas Twitter pages this list
            // at 20 users by default.
            return new JSONObject().put("users", users)
                    .put("next_cursor", 0).put("next_cursor_str", "0")
                    .put("previous_cursor", 0).put("previous_cursor_str", "0");
        }
        default:
            // Twitter answers an unknown path with 404, but here the exception reaches the 500
            // reply in handle.
            throw new IllegalArgumentException("not served: " + call);
        }
    }

    /** Holds the stream open, one JSON object a line, with a blank line each second while nothing happens. */
    private void stream(HttpExchange exchange, Stream stream) {
        streams.add(stream);
        try (OutputStream out = exchange.getResponseBody()) {
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, 0);
            while (true) {
                // Twitter sends its blank keep-alive lines about every 30 seconds; here a blank
                // line follows each idle second.
                String line = stream.lines.poll(1, TimeUnit.SECONDS);
                out.write(((line == null ? "" : line) + "\r\n").getBytes(StandardCharsets.UTF_8));
                out.flush();
            }
        } catch (IOException | InterruptedException e) {
            // the client closed it
        } finally {
            streams.remove(stream);
            exchange.close();
        }
    }

    private static boolean contains(String text, String[] terms) {
        for (String term : terms) {
            if (!term.isEmpty() && text.contains(term.trim())) {
                return true;
            }
        }
        return false;
    }

    /** The user named by user_id or screen_name, or null. */
    private Long find(Map<String, String> params) throws Exception {
        if (params.containsKey("user_id")) {
            Long id = Long.valueOf(params.get("user_id"));
            return profiles.containsKey(id) ? id : null;
        }
        for (JSONObject profile : profiles.values()) {
            if (profile.getString("screen_name").equalsIgnoreCase(params.get("screen_name"))) {
                return profile.getLong("id");
            }
        }
        return null;
    }

    private JSONObject user(long id) throws Exception {
        int followers = 0;
        for (Set<Long> follows : following.values()) {
            followers += follows.contains(id) ? 1 : 0;
        }
        String image = base + "/profile_images/" + id + "_normal.png";
        // Unlike Twitter, the favourites and listed counts are always 0, and created_at is the
        // server's start time for every user.
        return new JSONObject(profiles.get(id).toString())
                .put("created_at", joined)
                .put("profile_image_url", image)
                .put("profile_image_url_https", image)
                .put("statuses_count", statusCounts.getOrDefault(id, 0))
                .put("friends_count", following.get(id).size())
                .put("followers_count", followers)
                .put("favourites_count", 0)
                .put("listed_count", 0);
    }

    private JSONObject side(long id, long other) throws Exception {
        return new JSONObject().put("id", id).put("id_str", String.valueOf(id))
                .put("screen_name", profiles.get(id).getString("screen_name"))
                .put("following", following.get(id).contains(other))
                .put("followed_by", following.get(other).contains(id));
    }

    private JSONObject created() throws Exception {
        lastId++;
        return new JSONObject().put("id", lastId).put("id_str", String.valueOf(lastId))
                .put("created_at", dateFormat.format(new Date()));
    }

    /** Gives each URL of the text out as a t.co link, adding its URL entity to links. */
    private String link(String text, JSONArray links) throws Exception {
        Matcher matcher = URL.matcher(text);
        StringBuffer linked = new StringBuffer();
        while (matcher.find()) {
            String url = matcher.group();
            String tco = "http://t.co/" + (++lastLink);
            matcher.appendReplacement(linked, "");
            links.put(new JSONObject().put("url", tco).put("expanded_url", url)
                    .put("display_url", url.replaceFirst("^https?://", ""))
                    .put("indices", new JSONArray().put(linked.length()).put(linked.length() + tco.length())));
            linked.append(tco);
        }
        matcher.appendTail(linked);
        return linked.toString();
    }

    private static Map<String, String> params(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getRawQuery();
        String body = new String(read(exchange.getRequestBody()), StandardCharsets.UTF_8);
        Map<String, String> params = new HashMap<String, String>();
        for (String pair : ((query == null ? "" : query) + "&" + body).split("&")) {
            String[] nameValue = pair.split("=", 2);
            if (nameValue.length == 2) {
                params.put(URLDecoder.decode(nameValue[0], "UTF-8"), URLDecoder.decode(nameValue[1], "UTF-8"));
            }
        }
        return params;
    }

    private static void error(HttpExchange exchange, int status, int code, String message) throws IOException {
        String json = "{\"errors\":[{\"code\":" + code + ",\"message\":" + JSONObject.quote(message) + "}]}";
        respond(exchange, status, "application/json", json.getBytes(StandardCharsets.UTF_8));
    }

    private static void respond(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type + (type.endsWith("json") ? ";charset=utf-8" : ""));
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0;) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}

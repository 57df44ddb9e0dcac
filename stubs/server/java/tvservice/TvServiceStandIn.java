/*
 * Stand-in for the TV service's server, which can't be had here: its REST API (NetworkService) and
 * the stream, catch-up and file links its data names, served on a loopback port from
 * tvservice/data.json. Every answer is computed from the data, the request and the clock.
 * Its activation part stands in for a licence server and always refuses. The service's clock runs
 * two hours ahead of the device's. Media are HLS playlists of WebVTT segments, each cue the
 * programme airing at that segment's time: the only media this host decodes.
 */
package tvservice;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TvServiceStandIn {
    /** How far the service's clock runs ahead of the device's. */
    public static final long CLOCK_AHEAD_MS = 2 * 60 * 60 * 1000L;
    static final long SEGMENT_MS = 10 * 60 * 1000L;
    static final long LIVE_WINDOW_MS = 12 * 60 * 60 * 1000L;
    static final long DAY_MS = 24 * 60 * 60 * 1000L;
    private static final Pattern LIVE = Pattern.compile("/live/(\\d+)/(\\d+)\\.m3u8");
    private static final Pattern CATCHUP = Pattern.compile("/catchup/(\\d+)/(\\d+)-(\\d+)\\.(m3u8|mp4)");
    private static final Pattern SEGMENT = Pattern.compile("/seg/(\\d+)/(\\d+)-(\\d+)\\.vtt");

    private final JsonObject data;
    private final HttpServer server;
    private final List<JsonObject> logs = Collections.synchronizedList(new ArrayList<>());
    private final List<Map<String, String>> activations = Collections.synchronizedList(new ArrayList<>());

    private TvServiceStandIn(JsonObject data) throws IOException {
        this.data = data;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread thread = new Thread(r, "tv-service-stand-in");
            thread.setDaemon(true);
            return thread;
        }));
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts a server on a free loopback port, serving tvservice/data.json. */
    public static TvServiceStandIn start() throws IOException {
        try (InputStreamReader reader = new InputStreamReader(
                TvServiceStandIn.class.getResourceAsStream("/tvservice/data.json"), StandardCharsets.UTF_8)) {
            return new TvServiceStandIn(JsonParser.parseReader(reader).getAsJsonObject());
        }
    }

    /** The REST base URL, ending in "/". */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** Every body that logs-chanel recorded, oldest first. */
    public List<JsonObject> logs() {
        synchronized (logs) {
            return new ArrayList<>(logs);
        }
    }

    /** The headers (or body fields) of every activation request, oldest first. */
    public List<Map<String, String>> activations() {
        synchronized (activations) {
            return new ArrayList<>(activations);
        }
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            route(exchange);
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(exchange, 500, error("Internal error: " + e));
        } finally {
            exchange.close();
        }
    }

    private void route(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = query(exchange.getRequestURI());
        Matcher m;
        if ((m = LIVE.matcher(path)).matches()) {
            JsonObject channel = channel(m.group(1));
            if (channel == null || stream(channel, m.group(2)) == null) {
                send(exchange, 404, "Not found", "text/plain");
            } else {
                send(exchange, 200, livePlaylist(m.group(1)), "application/vnd.apple.mpegurl");
            }
        } else if ((m = CATCHUP.matcher(path)).matches()) {
            long start = Long.parseLong(m.group(2));
            long end = Long.parseLong(m.group(3));
            if (channel(m.group(1)) == null || end <= start || end > serviceNow()) {
                send(exchange, 404, "Not found", "text/plain");
            } else if (m.group(4).equals("m3u8")) {
                send(exchange, 200, catchupPlaylist(m.group(1), start, end), "application/vnd.apple.mpegurl");
            } else {
                send(exchange, 200, catchupVideo(m.group(1), start, end), "video/mp4");
            }
        } else if ((m = SEGMENT.matcher(path)).matches() && channel(m.group(1)) != null) {
            send(exchange, 200, segment(m.group(1), Long.parseLong(m.group(2)), Long.parseLong(m.group(3))), "text/vtt");
        } else if (path.equals("/files/" + data.getAsJsonObject("update").get("file").getAsString())) {
            sendBytes(exchange, 200, apkBytes(), "application/vnd.android.package-archive");
        } else if (path.equals("/v2/active-code") || path.equals("/active-code")) {
            activate(exchange, path);
        } else {
            String token = exchange.getRequestHeaders().getFirst("token");
            if (token == null || token.isEmpty()) {
                send(exchange, 401, error("Missing token"));
                return;
            }
            api(exchange, path, query);
        }
    }

    /** The licence check: it records the request and refuses every account, code and device. */
    private void activate(HttpExchange exchange, String path) throws IOException {
        Map<String, String> request = new HashMap<>();
        request.put("path", path);
        if (path.startsWith("/v2/")) {
            for (String header : new String[]{"ACCOUNT", "CODE", "DEVICE"}) {
                request.put(header, exchange.getRequestHeaders().getFirst(header));
            }
        } else {
            JsonObject body = JsonParser.parseReader(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)).getAsJsonObject();
            for (Map.Entry<String, JsonElement> entry : body.entrySet()) {
                request.put(entry.getKey(), entry.getValue().getAsString());
            }
        }
        activations.add(request);
        send(exchange, 403, error("This device is not activated"));
    }

    private void api(HttpExchange exchange, String path, Map<String, String> query) throws IOException {
        JsonObject result = new JsonObject();
        switch (path) {
            case "/v2/cates":
                result.add("cates", data.getAsJsonArray("categories"));
                break;
            case "/chanels":
                JsonArray channels = new JsonArray();
                for (JsonElement channel : data.getAsJsonArray("channels")) {
                    channels.add(channelJson(channel.getAsJsonObject()));
                }
                result.add("chanels", channels);
                break;
            case "/info":
                JsonObject boxData = data.getAsJsonObject("box");
                JsonObject box = new JsonObject();
                box.addProperty("id", boxData.get("id").getAsString());
                box.addProperty("expired_date", format(serviceNow() + boxData.get("days_left").getAsLong() * DAY_MS));
                result.add("box", box);
                result.add("mes", new JsonArray());
                break;
            case "/version/newhome":
                JsonElement update = data.get("update");
                if (update == null || update.isJsonNull()) {
                    result.add("app", JsonNull.INSTANCE);
                } else {
                    JsonObject app = new JsonObject();
                    app.addProperty("versionCode", update.getAsJsonObject().get("versionCode").getAsInt());
                    app.addProperty("link", baseUrl() + "files/" + update.getAsJsonObject().get("file").getAsString());
                    result.add("app", app);
                }
                break;
            case "/broadcast":
                JsonObject channel = channel(query.get("chanel_id"));
                if (channel == null) {
                    send(exchange, 404, error("Unknown channel"));
                    return;
                }
                result.add("broads", broadcasts(channel, query));
                break;
            case "/logs-chanel":
                logs.add(JsonParser.parseReader(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)).getAsJsonObject());
                send(exchange, 200, new Gson().toJson(logs()), "application/json");
                return;
            default:
                send(exchange, 404, error("Unknown endpoint " + path));
                return;
        }
        JsonObject body = new JsonObject();
        body.add("data", result);
        send(exchange, 200, body.toString(), "application/json");
    }

    private JsonArray broadcasts(JsonObject channel, Map<String, String> query) {
        JsonArray broads = new JsonArray();
        try {
            if (query.containsKey("day")) {
                long day = new SimpleDateFormat("yyyy-MM-dd").parse(query.get("day")).getTime();
                for (long[] slot : slots(channel, day)) {
                    broads.add(broadcastJson(channel, slot));
                }
            } else {
                long start = parse(query.get("start"));
                long end = parse(query.get("end"));
                for (long day = startOfDay(start); day <= end; day = startOfDay(day + DAY_MS + DAY_MS / 2)) {
                    for (long[] slot : slots(channel, day)) {
                        if (slot[1] > start && slot[0] < end) {
                            broads.add(broadcastJson(channel, slot));
                        }
                    }
                }
            }
        } catch (ParseException | NullPointerException e) {
            throw new IllegalArgumentException("broadcast needs day, or start and end, as the app formats them", e);
        }
        return broads;
    }

    private JsonObject channelJson(JsonObject channel) {
        JsonObject json = new JsonObject();
        json.add("id", channel.get("id"));
        json.add("name", channel.get("name"));
        json.addProperty("images", "");
        JsonArray cates = new JsonArray();
        for (JsonElement cateId : channel.getAsJsonArray("cates")) {
            for (JsonElement category : data.getAsJsonArray("categories")) {
                if (category.getAsJsonObject().get("id").equals(cateId)) {
                    cates.add(category);
                }
            }
        }
        json.add("cates", cates);
        JsonArray streams = new JsonArray();
        for (JsonElement element : channel.getAsJsonArray("streams")) {
            JsonObject stream = element.getAsJsonObject().deepCopy();
            stream.addProperty("link", baseUrl() + stream.remove("path").getAsString());
            streams.add(stream);
        }
        json.add("streams", streams);
        JsonArray broad = new JsonArray();
        for (long[] slot : slots(channel, startOfDay(serviceNow()))) {
            broad.add(broadcastJson(channel, slot));
        }
        json.add("broad", broad);
        return json;
    }

    /** slot = {start, end, index} on the service's clock, for each programme of that day. */
    private List<long[]> slots(JsonObject channel, long day) {
        JsonArray schedule = data.getAsJsonObject("schedules").getAsJsonArray(channel.get("schedule").getAsString());
        List<long[]> slots = new ArrayList<>();
        for (int i = 0; i < schedule.size(); i++) {
            long start = day + minutes(schedule.get(i)) * 60000L;
            long end = i + 1 < schedule.size() ? day + minutes(schedule.get(i + 1)) * 60000L : startOfDay(day + DAY_MS + DAY_MS / 2);
            slots.add(new long[]{start, end, i});
        }
        return slots;
    }

    private JsonObject broadcastJson(JsonObject channel, long[] slot) {
        int channelId = channel.get("id").getAsInt();
        long now = serviceNow();
        JsonObject json = new JsonObject();
        json.addProperty("id", (int) (slot[0] / DAY_MS) * 10000 + channelId * 10 + (int) slot[2]);
        json.addProperty("start", format(slot[0]));
        json.addProperty("end", format(slot[1]));
        json.addProperty("program", programme(channel, slot[0]));
        JsonArray live = new JsonArray();
        if (slot[0] <= now && now < slot[1]) {
            live.add(baseUrl() + channel.getAsJsonArray("streams").get(0).getAsJsonObject().get("path").getAsString());
        }
        json.add("live", live);
        if (slot[1] <= now) {
            json.addProperty("link", baseUrl() + "catchup/" + channelId + "/" + slot[0] + "-" + slot[1] + ".m3u8");
        }
        return json;
    }

    /** The programme airing at that time of the service's clock. */
    private String programme(JsonObject channel, long time) {
        String programme = null;
        for (long[] slot : slots(channel, startOfDay(time))) {
            if (slot[0] <= time) {
                programme = data.getAsJsonObject("schedules").getAsJsonArray(channel.get("schedule").getAsString())
                        .get((int) slot[2]).getAsJsonArray().get(1).getAsString();
            }
        }
        return programme;
    }

    /** A sliding 12-hour window of the segments that have started, with no end tag. */
    private String livePlaylist(String channelId) {
        long last = serviceNow() / SEGMENT_MS;
        long first = last - LIVE_WINDOW_MS / SEGMENT_MS + 1;
        StringBuilder playlist = playlistHeader(first);
        for (long i = first; i <= last; i++) {
            appendSegment(playlist, channelId, i * SEGMENT_MS, SEGMENT_MS);
        }
        return playlist.toString();
    }

    private String catchupPlaylist(String channelId, long start, long end) {
        StringBuilder playlist = playlistHeader(0).append("#EXT-X-PLAYLIST-TYPE:VOD\n");
        for (long time = start; time < end; time += SEGMENT_MS) {
            appendSegment(playlist, channelId, time, Math.min(SEGMENT_MS, end - time));
        }
        return playlist.append("#EXT-X-ENDLIST\n").toString();
    }

    private StringBuilder playlistHeader(long sequence) {
        return new StringBuilder("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:")
                .append(SEGMENT_MS / 1000).append("\n#EXT-X-MEDIA-SEQUENCE:").append(sequence).append('\n');
    }

    private void appendSegment(StringBuilder playlist, String channelId, long start, long duration) {
        playlist.append("#EXTINF:").append(duration / 1000).append(".0,\n")
                .append(baseUrl()).append("seg/").append(channelId).append('/').append(start).append('-').append(duration).append(".vtt\n");
    }

    /** One cue over the whole segment: the programme airing at its start. */
    private String segment(String channelId, long start, long duration) {
        long mpegTs = (start / 1000 * 90000) % (1L << 33);
        return "WEBVTT\nX-TIMESTAMP-MAP=MPEGTS:" + mpegTs + ",LOCAL:00:00:00.000\n\n"
                + "00:00:00.000 --> " + cueTime(duration) + "\n" + programme(channel(channelId), start) + "\n";
    }

    /** What a catch-up download gets: the broadcast's cues, one a segment, in one WebVTT file. */
    private String catchupVideo(String channelId, long start, long end) {
        StringBuilder video = new StringBuilder("WEBVTT\n");
        for (long time = start; time < end; time += SEGMENT_MS) {
            video.append('\n').append(cueTime(time - start)).append(" --> ").append(cueTime(Math.min(time + SEGMENT_MS, end) - start))
                    .append('\n').append(programme(channel(channelId), time)).append('\n');
        }
        return video.toString();
    }

    /** The update package: as many bytes as the data says, a pattern of its version code. */
    private byte[] apkBytes() {
        JsonObject update = data.getAsJsonObject("update");
        byte[] bytes = new byte[update.get("size").getAsInt()];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) (i * 31 + update.get("versionCode").getAsInt());
        }
        return bytes;
    }

    private JsonObject channel(String id) {
        for (JsonElement channel : data.getAsJsonArray("channels")) {
            if (channel.getAsJsonObject().get("id").getAsString().equals(id)) {
                return channel.getAsJsonObject();
            }
        }
        return null;
    }

    private static JsonObject stream(JsonObject channel, String streamId) {
        for (JsonElement stream : channel.getAsJsonArray("streams")) {
            String path = stream.getAsJsonObject().get("path").getAsString();
            if (stream.getAsJsonObject().get("id").getAsString().equals(streamId) && path.startsWith("live/" + channel.get("id").getAsString() + "/")) {
                return stream.getAsJsonObject();
            }
        }
        return null;
    }

    private static long serviceNow() {
        return System.currentTimeMillis() + CLOCK_AHEAD_MS;
    }

    private static long startOfDay(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    private static long minutes(JsonElement entry) {
        String[] time = entry.getAsJsonArray().get(0).getAsString().split(":");
        return Long.parseLong(time[0]) * 60 + Long.parseLong(time[1]);
    }

    private static String format(long time) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(time);
    }

    private static long parse(String time) throws ParseException {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(time).getTime();
    }

    private static String cueTime(long ms) {
        return String.format("%02d:%02d:%02d.%03d", ms / 3600000, ms / 60000 % 60, ms / 1000 % 60, ms % 1000);
    }

    private static String error(String message) {
        JsonObject erros = new JsonObject();
        erros.addProperty("message", message);
        JsonObject body = new JsonObject();
        body.add("erros", erros);
        return body.toString();
    }

    private static Map<String, String> query(URI uri) {
        Map<String, String> query = new HashMap<>();
        if (uri.getRawQuery() != null) {
            for (String pair : uri.getRawQuery().split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    query.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                            URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return query;
    }

    private static void send(HttpExchange exchange, int status, String json) throws IOException {
        send(exchange, status, json, "application/json");
    }

    private static void send(HttpExchange exchange, int status, String body, String type) throws IOException {
        sendBytes(exchange, status, body.getBytes(StandardCharsets.UTF_8), type);
    }

    private static void sendBytes(HttpExchange exchange, int status, byte[] body, String type) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}

// Stand-in for the app's news server (www.dailynews.example), which can't be had here. It answers
// the app's requests (sent to it as an HTTP proxy) from the data file beside it, news.tsv.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.util.*;
import java.util.concurrent.*;
import java.util.concurrent.atomic.AtomicInteger;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class NewsServer {

    // Same key, IV and fixed path segments as the app's Encryption and URLGenerator.
    private static final String KEY = "c93e5b0a7d2f4168";
    private static final String IV = "4f7c1a9e2b6d8035";
    private static final String URL_CATEGORY = "Wsd34dSEwe345Re4a2qa2qwsZxsw2aWq123Ssede7yyhGfrt564edewsE34556tggfc148uhy66fr54dxxz78CxZQjTcbnmn6v6c6x4x3z2z3z49xdd";
    private static final String URL_TOP_NEWS = "SA7Pk9ygtFrd43edXxssxzxccDDCCxd32Wswaq1234444SAZ47mnBvcXzAqaD3Sw2aqw5yUh6gcd5dcfEdsd74Plokhbgvf78Hnbgy785555xgtfdxszaAsxd";
    private static final String URL_CATEGORY_NEWS = "WeddS744pOijNBgg5443sW23edSsw33eddzaqawVVbh78ikju9867tygtFrd43edXxssxzxccDDCCxd32Wswaq1234444SAZ47mnBvcXzAqaD3Sw2aqw5yUh6gcd5";
    private static final String URL_USER_CATEGORY_CONFIG = "Tfr7DES223wSE3DEwDuJhGyT564EyDsWE55cdeTFdRFcdrteFDfDsWe34SwasswDdd43edXxss78cD5DCCxd32Wswaqw5yUh6gcd5dcfEdsd7";
    private static final String URL_APP_NEWS_DETAILS_PARAM = "Wsd34dSEE34556tggfc148uhy66fr54dxxz78CxZQjTcbnwe345Re4a2qa2qwsZxsw2aWq123Ssede7yyhwe345Re4a2qa2qwsZxsw2aWq123Ssede7yyhGfrt564edewsGfrt564edewsmn6v6c6x4x3z2z3z49xdd";
    private static final String JSON = "application/json; charset=utf-8";
    private static final String TEXT = "text/plain; charset=utf-8";
    private static final String HTML = "text/html; charset=utf-8";

    private static class Story {
        String id, categoryId, headline, reporter, imageExtension, publishedTime, tags;
        int readers;
    }

    private final Map<String, String[]> categories = new LinkedHashMap<>(); // id -> {id, En_Name, Bn_Name}
    private final List<Story> stories = new ArrayList<>(); // newest first
    private final byte[] placeholder;
    private final Map<String, String[]> configs = new ConcurrentHashMap<>(); // user id -> {email, reg id, category ids}
    private final AtomicInteger nextUserId = new AtomicInteger(1001);
    private HttpServer server;
    private ExecutorService executor;

    public NewsServer(File dataFile) throws IOException {
        int lineNo = 0;
        for (String line : Files.readAllLines(dataFile.toPath(), StandardCharsets.UTF_8)) {
            lineNo++;
            if (line.trim().isEmpty() || line.startsWith("#")) continue;
            String[] f = line.split("\t", -1);
            if (f[0].equals("category") && f.length == 4) {
                categories.put(f[1], Arrays.copyOfRange(f, 1, 4));
            } else if (f[0].equals("story") && f.length == 9 && categories.containsKey(f[2])) {
                Story s = new Story();
                s.id = f[1]; s.categoryId = f[2]; s.headline = f[3]; s.reporter = f[4];
                s.imageExtension = f[5]; s.publishedTime = f[6]; s.readers = Integer.parseInt(f[7]);
                s.tags = "," + f[8] + ",";
                stories.add(s);
            } else {
                throw new IOException(dataFile + ":" + lineNo + ": bad line (or story before its category)");
            }
        }
        stories.sort(Comparator.comparing((Story s) -> s.publishedTime).reversed());
        placeholder = Files.readAllBytes(new File(dataFile.getAbsoluteFile().getParentFile(), "placeholder.png").toPath());
    }

    public int start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        executor = Executors.newFixedThreadPool(8);
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
        return server.getAddress().getPort();
    }

    public void stop() {
        if (server != null) server.stop(0);
        if (executor != null) executor.shutdownNow();
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            if (!ex.getRequestMethod().equals("GET")) {
                send(ex, 405, TEXT, "only GET");
                return;
            }
            String path = ex.getRequestURI().getPath();
            String[] seg = path.substring(1).split("/");
            if (seg.length >= 2 && seg[0].equals("iapps")) {
                answerApi(ex, seg[1], Arrays.copyOfRange(seg, 2, seg.length));
            } else if (seg.length == 4 && seg[0].equals("news")
                    && (seg[1].equals("details") || seg[1].equals(URL_APP_NEWS_DETAILS_PARAM))) {
                answerDetails(ex, seg[3]);
            } else if ((path.startsWith("/images/news/small/") || path.startsWith("/images/news/thumb/")) && seg.length > 3) {
                ex.getResponseHeaders().set("Content-Type", "image/png");
                ex.sendResponseHeaders(200, placeholder.length);
                ex.getResponseBody().write(placeholder);
            } else {
                send(ex, 404, TEXT, "not found");
            }
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            send(ex, 404, TEXT, "not found");
        } catch (RuntimeException e) {
            send(ex, 500, TEXT, String.valueOf(e));
        } finally {
            ex.close();
        }
    }

    private void answerApi(HttpExchange ex, String kind, String[] seg) throws IOException, GeneralSecurityException {
        String[] v;
        if (kind.equals(URL_CATEGORY) && (v = decode(seg, "p12", "wTe", "MyCategories", "zpR")) != null) {
            List<String> items = new ArrayList<>();
            for (String[] c : categories.values()) items.add(object("ID", c[0], "En_Name", c[1], "Bn_Name", c[2]));
            send(ex, 200, JSON, itemDetails(items));
        } else if (kind.equals(URL_TOP_NEWS) && (v = decode(seg, "wTe", "DqQ", null, null, "p12")) != null) {
            String categoryId = v[2];
            int limit = Integer.parseInt(v[3]);
            List<Story> chosen = new ArrayList<>();
            if (categoryId.equals("71") || categoryId.equals("123")) {
                chosen.addAll(stories);
                if (categoryId.equals("123")) chosen.sort(Comparator.comparingInt((Story s) -> s.readers).reversed());
            } else if (categoryId.equals("1929") || categoryId.equals("1483") || categoryId.equals("84269")) {
                for (Story s : stories) if (s.tags.contains("," + categoryId + ",")) chosen.add(s);
            } else {
                send(ex, 404, TEXT, "unknown category");
                return;
            }
            List<String> items = new ArrayList<>();
            for (Story s : chosen.subList(0, Math.max(0, Math.min(limit, chosen.size())))) {
                String[] c = categories.get(s.categoryId);
                items.add(object("ID", s.id, "Headline", s.headline, "Reporter", s.reporter, "img_ext", s.imageExtension,
                        "PublishedTime", s.publishedTime, "CategoryEnName", c[1], "CategoryName", c[2],
                        "NewsReader", String.valueOf(s.readers)));
            }
            send(ex, 200, JSON, itemDetails(items));
        } else if (kind.equals(URL_CATEGORY_NEWS) && (v = decode(seg, null, "snG", null, "p12", null, "DqQ")) != null) {
            String category = String.valueOf(Integer.parseInt(v[0]));
            int from = Integer.parseInt(v[2]), to = Integer.parseInt(v[4]), n = 0;
            List<String> items = new ArrayList<>();
            for (Story s : stories) {
                if (!s.categoryId.equals(category)) continue;
                n++;
                if (n >= from && n <= to) {
                    items.add(object("ID", s.id, "Headline", s.headline, "Reporter", s.reporter,
                            "ImageExtention", s.imageExtension, "PublishedTime", s.publishedTime));
                }
            }
            send(ex, 200, JSON, items.isEmpty() ? "" : itemDetails(items));
        } else if (kind.equals(URL_USER_CATEGORY_CONFIG)
                && (v = decode(seg, "wTe", null, null, null, "ae9", "frH", null, "zpR")) != null) {
            String appId = v[1], email = v[2], regId = v[3], categoryIds = v[6];
            // no registration id, or a user id the server never gave: the update fails
            if (regId.isEmpty() || !(appId.equals("user") || configs.containsKey(appId))) {
                send(ex, 200, TEXT, "0");
                return;
            }
            String userId = appId.equals("user") ? String.valueOf(nextUserId.getAndIncrement()) : appId;
            configs.put(userId, new String[] {email, regId, categoryIds});
            send(ex, 200, TEXT, userId);
        } else {
            send(ex, 404, TEXT, "not found");
        }
    }

    private void answerDetails(HttpExchange ex, String id) throws IOException {
        for (Story s : stories) {
            if (!s.id.equals(id)) continue;
            String[] c = categories.get(s.categoryId);
            String reporter = s.reporter.isEmpty() ? "নিজস্ব প্রতিবেদক" : s.reporter;
            send(ex, 200, HTML, "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>" + html(s.headline)
                    + "</title></head>\n<body><h1>" + html(s.headline) + "</h1>\n<p class=\"reporter\">" + html(reporter)
                    + "</p>\n<p class=\"time\">" + html(s.publishedTime) + "</p>\n<p>" + html(c[2]) + ": "
                    + html(s.headline) + "। বিস্তারিত খবর আসছে।</p></body></html>\n");
            return;
        }
        send(ex, 404, TEXT, "not found");
    }

    // Decrypts every segment; segments whose expected text is given must decrypt to exactly that.
    private static String[] decode(String[] seg, String... expected) throws GeneralSecurityException {
        if (seg.length != expected.length) return null;
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY.getBytes(StandardCharsets.UTF_8), "AES"),
                new IvParameterSpec(IV.getBytes(StandardCharsets.UTF_8)));
        String[] out = new String[seg.length];
        for (int i = 0; i < seg.length; i++) {
            if (seg[i].length() % 2 != 0) return null;
            byte[] data = new byte[seg[i].length() / 2];
            for (int j = 0; j < data.length; j++) data[j] = (byte) Integer.parseInt(seg[i].substring(2 * j, 2 * j + 2), 16);
            out[i] = new String(cipher.doFinal(data), StandardCharsets.UTF_8);
            if (expected[i] != null && !expected[i].equals(out[i])) return null;
        }
        return out;
    }

    private static String itemDetails(List<String> items) {
        return "{\"item_details\":[" + String.join(",", items) + "]}";
    }

    private static String object(String... keysAndValues) {
        StringBuilder b = new StringBuilder("{");
        for (int i = 0; i < keysAndValues.length; i += 2) {
            b.append(i == 0 ? "" : ",").append(json(keysAndValues[i])).append(':').append(json(keysAndValues[i + 1]));
        }
        return b.append('}').toString();
    }

    private static String json(String s) {
        StringBuilder b = new StringBuilder("\"");
        for (char ch : s.toCharArray()) {
            if (ch == '"' || ch == '\\') b.append('\\').append(ch);
            else if (ch < 0x20) b.append(String.format("\\u%04x", (int) ch));
            else b.append(ch);
        }
        return b.append('"').toString();
    }

    private static String html(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    // Length -1 tells HttpServer there is no body and sends Content-length: 0 (0 would mean chunked).
    private static void send(HttpExchange ex, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) ex.getResponseBody().write(bytes);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        File data = new File(args.length > 1 ? args[1] : "stubs/standin/news.tsv");
        System.out.println(new NewsServer(data).start(port));
    }
}

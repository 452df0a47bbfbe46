/*
 * Answers only the iTunes search path, rss2json's api.json, one RSS feed per podcast row and the
 * artwork PNGs those rows name, all built from fixed TSV rows rather than live data; any other
 * path gets a 404.
 */
package standin;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Stand-in for the servers the podcast screens reach and no network reaches here: the iTunes
 * search API, the podcasts' RSS feeds and artwork, and rss2json. One HTTP server on 127.0.0.1 at a
 * free port over stubs/data/podcasts.tsv and episodes.tsv (artwork: the PNGs that podcasts.tsv
 * names). start() points the app at it through the system properties itunes.search.url and
 * rss2json.url; stop() clears them. Test and start class path only.
 */
public final class PodcastServer {

    private static final DateTimeFormatter RFC822 = DateTimeFormatter.ofPattern("EEE, dd MMM yyyy HH:mm:ss Z", Locale.US);

    private final HttpServer server;
    private final ExecutorService threads = Executors.newCachedThreadPool();
    private final String base;
    private final List<String[]> podcasts = rows("podcasts.tsv");
    private final List<String[]> episodes = rows("episodes.tsv");

    private PodcastServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        server.createContext("/", this::handle);
        // rss2json fetches feeds from this same server, so requests need their own threads.
        server.setExecutor(threads);
        server.start();
    }

    public static PodcastServer start() throws IOException {
        PodcastServer server = new PodcastServer();
        System.setProperty("itunes.search.url", server.base + "/search");
        System.setProperty("rss2json.url", server.base + "/v1/api.json");
        return server;
    }

    public void stop() {
        System.clearProperty("itunes.search.url");
        System.clearProperty("rss2json.url");
        server.stop(0);
        threads.shutdownNow();
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, List<String>> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            query.computeIfAbsent(kv[0], k -> new ArrayList<>()).add(kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
        }
        String[] podcast = null;
        for (String[] p : podcasts) {
            if (path.equals("/feed/" + p[0] + ".xml") || path.equals("/artwork/" + p[4])) {
                podcast = p;
            }
        }
        if (path.equals("/search")) {
            send(exchange, 200, "application/json", search(query));
        } else if (path.equals("/v1/api.json")) {
            String json = rss2json(query.get("rss_url").get(0));
            send(exchange, json == null ? 422 : 200, "application/json", json != null ? json
                    : "{\"status\":\"error\",\"message\":\"Cannot download this RSS feed, make sure the Rss URL is correct.\"}");
        } else if (podcast != null && path.startsWith("/feed/")) {
            send(exchange, 200, "application/rss+xml", feed(podcast));
        } else if (podcast != null) {
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            try (InputStream in = Device.resource(podcast[4])) {
                for (int b; (b = in.read()) != -1; ) {
                    png.write(b);
                }
            }
            send(exchange, 200, "image/png", png.toByteArray());
        } else {
            send(exchange, 404, "text/plain", "Not found");
        }
    }

    private static void send(HttpExchange exchange, int status, String type, Object body) throws IOException {
        byte[] bytes = body instanceof byte[] ? (byte[]) body : body.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** iTunes search: term matched in the name, artist or a genre; entity, sort=recent, limit. */
    private String search(Map<String, List<String>> query) {
        // The term is a plain substring match over name, artist and genres, and no parameter but
        // term, entity, sort and limit is read, so country, media or attribute change nothing here
        // as they would on iTunes.
        String term = query.get("term").get(0).toLowerCase(Locale.ROOT);
        List<String> entity = query.getOrDefault("entity", Arrays.asList("podcast"));
        List<Map<String, Object>> results = new ArrayList<>();
        for (String[] p : podcasts) {
            List<String> genres = Arrays.asList(p[3], "Podcasts");
            String text = (p[1] + "\t" + p[2] + "\t" + String.join("\t", genres)).toLowerCase(Locale.ROOT);
            if (!entity.contains("podcast") || !text.contains(term)) {
                continue;
            }
            List<String[]> own = episodes(p[0]);
            String art = base + "/artwork/" + p[4];
            Map<String, Object> r = new LinkedHashMap<>();
            r.put("wrapperType", "track");
            r.put("kind", "podcast");
            r.put("collectionId", Long.parseLong(p[0]));
            r.put("trackId", Long.parseLong(p[0]));
            r.put("artistName", p[2]);
            r.put("collectionName", p[1]);
            r.put("trackName", p[1]);
            r.put("feedUrl", base + "/feed/" + p[0] + ".xml");
            for (String size : new String[]{"30", "60", "100", "600"}) {
                r.put("artworkUrl" + size, art);
            }
            r.put("collectionPrice", 0);
            r.put("trackPrice", 0);
            r.put("releaseDate", own.get(0)[2]);
            r.put("trackCount", own.size());
            r.put("primaryGenreName", p[3]);
            r.put("genres", genres);
            results.add(r);
        }
        if (query.containsKey("sort") && query.get("sort").contains("recent")) {
            results.sort(Comparator.comparing((Map<String, Object> r) -> (String) r.get("releaseDate")).reversed());
        }
        // Defaults to 50 as iTunes does, but with no upper bound, whereas iTunes caps limit at
        // 200.
        int limit = query.containsKey("limit") ? Integer.parseInt(query.get("limit").get(0)) : 50;
        results = results.subList(0, Math.min(limit, results.size()));
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("resultCount", results.size());
        body.put("results", results);
        return new Gson().toJson(body);
    }

    /** A podcast's episodes, newest first, each with its number in file order appended. */
    private List<String[]> episodes(String id) {
        List<String[]> own = new ArrayList<>();
        for (String[] e : episodes) {
            if (e[0].equals(id)) {
                String[] numbered = Arrays.copyOf(e, e.length + 1);
                numbered[e.length] = String.valueOf(own.size() + 1);
                own.add(numbered);
            }
        }
        own.sort(Comparator.comparing((String[] e) -> e[2]).reversed());
        return own;
    }

    private String feed(String[] p) {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                + "<rss version=\"2.0\" xmlns:itunes=\"http://www.itunes.com/dtds/podcast-1.0.dtd\">\n<channel>\n");
        xml.append(tag("title", p[1])).append(tag("itunes:author", p[2]))
                .append("<itunes:image href=\"").append(escape(base + "/artwork/" + p[4])).append("\"/>\n");
        for (String[] e : episodes(p[0])) {
            // No request to these audio URLs is answered with audio: handle has no /audio branch,
            // so fetching an enclosure or guid gets 404, where a real feed's enclosure is
            // downloadable.
            String audio = base + "/audio/" + p[0] + "/" + e[6] + ".mp3";
            xml.append("<item>\n").append(tag("title", e[1])).append(tag("pubDate", RFC822.format(OffsetDateTime.parse(e[2]))))
                    .append(tag("guid", audio)).append(tag("author", p[2])).append(tag("category", p[3]))
                    .append(tag("description", e[5])).append(tag("itunes:duration", e[3]))
                    .append("<enclosure url=\"").append(escape(audio)).append("\" type=\"audio/mpeg\" length=\"").append(e[4])
                    .append("\"/>\n</item>\n");
        }
        return xml.append("</channel>\n</rss>\n").toString();
    }

    /**
     * rss2json: fetches the feed and gives its items as JSON, or null when it can't.
     * The items array sits between `"items" : ` and ` ,  "responseDetails"`: the app cuts it out
     * by those fixed offsets from the text with its line breaks dropped.
     */
    private String rss2json(String url) {
        Document feed;
        try (InputStream in = new URL(url).openStream()) {
            feed = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
        } catch (Exception e) {
            return null;
        }
        Element image = (Element) feed.getElementsByTagName("itunes:image").item(0);
        NodeList nodes = feed.getElementsByTagName("item");
        List<Map<String, Object>> items = new ArrayList<>();
        for (int i = 0; i < nodes.getLength(); i++) {
            Element item = (Element) nodes.item(i);
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("title", text(item, "title"));
            m.put("pubDate", OffsetDateTime.parse(text(item, "pubDate"), RFC822).withOffsetSameInstant(ZoneOffset.UTC)
                    .format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")));
            m.put("link", text(item, "link"));
            m.put("guid", text(item, "guid"));
            m.put("author", text(item, "author"));
            m.put("thumbnail", image == null ? "" : image.getAttribute("href"));
            m.put("description", text(item, "description"));
            m.put("content", text(item, "description"));
            Element enclosure = (Element) item.getElementsByTagName("enclosure").item(0);
            Map<String, Object> e = new LinkedHashMap<>();
            e.put("link", enclosure.getAttribute("url"));
            e.put("type", enclosure.getAttribute("type"));
            e.put("length", Long.parseLong(enclosure.getAttribute("length")));
            e.put("duration", Long.parseLong(text(item, "itunes:duration")));
            m.put("enclosure", e);
            List<String> categories = new ArrayList<>();
            NodeList c = item.getElementsByTagName("category");
            for (int j = 0; j < c.getLength(); j++) {
                categories.add(c.item(j).getTextContent());
            }
            m.put("categories", categories);
            items.add(m);
        }
        // The body has no feed object for the channel's title, link and image, which rss2json's
        // responses carry; only items and a few status fields are sent.
        return "{\"status\" : \"ok\",\n  \"items\" : " + new Gson().toJson(items)
                + " ,\n  \"responseDetails\" : null,\n  \"responseStatus\" : 200\n}\n";
    }

    private static String text(Element parent, String name) {
        NodeList nodes = parent.getElementsByTagName(name);
        return nodes.getLength() == 0 ? "" : nodes.item(0).getTextContent();
    }

    private static String tag(String name, String text) {
        return "<" + name + ">" + escape(text) + "</" + name + ">\n";
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** The rows of a tab-separated data file, header dropped. */
    private static List<String[]> rows(String name) {
        List<String[]> rows = new ArrayList<>();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(Device.resource(name), StandardCharsets.UTF_8))) {
            reader.readLine();
            for (String line; (line = reader.readLine()) != null; ) {
                rows.add(line.split("\t", -1));
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return rows;
    }
}

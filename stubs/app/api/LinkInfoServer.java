/*
 * Stand-in for the link-info API server that BrowserFragment asks about every page (SaveFromApi: GET info?url=<page>&...).
 * It listens on 127.0.0.1 (a free port); the settings api_base_url and api_base_url_facebook take its baseUrl().
 * This machine has no name service for the sites' hosts, so it fetches the asked page from the loopback address its
 * starter gives, with the page's own path and query, as a hosts entry would. It answers the result page whose script
 * hands the page's media to parent.sf.videoResult.show(...): one item per <video> (its <source> files are its
 * qualities) and per other <video src> or <a href> to a media file, each file with its absolute URL, a name from the
 * page title and the link, its format from the extension and its size from the file's Content-Length.
 */
package app.api;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import fi.iki.elonen.NanoHTTPD;

public class LinkInfoServer extends NanoHTTPD {
    private static final Pattern MEDIA = Pattern.compile("<video\\b([^>]*)>(.*?)</video>|<a\\b([^>]*)>", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
    private static final Pattern SOURCE = Pattern.compile("<source\\b([^>]*)>", Pattern.CASE_INSENSITIVE);
    private static final Pattern TITLE = Pattern.compile("<title>(.*?)</title>", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
    private static final Pattern MEDIA_FILE = Pattern.compile("\\.(mp4|webm|3gpp?|mp3|m4a|jpe?g|png|gif)$", Pattern.CASE_INSENSITIVE);
    private final String pages;

    /** pages: the loopback address the asked pages are fetched from, e.g. "http://127.0.0.1:8000". */
    public LinkInfoServer(String pages) {
        super("127.0.0.1", 0);
        this.pages = pages;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + getListeningPort() + "/";
    }

    @Override
    public Response serve(IHTTPSession session) {
        String found = "\"The download link not found\"";
        try {
            URL page = new URL(pages + new URL(session.getParms().get("url")).getFile());
            String html;
            try (InputStream in = page.openStream()) {
                html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
            Matcher titleMatch = TITLE.matcher(html);
            String title = titleMatch.find() ? titleMatch.group(1).trim() : page.getPath();
            JsonArray items = new JsonArray();
            for (Matcher media = MEDIA.matcher(html); media.find(); ) {
                List<String> files = new ArrayList<>();
                if (media.group(3) != null) files.add(attr(media.group(3), "href"));
                else if (attr(media.group(1), "src") != null) files.add(attr(media.group(1), "src"));
                else for (Matcher source = SOURCE.matcher(media.group(2)); source.find(); ) files.add(attr(source.group(1), "src"));
                JsonArray links = new JsonArray();
                for (String file : files) {
                    URL url = file == null ? null : new URL(page, file);
                    if (url == null || !MEDIA_FILE.matcher(url.getPath()).find()) continue;
                    String base = url.getPath().substring(url.getPath().lastIndexOf('/') + 1);
                    HttpURLConnection headers = (HttpURLConnection) url.openConnection(); // its headers only
                    JsonObject link = new JsonObject();
                    link.addProperty("url", url.toString());
                    link.addProperty("name", title + " - " + base.substring(0, base.lastIndexOf('.')));
                    link.addProperty("subname", base.substring(base.lastIndexOf('.') + 1).toUpperCase());
                    link.addProperty("filesize", headers.getContentLengthLong());
                    headers.disconnect();
                    links.add(link);
                }
                if (links.size() == 0) continue;
                JsonObject meta = new JsonObject();
                meta.addProperty("title", title);
                meta.addProperty("duration", "");
                JsonObject item = new JsonObject();
                item.add("url", links);
                item.add("meta", meta);
                String poster = media.group(1) == null ? null : attr(media.group(1), "poster");
                item.addProperty("thumb", poster == null ? "" : new URL(page, poster).toString());
                items.add(item);
            }
            if (items.size() > 0) found = items.toString();
        } catch (IOException e) {
            // a page that can't be had has no media
        }
        return newFixedLengthResponse("<html><body><script>parent.sf.videoResult.show(" + found + ");</script></body></html>");
    }

    private static String attr(String tag, String name) {
        Matcher value = Pattern.compile("\\b" + name + "\\s*=\\s*[\"']([^\"']*)[\"']", Pattern.CASE_INSENSITIVE).matcher(tag);
        return value.find() ? value.group(1) : null;
    }
}

package feed;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the outside services the app reads, which can't be reached here: the Faroo news API
 * (/api), the Feedzilla API (/v1/categories.json, /v1/categories/{id}/articles.json) and the
 * pictures their items name (/pictures/{n}.png). It serves the articles of a JSON file, each with
 * title, summary, url, source, source_url, category, age (minutes), picture (true or false) and
 * optional related items (title, url, source). While it runs, every http:// request of this JVM goes
 * to it through the http.proxyHost and http.proxyPort settings, so the app's URLs stay as written.
 */
public class FeedServer {

	/** Requests for feeds, pictures aside. */
	public final AtomicInteger feedRequests = new AtomicInteger();
	private final List<JSONObject> articles = new ArrayList<JSONObject>();
	private final List<String> categories = new ArrayList<String>();
	private final HttpServer server;

	public FeedServer(File articlesFile) throws IOException, JSONException {
		JSONArray all = new JSONArray(new String(Files.readAllBytes(articlesFile.toPath()), StandardCharsets.UTF_8));
		long now = System.currentTimeMillis();
		for (int i = 0; i < all.length(); i++) {
			JSONObject article = all.getJSONObject(i);
			article.put("date", now - article.getLong("age") * 60000);
			article.put("picture_id", i);
			int at = 0;
			while (at < articles.size() && articles.get(at).getLong("date") >= article.getLong("date"))
				at++;
			articles.add(at, article);
			if (!categories.contains(article.getString("category")))
				categories.add(article.getString("category"));
		}
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this::handle);
		server.start();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", Integer.toString(server.getAddress().getPort()));
	}

	public void stop() {
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		Map<String, String> query = new HashMap<String, String>();
		String raw = exchange.getRequestURI().getRawQuery();
		for (String pair : raw == null ? new String[0] : raw.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0)
				query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
		byte[] body = null;
		try {
			if (path.startsWith("/pictures/")) {
				body = picture(Integer.parseInt(path.replaceAll("\\D", "")));
			} else if (path.equals("/api")) {
				body = faroo(query, exchange.getRequestHeaders().getFirst("Host")).getBytes(StandardCharsets.UTF_8);
			} else if (path.equals("/v1/categories.json")) {
				body = categories().getBytes(StandardCharsets.UTF_8);
			} else if (path.matches("/v1/categories/\\d+/articles.json")) {
				body = articles(categories.get(Integer.parseInt(path.split("/")[3]) - 1), query)
						.getBytes(StandardCharsets.UTF_8);
			}
		} catch (Exception e) {
			body = null;
		}
		if (!path.startsWith("/pictures/"))
			feedRequests.incrementAndGet();
		exchange.getResponseHeaders().set("Content-Type",
				path.startsWith("/pictures/") ? "application/octet-stream" : "application/json");
		exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
		if (body != null)
			exchange.getResponseBody().write(body);
		exchange.close();
	}

	/** Items whose title or summary holds q, newest first, from the 1-based start. */
	private String faroo(Map<String, String> query, String host) throws JSONException {
		String q = query.getOrDefault("q", "").toLowerCase(Locale.US);
		int start = Integer.parseInt(query.getOrDefault("start", "1"));
		int length = Integer.parseInt(query.getOrDefault("length", "10"));
		int rlength = Integer.parseInt(query.getOrDefault("rlength", "0"));
		JSONArray results = new JSONArray();
		int matched = 0;
		for (JSONObject article : articles) {
			if (!(article.getString("title") + "\n" + article.getString("summary")).toLowerCase(Locale.US).contains(q))
				continue;
			if (++matched < start || results.length() == length)
				continue;
			JSONArray related = new JSONArray();
			JSONArray given = article.optJSONArray("related");
			for (int i = 0; given != null && i < given.length() && i < rlength; i++) {
				JSONObject item = given.getJSONObject(i);
				related.put(new JSONObject().put("title", item.getString("title")).put("url", item.getString("url"))
						.put("domain", item.getString("source")));
			}
			results.put(new JSONObject().put("title", article.getString("title"))
					.put("kwic", article.getString("summary"))
					.put("iurl", article.getBoolean("picture")
							? "http://" + host + "/pictures/" + article.getInt("picture_id") + ".png" : "")
					.put("url", article.getString("url")).put("domain", article.getString("source"))
					.put("date", article.getLong("date")).put("related", related));
		}
		return new JSONObject().put("results", results).put("count", matched).toString();
	}

	private String categories() throws JSONException {
		JSONArray list = new JSONArray();
		for (int i = 0; i < categories.size(); i++) {
			list.put(new JSONObject().put("category_id", Integer.toString(i + 1))
					.put("display_category_name", categories.get(i)).put("english_category_name", categories.get(i))
					.put("url_category_name", categories.get(i).toLowerCase(Locale.US)));
		}
		return list.toString();
	}

	/** The category's articles published on or after since (yyyy-MM-dd), newest first. */
	private String articles(String category, Map<String, String> query) throws Exception {
		long since = new SimpleDateFormat("yyyy-MM-dd").parse(query.get("since")).getTime();
		int count = Integer.parseInt(query.getOrDefault("count", "20"));
		SimpleDateFormat published = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss", Locale.US);
		JSONArray list = new JSONArray();
		for (JSONObject article : articles) {
			if (!article.getString("category").equals(category) || article.getLong("date") < since
					|| list.length() == count)
				continue;
			list.put(new JSONObject().put("publish_date", published.format(new Date(article.getLong("date"))))
					.put("source", article.getString("source")).put("source_url", article.getString("source_url"))
					.put("summary", article.getString("summary")).put("title", article.getString("title"))
					.put("url", article.getString("url")));
		}
		return new JSONObject().put("articles", list).toString();
	}

	/** A small square of one colour, a different one for each article. */
	private static byte[] picture(int id) throws IOException {
		BufferedImage image = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
		Graphics g = image.getGraphics();
		g.setColor(Color.getHSBColor(id * 0.15f, 0.7f, 0.9f));
		g.fillRect(0, 0, 16, 16);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}
}

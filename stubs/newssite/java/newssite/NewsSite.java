/*
 * Stand-in for the news site that NewsMainScraper and NewsItemScraper read, which can't be reached
 * here. It serves list.php, detail.php?guid=N and images/N.png on loopback, made from its own
 * article files newssite/N.txt (headline, image file or an empty line, body), in the markup that
 * the two scrapers take apart. start() points the JVM's proxy settings at it, so the app's fixed
 * http:// addresses reach it unchanged.
 */
package newssite;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class NewsSite {

	private final HttpServer server;
	private final List<String[]> articles = new ArrayList<String[]>();

	private NewsSite() throws IOException {
		for (int n = 1; read(n + ".txt") != null; n++) {
			articles.add(new String(read(n + ".txt"), StandardCharsets.UTF_8).split("\n", -1));
		}
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/list.php", this::list);
		server.createContext("/detail.php", this::detail);
		server.createContext("/images/", this::image);
		server.start();
	}

	/** Starts the site and sends plain http:// requests of this JVM to it. */
	public static NewsSite start() throws IOException {
		NewsSite site = new NewsSite();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", "" + site.server.getAddress().getPort());
		return site;
	}

	/** Stops the site; the proxy settings stay, so the site is then unreachable. */
	public void stop() {
		server.stop(0);
	}

	public List<String[]> getArticles() {
		return articles;
	}

	private void list(HttpExchange exchange) throws IOException {
		StringBuilder page = new StringBuilder("<html><head><meta charset=\"utf-8\"></head><body><ul>\n");
		for (int n = 1; n <= articles.size(); n++) {
			// The scraper drops the three characters before </p>.
			page.append("<li><a href=\"detail.php?guid=").append(n).append("\"><p>")
					.append(articles.get(n - 1)[0]).append("   </p></a></li>\n");
		}
		// A link with no headline paragraph, as a list page's "more" link has.
		page.append("<li><a href=\"detail.php\">更多</a></li>\n");
		send(exchange, 200, "text/html; charset=utf-8", page.append("</ul></body></html>\n").toString());
	}

	private void detail(HttpExchange exchange) throws IOException {
		String query = exchange.getRequestURI().getQuery();
		int n = query == null ? 0 : Integer.parseInt(query.replaceAll("^guid=(\\d+).*", "$1"));
		if (n < 1 || n > articles.size()) {
			send(exchange, 404, "text/plain", "no such article");
			return;
		}
		String[] article = articles.get(n - 1);
		StringBuilder page = new StringBuilder("<html><head><meta charset=\"utf-8\"></head><body>\n");
		// The scraper keeps the text between the first two "h1", less two characters at each end.
		page.append("<div class=\"text\"><h1> ").append(article[0]).append("</h1></div>\n");
		if (!article[1].isEmpty()) {
			String host = exchange.getRequestHeaders().getFirst("Host");
			page.append("<img src=\"http://").append(host).append("/images/").append(article[1]).append("\" />\n");
		}
		page.append("<p class=\"text\">").append(article[2]).append("</p>\n</body></html>\n");
		send(exchange, 200, "text/html; charset=utf-8", page.toString());
	}

	private void image(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		byte[] png = read(path.substring(path.lastIndexOf('/') + 1));
		if (png == null) {
			send(exchange, 404, "text/plain", "no such image");
			return;
		}
		send(exchange, 200, "image/png", png);
	}

	private static void send(HttpExchange exchange, int status, String type, String text) throws IOException {
		send(exchange, status, type, text.getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	private static byte[] read(String name) throws IOException {
		try (InputStream in = NewsSite.class.getResourceAsStream("/newssite/" + name)) {
			return in == null ? null : in.readAllBytes();
		}
	}

}

package nl.belbetra.stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

/**
 * Stands in for the app's update server (registerForPush.do, checkForUpdates.do, getUpdates.do,
 * uploadStats.do, getSuggestions.do, getShops.do, getProduct.do), its image host, and for Twitter's OAuth
 * and statuses/update, the short-text service and the URL shortener, on 127.0.0.1.
 * Every answer is computed from the request and the catalogue file (system property
 * stub.catalogue, default stubs/catalogue.xml), read anew for each request. Endpoints are found by
 * the last segment of the request path, so any base path works; others add theirs to ENDPOINTS.
 * Run on its own: java -cp target/classes nl.belbetra.stubserver.StubServer [port] [catalogue]
 */
public class StubServer {

	/** One endpoint: the answer to a request, given its body and the catalogue's root. */
	public interface Endpoint {
		Answer answer(HttpExchange exchange, String body, Element catalogue) throws Exception;
	}

	public record Answer(int status, String type, byte[] bytes) {
		public Answer(int status, String type, String text) {
			this(status, type + "; charset=UTF-8", text.getBytes(StandardCharsets.UTF_8));
		}
	}

	/** endpoints by the last segment of the request path; a path without one is an image */
	public static final Map<String, Endpoint> ENDPOINTS = new ConcurrentHashMap<>();
	/** registerForPush.do requests: device id to its query parameters */
	public static final Map<String, Map<String, String>> PUSH_REGISTRATIONS = new ConcurrentHashMap<>();
	/** uploadStats.do bodies as received */
	public static final List<String> STATISTICS = new CopyOnWriteArrayList<>();

	private static final Map<Integer, HttpServer> SERVERS = new ConcurrentHashMap<>();
	private static final String[] GROUP_KINDS = {"wadb", "midb", "aidb"};
	private static final String DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss";
	private static final Pattern BANNER = Pattern.compile(".*/store/banners/([\\w-]+?)(?:-400|-454|-2x)?\\.(?:png|jpg)");
	private static final Pattern PICTURE = Pattern.compile(".*/images/(discount/store|menu)/(small|large)/(\\d+)\\.jpg");

	static {
		ENDPOINTS.put("registerForPush.do", StubServer::registerForPush);
		ENDPOINTS.put("checkForUpdates.do", StubServer::checkForUpdates);
		ENDPOINTS.put("getUpdates.do", StubServer::getUpdates);
		ENDPOINTS.put("uploadStats.do", StubServer::uploadStats);
		ENDPOINTS.put("getSuggestions.do", StubServer::getSuggestions);
		ENDPOINTS.put("getShops.do", StubServer::getShops);
		ENDPOINTS.put("getProduct.do", StubServer::getProduct);
	}

	/** Starts a server on 127.0.0.1 (port 0 picks a free one) and returns the bound port. */
	public static int start(int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", StubServer::handle);
		server.start();
		SERVERS.put(server.getAddress().getPort(), server);
		return server.getAddress().getPort();
	}

	public static void stop(int port) {
		HttpServer server = SERVERS.remove(port);
		if (server != null) server.stop(0);
	}

	public static void main(String[] args) throws IOException {
		if (args.length > 1) System.setProperty("stub.catalogue", args[1]);
		int port = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("Stub server on http://127.0.0.1:" + port + "/ with catalogue " + cataloguePath());
	}

	private static String cataloguePath() {
		return System.getProperty("stub.catalogue", "stubs/catalogue.xml");
	}

	private static void handle(HttpExchange exchange) throws IOException {
		Answer answer;
		try {
			String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			String path = exchange.getRequestURI().getPath();
			Endpoint endpoint = ENDPOINTS.getOrDefault(path.substring(path.lastIndexOf('/') + 1), StubServer::image);
			Element catalogue = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(cataloguePath())).getDocumentElement();
			answer = endpoint.answer(exchange, body, catalogue);
		} catch (Exception e) {
			answer = new Answer(500, "text/plain", e.toString());
		}
		exchange.getResponseHeaders().set("Content-Type", answer.type());
		exchange.sendResponseHeaders(answer.status(), answer.bytes().length == 0 ? -1 : answer.bytes().length);
		exchange.getResponseBody().write(answer.bytes());
		exchange.close();
	}

	// ---- update server

	private static Answer registerForPush(HttpExchange exchange, String body, Element catalogue) {
		Map<String, String> query = query(exchange);
		boolean registered = query.get("device") != null && query.get("token") != null;
		if (registered) PUSH_REGISTRATIONS.put(query.get("device"), query);
		return xml(registered ? 200 : 400, tag("pushRegistration", null, "device", query.get("device"), "success", registered));
	}

	/** Updates for groups new to the client or of another version, deletions for groups the catalogue lacks. */
	private static Answer checkForUpdates(HttpExchange exchange, String body, Element catalogue) throws Exception {
		Element request = parse(body);
		String consumerId = request.getAttribute("consumerID");
		if (consumerId.isEmpty()) consumerId = UUID.randomUUID().toString();
		String formula = catalogue.getAttribute("formula");
		StringBuilder updates = new StringBuilder(), deletions = new StringBuilder();
		for (String kind : GROUP_KINDS) {
			Map<String, String> clientVersions = versions(request, kind);
			for (Element group : children(catalogue, kind)) {
				String clientVersion = clientVersions.remove(group.getAttribute("id"));
				if (!group.getAttribute("version").equals(clientVersion))
					updates.append(tag(kind, group, "formula", formula, "new", clientVersion == null));
			}
			for (Map.Entry<String, String> gone : clientVersions.entrySet())
				deletions.append(tag(kind, null, "id", gone.getKey(), "version", gone.getValue(), "formula", formula,
						"lastUpdatedDate", new SimpleDateFormat(DATE_FORMAT).format(new Date())));
		}
		// units and categories describe the content, so they come with every answer
		for (Element element : children(catalogue, "unit")) updates.append(tag("unit", element));
		for (Element element : children(catalogue, "category")) updates.append(tag("category", element));
		return xml(200, "<contentUpdate consumerID=\"" + escape(consumerId) + "\"><updates>" + updates
				+ "</updates><deletions>" + deletions + "</deletions></contentUpdate>");
	}

	/** The contents of the requested groups, one element per object as ResponseGetUpdatesHandler reads them. */
	private static Answer getUpdates(HttpExchange exchange, String body, Element catalogue) throws Exception {
		Element request = parse(body);
		String formula = catalogue.getAttribute("formula");
		StringBuilder out = new StringBuilder("<contents>");
		for (String kind : GROUP_KINDS) {
			Map<String, String> requested = versions(request, kind);
			for (Element group : children(catalogue, kind)) {
				String groupId = group.getAttribute("id");
				if (!requested.containsKey(groupId)) continue;
				List<Element> items = children(group, null);
				if (kind.equals("aidb"))
					out.append(tag("discountArticleGroup", group, "formulaCode", formula, "validArticleCount", items.size()));
				for (Element item : items) {
					if (kind.equals("wadb")) {
						out.append(tag("article", item, "groupId", groupId, "formulaCode", formula));
					} else if (kind.equals("aidb")) {
						out.append(tag("discountArticle", item, "groupId", groupId, "formulaCode", formula,
								"fromDate", group.getAttribute("fromDate"), "toDate", group.getAttribute("toDate")));
					} else {
						out.append(tag("menu", item, "groupId", groupId));
						// ingredient ids are made from the menu id and the ingredient's position
						List<Element> ingredients = children(item, "menuIngredient");
						for (int i = 0; i < ingredients.size(); i++)
							out.append(tag("menuIngredient", ingredients.get(i), "menuId", item.getAttribute("id"),
									"id", Long.parseLong(item.getAttribute("id")) * 100 + i + 1));
					}
				}
			}
		}
		return xml(200, out.append("</contents>").toString());
	}

	/** Stores {"cid","u","a"} and tells whether it was complete. */
	private static Answer uploadStats(HttpExchange exchange, String body, Element catalogue) {
		boolean success = body.matches("(?s)\\s*\\{.*\"cid\"\\s*:\\s*\".*") && body.matches("(?s).*\"u\"\\s*:\\s*\\[.*")
				&& body.matches("(?s).*\"a\"\\s*:\\s*\\[.*");
		if (success) STATISTICS.add(body);
		return xml(success ? 200 : 400, tag("statistics", null, "success", success));
	}

	/** Tips of the asked type, their JSON array passed as a string in "suggestions". */
	private static Answer getSuggestions(HttpExchange exchange, String body, Element catalogue) {
		String type = query(exchange).get("type");
		for (Element tips : children(catalogue, "tips"))
			if (tips.getAttribute("type").equals(type))
				return json(200, "{\"success\":true,\"type\":" + value(type, false) + ",\"suggestions\":" + value(jsonArray(tips), false) + "}");
		return json(404, "{\"success\":false}");
	}

	private static Answer getShops(HttpExchange exchange, String body, Element catalogue) {
		String formula = query(exchange).get("formula");
		List<String> shops = new ArrayList<>();
		for (Element shop : children(catalogue, "shop"))
			if (shop.getAttribute("formulaCode").equalsIgnoreCase(formula)) shops.add(json(shop));
		return json(200, "{\"success\":true,\"shops\":[" + String.join(",", shops) + "]}");
	}

	private static Answer getProduct(HttpExchange exchange, String body, Element catalogue) {
		String barcode = query(exchange).get("barcode");
		for (Element product : children(catalogue, "product"))
			if (product.getAttribute("barCode").equals(barcode))
				return json(200, "{\"success\":true," + json(product).substring(1));
		return json(404, "{\"success\":false}");
	}

	// ---- Twitter (OAuth 1.0a and statuses/update as twitter4j calls them), short-text service, URL shortener

	/** statuses/update texts as posted, each after its author's screen name and a colon */
	public static final List<String> STATUSES = new CopyOnWriteArrayList<>();
	/** texts stored by the short-text service and long URLs stored by the shortener, by their number */
	public static final List<String> SHORT_TEXTS = new CopyOnWriteArrayList<>(), LONG_URLS = new CopyOnWriteArrayList<>();
	/** OAuth tokens to their state: callback, verifier once authorized, screen name */
	private static final Map<String, Map<String, String>> TOKENS = new ConcurrentHashMap<>();
	private static final Pattern OAUTH_PARAM = Pattern.compile("(\\w+)=\"([^\"]*)\"");
	private static final Pattern CHARSET = Pattern.compile("charset=\"?([\\w.:-]+)", Pattern.CASE_INSENSITIVE);
	private static final Pattern LONG_URL = Pattern.compile("\"longUrl\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"");

	static {
		ENDPOINTS.put("request_token", StubServer::requestToken);
		ENDPOINTS.put("authorize", StubServer::authorize);
		ENDPOINTS.put("authenticate", StubServer::authorize);
		ENDPOINTS.put("access_token", StubServer::accessToken);
		ENDPOINTS.put("update.json", StubServer::updateStatus);
		ENDPOINTS.put("api.aspx", StubServer::shortText);
		ENDPOINTS.put("url", StubServer::shortUrl);
		ENDPOINTS.put("u", StubServer::longUrl);
	}

	/**
	 * Only checks that a consumer key and a callback are present and never verifies the OAuth
	 * signature, unlike Twitter, which rejects a request whose signature does not match; the token
	 * secret is just the token's hash code.
	 */
	private static Answer requestToken(HttpExchange exchange, String body, Element catalogue) {
		Map<String, String> oauth = oauth(exchange, body);
		if (oauth.get("oauth_consumer_key") == null || oauth.get("oauth_callback") == null) return new Answer(401, "text/plain", "no consumer or callback");
		String token = UUID.randomUUID().toString();
		TOKENS.put(token, new ConcurrentHashMap<>(Map.of("callback", oauth.get("oauth_callback"))));
		return new Answer(200, "text/plain", "oauth_token=" + token + "&oauth_token_secret=" + token.hashCode() + "&oauth_callback_confirmed=true");
	}

	/** Without a screen name the sign-in page, with one a redirect to the token's callback with a verifier. */
	private static Answer authorize(HttpExchange exchange, String body, Element catalogue) {
		Map<String, String> query = query(exchange);
		String token = query.get("oauth_token"), name = query.get("screen_name");
		Map<String, String> state = token == null ? null : TOKENS.get(token);
		if (state == null) return new Answer(404, "text/html", "<html><body>Onbekende token</body></html>");
		if (name == null || name.isEmpty())
			return new Answer(200, "text/html", "<html><body><form action=\"authorize\"><input type=\"hidden\" name=\"oauth_token\" value=\""
					+ escape(token) + "\"/><input name=\"screen_name\"/><input type=\"submit\" value=\"Authorize app\"/></form></body></html>");
		state.put("verifier", UUID.randomUUID().toString());
		state.put("screen_name", name);
		exchange.getResponseHeaders().set("Location", state.get("callback") + "?oauth_token=" + token + "&oauth_verifier=" + state.get("verifier"));
		return new Answer(302, "text/html", "");
	}

	/**
	 * The signature is not verified here either, unlike Twitter; the user_id sent back is the part
	 * of the new token before its first dash, the absolute hash of the screen name, so one name
	 * always gets the same id rather than an account id Twitter assigned.
	 */
	private static Answer accessToken(HttpExchange exchange, String body, Element catalogue) {
		Map<String, String> oauth = oauth(exchange, body);
		Map<String, String> state = TOKENS.remove(String.valueOf(oauth.get("oauth_token")));
		if (state == null || !String.valueOf(state.get("verifier")).equals(oauth.get("oauth_verifier"))) return new Answer(401, "text/plain", "invalid verifier");
		String token = Math.abs(state.get("screen_name").hashCode()) + "-" + UUID.randomUUID();
		TOKENS.put(token, Map.of("screen_name", state.get("screen_name")));
		return new Answer(200, "text/plain", "oauth_token=" + token + "&oauth_token_secret=" + token.hashCode() + "&user_id="
				+ token.substring(0, token.indexOf('-')) + "&screen_name=" + URLEncoder.encode(state.get("screen_name"), StandardCharsets.UTF_8));
	}

	/**
	 * Checks only that the token was authorized and that the status is not blank, unlike Twitter,
	 * which also verifies the signature, rejects a text over its length limit and rejects a status
	 * that repeats the previous one; the id it answers is the number of statuses posted since the
	 * class was loaded.
	 */
	private static Answer updateStatus(HttpExchange exchange, String body, Element catalogue) {
		Map<String, String> state = TOKENS.get(String.valueOf(oauth(exchange, body).get("oauth_token")));
		String text = form(body, StandardCharsets.UTF_8).get("status"), name = state == null ? null : state.get("screen_name");
		if (name == null) return json(401, "{\"errors\":[{\"code\":89,\"message\":\"Invalid or expired token.\"}]}");
		if (text == null || text.isBlank()) return json(403, "{\"errors\":[{\"code\":170,\"message\":\"Missing required parameter: status.\"}]}");
		STATUSES.add(name + ": " + text);
		return json(200, "{\"id\":" + STATUSES.size() + ",\"created_at\":\"" + new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", Locale.ENGLISH).format(new Date())
				+ "\",\"text\":" + value(text, false) + ",\"user\":{\"id\":" + Math.abs(name.hashCode()) + ",\"screen_name\":" + value(name, false) + "}}");
	}

	/** Stores a posted text and answers the URL that shows it; a GET with its id shows it. */
	private static Answer shortText(HttpExchange exchange, String body, Element catalogue) {
		String id = query(exchange).get("id"), text = form(body, formCharset(exchange)).get("shorttext");
		if (id != null) return id.matches("\\d+") && Integer.parseInt(id) < SHORT_TEXTS.size() ? new Answer(200, "text/plain", SHORT_TEXTS.get(Integer.parseInt(id))) : new Answer(404, "text/plain", "");
		if (text == null) return new Answer(400, "text/plain", "no shorttext");
		SHORT_TEXTS.add(text);
		return new Answer(200, "text/plain", "http://" + exchange.getRequestHeaders().getFirst("Host") + exchange.getRequestURI().getPath() + "?id=" + (SHORT_TEXTS.size() - 1));
	}

	/** Stores {"longUrl": …} and answers {"id": short URL}. */
	private static Answer shortUrl(HttpExchange exchange, String body, Element catalogue) {
		Matcher longUrl = LONG_URL.matcher(body);
		if (!longUrl.find()) return json(400, "{\"error\":{\"code\":400,\"message\":\"Required parameter: longUrl\"}}");
		LONG_URLS.add(unescapeJson(longUrl.group(1)));
		String id = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/u?" + (LONG_URLS.size() - 1);
		return json(200, "{\"kind\":\"urlshortener#url\",\"id\":" + value(id, false) + ",\"longUrl\":" + value(LONG_URLS.get(LONG_URLS.size() - 1), false) + "}");
	}

	/** A short URL: redirects to its long URL. */
	private static Answer longUrl(HttpExchange exchange, String body, Element catalogue) {
		String n = String.valueOf(exchange.getRequestURI().getRawQuery());
		if (!n.matches("\\d+") || Integer.parseInt(n) >= LONG_URLS.size()) return new Answer(404, "text/plain", "");
		exchange.getResponseHeaders().set("Location", LONG_URLS.get(Integer.parseInt(n)));
		return new Answer(301, "text/plain", "");
	}

	/** OAuth parameters from the Authorization header, the query and a form body */
	private static Map<String, String> oauth(HttpExchange exchange, String body) {
		Map<String, String> params = query(exchange);
		// OAuth percent-encodes UTF-8 whatever the Content-Type says
		params.putAll(form(body, StandardCharsets.UTF_8));
		Matcher header = OAUTH_PARAM.matcher(String.valueOf(exchange.getRequestHeaders().getFirst("Authorization")));
		while (header.find()) params.put(header.group(1), URLDecoder.decode(header.group(2), StandardCharsets.UTF_8));
		return params;
	}

	private static Map<String, String> form(String body, Charset charset) {
		Map<String, String> form = new HashMap<>();
		if (!body.isEmpty() && !body.trim().startsWith("{")) for (String pair : body.split("&")) {
			String[] parts = pair.split("=", 2);
			form.put(URLDecoder.decode(parts[0], charset), parts.length > 1 ? URLDecoder.decode(parts[1], charset) : "");
		}
		return form;
	}

	/** the charset a form body's Content-Type declares, else HTTP's default ISO-8859-1 */
	private static Charset formCharset(HttpExchange exchange) {
		Matcher charset = CHARSET.matcher(String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type")));
		return charset.find() ? Charset.forName(charset.group(1)) : StandardCharsets.ISO_8859_1;
	}

	private static String unescapeJson(String text) {
		StringBuilder out = new StringBuilder();
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (c != '\\') { out.append(c); continue; }
			c = text.charAt(++i);
			if (c == 'u') { out.append((char) Integer.parseInt(text.substring(i + 1, i + 5), 16)); i += 4; }
			else out.append(switch (c) { case 'n' -> '\n'; case 'r' -> '\r'; case 't' -> '\t'; case 'b' -> '\b'; case 'f' -> '\f'; default -> c; });
		}
		return out.toString();
	}

	// ---- image host

	/** A solid PNG for each banner, discount article and menu the catalogue knows; 404 otherwise. */
	private static Answer image(HttpExchange exchange, String body, Element catalogue) throws IOException {
		String path = exchange.getRequestURI().getPath();
		Matcher banner = BANNER.matcher(path), picture = PICTURE.matcher(path);
		if (banner.matches() && find(catalogue, "banner", "name", banner.group(1)) != null)
			return png(banner.group(1), 480, 120);
		if (picture.matches() && find(catalogue, picture.group(1).startsWith("menu") ? "menu" : "discountArticle", "id", picture.group(3)) != null)
			return png(picture.group(1) + picture.group(3), picture.group(2).equals("small") ? 100 : 320, picture.group(2).equals("small") ? 100 : 240);
		return new Answer(404, "text/plain", "no image " + path);
	}

	private static Answer png(String name, int width, int height) throws IOException {
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		// one colour per image name, so images tell apart
		Graphics graphics = image.getGraphics();
		graphics.setColor(Color.getHSBColor((name.hashCode() & 0xff) / 256f, 0.45f, 0.85f));
		graphics.fillRect(0, 0, width, height);
		graphics.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return new Answer(200, "image/png", out.toByteArray());
	}

	// ---- helpers

	private static Element parse(String xml) throws Exception {
		return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(xml))).getDocumentElement();
	}

	/** the child elements of parent, all or those with the given name */
	private static List<Element> children(Element parent, String name) {
		List<Element> list = new ArrayList<>();
		for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling())
			if (node instanceof Element element && (name == null || element.getTagName().equals(name))) list.add(element);
		return list;
	}

	private static Element find(Element catalogue, String name, String attribute, String value) {
		org.w3c.dom.NodeList nodes = catalogue.getElementsByTagName(name);
		for (int i = 0; i < nodes.getLength(); i++)
			if (((Element) nodes.item(i)).getAttribute(attribute).equals(value)) return (Element) nodes.item(i);
		return null;
	}

	/** id to version of the request's groups of one kind */
	private static Map<String, String> versions(Element request, String kind) {
		Map<String, String> versions = new HashMap<>();
		org.w3c.dom.NodeList nodes = request.getElementsByTagName(kind);
		for (int i = 0; i < nodes.getLength(); i++)
			versions.put(((Element) nodes.item(i)).getAttribute("id"), ((Element) nodes.item(i)).getAttribute("version"));
		return versions;
	}

	private static Map<String, String> query(HttpExchange exchange) {
		Map<String, String> query = new HashMap<>();
		String raw = exchange.getRequestURI().getRawQuery();
		if (raw != null) for (String pair : raw.split("&")) {
			String[] parts = pair.split("=", 2);
			query.put(URLDecoder.decode(parts[0], StandardCharsets.UTF_8), parts.length > 1 ? URLDecoder.decode(parts[1], StandardCharsets.UTF_8) : "");
		}
		return query;
	}

	/** an empty element with the source's attributes and the extra name, value pairs */
	private static String tag(String name, Element source, Object... extra) {
		StringBuilder out = new StringBuilder("<").append(name);
		NamedNodeMap attributes = source == null ? null : source.getAttributes();
		for (int i = 0; attributes != null && i < attributes.getLength(); i++)
			out.append(' ').append(attributes.item(i).getNodeName()).append("=\"").append(escape(attributes.item(i).getNodeValue())).append('"');
		for (int i = 0; i < extra.length; i += 2)
			if (extra[i + 1] != null) out.append(' ').append(extra[i]).append("=\"").append(escape(extra[i + 1].toString())).append('"');
		return out.append("/>").toString();
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;")
				.replace("\n", "&#10;").replace("\r", "&#13;").replace("\t", "&#9;");
	}

	/** attributes as members, a child without attributes as an array of its children, any other child as an object */
	private static String json(Element element) {
		List<String> members = new ArrayList<>();
		NamedNodeMap attributes = element.getAttributes();
		for (int i = 0; i < attributes.getLength(); i++)
			members.add(value(attributes.item(i).getNodeName(), false) + ":" + value(attributes.item(i).getNodeValue(), true));
		for (Element child : children(element, null))
			members.add(value(child.getTagName(), false) + ":" + (child.getAttributes().getLength() == 0 ? jsonArray(child) : json(child)));
		return "{" + String.join(",", members) + "}";
	}

	private static String jsonArray(Element element) {
		List<String> items = new ArrayList<>();
		for (Element child : children(element, null)) items.add(json(child));
		return "[" + String.join(",", items) + "]";
	}

	/** a JSON string, or the number itself when asked and the text is one */
	private static String value(String text, boolean numberIfNumeric) {
		if (numberIfNumeric && text.matches("-?(0|[1-9]\\d{0,8})(\\.\\d+)?")) return text;
		StringBuilder out = new StringBuilder("\"");
		for (char c : text.toCharArray())
			out.append(c == '"' || c == '\\' ? "\\" + c : c < 0x20 ? String.format("\\u%04x", (int) c) : String.valueOf(c));
		return out.append('"').toString();
	}

	private static Answer xml(int status, String xml) {
		return new Answer(status, "text/xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + xml);
	}

	private static Answer json(int status, String json) {
		return new Answer(status, "application/json", json);
	}
}

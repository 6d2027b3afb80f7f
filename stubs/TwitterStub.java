/*
 * Stand-in for Twitter's OAuth servers, for local runs and tests only; not Twitter's code.
 * It serves what twitter4j calls to sign in, keeps its tokens in memory and checks no signature.
 * Start: java stubs/TwitterStub.java [port], default 8765, on localhost.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TwitterStub {
	static final SecureRandom RANDOM = new SecureRandom();
	/** request token to its PIN, or to "" before the user authorises */
	static final Map<String, String> PINS = new ConcurrentHashMap<>();
	static final Set<String> ACCESS_TOKENS = ConcurrentHashMap.newKeySet();

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/oauth/request_token", ex -> {
			String token = random();
			PINS.put(token, "");
			send(ex, 200, "oauth_token=" + token + "&oauth_token_secret=" + random() + "&oauth_callback_confirmed=true");
		});
		server.createContext("/oauth/authorize", ex -> send(ex, 200, "<html><head><title>Authorize app</title></head><body>"
				+ "<form action=\"pin\"><input type=\"hidden\" name=\"oauth_token\" value=\"" + param(request(ex), "oauth_token")
				+ "\"><button>Authorize app</button></form></body></html>"));
		// Twitter has no such step: its authorise page makes the user sign in before showing a
		// PIN. This stub shows a fresh seven-digit PIN to anyone who follows the form, replacing
		// the token's earlier PIN on each visit.
		server.createContext("/oauth/pin", ex -> {
			String token = param(request(ex), "oauth_token");
			String pin = String.format("%07d", RANDOM.nextInt(10_000_000));
			if (PINS.replace(token, pin) == null) {
				send(ex, 404, "unknown token");
			} else {
				send(ex, 200, "<html><head><title>PIN</title></head><body>PIN: <code>" + pin + "</code></body></html>");
			}
		});
		server.createContext("/oauth/access_token", ex -> {
			String request = request(ex);
			String token = param(request, "oauth_token");
			String pin = PINS.get(token);
			if (pin == null || !pin.equals(param(request, "oauth_verifier"))) {
				send(ex, 401, "invalid verifier");
				return;
			}
			PINS.remove(token);
			String access = random();
			ACCESS_TOKENS.add(access);
			send(ex, 200, "oauth_token=" + access + "&oauth_token_secret=" + random() + "&user_id=1&screen_name=user");
		});
		// Twitter answers with the account's full user object, while this stub returns only id,
		// screen name and name.
		server.createContext("/1.1/account/verify_credentials.json", ex -> {
			if (ACCESS_TOKENS.contains(param(request(ex), "oauth_token"))) {
				send(ex, 200, "{\"id\":1,\"screen_name\":\"user\",\"name\":\"user\"}");
			} else {
				send(ex, 401, "{\"errors\":[{\"code\":89,\"message\":\"Invalid or expired token.\"}]}");
			}
		});
		server.start();
		System.out.println("TwitterStub listening on localhost:" + port);
	}

	static String random() {
		return Long.toHexString(RANDOM.nextLong()) + Long.toHexString(RANDOM.nextLong());
	}

	/** The query, the Authorization header and the body, in which {@link #param} looks. */
	static String request(HttpExchange ex) throws IOException {
		return ex.getRequestURI().getRawQuery() + "&" + ex.getRequestHeaders().getFirst("Authorization") + "&"
				+ new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
	}

	static String param(String request, String name) {
		Matcher m = Pattern.compile("\\b" + name + "=\"?(\\w+)").matcher(request);
		return m.find() ? m.group(1) : null;
	}

	static void send(HttpExchange ex, int status, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		if (body.startsWith("<")) {
			ex.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
		}
		ex.sendResponseHeaders(status, bytes.length);
		ex.getResponseBody().write(bytes);
		ex.close();
	}
}

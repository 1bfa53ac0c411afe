/*
 * Stand-ins for the servers that can't be had here, run on this machine:
 * - the Last.fm API method tag.gettopartists at http://localhost:8081/2.0/, answered from
 *   stubs/artists.properties, each artist with the same blank placeholder image;
 * - the highscore web service at http://localhost:8082/highscore, a plain JAX-WS endpoint that keeps
 *   the results it was sent per game mode and answers each new one's rank (fewer seconds per pair is better).
 * Started from the project's root by the README's start command and by the test run.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import highscore.HighScoreResultRequest;
import highscore.HighScoreService;

import java.io.FileReader;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.jws.WebService;
import javax.xml.ws.Endpoint;

public class Stubs
{
	private static final String IMAGE = "http://localhost:8081/blank.svg";

	public static void main(String[] args) throws Exception
	{
		Properties artists = new Properties();
		artists.load(new FileReader("stubs/artists.properties", StandardCharsets.UTF_8));

		HttpServer lastfm = HttpServer.create(new InetSocketAddress("localhost", 8081), 0);
		lastfm.createContext("/2.0/", exchange ->
		{
			Map<String, String> query = new HashMap<String, String>();
			for (String param : exchange.getRequestURI().getRawQuery().split("&"))
			{
				String[] pair = param.split("=", 2);
				query.put(pair[0], URLDecoder.decode(pair[1], StandardCharsets.UTF_8));
			}
			// The api_key in the query is never checked in this stub, unlike Last.fm, which
			// refuses a request with a missing or invalid key.
			if (!"tag.gettopartists".equals(query.get("method")))
			{
				send(exchange, 400, "text/xml", "<lfm status=\"failed\"><error code=\"3\">Invalid Method</error></lfm>");
				return;
			}
			String tag = query.get("tag");
			StringBuilder xml = new StringBuilder("<lfm status=\"ok\"><topartists tag=\"" + tag + "\">");
			int rank = 1;
			for (String name : artists.getProperty(tag, "").split(","))
			{
				if (!name.isBlank())
					xml.append("<artist rank=\"" + rank++ + "\"><name>" + name.trim() + "</name><image size=\"medium\">" + IMAGE
							+ "</image><image size=\"large\">" + IMAGE + "</image></artist>");
			}
			send(exchange, 200, "text/xml", xml + "</topartists></lfm>");
		});
		lastfm.createContext("/blank.svg", exchange -> send(exchange, 200, "image/svg+xml",
				"<svg xmlns=\"http://www.w3.org/2000/svg\" width=\"126\" height=\"126\"/>"));
		lastfm.start();

		Endpoint.publish("http://localhost:8082/highscore", new HighScore());
		System.out.println("Stubs: Last.fm on port 8081, highscore on port 8082");
	}

	private static void send(HttpExchange exchange, int status, String type, String body) throws IOException
	{
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, bytes.length);
		exchange.getResponseBody().write(bytes);
		exchange.close();
	}

	@WebService(endpointInterface = "highscore.HighScoreService", targetNamespace = "http://highscore/",
			serviceName = "HighScoreServiceImplService", portName = "HighScoreServiceImplPort")
	public static class HighScore implements HighScoreService
	{
		private final Map<String, List<Integer>> results = new HashMap<String, List<Integer>>();

		@Override
		public synchronized int publishHighScoreResult(HighScoreResultRequest request)
		{
			List<Integer> mode = results.computeIfAbsent(request.getGameMode(), m -> new ArrayList<Integer>());
			mode.add(request.getResult());
			return 1 + (int)mode.stream().filter(r -> r < request.getResult()).count();
		}
	}
}

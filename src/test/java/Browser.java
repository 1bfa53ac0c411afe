/*
 * All requests go through one HttpClient, whose CookieManager holds the session cookie and which
 * follows redirects. Each get or post stores the final path and body, and find and the next post
 * read them. So post needs a page with form f loaded first: it copies that page's JSF ViewState
 * and posts to its form action.
 */
import java.net.CookieManager;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/*
 * A user's browser on the webapp at localhost:8080: keeps its session and posts the page's form "f".
 */
class Browser
{
	private final HttpClient http = HttpClient.newBuilder().cookieHandler(new CookieManager())
			.followRedirects(HttpClient.Redirect.NORMAL).build();
	String name;
	String page;
	String path;

	// A registered user, logged in and on the lobby
	static Browser user(String name) throws Exception
	{
		Browser b = new Browser();
		b.name = name;
		b.get("/register.xhtml");
		b.post("username", name, "password", "secret42", "register", "");
		b.get("/login.xhtml");
		b.post("username", name, "password", "secret42", "login", "");
		return b;
	}

	String get(String path) throws Exception
	{
		return load(HttpRequest.newBuilder(URI.create("http://localhost:8080" + path)));
	}

	// Posts the form with these pairs of field ids (inside the form) and values
	String post(String... fields) throws Exception
	{
		// Each field id is sent as f:id, e.g. post("username", "ada") appends &f:username=ada;
		// values are URL-encoded, ids are not.
		StringBuilder body = new StringBuilder("f=f&javax.faces.ViewState=" + find("name=\"javax.faces.ViewState\"[^>]*value=\"([^\"]*)\""));
		for (int i = 0; i < fields.length; i += 2)
			body.append("&f:" + fields[i] + "=" + URLEncoder.encode(fields[i + 1], StandardCharsets.UTF_8));
		return load(HttpRequest.newBuilder(URI.create("http://localhost:8080" + find("action=\"([^\"]*)\"")))
				.header("Content-Type", "application/x-www-form-urlencoded").POST(HttpRequest.BodyPublishers.ofString(body.toString())));
	}

	String find(String regex)
	{
		Matcher m = Pattern.compile(regex).matcher(page);
		// Gives group 1 of the first match, or null when nothing matches.
		return m.find() ? m.group(1) : null;
	}

	private String load(HttpRequest.Builder request) throws Exception
	{
		HttpResponse<String> response = http.send(request.build(), HttpResponse.BodyHandlers.ofString());
		// response.uri() is the last URI after redirects, so path shows where the server sent the
		// browser.
		path = response.uri().getPath();
		return page = response.body();
	}
}

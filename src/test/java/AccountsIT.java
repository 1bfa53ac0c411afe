/*
 * Integration tests of registration, login, logout and page guards, driven through Browser against
 * the running webapp, with one direct concurrency test of UserDB.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import beans.User;
import beans.UserDB;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;

public class AccountsIT
{
	@Test
	public void registerWithAdditionalData() throws Exception
	{
		Browser b = new Browser();
		b.get("/register.xhtml");
		assertFalse(b.page.contains("f:firstname"));
		// Posting only the checkbox, without the register button, brings the extra fields such as
		// f:firstname into the page.
		b.post("additional", "on");
		assertTrue(b.page.contains("f:firstname"));
		b.post("username", "anna", "password", "secret42", "additional", "on", "firstname", "Anna", "surename", "Berg",
				"birth", "01.02.1990", "gender", "f", "register", "");
		assertTrue(b.page.contains("You are registered."));
	}

	@Test
	public void registerRefusesWeakPasswordsAndTakenNames() throws Exception
	{
		Browser.user("bert");
		Browser b = new Browser();
		b.get("/register.xhtml");
		// Tried in turn: seven characters, eight letters only, eight digits only, then a valid
		// password with a name Browser.user already registered.
		b.post("username", "carl", "password", "abc1234", "register", "");
		assertTrue(b.page.contains("The password needs at least 8 characters."));
		b.post("username", "carl", "password", "abcdefgh", "register", "");
		assertTrue(b.page.contains("The password needs letters and digits."));
		b.post("username", "carl", "password", "12345678", "register", "");
		assertTrue(b.page.contains("The password needs letters and digits."));
		b.post("username", "bert", "password", "secret42", "register", "");
		assertTrue(b.page.contains("This username is already taken."));
	}

	@Test
	public void login() throws Exception
	{
		Browser.user("dora");
		Browser b = new Browser();
		b.get("/login.xhtml");
		// secret43 differs by one digit from secret42, the password Browser.user registers with.
		b.post("username", "dora", "password", "secret43", "login", "");
		assertTrue(b.page.contains("Wrong username or password."));
		b.post("username", "dora", "password", "secret42", "login", "");
		// path is taken after redirects, so a successful login ends on the lobby.
		assertEquals("/lobby.xhtml", b.path);
		assertTrue(b.page.contains("dora, your best rank"));
	}

	@Test
	public void logout() throws Exception
	{
		Browser b = Browser.user("emil");
		b.post("logout", "");
		assertEquals("/login.xhtml", b.path);
		// After logout the lobby redirects to login.
		b.get("/lobby.xhtml");
		assertEquals("/login.xhtml", b.path);
	}

	@Test
	public void pageGuard() throws Exception
	{
		Browser b = new Browser();
		// A guest is sent from a game page to login; a logged-in user is sent from register and
		// from the root to the lobby.
		b.get("/table.xhtml");
		assertEquals("/login.xhtml", b.path);
		b = Browser.user("fred");
		b.get("/register.xhtml");
		assertEquals("/lobby.xhtml", b.path);
		b.get("/");
		assertEquals("/lobby.xhtml", b.path);
	}

	@Test
	public void sameNamesRegisteredAtTheSameMomentGetOneAccountEach() throws Exception
	{
		UserDB db = new UserDB();
		AtomicInteger accounts = new AtomicInteger();
		List<Callable<Object>> visitors = new ArrayList<Callable<Object>>();
		// Four threads each add v0 to v1999 to one shared UserDB; with atomic adds each name
		// succeeds once, giving 2000 rather than up to 8000.
		for (int t = 0; t < 4; t++)
			visitors.add(() ->
			{
				for (int i = 0; i < 2000; i++)
				{
					User user = new User();
					user.setUsername("v" + i);
					if (db.add(user))
						accounts.incrementAndGet();
				}
				return null;
			});
		// get rethrows an exception a task raised, so a failure inside a thread fails the test.
		for (Future<Object> visitor : Executors.newFixedThreadPool(4).invokeAll(visitors))
			visitor.get();
		assertEquals(2000, accounts.get());
	}
}

/*
 * Drives two-player games through two Browsers. game opens a 2x2 game (four cards, two pairs) and
 * has the opponent join it from the lobby list. play clicks until both pairs are found,
 * remembering each card it has seen. The tests check the lobby listing, turns, the end screen, the
 * timeout and ranks, and one direct concurrency test covers SessionPool.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import beans.MemorySession;
import beans.SessionPool;
import beans.User;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.junit.Test;

public class GamesIT
{
	// The opener's 2x2 game of this genre, joined by the opponent: both at the table
	static Browser[] game(Browser opener, Browser opponent, String genre) throws Exception
	{
		// Stack size 4 is the 2x2 grid; openGame's 16 shows as 4x4.
		opener.post("stacksize", "4", "genre", genre, "newgame", "");
		opponent.post("stacksize", "4", "genre", genre);
		// (?s) lets .*? cross lines, so the regex goes from the opener's name cell to the next
		// join button and takes its row index, e.g. 3 gives games:3:join.
		opponent.post("games:" + opponent.find("(?s)>" + opener.name + "</td>.*?f:games:(\\d+):join") + ":join", "");
		return new Browser[] { opener, opponent };
	}

	// Plays the game to its end, a pause before each click: the opener looks for pairs, the opponent misses on purpose
	static void play(Browser[] players, long pause) throws Exception
	{
		// names holds the artist seen on each card, or null if never turned; found marks the cards
		// of found pairs.
		String[] names = new String[4];
		boolean[] found = new boolean[4];
		int turn = 0;
		// A hit keeps the turn and a miss passes it; two pairs end the 2x2 game.
		for (int pairs = 0; pairs < 2;)
		{
			int first = pick(names, found, -1, true);
			click(players[turn], first, names, pause);
			// The opener (turn 0) asks for a match, the opponent for a miss. With no known miss,
			// the opponent takes an unseen card, which may still match.
			int second = pick(names, found, first, turn == 0);
			click(players[turn], second, names, pause);
			if (names[first].equals(names[second]))
			{
				found[first] = found[second] = true;
				pairs++;
			}
			else turn = 1 - turn;
		}
	}

	// A card to click: one that matches (or misses) the first card of the try if known, else an unknown one
	private static int pick(String[] names, boolean[] found, int first, boolean match)
	{
		// First choice: a seen, unfound card other than first whose name equality with first
		// equals match; never taken for the first click, where first is -1.
		for (int i = 0; i < names.length; i++)
			if (first >= 0 && i != first && !found[i] && names[i] != null && names[i].equals(names[first]) == match)
				return i;
		// Then a card never seen, then any unfound one; -1 only when no unfound card besides first
		// is left.
		for (int i = 0; i < names.length; i++)
			if (i != first && !found[i] && names[i] == null)
				return i;
		for (int i = 0; i < names.length; i++)
			if (i != first && !found[i])
				return i;
		return -1;
	}

	private static void click(Browser player, int card, String[] names, long pause) throws Exception
	{
		Thread.sleep(pause);
		player.post("card" + card, "");
		// The answer page shows the clicked card face up, so its button value is the artist.
		names[card] = player.find("name=\"f:card" + card + "\" value=\"([^\"]*)\"");
	}

	@Test
	public void openGame() throws Exception
	{
		Browser opener = Browser.user("gina");
		opener.post("stacksize", "16", "genre", "80s", "newgame", "");
		assertEquals("/table.xhtml", opener.path);
		assertTrue(opener.page.contains("Waiting for an opponent"));
		// A fresh user's lobby lists the open game by opener, genre and grid size.
		assertTrue(Browser.user("hugo").page.contains("<td>gina</td>\n<td>80s</td>\n<td>4x4</td>"));
	}

	@Test
	public void joinGame() throws Exception
	{
		Browser[] players = game(Browser.user("ida"), Browser.user("jan"), "pop");
		assertEquals("/table.xhtml", players[1].path);
		assertTrue(players[1].page.contains("<td>ida (turn)</td>"));
		// To the opponent, the cards show ? and are disabled while the opener has the turn; the
		// opener's own table disables none.
		assertTrue(players[1].page.contains("name=\"f:card0\" value=\"?\" disabled"));
		assertFalse(players[0].get("/table.xhtml").contains("disabled"));
		// Once joined, the game is listed by both names.
		assertTrue(Browser.user("kai").page.contains("<td>ida - jan</td>"));
	}

	@Test
	public void playToTheEnd() throws Exception
	{
		Browser[] players = game(Browser.user("lena"), Browser.user("max"), "metal");
		play(players, 0);
		players[1].get("/table.xhtml");
		// Takes the digit after the next cell in lena's row; she found both pairs, so it must be
		// 2.
		assertEquals("2", players[1].find("lena</td>\n<td>\\d</td>\n<td>(\\d)</td>"));
		assertTrue(players[1].page.contains("Back to lobby"));
		assertFalse(players[1].page.contains("value=\"?\""));
		// A finished game is gone from the lobby list.
		assertFalse(Browser.user("nils").page.contains("lena"));
	}

	@Test
	public void timeout() throws Exception
	{
		Browser[] players = game(Browser.user("olga"), Browser.user("paul"), "blues");
		// No clicks for 16 seconds; the table then reports the timeout and the game leaves the
		// lobby.
		Thread.sleep(16000);
		assertTrue(players[0].get("/table.xhtml").contains("Timeout: a player has left the game."));
		assertFalse(Browser.user("quin").page.contains("olga"));
	}

	@Test
	public void finishedGameGivesRanksAndUserKeepsTheBest() throws Exception
	{
		Browser rita = Browser.user("rita"), sven = Browser.user("sven");
		play(game(rita, sven, "rock"), 0);
		String fast = rita.find("id=\"f:players:0:rank\">(\\d+)<");
		sven.get("/table.xhtml");
		assertEquals("0", sven.find("id=\"f:players:0:rank\">(\\d+)<")); // No pairs, no result
		rita.get("/lobby.xhtml");
		sven.get("/lobby.xhtml");
		// A 1100 ms pause before each click raises the seconds per pair, so this rank must be a
		// higher number than the fast game's.
		play(game(rita, sven, "rock"), 1100);
		String slow = rita.find("id=\"f:players:0:rank\">(\\d+)<");
		assertTrue(Integer.parseInt(fast) < Integer.parseInt(slow));
		rita.get("/lobby.xhtml");
		// The lobby keeps the better rank, the fast one.
		assertEquals(fast, rita.find("id=\"f:rank\">(\\d+)<"));
	}

	@Test
	public void gamesOpenedEndedAndListedAtTheSameTimeAreKept() throws Exception
	{
		// Four threads share one pool and one opener. Each thread removes and re-adds its own
		// session while reading the wait count. If the pool's lists are guarded, each session ends
		// up added once, so four are waiting.
		SessionPool pool = new SessionPool();
		User opener = new User();
		opener.setStacksize(4);
		opener.setGenre("pop");
		List<Callable<Object>> users = new ArrayList<Callable<Object>>();
		for (int t = 0; t < 4; t++)
		{
			MemorySession game = new MemorySession(pool, opener);
			users.add(() ->
			{
				for (int i = 0; i < 100000; i++)
				{
					pool.remove(game);
					pool.add(game);
					pool.getWaitSize();
				}
				return null;
			});
		}
		for (Future<Object> user : Executors.newFixedThreadPool(4).invokeAll(users))
			user.get();
		assertEquals(4, pool.getWaitSize());
	}
}

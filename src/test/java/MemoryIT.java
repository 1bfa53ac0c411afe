/*
 * Each test gets a fresh 16-card session from deal. It is dealt with Memory.dealCards for the
 * genre alternative, then started with user b, and its current player is kept as opener. The tests
 * click through session.handleCardClick, then check cards, counts and the current player.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import beans.MemoryCard;
import beans.MemorySession;
import beans.Player;
import beans.SessionPool;
import beans.User;
import ewa.Memory;

import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

/*
 * The rules of a turn, on a 4x4 game dealt from the Last.fm stand-in.
 */
public class MemoryIT
{
	private MemorySession session;
	private Player opener;

	@Before
	public void deal()
	{
		User a = new User(), b = new User();
		a.setUsername("a");
		a.setStacksize(16);
		a.setGenre("alternative");
		b.setUsername("b");
		session = new MemorySession(new SessionPool(), a);
		Memory.dealCards(session);
		session.startGame(b);
		opener = session.getCurrentPlayer();
	}

	// The first card after ix whose artist is (or is not) the one on ix
	private MemoryCard card(int ix, boolean same)
	{
		// The loop has no bound; it relies on a partner and a non-partner both coming after ix,
		// which always holds for ix 0.
		for (int i = ix + 1; ; i++)
			if (session.getCard(i).getName().equals(session.getCard(ix).getName()) == same)
				return session.getCard(i);
	}

	@Test
	public void dealPutsEachArtistOnTwoCards()
	{
		Map<String, Integer> count = new HashMap<String, Integer>();
		for (int i = 0; i < 16; i++)
			count.merge(session.getCard(i).getName(), 1, Integer::sum);
		// Sixteen cards in pairs give eight artists, each counted twice.
		assertEquals(8, count.size());
		assertTrue(count.values().stream().allMatch(n -> n == 2));
	}

	@Test
	public void matchFindsThePairAndKeepsTheTurn()
	{
		session.handleCardClick(session.getCard(0));
		session.handleCardClick(card(0, true));
		assertTrue(session.getCard(0).isFound() && card(0, true).isFound());
		assertEquals(1, opener.getFoundPairs());
		// A hit adds no attempt.
		assertEquals(0, session.getAttempts());
		assertSame(opener, session.getCurrentPlayer());
	}

	@Test
	public void missCountsAndHandsOverTheTurnThenTurnsDown()
	{
		MemoryCard miss = card(0, false);
		session.handleCardClick(session.getCard(0));
		session.handleCardClick(miss);
		assertEquals(1, opener.getAttempts());
		assertFalse(opener.myTurn());
		assertTrue(session.getCard(0).isFlipped() && miss.isFlipped());
		// A third card, neither 0 nor miss: card 15, or 14 when miss is 15. Its click opens a new
		// try, which turns the missed pair down.
		MemoryCard next = session.getCard(15) == miss ? session.getCard(14) : session.getCard(15);
		session.handleCardClick(next);
		assertFalse(session.getCard(0).isFlipped() || miss.isFlipped());
		assertSame(next, session.getFirstCard());
	}

	@Test
	public void clicksOnFoundOrTurnedUpCardsDoNothing()
	{
		session.handleCardClick(session.getCard(0));
		session.handleCardClick(session.getCard(0));
		assertSame(session.getCard(0), session.getFirstCard());
		session.handleCardClick(card(0, true));
		session.handleCardClick(session.getCard(0));
		// Card 0 is found now, so its click is ignored: no try opens and no attempt is counted.
		assertNull(session.getFirstCard());
		assertEquals(0, session.getAttempts());
		assertSame(opener, session.getCurrentPlayer());
	}
}

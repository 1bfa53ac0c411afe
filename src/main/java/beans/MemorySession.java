/*
 * Runs one memory game between two players and owns the card array, the turn order and the
 * lifecycle flags. The constructor registers the game in the SessionPool's waiting list with the
 * opener as player1. startGame adds the second player and moves the game to running, and endGame
 * stops the clock and drops it from the pool. Each attempt passes the turn through switchPlayer,
 * which stops one Player's clock and starts the other's. Timeout is derived lazily from the
 * players' pings and sticks once seen.
 */
package beans;

import ewa.Memory;
import ewa.TopArtists;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.ResourceBundle;

import javax.faces.context.FacesContext;

public class MemorySession
{
	private Date startTime = null;
	private int attempts = 0;
	private int foundPairs = 0;
	
	private boolean finished = false;
	private boolean running = false;
	private boolean timeout = false;
	
	private MemoryCard[] cards = null;
	private MemoryCard firstCard = null;
	private TopArtists topartists = null;

	private String genre;

	private SessionPool sessionPool;

	private User opener = null;
	private Player player1 = null;
	private Player player2 = null;
	private Player currentPlayer = null;
	
	public MemorySession(SessionPool sessionPool, User user)
	{
		opener = user;
		
		player1 = currentPlayer = new Player(user, this);

		genre = user.getGenre();

		// The card count comes from the opener's chosen stack size, and every slot holds an empty
		// MemoryCard before dealing.
		int cntcards = user.getStacksize();
		cards = new MemoryCard[cntcards];
		for (int i = 0; i < cntcards; i++)
		{
			cards[i] = new MemoryCard();
		}
		
		topartists = new TopArtists(genre);
		
		this.sessionPool = sessionPool;
		// Registration comes last because from here on the session is visible to others in the
		// waiting list.
		sessionPool.add(this);
	}

	public int getTotalCards()
	{
		return cards.length;
	}

	public String getStacksizeStr()
	{
		// Only square boards of 4, 16 and 36 cards get a label; any other size yields null, which
		// Player also sends as the high-score game mode.
		switch (cards.length)
		{
			case 4: return "2x2";
			case 16: return "4x4";
			case 36: return "6x6";
		}
		return null;
	}
	
	public int getBoardWidth()
	{
		// Gives the side length of a square board, so 16 cards give 4; a non-square count rounds
		// up, so 10 gives 4.
		return (int)Math.ceil(Math.sqrt(getTotalCards()));
	}
	
	public MemoryCard getCard(int ix)
	{
		return cards[ix];
	}
	
	public Date getStartTime()
	{
		return startTime;
	}
	
	public boolean isTimeout()
	{
		if (finished)
			return false; // Game ended, so no timeout
		
		// Once set, timeout stays true, but a finished game never reports it.
		return (timeout) ? true : checkTimeout();
	}

	private boolean checkTimeout()
	{
		// player2 is null while waiting, so a waiting game can time out only through the opener's
		// pings.
		if ((player1 != null && player1.hasTimeout()) ||
			(player2 != null && player2.hasTimeout()))
		{
			timeout = true;
		}
		
		// Make sure we stop the currentPlayer Timer
		if (timeout) currentPlayer.endTurn();

		return timeout;
	}
	
	public boolean getFinished()
	{
		return finished;
	}

	public boolean getRunning()
	{
		return (!timeout && running);
	}
	
	public boolean isWaiting()
	{
		// Not running, not timeout and not finished is a new game waiting for an opponent
		return (!timeout && !running && !finished);
	}
	
	public Date getElapsedTime()
	{
		long currentTime = Calendar.getInstance().getTimeInMillis();
		
		// Needs startTime, which only startGame sets; the result is a duration in milliseconds
		// wrapped in a Date.
		return new Date(currentTime - getStartTime().getTime());
	}
	
	public int getAttempts()
	{
		return attempts;
	}
	
	/**
	 * Every attempt, matched or not, hands the turn to the other player.
	 */
	public void incAttempts()
	{
		currentPlayer.incAttempts();
		attempts++;
		
		switchPlayer();
	}

	public int getFoundPairs()
	{
		return foundPairs;
	}
	
	public void incFoundPairs()
	{
		currentPlayer.incFoundPairs();
		foundPairs++;
	}

	public MemoryCard getFirstCard()
	{
		return firstCard;
	}
	
	public void setFirstCard(MemoryCard firstCard)
	{
		this.firstCard = firstCard;
	}
	
	public String getGenre()
	{
		return genre;
	}
	
	public String getGenreLocale()
	{
		HashMap<String,String> map = new HashMap<String,String>(); 
		map.put("rock", "genre_rocknroll");
		map.put("pop", "genre_pop");
		map.put("alternative", "genre_alternative");
		map.put("80s", "genre_eighties");
		map.put("metal", "genre_metal");
		map.put("blues", "genre_blues");
		map.put("hip hop", "genre_hiphop");

		ResourceBundle bundle = ResourceBundle.getBundle("locale.memory", FacesContext.getCurrentInstance().getViewRoot().getLocale());
		
		// The genre must be one of the seven keys above; otherwise map.get gives null and
		// ResourceBundle.getString throws.
		return bundle.getString(map.get(genre));
	}
	
	public TopArtists getTopArtists()
	{
		return topartists;
	}
	
	public void setTopArtists(TopArtists topartists)
	{
		this.topartists = topartists;
	}

	public User getOpener()
	{
		return opener;
	}
	
	public Player getCurrentPlayer()
	{
		return currentPlayer;
	}
	
	public Player getMyPlayer(User user)
	{
		// Player.equals compares User references, so only the exact User objects that opened or
		// joined the game match.
		if (player1 != null && player1.equals(user))
			return player1; // User is player1
		
		else if (player2 != null && player2.equals(user))
			return player2; // User is player2
		
		return null;// Not a Player, so (probably) a guest / spectator
	}

	public Player getOpponent(User user)
	{
		// Return player 1, if user is not player 1
		if (player1 != null && !player1.equals(user))
			return player1;
		
		// Return player 2, if user is not player 2
		else if (player2 != null && !player2.equals(user))
			return player2;

		// Somehow, we couldn't find a player...
		return null;
	}

	public void handleCardClick(MemoryCard card)
	{
		Memory.handleCardClick(this, card);
		
		// Finding all pairs ends the game; 16 cards need 8 found pairs.
		if (foundPairs == getTotalCards()/2)
			endGame();
	}

	// --------------------------------------------------------------------------
	// Session stuff: handle the individual state
	// --------------------------------------------------------------------------

	public void startGame(User user)
	{
		if (!isWaiting())
			return; // Game can only be started while the game is in state=WAITING

		// The isWaiting check above means player2 is set at most once.
		player2 = new Player(user, this);

		// Set the start time and go into RUNNING state!
		startTime = new Date();

		currentPlayer.startTurn();
		
		// When reached through User.joinGame, the pool has already moved this session, so this
		// call returns false and changes nothing.
		sessionPool.start(this);
		running = true;
	}
	
	public void switchPlayer()
	{
		currentPlayer.endTurn();
		
		// Needs player2, which startGame sets; before that currentPlayer would become null.
		currentPlayer = (currentPlayer == player1) ? player2 : player1;
		
		currentPlayer.startTurn();
	}

	public void endGame()
	{
		currentPlayer.endTurn();
		
		running = false;
		finished = true;
		
		// Takes the session out of whichever pool list still holds it.
		sessionPool.remove(this);
	}
}

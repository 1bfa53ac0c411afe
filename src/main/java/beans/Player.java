/*
 * Tracks one participant's side of a MemorySession: attempts, found pairs, and a turn clock that
 * adds up milliseconds only between startTurn and endTurn. The last client ping drives hasTimeout,
 * which the session polls. getRank submits seconds per found pair to the high-score web service
 * once and passes the returned rank on to the User.
 */
package beans;

import highscore.HighScoreResultRequest;
import highscore.HighScoreService;
import highscore.HighScoreServiceImplService;

import java.util.Calendar;
import java.util.Date;

public class Player
{
	private User user = null;
	private MemorySession memSession = null;
	
	private int attempts = 0;
	private int foundPairs = 0;
	
	private boolean myturn = false;
	private long elapsedTime = 0;
	private long turnStartTime = 0;
	
	private long ping; // The last moment we received some action from the client
	private long pingTimeout = 15; // The time we allow the client to not do anything (15 seconds)
	
	private int rank = -1; // The rank for this session / game

	public Player(User user, MemorySession memSession)
	{
		this.user = user;
		this.memSession = memSession;
		
		doPing(); // Start the client ping
	}
	
	public User getUser()
	{
		return user;
	}

	/**
	 * This overloads equals for a User argument rather than overriding Object.equals, and it
	 * compares references.
	 */
	public boolean equals(User user)
	{
		return this.user == user;
	}

	public void startTurn()
	{
		// The myturn flag makes startTurn and endTurn idempotent, so a repeated call neither
		// resets the start time nor counts time twice.
		if (myturn) return; // My turn has already started...
		
		turnStartTime = Calendar.getInstance().getTimeInMillis();
		myturn = true;
	}
	
	public void endTurn()
	{
		if (!myturn) return; // My turn has already ended...
		
		long currentTime = Calendar.getInstance().getTimeInMillis();
		
		elapsedTime += (currentTime - turnStartTime);
		myturn = false;
	}
	
	public boolean myTurn()
	{
		return myturn;
	}

	public Date getElapsedTime()
	{
		if (myturn)
		{
			long currentTime = Calendar.getInstance().getTimeInMillis();
			// While the turn runs, the time since turnStartTime is added on top of the finished
			// turns.
			return new Date(elapsedTime + (currentTime - turnStartTime));
		}

		return new Date(elapsedTime);
	}

	public int getAttempts()
	{
		return attempts;
	}
	
	public void incAttempts()
	{
		attempts++;
	}

	public int getFoundPairs()
	{
		return foundPairs;
	}
	
	public void incFoundPairs()
	{
		foundPairs++;
	}
	
	// --------------------------------------------------------------------------
	// Rank stuff
	// --------------------------------------------------------------------------
	
	public int getRank()
	{
		// Make sure we update the rank only once
		if (rank < 0)
			fetchRank();
		
		return rank;
	}
	
	public void fetchRank()
	{
		// Setting the rank first means getRank tries the service at most once; with no pairs or on
		// any exception, the rank stays 0.
		rank = 0;
		
		if (foundPairs == 0)
			return; // User hasn't reached any result yet!
		
		try
		{
			HighScoreResultRequest hq = new HighScoreResultRequest();
			hq.setAuthenticationToken("YOUR_AUTH_TOKEN");
			hq.setGameMode(memSession.getStacksizeStr());
			// The result is whole seconds per found pair: 96000 ms with 8 pairs gives 96 / 8 = 12.
			hq.setResult((int)elapsedTime /1000/foundPairs);
			
			String username = user.getUsername();
			// Usernames are cut to their first 20 characters before sending.
			if (username.length() > 20)
				username = username.substring(0, 20); // Truncate long usernames
			hq.setUsername(username);
			
			HighScoreServiceImplService service = new HighScoreServiceImplService();
			HighScoreService port = service.getHighScoreServiceImplPort();
			rank = port.publishHighScoreResult(hq);
			
			// Set the new connected rank inside the User-object
			user.setRank(rank);
		}
		catch (Exception e)
		{
			// Ignored: the rank stays 0
		}
	}
	
	// --------------------------------------------------------------------------
	// Ping stuff:
	//   The client pings the server so we know when we last saw the client.
	//   If no action was made from the client within pingTimeout seconds, the
	//   player has a timeout.
	// --------------------------------------------------------------------------

	public void doPing()
	{
		ping = Calendar.getInstance().getTimeInMillis();
	}
	
	public boolean hasTimeout()
	{
		long currentTime = Calendar.getInstance().getTimeInMillis();
		// Times out 15 s after the last ping: with a ping at 0 ms, this turns true once the clock
		// passes 15000 ms.
		return ping + pingTimeout * 1000 < currentTime;
	}
}

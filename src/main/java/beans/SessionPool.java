/*
 * Keeps an application-wide registry of games, split into a waiting list and a running list. A
 * session moves between them only through start, which is synchronized, so exactly one caller can
 * claim a waiting game. The size and list getters first purge timed-out sessions, then return
 * copies so callers can iterate outside the lock.
 */
package beans;

import java.util.ArrayList;
import java.util.Iterator;

import javax.faces.bean.ApplicationScoped;
import javax.faces.bean.ManagedBean;

/*
 * Idea: master-pool keeps a list of sessions.
 */
@ManagedBean(name = "sessionPool")
@ApplicationScoped
public class SessionPool
{
	ArrayList<MemorySession> waitSessions = new ArrayList<MemorySession>();
	ArrayList<MemorySession> runSessions = new ArrayList<MemorySession>();

	public synchronized boolean add(MemorySession session)
	{
		// contains uses Object.equals, which MemorySession does not override, so duplicates are
		// judged by identity.
		if (waitSessions.contains(session)) return false;
		if (runSessions.contains(session)) return false;

		waitSessions.add(session);
		return true;
	}

	public synchronized boolean start(MemorySession session)
	{
		// Returns false if the session is already running or gone; User.joinGame relies on this to
		// turn away a second joiner.
		if (!waitSessions.contains(session)) return false;
		
		// Move it from the WAIT--RUN pool
		waitSessions.remove(session);
		runSessions.add(session);

		return true;
	}
	
	public synchronized boolean remove(MemorySession session)
	{
		if (waitSessions.contains(session))
		{
			waitSessions.remove(session);
			return true;
		}
		else if (runSessions.contains(session))
		{
			runSessions.remove(session);
			return true;
		}
		
		return false;
	}
	
	public synchronized void checkTimeout(ArrayList<MemorySession> list)
	{
		Iterator<MemorySession> it = list.iterator();
		while (it.hasNext())
		{
			// Timed-out sessions are only dropped from the list; endGame is not called on them.
			if (it.next().isTimeout())
				it.remove();
		}
	}
	
	public synchronized void checkTimeout()
	{
		checkTimeout(waitSessions);
		checkTimeout(runSessions);
	}

	public synchronized int getWaitSize()
	{
		checkTimeout();
		return waitSessions.size();
	}
	
	public synchronized ArrayList<MemorySession> getWaitSessions()
	{
		checkTimeout();
		return new ArrayList<MemorySession>(waitSessions);
	}
	
	public synchronized int getRunSize()
	{
		checkTimeout();
		return runSessions.size();
	}
	
	public synchronized ArrayList<MemorySession> getRunSessions()
	{
		checkTimeout();
		return new ArrayList<MemorySession>(runSessions);
	}
	
	/**
	 * Unlike the getters, this check does not purge timed-out sessions first.
	 */
	public synchronized boolean isWaiting(MemorySession session)
	{
		return waitSessions.contains(session);
	}
}

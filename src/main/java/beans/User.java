/*
 * Acts as the session-scoped bean for the visitor, holding login and registration form data. After
 * login it links through dbuser to the registered User kept in UserDB, and genre and rank are
 * delegated to that linked entry. It also starts and joins games: newGame creates a MemorySession
 * in the shared pool, and joinGame claims a waiting one. Both store the game in the HTTP session
 * as "memSession" and navigate to "StartGame".
 */
package beans;

import ewa.Memory;

import java.util.Date;
import java.util.ResourceBundle;

import javax.faces.application.FacesMessage;
import javax.faces.application.NavigationHandler;
import javax.faces.bean.ManagedBean;
import javax.faces.bean.ManagedProperty;
import javax.faces.bean.SessionScoped;
import javax.faces.component.UIComponent;
import javax.faces.context.ExternalContext;
import javax.faces.context.FacesContext;
import javax.faces.event.ValueChangeEvent;
import javax.faces.validator.ValidatorException;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;

import utils.Strings;

@ManagedBean(name = "user")
@SessionScoped
public class User
{
	private String username;
	private String password;
	private boolean additionalData = false;
	private boolean loggedIn = false;
	
	/**
	 * Null until login, then the stored UserDB entry whose genre and rank outlive this session;
	 * only genre and rank go through it.
	 */
	private User dbuser = null;
	private MemorySession memSession = null;
	
	private Date birth;
	private String firstname;
	private String surename;
	private String gender;
	private int stacksize;
	private String genre;
	
	private int rank = -1;
	
	@ManagedProperty(value="#{sessionPool}")
	private SessionPool sessionPool;

	public void setUsername(String username) { this.username = username; }
	public String getUsername() { return username; }

	public void setPassword(String password) { this.password = password; }
	public String getPassword() { return password; }

	public void setFirstname(String firstname) { this.firstname = firstname; }
	public String getFirstname() { return firstname; }

	public void setSurename(String surename) { this.surename = surename; }
	public String getSurename() { return surename; }
	
	public void setGender(String gender) { this.gender = gender; }
	public String getGender() { return gender; }

	public void setStacksize(int stacksize) { this.stacksize = stacksize; }
	public int getStacksize() { return stacksize; }

	public void setAdditionalData(boolean additionalData) { this.additionalData = additionalData; }
	public boolean getAdditionalData() { return additionalData; }

	public void setLoggedIn(boolean loggedIn) { this.loggedIn = loggedIn; }
	public boolean getLoggedIn() { return loggedIn; }

	public void setBirth(Date birth) { this.birth = birth; }
	public Date getBirth() { return birth; }

	public void setGenre(String genre)
	{
		if (dbuser == null)
			this.genre = genre;
		else dbuser.setGenre(genre);
	}	
	
	public String getGenre()
	{
		return (dbuser == null) ? this.genre : dbuser.getGenre();
	}
	
	public void setRank(int rank)
	{
		if (dbuser == null)
		{
			// Keeps the best, lowest rank: from -1 any rank is taken, and with 5 a new 3 replaces
			// it while a 7 is ignored.
			if (this.rank < 0 || rank < this.rank)
				this.rank = rank; // Set the rank, only if it is better than the previous!
		}
		else dbuser.setRank(rank);
	}
	
	public int getRank()
	{
		return (dbuser == null) ? rank : dbuser.getRank();
	}
	
	public String getRankStr()
	{
		int rank = (dbuser == null) ? this.rank : dbuser.getRank();
		// A negative rank means none has been received yet, shown as "N/A".
		return (rank < 0) ? "N/A" : String.valueOf(rank);
	}

	public void setDBUser(User dbuser) { this.dbuser = dbuser; }
	public User getDBUser() { return dbuser; }
	
	public void setSessionPool(SessionPool sessionPool) { this.sessionPool = sessionPool; }
	public SessionPool getSessionPool() { return sessionPool; }
	
	public MemorySession getMemorySession() { return memSession; }

	/**
	 * This overload compares by username, and UserDB.search uses it for duplicate checks and
	 * logins.
	 */
	public boolean equals(User other)
	{
		return this.username.equals(other.username);
	}

	public boolean canOpponent(User other)
	{
		// Two users can face each other only with the same stack size and the same genre.
		return this.stacksize == other.stacksize && getGenre().equals(other.getGenre());
	}
	
	public void toggleAdditionalData(ValueChangeEvent event)
	{
		Boolean show = (Boolean)event.getNewValue();
		if (show != null)
		{
			setAdditionalData(show);
		}
		// Skips the remaining lifecycle phases and renders at once, so the rest of the form is
		// neither validated nor applied.
		FacesContext.getCurrentInstance().renderResponse();
    }
	
	public void validatePassword(FacesContext context, UIComponent toValidate, Object value) throws ValidatorException
	{
		String password = (String)value;
		
		ResourceBundle bundle = ResourceBundle.getBundle("locale.memory", FacesContext.getCurrentInstance().getViewRoot().getLocale());

		String msg = null;
		// Passwords under 8 characters are rejected first; longer ones must pass both
		// Strings.hasLetter and Strings.hasNumber.
		if (password.length() < 8)
			msg = bundle.getString("register_password_tooshort");
		
		else if (!Strings.hasLetter(password) || !Strings.hasNumber(password))
			msg = bundle.getString("register_password_notsecure");
		
		if (null != msg)
			throw new ValidatorException(new FacesMessage(FacesMessage.SEVERITY_ERROR, msg, null));
	}
	
	public String newGame() throws ServletException
	{
		// Obtain an FacesContext object relating to this session
		FacesContext fcontext = FacesContext.getCurrentInstance();

		ExternalContext econtext = fcontext.getExternalContext();
		HttpServletRequest request = (HttpServletRequest)econtext.getRequest();
		
		// Create a new instance of the game-bean holding the dealt cards
		memSession = new MemorySession(sessionPool, this);
		// Constructing the session has already put it in the pool's waiting list, so it is listed
		// there before the cards are dealt.
		Memory.dealCards(memSession);
		
		// Put that bean into the session
		request.getSession(true).setAttribute("memSession", memSession);

		// The response is marked complete before the navigation handler redirects to the
		// "StartGame" outcome.
		fcontext.responseComplete();

		// Redirect to the game-page
		NavigationHandler nh = fcontext.getApplication().getNavigationHandler();
	    nh.handleNavigation(
	    		fcontext,
	    		null, // dont care about FROM
	    		"StartGame"); // navigation outcome

		return "/table.xhtml";
	}
	
	/**
	 * The synchronized SessionPool.start is the real claim: if two users pass isWaiting at the
	 * same moment, only one moves the session, and the other gets the error and stays on the page.
	 * startGame then adds this user as player2 and starts the clock.
	 */
	public String joinGame(MemorySession session)
	{
		// Take the game out of the waiting pool: only one user can do so
		if (!session.isWaiting() || !sessionPool.start(session))
		{
			ResourceBundle bundle = ResourceBundle.getBundle("locale.memory", FacesContext.getCurrentInstance().getViewRoot().getLocale());

			String msg = bundle.getString("newgame_invalidgame");
			FacesContext.getCurrentInstance().addMessage(null, new FacesMessage(FacesMessage.SEVERITY_ERROR, msg, null));
			
			return null; // We should stay on the same page
		}
		
		// Obtain an FacesContext object relating to this session
		FacesContext fcontext = FacesContext.getCurrentInstance();

		ExternalContext econtext = fcontext.getExternalContext();
		HttpServletRequest request = (HttpServletRequest)econtext.getRequest();
		
		// Copy that bean into the memory-instance
		memSession = session;
		
		// Put that bean into the session
		request.getSession(true).setAttribute("memSession", memSession);

		// Start the game :-)
		memSession.startGame(this);

		fcontext.responseComplete();
		
		// Redirect to the game-page
		NavigationHandler nh = fcontext.getApplication().getNavigationHandler();
	    nh.handleNavigation(
	    		fcontext,
	    		null, // dont care about FROM
	    		"StartGame"); // navigation outcome

		return "/table.xhtml";
	}
}

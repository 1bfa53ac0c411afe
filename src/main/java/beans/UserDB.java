/*
 * Keeps registered users in an application-wide in-memory list, matched by username through
 * User.equals. register stores the submitted session bean itself. login checks the password
 * against the stored entry and links that entry to the session bean as its dbuser. logout clears
 * the session bean, invalidates the HTTP session and navigates to the login page.
 */
package beans;

import java.util.ArrayList;
import java.util.ResourceBundle;

import javax.faces.application.FacesMessage;
import javax.faces.bean.ApplicationScoped;
import javax.faces.bean.ManagedBean;
import javax.faces.context.FacesContext;
import javax.servlet.http.HttpSession;

@ManagedBean(name = "userdb")
@ApplicationScoped
public class UserDB
{
	ArrayList<User> users = new ArrayList<User>();
	
	public synchronized boolean add(User user)
	{
		// Rejects duplicate usernames; add and search both lock this bean, so the check and the
		// insert are not interleaved with other adds.
		if (search(user) != null) return false;
		
		users.add(user);
		return true;
	}
	
	public String register(User user)
	{
		// The stored User is the session bean itself, so removing "user" from the session map
		// makes JSF create a fresh bean for later requests instead of editing the stored entry.
		if (add(user))
		{
			// Make sure that the registration user is removed from the session
			FacesContext.getCurrentInstance().getExternalContext().getSessionMap().remove("user");

			return "/register_ok.xhtml";
		}
		else
		{
			ResourceBundle bundle = ResourceBundle.getBundle("locale.memory", FacesContext.getCurrentInstance().getViewRoot().getLocale());
			String msg = bundle.getString("register_duplicate");
			FacesContext.getCurrentInstance().addMessage(null, new FacesMessage(FacesMessage.SEVERITY_ERROR, msg, null));
			
			return null; // We should stay on the same page
		}
	}
	
	public String login(User user)
	{
		final User found = search(user);
		// An unknown username and a wrong password produce the same message.
		if (found == null || !found.getPassword().equals(user.getPassword()))
		{
			ResourceBundle bundle = ResourceBundle.getBundle("locale.memory", FacesContext.getCurrentInstance().getViewRoot().getLocale());
			String msg = bundle.getString("login_invalid");
			FacesContext.getCurrentInstance().addMessage(null, new FacesMessage(FacesMessage.SEVERITY_ERROR, msg, null));
			
			return null; // We should stay on the same page
		}
		
		// We found the user in the DB, so link it!
		user.setLoggedIn(true);
		// From here on, genre and rank on the session bean read and write the stored entry.
		user.setDBUser(found);

		FacesContext.getCurrentInstance().responseComplete();
		FacesContext.getCurrentInstance().getApplication().getNavigationHandler().handleNavigation(
				FacesContext.getCurrentInstance(),
				null, // dont care about FROM
				"AlreadyLoggedIn"); // navigation outcome
		
		return "/lobby.xhtml";
	}

	public String logout(User user)
	{
		// A null user skips the flag reset, but the HTTP session is still invalidated.
		if (user != null)
		{
			user.setLoggedIn(false);
			FacesContext.getCurrentInstance().getExternalContext().getSessionMap().remove("user");
		}

		HttpSession session = (HttpSession) FacesContext.getCurrentInstance().getExternalContext().getSession(false);
		if (session != null)
			session.invalidate();

		FacesContext.getCurrentInstance().responseComplete();
		FacesContext.getCurrentInstance().getApplication().getNavigationHandler().handleNavigation(
				FacesContext.getCurrentInstance(),
				null, // dont care about FROM
				"LoginRequired"); // navigation outcome
		
		return "/login.xhtml";
	}

	public synchronized User search(User newuser)
	{
		User found = null;
		for (User user : users)
		{
			// Returns the first entry with the same username, or null when none matches.
			if (user.equals(newuser))
			{
				found = user;
				break;
			}
		}
		
		return found;
	}
}

/*
 * Guards navigation once each request's view has been restored. Public pages (login, register and
 * the context root) send a logged-in user to the "AlreadyLoggedIn" outcome. Every other page sends
 * a user who isn't logged in to "LoginRequired". Login state is read from the session-scoped
 * "user" bean, and a missing bean counts as logged out.
 */
import beans.User;

import java.util.ArrayList;
import java.util.List;

import javax.faces.application.NavigationHandler;
import javax.faces.context.FacesContext;
import javax.faces.event.PhaseEvent;
import javax.faces.event.PhaseId;
import javax.faces.event.PhaseListener;
import javax.servlet.http.HttpServletRequest;

public class AuthenticationPhaseListener implements PhaseListener
{
	@Override
	public void afterPhase(PhaseEvent event)
	{
		// Redirect all incoming calls for pages that require authentication
		// if the user is not logged in
		FacesContext context = event.getFacesContext();

		if (!authorizePage(context) && loggedIn(context))
		{
			// Marking the response complete makes JSF skip the remaining phases once the
			// navigation below takes over.
			context.responseComplete();

			NavigationHandler nh = context.getApplication().getNavigationHandler();
			nh.handleNavigation(
					context,
					null, // dont care about FROM
					"AlreadyLoggedIn"); // navigation outcome
		}
		else if (authorizePage(context) && !loggedIn(context))
		{
			context.responseComplete();
			NavigationHandler nh = context.getApplication().getNavigationHandler();
			nh.handleNavigation(context,
					null, // dont care about FROM
					"LoginRequired"); // navigation outcome
		}
	}

	@Override
	public void beforePhase(PhaseEvent event)
	{
		// Do nothing
	}
	
	@Override
	public PhaseId getPhaseId()
	{
		// Running after RESTORE_VIEW means the check happens before any submitted values are
		// applied or actions invoked.
		return PhaseId.RESTORE_VIEW;
	}

	private boolean loggedIn(FacesContext context)
	{
		// "user" is the session map key under which the session-scoped User bean is stored.
		User user = (User)context.getExternalContext().getSessionMap().get("user");
		if (user == null)
			return false;

		return user.getLoggedIn();
	}

	/**
	 * Returns true when the page needs a login and false for a public page. It matches the joined
	 * servlet path and path info, and also the path info alone. For example, servlet path "/faces"
	 * with path info "/login.xhtml" joins to "/faces/login.xhtml", which misses, but the path info
	 * alone matches. A null URI counts as public.
	 */
	private boolean authorizePage(FacesContext context)
	{
		List<String> publicpages = new ArrayList<String>();
		publicpages.add("/login.xhtml");
		publicpages.add("/register.xhtml");

		HttpServletRequest request = (HttpServletRequest)context.getExternalContext().getRequest();
		String uri = request.getRequestURI();
		if (uri == null)
			return false;

		String servletPath = request.getServletPath();
		String pathInfo = request.getPathInfo();
		String path = (servletPath == null) ? "" : servletPath;
		if (pathInfo != null)
			path += pathInfo;

		boolean found = false;

		for (String page : publicpages)
		{
			// The context root request is accepted as public on every pass, whatever page is being
			// compared.
			if (uri.equals(request.getContextPath() + "/") ||
				path.equals(page) ||
				page.equals(pathInfo))
			{
				found = true;
				break;
			}
		}

		// If the page was found in the list of public pages, then we return
		// false; which means the page needs no authorization
		return !found;
	}

}

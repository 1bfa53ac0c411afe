/*
 * Builds a JAX-WS client: the constructor reads the WSDL from the property's address with ?wsdl
 * appended. getHighScoreServiceImplPort then gives a HighScoreService proxy whose service and port
 * names must match those QNames in the NS namespace.
 */
package highscore;

import java.net.MalformedURLException;
import java.net.URL;

import javax.xml.namespace.QName;
import javax.xml.ws.Service;

/*
 * The highscore web service at the address in the system property highscore.url.
 */
public class HighScoreServiceImplService extends Service
{
	private static final String NS = "http://highscore/";

	public HighScoreServiceImplService() throws MalformedURLException
	{
		super(new URL(System.getProperty("highscore.url") + "?wsdl"), new QName(NS, "HighScoreServiceImplService"));
	}

	public HighScoreService getHighScoreServiceImplPort()
	{
		return getPort(new QName(NS, "HighScoreServiceImplPort"), HighScoreService.class);
	}
}

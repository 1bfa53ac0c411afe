/*
 * Loads, once and in the constructor, each artist's name and large image URL from the XML answer
 * into two lists. The getters read those lists by position in answer order, and an index past the
 * end throws IndexOutOfBoundsException.
 */
package ewa;

import java.net.URLEncoder;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/*
 * The top artists of a genre, as the Last.fm API method tag.gettopartists gives them.
 * The API root and key are the system properties lastfm.api and lastfm.key.
 */
public class TopArtists
{
	private ArrayList<String> names = new ArrayList<String>();
	private ArrayList<String> imageurls = new ArrayList<String>();

	public TopArtists(String genre)
	{
		try
		{
			// URLEncoder puts the genre in query form, e.g. hip hop becomes hip+hop; the key is
			// appended as it stands.
			String url = System.getProperty("lastfm.api") + "?method=tag.gettopartists&tag=" + URLEncoder.encode(genre, "UTF-8")
					+ "&api_key=" + System.getProperty("lastfm.key");
			// parse(String) treats the string as a URI and fetches it; getElementsByTagName
			// matches all descendants, in document order.
			NodeList artists = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(url).getElementsByTagName("artist");
			for (int i = 0; i < artists.getLength(); i++)
			{
				Element artist = (Element)artists.item(i);
				names.add(artist.getElementsByTagName("name").item(0).getTextContent());

				// Take the large image of the ones the API offers
				NodeList images = artist.getElementsByTagName("image");
				for (int j = 0; j < images.getLength(); j++)
				{
					if ("large".equals(((Element)images.item(j)).getAttribute("size")))
						imageurls.add(images.item(j).getTextContent());
				}
			}
		}
		catch (Exception e)
		{
			// Any failure, from fetching to an artist without a name element, surfaces as this one
			// unchecked exception with its cause kept.
			throw new IllegalStateException("Cannot fetch the top artists of " + genre, e);
		}
	}

	public String getName(int ix)
	{
		return names.get(ix);
	}

	public String getImageUrl(int ix)
	{
		return imageurls.get(ix);
	}
}

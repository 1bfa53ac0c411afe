/*
 * Plain state for one card: its image URL and name, whether it is face up, and whether its pair
 * has been found. It has no logic of its own, so callers decide when these flags change.
 */
package beans;

public class MemoryCard
{
	private String imageurl = null;
	private String name = null;
	
	private boolean flipped = false;
	private boolean found = false;
	
	public void setImageUrl(String imageurl)
	{
		this.imageurl = imageurl;
	}
	
	public String getImageUrl()
	{
		return imageurl;
	}
	
	public void setName(String name)
	{
		this.name = name;
	}
	
	public String getName()
	{
		return name;
	}

	public boolean isFlipped()
	{
		return flipped;
	}
	
	public void setFlipped(boolean flipped)
	{
		this.flipped = flipped;
	}
	
	public boolean isFound()
	{
		return found;
	}
	
	public void setFound(boolean found)
	{
		this.found = found;
	}

}

/*
 * Carries one result to the highscore web service. With FIELD access, JAXB binds the four private
 * fields directly, so the token and username are sent even though they have no getters.
 */
package highscore;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

/*
 * A player's result as the highscore web service takes it: seconds per found pair in a game mode.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class HighScoreResultRequest
{
	private String authenticationToken;
	private String gameMode;
	private int result;
	private String username;

	public void setAuthenticationToken(String authenticationToken) { this.authenticationToken = authenticationToken; }

	public void setGameMode(String gameMode) { this.gameMode = gameMode; }
	public String getGameMode() { return gameMode; }

	public void setResult(int result) { this.result = result; }
	public int getResult() { return result; }

	public void setUsername(String username) { this.username = username; }
}

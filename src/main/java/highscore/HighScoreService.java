/*
 * JAX-WS builds a client proxy from this interface; its one call returns an int.
 */
package highscore;

import javax.jws.WebService;

/*
 * The port of the highscore web service: publishes a player's result and answers its rank.
 */
@WebService
public interface HighScoreService
{
	int publishHighScoreResult(HighScoreResultRequest request);
}

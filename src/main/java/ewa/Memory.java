/*
 * Deals artists onto a MemorySession's cards and applies one click to it. dealCards must run
 * first, since clicks compare card names. The session's first card marks an open try: the next
 * click closes it with a found pair or a counted attempt. The click after a miss turns those cards
 * down.
 */
package ewa;

import beans.MemoryCard;
import beans.MemorySession;

import java.util.ArrayList;
import java.util.Collections;

public class Memory
{
	public static void dealCards(MemorySession session)
	{
		// Shuffle the places, then put each artist on two of them
		ArrayList<Integer> places = new ArrayList<Integer>();
		for (int i = 0; i < session.getTotalCards(); i++)
			places.add(i);
		Collections.shuffle(places);

		TopArtists topartists = session.getTopArtists();
		for (int i = 0; i < places.size(); i++)
		{
			MemoryCard card = session.getCard(places.get(i));
			// i / 2 gives one artist to two shuffled places, e.g. the cards at places[0] and
			// places[1] both get artist 0, so 16 cards need eight artists.
			card.setName(topartists.getName(i / 2));
			card.setImageUrl(topartists.getImageUrl(i / 2));
		}
	}

	public static void handleCardClick(MemorySession session, MemoryCard card)
	{
		MemoryCard first = session.getFirstCard();
		if (card.isFound() || card == first)
			return; // Nothing to do with a found card or the one turned up in this try

		card.setFlipped(true);
		if (first == null)
		{
			// A new try: turn down the unmatched cards of the last try first
			for (int i = 0; i < session.getTotalCards(); i++)
			{
				MemoryCard other = session.getCard(i);
				if (other != card && !other.isFound())
					other.setFlipped(false);
			}
			session.setFirstCard(card);
			return;
		}

		session.setFirstCard(null);
		if (first.getName().equals(card.getName()))
		{
			first.setFound(true);
			card.setFound(true);
			session.incFoundPairs(); // Same player goes on
		}
		else session.incAttempts(); // Next player
	}
}

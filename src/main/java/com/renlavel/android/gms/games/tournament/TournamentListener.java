package com.renlavel.android.gms.games.tournament;

/**
 * Listens to tournament actions; the game sets it on the client.
 */
public interface TournamentListener {
}

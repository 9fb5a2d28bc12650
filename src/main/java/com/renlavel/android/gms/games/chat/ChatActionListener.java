package com.renlavel.android.gms.games.chat;

/**
 * Listens to chat actions; the game sets it on the client.
 */
public interface ChatActionListener {
}

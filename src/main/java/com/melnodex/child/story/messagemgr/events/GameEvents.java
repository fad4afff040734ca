/*
 * Carries a Game in GameEvent; the field is set at construction and has no getter.
 */
package com.melnodex.child.story.messagemgr.events;

import com.melnodex.child.games.babysong.model.Game;

public class GameEvents {
    public static class GameEvent {
        private Game game;
        public GameEvent(Game game) {
            this.game = game;
        }
    }
}

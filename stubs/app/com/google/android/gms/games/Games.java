// Stand-in for Google Play games' com.google.android.gms.games.Games: the games API handle and
// scope, the achievements screen intent, the current player and sign-out, for a connected client.
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;

public final class Games {

    /**
     * API and SCOPE_GAMES are plain strings here. In Play services, API is an Api object and
     * SCOPE_GAMES is a Scope.
     */
    public static final String API = "Games.API";
    public static final String SCOPE_GAMES = "https://www.googleapis.com/auth/games";

    public static final String ACTION_VIEW_ACHIEVEMENTS = "com.google.android.gms.games.VIEW_ACHIEVEMENTS";
    private static final String PLAY_GAMES_PACKAGE = "com.google.android.play.games";

    private Games() {
    }

    public static void signOut(GoogleApiClient client) {
        client.disconnect();
    }

    public static final class Achievements {
        private Achievements() {
        }

        public static Intent getAchievementsIntent(GoogleApiClient client) {
            if (!client.isConnected()) {
                throw new IllegalStateException("GoogleApiClient is not connected yet.");
            }
            Intent intent = new Intent(ACTION_VIEW_ACHIEVEMENTS);
            intent.setPackage(PLAY_GAMES_PACKAGE);
            intent.putExtra("com.google.android.gms.games.ACCOUNT_KEY", client.getConnectedAccount().getId());
            return intent;
        }
    }

    public static final class Players {
        private Players() {
        }

        public static Player getCurrentPlayer(GoogleApiClient client) {
            if (!client.isConnected()) {
                return null;
            }
            return new Player(client.getConnectedAccount().getDisplayName());
        }
    }
}

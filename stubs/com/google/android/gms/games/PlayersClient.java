// Stand-in for Play Games' PlayersClient: the current player is the signed-in account; no server.
package com.google.android.gms.games;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class PlayersClient {
    private final Player player;

    PlayersClient(GoogleSignInAccount account) {
        player = of(account);
    }

    public Task<Player> getCurrentPlayer() {
        return Tasks.forResult(player);
    }

    /** The account's id and name as a player; where the account has none, plain ones stand in. */
    static Player of(GoogleSignInAccount account) {
        final String id = account != null && account.getId() != null ? account.getId() : "player";
        final String name = account != null && account.getDisplayName() != null ? account.getDisplayName() : "Player";
        return new Player() {
            @Override
            public String getPlayerId() {
                return id;
            }

            @Override
            public String getDisplayName() {
                return name;
            }
        };
    }
}

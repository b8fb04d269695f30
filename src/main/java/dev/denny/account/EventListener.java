/*
 * Makes the server build each joining player as a Gamer, so other code can cast players to Gamer
 * and read their account.
 */
package dev.denny.account;

import cn.nukkit.event.EventHandler;
import cn.nukkit.event.Listener;
import cn.nukkit.event.player.PlayerCreationEvent;

import dev.denny.account.player.Gamer;

public class EventListener implements Listener {

    @EventHandler
    public void onPlayerCreation(PlayerCreationEvent event) {

        event.setBaseClass(Gamer.class);
        event.setPlayerClass(Gamer.class);

    }

}

/*
 * Carries a player and a caption describing what changed in account data, as a Nukkit player
 * event; listeners read the caption and register through the static handler list that getHandlers
 * returns.
 */
package dev.denny.account.event;

import cn.nukkit.Player;
import cn.nukkit.event.HandlerList;
import cn.nukkit.event.player.PlayerEvent;

public class AccountChangeDataEvent extends PlayerEvent {

    private static final HandlerList handlers = new HandlerList();

    /** Подпись изменения данных. */
    private final String caption;

    public AccountChangeDataEvent(Player player, String caption) {
        this.player = player;
        this.caption = caption;
    }

    public static HandlerList getHandlers() {
        return handlers;
    }

    public String getCaption() {
        return caption;
    }

}

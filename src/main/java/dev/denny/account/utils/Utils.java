/*
 * Looks up accounts by nickname. An online player returns its live Account. Otherwise a stored row
 * is loaded into a detached AccountSource with no player, or null is returned when no row exists.
 */
package dev.denny.account.utils;

import cn.nukkit.Server;

import dev.denny.account.AccountPlugin;
import dev.denny.account.player.AccountEntry;
import dev.denny.account.player.AccountSource;
import dev.denny.account.player.Gamer;

public class Utils {

    /** Метод получения аккаунта. */
    public static AccountSource getAccount(String nickname) {

        // The cast holds because EventListener makes every player a Gamer.
        final Gamer player = (Gamer) Server.getInstance().getPlayer(nickname);

        /** Если игрок в онлайне. */
        if (player != null) {

            /** Возвращаем аккаунт. */
            return player.getAccount();

        } else {

            if (issetAccount(new AccountEntry("", nickname))) {

                // The Xbox ID starts empty; init replaces it with the stored value.
                AccountSource account = new AccountSource(new AccountEntry("", nickname), null);

                account.init();

                return account;

            } else return null;

        }


    }

    /** Метод проверки аккаунта. */
    public static boolean issetAccount(AccountEntry entry) {

        final Request response = AccountPlugin.getDatabaseManager().queryAccounts("SELECT * FROM accounts WHERE name = :name;", entry.getName());

        if (response == null) return false; else return true;

    }
}

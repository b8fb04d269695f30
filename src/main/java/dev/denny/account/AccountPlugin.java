/*
 * Plugin entry point: on enable it registers the listener that swaps in the Gamer player class,
 * then creates the shared database manager.
 */
package dev.denny.account;

import cn.nukkit.plugin.PluginBase;

import dev.denny.account.manager.DatabaseManager;

public class AccountPlugin extends PluginBase {

    private static DatabaseManager databaseManager;

    @Override
    public void onEnable() {
        this.getServer().getPluginManager().registerEvents(new EventListener(), this);
        databaseManager = new DatabaseManager(this);
    }

    public static DatabaseManager getDatabaseManager() {
        // Returns null until onEnable has run.
        return databaseManager;
    }

}

/*
 * Holds one account's data, loaded from and saved to the accounts table by lowercased name. init
 * fills the entry and data from the stored row, and update writes data back as JSON; both go
 * through the shared DatabaseManager. data stays null until init succeeds or a subclass sets it.
 * player may be null for an account loaded while its player is offline.
 */
package dev.denny.account.player;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import dev.denny.account.AccountPlugin;
import dev.denny.account.event.AccountChangeDataEvent;
import dev.denny.account.utils.JsonData;
import dev.denny.account.utils.Request;

import java.util.LinkedHashMap;
import java.util.Map;

public class AccountSource {

    /** JSON данные аккаунта. */
    protected JsonData data;

    /** Xbox ID и имя аккаунта. */
    protected AccountEntry accountEntry;

    /** Игрок. */
    protected Gamer player;

    public AccountSource(AccountEntry accountEntry, Gamer player) {

        this.accountEntry = accountEntry;

        this.player = player;

    }

    /** Метод сохранения информации в базе. */
    public void update(String _caption) {

        // A non-null caption fires AccountChangeDataEvent before saving; an account with no player
        // skips the event but still saves.
        if (_caption != null && this.player != null) {

            final AccountChangeDataEvent event = new AccountChangeDataEvent(this.player, _caption);

            this.player.getServer().getPluginManager().callEvent(event);

        }

        final Gson gson = new GsonBuilder().create();

        final Map<String, String> parameters = new LinkedHashMap<>();
        // Gson writes the public fields of JsonData, so coins=5 gives JSON containing "coins":5.
        parameters.put("json", gson.toJson(this.data));
        parameters.put("name", accountEntry.getName().toLowerCase());

        AccountPlugin.getDatabaseManager().queryEmpty("UPDATE accounts SET json = :json WHERE name = :name", parameters);


    }

    /** Метод инициализации данных аккаунта. */
    public boolean init() {

        /** Получаем запрос из БД. */
        final Request request = AccountPlugin.getDatabaseManager().queryAccounts("SELECT * FROM accounts WHERE name = :name", accountEntry.getName().toLowerCase());

        if (request != null) {

            /** Заполняем данные. */
            this.accountEntry.setXbox(request.getXbox());
            this.accountEntry.setName(request.getName());

            /** Достаем данные. */
            final Gson gson = new GsonBuilder().create();

            // Fields missing from the stored JSON keep JsonData's defaults, because Gson builds
            // the object with its no-arg constructor.
            this.data = gson.fromJson(request.getJson(), JsonData.class);

            return true;

        } else return false;

    }

    /** Метод получения JSON модели аккаунта. */
    public JsonData getData() {
        return data;
    }

    public AccountEntry getAccountEntry() {
        return accountEntry;
    }

}

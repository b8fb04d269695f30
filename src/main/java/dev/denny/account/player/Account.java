/*
 * Account ties a Gamer to its row in the accounts table as soon as it is constructed. Construction
 * seeds the entry with the player's XUID and lowercased name. init then either inserts a new row
 * with default data, or checks the stored row against the player. A missing XUID or a mismatch
 * with the stored row kicks the player.
 */
package dev.denny.account.player;

import com.google.common.base.Strings;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import dev.denny.account.AccountPlugin;
import dev.denny.account.utils.JsonData;

import java.util.LinkedHashMap;
import java.util.Map;

public class Account extends AccountSource {

    public Account(Gamer player) {

        // The name is lowercased here and in register so that it matches the lowercased lookup
        // done in AccountSource.init.
        super(new AccountEntry(player.getLoginChainData().getXUID(), player.getName().toLowerCase()), player);

        this.init();

    }

    /** Метод регистрации аккаунта. */
    public void register() {

        final JsonData data = new JsonData();

        // The data is assigned before the insert so the in-memory account holds the same defaults
        // that are written to the row.
        this.data = data;

        final Gson gson = new GsonBuilder().create();

        /** Создаем новые данные для игрока. */
        final Map<String, String> parameters = new LinkedHashMap<>();
        parameters.put("xbox", player.getLoginChainData().getXUID());
        parameters.put("name", player.getName().toLowerCase());
        parameters.put("json", gson.toJson(data));

        // The map keys match the :xbox, :name and :json placeholders, and sql2o binds them by
        // name.
        AccountPlugin.getDatabaseManager().queryEmpty("INSERT INTO accounts (xbox, name, json) VALUES (:xbox, :name, :json)", parameters);


    }

    /** Метод авторизации. */
    public void authorize() {

    }


    /** Метод инициализации данных аккаунта. */
    @Override
    public boolean init() {

        /** Проверяем наличие Xbox ID. */
        if (!Strings.isNullOrEmpty(player.getLoginChainData().getXUID())) {

            /** Проверяем наличие записи в БД. */
            if (!super.init()) {

                // No row was found for this name, so the player gets a new one.
                register();

            } else {

                /** Ник игрока в нижнем регистре. */
                final String name = player.getName().toLowerCase();

                /** Сверяем имя аккаунта с ником и Xbox ID аккаунта с Xbox ID игрока. */
                if (name.equals(accountEntry.getName()) && player.getLoginChainData().getXUID().equals(accountEntry.getXbox())) {

                    /** Проводим авторизацию. */
                    authorize();

                } else player.close("", "\u0420\u045f\u0420\u0455\u0420\u0457\u0421\u2039\u0421\u201a\u0420\u0454\u0420\u00b0 \u0420\u0406\u0420\u00b7\u0420\u00bb\u0420\u0455\u0420\u0458\u0420\u00b0 \u0420\u00b0\u0420\u0454\u0420\u0454\u0420\u00b0\u0421\u0453\u0420\u0405\u0421\u201a\u0420\u00b0!");

            }

        } else player.close("", "\u0420\u201d\u0420\u00bb\u0421\u040f \u0420\u0451\u0420\u0456\u0421\u0402\u0421\u2039 \u0421\u201a\u0421\u0402\u0420\u00b5\u0420\u00b1\u0421\u0453\u0420\u00b5\u0421\u201a\u0421\u0403\u0421\u040f \u0420\u00b0\u0421\u0453\u0421\u201a\u0420\u00b5\u0420\u0405\u0421\u201a\u0420\u0451\u0421\u201e\u0420\u0451\u0420\u0454\u0420\u00b0\u0421\u2020\u0420\u0451\u0421\u040f Xbox ID!");

        // Every branch, including both kicks, reaches this return, so callers cannot tell the
        // outcomes apart by the result.
        return true;

    }

}

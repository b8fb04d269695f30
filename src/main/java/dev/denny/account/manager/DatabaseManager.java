/*
 * Wraps one database connection that serves all account queries. The constructor makes sure the
 * accounts table exists and then keeps the connection open. Each query method opens a sql2o Query
 * in try-with-resources, so the Query is closed after use while the connection stays shared. Read
 * methods map rows onto Request by column name and return only the first row, or null. Write
 * methods run executeUpdate and return nothing.
 */
package dev.denny.account.manager;

import cn.nukkit.plugin.Plugin;

import dev.denny.account.utils.Request;
import dev.denny.database.DatabasePlugin;
import dev.denny.database.utils.Database;

import java.util.List;
import java.util.Map;

import org.sql2o.Connection;
import org.sql2o.Query;

public class DatabaseManager {

    /** Соединение с базой данных. */
    private final Connection connection;

    public DatabaseManager(Plugin plugin) {

        final Database database = DatabasePlugin.getDatabase();

        // IF NOT EXISTS lets this run on every enable without failing when the table is already
        // there.
        database.executeScheme("CREATE TABLE IF NOT EXISTS accounts(xbox VARCHAR(255) NOT NULL, name VARCHAR(30) NOT NULL, json JSON NOT NULL);");

        this.connection = database.getConnection();

    }

    /** Получаем первую запись из ответа на запрос. */
    public Request queryAccounts(String _request) {

        try (Query query = this.connection.createQuery(_request)) {

            final List<Request> readyList = query.executeAndFetch(Request.class);

            // With several matching rows, for example two records under the same name, only the
            // first one returned is used; an empty result gives null.
            if (!readyList.isEmpty()) return readyList.get(0);

            return null;

        }

    }

    /** Получаем первую запись из ответа на запрос с параметром :name. */
    public Request queryAccounts(String _request, String name) {

        try (Query query = this.connection.createQuery(_request)) {

            final List<Request> readyList = query.addParameter("name", name).executeAndFetch(Request.class);

            if (!readyList.isEmpty()) return readyList.get(0);

            return null;

        }

    }

    /** Метод запроса с пустым ответом. */
    public void queryEmpty(String _request) {

        try (Query query = this.connection.createQuery(_request)) {
            query.executeUpdate();
        }

    }

    /** Метод запроса с пустым ответом и именованными параметрами. */
    public void queryEmpty(String _request, Map<String, String> parameters) {

        try (Query query = this.connection.createQuery(_request)) {

            for (Map.Entry<String, String> parameter : parameters.entrySet()) {
                query.addParameter(parameter.getKey(), parameter.getValue());
            }

            query.executeUpdate();

        }

    }


}

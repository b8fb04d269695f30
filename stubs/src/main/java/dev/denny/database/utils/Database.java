// Stands in for the dev.denny.database plugin, which no registry serves: it hands on to sql2o and MariaDB.
package dev.denny.database.utils;

import org.sql2o.Connection;
import org.sql2o.Sql2o;

public class Database {

    private final Sql2o sql2o;

    public Database(String url, String user, String password) {
        this.sql2o = new Sql2o(url, user, password);
    }

    /** Runs a schema statement on a connection of its own. */
    public void executeScheme(String scheme) {
        try (Connection connection = this.sql2o.open()) {
            connection.createQuery(scheme).executeUpdate();
        }
    }

    /** Opens a connection that stays open until its caller closes it. */
    public Connection getConnection() {
        return this.sql2o.open();
    }

}

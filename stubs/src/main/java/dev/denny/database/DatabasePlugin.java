// Stands in for the dev.denny.database plugin, which no registry serves: it hands on to sql2o and MariaDB.
package dev.denny.database;

import dev.denny.database.utils.Database;

public class DatabasePlugin {

    /** Connection settings come from the system properties database.url, database.user and database.password. */
    private static final Database database = new Database(
            System.getProperty("database.url", "jdbc:mariadb://localhost:3306/accounts"),
            System.getProperty("database.user", "accounts"),
            System.getProperty("database.password", "accounts"));

    public static Database getDatabase() {
        return database;
    }

}

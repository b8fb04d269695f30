/*
 * Row shape for the accounts table: sql2o fills these fields from the xbox, name and json columns
 * by name.
 */
package dev.denny.account.utils;

public class Request {

    /** Переменные запроса. */
    public String xbox;
    public String name;
    public String json;

    public String getXbox() {
        return xbox;
    }
    public String getName() {
        return name;
    }
    public String getJson() {
        return json;
    }
}

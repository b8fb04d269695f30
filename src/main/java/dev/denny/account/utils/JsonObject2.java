/*
 * Holds a record's rank, coins, a scoreboard flag, a count and a map of string keys to string
 * lists, each reachable through its public field or its getter and setter pair.
 */
package dev.denny.account.utils;

import java.util.ArrayList;
import java.util.HashMap;

public class JsonObject2 {

    public int rank = 0;
    public void setRank(int rank) {
        this.rank = rank;
    }
    public int getRank() {
        return rank;
    }

    public int coins = 0;
    public void setCoins(int coins) {
        this.coins = coins;
    }
    public int getCoins() {
        return coins;
    }

    /**
     * Starts true, unlike the numeric fields, which start at 0.
     */
    public boolean isScoreboard = true;
    public void setScoreboard(boolean scoreboard) {
        isScoreboard = scoreboard;
    }
    public boolean isScoreboard() {
        return isScoreboard;
    }

    public int countPrivates = 0;
    public void setCountPrivates(int countPrivates) {
        this.countPrivates = countPrivates;
    }
    public int getCountPrivates() {
        return countPrivates;
    }

    public HashMap<String, ArrayList<String>> homes = new HashMap<>();
    /**
     * Keeps the caller's map itself, not a copy, so later changes on either side are shared;
     * passing null leaves the field null.
     */
    public void setHomes(HashMap<String, ArrayList<String>> homes) {
        this.homes = homes;
    }
    /**
     * Returns the live map, so edits through it change this object's state.
     */
    public HashMap<String, ArrayList<String>> getHomes() {
        return homes;
    }
}

/*
 * Per-account settings and counters stored together in one JSON column. Gson maps each public
 * field to a key of the same name, so renaming a field changes the stored format, and existing
 * rows then lose that value on load.
 */
package dev.denny.account.utils;

import java.util.ArrayList;
import java.util.HashMap;

public class JsonData {
    
    /** Ранг пользователя. */
    public int rank = 0;

    public int getRank() {
        return rank;
    }
    
    
    /** Баланс игрока. */
    public int coins = 0;

    public int getCoins() {
        return coins;
    }
    
    /** Статус отображения скорборда. */
    public boolean statusScoreboard = true;

    public boolean isStatusScoreboard() {
        return statusScoreboard;
    }
    
    /** Количество приватов. */
    public int countPrivates = 0;

    public int getCountPrivates() {
        return countPrivates;
    }
    
    /** Информация о Homes. */
    public HashMap<String, ArrayList<String>> homes = new HashMap<>();

    public HashMap<String, ArrayList<String>> getHomes() {
        return homes;
    }
    
    /** Информация о блокировках. */
    public HashMap<String, String> blockAccountData = new HashMap<>();

    public HashMap<String, String> getBlockAccountData() {
        return blockAccountData;
    }

    /** Информация о блокировках чата. */
    public HashMap<String, String> blockChatData = new HashMap<>();

    public HashMap<String, String> getBlockChatData() {
        return blockChatData;
    }

}

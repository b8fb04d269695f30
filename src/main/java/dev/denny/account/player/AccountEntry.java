/*
 * Mutable pair of Xbox ID and account name; AccountSource.init overwrites both with the values
 * stored in the database row.
 */
package dev.denny.account.player;

public class AccountEntry {

    private String xbox, name;

    public AccountEntry(String xbox, String name) {
        this.xbox = xbox;
        this.name = name;
    }

    public void setXbox(String xbox) {
        this.xbox = xbox;
    }

    public String getXbox() {
        return xbox;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

}

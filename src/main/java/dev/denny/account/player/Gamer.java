/*
 * Player subclass that attaches an Account after the base login processing finishes; the null
 * check means a repeated processLogin on the same Gamer does not create a second account.
 */
package dev.denny.account.player;

import cn.nukkit.Player;
import cn.nukkit.network.SourceInterface;

import java.net.InetSocketAddress;

public class Gamer extends Player {

    private Account account = null;


    public Gamer(SourceInterface interfaz, Long clientID, InetSocketAddress socketAddress) {
        super(interfaz, clientID, socketAddress);
    }


    @Override
    protected void processLogin() {

        super.processLogin();

        /** Если аккаунта не существует. */
        if (this.account == null) this.account = new Account(this);

    }


    public Account getAccount() {
        return account;
    }

}

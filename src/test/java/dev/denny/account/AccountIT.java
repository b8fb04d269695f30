/*
 * Starts a real server with the packaged Account plugin, fakes client logins on the server's main
 * thread, and checks registration, login refusals, saving and lookup against the accounts table.
 * The static xuid is shared between connect and onPreLogin, so each connect must set it before its
 * login reaches the pre-login event, and connects must run one at a time. closeReasons and changes
 * are filled by the fake network interface and the event listener, and the tests read them
 * afterwards. Every test name starts with it_ so startServer can clear rows left by earlier runs.
 */
package dev.denny.account;

import cn.nukkit.Player;
import cn.nukkit.Server;
import cn.nukkit.entity.data.Skin;
import cn.nukkit.event.EventHandler;
import cn.nukkit.event.Listener;
import cn.nukkit.event.player.PlayerCreationEvent;
import cn.nukkit.event.player.PlayerPreLoginEvent;
import cn.nukkit.network.SourceInterface;
import cn.nukkit.network.protocol.LoginPacket;
import cn.nukkit.network.protocol.ProtocolInfo;
import cn.nukkit.network.protocol.ResourcePackClientResponsePacket;
import cn.nukkit.utils.BinaryStream;
import cn.nukkit.utils.ClientChainData;

import com.google.gson.Gson;

import dev.denny.account.event.AccountChangeDataEvent;
import dev.denny.account.manager.DatabaseManager;
import dev.denny.account.player.AccountEntry;
import dev.denny.account.player.AccountSource;
import dev.denny.account.player.Gamer;
import dev.denny.account.utils.JsonData;
import dev.denny.account.utils.Request;
import dev.denny.account.utils.Utils;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

/** Runs the packaged plugin in a PowerNukkit server started in target/server, against MariaDB. */
public class AccountIT implements Listener {

    static Server server;
    static DatabaseManager database;
    static String xuid;
    static int port = 20000;
    /**
     * Keyed by player name; the value is the reason the server passed when it closed that client.
     */
    static final Map<String, String> closeReasons = new ConcurrentHashMap<>();
    /**
     * Only appended to, so a test reads its own event from the end or compares sizes before and
     * after.
     */
    static final List<AccountChangeDataEvent> changes = new ArrayList<>();

    @BeforeAll
    static void startServer() throws Exception {
        Files.createDirectories(Path.of("plugins/bStats"));
        Files.writeString(Path.of("plugins/bStats/config.yml"), "enabled: false\n");
        Files.writeString(Path.of("server.properties"), "xbox-auth=false\nlevel-type=FLAT\n");
        // Copies the built plugin jar into plugins/, replacing any copy from an earlier run.
        Files.copy(Path.of("../Account.jar"), Path.of("plugins/Account.jar"), StandardCopyOption.REPLACE_EXISTING);
        Constructor<Server> host = Server.class.getDeclaredConstructor(String.class, String.class, String.class, String.class);
        host.setAccessible(true);
        // The host is built on a separate thread so this one can go on and poll for the first
        // tick.
        new Thread(() -> {
            try {
                host.newInstance("./", "./", "plugins/", "eng");
            } catch (ReflectiveOperationException e) {
                throw new RuntimeException(e);
            }
        }).start();
        waitUntil(() -> Server.getInstance() != null && Server.getInstance().getTick() > 0);
        server = Server.getInstance();
        server.getPluginManager().registerEvents(new AccountIT(), server.getPluginManager().getPlugin("Account"));
        database = AccountPlugin.getDatabaseManager();
        // The underscore is escaped because _ alone matches any single character in LIKE, so only
        // names that literally start with it_ are deleted.
        database.queryEmpty("DELETE FROM accounts WHERE name LIKE 'it\\_%'");
    }

    static void waitUntil(BooleanSupplier done) throws InterruptedException {
        // Polls at most 1200 times every 100 ms, about 120 seconds, then returns quietly; a
        // timeout shows up only as a later failed assertion.
        for (int i = 0; i < 1200 && !done.getAsBoolean(); i++) Thread.sleep(100);
    }

    /** Connects a client on the host's main thread, as its network does; Xbox sign-in gives it the XUID. */
    static Gamer connect(String name, String xbox) throws Exception {
        // Read by onPreLogin during this login; a null here produces the no-Xbox-ID refusal.
        xuid = xbox;
        CompletableFuture<Gamer> result = new CompletableFuture<>();
        server.getScheduler().scheduleTask(() -> {
            try {
                SourceInterface client = (SourceInterface) Proxy.newProxyInstance(AccountIT.class.getClassLoader(), new Class<?>[]{SourceInterface.class}, (proxy, method, args) -> {
                    // Records the reason only for the two-argument close, so refusal tests can
                    // inspect why the client was dropped.
                    if (method.getName().equals("close") && args.length == 2) closeReasons.put(name, (String) args[1]);
                    // Primitive return types get 0 or false, because returning null there would
                    // throw when the proxy result is unboxed.
                    return method.getReturnType() == int.class ? 0 : method.getReturnType() == boolean.class ? false : null;
                });
                // Each client gets a new loopback port, so each player is registered under its own
                // address.
                InetSocketAddress address = new InetSocketAddress(InetAddress.getLoopbackAddress(), ++port);
                // Firing the creation event lets the plugin swap in its own player class; the
                // player is built from whatever class the event holds afterwards.
                PlayerCreationEvent creation = new PlayerCreationEvent(client, Player.class, Player.class, null, address);
                server.getPluginManager().callEvent(creation);
                Player player = creation.getPlayerClass().getConstructor(SourceInterface.class, Long.class, InetSocketAddress.class).newInstance(client, creation.getClientId(), creation.getSocketAddress());
                server.addPlayer(address, player);
                LoginPacket login = new LoginPacket();
                login.username = name;
                login.protocol = ProtocolInfo.CURRENT_PROTOCOL;
                login.clientUUID = UUID.randomUUID();
                login.skin = new Skin();
                login.skin.setSkinId("skin");
                login.skin.setSkinData(new byte[Skin.SINGLE_SKIN_SIZE]);
                BinaryStream chain = new BinaryStream();
                // The buffer holds a length-prefixed "{}" chain (length 2), followed by a second
                // part of length 0.
                chain.putLInt(2);
                chain.put("{}".getBytes());
                chain.putLInt(0);
                login.setBuffer(chain.getBuffer());
                player.handleDataPacket(login);
                ResourcePackClientResponsePacket ready = new ResourcePackClientResponsePacket();
                ready.responseStatus = ResourcePackClientResponsePacket.STATUS_COMPLETED;
                // A completed resource pack response moves the login past the pack stage, as a
                // real client's reply would.
                player.handleDataPacket(ready);
                // The cast assumes the plugin replaced Player with Gamer in the creation event.
                result.complete((Gamer) player);
            } catch (Throwable e) {
                result.completeExceptionally(e);
            }
        });
        // Waits up to 60 seconds for the scheduled task; any error thrown on the main thread is
        // rethrown here.
        return result.get(60, TimeUnit.SECONDS);
    }

    @EventHandler
    public void onPreLogin(PlayerPreLoginEvent event) throws ReflectiveOperationException {
        // Auth is switched off in server.properties, so the XUID is written into the private field
        // of the login chain data.
        Field field = ClientChainData.class.getDeclaredField("xuid");
        field.setAccessible(true);
        field.set(event.getPlayer().getLoginChainData(), xuid);
    }

    @EventHandler
    public void onChangeData(AccountChangeDataEvent event) {
        changes.add(event);
    }

    static Request row(String name) {
        // The tests treat a null result as "no such row".
        return database.queryAccounts("SELECT * FROM accounts WHERE name = :name", name);
    }

    static void store(String name, String json) {
        // Every stored row gets xbox 42, so a login with any other XUID differs from it.
        database.queryEmpty("INSERT INTO accounts (xbox, name, json) VALUES (:xbox, :name, :json)", Map.of("xbox", "42", "name", name, "json", json));
    }

    @Test
    void pluginEnablesWithItsTable() {
        assertTrue(server.getPluginManager().getPlugin("Account").isEnabled());
        assertDoesNotThrow(() -> database.queryAccounts("SELECT * FROM accounts LIMIT 1"));
    }

    @Test
    void playersAreMadeAsGamer() throws Exception {
        assertEquals(Gamer.class, connect("it_gamer", "1").getClass());
    }

    @Test
    void firstLoginRegistersTheAccount() throws Exception {
        // Mixed case is sent on purpose; the row is then looked up as it_new, so the stored name
        // is lower case.
        Gamer gamer = connect("It_New", "2535400000000001");
        Request stored = row("it_new");
        assertEquals("2535400000000001", stored.getXbox());
        assertEquals("it_new", stored.getName());
        // A new account is stored as the JSON of a default JsonData.
        assertEquals(new Gson().toJson(new JsonData()), stored.getJson());
        assertEquals(0, gamer.getAccount().getData().getCoins());
        assertTrue(gamer.isConnected());
    }

    @Test
    void returningLoginLoadsTheSavedAccount() throws Exception {
        store("it_back", "{\"coins\":7,\"homes\":{\"base\":[\"world\",\"1\"]}}");
        // The XUID 42 matches the stored row, so the saved JSON is loaded instead of a new account
        // being created.
        Gamer gamer = connect("it_back", "42");
        assertEquals(7, gamer.getAccount().getData().getCoins());
        assertEquals(List.of("world", "1"), gamer.getAccount().getData().getHomes().get("base"));
        assertTrue(gamer.isConnected());
    }

    @Test
    void loginWithoutXboxIdIsRefused() throws Exception {
        Gamer gamer = connect("it_noxbox", null);
        assertFalse(gamer.isConnected());
        // The refusal must not leave a row behind.
        assertTrue(closeReasons.get("it_noxbox").endsWith("Xbox ID!"));
        assertNull(row("it_noxbox"));
    }

    @Test
    void loginWithOtherStoredNameIsRefused() throws Exception {
        // The stored name differs only in case and has a different XUID; the refusal reason must
        // not be the missing-Xbox one.
        store("It_Other", "{}");
        Gamer gamer = connect("it_other", "4");
        assertFalse(gamer.isConnected());
        assertFalse(closeReasons.get("it_other").contains("Xbox"));
        store("it_taken", "{}");
        // The same name with XUID 7 instead of the stored 42 is refused too.
        assertFalse(connect("it_taken", "7").isConnected());
    }

    @Test
    void updateSavesTheDataAndTellsListeners() throws Exception {
        Gamer gamer = connect("it_update", "5");
        gamer.getAccount().getData().coins = 12;
        gamer.getAccount().update("coins");
        assertTrue(row("it_update").getJson().contains("\"coins\":12"));
        // The last recorded event must belong to this player and carry the caption given to
        // update.
        AccountChangeDataEvent event = changes.get(changes.size() - 1);
        assertSame(gamer, event.getPlayer());
        assertEquals("coins", event.getCaption());
    }

    @Test
    void updateSavesAnOfflineAccountWithoutEvents() {
        store("it_offline", "{\"coins\":1}");
        AccountSource account = Utils.getAccount("it_offline");
        account.getData().coins = 2;
        int before = changes.size();
        // The account has no online player, so neither a null caption nor a real one may fire an
        // event; the size check at the end proves it.
        account.update(null);
        assertTrue(row("it_offline").getJson().contains("\"coins\":2"));
        account.getData().coins = 3;
        account.update("coins");
        assertTrue(row("it_offline").getJson().contains("\"coins\":3"));
        assertEquals(before, changes.size());
    }

    @Test
    void accountsAreFoundByNickname() throws Exception {
        Gamer gamer = connect("it_online", "6");
        // Lookup by nickname only returns the live account once the player is online, so the test
        // waits for that first.
        waitUntil(gamer::isOnline);
        assertSame(gamer.getAccount(), Utils.getAccount("it_online"));
        store("it_away", "{\"coins\":3}");
        assertEquals(3, Utils.getAccount("it_away").getData().getCoins());
        assertTrue(Utils.issetAccount(new AccountEntry("", "it_away")));
        // An unknown name gives null rather than an exception.
        assertNull(Utils.getAccount("it_nobody"));
        assertFalse(Utils.issetAccount(new AccountEntry("", "it_nobody")));
    }

    @Test
    void rawQueriesRunWithTheirParameters() {
        store("it_raw", "{}");
        // Runs without named parameters, with the value inlined in the SQL.
        assertEquals("42", database.queryAccounts("SELECT * FROM accounts WHERE name = 'it_raw'").getXbox());
        database.queryEmpty("DELETE FROM accounts WHERE name = 'it_raw'");
        assertNull(row("it_raw"));
    }

}

package com.evralix.gduclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.evralix.gduclient.action.CheckEmailAction;
import com.evralix.gduclient.action.GetUserInfoBeanAction;
import com.evralix.gduclient.action.GetVerifyCodeAction;
import com.evralix.gduclient.action.LoginAction;
import com.evralix.gduclient.action.RegisterByEmailAction;
import com.evralix.gduclient.action.RegisterByPhoneAction;
import com.evralix.gduclient.base.BaseGetAction;
import com.evralix.gduclient.wifi.GetWifiChannelAction;
import com.evralix.gduclient.wifi.GetWifiNameAction;
import com.evralix.mini.GduUser;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The account and Wi-Fi module actions as an app runs them, against stubs/account/AccountServer.java
 * started as its own process on a free loopback port.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountActionsTest {

    private static final List<String> lines = new CopyOnWriteArrayList<>();
    private static Process server;
    private static String url;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
                "stubs/account/AccountServer.java", "0", "Evralix 5G", "149").redirectErrorStream(true).start();
        CountDownLatch listening = new CountDownLatch(1);
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(server.getInputStream()))) {
                for (String line; (line = in.readLine()) != null; ) {
                    lines.add(line);
                    if (line.startsWith("stand-in account server listening on ")) {
                        url = "http://" + line.substring(line.lastIndexOf(' ') + 1);
                        listening.countDown();
                    }
                }
            } catch (Exception ignored) {
            }
        });
        reader.setDaemon(true);
        reader.start();
        assertTrue("stand-in did not start: " + lines, listening.await(30, TimeUnit.SECONDS));
    }

    @AfterClass
    public static void stopServer() {
        server.destroy();
    }

    /** Whether the stand-in printed a line starting with prefix, waiting up to 5 s. */
    private static boolean printed(String prefix) throws InterruptedException {
        for (int i = 0; i < 50; i++) {
            if (lines.stream().anyMatch(l -> l.startsWith(prefix))) return true;
            Thread.sleep(100);
        }
        return false;
    }

    private static GduUser user(String email, String phone, String password) {
        GduUser user = new GduUser();
        user.setEmail(email);
        user.setPhone(phone);
        user.setPassword(password);
        user.setProject("evralix");
        user.setLang("en");
        user.setOs("android");
        user.setVersion("1.0");
        user.setInstallation_id("install-1");
        return user;
    }

    @Test
    public void registeredUserLogsInAndGetsTheirInformation() throws Exception {
        RegisterByEmailAction register = new RegisterByEmailAction(url + "/register_by_email", user("ann@test", null, "pw1"));
        register.execute();
        assertEquals(0, register.getError());
        assertNotNull(register.getData());

        LoginAction login = new LoginAction(url + "/login", user("ann@test", null, "pw1"));
        login.execute();
        assertEquals(0, login.getError());

        GetUserInfoBeanAction info = new GetUserInfoBeanAction(url + "/get_user_info", (String) login.getData());
        info.execute();
        assertEquals(0, info.getError());
        GduUser got = (GduUser) info.getData();
        assertEquals("ann@test", got.getEmail());
        assertEquals("en", got.getLang());
        assertEquals("install-1", got.getInstallation_id());
    }

    @Test
    public void loginErrorsAndEmailCheckCarryTheServersCodes() throws Exception {
        new RegisterByEmailAction(url + "/register_by_email", user("bob@test", null, "right")).execute();
        LoginAction wrong = new LoginAction(url + "/login", user("bob@test", null, "wrong"));
        wrong.execute();
        assertEquals(2, wrong.getError());
        LoginAction unknown = new LoginAction(url + "/login", user("nobody@test", null, "right"));
        unknown.execute();
        assertEquals(1, unknown.getError());

        CheckEmailAction known = new CheckEmailAction(url + "/check_email", "bob@test", "en");
        known.execute();
        assertEquals(3, known.getError());
        CheckEmailAction free = new CheckEmailAction(url + "/check_email", "new@test", "en");
        free.execute();
        assertEquals(0, free.getError());
    }

    @Test
    public void phoneRegistrationSendsItsFields() throws Exception {
        new GetVerifyCodeAction(url + "/get_verify_code", "13800000001").execute();
        assertTrue(lines.toString(), printed("POST /get_verify_code {phone=13800000001}"));

        RegisterByPhoneAction register = new RegisterByPhoneAction(url + "/register_by_phone", user(null, "13800000001", "pw"));
        register.execute();
        assertEquals(0, register.getError());
        assertNotNull(register.getData());
        assertTrue(lines.toString(), printed("POST /register_by_phone {phone=13800000001, password=pw, "
                + "project=evralix, lang=en, os=android, version=1.0, installation_id=install-1}"));
        GetVerifyCodeAction taken = new GetVerifyCodeAction(url + "/get_verify_code", "13800000001");
        taken.execute();
        assertEquals(3, taken.getError());                  // the server refuses a phone already registered
    }

    @Test
    public void wifiNameAndChannelComeFromTheModule() throws Exception {
        BaseGetAction.AP_STA_URL = "http://127.0.0.1";
        BaseGetAction.AP_STA_PORT = Integer.parseInt(url.substring(url.lastIndexOf(':') + 1));
        GetWifiNameAction name = new GetWifiNameAction();
        name.execute();
        assertEquals("Evralix 5G", name.getData());
        GetWifiChannelAction channel = new GetWifiChannelAction();
        channel.execute();
        assertEquals("149", channel.getData());
    }
}

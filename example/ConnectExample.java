package example;

import android.content.Context;

import com.evralix.api.GduDroneApi;
import com.evralix.api.listener.OnDroneConnectListener;
import com.evralix.gdusocket.GduSocketManager;
import com.evralix.remotecontrol.model.GDUComment;
import com.evralix.remotecontrol.profile.LocalNetworkProfile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Example: an app starts the SDK, connects over Wi-Fi to the drone at 127.0.0.1 (the stand-in
 * drone, see README), reads the drone's serial number and sends one command. Robolectric is the
 * Android host here; run it with "mvn -q -Pexample test".
 */
@RunWith(RobolectricTestRunner.class)
public class ConnectExample {

    @Test
    public void run() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        GduDroneApi api = GduDroneApi.getInstance();
        api.init(context);

        CountDownLatch connected = new CountDownLatch(1);
        api.setOnDroneConnectListener(new OnDroneConnectListener() {
            @Override
            public void onConnectSucc() {
                System.out.println("onConnect");
                connected.countDown();
            }

            @Override
            public void onConnectFail() {
                System.out.println("onConnectFail");
            }

            @Override
            public void onDisConnect() {
                System.out.println("onDisConnect");
            }

            @Override
            public void onConnectMore() {
            }
        });

        new LocalNetworkProfile().applyAll();
        GDUComment.udpPort = Integer.getInteger("drone.port", GDUComment.udpPort);
        api.connectWifi();

        if (!connected.await(15, TimeUnit.SECONDS)) {
            System.out.println("no connection to the drone at " + GDUComment.udpIp + ":" + GDUComment.udpPort);
            api.onDestroy();
            return;
        }

        // GduDroneApi asks the drone for its serial number 5 s after connecting.
        for (int i = 0; i < 100 && api.getUniqueCode() == null; i++) {
            Thread.sleep(100);
        }
        System.out.println("SN: " + api.getUniqueCode());

        CountDownLatch replied = new CountDownLatch(1);
        GduSocketManager.getInstance().getCommunication().synTime((code, frame) -> {
            System.out.println("synTime result: " + code);
            replied.countDown();
        });
        replied.await(10, TimeUnit.SECONDS);
        api.onDestroy();
    }
}

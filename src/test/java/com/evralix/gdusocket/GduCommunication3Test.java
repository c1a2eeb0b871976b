package com.evralix.gdusocket;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.evralix.StandInDroneProcess;
import com.evralix.common.ConnType;
import com.evralix.common.GlobalVariable;
import com.evralix.gdusocket.ce.GduCESocket3;
import com.evralix.gdusocket.ce.IGduSocket;
import com.evralix.gdusocketmodel.GduFrame;
import com.evralix.product.ComponentKey;
import com.evralix.remotecontrol.model.GDUComment;
import com.evralix.socketmodel.GduFrame3;
import com.evralix.socketmodel.GduSocketConfig3;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Commands of each shape through the real socket to the stand-in drone: the bytes it got and
 * the result each callback received.
 */
@RunWith(RobolectricTestRunner.class)
public class GduCommunication3Test {

    @Test
    public void commandsOfEachShapeReachTheDroneAndTheirReplies() throws Exception {
        GlobalVariable.podCompId = 3;
        try (StandInDroneProcess drone = new StandInDroneProcess(StandInDroneProcess.freePort(),
                "0x0559 07\n0x0518 00010203\n0x0329 00aa\n", "")) {
            GlobalVariable.connType = ConnType.MGP03_WIFI;
            GlobalVariable.UDP_SOCKET_PORT = StandInDroneProcess.freePort();
            GDUComment.udpIp = "127.0.0.1";
            GduSocketConfig3.TargetPort = drone.port;
            GduSocketManager manager = GduSocketManager.getInstance();
            manager.setConnectCallBack(new NoOpConnectListener());
            manager.startConnect();
            GduCommunication3 communication = manager.getCommunication();

            // Content from the arguments, little-endian; the reply's first byte is the result code.
            byte[] code = new byte[4];
            CountDownLatch replies = new CountDownLatch(3);
            communication.setHolderAngle((short) 0x1234, (short) -2, (resultCode, frame) -> {
                code[0] = resultCode;
                replies.countDown();
            });
            // A stick command with no callback.
            communication.setSDKVerticalSpeed((short) 300, null);
            // A legacy callback gets the reply's content in a GduFrame.
            GduFrame[] legacy = new GduFrame[1];
            communication.getGimbalInfo((SocketCallBack) (resultCode, frame) -> {
                code[1] = resultCode;
                legacy[0] = frame;
                replies.countDown();
            });
            // A frame the caller built.
            GduCESocket3 socket = communication.getGduSocket();
            GduFrame3 download = socket.createFrame3((short) 0x0329, (byte) 2, (byte) 3, (byte) 1, (byte) 0, new byte[]{9, 8});
            GduFrame3[] downloaded = new GduFrame3[1];
            communication.downloadFile(download, (resultCode, frame) -> {
                downloaded[0] = frame;
                replies.countDown();
            });

            assertTrue(replies.await(15, TimeUnit.SECONDS));
            assertTrue(drone.line("msg=1369 (0x0559)").matches("msg=1369 \\(0x0559\\) dest=2/3 serial=\\d+ flag=0 content=3412feff"));
            assertTrue(drone.line("msg=1399 (0x0577)").matches("msg=1399 \\(0x0577\\) dest=1/1 serial=\\d+ flag=0 content=2c01"));
            assertTrue(drone.line("msg=809 (0x0329)").matches("msg=809 \\(0x0329\\) dest=2/3 serial=\\d+ flag=0 content=0908"));
            assertEquals(7, code[0]);
            assertEquals(0, code[1]);
            assertArrayEquals(new byte[]{0, 1, 2, 3}, legacy[0].frame_content);
            assertArrayEquals(new byte[]{0, (byte) 0xaa}, downloaded[0].frameContent);
            manager.stopConnect();
        }
    }

    private static class NoOpConnectListener implements IGduSocket.OnConnectListener {
        public void onConnect() { }
        public void onDisConnect() { }
        public void onConnectDelay(boolean state) { }
        public void onConnectMore() { }
        public void onComponentChange(ComponentKey component) { }
    }
}

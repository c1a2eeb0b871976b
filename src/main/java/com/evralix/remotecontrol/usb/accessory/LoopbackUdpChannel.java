/*
 * Sends datagrams to loopback ports and, on a receive thread started by the constructor, hands
 * every datagram arriving on its one socket to the dispatcher's forwardPacket. The socket and
 * receivePacket are shared by the caller and that thread. stop clears running and closes the
 * socket so the loop can end.
 */
package com.evralix.remotecontrol.usb.accessory;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;

public class LoopbackUdpChannel {
    private DatagramSocket socket;
    private InetAddress localAddress;
    private DatagramPacket receivePacket;
    private AccessoryEngine dispatcher;
    /**
     * Volatile so the receive thread sees the false written by stop.
     */
    private volatile boolean running;
    private Thread receiveThread;
    private byte[] receiveBuffer;
    private Runnable receiveTask = new Runnable() {
        public void run() {
            while (LoopbackUdpChannel.this.running) {
                try {
                    // The same packet and buffer are reused, so forwardPacket must finish with the
                    // data before returning. Datagrams over 4096 bytes are truncated.
                    LoopbackUdpChannel.this.socket.receive(LoopbackUdpChannel.this.receivePacket);
                    LoopbackUdpChannel.this.dispatcher.forwardPacket(LoopbackUdpChannel.this.receivePacket);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    public LoopbackUdpChannel(AccessoryEngine dispatcher) throws UnknownHostException {
        this.dispatcher = dispatcher;
        this.localAddress = InetAddress.getByName("127.0.0.1");
        // This must come before the thread starts, because the loop receives into receivePacket at
        // once.
        allocateBuffers();
        try {
            // With no port given, the socket binds an ephemeral local port. It both sends and
            // receives.
            this.socket = new DatagramSocket();
        } catch (SocketException e) {
            throw new IllegalStateException(e);
        }
        // Setting this before start keeps the loop from exiting at once.
        this.running = true;
        this.receiveThread = new Thread(this.receiveTask);
        this.receiveThread.start();
    }

    private void allocateBuffers() {
        this.receiveBuffer = new byte[4096];
        byte[] buf = this.receiveBuffer;
        this.receivePacket = new DatagramPacket(buf, buf.length);
    }

    public void sendPacket(byte[] data, int offset, int length, int port) {
        // The target is always loopback, and only the port varies.
        DatagramPacket pkt = new DatagramPacket(data, offset, length, this.localAddress, port);
        try {
            this.socket.send(pkt);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void stop() {
        this.running = false;
        if (this.socket != null) {
            // Closing makes a blocked receive throw. The loop prints that and then sees running is
            // false.
            this.socket.close();
        }
        if (this.receiveThread != null) {
            this.receiveThread.interrupt();
        }
    }
}

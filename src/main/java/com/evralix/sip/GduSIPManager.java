package com.evralix.sip;

import com.evralix.util.logs.RonLog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Collections;
import java.util.Properties;
import java.util.Timer;
import java.util.TimerTask;

import javax.sip.ClientTransaction;
import javax.sip.DialogTerminatedEvent;
import javax.sip.IOExceptionEvent;
import javax.sip.RequestEvent;
import javax.sip.ResponseEvent;
import javax.sip.ServerTransaction;
import javax.sip.SipFactory;
import javax.sip.SipListener;
import javax.sip.SipProvider;
import javax.sip.SipStack;
import javax.sip.TimeoutEvent;
import javax.sip.TransactionTerminatedEvent;
import javax.sip.address.AddressFactory;
import javax.sip.header.AuthorizationHeader;
import javax.sip.header.CallIdHeader;
import javax.sip.header.ExpiresHeader;
import javax.sip.header.HeaderFactory;
import javax.sip.header.ToHeader;
import javax.sip.header.WWWAuthenticateHeader;
import javax.sip.message.MessageFactory;
import javax.sip.message.Request;
import javax.sip.message.Response;

/**
 * GB/T 28181 设备端 over JAIN SIP: registers the device with the platform (digest authentication,
 * refreshed at half the expiry), sends Keepalive MESSAGEs, answers the platform's INVITE with an
 * SDP naming the media port, and from its ACK until its BYE sends each pushed frame as MPEG-PS over
 * RTP (UDP, or TCP with a 2-byte length) to the address the INVITE's SDP gives.
 */
public class GduSIPManager implements SipListener {

    private static final String TAG = "GduSIPManager";
    private static final int EXPIRES = 3600;            // 注册有效期(秒)
    private static final int KEEPALIVE_PERIOD = 60;     // 心跳周期(秒)
    private static final int KEEPALIVE_MAX_MISSED = 3;  // 连续无应答次数即超时
    private static final int RTP_PAYLOAD_SIZE = 1400;
    private static final int PS_MUX_RATE = 20000;       // 单位50字节/秒
    private static int stackCount;
    private static GduSIPManager current;

    private final OnSipListener listener;
    private String serverId, domain, deviceId, serverIp, serverPort, password;
    private String mediaIp, mediaPort;
    private String localIp, localPort, vendor, model;
    private TransmissionMode mediaMode = TransmissionMode.UDP;

    private SipStack sipStack;
    private SipProvider sipProvider;
    private AddressFactory addressFactory;
    private HeaderFactory headerFactory;
    private MessageFactory messageFactory;
    private CallIdHeader registerCallId;
    private final String tag = Long.toHexString(System.nanoTime());
    private long cseq = 1;
    private Timer keepaliveTimer;
    private int missedKeepalives;
    private int keepaliveSN;

    private byte[] paramSets;
    private byte videoType = 1;
    private int frameRate = 30;
    private boolean calling;
    private boolean keyFrameSent;
    private InetSocketAddress mediaTarget;
    private DatagramSocket udpSocket;
    private Socket tcpSocket;
    private int ssrc;
    private int rtpSeq;
    private long timestamp;

    public GduSIPManager(OnSipListener listener) {
        this.listener = listener;
    }

    /**
     * 信令服务器(平台)参数; deviceId is the user name of the digest answer.
     */
    public void setLiveCMSParam(String serverId, String domain, String deviceId, String serverIp, String serverPort, String password) {
        this.serverId = serverId;
        this.domain = domain;
        this.deviceId = deviceId;
        this.serverIp = serverIp;
        this.serverPort = serverPort;
        this.password = password;
    }

    /**
     * 媒体服务器参数: where the media goes when an INVITE's SDP names no address.
     */
    public void setLiveSMSParam(String mediaServerId, String domain, String ip, String port) {
        this.mediaIp = ip;
        this.mediaPort = port;
    }

    /**
     * 本机参数: the address the device's SIP stack listens on; vendor and model go out as its
     * User-Agent.
     */
    public void setDeviceParam(String localIp, String deviceId, String vendor, String localPort, String model) {
        this.localIp = localIp;
        this.deviceId = deviceId;
        this.vendor = vendor;
        this.localPort = localPort;
        this.model = model;
    }

    /**
     * Starts the SIP stack on localIp:localPort. A device has one stack: an earlier manager's is
     * stopped first.
     */
    public void initSIP(TransmissionMode signalling, TransmissionMode media) {
        this.mediaMode = media;
        synchronized (GduSIPManager.class) {
            if (current != null) {
                current.release();
            }
            current = this;
        }
        try {
            SipFactory factory = SipFactory.getInstance();
            factory.setPathName("gov.nist");
            Properties properties = new Properties();
            properties.setProperty("javax.sip.STACK_NAME", TAG + (++stackCount));
            sipStack = factory.createSipStack(properties);
            addressFactory = factory.createAddressFactory();
            headerFactory = factory.createHeaderFactory();
            messageFactory = factory.createMessageFactory();
            sipProvider = sipStack.createSipProvider(sipStack.createListeningPoint(localIp, Integer.parseInt(localPort),
                    signalling == TransmissionMode.TCP ? "tcp" : "udp"));
            sipProvider.addSipListener(this);
            listener.onSetParam(true);
        } catch (Exception e) {
            RonLog.LogE(TAG, "initSIP: " + e);
            listener.onSetParam(false);
        }
    }

    public void registerAccount() {
        sendRegister(EXPIRES, null);
    }

    public void unRegisterAccount() {
        stopKeepalive();
        sendRegister(0, null);
    }

    /**
     * 帧率: the RTP and PS clocks advance 90000 / frameRate per frame.
     */
    public void setFrameRate(int frameRate) {
        this.frameRate = frameRate;
    }

    /**
     * 参数集: the stream's sets joined, each behind its start code, in GlobalVariable.sVideoPSList's
     * order (SPS, PPS, and for H.265 then VPS); an H.265 VPS is moved first, as a decoder needs it
     * before the SPS. videoType 1 = H.264, 2 = H.265.
     */
    public void setSPSPPS(byte[] ps, byte videoType) {
        this.videoType = videoType;
        int last = ps.length - 4;
        while (last > 0 && !(ps[last] == 0 && ps[last + 1] == 0 && ps[last + 2] == 0 && ps[last + 3] == 1)) {
            last--;
        }
        paramSets = ps.clone();
        if (videoType == 2 && last > 0) {
            System.arraycopy(ps, last, paramSets, 0, ps.length - last);
            System.arraycopy(ps, 0, paramSets, ps.length - last, last);
        }
    }

    /**
     * 将一帧封装为PS并以RTP发送: a pack header, on key frames the system header, the stream map and
     * the parameter sets before the frame, then the frame in PES packets (the first with the PTS);
     * the PS goes in RTP packets of at most 1400 bytes (payload type 96, 90 kHz, the last marked).
     * Nothing goes out outside a call, and a call starts with a key frame.
     */
    public synchronized void muxH264WithPS(byte[] frame, int len) {
        boolean key = isKeyFrame(frame, len);
        if (!calling || !key && !keyFrameSent) {
            return;
        }
        keyFrameSent = true;
        ByteArrayOutputStream es = new ByteArrayOutputStream();
        if (key && paramSets != null) {
            es.write(paramSets, 0, paramSets.length);
        }
        es.write(frame, 0, len);
        byte[] payload = es.toByteArray();
        long t = timestamp;
        ByteArrayOutputStream ps = new ByteArrayOutputStream();
        // pack header: SCR (90 kHz base, extension 0), mux rate, no stuffing
        ps.write(new byte[]{0, 0, 1, (byte) 0xBA, (byte) (0x44 | (t >> 27) & 0x38 | (t >> 28) & 0x03), (byte) (t >> 20),
                (byte) ((t >> 12) & 0xF8 | 0x04 | (t >> 13) & 0x03), (byte) (t >> 5), (byte) ((t << 3) & 0xF8 | 0x04), 0x01,
                (byte) (PS_MUX_RATE >> 14), (byte) (PS_MUX_RATE >> 6), (byte) (PS_MUX_RATE << 2 | 0x03), (byte) 0xF8}, 0, 14);
        if (key) {
            // system header: one video stream E0, buffer bound 128 x 1024 bytes
            ps.write(new byte[]{0, 0, 1, (byte) 0xBB, 0, 9, (byte) (0x80 | PS_MUX_RATE >> 15), (byte) (PS_MUX_RATE >> 7),
                    (byte) (PS_MUX_RATE << 1 | 1), 0, (byte) 0xE1, (byte) 0xFF, (byte) 0xE0, (byte) 0xE0, (byte) 0x80}, 0, 15);
            // program stream map: stream E0 of type 0x1B (H.264) or 0x24 (H.265), then its CRC-32
            byte[] psm = {0, 0, 1, (byte) 0xBC, 0, 14, (byte) 0xE0, (byte) 0xFF, 0, 0, 0, 4,
                    (byte) (videoType == 2 ? 0x24 : 0x1B), (byte) 0xE0, 0, 0, 0, 0, 0, 0};
            put32(psm, 16, crc32(psm, 16));
            ps.write(psm, 0, psm.length);
        }
        // PES packets of at most 65535 bytes after their length field
        for (int off = 0; off < payload.length; ) {
            boolean first = off == 0;
            int header = first ? 8 : 3;
            int size = Math.min(payload.length - off, 0xFFFF - header);
            ps.write(new byte[]{0, 0, 1, (byte) 0xE0, (byte) ((size + header) >> 8), (byte) (size + header),
                    (byte) 0x80, (byte) (first ? 0x80 : 0), (byte) (first ? 5 : 0)}, 0, 9);
            if (first) {
                ps.write(new byte[]{(byte) (0x21 | (t >> 29) & 0x0E), (byte) (t >> 22), (byte) ((t >> 14) & 0xFE | 1),
                        (byte) (t >> 7), (byte) ((t << 1) & 0xFE | 1)}, 0, 5);
            }
            ps.write(payload, off, size);
            off += size;
        }
        try {
            sendRtp(ps.toByteArray());
        } catch (IOException e) {
            RonLog.LogE(TAG, "RTP: " + e);
        }
        timestamp += 90000 / frameRate;
    }

    private void sendRtp(byte[] ps) throws IOException {
        for (int off = 0; off < ps.length; off += RTP_PAYLOAD_SIZE) {
            int size = Math.min(RTP_PAYLOAD_SIZE, ps.length - off);
            byte[] packet = new byte[12 + size];
            packet[0] = (byte) 0x80;
            packet[1] = (byte) ((off + size == ps.length ? 0x80 : 0) | 96);
            packet[2] = (byte) (rtpSeq >> 8);
            packet[3] = (byte) rtpSeq++;
            put32(packet, 4, (int) timestamp);
            put32(packet, 8, ssrc);
            System.arraycopy(ps, off, packet, 12, size);
            if (tcpSocket != null) {
                OutputStream out = tcpSocket.getOutputStream();
                out.write(new byte[]{(byte) (packet.length >> 8), (byte) packet.length});
                out.write(packet);
            } else {
                udpSocket.send(new DatagramPacket(packet, packet.length, mediaTarget));
            }
        }
    }

    private boolean isKeyFrame(byte[] frame, int len) {
        for (int i = 0; i + 3 < len; i++) {
            if (frame[i] == 0 && frame[i + 1] == 0 && frame[i + 2] == 1) {
                int type = videoType == 2 ? (frame[i + 3] >> 1) & 0x3F : frame[i + 3] & 0x1F;
                if (videoType == 2 ? type >= 16 && type <= 21 : type == 5) {
                    return true;
                }
            }
        }
        return false;
    }

    private static void put32(byte[] b, int at, int v) {
        for (int i = 0; i < 4; i++) {
            b[at + i] = (byte) (v >> (24 - 8 * i));
        }
    }

    /**
     * CRC-32/MPEG-2: polynomial 0x04C11DB7, initial value 0xFFFFFFFF, not reflected.
     */
    private static int crc32(byte[] b, int len) {
        int crc = 0xFFFFFFFF;
        for (int i = 0; i < len; i++) {
            crc ^= (b[i] & 0xFF) << 24;
            for (int k = 0; k < 8; k++) {
                crc = crc < 0 ? crc << 1 ^ 0x04C11DB7 : crc << 1;
            }
        }
        return crc;
    }

    private String serverUri() {
        return "sip:" + serverId + "@" + serverIp + ":" + serverPort;
    }

    private synchronized Request createRequest(String method, String toUser, CallIdHeader callId) throws Exception {
        Request request = messageFactory.createRequest(addressFactory.createURI(serverUri()), method, callId,
                headerFactory.createCSeqHeader(cseq++, method),
                headerFactory.createFromHeader(addressFactory.createAddress("sip:" + deviceId + "@" + domain), tag),
                headerFactory.createToHeader(addressFactory.createAddress("sip:" + toUser + "@" + domain), null),
                Collections.singletonList(headerFactory.createViaHeader(localIp, Integer.parseInt(localPort),
                        sipProvider.getListeningPoints()[0].getTransport(), null)),
                headerFactory.createMaxForwardsHeader(70));
        request.addHeader(headerFactory.createContactHeader(addressFactory.createAddress("sip:" + deviceId + "@" + localIp + ":" + localPort)));
        request.addHeader(headerFactory.createUserAgentHeader(Arrays.asList(vendor, " ", model)));
        return request;
    }

    /**
     * REGISTER with the given expiry (0 unregisters), answering the challenge when one is given.
     */
    private void sendRegister(int expires, WWWAuthenticateHeader challenge) {
        try {
            if (registerCallId == null) {
                registerCallId = sipProvider.getNewCallId();
            }
            Request request = createRequest(Request.REGISTER, deviceId, registerCallId);
            request.addHeader(headerFactory.createExpiresHeader(expires));
            if (challenge != null) {
                request.addHeader(authorization(challenge));
            }
            sipProvider.getNewClientTransaction(request).sendRequest();
        } catch (Exception e) {
            RonLog.LogE(TAG, "REGISTER: " + e);
            registered(expires, false);
        }
    }

    /**
     * 摘要认证应答 (RFC 2617, MD5): MD5(HA1:nonce:HA2), or MD5(HA1:nonce:nc:cnonce:auth:HA2) when the
     * challenge offers qop=auth; HA1 = MD5(deviceId:realm:password), HA2 = MD5(REGISTER:uri).
     */
    private AuthorizationHeader authorization(WWWAuthenticateHeader challenge) throws Exception {
        AuthorizationHeader header = headerFactory.createAuthorizationHeader("Digest");
        header.setUsername(deviceId);
        header.setRealm(challenge.getRealm());
        header.setNonce(challenge.getNonce());
        header.setURI(addressFactory.createURI(serverUri()));
        header.setAlgorithm("MD5");
        String ha1 = md5(deviceId + ":" + challenge.getRealm() + ":" + password);
        String ha2 = md5(Request.REGISTER + ":" + serverUri());
        if (challenge.getQop() != null && challenge.getQop().contains("auth")) {
            String cnonce = Long.toHexString(System.nanoTime());
            header.setQop("auth");
            header.setNonceCount(1);
            header.setCNonce(cnonce);
            header.setResponse(md5(ha1 + ":" + challenge.getNonce() + ":00000001:" + cnonce + ":auth:" + ha2));
        } else {
            header.setResponse(md5(ha1 + ":" + challenge.getNonce() + ":" + ha2));
        }
        return header;
    }

    private static String md5(String text) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    private void registered(int expires, boolean isSuccess) {
        if (expires == 0) {
            listener.onUnRegisterCallbackState(isSuccess);
        } else {
            listener.onRegisterCallbackState(isSuccess);
            if (isSuccess) {
                startKeepalive();
            }
        }
    }

    private synchronized void startKeepalive() {
        if (keepaliveTimer != null) {
            return;
        }
        missedKeepalives = 0;
        keepaliveTimer = new Timer(TAG, true);
        keepaliveTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                sendKeepalive();
            }
        }, 0, KEEPALIVE_PERIOD * 1000L);
        keepaliveTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                sendRegister(EXPIRES, null);
            }
        }, EXPIRES * 500L, EXPIRES * 500L);
    }

    private synchronized void stopKeepalive() {
        if (keepaliveTimer != null) {
            keepaliveTimer.cancel();
            keepaliveTimer = null;
        }
    }

    private void sendKeepalive() {
        if (missedKeepalives >= KEEPALIVE_MAX_MISSED) {
            listener.onReceiveHeartbeatTimeout();
        }
        missedKeepalives++;
        try {
            Request request = createRequest(Request.MESSAGE, serverId, sipProvider.getNewCallId());
            request.setContent("<?xml version=\"1.0\" encoding=\"GB2312\"?>\r\n<Notify>\r\n<CmdType>Keepalive</CmdType>\r\n<SN>"
                    + (++keepaliveSN) + "</SN>\r\n<DeviceID>" + deviceId + "</DeviceID>\r\n<Status>OK</Status>\r\n</Notify>\r\n",
                    headerFactory.createContentTypeHeader("Application", "MANSCDP+xml"));
            sipProvider.getNewClientTransaction(request).sendRequest();
        } catch (Exception e) {
            RonLog.LogE(TAG, "Keepalive: " + e);
        }
    }

    @Override
    public void processResponse(ResponseEvent event) {
        Response response = event.getResponse();
        ClientTransaction transaction = event.getClientTransaction();
        if (response.getStatusCode() < 200 || transaction == null) {
            return;
        }
        Request request = transaction.getRequest();
        if (Request.MESSAGE.equals(request.getMethod())) {
            missedKeepalives = 0;
            listener.onReceiveHeartbeatState(response.getStatusCode() == Response.OK);
            return;
        }
        int expires = ((ExpiresHeader) request.getHeader(ExpiresHeader.NAME)).getExpires();
        if (response.getStatusCode() == Response.UNAUTHORIZED && request.getHeader(AuthorizationHeader.NAME) == null) {
            sendRegister(expires, (WWWAuthenticateHeader) response.getHeader(WWWAuthenticateHeader.NAME));
        } else {
            registered(expires, response.getStatusCode() == Response.OK);
        }
    }

    /**
     * INVITE, BYE and MESSAGE are answered 200 (an INVITE with the SDP), ACK starts the media.
     */
    @Override
    public void processRequest(RequestEvent event) {
        Request request = event.getRequest();
        String method = request.getMethod();
        try {
            if (Request.ACK.equals(method)) {
                listener.onIncomingCallAckState(startMedia());
                return;
            }
            ServerTransaction transaction = event.getServerTransaction() != null ? event.getServerTransaction()
                    : sipProvider.getNewServerTransaction(request);
            Response response = messageFactory.createResponse(Response.OK, request);
            ToHeader to = (ToHeader) response.getHeader(ToHeader.NAME);
            if (to.getTag() == null) {
                to.setTag(tag);
            }
            String body = request.getRawContent() == null ? "" : new String(request.getRawContent(), StandardCharsets.UTF_8);
            if (Request.INVITE.equals(method)) {
                answerInvite(body, response);
            }
            transaction.sendResponse(response);
            if (Request.BYE.equals(method)) {
                stopMedia();
                listener.onIncomingCallClosedState(true);
            } else if (Request.MESSAGE.equals(method) && body.contains("<CmdType>DeviceControl</CmdType>")) {
                listener.onReceiveDeviceControlMessageState(body.toCharArray());
            }
        } catch (Exception e) {
            RonLog.LogE(TAG, method + ": " + e);
        }
    }

    /**
     * Takes the media address (c=, m=) and SSRC (y=) from the offer, opens the local media socket
     * and answers with its port: "RTP/AVP", or "TCP/RTP/AVP" with this side connecting.
     */
    private synchronized void answerInvite(String offer, Response response) throws Exception {
        stopMedia();
        String ip = mediaIp, port = mediaPort, y = "0";
        for (String line : offer.split("\r?\n")) {
            if (line.startsWith("c=IN IP4 ")) {
                ip = line.substring(9).trim();
            } else if (line.startsWith("m=video ")) {
                port = line.split(" ")[1];
            } else if (line.startsWith("y=")) {
                y = line.substring(2).trim();
            }
        }
        mediaTarget = new InetSocketAddress(ip, Integer.parseInt(port));
        ssrc = (int) Long.parseLong(y);
        boolean tcp = mediaMode == TransmissionMode.TCP;
        InetAddress local = InetAddress.getByName(localIp);
        int mediaLocalPort;
        if (tcp) {
            tcpSocket = new Socket();
            tcpSocket.bind(new InetSocketAddress(local, 0));
            mediaLocalPort = tcpSocket.getLocalPort();
        } else {
            udpSocket = new DatagramSocket(0, local);
            mediaLocalPort = udpSocket.getLocalPort();
        }
        String sdp = "v=0\r\no=" + deviceId + " 0 0 IN IP4 " + localIp + "\r\ns=Play\r\nc=IN IP4 " + localIp
                + "\r\nt=0 0\r\nm=video " + mediaLocalPort + (tcp ? " TCP/RTP/AVP 96\r\na=setup:active\r\na=connection:new" : " RTP/AVP 96")
                + "\r\na=sendonly\r\na=rtpmap:96 PS/90000\r\ny=" + y + "\r\n";
        response.setContent(sdp, headerFactory.createContentTypeHeader("application", "sdp"));
        response.addHeader(headerFactory.createContactHeader(addressFactory.createAddress("sip:" + deviceId + "@" + localIp + ":" + localPort)));
    }

    private synchronized boolean startMedia() {
        try {
            if (tcpSocket != null && !tcpSocket.isConnected()) {
                tcpSocket.connect(mediaTarget, 3000);
            }
            calling = tcpSocket != null || udpSocket != null;
            keyFrameSent = false;
        } catch (IOException e) {
            RonLog.LogE(TAG, "media: " + e);
        }
        return calling;
    }

    private synchronized void stopMedia() {
        calling = false;
        try {
            if (tcpSocket != null) {
                tcpSocket.close();
            }
        } catch (IOException ignored) {
        }
        if (udpSocket != null) {
            udpSocket.close();
        }
        tcpSocket = null;
        udpSocket = null;
    }

    private void release() {
        stopKeepalive();
        stopMedia();
        if (sipStack != null) {
            sipStack.stop();
        }
    }

    @Override
    public void processTimeout(TimeoutEvent event) {
        if (!event.isServerTransaction() && Request.REGISTER.equals(event.getClientTransaction().getRequest().getMethod())) {
            registered(((ExpiresHeader) event.getClientTransaction().getRequest().getHeader(ExpiresHeader.NAME)).getExpires(), false);
        }
    }

    @Override
    public void processIOException(IOExceptionEvent event) {
    }

    @Override
    public void processTransactionTerminated(TransactionTerminatedEvent event) {
    }

    @Override
    public void processDialogTerminated(DialogTerminatedEvent event) {
    }
}

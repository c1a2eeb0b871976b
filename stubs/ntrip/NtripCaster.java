/*
 * Stand-in NTRIP caster: not a real caster, a small TCP server on 127.0.0.1 that lets the SDK's
 * network RTK client (com.evralix.api.ntrip.NtripClient) run on this machine. It takes NTRIP v1
 * requests ("GET /<mount> HTTP/1.0" with Basic authentication) and answers:
 *   - "ICY 200 OK" when the mount point, user and password are those of its command line; then it
 *     writes the RTCM bytes of the run's file once a second and reads the GGA lines the client
 *     writes back on the same socket;
 *   - "HTTP/1.0 401 Unauthorized" when the credentials are missing or wrong;
 *   - its source table ("SOURCETABLE 200 OK", one STR line) for any other mount point.
 *
 * Run:  java stubs/ntrip/NtripCaster.java <port> <mount> <user> <password> <rtcmFile>
 *   port      TCP port on 127.0.0.1 (0: any free port; the first line names the port taken)
 *   rtcmFile  the RTCM stream in hex; white space is ignored, lines starting with # are comments
 *
 * Prints one line per request ("request GET /<mount> user=<user> -> <answer>"), one per GGA line
 * it receives ("gga <sentence>") and one when a streaming client goes ("closed user=<user>").
 */

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Base64;

public class NtripCaster {

    public static void main(String[] args) throws Exception {
        String mount = args[1];
        String auth = Base64.getEncoder().encodeToString((args[2] + ":" + args[3]).getBytes(StandardCharsets.UTF_8));
        StringBuilder hex = new StringBuilder();
        for (String line : Files.readAllLines(Paths.get(args[4]))) {
            if (!line.trim().startsWith("#")) hex.append(line.replaceAll("\\s", ""));
        }
        byte[] rtcm = new byte[hex.length() / 2];
        for (int i = 0; i < rtcm.length; i++) rtcm[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        ServerSocket server = new ServerSocket(Integer.parseInt(args[0]), 50, InetAddress.getByName("127.0.0.1"));
        System.out.println("stand-in NTRIP caster listening on 127.0.0.1:" + server.getLocalPort() + ", mount "
                + mount + ", " + rtcm.length + " RTCM bytes a second");
        while (true) {
            Socket socket = server.accept();
            new Thread(() -> serve(socket, mount, auth, rtcm)).start();
        }
    }

    private static void serve(Socket socket, String mount, String auth, byte[] rtcm) {
        try (Socket s = socket) {
            InputStream in = new BufferedInputStream(s.getInputStream());
            OutputStream out = s.getOutputStream();
            String request = line(in);
            String given = "";
            for (String h = line(in); h != null && !h.isEmpty(); h = line(in)) {
                if (h.toLowerCase().startsWith("authorization: basic ")) given = h.substring(21).trim();
            }
            String[] parts = request == null ? new String[0] : request.split(" ");
            String user = given.isEmpty() ? "-" : new String(Base64.getDecoder().decode(given), StandardCharsets.UTF_8).split(":")[0];
            String answer;
            if (parts.length < 2 || !parts[1].equals("/" + mount)) {
                answer = "SOURCETABLE 200 OK\r\n\r\nSTR;" + mount + ";" + mount + ";RTCM 3;\r\nENDSOURCETABLE\r\n";
            } else if (!given.equals(auth)) {
                answer = "HTTP/1.0 401 Unauthorized\r\n\r\n";
            } else {
                answer = "ICY 200 OK\r\n";
            }
            System.out.println("request " + request + " user=" + user + " -> " + answer.substring(0, answer.indexOf('\r')));
            out.write(answer.getBytes(StandardCharsets.US_ASCII));
            out.flush();
            if (!answer.startsWith("ICY")) return;
            Thread writer = new Thread(() -> {
                try {
                    while (true) {
                        Thread.sleep(1000);
                        out.write(rtcm);
                        out.flush();
                    }
                } catch (IOException | InterruptedException e) {
                    // the client went
                }
            });
            writer.setDaemon(true);
            writer.start();
            try {
                for (String gga = line(in); gga != null; gga = line(in)) {
                    if (!gga.isEmpty()) System.out.println("gga " + gga);
                }
            } catch (IOException e) {
                // reset by the client
            }
            System.out.println("closed user=" + user);
        } catch (IOException e) {
            System.out.println("error " + e);
        }
    }

    // One line without CR and LF; null at the end of the stream
    private static String line(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int b;
        while ((b = in.read()) != -1 && b != '\n') {
            if (b != '\r') line.write(b);
        }
        return b == -1 && line.size() == 0 ? null : line.toString(StandardCharsets.US_ASCII);
    }
}

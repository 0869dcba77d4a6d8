/*
 * Replacement of the FTP server that form files are uploaded to (utils/FTPUploadFile; not the
 * real one, which can't be had here): a small FTP server on this machine that takes one user's
 * login, passive binary transfers and STOR, and keeps the files it receives by name. The app
 * reaches it through the settings ftp.host and ftp.port.
 */
package placeservice;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class FormFtpServer {

    /** The files stored, by name. */
    public final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private final String user;
    private final String password;
    private ServerSocket server;

    public FormFtpServer(String user, String password) {
        this.user = user;
        this.password = password;
    }

    /** Starts on a free port of this machine and returns it. */
    public int start() throws IOException {
        server = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
        Thread accept = new Thread(() -> {
            while (!server.isClosed()) {
                try {
                    Socket client = server.accept();
                    new Thread(() -> session(client)).start();
                } catch (IOException e) {
                    return;
                }
            }
        });
        accept.setDaemon(true);
        accept.start();
        return server.getLocalPort();
    }

    public void stop() throws IOException {
        server.close();
    }

    private void session(Socket client) {
        try (Socket control = client;
                BufferedReader in = new BufferedReader(new InputStreamReader(control.getInputStream(), StandardCharsets.UTF_8));
                Writer out = new OutputStreamWriter(control.getOutputStream(), StandardCharsets.UTF_8)) {
            reply(out, "220 Place FTP ready");
            String name = null;
            boolean loggedIn = false;
            ServerSocket passive = null;
            for (String line; (line = in.readLine()) != null; ) {
                String command = line.split(" ", 2)[0].toUpperCase();
                String arg = line.contains(" ") ? line.substring(line.indexOf(' ') + 1) : "";
                if (command.equals("USER")) {
                    name = arg;
                    reply(out, "331 Password required");
                } else if (command.equals("PASS")) {
                    loggedIn = user.equals(name) && password.equals(arg);
                    reply(out, loggedIn ? "230 Logged in" : "530 Login incorrect");
                } else if (command.equals("QUIT")) {
                    reply(out, "221 Bye");
                    return;
                } else if (!loggedIn) {
                    reply(out, "530 Not logged in");
                } else if (command.equals("TYPE")) {
                    reply(out, "200 Type set");
                } else if (command.equals("PASV")) {
                    passive = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
                    int port = passive.getLocalPort();
                    reply(out, "227 Entering Passive Mode (127,0,0,1," + port / 256 + "," + port % 256 + ")");
                } else if (command.equals("STOR") && passive != null) {
                    reply(out, "150 Opening data connection");
                    ByteArrayOutputStream data = new ByteArrayOutputStream();
                    try (ServerSocket listening = passive; Socket transfer = listening.accept()) {
                        transfer.getInputStream().transferTo(data);
                    }
                    passive = null;
                    files.put(arg, data.toByteArray());
                    reply(out, "226 Transfer complete");
                } else {
                    reply(out, "502 Command not implemented");
                }
            }
        } catch (IOException e) {
            // the client went away
        }
    }

    private static void reply(Writer out, String line) throws IOException {
        out.write(line + "\r\n");
        out.flush();
    }
}

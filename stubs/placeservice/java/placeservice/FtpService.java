/*
 * Replacement of the FTP server that com.pribedor.placeapp.utils.FTPUploadFile uploads to (not
 * the real one, which can't be had here): a small FTP server on this machine, in passive mode
 * only, that stores what is uploaded (STOR) in a folder, which the content host then serves
 * (see ContentServer). One account: a wrong user or password is
 * refused (530), and so is any transfer before logging in.
 */
package placeservice;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class FtpService {

    private final File folder;
    private final String user;
    private final String password;
    private ServerSocket listener;

    public FtpService(File folder, String user, String password) {
        this.folder = folder;
        this.user = user;
        this.password = password;
    }

    /** Starts the server on 127.0.0.1; returns its port (the value of setting ftp.port). */
    public int start(int port) throws IOException {
        folder.mkdirs();
        // the place's web host serves what its FTP server receives
        ContentServer.serveReceived(folder);
        listener = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        Thread accept = new Thread(() -> {
            while (!listener.isClosed()) {
                try {
                    Socket control = listener.accept();
                    Thread session = new Thread(() -> serve(control), "ftp-session");
                    session.setDaemon(true);
                    session.start();
                } catch (IOException e) {
                    // closed by stop()
                }
            }
        }, "ftp-accept");
        accept.setDaemon(true);
        accept.start();
        return listener.getLocalPort();
    }

    public void stop() throws IOException {
        if (listener != null) {
            listener.close();
        }
    }

    /** The stored file of a name. */
    public File file(String name) {
        return new File(folder, name);
    }

    private void serve(Socket control) {
        String givenUser = null;
        boolean loggedIn = false;
        ServerSocket passive = null;
        try (Socket socket = control) {
            BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
            Writer out = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
            reply(out, "220 Place FTP ready");
            String line;
            while ((line = in.readLine()) != null) {
                int space = line.indexOf(' ');
                String command = (space < 0 ? line : line.substring(0, space)).toUpperCase();
                String argument = space < 0 ? "" : line.substring(space + 1);
                switch (command) {
                case "USER":
                    givenUser = argument;
                    loggedIn = false;
                    reply(out, "331 Password required");
                    break;
                case "PASS":
                    loggedIn = user.equals(givenUser) && password.equals(argument);
                    reply(out, loggedIn ? "230 Logged in" : "530 Login incorrect");
                    break;
                case "QUIT":
                    reply(out, "221 Bye");
                    return;
                case "NOOP":
                    reply(out, "200 OK");
                    break;
                default:
                    if (!loggedIn) {
                        reply(out, "530 Not logged in");
                    } else if (command.equals("TYPE")) {
                        reply(out, "200 Type set to " + argument);
                    } else if (command.equals("PASV")) {
                        if (passive != null) {
                            passive.close();
                        }
                        passive = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
                        int port = passive.getLocalPort();
                        reply(out, "227 Entering Passive Mode (127,0,0,1," + (port / 256) + "," + (port % 256) + ")");
                    } else if (command.equals("STOR")) {
                        store(out, passive, argument);
                        passive = null;
                    } else {
                        // Any other command, such as PORT, RETR, LIST or CWD, gets 502 here, so
                        // only passive uploads work, unlike a full FTP server.
                        reply(out, "502 Command not implemented");
                    }
                }
            }
        } catch (IOException e) {
            // the client went away
        } finally {
            if (passive != null) {
                try {
                    passive.close();
                } catch (IOException e) {
                }
            }
        }
    }

    private void store(Writer out, ServerSocket passive, String name) throws IOException {
        // Only the last component of the given name is kept, so an upload into a subdirectory
        // lands directly in the folder, whereas an FTP server stores it under the path given.
        File target = new File(folder, new File(name).getName());
        if (passive == null || name.isEmpty()) {
            reply(out, passive == null ? "425 Use PASV first" : "501 No file name");
            return;
        }
        try (ServerSocket listener = passive) {
            reply(out, "150 Opening data connection for " + target.getName());
            listener.setSoTimeout(15000);
            File part = new File(folder, target.getName() + ".part");
            try (Socket data = listener.accept(); InputStream in = data.getInputStream();
                    OutputStream file = Files.newOutputStream(part.toPath())) {
                in.transferTo(file);
            }
            Files.move(part.toPath(), target.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
            reply(out, "226 Transfer complete");
        } catch (IOException e) {
            reply(out, "426 Transfer aborted");
        }
    }

    private static void reply(Writer out, String line) throws IOException {
        out.write(line + "\r\n");
        out.flush();
    }
}

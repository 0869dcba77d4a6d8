/*
 * Speaks FTP over raw sockets. uploadFile2 opens a control connection and walks the greeting,
 * login, type and PASV steps, with command, readReply and expect checking each numeric reply. It
 * then streams the file over a second data socket and reads the final transfer reply. Any
 * IOException along the way is logged and becomes a null result, and the control socket is closed
 * whether the upload succeeds or fails.
 */
package com.pribedor.placeapp.utils;

import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * Stores a file on an FTP server in passive binary mode (USER, PASS, TYPE I, PASV, STOR, QUIT).
 */
public class FTPUploadFile {

	private static final String TAG = "FTPUploadFile";

	/**
	 * Connect timeout in milliseconds, used for both the control and the data socket.
	 */
	private static final int TIME_OUT = 15000;

	/**
	 * Read timeout in milliseconds once a socket is connected; a reply that does not arrive within
	 * it fails the upload.
	 */
	private static final int SOCKET_TIME_OUT = 60000;

	/**
	 * Uploads file under the name responseId + "_" + file name and returns that name, or null
	 * when the upload fails. The server is host:port unless the settings "ftp.host" and
	 * "ftp.port" name another one.
	 */
	public static String uploadFile2(String host, int port, String user, String password,
			File file, String responseId) {
		String serverHost = System.getProperty("ftp.host", host);
		int serverPort = Integer.getInteger("ftp.port", port);
		// With responseId 42 and file photo.jpg, the server name is 42_photo.jpg. A null
		// responseId gives null_photo.jpg.
		String remoteName = responseId + "_" + file.getName();

		Socket control = null;
		try {
			control = new Socket();
			control.connect(new InetSocketAddress(serverHost, serverPort), TIME_OUT);
			control.setSoTimeout(SOCKET_TIME_OUT);
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					control.getInputStream(), "UTF-8"));
			Writer writer = new OutputStreamWriter(control.getOutputStream(), "UTF-8");

			// The server greets first with 220, and nothing is sent before that greeting.
			expect(readReply(reader), 220);
			int code = command(writer, reader, "USER " + user);
			// A server may accept USER alone with 230; only a 331 reply leads to sending the
			// password.
			if (code == 331) {
				code = command(writer, reader, "PASS " + password);
			}
			expect(code, 230);
			// Binary mode, so the file's bytes are stored without line-ending conversion.
			expect(command(writer, reader, "TYPE I"), 200);

			// Sent with sendLine rather than command, because the full 227 text is needed for the
			// address, not just its code.
			sendLine(writer, "PASV");
			String pasv = readReply(reader);
			expect(pasv, 227);
			InetSocketAddress dataAddress = parsePassive(pasv);

			Socket data = new Socket();
			try {
				// The data socket is connected before STOR is sent, because in passive mode the
				// server waits on the announced port.
				data.connect(dataAddress, TIME_OUT);
				data.setSoTimeout(SOCKET_TIME_OUT);
				sendLine(writer, "STOR " + remoteName);
				String reply = readReply(reader);
				// 125 means the data connection is already open and 150 that it is about to open.
				// Any other code ends the upload before a byte is sent.
				if (code(reply) != 125 && code(reply) != 150) {
					throw new IOException("STOR refused: " + reply);
				}
				InputStream in = new FileInputStream(file);
				try {
					OutputStream out = data.getOutputStream();
					byte[] buf = new byte[8192];
					int read;
					while ((read = in.read(buf)) != -1) {
						out.write(buf, 0, read);
					}
					out.flush();
				} finally {
					in.close();
				}
			} finally {
				// closing the data connection marks the end of the file
				data.close();
			}
			// Read only after the data socket is closed, because the server sends 226 or 250 once
			// it has seen the end of the data.
			String done = readReply(reader);
			if (code(done) != 226 && code(done) != 250) {
				throw new IOException("Transfer failed: " + done);
			}
			try {
				command(writer, reader, "QUIT");
			} catch (IOException e) {
				// the file is stored already
			}
			return remoteName;
		} catch (IOException e) {
			Log.e(TAG, "Upload of " + file + " failed", e);
			return null;
		} finally {
			if (control != null) {
				try {
					control.close();
				} catch (IOException e) {
				}
			}
		}
	}

	private static void sendLine(Writer writer, String line) throws IOException {
		writer.write(line + "\r\n");
		writer.flush();
	}

	private static int command(Writer writer, BufferedReader reader, String line)
			throws IOException {
		sendLine(writer, line);
		return code(readReply(reader));
	}

	/**
	 * Reads one reply and returns its last line. A multi-line reply starts with "ddd-" and ends
	 * with a line starting "ddd ".
	 */
	private static String readReply(BufferedReader reader) throws IOException {
		String line = reader.readLine();
		if (line == null || line.length() < 3) {
			throw new IOException("Bad reply: " + line);
		}
		// For a first line "220-Welcome", the loop skips lines until one starts with "220 ", so an
		// inner line such as "220-more" does not end the reply.
		if (line.length() > 3 && line.charAt(3) == '-') {
			String end = line.substring(0, 3) + " ";
			do {
				line = reader.readLine();
				if (line == null) {
					throw new IOException("Connection closed in a reply");
				}
			} while (!line.startsWith(end));
		}
		return line;
	}

	private static int code(String reply) throws IOException {
		try {
			// Only the first three characters count; readReply has already ensured the line has at
			// least three.
			return Integer.parseInt(reply.substring(0, 3));
		} catch (NumberFormatException e) {
			throw new IOException("Bad reply: " + reply);
		}
	}

	private static void expect(String reply, int expected) throws IOException {
		if (code(reply) != expected) {
			throw new IOException("Expected " + expected + ": " + reply);
		}
	}

	private static void expect(int code, int expected) throws IOException {
		if (code != expected) {
			throw new IOException("Expected " + expected + ", got " + code);
		}
	}

	/** Address of a "227 Entering Passive Mode (h1,h2,h3,h4,p1,p2)" reply. */
	private static InetSocketAddress parsePassive(String reply) throws IOException {
		int open = reply.indexOf('(');
		// The search for ')' starts after '(' so that a ')' appearing earlier is not taken.
		int close = reply.indexOf(')', open + 1);
		if (open < 0 || close < 0) {
			throw new IOException("Bad PASV reply: " + reply);
		}
		String[] parts = reply.substring(open + 1, close).split(",");
		if (parts.length != 6) {
			throw new IOException("Bad PASV reply: " + reply);
		}
		try {
			String address = parts[0].trim() + "." + parts[1].trim() + "." + parts[2].trim()
					+ "." + parts[3].trim();
			// The port is p1 * 256 + p2: for (192,168,1,2,19,137) that is 19 * 256 + 137 = 5001.
			int port = Integer.parseInt(parts[4].trim()) * 256 + Integer.parseInt(parts[5].trim());
			return new InetSocketAddress(address, port);
		} catch (NumberFormatException e) {
			throw new IOException("Bad PASV reply: " + reply);
		}
	}
}

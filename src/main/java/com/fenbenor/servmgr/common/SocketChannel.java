/*
 * Sends and receives length-prefixed encrypted text messages over a TCP socket, either one handed
 * in or one opened from an address and port string. init must run before read or write, because it
 * creates the socket if needed and binds the streams both use. write encrypts with Translation and
 * prefixes the length; read parses that prefix and decrypts the body.
 */
package com.fenbenor.servmgr.common;

import com.fenbenor.common.Translation;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.net.Socket;

public class SocketChannel {

	private String ip;
	private String port;
	private Socket s = null;
	private InputStream in = null;
	private PrintWriter out = null;

	public SocketChannel(Socket s) {
		this.s = s;
	}

	public SocketChannel(String ip, String port) {
		this.ip = ip;
		this.port = port;
	}

	// Messages are framed as a 10-digit zero-padded length followed by the encrypted body
	public String read() throws Exception {
		byte[] msgHead = this.read(in, 10);
		String msgLength = new String(msgHead);
		int msgLengthInt = Integer.parseInt(msgLength);
		byte[] msgBody = read(in, msgLengthInt);
		String msg = new String(msgBody);
		msg = Translation.decrypt(msg);
		return msg;
	}

	// Reads len bytes, failing if the stream ends or the timeout elapses
	private byte[] read(InputStream in, int len) throws Exception {
		if (len < 0) {
			throw new IOException("Invalid message length: " + len);
		}
		long base = System.currentTimeMillis();
		long timeOut = 180000;
		ByteArrayOutputStream msgBody = new ByteArrayOutputStream(Math.min(len, 8192));
		int read = -1;
		for (int i = 0; i < len; i++) {
			// The socket timeout is reset before each byte to whatever remains of the 180-second
			// budget, floored at 1 ms because a zero timeout means wait forever; e.g. 179,900 ms
			// after start only 100 ms remain.
			s.setSoTimeout((int) Math.max(1, timeOut - (System.currentTimeMillis() - base)));
			read = in.read();
			if (read < 0) {
				throw new IOException("Stream closed");
			}
			msgBody.write(read);
			if (System.currentTimeMillis() - base > timeOut) {
				throw new IOException("Read timed out");
			}
		}
		return msgBody.toByteArray();
	}

	public void write(String msg) throws Exception {
		msg = Translation.encrypt(msg);
		int len = msg.length();
		String lenStr = String.valueOf(len);
		int lenStrLen = lenStr.length();
		// Left-pads the length to 10 digits, so a 42-character ciphertext gets the header
		// 0000000042.
		int num = 10 - lenStrLen;
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < num; i++) {
			sb.append("0");
		}
		sb.append(lenStr);
		sb.append(msg);
		out.write(sb.toString());
		out.flush();
	}

	public void init() throws Exception {
		if (s == null) {
			// The port text is parsed only here, so a non-numeric port fails with
			// NumberFormatException during init.
			s = new Socket(ip, Integer.parseInt(port));
			in = s.getInputStream();
			out = new PrintWriter(s.getOutputStream());
		} else {
			in = s.getInputStream();
			out = new PrintWriter(s.getOutputStream());
		}
	}

	public void close() {
		try {
			if (out != null) out.close();
			if (in != null) in.close();
			if (s != null) s.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public String toString() {
		return String.valueOf(s);
	}

}

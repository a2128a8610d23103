/*
 * Tests SocketChannel over a loopback connection that is opened fresh for each test, with a raw
 * accepted Socket as the far end. The tests either wrap that socket or drive its bytes by hand.
 * They check round trips both ways, a wire frame of a ten-digit length followed by a body without
 * the plain text, the refusal of bad frames, and that close reaches the socket.
 */
package com.fenbenor.servmgr.common;

import static org.junit.Assert.*;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class SocketChannelTest {

	private ServerSocket ss;
	private SocketChannel client;
	private Socket accepted;

	@Before
	public void open() throws Exception {
		ss = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		client = new SocketChannel("127.0.0.1", String.valueOf(ss.getLocalPort()));
		client.init();
		accepted = ss.accept();
	}

	@After
	public void shut() throws Exception {
		client.close();
		accepted.close();
		ss.close();
	}

	@Test
	public void messagesCrossBothWays() throws Exception {
		SocketChannel server = new SocketChannel(accepted);
		server.init();
		// The empty string and the non-ASCII text check zero-length and multi-byte UTF-8 bodies.
		for (String msg : new String[] {"hello", "", "grüße ✓"}) {
			client.write(msg);
			assertEquals(msg, server.read());
			server.write(msg + "!");
			assertEquals(msg + "!", client.read());
		}
	}

	@Test
	public void frameIsLengthThenEncryptedBody() throws Exception {
		client.write("hello");
		client.close();
		DataInputStream in = new DataInputStream(accepted.getInputStream());
		byte[] head = new byte[10];
		in.readFully(head);
		assertTrue(new String(head).matches("\\d{10}"));
		byte[] body = new byte[Integer.parseInt(new String(head))];
		in.readFully(body);
		// End of stream right after the body shows that the header counts exactly the body bytes;
		// the close() above makes that end visible.
		assertEquals(-1, in.read());
		assertFalse(new String(body).contains("hello"));
	}

	@Test(expected = IOException.class)
	public void negativeLengthIsRefused() throws Exception {
		accepted.getOutputStream().write("-000000001".getBytes());
		client.read();
	}

	@Test(timeout = 5000, expected = IOException.class)
	public void cutMessageIsRefused() throws Exception {
		// The header promises five bytes but only two follow before close, so read() must fail;
		// the timeout catches a hang instead.
		accepted.getOutputStream().write("0000000005ab".getBytes());
		accepted.close();
		client.read();
	}

	@Test
	public void closeClosesTheSocket() throws Exception {
		new SocketChannel(accepted).close();
		assertTrue(accepted.isClosed());
	}

}

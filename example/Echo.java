/*
 * Runs a client and a server SocketChannel over loopback in one thread, echoing each argument back
 * upper-cased and printing the reply.
 */
import com.fenbenor.servmgr.common.SocketChannel;

import java.net.InetAddress;
import java.net.ServerSocket;

public class Echo {

	public static void main(String[] args) throws Exception {
		ServerSocket ss = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		SocketChannel client = new SocketChannel("127.0.0.1", String.valueOf(ss.getLocalPort()));
		client.init();
		// Accept comes only after the client side is set up, since one thread drives both ends.
		SocketChannel server = new SocketChannel(ss.accept());
		server.init();
		for (String arg : args) {
			client.write(arg);
			server.write(server.read().toUpperCase());
			System.out.println(arg + " -> " + client.read());
		}
		client.close();
		server.close();
		ss.close();
	}

}

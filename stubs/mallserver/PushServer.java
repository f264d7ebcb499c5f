/*
 * Stand-in for the mall's push server (part of MallServer): a plain socket server on 127.0.0.1
 * that the app's NettyPushService connects to. Protocol, one UTF-8 line each way: the client
 * sends the order code it watches ({"key":"CODE"}); the server answers with one
 * line {"code":"0000","msg":...,"orderAmount":...,"userName":...} when the deal is paid (at once
 * if it already is), or at once {"code":"1001"|"1002"|"1003","msg":...} for an unknown, expired
 * or failed order, and then closes the connection.
 */
package mallserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class PushServer {

	/** One watching client. */
	static class Conn {
		final Socket socket;

		Conn(Socket socket) {
			this.socket = socket;
		}

		synchronized void sendAndClose(String line) {
			try {
				OutputStream out = socket.getOutputStream();
				out.write((line + "\n").getBytes(StandardCharsets.UTF_8));
				out.flush();
			} catch (IOException e) {
				// client gone
			}
			close();
		}

		void close() {
			try {
				socket.close();
			} catch (IOException e) {
				// already closed
			}
		}
	}

	private final MallServer mall;
	private final ServerSocket server;
	private final Map<String, List<Conn>> watchers = new HashMap<>();

	PushServer(MallServer mall, int port) throws IOException {
		this.mall = mall;
		server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		daemon(this::acceptLoop, "mall-push");
	}

	int getPort() {
		return server.getLocalPort();
	}

	private static void daemon(Runnable r, String name) {
		Thread t = new Thread(r, name);
		t.setDaemon(true);
		t.start();
	}

	private void acceptLoop() {
		while (!server.isClosed()) {
			try {
				Conn conn = new Conn(server.accept());
				daemon(() -> serve(conn), "mall-push-conn");
			} catch (IOException e) {
				// closed by close()
			}
		}
	}

	/** Reads the watched code, answers at once or waits until the payment or the client leaves. */
	private void serve(Conn conn) {
		String code = null;
		try {
			BufferedReader in = new BufferedReader(
					new InputStreamReader(conn.socket.getInputStream(), StandardCharsets.UTF_8));
			String line = in.readLine();
			if (line == null) {
				conn.close();
				return;
			}
			code = codeOf(line.trim());
			String answer = mall.watch(code, conn);
			if (answer != null) {
				conn.sendAndClose(answer);
				return;
			}
			while (in.readLine() != null) {
				// keep the connection until paid or closed
			}
		} catch (IOException e) {
			// client gone or closed after the push
		}
		remove(code, conn);
		conn.close();
	}

	private static String codeOf(String line) {
		try {
			JsonElement key = JsonParser.parseString(line).getAsJsonObject().get("key");
			return key == null ? "" : key.getAsString();
		} catch (RuntimeException e) {
			return "";
		}
	}

	synchronized void add(String code, Conn conn) {
		watchers.computeIfAbsent(code, k -> new ArrayList<>()).add(conn);
	}

	private synchronized void remove(String code, Conn conn) {
		List<Conn> list = watchers.get(code);
		if (list != null) {
			list.remove(conn);
		}
	}

	/** Sends line to every client watching code and closes them. */
	synchronized void send(String code, String line) {
		List<Conn> list = watchers.remove(code);
		if (list != null) {
			for (Conn c : list) {
				c.sendAndClose(line);
			}
		}
	}

	synchronized void close() {
		try {
			server.close();
		} catch (IOException e) {
			// ignore
		}
		for (List<Conn> list : watchers.values()) {
			for (Conn c : list) {
				c.close();
			}
		}
		watchers.clear();
	}
}

// Stand-in for the cloud platform: prints each body it receives on one line and answers 200.
// Run: java stubs/cloud/CloudStub.java 9100
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;

public class CloudStub {
	public static void main(String[] args) throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress(Integer.parseInt(args[0])), 0);
		server.createContext("/", exchange -> {
			System.out.println(new String(exchange.getRequestBody().readAllBytes()));
			exchange.sendResponseHeaders(200, -1);
			exchange.close();
		});
		server.start();
	}
}

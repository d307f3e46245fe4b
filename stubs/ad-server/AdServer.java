// Stand-in for the ad server on localhost: /ad answers the ads JSON it was given.
// Run: java stubs/ad-server/AdServer.java PORT FILE
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

public class AdServer
{
	public static HttpServer start(int port, String ads) throws IOException
	{
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/ad", exchange ->
		{
			byte[] body = ads.getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		return server;
	}

	public static void main(String[] args) throws IOException
	{
		start(Integer.parseInt(args[0]), Files.readString(Path.of(args[1])));
	}
}

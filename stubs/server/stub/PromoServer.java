package stub;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the promotion server, which can't be had here: a small HTTP server on 127.0.0.1
 * that serves the files of a folder (stubs/promo: the promotion configuration and the offer page)
 * and keeps the query of each request.
 */
public class PromoServer
{
	public final List<String> queries = new CopyOnWriteArrayList<String>();
	private final HttpServer server;

	public PromoServer(final File folder, int port) throws IOException
	{
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", exchange -> {
			queries.add(String.valueOf(exchange.getRequestURI().getRawQuery()));
			File file = new File(folder, exchange.getRequestURI().getPath());
			byte[] body = file.isFile() ? Files.readAllBytes(file.toPath()) : new byte[0];
			exchange.sendResponseHeaders(file.isFile() ? 200 : 404, body.length > 0 ? body.length : -1);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		System.out.println("PromoServer: serving " + folder + " at " + address());
	}

	public String address()
	{
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}

	public void stop()
	{
		server.stop(0);
	}
}

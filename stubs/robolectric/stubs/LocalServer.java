/*
 * Base of the HTTP server stand-ins (the game's token server and the pay server, not rebuilt):
 * a JDK HttpServer on 127.0.0.1 at a free port, answering each GET with answer(path, query).
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public abstract class LocalServer
{
	private final HttpServer mServer;

	protected LocalServer() throws IOException
	{
		mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		mServer.createContext("/", this::handle);
		mServer.start();
	}

	public String url()
	{
		return "http://127.0.0.1:" + mServer.getAddress().getPort();
	}

	public void stop()
	{
		mServer.stop(0);
	}

	/** The JSON body for a request, or null for a path the server does not serve (404). */
	protected abstract String answer(String strPath, Map<String, String> query);

	private void handle(HttpExchange exchange) throws IOException
	{
		Map<String, String> query = new HashMap<String, String>();
		String strQuery = exchange.getRequestURI().getRawQuery();
		if (strQuery != null)
		{
			for (String strPair : strQuery.split("&"))
			{
				String[] parts = strPair.split("=", 2);
				query.put(decode(parts[0]), parts.length > 1 ? decode(parts[1]) : "");
			}
		}
		String strBody = answer(exchange.getRequestURI().getPath(), query);
		byte[] body = strBody == null ? new byte[0] : strBody.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(strBody == null ? 404 : 200, body.length == 0 ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody())
		{
			out.write(body);
		}
	}

	private static String decode(String strText)
	{
		return URLDecoder.decode(strText, StandardCharsets.UTF_8);
	}
}

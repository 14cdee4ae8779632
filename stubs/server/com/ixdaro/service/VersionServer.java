// Stand-in for the version server, no part of the app (compiled for the tests only):
// the JDK's HttpServer on loopback answers Hessian calls to CheckVersionWebService
// with the latest version that it was started with.
package com.ixdaro.service;

import com.caucho.hessian.server.HessianSkeleton;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;

public class VersionServer implements CheckVersionWebService {
	private final String latestVersion;
	private final HttpServer server;

	public VersionServer(String latestVersion) throws IOException {
		this.latestVersion = latestVersion;
		final HessianSkeleton skeleton = new HessianSkeleton(this,
				CheckVersionWebService.class);
		server = HttpServer.create(new InetSocketAddress(
				InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				try {
					skeleton.invoke(exchange.getRequestBody(), out);
				} catch (Exception e) {
					throw new IOException(e);
				}
				exchange.sendResponseHeaders(200, out.size());
				out.writeTo(exchange.getResponseBody());
				exchange.close();
			}
		});
		server.start();
	}

	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort()
				+ "/remoting/hessian/checkVersionWebService.htm";
	}

	public void stop() {
		server.stop(0);
	}

	@Override
	public String checkVersion() {
		return latestVersion;
	}
}

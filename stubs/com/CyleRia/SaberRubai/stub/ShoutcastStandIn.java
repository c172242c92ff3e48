package com.CyleRia.SaberRubai.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stands in for a Shoutcast (v1) server, the source of the app's live streams, on 127.0.0.1.
 * GET /7.html answers the server's figures as one comma-separated line in the page body:
 * current listeners, stream status, peak, max, unique listeners, bitrate, song title. A path that
 * names a file under the files folder (system property shoutcast.files, default stubs, so
 * /feeds/tides.xml is stubs/feeds/tides.xml) answers that file, such as a screen's feed. Any other
 * path is the live stream: silent 128 kbps MP3 frames, paced in real time, for as long as the
 * listener stays connected (a full server answers 503). The figures are counted from the
 * listeners connected; the song title is the one it was started with.
 *
 * Start (in the project folder): java -cp target/classes [-Dshoutcast.port=8000]
 * [-Dshoutcast.maxListeners=32] [-Dshoutcast.files=stubs] com.CyleRia.SaberRubai.stub.ShoutcastStandIn [song title]
 */
public final class ShoutcastStandIn {
	private static final int BITRATE = 128;
	/** One MPEG-1 Layer III frame, 128 kbps, 44.1 kHz, no padding: header, then all-zero (silent) data. */
	private static final byte[] FRAME = new byte[144 * BITRATE * 1000 / 44100];
	/** Frames in one second of audio (1152 samples each). */
	private static final int FRAMES_PER_SECOND = 44100 / 1152;

	static {
		FRAME[0] = (byte) 0xFF;
		FRAME[1] = (byte) 0xFB;
		FRAME[2] = (byte) 0x90;
		FRAME[3] = (byte) 0x64;
	}

	private final HttpServer server;
	private final ExecutorService executor = Executors.newCachedThreadPool();
	private final String songTitle;
	private final int maxListeners;
	private final Path files = Paths.get(System.getProperty("shoutcast.files", "stubs")).normalize();
	/** The address of each listener connected now, once per connection. */
	private final List<InetAddress> listeners = new ArrayList<InetAddress>();
	private int peakListeners;
	private volatile boolean stopped;

	/** Port 0 takes any free port (see getPort). */
	public ShoutcastStandIn(int port, String songTitle, int maxListeners) throws IOException {
		this.songTitle = songTitle;
		this.maxListeners = maxListeners;
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this::handle);
		server.setExecutor(executor);
	}

	public void start() {
		server.start();
	}

	public void stop() {
		stopped = true;
		server.stop(0);
		executor.shutdownNow();
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	private void handle(HttpExchange exchange) throws IOException {
		Path file = files.resolve(exchange.getRequestURI().getPath().substring(1)).normalize();
		if ("/7.html".equals(exchange.getRequestURI().getPath())) {
			byte[] page = ("<html><meta http-equiv=\"Pragma\" content=\"no-cache\"></head><body>" + figures()
					+ "</body></html>").getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().set("Content-Type", "text/html");
			exchange.sendResponseHeaders(200, page.length);
			exchange.getResponseBody().write(page);
			exchange.close();
		} else if (file.startsWith(files) && Files.isRegularFile(file)) {
			byte[] body = Files.readAllBytes(file);
			exchange.getResponseHeaders().set("Content-Type", file.toString().endsWith(".xml") ? "application/rss+xml" : "application/octet-stream");
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		} else {
			stream(exchange);
		}
	}

	private synchronized String figures() {
		// The stream status here is always 1. A real Shoutcast server reports 0 while no source is
		// connected to it.
		return listeners.size() + ",1," + peakListeners + "," + maxListeners + ","
				+ new HashSet<InetAddress>(listeners).size() + "," + BITRATE + "," + songTitle;
	}

	private void stream(HttpExchange exchange) throws IOException {
		InetAddress address = exchange.getRemoteAddress().getAddress();
		synchronized (this) {
			if (listeners.size() >= maxListeners) {
				exchange.sendResponseHeaders(503, -1);
				exchange.close();
				return;
			}
			listeners.add(address);
			peakListeners = Math.max(peakListeners, listeners.size());
		}
		try {
			exchange.getResponseHeaders().set("Content-Type", "audio/mpeg");
			exchange.getResponseHeaders().set("icy-br", String.valueOf(BITRATE));
			// The reply is a plain HTTP 200 with icy-br as the only icy- header, and a listener's
			// Icy-MetaData request is ignored, so no title metadata is mixed into the stream. A
			// real Shoutcast v1 server answers with an ICY 200 OK status line and sends further
			// icy- headers, such as icy-name and icy-metaint.
			exchange.sendResponseHeaders(200, 0);
			OutputStream out = exchange.getResponseBody();
			while (!stopped) {
				for (int i = 0; i < FRAMES_PER_SECOND; i++) {
					out.write(FRAME);
				}
				out.flush();
				Thread.sleep(1000);
			}
		} catch (IOException | InterruptedException e) {
			// The listener left, or the server stops.
		} finally {
			synchronized (this) {
				listeners.remove(address);
			}
			exchange.close();
		}
	}

	public static void main(String[] args) throws IOException {
		String title = args.length > 0 ? String.join(" ", args) : "Stand-in song";
		ShoutcastStandIn standIn = new ShoutcastStandIn(Integer.getInteger("shoutcast.port", 8000), title,
				Integer.getInteger("shoutcast.maxListeners", 32));
		standIn.start();
		System.out.println("Shoutcast stand-in: stream http://127.0.0.1:" + standIn.getPort()
				+ "/ , figures http://127.0.0.1:" + standIn.getPort() + "/7.html");
	}
}

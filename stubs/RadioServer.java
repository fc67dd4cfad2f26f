// Stand-in for the Radio Plan B station, which can't be had here.
// Start: java stubs/RadioServer.java PORT MP3FILE TITLEFILE
// Listens on 127.0.0.1. GET / is the status page with the song link; its title is read from
// TITLEFILE at each request. GET /stream sends MP3FILE over and over, paced at its bitrate.
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.Executors;

public class RadioServer
{
	// Bitrates in kbit/s of MPEG-1 Layer III, by the index in the frame header.
	private static final int[] KBPS = {0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320};

	public static void main(String[] args) throws Exception
	{
		byte[] mp3 = Files.readAllBytes(Path.of(args[1]));
		int i = 0;
		while ((mp3[i] & 0xFF) != 0xFF || (mp3[i + 1] & 0xE0) != 0xE0) i++;
		int kbps = KBPS[(mp3[i + 2] & 0xF0) >> 4];
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
		server.setExecutor(Executors.newCachedThreadPool());
		server.createContext("/", ex -> {
			String title = Files.readString(Path.of(args[2])).trim();
			byte[] page = ("<html><body>Current Song: <a href=\"currentsong?sid=1\">" + title + "</a></body></html>")
					.getBytes(StandardCharsets.UTF_8);
			ex.sendResponseHeaders(200, page.length);
			ex.getResponseBody().write(page);
			ex.close();
		});
		server.createContext("/stream", ex -> stream(ex, mp3, kbps));
		server.start();
	}

	private static void stream(HttpExchange ex, byte[] mp3, int kbps) throws java.io.IOException
	{
		ex.getResponseHeaders().set("Content-Type", "audio/mpeg");
		ex.sendResponseHeaders(200, 0);
		OutputStream out = ex.getResponseBody();
		long start = System.currentTimeMillis();
		// Bytes sent times 8 over kbit/s is the ms of audio sent; wait until that much time has passed.
		for (long sent = 0; ; sent += mp3.length)
		{
			long ahead = sent * 8 / kbps - (System.currentTimeMillis() - start);
			try { Thread.sleep(Math.max(0, ahead)); } catch (InterruptedException e) { return; }
			out.write(mp3);
			out.flush();
		}
	}
}

// Stands in for the program's own servers (the first commit's lic.geoapp.example, reached through
// app.io.ServerUrls): map files below the base URL come from a data folder, resumable with Range;
// the licence endpoints always refuse; it also answers for the geocoder, style and vector tile hosts
// that the settings geocodeUrl, mapStyleUrl and vectorTileUrl point at it. Plain HTTP/1.1 with
// keep-alive on 127.0.0.1, JDK only.
package server;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * One server for every endpoint the program's clients call below the setting {@code baseUrl}.
 * <ul>
 * <li>{@code GET <path>}: the file at that path below the data folder (net/properties.mf, net/@files,
 * map manifests and packs, net/preparedmaps, net/locationdb, net/elevations, downloads/onlinemaps,
 * map/pk2). {@code Range: bytes=N-} or {@code bytes=N-M} answers 206 with Content-Range, an offset past
 * the end 416; a missing file 404. With a marker file {@code PATH.cut} beside it, a whole-file answer
 * breaks off half-way (a lost connection), so only a resumed (Range) download gets the rest.</li>
 * <li>{@code POST geoapp/GetLicense} (license.dialog.LicenseProvider): the licence dialog XML that
 * license.dialog.DialogParser reads as a refusal: property error=true, last=true, the request's
 * transactionid, and one dialog with the reason.</li>
 * <li>{@code POST geoapp2/api/license/getlicense} (app.license.LicenseService2): a LicenseDto per
 * requested short group id, each with errorInfo set and no licence; {@code .../info}: no licences
 * ([]); {@code .../connect2user}: no licence connected (0).</li>
 * <li>POIs ({@code geoapp2/pois}), tour search ({@code geoapp/DemoTrackSearch2.jsp}), tour packets
 * ({@code touren/packet/}) and tour pictures ({@code geoapp2/api/tour/}): see {@link PoiTourService}.</li>
 * <li>{@code geoapp2/authenticate/...} and {@code geoapp/synchronize}: accounts and sync (AccountSyncService).</li>
 * <li>{@code routing/route} and the geocoder's {@code maps/api/geocode/xml}: see {@link RouteGeocodeService}.</li>
 * </ul>
 * Header names are written as the program's socket client (app.io.HttpClient) reads them, case and
 * all; a FeedbackUrl request header is echoed, as that client checks it.
 */
public class StandInServer {

	private static final Pattern RANGE = Pattern.compile("(?i)bytes=(\\d*)-(\\d*)");
	private static final Pattern NUMBER = Pattern.compile("-?\\d+");

	private final File dataFolder;
	private final PoiTourService pois;
	private final RouteGeocodeService routes;
	private ServerSocket socket;
	private final List<Socket> connections = new ArrayList<>();

	/**
	 * @param dataFolder the folder whose files are served, by their path below it
	 */
	public StandInServer(File dataFolder) {
		this.dataFolder = dataFolder;
		this.pois = new PoiTourService(dataFolder);
		this.routes = new RouteGeocodeService(dataFolder);
	}

	/**
	 * Listens on the port of 127.0.0.1 (0: a free one); each connection is served on a thread of its own.
	 */
	public void start(int port) throws IOException {
		socket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		Thread acceptor = new Thread(new Runnable() {
			@Override
			public void run() {
				accept();
			}
		}, "stand-in server");
		acceptor.setDaemon(true);
		acceptor.start();
	}

	/**
	 * @return http://127.0.0.1:PORT, the value for the setting baseUrl
	 */
	public String getBaseUrl() {
		return "http://127.0.0.1:" + socket.getLocalPort();
	}

	/**
	 * Closes the listening socket and every open connection.
	 */
	public void stop() {
		try {
			socket.close();
		} catch (IOException e) {
			// already closed
		}
		synchronized (connections) {
			for (Socket s : connections) {
				try {
					s.close();
				} catch (IOException e) {
					// already closed
				}
			}
			connections.clear();
		}
	}

	private void accept() {
		while (!socket.isClosed()) {
			try {
				final Socket s = socket.accept();
				synchronized (connections) {
					connections.add(s);
				}
				Thread t = new Thread(new Runnable() {
					@Override
					public void run() {
						serve(s);
					}
				}, "stand-in connection");
				t.setDaemon(true);
				t.start();
			} catch (IOException e) {
				// the socket was closed by stop()
			}
		}
	}

	/** Answers the requests of one keep-alive connection until the client closes it. */
	private void serve(Socket s) {
		try (Socket closing = s) {
			InputStream in = new BufferedInputStream(s.getInputStream());
			OutputStream out = s.getOutputStream();
			while (true) {
				String requestLine = readLine(in);
				if (requestLine == null) {
					return;
				}
				if (requestLine.isEmpty()) {
					continue;
				}
				String[] parts = requestLine.split(" ");
				if (parts.length < 3) {
					answer(out, null, 400, "text/plain", text("bad request line: " + requestLine));
					return;
				}
				Map<String, String> headers = new LinkedHashMap<>();
				for (String line = readLine(in); line != null && !line.isEmpty(); line = readLine(in)) {
					int colon = line.indexOf(':');
					if (colon > 0) {
						headers.put(line.substring(0, colon).trim().toLowerCase(Locale.ROOT), line.substring(colon + 1).trim());
					}
				}
				byte[] body = readBody(in, headers);
				handle(parts[0], parts[1], headers, body, out);
				out.flush();
				if ("close".equalsIgnoreCase(headers.get("connection"))) {
					return;
				}
			}
		} catch (SocketException e) {
			// the client or stop() closed the connection
		} catch (IOException e) {
			// the client went away
		} finally {
			synchronized (connections) {
				connections.remove(s);
			}
		}
	}

	private void handle(String method, String target, Map<String, String> headers, byte[] body, OutputStream out)
			throws IOException {
		String path = pathOf(target);
		if (path.equals("geoapp/GetLicense")) {
			answer(out, headers, 200, "text/xml; charset=UTF-8", text(refuseLicenseDialog(utf8(body))));
		} else if (path.equals("geoapp2/api/license/getlicense")) {
			answer(out, headers, 200, "application/json; charset=UTF-8", text(refuseLicenses(utf8(body))));
		} else if (path.equals("geoapp2/api/license/info")) {
			answer(out, headers, 200, "application/json; charset=UTF-8", text("[]"));
		} else if (path.equals("geoapp2/api/license/connect2user")) {
			answer(out, headers, 200, "text/plain; charset=UTF-8", text("0"));
		} else if (path.equals("geoapp2/pois")) {
			answer(out, headers, pois.pois(utf8(body)));
		} else if (path.equals("geoapp/DemoTrackSearch2.jsp")) {
			answer(out, headers, pois.searchTours(utf8(body), getBaseUrl()));
		} else if (path.startsWith("touren/packet/")) {
			answer(out, headers, pois.packet(path));
		} else if (path.startsWith("geoapp2/api/tour/")) {
			answer(out, headers, pois.tourApi(path));
		} else if (path.equals("routing/route")) {
			answer(out, headers, routes.route(queryOf(target)));
		} else if (path.equals("maps/api/geocode/xml")) {
			answer(out, headers, routes.geocode(queryOf(target)));
		} else if (AccountSyncService.serves(path)) {
			AccountSyncService.Reply reply = new AccountSyncService(dataFolder).handle(path, target, headers, body);
			answer(out, headers, reply.status, reply.type, reply.body);
		} else if (method.equals("GET")) {
			serveFile(path, headers, out);
		} else {
			answer(out, headers, 405, "text/plain", text(method + " " + path + ": only GET serves files"));
		}
	}

	/** The query of a request target, undecoded; empty when it has none. */
	private static String queryOf(String target) {
		int query = target.indexOf('?');
		return query >= 0 ? target.substring(query + 1) : "";
	}

	/** The path of a request target, without query and leading slashes, %XX decoded. */
	private static String pathOf(String target) {
		int query = target.indexOf('?');
		String path = query >= 0 ? target.substring(0, query) : target;
		if (path.startsWith("http://")) {
			int slash = path.indexOf('/', 7);
			path = slash >= 0 ? path.substring(slash) : "/";
		}
		path = decode(path);
		while (path.startsWith("/")) {
			path = path.substring(1);
		}
		return path;
	}

	private static String decode(String path) {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		for (int i = 0; i < path.length(); i++) {
			char c = path.charAt(i);
			if (c == '%' && isHex(path, i + 1) && isHex(path, i + 2)) {
				bytes.write(Integer.parseInt(path.substring(i + 1, i + 3), 16));
				i += 2;
			} else {
				byte[] b = String.valueOf(c).getBytes(StandardCharsets.UTF_8);
				bytes.write(b, 0, b.length);
			}
		}
		return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
	}

	private static boolean isHex(String s, int i) {
		return i < s.length() && Character.digit(s.charAt(i), 16) >= 0;
	}

	/** The file at the path below the data folder, whole or the requested range. */
	private void serveFile(String path, Map<String, String> headers, OutputStream out) throws IOException {
		File file = new File(dataFolder, path);
		String folder = dataFolder.getCanonicalPath() + File.separator;
		if (path.isEmpty() || !file.getCanonicalPath().startsWith(folder) || !file.isFile()) {
			answer(out, headers, 404, "text/plain", text("not found: " + path));
			return;
		}
		long length = file.length();
		long from = 0;
		long to = length - 1;
		int status = 200;
		String range = headers.get("range");
		Matcher m = range == null ? null : RANGE.matcher(range.trim());
		if (m != null && m.matches() && (m.group(1).length() > 0 || m.group(2).length() > 0)) {
			if (m.group(1).isEmpty()) {
				// bytes=-N: the last N bytes
				from = Math.max(0, length - Long.parseLong(m.group(2)));
			} else {
				from = Long.parseLong(m.group(1));
				if (m.group(2).length() > 0) {
					to = Math.min(to, Long.parseLong(m.group(2)));
				}
			}
			if (from >= length || from > to) {
				Map<String, String> extra = new LinkedHashMap<>();
				extra.put("Content-Range", "bytes */" + length);
				answer(out, headers, 416, "text/plain", text("range " + range + " outside " + length + " bytes"), extra);
				return;
			}
			status = 206;
		}
		Map<String, String> extra = new LinkedHashMap<>();
		extra.put("Accept-Ranges", "bytes");
		if (status == 206) {
			extra.put("Content-Range", "bytes " + from + "-" + to + "/" + length);
		}
		long count = to - from + 1;
		writeHead(out, headers, status, "application/octet-stream", count, extra);
		// a marker file PATH.cut: a whole-file answer breaks off half-way (a lost connection)
		boolean breakOff = status == 200 && new File(file.getPath() + ".cut").isFile();
		try (RandomAccessFile raf = new RandomAccessFile(file, "r")) {
			raf.seek(from);
			byte[] buffer = new byte[8192];
			long left = breakOff ? count / 2 : count;
			while (left > 0) {
				int n = raf.read(buffer, 0, (int) Math.min(buffer.length, left));
				if (n < 0) {
					break;
				}
				out.write(buffer, 0, n);
				left -= n;
			}
		}
		if (breakOff) {
			out.flush();
			throw new SocketException("broken off: " + path);
		}
	}

	/**
	 * The refusal of a licence request (license3.LicenseRequestHandler's XML): the dialog the
	 * program shows as an error, with the request's transaction id.
	 */
	private static String refuseLicenseDialog(String request) {
		String transactionId = propertyOf(request, "transactionid");
		String contentId = propertyOf(request, "contentid");
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<GarlenixLicenseResponse>\n");
		sb.append("    <property name=\"error\" value=\"true\"/>\n");
		sb.append("    <property name=\"last\" value=\"true\"/>\n");
		if (transactionId != null) {
			sb.append("    <property name=\"transactionid\" value=\"").append(escape(transactionId)).append("\"/>\n");
		}
		sb.append("    <dialog id=\"refused\" title=\"Lizenz\">\n");
		sb.append("        <text text=\"").append(escape("Keine Lizenz" + (contentId != null ? " für " + contentId : "")
				+ ": dieser Server vergibt keine Lizenzen.")).append("\"/>\n");
		sb.append("    </dialog>\n</GarlenixLicenseResponse>\n");
		return sb.toString();
	}

	/** A property value of the request XML, or null. */
	private static String propertyOf(String xml, String name) {
		Matcher m = Pattern.compile("<property\\s+name=\"" + Pattern.quote(name) + "\"\\s+value=\"([^\"]*)\"").matcher(xml);
		return m.find() ? m.group(1) : null;
	}

	/** One LicenseDto per short group id of the GetLicenseDto, each refused through errorInfo. */
	private static String refuseLicenses(String request) {
		Matcher ids = Pattern.compile("\"groupIdsShort\"\\s*:\\s*\\[([^\\]]*)\\]").matcher(request);
		StringBuilder sb = new StringBuilder("[");
		if (ids.find()) {
			Matcher id = NUMBER.matcher(ids.group(1));
			while (id.find()) {
				if (sb.length() > 1) {
					sb.append(',');
				}
				sb.append("{\"errorInfo\":\"Keine Lizenz für ").append(id.group())
						.append(": dieser Server vergibt keine Lizenzen.\",\"licenseInfo\":{\"contentId\":\"")
						.append(id.group()).append("\",\"groupIdShort\":").append(id.group()).append("}}");
			}
		}
		return sb.append(']').toString();
	}

	private static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
	}

	private void answer(OutputStream out, Map<String, String> request, PoiTourService.Answer a) throws IOException {
		answer(out, request, a.status, a.type, a.body);
	}

	private void answer(OutputStream out, Map<String, String> request, int status, String type, byte[] body)
			throws IOException {
		answer(out, request, status, type, body, new LinkedHashMap<String, String>());
	}

	private void answer(OutputStream out, Map<String, String> request, int status, String type, byte[] body,
			Map<String, String> extra) throws IOException {
		writeHead(out, request, status, type, body.length, extra);
		out.write(body);
	}

	private static void writeHead(OutputStream out, Map<String, String> request, int status, String type, long length,
			Map<String, String> extra) throws IOException {
		StringBuilder head = new StringBuilder("HTTP/1.1 ").append(status).append(' ').append(reason(status)).append("\r\n");
		head.append("Content-Type: ").append(type).append("\r\n");
		head.append("Content-Length: ").append(length).append("\r\n");
		for (Map.Entry<String, String> e : extra.entrySet()) {
			head.append(e.getKey()).append(": ").append(e.getValue()).append("\r\n");
		}
		String feedback = request == null ? null : request.get("feedbackurl");
		if (feedback != null) {
			head.append("FeedbackUrl: ").append(feedback).append("\r\n");
		}
		head.append("Connection: keep-alive\r\n\r\n");
		out.write(head.toString().getBytes(StandardCharsets.ISO_8859_1));
	}

	private static String reason(int status) {
		switch (status) {
			case 200: return "OK";
			case 206: return "Partial Content";
			case 400: return "Bad Request";
			case 401: return "Unauthorized";
			case 404: return "Not Found";
			case 403: return "Forbidden";
			case 405: return "Method Not Allowed";
			case 416: return "Range Not Satisfiable";
			default: return "Status";
		}
	}

	/** The request body: Content-Length bytes, or the chunks of a chunked body. */
	private static byte[] readBody(InputStream in, Map<String, String> headers) throws IOException {
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		if ("chunked".equalsIgnoreCase(headers.get("transfer-encoding"))) {
			for (String size = readLine(in); size != null; size = readLine(in)) {
				int semi = size.indexOf(';');
				int n = Integer.parseInt((semi >= 0 ? size.substring(0, semi) : size).trim(), 16);
				if (n == 0) {
					for (String trailer = readLine(in); trailer != null && !trailer.isEmpty(); trailer = readLine(in)) {
						// trailers are not used
					}
					break;
				}
				copy(in, body, n);
				readLine(in);
			}
		} else if (headers.containsKey("content-length")) {
			copy(in, body, Long.parseLong(headers.get("content-length")));
		}
		return body.toByteArray();
	}

	private static void copy(InputStream in, OutputStream out, long count) throws IOException {
		byte[] buffer = new byte[8192];
		while (count > 0) {
			int n = in.read(buffer, 0, (int) Math.min(buffer.length, count));
			if (n < 0) {
				throw new IOException("body ended early");
			}
			out.write(buffer, 0, n);
			count -= n;
		}
	}

	/** A line ending in LF (CR dropped); null at the end of the stream. */
	private static String readLine(InputStream in) throws IOException {
		ByteArrayOutputStream line = new ByteArrayOutputStream();
		int c;
		while ((c = in.read()) >= 0 && c != '\n') {
			if (c != '\r') {
				line.write(c);
			}
		}
		if (c < 0 && line.size() == 0) {
			return null;
		}
		return new String(line.toByteArray(), StandardCharsets.ISO_8859_1);
	}

	private static byte[] text(String s) {
		return s.getBytes(StandardCharsets.UTF_8);
	}

	private static String utf8(byte[] bytes) {
		return new String(bytes, StandardCharsets.UTF_8);
	}
}

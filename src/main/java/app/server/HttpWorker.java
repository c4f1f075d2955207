/*
 * Handles one socket connection as a minimal HTTP/1.0 server for map resources. run reads the
 * request line, looks up the MIME type and calls fetchResource. fetchResource asks openResource
 * for a stream from an atlas package, the network or the local cache, and records the source,
 * length and gzip state in a ResponseInfo. prepareBody then caches network bodies and rewrites
 * URLs inside JSON. run writes headers from the ResponseInfo, sends either the byte array or the
 * stream, and closes each stream and the socket. A missing body gets a 404 page.
 */
package app.server;

import app.bluetooth2.Connector;
import app.bluetooth2.SocketConnection;
import app.core.AppLog;
import app.bluetooth2.HttpConnection;
import app.io.EntryInputStream;
import app.io.FileJob;
import app.io.HttpStatusException;
import app.io.LineReader;
import app.storage.FileHandle;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;
import java.util.zip.GZIPInputStream;

import javax.microedition.midlet.MIDlet;

public class HttpWorker implements Runnable {
	private static int requestCounter;
	private final int requestNumber;
	private final SocketConnection sc;
	private final MapServer server;
	private final long startTime;

	public HttpWorker(MapServer server, SocketConnection sc, int i) {
		this.server = server;
		this.sc = sc;
		this.startTime = System.currentTimeMillis();
		this.requestNumber = requestCounter++;
	}


	/**
	 * Filled by openResource through recordSource, then adjusted by prepareBody (length and gzip)
	 * before run writes the headers from it.
	 */
	static class ResponseInfo {

		private SourceType source;
		private boolean gzip;
		private long length;

		public SourceType getSource() {
			return source;
		}

		public boolean isGzip() {
			return gzip;
		}

		public void set(SourceType source, long length, boolean gzipped) {
			this.source = source;
			this.gzip = gzipped;
			this.length = length;
		}

		@Override
		public String toString() {
			String type = sourceTag(this.source);
			return type + (gzip ? ", encoding:gzip" : "");
		}
	}

	static String sourceTag(SourceType source) {
		if (source == null) {
			return "    ";
		}
		// Pads the enum name and cuts it to four characters. For example, "PK" becomes "PK  " and
		// "FILE" stays "FILE"; null gives four spaces.
		return ((source.toString() + "   ").substring(0, 4));
	}

	enum SourceType {
		NET, FILE, PK
	}

	private byte[] readFully(InputStream is) throws IOException {
		ByteArrayOutputStream os = new ByteArrayOutputStream(4096);
		// Read data from other location
		byte[] buffer = new byte[4096];
		int len;

		// Reading stops at end of stream and also at a zero-length read. The source stream is
		// closed here, so callers must not reuse it.
		while ((len = is.read(buffer)) > 0) {
			os.write(buffer, 0, len);
		}
		is.close();
		return os.toByteArray();
	}

	private static InputStream openLocalFile(ResponseInfo info, String localPath) throws IOException {
		if (FileJob.isExisting(localPath)) {
			// The length comes from the file handle, not the stream, so it is the stored size even
			// when the content is gzipped.
			FileHandle h = (FileHandle) Connector.open(localPath);
			GzipDetectStream gzds = new GzipDetectStream(h.openInput());
			recordSource(info, SourceType.FILE, h.getLength(), gzds.isGzipped());
			return gzds;
		}
		return null;
	}

	private InputStream openResource(String name, final ResponseInfo res) throws IOException {
		final String origHref = ResourceUrl.restoreOriginal(name);
		// exists is captured before any network attempt so a failed download can fall back to the
		// cached copy.
		final boolean exists = server.reliefMap.exists(name);
		// Requests rejected by the terrain coverage check get no body, which run answers with a
		// 404.
		if (!server.reliefMap.isTileValid(name, origHref)) {
			return null;
		}

		final TileFormat mapFileFormat = TileFormat.fromFileName(name);
		// Atlas packages take priority: if one holds the tile, neither the network nor the cache
		// is tried.
		EntryInputStream amf = server.tiles.readTile(name);
		if (amf != null) {
			GzipDetectStream gzds = new GzipDetectStream(amf);
			recordSource(res, SourceType.PK, amf.getLimit(), gzds.isGzipped());
			return gzds;
		}

		String fileName = server.map.toLocalPath(name);

		// Since && binds tighter than ||, the network is tried when online and the cached file is
		// stale, or whenever no cached file exists. Otherwise the cached file is served.
		if (MIDlet.isOnline() && needsUpdate(fileName, mapFileFormat) || !exists) {
			if (MIDlet.isOnline()) {
				GzipDetectStream gzds;
				HttpConnection httpCon = null;
				try {
					MapServer.dispatcher.start();
					httpCon = (HttpConnection) Connector.open(origHref);
					httpCon.setRequestMethod("GET");
					// Only status codes below 400 produce a body. Other codes fall through to the
					// cached file when one exists.
					if (httpCon.getResponseCode() < 400) {
						gzds = new GzipDetectStream(httpCon.openInputStream());
						recordSource(res, SourceType.NET, httpCon.getLength(), gzds.isGzipped());
						MapServer.dispatcher.finish();
						// Clearing httpCon keeps the finally block from closing the connection
						// whose stream is being returned.
						httpCon = null;
						return gzds;
					}
				} catch (HttpStatusException e) {
					// ignore
				} catch (Exception e) {
					if (!exists) {
						AppLog.logErrorTrace("Query resource '" + name + "' failed!", e);
					} else {
						AppLog.logErrorTrace("Query resource '" + name + "' failed use local content", e);
						return openLocalFile(res, fileName);
					}
				} finally {
					MapServer.dispatcher.cancel();
					if (httpCon != null) {
						try {
							httpCon.close();
						} catch (Exception e) {
						}
					}
				}
			}
			return exists ? openLocalFile(res, fileName) : null;
		}

		// Read from local
		return openLocalFile(res, fileName);
	}

	private Object fetchResource(String src, final ResponseInfo responseInfo) {
		InputStream data = null;
		try {
			data = openResource(src, responseInfo);
			return prepareBody(responseInfo, src, data);
		} catch (Exception e) {
			AppLog.logErrorTrace("Reading resource '" + src + "' failed", e);
			// If openResource or prepareBody throws, any opened stream is closed here and null is
			// returned, which run answers with a 404.
			if (data != null) {
				try {
					data.close();
				} catch (Exception ce) {
				}
			}
			return null;
		}
	}


	/**
	 * A missing file (lastModified 0) always needs an update, and a max age of 0 never expires.
	 * For example, a JSON file 6 days old exceeds its 5 days and is refetched, while one exactly 5
	 * days old is not.
	 */
	private boolean needsUpdate(final String fileName, TileFormat type) {
		if (type == null) {
			return false;
		}

		long modifydate = FileJob.lastModified(fileName);
		if (modifydate == 0L) {
			return true;
		}
		if (type.getMaxAgeDays() == 0) {
			return false;
		}
		// Integer division gives whole days, so 5 days and 23 hours counts as 5.
		long days = ((System.currentTimeMillis() - modifydate) / 1000 / 24 / 3600);
		return (days > type.getMaxAgeDays());
	}

	/**
	 * Returns the body as byte[] when it had to be read completely,
	 * otherwise the stream itself
	 */
	private Object prepareBody(ResponseInfo responseInfo, String href, InputStream data) throws IOException {
		// Network bodies are always read fully to fill the cache, so they come back as bytes. JSON
		// bodies are read fully, unpacked if gzipped, and URL-rewritten. Any other body from a
		// file or package is passed on as the live stream with its recorded length.
		byte[] extracted = null;
		if (data != null) {
			TileFormat type = TileFormat.fromFileName(href);

			if (responseInfo.getSource() == SourceType.NET) {
				// Update cache
				extracted = saveToCache(href, data);
			}

			// Only JSON has the gzip flag set in TileFormat, so this branch performs the JSON URL
			// rewrite.
			if (type != null && type.isGzip()) {
				if (extracted == null) {
					extracted = readFully(data);
				}
				if (responseInfo.isGzip()) {
					// a gzipped body is unpacked first, so the text is rewritten and sent plain
					extracted = readFully(new GZIPInputStream(new ByteArrayInputStream(extracted)));
					// Clearing the flag keeps the content-encoding header off the now plain body.
					responseInfo.gzip = false;
				}
				// Both decoding here and encoding below use the platform default charset.
				String text = new String(extracted);
				text = server.map.rewriteUrlsIn(text, true);
				extracted = text.getBytes();
			}

			if (extracted != null) {
				// The length is reset to the byte array's size because unpacking and rewriting
				// change it.
				responseInfo.length = extracted.length;
				return extracted;
			}
		}
		return data;
	}

	private static void sendHtmlResponse(OutputStream os, int code, String message) throws IOException {
		message += "<hr>TileHttpd 1.0";

		writeHeaders(os, code, "text/html", message.length(), System.currentTimeMillis(), false);
		os.write(message.getBytes());
		os.flush();
	}

	private static void writeHeaders(OutputStream os, int code, String contentType, long contentLen,
			long lastModified, boolean gzipped) throws IOException {
		StringBuilder s = new StringBuilder();
		s.append("HTTP/1.0 ").append(code).append(" OK\r\n");
		s.append("Date: ").append(new Date()).append("\r\n");
		if (gzipped) {
			s.append("content-encoding: gzip").append("\r\n");
		}
		s.append("content-type: ").append(contentType).append("\r\n");
		s.append("Server: TileHttpd 1.0\r\n");
		s.append("Expires: Thu, 01 Dec 2025 16:00:00 GMT\r\n");
		// A length of -1 leaves out Content-Length, so the client reads until the connection
		// closes.
		s.append((contentLen != -1 ? "Content-Length: " + contentLen + "\r\n" : ""));
		// The extra CRLF ends the header block.
		s.append("Last-modified: ").append(new Date(lastModified)).append("\r\n").append("\r\n");
		os.write(s.toString().getBytes());
	}

	private static void recordSource(ResponseInfo res, SourceType source, long length, boolean b) {
		if (res != null) {
			res.set(source, length, b);
		}
	}

	private byte[] saveToCache(final String name, InputStream data) throws IOException {
		// The cache path comes from MapServer.current, not from this worker's server field.
		String fileName = MapServer.current.map.toLocalPath(name);

		byte[] content = readFully(data);
		// An existing cache file is left untouched; the body is still returned for the response.
		if (!FileJob.isExisting(fileName)) {
			// create missing parent directories
			String parent = fileName.substring(0, fileName.lastIndexOf('/') + 1);
			if (!FileJob.isExisting(parent)) {
				FileJob.createDirectories(parent);
			}

			FileHandle fh = (FileHandle) Connector.open(fileName);
			try {
				fh.createFile();
				// Content is written only if createFile left a file in place.
				if (fh.exists()) {
					OutputStream os = fh.openOutput();
					try {
						os.write(content);
					} finally {
						os.close();
					}
				}
			} finally {
				fh.close();
			}
		}
		return content;
	}

	@Override
	public void run() {
		ResponseInfo responseInfo = new ResponseInfo(); // filled in read resource

		InputStream is = null;
		LineReader br = null;
		OutputStream os = null;

		try {
			br = new LineReader(sc.openInputStream());
			os = sc.openOutputStream();

			String header = br.readLine();

			// Accepts only GET lines ending in " HTTP/1.0" or "HTTP/1.1".
			if (header != null && header.startsWith("GET ") && (header.endsWith(" HTTP/1.0") || header.endsWith(
					"HTTP/1.1"))) {
				// Cuts "GET " and the nine-character protocol suffix, so "GET /a/b.png HTTP/1.1"
				// gives "/a/b.png".
				header = header.substring(4, header.length() - 9);

				String mimeType = server.map.getMimeType(header);

				Object data = fetchResource(header, responseInfo);

				if (mimeType == null) {
					mimeType = "application/octet-stream";
				}

				// A socket that closed during the fetch is also answered with 404.
				if ((data == null) || sc.isClosed()) {
					sendHtmlResponse(os, 404, "File Not Found.");
				} else {
					writeHeaders(os, 200, mimeType, responseInfo.length,
							System.currentTimeMillis(), responseInfo.isGzip());

					if (data instanceof byte[]) {
						os.write((byte[]) data);
						os.flush();
					} else {
						byte[] buffer = new byte[4096];
						is = (InputStream) data;

						int len;

						while ((len = is.read(buffer)) > 0) {
							os.write(buffer, 0, len);
						}
						os.flush();
					}
				}
			} else {
				AppLog.logErrorLine("Invalid Request: " + header);
			}
		} catch (Exception ee) {
			// nothing
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (Exception e) {
				}
			}
			if (br != null) {
				try {
					br.close();
				} catch (Exception e) {
				}
			}
			if (os != null) {
				try {
					os.close();
				} catch (Exception e) {
				}
			}
			try {
				sc.close();
			} catch (Exception e) {
			}
		}
	}
}

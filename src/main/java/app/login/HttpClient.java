/*
 * Sends POST requests to one URL with a fixed set of request headers and reads back the response
 * body. openConnection opens the connection, sets POST, copies every header and adds
 * Content-Length only for a positive length. Each public method follows the same steps: write the
 * request body, demand status 200, check the reported response length, read the response, then
 * close the output stream, input stream and connection in finally, ignoring close errors.
 * postStream and postTo pass every exception through sneakyThrow, so checked IOExceptions escape
 * without being declared, while post declares IOException.
 */
package app.login;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Hashtable;

import app.io.FileJob;
import app.bluetooth2.Connector;
import app.bluetooth2.HttpConnection;

public class HttpClient
{
	/**
	 * The empty table is replaced by the constructor argument, which may be null; openConnection
	 * skips headers when it is.
	 */
	private Hashtable headers = new Hashtable();
	private String url;

	public HttpClient(final String url, final Hashtable headers)
	{
		super();
		this.url = url;
		// The table is kept by reference, so later changes to it by the caller affect every
		// following request.
		this.headers = headers;
	}

	/**
	 * A clen of zero or less sends no Content-Length header; for example, clen 1024 sets the
	 * header to "1024".
	 */
	private HttpConnection openConnection(int clen) throws IOException
	{
		HttpConnection hc = (HttpConnection) Connector.open(this.url, 3, true);
		hc.setRequestMethod("POST");
		if (this.headers != null) {
			for (Enumeration e = this.headers.keys(); e.hasMoreElements();) {
				String key = (String) e.nextElement();
				hc.setRequestProperty(key, (String) this.headers.get(key));
			}
		}
		if (clen > 0) {
			hc.setRequestProperty("Content-Length", "" + clen);
		}
		return hc;
	}

	/**
	 * Copies the whole input stream into the request; length is used only for the Content-Length
	 * header. The response body is decoded with the platform default charset.
	 */
	public String postStream(InputStream is, int length)
	{
		HttpConnection hc = null;
		OutputStream outstream = null;
		DataInputStream instream = null;

		try {
			hc = openConnection(length);

			outstream = hc.openOutputStream();
			FileJob.copyStream(is, outstream);

			final int rc = hc.getResponseCode();

			if (rc != 200) {
				throw new IOException("HTTP response code: " + rc);
			}

			final int clen = (int) hc.getLength();
			// Both an unknown (negative) length and a length of 0 are rejected here, whereas post
			// and postTo accept 0.
			if (clen <= 0) throw new IOException("Length not specified! " + clen);

			instream = hc.openDataInputStream();
			// The buffer is sized exactly to the reported length; readFully blocks until it is
			// full or throws EOFException if the body ends early.
			byte[] data = new byte[clen];

			instream.readFully(data);
			return new String(data);
		} catch (Exception e) {
			// sneakyThrow never returns, so the throw here only satisfies the compiler; the
			// original exception propagates unchanged.
			throw sneakyThrow(e);
		} finally {
			if (null != outstream) {
				try {
					outstream.close();
				} catch (final Exception e) {}
			}
			if (null != instream) {
				try {
					instream.close();
				} catch (final Exception e) {}
			}
			if (null != hc) {
				try {
					hc.close();
				} catch (final Exception e) {}
			}
		}
	}

	/**
	 * The request body is encoded with the platform default charset, but the response is decoded
	 * as UTF-8. A response length of 0 yields an empty string.
	 */
	public String post(String packet) throws IOException
	{
		HttpConnection hc = null;
		OutputStream outstream = null;
		DataInputStream instream = null;

		try {
			hc = openConnection(0);

			outstream = hc.openOutputStream();
			outstream.write(packet.getBytes());
			outstream.flush();

			final int rc = hc.getResponseCode();

			if (rc != 200) {
				throw new IOException("HTTP response code: " + rc);
			}

			final int clen = (int) hc.getLength();
			if (clen < 0) throw new IOException("Length not specified! " + clen);

			instream = hc.openDataInputStream();
			byte[] data = new byte[clen];

			instream.readFully(data);
			return new String(data, "UTF-8");
		} finally {
			if (null != outstream) {
				try {
					outstream.close();
				} catch (final Exception e) {}
			}
			if (null != instream) {
				try {
					instream.close();
				} catch (final Exception e) {}
			}
			if (null != hc) {
				try {
					hc.close();
				} catch (final Exception e) {}
			}
		}
	}

	/**
	 * Streams the response into out instead of buffering it, and leaves out open for the caller.
	 * The length is checked only for being unknown; its value is not used otherwise.
	 */
	public void postTo(String data, OutputStream out)
	{
		HttpConnection hc = null;
		OutputStream requestStream = null;
		InputStream responseStream = null;

		try {
			hc = openConnection(0);

			requestStream = hc.openOutputStream();
			requestStream.write(data.getBytes());

			int rc = hc.getResponseCode();

			if (rc != 200) {
				throw new IOException("HTTP response code: " + rc + " Url: " + url);
			}

			final int length = (int) hc.getLength();
			if (length < 0) throw new IOException("Length not specified! " + length + " Url: " + url);

			responseStream = hc.openDataInputStream();
			FileJob.copyStream(responseStream, out);
		} catch (Exception e) {
			throw sneakyThrow(e);
		} finally {
			if (null != requestStream) {
				try {
					requestStream.close();
				} catch (final Exception e) {}
			}
			if (null != responseStream) {
				try {
					responseStream.close();
				} catch (final Exception e) {}
			}
			if (null != hc) {
				try {
					hc.close();
				} catch (final Exception e) {}
			}
		}
	}

	// Rethrows a checked exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
	{
		// Because generics are erased, this cast is not checked at runtime, so any Throwable,
		// checked or not, is thrown unchanged.
		throw (T) thrown;
	}
}

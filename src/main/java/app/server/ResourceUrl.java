/*
 * Splits a URL into protocol, host, the path before the query, and a parameter map, and rebuilds
 * it with toUrlString. toProxy moves the host and protocol into origHost and origProtocol
 * parameters and points the URL at localhost:9000 over http. restoreOriginal reverses that for a
 * request path, so a URL survives the trip through the local server.
 */
package app.server;

import app.core.StringMap;
import app.core.TextUtils2;
import app.io.FileJob;
import settings.AppSettings;

/**
 * Handling source/target resource urls
 * Format:
 *                /----------query--------\
 *    [protocol]://host/path/file.ext?params&param
 */
public class ResourceUrl {
	private String protocol;
	private String host;
	private StringMap params;
	private String query;

	public ResourceUrl(String urlText) {
		this.protocol = TextUtils2.substringTo(urlText, ":", false);
		// When the useHttps setting is on, any protocol ending in "http" gets an "s" appended.
		if (this.protocol.endsWith("http") && AppSettings.useHttps.isEnabled()) {
			this.protocol += "s";
		}
		this.host = TextUtils2.substringBetweenOrEnd(urlText, "://", "/", true);
		if (host == null) {
			throw new RuntimeException("No host '" + urlText + "'!");
		}

		// query holds the text after the host, up to the "?" or the end.
		this.query = TextUtils2.substringBetweenOrEnd(urlText, host, "?", true);
		String q = TextUtils2.substringAfterLast(urlText, "?", false);
		if (q != null) {
			// "&" is turned into ";" before the parameter text is handed to StringMap.
			params = new StringMap(q.replace("&", ";"));
		} else {
			params = new StringMap();
		}
	}

	// Redirect of web server access by an localhost url that provides original host as parameter
	public static String toProxyString(String url) {
		return toProxy(url).toUrlString();
	}

	public static ResourceUrl toProxy(String url) {
		ResourceUrl res = new ResourceUrl(url);
		res.getParams().put("origHost", res.getHost());
		res.getParams().put("origProtocol", res.getProtocol());
		res.setHost("localhost:9000");
		res.setProtocol("http");
		return res;
	}

	public static String restoreOriginal(String url) {
		// Relative paths get a placeholder host so the parser finds one; it is replaced by
		// origHost right after.
		url = url.startsWith("http") ? url : FileJob.joinPath("http://dummyhost/", url);
		ResourceUrl res = new ResourceUrl(url);
		res.setHost(res.getParams().getString("origHost"));
		res.setProtocol(res.getParams().getString("origProtocol"));
		res.getParams().remove("origHost");
		res.getParams().remove("origProtocol");
		return res.toUrlString();
	}

	public String getHost() {
		return host;
	}

	public StringMap getParams() {
		return params;
	}

	public String getQuery() {
		return query != null ? query : "";
	}

	public String getProtocol() {
		return protocol;
	}

	public void setHost(String host) {
		this.host = host;
	}

	public void setProtocol(String protocol) {
		this.protocol = protocol;
	}

	public String toUrlString() {
		StringBuilder b = new StringBuilder();
		b.append(protocol);
		b.append("://");
		b.append(host);
		b.append(getQuery());

		// Parameters follow in the map's key order, the first after "?" and the rest after "&".
		// Keys and values are appended as they are.
		if (params.size() > 0) {
			int index = 0;
			for (Object key : params.keySet()) {
				b.append((index > 0 ? "&" : "?"));
				b.append(key);
				b.append("=");
				b.append(params.get(key));
				index++;
			}
		}
		return b.toString();
	}

}

/*
 * Holds query parameters and renders them as a query string, which JsonClient appends to the URL
 * for non-POST requests.
 */
package app.maps;

import java.util.HashMap;
import java.util.Map;

import app.core.UrlEncoder;
import shared.onyx.web.UserCredentials;

public class QueryParams implements Queryable {

	private Map<String, String> params = new HashMap<String, String>();

	/**
	 * Keys and values are URL-encoded and joined with &, in HashMap order, which is unspecified;
	 * an empty map still gives "?".
	 */
	public String toQueryString() {
		StringBuilder sb = new StringBuilder();
		for (String key : params.keySet()) {
			if(sb.length() > 0) {
				sb.append("&");
			}
			String value = params.get(key);
			sb.append(UrlEncoder.encode(key)).append("=").append(UrlEncoder.encode(value));
		}
		return "?" + sb.toString();
	}

	public QueryParams addParam(String key, String value) {
		// A repeated key replaces the earlier value.
		params.put(key, value);
		return this;
	}

	public QueryParams withCredentials(UserCredentials credentials) {
		addParam("userName", credentials.getUser());
		addParam("password", credentials.getPassword());
		return this;
	}

}

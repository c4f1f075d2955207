package app.maps;

/**
 * A request that is sent as a URL query string rather than as a JSON body.
 */
public interface Queryable {
	String toQueryString();
}

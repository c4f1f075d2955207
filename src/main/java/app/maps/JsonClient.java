/*
 * Sends JSON or query-string requests over HTTP to a URL read from a supplier on each call, and
 * maps the response text to objects of a given DTO class. The public query methods serialize the
 * parameters and send them through sendWithRetry, which calls sendRequest for at most two attempts
 * within a five-second budget. They then parse the body as a JSON array, a JSON object or a
 * number. Sub-clients append a path to the same URL supplier and keep this client's HTTP method.
 */
package app.maps;

import app.core.ObjectList;
import app.core.SuffixedValue;
import app.core.ValueSupplier;
import app.io.FileJob;
import app.bluetooth2.Connector;
import app.bluetooth2.HttpConnection;
import app.serial.JsonArray;
import app.serial.JsonObject;
import app.serial.ObjectSerializer;
import license.LicenseContentsManager;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;

public class JsonClient<DtoType> {
	
	/**
	 * With isPost the text is sent as the body; otherwise the text is appended to the URL.
	 */
	public JsonClient(ValueSupplier<String> serverUrl, Class dtoClass, boolean isPost) {
		this.url = serverUrl;
		this.type = dtoClass;
		method = isPost ? "POST" : "GET";
	}
	
	/**
	 * Defaults to POST.
	 */
	public JsonClient(ValueSupplier<String> serverUrl, Class dtoClass) {
		this(serverUrl, dtoClass, true);
	}

	private ObjectSerializer mapper = new ObjectSerializer();
	private ValueSupplier<String> url;
	private Class type;
	/**
	 * retries is the number of attempts; once timeoutMs has passed since the first attempt, no
	 * further attempt is made.
	 */
	private int retries = 2;
	private int timeoutMs = 5000;
	private String method = "POST";
	
	/**
	 * Reads the whole body into memory and decodes it as UTF-8; the input stream is closed even if
	 * the copy fails.
	 */
	private static String readResponse(HttpConnection conn) throws IOException {
		DataInputStream in = conn.openDataInputStream();
		ByteArrayOutputStream tmp = new ByteArrayOutputStream();
		try{
			FileJob.copyStream(in, tmp);
		}
		finally{
			try{in.close();} catch (Exception e){}
		}
		byte[] bytes = tmp.toByteArray();
		String output = new String(bytes, "UTF-8");
		return output;
	}
	
	/**
	 * Used only to attach an error body to a DownloadException; any read failure yields an empty
	 * string, so the status code is still reported.
	 */
	private static String readResponseSafe(HttpConnection conn){
		try{
			return readResponse(conn);
		}
		catch (Exception e){
			return "";
		}
	}
	
	private String sendRequest(String text, String method) throws IOException{
		String fullUrl = url.getValue();
		HttpConnection con = null;
		OutputStream dos = null;
		String output = null;
		try{
			// For GET the query text, such as "?a=1" from QueryParams, is appended to the URL; for
			// POST, or null text, the bare URL is used.
			String urlToOpen = text == null || method == "POST" ? fullUrl : (fullUrl + text);
			con = (HttpConnection) Connector.open(urlToOpen, 3, true);
			con.setRequestMethod(method);
			con.setRequestProperty("Content-Type", "application/json");
			// A body is written only for non-GET methods with non-empty text.
			if ((method != "GET") && text != null && text.length() > 0){
				dos = con.openOutputStream();
				dos.write(text.getBytes("UTF-8"));
			}
			
			int code = con.getResponseCode();
			// Any status other than 200, other 2xx codes included, is thrown as a
			// DownloadException carrying the status and the error body.
			if (code != 200){
				throw new DownloadException("HTTP response code: " + code, readResponseSafe(con));
			}
			output = readResponse(con);
		}
		finally{
			// Both streams are closed on every path, and close failures are swallowed so they
			// cannot replace the request's own exception.
			if (dos != null) {try{dos.close();} catch (Exception e){}}
			if (con != null) {try{con.close();} catch (Exception e){}}
		}
		
		return output;
	}

	/**
	 * Rethrows the last exception when attempts run out or when more than timeoutMs has passed
	 * since the first try. With the defaults 2 and 5000, a failure after 6 seconds is thrown at
	 * once without a second try, and no delay is made between tries.
	 */
	private  String sendWithRetry(String text, String method, int retries, int timeoutMs) throws Exception{
		Exception excc = null;
		long start = System.currentTimeMillis();
		for (int i = 0; i < retries; i++){
			try{
				return sendRequest(text, method);
			}
			catch(Exception e){
				excc = e;
				long time = System.currentTimeMillis() - start;
				boolean timeout = timeoutMs > 0 && time > timeoutMs; 
				if (i >= retries - 1 || timeout){
					throw excc;
				}
			}
		}
		// Reached only when retries is zero or negative, since every pass of the loop either
		// returns or throws.
		if(excc != null) throw excc;
		throw new Exception("Post failed!");
	}
	
	/**
	 * null parameters become an empty string, so the request goes to the bare URL with no body.
	 */
	private <TQuery> String serializeQuery(TQuery queryParams) throws Exception{
		return queryParams == null ? "" : maybeSerialize(queryParams);
	}
	
	/**
	 * Queryable objects supply their own string; anything else goes through LicenseContentsManager
	 * first and is then serialized to JSON.
	 */
	private <TQuery> String maybeSerialize(TQuery queryParams) throws Exception{
		if (queryParams instanceof Queryable) {
			return ((Queryable)queryParams).toQueryString();
		}
		LicenseContentsManager.applyLicensedContents(queryParams);
		return mapper.serialize(queryParams, queryParams.getClass()).toString();
	}

	public <TQuery> ObjectList<DtoType> queryList(TQuery queryParams) throws Exception{
		LicenseContentsManager.applyLicensedContents(queryParams);
		ObjectList<DtoType> out = new ObjectList<DtoType>();
		// Same conversion as serializeQuery, except that the licensing step above also runs for
		// Queryable parameters.
		String queryString = queryParams == null ? "" : queryParams instanceof Queryable ? ((Queryable)queryParams).toQueryString() : mapper.serialize(queryParams, queryParams.getClass()).toString();
		System.currentTimeMillis();
		String rawOutput = sendWithRetry(queryString, method, retries, timeoutMs);
		System.currentTimeMillis();
		// The response must be a JSON array of objects; each object is deserialized to the DTO
		// class and appended in order.
		JsonArray arr = new JsonArray(rawOutput);
		int count = arr.length();
		for (int i = 0; i < count; i++){
			JsonObject se = arr.getObject(i);
			DtoType v = (DtoType) mapper.deserialize(se, type);
			out.append(v);
		}

		return out;
	}
	
	public <TQuery> long queryLong(TQuery queryParams) throws Exception{
		String queryString = serializeQuery(queryParams);
		String rawOutput = sendWithRetry(queryString, method, retries, timeoutMs);
		// The raw body must be a plain decimal number; Long.valueOf throws NumberFormatException
		// otherwise, for example on surrounding whitespace.
		long count = Long.valueOf(rawOutput);
		return count;
	}
	
	public <TQuery> DtoType queryOne(TQuery queryParams) throws Exception{
		JsonObject obj = queryRaw(queryParams);
		return (DtoType) mapper.deserialize(obj, type);
	}
	
	public <TQuery> JsonObject queryRaw(TQuery queryParams) throws Exception{
		String queryString = serializeQuery(queryParams);
		String rawOutput = sendWithRetry(queryString, method, retries, timeoutMs);
		return new JsonObject(rawOutput);
	}

	/**
	 * The new client reads its URL from a SuffixedValue that wraps this client's supplier with "/"
	 * plus relativeUrl, and it keeps this client's choice of POST or GET.
	 */
	public <T> JsonClient<T> createSubClient(String relativeUrl, Class clazz) {
		return new JsonClient<T>(new SuffixedValue(url, "/" + relativeUrl), clazz, "post".equalsIgnoreCase(method));
	}
	
	/**
	 * Sub-client whose results are deserialized as plain Object.
	 */
	public JsonClient<Object> forPath(String string) {
		return createSubClient(string, Object.class);
	}

}

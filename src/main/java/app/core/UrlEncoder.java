package app.core;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Encodes text for use in a URL query (application/x-www-form-urlencoded, UTF-8).
 */
public class UrlEncoder
{
	public static String encode(String text)
	{
		try
		{
			return URLEncoder.encode(text, "UTF-8");
		} catch (UnsupportedEncodingException e)
		{
			// Every Java platform supports UTF-8.
			throw new IllegalStateException(e);
		}
	}
}

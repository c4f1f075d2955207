/*
 * Checked exception that keeps its message in a field of its own, returned by getText.
 */
package app.core;

public class AppException extends Exception
{
    private String text;
	public AppException(String text)
	{
		super(text);
		this.text = text;
	}

    public String getText()
    {
        return text;
    }
}

/*
 * Logger printing to standard output; error delegates to printError.
 */
package app.logging2;

public class ConsoleLogger implements Logger {
	@Override
	public void error (String text, Throwable e) {
		printError (text, e); 
	}
	
	@Override
	public void printError (String text, Throwable e) {
		 // A null exception still appears as 'null' in the quotes.
		 System.out.println ("ERROR: " + text + "'" + e + "'");
		 if (e != null) {
			 e.printStackTrace ();
		 }
	}

	@Override
	public void info (String text) {
		System.out.println ("INFO: " + text); 
	}
}

/*
 * Static entry points route error and info messages to one shared sink, a console logger by
 * default and again whenever setSink gets null. Any Exception thrown by the sink is caught and
 * printed to standard output instead of reaching the caller.
 */
package app.logging2;

/** Static logging facade forwarding to a configurable sink. */
public class Log2 {
	private static Logger sink = new ConsoleLogger ();
	
	public static void error (String text) {
		// With no exception, the console sink prints no stack trace.
		printError (text, null); 
	}
	
	public static void printError (String text, Throwable e) {
		try { 
			sink.printError (text, e); 
		} 
		catch (Exception e1) {
			System.out.println ("Logging error failed! '" + e1 + "'"); 
			e1.printStackTrace(); 
		}
	   
	}

	/** Reports error message to configured sink. */
	public static void reportError (String text, Throwable e) {
		try { 
			sink.error (text, e); 
		}
		catch (Exception e1) {
			System.out.println ("Logging error failed! '" + e1 + "'"); 
			e1.printStackTrace(); 
		}
	}
	
	public static void info (String text) {
		try { 
			if (sink != null) {
				sink.info (text); 
			}
		} 
		catch (Exception e) {
			 System.out.println ("Logging info failed! '" + e + "'"); 
			 e.printStackTrace(); 
		}
	}
	
	public static void setSink (Logger logger) {
		if (logger != null) {
			sink = logger; 
		} else {
			sink = new ConsoleLogger (); 
		}
	}
}

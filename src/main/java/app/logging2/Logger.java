package app.logging2;

public interface Logger { 
	/** Reports 'error' with optional exception. */
    public void error (String text, Throwable e); 
    
    /** Prints 'error' with optional exception. */
    public void printError (String text, Throwable e); 
       
    /** Prints 'info'. */
    public void info (String text);
}

package ftp;

public class FtpRequest {


	private String line = null;
	private String command = null;
	private String argument = null;


	/**
	 * Create a request by parsing a string into a command and an argument.
	 * If no arguments found, argument is null.
	 * The line is trimmed of surrounding whitespace first.
	 * @param line The line of text read from the input stream.
	 */
	public FtpRequest(String line) {
		// Trimming first keeps a leading space from yielding an empty command.
		this.line = line.trim();
		parse();
	}


    /**
     * Parse line into a command and an argument (if present).
     */
    private void parse() {
        int firstSpace = this.line.indexOf(' ');
        if (firstSpace != -1) {
            // Everything after the first space is the argument, inner spaces included; "CWD a b"
            // gives argument "a b".
            this.argument = this.line.substring(firstSpace + 1);
            // Commands are matched upper-case, so "list" and "LIST" are the same.
            this.command = this.line.substring(0, firstSpace).toUpperCase();
        }
        else {
            this.command = this.line.toUpperCase();
        }
        // commands with an X prefix are handled as their plain form
        if (this.command.length() > 0 && this.command.charAt(0) == 'X') {
            // A lone "X" becomes the empty command.
            this.command = this.command.substring(1);
        }
    }


    /**
     * Get the argument associated with the request.
     * @return the argument, or null if no argument
     */
    public String getArgument() {
        return this.argument;
    }


    /**
     * Get the command.
     * @return the command
     */
    public String getCommand() {
        return this.command;
    }


    /**
     * Check for the presence of an argument.
     * @return true if argument is present, false otherwise.
     */
    public boolean hasArgument() {
        return this.getArgument() != null;
    }

}

package app.io;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;

/**
 * Buffered reader of text lines; a line ends at "\n", "\r" or "\r\n". readLine and readPair let
 * a read error pass as the IOException, undeclared.
 */
public class LineReader extends BufferedReader {

    public LineReader(Reader reader) {
        super(reader);
    }

    /**
     * @param bufferSize characters buffered at a time
     */
    public LineReader(Reader reader, int bufferSize) {
        super(reader, bufferSize);
    }

    /**
     * Reads the stream as UTF-8.
     */
    public LineReader(InputStream input) {
        super(new InputStreamReader(input, StandardCharsets.UTF_8));
    }

    /**
     * @return the next line without its line end, or null at the end of the input
     */
    @Override
    public String readLine() {
        try {
            return super.readLine();
        } catch (IOException e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * Reads the next "key=value" line, split at the first '='. The key is trimmed, the value is
     * kept as it is. Blank lines, lines starting with '#' and lines without '=' are skipped.
     *
     * @return {key, value}, or null at the end of the input
     */
    public String[] readPair() {
        String line;
        while ((line = readLine()) != null) {
            if (line.trim().length() == 0 || line.startsWith("#")) {
                continue;
            }
            int separator = line.indexOf('=');
            if (separator < 0) {
                continue;
            }
            return new String[] { line.substring(0, separator).trim(), line.substring(separator + 1) };
        }
        return null;
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}

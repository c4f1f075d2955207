package app.ui3;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Font;

/**
 * A block of text in one font, broken into lines at spaces (and at line breaks) so that no line is
 * wider than the maximum width; a single word wider than that stays on a line of its own.
 */
public class TextLabel {

    private final Font font;
    private final String[] lines;

    public TextLabel(Font font, String text, int maxWidth) {
        this.font = font;
        this.lines = wrap(font, text != null ? text : "", maxWidth);
    }

    private static String[] wrap(Font font, String text, int maxWidth) {
        final Vector<String> out = new Vector<String>();
        int start = 0;
        while (start <= text.length()) {
            int end = text.indexOf('\n', start);
            if (end < 0) {
                end = text.length();
            }
            String line = "";
            int pos = start;
            while (pos < end) {
                int space = text.indexOf(' ', pos);
                if (space < 0 || space > end) {
                    space = end;
                }
                final String word = text.substring(pos, space);
                final String candidate = line.length() == 0 ? word : line + " " + word;
                if (line.length() > 0 && font.stringWidth(candidate) > maxWidth) {
                    out.addElement(line);
                    line = word;
                } else {
                    line = candidate;
                }
                pos = space + 1;
            }
            out.addElement(line);
            start = end + 1;
        }
        final String[] result = new String[out.size()];
        out.copyInto(result);
        return result;
    }

    /**
     * Draws the lines one font height apart, each with the given anchor, the first at x, y.
     */
    public void draw(Graphics g, int x, int y, int anchor) {
        g.setFont(font);
        final int lineHeight = font.getHeight();
        for (int i = 0; i < lines.length; i++) {
            g.drawString(lines[i], x, y + i * lineHeight, anchor);
        }
    }
}

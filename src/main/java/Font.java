import javax.microedition.lcdui.Graphics;

/**
 * Text in one colour, drawn with the phone's own small font, whose line height is known as soon
 * as the font is built. rowCount counts the wrapped rows that drawLines and drawWrapped lay out;
 * callers reset it.
 */
public final class Font {
    private javax.microedition.lcdui.Font face;
    private int colour;
    public int fontHeight;
    public int rowCount;

    public Font(String name, int colour) {
        this.face = javax.microedition.lcdui.Font.getFont(javax.microedition.lcdui.Font.FACE_SYSTEM,
                javax.microedition.lcdui.Font.STYLE_PLAIN, javax.microedition.lcdui.Font.SIZE_SMALL);
        this.colour = colour;
        // fontHeight is read once here; drawText's vertical anchors and drawWrapped's row spacing
        // both rely on it.
        this.fontHeight = face.getHeight();
    }

    public final int stringWidth(StringBuffer text) {
        return face.stringWidth(text.toString());
    }

    /** MIDP's drawString refuses VCENTER and a lone HCENTER, so the anchor is resolved here. */
    public final void drawText(Graphics g, StringBuffer text, int x, int y, int anchor) {
        if ((anchor & Graphics.HCENTER) != 0) {
            // Halving rounds down, e.g. a 25 pixel wide string anchored at x 100 starts at 88.
            x -= stringWidth(text) >> 1;
        } else if ((anchor & Graphics.RIGHT) != 0) {
            x -= stringWidth(text);
        }
        if ((anchor & Graphics.VCENTER) != 0) {
            y -= fontHeight >> 1;
        } else if ((anchor & Graphics.BOTTOM) != 0) {
            y -= fontHeight;
        }
        g.setFont(face);
        g.setColor(colour);
        // After the adjustment above the string is always placed by its top-left corner.
        g.drawString(text.toString(), x, y, Graphics.TOP | Graphics.LEFT);
    }

    public final void drawChar(Graphics g, char c, int x, int y) {
        g.setFont(face);
        g.setColor(colour);
        g.drawChar(c, x, y, Graphics.TOP | Graphics.LEFT);
    }

    public final void drawLines(Graphics g, StringBuffer text, int x, int y, int width, int lineGap,
            boolean draw, boolean centred) {
        drawWrapped(g, text, x, y, width, lineGap, draw, centred, 0, Integer.MAX_VALUE);
    }

    /**
     * Breaks the text at spaces into rows no wider than width (a longer word keeps a row of its
     * own), counts every row and draws, when asked, the rows from firstRow on, at most rows of
     * them, each at its own place below y; centred rows are centred on x.
     */
    public final void drawWrapped(Graphics g, StringBuffer text, int x, int y, int width,
            int lineGap, boolean draw, boolean centred, int firstRow, int rows) {
        String s = text.toString();
        int row = 0;
        int start = 0;
        while (start < s.length()) {
            // A word with no space after it runs to the end of the text.
            int end = s.indexOf(' ', start);
            if (end < 0) {
                end = s.length();
            }
            // Words are added while the row up to the next space still fits, so a first word wider
            // than width is never split.
            while (end < s.length()) {
                int next = s.indexOf(' ', end + 1);
                if (next < 0) {
                    next = s.length();
                }
                if (face.substringWidth(s, start, next - start) > width) {
                    break;
                }
                end = next;
            }
            String line = s.substring(start, end);
            // Rows outside the window are still counted but not drawn; testing row - firstRow
            // rather than firstRow + rows avoids overflow when rows is Integer.MAX_VALUE.
            if (draw && row >= firstRow && row - firstRow < rows) {
                // Each row keeps its own place below y even when earlier rows are skipped, so a
                // later firstRow is drawn further down, not at y.
                drawText(g, new StringBuffer(line), x, y + row * (fontHeight + lineGap),
                        centred ? Graphics.HCENTER : 0);
            }
            row++;
            rowCount++;
            // Skips the space that ended the row; after the last word start passes the length and
            // ends the loop.
            start = end + 1;
        }
    }
}

package app.pet;

import app.menu.Component;
import app.menu.TextRenderer;
import app.ui.Font;
import app.ui.Graphics;
import app.ui.Image;

import java.io.IOException;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

import res.ResourceLoader;

/**
 * The engine's static helpers: big-endian readers over byte arrays, resource loading, -1-terminated
 * int arrays, the menu tree search, text layout, random numbers and box tests.
 */
public class RandomSource {
    /**
     * One generator is shared by every caller of nextInt and nextInRange.
     */
    private static Random random = new Random();

    /** Pre-rendered images DialogText rolls through (credits). */
    public static Image[] images;

    /** Colours of the text codes #1 to #7; #0 returns to the caller's colour. */
    private static final int[] palette = { 0, 0xFF4040, 0xFFE040, 0x40E040, 0x40E0FF, 0x4060FF, 0xFF60FF, 0xFFFFFF };

    /**
     * The state of layoutText is shared by all dialogs; getLine pages through the last text laid
     * out.
     */
    private static Vector pageLines = new Vector();
    private static int linesPerPage = 1;
    private static int pageLineHeight = 1;

    public static byte readByte(byte[] data, int[] pos) {
        return data[pos[0]++];
    }

    public static short readShort(byte[] data, int[] pos) {
        // The second byte is masked so its sign does not fill the high bits. For example, bytes
        // 0x01 and 0xFF give 511.
        return (short) ((data[pos[0]++] << 8) | (data[pos[0]++] & 0xFF));
    }

    public static int readInt(byte[] data, int[] pos) {
        // Java evaluates the left operand first, so the high short is read first. The low short is
        // masked against sign extension.
        return (readShort(data, pos) << 16) | (readShort(data, pos) & 0xFFFF);
    }

    /** UTF-16BE bytes to a String. */
    public static String toText(byte[] data) {
        StringBuffer sb = new StringBuffer(data.length / 2);
        // An odd trailing byte is dropped.
        for (int i = 0; i + 1 < data.length; i += 2) {
            sb.append((char) (((data[i] & 0xFF) << 8) | (data[i + 1] & 0xFF)));
        }
        return sb.toString();
    }

    /** Reads the resource at path into buf from offset off; returns the number of bytes read. */
    public static int copyInto(byte[] buf, String path, int off) {
        InputStream in = ResourceLoader.open(RandomSource.class, path);
        if (in == null) {
            // A missing resource throws instead of returning 0 bytes.
            throw new RuntimeException("missing resource " + path);
        }
        int n = off;
        try {
            int r;
            // Reading stops when buf is full, so a longer resource is cut short without an error.
            while (n < buf.length && (r = in.read(buf, n, buf.length - n)) > 0) {
                n += r;
            }
            in.close();
        } catch (IOException e) {
            throw new RuntimeException(path + ": " + e.getMessage());
        }
        return n - off;
    }

    /**
     * Reads a plain numeric data file (GameData, Layout, AnimationStore, AnimationIndex). A line
     * starting with '[' opens a new section, '#' starts a comment, '.' is an empty row, and every
     * other line is one row of whitespace-separated integers. Returns sections of rows.
     */
    public static short[][][] readSections(String path) {
        byte[] buf = new byte[65536];
        // Decoded with the platform default charset and limited to 65536 bytes.
        String text = new String(buf, 0, copyInto(buf, path, 0));
        Vector sections = new Vector();
        Vector rows = null;
        int start = 0;
        while (start < text.length()) {
            int end = text.indexOf('\n', start);
            if (end < 0) {
                end = text.length();
            }
            String line = text.substring(start, end).trim();
            start = end + 1;
            // A '#' anywhere ends the line's data, and a line left empty adds no row.
            int hash = line.indexOf('#');
            if (hash >= 0) {
                line = line.substring(0, hash).trim();
            }
            // Any line starting with '[' opens a section, whatever follows it. A file must open a
            // section before its first row.
            if (line.startsWith("[")) {
                rows = new Vector();
                sections.addElement(rows);
            } else if (line.length() > 0) {
                Vector row = new Vector();
                int i = 0;
                while (i < line.length()) {
                    while (i < line.length() && line.charAt(i) <= ' ') i++;
                    int j = i;
                    while (j < line.length() && line.charAt(j) > ' ') j++;
                    // '.' tokens are skipped, so a line of only '.' gives a zero-length row. Every
                    // value must fit in a short, or parseShort throws.
                    if (j > i && !line.substring(i, j).equals(".")) {
                        row.addElement(Short.valueOf(Short.parseShort(line.substring(i, j))));
                    }
                    i = j;
                }
                short[] values = new short[row.size()];
                for (int k = 0; k < values.length; k++) {
                    values[k] = ((Short) row.elementAt(k)).shortValue();
                }
                rows.addElement(values);
            }
        }
        short[][][] result = new short[sections.size()][][];
        for (int s = 0; s < result.length; s++) {
            rows = (Vector) sections.elementAt(s);
            result[s] = new short[rows.size()][];
            rows.copyInto(result[s]);
        }
        return result;
    }

    public static Image loadImage(String dir, String name) {
        try {
            return Image.createImage(dir + name);
        } catch (IOException e) {
            throw new RuntimeException("missing image " + dir + name);
        }
    }

    public static Image createImage(int[] argb, int w, int h, boolean alpha) {
        return Image.createRGBImage(argb, w, h, alpha);
    }

    public static int[] getPixels(Image img) {
        int[] argb = new int[img.getWidth() * img.getHeight()];
        img.getRGB(argb, 0, img.getWidth(), 0, 0, img.getWidth(), img.getHeight());
        return argb;
    }

    /** A new array of n entries, all -1 (the old array is dropped). */
    public static int[] emptyArray(int[] old, int n) {
        // The old array is not read, so nothing is carried over.
        int[] a = new int[n];
        for (int i = 0; i < n; i++) {
            a[i] = -1;
        }
        return a;
    }

    /** Number of entries before the first -1. */
    public static int length(int[] a) {
        int n = 0;
        // An array without -1 counts all its entries.
        while (n < a.length && a[n] != -1) {
            n++;
        }
        return n;
    }

    /** Inserts v at pos, shifting the entries after it one place right. */
    public static void insertAt(int[] a, int pos, int v) {
        // Starting at length(a) overwrites the first -1. When the array is full, the last entry
        // falls off. pos must not exceed length(a).
        for (int i = length(a); i > pos; i--) {
            if (i < a.length) {
                a[i] = a[i - 1];
            }
        }
        a[pos] = v;
    }

    /** Depth-first search by id through the panels (type 0) below root. */
    public static Component findNode(Component root, int id) {
        if (root.getId() == id) {
            return root;
        }
        // Only panels are searched below. Children of other types are not visited.
        if (root.getType() == 0 && root.getChildren() != null) {
            Component[] children = root.getChildren();
            // The first null ends a children array, and later slots are not looked at.
            for (int i = 0; i < children.length && children[i] != null; i++) {
                Component found = findNode(children[i], id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Moves c, and the children of a panel with it, by (dx, dy). */
    public static void moveBy(Component c, int dx, int dy, Component root) {
        c.setLeft(c.getLeft() + dx, root);
        c.setTop(c.getTop() + dy, root);
        if (c.getType() == 0 && c.getChildren() != null) {
            Component[] children = c.getChildren();
            for (int i = 0; i < children.length && children[i] != null; i++) {
                moveBy(children[i], dx, dy, root);
            }
        }
    }

    /**
     * Splits text into lines no wider than width (0: no limit); "#n" breaks a line, and the colour
     * codes "#0" to "#7" take no width.
     */
    private static Vector wrapLines(String s, int width, Font font) {
        Vector lines = new Vector();
        int lineStart = 0;
        int w = 0;
        int i = 0;
        while (i < s.length()) {
            char c = s.charAt(i);
            // A '#' at the end of the text, or before any other character, counts as ordinary
            // text.
            if (c == '#' && i + 1 < s.length()) {
                char code = s.charAt(i + 1);
                if (code == 'n') {
                    lines.addElement(s.substring(lineStart, i));
                    i += 2;
                    lineStart = i;
                    w = 0;
                    continue;
                }
                if (code >= '0' && code <= '7') {
                    i += 2;
                    continue;
                }
            }
            int cw = font.charWidth(c);
            // i > lineStart keeps at least one character on each line, so a glyph wider than width
            // still advances.
            if (width > 0 && w + cw > width && i > lineStart) {
                lines.addElement(s.substring(lineStart, i));
                lineStart = i;
                w = 0;
            }
            w += cw;
            i++;
        }
        // The remainder is always added, even when empty, so there is always at least one line.
        lines.addElement(s.substring(lineStart));
        return lines;
    }

    private static int textWidth(String line, Font font) {
        int w = 0;
        for (int i = 0; i < line.length(); i++) {
            if (line.charAt(i) == '#' && i + 1 < line.length() && line.charAt(i + 1) >= '0' && line.charAt(i + 1) <= '7') {
                // Skips the code character as well as the '#'.
                i++;
            } else {
                w += font.charWidth(line.charAt(i));
            }
        }
        return w;
    }

    /**
     * Draws text into the box (x, y, w, h) aligned by align (0-8: columns left, centre, right; rows
     * top, middle, bottom). Text higher than the box scrolls up through scroll[1], a line wider than
     * the box scrolls left through scroll[0]; ready[0] and ready[1] are set once each has shown all
     * of the text. The colour codes #1-#7 switch colour, #0 returns to colour.
     */
    public static void drawWrappedText(Graphics g, String s, int colour, int x, int y, int lineH, int w, int h,
            Font font, boolean wrap, int align, int[] scroll, int spacing, byte style, TextRenderer r, byte mode,
            boolean[] ready) {
        Vector lines = wrapLines(s, wrap ? w : 0, font);
        int step = lineH + spacing;
        // No spacing after the last line. For example, 3 lines of height 12 with spacing 2 give
        // 40.
        int textH = lines.size() * step - spacing;
        int top;
        if (textH > h) {
            top = y - scroll[1];
            // Moves one pixel per call. Once the text has passed out of the top, it restarts below
            // the box and marks the vertical pass done.
            if (++scroll[1] > textH) {
                scroll[1] = -h;
                ready[1] = true;
            }
        } else {
            // align / 3 picks the row: 0 top, 1 middle, 2 bottom. For example, align 4 centres the
            // text both ways.
            top = align / 3 == 0 ? y : (align / 3 == 1 ? y + (h - textH) / 2 : y + h - textH);
            ready[1] = true;
        }
        int cx = g.getClipX();
        int cy = g.getClipY();
        int cw = g.getClipWidth();
        int ch = g.getClipHeight();
        // clipRect narrows the caller's clip, which is saved above and restored at the end.
        g.clipRect(x, y, w, h);
        boolean scrolled = false;
        int current = colour;
        for (int n = 0; n < lines.size(); n++) {
            String line = (String) lines.elementAt(n);
            int lineW = textWidth(line, font);
            int left;
            if (lineW > w) {
                left = x - scroll[0];
                scrolled = true;
            } else {
                left = align % 3 == 0 ? x : (align % 3 == 1 ? x + (w - lineW) / 2 : x + w - lineW);
            }
            int i = 0;
            while (i < line.length()) {
                int next = line.indexOf('#', i);
                // Only #0 to #7 split the line; any other '#' is drawn as text.
                while (next >= 0 && (next + 1 >= line.length() || line.charAt(next + 1) < '0' || line.charAt(next + 1) > '7')) {
                    next = line.indexOf('#', next + 1);
                }
                String part = line.substring(i, next < 0 ? line.length() : next);
                r.drawText(part, left, top + n * step, Graphics.TOP | Graphics.LEFT, current, g);
                left += textWidth(part, font);
                if (next < 0) {
                    break;
                }
                int code = line.charAt(next + 1) - '0';
                // Palette colours are made opaque. #0 brings back the caller's colour unchanged.
                current = code == 0 ? colour : (0xFF000000 | palette[code]);
                i = next + 2;
            }
        }
        if (scrolled) {
            if (++scroll[0] > textWidth((String) lines.elementAt(0), font)) {
                scroll[0] = -w;
                ready[0] = true;
            }
        } else {
            ready[0] = true;
        }
        g.setClip(cx, cy, cw, ch);
    }

    /** Splits text into the lines the dialog pages show. */
    public static void layoutText(String s, int lineH, int width, Font font, boolean wrap, byte style, TextRenderer r) {
        pageLines = wrapLines(s, wrap ? width : 0, font);
        pageLineHeight = lineH;
    }

    /** Sets how many laid-out lines one page holds: the page height over the line height. */
    public static void setMaxHeight(int h) {
        // At least one line per page. pageLineHeight comes from the last layoutText, so call that
        // first.
        linesPerPage = Math.max(1, h / pageLineHeight);
    }

    /** Page n (from 1) of the laid-out text, its lines joined by "#n"; "" past the end. */
    public static String getLine(int page) {
        StringBuffer sb = new StringBuffer();
        for (int i = (page - 1) * linesPerPage; i < page * linesPerPage && i < pageLines.size(); i++) {
            if (sb.length() > 0) {
                sb.append("#n");
            }
            sb.append((String) pageLines.elementAt(i));
        }
        return sb.toString();
    }

    /** Random number in [0, n). */
    public static int nextInt(int n) {
        // n must be positive, or Random.nextInt throws.
        return random.nextInt(n);
    }

    /** Random number in [lo, hi], both ends included. */
    public static int nextInRange(int lo, int hi) {
        // hi must not be below lo.
        return lo + nextInt(hi - lo + 1);
    }

    /** Index of the first threshold the roll reaches; thresholds run from high to low. */
    public static int pickWeighted(int[] thresholds, int roll) {
        int i = 0;
        // Stops at the last index even when the roll is below every threshold. For example, {80,
        // 50, 0} with roll 60 gives 1.
        while (i < thresholds.length - 1 && roll < thresholds[i]) {
            i++;
        }
        return i;
    }

    /** Box1 ({x, y, w, h} relative to (x1, y1)) overlaps box2 (relative to (x2, y2)). */
    public static boolean intersects(int x1, int y1, int x2, int y2, short[] box1, short[] box2) {
        return intersectsRect(x1 + box1[0], y1 + box1[1], box1[2], box1[3], x2, y2, box2);
    }

    /** The rectangle (x, y, w, h) overlaps box ({x, y, w, h} relative to (bx, by)). */
    public static boolean intersectsRect(int x, int y, int w, int h, int bx, int by, short[] box) {
        int left = bx + box[0];
        int top = by + box[1];
        // Strict comparisons: boxes that only touch at an edge do not overlap, and a zero-width
        // box overlaps nothing.
        return x < left + box[2] && left < x + w && y < top + box[3] && top < y + h;
    }

    /** The point (px, py) lies in box ({x, y, w, h} relative to (x, y)). */
    public static boolean containsPoint(int px, int py, int x, int y, short[] box) {
        // Left and top edges are inside; right and bottom edges are not.
        return px >= x + box[0] && px < x + box[0] + box[2] && py >= y + box[1] && py < y + box[1] + box[3];
    }

    /** The box at (x, y) overlaps the view (camX, camY, w, h). */
    public static boolean isVisible(int camX, int camY, int w, int h, int x, int y, short[] box) {
        return intersectsRect(camX, camY, w, h, x, y, box);
    }

    /** Integer Euclidean distance. */
    public static int distance(int x1, int y1, int x2, int y2) {
        int dx = x2 - x1;
        int dy = y2 - y1;
        // The square root is truncated. The squares are int, so they overflow for distances past
        // about 46340. For example, (0, 0) to (3, 4) gives 5.
        return (int) Math.sqrt(dx * dx + dy * dy);
    }
}

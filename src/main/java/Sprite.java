import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 *  A sprite sheet: rectangles, animation frames and palettes. A sheet used as a font draws
 *  character c with rect c - 32.
 *
 *  Sheet layout, all numbers little-endian:
 *    u16 R, then R x (s8 x, s8 y, u8 w, u8 h)      rects; x, y are draw offsets
 *    u16 F, then F x 5 x s16                        frames: rect, duration, dx, dy, spare
 *    u16 A, then (A + 1) x u16                      animStart, cumulative; animStart[A] = F
 *    u8 P, u8 C, then P x C x u32                   palettes of C ARGB colours (alpha 0 = clear)
 *    then for each rect, w x h u8 colour indices, row by row
 */
public final class Sprite {

    public int[] animStart;
    public int[] frameData;
    public byte[] rectData;
    // the selected palette; one the sheet lacks draws with palette 0
    public int paletteIndex;
    // set by measure()
    public int textWidth, textHeight;
    public int lineHeight, lineSpacing, letterSpacing;

    private int rectCount;
    private int[][] palettes;
    private byte[] pixels;
    private int[] pixelStart;
    private Image[][] images;

    public Sprite() {
    }

    /**
     * Parses a sheet; images are built later by createFrames or when first drawn. Returns the
     * offset just past the sheet.
     */
    public int load(byte[] data, int offset) {
        int p = offset;
        rectCount = u16(data, p);
        p += 2;
        rectData = new byte[rectCount * 4];
        System.arraycopy(data, p, rectData, 0, rectCount * 4);
        p += rectCount * 4;
        int n = u16(data, p) * 5;
        p += 2;
        frameData = new int[n];
        for (int i = 0; i < n; i++, p += 2)
            frameData[i] = (short) u16(data, p);
        n = u16(data, p) + 1;
        p += 2;
        animStart = new int[n];
        for (int i = 0; i < n; i++, p += 2)
            animStart[i] = u16(data, p);
        int count = data[p++] & 0xff;
        int colours = data[p++] & 0xff;
        palettes = new int[count][colours];
        for (int i = 0; i < count; i++)
            for (int j = 0; j < colours; j++, p += 4)
                palettes[i][j] = u16(data, p) | u16(data, p + 2) << 16;
        pixels = data;
        pixelStart = new int[rectCount];
        lineHeight = 0;
        for (int r = 0; r < rectCount; r++) {
            pixelStart[r] = p;
            int w = rectData[r * 4 + 2] & 0xff, h = rectData[r * 4 + 3] & 0xff;
            p += w * h;
            if (w > 0 && h > 0 && rectData[r * 4 + 1] + h > lineHeight)
                lineHeight = rectData[r * 4 + 1] + h;
        }
        images = new Image[count][rectCount];
        return p;
    }

    private static int u16(byte[] data, int p) {
        return (data[p] & 0xff) | (data[p + 1] & 0xff) << 8;
    }

    /**
     * Builds the images of rects firstRect..lastRect (-1: to the last) in palettes
     * firstPalette..lastPalette (firstPalette -1: every palette).
     */
    public void createFrames(int firstPalette, int firstRect, int lastRect, int unused, int lastPalette) {
        if (firstPalette < 0) {
            firstPalette = 0;
            lastPalette = palettes.length - 1;
        }
        if (lastPalette >= palettes.length)
            lastPalette = palettes.length - 1;
        if (lastRect < 0 || lastRect >= rectCount)
            lastRect = rectCount - 1;
        for (int pal = firstPalette; pal <= lastPalette; pal++)
            for (int r = firstRect; r <= lastRect; r++)
                image(pal, r);
    }

    // The image of rect r in palette pal, built on first use; null when the rect is empty.
    private Image image(int pal, int r) {
        if (pal < 0 || pal >= palettes.length)
            pal = 0;
        if (images[pal][r] == null) {
            int w = rectData[r * 4 + 2] & 0xff, h = rectData[r * 4 + 3] & 0xff;
            if (w == 0 || h == 0)
                return null;
            int[] rgb = new int[w * h];
            int[] colours = palettes[pal];
            for (int i = 0; i < rgb.length; i++)
                rgb[i] = colours[pixels[pixelStart[r] + i] & 0xff];
            images[pal][r] = Image.createRGBImage(rgb, w, h, true);
        }
        return images[pal][r];
    }

    public int getFrameCount(int anim) {
        return animStart[anim + 1] - animStart[anim];
    }

    public int getFrameDuration(int anim, int frame) {
        return frameData[(animStart[anim] + frame) * 5 + 1];
    }

    public void drawFrame(Graphics g, int rect, int x, int y, int mode) {
        drawFrame(g, rect, x, y, mode, 0, 0);
    }

    /**
     * Draws rect at x, y plus its offsets. Mode bit 1 mirrors it, extending left from x + offset.
     */
    public void drawFrame(Graphics g, int rect, int x, int y, int mode, int a, int b) {
        if (rect < 0 || rect >= rectCount)
            return;
        Image img = image(paletteIndex, rect);
        if (img == null)
            return;
        x += rectData[rect * 4];
        y += rectData[rect * 4 + 1];
        if ((mode & 1) != 0)
            g.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(),
                    javax.microedition.lcdui.game.Sprite.TRANS_MIRROR,
                    x - img.getWidth(), y, Graphics.TOP | Graphics.LEFT);
        else
            g.drawImage(img, x, y, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Draws frame frameInAnim of animation anim; the frame's dx, dy are not added here.
     */
    public void drawAnimFrame(Graphics g, int anim, int frameInAnim, int x, int y, int mode, int a, int b) {
        drawFrame(g, frameData[(animStart[anim] + frameInAnim) * 5], x, y, mode, a, b);
    }

    // Width of s from index start to end: the sum of the glyph advances.
    private int lineWidth(String s, int start, int end) {
        int w = 0;
        for (int i = start; i < end; i++) {
            int r = s.charAt(i) - 32;
            if (r >= 0 && r < rectCount)
                w += rectData[r * 4 + 2] & 0xff;
            w += letterSpacing;
        }
        return w;
    }

    private int blockHeight(int lines) {
        return lines * lineHeight + (lines - 1) * lineSpacing;
    }

    /**
     * Sets textWidth to the widest line of s and textHeight to the height of all its lines.
     */
    public void measure(String s) {
        int start = 0, end;
        textWidth = 0;
        do {
            if ((end = s.indexOf('\n', start)) < 0)
                end = s.length();
            int w = lineWidth(s, start, end);
            if (w > textWidth)
                textWidth = w;
            start = end + 1;
        } while (end < s.length());
        textHeight = blockHeight(countLines(s));
    }

    /**
     * Draws s line by line at x, y with the MIDP anchor bits; BASELINE counts as BOTTOM.
     */
    public void drawText(Graphics g, String s, int x, int y, int anchor) {
        int h = blockHeight(countLines(s));
        if ((anchor & Graphics.VCENTER) != 0)
            y -= h / 2;
        else if ((anchor & (Graphics.BOTTOM | Graphics.BASELINE)) != 0)
            y -= h;
        int start = 0, end;
        do {
            if ((end = s.indexOf('\n', start)) < 0)
                end = s.length();
            int lx = x, w = lineWidth(s, start, end);
            if ((anchor & Graphics.HCENTER) != 0)
                lx -= w / 2;
            else if ((anchor & Graphics.RIGHT) != 0)
                lx -= w;
            for (int i = start; i < end; i++) {
                int r = s.charAt(i) - 32;
                if (r >= 0 && r < rectCount) {
                    drawFrame(g, r, lx, y, 0, 0, 0);
                    lx += rectData[r * 4 + 2] & 0xff;
                }
                lx += letterSpacing;
            }
            y += lineHeight + lineSpacing;
            start = end + 1;
        } while (end < s.length());
    }

    /**
     * Wraps s to width (when width > 0) and draws lines first..last (-1: to the end) as one block,
     * anchored like drawText.
     */
    public void drawTextBlock(Graphics g, String s, int x, int y, int anchor, int width, int first, int last) {
        if (width > 0)
            s = wrapText(s, width);
        int start = 0, line = 0;
        for (; line < first && start >= 0; line++)
            if ((start = s.indexOf('\n', start)) >= 0)
                start++;
        if (start < 0)
            return;
        int end = start - 1;
        do {
            end = s.indexOf('\n', end + 1);
        } while (end >= 0 && (last < 0 || line++ < last));
        drawText(g, end < 0 ? s.substring(start) : s.substring(start, end), x, y, anchor);
    }

    /**
     * Greedy word wrap at spaces; the '\n' already in s are kept.
     */
    public String wrapText(String s, int width) {
        StringBuffer out = new StringBuffer();
        int space = lineWidth(" ", 0, 1), lineW = 0;
        boolean lineEmpty = true;
        for (int i = 0, end; ; i = end + 1) {
            int nl = s.indexOf('\n', i);
            if ((end = s.indexOf(' ', i)) < 0 || (nl >= 0 && nl < end))
                end = nl < 0 ? s.length() : nl;
            int w = lineWidth(s, i, end);
            if (!lineEmpty && lineW + space + w > width) {
                out.append('\n');
                lineW = 0;
            } else if (!lineEmpty) {
                out.append(' ');
                lineW += space;
            }
            out.append(s.substring(i, end));
            lineW += w;
            lineEmpty = false;
            if (end == s.length())
                return out.toString();
            if (s.charAt(end) == '\n') {
                out.append('\n');
                lineW = 0;
                lineEmpty = true;
            }
        }
    }

    public int countLines(String s) {
        int n = 1;
        for (int i = s.indexOf('\n'); i >= 0; i = s.indexOf('\n', i + 1))
            n++;
        return n;
    }
}

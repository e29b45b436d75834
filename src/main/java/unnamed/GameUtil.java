/*
 * Static helpers shared across the game: rebuilding an image from two resource parts, reading
 * resources, wrapping text by per-character font widths, drawing numbers from a digit strip, hit
 * and visibility tests, progress and scroll bars, boxed and outlined text, music control and
 * one-step sprite animation. The static initializer sets the font metrics before any method runs,
 * and wrapText and drawMessageBox depend on them. drawProgressBar is built from drawImageAligned
 * and both digit drawers. restartMusic and stopMusic share GameConstants.music, and restartMusic
 * calls stopMusic first so only one player is held at a time.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameUtil {
    /**
     * One generator shared by every randomInt call.
     */
    private static final Random random = new Random();

    /**
     * Written into the first four slots of the buffer in loadImage, before the first resource
     * body.
     */
    public static int[] pngSignature = {137, 80, 78, 71};
    /**
     * Appended after both resource bodies, so the size header must leave room for these eight
     * bytes.
     */
    public static int[] iendChunk = {73, 69, 78, 68, 174, 66, 96, 130};
    /**
     * Set in the static initializer; drawMessageBox draws with it and MainCanvas.paint selects it.
     */
    public static Font font;
    public static int charSpacing;
    public static int cjkCharWidth;
    /**
     * wrapLines charges this width for chars below 128 and cjkCharWidth for every other char.
     */
    public static int asciiCharWidth;

    /**
     * The unsigned shift clears the sign bit, so the remainder lies in 0..i-1 (i = 6 gives 0..5);
     * i must be positive, since zero throws ArithmeticException.
     */
    public static final int randomInt(int i) {
        return (random.nextInt() >>> 1) % i;
    }

    /**
     * Rebuilds an image from two resource parts: a 4-byte size header, the
     * signature start, both bodies and the IEND trailer.
     */
    public static Image loadImage() {
        byte[] data = null;

        try {
            InputStream in = new Object().getClass().getResourceAsStream("/ce.mid");
            // The first four bytes form a big-endian length, so 0,0,1,0 gives 256; it must equal 4
            // + both body lengths + 8 for the copies below to fit.
            data = new byte[in.read() << 24 & -16777216 | in.read() << 16 & 16711680 | in.read() << 8 & '\uff00' | in.read() & 255];

            int pos;
            int value;
            // Leaves pos at 4, so the first body is copied straight after the signature bytes.
            for (pos = 0; pos < 4; ++pos) {
                data[pos] = (byte) pngSignature[pos];
            }

            while ((value = in.read()) != -1) {
                data[pos++] = (byte) value;
            }

            in.close();
            in = new Object().getClass().getResourceAsStream("/cf.mid");

            while ((value = in.read()) != -1) {
                data[pos++] = (byte) value;
            }

            in.close();

            // The trailer goes last, at the position after both bodies.
            for (int i = 0; i < 8; ++i) {
                data[pos] = (byte) iendChunk[i];
                ++pos;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return Image.createImage(data, 0, data.length);
    }

    /**
     * Copies one byte at a time into a growable buffer; on any exception it prints the path and
     * returns null, so callers must check for null.
     */
    public static byte[] readResource(String path) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            InputStream in = new Object().getClass().getResourceAsStream(path);
            int read;

            while ((read = in.read()) != -1) {
                out.write(read);
            }
            in.close();

            byte[] bytes = out.toByteArray();
            return bytes;
        } catch (Exception e) {
            System.out.println(path);
            e.printStackTrace();
            return null;
        }
    }

    public static Image createImage(byte[] data) {
        try {
            Image image = Image.createImage(data, 0, data.length);
            // Requests collection once the image is decoded, so the caller's source bytes can be
            // reclaimed.
            System.gc();
            return image;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Puts the single string in a one-element array so it goes through the same wrapping as the
     * array overload.
     */
    public static String[] wrapText(int maxWidth, String text) {
        String[] lines = new String[1];
        lines[0] = text;
        return wrapLines(lines, maxWidth);
    }

    public static String[] wrapText(int maxWidth, String[] lines) {
        return wrapLines(lines, maxWidth);
    }

    /**
     * Two passes with identical width accounting: the first counts output lines to size the array,
     * the second fills it, so the two must stay in step. For example, with asciiCharWidth 6 and
     * maxWidth 20, "abcde" reaches 24 at 'd', which starts a new line at width 6, giving "abc" and
     * "de".
     */
    private static String[] wrapLines(String[] lines, int maxWidth) {
        int lineCount = 0;
        int width = 0;

        // first pass: count the wrapped lines
        for (int line = 0; line < lines.length; ++line) {
            // Every input line counts as at least one output line, even an empty one; an empty
            // input line leaves a null slot in the result.
            ++lineCount;

            for (int pos = 0; pos < lines[line].length(); ++pos) {
                char ch = lines[line].charAt(pos);
                if (ch < 128) {
                    width += asciiCharWidth;
                    if (width > maxWidth) {
                        ++lineCount;
                        width = asciiCharWidth;
                    }
                } else {
                    width += cjkCharWidth;
                    if (width > maxWidth) {
                        ++lineCount;
                        width = cjkCharWidth;
                    }
                }
            }

            // Widths restart for each input line, so one line's leftover width never carries into
            // the next.
            width = 0;
        }

        width = 0;
        String[] result = new String[lineCount];
        int target = 0;

        // second pass: fill the wrapped lines
        for (int line = 0; line < lines.length; ++line) {
            for (int pos = 0; pos < lines[line].length(); ++pos) {
                char ch = lines[line].charAt(pos);
                if (ch < 128) {
                    width += asciiCharWidth;
                    if (width > maxWidth) {
                        ++target;
                        width = asciiCharWidth;
                    }
                } else {
                    width += cjkCharWidth;
                    if (width > maxWidth) {
                        ++target;
                        width = cjkCharWidth;
                    }
                }

                // The first char of a slot starts a new string; later chars are appended one by
                // one.
                result[target] = result[target] == null ? lines[line].substring(pos, pos + 1) : (new StringBuffer()).append(result[target]).append(lines[line].charAt(pos)).toString();
            }

            // Closes the slot after each input line, so two input lines never share an output
            // line.
            ++target;
            width = 0;
        }

        return result;
    }

    /**
     * The digits image is assumed to be a strip of glyphs 0-9, each digitWidth wide. Each cell is
     * clipped to one glyph, and the strip is shifted left by digit*digitWidth so that glyph shows,
     * drawn left to right from x. With count 3 and value 47, divisor starts at 1000 and the digits
     * are 47%1000/100=0, 47%100/10=4 and 7, giving "047"; higher digits beyond count are dropped.
     */
    public static void drawDigitsRight(Graphics graphics, Image digits, int x, int y, int digitWidth, int digitHeight, int count, int value) {
        int divisor = 10;

        int i;
        for (i = 0; i < count - 1; ++i) {
            divisor *= 10;
        }

        for (i = 0; i < count; ++i) {
            graphics.setClip(x + i * digitWidth, y, digitWidth, digitHeight);
            graphics.drawImage(digits, x + i * digitWidth - digitWidth * (value % divisor / (divisor / 10)), y, Graphics.TOP | Graphics.LEFT);
            divisor /= 10;
        }

    }

    /**
     * Same digit extraction as drawDigitsRight, but the cells run from x - count*digitWidth, so
     * the last digit ends exactly at x.
     */
    public static void drawDigitsLeft(Graphics graphics, Image digits, int x, int y, int digitWidth, int digitHeight, int count, int value) {
        int divisor = 10;

        int i;
        for (i = 0; i < count - 1; ++i) {
            divisor *= 10;
        }

        for (i = 0; i < count; ++i) {
            graphics.setClip(x - (count - i) * digitWidth, y, digitWidth, digitHeight);
            graphics.drawImage(digits, x - (count - i) * digitWidth - digitWidth * (value % divisor / (divisor / 10)), y, Graphics.TOP | Graphics.LEFT);
            divisor /= 10;
        }

    }

    /**
     * Any value of 9 or less, including 0 and negatives, returns 1; 1234 returns 4.
     */
    public static int countDigits(int value) {
        int digits;
        for (digits = 0; value > 9; ++digits) {
            value /= 10;
        }

        return digits + 1;
    }

    /**
     * Each box is given as four corners, but the bounds come only from corner 0 (x and y), corner
     * 1's x (index 2) and corner 2's y (index 5). It returns true when any corner of either box
     * lies inside the other's bounds, edges included.
     */
    public static boolean rectsOverlap(int ax0, int ay0, int ax1, int ay1, int ax2, int ay2, int ax3, int ay3, int bx0, int by0, int bx1, int by1, int bx2, int by2, int bx3, int by3) {
        int[] first = new int[]{ax0, ay0, ax1, ay1, ax2, ay2, ax3, ay3};
        int[] second = new int[]{bx0, by0, bx1, by1, bx2, by2, bx3, by3};

        int corner;
        for (corner = 0; corner < 4; ++corner) {
            if (first[corner << 1] >= second[0] && first[corner << 1] <= second[2] && first[(corner << 1) + 1] >= second[1] && first[(corner << 1) + 1] <= second[5]) {
                return true;
            }
        }

        for (corner = 0; corner < 4; ++corner) {
            if (second[corner << 1] >= first[0] && second[corner << 1] <= first[2] && second[(corner << 1) + 1] >= first[1] && second[(corner << 1) + 1] <= first[5]) {
                return true;
            }
        }

        return false;
    }

    public static boolean isInsideScreen(int x, int y, int width, int height) {
        // Rejects an object only when both of its edges sit on or beyond the same screen side, so
        // x = -10 with width 10 ends at 0 and counts as outside.
        return !(x <= 0 && x + width <= 0) && !(x >= ScreenLayout.screenWidth && x + width >= ScreenLayout.screenWidth) && !(y <= 0 && y + height <= 0) && !(y >= ScreenLayout.screenHeight && y + height >= ScreenLayout.screenHeight);
    }

    /**
     * Builds the frame from 10-pixel tiles (a left cap, middle tiles and a mirrored right cap),
     * clips the fill to the scaled value, then draws value/max as 5x7 digits centred 3 pixels
     * above the bar.
     */
    public static void drawProgressBar(Graphics graphics, int x, int y, Image frame, Image fill, int value, int maxValue, Image digits, Image separator, int barWidth) {
        byte unused = 0;
        byte tile = 10;
        // Rounds up, so a barWidth of 45 needs 5 tiles.
        int tiles = barWidth % tile == 0 ? barWidth / tile : barWidth / tile + 1;
        graphics.setClip(x, y, tile, tile);
        drawImageAligned(frame, x, y, 0, graphics);

        int offset;
        for (offset = 0; offset < tiles - 2; ++offset) {
            graphics.setClip(x + tile + offset * tile, y, tile, tile);
            // The clip window is one tile further right than the draw position, so it shows part
            // of the image-and-mirror pair that drawImageAligned draws.
            drawImageAligned(frame, x + offset * tile, y, 0, graphics);
        }

        graphics.setClip(x + barWidth - tile, y, tile, tile);
        drawImageAligned(frame, x + barWidth, y, 24, graphics);
        // Scales value to pixels; with value 30, maxValue 60 and barWidth 100 the divisor is 6000
        // and the result is 300000/6000 = 50, capped at barWidth.
        int filled = value * 10000 / (maxValue * 10000 / barWidth);
        if (filled > barWidth) {
            filled = barWidth;
        }

        // The first fill tile is narrowed when less than one tile is filled.
        graphics.setClip(x, y, filled > tile ? tile : filled, tile);
        drawImageAligned(fill, x, y, 0, graphics);

        for (offset = tile; offset < filled - tile; offset += tile) {
            graphics.setClip(x + offset, y, tile, tile);
            drawImageAligned(fill, x + offset - 6, y, 0, graphics);
        }

        // The end piece is the partial last tile, at least 2 pixels wide: filled 47 gives 7, 40
        // gives 10 and 41 gives 2.
        if (filled > tile) {
            offset = filled % tile;
            if (offset == 0) {
                offset = tile;
            }

            if (offset < 2) {
                offset = 2;
            }

            graphics.setClip(x + filled - offset, y, offset, tile);
            drawImageAligned(fill, x + filled, y, 24, graphics);
        }

        // The value ends at the centre and the maximum starts 5 pixels after it; the clip is reset
        // before the separator because the digit drawers leave it on their last cell.
        drawDigitsLeft(graphics, digits, x + barWidth / 2, y - 3, 5, 7, countDigits(value), value);
        drawDigitsRight(graphics, digits, x + barWidth / 2 + 5, y - 3, 5, 7, countDigits(maxValue), maxValue);
        graphics.setClip(0, 0, ScreenLayout.screenWidth, ScreenLayout.screenHeight);
        graphics.drawImage(separator, x + barWidth / 2, y - 3, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Draws a track line and frame, then a thumb whose position and height come from a 16.16
     * fixed-point step.
     */
    public static void drawScrollbar(int x, int y, int total, int trackHeight, int position, Graphics graphics, int visible) {
        graphics.setClip(0, 0, ScreenLayout.screenWidth, ScreenLayout.screenHeight);
        graphics.setColor(11375739);
        graphics.drawLine(x, y - 2, x, y + trackHeight + 2);
        graphics.setColor(2693128);
        graphics.drawRect(x - 1, y - 3, 2, trackHeight + 6);
        int steps;
        // With no hidden rows (total not above visible), steps is forced to 1, which also avoids
        // division by zero.
        if ((steps = total - visible) <= 0) {
            steps = 1;
        }

        // 16.16 fixed-point height of one scroll step
        int stepHeight = (trackHeight << 16) / steps;
        graphics.setColor(7222802);
        graphics.fillRect(x, y + (position * stepHeight >> 16), 1, stepHeight >> 16 <= 0 ? 1 : stepHeight >> 16);
        graphics.setColor(16563563);
        graphics.drawRect(x - 1, y - 1 + (position * stepHeight >> 16), 2, (stepHeight >> 16 <= 0 ? 1 : stepHeight >> 16) + 2);
    }

    /**
     * Starts the track only once GameConstants.musicEnabled is set and a track is named (the title
     * has none); any track already playing is always stopped first.
     */
    public static void restartMusic() {
        stopMusic();
        if (GameConstants.musicEnabled && GameConstants.musicPath != null) {
            GameConstants.music = new SoundPlayer(GameConstants.musicPath, 0, -1);
            GameConstants.music.play();
        }

    }

    /**
     * Does nothing when no player exists; clearing the field lets restartMusic and later calls see
     * that no track is held.
     */
    public static void stopMusic() {
        if (GameConstants.music != null) {
            GameConstants.music.stop();
            GameConstants.music.close();
            GameConstants.music = null;
            System.gc();
        }

    }

    /**
     * Draws the text four times in outlineColor around (x+1, y+1), then once in textColor at that
     * point, so the visible text sits 1 pixel right and down from x,y.
     */
    public static void drawOutlinedText(Graphics graphics, String text, int outlineColor, int textColor, Font textFont, int x, int y, int anchor) {
        graphics.setColor(outlineColor);
        graphics.setFont(textFont);
        graphics.drawString(text, x + 2, y + 1, anchor);
        graphics.drawString(text, x + 1, y + 2, anchor);
        graphics.drawString(text, x, y + 1, anchor);
        graphics.drawString(text, x + 1, y, anchor);
        graphics.setColor(textColor);
        graphics.setFont(textFont);
        graphics.drawString(text, x + 1, y + 1, anchor);
    }

    public static void drawMessageBox(Graphics graphics, String text) {
        String[] lines = null;
        graphics.setFont(font);
        byte textOffsetX = 0;
        byte textOffsetY = 0;
        // Wraps 20 pixels narrower than the screen, matching the 10-pixel padding on each side of
        // the box.
        lines = wrapText(ScreenLayout.screenWidth - 20, text);
        // The box width comes from the first wrapped line only, and its height is 21 pixels per
        // line.
        int boxWidth = font.stringWidth(lines[0]);
        int boxHeight = 21 * lines.length;
        graphics.setClip(0, 0, ScreenLayout.screenWidth, ScreenLayout.screenHeight);
        byte boxOffsetX = 0;
        byte boxOffsetY = 0;

        // menuWidth and menuHeight serve as the centre point of the box and of the text block.
        int left = ScreenLayout.menuWidth - boxWidth / 2 + boxOffsetX;
        int top = ScreenLayout.menuHeight - boxHeight / 2 + boxOffsetY;
        graphics.setColor(0);
        // Three rectangles, each inset 1 pixel, give a black edge, then a border, then the fill.
        graphics.fillRect(left - 10, top - 4, boxWidth + 20, boxHeight + 4 + 4);
        graphics.setColor(16761600);
        graphics.fillRect(left - 9, top - 3, boxWidth + 18, boxHeight + 3 + 3);
        graphics.setColor(3549729);
        graphics.fillRect(left - 8, top - 2, boxWidth + 16, boxHeight + 2 + 2);
        graphics.setColor(15723724);
        graphics.setClip(0, 0, ScreenLayout.screenWidth, ScreenLayout.screenHeight);

        for (int line = 0; line < lines.length; ++line) {
            // Each line is centred on menuWidth, and the block is centred vertically at 21-pixel
            // spacing.
            graphics.drawString(lines[line], ScreenLayout.menuWidth + textOffsetX, ScreenLayout.menuHeight - lines.length * 21 / 2 + line * 21 + textOffsetY, Graphics.TOP | Graphics.HCENTER);
        }

    }

    /**
     * Draws the image at the given anchor and its transformed copy next to it.
     */
    public static void drawImageAligned(Image image, int x, int y, int anchor, Graphics graphics) {
        // The anchor picks where the image itself goes, and the mirrored copy is placed beside it:
        // anchor 0 draws the pair from x rightwards, while 24 ends the pair at x (the image at
        // x-2w and the copy at x-w).
        Image region = null;
        int srcX = 0;
        int srcY = 0;
        int srcWidth = 0;
        int srcHeight = 0;
        int destX = 0;
        int destY = 0;
        // Fixed at 1, so drawTransformedRegion always draws the copy horizontally mirrored.
        int mode = 1;
        switch (anchor) {
            case 0:
                graphics.drawImage(image, x, y, Graphics.TOP | Graphics.LEFT);
                region = image;
                srcX = 0;
                srcY = 0;
                srcWidth = image.getWidth();
                srcHeight = image.getHeight();
                destX = x + image.getWidth();
                destY = y;
                break;
            case 1:
            case 2:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
            case 16:
            case 18:
            case 19:
            case 20:
            case 21:
            case 22:
            case 23:
            case 25:
            case 26:
            case 27:
            case 28:
            case 29:
            case 30:
            case 31:
            case 32:
            case 34:
            case 35:
            case 37:
            case 38:
            case 39:
            // Any anchor not handled below returns without drawing anything.
            default:
                return;
            case 3:
                graphics.drawImage(image, x - image.getWidth(), y - (image.getHeight() >> 1), Graphics.TOP | Graphics.LEFT);
                region = image;
                srcX = 0;
                srcY = 0;
                srcWidth = image.getWidth();
                srcHeight = image.getHeight();
                destX = x;
                destY = y - (image.getHeight() >> 1);
                break;
            case 17:
                graphics.drawImage(image, x - image.getWidth(), y, Graphics.TOP | Graphics.LEFT);
                region = image;
                srcX = 0;
                srcY = 0;
                srcWidth = image.getWidth();
                srcHeight = image.getHeight();
                destX = x;
                destY = y;
                break;
            case 24:
                graphics.drawImage(image, x - (image.getWidth() << 1), y, Graphics.TOP | Graphics.LEFT);
                region = image;
                srcX = 0;
                srcY = 0;
                srcWidth = image.getWidth();
                srcHeight = image.getHeight();
                destX = x - image.getWidth();
                destY = y;
                break;
            case 33:
                graphics.drawImage(image, x - image.getWidth(), y - image.getHeight(), Graphics.TOP | Graphics.LEFT);
                region = image;
                srcX = 0;
                srcY = 0;
                srcWidth = image.getWidth();
                srcHeight = image.getHeight();
                destX = x;
                destY = y - image.getHeight();
                break;
            case 36:
                graphics.drawImage(image, x, y - image.getHeight(), Graphics.TOP | Graphics.LEFT);
                region = image;
                srcX = 0;
                srcY = 0;
                srcWidth = image.getWidth();
                srcHeight = image.getHeight();
                destX = x + image.getWidth();
                destY = y - image.getHeight();
                break;
            case 40:
                graphics.drawImage(image, x - (image.getWidth() << 1), y - image.getHeight(), Graphics.TOP | Graphics.LEFT);
                region = image;
                srcX = 0;
                srcY = 0;
                srcWidth = image.getWidth();
                srcHeight = image.getHeight();
                destX = x - image.getWidth();
                destY = y - image.getHeight();
        }

        // The region is always the whole image.
        drawTransformedRegion(region, srcX, srcY, srcWidth, srcHeight, destX, destY, mode, graphics);
    }

    /**
     * Maps mode 1 to Sprite.TRANS_MIRROR (2), mode 2 to TRANS_MIRROR_ROT180 (1) and mode 3 to
     * TRANS_ROT180 (3); other modes draw nothing, and anchor 0 means top-left.
     */
    public static void drawTransformedRegion(Image image, int srcX, int srcY, int width, int height, int destX, int destY, int mode, Graphics graphics) {
        switch (mode) {
            case 1:
                graphics.drawRegion(image, srcX, srcY, width, height, 2, destX, destY, 0);
                break;
            case 2:
                graphics.drawRegion(image, srcX, srcY, width, height, 1, destX, destY, 0);
                break;
            case 3:
                graphics.drawRegion(image, srcX, srcY, width, height, 3, destX, destY, 0);
        }

    }

    public static boolean isWithinRadius(int x1, int y1, int x2, int y2, int radius) {
        int dx = Math.abs(x1 - x2);
        int dy = Math.abs(y1 - y2);
        // Comparing squares avoids a square root; the test is strict, so dx 3, dy 4 and radius 5
        // gives 25 < 25, which is false.
        return dx * dx + dy * dy < radius * radius;
    }

    /**
     * Returns the first position of key in GameConstants.mapOrder, or -1 when absent.
     */
    public static int indexOfMap(int key) {
        for (int i = 0; i < GameConstants.mapOrder.length; ++i) {
            if (key == GameConstants.mapOrder[i]) {
                return i;
            }
        }

        return -1;
    }

    public static void fillBackground(Graphics graphics, int color) {
        // Resets the clip first, so the fill covers the whole screen whatever clip was left from
        // earlier drawing.
        graphics.setClip(0, 0, ScreenLayout.screenWidth, ScreenLayout.screenHeight);
        graphics.setColor(color);
        graphics.fillRect(0, 0, ScreenLayout.screenWidth, ScreenLayout.screenHeight);
    }

    /**
     * Loads the sprite's direction as the animation and its saved frame into the shared anim,
     * advances one frame and stores the result back, so sprite.frame holds the position between
     * calls.
     */
    public static void syncState(Sprite sprite) {
        sprite.anim.setAnimIndex(sprite.direction);
        sprite.anim.frameIndex = sprite.frame;
        sprite.anim.nextFrame();
        sprite.frame = sprite.anim.frameIndex;
    }

    static {
        // Runs before any method of the class, so all width fields are ready for wrapLines; the
        // getHeight result below is discarded.
        font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        charSpacing = font.charWidth('我') + 1;
        font.getHeight();
        cjkCharWidth = font.charWidth('的');
        asciiCharWidth = font.charWidth('a');
    }
}

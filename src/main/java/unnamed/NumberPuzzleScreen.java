/*
 * Runs a code-guessing mini-game: the player builds a four-symbol guess from a row of nine
 * symbols, and it is scored against a hidden code of four distinct symbols. handleKey moves a
 * cursor and fills guess slots. A full guess either enters a feedback phase, which update clears
 * after 50 frames, or a win phase that raises hunger, plays the face animation and rolls a new
 * code after 20 frames. draw shows the symbol row, the guess slots, and per-slot marks or the
 * face; tick 100 is a paged help screen.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class NumberPuzzleScreen extends MiniGame
{

    public AnimationPlayer faceAnim;

    /**
     * Image strip of 17-pixel-wide frames; symbol v is drawn from frame v+1.
     */
    public Image shapeImage;
    public byte[] shapeData;
    /**
     * guess[0..filled-1] holds the symbol indices 0..8 entered so far; repeats are allowed.
     */
    public int[] guess;
    /**
     * Four distinct symbol indices 0..8, produced by generateSecret.
     */
    public int[] secret;
    /**
     * Number of filled guess slots, 0..3 while keys are accepted; reaching 4 leaves phase 0 at
     * once and update resets it, so guess is never indexed past 3.
     */
    public int filled;
    /**
     * Symbol 0..8 under the cursor in the top row.
     */
    public int cursor;
    public int scrollIndex;
    public int linesPerPage;
    public String hintText;
    public String[] pageLines;

    public NumberPuzzleScreen()
    {
        faceAnim = null;
        shapeImage = null;
        shapeData = null;
        guess = new int[4];
        secret = new int[4];
        filled = 0;
        cursor = 0;
        scrollIndex = 0;
        linesPerPage = 0;
        hintText = "\u9009\u62E9\u6570\u5B57\u540E\u51FA\u73B0\u63D0\u793A\u7B26\u53F7\u5706\u4F4D\u7F6E\u6B63\u786E\u6570\u5B57\u6B63\u786E\u4E09\u89D2\u4F4D\u7F6E\u4E0D\u6B63\u786E\u6570\u5B57\u6B63\u786E\u65B9\u5757\u4F4D\u7F6E\u6570\u5B57\u90FD\u4E0D\u6B63\u786E\u5047\u5982\u9690\u85CF\u6570\u5B57\u4E3A1234\u60A8\u9009\u62E9\u7684\u662F1325\u5219\u663E\u793A\u5706\u4E09\u89D2\u4E09\u89D2\u65B9\u5757";
        pageLines = null;
        shapeData = GameUtil.readResource("/battle/baoji.png");
        shapeImage = GameUtil.createImage(shapeData);
        faceAnim = new AnimationPlayer("/AnmiationBin/face", "/AnmiationImg/face.png", 0);
        // Face animation 6 is set once here and is played on every win.
        faceAnim.setAnimIndex(6);
        pageLines = GameUtil.wrapText(ScreenLayout.screenWidth - 10, hintText);
        linesPerPage = (ScreenLayout.screenHeight - 26) / 21;
        // The code is generated at construction so the first guess can be scored.
        generateSecret();
    }

    public final void update()
    {
        switch (tick)
        {
            case 0: // '\0'
                break;

            // Feedback phase: the marks stay for 50 frames, then the slots are emptied while the
            // cursor stays where it was.
            case 1: // '\001'
                if (++subPhase == 50)
                {
                    tick = 0;
                    subPhase = 0;
                    filled = 0;
                }
                break;

            // Win phase: 20 frames of face animation, then the cursor, the slots and the code all
            // start over.
            case 2: // '\002'
                subPhase++;
                faceAnim.nextFrame();
                if (subPhase == 20)
                {
                    tick = 0;
                    subPhase = 0;
                    cursor = 0;
                    filled = 0;
                    generateSecret();
                }
                break;
        }
    }

    public final void draw(Graphics g)
    {
        GameUtil.fillBackground(g, 0);
        if (tick == 100)
        {
            g.setColor(0xffffff);
            for (int i = scrollIndex; i < scrollIndex + linesPerPage && i < pageLines.length; i++)
                g.drawString(pageLines[i], 5, 5 + (i - scrollIndex) * 21, 0);

            if (pageLines.length > linesPerPage)
                g.drawString("\u4E0B\u4E00\u9875", 0, ScreenLayout.screenHeight, 36);
        } else
        {
            g.setColor(0xffff);
            // Each of the nine top cells is 19 pixels wide from menuWidth-85; the clip limits the
            // strip to one cell and the x offset shifts frame i+1 into it, e.g. cell 0 places the
            // strip 17 pixels left of the cell's inner edge so only its second frame shows.
            for (int i = 0; i < 9; i++)
            {
                g.setClip(ScreenLayout.menuWidth - 85 + i * 19, 10, 19, 19);
                g.drawImage(shapeImage, (ScreenLayout.menuWidth - 85 + i * 19 + 1) - (i + 1) * 17, 10 + 1, 0);
                g.setClip(0, 0, ScreenLayout.screenWidth, ScreenLayout.screenHeight);
                g.drawRect(ScreenLayout.menuWidth - 85 + i * 19, 10, 19, 19);
            }

            // Only filled slots get a symbol; the four slots start at menuWidth-38 and are
            // outlined afterwards with the clip restored to the full screen.
            for (int i = 0; i < filled; i++)
            {
                g.setClip(ScreenLayout.menuWidth - 38 + i * 19, ScreenLayout.menuHeight - 10, 19, 19);
                g.drawImage(shapeImage, (ScreenLayout.menuWidth - 38 + i * 19 + 1) - (guess[i] + 1) * 17, (ScreenLayout.menuHeight - 10) + 1, 0);
            }

            g.setClip(0, 0, ScreenLayout.screenWidth, ScreenLayout.screenHeight);
            for (int i = 0; i < 4; i++)
                g.drawRect(ScreenLayout.menuWidth - 38 + i * 19, ScreenLayout.menuHeight - 10, 19, 19);

            g.setColor(0xff0000);
            g.fillRect(ScreenLayout.menuWidth - 45, ScreenLayout.screenHeight - 10, 90, 5);
            g.setColor(0xffffff);
            g.fillRect(ScreenLayout.menuWidth - 45, ScreenLayout.screenHeight - 10, (pet.hunger * 90) / 150, 5);
            g.drawString("\u8bf4\u660e", 0, ScreenLayout.screenHeight, 36);
        }
        g.drawString("\u8FD4\u56DE", ScreenLayout.screenWidth, ScreenLayout.screenHeight, 40);
        switch (tick)
        {
            case 0: // '\0'
                g.setColor(0xffff00);
                // The cursor cell and the next empty slot blink on alternate frames between a
                // 19-pixel box and a 21-pixel box one pixel further out.
                if (frameCount % 2 == 0)
                {
                    g.drawRect((ScreenLayout.menuWidth - 85) + cursor * 19, 10, 19, 19);
                    g.drawRect((ScreenLayout.menuWidth - 38) + filled * 19, ScreenLayout.menuHeight - 10, 19, 19);
                } else
                {
                    g.drawRect(((ScreenLayout.menuWidth - 85) + cursor * 19) - 1, 9, 21, 21);
                    g.drawRect(((ScreenLayout.menuWidth - 38) + filled * 19) - 1, (ScreenLayout.menuHeight - 10) - 1, 21, 21);
                }
                break;

            case 1: // '\001'
                // Marks above each slot: a circle when the symbol matches the code at that
                // position, a triangle when it appears elsewhere in the code, and a square when it
                // is absent; e.g. code {2,5,7,0} and guess {2,7,4,4} give circle, triangle,
                // square, square. Slots are judged one by one, so a repeated symbol can earn
                // several triangles.
                for (int i = 0; i < 4; i++)
                    if (guess[i] == secret[i])
                        g.drawArc(ScreenLayout.menuWidth - 38 + 1 + i * 19, ScreenLayout.menuHeight - 28, 16, 16, 0, 360);
                    else
                    if (isInSecret(guess[i]))
                    {
                        g.drawLine(ScreenLayout.menuWidth - 38 + 1 + i * 19, ScreenLayout.menuHeight - 12, (ScreenLayout.menuWidth - 38 + 19) + i * 19, ScreenLayout.menuHeight - 12);
                        g.drawLine(ScreenLayout.menuWidth - 38 + 1 + i * 19, ScreenLayout.menuHeight - 12, (ScreenLayout.menuWidth - 38 + 9) + i * 19, ScreenLayout.menuHeight - 28);
                        g.drawLine((ScreenLayout.menuWidth - 38 + 19) + i * 19, ScreenLayout.menuHeight - 12, (ScreenLayout.menuWidth - 38 + 9) + i * 19, ScreenLayout.menuHeight - 28);
                    } else
                    {
                        g.drawRect(ScreenLayout.menuWidth - 38 + 1 + 1 + i * 19, ScreenLayout.menuHeight - 28, 16, 16);
                    }

                break;

            case 2: // '\002'
                faceAnim.paint(g, ScreenLayout.menuWidth, ScreenLayout.screenHeight - 15);
                break;
        }
    }

    public final void handleKey(int key)
    {
        // Keys act only in phase 0 and on the help page; during the feedback and win phases the
        // default branch returns at once.
        switch (tick)
        {
            case 0: // '\0'
                switch (key)
                {
                    case -4: // -4
                    case 54: // '6'
                        // The cursor wraps both ways across the nine symbols: from 8 forward to 0,
                        // and from 0 back to 8.
                        cursor = (cursor + 1) % 9;
                        break;

                    case -3: // -3
                    case 52: // '4'
                        cursor--;
                        if (cursor < 0)
                            cursor = 8;
                        break;

                    case 53: // '5'
                    case -5: // -5
                        // Stores the symbol under the cursor in the next slot; on the fourth, the
                        // guess is compared position by position and any mismatch sets j.
                        guess[filled] = cursor;
                        if (++filled == 4)
                        {
                            int j = 0;
                            for (int i = 0; i < 4; i++)
                            {
                                if (guess[i] == secret[i])
                                    continue;
                                j = 1;
                                break;
                            }

                            if (j != 0)
                            {
                                tick = 1;
                            } else
                            {
                                // A full match is a win: hunger rises by 10, capped at 150.
                                tick = 2;
                                pet.hunger += 10;
                                if (pet.hunger > 150)
                                    pet.hunger = 150;
                            }
                        }
                        break;

                    case -6: // -6
                        tick = 100;
                        // Returns at once so the help-page switch below does not treat the same -6
                        // as a page turn.
                        return;

                    case -7: // -7
                        // Execution still reaches the switch below, which also resets tick and
                        // scrollIndex for this -7.
                        GameState.enterState(1);
                        MainCanvas.needsReload = true;
                        break;
                }
                break;

            case 100: // 'd'
                break;

            default:
                return;
        }
        // the help page's keys; in the game state -6 has returned above and -7 has left for the map
        switch (key)
        {
            case -6: // -6
                scrollIndex += linesPerPage;
                if (scrollIndex >= pageLines.length)
                    scrollIndex = 0;
                break;

            case -7: // -7
                tick = 0;
                scrollIndex = 0;
                break;
        }
    }

    public final void handleRelease(int key)
    {
    }

    private void generateSecret()
    {
        // Fills the code by rejection: when a new pick repeats an earlier one, i is stepped back
        // so the loop redraws that same position; e.g. picks 3, 3 redo position 1 until it differs
        // from 3.
        for (int i = 0; i < 4; i++)
        {
            secret[i] = GameUtil.randomInt(9);
            for (int j = 0; j < i; j++)
            {
                if (secret[i] == secret[j])
                {
                    i--;
                    break;
                }
            }

        }

    }

    private boolean isInSecret(int value)
    {
        // Checks whether a symbol appears anywhere in the code; the caller tests the exact
        // position first.
        for (int i = 0; i < 4; i++)
        {
            if (secret[i] == value)
                return true;
        }
        return false;
    }

    public final void dispose()
    {
    }
}

/*
 * Runs a memory mini-game on a 3x3 grid. update drives a frame-counted phase machine, with tick as
 * the phase and subPhase as its frame counter, that hops an icon between random cells, slowly at
 * first and then faster, until it stops. handleKey then compares the player's digit with the last
 * cell shown, and update plays a blink, a face animation and a pause before starting the next
 * round. draw renders the current phase and also completes the hand-off from the hopping phases to
 * the waiting phase. Tick 100 is a paged help screen, and the pet's hunger rises by 2 on a hit and
 * falls by 1 on a miss, kept within 0..150.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class AnimalMemoryScreen extends MiniGame
{
    /**
     * Face animation played after each answer; update advances its frames and draw paints it.
     */
    public AnimationPlayer faceAnim;

    public Image headIcon;
    public Image markImage;
    public byte[] markData;
    public byte[] headIconData;

    /**
     * Grid cell 0..8 where the hopping icon was last placed; once the hops stop it is the answer,
     * at row selected/3 and column selected%3.
     */
    public int selected;
    /**
     * Cell 0..8 of a wrong answer, drawn with the mark image while tick is 10.
     */
    public int choice;
    /**
     * First help line shown on the help page; it moves by linesPerPage per page.
     */
    public int scrollIndex;
    public int linesPerPage;
    /**
     * Set by update at the end of phase 7 and consumed by draw, which moves the game into the
     * waiting phase.
     */
    public boolean finished;
    public String hintText = "\u9009\u62e9\u6700\u540e\u4e00\u6b21\u51fa\u73b0\u7684\u52a8\u7269\uff0c\u6b63\u786e\u5fc3\u60c5\u5ea6\u589e\u52a0\uff0c\u9519\u8bef\u5fc3\u60c5\u5ea6\u51cf\u5c11\u3002";
    public String[] pageLines;

    public AnimalMemoryScreen()
    {
        faceAnim = null;
        headIcon = null;
        markImage = null;
        markData = null;
        headIconData = null;
        selected = 0;
        choice = 0;
        scrollIndex = 0;
        linesPerPage = 0;
        finished = false;
        pageLines = null;
        headIconData = GameUtil.readResource("/smallgame/petsheadicon.png");
        headIcon = GameUtil.createImage(headIconData);
        markData = GameUtil.readResource("/smallgame/x.png");
        markImage = GameUtil.createImage(markData);
        faceAnim = new AnimationPlayer("/AnmiationBin/face", "/AnmiationImg/face.png", 0);
        // Help text is wrapped to the screen width less a 5-pixel margin on each side.
        pageLines = GameUtil.wrapText(ScreenLayout.screenWidth - 10, hintText);
        // A page holds as many 21-pixel lines as fit above a 26-pixel band, e.g. a 208-pixel-high
        // screen gives (208-26)/21 = 8 lines.
        linesPerPage = (ScreenLayout.screenHeight - 26) / 21;
    }

    public final void update()
    {
        // Phases 0 to 2 make three hops each: phase 0 picks a cell every 4th frame over 12 frames,
        // phase 1 every 3rd over 9, and phase 2 every 2nd over 6, so the icon speeds up before the
        // per-frame phases.
        switch (tick)
        {
            case 0: // '\0'
                if (subPhase % 4 == 0)
                    selected = GameUtil.randomInt(9);
                if (++subPhase == 12)
                {
                    tick++;
                    subPhase = 0;
                }
                break;

            case 1: // '\001'
                if (subPhase % 3 == 0)
                    selected = GameUtil.randomInt(9);
                if (++subPhase == 9)
                {
                    tick++;
                    subPhase = 0;
                }
                break;

            case 2: // '\002'
                if (subPhase % 2 == 0)
                    selected = GameUtil.randomInt(9);
                if (++subPhase == 6)
                {
                    tick++;
                    subPhase = 0;
                }
                break;

            // Phases 3 to 6 move the icon every frame and lower the frame delay step by step (60,
            // 40, 20, 10), so the hops speed up while staying one per frame.
            case 3: // '\003'
                selected = GameUtil.randomInt(9);
                if (++subPhase == 3)
                {
                    tick++;
                    subPhase = 0;
                    MainCanvas.frameDelay = 60;
                }
                break;

            case 4: // '\004'
                selected = GameUtil.randomInt(9);
                if (++subPhase == 3)
                {
                    tick++;
                    subPhase = 0;
                    MainCanvas.frameDelay = 40;
                }
                break;

            case 5: // '\005'
                selected = GameUtil.randomInt(9);
                if (++subPhase == 3)
                {
                    tick++;
                    subPhase = 0;
                    MainCanvas.frameDelay = 20;
                }
                break;

            case 6: // '\006'
                selected = GameUtil.randomInt(9);
                if (++subPhase == 3)
                {
                    tick++;
                    subPhase = 0;
                    MainCanvas.frameDelay = 10;
                }
                break;

            // Phase 7 keeps hopping every frame and raises finished on its 10th frame without
            // changing tick; draw performs the switch to phase 8, so phase 8 begins only once a
            // frame has been drawn.
            case 7: // '\007'
                selected = GameUtil.randomInt(9);
                if (++subPhase == 10)
                    finished = true;
                break;

            // Phase 8 waits for a key in handleKey; nothing advances here.
            case 8: // '\b'
            default:
                break;

            // Correct answer: the icon blinks on the answer cell for 10 frames, then face
            // animation 6 starts for phase 12 and hunger rises by 2, capped at 150 (e.g. 149
            // becomes 150, not 151).
            case 9: // '\t'
                if (++subPhase == 10)
                {
                    tick = 12;
                    subPhase = 0;
                    faceAnim.setAnimIndex(6);
                    pet.hunger += 2;
                    if (pet.hunger > 150)
                        pet.hunger = 150;
                }
                break;

            // Wrong answer: the mark blinks on the chosen cell for 10 frames, then phase 11 blinks
            // the icon on the real answer cell for another 10.
            case 10: // '\n'
                if (++subPhase == 10)
                {
                    tick++;
                    subPhase = 0;
                }
                break;

            // After the answer has been shown, face animation 2 starts for phase 13 and hunger
            // drops by 1, never below 0.
            case 11: // '\013'
                if (++subPhase == 10)
                {
                    tick = 13;
                    subPhase = 0;
                    faceAnim.setAnimIndex(2);
                    pet.hunger--;
                    if (pet.hunger < 0)
                        pet.hunger = 0;
                }
                break;

            // Both outcomes play the face animation one frame per update for 10 frames and then
            // meet in phase 14.
            case 12: // '\f'
            case 13: // '\r'
                faceAnim.nextFrame();
                if (++subPhase == 10)
                {
                    tick = 14;
                    subPhase = 0;
                }
                break;

            // A 5-frame pause with nothing on the grid, then a new round at phase 0; the frame
            // delay of 80 set on entering phase 8 still applies to phases 0 to 2 of that round.
            case 14: // '\016'
                if (++subPhase == 5)
                {
                    tick = 0;
                    subPhase = 0;
                }
                break;
        }
    }

    public final void draw(Graphics g)
    {
        // The whole screen is redrawn each frame: the base layer is either the help page (tick
        // 100) or the grid with its hunger bar, and the phase switch below adds the icon, the mark
        // or the face on top.
        GameUtil.fillBackground(g, 0);
        g.setColor(0xffffff);
        if (tick == 100)
        {
            // Shows up to linesPerPage lines starting at scrollIndex, 21 pixels apart from y=5,
            // and stops early on the last page.
            for (int i = scrollIndex; i < scrollIndex + linesPerPage && i < pageLines.length; i++)
                g.drawString(pageLines[i], 5, 5 + (i - scrollIndex) * 21, 0);

            // The bottom-left label (anchor 36 = BOTTOM|LEFT) appears only when the text needs
            // more than one page.
            if (pageLines.length > linesPerPage)
                g.drawString("\u4E0B\u4E00\u9875", 0, ScreenLayout.screenHeight, 36);
        } else
        {
            for (int i = 0; i < 4; i++)
                g.drawLine(ScreenLayout.menuWidth - 45, (ScreenLayout.menuHeight - 45) + i * 30, ScreenLayout.menuWidth - 45 + 90, (ScreenLayout.menuHeight - 45) + i * 30);

            for (int i = 0; i < 4; i++)
                g.drawLine(ScreenLayout.menuWidth - 45 + i * 30, ScreenLayout.menuHeight - 45, ScreenLayout.menuWidth - 45 + i * 30, (ScreenLayout.menuHeight - 45) + 90);

            // Labels 1..9 run left to right and top to bottom, matching the digit keys in
            // handleKey; label i*3+j+1 sits at the centre of row i, column j, anchored
            // bottom-centre (33) 28 pixels below the cell top.
            for (int i = 0; i < 3; i++)
            {
                for (int j = 0; j < 3; j++)
                    g.drawString((i * 3 + j + 1) + "", (ScreenLayout.menuWidth - 30) + j * 30, (ScreenLayout.menuHeight - 17) + i * 30, 33);

            }

            g.setColor(0xff0000);
            // Hunger bar: a 90-pixel red track with a white fill proportional to hunger over 150,
            // e.g. hunger 75 fills (75*90)/150 = 45 pixels.
            g.fillRect(ScreenLayout.menuWidth - 45, ScreenLayout.screenHeight - 10, 90, 5);
            g.setColor(0xffffff);
            g.fillRect(ScreenLayout.menuWidth - 45, ScreenLayout.screenHeight - 10, (pet.hunger * 90) / 150, 5);
            // This bottom-left label is drawn only on the grid screen, where key -6 opens the help
            // page; the bottom-right label below is drawn on both screens, anchored BOTTOM|RIGHT
            // (40).
            g.drawString("\u8BF4\u660E", 0, ScreenLayout.screenHeight, 36);
        }
        g.drawString("\u8FD4\u56DE", ScreenLayout.screenWidth, ScreenLayout.screenHeight, 40);
        switch (tick)
        {
            case 0: // '\0'
            case 1: // '\001'
            case 2: // '\002'
            case 3: // '\003'
            case 4: // '\004'
            case 5: // '\005'
            case 6: // '\006'
            case 7: // '\007'
                // The icon is centred (anchor 3 = HCENTER|VCENTER) 15 pixels inside its cell, e.g.
                // selected 5 is row 1, column 2, centred at (menuWidth+30, menuHeight).
                g.drawImage(headIcon, (ScreenLayout.menuWidth - 30) + (selected % 3) * 30, (ScreenLayout.menuHeight - 30) + (selected / 3) * 30, 3);
                // Hand-off from the hopping phases: finished is cleared so this runs once, the
                // round waits in phase 8, and the frame delay returns to 80.
                if (finished)
                {
                    finished = false;
                    tick = 8;
                    subPhase = 0;
                    MainCanvas.frameDelay = 80;
                }
                break;

            case 8: // '\b'
                break;

            case 9: // '\t'
            case 11: // '\013'
                // Blinks by drawing only on even subPhase values, so the 10 frames of phases 9 and
                // 11 show the icon 5 times.
                if (subPhase % 2 == 0)
                    g.drawImage(headIcon, (ScreenLayout.menuWidth - 30) + (selected % 3) * 30, (ScreenLayout.menuHeight - 30) + (selected / 3) * 30, 3);
                break;

            case 10: // '\n'
                // The mark's top-left corner (anchor 0) is placed at the top-left corner of the
                // chosen cell.
                if (subPhase % 2 == 0)
                    g.drawImage(markImage, (ScreenLayout.menuWidth - 45) + (choice % 3) * 30, (ScreenLayout.menuHeight - 45) + (choice / 3) * 30, 0);
                break;

            case 12: // '\f'
            case 13: // '\r'
                // The face is painted at x = menuWidth, 15 pixels above the bottom edge.
                faceAnim.paint(g, ScreenLayout.menuWidth, ScreenLayout.screenHeight - 15);
                break;
        }
    }

    public final void handleKey(int key)
    {
        // Only phase 8 and the help page (tick 100) accept keys; during the hops and the result
        // animations, input is ignored.
        if (tick == 8)
        {
            switch (key)
            {
                // -6 opens the help page, whose -7 brings the game back to phase 8.
                case -6: // -6
                    tick = 100;
                    break;

                // -7 leaves the mini-game through game state 1 and flags the canvas to reload.
                case -7: // -7
                    GameState.enterState(1);
                    MainCanvas.needsReload = true;
                    break;

                // Keys '1'..'9' (codes 49..57) name cell key-49, so '1' is cell 0 and '9' is cell
                // 8; a match goes to phase 9, and a miss stores the picked cell in choice and goes
                // to phase 10.
                case 49: // '1'
                    if (selected == 0)
                    {
                        tick = 9;
                    } else
                    {
                        tick = 10;
                        choice = 0;
                    }
                    break;

                case 50: // '2'
                    if (selected == 1)
                    {
                        tick = 9;
                    } else
                    {
                        tick = 10;
                        choice = 1;
                    }
                    break;

                case 51: // '3'
                    if (selected == 2)
                    {
                        tick = 9;
                    } else
                    {
                        tick = 10;
                        choice = 2;
                    }
                    break;

                case 52: // '4'
                    if (selected == 3)
                    {
                        tick = 9;
                    } else
                    {
                        tick = 10;
                        choice = 3;
                    }
                    break;

                case 53: // '5'
                    if (selected == 4)
                    {
                        tick = 9;
                    } else
                    {
                        tick = 10;
                        choice = 4;
                    }
                    break;

                case 54: // '6'
                    if (selected == 5)
                    {
                        tick = 9;
                    } else
                    {
                        tick = 10;
                        choice = 5;
                    }
                    break;

                case 55: // '7'
                    if (selected == 6)
                    {
                        tick = 9;
                    } else
                    {
                        tick = 10;
                        choice = 6;
                    }
                    break;

                case 56: // '8'
                    if (selected == 7)
                    {
                        tick = 9;
                    } else
                    {
                        tick = 10;
                        choice = 7;
                    }
                    break;

                case 57: // '9'
                    if (selected == 8)
                    {
                        tick = 9;
                    } else
                    {
                        tick = 10;
                        choice = 8;
                    }
                    break;
            }
            // Any key that arrives in phase 8 resets subPhase, including keys that leave tick
            // unchanged; the result phases count their 10 frames from here.
            subPhase = 0;
        } else
        if (tick == 100)
        {
            switch (key)
            {
                case -6: // -6
                    // The next page wraps to the first once it passes the end, e.g. 20 lines at 8
                    // per page start at 0, 8, 16, then 0 again.
                    scrollIndex += linesPerPage;
                    if (scrollIndex >= pageLines.length)
                        scrollIndex = 0;
                    break;

                case -7: // -7
                    tick = 8;
                    scrollIndex = 0;
                    break;
            }
        }
    }

    public final void handleRelease(int key)
    {
    }

    public final void dispose()
    {
        // Releases the face animation and drops the image and byte references loaded by the
        // constructor.
        faceAnim.release();
        headIcon = null;
        markImage = null;
        markData = null;
        headIconData = null;
    }
}

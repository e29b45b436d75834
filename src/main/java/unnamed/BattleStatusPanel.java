/*
 * Draws the battle status panel from the command table, text lines and fade counters held by
 * BaseWidget, in one of two modes chosen by the first command. The text mode stretches a bar image
 * across the bottom edge and draws the current line character by character with a fade. The event
 * mode draws party, item and wipe notices for each listed command. A black-screen flag then covers
 * everything and can show a wrapped prefix of textSource; handleKey advances the panel through
 * tick.
 */
package unnamed;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Status panel for battle: shows a bar with fading text, or event notices and wipe effects,
 * depending on the command codes in commands.
 */
public final class BattleStatusPanel extends BaseWidget {

    /**
     * Decoded from barImageData on the first text-mode draw and reused afterwards.
     */
    public Image barImage = null;

    /**
     * Raw bar image bytes, loaded by whichever of the no-argument constructor, handleKey or draw
     * runs first, so the image can be built on any path.
     */
    public byte[] barImageData = null;

	public AnimationPlayer faceAnim = null;

    /**
     * Builds the panel through BaseWidget and loads the face animation; the bar bytes are left for
     * handleKey or draw to load.
     */
    public BattleStatusPanel(GameWorld gameMap, DataInputStream inputStream) {
		super(gameMap, inputStream);
		faceAnim = new AnimationPlayer("/AnmiationBin/face", "/AnmiationImg/face.png", 0);
    }
    
    public BattleStatusPanel() {
        if (this.barImageData == null)
            this.barImageData = GameUtil.readResource("/battle/shuxingkuang.png");
    }

    /**
     * Key -5, or 53 (the character code of '5'), advances the panel through tick; other keys only
     * trigger the lazy load.
     */
    public final void handleKey(int key) {
        if (this.barImageData == null) {
            this.barImageData = GameUtil.readResource("/battle/shuxingkuang.png");
        }
        if (key == -5 || key == 53) {
            tick();
        }
    }

    public final void draw(Graphics g) {
        if (commands == null)
            return;

        // The last value of the first command chooses the mode: zero or above draws the text bar,
        // negative values are event codes handled in the else branch.
        if (commands[0][commands[0].length - 1] >= 0) {
            if (this.barImageData == null) {
                this.barImageData = GameUtil.readResource("/battle/shuxingkuang.png");
            }
            if (this.barImage == null) {
                this.barImage = GameUtil.createImage(this.barImageData);
            }
            // The bar is drawn as three slices in 16 px columns: the image's leftmost 16 px at the
            // left edge, its second 16 px column repeated across the middle, and its rightmost 16
            // px at the right edge, all aligned to the bottom.
            g.setClip(0, 0, 16, ScreenLayout.screenHeight);
            g.drawImage(this.barImage, 0, ScreenLayout.screenHeight - this.barImage.getHeight(), Graphics.LEFT | Graphics.TOP);

            // On a 240 px wide screen, screenWidth >> 4 is 15, so columns 1 to 14 cover 16 to 240
            // px and the right cap then redraws the last column.
            for (int i = 1; i < ScreenLayout.screenWidth >> 4; i++) {
                g.setClip(i << 4, 0, 16, ScreenLayout.screenHeight);
                // Shifting the image 16 px left puts its pixels 16 to 31 inside each column's
                // clip.
                g.drawImage(this.barImage, (i << 4) - 16, ScreenLayout.screenHeight - this.barImage.getHeight(), Graphics.LEFT | Graphics.TOP);
            }

            g.setClip(ScreenLayout.screenWidth - 16, 0, 16, ScreenLayout.screenHeight);
            g.drawImage(this.barImage, ScreenLayout.screenWidth, ScreenLayout.screenHeight, Graphics.RIGHT | Graphics.BOTTOM);

            // Resets the clip so the text below is not cut to the last 16 px column.
            g.setClip(0, 0, ScreenLayout.screenWidth, ScreenLayout.screenHeight);

			int n, n2;
            // n is the distance to visibleEnd: characters five or more before it are white, and
            // the last four step down in grey by 51, so n = 4 gives 204 and n = 0 gives black.
            for (int i = this.charStart; i < charPos; i++) {
				if ((n = visibleEnd - i) >= 5) {
                    g.setColor(255, 255, 255);
                } else {
					g.setColor(51 * n, 51 * n, 51 * n);
                }

                // Characters are laid out charWidth to a row, rows 21 px apart, starting 45 px above
                // the bottom. charWidth must not be zero.
                g.drawString(lines[lineIndex].substring(i, i + 1),
						10 + (i - this.charStart) % charWidth * GameUtil.charSpacing,
						ScreenLayout.screenHeight - 45
								+ (i - this.charStart) / charWidth * 21,
                        Graphics.LEFT | Graphics.TOP);
            }

            if (colorText != null) {
                for (int j = 0; j < colorText.length; j++)
					for (int i = this.charStart; i < charPos; i++) {
						n = visibleEnd - i;
						// colors[j] is unpacked as 0xRRGGBB and faded like the white text by
						// scaling each channel by n / 5; 0xFF8000 at n = 2 becomes (102, 50, 0).
						n2 = colors[j] >> 16 & 0xFF;
						int n3 = colors[j] >> 8 & 0xFF;
						int n4 = colors[j] & 0xFF;
						if (n >= 5) {
							g.setColor(n2, n3, n4);
                        } else {
							g.setColor(n2 / 5 * n, n3 / 5 * n, n4 / 5 * n);
                        }

                        // Each colour line is drawn at the same positions as the main line, so
                        // colorText[j] needs at least charPos characters.
                        g.drawString(colorText[j].substring(i, i + 1),
								10 + (i - this.charStart) % charWidth * GameUtil.charSpacing,
                                ScreenLayout.screenHeight - 45
								+ (i - this.charStart) / charWidth * 21,
                                Graphics.LEFT | Graphics.TOP);
                    }
            }

            g.setClip(0, 0, ScreenLayout.screenWidth, ScreenLayout.screenHeight);
        } else {
            // Each command is checked in turn, so several notices or a wipe can be drawn in one
            // frame; codes not listed draw nothing.
            for (int i = 0; i < commands.length; i++) {
                switch (commands[i][commands[i].length - 1]) {
				case -28:
                        // For -28 the name index is the command's second value, while -29 uses its
                        // first.
                        GameUtil.drawMessageBox(g, GameConstants.characterNames[commands[i][1]] + "加入队伍");
                    break;
				case -29:
                    GameUtil.drawMessageBox(g, GameConstants.characterNames[commands[i][0]] + "离开队伍");
                    break;
				case -7:
                    // For -7 and -2 the first value is the item id and the second the count.
                    GameUtil.drawMessageBox(g, "获得" + ItemCatalog.getItemName(commands[i][0]) + "*"
                            + commands[i][1]);
                    break;
				case -2:
                    GameUtil.drawMessageBox(g, "失去" + ItemCatalog.getItemName(commands[i][0]) + "*"
                            + commands[i][1]);
                    break;
				case -8:
                    // Code -8 draws nothing. It only marks the command in commandDone.
                    commandDone[i] = true;
                    break;
                case -6:
				case -5:
                    g.setColor(0);
                    int n = 0;
                    // Fills black squares along diagonals of 16 px cells, and pass j covers every
                    // cell whose column plus row equals j. Each square is wipeY - j px wide,
                    // capped at 16, so with wipeY 20 diagonals 0 to 4 are full and diagonal 19 is
                    // 1 px; a growing wipeY sweeps black out from the top-left corner.
                    for (int j = 0; j < GameState.wipeY; j++) {
                        for (int k = 0; k <= j; k++) {
                            int n2 = GameState.wipeY - j;
                            if (n2 > 16)
                                n2 = 16;
                            g.fillRect(j - k << 4, k << 4, n2, n2);
                        }
                    }

					// The line of text appears only while wipeY equals transitionLimit + 16.
					if (GameState.wipeY == GameState.transitionLimit + 16) {
                        g.setColor(0xFFFFFF);
                        g.drawString(lines[lineIndex], ScreenLayout.menuWidth, ScreenLayout.menuHeight,
                                Graphics.HCENTER | Graphics.TOP);
                    }
                    break;
                }
            }
        }
        // The layout request is cleared once a draw has run.
        if (this.needsLayout)
            this.needsLayout = false;

		// The black screen (blackScreen) paints over everything drawn above with black.
		if (this.blackScreen) {
            g.setColor(0);
            g.fillRect(0, 0, ScreenLayout.screenWidth, ScreenLayout.screenHeight);

			if (this.charCount != 0) {
                g.setColor(0xFFFFFF);

				// Shows only the first charCount characters, wrapped to the screen width less a 10
				// px margin. The block is raised by 11 px per line so it grows around menuHeight.
				String[] splitString = GameUtil.wrapText(ScreenLayout.screenWidth - 10, this.textSource.substring(0, this.charCount));
				for (int i = 0; i < splitString.length; i++)
                    g.drawString(splitString[i], 5,
							ScreenLayout.menuHeight - splitString.length * 11 + i * 21,
                            Graphics.LEFT | Graphics.TOP);
            }
        }
    }
}

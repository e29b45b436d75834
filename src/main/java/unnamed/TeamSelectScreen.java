/*
 * Runs a memory mini-game: a random row of teamSize + 5 icons is shown and hidden, and the player
 * must rebuild it by picking from a fixed row of nine. update drives the timed states in tick,
 * using subPhase as a frame counter. handleKey moves the cursors and checks each pick in state 2,
 * and draw renders whichever state tick holds. A complete correct row raises pet.hunger and the
 * next round's length, while a wrong pick lowers hunger and resets the length, and faceAnim plays
 * the matching reaction. State 100 pages through a description text.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 按顺序选出对应图标的小游戏
 */
public final class TeamSelectScreen extends MiniGame {

    /**
     * Reaction shown under the row after a round ends; it is set to animation 6 on success and 2
     * on failure.
     */
    public AnimationPlayer faceAnim = null;

    // 图标图片
    public Image[] smallMapIcons = null;
    // 图标资源数据
    public byte[][] smallMapIconData = null;

    // 本轮图标数量为 teamSize + 5
    public int teamSize = 0;

    // 光标在上方图标区的位置
    public int cursorSlot = 0;
    // 当前在下方序列中待选的位置
    public int cursorPos = 0;
	
    // 本轮随机生成的图标序列
    public int[] sequence = null;

    /**
     * First wrapped line shown on the description page; it moves by linesPerPage.
     */
    public int scrollIndex = 0;
    public int linesPerPage = 0;
	public String descriptionText = "选择对应的标识，答对后数量会增加，数量越多心情加的也就越多哦";
    public String[] wrappedLines = null;

    /*    tick 取值：
     *    0   随机生成本轮的图标序列
     *    1   展示图标序列
     *    2   依次选择图标
     *    3   选错后的闪烁提示
     *    4   全部选对后的表情动画，之后图标数量加一
     *    5   选错后的表情动画，之后图标数量复位
     *    100 说明页
     */
    public TeamSelectScreen() {
        // Nine icons, one per slot of the top row; the index into this array is the value stored
        // in sequence and compared with cursorSlot.
        this.smallMapIcons = new Image[9];
        this.smallMapIconData = new byte[9][];
        this.smallMapIconData[0] = GameUtil
				.readResource("/game/smallmapcunzhang.png");
        this.smallMapIconData[1] = GameUtil
				.readResource("/game/smallmapgonghui.png");
        this.smallMapIconData[2] = GameUtil
				.readResource("/game/smallmapheroicon.png");
        this.smallMapIconData[3] = GameUtil
				.readResource("/game/smallmapjiaotang.png");
        this.smallMapIconData[4] = GameUtil
				.readResource("/game/smallmapludianicon.png");
        this.smallMapIconData[5] = GameUtil
				.readResource("/game/smallmapshudian.png");
        this.smallMapIconData[6] = GameUtil
				.readResource("/game/smallmapwuqidianicon.png");
        this.smallMapIconData[7] = GameUtil
				.readResource("/game/smallmapyaodianicon.png");
        this.smallMapIconData[8] = GameUtil
				.readResource("/smallgame/petsheadicon.png");

        for (int i = 0; i < 9; i++) {
            this.smallMapIcons[i] = GameUtil
					.createImage(this.smallMapIconData[i]);
        }

        // Sized for the longest round of 9 icons, the cap enforced in update.
        this.sequence = new int[9];

		this.faceAnim = new AnimationPlayer("/AnmiationBin/face",
        		"/AnmiationImg/face.png", 0);

        // The description is wrapped once here, leaving a 5 px margin on each side, and is paged
        // in draw.
        this.wrappedLines = GameUtil.wrapText(ScreenLayout.screenWidth - 10,
                this.descriptionText);
        // Lines are 21 px apart below a 26 px reserve, so a 320 px tall screen gives 294 / 21 = 14
        // lines per page.
        this.linesPerPage = (ScreenLayout.screenHeight - 26) / 21;
    }

    public final void update() {
        switch (this.tick) {
		case 0:
            this.subPhase++;
            // The sequence is re-rolled on each of the 20 frames of state 0, so the drawn row
            // keeps changing and only the last roll is kept for the round.
            for (int i = 0; i < (this.teamSize + 5); i++) {
                this.sequence[i] = GameUtil.randomInt(9);
            }
			if (this.subPhase == 20) {
                this.tick = 1;
                this.subPhase = 0;
            }
            break;
		case 1:
            this.subPhase++;
			// The final row stays visible for 50 frames before the player must rebuild it from
			// memory.
			if (this.subPhase == 50) {
                this.tick = 2;
                this.subPhase = 0;
                this.cursorSlot = 0;
                this.cursorPos = 0;
            }

            break;
		case 3:
            this.subPhase++;
			// After 20 frames of flashing the round ends as a failure in state 5.
			if (this.subPhase == 20) {
                this.tick = 5;
                this.subPhase = 0;
                // Losing costs one hunger point, floored at zero as in the other two games.
                this.pet.hunger--;
                if (this.pet.hunger < 0)
                    this.pet.hunger = 0;
				this.faceAnim.setAnimIndex(2);
            }
            break;
		case 4: // 4 选择成功
		case 5:
            this.subPhase++;
			this.faceAnim.nextFrame();
			if (this.subPhase == 20) {
                this.subPhase = 0;
                this.cursorSlot = 0;
                this.cursorPos = 0;
                // tick is read here before the next line resets it, to tell a win (state 4, one
                // more icon) from a loss (state 5, back to 5 icons).
                this.teamSize = (this.tick == 4) ? this.teamSize + 1 : 0;
				this.tick = 0;
                // Caps the round at 9 icons, because sequence and the top row hold only 9.
                if (this.teamSize == 5) {
                    this.teamSize = 4;
                }
            }
            break;
        }

    }

    public final void draw(Graphics g) {
        GameUtil.fillBackground(g, 0);

        if (this.tick == 100) {
            g.setColor(0xFFFFFF);
			for (int i = this.scrollIndex; i < (this.scrollIndex + this.linesPerPage)
                    && i < this.wrappedLines.length; i++) {
                g.drawString(this.wrappedLines[i], 5, 5 + (i - this.scrollIndex) * 21,
                        Graphics.LEFT | Graphics.TOP);
            }
			if (this.wrappedLines.length > this.linesPerPage) {
                g.drawString("下一页", 0, ScreenLayout.screenHeight,
                        Graphics.LEFT | Graphics.BOTTOM);
            }
        } else {

            g.setColor(0x00FFFF);
			for (int i = 0; i < 9; i++) {
                // Nine 18 px cells span 162 px, so starting 81 px left of menuWidth centres the
                // top row.
                g.drawRect(ScreenLayout.menuWidth - 81 + i * 18, 10, 18, 18);
                g.drawImage(this.smallMapIcons[i], ScreenLayout.menuWidth
                        - 81 + i * 18 + 9, 19, Graphics.HCENTER | Graphics.VCENTER);
            }

			for (int i = 0; i < (this.teamSize + 5); i++) {
				// The answer row is centred the same way, with half its width given by 18 *
				// (teamSize + 5) >> 1, so a 5-icon row starts 45 px left of menuWidth.
				g.drawRect(ScreenLayout.menuWidth - (18 * (this.teamSize + 5) >> 1)
                        + i * 18, ScreenLayout.menuHeight - 9, 18, 18);
            }

            g.setColor(0xff0000);
			g.fillRect(ScreenLayout.menuWidth - 45, ScreenLayout.screenHeight - 10, 90, 5);
            g.setColor(0xFFFFFF);
			// The white fill scales hunger out of 150 to the 90 px red track, so hunger 75 fills
			// 45 px.
			g.fillRect(ScreenLayout.menuWidth - 45, ScreenLayout.screenHeight - 10, this.pet.hunger * 90 / 150, 5);

            g.drawString("说明", 0, ScreenLayout.screenHeight,
                    Graphics.LEFT | Graphics.BOTTOM);
        }
        g.drawString("返回", ScreenLayout.screenWidth, ScreenLayout.screenHeight,
                Graphics.RIGHT | Graphics.BOTTOM);

        switch (this.tick) {
		case 0: // 0-1 展示图标序列
		case 1:
            g.setColor(0xFFFFFF);

			for (int i = 0; i < (this.teamSize + 5); i++) {
                g.drawImage(
                        this.smallMapIcons[this.sequence[i]],
                        ScreenLayout.menuWidth - (18 * (this.teamSize + 5) >> 1)
								+ i * 18 + 9, ScreenLayout.menuHeight,
                        Graphics.HCENTER | Graphics.VCENTER);
            }
            break;
		case 2: // 2 选择状态
            g.setColor(0xFFFF00);
			// The cursors alternate each frame between an 18 px box and a 20 px box one pixel
			// further out, which makes them pulse.
			if (GameState.frameCount % 2 == 0) {
                g.drawRect(ScreenLayout.menuWidth - 81 + this.cursorSlot * 18, 10, 18,
                        18);
				g.drawRect(
						ScreenLayout.menuWidth - (18 * (this.teamSize + 5) >> 1)
                                + this.cursorPos * 18, ScreenLayout.menuHeight - 9,
                        18, 18);
            } else {
                g.drawRect(ScreenLayout.menuWidth - 81 + this.cursorSlot * 18 - 1, 9,
                        20, 20);
				g.drawRect(
						ScreenLayout.menuWidth - (18 * (this.teamSize + 5) >> 1)
                                + this.cursorPos * 18 - 1,
						ScreenLayout.menuHeight - 9 - 1, 20, 20);
            }

			// Only the icons already picked correctly are shown in the answer row.
			for (int i = 0; i < this.cursorPos; i++) {
                g.drawImage(
                        this.smallMapIcons[this.sequence[i]],
						ScreenLayout.menuWidth - (18 * (this.teamSize + 5) >> 1)
                                + i * 18 + 9, ScreenLayout.menuHeight,
                        Graphics.HCENTER | Graphics.VCENTER);
            }
            break;
		case 3: // 3 选错后闪烁显示正确的图标
            g.setColor(0xFFFF00);
			if (GameState.frameCount % 2 == 0) {
				g.drawRect(ScreenLayout.menuWidth - 81 + this.cursorSlot * 18, 10,
                        18, 18);
				g.drawRect(
						ScreenLayout.menuWidth - (18 * (this.teamSize + 5) >> 1)
                                + this.cursorPos * 18, ScreenLayout.menuHeight - 9,
                        18, 18);
            } else {
				g.drawRect(ScreenLayout.menuWidth - 81 + this.cursorSlot * 18 - 1, 9,
                        20, 20);
				g.drawRect(
						ScreenLayout.menuWidth - (18 * (this.teamSize + 5) >> 1)
                                + this.cursorPos * 18 - 1,
						ScreenLayout.menuHeight - 9 - 1, 20, 20);
            }

			for (int i = 0; i < this.cursorPos; i++) {
                g.drawImage(
                        this.smallMapIcons[this.sequence[i]],
						ScreenLayout.menuWidth - (18 * (this.teamSize + 5) >> 1)
                                + i * 18 + 9, ScreenLayout.menuHeight,
                        Graphics.HCENTER | Graphics.VCENTER);
            }

			// The expected icon at cursorPos blinks on even subPhase values, revealing the right
			// answer.
			if ((this.subPhase) % 2 == 0) {
                g.drawImage(this.smallMapIcons[this.sequence[this.cursorPos]],
						ScreenLayout.menuWidth - (18 * (this.teamSize + 5) >> 1)
								+ this.cursorPos * 18 + 9, ScreenLayout.menuHeight,
                        Graphics.HCENTER | Graphics.VCENTER);
            }
            break;
		case 4: // 4 选择成功
		case 5: // 5 选择失败
			for (int i = 0; i < (this.teamSize + 5); i++) {
                g.drawImage(
                        this.smallMapIcons[this.sequence[i]],
						ScreenLayout.menuWidth - (18 * (this.teamSize + 5) >> 1)
                                + i * 18 + 9, ScreenLayout.menuHeight,
                        Graphics.HCENTER | Graphics.VCENTER);
            }
            // 绘制表情动画
			this.faceAnim.paint(g, ScreenLayout.menuWidth, ScreenLayout.screenHeight
					- 15);
            break;
        }
    }

    public final void handleKey(int key) {
        // Keys are handled only in states 2 and 100; during the timed states they are ignored.
        switch (this.tick) {
		case 2:
            switch (key) {
			case -7:
                // Back leaves the game through GameState.enterState(1) and flags the canvas to
                // reload.
                GameState.enterState(1);
                MainCanvas.needsReload = true;
                break;
			case -5:
			case '5':
				// A pick is right when the top-row slot under the cursor equals the icon stored at
				// the current answer position.
				if (this.sequence[this.cursorPos] == this.cursorSlot) {
                    this.cursorPos++;
					if (this.cursorPos == (this.teamSize + 5)) {
						this.tick = 4;
                        this.subPhase = 0;
                        this.cursorSlot = 0;
                        this.cursorPos = 0;

						// The reward grows with the round, from 5 for a 5-icon row to 9 for a
						// 9-icon row, and hunger is capped at 150.
						this.pet.hunger += (5 + this.teamSize);
						if (this.pet.hunger > 150)
							this.pet.hunger = 150;
						this.faceAnim.setAnimIndex(6);
                    }
                } else {
					// cursorPos stays on the wrong position so state 3 can flash the icon that
					// belonged there.
					this.tick = 3;
                    this.subPhase = 0;
                }
                break;
			case -6:
				this.tick = 100;
                break;
			case -4:
			case '6':
                // Moves right and wraps from slot 8 to 0; the next case moves left and wraps from
                // 0 to 8.
                this.cursorSlot = ++this.cursorSlot % 9;
                break;
			case -3:
			case '4':
                this.cursorSlot--;
				if (this.cursorSlot < 0) {
                    this.cursorSlot = 8;
                }
                break;
            }
            break;
		case 100:
            switch (key) {
			case -7:
				this.tick = 2;
				this.scrollIndex = 0;
                break;
			case -6:
				// Pages forward and returns to the first page past the end: with 5 lines and 3 per
				// page, 0 goes to 3 and then back to 0.
				this.scrollIndex += this.linesPerPage;
				if (this.scrollIndex >= this.wrappedLines.length) {
                    this.scrollIndex = 0;
                }
                break;
            }
            break;
        }

    }

    public final void dispose() {
        // Releases the face animation's data and drops every icon reference.
        this.faceAnim.release();
        for (int i = 0; i < this.smallMapIcons.length; i++) {
            this.smallMapIcons[i] = null;
        }
        this.smallMapIcons = null;
        this.smallMapIconData = null;
    }

    public final void handleRelease(int key) {
    }
}

/*
 * Draws one frame of a multi-part sprite animation and tracks which animation and frame are
 * current; the tables come from a MapLoader built in the constructor. setAnimIndex picks an
 * animation and rewinds it, and nextFrame steps through it and wraps. paint reads animIndex and
 * frameIndex to find the frame's parts and cuts each part from a single sheet image, which it
 * builds from sheetData on its first call. release hands the tables back through MapLoader.release
 * and asks the VM for a garbage collection.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * 动画播放器
 */
public final class AnimationPlayer {

	/** 当前播放的动画索引 */
    public int animIndex = 0;
    /** 当前动画的帧索引 */
    public int frameIndex = 0;

    /** 动画数据 */
    public MapLoader animData;

	/**
	 * 构造方法
	 * @param animBinPath 动画文件
	 * @param animImgPath 动画图片文件
	 * @param movingStyle 传给动画数据的参数
	 */
	public AnimationPlayer(String animBinPath, String animImgPath, int movingStyle) {
		// movingStyle is passed straight through to MapLoader; nothing else in this class reads
		// it.
		this.animData = new MapLoader(animBinPath, animImgPath, movingStyle);
	}

    /**
     * 绘制当前动画帧
     * 
	 * @param graphics 画笔上下文
     * @param spriteX x轴坐标
     * @param spriteY y轴坐标
     */
	public final void paint(Graphics graphics, int spriteX, int spriteY) {
		// The sheet image is decoded on the first paint, so building a player costs no decoded
		// image until it is first drawn.
		if (this.animData.sheetImage == null) {
			this.animData.sheetImage = GameUtil.createImage(this.animData.sheetData);
        }

        // extraRecords[animIndex][frameIndex] gives the frame's row in tileLayers, and each entry
        // of that row is one part, drawn in order so later parts cover earlier ones. A part is
        // {head record index, x offset, y offset, flag, flag}, and its head record is {source x,
        // source y, width, height} in the sheet.
        for (int partIndex = 0; partIndex < this.animData.tileLayers[this.animData.extraRecords[this.animIndex][this.frameIndex]].length; partIndex++) {
			// The two -1 flags choose where the part's box sits and which mode value goes to
			// drawTransformedRegion: both set uses 3, only the fifth value uses 2, only the fourth
			// uses 1, and neither draws the sheet directly. A -1 in the fourth value makes the
			// part extend left of the offset point, and a -1 in the fifth makes it extend upward.
			if (this.animData.tileLayers[this.animData.extraRecords[this.animIndex][this.frameIndex]][partIndex][3] == -1
                    && this.animData.tileLayers[this.animData.extraRecords[this.animIndex][this.frameIndex]][partIndex][4] == -1) {
                // With both flags the clip box ends at the offset point: sprite at (100, 50),
                // offset (10, 5) and a 16 by 24 part give clip (94, 31, 16, 24).
                graphics.setClip(
                        spriteX
                                + this.animData.tileLayers[this.animData.extraRecords[this.animIndex][this.frameIndex]][partIndex][1]
                                - this.animData.headRecords[this.animData.tileLayers[this.animData.extraRecords[this.animIndex][this.frameIndex]][partIndex][0]][2],
						spriteY
                                + this.animData.tileLayers[this.animData.extraRecords[this.animIndex][this.frameIndex]][partIndex][2]
								- this.animData.headRecords[this.animData.tileLayers[this.animData.extraRecords[this.animIndex][this.frameIndex]][partIndex][0]][3],
                        this.animData.headRecords[this.animData.tileLayers[this.animData.extraRecords[this.animIndex][this.frameIndex]][partIndex][0]][2],
                        this.animData.headRecords[this.animData.tileLayers[this.animData.extraRecords[this.animIndex][this.frameIndex]][partIndex][0]][3]);
                // The source rectangle is the head record and the destination is the clip box's
                // top-left corner, with mode value 3.
                GameUtil.drawTransformedRegion(this.animData.sheetImage,
						this.animData.headRecords[this.animData.tileLayers[this.animData.extraRecords[this.animIndex][this.frameIndex]][partIndex][0]][0],
						this.animData.headRecords[this.animData.tileLayers[this.animData.extraRecords[this.animIndex][this.frameIndex]][partIndex][0]][1],
						this.animData.headRecords[this.animData.tileLayers[this.animData.extraRecords[this.animIndex][this.frameIndex]][partIndex][0]][2],
						this.animData.headRecords[this.animData.tileLayers[this.animData.extraRecords[this.animIndex][this.frameIndex]][partIndex][0]][3],
                        spriteX
                                + this.animData.tileLayers[this.animData.extraRecords[this.animIndex][this.frameIndex]][partIndex][1]
                                - this.animData.headRecords[this.animData.tileLayers[this.animData.extraRecords[this.animIndex][this.frameIndex]][partIndex][0]][2],
						spriteY
                                + this.animData.tileLayers[this.animData.extraRecords[this.animIndex][this.frameIndex]][partIndex][2]
								- this.animData.headRecords[this.animData.tileLayers[this.animData.extraRecords[this.animIndex][this.frameIndex]][partIndex][0]][3],
                        3, graphics);
			} else if (this.animData.tileLayers[this.animData.extraRecords[this.animIndex][this.frameIndex]][partIndex][4] == -1) {
                // Only the fifth value is -1: the box starts at the x offset but is raised by the
                // part height, so the numbers above give clip (110, 31, 16, 24).
                graphics.setClip(
                        spriteX
                                + this.animData.tileLayers[this.animData.extraRecords[this.animIndex][this.frameIndex]][partIndex][1],
						spriteY
                                + this.animData.tileLayers[this.animData.extraRecords[this.animIndex][this.frameIndex]][partIndex][2]
								- this.animData.headRecords[this.animData.tileLayers[this.animData.extraRecords[this.animIndex][this.frameIndex]][partIndex][0]][3],
                        this.animData.headRecords[this.animData.tileLayers[this.animData.extraRecords[this.animIndex][this.frameIndex]][partIndex][0]][2],
                        this.animData.headRecords[this.animData.tileLayers[this.animData.extraRecords[this.animIndex][this.frameIndex]][partIndex][0]][3]);
                GameUtil.drawTransformedRegion(this.animData.sheetImage,
						this.animData.headRecords[this.animData.tileLayers[this.animData.extraRecords[this.animIndex][this.frameIndex]][partIndex][0]][0],
						this.animData.headRecords[this.animData.tileLayers[this.animData.extraRecords[this.animIndex][this.frameIndex]][partIndex][0]][1],
						this.animData.headRecords[this.animData.tileLayers[this.animData.extraRecords[this.animIndex][this.frameIndex]][partIndex][0]][2],
						this.animData.headRecords[this.animData.tileLayers[this.animData.extraRecords[this.animIndex][this.frameIndex]][partIndex][0]][3],
						spriteX
								+ this.animData.tileLayers[this.animData.extraRecords[this.animIndex][this.frameIndex]][partIndex][1],
						spriteY
								+ this.animData.tileLayers[this.animData.extraRecords[this.animIndex][this.frameIndex]][partIndex][2]
								- this.animData.headRecords[this.animData.tileLayers[this.animData.extraRecords[this.animIndex][this.frameIndex]][partIndex][0]][3],
                        2, graphics);
			} else if (this.animData.tileLayers[this.animData.extraRecords[this.animIndex][this.frameIndex]][partIndex][3] == -1) {
                // Only the fourth value is -1: the box moves left by the part width but starts at
                // the y offset, giving (94, 55, 16, 24) for the same part.
                graphics.setClip(
                        spriteX
                                + this.animData.tileLayers[this.animData.extraRecords[this.animIndex][this.frameIndex]][partIndex][1]
                                - this.animData.headRecords[this.animData.tileLayers[this.animData.extraRecords[this.animIndex][this.frameIndex]][partIndex][0]][2],
						spriteY
								+ this.animData.tileLayers[this.animData.extraRecords[this.animIndex][this.frameIndex]][partIndex][2],
                        this.animData.headRecords[this.animData.tileLayers[this.animData.extraRecords[this.animIndex][this.frameIndex]][partIndex][0]][2],
                        this.animData.headRecords[this.animData.tileLayers[this.animData.extraRecords[this.animIndex][this.frameIndex]][partIndex][0]][3]);
                GameUtil.drawTransformedRegion(this.animData.sheetImage,
						this.animData.headRecords[this.animData.tileLayers[this.animData.extraRecords[this.animIndex][this.frameIndex]][partIndex][0]][0],
						this.animData.headRecords[this.animData.tileLayers[this.animData.extraRecords[this.animIndex][this.frameIndex]][partIndex][0]][1],
						this.animData.headRecords[this.animData.tileLayers[this.animData.extraRecords[this.animIndex][this.frameIndex]][partIndex][0]][2],
						this.animData.headRecords[this.animData.tileLayers[this.animData.extraRecords[this.animIndex][this.frameIndex]][partIndex][0]][3],
                        spriteX
                                + this.animData.tileLayers[this.animData.extraRecords[this.animIndex][this.frameIndex]][partIndex][1]
                                - this.animData.headRecords[this.animData.tileLayers[this.animData.extraRecords[this.animIndex][this.frameIndex]][partIndex][0]][2],
						spriteY
								+ this.animData.tileLayers[this.animData.extraRecords[this.animIndex][this.frameIndex]][partIndex][2],
                        1, graphics);
            } else {
                // No flag: the part is drawn untransformed with its top-left at the offset point,
                // so the clip is (110, 55, 16, 24).
                graphics.setClip(
                        spriteX
                                + this.animData.tileLayers[this.animData.extraRecords[this.animIndex][this.frameIndex]][partIndex][1],
						spriteY
								+ this.animData.tileLayers[this.animData.extraRecords[this.animIndex][this.frameIndex]][partIndex][2],
                        this.animData.headRecords[this.animData.tileLayers[this.animData.extraRecords[this.animIndex][this.frameIndex]][partIndex][0]][2],
                        this.animData.headRecords[this.animData.tileLayers[this.animData.extraRecords[this.animIndex][this.frameIndex]][partIndex][0]][3]);
				// The whole sheet is shifted back by the source corner so that source pixel lands
				// on the clip corner and the clip hides the rest; source (32, 0) places the sheet
				// at (78, 55). Anchor 0 is treated as top-left by MIDP Graphics.
				graphics.drawImage(this.animData.sheetImage,
                        spriteX
                                + this.animData.tileLayers[this.animData.extraRecords[this.animIndex][this.frameIndex]][partIndex][1]
								- this.animData.headRecords[this.animData.tileLayers[this.animData.extraRecords[this.animIndex][this.frameIndex]][partIndex][0]][0],
						spriteY
								+ this.animData.tileLayers[this.animData.extraRecords[this.animIndex][this.frameIndex]][partIndex][2]
								- this.animData.headRecords[this.animData.tileLayers[this.animData.extraRecords[this.animIndex][this.frameIndex]][partIndex][0]][1],
                        0);
            }
        }
    }

    /**
     * 设置动画索引
     * 
     * @param index 动画索引
     */
	public final void setAnimIndex(int index) {
		this.animIndex = index;
		// Rewinding is needed because the new animation may have fewer frames, and paint and
		// nextFrame index extraRecords[animIndex] with frameIndex without a bounds check.
		this.frameIndex = 0;
	}

    /**
     * 获取当前动画最后一帧的索引
     * 
     * @return 当前动画帧数减一
     */
	public final int frameCount() {
		// Returns the last valid frame index, not the count: an animation of 4 frames gives 3.
		return this.animData.extraRecords[this.animIndex].length - 1;
	}

    /**
     * 切换到下一帧动画
     * 
     * @return 是否回到了第一帧
     */
	public final boolean nextFrame() {
		// Wraps with a modulo over the current animation's frame list, so with 4 frames index 3
		// steps to 0; a one-frame animation stays at 0 and reports a wrap on every call.
		this.frameIndex = (this.frameIndex + 1)
				% this.animData.extraRecords[this.animIndex].length;
		// True exactly when the step wrapped back to the first frame, so a caller can tell that
		// one full cycle has played.
		if (this.frameIndex == 0)
			return true;
		return false;
	}

	/**
	 * 释放动画资源
	 */
    public final void release() {
		// The null check lets release run even when no animation data is held.
		if (this.animData != null) {
			this.animData.release();
        }
        // System.gc is only a request for the VM to reclaim the released data.
        System.gc();
    }
}

/*
 * A monster sprite whose stats are fixed at construction from a level-based curve chosen by its
 * id. Its animation player is used both for drawing and for frame stepping. Before painting or
 * stepping, draw and advanceFrame load this sprite's direction and frame into the player, and
 * advanceFrame copies the stepped frame back. dispose releases the player.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class Monster extends Sprite
{
	public boolean dead = false;
	public boolean hit = false;

	public int monsterId = 0;

	public int level = 0;
	public int maxHp = 0;
	public int hp = 0;
	public int attack = 0;
	public int defense = 0;
	public int speed = 0;
	public int critRate = 0;

	public boolean removed = false;
	public int damage = 0;

	public StatCurve stats = null;

	/**
	 * The level comes from AnimationLoader.monsterLevel at construction time.
	 */
	public Monster(int monsterId) {
		super();
		this.monsterId = monsterId;

		this.level = AnimationLoader.monsterLevel;

		this.anim = new AnimationPlayer(
				"/AnmiationBin/guaiwu" + monsterId,
				"/AnmiationImg/guaiwu" + monsterId + ".png", 0);

		// Only ids 0 to 3 set stats; any other id leaves it null, and the stat calls below then
		// throw NullPointerException.
		switch (monsterId) {
		case 0: this.stats = new ScalingCurveB(); break;
		case 1: this.stats = new LevelCurves();   break;
		case 2: this.stats = new ScalingCurveA(); break;
		case 3: this.stats = new GrowthStats();   break;
		}

		this.hp = this.stats.getHp(this.level);
		// maxHp keeps the starting hp as the full value, while hp changes during play.
		this.maxHp = this.hp;
		// Defence power also goes to speed, which nothing reads.
		this.attack = this.stats.getAttackPower(this.level);
		this.defense = this.stats.getDefensePower(this.level);
		this.speed = this.stats.getDefensePower(this.level);
		this.critRate = this.stats.getCritRate(this.level);

		this.anim.setAnimIndex(4);
		this.anim.frameIndex = this.anim.frameCount();

		System.gc();
	}

	public final void draw(Graphics g) {
		this.anim.setAnimIndex(this.direction);
		this.anim.frameIndex = this.frame;
		this.anim.paint(g, this.x, this.y);
	}

	public final boolean advanceFrame() {
		this.anim.setAnimIndex(this.direction);
		this.anim.frameIndex = this.frame;
		this.anim.nextFrame();
		this.frame = this.anim.frameIndex;
		// True when the frame index after stepping is 0.
		if (this.frame == 0) return true;
		return false;
	}

	public final void dispose() {
		this.anim.release();
	}
}

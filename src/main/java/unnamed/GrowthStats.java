/*
 * Stat formulas by level with zero energy and magic, hp, attack and defence that grow with the
 * level squared, and crit rate at three times the level.
 */
package unnamed;

public final class GrowthStats extends StatCurve
{
	public final int getHp(int level) { return 4 * level * (4 * level) + 50; }
	public final int getMaxEnergy(int level) { return 0; }
	/**
	 * Integer division truncates early. At level 3, 15/3 is 5 and times 6 is 30, so 200+30+30
	 * gives 260.
	 */
	public final int getAttackPower(int level) { return 200 + level * 5 / 3 * (level * 2) + level * 10; }
	public final int getDefensePower(int level) { return 2 * level * (5 * level / 7 + level / 2) + 45; }
	public final int getMagicPower(int level) { return 0; }
	public final int getCritRate(int level) { return 3 * level; }
}

/*
 * Stat formulas by level: hp, energy, attack and magic grow with the level squared, defence grows
 * linearly, and crit rate equals the level.
 */
package unnamed;

public final class BalanceStats extends StatCurve
{
	/**
	 * Level 3: 4*3/3 is 4 and 3*3*4 is 36, so hp is 336.
	 */
	public final int getHp(int level) { return 300 + 3 * level * (4 * level / 3); }
	public final int getMaxEnergy(int level) { return 157 + level * level; }
	public final int getAttackPower(int level) { return 30 + 15 + 2 * level * level; }
	public final int getDefensePower(int level) { return 16 * (2 * level) + 60; }
	public final int getMagicPower(int level) { return 30 + level * level; }
	public final int getCritRate(int level) { return level; }
}

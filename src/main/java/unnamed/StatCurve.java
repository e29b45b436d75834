/*
 * Per-level stat formulas: each subclass maps a level to HP, energy, attack, defense, magic and
 * crit values.
 */
package unnamed;

public abstract class StatCurve {
    public abstract int getHp(int level);

    public abstract int getMaxEnergy(int level);

    public abstract int getAttackPower(int level);

    public abstract int getDefensePower(int level);

    public abstract int getMagicPower(int level);

    public abstract int getCritRate(int level);
}

/*
 * Integer-division stat curve where energy and magic are always 0 and crit equals level, e.g.
 * level 7 gives HP 50 + 7*3*(70/7) = 260 and defense 157.
 */
package unnamed;

public final class ScalingCurveA extends StatCurve {
    public final int getHp(int level) {
        return 50 + level * 3 * (level * 10 / 7);
    }

    public final int getMaxEnergy(int level) {
        return 0;
    }

    public final int getAttackPower(int level) {
        return 200 + level * 8 / 5 * (level * 2) + level * 10;
    }

    public final int getDefensePower(int level) {
        return 45 + level * 2 * (level * 5 / 7 + level / 2);
    }

    public final int getMagicPower(int level) {
        return 0;
    }

    public final int getCritRate(int level) {
        return level;
    }
}

/*
 * Quadratic stat curve where crit equals level: level 5 gives HP 50 + 5*5*4 = 150, attack 200 +
 * 100 + 100 = 400 and defense 45 + 10*(5/3 + 5/2) = 75.
 */
package unnamed;

public final class ScalingCurveB extends StatCurve {
    public final int getHp(int level) {
        return 50 + level * level * 4;
    }

    public final int getMaxEnergy(int level) {
        return 0;
    }

    public final int getAttackPower(int level) {
        return 200 + level * level * 4 + level * 20;
    }

    public final int getDefensePower(int level) {
        return 45 + level * 2 * (level / 3 + level / 2);
    }

    public final int getMagicPower(int level) {
        return 0;
    }

    public final int getCritRate(int level) {
        return level;
    }
}

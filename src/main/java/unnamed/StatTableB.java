/*
 * Stat curve for Config type 2: each method maps a level to a base stat, e.g. level 5 gives hp 320
 * + 5 * 2 * 10 = 420.
 */
package unnamed;

public final class StatTableB extends StatCurve {
    @Override
    public final int getHp(int lv) { return 320 + lv * 2 * (lv * 2); }
    @Override
    public final int getMaxEnergy(int lv) { return 200 + lv * 18; }
    @Override
    public final int getAttackPower(int lv) { return 45 + lv * 2 * (lv - 2); }
    @Override
    public final int getDefensePower(int lv) { return 55 + 18 * (lv * 2); }
    @Override
    public final int getMagicPower(int lv) { return 40 + (lv + 1) * (lv + 1); }
    @Override
    public final int getCritRate(int lv) { return lv; }
}

package unnamed;

/**
 * Per-level stat formulas; Config copies each into the stat of the same name.
 */
public final class StatTableA extends StatCurve {
    @Override
    public final int getHp(int lv) { return 350 + lv * 2 * (lv * 3 - 5); }
    @Override
    public final int getMaxEnergy(int lv) { return 200 + lv * 20; }
    /**
     * lv / 3 uses integer division: lv 6 gives 45 + 12 * 4 = 93.
     */
    @Override
    public final int getAttackPower(int lv) { return 45 + lv * 2 * (lv / 3 + lv / 3); }
    @Override
    public final int getDefensePower(int lv) { return 60 + 20 * (lv * 2); }
    @Override
    public final int getMagicPower(int lv) { return 50 + (lv + 2) * (lv + 2); }
    @Override
    public final int getCritRate(int lv) { return lv; }
}

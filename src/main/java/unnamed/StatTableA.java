package unnamed;

/**
 * Per-level stat formulas; Config maps them to maxHp, maxEnergy, defense, speed, attack and range.
 */
public final class StatTableA extends StatCurve {
    @Override
    public final int getHp(int lv) { return 350 + lv * 2 * (lv * 3 - 5); }
    @Override
    public final int getFlatBonus(int lv) { return 200 + lv * 20; }
    /**
     * lv / 3 uses integer division: lv 6 gives 45 + 12 * 4 = 93.
     */
    @Override
    public final int getExpToNext(int lv) { return 45 + lv * 2 * (lv / 3 + lv / 3); }
    @Override
    public final int getAttack(int lv) { return 60 + 20 * (lv * 2); }
    @Override
    public final int getDefenseBonus(int lv) { return 50 + (lv + 2) * (lv + 2); }
    @Override
    public final int getRank(int lv) { return lv; }
}

package unnamed;

public final class ScalingCurveB extends StatCurve {
    public final int getHp(int level) {
        // Level 6 gives 50 + 36*4 = 194.
        return 50 + level * level * 4;
    }

    public final int getFlatBonus(int level) {
        return 0;
    }

    public final int getExpToNext(int level) {
        // Level 6 gives 200 + 144 + 120 = 464.
        return 200 + level * level * 4 + level * 20;
    }

    public final int getAttack(int level) {
        // Integer division applies, so level 6 gives 45 + 12*(2 + 3) = 105.
        return 45 + level * 2 * (level / 3 + level / 2);
    }

    public final int getDefenseBonus(int level) {
        return 0;
    }

    public final int getRank(int level) {
        return level;
    }
}

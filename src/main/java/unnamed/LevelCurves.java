/*
 * Gives level-based stat curves, mostly quadratic in the level i.
 */
package unnamed;

public final class LevelCurves extends StatCurve
{

    public LevelCurves()
    {
    }

    public final int getCritRate(int i)
    {
        return i;
    }

    public final int getMaxEnergy(int i)
    {
        return 0;
    }

    public final int getAttackPower(int i)
    {
        // Example for i=3: (15)/3=5, times (1+6)=35, plus 200 and (10-3)*10=70, gives 305.
        return 200 + (i * 5) / 3 * (i / 2 + 2 * i) + (10 - i) * 10;
    }

    public final int getMagicPower(int i)
    {
        return 0;
    }

    public final int getHp(int i)
    {
        return 50 + 6 * (i * i);
    }

    public final int getDefensePower(int i)
    {
        return 45 + 2 * (i * i);
    }
}

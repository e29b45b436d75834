package unnamed;

/**
 * The level curves used for growth stats. Every method takes a level and returns an int computed
 * with integer arithmetic.
 */
public abstract class StatCurve {
    public abstract int getHp(int level);

    public abstract int getFlatBonus(int level);

    public abstract int getExpToNext(int level);

    public abstract int getAttack(int level);

    public abstract int getDefenseBonus(int level);

    public abstract int getRank(int level);
}

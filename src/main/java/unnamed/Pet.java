package unnamed;

/**
 * 宠物类 - 处理宠物的饥饿/心情/升级/进食等逻辑。
 */
public final class Pet {
    /**
     * Zero means healthy; fallIll() sets 1 and reset() sets 2, and decayMood only triggers fallIll while
     * this is 0.
     */
    public int state;
    public int hunger;
    public int mood;
    public int growth;
    public int level;
    public int exp;
    public int expNeeded;
    public int[] blessings;
    public int counter;
    public boolean flagged;

    public Pet() {
        this.state = 0;
        this.hunger = 150;
        this.mood = 110;
        this.growth = 0;
        this.exp = 0;
        this.expNeeded = 50;
        this.counter = 0;
        this.flagged = false;
        this.blessings = new int[4];
        for (int i = 0; i < this.blessings.length; i++) {
            this.blessings[i] = 1;
        }
        this.level = 4;
        // Level 4 gives 4 * 50 * (4 / 10 + 1) = 200 exp needed; integer division adds a multiplier
        // step every 10 levels.
        this.expNeeded = this.level * 50 * (this.level / 10 + 1);
    }

    public final void decayHunger() {
        int decay = 0;
        // Low mood speeds hunger loss: mood 50 removes (110 - 50) / 10 + 1 = 7 per call; hunger is
        // floored at 0.
        if (this.mood < 100) {
            decay = (110 - this.mood) / 10;
        }
        this.hunger -= decay + 1;
        if (this.hunger < 0) {
            this.hunger = 0;
        }
    }

    /**
     * 衰减心情，返回是否触发了特殊事件。
     * @return 0=无事件, 1=已调用 fallIll(), 2=已调用 reset()
     */
    public final int decayMood() {
        int decay = 0;
        // Low hunger speeds mood loss: hunger 0 removes 100 / 10 + 1 = 11 per call. Going below 0
        // resets the pet rather than clamping.
        if (this.hunger < 90) {
            decay = (100 - this.hunger) / 10;
        }
        this.mood -= decay + 1;
        if (this.mood < 0) {
            reset();
            return 2;
        }
        // Lower mood makes the random roll more likely to exceed it, so fallIll() fires more often,
        // and only while state is 0.
        if (this.mood < 100 && GameUtil.randomInt(100) > this.mood && this.state == 0) {
            fallIll();
            return 1;
        }
        return 0;
    }

    public final boolean addExp(int amount) {
        this.exp += amount;
        // Only one level is gained per call; leftover exp above the new threshold stays until the
        // next call.
        if (this.exp >= this.expNeeded) {
            levelUp();
            return true;
        }
        return false;
    }

    private void levelUp() {
        this.level++;
        this.growth++;
        this.exp -= this.expNeeded;
        this.expNeeded = this.level * 50 * (this.level / 10 + 1);
    }

    public final void fallIll() {
        this.state = 1;
        this.exp = 0;
        // Losing a level takes away growth first; with no growth left, one blessing is
        // decremented instead.
        if (this.level > 0) {
            this.level--;
            if (this.growth != 0) {
                this.growth--;
            } else {
                int i = 0;
                // Spins until it hits a nonzero blessing; if all four are 0 this never ends.
                while (this.blessings[i = GameUtil.randomInt(4)] == 0) {}
                this.blessings[i]--;
            }
            this.expNeeded = this.level * 50 * (this.level / 10 + 1);
        }
    }

    private void reset() {
        this.state = 2;
        this.exp = 0;
        this.level = 4;
        this.growth = 0;
        this.expNeeded = this.level * 50 * (this.level / 10 + 1);
        this.hunger = 0;
        this.mood = 0;
        for (int i = 0; i < 4; i++) {
            this.blessings[i] = 1;
        }
    }
}

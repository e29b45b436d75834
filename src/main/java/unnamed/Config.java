/*
 * Holds one party member's level, stat curve, equipment and learned skills, plus a static
 * inventory and money counter that every member shares. The constructor picks a StatCurve by type,
 * equips a starting weapon and armor, then calls recalc. recalc rebuilds each stat from the curve,
 * adds ItemCatalog equipment bonuses, clamps hp and energy, and rebuilds the skill list. gainExp,
 * equip and unequip all end in recalc, so a change to level or equipment takes effect only through
 * them or a later recalc. Inventory rows are [item code, count] pairs: codes 10–29 are weapons,
 * 30–49 armor, 50–69 shields and 70–89 accessories, and addToSlots turns codes below 10 into
 * money.
 */
package unnamed;

public final class Config {
    /**
     * Static, so one total for all members; addToSlots adds the count here for any code under 10
     * instead of taking a row.
     */
    public static int money = 0;
    public int type;
    public int level;
    public int hp;
    public int maxHp;
    public int energy;
    public int maxEnergy;
    public int attackPower;
    public int defensePower;
    public int magicPower;
    public int critRate;
    public int savedAttack;
    public int savedMagic;
    public int savedDefense;
    public int savedCritRate;
    public int exp;
    public int expNeeded;
    /**
     * Set from the constructor's type argument; equip only accepts a weapon whose weaponStats
     * column 2 equals this value.
     */
    public int kind;
    /**
     * Each equipment field is -1 when empty, otherwise a row index into the matching ItemCatalog
     * table.
     */
    public int weapon;
    public int armor;
    public int accessory;
    public int shield;
    /**
     * skillList length taken by gainExp just before a level-up recalc rebuilds the list.
     */
    public int previousSkillCount;
    /**
     * Indexes into GameConstants.skillTable in table order; recalc leaves it null when no skill
     * qualifies.
     */
    public int[] skillList;
    /**
     * Rows of [item code, count] with -1 in column 0 marking an empty row; created with 14 rows by
     * the first Config constructed, so the static methods need one built first.
     */
    public static int[][] slots = null;
    public StatCurve stats;

    public Config(int level, int type) {
        this.type = 0;
        this.level = 0;
        this.hp = 0;
        this.maxHp = 0;
        this.energy = 0;
        this.maxEnergy = 0;
        this.attackPower = 0;
        this.defensePower = 0;
        this.magicPower = 0;
        this.critRate = 0;
        this.savedAttack = 0;
        this.savedMagic = 0;
        this.savedDefense = 0;
        this.savedCritRate = 0;
        this.exp = 0;
        this.expNeeded = 0;
        this.kind = 0;
        this.weapon = -1;
        this.armor = -1;
        this.accessory = -1;
        this.shield = -1;
        this.previousSkillCount = 0;
        this.skillList = null;
        this.stats = null;
        // Types 0, 1 and 2 each select a stat curve and set kind to the same number.
        switch (type) {
            case 0:
                this.kind = 0;
                this.stats = new BalanceStats();
                break;
            case 1:
                this.kind = 1;
                this.stats = new StatTableA();
                break;
            case 2:
                this.kind = 2;
                this.stats = new StatTableB();
                break;
        }
        // Starts with a type-matched weapon and armor 0 equipped; the equipment fields are set before
        // recalc so their bonuses apply.
        this.weapon = type * 5;
        this.armor = 0;
        this.level = level;
        this.type = type;
        // level and type must be set before recalc, which reads both; hp and energy are filled
        // afterwards because recalc only ever lowers them.
        recalc();
        this.hp = this.maxHp;
        this.energy = this.maxEnergy;
        // Built only on the first construction: 14 rows, two pages of seven, all marked empty with
        // zero counts.
        if (slots == null) {
            slots = new int[14][2];
            for (int i = 0; i < slots.length; i++) {
                slots[i][0] = -1;
            }
        }
    }

    /**
     * Base values from the curve are assigned first and equipment bonuses added after, so every
     * stat depends only on level and current gear, never on earlier calls.
     */
    public final void recalc() {
        this.maxHp = this.stats.getHp(this.level);
        this.maxEnergy = this.stats.getMaxEnergy(this.level);
        this.attackPower = this.stats.getAttackPower(this.level);
        this.defensePower = this.stats.getDefensePower(this.level);
        this.magicPower = this.stats.getMagicPower(this.level);
        this.critRate = this.stats.getCritRate(this.level);
        // Example: level 5 needs 100 + 5 * 5 * 10 = 350 experience.
        this.expNeeded = 100 + this.level * this.level * 10;
        if (this.weapon != -1) {
            // Weapons add only attack (column 3), armor and shields only defense (column 2), while
            // an accessory adds to four stats from columns 2 to 5.
            this.attackPower += ItemCatalog.weaponStats[this.weapon][3];
        }
        if (this.armor != -1) {
            this.defensePower += ItemCatalog.armorStats[this.armor][2];
        }
        if (this.accessory != -1) {
            this.attackPower += ItemCatalog.accessoryStats[this.accessory][2];
            this.defensePower += ItemCatalog.accessoryStats[this.accessory][3];
            this.magicPower += ItemCatalog.accessoryStats[this.accessory][4];
            this.critRate += ItemCatalog.accessoryStats[this.accessory][5];
        }
        if (this.shield != -1) {
            this.defensePower += ItemCatalog.shieldStats[this.shield][2];
        }
        // The clamp runs after the bonuses so that losing gear or lowering a stat curve caps
        // current hp and energy at the new maximum.
        if (this.maxHp < this.hp) {
            this.hp = this.maxHp;
        }
        if (this.maxEnergy < this.energy) {
            this.energy = this.maxEnergy;
        }
        // The list is rebuilt from scratch: a skill qualifies when its column 0 level is at most
        // this level and its column 3 equals this type.
        this.skillList = null;
        for (int i = 0; i < GameConstants.skillTable.length; i++) {
            if (GameConstants.skillTable[i][0] <= this.level && GameConstants.skillTable[i][3] == this.type) {
                addSkill(i);
            }
        }
    }

    /**
     * Appends by allocating a copy one element longer each time.
     */
    private void addSkill(int skillIndex) {
        if (this.skillList == null) {
            this.skillList = new int[1];
            this.skillList[0] = skillIndex;
            return;
        }
        int[] newList = new int[this.skillList.length + 1];
        for (int i = 0; i < this.skillList.length; i++) {
            newList[i] = this.skillList[i];
        }
        newList[newList.length - 1] = skillIndex;
        this.skillList = newList;
    }

    /**
     * Puts a non-money item in the first empty row and returns true; a code already present is not
     * merged, so each call takes a new row.
     */
    public static boolean addToSlots(int skillType, int count) {
        if (skillType < 10) {
            money += count;
            return false;
        }
        // Entries stay packed at the front, because this method fills the first empty row and
        // removeFromSlots shifts rows up, so an occupied last row means every row is full; seven
        // empty rows are then added, e.g. 14 rows become 21.
        if (slots[slots.length - 1][0] != -1) {
            int[][] newSlots = new int[slots.length + 7][2];
            // All new rows are marked empty before the copy overwrites the first slots.length of
            // them with the old row arrays.
            for (int i = 0; i < newSlots.length; i++) {
                newSlots[i][0] = -1;
            }
            System.arraycopy(slots, 0, newSlots, 0, slots.length);
            slots = newSlots;
        }
        for (int i = 0; i < slots.length; i++) {
            if (slots[i][0] == -1) {
                slots[i][0] = skillType;
                slots[i][1] = count;
                break;
            }
        }
        return true;
    }

    /**
     * Raises at most one level per call and carries the surplus: at level 1 (110 needed) with 100
     * exp, gaining 50 leaves 40 exp at level 2, and recalc then sets the need to 140.
     */
    public final boolean gainExp(int amount) {
        this.exp += amount;
        if (this.exp >= this.expNeeded) {
            this.exp -= this.expNeeded;
            this.level++;
            // Recorded before recalc, which rebuilds skillList for the new level.
            this.previousSkillCount = this.skillList.length;
            recalc();
            this.hp = this.maxHp;
            this.energy = this.maxEnergy;
            return true;
        }
        return false;
    }

    /**
     * Drops the entry at slot by shifting every later row up one and marking the last row empty,
     * keeping entries packed; it returns true in every case.
     */
    public static boolean removeFromSlots(int slot, int count) {
        // Page count before the removal, in pages of seven rows.
        int maxPages = slots.length / 7;
        slots[slot][0] = -1;
        slots[slot][1] = slots[slot][1] - count;
        for (int i = slot + 1; i < slots.length; i++) {
            slots[i - 1][0] = slots[i][0];
            slots[i - 1][1] = slots[i][1];
        }
        slots[slots.length - 1][0] = -1;
        int pageCount = 0;
        for (int i = 0; i < slots.length; i++) {
            if (slots[i][0] != -1) {
                pageCount++;
            }
        }
        // Ceiling of occupied rows over seven; e.g. 21 rows with 14 still occupied gives 2 pages
        // against 3, so the array shrinks to 14 rows, while 7 or fewer occupied rows never shrink
        // it.
        int totalPages = pageCount % 7 != 0 ? (pageCount / 7) + 1 : pageCount / 7;
        if (totalPages > 1 && totalPages < maxPages) {
            int[][] newSlots = new int[slots.length - 7][2];
            // Only empty rows at the end are dropped, because occupied rows are packed at the
            // front and fit in the shorter array.
            System.arraycopy(slots, 0, newSlots, 0, newSlots.length);
            slots = newSlots;
        }
        return true;
    }

    /**
     * Returns the first row holding the code, or -1 when none does.
     */
    public static int findSlot(int skillType) {
        for (int i = 0; i < slots.length; i++) {
            if (slots[i][0] == skillType) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Puts the equipped item back in the inventory with its category offset, e.g. armor 3 becomes
     * code 33, clears the field, and recalculates.
     */
    private void unequip(int slotIndex) {
        switch (slotIndex) {
            case 0:
                addToSlots(this.weapon + 10, 1);
                this.weapon = -1;
                break;
            case 1:
                addToSlots(this.armor + 30, 1);
                this.armor = -1;
                break;
            case 2:
                // Index 2 is the shield and 3 the accessory, which is the opposite of the
                // accessory/shield field order.
                addToSlots(this.shield + 50, 1);
                this.shield = -1;
                break;
            case 3:
                addToSlots(this.accessory + 70, 1);
                this.accessory = -1;
                break;
        }
        recalc();
    }

    /**
     * Picks the slot from the code range; an already equipped item goes back to the inventory
     * first. The new item's inventory row is not touched here, and codes outside 10–89 change
     * nothing yet still return true.
     */
    public final boolean equip(int slotType) {
        int weaponType;
        if (slotType >= 10 && slotType < 30) {
            weaponType = slotType - 10;
            if (ItemCatalog.weaponStats[weaponType][2] != this.kind) {
                return false;
            }
            if (this.weapon != -1) {
                unequip(0);
            }
            // unequip already ran recalc for the old item; the recalc at the end applies the new
            // one.
            this.weapon = weaponType;
        } else if (slotType >= 30 && slotType < 50) {
            weaponType = slotType - 30;
            if (this.armor != -1) {
                unequip(1);
            }
            this.armor = weaponType;
        } else if (slotType >= 50 && slotType < 70) {
            weaponType = slotType - 50;
            if (this.shield != -1) {
                unequip(2);
            }
            this.shield = weaponType;
        } else if (slotType >= 70 && slotType < 90) {
            weaponType = slotType - 70;
            if (this.accessory != -1) {
                unequip(3);
            }
            this.accessory = weaponType;
        }
        recalc();
        return true;
    }
}

/*
 * Holds static item data and lookups keyed by item id. Ids fall into ranges: 10-29 weapons, 30-49
 * armor, 50-69 shields, 70-89 accessories, 90-109 potions, 110-119 pet food, and 120 and up
 * materials. Each lookup subtracts its range base to index parallel name, description and stat
 * arrays. The slot helpers read column 0 of each Config.slots row as an item id and scan from
 * index 0 on every call.
 */
package unnamed;

public final class ItemCatalog {
    public static final String[] weaponNames = {
        "黑暗之刃", "幻影剑", "反曲刀", "帕鲁斯剑", "布刃", "乾坤环", "回旋刀刃", "十字刃", "回旋盘", "双刃镖", "战斧", "手斧", "弯月斧", "长方战斧", "方天戟"};
    public static final String[] weaponDescriptions = {
        "攻击+50碳元素比例较高的钢制宝剑。剑身呈黑色且十分锐利。",
        "攻击+125巴鲁多斯僧兵团的剑师制作的剑，可以驱赶游走在黑暗中的幽魂。",
        "攻击+200单刃，刀身呈弯曲状。不用费力便可以攻击目标。",
        "攻击+275名师帕鲁斯晚年打造的作品。是除剑以外其它作品中的稀少品。",
        "攻击+350经过名师布里纳库锻造过的宝剑。使用它是每一位剑士的梦想。",
        "攻击+50圆形的金属投掷武器。圆的外部是一圈锋利的刀刃。",
        "攻击+125装有五个刃的铁饼。每个刀刃切开风的声音都不同。",
        "攻击+200十字形的大型投掷用武器。威力巨大且命中精度较高。",
        "攻击+275体积较小但质量较大的圆盘。可单手使用且威力巨大。",
        "攻击+350弯弓形双刃镖，异常锋利，甚至可以斩断粗大的树木。",
        "攻击+50战斗用斧，不过是普通斧子的改良品。两边的斧刃是最大的特征。",
        "攻击+125可藏于掌中的小斧子，虽小却是不可多得的宝刃，杀人于无形之中。",
        "攻击+200斧头弯曲较大有着巨大斧刃的斧子。使用方法与战斧相同。",
        "攻击+275有着长方形斧刃的战斧。从正面看上去有些类似锤子。",
        "攻击+350同时有着斧状、钩状和枪状的刃。可进行斩、刺、钩等多重攻击。"
    };
    /**
     * Rows follow weaponNames order. The third column is 0, 1 or 2 in blocks of five, matching the
     * groups getItemCategory returns. The fourth matches the attack bonus written in each
     * description, and the second is half the first.
     */
    public static final int[][] weaponStats = {
        {120, 60, 0, 50}, {310, 155, 0, 125}, {620, 310, 0, 200}, {950, 475, 0, 275}, {1400, 700, 0, 350},
        {120, 60, 1, 50}, {310, 155, 1, 125}, {620, 310, 1, 200}, {950, 475, 1, 275}, {1400, 700, 1, 350},
        {120, 60, 2, 50}, {310, 155, 2, 125}, {620, 310, 2, 200}, {950, 475, 2, 275}, {1400, 700, 2, 350}
    };
    public static final String[] armorNames = {
        "布制铠甲", "革制铠甲", "旅行铠甲", "铁锁铠甲", "坚韧铠甲", "环之铠甲", "护身铠甲", "金属铠甲", "布丁铠甲", "普莱铠甲"};
    /**
     * The third column equals the defense bonus in defenseBonusLabels at the same index; the
     * second column is half the first only in the first five rows, and the later rows hold 500.
     */
    public static final int[][] armorStats = {
        {80, 40, 50}, {250, 125, 75}, {480, 240, 100}, {700, 350, 125}, {1000, 500, 150},
        {1500, 500, 175}, {2500, 500, 200}, {5000, 500, 225}, {7500, 500, 250}, {15000, 500, 275}
    };
    public static final String[] defenseBonusLabels = {
        "防御+50", "防御+75", "防御+100", "防御+125", "防御+150", "防御+175", "防御+200", "防御+225", "防御+250", "防御+275"
    };
    public static final String[] shieldNames = {
        "木盾", "小型圆盾", "轻型盾牌", "利克之盾", "骑士盾牌"};
    /**
     * The third column matches the defense bonus at the start of shieldDescriptions at the same
     * index.
     */
    public static final int[][] shieldStats = {
        {50, 25, 10}, {150, 75, 20}, {300, 150, 30}, {500, 250, 40}, {800, 400, 50}
    };
    public static final String[] shieldDescriptions = {
        "防御+10用木板做成的盾。使用方便但防御力较差。",
        "防御+20小型的圆盾。体积小适合近战。",
        "防御+30在皮革上粘贴了金属板的盾。虽是中型盾，但重量较轻易于使用。",
        "防御+40追求完美防御性的盾牌，是有经验的冒险家的首选。",
        "防御+50王国骑士团专用的盾牌，使用方便防御力较高。"
    };
    public static final String[] accessoryNames = {
        "腕力", "革制头盔", "银色的护踝", "革制披风", "全能戒指"};
    /**
     * Columns 2 to 5 each carry one bonus; the first four rows set exactly one of them and the
     * last row sets all four.
     */
    public static final int[][] accessoryStats = {
        {300, 150, 50, 0, 0, 0}, {160, 80, 0, 50, 0, 0}, {240, 120, 0, 0, 50, 0}, {130, 65, 0, 0, 0, 5}, {500, 250, 50, 50, 50, 5}
    };
    public static final String[] accessoryDescriptions = {
        "攻击+50被施以了提高攻击力的魔法。是中坚冒险家的必需品。",
        "防御+50皮革制成的头盔。对头部略有保护作用。",
        "魔攻+50用神圣金属制成的银之护身符。有魔法防御的效果。",
        "爆击+5用动物的皮革制作的厚底的披风。能起到一定的防御作用。",
        "攻击+20防御+20魔攻+20魔防+20这是尊贵的象征！"
    };
    public static final String[] potionNames = {
        "回复秘药", "斯卜利灵药", "大回复秘药", "复活药"};
    /**
     * Columns 2-3 hold the percent and flat HP amounts and columns 4-5 the MP amounts shown in
     * potionDescriptions, e.g. 30 and 10 for the first potion; only the last potion sets the final
     * column.
     */
    public static final int[][] potionStats = {
        {10, 5, 30, 10, 0, 0, 0}, {10, 5, 0, 0, 30, 10, 0}, {100, 50, 100, 0, 100, 0, 0}, {100, 50, 20, 0, 0, 0, 1}
    };
    public static final String[] potionDescriptions = {
        "回复生命30%+10", "回复魔法30%+10", "生命值+100%魔法加100%", "复活恢复生命20%"
    };
    public static final String[] petFoodNames = {
        "低级粮食", "中级粮食", "高级粮食", "宠物医疗", "宠物复活"};
    /**
     * The third column is 25 in every row and the fourth matches the experience gain in
     * petFoodDescriptions; the last column is 0 for the three feeds, 1 for the pet cure and 2 for
     * the pet revive.
     */
    public static final int[][] petFoodStats = {
        {25, 12, 25, 50, 0}, {100, 50, 25, 200, 0}, {400, 200, 25, 800, 0}, {500, 250, 25, 800, 1}, {1000, 500, 25, 800, 2}
    };
    public static final String[] petFoodDescriptions = {
        "增加宠物饥饿25，经验增加50", "增加宠物饥饿25，经验增加200", "增加宠物饥饿25，经验增加800", "治疗宠物", "复活宠物"
    };
    public static final String[] materialNames = {
        "募捐箱", "卡贝莎", "邦邦", "哈玛卡盖斯鳞片", "蜂刺", "蜗牛的贝壳"};
    /**
     * Only the last two materials have non-zero values.
     */
    public static final int[][] materialStats = {
        {0, 0}, {0, 0}, {0, 0}, {0, 0}, {1, 10}, {1, 10}
    };
    public static final String[] materialDescriptions = {
        "收集施舍的木质箱子，刻有巴鲁多斯的纹章。", "雷慕拉斯委托的神宝。被称为【巴鲁多斯之头】", "福鲁鲁掉落的小熊娃娃。因为有点脏，所以应该先洗一下。", "魔兽·哈玛卡盖斯的鳞片。因为太大了所以分成了两半。", "魔兽扎伊鲁落的尖刺，刺身遍布蜂毒，却是很好的药材。", "魔兽卡里麦所掉落的贝壳，异常坚硬。"
    };

    public static String getItemName(int itemId) {
        // Any id below 10, negatives included, yields the same fixed name; otherwise the id is
        // offset by its range base, so 32 gives armorNames[2].
        if (itemId < 10) {
            return "比斯卡";
        } else if (itemId >= 10 && itemId < 30) {
            return weaponNames[itemId - 10];
        } else if (itemId >= 30 && itemId < 50) {
            return armorNames[itemId - 30];
        } else if (itemId >= 50 && itemId < 70) {
            return shieldNames[itemId - 50];
        } else if (itemId >= 70 && itemId < 90) {
            return accessoryNames[itemId - 70];
        } else if (itemId >= 90 && itemId < 110) {
            return potionNames[itemId - 90];
        } else if (itemId >= 110 && itemId < 120) {
            return petFoodNames[itemId - 110];
        } else if (itemId >= 120) {
            return materialNames[itemId - 120];
        }
        return null;
    }

    public static int getItemCategory(int itemId) {
        // Weapons are grouped by offset from 10 in blocks of five, so id 17 has offset 7 and
        // returns 1; potions and pet food are mapped one id at a time, and potion 90 shares code 7
        // with every material.
        if (itemId >= 10 && itemId < 30) {
            if (itemId - 10 < 5) {
                return 0; // 刃系
            } else if (itemId - 10 < 10) {
                return 1; // 镖系
            } else {
                return 2; // 斧系
            }
        } else if (itemId >= 30 && itemId < 50) {
            return 3; // 甲系
        } else if (itemId >= 50 && itemId < 70) {
            return 4; // 盾系
        } else if (itemId >= 70 && itemId < 90) {
            return 5; // 装饰系
        } else if (itemId == 90) {
            return 7; // 药品系
        } else if (itemId == 91) {
            return 6;
        } else if (itemId == 92) {
            return 8;
        } else if (itemId == 93) {
            return 9;
        } else if (itemId == 110) {
            return 12; // 饲料系低级粮食
        } else if (itemId == 111) {
            return 13; // 中级粮食类
        } else if (itemId == 112) {
            return 14; // 高级型粮食类
        } else if (itemId == 113) {
            return 10; // 宠物医疗系
        } else if (itemId == 114) {
            return 11; // 宠物复活系
        } else if (itemId >= 120) {
            return 7; // 材料类
        }
        // Ids below 10, from 94 to 109 and from 115 to 119 match no branch and get -1.
        return -1;
    }

    // 返回道具完整描述（名字+描述）
    public static String getItemFullDescription(int itemId) {
        // Joins name and description with a full-width colon; armor has no description array, so
        // its defense label is used and must stay aligned with armorNames.
        if (itemId >= 10 && itemId < 30) {
            return weaponNames[itemId - 10] + "：" + weaponDescriptions[itemId - 10];
        } else if (itemId >= 30 && itemId < 50) {
            return armorNames[itemId - 30] + "：" + defenseBonusLabels[itemId - 30];
        } else if (itemId >= 50 && itemId < 70) {
            return shieldNames[itemId - 50] + "：" + shieldDescriptions[itemId - 50];
        } else if (itemId >= 70 && itemId < 90) {
            return accessoryNames[itemId - 70] + "：" + accessoryDescriptions[itemId - 70];
        } else if (itemId >= 90 && itemId < 110) {
            return potionNames[itemId - 90] + "：" + potionDescriptions[itemId - 90];
        } else if (itemId >= 110 && itemId < 120) {
            return petFoodNames[itemId - 110] + "：" + petFoodDescriptions[itemId - 110];
        } else if (itemId >= 120) {
            return materialNames[itemId - 120] + "：" + materialDescriptions[itemId - 120];
        }
        return null;
    }

    // 返回道具属性数组
    public static int[] getItemStats(int itemId) {
        // Returns the catalog's own row array, not a copy, so a caller that writes into it changes
        // that item's stats for every later lookup.
        if (itemId >= 10 && itemId < 30) {
            return weaponStats[itemId - 10];
        } else if (itemId >= 30 && itemId < 50) {
            return armorStats[itemId - 30];
        } else if (itemId >= 50 && itemId < 70) {
            return shieldStats[itemId - 50];
        } else if (itemId >= 70 && itemId < 90) {
            return accessoryStats[itemId - 70];
        } else if (itemId >= 90 && itemId < 110) {
            return potionStats[itemId - 90];
        } else if (itemId >= 110 && itemId < 120) {
            return petFoodStats[itemId - 110];
        } else if (itemId >= 120) {
            return materialStats[itemId - 120];
        }
        return null;
    }

    // 返回背包中所有药品（90-109号道具在slots中的索引）
    public static int[] getPotionIndices() {
        // Counts matches first so the result is sized exactly, then fills slot indices in
        // ascending order in a second pass; slot ids {95, 12, 101} give {0, 2}.
        int count = 0;
        for (int i = 0; i < Config.slots.length; i++) {
            if (Config.slots[i][0] >= 90 && Config.slots[i][0] < 110) {
                count++;
            }
        }
        // No potions gives null rather than an empty array, so callers must check for null before
        // reading the length.
        if (count == 0) return null;
        int[] result = new int[count];
        int idx = 0;
        for (int i = 0; i < Config.slots.length; i++) {
            if (Config.slots[i][0] >= 90 && Config.slots[i][0] < 110) {
                result[idx] = i;
                idx++;
            }
        }
        return result;
    }

    // 返回背包中所有宠物食物（110-119号道具在slots中的索引）
    public static int[] getPetFoodIndices() {
        // Uses the same two-pass scan as getPotionIndices for ids 110 to 119, and also returns
        // null when nothing matches.
        int count = 0;
        for (int i = 0; i < Config.slots.length; i++) {
            if (Config.slots[i][0] >= 110 && Config.slots[i][0] < 120) {
                count++;
            }
        }
        if (count == 0) return null;
        int[] result = new int[count];
        int idx = 0;
        for (int i = 0; i < Config.slots.length; i++) {
            if (Config.slots[i][0] >= 110 && Config.slots[i][0] < 120) {
                result[idx] = i;
                idx++;
            }
        }
        return result;
    }

    // 查找第一个编号为-1的槽位索引，找不到时返回slots长度
    public static int findEndMarkerIndex() {
        // Callers that index slots with the result must check it against Config.slots.length
        // first, or a scan finding no -1 makes that access go out of bounds.
        for (int i = 0; i < Config.slots.length; i++) {
            if (Config.slots[i][0] == -1) {
                return i;
            }
        }
        return Config.slots.length;
    }
}

/*
 * Drives whole battles inside the emulator through GameState's own update, draw and key calls,
 * then checks the battle screen's steps, the heroes' and monsters' numbers and the rewards. Fight
 * builds the world on a map, forces an encounter, and moves on frame by frame with bounded waits
 * on GameState.state and the battle screen's step value. Each subclass scripts one battle as a
 * chain of keys and waits. Each JUnit method hands one scenario class to Emulator.run, which
 * starts a separate JVM, so static game state set by one scenario cannot leak into the next.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

/** Battles as GameState drives them, from the map (map 2, level-3 monsters). */
public class BattleTest {
    /**
     * gs and g are set only by world, which fight also calls, so world must run before frame, key
     * or any wait helper.
     */
    public abstract static class Fight extends Scenario {
        GameState gs;
        Graphics g;

        /** The party's world on a map, loaded as a new game loads it. */
        void world(int map, Config[] party) {
            // An off-screen image gives every frame a Graphics to draw into, so drawing code runs
            // during the tests as well as the update code.
            g = Image.createImage(ScreenLayout.screenWidth, ScreenLayout.screenHeight).getGraphics();
            // The party and map id are set before the GameState constructor runs, and isDone is
            // called once before the first frame.
            GameState.units = party;
            GameConstants.currentMapId = map;
            gs = new GameState(canvas);
            gs.isDone();
            // Waits out the loading until state 1, the state the tests expect while on the map.
            toState(1);
        }

        /** A random encounter with these monsters on map 2 (level 3). */
        BattleScreen fight(Config[] party, int[] foes) {
            world(2, party);
            // The foe indices must be in place before enterState(2) builds the encounter; the
            // battle screen is read only once state 2 is reached.
            GameState.enemyTypes = foes;
            GameState.enterState(2);
            toState(2);
            return GameState.battleScreen;
        }

        void frame() {
            // One tick is one update followed by one draw.
            gs.update();
            gs.draw(g);
        }

        void toState(int s) {
            // At most 3000 frames, so a stuck scenario fails through the check below, which names
            // the state it never reached, instead of hanging.
            for (int i = 0; i < 3000 && GameState.state != s; i++) {
                frame();
            }
            check("state " + s, GameState.state == s);
        }

        int step() {
            // A step is the battle screen's current state value; 1 is where a hero picks a command
            // from the ring.
            return GameState.battleScreen.currentState.value;
        }

        void toStep(int s) {
            // The state test comes first so that step() is never read while no battle is running.
            for (int i = 0; i < 3000 && (GameState.state != 2 || step() != s); i++) {
                frame();
            }
            check("step " + s, GameState.state == 2 && step() == s);
        }

        void key(int... ks) {
            for (int i = 0; i < ks.length; i++) {
                // Each key gets one frame after it, so key(a, b) lets the game react to a before b
                // arrives.
                gs.handleKey(ks[i]);
                frame();
            }
        }

        /** Turns the command ring n places with key k, waiting each time until it stops. */
        void turn(int k, int n) {
            for (int i = 0; i < n; i++) {
                key(k);
                // Frames run until both scroll flags clear, so the next key reaches a ring at
                // rest.
                while (GameState.battleScreen.scrollingUp || GameState.battleScreen.scrollingDown) {
                    frame();
                }
            }
        }
    }

    /** Start with music and blessing, the ring, an attack that kills, victory, map jump. */
    public static class AttackAndWin extends Fight {
        /**
         * Exp is set one short of expNeeded, so this single kill is enough to take the level-5
         * hero to level 6.
         */
        protected void play() throws Exception {
            GameConstants.musicEnabled = true;
            Config hero = new Config(5, 0);
            hero.exp = hero.expNeeded - 1;
            BattleScreen b = fight(new Config[] {hero}, new int[] {0});
            check("loaded to 100%", GameState.progress * 10 == 100);
            check("battle music", "/zhandou.mid".equals(GameConstants.musicPath) && GameConstants.music != null);
            check("blessing plays", step() == 39);
            // Each blessing adds a twentieth of the saved attack, by integer division: saved
            // attack 100 with blessings[0] at 2 gives 100 + 5 * 2 = 110.
            check("blessing boosts attack", hero.attackPower == hero.savedAttack + hero.savedAttack / 20 * GameState.pet.blessings[0]);
            toStep(40);
            key(-5);
            toStep(1);
            int[] px = new int[1];
            // One pixel near the bottom-left corner of the world's back buffer must be more red
            // than green.
            GameState.world.backBuffer.getRGB(px, 0, 1, 15, ScreenLayout.screenHeight - 15, 1, 1);
            check("the hero's hp bar shows under the overlay and frame", (px[0] >> 16 & 0xff) > (px[0] >> 8 & 0xff));
            // Right, left, up, then down again, so the ring is back on entry 0 before 53 picks it.
            turn(-4, 1);
            check("right turns to magic", b.menuSelection == 4);
            turn(-3, 1);
            check("left turns back", b.menuSelection == 0);
            turn(-1, 1);
            check("up turns to items", b.menuSelection == 1);
            turn(-2, 1);
            key(53);
            check("5 chooses attack", step() == 2);
            key(-7);
            toStep(1);
            check("right soft goes back to the same hero", b.currentIndex == 0);
            // The first fire picks attack, the second confirms the target.
            key(-5, -5);
            check("hero walks over", step() == 3);
            toStep(15);
            toStep(6);
            // The check takes plain damage or double: attack 40 against defense 10 passes with 30
            // or 60.
            int dmg = hero.attackPower - b.enemies[0].defense;
            check("damage floats", b.enemies[0].hit && (b.enemies[0].damage == dmg || b.enemies[0].damage == 2 * dmg));
            toStep(23);
            check("death animation", b.enemies[0].dead && b.enemies[0].direction == 4);
            toStep(35);
            check("dead enemy removed", b.enemies[0].removed);
            check("blessing undone", hero.attackPower == hero.savedAttack);
            // Each fire press turns one result page: level-up at 36, new skill at 38, money at 37.
            key(-5);
            check("level up", step() == 36 && hero.level == 6);
            key(-5);
            check("new skill", step() == 38 && hero.skillList.length == 2);
            key(-5);
            check("money row", step() == 37 && b.rewardList[0][0] == 0 && b.rewardList[0][1] == 10);
            int money = Config.money;
            // The pending map is set before the last key, so leaving the battle takes the jump to
            // map 80, after which pendingMap reads -1.
            GameState.pendingMap = 80;
            GameState.pendingStage = 0;
            while (GameState.state == 2) {
                key(-5);
            }
            check("money paid", Config.money == money + 10);
            toState(1);
            check("a script's map jump", GameConstants.currentMapId == 80 && GameState.pendingMap == -1);
        }
    }

    /** Magic on an enemy and a heal on a hero, MP paid; potions, revive only on the fainted. */
    public static class MagicAndItems extends Fight {
        protected void play() throws Exception {
            // Ids 90 and 93 lie in the potion range; the scenario later shows 93 revives and 90
            // heals.
            GameState.pet = new Pet();
            GameState.pet.state = 1;
            Config a = new Config(5, 0);
            Config c = new Config(3, 1);
            Config.addToSlots(90, 1);
            Config.addToSlots(93, 1);
            BattleScreen b = fight(new Config[] {a, c}, new int[] {0, 0});
            toStep(1);
            turn(-4, 1);
            key(-5);
            check("skill list", step() == 11 && b.descriptionLines[0].startsWith(GameConstants.skillDescriptions[2].substring(0, 4)));
            // MP cost is magicPower divided by skillTable[2][2]: magicPower 60 with 10 there costs
            // 6, so energy 5 must leave the skill greyed out.
            int cost = a.magicPower / GameConstants.skillTable[2][2];
            a.energy = cost - 1;
            key(-5);
            check("greyed out when MP is short", step() == 11);
            a.energy = a.maxEnergy;
            key(-5);
            check("enemy target", step() == 13 && b.targetIndex == 0);
            key(-5);
            check("MP paid", a.energy == a.maxEnergy - cost);
            toStep(6);
            // Skill damage is (attack - defense) * skillTable[2][1] / 100 + magicPower / 2: with
            // 50, 10, 150 and 60 that is 60 + 30 = 90, or 180 when doubled.
            int dmg = (a.attackPower - b.enemies[0].defense) * GameConstants.skillTable[2][1] / 100 + a.magicPower / 2;
            check("skill damage", b.enemies[0].damage == dmg || b.enemies[0].damage == 2 * dmg);
            toStep(1);
            check("healer's turn", b.currentIndex == 1);
            // Hp is lowered to 100 so the heal shows: maxHp 200 must end at 100 + 60 = 160.
            a.hp = 100;
            turn(-4, 1);
            key(-5, -5);
            check("hero target", step() == 13 && b.skillTargetSlot == 0);
            key(-5);
            check("heal MP paid", c.energy == c.maxEnergy - c.magicPower / GameConstants.skillTable[6][2]);
            toStep(10);
            check("healed", a.hp == 100 + a.maxHp * 30 / 100);
            toStep(1);
            a.hp = a.maxHp;
            turn(-1, 1);
            key(-5);
            check("potion list", step() == 7 && b.potionSlots.length == 2);
            // Down selects the second potion, 93; with nobody fainted the fire press leaves the
            // list open at step 7.
            key(-2, -5);
            check("revive refused while nobody is down", step() == 7);
            // Both the battle ally's fainted flag and the hero's hp are set, so either may gate
            // the revive.
            b.allies[1].fainted = true;
            c.hp = 0;
            key(-5, -4);
            check("revive only on the fainted", step() == 8 && b.skillTargetSlot == 1);
            key(-5);
            toStep(10);
            // A revive brings back a fifth of maxHp, and slot search for 93 finds nothing once the
            // single one is used.
            check("revived", !b.allies[1].fainted && c.hp == c.maxHp * 20 / 100 && Config.findSlot(93) == -1);
            toStep(1);
            turn(-1, 1);
            key(-5, -5, -4);
            check("potion on a standing hero", step() == 8 && b.skillTargetSlot == 1);
            int hp = c.hp;
            key(-5);
            check("one potion used up", Config.findSlot(90) == -1);
            toStep(10);
            // A potion heals 30 percent plus 10: maxHp 200 gives 60 + 10 = 70.
            check("potion heals", c.hp == hp + c.maxHp * 30 / 100 + 10);
            toStep(1);
            turn(-1, 1);
            key(-5);
            // With both items used the potion list is null and a fixed text fills the first
            // description line.
            check("no items", step() == 7 && b.potionSlots == null && "\u65e0\u9053\u5177".equals(b.descriptionLines[0]));
        }
    }

    /** A script battle refuses flight, enemies strike; defend passes; flight restores blessed stats. */
    public static class DefendAndFlee extends Fight {
        protected void play() throws Exception {
            Config hero = new Config(5, 0);
            // Set before fight so this encounter counts as a script battle.
            BaseWidget.scriptedBattle = true;
            BattleScreen b = fight(new Config[] {hero}, new int[] {0, 0});
            toStep(40);
            key(-5);
            toStep(1);
            // Up three places from attack reaches flight; step 27 reports the refusal.
            turn(-1, 3);
            key(-5);
            check("flight refused in a script battle", step() == 27);
            // The blow is taken before the enemies act; hp is checked with at most, since a blow
            // may be doubled.
            int blow = b.enemies[0].attack - hero.defensePower;
            key(-5);
            toStep(18);
            check("enemy walks", b.targetIndex == 0);
            toStep(22);
            toStep(18);
            check("next enemy walks", b.targetIndex == 1);
            toStep(1);
            check("both struck", hero.hp <= hero.maxHp - 2 * blow && b.roundCount == 1);
            // Up two places from attack is defend.
            turn(-1, 2);
            key(-5);
            toStep(1);
            check("defend ends the turn", b.roundCount == 2);
            // With the script flag cleared flight can work; right twice lands on the same entry as
            // up three times, and each try either leaves the battle (state 0) or shows step 27,
            // which fire dismisses, for at most 30 tries.
            BaseWidget.scriptedBattle = false;
            for (int i = 0; i < 30 && GameState.state == 2; i++) {
                toStep(1);
                turn(-4, 2);
                key(-5);
                check("flight fails or leaves", GameState.state == 0 || step() == 27);
                if (GameState.state == 2) {
                    key(-5);
                }
            }
            // After flight the saved attack and defense must be back in place.
            toState(1);
            check("blessing undone on flight", hero.attackPower == hero.savedAttack && hero.defensePower == hero.savedDefense);
        }
    }

    /** Every hero down leads to the game-over screen, any key to the title. */
    public static class Defeat extends Fight {
        protected void play() throws Exception {
            startGame();
            GameState.pet = new Pet();
            GameState.pet.state = 1;
            Config hero = new Config(3, 0);
            // At 1 hp and defending, the hero falls to the first blow; step 28 leads to state 5,
            // the defeat screen.
            hero.hp = 1;
            fight(new Config[] {hero}, new int[] {0});
            toStep(1);
            turn(-1, 2);
            key(-5);
            toStep(28);
            toState(5);
            // Hp is checked as 1 after the defeat.
            check("hp 1 after defeat", hero.hp == 1);
            key(-5);
            check("title", MainCanvas.nextScene instanceof LoadFlags);
        }
    }

    /** The enemy loop: a hero knocked out does not cost the next enemy its blow. */
    public static class Automatic extends Fight {
        protected void play() throws Exception {
            GameState.pet = new Pet();
            GameState.pet.state = 1;
            // Automatic battle plays both sides, so the scenario only runs frames while watching
            // heroTurn.
            GameState.autoBattle = true;
            Config weak = new Config(3, 0);
            Config strong = new Config(6, 0);
            weak.hp = 1;
            BattleScreen b = fight(new Config[] {weak, strong}, new int[] {0, 0, 0});
            Monster m = b.enemies[0];
            // Monster attack and defense must equal its stats curve at its level.
            check("monster stats from the curve", m.attack == m.stats.getAttackPower(m.level) && m.defense == m.stats.getDefensePower(m.level));
            while (b.heroTurn) {
                frame();
            }
            // Both heroes strike the first monster: maxHp 50 with blows of 20 and 25 leaves 5, and
            // it must also be dead.
            check("hero blow", m.dead && m.hp == m.maxHp - (weak.attackPower - m.defense) - (strong.attackPower - m.defense));
            while (!b.heroTurn) {
                frame();
            }
            // The weak hero's hp may drop below zero: 1 - 8 gives -7.
            check("enemy blow", weak.hp == 1 - (b.enemies[1].attack - weak.defensePower));
            // The strong hero's exact loss of 1 hp shows the third monster still struck after the
            // weak hero fell.
            check("the next enemy strikes the next hero", strong.hp == strong.maxHp - 1);
            toStep(35);
            // A fainted hero ends the battle back at 1 hp.
            check("fainted back at 1 hp", weak.hp == 1);
            while (GameState.state == 2) {
                key(-5);
            }
            toState(1);
            check("map music back", GameConstants.musicPath.equals(GameState.world.mapMusic));
        }
    }

    /** A new game's first battle, from map 80's entrance script, is the tutorial. */
    public static class Tutorial extends Fight {
        /**
         * True at step 24 when the shown first line is the end of the script line k pages after
         * GameWorld.lastScriptPage.
         */
        boolean hint(int k) {
            BattleStatusPanel p = GameState.world.scriptPanel;
            return step() == 24 && p.scripts[GameWorld.lastScriptPage + k][0].endsWith(p.lines[0]);
        }

        void read() {
            // Fire plus an extra frame repeats until the hint text leaves step 24.
            while (step() == 24) {
                key(-5);
                frame();
            }
        }

        protected void play() throws Exception {
            // Set before the world loads, so map 80's entrance script starts the tutorial battle.
            GameState.tutorial = true;
            Config[] party = {new Config(3, 0)};
            world(80, party);
            // Fire is pressed, and update and draw run only while still on the map, so no map tick
            // runs once the script has moved the game on; at most 200 tries.
            for (int i = 0; i < 200 && GameState.state == 1; i++) {
                gs.handleKey(-5);
                if (GameState.state == 1) {
                    gs.update();
                }
                if (GameState.state == 1) {
                    gs.draw(g);
                }
            }
            // Sub-state 2 and a second unit in the party show the script has taken over.
            check("the entrance script starts the battle", GameState.subState == 2 && GameState.units.length == 2);
            toState(2);
            BattleScreen b = GameState.battleScreen;
            check("first hint", hint(1));
            read();
            toStep(40);
            key(-5);
            toStep(1);
            turn(-4, 1);
            key(-5);
            // Picking magic instead of attack keeps the hint from the first page on screen.
            check("a wrong command shows the hint again", hint(1));
            read();
            toStep(1);
            key(-5, -5);
            toStep(24);
            check("round 0 kill", b.enemies[0].dead && hint(2));
            read();
            toStep(1);
            key(-5, -5);
            check("round 1 wants enemy 2", hint(3));
            read();
            key(-4, -5);
            toStep(24);
            // Round 2 must take exactly 20 hp off the third enemy.
            check("round 2", b.roundCount == 2 && b.enemies[2].hp == b.enemies[2].maxHp - 20 && hint(4));
            read();
            toStep(1);
            turn(-4, 1);
            key(-5, -5, -4, -5);
            toStep(24);
            check("a kill in round 2 carries on to round 3", b.enemies[2].dead && b.roundCount == 3 && hint(6));
            read();
            toStep(1);
            turn(-1, 1);
            key(-5, -5, -5);
            toStep(24);
            check("second hero's hint", b.currentIndex == 1 && hint(8));
            read();
            toStep(1);
            turn(-4, 1);
            key(-5, -2, -2, -5, -5);
            toStep(1);
            check("round 4", b.roundCount == 4 && b.currentIndex == 0);
            turn(-4, 1);
            key(-5, -5, -5);
            toStep(35);
            while (GameState.state == 2) {
                key(-5);
            }
            toState(1);
            // The flag clears when the tutorial ends, and the second unit's energy is full again.
            check("the tutorial ends", !GameState.tutorial && GameState.units[1].energy == GameState.units[1].maxEnergy);
        }
    }

    /**
     * Each JUnit method runs one scenario class in its own emulator process.
     */
    @Test
    public void attackAndWin() throws Exception {
        Emulator.run(AttackAndWin.class);
    }

    @Test
    public void magicAndItems() throws Exception {
        Emulator.run(MagicAndItems.class);
    }

    @Test
    public void defendAndFlee() throws Exception {
        Emulator.run(DefendAndFlee.class);
    }

    @Test
    public void defeat() throws Exception {
        Emulator.run(Defeat.class);
    }

    @Test
    public void automatic() throws Exception {
        Emulator.run(Automatic.class);
    }

    @Test
    public void tutorial() throws Exception {
        Emulator.run(Tutorial.class);
    }
}

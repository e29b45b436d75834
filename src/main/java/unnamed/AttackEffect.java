/*
 * Plays one battle attack as a tick-driven animation and turns it into a damage number on the side
 * that is struck. A caller builds the object and then calls update() and render() each tick.
 * update() runs a state machine chosen by effectType and keyed on the current clip of heroAnim or
 * monsterAnim, moves the sprite positions, and at some step sets damage. render() draws the scene
 * from those same fields and advances the shared hit flash. Once damage is nonzero, effectY rises
 * two pixels per tick until update() writes the result onto the struck combatant and returns a
 * code instead of -1; dispose() then releases the two id-specific players.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * One attack animation in a battle, driven by update() once per tick and drawn by render(). The
 * monsterAttack flag picks which side's state machine runs: true plays a monster attack landing on the
 * hero, false plays a hero skill landing on the monster.
 */
public final class AttackEffect
{
    /**
     * Source of enemies, allies, the two indexes, roundCount and the digit images, and the object
     * that receives the finished hit through needsRedraw and the combatant's hit and damage
     * fields.
     */
    public BattleScreen battle = null;
    /**
     * Fixed in the constructor for the whole effect. It doubles damage after the floor of 1 is
     * applied and makes render() use the larger 17 by 20 digit strip.
     */
    public boolean critical = false;
    
    /**
     * Builds the hero animation file names together with the literal prefixes in the constructor.
     */
    public int heroId = 0;
    /**
     * Builds the monster animation file names the same way heroId does.
     */
    public int monsterId = 0;
    /**
     * Selects a case in update() and render(), inside whichever of the two switches monsterAttack
     * picks; a value with no case there leaves damage at 0, so update() keeps returning -1.
     */
    public int effectType = 0;
    /**
     * Counter shared by every state machine, starting at 0. Depending on the path it counts ticks,
     * passes through a loop or numbered steps, and may be reset to 0 between phases. render() also
     * reads it to time flashes and to choose where to draw, so the values tested in update() and
     * render() must be changed together.
     */
    public int frame = 0;
    
    /**
     * Clip indexes of this player and of heroAnim are the states that update() switches on, so
     * setAnimIndex() here is the transition between steps.
     */
    public AnimationPlayer monsterAnim = null;
    public AnimationPlayer heroAnim = null;
    /**
     * Restarted with setAnimIndex(0) whenever a hit begins, and advanced only by render(), not by
     * update().
     */
    public AnimationPlayer hitAnim = null;
    
    /**
     * Stays null unless effectType is 4 or 5, and only the hero-side paths for those two types use
     * it.
     */
    public AnimationPlayer magicAnim = null;
    
    /**
     * Set when a hit starts. render() paints hitAnim while it is true and clears it when
     * hitAnim.nextFrame() returns true, so the flash lasts a number of render calls rather than
     * update ticks.
     */
    public boolean hitPending = false;
    
    /**
     * heroX and heroY place the hero sprite, which starts near the right edge; hero attacks move
     * it toward the monster.
     */
    public int heroX;
    public int heroY;
    /**
     * targetX and targetY place the monster sprite, which starts near the left edge; monster
     * attacks move it toward the hero, and hero hits and magic are drawn here.
     */
    public int targetX;
    public int targetY;
    /**
     * 0 means no result yet. Both the completion check in update() and the digit drawing in
     * render() test against 0, which is why computed damage is floored at 1.
     */
    public int damage = 0;
    /**
     * Height of the floating number. It starts 10 above menuHeight and falls by 2 per tick, so the
     * number moves up the screen.
     */
    public int effectY = 0;
    
    /**
     * Horizontal position of the type 5 magic projectile, set to menuWidth when the cast starts
     * and moved toward targetX.
     */
    public int effectX = 0;
    
    public boolean monsterAttack = false;

    /**
     * The monsterAttack argument picks the side. All three players are built here,
     * so every animation file must exist for both ids even though only one side's attack runs.
     */
    public AttackEffect(int heroId, int monsterId, BattleScreen battle, int effectType, boolean monsterAttack)
    {
        this.battle = battle;
        this.heroId = heroId;
        this.monsterId = monsterId;
        this.effectType = effectType;
        this.frame = 0;
        this.monsterAttack = monsterAttack;
        
        // A file name is a prefix with the id appended, so heroId 3 loads ".../herotexiao3" and
        // ".../herotexiao3.png".
        this.heroAnim = new AnimationPlayer((new StringBuffer()).append("/AnmiationBin/herotexiao").append(this.heroId).toString() , (new StringBuffer()).append("/AnmiationImg/herotexiao").append(this.heroId).append(".png").toString(), 0);
        this.monsterAnim = new AnimationPlayer((new StringBuffer()).append("/AnmiationBin/guaiwutexiao").append(this.monsterId).toString(), (new StringBuffer()).append("/AnmiationImg/guaiwutexiao").append(this.monsterId).append(".png").toString(), 0);
        this.hitAnim = new AnimationPlayer("/AnmiationBin/gongjixiaoguo", "/AnmiationImg/gongjixiaoguo.png", 0);
        
        // Subtraction binds tighter than a shift, so this is 50 shifted right by (scaleMax -
        // scaleShift). Every pixel offset in this class is scaled the same way.
        this.targetX = 50 >> GameConstants.scaleMax - GameConstants.scaleShift;
        this.targetY = ScreenLayout.menuHeight;
        
        // Mirrors targetX from the right edge, so hero and monster stand the same scaled distance
        // in from opposite sides.
        this.heroX = ScreenLayout.screenWidth - (50 >> GameConstants.scaleMax - GameConstants.scaleShift);
        this.heroY = ScreenLayout.menuHeight;
        
        // Types 4 and 5 pick the two magic effect files; every other type leaves magicAnim null.
        if(this.effectType == 4)
            magicAnim = new AnimationPlayer("/AnmiationBin/mofatexiao1", "/AnmiationImg/mofatexiao1.png", 0);
        else
        if(this.effectType == 5)
            magicAnim = new AnimationPlayer("/AnmiationBin/mofatexiao0", "/AnmiationImg/mofatexiao0.png", 0);
        // Crit is rolled once per effect, so every damage result in this effect shares it. When
        // the monster attacks, the roll compares against the monster's critRate, and when the
        // hero attacks, against the unit's critRate. A value of 30 gives a 30 in 100 chance
        // because randomInt(100) is compared with a strict less-than.
        if(monsterAttack)
            critical = GameUtil.randomInt(100) < battle.enemies[battle.targetIndex].critRate;
        else
            critical = GameUtil.randomInt(100) < GameState.units[battle.currentIndex].critRate;
    }

    /**
     * Advances the effect by one tick and returns -1 until the damage number has risen far enough.
     * It then marks the struck combatant and returns 21 for a monster attack or 6 for a hero
     * attack. A later call returns the same code again, because effectY only keeps falling.
     */
    public final int update()
    {
        // Monster attacks read monsterAnim's clip and move targetX and targetY; heroAnim is only
        // drawn, never advanced, on this side.
        if(monsterAttack)
            switch(effectType)
            {
                // Type 2 runs toward the hero, jumps up twice, slams down with a hit, steps back
                // and strikes again, and computes damage when clip 4 ends.
                case 2: // '\002'
                    switch(monsterAnim.animIndex)
                    {
                    case 0: // '\0'
                        monsterAnim.nextFrame();
                        // Moves right by a scaled 16 per tick and clamps at a scaled 40 short of
                        // heroX, so it stops in front of the hero instead of overlapping.
                        targetX += 16 >> GameConstants.scaleMax - GameConstants.scaleShift;
                        if(targetX >= heroX - (40 >> GameConstants.scaleMax - GameConstants.scaleShift))
                        {
                            targetX = heroX - (40 >> GameConstants.scaleMax - GameConstants.scaleShift);
                            monsterAnim.setAnimIndex(1);
                        }
                        break;

                    // One tick in clip 1 moves the sprite up and right by a scaled 10 and switches
                    // to clip 2.
                    case 1: // '\001'
                        monsterAnim.setAnimIndex(2);
                        targetX += 10 >> GameConstants.scaleMax - GameConstants.scaleShift;
                        targetY -= 10 >> GameConstants.scaleMax - GameConstants.scaleShift;
                        break;

                    // frame goes from 0 to 1 on the first tick in clip 2, which lifts the sprite a
                    // second time. The tick after that drops it onto heroY and starts the first
                    // hit.
                    case 2: // '\002'
                        frame++;
                        if(frame == 1)
                        {
                            targetX += 10 >> GameConstants.scaleMax - GameConstants.scaleShift;
                            targetY -= 10 >> GameConstants.scaleMax - GameConstants.scaleShift;
                        } else
                        {
                            monsterAnim.setAnimIndex(3);
                            targetY = heroY;
                            hitPending = true;
                            hitAnim.setAnimIndex(0);
                        }
                        break;

                    // Backs off by a scaled 20 as the second strike clip begins.
                    case 3: // '\003'
                        monsterAnim.setAnimIndex(4);
                        targetX -= 20 >> GameConstants.scaleMax - GameConstants.scaleShift;
                        break;

                    case 4: // '\004'
                        // The second hit starts when clip 4 shows frame 4. Damage is computed only
                        // when the clip ends, and clip 6 has no case, so the state machine stops
                        // there.
                        if(monsterAnim.frameIndex == 4)
                        {
                            hitPending = true;
                            hitAnim.setAnimIndex(0);
                        }
                        if(monsterAnim.nextFrame())
                        {
                            monsterAnim.setAnimIndex(6);
                            effectY = ScreenLayout.menuHeight - 10;
                            // For example, an enemy attack of 30 against a defensePower of 12
                            // gives 18, or 36 on a crit. A defensePower of 40 gives -10, which
                            // becomes 1, or 2 on a crit.
                            damage = battle.enemies[battle.targetIndex].attack - GameState.units[battle.currentIndex].defensePower;
                            if(damage <= 0)
                                damage = 1;
                            if(critical)
                                damage *= 2;
                        }
                        break;
                    }
                    break;

                // Types 0 and 1 share one path: wind-up in clip 0, a two-tick lunge in clip 1
                // drawn at two positions by render(), then clip 2 at the hero with damage at frame
                // 10.
                case 0: // '\0'
                case 1: // '\001'
                    switch(monsterAnim.animIndex)
                    {
                    case 0: // '\0'
                        if(monsterAnim.nextFrame())
                            monsterAnim.setAnimIndex(1);
                        break;

                    case 1: // '\001'
                        // frame is 0 on the first tick in clip 1 and 1 on the second. render()
                        // uses that value to draw the lunge first at menuWidth and then just in
                        // front of the hero.
                        if(frame == 0)
                        {
                            frame++;
                        } else
                        {
                            monsterAnim.setAnimIndex(2);
                            hitPending = true;
                            hitAnim.setAnimIndex(0);
                        }
                        break;

                    // frame enters clip 2 at 1, so the damage step comes after 9 ticks here, while
                    // render() draws the red flashes.
                    case 2: // '\002'
                        frame++;
                        monsterAnim.nextFrame();
                        if(frame == 10)
                        {
                            effectY = ScreenLayout.menuHeight - 10;
                            damage = battle.enemies[battle.targetIndex].attack - GameState.units[battle.currentIndex].defensePower;
                            if(damage <= 0)
                                damage = 1;
                            if(critical)
                                damage *= 2;
                        }
                        break;
                    }
                    break;

                // Type 3 waits, leaps across to the hero, hits twice while moving around the hero,
                // returns home through clips 7, 6 and 5 to clip 0, and computes damage on the
                // second visit to clip 1.
                case 3: // '\003'
                    switch(monsterAnim.animIndex)
                    {
                    case 0: // '\0'
                        // The first visit to clip 0 counts frame from 0 to 2. After the return
                        // home frame is 4, so it counts on to 6 and enters clip 1 again.
                        frame++;
                        if(frame == 2)
                            monsterAnim.setAnimIndex(1);
                        else
                        if(frame == 6)
                            monsterAnim.setAnimIndex(1);
                        break;

                    case 1: // '\001'
                        // On the first visit frame reaches 4 and is reset for the leap. On the
                        // second visit it goes 6 to 7, which computes damage; frame then keeps
                        // growing and never matches again.
                        frame++;
                        if(frame == 4)
                        {
                            monsterAnim.setAnimIndex(2);
                            frame = 0;
                        } else
                        if(frame == 7)
                        {
                            effectY = ScreenLayout.menuHeight - 10;
                            damage = battle.enemies[battle.targetIndex].attack - GameState.units[battle.currentIndex].defensePower;
                            if(damage <= 0)
                                damage = 1;
                            if(critical)
                                damage *= 2;
                        }
                        break;

                    case 2: // '\002'
                        // Moves right by a scaled 16, capped at menuWidth, and switches to clip 3
                        // on the same tick whatever the position.
                        monsterAnim.nextFrame();
                        targetX += 16 >> GameConstants.scaleMax - GameConstants.scaleShift;
                        if(targetX >= ScreenLayout.menuWidth)
                            targetX = ScreenLayout.menuWidth;
                        monsterAnim.setAnimIndex(3);
                        break;

                    case 3: // '\003'
                        // frame 0 is the first arrival: the sprite snaps to heroX and a hit
                        // starts. frame 4 comes from the end of clip 4 and sends the sprite home
                        // at the scaled 50 on the hero's row.
                        if(frame == 0)
                        {
                            monsterAnim.setAnimIndex(4);
                            targetX = heroX;
                            hitPending = true;
                        } else
                        {
                            monsterAnim.setAnimIndex(7);
                            targetX = 50 >> GameConstants.scaleMax - GameConstants.scaleShift;
                            targetY = heroY;
                        }
                        // Runs on both branches, so the hit clip restarts even on the return home,
                        // where hitPending is not set.
                        hitAnim.setAnimIndex(0);
                        break;

                    case 4: // '\004'
                        // Steps through frame 0 to 4 over successive ticks: off the right edge,
                        // back to a scaled 60 before the hero and 10 lower, a second hit, then up
                        // and in at a scaled 30 from the hero. The last step goes back to clip 3,
                        // which takes the return branch.
                        if(frame == 0)
                        {
                            targetX = ScreenLayout.screenWidth;
                            frame = 1;
                        } else
                        if(frame == 1)
                        {
                            targetX = heroX - (60 >> GameConstants.scaleMax - GameConstants.scaleShift);
                            targetY += 10 >> GameConstants.scaleMax - GameConstants.scaleShift;
                            frame = 2;
                        } else
                        if(frame == 2)
                        {
                            frame = 3;
                            hitPending = true;
                            hitAnim.setAnimIndex(0);
                        } else
                        if(frame == 3)
                        {
                            monsterAnim.setAnimIndex(3);
                            targetX = heroX - (30 >> GameConstants.scaleMax - GameConstants.scaleShift);
                            targetY = heroY - (30 >> GameConstants.scaleMax - GameConstants.scaleShift);
                            frame = 4;
                        }
                        break;

                    // Clips 7, 6 and 5 each last one tick and lead back to clip 0, which picks up
                    // the frame count at 4.
                    case 5: // '\005'
                        monsterAnim.setAnimIndex(0);
                        break;

                    case 6: // '\006'
                        monsterAnim.setAnimIndex(5);
                        break;

                    case 7: // '\007'
                        monsterAnim.setAnimIndex(6);
                        break;
                    }
                    break;
            
            }
        else
            switch(effectType)
            {
                // Type 8 charges in clips 5, 8 and 6, holds clip 7 for 10 ticks, jumps in front of
                // the monster, then loops clips 2, 3 and 4 with one hit per loop.
                case 8: // '\b'
                    switch(heroAnim.animIndex)
                    {
                    case 0: // '\0'
                        // The check on frame keeps clip 0 from starting the charge again once the
                        // attack has finished with frame at 4.
                        if(frame == 0)
                            heroAnim.setAnimIndex(5);
                        break;

                    case 2: // '\002'
                        heroAnim.setAnimIndex(3);
                        break;

                    case 3: // '\003'
                        // Each pass through clip 3 starts a hit and counts one more pass in frame.
                        heroAnim.setAnimIndex(4);
                        hitPending = true;
                        hitAnim.setAnimIndex(0);
                        frame++;
                        break;

                    case 4: // '\004'
                        heroAnim.setAnimIndex(2);
                        // After four passes frame is 4, so the loop ends, the hero returns to clip
                        // 0 and damage is computed. render() flashes red on every tick in clip 4.
                        if(frame == 4)
                        {
                            heroAnim.setAnimIndex(0);
                            effectY = ScreenLayout.menuHeight - 10;
                            // Skill formula: the attack-defense gap is scaled by the skill
                            // percentage in skillTable[effectType][1], and half of magicPower is
                            // added, all in integer division. For example, a gap of 30 at 150
                            // percent gives 45, and magicPower 11 adds 5, for 50, or 100 on a
                            // crit.
                            damage = (GameState.units[battle.currentIndex].attackPower - battle.enemies[battle.targetIndex].defense) * GameConstants.skillTable[effectType][1] / 100 + GameState.units[battle.currentIndex].magicPower / 2;
                            if(damage <= 0)
                                damage = 1;
                            if(critical)
                                damage *= 2;
                        }
                        break;

                    case 5: // '\005'
                        // Clips 5 and 8 each hold for 5 ticks and reset frame to 0 for the next
                        // counter.
                        frame++;
                        if(frame == 5)
                        {
                            heroAnim.setAnimIndex(8);
                            frame = 0;
                        }
                        break;

                    case 6: // '\006'
                        heroAnim.setAnimIndex(7);
                        break;

                    case 7: // '\007'
                        frame++;
                        if(frame == 10)
                        {
                            heroAnim.setAnimIndex(2);
                            // Places the hero a scaled 48 to the right of the monster's home x
                            // before the strike loop.
                            heroX = (50 >> GameConstants.scaleMax - GameConstants.scaleShift) + (48 >> GameConstants.scaleMax - GameConstants.scaleShift);
                            frame = 0;
                        }
                        break;

                    case 8: // '\b'
                        frame++;
                        if(frame == 5)
                        {
                            heroAnim.setAnimIndex(6);
                            frame = 0;
                        }
                        break;
                    }
                    break;

                // Types 3 and 10 play clips 0 to 5 in order, each advancing when nextFrame()
                // returns true, with a hit when clip 2 ends. Type 3 repeats clips 1 to 4 once,
                // which gives two hits.
                case 3: // '\003'
                case 10: // '\n'
                    switch(heroAnim.animIndex)
                    {
                    case 0: // '\0'
                    case 1: // '\001'
                    case 3: // '\003'
                        if(heroAnim.nextFrame())
                            heroAnim.setAnimIndex(heroAnim.animIndex + 1);
                        break;

                    case 2: // '\002'
                        if(heroAnim.nextFrame())
                        {
                            hitPending = true;
                            hitAnim.setAnimIndex(0);
                            heroAnim.setAnimIndex(heroAnim.animIndex + 1);
                        }
                        break;

                    // The effectType test runs on every tick in clip 4 even after the clip has
                    // just switched to 5.
                    case 4: // '\004'
                        if(heroAnim.nextFrame())
                            heroAnim.setAnimIndex(heroAnim.animIndex + 1);
                        if(effectType == 3)
                        {
                            // On the first pass clip 4 lasts a single tick before the jump back to
                            // clip 1. frame 1 marks the second pass.
                            if(frame == 0)
                            {
                                heroAnim.setAnimIndex(1);
                                frame++;
                            } else
                            {
                                // While clip 4 keeps playing, each tick sets damage and effectY
                                // again, so the number holds its first height. The rise to
                                // completion starts only after the clip moves on to 5.
                                effectY = ScreenLayout.menuHeight - 10;
                                damage = (GameState.units[battle.currentIndex].attackPower - battle.enemies[battle.targetIndex].defense) * GameConstants.skillTable[effectType][1] / 100 + GameState.units[battle.currentIndex].magicPower / 2;
                                if(damage <= 0)
                                    damage = 1;
                                if(critical)
                                    damage *= 2;
                            }
                        } else
                        {
                            effectY = ScreenLayout.menuHeight - 10;
                            // Type 10 uses the plain attack-defense gap without the skill
                            // percentage or magicPower. It is also recomputed on every tick that
                            // clip 4 plays.
                            damage = GameState.units[battle.currentIndex].attackPower - battle.enemies[battle.targetIndex].defense;
                            if(damage <= 0)
                                damage = 1;
                            if(critical)
                                damage *= 2;
                        }
                        break;

                    case 5: // '\005'
                        // Clip 7 has no case, so the hero stays in it once the attack is over.
                        if(heroAnim.nextFrame())
                            heroAnim.setAnimIndex(7);
                        break;
                    }
                    break;

                // Type 0 uses frame as a step number from 0 to 19: a wind-up in clip 6, two
                // dashes, three hits in a combo, a pause, a leap back in clip 10, and damage when
                // clip 11 ends.
                case 0: // '\0'
                    switch(heroAnim.animIndex)
                    {
                    case 0: // '\0'
                        // Step 0 plays clip 6 once. Step 2 returns here and dashes left by a
                        // scaled 16 per tick, stopping at menuWidth.
                        if(frame == 0)
                        {
                            heroAnim.setAnimIndex(6);
                            frame++;
                            break;
                        }
                        heroAnim.nextFrame();
                        heroX -= 16 >> GameConstants.scaleMax - GameConstants.scaleShift;
                        if(heroX <= ScreenLayout.menuWidth)
                        {
                            heroX = ScreenLayout.menuWidth;
                            heroAnim.setAnimIndex(1);
                            frame++;
                        }
                        break;

                    case 6: // '\006'
                        // Clip 6 is used twice: at step 1 as the wind-up and at step 8 as the part
                        // of the combo that leads into the last hit.
                        if(frame == 1)
                        {
                            if(heroAnim.nextFrame())
                            {
                                heroAnim.setAnimIndex(0);
                                frame++;
                            }
                        } else
                        if(frame == 8 && heroAnim.nextFrame())
                        {
                            heroAnim.setAnimIndex(3);
                            frame++;
                        }
                        break;

                    case 1: // '\001'
                        // Step 3 is the second dash down to a scaled 80. Step 5 starts the combo
                        // clip 3, and steps 11 to 16 are idle ticks until step 17 starts clip 10.
                        if(frame == 3)
                        {
                            heroAnim.nextFrame();
                            heroX -= 16 >> GameConstants.scaleMax - GameConstants.scaleShift;
                            if(heroX <= 80 >> GameConstants.scaleMax - GameConstants.scaleShift)
                            {
                                heroX = 80 >> GameConstants.scaleMax - GameConstants.scaleShift;
                                heroAnim.setAnimIndex(2);
                                frame++;
                            }
                        } else
                        if(frame == 5)
                        {
                            heroAnim.setAnimIndex(3);
                            frame++;
                        } else
                        if(frame < 17)
                            frame++;
                        else
                        if(frame == 17)
                        {
                            heroAnim.setAnimIndex(10);
                            frame++;
                        }
                        break;

                    case 2: // '\002'
                        // The first hit lands when clip 2 ends, and step 5 follows.
                        if(heroAnim.nextFrame())
                        {
                            heroAnim.setAnimIndex(1);
                            frame++;
                            hitPending = true;
                            hitAnim.setAnimIndex(0);
                        }
                        break;

                    case 10: // '\n'
                        // Drifts right by a scaled 4 per tick during clip 10, and its end starts
                        // the last hit.
                        heroX += 4 >> GameConstants.scaleMax - GameConstants.scaleShift;
                        if(heroAnim.nextFrame())
                        {
                            heroAnim.setAnimIndex(11);
                            hitPending = true;
                            hitAnim.setAnimIndex(0);
                        }
                        break;

                    case 3: // '\003'
                        // Steps 6 and 9 start hits; render() flashes red on exactly those two
                        // frame values while clip 3 is showing. Step 7 goes to clip 6 and step 10
                        // goes back to clip 1.
                        if(frame == 6)
                        {
                            frame++;
                            hitPending = true;
                            hitAnim.setAnimIndex(0);
                            break;
                        }
                        if(frame == 7)
                        {
                            heroAnim.setAnimIndex(6);
                            frame++;
                            break;
                        }
                        if(frame == 9)
                        {
                            frame++;
                            hitPending = true;
                            hitAnim.setAnimIndex(0);
                            break;
                        }
                        if(frame == 10)
                        {
                            heroAnim.setAnimIndex(1);
                            frame++;
                        }
                        break;

                    case 11: // '\013'
                        // Acts only at step 18, when clip 11 ends. After step 19 every tick falls
                        // through here.
                        if(frame != 18 || !heroAnim.nextFrame())
                            break;
                        // Sets frameIndex to one less than the length of the current clip's
                        // extraRecords entry, so later paints keep that index instead of whatever
                        // nextFrame() left.
                        heroAnim.frameIndex = -1 + heroAnim.animData.extraRecords[heroAnim.animIndex].length;
                        // While tutorial is set, damage is a fixed 300 that skips the floor and
                        // the crit. Types 2, 5 and 9 use 350, 300 and a value based on roundCount
                        // in the same way.
                        if(GameState.tutorial)
                            damage = 300;
                        else
                        {
                            damage = (GameState.units[battle.currentIndex].attackPower - battle.enemies[battle.targetIndex].defense) * GameConstants.skillTable[effectType][1] / 100 + GameState.units[battle.currentIndex].magicPower / 2;
                            if(damage <= 0)
                                damage = 1;
                            if(critical)
                                damage *= 2;
                        }
                        effectY = ScreenLayout.menuHeight - 10;
                        frame++;
                        break;
                    }
                    break;

                // Type 1 winds up, dashes to a scaled 64 right of the monster, lunges with a hit,
                // holds for 5 ticks, hits again, and computes damage when clip 10 ends.
                case 1: // '\001'
                    switch(heroAnim.animIndex)
                    {
                    case 0: // '\0'
                        if(frame == 0)
                        {
                            heroAnim.setAnimIndex(6);
                            frame++;
                            break;
                        }
                        heroAnim.nextFrame();
                        heroX -= 16 >> GameConstants.scaleMax - GameConstants.scaleShift;
                        if(heroX <= targetX + (64 >> GameConstants.scaleMax - GameConstants.scaleShift))
                        {
                            heroX = targetX + (64 >> GameConstants.scaleMax - GameConstants.scaleShift);
                            heroAnim.setAnimIndex(1);
                            frame++;
                        }
                        break;

                    case 6: // '\006'
                        // Only frame 1 is expected here, for the wind-up; the other branch leads
                        // to clip 3, which this type has no case for.
                        if(frame == 1)
                        {
                            if(heroAnim.nextFrame())
                            {
                                heroAnim.setAnimIndex(0);
                                frame++;
                            }
                        } else
                        if(heroAnim.nextFrame())
                        {
                            heroAnim.setAnimIndex(3);
                            frame++;
                        }
                        break;

                    case 10: // '\n'
                        // Steps back right by a scaled 8 per tick during the second hit's clip.
                        heroX += 8 >> GameConstants.scaleMax - GameConstants.scaleShift;
                        if(heroAnim.nextFrame())
                        {
                            heroAnim.setAnimIndex(1);
                            effectY = ScreenLayout.menuHeight - 10;
                            damage = (GameState.units[battle.currentIndex].attackPower - battle.enemies[battle.targetIndex].defense) * GameConstants.skillTable[effectType][1] / 100 + GameState.units[battle.currentIndex].magicPower / 2;
                            if(damage <= 0)
                                damage = 1;
                            if(critical)
                                damage *= 2;
                        }
                        break;

                    case 1: // '\001'
                        // frame 3 leads into the lunge in clip 2. Any other value, which is
                        // reached after damage, parks the hero in clip 11, which has no case.
                        if(frame == 3)
                        {
                            heroAnim.setAnimIndex(2);
                            frame++;
                            break;
                        }
                        heroAnim.setAnimIndex(11);
                        frame++;
                        break;

                    case 2: // '\002'
                        // Closes in by a scaled 8 per tick while the lunge plays.
                        heroX -= 8 >> GameConstants.scaleMax - GameConstants.scaleShift;
                        if(heroAnim.nextFrame())
                        {
                            heroAnim.setAnimIndex(12);
                            frame++;
                            hitPending = true;
                            hitAnim.setAnimIndex(0);
                        }
                        break;

                    case 12: // '\f'
                        // The lunge ends at frame 5, so this holds 5 ticks before the second hit
                        // and clip 10.
                        if(frame < 10)
                            frame++;
                        else
                        if(frame == 10)
                        {
                            heroAnim.setAnimIndex(10);
                            hitPending = true;
                            hitAnim.setAnimIndex(0);
                        }
                        break;
                    }
                    break;

                // Type 2 plays clip 7, steps left by a scaled 16, teleports to a scaled 32 right
                // of the monster in clip 9, and computes damage 5 ticks into clip 12.
                case 2: // '\002'
                    switch(heroAnim.animIndex)
                    {
                    case 0: // '\0'
                        // With frame still 0 the hero is sent to clip 7. After clip 7 sets frame
                        // to 1 and returns here, the teleport runs.
                        if(frame == 0)
                        {
                            heroAnim.setAnimIndex(7);
                            break;
                        }
                        if(frame == 1)
                        {
                            heroAnim.setAnimIndex(9);
                            heroX = targetX + (32 >> GameConstants.scaleMax - GameConstants.scaleShift);
                        }
                        break;

                    case 7: // '\007'
                        if(frame == 0)
                        {
                            if(heroAnim.nextFrame())
                                frame = 1;
                            break;
                        }
                        if(frame == 1)
                        {
                            heroX -= 16 >> GameConstants.scaleMax - GameConstants.scaleShift;
                            heroAnim.setAnimIndex(0);
                        }
                        break;

                    case 12: // '\f'
                        // frame counts up from 0 in clip 12, so damage is computed on the sixth
                        // tick; before that and after it frame only increments.
                        if(frame >= 5)
                        {
                            if(frame != 5)
                                break;
                            if(GameState.tutorial)
                                damage = 350;
                            else
                            {
                                damage = (GameState.units[battle.currentIndex].attackPower - battle.enemies[battle.targetIndex].defense) * GameConstants.skillTable[effectType][1] / 100 + GameState.units[battle.currentIndex].magicPower / 2;
                                if(damage <= 0)
                                    damage = 1;
                                if(critical)
                                    damage *= 2;
                            }
                            effectY = ScreenLayout.menuHeight - 10;
                        }
                        frame++;
                        break;

                    case 9: // '\t'
                        // Only hitPending is set here; hitAnim keeps its current clip and frame.
                        if(heroAnim.nextFrame())
                        {
                            heroAnim.setAnimIndex(12);
                            hitPending = true;
                        }
                        break;
                    }
                    break;

                // Type 4 chains clips 9, 8, 7 and 6, then plays magicAnim over the monster until
                // it ends.
                case 4: // '\004'
                    switch(heroAnim.animIndex)
                    {
                    case 0: // '\0'
                        heroAnim.setAnimIndex(9);
                        break;

                    case 9: // '\t'
                        if(heroAnim.nextFrame())
                            heroAnim.setAnimIndex(8);
                        break;

                    case 8: // '\b'
                        if(heroAnim.nextFrame())
                            heroAnim.setAnimIndex(7);
                        break;

                    case 7: // '\007'
                        heroAnim.setAnimIndex(6);
                        break;

                    case 6: // '\006'
                        if(frame == 0)
                        {
                            // Starts a hit on every fourth magic frame, counting from frame 0, so
                            // a 12-frame effect hits at 0, 4 and 8. Setting frame to 1 ends both
                            // the hits and the magic drawing in render().
                            if(magicAnim.frameIndex % 4 == 0)
                            {
                                hitPending = true;
                                hitAnim.setAnimIndex(0);
                            }
                            if(magicAnim.nextFrame())
                            {
                                frame = 1;
                                effectY = ScreenLayout.menuHeight - 10;
                                damage = (GameState.units[battle.currentIndex].attackPower - battle.enemies[battle.targetIndex].defense) * GameConstants.skillTable[effectType][1] / 100 + GameState.units[battle.currentIndex].magicPower / 2;
                                if(damage <= 0)
                                    damage = 1;
                                if(critical)
                                    damage *= 2;
                            }
                        }
                        break;
                    }
                    break;

                // Type 5 chains clips 9, 8, 7 and 6, then runs its own state machine on
                // magicAnim's clips while frame counts the projectile steps.
                case 5: // '\005'
                    switch(heroAnim.animIndex)
                    {
                    case 0: // '\0'
                        // The projectile starts at menuWidth and flies left toward the monster.
                        effectX = ScreenLayout.menuWidth;
                        heroAnim.setAnimIndex(9);
                        break;

                    case 9: // '\t'
                        if(heroAnim.nextFrame())
                            heroAnim.setAnimIndex(8);
                        break;

                    case 8: // '\b'
                        if(heroAnim.nextFrame())
                            heroAnim.setAnimIndex(7);
                        break;

                    case 7: // '\007'
                        heroAnim.setAnimIndex(6);
                        break;

                    case 6: // '\006'
                        switch(magicAnim.animIndex)
                        {
                        // With frame 0 the magic plays clips 1 to 4 forward into clip 5. Once
                        // frame is 22 it plays them backward, each clip ending into the one below,
                        // down to clip 0.
                        case 1: // '\001'
                        case 2: // '\002'
                        case 3: // '\003'
                        case 4: // '\004'
                            if(frame == 0)
                            {
                                if(magicAnim.nextFrame())
                                    magicAnim.setAnimIndex(magicAnim.animIndex + 1);
                                break;
                            }
                            if(magicAnim.nextFrame())
                                magicAnim.setAnimIndex(magicAnim.animIndex - 1);
                            break;

                        case 5: // '\005'
                            magicAnim.nextFrame();
                            // Step 0 waits one tick. Step 1 moves the projectile left by a scaled
                            // 32 per tick until it passes targetX, then clamps it and starts a
                            // hit.
                            switch(frame)
                            {
                            case 0: // '\0'
                                frame++;
                                break;

                            case 1: // '\001'
                                effectX -= 32 >> GameConstants.scaleMax - GameConstants.scaleShift;
                                if(effectX < targetX)
                                {
                                    effectX = targetX;
                                    hitPending = true;
                                    hitAnim.setAnimIndex(0);
                                    frame++;
                                }
                                break;

                            // frame values from 2 to 19 land here; a hit starts whenever the
                            // incremented value is a multiple of 4, at 4, 8, 12, 16 and 20.
                            default:
                                frame++;
                                if(frame % 4 == 0)
                                {
                                    hitPending = true;
                                    hitAnim.setAnimIndex(0);
                                }
                                break;

                            // Settles the projectile on the monster, starts one more hit and
                            // begins the backward play from clip 4. frame stays 22 until clip 0 is
                            // reached.
                            case 22: // '\026'
                                effectX = targetX;
                                hitPending = true;
                                magicAnim.setAnimIndex(4);
                                break;

                            case 20: // '\024'
                                // Steps 20 and 21 nudge the projectile right by a scaled 8 and
                                // then 4, as a recoil before the settle.
                                frame++;
                                effectX += 8 >> GameConstants.scaleMax - GameConstants.scaleShift;
                                break;

                            case 21: // '\025'
                                frame++;
                                effectX += 4 >> GameConstants.scaleMax - GameConstants.scaleShift;
                                break;
                            }
                            break;

                        case 0: // '\0'
                            // Clip 0 is visited twice: first to start the forward play, and then
                            // at frame 22 after the backward play to compute damage and set frame
                            // to 23.
                            if(frame == 0)
                            {
                                if(magicAnim.nextFrame())
                                    magicAnim.setAnimIndex(magicAnim.animIndex + 1);
                                break;
                            }
                            if(frame == 22)
                            {
                                if(GameState.tutorial)
                                    damage = 300;
                                else
                                {
                                    damage = (GameState.units[battle.currentIndex].attackPower - battle.enemies[battle.targetIndex].defense) * GameConstants.skillTable[effectType][1] / 100 + GameState.units[battle.currentIndex].magicPower / 2;
                                    if(damage <= 0)
                                        damage = 1;
                                    if(critical)
                                        damage *= 2;
                                }
                                effectY = ScreenLayout.menuHeight - 10;
                                frame++;
                            }
                            break;
                        }
                        break;
                    }
                    break;

                // Type 7 charges through clips 5, 6 and 7, dashes in, and strikes twice through
                // clips 2, 3 and 4 with a hit each time.
                case 7: // '\007'
                    switch(heroAnim.animIndex)
                    {
                    case 0: // '\0'
                        if(frame == 0)
                            heroAnim.setAnimIndex(5);
                        break;

                    case 5: // '\005'
                        heroAnim.setAnimIndex(6);
                        break;

                    case 6: // '\006'
                        heroAnim.setAnimIndex(7);
                        break;

                    case 7: // '\007'
                        // frame counts to 10 in clip 7, and that same 10 then marks the first
                        // strike in clip 4.
                        frame++;
                        if(frame == 10)
                            heroAnim.setAnimIndex(1);
                        break;

                    case 1: // '\001'
                        // Dashes left by a scaled 16 per tick until heroX reaches a scaled 50 plus
                        // 60, with no clamp, so it can stop slightly past that point.
                        heroX -= 16 >> GameConstants.scaleMax - GameConstants.scaleShift;
                        heroAnim.nextFrame();
                        if(heroX <= (50 >> GameConstants.scaleMax - GameConstants.scaleShift) + (60 >> GameConstants.scaleMax - GameConstants.scaleShift))
                            heroAnim.setAnimIndex(2);
                        break;

                    case 2: // '\002'
                        heroAnim.setAnimIndex(3);
                        // Each strike clip shifts the hero left by a scaled 2.
                        heroX -= 2 >> GameConstants.scaleMax - GameConstants.scaleShift;
                        break;

                    case 3: // '\003'
                        heroAnim.setAnimIndex(4);
                        hitPending = true;
                        hitAnim.setAnimIndex(0);
                        heroX -= 2 >> GameConstants.scaleMax - GameConstants.scaleShift;
                        break;

                    case 4: // '\004'
                        // frame 10 sends the hero back through clips 2 and 3 for the second hit.
                        // frame 11 ends the attack and computes damage.
                        if(frame == 10)
                        {
                            heroAnim.setAnimIndex(2);
                            frame = 11;
                        } else
                        if(frame == 11)
                        {
                            heroAnim.setAnimIndex(0);
                            effectY = ScreenLayout.menuHeight - 10;
                            damage = (GameState.units[battle.currentIndex].attackPower - battle.enemies[battle.targetIndex].defense) * GameConstants.skillTable[effectType][1] / 100 + GameState.units[battle.currentIndex].magicPower / 2;
                            if(damage <= 0)
                                damage = 1;
                            if(critical)
                                damage *= 2;
                        }
                        heroX -= 2 >> GameConstants.scaleMax - GameConstants.scaleShift;
                        break;
                    }
                    break;

                // Type 11 dashes in, waits 5 ticks, hits on three consecutive ticks in clip 3, and
                // computes a plain attack-defense damage.
                case 11: // '\013'
                    switch(heroAnim.animIndex)
                    {
                    case 0: // '\0'
                        if(frame == 0)
                            heroAnim.setAnimIndex(1);
                        break;

                    case 1: // '\001'
                        // Stops once heroX reaches a scaled 50 plus 48, with no clamp.
                        heroX -= 16 >> GameConstants.scaleMax - GameConstants.scaleShift;
                        heroAnim.nextFrame();
                        if(heroX <= (50 >> GameConstants.scaleMax - GameConstants.scaleShift) + (48 >> GameConstants.scaleMax - GameConstants.scaleShift))
                            heroAnim.setAnimIndex(2);
                        break;

                    case 2: // '\002'
                        frame++;
                        if(frame == 5)
                        {
                            heroAnim.setAnimIndex(3);
                            frame = 0;
                        }
                        break;

                    case 3: // '\003'
                        // Every tick in clip 3 restarts the hit, so with frame counting 1 to 3 the
                        // hit clip is started three times.
                        hitPending = true;
                        hitAnim.setAnimIndex(0);
                        frame++;
                        if(frame == 3)
                            heroAnim.setAnimIndex(4);
                        break;

                    case 4: // '\004'
                        // Returning to clip 0 with frame at 3 makes clip 0 idle, because it only
                        // acts when frame is 0.
                        heroAnim.setAnimIndex(0);
                        effectY = ScreenLayout.menuHeight - 10;
                        damage = GameState.units[battle.currentIndex].attackPower - battle.enemies[battle.targetIndex].defense;
                        if(damage <= 0)
                            damage = 1;
                        if(critical)
                            damage *= 2;
                        break;
                    }
                    break;

                // Type 9 dashes in two stages, to menuWidth and then to a scaled 80, hits when
                // clip 2 ends, and computes damage 4 ticks into clip 3.
                case 9: // '\t'
                    switch(heroAnim.animIndex)
                    {
                    case 0: // '\0'
                        heroAnim.nextFrame();
                        heroX -= 16 >> GameConstants.scaleMax - GameConstants.scaleShift;
                        if(heroX <= ScreenLayout.menuWidth)
                        {
                            heroX = ScreenLayout.menuWidth;
                            heroAnim.setAnimIndex(1);
                        }
                        break;

                    case 1: // '\001'
                        heroAnim.nextFrame();
                        heroX -= 16 >> GameConstants.scaleMax - GameConstants.scaleShift;
                        if(heroX <= 80 >> GameConstants.scaleMax - GameConstants.scaleShift)
                        {
                            heroX = 80 >> GameConstants.scaleMax - GameConstants.scaleShift;
                            heroAnim.setAnimIndex(2);
                        }
                        break;

                    case 2: // '\002'
                        if(heroAnim.nextFrame())
                        {
                            heroAnim.setAnimIndex(3);
                            hitPending = true;
                            hitAnim.setAnimIndex(0);
                        }
                        break;

                    case 3: // '\003'
                        // frame values 0 to 2 and those above 3 only increment, so the damage step
                        // runs exactly once.
                        if(frame >= 3)
                        {
                            if(frame != 3)
                                break;
                            effectY = ScreenLayout.menuHeight - 10;
                            if(GameState.tutorial)
                            {
                                // While tutorial is set, a roundCount other than 0 or 1 leaves
                                // damage at 0. The check at the end of this method then never
                                // completes the effect.
                                if(battle.roundCount == 0)
                                    damage = 120;
                                else
                                if(battle.roundCount == 1)
                                    damage = 20;
                            } else
                            {
                                damage = GameState.units[battle.currentIndex].attackPower - battle.enemies[battle.targetIndex].defense;
                                if(damage <= 0)
                                    damage = 1;
                                if(critical)
                                    damage *= 2;
                            }
                        }
                        frame++;
                        break;
                    }
                    break;
            }
        // The completion countdown. The damage tick sets effectY to menuHeight - 10 and this
        // lowers it at once to -12, then -14, -16, -18 and -20 relative to menuHeight, so the
        // fifth tick counting the damage tick returns.
        if(damage != 0)
        {
            effectY -= 2;
            if(effectY <= ScreenLayout.menuHeight - 20)
            {
                // Writes the result onto the struck side's combatant: the ally at currentIndex for
                // a monster attack, or the enemy at targetIndex for a hero attack.
                battle.needsRedraw = true;
                if(monsterAttack)
                {
                    battle.allies[battle.currentIndex].hit = true;
                    battle.allies[battle.currentIndex].damage = damage;
                    return 21;
                } else
                {
                    battle.enemies[battle.targetIndex].hit = true;
                    battle.enemies[battle.targetIndex].damage = damage;
                    return 6;
                }
            }
        }
        // Still animating, or the number has not yet risen far enough.
        return -1;
    }

    /**
     * Draws one frame: a black fill, the bottom bar, the sprites for the current step, any
     * full-screen flash, then the damage digits and the hit flash on top, so those two stay
     * visible over a flash. Its only state change is advancing hitAnim and clearing hitPending.
     */
    public final void render(Graphics g)
    {
        GameUtil.fillBackground(g, 0);
        battle.drawBottomBar(g);
        if(monsterAttack)
            switch(effectType)
            {
            // Type 2 needs no special drawing, since update() moves targetX and targetY for every
            // step.
            case 2: // '\002'
                heroAnim.paint(g, heroX, heroY);
                monsterAnim.paint(g, targetX, targetY);
                break;

            case 0: // '\0'
            case 1: // '\001'
                heroAnim.paint(g, heroX, heroY);
                switch(monsterAnim.animIndex)
                {
                // frame 0 draws the lunge at menuWidth and frame 1 draws it a scaled 32 in front
                // of the hero. Other values draw neither the lunge nor the home pose.
                case 1: // '\001'
                    if(frame != 0 && frame != 1)
                        break;
                    switch(frame)
                    {
                    case 0: // '\0'
                        monsterAnim.paint(g, ScreenLayout.menuWidth, targetY);
                        break;

                    case 1: // '\001'
                        monsterAnim.paint(g, heroX - (32 >> GameConstants.scaleMax - GameConstants.scaleShift), heroY);
                        break;
                    }
                    // Also draws the last frame of clip 0 at the monster's home spot, then puts
                    // back clip 1 and the saved frameIndex so update() resumes where it was.
                    int frameIndex2 = monsterAnim.frameIndex;
                    monsterAnim.setAnimIndex(0);
                    monsterAnim.frameIndex = monsterAnim.frameCount() - 1;
                    monsterAnim.paint(g, targetX, targetY);
                    monsterAnim.setAnimIndex(1);
                    monsterAnim.frameIndex = frameIndex2;
                    break;

                case 0: // '\0'
                    monsterAnim.paint(g, targetX, targetY);
                    break;

                case 2: // '\002'
                    // The attacking clip is drawn at the hero for the 10 damage-lead ticks, with a
                    // red flash whenever frame is a multiple of 3. The same home-pose trick as
                    // above then runs with clip 2.
                    if(frame < 10)
                    {
                        monsterAnim.paint(g, heroX, heroY);
                        if(frame % 3 == 0)
                            GameUtil.fillBackground(g, 0xff0000);
                    }
                    int frameIndex3 = monsterAnim.frameIndex;
                    monsterAnim.setAnimIndex(0);
                    monsterAnim.frameIndex = monsterAnim.frameCount() - 1;
                    monsterAnim.paint(g, targetX, targetY);
                    monsterAnim.setAnimIndex(2);
                    monsterAnim.frameIndex = frameIndex3;
                    break;
                }
                break;

            case 3: // '\003'
                heroAnim.paint(g, heroX, heroY);
                monsterAnim.paint(g, targetX, targetY);
                // Cyan flash on the tick after the second hit of type 3, when frame is 3 and the
                // monster is in clip 4.
                if(frame == 3 && monsterAnim.animIndex > 2)
                    GameUtil.fillBackground(g, 0xffff);
                break;
            }
        else
            switch(effectType)
            {
            case 3: // '\003'
            case 10: // '\n'
                // The monster does not move during these types, so it is always drawn at its own
                // spot.
                monsterAnim.paint(g, targetX, targetY);
                switch(heroAnim.animIndex)
                {
                case 0: // '\0'
                case 1: // '\001'
                case 2: // '\002'
                case 7: // '\007'
                    heroAnim.paint(g, heroX, heroY);
                    break;

                case 5: // '\005'
                case 3: // '\003'
                    // During clips 3 and 5 the current clip is drawn at menuWidth.
                    heroAnim.paint(g, ScreenLayout.menuWidth, heroY);
                    // Draws the hero's pose from animation 1 at its home spot as well, then
                    // restores the current animation and frame index, so update() carries on.
                    int animIndex = heroAnim.animIndex;
                    int frameIndex4 = heroAnim.frameIndex;
                    heroAnim.setAnimIndex(1);
                    heroAnim.paint(g, heroX, heroY);
                    heroAnim.setAnimIndex(animIndex);
                    heroAnim.frameIndex = frameIndex4;
                    break;

                case 4: // '\004'
                    // During clip 4 the current clip is drawn on the monster at targetX and
                    // targetY, and the hero's clip 1 pose is drawn at home as in the case above.
                    heroAnim.paint(g, targetX, targetY);
                    int animIndex1 = heroAnim.animIndex;
                    int frameIndex5 = heroAnim.frameIndex;
                    heroAnim.setAnimIndex(1);
                    heroAnim.paint(g, heroX, heroY);
                    heroAnim.setAnimIndex(animIndex1);
                    heroAnim.frameIndex = frameIndex5;
                    break;
                }
                break;

            // The magic effect is drawn only while the hero is in clip 6. The empty if hides it
            // once the backward play has reached clip 0 at frame 22 or 23.
            case 5: // '\005'
                monsterAnim.paint(g, targetX, targetY);
                heroAnim.paint(g, heroX, heroY);
                if(heroAnim.animIndex == 6)
                    if(magicAnim.animIndex == 0 && (frame == 22 || frame == 23));
                    else
                        magicAnim.paint(g, effectX, ScreenLayout.menuHeight);
                break;

            case 4: // '\004'
                monsterAnim.paint(g, targetX, targetY);
                heroAnim.paint(g, heroX, heroY);
                // Drawn on the monster only until frame becomes 1 when the magic clip ends.
                if(heroAnim.animIndex == 6 && frame == 0)
                    magicAnim.paint(g, targetX, targetY);
                break;

            case 0: // '\0'
                monsterAnim.paint(g, targetX, targetY);
                heroAnim.paint(g, heroX, heroY);
                // Red flash at frame 6 and 9 in clip 3, the two combo steps where update() starts
                // a hit.
                if((frame == 6 || frame == 9) && heroAnim.animIndex == 3)
                    GameUtil.fillBackground(g, 0xff0000);
                break;

            // These types move heroX in update(), so plain drawing of both sprites is enough.
            case 1: // '\001'
            case 2: // '\002'
            case 7: // '\007'
            case 9: // '\t'
            case 11: // '\013'
                monsterAnim.paint(g, targetX, targetY);
                heroAnim.paint(g, heroX, heroY);
                break;

            case 8: // '\b'
                monsterAnim.paint(g, targetX, targetY);
                heroAnim.paint(g, heroX, heroY);
                // Red flash on every tick of the strike clip 4 of type 8.
                if(heroAnim.animIndex == 4)
                    GameUtil.fillBackground(g, 0xff0000);
                break;
            }
        // The number is centred on the struck side: over the hero for a monster attack, over the
        // monster for a hero attack. The x is the scaled centre minus half the digit width, so 3
        // digits shift 15 left at 10 wide, or 25 on a crit at 17 wide, as 51/2 rounds down.
        if(monsterAttack)
        {
            if(damage != 0)
                if(critical)
                    GameUtil.drawDigitsRight(g, battle.criticalDamageImage, ScreenLayout.screenWidth - (50 >> GameConstants.scaleMax - GameConstants.scaleShift) - (17 * GameUtil.countDigits(damage)) / 2, effectY, 17, 20, GameUtil.countDigits(damage), damage);
                else
                    GameUtil.drawDigitsRight(g, battle.damageImage, ScreenLayout.screenWidth - (50 >> GameConstants.scaleMax - GameConstants.scaleShift) - (10 * GameUtil.countDigits(damage)) / 2, effectY, 10, 11, GameUtil.countDigits(damage), damage);
        } else
        if(damage != 0)
            if(critical)
                GameUtil.drawDigitsRight(g, battle.criticalDamageImage, (50 >> GameConstants.scaleMax - GameConstants.scaleShift) - (17 * GameUtil.countDigits(damage)) / 2, effectY, 17, 20, GameUtil.countDigits(damage), damage);
            else
                GameUtil.drawDigitsRight(g, battle.damageImage, (50 >> GameConstants.scaleMax - GameConstants.scaleShift) - (10 * GameUtil.countDigits(damage)) / 2, effectY, 10, 11, GameUtil.countDigits(damage), damage);
        // The hit clip is drawn on the struck sprite and advances one frame per render call until
        // nextFrame() returns true.
        if(hitPending)
        {
            if(monsterAttack)
                hitAnim.paint(g, heroX, heroY);
            else
                hitAnim.paint(g, targetX, targetY);
            if(hitAnim.nextFrame())
                hitPending = false;
        }
    }

    /**
     * Releases only the two players built from heroId and monsterId; hitAnim and magicAnim are not
     * touched here.
     */
    public final void dispose()
    {
        monsterAnim.release();
        heroAnim.release();
    }
   
}

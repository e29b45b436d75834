/*
 * Runs a turn-based battle between the party in GameState.units and a row of Monster enemies.
 * setupBattle places the sprites and builds a tree of TreeNode steps. Each frame, update runs the
 * step in currentState.value, handleKey reacts to keys in menu and message steps, and paint draws
 * the field, hero panels and that step's overlay. Steps queued with prependState run in order
 * after the current one once advanceState is called; appendState queues one after that whole
 * chain; some code jumps by overwriting currentState.value. loadImages must return true before
 * setupBattle, which builds images from the bytes it reads.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * All battle state lives in public fields that other screens read and write, and one instance
 * serves repeated battles. setupBattle resets the per-battle counters and the step tree, but
 * leaves heroTurn, the scroll flags and animTick as they were.
 */
public final class BattleScreen
{
  /**
   * Sets every field to its starting value. Images stay null until setupBattle creates them from
   * the bytes that loadImages reads.
   */
  public BattleScreen()
  {
    super();
    // Panel spacing: the first 78-pixel panel starts at x = 3 and the last must end 3 pixels from
    // the right edge, so the free width is split across units - 1 gaps. Example: width 240 with
    // three units gives (240 - 84) / 2 = 78, placing panels at 3, 81 and 159; the last one ends at
    // 237.
    slotWidth = ScreenLayout.screenWidth - 6 - 78;
    rootState = null;
    currentState = null;
    effectAnim = null;
    attackEffect = null;
    attributeBar = null;
    headIcon = null;
    gangBar = null;
    levelIcon = null;
    targetFrame = null;
    darkOverlay = null;
    selfFrame = null;
    healImage = null;
    damageImage = null;
    energyImage = null;
    criticalDamageImage = null;
    battleBackground = null;
    attributeBarData = null;
    headIconData = null;
    gangBarData = null;
    levelIconData = null;
    targetFrameData = null;
    darkOverlayData = null;
    selfFrameData = null;
    attackIconData = null;
    debuffIconData = null;
    buffIconData = null;
    critIconData = null;
    battleBackgroundData = null;
    // Current offset of each menu label from the menu centre. All start at zero, so step 0 makes
    // the labels grow outward from the centre.
    menuOffsets = new int[][] {
                                      { 0, 0 }, { 0, 0 }, { 0, 0 }, { 0, 0 }, { 0, 0 }
                              };

    // Five ring positions around the menu centre, clockwise from the top: top, right, lower right,
    // lower left, left. The label that sits at position 0 is the selected one.
    menuTargetOffsets = new int[][] {
                                           { 0, -34 },
                                           { 34, 0 },
                                           { 18, 34 },
                                           { -18, 34 },
                                           { -34, 0 }
                                   };

    scrollingUp = false;
    scrollingDown = false;
    needsRedraw = true;
    heroTurn = true;
    menuSelection = 0;
    currentIndex = 0;
    targetIndex = 0;
    animTick = 0;
    frameCounter = 0;
    rewardIndex = 0;
    allies = null;
    enemies = null;
    potionSlots = null;
    potionScroll = 0;
    skillTargetSlot = 0;
    potionCursor = 0;
    actionTimer = 0;
    roundCount = 0;
    skillScroll = 0;
    skillCursor = 0;
    selectedSkill = 0;
    descriptionLines = null;
    rewardList = null;
    battleBackdrop = null;
    battleBgData = null;
    // The label on top is index (5 - menuSelection) % 5. So label 0 pairs with menuSelection 0 in
    // handleKey, label 1 with 4, label 2 with 3, label 3 with 2 and label 4 with 1.
    menuLabels = new String[] {
                                     "\u653b\u51fb", "\u9b54\u6cd5", "\u9003\u8dd1", "\u9632\u5fa1", "\u7269\u54c1"
                             };

    // With a single unit the divisor would be zero. slotWidth then keeps the full free width, and
    // only slot 0 is ever drawn.
    if (GameState.units.length - 1 != 0)
    {
      slotWidth /= GameState.units.length - 1;
    }

  }

  /**
   * Does one loading stage per call, keyed on GameState.progress. Stages 7, 8 and 9 advance
   * progress and return false. Stage 10 reads the last files and returns true without advancing,
   * and any other value returns false without doing anything. A caller must keep calling until it
   * sees true, and progress must already be 7 for the first stage to run.
   */
  public final boolean loadImages()
  {
    switch (GameState.progress)
    {
    case 7:
      attributeBarData = GameUtil.readResource("/battle/shuxingkuang.png");
      headIconData = GameUtil.readResource("/systemMenu/heroheadicon.png");
      gangBarData = GameUtil.readResource("/battle/shugang.png");
      levelIconData = GameUtil.readResource("/battle/dengji.png");
      battleBgData = GameUtil.readResource("/battle/battle1.png");
      GameState.progress++;
      break;

    // Stage 8 reads nothing; it only moves the counter on to the next stage.
    case 8:
      GameState.progress++;
      break;

    case 9:
      targetFrameData = GameUtil.readResource("/battle/difangkuang.png");
      darkOverlayData = GameUtil.readResource("/battle/heisetouming.png");
      selfFrameData = GameUtil.readResource("/battle/wofangkuang.png");
      GameState.progress++;
      break;

    case 10:
      attackIconData = GameUtil.readResource("/battle/jiaxue.png");
      debuffIconData = GameUtil.readResource("/battle/diaoxue.png");
      buffIconData = GameUtil.readResource("/battle/jialan.png");
      critIconData = GameUtil.readResource("/battle/baoji.png");
      battleBackgroundData = GameUtil.readResource("/battle/beijing.png");
      return true;

    default:
      break;
    }
    return false;
  }

  /**
   * Prepares a battle against one monster per entry of troopTypes, with one hero sprite per party
   * unit. Positions, the step tree, the round counter and the pet blessing are reset here. Images
   * and the opening step chain are built only when the battle is not automatic, because automatic
   * battles never draw them.
   */
  public final void setupBattle(int troopTypes[])
  {
    allies = new BattleHeroSprite[GameState.units.length];
    enemies = new Monster[troopTypes.length];
    rewardList = null;
    for (int i = 0; i < allies.length; i++)
    {
      allies[i] = new BattleHeroSprite(GameState.units[i].type);
      // Shift binds looser than addition, so this is 1 << (scaleShift + 1). The same precedence
      // makes the later 32 >> scaleMax - scaleShift mean 32 >> (scaleMax - scaleShift).
      allies[i].kind = 1 << GameConstants.scaleShift + 1;
      allies[i].state = 1 << GameConstants.scaleShift + 1;
      // Heroes are spread evenly along the bottom. With width 240 and three heroes, 240 / 4 = 60
      // gives x values of 60, 120 and 180. The division happens before the multiplication, so
      // leftover pixels are dropped.
      allies[i].x = ScreenLayout.screenWidth / (allies.length + 1) * (i + 1);
      allies[i].y = ScreenLayout.screenHeight - 80;
      allies[i].setDirection(0);
      allies[i].setHitBox(
              0,
              32 >> GameConstants.scaleMax - GameConstants.scaleShift,
              96 >> GameConstants.scaleMax - GameConstants.scaleShift,
              false);
    }

    for (int i = 0; i < enemies.length; i++)
    {
      enemies[i] = new Monster(troopTypes[i]);
      enemies[i].kind = 1 << GameConstants.scaleShift + 1;
      enemies[i].state = 1 << GameConstants.scaleShift + 1;
      // Enemies use the same even spacing along a row near the top, facing the heroes with
      // direction 1.
      enemies[i].x = ScreenLayout.screenWidth / (enemies.length + 1) * (i + 1);
      enemies[i].y = 64 >> GameConstants.scaleMax - GameConstants.scaleShift;
      enemies[i].setDirection(1);
      enemies[i].setHitBox(
              0,
              32 >> GameConstants.scaleMax - GameConstants.scaleShift,
              96 >> GameConstants.scaleMax - GameConstants.scaleShift,
              false);
    }

    // A fresh root node drops any chain left over from the previous battle. Root value 0 starts
    // the menu intro unless the tutorial or blessing code below replaces it.
    rootState = new TreeNode(0);
    currentState = rootState;
    currentIndex = 0;
    targetIndex = 0;
    roundCount = 0;
    petBlessing = false;
    // The blessing needs pet state 0 and a hunger value above a fresh roll of randomInt(100), so a
    // hungrier pet passes more often.
    if (GameState.pet.state == 0 && GameState.pet.hunger > GameUtil.randomInt(100))
    {
      // the pet blesses the party: stats are saved and boosted for this battle
      petBlessing = true;
      for (int i = 0; i < GameState.units.length; i++)
      {
        // The original stats are saved first, so both victory paths can put them back once the
        // battle is won, and a successful flight can too.
        GameState.units[i].savedAttack = GameState.units[i].attackPower;
        GameState.units[i].savedMagic = GameState.units[i].magicPower;
        GameState.units[i].savedDefense = GameState.units[i].defensePower;
        GameState.units[i].savedCritRate = GameState.units[i].critRate;
        // Each point of the matching pet blessing adds 5%, after integer division. Attack 45 with
        // blessings[0] = 3 becomes 45 + 2 * 3 = 51. A stat below 20 gains nothing, because stat / 20
        // is 0.
        GameState.units[i].attackPower += GameState.units[i].attackPower / 20 * GameState.pet.blessings[0];
        GameState.units[i].magicPower += GameState.units[i].magicPower / 20 * GameState.pet.blessings[1];
        GameState.units[i].defensePower += GameState.units[i].defensePower / 20 * GameState.pet.blessings[2];
        GameState.units[i].critRate += GameState.units[i].critRate / 20 * GameState.pet.blessings[3];
      }

    }
    // Automatic battles draw nothing, so the images, the effect animation and the opening chain
    // are skipped.
    if (!GameState.autoBattle)
    {
      // The backdrop is painted once into the battle buffer and the reference is dropped at once.
      // Later frames show the buffer, not this image.
      battleBackdrop = GameUtil.createImage(battleBgData);
      GameState.world.bufferGraphics.setClip(0, 0, ScreenLayout.screenWidth, ScreenLayout.screenHeight);
      GameState.world.bufferGraphics.drawImage(battleBackdrop, 0, 0, 0);
      battleBackdrop = null;
      menuSelection = 0;
      for (int i = 0; i < menuOffsets.length; i++)
      {
        menuOffsets[i][0] = 0;
        menuOffsets[i][1] = 0;
      }

      effectAnim = new AnimationPlayer("/AnmiationBin/gongjixiaoguo", "/AnmiationImg/gongjixiaoguo.png", 0);
      attributeBar = GameUtil.createImage(attributeBarData);
      headIcon = GameUtil.createImage(headIconData);
      gangBar = GameUtil.createImage(gangBarData);
      levelIcon = GameUtil.createImage(levelIconData);
      targetFrame = GameUtil.createImage(targetFrameData);
      darkOverlay = GameUtil.createImage(darkOverlayData);
      selfFrame = GameUtil.createImage(selfFrameData);
      healImage = GameUtil.createImage(attackIconData);
      damageImage = GameUtil.createImage(debuffIconData);
      energyImage = GameUtil.createImage(buffIconData);
      criticalDamageImage = GameUtil.createImage(critIconData);
      battleBackground = GameUtil.createImage(battleBackgroundData);
      System.gc();
      // Tutorial battles open with a dialog (24), then the blessing animation (39), then the
      // blessing message (40), then the menu intro (0). Prepended steps run in the order they are
      // added, each after the node before it.
      if (GameState.tutorial)
      {
        GameState.world.scriptPanel.loadPage(GameWorld.lastScriptPage + 1);
        currentState.value = 24;
        prependState(39, currentState);
        prependState(40, currentState);
        prependState(0, currentState);
      } else
      if (petBlessing)
      {
        // A blessing outside the tutorial starts with the animation, then the message, then the
        // menu intro.
        currentState.value = 39;
        prependState(40, currentState);
        prependState(0, currentState);
      }
    }
    // Switches the music path to the battle track. The track only restarts at once when
    // GameConstants.musicEnabled is set.
    GameConstants.musicPath = "/zhandou.mid";
    if (GameConstants.musicEnabled)
    {
      GameUtil.restartMusic();
    }
    // needsRedraw makes the next paint repaint the hero panels. frameCounter restarts the delay
    // used by automatic battles.
    needsRedraw = true;
    frameCounter = 0;
  }

  /**
   * Advances the battle by one frame. In automatic mode it resolves one blow per call. Otherwise
   * it runs the per-frame work of currentState.value: a step that has finished uses break to reach
   * advanceState at the bottom, while return keeps the same step for the next frame.
   */
  public final void update()
  {
    animTick++;
    if (GameState.autoBattle)
    {
      // automatic battle: one attack per frame after a short delay
      frameCounter++;
      // The first blow waits 30 frames. frameCounter is not reset again during the battle, so
      // every later frame strikes at once.
      if (frameCounter < 30)
      {
        return;
      }
      // While heroTurn is true, the hero at currentIndex strikes the first living enemy.
      // Otherwise the enemy at targetIndex strikes the first living hero.
      if (heroTurn)
      {
        targetIndex = findFirstAliveEnemy();
        if (targetIndex == -1)
        {
          return;
        }
        int damage;
        // Damage is attack minus defense. A negative result becomes 1, but exactly zero stays
        // zero. Example: attack 12 against defense 15 deals 1, while attack 15 against 15 deals 0.
        if ((damage = GameState.units[currentIndex].attackPower - enemies[targetIndex].defense) < 0)
        {
          damage = 1;
        }
        enemies[targetIndex].hp -= damage;
        if (enemies[targetIndex].hp <= 0)
        {
          enemies[targetIndex].dead = true;
          int deadCount = 0;
          for (int i = 0; i < enemies.length; i++)
          {
            if (enemies[i].dead)
            {
              deadCount++;
            }
          }

          // Victory: fainted heroes come back at 1 hp, so the party never leaves the battle with
          // zero hp.
          if (deadCount == enemies.length)
          {
            for (int i = 0; i < allies.length; i++)
            {
              if (allies[i].fainted)
              {
                GameState.units[i].hp = 1;
              }
            }

            currentIndex = 0;
            int exp;
            // Automatic experience is enemies * 10 plus the first enemy's level * 10, minus 10 for
            // each level the lead hero stands above that enemy. Two level-3 enemies against a
            // level-5 hero give 20 + 30 - 20 = 30. A result below zero becomes 1.
            if ((exp = enemies.length * 10 + (enemies[0].level * 10 - (GameState.units[0].level - enemies[0].level) * 10)) < 0)
            {
              exp = 1;
            }
            rewardIndex = 0;
            // The experience amount becomes reward row 0, stored as item id 0 with the amount as
            // its count. The result steps from 35 onward then run as in a normal battle.
            addReward(0, exp);
            currentState.value = 35;
            if (petBlessing)
            {
              for (int i = 0; i < GameState.units.length; i++)
              {
                GameState.units[i].attackPower = GameState.units[i].savedAttack;
                GameState.units[i].magicPower = GameState.units[i].savedMagic;
                GameState.units[i].defensePower = GameState.units[i].savedDefense;
                GameState.units[i].critRate = GameState.units[i].savedCritRate;
              }

            }
            return;
          }
        }
        // Moves on to the next hero that has not fainted, which strikes on the next frame. After
        // the last hero, the side switches to the enemies, starting from the first living one.
        while (true)
        {
          currentIndex++;
          if (currentIndex >= allies.length)
          {
            break;
          }
          if (!allies[currentIndex].fainted)
          {
            return;
          }
        }
        heroTurn = false;
        targetIndex = findFirstAliveEnemy();
        return;
      }
      // On the enemy side, the first living hero always takes the blow.
      currentIndex = findFirstAliveAlly();
      if (currentIndex == -1)
      {
        return;
      }
      int damage;
      if ((damage = enemies[targetIndex].attack - GameState.units[currentIndex].defensePower) < 0)
      {
        damage = 1;
      }
      GameState.units[currentIndex].hp -= damage;
      if (GameState.units[currentIndex].hp <= 0)
      {
        allies[currentIndex].fainted = true;
        int faintedCount = 0;
        for (int i = 0; i < allies.length; i++)
        {
          if (allies[i].fainted)
          {
            faintedCount++;
          }
        }

        // When every hero is down, the battle ends through GameState.enterState(5).
        if (faintedCount == allies.length)
        {
          GameState.enterState(5);
        }
      }
      while (true)
      {
        targetIndex++;
        if (targetIndex >= enemies.length)
        {
          break;
        }
        if (!enemies[targetIndex].dead)
        {
          return;
        }
      }
      // After the enemy pass, play returns to the heroes, starting with the first living one.
      heroTurn = true;
      currentIndex = findFirstAliveAlly();
      return;
    }
    switch (currentState.value)
    {
    // Step 0: every label slides toward its ring position through stepToward, which halves the
    // remaining gap each frame. Once all five labels have arrived, the menu step (1) is queued and
    // entered.
    case 0:
      {
        boolean done = true;
        for (int i = 0; i < menuOffsets.length; i++)
        {
          menuOffsets[i][0] += stepToward(menuOffsets[i][0], menuTargetOffsets[i][0]);
          menuOffsets[i][1] += stepToward(menuOffsets[i][1], menuTargetOffsets[i][1]);
          if (menuOffsets[i][0] != menuTargetOffsets[i][0] || menuOffsets[i][1] != menuTargetOffsets[i][1])
          {
            done = false;
          }
        }

        if (done)
        {
          prependState(1, currentState);
          break;
        }
        return;
      }

    case 1:
      // Turning one way moves label i toward position (i + menuSelection + 1) % 5, one place
      // clockwise. When the labels stop, menuSelection rises by one, wrapping from 4 to 0.
      if (scrollingUp)
      {
        for (int i = 0; i < menuOffsets.length; i++)
        {
          menuOffsets[i][0] += stepToward(menuOffsets[i][0], menuTargetOffsets[(i + menuSelection + 1) % 5][0]);
          menuOffsets[i][1] += stepToward(menuOffsets[i][1], menuTargetOffsets[(i + menuSelection + 1) % 5][1]);
        }

        boolean moving = false;
        for (int i = 0; i < menuOffsets.length; i++)
        {
          if (menuOffsets[i][0] != menuTargetOffsets[(i + menuSelection + 1) % 5][0] && menuOffsets[i][1] != menuTargetOffsets[(i + menuSelection + 1) % 5][1])
          {
            moving = true;
          }
        }

        if (!moving)
        {
          scrollingUp = false;
          // The pre-increment happens first and the modulo second, so a selection of 4 becomes 5 %
          // 5 = 0.
          menuSelection = ++menuSelection % 5;
        }
        return;
      }
      // Turning the other way targets position i + menuSelection - 1, using 4 when that value
      // would be -1 (label 0 with selection 0). When done, menuSelection falls by one, wrapping
      // from 0 to 4.
      if (scrollingDown)
      {
        for (int i = 0; i < menuOffsets.length; i++)
        {
          menuOffsets[i][0] += stepToward(menuOffsets[i][0], menuTargetOffsets[i + menuSelection - 1 < 0 ? 4 : (i + menuSelection - 1) % 5][0]);
          menuOffsets[i][1] += stepToward(menuOffsets[i][1], menuTargetOffsets[i + menuSelection - 1 < 0 ? 4 : (i + menuSelection - 1) % 5][1]);
        }

        boolean moving = false;
        for (int i = 0; i < menuOffsets.length; i++)
        {
          if (menuOffsets[i][0] != menuTargetOffsets[i + menuSelection - 1 < 0 ? 4 : (i + menuSelection - 1) % 5][0]
                  && menuOffsets[i][1] != menuTargetOffsets[i + menuSelection - 1 < 0 ? 4 : (i + menuSelection - 1) % 5][1])
          {
            moving = true;
          }
        }

        if (!moving)
        {
          scrollingDown = false;
          menuSelection--;
          if (menuSelection < 0)
          {
            menuSelection = 4;
          }
        }
      }
      return;

    // Step 3: the acting hero walks 4 pixels per frame toward targetX/targetY. It finishes the
    // vertical leg before the horizontal one and is clamped so it never overshoots. Its walking
    // action is 1 going down, 0 going up, 3 going right and 2 going left.
    case 3:
      if (allies[currentIndex].y < targetY)
      {
        allies[currentIndex].direction = 1;
        allies[currentIndex].y += 4;
        if (allies[currentIndex].y > targetY)
        {
          allies[currentIndex].y = targetY;
        }
      } else
      if (allies[currentIndex].y > targetY)
      {
        allies[currentIndex].direction = 0;
        allies[currentIndex].y -= 4;
        if (allies[currentIndex].y < targetY)
        {
          allies[currentIndex].y = targetY;
        }
      } else
      if (allies[currentIndex].x < targetX)
      {
        allies[currentIndex].direction = 3;
        allies[currentIndex].x += 4;
        if (allies[currentIndex].x > targetX)
        {
          allies[currentIndex].x = targetX;
        }
      } else
      if (allies[currentIndex].x > targetX)
      {
        allies[currentIndex].direction = 2;
        allies[currentIndex].x -= 4;
        if (allies[currentIndex].x < targetX)
        {
          allies[currentIndex].x = targetX;
        }
      }
      if (GameState.units[currentIndex].type == 1)
      {
        // this hero attacks from a distance: stop once within range
        if (GameUtil.isWithinRadius(allies[currentIndex].x, allies[currentIndex].y, enemies[targetIndex].x, enemies[targetIndex].y, 150 >> GameConstants.scaleMax - GameConstants.scaleShift))
        {
          // Once within range, the hero's hitbox is tested where it stands. If the box overlaps
          // another unit or leaves the field, the step returns and the hero keeps walking toward
          // the spot on later frames.
          int ax1 = allies[currentIndex].x + allies[currentIndex].hitBox[0];
          int ay1 = allies[currentIndex].y + allies[currentIndex].hitBox[1];
          int ax2 = allies[currentIndex].x + allies[currentIndex].hitBox[2];
          int ay2 = allies[currentIndex].y + allies[currentIndex].hitBox[3];
          int index;
          if ((index = findCollidingUnit(ax1, ay1, ax2, ay2, currentIndex)) != -1)
          {
            if (index == currentIndex)
            {
              setAllyFacing();
              // The enemy takes the other action of the same pair: a / 2 * 2 + (a + 1) % 2 swaps 0
              // with 1 and 2 with 3. A hero in action 3 gives the enemy action 2, so the two face
              // each other.
              enemies[targetIndex].direction = allies[currentIndex].direction / 2 * 2 + (allies[currentIndex].direction + 1) % 2;
              break;
            }
            return;
          }
          setAllyFacing();
          enemies[targetIndex].direction = allies[currentIndex].direction / 2 * 2 + (allies[currentIndex].direction + 1) % 2;
          break;
        }
        return;
      }
      // A melee hero stops only on the exact spot, which the clamping above always reaches.
      if (targetX == allies[currentIndex].x && targetY == allies[currentIndex].y)
      {
        setAllyFacing();
        break;
      }
      return;

    case 6:
      {
        boolean anyKilled = false;
        // Step 6: the damage queued in each living enemy's damage field is applied once, on the
        // first frame. An enemy at or below zero hp is clamped to 0 and marked dead, and step 23
        // is queued for the death animation.
        if (actionTimer == 0)
        {
          for (int i = 0; i < enemies.length; i++)
          {
            if (!enemies[i].dead)
            {
              enemies[i].hp -= enemies[i].damage;
              if (enemies[i].hp <= 0)
              {
                anyKilled = true;
                enemies[i].hp = 0;
                enemies[i].dead = true;
              }
            }
          }

          if (anyKilled)
          {
            prependState(23, currentState);
          }
        }
        // The damage numbers float for 15 frames. Then hit marks and pending damage are cleared,
        // and dead enemies whose action is below 4 switch to action 4.
        actionTimer++;
        if (actionTimer == 15)
        {
          for (int i = 0; i < enemies.length; i++)
          {
            enemies[i].hit = false;
            enemies[i].damage = 0;
            if (enemies[i].dead && enemies[i].direction < 4)
            {
              enemies[i].setDirection(4);
            }
          }

          actionTimer = 0;
          break;
        }
        return;
      }

    case 9:
      // Step 9: the heal stored in healHp/healMp is applied when the effect animation reaches
      // frame 1, capped at the unit's maximum hp and mp.
      if (effectAnim.frameIndex == 1)
      {
        for (int i = 0; i < allies.length; i++)
        {
          GameState.units[i].hp += allies[i].healHp;
          if (GameState.units[i].hp > GameState.units[i].maxHp)
          {
            GameState.units[i].hp = GameState.units[i].maxHp;
          }
          GameState.units[i].energy += allies[i].healMp;
          if (GameState.units[i].energy > GameState.units[i].maxEnergy)
          {
            GameState.units[i].energy = GameState.units[i].maxEnergy;
          }
          needsRedraw = true;
          if (allies[skillTargetSlot].fainted)
          {
            allies[skillTargetSlot].fainted = false;
            allies[skillTargetSlot].setDirection(0);
          }
        }

      }
      // When the effect animation ends, the potion list fields and every heal amount are reset.
      // The turn then passes on through step 10.
      if (effectAnim.nextFrame())
      {
        potionCursor = 0;
        potionScroll = 0;
        skillTargetSlot = 0;
        for (int i = 0; i < allies.length; i++)
        {
          allies[i].healHp = 0;
          allies[i].healMp = 0;
        }

        currentState.value = 10;
        return;
      }
      return;

    case 10:
      // Step 10 hands the turn to the next hero. In tutorial rounds 0 to 2 it jumps straight to
      // the enemies' step 22 with targetIndex 0, so the search there begins after enemy 0.
      if (GameState.tutorial && currentIndex != -1 && (roundCount == 0 || roundCount == 1 || roundCount == 2))
      {
        targetIndex = 0;
        currentState.value = 22;
        return;
      }
      // Otherwise the next hero that has not fainted gets a fresh menu: step 0, with the labels
      // back at the centre. When no hero remains, the enemy phase starts at step 16. Cancel keys
      // elsewhere decrement currentIndex before entering this step, so the same hero's menu comes
      // back.
      while (true)
      {
        currentIndex++;
        menuSelection = 0;
        if (currentIndex < allies.length)
        {
          if (allies[currentIndex].fainted)
          {
            continue;
          }
          for (int i = 0; i < menuOffsets.length; i++)
          {
            menuOffsets[i][0] = 0;
            menuOffsets[i][1] = 0;
          }

          // In tutorial round 3, a panel (24) is shown before the second hero's menu, with the
          // menu intro queued after it.
          if (GameState.tutorial && roundCount == 3 && currentIndex == 1)
          {
            GameState.world.openScriptPage(GameWorld.lastScriptPage + 8);
            currentState.value = 24;
            prependState(0, currentState);
            break;
          }
          currentState.value = 0;
        } else
        {
          targetIndex = 0;
          currentState.value = 16;
        }
        break;
      }
      needsRedraw = true;
      return;

    case 15:
      {
        int next;
        // Step 15: the attack effect runs until its update returns a step number other than -1.
        // That number replaces the current step, and the effect is disposed.
        if ((next = attackEffect.update()) != -1)
        {
          currentState.value = next;
          attackEffect.dispose();
          attackEffect = null;
        }
        return;
      }

    case 16:
      // Step 16 starts the enemy phase with the first living enemy. If none lives, the step stays
      // here.
      for (int i = 0; i < enemies.length; i++)
      {
        if (!enemies[i].dead)
        {
          targetIndex = i;
          currentState.value = 17;
          return;
        }
      }

      return;

    case 17:
      {
        // Step 17 picks a random living hero as the target of the enemy at targetIndex.
        // currentIndex first counts living heroes until it equals the roll, then takes that hero's
        // index. With fainted flags false, true, false and a roll of 1, hero 2 is chosen. Tutorial
        // battles always pick the first living hero.
        int aliveCount = 0;
        for (int i = 0; i < allies.length; i++)
        {
          if (!allies[i].fainted)
          {
            aliveCount++;
          }
        }

        int randomIndex = GameUtil.randomInt(aliveCount);
        if (GameState.tutorial)
        {
          randomIndex = 0;
        }
        currentIndex = 0;
        for (int i = 0; i < allies.length; i++)
        {
          if (!allies[i].fainted)
          {
            if (currentIndex == randomIndex)
            {
              currentIndex = i;
              allies[currentIndex].hit = true;
              // The enemy walks to a free spot beside the hero (18), then plays the attack effect
              // (15). Once that whole chain unwinds, the appended step 22 moves on to the next
              // enemy.
              chooseTargetFacing(false);
              prependState(18, currentState);
              prependState(15, currentState);
              attackEffect = new AttackEffect(GameState.units[currentIndex].type, enemies[targetIndex].monsterId, this, enemies[targetIndex].monsterId, true);
              appendState(22, currentState);
              advanceState();
              return;
            }
            currentIndex++;
          }
        }

        return;
      }

    case 18:
      // Step 18 mirrors step 3 for the attacking enemy and uses the same action codes. On arrival
      // the enemy faces the hero, and the hero takes the other action of the pair so it faces
      // back.
      if (enemies[targetIndex].y < targetY)
      {
        enemies[targetIndex].direction = 1;
        enemies[targetIndex].y += 4;
        if (enemies[targetIndex].y > targetY)
        {
          enemies[targetIndex].y = targetY;
        }
      } else
      if (enemies[targetIndex].y > targetY)
      {
        enemies[targetIndex].direction = 0;
        enemies[targetIndex].y -= 4;
        if (enemies[targetIndex].y < targetY)
        {
          enemies[targetIndex].y = targetY;
        }
      } else
      if (enemies[targetIndex].x < targetX)
      {
        enemies[targetIndex].direction = 3;
        enemies[targetIndex].x += 4;
        if (enemies[targetIndex].x > targetX)
        {
          enemies[targetIndex].x = targetX;
        }
      } else
      if (enemies[targetIndex].x > targetX)
      {
        enemies[targetIndex].direction = 2;
        enemies[targetIndex].x -= 4;
        if (enemies[targetIndex].x < targetX)
        {
          enemies[targetIndex].x = targetX;
        }
      }
      if (targetX == enemies[targetIndex].x && targetY == enemies[targetIndex].y)
      {
        setEnemyFacing();
        allies[currentIndex].direction = enemies[targetIndex].direction / 2 * 2 + (enemies[targetIndex].direction + 1) % 2;
        break;
      }
      return;

    case 21:
      {
        // Step 21 mirrors step 6 for the heroes. Pending damage is applied once, fainted heroes
        // are marked and step 28 is queued for their fainting animation. After 15 frames the marks
        // are cleared and fainted heroes below action 8 switch to it.
        boolean anyFainted = false;
        if (actionTimer == 0)
        {
          for (int i = 0; i < allies.length; i++)
          {
            if (!allies[i].fainted)
            {
              GameState.units[i].hp -= allies[i].damage;
              needsRedraw = true;
              if (GameState.units[i].hp <= 0)
              {
                anyFainted = true;
                GameState.units[i].hp = 0;
                allies[i].fainted = true;
              }
            }
          }

          if (anyFainted)
          {
            prependState(28, currentState);
          }
        }
        actionTimer++;
        if (actionTimer == 15)
        {
          for (int i = 0; i < allies.length; i++)
          {
            allies[i].hit = false;
            allies[i].damage = 0;
            if (allies[i].fainted && allies[i].direction < 8)
            {
              allies[i].setDirection(8);
            }
          }

          actionTimer = 0;
          break;
        }
        return;
      }

    case 22:
      // Step 22 moves to the next living enemy and returns to step 17 for its attack. In tutorial
      // rounds 0 and 1, index 1 returns early here and is stepped past on the next frame without
      // attacking.
      while (true)
      {
        targetIndex++;
        if (GameState.tutorial && (roundCount == 0 || roundCount == 1) && targetIndex == 1)
        {
          currentState.value = 22;
          return;
        }
        if (targetIndex >= enemies.length)
        {
          break;
        }
        if (!enemies[targetIndex].dead)
        {
          currentState.value = 17;
          return;
        }
      }
      // When every enemy has acted, the first living hero opens the menu for a new round and
      // roundCount grows. Tutorial rounds 2 and 3 show a panel before that menu.
      for (int i = 0; i < allies.length; i++)
      {
        if (!allies[i].fainted)
        {
          currentIndex = i;
          break;
        }
      }

      currentState.value = 0;
      roundCount++;
      if (GameState.tutorial)
      {
        if (roundCount == 2)
        {
          GameState.world.openScriptPage(GameWorld.lastScriptPage + 4);
          currentState.value = 24;
          prependState(0, currentState);
        } else
        if (roundCount == 3)
        {
          GameState.world.openScriptPage(GameWorld.lastScriptPage + 6);
          currentState.value = 24;
          prependState(0, currentState);
        }
        menuSelection = 0;
      }
      needsRedraw = true;
      return;

    case 23:
      {
        // Step 23 plays the death animation of every enemy in action 4. When advanceFrame returns
        // true, the frame is pinned to the last one. Step 25 is queued once no animation is still
        // playing.
        boolean deathAnimDone = true;
        for (int i = 0; i < enemies.length; i++)
        {
          if (enemies[i].direction == 4)
          {
            if (enemies[i].advanceFrame())
            {
              enemies[i].frame = enemies[i].anim.frameCount();
            } else
            {
              enemies[i].frame = enemies[i].anim.frameIndex;
              deathAnimDone = false;
            }
          }
        }

        if (deathAnimDone)
        {
          prependState(25, currentState);
          break;
        }
        return;
      }

    case 24:
      // Step 24 hands each frame to the battle's dialog. Only a confirm key in handleKey leaves
      // it.
      GameState.world.update();
      return;

    case 25:
      {
        // Step 25 marks dead enemies as removed, which stops paint from drawing them, then checks
        // for victory.
        for (int i = 0; i < enemies.length; i++)
        {
          if (enemies[i].dead && !enemies[i].removed)
          {
            enemies[i].removed = true;
          }
        }

        int deadCount = 0;
        for (int i = 0; i < enemies.length; i++)
        {
          if (enemies[i].dead)
          {
            deadCount++;
          }
        }

        if (deadCount == enemies.length)
        {
          for (int i = 0; i < allies.length; i++)
          {
            if (allies[i].fainted)
            {
              GameState.units[i].hp = 1;
            }
          }

          currentIndex = 0;
          int exp;
          // Here experience is level * count * 10, minus 10 for each level the lead hero stands
          // above the first enemy. Three level-2 enemies against a level-4 hero give 60 - 20 = 40.
          // A negative result becomes 1.
          if ((exp = enemies[0].level * enemies.length * 10 - (GameState.units[0].level - enemies[0].level) * 10) < 0)
          {
            exp = 1;
          }
          rewardIndex = 0;
          addReward(0, exp);
          for (int i = 0; i < enemies.length; i++)
          {
            // Each enemy rolls separately for a drop. monsterId 0 can drop item 90 and monsterId 1
            // item 91, each added as a one-item reward row.
            if (GameUtil.randomInt(100) < 5)
            {
              if (enemies[i].monsterId == 0)
              {
                addReward(90, 1);
              } else
              if (enemies[i].monsterId == 1)
              {
                addReward(91, 1);
              }
            }
          }

          // The blessing's saved stats are put back, so the boost lasts only for this battle.
          if (petBlessing)
          {
            for (int i = 0; i < GameState.units.length; i++)
            {
              GameState.units[i].attackPower = GameState.units[i].savedAttack;
              GameState.units[i].magicPower = GameState.units[i].savedMagic;
              GameState.units[i].defensePower = GameState.units[i].savedDefense;
              GameState.units[i].critRate = GameState.units[i].savedCritRate;
            }

          }
          currentState.value = 35;
          return;
        }
        // Without a victory, tutorial round 0 shows a panel next, while other tutorial rounds
        // carry on as outside it.
        if (GameState.tutorial)
        {
          if (roundCount == 0)
          {
            GameState.world.openScriptPage(GameWorld.lastScriptPage + 2);
            currentState.value = 24;
            return;
          }
        }
        // Outside the tutorial, the chain that queued this step carries on.
        advanceState();
        return;
      }

    case 28:
      {
        // Step 28 plays the fainting animation (action 8) of each hero by loading the saved frame
        // into the hero's own animation player. A finished animation restores the frame saved
        // before the step, so the pose holds.
        boolean faintAnimDone = true;
        for (int i = 0; i < allies.length; i++)
        {
          if (allies[i].direction == 8)
          {
            int frame = allies[i].frame;
            allies[i].anim.setAnimIndex(allies[i].direction);
            allies[i].anim.frameIndex = allies[i].frame;
            if (allies[i].anim.nextFrame())
            {
              allies[i].frame = frame;
            } else
            {
              allies[i].frame = allies[i].anim.frameIndex;
              faintAnimDone = false;
            }
          }
        }

        if (faintAnimDone)
        {
          int faintedCount = 0;
          for (int i = 0; i < allies.length; i++)
          {
            if (allies[i].fainted)
            {
              faintedCount++;
            }
          }

          // If every hero has fainted, they are set to 1 hp and the game moves to state 5.
          // Otherwise the queued chain carries on.
          if (faintedCount == allies.length)
          {
            for (int i = 0; i < allies.length; i++)
            {
              if (allies[i].fainted)
              {
                GameState.units[i].hp = 1;
              }
            }

            GameState.enterState(5);
            return;
          }
          advanceState();
          return;
        }
        return;
      }

    case 29:
      return;

    case 39:
      // Step 39 waits for the effect animation to finish before advancing.
      if (effectAnim.nextFrame())
      {
        break;
      }
      return;

    default:
      return;
    }
    advanceState();
  }

  /**
   * Returns the step that moves current halfway toward target, at least one pixel, and zero on
   * arrival. From 0 toward 34 the positions go 17, 25, 29, 31, 32, 33, 34. Toward -34 the same
   * steps are negative.
   */
  private static int stepToward(int current, int target)
  {
    if (current < target)
    {
      int diff = target - current;
      if (diff == 1)
      {
        return 1;
      }
      int newVal = current + diff / 2;
      if (newVal > target)
      {
        return target - current;
      } else
      {
        return diff / 2;
      }
    }
    if (current > target)
    {
      int diff = current - target;
      if (diff == 1)
      {
        return -1;
      }
      int newVal = current - diff / 2;
      if (newVal < target)
      {
        return -diff;
      } else
      {
        return -(diff / 2);
      }
    } else
    {
      return 0;
    }
  }

  /**
   * Draws one frame. Outside automatic mode it draws the back buffer, the units sorted by y, the
   * hero panels and the current step's overlay. Automatic mode clears to black instead. The result
   * messages for steps 35 to 38 and the automatic-battle status line are drawn in both modes.
   */
  public final void paint(Graphics g)
  {
    if (!GameState.autoBattle)
    {
      // During step 15, the attack effect draws the whole screen by itself.
      if (currentState.value == 15)
      {
        attackEffect.render(g);
        return;
      }
      g.setFont(GameUtil.font);
      GameUtil.fillBackground(g, 0);
      g.drawImage(GameState.world.backBuffer, 0, 0, 0);
      // sort allies and enemies by y so that lower sprites are drawn on top
      int sortedIndices[] = new int[allies.length + enemies.length];
      // Indices below allies.length are heroes. The rest are enemies, offset by allies.length.
      for (int i = 0; i < sortedIndices.length; i++)
      {
        sortedIndices[i] = i;
      }

      // Insertion sort: each entry is placed before the first earlier entry with a greater y, so
      // entries with equal y keep their earlier order. For y values 100, 40 and 70 the order
      // becomes indices 1, 2, 0, that is y 40, 70, 100.
      for (int i = 0; i < sortedIndices.length; i++)
      {
        Sprite curSprite;
        if (sortedIndices[i] >= allies.length)
        {
          curSprite = enemies[sortedIndices[i] - allies.length];
        } else
        {
          curSprite = allies[sortedIndices[i]];
        }
        int j = 0;
        do
        {
          if (j >= i)
          {
            break;
          }
          Sprite cmpSprite;
          if (sortedIndices[j] >= allies.length)
          {
            cmpSprite = enemies[sortedIndices[j] - allies.length];
          } else
          {
            cmpSprite = allies[sortedIndices[j]];
          }
          if (curSprite.y >= cmpSprite.y)
          {
            j++;
            continue;
          }
          int tmp = sortedIndices[i];
          for (int k = i; k > j; k--)
          {
            sortedIndices[k] = sortedIndices[k - 1];
          }

          sortedIndices[j] = tmp;
          break;
        } while (true);
      }

      // Each sprite's action and frame are loaded into its animation player before drawing.
      // Fainted heroes and dead enemies do not advance, so they hold their last pose. Removed
      // enemies are skipped.
      for (int i = 0; i < sortedIndices.length; i++)
      {
        if (sortedIndices[i] < allies.length)
        {
          allies[sortedIndices[i]].anim.setAnimIndex(allies[sortedIndices[i]].direction);
          allies[sortedIndices[i]].anim.frameIndex = allies[sortedIndices[i]].frame;
          allies[sortedIndices[i]].draw(g);
          if (!allies[sortedIndices[i]].fainted)
          {
            allies[sortedIndices[i]].anim.nextFrame();
            allies[sortedIndices[i]].frame = allies[sortedIndices[i]].anim.frameIndex;
          }
          continue;
        }
        if (!enemies[sortedIndices[i] - allies.length].removed)
        {
          enemies[sortedIndices[i] - allies.length].anim.setAnimIndex(enemies[sortedIndices[i] - allies.length].direction);
          enemies[sortedIndices[i] - allies.length].anim.frameIndex = enemies[sortedIndices[i] - allies.length].frame;
          enemies[sortedIndices[i] - allies.length].draw(g);
          if (!enemies[sortedIndices[i] - allies.length].dead)
          {
            enemies[sortedIndices[i] - allies.length].anim.nextFrame();
            enemies[sortedIndices[i] - allies.length].frame = enemies[sortedIndices[i] - allies.length].anim.frameIndex;
          }
        }
      }

      // index names the hero whose panel is drawn without darkening, and -1 darkens them all. The
      // potion target step (8) highlights the target instead of the actor.
      int index;
      switch (currentState.value)
      {
      case 0:
      case 1:
      case 2:
        index = currentIndex;
        break;

      case 7:
        index = currentIndex;
        break;

      case 8:
        index = skillTargetSlot;
        break;

      case 11:
        index = currentIndex;
        break;

      default:
        index = -1;
        break;
      }
      // drawBackground repaints the panels into the battle buffer, and only when needsRedraw is
      // set.
      drawBackground(GameState.world.bufferGraphics, index);
      g.setClip(0, 0, ScreenLayout.screenWidth, ScreenLayout.screenHeight);
      int position[] = new int[2];
      switch (currentState.value)
      {
      case 0:
      case 1:
        {
          // All five labels are drawn in white, then the label at the top position is drawn again
          // in red.
          g.setColor(0xffffff);
          for (int i = 0; i < 5; i++)
          {
            g.drawString(menuLabels[i], menuOffsets[i][0] + ScreenLayout.menuWidth, menuOffsets[i][1] + ScreenLayout.menuHeight, 17);
          }

          g.setColor(0xff0000);
          int selectedIndex = 0;
          // The top label is (5 - menuSelection) % 5, so selection 2 puts label 3 on top.
          if (menuSelection != 0)
          {
            selectedIndex = 5 - menuSelection;
          }
          g.drawString(menuLabels[selectedIndex], menuOffsets[selectedIndex][0] + ScreenLayout.menuWidth, menuOffsets[selectedIndex][1] + ScreenLayout.menuHeight, 17);
          break;
        }

      case 2:
        drawEnemyAura(g, targetIndex);
        break;

      case 6:
        for (int i = 0; i < enemies.length; i++)
        {
          if (enemies[i].hit)
          {
            position[0] = enemies[i].x;
            position[1] = enemies[i].y;
            // The damage number rises one pixel per frame of actionTimer. It is shifted left 5
            // pixels per digit to centre the 10-pixel digits on the enemy: a damage of 123 starts
            // 15 pixels left of x.
            GameUtil.drawDigitsRight(g, damageImage, position[0] - GameUtil.countDigits(enemies[i].damage) * 5, position[1] - actionTimer, 10, 11, GameUtil.countDigits(enemies[i].damage), enemies[i].damage);
          }
        }

        break;

      case 7:
        {
          drawBattleFrame(g);
          // The list panel is a 176 by 200 box centred on screen. The translation is undone before
          // the case ends.
          g.translate((ScreenLayout.screenWidth - 176) / 2, (ScreenLayout.screenHeight - 200) / 2);
          GameUtil.drawScrollbar(165, 13, potionSlots != null ? potionSlots.length : 0, 100, potionScroll, g, 4);
          if (potionSlots != null)
          {
            // Up to five rows are shown from potionScroll, 21 pixels apart. Column 6 of the potion
            // stats gives the type: type 0 is always drawn light.
            for (int row = potionScroll; row < potionScroll + 5 && row < potionSlots.length; row++)
            {
              int stats[];
              if ((stats = ItemCatalog.getItemStats(Config.slots[potionSlots[row]][0]))[6] == 0)
              {
                g.setColor(0xf8f1de);
              } else
              if (stats[6] == 1)
              {
                // revive items are greyed out while nobody is down
                if (anyAllyDown())
                {
                  g.setColor(0xf8f1de);
                } else
                {
                  g.setColor(0x333333);
                }
              }
              g.drawString(ItemCatalog.getItemName(Config.slots[potionSlots[row]][0]), 88, 10 + (row - potionScroll) * 21, 17);
            }

            g.drawImage(GameState.world.mapPanel.cursorImage, 80, (potionCursor + 1) * 21, 0);
          }
          g.setColor(0xf8f1de);
          // descriptionLines must already be set when steps 7 and 11 are painted. handleKey fills
          // it on entry and on every cursor move.
          for (int i = 0; i < descriptionLines.length; i++)
          {
            g.drawString(descriptionLines[i], 5, 135 + i * 21, 0);
          }

          g.translate(-(ScreenLayout.screenWidth - 176) / 2, -(ScreenLayout.screenHeight - 200) / 2);
          g.setClip(0, 0, ScreenLayout.screenWidth, ScreenLayout.screenHeight);
          break;
        }

      case 8:
        drawTargetMarker(g, skillTargetSlot);
        break;

      case 9:
        for (int i = 0; i < allies.length; i++)
        {
          if (allies[i].healHp != 0 || allies[i].healMp != 0)
          {
            position[0] = allies[i].x;
            position[1] = allies[i].y;
            effectAnim.paint(g, position[0], position[1]);
            if (allies[i].healHp != 0)
            {
              // Heal numbers rise with the effect frame, with the hp number drawn 11 pixels above
              // the mp number.
              GameUtil.drawDigitsRight(g, healImage, position[0] - GameUtil.countDigits(allies[i].healHp) * 5, position[1] - effectAnim.frameIndex - 11, 10, 11, GameUtil.countDigits(allies[i].healHp), allies[i].healHp);
            }
            if (allies[i].healMp != 0)
            {
              GameUtil.drawDigitsRight(g, energyImage, position[0] - GameUtil.countDigits(allies[i].healMp) * 5, position[1] - effectAnim.frameIndex, 10, 11, GameUtil.countDigits(allies[i].healMp), allies[i].healMp);
            }
          }
        }

        break;

      case 11:
        drawBattleFrame(g);
        g.translate((ScreenLayout.screenWidth - 176) / 2, (ScreenLayout.screenHeight - 200) / 2);
        g.setColor(0xf8f1de);
        g.setClip(0, 0, ScreenLayout.screenWidth, ScreenLayout.screenHeight);
        for (int row = skillScroll; row < skillScroll + 5 && row < GameState.units[currentIndex].skillList.length; row++)
        {
          // A skill is usable when mp reaches magic divided by column 2 of its table row: magic 60
          // with a divisor of 4 costs 15 mp. Skills the hero cannot pay for are drawn grey.
          if (GameState.units[currentIndex].energy >= GameState.units[currentIndex].magicPower / GameConstants.skillTable[GameState.units[currentIndex].skillList[row]][2])
          {
            g.setColor(0xffffff);
          } else
          {
            g.setColor(0x333333);
          }
          g.drawString(GameConstants.skillNames[GameState.units[currentIndex].skillList[row]], 10, 10 + (row - skillScroll) * 21, 0);
        }

        g.setColor(0xffffff);
        g.drawRect(5, 10 + skillCursor * 21, 146, 21);
        for (int i = 0; i < descriptionLines.length; i++)
        {
          g.drawString(descriptionLines[i], 10, 135 + i * 21, 0);
        }

        GameUtil.drawScrollbar(165, 13, GameState.units[currentIndex].skillList.length, 100, skillScroll, g, 4);
        g.translate(-(ScreenLayout.screenWidth - 176) / 2, -(ScreenLayout.screenHeight - 200) / 2);
        break;

      // Column 4 of the skill table gives the target kind: 0 marks an enemy, 1 marks a hero.
      case 13:
        if (GameConstants.skillTable[selectedSkill][4] == 0)
        {
          drawEnemyAura(g, targetIndex);
        } else
        if (GameConstants.skillTable[selectedSkill][4] == 1)
        {
          drawTargetMarker(g, skillTargetSlot);
        }
        break;

      case 21:
        for (int i = 0; i < allies.length; i++)
        {
          if (allies[i].hit)
          {
            position[0] = allies[i].x;
            position[1] = allies[i].y;
            GameUtil.drawDigitsRight(g, damageImage, position[0] - GameUtil.countDigits(allies[i].damage) * 5, position[1] - actionTimer, 10, 11, GameUtil.countDigits(allies[i].damage), allies[i].damage);
          }
        }

        break;

      case 24:
        GameState.world.drawDialog(g);
        break;

      case 27:
        GameUtil.drawMessageBox(g, "\u9003\u8dd1\u5931\u8d25");
        break;

      case 39:
        // Steps 39 and 40 show the follower's animation 1 at the menu centre. Step 39 also plays
        // the effect on every hero.
        GameState.world.follower.anim.setAnimIndex(1);
        GameState.world.follower.anim.paint(g, ScreenLayout.menuWidth, ScreenLayout.menuHeight);
        for (int i = 0; i < allies.length; i++)
        {
          effectAnim.paint(g, allies[i].x, allies[i].y);
        }

        break;

      case 40:
        GameState.world.follower.anim.setAnimIndex(1);
        GameState.world.follower.anim.paint(g, ScreenLayout.menuWidth, ScreenLayout.menuHeight);
        GameUtil.drawMessageBox(g, "\u83b7\u5f97\u5ba0\u7269\u795d\u798f");
        break;

      default:
        break;
      }
    } else
    {
      GameUtil.fillBackground(g, 0);
    }
    // These messages are drawn over either mode, including automatic battles.
    switch (currentState.value)
    {
    case 35:
      {
        // This total must match the one in handleKey step 35: 50 per enemy plus each level
        // squared, plus 2000 for monsterId 4, shared equally. Two enemies of levels 3 and 5 with
        // three heroes give (100 + 9 + 25) / 3 = 44.
        int totalExp = enemies.length * 50;
        for (int i = 0; i < enemies.length; i++)
        {
          if (enemies[i].monsterId == 4)
          {
            totalExp += 2000;
          }
          totalExp += enemies[i].level * enemies[i].level;
        }

        int expPerUnit = totalExp / allies.length;
        GameUtil.drawMessageBox(g, (new StringBuffer()).append(GameConstants.characterNames[GameState.units[currentIndex].type]).append("\u83b7\u5f97").append(expPerUnit).append("\u7ecf\u9a8c").toString());
        // Showing the experience message clears BaseWidget.scriptedBattle, the flag that blocks
        // fleeing in handleKey.
        BaseWidget.scriptedBattle = false;
        return;
      }

    case 36:
      GameUtil.drawMessageBox(g, (new StringBuffer()).append(GameConstants.characterNames[GameState.units[currentIndex].type]).append("\u5347\u7ea7").toString());
      return;

    case 37:
      GameUtil.drawMessageBox(g, (new StringBuffer()).append("\u83b7\u5f97").append(ItemCatalog.getItemName(rewardList[rewardIndex][0])).append("*").append(rewardList[rewardIndex][1]).toString());
      return;

    case 38:
      {
        String name = null;
        // Looks for the skill whose level column (0) equals the hero's level and whose type column
        // (3) matches the hero. The last matching entry wins.
        for (int i = 0; i < GameConstants.skillTable.length; i++)
        {
          if (GameConstants.skillTable[i][0] == GameState.units[currentIndex].level && GameConstants.skillTable[i][3] == GameState.units[currentIndex].type)
          {
            name = GameConstants.skillNames[i];
          }
        }

        GameUtil.drawMessageBox(g, (new StringBuffer()).append(GameConstants.characterNames[GameState.units[currentIndex].type]).append("\u9886\u609f").append(name).append("\u6280\u80fd").toString());
        return;
      }

    default:
      // Automatic battles show a status line while both sides still have someone standing.
      if (GameState.autoBattle && findFirstAliveEnemy() != -1 && findFirstAliveAlly() != -1)
      {
        GameUtil.fillBackground(g, 0);
        g.setColor(0xffffff);
        g.drawString("\u81ea\u52a8\u6218\u6597\u4e2d", ScreenLayout.menuWidth, ScreenLayout.menuHeight, 17);
      }
      return;
    }
  }

  /**
   * Handles one key code for the current step. Confirm is 53 (the 5 key) or -5, and cancel is 35
   * (#) or -7. Keys 2 and 8 (50, 56) with -1 and -2 move lists, and keys 4 and 6 (52, 54) with -3
   * and -4 join them for turning the ring and cycling targets. Steps not listed ignore keys.
   */
  public final void handleKey(int keyCode)
  {
    switch (currentState.value)
    {
    case 1:
      switch (keyCode)
      {
      case -5:
      case 53:
        {
          // Confirm is ignored while the ring is turning, so menuSelection always matches the
          // label on top.
          if (scrollingUp || scrollingDown)
          {
            return;
          }
          // A tutorial round accepts only one choice. Rounds 0 and 1 need selection 0, round 2
          // needs 4, round 3 needs 1 for hero 0 and 4 for hero 1, and round 4 needs 4. A wrong
          // choice shows a panel, then replays the menu intro with the ring reset.
          if (GameState.tutorial)
          {
            if (roundCount == 0 && menuSelection != 0)
            {
              GameState.world.openScriptPage(GameWorld.lastScriptPage + 1);
              currentState.value = 24;
              prependState(0, currentState);
              menuSelection = 0;
              for (int i = 0; i < menuOffsets.length; i++)
              {
                menuOffsets[i][0] = 0;
                menuOffsets[i][1] = 0;
              }

              return;
            }
            if (roundCount == 1 && menuSelection != 0)
            {
              GameState.world.openScriptPage(GameWorld.lastScriptPage + 3);
              currentState.value = 24;
              prependState(0, currentState);
              menuSelection = 0;
              for (int i = 0; i < menuOffsets.length; i++)
              {
                menuOffsets[i][0] = 0;
                menuOffsets[i][1] = 0;
              }

              return;
            }
            if (roundCount == 2 && menuSelection != 4)
            {
              GameState.world.openScriptPage(GameWorld.lastScriptPage + 5);
              currentState.value = 24;
              prependState(0, currentState);
              menuSelection = 0;
              for (int i = 0; i < menuOffsets.length; i++)
              {
                menuOffsets[i][0] = 0;
                menuOffsets[i][1] = 0;
              }

              return;
            }
            if (roundCount == 3)
            {
              if (currentIndex == 0 && menuSelection != 1)
              {
                GameState.world.openScriptPage(GameWorld.lastScriptPage + 7);
                currentState.value = 24;
                prependState(0, currentState);
                menuSelection = 0;
                for (int i = 0; i < menuOffsets.length; i++)
                {
                  menuOffsets[i][0] = 0;
                  menuOffsets[i][1] = 0;
                }

                return;
              }
              if (currentIndex == 1 && menuSelection != 4)
              {
                GameState.world.openScriptPage(GameWorld.lastScriptPage + 9);
                currentState.value = 24;
                prependState(0, currentState);
                menuSelection = 0;
                for (int i = 0; i < menuOffsets.length; i++)
                {
                  menuOffsets[i][0] = 0;
                  menuOffsets[i][1] = 0;
                }

                return;
              }
            } else
            if (roundCount == 4 && menuSelection != 4)
            {
              GameState.world.openScriptPage(GameWorld.lastScriptPage + 9);
              currentState.value = 24;
              prependState(0, currentState);
              menuSelection = 0;
              for (int i = 0; i < menuOffsets.length; i++)
              {
                menuOffsets[i][0] = 0;
                menuOffsets[i][1] = 0;
              }

              return;
            }
          }
          switch (menuSelection)
          {
          // Selection 0 targets the first living enemy and enters target choice (2).
          case 0:
            for (int i = 0; i < enemies.length; i++)
            {
              if (!enemies[i].dead)
              {
                targetIndex = i;
                break;
              }
            }

            currentState.value = 2;
            return;

          // Selection 1 opens the potion list (7). potionSlots holds potion slot indices and is null
          // when there are none; the description then shows a fixed message instead.
          case 1:
            potionScroll = 0;
            potionCursor = 0;
            currentState.value = 7;
            potionSlots = ItemCatalog.getPotionIndices();
            if (potionSlots == null)
            {
              descriptionLines = GameUtil.wrapText(166, "\u65e0\u9053\u5177");
              return;
            }
            descriptionLines = GameUtil.wrapText(166, ItemCatalog.getItemFullDescription(Config.slots[potionSlots[potionScroll + potionCursor]][0]));
            return;

          // Selection 2 passes this hero's turn through step 10.
          case 2:
            currentState.value = 10;
            return;

          // Selection 3 tries to flee on a 50% roll, refused while BaseWidget.scriptedBattle is set.
          // Success sets fainted heroes to 1 hp and leaves through state 1. Failure shows a
          // message (27), and confirming that message passes the turn.
          case 3:
            {
              boolean canFlee = true;
              if (BaseWidget.scriptedBattle)
              {
                canFlee = false;
              }
              if (GameUtil.randomInt(100) < 50 && canFlee)
              {
                for (int i = 0; i < allies.length; i++)
                {
                  if (allies[i].fainted)
                  {
                    GameState.units[i].hp = 1;
                  }
                }

                // A blessing's saved stats are put back here too, as on victory.
                if (petBlessing)
                {
                  for (int i = 0; i < GameState.units.length; i++)
                  {
                    GameState.units[i].attackPower = GameState.units[i].savedAttack;
                    GameState.units[i].magicPower = GameState.units[i].savedMagic;
                    GameState.units[i].defensePower = GameState.units[i].savedDefense;
                    GameState.units[i].critRate = GameState.units[i].savedCritRate;
                  }

                }
                GameState.enterState(1);
                return;
              }
              currentState.value = 27;
              return;
            }

          // Selection 4 opens the skill list (11) with the first skill's description, so skillList
          // must hold at least one entry.
          case 4:
            currentState.value = 11;
            skillCursor = 0;
            skillScroll = 0;
            descriptionLines = GameUtil.wrapText(166, GameConstants.skillDescriptions[GameState.units[currentIndex].skillList[0]]);
            return;

          default:
            return;
          }
        }

      case -4:
      case -2:
      case 54:
      case 56:
        if (!scrollingUp && !scrollingDown)
        {
          scrollingDown = true;
        }
        return;

      case -3:
      case -1:
      case 50:
      case 52:
        if (!scrollingUp && !scrollingDown)
        {
          scrollingUp = true;
        }
        return;

      default:
        return;
      }

    case 2:
      switch (keyCode)
      {
      case -7:
      case 35:
        // Cancel decrements currentIndex because step 10 increments it, which brings the same
        // hero's menu back.
        currentIndex--;
        currentState.value = 10;
        return;

      case -5:
      case 53:
        // The tutorial requires enemy 0 in round 0 and enemy 2 in round 1. Any other target shows
        // a panel, and target choice then resumes.
        if (GameState.tutorial)
        {
          if (roundCount == 0 && targetIndex != 0)
          {
            GameState.world.openScriptPage(GameWorld.lastScriptPage + 1);
            currentState.value = 24;
            prependState(2, currentState);
            return;
          }
          if (roundCount == 1 && targetIndex != 2)
          {
            GameState.world.openScriptPage(GameWorld.lastScriptPage + 3);
            currentState.value = 24;
            prependState(2, currentState);
            return;
          }
        }
        // The attack queues the walk to the enemy (3) and the attack effect (15). A plain attack
        // passes type + skillTable.length as the effect id, so attack ids sit after every skill
        // id.
        enemies[targetIndex].hit = true;
        chooseTargetFacing(true);
        prependState(3, currentState);
        prependState(15, currentState);
        attackEffect = new AttackEffect(GameState.units[currentIndex].type, enemies[targetIndex].monsterId, this, GameState.units[currentIndex].type + GameConstants.skillTable.length, false);
        advanceState();
        return;

      case -4:
      case -2:
      case 54:
      case 56:
        // Cycling skips dead enemies and wraps around. It needs at least one living enemy to stop.
        do
        {
          targetIndex = ++targetIndex % enemies.length;
        } while (enemies[targetIndex].dead);
        return;

      case -3:
      case -1:
      case 50:
      case 52:
        do
        {
          targetIndex--;
          if (targetIndex < 0)
          {
            targetIndex = enemies.length - 1;
          }
        } while (enemies[targetIndex].dead);
        return;

      default:
        return;
      }

    case 7:
      switch (keyCode)
      {
      case -7:
      case 35:
        currentIndex--;
        currentState.value = 10;
        return;

      case -5:
      case 53:
        {
          if (potionSlots == null)
          {
            return;
          }
          int props[];
          // potionStats is indexed by item id minus 90. Type 1 potions (column 6) are refused
          // while no hero has fainted.
          if ((props = ItemCatalog.potionStats[Config.slots[potionSlots[potionScroll + potionCursor]][0] - 90])[6] == 1 && !anyAllyDown())
          {
            return;
          }
          // The first target is the first standing hero for type 0 potions and the first fainted
          // hero for type 1.
          currentState.value = 8;
          for (int i = 0; i < allies.length; i++)
          {
            if (props[6] == 0)
            {
              if (!allies[i].fainted)
              {
                skillTargetSlot = i;
                break;
              }
            } else
            if (props[6] == 1 && allies[i].fainted)
            {
              skillTargetSlot = i;
              break;
            }
          }

          needsRedraw = true;
          return;
        }

      case -2:
      case 56:
        // The cursor moves within the five visible rows, and scrolling takes over at the bottom
        // row. The description follows the highlighted potion.
        if (potionSlots != null && potionCursor + potionScroll + 1 < potionSlots.length)
        {
          if (potionCursor < 4)
          {
            potionCursor++;
            descriptionLines = GameUtil.wrapText(166, ItemCatalog.getItemFullDescription(Config.slots[potionSlots[potionScroll + potionCursor]][0]));
            return;
          }
          potionScroll++;
          descriptionLines = GameUtil.wrapText(166, ItemCatalog.getItemFullDescription(Config.slots[potionSlots[potionScroll + potionCursor]][0]));
        }
        return;

      case -1:
      case 50:
        if (potionSlots != null && potionCursor + potionScroll - 1 >= 0)
        {
          if (potionCursor == 0)
          {
            potionScroll--;
            descriptionLines = GameUtil.wrapText(166, ItemCatalog.getItemFullDescription(Config.slots[potionSlots[potionScroll + potionCursor]][0]));
            return;
          }
          potionCursor--;
          descriptionLines = GameUtil.wrapText(166, ItemCatalog.getItemFullDescription(Config.slots[potionSlots[potionScroll + potionCursor]][0]));
        }
        return;

      default:
        return;
      }

    case 8:
      switch (keyCode)
      {
      case -7:
      case 35:
        currentState.value = 7;
        return;

      case -5:
      case 53:
        // The tutorial requires hero 0 as the potion target.
        if (GameState.tutorial && skillTargetSlot != 0)
        {
          GameState.world.openScriptPage(GameWorld.lastScriptPage + 7);
          currentState.value = 24;
          prependState(8, currentState);
          return;
        }
        currentState.value = 9;
        // The heal is a percentage of the maximum plus a flat bonus, computed in 16.16 fixed
        // point. maxHp 200 with 30% and 10 flat: (200 << 16) / 100 * 30 >> 16 = 60, plus 10 gives
        // 70. This stats row is picked by item id % 10.
        allies[skillTargetSlot].healHp = ((GameState.units[skillTargetSlot].maxHp << 16) / 100 * ItemCatalog.potionStats[Config.slots[potionSlots[potionScroll + potionCursor]][0] % 10][2]
                >> 16) + ItemCatalog.potionStats[Config.slots[potionSlots[potionScroll + potionCursor]][0] % 10][3];
        allies[skillTargetSlot].healMp = ((GameState.units[skillTargetSlot].maxEnergy << 16) / 100 * ItemCatalog.potionStats[Config.slots[potionSlots[potionScroll + potionCursor]][0] % 10][4]
                >> 16) + ItemCatalog.potionStats[Config.slots[potionSlots[potionScroll + potionCursor]][0] % 10][5];
        // One potion is taken from its slot before the effect plays. Step 9 then applies the heal.
        Config.removeFromSlots(potionSlots[potionScroll + potionCursor], 1);
        return;

      case -4:
      case -2:
      case 54:
      case 56:
        {
          int props[];
          do
          {
            // Cycling skips fainted heroes for type 0 potions and standing heroes for type 1.
            skillTargetSlot = ++skillTargetSlot % allies.length;
          } while ((props = ItemCatalog.potionStats[Config.slots[potionSlots[potionScroll + potionCursor]][0] - 90])[6] == 0 ? allies[skillTargetSlot].fainted
                  : props[6] != 1 || !allies[skillTargetSlot].fainted);
          needsRedraw = true;
          return;
        }

      case -3:
      case -1:
      case 50:
      case 52:
        {
          int props[];
          do
          {
            skillTargetSlot--;
            if (skillTargetSlot < 0)
            {
              skillTargetSlot = allies.length - 1;
            }
          } while ((props = ItemCatalog.potionStats[Config.slots[potionSlots[potionScroll + potionCursor]][0] - 90])[6] == 0 ? allies[skillTargetSlot].fainted
                  : props[6] != 1 || !allies[skillTargetSlot].fainted);
          needsRedraw = true;
          return;
        }

      default:
        return;
      }

    case 11:
      switch (keyCode)
      {
      case -7:
      case 35:
        currentIndex--;
        currentState.value = 10;
        return;

      case -5:
      case 53:
        if (GameState.tutorial)
        {
          // Tutorial round 2 requires the first skill and round 3 the third. Any other choice
          // shows a panel.
          if (roundCount == 2 && skillScroll + skillCursor != 0)
          {
            GameState.world.openScriptPage(GameWorld.lastScriptPage + 5);
            currentState.value = 24;
            prependState(11, currentState);
            return;
          }
          if (roundCount == 3 && skillScroll + skillCursor != 2)
          {
            GameState.world.openScriptPage(GameWorld.lastScriptPage + 9);
            currentState.value = 24;
            prependState(11, currentState);
            return;
          }
        }
        // With too little mp, confirm does nothing. Otherwise step 13 starts with the first living
        // enemy or the first standing hero as target, depending on column 4 of the skill.
        if (GameState.units[currentIndex].energy >= GameState.units[currentIndex].magicPower / GameConstants.skillTable[GameState.units[currentIndex].skillList[skillScroll + skillCursor]][2])
        {
          currentState.value = 13;
          selectedSkill = GameState.units[currentIndex].skillList[skillScroll + skillCursor];
          if (GameConstants.skillTable[selectedSkill][4] == 0)
          {
            for (int i = 0; i < enemies.length; i++)
            {
              if (!enemies[i].dead)
              {
                targetIndex = i;
                return;
              }
            }

            return;
          }
          if (GameConstants.skillTable[selectedSkill][4] == 1)
          {
            for (int i = 0; i < allies.length; i++)
            {
              if (!allies[i].fainted)
              {
                skillTargetSlot = i;
                return;
              }
            }

          }
        }
        return;

      case -2:
      case 56:
        if (skillCursor + skillScroll + 1 < GameState.units[currentIndex].skillList.length)
        {
          if (skillCursor < 4)
          {
            skillCursor++;
          } else
          {
            skillScroll++;
          }
          descriptionLines = GameUtil.wrapText(166, GameConstants.skillDescriptions[GameState.units[currentIndex].skillList[skillScroll + skillCursor]]);
        }
        return;

      case -1:
      case 50:
        if (skillCursor + skillScroll - 1 >= 0)
        {
          if (skillCursor > 0)
          {
            skillCursor--;
          } else
          {
            skillScroll--;
          }
          descriptionLines = GameUtil.wrapText(166, GameConstants.skillDescriptions[GameState.units[currentIndex].skillList[skillScroll + skillCursor]]);
        }
        return;

      default:
        return;
      }

    case 13:
      switch (keyCode)
      {
      case -7:
      case 35:
        currentState.value = 11;
        return;

      case -5:
      case 53:
        if (GameState.tutorial && roundCount == 2 && targetIndex != 2)
        {
          GameState.world.openScriptPage(GameWorld.lastScriptPage + 5);
          currentState.value = 24;
          prependState(13, currentState);
          return;
        }
        // The mp cost is paid on confirm, before the effect runs.
        GameState.units[currentIndex].energy -= GameState.units[currentIndex].magicPower / GameConstants.skillTable[selectedSkill][2];
        if (GameConstants.skillTable[selectedSkill][4] == 0)
        {
          chooseTargetFacing(true);
          prependState(3, currentState);
          prependState(15, currentState);
          // Enemy-targeted skills use the same walk-and-effect chain as a plain attack, with the
          // skill id as the effect id.
          attackEffect = new AttackEffect(GameState.units[currentIndex].type, enemies[targetIndex].monsterId, this, selectedSkill, false);
          advanceState();
          return;
        }
        if (GameConstants.skillTable[selectedSkill][4] == 1)
        {
          // Hero-targeted skills heal 30% of the target's maximum hp through step 9: maxHp 150
          // heals 45.
          allies[skillTargetSlot].healHp = GameState.units[skillTargetSlot].maxHp * 30 / 100;
          prependState(9, currentState);
          advanceState();
        }
        return;

      case -4:
      case -2:
      case 54:
      case 56:
        if (GameConstants.skillTable[selectedSkill][4] == 0)
        {
          do
          {
            targetIndex = ++targetIndex % enemies.length;
          } while (enemies[targetIndex].dead);
          return;
        }
        if (GameConstants.skillTable[selectedSkill][4] == 1)
        {
          do
          {
            skillTargetSlot = ++skillTargetSlot % allies.length;
          } while (allies[skillTargetSlot].fainted);
        }
        return;

      case -3:
      case -1:
      case 50:
      case 52:
        if (GameConstants.skillTable[selectedSkill][4] == 0)
        {
          do
          {
            targetIndex--;
            if (targetIndex < 0)
            {
              targetIndex = enemies.length - 1;
            }
          } while (enemies[targetIndex].dead);
          return;
        }
        if (GameConstants.skillTable[selectedSkill][4] == 1)
        {
          do
          {
            skillTargetSlot--;
            if (skillTargetSlot < 0)
            {
              skillTargetSlot = allies.length - 1;
            }
          } while (allies[skillTargetSlot].fainted);
        }
        return;

      default:
        return;
      }

    case 24:
      switch (keyCode)
      {
      case -5:
      case 53:
        // The dialog closes only once it reports that it has finished.
        if (GameState.world.scriptPanel.tick())
        {
          advanceState();
        }
        return;

      default:
        return;
      }

    case 27:
      switch (keyCode)
      {
      case -5:
      case 53:
        currentState.value = 10;
        return;

      default:
        return;
      }

    case 35:
      switch (keyCode)
      {
      case -5:
      case 53:
        {
          int totalExp = enemies.length * 50;
          for (int i = 0; i < enemies.length; i++)
          {
            if (enemies[i].monsterId == 4)
            {
              totalExp += 2000;
            }
            totalExp += enemies[i].level * enemies[i].level;
          }

          int expPerUnit = totalExp / allies.length;
          // When gainExp returns true, a level-up message (36) follows. Otherwise the next hero's
          // experience message follows, or, after the last hero, the rewards (37).
          if (GameState.units[currentIndex].gainExp(expPerUnit))
          {
            prependState(36, currentState);
          } else
          if (currentIndex + 1 == allies.length)
          {
            prependState(37, currentState);
          } else
          {
            prependState(35, currentState);
            currentIndex++;
          }
          advanceState();
          return;
        }

      default:
        return;
      }

    case 36:
      switch (keyCode)
      {
      case -5:
      case 53:
        {
          int next;
          // A level-up that leaves more entries in skillList than previousSkillCount first announces the
          // new skill (38).
          if (GameState.units[currentIndex].skillList.length > GameState.units[currentIndex].previousSkillCount)
          {
            next = 38;
          } else
          if (currentIndex + 1 == allies.length)
          {
            next = 37;
          } else
          {
            currentIndex++;
            next = 35;
          }
          prependState(next, currentState);
          advanceState();
          return;
        }

      default:
        return;
      }

    case 37:
      switch (keyCode)
      {
      case -5:
      case 53:
        // Each confirm stores the reward shown and moves on, including row 0 with the experience
        // amount. After the last row the battle ends through state 1.
        Config.addToSlots(rewardList[rewardIndex][0], rewardList[rewardIndex][1]);
        if (rewardIndex + 1 == rewardList.length)
        {
          if (GameState.tutorial)
          {
            // Tutorial battles refill the mp of the first two units, which assumes at least two.
            // The tutorial flag is cleared either way.
            GameState.units[0].energy = GameState.units[0].maxEnergy;
            GameState.units[1].energy = GameState.units[1].maxEnergy;
          }
          GameState.tutorial = false;
          GameState.enterState(1);
          return;
        }
        rewardIndex++;
        return;

      default:
        return;
      }

    case 38:
      switch (keyCode)
      {
      case -5:
      case 53:
        {
          int next;
          if (currentIndex + 1 == allies.length)
          {
            next = 37;
          } else
          {
            currentIndex++;
            next = 35;
          }
          prependState(next, currentState);
          advanceState();
          return;
        }

      default:
        return;
      }

    case 40:
      // Any key clears the follower animation's frame entries and moves on from the blessing
      // message.
      GameState.world.follower.anim.animData.sheetImage = null;
      advanceState();
      return;

    default:
      return;
    }
  }

  // adds a node at the end of the parent chain
  private static void appendState(int value, TreeNode from)
  {
    // The appended node's next points back down. Only after the whole left chain of this base has
    // unwound does advanceState climb to that node, and next then leads back from it.
    TreeNode current;
    for (current = from; current.parent != null; current = current.parent);
    current.parent = new TreeNode(value);
    current.parent.next = current;
  }

  // adds a node at the end of the left chain
  private static void prependState(int value, TreeNode from)
  {
    // The new node links back through right, which advanceState follows to unwind. Successive
    // calls build a chain that runs in call order: prepending 39, 40 and 0 to a node runs the
    // node, then 39, 40 and 0.
    TreeNode current;
    for (current = from; current.left != null; current = current.left);
    current.left = new TreeNode(value);
    current.left.right = current;
  }

  // marks the current state as visited and moves to the next unvisited one;
  // when the tree is exhausted the state falls back to 10
  private void advanceState()
  {
    // Marks the node just finished as visited, then searches from it. The search descends left to
    // the first unvisited node. A visited node with no left child unwinds through right and cuts
    // that link, so finished nodes drop out of the tree. At a base with a parent, it climbs to
    // that unvisited parent.
    TreeNode current = currentState;
    boolean visitedFlag = true;
    outer:
    while (true)
    {
      current.visited = visitedFlag;
      while (currentState != null)
      {
        while (currentState != null)
        {
          if (!currentState.visited)
          {
            return;
          }
          if (currentState.left != null)
          {
            currentState = currentState.left;
            continue;
          }
          if (currentState.parent == null)
          {
            break;
          }
          currentState = currentState.parent;
        }
        if (currentState.parent != null && currentState.parent.visited)
        {
          currentState = currentState.parent;
          return;
        }
        // A node with no right link is a chain base. If it was added by appendState, the search
        // steps down through next and unlinks it. Otherwise the node itself is reused: its value
        // becomes 10 and it is marked unvisited, so the next search stops on it.
        if (currentState.right == null)
        {
          if (currentState.next != null)
          {
            currentState = currentState.next;
            currentState.parent.next = null;
            currentState.parent = null;
            continue;
          }
          currentState.value = 10;
          current = currentState;
          visitedFlag = false;
          continue outer;
        }
        currentState = currentState.right;
        currentState.left.right = null;
        currentState.left = null;
      }
      return;
    }
  }

  /**
   * Draws the bottom bar and every hero panel into g. It skips all work until needsRedraw is set
   * again.
   */
  private void drawBackground(Graphics g, int index)
  {
    if (!needsRedraw)
    {
      return;
    }
    needsRedraw = false;
    // The bar image is laid out in 16-pixel columns. The first column shows its left edge, middle
    // columns repeat its pixels 16 to 31, and the last column, anchored bottom-right (anchor 40),
    // shows its right edge. At width 176 the middle columns are 1 to 10, and the last column then
    // covers 160 to 176.
    g.setClip(0, 0, 16, ScreenLayout.screenHeight);
    g.drawImage(attributeBar, 0, ScreenLayout.screenHeight - attributeBar.getHeight(), 0);
    for (int i = 1; i < ScreenLayout.screenWidth >> 4; i++)
    {
      g.setClip(i << 4, 0, 16, ScreenLayout.screenHeight);
      g.drawImage(attributeBar, (i << 4) - 16, ScreenLayout.screenHeight - attributeBar.getHeight(), 0);
    }

    g.setClip(ScreenLayout.screenWidth - 16, 0, 16, ScreenLayout.screenHeight);
    g.drawImage(attributeBar, ScreenLayout.screenWidth, ScreenLayout.screenHeight, 40);
    // Panels are drawn using the unit type as the slot number, and every slot then gets the dark
    // overlay.
    for (int i = 0; i < GameState.units.length; i++)
    {
      if (GameState.units[i].type != index)
      {
        drawUnitPanel(g, GameState.units[i].type);
      }
      g.drawImage(darkOverlay, 3 + i * slotWidth, ScreenLayout.screenHeight - 50 + 4, 0);
    }

    // the selected hero's panel is drawn last so it is not darkened
    for (int i = 0; i < GameState.units.length; i++)
    {
      if (GameState.units[i].type == index)
      {
        drawUnitPanel(g, GameState.units[i].type);
      }
    }

  }

  /**
   * Draws one 78 by 42 hero panel at x = 3 + slot * slotWidth: portrait, level digits, hp bar and
   * mp bar, then the frame pieces on both sides. The portrait strip holds 31-pixel faces. Clipping
   * a 31 by 30 window and shifting the strip by type * 31 picks one face.
   */
  private void drawUnitPanel(Graphics g, int slot)
  {
    g.setClip(0, 0, ScreenLayout.screenWidth, ScreenLayout.screenHeight);
    g.setClip(3 + slot * slotWidth, ScreenLayout.screenHeight - 46, 78, 42);
    g.setColor(0x320800);
    g.fillRect(3 + slot * slotWidth, ScreenLayout.screenHeight - 46, 78, 42);
    g.setClip(13 + slot * slotWidth, ScreenLayout.screenHeight - 45, 31, 30);
    g.drawImage(headIcon, 13 + slot * slotWidth - GameState.units[slot].type * 31, ScreenLayout.screenHeight - 45, 0);
    GameUtil.drawDigitsLeft(g, GameState.world.mapPanel.digitImage, 59 + slot * slotWidth, ScreenLayout.screenHeight - 38, 5, 7, GameUtil.countDigits(GameState.units[slot].level), GameState.units[slot].level);
    g.setClip(0, 0, ScreenLayout.screenWidth, ScreenLayout.screenHeight);
    g.drawImage(levelIcon, 59 + slot * slotWidth, ScreenLayout.screenHeight - 40, 0);
    GameUtil.drawProgressBar(g, 13 + slot * slotWidth, ScreenLayout.screenHeight - 20, GameState.world.mapPanel.barFrameImage, GameState.world.mapPanel.hpBarImage, GameState.units[slot].hp, GameState.units[slot].maxHp,
            GameState.world.mapPanel.digitImage, GameState.world.mapPanel.barSeparatorImage, 60);
    GameUtil.drawProgressBar(g, 13 + slot * slotWidth, ScreenLayout.screenHeight - 10, GameState.world.mapPanel.barFrameImage, GameState.world.mapPanel.mpBarImage, GameState.units[slot].energy, GameState.units[slot].maxEnergy,
            GameState.world.mapPanel.digitImage, GameState.world.mapPanel.barSeparatorImage, 60);
    g.drawImage(gangBar, 3 + slot * slotWidth + 78 - 16, ScreenLayout.screenHeight - 50, 0);
    // The frame image is also drawn at the panel's left edge through drawTransformedRegion with
    // transform 1.
    GameUtil.drawTransformedRegion(gangBar, 0, 0, gangBar.getWidth(), gangBar.getHeight(), 3 + slot * slotWidth, ScreenLayout.screenHeight - 50, 1, g);
  }

  /**
   * Turns the enemy toward the acting hero along the axis with the larger distance, and restarts
   * its animation at frame 0. The action codes match walking: 2 toward a hero on the left, 3
   * toward the right, 0 toward a hero above, 1 toward one below.
   */
  private void setEnemyFacing()
  {
    if (facingDirection(allies[currentIndex].x, allies[currentIndex].y, enemies[targetIndex].x, enemies[targetIndex].y) == 0)
    {
      if (allies[currentIndex].x < enemies[targetIndex].x)
      {
        enemies[targetIndex].direction = 2;
      } else
      {
        enemies[targetIndex].direction = 3;
      }
    } else
    if (allies[currentIndex].y < enemies[targetIndex].y)
    {
      enemies[targetIndex].direction = 0;
    } else
    {
      enemies[targetIndex].direction = 1;
    }
    enemies[targetIndex].frame = 0;
  }

  /**
   * Same as setEnemyFacing, but turns the acting hero toward its target enemy with the same code
   * meanings.
   */
  private void setAllyFacing()
  {
    if (facingDirection(allies[currentIndex].x, allies[currentIndex].y, enemies[targetIndex].x, enemies[targetIndex].y) == 0)
    {
      if (allies[currentIndex].x < enemies[targetIndex].x)
      {
        allies[currentIndex].direction = 3;
      } else
      {
        allies[currentIndex].direction = 2;
      }
    } else
    if (allies[currentIndex].y < enemies[targetIndex].y)
    {
      allies[currentIndex].direction = 1;
    } else
    {
      allies[currentIndex].direction = 0;
    }
    allies[currentIndex].frame = 0;
  }

  // 0 when the horizontal distance dominates, 1 otherwise
  private static int facingDirection(int x1, int y1, int x2, int y2)
  {
    if (Math.abs(x1 - x2) > Math.abs(y1 - y2))
    {
      return 0;
    } else
    {
      return 1;
    }
  }

  /**
   * Paints the empty 176 by 200 list box centred on screen: a black fill with an orange inner
   * border and a divider at y 130 between the list and the description. The translation is undone
   * at the end, so callers must translate again to draw inside it.
   */
  private static void drawBattleFrame(Graphics g)
  {
    g.translate((ScreenLayout.screenWidth - 176) / 2, (ScreenLayout.screenHeight - 200) / 2);
    g.setColor(0);
    g.fillRect(0, 0, 176, 200);
    g.drawLine(0, 129, 176, 129);
    g.drawLine(0, 131, 176, 131);
    g.drawLine(0, 3, 176, 3);
    g.drawRect(0, 0, 176, 200);
    g.setColor(0xffbe64);
    g.drawRect(1, 1, 174, 198);
    g.setColor(0);
    g.drawRect(2, 2, 172, 196);
    g.drawLine(0, 201, 176, 201);
    g.setColor(0xffbe64);
    g.drawLine(1, 130, 174, 130);
    g.translate(-((ScreenLayout.screenWidth - 176) / 2), -((ScreenLayout.screenHeight - 200) / 2));
  }

  /**
   * Appends one [itemId, count] row, growing the array by one on each call; the first call creates
   * it. Existing rows are carried over by reference.
   */
  private void addReward(int itemId, int count)
  {
    if (rewardList == null)
    {
      rewardList = new int[1][2];
      rewardList[0][0] = itemId;
      rewardList[0][1] = count;
    } else
    {
      int newList[][] = new int[rewardList.length + 1][2];
      System.arraycopy(rewardList, 0, newList, 0, rewardList.length);
      newList[newList.length - 1][0] = itemId;
      newList[newList.length - 1][1] = count;
      rewardList = newList;
    }
  }

  /**
   * Draws the animated marker above an enemy. The marker is a strip of three 13-pixel frames
   * cycled by animTick % 3, clipped to a 13 by 50 window and anchored bottom-left (36). The gap is
   * 40 scaled units, shrinking for an enemy standing above its starting row: with both scales
   * equal, y 50 gives 40 - (64 - 50) = 26.
   */
  private void drawEnemyAura(Graphics g, int index)
  {
    int yOffset;
    if (enemies[index].y < (64 >> GameConstants.scaleMax - GameConstants.scaleShift))
    {
      yOffset = (40 >> GameConstants.scaleMax - GameConstants.scaleShift) - ((64 >> GameConstants.scaleMax - GameConstants.scaleShift) - enemies[index].y);
    } else
    {
      yOffset = 40 >> GameConstants.scaleMax - GameConstants.scaleShift;
    }
    g.setClip(enemies[index].x - 7, enemies[index].y - yOffset - 50, 13, 50);
    g.drawImage(targetFrame, enemies[index].x - 7 - animTick % 3 * 13, enemies[index].y - yOffset, 36);
  }

  /**
   * Draws selfFrame on the hero at index, 3 pixels below its position.
   */
  private void drawTargetMarker(Graphics g, int index)
  {
    g.setClip(0, 0, ScreenLayout.screenWidth, ScreenLayout.screenHeight);
    GameUtil.drawImageAligned(selfFrame, allies[index].x, allies[index].y + 3, 33, g);
  }

  /**
   * Draws a horizontal strip centred on menuHeight from battleBackground. Its left 49 pixels form
   * the left end, and its pixels 49 to 68 repeat in 20-pixel steps across the middle. The right
   * end draws the same 49 pixels through drawTransformedRegion with transform 1.
   */
  public final void drawBottomBar(Graphics g)
  {
    g.setClip(0, ScreenLayout.menuHeight - (battleBackground.getHeight() >> 1), 49, battleBackground.getHeight());
    g.drawImage(battleBackground, 0, ScreenLayout.menuHeight - (battleBackground.getHeight() >> 1), 0);
    for (int i = 49; i < ScreenLayout.screenWidth - 49; i += 20)
    {
      g.setClip(i, ScreenLayout.menuHeight - (battleBackground.getHeight() >> 1), 20, battleBackground.getHeight());
      g.drawImage(battleBackground, i - 49, ScreenLayout.menuHeight - (battleBackground.getHeight() >> 1), 0);
    }

    g.setClip(ScreenLayout.screenWidth - 49, ScreenLayout.menuHeight - (battleBackground.getHeight() >> 1), 49, battleBackground.getHeight());
    GameUtil.drawTransformedRegion(battleBackground, 0, 0, 49, battleBackground.getHeight(), ScreenLayout.screenWidth - 49, ScreenLayout.menuHeight - (battleBackground.getHeight() >> 1), 1, g);
  }

  // picks a free spot next to the target (enemy when direction is true, ally otherwise)
  // and stores it in targetX/targetY
  private boolean chooseTargetFacing(boolean direction)
  {
    // Only the first four priorities, the side positions, are tried. When a hero approaches, the
    // vertical side facing the hero comes first, then the horizontal side facing the hero. A hero
    // above and left of the enemy tries above, below, left, then right.
    int priority[] = {
            0, 1, 2, 3, 4, 5, 6, 7
    };
    if (direction)
    {
      if (allies[currentIndex].y < enemies[targetIndex].y)
      {
        priority[0] = 0;
        priority[1] = 1;
      } else
      {
        priority[0] = 1;
        priority[1] = 0;
      }
      if (allies[currentIndex].x < enemies[targetIndex].x)
      {
        priority[2] = 2;
        priority[3] = 3;
      } else
      {
        priority[2] = 3;
        priority[3] = 2;
      }
    } else
    {
      if (allies[currentIndex].y > enemies[targetIndex].y)
      {
        priority[0] = 0;
        priority[1] = 1;
      } else
      {
        priority[0] = 1;
        priority[1] = 0;
      }
      if (allies[currentIndex].x > enemies[targetIndex].x)
      {
        priority[2] = 2;
        priority[3] = 3;
      } else
      {
        priority[2] = 3;
        priority[3] = 2;
      }
    }
    // Candidates are the target's own box shifted 16 pixels. A candidate is taken if it overlaps
    // nothing but the mover and stays on the field. When none is free, targetX and targetY keep
    // their old values and false is returned.
    int ax1 = allies[currentIndex].x + allies[currentIndex].hitBox[0];
    int ay1 = allies[currentIndex].y + allies[currentIndex].hitBox[1];
    int ax2 = allies[currentIndex].x + allies[currentIndex].hitBox[2];
    int ay2 = allies[currentIndex].y + allies[currentIndex].hitBox[3];
    int ex1 = enemies[targetIndex].x + enemies[targetIndex].hitBox[0];
    int ey1 = enemies[targetIndex].y + enemies[targetIndex].hitBox[1];
    int ex2 = enemies[targetIndex].x + enemies[targetIndex].hitBox[2];
    int ey2 = enemies[targetIndex].y + enemies[targetIndex].hitBox[3];
    for (int i = 0; i < 4; i++)
    {
      switch (priority[i])
      {
      case 0:
        if (direction)
        {
          int idx3 = findCollidingUnit(ex1, ey1 - 16, ex2, ey2 - 16, currentIndex);
          if (idx3 == currentIndex || idx3 == -1)
          {
            targetX = enemies[targetIndex].x;
            targetY = enemies[targetIndex].y - 16;
            return true;
          }
        } else
        {
          // When an enemy approaches, the mover is excluded through its combined index,
          // targetIndex + allies.length.
          int idx2 = findCollidingUnit(ax1, ay1 - 16, ax2, ay2 - 16, targetIndex + allies.length);
          if (idx2 - allies.length == targetIndex || idx2 == -1)
          {
            targetX = allies[currentIndex].x;
            targetY = allies[currentIndex].y - 16;
            return true;
          }
        }
        break;

      case 1:
        if (direction)
        {
          int idx5 = findCollidingUnit(ex1, ey1 + 16, ex2, ey2 + 16, currentIndex);
          if (idx5 == currentIndex || idx5 == -1)
          {
            targetX = enemies[targetIndex].x;
            targetY = enemies[targetIndex].y + 16;
            return true;
          }
        } else
        {
          int idx4 = findCollidingUnit(ax1, ay1 + 16, ax2, ay2 + 16, targetIndex + allies.length);
          if (idx4 - allies.length == targetIndex || idx4 == -1)
          {
            targetX = allies[currentIndex].x;
            targetY = allies[currentIndex].y + 16;
            return true;
          }
        }
        break;

      case 2:
        if (direction)
        {
          int idx9 = findCollidingUnit(ex1 - 16, ey1, ex2 - 16, ey2, currentIndex);
          if (idx9 == currentIndex || idx9 == -1)
          {
            targetX = enemies[targetIndex].x - 16;
            targetY = enemies[targetIndex].y;
            return true;
          }
        } else
        {
          int idx8 = findCollidingUnit(ax1 - 16, ay1, ax2 - 16, ay2, targetIndex + allies.length);
          if (idx8 - allies.length == targetIndex || idx8 == -1)
          {
            targetX = allies[currentIndex].x - 16;
            targetY = allies[currentIndex].y;
            return true;
          }
        }
        break;

      case 3:
        if (direction)
        {
          int idx7 = findCollidingUnit(ex1 + 16, ey1, ex2 + 16, ey2, currentIndex);
          if (idx7 == currentIndex || idx7 == -1)
          {
            targetX = enemies[targetIndex].x + 16;
            targetY = enemies[targetIndex].y;
            return true;
          }
        } else
        {
          int idx6 = findCollidingUnit(ax1 + 16, ay1, ax2 + 16, ay2, targetIndex + allies.length);
          if (idx6 - allies.length == targetIndex || idx6 == -1)
          {
            targetX = allies[currentIndex].x + 16;
            targetY = allies[currentIndex].y;
            return true;
          }
        }
        break;

      case 4:
        if (direction)
        {
          int idx15 = findCollidingUnit(ex1 - 16, ey1 + 16, ex2 - 16, ey2 + 16, currentIndex);
          if (idx15 == currentIndex || idx15 == -1)
          {
            targetX = enemies[targetIndex].x - 16;
            targetY = enemies[targetIndex].y + 16;
            return true;
          }
        } else
        {
          int idx14 = findCollidingUnit(ax1 - 16, ay1 + 16, ax2 - 16, ay2 + 16, targetIndex + allies.length);
          if (idx14 - allies.length == targetIndex || idx14 == -1)
          {
            targetX = allies[currentIndex].x - 16;
            targetY = allies[currentIndex].y + 16;
            return true;
          }
        }
        break;

      case 5:
        if (direction)
        {
          int idx11 = findCollidingUnit(ex1 + 16, ey1 + 16, ex2 + 16, ey2 + 16, currentIndex);
          if (idx11 == currentIndex || idx11 == -1)
          {
            targetX = enemies[targetIndex].x + 16;
            targetY = enemies[targetIndex].y + 16;
            return true;
          }
        } else
        {
          int idx10 = findCollidingUnit(ax1 + 16, ay1 + 16, ax2 + 16, ay2 + 16, targetIndex + allies.length);
          if (idx10 - allies.length == targetIndex || idx10 == -1)
          {
            targetX = allies[currentIndex].x + 16;
            targetY = allies[currentIndex].y + 16;
            return true;
          }
        }
        break;

      case 6:
        if (direction)
        {
          int idx13 = findCollidingUnit(ex1 - 16, ey1 - 16, ex2 - 16, ey2 - 16, currentIndex);
          if (idx13 == currentIndex || idx13 == -1)
          {
            targetX = enemies[targetIndex].x - 16;
            targetY = enemies[targetIndex].y - 16;
            return true;
          }
        } else
        {
          int idx12 = findCollidingUnit(ax1 - 16, ay1 - 16, ax2 - 16, ay2 - 16, targetIndex + allies.length);
          if (idx12 - allies.length == targetIndex || idx12 == -1)
          {
            targetX = allies[currentIndex].x - 16;
            targetY = allies[currentIndex].y - 16;
            return true;
          }
        }
        break;

      case 7:
        if (direction)
        {
          int idx17 = findCollidingUnit(ex1 + 16, ey1 - 16, ex2 + 16, ey2 - 16, currentIndex);
          if (idx17 == currentIndex || idx17 == -1)
          {
            targetX = enemies[targetIndex].x + 16;
            targetY = enemies[targetIndex].y - 16;
            return true;
          }
        } else
        {
          int idx16 = findCollidingUnit(ax1 + 16, ay1 - 16, ax2 + 16, ay2 - 16, targetIndex + allies.length);
          if (idx16 - allies.length == targetIndex || idx16 == -1)
          {
            targetX = allies[currentIndex].x + 16;
            targetY = allies[currentIndex].y - 16;
            return true;
          }
        }
        break;

      default:
        break;
      }
    }

    return false;
  }

  // returns the index of the unit overlapping the box (enemies offset by allies.length),
  // -1 when the box is free and 100000 when it leaves the battle area
  private int findCollidingUnit(int ax1, int ay1, int ax2, int ay2, int self)
  {
    int ex1 = 0;
    int ey1 = 0;
    int ex2 = 0;
    int ey2 = 0;
    // The field check uses only the box's bottom edge vertically, which must lie from 31 to
    // screenHeight - 70. Horizontally the box must stay inside the screen.
    if (ay2 < 31 || ay2 > ScreenLayout.screenHeight - 70 || ax1 < 0 || ax2 > ScreenLayout.screenWidth)
    {
      return 100000;
    }
    // Heroes block even when fainted. rectsOverlap receives the four corners of each box.
    for (int i = 0; i < allies.length; i++)
    {
      if (i == self)
      {
        continue;
      }
      ex1 = allies[i].x + allies[i].hitBox[0];
      ey1 = allies[i].y + allies[i].hitBox[1];
      ex2 = allies[i].x + allies[i].hitBox[2];
      ey2 = allies[i].y + allies[i].hitBox[3];
      if (GameUtil.rectsOverlap(ax1, ay1, ax2, ay1, ax1, ay2, ax2, ay2, ex1, ey1, ex2, ey1, ex1, ey2, ex2, ey2))
      {
        return i;
      }
    }

    for (int i = 0; i < enemies.length; i++)
    {
      // Dead enemies never block, so units may stand where they fell.
      if (enemies[i].dead)
      {
        continue;
      }
      int idx = i + allies.length;
      if (idx == self)
      {
        continue;
      }
      ex1 = enemies[i].x + enemies[i].hitBox[0];
      ey1 = enemies[i].y + enemies[i].hitBox[1];
      ex2 = enemies[i].x + enemies[i].hitBox[2];
      ey2 = enemies[i].y + enemies[i].hitBox[3];
      if (GameUtil.rectsOverlap(ax1, ay1, ax2, ay1, ax1, ay2, ax2, ay2, ex1, ey1, ex2, ey1, ex1, ey2, ex2, ey2))
      {
        return i + allies.length;
      }
    }

    return -1;
  }

  /**
   * True if any hero has fainted. Type 1 potions are only offered and accepted when this holds.
   */
  private boolean anyAllyDown()
  {
    for (int i = 0; i < allies.length; i++)
    {
      if (allies[i].fainted)
      {
        return true;
      }
    }

    return false;
  }

  /**
   * Returns -1 when every hero has fainted, and automatic mode then skips the enemy blow.
   */
  private int findFirstAliveAlly()
  {
    for (int i = 0; i < allies.length; i++)
    {
      if (!allies[i].fainted)
      {
        return i;
      }
    }

    return -1;
  }

  /**
   * Returns -1 when every enemy is dead. Automatic mode then idles, and paint hides the status
   * line.
   */
  private int findFirstAliveEnemy()
  {
    for (int i = 0; i < enemies.length; i++)
    {
      if (!enemies[i].dead)
      {
        return i;
      }
    }

    return -1;
  }

  /**
   * Disposes every sprite. Outside automatic mode it also drops the created images, the effect
   * animation and the attack effect, but keeps the raw bytes so setupBattle can rebuild the images
   * without reloading.
   */
  public final void unloadResources()
  {
    if (allies != null)
    {
      for (int i = 0; i < allies.length; i++)
      {
        allies[i].dispose();
      }

    }
    if (enemies != null)
    {
      for (int i = 0; i < enemies.length; i++)
      {
        enemies[i].dispose();
      }

    }
    if (!GameState.autoBattle)
    {
      attributeBar = null;
      headIcon = null;
      gangBar = null;
      levelIcon = null;
      targetFrame = null;
      darkOverlay = null;
      selfFrame = null;
      healImage = null;
      damageImage = null;
      energyImage = null;
      criticalDamageImage = null;
      battleBackground = null;
      if (effectAnim != null)
      {
        effectAnim.release();
        effectAnim = null;
      }
      if (attackEffect != null)
      {
        attackEffect.dispose();
      }
      menuSelection = 0;
      rewardList = null;
      battleBackdrop = null;
      System.gc();
    }
  }

  /**
   * Does everything unloadResources does and also drops most raw image bytes, so loadImages must
   * run again before the next battle draws.
   */
  public final void releaseAll()
  {
    unloadResources();
    attributeBarData = null;
    headIconData = null;
    gangBarData = null;
    levelIconData = null;
    targetFrameData = null;
    darkOverlayData = null;
    selfFrameData = null;
    attackIconData = null;
    debuffIconData = null;
    buffIconData = null;
    critIconData = null;
  }

  /**
   * Horizontal distance between the left edges of neighbouring hero panels.
   */
  public int slotWidth;
  /**
   * Base node of the step tree. currentState is the node whose value is the active step.
   */
  public TreeNode rootState;
  public TreeNode currentState;
  public BattleHeroSprite allies[];
  public Monster enemies[];
  public AnimationPlayer effectAnim;
  /**
   * The attack effect for step 15. It is created just before that step and disposed once it
   * reports the next step.
   */
  public AttackEffect attackEffect;
  public Image attributeBar;
  public Image headIcon;
  public Image gangBar;
  public Image levelIcon;
  public Image targetFrame;
  public Image darkOverlay;
  public Image selfFrame;
  public Image healImage;
  public Image damageImage;
  public Image energyImage;
  public Image criticalDamageImage;
  public Image battleBackground;
  public byte attributeBarData[];
  public byte headIconData[];
  public byte gangBarData[];
  public byte levelIconData[];
  public byte targetFrameData[];
  public byte darkOverlayData[];
  public byte selfFrameData[];
  public byte attackIconData[];
  public byte debuffIconData[];
  public byte buffIconData[];
  public byte critIconData[];
  public byte battleBackgroundData[];
  public int menuOffsets[][];
  public int menuTargetOffsets[][];
  /**
   * Set by direction keys in step 1 and cleared by update once the ring has turned one place.
   */
  public boolean scrollingUp;
  public boolean scrollingDown;
  /**
   * Set whenever hp, mp or the highlighted hero changes. drawBackground clears it after
   * repainting.
   */
  public boolean needsRedraw;
  /**
   * Used in automatic mode only: true while heroes strike, false while enemies strike.
   */
  public boolean heroTurn;
  /**
   * Static, so the blessing flag is shared by every instance. It tells the victory code to restore
   * the saved stats.
   */
  public static boolean petBlessing = false;
  /**
   * Index of the ring position turned to the top, 0 to 4.
   */
  public int menuSelection;
  /**
   * The acting hero during hero turns, the targeted hero during enemy turns, and the hero being
   * reported during result messages.
   */
  public int currentIndex;
  /**
   * The enemy being targeted during hero turns, or acting during enemy turns.
   */
  public int targetIndex;
  /**
   * Counts every update call and drives the marker animation frames.
   */
  public int animTick;
  public int frameCounter;
  /**
   * Row of rewardList shown in step 37.
   */
  public int rewardIndex;
  /**
   * Potion list state: slot indices from ItemCatalog.getPotionIndices, then the scroll offset and
   * the cursor row (0 to 4), which are added to pick the entry.
   */
  public int potionSlots[];
  public int potionScroll;
  /**
   * Hero targeted by a potion or by a hero-targeted skill.
   */
  public int skillTargetSlot;
  public int potionCursor;
  /**
   * Frames spent so far in a damage step, running from 0 to 15.
   */
  public int actionTimer;
  /**
   * Completed enemy phases. The tutorial checks it to decide which choices are allowed.
   */
  public int roundCount;
  /**
   * Skill list scroll offset and cursor row (0 to 4), added together to index skillList.
   */
  public int skillScroll;
  public int skillCursor;
  /**
   * Skill table row chosen in step 11.
   */
  public int selectedSkill;
  public String descriptionLines[];
  /**
   * Rows of [item id, count]. Row 0 holds the experience amount.
   */
  public int rewardList[][];
  /**
   * Destination of the walking unit in steps 3 and 18, set by chooseTargetFacing.
   */
  public int targetX;
  public int targetY;
  public Image battleBackdrop;
  public byte battleBgData[];
  public String menuLabels[];
}

/*
 * Plays scripted pages. Packed lines read from a stream become pages of dialogue text and command
 * lines. Each frame, the current line either reveals its text a screenful at a time or steps its
 * queued commands. loadPage copies a script into lines, and parseLine strips each line's 'opcode#'
 * prefix: non-negative opcodes are text lines, and negative ones are commands run by runCommand,
 * with '&' chaining several on one line. Commands that take time are queued by pushCommand as int
 * arrays ending in their opcode, then finished by update each frame or by tick on player input.
 * When every queued entry is done, advanceLine moves on, and the script ends past its last line or
 * after reset has set lines to null.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * Holds both the parsed script data and the playback state of one page, so one instance plays one
 * page at a time.
 */
public class BaseWidget {

    /**
     * Opcode of the line or '&' part being parsed; parseArgs copies it in as the last element of
     * each command array.
     */
    public int opcode;
    /**
     * Whole argument text of the last -5 command; once the screen is black, update waits one frame
     * per character of it, plus one.
     */
    public String textSource;
    /**
     * Scripts indexed [script][line], each line in the 'opcode#...' form that readPackedString
     * builds; loadPage copies from here, so rewriting lines in place leaves these untouched.
     */
    public String scripts[][];
    /**
     * Working copy of the current page; parseLine replaces lines[lineIndex] with its stripped
     * text, and reset sets it to null, which advanceLine treats as the end of the script.
     */
    public String lines[];
    /**
     * Colour overlays for the current text line, parallel to colors: each one has the colored run
     * at its own positions and spaces everywhere else.
     */
    public String colorText[];
    /**
     * RGB values packed as r<<16 + g<<8 + b, one for each overlay in colorText.
     */
    public int colors[];
    /**
     * Commands queued for the current line, each an int array whose last element is its opcode; a
     * text line queues just {0}, and update and tick choose text or command mode from the sign of
     * the last element of commands[0].
     */
    public int commands[][];
    /**
     * Parallel to commands; the line advances only when every entry is true.
     */
    public boolean commandDone[];

    /**
     * Index into lines of the line being played.
     */
    public int lineIndex;
    public int charStart;          // first char index of current screenful
    public int charPos;            // current reveal position in the line
    public int charWidth;          // chars that fit in the display line
    public int speed = 2;          // display lines per screenful
    public int counter;            // generic timer for delays
    public boolean atEnd;          // current screenful fully revealed

    public int visibleEnd;         // how many chars are already drawn

    public int nextState;          // mode to restore when the script ends
    /**
     * Frame count for the -5 wait after blackScreen is set; it stops at textSource.length().
     */
    public int charCount;

    /**
     * For -5, false while the wipe is closing and true once wipeY passes transitionLimit + 16;
     * loadPage sets it early when a page opens with -5.
     */
    public boolean blackScreen;
    /**
     * Set true by advanceLine whenever a new line starts.
     */
    public boolean needsLayout = true;

    /**
     * Frames elapsed in the current shake; -3 resets it to 0.
     */
    public int frameCounter;

    /**
     * True while a -3 shake runs; update clears it after the last shake frame.
     */
    public boolean waving;
    /**
     * Shake parameters from -3: x offset, y offset, number of back-and-forth pairs, then the
     * opcode.
     */
    public int waveParams[];
    
    /**
     * World whose hero, sprites, map view and panels the commands act on; it is null after the
     * no-argument constructor, and then reset leaves world state alone.
     */
    public GameWorld context;
    /**
     * Set true when a -30 command starts a battle; nothing in this class clears it.
     */
    public static boolean scriptedBattle = false;

    public BaseWidget()
    {
        // Characters per display line; for example a 240-wide screen with 11-pixel spacing gives
        // (240 - 20) / 11 = 20, so a two-line screenful holds 40.
        charWidth = (ScreenLayout.screenWidth - 20) / GameUtil.charSpacing;
    }

    public BaseWidget(GameWorld context, DataInputStream stream)
    {
        this.context = context;
        charWidth = (ScreenLayout.screenWidth - 20) / GameUtil.charSpacing;
        try
        {
            // Counts are signed bytes, so each one holds 0 to 127; each line is read whole by
            // readPackedString.
            scripts = new String[stream.readByte()][];
            for(int i = 0; i < scripts.length; i++)
            {
                byte byte0 = stream.readByte();
                scripts[i] = new String[byte0];
                for(int i1 = 0; i1 < byte0; i1++)
                    scripts[i][i1] = readPackedString(stream);
            }

        } catch(IOException ioexception) {
            // A read failure is only printed; entries not yet read stay null, and if the very
            // first count fails, scripts itself stays null.
            ioexception.printStackTrace();
        }
    }

    /**
     * Starts script i from its first line. reset runs first, so the previous page's state is
     * cleared. The lines are copied so that parseLine's rewriting doesn't touch scripts.
     */
    public void loadPage(int i)
    {
        reset();
        System.gc();
        lines = null;
        lines = new String[scripts[i].length];
        System.arraycopy(scripts[i], 0, lines, 0, scripts[i].length);
        // A page that opens with -5 starts with the screen already black, so its -5 skips the wipe
        // and goes straight to its character-count wait.
        if(-5 == Integer.parseInt(lines[0].substring(0, lines[0].indexOf("#"))))
            if(GameState.state == 0)
                blackScreen = true;
            else
            {
                blackScreen = true;
                lineIndex = 0;
            }
        // In GameState.state 0 parsing waits; otherwise the first line runs now, and parseLine may
        // chain straight through lines that queue nothing.
        if(GameState.state != 0)
            parseLine();
    }

    /**
     * Per-frame step. In command mode it runs any camera shake, refreshes the visible actors,
     * advances each unfinished command and calls advanceLine once all are done. In text mode it
     * reveals one more character of the current screenful.
     */
    public final void update()
    {
        if(commands == null)
            return;
        // A negative final element means commands[0] came from a command line, since parseArgs
        // appends the negative opcode; a text line's {0} fails this test.
        if(commands[0][commands[0].length - 1] < 0) {
            if(waving)
            {
                frameCounter++;
                // The shake lasts waveParams[2] * 2 frames. With waveParams[2] = 3, frame 1 shifts
                // by (x, y), frames 2 and 4 by minus twice that, and frames 3 and 5 by plus twice
                // that. Frame 6 returns to 0, and frame 7 ends the shake.
                if(frameCounter <= waveParams[2] << 1)
                {
                    if(frameCounter == 1)
                    {
                        GameWorld.offsetX = waveParams[0];
                        GameWorld.offsetY = waveParams[1];
                    } else
                    if(frameCounter == waveParams[2] << 1)
                    {
                        GameWorld.offsetX = 0;
                        GameWorld.offsetY = 0;
                    } else
                    if((frameCounter >> 1 << 1 ^ frameCounter) == 1)
                    {
                        GameWorld.offsetX = waveParams[0] << 1;
                        GameWorld.offsetY = waveParams[1] << 1;
                    } else
                    {
                        GameWorld.offsetX = -(waveParams[0] << 1);
                        GameWorld.offsetY = -(waveParams[1] << 1);
                    }
                } else
                {
                    waving = false;
                }
            }
            
            // Every visible sprite and the hero are synced each frame, whatever commands are
            // queued.
            for(int i = 0; i < context.scene.sprites.length; i++)
            {
                if(context.scene.sprites[i].flag)
                    GameUtil.syncState(context.scene.sprites[i]);
            }
            
            if(context.hero.flag)
                GameUtil.syncState(context.hero);
            // Entries are checked in queue order and finished ones are skipped; an entry that
            // stays false holds the line at the check below.
            for(int i = 0; i < commands.length; i++)
            {
                if(!commandDone[i])
                    switch(commands[i][commands[i].length - 1])
                    {
                    // These opcodes do their work in runCommand, so they finish on the first
                    // frame.
                    case -27:
                        commandDone[i] = true;
                        break;
                    case -26:
                        // wait until the actor reaches the given frame
                        if(commands[i][0] == -1)
                        {
                            // Actor -1 is the hero, and any other value indexes scene.sprites;
                            // while the frame differs, the actor is synced and the next entry is
                            // checked.
                            if(context.hero.frame != commands[i][1])
                            {
                                GameUtil.syncState(context.hero);
                                continue;
                            }
                        } else
                        {
                            if(context.scene.sprites[commands[i][0]].frame != commands[i][1])
                            {
                                GameUtil.syncState(context.scene.sprites[commands[i][0]]);
                                continue;
                            }
                        }
                        commandDone[i] = true;
                        break;
                    case -25:
                        commandDone[i] = true;
                        break;
                    case -24:
                        commandDone[i] = true;
                        break;
                    // Syncs the actor every frame and counts frames in element 2, finishing when
                    // that count reaches element 1; runCommand stores the count in 1 and a zeroed
                    // counter in 2.
                    case -17:
                        if(commands[i][0] == -1)
                            GameUtil.syncState(context.hero);
                        else
                            GameUtil.syncState(context.scene.sprites[commands[i][0]]);
                        commands[i][2]++;
                        if(commands[i][2] == commands[i][1])
                            commandDone[i] = true;
                        break;
                    // Pans the map view toward the target in elements 0 and 1, moving each axis by
                    // element 2 shifted right by scaleMax - scaleShift per frame, and clamps the
                    // last step so it lands exactly. For example, viewX 100, target 90 and a step
                    // of 4 give 96, then 92, then a step of -2 to 90.
                    case -16:
                        if(((GameWorld)context).mapLoader.viewX > commands[i][0])
                            if(((GameWorld)context).mapLoader.viewX + -(commands[i][2] >> GameConstants.scaleMax - GameConstants.scaleShift) < commands[i][0])
                                ((GameWorld)context).mapLoader.scrollBy(-(((GameWorld)context).mapLoader.viewX - commands[i][0]), 0, context.bufferGraphics);
                            else
                                ((GameWorld)context).mapLoader.scrollBy(-(commands[i][2] >> GameConstants.scaleMax - GameConstants.scaleShift), 0, context.bufferGraphics);
                        else
                        if(((GameWorld)context).mapLoader.viewX < commands[i][0])
                            if(((GameWorld)context).mapLoader.viewX + (commands[i][2] >> GameConstants.scaleMax - GameConstants.scaleShift) > commands[i][0])
                                ((GameWorld)context).mapLoader.scrollBy(commands[i][0] - ((GameWorld)context).mapLoader.viewX, 0, context.bufferGraphics);
                            else
                                ((GameWorld)context).mapLoader.scrollBy(commands[i][2] >> GameConstants.scaleMax - GameConstants.scaleShift, 0, context.bufferGraphics);
                        if(((GameWorld)context).mapLoader.viewY > commands[i][1])
                            if(((GameWorld)context).mapLoader.viewY + -(commands[i][2] >> GameConstants.scaleMax - GameConstants.scaleShift) < commands[i][1])
                                ((GameWorld)context).mapLoader.scrollBy(0, -(((GameWorld)context).mapLoader.viewY - commands[i][1]), context.bufferGraphics);
                            else
                                ((GameWorld)context).mapLoader.scrollBy(0, -(commands[i][2] >> GameConstants.scaleMax - GameConstants.scaleShift), context.bufferGraphics);
                        else
                        if(((GameWorld)context).mapLoader.viewY < commands[i][1])
                            if(((GameWorld)context).mapLoader.viewY + (commands[i][2] >> GameConstants.scaleMax - GameConstants.scaleShift) > commands[i][1])
                                ((GameWorld)context).mapLoader.scrollBy(0, commands[i][1] - ((GameWorld)context).mapLoader.viewY, context.bufferGraphics);
                            else
                                ((GameWorld)context).mapLoader.scrollBy(0, commands[i][2] >> GameConstants.scaleMax - GameConstants.scaleShift, context.bufferGraphics);
                        // Done only when both axes match the target exactly.
                        if(commands[i][0] == ((GameWorld)context).mapLoader.viewX && commands[i][1] == ((GameWorld)context).mapLoader.viewY)
                            commandDone[i] = true;
                        break;
                    case -13:
                        commandDone[i] = true;
                        break;
                    case -9:
                        // step the actor in the given direction (0 up, 1 down, 2 left, 3 right)
                        if(commands[i][0] == -1)
                        {
                            switch(commands[i][1])
                            {
                            case 0:
                                context.moveHero(0, -(commands[i][3] >> GameConstants.scaleMax - GameConstants.scaleShift));
                                break;
                            case 1:
                                context.moveHero(0, commands[i][3] >> GameConstants.scaleMax - GameConstants.scaleShift);
                                break;
                            case 2:
                                context.moveHero(-(commands[i][3] >> GameConstants.scaleMax - GameConstants.scaleShift), 0);
                                break;
                            case 3:
                                context.moveHero(commands[i][3] >> GameConstants.scaleMax - GameConstants.scaleShift, 0);
                                break;
                            }
                            GameUtil.syncState(context.hero);
                        } else
                        {
                            switch(commands[i][1])
                            {
                            case 0:
                                context.moveSprite(0, -(commands[i][3] >> GameConstants.scaleMax - GameConstants.scaleShift), context.scene.sprites[commands[i][0]]);
                                break;
                            case 1:
                                context.moveSprite(0, commands[i][3] >> GameConstants.scaleMax - GameConstants.scaleShift, context.scene.sprites[commands[i][0]]);
                                break;
                            case 2:
                                context.moveSprite(-(commands[i][3] >> GameConstants.scaleMax - GameConstants.scaleShift), 0, context.scene.sprites[commands[i][0]]);
                                break;
                            case 3:
                                context.moveSprite(commands[i][3] >> GameConstants.scaleMax - GameConstants.scaleShift, 0, context.scene.sprites[commands[i][0]]);
                                break;
                            }
                            GameUtil.syncState(context.scene.sprites[commands[i][0]]);
                        }
                        // For example, a count of 8 moves the actor eight steps over eight frames.
                        commands[i][2]++;
                        if(commands[i][2] == commands[i][4])
                            commandDone[i] = true;
                        break;

                    // Fade back in: wipeY drops by 8 per frame, and the entry ends once it reaches
                    // 0 or below.
                    case -6:
                        GameState.wipeY -= 8;
                        if(GameState.wipeY <= 0)
                            commandDone[i] = true;
                        break;
                        
                    // counter is shared, so the wait counts frames since runCommand reset it; a
                    // count of 30 ends on the thirtieth frame.
                    case -4:
                        counter++;
                        if(counter == commands[i][0])
                            commandDone[i] = true;
                        break;
                        
                    // First the wipe closes by 8 per frame until it passes transitionLimit + 16;
                    // then charCount counts frames up to textSource.length().
                    case -5:
                        if(!blackScreen)
                        {
                            GameState.wipeY += 8;
                            if(GameState.wipeY > GameState.transitionLimit + 16)
                                blackScreen = true;
                        } else
                        {
                            // The compare uses the value before the increment, so a
                            // three-character text ends on the fourth frame, with charCount rolled
                            // back to 3.
                            if(charCount++ == textSource.length())
                            {
                                charCount--;
                                commandDone[i] = true;
                            }
                        }
                    break;
                    }
            }

            // With every entry done, the next line starts in the same frame; otherwise the method
            // returns and the check repeats next frame.
            if(commandDone == null)
                advanceLine();
            else
            {
                for(int j = 0; j < commandDone.length; j++)
                    if(!commandDone[j])
                        return;

                advanceLine();
            }
            return;
        } else
        {
            // Text mode: the reveal stops at the end of the line or after charWidth * speed
            // characters past charStart, and atEnd tells tick it can page on.
            if(charPos < lines[lineIndex].length() && charPos - charStart != charWidth * speed)
                charPos++;
            else
                atEnd = true;
            // visibleEnd catches up by one each frame and runs at most five characters ahead of
            // charPos.
            if(visibleEnd < charPos + 5)
                visibleEnd++;
            return;
        }
    }

    /**
     * Clears all playback state and the shake offset, and sets lines to null so that the next
     * advanceLine ends the script. With a world present, it also snaps the follower and every
     * pathCache entry to the hero and turns the NPC being talked to back to its saved facing.
     */
    public final void reset()
    {
        blackScreen = false;
        visibleEnd = 0;
        lineIndex = 0;
        charPos = 0;
        charStart = 0;
        waving = false;
        GameWorld.offsetX = 0;
        GameWorld.offsetY = 0;
        colors = null;
        lines = null;
        colorText = null;
        atEnd = false;
        if(context != null) {
            context.follower.x = context.hero.x;
            context.follower.y = context.hero.y;
            context.follower.direction = context.hero.direction;
            context.follower.frame = context.hero.frame;
            for(int i = 0; i < context.pathCache.length; i++)
            {
                context.pathCache[i][0] = context.hero.x;
                context.pathCache[i][1] = context.hero.y;
                context.pathCache[i][2] = context.hero.direction;
            }

            // talkingNpc -1 means no NPC, and it is left at -1 afterwards.
            if(context.talkingNpc != -1)
                context.scene.sprites[context.talkingNpc].setDirection(context.talkingNpcFacing);
            context.talkingNpc = -1;
        }
    }

    /**
     * Parses lines[lineIndex]. A text line loses its two numeric fields and its colour markup and
     * is queued as {0}. A command line is split on '&', and each part goes to runCommand. If
     * nothing is left waiting, the next line starts at once.
     */
    public final void parseLine()
    {
        colorText = null;
        colors = null;
        // Every line starts with 'opcode#'; the prefix is removed from lines[lineIndex], so later
        // steps see only the rest.
        opcode = Integer.parseInt(lines[lineIndex].substring(0, lines[lineIndex].indexOf("#")));
        lines[lineIndex] = lines[lineIndex].substring(lines[lineIndex].indexOf("#") + 1, lines[lineIndex].length());
        if(opcode >= 0)
        {
            // Text lines carry a second 'n#' field written by readPackedString; it is parsed here
            // and stripped.
            Integer.parseInt(lines[lineIndex].substring(0, lines[lineIndex].indexOf("#")));
            lines[lineIndex] = lines[lineIndex].substring(lines[lineIndex].indexOf("#") + 1, lines[lineIndex].length());
            // Each pass removes one 'setColor(r,g,b)textColorEnd' span. For
            // 'AsetColor(255,0,0)BobColorEnd!' the line becomes 'ABob!', the overlay ' Bob ' and
            // the colour 0xFF0000. The first ')' in the line must close the setColor call, since
            // the start of the text is found from it.
            while(lines[lineIndex].indexOf("setColor") != -1)
            {
                String s = lines[lineIndex].substring(0, lines[lineIndex].indexOf("setColor"));
                String en = lines[lineIndex].substring(lines[lineIndex].indexOf(")") + 1, lines[lineIndex].indexOf("ColorEnd"));
                String s1 = lines[lineIndex].substring(lines[lineIndex].indexOf("ColorEnd") + 8, lines[lineIndex].length());
                String s2 = (new StringBuffer()).append(s).append(en).append(s1).toString();
                s = s2.substring(0, lines[lineIndex].indexOf("setColor"));
                s1 = s2.substring(s.length() + en.length(), s2.length());
                String code = lines[lineIndex].substring(lines[lineIndex].indexOf("setColor"), lines[lineIndex].indexOf(")") + 1);
                lines[lineIndex] = s2;
                // The three numbers inside the brackets become r<<16 + g<<8 + b; 255,0,0 gives
                // 16711680.
                int color = (Integer.parseInt(code.substring(code.indexOf("(") + 1, code.indexOf(","))) << 16) + (Integer.parseInt(code.substring(code.indexOf(",") + 1, code.length()).substring(0, code.substring(code.indexOf(",") + 1, code.length()).indexOf(","))) << 8) + Integer.parseInt(code.substring(code.indexOf(",") + 1, code.length()).substring(code.substring(code.indexOf(",") + 1, code.length()).indexOf(",") + 1, code.substring(code.indexOf(",") + 1, code.length()).length()).substring(0, code.substring(code.indexOf(",") + 1, code.length()).substring(code.substring(code.indexOf(",") + 1, code.length()).indexOf(",") + 1, code.substring(code.indexOf(",") + 1, code.length()).length()).indexOf(")")));
                // The overlay pads the run with one space for each character before and after it,
                // so its length matches the cleaned line at this pass.
                String aen = "";
                for(int i = 0; i < s.length(); i++)
                    aen = (new StringBuffer()).append(aen).append(" ").toString();

                aen = (new StringBuffer()).append(aen).append(en).toString();
                for(int i = 0; i < s1.length(); i++)
                    aen = (new StringBuffer()).append(aen).append(" ").toString();

                // colorText and colors grow by one together, keeping index i of each paired.
                if(colorText == null)
                {
                    colorText = new String[1];
                    colors = new int[1];
                    colorText[0] = aen;
                    colors[0] = color;
                } else
                {
                    String newColorText[] = new String[colorText.length + 1];
                    System.arraycopy(colorText, 0, newColorText, 0, colorText.length);
                    newColorText[newColorText.length - 1] = aen;
                    colorText = newColorText;
                    int newColors[] = new int[colors.length + 1];
                    System.arraycopy(colors, 0, newColors, 0, colors.length);
                    newColors[newColors.length - 1] = color;
                    colors = newColors;
                }
            }

            // {0} marks a text line: its last element is not negative, so update and tick use text
            // mode.
            pushCommand(new int[] {
                0
            });
            return;
        }
        String line = null;
        // '&' chains commands on one line; each part runs with the opcode read from its own
        // 'opcode#' prefix, while line holds the rest of the text.
        while(lines[lineIndex].indexOf("&") != -1)
        {
            line = lines[lineIndex];
            lines[lineIndex] = lines[lineIndex].substring(0, lines[lineIndex].indexOf("&"));
            runCommand();
            lines[lineIndex] = line.substring(line.indexOf("&") + 1, line.length());
            opcode = Integer.parseInt(lines[lineIndex].substring(0, lines[lineIndex].indexOf("#")));
            lines[lineIndex] = lines[lineIndex].substring(lines[lineIndex].indexOf("#") + 1, lines[lineIndex].length());
        }

        // The final part, or the only one, runs here.
        runCommand();
        // Commands that queue nothing leave commandDone null, and the line moves on at once, so a
        // run of such lines plays through in one call.
        if(commandDone == null)
            advanceLine();
        else
        {
            for(int i = 0; i < commandDone.length; i++)
                if(!commandDone[i])
                    return;

            advanceLine();
        }
    }

    /**
     * Runs the command in opcode on the argument text in lines[lineIndex]. Timed commands are
     * queued with pushCommand and finished later by update or tick; the others act at once. Only
     * the map change returns true.
     */
    public final boolean runCommand()
    {
        int rawValues[] = null;
        switch(opcode)
        {
        default:
            break;
        case -32: 
        case -10: 
            // -10 reads two values and -32 reads six; the first two give the map id and entrance.
            rawValues = opcode == -10 ? parseArgs(lines[lineIndex], 2) : parseArgs(lines[lineIndex], 6);
            GameConstants.currentMapId = rawValues[0];
            GameConstants.entrance = rawValues[1];
            GameWorld.mode = 0;
            GameState.enterState(1);
            waving = false;
            GameWorld.offsetX = 0;
            GameWorld.offsetY = 0;
            return true;

        case -31: 
            // SceneTransition
            reset();
            // reset runs first, so lines is null when the scene switches.
            GameState.app.switchScene(3);
            break;
            
        case -30: 
            // Arguments are 'n,e1..en,map,stage'. For '2,5,7,3,1', enemyTypes becomes {5, 7},
            // pendingMap 3 and pendingStage 1.
            int choiceCount = Integer.parseInt(lines[lineIndex].substring(0, lines[lineIndex].indexOf(",")));
            int rawValues2[] = null;
            rawValues2 = parseArgs(lines[lineIndex], choiceCount + 3);
            GameState.enemyTypes = new int[choiceCount];
            for(int i = 0; i < choiceCount; i++)
                GameState.enemyTypes[i] = rawValues2[i + 1];

            GameState.pendingMap = rawValues2[choiceCount + 1];
            GameState.pendingStage = rawValues2[choiceCount + 2];
            GameWorld.mode = 0;
            GameState.autoBattle = false;
            GameState.enterState(2);
            waving = false;
            GameWorld.offsetX = 0;
            GameWorld.offsetY = 0;
            scriptedBattle = true;

            break;

        case -29: 
            // The monster is removed right away; the queued entry waits until tick marks it done.
            rawValues2 = parseArgs(lines[lineIndex], 1);
            pushCommand(rawValues2);
            GameState.removeMonster(rawValues2[0]);
            break;

        // Adds a monster from the two values at once; the queued entry waits for tick.
        case -28: 
            rawValues2 = parseArgs(lines[lineIndex], 2);
            pushCommand(rawValues2);
            GameState.addMonster(rawValues2[0], rawValues2[1]);
            break;

        case -27: 
            rawValues2 = parseArgs(lines[lineIndex], 1);
            // Only a value of 1 faces the hero left; any other value clears toLeft.
            context.hero.toLeft = rawValues2[0] == 1 ? true : false;
            pushCommand(rawValues2);
            break;

        // Queued for update to wait on: actor and frame number.
        case -26: 
            rawValues2 = parseArgs(lines[lineIndex], 2);
            pushCommand(rawValues2);
            break;

        case -25: 
            rawValues2 = parseArgs(lines[lineIndex], 2);
            // The raw value is shifted right by scaleMax - scaleShift to get the offset; actor -1
            // is the hero.
            if(rawValues2[0] == -1)
                context.hero.offsetY = rawValues2[1] >> GameConstants.scaleMax - GameConstants.scaleShift;
            else
                context.scene.sprites[rawValues2[0]].offsetY = rawValues2[1] >> GameConstants.scaleMax - GameConstants.scaleShift;
            pushCommand(rawValues2);
            break;

        case -24: 
            // Set position
            rawValues2 = parseArgs(lines[lineIndex], 3);
            if(rawValues2[0] == -1)
            {
                context.hero.x = rawValues2[1] >> GameConstants.scaleMax - GameConstants.scaleShift;
                context.hero.y = rawValues2[2] >> GameConstants.scaleMax - GameConstants.scaleShift;
                // Filling pathCache with the new spot, as reset also does, keeps the stored path
                // from holding the old position.
                for(int i = 0; i < context.pathCache.length; i++)
                {
                    context.pathCache[i][0] = context.hero.x;
                    context.pathCache[i][1] = context.hero.y;
                    context.pathCache[i][2] = context.hero.direction;
                }

            } else
            {
                context.scene.sprites[rawValues2[0]].x = rawValues2[1] >> GameConstants.scaleMax - GameConstants.scaleShift;
                context.scene.sprites[rawValues2[0]].y = rawValues2[2] >> GameConstants.scaleMax - GameConstants.scaleShift;
                // After the move, the sprite is passed to resortNpc together with its counter.
                context.resortNpc(context.scene.sprites[rawValues2[0]], context.scene.sprites[rawValues2[0]].counter);
            }
            pushCommand(rawValues2);
            break;

        case -22: 
            // Condition
            int skipLines = Integer.parseInt(lines[lineIndex].substring(0, lines[lineIndex].indexOf(",")));
            lines[lineIndex] = lines[lineIndex].substring(lines[lineIndex].indexOf(",") + 1, lines[lineIndex].length());
            int count = Integer.parseInt(lines[lineIndex].substring(0, lines[lineIndex].indexOf(",")));
            lines[lineIndex] = lines[lineIndex].substring(lines[lineIndex].indexOf(",") + 1, lines[lineIndex].length());
            rawValues2 = parseArgs(lines[lineIndex], count * 3);
            for(int i = 0; i < count; i++)
                switch(rawValues2[i * 3])
                {
                case 1:
                    if(GameState.missionData.values[rawValues2[i * 3 + 1]] != rawValues2[i * 3 + 2])
                    {
                        lineIndex += skipLines;
                        tick();
                        return false;
                    }
                    break;
                }
             // The same tick runs when every test passes, and then the following line plays next.
             tick();
            break;

        case -21: 
            // JumpTo
            loadPage(Integer.parseInt(lines[lineIndex]));
            break;

        case -19: 
            // Hide sprite
            if(Integer.parseInt(lines[lineIndex]) == -1)
                context.hero.flag = false;
            else
                context.scene.sprites[Integer.parseInt(lines[lineIndex])].flag = false;
            break;

        case -18: 
            // Show sprite
            if(Integer.parseInt(lines[lineIndex]) == -1)
                context.hero.flag = true;
            else
                context.scene.sprites[Integer.parseInt(lines[lineIndex])].flag = true;
            break;

        case -17:
            // Arguments are actor and frame count; the array is rebuilt with a zeroed counter
            // before the opcode, so '2,10' becomes {2, 10, 0, -17}.
            rawValues2 = parseArgs(lines[lineIndex], 2);
            int newRawValues[] = new int[rawValues2.length + 1];
            System.arraycopy(rawValues2, 0, newRawValues, 0, rawValues2.length);
            newRawValues[3] = newRawValues[2];
            newRawValues[2] = 0;
            rawValues2 = newRawValues;
            pushCommand(rawValues2);
            break;

        case -16:
            // Arguments are tile x, tile y and speed. centerOn works out the view centred on the
            // tile's pixel, (x << scaleShift) + 4. That view is stored as the target and the old
            // view is put back, so update pans there gradually.
            rawValues2 = parseArgs(lines[lineIndex], 3);
            int x1 = ((GameWorld)context).mapLoader.viewX;
            int y1 = ((GameWorld)context).mapLoader.viewY;
            ((GameWorld)context).mapLoader.centerOn((rawValues2[0] << GameConstants.scaleShift) + 4,
                (rawValues2[1] << GameConstants.scaleShift) + 4);
            rawValues2[0] = ((GameWorld)context).mapLoader.viewX;
            rawValues2[1] = ((GameWorld)context).mapLoader.viewY;
            ((GameWorld)context).mapLoader.viewX = x1;
            ((GameWorld)context).mapLoader.viewY = y1;
            pushCommand(rawValues2);
            break;

        case -13: 
            // SetFlag
            rawValues2 = parseArgs(lines[lineIndex], 2);
            // A stored value above 1 also starts the banner from the right edge of the screen.
            GameState.explainData.states[rawValues2[0]] = rawValues2[1];
            if(rawValues2[1] > 1)
            {
                context.showBanner = true;
                context.bannerX = ScreenLayout.screenWidth;
            }
            break;

        case -12: 
            // OpenShop
            rawValues2 = parseArgs(lines[lineIndex], 1);
            // reset sets lines to null, so once tick marks this entry done, advanceLine ends the
            // script and sets GameWorld.mode to nextState, 9.
            reset();
            context.shopPanel.open(rawValues2[0]);
            nextState = 9;
            break;

        case -9:
            // Arguments are actor, direction to move, facing, step and frame count. The facing is
            // applied now, and its slot is reused as the frame counter that update increments.
            rawValues2 = parseArgs(lines[lineIndex], 5);
            if(rawValues2[0] == -1)
                context.hero.direction = rawValues2[2];
            else
                context.scene.sprites[rawValues2[0]].direction = rawValues2[2];
            rawValues2[2] = 0;
            pushCommand(rawValues2);
            break;

        case -8: 
            // Set direction and frame
            rawValues2 = parseArgs(lines[lineIndex], 3);
            if(rawValues2[0] == -1)
            {
                context.hero.direction = rawValues2[1];
                context.hero.frame = rawValues2[2];
            } else
            {
                context.scene.sprites[rawValues2[0]].direction = rawValues2[1];
                context.scene.sprites[rawValues2[0]].frame = rawValues2[2];
            }
            pushCommand(rawValues2);
            break;

        case -7: 
            // Adds to the slots immediately; the entry waits for tick.
            rawValues2 = parseArgs(lines[lineIndex], 2);
            pushCommand(rawValues2);
            Config.addToSlots(rawValues2[0], rawValues2[1]);
            break;

        case -6: 
            // With no arguments, parseArgs returns just {-6}.
            rawValues2 = parseArgs(lines[lineIndex], 0);
            pushCommand(rawValues2);
            GameState.transitioning = true;
            blackScreen = false;
            break;

        case -5: 
            // textSource takes the whole argument text, and wipeY starts at 0, so update closes
            // the wipe before the character-count wait.
            rawValues2 = parseArgs(lines[lineIndex], 0);
            charCount = 0;
            textSource = lines[lineIndex];
            pushCommand(rawValues2);
            GameState.transitioning = false;
            GameState.wipeY = 0;
            break;

        case -4: 
            // Wait
            rawValues2 = parseArgs(lines[lineIndex], 1);
            // The argument is the number of frames, and the shared counter restarts at 0.
            pushCommand(rawValues2);
            counter = 0;
            break;

        case -3: 
            // ShakeCamera
            waveParams = parseArgs(lines[lineIndex], 3);
            frameCounter = 0;
            waving = true;
            break;

        case -2: 
            rawValues2 = parseArgs(lines[lineIndex], 2);
            pushCommand(rawValues2);
            // The first value is looked up with findSlot, and one item is removed from that slot.
            Config.removeFromSlots(Config.findSlot(rawValues2[0]), 1);
            break;

        case -1: 
            // Set mission value
            GameState.missionData.values[Integer.parseInt(lines[lineIndex].substring(0, lines[lineIndex].indexOf(",")))] = Integer.parseInt(lines[lineIndex].substring(lines[lineIndex].indexOf(",") + 1, lines[lineIndex].length()));
            break;
        }
        return false;
    }

    /**
     * Player advance. In text mode, the first press finishes the screenful, and the next one pages
     * on or ends the line. In command mode, it completes the entries that wait for input, then
     * moves on if all are done.
     */
    public final boolean tick()
    {
        if(commands == null)
            return false;
        if(commands[0][commands[0].length - 1] >= 0)
        {
            if(!atEnd)
            {
                // Example with line length 50, charWidth 20 and speed 2: the first press fills to
                // 40, the second sets charStart to 40, the third fills to 50, and the fourth calls
                // advanceLine.
                charPos = charStart + charWidth * speed;
                if(charPos > lines[lineIndex].length())
                    charPos = lines[lineIndex].length();
                visibleEnd = charPos + 5;
                atEnd = true;
            } else
            {
                if(charPos >= lines[lineIndex].length())
                    return advanceLine();
                charStart = charPos;
                atEnd = false;
                visibleEnd = charStart;
            }
            return false;
        }
        for(int i = 0; i < commands.length; i++)
            switch(commands[i][commands[i].length - 1])
            {
            // These opcodes act in runCommand and are finished only here, by the player.
            case -29:
            case -28:
            case -12:
            case -7:
            case -2:
                commandDone[i] = true;
                break;

            }

        if(commandDone == null)
            return advanceLine();
        else {
            for(int i = 0; i < commandDone.length; i++)
                if(!commandDone[i])
                    return false;

            return advanceLine();
        }
    }

    /**
     * Drops the finished line's commands and starts the next line. It returns true when the script
     * ends: either reset has set lines to null, which sets GameWorld.mode to nextState, or the
     * last line is done, which sets mode 0.
     */
    public final boolean advanceLine()
    {
        commands = (int[][])null;
        commandDone = null;
        System.gc();
        if(lines == null)
        {
            reset();
            GameWorld.mode = nextState;
            nextState = 0;
            atEnd = false;
            waving = false;
            GameWorld.offsetX = 0;
            GameWorld.offsetY = 0;
            return true;
        }
        lineIndex++;
        if(lineIndex < lines.length)
        {
            charStart = 0;
            charPos = 0;
            visibleEnd = 0;
            // parseLine may itself call advanceLine for lines that queue nothing, so several lines
            // can be used up before this returns.
            parseLine();
            // These run after parseLine, so they apply to whichever line it stopped on.
            atEnd = false;
            needsLayout = true;
            return false;
        } else
        {
            reset();
            GameWorld.mode = 0;
            return true;
        }
    }

    /**
     * Splits text on commas into count ints and puts opcode in element count, so '3,5,7' with
     * count 3 gives {3, 5, 7, opcode}. The last value takes all remaining text, so the text must
     * hold exactly count values. With count 0, the text is not read and the result is just
     * {opcode}.
     */
    public final int[] parseArgs(String text, int count)
    {
        int result[] = new int[count + 1];
        for(int i = 0; i < count; i++)
            if(i == count - 1)
                result[i] = Integer.parseInt(text.substring(0, text.length()));
            else
            {
                result[i] = Integer.parseInt(text.substring(0, text.indexOf(",")));
                text = text.substring(text.indexOf(",") + 1, text.length());
            }

        result[count] = opcode;
        return result;
    }

    /**
     * Appends one entry to commands and a false to commandDone, growing both by one so they stay
     * the same length and in the same order.
     */
    public final void pushCommand(int newCommand[])
    {
        if(commands == null)
        {
            commands = new int[1][];
            commands[0] = newCommand;
            commandDone = new boolean[1];
            commandDone[0] = false;
            return;
        }
        {
            int newCommands[][] = new int[commands.length + 1][];
            System.arraycopy(commands, 0, newCommands, 0, commands.length);
            newCommands[newCommands.length - 1] = newCommand;
            commands = newCommands;
            boolean newCommandDone[] = new boolean[commandDone.length + 1];
            System.arraycopy(commandDone, 0, newCommandDone, 0, commandDone.length);
            newCommandDone[newCommandDone.length - 1] = false;
            commandDone = newCommandDone;
            return;
        }
    }

    /**
     * Reads one script line and returns it as 'flag#...'. A non-negative flag marks a text line: a
     * second byte becomes the 'n#' field, then characters follow until a -128 byte. A negative
     * flag marks a command line, whose argument text is a single readUTF string.
     */
    public static String readPackedString(DataInputStream in)
        throws IOException
    {
        int flag = in.readByte();
        String result = (new StringBuffer()).append(flag).append("#").toString();
        int mid = 0;
        int low = 0;
        int next = 0;
        int high = 0;
        if(flag >= 0)
        {
            result = (new StringBuffer()).append(result).append(in.readByte()).append("#").toString();
            do
            {
                next = in.readByte();
                if(next != -128)
                    if(next >= 0)
                    {
                        // Single bytes from 0 to 127 index glyphTable.
                        result = (new StringBuffer()).append(result).append(GameConstants.glyphTable[next]).toString();
                    } else
                    {
                        // three-byte encoded character
                        mid = in.readByte() & 0x3f;
                        // Bits are joined as in UTF-8, four from the lead byte and six from each
                        // of the next two; lead 0xE4 with 0xB8 and 0xAD gives 0x4E2D.
                        low = in.readByte() & 0x3f;
                        high = next & 0xf;
                        char ch = (char)(high << 12 | mid << 6 | low);
                        result = (new StringBuffer()).append(result).append(ch).toString();
                    }
            } while(next != -128);
        } else
        {
            result = (new StringBuffer()).append(result).append(in.readUTF()).toString();
        }
        return result;
    }
}

/*
 * Runs the game's menu, option, result and text screens as a state machine keyed by the static
 * screenState. setState stores a new state and calls drawScreen, which picks that state's row
 * codes from stateRows and sets its soft keys, header image, font and timer. paint then draws
 * either a list, where each positive code is turned into text in stringTable by handleCode, or one
 * block of scrolling text when the rows are emptyRow. Keys move the selection, step option values
 * or raise confirmRequested, and updateTimer consumes that flag on its next tick to run the
 * current screen's action. Almost all state is static and shared, so each method reads what the
 * previous step left behind.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameView extends Screen {
    /**
     * Filled once by loadStringData. It starts with a table of 16-bit offsets, and string c runs
     * from the offset stored at byte 2c+2 to the one stored at byte 2c+4.
     */
    public static byte[]          decodedStrings = null;
    /**
     * Padding added in front of values by writeMenuItem (two spaces) and writeFieldValue (four
     * spaces).
     */
    public static final byte[]    SPACE_PAIR  = new byte[]{' ', ' '};
    public static final byte[]    SPACE_QUAD  = new byte[]{' ', ' ', ' ', ' '};
    /**
     * Shared result buffer of getString, so each call overwrites the last one; callers copy it
     * into stringTable straight away. A string must be under 100 bytes, because a zero byte is
     * written after it.
     */
    public static byte[]          decodeBuffer = new byte[100];
    /**
     * Makes the next paint refill the whole background. drawScreen and every key press set it, and
     * paint clears it.
     */
    public static boolean         dirty = false;
    /**
     * Auto-repeat flags for scrolling text: set by moveSelectionDown and moveSelectionUp in text
     * mode, repeated by updateTimer each tick, and cleared by onKeyReleased or drawScreen.
     */
    public static boolean         needsRedraw = false;
    public static boolean         needsRedrawAlt = false;
    public static boolean         introSoundPending = false;
    /**
     * Slots used in this class: 0 title bar, 1 selection marker strip, 2 arrow and scroll marker
     * strip, 3 screen 7 image, 4 and 5 splash image and its animation strip, 6 screen 2 image.
     * releaseResources nulls every slot.
     */
    public static Image[]         images = new Image[7];
    public static Command         softKeyCommands[] = {null, null};
    /**
     * Only the labels of these commands are used; setSoftKeys copies them into
     * GameCanvas.leftLabel and rightLabel.
     */
    public static Command         cmdExit = new Command("Salir", Command.EXIT, 1);
    public static Command         cmdSelect = new Command("Selec.", Command.OK, 1);
    public static Command         cmdNext = new Command("Sig.", Command.OK, 1);
    public static Command         cmdPlay = new Command("Jugar", Command.OK, 1);
    public static Command         cmdMenu = new Command("Menú", Command.OK, 1);
    public static Command         cmdNo = new Command("No", Command.OK, 1);
    public static Command         cmdYes = new Command("Sí", Command.BACK, 1);
    public static Command         cmdBack = new Command("Atrás", Command.BACK, 1);
    /**
     * Index into currentRow, not a string code. It is kept between rowStart and rowEnd.
     */
    public static int             selectedIndex = 0;
    public int                    frameCounter = 0; // unused field
    public static boolean         backgroundPainted = false;
    /**
     * Remembers whether main-menu row 38 or 39 opened confirm screen 20, so the left key there can
     * carry out that choice.
     */
    public static byte            actionCode;
    /**
     * One-shot request consumed by updateTimer, which then runs the current screen's action.
     */
    public static boolean         confirmRequested = false;
    /**
     * 0 means no timer. A negative value is a delay not yet started (-4000 is 4 s), which
     * updateTimer turns into currentTime plus the delay; a positive value is the absolute
     * deadline.
     */
    public static long            timerDeadline;
    /**
     * Points at ResourceLoader.dataBlock, the same block loadImages decodes images from, so
     * loading a text chunk overwrites that data.
     */
    public static byte[]          textBuffer;
    /**
     * Text box for rows and scrolling text. drawTitleBar recomputes it on every paint, and screen
     * 1 then replaces it.
     */
    public static Rect            menuArea = null;
    /**
     * Offsets passed to BitmapFont.drawLines; held keys change scrollY by 5 pixels per step.
     */
    public static int             scrollX;
    public static int             scrollY;
    /**
     * Holds two things: the splash animation frame 0 to 3 on screen 0, set by updateTimer, and the
     * selection marker frame 0 to 9 on list screens, advanced every second paint. blinkPhase is
     * the toggle that halves that rate.
     */
    public static int             blinkFrame;
    public static int             blinkPhase;
    /**
     * The shared scratch buffer from ResourceLoader. List screens rebuild one row's text in it
     * just before drawing it; text screens build their whole text in it once, in drawScreen or
     * loadImages.
     */
    public static byte[]          stringTable = null;
    public static BitmapFont      fontRenderer;
    /**
     * Pixels per row, copied from the chosen font's lineHeight at the end of drawScreen.
     */
    public static int             lineSpacing = 0;
    public static Image           cursorImage;
    public static int             screenState;
    /**
     * Marker row: a first code of -10 switches paint to scrolling text. The move methods test for
     * this exact array object, so text screens must share this instance.
     */
    public static byte[]          emptyRow = {-10};
    /**
     * Row codes are string codes. paint draws codes above 0, and codes above -2 use a line; a -2
     * entry takes no space and is skipped by the cursor on screen 3. drawScreen rewrites entries 0
     * and 5 on every visit to screen 3.
     */
    public static byte[]          mainMenuRows = {37, 38, 39, 40, 41, 42, 67, 101};
    /**
     * Row sets for the other screens. matchupRows is teamSelectRows plus 57 and 58, and resultRows
     * begins with 103, which writeLabels fills.
     */
    public static byte[]          gameOptionRows = {44, 45, 47, 48};
    public static byte[]          teamSelectRows = {51, 53, 55, 56, 52, 54};
    public static byte[]          matchupRows = {51, 53, 55, 56, 52, 54, 57, 58};
    public static byte[]          infoMenuRows = {60, 61, 62, 63};
    public static byte[]          statisticsRows = {68, 69, 70, 71, 72, 73, 74, 75};
    public static byte[]          resultRows = {103, 53, 69, 70, 71, 72, 73};
    public static byte[]          confirmNewGameRows = {94, 95};
    public static byte[]          confirmResetRows = {96, 97};
    public static byte[]          settingsRows = {64, 93};
    public static byte[]          confirmReplaceRows = {98, 99};
    public static byte[]          confirmExitRows = {100};
    /**
     * Rows of the current screen, taken from stateRows by drawScreen. It is null for screens 0, 2
     * and 7, so paint draws no rows there.
     */
    public static byte[]          currentRow;
    /**
     * Indexed by screenState from 0 to 21; a null entry means the screen has no rows.
     */
    public static byte[][]        stateRows = null;
    /**
     * Inclusive bounds of the selectable rows. For example, the main menu without the continue row
     * has rowStart 1 and rowEnd 7.
     */
    public static int             rowStart = 0;
    public static int             rowEnd = 0;
    /**
     * Result of the last drawLines call: bit 1 shows an up marker and allows scrolling back, bit 2
     * shows a down marker and allows scrolling on.
     */
    public static int             scrollFlags = 0;
    /**
     * Set to -1 by drawScreen and to -2 after each drawLines call, so only the first draw of a new
     * text screen passes -1.
     */
    public static int             scrollRequest = 0;
    /**
     * Set by handleCode for each row; when true, paint draws a marker left of that row.
     */
    public static boolean         showArrow;
    /**
     * Changes navigation: with it set, the back key on screen 6 goes to the main menu and Yes on
     * screen 14 goes to resetAndSetState. Main-menu row 39 and seasons with wins set it, and each
     * confirm on the main menu clears it.
     */
    public static boolean         reverseDirection = false;
    /**
     * Raised when screen 1 is confirmed and the main menu opens.
     */
    public static boolean         pendingExit = false;
    /**
     * Scratch position for the drawing methods; paint resets it to 0,0 before the rows.
     */
    public static int             textX;
    public static int             textY;
    public static Image           currentImage;
    /**
     * Becomes true after the first loadImages, so later calls reuse the cached fields below
     * instead of decoding again.
     */
    private boolean               imagesCached = false;

    /**
     * Copies kept outside images[], which releaseResources clears, so reopening the view reuses
     * them.
     */
    private Image                 cachedImage4;
    private Image                 cachedImage5;
    private Image                 cachedImage1;
    private Image                 cachedImage3;

    /**
     * Builds the state table, where index i holds the rows of screen i, and links stringTable to
     * ResourceLoader.scratch. The blink toggle starts at 1, so the first paint of a selected row
     * only flips it and does not advance the frame.
     */
    public GameView() {
        // Menu rows per screen state; emptyRow marks a scrolling text screen
        this.stateRows = new byte[][] {
            null,
            emptyRow, null, mainMenuRows, gameOptionRows, teamSelectRows, matchupRows, null, infoMenuRows, emptyRow,
            emptyRow, statisticsRows, resultRows, emptyRow, confirmNewGameRows, emptyRow, confirmResetRows, emptyRow,
            settingsRows, emptyRow, confirmReplaceRows, confirmExitRows};

        confirmRequested = false;
        menuArea = new Rect(0, 0, 0, 0);
        blinkFrame = 0;
        blinkPhase = 1;
        stringTable = ResourceLoader.scratch;
    }

    /**
     * Drops soft key labels and image references before the view is left. The cachedImage fields
     * keep their images, so loadImages can restore them later.
     */
    public void releaseResources() {
        clearSoftKeys();
        cursorImage = null;
        textBuffer = null;
        currentRow = null;
        currentImage = null;

        for(int i = 0; i < images.length; i++) {
            images[i] = null;
        }

        GameCanvas.stopSound();
        StatBlock.reset();
    }

    /**
     * Stores both commands and sets the labels GameCanvas draws; a null command hides that side's
     * label.
     */
    public static void setSoftKeys(Command left, Command right) {
        if(softKeyCommands != null) {
            softKeyCommands[0] = left;
            softKeyCommands[1] = right;
        }

        GameCanvas.leftLabel = (left == null ? null : left.getLabel());
        GameCanvas.rightLabel = (right == null ? null : right.getLabel());
    }

    /**
     * Clears only the labels; softKeyCommands keeps the last commands.
     */
    public static void clearSoftKeys() {
        GameCanvas.leftLabel = null;
        GameCanvas.rightLabel = null;
    }

    /**
     * Centres currentImage horizontally; xOffset is added before halving, so it shifts the image
     * by half its value. For example, width 176, image width 100 and offset 0 give textX 38.
     */
    public static final void drawCenteredImage(Graphics graphics, int xOffset, int yOffset) {
        try {
            textX = (GameCanvas.canvasWidth - currentImage.getWidth() + xOffset) / 2;

            // On the splash, the image sits at the bottom of a 100 by 72 box (drawn 54 pixels
            // down). While blinkFrame is above 0, frame blinkFrame of the 37-pixel-wide
            // cursorImage strip is shown through a 37 by 54 clip 34 pixels in; frame 3 shifts the
            // strip 74 pixels left.
            if(screenState == 0) {
                textY = (GameCanvas.canvasHeight - 72 + yOffset) / 2;

                if(blinkFrame == 0) {
                    graphics.setClip(textX, textY, 100, 72);
                }

                graphics.drawImage(currentImage, textX, textY + 54, 20);

                if(blinkFrame == 0) {
                    return;
                }

                textX += 34;
                graphics.setClip(textX, textY, 37, 54);
                graphics.drawImage(cursorImage, textX - (blinkFrame - 1) * 37, textY, 20);
            } else {
                // Other screens centre the image on both axes, with yOffset also halved.
                textY = (GameCanvas.canvasHeight + yOffset - currentImage.getHeight()) / 2;
                graphics.drawImage(currentImage, textX, textY, 20);
            }
        } catch(Exception e) {
        }
    }

    /**
     * Draws images[0] centred at the top and sets the text box 18 pixels in from each side,
     * starting 55 pixels down. For example, 176 by 208 gives x 18, y 55, width 140 and height 135.
     */
    public static final void drawTitleBar(Graphics graphics) {
        try {
            cursorImage = images[0];
            textX = (GameCanvas.canvasWidth - cursorImage.getWidth()) / 2;
            textY = (GameCanvas.canvasHeight - cursorImage.getHeight()) / 2;
            int margin = 18;
            int top = 37 + margin;

            menuArea.set(margin, top, GameCanvas.canvasWidth - margin * 2, GameCanvas.canvasHeight - top - margin);

            graphics.drawImage(cursorImage, textX, 0, 20);
        } catch(Exception e) {
        }
    }

    /**
     * Draws the current screen in order: the background (only on the first paint after
     * drawScreen or a key), the header image, then either menu rows or scrolling text, then the
     * soft keys. Any exception silently ends the frame.
     */
    public void paint(Graphics graphics) {
        try {
            // The background is filled only on the first paint after drawScreen or after a key,
            // white on the splash and black elsewhere.
            if(!backgroundPainted || dirty) {
                dirty = false;
                if(screenState == 0) {
                    graphics.setColor(0xffffff);
                } else {
                    graphics.setColor(0);
                }

                graphics.fillRect(0, 0, GameCanvas.canvasWidth, GameCanvas.canvasHeight);
                backgroundPainted = true;
            }

            // Screens 0 and 2 show only the centred image; all others get the title bar and its
            // text box.
            if(screenState == 0 || screenState == 2) {
                drawCenteredImage(graphics, 0, 0);
            } else {
                drawTitleBar(graphics);
            }

            // Screens 7 and 15 also show currentImage lower down, by 18 and 35 pixels after
            // halving. Screen 1 widens the box: at 176 by 208 it starts at x 5, y 47 with width
            // 166 and height 151.
            if(screenState == 7) {
                drawCenteredImage(graphics, 0, 37);
            } else if(screenState == 15) {
                drawCenteredImage(graphics, 0, 70);
            } else if(screenState == 1) {
                menuArea.set(5, 47, GameCanvas.canvasWidth - 10, GameCanvas.canvasHeight - 37 - 20);
            }

            if(currentRow != null) {
                int unusedIndex = 0;

                // A first code of -10 means scrolling text; anything else is a list drawn from row
                // 0 down.
                if(currentRow[0] != -10) {
                    textX = 0;
                    textY = 0;

                    for(int index = 0; index < currentRow.length; index++) {
                        if(currentRow[index] > 0) {
                            // The selection marker appears only on screens where rows are chosen;
                            // screens 6, 11, 12, 14 to 17 and 19 to 21 show none.
                            if(index == selectedIndex && screenState != 6 && screenState != 11 && screenState != 12 && screenState != 14 && screenState != 16 && screenState != 20 && screenState != 21 && screenState != 15 && screenState != 17 && screenState != 19) {
                                // Advances the marker only on every second paint: ++blinkFrame %
                                // 10 turns 9 into 0. Frame 4 shifts the 10-pixel-wide images[1]
                                // strip 40 pixels left inside a 10 by 10 clip.
                                if(blinkPhase == 0) {
                                    blinkFrame = ++blinkFrame % 10;
                                    blinkPhase = 1;
                                } else {
                                    blinkPhase = 0;
                                }

                                graphics.setClip(5, menuArea.y + textY - 1, 10, 10);
                                graphics.drawImage(images[1], graphics.getClipX() - blinkFrame * 10, graphics.getClipY(), 20);
                            }

                            // handleCode puts the row's text in stringTable and sets showArrow
                            // before the text is drawn at textY within menuArea.
                            handleCode(currentRow[index]);
                            BitmapFont.drawText(graphics, stringTable, textX, textY, menuArea, fontRenderer);

                            // The arrow comes from currentImage through a 6 by 9 clip, with the
                            // image shifted 6 pixels left.
                            if(showArrow) {
                                graphics.setClip(menuArea.x + 4, menuArea.y + textY + 1, 6, 9);
                                graphics.drawImage(currentImage, graphics.getClipX() - 6, graphics.getClipY(), 20);
                            }
                        }

                        // Codes -1 and 0 take an empty line; -2 and lower take none, so hidden
                        // rows leave no gap.
                        if(currentRow[index] > -2) {
                            textY += lineSpacing;
                        }
                    }
                } else {
                    // Text mode draws stringTable starting at scrollX and scrollY, and records in
                    // scrollFlags which directions still have text.
                    scrollFlags = BitmapFont.drawLines(graphics, stringTable, scrollX, scrollY, menuArea, scrollRequest, fontRenderer);
                    scrollRequest = -2;

                    // Bit 2 puts a down marker under the box and bit 1 an up marker above it; both
                    // are 11 by 6 cells of currentImage picked by different shifts.
                    if((scrollFlags & 2) != 0) {
                        graphics.setClip(GameCanvas.canvasWidth / 2 - 5, menuArea.bottom + 3, 11, 6);
                        graphics.drawImage(currentImage, GameCanvas.canvasWidth / 2 - 5 - 12, menuArea.bottom + 3, 20);
                    }

                    if((scrollFlags & 1) != 0) {
                        graphics.setClip(GameCanvas.canvasWidth / 2 - 5, menuArea.y - 6 - 3, 11, 6);
                        graphics.drawImage(currentImage, GameCanvas.canvasWidth / 2 - 5 - 23, menuArea.y - 9 - 3, 20);
                    }
                }
            }

            // The splash, intro and screen 1 show no soft keys.
            if(screenState != 0 && screenState != 2 && screenState != 1) {
                GameCanvas.getInstance().drawSoftKeys(graphics);
            }
        } catch(Exception e) {
        }
    }

    /**
     * Reads archive section 5 once, into a buffer sized from the gap between section offsets 5 and
     * 6. Later calls do nothing.
     */
    public static void loadStringData() {
        if(decodedStrings == null) {
            int startOffset = SectionOffsets.offsets[5];
            int endOffset = SectionOffsets.offsets[6];
            decodedStrings = new byte[endOffset - startOffset];
            ResourceLoader.readArchiveChunk(1, 5, decodedStrings, 0, -1, 0);
        }
    }

    /**
     * For example, code 3 reads start and end from bytes 8 and 10, copies the bytes between them
     * into decodeBuffer and ends them with a zero. The returned array is shared and changes on the
     * next call.
     */
    public static byte[] getString(byte code) {
        if(decodedStrings == null) {
            loadStringData();
        }

        int br = 2;
        short offsetStart = ByteUtil.readShort(decodedStrings, code * br + 2);
        short offsetEnd = ByteUtil.readShort(decodedStrings, code * br + 4);
        System.arraycopy(decodedStrings, offsetStart, decodeBuffer, 0, offsetEnd - offsetStart);
        decodeBuffer[offsetEnd - offsetStart] = 0;

        return decodeBuffer;
    }

    public static void handleCode(byte code) {
        // showArrow is set first for value rows: 53, 55 and 56 only on screen 5, 54 only on screen
        // 5 for a single match, 45 only when a series is set, and 44, 47, 48, 64 and 93 always.
        // -10 returns before stringTable is touched.
        showArrow = false;

        if(code == -10) {
            return;
        } else if(code == 53) {
            showArrow = (screenState == 5);
        } else if(code == 54) {
            showArrow = (screenState == 5 && SaveData.seasonLength == 1);
        } else if(code == 55) {
            showArrow = (screenState == 5);
        } else if(code == 56) {
            showArrow = (screenState == 5);
        } else if(code == 64) {
            showArrow = true;
        } else if(code == 47) {
            showArrow = true;
        } else if(code == 48) {
            showArrow = true;
        } else if(code == 45) {
            showArrow = (SaveData.seriesLength > 0);
        } else if(code == 93) {
            showArrow = true;
        } else if(code == 44) {
            showArrow = true;
        }

        // stringTable becomes the row's label, and the switch below appends the current value
        // where there is one.
        ByteStrings.assign(stringTable, getString(code));

        switch(code) {
            case 44:
                writeSeasonLength();
                break;
            case 45:
                writeSeriesLength();
                break;
            case 47:
                writePeriodMinutes();
                break;
            case 48:
                writeOptionLevel();
                break;
            case 93:
                // Sound and vibration rows append string 66 when on and string 65 when off.
                if(SaveData.vibrationOn) {
                    ByteStrings.append(stringTable, getString((byte)66));
                } else {
                    ByteStrings.append(stringTable, getString((byte)65));
                }
                break;
            case 64:
                if(SaveData.soundOn) {
                    ByteStrings.append(stringTable, getString((byte)66));
                } else {
                    ByteStrings.append(stringTable, getString((byte)65));
                }
                break;
            case 53:
                // Team rows pass the side, 0 or 1; player rows 55 to 58 pass the field index 0 to
                // 3.
                writeMenuItem((byte)0);
                break;
            case 54:
                writeMenuItem((byte)1);
                break;
            case 55:
                writeFieldValue((byte)0);
                break;
            case 56:
                writeFieldValue((byte)1);
                break;
            case 57:
                writeFieldValue((byte)2);
                break;
            case 58:
                writeFieldValue((byte)3);
                break;
            case 69:
            case 70:
            case 71:
            case 72:
            case 73:
            case 74:
            case 75:
                // Statistics rows pass their own code, so writeStatField picks the value by code.
                writeStatField(code);
                break;
            case 103:
                writeLabels();
                break;
            case 68:
                // Code 68 puts byte 13 in front of its label.
                ByteStrings.insertChar(stringTable, 0, (byte)13);
            default:
                return;
        }
    }

    /**
     * Handles soft keys -6 and -7. Raising confirmRequested makes updateTimer run the screen's
     * confirm action on its next tick, using the selected row. On screens 20 and 21 the left key
     * holds cmdYes; on 14 and 16 the right key does.
     */
    public final void handleKeyPress(int key) {
        // Keys -6 and -7 drive every screen listed here; other states and other key codes do
        // nothing.
        switch(screenState) {
            case 3:
                if(key == -6) {
                    confirmRequested = true;
                } else if(key == -7) {
                    // Right key on the main menu opens exit confirm screen 21.
                    setState(21);
                }
                break;
            case 4:
                if(key == -6) {
                    confirmRequested = true;
                } else if(key == -7) {
                    // Backing out of the options screen goes back to one match, with no series.
                    SaveData.seasonLength = 1;
                    SaveData.seriesLength = 0;
                    setState(3);
                }
                break;
            case 5:
                if(key == -6) {
                    confirmRequested = true;
                } else if(key == -7) {
                    setState(4);
                }
                break;
            case 6:
                if(key == -6) {
                    // Going back from screen 6 returns to the main menu when reverseDirection is
                    // set, otherwise to team selection.
                    confirmRequested = true;
                } else if(key == -7) {
                    if(reverseDirection) {
                        setState(3);
                    } else {
                        setState(5);
                    }
                }
                break;
            case 7:
                if(key == -6) {
                    confirmRequested = true;
                } else if(key == -7) {
                    setState(6);
                }
                break;
            case 8:
                if(key == -6) {
                    confirmRequested = true;
                } else if(key == -7) {
                    setState(3);
                }
                break;
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
            case 15:
            case 17:
                // Text and result screens only confirm; updateTimer decides where each goes next.
                if(key == -6) {
                    confirmRequested = true;
                }
                break;
            case 14:
                // On screen 14 the left key is No; updateTimer then returns to the main menu.
                if(key == -6) {
                    confirmRequested = true;
                } else if(key == -7) {
                    // Yes ends the season. With reverseDirection it goes straight to the new match
                    // setup on screen 6; otherwise the confirm path returns to the main menu.
                    ByteUtil.endSeason();

                    if(reverseDirection) {
                        resetAndSetState();
                    } else {
                        confirmRequested = true;
                    }
                }
                break;
            case 16:
                // Yes erases the statistics and No leaves them; both confirm, which updateTimer
                // turns into a return to screen 8.
                if(key == -7) {
                    ByteUtil.eraseStatistics();
                    confirmRequested = true;
                } else if(key == -6) {
                    confirmRequested = true;
                }
                break;
            case 18:
                // The left key on screen 18 has no label, but it still confirms, which saves
                // settings without leaving. The right key saves and returns to the menu.
                if(key == -6) {
                    confirmRequested = true;
                } else if(key == -7) {
                    ByteUtil.saveSettings();
                    setState(3);
                }
                break;
            case 20:
                if(key == -6) {
                    // Yes carries out the main-menu choice remembered in actionCode: 38 reloads
                    // the user's team, clears the match, picks an opponent and opens the options
                    // screen; 39 goes through resetAndSetState.
                    switch(actionCode) {
                        case 38:
                            if(GameCanvas.gameScreen != null) {
                                GameCanvas.gameScreen.close();
                            }

                            ByteUtil.loadUserTeam();
                            ByteUtil.clearMatch();
                            ByteUtil.pickOpponent();
                            setState(4);
                            return;
                        case 39:
                            resetAndSetState();
                            return;
                        default:
                            return;
                    }
                } else if(key == -7) {
                    // No returns to the main menu.
                    setState(3);
                }
                break;
            case 21:
                // No returns to the menu; Yes clears the labels and shuts the game screen down.
                if(key == -7) {
                    setState(3);
                } else if(key == -6) {
                    this.clearSoftKeys();
                    GameManager.screen.shutdown();
                }
        }
    }

    public static final boolean drawScreen() {
        // Resets the per-screen state and then builds the screen chosen by screenState; small font
        // unless screen 1 changes it.
        fontRenderer = GameCanvas.smallFont;
        dirty = true;
        needsRedrawAlt = false;
        needsRedraw = false;
        confirmRequested = false;

        clearSoftKeys();
        // rowEnd is the last index, or 0 when the screen has no rows.
        currentRow = stateRows[screenState];

        if(currentRow != null) {
            rowEnd = currentRow.length - 1;
        } else {
            rowEnd = 0;
        }

        // Settings keep only their first code (sound, 64) in a new one-entry array, so rowEnd
        // drops from 1 to 0 and settingsRows itself is left as it is.
        if(screenState == 18) {
            byte code = currentRow[0];
            currentRow = new byte[1];
            currentRow[0] = code;
            --rowEnd;
        }

        // Each screen opens at row 0 with its scrolling reset; scrollRequest -1 marks text drawn
        // for the first time.
        rowStart = 0;
        selectedIndex = rowStart;
        scrollY = 0;
        scrollX = 0;
        scrollFlags = 0;
        scrollRequest = -1;
        timerDeadline = 0L;
        // Text chunks are read into the shared data block, each ending with a zero byte after the
        // chunk's length, so a chunk must be shorter than the block.
        textBuffer = ResourceLoader.dataBlock;
        cursorImage = null;

        int length = 0;
        GameManager.collectGarbage();

        switch(screenState) {
            case 0:
                // A 4-second timer, which updateTimer arms on its next tick; splash image plus
                // animation strip.
                timerDeadline = -4000L;
                currentImage = images[4];
                cursorImage = images[5];
                GameManager.collectGarbage();
                break;
            case 1:
                fontRenderer = GameCanvas.messageFont;
                currentImage = images[2];
                break;
            case 2:
                introSoundPending = true;

                // The flag is set just above, so playMusic(1, false) runs on every entry to
                // screen 2.
                if(introSoundPending) {
                    introSoundPending = false;
                    GameCanvas.playMusic(1, false);
                }

                timerDeadline = -4000L;
                currentImage = images[6];
                GameManager.collectGarbage();
                break;
            case 3:
                // The continue row 37 shows during a season or while a match is unfinished (phase
                // not 4). Otherwise it is hidden with -2 and selection starts at row 1. Row 5 is
                // always hidden.
                if(SaveData.seasonLength > 1) {
                    mainMenuRows[0] = 37;
                } else {
                    if(SaveState.matchInProgress && SaveState.phase != 4) {
                        mainMenuRows[0] = 37;
                    } else {
                        rowStart = 1;
                        selectedIndex = rowStart;
                        mainMenuRows[0] = -2;
                    }
                }

                mainMenuRows[5] = -2;
                GameCanvas.hideLoading();
                setSoftKeys(cmdSelect, cmdExit);
                break;
            case 4:
                setSoftKeys(cmdSelect, cmdBack);
                currentImage = images[2];
                break;
            case 5:
                setSoftKeys(cmdSelect, cmdBack);
                currentImage = images[2];
                // Skips row 0 (code 51), which is not selectable on screen 5.
                ++selectedIndex;
                break;
            case 6:
                // A season with wins other than zero makes the back key lead to the main menu;
                // this only ever sets the flag.
                if(SaveData.seasonLength > 1) {
                    if(Music.getWins() != 0) {
                        reverseDirection = true;
                    }
                }

                setSoftKeys(cmdPlay, cmdBack);
                break;
            case 7:
                setSoftKeys(cmdPlay, cmdBack);
                currentImage = images[3];
                break;
            case 8:
                setSoftKeys(cmdSelect, cmdBack);
                break;
            case 9:
                setSoftKeys(cmdBack, null);
                // platformKind 1 reads text chunk 12 and others read chunk 10; the text is
                // appended to stringTable after byte 13.
                int chunkId = GameCanvas.platformKind == 1 ? 12 : 10;
                length = ResourceLoader.readArchiveChunk(1, chunkId, textBuffer, 0, -1, 0);
                textBuffer[length] = 0;
                ByteStrings.setChar(stringTable, (byte)13);
                ByteStrings.append(stringTable, textBuffer);
                currentImage = images[2];
                StatBlock.setMode(2);
                break;
            case 10:
                setSoftKeys(cmdBack, null);
                length = ResourceLoader.readArchiveChunk(1, 11, textBuffer, 0, -1, 0);
                textBuffer[length] = 0;
                ByteStrings.setChar(stringTable, (byte)13);
                ByteStrings.append(stringTable, textBuffer);
                currentImage = images[2];
                StatBlock.setMode(2);
                break;
            case 11:
                setSoftKeys(cmdBack, null);
                // Moves past row 0; computeStatistics runs before paint reads StageStats.
                ++selectedIndex;
                ByteUtil.computeStatistics();
                break;
            case 12:
                // The single soft key shows Play while the match continues, Menu after a single
                // match and Next in a season.
                if(!SaveState.matchInProgress || SaveState.phase == 4) {
                    if(SaveData.seasonLength == 1) {
                        setSoftKeys(cmdMenu, null);
                    } else {
                        setSoftKeys(cmdNext, null);
                    }
                } else {
                    setSoftKeys(cmdPlay, null);
                }
                break;
            case 13:
                setSoftKeys(cmdBack, null);
                length = ResourceLoader.readArchiveChunk(1, 9, textBuffer, 0, -1, 0);
                textBuffer[length] = 0;
                ByteStrings.setChar(stringTable, (byte)13);
                ByteStrings.append(stringTable, textBuffer);
                // The text is followed by the MIDlet-Version property from the application
                // descriptor and a customer-help line.
                String versionText = new StringBuffer().append("\n \nVersion ").append(GameManager.midlet.getAppProperty("MIDlet-Version")).toString();
                ByteStrings.append(stringTable, versionText.getBytes());
                versionText = "\n \nAtención al cliente:\nhelp@mobilegames.example";
                ByteStrings.append(stringTable, versionText.getBytes());
                currentImage = images[2];
                StatBlock.setMode(2);
                break;
            case 14:
                setSoftKeys(cmdNo, cmdYes);
                break;
            case 15:
                setSoftKeys(cmdMenu, null);
                ByteStrings.setChar(stringTable, (byte)13);

                // Results 1 to 4 each pick a text and an image; any other result leaves only byte
                // 13 and the previous currentImage.
                switch(SaveData.seasonResult) {
                    case 1:
                        ByteStrings.append(stringTable, getString((byte)76));
                        currentImage = ResourceLoader.loadCachedImage(2, 18);
                        break;
                    case 2:
                        ByteStrings.append(stringTable, getString((byte)83));
                        currentImage = ResourceLoader.loadCachedImage(2, 20);
                        break;
                    case 3:
                        ByteStrings.append(stringTable, getString((byte)81));
                        length = ByteStrings.indexOfChar(stringTable, (byte)37);
                        ByteStrings.deleteRange(stringTable, length, 1);
                        // Each byte 37 in the template marks where a number goes: it is deleted
                        // and the number inserted in its place. The first marker takes the wins
                        // masked to its low 7 bits (0x85 gives 5), and the second takes the
                        // season length, so the template needs two markers.
                        ByteStrings.insertInt(stringTable, length, Music.getWins() & 127);
                        length = ByteStrings.indexOfChar(stringTable, (byte)37);
                        ByteStrings.deleteRange(stringTable, length, 1);
                        ByteStrings.insertInt(stringTable, length, (int)SaveData.seasonLength);
                        currentImage = ResourceLoader.loadCachedImage(2, 19);
                        break;
                    case 4:
                        ByteStrings.append(stringTable, getString((byte)82));
                        currentImage = ResourceLoader.loadCachedImage(2, 19);
                }
                break;
            case 16:
                setSoftKeys(cmdNo, cmdYes);
                break;
            case 17:
                setSoftKeys(cmdBack, null);
                ByteStrings.setChar(stringTable, (byte)13);
                ByteStrings.append(stringTable, getString((byte)102));
                break;
            case 18:
                setSoftKeys(null, cmdBack);
                currentImage = images[2];
                break;
            case 19:
                // A half-second wait with no soft keys, after which updateTimer asks GameCanvas to
                // go back to the menu.
                timerDeadline = -500L;
                ByteStrings.setChar(stringTable, (byte)13);
                break;
            case 20:
            case 21:
                setSoftKeys(cmdYes, cmdNo);
        }

        // Line height comes from whichever font the screen chose, and clearing backgroundPainted
        // makes the next paint refill the background.
        lineSpacing = fontRenderer.lineHeight;
        backgroundPainted = false;

        return true;
    }

    /**
     * Called every tick. It runs held-key scrolling, arms and checks the screen timer, then
     * carries out the current screen's confirm action if confirmRequested was raised by a key, a
     * timeout or handleKeyPress.
     */
    public final void updateTimer(long currentTime) {
        // Repeats one scroll step per tick while a scroll key is held.
        if(needsRedraw) {
            moveSelectionDown();
        } else if(needsRedrawAlt) {
            moveSelectionUp();
        }

        // Arming example: -4000 at time 10000 gives deadline 14000, and the action fires on the
        // first tick after 14000.
        if(timerDeadline != 0L) {
            if(timerDeadline < 0L) {
                timerDeadline = currentTime + -timerDeadline;
            } else if(timerDeadline < currentTime) {
                confirmRequested = true;
                timerDeadline = 0L;
            }

            // Splash animation by time left: over 3000 ms frame 0, up to 3000 frame 1, up to 2000
            // frame 2, up to 1000 frame 3. For example, 2500 ms left gives frame 2.
            if(screenState == 0 && !confirmRequested) {
                if(timerDeadline - currentTime <= 1000L) {
                    blinkFrame = 3;
                } else if(timerDeadline - currentTime <= 2000L) {
                    blinkFrame = 2;
                } else if(timerDeadline - currentTime <= 3000L) {
                    blinkFrame = 1;
                } else {
                    blinkFrame = 0;
                }
            }
        }

        if(!confirmRequested) {
            return;
        }

        // Cleared first, so the action below runs once and a timer cannot fire again on the new
        // screen.
        confirmRequested = false;
        timerDeadline = 0L;

        switch(screenState) {
            // Start-up chain: splash 0 goes to 2, 2 to the intro text 1, and 1 to the main menu.
            case 0:
                setState(2);
                break;
            case 1:
                pendingExit = true;
                setState(3);
                break;
            case 2:
                setState(1);
                break;
            case 3:
                reverseDirection = false;

                // Dispatches on the code of the selected row, not on its index.
                switch(currentRow[selectedIndex]) {
                    case 37:
                        // An unfinished match resumes through loading screen 19; otherwise a new
                        // game starts.
                        if(SaveState.matchInProgress && SaveState.phase != 4) {
                            GameCanvas.needsClear = false;
                            setState(19);
                            GameManager.screen.prepareGame();
                            GameCanvas.startLoading(false, 12);
                        } else {
                            startGame();
                        }
                        break;
                    case 38:
                        // During a season, a new game first asks on screen 14. With the continue
                        // row shown, it asks on screen 20; with nothing to lose it starts at once.
                        if(SaveData.seasonLength > 1) {
                            setState(14);
                        } else if(currentRow[0] == 37) {
                            actionCode = 38;
                            setState(20);
                        } else {
                            if(GameCanvas.gameScreen != null) {
                                GameCanvas.gameScreen.close();
                            }

                            ByteUtil.loadUserTeam();
                            ByteUtil.clearMatch();
                            ByteUtil.pickOpponent();
                            setState(4);
                        }
                        break;
                    case 39:
                        // Same checks as 38, but the flag sends later confirms into
                        // resetAndSetState.
                        reverseDirection = true;

                        if(SaveData.seasonLength > 1) {
                            setState(14);
                        } else if(currentRow[0] == 37) {
                            actionCode = 39;
                            setState(20);
                        } else {
                            resetAndSetState();
                        }
                        break;
                    case 40:
                        setState(8);
                        break;
                    case 41:
                        setState(18);
                        break;
                    case 67:
                        setState(13);
                        break;
                    case 101:
                        setState(17);
                }
                break;
            case 4:
                // A season clears Music and starts the season before team selection; a single
                // match goes straight on.
                if(SaveData.seasonLength > 1) {
                    Music.clear();
                    ByteUtil.startSeason();
                }

                setState(5);
                break;
            case 5:
                // The chosen team and both players are stored in SaveData before the round starts.
                SaveData.team = SaveState.primaryUnit.index;
                SaveData.firstPlayer = SaveState.statsOne.index;
                SaveData.secondPlayer = SaveState.statsTwo.index;
                // A season's first opponent follows the schedule of the team chosen.
                ByteUtil.startRound(SaveData.seasonLength == 1);
                setState(6);
                break;
            case 6:
                setState(7);
                break;
            case 7:
                // Settings are saved before the loading screen starts the match.
                ByteUtil.saveSettings();
                setState(19);
                GameManager.screen.prepareGame();
                GameCanvas.startLoading(false, 31);
                break;
            case 8:
                switch(currentRow[selectedIndex]) {
                    case 60:
                        setState(9);
                        break;
                    case 61:
                        setState(10);
                        break;
                    case 62:
                        setState(11);
                        break;
                    case 63:
                        setState(16);
                }
                break;
            case 9:
            case 10:
            case 11:
                setState(8);
                break;
            case 12:
                // An unfinished match resumes. A finished one closes the round: a single match
                // returns to the menu, and a season advances and either ends on screen 15 or
                // starts the next game.
                if(SaveState.matchInProgress && SaveState.phase != 4) {
                    setState(19);
                    GameManager.screen.prepareGame();
                    GameCanvas.startLoading(false, 12);
                } else {
                    ByteUtil.finishRound();

                    if(SaveData.seasonLength == 1) {
                        setState(3);
                    } else {
                        ByteUtil.advanceSeason();

                        if(SaveData.seasonResult != 0) {
                            setState(15);
                        } else {
                            startGame();
                        }
                    }
                }
                break;
            case 13:
                setState(3);
                break;
            case 14:
                setState(3);
                break;
            case 15:
                // Leaving this text ends the season for results 2 to 4; result 1 keeps it.
                switch(SaveData.seasonResult) {
                    case 2:
                        ByteUtil.endSeason();
                        break;
                    case 3:
                        ByteUtil.endSeason();
                        break;
                    case 4:
                        ByteUtil.endSeason();
                }

                // Every result then returns to the main menu.
                StatBlock.setMode(2);
                setState(3);
                break;
            case 16:
                setState(8);
                break;
            case 17:
                setState(3);
                break;
            case 18:
                // Saves settings and stays on screen 18.
                ByteUtil.saveSettings();

                switch(currentRow[selectedIndex]) {
                    case 64:
                        break;
                    case 93:
                        break;
                }
                break;
            case 19:
                // Loading screen 19 ends by asking GameCanvas to return to the menu.
                clearSoftKeys();
                GameCanvas.requestReturnToMenu();
        }
    }

    public static final void moveSelectionDown() {
        if(currentRow != null) {
            if(!currentRow.equals(emptyRow)) {
                while(true) {
                    // Steps down, wrapping from past rowEnd to rowStart - 1 so the next step tests
                    // rowStart. For example, main menu rows 1 to 7: 7 goes to 8, then 0, then 1. A
                    // single row stays where it is.
                    ++selectedIndex;

                    if(selectedIndex > rowEnd) {
                        if(rowStart != rowEnd) {
                            selectedIndex = rowStart - 1;
                            continue;
                        }

                        selectedIndex = rowStart;
                        break;
                    }

                    // Skip separators and entries hidden on the current screen
                    if(currentRow[selectedIndex] != -1 && (screenState == 5 ? currentRow[selectedIndex] != 51 && currentRow[selectedIndex] != 52 && (SaveData.seasonLength <= 1 || currentRow[selectedIndex] != 54)
                        : screenState == 3 ? currentRow[selectedIndex] != -2 : currentRow[selectedIndex] != 45 || SaveData.seriesLength != 0)) {
                        // The search stops on any row except -1. On screen 5 it also passes over
                        // 51, 52 and, in a season, 54. On screen 3 it passes over -2. Elsewhere it
                        // passes over a 45 row only while seriesLength is 0.
                        break;
                    }
                }
            } else {
                // Text screens scroll instead: auto-repeat starts, and the view moves 5 pixels on
                // while text lies below.
                needsRedraw = true;

                if((scrollFlags & 2) != 0) {
                    scrollY -= 5;
                }
            }

            // A 68 header row is never left selected; the index steps past it.
            if(currentRow[selectedIndex] == 68) {
                ++selectedIndex;
            }
        }
    }

    public static final void moveSelectionUp() {
        if(currentRow != null) {
            if(!currentRow.equals(emptyRow)) {
                while(true) {
                    // Steps up, wrapping below rowStart to rowEnd + 1 so the next step tests
                    // rowEnd.
                    --selectedIndex;

                    if(selectedIndex < rowStart) {
                        if(rowStart != rowEnd) {
                            selectedIndex = rowEnd + 1;
                            continue;
                        }

                        selectedIndex = rowEnd;
                        break;
                    }

                    // Skip separators and entries hidden on the current screen
                    if(currentRow[selectedIndex] != -1 && (screenState == 5 ? currentRow[selectedIndex] != 51 && currentRow[selectedIndex] != 52 && (SaveData.seasonLength <= 1 || currentRow[selectedIndex] != 54)
                        : screenState == 3 ? currentRow[selectedIndex] != -2 : currentRow[selectedIndex] != 45 || SaveData.seriesLength != 0)) {
                        break;
                    }
                }
            } else {
                // The auto-repeat of moveSelectionDown, cleared when key 1 is released; it scrolls
                // 5 pixels back while text lies above.
                needsRedrawAlt = true;

                if((scrollFlags & 1) != 0) {
                    scrollY += 5;
                }
            }

            // Landing on a 68 header jumps to the last row.
            if(currentRow[selectedIndex] == 68) {
                selectedIndex = rowEnd;
            }
        }
    }

    public static final void toggleVibration() {
        SaveData.vibrationOn = !SaveData.vibrationOn;
    }

    /**
     * Flips the stored sound setting.
     */
    public static final void toggleSound() {
        SaveData.soundOn = !SaveData.soundOn;

        // Turning sound on calls playMusic(3, false); turning it off stops the current sound.
        if(SaveData.soundOn) {
            GameCanvas.playMusic(3, false);
        } else {
            GameCanvas.stopSound();
        }
    }

    /**
     * Key 2 handler, which steps the selected value backwards, the reverse of stepValueForward.
     * Season length cycles 1, 29, 15, 7, 1. Leaving 1 sets the series to 3, returning to 1 sets it
     * to 0. Values outside these cycles are left unchanged.
     */
    public final void stepValueBack() {
        // Screen 7 has no values to change.
        if(screenState == 7) {
            return;
        }

        if(screenState == 4) {
            // On the options screen the value changed depends on the selected row's code.
            switch(currentRow[selectedIndex]) {
                case 44:
                    // Moving back from 1 goes to 29 and sets a series of 3; moving back from 7
                    // returns to a single match and clears the series.
                    if(SaveData.seasonLength == 1) {
                        SaveData.seasonLength = 29;
                        SaveData.seriesLength = 3;
                    } else if(SaveData.seasonLength == 7) {
                        SaveData.seasonLength = 1;
                        SaveData.seriesLength = 0;
                    } else if(SaveData.seasonLength == 15) {
                        SaveData.seasonLength = 7;
                    } else if(SaveData.seasonLength == 29) {
                        SaveData.seasonLength = 15;
                    }
                    break;
                case 45:
                    // The series stays 0 for one match and otherwise toggles between 3 and 5 in
                    // both directions.
                    if(SaveData.seasonLength == 1) {
                        SaveData.seriesLength = 0;
                    } else if(SaveData.seriesLength == 3) {
                        SaveData.seriesLength = 5;
                    } else {
                        SaveData.seriesLength = 3;
                    }
                    break;
                case 47:
                    // Period minutes cycle 12, 8, 4 backwards; other values stay as they are.
                    if(SaveData.periodMinutes == 4) {
                        SaveData.periodMinutes = 12;
                    } else if(SaveData.periodMinutes == 8) {
                        SaveData.periodMinutes = 4;
                    } else if(SaveData.periodMinutes == 12) {
                        SaveData.periodMinutes = 8;
                    }
                    break;
                case 48:
                    // The skill level moves forward in both handlers: 0, 1, 2, 0.
                    ++SaveData.skillLevel;
                    SaveData.skillLevel %= 3;
            }
        } else if(screenState == 5) {
            int idx;
            switch(currentRow[selectedIndex]) {
                case 53:
                    // Team index wraps from 0 to slotCount - 1; setSelection gets -1 for the side
                    // not changed.
                    idx = SaveState.primaryUnit.index;
                    idx = idx == 0 ? ByteUtil.slotCount - 1 : idx - 1;
                    ByteUtil.setSelection(idx, -1);
                    break;
                case 54:
                    idx = SaveState.secondaryUnit.index;
                    idx = idx == 0 ? ByteUtil.slotCount - 1 : idx - 1;
                    ByteUtil.setSelection(-1, idx);
                    break;
                case 55:
                    idx = SaveState.statsOne.index;
                    // Player index moves within primaryUnit's range first to first + count - 1,
                    // wrapping at the start and skipping the other player's index. For example,
                    // first 10 and count 5 take 10 to 14, or to 13 if statsTwo is 14.
                    do {
                        idx = idx == SaveState.primaryUnit.first ? SaveState.primaryUnit.first + SaveState.primaryUnit.count - 1 : idx - 1;
                    } while(SaveState.statsTwo.index == idx);

                    ByteUtil.setStat(SaveState.statsOne, (short)idx);
                    break;
                case 56:
                    idx = SaveState.statsTwo.index;
                    do {
                        idx = idx == SaveState.primaryUnit.first ? SaveState.primaryUnit.first + SaveState.primaryUnit.count - 1 : idx - 1;
                    } while(SaveState.statsOne.index == idx);

                    ByteUtil.setStat(SaveState.statsTwo, (short)idx);
            }
        } else if(screenState == 18) {
            // Both directions toggle sound and vibration.
            if(currentRow[selectedIndex] == 64) {
                toggleSound();
            } else if(currentRow[selectedIndex] == 93) {
                toggleVibration();
            }
        }
    }

    /**
     * Key 5 handler, the forward counterpart of stepValueBack. Season length cycles 1, 7, 15,
     * 29, 1, and period minutes cycle 4, 8, 12, 4.
     */
    public final void stepValueForward() {
        if(screenState == 7) {
            return;
        }

        // Mirrors stepValueBack on the options screen, moving each value forward.
        if(screenState == 4) {
            switch(currentRow[selectedIndex]) {
                case 44:
                    // Leaving 1 for 7 sets a series of 3, and returning from 29 to 1 clears it.
                    if(SaveData.seasonLength == 1) {
                        SaveData.seasonLength = 7;
                        SaveData.seriesLength = 3;
                    } else if(SaveData.seasonLength == 7) {
                        SaveData.seasonLength = 15;
                    } else if(SaveData.seasonLength == 15) {
                        SaveData.seasonLength = 29;
                    } else if(SaveData.seasonLength == 29) {
                        SaveData.seasonLength = 1;
                        SaveData.seriesLength = 0;
                    }
                    break;
                case 45:
                    if(SaveData.seasonLength == 1) {
                        SaveData.seriesLength = 0;
                    } else if(SaveData.seriesLength == 3) {
                        SaveData.seriesLength = 5;
                    } else {
                        SaveData.seriesLength = 3;
                    }
                    break;
                case 47:
                    if(SaveData.periodMinutes == 4) {
                        SaveData.periodMinutes = 8;
                    } else if(SaveData.periodMinutes == 8) {
                        SaveData.periodMinutes = 12;
                    } else if(SaveData.periodMinutes == 12) {
                        SaveData.periodMinutes = 4;
                    }
                    break;
                case 48:
                    ++SaveData.skillLevel;
                    SaveData.skillLevel %= 3;
            }
        } else if(screenState == 5) {
            int idx;
            switch(currentRow[selectedIndex]) {
                case 53:
                    idx = SaveState.primaryUnit.index;
                    // Team index wraps from slotCount - 1 back to 0.
                    idx = idx == ByteUtil.slotCount - 1 ? 0 : idx + 1;
                    ByteUtil.setSelection(idx, -1);
                    break;
                case 54:
                    idx = SaveState.secondaryUnit.index;
                    idx = idx == ByteUtil.slotCount - 1 ? 0 : idx + 1;
                    ByteUtil.setSelection(-1, idx);
                    break;
                case 55:
                    idx = SaveState.statsOne.index;
                    // Moves forward within primaryUnit's range, wrapping to first and skipping the
                    // other player's index. For example, first 10 and count 5 take 14 to 10.
                    do {
                        idx = idx == SaveState.primaryUnit.first + SaveState.primaryUnit.count - 1 ? SaveState.primaryUnit.first : idx + 1;
                    } while(SaveState.statsTwo.index == idx);

                    ByteUtil.setStat(SaveState.statsOne, (short)idx);
                    break;
                case 56:
                    idx = SaveState.statsTwo.index;
                    do {
                        idx = idx == SaveState.primaryUnit.first + SaveState.primaryUnit.count - 1 ? SaveState.primaryUnit.first : idx + 1;
                    } while(SaveState.statsOne.index == idx);

                    ByteUtil.setStat(SaveState.statsTwo, (short)idx);
            }
        } else if(screenState == 18) {
            if(currentRow[selectedIndex] == 64) {
                toggleSound();
            } else if(currentRow[selectedIndex] == 93) {
                toggleVibration();
            }
        }
    }

    /**
     * Appends the number and then string 87 for one match or string 88 otherwise. For example, 7
     * gives "7" followed by string 88.
     */
    public static final void writeSeasonLength() {
        ByteStrings.appendInt(stringTable, (int)SaveData.seasonLength);

        if(SaveData.seasonLength == 1) {
            ByteStrings.append(stringTable, getString((byte)87));
        } else {
            ByteStrings.append(stringTable, getString((byte)88));
        }
    }

    public static final void writeSeriesLength() {
        // No series shows string 46 in place of a number.
        if(SaveData.seriesLength == 0) {
            ByteStrings.append(stringTable, getString((byte)46));
        } else {
            ByteStrings.appendInt(stringTable, SaveData.seriesLength);
            ByteStrings.append(stringTable, getString((byte)88));
        }
    }

    public static final void writePeriodMinutes() {
        ByteStrings.appendInt(stringTable, SaveData.periodMinutes);
        ByteStrings.append(stringTable, getString((byte)89));
    }

    /**
     * Skill levels other than 0 to 2 add nothing.
     */
    public static final void writeOptionLevel() {
        if(SaveData.skillLevel == 0) {
            ByteStrings.append(stringTable, getString((byte)90));
        } else if(SaveData.skillLevel == 1) {
            ByteStrings.append(stringTable, getString((byte)91));
        } else if(SaveData.skillLevel == 2) {
            ByteStrings.append(stringTable, getString((byte)92));
        }
    }

    /**
     * Phases 3, 5 and 4 pick strings 103, 104 and 105; other phases get no string.
     */
    public static void writeLabels() {
        ByteStrings.setChar(stringTable, (byte)13);
        // Phase strings are numbered from code 103 in the order 3, 5, 4.
        byte code = 103;

        if(SaveState.phase == 3) {
            ByteStrings.append(stringTable, getString(code));
        } else if(SaveState.phase == 5) {
            ByteStrings.append(stringTable, getString((byte)(code + 1)));
        } else if(SaveState.phase == 4) {
            ByteStrings.append(stringTable, getString((byte)(code + 2)));
        }
    }

    public static void writeMenuItem(byte side) {
        // On the result screen the row shows both units' column bytes separated by byte 9;
        // elsewhere it shows two spaces and one side's label byte.
        if(screenState == 12) {
            ByteStrings.appendByte(stringTable, SaveState.primaryUnit.column);
            ByteStrings.appendChar(stringTable, (byte) 9);
            ByteStrings.appendByte(stringTable, SaveState.secondaryUnit.column);
        } else {
            ByteStrings.append(stringTable, SPACE_PAIR);

            if(side == 0) {
                ByteStrings.appendByte(stringTable, SaveState.primaryUnit.label);
            } else {
                ByteStrings.appendByte(stringTable, SaveState.secondaryUnit.label);
            }
        }
    }

    public static void writeFieldValue(byte field) {
        // Appends four spaces and the index of one of the four stats entries.
        ByteStrings.append(stringTable, SPACE_QUAD);

        switch(field) {
            case 0:
                ByteStrings.appendInt(stringTable, SaveState.statsOne.index);
                break;
            case 1:
                ByteStrings.appendInt(stringTable, SaveState.statsTwo.index);
                break;
            case 2:
                ByteStrings.appendInt(stringTable, SaveState.statsThree.index);
                break;
            case 3:
                ByteStrings.appendInt(stringTable, SaveState.statsFour.index);
        }
    }

    public static void writeStatField(int field) {
        // String 46 stands in for a percentage when nothing was tried.
        byte txt = 46;

        // Screen 11 appends one overall value. Percentages use integer division, so 7 made of 15
        // gives 46.
        if(screenState == 11) {
            switch(field) {
                case 69:
                    ByteStrings.appendInt(stringTable, StageStats.pointsPerMatch);
                    break;
                case 70:
                    if(StageStats.shotsTried == 0) {
                        ByteStrings.append(stringTable, getString(txt));
                    } else {
                        ByteStrings.appendInt(stringTable, StageStats.shotsMade * 100 / StageStats.shotsTried);
                    }
                    break;
                case 71:
                    if(StageStats.threesTried == 0) {
                        ByteStrings.append(stringTable, getString(txt));
                    } else {
                        ByteStrings.appendInt(stringTable, StageStats.threesMade * 100 / StageStats.threesTried);
                    }
                    break;
                case 72:
                    ByteStrings.appendInt(stringTable, StageStats.stealsPerMatch);
                    break;
                case 73:
                    ByteStrings.appendInt(stringTable, StageStats.blocksPerMatch);
                    break;
                case 74:
                    ByteStrings.appendInt(stringTable, StageStats.matchesPlayed);
                    break;
                case 75:
                    ByteStrings.appendInt(stringTable, StageStats.matchesWon);
            }
        } else {
            // The result screen puts the own value in front and the opponent's after: the label
            // first gets byte 9 in front, then the own number in front of that. For example,
            // scores 88 and 75 give "88", byte 9, the label, "75".
            switch(field) {
                case 69:
                    ByteStrings.insertChar(stringTable, 0, (byte)9);
                    ByteStrings.insertInt(stringTable, 0, SaveState.scores[0]);
                    ByteStrings.appendInt(stringTable, SaveState.scores[1]);
                    break;
                case 70:
                    ByteStrings.insertChar(stringTable, 0, (byte)9);

                    // Each side falls back to string 46 when it made no attempts.
                    if(SaveState.shotsTried == 0) {
                        ByteStrings.insertString(stringTable, 0, getString(txt));
                    } else {
                        ByteStrings.insertInt(stringTable, 0, SaveState.shotsMade * 100 / SaveState.shotsTried);
                    }

                    if(SaveState.opponentShotsTried == 0) {
                        ByteStrings.append(stringTable, getString(txt));
                    } else {
                        ByteStrings.appendInt(stringTable, SaveState.opponentShotsMade * 100 / SaveState.opponentShotsTried);
                    }
                    break;
                case 71:
                    ByteStrings.insertChar(stringTable, 0, (byte)9);

                    if(SaveState.threesTried == 0) {
                        ByteStrings.insertString(stringTable, 0, getString(txt));
                    } else {
                        ByteStrings.insertInt(stringTable, 0, SaveState.threesMade * 100 / SaveState.threesTried);
                    }

                    if(SaveState.opponentThreesTried == 0) {
                        ByteStrings.append(stringTable, getString(txt));
                    } else {
                        ByteStrings.appendInt(stringTable, SaveState.opponentThreesMade * 100 / SaveState.opponentThreesTried);
                    }
                    break;
                case 72:
                    ByteStrings.insertChar(stringTable, 0, (byte)9);
                    ByteStrings.insertInt(stringTable, 0, SaveState.steals);
                    ByteStrings.appendInt(stringTable, SaveState.opponentSteals);
                    break;
                case 73:
                    ByteStrings.insertChar(stringTable, 0, (byte)9);
                    ByteStrings.insertInt(stringTable, 0, SaveState.blocks);
                    ByteStrings.appendInt(stringTable, SaveState.opponentBlocks);
            }
        }
    }

    /**
     * With midlet state 2 and pendingFlag set, only the current screen is rebuilt. Otherwise the
     * images are loaded and the first screen picked: the splash when GameManager.active; else,
     * when matchInProgress, screen 12 for phases 3 to 5 and the main menu for other phases; failing
     * both, the main menu under midlet state 2 and the splash otherwise. Always returns true.
     */
    public boolean open() {
        // Reopening under midlet state 2 with pendingFlag set only rebuilds the current screen and
        // clears the flag.
        if(GameCanvas.midlet.state == 2 && GameCanvas.pendingFlag) {
            GameCanvas.pendingFlag = false;
            drawScreen();

            return true;
        } else {
            // Images must be loaded before any setState, because drawScreen copies them into
            // currentImage.
            loadImages();

            if(GameManager.active) {
                setState(0);
            } else if(SaveState.matchInProgress) {
                // An unfinished match is saved before the first screen is chosen.
                ByteUtil.saveMatchOnReturn();

                // Phases 3, 4 and 5 all open the result screen 12.
                if(SaveState.phase == 3 || SaveState.phase == 5) {
                    setState(12);
                } else if(SaveState.phase == 4) {
                    setState(12);
                } else {
                    setState(3);
                }
            } else {
                if(GameCanvas.midlet.state == 2) {
                    setState(3);
                } else {
                    setState(0);
                }
            }

            return true;
        }
    }

    private void loadImages() {
        // Images 0 and 2 come from ResourceLoader; each step advances the loading bar.
        images[0] = ResourceLoader.loadCachedImage(2, 17);
        GameCanvas.advanceLoading(true);
        images[2] = ResourceLoader.frameImages[3];
        GameCanvas.advanceLoading(true);
        // After setLevel(5), images 3 and 1 are decoded from dataBlock, one after the other. For
        // example, with FrameOffsets 15, 16 and 17 at 1000, 1600 and 1900, image 3 is decoded from
        // start 0 with 600 and image 1 from start 600 with 300.
        ResourceLoader.setLevel(5);
        GameCanvas.advanceLoading(true);
        int startOffset = 0;
        int endOffset = FrameOffsets.offsets[16] - FrameOffsets.offsets[15];

        if(imagesCached) {
            images[3] = cachedImage3;
        } else {
            // platformKind 0 decodes image 3 from the data block; other platforms load a PNG
            // resource, and a failure leaves the slot null.
            if(GameCanvas.platformKind == 0) {
                images[3] = ResourceLoader.imageFromBytes(ResourceLoader.dataBlock, startOffset, endOffset);
            } else {
                try {
                    images[3] = Image.createImage("/KeyControls_round.png");
                } catch(Exception ex) {
                }
            }

            cachedImage3 = images[3];
        }

        GameCanvas.advanceLoading(true);
        int prevEndOffset = 0;

        if(imagesCached) {
            images[1] = cachedImage1;
        } else {
            // Image 1 starts where image 3's range ends.
            prevEndOffset = endOffset;
            endOffset = FrameOffsets.offsets[17] - FrameOffsets.offsets[16];
            images[1] = ResourceLoader.imageFromBytes(ResourceLoader.dataBlock, prevEndOffset, endOffset);
            cachedImage1 = images[1];
        }

        GameCanvas.advanceLoading(true);

        // The splash images and intro text load only when GameManager.active, the case in which
        // open shows the splash.
        if(GameManager.active) {
            // Level 6 holds image 5 from start 0 with length FrameOffsets[13] - [12], then image 4
            // right after it.
            ResourceLoader.setLevel(6);
            GameCanvas.advanceLoading(true);

            if(imagesCached) {
                images[5] = cachedImage5;
            } else {
                startOffset = 0;
                endOffset = FrameOffsets.offsets[13] - FrameOffsets.offsets[12];
                images[5] = ResourceLoader.imageFromBytes(ResourceLoader.dataBlock, startOffset, endOffset);
                cachedImage5 = images[5];
            }

            GameCanvas.advanceLoading(true);

            if(imagesCached) {
                images[4] = cachedImage4;
            } else {
                startOffset = endOffset;
                endOffset = FrameOffsets.offsets[14] - FrameOffsets.offsets[13];
                images[4] = ResourceLoader.imageFromBytes(ResourceLoader.dataBlock, startOffset, endOffset);
                cachedImage4 = images[4];
            }

            GameCanvas.advanceLoading(true);
            images[6] = ResourceLoader.loadCachedImage(2, 14);
            GameCanvas.advanceLoading(true);
            // Intro chunk 7 is placed in stringTable here; screen 1 builds no text of its own and
            // shows what is left there.
            textBuffer = ResourceLoader.dataBlock;

            int length = ResourceLoader.readArchiveChunk(1, 7, textBuffer, 0, -1, 0);
            textBuffer[length] = 0;
            ByteStrings.setChar(stringTable, (byte)13);
            ByteStrings.append(stringTable, textBuffer);
            GameCanvas.advanceLoading(true);
        }

        // The stat panel mode is set only when no panel exists yet.
        if(StatBlock.panel == null) {
            StatBlock.setMode(2);
        }

        GameCanvas.advanceLoading(true);
        GameCanvas.hideLoading();
        // Later calls take the cached images instead of decoding them again.
        imagesCached = true;
    }

    public void onKeyAction(int keyCode) {
        // Key codes: 1 up, 6 down, 2 back one value, 5 forward one value, 8 confirm. Each key also
        // forces a background refill.
        dirty = true;

        switch(keyCode) {
            case 1:
                moveSelectionUp();
                break;
            case 2:
                stepValueBack();
                break;
            case 5:
                stepValueForward();
                break;
            case 6:
                moveSelectionDown();
                break;
            case 8:
                confirmRequested = true;
        }
    }

    /**
     * Releasing up or down stops the auto-repeat scrolling that the move methods started.
     */
    public void onKeyReleased(int keyCode) {
        switch(keyCode) {
            case 1:
                needsRedrawAlt = false;
                break;
            case 6:
                needsRedraw = false;
        }
    }

    /**
     * Screens change only through here (open can also call drawScreen directly), so each change
     * rebuilds the whole screen state.
     */
    public static final void setState(int newState) {
        screenState = newState;
        drawScreen();
    }

    /**
     * Closes any open game screen, reloads the user's team, picks an opponent, clears the match
     * and goes to screen 6.
     */
    public static final void resetAndSetState() {
        if(GameCanvas.gameScreen != null) {
            GameCanvas.gameScreen.close();
        }

        ByteUtil.loadUserTeam();
        ByteUtil.pickOpponent();
        ByteUtil.clearMatch();
        setState(6);
    }

    /**
     * Starts a fresh game: closes any game screen and resets state and match before loading
     * players, defaults and the season.
     */
    public static final void startGame() {
        if(GameCanvas.gameScreen != null) {
            GameCanvas.gameScreen.close();
        }

        SaveState.resetState();
        ByteUtil.clearMatch();
        ByteUtil.loadPlayers();
        SaveState.loadDefaults();
        ByteUtil.loadSeason();

        // A season in its play-offs resumes its series; otherwise a new round starts, with the flag
        // true for a single match.
        if(SaveData.inPlayoffs) {
            ByteUtil.pickPlayoffOpponent();
        } else {
            ByteUtil.startRound(SaveData.seasonLength == 1);
        }

        setState(6);
    }
}

/*
 * Renders every screen of the game on a 240 x 320 full-screen canvas and drives the main loop. The
 * constructor builds a GameState around this canvas, loads three border images and starts a thread
 * on run, which ticks the engine, forces a synchronous repaint, steps the intro table and sleeps
 * to hold the frame time. paint stores the Graphics, resets clip and font, and hands over to
 * engine.paint. The draw methods write through that stored Graphics and read engine fields, and in
 * places advance them, such as animFrame, titleSteps, slideX and blinkTimer. Images live in
 * images[sheet][]; loadImages fills them lazily from packed sheet files, and the release methods
 * drop them to free memory.
 */
package game;

import app.game.Effect;
import app.game.GameCanvas;
import app.game.GameData;
import app.game.GameState;
import app.game.ShopTexts;

import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;

import java.io.InputStream;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * The same object is both the canvas and the body of the render thread: startThread wraps this in
 * a Thread, so run and the paint callbacks share every field below without locking.
 */
public class UndergroundCanvas extends FullCanvas implements GameCanvas, Runnable
{
  /**
   * Created once in the constructor with this canvas and a fixed 240 x 320 size. Nearly every
   * screen flag, counter and cursor the draw methods read lives here.
   */
  GameState engine;
  GameMIDlet midlet;
  /**
   * The 160 set here applies to no frame: run overwrites it with 60 at the top of every pass and
   * raises it to 150 only for state 5.
   */
  public int frameDelay = 160;
  /**
   * Copied from the engine in the constructor rather than read from the canvas, so layouts use the
   * engine's 240 x 320 even if the device screen differs.
   */
  public int screenWidth, screenHeight;
  public int centerX, centerY;
  /**
   * Null until the first paint. drawIntro, drawLoading and drawBrand return early on null, and
   * updateWipe waits for it; other draw methods assume it is set.
   */
  Graphics graphics;
  DirectGraphics directGraphics;
  Font font;
  
  /**
   * Negative codes the canvas receives for the soft keys, send and select; keyToIndex turns them
   * into engine indices. KEY_SEND has no case there, so it maps to -1.
   */
  final int KEY_SOFTKEY1 = -6;
  final int KEY_SOFTKEY2 = -7;
  final int KEY_SEND = -10;
  final int KEY_SOFTKEY3 = -5;
  
  /**
   * Arrow keys as negative codes. keyToIndex gives them the same indices as the digit keys 2, 8, 4
   * and 6.
   */
  final int KEY_LEFT_ARROW = -3;
  final int KEY_RIGHT_ARROW = -4;
  final int KEY_DOWN_ARROW = -2;
  final int KEY_UP_ARROW = -1;
    
  /**
   * Indexed by sheet number. The constructor makes 45 slots, so sheet ids run from 0 to 44. A null
   * slot means the sheet is not loaded; drawIntro and drawTitle test that before calling
   * loadImages.
   */
  Image[][] images;
  /**
   * code1 to code46 hold the values 0 to 45 in order, so codeN equals N - 1.
   */
  final byte code1 = 0;
  final byte code2 = 1;
  final byte code3 = 2;
  final byte code4 = 3;
  final byte code5 = 4;
  final byte code6 = 5;
  final byte code7 = 6;
  final byte code8 = 7;
  final byte code9 = 8;
  final byte code10 = 9;
  final byte code11 = 10;
  final byte code12 = 11;
  final byte code13 = 12;
  final byte code14 = 13;
  final byte code15 = 14;
  final byte code16 = 15;
  final byte code17 = 16;
  final byte code18 = 17;
  final byte code19 = 18;
  final byte code20 = 19;
  final byte code21 = 20;
  final byte code22 = 21;
  final byte code23 = 22;
  final byte code24 = 23;
  final byte code25 = 24;
  final byte code26 = 25;
  final byte code27 = 26;
  final byte code28 = 27;
  final byte code29 = 28;
  final byte code30 = 29;
  final byte code31 = 30;
  final byte code32 = 31;
  final byte code33 = 32;
  final byte code34 = 33;
  final byte code35 = 34;
  final byte code36 = 35;
  final byte code37 = 36;
  final byte code38 = 37;
  final byte code39 = 38;
  final byte code40 = 39;
  final byte code41 = 40;
  final byte code42 = 41;
  final byte code43 = 42;
  final byte code44 = 43;
  final byte code45 = 44;
  final byte code46 = 45;
    
  /**
   * Handed to engine.loadQueue in the constructor. Its length, 27, is also the denominator of the
   * percentage drawLoading prints.
   */
  public int[] resourceIds = new int[] {
	    1, 2, 3, 4, 5, 6, 7, 10, 11, 12, 23, 24, 25, 27, 29, 32, 34, 35, 36, 37, 38, 39, 41, 42, 43, 21, 22
	};

  private final int spriteStepX = 20;
  private final int spriteStepY = 24;
  private final int boardWidth = 36;
  private final int boardHeight = 40;
  private final int maxCells = 33;
  private final int barMax = 17;
  private final int rowCount = 3;
  // per facing: transform to combine, anchor row, horizontal mirror sign
  private short[][] mirrorTable = new short[][]{
    {0, 20, -1},
    {2, 24, 1}
  };
  /**
   * Identity table: transforms[n] is n. drawSpriteSet and the other part drawers index it with a
   * part's transform code, and drawMap and drawCutscene pass transforms[2] for mirrored map tiles.
   */
  int[] transforms = new int[]{0, 1, 2, 3, 4, 5, 6, 7};
  /**
   * Row chosen by facing, column by a part's transform code. Row 1 swaps 20 with 24 and 36 with
   * 40, that is TOP|LEFT with TOP|RIGHT and BOTTOM|LEFT with BOTTOM|RIGHT, so a mirrored part is
   * pinned by its opposite edge and stays on the same side of its offset point.
   */
  int[][] anchors = new int[][]{
    {20, 36, 24, 40, 20, 36, 24, 40},
    {24, 40, 20, 36, 24, 40, 20, 36}
  };
  /**
   * Loop condition of run. Set only by stop; run finishes its current pass, stops the music and
   * quits the app.
   */
  public boolean stopped = false;

  /**
   * Colour used only by drawAnyKey for its centred line.
   */
  private int textColor = 16631808;

  /**
   * Four sheet-35 frames drawn 10 px apart wherever ammo has no limit; drawHud, drawStatus and
   * drawWeaponShop show them in place of a count/capacity pair.
   */
  private byte[] unlimitedAmmoFrames = new byte[]{29, 28, 25, 24};
  byte[] dirOffsets = new byte[]{-2, 2, 0, 0};

  /**
   * delimiters[0] is the line-break character of drawTextBlock. Passing it as the text of
   * drawTextFrame draws an empty frame, because a '|' only moves the pen to the next line.
   */
  private String[] delimiters = new String[]{"|"};
  /**
   * Indexed by a task cell's state from engine.cellKinds. drawTaskRow uses statusIcons for every
   * row, while drawMenuList uses statusIconsAlt for the highlighted row; the two differ only at
   * states 0 and 3.
   */
  private int[] statusIcons = new int[]{68, 70, 50, 72, 65};
  private int[] statusIconsAlt = new int[]{69, 70, 50, 71, 65};

  /**
   * Indexed by enemy kind in drawHud and by the target kind in planParams[5] in drawMap. Entries 0
   * to 8 are empty strings, so those kinds print no name.
   */
  private String[] enemyNames = new String[]{"", "", "", "", "", "", "", "", "", "\u9ed1\u5e2e\u6253\u624b",
        "\u6301\u67aa\u6253\u624b", "\u6301\u74f6\u6253\u624b", "\u5c16\u5200\u6253\u624b", "\u94a2\u7ba1\u6253\u624b", "\u6301\u65a7\u6253\u624b",
        "\u5973\u6d41\u6c13", "\u6301\u74f6\u5973\u6d41\u6c13", "\u4f63\u5175", "\u5973\u4f63\u5175", "\u6697\u6740\u8005",
        "\u7279\u5de5", "\u5c0f\u5934\u76ee", "\u5973\u6559\u5b98", "\u6b66\u5668\u4e13\u5bb6", "\u592a\u5200\u9ad8\u624b",
        "\u4f63\u5175\u53f8\u4ee4", "\u9ed1\u5e2e\u6559\u7236", "\u5927\u9996\u9886", "\u62f3\u738b"};
  /**
   * One row per map tile sheet 13 to 20, holding each frame's width for the culling test in
   * drawMap. The constructor allocates the eight rows after startThread; loadImages writes into
   * it, so it must exist before any of those sheets loads.
   */
  private short[][] frameWidths = null;
  /**
   * Shown on arena page 30 when engine.finished is set, chosen by engine.chosenBox; three entries
   * for boxes 0 to 2.
   */
  public String[] rewardTexts = new String[]{"\u83b7\u5f97\u5956\u91d150000,\u664b\u7ea7\u8d44\u683c.", "\u83b7\u5f97\u5956\u91d1150000,\u592a\u5200\u4e00\u628a\u548c\u664b\u7ea7\u8d44\u683c.",
        "\u83b7\u5f97\u5956\u91d1500000,\u5f92\u624b\u653b\u51fb\u63d0\u534710\u500d\u5956\u52b1."};
  /**
   * Edge strips for drawWipe, tiled every 32 px: the top edge image hangs above the top band edge,
   * the bottom one below the bottom edge. Both stay null if the constructor's load failed, and
   * Graphics.drawImage throws NullPointerException for a null image.
   */
  public Image wipeBottomEdge = null;
  public Image wipeTopEdge = null;
  /**
   * Strip drawn four times, 63 px apart, along the top and bottom of drawMap and drawCutscene.
   */
  public Image borderImage = null;
  /**
   * Maps a reel symbol 0 to 2 from engine.reelSymbols to a sheet-36 frame in drawSlotMachine.
   */
  public int[] reelIcons = new int[]{13, 6, 16};
  /**
   * Nine icons in sheet 37, indexed by the player's kind and subWeapon in drawHud; drawStatusTabs
   * keeps an identical local table.
   */
  private int[] weaponIcons = new int[]{10, 16, 14, 15, 22, 23, 17, 21, 18};
  /**
   * Milliseconds run sleeps after most intro rows; introSteps reads it during field
   * initialisation, so changing it later does not change the table.
   */
  public int introRowDelay = 40;
  /**
   * Horizontal centres of the three intro columns drawn by drawIntro.
   */
  int[] introColumnX = new int[]{49, 120, 189};
  /**
   * Intro y offsets. introSteps reads these arrays, and introRowDelay, during field initialisation, so
   * they must be declared above it.
   */
  int[] introYOffsets = new int[]{16, 14, 5, 1, -3, -2, 2};
  /**
   * Offsets paired in introSteps with ids -1 and 11 to 13. drawIntro places ids 11, 12 and 13 at
   * fixed y values and skips -1, so these offsets are never read for drawing.
   */
  int[] laneCodes = new int[]{18, 15, -2, 0};

  // intro frames: three (image, y offset) pairs plus the delay in ms
  int[][] introSteps = new int[][]{
    {8, introYOffsets[6], 6, introYOffsets[6], 7, introYOffsets[6], 500},
    {8, introYOffsets[2], 6, introYOffsets[2], 7, introYOffsets[2], introRowDelay},
    {8, introYOffsets[1], 6, introYOffsets[1], 7, introYOffsets[1], introRowDelay},
    {8, introYOffsets[0], 6, introYOffsets[0], 7, introYOffsets[0], introRowDelay},
    {-1, laneCodes[0], -1, laneCodes[0], -1, laneCodes[0], introRowDelay},
    {-1, laneCodes[0], 11, laneCodes[0], -1, laneCodes[0], introRowDelay},
    {-1, laneCodes[0], 12, laneCodes[1], -1, laneCodes[0], introRowDelay},
    {-1, laneCodes[0], 13, laneCodes[2], -1, laneCodes[0], introRowDelay},
    {-1, laneCodes[0], -1, laneCodes[3], -1, laneCodes[0], introRowDelay},
    {-1, laneCodes[0], 11, laneCodes[0], -1, laneCodes[0], introRowDelay},
    {-1, laneCodes[0], 12, laneCodes[1], 11, laneCodes[0], introRowDelay},
    {-1, laneCodes[0], 13, laneCodes[2], 12, laneCodes[1], introRowDelay},
    {11, laneCodes[0], -1, laneCodes[3], 13, laneCodes[2], introRowDelay},
    {12, laneCodes[1], 11, laneCodes[0], -1, laneCodes[3], introRowDelay},
    {13, laneCodes[2], 12, laneCodes[1], 11, laneCodes[0], introRowDelay},
    {-1, laneCodes[3], 13, laneCodes[2], 12, laneCodes[1], introRowDelay},
    {11, laneCodes[0], -1, laneCodes[3], 13, laneCodes[2], introRowDelay},
    {12, laneCodes[1], 11, laneCodes[0], -1, laneCodes[3], introRowDelay},
    {13, laneCodes[2], 8, introYOffsets[0], 11, laneCodes[0], introRowDelay},
    {-1, laneCodes[3], 8, introYOffsets[1], 12, laneCodes[1], introRowDelay},
    {11, laneCodes[0], 8, introYOffsets[2], 13, laneCodes[2], introRowDelay},
    {12, laneCodes[1], 8, introYOffsets[3], -1, laneCodes[3], introRowDelay},
    {13, laneCodes[2], 8, introYOffsets[4], 11, laneCodes[0], introRowDelay},
    {-1, laneCodes[3], 8, introYOffsets[5], 12, laneCodes[1], introRowDelay},
    {9, introYOffsets[0], 8, introYOffsets[6], 13, laneCodes[2], introRowDelay},
    {9, introYOffsets[1], 8, introYOffsets[6], -1, laneCodes[3], introRowDelay},
    {9, introYOffsets[2], 8, introYOffsets[6], 11, laneCodes[0], introRowDelay},
    {9, introYOffsets[3], 8, introYOffsets[6], 12, laneCodes[1], introRowDelay},
    {9, introYOffsets[4], 8, introYOffsets[6], 13, laneCodes[2], introRowDelay},
    {9, introYOffsets[5], 8, introYOffsets[6], -1, laneCodes[3], introRowDelay},
    {9, introYOffsets[6], 8, introYOffsets[6], 10, introYOffsets[0], introRowDelay},
    {9, introYOffsets[6], 8, introYOffsets[6], 10, introYOffsets[1], introRowDelay},
    {9, introYOffsets[6], 8, introYOffsets[6], 10, introYOffsets[2], introRowDelay},
    {9, introYOffsets[6], 8, introYOffsets[6], 10, introYOffsets[6], 1000}
  };
  final byte altCode1 = 18;
  final byte altCode2 = 17;
  final byte altCode3 = 13;
  final byte altCode4 = 16;
  final byte altCode5 = 0;
  final byte altCode6 = 33;
  final byte altCode7 = 42;
  final byte altCode8 = 10;
  final byte altCode9 = 9;
  final byte altCode10 = 12;
  final byte altCode11 = 0;
  final byte altCode12 = 40;

    /**
     * Text of the info box at the top of drawCompetition, one entry per arena page 0 to 11; on
     * page 11 a fixed text is shown instead of entry 11.
     */
    public String[] arenaHints = {
        "\u6b22\u8fce\u6765\u5230\u5730\u4e0b\u4e16\u754c\uff01\u5c0f\u5b9d\u8d1d\u8981\u6211\u5e26\u8def\u5417\uff1f", "\u8981\u53c2\u8d5b\u5417\uff1f\u5148\u770b\u770b\u89c4\u5219\uff0c\u4f1a\u6bd4\u8f83\u597d\uff01",
        "\u53c2\u8d5b\u6a21\u5f0f", "\u5730\u4e0b\u62f3\u89c4\u5219", "\u5956\u52b1\u8bf4\u660e", "\u5730\u4e0b\u62f3\u6311\u6218\u8d5b",
        "\u5730\u4e0b\u62f3\u6311\u6218\u8d5b", "\u5730\u4e0b\u62f3\u6311\u6218\u8d5b", "\u8d5b\u7a0b", "\u8d5b\u7a0b",
        "\u8d5b\u7a0b", "\u8d5b\u7a0b"
    };

    /**
     * A single entry, read as arenaIntroTexts[arenaPage] only on page 0, so the index is 0
     * whenever it is used.
     */
    public String[] arenaIntroTexts = {
        "\u5730\u4e0b\u62f3\u51fb\u4ecb\u7ecd:|\u8fd9\u91cc\u662f\u82f1\u96c4\u57ce\u7684\u4e2d\u7acb\u533a\uff0c\u8fd9\u7684\u4eba\u90fd\u6ca1\u6709\u8eab\u4efd\uff0c\u53ea\u6709\u80dc\u8005\u548c\u5931\u8d25\u8005\uff0c\u60f3\u6765\u5c1d\u8bd5\u4e00\u4e0b\u5417\uff1f\u5982\u679c\u6d3b\u4e0b\u6765\u4f1a\u6709\u4e0d\u9519\u7684\u62a5\u916c\uff01\u5c0f\u5b9d\u8d1d\uff01"
    };

    /**
     * Labels of the three rows of arena page 1.
     */
    public String[] arenaOptions = {
        "\u53c2\u52a0\u6bd4\u8d5b", "\u89c4\u5219\u4ecb\u7ecd", "\u5956\u52b1\u4ecb\u7ecd"
    };

    /**
     * Read on arena page 4 by engine.listSelected, one per tier shown in the list box above it.
     */
    public String[] rewardDescriptions = {
        "\u901a\u8fc7\u4e1a\u4f59\u7ea7\u8d5b\u4e4b\u540e\uff0c\u4f1a\u6210\u529f\u664b\u7ea7\u804c\u4e1a\u7ea7\u8d5b\uff0c\u521d\u7ea7\u8d5b\u51a0\u519b\u5c06\u83b7\u5f97\u5956\u91d150000",
        "\u901a\u8fc7\u804c\u4e1a\u7ea7\u62f3\u738b\u4e89\u9738\u540e\uff0c\u5c06\u80fd\u591f\u6311\u6218\u82f1\u96c4\u7ea7\u62f3\u738b\u4e89\u9738\uff0c\u540c\u65f6\u83b7\u5f97\u5956\u91d1150000\uff0c\u83b7\u5f97\u592a\u5200\u4e00\u628a",
        "\u901a\u8fc7\u82f1\u96c4\u7ea7\u62f3\u738b\u4e89\u9738\u8d5b\uff0c\u83b7\u5f97\u5956\u91d1500000\u53ca\u5f92\u624b\u653b\u51fb\u529b\u589e\u52a010\u500d\uff01"
    };

    /**
     * Read on arena page 2 by engine.cursor, so moving the cursor over the three grades changes
     * the text in the frame at y 218.
     */
    public String[] resultTexts = {
        "\u901a\u8fc7\u4e1a\u4f59\u7ea7\u6700\u7ec8\u6218,\u83b7\u5f97\u5956\u91d150000",
        "\u901a\u8fc7\u804c\u4e1a\u7ea7\u6700\u7ec8\u6218,\u83b7\u5f97\u91d1\u94b1150000\u4ee5\u53ca\u592a\u5200\u4e00\u628a",
        "\u901a\u8fc7\u82f1\u96c4\u7ea7\u6700\u7ec8\u6218,\u83b7\u5f97\u5956\u91d1500000\u53ca\u5f92\u624b\u653b\u51fb\u529b\u589e\u52a010\u500d"
    };

    /**
     * Three tier labels. drawListBox prints them as text on arena page 4 and uses them alongside
     * levelIconIds for the tier strip in drawMissions.
     */
    String[] levelNames = {
        "\u4E1A\u4F59", "\u804C\u4E1A", "\u82F1\u96C4"
    };
    /**
     * Sheet-35 icons for the three tiers, drawn by drawListBox when it is not in text mode.
     */
    int[] levelIconIds = {55, 53, 52};
    /**
     * tabIds are the normal icons of the status tabs; tabIdsSelected replaces the chosen one, but
     * drawListBox draws that overlay only while the engine is in state 18.
     */
    int[] tabIds = {38, 36, 34};
    int[] tabIdsSelected = {39, 37, 35};

    /**
     * One row per title card, each holding five (x, y) pairs. drawTitleCards increments the card's
     * step before reading, so a step starting at 0 uses pairs 1 to 4. Rows 0 to 3 end on the spot
     * where drawTitle draws that card statically; row 4 ends at (20, 15) while the static and
     * final layouts use (22, 15).
     */
    public int[][] cardPositions = {
        {57, 198, 88, 157, 119, 116, 150, 60, 182, 15},
        {25, 21, 55, 41, 90, 64, 135, 80, 182, 101},
        {25, 178, 45, 143, 66, 107, 90, 60, 121, 15},
        {0, 0, 25, 35, 59, 71, 90, 106, 121, 143},
        {144, 15, 114, 15, 82, 15, 50, 15, 20, 15}
    };


    /**
     * Order matters: images exists before anything can load, the engine is built with this canvas
     * before its sizes are copied, the border images are loaded before the thread starts, and
     * frameWidths is allocated last, after the thread is already running.
     */
    public UndergroundCanvas(GameMIDlet midlet) {
        super();
        images = new Image[45][];
        setFullScreenMode(true);
        this.midlet = midlet;
        // The engine receives fixed 240 x 320 dimensions and the canvas copies centre and size
        // back from it, so every coordinate in this class is laid out for that size.
        this.engine = new GameState(this, 240, 320, midlet);
        this.screenWidth = engine.screenWidth;
        this.screenHeight = engine.screenHeight;
        this.centerX = engine.centerX;
        this.centerY = engine.centerY;
        engine.loadQueue = resourceIds;
        // A missing or undecodable border image is ignored here; the field stays null and only
        // fails later when drawn.
        try {
            this.borderImage = Image.createImage("/data/pic/b.png");
            wipeBottomEdge = Image.createImage("/data/pic/x.png");
            wipeTopEdge = Image.createImage("/data/pic/s.png");
        } catch (Exception exception) {
        }
        // From this point run executes concurrently with the rest of the constructor.
        startThread();
        frameWidths = new short[8][];
	}
  
	/**
	 * Each pass ticks the engine, repaints synchronously, advances the intro when it is playing,
	 * then sleeps for whatever is left of frameDelay. Any exception ends the loop; either way the
	 * music is stopped and the application quits.
	 */
	public void run() {
        try {
            long l = 0L;
            while (!this.stopped) {
                // Reset every pass, so the slower rate below holds only while its condition is
                // true on that pass.
                frameDelay = 60;
                l = now();

                // State 5 runs at 150 ms a frame once the engine has counted more than 64 ticks:
                // about 6.7 frames a second against about 16.7 at 60 ms.
                if (engine.totalTicks > 64) {
                    if (engine.levelId == 5)
                        frameDelay = 150;
                }
                this.engine.tick();
                repaint();
                // serviceRepaints blocks until paint has run. This makes engine.paint draw the
                // current intro step before the code below moves introStep on, so the painted row
                // and the advanced row stay in step.
                serviceRepaints();

                // While the intro plays, every pass also sleeps for the current row's delay,
                // column 6 of introSteps: 500 ms on row 0, 1000 ms on the last row and
                // introRowDelay elsewhere.
                if (this.engine.audioConfigured) {
                    if (this.engine.introStep == 0)
                        this.engine.playIntroMusic();
                    // This sleep is inside the timed span, so it counts toward frameDelay: with a
                    // 40 ms row and 5 ms of tick and paint, l1 is 45 and the loop sleeps 15 ms
                    // more, for 60 ms in all.
                    Thread.sleep(introSteps[this.engine.introStep][6]);
                    this.engine.introStep++;
                    // After the last row the intro stops and the engine moves to state 1.
                    // introStep is left equal to introSteps.length, so it cannot index introSteps
                    // again until it is reset; drawIntro avoids this by checking audioConfigured
                    // first.
                    if (this.engine.introStep >= introSteps.length) {
                        this.engine.audioConfigured = false;
                        this.engine.levelId = 1;
                    }
                }
                // Elapsed time of the whole pass, including tick, paint and any intro sleep; a
                // pass longer than frameDelay gets no extra sleep.
                long l1 = now() - l;
                if (l1 < frameDelay) {
                    Thread.sleep(frameDelay - l1);
                }
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        // Reached both when stop set the flag and after a caught exception, so a crash in tick or
        // paint also shuts the application down.
        this.engine.stopMusic();
        GameMIDlet.quitApp();
    }

    /**
     * Every draw method in this class writes through this.graphics, which is only set here. They
     * are therefore valid only when engine.paint calls them during paint. The clip is reset to
     * the full screen on every paint because several screens leave a narrower clip behind.
     */
    public void paint(Graphics g) {
        this.graphics = g;
        this.directGraphics = DirectUtils.getDirectGraphics(this.graphics);
        this.graphics.setClip(0, 0, screenWidth, screenHeight);
        // The small system font is requested and set on every paint; drawTextBlock takes its line
        // height from this.font, so it needs a paint to have run first.
        this.font = Font.getFont(0, 0, 8);
        this.graphics.setFont(this.font);
        this.engine.paint();
    }

    /**
     * Unmapped keys arrive at the engine as index -1; the engine decides what that does.
     */
    public void keyPressed(int i) {
        this.engine.keyPressed(keyToIndex(i));
    }

    public void keyReleased(int i) {
        this.engine.keyReleased(keyToIndex(i));
    }

    /**
     * Folds device codes into engine indices: up or 2 to 0, down or 8 to 1, left or 4 to 2, right
     * or 6 to 3, select or 5 to 4, soft keys to 5 and 6, digits 1, 3, 7, 9 and 0 to 10 through 14,
     * '*' to 15 and '#' to 16. The positive codes are the character codes of those keys. Anything
     * else, including KEY_SEND, yields -1.
     */
    private int keyToIndex(int i) {
        int id = -1;

        switch (i) {
            case KEY_SOFTKEY2:
                id = 6;
                break;
            case KEY_SOFTKEY1:
                id = 5;
                break;
            case KEY_SOFTKEY3:
	        case 53:
                id = 4;
                break;
            case KEY_RIGHT_ARROW:
            case 54:
                id = 3;
                break;
            case KEY_LEFT_ARROW:
            case 52:
                id = 2;
                break;
            case KEY_DOWN_ARROW:
            case 56:
                id = 1;
                break;
            case KEY_UP_ARROW:
            case 50:
                id = 0;
                break;
            case 35:
                id = 16;
                break;
            case 42:
                id = 15;
                break;
            case 48:
                id = 14;
                break;
            case 49:
                id = 10;
                break;
            case 51:
                id = 11;
                break;
            case 55:
                id = 12;
                break;
            case 57:
                id = 13;
                break;
            default:
                break;
        }

        return id;
    }

    /**
     * Starts a new thread on each call; the constructor calls it once, and a second call would run
     * a second copy of run on the same canvas.
     */
    public void startThread() {
        Thread thread = new Thread(this);
        thread.start();
    }

    /**
     * Wall-clock milliseconds used by run to time each pass.
     */
    protected long now() {
        return System.currentTimeMillis();
    }

    /**
     * Pauses when the canvas loses the screen: it saves the current state in backState and
     * switches to state 7. States 0, 1 and 7 are left alone. Skipping 7 stops a second hide from
     * overwriting backState with the pause state itself.
     */
    protected void hideNotify() {
        if (this.engine.levelId != 0
                && this.engine.levelId != 1
                && this.engine.levelId != 7) {
            this.engine.backState = this.engine.levelId;
            this.engine.levelId = 7;
        }
    }

    /**
     * Showing the canvas again does not change levelId, so after hideNotify the game remains in
     * state 7 until the engine leaves it.
     */
    protected void showNotify() {
    }

    /**
     * Fills the whole screen with colour i and leaves that colour set on the Graphics.
     */
    public void fillBackground(int i) {
        fillRectangle(0, 0, this.screenWidth, this.screenHeight, i);
    }

    public void clearScreen() {
        fillRectangle(0, 0, this.screenWidth, this.screenHeight, 0);
    }

    /**
     * Called after image references are dropped so the freed memory can be reclaimed before the
     * next sheet loads; the yield gives other threads a turn.
     */
    public void collectGarbage() {
        Runtime.getRuntime().gc();
        Thread.yield();
    }

    /**
     * Does nothing before the first paint. Sheets 0 and 33 are loaded on first use, and 33 holds
     * the bar cells drawLoading uses. Before the intro plays, the logo shows, and from frame 36 a
     * third image appears and blockedTop is set.
     */
    public void drawIntro() {
        if (this.graphics == null) {
            return;
        }
        // images[0] being null is the first-use test. drawSoundPrompt later nulls only entries 0
        // to 2 of sheet 0, not the slot itself, so this load is not repeated.
        if (images[0] == null) {
            loadImages(0);
            loadImages(33);
        }
        clearScreen();
        if (!this.engine.audioConfigured) {
            // Once the logo has accepted input, the sound choice is asked before the intro plays.
            if (this.engine.blockedTop) {
                drawSoundPrompt();
                return;
            }
            // The two logo images are centred, the second 60 px higher than the first.
            this.graphics.drawImage(this.images[0][0], this.centerX, this.centerY, Graphics.HCENTER | Graphics.VCENTER);
            this.graphics.drawImage(this.images[0][1], this.centerX, this.centerY - 60, Graphics.HCENTER | Graphics.VCENTER);
            // blockedTop is set in the same paint that first shows the third image; it is tested
            // before drawing, so unless the engine clears it, the next paint shows the sound
            // prompt instead.
            if (this.engine.stateTicks > 35) {
                this.graphics.drawImage(this.images[0][2], -2, this.screenHeight, Graphics.BOTTOM | Graphics.LEFT);
                this.engine.blockedTop = true;
            }
        } else {
            // Background image 5 at the origin; anchor 0 is treated as TOP|LEFT by drawImage.
            this.graphics.drawImage(this.images[0][5], 0, 0, 0);
            // Three columns at introColumnX. An image id of -1 leaves the column empty. Ids 11 and 13 are
            // top-anchored at a fixed y with the ai nudge, 12 is centred at y 140, and any other
            // id is centred at 140 plus the row's y offset.
            for (int i = 0; i < 3; i++) {
                // introStep must be below introSteps.length here; run clears audioConfigured when
                // the table ends, which keeps this branch from running with an out-of-range step.
                if (introSteps[this.engine.introStep][i * 2] != -1) {
                    // Nudges columns 1 and 2 one pixel left for ids 11 and 13 only; column 0 is
                    // not shifted.
                    int ai[] = {
                        0, -1, -1
                    };
                    if (introSteps[this.engine.introStep][i * 2] == 11) {
                        this.graphics.drawImage(this.images[0][introSteps[this.engine.introStep][i * 2]], this.introColumnX[i] + ai[i], 113, Graphics.HCENTER | Graphics.TOP);
                    }
                    if (introSteps[this.engine.introStep][i * 2] == 12) {
                        this.graphics.drawImage(this.images[0][introSteps[this.engine.introStep][i * 2]], this.introColumnX[i], 140, Graphics.HCENTER | Graphics.VCENTER);
                    }
                    if (introSteps[this.engine.introStep][i * 2] == 13) {
                        this.graphics.drawImage(this.images[0][introSteps[this.engine.introStep][i * 2]], this.introColumnX[i] + ai[i], 112, Graphics.HCENTER | Graphics.TOP);
                    } else if (introSteps[this.engine.introStep][i * 2] != 11 && introSteps[this.engine.introStep][i * 2] != 12 && introSteps[this.engine.introStep][i * 2] != 13) {
                        // Worked case: row {9, 16, 8, -2, 13, 0} draws image 9 in column 0 at (49,
                        // 156), image 8 in column 1 at (120, 138), and image 13 in column 2 at
                        // (188, 112), top-anchored.
                        this.graphics.drawImage(this.images[0][introSteps[this.engine.introStep][i * 2]], this.introColumnX[i], introSteps[this.engine.introStep][i * 2 + 1] + 140, Graphics.HCENTER | Graphics.VCENTER);
                    }
                }
            }
        }
    }

    /**
     * Percent is (stateTicks - 1) * 100 / resourceIds.length: frame 14 with 27 resources shows
     * 48%. Once stateTicks - 1 passes the count, nothing is drawn.
     */
    public void drawLoading() {
        int i = resourceIds.length;

        if (this.graphics == null)
            return;
        if (this.engine.stateTicks - 1 > i)
            return;
        clearScreen();
        this.graphics.setColor(16379313);
        // Anchor 33 is BOTTOM|HCENTER, so the text sits centred with its bottom 24 px above the
        // screen bottom, just above the bar of cells.
        this.graphics.drawString("\u6570\u636e\u8f7d\u5165\u4e2d" + (this.engine.stateTicks - 1) * 100 / i + "%", this.centerX, this.screenHeight - 24, 33);
        // 14 cells 17 px apart from x 1 span the 240 px width. The cell at (stateTicks + 1) % 14
        // is raised 1 px, the cells before it are filled and the cells after it empty.
        for (int j = 0; j < 14; j++) {
            // Worked case: stateTicks 14 gives k = 15 % 14 = 1, so cell 0 is filled, cell 1 is
            // filled and raised by one pixel, and cells 2 to 13 are empty. k wraps back to 0 every
            // 14 ticks, so the bar cycles rather than fills once.
            int k = (this.engine.stateTicks + 1) % 14;
            if (j < k)
                this.graphics.drawImage(this.images[33][0], 1 + j * 17, this.screenHeight - 17, 20);
            else if (k == j)
                this.graphics.drawImage(this.images[33][0], 1 + j * 17, this.screenHeight - 18, 20);
            else
                this.graphics.drawImage(this.images[33][1], 1 + j * 17, this.screenHeight - 17, 20);
        }
    }

    /**
     * Draws the title screen first, then a panel of icons for the entry under menuCursor, with
     * left and right arrows on either side of it.
     */
    public void drawMenu() {
        byte[] menuIcons = {82, 80, 81};
        drawTitle();

        // Without a save, cursor 0 uses the local menuIcons instead of GameData.menuIcons[0]; with
        // a save, or at cursor 2 and above, every row comes from GameData.menuIcons.
        if (!this.engine.hasSave && this.engine.menuCursor <= 1) {
            if (this.engine.menuCursor == 0) {
                drawPanel(54, 277, 132, 40, -1, "");
                for (int i = 0; i < menuIcons.length; i++) {
                    drawSprite(35, menuIcons[i], 90 + i * 15, 303, 36);
                }
            } else {
                drawPanel(54, 277, 132, 40, -1, "");
                // An entry of -1 in a row prints a fixed text instead of a sprite; the no-save and
                // save branches print it in different colours.
                for (int i = 0; i < GameData.menuIcons[this.engine.menuCursor].length; i++) {
                    if (GameData.menuIcons[this.engine.menuCursor][i] == -1) {
                        this.graphics.setColor(16776960);
                        this.graphics.drawString("\u66f4\u591a\u6e38\u620f", 78 + i * 15, 305, 36);
                    } else
                        drawSprite(35, GameData.menuIcons[this.engine.menuCursor][i], 105 + i * 15, 303, 36);
                }
            }
        } else {
            drawPanel(54, 277, 132, 40, -1, "");
            if (this.engine.menuCursor == 0) {
                for (int i = 0; i < GameData.menuIcons[this.engine.menuCursor].length; i++) {
                    drawSprite(35, GameData.menuIcons[this.engine.menuCursor][i], 90 + i * 15, 303, 36);
                }
            } else {
                for (int i = 0; i < GameData.menuIcons[this.engine.menuCursor].length; i++)
                    if (GameData.menuIcons[this.engine.menuCursor][i] == -1) {
                        this.graphics.setColor(16711680);
                        this.graphics.drawString("\u66f4\u591a\u6e38\u620f", 78 + i * 15, 305, 36);
                    } else
                        drawSprite(35, GameData.menuIcons[this.engine.menuCursor][i], 105 + i * 15, 303, 36);
            }
        }
        // Both arrows are always shown; period 4 makes each one sway one pixel every four ticks.
        drawArrows(this.centerX - 55, this.centerX + 55, this.screenHeight - 31, 4, true, true);

        this.graphics.setColor(14194688);
        drawSoftKeys("ok", "cancel");
    }

    /**
     * pageSets[0][pageIndex] selects a list in pageLines, whose entries index GameData.pageTexts;
     * lines sit 20 px apart from y 55 and the counter shows pageIndex + 1 over lastPage + 1.
     */
    public void drawOpeningPages() {
        prepareScreen(0, 0, 0);
        for (int i = 0; i < this.engine.pageLines[this.engine.pageSets[0][this.engine.pageIndex]].length; i++)
            drawOutlinedText(GameData.pageTexts[this.engine.pageLines[this.engine.pageSets[0][this.engine.pageIndex]][i]], this.centerX, 55 + i * 20, 9691391, 0, 17);

        this.graphics.setColor(16379313);
        this.graphics.drawString((this.engine.pageIndex + 1) + "/" + (this.engine.lastPage + 1), this.centerX, this.screenHeight - 20, 17);
        byte ai[] = {1, 2, 3, 2};
        // ai cycles 1, 2, 3, 2 with stateTicks, pushing the left arrow left and the right arrow
        // right by up to 3 px so the pair pulses outward.
        drawSprite(23, 35, this.centerX - 18 - ai[this.engine.stateTicks % ai.length], this.screenHeight - 17, 20);
        drawSprite(23, 37, this.centerX + 10 + ai[this.engine.stateTicks % ai.length], this.screenHeight - 17, 20);
        drawSoftKeys("", "cancel");
    }

    /**
     * taskTexts holds three strings per task: title at 3t, body at 3t + 1 and goal at 3t + 2, so
     * task 2 uses entries 6, 7 and 8.
     */
    public void drawTaskBrief() {
        prepareScreen(0, 0, 0);
        drawTextFrame(0, 20, 7, delimiters[0], 0, 0, 0, 0);
        // The body wraps at screenWidth - 20; drawTextBlock needs a non-empty string.
        drawTextBlock(this.graphics, GameData.taskTexts[this.engine.currentTask * 3 + 1], 11, 61, this.screenWidth - 20, this.screenHeight, 0);
        drawSoftKeys("ok", "");

        drawOutlinedText(GameData.taskTexts[this.engine.currentTask * 3], this.centerX, 45, 11927318, 0, 33);
        drawOutlinedText(GameData.taskTexts[this.engine.currentTask * 3 + 2], this.centerX, this.screenHeight - 25, 16314560, 0, 33);
    }

    /**
     * Draws the room layer by layer: tiles of each enabled layer, the vehicle and back props after
     * layer 1, then after layer 2 the doors, effects, actors and front props. Over that come the
     * border strips, battle goals, HUD, overlay props, enemy tags, notices, money popups and the
     * dark cover.
     */
    public void drawMap() {
        clearScreen();
        // The title sheet is dropped as soon as the map is drawn; drawTitle reloads it when
        // needed.
        if (this.images[11] != null) {
            releaseGroup(11);
        }
        int x = this.engine.mapCameraX;
        // Map y sits 56 px above the camera y. drawVehicle and drawCutscene use the same shift,
        // so every map layer lines up.
        int y = this.engine.mapCameraY - 56;

        // Shake alternates each tick: an even timer moves the view one pixel right and down, an
        // odd one one pixel left only. With shakeTimer 3 the view shifts by (-1, 0).
        if (this.engine.shakeTimer > 0) {
           x += (this.engine.shakeTimer % 2 == 0 ? 1 : -1);
           y += (this.engine.shakeTimer % 2 == 0 ? 1 : 0);
        }

        int mapID = this.engine.currentRoom;
        // The room's tile sheet id is stored in field 3 of its first tile. It must be one of
        // sheets 13 to 20, because frameWidths is indexed by imgid - 13.
        short imgid = GameData.mapTiles[mapID][0][0][3];

        // While the scene is changing, only the player is drawn, and only from stage 2 on. The
        // rest of the map is skipped until animDone.
        if (!this.engine.animDone && this.engine.startAnimTicks > 0) {
            if (this.engine.player != null && this.engine.startAnimTicks > 1) {
                int ai[] = {
                    this.engine.player.typeId,
                    this.engine.player.action,
                    this.engine.player.frame,
                    this.engine.player.kind,
                    this.engine.player.x,
                    this.engine.player.y,
                    0,
                    this.engine.player.facing,
                    -1,
                    this.engine.player.overlayAnim,
                    this.engine.player.overlayFrame,
                    this.engine.player.overlayMode
                };
                // Player values are packed in the same order as an engine.spriteRows entry: type,
                // action, frame, kind, x, y, unused, facing. Inside the vehicle only kinds 9 and
                // up are drawn.
                if (!this.engine.playerInVehicle || ai[3] >= 9)
                    drawSpriteSet(ai[3], ai[7], ai[4] + x, ai[5] + y, GameData.animFrames[ai[3]][ai[1]][ai[2]][0]);
            }
            return;
        }

        // Each tile row holds x in [1], y in [2], sheet in [3], frame in [4] and a mirror flag in
        // [5]; a layer is drawn only when its mapExits entry is non-zero.
        for (int i = 0; i < GameData.mapExits[mapID].length; i++) {
            if (GameData.mapExits[mapID][i] != 0) {
                for (int j = 0; j < GameData.mapTiles[mapID][i].length; j++) {
                    int k = GameData.mapTiles[mapID][i][j][1] + x;
                    // Horizontal culling only: a tile is skipped when its right edge is left of 0
                    // or its left edge is past screenWidth. A tile 40 px wide at screen x -50 ends
                    // at -10 and is skipped.
                    if (k + this.frameWidths[imgid - 13][GameData.mapTiles[mapID][i][j][4]] >= 0 && k <= this.screenWidth) {
                        // Flag 0 draws the tile image directly; any other value draws it through
                        // drawImageFrame with transforms[2].
                        if (GameData.mapTiles[mapID][i][j][5] == 0) {
                            this.graphics.drawImage(this.images[imgid][GameData.mapTiles[mapID][i][j][4]], k, GameData.mapTiles[mapID][i][j][2] + y, 20);
                        } else {
                            drawImageFrame(imgid, GameData.mapTiles[mapID][i][j][4], k, GameData.mapTiles[mapID][i][j][2] + y, 20, this.transforms[2]);
                        }
                    }
                }
            }

            // Drawing the vehicle and back props right after layer 1 puts them over that layer's
            // tiles and under everything from layer 2 on.
            if (i == 1) {
                if (this.engine.vehicleVisible) {
                    drawVehicle(this.engine.vehicleX);
                }
                drawPieces(x, y, 0);
            }
            if (i == 2) {
                // Door sprites appear only once the scene animation is done and doors are usable;
                // door fields [8] to [10] give a frame offset from 3 and the position in map
                // space.
                if (this.engine.canUseDoors && this.engine.animDone) {
                    for (int j = 0; j < GameData.doors[mapID].length; j++)
                        drawSprite(23, 3 + GameData.doors[mapID][j][8], x + GameData.doors[mapID][j][9], y + GameData.doors[mapID][j][10], 20);
                }
                drawEffects(this.engine.flagAIndices, x, y);

                // Each row draws as an actor or an effect in the row's order, so the engine's
                // ordering of spriteRows decides which overlaps which; the flagC effects follow
                // all rows.
                if (this.engine.spriteRows != null) {
                    for (int k = 0; k < this.engine.spriteRows.length; k++) {
                        // A negative id marks an effect slot rather than an actor; [1] then holds
                        // its index in engine.activeTasks.
                        if (this.engine.spriteRows[k][0] >= 0) {
                            // As with the player above, entries below kind 9 are hidden while the
                            // player is in the vehicle.
                            if (!this.engine.playerInVehicle || this.engine.spriteRows[k][3] >= 9)
                                drawSpriteSet(this.engine.spriteRows[k][3], this.engine.spriteRows[k][7], this.engine.spriteRows[k][4] + x, this.engine.spriteRows[k][5] + y,
                                        GameData.animFrames[this.engine.spriteRows[k][3]][this.engine.spriteRows[k][1]][this.engine.spriteRows[k][2]][0]);
                        } else {
                            drawEffect(this.engine.spriteRows[k][1], x, y);
                        }
                    }
                    drawEffects(this.engine.flagCIndices, x, y);
                }
                drawPieces(x, y, 1);
            }
        }
        // Borders are drawn after all map layers, so they cover actors that move under the top or
        // bottom edge.
        for (int i = 0; i < 4; i++) {
            this.graphics.drawImage(this.borderImage, i * 63, 1, 20);
            this.graphics.drawImage(this.borderImage, i * 63, this.screenHeight, 36);
        }

        // At most one goal counter is shown at y 50, checked in the order of plan 5, 8 and 14; a
        // plan 1 timer appears above at y 70 independently of them.
        if (this.engine.inBattle) {
            String s = "";
            // planCounts[1] counts in sixteenths of a second: 480 prints 30.
            if (this.engine.planFlags[1])
                drawOutlinedText("\u8fd8\u6709" + this.engine.planCounts[1] / 16 + "\u79d2\uff01", 2, 70, 16768373, 0, 20);
            // This draw writes engine state: the kill count is clamped to its target here, so a
            // count of 12 against a target of 10 becomes 10 in the engine too.
            if (this.engine.planFlags[5]) {
                if (this.engine.challengeCount > this.engine.planCounts[5])
                    this.engine.challengeCount = this.engine.planCounts[5];
                drawOutlinedText(enemyNames[this.engine.planParams[5]] + ":" + this.engine.challengeCount + "/" + this.engine.planCounts[5], 2, 50, 16768373, 0, 20);
            } else if (this.engine.planFlags[8]) {
                s = this.engine.planParams[8] != 11 ? "\u7ec8\u7ed3\u6280:" : "\u95ea\u907f\u653b\u51fb:";
                drawOutlinedText(s + this.engine.challengeCount + "/" + this.engine.planCounts[8], 2, 50, 16768373, 0, 20);
            } else if (this.engine.planFlags[14]) {
                s = "\u6740\u654c\u6570:";
                drawOutlinedText(s + this.engine.challengeCount + "/" + this.engine.planCounts[14], 2, 50, 16768373, 0, 20);
            }
            // elapsedTime counts paints up to 31 and stops there. Starting from 0, the prompt icon
            // shows on the paints where it reads 1 to 29.
            if (this.engine.elapsedTime != 31)
                this.engine.elapsedTime++;
            if (this.engine.elapsedTime < 30)
                drawPromptIcon(0);
        }
        drawHud();

        this.graphics.setColor(this.engine.roomLocked ? 16711680 : 1048575);
        drawPieces(x, y, 2);
        this.graphics.setColor(16777215);
        // Tag icon 63 also blinks an extra sprite 40 px right of the tag on 4 ticks out of 10.
        if (this.engine.showEnemyTags) {
            for (int j = 0; j < this.engine.enemyInfo.length; j++) {
                if (GameData.tagIcons[this.engine.enemyInfo[j][5]] == 63 && this.engine.animTick % 10 > 5)
                    drawSprite(35, 3, this.engine.enemies2[j].x + x + 40, this.engine.enemies2[j].y - 5, 33);
                drawSprite(35, GameData.tagIcons[this.engine.enemyInfo[j][5]], this.engine.enemies2[j].x + x + 5, this.engine.enemies2[j].y - 5, 33);
            }
        }

        // The notice shows only strictly inside its timer window: with noticeDuration 20, timers 3
        // to 16 draw it. Ids 3 and 4 show prompt icons, id 5 shows nothing, and any other id shows
        // a banner with its noticeTexts entry.
        if (this.engine.noticeId >= 0 && this.engine.noticeTimer >= 2 && this.engine.noticeTimer <= this.engine.noticeDuration - 3 && this.engine.noticeTimer != 2 && this.engine.noticeTimer != this.engine.noticeDuration - 3) {
            if (this.engine.noticeId == 3) {
                drawPromptIcon(1);
            } else if (this.engine.noticeId == 4) {
                drawPromptIcon(2);
            } else if (this.engine.noticeId != 3 && this.engine.noticeId != 4 && this.engine.noticeId != 5) {
                drawSprite(34, 13, 0, 40, 20);
                this.graphics.setColor(1447444);
                this.graphics.drawString(GameData.noticeTexts[this.engine.noticeId], this.centerX, 45, 17);
            }
        }
        // moneyPopups holds (age, value) pairs. Drawing stops at the first pair whose age is not
        // positive, and nothing is drawn when the first entry is negative.
        if (this.engine.moneyPopups[0] >= 0)
            for (int j = 0; j < this.engine.moneyPopups.length && this.engine.moneyPopups[j] > 0; j += 2) {
                // Each number sits above the player's head; it rises 3 px per popupLife step and
                // sits 3 px lower per unit of its own age.
                int j1 = y + this.engine.player.y - 34 - this.engine.popupLife * 3 + this.engine.moneyPopups[j] * 3;
                int k1 = x + this.engine.player.x - 6;
                // Keeps the popup at least 10 px from the left edge; past the right edge it is
                // moved to 18 px inside it.
                if (k1 < 10)
                    k1 = 10;
                if (k1 > this.screenWidth)
                    k1 = this.screenWidth - 18;
                // Coin icon first, then the value 2 px to its right with the same bottom-left
                // anchor.
                drawSprite(37, 75, k1, j1, 40);
                drawNumber(this.engine.moneyPopups[j + 1], k1 + 2, j1, 36, 0);
            }

        // The black fill covers everything drawn so far this frame, and stateTicks is printed to
        // standard output on every such paint.
        if (this.engine.darkStage) {
            System.out.println("count1=" + this.engine.stateTicks);
            this.graphics.setColor(0);
            this.graphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
        }
    }

    /**
     * Fixed layout: portrait panel and item icons top left, health bar and money top centre,
     * weapon icons top right, and an enemy panel at the bottom right while one is active.
     */
    public void drawHud() {
        drawSprite(36, 17, 0, 1, 20);
        for (int i = 0; i < this.engine.activeItems.length; i++)
            if (this.engine.activeItems[i] >= 0)
                drawSprite(32, 13 + i, 3 + i * 10, 50, 20);
        drawSprite(37, 34, 66, 1, 20);
        // Bar width is 118 * hp / maxHp in integer maths: 30 of 120 gives 29 px. maxHp must not be
        // zero.
        fillRectangle(67, 2, 118 * this.engine.player.hp / this.engine.player.maxHp, 20, 9817162);
        if (this.engine.activeIndex != -1) {
            // The enemy bar grows leftward from x 167: at half health it is 59 px wide and starts
            // at x 108.
            drawSprite(36, this.engine.enemies2[this.engine.activeIndex].portrait, this.screenWidth - 2, 270, 24);
            drawSprite(37, 34, 168, 290, 24);
            fillRectangle(167 - 118 * this.engine.enemies2[this.engine.activeIndex].hp / this.engine.enemies2[this.engine.activeIndex].maxHp, 291,
                    118 * this.engine.enemies2[this.engine.activeIndex].hp / this.engine.enemies2[this.engine.activeIndex].maxHp, 20, 9817162);
            this.graphics.setColor(16711680);
            this.graphics.drawString(enemyNames[this.engine.enemies2[this.engine.activeIndex].kind], this.screenWidth - 90, 289, 40);
        }
        drawSprite(37, 33, 66, 25, 20);
        drawSprite(37, 40, 69, 28, 20);
        drawNumber(this.engine.score, 88, 30, 20, 0);
        drawSprite(37, 8, this.screenWidth - 2, 5, 24);
        drawSprite(37, this.weaponIcons[this.engine.player.subWeapon], this.screenWidth - 2 - 24, 6, 17);
        drawSprite(37, 9, this.screenWidth - 20, 23, 24);
        drawSprite(37, this.weaponIcons[this.engine.player.kind], this.screenWidth - 44, 24, 17);
        // Eight-frame animation advanced once every 3 ticks.
        drawSprite(37, this.engine.animTick / 3 % 8, this.screenWidth - 13, 25, 17);

        // The flash steps through five frames, one every 3 ticks, and clears itself on reaching
        // the last, at animFrame 12. animFrame advances inside the draw, so its speed follows the
        // paint rate.
        if (this.engine.moneyFlash) {
            // Frames drawn at three x positions, 188, 197 and 208, to spread the flash.
            int combo[] = {89, 86, 8, 5, 2};
            this.engine.animFrame++;
            drawSprite(4, combo[this.engine.animFrame / 3 % combo.length], 197, 40, 33);
            drawSprite(4, combo[this.engine.animFrame / 3 % combo.length], 188, 40, 33);
            drawSprite(4, combo[this.engine.animFrame / 3 % combo.length], 208, 40, 33);
            if (this.engine.animFrame / 3 % combo.length == combo.length - 1) {
                this.engine.moneyFlash = false;
                this.engine.animFrame = 0;
            }
        }
        // Kinds 1, 6 and 7 show their own ammo as count/capacity. During a mission with goal 10,
        // or on maps 61 and up, the unlimitedAmmoFrames sprites replace the numbers.
        if (this.engine.player.kind == 1) {
            if (this.engine.inBattle && this.engine.planFlags[10]) {
                for (int i = 0; i < this.unlimitedAmmoFrames.length; i++)
                    drawSprite(35, this.unlimitedAmmoFrames[i], 175 + 10 * i, 52, 20);
            } else if (this.engine.currentRoom >= 61) {
                for (int i = 0; i < this.unlimitedAmmoFrames.length; i++)
                    drawSprite(35, this.unlimitedAmmoFrames[i], 175 + 10 * i, 52, 20);
            } else {
                drawNumber(this.engine.charges0, 190, 53, 24, 0);
                drawSprite(37, 53, 194, 53, 17);
                drawNumber(this.engine.maxCharges0, 198, 53, 20, 0);
            }
        } else if (this.engine.player.kind == 6) {
            if (this.engine.inBattle && this.engine.planFlags[10]) {
                for (int i = 0; i < this.unlimitedAmmoFrames.length; i++)
                    drawSprite(35, this.unlimitedAmmoFrames[i], 175 + 10 * i, 52, 20);
            } else if (this.engine.currentRoom >= 61) {
                for (int i = 0; i < this.unlimitedAmmoFrames.length; i++)
                    drawSprite(35, this.unlimitedAmmoFrames[i], 175 + 10 * i, 52, 20);
            } else {
                drawNumber(this.engine.charges1, 190, 53, 24, 0);
                drawSprite(37, 53, 194, 53, 17);
                drawNumber(this.engine.maxCharges1, 198, 53, 20, 0);
            }
        } else if (this.engine.player.kind == 7) {
            if (this.engine.inBattle && this.engine.planFlags[10]) {
                for (int i = 0; i < this.unlimitedAmmoFrames.length; i++)
                    drawSprite(35, this.unlimitedAmmoFrames[i], 175 + 10 * i, 52, 20);
            } else if (this.engine.currentRoom >= 61) {
                for (int i = 0; i < this.unlimitedAmmoFrames.length; i++)
                    drawSprite(35, this.unlimitedAmmoFrames[i], 175 + 10 * i, 52, 20);
            } else {
                drawNumber(this.engine.charges2, 190, 53, 24, 0);
                drawSprite(37, 53, 194, 53, 17);
                drawNumber(this.engine.maxCharges2, 198, 53, 20, 0);
            }
        }
    }

    /**
     * Four rows 50 px apart from y 50: every row gets the plain background, the chosen one is
     * overdrawn with the highlight, and the four label sprites are centred 10 px below each row
     * top.
     */
    public void drawPauseMenu() {
        int i[] = {77, 76, 73, 84};

        prepareScreen(0, 0, 0);
        // Passing last 0 and selected 4 makes both arrows always visible, since 4 differs from 0
        // on both tests.
        drawVerticalArrows(5, this.screenHeight - 15, 0, 4);
        for (int j = 0; j < 4; j++)
            drawSprite(34, 14, 0, 50 + j * 50, 20);
        drawSprite(34, 13, 0, 50 + this.engine.pauseIndex * 50, 20);
        for (int j = 0; j < i.length; j++)
            drawSprite(35, i[j], this.centerX, 60 + j * 50, 17);
        drawSoftKeys("ok", "cancel");
    }

    public void drawAnyKey() {
        clearScreen();
        this.graphics.setColor(this.textColor);
        this.graphics.drawString("\u6309\u4efb\u610f\u952e\u8fd4\u56de", this.centerX, this.centerY, 33);
    }

    /**
     * pageLines[11] is a fixed list of text lines, drawn 22 px apart from y 40.
     */
    public void drawRewards() {
        prepareScreen(0, 0, 0);
        this.graphics.setColor(15456704);
        for (int i = 0; i < this.engine.pageLines[11].length; i++)
            drawOutlinedText(GameData.pageTexts[this.engine.pageLines[11][i]], this.centerX, 40 + i * 22, 9691391, 0, 17);
        drawSoftKeys("", "cancel");
    }

    /**
     * Switches text after 30 ticks in this state; returns early before the first paint.
     */
    public void drawBrand() {
        if (this.graphics == null)
            return;
        clearScreen();
        if (this.engine.stateTicks <= 30)
            drawOutlinedText("\u793a\u4f8b\u5de5\u4f5c\u5ba4\u8363\u8a89\u51fa\u54c1", this.centerX, this.centerY - 20, 9691391, 0, 17);
        else
            drawOutlinedText("\u6837\u677f\u5de5\u4f5c\u7ec4\u5236\u9020", this.centerX, this.centerY - 20, 9691391, 0, 17);
    }

    /**
     * The message depends only on whether score is still above zero.
     */
    public void drawDefeat() {
        prepareScreen(0, 0, 0);
        drawSprite(35, 13, centerX, centerY, 3);
        if (this.engine.score > 0)
            drawOutlinedText("\u4f60\u635f\u5931\u4e86\u4e00\u4e9b\u91d1\u94b1\uff01", this.centerX, this.screenHeight - 25, 16768373, 0, 33);
        else
            drawOutlinedText("\u2026\u2026\u4f60\u8fd9\u4e2a\u7a77\u9b3c\uff01", this.centerX, this.screenHeight - 25, 16768373, 0, 33);
        drawSoftKeys("", "cancel");
    }

    /**
     * Values come from engine.settlement: [0] picks the difficulty label (0 to 2), [2], [4], [5]
     * and [7] fill the right column at x 154, and [6] is shown only when hasBonus is set.
     */
    public void drawSettlement() {
        prepareScreen(0, 0, 0);
        drawTextFrame(0, 44, 7, this.delimiters[0], 0, 0, 0, 0);

        drawOutlinedText("\u4efb\u52a1\u7ed3\u7b97", this.centerX, 22, 11927318, 0, 17);
        this.graphics.setColor(3942936);
        String[] arrayOfString = {
            "(\u7b80\u5355)", "(\u666e\u901a)", "(\u56f0\u96be)"
        };
        this.graphics.drawString(arrayOfString[this.engine.settlement[0]], 58, 80, 20);
        this.graphics.drawString("\u96be\u5ea6\uff1a", 9, 80, 20);
        this.graphics.drawString("\u91d1\u94b1", 154, 80, 20);
        this.graphics.drawString("\u4efb\u52a1\u5956\u52b1", 15, 99, 20);
        this.graphics.drawString("\u8ffd\u52a0\u5956\u52b1", 15, 117, 20);
        this.graphics.drawString("\u9000\u4fdd\u8bc1\u91d1", 15, 135, 20);
        this.graphics.drawString("\u5408\u8ba1", 27, 202, 20);
        this.graphics.drawString(this.engine.settlement[2] + "", 154, 101, 20);
        this.graphics.drawString(this.engine.settlement[4] + "", 154, 119, 20);
        this.graphics.drawString(this.engine.settlement[5] + "", 154, 137, 20);
        this.graphics.drawString(this.engine.settlement[7] + "", 154, 203, 20);
        if (this.engine.hasBonus) {
            this.graphics.drawString("\u63a8\u8350\u6b66\u5668\u52a0\u6210", 15, 155, 20);
            this.graphics.drawString("" + this.engine.settlement[6], 154, 155, 20);
        }
        drawOutlinedText("\u57fa\u5730\u4f20\u9001", this.centerX, this.screenHeight - 22, 11927318, 0, 33);

        drawSoftKeys("ok", "");
    }

    /**
     * Frees the three logo images once, using image 0 as the test, then collects garbage;
     * background image 5 and image 14 of the sheet are kept.
     */
    public void drawSoundPrompt() {
        clearScreen();
        if (this.images[0][0] != null) {
            this.images[0][0] = null;
            this.images[0][1] = null;
            this.images[0][2] = null;
            collectGarbage();
        }
        this.graphics.setColor(16379313);
        this.graphics.drawString("\u662f\u5426\u5f00\u542f\u58f0\u97f3?", this.centerX, 90, 33);
        this.graphics.drawString("\u662f", 0, this.screenHeight - 3, 36);
        this.graphics.drawString("\u5426", this.screenWidth, this.screenHeight - 3, 40);
    }

    /**
     * restartChoice selects which of the two buttons drawChoicePanel highlights, so it must be 0
     * or 1.
     */
    public void drawRestartConfirm() {
        int choice = this.engine.restartChoice;
        String info = "\u91cd\u65b0\u5f00\u59cb\u53ef\u662f\u4f1a\u6e05\u7a7a\u6240\u6709\u5b58\u6863\u7684\u54e6\uff01";
        prepareScreen(0, 0, 0);
        drawBanner(0, 20, 1, 0);
        drawPanel(110, 40, 120, 85, 0, info);
        drawSprite(34, 13, 0, 196, 20);
        drawChoicePanel(201, choice);
        drawSoftKeys("ok", "cancel");
    }

    /**
     * mapFileLoaded 0 draws the area map. navPoints and areaMarkers are flat groups of four (map id, x,
     * y, type), and the current map's point blinks every 5 ticks. Any other mode draws the city
     * grid.
     */
    public void drawNavigation() {
        this.graphics.setColor(2494223);
        this.graphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
        // Three tables indexed by a nav point's type, 0 to 13: ai gives its blinking marker frame,
        // ai1 its label sprite, and ai2 which areaIcons row describes it.
        int ai[] = {67, 67, 70, 69, 68, 68, 68, 68, 68, 68, 67, 68, 68, 68};
        int ai1[] = {73, 73, 66, 71, 81, 80, 82, 72, 74, 64, 73, 73, 73, 65};
        int ai2[] = {0, 0, 8, 17, 16, 16, 16, 16, 16, 16, 16, 16, 16, 16};
        if (this.engine.mapFileLoaded == 0) {
            this.graphics.drawImage(this.images[43][0], 0, 0, 20);
            for (int i = 0; i < GameData.navPoints.length / 4; i++) {
                if (GameData.navPoints[i * 4] == this.engine.currentRoom) {
                    if (this.engine.animTick % 10 < 5)
                        drawSprite(1, ai[GameData.navPoints[3 + i * 4]], GameData.navPoints[1 + i * 4] - 4, GameData.navPoints[2 + i * 4] - 4, 20);
                    drawSprite(1, ai1[GameData.navPoints[3 + i * 4]], 10, this.screenHeight - 5, 36);
                    // Types 0 and 1 also print the room number counted from 98: room 101 prints 3.
                    if (GameData.navPoints[3 + i * 4] <= 1)
                        drawNumber(this.engine.currentRoom - 98, 58, this.screenHeight - 5, 36, 1);
                    for (int j = 0; j < GameData.areaIcons[ai2[GameData.navPoints[3 + i * 4]]].length; j++)
                        drawSprite(1, GameData.areaIcons[ai2[GameData.navPoints[3 + i * 4]]][j], 40 + 20 * j, this.screenHeight - 5, 36);
                }
            }
            // When the task's first room, taskRooms[currentTask * 2], matches one of taskAreaIds,
            // every areaMarkers entry with that id gets a marker cycling frames 30 to 33 every 3
            // ticks.
            if (this.engine.currentTask != -1) {
                for (int i = 0; i < GameData.taskAreaIds.length; i++) {
                    if (this.engine.taskRooms[this.engine.currentTask * 2] == GameData.taskAreaIds[i]) {
                        for (int j = 0; j < GameData.areaMarkers.length / 4; j++) {
                            if (GameData.areaMarkers[j * 4] == GameData.taskAreaIds[i]) {
                                drawSprite(23, 30 + this.engine.animTick / 3 % 4, GameData.areaMarkers[j * 4 + 1], GameData.areaMarkers[j * 4 + 2], 33);
                            }
                        }
                    }
                }
            }
        } else {
            // Indexed by the mapRanges row containing the current room: ai3 picks the areaIcons
            // row, ai4 the label sprite on the right.
            int ai3[] = {
                10, 12, 4, 11, 3, 2, 1
            };
            int ai4[] = {
                72, 64, 73, 65, 80, 68, 81
            };
            prepareScreen(0, 0, 0);

            this.graphics.setColor(1660594);
            drawTrackOutline();

            this.graphics.setColor(0);
            // Each cityGrid row has six cells as pairs: [2j] is a room id, negative for an empty
            // cell, and [2j + 1] is a track code. Cell (row 1, column 2) sits at x 58, y 45.
            for (int i = 0; i < GameData.cityGrid.length; i++) {
                for (int j = 0; j < 6; j++) {
                    if (GameData.cityGrid[i][j * 2] >= 0)
                        this.graphics.fillArc(j * 29, 16 + i * 29, 15, 15, 0, 360);
                }
            }

            this.graphics.setColor(1660594);
            for (int i = 0; i < GameData.cityGrid.length; i++) {
                for (int j = 0; j < 6; j++) {
                    if (GameData.cityGrid[i][j * 2] >= 0)
                        this.graphics.drawArc(j * 29, 16 + i * 29, 13, 13, 0, 360);
                }
            }

            // Track channels are filled black after their outlines and the cell circles, so the
            // outline colour is left only as a one-pixel border.
            this.graphics.setColor(0);
            fillTrack();
            this.graphics.setColor(9236778);
            for (int i = 0; i < GameData.cityGrid.length; i++) {
                for (int j = 0; j < 6; j++) {
                    // Every cell whose room is one of the task's targets gets marker 84 at its
                    // centre; a first target of -1 means the task has none.
                    if (this.engine.currentTask != -1 && GameData.taskTargets[this.engine.currentTask][0] != -1) {
                        for (int k = 0; k < GameData.taskTargets[this.engine.currentTask].length; k++) {
                            if (GameData.cityGrid[i][j * 2] == GameData.taskTargets[this.engine.currentTask][k])
                                drawSprite(1, 84, j * 29 + 7, 16 + i * 29 + 7, 3);
                        }
                    }
                    // The current room's dot is visible on three 6-tick windows in every 30 ticks.
                    if (GameData.cityGrid[i][j * 2] == this.engine.currentRoom) {
                        if (this.engine.stateTicks % 30 <= 5 || (this.engine.stateTicks - 10) % 30 <= 5 || (this.engine.stateTicks - 20) % 30 <= 5)
                            this.graphics.fillRect(j * 29 + 6, 16 + i * 29 + 6, 3, 3);
                        this.graphics.setColor(8180773);
                        // Three rings grow with stateTicks offset by 0, 10 and 20 ticks: at
                        // stateTicks 35 their sizes are 5, 25 and 15. Java's % keeps the sign, so
                        // below 10 or 20 ticks a size is negative and drawArc draws nothing.
                        this.graphics.drawArc(j * 29 + 6 - this.engine.stateTicks % 30 / 2, 16 + i * 29 + 6 - this.engine.stateTicks % 30 / 2, this.engine.stateTicks % 30, this.engine.stateTicks % 30, 0, 360);
                        this.graphics.setColor(10019153);
                        this.graphics.drawArc(j * 29 + 6 - (this.engine.stateTicks - 10) % 30 / 2, 16 + i * 29 + 6 - (this.engine.stateTicks - 10) % 30 / 2, (this.engine.stateTicks - 10) % 30, (this.engine.stateTicks - 10) % 30, 0, 360);
                        this.graphics.setColor(5482241);
                        this.graphics.drawArc(j * 29 + 6 - (this.engine.stateTicks - 20) % 30 / 2, 16 + i * 29 + 6 - (this.engine.stateTicks - 20) % 30 / 2, (this.engine.stateTicks - 20) % 30, (this.engine.stateTicks - 20) % 30, 0, 360);
                    }
                }
            }
            // Ranges are inclusive at both ends; if ranges overlapped, each matching row would
            // draw its icons over the last.
            for (int i = 0; i < GameData.mapRanges.length; i++) {
                if (this.engine.currentRoom >= GameData.mapRanges[i][0] && this.engine.currentRoom <= GameData.mapRanges[i][1]) {
                    for (int j = 0; j < GameData.areaIcons[ai3[i]].length; j++)
                        drawSprite(1, GameData.areaIcons[ai3[i]][j], 40 + 20 * j, this.screenHeight - 5, 36);
                    drawSprite(1, ai4[i], this.screenWidth - 10, this.screenHeight - 5, 40);
                }
            }
            drawSprite(1, 84, 7, 24, 20);
            this.graphics.setColor(16777215);
            this.graphics.drawString("\u4efb\u52a1\u76ee\u6807\u6240\u5728\u533a\u57df", 17, 21, 20);
            // Rooms 61 and up add one more target marker at a fixed point of the grid.
            if (this.engine.currentRoom >= 61)
                drawSprite(1, 84, 147, 77, 20);
        }
        drawSoftKeys("", "cancel");
    }

    /**
     * Track codes 0 to 3 fill one 29 px channel toward the left, upper, right or lower neighbour;
     * 4 fills left and right, 5 upper and lower. Channels are 4 px wide about the cell's inner
     * centre, and other codes draw nothing.
     */
    public void fillTrack() {
        for (int i = 0; i < GameData.cityGrid.length; i++) {
            for (int j = 0; j < 6; j++) {
                switch (GameData.cityGrid[i][j * 2 + 1]) {
                    case 0:
                        this.graphics.fillRect(j * 29 - 29 + 6, 16 + i * 29 + 5 + 1, 29, 4);
                        break;

                    case 1:
                        this.graphics.fillRect(j * 29 + 5 + 1, 16 + i * 29 - 29 + 6, 4, 29);
                        break;

                    case 2:
                        this.graphics.fillRect(j * 29 + 10, 16 + i * 29 + 5 + 1, 29, 4);
                        break;

                    case 3:
                        this.graphics.fillRect(j * 29 + 5 + 1, 16 + i * 29 + 10, 4, 29);
                        break;

                    case 4:
                        this.graphics.fillRect(j * 29 - 29 + 5, 16 + i * 29 + 5 + 1, 29, 4);
                        this.graphics.fillRect(j * 29 + 10, 16 + i * 29 + 5 + 1, 29, 4);
                        break;

                    case 5:
                        this.graphics.fillRect(j * 29 + 5 + 1, 16 + i * 29 - 29 + 6, 4, 29);
                        this.graphics.fillRect(j * 29 + 5 + 1, 16 + i * 29 + 10, 4, 29);
                        break;

                    default:
                        break;
                }
            }
        }
    }

    /**
     * Same codes as fillTrack, drawn as 5 px rectangles one pixel outside the fills, so fillTrack
     * leaves a one-pixel edge visible.
     */
    public void drawTrackOutline() {
        for (int i = 0; i < GameData.cityGrid.length; i++) {
            for (int j = 0; j < 6; j++) {
                switch (GameData.cityGrid[i][j * 2 + 1]) {
                    case 0:
                        this.graphics.drawRect(j * 29 - 29 + 5, 16 + i * 29 + 5, 29, 5);
                        break;

                    case 1:
                        this.graphics.drawRect(j * 29 + 5, 16 + i * 29 - 29 + 5, 5, 29);
                        break;

                    case 2:
                        this.graphics.drawRect(j * 29 + 10, 16 + i * 29 + 5, 29, 5);
                        break;

                    case 3:
                        this.graphics.drawRect(j * 29 + 5, 16 + i * 29 + 10, 5, 29);
                        break;

                    case 4:
                        this.graphics.drawRect(j * 29 - 29 + 5, 16 + i * 29 + 5, 29, 5);
                        this.graphics.drawRect(j * 29 + 10, 16 + i * 29 + 5, 29, 5);
                        break;

                    case 5:
                        this.graphics.drawRect(j * 29 + 5, 16 + i * 29 - 29 + 5, 5, 29);
                        this.graphics.drawRect(j * 29 + 5, 16 + i * 29 + 10, 5, 29);
                        break;

                    default:
                        break;
                }
            }
        }
    }

    /**
     * Sheet 11 is loaded lazily here and released by drawMap. Until active clears,
     * drawTitleCards draws the cards instead of the static layout.
     */
    public void drawTitle() {
        if (this.images[11] == null) {
            loadImages(11);
        }
        clearScreen();
        this.graphics.setColor(16578796);
        this.graphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
        // engine.active selects the animated build-up; drawTitleCards clears it when the banner
        // has been revealed, after which the static layout below is drawn.
        if (!this.engine.active) {
            this.graphics.drawImage(this.images[11][0], 22, 15, 20);
            this.graphics.drawImage(this.images[11][1], 121, 143, 20);
            this.graphics.drawImage(this.images[11][2], 121, 15, 20);
            this.graphics.drawImage(this.images[11][3], 182, 15, 20);
            this.graphics.drawImage(this.images[11][4], 182, 101, 20);
            this.graphics.drawImage(this.images[11][5], 28, 223, 20);
            // The prompt alternates between a light colour and black every 2 ticks.
            this.graphics.setColor(this.engine.stateTicks / 2 % 2 == 0 ? 16775065 : 0);
            this.graphics.drawString("\u63095\u952e\u8fdb\u5165", this.centerX, 127, 17);
        } else {
            drawTitleCards();
        }
    }

    /**
     * Five fixed lines centred 25 px apart from y 80 inside a nine-row frame.
     */
    public void drawAbout() {
        prepareScreen(0, 0, 0);
        String[] lines = {"\u8303\u4f8b\u4f20\u5a92\u4ee3\u7406\u53d1\u884c", "\u5ba2\u670d\u7535\u8bdd\uff1a000-00000000",
                "\u5ba2\u670dEmail\uff1a", "  support@publisher.example",
                " \u5185\u5bb9\u63d0\u4f9b\uff1a\u793a\u4f8b\u5de5\u4f5c\u5ba4"};
        drawTextFrame(0, 20, 9, " ", 0, 0, 0, 0);
        this.graphics.setColor(0);
        for (int i = 0; i < lines.length; i++) {
            this.graphics.drawString(lines[i], this.centerX, 80 + i * 25, 17);
        }
        drawSoftKeys("", "cancel");
    }

    /**
     * The bar is 160 px long at 20 px per volume step, so volume 3 fills 60 px with the marker at
     * x 102, and volume 8 fills it completely.
     */
    public void drawVolume() {
        prepareScreen(0, 0, 0);
        drawBanner(0, 20, 2, 0);
        drawPanel(110, 40, 120, 80, 0, "\u5de6\u53f3\u53ef\u4ee5\u8bbe\u7f6e\u97f3\u91cf\u5927\u5c0f.|\u5f53\u524d\u97f3\u91cf\uff1a" + this.engine.volume);
        // The two sprites form the slider knob above and below the bar, both centred on the same x
        // as the marker line.
        drawSprite(34, 22, 42 + this.engine.volume * 20, 230, 33);
        drawSprite(34, 23, 42 + this.engine.volume * 20, 236, 17);

        this.graphics.setColor(14194688);
        this.graphics.fillRect(41, 229, 162, 6);
        this.graphics.setColor(0);
        this.graphics.fillRect(42, 230, 160, 4);
        this.graphics.setColor(14194688);
        this.graphics.drawLine(42 + this.engine.volume * 20, 230, 42 + this.engine.volume * 20, 236);
        this.graphics.setColor(14448422);
        this.graphics.fillRect(42, 230, this.engine.volume * 20, 4);

        drawSoftKeys("", "cancel");
    }

    /**
     * Text takes the current colour, which lets drawStatusTabs draw it in black at one-pixel shifts and
     * then in colour.
     */
    public void drawStatus(int x, int y) {
        y += 15;
        int m = x + 8;

        this.graphics.drawString("\u751f\u547d\u503c:" + this.engine.player.hp + "/" + this.engine.player.maxHp, m + 8, y + 86, 36);
        this.graphics.drawString("\u91d1\u94b1:" + this.engine.score, m + 8, y + 136, 36);
        this.graphics.drawString("\u4e3b\u6b66\u5668:", m + 8, y + 161, 36);
        // Ammo pairs are shown only for kinds 1, 6 and 7, each with its own charge counters; rooms
        // 61 and up show the unlimited sprites instead. Unlike drawHud, the mission's unlimited
        // flag is not checked here.
        if (this.engine.player.kind == 1) {
            if (this.engine.currentRoom >= 61) {
                for (int i = 0; i < this.unlimitedAmmoFrames.length; i++)
                    drawSprite(35, this.unlimitedAmmoFrames[i], m + 130 + 10 * i, y + 161, 36);
            } else
                this.graphics.drawString(this.engine.charges0 + "/" + this.engine.maxCharges0, m + 130, y + 161, 36);
        } else if (this.engine.player.kind == 6) {
            if (this.engine.currentRoom >= 61) {
                for (int i = 0; i < this.unlimitedAmmoFrames.length; i++)
                    drawSprite(35, this.unlimitedAmmoFrames[i], m + 130 + 10 * i, y + 161, 36);
            } else
                this.graphics.drawString(this.engine.charges1 + "/" + this.engine.maxCharges1, m + 130, y + 161, 36);
        } else if (this.engine.player.kind == 7) {
            if (this.engine.currentRoom >= 61) {
                for (int i = 0; i < this.unlimitedAmmoFrames.length; i++)
                    drawSprite(35, this.unlimitedAmmoFrames[i], m + 130 + 10 * i, y + 161, 36);
            } else
                this.graphics.drawString(this.engine.charges2 + "/" + this.engine.maxCharges2, m + 130, y + 161, 36);
        }
        this.graphics.drawString("\u526f\u6b66\u5668:", m + 8, y + 191, 36);
        if (this.engine.player.subWeapon == 1) {
            if (this.engine.currentRoom >= 61) {
                for (int i = 0; i < this.unlimitedAmmoFrames.length; i++)
                    drawSprite(35, this.unlimitedAmmoFrames[i], m + 130 + 10 * i, y + 192, 36);
            } else
                this.graphics.drawString(this.engine.charges0 + "/" + this.engine.maxCharges0, m + 130, y + 192, 36);
        } else if (this.engine.player.subWeapon == 6) {
            if (this.engine.currentRoom >= 61) {
                for (int i = 0; i < this.unlimitedAmmoFrames.length; i++)
                    drawSprite(35, this.unlimitedAmmoFrames[i], m + 130 + 10 * i, y + 192, 36);
            } else
                this.graphics.drawString(this.engine.charges1 + "/" + this.engine.maxCharges1, m + 130, y + 192, 36);
        } else if (this.engine.player.subWeapon == 7) {
            if (this.engine.currentRoom >= 61) {
                for (int i = 0; i < this.unlimitedAmmoFrames.length; i++)
                    drawSprite(35, this.unlimitedAmmoFrames[i], m + 130 + 10 * i, y + 192, 36);
            } else
                this.graphics.drawString(this.engine.charges2 + "/" + this.engine.maxCharges2, m + 130, y + 192, 36);
        }
    }

    /**
     * Tab 0 shows the outlined status block and weapons, tab 1 the skill progress bars, and tab 2
     * the current task or, in the arena, a quit prompt. The tab strip is drawn only while no
     * detail is open, and only tab 3 gets an ok key.
     */
    public void drawStatusTabs() {
        prepareScreen(0, 0, 0);
        drawTextFrame(0, 20, 9, this.delimiters[0], 0, 0, 0, 0);
        this.graphics.setColor(0);
        switch (this.engine.menuTab) {
            case 0: {
                // The outline comes from four black copies shifted one pixel in each direction
                // before the coloured copy.
                drawSprite(36, 17, 55, 70, 20);
                drawStatus(42 + 1, 42);
                drawStatus(42, 42 + 1);
                drawStatus(42 - 1, 42);
                drawStatus(42, 42 - 1);
                graphics.setColor(11927318);
                drawStatus(42, 42);

                int ai[] = {
                    10, 16, 14, 15, 22, 23, 17, 21, 18
                };

                drawSprite(37, 9, 120, 192, 20);
                drawSprite(37, ai[this.engine.player.kind], 121, 193, 20);
                drawSprite(37, 9, 120, 222, 20);
                drawSprite(37, ai[this.engine.player.subWeapon], 121, 223, 20);
                break;
            }

            // abyte0 holds icons for the ten upgradable items; id picks the seven shown, the same
            // rows drawUpgrades lists. Rows are 29 px apart and shifted by statusScroll.
            case 1: {
                byte[] abyte0 = {
                    24, 10, 16, 14, 15, 22, 23, 19, 17, 21
                };
                int[] id = {
                    0, 1, 2, 4, 5, 7, 8
                };
                // The clip hides rows scrolled above y 60 or below y 291.
                this.graphics.setClip(9, 60, 222, 231);
                for (int j = 0; j < id.length; j++) {
                    drawSprite(37, 9, 20, 62 + j * 29 + this.engine.statusScroll, 20);
                    drawSprite(37, abyte0[id[j]], 21, 63 + j * 29 + this.engine.statusScroll, 20);
                    drawSprite(37, 34, 70, 63 + j * 29 + this.engine.statusScroll, 20);
                    // statLevels stores two values per item: [2n] its level counted from 0 up to a
                    // maximum of 19, and [2n + 1] its progress points.
                    int k = this.engine.statLevels[2 * id[j] + 1];
                    int i1 = this.engine.statLevels[2 * id[j]];
                    int l;
                    if (i1 < 19) {
                        // upgradeThresholds has 20 entries per item, and the next level's
                        // threshold sits at level + 1; at level 19 the bar is forced to 1/1, full.
                        l = GameData.upgradeThresholds[id[j] * 20 + this.engine.statLevels[2 * id[j]] + 1];
                    } else {
                        l = 1;
                        k = 1;
                    }

                    // 30 points against a threshold of 60 gives a 59 px bar; points past the
                    // threshold are capped at the 118 px full width.
                    int j1 = 118 * k / l;
                    fillRectangle(71, 64 + j * 29 + this.engine.statusScroll, j1 > 118 ? 118 : j1, 20, 9817162);

                    this.graphics.setColor(0);
                    // Four black copies and a coloured one make the outline; the label shows level
                    // + 1, so level 0 reads as 1.
                    this.graphics.drawString((this.engine.statLevels[id[j] * 2] + 1) + "\u7ea7", 201, 64 + j * 29 + this.engine.statusScroll, 20);
                    this.graphics.drawString((this.engine.statLevels[id[j] * 2] + 1) + "\u7ea7", 200, 65 + j * 29 + this.engine.statusScroll, 20);
                    this.graphics.drawString((this.engine.statLevels[id[j] * 2] + 1) + "\u7ea7", 200, 63 + j * 29 + this.engine.statusScroll, 20);
                    this.graphics.drawString((this.engine.statLevels[id[j] * 2] + 1) + "\u7ea7", 199, 64 + j * 29 + this.engine.statusScroll, 20);
                    this.graphics.setColor(11927318);
                    this.graphics.drawString((this.engine.statLevels[id[j] * 2] + 1) + "\u7ea7", 200, 64 + j * 29 + this.engine.statusScroll, 20);
                    this.graphics.setColor(16777215);
                    if (i1 < 19) {
                        // Points are shown capped at the threshold: 70 of 60 prints 60/60.
                        if (k > l)
                            this.graphics.drawString(l + "/" + l, 80, 64 + j * 29 + this.engine.statusScroll, 20);
                        else
                            this.graphics.drawString(k + "/" + l, 80, 64 + j * 29 + this.engine.statusScroll, 20);
                    } else {
                        drawSprite(35, 20, 65, 64 + j * 29 + this.engine.statusScroll, 20);
                    }
                }
                this.graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
                break;
            }

            case 2:
                // Outside the arena the tab shows the current task or a no-task message; inside it
                // asks whether to quit the fight.
                if (!this.engine.inArena) {
                    if (this.engine.currentTask < 0) {
                        drawOutlinedText("\u6ca1\u6709\u4efb\u52a1\u59d4\u6258!", this.centerX, this.centerY, 11927318, 0, 33);
                        break;
                    }

                    int i2 = this.engine.currentTask * 3;
                    String names[] = {
                        "\u5f92\u624b", "\u624b\u67aa", "\u9152\u74f6", "\u5315\u9996", "\u6c34\u7ba1", "\u6d88\u9632\u65a7", "\u6563\u5f39\u67aa", "\u51b2\u950b\u67aa"
                    };

                    // A first entry of 2 in stagePlans marks a recommended weapon, whose index
                    // into names is in entry 2.
                    if (this.engine.stagePlans[i2 / 3][0] == 2) {
                        this.graphics.setColor(16711680);
                        this.graphics.drawString("\u63a8\u8350\u4f7f\u7528" + names[this.engine.stagePlans[i2 / 3][2]] + "\u6d88\u706d\u654c\u4eba\uff01", 3, 125, 36);
                    }
                    drawOutlinedText("\u4efb\u52a1\u76ee\u6807:", 3, 85, 11927318, 0, 36);
                    drawOutlinedText(GameData.taskTexts[i2 + 2], 3, 105, 11927318, 0, 36);
                    drawOutlinedText("\u4efb\u52a1\u5956\u52b1\uff1a", 3, 147, 11927318, 0, 36);
                    // Money reward scaled by the tier's rate in percent: a base of 2000 at a rate
                    // of 150 prints 3000.
                    drawOutlinedText("\u91d1\u94b1+" + GameData.taskRewardTable[i2 / 3 * 4 + 3] * GameData.difficultyRates[this.engine.tier] / 100, 3, 169, 11927318, 0, 36);
                    break;
                }
                drawOutlinedText("\u662f\u5426\u653e\u5f03\u5f53\u524d\u6218\u6597?", this.centerX, this.centerY, 11927318, 0, 33);
                drawSprite(35, 43, 0, this.screenHeight - 5, 36);
                break;

            default:
                break;
        }
        this.graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
        // The tab strip is drawn last, over the tab content.
        if (this.engine.detailOpen == 0) {
            drawListBox(22, 20, 61, GameData.statusTabNames.length, GameData.statusTabNames, false, this.engine.menuTab, tabIds);
        }

        if (this.engine.menuTab == 2 && this.engine.currentTask >= 0) {
            drawSprite(35, 43, 0, this.screenHeight - 5, 36);
        }
        this.graphics.setColor(16777215);
        // Tab 3 is the only one that shows the ok key.
        if (this.engine.menuTab != 3)
            drawSoftKeys("", "cancel");
        else
            drawSoftKeys("ok", "cancel");
    }

    /**
     * Draws nothing while a detail view is open. The list scrolls by scrollPos and allows five
     * visible rows.
     */
    public void drawShop() {
        if (this.engine.detailOpen == 0) {
            prepareScreen(0, 0, 0);
            String items[] = {
                "\u6700\u5f3a\u6b66\u5668", "\u5b50\u5f39\u65e0\u9650",
                "\u5f00\u542f\u5347\u7ea7\u4e0a\u9650", "\u91d1\u94b110\u4e07", "\u91d1\u94b11\u4e07", "\u5f00\u542f\u9ed1\u5e02\u62f3"
            };
            drawMenuList(0, 81 - this.engine.scrollPos, 6, this.engine.cheatCursor, items, 81, 0, -1, 81, 1, 5);
        }
    }

    /**
     * Progress points are capped at the skill's cap for display, like drawStatusTabs does.
     */
    public void drawSkillCard(int x, int y) {
        int level = this.engine.statLevels[this.engine.skillIndex * 2 + 1];
        int maxLevel = this.engine.skillCaps[this.engine.skillIndex];
        if (level > maxLevel)
            this.graphics.drawString(maxLevel + "/" + maxLevel, x + 48, y + 64, 20);
        else
            this.graphics.drawString(level + "/" + maxLevel, x + 48, y + 64, 20);
        int id = this.engine.statLevels[2 * this.engine.skillIndex];
        this.graphics.drawString("\u7b49\u7ea7\uff1a", x + 45, y + 66, 40);
        this.graphics.drawString("\u719f\u7ec3\uff1a", x + 45, y + 82, 40);
        // Levels 0 to 3 show the next level, its effect and its cost; level 4 and up show a single
        // fixed line instead.
        if (id < 4) {
            this.graphics.drawString("\u4e0b\u4e00\u7b49\u7ea7\uff1a" + (id + 2), x + 10, y + 90, 20);
            String[] names = {
                "\u5f92\u624b", "\u624b\u67aa", "\u9152\u74f6", "\u5315\u9996", "\u6c34\u7ba1", "\u6d88\u9632\u65a7", "\u7ec8\u7ed3\u6280"
            };
            String desc = "\u6548\u679c\uff1a\u589e\u52a0" + names[this.engine.skillIndex] + "\u653b\u51fb\u529b\uff01";
            if (this.engine.skillIndex == 1)
                desc = "\u6548\u679c\uff1a\u589e\u52a0" + names[this.engine.skillIndex] + "\u88c5\u586b\u6570\uff01";
            this.graphics.drawString(desc, x + 10, y + 110, 20);
            // Costs are read five per skill here: skill 2 at level 1 reads upgradeCost[12].
            this.graphics.drawString("\u82b1\u8d39\uff1a" + GameData.upgradeCost[this.engine.skillIndex * 5 + id + 1], x + 10, y + 130, 20);
        } else
            this.graphics.drawString("\u53ef\u4ee5\u8fdb\u884c\u4e13\u5bb6\u5f3a\u5316\uff01", x + 10, y + 90, 20);
    }

    public void drawLoadingText() {
        prepareScreen(0, 0, 0);
        this.graphics.setColor(16777215);
        this.graphics.drawString("\u8f7d\u5165\u4e2d...", this.centerX, this.centerY - 20, 17);
    }

    public void drawEmptyStrip(int i, int j) {
    }

    /**
     * Seven rows map through ai to the ten upgradable items; the frame at y 201 below the list
     * holds the detail text for the highlighted row.
     */
    public void drawUpgrades() {
        prepareScreen(0, 0, 0);
        String items[] = {
            "\u751f\u547d\u5347\u7ea7", "\u5f92\u624b\u5347\u7ea7", "\u624b\u67aa\u5347\u7ea7", "\u9152\u74f6\u5347\u7ea7", "\u5315\u9996\u5347\u7ea7", "\u94c1\u7ba1\u5347\u7ea7", "\u6d88\u9632\u65a7\u5347\u7ea7", "\u5fc5\u6740\u5347\u7ea7",
            "\u6563\u5f39\u67aa\u5347\u7ea7", "\u51b2\u950b\u67aa\u5347\u7ea7"
        };
        String descs[] = {
            "\u63d0\u9ad8\u751f\u547d\u4e0a\u9650", "\u63d0\u5347\u62f3\u5934\u7684\u653b\u51fb\u529b",
            "\u63d0\u5347\u624b\u67aa\u7684\u653b\u51fb\u529b\u548c\u5b50\u5f39\u6570", "\u63d0\u5347\u9152\u74f6\u7684\u653b\u51fb\u529b", "\u63d0\u5347\u5315\u9996\u7684\u653b\u51fb\u529b",
            "\u63d0\u5347\u6c34\u7ba1\u7684\u653b\u51fb\u529b", "\u63d0\u5347\u6d88\u9632\u65a7\u7684\u653b\u51fb\u529b", "\u63d0\u9ad8\u5fc5\u6740\u7684\u653b\u51fb\u529b", "\u63d0\u5347\u55b7\u5b50\u7684\u653b\u51fb\u529b\u548c\u5b50\u5f39\u6570",
            "\u63d0\u5347\u51b2\u950b\u67aa\u7684\u653b\u51fb\u529b\u548c\u88c5\u586b\u6570"
        };
        int ai[] = {
            0, 1, 2, 4, 5, 7, 8
        };
        // Type 3 rows show each item's icon, name and progress, and play the bought flash.
        drawMenuList(0, 22 - this.engine.scrollPos, ai.length, this.engine.shopIndex, items, 22, 0, -1, 22, 0, 3);
        drawTextFrame(0, 201, 1, "|", 0, 0, 0, 0);
        // Levels below 19, the highest, show the next cost from upgradeCost at level + item * 20
        // + 1. Rows map through ai, so row 3 is item 4.
        if (this.engine.statLevels[ai[this.engine.shopIndex] * 2] < 19) {
            this.graphics.setColor(3942936);
            this.graphics.drawString("\u5f53\u524d\u7b49\u7ea7:" + (this.engine.statLevels[ai[this.engine.shopIndex] * 2] + 1), 3, 208, 20);
            this.graphics.drawString("\u6301\u6709\u91d1\u94b1:", 106, 208, 20);
            drawNumber(this.engine.score, 188, 209, 20, 0);
            this.graphics.drawString("\u5347\u7ea7\u91d1\u94b1:" + GameData.upgradeCost[this.engine.statLevels[ai[this.engine.shopIndex] * 2] + ai[this.engine.shopIndex] * 20 + 1], 3, 230, 20);
            this.graphics.drawString("\u5347\u7ea7\u6548\u679c:", 3, 252, 20);
            this.graphics.drawString(descs[ai[this.engine.shopIndex]], 3, 274, 20);
        } else {
            this.graphics.setColor(3942936);
            this.graphics.drawString("\u5f53\u524d\u7b49\u7ea7:\u5df2\u8fbe\u5230\u6700\u9ad8\u7ea7", 3, 230, 20);
        }
        // shopMessage 1 to 3 overlays a banner and message panel on the list.
        if (this.engine.shopMessage == 1) {
            drawBanner(0, 22, 2, 0);
            drawPanel(100, 40, 120, 77, 0, "\u91d1\u94b1\u4e0d\u8db3,\u4f60\u53ef\u4ee5\u53bb\u6740\u51e0\u4e2a\u4eba\uff01");
            // The narrowed clip also applies to the ok key drawn below at x 0, which is cut off
            // left of x 30.
            this.graphics.setClip(30, 0, this.screenWidth, this.screenHeight);
            drawSoftKeys("", "cancel");
        } else if (this.engine.shopMessage == 2) {
            drawBanner(0, 22, 2, 0);
            drawPanel(100, 40, 120, 77, 0, "\u719f\u7ec3\u5ea6\u4e0d\u591f,\u8981\u591a\u52aa\u529b\u554a!");
        } else if (this.engine.shopMessage == 3) {
            drawBanner(0, 22, 2, 0);
            drawPanel(100, 40, 120, 77, 0, "\u5df2\u7ecf\u8fbe\u5230\u6700\u9ad8\u7ea7!\u4f60\u597d\u5f3a\u554a!");
        }
        drawSoftKeys("ok", "cancel");
    }

    /**
     * Lists the tasks of the current chapter with their states, a hint box at the top, chapter
     * arrows, and when confirming a full task sheet with rewards, deposit and tier.
     */
    public void drawMissions() {
        prepareScreen(0, 0, 0);
        this.graphics.setColor(16711680);
        drawSprite(36, 15, 2, 2, 20);
        // regionTasks holds a base index into taskTexts, a multiple of 3, so stepIdx / 3 is the
        // task number used with cellKinds, stagePlans and taskRewardTable.
        short stepIdx = GameData.regionTasks[this.engine.shownChapter][this.engine.stageIndex];
        drawMenuList(0, 75 - this.engine.taskScroll, GameData.regionTasks[this.engine.chapter].length, this.engine.stageIndex, GameData.taskTexts, 75, 0, -1, 75, 1, 1);
        this.graphics.setColor(0);
        String stepHint = "wap.share.example\u5206\u4eab";
        // A task state of 0 to 4 picks the hint text; any other value keeps the default string set
        // above.
        switch (this.engine.cellKinds[stepIdx / 3]) {
            case 0:
                stepHint = "\u4efb\u52a1\u5c1a\u672a\u5f00\u542f\u3002";
                break;

            case 1:
                stepHint = "\u4e0a\u4e0b\u952e\u5207\u6362\u4efb\u52a1\uff01";
                break;

            case 2:
                stepHint = "\u4efb\u52a1\u6b63\u5728\u8fdb\u884c\u4e2d\u3002";
                break;

            case 3:
                stepHint = "\u4efb\u52a1\u5df2\u5b8c\u6210\u3002";
                break;

            case 4:
                stepHint = "\u9700\u8981\u7279\u5b9a\u6761\u4ef6\u5f00\u542f\u3002";
                break;

            default:
                break;
        }
        drawInfoBox(67, 2, 172, 48, stepHint);
        // Only open tasks, state 1, also add the hint about changing region with left and right.
        if (this.engine.cellKinds[stepIdx / 3] == 1)
            this.graphics.drawString("\u5de6\u53f3\u952e\u5207\u6362\u4efb\u52a1\u533a", 72, 24, 20);
        // The right arrow shows while chapter is below 6 and the left one while above 0, which
        // bounds chapters to 0 to 6.
        drawArrows(this.centerX - 70, this.centerX + 70, 57, 4, this.engine.chapter < 6, this.engine.chapter > 0);
        drawSprite(37, 29, 3, 57, 20);
        drawNumber(this.engine.chapter + 1, 20, 57, 20, 0);
        String weaponNames[] = {
            "\u5f92\u624b", "\u624b\u67aa", "\u9152\u74f6", "\u5315\u9996", "\u6c34\u7ba1", "\u6d88\u9632\u65a7", "\u6563\u5f39\u67aa", "\u51b2\u950b\u67aa"
        };
        if (this.engine.confirming) {
            this.graphics.setColor(0);
            drawTextFrame(0, 0, 5, "\u4efb\u52a1\u7b80\u4ecb:" + GameData.taskTexts[stepIdx + 1], 1, 0, 0, 0);
            // stagePlans[t][0] of 2 names a recommended weapon from [2], and [3] of 10 adds the
            // unlimited-ammo note; [0] of 10 alone shows only that note.
            if (this.engine.stagePlans[stepIdx / 3][0] == 2) {
                this.graphics.setColor(16711680);
                if (this.engine.stagePlans[stepIdx / 3][3] == 10)
                    this.graphics.drawString("\u63a8\u8350\u4f7f\u7528" + weaponNames[this.engine.stagePlans[stepIdx / 3][2]] + "\u5e76\u5f39\u836f\u65e0\u9650", 3, 140, 36);
                else
                    this.graphics.drawString("\u63a8\u8350\u4f7f\u7528" + weaponNames[this.engine.stagePlans[stepIdx / 3][2]], 3, 140, 36);
            } else if (this.engine.stagePlans[stepIdx / 3][0] == 10)
                this.graphics.drawString("\u6ce8\u610f\uff1a\u5f39\u836f\u65e0\u9650", 3, 140, 36);
            drawTextFrame(0, 144, 4, this.delimiters[0], 0, 0, 0, 8);
            this.graphics.drawString("\u76ee\u6807:" + GameData.taskTexts[stepIdx + 2], 3, 147, 20);
            this.graphics.drawString("\u4efb\u52a1\u5956\u52b1\uff1a", 3, 169, 20);
            this.graphics.drawString("\u58f0\u671b+" + GameData.taskRewardTable[stepIdx / 3 * 4 + 2] * GameData.difficultyRates[this.engine.tier] / 100, 3, 191, 20);
            this.graphics.drawString("\u91d1\u94b1+" + GameData.taskRewardTable[stepIdx / 3 * 4 + 3] * GameData.difficultyRates[this.engine.tier] / 100, centerX, 191, 20);
            // deposit is the 10% markup on the money reward
            int deposit = GameData.taskRewardTable[stepIdx / 3 * 4 + 3] * 110 / 100 - GameData.taskRewardTable[stepIdx / 3 * 4 + 3];
            this.graphics.setColor(16711680);
            // Worked deposit: a money reward of 1000 gives 1100 - 1000 = 100, doubled to 200 at
            // tier 1; the first chapter, shownChapter 0, always shows 0.
            if (this.engine.shownChapter > 0) {
                this.graphics.drawString("\u4fdd\u8bc1\u91d1\uff1a" + deposit * (this.engine.tier + 1), 3, 213, 20);
            } else {
                this.graphics.drawString("\u4fdd\u8bc1\u91d1\uff1a0", 3, 213, 20);
            }

            // The tier strip reuses levelNames with icons, highlighting engine.tier.
            drawListBox(22, 235, 61, 3, this.levelNames, false, this.engine.tier, this.levelIconIds);

            // Message 1 clears the screen, so the prompt replaces the whole task sheet drawn
            // above.
            if (this.engine.shopMessage == 1) {
                prepareScreen(0, 0, 0);
                drawBanner(0, 20, 1, 0);
                drawPanel(100, 40, 120, 85, 0, "\u4fdd\u8bc1\u91d1\u4e0d\u8db3,\u662f\u5426\u8fdb\u5165\u77ed\u4fe1\u5546\u5e97\u8d2d\u4e70");
            }

            drawSoftKeys("ok", "cancel");
        }
        this.graphics.setColor(16379313);
        if (!this.engine.confirming) {
            this.graphics.drawString("wap.share.example\u5206\u4eab", this.centerX, this.screenHeight - 2, 33);
            // The cancel key is shown only while the time display is off.
            if (!this.engine.showTime && !this.engine.confirming)
                drawSoftKeys("", "cancel");
        }
    }

    /**
     * subState 0 is the greeting with two choices 20 px apart, 1 the item list, and 2 the
     * not-enough-money notice; the hint overlay can appear over any of them.
     */
    public void drawFoodShop() {
        prepareScreen(0, 0, 0);
        if (this.engine.subState == 0) {
            drawBanner(0, 20, 1, 0);
            drawPanel(100, 40, 120, 77, 0, "\u6b22\u8fce\u5149\u4e34\uff0c\u6709\u4ec0\u4e48\u9700\u8981\u5417\uff1f");
            drawSprite(35, 42, 150, 160, 20);
            drawSprite(35, 61, 150, 180, 20);
            // choiceIndex moves the pointer between the two option sprites at y 160 and 180.
            drawSprite(37, 32, 130, 160 + this.engine.choiceIndex * 20, 20);
        } else if (this.engine.subState == 1) {
            // Item n's description is at odd index 2n + 1 of the food shop's texts.
            int ai[] = {
                1, 3, 5, 7, 9
            };
            String items[] = {
                "\u5496\u5561", "\u8461\u8404\u9152", "\u725b\u8089\u6c49\u5821", "\u725b\u6392\u5957\u9910", "\u6d77\u9c9c\u5957\u9910"
            };
            drawMenuList(0, 18 - this.engine.scrollPos, 5, this.engine.shopCursor, items, 18, 0, 0, 18, 0, 0);
            drawTextFrame(0, 198, 1, ShopTexts.descriptions[0][ai[this.engine.shopCursor]], 0, 0, 0, 0);
            drawHealthAndMoney(30, 270);
        } else if (this.engine.subState == 2) {
            drawBanner(0, 20, 1, 0);
            drawPanel(100, 40, 120, 77, 0, "\u94b1\u4e0d\u591f\u5417\uff1f\u4f60\u53ef\u4ee5\u53bb\u6740\u51e0\u4e2a\u4eba\uff01");
            drawSprite(35, 41, 145, 170, 20);
            drawSprite(37, 32, 125, 170, 20);
        }
        // The hint overlay clears the screen and draws over everything above it.
        if (this.engine.choiceIndex == 1 && this.engine.hintOpen)
            drawMessage();
        drawSoftKeys("ok", "cancel");
    }

    /**
     * Same three sub-states as drawFoodShop, plus an ammo line for the equipped sub weapon.
     */
    public void drawWeaponShop() {
        prepareScreen(0, 0, 0);
        if (this.engine.subState == 0) {
            drawBanner(0, 20, 1, 0);
            drawPanel(100, 40, 120, 77, 0, "\u6b22\u8fce\u5149\u4e34\u8fd9\u91cc\u662f\u6b66\u5668\u5546\u5e97\uff0c\u6709\u4ec0\u4e48\u9700\u8981\u5417");
            drawSprite(35, 42, 150, 160, 20);
            drawSprite(35, 61, 150, 180, 20);
            drawSprite(37, 32, 130, 160 + this.engine.choiceIndex * 20, 20);
        } else if (this.engine.subState == 1) {
            int ai[] = {
                1, 3, 5, 7, 9, 11, 13, 15, 17, 19, 21
            };
            // Seven rows map to shop item ids; ai then turns an id into its description index 2 *
            // id + 1. Cursor 3 gives item 5 and description 11.
            int ai1[] = {
                1, 2, 3, 5, 6, 7, 8
            };
            String items[] = {
                "\u5315\u9996", "\u94c1\u5236\u6c34\u7ba1", "\u592a\u5200", "\u624b\u67aa", "\u5b50\u5f39", "\u6563\u5f39\u67aa", "\u6563\u5f39"
            };
            drawMenuList(0, 18 - this.engine.scrollPos, ai1.length, this.engine.shopCursor, items, 18, 0, 1, 18, 0, 0);
            // The description frame starts at y 196 with no rows, so the text sits directly below
            // the list.
            drawTextFrame(0, 196, 0, ShopTexts.descriptions[1][ai[ai1[this.engine.shopCursor]]], 0, 0, 0, 0);
            drawHealthAndMoney(30, 270);
            // Rooms 61 and up show the unlimited sprites; otherwise the counters for sub weapon 1,
            // 6 or 7 are shown, and other sub weapons show no ammo line.
            if (this.engine.currentRoom >= 61) {
                for (int j = 0; j < this.unlimitedAmmoFrames.length; j++)
                    drawSprite(35, this.unlimitedAmmoFrames[j], this.centerX + 10 * j, 268, 33);
            } else if (this.engine.player.subWeapon == 1)
                this.graphics.drawString("\u5f53\u524d\u5b50\u5f39:" + this.engine.charges0 + "/" + this.engine.maxCharges0, this.centerX, 268, 33);
            else if (this.engine.player.subWeapon == 6)
                this.graphics.drawString("\u5f53\u524d\u5b50\u5f39:" + this.engine.charges1 + "/" + this.engine.maxCharges1, this.centerX, 268, 33);
            else if (this.engine.player.subWeapon == 7)
                this.graphics.drawString("\u5f53\u524d\u5b50\u5f39:" + this.engine.charges2 + "/" + this.engine.maxCharges2, this.centerX, 268, 33);
        } else if (this.engine.subState == 2) {
            drawBanner(0, 20, 1, 0);
            drawPanel(100, 40, 120, 77, 0, "\u94b1\u4e0d\u591f\u5417\uff1f\u4f60\u53ef\u4ee5\u53bb\u6740\u51e0\u4e2a\u4eba\uff01");
            drawSprite(35, 41, 145, 170, 20);
            drawSprite(37, 32, 125, 170, 20);
        }
        if (this.engine.choiceIndex == 1 && this.engine.hintOpen)
            drawMessage();
        drawSoftKeys("ok", "cancel");
    }

    /**
     * Props marked free are skipped. Layer 0 draws props marked behind, layer 1 props that are
     * neither behind nor overlay, and layer 2 overlay props. propAnims[kind][frame][0] gives the
     * part group to draw.
     */
    public void drawPieces(int x, int y, int layer) {
        if (this.engine.effects == null)
            return;
        // Layers 0 and 1 add the camera offset, so those props scroll with the room.
        if (layer == 0) {
            for (int i = 0; i < this.engine.effects.length; i++) {
                if (!this.engine.effects[i].free && this.engine.effects[i].behind)
                    drawPartGroup(GameData.propAnims[this.engine.effects[i].kind][this.engine.effects[i].frame][0], this.engine.effects[i].x + x, this.engine.effects[i].y + y, 0);
            }
        }
        if (layer == 1) {
            for (int i = 0; i < this.engine.effects.length; i++) {
                if (!this.engine.effects[i].free && !this.engine.effects[i].overlay && !this.engine.effects[i].behind)
                    drawPartGroup(GameData.propAnims[this.engine.effects[i].kind][this.engine.effects[i].frame][0], this.engine.effects[i].x + x, this.engine.effects[i].y + y, 0);
            }
        }
        // Overlay props are drawn at their own coordinates, without the camera offset, so they
        // stay fixed on screen.
        if (layer == 2) {
            for (int i = 0; i < this.engine.effects.length; i++) {
                if (!this.engine.effects[i].free && this.engine.effects[i].overlay)
                    drawPartGroup(GameData.propAnims[this.engine.effects[i].kind][this.engine.effects[i].frame][0], this.engine.effects[i].x, this.engine.effects[i].y, 0);
            }
        }
    }

    /**
     * Same three sub-states as the other shops, with three helpers and their descriptions at odd
     * indices 1, 3 and 5.
     */
    public void drawHelperShop() {
        prepareScreen(0, 0, 0);
        if (this.engine.subState == 0) {
            drawBanner(0, 20, 1, 0);
            drawPanel(100, 40, 120, 77, 0, "\u597d\u4e45\u4e0d\u89c1\u554a\uff0c\u8bf7\u8fdb\u5427");
            drawSprite(35, 42, 150, 160, 20);
            drawSprite(35, 61, 150, 180, 20);
            drawSprite(37, 32, 130, 160 + this.engine.choiceIndex * 20, 20);
        } else if (this.engine.subState == 1) {
            int id1[] = {
                1, 3, 5
            };
            String items1[] = {
                "\u5e0c\u5a1c", "\u5b89\u5a1c", "\u5c3c\u5a1c"
            };
            drawMenuList(0, 18 - this.engine.scrollPos, 3, this.engine.shopCursor, items1, 18, 0, 2, 18, 0, 0);
            drawTextFrame(0, 158, 0, ShopTexts.descriptions[2][id1[this.engine.shopCursor]], 0, 0, 0, 0);
            drawHealthAndMoney(30, 245);
        } else if (this.engine.subState == 2) {
            drawBanner(0, 20, 1, 0);
            drawPanel(100, 40, 120, 77, 0, "\u94b1\u4e0d\u591f\u5417\uff1f\u4f60\u53ef\u4ee5\u53bb\u6740\u51e0\u4e2a\u4eba\uff01");
            drawSprite(35, 41, 145, 170, 20);
            drawSprite(37, 32, 125, 170, 20);
        }
        if (this.engine.choiceIndex == 1 && this.engine.hintOpen) {
            drawMessage();
        }
        // A pending slot adds a banner whose portrait and talk text are both chosen by that slot.
        if (this.engine.pendingSlot != -1) {
            drawBanner(0, 20, this.engine.pendingSlot, 0);
            drawPanel(100, 40, 120, 77, 0, GameData.talkTexts[this.engine.pendingSlot]);
        }
        drawSoftKeys("ok", "cancel");
    }

    /**
     * helpPages[page][0] indexes the page's title text; its remaining entries are body lines drawn
     * 20 px apart from y 98.
     */
    public void drawHelpPages() {
        prepareScreen(0, 0, 0);
        drawSprite(34, 13, 0, 20, 20);
        drawTextBlock(this.graphics, GameData.helpTexts[GameData.helpPages[this.engine.helpPage][0]], 30, 30, 130, 28, 0);
        this.graphics.setColor(0);
        this.graphics.drawString((this.engine.helpPage + 1) + "/" + GameData.helpPages.length, 160, 48, 40);
        drawSprite(23, 35, 130, 32, 20);
        drawSprite(23, 37, 165, 32, 20);
        drawTextFrame(0, 60, 7, " ", 0, 0, 0, 0);
        this.graphics.setColor(0);
        // The loop starts at 1 because entry 0 is the title drawn above.
        for (int i = 1; i < GameData.helpPages[this.engine.helpPage].length; i++)
            this.graphics.drawString(GameData.helpTexts[GameData.helpPages[this.engine.helpPage][i]], this.centerX, 78 + i * 20, 17);
        drawSoftKeys("", "cancel");
    }

    /**
     * Clears the slot, then loads /data/pic/<index>.png as a packed sheet with bias 7. On a failed
     * read loadSheet returns null, and reading image.length then throws a NullPointerException to
     * the caller.
     */
    public void loadImages(int index) {
        images[index] = null;
        Image[] image = loadSheet("/data/pic/" + index + ".png", 7);
        // A one-image result is stored in a fresh one-element array. Sheets 43 and 44 always take
        // the other branch, and only that branch records frame widths, so a single-image sheet 13
        // to 20 leaves its frameWidths row unset.
        if ((image.length <= 1) && index != 44 && index != 43) {
            this.images[index] = new Image[1];
            this.images[index][0] = image[0];
        } else {
            this.images[index] = image;

            // remember frame widths of the map tile sheets for culling
            if (index >= 13 && index <= 20) {
                // frameWidths row k belongs to sheet k + 13, the same mapping drawMap uses with
                // imgid - 13.
                int k = index - 13;
                this.frameWidths[k] = new short[this.images[index].length];
                for (int l = 0; l < this.frameWidths[k].length; l++)
                    this.frameWidths[k][l] = (short) this.images[index][l].getWidth();
            }
        }
    }

    /**
     * Cuts one decoded image into sub-images using GameData.sheetRegions[i], whose entries hold x,
     * y, width and height in [0] to [3].
     */
    void sliceImages(int i, Image image) {
        int j = GameData.sheetRegions[i].length;
        this.images[i] = new Image[j];
        for (int k = 0; k < j; k++) {
            // For sheet 21 the height of region 0 is overwritten with 9 in the shared table, so
            // every later use of that region, here or in drawFrame, sees 9.
            if (i == 21)
                GameData.sheetRegions[21][0][3] = 9;
            this.images[i][k] = Image.createImage(image, GameData.sheetRegions[i][k][0], GameData.sheetRegions[i][k][1], GameData.sheetRegions[i][k][2], GameData.sheetRegions[i][k][3], 0);
        }
    }

    /**
     * Drops one sheet and collects garbage; the next loadImages for it reads the file again.
     */
    public void releaseGroup(int i) {
        this.images[i] = null;
        collectGarbage();
    }

    /**
     * Drops several sheets and collects garbage once for all of them.
     */
    public void releaseGroups(int ai[]) {
        for (int i = 0; i < ai.length; i++)
            this.images[ai[i]] = null;
        collectGarbage();
    }

    /**
     * Drops single images without collecting garbage; the sheet must be loaded, since images[i] is
     * dereferenced.
     */
    public void releaseFrames(int i, int ai[]) {
        for (int j = 0; j < ai.length; j++)
            this.images[i][ai[j]] = null;
    }

    public boolean isGroupUnloaded(int i) {
        return this.images[i] == null;
    }

    /**
     * The sheet must be loaded: a null group throws NullPointerException here rather than
     * returning true.
     */
    public boolean isFrameUnloaded(int i, int j) {
        return this.images[i][j] == null;
    }

    /**
     * Only raises the flag; run notices it at the top of its next pass.
     */
    public void stop() {
        this.stopped = true;
    }

    /**
     * Draws a region cut from image 0 of the sheet, so the sheet must be loaded as a single image
     * holding all frames; the transform is a standard drawRegion code.
     */
    protected void drawFrame(int sheet, int frame, int x, int y, int anchor, int transform) {
        this.graphics.drawRegion(this.images[sheet][0], GameData.sheetRegions[sheet][frame][0], GameData.sheetRegions[sheet][frame][1],
                GameData.sheetRegions[sheet][frame][2], GameData.sheetRegions[sheet][frame][3], transform, x, y, anchor);
    }

    /**
     * Unlike drawFrame, draws a whole separate image of the sheet, frame being its index in the
     * array.
     */
    protected void drawImageFrame(int sheet, int frame, int x, int y, int anchor, int transform) {
        this.graphics.drawRegion(this.images[sheet][frame], 0, 0, this.images[sheet][frame].getWidth(),
                this.images[sheet][frame].getHeight(), transform, x, y, anchor);
    }

    /**
     * drawFrame without a transform.
     */
    public void drawSprite(int sheet, int frame, int x, int y, int anchor) {
        this.graphics.drawRegion(this.images[sheet][0], GameData.sheetRegions[sheet][frame][0], GameData.sheetRegions[sheet][frame][1], GameData.sheetRegions[sheet][frame][2], GameData.sheetRegions[sheet][frame][3], 0, x, y, anchor);
    }

    // Sheet file: image count, then each image's byte length, then all image bytes shifted by bias.
    private Image[] loadSheet(String filename, int bias) {
        byte[] dataBuf = new byte[4];
        byte[] offsetBuf = null;
        int[] rectLengths = null;
        Image[] rects = null;
        byte[] data = null;
        try {
            // A missing file gives a null stream; the NullPointerException from read lands in the
            // catch below, which makes the method return null.
            InputStream is = getClass().getResourceAsStream(filename);
            // read() returns -1 past the end of the stream, and the cast stores that as the byte
            // 0xFF instead of stopping.
            for (int k = 0; k < 4; k++)
                dataBuf[k] = (byte) is.read();
            // Header values are big-endian: bytes 00 00 00 03 declare three images, followed by
            // three four-byte lengths.
            int offsetCount = toInt(dataBuf[0], dataBuf[1], dataBuf[2], dataBuf[3]);
            offsetBuf = new byte[offsetCount * 4];
            rectLengths = new int[offsetCount];
            for (int i = 0; i < offsetCount * 4; i++)
                offsetBuf[i] = (byte) is.read();
            int n = 0;
            for (int j = 0; j < rectLengths.length; j++) {
                rectLengths[j] = toInt(offsetBuf[j * 4], offsetBuf[j * 4 + 1], offsetBuf[j * 4 + 2], offsetBuf[j * 4 + 3]);
                n += rectLengths[j];
            }
            data = new byte[n];
            for (int i = 0; i < n; i++)
                data[i] = (byte) (is.read() - bias);

            is.close();
            is = null;
        } catch (Exception ex) {
            ex.printStackTrace();
            // Any failure while reading returns null rather than a partial array.
            return null;
        }
        rects = new Image[rectLengths.length];
        int pos = 0;
        try {
            for (int k = 0; k < rectLengths.length; k++) {
                // Images are decoded from consecutive slices: lengths 100 and 250 give bytes 0 to
                // 99 and 100 to 349.
                rects[k] = Image.createImage(data, pos, rectLengths[k]);
                pos += rectLengths[k];
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
        return rects;
    }

    /**
     * Each byte is widened to 0 to 255 before shifting, so 00 00 01 2C gives 256 + 44 = 300 and
     * not a sign-extended value.
     */
    public int toInt(byte b1, byte b2, byte b3, byte b4) {
        int i1 = b1;
        if (i1 < 0)
            i1 += 256;
        int i2 = b2;
        if (i2 < 0)
            i2 += 256;
        int i3 = b3;
        if (i3 < 0)
            i3 += 256;
        int i4 = b4;
        if (i4 < 0)
            i4 += 256;
        return (i1 << 24) + (i2 << 16) + (i3 << 8) + i4;
    }

    /**
     * The left key is drawn only for "ok", as frame 20 at bottom left; the right key shows frame
     * 21 for "cancel" and frame 20 otherwise. Empty or null hides a key.
     */
    public void drawSoftKeys(String s, String s2) {
        // Comparisons are by reference; the callers pass string literals, which Java interns, so
        // literal "ok" and "cancel" match.
        if (s != "" && s != null) {
            if (s == "ok")
                drawSprite(34, s == "ok" ? 20 : 21, 0, this.screenHeight, 36);
        }
        if (s2 != "" && s2 != null) {
            drawSprite(34, s2 == "cancel" ? 21 : 20, this.screenWidth, this.screenHeight, 40);
        }
    }

    /**
     * Four copies one pixel left, up, right and down in outlineColor, then the text on top, give a
     * one-pixel outline; the last colour set is color.
     */
    public void drawOutlinedText(String text, int x, int y, int color, int outlineColor, int anchor) {
        this.graphics.setColor(outlineColor);
        this.graphics.drawString(text, x - 1, y, anchor);
        this.graphics.drawString(text, x, y - 1, anchor);
        this.graphics.drawString(text, x + 1, y, anchor);
        this.graphics.drawString(text, x, y + 1, anchor);
        this.graphics.setColor(color);
        this.graphics.drawString(text, x, y, anchor);
    }

    // '|' starts a new line; lines also wrap at the box width
    void drawTextBlock(Graphics graphics1, String s, int startX, int startY, int boxW, int boxH, int color) {
        // Every character advances a fixed 18 px whatever its glyph width, and lines are spaced by
        // the current font height.
        int charStep = 18;
        int lineHeight = this.font.getHeight();
        // Half the leftover width centres the character grid: a box 169 px wide leaves 169 % 18 =
        // 7, so the text starts 3 px in.
        int d1 = boxW % charStep / 2;
        int mx = startX + d1;
        int my = startY;
        graphics1.setColor(color);
        char[] ich = s.toCharArray();
        // Reads the first character before the loop, so the string must not be empty.
        char c1 = ich[0];
        for (int q = 0; q < ich.length; q++) {
            c1 = ich[q];
            if (c1 == '|') {
                mx = startX + d1;
                my += lineHeight;
                continue;
            }
            graphics1.drawChar(c1, mx, my, 20);
            mx += charStep;
            // Wraps once the next position would pass the box's right edge; with a 150 px box from
            // x 5, eight characters fit per line.
            if (mx > (startX + boxW) - charStep) {
                mx = startX + d1;
                my += lineHeight;
            }
        }
    }

    /**
     * Same layout as drawTextBlock but with a 12 px advance, fixed 14 px lines, and a one-pixel
     * outline around every character.
     */
    void drawOutlinedTextBlock(Graphics g, String s, int x, int y, int width, int height, int outlineColor, int textColor) {
        int charStep = 12;
        int lineHeight = 14;
        int d1 = width % charStep / 2;
        int mx = x + d1;
        int my = y;
        char[] ich = s.toCharArray();
        char c1 = ich[0];
        for (int q = 0; q < ich.length; q++) {
            c1 = ich[q];
            if (c1 == '|') {
                mx = x + d1;
                my += lineHeight;
                continue;
            }
            g.setColor(outlineColor);
            g.drawChar(c1, mx - 1, my, 20);
            g.drawChar(c1, mx, my - 1, 20);
            g.drawChar(c1, mx + 1, my, 20);
            g.drawChar(c1, mx, my + 1, 20);
            g.setColor(textColor);
            g.drawChar(c1, mx, my, 20);
            mx += charStep;
            if (mx > (x + width) - charStep) {
                mx = x + d1;
                my += lineHeight;
            }
        }
    }

    /**
     * Each edges row gives the y of the top and bottom band edges for one step: steps 0 to 3 are
     * fully open, step 4 closes in, steps 5 to 12 hold shut near y 112 with slight jitter, and
     * steps 13 to 16 open again.
     */
    public void drawWipe() {
        int[][] edges = {{0, this.screenHeight}, {0, this.screenHeight}, {0, this.screenHeight}, {0, this.screenHeight},
                {54, 173}, {112, 112}, {114, 114}, {111, 111}, {114, 114}, {111, 111}, {112, 112}, {112, 112},
                {112, 112}, {85, 123}, {63, 154}, {40, 185}, {10, 250}};
        // Steps 17 and up draw nothing, although updateWipe keeps counting to 30.
        if (this.engine.wipeStep < edges.length) {
            this.graphics.setColor(2494223);
            // Bands of 200 px above the top edge and 300 px below the bottom edge cover the
            // screen. At step 14 they span y -137 to 63 and 154 to 454.
            this.graphics.fillRect(0, edges[this.engine.wipeStep][0] - 200, this.screenWidth, 200);
            this.graphics.fillRect(0, edges[this.engine.wipeStep][1], this.screenWidth, 300);
            // screenWidth / 32 + 1 copies, 8 for 240 px, so the edge strip reaches past the right
            // side.
            for (int i = 0; i < this.screenWidth / 32 + 1; i++) {
                this.graphics.drawImage(this.wipeTopEdge, i * 32, edges[this.engine.wipeStep][0], 36);
                this.graphics.drawImage(this.wipeBottomEdge, i * 32, edges[this.engine.wipeStep][1], 20);
            }
        }
    }

    /**
     * Fills black while fadeCount is at most 5 and counts up each time, so from 0 only the first
     * six calls draw anything.
     */
    public void drawFadeOut() {
        if (this.engine.fadeCount <= 5) {
            this.engine.fadeCount++;
            this.graphics.setColor(0);
            this.graphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
        }
    }

    /**
     * Advances the wipe one step per call while transitionPhase is positive. Step 10, where the edges
     * have met, sets state 2. After step 30 the wipe ends with state 0 and step -1. Nothing
     * advances until graphics has been set by a paint.
     */
    public void updateWipe() {
        if (this.engine.transitionPhase > 0 && this.graphics != null) {
            this.engine.wipeStep++;
            if (this.engine.wipeStep == 10) {
                this.engine.transitionPhase = 2;
            }
            if (this.engine.wipeStep > 30) {
                this.engine.transitionPhase = 0;
                this.engine.wipeStep = -1;
                return;
            }
            // The step is advanced before drawing, so a wipe starting at -1 first draws step 0.
            drawWipe();
        }
    }

    /**
     * Draws the reel window, lever, reels and result, then the bet row or the spinning reels, the
     * money line, and optionally the rules overlay on top of everything.
     */
    public void drawSlotMachine() {
        int[] leverFrames = {2, 1, 1, 0, 0, 0, 1, 1, 2};
        int[] betX = {29, 79, 142};
        // A lower offset of -48 lifts the bottom frame 48 px above the screen bottom.
        prepareScreen(0, 0, -48);
        drawTextFrame(0, 20, 7, " ", 0, 0, 0, 0);
        // Three window tops, then the same frames flipped upside down with transform 1 as the
        // window bottoms.
        drawSprite(10, 3, 3, 24, 20);
        drawSprite(10, 3, 73, 24, 20);
        drawSprite(10, 3, 143, 24, 20);
        drawFrame(10, 3, 3, 134, 20, 1);
        drawFrame(10, 3, 73, 134, 20, 1);
        drawFrame(10, 3, 143, 134, 20, 1);
        // Wins 1 to 3 count blinkTimer down one per paint and light the frame on odd values: from
        // 6 the paints see 5 to 0 and light on 5, 3 and 1.
        if (this.engine.slotResult == 1 || this.engine.slotResult == 2 || this.engine.slotResult == 3) {
            if (this.engine.blinkTimer > 0) {
                this.engine.blinkTimer--;
            }
            if (this.engine.blinkTimer % 2 == 1) {
                drawSprite(10, 7, 3, 24, 20);
                drawSprite(10, 7, 73, 24, 20);
                drawSprite(10, 7, 143, 24, 20);
                drawFrame(10, 7, 3, 134, 20, 1);
                drawFrame(10, 7, 73, 134, 20, 1);
                drawFrame(10, 7, 143, 134, 20, 1);
            }
        }
        // The lever plays a 9-frame pull and ends when stateTicks % 9 reaches 8. A pull that
        // starts mid-cycle therefore plays only the rest of the cycle.
        if (this.engine.leverPulling) {
            drawSprite(10, leverFrames[this.engine.stateTicks % 9], 215, 210, 36);
            if (this.engine.stateTicks % 9 == 8) {
                this.engine.leverPulling = false;
            }
        } else {
            drawSprite(10, 2, 215, 210, 36);
        }
        if (!this.engine.spinning) {
            this.graphics.setClip(0, 56, this.screenWidth, 154);
            for (int i = 0; i < 3; i++) {
                // Stopped reels show five rows per reel, 53 px apart from y -21; the clip keeps
                // only y 56 to 209 visible, so the first row never shows.
                drawSprite(36, reelIcons[this.engine.reelSymbols[0][i]], 37 + i * 70, -21, 3);
                drawSprite(36, reelIcons[this.engine.reelSymbols[1][i]], 37 + i * 70, 32, 3);
                drawSprite(36, reelIcons[this.engine.reelSymbols[2][i]], 37 + i * 70, 85, 3);
                drawSprite(36, reelIcons[this.engine.reelSymbols[3][i]], 37 + i * 70, 138, 3);
                drawSprite(36, reelIcons[this.engine.reelSymbols[4][i]], 37 + i * 70, 191, 3);
            }
            this.graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
            // The three-pixel win line at y 132 to 134 blinks in step with the lit window frame.
            if ((this.engine.slotResult == 1 || this.engine.slotResult == 2 || this.engine.slotResult == 3) && this.engine.blinkTimer != 0 && this.engine.blinkTimer % 2 == 1) {
                this.graphics.setColor(14362417);
                this.graphics.fillRect(3, 133, 210, 1);
                this.graphics.setColor(11404295);
                this.graphics.fillRect(3, 132, 210, 1);
                this.graphics.setColor(11404295);
                this.graphics.fillRect(3, 134, 210, 1);
            }
            if (this.engine.slotResult == 1 || this.engine.slotResult == 2 || this.engine.slotResult == 3 || this.engine.slotResult == 4 || this.engine.slotResult == 5) {
                this.graphics.setColor(6749952);
                switch (this.engine.slotResult) {
                    case 1:
                        this.graphics.drawString("\u606d\u559c\u8d62\u5f97\u53cc\u500d\u91d1\u94b1!", 33, 33, 20);
                        break;
                    case 2:
                        this.graphics.drawString("\u606d\u559c\u8d62\u5f97\u4e09\u500d\u91d1\u94b1!", 33, 33, 20);
                        break;
                    case 3:
                        this.graphics.drawString("\u606d\u559c\u8d62\u5f97\u4e94\u500d\u91d1\u94b1!", 33, 33, 20);
                        break;
                    case 4:
                        this.graphics.drawString("\u4f60\u5931\u53bb\u4e86\u8d4c\u91d1!", 33, 33, 20);
                        break;
                    case 5:
                        this.graphics.drawString("\u4f60\u5931\u53bb\u4e86\u53cc\u500d\u8d4c\u91d1!", 33, 33, 20);
                        break;
                    default:
                        break;
                }
            }
            // The cursor sits on the bet-amount row when stageIndex is 0, otherwise on the option row.
            byte[] cursorX = {0, 50, 110};
            if (this.engine.stageIndex == 0) {
                drawSprite(37, 32, cursorX[this.engine.betIndex], 255, 20);
            } else {
                drawSprite(37, 32, cursorX[this.engine.optionIndex], 280, 20);
            }
            // Coin icons before the three fixed bets of 200, 1000 and 5000; a marker above
            // betX[betIndex] points at the chosen one.
            drawSprite(37, 75, 29, 255, 24);
            drawSprite(37, 75, 79, 255, 24);
            drawSprite(37, 75, 142, 255, 24);
            drawSprite(37, 40, betX[this.engine.betIndex], 250, 24);
            drawNumber(200, 30, 255, 20, 0);
            drawNumber(1000, 80, 255, 20, 0);
            drawNumber(5000, 143, 255, 20, 0);
            drawSprite(35, 81, 20, 280, 20);
            drawSprite(35, 75, 80, 280, 20);
            drawSprite(35, 73, 143, 280, 20);
            drawSoftKeys("ok", "cancel");
        } else {
            this.graphics.setColor(16777215);
            this.graphics.setClip(0, 56, this.screenWidth, 154);
            for (int i = 0; i < 3; i++) {
                // While spinning, each symbol's y comes from engine.reelState[row][reel] instead
                // of the fixed rows.
                drawSprite(36, reelIcons[this.engine.reelSymbols[0][i]], 37 + i * 70, this.engine.reelState[0][i], 3);
                drawSprite(36, reelIcons[this.engine.reelSymbols[1][i]], 37 + i * 70, this.engine.reelState[1][i], 3);
                drawSprite(36, reelIcons[this.engine.reelSymbols[2][i]], 37 + i * 70, this.engine.reelState[2][i], 3);
                drawSprite(36, reelIcons[this.engine.reelSymbols[3][i]], 37 + i * 70, this.engine.reelState[3][i], 3);
                drawSprite(36, reelIcons[this.engine.reelSymbols[4][i]], 37 + i * 70, this.engine.reelState[4][i], 3);
            }
            this.graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
        }
        drawSprite(37, 75, 124, 305, 24);
        drawNumber(this.engine.score, 125, 305, 20, 0);
        // The overlay clears the screen first, so it hides the machine completely while open.
        if (this.engine.rulesOpen) {
            prepareScreen(0, 0, 0);
            // With last -35 the up arrow hides at rulesScroll 0 and the down arrow at -35.
            drawVerticalArrows(5, this.screenHeight - 15, -35, this.engine.rulesScroll);
            this.graphics.setColor(16114373);
            this.graphics.setClip(0, 22, this.screenWidth, 280);
            this.graphics.drawString("1:\u83b7\u5f97\u53cc\u500d\u91d1\u94b1", 3, 20 + this.engine.rulesScroll, 20);
            for (int i = 0; i < 2; i++) {
                drawSprite(36, 13, 3 + 50 * i, 42 + this.engine.rulesScroll, 20);
            }
            this.graphics.drawString("2:\u83b7\u5f97\u4e09\u500d\u91d1\u94b1", 3, 90 + this.engine.rulesScroll, 20);
            for (int i = 0; i < 3; i++) {
                drawSprite(36, 13, 3 + 50 * i, 112 + this.engine.rulesScroll, 20);
            }
            this.graphics.drawString("3:\u83b7\u5f975\u500d\u91d1\u94b1", 3, 160 + this.engine.rulesScroll, 20);
            for (int i = 0; i < 3; i++) {
                drawSprite(36, 16, 3 + 50 * i, 182 + this.engine.rulesScroll, 20);
            }
            this.graphics.drawString("4:\u635f\u5931\u53cc\u500d\u91d1\u94b1", 3, 230 + this.engine.rulesScroll, 20);
            for (int i = 0; i < 3; i++) {
                drawSprite(36, 6, 3 + 50 * i, 252 + this.engine.rulesScroll, 20);
            }
            this.graphics.drawString("5:\u5176\u4f59\u5747\u4f1a\u635f\u5931\u6295\u6ce8\u91d1\u94b1!", 3, 300 + this.engine.rulesScroll, 20);
            this.graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
            drawSoftKeys("ok", "cancel");
        }
    }

    /**
     * Digits are sheet frames found by adding the style's offset to each character's code, so a
     * minus sign maps to a frame the same way. Anchors 20 and 36 lay digits rightward from x, 24
     * and 40 leftward from x; any other anchor draws nothing.
     */
    private void drawNumber(int value, int x, int y, int anchor, int style) {
        // per style: sheet, frame offset from the digit character, digit width
        int[][] digitSheets = {{37, 28, 6}, {1, -26, 9}};
        String s = Integer.toString(value);
        int last = s.length() - 1;
        switch (anchor) {
            case 20:
            case 36:
                for (int i = 0; i <= last; i++) {
                    // Each digit also shifts one pixel left per three places from the end: 1234 at
                    // x 100 in style 0 puts digits at 99, 106, 112 and 118.
                    drawSprite(digitSheets[style][0], s.charAt(i) + digitSheets[style][1], x + i * digitSheets[style][2] - (last - i) / 3, y, anchor);
                }
                break;
            case 24:
            case 40:
                // Right-anchored numbers are laid from the last digit backward, so their right
                // edge stays at x whatever the length.
                for (int i = last; i >= 0; i--) {
                    drawSprite(digitSheets[style][0], s.charAt(i) + digitSheets[style][1], x - (last - i) * digitSheets[style][2] - (last - i) / 3, y, anchor);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Parts of frameParts[type][frame] each hold a region frame in [0], a transform code in [1],
     * offsets in [2] and [3], and a sheet in [4].
     */
    private void drawSpriteSet(int type, int facing, int x, int y, int frame) {
        for (int i = 0; i < GameData.frameParts[type][frame].length; i++) {
            // Mirroring flips the x offset's sign: a part 10 px right at x 100 draws at 110 for
            // facing 0 and at 90 for facing 1, and the transform's mirror bit is toggled by XOR
            // with 0 or 2.
            drawFrame(GameData.frameParts[type][frame][i][4], GameData.frameParts[type][frame][i][0],
                    x - GameData.frameParts[type][frame][i][2] * mirrorTable[facing][2], y + GameData.frameParts[type][frame][i][3],
                    anchors[facing][GameData.frameParts[type][frame][i][1]], transforms[GameData.frameParts[type][frame][i][1]] ^ mirrorTable[facing][0]);
        }
    }

    /**
     * Same part layout and mirroring as drawSpriteSet, read from GameData.effectParts.
     */
    private void drawEffectSet(int facing, int x, int y, int frameId) {
        for (int i = 0; i < GameData.effectParts[frameId].length; i++) {
            drawFrame(GameData.effectParts[frameId][i][4], GameData.effectParts[frameId][i][0],
                    x - GameData.effectParts[frameId][i][2] * mirrorTable[facing][2], y + GameData.effectParts[frameId][i][3],
                    anchors[facing][GameData.effectParts[frameId][i][1]], transforms[GameData.effectParts[frameId][i][1]] ^ mirrorTable[facing][0]);
        }
    }

    /**
     * Adds the x offset without the facing sign; drawPieces always passes facing 0.
     */
    private void drawPartGroup(int group, int x, int y, int facing) {
        for (int i = 0; i < GameData.propParts[group].length; i++) {
            drawFrame(GameData.propParts[group][i][4], GameData.propParts[group][i][0], x + GameData.propParts[group][i][2], y + GameData.propParts[group][i][3],
                    anchors[facing][GameData.propParts[group][i][1]], transforms[GameData.propParts[group][i][1]] ^ mirrorTable[facing][0]);
        }
    }

    /**
     * A null list draws nothing; each entry is an index into engine.activeTasks.
     */
    private void drawEffects(byte[] list, int x, int y) {
        if (list != null) {
            for (int i = 0; i < list.length; i++) {
                drawEffect(list[i], x, y);
            }
        }
    }

    private void drawEffect(int index, int x, int y) {
        Effect effect = (Effect) this.engine.activeTasks.elementAt(index);
        // an object taken up or used is put out of play (not active) and is no longer drawn
        if (effect.visible && effect.active) {
            drawEffectSet(effect.facing, effect.x + x, effect.y + y, GameData.effectAnims[effect.kind][effect.frame][0]);
        }
    }

    /**
     * Leaves color set on the Graphics, so later text uses it unless reset.
     */
    private void fillRectangle(int x, int y, int width, int height, int color) {
        this.graphics.setColor(color);
        this.graphics.fillRect(x, y, width, height);
    }

    public void onTick() {
    }

    /**
     * A 150 px block from x 5 fits eight characters per line at 18 px each.
     */
    public void drawStory() {
        prepareScreen(0, 0, 0);
        drawTextBlock(graphics, "\u5c16\u5200\u88ab\u9a71\u9010\u51fa\u4e86\u82f1\u96c4\u57ce\uff0c\u5c0f\u57ce\u53c8\u6062\u590d\u4e86\u5f80\u65e5\u7684\u5e73\u9759\uff0c\u57ce\u5e02\u7684\u5c45\u6c11\u611f\u8c22\u6211\uff0c\u4f46\u662f\u6211\u4e0d\u662f\u8fd9\u4e2a\u57ce\u5e02\u7684\u82f1\u96c4\uff0c\u5f52\u6839\u7ed3\u5e95\u6211\u662f\u9ed1\u5e2e\u6559\u7236\uff0c\u7ef4\u6301\u79e9\u5e8f\u4e0d\u662f\u6211\u7684\u5de5\u4f5c\uff01\u957f\u4e45\u4ee5\u6765\u7684\u6218\u6597\u4f7f\u6211\u65e0\u6cd5\u9002\u5e94\u5e73\u9759\u7684\u751f\u6d3b\uff0c\u6211\u9700\u8981\u79bb\u5f00\u8fd9\u91cc\uff01\u5e26\u9886\u82f1\u96c4\u57ce\u548c\u81ea\u7531\u57ce\u7684\u5168\u90e8\u9ed1\u5e2e\u6210\u5458\uff0c\u76ee\u6807\u53ea\u6709\u4e00\u4e2a\u2026\u2026",
                5, 20, 150, 180, 16777215);
        drawSoftKeys("", "cancel");
    }

    /**
     * Draws the background scene, then the speaker's portrait and the current line; out-of-range
     * dialog ids draw nothing at all, not even the scene.
     */
    public void drawDialog() {
        byte i = this.engine.dialogId;
        if (i >= 0 && i < GameData.dialogScripts.length) {
            byte j = this.engine.dialogLine;
            // A cutscene backdrop while transition is set; otherwise the full map, HUD included.
            if (this.engine.transition) {
                drawCutscene();
            } else {
                drawMap();
            }
            this.graphics.setColor(16777215);

            // Field 4 of 0 adds the panel sprite at the top left; field 3 above 0 adds the speaker
            // portrait at the bottom right.
            if (GameData.dialogScripts[i][4] == 0)
                drawSprite(36, 17, 0, 1, 20);
            if (GameData.dialogScripts[i][3] > 0)
                drawSprite(36, GameData.portraitFrames[GameData.portraitIndex[GameData.dialogScripts[i][3]]], this.screenWidth, this.screenHeight - 11, 40);

            // These five (dialog, line) pairs are shown as a banner with a panel instead of a text
            // box.
            if (this.engine.dialogId == 34 && GameData.dialogScripts[i][j] == 237
                || this.engine.dialogId == 83 && GameData.dialogScripts[i][j] == 233
                || this.engine.dialogId == 84 && GameData.dialogScripts[i][j] == 234
                || this.engine.dialogId == 85 && GameData.dialogScripts[i][j] == 235
                || this.engine.dialogId == 82 && GameData.dialogScripts[i][j] == 232) {
                drawBanner(0, 20, 2, 0);
                drawPanel(100, 40, 120, 77, 0, GameData.dialogTexts[GameData.dialogScripts[i][j]]);
            } else {
                drawDialogLine(GameData.dialogScripts[i][j]);
                // Line ids start at index 5. When the previous line has the opposite sign, one
                // shows at the top and one at the bottom, so both are drawn: 7 followed by -12
                // gives a product below 0.
                if (j - 5 > 0 && GameData.dialogScripts[i][j - 1] * GameData.dialogScripts[i][j] <= 0)
                    drawDialogLine(GameData.dialogScripts[i][j - 1]);
            }
            // The ok key blinks: it is hidden on one tick in four.
            drawSoftKeys(this.engine.stateTicks % 4 == 0 ? "" : "ok", "");
            return;
        }
    }

    // positive ids show at the top, negative ids at the bottom
    private void drawDialogLine(short code) {
        if (code > 0) {
            drawInfoBox(66, 1, 172, 49, GameData.dialogTexts[code]);
        } else {
            drawInfoBox(1, 260, 172, 49, GameData.dialogTexts[-code]);
        }
    }

    /**
     * Like drawMap but using cameraX, cameraY and mapIndex, with no tile culling. displayType 0
     * shows text pages, 1 the map with scene actors, and other non-zero values the map alone.
     */
    public void drawCutscene() {
        clearScreen();
        prepareScreen(0, 0, 0);
        int mapX = this.engine.cameraX;
        int mapY = this.engine.cameraY - 56;
        short mapId = this.engine.mapIndex;
        short mapRef = GameData.mapTiles[mapId][0][0][3];
        // Map layers use the same tile fields and layer flags as drawMap.
        if (this.engine.displayType != 0) {
            for (int k = 0; k < GameData.mapExits[mapId].length; k++) {
                if (GameData.mapExits[mapId][k] != 0) {
                    for (int l = 0; l < GameData.mapTiles[mapId][k].length; l++) {
                        if (GameData.mapTiles[mapId][k][l][5] == 0) {
                            this.graphics.drawImage(this.images[mapRef][GameData.mapTiles[mapId][k][l][4]], GameData.mapTiles[mapId][k][l][1] + mapX, GameData.mapTiles[mapId][k][l][2] + mapY, 20);
                        } else {
                            drawImageFrame(mapRef, GameData.mapTiles[mapId][k][l][4], GameData.mapTiles[mapId][k][l][1] + mapX, GameData.mapTiles[mapId][k][l][2] + mapY, 20, this.transforms[2]);
                        }
                    }
                }

                // Scene actors go in after layer 2's tiles, like the actors in drawMap.
                if (this.engine.displayType == 1 && k == 2) {
                    for (int j = 0; j < this.engine.sceneActors.length; j++) {
                        drawSpriteSet(this.engine.sceneActors[j].kind, this.engine.sceneActors[j].facing, this.engine.sceneActors[j].x + mapX, this.engine.sceneActors[j].y + mapY,
                                GameData.animFrames[this.engine.sceneActors[j].kind][this.engine.sceneActors[j].action][this.engine.sceneActors[j].frame][0]);
                    }
                }
            }

            for (int i = 0; i < 4; i++) {
                this.graphics.drawImage(this.borderImage, i * 63, 1, 20);
                this.graphics.drawImage(this.borderImage, i * 63, this.screenHeight, 36);
            }
        }
        // Text pages come from pageSets[animIndex], so the cutscene chooses its page set where
        // drawOpeningPages always uses set 0.
        if (this.engine.displayType == 0) {
            prepareScreen(0, 0, 0);
            for (int j = 0; j < this.engine.pageLines[this.engine.pageSets[this.engine.animIndex][this.engine.pageIndex]].length; j++)
                drawOutlinedText(GameData.pageTexts[this.engine.pageLines[this.engine.pageSets[this.engine.animIndex][this.engine.pageIndex]][j]], 10, 35 + j * 20, 9691391, 0, 20);
            this.graphics.setColor(16306248);
            this.graphics.drawString((this.engine.pageIndex + 1) + "/" + (this.engine.lastPage + 1), this.centerX, this.screenHeight - 20, 17);
            byte ai[] = {
                1, 2, 3, 2
            };
            drawSprite(23, 35, this.centerX - 18 - ai[this.engine.stateTicks % ai.length], this.screenHeight - 17, 20);
            drawSprite(23, 37, this.centerX + 10 + ai[this.engine.stateTicks % ai.length], this.screenHeight - 17, 20);
        }
        drawSoftKeys("", "cancel");
    }

    public void drawMessageStub(int i, int j, int k) {
    }

    /**
     * platformRequest returns true when the MIDlet must exit before the request can be served, so
     * the app destroys itself in that case. Any throwable is ignored.
     */
    public void openUrl() {
        try {
            // The request string here is a single space.
            if (((MIDlet) GameMIDlet.instance).platformRequest(" "))
                ((MIDlet) GameMIDlet.instance).notifyDestroyed();
        } catch (Throwable _ex) {
        }
    }

    /**
     * Draws the arena page selected by arenaPage: intro, option menu, grade choice, rules, reward
     * tiers, entry fees for the three tiers, round lists, entrants or the result.
     */
    public void drawCompetition() {
        // Lifts the top frame 30 px and lowers the bottom frame 5 px past the screen edge.
        prepareScreen(0, 30, 5);
        switch (this.engine.arenaPage) {
            case 0:
                drawTextFrame(0, 51, 8, this.arenaIntroTexts[this.engine.arenaPage], 0, 0, 0, 0);
                drawHealthAndMoney(30, 232);
                break;

            case 1:
                drawTextFrame(0, 218, 2, this.delimiters[0], 1, 0, 0, 0);
                drawMenuList(0, 75, this.engine.lines, this.engine.cursor, this.arenaOptions, 75, 0, -1, 75, 0, 0);
                drawHealthAndMoney(30, 232);
                break;

            case 2: {
                // resultTexts follows the cursor, so the frame text changes as the grade selection
                // moves.
                drawTextFrame(0, 218, 2, this.resultTexts[this.engine.cursor], 1, 0, 0, 0);
                String[] gradeNames = {
                    "\u4e1a\u4f59\u7ea7", "\u804c\u4e1a\u7ea7", "\u82f1\u96c4\u7ea7"
                };
                drawMenuList(0, 75, this.engine.lines, this.engine.cursor, gradeNames, 75, 0, -1, 75, 0, 4);
                break;
            }

            case 3:
                drawTextFrame(0, 51, 8,
                        "\u9ed1\u5e02\u62f3\u89c4\u5219\uff1a|1\u3001\u8fd9\u662f\u4e00\u591c\u66b4\u5bcc\u7684\u552f\u4e00\u9009\u62e92\u3001\u5b8c\u6210\u4e00\u4e2a\u7b49\u7ea7\u5c06\u83b7\u5f97\u5927\u7b14\u5956\u91d1|3\u3001\u901a\u8fc7\u540c\u7b49\u7ea7\u7684\u5168\u90e8\u6bd4\u8d5b\u624d\u80fd\u5230\u8fbe\u6700\u7ec8\u8d5b|4\u3001\u901a\u8fc7\u6700\u7ec8\u51b3\u8d5b\u624d\u53ef\u8fdb\u5165\u4e0b\u4e00\u4e2a\u7ea7\u522b|5\u3001\u96be\u5ea6\u548c\u5956\u91d1\u7684\u6570\u989d\u6210\u6b63\u6bd46\u3001\u5956\u52b1\u4e0d\u4ec5\u4ec5\u662f\u91d1\u94b1\u90a3\u4e48\u7b80\u5355",
                        0, 0, 0, 0);
                break;

            case 4:
                // Text-mode strip: tier names instead of icons, with the chosen tier's description
                // in the frame below.
                drawListBox(22, 50, 61, this.engine.listCount, this.levelNames, true, this.engine.listSelected, this.levelIconIds);
                drawTextFrame(0, 92, 6, this.rewardDescriptions[this.engine.listSelected], 0, 0, 0, 0);
                break;

            case 5:
                drawTextFrame(0, 51, 1, "\u9009\u62e9\u53c2\u52a0\u4e86\u4e1a\u4f59\u7ea7\u7684\u4ec0\u4e48\u6bd4\u8d5b\uff01|\u53c2\u8d5b\u8d39\u7528", 0, 0, 0, 0);
                drawSprite(37, 75, 88, 104, 20);
                drawNumber(100, 98, 104, 20, 0);
                // Pages 5 to 7 differ only in text and fee, 100, 300 or 500: with a score of 250
                // on page 6 the shortage message replaces the yes and no buttons.
                if (this.engine.score >= 100) {
                    drawTextFrame(0, 124, 0, "\u662f\u5426\u53c2\u52a0\u6bd4\u8d5b", 1, 1, 0, 0);
                    drawTextFrame(0, 160, 0, "", 1, 1, 0, 0);
                    drawChoicePanel(165, this.engine.cursor);
                } else
                    drawTextFrame(0, 124, 0, "\u4f60\u7684\u94b1\u53ef\u662f\u4e0d\u592a\u591f\u54e6\uff01\uff01", 1, 1, 0, 0);
                drawTextFrame(0, 196, 3, "", 1, 1, 0, 0);
                drawHealthAndMoney(30, 220);
                break;

            case 6:
                drawTextFrame(0, 51, 1, "\u9009\u62e9\u53c2\u52a0\u4e86\u804c\u4e1a\u7ea7\u7684\u4ec0\u4e48\u6bd4\u8d5b\uff01|\u53c2\u8d5b\u8d39\u7528", 0, 0, 0, 0);
                drawSprite(37, 75, 88, 104, 20);
                drawNumber(300, 98, 104, 20, 0);
                if (this.engine.score >= 300) {
                    drawTextFrame(0, 124, 0, "\u662f\u5426\u53c2\u52a0\u6bd4\u8d5b", 1, 1, 0, 0);
                    drawTextFrame(0, 160, 0, "", 1, 1, 0, 0);
                    drawChoicePanel(165, this.engine.cursor);
                } else
                    drawTextFrame(0, 124, 0, "\u4f60\u7684\u94b1\u53ef\u662f\u4e0d\u592a\u591f\u54e6\uff01\uff01", 1, 1, 0, 0);
                drawTextFrame(0, 196, 3, "", 1, 1, 0, 0);
                drawHealthAndMoney(30, 220);
                break;

            case 7:
                drawTextFrame(0, 51, 1, "\u9009\u62e9\u53c2\u52a0\u4e86\u82f1\u96c4\u7ea7\u7684\u4ec0\u4e48\u6bd4\u8d5b\uff01|\u53c2\u8d5b\u8d39\u7528", 0, 0, 0, 0);
                drawSprite(37, 75, 88, 104, 20);
                drawNumber(500, 98, 104, 20, 0);
                if (this.engine.score >= 500) {
                    drawTextFrame(0, 124, 0, "\u662f\u5426\u53c2\u52a0\u6bd4\u8d5b", 1, 1, 0, 0);
                    drawTextFrame(0, 160, 0, "", 1, 1, 0, 0);
                    drawChoicePanel(165, this.engine.cursor);
                } else
                    drawTextFrame(0, 124, 0, "\u4f60\u7684\u94b1\u53ef\u662f\u4e0d\u592a\u591f\u54e6\uff01\uff01", 1, 1, 0, 0);
                drawTextFrame(0, 196, 3, "", 1, 1, 0, 0);
                drawHealthAndMoney(30, 220);
                break;

            case 8: {
                String[] amateurRounds = {
                    "\u4E1A\u4F59\u521D\u7EA71", "\u4E1A\u4F59\u521D\u7EA72", "\u4E1A\u4F59\u6B21\u7EA71",
                    "\u4E1A\u4F59\u6B21\u7EA72", "\u4E1A\u4F59\u4E2D\u7EA71", "\u4E1A\u4F59\u4E2D\u7EA72",
                    "\u4E1A\u4F59\u9AD8\u7EA71", "\u4E1A\u4F59\u9AD8\u7EA72", "\u4E1A\u4F59\u7EC4\u4E89\u9738\u6218"
                };
                // Round lists use type 4, which draws lock icons on rounds above the unlocked one.
                drawMenuList(0, 75 - this.engine.scrollPos, this.engine.lines, this.engine.cursor, amateurRounds, 75, 0, -1, 75, 1, 4);
                break;
            }

            case 9: {
                String[] proRounds = {
                    "\u804C\u4E1A\u521D\u7EA71", "\u804C\u4E1A\u521D\u7EA72", "\u804C\u4E1A\u6B21\u7EA71", "\u804C\u4E1A\u6B21\u7EA72",
                    "\u804C\u4E1A\u4E2D\u7EA71", "\u804C\u4E1A\u4E2D\u7EA72", "\u804C\u4E1A\u9AD8\u7EA71", "\u804C\u4E1A\u9AD8\u7EA72",
                    "\u804C\u4E1A\u7EC4\u4E89\u9738\u6218"
                };
                drawMenuList(0, 75 - this.engine.scrollPos, this.engine.lines, this.engine.cursor, proRounds, 75, 0, -1, 75, 1, 4);
                break;
            }

            case 10: {
                String[] heroRounds = {
                    "\u82F1\u96C4\u521D\u7EA71", "\u82F1\u96C4\u521D\u7EA72", "\u82F1\u96C4\u6B21\u7EA71", "\u82F1\u96C4\u6B21\u7EA72",
                    "\u82F1\u96C4\u4E2D\u7EA71", "\u82F1\u96C4\u4E2D\u7EA72", "\u82F1\u96C4\u9AD8\u7EA71", "\u82F1\u96C4\u9AD8\u7EA72",
                    "\u82F1\u96C4\u7EC4\u4E89\u9738\u6218"
                };
                drawMenuList(0, 75 - this.engine.scrollPos, this.engine.lines, this.engine.cursor, heroRounds, 75, 0, -1, 75, 1, 4);
                break;
            }

            case 11:
                drawTextFrame(0, 55, 5, "\u6bd4\u8d5b", 0, 0, 0, 0);
                drawEntrants(0);
                drawHealthAndMoney(30, 250);
                // The narrowed clip is still in force for the info box drawn below, so the box, at
                // x 67 to 239, is cut at x 200.
                this.graphics.setClip(0, 0, this.screenWidth - 40, this.screenHeight);
                break;

            // The result page gets neither the info box below nor the cancel key.
            case 30:
                prepareScreen(0, 0, 0);
                drawBanner(0, 22, 0, 0);
                if (this.engine.finished)
                    drawPanel(100, 40, 130, 77, 0, this.rewardTexts[this.engine.chosenBox]);
                else
                    drawPanel(100, 40, 130, 77, 0, "\u606d\u559c\u4f60\u83b7\u5f97\u4e0b\u4e00\u8f6e\u6bd4\u8d5b\u8d44\u683c");
                drawHealthAndMoney(30, 240);
                drawSoftKeys("ok", null);
                break;

            default:
                break;
        }

        // Every page except 30 gets the info box. Page 11 uses fixed text, and the rest use
        // arenaHints by page, so arenaHints needs an entry for each page 0..11.
        if (this.engine.arenaPage != 30) {
            drawSprite(36, 15, 2, 2, 20);
            if (this.engine.arenaPage != 11)
                drawInfoBox(67, 2, 172, 48, this.arenaHints[this.engine.arenaPage]);
            else
                drawInfoBox(67, 2, 172, 48, "\u53c2\u8d5b\u4eba\u7269");
        }
    }

    /**
     * brackets[cursor][bracketOffset] holds the entrant count, and the entrant kinds follow
     * it. Each call slides the next portrait in 35 px until it passes centerX, then counts it.
     * Once all are counted, entrantsShown stops the slide.
     */
    private void drawEntrants(int state) {
        int imgs[] = {
            79, 80
        };

        drawSprite(36, 17, 10, 90, 20);
        // The player's figure alternates frames 79 and 80 every 7 ticks.
        drawSpriteSet(0, 0, 26, 190, imgs[this.engine.stateTicks / 7 % 2]);
        if (!this.engine.entrantsShown) {
            if (this.engine.slideX < this.centerX) {
                this.engine.slideX = this.engine.slideX + 35;
            } else {
                this.engine.slideX = 0;
                if (this.engine.entrantIndex < GameData.brackets[this.engine.cursor][this.engine.bracketOffset])
                    this.engine.entrantIndex = this.engine.entrantIndex + 1;
                else
                    this.engine.entrantsShown = true;
            }
            // The sliding portrait is the next entrant, at entry entrantIndex + 1 after the count.
            if (this.engine.entrantIndex != GameData.brackets[this.engine.cursor][this.engine.bracketOffset]) {
                drawSprite(36, GameData.portraitFrames[GameData.portraitIndex[GameData.brackets[this.engine.cursor][this.engine.bracketOffset + this.engine.entrantIndex + 1]]], 0 + this.engine.slideX,
                        90, 24);
            }
        }

        // Counted entrants stack from the right edge, portraits 5 px apart and figures 15 px
        // apart, facing 1. With centerX 120, slideX steps 0, 35, 70, 105 and 140, so each entrant
        // takes five calls.
        for (int i = 0; i < this.engine.entrantIndex; i++) {
            drawSprite(36, GameData.portraitFrames[GameData.portraitIndex[GameData.brackets[this.engine.cursor][i + this.engine.bracketOffset + 1]]], this.screenWidth - 10 - i * 5, 90,
                    24);
            drawSpriteSet(GameData.brackets[this.engine.cursor][i + this.engine.bracketOffset + 1], 1, this.screenWidth - 20 - i * 15, 190, this.engine.stateTicks / 7 % 2);
        }
    }

    /**
     * Two buttons at a quarter and at three quarters of the width: 60 and 180 when centerX is 120.
     * selected must be 0 or 1.
     */
    private void drawChoicePanel(int y, int selected) {
        int cxLeft = this.centerX - (this.centerX >> 1);
        int cxRight = this.centerX + (this.centerX >> 1);
        int buttonX[] = {
            cxLeft, cxRight
        };

        drawSprite(34, 0, cxLeft, y, 17);
        drawSprite(34, 0, cxRight, y, 17);
        drawSprite(35, 49, cxLeft, y + 6, 17);
        drawSprite(35, 48, cxRight, y + 6, 17);
        // 60 + selected * 120 lands on the same two points as buttonX, so the highlight sits under
        // the chosen button.
        drawSprite(34, 1, this.centerX - (this.centerX >> 1) + selected * this.centerX, y, 17);
        // The chosen button also swaps its label frame, 46 for the left and 45 for the right.
        drawSprite(35, 46 - selected, buttonX[selected], y + 6, 17);

        // Arrows flank the chosen button 30 px out and swing one pixel every 5 ticks.
        drawSprite(34, 25, buttonX[selected] - 30 - this.engine.stateTicks / 5 % 2, y + 5, 24);
        drawSprite(34, 24, buttonX[selected] + 30 + this.engine.stateTicks / 5 % 2, y + 5, 20);
    }

    /**
     * swing toggles between 0 and 1 every period ticks; the left arrow is right-anchored 10 px
     * left of leftX, the right one left-anchored 10 px right of rightX.
     */
    private void drawArrows(int leftX, int rightX, int y, int period, boolean showRight, boolean showLeft) {
        // With period 4, ticks 0 to 3 give 0 and ticks 4 to 7 give 1.
        int swing = this.engine.stateTicks / period % 2;
        if (showLeft)
            drawSprite(34, 25, leftX - 10 + swing, y, 24);
        if (showRight)
            drawSprite(34, 24, rightX + 10 - swing, y, 20);
    }

    /**
     * The up arrow hides at selection 0 and the down arrow at selection last; both bob one pixel
     * every 5 ticks.
     */
    private void drawVerticalArrows(int topY, int bottomY, int last, int selected) {
        if (selected != 0)
            drawSprite(34, 23, this.centerX, topY - this.engine.stateTicks / 5 % 2, 17);
        if (selected != last)
            drawSprite(34, 22, this.centerX, bottomY + this.engine.stateTicks / 5 % 2, 17);
    }

    /**
     * Horizontal strip of count slots 58 px apart, capped by frame 26 at x and its mirror at x +
     * width; arrows show which way the selection can still move.
     */
    private void drawListBox(int x, int y, int width, int count, String[] labels, boolean textMode, int selected, int icons[]) {
        this.graphics.setColor(0);
        drawSprite(34, 26, x, y, 20);
        // Transform 2 mirrors the cap horizontally for the right end.
        drawFrame(34, 26, x + width, y, 20, 2);
        for (int j1 = 0; j1 < count; j1++)
            drawSprite(34, 0, x + 6 + j1 * 58, y + 7, 20);

        // The highlight slot is drawn over the plain ones at the selected position.
        drawSprite(34, 1, x + 6 + selected * 58, y + 7, 20);
        if (textMode) {
            for (int k1 = 0; k1 < count; k1++)
                this.graphics.drawString("" + labels[k1], x + 12 + 7 + k1 * 57, y + 6 + 4, 20);
        } else {
            for (int l1 = 0; l1 < count; l1++)
                drawSprite(35, icons[l1], x + 7 + 10 + l1 * 57, y + 9 + 4, 20);

            // The selected icon is replaced only in state 18.
            if (this.engine.levelId == 18)
                drawSprite(35, tabIdsSelected[selected], x + 8 + 10 + selected * 57, y + 9 + 4, 20);
        }
        // Arrows bob 0 to 2 px every 3 ticks; selection 1 puts the left arrow's right edge at x +
        // 59.
        if (selected > 0)
            drawSprite(34, 25, x + selected * 59 - this.engine.stateTicks / 3 % 3, y + 7 + 5, 24);
        if (selected < count - 1)
            drawSprite(34, 24, x + 59 + selected * 59 + this.engine.stateTicks / 3 % 3, y + 7 + 5, 20);
    }

    /**
     * Rows are 40 px tall and drawn inside a 200 px clip from clipTop, which is reset to the full
     * screen at the end. type picks the row content, and priceList (unless -1) picks a price column.
     */
    private void drawMenuList(int leftP, int topP, int total, int selected, String lines[], int top, int flag, int priceList, int clipTop, int extraVisibleRows, int type) {
        // Only as many rows as visible = min(total, 4 + extraVisibleRows) count for the bottom frame:
        // with extraVisibleRows 1 and 7 rows it sits 5 rows down.
        int visible = total <= 4 + extraVisibleRows ? total : 4 + extraVisibleRows;
        // Every call in this class passes flag 0, so the highlight always follows the scrolled
        // topP.
        int scrollY = flag != 0 ? 0 : topP;

        this.graphics.setColor(0);
        // The top frame is drawn before the clip is set, so it is never clipped.
        drawSprite(34, 18, leftP, top - 20, 20);

        // Rows below clipTop + 200 are cut off; the bottom frame is drawn after the clip is reset.
        this.graphics.setClip(0, clipTop, this.screenWidth, 200);
        for (int j = 0; j < total; j++) {
            drawSprite(34, 14, leftP, topP + j * 40, 20);
            drawSprite(34, 9, leftP + 3, topP + 5 + j * 40, 20);
        }

        // Highlight frames for the selected row go over the plain row frames.
        drawSprite(34, 13, leftP, scrollY + selected * 40, 20);
        drawSprite(34, 7, leftP + 3, scrollY + 5 + selected * 40, 20);
        switch (type) {
            // Type 0: every label in one colour, then the selected label redrawn in black over it.
            case 0:
                this.graphics.setColor(3942936);
                for (int l1 = 0; l1 < total; l1++)
                    this.graphics.drawString(lines[l1], leftP + 50, topP + 10 + l1 * 40, 20);
                this.graphics.setColor(0);
                this.graphics.drawString(lines[selected], leftP + 50, topP + 10 + selected * 40, 20);
                break;

            // Type 1 lists task rows with their state icons; for the selected row, an open task
            // with records shows the record total and icon 67, and one without records shows icon
            // 70.
            case 1: {
                short taskId = GameData.regionTasks[this.engine.shownChapter][this.engine.stageIndex];
                for (int i2 = 0; i2 < total; i2++) {
                    drawTaskRow(leftP, topP + 10, total, i2, 0);
                    this.graphics.drawString(this.engine.labels[i2], 7, topP + 10 + 40 * i2, 20);
                }
                // cellKinds is indexed chapter * total + stageIndex, with total taken as the
                // number of tasks per chapter.
                if (this.engine.cellKinds[this.engine.chapter * total + this.engine.stageIndex] == 1) {
                    if (this.engine.recordData[GameData.regionTasks[this.engine.chapter][this.engine.stageIndex]] +
                        this.engine.recordData[GameData.regionTasks[this.engine.chapter][this.engine.stageIndex] + 1] +
                        this.engine.recordData[GameData.regionTasks[this.engine.chapter][this.engine.stageIndex] + 2] != 0) {
                        this.graphics.drawString("" + (this.engine.recordData[taskId] + this.engine.recordData[taskId + 1] + this.engine.recordData[taskId + 2]),
                                145 + leftP, scrollY + 10 + selected * 40, 24);
                        drawSprite(35, 67, 180 + leftP, scrollY + 14 + selected * 40, 24);
                    } else
                        drawSprite(35, 70, 180 + leftP, scrollY + 11 + selected * 40, 24);
                } else {
                    drawSprite(35, this.statusIconsAlt[this.engine.cellKinds[this.engine.chapter * total + this.engine.stageIndex]], 180 + leftP, scrollY + 11 + selected * 40, 24);
                }
                // Direction 3 or 4 draws a second set of rows for the next chapter at the x
                // positions the engine slides in scrollRows or cascadeX.
                if (this.engine.levelScrollDir == 3) {
                    for (int j2 = 0; j2 < this.engine.scrollRows.length; j2++) {
                        drawSprite(34, 14, this.engine.scrollRows[j2], topP + j2 * 40, 20);
                        drawSprite(34, 9, this.engine.scrollRows[j2] + 3, topP + 5 + j2 * 40, 20);
                        drawTaskRow(this.engine.scrollRows[j2], topP + 10, total, j2, 1);
                        this.graphics.drawString(this.engine.labels[j2], this.engine.scrollRows[j2] + 7, topP + 10 + 40 * j2, 20);
                    }
                } else if (this.engine.levelScrollDir == 4) {
                    for (int k2 = 0; k2 < this.engine.cascadeX.length; k2++) {
                        drawSprite(34, 14, this.engine.cascadeX[k2], topP + k2 * 40, 20);
                        drawSprite(34, 9, this.engine.cascadeX[k2] + 3, topP + 5 + k2 * 40, 20);
                        drawTaskRow(this.engine.cascadeX[k2], topP + 10, total, k2, 1);
                        this.graphics.drawString(this.engine.labels[k2], this.engine.cascadeX[k2] + 7, topP + 10 + 40 * k2, 20);
                    }
                }
                break;
            }

            // Type 2 draws only the slide rows; drawEmptyRow draws nothing.
            case 2:
                for (int l2 = 0; l2 < total; l2++)
                    drawEmptyRow(leftP, topP, total, l2, 0);

                if (this.engine.levelScrollDir == 3) {
                    for (int i3 = 0; i3 < this.engine.scrollRows.length; i3++) {
                        drawSprite(34, 14, this.engine.scrollRows[i3], topP + i3 * 40, 20);
                        drawSprite(34, 9, this.engine.scrollRows[i3] + 3, topP + 5 + i3 * 40, 20);
                        drawTaskRow(this.engine.scrollRows[i3], topP, total, i3, 0);
                    }
                } else if (this.engine.levelScrollDir == 4) {
                    for (int j3 = 0; j3 < this.engine.cascadeX.length; j3++) {
                        drawSprite(34, 14, this.engine.cascadeX[j3], topP + j3 * 40, 20);
                        drawSprite(34, 9, this.engine.cascadeX[j3] + 3, topP + 5 + j3 * 40, 20);
                        drawTaskRow(this.engine.cascadeX[j3], topP, total, j3, 0);
                    }
                }
                break;

            // Type 3 lists the seven upgradable items with progress against the next threshold;
            // icon 20 marks the top level.
            case 3: {
                int id[] = {
                    24, 10, 16, 14, 15, 22, 23, 19, 17, 21
                };
                int id2[] = {
                    0, 1, 2, 4, 5, 7, 8
                };

                for (int k3 = 0; k3 < total; k3++) {
                    int i4 = this.engine.statLevels[id2[k3] * 2];

                    drawSprite(37, id[id2[k3]], leftP + 26, topP + 18 + k3 * 40, 3);
                    this.graphics.drawString(lines[id2[k3]], leftP + 50, topP + 3 + k3 * 40, 20);

                    if (i4 < 19) {
                        int current = this.engine.statLevels[id2[k3] * 2 + 1];
                        int requirep = GameData.upgradeThresholds[i4 + id2[k3] * 20 + 1];
                        // Once points reach the threshold, icon 21 blinks on 4 ticks in 10 in
                        // place of the numbers.
                        if (current >= requirep) {
                            if (this.engine.animTick % 10 > 5)
                                drawSprite(35, 21, this.screenWidth - 5, topP + 7 + k3 * 40, 24);
                        } else if (k3 == 0) {
                            this.graphics.drawString(this.engine.score + "/" + requirep, this.screenWidth - 5, topP + 3 + k3 * 40, 24);
                        } else {
                            this.graphics.drawString(current + "/" + requirep, this.screenWidth - 5, topP + 3 + k3 * 40, 24);
                        }
                    } else {
                        drawSprite(35, 20, this.screenWidth - 5, topP + 7 + k3 * 40, 24);
                    }
                }

                // The success flash advances animFrame here, one frame every 3 paints, and clears
                // bought after the last of the five frames.
                if (this.engine.bought) {
                    int i5[] = {
                        89, 86, 8, 5, 2
                    };
                    this.engine.animFrame++;
                    for (int l4 = 0; l4 < 15; l4++) {
                        drawSprite(4, i5[this.engine.animFrame / 3 % i5.length], leftP + 3 + l4 * 20, scrollY + 35 + selected * 40, 36);
                    }
                    this.graphics.setColor(0);
                    this.graphics.drawString("\u5347\u7ea7\u6210\u529f!", this.centerX + 1, scrollY + 5 + selected * 40, 17);
                    this.graphics.drawString("\u5347\u7ea7\u6210\u529f!", this.centerX - 1, scrollY + 5 + selected * 40, 17);
                    this.graphics.drawString("\u5347\u7ea7\u6210\u529f!", this.centerX, scrollY + 5 + selected * 40 + 1, 17);
                    this.graphics.drawString("\u5347\u7ea7\u6210\u529f!", this.centerX, scrollY + 5 + selected * 40 - 1, 17);
                    this.graphics.setColor(10547440);
                    this.graphics.drawString("\u5347\u7ea7\u6210\u529f!", this.centerX, scrollY + 5 + selected * 40, 17);

                    if (this.engine.animFrame / 3 % i5.length == i5.length - 1) {
                        this.engine.bought = false;
                        this.engine.animFrame = 0;
                    }
                }
                break;
            }

            // Type 4 marks rows above the unlocked one with icon 68 and a locked selected row with
            // icon 69; page 2 tests unlockedBox, the other pages unlockedRounds[chosenBox].
            case 4:
                this.graphics.setColor(3942936);
                for (int j4 = 0; j4 < total; j4++) {
                    this.graphics.drawString(lines[j4], leftP + 50, topP + 10 + j4 * 40, 20);

                    // Page 2 breaks out after its own lock test, so the rounds test below is
                    // skipped for it.
                    if (this.engine.arenaPage == 2) {
                        if (j4 > this.engine.unlockedBox)
                            drawSprite(35, 68, this.screenWidth - 10, topP + 10 + j4 * 40, 24);
                    } else if (j4 > this.engine.unlockedRounds[this.engine.chosenBox]) {
                        drawSprite(35, 68, this.screenWidth - 10, topP + 10 + j4 * 40, 24);
                    }
                }
                this.graphics.setColor(0);
                this.graphics.drawString(lines[selected], leftP + 50, topP + 10 + selected * 40, 20);
                if (this.engine.arenaPage == 2) {
                    if (selected > this.engine.unlockedBox)
                        drawSprite(35, 69, this.screenWidth - 10, topP + 10 + selected * 40, 24);
                    break;
                }
                if (selected > this.engine.unlockedRounds[this.engine.chosenBox])
                    drawSprite(35, 69, this.screenWidth - 10, topP + 10 + selected * 40, 24);
                break;

            default:
                break;
        }
        // priceList picks the price column of GameData.prices and the icon row of ai2. With priceList 1, row
        // k prices item ids[k] rather than item k.
        if (priceList != -1) {
            int ids[] = {1, 2, 3, 5, 6, 7, 8};
            String as2[] = {
                "", "", ""
            };
            int ai2[][] = {
                {28, 27, 26, 25, 20},
                {15, 22, 23, 16, 13, 17, 11},
                {0}
            };
            this.graphics.setColor(16314560);
            for (int k4 = 0; k4 < total; k4++) {
                // In state 26 the row icon is replaced by a string from as2.
                if (this.engine.levelId == 26) {
                    this.graphics.drawString(as2[k4], leftP + 5, topP + 5 + k4 * 40, 20);
                } else {
                    drawSprite(37, ai2[priceList][k4], leftP + 5, topP + 5 + k4 * 40, 20);
                }

                // Price list 1 maps rows through ids: row 3 shows prices[1][5].
                if (priceList == 1) {
                    drawSprite(37, 40, this.screenWidth - 70, topP + 5 + k4 * 40, 24);
                    this.graphics.drawString("" + GameData.prices[priceList][ids[k4]], this.screenWidth - 5, topP + 5 + k4 * 40, 24);
                } else {
                    drawSprite(37, 40, this.screenWidth - 70, topP + 5 + k4 * 40, 24);
                    this.graphics.drawString("" + GameData.prices[priceList][k4], this.screenWidth - 5, topP + 5 + k4 * 40, 24);
                }
            }

            // The selected price is redrawn in black; in state 25 it is looked up through ids,
            // otherwise by the row itself.
            if (this.engine.levelId == 25) {
                this.graphics.setColor(0);
                this.graphics.drawString("" + GameData.prices[priceList][ids[selected]], this.screenWidth - 5, topP + 5 + selected * 40, 24);
            } else {
                this.graphics.setColor(0);
                this.graphics.drawString("" + GameData.prices[priceList][selected], this.screenWidth - 5, topP + 5 + selected * 40, 24);
            }
            if (this.engine.bought) {
                int ai5[] = {
                    89, 86, 8, 5, 2
                };
                this.engine.animFrame++;
                for (int j5 = 0; j5 < 15; j5++)
                    drawSprite(4, ai5[this.engine.animFrame / 3 % ai5.length], leftP + 3 + j5 * 20, scrollY + 35 + selected * 40, 36);

                this.graphics.setColor(0);
                this.graphics.drawString("\u8d2d\u4e70\u6210\u529f!", this.centerX + 1, scrollY + 5 + selected * 40, 17);
                this.graphics.drawString("\u8d2d\u4e70\u6210\u529f!", this.centerX - 1, scrollY + 5 + selected * 40, 17);
                this.graphics.drawString("\u8d2d\u4e70\u6210\u529f!", this.centerX, scrollY + 5 + selected * 40 + 1, 17);
                this.graphics.drawString("\u8d2d\u4e70\u6210\u529f!", this.centerX, scrollY + 5 + selected * 40 - 1, 17);
                this.graphics.setColor(10547440);
                this.graphics.drawString("\u8d2d\u4e70\u6210\u529f!", this.centerX, scrollY + 5 + selected * 40, 17);
                if (this.engine.animFrame / 3 % ai5.length == ai5.length - 1) {
                    this.engine.bought = false;
                    this.engine.animFrame = 0;
                }
            }
        }
        this.graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
        // The bottom frame sits below the visible rows: top 18 with five rows puts it at y 219.
        drawSprite(34, 18, leftP, top + visible * 40 + 1, 20);
        // The down arrow stops at taskLimit for type 1, at lines - 1 for type 4 and price list
        // 1, and at lines for everything else.
        if (type == 1)
            drawVerticalArrows(top - 18, top + visible * 40 + 3, this.engine.taskLimit, selected);
        else if (type == 4 || priceList == 1)
            drawVerticalArrows(top - 18, top + visible * 40 + 3, this.engine.lines - 1, selected);
        if (type != 4 && type != 1 && priceList != 1)
            drawVerticalArrows(top - 18, top + visible * 40 + 3, this.engine.lines, selected);
    }

    /**
     * Compact form of the HUD's health and money block at (i, j); the bar is 118 * hp / maxHp
     * pixels, so maxHp must not be zero.
     */
    private void drawHealthAndMoney(int i, int j) {
        drawSprite(36, 17, i, j, 20);
        drawSprite(37, 34, i + 66, j, 20);
        fillRectangle(i + 67, j + 1, 118 * this.engine.player.hp / this.engine.player.maxHp, 20, 9817162);
        drawSprite(37, 33, i + 66, j + 23, 20);
        drawSprite(37, 75, i + 68, j + 27, 20);
        drawNumber(this.engine.score, i + 85, j + 27, 20, 0);
    }

    /**
     * One-pixel black border, filled body, text inset 3 px; it also draws both soft keys itself,
     * so every box brings ok and cancel with it.
     */
    private void drawInfoBox(int x, int y, int w, int h, String s) {
        this.graphics.setColor(0);
        this.graphics.fillRect(x, y, w, h);
        this.graphics.setColor(16310408);
        this.graphics.fillRect(x + 1, y + 1, w - 2, h - 2);
        drawTextBlock(this.graphics, s, x + 3, y + 3, w - 3, h - 3, 0);
        // drawInfoBox draws both soft keys.
        drawSoftKeys("ok", "cancel");
    }

    /**
     * Top cap at y, then rows of frame 11 22 px apart; the bottom cap and the text depend on
     * style, and styles other than 0 and 1 draw only the cap and the rows. Seven rows at y 20 give
     * rows from 42 to 174 and a bottom cap at 196.
     */
    private void drawTextFrame(int x, int y, int rows, String text, int style, int plain, int offset, int trim) {
        drawSprite(34, 12, x, y, 20);
        for (int l1 = 0; l1 < rows; l1++)
            drawSprite(34, 11, x, y + 22 + l1 * 22, 20);

        // Style 0 ends with frame 10, raised by trim, and a wrapped text block.
        if (style == 0) {
            drawSprite(34, 10, x, y + 22 + rows * 22 - trim, 20);
            drawTextBlock(this.graphics, text, x + 3, y + 6, this.screenWidth - 5, 56 + rows * 22, 0);
        } else if (style == 1) {
            drawFrame(34, 12, x, y + 16 + rows * 22 - offset, 20, 1);
            if (plain == 0) {
                drawTextBlock(this.graphics, text, x + 3, y + 5, this.screenWidth - 5, 36 + rows * 22, 0);
            } else {
                this.graphics.setColor(0);
                // Plain mode prints one centred line raised by offset / 4 for a non-negative
                // offset.
                this.graphics.drawString(text, this.centerX, y + 8 - (offset >> 1 >> 1), 17);
            }
        }
    }

    /**
     * Always fills the background; type 0 adds the top frame raised by offsett and the bottom
     * frame lowered by offsetlow.
     */
    public void prepareScreen(int type, int offsett, int offsetlow) {
        fillScreen();
        if (type == 0) {
            drawSprite(34, 18, 0, 0 - offsett, 20);
            drawSprite(34, 18, 0, this.screenHeight + offsetlow, 36);
        }
    }

    /**
     * A nine-row frame with a portrait from sheet 12, frame 14 - f, so f 0, 1 and 2 give frames
     * 14, 13 and 12; type 0 places it at (x + 38, y + 60), other types at (x + 10, y + 90).
     */
    public void drawBanner(int x, int y, int f, int type) {
        drawTextFrame(x, y + 2, 9, " ", 0, 0, 0, 0);
        // Type 0 puts the portrait beside the panel that usually follows; type 1, used by
        // drawMessage, drops it lower.
        if (type == 0)
            drawSprite(12, 14 - f, x + 38, y + 60, 20);
        else
            drawSprite(12, 14 - f, x + 10, y + 90, 20);
    }

    public void drawPanel(int left, int top, int width, int height, int style, String msg) {
        this.graphics.setColor(14194688);
        this.graphics.fillRect(left - 1, top - 1, width + 2, height + 2);
        this.graphics.setColor(16314560);
        this.graphics.fillRect(left, top, width, height);
        // Each tail row is 2 px shorter than the one above, making a triangle below the box from x
        // + 10 to x + 27.
        if (style == 0) {
            drawTextBlock(this.graphics, msg, left + 3, top, width - 3, height, 0);
            // speech bubble tail
            this.graphics.setColor(16314560);
            this.graphics.drawLine(left + 11, top + height + 1 - 1, left + 24, top + height + 1 - 1);
            this.graphics.drawLine(left + 11, top + height + 2 - 1, left + 22, top + height + 2 - 1);
            this.graphics.drawLine(left + 11, top + height + 3 - 1, left + 20, top + height + 3 - 1);
            this.graphics.drawLine(left + 11, top + height + 4 - 1, left + 18, top + height + 4 - 1);
            this.graphics.drawLine(left + 11, top + height + 5 - 1, left + 16, top + height + 5 - 1);
            this.graphics.drawLine(left + 11, top + height + 6 - 1, left + 14, top + height + 6 - 1);

            // The darker lines trace the tail's left edge and its stepped right edge.
            this.graphics.setColor(14194688);
            this.graphics.drawLine(left + 10, top + height + 1 - 1, left + 10, top + height + 8 - 1);
            this.graphics.drawLine(left + 26, top + height + 1 - 1, left + 26 + 1, top + height + 1 - 1);
            this.graphics.drawLine(left + 24, top + height + 2 - 1, left + 24 + 1, top + height + 2 - 1);
            this.graphics.drawLine(left + 22, top + height + 3 - 1, left + 22 + 1, top + height + 3 - 1);
            this.graphics.drawLine(left + 20, top + height + 4 - 1, left + 20 + 1, top + height + 4 - 1);
            this.graphics.drawLine(left + 18, top + height + 5 - 1, left + 18 + 1, top + height + 5 - 1);
            this.graphics.drawLine(left + 16, top + height + 6 - 1, left + 16 + 1, top + height + 6 - 1);
            this.graphics.drawLine(left + 14, top + height + 7 - 1, left + 14 + 1, top + height + 7 - 1);
            this.graphics.drawLine(left + 11, top + height + 8 - 1, left + 13, top + height + 8 - 1);
        } else {
            // Non-zero styles draw the message as one line with no wrapping.
            this.graphics.setColor(0);
            this.graphics.drawString(msg, this.centerX, top + 5, 17);
        }
    }

    /**
     * Fixed background colour for every framed screen.
     */
    public void fillScreen() {
        this.graphics.setColor(8616554);
        this.graphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
    }

    /**
     * offset 1 reads the next region. tasksPerRegion serves as the number of tasks per region when
     * indexing cellKinds.
     */
    public void drawTaskRow(int startX, int startY, int tasksPerRegion, int index, int offset) {
        // Row index times 40 gives the row's y; the task text comes from the chapter selected with
        // offset added.
        this.graphics.drawString(GameData.taskTexts[GameData.regionTasks[this.engine.chapter + offset][index]], startX + 50, startY + 1 + index * 40, 20);
        if (this.engine.cellKinds[(this.engine.chapter + offset) * tasksPerRegion + index] == 1) {
            // recordData holds three values per task from its base index, and a non-zero sum shows
            // with icon 67, otherwise icon 70.
            if (this.engine.recordData[GameData.regionTasks[this.engine.chapter + offset][index]] +
                this.engine.recordData[GameData.regionTasks[this.engine.chapter + offset][index] + 1] +
                this.engine.recordData[GameData.regionTasks[this.engine.chapter + offset][index] + 2] != 0) {
                this.graphics.drawString("" + (this.engine.recordData[GameData.regionTasks[this.engine.chapter + offset][index]] +
                                               this.engine.recordData[GameData.regionTasks[this.engine.chapter + offset][index] + 1] +
                                               this.engine.recordData[GameData.regionTasks[this.engine.chapter + offset][index] + 2]),
                                         145 + startX, startY + index * 40, 24);
                drawSprite(35, 67, 180 + startX, startY + 4 + index * 40, 24);
            } else
                drawSprite(35, 70, 180 + startX, startY + 1 + index * 40, 24);
        } else
            drawSprite(35, this.statusIcons[this.engine.cellKinds[(this.engine.chapter + offset) * tasksPerRegion + index]], 180 + startX, startY + 1 + index * 40, 24);
    }

    public void drawEmptyRow(int i, int j, int k, int l, int i1) {
    }

    /**
     * Four centred prompt icons anchored at their bottom centre; other types draw nothing.
     */
    public void drawPromptIcon(int type) {
        switch (type) {
            case 0:
                drawSprite(35, 16, this.centerX, this.centerY, 33);
                break;

            case 1:
                drawSprite(35, 14, this.centerX, this.centerY, 33);
                break;

            case 2:
                drawSprite(35, 15, this.centerX, this.centerY, 33);
                break;

            case 3:
                drawSprite(35, 13, this.centerX, this.centerY, 33);
                break;

            default:
                break;
        }
    }

    /**
     * Every part is placed at mapCameraX + x - 200 plus a fixed offset, so x moves the whole
     * vehicle across the map.
     */
    public void drawVehicle(int x) {
        int gba[] = {
            59, 60, 61, 62 };
        int mapX = this.engine.mapCameraX;
        int mapY = this.engine.mapCameraY - 56;
        // k is 2 in state 4, so animTick % k bobs the body one pixel; otherwise animTick % 1 is
        // always 0.
        int k = 1;
        if (this.engine.vehicleState == 4)
            k = 2;
        // The player is drawn first, so the body drawn next covers him.
        if (this.engine.playerInVehicle)
            drawSpriteSet(0, 0, 60 + mapX + x - 200, 120 + this.engine.animTick % k + 56, 79);
        graphics.drawImage(this.images[18][55], 0 + mapX + x - 200, 147 + mapY + this.engine.animTick % k, 36);
        // State 4 shows fixed wheel frame 57 and adds part 56; other states swap wheel frames 57
        // and 58 every two ticks.
        if (this.engine.vehicleState == 4) {
            graphics.drawImage(this.images[18][57], 16 + mapX + x - 200, 152 + mapY, 36);
            graphics.drawImage(this.images[18][57], 43 + mapX + x - 200, 152 + mapY, 36);
            graphics.drawImage(this.images[18][57], 107 + mapX + x - 200, 152 + mapY, 36);
            graphics.drawImage(this.images[18][56], 10 + mapX + x - 200, 132 + mapY + this.engine.animTick % k, 36);
        } else if (this.engine.animTick % 4 <= 1) {
            graphics.drawImage(this.images[18][57], 16 + mapX + x - 200, 152 + mapY, 36);
            graphics.drawImage(this.images[18][57], 43 + mapX + x - 200, 152 + mapY, 36);
            graphics.drawImage(this.images[18][57], 107 + mapX + x - 200, 152 + mapY, 36);
        } else {
            graphics.drawImage(this.images[18][58], 16 + mapX + x - 200, 152 + mapY, 36);
            graphics.drawImage(this.images[18][58], 43 + mapX + x - 200, 152 + mapY, 36);
            graphics.drawImage(this.images[18][58], 107 + mapX + x - 200, 152 + mapY, 36);
        }
        // The rear part cycles images 59 to 62, one every 3 ticks.
        graphics.drawImage(this.images[18][gba[this.engine.animTick / 3 % 4]], 124 + mapX + x - 200, 150 + mapY, 36);
    }

    /**
     * Kinds 0 to 2 choose the message; any other kind shows the banner and buttons without text.
     */
    public void drawReturnConfirm(int kind) {
        prepareScreen(0, 0, 0);
        drawBanner(0, 20, 1, 0);
        if (kind == 0)
            drawPanel(110, 40, 120, 90, 0,
                    "\u662f\u5426\u9a6c\u4e0a\u8fd4\u56de\u57fa\u5730?\u5982\u679c\u662f\u4efb\u52a1\u4e2d\u5219\u4f1a\u653e\u5f03\u4efb\u52a1!");
        else if (kind == 1)
            drawPanel(110, 40, 120, 90, 0, "\u662f\u5426\u7acb\u5373\u5230\u8fbe\u4efb\u52a1\u533a!|\u9700200\u5143.");
        else if (kind == 2)
            drawPanel(110, 40, 120, 90, 0, "\u91d1\u94b1\u4e0d\u8db3,\u53bb\u6740\u51e0\u4e2a\u4eba\u5427");
        drawSprite(34, 13, 0, 196, 20);
        drawChoicePanel(201, this.engine.choiceIndex);
    }

    /**
     * The hint text is chosen by hintTextIndex and drawn in a taller panel than the shop messages.
     */
    public void drawMessage() {
        prepareScreen(0, 0, 0);
        drawBanner(0, 20, 1, 1);
        drawPanel(100, 70, 120, 120, 0, GameData.hintTexts[this.engine.hintTextIndex]);
    }

    // title cards fly in one by one, then the bottom banner is revealed
    public void drawTitleCards() {
        // Nothing is drawn for the first 10 ticks beyond the background drawTitle already painted.
        if (this.engine.stateTicks > 10) {
            // Cards enter one at a time, four paints each, in the order 3, 4, 2, 1, 0; every card
            // already in is redrawn at its resting place.
            if (this.engine.titleSteps[0] < 4) {
                this.engine.titleSteps[0]++;
                graphics.drawImage(this.images[11][3], cardPositions[0][0 + 2 * this.engine.titleSteps[0]], cardPositions[0][1 + 2 * this.engine.titleSteps[0]], 20);
            } else if (this.engine.titleSteps[1] < 4) {
                this.engine.titleSteps[1]++;
                graphics.drawImage(this.images[11][4], cardPositions[1][0 + 2 * this.engine.titleSteps[1]], cardPositions[1][1 + 2 * this.engine.titleSteps[1]], 20);
                graphics.drawImage(this.images[11][3], 182, 15, 20);
            } else if (this.engine.titleSteps[2] < 4) {
                this.engine.titleSteps[2]++;
                graphics.drawImage(this.images[11][2], cardPositions[2][0 + 2 * this.engine.titleSteps[2]], cardPositions[2][1 + 2 * this.engine.titleSteps[2]], 20);
                graphics.drawImage(this.images[11][3], 182, 15, 20);
                graphics.drawImage(this.images[11][4], 182, 101, 20);
            } else if (this.engine.titleSteps[3] < 4) {
                this.engine.titleSteps[3]++;
                graphics.drawImage(this.images[11][1], cardPositions[3][0 + 2 * this.engine.titleSteps[3]], cardPositions[3][1 + 2 * this.engine.titleSteps[3]], 20);
                graphics.drawImage(this.images[11][3], 182, 15, 20);
                graphics.drawImage(this.images[11][4], 182, 101, 20);
                graphics.drawImage(this.images[11][2], 121, 15, 20);
            } else if (this.engine.titleSteps[4] < 4) {
                this.engine.titleSteps[4]++;
                graphics.drawImage(this.images[11][0], cardPositions[4][0 + 2 * this.engine.titleSteps[4]], cardPositions[4][1 + 2 * this.engine.titleSteps[4]], 20);
                graphics.drawImage(this.images[11][3], 182, 15, 20);
                graphics.drawImage(this.images[11][4], 182, 101, 20);
                graphics.drawImage(this.images[11][2], 121, 15, 20);
                graphics.drawImage(this.images[11][1], 121, 143, 20);
            } else if (this.engine.titleSteps[5] < this.screenWidth + 95) {
                graphics.drawImage(this.images[11][3], 182, 15, 20);
                graphics.drawImage(this.images[11][4], 182, 101, 20);
                graphics.drawImage(this.images[11][2], 121, 15, 20);
                graphics.drawImage(this.images[11][1], 121, 143, 20);
                graphics.drawImage(this.images[11][0], 22, 15, 20);
                this.engine.titleSteps[5] += 4;
                // Once the step reaches centerX + 90, 210, titleSteps[6] also grows and widens the
                // clip by three times its value.
                if (this.engine.titleSteps[5] < this.centerX + 90) {
                    graphics.setClip(this.screenWidth - this.engine.titleSteps[5] * 2, 223, this.engine.titleSteps[5], 60);
                } else {
                    this.engine.titleSteps[6] += 4;
                    graphics.setClip(this.screenWidth - this.engine.titleSteps[5] * 2, 223, this.engine.titleSteps[5] + this.engine.titleSteps[6] * 3, 60);
                }
                graphics.drawImage(this.images[11][5], 28, 223, 20);
                graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
                // Before that point a second 40 px window at screenWidth + 190 - 2 * step shows
                // another slice of the banner.
                if (this.engine.titleSteps[5] < this.centerX + 90) {
                    graphics.setClip(this.screenWidth + 190 - this.engine.titleSteps[5] * 2, 223, 40, 60);
                    graphics.drawImage(this.images[11][5], 28, 223, 20);
                    graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
                }
            } else {
                // Ends the animation when the step reaches screenWidth + 95, 335, about 84 paints
                // from 0; drawTitle then draws the static layout.
                this.engine.active = false;
            }
        }
    }

    /**
     * Reads the Spec_Url application property and asks the platform to open it; a missing or empty
     * property becomes a single space. The return value and any throwable are ignored.
     */
    public void openSpecUrl() {
        try {
            // getAppProperty returns null when the property is not defined, which the test below
            // covers.
            String appProperty = ((MIDlet) GameMIDlet.instance).getAppProperty("Spec_Url");
            if (appProperty == null || appProperty.length() == 0) {
                appProperty = " ";
            }
            ((MIDlet) GameMIDlet.instance).platformRequest(appProperty);
        } catch (Throwable _ex) {
        }
    }

    /**
     * Two layouts: with sharePrompt, a text line and two choice labels at the bottom corners;
     * otherwise a background image and three text lines over confirm and exit labels.
     */
    public void drawMoreGames() {
        clearScreen();
        // The prompt layout draws no image, so it does not need sheet 0 loaded.
        if (this.engine.sharePrompt) {
            this.graphics.setColor(255, 255, 255);
            this.graphics.drawString("wap.share.example\u5206\u4eab", this.centerX, this.centerY - 20, Graphics.HCENTER | Graphics.BOTTOM);
            this.graphics.drawString("\u662f", 5, this.screenHeight - 2, Graphics.LEFT | Graphics.BOTTOM);
            this.graphics.drawString("\u5426", this.screenWidth - 5, this.screenHeight - 2, Graphics.RIGHT | Graphics.BOTTOM);
        } else {
            // Needs image 14 of sheet 0, which drawSoundPrompt leaves in place when it frees
            // images 0 to 2.
            this.graphics.drawImage(this.images[0][14], 0, 0, 0);
            this.graphics.setColor(255, 255, 255);
            this.graphics.drawString("\u66f4\u591a\u7cbe\u5f69\u6e38\u620f", this.centerX, this.centerY - 20, Graphics.HCENTER | Graphics.BOTTOM);
            this.graphics.drawString("\u5c3d\u5728\u6e38\u620f\u9891\u9053", this.centerX, this.centerY, Graphics.HCENTER | Graphics.BOTTOM);
            this.graphics.drawString(" ", this.centerX, this.centerY + 20, Graphics.HCENTER | Graphics.BOTTOM);
            this.graphics.drawString("\u786e\u8ba4", 5, this.screenHeight - 2, Graphics.LEFT | Graphics.BOTTOM);
            this.graphics.drawString("\u9000\u51fa", this.screenWidth - 5, this.screenHeight - 2, Graphics.RIGHT | Graphics.BOTTOM);
        }
    }
}

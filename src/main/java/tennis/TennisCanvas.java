/*
 * Runs a one-player tennis game on a MIDP handset. The constructor starts a thread whose run
 * method sizes an off-screen buffer, then loads images, a bitmap font and sounds while drawing a
 * loading bar, then alternates between the menu loop runIntro and a fixed-order per-frame match
 * step. Positions are in world units: x across the court, y height, z along it, with the net at z
 * 0, player one on negative z and the opponent on positive z. They pass through projectToScreen
 * into the shared screenPos, are kept in hundredths of a pixel and drawn into backBuffer, which
 * paint copies to the display. Key events only set flags in keyStates, which the game thread
 * polls, while fields such as serving, rallyActive, pointEnded, server, serveSide and each
 * player's hitLast carry a point's state between handleInput, updatePlayerAnim, updateBall,
 * checkBallHit, checkBallBounds and updateScore. The inner SoundManager plays one sound slot at a
 * time, chosen by priority, and limitFrameRate ticks it once per frame.
 */
package tennis;

import com.nokia.mid.sound.Sound;
import com.nokia.mid.ui.DeviceControl;
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import unnamed.iMidlet;

/**
 * A full-screen canvas that is also the Runnable of its own gameThread, so all game logic and
 * drawing run on that thread while the system thread only delivers key events and paint calls.
 */
public class TennisCanvas extends FullCanvas implements Runnable {

    boolean running = false;
    /**
     * Loop condition of runMenu only; the main loop in run relies on inMenu and exitRequested
     * instead.
     */
    boolean menuActive = true;
    /**
     * When true, updateScore marks the demo finished after two games in total, drawScoreMessage
     * then shows the demo notice, and runIntro blinks a demo label.
     */
    boolean demoMode = false;
    boolean demoFinished = false;
    /**
     * Frames the demo notice has been counted; at 50 it resets and flags player one's game over.
     */
    int demoTimer = 0;
    /**
     * Loading countdown: initCanvas sets 100, each loading step takes off 10 (eight steps in
     * loadSprites and one in run, ending at 10), and drawLoadingBar fills (100 - loadProgress)
     * percent of the bar.
     */
    int loadProgress = 0;
    public SoundManager soundManager;
    Class canvasClass;
    public short framesPerSecond = 7;
    static final short MAX_SOUNDS = 100;
    InputStream inputStream;
    /**
     * Counts 0 to 10 once per drawScoreMessage call and wraps; values above 5 show the blinking
     * badge, so it is visible 5 frames out of every 11.
     */
    int blinkTimer = 0;
    /**
     * Set by checkMatchWin when player one takes three sets; updateScoring then moves round on one
     * stage and clears it.
     */
    boolean setOver = false;
    /**
     * Set by checkSetWin when a set is decided; while it is true and setOver is false,
     * updateScoring shows the set message. It is cleared when the next rally starts.
     */
    boolean setWon = false;
    /**
     * Added to every sprite and glyph position and to the back buffer size; initCanvas leaves both
     * at 0, so drawing starts at the display's top-left corner.
     */
    int offsetX = 0;
    int offsetY = 0;
    /**
     * Consecutive frames the ball has lain at height exactly 0 during a live point; checkBallStuck
     * restarts the rally once it passes 10.
     */
    int stuckCounter = 0;
    /**
     * Highest ball.power seen during the current serve phase, so the meter does not drop when
     * power is reset at contact; run zeroes it once rallyActive is false.
     */
    int powerLevel = 0;
    /**
     * True from resetRally until the serve starts, either by the serve key in handleInput or at
     * the racket contact frame in updatePlayerAnim. While it is true, updateServeTimer can fire
     * the opponent's serve and player one's x is held inside the serving half.
     */
    boolean serving = true;
    /**
     * Frames waited while the opponent is due to serve; at 70 updateServeTimer presses the serve
     * key for it, so with the 60 ms frame limit in run the opponent serves after at least about
     * 4.2 seconds.
     */
    int serveTimer = 0;
    /**
     * 0 or 1, selecting crowd sprite 117 or 118; animateCrowd flips it on every second call.
     */
    int crowdFrame = 0;
    int crowdDelay;
    int crowdDelayMax = 2;
    /**
     * False while loading, which makes loadImage redraw the loading screen after each image; set
     * once loadSprites or resetMatch has built the players.
     */
    boolean initialized = false;
    /**
     * Tournament stage, one of the literals quarti, semi, fin or vinto. It is compared with ==, so
     * it must only ever be assigned string literals, which Java interns.
     */
    public String round = "quarti";
    /**
     * Frames the championship progress screen has been drawn for the current stage; run stops
     * drawing it at 100.
     */
    public int roundProgress = 0;
    /**
     * Set by the championship menu entry; while false, the round advance in updateScoring is
     * followed by a full match reset.
     */
    public boolean championship = false;
    public boolean tiebreak = false;
    /**
     * Growing bar length for drawRoundProgress, capped per stage so that a finished bar matches
     * the fixed bar drawn for that stage later.
     */
    public int roundCounter = 0;
    /**
     * Extra frames added to the 40-frame pause after a point; updateScore sets it to 10, so
     * updateScoring starts the next rally after 50 frames.
     */
    public int endDelay = 0;
    /**
     * Side that won the most recent game (0 player one, 1 opponent); drawScoreMessage picks the
     * celebration from it.
     */
    public int winner = 0;
    /**
     * Court choice 0 to 2: it picks court sprite 0 to 2 during play and preview 4 to 6 in the
     * menu, and takes 10 units per step off the opponent's running speed in moveOpponent. The
     * tournament also sets it to the stage number.
     */
    public int roundIndex = 0;
    /**
     * 0 to 2, cycled from the menu, which shows it plus one. It raises the opponent's serve power,
     * running speed and chase window, and the odds of the first shot variant in chooseAiShot.
     */
    public int difficulty = 0;
    /**
     * Umpire sprite state; updateUmpire animates it when endPoint sets animating and draws it at
     * world x 6400, z 3200.
     */
    public Scoreboard umpire = new Scoreboard();
    /**
     * Font glyphs in charIndex order, slots 0 to 38, filled by loadFont; drawFontText reads their
     * widths, so every slot it reaches must be loaded.
     */
    public Image[] fontImages = new Image[100];
    /**
     * Set by updateScore when a game is decided and cleared when the next rally starts. It selects
     * the game message in updateScoring and, while set, stops checkBallBounds flipping serveSide
     * on a double bounce.
     */
    boolean gameWon = false;
    int lastTick = 0;
    /**
     * Slide-in positions, in hundredths of a pixel, of the two message sprites; drawScoreMessage
     * eases them toward their targets each frame and updateScoring restores these start values
     * after every point.
     */
    int effectX = 17600;
    int effectY = 20000;
    /**
     * Name of the opponent's planned return, s1a to s4b, set by updateShotType and read by
     * chooseAiShot with ==; only literals are assigned, so identity comparison matches.
     */
    public String shotType;
    /**
     * Random spin roll for the opponent's hit; 0 means not rolled yet, so updateHitState rolls
     * once per hit, and checkBallHit clears it when player one is hitting.
     */
    int jitter;
    /**
     * Set by updateBall on any frame where the ball was clamped to the arena edge.
     */
    public boolean outOfBounds = false;
    /**
     * Side serving the current game (0 player one, 1 opponent); updateScore swaps it on each
     * normal game won.
     */
    public int server = 0;
    /**
     * Which half the server stands in, 0 or 1. resetRally derives it from the parity of the points
     * played, and it picks the serving position, the serve's sideways direction and the service
     * box checkBallBounds accepts.
     */
    public int serveSide;
    /**
     * Side chosen by the point rules when a point ends; drawScoreMessage blinks that side's badge.
     */
    public int lastHitter;
    /**
     * True from endPoint until updateScoring starts the next rally. While set, handleInput ignores
     * the serve key, checkBallBounds does nothing and checkBallStuck keeps its counter at 0.
     */
    boolean pointEnded = false;
    /**
     * Time at the end of the last frame, from System.currentTimeMillis, used by limitFrameRate.
     */
    public long lastFrameTime;
    /**
     * Drawing gate checked by drawSprite, drawGlyph, drawCourtLine and paint. limitFrameRate
     * clears it after a frame that overran its budget, so that frame is not shown and the next one
     * skips drawing and can catch up.
     */
    public boolean canDraw;
    /**
     * Despite the names, predictLanding stores the predicted landing x and z in world units here.
     * drawTargetReticle later overwrites both with screen coordinates in hundredths, so within a
     * frame moveOpponent must read them before drawTargetReticle runs.
     */
    public int ballScreenX;
    public int ballScreenY;
    public int courtX;
    public int courtY;
    public int courtZ;
    /**
     * True during the serve phase: resetRally and the serve key set it, and checkBallBounds clears
     * it once either player is hitting or the ball has bounced, as does endPoint. Many rules treat
     * false as a rally in progress.
     */
    boolean rallyActive = false;
    /**
     * Scratch endpoints, in whole pixels, for drawCourtLines.
     */
    int lineX1 = 0;
    int lineY1 = 0;
    int lineX2 = 0;
    int lineY2 = 0;
    int spareCount;
    public DeviceControl deviceControl;
    /**
     * Side spin for the current hit, built by updateHitState: positive from player one's '5' key,
     * negative from '6', or a random value for the opponent. checkBallHit turns it into
     * ball.speedX.
     */
    public int spinOffset = 0;
    public Random random = new Random();
    public byte[] buffer;
    public int tempCount = 0;
    public long[] soundTimes = new long[MAX_SOUNDS];
    public long[] soundLengths = new long[MAX_SOUNDS];
    public int[] soundFlags = new int[MAX_SOUNDS];
    public long[] soundLastPlayed = new long[MAX_SOUNDS];
    public Sound[] sounds = new Sound[MAX_SOUNDS];
    public Sound currentSound;
    /**
     * Sound switch toggled from the menu; each soundManager.playSlot call in the play code checks
     * it first.
     */
    public boolean soundOn = true;
    public long lastSoundTime = 0;
    public int menuOption = 0;
    public int difficultyStep = 1;
    static Class classHolder = null;
    public int cameraX;
    public int cameraY;
    public int cameraZ;
    public int projScaleX;
    public int projScaleY;
    public int projDistance;
    public int screenCenterX;
    public int screenCenterY;
    /**
     * Shared two-element result of projectToScreen; each call overwrites it, so callers copy both
     * values before projecting again.
     */
    public int[] screenPos = new int[2];

    private final MIDlet midlet;
    public boolean exitRequested = false;
    /**
     * Graphics of backBuffer; all drawing goes here and paint copies the buffer to the screen.
     */
    public Graphics graphics;
    public Image backBuffer;
    /**
     * Built in a field initializer with this object as its Runnable and started by the
     * constructor.
     */
    public Thread gameThread = new Thread(this);
    public String title;
    /**
     * Frames since the point ended, counted by updateScoring; checkBallHit only allows hits while
     * it is 0.
     */
    public int pointTimer = 0;
    /**
     * Shared loop counter for clearKeys, consumeKeyPress, anyKeyPressed and waitKeyRelease;
     * because it is a field, none of these scans may run inside another.
     */
    public int index = 0;
    public int gameSpeed = 1;
    public int screenWidth;
    public int screenHeight;
    public int pendingX;
    public int pendingY;
    /**
     * Horizontal camera shift in hundredths of a pixel, added to the x of everything drawn on the
     * court. run sets it to minus player one's x, clamped to ±100 × (235 − screenWidth) / 2, which
     * is ±2950 on a 176-pixel-wide screen.
     */
    public int scrollOffset = 0;
    public int tryCount = 0;
    /**
     * Held-key flags indexed by the absolute key code, so negative and positive codes share the
     * array: -3 lands in slot 3 and KEY_NUM5 (53) in slot 53. Only codes of magnitude 0 to 99 have
     * a slot.
     */
    public volatile boolean[] keyStates = new boolean[100];
    /**
     * Image slots: 0 to 2 courts, 3 net, 4 to 6 court previews, 10 loading background, 11 to 41
     * player one's frames, 51 to 81 the opponent's (the same frames 40 slots later), 90 umpire,
     * and 100 upward menu, ball, effects, crowd and key help.
     */
    public Image[] sprites = new Image[120];
    /**
     * Index 0 is the human player on the near side (negative z), index 1 the opponent on the far
     * side.
     */
    public GameSettings[] players = new GameSettings[2];
    public Ball ball;
    /**
     * Shadow drawn under the ball; drawScene pins its height to 0 every frame, and the bounce
     * rules detect a bounce as ball.y equal to this height.
     */
    public Ball ballShadow;
    public DirectGraphics directGraphics;
    /**
     * 4500-byte scratch that readResourceBytes uses to count a resource's size chunk by chunk.
     */
    public byte[] readBuffer = new byte[4500];
    /**
     * Bytes of the ball image read by loadSprites; runIntro takes its length.
     */
    public byte[] ballImageData;
    public int animTimer = 0;
    /**
     * Menu cursor, 0 to 15000 in steps of 3000, one step per entry; it doubles as the cursor's y
     * offset in hundredths of a pixel and wraps at both ends.
     */
    public int menuPosition = 0;
    /**
     * Cycles 0, 90, 180, 270 in runIntro, one step every 6 frames.
     */
    int spinAngle = 0;
    /**
     * True while the menu is active: runIntro loops on it, handleInput routes the '1' and '4' keys
     * to the cursor, and resetMatch sets it to go back.
     */
    boolean inMenu = true;
    /**
     * Frame 0 to 3 of the celebration sprites 107 to 110, with animDelay as its 4-call delay, both
     * driven by drawCelebration.
     */
    int animIndex;
    int animDelay;
    static Class resourceClass = null;

    /**
     * Creates the sound manager and a back buffer the size of the screen plus offsets, and keeps
     * its Graphics; it must run before anything draws, which is why run calls it first.
     */
    public void initCanvas() {
        soundManager = new SoundManager();
        loadProgress = 100;
        title = "Tennis";
        screenWidth = this.getWidth();
        screenHeight = this.getHeight();

        if (screenWidth > 176) {
            offsetX = 0;
        }

        if (screenHeight > 208) {
            offsetY = 0;
        }

        animIndex = 0;
        animDelay = 3;
        backBuffer = Image.createImage(screenWidth + offsetX, screenHeight + offsetY);
        this.graphics = backBuffer.getGraphics();
    }

    /**
     * Loads every image into its fixed slot, shrinking loadProgress between groups, then builds
     * the umpire, both players and the ball in their starting places and hands the first serve to
     * player one through resetRally. Each world position is projected once so the first frame
     * already has screen coordinates.
     */
    public void loadSprites() {
        this.loadImage(0, "/campi/campo1.gif");
        this.loadImage(1, "/campi/campo2.gif");
        this.loadImage(2, "/campi/campo3.gif");
        this.loadImage(3, "/campi/rete.gif");
        loadProgress -= 10;
        this.loadImage(4, "/campi/campo1b.gif");
        this.loadImage(5, "/campi/campo2b.gif");
        this.loadImage(6, "/campi/campo3b.gif");
        this.loadImage(7, "/effect/biondo.gif");
        this.loadImage(8, "/effect/moro.gif");
        this.loadImage(9, "/effect/tabellone.gif");
        this.loadImage(11, "/attesa/attesa1.gif");
        this.loadImage(12, "/attesa/attesa2.gif");
        this.loadImage(13, "/attesa/attesa3.gif");
        loadProgress -= 10;
        this.loadImage(14, "/attesa/attesa4.gif");
        this.loadImage(15, "/attesa/attesa5.gif");
        this.loadImage(16, "/attesa/attesa6.gif");
        this.loadImage(17, "/attesa/attesa7.gif");
        this.loadImage(18, "/cammina/cammina1.gif");
        this.loadImage(19, "/cammina/cammina2.gif");
        this.loadImage(20, "/cammina/cammina1.gif");
        this.loadImage(21, "/cammina/cammina2.gif");
        loadProgress -= 10;
        this.loadImage(22, "/servizio/servizio1.gif");
        this.loadImage(23, "/servizio/servizio2.gif");
        this.loadImage(24, "/servizio/servizio3.gif");
        this.loadImage(25, "/servizio/servizio4.gif");
        this.loadImage(26, "/servizio/servizio5.gif");
        this.loadImage(27, "/servizio/servizio6.gif");
        this.loadImage(28, "/servizio/servizio7.gif");
        this.loadImage(29, "/servizio/servizio8.gif");
        this.loadImage(30, "/dritto/dritto1.gif");
        this.loadImage(31, "/dritto/dritto2.gif");
        this.loadImage(32, "/dritto/dritto3.gif");
        this.loadImage(33, "/dritto/dritto4.gif");
        this.loadImage(34, "/dritto/dritto5.gif");
        this.loadImage(35, "/dritto/dritto6.gif");
        loadProgress -= 10;
        this.loadImage(36, "/rovescio/rovescio1.gif");
        this.loadImage(37, "/rovescio/rovescio2.gif");
        this.loadImage(38, "/rovescio/rovescio3.gif");
        this.loadImage(39, "/rovescio/rovescio4.gif");
        this.loadImage(40, "/rovescio/rovescio5.gif");
        this.loadImage(41, "/rovescio/rovescio6.gif");
        // opponent sprites
        this.loadImage(51, "/attesa2/attesa1.gif");
        this.loadImage(52, "/attesa2/attesa2.gif");
        this.loadImage(53, "/attesa2/attesa3.gif");
        this.loadImage(54, "/attesa2/attesa4.gif");
        this.loadImage(55, "/attesa2/attesa5.gif");
        this.loadImage(56, "/attesa2/attesa6.gif");
        this.loadImage(57, "/attesa2/attesa7.gif");
        loadProgress -= 10;
        this.loadImage(58, "/cammina2/cammina1.gif");
        this.loadImage(59, "/cammina2/cammina2.gif");
        this.loadImage(60, "/cammina2/cammina1.gif");
        this.loadImage(61, "/cammina2/cammina2.gif");
        this.loadImage(62, "/servizio2/servizio1.gif");
        this.loadImage(63, "/servizio2/servizio2.gif");
        this.loadImage(64, "/servizio2/servizio3.gif");
        this.loadImage(65, "/servizio2/servizio4.gif");
        this.loadImage(66, "/servizio2/servizio5.gif");
        this.loadImage(67, "/servizio2/servizio6.gif");
        this.loadImage(68, "/servizio2/servizio7.gif");
        this.loadImage(69, "/servizio2/servizio8.gif");
        loadProgress -= 10;
        this.loadImage(70, "/dritto2/dritto1.gif");
        this.loadImage(71, "/dritto2/dritto2.gif");
        this.loadImage(72, "/dritto2/dritto3.gif");
        this.loadImage(73, "/dritto2/dritto4.gif");
        this.loadImage(74, "/dritto2/dritto5.gif");
        this.loadImage(75, "/dritto2/dritto6.gif");
        this.loadImage(76, "/rovescio2/rovescio1.gif");
        this.loadImage(77, "/rovescio2/rovescio2.gif");
        this.loadImage(78, "/rovescio2/rovescio3.gif");
        this.loadImage(79, "/rovescio2/rovescio4.gif");
        this.loadImage(80, "/rovescio2/rovescio5.gif");
        this.loadImage(81, "/rovescio2/rovescio6.gif");
        loadProgress -= 10;
        this.loadImage(90, "/arbitro/arbitro1.gif");
        this.loadImage(94, "/effect/moro+.gif");
        this.loadImage(95, "/effect/biond+.gif");
        this.loadImage(100, "/effect/Menu_01.gif");
        this.loadImage(101, "/effect/palla1.png");
        this.loadImage(102, "/effect/palla.gif");
        this.loadImage(103, "/effect/ombra.gif");
        this.loadImage(104, "/effect/mirino.gif");
        this.loadImage(105, "/effect/giocostop.gif");
        this.loadImage(106, "/effect/pallafuoco.gif");
        this.loadImage(107, "/effect/flesso1.gif");
        loadProgress -= 10;
        this.loadImage(108, "/effect/flesso2.gif");
        this.loadImage(109, "/effect/flesso3.gif");
        this.loadImage(110, "/effect/flesso4.gif");
        this.loadImage(111, "/effect/palla1.png");
        this.loadImage(112, "/effect/mask1.gif");
        this.loadImage(113, "/effect/mask1.gif");
        this.loadImage(114, "/effect/mask1.gif");
        this.loadImage(115, "/effect/coppa1.gif");
        this.loadImage(117, "/campi/pubblico1.gif");
        this.loadImage(118, "/campi/pubblico2.gif");
        this.loadImage(119, "/effect/keys.gif");
        // Also keeps the raw bytes of the ball image for the menu.
        ballImageData = readResourceBytes("/effect/palla1.png");
        // Glyphs for drawFontText; they must be loaded before any score or menu text is drawn.
        loadFont(0, "/font/font_01");
        // Umpire start: idle on frame 90, outside the 4600 sideline at x 6400 and level with z
        // 3200.
        try {
            umpire.animating = 0;
            umpire.frame = 90;
            umpire.frameTimer = 7;
            umpire.frameDelay = 7;
            umpire.x = 6400;
            umpire.z = 3200;
            umpire.y = 0;
            // A player's screenX and screenY are in hundredths of a pixel.
            GameSettings playerOne = new GameSettings();
            // Player one starts idle at x -2000 near its baseline at z -11500; resetRally below
            // moves it to the serving spot.
            playerOne.animState = 1;
            playerOne.x = -2000; // x
            playerOne.z = -11500; // z
            projectToScreen(playerOne.x, 0, playerOne.z);
            // screenPos is in pixels, so times 100 gives the hundredths drawSprite expects. For
            // this spot on a 176 × 208 screen, projectToScreen gives (55, 198).
            playerOne.screenX = screenPos[0] * 100;
            playerOne.screenY = screenPos[1] * 100;
            playerOne.sprite = 11;
            playerOne.frameTimer = 2;
            playerOne.frameDelay = 2;
            playerOne.spinFrames = 0;
            playerOne.human = true;
            playerOne.hitting = false; // hit state
            playerOne.hitLast = false; // last hitter
            playerOne.serving = true; // serve state
            playerOne.serveAttempt = 0; // serve attempt
            playerOne.games = 0; // game score
            playerOne.sets = 0; // set score
            // initialize ball
            ball = new Ball(102);
            ball.aFlag = false;
            ball.x = 0; // x
            ball.z = 11000; // z
            projectToScreen(ball.x, 0, ball.z);
            ball.screenX = screenPos[0] * 100; // screen x
            ball.screenY = screenPos[1] * 100; // screen y
            ball.speedX = 0; // x velocity
            ball.speedZ = 800; // z velocity
            ball.speedY = 4000;
            ball.y = 1500; // y
            // Sprite 103 follows the ball's x and z on the ground.
            ballShadow = new Ball(103);
            ballShadow.x = ball.x;
            ballShadow.z = ball.z;
            projectToScreen(ballShadow.x, 0, ballShadow.z);
            ballShadow.screenX = screenPos[0] * 100;
            ballShadow.screenY = screenPos[1] * 100;
            // initialize the opponent
            GameSettings opponent = new GameSettings();
            // The opponent mirrors player one on the far side, at x 2000 and z 12500, starting on
            // idle frame 51.
            opponent.animState = 1;
            opponent.x = 2000; // x
            opponent.z = 12500; // z
            projectToScreen(opponent.x, 0, opponent.z);
            opponent.screenX = screenPos[0] * 100;
            opponent.screenY = screenPos[1] * 100;
            opponent.sprite = 51;
            opponent.frameTimer = 2;
            opponent.frameDelay = 2;
            opponent.spinFrames = 0;
            opponent.human = false;
            opponent.hitting = false; // hit state
            opponent.hitLast = false; // last hitter
            opponent.serving = false; // serve state
            opponent.serveAttempt = 0; // serve attempt
            opponent.games = 0; // game score
            opponent.sets = 0; // set score
            // We can now add the players in the game.
            players[0] = playerOne;
            players[1] = opponent;
            server = 0; // player one serve
            serveSide = 0;
            // Positions the players and ball for player one's first serve; server is 0, so
            // resetRally uses side 0.
            resetRally(0);
            // From here loadImage no longer redraws the loading screen.
            initialized = true;
        } catch (NullPointerException nullpointerexception) {
            // On a NullPointerException the setup stops here with initialized still false.
            return;
        }

    }

    /**
     * Loads one image into sprites[spriteIndex]; a failed load is only logged and leaves the slot
     * as it was. While still loading it also redraws the background from slot 10 and the progress
     * bar and forces a repaint, so the bar advances image by image.
     */
    public void loadImage(int spriteIndex, String path) {
        try {
            try {
                sprites[spriteIndex] = Image.createImage(path);
            } catch (NullPointerException e) {
                System.out.println(new StringBuffer().append("Load Error:").append(path).toString());
            }
        } catch (IOException _ex) {
            System.out.println(new StringBuffer().append("Load Error:").append(path).toString());
        }
        if (initialized == false) {
            // canDraw may still hold its default false here, so it is forced on for the loading
            // screen.
            canDraw = true;
            drawSprite(10, 0, 0);
            drawLoadingBar();
            this.serviceRepaints();
            this.repaint();
        }
    }

    /**
     * Draws a white frame and a red fill near the bottom of the screen, in whole pixels. With a
     * 176-pixel width and loadProgress 60, the fill is (40 × 155) / 100 = 62 pixels wide.
     */
    public void drawLoadingBar() {
        graphics.setColor(255, 255, 255);
        graphics.drawRect(10, (screenHeight - 40), (screenWidth - 22), 10);
        graphics.setColor(255, 0, 0);
        graphics.fillRect(11, (screenHeight - 40) + 1, ((100 - loadProgress) * (screenWidth - 21)) / 100, 9);
    }

    /**
     * Draws with the system font in plain pixels, unlike the sprite methods; when center is true
     * the text is centred across the screen and x is ignored.
     */
    public void drawText(String s, int x, int y, int r, int g, int b, boolean center) {
        graphics.setColor(r, g, b);
        if (center == false) {
            this.graphics.drawString(s, x, y, Graphics.TOP | Graphics.LEFT);
        } else if (center == true) {
            this.graphics.drawString(s, (screenWidth / 2) + offsetX, y + offsetY, Graphics.TOP | Graphics.HCENTER);
        }
    }

    /**
     * Clears every key flag; run calls it once after loading so keys pressed during it do not act.
     */
    public void clearKeys() {
        index = 0;
        while (index <= keyStates.length - 1) {
            try {
                keyStates[index] = false;
            } catch (NullPointerException _ex) {
            }
            index++;
        }
    }

    /**
     * Positions are in hundredths of a pixel, cut down to pixels by integer division, so 1650
     * draws at 16 and -50 at 0; the image's top-left corner goes at that point. Nothing is drawn
     * while canDraw is false.
     */
    public void drawSprite(int spriteId, int x, int y) {
        if (canDraw == true) {
            this.graphics.drawImage(sprites[spriteId], (x / 100) + offsetX, (y / 100) + offsetY, Graphics.TOP | Graphics.LEFT);
        }
    }

    public void setClip(int x, int y, int width, int height) {
        graphics.setClip(x, y, width, height);
    }

    /**
     * Copies the finished back buffer to the display; while canDraw is false it draws nothing, so
     * the previous picture stays.
     */
    protected void paint(Graphics canvasGraphics) {
        if (canDraw == true) {
            canvasGraphics.drawImage(backBuffer, 0, 0, Graphics.TOP | Graphics.LEFT);
        }
    }

    /**
     * Called on the system thread; it only sets a flag, which the game thread reads on its next
     * frame. Math.abs folds negative key codes onto small slots, so -4 lands in slot 4.
     */
    protected void keyPressed(int keyCode) {
        keyStates[Math.abs(keyCode)] = true;
    }

    /**
     * Counts frames the ball spends at height exactly 0 while a point is live and, after 11 in a
     * row, zeroes the serve power and restarts the rally with the current server. updateBall calls
     * it before moving the ball, so it sees last frame's height.
     */
    public void checkBallStuck() {
        if ((ball.y == 0) & (pointEnded == false)) {
            stuckCounter++;
        } else {
            stuckCounter = 0;
        }
        if (stuckCounter > 10) {
            ball.power = 0;
            stuckCounter = 0;
            resetRally(server);
        }
    }

    /**
     * Scans from slot 0, clears the first held key found and returns true, or returns false when
     * none is held; the key help screen in handleInput polls it to wait for any press.
     */
    public boolean consumeKeyPress() {
        index = 0;
        do {
            if (index >= keyStates.length) {
                return false;
            }
            if (keyStates[index]) {
                keyStates[index] = false;
                return true;
            }
            index++;
        } while (true);
    }

    /**
     * Returns true if any flag is set, without clearing it; updatePlayerAnim uses it to keep the
     * walk cycle going while a key is held.
     */
    public boolean anyKeyPressed() {
        index = 0;
        do {
            if (index >= keyStates.length) {
                return false;
            }
            if (keyStates[index]) {
                return true;
            }
            index++;
        } while (true);
    }

    /**
     * Busy-waits on the game thread until each held key has been released, slot by slot. It
     * depends on keyReleased, called on the system thread, clearing the flags, and the game is
     * frozen until then. Menu moves use it so one press moves the cursor one step.
     */
    public void waitKeyRelease() {
        index = 0;
        do {
            if (index >= keyStates.length) {
                return;
            }
            while (keyStates[index]) {
            }
            index++;
        } while (true);
    }

    /**
     * Mirror of keyPressed; clears the flag at the same absolute index.
     */
    protected void keyReleased(int keyCode) {
        keyStates[Math.abs(keyCode)] = false;
    }

    /**
     * Drives the opponent's serve. When player one is server it clears the opponent's serving
     * flag; when the opponent is due to serve it keeps player one out of the hit state, counts
     * frames and, at 70, presses the serve key for it with power 3 + 2 × difficulty, except that
     * difficulty 1 gives 3. On difficulty 2 that is 7.
     */
    public void updateServeTimer() {
        if (server == 0) {
            players[1].serving = false;
        }
        if ((players[1].serving) & (serving)) {
            players[0].hitting = false;
            serveTimer++;
            pointEnded = false;
            if (serveTimer >= 70) {
                pointTimer = 0;
                // Setting the serve key's flag lets handleInput, which runs right after, start the
                // serve as if the key were pressed; updatePlayerAnim clears the flag at contact.
                keyStates[KEY_NUM7] = true;
                if (difficulty != 1) {
                    ball.power = 3 + (difficulty * 2);
                } else {
                    ball.power = 3;
                }
                serveTimer = 0;
            }
        }
    }

    /**
     * Reads keyStates once per frame. Indexes are absolute MIDP key codes, and each action also
     * accepts a second, small code.
     */
    public void handleInput() {
        // The serve key only acts outside the menu and while a point is live; updateServeTimer
        // runs here so its simulated press is seen in the same call.
        if (!inMenu && !pointEnded) {
            updateServeTimer();
            // KEY_NUM7 or small code 5 starts the serve once, since serving is then cleared: with
            // no charged power the ball is sent down at -20000, and whichever player is serving
            // and on an idle frame switches to the serve animation.
            if ((keyStates[KEY_NUM7]) | (keyStates[5])) {
                if (serving == true) {
                    if (ball.power == 0) {
                        ball.speedY = -20000;
                    }
                    if ((players[0].serving) & ((players[0].sprite >= 11) & (players[0].sprite <= 17))) {
                        players[0].animState = 3;
                        players[0].sprite = 22;
                    } else if ((players[1].serving) & ((players[1].sprite >= 51) & (players[1].sprite <= 57))) {
                        players[1].animState = 3;
                        players[1].sprite = 62;
                    }
                    // From here the serve phase is on and the key no longer restarts it.
                    rallyActive = true;
                    serving = false;
                }
                // holding fire charges the serve power
                if (rallyActive & (server == 0) & (players[0].hitLast == false)) {
                    // Each frame the key is held adds 1 to the serve power, up to 100, until
                    // player one's serve leaves the racket and hitLast turns true;
                    // updatePlayerAnim reads the power at contact and resets it to 0.
                    ball.power++;
                    if( players[1].serving )
                    {
                        ball.power = 3+(difficulty*4);
                    }
                    if( ball.power > 100 )
                    {
                        ball.power = 100;
                    }
                }
            }
        }
        // KEY_NUM1 or code 1: in play it steps player one 250 toward the net (z up) and starts the
        // walk frames, unless waiting to serve; in the menu it moves the cursor up one entry,
        // wrapping from the first entry to the sixth at 15000.
        if ((keyStates[KEY_NUM1]) | (keyStates[1])) {
            if (inMenu == false) {
                if (players[0].animState != 6) {
                    players[0].prevZ = players[0].z;
                    players[0].z += 250;
                    players[0].sprite = 18;
                    players[0].animState = 2;
                }
            } else if (inMenu == true) {
                menuPosition -= 3000;
                if (menuPosition < 0) {
                    menuPosition = 3000 * 5;
                }
                waitKeyRelease();
            }
        }
        // KEY_NUM5 or code 3 steps player one 250 to the left (x down) unless it is hitting or in
        // the serve swing; the walk frames start in any state except waiting to serve.
        if ((keyStates[KEY_NUM5]) | (keyStates[3])) {
            if (players[0].hitting == false & players[0].animState != 3) {
                players[0].prevX = players[0].x;
                players[0].x -= 250;
            }
            if (players[0].animState != 6) {
                players[0].sprite = 18;
                players[0].animState = 2;
            }
        }
        // KEY_NUM4 or code 2: in play it steps player one 200 back from the net; in the menu it
        // moves the cursor down one entry, wrapping from 15000 back to 0.
        if ((keyStates[KEY_NUM4]) | (keyStates[2])) {
            if (inMenu == false) {
                if (players[0].animState != 6) {
                    players[0].prevZ = players[0].z;
                    players[0].z -= 200;
                    players[0].sprite = 18;
                    players[0].animState = 2;
                }
            } else if (inMenu == true) {
                menuPosition += 3000;
                if (menuPosition > 3000 * 5) {
                    menuPosition = 0;
                }
                waitKeyRelease();
            }
        }
        // KEY_NUM6 or code 4 steps player one 200 to the right, under the same limits as KEY_NUM5.
        if ((keyStates[KEY_NUM6]) | (keyStates[4])) {
            if (players[0].hitting == false & players[0].animState != 3) {
                players[0].prevX = players[0].x;
                players[0].x += 200;
            }
            if (players[0].animState != 6) {
                players[0].sprite = 18;
                players[0].animState = 2;
            }
        }
        // '#' waits for release, then in the menu leaves it and asks run to exit after the current
        // frame; during play it resets the match and returns to the menu.
        if ( keyStates[KEY_POUND]) {
            waitKeyRelease();
            if (inMenu) {
                inMenu = false;
                exitRequested = true;
            } else {
                resetMatch();
            }
        }
        // Menu select on KEY_NUM0 or code 5 (code 5 also serves during play). After release the
        // cursor picks the action: 0 single match, 3000 championship, 6000 cycles the court 0 to
        // 2, 9000 cycles difficulty 0 to 2, 12000 toggles sound, 15000 shows the keys image.
        if ( (keyStates[KEY_NUM0]) | (keyStates[5])) {
            if (inMenu) {
                waitKeyRelease();
                if (menuPosition == 0) {
                    inMenu = false;
                }
                if (menuPosition == 3000) {
                    championship = true;
                    inMenu = false;
                }
                if (menuPosition == 6000) {
                    roundIndex++;
                    if (roundIndex > 2) {
                        roundIndex = 0;
                    }
                }
                if (menuPosition == 9000) {
                    difficulty++;
                    if (difficulty > 2) {
                        difficulty = 0;
                    }
                }
                if (menuPosition == 12000) {
                    soundOn = !soundOn;
                }

                if (menuPosition == 15000) {
                    // Shows the keys image and waits for a new key: the select key was already
                    // released above, so consumeKeyPress only returns on a fresh press.
                    this.drawSprite(119, 0, 0);
                    this.repaint();
                    do {
                    } while (!consumeKeyPress());
                    waitKeyRelease();
                }
            }
        }

    }

    /**
     * One physics step per frame. The vertical speed speedY is kept at 100 times the per-frame
     * height change, so gravity of 1200 takes 12 units off the climb each frame. The previous x,
     * height and z are saved first so that a net touch can restore them.
     */
    public void updateBall() {
        // Runs before the move, so it sees the height from the previous frame.
        checkBallStuck();
        // Predicts from the state before moving, so the landing point describes the flight as it
        // stood at the start of this frame.
        predictLanding(ball.x, ball.y, ball.z, ball.speedX, ball.speedY, ball.speedZ);
        // The previous position lets the net test see a crossing and put the ball back on its own
        // side.
        ball.prevX = ball.x;
        ball.prevY = ball.y;
        ball.prevZ = ball.z;
        ball.x += ball.speedX;
        ball.z += ball.speedZ;
        ball.speedY -= 1200; // gravity
        // floor
        ball.y += ball.speedY / 100;
        // A bounce reverses the vertical speed keeping 90 percent: for example height 20 with
        // speedY -3000 after gravity ends at -10, so the height becomes 0 and speedY 2700.
        if (ball.y < 0) {
            ball.speedY = -((ball.speedY * 9) / 10);
            ball.y = 0;
            if( ( soundOn ) )
            {
                // Bounce sound on slot 4, played once; its slot priority of 20 is the lowest of
                // the four, so it cannot cut in over slots 1 to 3.
                soundManager.playSlot(4, 11025, 100, 1);
            }
        }
        // Net
        if (ball.y < 1100 & ball.z * ball.prevZ < 0) {
            // A net touch is the ball crossing z 0 between frames (z and prevZ of opposite sign)
            // below height 1100; a ball exactly on z 0 in either frame gives a product of 0 and
            // does not count. Positions near ±14000 keep the product well below 2^31. The ball
            // goes back on its side with half its speed along the court, a quarter across, and its
            // vertical speed reversed at two thirds.
            ball.x = ball.prevX;
            ball.z = ball.prevZ;
            ball.speedZ /= 2;
            ball.speedX /= 4;
            ball.speedY = -((ball.speedY * 2) / 3);
            // We check if the ball bounces out of the court
            if (rallyActive) {
                // && binds tighter than |, so this reads (player one hit last and the ball is back
                // on its side) or the ball is beyond z 11500; either way the net touch counts
                // against player one's serve.
                if ((players[0].hitLast) && (ball.z <= 0) | (ball.z > 11500)) {
                    lastHitter = 1;
                    // On a second serve (attempt 2) the attempt moves to 3, the opponent gains the
                    // point and the serving half flips; otherwise only the attempt count rises.
                    if (players[server].serveAttempt == 2) {
                        players[server].serveAttempt++;
                        players[1].points++;
                        serveSide = 1 - serveSide;
                        endPoint(1);
                    } else {
                        players[server].serveAttempt++;
                    }
                    endPoint(1);
                }
                // The same rule for the opponent's shots, whose own side is z above 0; its else
                // branch counts a net touch at ground level after a bounce as a serve attempt,
                // giving the opponent the point on a second serve.
                if (players[1].hitLast) {
                    if ((ball.z > 0) | (ball.z < -11500)) {
                        lastHitter = 0;
                        if (players[server].serveAttempt == 2) {
                            players[server].serveAttempt++;
                            serveSide = 1 - serveSide;
                            players[0].points++;
                            endPoint(0);
                        } else {
                            players[server].serveAttempt++;
                        }
                        endPoint(0);
                    } else if (ball.bounced && (ball.y == ballShadow.y)) {
                        if (players[server].serveAttempt == 2) {
                            players[server].serveAttempt++;
                            serveSide = 1 - serveSide;
                            players[1].points++;
                            endPoint(1);
                        } else {
                            players[server].serveAttempt++;
                        }
                    }
                }
            } else {
                // Outside the serve phase a net touch only counts when it happens at ground level
                // after a bounce, with the same second-serve rule.
                if (ball.bounced && (ball.y == ballShadow.y)) {
                    if (players[server].serveAttempt == 2) {
                        players[server].serveAttempt++;
                        serveSide = 1 - serveSide;
                        players[1].points++;
                        endPoint(1);
                    } else {
                        players[server].serveAttempt++;
                    }
                }
            }
            // A ball still below 900 after the net touch bounces back off the net: all three
            // speeds are reversed, so it heads back toward the hitter.
            if (ball.y < 900) {
                ball.speedZ = -ball.speedZ;
                ball.speedX = -ball.speedX;
                ball.speedY = -ball.speedY;
            }
        }

        // Keeps the ball inside the arena box: ±14000 along the court and ±6000 across.
        outOfBounds = false;

        if (ball.z > 14000) {
            outOfBounds = true;
            ball.z = 14000;
        }

        if (ball.z < -14000) {
            outOfBounds = true;
            ball.z = -14000;
        }

        if (ball.x > 6000) {
            outOfBounds = true;
            ball.x = 6000;
        }

        if (ball.x < -6000) {
            outOfBounds = true;
            ball.x = -6000;
        }

        // At a wall the horizontal speeds reverse at half strength and the vertical speed halves:
        // speedZ 900 into z 14000 leaves at -450.
        if (outOfBounds == true) {
            ball.speedZ = -ball.speedZ / 2;
            ball.speedX = -ball.speedX / 2;
            ball.speedY /= 2;
        }
    }

    // Simulates the flight until the ball touches the ground and stores the landing point.
    public void predictLanding(int px0, int py0, int pz0, int sx, int sy, int sz) {
        // Steps the same integer physics as updateBall, without net or bounces, until the height
        // is 0 or below; the loop always ends because sy drops by 1200 each step, and a ball
        // already on the ground returns its start point. Example: from height 1500 with sy 7000
        // and sz 800 it lands after 23 steps, 18400 further along z, so a shot struck at z -11500
        // lands at 6900.
        while (py0 > 0) {
            px0 += sx;
            pz0 += sz;
            sy -= 1200;
            py0 += sy / 100;
        }
        // World x and z, despite the field names.
        ballScreenX = px0;
        ballScreenY = pz0;
    }

    /**
     * Asks for a full-screen repaint and waits for it, only when this frame is being drawn.
     */
    public void repaintRegion() {
        if (canDraw == true) {
            this.repaint(0, 0, screenWidth, screenHeight);
            this.serviceRepaints();
        }
    }

    /**
     * Holds each frame to at least delayTime ms since the previous call by spinning on the clock.
     * A frame that finished early is drawn (canDraw true); one that already overran turns drawing
     * off for this frame's repaint and the next frame. With a delay of 60 and 45 ms of work it
     * spins 15 ms. The sound estimate is ticked by the nominal delay, not the measured time.
     */
    public void limitFrameRate(long delayTime) {
        long timePassed = System.currentTimeMillis() - lastFrameTime;

        if (timePassed < delayTime) {
            while (timePassed < delayTime) {
                timePassed = System.currentTimeMillis() - lastFrameTime;
            }
            canDraw = true;
        } else {
            canDraw = false;
        }

        soundManager.tickSound((int) delayTime);
        lastFrameTime = System.currentTimeMillis();
    }

    /**
     * Decides whether the given side strikes the ball this frame and sets its outgoing flight,
     * then handles the spin phase that follows a hit. A hit needs the player not already hitting,
     * no point pause, the ball within 1000 along z and 800 across, below height 2500 and moving
     * toward that player. Player one's keys pick its shot; the opponent's comes from
     * updateShotType and chooseAiShot.
     */
    public void checkBallHit(int side) {
        if ((players[side].hitting == false) & (pointTimer == 0)) {
            if (((ball.z <= players[side].z + 1000) &
                    (ball.z >= players[side].z - 1000)) &
                    (ball.y < 2500)) {
                // The last term reads speedZ < 0 for side 0 (ball coming toward the near
                // player) and speedZ < 2 * speedZ, i.e. speedZ > 0, for side 1.
                if (((ball.x >= players[side].x - 800) &
                        (ball.x <= players[side].x + 800)) &
                        (ball.speedZ < 2 * side * ball.speedZ)) {
                    players[side].animState = chooseStroke(side);
                    // With & binding tighter than |, this passes whenever chooseStroke picked a
                    // forehand or backhand, and for an idle pick only outside the serve phase.
                    if (((players[side].animState != 1) | (players[side].animState != 2) & (rallyActive == false))) {
                        // The hitter becomes the last hitter and enters the hit state, both
                        // serving flags clear and the ball counts as not yet bounced.
                        players[side].hitLast = true;
                        players[1 - side].hitLast = false;
                        players[side].hitting = true;// hit state
                        players[1 - side].hitting = false;// hit state
                        spinOffset = 0;
                        ball.bounced = false;
                        players[0].serving = false;
                        players[1].serving = false;
                        // The ball's speed along the court is reversed first; for player one it is
                        // then replaced by the chosen shot.
                        ball.speedZ = -ball.speedZ;
                        if (players[0].hitLast) {
                            // Player one's shot: KEY_NUM1 held gives a fast low ball (speedZ 1250,
                            // speedY 450), KEY_NUM4 a slow high one (300, 18000), otherwise the
                            // standard shot (800, 7000). Only side 0 reaches this block, so the
                            // sign factor is +1, toward the far side.
                            if ((keyStates[KEY_NUM1]) | (keyStates[1])) {
                                ball.speedZ = 1250 * (1 - (side * 2));
                                ball.speedY = 450;
                            } else if ((keyStates[KEY_NUM4]) | (keyStates[2])) {
                                ball.speedZ = 300 * (1 - (side * 2));
                                ball.speedY = 18000;
                            } else if ((keyStates[KEY_NUM1] == false) | (keyStates[KEY_NUM6] == false)) {
                                ball.speedZ = 800 * (1 - (side * 2));
                                ball.speedY = 7000;
                            }
                        }
                        // The opponent chooses its return from both players' court quarters.
                        if (players[1].hitLast) {
                            players[1].spinFrames = 0;
                            updateShotType();
                            chooseAiShot();
                        }
                        // Every hit leaves from height 1500 with no sideways speed; spin adds
                        // sideways speed during the following frames.
                        ball.y = 1500;
                        ball.speedX = 0;
                    }
                }
            } else {
                // Out of reach: the hit state ends.
                players[side].hitting = false;// hit state
            }
        }
        // Player one's hit state wins over the opponent's, and clearing jitter lets the opponent
        // roll fresh spin on its next hit.
        if (players[0].hitting) {
            players[1].hitting = false;// hit state
            jitter = 0;
        }
        // Spin phase, after the serve phase and while neither player is serving: holding '5' or
        // '6' bends player one's shot with speedX = -(spinOffset × 8), so spin 20 gives -160 per
        // frame. The opponent's spin adds 2 × spinOffset only while its sideways speed is under 35
        // in size.
        if (rallyActive == false && ((players[0].serving == false) & (players[1].serving == false))) {
            if ((((keyStates[KEY_NUM5]) | (keyStates[3])) | ((keyStates[KEY_NUM6]) | (keyStates[4])))
                    & (rallyActive == false & side == 0)) {
                updateHitState(0);
                ball.speedX = -(spinOffset * 8);
            } else if (rallyActive == false & side == 1 & players[1].hitting) {
                updateHitState(1);
                if (ball.speedX > -35 & ball.speedX < 35) {
                    ball.speedX -= (spinOffset * 2);
                }
            }
        }
    }

    /**
     * Sets the opponent's return from shotType. Each shot draws 0 to 3 ((nextInt() >>> 1) keeps it
     * non-negative) and takes its first variant when the draw is at most 1 + difficulty: half the
     * time on difficulty 0, three times in four on 1, always on 2. The variants differ only in
     * sideways speed (0 or ±10). Speed along the court eases with depth: an s1 return from z 11500
     * is -800, from z 8500 it is -800 + 3000 / 30 = -700. A shotType matching none leaves the
     * speeds as checkBallHit set them.
     */
    public void chooseAiShot() {
        if (shotType == "s1a") {
            int a = (this.random.nextInt() >>> 1) % 4;
            if (a <= 1 + difficulty) {
                ball.speedZ = -800 + (11500 - players[1].z) / 30;
                ball.speedY = 7000;
                ball.speedX = -10;
            } else {
                ball.speedZ = -800 + (11500 - players[1].z) / 30;
                ball.speedY = 7000;
                ball.speedX = 0;
            }
        }
        if (shotType == "s1b") {
            int a = (this.random.nextInt() >>> 1) % 4;
            if (a <= 1 + difficulty) {
                ball.speedZ = -800 + (11500 - players[1].z) / 30;
                ball.speedY = 7000;
                ball.speedX = 0;
            } else {
                ball.speedZ = -800 + (11500 - players[1].z) / 30;
                ball.speedY = 7000;
                ball.speedX = 10;
            }
        }
        // s2 shots are low and fast: speedY 700 on a base of -1200 along the court.
        if (shotType == "s2a") {
            int a = (this.random.nextInt() >>> 1) % 4;
            if (a <= 1 + difficulty) {
                ball.speedZ = -1200 + (11500 - players[1].z) / 30;
                ball.speedY = 700;
                ball.speedX = 0;
            } else {
                ball.speedZ = -1200 + (11500 - players[1].z) / 30;
                ball.speedY = 700;
                ball.speedX = -10;
            }
        }
        if (shotType == "s2b") {
            int a = (this.random.nextInt() >>> 1) % 4;
            if (a <= 1 + difficulty) {
                ball.speedZ = -1200 + (11500 - players[1].z) / 30;
                ball.speedY = 700;
                ball.speedX = 10;
            } else {
                ball.speedZ = -1200 + (11500 - players[1].z) / 30;
                ball.speedY = 700;
                ball.speedX = 0;
            }
        }
        if (shotType == "s3a") {
            int a = (this.random.nextInt() >>> 1) % 4;
            if (a <= 1 + difficulty) {
                ball.speedZ = -800 + (11500 - players[1].z) / 30;
                ball.speedY = 7000;
                ball.speedX = 0;
            } else {
                ball.speedZ = -800 + (11500 - players[1].z) / 30;
                ball.speedY = 7000;
                ball.speedX = -10;
            }
        }
        if (shotType == "s3b") {
            int a = (this.random.nextInt() >>> 1) % 4;
            if (a <= 1 + difficulty) {
                ball.speedZ = -800 + (11500 - players[1].z) / 30;
                ball.speedY = 7000;
                ball.speedX = 0;
            } else {
                ball.speedZ = -800 + (11500 - players[1].z) / 30;
                ball.speedY = 7000;
                ball.speedX = 10;
            }
        }
        // s4 shots go high (speedY 20000) and slow, slowing further with depth: from z 8500 speedZ
        // is -250 - 100 = -350.
        if (shotType == "s4a") {
            int a = (this.random.nextInt() >>> 1) % 4;
            if (a <= 1 + difficulty) {
                ball.speedZ = -250 - (11500 - players[1].z) / 30;
                ball.speedY = 20000;
                ball.speedX = 0;
            } else {
                ball.speedZ = -250 - (11500 - players[1].z) / 30;
                ball.speedY = 20000;
                ball.speedX = -10;
            }
        }
        if (shotType == "s4b") {
            int a = (this.random.nextInt() >>> 1) % 4;
            if (a <= 1 + difficulty) {
                ball.speedZ = -250 - (11500 - players[1].z) / 30;
                ball.speedY = 20000;
                ball.speedX = 10;
            } else {
                ball.speedZ = -250 - (11500 - players[1].z) / 30;
                ball.speedY = 20000;
                ball.speedX = 0;
            }
        }
    }

    /**
     * Places each player in a quarter of its half and maps the pair to a shot name. Player one is
     * A or B (left or right of x 0) when nearer the net than z -4000, C or D when behind it; the
     * opponent is A1 or B1 when deeper than z 7000, C1 or D1 when closer. A player exactly on a
     * boundary or outside the x range keeps its previous quarter. Opponent deep gives s2 against
     * player one at the net, s1 against player one deep; opponent close gives s4 and s3 likewise.
     * All quarters are literals, so == matches them.
     */
    public void updateShotType() {
        if ((players[0].x < 0) & (players[0].x > -4000)) {
            if (players[0].z > (-4000)) {
                players[0].quarter = "A";
            }
            if (players[0].z < (-4000)) {
                players[0].quarter = "C";
            }
        }
        if ((players[0].x >= 0) & (players[0].x < 4000)) {
            if (players[0].z > (-4000)) {
                players[0].quarter = "B";
            }
            if (players[0].z < (-4000)) {
                players[0].quarter = "D";
            }
        }
        // Shot Param Player 2
        if ((players[1].x < 0) & (players[1].x > (-7000))) {
            if (players[1].z > 7000) {
                players[1].quarter = "A1";
            }
            if (players[1].z < 7000) {
                players[1].quarter = "C1";
            }
        }
        if ((players[1].x >= 0) & (players[1].x < 7000)) {
            if (players[1].z > 7000) {
                players[1].quarter = "B1";
            }
            if (players[1].z < 7000) {
                players[1].quarter = "D1";
            }
        }

        // Shot Type
        if (players[1].quarter == "A1" | players[1].quarter == "B1") {
            if (players[0].quarter == "A") {
                shotType = "s2a";
            }
            if (players[0].quarter == "B") {
                shotType = "s2b";
            }
            if (players[0].quarter == "C") {
                shotType = "s1a";
            }
            if (players[0].quarter == "D") {
                shotType = "s1b";
            }
        }
        if (players[1].quarter == "C1" | players[1].quarter == "D1") {
            if (players[0].quarter == "A") {
                shotType = "s4a";
            }
            if (players[0].quarter == "B") {
                shotType = "s4b";
            }
            if (players[0].quarter == "C") {
                shotType = "s3a";
            }
            if (players[0].quarter == "D") {
                shotType = "s3b";
            }
        }
    }

    /**
     * Builds side spin just after a hit, before the rally counts as started. Player one adds 4 per
     * frame while holding '5' or '6', for at most 5 frames (spinFrames 0 to 4), so spin reaches
     * ±20. Once spin has a direction the other key does nothing.
     */
    public void updateHitState(int player) {
        // Only before the ball has bounced and while the player is in the hit state.
        if (ball.bounced == false & players[player].hitting) {
            if (player == 0) {
                // Player one builds spin only during the spin phase while the ball is still on its
                // side (z below 0).
                if (players[0].hitLast & (rallyActive == false) & ball.z < 0) {
                    if (players[0].spinFrames <= 4) {
                        players[0].spinFrames++;
                        if (((keyStates[KEY_NUM5]) | (keyStates[3])) & (spinOffset >= 0)) {
                            spinOffset += 4;
                        } else if (((keyStates[KEY_NUM6]) | (keyStates[4])) & (spinOffset <= 0)) {
                            spinOffset -= 4;
                        }
                    } else {
                        // After five counted frames the hit state ends.
                        players[0].hitting = false;// hit state
                        players[1].spinFrames = 5;
                    }
                }
            } else if (player == 1) {
                // The opponent rolls once per hit, while jitter is still 0.
                if (players[1].hitting && (rallyActive == false) && (jitter == 0) && (ball.bounced == false)) {
                    // (nextInt() << 1) is even and % keeps its sign, so jitter is an even number
                    // from -28 to 28. Rolls beyond ±10 give spin of two thirds, so 24 gives 16 and
                    // -18 gives -12; smaller rolls give none, and a roll of exactly 0 is rolled
                    // again next frame.
                    jitter = ((this.random.nextInt()) << 1) % 30;
                    if ((jitter > 10) | (jitter < -10)) {
                        spinOffset = (jitter * 2) / 3;
                    } else {
                        spinOffset = 0;
                    }
                } else {
                    // Once rolled, the next call ends the opponent's hit state and resets player
                    // one's spin frame count.
                    players[1].hitting = false;// hit state
                    players[0].spinFrames = 0;
                }
            }
        }
    }

    /**
     * Perspective projection from a camera at height 13500 and z -29250, with a fixed 9500 added
     * to the divisor: px = x × 695 / (z + 38750) + width / 2 + 18 and py = (13500 − y) × 695 / (z
     * + 38750) + height / 2 − 250, in whole pixels with truncating division. The divisor stays
     * positive for the z range the game uses. On a 176 × 208 screen the near baseline centre (0,
     * 0, -11500) maps to (106, 198), the net line to y 96 and the far baseline to y 40.
     */
    public int[] projectToScreen(int x, int y, int z) {
        screenCenterX = screenWidth + offsetX;
        screenCenterY = screenHeight + offsetY;

        projScaleX = 695;
        projScaleY = 695;

        projDistance = 9500;
        cameraX = 0;
        cameraY = 13500;
        cameraZ = -(1950 * 15);

        screenPos[0] = (x - cameraX) * projScaleX / ((z - cameraZ) + projDistance) + (screenCenterX) / 2 - 1 + 19;
        screenPos[1] = -((y - cameraY) * projScaleY / ((z - cameraZ) + projDistance)) + (screenCenterY) / 2 - 250;

        return screenPos;
    }

    /**
     * Advances the ball one physics step, then draws its shadow on the ground, the ball and the
     * net sprite in depth order.
     */
    public void drawScene(int mode) {
        updateBall();
        // The shadow takes the ball's new ground position, so it sits under the ball after this
        // frame's move.
        ballShadow.x = ball.x;
        ballShadow.z = ball.z;
        ballShadow.y = 0;
        projectToScreen(ballShadow.x, ballShadow.y, ballShadow.z);
        ballShadow.screenX = screenPos[0] * 100;
        ballShadow.screenY = screenPos[1] * 100;
        drawSprite(ballShadow.sprite, (ballShadow.screenX + scrollOffset) - 3, ballShadow.screenY - 3);

        projectToScreen(ball.x, ball.y, ball.z);
        ball.screenX = screenPos[0] * 100;
        ball.screenY = screenPos[1] * 100;
        // a low ball on the far side is drawn behind the net
        if( (ball.z>=0) &( ball.y<1000 ) )
        {
            drawSprite(ball.sprite, (ball.screenX + scrollOffset) - 3, ball.screenY - 3);
            // The net sprite's left edge sits 118 pixels left of the screen centre, shifted by the
            // camera.
            drawSprite(3, (0 + scrollOffset) + (((screenWidth / 2 - (118)) + (offsetX)) * 100), (0));
        }
        else
        {
            drawSprite(3, (0 + scrollOffset) + (((screenWidth / 2 - (118)) + (offsetX)) * 100), (0));
            drawSprite(ball.sprite, (ball.screenX + scrollOffset) - 3, ball.screenY - 3);
        }
    }

    /**
     * White line in whole pixels, skipped when the frame is not drawn.
     */
    public void drawCourtLine(int x1, int y1, int x2, int y2) {
        if (canDraw == true) {
            graphics.setColor(255, 255, 255);
            graphics.drawLine(x1, y1, x2, y2);
        }
    }

    /**
     * Runs the opponent toward the predicted landing spot while player one's shot is in the air.
     * It reads ballScreenX and ballScreenY as world x and z, so it must run before
     * drawTargetReticle converts them.
     */
    public void moveOpponent() {
        if (players[0].hitLast) {
            // While the ball's speed along the court is below 300, including any negative speed,
            // the opponent also steps 220 toward the net each frame.
            if (ball.speedZ < (255 + 45)) {
                players[1].z -= (220);
            }
            // It only chases landings inside a window that narrows by (2 − difficulty) × 150 on
            // each side: on difficulty 0 that is x -2700 to 3700 and z 0 to 11200, on difficulty 2
            // the full x -3000 to 4000 and z 0 to 11500.
            if ((ballScreenX < (4000 - ((2 - difficulty) * 150))) &
                    (ballScreenX > (-3000 + ((2 - difficulty) * 150))) &
                    (ballScreenY < (11500 - ((2 - difficulty) * 150))) &
                    (ballScreenY > 0) &
                    (players[1].hitting == false)) {
                players[1].sprite = 58;
                players[1].animState = 2;
                // The step per frame is 250 − 10 × roundIndex + 10 × difficulty, e.g. 230 on court
                // 2 at difficulty 0 and 270 on court 0 at difficulty 2. The opponent stands still
                // within 300 either side of the target in x, and from the target to 100 beyond it
                // in z.
                if (players[1].x < (ballScreenX - 300)) {
                    players[1].x += (250 - (10 * this.roundIndex) + (difficulty * 10));
                } else if (players[1].x > (ballScreenX + 300)) {
                    players[1].x -= 250 - (10 * this.roundIndex) + (difficulty * 10);
                }
                if (players[1].z > (ballScreenY + 100)) {
                    players[1].z -= (250 - (10 * this.roundIndex) + (difficulty * 10));
                } else if (players[1].z < (ballScreenY)) {
                    players[1].z += (250 - (10 * this.roundIndex) + (difficulty * 10));
                }
            }
        }
    }

    /**
     * Picks the stroke from where the ball is relative to the player and sets its first sprite, 40
     * slots on for the opponent (-10 × side + side × 50 is 40 × side). The ball must be within
     * 1500 along z and either past the serve phase or, during it, already bounced. Left of the
     * player and below 1500 gives backhand (state 5, sprite 36 or 76); right and below 2500
     * forehand (state 4, sprite 30 or 70); anything else idle (state 1, sprite 11 or 51).
     */
    public int chooseStroke(int side) {
        if (((ball.z <= players[side].z + 1500) & (ball.z >= players[side].z - 1500))
                && (rallyActive & ball.bounced | !rallyActive)) {
            // backhand
            if ((ball.x >= players[side].x - 1500) & (ball.x < players[side].x)
                    & (ball.y < 1500)) {
                players[side].sprite = 36 + (-10 * side + side * 50);
                return 5;
            }
            // forehand
            if ((ball.x <= players[side].x + 1500) & (ball.x >= players[side].x)
                    & (ball.y < 2500)) {
                players[side].sprite = 30 + (-10 * side + side * 50);
                return 4;
            }
        }
        players[side].sprite = 11 + (-10 * side + side * 50);
        return 1;
    }

    /**
     * Animates and draws sprite 90 at the umpire's world position. endPoint sets
     * umpire.animating to 1. frame then steps 90, 91, 92, 93 and back to 90, one step every
     * 4 frames, and animating returns to 0.
     */
    public void updateUmpire() {
        try {
            if (umpire.animating == 1) {
                if ((umpire.frame == 90) & (umpire.frameTimer == 0)) {
                    umpire.frame = 91;
                } else if ((umpire.frame == 91) & (umpire.frameTimer == 0)) {
                    umpire.frame = 92;
                } else if ((umpire.frame == 92) & (umpire.frameTimer == 0)) {
                    umpire.frame = 93;
                } else if ((umpire.frame == 93) & (umpire.frameTimer == 0)) {
                    umpire.frame = 90;
                    umpire.animating = 0;
                }
            }
            projectToScreen(umpire.x, umpire.y, umpire.z);
            umpire.screenX = screenPos[0] * 100;
            umpire.screenY = screenPos[1] * 100;
            if (umpire.frameTimer <= 0) {
                umpire.frameDelay = 4;
                umpire.frameTimer = umpire.frameDelay;
            }
            umpire.frameTimer--;
            // Drawn 16 pixels left of and 31 above the projected point, the same anchor the
            // players use.
            drawSprite(90, umpire.screenX + scrollOffset - 1600, umpire.screenY - 3100);
        } catch (Exception _ex) {
        }
    }

    // The opponent's sprites sit 40 slots after those of player one.
    public void updatePlayerAnim(int side) {
        // Advances one player's animation, hit-tests, clamps the position and draws. animState
        // states: 1 idle (frames 11 to 17), 2 walk (18 to 21), 3 serve (22 to 29), 4 forehand (30
        // to 35), 5 backhand (36 to 41), 6 waiting to serve. Any exception skips the rest of this
        // player's frame.
        try {
            // A sprite of 0 (40 for the opponent) is not a player frame, so it is replaced by the
            // first idle frame.
            if (players[side].sprite == 0 + (-10 * side + side * 50)) {
                players[side].sprite = 11 + (-10 * side + side * 50);
            }
            // Each state advances one frame only when frameTimer is 0, and the else-if chains
            // allow at most one step per call.
            if (players[side].animState == 1) {
                // idle
                if ((players[side].sprite == 11 + (-10 * side + side * 50)) & (players[side].frameTimer == 0)) {
                    players[side].sprite = 12 + (-10 * side + side * 50);
                } else if ((players[side].sprite == 12 + (-10 * side + side * 50)) & (players[side].frameTimer == 0)) {
                    players[side].sprite = 13 + (-10 * side + side * 50);
                } else if ((players[side].sprite == 13 + (-10 * side + side * 50)) & (players[side].frameTimer == 0)) {
                    players[side].sprite = 14 + (-10 * side + side * 50);
                } else if ((players[side].sprite == 14 + (-10 * side + side * 50)) & (players[side].frameTimer == 0)) {
                    players[side].sprite = 15 + (-10 * side + side * 50);
                } else if ((players[side].sprite == 15 + (-10 * side + side * 50)) & (players[side].frameTimer == 0)) {
                    players[side].sprite = 16 + (-10 * side + side * 50);
                } else if ((players[side].sprite == 16 + (-10 * side + side * 50)) & (players[side].frameTimer == 0)) {
                    players[side].sprite = 17 + (-10 * side + side * 50);
                } else if ((players[side].sprite == 17 + (-10 * side + side * 50)) & (players[side].frameTimer == 0)) {
                    players[side].sprite = 11 + (-10 * side + side * 50);
                }
            } else if (players[side].animState == 2) {
                // walk
                if ((players[side].sprite == 18 + (-10 * side + side * 50)) & (players[side].frameTimer == 0)) {
                    players[side].sprite = 19 + (-10 * side + side * 50);
                } else if ((players[side].sprite == 19 + (-10 * side + side * 50)) & (players[side].frameTimer == 0)) {
                    players[side].sprite = 20 + (-10 * side + side * 50);
                } else if ((players[side].sprite == 20 + (-10 * side + side * 50)) & (players[side].frameTimer == 0)) {
                    players[side].sprite = 21 + (-10 * side + side * 50);
                } else if ((players[side].sprite == 21 + (-10 * side + side * 50)) & (players[side].frameTimer == 0)
                        && !anyKeyPressed()) {
                    // The walk returns to idle only when no key at all is held; this test reads
                    // the human's keys for both sides.
                    players[side].sprite = 11 + (-10 * side + side * 50);
                    players[side].animState = 1;
                }
            } else if (players[side].animState == 3) {
                // serve
                if ((players[side].sprite == 22 + (-10 * side + side * 50)) & (players[side].frameTimer == 0)) {
                    players[side].sprite = 23 + (-10 * side + side * 50);
                } else if ((players[side].sprite == 23 + (-10 * side + side * 50)) & (players[side].frameTimer == 0)) {
                    players[side].sprite = 24 + (-10 * side + side * 50);
                } else if ((players[side].sprite == 24 + (-10 * side + side * 50)) & (players[side].frameTimer == 0)) {
                    players[side].sprite = 25 + (-10 * side + side * 50);
                } else if ((players[side].sprite == 25 + (-10 * side + side * 50)) & (players[side].frameTimer == 0)) {
                    players[side].sprite = 26 + (-10 * side + side * 50);
                    // the racket meets the ball
                    if (rallyActive) {
                        serving = false;
                        // Frame 25 to 26 is the moment of contact. The charged power in
                        // ball.power sets the toss height: power 50 gives 2500 + 350 = 2850.
                        ball.y = 2500 + ball.power * 7;
                        // Tiebreak serve rotation: a serve on a first attempt adds to
                        // tiebreakServes, and when the count reaches 3 the server changes.
                        if (players[0].serving) {
                            if (tiebreak) {
                                if (players[server].serveAttempt == 1) {
                                    players[server].tiebreakServes++;
                                }
                                if (players[server].tiebreakServes == 3) {
                                    server = 1 - server;
                                }
                            }
                            players[0].hitLast = true;
                            players[1].hitLast = false;
                            players[0].hitting = false;
                            players[0].serving = true;
                            players[1].serving = false;
                            if (rallyActive) {
                                // Player one's serve from charged power: speedZ = 800 + 5 × power;
                                // speedY = ±0.3 × x − (3 × power / 14) × 1100 with the division
                                // done first; speedX points across the centre toward the service
                                // box. Example, power 40, serveSide 1, x 3300: speedZ 1000, speedY
                                // 990 − 8800 = -7810, speedX -(120 + 47 + 440) = -607.
                                ball.speedZ = 800 + ball.power * 5;
                                ball.speedY = (2 * serveSide - 1) * players[side].x * 3 / 10 - ball.power * 3 / 14 * 1100;
                                ball.speedX = (120 + (2 * serveSide - 1) * players[side].x / 70 + ball.power * 11) * (1 - 2 * serveSide);
                            }
                            // Power is spent at contact so the next serve charges from 0.
                            ball.power = 0;
                        } else if (players[1].serving) {
                            // The opponent's serve uses the power set by updateServeTimer: at
                            // difficulty 0 (power 3) speedZ is -965, speedY -3300 and speedX -199
                            // from half 0 or +199 from half 1.
                            pointEnded = false;
                            if (tiebreak) {
                                if (players[server].serveAttempt == 1) {
                                    players[server].tiebreakServes++;
                                }
                                if (players[server].tiebreakServes == 3) {
                                    server = 1 - server;
                                }
                            }
                            players[1].hitLast = true;
                            players[0].hitLast = false;
                            players[0].hitting = false;
                            players[1].serving = true;
                            players[0].serving = false;
                            ball.speedZ = -800 - ball.power * 55;
                            ball.speedY = -ball.power * 1100;
                            ball.speedX = -(190 + ball.power * 3) * (1 - 2 * serveSide);
                            ball.power = 0;
                            // Releases the serve key that updateServeTimer pressed for the
                            // opponent.
                            keyStates[KEY_NUM7] = false;
                        }
                        // The downward serve speed is capped at -22000.
                        if (ball.speedY < -22000) {
                            ball.speedY = -22000;
                        }
                        if (soundOn) {
                            // Hit sound on slot 3 (priority 25), which can cut in over a bounce
                            // but not over slots 1 and 2.
                            soundManager.playSlot(3, 11025, 100, 1);
                        }
                    }
                } else if ((players[side].sprite == 26 + (-10 * side + side * 50)) & (players[side].frameTimer == 0)) {
                    players[side].sprite = 27 + (-10 * side + side * 50);
                } else if ((players[side].sprite == 27 + (-10 * side + side * 50)) & (players[side].frameTimer == 0)) {
                    players[side].sprite = 28 + (-10 * side + side * 50);
                } else if ((players[side].sprite == 28 + (-10 * side + side * 50)) & (players[side].frameTimer == 0)) {
                    players[side].sprite = 29 + (-10 * side + side * 50);
                } else if ((players[side].sprite == 29 + (-10 * side + side * 50)) & (players[side].frameTimer == 0)) {
                    players[side].sprite = 11 + (-10 * side + side * 50);
                    players[side].animState = 1;
                }
            } else if (players[side].animState == 4) {
                // forehand
                if ((players[side].sprite == 30 + (-10 * side + side * 50)) & (players[side].frameTimer == 0)) {
                    // The swing sound plays on the first frame step of the forehand; the backhand
                    // below does the same.
                    players[side].sprite = 31 + (-10 * side + side * 50);
                    if (soundOn) {
                        soundManager.playSlot(3, 11025, 100, 1);
                    }
                } else if ((players[side].sprite == 31 + (-10 * side + side * 50)) & (players[side].frameTimer == 0)) {
                    players[side].sprite = 32 + (-10 * side + side * 50);
                } else if ((players[side].sprite == 32 + (-10 * side + side * 50)) & (players[side].frameTimer == 0)) {
                    players[side].sprite = 33 + (-10 * side + side * 50);
                } else if ((players[side].sprite == 33 + (-10 * side + side * 50)) & (players[side].frameTimer == 0)) {
                    players[side].sprite = 34 + (-10 * side + side * 50);
                } else if ((players[side].sprite == 34 + (-10 * side + side * 50)) & (players[side].frameTimer == 0)) {
                    players[side].sprite = 35 + (-10 * side + side * 50);
                } else if ((players[side].sprite == 35 + (-10 * side + side * 50)) & (players[side].frameTimer == 0)) {
                    players[side].sprite = 11 + (-10 * side + side * 50);
                    players[side].animState = 1;
                }
            } else if (players[side].animState == 5) {
                // backhand
                if ((players[side].sprite == 36 + (-10 * side + side * 50)) & (players[side].frameTimer == 0)) {
                    players[side].sprite = 37 + (-10 * side + side * 50);
                    if (soundOn) {
                        soundManager.playSlot(3, 11025, 100, 1);
                    }
                } else if ((players[side].sprite == 37 + (-10 * side + side * 50)) & (players[side].frameTimer == 0)) {
                    players[side].sprite = 38 + (-10 * side + side * 50);
                } else if ((players[side].sprite == 38 + (-10 * side + side * 50)) & (players[side].frameTimer == 0)) {
                    players[side].sprite = 39 + (-10 * side + side * 50);
                } else if ((players[side].sprite == 39 + (-10 * side + side * 50)) & (players[side].frameTimer == 0)) {
                    players[side].sprite = 40 + (-10 * side + side * 50);
                } else if ((players[side].sprite == 40 + (-10 * side + side * 50)) & (players[side].frameTimer == 0)) {
                    players[side].sprite = 41 + (-10 * side + side * 50);
                } else if ((players[side].sprite == 41 + (-10 * side + side * 50)) & (players[side].frameTimer == 0)) {
                    players[side].sprite = 11 + (-10 * side + side * 50);
                    players[side].animState = 1;
                }
            } else if (players[side].animState == 6) {
                // waiting to serve: the ball stays with the server
                ball.z = players[server].z;
                ball.x = players[server].x;
                // The ball bounces in place at the server: above 1000 it is put back to 1000 and
                // thrown down at -10000, and the floor bounce in updateBall sends it up again.
                // checkBallBounds ignores these bounces while the server is in this state.
                if (ball.y > 1000) {
                    ball.y = 1000;
                    ball.speedY = -10000;
                }
                if ((players[side].sprite == 11 + (-10 * side + side * 50)) & (players[side].frameTimer == 0)) {
                    players[side].sprite = 12 + (-10 * side + side * 50);
                } else if ((players[side].sprite == 12 + (-10 * side + side * 50)) & (players[side].frameTimer == 0)) {
                    players[side].sprite = 13 + (-10 * side + side * 50);
                } else if ((players[side].sprite == 13 + (-10 * side + side * 50)) & (players[side].frameTimer == 0)) {
                    players[side].sprite = 14 + (-10 * side + side * 50);
                } else if ((players[side].sprite == 14 + (-10 * side + side * 50)) & (players[side].frameTimer == 0)) {
                    players[side].sprite = 15 + (-10 * side + side * 50);
                } else if ((players[side].sprite == 15 + (-10 * side + side * 50)) & (players[side].frameTimer == 0)) {
                    players[side].sprite = 16 + (-10 * side + side * 50);
                } else if ((players[side].sprite == 16 + (-10 * side + side * 50)) & (players[side].frameTimer == 0)) {
                    players[side].sprite = 17 + (-10 * side + side * 50);
                } else if ((players[side].sprite == 17 + (-10 * side + side * 50)) & (players[side].frameTimer == 0)) {
                    players[side].sprite = 11 + (-10 * side + side * 50);
                }
            }
            checkBallHit(side);
            // A frame changes only when frameTimer reaches 0. It is then reloaded to 3 and counted
            // down, so each sprite shows for 3 frames.
            if (players[side].frameTimer <= 0) {
                players[side].frameDelay = 3;
                players[side].frameTimer = players[side].frameDelay;
            }
            players[side].frameTimer--;
            // Players stay within x ±5000.
            if (players[side].x < -5000) {
                players[side].x = -5000;
            }
            if (players[side].x > 5000) {
                players[side].x = 5000;
            }
            // While player one waits to serve it is held inside its serving half: x 500 to 4000
            // for serveSide 1, -4000 to -500 for serveSide 0.
            if (serving && side == 0) {
                if (serveSide == 1) {
                    if (players[side].x < 500) {
                        players[side].x = 500;
                    }
                    if (players[side].x > 4000) {
                        players[side].x = 4000;
                    }
                } else {
                    if (players[side].x > -500) {
                        players[side].x = -500;
                    }
                    if (players[side].x < -4000) {
                        players[side].x = -4000;
                    }
                }
            }
            // Each player stays in its own half, player one at z -13500 to -2000 and the opponent
            // at 1000 to 13500, so neither reaches the net.
            if (side == 0) {
                if (players[side].z < -13500) {
                    players[side].z = -13500;
                }
                if (players[side].z > -2000) {
                    players[side].z = -2000;
                }
            }
            if (side == 1) {
                if (players[side].z > 13500) {
                    players[side].z = 13500;
                }
                if (players[side].z < 1000) {
                    players[side].z = 1000;
                }
            }
            projectToScreen(players[side].x, players[side].y, players[side].z);
            players[side].screenX = screenPos[0] * 100;
            players[side].screenY = screenPos[1] * 100;
            // Drawn 16 pixels left of and 31 above the projected point, shifted by the camera.
            drawSprite(players[side].sprite, players[side].screenX - 1600 + scrollOffset, players[side].screenY - 3100);
        } catch (Exception _ex) {
        }
    }

    public void noop() {
    }

    /**
     * Starts the game thread at once; field initializers have already run, and run itself calls
     * initCanvas and then waits for the canvas to be shown before loading.
     */
    public TennisCanvas(MIDlet1 midlet1) {
        midlet = midlet1;
        gameThread.start();
    }

    /**
     * Draws the serve meter as one 15 × 4 bar per point of the peak power, stacked upward from y
     * 200 in 5-pixel steps, so power 10 puts the top bar at y 155. The colour moves from green
     * toward red as k grows and is only changed while 15 × k stays under 255.
     */
    public void drawPowerMeter() {
        if (ball.power > powerLevel) {
            powerLevel = ball.power;
        }
        for (int k = 0; k < powerLevel; k++) {
            if ((k * 15) < 255) {
                graphics.setColor(100 + (k * 15), 200 - (k * 6), 3);
            }
            graphics.fillRect(2, 200 - (k * 5), 15, 4);
        }
    }

    /**
     * Stops the rally and starts the animation in updateUmpire; the point itself is scored by
     * the caller.
     */
    public void endPoint(int i) {
        rallyActive = false;
        i = lastHitter;
        pointEnded = true;
        umpire.animating = 1;
    }

    /**
     * Sets up the next serve: the current server always serves, since the argument is replaced by
     * server. Held movement and serve keys are cleared so they do not carry into the new point,
     * and the ball is placed just in front of the server, dropping. serveSide follows the parity
     * of total points: even totals (0-0, 15-15) serve from half 1, odd ones from half 0.
     */
    public void resetRally(int starting) {
        keyStates[KEY_NUM5] = false;
        keyStates[KEY_NUM6] = false;
        keyStates[3] = false;
        keyStates[4] = false;
        starting = server;
        stuckCounter = 0;
        // An attempt count of 0 (new match) or 3 or more (after a double fault) restarts at the
        // first serve; the serveSide flip here is then replaced by the parity rule below.
        if ((players[starting].serveAttempt >= 3) | (players[starting].serveAttempt == 0)) {
            players[starting].serveAttempt = 1;
            serveSide = 1 - serveSide;
        }
        if (isEven(players[0].points + players[1].points)) {
            serveSide = 1;
        } else {
            serveSide = 0;
        }
        pointEnded = false;
        keyStates[KEY_NUM7] = false;
        serving = true;
        players[starting].hitting = false;
        players[1 - starting].hitting = false;
        players[starting].hitLast = false;
        players[1 - starting].hitLast = false;
        players[starting].spinFrames = 0;
        players[1 - starting].spinFrames = 0;

        ball.bounced = false;
        ball.speedY = -10000;
        ball.speedZ = 0;
        ball.speedX = 0;
        ball.y = 1100;

        players[starting].serving = true;
        players[1 - starting].serving = false;
        // The serve phase starts here, and the server waits in state 6 on its first idle frame.
        rallyActive = true;
        players[starting].sprite = 11 + ((-10 * starting) + (starting * 50));
        players[starting].animState = 6;
        if (starting == 0) {
            // Player one serves from x 3300 in half 1 or -1500 in half 0, with the opponent
            // opposite at -2300 or 1500; the ball starts 200 in front of the server.
            players[starting].x = -1500 + (serveSide) * 4800;
            players[starting].z = -11500;

            players[1 - starting].x = 1500 - (serveSide) * 3800;
            players[1 - starting].z = 12500;

            ball.y = 1100;
            ball.x = players[starting].x;
            ball.speedY = -10000;
            ball.z = players[starting].z + 200;

        } else if (starting == 1) {

            // The opponent serves from x -1500 in half 1 or 1500 in half 0, with player one
            // opposite at 1500 or -1500; in front of the opponent means toward smaller z.
            players[starting].x = (1500 - (serveSide) * 3000);
            players[starting].z = 11500;

            players[1 - starting].x = -1500 + (serveSide) * 3000;
            players[1 - starting].z = -11500;

            ball.x = players[starting].x;
            players[starting].z = 11500;
            ball.y = 1100;
            ball.speedY = -10000;
            ball.z = players[starting].z - 200;
        }
    }

    /**
     * Alternates the crowd between sprites 117 and 118, changing on every second call, and draws
     * it over the court; any exception only skips the crowd for that frame.
     */
    public void animateCrowd() {
        try {
            if (crowdDelay == 0) {
                crowdFrame = 1 - crowdFrame;
            }
            if (crowdDelay <= 0) {
                crowdDelayMax = 2;
                crowdDelay = crowdDelayMax;
            }
            crowdDelay--;
            drawSprite(117 + crowdFrame, (0 + scrollOffset) + (((screenWidth / 2 - (118)) + (offsetX)) * 100), (0));
        } catch (Exception _ex) {
        }
    }

    /**
     * Runs the scoring each frame and, after a point, the pause between points. updateScore first
     * turns points into labels, games and sets; while pointEnded is set the crowd animates,
     * pointTimer counts and one message is drawn by state: a second-serve notice for the first 40
     * frames when the server is on attempt 2, the score, the game message, the set message, or the
     * round advance once player one has won the match. After 40 + endDelay frames, 50 in all, the
     * next rally starts.
     */
    public void updateScoring() {

        updateScore();

        if (pointEnded) {

            animateCrowd();
            pointTimer++;
            if (gameWon == false) {
                if ( ( ( players[server].serveAttempt == 2 ) & ( pointTimer < 40 ) ) ) {
                    drawScoreMessage("second");
                } else {
                    drawScoreMessage("punto");
                }
            } else if (gameWon & (setWon == false)) {
                drawScoreMessage("gamewon");
                serveSide = 0;
            } else if (setWon & (setOver == false)) {
                serveSide = 0;
                drawScoreMessage("setwon");
                players[0].games = 0;
                players[1].games = 0;

            } else if (setOver) {
                // round moves quarti, semi, fin, vinto in turn, with roundIndex following it as
                // the court for the next stage.
                if (round == "quarti") {
                    round = "semi";
                    roundIndex = 1;
                } else if (round == "semi") {
                    round = "fin";
                    roundIndex = 2;
                } else if (round == "fin") {
                    round = "vinto";
                    roundIndex = 0;
                }
                // pointTimer jumps to 40, so the pause ends 10 frames later.
                pointTimer = 40;
                setWon = false;
                roundProgress = 0;
                roundCounter = 0;
                serveSide = 0;
                players[0].games = 0;
                players[1].games = 0;
                setOver = false;
                if (round == "vinto") {
                    drawRoundProgress("vinto");
                }
                // Outside a championship the match resets to the menu after the round advance.
                if (championship == false) {
                    resetMatch();
                }
            }

            if (pointTimer >= (40 + endDelay)) {

                // The pause is over: the message flags and slide-in positions go back to their
                // start values and resetRally sets up the next serve.
                pointTimer = 0;
                gameWon = false;
                setWon = false;
                effectX = 17600;
                effectY = 20000;
                rallyActive = true;
                pointEnded = false;
                resetRally(lastHitter);

            }
        }
    }

    /**
     * Draws one frame of the message named by s, compared by identity with literals. Two effect
     * sprites slide in: the banner's y halves its distance to 1500 each frame (20000, 10750, 6125,
     * ...) and the other's x moves a fifth of the way to its target. For a point, x falls below
     * 200 on the 24th frame from its start value, and only then does the score appear, the
     * server's label first.
     */
    public void drawScoreMessage(String s) {
        blinkTimer++;
        if (blinkTimer > 10) {
            blinkTimer = 0;
        }
        if (s == "punto") {
            drawSprite(105, 400, effectY);
            effectY += (1500 - effectY) / 2;
            drawSprite(106, effectX, 8000);
            effectX += (100 - effectX) / 5;

            if (effectX < 200 && ((players[0].serveAttempt != 2) | (players[1].serveAttempt != 2))) {
                // Badge 94 belongs to player one and 95 to the opponent; the server's badge is on
                // the left at x 6500, and the side in lastHitter blinks, visible 5 frames out of
                // 11.
                if ( server == 0 ) 
                {
                    this.drawFontText(0, 7500, 8000, players[0].pointLabel + " - " + players[1].pointLabel);
                    if (lastHitter == 0) {
                        if (blinkTimer > 5) {
                            drawSprite(94, 6500, 11000);
                        }
                        drawSprite(95, 12200, 11000);
                    }
                    if (lastHitter == 1) {
                        drawSprite(94, 6500, 11000);
                        if (blinkTimer > 5) {
                            drawSprite(95, 12200, 11000);
                        }
                    }
                }
                else if (server == 1) 
                {
                    this.drawFontText(0, 7000, 8000, players[1].pointLabel + "  -  " + players[0].pointLabel);
                    if (lastHitter == 0) {
                        drawSprite(95, 6500, 11000);
                        if (blinkTimer > 5) {
                            drawSprite(94, 12200, 11000);
                        }
                    }
                    if (lastHitter == 1) {
                        if (blinkTimer > 5) {
                            drawSprite(95, 6500, 11000);
                        }
                        drawSprite(94, 12200, 11000);
                    }
                }
            }
        }

        // Second-serve notice, under the same slide-in.
        if (s == "second") {
            drawSprite(105, 400, effectY);
            effectY += (1500 - effectY) / 2;
            drawSprite(106, effectX, 8000);
            effectX += (100 - effectX) / 5;

            if (effectX < 200) {
                drawFontText(0, 6000, 8000, "second");
                drawFontText(0, 6000, 12000, "serve");
            }
        }

        // Game message: the slide targets 50, the game winner's celebration plays, and both games
        // tallies are drawn, the opponent's at the top and player one's at the bottom.
        if (s == "gamewon") {
            drawSprite(105, 400, effectY);
            effectY += (1500 - effectY) / 2;
            drawSprite(106, effectX, 8000);
            effectX += (50 - effectX) / 5;

            if (gameWon) {
                if (winner == 1) {
                    drawCelebration("biondo");
                } else if (winner == 0) {
                    drawCelebration("moro");
                }

            }
            drawFontText(0, 1000, 3000, "games  " + String.valueOf(players[1].games));
            drawFontText(0, 4500, 17000, "games  " + String.valueOf(players[0].games));
        }

        // Set message: laid out as the game message, with set tallies.
        if (s == "setwon") {

            drawSprite(105, 400, effectY);
            effectY += (1500 - effectY) / 2;
            drawSprite(106, effectX, 8000);
            effectX += (50 - effectX) / 5;

            if (gameWon) {
                if (winner == 1) {
                    drawCelebration("biondo");
                } else if (winner == 0) {
                    drawCelebration("moro");
                }

            }
            drawFontText(0, 1000, 3000, "set  " + String.valueOf(players[1].sets));
            drawFontText(0, 4500, 17000, "set  " + String.valueOf(players[0].sets));

        }
        // Demo end: once demoFinished is set, a notice shows and after 50 counted frames player
        // one is flagged game over.
        if (demoMode) {
            if (demoFinished) {
                if (effectX < 200) {
                    drawFontText(0, 1500, 8000, "demo version");
                    effectX += (50 - effectX) / 5;
                    demoTimer++;
                }
                if (demoTimer == 50) {
                    demoTimer = 0;
                    inMenu = true;
                    players[0].gameOver = true;
                    inMenu = false;
                }
            }
        }
    }

    /**
     * Plays a four-frame animation, sprites 107 to 110 at one frame every 4 calls, next to sprite
     * 7 for biondo or sprite 8 for moro.
     */
    public void drawCelebration(String s) {
        if (animDelay <= 0) {
            animDelay = 4;
            animIndex++;
        }
        if (animIndex == 4) {
            animIndex = 0;
        }

        animDelay--;
        if (s == "biondo") {
            drawSprite(7, 5600, 3000);
            drawSprite(107 + animIndex, 8500, 7500);
        } else if (s == "moro") {
            drawSprite(8, 7800, 3000);
            drawSprite(107 + animIndex, 9900, 7700);
        }
    }

    /**
     * Turns points into labels (pointLabel) and awards games. A normal game goes to the first
     * to 4 points with the other on 2 or fewer. Once both reach 3, it goes to the first two ahead,
     * e.g. 5-3. Each game won swaps the server.
     */
    public void updateScore() {

        if (gameWon == true) {
            // In demo mode the demo ends once two games have been played in total.
            if( ( demoMode ) & (players[0].games+players[1].games)==2 )
            {
                demoFinished = true;
            }
            endDelay = 10;

        } else {
            endDelay = 10;
        }

        // Normal game: labels 0, 15, 30, 40 for points 0 to 3, and 40 at 4 until the deuce rules
        // below decide.
        if (tiebreak == false) {
            if (players[0].points == 0) {
                players[0].pointLabel = "0";
            } else if (players[0].points == 1) {
                players[0].pointLabel = "15";
            } else if (players[0].points == 2) {
                players[0].pointLabel = "30";
            } else if (players[0].points == 3) {
                players[0].pointLabel = "40";
            } else if (players[0].points == 4) {
                players[0].pointLabel = "40";
            }

            if (players[1].points == 0) {
                players[1].pointLabel = "0";
            } else if (players[1].points == 1) {
                players[1].pointLabel = "15";
            } else if (players[1].points == 2) {
                players[1].pointLabel = "30";
            } else if (players[1].points == 3) {
                players[1].pointLabel = "40";
            } else if (players[1].points == 4) {
                players[1].pointLabel = "40";
            }

            // Player one at 4 or more: with the opponent on 3 or more it needs a two-point lead
            // (5-3 wins, 4-3 is advantage, 4-4 goes back to 40-40); with the opponent on 2 or less
            // it wins at once. A game won swaps the server and clears both points, so the award
            // cannot repeat on the next frame.
            if (players[0].points >= 4) {
                if (players[1].points >= 3) {
                    if (players[0].points - players[1].points == 2) {
                        server = 1 - server;
                        players[0].games++;
                        winner = 0;
                        gameWon = true;
                        players[0].points = 0;
                        players[1].points = 0;
                    } else {
                        if (players[0].points > players[1].points) {
                            players[0].pointLabel = "adv";
                            players[1].pointLabel = "40";
                        }
                        if (players[1].points > players[0].points) {
                            players[1].pointLabel = "adv";
                            players[0].pointLabel = "40";
                        }
                        if (players[1].points == players[0].points) {
                            players[1].pointLabel = "40";
                            players[0].pointLabel = "40";
                        }
                    }
                } else {
                    if (players[1].points <= 2) {
                        server = 1 - server;
                        players[0].games++;
                        winner = 0;
                        gameWon = true;
                        players[0].points = 0;
                        players[1].points = 0;
                    }
                }
            }
            // The same rules for the opponent.
            if (players[1].points >= 4) {
                if (players[0].points >= 3) {
                    if (players[1].points - players[0].points == 2) {
                        server = 1 - server;
                        players[1].games++;
                        winner = 1;
                        gameWon = true;
                        players[0].points = 0;
                        players[1].points = 0;
                    } else {
                        if (players[0].points > players[1].points) {
                            players[0].pointLabel = "adv";
                            players[1].pointLabel = "40";
                        }
                        if (players[1].points > players[0].points) {
                            players[1].pointLabel = "adv";
                            players[0].pointLabel = "40";
                        }
                    }
                } else {
                    if (players[0].points <= 2) {
                        server = 1 - server;
                        players[1].games++;
                        winner = 1;
                        gameWon = true;
                        players[0].points = 0;
                        players[1].points = 0;
                    }
                }
            }
        } // tie break

        else if (tiebreak == true) {
            // Tiebreak: labels show the raw points, and a game is won at 7 or more with a
            // two-point lead, so 7-5 or 9-7 but not 7-6; tiebreak serve changes happen in
            // updatePlayerAnim.
            players[0].pointLabel = Integer.toString(players[0].points);
            players[1].pointLabel = Integer.toString(players[1].points);
            if (players[0].points >= 7) {
                if (players[1].points <= (players[0].points - 2)) {
                    players[0].games++;
                    winner = 0;
                    gameWon = true;
                }
            }
            if (players[1].points >= 7) {
                if (players[0].points <= (players[1].points - 2)) {
                    players[1].games++;
                    winner = 1;
                    gameWon = true;
                }
            }
        }

        // Every call also checks for a set and, through it, the match.
        checkSetWin();
    }

    /**
     * Decides sets from games: 6 with the opponent under 5 (6-4) or 7-5 wins, 6-5 plays on, and
     * 6-6 starts a tiebreak in which the first to 7 games takes the set. Clearing games and points
     * as soon as a set is won keeps the same set from being counted again on the next frame.
     */
    public void checkSetWin() {
        if ((players[0].games == 6) & (players[1].games == 6)) {
            tiebreak = true;
        }
        if ((players[0].games == 6) & (players[1].games < 5)) {
            players[0].sets++;
            setWon = true;
        } else if ((players[0].games == 7) & (players[1].games == 5)) {
            setWon = true;
            players[0].sets++;
        }

        if ((players[1].games == 6) & (players[0].games < 5)) {
            players[1].sets++;
            setWon = true;
        } else if ((players[1].games == 7) & (players[0].games == 5)) {
            setWon = true;
            players[1].sets++;
        }

        if ((tiebreak == true) & (players[0].games == 7)) {
            setWon = true;
            players[0].sets++;
            tiebreak = false;
        }

        if ((tiebreak == true) & (players[1].games == 7)) {
            setWon = true;
            players[1].sets++;
            tiebreak = false;
        }

        if (setWon == true) {
            players[0].games = 0;
            players[1].games = 0;
            players[0].points = 0;
            players[1].points = 0;
        }
        checkMatchWin();
    }

    /**
     * Three sets for player one wins the match: roundsWon rises and both set counts clear for the
     * next round. Three sets for the opponent ends the run and resets the match to the menu.
     * Player one is flagged game over after three rounds won.
     */
    public void checkMatchWin() {
        if (players[0].sets == 3) {
            setOver = true;
            players[0].roundsWon++;
            players[0].sets = 0;
            players[1].sets = 0;
        }
        if (players[1].sets == 3) {
            setOver = false;
            inMenu = true;
            players[0].gameOver = true;
            resetMatch();
        }
        if (players[0].roundsWon == 3) {
            players[0].gameOver = true;
        }
        if ((players[0].roundsWon == 2) & (players[1].sets == 3)) {
            players[1].gameOver = true;
        }
        if (championship == true) {
        }
    }

    /**
     * Puts the whole match back to its starting state and returns to the menu: stage quarti, court
     * and difficulty 0, player one to serve, umpire, players and ball rebuilt as in loadSprites,
     * then resetRally(0). New player objects replace the old ones, so any count not set here
     * starts from what a new GameSettings holds.
     */
    public void resetMatch() {
        round = "quarti";
        roundProgress = 0;
        championship = false;
        tiebreak = false;
        roundIndex = 0;
        difficulty = 0;
        roundCounter = 0;
        gameWon = false;
        setWon = false;

        outOfBounds = false;

        server = 0; // player one serve
        serveSide = 0;

        pointEnded = false;
        rallyActive = false;
        spinOffset = 0;
        pointTimer = 0;

        // The menu cursor goes back to the first entry.
        menuPosition = 0;
        inMenu = true;

        try {
            umpire.animating = 0;
            umpire.frame = 90;
            umpire.frameTimer = 7;
            umpire.frameDelay = 7;
            umpire.x = 6400;
            umpire.z = 3200;
            umpire.y = 0;
            GameSettings playerOne = new GameSettings();
            playerOne.animState = 1;
            playerOne.x = -2000; // x
            playerOne.z = -11500; // z
            projectToScreen(playerOne.x, 0, playerOne.z);
            playerOne.screenX = screenPos[0] * 100;
            playerOne.screenY = screenPos[1] * 100;
            playerOne.sprite = 11;
            playerOne.frameTimer = 2;
            playerOne.frameDelay = 2;
            playerOne.spinFrames = 0;
            playerOne.human = true;
            playerOne.hitting = false; // hit state
            playerOne.hitLast = false; // last hitter
            playerOne.serving = true; // serve state
            playerOne.serveAttempt = 0; // serve attempt
            // initialize ball
            ball = new Ball(102);
            ball.aFlag = false;
            ball.x = 0; // x
            ball.z = 11000; // z
            projectToScreen(ball.x, 0, ball.z);
            ball.screenX = screenPos[0] * 100; // screen x
            ball.screenY = screenPos[1] * 100; // screen y
            ball.speedX = 0; // x velocity
            ball.speedZ = 800; // z velocity
            ball.speedY = 4000;
            ball.y = 1500; // y
            ballShadow = new Ball(103);
            ballShadow.x = ball.x;
            ballShadow.z = ball.z;
            projectToScreen(ballShadow.x, 0, ballShadow.z);
            ballShadow.screenX = screenPos[0] * 100;
            ballShadow.screenY = screenPos[1] * 100;
            // initialize the opponent
            GameSettings opponent = new GameSettings();
            opponent.animState = 1;
            opponent.x = 2000; // x
            opponent.z = 12500; // z
            projectToScreen(opponent.x, 0, opponent.z);
            opponent.screenX = screenPos[0] * 100;
            opponent.screenY = screenPos[1] * 100;
            opponent.sprite = 51;
            opponent.frameTimer = 2;
            opponent.frameDelay = 2;
            opponent.spinFrames = 0;
            opponent.human = false;
            opponent.hitting = false; // hit state
            playerOne.hitLast = false;
            opponent.serving = false; // serve state
            opponent.serveAttempt = 0; // serve attempt
            // We can now add the players in the game.
            players[0] = playerOne;
            players[1] = opponent;
            server = 0; // player one serve
            serveSide = 0;
            resetRally(0);
            initialized = true;
        } catch (NullPointerException nullpointerexception) {
            return;
        }

    }

    /**
     * Point rules, applied once per frame after the ball has moved. A bounce is seen as the ball
     * height being exactly equal to the shadow height, which drawScene keeps at 0. ball.bounced
     * marks that the ball has bounced once since the last hit.
     */
    public void checkBallBounds() {
        if (!pointEnded) {
            // Rally, after the serve phase.
            if (!rallyActive) {
                if ((ball.bounced == false) & (ball.y == ballShadow.y)) {
                    // first bounce
                    ball.bounced = true;
                    // A first bounce on the hitter's own side (the opponent's shot landing at z
                    // above 0, or player one's below 0) loses the point for the hitter.
                    if (players[1].hitLast & ball.z > 0) {
                        players[0].points++;
                        // A point during a second serve moves the attempt to 3, so resetRally
                        // starts the next point on a first serve.
                        if (players[server].serveAttempt == 2) {
                            players[server].serveAttempt++;
                        }
                        lastHitter = 0;
                        endPoint(0);
                    } else if (players[0].hitLast & ball.z < 0) {
                        if (players[server].serveAttempt == 2) {
                            players[server].serveAttempt++;
                        }
                        players[1].points++;
                        lastHitter = 1;
                        endPoint(1);
                    }
                } else if (ball.bounced & ball.y == ballShadow.y) {
                    // second bounce
                    if (players[1].hitLast & ball.z > 0) {
                        if (players[server].serveAttempt == 2) {
                            players[server].serveAttempt++;
                        }
                        players[0].points++;
                        lastHitter = 0;
                        endPoint(0);
                    } else if (players[0].hitLast & ball.z < 0) {
                        if (players[server].serveAttempt == 2) {
                            players[server].serveAttempt++;
                        }
                        players[1].points++;
                        lastHitter = 1;
                        endPoint(1);
                    }
                    // A second bounce on the receiver's side wins the point for the hitter and,
                    // unless a game was just decided, flips the serving half; the test above
                    // covers a second bounce on the hitter's own side.
                    if (players[1].hitLast & ball.z < 0 & !pointEnded) {
                        if (players[server].serveAttempt == 2) {
                            players[server].serveAttempt++;
                        } else if (!gameWon) {
                            serveSide = 1 - serveSide;
                        }
                        players[1].points++;
                        lastHitter = 1;
                        endPoint(1);
                    } else if (players[0].hitLast & ball.z > 0 & !pointEnded) {
                        if (players[server].serveAttempt == 2) {
                            players[server].serveAttempt++;
                        } else if (!gameWon) {
                            serveSide = 1 - serveSide;
                        }
                        players[0].points++;
                        lastHitter = 0;
                        endPoint(0);
                    }
                    // Cleared after a second bounce, so the next bounce counts as a first bounce
                    // again.
                    ball.bounced = false;
                }
                // Out: a bounce beyond a baseline (z past ±11500) or outside x -3650 to 3550
                // counts against the last hitter and flips the serving half. A first bounce sets
                // bounced just above, so a first bounce out is caught here in the same frame.
                if ((ball.z > 11500 | ball.z < -11500 | ball.x < -3650 | ball.x > 3550)
                        & ball.bounced & !pointEnded) {
                    if (ball.y == ballShadow.y) {
                        if (players[0].hitLast) {
                            if (players[server].serveAttempt == 2) {
                                players[server].serveAttempt++;
                            }
                            players[1].points++;
                            serveSide = 1 - serveSide;
                            lastHitter = 1;
                            endPoint(1);
                        } else if (players[1].hitLast & !pointEnded & !rallyActive) {
                            if (players[server].serveAttempt == 2) {
                                players[server].serveAttempt = 1;
                            }
                            lastHitter = 0;
                            players[0].points++;
                            serveSide = 1 - serveSide;
                            endPoint(0);
                        }
                    }
                } else if ((ball.bounced == false) & ((ball.z > 13500) | (ball.z < -13500))
                        & !pointEnded) {
                    // A ball that passed z ±13500 before bouncing is out against the last hitter.
                    ball.bounced = false;
                    if (players[0].hitLast) {
                        if (players[server].serveAttempt == 2) {
                            players[server].serveAttempt++;
                        }
                        players[1].points++;
                        serveSide = 1 - serveSide;
                        lastHitter = 1;
                        endPoint(1);
                    } else if (players[1].hitLast) {
                        if (players[server].serveAttempt == 2) {
                            players[server].serveAttempt++;
                        }
                        players[0].points++;
                        serveSide = 1 - serveSide;
                        lastHitter = 0;
                        endPoint(0);
                    }
                }
            } else {
                // serve in progress
                if (players[0].hitting | players[1].hitting | ball.bounced) {
                    // The serve phase ends as soon as either player is hitting or the ball has
                    // bounced; the checks below still run this frame because this branch was
                    // already chosen.
                    rallyActive = false;
                }
                // A serve's first bounce counts only once the server has left states 3 (swing) and
                // 6 (waiting), so the toss bounces at the server's feet are ignored.
                if ((ball.bounced == false) & (ball.y == ballShadow.y)
                        & !((players[server].animState == 3) | (players[server].animState == 6))) {
                    ball.bounced = true;
                    if (serveSide == 0) {
                        if (players[0].hitLast) {
                            // Player one serving from side 0 must land in z 0 to 6400 and x 0 to
                            // 3550; a bounce outside is a fault. serveAttempt counts the attempt: 1
                            // first serve, 2 second serve, 3 after a double fault.
                            if ((ball.z < 0) | (ball.z > 6400) | (ball.x < 0)
                                    | (ball.x > 3550)) {
                                if (players[server].serveAttempt == 2) {
                                    players[server].serveAttempt = 3;
                                    serveSide = 1 - serveSide;
                                    players[1].points++;
                                    lastHitter = 1;
                                    endPoint(0);
                                } else {
                                    players[server].serveAttempt++;
                                    ball.power = 0;
                                    lastHitter = 1;
                                    endPoint(1);
                                }
                            }
                        } else if (players[1].hitLast && ((ball.z > 0) | (ball.z < -6400)
                                | (ball.x < -3650) | (ball.x > 0))) {
                            // The opponent's serve from half 0 must land in z -6400 to 0 and x
                            // -3650 to 0; a fault on its second serve resets the attempt to 1,
                            // gives player one the point and flips the half.
                            if (players[server].serveAttempt == 2) {
                                players[server].serveAttempt = 1;
                                serveSide = 1 - serveSide;
                                players[0].points++;
                            } else {
                                players[server].serveAttempt++;
                            }
                            lastHitter = 0;
                            endPoint(0);
                        }
                    }
                    // Half 1 mirrors half 0: player one's serve must land in x -3650 to 0, the
                    // opponent's in x 0 to 3550, both within 6400 of the net.
                    if (serveSide == 1) {
                        if (players[0].hitLast) {
                            if ((ball.z < 0) | (ball.z > 6400) | (ball.x > 0)
                                    | (ball.x < -3650)) {
                                if (players[server].serveAttempt == 2) {
                                    players[server].serveAttempt = 3;
                                    serveSide = 1 - serveSide;
                                    players[1].points++;
                                } else {
                                    players[server].serveAttempt++;
                                }
                                lastHitter = 1;
                                endPoint(1);
                            }
                        } else if (players[1].hitLast && ((ball.z > 0) | (ball.z < -6400)
                                | (ball.x < 0) | (ball.x > 3550))) {
                            if (players[server].serveAttempt == 2) {
                                players[server].serveAttempt = 1;
                                serveSide = 1 - serveSide;
                                players[0].points++;
                            } else {
                                players[server].serveAttempt++;
                            }
                            lastHitter = 0;
                            endPoint(0);
                        }
                    }
                } else if (players[0].hitLast & !players[0].serving | players[1].hitLast & !players[1].serving
                        && ball.bounced) {
                    // Precedence makes the test above ((player one hit last and is not serving) or
                    // (the opponent hit last and is not serving)) and the ball has bounced; such a
                    // bounce ends the point naming the hitter, without changing the score.
                    ball.bounced = false;
                    if (players[0].hitLast) {
                        rallyActive = false;
                        players[0].serving = false;
                        players[1].serving = false;
                        lastHitter = 0;
                        endPoint(0);
                    } else if (players[1].hitLast) {
                        rallyActive = false;
                        players[0].serving = false;
                        players[1].serving = false;
                        lastHitter = 1;
                        endPoint(1);
                    }
                }
            }
        }
    }

    /**
     * True for even i: (i / 2) × 2 equals i only when the division lost nothing, so 4 gives 4 but
     * 5 gives 4, and -3 gives -2, so negatives work too.
     */
    public boolean isEven(int i) {
        if (((i / 2) * 2 == i) | (i == 0)) {
            return true;
        }
        return false;
    }

    /**
     * A prompt loop over the menu image, at most one frame per 50 ms, that keeps calling
     * handleInput; it ends only when menuActive is cleared.
     */
    public void runMenu() {
        while (menuActive == true) {
            handleInput();
            drawSprite(100, 0, 0);
            this.drawFontText(0, 1000, 5000, "press 0");
            this.drawFontText(0, 1000, 7000, "to register");
            this.drawFontText(0, 1000, 9000, "5 to exit");
            limitFrameRate(50);
            this.repaint();
            this.serviceRepaints();
        }
    }

    // Menu intro
    public void runIntro() {
        // Menu loop: each frame handles keys, draws the menu image, the chosen court's preview and
        // difficulty digit, the six entries with the selected one swinging sideways, and the
        // cursor, then holds the frame to 50 ms. It returns once a selection or '#' clears inMenu.
        Image testImage = null;
        int toggle = 1;
        int swing = 0, demoBlink = 0;
        while (inMenu == true) {
            handleInput();
            drawSprite(100, 0, 0);
            DirectUtils.getDirectGraphics(graphics);
            if (testImage == null) {
                testImage = DirectUtils.createImage(readBuffer, 0, ballImageData.length);
            }
            if (animTimer > 5) {
                spinAngle += 90;
                animTimer = 0;
                if (spinAngle == 360) {
                    spinAngle = 0;
                }
            }
            animTimer++;
            // Court preview 4 to 6 for the selected court, and the difficulty shown as 1 to 3.
            drawSprite(4 + roundIndex, 11500, 6000);

            drawSprite(111, 14500, 9500);
            this.drawFontText(0, 15000, 10000, Integer.toString((difficulty + 1)));
            // swing moves between -5 and 5 and back, shifting the selected entry up to 5 px
            // sideways.
            if (toggle != 0) {
                swing++;
            } else if (toggle == 0) {
                swing--;
            }
            if ((swing >= 5) | (swing <= -5)) {
                toggle = (toggle == 0 ? 1 : 0);
            }
            String soundText;
            if( ( soundOn ) )
            {
                soundText = "on";
            }
            else
            {
                soundText = "off";
            }
            // The cursor sits at 5 + 30 × entry pixels from the top, 5 pixels above its entry's
            // text at 10 + 30 × entry.
            drawSprite(111, 5, 500 + menuPosition);
            // In demo mode a label blinks, shown 9 frames in every 21.
            if (demoMode) {
                demoBlink++;
                if (demoBlink < 10) {
                    this.drawFontText(0, (screenWidth * 100) - 6000, (screenHeight * 100) - 4000, "demo");
                } else if (demoBlink > 20) {
                    demoBlink = 0;
                }
            }
            // The six branches differ only in which entry is drawn with the swing offset.
            if (menuPosition == 0) {
                this.drawFontText(0, 2000 + (swing * 100), 1000, "single match");
                this.drawFontText(0, 2000, 4000, "championship");
                this.drawFontText(0, 2000, 7000, "court");
                this.drawFontText(0, 2000, 10000, "difficulty");
                this.drawFontText(0, 2000, 13000, "sound " + soundText);
                this.drawFontText(0, 2000, 16000, "keys");

            } else if (menuPosition == (1 * 3000)) {
                this.drawFontText(0, 2000, 1000, "single match");
                this.drawFontText(0, 2000 + (swing * 100), 4000, "championship");
                this.drawFontText(0, 2000, 7000, "court");
                this.drawFontText(0, 2000, 10000, "difficulty");
                this.drawFontText(0, 2000, 13000, "sound " + soundText);
                this.drawFontText(0, 2000, 16000, "keys");
            } else if (menuPosition == (2 * 3000)) {
                this.drawFontText(0, 2000, 1000, "single match");
                this.drawFontText(0, 2000, 4000, "championship");
                this.drawFontText(0, 2000 + (swing * 100), 7000, "court");
                this.drawFontText(0, 2000, 10000, "difficulty");
                this.drawFontText(0, 2000, 13000, "sound " + soundText);
                this.drawFontText(0, 2000, 16000, "keys");
            } else if (menuPosition == (3 * 3000)) {
                this.drawFontText(0, 2000, 1000, "single match");
                this.drawFontText(0, 2000, 4000, "championship");
                this.drawFontText(0, 2000, 7000, "court");
                this.drawFontText(0, 2000 + (swing * 100), 10000, "difficulty");
                this.drawFontText(0, 2000, 13000, "sound " + soundText);
                this.drawFontText(0, 2000, 16000, "keys");
            } else if (menuPosition == (4 * 3000)) {
                this.drawFontText(0, 2000, 1000, "single match");
                this.drawFontText(0, 2000, 4000, "championship");
                this.drawFontText(0, 2000, 7000, "court");
                this.drawFontText(0, 2000, 10000, "difficulty");
                this.drawFontText(0, 2000 + (swing * 100), 13000, "sound " + soundText);
                this.drawFontText(0, 2000, 16000, "keys");
            } else if (menuPosition == (5 * 3000)) {
                this.drawFontText(0, 2000, 1000, "single match");
                this.drawFontText(0, 2000, 4000, "championship");
                this.drawFontText(0, 2000, 7000, "court");
                this.drawFontText(0, 2000, 10000, "difficulty");
                this.drawFontText(0, 2000, 13000, "sound " + soundText);
                this.drawFontText(0, 2000 + (swing * 100), 16000, "keys");
            }
            limitFrameRate(50);
            this.repaint();
            this.serviceRepaints();
        }
    }

    /**
     * Draws the tournament bracket for stage s over image 9: finished stages as fixed bars, the
     * current one growing by one unit per call with a pointer sprite moving along it, and the cup
     * sprite 115 at the end. Bars are in whole pixels, sprites in hundredths.
     */
    public void drawRoundProgress(String s) {
        drawSprite(9, 1300, 1400);
        if (s == "quarti") {
            // The cap of 56 gives a 28-pixel bar, the length drawn fixed for this stage later;
            // likewise 38 gives the semi bar's 19 pixels and 62 the final's 31.
            if (roundCounter < 56) {
                roundCounter++;
            }
            graphics.setColor(240, 30, 240);
            graphics.fillRect(30, 52, roundCounter / 2, 4);
            drawSprite(112, 3200 + (roundCounter * 100), 2700);
            drawSprite(113, 7400, 3200);
            drawSprite(114, 11200, 3700);
        } else if (s == "semi") {
            graphics.setColor(240, 30, 240);
            graphics.fillRect(30, 42, 28, 4);
            if (roundCounter < 38) {
                roundCounter++;
            }
            graphics.setColor(240, 180, 30);
            graphics.fillRect(58, 57, roundCounter / 2, 4);
            drawSprite(113, 7400 + (roundCounter * 100), 3200);
            drawSprite(114, 11200, 3700);
        } else if (s == "fin") {
            graphics.setColor(240, 30, 240);
            graphics.fillRect(30, 52, 28, 4);
            graphics.setColor(240, 180, 30);
            graphics.fillRect(58, 57, 19, 4);
            if (roundCounter < 62) {
                roundCounter++;
            }
            graphics.setColor(225, 240, 30);
            graphics.fillRect(75, 71, roundCounter / 2, 4);
            drawSprite(114, 11200, 3700 + (38 * roundCounter));
        } else if (s == "vinto") {
            graphics.setColor(240, 30, 240);
            graphics.fillRect(30, 52, 28, 4);
            graphics.setColor(240, 180, 30);
            graphics.fillRect(58, 67, 19, 4);
            graphics.setColor(225, 240, 30);
            graphics.fillRect(75, 71, 31, 4);
            if (roundCounter < 76) {
                roundCounter++;
            }
            graphics.setColor(80, 240, 200);
            graphics.fillRect(104, 100, roundCounter / 4, 4);
        }
        // Once the winning bar's counter reaches 75, one step before its cap of 76, the whole
        // match resets.
        if ((s == "vinto") & (roundCounter == 75)) {
            resetMatch();
        }
        drawSprite(115, 12500, 7500);
    }

    /**
     * While player one's shot is travelling and the opponent is not hitting, draws the aim sprite
     * 104 at the predicted landing spot. It converts ballScreenX and ballScreenY to screen
     * hundredths in place, so it must follow moveOpponent in the frame; updateBall recomputes the
     * world values later.
     */
    public void drawTargetReticle() {
        if (( players[0].hitLast & (players[1].hitting == false) & (pointEnded == false))) {
            projectToScreen(ballScreenX, 0, ballScreenY);
            ballScreenX = screenPos[0] * 100;
            ballScreenY = screenPos[1] * 100;
            drawSprite(104, ballScreenX - 100 + scrollOffset, ballScreenY);
        }
    }

    /**
     * Flag lookup; the caller passes the absolute key code.
     */
    public boolean isKeyDown(int keyCode) {
        if (keyStates[keyCode]) {
            return true;
        }
        return false;
    }

    public void clearKey(int keyCode) {
        keyStates[keyCode] = false;
    }

    /**
     * Game thread body: load everything, then loop menu and match frames until exit is requested,
     * then shut down.
     */
    public void run() throws NullPointerException {
        Thread.currentThread();

        // The back buffer must exist before loadImage draws the loading screen.
        this.initCanvas();
        // Images are found through the MIDlet once the host has started it and shown the canvas.
        while (!isShown()) {
            Thread.yield();
        }
        // The background goes first because every later loadImage call draws slot 10 under the
        // loading bar.
        this.loadImage(10, "/effect/sfondo.gif");
        this.loadSprites();
        
        this.loadSound(1, "/sound/boo.wav");
        this.loadSound(2, "/sound/appl.wav");
        this.loadSound(3, "/sound/ball.wav");
        this.loadSound(4, "/sound/rimb.wav");
        // Priorities are set after loading because loadSound resets a slot's priority to its slot
        // number. With 30, 30, 25 and 20, slots 1 and 2 cannot be cut by slot 3 or 4, and a bounce
        // on slot 4 cannot cut a hit on slot 3.
        setSoundPriority(1, 30);
        setSoundPriority(2, 30);
        setSoundPriority(3, 25);
        setSoundPriority(4, 20);

        loadProgress -= 10;
        // Drops any keys pressed during loading.
        clearKeys();
        
        while (!exitRequested) {
            // Blocks in the menu until a choice leaves it.
            runIntro();
            
            // Example: player one at x 3300 gives -3300, clamped to -2950 on a 176-pixel screen.
            scrollOffset = -players[0].x;
            if (scrollOffset > (100 * (235 - screenWidth) / 2)) {
                scrollOffset = 100 * (235 - screenWidth) / 2;
            }
            if (scrollOffset < (-100 * (235 - screenWidth) / 2)) {
                scrollOffset = -100 * (235 - screenWidth) / 2;
            }
            // Court, then crowd, are drawn first as the frame's background.
            drawSprite( roundIndex, 0 + scrollOffset + offsetX + (screenWidth / 2 - 118) * 100, (0));
            drawSprite( 117 + crowdFrame, 0 + scrollOffset + offsetY + (screenWidth / 2 - 118) * 100, (0));

            // Frame order: input, the opponent's movement (which needs the world landing point),
            // the aim sprite, then far-to-near drawing of opponent, umpire, ball and net, and
            // player one, so nearer sprites cover farther ones; the point rules and scoring run
            // after all movement.
            handleInput();
            moveOpponent();
            drawTargetReticle();
            updatePlayerAnim( 1 );
            updateUmpire();
            drawScene( 0 );

            updatePlayerAnim( 0 );
            checkBallBounds();
            updateScoring();

            // In a championship the bracket overlays the first 100 frames of each stage.
            if( championship == true ) 
            {
                if( roundProgress < 100 ) 
                {
                    if ( round == "quarti" ) {
                        roundIndex = 0;
                    }
                    roundProgress++;
                    drawRoundProgress(round);
                }
            }

            // The serve meter shows only during the serve phase; afterwards its peak is cleared.
            if( rallyActive ) 
            {
                drawPowerMeter();
            } else 
            {
                powerLevel = 0;
            }

            // Caps the loop at one frame per 60 ms, about 16 frames per second.
            limitFrameRate(60);
            this.repaint();
            this.serviceRepaints();

        }
        // Reached once exitRequested is set.
        shutdown();
    }

    /**
     * Lines are in whole pixels, not hundredths, so scrollOffset is divided by 100. Court in world
     * units: x ±4600, baselines at z ±11500, service lines at ±6200, net at z 0 with its top at
     * height 1000.
     */
    public void drawCourtLines() {
        // far baseline
        courtX = -(460 * 10);
        courtY = 0;
        courtZ = 11500;

        projectToScreen(courtX, courtY, courtZ);
        lineX1 = screenPos[0];
        lineY1 = screenPos[1];

        courtX = (460 * 10);
        courtY = 0;
        courtZ = 11500;
        projectToScreen(courtX, courtY, courtZ);
        lineX2 = screenPos[0];
        lineY2 = screenPos[1];
        drawCourtLine(lineX1 + (scrollOffset / 100), lineY1, lineX2 + (scrollOffset / 100), lineY2);

        // near baseline
        courtX = -(460 * 10);
        courtY = 0;
        courtZ = -11500;

        projectToScreen(courtX, courtY, courtZ);
        lineX1 = screenPos[0];
        lineY1 = screenPos[1];

        courtX = (460 * 10);
        courtY = 0;
        courtZ = -11500;
        projectToScreen(courtX, courtY, courtZ);
        lineX2 = screenPos[0];
        lineY2 = screenPos[1];
        drawCourtLine(lineX1 + (scrollOffset / 100), lineY1, lineX2 + (scrollOffset / 100), lineY2);

        // right sideline
        courtX = (460 * 10);
        courtY = 0;
        courtZ = -11500;

        projectToScreen(courtX, courtY, courtZ);
        lineX1 = screenPos[0];
        lineY1 = screenPos[1];

        courtX = (460 * 10);
        courtY = 0;
        courtZ = 11500;
        projectToScreen(courtX, courtY, courtZ);
        lineX2 = screenPos[0];
        lineY2 = screenPos[1];
        drawCourtLine(lineX1 + (scrollOffset / 100), lineY1, lineX2 + (scrollOffset / 100), lineY2);

        // left sideline
        courtX = -(460 * 10);
        courtY = 0;
        courtZ = -11500;

        projectToScreen(courtX, courtY, courtZ);
        lineX1 = screenPos[0];
        lineY1 = screenPos[1];

        courtX = -(460 * 10);
        courtY = 0;
        courtZ = 11500;
        projectToScreen(courtX, courtY, courtZ);
        lineX2 = screenPos[0];
        lineY2 = screenPos[1];
        drawCourtLine(lineX1 + (scrollOffset / 100), lineY1, lineX2 + (scrollOffset / 100), lineY2);

        // net, on the ground
        courtX = -(460 * 10);
        courtY = 0;
        courtZ = 0;
        projectToScreen(courtX, courtY, courtZ);
        lineX1 = screenPos[0];
        lineY1 = screenPos[1];

        courtX = (460 * 10);
        courtY = 0;
        courtZ = 0;
        projectToScreen(courtX, courtY, courtZ);
        lineX2 = screenPos[0];
        lineY2 = screenPos[1];
        drawCourtLine(lineX1 + (scrollOffset / 100), lineY1, lineX2 + (scrollOffset / 100), lineY2);

        // top of the net
        courtX = -(460 * 10);
        courtY = 1000;
        courtZ = 0;
        projectToScreen(courtX, courtY, courtZ);
        lineX1 = screenPos[0];
        lineY1 = screenPos[1];

        courtX = (460 * 10);
        courtY = 1000;
        courtZ = 0;
        projectToScreen(courtX, courtY, courtZ);
        lineX2 = screenPos[0];
        lineY2 = screenPos[1];
        drawCourtLine(lineX1 + (scrollOffset / 100), lineY1, lineX2 + (scrollOffset / 100), lineY2);

        // left inner sideline
        courtX = -3450;
        courtY = 0;
        courtZ = -11500;

        projectToScreen(courtX, courtY, courtZ);
        lineX1 = screenPos[0];
        lineY1 = screenPos[1];

        courtX = -3450;
        courtY = 0;
        courtZ = 11500;
        projectToScreen(courtX, courtY, courtZ);
        lineX2 = screenPos[0];
        lineY2 = screenPos[1];
        drawCourtLine(lineX1 + (scrollOffset / 100), lineY1, lineX2 + (scrollOffset / 100), lineY2);

        // right inner sideline
        courtX = 3450;
        courtY = 0;
        courtZ = -11500;
        projectToScreen(courtX, courtY, courtZ);
        lineX1 = screenPos[0];
        lineY1 = screenPos[1];

        courtX = 3450;
        courtY = 0;
        courtZ = 11500;
        projectToScreen(courtX, courtY, courtZ);
        lineX2 = screenPos[0];
        lineY2 = screenPos[1];
        drawCourtLine(lineX1 + (scrollOffset / 100), lineY1, lineX2 + (scrollOffset / 100), lineY2);

        // center line
        courtX = 0;
        courtY = 0;
        courtZ = -11500;
        projectToScreen(courtX, courtY, courtZ);
        lineX1 = screenPos[0];
        lineY1 = screenPos[1];

        courtX = 0;
        courtY = 0;
        courtZ = 11500;
        projectToScreen(courtX, courtY, courtZ);
        lineX2 = screenPos[0];
        lineY2 = screenPos[1];
        drawCourtLine(lineX1 + (scrollOffset / 100), lineY1, lineX2 + (scrollOffset / 100), lineY2);

        // near service line
        courtX = -(900 / 2) * 10;
        courtY = 0;
        courtZ = -6200;
        projectToScreen(courtX, courtY, courtZ);
        lineX1 = screenPos[0];
        lineY1 = screenPos[1];

        courtX = (900 / 2) * 10;
        courtY = 0;
        courtZ = -6200;
        projectToScreen(courtX, courtY, courtZ);
        lineX2 = screenPos[0];
        lineY2 = screenPos[1];
        drawCourtLine(lineX1 + (scrollOffset / 100), lineY1, lineX2 + (scrollOffset / 100), lineY2);

        // far service line
        courtX = -(900 / 2) * 10;
        courtY = 0;
        courtZ = 6200;
        projectToScreen(courtX, courtY, courtZ);
        lineX1 = screenPos[0];
        lineY1 = screenPos[1];

        courtX = (900 / 2) * 10;
        courtY = 0;
        courtZ = 6200;
        projectToScreen(courtX, courtY, courtZ);
        lineX2 = screenPos[0];
        lineY2 = screenPos[1];
        drawCourtLine(lineX1 + (scrollOffset / 100), lineY1, lineX2 + (scrollOffset / 100), lineY2);

    }

    void shutdown() {
        gameThread = null;
        releaseResources();
        iMidlet.fxEnd();
    }

    public void releaseResources() {
        sprites = null;
        keyStates = null;
        players = null;
        fontImages = null;
    }

    public int charIndex(char f) {
        int index = 38;
        if (f == 'a' ) {
            index = 0;
        }
        if (f == 'b' ) {
            index = 1;
        }
        if (f == 'c' ) {
            index = 2;
        }

        if (f == 'd' ) {
            index = 3;
        }

        if (f == 'e' ) {
            index = 4;
        }

        if (f == 'f' ) {
            index = 5;
        }

        if (f == 'g' ) {
            index = 6;
        }

        if (f == 'h' ) {
            index = 7;
        }

        if (f == 'i' ) {
            index = 8;
        }

        if (f == 'j' ) {
            index = 9;
        }

        if (f == 'k' ) {
            index = 10;
        }

        if (f == 'l' ) {
            index = 11;
        }

        if (f == 'm' ) {
            index = 12;
        }

        if (f == 'n' ) {
            index = 13;
        }

        if (f == 'o' ) {
            index = 14;
        }

        if (f == 'p' ) {
            index = 15;
        }
        if (f == 'q' ) {
            index = 16;
        }
        if (f == 'r' ) {
            index = 17;
        }

        if (f == 's' ) {
            index = 18;
        }

        if (f == 't' ) {
            index = 19;
        }

        if (f == 'u' ) {
            index = 20;
        }

        if (f == 'v' ) {
            index = 21;
        }

        if (f == 'w' ) {
            index = 22;
        }

        if (f == 'x' ) {
            index = 23;
        }

        if (f == 'y' ) {
            index = 24;
        }

        if (f == 'z' ) {
            index = 25;
        }

        if (f == '0' ) {
            index = 26;
        }
        
        if (f == '1' ) {
            index = 27;
        }
        if (f == '2' ) {
            index = 28;
        }
        if (f == '3' ) {
            index = 29;
        }
        if (f == '4' ) {
            index = 30;
        }
        if (f == '5' ) {
            index = 31;
        }
        
        if (f == '6' ) {
            index = 32;
        }
        if (f == '7' ) {
            index = 33;
        }
        if (f == '8' ) {
            index = 34;
        }
        if (f == '9' ) {
            index = 35;
        }
        
        if (f == '-' ) {
            index = 36;
        }
        if (f == ' ' ) {
            index = 37;
        }
        if (f == '.' ) {
            index = 38;
        }

        return index;
    }

    public void drawFontText(int font, int x, int y, String text) {
        long posX;
        posX = 0;
        int charIndex;
        for (int j = 0; j < text.length(); j++) {
            charIndex = charIndex(text.charAt(j));
            drawGlyph(charIndex, (int) ((x) + posX), y);
            posX += (fontImages[charIndex].getWidth() * 80) + 200;
        }
    }

    public void drawGlyph(int imageIndex, int x, int y) {
        if (canDraw == true) {
            graphics.drawImage(fontImages[imageIndex], (x / 100) + offsetX, (y / 100) + offsetY, Graphics.TOP | Graphics.LEFT);
        }
    }

    public void loadFont(int font, String basePath) {
        try {
            fontImages[0] = Image.createImage(basePath + "/a.gif");
            fontImages[1] = Image.createImage(basePath + "/b.gif");
            fontImages[2] = Image.createImage(basePath + "/c.gif");
            fontImages[3] = Image.createImage(basePath + "/d.gif");
            fontImages[4] = Image.createImage(basePath + "/e.gif");
            fontImages[5] = Image.createImage(basePath + "/f.gif");
            fontImages[6] = Image.createImage(basePath + "/g.gif");
            fontImages[7] = Image.createImage(basePath + "/h.gif");
            fontImages[8] = Image.createImage(basePath + "/i.gif");
            fontImages[9] = Image.createImage(basePath + "/j.gif");
            fontImages[10] = Image.createImage(basePath + "/k.gif");
            fontImages[11] = Image.createImage(basePath + "/l.gif");
            fontImages[12] = Image.createImage(basePath + "/m.gif");
            fontImages[13] = Image.createImage(basePath + "/n.gif");
            fontImages[14] = Image.createImage(basePath + "/o.gif");
            fontImages[15] = Image.createImage(basePath + "/p.gif");
            fontImages[16] = Image.createImage(basePath + "/q.gif");
            fontImages[17] = Image.createImage(basePath + "/r.gif");
            fontImages[18] = Image.createImage(basePath + "/s.gif");
            fontImages[19] = Image.createImage(basePath + "/t.gif");
            fontImages[20] = Image.createImage(basePath + "/u.gif");
            fontImages[21] = Image.createImage(basePath + "/v.gif");
            fontImages[22] = Image.createImage(basePath + "/w.gif");
            fontImages[23] = Image.createImage(basePath + "/x.gif");
            fontImages[24] = Image.createImage(basePath + "/y.gif");
            fontImages[25] = Image.createImage(basePath + "/z.gif");
            
            fontImages[26] = Image.createImage(basePath + "/0.gif");
            fontImages[27] = Image.createImage(basePath + "/1.gif");
            fontImages[28] = Image.createImage(basePath + "/2.gif");
            fontImages[29] = Image.createImage(basePath + "/3.gif");
            fontImages[30] = Image.createImage(basePath + "/4.gif");
            fontImages[31] = Image.createImage(basePath + "/5.gif");
            fontImages[32] = Image.createImage(basePath + "/6.gif");
            fontImages[33] = Image.createImage(basePath + "/7.gif");
            fontImages[34] = Image.createImage(basePath + "/8.gif");
            fontImages[35] = Image.createImage(basePath + "/9.gif");
            
            fontImages[36] = Image.createImage(basePath + "/-.gif");
            fontImages[37] = Image.createImage(basePath + "/space.gif");
            fontImages[38] = Image.createImage(basePath + "/punto.gif");
        } catch (IOException ioexception) {
            return;
        }
    }

    public byte[] readResourceBytes(String resourcePath) {
        resourceClass = getClass();
        int totalSize = 0;
        int readCount = 0;
        byte buffer[] = null;
        try {
            InputStream resourceStream = resourceClass.getResourceAsStream(resourcePath);
            if (resourceStream == null) {
                return buffer;
            }
            do {
                readCount = resourceStream.read(readBuffer);
                if (readCount > 0) {
                    totalSize += readCount;
                }
            } while (readCount > 0);
            buffer = new byte[totalSize];
            ballImageData = new byte[totalSize];
            resourceStream.close();
            resourceStream = resourceClass.getResourceAsStream(resourcePath);
            new DataInputStream(resourceStream).readFully(buffer);
            resourceStream.close();
            return buffer;
        } catch (IOException e) {
            return buffer;
        }
    }

    public void loadSound(int slot, String path) {
        soundManager.loadSound(slot, path);
    }

    public boolean isSoundPlaying(int slot) {
        return soundManager.isSlotFinishing(slot);
    }

    public boolean isSoundDone() {
        return soundManager.isCurrentDone();
    }

    public void stopSound(short slot) {
        soundManager.stopSlot(slot);
    }

    public void updateSound(int offset) {
        soundManager.tickSound(offset);
    }

    public boolean playSlot(short slot, short priority, short extra, short loopCount) {
        return soundManager.playSlot(slot, priority, extra, loopCount);
    }

    public void setSoundPriority(int slot, int priority) {
        soundManager.slotPriority[slot] = priority;
    }

    public void setSoundOn(boolean on) {
        soundOn = on;
        soundManager.soundEnabled = soundOn;
    }

    class SoundManager {

        public byte[] soundData;
        static final short MAX_SLOT_COUNT = 100;
        InputStream inputStream;
        short lastSlot;
        char tag;
        public boolean looping;
        public byte[] pcmData;
        public short volume;
        public int[] slotPriority;
        public int[] slotTimes;
        public short[] slotStatus;
        public int[] slotSize;
        public Sound[] slotSounds;
        public Sound currentSound;
        public boolean soundEnabled;
        public int remainingTime;
        public short currentSlot;
        public short repeatCount;
        public short sequence;
        Class classRef;
        private final TennisCanvas canvas;

        public SoundManager() {
            this.canvas = TennisCanvas.this;
            soundData = (new byte[]{0x2, 0x4a, 0x3a, -0x80, 0x40, 0x41, 0x33, 0xd, -0x58, -0x6e, -0x50, 0x23, 0x4, 0x1a, -0x7f, 0x68, -0x80, 0x0});
            this.lastSlot = 0;
            this.looping = false;
            this.volume = 0;
            this.slotPriority = new int[  TennisCanvas.this.MAX_SOUNDS ];
            this.slotTimes = new int[  TennisCanvas.this.MAX_SOUNDS ];
            this.slotStatus = new short[  TennisCanvas.this.MAX_SOUNDS ];
            this.slotSize = new int[  TennisCanvas.this.MAX_SOUNDS ];
            this.slotSounds = new Sound[  TennisCanvas.this.MAX_SOUNDS ];
            this.soundEnabled = true;
            this.remainingTime = 0;
            this.currentSlot = 0;
            this.repeatCount = 1;
            this.classRef = null;
        }

        public void playTone(short frequency, short duration) {
            if (currentSound == null) {
                currentSound = new Sound(frequency, duration);
            } else {
                currentSound.init(frequency, duration);
            }
            currentSound.play(1);
        }

        public boolean playBytes(byte[] data) {
            try {
                if (currentSound == null) {
                    currentSound = new Sound(data, 1);
                }
                if (currentSound.getState() == Sound.SOUND_PLAYING) {
                    currentSound.stop();
                }
                currentSound.init(data, 1);
                currentSound.play(1);
            } catch (Exception _ex) {
                System.out.println("exception");
            }
            return true;
        }

        public void loadSound(int slot, String path) {
            classRef = getClass();
            InputStream resourceStream = null;
            byte buffer[] = new byte[100];
            int readCount = 0;
            int readTotal = 0;
            if (slotSize[slot] > 0) {
                slotSounds[slot].release();
                slotSounds[slot] = null;
            }
            try {
                resourceStream = classRef.getResourceAsStream(path);
                if (resourceStream != null) {
                    // first pass only measures the resource size
                    do {
                        readCount = resourceStream.read(buffer);
                        if (readCount > 0) {
                            readTotal += readCount;
                        }
                    } while (readCount > 0);
                    resourceStream.close();
                    resourceStream = classRef.getResourceAsStream(path);
                    byte soundBytes[] = new byte[(short) readTotal];
                    new DataInputStream(resourceStream).readFully(soundBytes);
                    resourceStream.close();
                    slotPriority[slot] = slot;
                    slotSize[slot] = readTotal;
                    // Format 5 is the Nokia WAV format; the state starts as SOUND_STOPPED.
                    slotSounds[slot] = new Sound(soundBytes, 5);
                    slotStatus[slot] = Sound.SOUND_STOPPED;
                }
            } catch (IOException _ex) {
                System.out.println(new StringBuffer().append("LoadSound Failed: ").append(path).toString());
            }
        }

        public boolean isSlotFinishing(int slot) {
            if (slot == 0) {
                return false;
            }
            if ((slotSounds[slot].getState() == Sound.SOUND_PLAYING) == (slot == currentSlot)) {
                return slot == currentSlot;
            }
            if (slotSounds[slot].getState() == Sound.SOUND_PLAYING) {
                if (remainingTime > (slotSize[slot] - 45) / 2) {
                    return true;
                }
                return false;
            }
            if (remainingTime > (slotSize[slot] - 45) / 2) {
                return false;
            }
            return true;
        }

        public boolean isCurrentDone() {
            if (currentSlot != 0) {
                return slotSounds[currentSlot].getState() != Sound.SOUND_PLAYING;
            } else {
                return false;
            }
        }

        public void stopSlot(short slot) {
            try {
                if (( currentSlot == slot ) && (slotSounds[slot] != null)) {
                    slotSounds[slot].stop();
                    slotStatus[slot] = Sound.SOUND_STOPPED;
                    currentSlot = 0;
                    remainingTime = 0;
                    repeatCount = 1;
                }
            } catch (Exception _ex) {
                System.out.println("errore3");
            }
        }

        private void releaseSlot(short slot) {
            slotStatus[currentSlot] = Sound.SOUND_STOPPED;
            currentSlot = 0;
            remainingTime = 0;
            repeatCount = 1;
        }

        /**
         * Called once per frame with the frame budget in ms. It clears the slot once the Sound
         * reports SOUND_STOPPED, or once the estimate runs out with no repeats left; a repeat restarts
         * the estimate.
         */
        public void tickSound(int elapsed) {
            try {
                if (currentSlot > 0) {
                    if (soundEnabled) {
                        if (slotSounds[currentSlot].getState() == Sound.SOUND_STOPPED) {
                            releaseSlot(currentSlot);
                        }
                        if (remainingTime > 0) {
                            remainingTime -= elapsed * 8;
                        }
                        if (remainingTime <= 0) {
                            if (repeatCount == 1) {
                                releaseSlot(currentSlot);
                            } else {
                                remainingTime = slotSize[currentSlot] - 45;
                                repeatCount--;
                            }
                        }
                    } else if (slotSounds[currentSlot] != null) {
                        slotSounds[currentSlot].stop();
                        slotStatus[currentSlot] = Sound.SOUND_STOPPED;
                        currentSlot = 0;
                        remainingTime = 0;
                        repeatCount = 1;
                    }
                }
            } catch (Exception _ex) {
                System.out.println("errore2");
            }
        }

        public void tickFromClock(int startTime) {
            tickSound((short) (System.currentTimeMillis() - startTime));
        }

        public boolean playSlot(int slot, int priority, int extra, int loopCount) {
            if (slotSounds[slot] == null) {
                return false;
            }
            if (!soundEnabled) {
                canvas.soundManager.stopSlot((short) slot);
                if ((currentSlot != 0) && (slotSounds[currentSlot] != null)) {
                    slotSounds[currentSlot].stop();
                    slotStatus[currentSlot] = Sound.SOUND_STOPPED;
                }
                currentSlot = 0;
                remainingTime = 0;
                repeatCount = 1;
                return false;
            }
            if (currentSlot > 0) {
                if (slotPriority[currentSlot] > slotPriority[slot]) {
                    return false;
                }
                if (slotSounds[currentSlot] != null) {
                    slotStatus[currentSlot] = Sound.SOUND_STOPPED;
                    remainingTime = 0;
                    repeatCount = 1;
                }
            }
            try {
                if ((slotSounds[slot] != null) && (slot == currentSlot)) {
                    slotSounds[slot].stop();
                }
                slotSounds[slot].play(loopCount);
                if ((slotSounds[currentSlot] != null) && (slot != currentSlot)) {
                    slotSounds[currentSlot].stop();
                }
                remainingTime = slotSize[slot] - 45;
                slotStatus[slot] = Sound.SOUND_PLAYING;
                repeatCount = (short)loopCount;
                currentSlot = (short) slot;
                return true;
            } catch (Exception _ex) {
                currentSlot = 0;
                if (slotSounds[slot] != null) {
                    slotSounds[slot].stop();
                }
                return false;
            }
        }
    }

}

/*
 * Runs the game's screen flow on a full-screen canvas. The constructor starts a background thread
 * that repaints at a paced frame rate. During a scene change it steps a loader that releases the
 * old scene, builds the new one and shows a progress screen with the level's story text.
 * screenState decides where paint and key events go: 4 while loading, 5 for the menu scene and 16
 * for gameplay. Touches are mapped to a 3x3 virtual keypad and replayed as key presses, and
 * hideNotify pauses the game until soft key -6 or a tap resumes it.
 */
import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class StoryCanvas extends FullCanvas implements Runnable {

    /**
     * Started in the constructor; runs run() in an endless loop and is never stopped here.
     */
    Thread gameThread;                             // background thread

    Midlet midlet;
    /**
     * Null until loadScreen(16) builds it; unloadScreen(16) releases it and sets it back to null.
     */
    GameScreen gameScreen;                         // active gameplay scene
    GameMenuScreen menuScene;                             // active menu scene

    /**
     * Is 1 when the first menu is built; loadScreen sets it to 5 after that first creation.
     */
    byte menuStartScene;                           // scene the next menu opens on
    /**
     * Takes the values 4, 5 and 16; the constructor starts it at 0, and beginTransition then saves
     * that 0 as the scene to unload.
     */
    byte screenState;                              // current screen id

    // loading animation frames
    Image[] loadingFrames;
    /**
     * Set from the return value of drawWrappedText and treated as a line count: scrolling and page
     * counting compare it with scrollOffset and linesPerPage.
     */
    int textHeight;                              // rendered line count of the story text

    // loading transition state
    boolean transitioning = false;                      // scene change in progress
    /**
     * Set true only when the pending scene is 16 and loading has finished; the 5 or FIRE key
     * clears it and enters gameplay.
     */
    boolean readyToStart = false;                      // prompt to continue
    /**
     * Goes up once per frame in updateTransition and also through advanceProgress; it is shown as
     * loadProgress * 2 percent, so 50 ticks reads 100%.
     */
    int loadProgress = 0;                          // progress ticks
    /**
     * Stays 0 until paintLoading first sets it to 50, so advanceProgress has no effect before the
     * first loading paint.
     */
    int progressTarget;                          // target tick
    /**
     * Steps 0 to 1 to 2 to 3 in updateTransition, stays at 3 until the transition ends, and is
     * then reset to 0.
     */
    int transitionStep = 0;                          // 0..3

    // text scroll state
    int scrollOffset;
    /**
     * Set to 7 by paintLoading; before the first loading paint it is 0, so scroll keys move by 0
     * lines.
     */
    int linesPerPage;
    /**
     * Zero-based; the page indicator shows pageIndex + 1.
     */
    int pageIndex;
    /**
     * Cycles 0, 1, 2 once per loading paint to pick the preview frame.
     */
    int imageIndex;

    // timing
    long frameStartTime;
    /**
     * Start of the current one-second window that frameCount measures.
     */
    long secondStartTime;
    /**
     * Counts the frames inside the current second; run resets it once a second has passed, and
     * nothing in this class reads it.
     */
    int frameCount;

    // pause handling
    boolean paused = false;
    /**
     * While set, run skips updates and repaints and only yields.
     */
    boolean hidden = false;

    // short screen shake
    boolean shaking = false;
    /**
     * Index into the eight jitter offsets in paint; a shake lasts eight paints.
     */
    int shakeStep = 0;

    // keypad grid
    int cellWidth = GameData.screenWidth / 3;
    /**
     * The screen is split into thirds both ways; for example a 240-pixel-wide screen gives
     * cellWidth 80.
     */
    int cellHeight = GameData.screenHeight / 3;
    /**
     * Top-left corners of the nine cells in row order, so index 0..8 matches keypad keys 1..9;
     * with cellWidth 80 the top row starts at x 0, 80 and 160.
     */
    int[][] keypadCells = {
            {0, 0}, {cellWidth, 0}, {cellWidth << 1, 0},
            {0, cellHeight}, {cellWidth, cellHeight}, {cellWidth << 1, cellHeight},
            {0, cellHeight << 1}, {cellWidth, cellHeight << 1}, {cellWidth << 1, cellHeight << 1}
    };

    // scene being left and scene being loaded
    static byte savedState;
    /**
     * Both are static and set only by beginTransition; savedState is unloaded in step 1 and
     * pendingState is loaded in step 2.
     */
    static byte pendingState;

    public StoryCanvas(Midlet midlet) {
        this.midlet = midlet;
        menuStartScene = 1;
        // Called before the thread starts, so the first loop pass already sees a transition to the
        // menu; savedState is 0 here, which matches no case in unloadScreen, so nothing is
        // released.
        beginTransition((byte) 5);
        gameThread = new Thread(this);
        gameThread.start();

        loadingFrames = new Image[3];
        loadingFrames[0] = GameData.loadImage("/l1.png");
        loadingFrames[1] = GameData.loadImage("/l2.png");
        loadingFrames[2] = GameData.loadImage("/l3.png");
    }

    // trigger a short shake effect
    public final void startShake() {
        // Resetting to step 0 replays the full eight-frame sequence even when a shake is already
        // running.
        shaking = true;
        shakeStep = 0;
    }

    // draw current frame (menu, story, loading, or game)
    public final void paint(Graphics g) {
        // short screen-jitter effect
        if (shaking) {
            // One offset per paint: two pixels left, up, right and down, then the same at one
            // pixel.
            int[][] offs = {{-2, 0}, {0, -2}, {2, 0}, {0, 2}, {-1, 0}, {0, -1}, {1, 0}, {0, 1}};
            g.translate(offs[shakeStep][0], offs[shakeStep][1]);
            shakeStep++;
            // Once index 7 has been used, the effect ends so that the next paint draws without a
            // shift.
            if (shakeStep > offs.length - 1) {
                g.translate(0, 0);
                shakeStep = 0;
                shaking = false;
            }
        }

        // pause overlay
        if (paused) {
            // Covers the whole screen and returns before any scene or loading screen draws, so
            // nothing else is painted while paused.
            g.setClip(0, 0, GameData.screenWidth, GameData.screenHeight);
            g.setColor(0);
            g.fillRect(0, 0, GameData.screenWidth, GameData.screenHeight);
            g.setColor(0xffffff);
            g.drawString("暂停", GameData.screenWidth >> 1, GameData.screenHeight >> 1, Graphics.HCENTER | Graphics.TOP);
            // The resume label is drawn on the side of the soft key that resumes.
            if (GameData.confirmOnLeft) {
                g.drawString("继续", 20, GameData.screenHeight - 30, Graphics.HCENTER | Graphics.TOP);
            } else {
                g.drawString("继续", GameData.screenWidth - 20, GameData.screenHeight - 30, Graphics.HCENTER | Graphics.TOP);
            }
            // Music is stopped on every paused frame, not only when the pause starts.
            GameData.stopMusic();
            return;
        }

        // Outside a transition, screenState picks the scene; in state 4 with no transition nothing
        // is drawn.
        if (!transitioning) {
            switch (screenState) {
                case 4:
                {
                    return;   // loading state, nothing to draw
                }
                case 5:
                {
                    menuScene.paint(g);
                    return;   // menu scene draws itself
                }
                case 16:
                {
                    gameScreen.paint(g);
                }
                break;
            }
        } else {
            // The loading screen replaces every scene while transitioning, and music that is on
            // and playing is stopped.
            paintLoading(g);
            if (GameData.musicOn && GameData.soundPlaying) {
                GameData.stopMusic();
            }
        }
    }

    // pause when the canvas is hidden
    protected final void hideNotify() {
        // Hiding during gameplay does not pause when the game screen's state is 50.
        if (screenState == 16 && gameScreen.state == 50) {
            return;
        }
        hidden = true;
        paused = true;
        GameData.stopMusic();
    }

    protected final void showNotify() {
        // Only hidden is cleared, so the run loop resumes but the pause overlay stays until soft
        // key -6 or a tap.
        hidden = false;
    }

    // loading UI + progress + key prompt
    private void paintLoading(Graphics g) {
        g.fillRect(0, 0, GameData.screenWidth, GameData.screenHeight);
        g.setColor(0);
        g.fillRect(0, 0, GameData.screenWidth, GameData.screenHeight);
        // Reset on every loading paint; with 50 ticks, 25 ticks displays 50%.
        progressTarget = 50;  // total ticks to complete

        if (!readyToStart) {
            // rotate loading preview images
            imageIndex = (imageIndex + 1) % 3;
            // The preview frame is anchored to the bottom-right corner, 10 pixels above the bottom
            // edge.
            g.drawImage(loadingFrames[imageIndex], GameData.screenWidth - loadingFrames[imageIndex].getWidth(), GameData.screenHeight - loadingFrames[imageIndex].getHeight() - 10, 0);
            g.setColor(0xffffff);
            g.drawString("读取中... " + (loadProgress * 2) + "%", 10, GameData.screenHeight - 50, 0);
        } else {
            g.setColor(0xffffff);
            g.drawString("按5键进入游戏", GameData.screenWidth >> 1, GameData.screenHeight - 50, Graphics.HCENTER | Graphics.TOP);
        }

        // advance pending scene after preload completes
        if (loadProgress >= progressTarget && transitionStep == 3) {
            if (pendingState == 16) {
                readyToStart = true;
            } else {
                transitioning = false;
                screenState = pendingState;
                loadProgress = 0;
                transitionStep = 0;
            }
        }

        // draw story text for title + caption
        String text = "";
        // Story pages appear only before gameplay; GameData.currentLevel 0..8 picks the stage
        // number, area title and text, and any other value draws no title and leaves the text
        // empty.
        if (pendingState == 16) {
            switch (GameData.currentLevel) {
                case 0:
                    GameData.drawBorderedText(g, "1 - 1", GameData.screenWidth >> 1, 10, 0xffffff, 0x1D9BFD, Graphics.HCENTER | Graphics.TOP);
                    GameData.drawBorderedText(g, "机械工厂 A 区", GameData.screenWidth >> 1, 35, 0xffffff, 0x1D9BFD, Graphics.HCENTER | Graphics.TOP);
                    text = "\u3000\u3000存有“挖掘机”制造零件的“机械工厂”被地下天堂的人非法入侵，遗迹保护组织的首领“拉斐尔”派出他最得意的属下“麦克”前去调查。";
                    break;
                case 1:
                    GameData.drawBorderedText(g, "1 - 2", GameData.screenWidth >> 1, 10, 0xffffff, 0x1D9BFD, Graphics.HCENTER | Graphics.TOP);
                    GameData.drawBorderedText(g, "机械工厂 B 区", GameData.screenWidth >> 1, 35, 0xffffff, 0x1D9BFD, Graphics.HCENTER | Graphics.TOP);
                    text = "\u3000\u3000存有“挖掘机”制造零件的“机械工厂”被地下天堂的人非法入侵，遗迹保护组织的首领“拉斐尔”派出他最得意的属下“麦克”前去调查。";
                    break;
                case 2:
                    GameData.drawBorderedText(g, "2 - 1", GameData.screenWidth >> 1, 10, 0xffffff, 0x1D9BFD, Graphics.HCENTER | Graphics.TOP);
                    GameData.drawBorderedText(g, "法老金字塔 A 区", GameData.screenWidth >> 1, 35, 0xffffff, 0x1D9BFD, Graphics.HCENTER | Graphics.TOP);
                    text = "\u3000\u3000麦克在机械工厂打败了“地下天堂”骨干之一的“贝塔”，并且在他的挖掘机器上看到了父亲乔丹留下的特殊记号，由此断定父亲的失踪肯定与他们有关，这时拉斐尔告诉麦克地下天堂的另一个骨干人物“达芬奇”出现在了法老金字塔中，于是麦克立刻前往法老金子塔。";
                    break;
                case 3:
                    GameData.drawBorderedText(g, "2 - 2", GameData.screenWidth >> 1, 10, 0xffffff, 0x1D9BFD, Graphics.HCENTER | Graphics.TOP);
                    GameData.drawBorderedText(g, "法老金字塔 B 区", GameData.screenWidth >> 1, 35, 0xffffff, 0x1D9BFD, Graphics.HCENTER | Graphics.TOP);
                    text = "\u3000\u3000麦克在机械工厂打败了“地下天堂”骨干之一的“贝塔”，并且在他的挖掘机器上看到了父亲乔丹留下的特殊记号，由此断定父亲的失踪肯定与他们有关，这时拉斐尔告诉麦克地下天堂的另一个骨干人物“达芬奇”出现在了法老金字塔中，于是麦克立刻前往法老金子塔。";
                    break;
                case 4:
                    GameData.drawBorderedText(g, "3 - 1", GameData.screenWidth >> 1, 10, 0xffffff, 0x1D9BFD, Graphics.HCENTER | Graphics.TOP);
                    GameData.drawBorderedText(g, "秦始皇陵 A 区", GameData.screenWidth >> 1, 35, 0xffffff, 0x1D9BFD, Graphics.HCENTER | Graphics.TOP);
                    text = "\u3000\u3000由于“达芬奇”在最后一刻逃跑了，麦克并没有得到父亲的下落，但是它可以确认父亲在地下天堂手中，只能是继续寻找父亲的下落以及地下天堂的老巢的位置。拉斐尔再次出手相助，告诉麦克地下天堂的“米勒”正在中国的“地下秦陵”做非法挖掘，麦克再次行动！";
                    break;
                case 5:
                    GameData.drawBorderedText(g, "3 - 2", GameData.screenWidth >> 1, 10, 0xffffff, 0x1D9BFD, Graphics.HCENTER | Graphics.TOP);
                    GameData.drawBorderedText(g, "秦始皇陵 B 区", GameData.screenWidth >> 1, 35, 0xffffff, 0x1D9BFD, Graphics.HCENTER | Graphics.TOP);
                    text = "\u3000\u3000由于“达芬奇”在最后一刻逃跑了，麦克并没有得到父亲的下落，但是它可以确认父亲在地下天堂手中，只能是继续寻找父亲的下落以及地下天堂的老巢的位置。拉斐尔再次出手相助，告诉麦克地下天堂的“米勒”正在中国的“地下秦陵”做非法挖掘，麦克再次行动！";
                    break;
                case 6:
                    GameData.drawBorderedText(g, "4 - 1", GameData.screenWidth >> 1, 10, 0xffffff, 0x1D9BFD, Graphics.HCENTER | Graphics.TOP);
                    GameData.drawBorderedText(g, "玛雅遗迹 A 区", GameData.screenWidth >> 1, 35, 0xffffff, 0x1D9BFD, Graphics.HCENTER | Graphics.TOP);
                    text = "\u3000\u3000前搭档“米勒”告诉麦克他的父亲被强迫为地下天堂组织设计挖掘机器人，现在已经到了实际试验阶段，地下天堂的头目“查克”现在正在“玛雅遗迹”进行现场试验，乔丹肯定也在场，试验若是成功，乔丹就没有利用价值了，处境会很危险。于是麦克迅速前往“玛雅遗迹”。";
                    break;
                case 7:
                    GameData.drawBorderedText(g, "4 - 2", GameData.screenWidth >> 1, 10, 0xffffff, 0x1D9BFD, Graphics.HCENTER | Graphics.TOP);
                    GameData.drawBorderedText(g, "玛雅遗迹 B 区", GameData.screenWidth >> 1, 35, 0xffffff, 0x1D9BFD, Graphics.HCENTER | Graphics.TOP);
                    text = "\u3000\u3000前搭档“米勒”告诉麦克他的父亲被强迫为地下天堂组织设计挖掘机器人，现在已经到了实际试验阶段，地下天堂的头目“查克”现在正在“玛雅遗迹”进行现场试验，乔丹肯定也在场，试验若是成功，乔丹就没有利用价值了，处境会很危险。于是麦克迅速前往“玛雅遗迹”。";
                    break;
                case 8:
                    GameData.drawBorderedText(g, "5", GameData.screenWidth >> 1, 10, 0xffffff, 0x1D9BFD, Graphics.HCENTER | Graphics.TOP);
                    GameData.drawBorderedText(g, "地下天堂", GameData.screenWidth >> 1, 35, 0xffffff, 0x1D9BFD, Graphics.HCENTER | Graphics.TOP);
                    text = "\u3000\u3000这里除了战斗还是战斗，让我们在战斗中结束挖掘之旅吧！";
                    break;
            }
            // Clips the text to a box 175 pixels high starting at y 60, so lines scrolled out of
            // it are hidden.
            g.setClip(10, 60, GameData.screenWidth - 20, 175);
            // Lines are 25 pixels apart and scrollOffset counts lines, so an offset of 7 moves the
            // text up 175 pixels, exactly one box height.
            textHeight = GameData.drawWrappedText(g, text, GameData.screenWidth - 20, 10, 60 - scrollOffset * 25, 25, 0xffffff, 0, false);
            linesPerPage = 7;
            // Rounds up: textHeight 10 with 7 lines per page gives 10 / 7 = 1, plus 1 for the
            // remainder, so 2 pages.
            int pageCount = textHeight / linesPerPage + (textHeight % linesPerPage != 0 ? 1 : 0);
            if (pageCount != 1) {
                // The clip is widened first because the indicator at y 240 lies below the text
                // box.
                g.setClip(0, 0, GameData.screenWidth, GameData.screenHeight);
                g.drawString((pageIndex + 1) + " / " + pageCount, GameData.screenWidth >> 1, 240, Graphics.HCENTER | Graphics.TOP);
            }
        }
    }

    // main loop
    public final void run() {
        secondStartTime = GameScreen.currentTime();
        while (true) {
            // While hidden the loop spins on yield, with no updates, repaints or timing.
            if (hidden) {
                Thread.yield();   // paused while hidden
                continue;
            }
            frameStartTime = GameScreen.currentTime();
            // Transition steps run on this thread just before repaint, so each frame advances the
            // loader by at most one step.
            if (transitioning) {
                updateTransition();   // advance loading state
            }
            repaint();

            // Forces a collection when free heap falls below 10000 bytes.
            if (Runtime.getRuntime().freeMemory() < 10000L) {
                System.gc();
            }

            // frame pacing (delay or yield)
            try {
                // frameStartTime is reused to hold this frame's elapsed time; for example, with
                // frameDelay 50 a 20 ms frame sleeps 30 ms, and a frame at or over the delay only
                // yields.
                frameStartTime = GameScreen.currentTime() - frameStartTime;
                if (frameStartTime < GameData.frameDelay) {
                    Thread.sleep(GameData.frameDelay - frameStartTime);
                } else {
                    Thread.yield();
                }
            } catch (InterruptedException ex) {
                ex.printStackTrace();
            }

            // count frames within each second
            if (GameScreen.currentTime() - secondStartTime >= 1000L) {
                frameCount = 0;
                secondStartTime = GameScreen.currentTime();
            } else {
                frameCount++;
            }
        }
    }

    // keypad input routing
    protected final void keyPressed(int keyCode) {
        int key = mapKey(keyCode);
        // While paused only soft key -6 resumes; every other key is swallowed.
        if (paused) {
            if (key == -6) {
                paused = false;   // soft key resumes
            }
            return;
        }

        // Story paging and the start prompt take keys only while gameplay is loading.
        if (transitioning && pendingState == 16) {
            if (key == '2' || key == UP) {
                // Moves back one page of linesPerPage lines; both scrollOffset and pageIndex are
                // clamped at 0.
                scrollOffset -= linesPerPage;
                if (scrollOffset < 0) {
                    scrollOffset = 0;
                }
                pageIndex--;
                if (pageIndex < 0) {
                    pageIndex = 0;
                }
                repaint();
            } else if (key == '8' || key == DOWN) {
                // Moves forward only if another page starts before the last line: with textHeight
                // 10, offset 0 goes to 7, then 14 is not below 10, so it stops.
                if (scrollOffset + linesPerPage < textHeight) {
                    scrollOffset += linesPerPage;
                    pageIndex++;
                }
                repaint();
            } else if ((key == '5' || key == FIRE) && readyToStart) {
                readyToStart = false;
                transitioning = false;
                screenState = pendingState;
                loadProgress = 0;
                transitionStep = 0;
                textHeight = 0;
                scrollOffset = 0;
                linesPerPage = 0;
                pageIndex = 0;
            }
        }

        // Routing by screenState runs even after the block above: during loading the state is 4,
        // so no scene gets the key, but the 5 press that just switched to 16 is also passed to the
        // game screen.
        if (screenState == 5) {
            menuScene.handleKey(key);
            return;
        }
        if (screenState == 16) {
            gameScreen.handleKeyPressed(key);
        }
    }

    // keypad release routing
    protected final void keyReleased(int keyCode) {
        int key = mapKey(keyCode);
        // Releases are not forwarded to the menu; only gameplay receives them.
        if (screenState == 5) {
            return;   // menu uses press only
        }
        if (screenState == 16) {
            gameScreen.handleKeyReleased(key);
        }
    }

    // begin scene transition
    public final void beginTransition(byte state) {
        // The scene being left is remembered for unloading in step 1; transitionStep is not reset
        // here and relies on being reset when the previous transition ended.
        savedState = screenState;
        pendingState = state;
        screenState = 4;
        transitioning = true;
        loadProgress = 0;
    }

    // create scene instance
    public final void loadScreen(byte state) {
        // Builds a fresh scene object for 16 or 5; other states create nothing.
        switch (state) {
            case 16: {
                if (gameScreen != null) {
                    gameScreen = null;
                }
                gameScreen = new GameScreen(this);
                break;
            }
            // The first menu opens on scene 1, the value menuStartScene has from the constructor.
            case 5: {
                if (menuScene != null) {
                    menuScene = null;
                }
                // Each later menu opens on the main menu, scene 5.
                menuScene = new GameMenuScreen(this, menuStartScene);
                menuStartScene = 5;
                break;
            }
        }
    }

    // release scene instance
    public final void unloadScreen(byte state) {
        // Calls release on the scene before dropping it; other states, including the startup state
        // 0, do nothing.
        switch (state) {
            case 16: {
                gameScreen.release();
                gameScreen = null;
                break;
            }
            case 5: {
                menuScene.release();
                menuScene = null;
                break;
            }
        }
    }

    // advance load progress one tick
    public final void advanceProgress() {
        // Stops 5 ticks short of the target, so with 50 it reaches at most 45 and
        // updateTransition's per-frame ticks supply the rest.
        if (progressTarget - loadProgress > 5) {
            loadProgress++;
            repaint();
        }
    }

    // state machine for transition phases
    private void updateTransition() {
        // Step 0 waits one frame, step 1 unloads the old scene and collects garbage, step 2 builds
        // the new one, and step 3 only waits; loadProgress still rises every call until
        // paintLoading ends the transition.
        if (transitionStep == 0) {
            transitionStep = 1;
        } else if (transitionStep == 1) {
            unloadScreen(savedState);
            System.gc();
            transitionStep = 2;
        } else if (transitionStep == 2) {
            loadScreen(pendingState);
            transitionStep = 3;
        }
        loadProgress++;
    }

    // touch press: virtual keypad or resume
    public final void pointerPressed(int x, int y) {
        // While paused any tap resumes, and the tap is not passed on as a key.
        if (paused) {
            paused = false;
            return;
        }
        switch (screenState) {
            case 5: {
                // Cells are checked in index order and the first hit wins; on the menu the top two
                // rows send 1 to 6, and the bottom row sends -6, 8 and -7.
                if (GameData.rectsOverlap(keypadCells[0][0], keypadCells[0][1], cellWidth, cellHeight, x, y, 1, 1)) {
                    keyPressed('1');
                } else if (GameData.rectsOverlap(keypadCells[1][0], keypadCells[1][1], cellWidth, cellHeight, x, y, 1, 1)) {
                    keyPressed('2');
                } else if (GameData.rectsOverlap(keypadCells[2][0], keypadCells[2][1], cellWidth, cellHeight, x, y, 1, 1)) {
                    keyPressed('3');
                } else if (GameData.rectsOverlap(keypadCells[3][0], keypadCells[3][1], cellWidth, cellHeight, x, y, 1, 1)) {
                    keyPressed('4');
                } else if (GameData.rectsOverlap(keypadCells[4][0], keypadCells[4][1], cellWidth, cellHeight, x, y, 1, 1)) {
                    keyPressed('5');
                } else if (GameData.rectsOverlap(keypadCells[5][0], keypadCells[5][1], cellWidth, cellHeight, x, y, 1, 1)) {
                    keyPressed('6');
                } else if (GameData.rectsOverlap(keypadCells[6][0], keypadCells[6][1], cellWidth, cellHeight, x, y, 1, 1)) {
                    keyPressed(-6);
                } else if (GameData.rectsOverlap(keypadCells[7][0], keypadCells[7][1], cellWidth, cellHeight, x, y, 1, 1)) {
                    keyPressed('8');
                } else if (GameData.rectsOverlap(keypadCells[8][0], keypadCells[8][1], cellWidth, cellHeight, x, y, 1, 1)) {
                    keyPressed(-7);
                }
            }
            break;
            case 16:
            case 4: {
                // In gameplay and loading a 24-pixel square at (70, 3) sends '*' and is checked
                // before the grid. The grid sends 7, 2 and 9 on top, 4, 5 and 6 in the middle, and
                // -6, 8 and -7 on the bottom.
                if (GameData.rectsOverlap(70, 3, 24, 24, x, y, 1, 1)) {
                    keyPressed('*');
                } else if (GameData.rectsOverlap(keypadCells[0][0], keypadCells[0][1], cellWidth, cellHeight, x, y, 1, 1)) {
                    keyPressed('7');
                } else if (GameData.rectsOverlap(keypadCells[1][0], keypadCells[1][1], cellWidth, cellHeight, x, y, 1, 1)) {
                    keyPressed('2');
                } else if (GameData.rectsOverlap(keypadCells[2][0], keypadCells[2][1], cellWidth, cellHeight, x, y, 1, 1)) {
                    keyPressed('9');
                } else if (GameData.rectsOverlap(keypadCells[3][0], keypadCells[3][1], cellWidth, cellHeight, x, y, 1, 1)) {
                    keyPressed('4');
                } else if (GameData.rectsOverlap(keypadCells[4][0], keypadCells[4][1], cellWidth, cellHeight, x, y, 1, 1)) {
                    keyPressed('5');
                } else if (GameData.rectsOverlap(keypadCells[5][0], keypadCells[5][1], cellWidth, cellHeight, x, y, 1, 1)) {
                    keyPressed('6');
                } else if (GameData.rectsOverlap(keypadCells[6][0], keypadCells[6][1], cellWidth, cellHeight, x, y, 1, 1)) {
                    keyPressed(-6);
                } else if (GameData.rectsOverlap(keypadCells[7][0], keypadCells[7][1], cellWidth, cellHeight, x, y, 1, 1)) {
                    keyPressed('8');
                } else if (GameData.rectsOverlap(keypadCells[8][0], keypadCells[8][1], cellWidth, cellHeight, x, y, 1, 1)) {
                    keyPressed(-7);
                }
            }
            break;
        }
    }

    // touch release: forward to active screen logic
    protected final void pointerReleased(int x, int y) {
        // Mirrors pointerPressed for releases, but state 4 has no case here, so touches released
        // during loading produce no key release.
        switch (screenState) {
            case 5: {
                if (GameData.rectsOverlap(keypadCells[0][0], keypadCells[0][1], cellWidth, cellHeight, x, y, 1, 1)) {
                    keyReleased('1');
                } else if (GameData.rectsOverlap(keypadCells[1][0], keypadCells[1][1], cellWidth, cellHeight, x, y, 1, 1)) {
                    keyReleased('2');
                } else if (GameData.rectsOverlap(keypadCells[2][0], keypadCells[2][1], cellWidth, cellHeight, x, y, 1, 1)) {
                    keyReleased('3');
                } else if (GameData.rectsOverlap(keypadCells[3][0], keypadCells[3][1], cellWidth, cellHeight, x, y, 1, 1)) {
                    keyReleased('4');
                } else if (GameData.rectsOverlap(keypadCells[4][0], keypadCells[4][1], cellWidth, cellHeight, x, y, 1, 1)) {
                    keyReleased('5');
                } else if (GameData.rectsOverlap(keypadCells[5][0], keypadCells[5][1], cellWidth, cellHeight, x, y, 1, 1)) {
                    keyReleased('6');
                } else if (GameData.rectsOverlap(keypadCells[6][0], keypadCells[6][1], cellWidth, cellHeight, x, y, 1, 1)) {
                    keyReleased(-6);
                } else if (GameData.rectsOverlap(keypadCells[7][0], keypadCells[7][1], cellWidth, cellHeight, x, y, 1, 1)) {
                    keyReleased('8');
                } else if (GameData.rectsOverlap(keypadCells[8][0], keypadCells[8][1], cellWidth, cellHeight, x, y, 1, 1)) {
                    keyReleased(-7);
                }
            }
            break;
            case 16: {
                if (GameData.rectsOverlap(keypadCells[0][0], keypadCells[0][1], cellWidth, cellHeight, x, y, 1, 1)) {
                    keyReleased('7');
                } else if (GameData.rectsOverlap(keypadCells[1][0], keypadCells[1][1], cellWidth, cellHeight, x, y, 1, 1)) {
                    keyReleased('2');
                } else if (GameData.rectsOverlap(keypadCells[2][0], keypadCells[2][1], cellWidth, cellHeight, x, y, 1, 1)) {
                    keyReleased('9');
                } else if (GameData.rectsOverlap(keypadCells[3][0], keypadCells[3][1], cellWidth, cellHeight, x, y, 1, 1)) {
                    keyReleased('4');
                } else if (GameData.rectsOverlap(keypadCells[4][0], keypadCells[4][1], cellWidth, cellHeight, x, y, 1, 1)) {
                    keyReleased('5');
                } else if (GameData.rectsOverlap(keypadCells[5][0], keypadCells[5][1], cellWidth, cellHeight, x, y, 1, 1)) {
                    keyReleased('6');
                } else if (GameData.rectsOverlap(keypadCells[6][0], keypadCells[6][1], cellWidth, cellHeight, x, y, 1, 1)) {
                    keyReleased(-6);
                } else if (GameData.rectsOverlap(keypadCells[7][0], keypadCells[7][1], cellWidth, cellHeight, x, y, 1, 1)) {
                    keyReleased('8');
                } else if (GameData.rectsOverlap(keypadCells[8][0], keypadCells[8][1], cellWidth, cellHeight, x, y, 1, 1)) {
                    keyReleased(-7);
                }
            }
            break;
        }
    }

    // normalize device key codes to game keys
    public final int mapKey(int key) {
        // Digits, '#', '*' and the soft keys -6 and -7 pass through unchanged; every other code
        // goes through getGameAction, so that keys like the joystick arrive as UP, DOWN or FIRE.
        return (key != '0' && key != '1' && key != '2' && key != '3' && key != '4' && key != '5' && key != '6' && key != '7' && key != '8' && key != '9' && key != '#' && key != '*' && key != -6 && key != -7) ? getGameAction(key) : key;
    }
}

/*
 * Runs one level of the game. The constructor reads the level's text map into a char grid and
 * places the player at S. Each paint call then either runs update (crouch, walk or slide, gravity,
 * pickups and hazards) while playing, or counts the end timer down, and then draws the visible
 * tiles, the player and the HUD. The key handlers only set held-key flags or call jump and spin,
 * so all movement happens inside paint. Health, diamonds, bottles, drill level and current level
 * live in GameData's static fields, shared with the menu. Clearing a level stores saveData, and
 * leave hands control back to the canvas through beginTransition.
 */
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * The gameplay scene. paint advances one frame and draws it, so the canvas thread only repaints,
 * as it does for the menu.
 *
 * Each level is the text file /map{level}.txt, one line a row of 16 px tiles:
 * <pre>
 *   .  empty            #  wall
 *   S  player start     X  exit
 *   D  diamond          P  drill pickup
 *   ^  hazard           O  bounce ball
 *   1 2 3  box of that level, solid until a spin breaks it
 *   a b c  enemy of level 1, 2, 3
 * </pre>
 */
public final class GameScreen {

    /**
     * Pixel coordinates become tile indexes by integer division by this size.
     */
    static final int TILE = 16;
    /**
     * The 12 px box is centred in its 16 px start tile, (16 - 12) / 2 = 2 px in from the tile's
     * left edge.
     */
    static final int WIDTH = 12;                   // player box
    static final int HEIGHT = 24;
    static final int LOW = 12;                     // crouching or sliding
    static final int WALK = 3;
    /**
     * Gravity adds 1 each airborne frame, so the climb is 9 + 8 + ... + 1 = 45 px before vy
     * reaches 0.
     */
    static final int JUMP = 9;                     // rises 45 px
    /**
     * A speed of 13 climbs 13 + 12 + ... + 1 = 91 px, about twice a normal jump.
     */
    static final int BOUNCE = 13;                  // rises 91 px
    static final int SLIDE = 6;
    /**
     * The highest fall speed. vy grows by one per airborne frame until it reaches this value.
     */
    static final int FALL = 8;

    /**
     * Used for loading progress, the hit shake and scene changes. release clears it.
     */
    StoryCanvas canvas;
    /**
     * 0 playing, 2 game over, 3 level cleared, 50 paused. 2 and 3 count timer down, then leave.
     */
    byte state;
    /**
     * Frames left before leave runs: 30 after a game over and 20 after a clear. paint decrements
     * it once a frame outside the pause.
     */
    int timer;

    /**
     * Indexed map[ty][tx] and edited in place, because spins and pickups write '.' over broken or
     * taken tiles.
     */
    char[][] map;
    /**
     * The length of the longest row. Shorter rows are padded with '.'.
     */
    int mapWidth;
    int mapHeight;
    /**
     * The part of helpText before the rules heading, shown on the pause screen.
     */
    String controls;

    // player box (top-left), the momentum of a diagonal jump, and the way it faces
    int x;
    int y;
    /**
     * 24 when standing and 12 when crouching or sliding. update keeps the bottom edge in place
     * when h changes.
     */
    int h = HEIGHT;
    /**
     * Set only by a diagonal jump. It keeps the sideways drift with no arrow held and is cleared
     * on landing.
     */
    int vx;
    /**
     * Negative moves up.
     */
    int vy;
    /**
     * 1 is right and -1 is left. It chooses the side a spin hits and the direction of a slide.
     */
    int facing = 1;
    boolean onGround;
    boolean left, right, up, down;                 // keys held
    /**
     * Set to 12 by a slide start. It only counts down while there is room to stand.
     */
    int slideTime;
    /**
     * Only drawing reads it, to flash the drill after a spin.
     */
    int spinTime;
    int safeTime;                                  // frames of safety after a hit
    int bounceDir;                                 // direction of the last spin against a ball
    int bounceTime;                                // frames left for the spin the other way

    public GameScreen(StoryCanvas canvas) {
        this.canvas = canvas;
        GameData.health = 10;
        GameData.levelFinished = false;
        String help = GameMenuScreen.helpText;
        // helpText must contain the heading. Otherwise indexOf returns -1, and substring(0, -1)
        // throws.
        controls = help.substring(0, help.indexOf("游戏规则"));

        Vector rows = new Vector();
        StringBuffer line = new StringBuffer();
        try {
            // A missing resource ends in an exception that is caught and printed. That leaves zero
            // rows, so tile then reports wall everywhere.
            InputStream in = getClass().getResourceAsStream("/map" + GameData.currentLevel + ".txt");
            for (int c = in.read(); c != -1; c = in.read()) {
                if (c == '\n') {
                    rows.addElement(line.toString());
                    line.setLength(0);
                    // One progress step per row read.
                    canvas.advanceProgress();
                } else if (c != '\r') {
                    line.append((char) c);
                }
            }
            in.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Keeps a last row that has no newline after it.
        if (line.length() > 0) {
            rows.addElement(line.toString());
        }
        mapHeight = rows.size();
        for (int i = 0; i < mapHeight; i++) {
            mapWidth = Math.max(mapWidth, ((String) rows.elementAt(i)).length());
        }
        map = new char[mapHeight][mapWidth];
        for (int ty = 0; ty < mapHeight; ty++) {
            String row = (String) rows.elementAt(ty);
            for (int tx = 0; tx < mapWidth; tx++) {
                map[ty][tx] = tx < row.length() ? row.charAt(tx) : '.';
                // S becomes empty floor and sets the start, with the last S winning. For example,
                // S at tile (3, 17) gives x = 48 + 2 = 50 and y = 18 * 16 - 24 = 264, standing on
                // the tile's floor.
                if (map[ty][tx] == 'S') {
                    map[ty][tx] = '.';
                    x = tx * TILE + (TILE - WIDTH) / 2;
                    y = (ty + 1) * TILE - HEIGHT;
                }
            }
        }
    }

    // the run loop's clock, in ms
    public static long currentTime() {
        return System.currentTimeMillis();
    }

    /**
     * Drops the map and canvas when the scene is left.
     */
    public final void release() {
        map = null;
        canvas = null;
    }

    char tile(int tx, int ty) {
        // Outside the map is wall, so the maps are closed on every side.
        return tx < 0 || ty < 0 || tx >= mapWidth || ty >= mapHeight ? '#' : map[ty][tx];
    }

    /**
     * Walls, balls and unbroken boxes stop movement. Diamonds, pickups, hazards, enemies and the
     * exit can be passed through, and update's overlap scan handles them.
     */
    static boolean solid(char t) {
        return t == '#' || t == 'O' || (t >= '1' && t <= '3');
    }

    /**
     * Tests every tile the box touches. The last pixel is px + w - 1, so a box that ends on a tile
     * edge does not reach the next tile. For example, x = 4 and w = 12 give columns 0 to 15 / 16 =
     * 0.
     */
    boolean blocked(int px, int py, int w, int hh) {
        for (int ty = py / TILE; ty <= (py + hh - 1) / TILE; ty++) {
            for (int tx = px / TILE; tx <= (px + w - 1) / TILE; tx++) {
                if (solid(tile(tx, ty))) {
                    return true;
                }
            }
        }
        return false;
    }

    // moves the player pixel by pixel along one axis; false when a wall stops it
    boolean moveBy(int dx, int dy) {
        int sx = dx > 0 ? 1 : dx < 0 ? -1 : 0;
        int sy = dy > 0 ? 1 : dy < 0 ? -1 : 0;
        // dx + dy works as the step count because callers always move along one axis with the
        // other at zero. Moving one pixel at a time stops the box flush against a wall: 9 px up
        // with a ceiling 4 px away moves 4 and returns false.
        for (int n = Math.abs(dx + dy); n > 0; n--) {
            if (blocked(x + sx, y + sy, WIDTH, h)) {
                return false;
            }
            x += sx;
            y += sy;
        }
        return true;
    }

    public final void handleKeyPressed(int key) {
        if (state == 50) {
            // In the pause, -6, '0' and '*' resume. -7 leaves through transition 5, the same
            // target leave uses after a game over.
            if (key == -6 || key == '0' || key == '*') {
                state = 0;
            } else if (key == -7) {
                canvas.beginTransition((byte) 5);
            }
            return;
        }
        // The end states 2 and 3 ignore keys until leave runs.
        if (state != 0) {
            return;
        }
        // Either soft key, '0' or '*' pauses the game.
        if (key == '0' || key == '*' || key == -6 || key == -7) {
            state = 50;
        } else if (key == '4' || key == Canvas.LEFT) {
            left = true;
        } else if (key == '6' || key == Canvas.RIGHT) {
            right = true;
        } else if (key == '2' || key == Canvas.UP) {
            up = true;
        } else if (key == '8' || key == Canvas.DOWN) {
            down = true;
        } else if (key == '5' || key == Canvas.FIRE) {
            // Rule 4: down, then jump, starts the spin slide.
            if (down && onGround) {
                // A slide needs the down key held first, and it lasts at least 12 frames.
                slideTime = 12;
            } else {
                jump(0);
            }
        } else if (key == '1') {
            jump(-1);
        } else if (key == '3') {
            jump(1);
        } else if (key == '7') {
            // '7' spins toward the facing side and '9' spins away from it.
            spin(facing);
        } else if (key == '9') {
            spin(-facing);
        }
    }

    /**
     * Releases clear the flags in every state, so a key let go during the pause does not stay held
     * afterwards.
     */
    public final void handleKeyReleased(int key) {
        if (key == '4' || key == Canvas.LEFT) {
            left = false;
        } else if (key == '6' || key == Canvas.RIGHT) {
            right = false;
        } else if (key == '2' || key == Canvas.UP) {
            up = false;
        } else if (key == '8' || key == Canvas.DOWN) {
            down = false;
        }
    }

    /**
     * Does nothing in the air. A diagonal jump sets vx to plus or minus 3 and turns the player. vx
     * lasts until landing, so the drift continues with the arrows up.
     */
    void jump(int dir) {
        if (onGround) {
            vy = -JUMP;
            vx = dir * WALK;
            if (dir != 0) {
                facing = dir;
            }
        }
    }

    /**
     * Hits the tiles beside the player on the side dir, or above or below while the drill is
     * locked. A box or enemy breaks when drillLevel + 1 reaches its level. A spin against a ball
     * followed soon by one the other way is the bounce jump (rule 5).
     */
    void spin(int dir) {
        spinTime = 8;
        // With up or down held, the hit area is one tile tall above the head or below the feet, as
        // wide as the player. Otherwise it is one tile wide beside the facing edge and as tall as
        // the player. For example, a right spin at x = 50 checks pixels 62 to 77.
        int sx = up || down ? x : dir > 0 ? x + WIDTH : x - TILE;
        int sy = up ? y - TILE : down ? y + h : y;
        int sw = up || down ? WIDTH : TILE;
        int sh = up || down ? TILE : h;
        boolean ball = false;
        for (int ty = sy / TILE; ty <= (sy + sh - 1) / TILE; ty++) {
            for (int tx = sx / TILE; tx <= (sx + sw - 1) / TILE; tx++) {
                char t = tile(tx, ty);
                // Boxes '1' to '3' and enemies 'a' to 'c' both map to levels 1 to 3, and other
                // tiles map to 0. Drill level 0 breaks only level 1, and drill level 2 breaks all
                // three.
                int level = t >= '1' && t <= '3' ? t - '0' : t >= 'a' && t <= 'c' ? t - 'a' + 1 : 0;
                if (level > 0 && GameData.drillLevel + 1 >= level) {
                    map[ty][tx] = '.';
                }
                ball |= t == 'O';
            }
        }
        // Hitting a ball arms the bounce for 15 frames. A later spin in the opposite direction
        // that touches no ball launches the player at BOUNCE. onGround is not checked, so this
        // also works in the air.
        if (ball) {
            bounceDir = dir;
            bounceTime = 15;
        } else if (bounceTime > 0 && dir == -bounceDir) {
            vy = -BOUNCE;
            bounceTime = 0;
        }
    }

    void hurt() {
        // 30 frames of safety block further hits, so standing in spikes costs one segment per 30
        // frames.
        if (safeTime > 0) {
            return;
        }
        safeTime = 30;
        GameData.health--;
        canvas.startShake();
        // At zero health a bottle refills all 10 segments. Without a bottle, the game-over state
        // starts with 30 frames before leave.
        if (GameData.health <= 0) {
            if (GameData.energyBottles > 0) {
                GameData.energyBottles--;
                GameData.health = 10;
            } else {
                state = 2;
                timer = 30;
            }
        }
    }

    // reaching the exit: count bottles, save the progress for 继续游戏
    void clearLevel() {
        GameData.levelFinished = true;
        // Every 50 diamonds become one bottle and the remainder stays. For example, 120 gives 2
        // more bottles and leaves 20.
        GameData.energyBottles += GameData.collectedCount / 50;
        GameData.collectedCount %= 50;
        GameData.saveData[3] = (byte) GameData.energyBottles;
        // The next level is saved, capped at the hidden level 8. Stage 0 replaces the -100 that
        // means no save.
        GameData.saveData[4] = (byte) Math.min(GameData.currentLevel + 1, 8);
        GameData.saveData[5] = 0;
        GameData.saveData[6] = (byte) GameData.drillLevel;
        GameData.storeSaveData(GameData.saveData);
        // Leaving state 0 keeps update's exit check from firing again.
        state = 3;
        timer = 20;
    }

    void leave() {
        // Clearing levels 0 to 6 starts the next level through transition 16. Clearing level 7
        // unlocks the hidden level. That case, a game over and a clear of level 8 all go to
        // transition 5.
        if (state == 3 && GameData.currentLevel < 7) {
            GameData.currentLevel++;
            canvas.beginTransition((byte) 16);
            return;
        }
        if (state == 3 && GameData.currentLevel == 7) {
            GameData.hiddenLevelUnlocked = true;
        }
        canvas.beginTransition((byte) 5);
    }

    /**
     * The order matters. Timers tick first. Height is settled before movement so the box used for
     * collisions is current. Then the horizontal move, the vertical move, the ground test and
     * gravity run, and last the overlap scan with the moved box.
     */
    void update() {
        if (safeTime > 0) {
            safeTime--;
        }
        if (spinTime > 0) {
            spinTime--;
        }
        if (bounceTime > 0) {
            bounceTime--;
        }
        // crouch while down is held on the ground or sliding; stand up only where there is room
        int want = (down && onGround) || slideTime > 0 ? LOW : HEIGHT;
        // Shrinking always succeeds, while standing up checks the full-height box above the feet.
        // y shifts by h - want to keep the feet in place: y = 264 and h = 24 become y = 276 and h
        // = 12.
        if (want != h && (want < h || !blocked(x, y + h - want, WIDTH, want))) {
            y += h - want;
            h = want;
        }
        int dx = vx;
        // The facing changes only when exactly one of the two arrows is held.
        if (left != right) {
            facing = left ? -1 : 1;
        }
        // Priority is slide, then crouch (which stops), then walking. Otherwise dx stays vx, which
        // is 0 on the ground.
        if (slideTime > 0) {
            dx = facing * SLIDE;
            // the slide lasts until there is room to stand
            if (!blocked(x, y + h - HEIGHT, WIDTH, HEIGHT)) {
                slideTime--;
            }
        } else if (down && onGround) {
            dx = 0;
        } else if (left != right) {
            dx = facing * WALK;
        }
        moveBy(dx, 0);
        // A landing or a head hit zeroes vy.
        if (!moveBy(0, vy)) {
            vy = 0;
        }
        // The player is on the ground when a solid pixel row lies directly under the box.
        onGround = blocked(x, y + 1, WIDTH, h);
        if (onGround) {
            vx = 0;
            // A positive fall speed is dropped on landing.
            vy = Math.min(vy, 0);
        } else if (vy < FALL) {
            vy++;
        }
        // Diamonds and pickups are removed when taken, with the drill capped at 2. Hazards and
        // enemies call hurt, whose safeTime keeps several such tiles from costing more than one
        // segment in a frame.
        for (int ty = y / TILE; ty <= (y + h - 1) / TILE; ty++) {
            for (int tx = x / TILE; tx <= (x + WIDTH - 1) / TILE; tx++) {
                char t = tile(tx, ty);
                if (t == 'D') {
                    GameData.collectedCount++;
                    map[ty][tx] = '.';
                } else if (t == 'P') {
                    GameData.drillLevel = Math.min(GameData.drillLevel + 1, 2);
                    map[ty][tx] = '.';
                } else if (t == '^' || (t >= 'a' && t <= 'c')) {
                    hurt();
                } else if (t == 'X' && state == 0) {
                    clearLevel();
                }
            }
        }
    }

    public final void paint(Graphics g) {
        // Only state 0 runs the game. States 2 and 3 count the timer to zero and then leave. The
        // pause freezes both.
        if (state == 0) {
            update();
        } else if (state != 50 && --timer == 0) {
            leave();
        }
        int w = GameData.screenWidth;
        int hh = GameData.screenHeight;
        g.setClip(0, 0, w, hh);
        g.setColor(0x182038);
        g.fillRect(0, 0, w, hh);
        // the view follows the player
        int camX = Math.max(0, Math.min(x + WIDTH / 2 - w / 2, mapWidth * TILE - w));
        int camY = Math.max(0, Math.min(y + h / 2 - hh / 2, mapHeight * TILE - hh));
        g.translate(-camX, -camY);
        // The loops include one extra row and column to cover tiles cut by the screen edge. The
        // bounds check skips indexes past the map.
        for (int ty = camY / TILE; ty <= (camY + hh) / TILE; ty++) {
            for (int tx = camX / TILE; tx <= (camX + w) / TILE; tx++) {
                if (ty < mapHeight && tx < mapWidth) {
                    drawTile(g, map[ty][tx], tx * TILE, ty * TILE);
                }
            }
        }
        // During the safe frames the player is hidden 2 of every 4 frames, so it blinks. safeTime
        // 0 always draws it.
        if (safeTime % 4 < 2) {
            g.setColor(0x3070F0);
            g.fillRect(x, y, WIDTH, h);
            g.setColor(spinTime > 0 && spinTime % 2 == 0 ? 0xFFFFFF : 0xC0C0C0);
            // The drill point is drawn up, down or toward the facing side.
            if (up) {
                g.fillTriangle(x, y, x + WIDTH, y, x + WIDTH / 2, y - 8);
            } else if (down) {
                g.fillTriangle(x, y + h, x + WIDTH, y + h, x + WIDTH / 2, y + h + 8);
            } else {
                int fx = facing > 0 ? x + WIDTH : x;
                g.fillTriangle(fx, y + 4, fx, y + 14, fx + facing * 8, y + 9);
            }
        }
        // Undoes the camera shift so the HUD and overlays use screen coordinates.
        g.translate(camX, camY);
        drawHud(g);
        if (state == 50) {
            g.setColor(0);
            g.fillRect(0, 30, w, hh - 30);
            g.setClip(10, 35, w - 20, hh - 75);
            GameData.drawWrappedText(g, controls, w - 20, 10, 35, 18, 0xFFFFFF, 0, false);
            g.setClip(0, 0, w, hh);
            // The labels swap sides with confirmOnLeft, so "继续" always sits over the -6 key that
            // resumes.
            GameData.drawBorderedText(g, "继续", GameData.confirmOnLeft ? 25 : w - 25, hh - 25, 0xFFFFFF, 0, Graphics.HCENTER | Graphics.TOP);
            GameData.drawBorderedText(g, "菜单", GameData.confirmOnLeft ? w - 25 : 25, hh - 25, 0xFFFFFF, 0, Graphics.HCENTER | Graphics.TOP);
        } else if (state != 0) {
            GameData.drawBorderedText(g, state == 2 ? "游戏结束" : "过关", w >> 1, hh >> 1, 0xFFFFFF, 0xFF0000, Graphics.HCENTER | Graphics.TOP);
        }
    }

    /**
     * '.' and unknown characters draw nothing over the background. The exit is drawn one tile
     * above its cell, so it looks two tiles tall while only its own cell triggers the clear.
     */
    void drawTile(Graphics g, char t, int px, int py) {
        int m = TILE / 2;
        if (t == '#') {
            g.setColor(0x6A4A2A);
            g.fillRect(px, py, TILE, TILE);
            g.setColor(0x8A6A3A);
            g.drawRect(px, py, TILE - 1, TILE - 1);
        } else if (t >= '1' && t <= '3') {
            g.setColor(t == '1' ? 0xC08030 : t == '2' ? 0x909098 : 0xE0C040);
            g.fillRect(px + 1, py + 1, TILE - 2, TILE - 2);
            g.setColor(0);
            g.drawString(String.valueOf(t), px + m, py + 1, Graphics.HCENTER | Graphics.TOP);
        } else if (t >= 'a' && t <= 'c') {
            g.setColor(t == 'a' ? 0xE04040 : t == 'b' ? 0xC040C0 : 0x802020);
            g.fillArc(px + 1, py + 2, TILE - 2, TILE - 2, 0, 360);
            g.setColor(0xFFFFFF);
            g.fillRect(px + 4, py + 6, 2, 3);
            g.fillRect(px + 10, py + 6, 2, 3);
        } else if (t == '^') {
            g.setColor(0xD0D0D0);
            g.fillTriangle(px, py + TILE, px + m, py + 4, px + m, py + TILE);
            g.fillTriangle(px + m, py + TILE, px + TILE, py + TILE, px + m + m / 2, py + 4);
        } else if (t == 'D') {
            g.setColor(0x40E0FF);
            g.fillTriangle(px + m, py + 2, px + 3, py + m, px + TILE - 3, py + m);
            g.fillTriangle(px + m, py + TILE - 2, px + 3, py + m, px + TILE - 3, py + m);
        } else if (t == 'P') {
            g.setColor(0x40C040);
            g.fillRect(px + 2, py + 2, TILE - 4, TILE - 4);
            g.setColor(0xFFFFFF);
            g.drawString("P", px + m, py + 1, Graphics.HCENTER | Graphics.TOP);
        } else if (t == 'O') {
            g.setColor(0xFF80C0);
            g.fillArc(px, py, TILE, TILE, 0, 360);
        } else if (t == 'X') {
            g.setColor(0xF0E040);
            g.fillRect(px + 2, py - TILE, TILE - 4, TILE * 2);
            g.setColor(0);
            g.fillRect(px + 5, py - TILE + 3, TILE - 10, TILE * 2 - 3);
        }
    }

    void drawHud(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, GameData.screenWidth, 30);
        // Ten segments 6 px apart, lit up to the current health.
        for (int i = 0; i < 10; i++) {
            g.setColor(i < GameData.health ? 0xFF3030 : 0x502020);
            g.fillRect(4 + i * 6, 8, 5, 14);
        }
        // the '*' button, where the canvas's touch code sends '*' from
        g.setColor(0xFFFFFF);
        g.drawRect(70, 3, 23, 23);
        g.drawString("*", 82, 8, Graphics.HCENTER | Graphics.TOP);
        g.setColor(0x40FF40);
        g.fillRect(102, 8, 7, 14);
        g.setColor(0xFFFFFF);
        g.drawString("x" + GameData.energyBottles, 112, 8, Graphics.LEFT | Graphics.TOP);
        drawTile(g, 'D', 140, 7);
        g.setColor(0xFFFFFF);
        g.drawString("x" + GameData.collectedCount, 158, 8, Graphics.LEFT | Graphics.TOP);
        // Shows drillLevel + 1, so levels 0 to 2 read as 1 to 3.
        g.drawString("钻" + (GameData.drillLevel + 1), GameData.screenWidth - 6, 8, Graphics.RIGHT | Graphics.TOP);
    }
}

import java.io.InputStream;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

/**
 * State shared by the canvas, the menu and the game, and the helpers they draw, store and play
 * music with.
 */
public final class GameData {

    static final int screenWidth = 240;
    static final int screenHeight = 320;
    /**
     * Draws the label of -6, the key that confirms or resumes, on the left and the label of -7 on
     * the right: on this Nokia layout -6 is the left soft key.
     */
    static boolean confirmOnLeft = true;
    static int frameDelay = 50;                 // ms a frame

    static boolean musicOn;
    static boolean soundPlaying;
    static Player player;
    static String playingTrack;

    static int drillLevel;                      // 0..2
    static int health;                          // 0..10 segments
    static int energyBottles;
    static int collectedCount;                  // diamonds
    static int currentLevel;                    // 0..7 the areas, 8 the hidden level
    static boolean levelFinished;
    static boolean hiddenLevelUnlocked;

    /**
     * Slots: bought levels, save unlock, bombs, energy bottles, saved level, saved stage (-100 is
     * no save) and drill level.
     */
    static byte[] saveData = {0, 0, 0, 0, 0, -100, 0};

    public static Image loadImage(String path) {
        try {
            return Image.createImage(path);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static byte[] loadSaveData() {
        try {
            RecordStore rs = RecordStore.openRecordStore("save", true);
            byte[] data = rs.getNumRecords() == 0 ? null : rs.getRecord(1);
            rs.closeRecordStore();
            return data;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static void storeSaveData(byte[] data) {
        try {
            RecordStore rs = RecordStore.openRecordStore("save", true);
            if (rs.getNumRecords() == 0) {
                rs.addRecord(data, 0, data.length);
            } else {
                rs.setRecord(1, data, 0, data.length);
            }
            rs.closeRecordStore();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static int readRecord(int id) {
        try {
            RecordStore rs = RecordStore.openRecordStore("record", true);
            int value = -1;
            if (id >= 1 && id < rs.getNextRecordID()) {
                value = rs.getRecord(id)[0];
            }
            rs.closeRecordStore();
            return value;
        } catch (Exception e) {
            return -1;
        }
    }

    public static void addRecord(byte value) {
        try {
            RecordStore rs = RecordStore.openRecordStore("record", true);
            rs.addRecord(new byte[]{value}, 0, 1);
            rs.closeRecordStore();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Plays the MIDI resource while musicOn is set, looping loopCount times (-1 for ever). The
     * same track asked for again keeps playing; with musicOn clear the music stops.
     */
    public static void playMusic(String track, int loopCount) {
        if (!musicOn) {
            stopMusic();
            return;
        }
        if (track.equals(playingTrack)) {
            return;
        }
        stopMusic();
        playingTrack = track;
        try {
            InputStream in = GameData.class.getResourceAsStream(track);
            player = Manager.createPlayer(in, "audio/midi");
            player.setLoopCount(loopCount);
            player.start();
            soundPlaying = true;
        } catch (Throwable e) {
            // No sound device: the game goes on without music.
            System.out.println("no music: " + e);
        }
    }

    public static void stopMusic() {
        if (player != null) {
            try {
                player.close();
            } catch (Throwable e) {
                System.out.println("music: " + e);
            }
            player = null;
        }
        playingTrack = null;
        soundPlaying = false;
    }

    public static void drawBorderedText(Graphics g, String s, int x, int y, int colour, int borderColour, int anchor) {
        g.setColor(borderColour);
        g.drawString(s, x - 1, y, anchor);
        g.drawString(s, x + 1, y, anchor);
        g.drawString(s, x, y - 1, anchor);
        g.drawString(s, x, y + 1, anchor);
        g.setColor(colour);
        g.drawString(s, x, y, anchor);
    }

    /**
     * Wraps text at width pixels and at '\n', draws line n at y + n * lineHeight and returns the
     * number of lines.
     */
    public static int drawWrappedText(Graphics g, String text, int width, int x, int y, int lineHeight, int colour, int borderColour, boolean bordered) {
        Font font = g.getFont();
        int lines = 0;
        int start = 0;
        int lineWidth = 0;
        for (int i = 0; i <= text.length(); i++) {
            char c = i < text.length() ? text.charAt(i) : '\n';
            int w = c == '\n' ? 0 : font.charWidth(c);
            if (c == '\n' || lineWidth + w > width) {
                String line = text.substring(start, i);
                if (bordered) {
                    drawBorderedText(g, line, x, y + lines * lineHeight, colour, borderColour, Graphics.LEFT | Graphics.TOP);
                } else {
                    g.setColor(colour);
                    g.drawString(line, x, y + lines * lineHeight, Graphics.LEFT | Graphics.TOP);
                }
                lines++;
                start = c == '\n' ? i + 1 : i;
                lineWidth = c == '\n' ? 0 : w;
            } else {
                lineWidth += w;
            }
        }
        return lines;
    }

    public static boolean rectsOverlap(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2) {
        return x1 < x2 + w2 && x2 < x1 + w1 && y1 < y2 + h2 && y2 < y1 + h1;
    }
}

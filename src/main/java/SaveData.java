/*
 * Keeps the game's settings and a six-slot high-score table in record 1 of an RMS store named
 * "record". They are written with DataOutputStream in one fixed field order, followed by the
 * game's own state when hasSavedGame is set. load reads that order back and resets to defaults on
 * any failure, which also saves. readFromGame and writeToGame copy settings to and from the game
 * canvas. Name entry feeds keys to a shared NameEntryField, and confirming ranks the hero's score,
 * inserts it, saves and returns to the menu.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

final class SaveData implements GameConstants {

    
    public boolean soundEnabled;
    
    public int savedLevel;
    
    public byte fireMode;
    
    public byte level;
    
    public boolean hasSavedGame;
    
    public boolean firstLaunch;
    
    public static NameEntryField nameEditor = new NameEntryField("Player");
    
        /**
         * The slot arrays below are sized from this value when the class initialises.
         */
        public static byte slotCount = 6;
    
    private static final String[] defaultNames = new String[] {
        "Mitri", "Thomas", "Daniel", "Janne", "Anders", "Nea"
    };
    
    /**
     * These three arrays are parallel: index i is rank i + 1, in descending score order.
     */
    public static String[] slotNames = new String[slotCount];
    public static int[] slotScores = new int[slotCount];
    public static byte[] slotLevels = new byte[slotCount];

    /**
     * nameEditor is static, so every SaveData reconfigures the same field.
     */
    public SaveData() {
        nameEditor.setClearKeyCode(-8);
        nameEditor.setBlinkInterval(250L);
        nameEditor.setMaxLength(6);
        load();
    }

    public final void load() {
        boolean loaded = false;
        RecordStore store = null;
        
        try {
            store = RecordStore.openRecordStore("record", false);
            byte[] data = store.getRecord(1);
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(data, 0, data.length));
            
            // The field order must match save() exactly, so a change to one needs the same change
            // to the other.
            soundEnabled = in.readBoolean();
            savedLevel = in.readInt();
            fireMode = in.readByte();
            level = in.readByte();
            hasSavedGame = in.readBoolean();
            firstLaunch = in.readBoolean();
            
            for (int i = 0; i < slotCount; i++) {
                slotNames[i] = in.readUTF();
                slotScores[i] = in.readInt();
                slotLevels[i] = in.readByte();
            }
            
            if (hasSavedGame) {
                // Any bytes that follow the table go to the game canvas's loadState.
                Midlet.instance.gameCanvas.loadState(in);
            }
            
            in.close();
            loaded = true;
        } catch (RecordStoreNotFoundException e) {
            loaded = false;
        } catch (Exception e) {
            loaded = false;
        } finally {
            if (store != null) {
                try {
                    store.closeRecordStore();
                } catch (Exception e) {
                }
            }
        }
        
        if (!loaded) {
            resetDefaults();
        }
    }

    private void resetDefaults() {
        soundEnabled = true;
        savedLevel = 0;
        level = 0;
        fireMode = 1;
        hasSavedGame = false;
        firstLaunch = true;
        
        for (int i = 0; i < slotCount; i++) {
            slotNames[i] = defaultNames[i];
            // Scores fall by 1024 per slot, so slot 0 gets 7 << 10 = 7168 and slot 5 gets 2 << 10
            // = 2048. Levels run from 10 down to 5, and the clamp to 1 matters only past ten
            // slots.
            slotScores[i] = (slotCount - i + 1) << 10;
            int lvl = 10 - i;
            if (lvl <= 0) lvl = 1;
            slotLevels[i] = (byte) lvl;
        }
        
        save();
    }

    
    public final void save() {
        RecordStore store = null;
        
        try {
            store = RecordStore.openRecordStore("record", true);
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bos);
            
            out.writeBoolean(soundEnabled);
            out.writeInt(savedLevel);
            out.writeByte(fireMode);
            out.writeByte(level);
            out.writeBoolean(hasSavedGame);
            out.writeBoolean(firstLaunch);
            
            for (int i = 0; i < slotCount; i++) {
                out.writeUTF(slotNames[i]);
                out.writeInt(slotScores[i]);
                out.writeByte(slotLevels[i]);
            }
            
            if (hasSavedGame) {
                Midlet.instance.gameCanvas.saveState(out);
            }
            
            out.flush();
            out.close();
            
            byte[] data = bos.toByteArray();
            
            // Record IDs in a new store start at 1, so addRecord creates the record that load and
            // setRecord use.
            if (store.getNumRecords() >= 1) {
                store.setRecord(1, data, 0, data.length);
            } else {
                store.addRecord(data, 0, data.length);
            }
            
            store.closeRecordStore();
        } catch (Exception e) {
            e.printStackTrace();
            // On failure the store is closed and deleted, so the next load finds no store and
            // resets to defaults.
            if (store != null) {
                try {
                    store.closeRecordStore();
                } catch (Exception ex) {
                }
            }
            try {
                RecordStore.deleteRecordStore("record");
            } catch (Exception ex) {
            }
        }
    }

    
    /**
     * writeToGame() must stay the exact inverse of this mapping.
     */
    public final void readFromGame() {
        GameCanvas game = Midlet.instance.gameCanvas;
        savedLevel = game.savedLevel;
        fireMode = game.fireMode;
        hasSavedGame = game.hasSavedGame;
        level = (byte) game.level;
        firstLaunch = game.checkpointSaved;
    }

    
    public final void writeToGame() {
        GameCanvas game = Midlet.instance.gameCanvas;
        game.savedLevel = savedLevel;
        game.fireMode = fireMode;
        game.hasSavedGame = hasSavedGame;
        game.level = level;
        game.checkpointSaved = firstLaunch;
    }

    
    public final void saveAll() {
        // Pushes this object's fields into the game first, so the game state that save appends
        // agrees with them.
        writeToGame();
        save();
    }

    private static GameCanvas currentGame() {
        return GameCanvas.instance;
    }

    
    /**
     * Returns the first slot whose score the given score meets or beats, so a tie ranks above the
     * existing entry, and returns -1 below every slot. With the default table, 5000 is below 7168,
     * 6144 and 5120, then 5000 >= 4096 gives slot 3.
     */
    public static byte rankOfScore(int score) {
        for (int i = 0; i < slotCount; i++) {
            if (score >= slotScores[i]) {
                return (byte) i;
            }
        }
        return -1;
    }

    
    private static void insertEntry(int rank, String name, int score, byte level) {
        // Shifts entries from rank downward by one place, and the old last entry drops off.
        for (int i = slotCount - 1; i > rank; i--) {
            slotNames[i] = slotNames[i - 1];
            slotScores[i] = slotScores[i - 1];
            slotLevels[i] = slotLevels[i - 1];
        }
        slotNames[rank] = name;
        slotScores[rank] = score;
        slotLevels[rank] = level;
    }

    
    public final void handleKey(int keyCode) {
        // Key codes -6 and -7 confirm the name, -3 and -4 move the caret, and any other key goes
        // to the editor.
        if (keyCode == -6 || keyCode == -7) {
            String name = nameEditor.getText();
            int score = currentGame().world.hero.score;
            byte rank = rankOfScore(score);
            // Stored levels are one-based.
            byte level = (byte) (currentGame().level + 1);
            
            insertEntry(rank, name, score, level);
            save();
            
            // Mode 2 is painted at once through repaint and serviceRepaints before the main menu
            // is shown and the mode is set to 1.
            currentGame().statusText = " ";
            currentGame().mode = 2;
            currentGame().repaint();
            currentGame().serviceRepaints();
            currentGame().showMainMenu();
            
            currentGame().menu.state = 8;
            currentGame().menu.savedCursor = 1;
            currentGame().menu.cursor = 1;
            currentGame().menu.savedState = 0;
            currentGame().mode = 1;
        } else if (keyCode == -3) {
            nameEditor.moveCursorLeft();
        } else if (keyCode == -4) {
            nameEditor.moveCursorRight();
        } else {
            nameEditor.handleKey(keyCode);
        }
    }

    
    public final void drawNameEntry(Graphics g) {
        int fontHeight = g.getFont().getHeight() + 4;
        int screenW = GameCanvas.screenWidth;
        int screenH = GameCanvas.screenHeight;
        // The box is one font height plus 4 px tall, centred down the screen with 3 px side
        // margins.
        int y = (screenH >> 1) - (fontHeight >> 1);
        int width = screenW - 6;
        
        g.setColor(2833485);
        g.fillRect(3, y, width, fontHeight);
        g.setColor(5666970);
        g.drawRect(3, y, width - 1, fontHeight - 1);
        
        if (nameEditor != null) {
            // drawText has no case for alignment 4, so the text draws left from x 7. The case
            // label is centred 10 px left of the box's right edge.
            nameEditor.drawText(g, 7, y + 2, 4, 16777215, 16776960);
            nameEditor.drawModeLabel(g, 3 + width - 10, y + 2, 17, 16776960);
        }
    }

    
    public final void drawScoreTable(Graphics g) {
        Font font = g.getFont();
        int rowHeight = font.getHeight() + 5;
        int startY = rowHeight << 1;
        int screenW = GameCanvas.screenWidth;
        
        int[] columnWidths = new int[] {10, 30, 30, 30};
        // Columns are percentages of screen width: at 176 px, col1 is 2 + 17 = 19, col2 is 19 + 52
        // = 71, and the level header sits at 71 + 52 = 123.
        int col1 = 2 + screenW * columnWidths[0] / 100;
        int col2 = col1 + screenW * columnWidths[1] / 100;
        int col3 = screenW * columnWidths[2] / 100;
        
        GameCanvas.drawOutlinedText(g, currentGame().getText(94), col1, rowHeight, 20, 5666970);
        GameCanvas.drawOutlinedText(g, currentGame().getText(91), col2, rowHeight, 20, 5666970);
        GameCanvas.drawOutlinedText(g, currentGame().getText(95), col2 + col3, rowHeight, 20, 5666970);
        
        for (int i = 0; i < slotCount; i++) {
            int y = startY + i * rowHeight;
            GameCanvas.drawOutlinedText(g, "" + (i + 1), 2, y, 20, 16777215);
            GameCanvas.drawOutlinedText(g, slotNames[i], col1, y, 20, 16777215);
            GameCanvas.drawOutlinedText(g, "" + slotScores[i], col2, y, 20, 16777215);
            
            // Levels are right-aligned (anchor 24, RIGHT | TOP): at 176 px, 71 + 52 + 52 - 3 - 25
            // = 147.
            int levelX = col2 + col3 + screenW * columnWidths[3] / 100 - 3;
            String levelStr = "" + slotLevels[i];
            levelX -= 25;
            GameCanvas.drawOutlinedText(g, levelStr, levelX, y, 24, 16777215);
        }
    }
}

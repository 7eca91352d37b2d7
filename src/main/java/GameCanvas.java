/*
 * Runs a whole game on one canvas fixed at 128 by 128: run() reschedules itself through
 * callSerially, and paint() latches the key bits, swaps in any queued GameState, updates and
 * paints the active state, then overlays the soft-key hints. Alongside that loop it keeps sound
 * caches and two playback channels, and a little-endian save record in the RecordStore "stats",
 * where saveGame's write order must match initGame's read order. It also reads packed resource
 * files split into chunks with per-entry byte offsets, and builds a UTF-8 string table and an
 * object decoder on that reader. The menu panel shares phase, menuMode and the scroll fields: a
 * show call sets it up, update() moves it through phases 1 to 4 from input each frame, and
 * paintMenu draws the view menuMode selects. Resource reads need openFile first, because seekTo,
 * readBytes, readObject and loadFont all use the shared stream, chunk tables and filePos.
 */
import com.nokia.mid.sound.Sound;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

public final class GameCanvas extends Canvas implements Runnable, ConstTable {

    /**
     * Allocates the per-id caches for 35 sound ids and two playback channels; every play, load and
     * unload call indexes these arrays, so this must run first. An allocation failure is
     * swallowed.
     */
    static void initSounds() {
        try {
            soundData = new byte[35][];
            sounds = new Sound[35];
            channels = new Sound[2];
            soundMissing = new byte[35];
        } catch (Exception e) {
            return;
        }
    }

    /**
     * Stops a channel only if a Sound has been built on it; ch must be 0 or 1 and channels must
     * already be allocated.
     */
    private static void stopSound(int ch) {
        if (channels[ch] != null) {
            channels[ch].stop();
            return;
        }
    }

    /**
     * Stops channel 0, which is the channel playSfx uses; playMusic plays on channel 1.
     */
    final void stopMusic() {
        stopSound(0);
    }

    /**
     * Walks both channels, so every sound started through playSound is stopped.
     */
    final void stopAllSounds() {
        for (int i = 0; i < 2; i++) {
            stopSound(i);
        }
    }

    /**
     * Plays id on channel ch (0 comes from playSfx, 1 from playMusic) after folding several ids
     * onto shared sounds. The channel's Sound object is reused while it still holds the same id,
     * and lastSoundId and lastMusicId start at -1 in the constructor, so the first play on each
     * channel always builds one.
     */
    private void playSound(int ch, int id, int loop) {
        // Ids 35 and up fall back to 9, then 18 and 24 share sound 26, and 19, 21, 23 and 31 share
        // 22; for example id 31 plays the data stored in slot 22.
        if (id >= 35) {
            id = 9;
        }
        if (id == 18 || id == 24) {
            id = 26;
        }
        if (id == 19 || id == 23 || id == 31 || id == 21) {
            id = 22;
        }
        try {
            // Nothing plays until loadSounds has stored bytes for the folded id, so a sound has to
            // be loaded under the slot it is folded to.
            if (soundData[id] == null) {
                return;
            }
            // a channel is only rebuilt when it holds a different sound
            if ((ch != 0 || this.lastSoundId != id || channels[ch] == null)
                    && (ch != 1 || this.lastMusicId != id || channels[ch] == null)) {
                channels[ch] = new Sound(soundData[id], 1);
            }
            if (channels[ch] == null) {
                return;
            }
            // Only channel 0 gets its gain set to 80, and each channel records its id so the
            // rebuild check above can skip rebuilding on the next play.
            if (ch == 0) {
                channels[ch].setGain(80);
                this.lastSoundId = id;
            } else {
                this.lastMusicId = id;
            }
            if (loop == 0 || loop > 254) {
                channels[ch].play(1);
                return;
            }
            channels[ch].play(1);
        } catch (Exception e) {
            return;
        }
    }

    /**
     * Drops the request when sound effects are switched off; otherwise plays once on channel 0.
     */
    final void playSfx(int id) {
        if (!this.sfxEnabled) {
            return;
        }
        playSound(0, id, 1);
    }

    /**
     * Plays on channel 1 only when musicEnabled is set, after remapping 25 to 30, 17 to 20 and 34
     * to 27, the same folding loadSounds and unloadSound apply.
     */
    final void playMusic(int id) {
        if (!this.musicEnabled) {
            return;
        }
        if (id == 25) {
            id = 30;
        }
        if (id == 17) {
            id = 20;
        }
        if (id == 34) {
            id = 27;
        }
        // Ids 22 and 21 are rate-limited to one every 700 ms: a second click 300 ms after the
        // first is dropped, while lastClickTime starting at -1 lets the first one through.
        if (id == 22 || id == 21) {
            if (System.currentTimeMillis() - this.lastClickTime < 700L) {
                return;
            }
            this.lastClickTime = System.currentTimeMillis();
        }
        // This remap runs after the throttle, so a request for 28 is never throttled; playSound
        // then folds 21 to 22, so 28 ends up playing slot 22.
        if (id == 28) {
            id = 21;
        }
        playSound(1, id, 0);
    }

    /**
     * Reads each requested sound from resource file "/3", using the sound id as the entry id. The
     * ids get the same remapping that playMusic and unloadSound apply, so the bytes land in the
     * slot those methods look up.
     */
    final void loadSounds(int[] ids) {
        openFile("/3");
        for (int j = 0; j < ids.length; j++) {
            int id;
            if ((id = ids[j]) == 25) {
                id = 30;
            }
            if (id == 17) {
                id = 20;
            }
            if (id == 34) {
                id = 27;
            }
            if (id == 28) {
                id = 21;
            }
            // readBytes returns the entry without its first byte, which seekTo has already
            // consumed into lastByte; an entry of zero or one byte therefore counts as missing.
            byte[] buffer = readBytes(id);
            if (buffer.length < 1) {
                // A missing sound is flagged so unloadSound leaves its slot alone.
                soundMissing[id] = 1;
            } else {
                soundMissing[id] = 0;
                try {
                    soundData[id] = buffer;
                } catch (Exception e) {
                }
            }
        }
        // Closes the stream but keeps currentFile, so a later openFile("/3") is skipped and seekTo
        // reopens the file on demand.
        closeFile();
    }

    /**
     * One-id wrapper over loadSounds; it opens and closes "/3" itself.
     */
    final void loadSound(int id) {
        loadSounds(new int[]{id});
    }

    /**
     * Reads the blob table from "/0" only once per run: a byte giving the number of blobs, then
     * for each blob a one-byte length and that many bytes, so a blob holds at most 255 bytes. The
     * previous currentStream is saved and put back around this read.
     */
    final void loadSoundData() {
        String fileName = "/0";
        if (soundBlobs == null) {
            InputStream oldStream = currentStream;
            currentStream = openStream(fileName);
            int count;
            soundBlobs = new byte[count = readFileByte()][];
            for (int i = 0; i < count; i++) {
                int size = readFileByte();
                soundBlobs[i] = new byte[size];
                readFully(soundBlobs[i], 0, size);
            }
            try {
                currentStream.close();
            } catch (Exception e) {
            }
            currentStream = oldStream;
        }
        // These eight ids are reloaded on every call, even when soundBlobs was already filled.
        loadSounds(new int[]{2, 10, 11, 20, 21, 22, 30, 8});
    }

    /**
     * Frees one sound slot after the same remap as loadSounds; slots flagged missing are skipped,
     * and System.gc is asked to reclaim the bytes at once.
     */
    final void unloadSound(int id) {
        if (id == 25) {
            id = 30;
        }
        if (id == 17) {
            id = 20;
        }
        if (id == 34) {
            id = 27;
        }
        if (id == 28) {
            id = 21;
        }
        if (soundMissing[id] == 1) {
            return;
        }
        try {
            soundData[id] = null;
            sounds[id] = null;
            System.gc();
        } catch (Exception e) {
            return;
        }
    }

    /**
     * Remaps here and again in unloadSound; the second pass changes nothing, because none of the
     * targets 30, 20, 27 or 21 is itself a remap source.
     */
    final void unloadSounds(int[] ids) {
        for (int i = 0; i < ids.length; i++) {
            int id;
            if ((id = ids[i]) == 25) {
                id = 30;
            }
            if (id == 17) {
                id = 20;
            }
            if (id == 34) {
                id = 27;
            }
            if (id == 28) {
                id = 21;
            }
            unloadSound(id);
        }
    }

    /**
     * Reports true only when channel 0 holds a Sound whose getState() returns 0; a null channel
     * array or Sound, or any exception, gives false.
     */
    static boolean isSoundPlaying(int ch) {
        try {
            if (channels == null || channels[0] == null) {
                return false;
            }
            if (channels[0].getState() == 0) {
                return true;
            }
            return false;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Builds a Font from entry idx of the file currently open. When slot is not one of the
     * menuOrder values, levels are registered from 0 upward for each bit of mask 15, stopping at
     * the font's levelCount, and then finish(true) runs; with all four low bits set allOk stays
     * true, so a font with levelCount 2 gets levels 0 and 1 and then finish. In initGame slots 12,
     * 16 and 17 take this path and slots 6, 9, 10 and 11 skip it.
     */
    public static Font loadFont(int idx, int slot) {
        int levelMask = 15;
        Font font = new Font();
        font.load(readBytes(idx), 0);
        boolean listed = false;
        for (int i = 0; i < menuOrder.length; i++) {
            if (menuOrder[i] == slot) {
                listed = true;
                break;
            }
        }
        if (!listed) {
            boolean allOk = true;
            for (int level = 0; (levelMask >> level) != 0; level++) {
                if (font.levelCount <= level) {
                    break;
                }
                if (((levelMask >> level) & 1) != 0) {
                    font.addLevel(level, 0, -1, -1);
                } else {
                    allOk = false;
                }
            }
            if (allOk) {
                font.finish(true);
            }
            return font;
        }
        return font;
    }

    /**
     * True only when progressA and progressB are both 2; initGame caps a loaded progressA at 2.
     */
    public static boolean isFullyUnlocked() {
        if (GameState.progressA == 2 && GameState.progressB == 2) {
            return true;
        }
        return false;
    }

    /**
     * Only idx 2 is recognised, and for it the test is progressB above 0; every other idx gives
     * false.
     */
    public static boolean hasAtLeast(int idx) {
        if (idx == 2 && GameState.progressB > 0) {
            return true;
        }
        return false;
    }

    /**
     * Exact match on both progress counters.
     */
    public static boolean matchesProgress(int a, int b) {
        if (a == GameState.progressA && b == GameState.progressB) {
            return true;
        }
        return false;
    }

    /**
     * Both progress counters at zero, the state resetState leaves them in.
     */
    public static boolean isNewGame() {
        if (GameState.progressA == 0 && GameState.progressB == 0) {
            return true;
        }
        return false;
    }

    /**
     * True when any of the first four starsA entries or any boostA entry is nonzero, or when
     * unlockedAll is false; straight after resetState it returns false.
     */
    public final boolean hasUnfinished() {
        for (byte i = 0; i < 4; i++) {
            if (this.starsA[i] != 0) {
                return true;
            }
        }
        for (byte i = 0; i < 3; i++) {
            if (this.boostA[i] != 0) {
                return true;
            }
        }
        if (!this.unlockedAll) {
            return true;
        }
        return false;
    }

    /**
     * Restores defaults for every saved field; initGame calls it before reading the record, so
     * fields the record never reaches keep these values.
     */
    public final void resetState() {
        GameState.dirty = false;
        this.firstRun = true;
        this.unlockedAll = true;
        // 4194303 is 0x3FFFFF, the 22 low bits set, so getFlag returns 3 for every field from 0 to
        // 10 and 0 from field 11 up.
        this.flagsA = 4194303;
        this.flagsB = 4194303;
        GameState.progressA = 0;
        GameState.progressB = 0;
        int i;
        for (i = 0; i < 4; i++) {
            this.starsA[i] = 0;
            this.ratingsA[i] = 0;
            this.ratingsB[i] = 0;
            this.ratingsC[i] = 0;
        }
        // All 15 timesB entries are reset, though saveGame and initGame store only the first four.
        for (i = 0; i < 15; i++) {
            this.timesB[i] = 1200;
        }
        for (i = 0; i < 3; i++) {
            this.boostA[i] = 0;
            this.boostB[i] = 0;
            this.boostC[i] = 1200;
            this.boostD[i] = 0;
        }
        for (i = 0; i < 3; i++) {
            for (int j = 0; j < 5; j++) {
                levelScores[i][j] = 0;
            }
        }
        for (i = 0; i < 3; i++) {
            for (int j = 0; j < 3; j++) {
                levelFlags[i][j] = 0;
            }
        }
        for (i = 0; i < 10; i++) {
            levelStates[i] = 0;
        }
        this.extraScore = 0;
        this.bestScore = 0;
        this.bestTime = 0;
        this.flags = 0;
        this.seen = 0;
        this.lastRow = 0;
        this.lastCol = 0;
        this.doneBits = 0;
        GameState.pending = false;
    }

    /**
     * Writes all progress into one record of store "stats", little-endian, in exactly the order
     * initGame reads it back. The data is 176 bytes, so a fresh 128-byte buffer doubles once to
     * 256 and closeStore stores all 256. Returns false if the store cannot be opened for writing
     * or a write throws.
     */
    public final boolean saveGame() {
        try {
            openStore("stats");
            if (!createStore()) {
                return false;
            }
            int i;
            // The volumes come first and progressB comes before progressA; moving any write here
            // without the matching read in initGame would shift every later field.
            writeByte(musicVolume);
            writeByte(sfxVolume);
            writeInt(GameState.progressB);
            writeInt(GameState.progressA);
            writeBoolean(this.firstRun);
            writeInt(this.flagsA);
            writeInt(this.flagsB);
            writeBoolean(this.unlockedAll);
            for (i = 0; i < 4; i++) {
                writeShort(this.starsA[i]);
                writeShort(this.timesB[i]);
                writeInt(this.ratingsA[i]);
                writeInt(this.ratingsB[i]);
                writeInt(this.ratingsC[i]);
            }
            for (i = 0; i < 3; i++) {
                writeShort(this.boostA[i]);
                writeShort(this.boostB[i]);
                writeShort(this.boostC[i]);
                writeInt(this.boostD[i]);
            }
            // The stored best is the larger of bestScore and bestTime, and the in-memory bestScore
            // is updated too; bestTime itself is not written.
            this.bestScore = (short) max(this.bestScore, this.bestTime);
            writeShort(this.bestScore);
            writeInt(this.flags);
            writeShort(this.seen);
            writeByte(this.lastRow);
            writeByte(this.lastCol);
            writeByte(this.doneBits);
            writeShort(this.extraScore);
            for (i = 0; i < 3; i++) {
                for (int j = 0; j < 5; j++) {
                    writeShort(levelScores[i][j]);
                }
            }
            for (i = 0; i < 3; i++) {
                for (int j = 0; j < 3; j++) {
                    writeByte(levelFlags[i][j]);
                }
            }
            for (i = 0; i < 10; i++) {
                writeByte(levelStates[i]);
            }
            // The buffered bytes reach the RecordStore only in this call.
            closeStore();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Stores a 2-bit value in field idx, bits idx*2 and idx*2+1, with val masked to 2 bits.
     * Writing with group true also writes the same value into flagsB through the recursive call,
     * while group false touches only flagsB. Example: setFlag(true, 3, 1) clears bits 6 and 7 of
     * flagsA, ORs in 1<<6 = 64, then does the same to flagsB. Fields 0 to 15 fit in an int.
     */
    public final void setFlag(boolean group, byte idx, byte val) {
        byte shift = (byte) (idx << 1);
        int bits = (group ? this.flagsA : this.flagsB) & ~(shift > 0 ? 3 << shift : 3);
        int value = bits | (shift > 0 ? (val & 3) << shift : val & 3);
        if (group) {
            this.flagsA = value;
            setFlag(false, idx, val);
            return;
        }
        this.flagsB = value;
    }

    /**
     * Reads the 2-bit field idx back; after resetState, getFlag(false, 4) shifts 0x3FFFFF right by
     * 8 and masks with 3, giving 3.
     */
    public final byte getFlag(boolean group, byte idx) {
        int bits = group ? this.flagsA : this.flagsB;
        byte shift = (byte) (idx << 1);
        if (shift > 0) {
            return (byte) ((bits >> shift) & 3);
        }
        return (byte) (bits & 3);
    }

    /**
     * Linear membership test against FRAME_TABLE; markComplete uses it to refuse those ids.
     */
    public static boolean isInList(byte id) {
        for (byte i = 0; i < FRAME_TABLE.length; i++) {
            if (id == FRAME_TABLE[i]) {
                return true;
            }
        }
        return false;
    }

    /**
     * Counts the ids in start..end that appear in exclude (an id listed twice counts twice), then
     * recursively counts excluded ids in the extension just past end. The result r makes
     * start..end+r hold as many non-excluded ids as start..end holds ids. Example: start 0, end 4,
     * exclude {2,5}: the first pass finds 2, the range 5..5 finds 5 and the range 6..6 finds
     * nothing, giving 2, and 0..6 holds the five ids 0, 1, 3, 4 and 6.
     */
    public final byte countInRange(byte start, byte end, byte[] exclude) {
        byte found = 0;
        for (byte id = start; id <= end; id++) {
            for (byte j = 0; j < exclude.length; j++) {
                if (id == exclude[j]) {
                    found++;
                }
            }
        }
        if (found != 0) {
            found += countInRange((byte) (end + 1), (byte) (end + found), exclude);
        }
        return found;
    }

    /**
     * Sets bit id of flags unless the id is in FRAME_TABLE; the id > 0 test sends 0 and any
     * negative id to bit 0.
     */
    public final void markComplete(byte id) {
        if (isInList(id)) {
            return;
        }
        this.flags |= id > 0 ? 1 << id : 1;
    }

    /**
     * Tests bit id of flags, again with 0 and negative ids mapped to bit 0.
     */
    public final boolean isComplete(byte id) {
        if ((this.flags & (id > 0 ? 1 << id : 1)) > 0) {
            return true;
        }
        return false;
    }

    /**
     * The compound OR narrows the result back to short, so seen can keep only ids 0 to 15.
     */
    public final void markSeen(byte id) {
        this.seen |= id > 0 ? 1 << id : 1;
    }

    public final boolean isSeen(byte id) {
        if ((this.seen & (id > 0 ? 1 << id : 1)) > 0) {
            return true;
        }
        return false;
    }

    /**
     * doneBits is a byte and the compound OR narrows, so only idx 0 to 7 survive.
     */
    public final void markDone(int idx) {
        this.doneBits |= 1 << idx;
    }

    public final boolean isDone(int idx) {
        if ((this.doneBits & (1 << idx)) != 0) {
            return true;
        }
        return false;
    }

    /**
     * Only names the store and resets the cursor fields; nothing is opened until openStoreForRead
     * or createStore runs. bigEndian false makes every short and int little-endian.
     */
    private void openStore(String name) {
        this.storeName = name;
        this.bigEndian = false;
        this.recordStore = null;
        this.recordDirty = false;
        this.recordSize = 0;
        this.recordData = null;
        this.storeMode = 0;
    }

    /**
     * Loads record 1 of the named store whole into recordData and sets read mode 1, leaving the
     * RecordStore open until closeStore. It never creates a store, because storeExists opens with
     * create set to false, so on a first run it returns false and initGame keeps the defaults.
     */
    private boolean openStoreForRead() {
        if (this.storeMode != 0) {
            closeStore();
        }
        if (!storeExists(this.storeName)) {
            return false;
        }
        try {
            this.recordStore = RecordStore.openRecordStore(this.storeName, false);
            if (this.recordStore != null) {
                // RecordStore ids start at 1, and this class only adds a record when the store has
                // none, so record 1 is the whole save.
                this.recordData = this.recordStore.getRecord(1);
                this.recordSize = this.recordStore.getRecordSize(1);
                this.storeMode = 1;
                this.recordDirty = false;
                this.recordPos = 0;
                return true;
            }
        } catch (Exception e) {
            try {
                if (this.recordStore != null) {
                    this.recordStore.closeRecordStore();
                }
            } catch (Exception e2) {
            }
        }
        this.recordStore = null;
        this.recordSize = 0;
        this.recordData = null;
        this.recordDirty = false;
        this.storeMode = 0;
        return false;
    }

    /**
     * Opens the store for writing in mode 2, creating it if needed. An existing record is loaded,
     * so new data overwrites it from position 0 and any longer tail stays; a new store starts from
     * a zeroed 128-byte buffer.
     */
    private boolean createStore() {
        if (this.storeMode != 0) {
            closeStore();
        }
        try {
            this.recordStore = RecordStore.openRecordStore(this.storeName, true);
            if (this.recordStore != null) {
                if (this.recordStore.getNumRecords() > 0) {
                    this.recordData = this.recordStore.getRecord(1);
                    this.recordSize = this.recordStore.getRecordSize(1);
                } else {
                    this.recordSize = 128;
                    this.recordData = new byte[this.recordSize];
                }
                this.storeMode = 2;
                this.recordDirty = false;
                this.recordPos = 0;
                return true;
            }
            // When openRecordStore returns null, writes still go to a buffer, and closeStore later
            // opens the store itself and adds the record.
            this.recordSize = 128;
            this.recordData = new byte[this.recordSize];
            this.storeMode = 2;
            this.recordDirty = false;
            this.recordPos = 0;
            return true;
        } catch (Exception e) {
            try {
                if (this.recordStore != null) {
                    this.recordStore.closeRecordStore();
                }
            } catch (Exception e2) {
            }
            this.recordStore = null;
            this.recordSize = 0;
            this.recordData = null;
            this.recordDirty = false;
            this.storeMode = 0;
            return false;
        }
    }

    /**
     * In write mode with dirty data, the buffer is stored as record 1, replacing it with setRecord
     * or creating it with addRecord; a store opened for reading is just closed. storeMode returns
     * to 0 either way, and exceptions are swallowed, so callers get no signal of a failed write.
     */
    private void closeStore() {
        try {
            if (this.recordStore != null) {
                if (this.storeMode == 2 && this.recordDirty) {
                    // A buffer written past the loaded record's size stretches the stored length
                    // to recordPos.
                    if (this.recordPos > this.recordSize) {
                        this.recordSize = this.recordPos;
                    }
                    if (this.recordStore.getNumRecords() > 0) {
                        this.recordStore.setRecord(1, this.recordData, 0, this.recordSize);
                    } else {
                        this.recordStore.addRecord(this.recordData, 0, this.recordSize);
                    }
                }
                this.recordStore.closeRecordStore();
                this.recordStore = null;
            } else if (this.storeMode == 2 && this.recordDirty) {
                if (this.recordPos > this.recordSize) {
                    this.recordSize = this.recordPos;
                }
                this.recordStore = RecordStore.openRecordStore(this.storeName, true);
                this.recordStore.addRecord(this.recordData, 0, this.recordSize);
                this.recordStore.closeRecordStore();
                this.recordStore = null;
            }
            this.storeMode = 0;
            return;
        } catch (Exception e) {
            return;
        }
    }

    /**
     * The read helpers check no bounds: reading past recordData throws
     * ArrayIndexOutOfBoundsException, and initGame's catch turns that into a plain close.
     */
    private boolean readBoolean() {
        boolean value = this.recordData[this.recordPos] != 0;
        this.recordPos++;
        return value;
    }

    private int readByte() {
        int value = this.recordData[this.recordPos] & 0xff;
        this.recordPos++;
        return value;
    }

    /**
     * Returns an unsigned 16-bit value, 0 to 65535, and callers cast to short to restore the sign;
     * the little-endian bytes 0x34, 0x12 give 0x1234.
     */
    private int readShort() {
        int value = this.bigEndian ? ((this.recordData[this.recordPos] & 0xff) << 8) | (this.recordData[this.recordPos + 1] & 0xff) : ((this.recordData[this.recordPos + 1] & 0xff) << 8) | (this.recordData[this.recordPos] & 0xff);
        this.recordPos += 2;
        return value;
    }

    /**
     * Packs four bytes into a signed int, least significant byte first unless bigEndian is set.
     */
    private int readInt() {
        int value;
        if (this.bigEndian) {
            value = ((this.recordData[this.recordPos] & 0xff) << 24)
                    | ((this.recordData[this.recordPos + 1] & 0xff) << 16)
                    | ((this.recordData[this.recordPos + 2] & 0xff) << 8)
                    | (this.recordData[this.recordPos + 3] & 0xff);
        }
        else {
            value = ((this.recordData[this.recordPos + 3] & 0xff) << 24)
                    | ((this.recordData[this.recordPos + 2] & 0xff) << 16)
                    | ((this.recordData[this.recordPos + 1] & 0xff) << 8)
                    | ((this.recordData[this.recordPos] & 0xff));
        }
        this.recordPos += 4;
        return value;
    }

    /**
     * Grows the buffer only when it is exactly full, which is enough room for a one-byte write.
     */
    private void writeBoolean(boolean value) {
        if (this.recordPos == this.recordSize) {
            growBuffer();
        }
        this.recordData[this.recordPos] = (byte)(value ? 1 : 0);
        this.recordPos++;
        this.recordDirty = true;
    }

    /**
     * Stores only the low 8 bits of value.
     */
    private void writeByte(int value) {
        if (this.recordPos == this.recordSize) {
            growBuffer();
        }
        this.recordData[this.recordPos] = (byte) value;
        this.recordPos++;
        this.recordDirty = true;
    }

    /**
     * Grows when fewer than two bytes remain: with recordSize 128 and recordPos 127, the buffer
     * doubles to 256 before both bytes go in.
     */
    private void writeShort(int value) {
        if (this.recordPos >= this.recordSize - 1) {
            growBuffer();
        }

        if (this.bigEndian) {
            this.recordData[this.recordPos] = (byte)(value >>> 8);
            this.recordData[this.recordPos + 1] = (byte) value;
        } else {
            this.recordData[this.recordPos + 1] = (byte)(value >>> 8);
            this.recordData[this.recordPos] = (byte) value;
        }
        this.recordPos += 2;
        this.recordDirty = true;
    }

    /**
     * Grows when fewer than four bytes remain, then stores the int least significant byte first;
     * an exception leaves recordPos unchanged.
     */
    private void writeInt(int value) {
        try {
            if (this.recordPos >= this.recordSize - 3) {
                growBuffer();
            }

            if (this.bigEndian) {
                this.recordData[this.recordPos] = (byte)(value >>> 24);
                this.recordData[this.recordPos + 1] = (byte)(value >>> 16);
                this.recordData[this.recordPos + 2] = (byte)(value >>> 8);
                this.recordData[this.recordPos + 3] = (byte) value;
            }
            else {
                this.recordData[this.recordPos + 3] = (byte)(value >>> 24);
                this.recordData[this.recordPos + 2] = (byte)(value >>> 16);
                this.recordData[this.recordPos + 1] = (byte)(value >>> 8);
                this.recordData[this.recordPos] = (byte) value;
            }
            this.recordPos += 4;
            this.recordDirty = true;
        } catch (Exception e) {
            return;
        }
    }

    /**
     * Opening with create set to false throws when the store is missing, which is reported as
     * false; an existing store is closed again at once.
     */
    private static boolean storeExists(String name) {
        try {
            RecordStore store;
            if ((store = RecordStore.openRecordStore(name, false)) == null) {
                return false;
            }
            store.closeRecordStore();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Doubles the capacity and keeps the bytes written so far; it relies on recordSize being above
     * 0.
     */
    private void growBuffer() {
        int newSize = this.recordSize << 1;
        byte[] newBuffer = new byte[newSize];
        System.arraycopy(this.recordData, 0, newBuffer, 0, this.recordSize);
        this.recordSize = newSize;
        this.recordData = newBuffer;
    }

    /**
     * paint reads these values. On the left, -1 hides the hint, 2 picks hintFrames[2] and anything
     * else picks hintFrames[0]. On the right, -1 hides the hint, 0, 1, 3, 4, 7 and 8 pick the
     * matching hintFrames entry, and any other value picks hintFrames[1].
     */
    public static void setKeyHints(byte left, byte right) {
        keyHints[0] = left;
        keyHints[1] = right;
    }

    /**
     * Fills hintFrames once; paint draws no hints until hintsReady is set here. Slots 5 and 6 keep
     * 0.
     */
    public static void initKeyHints() {
        if (hintsReady) {
            return;
        }
        hintFrames[2] = 0;
        hintFrames[0] = 1;
        hintFrames[3] = 2;
        hintFrames[1] = 3;
        hintFrames[4] = 4;
        hintFrames[8] = 12;
        hintFrames[7] = 5;
        hintsReady = true;
    }

    /**
     * Draws a pill-shaped highlight w wide. An outer bar 15 high with half-ellipse caps (arcs
     * starting at 90 and 270 degrees, each 180 wide) is drawn in the first colour, then the same
     * shape one pixel smaller in the second, leaving a 1-pixel rim; the height is fixed.
     */
    private static void drawBox(int x, int y, int h, int w) {
        graphics.setColor(16777215);
        graphics.fillRect(x - 1, y - 2, w + 2, 15);
        graphics.fillArc(x - 1 + w - 10, y - 2, 22, 15, 270, 180);
        graphics.fillArc(x - 1 - 10, y - 2, 22, 15, 90, 180);
        graphics.setColor(1767409);
        graphics.fillRect(x, y - 1, w, 13);
        graphics.fillArc(x + w - 10, y - 1, 20, 13, 270, 180);
        graphics.fillArc(x - 10, y - 1, 20, 13, 90, 180);
    }

    /**
     * Draws up to maxVisible non-null labels from gameState.scrollOffset on, 15 pixels apart, with
     * offsets chosen per GameState.screenId. The row whose absolute index equals sel gets the pill
     * highlight, and rows with a Momentum button have it positioned and painted, while other rows
     * are drawn as text with the anchor from getAnchor. When there are more non-null labels than
     * fit, the cursor and arrow animations are drawn above the first row and below the last.
     */
    public final void drawMenuItems(Painter g, String[] labels, Momentum[] buttons, int maxVisible, int x, int y, int itemH, int lineH, int sel, Font font, byte anchor, byte mode) {
        int anc = getAnchor(anchor);
        // dy starts one row above, so the first drawn row lands at offset 0.
        int dy = -15;
        int startX = x;
        int startY = y;
        int xOfs = -2;
        int w = 25;
        int btnW = 76;
        if (GameState.screenId == 3) {
            w -= 7;
        }
        if (GameState.screenId == 8) {
            w += 8;
        }
        if (GameState.screenId == 11) {
            startX += 40;
        }
        if (GameState.screenId == 5) {
            xOfs = -2 + gameState.font.getFrameWidth(1) / 2;
            btnW = 76 - gameState.font.getFrameWidth(1);
        }
        if (GameState.screenId == 7) {
            w += 9;
        }
        if (GameState.screenId == 14) {
            startX += 40;
            startY += 30;
        }
        if (mode == 2) {
            gameState.font.paintFrame(graphics, 9, 64, startY - w, 0, 0, 0);
        }
        int offset = -1;
        int shown = 0;
        // Stops after maxVisible rows or at the end of the array; null entries are stepped over
        // without using up a row.
        while (shown < min(maxVisible, labels.length) && gameState.scrollOffset + offset + 1 < labels.length) {
            offset++;
            if (labels[gameState.scrollOffset + offset] != null) {
                dy += 15;
                if (gameState.scrollOffset + offset == sel) {
                    if (GameState.screenId == 4) {
                        drawBox(startX - 32, startY + dy - 7, 12, 60);
                    } else {
                        drawBox(startX - 32 - 6, startY + dy - 7, 12, 72);
                    }
                    font.setStyle(0);
                } else {
                    font.setStyle(0);
                }
                font.setStyle(0);
                // On screen 5 each row shows frame 1 or frame 0, depending on whether that
                // absolute index is marked complete.
                if (GameState.screenId == 5) {
                    int frame;
                    if (isComplete((byte) (gameState.scrollOffset + offset))) {
                        frame = 1;
                    } else {
                        frame = 0;
                    }
                    gameState.font.paintFrame(graphics, frame, startX - 47 + 3, startY + dy, 0, 0, 0);
                }

                if (buttons != null && buttons[gameState.scrollOffset + offset] != null) {
                    buttons[gameState.scrollOffset + offset].position.x = startX + xOfs;
                    buttons[gameState.scrollOffset + offset].position.y = startY + dy + 1;
                    buttons[gameState.scrollOffset + offset].setWidth(btnW);
                    buttons[gameState.scrollOffset + offset].paint(g);
                    // With lineH 20 and levelScores[0][0] below 3, the button whose text equals
                    // string 119 gets an extra marker frame.
                    if (lineH == 20 && levelScores[0][0] < 3) {
                        String str = getString(119);
                        if (buttons[gameState.scrollOffset + offset].getText().equals(str)) {
                            GameState.buttonFont.paintFrame(graphics, 2, startX + xOfs + 27, startY + dy + 1 - 3, 0, 0, 0);
                        }
                    }
                } else {
                    font.drawText(graphics, labels[gameState.scrollOffset + offset], startX - 4, startY - 4 + dy, anc);
                }
                shown++;
            }
        }

        int count = 0;
        for (int n = 0; n < labels.length; n++) {
            if (labels[n] != null) {
                count++;
            }
        }
        // Only non-null labels are counted, so null entries never bring up the arrows.
        if (count > maxVisible) {
            gameState.menuCursor.play(0, 1);
            gameState.menuCursor.drawX = startX;
            gameState.menuCursor.drawY = startY - 6;
            gameState.menuCursor.draw();
            gameState.menuArrow.play(1, 1);
            gameState.menuArrow.drawX = startX;
            gameState.menuArrow.drawY = startY + dy + 7;
            gameState.menuArrow.draw();
        }
    }

    /**
     * Font.measure leaves the width in the static Font.lastWidth, so the width has to be read
     * straight after measuring.
     */
    public static int measureString(Font font, String string) {
        font.measure(string, null);
        return Font.lastWidth;
    }

    /**
     * Turns a compact alignment code into the anchor value passed on to drawing; unknown codes
     * give 0. The results equal Graphics anchor sums: 9 gives 20, TOP plus LEFT, and 16 gives 3,
     * HCENTER plus VCENTER.
     */
    public static int getAnchor(byte mode) {
        if (mode == 1) {
            return 1;
        }
        if (mode == 2) {
            return 8;
        }
        if (mode == 4) {
            return 32;
        }
        if (mode == 8) {
            return 4;
        }
        if (mode == 9) {
            return 20;
        }
        if (mode == 3) {
            return 24;
        }
        if (mode == 6) {
            return 40;
        }
        if (mode == 12) {
            return 36;
        }
        if (mode == 16) {
            return 3;
        }
        return 0;
    }

    /**
     * Replaces every non-overlapping occurrence from left to right, so replaceAll("a%b%", "%",
     * "1") gives "a1b1". The pattern must be non-empty: an empty one matches at lastEnd every time
     * and the loop would never advance.
     */
    public static String replaceAll(String s, String pattern, String replacement) {
        int lastEnd = 0;
        int patternLen = pattern.length();
        StringBuffer result = new StringBuffer(s.length());
        while (true) {
            int pos;
            if ((pos = s.indexOf(pattern, lastEnd)) < 0) {
                break;
            }
            result.append(s.substring(lastEnd, pos));
            result.append(replacement);
            lastEnd = pos + patternLen;
        }
        result.append(s.substring(lastEnd));
        return result.toString();
    }

    /**
     * Formats two-digit minutes and seconds: 125 gives "02:05", and minutes are not capped, so
     * 3600 gives "60:00".
     */
    public static String formatTime(int seconds) {
        int minutes = seconds / 60;
        int secs = seconds % 60;
        return new StringBuffer()
                .append(minutes < 10 ? new StringBuffer().append("0").append(String.valueOf(minutes)).toString() : String.valueOf(minutes))
                .append(":")
                .append(secs < 10 ? new StringBuffer().append("0").append(String.valueOf(secs)).toString() : String.valueOf(secs))
                .toString();
    }

    /**
     * Row 4 reads slot 2, row 2 reads slot 1 and every other row reads slot 0 of levelFlags[col].
     */
    public static byte getLevelFlag(int col, int row) {
        byte value;
        if (row == 4) {
            value = levelFlags[col][2];
        }
        else if (row == 2) {
            value = levelFlags[col][1];
        }
        else {
            value = levelFlags[col][0];
        }

        return (byte)value;
    }

    /**
     * Uses the same row-to-slot mapping as getLevelFlag; val is truncated to a byte.
     */
    public static void setLevelFlag(int col, int row, int val) {
        if (row == 4) {
            levelFlags[col][2] = (byte)val;
            return;
        }
        if (row == 2) {
            levelFlags[col][1] = (byte)val;
            return;
        }
        levelFlags[col][0] = (byte)val;
    }

    /**
     * Converts whole degrees to a sine scaled by 32768, using sin(-x) = -sin(x) for negative
     * angles; sin(450) reads sinTable[90], which is 32768, and sin(-30) gives -sinTable[30].
     */
    public static int sin(int deg) {
        if (deg >= 0) {
            return sinTable[deg % 360];
        }
        return -sinTable[-deg % 360];
    }

    public static int abs(int a) {
        if (a >= 0) {
            return a;
        }
        return -a;
    }

    public static int max(int a, int b) {
        if (a > b) {
            return a;
        }
        return b;
    }

    public static int min(int a, int b) {
        if (a < b) {
            return a;
        }
        return b;
    }

    /**
     * Bounds value to the range 0..b; any value below 0 returns 0.
     */
    public static int clamp(int value, int a, int b) {
        if (value < 0) {
            return 0;
        }
        if (value > b) {
            return b;
        }
        return value;
    }

    public static int square(int a) {
        return a * a;
    }

    /**
     * Integer square root by bit-pair trial subtraction, keeping result doubled while it works so
     * the final step can settle the last bit; negative input gives -1. For 10, only i = 1 fits (4
     * <= 10), leaving val 6 and result 4; then 6 >= 5 sets bit 1, giving 6, and 6 >> 1 returns 3,
     * the floor of the root.
     */
    public static int sqrt(int val) {
        if (val < 0) {
            return -1;
        }
        int result = 0;
        for (int i = 15; i > 0; i--) {
            int candidate = result + (1 << i);
            if (val >= (candidate << i)) {
                val -= candidate << i;
                result |= 2 << i;
            }
        }
        if (val >= result + 1) {
            result |= 2;
        }
        return result >> 1;
    }

    /**
     * nextInt() % a lies strictly between -a and a, so abs gives 0..a-1; a of 0 throws
     * ArithmeticException.
     */
    public static int randomInt(int a) {
        return Math.abs(rng.nextInt() % a);
    }

    /**
     * Returns a value in a..b-1 when b > a; b equal to a divides by zero.
     */
    public static int randomRange(int a, int b) {
        return a + Math.abs(rng.nextInt() % (b - a));
    }

    /**
     * Moves result from a toward b by t in 16.16 fixed point, where 65536 is the end point, and
     * longs keep the squared terms from overflowing. With factor 0 and t 32768, a at (0,0) and b
     * at (100,0) give x 50; factor 65536 turns the same t into progress 49152 and x 75, and factor
     * -65536 turns it into 16384 and x 25.
     */
    public static Point interpolate(Point result, Point a, Point b, int t, int factor) {
        long ax = a.x;
        long ay = a.y;
        long bx = b.x;
        long by = b.y;
        long progress = t;
        long ease = factor;
        // 16.16 fixed point easing: negative eases in, positive eases out
        if (ease < 0) {
            // At ease -65536 this reduces to progress squared over 65536, a quadratic ease-in;
            // smaller magnitudes blend toward linear.
            progress -= (((progress * progress) >> 16) - progress) * ease >> 16;
        }
        else if (ease > 0) {
            long inv = 65536L - progress;
            // At ease 65536 this becomes 1 - (1 - t)^2, the mirror of the ease-in curve.
            progress += (65536L - (inv * inv >> 16) - progress) * ease >> 16;
        }
        result.x = (int)(ax + ((bx - ax) * progress >> 16));
        result.y = (int)(ay + ((by - ay) * progress >> 16));
        return result;
    }

    /**
     * aw, ah, bw and bh are compared as right and bottom edges, not as sizes. The comparisons are
     * strict, so rectangles that only touch do not overlap: A spanning 0..10 and B spanning 10..20
     * give false.
     */
    public static boolean rectsOverlap(int ax, int ay, int aw, int ah, int bx, int by, int bw, int bh) {
        if (aw > bx && ax < bw && ah > by && ay < bh) {
            return true;
        }
        return false;
    }

    /**
     * a and b are the first rectangle's top-left and bottom-right corners, c and d the second's,
     * with the same strict test.
     */
    public static boolean rectsOverlap(Point a, Point b, Point c, Point d) {
        if (b.x > c.x && a.x < d.x && b.y > c.y && a.y < d.y) {
            return true;
        }
        return false;
    }

    /**
     * Each array is {left, top, right, bottom}.
     */
    public static boolean rectsOverlap(int[] r1, int[] r2) {
        if (r1[2] > r2[0] && r1[0] < r2[2] && r1[3] > r2[1] && r1[1] < r2[3]) {
            return true;
        }
        return false;
    }

    /**
     * Only panelWidth, the panel's centre x and top and the page flag are set; arrowSize and height
     * are unused. phase 1 makes the next update() start the panel.
     */
    private void setupPanel(int arrowSize, boolean pages, int height) {
        // panelWidth 122 on a 128-wide screen leaves 3 pixels on each side around the centre at
        // 64.
        this.panelWidth = 122;
        this.animatedClose = true;
        this.panelCenterX = 64;
        this.panelTop = 15;
        this.multiPage = pages;
        phase = 1;
    }

    /**
     * Switches the panel to the slot-grid view (menuMode 3) and restarts it at phase 1.
     */
    public static void setPhase() {
        menuMode = 3;
        phase = 1;
    }

    /**
     * Sets up the list view (menuMode 0) for choiceCount items; a startIndex of -1 selects
     * saveData.firstIndex, and any other value selects that choice. A list of more than 12 items
     * gets a scroll bar and a window of 12 rows.
     */
    public final void showList(MenuItem[] choiceList, int choiceCount, int iSetChoice, boolean bIsMenuList) {
        this.scrollIndex = 0;
        this.scrollable = false;
        showHint = false;
        menuMode = 0;
        this.menuItems = choiceList;
        this.startIndex = iSetChoice;
        this.itemCount = choiceCount;
        this.interactive = bIsMenuList;
        this.subMode = 0;

        if (this.startIndex == -1) {
            this.selectedItem = 0 + gameState.saveData.firstIndex;
        }
        else {
            this.selectedItem = this.startIndex;
        }
        // For 5 items this gives 20 + 45 - 14 = 51; above 12 items it stays at 20 + 108 - 14 =
        // 114, which leaves the scroll bar 89 high.
        int pad = 20 + min(this.itemCount, 12) * 9 - 14;
        setupPanel(15, true, pad);
        if (12 < this.itemCount) {
            this.scrollable = true;
            this.scrollBar = new Momentum(2, false, (byte) 0, (byte) 3);
            this.scrollBar.position.y = this.panelTop + 25;
            this.scrollBar.width = 0;
            this.scrollBar.height = pad - 25;
            this.scrollBar.span = this.itemCount * getSpacing(fontBody);
            this.scrollBar.extent = 12 * getSpacing(fontBody);
            this.scrollBar.visible = this.scrollBar.extent < this.scrollBar.span;
            // A preselected choice past row 11 scrolls the list so it becomes the last visible
            // row: 20 items with choice 15 give scrollIndex 4, showing items 4 to 15. The bar
            // origin follows in proportion, capped at span - extent.
            if (iSetChoice != -1 && iSetChoice >= 12) {
                this.scrollIndex = iSetChoice - 12 + 1;
                this.scrollBar.origin = min((this.scrollBar.span - this.scrollBar.extent) / (this.itemCount - 12) * this.scrollIndex, this.scrollBar.span - this.scrollBar.extent);
                this.scrollOffset = this.scrollBar.origin;
            }
            this.scrollBar.layoutMarker();
        }
        // One x position per item, so labels too wide for the panel can scroll.
        this.labelX = new short[choiceCount];
    }

    /**
     * Loads strings startIdx to endIdx as pages and lays out the first; update() later shows the
     * next page on each confirm key until the last page, then closes.
     */
    public final void showTextRange(int startIdx, int endIdx, boolean scrollable, int offset) {
        String[] pages = new String[endIdx - startIdx + 1];
        for (int i = 0; i < pages.length; i++) {
            pages[i] = getString(startIdx + i);
        }
        layoutText(pages[0], true, 40, false);
        this.pageCount = pages.length;
        this.pageTexts = pages;
        this.pageIndex = 0;
    }

    /**
     * Holds a single page, so the next confirm closes the panel.
     */
    public final void showText(String textpage, boolean scrollable, int offset) {
        layoutText(textpage, scrollable, 40, false);
        this.pageCount = 1;
    }

    /**
     * Wraps text to panelWidth - 16 = 106 pixels and sizes the visible window in whole lines. The
     * scroll bar is always built but is visible only when the text has more lines than the window:
     * 50 lines show 40, and with a 9-pixel line pitch that is a span of 450 against an extent of
     * 360.
     */
    private void layoutText(String text, boolean doScroll, int maxLines, boolean fitToScreen) {
        this.panelWidth = 122;
        this.currentText = text;
        this.textWidths = fontBody.layoutLines(this.currentText, this.panelWidth - 16, false);
        // Line count is capped at maxLines (40); textWidths[0] holds the number of wrapped
        // lines.
        if (this.textWidths[0] > maxLines) {
            this.visibleLines = maxLines;
        } else {
            this.visibleLines = this.textWidths[0];
        }
        this.totalLines = this.textWidths[0];
        // With 10 lines at pitch 9 this is 90, which leaves the scroll bar 65 high.
        int panelHeight = this.visibleLines * getSpacing(fontBody);

        setupPanel(15, doScroll, panelHeight);
        this.interactive = false;
        this.scrollBar = new Momentum(2, false, (byte)0, (byte)3);
        this.scrollBar.position.y = this.panelTop + 25;
        this.scrollBar.width = 0;
        this.scrollBar.height = panelHeight - 25;
        this.scrollBar.span = this.totalLines * getSpacing(fontBody);
        this.scrollBar.extent = this.visibleLines * getSpacing(fontBody);
        this.scrollBar.visible = this.scrollBar.extent < this.scrollBar.span;
        this.scrollBar.layoutMarker();
        menuMode = 1;
    }

    /**
     * Re-lays out currentText after a page change, then puts back the phase, centre x and
     * pageCount that showText and setupPanel overwrite. Without this, turning a page would restart
     * the opening phase and drop pageCount to 1, so the next confirm would close the panel.
     */
    public final void refreshText() {
        if (menuMode != 1) {
            return;
        }
        int oldPhase = phase;
        int oldCenterX = this.panelCenterX;
        int oldPageCount = this.pageCount;
        showText(this.currentText, this.multiPage, 40);
        phase = oldPhase;
        this.panelCenterX = oldCenterX;
        this.pageCount = oldPageCount;
    }

    /**
     * Labels are read in pairs, left text then a right-aligned value; an odd last label is never
     * drawn, because paintMenu loops over length >> 1 pairs.
     */
    public final void showButtons(String[] buttons) {
        setupPanel(15, false, 5 + buttons.length / 2 * 9);
        this.interactive = false;
        this.buttonLabels = buttons;
        menuMode = 2;
        this.labelX = new short[this.buttonLabels.length];
    }

    /**
     * Draws the panel for the current menuMode unless phase 4 has closed it. Mode 0 is the list
     * (subMode 0) or the selected item's detail card (subMode 1), mode 1 is scrolling text, mode 2
     * is paired labels and mode 3 is the slot grid.
     */
    public final void paintMenu(Painter g) {
        if (phase == 4) {
            return;
        }
        // Mode 2 gets the full-screen backdrop; the other modes draw frame 9, except the detail
        // card, which draws its own frame at a fixed spot.
        if (menuMode != 0 || (menuMode == 0 && this.subMode == 0)) {
            if (menuMode == 2) {
                g.setColor(44784);
                g.fillRect(0, 0, 128, 128);
                g.setColor(15608356);
                g.fillRect(0, 0, 128, 21);
                g.fillRect(0, 113, 128, 18);
                g.setColor(9229044);
                g.graphics.fillRoundRect(3 + g.translateX, 53 + g.translateY, 122, 42, 15, 15);
            }
            else {
                gameState.font.paintFrame(graphics, 9, this.panelCenterX, this.panelTop - 2, 0, 0, 0);
            }
        }

        switch (menuMode) {
            case 0:
                switch (this.subMode) {
                    case 0: {
                        fontTitle.drawText(graphics, getString(122), this.panelCenterX, this.panelTop - 7, 17);
                        if (this.scrollBar != null && this.scrollBar.visible) {
                            this.scrollBar.position.x = this.panelCenterX + (this.panelWidth >> 1);
                            this.scrollBar.paint(g);
                        }

                        int menuX = this.panelCenterX - (this.panelWidth >> 1) + 20;
                        byte skipRank = 0;
                        // Draws 12 rows from scrollIndex when the list scrolls, otherwise every
                        // item. The item whose itemIndex equals saveData.selectedId is skipped and
                        // later rows move up by skipRank, so with item 2 skipped, item 3 is drawn
                        // on row 2.
                        for (int item = this.scrollIndex; item < (this.scrollable ? 12 + this.scrollIndex : this.itemCount); item++) {
                            if (this.menuItems[item].itemIndex == gameState.saveData.selectedId) {
                                skipRank++;
                            }
                            else {
                                // This simplifies to panelTop + 3 + row * 9.
                                int rowY = this.panelTop - 7 + 20 + (item - skipRank - this.scrollIndex) * 9 - 10;
                                if (this.menuItems[item].selected) {
                                    fontButton.paintFrame(graphics, 4, menuX, rowY, 0, 0, 0);
                                }
                                else {
                                    fontButton.paintFrame(graphics, 5, menuX, rowY, 0, 0, 0);
                                }
                                short textWidth = (short) measureString(fontBody, this.menuItems[item].label);
                                // Starting from 0, (0 + 1) / 150 is 0, so animTick stays 0 and the
                                // marquee advances on every row each frame.
                                this.animTick = (short) ((this.animTick + 1) / 150);
                                if (this.animTick % 20 == 0) {
                                    this.updateScroll(item, menuX, textWidth);
                                }
                                // Only interactive lists get the highlight, which is clipped on
                                // its own so the label clip does not cut it.
                                if (item == this.selectedItem && this.interactive) {
                                    g.pushClip(menuX - 3, rowY - 2, 95, 9);
                                    g.setColor(2858751);
                                    g.fillRect(menuX - 3, rowY - 2, 95, 9);
                                    g.setColor(16777215);
                                    g.graphics.drawRect(menuX - 3 + g.translateX, rowY - 2 + g.translateY, 101, 8);
                                    g.popClip();
                                }

                                // Labels are clipped to 110 pixels from menuX, so a label moved by
                                // updateScroll slides under the edge.
                                g.pushClip(menuX, 0, 110, 128);
                                fontBody.drawText(graphics, this.menuItems[item].label, this.labelX[item], rowY, 0);
                                fontBody.setStyle(0);
                                g.popClip();
                            }
                        }

                        if (showHint) {
                            setKeyHints((byte) 2, (byte) 1);
                            fontTitle.drawText(graphics, getString(53), 64, 111, 33);
                        }
                        break;
                    }
                    case 1: {
                        // playMusic throttles id 22 to once per 700 ms, so painting this card
                        // every frame does not click every frame.
                        playMusic(22);
                        gameState.font.paintFrame(graphics, 9, 64, 13, 0, 0, 0);
                        byte icon = this.menuItems[this.selectedItem].itemIndex;
                        int iconH = GameState.tileFont.getFrameHeight(icon);
                        int iconW = GameState.tileFont.getFrameWidth(icon);
                        int frameH = gameState.font.getFrameHeight(9) - 8;
                        int frameW = gameState.font.getFrameWidth(9) - 8 - 10;
                        short[] lines = fontTitle.layoutLines(this.menuItems[this.selectedItem].label, frameW, false);
                        short lineCount = lines[0];
                        // free space left around the icon and the wrapped label
                        int gap = frameH - iconH - 16 - (lineCount * fontTitle.getHeight() + (lineCount - 1) * fontTitle.getSpacing());
                        // With frameH 80, an icon 20 high and two lines of height 8 with spacing
                        // 1, gap is 80 - 20 - 16 - 17 = 27, so the icon sits at 5 + 4 + 13 = 22
                        // and the text at 22 + 20 + 13 = 55.
                        int iconY = 5 + (4 + (gap >> 1));
                        // Subtraction binds tighter than the shift, so (128 - iconW) / 2 centres
                        // the icon across the screen.
                        GameState.tileFont.paintFrame(graphics, icon, 128 - iconW >> 1, iconY, 0, 0, 0);
                        int textY = iconY + (iconH + (gap >> 1));
                        fontTitle.drawLines(graphics, this.menuItems[this.selectedItem].label, lines, 64, textY, 0, -1, 17, -1);
                        setKeyHints((byte) 2, (byte) 1);
                        return;
                    }
                    default:
                        break;
                }
                break;
            case 1: {
                int h = this.visibleLines * getSpacing(fontBody);
                int frameY = 0;
                int firstLine = 0;
                if (this.scrollBar != null && this.scrollBar.visible) {
                    frameY = -(this.scrollBar.origin % getSpacing(fontBody));
                    firstLine = this.scrollBar.origin / getSpacing(fontBody);
                }

                if (this.scrollBar != null && this.scrollBar.visible) {
                    this.scrollBar.position.x = this.panelCenterX + (this.panelWidth >> 1);
                    this.scrollBar.paint(g);
                }

                g.pushClip(this.panelCenterX - this.panelWidth / 2, this.panelTop - 4, this.panelWidth, h + 8);
                this.textWidths = fontBody.layoutLines(this.currentText, this.panelWidth - 16, false);
                // One extra line is drawn so a partly scrolled bottom row is filled, and the clip
                // hides whatever falls outside the panel.
                fontBody.drawLines(graphics, this.currentText, this.textWidths, this.panelCenterX, this.panelTop + frameY, firstLine, this.visibleLines + 1, 17, -1);
                g.popClip();
                break;
            }
            case 2: {
                fontTitle.drawText(graphics, getString(21), this.panelCenterX, this.panelTop - 5, 17);
                int btnsY = this.panelTop + 5;
                int slot = 0;
                // Draws GameState.slotCount icons; slot is incremented before use, so they sit at
                // x 22, 52, 82 and so on.
                while (slot < GameState.slotCount) {
                    slot++;
                    gameState.font.paintFrame(graphics, 17, 6 + slot * 30 - 14, 24, 0, 0, 0);
                }

                // Each pair's row moves down 12 pixels, 9 from btnsY plus 3 from pair * 3, so pair
                // 0 sits at panelTop + 45 and pair 1 at panelTop + 57.
                for (int pair = 0; pair < this.buttonLabels.length >> 1; pair++) {
                    fontTitle.drawText(graphics, this.buttonLabels[pair << 1], this.panelCenterX - (this.panelWidth >> 1) + 6, btnsY + pair * 3 + 40, 0);
                    fontTitle.setStyle(0);
                    short textWidth = (short) measureString(fontTitle, this.buttonLabels[(pair << 1) + 1]);
                    this.animTick = (short) ((this.animTick + 1) / 150);
                    if (this.animTick % 20 == 0) {
                        this.updateScroll((pair << 1) + 1, this.panelCenterX + (this.panelWidth >> 1) - 6, textWidth);
                    }

                    // The right label is drawn right-aligned at labelX - 3, inside a 110-pixel
                    // clip that ends 6 pixels inside the panel's right edge.
                    g.pushClip(this.panelCenterX + (this.panelWidth >> 1) - 6 - 110, 0, 110, 128);
                    fontTitle.drawText(graphics, this.buttonLabels[(pair << 1) + 1], this.labelX[(pair << 1) + 1] - 3, btnsY + pair * 3 + 40, 24);
                    g.popClip();
                    fontTitle.setStyle(0);
                    btnsY += 9;
                }

                setKeyHints((byte) -1, (byte) -1);
                break;
            }
            case 3: {
                int filled;
                int slots;
                // The grid has 9 cells unless altLayout is set, which shows one row of 3; the
                // filled count adds the three levelFlags of GameState.tableRow to baseCount.
                if (!gameState.altLayout) {
                    byte base = gameState.baseCount;
                    int row = GameState.tableRow;
                    int sum = 0;
                    for (int k = 0; k < 3; k++) {
                        sum += levelFlags[row][k];
                    }
                    filled = base + (byte) sum;
                    slots = 9;
                }
                else {
                    filled = gameState.baseCount;
                    slots = 3;
                }

                for (int slot = 0; slot < slots; slot++) {
                    int col = slot % 3;
                    int row = slot / 3;
                    GameState.tileFont.paintFrame(graphics, 56, 28 + col * 25, 10 + row * 25, 0, 0, 0);
                }

                // Filled cells are painted over the empty ones in reading order, so 4 filled cells
                // cover the first row and the first cell of the second; cells are 25 pixels apart,
                // starting at (28, 10).
                for (int slot = 0; slot < filled; slot++) {
                    int col = slot % 3;
                    int row = slot / 3;
                    GameState.tileFont.paintFrame(graphics, 19, 28 + col * 25, 10 + row * 25, 0, 0, 0);
                }
                break;
            }
            default:
                break;
        }

        // The blinking prompt shows only on screen 8, while the panel is open and not taking list
        // input.
        if (phase == 2 && (menuMode == 2 || menuMode == 1 || (menuMode == 0 && !this.interactive)) && GameState.screenId == 8) {
            drawBlinkText(graphics, getString(135), 64, 114, 3);
        }
    }

    /**
     * Marquee for labels wider than 110 pixels: each call moves labelX one pixel left, and once it
     * has travelled past the overflow (plus 10 in list mode) it restarts to the right of x. Narrow
     * labels stay at x. In list mode with x 20 and width 150, labelX runs down until 20 - labelX
     * exceeds 50, which happens at -31, then jumps to 30.
     */
    private void updateScroll(int i, int x, int width) {
        switch (menuMode) {
            case 0:
                if (width > 110) {
                    this.labelX[i]--;
                    if (x - this.labelX[i] > width - 110 + 10) {
                        this.labelX[i] = (short)(x + 10);
                        return;
                    }
                    break;
                }
                this.labelX[i] = (short)x;
                return;
            case 2:
                if (width > 110) {
                    this.labelX[i]--;
                    if (x - this.labelX[i] > width - 110) {
                        this.labelX[i] = (short)(x + 20);
                        return;
                    }
                    break;
                }
                this.labelX[i] = (short)x;
                break;
            default:
                break;
        }
    }

    /**
     * Advances the panel one step per frame and returns true exactly once, on the phase 4 call
     * that clears it. Phase 1 opens the panel at centre 64, 2 handles keys, 3 moves it off to the
     * right and 4 tears it down; repaintMode 1 is requested while opening and closing.
     */
    public final boolean update() {
        if (phase == 1 || phase == 3) {
            repaintMode = 1;
        }
        switch (phase) {
            case 1:
                this.panelCenterX = 64;
                phase = 2;
                break;
            case 2:
                if (getPressedKey() != -1) {
                    hasInput = 1;
                }

                // && binds before ||, so key bit 19 counts as confirm only in list mode, while
                // bits 11 and 5 confirm in every mode.
                if (menuMode == 0 && isKeyPressed(19) || isKeyPressed(11) || isKeyPressed(5)) {
                    playMusic(22);
                    redraw = true;
                    if (menuMode == 0) {
                        // Without showHint, bit 19 only refreshes the hints and the click, and the
                        // break leaves the whole case, skipping the scroll handling too.
                        if (!showHint) {
                            setKeyHints((byte) 2, (byte) -1);
                            if (isKeyPressed(19)) {
                                break;
                            }
                        }
                        if (this.subMode == 0) {
                            if (!isKeyPressed(11) && !isKeyPressed(5)) {
                                if (isKeyPressed(19)) {
                                    playMusic(17);
                                }
                            } else {
                                // In an interactive list a confirm opens the detail card and
                                // returns at once; a non-interactive list plays 17 and falls
                                // through to closing.
                                if (this.interactive) {
                                    repaintMode = 1;
                                    setKeyHints((byte) 2, (byte) -1);
                                    this.subMode = 1;
                                    return false;
                                }
                                playMusic(17);
                            }
                        } else if (this.subMode == 1) {
                            if (isKeyPressed(19)) {
                                repaintMode = 1;
                                if (gameState.hasItems) {
                                    setKeyHints((byte) 2, (byte) 3);
                                }
                                else {
                                    setKeyHints((byte) 2, (byte) -1);
                                }
                                this.subMode = 0;
                            }
                            return false;
                        }
                    }

                    // Every show call sets animatedClose through setupPanel. Multi-page text shows
                    // its next page instead of closing, until the last page is reached.
                    if (this.animatedClose) {
                        if (menuMode == 1 && this.pageCount > 1 && this.pageIndex < this.pageCount - 1) {
                            repaintMode = 1;
                            this.currentText = this.pageTexts[++this.pageIndex];
                            this.refreshText();
                        } else {
                            phase = 3;
                        }
                    }
                    else {
                        repaintMode = 2;
                        phase = 4;
                    }
                }
                else if (!isKeyPressed(2) && !isKeyPressed(14)) {
                    if (isKeyPressed(1) || isKeyPressed(8)) {
                        if (this.subMode == 0) {
                            this.selectedItem--;
                            // Moving above saveData.firstIndex wraps to the last item; without
                            // saveData there is no wrap.
                            if (gameState.saveData != null && this.selectedItem < 0 + gameState.saveData.firstIndex) {
                                this.selectedItem = this.itemCount - 1;
                            }
                        }
                        // The window scrolls up on every up press while scrollIndex is above 0,
                        // whichever row is selected.
                        if (this.scrollable && this.scrollIndex > 0) {
                            this.scrollIndex--;
                        }
                    }
                }
                else {
                    if (this.subMode == 0) {
                        this.selectedItem++;
                        if (this.selectedItem >= this.itemCount && gameState.saveData != null) {
                            this.selectedItem = 0 + gameState.saveData.firstIndex;
                        }
                    }
                    // Scrolling down stops at itemCount - 12, the last full window.
                    if (this.scrollable && this.scrollIndex < this.itemCount - 12) {
                        this.scrollIndex++;
                    }
                }

                // Held keys scroll the content 5 pixels per frame, and scrollBy keeps the offset
                // in range.
                if ((isKeyHeld(1) || isKeyHeld(8)) && this.scrollBar != null && this.scrollBar.visible) {
                    this.scrollBy(-5);
                }

                if (!isKeyHeld(2) && !isKeyHeld(14) || this.scrollBar == null || !this.scrollBar.visible) {
                    break;
                }
                this.scrollBy(5);
                break;
            case 3:
                playMusic(22);
                setKeyHints((byte) -1, (byte) -1);
                // Sets the centre just past the right edge: 128 + 61 + 1 = 190.
                this.panelCenterX = 128 + (this.panelWidth >> 1) + 1;
                phase = 4;
                break;
            case 4:
                this.clearMenu();
                return true;
            default:
                break;
        }

        return false;
    }

    public static boolean isFinished() {
        if (phase == 4) {
            return true;
        }
        return false;
    }

    public static int getSpacing(Font f) {
        return f.getHeight() + f.getSpacing();
    }

    /**
     * Drops the large references and the scroll offset; phase stays at 4, so paintMenu draws
     * nothing until a show call runs setupPanel again.
     */
    public final void clearMenu() {
        this.textWidths = null;
        this.menuItems = null;
        this.scrollBar = null;
        this.scrollOffset = 0;
    }

    /**
     * Clamped to 0..span - extent, and then passed to the scrollbar.
     */
    private void scrollBy(int dir) {
        if (this.scrollBar == null) {
            return;
        }
        // Example: span 360, extent 108 and offset 250 plus 5 give 255, and since 255 + 108 > 360
        // the offset is pulled back to 252.
        this.scrollOffset += dir;
        if (this.scrollOffset + this.scrollBar.extent > this.scrollBar.span) {
            this.scrollOffset = this.scrollBar.span - this.scrollBar.extent;
        }
        if (this.scrollOffset < 0) {
            this.scrollOffset = 0;
        }
        this.scrollBar.origin = this.scrollOffset;
        this.scrollBar.layoutMarker();
    }

    /**
     * Same as showItems but with a chosen default instead of 1; savedIndex lets showNotify restore
     * the selection after an interruption.
     */
    public final void showStatus(String question, int[] choices, int defaultChoice) {
        showItems(question, choices);
        this.selectedIndex = defaultChoice;
        this.savedIndex = this.selectedIndex;
        redraw = true;
    }

    /**
     * Resolves each choice id through the string table, preselects index 1 and wraps the title to
     * frame 9's width minus 10.
     */
    public final void showItems(String title, int[] choices) {
        redraw = true;
        this.title = title;

        this.options = new String[choices.length];
        for (int i = 0; i < choices.length; i++) {
            this.options[i] = getString(choices[i]);
        }

        this.selectedIndex = 1;
        this.savedIndex = this.selectedIndex;

        this.boxWidth = gameState.font.getFrameWidth(9);
        fontTitle.setStyle(0);
        this.textWrap = fontTitle.layoutLines(this.title, this.boxWidth - 10, false);
        int half = gameState.font.getFrameHeight(13) >> 1;
        int boxHeight = this.textWrap[0] * getSpacing(fontTitle) + 10 + 15 + half;
        this.titleY = 15;
        // Subtraction binds before the shift, so this centres the box within frame 9's height: a
        // frame height of 100, two lines at pitch 9 and a frame 13 height of 20 give boxHeight 18
        // + 25 + 10 = 53 and titleY 17 + 23 = 40.
        this.titleY = 17 + (gameState.font.getFrameHeight(9) - boxHeight >> 1);
    }

    /**
     * Paints the choice dialog: the backdrop, frame 10, the wrapped title, a filled panel whose
     * height depends on the title, and one row per option, 15 pixels apart.
     */
    public final void paintItems(Painter g) {
        int contentTop = this.titleY + 5;

        g.setColor(398709);
        g.fillRect(0, 0, 128, 128);
        gameState.font.paintFrame(graphics, 10, 64, 17, 0, 0, 0);
        fontTitle.setStyle(0);
        fontTitle.drawLines(graphics, this.title, this.textWrap, 64, contentTop - 28, 0, -1, 17, -1);
        // Clearing redraw here marks the dialog as drawn.
        redraw = false;

        g.setColor(16777215);
        // A title of 23 characters or fewer, other than string 25, gets a taller panel, and that
        // height also depends on whether tipIdsB has two entries.
        if (this.title.length() <= 23 && this.title.compareTo(getString(25)) != 0) {
            if (this.tipIdsB.length == 2) {
                g.fillRect(15, this.titleY + 5 - 17, 100, 90 - (this.titleY + 5 - 8));
            }
            else {
                g.fillRect(15, this.titleY + 5 - 20, 100, 100 - (this.titleY + 5 - 8));
            }
        }
        else {
            g.fillRect(15, this.titleY + 5 - 10, 100, 90 - (this.titleY + 5 - 8));
        }
        int itemY = contentTop + (this.textWrap[0] * getSpacing(fontTitle) + 10);
        for (int option = 0; option < this.options.length; option++) {
            // The selected option gets the pill highlight 35 pixels above itemY and the others get
            // frame 13 at itemY; every label is centred 27 pixels above itemY.
            if (option == this.selectedIndex) {
                drawBox(48, itemY - 35, 12, 30);
                fontTitle.setStyle(0);
            }
            else {
                gameState.font.paintFrame(graphics, 13, 64, itemY, 0, 0, 0);
                fontTitle.setStyle(0);
            }
            fontTitle.drawText(graphics, this.options[option], 64, itemY - 27, 3);
            itemY += 15;
        }

        fontTitle.setStyle(0);
    }

    /**
     * Polls one frame of input for the dialog and returns the chosen index on a confirm bit (11, 5
     * or 18), otherwise -1. When several bits are pressed together, down wins over up and up wins
     * over confirm.
     */
    public final int selectItem() {
        repaintMode = 1;
        if (!isKeyPressed(2) && !isKeyPressed(14)) {
            if (!isKeyPressed(1) && !isKeyPressed(8)) {
                if (isKeyPressed(11) || isKeyPressed(5) || isKeyPressed(18)) {
                    // The click plays unless the title is string 101 and an option other than the
                    // first was chosen.
                    if (this.title.compareTo(getString(101)) != 0 || this.selectedIndex == 0) {
                        playMusic(22);
                    }
                    return this.selectedIndex;
                }
            } else {
                // Adding the length before the modulo keeps the index non-negative: with 3
                // options, up from 0 gives (0 - 1 + 3) % 3 = 2.
                this.selectedIndex = (this.selectedIndex - 1 + this.options.length) % this.options.length;
                playMusic(21);
            }
        } else {
            this.selectedIndex = (this.selectedIndex + 1) % this.options.length;
            playMusic(21);
        }
        return -1;
    }

    /**
     * The title layout of showItems, without touching the options.
     */
    public final void setTitle(String title) {
        this.title = title;
        this.boxWidth = gameState.font.getFrameWidth(9);
        fontTitle.setStyle(0);
        this.textWrap = fontTitle.layoutLines(this.title, this.boxWidth - 10, false);
        int half = gameState.font.getFrameHeight(13) >> 1;
        int boxHeight = this.textWrap[0] * getSpacing(fontTitle) + 10 + 15 + half;
        this.titleY = 15;
        this.titleY = 17 + (gameState.font.getFrameHeight(9) - boxHeight >> 1);
    }

    /**
     * Draws the title block 10 pixels lower than paintText does, with the blinking prompt at y 93
     * beneath it.
     */
    public final void paintTitle() {
        gameState.font.paintFrame(graphics, 10, 64, 17, 0, 0, 0);
        int contentTop = this.titleY + 5 + 10;
        fontTitle.setStyle(0);
        fontTitle.drawLines(graphics, this.title, this.textWrap, 64, contentTop - 20, 0, -1, 17, -1);
        drawBlinkText(graphics, getString(135), 64, 93, 3);
    }

    public final void paintText() {
        gameState.font.paintFrame(graphics, 10, 64, 17, 0, 0, 0);
        int contentTop = this.titleY + 5 + 10;
        fontTitle.setStyle(0);
        fontTitle.drawLines(graphics, this.title, this.textWrap, 64, contentTop - 10, 0, -1, 17, -1);
    }

    /**
     * Matches the key-bit sequence in combo1Keys one step per frame that has a press. A wrong key
     * resets progress to 0 and is not rechecked as a new first key, while frames without a press
     * keep progress. A completed sequence resets and returns true once. With the constructor's
     * mapping, bits 7, 13, 15 and 9 come from key codes 49, 55, 57 and 51.
     */
    public static boolean checkCombo1() {
        if (getPressedKey() != -1) {
            if (isKeyPressed(combo1Keys[combo1Index])) {
                if (++combo1Index >= combo1Keys.length) {
                    combo1Index = 0;
                    return true;
                }
            }
            else {
                combo1Index = 0;
            }
        }
        return false;
    }

    /**
     * The same sequence matcher over combo2Keys, bit 16 then bit 17; codes 42 and 113 map to 16,
     * and codes 35 and 97 map to 17.
     */
    public static boolean checkCombo2() {
        if (getPressedKey() != -1) {
            if (isKeyPressed(combo2Keys[combo2Index])) {
                if (++combo2Index >= combo2Keys.length) {
                    combo2Index = 0;
                    return true;
                }
            }
            else {
                combo2Index = 0;
            }
        }
        return false;
    }

    /**
     * Three presses of bit 7 in a row, from code 49 or code 122.
     */
    public static boolean checkCombo3() {
        if (getPressedKey() != -1) {
            if (isKeyPressed(combo3Keys[combo3Index])) {
                if (++combo3Index >= combo3Keys.length) {
                    combo3Index = 0;
                    return true;
                }
            }
            else {
                combo3Index = 0;
            }
        }
        return false;
    }

    /**
     * Strings from 28 onward form a block read by a 0-based index.
     */
    public static String getStringOffset(int idx) {
        return getString(idx + 28);
    }

    /**
     * Builds a new GameState and queues it as nextState, resetting any state that was already
     * queued; paint() makes it active on the next frame. It loads the fonts and the string page
     * from the packed files, allocates and resets the save fields, then overlays them from the
     * "stats" record if one exists.
     */
    public final boolean initGame() {
        GameState state = new GameState();
        gameState = state;
        if (this.nextState != null) {
            this.nextState.reset();
        }
        this.nextState = state;
        GameState.prepare();
        Font.setScale(4);

        // "/2" is opened, closed and named again; because closeFile keeps currentFile, the second
        // openFile is skipped, and seekTo reopens the stream when entry 1 is read.
        openFile("/2");
        fontTitle = loadFont(0, 6);
        short[] glyphData = (short[]) readObject(2);
        fontTitle.setGlyphs(glyphData);
        fontTitle.align = 2;
        fontTitle.setStyle(0);
        Font.configure(1, 3);
        fontTitle.setLineGap(1);
        closeFile();

        openFile("/2");
        fontBody = loadFont(1, 6);
        short[] glyphData2 = (short[]) readObject(2);
        fontBody.setGlyphs(glyphData2);
        fontBody.align = 3;
        fontBody.setStyle(-1);
        Font.configure(1, 3);
        fontBody.setLineGap(1);
        closeFile();

        openFile("/9");
        gameState.font = loadFont(6, 11);
        GameState.tileFont = loadFont(3, 9);
        GameState.buttonFont = loadFont(4, 10);
        fontButton = loadFont(5, 12);
        closeFile();
        openFile("/12");
        // loadTextPage opens "/12" itself, so the call here finds the name already current and
        // reads nothing more.
        loadTextPage("/12", 0);
        closeFile();
        openFile("/10");
        fontHint = loadFont(0, 16);
        fontCursor = loadFont(1, 17);
        closeFile();
        gameState.menuCursor = cursor = new AnimationPlayer(fontCursor, 0, 0);
        gameState.menuArrow = new AnimationPlayer(fontCursor, 0, 0);

        // These arrays must exist before resetState, which writes into all of them.
        this.starsA = new short[4];
        this.timesB = new short[15];
        this.ratingsA = new int[4];
        this.ratingsB = new int[4];
        this.ratingsC = new int[4];
        this.boostA = new short[3];
        this.boostB = new short[3];
        this.boostC = new short[3];
        this.boostD = new int[3];
        levelScores = new short[3][5];
        levelFlags = new byte[3][3];
        levelStates = new byte[10];
        this.resetState();

        // Reads fields in the exact order saveGame writes them. A record shorter than that throws
        // partway through; the catch closes the store, and fields read before the failure keep
        // their loaded values while the rest keep resetState's defaults.
        try {
            this.openStore("stats");
            if (this.openStoreForRead()) {
                musicVolume = (byte) this.readByte();
                sfxVolume = (byte) this.readByte();
                GameState.progressB = this.readInt();
                // progressA is capped at 2, the highest value isFullyUnlocked tests.
                if ((GameState.progressA = this.readInt()) > 2) {
                    GameState.progressA = 2;
                }
                this.firstRun = this.readBoolean();
                this.flagsA = this.readInt();
                this.flagsB = this.readInt();
                this.unlockedAll = this.readBoolean();
                int i;
                for (i = 0; i < 4; i++) {
                    this.starsA[i] = (short) this.readShort();
                    this.timesB[i] = (short) this.readShort();
                    this.ratingsA[i] = this.readInt();
                    this.ratingsB[i] = this.readInt();
                    this.ratingsC[i] = this.readInt();
                }
                for (i = 0; i < 3; i++) {
                    this.boostA[i] = (short) this.readShort();
                    this.boostB[i] = (short) this.readShort();
                    this.boostC[i] = (short) this.readShort();
                    this.boostD[i] = this.readInt();
                }
                this.bestScore = (short) this.readShort();
                this.flags = this.readInt();
                this.seen = (short) this.readShort();
                this.lastRow = (byte) this.readByte();
                this.lastCol = (byte) this.readByte();
                this.doneBits = (byte) this.readByte();
                this.extraScore = (byte) this.readShort();
                for (i = 0; i < 3; i++) {
                    for (int j = 0; j < 5; j++) {
                        levelScores[i][j] = (short) this.readShort();
                    }
                }
                for (i = 0; i < 3; i++) {
                    for (int j = 0; j < 3; j++) {
                        levelFlags[i][j] = (byte) this.readByte();
                    }
                }
                for (i = 0; i < 10; i++) {
                    levelStates[i] = (byte) this.readByte();
                }
                this.closeStore();
            }
        } catch (Exception e) {
            this.closeStore();
        }
        // Screen 1 is entered with both its exit and enter hooks run.
        showScreen(1);
        return true;
    }

    /**
     * Saves before tearing down, then detaches the painter from its Graphics and stops both
     * channels; an error while stopping sounds is ignored.
     */
    public final void unloadGame() {
        cursor = null;
        fontCursor = null;
        saveGame();
        if (this.painter != null) {
            this.painter.clip = null;
            this.painter.graphics = null;
            this.painter = null;
        }
        try {
            this.stopAllSounds();
        } catch (Exception e) {
        }
    }

    public static GameCanvas getInstance() {
        return GloftWWNW.instance.screen;
    }

    public static void drawFrame(int x, int y, int w, int h, int thickness, int backFrame, int backColor, int transparency) {
        graphics.fillRect(x, y, w, 1);
        graphics.fillRect(x, y + h - 1, w, 1);
        graphics.fillRect(x, y + 1, 1, h - 1 - 1);
        graphics.fillRect(x + w - 1, y + 1, 1, h - 1 - 1);
    }

    /**
     * forcedWidth and forcedHeight, both 128 from the constructor, replace the reported size, so
     * screenSize stays 128 by 128, and an unchanged size returns early. The constructor creates
     * screenSize and halfScreen before calling this, which this method needs.
     */
    public final void sizeChanged(int w, int h) {
        try {
            if (this.forcedWidth != -1) {
                w = this.forcedWidth;
            }
            if (this.forcedHeight != -1) {
                h = this.forcedHeight;
            }
            if (w == this.screenSize.x && h == this.screenSize.y) {
                return;
            }
            this.screenSize.x = w;
            this.halfScreen.x = w >> 1;
            this.screenSize.y = h;
            this.halfScreen.y = h >> 1;
            this.getHeight();
        } catch (Throwable t) {
            return;
        }
    }

    /**
     * With runState at -1, the next run() stops rescheduling and destroys the MIDlet.
     */
    public final void shutdown() {
        if (this.activeState != null) {
            this.activeState.reset();
        }
        runState = -1;
    }

    public static void showScreen(int id) {
        gameState.setScreen(id, true, true);
    }

    public static void setScreen(int id, boolean runExit, boolean runEnter) {
        gameState.setScreen(id, runExit, runEnter);
    }

    /**
     * Sets the key's bit in keysPending, which is cleared after each paint so a press is seen for
     * one frame, and in keysDown, which is cleared only on release; unmapped codes all land on bit
     * 0.
     */
    protected final void keyPressed(int keyCode) {
        int bit = 1 << keyToBit(keyCode);
        keysPending |= bit;
        keysDown |= bit;
    }

    /**
     * Clears the held bit; keysReleased is set here and cleared by every paint.
     */
    protected final void keyReleased(int keyCode) {
        int bit = 1 << keyToBit(keyCode);
        keysReleased |= bit;
        keysDown &= ~bit;
    }

    /**
     * Clears input so no key stays stuck across the interruption, and sets wasPaused so showNotify
     * waits 2 seconds before resuming.
     */
    public final void pause() {
        clearInput();
        try {
            Thread.sleep(200L);
            stopAllSounds();
            wasPaused = true;
        } catch (Exception e) {
            return;
        }
    }

    /**
     * Registers itself as instance and sets runState to -1 and paintDone to true, so nothing runs
     * or paints before start(). keyMapping gets codes 48 to 57, 35 and 42 (Canvas KEY_NUM0 to
     * KEY_NUM9, KEY_POUND and KEY_STAR) plus -6 and -7, and fallbackKeyMapping gets -1 to -5.
     */
    GameCanvas(Object obj, Object subApplication) {
        instance = this;
        runState = -1;
        paintDone = true;
        midlet = (MIDlet) obj;
        display = null;
        this.setFullScreenMode(true);
        if (display != null && display.getCurrent() != this) {
            display.setCurrent(this);
        }
        fallbackKeyMapping = new Hashtable();
        keyMapping = new Hashtable();
        keyMapping.put(new Integer(48), new Integer(6));
        keyMapping.put(new Integer(49), new Integer(7));
        keyMapping.put(new Integer(50), new Integer(1));
        keyMapping.put(new Integer(51), new Integer(9));
        keyMapping.put(new Integer(52), new Integer(3));
        keyMapping.put(new Integer(53), new Integer(5));
        keyMapping.put(new Integer(54), new Integer(4));
        keyMapping.put(new Integer(55), new Integer(13));
        keyMapping.put(new Integer(56), new Integer(2));
        keyMapping.put(new Integer(57), new Integer(15));
        keyMapping.put(new Integer(35), new Integer(17));
        keyMapping.put(new Integer(42), new Integer(16));
        keyMapping.put(new Integer(-6), new Integer(18));
        keyMapping.put(new Integer(-7), new Integer(19));
        fallbackKeyMapping.put(new Integer(-5), new Integer(5));
        fallbackKeyMapping.put(new Integer(-1), new Integer(1));
        fallbackKeyMapping.put(new Integer(-2), new Integer(2));
        fallbackKeyMapping.put(new Integer(-3), new Integer(3));
        fallbackKeyMapping.put(new Integer(-4), new Integer(4));
        startTime = System.currentTimeMillis();
        this.lastTick = startTime;
        this.lastSoundId = -1;
        this.lastMusicId = -1;
        this.lastClickTime = -1L;
        // Set before the sizeChanged call below, so the canvas is always laid out at 128 by 128.
        this.forcedWidth = 128;
        this.forcedHeight = 128;
        this.appVersion = GloftWWNW.instance.getAppProperty("MIDlet-Version");
        this.startIndex = -1;
        this.tipIdsA = new int[] { 106, 107 };
        this.tipIdsB = new int[] { 104, 105 };
        loaded = false;
        this.lastPaintTime = System.currentTimeMillis();
        this.screenSize = new Point();
        this.halfScreen = new Point();
        this.painter = new Painter();
        this.sizeChanged(this.getWidth(), this.getHeight());
        // More codes join keyMapping, and where a code is given twice the later call wins, so 101
        // ends on bit 8, 115 on 10, 100 on 11, 102 on 12 and 120 on 14; update() and selectItem
        // accept bits 8, 11 and 14 alongside 1, 5 and 2.
        setKeyMapping(false, 37, 6);
        setKeyMapping(false, 122, 7);
        setKeyMapping(false, 101, 1);
        setKeyMapping(false, 101, 8);
        setKeyMapping(false, 114, 9);
        setKeyMapping(false, 115, 3);
        setKeyMapping(false, 115, 10);
        setKeyMapping(false, 100, 5);
        setKeyMapping(false, 100, 11);
        setKeyMapping(false, 102, 4);
        setKeyMapping(false, 102, 12);
        setKeyMapping(false, 119, 13);
        setKeyMapping(false, 120, 2);
        setKeyMapping(false, 120, 14);
        setKeyMapping(false, 99, 15);
        setKeyMapping(false, 113, 16);
        setKeyMapping(false, 97, 17);
    }

    /**
     * All callers share one static timer: each call adds 60, and the fourth call passes 200 and
     * flips blinkOn, so the text shows for four calls and hides for four. Calling it twice a frame
     * doubles the rate, and the text is always centred at x 64.
     */
    public static void drawBlinkText(Graphics g, String text, int x, int y, int tick) {
        if ((blinkTimer += 60) > 200) {
            blinkTimer = 0;
            blinkOn = !blinkOn;
        }
        if (blinkOn) {
            fontTitle.drawText(g, text, 64, y + 2, 3);
            fontTitle.setStyle(0);
        }
    }

    /**
     * Starts only from the stopped state; reseeds seededRandom with the current time and queues
     * run() through the display.
     */
    protected final void start() {
        if (runState >= 0) {
            return;
        }
        clipW = 128;
        clipH = 128;
        long tick = System.currentTimeMillis();
        if (seededRandom == null) {
            seededRandom = new Random(tick);
        } else {
            seededRandom.setSeed(tick);
        }
        runState = 0;
        if (display != null) {
            display.callSerially(this);
        }
    }

    public final void hideNotify() {
        this.pause();
    }

    /**
     * After a pause, sleeps 2 seconds before resuming, and restores the dialog selection kept in
     * savedIndex. Then it resumes per screen: screens 2, 4, 5, 7, 8 and 9 that are not finished
     * flag a redraw and play sound 2, screen 6 once done moves to screen 3 without running its
     * enter hook, and screen 11 plays id 8 on channel 1.
     */
    public final void showNotify() {
        redraw = true;
        if (wasPaused) {
            try {
                Thread.sleep(2000L);
            } catch (Exception e) {
            }
            wasPaused = false;
        }
        repaintMode = 1;
        this.selectedIndex = this.savedIndex;
        repaintMode = 1;
        switch (GameState.screenId) {
            case 2:
            case 4:
            case 5:
            case 7:
            case 8:
            case 9:
                if (!gameState.finished) {
                    GameState.needsRedraw = true;
                    if (this.sfxEnabled) {
                        this.playSfx(2);
                    }
                    return;
                }
                break;
            case 6:
                if (gameState.isScreenDone()) {
                    setScreen(3, true, false);
                    return;
                }
                break;
            case 11:
                if (this.musicEnabled) {
                    this.playMusic(8);
                }
                break;
            default:
                break;
        }
    }

    /**
     * One frame per call: repaint plus serviceRepaints paints synchronously, then it sleeps for
     * whatever is left of frameMillis (62 ms) and queues itself again. A 20 ms paint sleeps 42 ms,
     * and the sleep is always at least 1 ms.
     */
    public final void run() {
        try {
            paintDone = false;
            if (runState >= 0) {
                this.repaint();
                this.serviceRepaints();
                long now = System.currentTimeMillis();
                // lastTick is taken after the previous sleep, so now - lastTick is how long this
                // frame's paint took; the min keeps a clock that moves backwards from producing a
                // negative gap.
                this.lastTick = Math.min(this.lastTick, now);
                Thread.sleep(Math.max(1L, frameMillis - (now - this.lastTick)));
                this.lastTick = System.currentTimeMillis();
                display.callSerially(this);
                return;
            }
        } catch (Exception e) {
            runState = -1;
        }
        // Reached when runState is negative or a frame throws: the sound blobs are freed and the
        // MIDlet ends.
        soundBlobs = null;
        System.gc();
        midlet.notifyDestroyed();
    }

    /**
     * The paintDone flag turns away nested or early paint calls. Each frame latches input,
     * advances the timers, swaps in a queued GameState, updates and paints the active one and
     * overlays the key hints; any exception sets runState to -1 so that run() shuts down.
     */
    public final void paint(Graphics g) {
        if (paintDone) {
            return;
        }
        paintDone = true;
        // Latching once per frame gives every check within the frame the same keys; a press and
        // release between two frames still shows as pressed, but not as held.
        keysPressed = keysPending;
        keysHeld = keysDown;
        keysPending = 0;
        keysReleased = 0;

        // While cooldown is positive all input is discarded; Integer.MAX_VALUE never counts down,
        // and other values drop by the last frame's elapsedMs.
        if (cooldown > 0) {
            if (cooldown != Integer.MAX_VALUE) {
                cooldown -= elapsedMs;
            }
            clearInput();
        }

        frameNow = System.currentTimeMillis();
        elapsedMs = (int)(frameNow - startTime);

        // elapsedMs is kept between 0 and 1000, so a stalled or rewound clock cannot produce a
        // huge or negative step.
        if (elapsedMs < 0) {
            elapsedMs = 0;
        }

        if (elapsedMs > 1000) {
            elapsedMs = 1000;
        }

        startTime = frameNow;
        totalTime += elapsedMs;
        frameCount++;
        try {
            paintGraphics = g;
            graphics = g;

            long currentTime = System.currentTimeMillis();
            this.frameDelta = (int)(currentTime - this.lastPaintTime);

            // frameDelta is capped at 1000 but has no lower bound, and it is the value
            // GameState.update receives.
            if (this.frameDelta > 1000) {
                this.frameDelta = 1000;
            }

            this.lastPaintTime = currentTime;
            AnimationPlayer.warmUp();

            // A queued state replaces the active one after the old one's reset runs, and the
            // garbage collector is asked three times for memory before the new state's first
            // update.
            if (this.nextState != null) {
                if (this.activeState != null) {
                    this.activeState.reset();
                }

                this.activeState = this.nextState;
                this.nextState = null;

                System.gc();
                Thread.yield();
                System.gc();
                System.gc();

                this.activeState.update(this.frameDelta);
            } else if (this.activeState != null) {
                this.activeState.update(this.frameDelta);
            }

            // The painter's clip stack and translation are reset every frame, so nothing carries
            // over from the previous paint.
            if (this.painter != null) {
                this.painter.graphics = graphics;
                this.painter.clip = null;
                this.painter.clipDepth = -1;
                this.painter.translateX = 0;
                this.painter.translateY = 0;

                if (this.activeState != null && GameState.screenId != -1) {
                    this.activeState.paint(this.painter);
                }

                // Hint sizes come from hintFrames[3]; both hints go in a strip hintHeight + 3 high
                // at the bottom, the left one at x 3 and the right one hintWidth + 5 in from the
                // right edge.
                if (fontHint != null) {
                    hintWidth = fontHint.getFrameWidth(hintFrames[3]);
                    hintHeight = fontHint.getFrameHeight(hintFrames[3]);

                    if ((keyHints[0] != -1 || keyHints[1] != -1) && hintsReady) {
                        graphics.setClip(0, 128 - hintHeight - 3, 128, hintHeight + 3);

                        if (keyHints[0] != -1) {
                            byte hintFrame = keyHints[0] == 2 ? hintFrames[2] : hintFrames[0];
                            fontHint.paintFrame(graphics, hintFrame, 3, 128 - hintHeight - 3, 0, 0, 0);
                        }

                        if (keyHints[1] != -1) {
                            byte rightFrame;

                            if (keyHints[1] == 0) {
                                rightFrame = hintFrames[0];
                            }
                            else if (keyHints[1] != 1) {
                                if (keyHints[1] == 4) {
                                    rightFrame = hintFrames[4];
                                }
                                else if (keyHints[1] == 7) {
                                    rightFrame = hintFrames[7];
                                }
                                else if (keyHints[1] == 8) {
                                    rightFrame = hintFrames[8];
                                }
                                else if (keyHints[1] == 3) {
                                    rightFrame = hintFrames[3];
                                }
                                else {
                                    rightFrame = hintFrames[1];
                                }
                            }
                            else {
                                rightFrame = hintFrames[1];
                            }

                            fontHint.paintFrame(graphics, rightFrame, 128 - hintWidth - 5, 128 - hintHeight - 3, 0, 0, 0);
                        }
                    }
                }
            }
        } catch (Exception e) {
            runState = -1;
        }

        // Clearing the flag lets the next scheduled paint through.
        paintDone = false;
    }

    /**
     * A later mapping for the same code replaces the earlier one.
     */
    private static void setKeyMapping(boolean dummy, int physicalKey, int screenKey) {
        Integer key = new Integer(physicalKey);
        Hashtable table = keyMapping;
        if (table.get(key) != null) {
            table.remove(key);
        }
        table.put(key, new Integer(screenKey));
    }

    /**
     * keyMapping wins over fallbackKeyMapping, and a code in neither table, or a call made before
     * the tables exist, gives bit 0.
     */
    private static byte keyToBit(int keyCode) {
        Integer key = new Integer(keyCode);
        if (keyMapping == null) {
            return 0;
        }
        Integer mapped;
        if ((mapped = (Integer)keyMapping.get(key)) != null) {
            return mapped.byteValue();
        }
        Integer fallback;
        if ((fallback = (Integer)fallbackKeyMapping.get(key)) != null) {
            return fallback.byteValue();
        }
        return 0;
    }

    /**
     * Clears both the latched and the pending masks, so nothing reappears on the next frame.
     */
    public static void clearInput() {
        keysPressed = 0;
        keysHeld = 0;
        keysDown = 0;
        keysPending = 0;
        keysReleased = 0;
    }

    public static boolean isKeyHeld(int key) {
        if ((keysHeld & (1 << key)) != 0) {
            return true;
        }
        return false;
    }

    /**
     * Returns the highest pressed bit below maxKeyBits (24), so with bits 5 and 11 pressed it
     * returns 11; no press gives -1.
     */
    public static int getPressedKey() {
        if (keysPressed == 0) {
            return -1;
        }
        int k = maxKeyBits;
        while (--k >= 0) {
            if ((keysPressed & (1 << k)) != 0) {
                return k;
            }
        }
        return -1;
    }

    public static boolean isKeyPressed(int key) {
        if ((keysPressed & (1 << key)) != 0) {
            return true;
        }
        return false;
    }

    /**
     * Reads the offset table of the current chunk: one little-endian 32-bit offset per entry plus
     * an end offset, so entry i spans offsets[i] to offsets[i+1]. The entry count comes from the
     * next chunk's first id, or from entryCount for the last chunk: chunkOffsets {0, 40} with
     * entryCount 55 gives 15 entries and 16 offsets in chunk 1. Offsets are absolute positions in
     * that chunk's stream, on the same scale as filePos.
     */
    private static void loadEntryOffsets() {
        int size;
        if (currentChunk == chunkCount - 1) {
            size = entryCount - chunkOffsets[currentChunk];
        }
        else {
            size = chunkOffsets[currentChunk + 1] - chunkOffsets[currentChunk];
        }

        entryOffsets = new int[size + 1];

        for (int i = 0; i < size + 1; i++) {
            entryOffsets[i] = (readFileByte() & 0xFF) | ((readFileByte() & 0xFF) << 8) | ((readFileByte() & 0xFF) << 16) | ((readFileByte() & 0xFF) << 24);
        }
    }

    /**
     * A file already open by this name is not reopened. Header: entry count, chunk count,
     * then each chunk's first entry id, all as little-endian shorts.
     */
    static final void openFile(String name) {
        // Source 1 reads from resources on the class path.
        fileSource = 1;
        // A repeat of the current name, even after closeFile, reads nothing; seekTo reopens the
        // stream when it finds it null.
        if (currentFile == null || name == null || name.compareTo(currentFile) != 0) {
            closeFile();
            currentFile = name;
            fileBuffer = null;
            bufferPos = 0;
            currentStream = openStream(currentFile);
            entryCount = (short) readFileShort();
            chunkOffsets = new short[chunkCount = (short) readFileShort()];
            for (int i = 0; i < chunkCount; i++) {
                chunkOffsets[i] = (short) readFileShort();
            }
            currentChunk = 0;
            loadEntryOffsets();
        }
    }

    /**
     * Source 3 reads from fileBuffer starting at bufferPos and source 1 from the JAR through
     * String.class; any other source yields null.
     */
    private static InputStream openStream(String name) {
        InputStream resourceAsStream = null;
        if (fileSource == 3) {
            resourceAsStream = new ByteArrayInputStream(fileBuffer, bufferPos, fileBuffer.length - bufferPos);
        }
        else if (fileSource != 2 && fileSource == 1) {
            resourceAsStream = "".getClass().getResourceAsStream(name);
        }
        return resourceAsStream;
    }

    /**
     * currentFile survives, so a same-name openFile is skipped; source 3 also drops its buffer.
     */
    static final void closeFile() {
        closeStreamSafe();
        if (fileSource == 3) {
            fileBuffer = null;
        }
        System.gc();
    }

    /**
     * filePos goes back to 0 because the next stream starts at its first byte.
     */
    private static final void closeStreamSafe() {
        if (currentStream != null) {
            try {
                currentStream.close();
            } catch (Exception e) {
            }
            currentStream = null;
        }
        filePos = 0;
    }

    /**
     * Positions the stream at entry id and returns its size minus the first byte, which is read
     * into lastByte. The chunk is the last one whose first id is at most id; changing chunk
     * reopens chunk 0 through openFile, which rereads its header, or opens "name.N" and loads its
     * offsets. Forward moves skip bytes, while moving back reopens and skips from 0. Example:
     * chunkOffsets {0, 40} and id 45 give chunk 1 and local entry 5; with offsets 100 and 130 and
     * filePos 60, it skips 40 bytes, reads one and returns 29.
     */
    private static int seekTo(int id) {
        int chunk;
        for (chunk = chunkCount - 1; chunk >= 0 && chunkOffsets[chunk] > id; chunk--) {
        }
        if (currentChunk != chunk) {
            currentChunk = chunk;
            closeFile();
            if (currentChunk == 0) {
                // Clearing currentFile forces openFile to reopen, instead of taking its same-name
                // shortcut.
                String s = currentFile;
                currentFile = null;
                openFile(s);
            }
            else {
                currentStream = openStream(new StringBuffer().append(currentFile).append(".").append(currentChunk).toString());
                loadEntryOffsets();
            }
        } else if (currentStream == null) {
            if (currentChunk == 0) {
                String s = currentFile;
                currentFile = null;
                openFile(s);
            }
            else {
                currentStream = openStream(new StringBuffer().append(currentFile).append(".").append(currentChunk).toString());
            }
        }
        int local = id - chunkOffsets[currentChunk];
        int start = entryOffsets[local];
        int size = entryOffsets[local + 1] - entryOffsets[local];
        int target = start;
        if (filePos != target) {
            if (filePos > target) {
                closeStreamSafe();
                if (currentChunk == 0) {
                    currentStream = openStream(currentFile);
                }
                else {
                    currentStream = openStream(new StringBuffer().append(currentFile).append(".").append(currentChunk).toString());
                }
            }
            else {
                // Offsets are absolute, so a forward seek skips only the gap from filePos, while
                // after a reopen filePos is 0 and the whole target is skipped.
                target -= filePos;
            }
            skipBytes(target);
        }
        skipped = false;
        if (size > 0) {
            lastByte = readFileByte() & 0xFF;
            size--;
        }
        return size;
    }

    /**
     * The buffer lacks the entry's first byte, which seekTo has left in lastByte.
     */
    private static byte[] readBytes(int id) {
        int num = seekTo(id);
        byte[] buffer = new byte[num];
        readFully(buffer, 0, buffer.length);
        return buffer;
    }

    /**
     * filePos is advanced up front, and the loop is needed because skip may move fewer bytes than
     * asked.
     */
    private static void skipBytes(int n) {
        if (n == 0) {
            return;
        }
        filePos += n;
        try {
            while (n > 0) {
                n = (int) (n - currentStream.skip(n));
            }
        } catch (Exception e) {
        }
    }

    /**
     * filePos counts every call, even one that hits the end of the stream and returns -1.
     */
    private static int readFileByte() {
        int read = 0;
        try {
            read = currentStream.read();
        } catch (Exception ex) {
        }
        ++filePos;
        return read;
    }

    /**
     * Little-endian unsigned 16 bits.
     */
    private static int readFileShort() {
        return (readFileByte() & 0xFF) | ((readFileByte() & 0xFF) << 8);
    }

    /**
     * filePos advances by len whatever the reads returned.
     */
    private static int readFully(byte[] b, int off, int len) {
        int pos = 0;
        int remaining = len;
        try {
            while (remaining > 0) {
                int read = currentStream.read(b, pos, remaining);
                remaining -= read;
                pos += read;
            }
        } catch (Exception ex) {
        }
        filePos += len;
        return len;
    }

    /**
     * seekTo consumes the entry's first byte and the rest is decoded; readCount brings filePos
     * level with the bytes the decoder consumed.
     */
    static final Object readObject(int id) {
        seekTo(id);
        readCount = 0;
        Object object = readObjectStream(currentStream);
        filePos += readCount;
        return object;
    }

    private static void setClip(Graphics g, int x, int y, int width, int height) {
        g.setClip(x, y, width, height);
    }

    static final void drawLine(Graphics g, int x1, int y1, int x2, int y2) {
        g.drawLine(x1, y1, x2, y2);
    }

    static final void fillRect(Graphics g, int x, int y, int w, int h) {
        g.fillRect(x, y, w, h);
    }

    static final void drawRect(Graphics g, int x, int y, int w, int h) {
        g.drawRect(x, y, w, h);
    }

    /**
     * Bit 4 of transform swaps width and height and sets the scan length to the new width before
     * Font.transform rearranges the pixels; transform 0 draws rgbData as given.
     */
    static final void drawTransformedRGB(Graphics graphics, int[] rgbData, int offset, int scanLength, int x, int y, int width, int height, boolean processAlpha, boolean needReload, int transform, int animLength) {
        if (transform != 0) {
            if ((transform & 4) != 0) {
                int swap = width;
                width = height;
                height = swap;
                scanLength = width;
            }
            rgbData = Font.transform(rgbData, width, height, transform);
        }
        graphics.drawRGB(rgbData, offset, scanLength, x, y, width, height, processAlpha);
    }

    /**
     * Decodes one value from a header byte. Bits 0 to 2 pick the kind (0 byte[], 1 short[], 2
     * int[], higher values nested arrays), bit 3 selects a 16-bit count instead of an 8-bit one,
     * and the high nibble gives the stored element width. Header 0x12 has type 1, kind 2 and an
     * 8-bit count, so it is an int[] of sign-extended 16-bit values. Any exception yields null,
     * since object is assigned only once a whole case finishes.
     */
    private static Object readObjectStream(InputStream stream) {
        Object object = null;

        try {
            int header = readUnsigned(stream);
            int type = header >> 4;
            int kind = header & 7;
            int count;
            if ((header & 8) != 0) {
                count = readShortStream(stream);
            } else {
                count = readUnsigned(stream);
            }

            switch (kind) {
                case 0: {
                    byte[] byteArray = new byte[count];
                    for (int i = 0; i < count; i++) {
                        byteArray[i] = (byte) readUnsigned(stream);
                    }
                    object = byteArray;
                    break;
                }
                case 1: {
                    short[] sArray = new short[count];
                    if (type == 0) {
                        for (int i = 0; i < count; i++) {
                            // Type 0 stores each element as a single byte, sign-extended by the
                            // byte cast.
                            sArray[i] = (byte) readUnsigned(stream);
                        }
                    }
                    else {
                        for (int i = 0; i < count; i++) {
                            sArray[i] = (short) readShortStream(stream);
                        }
                    }
                    object = sArray;
                    break;
                }
                case 2: {
                    int[] iArray = new int[count];
                    if (type == 0) {
                        for (int i = 0; i < count; i++) {
                            iArray[i] = (byte) readUnsigned(stream);
                        }
                    }
                    else if (type == 1) {
                        for (int i = 0; i < count; i++) {
                            iArray[i] = (short) readShortStream(stream);
                        }
                    }
                    else {
                        // Any type other than 0 or 1 stores full 32-bit little-endian ints.
                        for (int i = 0; i < count; i++) {
                            iArray[i] = readIntStream(stream);
                        }
                    }
                    object = iArray;
                    break;
                }
                default: {
                    // nested arrays: type 2 means two dimensions, otherwise three
                    Object[] objectArray;
                    // kind & 3 picks the element primitive (0 byte, 1 short, anything else int),
                    // and each element is another encoded value read recursively.
                    switch (kind & 3) {
                        case 0:
                            if (type == 2) {
                                objectArray = new byte[count][];
                                break;
                            }
                            objectArray = new byte[count][][];
                            break;
                        case 1:
                            if (type == 2) {
                                objectArray = new short[count][];
                                break;
                            }
                            objectArray = new short[count][][];
                            break;
                        default:
                            if (type == 2) {
                                objectArray = new int[count][];
                                break;
                            }
                            objectArray = new int[count][][];
                            break;
                    }
                    for (int i = 0; i < count; i++) {
                        objectArray[i] = readObjectStream(stream);
                    }
                    object = objectArray;
                    break;
                }
            }
        } catch (Exception e) {
        }
        return object;
    }

    /**
     * readCount counts only bytes actually read, so readObject adds only those to filePos; at the
     * end of the stream, -1 is handed back to the caller.
     */
    private static int readUnsigned(InputStream inputstream) throws IOException {
        int i;
        if ((i = inputstream.read()) >= 0) {
            readCount++;
        }
        return i;
    }

    /**
     * Little-endian unsigned 16 bits, read through readUnsigned so readCount stays right.
     */
    private static int readShortStream(InputStream inputstream) throws IOException {
        return readUnsigned(inputstream) & 0xFF | (readUnsigned(inputstream) & 0xFF) << 8;
    }

    private static int readIntStream(InputStream inputstream) throws IOException {
        return readUnsigned(inputstream) & 0xFF | (readUnsigned(inputstream) & 0xFF) << 8
                | ((readUnsigned(inputstream) & 0xFF) << 16 | (readUnsigned(inputstream) & 0xFF) << 24);
    }

    /**
     * Works like readFully for a raw stream, adding len to readCount.
     */
    private static int readFullyStream(InputStream inputstream, byte[] b, int offset, int len) {
        int off = 0;
        int remaining = len;
        try {
            while (remaining > 0) {
                int bytesRead = inputstream.read(b, off, remaining);
                remaining -= bytesRead;
                off += bytesRead;
            }
        } catch (Exception e) {
        }
        readCount += len;
        return len;
    }

    /**
     * The table is an int count, then count end offsets (offsets[0] stays 0), then offsets[count]
     * bytes of UTF-8 text. The return value is the bytes held, the data plus (count + 1) * 4,
     * since + binds before <<. For example, count 3 with offsets 0, 5, 5 and 12 holds three
     * strings, the second of them empty.
     */
    private static int loadStringTable(InputStream stream) {
        try {
            stringOffsets = new int[(stringCount = readIntStream(stream)) + 1];
            for (int i = 1; i < stringCount + 1; i++) {
                stringOffsets[i] = readIntStream(stream);
            }
            stringData = new byte[stringOffsets[stringCount]];
            readFullyStream(stream, stringData, 0, stringData.length);
        } catch (Exception ex) {
        }
        return stringData.length + (stringCount + 1 << 2);
    }

    /**
     * Replaces the current string table with entry index of path; seekTo consumes one byte of the
     * entry first.
     */
    static void loadTextPage(String path, int index) {
        clearStringTable();
        openFile(path);
        seekTo(index);
        loadStringTable(currentStream);
        closeFile();
    }

    /**
     * Decodes string index as UTF-8 from its offset range; an empty range or an index outside the
     * table gives null.
     */
    static String getString(int index) {
        try {
            int n;
            if ((n = stringOffsets[index + 1] - stringOffsets[index]) == 0) {
                return null;
            }
            return new String(stringData, stringOffsets[index], n, charset);
        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * Drops the table, so getString returns null until the next loadTextPage.
     */
    private static void clearStringTable() {
        if (stringCache != null) {
            for (int i = 0; i < stringCount; i++) {
                stringCache[i] = null;
            }
            stringCache = null;
        }
        stringOffsets = null;
        stringData = null;
        stringCount = 0;
    }

    /**
     * Records the key and makes sure patternRow is non-null.
     */
    public static void setPattern(int pattern) {
        if (pattern != cacheKey || patternRow == null) {
            cacheKey = pattern;
            if (patternRow == null) {
                patternRow = new int[0];
            }
        }
    }

    /**
     * Clips the fill to its overlap with the current clip and restores the old clip afterwards; no
     * overlap draws nothing. A clip of (0, 0, 128, 128) with rect (100, 100, 50, 50) gives (100,
     * 100, 28, 28).
     */
    public static void fillPattern(Graphics g, int x, int y, int width, int height) {
        int x2 = g.getClipX();
        int y2 = g.getClipY();
        int w2 = g.getClipWidth();
        int h2 = g.getClipHeight();
        int x3 = x > x2 ? x : x2;
        int y3 = y > y2 ? y : y2;
        int w3 = (x + width < x2 + w2 ? (x + width) : (x2 + w2)) - x3;
        int h3 = (y + height < y2 + h2 ? (y + height) : (y2 + h2)) - y3;
        if (w3 > 0 && h3 > 0) {
            setClip(g, x3, y3, w3, h3);
            if (w3 * h3 < 0) {
                drawTransformedRGB(g, patternRow, 0, w3, x3, y3, w3, h3, true, true, 0, -1);
            }
            else {
                int r = w3 + x3;
                int b = h3 + y3;
                for (int j = x3; j < r; j++) {
                    for (int k = y3; k < b; k++) {
                        drawTransformedRGB(g, patternRow, 0, 0, j, k, 0, 0, true, true, 0, -1);
                    }
                }
            }
            setClip(g, x2, y2, w2, h2);
        }
    }

    /**
     * Draws a gradient as one-pixel lines, stepping each colour channel in 16.16 fixed point from
     * fromColor. Direction 4 runs columns right to left, 8 left to right, 16 rows bottom to top
     * and 32 top to bottom; any other value draws nothing. The size along the stepping direction
     * must be at least 2, since the step divides by span. Red from 0 to 255 over 6 columns gives
     * span 5, a step of 51 << 16 and reds 0, 51, 102, 153, 204, 255.
     */
    public static void fillGradient(int x, int y, int w, int h, int fromColor, int toColor, int direction) {
        int r1 = fromColor >> 16 & 0xff;
        int g1 = fromColor >> 8 & 0xff;
        int b1 = fromColor & 0xff;
        int r2 = toColor >> 16 & 0xff;
        int g2 = toColor >> 8 & 0xff;
        int b2 = toColor & 0xff;
        int dr = r2 - r1;
        int dg = g2 - g1;
        int db = b2 - b1;
        int right = x + w - 1;
        int bottom = y + h - 1;
        // colour channels stepped in 16.16 fixed point
        int red = r1 << 16;
        int green = g1 << 16;
        int blue = b1 << 16;
        if (direction == 4) {
            int span = right - x;
            int stepR = (dr << 16) / span;
            int stepG = (dg << 16) / span;
            int stepB = (db << 16) / span;
            for (int px = right; px >= x; px--) {
                // Graphics.setColor ignores the top byte, so the alpha bits here have no effect.
                graphics.setColor(0xff000000 | red >> 16 << 16 | green >> 16 << 8 | blue >> 16);
                drawLine(graphics, px, y, px, bottom);
                red += stepR;
                green += stepG;
                blue += stepB;
            }
            return;
        }
        if (direction == 8) {
            int span = right - x;
            int stepR = (dr << 16) / span;
            int stepG = (dg << 16) / span;
            int stepB = (db << 16) / span;
            for (int px = x; px <= right; px++) {
                graphics.setColor(0xff000000 | red >> 16 << 16 | green >> 16 << 8 | blue >> 16);
                drawLine(graphics, px, y, px, bottom);
                red += stepR;
                green += stepG;
                blue += stepB;
            }
            return;
        }
        if (direction == 16) {
            int span = bottom - y;
            int stepR = (dr << 16) / span;
            int stepG = (dg << 16) / span;
            int stepB = (db << 16) / span;
            for (int py = bottom; py >= y; py--) {
                graphics.setColor(0xff000000 | red >> 16 << 16 | green >> 16 << 8 | blue >> 16);
                drawLine(graphics, x, py, right, py);
                red += stepR;
                green += stepG;
                blue += stepB;
            }
            return;
        }
        if (direction == 32) {
            int span = bottom - y;
            int stepR = (dr << 16) / span;
            int stepG = (dg << 16) / span;
            int stepB = (db << 16) / span;
            for (int py = y; py <= bottom; py++) {
                graphics.setColor(0xff000000 | red >> 16 << 16 | green >> 16 << 8 | blue >> 16);
                drawLine(graphics, x, py, right, py);
                red += stepR;
                green += stepG;
                blue += stepB;
            }
        }
    }

    private static int[] stageTier;
    /**
     * 1 marks an id whose entry was empty, so unloadSound skips it.
     */
    private static byte[] soundMissing;
    /**
     * Raw sound bytes per id, filled by loadSounds and checked by playSound before building a
     * Sound.
     */
    private static byte[][] soundData;
    private static Sound[] sounds;
    /**
     * Index 0 is played by playSfx and index 1 by playMusic.
     */
    private static Sound[] channels;
    private static boolean audioReady;
    /**
     * Last id built on channel 0; -1 until the first play.
     */
    int lastSoundId;
    private int lastMusicId;
    private static boolean wasPaused;
    /**
     * Time of the last throttled click, used for playMusic's 700 ms gap.
     */
    private long lastClickTime;
    private int forcedWidth;
    private int forcedHeight;
    public String appVersion;
    private static int soundSlot;
    /**
     * Font slots for which loadFont registers no levels.
     */
    private static int[] menuOrder;
    /**
     * Holds sixteen 2-bit fields, read and written by getFlag and setFlag.
     */
    private int flagsA;
    private int flagsB;
    /**
     * Bits 0 to 15, set by markSeen.
     */
    private short seen;
    /**
     * One bit per id, set by markComplete.
     */
    public int flags;
    private byte lastRow;
    private byte lastCol;
    private boolean firstRun;
    public boolean musicEnabled;
    public boolean sfxEnabled;
    public boolean unlockedAll;
    public short[] starsA;
    public short[] timesB;
    public int[] ratingsA;
    public int[] ratingsB;
    public int[] ratingsC;
    public short[] boostA;
    public short[] boostB;
    public short extraScore;
    public short[] boostC;
    public int[] boostD;
    public short bestScore;
    public short bestTime;
    /**
     * Eight bits, set by markDone.
     */
    private byte doneBits;
    static byte sfxVolume;
    public static byte musicVolume;
    public static short[][] levelScores;
    public static byte[][] levelFlags;
    public static byte[] levelStates;
    private String storeName;
    /**
     * 0 closed, 1 reading, 2 writing.
     */
    private byte storeMode;
    private boolean bigEndian;
    private int recordSize;
    private RecordStore recordStore;
    /**
     * The whole record buffer; recordSize is its capacity and recordPos the cursor.
     */
    private byte[] recordData;
    private int recordPos;
    /**
     * Set by every write; closeStore stores the buffer only when it is set.
     */
    private boolean recordDirty;
    /**
     * Left and right soft-key hint codes; -1 hides that side.
     */
    static byte[] keyHints;
    private static boolean hintsReady;
    static Font fontHint;
    private static byte[] hintFrames;
    private static int hintWidth;
    public static int hintHeight;
    public static boolean statusFlag;
    static int[] sinTable;
    private static Random rng;
    public static Font fontButton;
    private int panelWidth;
    /**
     * Panel state: 1 opening, 2 open, 3 closing, 4 closed.
     */
    public static int phase;
    /**
     * Panel view: 0 list, 1 text, 2 label pairs, 3 slot grid.
     */
    public static int menuMode;
    private int panelCenterX;
    private int panelTop;
    private short animTick;
    /**
     * Current x of each label, moved by updateScroll.
     */
    private short[] labelX;
    private Momentum scrollBar;
    /**
     * Pixel scroll of the text view, kept within range by scrollBy.
     */
    private int scrollOffset;
    private boolean multiPage;
    private boolean animatedClose;
    private MenuItem[] menuItems;
    private int itemCount;
    private int startIndex;
    private int selectedItem;
    private int subMode;
    boolean interactive;
    private String currentText;
    private int visibleLines;
    private int totalLines;
    private short[] textWidths;
    private int pageCount;
    private String[] pageTexts;
    private int pageIndex;
    private String[] buttonLabels;
    /**
     * First list row shown when there are more than 12 items.
     */
    private int scrollIndex;
    private boolean scrollable;
    public static boolean showHint;
    public static boolean redraw;
    private short[] textWrap;
    public int[] tipIdsA;
    public int[] tipIdsB;
    private String title;
    private String[] options;
    private int selectedIndex;
    private int savedIndex;
    private int titleY;
    private int boxWidth;
    private static int combo3Index;
    private static int combo2Index;
    private static int combo1Index;
    private static int[] combo3Keys;
    private static int[] combo2Keys;
    private static int[] combo1Keys;
    public static final byte[] stageOrder;
    public static final byte[] bonusStages;
    public static final byte[][] stageGroups;
    public static final byte[] stageList;
    public static Font fontBody;
    public static Font fontTitle;
    public static Font fontCursor;
    public static boolean loaded;
    public final Point screenSize;
    private Point halfScreen;
    private GameState activeState;
    private GameState nextState;
    private Painter painter;
    private long lastPaintTime;
    private int frameDelta;
    /**
     * Shared by every drawBlinkText call.
     */
    private static int blinkTimer;
    private static boolean blinkOn;
    public static GameState gameState;
    public static int repaintMode;
    public static int hasInput;
    public static AnimationPlayer cursor;
    public static Graphics graphics = null;
    private static Graphics paintGraphics = null;
    /**
     * -1 stopped or shutting down, 0 running.
     */
    private static int runState;
    private static long frameNow;
    private static int clipW = 128;
    private static int clipH = 128;
    static Display display;
    /**
     * While true, paint returns at once.
     */
    private static boolean paintDone;
    private static MIDlet midlet;
    /**
     * Target frame length in milliseconds.
     */
    private static int frameMillis = 62;
    private long lastTick;
    private static int spareIndex = -1;
    private static Image bufferImage = null;
    private static Graphics bufferGraphics = null;
    private static boolean needsInit = true;
    static int elapsedMs;
    private static long startTime;
    private static int totalTime;
    private static int frameCount;
    static GameCanvas instance;
    /**
     * Presses latched for the current frame, one bit per mapped key.
     */
    private static int keysPressed;
    /**
     * Keys held down at the start of the current frame.
     */
    private static int keysHeld;
    private static int keysDown;
    /**
     * Presses gathered since the last paint, cleared when paint latches them.
     */
    private static int keysPending;
    private static int keysReleased;
    private static int spareValue = -9999;
    /**
     * Positive values discard input; Integer.MAX_VALUE never counts down.
     */
    private static int cooldown;
    private static Hashtable keyMapping;
    private static Hashtable fallbackKeyMapping;
    /**
     * getPressedKey scans the bits below this count.
     */
    private static int maxKeyBits = 24;
    private static int bufferSize = 256;
    private static Random seededRandom;
    private static int spareWidth = 256;
    private static int spareLength = 804;
    private static String currentFile;
    private static InputStream currentStream;
    /**
     * 1 reads class-path resources, 3 an in-memory buffer.
     */
    private static int fileSource;
    private static byte[] fileBuffer;
    private static int bufferPos;
    /**
     * Bytes consumed from currentStream; seekTo compares it with entry offsets.
     */
    private static int filePos;
    private static short entryCount;
    /**
     * Offsets of the current chunk's entries, one more than the entry count.
     */
    private static int[] entryOffsets;
    private static short chunkCount;
    /**
     * First entry id of each chunk.
     */
    private static short[] chunkOffsets;
    private static int currentChunk;
    /**
     * First byte of the entry seekTo last positioned.
     */
    private static int lastByte;
    private static boolean skipped;
    private static byte[][] soundBlobs;
    /**
     * Bytes consumed by the object decoder during the current readObject.
     */
    private static int readCount = 0;
    private static int stringCount;
    private static String charset = "UTF-8";
    private static byte[] stringData;
    /**
     * End offsets into stringData; string i spans entries i to i+1.
     */
    private static int[] stringOffsets;
    private static String[] stringCache;
    private static int cacheKey;
    private static int[] patternRow;
    private static boolean ready = false;
    static final boolean debugMode;
    private static boolean paused;
    static int frameCounter;
    static int[][] paletteTable;
    private static Image scratchImage;
    private static Graphics scratchGraphics;
    private static int scratchX;
    private static int scratchY;

    static {
        debugMode = false;
        paused = false;
        frameCounter = 0;
        paletteTable = null;
        scratchImage = null;
        scratchGraphics = null;
        scratchX = 0;
        scratchY = 0;
        String[] mimeTypes = {"audio/x-wav", "audio/amr", "audio/midi", "audio/mp3"};
        int[] soundLoops = {1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1};
        String[] soundNames = {
                "SOUND_WILDWEST",
                "SOUND_MINIGAME_LOOKCLOSER",
                "SOUND_TITLE",
                "SOUND_MUSKETEERS",
                "SOUND_DARK",
                "SOUND_SONG_DANCE",
                "SOUND_MOVIE",
                "SOUND_STAR",
                "SOUND_MAP",
                "SOUND_WALDO",
                "SOUND_LOSE",
                "SOUND_WIN",
                "HORSEPLAY_IN_TROY",
                "A_DREAM_COME_TRUE",
                "ROBIN_HOOD_MESSY_MESS_UP",
                "SOUND_SFX_WHACK_FAIL",
                "SOUND_SFX_CHAR_MOVE",
                "SOUND_SFX_CHECKLIST",
                "SOUND_SFX_FIND",
                "SOUND_SFX_AREA_SECLECT",
                "SOUND_SFX_MENU_BACK",
                "SOUND_SFX_MENU_BROWSE",
                "SOUND_SFX_BUTTON_CLICK",
                "SOUND_SFX_OLDAW_CONNECT",
                "SOUND_SFX_OLDAW_SELECT",
                "SOUND_SFX_PAIR",
                "SOUND_SFX_PICKUP_ITEM",
                "SOUND_SFX_PICKUP_WRONG_ITEM",
                "SOUND_SFX_SLIDE",
                "SOUND_SFX_SWAP",
                "SOUND_SFX_UNLOCK",
                "SOUND_SFX_WALDO_CONNECT",
                "SOUND_SFX_WALDO_MARK",
                "SOUND_SFX_WOOF_MARK",
                "SOUND_SFX_WRONG_PAIR"
        };
        stageTier = new int[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 1, 1, 2, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1};
        audioReady = false;
        wasPaused = false;
        soundSlot = 0;
        // The slot values loadFont checks before registering levels.
        menuOrder = new int[]{0, 2, 3, 4, 5, 6, 7, 8, 9, 10, 21, 20, 11, 19};
        sfxVolume = 1;
        musicVolume = 0;
        // Both hints start hidden.
        keyHints = new byte[]{-1, -1};
        hintsReady = false;
        hintFrames = new byte[9];
        // sin in 1/32768 units per whole degree, as Trail's "* speed >> 15" reads it.
        sinTable = new int[360];
        for (int i = 0; i < 360; i++) {
            sinTable[i] = (int) (Math.sin(Math.toRadians(i)) * 32768);
        }
        statusFlag = false;
        String[] stateNames = {"GAMESTATE_NONE", "GAMESTATE_SOUNDCONFIRM", "GAMESTATE_SPLASH", "GAMESTATE_INTRO",
                "GAMESTATE_PAUSE", "GAMESTATE_TITLE", "GAMESTATE_ACHIEVEMENTS", "GAMESTATE_SUBGAME",
                "GAMESTATE_HELP_ABOUT", "GAMESTATE_OPTION", "GAMESTATE_STATS", "GAMESTATE_LOADING", "GAMESTATE_MAP",
                "GAMESTATE_GMG", "GAMESTATE_UNLOCK"};
        int[] fadeMasks = {16384, 8192, 12288, 4096};
        int[] fadeDelays = {150, 150, 150, 150};
        // Seeded from the clock; randomInt and randomRange draw from it.
        rng = new Random(System.currentTimeMillis());
        redraw = false;
        combo3Index = 0;
        combo2Index = 0;
        combo1Index = 0;
        // Key-bit sequences matched by checkCombo3, checkCombo2 and checkCombo1.
        combo3Keys = new int[]{7, 7, 7};
        combo2Keys = new int[]{16, 17};
        combo1Keys = new int[]{7, 13, 15, 9};
        stageOrder = new byte[]{5, 6, 19, 17, 14, 10, 12, 18, 2, 16, 0, 25, 3, 1, 4, 7, 11, 8};
        bonusStages = new byte[]{20, 21, 22, 23, 24};
        stageGroups = new byte[][]{{0, 3, 14, 8}, {0, 3, 14, 8, 12, 11}, {0, 3, 14, 8, 12, 11, 17, 19}};
        stageList = new byte[]{0, 1, 2, 3, 4, 5, 6, 10, 11, 12, 13, 14, 17, 18, 20, 21, 22, 23, 26, 27, 24, 28, 29, 30, 15, 9};
        // Starts with a repaint requested.
        repaintMode = 1;
        hasInput = 0;
    }
}

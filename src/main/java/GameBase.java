/*
 * Shared static state and helpers for a MIDP game built on a GameCanvas. startGame wires the
 * midlet, canvas and display, restores saved progress and then starts the music player and game
 * thread. Input is read by polling: readKeys keeps the previous and current key bitmasks, so
 * isKeyPressed can detect the poll on which a key goes down, while setScene and resetInput re-base
 * both masks. saveGame and loadGame share one byte layout in record 1 of the record store "m". The
 * remaining helpers draw text, dialogs, gradients and progress bars inside the view rectangle set
 * by updateLayout, read text parts from resource files, and do 16.16 fixed-point math; sin and cos
 * need loadTrigTable to have filled the table first.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Random;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

public class GameBase {
	public static MusicPlayer music;
	public static MID midlet;
	private static Display display;
	public static GameThread gameThread;
	public static GameView canvas;
	/**
	 * Bitmasks from GameCanvas.getKeyStates, plus the soft-key bits added by readKeys; the
	 * previous poll's mask is kept so a press can be told apart from a hold.
	 */
	private static int keysState, prevKeysState;
	public static Scene scene;
	public static int rightSoftKey, leftSoftKey;
	public static long updateCount, renderCount;
	/**
	 * nextFrame renders the scene only while frameCount is below sceneDuration; after that it
	 * still flushes the screen but draws nothing new.
	 */
	public static int sceneDuration, frameCount;
	private static Random random = new Random (System.currentTimeMillis ());
	private static int screenHeight;
	public static int screenWidth;
	public static int viewX, viewY, viewWidth, viewHeight;
	public static Font settings = new Font ("9", 0xffffff), blackFont = new Font ("9", 0x000000);
	public static int splashColor = 0x00, backgroundColor = 0xf78cb5;
	public static StringBuffer[] messageLines = new StringBuffer[6];
	public static StringBuffer[] labelTexts = new StringBuffer[10];
	public static StringBuffer helpText, aboutText;
	/**
	 * Six save slots, each with a name of at most 12 single-byte characters, a timestamp and a
	 * validity flag; saveGame stores them at fixed positions.
	 */
	public static StringBuffer[] saveSlots = new StringBuffer[6];
	public static long[] saveTimes = new long[6];
	public static boolean[] saveValid = new boolean[6];
	public static long score;
	/**
	 * Indices 2 to 16 start locked in startGame, and loadGame overwrites all 17 entries when a
	 * record exists.
	 */
	public static boolean[] lockedFlags = new boolean[17];
	public static boolean soundEnabled = false;
	public static byte language = 0;
	private static boolean saveFlag = false;
	/**
	 * saveGame deletes and recreates the store before writing, so the single record it adds gets
	 * id 1, the id both methods use.
	 */
	private static byte recordId = 1;
	public static boolean promptFallback;
	public static String logoName;
	public static Image logoImage;
	public static int operatorMode;
	public static boolean operatorEnabled = false;
	public static boolean operatorReady = false;
	public static String operatorUrl, operatorMenu, operatorMessage;
	public static SpriteRenderer spriteRenderer;
	public static Image backgroundImage;
	public static boolean paused = false;
	/**
	 * Zero or negative pixel offset of dialog text: 0 shows the top, and more negative values
	 * scroll further down.
	 */
	public static int scrollOffset = 0;
	private static boolean canScrollDown, canScrollUp;
	/**
	 * 451 cosine values in 16.16 fixed point, one per whole degree; loadTrigTable fills it and sin
	 * and cos read it.
	 */
	private static int[] trigTable;

    /**
     * Input state is cleared, and game keys still held are taken as already down, so that a key
     * still held when the scene changes does not count as a fresh press in the new scene.
     */
    public static void setScene (Scene scene) {
    	GameBase.scene = scene;
    	canvas.lastKey = 0;
    	canvas.leftHeld = false;
    	canvas.rightHeld = false;
		prevKeysState = keysState = canvas.getKeyStates ();
    }

    public static void readKeys () {
    	// The old mask is copied before the new poll, so isKeyPressed compares exactly two
    	// consecutive polls.
    	prevKeysState = keysState;
    	keysState = 0;
    	keysState = canvas.getKeyStates ();
    	// held soft keys are reported as virtual bits above the game key bits
    	if (canvas.leftHeld) {
			keysState |= 0x10000;
		}
		if (canvas.rightHeld) {
			keysState |= 0x20000;
		}
    }

    /**
     * Keys are polled once before clearing so the device's latched key state is consumed, and keys
     * still held are taken as already down, so that a press does not reappear on the next poll.
     */
    public static void resetInput () {
    	readKeys ();
    	canvas.lastKey = 0;
    	canvas.leftHeld = false;
    	canvas.rightHeld = false;
		prevKeysState = keysState = canvas.getKeyStates ();
	}

    public static boolean isKeyHeld (int keyMask) {
    	if ((keysState & keyMask) != 0) { return true; }
    	return false;
    }

    /**
     * True only on the first poll a key is down. For example, if FIRE is set now but was clear in
     * prevKeysState, this returns true once and then false while the key stays held.
     */
    public static boolean isKeyPressed (int keyMask) {
		if ((keysState & keyMask) != 0 && (prevKeysState & keyMask) == 0) { return true; }
		return false;
    }

    public static int randomInt (int end) {
    	// A zero bound returns 0 so the modulo below never divides by zero. Otherwise the absolute
    	// value of a random int is reduced modulo end, e.g. 17 % 5 gives 2.
    	if (end == 0) { return 0; }
		return Math.abs (random.nextInt ()) % end;
    }

    public static void startGame (MID midlet) {
		GameBase.midlet = midlet;
		canvas = new GameView ();
		// The canvas graphics must exist before the background colour is mapped through them a few
		// lines below.
		canvas.initGraphics ();
		display = Display.getDisplay (midlet);
		display.setCurrent (canvas);
		// The colour is mapped to one the display can really show, so later fills match what
		// appears on screen.
		// MicroEmulator's Graphics leaves getDisplayColor unimplemented; there the colour stays as given.
		try { backgroundColor = canvas.graphics.getDisplayColor (backgroundColor); } catch (RuntimeException exception) { /* kept as given */ }
		// The buffers must exist before loadGame, which clears and refills them in place.
		for (int index = saveSlots.length; --index >= 0;) { saveSlots[index] = new StringBuffer (); }
		// Indices 0 and 1 stay unlocked. These defaults remain when loadGame finds no record,
		// because a failed load leaves the fields as they are.
		for (int index = 2; index < lockedFlags.length; index++) { lockedFlags[index] = true; }
		loadGame ();
		music = new MusicPlayer (); music.setMode (0);
		// The game thread starts last, after the display, saved data and music are ready.
		gameThread = new GameThread (); gameThread.startThread ();
    }

    public static final void updateLayout () {
    	// Fixes the view rectangle that every drawing helper offsets by viewX and viewY.
    	screenWidth = canvas.getWidth ();
    	screenHeight = canvas.getHeight ();
		try {
			// The view size is read from a "WIDTHxHEIGHT" string. "128x128" gives viewWidth 128
			// and viewHeight 128.
			StringBuffer size = new StringBuffer ("128x128");
			StringBuffer buffer = new StringBuffer ();
			byte index = 0;
			for (; size.charAt (index) != 'x'; index++) { buffer.append (size.charAt (index)); }
			viewWidth = Integer.parseInt (buffer.toString ());
			buffer.setLength (0);
			for (byte index2 = (byte) (index + 1); index2 < size.length (); index2++) { buffer.append (size.charAt (index2)); }
			viewHeight = Integer.parseInt (buffer.toString ());
		}
		catch (Exception e) {
			// Used only when the size string cannot be parsed.
			viewWidth = 352; viewHeight = 416;
		}
		// Centres the view on the screen. A 240x320 screen with a 128x128 view gives viewX = 120 -
		// 64 = 56 and viewY = 160 - 64 = 96; a screen smaller than the view gives negative values.
		viewX = ((screenWidth / 2) - (viewWidth / 2)); viewY = ((screenHeight / 2) - (viewHeight / 2));
    }

    public static void drawImageRegion (Graphics graphics, Image image, int x, int y, int width, int height, int destX, int destY, int centerU) {
		// Anchor 0 is taken by MIDP as TOP|LEFT, so destX and destY mark the region's top-left
		// corner.
		graphics.drawRegion (image, x, y, width, height, 0 /*Sprite.TRANS_NONE*/, destX, destY, 0);
	}

    public final StringBuffer readPartText (String filename, int index) {
    	return readPart (filename, index);
    }

    /**
     * Splits one text part at '|' characters. "A|B" gives ["A", "B"], an empty part gives one
     * empty line, and a trailing '|' adds a trailing empty line.
     */
    public final StringBuffer[] readPartLines (String filename, int partIndex) {
    	StringBuffer input = readPart (filename, partIndex);
    	int length = 1; int index = 0;
		// The line count is the number of '|' characters plus one, so the array is sized before
		// any text is copied.
		for (int pos = input.length (); --pos >= 0;) { if (input.charAt (pos) == '|') { length++; } }
		StringBuffer[] output = new StringBuffer[length];
		for (int line = 0; line < length; line++) {
			output[line] = new StringBuffer ();
			boolean lineRead = false;
			while (!lineRead) {
				// Both a '|' and the end of input close the current line. The index also steps
				// past the separator, so the next line starts after it.
				if (index < input.length () && input.charAt (index) != '|') {
					output[line].append (input.charAt (index));
					index++;
				}
				else {
					lineRead = true;
					index++;
				}
			}
		}
		return output;
    }

    /**
     * Resource format: each part is '#', its number, '~', its text and then a closing '~'. With
     * "#0~Hello~#1~A|B~", asking for part 1 skips over part 0 and returns "A|B".
     */
    public final StringBuffer readPart (String filename, int index) {
    	StringBuffer output = new StringBuffer ();
    	InputStreamReader reader = null;
    	try {
			boolean found = false;
			InputStream stream = getClass ().getResourceAsStream (filename);
			reader = new InputStreamReader (stream, "ISO8859_1");
			int character = reader.read ();
			// With a negative index, the character already read is dropped and the text up to the
			// next '~' is returned.
			if (index < 0) { return readUntilDelimiter (reader, (byte) '~'); }
			// parts are introduced by '#', the number ends at '~'; '^' ends the file
			while (character != -1 && !found && character != '^') {
				// Text in skipped parts is scanned one character at a time, so a '#' inside part
				// text would start a header parse; part text must not contain '#'.
				if (character == '#') {
			    	StringBuffer buffer = readUntilDelimiter (reader, (byte) '~');
			    	int value = Integer.parseInt (buffer.toString ());
			    	if (value == index) { found = true; }
			    }
				if (!found) { character = reader.read (); }
			}
			// Reaching the end of the stream without finding the part is reported through the
			// catch below.
			if (character == -1) { throw new Exception ("Unknown part of file" + index); }
			output = readUntilDelimiter (reader, (byte) '~');
		}
		catch (Exception exception) {
			System.out.println ("Part File Read Error: " + exception);
			exception.printStackTrace ();
		}
		finally { try { if (reader != null) { reader.close (); } } catch (IOException exception) { /* ignore close errors */ } }
    	return output;
    }

   /**
    * Consumes characters up to and including the next '~', which is not added to the result. At
    * end of stream it returns what was read, and on an I/O error it returns null.
    */
   private static StringBuffer readUntilDelimiter (InputStreamReader reader, byte marker) {
		StringBuffer buffer = new StringBuffer ();
		int character;
		try {
			while ((character = reader.read ()) != -1) {
				if (character == '~') { return buffer; }
				buffer.append ((char) character);
			}
		}
		catch (IOException exception) { return null; }
		return buffer;
	}

    /**
     * The fields are written in exactly the order loadGame reads them, so any field added or moved
     * must change in both methods together. Errors are swallowed, and the caller is not told
     * whether the save worked.
     */
    public static void saveGame () {
    	RecordStore store = null;
		try {
			// Deleting first means the reopened store is empty, and the record written below
			// becomes record 1.
			try { RecordStore.deleteRecordStore ("m"); } catch (RecordStoreNotFoundException exception) { /* record not found, do nothing */ }
			store = RecordStore.openRecordStore ("m", true); ByteArrayOutputStream byteStream = new ByteArrayOutputStream ();
			DataOutputStream dataStream = new DataOutputStream (byteStream); saveFlag = true;
			dataStream.writeBoolean (saveFlag);
			// Each slot name takes a fixed 12 bytes, zero-padded. Each character is cut to its low
			// byte, and a name longer than 12 characters throws inside the try, so no record is
			// written.
			byte[] data = new byte[12];
			for (int index = 0; index < 6; index++) {
				// Clearing the buffer for each slot stops a longer earlier name from leaking into
				// a shorter one.
				for (int j = data.length; --j >= 0;) { data[j] = 0; }
				for (int j = 0; j < saveSlots[index].length (); j++) { data[j] = (byte) saveSlots[index].charAt (j); }
				for (int j = 0; j < data.length; j++) { dataStream.writeByte (data[j]); }
			}
			for (int index = 0; index < saveTimes.length; index++) { dataStream.writeLong (saveTimes[index]); }
			for (int index = 0; index < saveValid.length; index++) { dataStream.writeBoolean (saveValid[index]); }
			for (int index = 0; index < lockedFlags.length; index++) { dataStream.writeBoolean (lockedFlags[index]); }
			// The level state is always written, even when hasSavedGame is false, so the record
			// length is constant.
			dataStream.writeBoolean (GameScreen.hasSavedGame);
			dataStream.writeByte (GameScreen.savedLevel);
			dataStream.writeByte (GameScreen.savedCharacter);
			dataStream.writeInt (GameScreen.savedCameraX);
			dataStream.writeInt (GameScreen.savedCameraY);
			dataStream.writeByte (GameScreen.savedFacingMode);
			dataStream.writeByte (GameScreen.savedPlayerState);
			dataStream.writeInt (GameScreen.savedPosX);
			dataStream.writeInt (GameScreen.savedPosY);
			dataStream.writeByte (GameScreen.savedDifficulty);
			dataStream.writeInt (GameScreen.savedSpeed);
			dataStream.writeLong (GameScreen.savedClock);
			dataStream.writeShort (GameScreen.savedBossHp);
			dataStream.writeByte (GameScreen.savedFacing);
			dataStream.writeByte (GameScreen.savedJump);
			dataStream.writeByte (GameScreen.savedGravity);
			dataStream.writeByte (GameScreen.savedBgFrame);
			dataStream.writeByte (GameScreen.savedCmdType);
			dataStream.writeByte (GameScreen.savedLastKey);
			dataStream.writeByte (GameScreen.savedLastDir);
			dataStream.writeInt (GameScreen.savedLives);
			dataStream.writeInt (GameScreen.savedScroll);
			dataStream.writeInt (GameScreen.savedGroundIndex);
			dataStream.writeInt (GameScreen.savedMinX);
			dataStream.writeBoolean (GameScreen.hasEvent);
			dataStream.writeByte (GameScreen.eventType);
			dataStream.writeByte (GameScreen.eventValue);
			dataStream.writeByte (GameScreen.eventIndex);
			dataStream.writeInt (GameScreen.savedSelected);
			// Enemy and bullet tables are written row by row with the current array sizes;
			// loadGame reads back with its own sizes, which must match.
			for (int index = 0; index < GameScreen.savedEnemies.length; index++) {
				for (int j = 0; j < GameScreen.savedEnemies[index].length; j++) {
					dataStream.writeInt (GameScreen.savedEnemies[index][j]);
				}
			}
			for (int index = 0; index < GameScreen.savedBullets.length; index++) {
				for (int j = 0; j < GameScreen.savedBullets[index].length; j++) {
					dataStream.writeInt (GameScreen.savedBullets[index][j]);
				}
			}
			dataStream.flush (); byte[] output = byteStream.toByteArray ();
			// setRecord fails with InvalidRecordIDException in the freshly created store, so
			// addRecord creates the record, which takes id 1.
			try {
				store.setRecord (recordId, output, 0, output.length);
			}
			catch (InvalidRecordIDException exception) { store.addRecord (output, 0, output.length); }
			dataStream.close (); byteStream.close ();
		}
		catch (Exception exception) { /* error, do nothing */ }
		finally { try { if (store != null) { store.closeRecordStore (); } } catch (Exception exception) { /* ignore close errors */ } }
	}

    /**
     * On the first run the store is created empty, getRecord throws, and the catch keeps every
     * default value. A record cut short also stops the load part-way, leaving the fields read so
     * far already overwritten.
     */
    public static void loadGame () {
    	RecordStore store = null;
    	try {
			store = RecordStore.openRecordStore ("m", true); ByteArrayInputStream byteStream = new ByteArrayInputStream (store.getRecord (recordId));
			DataInputStream dataStream = new DataInputStream (byteStream);
			saveFlag = dataStream.readBoolean ();
			for (int index = 0; index < 6; index++) { saveSlots[index].setLength (0);
				// Zero padding bytes are skipped, and each byte is masked to 0 to 255 so
				// characters above 127 do not turn negative.
				for (int j = 0; j < 12; j++) { byte data; if ((data = dataStream.readByte ()) != '\0') { saveSlots[index].append ((char) (data & 0xff)); } }
			}
			for (int index = 0; index < 6; index++) { saveTimes[index] = dataStream.readLong (); }
			for (int index = 0; index < 6; index++) { saveValid[index] = dataStream.readBoolean (); }
			for (int index = 0; index < lockedFlags.length; index++) { lockedFlags[index] = dataStream.readBoolean (); }
			// The level block is read only when its flag is set. When the flag is false the
			// remaining bytes are left unread, and the old GameScreen values stay.
			if (GameScreen.hasSavedGame = dataStream.readBoolean ()) {
				GameScreen.savedLevel = dataStream.readByte ();
				GameScreen.savedCharacter = dataStream.readByte ();
				GameScreen.savedCameraX = dataStream.readInt ();
				GameScreen.savedCameraY = dataStream.readInt ();
				GameScreen.savedFacingMode = dataStream.readByte ();
				GameScreen.savedPlayerState = dataStream.readByte ();
				GameScreen.savedPosX = dataStream.readInt ();
				GameScreen.savedPosY = dataStream.readInt ();
				GameScreen.savedDifficulty = dataStream.readByte ();
				GameScreen.savedSpeed = dataStream.readInt ();
				GameScreen.savedClock = dataStream.readLong ();
				GameScreen.savedBossHp = dataStream.readShort ();
				GameScreen.savedFacing = dataStream.readByte ();
				GameScreen.savedJump = dataStream.readByte ();
				GameScreen.savedGravity = dataStream.readByte ();
				GameScreen.savedBgFrame = dataStream.readByte ();
				GameScreen.savedCmdType = dataStream.readByte ();
				GameScreen.savedLastKey = dataStream.readByte ();
				GameScreen.savedLastDir = dataStream.readByte ();
				GameScreen.savedLives = dataStream.readInt ();
				GameScreen.savedScroll = dataStream.readInt ();
				GameScreen.savedGroundIndex = dataStream.readInt ();
				GameScreen.savedMinX = dataStream.readInt ();
				GameScreen.hasEvent = dataStream.readBoolean ();
				GameScreen.eventType = dataStream.readByte ();
				GameScreen.eventValue = dataStream.readByte ();
				GameScreen.eventIndex = dataStream.readByte ();
				GameScreen.savedSelected = dataStream.readInt ();
				for (int index = 0; index < GameScreen.savedEnemies.length; index++) {
					for (int j = 0; j < GameScreen.savedEnemies[index].length; j++) {
						GameScreen.savedEnemies[index][j] = dataStream.readInt ();
					}
				}
				for (int index = 0; index < GameScreen.savedBullets.length; index++) {
					for (int j = 0; j < GameScreen.savedBullets[index].length; j++) {
						GameScreen.savedBullets[index][j] = dataStream.readInt ();
					}
				}
			}
			dataStream.close (); byteStream.close ();
		}
		catch (Exception exception) { /* error, do nothing */ }
		finally { try { if (store != null) { store.closeRecordStore (); } } catch (Exception exception) { /* ignore close errors */ } }
    }

    /**
     * Renders one frame. The frame counter advances even when nothing is drawn, and the buffer is
     * always flushed.
     */
    public static void nextFrame () {
		frameCount++;
		if (scene != null && frameCount < sceneDuration) { scene.render (canvas.graphics); }
		canvas.flushGraphics ();
		// Collection runs once per frame, by way of collectGarbage.
		collectGarbage ();
    }

	public static void drawProgressBar (Graphics graphics, int percent) {
		// Cell geometry scales with the view. For viewWidth 128: size 8, cell height 6,
		// borderWidth 120, width 120 - 0 + 2 = 122, x = 3, and with viewHeight 128, y = 128 - 18 =
		// 110.
		int size = viewWidth >> 4; int height = size - 2, borderWidth = viewWidth - size, width = borderWidth - (borderWidth % (size + 2)); width += 2; int x = (viewWidth - width) >> 1, y = viewHeight - height * 3;
		graphics.setColor (0xff0000); graphics.fillRect (viewX + x, viewY + y, width, height + 4);
		// The green fill covers whole cells only. With 122 / 10 = 12 cells and percent 50, 50 * 12
		// / 100 = 6 cells, so the fill is 2 + 10 * 6 = 62 pixels wide.
		fillGradientRect (graphics, viewX + x, viewY + y, 2 + ((size + 2) * ((percent * (width / (size + 2))) / 100)), height + 4, 0x008000, 0x14, 0x14, 0x14, 2);
		graphics.setColor (0x000000); graphics.drawRect (viewX + x, viewY + y, 2 + ((size + 2) * ((percent * (width / (size + 2))) / 100)), height + 4);
		graphics.setColor (0x000000); graphics.drawRect (viewX + x, viewY + y, width, height + 4);
		// Cells start 2 pixels inside the bar and step by size + 2. In the 128 example cellX goes
		// 5, 15 ... 115, which makes 12 cells.
		for (int cellX = x + 2; cellX < width; cellX += size + 2) {
			graphics.setColor (0xc0c0c0); for (int index2 = 0; index2 < 2; index2++) { graphics.drawRect (viewX + cellX - index2, viewY + y + 2 - index2, size + (index2 << 1), height + (index2 << 1)); }
			graphics.setColor (0x000000); graphics.drawRect (viewX + cellX, viewY + y + 2, size, height);
		}
		// The caption is drawn only if entry 17 of messageLines exists and is set, centred two
		// font heights above the bar.
		if (settings != null && blackFont != null && messageLines != null && messageLines.length >= 18 && messageLines[17] != null) { drawText (graphics, messageLines[17], viewX + (viewWidth >> 1), viewY + y - (settings.fontHeight << 1), Graphics.HCENTER | Graphics.VCENTER, settings, blackFont, true); }
		canvas.flushGraphics ();
	}

    /**
     * Moves dialog text 3 pixels per poll while a direction key is held. The flags come from the
     * last drawDialog call, so scrolling stops at either end. Up is checked first and returns, so
     * holding both keys scrolls up only.
     */
    public static void updateScroll () {
    	if (isKeyHeld (GameCanvas.UP_PRESSED) && canScrollUp) { scrollOffset += 3; return; }
    	if (isKeyHeld (GameCanvas.DOWN_PRESSED) && canScrollDown) { scrollOffset -= 3; }
    }

    /**
     * Draws a scrolling text box with a scroll bar and arrow sprites, and records canScrollUp and
     * canScrollDown for updateScroll.
     */
    public static void drawDialog (Graphics graphics, StringBuffer title, StringBuffer buffer, int upArrow, int downArrow, int upArrowOff, int downArrowOff) {
    	int dialogWidth = viewWidth - (viewWidth >> 3);
    	// The height is cut to a whole number of text rows. For a 128-pixel view, 96 pixels with a
    	// 10-pixel font stays 96, and with a 9-pixel font it becomes 90.
    	int dialogHeight = viewHeight - (viewHeight >> 2); dialogHeight -= (dialogHeight % blackFont.fontHeight);
    	int dialogX = viewX + ((viewWidth - dialogWidth) >> 1);
    	int dialogY = viewY + viewHeight - (settings.fontHeight << 1) - dialogHeight; int padding = 4;
    	fillGradientRect (graphics, dialogX, dialogY, dialogWidth, dialogHeight, 0xffff7d, 0x00, 0x00, 0x08, 6);
		graphics.setColor (0x000000); graphics.drawRect (dialogX, dialogY, dialogWidth, dialogHeight);
		blackFont.drawText (graphics, title, viewX + (viewWidth >> 1), dialogY + padding, 1);
		dialogX += padding; int textY = dialogY + (blackFont.fontHeight << 1);
    	// The text width leaves room for the arrow sprites on the right. The visible height leaves
    	// out one row for the title and two more rows of margin.
    	int width = dialogWidth - (padding + spriteRenderer.frameWidth (downArrow) + padding); int textHeight = dialogHeight - blackFont.fontHeight * 3; int rows = textHeight / blackFont.fontHeight;
    	graphics.setClip (dialogX, textY, width, textHeight);
    	blackFont.rowCount = 0;
    	// rowCount is reset first because drawWrapped counts the wrapped lines into it; the
    	// scroll bar below uses that count.
    	blackFont.drawWrapped (graphics, buffer, dialogX, textY + scrollOffset, width, 0, true, false, -scrollOffset / blackFont.fontHeight, rows + 1);
    	graphics.setClip (viewX, viewY, viewWidth, viewHeight);
		// With a 10-pixel font, textHeight 60 (6 rows) and 12 wrapped rows, scrollRange is 60 and
		// thumbHeight is 50% of 60 = 30. rowCount must not be zero, because it is a divisor here.
		int scrollRange = blackFont.rowCount * blackFont.fontHeight - textHeight; int thumbHeight = ((rows * 100 / blackFont.rowCount) * textHeight) / 100;
		// The thumb moves in proportion to the scroll. With scrollOffset -30 in the example above,
		// -(-50 * 30 / 100) puts it 15 pixels down.
		int thumbOffset = scrollOffset == 0 ? 0 : -(((scrollOffset * 100 / scrollRange) * (textHeight - thumbHeight)) / 100);
		int barX = dialogX + width + (spriteRenderer.frameWidth (upArrow) - 6 >> 1);
		graphics.setColor (0xc0c0c0); graphics.fillRect (barX, textY, 6, textHeight); graphics.setColor (0x000000); graphics.drawRect (barX, textY, 6, textHeight);
		fillGradientRect (graphics, barX, textY + thumbOffset, 6, thumbHeight, 0xff8000, 0x0a, 0x0a, 0x0a, 4); graphics.setColor (0x000000); graphics.drawRect (barX, textY + thumbOffset, 6, thumbHeight);
    	// The down arrow stays active until the text has scrolled by the full scrollRange;
    	// otherwise the "off" sprite is drawn.
    	if (scrollOffset > -scrollRange) { canScrollDown = true; spriteRenderer.draw (graphics, downArrow, dialogX + width, textY + textHeight + 2); } else { canScrollDown = false; spriteRenderer.draw (graphics, downArrowOff, dialogX + width, textY + textHeight + 2); }
		if (scrollOffset < 0) { canScrollUp = true; spriteRenderer.draw (graphics, upArrow, dialogX + width, textY - spriteRenderer.frameHeight (upArrow) - 1); return; }
		canScrollUp = false; spriteRenderer.draw (graphics, upArrowOff, dialogX + width, textY - spriteRenderer.frameHeight (upArrowOff) - 1);
    }

 	/**
 	 * Clears the view to the background colour, draws the optional background image over it and
 	 * shows the result at once.
 	 */
 	public static void renderBackground () {
 	    canvas.graphics.setColor (backgroundColor); canvas.graphics.fillRect (viewX, viewY, viewWidth, viewHeight);
		if (backgroundImage != null) { canvas.graphics.drawImage (backgroundImage, viewX, viewY, 0); }
 	    canvas.flushGraphics ();
 	}

    // fixed-point (16.16) sine/cosine values for 0..450 degrees
    public static void loadTrigTable () { try { trigTable = new int[451]; DataInputStream stream = new DataInputStream (settings.getClass ().getResourceAsStream ("cossin.bin")); for (int index = 0; index < trigTable.length; index++) { trigTable[index] = stream.readInt (); } } catch (Exception exception) { /* error, do nothing */ } }

	  	// 16.16 fixed-point multiplication
	  	public final static int fixedMul (int a, int b) { if (a == 65536) { return b; } else if (b == 65536) { return a; } boolean sign = ((a ^ b) & 0x80000000) != 0; a = a < 0 ? -a : a; b = b < 0 ? -b : b; long c = (long) a * b; c >>= 16; return sign ? (int) -c : (int) c; }
	  	// 16.16 fixed-point division, 0 when dividing by zero
	  	public final static int fixedDiv (int a, int b) { if (b == 0) { return 0; } boolean sign = ((a ^ b) & 0x80000000) != 0; a = a < 0 ? -a : a; b = b < 0 ? -b : b; long c = ((long) a << 16) / b; return sign ? (int) -c : (int) c; }
	  	/**
	  	 * Angles are whole degrees and must not be negative, since only values above 360 are
	  	 * reduced. The table holds cosine values and cos(i + 90) is -sin(i), so sine reads 90
	  	 * entries further on, negated; an index of 450 is still inside the 451 entries.
	  	 */
	  	public static final int sin (int i) { if (i > 360) { i %= 360; } return -trigTable[i + 90]; }
	  	/**
	  	 * Reads the table directly for 0 to 360 degrees, and only larger angles are reduced, so
	  	 * cos(400) reads entry 40. Negative angles are not handled.
	  	 */
	  	public static final int cos (int ang) { if (ang > 360) { ang %= 360; } return trigTable[ang]; }
	  	// approximate angle in 16.16 degrees from the first point to the second
	  	public static final int angleOf (int x1, int y1, int x2, int y2) { int x = (((x2 - x1) >> 1)) << 16; int y = (((y2 - y1)) >> 1) << 16; int ax = x; int ONEf = 45 * 65536; int ONEF = ONEf * 3; int ax1 = Math.abs (ax); if (ax1 == 0) { ax1 = 1; } int angle = y >= 0 ? ONEf - fixedMul (ONEf, fixedDiv (y - ax1, y + ax1)) : ONEF - fixedMul (ONEf, fixedDiv (y + ax1, ax1 - y)); angle = ax < 0 ? -angle : angle; if (angle < 0) { angle += 360 * 65536; } return angle; }
 	/**
 	 * Edges are compared with strict inequalities, so rectangles that only touch do not overlap:
 	 * x1 = 0 with width1 = 10 and x2 = 10 gives 10 > 10, which is false.
 	 */
 	public static final boolean rectsOverlap (int x1, int y1, int width1, int height1, int x2, int y2, int width2, int height2) { if (y1 + height1 > y2 && y1 < y2 + height2 && x1 + width1 > x2 && x1 < x2 + width2) { return true; } return false; }

 	/**
 	 * The shadow font is drawn at four one-pixel offsets and the main font on top, which gives a
 	 * one-pixel outline.
 	 */
 	public static final void drawText (Graphics graphics, StringBuffer buffer, int x, int y, int anchor, Font font, Font shadow, boolean outlined) {
 		shadow.drawText (graphics, buffer, x - 1, y, anchor);
 		shadow.drawText (graphics, buffer, x + 1, y, anchor);
 		shadow.drawText (graphics, buffer, x, y + 1, anchor);
 		shadow.drawText (graphics, buffer, x, y - 1, anchor);
 		font.drawText (graphics, buffer, x, y, anchor);
 	}

 	/**
 	 * Always centred and drawn, with an outline if requested.
 	 */
 	public static final void drawWrappedText (Graphics graphics, StringBuffer buffer, int x, int y, Font font, Font shadow, boolean outlined, int width, boolean flag) { drawOutlinedLines (graphics, buffer, x, y, font, shadow, outlined, width, true, true); }

 	/**
 	 * When outlined, the shadow copies go one pixel left, right, down and up before the main text
 	 * is drawn over them.
 	 */
 	public static final void drawOutlinedLines (Graphics graphics, StringBuffer buffer, int x, int y, Font font, Font shadow, boolean outlined, int width, boolean centred, boolean draw) {
 		if (outlined) {
 			shadow.drawLines (graphics, buffer, x - 1, y, width, 0, draw, centred);
 			shadow.drawLines (graphics, buffer, x + 1, y, width, 0, draw, centred);
 			shadow.drawLines (graphics, buffer, x, y + 1, width, 0, draw, centred);
 			shadow.drawLines (graphics, buffer, x, y - 1, width, 0, draw, centred);
 		}
 		font.drawLines (graphics, buffer, x, y, width, 0, draw, centred);
 	}

    /**
     * Draws without filled colour steps or end caps, so every strand uses the graphics' current
     * colour.
     */
    public static final void drawThickLine (Graphics graphics, int x1, int y1, int x2, int y2, int width, boolean filled) { drawRoundLine (graphics, x1, y1, x2, y2, width, false, false, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00); }
    /**
     * Draws width parallel one-pixel lines. Width 4 gives half 2 and offsets 1, 0, -1 and -2.
     * Mostly horizontal lines are stacked vertically and steep ones sideways. When filled, each
     * channel rises by its increment on offsets 0 and above and falls on negative ones, clamped to
     * 0 to 255. When solid, round caps are filled at both ends.
     */
    public static final void drawRoundLine (Graphics graphics, int x1, int y1, int x2, int y2, int width, boolean solid, boolean filled, int r, int g, int b, int rInc, int gInc, int bInc) { int lengthX = x1 - x2; lengthX = lengthX < 0 ? -lengthX : lengthX; int lengthY = y1 - y2; lengthY = lengthY < 0 ? -lengthY : lengthY; int half = width >> 1; boolean horizontal = lengthX > lengthY; for (int i = half; --i >= -half; ) { if (filled) { if (i < 0) { r -= rInc; g -= gInc; b -= bInc; } else { r += rInc; g += gInc; b += bInc; } r = r > 0xff ? 0xff : r; g = g > 0xff ? 0xff : g; b = b > 0xff ? 0xff : b; r = r < 0 ? 0 : r; g = g < 0 ? 0 : g; b = b < 0 ? 0 : b; graphics.setColor (r, g, b); } if (horizontal) { graphics.drawLine (x1, y1 + i, x2, y2 + i); } else { graphics.drawLine (x1 + i, y1, x2 + i, y2); } } if (solid) { graphics.fillArc (x1 - half, y1 - half, half << 1, half << 1, 0, 360); x2 -= half; y2 -= half; graphics.fillArc (x2, y2, half << 1, half << 1, 0, 360); } }

 	/**
 	 * Nearest-neighbour scaling. Scaling 4 pixels wide to 8 maps destination x = 5 to source 5 * 4
 	 * / 8 = 2. Each pixel matching transparentColor in its low 24 bits becomes fully clear.
 	 */
 	public final static int[] scaleBitmap (int[] data, int srcWidth, int srcHeight, int destWidth, int destHeight, int argb, int argb2, boolean useARGB, int[] pixels, boolean greyscale, int transparentColor) {
		int a = 0xff << 24;
 		int[] buffer = new int[destWidth * destHeight];
 		for (int y = destHeight; --y >= 0;) {
 			int by = (y * srcHeight) / destHeight;
 			for (int x = destWidth; --x >= 0;) {
 				int bx = (x * srcWidth) / destWidth;
 				int i = srcWidth * by + bx;
 				if ((data[i] & 0xffffff) == (transparentColor & 0xffffff)) { buffer[destWidth * y + x] = 0; continue; }
 				// Without ARGB handling the source pixel is copied unchanged.
 				if (!useARGB) { buffer[destWidth * y + x] = data[srcWidth * by + bx]; continue; }
 				int color = data[srcWidth * by + bx];
 				// Only the alpha byte is kept from here on; a fully clear source pixel stays
 				// clear.
 				color = color & 0xFF000000;
 				int alpha = color >>> 24;
 				if (alpha == 0) { buffer[destWidth * y + x] = 0; continue; }
 				// With no palette, each visible pixel becomes argb2 with full alpha.
 				if (pixels == null) { buffer[destWidth * y + x] = a | argb2; continue; }
 				// Source pixels whose colour appears in the palette keep their own colour, and all
 				// others become opaque argb2.
 				for (int j = 0; j < pixels.length; j++) { int transColor = -0x1000000 + pixels[j]; if (transColor == (0xff000000 | data[srcWidth * by + bx])) { buffer[destWidth * y + x] = data[srcWidth * by + bx]; break; } else { buffer[destWidth * y + x] = a | argb2; } }
 			}
		}
		return buffer;
	}

    /**
     * Splits a 0xRRGGBB colour into channels. 0x008000 gives r 0, g 128 and b 0.
     */
    public static final void fillGradientRect (Graphics graphics, int x, int y, int width, int height, int color, int redIncrement, int greenIncrement, int blueIncrement, int incrementY) { int r = (color >> 16) & 0xff; int g = (color >> 8) & 0xff; int b = color & 0xff; fillGradientRows (graphics, x, y, width, height, r, g, b, redIncrement, greenIncrement, blueIncrement, incrementY); }
    /**
     * Fills horizontal bands incrementY pixels tall, stepping each channel once per band and
     * clamping it to 0 to 255. incrementY must be positive, because it is a divisor.
     */
    public static final void fillGradientRows (Graphics graphics, int x, int y, int width, int height, int red, int green, int blue, int redIncrement, int greenIncrement, int blueIncrement, int incrementY) {
    	int clipX = graphics.getClipX (); int clipY = graphics.getClipY (); int clipW = graphics.getClipWidth (); int clipH = graphics.getClipHeight ();
    	// Clipping to the rectangle trims the last band, which can run past the bottom edge. The
    	// caller's clip is restored at the end.
    	graphics.setClip (x, y, width, height);
    	int xpos = x, ypos = y; int rowHeight = incrementY;
    	// Height 20 with bands of 6 gives 4 bands covering 24 pixels, and the clip cuts them back
    	// to 20.
    	int numRows = (height / rowHeight) + 1;
        // Channels are stepped before the first band is drawn, so even the top band is not the
        // base colour. 0x008000 stepped by 0x14 starts at 0x149414.
        for (int i = 0; i < numRows; i++) { if ((red += redIncrement) > 0xff) { red = 0xff; } else if (red < 0x00) { red = 0x00; } if ((green += greenIncrement) > 0xff) { green = 0xff; } else if (green < 0x00) { green = 0x00; } if ((blue += blueIncrement) > 0xff) { blue = 0xff; } else if (blue < 0x00) { blue = 0x00; } graphics.setColor (red, green, blue); graphics.fillRect (xpos, ypos + (i * rowHeight), width, rowHeight); }
    	graphics.setClip (clipX, clipY, clipW, clipH);
   	}

 	/**
 	 * Draws the image one row at a time, each row shifted by amplitude times the cosine of offset
 	 * + row * 10 degrees. Changing offset from frame to frame moves the wave. It needs the trig
 	 * table loaded and angles that are not negative.
 	 */
 	public final static void drawWaveImage (Graphics graphics, Image image, int width, int amplitude, int offset, int startX, int startY) {
		int frequency = 10;
		int imageHeight = image.getHeight ();
		// For a non-negative height this is just the image height.
		int finalHeight = Math.max (0, imageHeight) - Math.min (0, imageHeight);
		int finalWidth = image.getWidth ();
		if (imageHeight < image.getHeight ()) { graphics.drawRegion (image, 0, imageHeight, finalWidth, image.getHeight () - imageHeight, 0, startX, startY + imageHeight, 0); }
		// each row is shifted horizontally along a cosine wave
		for (int i = 0; i < finalHeight; i++) { int x = startX + (amplitude * cos (offset + i * frequency) >> 16); int y = startY + i; graphics.drawRegion (image, 0, i, finalWidth, 1, 0, x, y, 0); }
	}

    /**
     * Two collections with a yield between them give other threads, including the game thread's
     * peers, a chance to run once per frame.
     */
    public static final void collectGarbage () { System.gc (); Thread.yield (); System.gc (); }
}

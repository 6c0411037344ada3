import javax.microedition.lcdui.Graphics;

public final class GameScreen extends Scene {
    public static byte[] levelOrder = { 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16 };
    public static byte levelStep;
    public static boolean hasSavedGame;
    public static byte savedLevel, savedCharacter, savedFacingMode, savedPlayerState, savedDifficulty;
    public static int savedCameraX, savedCameraY, savedPosX, savedPosY, savedSpeed;
    public static long savedClock;
    public static short savedBossHp;
    public static byte savedFacing, savedJump, savedGravity, savedBgFrame;
    public static byte savedCmdType, savedLastKey, savedLastDir;
    public static int savedLives, savedScroll, savedGroundIndex, savedMinX;
    public static boolean hasEvent;
    public static byte eventType, eventValue, eventIndex;
    public static int savedSelected;
    public static int[][] savedEnemies = new int[12][4];
    public static int[][] savedBullets = new int[4][3];

    public GameScreen(boolean resume) {
    }

    public void init() {
    }

    public void update() {
    }

    public void render(Graphics g) {
    }

    public void onPause() {
    }

    public void onResume() {
    }

    public void dispose() {
    }
}

import java.io.IOException;
import java.util.Hashtable;

/**
 * One level's data and the game's animations. The level is part n of "/l": a line of character,
 * difficulty, boss hit points and boss x, then the ground segments (x, width, top y), the enemies'
 * x and the events (x, type, value); end is where the ground ends. "/an" names the animations in
 * part 1; part i+2 holds the frames of name i, one frame a line: duration, then x, y,
 * sprite<<8|depth for each sprite.
 */
public final class LevelFile extends GameBase {
    public SpriteRenderer renderer;
    public int character, difficulty, bossHp, bossX, end;
    public int[] ground, enemies, events;
    private Hashtable animations = new Hashtable();
    private int spriteCount;

    public LevelFile(int level) throws IOException {
        // Every level loads the same sprite file and animations.
        renderer = new SpriteRenderer("/game.csp", true);
        StringBuffer[] names = readPartLines("/an", 1);
        for (int i = 0; i < names.length; i++) {
            StringBuffer[] lines = readPartLines("/an", i + 2);
            short[][] frames = new short[lines.length][];
            for (int f = 0; f < lines.length; f++) {
                int[] values = numbers(lines[f]);
                frames[f] = new short[values.length];
                for (int v = 0; v < values.length; v++) {
                    frames[f][v] = (short) values[v];
                }
                // A frame line is a duration and then three values a sprite, e.g. 7 values give 2
                // sprites.
                spriteCount = Math.max(spriteCount, (values.length - 1) / 3);
            }
            // Keyed by the name line's text exactly as read.
            animations.put(names[i].toString(), frames);
        }
        StringBuffer[] data = readPartLines("/l", level);
        // A level part must have four lines: head, ground, enemies and events.
        int[] head = numbers(data[0]);
        character = head[0];
        difficulty = head[1];
        bossHp = head[2];
        bossX = head[3];
        ground = numbers(data[1]);
        enemies = numbers(data[2]);
        events = numbers(data[3]);
        // end is the rightmost ground edge, e.g. segments at 0, 200 wide and 250, 100 wide give
        // 350.
        for (int i = 0; i < ground.length; i += 3) {
            end = Math.max(end, ground[i] + ground[i + 1]);
        }
    }

    /** The most sprites that one frame draws. */
    public int getSpriteCount() {
        return spriteCount;
    }

    /** The frames of the named animation, the same array each time; null for an unknown name. */
    public short[][] loadFrames(String name) {
        return (short[][]) animations.get(name);
    }

    // comma-separated whole numbers; an empty line gives none
    private static int[] numbers(StringBuffer line) {
        String text = line.toString().trim();
        if (text.length() == 0) {
            return new int[0];
        }
        int count = 1;
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) == ',') {
                count++;
            }
        }
        int[] values = new int[count];
        int start = 0;
        for (int i = 0; i < count; i++) {
            int end = text.indexOf(',', start);
            if (end < 0) {
                end = text.length();
            }
            // Each field is trimmed, so "1, 2" parses; an empty field, as in "1,,2", makes
            // parseInt throw NumberFormatException.
            values[i] = Integer.parseInt(text.substring(start, end).trim());
            start = end + 1;
        }
        return values;
    }
}

package io.github.evmefen.profetsettings;

import com.google.gson.Gson;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.resources.language.I18n;

/**
 * Where the golem button goes on the pause menu: the player's choice, kept beside the bug-report
 * draft, and the search for a free 20x20 spot.
 */
final class MenuButton {
    /** The choices: automatic, the four corners, off. */
    static final int AUTO = 0, TOP_LEFT = 1, TOP_RIGHT = 2, BOTTOM_LEFT = 3, BOTTOM_RIGHT = 4, OFF = 5;
    private static final String[] CHOICES = {"auto", "topLeft", "topRight", "bottomLeft", "bottomRight", "off"};

    /** A widget's box, in GUI pixels. */
    record Box(int x, int y, int w, int h) {}

    /** Where the button goes; {@code joinsRow} when it joins a row of 20x20 buttons, which then slide 12 left. */
    record Spot(int x, int y, boolean joinsRow) {}

    private record Saved(int choice) {}

    /** Read once, and kept; null until read. */
    private static Integer stored;

    private MenuButton() {
    }

    static Path file() {
        return BugState.file().resolveSibling("menu_button.json");
    }

    /** The stored choice; automatic when nothing is stored or the file can't be read. */
    static synchronized int get() {
        if (stored != null) return stored;
        Path f = file();
        stored = AUTO;
        try {
            if (Files.isRegularFile(f)) stored = new Gson().fromJson(Files.readString(f, StandardCharsets.UTF_8), Saved.class).choice();
        } catch (Exception ex) {
            ProfetSettings.LOG.warn("Could not read the menu button choice: {}", ex.toString());
        }
        return stored;
    }

    private static synchronized void set(int v) {
        stored = v;
        try {
            Files.createDirectories(file().getParent());
            Files.writeString(file(), new Gson().toJson(new Saved(v)), StandardCharsets.UTF_8);
        } catch (Exception ex) {
            ProfetSettings.LOG.warn("Could not save the menu button choice: {}", ex.toString());
        }
    }

    /** The setting that every mod page shows for the choice. */
    static Setting setting() {
        String[] names = new String[CHOICES.length];
        for (int i = 0; i < names.length; i++) names[i] = I18n.get("profet_settings.menuButton." + CHOICES[i]);
        return Setting.choice("profet_settings.menuButton", I18n.get("profet_settings.menuButton"),
                I18n.get("profet_settings.menuButton.desc"), names, MenuButton::get, MenuButton::set, AUTO);
    }

    /**
     * A spot for the 20x20 button on a screen w x h beside {@code others}, or null when the choice is
     * off or no spot is free. Automatic joins the right end of the lowest row of 20x20 buttons when
     * {@code mayJoinRow}, else takes the first corner with room; a corner choice starts at its corner
     * and steps inwards along the edge.
     */
    static Spot place(int choice, int w, int h, List<Box> others, boolean mayJoinRow) {
        if (choice != AUTO) return choice == OFF ? null : corner(choice, w, h, others);
        Spot s = mayJoinRow ? joinRow(w, h, others) : null;
        for (int c = TOP_LEFT; s == null && c <= BOTTOM_RIGHT; c++) s = corner(c, w, h, others);
        return s;
    }

    /** True when b lies on the screen and overlaps none of {@code others}. */
    static boolean free(Box b, int w, int h, List<Box> others) {
        if (b.x < 0 || b.y < 0 || b.x + b.w > w || b.y + b.h > h) return false;
        for (Box o : others)
            if (b.x < o.x + o.w && o.x < b.x + b.w && b.y < o.y + o.h && o.y < b.y + b.h) return false;
        return true;
    }

    private static Spot corner(int c, int w, int h, List<Box> others) {
        boolean left = c == TOP_LEFT || c == BOTTOM_LEFT;
        int y = c <= TOP_RIGHT ? 4 : h - 24;
        for (int x = left ? 4 : w - 24; x >= 0 && x + 20 <= w; x += left ? 24 : -24)
            if (free(new Box(x, y, 20, 20), w, h, others)) return new Spot(x, y, false);
        return null;
    }

    /**
     * The spot 4 right of the last 20x20 button of the lowest row, once that row has slid 12 left:
     * the row grows by 24 and stays centred. Null when there is no row or the spot isn't free.
     */
    private static Spot joinRow(int w, int h, List<Box> others) {
        Box last = null;
        for (Box b : others)
            if (small(b) && (last == null || b.y > last.y || b.y == last.y && b.x > last.x)) last = b;
        if (last == null) return null;
        int y = last.y;
        List<Box> slid = others.stream().map(b -> small(b) && b.y == y ? new Box(b.x - 12, y, 20, 20) : b).toList();
        Spot s = new Spot(last.x + 12, y, true);
        return free(new Box(s.x, y, 20, 20), w, h, slid) ? s : null;
    }

    private static boolean small(Box b) {
        return b.w == 20 && b.h == 20;
    }
}

package io.github.evmefen.profetsettings;

import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.resources.language.I18n;
import net.minecraft.network.chat.Component;

/**
 * The Profet Settings screen. A page per registered mod: its header, tabs to switch between the
 * mods, its groups of settings in a scrolling list and a preview tile that shows the scene of the
 * setting last pointed at. Its bug-report page edits the saved {@link BugState} draft.
 */
public final class ProfetSettingsScreen extends Screen {
    // Header and footer heights, the margin, a setting row and a group title, a control, the preview tile.
    private static final int HEAD = 28, FOOT = 26, PAD = 4, ROW = 20, GROUP = 16, CW = 76, CH = 14, TW = 198, TH = 150;
    /** The bug-report form: its items and the text lines each shows. Items 1 to 4 are typed in. */
    private static final String[] FORM = {"mod", "title", "what", "steps", "expected", "mods", "logs"};
    private static final int[] LINES = {1, 1, 2, 2, 2, 1, 1};
    /** The width of the form's labels. */
    private static final int LABEL = 112;

    /** A line of the list: a group's title, or a setting's row; y is its top on screen now. */
    private record Row(Setting s, String text, int y) {}

    private final Screen parent;
    private final List<ModDef> mods;
    ModDef mod;
    /** On the bug-report page. */
    boolean bug;
    /** The bug-report page was opened for a crash. */
    private boolean fromCrash;
    /** The scenes of this page, each built once. */
    private final Map<String, Preview> scenes = new HashMap<>();
    private final Ctx ctx = new Ctx(font.lineHeight);
    /** The list's scroll, the mouse, the form item typed in (-1: none), the left edge of the mod tabs. */
    private int scroll, mx = -1, my = -1, field = -1, tabs;
    /** The setting last pointed at: the tile shows its scene. */
    private Setting pointed;
    /** The outcome of the last send, shown in the bug-report page's footer. */
    String sent = "";

    public ProfetSettingsScreen(Screen parent, List<ModDef> mods, String modId) {
        this.parent = parent;
        this.mods = mods;
        mod = mods.stream().filter(m -> m.id.equals(modId)).findFirst().orElse(mods.get(0));
    }

    /** Shows the bug-report page; for a crash, the draft is for this page's mod, the one the crash names, as is a draft for no registered mod. */
    public void openBugReport(boolean fromCrash) {
        BugState.Data d = BugState.get();
        if (fromCrash || mods.stream().noneMatch(m -> m.id.equals(d.mod))) {
            d.mod = mod.id;
            BugState.save();
        }
        this.fromCrash = fromCrash;
        field = -1;
        page(true);
    }

    /** Scrolls the list a wheel step at a time, as a player would, until the setting's row is in view. */
    public void debugRevealRow(String settingKey) {
        for (Row r = row(settingKey); r != null && (r.y < top() || r.y + ROW > bottom()); r = row(settingKey)) {
            int was = scroll;
            mouseScrolled(PAD, top(), r.y < top() ? 1 : -1);
            if (scroll == was) return;
        }
    }

    /** Where the setting's control is: for a slider at {@code trackFraction} of the track, or its centre for -1. */
    public int[] debugPoint(String settingKey, float trackFraction) {
        int[] b = control(row(settingKey));
        return new int[] {trackFraction < 0 ? b[0] + CW / 2 : b[0] + Math.round(trackFraction * (CW - 1)), b[1] + CH / 2};
    }

    /** Moves the mouse to (x, y). */
    public void debugHover(int x, int y) {
        mouseMoved(x, y);
    }

    /** The preview kind the tile shows now, or null. */
    public String debugPreviewKind() {
        return pointed != null && pointed.preview != null && mod.scenes.containsKey(pointed.preview) ? pointed.preview : null;
    }

    @Override
    protected void init() {
        int y = height - FOOT + 3;
        if (bug) {
            button(PAD, y, "profet_settings.ui.back", b -> page(false));
            addRenderableWidget(new Button.Plain(width - PAD - 60, y, 60, 20, Component.translatable("profet_settings.bug.send"),
                    b -> sent = BugReport.send(mods, fromCrash), Button.DEFAULT_NARRATION));
            return;
        }
        // Laid from the right, so that they read by name from left to right.
        tabs = width - PAD + 2;
        for (int i = mods.size() - 1; i >= 0; i--) {
            ModDef m = mods.get(i);
            int w = font.width(m.shortName) + 12;
            tabs -= w + 2;
            addRenderableWidget(new Button.Plain(tabs, 4, w, 20, Component.literal(m.shortName), b -> show(m),
                    Button.DEFAULT_NARRATION)).active = m != mod;
        }
        int x = PAD;
        if (!mod.issuesRepo.isEmpty()) {
            x = button(x, y, "profet_settings.ui.report", b -> openBugReport(false));
            x = button(x, y, "profet_settings.ui.issues",
                    b -> ProfetSettings.uriOpener.accept(URI.create("https://github.com/" + mod.issuesRepo + "/issues")));
        }
        button(x, y, "profet_settings.ui.support", b -> ProfetSettings.uriOpener.accept(URI.create(ProfetSettings.KOFI)));
        addRenderableWidget(new Button.Plain(width - PAD - 60, y, 60, 20, Component.translatable("profet_settings.ui.done"),
                b -> onClose(), Button.DEFAULT_NARRATION));
    }

    /** Adds a footer button sized to its label; returns where the next one goes. */
    private int button(int x, int y, String key, Button.OnPress press) {
        int w = font.width(I18n.get(key)) + 12;
        addRenderableWidget(new Button.Plain(x, y, w, 20, Component.translatable(key), press, Button.DEFAULT_NARRATION));
        return x + w + 4;
    }

    private void show(ModDef m) {
        mod = m;
        scroll = 0;
        pointed = null;
        scenes.clear();
        init(width, height);
    }

    private void page(boolean bugPage) {
        bug = bugPage;
        init(width, height);
    }

    @Override
    public void onClose() {
        if (bug) page(false);
        else minecraft.gui.setScreen(parent);
    }

    @Override
    protected void extractContents(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        Gfx g = new Gfx().begin(graphics);
        g.rect(0, 0, width, height, Skin.WIN);
        g.rect(0, 0, width, HEAD, Skin.HEAD);
        g.rect(0, HEAD, width, 1, Skin.BLACK);
        g.rect(0, height - FOOT, width, 1, Skin.BLACK);
        int c = mod.icon.indexOf(':');
        g.blit(Gfx.id(c < 0 ? "minecraft" : mod.icon.substring(0, c), mod.icon.substring(c + 1)), PAD, 4, 0f, 0f, 20, 20, 20, 20);
        g.vanilla(mod.name, PAD + 24, 5, Skin.TXT, true);
        if (!mod.version.isEmpty()) g.vanilla("v" + mod.version, PAD + 30 + g.vanillaWidth(mod.name), 5, Skin.DIM, false);
        int right = bug ? width - PAD : tabs - 4;
        for (String line : Rows.wrap(g, bug ? I18n.get("profet_settings.ui.report") : mod.description, right - PAD - 24, 1))
            g.vanilla(line, PAD + 24, 16, Skin.DIM, false);
        if (bug) form(g);
        else list(graphics, g);
    }

    private void list(GuiGraphicsExtractor graphics, Gfx g) {
        int right = listRight();
        if (ProfetSettings.lockAll != null) {
            g.rect(PAD, HEAD + 3, right - PAD, 12, Skin.argb(0x40, Skin.accent.af()));
            for (String line : Rows.wrap(g, ProfetSettings.lockAll, right - PAD - 8, 1))
                g.vanilla(line, PAD + 4, HEAD + 5, Skin.accent.af(), true);
        }
        graphics.enableScissor(PAD, top(), right, bottom());
        for (Row r : rows()) {
            if (r.s == null) {
                g.vanilla(r.text, PAD + 2, r.y + 5, Skin.accent.ah(), true);
                continue;
            }
            if (r.s == pointed) g.rect(PAD, r.y, right - PAD, ROW, Skin.HEAD);
            g.vanilla(r.text, PAD + 3, r.y + 6, Skin.TXT, true);
            int[] b = control(r);
            int v = r.s.value();
            g.alpha = ProfetSettings.lockAll != null ? 0.4f : 1f;
            g.box(b[0], b[1], CW, CH, r.s.shown(), r.s.kind == Setting.Kind.BOOL && v != 0);
            if (r.s.kind == Setting.Kind.RANGE) {
                // The track fills up to the knob, which sits where a click would set this value.
                int k = Math.round((CW - 1) * (v - r.s.min) / (float) (r.s.max - r.s.min));
                g.rect(b[0], b[1], k, CH, Skin.argb(0x50, Skin.accent.af()));
                g.rect(b[0] + k - 1, b[1], 3, CH, Skin.accent.af());
            }
            g.alpha = 1f;
        }
        graphics.disableScissor();
        int max = maxScroll(), view = bottom() - top();
        if (max > 0) {
            int h = view * view / (view + max);
            g.rect(right - 2, top() + (view - h) * scroll / max, 2, h, Skin.DIM);
        }

        int x = width - PAD - TW, y = HEAD + 3;
        g.rect(x, y, TW, TH, Skin.IN_BG);
        String kind = debugPreviewKind();
        if (kind == null) {
            List<String> lines = Rows.wrap(g, I18n.get("profet_settings.ui.preview"), TW - 16, 2);
            for (int i = 0; i < lines.size(); i++)
                g.vanilla(lines.get(i), x + (TW - g.vanillaWidth(lines.get(i))) / 2, y + TH / 2 - 5 + i * 10, Skin.DIM, false);
        } else {
            graphics.enableScissor(x, y, x + TW, y + TH);
            scenes.computeIfAbsent(kind, k -> mod.scenes.get(k).apply(mod)).render(g, ctx, x, y, TW, TH);
            graphics.disableScissor();
        }
        if (pointed == null) return;
        List<String> desc = Rows.wrap(g, pointed.desc, TW, (bottom() - y - TH - 4) / 10);
        for (int i = 0; i < desc.size(); i++) g.vanilla(desc.get(i), x, y + TH + 4 + i * 10, Skin.DIM, false);
    }

    private void form(Gfx g) {
        BugState.Data d = BugState.get();
        if (fromCrash) g.vanilla(I18n.get("profet_settings.bug.crash"), PAD, HEAD + 5, Skin.accent.af(), true);
        for (int i = 0; i < FORM.length; i++) {
            int[] b = box(i);
            g.vanilla(I18n.get("profet_settings.bug." + FORM[i]), PAD, b[1] + 3, Skin.TXT, true);
            if (i == 0 || i >= 5) {
                String mine = d.mod;
                for (ModDef m : mods) if (m.id.equals(d.mod)) mine = m.name;
                g.box(b[0], b[1], b[2], b[3], i == 0 ? mine : Setting.onOff(i == 5 ? d.mods : d.logs), i > 0 && (i == 5 ? d.mods : d.logs));
                continue;
            }
            g.frame(b[0], b[1], b[2], b[3], i == field ? Skin.accent.af() : Skin.BLACK);
            g.rect(b[0], b[1], b[2], b[3], Skin.IN_BG);
            // The end of the text, where typing goes, stays in view.
            List<String> lines = Rows.wrap(g, text(d, i) + (i == field ? "_" : ""), b[2] - 6, Integer.MAX_VALUE);
            lines = lines.subList(Math.max(0, lines.size() - LINES[i]), lines.size());
            for (int k = 0; k < lines.size(); k++) g.vanilla(lines.get(k), b[0] + 3, b[1] + 3 + k * 10, Skin.TXT, false);
        }
        // Beside the send button, between it and the back button.
        List<String> said = Rows.wrap(g, sent, width - 2 * PAD - 128, 2);
        for (int k = 0; k < said.size(); k++)
            g.vanilla(said.get(k), width - PAD - 64 - g.vanillaWidth(said.get(k)), height - FOOT + 14 - 5 * said.size() + 10 * k, Skin.TXT, false);
    }

    /** Form item i's box: x, y, w, h. */
    int[] box(int i) {
        int y = HEAD + 5 + (fromCrash ? 12 : 0);
        for (int k = 0; k < i; k++) y += LINES[k] * 10 + 8;
        int x = PAD + LABEL;
        return new int[] {x, y, i == 0 ? 2 * CW : i >= 5 ? CW : width - PAD - x, LINES[i] * 10 + 4};
    }

    private static String text(BugState.Data d, int i) {
        return switch (i) {
            case 1 -> d.title;
            case 2 -> d.what;
            case 3 -> d.steps;
            default -> d.expected;
        };
    }

    /** Sets the text of the field being typed in, and saves the draft. */
    private void edit(String t) {
        BugState.Data d = BugState.get();
        switch (field) {
            case 1 -> d.title = t;
            case 2 -> d.what = t;
            case 3 -> d.steps = t;
            default -> d.expected = t;
        }
        BugState.save();
    }

    private int top() {
        return HEAD + 3 + (ProfetSettings.lockAll != null ? 14 : 0);
    }

    private int bottom() {
        return height - FOOT;
    }

    private int listRight() {
        return width - PAD - TW - PAD;
    }

    /** The list at the present scroll: each group's title, then a row for each of its settings. */
    private List<Row> rows() {
        List<Row> out = new ArrayList<>();
        int y = top() - scroll;
        for (ModDef.Group grp : mod.groups) {
            out.add(new Row(null, grp.title(), y));
            y += GROUP;
            for (Setting s : grp.items()) {
                out.add(new Row(s, s.label, y));
                y += ROW;
            }
        }
        return out;
    }

    private int maxScroll() {
        List<Row> r = rows();
        return Math.max(0, r.get(r.size() - 1).y + ROW + scroll - bottom());
    }

    private Row row(String key) {
        return rows().stream().filter(r -> r.s != null && r.s.key.equals(key)).findFirst().orElse(null);
    }

    /** A row's control: x, y. */
    private int[] control(Row r) {
        return new int[] {listRight() - 3 - CW, r.y + (ROW - CH) / 2};
    }

    private static boolean inside(int x, int y, int bx, int by, int bw, int bh) {
        return x >= bx && y >= by && x < bx + bw && y < by + bh;
    }

    @Override
    public void mouseMoved(int x, int y) {
        mx = x;
        my = y;
        point();
    }

    /** The setting under the mouse becomes the one pointed at; off the rows the last one stays. */
    private void point() {
        if (bug || !inside(mx, my, PAD, top(), listRight() - PAD, bottom() - top())) return;
        for (Row r : rows()) if (r.s != null && my >= r.y && my < r.y + ROW) pointed = r.s;
    }

    @Override
    public boolean mouseClicked(int x, int y, int button) {
        mouseMoved(x, y);
        if (super.mouseClicked(x, y, button)) return true;
        if (bug) return clickForm(x, y);
        if (!inside(x, y, PAD, top(), listRight() - PAD, bottom() - top())) return false;
        for (Row r : rows()) {
            int[] b = control(r);
            if (r.s == null || !inside(x, y, b[0], b[1], CW, CH)) continue;
            int v = r.s.value();
            // Locked, the controls change nothing.
            if (ProfetSettings.lockAll == null) r.s.change(mod, switch (r.s.kind) {
                case BOOL -> 1 - v;
                case RANGE -> r.s.min + Math.round((r.s.max - r.s.min) * (x - b[0]) / (float) (CW - 1));
                case CHOICE -> v + 1;
            });
            return true;
        }
        return false;
    }

    private boolean clickForm(int x, int y) {
        field = -1;
        for (int i = 0; i < FORM.length; i++) {
            int[] b = box(i);
            if (!inside(x, y, b[0], b[1], b[2], b[3])) continue;
            BugState.Data d = BugState.get();
            switch (i) {
                case 0 -> {
                    // The next mod, by name, that has an issue repository to take the report.
                    List<String> can = mods.stream().filter(m -> !m.issuesRepo.isEmpty()).map(m -> m.id).toList();
                    d.mod = can.get((can.indexOf(d.mod) + 1) % can.size());
                }
                case 5 -> d.mods = !d.mods;
                case 6 -> d.logs = !d.logs;
                default -> {
                    field = i;
                    return true;
                }
            }
            BugState.save();
            return true;
        }
        return false;
    }

    @Override
    public boolean mouseScrolled(int x, int y, double amount) {
        if (bug) return false;
        scroll = Math.max(0, Math.min(maxScroll(), scroll - (int) Math.round(amount * ROW)));
        point();
        return true;
    }

    @Override
    public boolean keyPressed(String key) {
        if (!bug || field < 0 || !key.equals("backspace")) return super.keyPressed(key);
        String t = text(BugState.get(), field);
        if (!t.isEmpty()) edit(t.substring(0, t.length() - 1));
        return true;
    }

    @Override
    public boolean charTyped(char c) {
        if (!bug || field < 0) return false;
        edit(text(BugState.get(), field) + c);
        return true;
    }
}

package io.github.evmefen.profetsettings;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.resources.language.I18n;
import net.minecraft.network.chat.Component;

/**
 * A toast in the top-right corner of the title screen that slides in from the right and offers
 * a bug report for the mod a recent crash names. Pressing it opens the report via
 * {@link CrashPrompt#open}.
 */
public final class CrashToast extends Button.Plain {

    private static final int PAD = 7;

    private static final int ICON = 20;
    /**
     * Static and never reset, so the slide plays only once per game. A toast rebuilt when the
     * title screen is reopened appears already in place.
     */
    private static double firstShown = -1;

    private final String line1, line2;

    private CrashToast(int x, int y, int w, int h, String line1, String line2, Screen parent) {
        super(x, y, w, h, Component.literal(line1 + " " + line2), b -> CrashPrompt.open(parent),
                Button.DEFAULT_NARRATION);
        this.line1 = line1;
        this.line2 = line2;
    }

    /** Built only while a crash naming an installed mod is pending, otherwise there's no toast. */
    public static CrashToast create(Screen screen, int sw) {
        if (!CrashPrompt.pending()) return null;
        var font = Minecraft.getInstance().font;
        String l1 = I18n.get("profet_settings.crash.toast", CrashPrompt.modName());
        String l2 = I18n.get("profet_settings.crash.toast2");
        // Pads, icon, the wider text line, then trailing pad less 4. For example, 14 + 20 + 7 +
        // text + 7 - 4 = text width + 44.
        int w = PAD * 2 + ICON + PAD + Math.max(font.width(l1), font.width(l2)) + PAD - 4;
        int h = PAD * 2 + 20;
        // Anchored 6 from the right and top edges of a screen sw wide.
        return new CrashToast(sw - w - 6, 6, w, h, l1, l2, screen);
    }

    @Override
    protected void extractContents(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        // The slide is timed from the first frame this toast is drawn.
        if (firstShown < 0) firstShown = Motion.now();
        // The slide starts 250 after the first frame and runs over 320, both in Motion.now()
        // units.
        float eased = Motion.SOFT.at(Motion.progress(firstShown + 250, 320, Motion.now()));
        Gfx g = new Gfx().begin(graphics);
        // Only the drawing is offset: eased 0 puts it width + 12 to the right, off screen, and
        // eased 1 puts it at rest. The click area stays at getX().
        int x = getX() + Math.round((1 - eased) * (getWidth() + 12));
        int y = getY(), w = getWidth(), h = getHeight();
        boolean over = isHovered() || isFocused();

        g.rect(x + 2, y + 3, w, h, 0x66000000);
        g.frame(x, y, w, h, Skin.BLACK);
        g.rect(x, y, w, h, over ? Skin.HEAD : Skin.WIN);

        // An accent stripe along the left edge.
        g.rect(x, y, 3, h, Skin.accent.af());

        g.golem(x + 3 + PAD - 2, y + (h - 26) / 2f, 2);

        int tx = x + 3 + PAD + ICON + PAD - 4;
        g.vanilla(line1, tx, y + PAD, Skin.TXT, true);
        int col = over ? Skin.rgb(0x00F0A566) : Skin.accent.ah();
        g.vanilla(line2, tx, y + PAD + 12, col, true);
        // A one-pixel underline 9 below the second line's top, as wide as its text, shown only on
        // hover or focus.
        if (over) g.fill(tx, y + PAD + 12 + 9, tx + g.vanillaWidth(line2), y + PAD + 12 + 10, col);
    }

}

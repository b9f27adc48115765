package io.github.evmefen.havingablast.client;

import com.mojang.blaze3d.platform.NativeImage;

import io.github.evmefen.havingablast.HavingABlast;
import io.github.evmefen.havingablast.client.config.BlastSettings;
import io.github.evmefen.profetsettings.Preview;
import io.github.evmefen.profetsettings.ProfetSettingsScreen;

import java.awt.image.BufferedImage;
import java.nio.file.Path;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;

/** The mod's settings page on the stand-in game, its preview tile painted at a pinned time. */
final class Page {
    /** Where the page puts its preview tile on a 427 x 240 screen, in GUI pixels. */
    private static final int X = 225, Y = 31, W = 198, H = 150;
    /** The placeholder colours: the stage's backdrop, the sprite sheet and the halo's side sheet. */
    static final int BACKDROP = 0xFF4A5060, SPRITES = 0xFFFFF3C4, HALO = 0xFFFFE0B0;

    final ProfetSettingsScreen screen = (ProfetSettingsScreen) BlastSettings.screen(null);

    Page() {
        screen.init(427, 240);
    }

    /** The stand-in game in a fresh folder, with the mod started as Fabric starts it. */
    static Minecraft start(Path dir) {
        Minecraft mc = new Minecraft(dir.toFile(), 854, 480, 2);
        HavingABlast.init("fabric");
        return mc;
    }

    /** Moves the mouse onto a setting's control, a slider at that fraction of its track. */
    int[] point(String key, float fraction) {
        screen.debugRevealRow(key);
        int[] p = screen.debugPoint(key, fraction);
        screen.debugHover(p[0], p[1]);
        return p;
    }

    Page show(String key) {
        point(key, -1);
        return this;
    }

    void click(String key, float fraction) {
        int[] p = point(key, fraction);
        screen.mouseClicked(p[0], p[1], 0);
    }

    /** The tile at {@code ms} into its loop, as painted at GUI scale 2. */
    BufferedImage tile(float ms) {
        Preview.debugTime = ms;
        GuiGraphicsExtractor g = new GuiGraphicsExtractor();
        screen.extractRenderState(g, -1, -1, 0);
        NativeImage img = new NativeImage(854, 480);
        g.paint(img, 2);
        return img.image().getSubimage(2 * X, 2 * Y, 2 * W, 2 * H);
    }

    /** Pixels of exactly this colour, or (for -1) of any colour but the backdrop. */
    static int count(BufferedImage img, int argb) {
        int n = 0;
        for (int y = 0; y < img.getHeight(); y++)
            for (int x = 0; x < img.getWidth(); x++) {
                int c = img.getRGB(x, y);
                if (argb == -1 ? c != BACKDROP : c == argb) n++;
            }
        return n;
    }

    static int[] pixels(BufferedImage img) {
        return img.getRGB(0, 0, img.getWidth(), img.getHeight(), null, 0, img.getWidth());
    }

    /** How many pixels differ between two pictures of the same size. */
    static int diff(BufferedImage a, BufferedImage b) {
        int[] x = pixels(a), y = pixels(b);
        int n = 0;
        for (int i = 0; i < x.length; i++) if (x[i] != y[i]) n++;
        return n;
    }
}

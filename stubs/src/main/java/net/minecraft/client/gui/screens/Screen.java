package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Tooltip;

/**
 * Stand-in for a game screen: its size in GUI pixels, its widgets, a frame painted on request, and
 * the mouse and keys handed to it. By default clicks go to the widgets and Escape closes the screen.
 * A screen is made once the game is: it takes the game's instance and font when made.
 */
public class Screen {
    protected final Minecraft minecraft = Minecraft.getInstance();
    protected final Font font = minecraft.font;
    public int width, height;
    private final List<AbstractWidget> widgets = new ArrayList<>();

    /** Sizes the screen and builds its widgets afresh. */
    public void init(int width, int height) {
        this.width = width;
        this.height = height;
        widgets.clear();
        init();
    }

    /** Adds the screen's widgets; {@link #width} and {@link #height} are set. */
    protected void init() {}

    /** The widgets, in painting order; widgets added to this list belong to the screen. */
    public List<AbstractWidget> widgets() {
        return widgets;
    }

    protected <T extends AbstractWidget> T addRenderableWidget(T widget) {
        widgets.add(widget);
        return widget;
    }

    /**
     * Paints a frame: a dark backdrop, the screen's own drawing, the widgets, then on a stratum of
     * its own the tooltip of a widget under the mouse.
     */
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        graphics.fill(0, 0, width, height, 0xFF202024);
        extractContents(graphics, mouseX, mouseY, partialTick);
        for (AbstractWidget w : widgets) w.extractRenderState(graphics, mouseX, mouseY, partialTick);
        for (AbstractWidget w : widgets) {
            Tooltip tip = w.getTooltip();
            if (!w.visible || !w.isHovered() || tip == null) continue;
            graphics.nextStratum();
            String text = tip.message().getString();
            int x = Math.min(mouseX + 8, width - font.width(text) - 6), y = Math.max(4, mouseY - 14);
            graphics.fill(x - 3, y - 3, x + font.width(text) + 3, y + 11, 0xF0100010);
            graphics.text(font, text, x, y, 0xFFFFFFFF, true);
        }
    }

    /** The screen's own drawing, under its widgets. */
    protected void extractContents(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {}

    public void mouseMoved(int mouseX, int mouseY) {}

    /** Gives the click to the first widget that takes it, which is then the focused one. */
    public boolean mouseClicked(int mouseX, int mouseY, int button) {
        for (AbstractWidget w : widgets) {
            if (w.mouseClicked(mouseX, mouseY)) {
                // Walks the list as it is after the click, which may have rebuilt it, and then stops.
                for (AbstractWidget o : widgets) o.setFocused(o == w);
                return true;
            }
        }
        return false;
    }

    /** Wheel turns; a positive amount is up. */
    public boolean mouseScrolled(int mouseX, int mouseY, double amount) {
        return false;
    }

    /** A key by its lowercase name ({@code escape}, {@code backspace}, {@code enter}, ...). */
    public boolean keyPressed(String key) {
        if (!key.equals("escape")) return false;
        onClose();
        return true;
    }

    public boolean charTyped(char c) {
        return false;
    }

    public void onClose() {
        minecraft.gui.setScreen(null);
    }
}

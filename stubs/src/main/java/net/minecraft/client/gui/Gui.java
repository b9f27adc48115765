package net.minecraft.client.gui;

import com.mojang.blaze3d.platform.Window;

import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;

/** Stand-in for the game's GUI holder: the screen that is open now, or none, and the painting of a frame. */
public class Gui {
    private Screen screen;

    /** Runs after a screen opened with {@link #setScreen} has built its widgets: a host's hook for the loaders' screen-init events. */
    public Consumer<Screen> afterInit = s -> {};

    /** Opens {@code screen}, sized to the window in GUI pixels; null closes the open one. */
    public void setScreen(Screen screen) {
        this.screen = screen;
        if (screen == null) return;
        Window w = Minecraft.getInstance().getWindow();
        screen.init(w.getGuiScaledWidth(), w.getGuiScaledHeight());
        afterInit.accept(screen);
    }

    public Screen screen() {
        return screen;
    }

    /** Paints a frame of the open screen, with the mouse at (mouseX, mouseY) in GUI pixels, into the main render target. */
    public void render(int mouseX, int mouseY) {
        Minecraft mc = Minecraft.getInstance();
        GuiGraphicsExtractor graphics = new GuiGraphicsExtractor();
        if (screen != null) screen.extractRenderState(graphics, mouseX, mouseY, 0f);
        graphics.paint(mc.gameRenderer.mainRenderTarget().image(), mc.getWindow().getGuiScale());
    }
}

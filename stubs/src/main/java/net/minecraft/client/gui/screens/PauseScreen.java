package net.minecraft.client.gui.screens;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;

/**
 * Stand-in for the game's pause menu: a column of 204-wide buttons and, under it, a row of 20x20
 * ones. Back to Game closes the menu and the last wide button goes to the title screen; the others
 * do nothing here.
 */
public class PauseScreen extends Screen {
    @Override
    protected void init() {
        int x = (width - 204) / 2, y = height / 4 + 8;
        wide(x, y, "Back to Game", b -> minecraft.gui.setScreen(null));
        wide(x, y + 24, "Options...", b -> {});
        wide(x, y + 48, "Save and Quit to Title", b -> minecraft.gui.setScreen(new TitleScreen()));
        String[] small = {"?", "!", "i"};
        for (int i = 0; i < small.length; i++)
            addRenderableWidget(new Button.Plain((width - 68) / 2 + i * 24, y + 72, 20, 20,
                    Component.literal(small[i]), b -> {}, Button.DEFAULT_NARRATION));
    }

    private void wide(int x, int y, String label, Button.OnPress press) {
        addRenderableWidget(new Button.Plain(x, y, 204, 20, Component.literal(label), press, Button.DEFAULT_NARRATION));
    }

    @Override
    protected void extractContents(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        graphics.text(font, "Game Menu", (width - font.width("Game Menu")) / 2, height / 4 - 10, 0xFFFFFFFF, true);
    }
}

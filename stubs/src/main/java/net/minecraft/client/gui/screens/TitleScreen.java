package net.minecraft.client.gui.screens;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;

/** Stand-in for the game's title screen: a title and a column of the game's buttons, which here do nothing. */
public class TitleScreen extends Screen {
    @Override
    protected void init() {
        String[] labels = {"Singleplayer", "Multiplayer", "Options...", "Quit Game"};
        for (int i = 0; i < labels.length; i++)
            addRenderableWidget(new Button.Plain((width - 200) / 2, height / 4 + 24 + i * 24, 200, 20,
                    Component.literal(labels[i]), b -> {}, Button.DEFAULT_NARRATION));
    }

    @Override
    protected void extractContents(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        graphics.text(font, "Title Screen", (width - font.width("Title Screen")) / 2, height / 4 - 4, 0xFFFFFFFF, true);
    }
}

package net.minecraft.client.gui.components;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;

/** Stand-in for the game's button: a widget that runs its action when pressed. */
public abstract class Button extends AbstractWidget {
    /** What a button's action is: it gets the button pressed. */
    public interface OnPress {
        void onPress(Button button);
    }

    /** How a button is read aloud; the stand-in reads nothing aloud, so it is only handed over. */
    public interface CreateNarration {
        Component createNarrationMessage(Component message);
    }

    public static final CreateNarration DEFAULT_NARRATION = message -> message;

    private final OnPress onPress;

    protected Button(int x, int y, int width, int height, Component message, OnPress onPress, CreateNarration narration) {
        super(x, y, width, height, message);
        this.onPress = onPress;
    }

    @Override
    protected void onClick() {
        onPress.onPress(this);
    }

    /** A plain button: a grey box, lighter under the mouse and darker when inactive, with its message centred. */
    public static class Plain extends Button {
        public Plain(int x, int y, int width, int height, Component message, OnPress onPress, CreateNarration narration) {
            super(x, y, width, height, message, onPress, narration);
        }

        @Override
        protected void extractContents(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
            Font font = Minecraft.getInstance().font;
            int x = getX(), y = getY(), w = getWidth(), h = getHeight();
            graphics.fill(x, y, x + w, y + h, isHovered() && active ? 0xFFFFFFFF : 0xFF000000);
            graphics.fill(x + 1, y + 1, x + w - 1, y + h - 1, !active ? 0xFF2C2C2C : isHovered() ? 0xFF7A7A8A : 0xFF56565E);
            String text = getMessage().getString();
            graphics.text(font, text, x + (w - font.width(text)) / 2, y + (h - 8) / 2,
                    active ? 0xFFFFFFFF : 0xFFA0A0A0, true);
        }
    }
}

package net.minecraft.client.gui;

/** Stand-in for the game's font: a fixed 9 pixel line height and a width of 6 pixels a character. */
public class Font {
    public final int lineHeight = 9;

    public int width(String text) {
        return text.length() * 6;
    }
}

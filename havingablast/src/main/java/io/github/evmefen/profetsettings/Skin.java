package io.github.evmefen.profetsettings;

/** The library's palette. */
public final class Skin {
    private Skin() {}

    /** The accent colours: {@code af} for fills and stripes, {@code ah} for highlighted text. */
    record Accent(int af, int ah) {}

    static final int BLACK = 0xFF000000;
    /** Window background, and the same hovered or in a header. */
    static final int WIN = 0xFF2B2A33, HEAD = 0xFF3A3844;
    /** Text, and dimmed text. */
    static final int TXT = 0xFFE8E4F0, DIM = 0xFF9A96A8;
    /** The panel inside a window, behind rows and previews. */
    public static final int IN_BG = 0xFF1E1D24;

    static Accent accent = new Accent(0xFFF0A566, 0xFFD08850);

    /** An opaque colour from its red, green and blue. */
    static int rgb(int rgb) {
        return 0xFF000000 | (rgb & 0xFFFFFF);
    }

    public static int argb(int alpha, int rgb) {
        return (alpha & 0xFF) << 24 | (rgb & 0xFFFFFF);
    }
}

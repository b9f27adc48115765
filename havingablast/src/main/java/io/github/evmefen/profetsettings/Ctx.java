package io.github.evmefen.profetsettings;

/** What a preview is drawn with besides the graphics: the sizes the screen uses. */
public final class Ctx {
    /** Sizes: {@code fs} is the font height in GUI pixels. */
    public static final class Sz {
        public final int fs;

        Sz(int fs) {
            this.fs = fs;
        }
    }

    public final Sz sz;

    Ctx(int fontSize) {
        sz = new Sz(fontSize);
    }
}

package io.github.evmefen.havingablast.demo;

import java.nio.file.Path;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.client.Minecraft;

/**
 * Drives the demo from the client tick: the Forge rejoin first, then the settings-screen shots
 * while {@code -Dhavingablast.demo.ui} or {@code -Dhavingablast.demo.dense} asks for them. Checks
 * are printed as they pass or fail, and the frames are written under {@link #OUT}.
 */
public final class Director {
    /** Where the demo writes its frames: {@code habdemo/} in the game directory. */
    static final Path OUT = Minecraft.getInstance().gameDirectory.toPath().resolve("habdemo");
    /** Writes the frames off the render thread. */
    static final Executor WRITER = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "habdemo writer");
        t.setDaemon(true);
        return t;
    });
    /** Frames queued for writing and not yet written. */
    static final AtomicInteger pending = new AtomicInteger();
    public static final boolean UI = System.getProperty("havingablast.demo.ui") != null
            || System.getProperty("havingablast.demo.dense") != null;
    private static int passed, failed;
    private static boolean reported;

    private Director() {}

    static void check(String name, boolean ok, String detail) {
        if (ok) passed++;
        else failed++;
        System.out.println("[habdemo] " + (ok ? "PASS " : "FAIL ") + name + ": " + detail);
    }

    /** Called at the end of every client tick. */
    public static void tick(Minecraft mc) {
        if (Rejoin.tick(mc) || !UI || UiShots.done) return;
        UiShots.frame(mc);
    }

    /** True once the asked-for shots are taken and written; prints the tally once. */
    public static boolean done() {
        if (!UiShots.done || pending.get() > 0) return false;
        if (!reported) System.out.println("[habdemo] checks: " + passed + " passed, " + failed + " failed");
        reported = true;
        return true;
    }
}

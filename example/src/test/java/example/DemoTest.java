/*
 * Runs the mod's screenshot demo through Host's Fabric start with standard output captured, then
 * checks the demo's log lines and one frame it wrote to disk.
 */
package example;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.github.evmefen.havingablast.demo.Director;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The screenshot demo, asked for as the README says, drives the real screen through its shots. */
class DemoTest {
    @Test
    void demoWritesFramesAndPassesItsChecks(@TempDir Path dir) throws IOException {
        // Set before Host.start loads the mod; it names the demo's shots, and the asserts below
        // look for a PASS line for each.
        System.setProperty("havingablast.demo.ui", "pops,delay-off");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PrintStream was = System.out;
        // Captured so the PASS and FAIL lines can be searched; the finally block restores the real
        // stream even when a frame throws.
        System.setOut(new PrintStream(out, true));
        try {
            Host.start(dir, false);
            // Capped at 5000 frames so a demo that never finishes ends the loop; the asserts then
            // fail.
            for (int i = 0; i < 5000 && !Director.done(); i++) Host.frame();
        } finally {
            System.setOut(was);
        }
        String log = out.toString();
        assertTrue(log.contains("PASS shows_pops") && log.contains("PASS shows_delay-off"), log);
        assertFalse(log.contains("FAIL"), log);
        assertTrue(Files.exists(dir.resolve("habdemo/ui/pops-00150.png")));
    }
}

/*
 * Starts Host once under Fabric, in a shared temporary game directory that already holds an
 * hour-old crash report whose stack names a mod class. The tests then drive the title screen's
 * crash toast, the Mod Menu config page, the pause-menu button and the blast repair through Host's
 * input lines.
 */
package example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.github.evmefen.profetsettings.CrashToast;
import io.github.evmefen.profetsettings.ProfetSettings;
import io.github.evmefen.profetsettings.ProfetSettingsScreen;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.TitleScreen;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The start as a Fabric player meets it, with a crash report from an hour ago naming the mod. */
class FabricStartTest {
    @TempDir
    static Path dir;

    @BeforeAll
    static void start() throws IOException {
        // The report is in place before Host.start, so it exists whenever the start looks for it;
        // the toast test expects a CrashToast on the title screen.
        Path report = Files.createDirectories(dir.resolve("crash-reports")).resolve("crash-1.txt");
        Files.writeString(report, "java.lang.IllegalStateException\n\tat io.github.evmefen.havingablast.client.Blasts.tick\n");
        Files.setLastModifiedTime(report, FileTime.fromMillis(System.currentTimeMillis() - 3_600_000));
        Host.start(dir, false);
    }

    @Test
    void titleScreenToastOpensTheBugReportForTheCrash() throws IOException {
        Host.act("open title");
        TitleScreen title = assertInstanceOf(TitleScreen.class, Minecraft.getInstance().gui.screen());
        // Clicks the centre of the first CrashToast widget; orElseThrow fails the test when none
        // was added.
        Walk.clickOn(title.widgets().stream().filter(w -> w instanceof CrashToast).findFirst().orElseThrow());
        assertInstanceOf(ProfetSettingsScreen.class, Minecraft.getInstance().gui.screen());
    }

    @Test
    void modMenuOpensTheSettingsPageWithTheLoadersVersion() throws IOException {
        Walk.open("config");
        assertEquals("1.0.0", ProfetSettings.modVersion("havingablast"));
        assertEquals("Fabric", ProfetSettings.env().loaderName());
        assertTrue(ProfetSettings.env().mods().stream().anyMatch(m -> m.id().equals("havingablast")));
    }

    @Test
    void pauseMenuGolemOpensTheSettings() throws IOException {
        Walk.golem();
    }

    @Test
    void aBlastInTheWorldIsRepaired() throws IOException {
        Walk.repair();
    }
}

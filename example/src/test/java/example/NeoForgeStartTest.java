package example;

import static org.junit.jupiter.api.Assertions.assertEquals;

import io.github.evmefen.havingablast.HavingABlast;
import io.github.evmefen.profetsettings.ProfetSettings;

import java.io.IOException;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The start under NeoForge: the mod constructed by the loader, its page, the pause-menu button and the blast repair. */
class NeoForgeStartTest {
    @Test
    void neoforgeLoadsTheModAndItsScreens(@TempDir Path dir) throws IOException {
        Host.start(dir, true);
        assertEquals("neoforge", HavingABlast.loader());
        Walk.open("config");
        assertEquals("1.0.0", ProfetSettings.modVersion("havingablast"));
        assertEquals("NeoForge", ProfetSettings.env().loaderName());
        Walk.golem();
        Walk.repair();
    }
}

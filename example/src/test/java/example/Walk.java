package example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;

import io.github.evmefen.havingablast.Config;

import io.github.evmefen.profetsettings.ProfetSettingsScreen;

import java.io.IOException;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.resources.language.I18n;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Blocks;

/** Drives the host as a player would, through its input lines. */
final class Walk {
    private Walk() {}

    static void clickOn(AbstractWidget w) throws IOException {
        Host.act("click " + (w.getX() + w.getWidth() / 2) + " " + (w.getY() + w.getHeight() / 2));
    }

    /** The settings page opened as the player opens it. */
    static ProfetSettingsScreen open(String what) throws IOException {
        Host.act("open " + what);
        return assertInstanceOf(ProfetSettingsScreen.class, Minecraft.getInstance().gui.screen());
    }

    /** The pause menu's golem button, pressed: it opens the settings. */
    static void golem() throws IOException {
        Host.act("open pause");
        String tip = I18n.get("profet_settings.ui.profetButton");
        clickOn(Minecraft.getInstance().gui.screen().widgets().stream()
                .filter(w -> w.getTooltip() != null && w.getTooltip().message().getString().equals(tip))
                .findFirst().orElseThrow());
        assertInstanceOf(ProfetSettingsScreen.class, Minecraft.getInstance().gui.screen());
    }

    /** A creeper blast in a new world: the hole is back a second after, rebuilt on the loader's server tick. */
    static void repair() throws IOException {
        Config.get().repairDelaySeconds = 1;
        Host.act("world");
        Host.act("blast creeper 0.5 1 0.5");
        BlockPos middle = new BlockPos(0, 0, 0);
        assertEquals(Blocks.AIR.defaultBlockState(), Minecraft.getInstance().level.getBlockState(middle));
        Host.act("frames 80");
        assertEquals(Blocks.STONE.defaultBlockState(), Minecraft.getInstance().level.getBlockState(middle));
    }
}

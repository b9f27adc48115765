package io.github.evmefen.havingablast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.client.Minecraft;

/**
 * The player's settings, kept in config/havingablast.json under the game directory. The field
 * initialisers are the defaults; a field missing from the file keeps its default.
 */
public final class Config {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    private static Config live;

    /** An id from Styles.IDS; an unknown one reads as halo. */
    public String style = "halo";
    public boolean visuals = true;
    /** 50 to 150 percent. */
    public int intensity = 100;
    public boolean pops = true;
    /** 100 to 4000 flying pieces at once. */
    public int maxDebris = 1000;
    public boolean repairAnimation = true;
    public boolean creeperRepair = true;
    /** Off by default: TNT is often used on purpose. */
    public boolean tntRepair = false;
    public boolean bedRepair = true;
    public boolean anchorRepair = true;
    public boolean crystalRepair = true;
    public boolean fireballRepair = true;
    public boolean witherRepair = true;
    /** 1 to 300 seconds from the blast to the rebuild. */
    public int repairDelaySeconds = 30;
    /** 25 to 400 percent; 100 rebuilds a small hole in about 2 s. */
    public int repairSpeed = 100;

    private static Path file() {
        return Minecraft.getInstance().gameDirectory.toPath().resolve("config").resolve("havingablast.json");
    }

    /** The live config, read from disk on the first call; a missing or unreadable file gives the defaults. */
    public static synchronized Config get() {
        if (live != null) return live;
        Path f = file();
        try {
            // Gson gives null for an empty file, which also falls back to the defaults.
            if (Files.isRegularFile(f)) live = GSON.fromJson(Files.readString(f, StandardCharsets.UTF_8), Config.class);
            else HavingABlast.LOG.info("Having a Blast: no {}, using the defaults", f);
        } catch (Exception e) {
            HavingABlast.LOG.warn("Having a Blast: cannot read {}, using the defaults: {}", f, e.toString());
        }
        if (live == null) live = new Config();
        return live;
    }

    /** Writes the whole live config to disk. */
    public static synchronized void save() {
        Path f = file();
        try {
            Files.createDirectories(f.getParent());
            Files.writeString(f, GSON.toJson(get()), StandardCharsets.UTF_8);
        } catch (Exception e) {
            HavingABlast.LOG.error("Having a Blast: cannot save {}", f, e);
        }
    }
}

package net.minecraft.client;

import com.mojang.blaze3d.platform.Window;

import java.io.File;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.client.worldselection.WorldOpenFlows;
import net.minecraft.server.MinecraftServer;

/**
 * Stand-in for the game client: one instance, whose game directory, window size and GUI scale the
 * host sets. It holds the open screen, the options, the textures and the main render target; it has
 * no world unless the host gives it a level or opens a singleplayer world.
 */
public class Minecraft {
    private static Minecraft instance;

    public File gameDirectory;
    public final Font font = new Font();
    public final Gui gui = new Gui();
    public final Options options = new Options();
    public ClientLevel level;
    public Object player;
    public GameRenderer gameRenderer;
    private final Window window;
    private final TextureManager textures = new TextureManager();
    private final BlockRenderDispatcher blocks = new BlockRenderDispatcher();
    private MinecraftServer singleplayerServer;

    public Minecraft(File gameDirectory, int width, int height, int guiScale) {
        this.gameDirectory = gameDirectory;
        this.window = new Window(width, height);
        this.gameRenderer = new GameRenderer(width, height);
        options.guiScale().set(guiScale);
        resizeGui();
        instance = this;
    }

    public static Minecraft getInstance() {
        return instance;
    }

    public Window getWindow() {
        return window;
    }

    /** Applies the GUI scale option to the window. */
    public void resizeGui() {
        window.setGuiScale(options.guiScale().get());
    }

    /** Runs a task on the client's thread; the stand-in has one thread, so at once. */
    public void execute(Runnable task) {
        task.run();
    }

    public TextureManager getTextureManager() {
        return textures;
    }

    public BlockRenderDispatcher getBlockRenderer() {
        return blocks;
    }

    /** Leaves the world. */
    public void disconnect() {
        level = null;
        player = null;
        singleplayerServer = null;
    }

    /** Opens a new singleplayer world: its integrated server starts, and the client shows its level. */
    public void openSingleplayer() {
        singleplayerServer = new MinecraftServer();
        level = new ClientLevel();
    }

    /** The integrated server of the singleplayer world the client is in; null in none. */
    public MinecraftServer getSingleplayerServer() {
        return singleplayerServer;
    }

    public WorldOpenFlows createWorldOpenFlows() {
        return new WorldOpenFlows();
    }
}

package example;

import com.mojang.blaze3d.platform.NativeImage;
import com.terraformersmc.modmenu.api.ModMenuApi;

import io.github.evmefen.havingablast.demo.Director;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.function.Supplier;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.Minecraft;
import net.minecraft.client.Screenshot;
import net.minecraft.client.gui.screens.PauseScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.ScreenEvent;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;
import net.neoforged.neoforge.common.NeoForge;

/**
 * The start: does what the loader, Mod Menu and the game do for the mod, on the stand-ins, and no
 * more. {@code Host [GAME_DIR] [neoforge]} loads the mod as Fabric does (or as NeoForge does), opens
 * the title screen, then takes one action a line from standard input:
 * {@code open title|pause|config}, {@code hover X Y}, {@code click X Y}, {@code scroll X Y AMOUNT},
 * {@code type TEXT}, {@code key NAME}, {@code frames N}, {@code shot FILE}, {@code quit}. With
 * {@code -Dhavingablast.demo.ui} the mod's screenshot demo drives the screen instead.
 */
public final class Host {
    private static Minecraft mc;
    private static Runnable tick;
    private static Supplier<Screen> config;
    private static int mouseX, mouseY;

    private Host() {}

    public static void main(String[] args) throws Exception {
        start(Path.of(args.length > 0 && !args[0].equals("neoforge") ? args[0] : "run"), List.of(args).contains("neoforge"));
        if (Director.UI) {
            while (!Director.done()) frame();
        } else {
            BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
            for (String line; (line = in.readLine()) != null && !line.strip().equals("quit"); ) {
                act(line.strip());
                Screen now = mc.gui.screen();
                System.out.println("> " + line.strip() + " | screen: " + (now == null ? "none" : now.getClass().getSimpleName()));
            }
        }
        System.exit(0);
    }

    /** Sets up the game on {@code dir}, loads the mod as the loader does, and opens the title screen. */
    static void start(Path dir, boolean neoforge) throws IOException {
        // Bug reports go to the endpoint stand-in on this machine unless a run says otherwise.
        if (System.getProperty("profet_settings.reportUrl") == null)
            System.setProperty("profet_settings.reportUrl", "http://127.0.0.1:8765/v1/report");
        Files.createDirectories(dir);
        mc = new Minecraft(dir.toAbsolutePath().toFile(), 854, 480, 2);
        config = neoforge ? neoforge() : fabric();
        mc.gui.setScreen(new TitleScreen());
    }

    /** One action, as read from a line of input. */
    static void act(String line) throws IOException {
        String[] w = line.split(" ");
        Screen s = mc.gui.screen();
        switch (w[0]) {
            case "open" -> mc.gui.setScreen(switch (w[1]) {
                case "title" -> new TitleScreen();
                case "pause" -> new PauseScreen();
                default -> config.get();
            });
            case "hover" -> move(s, w);
            case "click" -> {
                if (move(s, w)) s.mouseClicked(mouseX, mouseY, 0);
            }
            case "scroll" -> {
                if (move(s, w)) s.mouseScrolled(mouseX, mouseY, Double.parseDouble(w[3]));
            }
            case "type" -> line.substring(4).strip().chars().forEach(c -> {
                if (mc.gui.screen() != null) mc.gui.screen().charTyped((char) c);
            });
            case "key" -> {
                if (s != null) s.keyPressed(w[1]);
            }
            case "frames" -> {
                for (int i = Integer.parseInt(w[1]); i > 0; i--) frame();
            }
            case "shot" -> {
                frame();
                try (NativeImage img = Screenshot.takeScreenshot(mc.gameRenderer.mainRenderTarget())) {
                    img.writeToFile(Path.of(w[1]));
                }
            }
            default -> System.out.println("Unknown action: " + line);
        }
    }

    /** Loads the mod as Fabric does: main, then client entrypoints; its config screen through Mod Menu's factory. */
    private static Supplier<Screen> fabric() {
        FabricLoader loader = FabricLoader.getInstance();
        mc.gui.afterInit = s -> ScreenEvents.AFTER_INIT.invoker().afterInit(mc, s, s.width, s.height);
        tick = () -> ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(mc);
        loader.getEntrypoints("main", ModInitializer.class).forEach(ModInitializer::onInitialize);
        loader.getEntrypoints("client", ClientModInitializer.class).forEach(ClientModInitializer::onInitializeClient);
        ModMenuApi menu = loader.getEntrypoints("modmenu", ModMenuApi.class).get(0);
        return () -> menu.getModConfigScreenFactory().create(mc.gui.screen());
    }

    /** Loads the mod as NeoForge does: constructs its client mod classes; its config screen through the extension point. */
    private static Supplier<Screen> neoforge() {
        mc.gui.afterInit = s -> NeoForge.EVENT_BUS.post(new ScreenEvent.Init.Post(s, s.widgets(), s.widgets()::add));
        tick = () -> NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
        ModList.get().loadMods(Dist.CLIENT);
        ModContainer mod = ModList.get().getModContainerById("havingablast").orElseThrow();
        return () -> mod.getCustomExtension(IConfigScreenFactory.class).orElseThrow().createScreen(mod, mc.gui.screen());
    }

    /** Moves the mouse to the action's X Y; false when no screen is open. */
    private static boolean move(Screen s, String[] w) {
        mouseX = Integer.parseInt(w[1]);
        mouseY = Integer.parseInt(w[2]);
        if (s != null) s.mouseMoved(mouseX, mouseY);
        return s != null;
    }

    /** One frame: the client tick, then the open screen painted. */
    static void frame() {
        tick.run();
        mc.gui.render(mouseX, mouseY);
    }
}

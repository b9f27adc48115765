package io.github.evmefen.profetsettings;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.language.I18n;

/** Sends the bug-report draft to {@link ProfetSettings#reportEndpoint}. */
final class BugReport {
    private BugReport() {
    }

    /**
     * Posts the draft for its mod, one of {@code mods}: the typed text, the environment and the latest
     * log as the draft's options say, and, for a page opened from the crash toast, the crash report
     * when it names the mod. A sent draft is emptied, a failed one kept. Returns the outcome as the
     * page shows it.
     */
    static String send(List<ModDef> mods, boolean fromCrash) {
        BugState.Data d = BugState.get();
        Path game = Minecraft.getInstance().gameDirectory.toPath();
        JsonObject r = new JsonObject();
        r.addProperty("mod", d.mod);
        r.addProperty("version", ProfetSettings.modVersion(d.mod));
        r.addProperty("repo", mods.stream().filter(m -> m.id.equals(d.mod)).map(m -> m.issuesRepo).findFirst().orElse(""));
        r.addProperty("title", d.title);
        r.addProperty("what", d.what);
        r.addProperty("steps", d.steps);
        r.addProperty("expected", d.expected);
        try {
            if (d.mods) {
                ProfetSettings.EnvInfo env = ProfetSettings.env();
                r.addProperty("loader", env.loaderName());
                r.addProperty("loaderVersion", env.loaderVersion());
                r.add("mods", new Gson().toJsonTree(env.mods()));
            }
            // A game folder without a log yet sends the report without one.
            Path log = game.resolve("logs").resolve("latest.log");
            if (d.logs && Files.exists(log)) r.addProperty("log", Files.readString(log));
            if (fromCrash && CrashPrompt.reportNames(d.crashSeen, d.mod))
                r.addProperty("crash", Files.readString(game.resolve("crash-reports").resolve(d.crashSeen)));
            HttpResponse<String> a = HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(ProfetSettings.reportEndpoint))
                    .timeout(Duration.ofSeconds(5)).header("Content-Type", "application/json")
                    .POST(HttpRequest.BodyPublishers.ofString(r.toString())).build(), HttpResponse.BodyHandlers.ofString());
            if (a.statusCode() != 200) throw new IOException("HTTP " + a.statusCode());
            int n = JsonParser.parseString(a.body()).getAsJsonObject().get("number").getAsInt();
            d.title = d.what = d.steps = d.expected = "";
            BugState.save();
            ProfetSettings.LOG.info("Bug report sent as number {}", n);
            return I18n.get("profet_settings.bug.sent", n);
        } catch (Exception e) {
            ProfetSettings.LOG.warn("Could not send the bug report: {}", e.toString());
            return I18n.get("profet_settings.bug.failed", e.toString());
        }
    }
}

package io.github.evmefen.profetsettings;

import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;

/**
 * When the last crash report names one of the registered mods, offer to report it.
 *
 * <p>Scans once for a recent report from before this session, matches it against the mods that
 * have an issue repository, and remembers the file so it is offered only once.
 */
public final class CrashPrompt {

    /**
     * 24 h in milliseconds: 24 * 60 * 60 * 1000 = 86,400,000.
     */
    private static final long MAX_AGE_MS = 24L * 60 * 60 * 1000;

    private static boolean scanned;
    private static boolean handled;
    private static String modId, modName;

    private CrashPrompt() {
    }

    /** True while a crash naming a registered mod should be offered. */
    public static synchronized boolean pending() {
        scan();
        // The scan runs lazily on the first call and only once per session, until rescanForTest.
        return modId != null && !handled;
    }

    public static synchronized String modName() {
        return modName == null ? "" : modName;
    }

    /** Open the bug-report page for the mod the crash names. */
    public static synchronized void open(Screen parent) {
        // Without a matching crash this does nothing, and the offer is not marked handled.
        if (modId == null) return;
        handled = true;
        Minecraft.getInstance().gui.setScreen(ProfetSettings.crashReport(parent, modId));
    }

    /** Dismissed: don't ask again in this session. */
    public static synchronized void dismiss() {
        handled = true;
    }

    /** Forget everything, so the next check scans again. */
    public static synchronized void rescanForTest() {
        scanned = false;
        handled = false;
        modId = null;
        modName = null;
    }

    /** When this game started, so a crash from a previous session can be told from one from this one. */
    static long sessionStart() {
        try {
            return ManagementFactory.getRuntimeMXBean().getStartTime();
        } catch (Throwable t) {
            // Without the runtime bean, the current time is used. That is later than the real
            // start, so reports written earlier in this session can pass the window check.
            return System.currentTimeMillis();
        }
    }

    private static void scan() {
        if (scanned) return;
        // Set before any work, so an early return or an exception still stops the scan from
        // running again on every pending() call.
        scanned = true;
        try {
            Path dir = Minecraft.getInstance().gameDirectory.toPath().resolve("crash-reports");
            if (!Files.isDirectory(dir)) return;

            long start = sessionStart();
            Path newest;
            try (Stream<Path> files = Files.list(dir)) {
                newest = files
                        .filter(f -> f.getFileName().toString().endsWith(".txt") && Files.isRegularFile(f))
                        .filter(f -> {
                            long m = mtime(f);
                            // Only reports from before this session and at most 24 h older than
                            // its start. For example, a start at 100,000,000 ms admits times from
                            // 13,600,000 up to 99,999,999.
                            return m < start && m >= start - MAX_AGE_MS;
                        })
                        .max(Comparator.comparingLong(CrashPrompt::mtime))
                        .orElse(null);
            }
            if (newest == null) return;

            String name = newest.getFileName().toString();
            BugState.Data st = BugState.get();
            // This file was already offered in an earlier session, whether it was accepted or
            // refused.
            if (name.equals(st.crashSeen)) return;

            String head = head(newest);
            // mods() is sorted by name, so when a report names several mods, the first by name
            // wins.
            for (ModDef m : ProfetSettings.mods()) {
                // A mod without an issue repository can't take a report, so it is never offered.
                if (m.issuesRepo.isEmpty()) continue;
                if (!names(head, m.id)) continue;
                modId = m.id;
                modName = m.name;
                // Remember the file even if the offer is refused, so it is asked about only once.
                st.crashSeen = name;
                BugState.save();
                ProfetSettings.LOG.info("Crash report {} names {}: offering a bug report", name, m.id);
                return;
            }
        } catch (Throwable t) {
            // Never let this stop the game from starting.
            ProfetSettings.LOG.warn("Crash report scan failed: {}", t.toString());
        }
    }

    /** The same test, run against a report chosen by file name in the crash-reports folder. */
    static boolean reportNames(String fileName, String modId) {
        if (fileName.isEmpty()) return false; // None attached: nothing names the mod
        try {
            return names(head(Minecraft.getInstance().gameDirectory.toPath()
                    .resolve("crash-reports").resolve(fileName)), modId);
        } catch (Exception e) {
            // A missing or unreadable file counts as not naming the mod.
            return false;
        }
    }

    private static long mtime(Path f) {
        try {
            return Files.getLastModifiedTime(f).toMillis();
        } catch (Exception e) {
            // 0 puts a file whose time can't be read far outside the 24-hour window, so it is
            // filtered out.
            return 0L;
        }
    }

    // The bracketed and braced tags a loader appends to stack frames, such as jar names and
    // transformer lists; stripped so they don't name mods that merely touched the code.
    private static final Pattern FRAME_TAGS =
            Pattern.compile("\\s~?\\[[^\\]]*\\]|\\s\\{[^}]*\\}?");

    /** Whether the lowercased report text names {@code modId}, with or without its underscores. */
    static boolean names(String head, String modId) {
        String id = modId.toLowerCase(Locale.ROOT);
        // Both sides are lowercase. For example, the id "My_Mod" matches "my_mod" or "mymod".
        return head.contains(id) || head.contains(id.replace("_", ""));
    }

    /** The part of a report worth searching, read from a file. */
    static String head(Path f) throws IOException {
        return head(Files.readAllLines(f, StandardCharsets.UTF_8));
    }

    /**
     * The searchable part of a report, lowercased: everything before the detailed walkthrough,
     * without the transformer audit block and with the tags stripped from stack frames.
     */
    static String head(List<String> lines) {
        StringBuilder sb = new StringBuilder();
        boolean audit = false;
        for (String l : lines) {
            if (l.startsWith("A detailed walkthrough of the error")) break;
            // The transformer audit lists every transformed class and would name unrelated mods.
            if (l.startsWith("Transformer Audit:")) { audit = true; continue; }
            if (audit) {
                // Blank and indented lines belong to the audit block.
                if (l.isEmpty() || l.charAt(0) == ' ') continue;
                audit = false;
            }
            // Only stack-frame lines lose their tags; other lines keep bracketed text.
            if (l.stripLeading().startsWith("at ")) l = FRAME_TAGS.matcher(l).replaceAll("");
            sb.append(l).append('\n');
            // The cap is checked after appending, so the result can run one line past 200,000
            // characters.
            if (sb.length() > 200_000) break;
        }
        return sb.toString().toLowerCase(Locale.ROOT);
    }
}

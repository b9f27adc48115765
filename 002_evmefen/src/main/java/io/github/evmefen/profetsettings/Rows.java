package io.github.evmefen.profetsettings;

import java.util.ArrayList;
import java.util.List;

/** Text layout helpers. */
public final class Rows {
    private Rows() {}

    /** {@code text} broken at spaces into lines at most {@code maxWidth} wide; past {@code maxLines} the last line ends in "...". */
    public static List<String> wrap(Gfx g, String text, int maxWidth, int maxLines) {
        List<String> out = new ArrayList<>();
        if (maxLines < 1) return out;
        String line = "";
        for (String word : text.split(" ")) {
            String next = line.isEmpty() ? word : line + " " + word;
            if (line.isEmpty() || g.vanillaWidth(next) <= maxWidth) {
                line = next;
                continue;
            }
            out.add(line);
            line = word;
        }
        if (!line.isEmpty()) out.add(line);
        if (out.size() > maxLines) {
            List<String> cut = new ArrayList<>(out.subList(0, maxLines));
            String last = cut.get(maxLines - 1);
            while (!last.isEmpty() && g.vanillaWidth(last + "...") > maxWidth) last = last.substring(0, last.length() - 1);
            cut.set(maxLines - 1, last + "...");
            return cut;
        }
        return out;
    }
}

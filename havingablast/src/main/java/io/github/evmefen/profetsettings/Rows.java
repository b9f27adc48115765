package io.github.evmefen.profetsettings;

import java.util.ArrayList;
import java.util.List;

/** Text layout helpers. */
public final class Rows {
    private Rows() {}

    /** {@code text} broken at spaces (a word wider than a line, at the edge) into lines at most {@code maxWidth} wide; past {@code maxLines} the last line ends in "...". */
    public static List<String> wrap(Gfx g, String text, int maxWidth, int maxLines) {
        List<String> out = new ArrayList<>();
        if (maxLines < 1) return out;
        String line = "";
        for (String word : text.split(" ")) {
            // A word wider than a line starts a line of its own and is broken where it meets the edge.
            while (word.length() > 1 && g.vanillaWidth(word) > maxWidth) {
                int k = 1;
                while (k + 1 < word.length() && g.vanillaWidth(word.substring(0, k + 1)) <= maxWidth) k++;
                if (!line.isEmpty()) out.add(line);
                out.add(word.substring(0, k));
                line = "";
                word = word.substring(k);
            }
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

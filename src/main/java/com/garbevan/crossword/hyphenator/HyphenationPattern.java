package com.garbevan.crossword.hyphenator;

import com.garbevan.crossword.App;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A language's hyphenation patterns, read from the app's assets (hyphen/CODE.dic, in the format of
 * Debian's hyphen packages) on first use. lookup itself only names the language, so it is cheap.
 */
public class HyphenationPattern {

    private static final Map<String, HyphenationPattern> patterns = new ConcurrentHashMap<>();

    final String code;
    int leftMin = 2;
    int rightMin = 2;

    private HyphenationPattern(String code) {
        this.code = code;
    }

    public static HyphenationPattern lookup(String code) {
        return patterns.computeIfAbsent(code, HyphenationPattern::new);
    }

    /**
     * TeX patterns such as "hy3ph", read anew on each call (Hyphenator keeps what it builds from
     * them). Two patterns with the same letters are merged, keeping the higher digit at each place.
     */
    List<String> getPatterns() {
        Map<String, int[]> merged = new LinkedHashMap<>();
        try (InputStream stream = App.getContext().getAssets().open("hyphen/" + code + ".dic")) {
            String charset = ReadLine(stream).trim();
            BufferedReader reader = new BufferedReader(new InputStreamReader(stream, Charset.forName(charset)));
            String line;
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                if (line.startsWith("\\hyphenation"))
                    break;
                if (line.startsWith("LEFTHYPHENMIN"))
                    leftMin = Integer.parseInt(line.split("\\s+")[1]);
                else if (line.startsWith("RIGHTHYPHENMIN"))
                    rightMin = Integer.parseInt(line.split("\\s+")[1]);
                if (line.isEmpty() || line.startsWith("%") || line.startsWith("#") || line.contains("/") || line.contains("}")
                        || Character.isUpperCase(line.charAt(0)))
                    continue;
                String letters = line.replaceAll("[0-9]", "");
                int[] digits = merged.computeIfAbsent(letters, key -> new int[key.length() + 1]);
                int place = 0;
                for (char c : line.toCharArray()) {
                    if (Character.isDigit(c))
                        digits[place] = Math.max(digits[place], c - '0');
                    else
                        place++;
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException("No hyphenation patterns for " + code, e);
        }
        List<String> loaded = new ArrayList<>();
        for (Map.Entry<String, int[]> entry : merged.entrySet()) {
            StringBuilder pattern = new StringBuilder();
            String letters = entry.getKey();
            for (int i = 0; i <= letters.length(); i++) {
                if (entry.getValue()[i] > 0)
                    pattern.append(entry.getValue()[i]);
                if (i < letters.length())
                    pattern.append(letters.charAt(i));
            }
            loaded.add(pattern.toString());
        }
        return loaded;
    }

    /**
     * The first line names the charset of the rest, so it is read byte by byte.
     */
    private static String ReadLine(InputStream stream) throws IOException {
        StringBuilder line = new StringBuilder();
        int c;
        while ((c = stream.read()) != -1 && c != '\n')
            line.append((char) c);
        return line.toString();
    }
}

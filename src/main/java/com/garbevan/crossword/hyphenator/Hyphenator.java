package com.garbevan.crossword.hyphenator;

import io.github.nianna.api.HyphenatorProperties;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * One hyphenator per language. Hands the work on to io.github.nianna's Hyphenator, built on first
 * use from the language's patterns.
 */
public class Hyphenator {

    private static final Map<HyphenationPattern, Hyphenator> hyphenators = new ConcurrentHashMap<>();
    private static final Pattern WORD = Pattern.compile("\\p{L}+");

    private final HyphenationPattern pattern;
    private io.github.nianna.api.Hyphenator engine;

    private Hyphenator(HyphenationPattern pattern) {
        this.pattern = pattern;
    }

    public static Hyphenator getInstance(HyphenationPattern pattern) {
        return hyphenators.computeIfAbsent(pattern, Hyphenator::new);
    }

    /**
     * Positions in text, ascending and at least 1: a soft hyphen goes before index pos-1. For
     * "hyphenation" in EN_US that gives [3, 7], that is hy-phen-ation.
     */
    public List<Integer> hyphenate(String text) {
        List<Integer> positions = new ArrayList<>();
        Matcher word = WORD.matcher(text);
        while (word.find()) {
            for (int index : engine().hyphenateToken(word.group().toLowerCase(Locale.ROOT)).hyphenIndexes())
                positions.add(word.start() + index + 1);
        }
        return positions;
    }

    private synchronized io.github.nianna.api.Hyphenator engine() {
        if (engine == null) {
            List<String> patterns = pattern.getPatterns();
            engine = new io.github.nianna.api.Hyphenator(patterns, new HyphenatorProperties(pattern.leftMin, pattern.rightMin));
        }
        return engine;
    }
}

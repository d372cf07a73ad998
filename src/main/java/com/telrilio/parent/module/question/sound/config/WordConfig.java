/*
 * Builds a JSON object that maps IPA symbols to their refText spellings from a fixed table,
 * creating a new object on each call. Each row is a symbol followed by its refText. Because put
 * replaces an existing key, a symbol listed twice would keep its later value.
 */
package com.telrilio.parent.module.question.sound.config;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Phonetic symbols (without the slashes) and the refText that en.alpha.score takes for each.
 */
public class WordConfig {
    /**
     * Symbols made of several characters, such as tʃ or eɪ, are single keys, so a lookup needs the
     * whole symbol.
     */
    private static final String[][] SYMBOLS = {
            {"iː", "ee"}, {"ɪ", "i"}, {"e", "e"}, {"æ", "ae"}, {"ɑː", "ar"}, {"ɒ", "o"},
            {"ɔː", "or"}, {"ʊ", "u"}, {"uː", "oo"}, {"ʌ", "uh"}, {"ɜː", "er"}, {"ə", "a"},
            {"eɪ", "ay"}, {"aɪ", "ai"}, {"ɔɪ", "oy"}, {"əʊ", "oh"}, {"aʊ", "ow"}, {"ɪə", "ear"},
            {"eə", "air"}, {"ʊə", "ure"}, {"p", "p"}, {"b", "b"}, {"t", "t"}, {"d", "d"},
            {"k", "k"}, {"g", "g"}, {"f", "f"}, {"v", "v"}, {"θ", "th"}, {"ð", "dh"},
            {"s", "s"}, {"z", "z"}, {"ʃ", "sh"}, {"ʒ", "zh"}, {"tʃ", "ch"}, {"dʒ", "j"},
            {"m", "m"}, {"n", "n"}, {"ŋ", "ng"}, {"h", "h"}, {"l", "l"}, {"r", "r"},
            {"j", "y"}, {"w", "w"}
    };

    public static JSONObject getMapJSONObject() {
        JSONObject map = new JSONObject();
        try {
            for (String[] symbol : SYMBOLS) {
                // JSONObject.put throws only for a null key or a non-finite number, and this table
                // holds only non-null strings, so the catch below is not reached.
                map.put(symbol[0], symbol[1]);
            }
        } catch (JSONException ignored) {
        }
        return map;
    }
}

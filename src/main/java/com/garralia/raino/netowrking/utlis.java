package com.garralia.raino.netowrking;

public class utlis {

    /**
     * The text after the first start up to the next end. An empty start means from the
     * beginning; "" when either is not found.
     */
    public static String GetTextbetween(String source, String start, String end) {
        // For example, ("a[b]c", "[", "]") gives "b", and ("abc", "[", "]") gives "".
        int from = source.indexOf(start);
        if (from < 0) {
            return "";
        }
        from += start.length();
        // The end is looked for only after the start, so an earlier end is skipped.
        int to = source.indexOf(end, from);
        if (to < 0) {
            return "";
        }
        return source.substring(from, to);
    }
}

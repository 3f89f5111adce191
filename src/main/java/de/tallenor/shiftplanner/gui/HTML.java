package de.tallenor.shiftplanner.gui;

public class HTML {

    private HTML() {
    }

    /**
     * Makes a text safe for the exported page. Every character above 127 becomes a numeric entity,
     * so the page is plain ASCII and reads right whatever charset it was written with.
     */
    public static String escape(String text) {
        StringBuilder sb = new StringBuilder(text.length());
        // Walks code points rather than chars, so a character beyond the BMP becomes one entity
        // instead of two surrogate halves.
        text.codePoints().forEach(c -> {
            switch (c) {
                case '&' -> sb.append("&amp;");
                case '<' -> sb.append("&lt;");
                case '>' -> sb.append("&gt;");
                case '"' -> sb.append("&quot;");
                default -> {
                    // Example: ü is code point 252 and is written as &#252;.
                    if (c > 127) sb.append("&#").append(c).append(';');
                    else sb.appendCodePoint(c);
                }
            }
        });
        return sb.toString();
    }
}

package info.renmeren.bdbmember.util;

/**
 * Text helpers.
 */
public class StringUtil {

    /**
     * Puts the first letter of each space-separated word in upper case, e.g. "asha rao" becomes
     * "Asha Rao"; the other letters stay as they are.
     */
    public static String toCamelCase(String text) {
        if (text == null || text.isEmpty()) {
            return text;
        }
        StringBuilder builder = new StringBuilder(text.length());
        boolean wordStart = true;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (Character.isWhitespace(c)) {
                wordStart = true;
                builder.append(c);
            } else if (wordStart) {
                builder.append(Character.toUpperCase(c));
                wordStart = false;
            } else {
                builder.append(c);
            }
        }
        return builder.toString();
    }
}

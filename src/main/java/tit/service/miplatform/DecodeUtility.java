/*
 * Reverses a digit-based encoding. A five-digit prefix gives an index and a key, and the rest is
 * read in three-digit groups, each offset by its position. The group at the index is checked
 * against the key, and the groups are then mapped back to characters. Input that fails any check
 * is returned unchanged.
 */
package tit.service.miplatform;

import tit.util.TitUtility;

public class DecodeUtility {

    /**
     * Null input, input shorter than five characters, or input whose first five characters are not
     * all digits is returned as is.
     */
    public static String getSqlmapDecode(String s) {
        if (TitUtility.isNull(s) || s.length() < 5) {
            return s;
        } else {
            for (int i = 0; i < 5; i++) {
                char ch = s.charAt(i);
                if (ch < '0' || ch > '9') {
                    return s;
                }
            }

            int bit;
            int key;
            try {
                bit = Integer.parseInt(s.substring(0, 2));
                key = Integer.parseInt(s.substring(2, 5));
            } catch (NumberFormatException ex) {
                return s;
            }

            int[] values = DecodeUtility.getAsciiCodes(s.substring(5));
            if (values == null) {
                return s;
            }

            // Passes only when values[bit] equals 2*key-33; for example, key 40 needs the indexed
            // group to hold 47.
            int chVal = 33 + values[bit] - key;
            if (key != chVal) {
                return s;
            }

            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < values.length; i++) {
                sb.append(getCharset(key, values[i]));
            }
            return sb.toString();
        }
    }

    public static int getBaseAscii(String s) {
        if (s == null || s.equals("")) {
            return -1;
        } else {
            return (int)s.charAt(0);
        }
    }

    public static int[] getAsciiCodes(String s) {
        // A length that is not a multiple of three yields null, which getSqlmapDecode treats as
        // "not encoded".
        if (s.length() % 3 != 0) {
            return null;
        }
        int n = s.length() / 3;
        int[] values = new int[n];
        int start = 0;
        int end = 3;
        for (int i = 0; i < n; i++) {
            // Each group is reduced by its position, so "065066" gives {65, 65}.
            values[i] = Integer.parseInt(s.substring(start, end)) - i;
            start += 3;
            end += 3;
        }
        return values;
    }

    private static char getCharset(int bit, int value) {
        if (value < 0) {
            return ' ';
        }
        // Inverse of the offset, e.g. bit 40 and value 65 give char 58.
        char ch = (char)(value + 33 - bit);
        return ch;
    }
}

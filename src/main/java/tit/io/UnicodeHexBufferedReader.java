package tit.io;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;

/**
 * <code>BufferedReader</code>를 확장하여 <code>String</code>을 읽을 때
 * 유니코드문자열을 문자로 변환한다. <br>
 * 스트링으로 <code>&#92;uFFFF</code> 를 읽으면 <code>0xFFFF</code>형식으로
 * 변환된다.
 * 
 */
public class UnicodeHexBufferedReader extends BufferedReader {
    /**
     * Create a buffering character-input stream that uses a default-sized
     * input buffer.
     *
     * @param in  A Reader
     */
    public UnicodeHexBufferedReader(Reader in) {
        super(in);
    }

    /**
     * Create a buffering character-input stream that uses an input buffer of
     * the specified size.
     *
     * @param in   A Reader
     * @param sz   Input-buffer size
     */
    public UnicodeHexBufferedReader(Reader in, int sz) {
        super(in, sz);
    }

    /**
     * Reads a line of text. A line is considered to be terminated by any one
     * of a line feed ('\n'), a carriage return ('\r'), or a carriage return
     * followed immediately by a linefeed.
     *
     * @return     A String containing the contents of the line, not including
     *             any line-termination characters, or null if the end of the
     *             stream has been reached
     * @exception  java.io.IOException  If an I/O error occurs
     */
    public String readLine() throws IOException {
        // Null at end of stream is returned unchanged. Otherwise escapes in the line are decoded
        // by convertString.
        String line = super.readLine();
        if (line != null)
            line = convertString(line);
        return line;
    }

    /**
     * String의 한글을 Hexa값으로 변경.<br>
     * {@link #convertString(String)}의 반대 기능을 제공함.
     * @return String - Hexa로 변경된 String 값을 반환함. 
     */
    public String readLineInverse() throws IOException {
        String line = super.readLine();
        if (line != null)
            line = convertUnicode(line);
        return line;
    }

    public static String convertUnicode(String inString) {
        String outString = null;

        if (inString != null) {
            int len = inString.length();
            StringBuffer buf = new StringBuffer(len * 6);
            char aChar;

            for (int i = 0; i < len; i++) {
                aChar = inString.charAt(i);
                //		'\'    ,    'u'
                buf.append('\\');
                buf.append('u');
                // Mask for the top hex digit. Shifting it right four bits per pass picks digits
                // from most to least significant.
                int mostSignificant = 0xf000;

                //Hex 값 4자릿수 만큼...
                for (int j = 0; j < 4; j++) {
                    // j번째 4비트를 골라 최상위 4비트 자리로 옮긴다.
                    int signValue = aChar & (mostSignificant >> j * 4);
                    // Example for 0x0041 at j = 2: the mask 0x00f0 gives 0x0040, and shifting left
                    // 8 gives 0x4000, so '4' is written. All 16 values have a case, so each pass
                    // appends exactly one digit.
                    switch (signValue << j * 4) {
                        case 0x0000:
                            buf.append('0');
                            break;
                        case 0x1000:
                            buf.append('1');
                            break;
                        case 0x2000:
                            buf.append('2');
                            break;
                        case 0x3000:
                            buf.append('3');
                            break;
                        case 0x4000:
                            buf.append('4');
                            break;
                        case 0x5000:
                            buf.append('5');
                            break;
                        case 0x6000:
                            buf.append('6');
                            break;
                        case 0x7000:
                            buf.append('7');
                            break;
                        case 0x8000:
                            buf.append('8');
                            break;
                        case 0x9000:
                            buf.append('9');
                            break;
                        case 0xa000:
                            buf.append('a');
                            break;
                        case 0xb000:
                            buf.append('b');
                            break;
                        case 0xc000:
                            buf.append('c');
                            break;
                        case 0xd000:
                            buf.append('d');
                            break;
                        case 0xe000:
                            buf.append('e');
                            break;
                        case 0xf000:
                            buf.append('f');
                            break;
                    }
                }
            }
            outString = buf.toString();
        }

        return outString;
    }

    /**
     * inString에 지정된 문자열에서 Escape문자를 Unicode 문자로 바꾼다.
     * <ul>
     * <li><code>\\uXXXX</code> &rarr; <code>unicode character</code>
     * <li><code>\\n</code> &rarr; <code>new line</code>
     * <li><code>\\t</code> &rarr; <code>tab</code>
     * </ul>
     * <code>inString</code>가 <code>null</code>인 경우는 그대로 반환한다.
     * Escape에 문제가 있는 경우에는 {@link IllegalArgumentException}이 발생한다.
     */
    public static String convertString(String inString) {
        // Null in gives null out.
        String out = null;

        if (inString != null) {
            int len = inString.length();
            StringBuffer outBuffer = new StringBuffer(len);
            for (int i = 0; i < len;) {
                char aChar = inString.charAt(i++);
                // A backslash starts an escape only when at least two chars follow it. Otherwise
                // the backslash and what follows are copied unchanged.
                if (aChar == '\\' && len - 1 > i) {
                    aChar = inString.charAt(i++);
                    if (aChar == 'u') {
                        int value = 0;

                        for (int j = 0; j < 4; j++) {
                            aChar = inString.charAt(i++);

                            switch (aChar) {
                                case '0' :
                                case '1' :
                                case '2' :
                                case '3' :
                                case '4' :
                                case '5' :
                                case '6' :
                                case '7' :
                                case '8' :
                                case '9' :
                                    value = (value << 4) + aChar - '0';
                                    break;
                                case 'a' :
                                case 'b' :
                                case 'c' :
                                case 'd' :
                                case 'e' :
                                case 'f' :
                                    value = (value << 4) + 10 + aChar - 'a';
                                    break;
                                case 'A' :
                                case 'B' :
                                case 'C' :
                                case 'D' :
                                case 'E' :
                                case 'F' :
                                    value = (value << 4) + 10 + aChar - 'A';
                                    break;
                                default :
                                    throw new IllegalArgumentException(
                                        "Failed to convert unicode char is "
                                            + aChar);
                            }
                        }
                        outBuffer.append((char) value);
                    } else {
                        // t, r, n and f map to control chars, and a doubled backslash to one
                        // backslash. For any other char the backslash is dropped and the char is
                        // kept, so "\q" yields "q".
                        if (aChar == 't') {
                            aChar = '\t';
                        } else if (aChar == 'r') {
                            aChar = '\r';
                        } else if (aChar == 'n') {
                            aChar = '\n';
                        } else if (aChar == 'f') {
                            aChar = '\f';
                        } else if (aChar == '\\'){
                            aChar = '\\';
                        }
                        outBuffer.append(aChar);
                    }
                } else {
                    outBuffer.append(aChar);
                }
            }
            out = outBuffer.toString();
        }

        return out;
    }
}

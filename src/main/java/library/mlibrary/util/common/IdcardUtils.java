/*
 * Checks a resident ID string by its format, its embedded birthday and, for 18 characters, a
 * weighted checksum. validateCard trims and upper-cases the input. It accepts 15 digits with a
 * valid birthday, or 17 digits plus a digit or X whose birthday and check character match.
 * isBirthday parses dates strictly.
 */
package library.mlibrary.util.common;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Chinese resident ID number check: 18 digits with birthday and checksum, or the old 15 digits.
 */
public class IdcardUtils {
    private static final int[] WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    private static final char[] CHECK_CODES = {'1', '0', 'X', '9', '8', '7', '6', '5', '4', '3', '2'};

    public static boolean validateCard(String idCard) {
        if (idCard == null) {
            return false;
        }
        String card = idCard.trim().toUpperCase(Locale.US);
        if (card.matches("\\d{15}")) {
            // Positions 6 to 11 hold the birthday as yyMMdd, and the century is taken as 19.
            return isBirthday("19" + card.substring(6, 12));
        }
        if (!card.matches("\\d{17}[\\dX]") || !isBirthday(card.substring(6, 14))) {
            return false;
        }
        // Each of the first 17 digits is multiplied by the weight at the same index, and the sum
        // mod 11 indexes CHECK_CODES; for example, a sum of 23 gives index 1 and expects '0' as
        // the last character.
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (card.charAt(i) - '0') * WEIGHTS[i];
        }
        return CHECK_CODES[sum % 11] == card.charAt(17);
    }

    /**
     * A real yyyyMMdd date from 1900 up to today.
     */
    private static boolean isBirthday(String yyyyMMdd) {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.US);
        // Strict parsing makes an impossible day such as 0230 fail instead of rolling over.
        format.setLenient(false);
        try {
            Date date = format.parse(yyyyMMdd);
            return !date.after(new Date()) && Integer.parseInt(yyyyMMdd.substring(0, 4)) >= 1900;
        } catch (ParseException e) {
            return false;
        }
    }
}

/*
 * Compares phone numbers while ignoring formatting and allowing for a short prefix on either side,
 * so a sender's address can be matched to a stored number.
 */
package pl.bralelix.android.micracontrol;

public class PhoneNumberHelper {

    /**
     * Keeps only '+' and the digits 0 to 9, so "+48 600-100-200" becomes "+48600100200".
     */
    public static String getUnformatPhoneNumber(String number) {
        StringBuilder sb = new StringBuilder();
        for (int i=0; i<number.length(); i++) {
            char ch = number.charAt(i);
            if (ch=='+' || (ch>='0' && ch<='9')) {
                sb.append(ch);
            }
        }
        return sb.toString();
    }

    public static boolean compare (String number1, String number2) {

        Log.i(PhoneNumberHelper.class.getName(), "Compare : " + number1 + " with " + number2);
        String n1 = getUnformatPhoneNumber(number1);
        String n2 = getUnformatPhoneNumber(number2);
        if (n1.equals(n2)) {
            Log.i(PhoneNumberHelper.class.getName(), "Match (equals): " + n1 + " == " + n2);
            return true;
        }
        // Numbers whose lengths differ by more than three never match. Otherwise, one number being
        // a suffix of the other is enough, so "600100200" matches "+48600100200" (a difference of
        // 3).
        if (Math.abs(n1.length() - n2.length()) > 3) {
            return false;
        }
        if (n1.endsWith(n2)) {
            Log.i(PhoneNumberHelper.class.getName(), "Match (n1.endsWith(n2): " + n1 + " == " + n2);
            return true;
        }
        if (n2.endsWith(n1)) {
            Log.i(PhoneNumberHelper.class.getName(), "Match (n2.endsWith(n1): " + n1 + " == " + n2);
            return true;
        }
        return false;
    }
}

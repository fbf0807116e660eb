// Stand-in for the card payment provider (a billing service), which can't be had here: it checks
// the card it is given (Luhn check on the number, an expiry month not yet past, a 3-4 digit CVC)
// and answers a one-time token for it or a refusal with a message; it approves nothing unchecked.
// The app gets a one-time reference in place of each CVC.
package cardprovider;

import java.util.Calendar;
import java.util.UUID;

public class CardProvider {

    /** A token with the card's brand and last four digits, or a refusal: no token, and a message. */
    public static class Result {
        public final String token;
        public final String brand;
        public final String last4;
        public final String message;

        Result(String token, String brand, String last4, String message) {
            this.token = token;
            this.brand = brand;
            this.last4 = last4;
            this.message = message;
        }
    }

    /** Spaces in the number are ignored; expiry is MM/YY. */
    public static Result tokenize(String number, String expiry, String cvc) {
        String digits = number == null ? "" : number.replace(" ", "");
        String refusal = !digits.matches("\\d{12,19}") || !passesLuhn(digits) ? "Invalid card number"
                : !isFuture(expiry) ? "Invalid or past expiry date" : !isCvc(cvc) ? "Invalid security code" : null;
        if (refusal != null) {
            return new Result(null, null, null, refusal);
        }
        String brand = digits.startsWith("4") ? "visa" : digits.matches("(5[1-5]|2[2-7]).*") ? "mastercard"
                : digits.matches("(50|5[6-9]|6).*") ? "maestro" : "other";
        return new Result("card_" + UUID.randomUUID(), brand, digits.substring(digits.length() - 4), null);
    }

    /** A one-time reference in place of the CVC; null when it is not 3-4 digits. */
    public static String encryptCvv(String cvc) {
        return isCvc(cvc) ? "cvc_" + UUID.randomUUID() : null;
    }

    private static boolean isCvc(String cvc) {
        return cvc != null && cvc.matches("\\d{3,4}");
    }

    private static boolean passesLuhn(String digits) {
        int sum = 0;
        for (int i = 0; i < digits.length(); i++) {
            int d = (digits.charAt(digits.length() - 1 - i) - '0') * (i % 2 + 1);
            sum += d > 9 ? d - 9 : d;
        }
        return sum % 10 == 0;
    }

    /** A card is good through the last day of its expiry month. */
    private static boolean isFuture(String expiry) {
        if (expiry == null || !expiry.trim().matches("(0[1-9]|1[0-2])/\\d{2}")) {
            return false;
        }
        String[] parts = expiry.trim().split("/");
        Calendar now = Calendar.getInstance();
        return (2000 + Integer.parseInt(parts[1])) * 12 + Integer.parseInt(parts[0]) - 1
                >= now.get(Calendar.YEAR) * 12 + now.get(Calendar.MONTH);
    }
}

/* Stand-in for the AltBeacon library's beacon identifier: one part of a beacon's id (a UUID or a 16-bit number). */
package org.altbeacon.beacon;

import java.util.regex.Pattern;

/**
 * One identifier of a beacon: a UUID (kept in lower case) or a number 0..65535 (written in
 * decimal, as major and minor are). {@link #toString()} gives that text.
 */
public class Identifier {

    private static final Pattern UUID = Pattern.compile(
            "[0-9a-fA-F]{8}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{12}");
    private static final Pattern HEX = Pattern.compile("0x[0-9a-fA-F]+");
    private static final Pattern DECIMAL = Pattern.compile("[0-9]+");

    private final String value;

    private Identifier(String value) {
        this.value = value;
    }

    /**
     * Reads a UUID ("2f234454-cf6d-4a0f-adf2-f4911ba9ffa6"), a decimal number 0..65535 ("17") or a
     * hex number ("0x0011"; up to 4 digits it is a 16-bit number written back in decimal).
     *
     * @throws IllegalArgumentException for any other text
     */
    public static Identifier parse(String text) {
        // A null text throws IllegalArgumentException in this stub, unlike AltBeacon, which throws
        // NullPointerException.
        if (text == null) {
            throw new IllegalArgumentException("Identifier text is null");
        }
        // Only the dashed UUID form is accepted here, while AltBeacon also parses the 32 hex
        // digits without dashes and prints them back with dashes.
        if (UUID.matcher(text).matches()) {
            return new Identifier(text.toLowerCase());
        }
        if (HEX.matcher(text).matches()) {
            String digits = text.substring(2);
            return digits.length() <= 4 ? fromInt(Integer.parseInt(digits, 16)) : new Identifier("0x" + digits.toLowerCase());
        }
        if (DECIMAL.matcher(text).matches() && text.length() <= 5) {
            return fromInt(Integer.parseInt(text));
        }
        throw new IllegalArgumentException("Not a beacon identifier: " + text);
    }

    /** @throws IllegalArgumentException outside 0..65535 */
    public static Identifier fromInt(int number) {
        if (number < 0 || number > 0xFFFF) {
            throw new IllegalArgumentException("Identifier out of range 0..65535: " + number);
        }
        return new Identifier(Integer.toString(number));
    }

    @Override
    public String toString() {
        return value;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Identifier && ((Identifier) o).value.equals(value);
    }

    @Override
    public int hashCode() {
        return value.hashCode();
    }
}

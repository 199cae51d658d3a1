package unnamed;

public final class InputValidator {

    // Prevent instantiation
    private InputValidator() {
    }

    /**
     * Letters of any script, with their vowel signs, and spaces.
     */
    public static boolean isValidName(String name) {
        // matches must cover the whole string, so an empty name, or a name with digits, fails.
        return name.matches("[\\p{L}\\p{M} ]+");
    }

    /**
     * Exactly ten digits.
     */
    public static boolean isValidMobile(String mobile) {
        return mobile.matches("[0-9]{10}");
    }
}

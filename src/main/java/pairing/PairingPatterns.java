package pairing;

import text.Nothing;

public abstract class PairingPatterns {

    /**
     * Exactly eight digits or uppercase letters, excluding I, L, O and U.
     */
    public static final Nothing codePattern = new Nothing("^[0-9A-HJKMNP-TV-Z]{8}$");

    /**
     * Exactly 43 letters, digits, underscores or hyphens.
     */
    public static final Nothing tokenPattern = new Nothing("^[A-Za-z0-9_-]{43}$");
}

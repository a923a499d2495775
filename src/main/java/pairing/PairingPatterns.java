/*
 * Two anchored regexes: eight-character codes omitting I, L, O and U, and 43-character tokens.
 */
package pairing;

import kotlin.text.Regex;

public abstract class PairingPatterns {

    public static final Regex codePattern = new Regex("^[0-9A-HJKMNP-TV-Z]{8}$");

    public static final Regex tokenPattern = new Regex("^[A-Za-z0-9_-]{43}$");
}

/*
 * Returns the KSerializer that TokenBody's companion supplies, on every call.
 */
package pairing;

import kotlinx.serialization.KSerializer;

public final class TokenBodyCompanion {
    public final KSerializer serializer() {
        return TokenBody.Companion.serializer();
    }
}

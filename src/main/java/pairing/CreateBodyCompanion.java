/*
 * Returns the KSerializer that CreateBody's companion supplies, on every call.
 */
package pairing;

import kotlinx.serialization.KSerializer;

public final class CreateBodyCompanion {
    public final KSerializer serializer() {
        return CreateBody.Companion.serializer();
    }
}

/*
 * Returns the KSerializer that CreateResponse's companion supplies, on every call.
 */
package pairing;

import kotlinx.serialization.KSerializer;

public final class CreateResponseCompanion {
    public final KSerializer serializer() {
        return CreateResponse.Companion.serializer();
    }
}

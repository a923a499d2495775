/*
 * Returns the KSerializer that PollResponse's companion supplies, on every call.
 */
package pairing;

import kotlinx.serialization.KSerializer;

public final class PollResponseCompanion {
    public final KSerializer serializer() {
        return PollResponse.Companion.serializer();
    }
}

/*
 * Implemented by snapshot types that flatten their state into a plain list.
 */
package pairing;

import java.util.List;

public interface PairingSnapshot {
    List toSnapshotList();
}

/*
 * Owns one SnapshotStateList, empty when each StateStore is created.
 */
package app.vpn.ui;

import androidx.compose.runtime.snapshots.SnapshotStateList;

public final class StateStore {
   public final SnapshotStateList store = new SnapshotStateList();
}

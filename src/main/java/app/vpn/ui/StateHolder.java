/*
 * Holds one Compose MutableState, null at first, that treats structurally equal values as
 * unchanged.
 */
package app.vpn.ui;

import androidx.compose.runtime.MutableState;
import androidx.compose.runtime.SnapshotStateKt;

public final class StateHolder {
   public final MutableState state;

   public StateHolder() {
      this.state = SnapshotStateKt.mutableStateOf(null, SnapshotStateKt.structuralEqualityPolicy());
   }
}

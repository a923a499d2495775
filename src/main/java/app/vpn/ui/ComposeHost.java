/*
 * Holds a supplier for the current PairingSnapshot and a snapshot waiting to be used, along with a
 * Saver that lets Compose keep the snapshot across state saving.
 */
package app.vpn.ui;

import androidx.compose.runtime.saveable.Saver;
import androidx.compose.runtime.saveable.SaverKt;
import kotlin.jvm.functions.Function0;
import pairing.PairingSnapshot;
import pairing.SnapshotRestoreKt;

public final class ComposeHost {
   public static final Saver<ComposeHost, Object> SAVER;
   public Function0<PairingSnapshot> session;
   public PairingSnapshot pendingSnapshot;

   static {
      // Saves the snapshot of the session shown, if any, as a list; restoring checks it again.
      SAVER = SaverKt.<ComposeHost, Object>Saver(
         (scope, host) -> {
            // With no session, or with a session that yields null, the saver returns null.
            PairingSnapshot snapshot = host.session != null ? host.session.invoke() : null;
            return snapshot != null ? snapshot.toSnapshotList() : null;
         },
         saved -> new ComposeHost(SnapshotRestoreKt.restorePairingSnapshot(saved)));
   }

   /**
    * A restored host gets the restored snapshot as pendingSnapshot and has no session until one is
    * assigned.
    */
   public ComposeHost(PairingSnapshot callback) {
      this.pendingSnapshot = callback;
   }
}

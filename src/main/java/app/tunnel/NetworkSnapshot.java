/*
 * Mutable holder for one network's capabilities and link properties, both of which are null until
 * set.
 */
package app.tunnel;

import android.net.LinkProperties;
import android.net.NetworkCapabilities;

public final class NetworkSnapshot {
   public NetworkCapabilities capabilities = null;

   public LinkProperties linkProperties = null;
}

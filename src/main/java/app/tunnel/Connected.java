package app.tunnel;

public final class Connected implements TunnelState {
   public final long sinceEpochMs;

   public Connected(long sinceEpochMs) {
      this.sinceEpochMs = sinceEpochMs;
   }

   @Override
   public final boolean equals(Object other) {
      if (this == other) {
         return true;
      }
      if (!(other instanceof Connected)) {
         return false;
      }
      Connected connected = (Connected) other;
      // Equality uses only the timestamp, so a state flow ignores a new Connected that carries the
      // same millisecond value as the current one.
      return this.sinceEpochMs == connected.sinceEpochMs;
   }

   @Override
   public final int hashCode() {
      return Long.hashCode(this.sinceEpochMs);
   }

   @Override
   public final String toString() {
      return "Connected(sinceEpochMs=" + this.sinceEpochMs + ")";
   }
}

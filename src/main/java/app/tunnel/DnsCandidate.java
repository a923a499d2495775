/*
 * Value type pairing two network flags with a list of DNS servers. Equality, hashing and toString
 * all cover the same three fields, so equal candidates hash alike.
 */
package app.tunnel;

import java.util.ArrayList;

public final class DnsCandidate {
   public final boolean validated;

   public final boolean cellular;

   /**
    * The list is stored as passed in. equals and hashCode call methods on it, so it must not be
    * null.
    */
   public final ArrayList dnsServers;

   public DnsCandidate(boolean validated, boolean cellular, ArrayList dnsServers) {
      this.validated = validated;
      this.cellular = cellular;
      this.dnsServers = dnsServers;
   }

   @Override
   public final String toString() {
      return "DnsCandidate(validated=" + this.validated + ", cellular=" + this.cellular + ", dnsServers=" + this.dnsServers + ")";
   }

   @Override
   public final int hashCode() {
      // Example: validated true and cellular false give (1231*31 + 1237)*31, and the list's hash
      // is then added.
      int hash = (Boolean.hashCode(this.validated) * 31 + Boolean.hashCode(this.cellular)) * 31;
      return this.dnsServers.hashCode() + hash;
   }

   @Override
   public final boolean equals(Object other) {
      if (this == other) {
         return true;
      }
      if (!(other instanceof DnsCandidate)) {
         return false;
      }
      DnsCandidate candidate = (DnsCandidate) other;
      if (this.validated != candidate.validated) {
         return false;
      }
      if (this.cellular != candidate.cellular) {
         return false;
      }
      if (!this.dnsServers.equals(candidate.dnsServers)) {
         return false;
      }
      return true;
   }
}

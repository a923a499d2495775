/*
 * Wraps a primary comparator and returns its result unless it is 0. On a tie, a second key chosen
 * by kind decides the order.
 */
package app.tunnel;

import java.util.Comparator;

/** Applies [comparator] first and breaks ties by a second key chosen by [kind]. */
public final class ComparatorChain implements Comparator {
   /**
    * This is set at construction, and the one-argument constructor sets it to 1. Values 0 and 1
    * each have their own tie-break, and every other value takes the default branch.
    */
   public final int kind;

   public final Comparator comparator;

   public ComparatorChain(Comparator comparator) {
      this.kind = 1;
      this.comparator = comparator;
   }

   public ComparatorChain(Comparator comparator, int kind) {
      this.kind = kind;
      this.comparator = comparator;
   }

   @Override
   public final int compare(Object first, Object second) {
      switch (this.kind) {
         case 0: {
            // Kind 0 needs the comparator to be a C3.g_2 and both objects to be DnsCandidate. On a
            // tie, the boxed cellular flags are passed to M1.v_2.u.
            int result = ((C3.g_2) this.comparator).compare(first, second);
            return result == 0
                  ? M1.v_2.u(Boolean.valueOf(((DnsCandidate) first).cellular), Boolean.valueOf(((DnsCandidate) second).cellular))
                  : result;
         }
         case 1: {
            int result = this.comparator.compare(first, second);
            if (result == 0) {
               // The casts to E0.n_2 run only on a tie, so non-tied objects never reach them.
               x0.A_2 firstKey = ((E0.n_2) first).c;
               x0.A_2 secondKey = ((E0.n_2) second).c;
               result = x0.A_2.M_3.compare(firstKey, secondKey);
            }

            return result;
         }
         default: {
            // Here the inner comparator must itself be a ComparatorChain, so chains nest. A tie
            // passes the boxed g fields to M1.v_2.u.
            int result = ((ComparatorChain) this.comparator).compare(first, second);
            return result == 0
                  ? M1.v_2.u(Integer.valueOf(((E0.n_2) first).g), Integer.valueOf(((E0.n_2) second).g))
                  : result;
         }
      }
   }
}

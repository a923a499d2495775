/*
 * Checked exception whose message is also kept in a public field, with an optional cause.
 */
package app.tunnel;

public final class TunnelException extends Exception {
   public final String message;

   public TunnelException(String message) {
      super(message, null);
      this.message = message;
   }

   public TunnelException(String message, Throwable cause) {
      super(message, cause);
      this.message = message;
   }
}

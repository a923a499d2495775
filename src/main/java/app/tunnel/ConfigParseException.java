/*
 * A checked exception that carries an optional message.
 */
package app.tunnel;

public final class ConfigParseException extends Exception {
   public ConfigParseException() {
   }

   public ConfigParseException(String message) {
      super(message);
   }
}

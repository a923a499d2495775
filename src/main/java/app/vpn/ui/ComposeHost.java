package app.vpn.ui;

import D.ConfigPair;
import V.DefaultSpecs;
import app.config.ReceiverDispatcher;
import app.vpn.config.ConfigLambda;
import app.vpn.config.ConfigSpec;
import pairing.PairingSnapshot;

public final class ComposeHost {
   public static final ConfigPair DEFAULT_SPEC;
   /**
    * Starts null and is cleared again by DisposableEffectHandler.dispose.
    */
   public ReceiverDispatcher session;
   public PairingSnapshot owner;

   static {
      ConfigSpec spec = new ConfigSpec(7);
      ConfigLambda lambda = new ConfigLambda(28);
      // The value is not used; reading it makes DefaultSpecs initialize first.
      ConfigPair defaults = DefaultSpecs.INSTANCE;
      DEFAULT_SPEC = new ConfigPair(spec, lambda);
   }

   public ComposeHost(PairingSnapshot callback) {
      this.owner = callback;
   }
}

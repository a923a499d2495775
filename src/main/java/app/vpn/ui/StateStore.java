package app.vpn.ui;

import W.ValueStore;

public final class StateStore {
   /**
    * Created with each instance and never reassigned, since the field is final.
    */
   public final ValueStore store = new ValueStore();
}

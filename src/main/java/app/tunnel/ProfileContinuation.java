/*
 * Resume frame for ProfileRepository.loadProfile that keeps an f3.a_2 value, a profile name and a
 * saved object between suspensions.
 */
package app.tunnel;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ProfileContinuation extends ContinuationImpl {
   public Object input;

   public int label;

   public f3.a_2 flow;

   public String profileName;

   public Object savedTunnel;

   public final ProfileRepository controller;

   public ProfileContinuation(ProfileRepository controller, ContinuationImpl completion) {
      super(completion);
      this.controller = controller;
   }

   @Override
   public final Object invokeSuspend(Object input) {
      this.input = input;
      // The sign bit marks a resume, so loadProfile continues from label rather than from its null
      // and false arguments.
      this.label |= Integer.MIN_VALUE;
      return this.controller.loadProfile(null, false, this);
   }
}

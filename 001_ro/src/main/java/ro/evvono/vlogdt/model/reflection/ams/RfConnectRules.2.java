package ro.evvono.vlogdt.model.reflection.ams;

import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.RfTypesResolver;

/**
 * Connect rules declaration.
 * 
 */
public class RfConnectRules extends RfNamedElement {
   private static final long serialVersionUID = 1L;

   public RfConnectRules(String name, boolean local) {
      super(name, local);
   }

   @Override
   public String getSignature(RfTypesResolver typesResolver) {
      // The signature is the keyword, then the printed scope, then the bare name; printScope
      // supplies any qualifier prefix.
      return "connect rules " + printScope() + getName();
   }

}

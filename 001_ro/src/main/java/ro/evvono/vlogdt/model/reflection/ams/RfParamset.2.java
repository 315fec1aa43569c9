package ro.evvono.vlogdt.model.reflection.ams;

import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.RfTypesResolver;

/**
 *
 * A paramset declaration.
 * 
 */
public class RfParamset extends RfNamedElement {
   private static final long serialVersionUID = 1L;

   public RfParamset(String name, boolean local) {
      super(name, local);
   }

   @Override
   public String getSignature(RfTypesResolver typesResolver) {

      // The same keyword, scope, name format as the other declaration signatures.
      return "paramset " + printScope() + getName();
   }

}

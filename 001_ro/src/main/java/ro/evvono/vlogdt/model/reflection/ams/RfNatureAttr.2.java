package ro.evvono.vlogdt.model.reflection.ams;

import ro.evvono.dvt.model.reflection.IRfTypeElement;
import ro.evvono.vlogdt.model.reflection.RfMembersHolder;
import ro.evvono.vlogdt.model.reflection.RfTypesResolver;

/**
 * An attribute of a nature, holding its value.
 * 
 */

public class RfNatureAttr extends RfMembersHolder implements IRfTypeElement {
   private static final long serialVersionUID = 1L;

   private String attrValue;

   public RfNatureAttr(String name, boolean local) {
      super(name, local);
   }

   @Override
   public String getSignature(RfTypesResolver typesResolver) {

      return null;

   }

   /**
    * The value is stored as given; getAccessFunction compares it to the requested access name.
    */
   public void setValue(String value) {
      attrValue = value;

   }

   public String getAttrValue() {
      return attrValue;
   }

}

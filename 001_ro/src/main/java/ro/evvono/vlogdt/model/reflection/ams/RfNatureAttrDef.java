/*
 * Models a nature attribute definition as an RfDefElement subtype that holds no state beyond what
 * its superclass keeps.
 */
package ro.evvono.vlogdt.model.reflection.ams;

import ro.evvono.vlogdt.model.reflection.RfDefElement;
import ro.evvono.vlogdt.model.reflection.RfFileDef;
import ro.evvono.vlogdt.model.reflection.WrapperInfo;

/**
 * Definition of a nature attribute.
 * 
 */
public class RfNatureAttrDef extends RfDefElement {
   private static final long serialVersionUID = 1L;

   public RfNatureAttrDef(RfFileDef fileDef, WrapperInfo wrapperInfo) {
      // The file definition and wrapper info pass straight to the superclass constructor.
      super(fileDef, wrapperInfo);
   }

   // nature attributes have no info

   @Override
   public String getInfo() {
      return null;
   }

}

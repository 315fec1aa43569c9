/*
 * Models a paramset definition as an RfDefElement with no fields of its own and no info text.
 */
package ro.evvono.vlogdt.model.reflection.ams;

import ro.evvono.vlogdt.model.reflection.RfDefElement;
import ro.evvono.vlogdt.model.reflection.RfFileDef;
import ro.evvono.vlogdt.model.reflection.WrapperInfo;

/**
 * Definition of a paramset.
 * 
 */
public class RfParamsetDef extends RfDefElement {
   private static final long serialVersionUID = 1L;

   public RfParamsetDef(RfFileDef fileDef, WrapperInfo wrapperInfo) {
      // Arguments pass to the superclass unchanged.
      super(fileDef, wrapperInfo);
   }

   @Override
   public String getInfo() {
      return null;
   }

}

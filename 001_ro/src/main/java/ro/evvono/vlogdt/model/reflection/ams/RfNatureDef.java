/*
 * Models a nature definition as an RfDefElement that keeps only superclass state and returns null
 * from getInfo.
 */
package ro.evvono.vlogdt.model.reflection.ams;

import ro.evvono.vlogdt.model.reflection.RfDefElement;
import ro.evvono.vlogdt.model.reflection.RfFileDef;
import ro.evvono.vlogdt.model.reflection.WrapperInfo;

/**
 * Definition of a nature.
 * 
 */
public class RfNatureDef extends RfDefElement {
   private static final long serialVersionUID = 1L;

   public RfNatureDef(RfFileDef fileDef, WrapperInfo wrapperInfo) {
      super(fileDef, wrapperInfo);
   }

   @Override
   public String getInfo() {
      // Callers get null and must check for it.
      return null;
   }

}

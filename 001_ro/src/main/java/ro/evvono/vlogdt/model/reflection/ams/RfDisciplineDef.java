/*
 * Models a discipline definition as an RfDefElement that adds no fields and always answers getInfo
 * with null.
 */
package ro.evvono.vlogdt.model.reflection.ams;

import ro.evvono.vlogdt.model.reflection.RfDefElement;
import ro.evvono.vlogdt.model.reflection.RfFileDef;
import ro.evvono.vlogdt.model.reflection.WrapperInfo;

/**
 * Definition of a discipline.
 * 
 */
public class RfDisciplineDef extends RfDefElement {
   private static final long serialVersionUID = 1L;

   public RfDisciplineDef(RfFileDef fileDef, WrapperInfo wrapperInfo) {
      // Both arguments go to the superclass unchanged; nothing else is set here.
      super(fileDef, wrapperInfo);
   }

   // disciplines have no info

   @Override
   public String getInfo() {
      return null;
   }

}

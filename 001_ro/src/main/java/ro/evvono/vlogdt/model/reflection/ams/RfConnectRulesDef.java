/*
 * Models a connect rules definition as an RfDefElement with no state of its own and no info text.
 */
package ro.evvono.vlogdt.model.reflection.ams;

import ro.evvono.vlogdt.model.reflection.RfDefElement;
import ro.evvono.vlogdt.model.reflection.RfFileDef;
import ro.evvono.vlogdt.model.reflection.WrapperInfo;

/**
 * Definition of connect rules.
 * 
 */
public class RfConnectRulesDef extends RfDefElement {
   private static final long serialVersionUID = 1L;

   public RfConnectRulesDef(RfFileDef fileDef, WrapperInfo wrapperInfo) {
      super(fileDef, wrapperInfo);
   }

   @Override
   public String getInfo() {
      // Callers of getInfo must handle null, the only value returned.
      return null;
   }
}

package ro.evvono.vlogdt.model.reflection.ams;

import java.io.Serializable;

/**
 * Parent section of a nature. The values passed to the setters are not kept.
 */

public class NatureParent implements Serializable {
   private static final long serialVersionUID = 1L;

   /**
    * Both setters ignore their arguments, so a parent section carries no name or potential/flow
    * value after parsing.
    */
   public void setName(String name, int startOffset, int endOffset) {

   }

   public void setPotentialOrFlow(String s, int startOffset, int endOffset) {

   }

}

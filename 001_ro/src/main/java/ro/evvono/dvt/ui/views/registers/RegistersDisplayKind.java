/*
 * Two display modes, each with a label equal to its constant name, which getText returns.
 */
package ro.evvono.dvt.ui.views.registers;

public enum RegistersDisplayKind {
   Tree("Tree"),
   List("List");

   private String type;

   RegistersDisplayKind(String type) {
      this.type = type;
   }

   public String getText() {
      return type;
   }

}

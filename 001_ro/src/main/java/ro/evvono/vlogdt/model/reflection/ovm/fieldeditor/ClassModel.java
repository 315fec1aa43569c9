package ro.evvono.vlogdt.model.reflection.ovm.fieldeditor;

import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.parser.RfMacroRefInfo;

/**
 * Field editor model of a class element.
 * 
 */
public class ClassModel extends XVMElementModel implements Cloneable {

   private RfClass rfClass;
   private boolean enabled;

   /**
    * The ClassModel constructor
    * 
    * @param rfClass
    *           the class
    * @param className
    *           the class name
    * @param alias
    *           the alias name
    * @param enabled
    *           if the element is enabled
    * @param deprecated
    *           if the element is deprecated
    * @param customMessage
    *           the custom message
    * @param constants
    *           the FEConstants holder instance
    */
   public ClassModel(RfClass rfClass, String className, String alias, boolean enabled, boolean deprecated, String customMessage, FEConstants constants) {
      // This constructor leaves macroRef unset.
      this.alias = alias;
      this.enabled = enabled;
      this.deprecated = deprecated;
      this.customMessage = customMessage;
      this.rfClass = rfClass;
      this.className = className;
      this.constants = constants;
   }

   /**
    * The ClassModel constructor without custom message; the element is enabled and not deprecated.
    * 
    * @param rfClass
    *           the class
    * @param className
    *           the class name
    * @param macroRef
    *           the macroRef
    * @param alias
    *           the alias name
    * @param constants
    *           the FEConstants holder instance
    */
   public ClassModel(RfClass rfClass, String className, RfMacroRefInfo macroRef, String alias, FEConstants constants) {
      // The custom message is left unset, so getMessage for index 13 returns null until
      // setCustomMessage is called.
      this.alias = alias;
      this.enabled = true;
      this.deprecated = false;
      this.rfClass = rfClass;
      this.macroRef = macroRef;
      this.className = className;
      this.constants = constants;
   }

   public RfClass getRfClass() {
      return rfClass;
   }

   public void setRfClass(RfClass rfClass) {
      this.rfClass = rfClass;
   }

   public void setEnabled(boolean enabled) {
      this.enabled = enabled;
   }

   @Override
   protected void setDirty(boolean dirty) {
      // nothing
   }

   /**
    * Generates a copy of this element.
    * 
    * @return a copy of this element
    */
   public ClassModel copy() {
      // The constructor resets enabled and deprecated, so the current flags and message are copied
      // over afterwards. rfClass, macroRef and constants are shared with the copy, not duplicated.
      ClassModel clone = new ClassModel(rfClass, className, macroRef, this.alias, this.constants);
      clone.setEnabled(enabled);
      clone.setDeprecated(deprecated);
      clone.setCustomMessage(customMessage);
      clone.setClassName(className);
      return clone;
   }

   @Override
   public boolean isEditable() {
      return true;
   }

   @Override
   public String getTitle() {
      return getDisplayName();
   }

   /**
    * Replaces the class name with its mapped name, if any.
    * 
    */
   public void applyNameMapping() {
      // Lookups go through beginToUtilsMap; applyAliasMapping uses the reverse map, so calling one
      // and then the other is meant to restore the name.
      if (constants.beginToUtilsMap.containsKey(className)) {
         className = constants.beginToUtilsMap.get(className);
      }
   }

   /**
    * Replace class name with mapped alias name
    */
   public void applyAliasMapping() {
      // replace class name with mapped alias name
      if (constants.utilsToBeginMap.containsKey(className)) {
         className = constants.utilsToBeginMap.get(className);
      }
   }

   @Override
   public String getMessage() {
      // Index 13 returns customMessage and index 12 builds a text from the registered and expected
      // names. Any other index is read from constants.messages, which must hold an entry for it.
      if (getMessageIndex() == 13) {
         // has custom message
         return customMessage;
      } else if (getMessageIndex() == 12) {
         // registered under another name
         return "This class is registered with `" + getRegisteredName() + " instead of `" + getExpectedName() + ".";
      }

      return constants.messages.get(getMessageIndex());
   }

   @Override
   public XVMElementModel cloneModel() {
      return copy();
   }

   @Override
   public Object clone() throws CloneNotSupportedException {
      return copy();
   }

}

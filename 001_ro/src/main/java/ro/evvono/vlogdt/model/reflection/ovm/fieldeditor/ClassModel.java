package ro.evvono.vlogdt.model.reflection.ovm.fieldeditor;

import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.parser.RfMacroRefInfo;

/**
 * Field editor model of a class element.
 * 
 */
public class ClassModel extends XVMElementModel implements Cloneable {

   private RfClass rfClass;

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
      this.name = alias;
      this.registered = enabled;
      this.corrupted = deprecated;
      this.note = customMessage;
      this.rfClass = rfClass;
      this.registeredName = className;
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
      // setNote is called.
      this.name = alias;
      this.registered = true;
      this.corrupted = false;
      this.rfClass = rfClass;
      this.macroRef = macroRef;
      this.registeredName = className;
      this.constants = constants;
   }

   public RfClass getRfClass() {
      return rfClass;
   }

   public void setRfClass(RfClass rfClass) {
      this.rfClass = rfClass;
   }

   public void setEnabled(boolean enabled) {
      this.registered = enabled;
   }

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
      ClassModel clone = new ClassModel(rfClass, registeredName, macroRef, this.name, this.constants);
      clone.setEnabled(registered);
      clone.setCorrupted(corrupted);
      clone.setNote(note);
      clone.setRegisteredName(registeredName);
      return clone;
   }

   public boolean isEditable() {
      return true;
   }

   @Override
   public String getLabel() {
      return getName();
   }

   /**
    * Replaces the class name with its mapped name, if any.
    * 
    */
   public void applyNameMapping() {
      // Lookups go through beginToUtilsMap; applyAliasMapping uses the reverse map, so calling one
      // and then the other is meant to restore the name.
      if (constants.beginToUtilsMap.containsKey(registeredName)) {
         registeredName = constants.beginToUtilsMap.get(registeredName);
      }
   }

   /**
    * Replace class name with mapped alias name
    */
   public void applyAliasMapping() {
      // replace class name with mapped alias name
      if (constants.utilsToBeginMap.containsKey(registeredName)) {
         registeredName = constants.utilsToBeginMap.get(registeredName);
      }
   }

   @Override
   public String getMessage() {
      // State 13 returns the note and index 12 builds a text from the registered and expected
      // names. Any other index is read from constants.messages, which must hold an entry for it.
      if (getState() == 13) {
         // has custom message
         return note;
      } else if (getState() == 12) {
         // registered under another name
         return "This class is registered with `" + getRegisteredName() + " instead of `" + getEffectiveName() + ".";
      }

      return constants.messages.get(getState());
   }

   @Override
   public XVMElementModel copyModel() {
      return copy();
   }

   /**
    * A class has no field operations or radix to take from the preferences.
    */
   @Override
   protected void loadPreferences(boolean isRegistration) {
   }

   @Override
   public Object clone() throws CloneNotSupportedException {
      return copy();
   }

}

/*
 * Models a field predefined on a struct, such as rf_manager. Both constructors build the full name
 * from the parent's determinant, set the instance, generated and physical flags on the type before
 * attaching it, and mark the field non-standard when the description contains @non_standard.
 * Comments, the package name and equality follow the same rules as predefined events. Code
 * generation replaces rf_manager with a bare IRfManager declaration.
 */
package ro.evvono.edt.base.model.reflection.predefined;

import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.edt.base.model.reflection.FullName;
import ro.evvono.edt.base.model.reflection.RfField;
import ro.evvono.edt.base.model.reflection.RfProject;
import ro.evvono.edt.base.model.reflection.RfStruct;
import ro.evvono.edt.base.model.reflection.WrapperType;
import ro.evvono.edt.base.model.reflection.ascomputed.ClassEncap;
import ro.evvono.edt.base.model.reflection.util.RfUtils;

/**
 * Represents predefined fields, such as rf_manager.
 */
public class RfPredefinedField extends RfField {
  private String description;
  private boolean ePredefined;
  
  public RfPredefinedField(RfProject project, RfStruct parentStruct, String name, String typeName, boolean isInstance, 
			                     boolean isGenerated, boolean isPhysical, String description) {
  	
  	super(project, parentStruct, new FullName(name, parentStruct.getDeterminant()));
  	// A type built from its name gets baseType reset to 0, while the other constructor leaves the
  	// baseType of the given type untouched.
  	WrapperType type = WrapperType.fromName(typeName);
  	type.baseType = 0;
  	type.isInstance = isInstance;
  	type.isGenerated = isGenerated;
  	type.isPhysical = isPhysical;
    setAssociatedType(null, type);
    this.description = description;
    
    // The marker may appear anywhere in the description, and it stays in the stored text that
    // getComment shows.
    if(description != null && description.contains("@non_standard"))
      setNonStandard(true);
  }

  public RfPredefinedField(RfProject project, RfStruct parentStruct, String name, WrapperType type, boolean isInstance, 
      boolean isGenerated, boolean isPhysical, String description) {
  
    super(project, parentStruct, new FullName(name, parentStruct.getDeterminant()));
    // The WrapperType passed in is modified in place, so any holder of the same object sees the
    // new flags.
    type.isInstance = isInstance;
    type.isGenerated = isGenerated;
    type.isPhysical = isPhysical;
    setAssociatedType(null, type);
    this.description = description;
    
    if(description != null && description.contains("@non_standard"))
      setNonStandard(true);
    
  }
  
  @Override
  public String getPackageName() {
    // Without a parent struct the field reports package main.
    RfStruct pStruct = getParentStruct();
    if (pStruct == null) {
      return "main";
    } else {
      return pStruct.getPackageName();
    }
  }
  
  @Override
  public boolean isPredefined() {
    return true;
  }

  @Override
  public boolean isEPredefined() {
    return ePredefined;
  }

  public void setEPredefined(boolean b) {
    this.ePredefined = b;
  }

  @Override
  public boolean isGenerated() {
    return super.isGenerated();
  }

  /**
   * Return a notice about predefined elements.
   */
  @Override
  public String getComment(boolean stripHtml) {
    // A missing description gets a placeholder; stripHtml removes every match of the shared HTML
    // tag pattern, including the italic prefix.
    String returnValue = "<i>PREDEFINED: </i>" + (description == null ? "[Description not available]" : description);
    if (stripHtml)
      return DVTStringUtil.replaceAll2(RfUtils.HTML_TAGS_PATTERN, (CharSequence) returnValue, "");
    else
      return returnValue;
  }

  @Override
  public ClassEncap toClassEncap(RfProject project) {
    // Delegates to the non-global form, with isEvolvedGlobal set to false.
    return toClassEncap(false);
  }
  
  @Override
  public ClassEncap toClassEncap(boolean isEvolvedGlobal) { 
    // rf_manager becomes an IRfManager declaration under its Java name, with no referred types and
    // false as the third argument, in either mode; all other fields use the parent's form.
    if (getName().equals("rf_manager")) {
      StringBuilder sb = new StringBuilder("IRfManager ").append(javaName());
      return new ClassEncap(sb.toString(), null, false);
    }
    else return super.toClassEncap(isEvolvedGlobal);
    
  }
  
  @Override
  public void deepClean() {
    try {
      // Errors from compactLayers are logged and not rethrown, so cleanup continues for the
      // caller.
      compactLayers();
    } catch (Throwable e) {
      DVTLogger.INSTANCE.logError(e);
    }
  }
  
  @Override
  public boolean checkEquals(Object object) {
    // Objects that are not predefined fields go to the parent check. A differing or null own name
    // gives false, matching names with parent structs of equal names give true, and anything else
    // falls back to the parent.
    if (!(object instanceof RfPredefinedField))
      return super.checkEquals(object);

    RfPredefinedField otherElement = (RfPredefinedField) object;

    if (getName() != null && !getName().equals(otherElement.getName()))
      return false;
    else if (getName() == null)
      return false;
  
    RfStruct pStruct = getParentStruct();
    RfStruct pStructOther = otherElement.getParentStruct();

    if (null!= pStruct && null!= pStructOther && pStruct.getName() != null
        && pStruct.getName().equals(pStructOther.getName())) {
      return true;
    } else {
      return super.checkEquals(object);
    }
  }
}

/*
 * Smart-copy view of a VHDL generic that reads type, range and initial value from the wrapped
 * variable through SmartCopyMorpher. Each value is cached in its field after the first successful
 * lookup. A failed lookup is logged and leaves the field null, so the next call tries again, and
 * the getter returns an empty string. Each has- method calls its getter first so the field is
 * filled before it is tested.
 */
package ro.evvono.vhdldt.ui.smartcopy.model;

import ro.evvono.dvt.ui.smartcopy.SmartCopyUtilsCommon;
import ro.evvono.dvt.ui.smartcopy.model.ISCGeneric;
import ro.evvono.vhdldt.ui.smartcopy.SmartCopyMorpher;

public class SCGeneric extends SCObject implements ISCGeneric {

	private String type;
	
	private String range;
	
	private String initialValue;
  
	public SCGeneric(Object object) {
    super(object);
  }

  @Override
	public String getType()
  {
    try {
      if (type == null) {
        type = SmartCopyMorpher.variableTypeOf(target);
      }
    } catch (Exception ex) {
			SmartCopyUtilsCommon.logError(ex);
    }

    return SmartCopyUtilsCommon.emptyIfNull(type);
  }
  
  @Override
	public String getRange() {
  	try {
  		if (range == null) {
  			range = SmartCopyMorpher.variableRangeOf(target);
  		}
  	} catch (Exception ex) {
  		SmartCopyUtilsCommon.logError(ex);
  	}
  	
  	return SmartCopyUtilsCommon.emptyIfNull(range);
  }
  
  @Override
  public String getInitialValue() {
  	try {
      if (initialValue == null) {
        initialValue = SmartCopyMorpher.variableInitialValueOf(target);
      }
    } catch (Exception ex) {
			SmartCopyUtilsCommon.logError(ex);
    }

    // Only the returned string is trimmed; the cached field keeps the untrimmed text, and that is
    // what hasInitialValue tests.
    return SmartCopyUtilsCommon.emptyIfNull(initialValue).trim();

  }
  
  @Override
	public boolean hasType() {
  	getType();
    return SmartCopyUtilsCommon.isNonEmptyString(type);
  }

  @Override
	public boolean hasRange() {
  	getRange();
    return SmartCopyUtilsCommon.isNonEmptyString(range);
  }
  
  @Override
	public boolean hasRangeConstraint() {
  	getRange();
  	// Case-insensitive prefix test: "range 0 to 7" becomes "RANGE 0 TO 7" and gives true, while
  	// "(7 downto 0)" gives false.
  	if (SmartCopyUtilsCommon.isNonEmptyString(range) &&
  			range.toUpperCase().startsWith("RANGE")) {
  		return true;
  	}
  	
  	return false;
  }
  
  @Override
	public boolean hasInitialValue() {
  	getInitialValue();
    return SmartCopyUtilsCommon.isNonEmptyString(initialValue);
  }
}

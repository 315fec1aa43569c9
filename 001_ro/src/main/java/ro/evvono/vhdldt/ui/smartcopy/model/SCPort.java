/*
 * Smart-copy view of a VHDL port that reads direction, type, range and initial value through
 * SmartCopyMorpher, caching each value after the first successful lookup. When a lookup throws,
 * the error is logged, the field stays null so later calls retry, and the getter returns an empty
 * string. The has- methods call their getter first so they test a filled field.
 */
package ro.evvono.vhdldt.ui.smartcopy.model;

import ro.evvono.dvt.ui.smartcopy.SmartCopyUtilsCommon;
import ro.evvono.dvt.ui.smartcopy.model.ISCVhdlPort;
import ro.evvono.vhdldt.ui.smartcopy.SmartCopyMorpher;

public class SCPort extends SCObject implements ISCVhdlPort {

  private String direction;

  private String type;

  private String range;
  
  private String initialValue;

	public SCPort(Object object) {
    super(object);
  }

  @Override
	public String getDirection() {
    try {
      if (direction == null) {
        // A direction that is not one of the VHDL_DIRECTION constants makes directionOf throw, so
        // this getter logs the error and returns "".
        direction = SmartCopyMorpher.directionOf(target);
      }
    } catch (Exception ex) {
			SmartCopyUtilsCommon.logError(ex);
    }

    return SmartCopyUtilsCommon.emptyIfNull(direction);
  }
  
  @Override
	public String getType()
  {
    try {
      if (type == null) {
        // typeOf fails on a null type name, which is logged here, and the getter then returns "".
        type = SmartCopyMorpher.typeOf(target);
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
  			range = SmartCopyMorpher.rangeOf(target);
  		}
  	} catch (Exception ex) {
  		SmartCopyUtilsCommon.logError(ex);
  	}
  	
  	return SmartCopyUtilsCommon.emptyIfNull(range);
  }

  @Override
	public boolean hasRange() {
  	getRange();
    return SmartCopyUtilsCommon.isNonEmptyString(range);
  }
  
  @Override
  public boolean hasRangeConstraint() {
    getRange();
    // Same prefix test as for generics: "range 1 to 8" gives true, and "(3 downto 0)" gives false.
    if (SmartCopyUtilsCommon.isNonEmptyString(range) &&
        range.toUpperCase().startsWith("RANGE")) {
      return true;
    }
    
    return false;
  }
  
  @Override
  public String getInitialValue() {
  	try {
      if (initialValue == null) {
        initialValue = SmartCopyMorpher.initialValueOf(target);
      }
    } catch (Exception ex) {
			SmartCopyUtilsCommon.logError(ex);
    }

    // The trim applies only to the returned copy, while hasInitialValue checks the untrimmed
    // cached field.
    return SmartCopyUtilsCommon.emptyIfNull(initialValue).trim();

  }

  @Override
	public boolean hasInitialValue() {
  	getInitialValue();
    return SmartCopyUtilsCommon.isNonEmptyString(initialValue);
  }
}

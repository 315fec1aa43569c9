/*
 * Base for the VHDL quick viewer utility: converts a cursor element to its generic design form for
 * the Design Hierarchy, returning null for VHDL components.
 */
package ro.evvono.vhdldt.model.reflection.views;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.util.DesignUtils;

public class VhdlQuickViewersUtilCommon {

  public static IRfNamedElement getNamedElementForDH(IRfNamedElement elementAtCursor) {

    IRfNamedElement namedElement = DesignUtils.toGenericDesignElement(elementAtCursor);

    if (DesignUtils.isVHDLComponent(namedElement)) {
      return null;
    }

    return namedElement;
  }
}

/*
 * Models an event predefined on a struct. Its name and package come from the parent struct, with
 * package main when there is none. It exposes its description as an HTML comment that can be
 * stripped, performs no extra semantic checks, and counts as equal to another predefined event
 * when both event names and parent struct names match.
 */
package ro.evvono.edt.base.model.reflection.predefined;

import ro.evvono.dvt.model.reflection.LineInfo;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.edt.base.model.reflection.FullName;
import ro.evvono.edt.base.model.reflection.RfDefElement;
import ro.evvono.edt.base.model.reflection.RfEvent;
import ro.evvono.edt.base.model.reflection.RfProject;
import ro.evvono.edt.base.model.reflection.RfStruct;
import ro.evvono.edt.base.model.reflection.util.RfUtils;

/**
 * Represents predefined events.
 */
public class RfPredefinedEvent extends RfEvent {
  private String description;
  /**
   * False unless setEPredefined changes it; isEPredefined reports this flag.
   */
  private boolean ePredefined;

  public RfPredefinedEvent(RfProject rfProject, RfStruct parentRfStruct, String eventName, String eventComment) {
    // The full name pairs the event name with the parent's determinant, so parentRfStruct must not
    // be null here, even though getPackageName handles a missing parent.
    super(rfProject, parentRfStruct, new FullName(eventName, parentRfStruct.getDeterminant()));
    this.description = eventComment;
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
  public String getPackageName() {
    RfStruct pStruct = getParentStruct();
    if (pStruct == null) {
      return "main";
    } else {
      return pStruct.getPackageName();
    }
  }

  /**
   * Return a notice about predefined elements.
   */
  @Override
  public String getComment(boolean stripHtml) {
    // A missing description gets a placeholder. With stripHtml, every match of the shared HTML tag
    // pattern is removed, so the italic prefix becomes plain text.
    String returnValue = "<i>PREDEFINED: </i>" + (description == null ? "[Description not available]" : description);
    if (stripHtml)
      return DVTStringUtil.replaceAll2(RfUtils.HTML_TAGS_PATTERN, (CharSequence) returnValue, "");
    else
      return returnValue;
  }

  @Override
  public void performAdditionalSemanticChecks(RfProject project, RfDefElement parentDefElement, LineInfo rExpressionInfo, ParserPath path) {

  }
  
  @Override
  public void deepClean() {
    try {
      // Errors from compactLayers are logged and not rethrown.
      compactLayers();
    } catch (Throwable e) {
      DVTLogger.INSTANCE.logError(e);
    }
  }
  
  @Override
  public boolean checkEquals(Object object) {
    // Same order of checks as for predefined arguments, but it compares parent struct names: a
    // mismatched or null own name gives false, equal parent names give true, and anything else
    // goes to the parent check.
    if (!(object instanceof RfPredefinedEvent))
      return super.checkEquals(object);

    RfPredefinedEvent otherElement = (RfPredefinedEvent) object;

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

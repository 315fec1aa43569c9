/*
 * Records an import of one named element from a package. It adds the element name, the resolved
 * element and two flags to the package-level import data kept by ImportInfo. The element is
 * transient, so it has to be set again after deserialization. Replacing one resolved element with
 * a different one marks the import as changed.
 */
package ro.evvono.vlogdt.model.reflection;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.utils.DVTStringUtil;

public class ExplicitImportInfo extends ImportInfo {

  private static final long serialVersionUID = 1L;

  private String fElementName;

  private transient IRfNamedElement element;

  private boolean fExplicitlyComputed;

  private boolean isImportedWithoutExport;

  public ExplicitImportInfo(String packageName, String elementName, boolean explicitlyComputed, int line, int offset,
      int invocationNumber, ParserPath parserPath, boolean isInsideEnc) {
    super(packageName, line, offset, invocationNumber, parserPath, isInsideEnc);
    fElementName = DVTStringUtil.intern(elementName);
    fExplicitlyComputed = explicitlyComputed;
  }

  public String getElementName() {
    return fElementName;
  }

  public IRfNamedElement getElement() {
    return element;
  }

  public void setElement(IRfNamedElement element) {
    // Setting the first element, or setting the same element again, leaves the changed flag alone.
    // Only swapping one element for another sets it, and nothing here clears it.
    if (this.element != null && element != this.element) {
      fChangedImport = true;
    }
    this.element = element;
  }

  public void setImportedWithoutExport(boolean isImportedWithoutExport) {
    this.isImportedWithoutExport = isImportedWithoutExport;
  }

  @Override
  public boolean isDirtyElement() {
    // An import whose element is unset or dirty is dirty. Otherwise the package-level check
    // decides.
    if (element == null || element.isDirtyElement()) {
      return true;
    }
    return super.isDirtyElement();
  }

  public boolean isExplictlyComputed() {
    return fExplicitlyComputed;
  }

  public boolean isImportedWithoutExport() {
    return isImportedWithoutExport;
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    // For example, package pkg with element foo prints as pkg::foo.
    sb.append(getPackageName()).append("::").append(fElementName);
    return sb.toString();
  }
}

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

	public ExplicitImportInfo(String packageName, String elementName, boolean explicitlyComputed, int startOffset, int stopOffset,
			int startLine, ParserPath realPath, boolean importHasDoubleColon) {
		super(packageName, startOffset, stopOffset, startLine, realPath, importHasDoubleColon);
		fElementName = DVTStringUtil.intern(elementName);
		fExplicitlyComputed = explicitlyComputed;
	}

	public String getElementName() {
		return fElementName;
	}

	public IRfNamedElement getElement() {
		return element;
	}

	/**
	 * Setting the same instance again, or setting the first element, leaves the changed flag
	 * untouched.
	 */
	public void setElement(IRfNamedElement element) {
		// replacing a previously set element with another one marks the import as changed
		if (this.element != null) {
			if (element != this.element) {
				fChangedImport = true;
			}
		}

		this.element = element;
	}

	public void setImportedWithoutExport(boolean isImportedWithoutExport) {
		this.isImportedWithoutExport = isImportedWithoutExport;
	}

	/**
	 * A missing element counts as dirty, so an import never resolved is always reported dirty.
	 */
	@Override
	public boolean isDirtyElement() {
		if (element != null) {
			if (!element.isDirtyElement()) {
				// the element is ok --> check the import info
				return super.isDirtyElement();
			}
		}
		// the element is dirty or null
		return true;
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
		sb.append(getPackageName()).append("::").append(fElementName);
		return sb.toString();
	}

}

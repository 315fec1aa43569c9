/*
 * Resolves, per language kind, a label provider and the reflection element a diagram should
 * target; VLOG and E each get their own branch, and any other kind yields null.
 */
package ro.evvono.dvt.ls.diagrams.utils;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.interpreter.IXXVMComponent;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.ui.views.lazy.views.verification.hierarchy.IVHLabelProvider;
import ro.evvono.edt.base.model.reflection.RfDefElement;
import ro.evvono.edt.ui.editor.EVHBreadcrumbUtils;
import ro.evvono.vlogdt.interpreter.views.verification.hierarchy.XXVMComponent;
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.xvm.RfXvmObject;
import ro.evvono.vlogdt.model.reflection.xvm.RfXvmObjectInstance;
import ro.evvono.vlogdt.ui.editor.VlogVHBreadcrumbUtils;

/**
 * Basic utils for the diagrams manager. Has special implementations for Vlog and E. <br />
 * Note: may handle unknown object as target (returns null).
 */
public enum CHDiagramsManagerUtils implements IDiagramsManagerUtils {
	/**
	 * The sole constant, so the enum acts as a singleton.
	 */
	INSTANCE;

	/**
	 * lang must not be null, since equals is called on it.
	 */
	public IVHLabelProvider getLabelProvider(LanguageKind lang) {
		if (lang.equals(LanguageKind.VLOG)) {
			return VlogVHBreadcrumbUtils.getInstance().getVHLabelProvider();
		} else if (lang.equals(LanguageKind.E)) {
			return EVHBreadcrumbUtils.getInstance().getLabelProvider();
		}
		return null;
	}

	public IRfNamedElement getTargetElement(Object selection, LanguageKind lang) {

		IRfNamedElement targetElement = null;

		if (lang.equals(LanguageKind.VLOG)) {
			// This branch returns early, so a component whose declaration is not an RfClass gives
			// null without reaching the later checks.
			if (selection instanceof XXVMComponent) {
				IRfNamedElement declaration = ((XXVMComponent) selection).getDeclaration();
				return declaration instanceof RfClass ? (RfClass) declaration : null;
			}

			if (selection instanceof RfXvmObjectInstance) {
				// Reassigning selection means the checks below, including the final
				// IRfNamedElement one, test the wrapped object rather than the instance.
				selection = ((RfXvmObjectInstance) selection).getObject();
			}

			if (selection instanceof RfXvmObject) {
				targetElement = ((RfXvmObject) selection).getRfClass();
			}

			if (selection instanceof IXXVMComponent) {
				targetElement = ((IXXVMComponent) selection).getDeclaration();
			}
		} else if (lang.equals(LanguageKind.E)) {
			if (selection instanceof RfDefElement) {
				targetElement = ((RfDefElement) selection).getNamedElement();
			}
		}

		// Runs for every language and overrides any element found above.
		if (selection instanceof IRfNamedElement) {
			targetElement = (IRfNamedElement) selection;
		}
		return targetElement;
	}

}

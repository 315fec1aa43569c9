/*
 * Singleton helper that opens diagram editors through DiagramsManager and forwards breadcrumb
 * updates for verification diagrams. Both openInput variants hand the input to openEditor, which
 * gives null for null input and logs any exception thrown while opening.
 * sendVerificationNotification chooses the element to report from the language and the runtime
 * type of the diagram instance, always with the verification-editor context.
 */
package ro.evvono.dvt.diagrams.editor;

import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchWindow;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.interpreter.IXXVMComponent;
import ro.evvono.dvt.ls.breadcrumb.BreadcrumbManager;
import ro.evvono.dvt.ls.diagrams.DiagramsManager;
import ro.evvono.dvt.ls.extendedDataTypes.UpdateBreadcrumbContext;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.editor.breadcrumb.BreadcrumbInput;
import ro.evvono.edt.base.model.reflection.RfDefElement;
import ro.evvono.edt.base.model.reflection.RfField;
import ro.evvono.edt.base.model.reflection.RfFieldLayer;
import ro.evvono.edt.base.model.reflection.RfStruct;
import ro.evvono.edt.base.model.reflection.RfStructLayer;
import ro.evvono.vlogdt.model.reflection.xvm.RfXvmObject;
import ro.evvono.vlogdt.model.reflection.xvm.RfXvmObjectInstance;

public class DDiagramEditorUtils extends DDiagramEditorUtilsCommon {
	private static DDiagramEditorUtils instance = null;
	private static final Object instanceLock = new Object();

	/**
	 * Creates the instance on the first call that finds it null, and returns the stored instance
	 * after that.
	 */
	public static DDiagramEditorUtils getInstance() {
		if (instance == null) {
			synchronized (instanceLock) {
				instance = new DDiagramEditorUtils();
			}
		}
		return instance;
	}

	@Override
	public void openInput(DDiagramEditorInput ip) {
		openEditor(ip);
	}

	@Override
	public void openInput(DDiagramEditor curr, DDiagramEditorInput ip) {
		openEditor(ip);
	}

	/**
	 * Any exception while opening is logged, and null is returned instead of an editor part.
	 */
	@Override
	public IEditorPart openEditor(DDiagramEditorInput ip) {
		try {
			if (ip == null) {
				return null;
			} else {
				return DiagramsManager.INSTANCE.openEditor(ip);
			}
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
			return null;
		}
	}

	@Override
	protected IWorkbenchWindow getWorkbenchWindow() {
		return null;
	}

	/**
	 * Only VLOG and E get language-specific handling. The IXXVMComponent check at the end runs for
	 * every language, so an instance that matches it and an earlier check causes more than one
	 * notification.
	 */
	public void sendVerificationNotification(BreadcrumbInput breadcrumbInput, Object diagramInstance,
			LanguageKind languageKind) {
		if (languageKind.equals(LanguageKind.VLOG)) {
			if (diagramInstance instanceof RfXvmObjectInstance) {
				// Unwrapping first makes an object instance and its object report the same named
				// element.
				diagramInstance = ((RfXvmObjectInstance) diagramInstance).getObject();
			}
			if (diagramInstance instanceof RfXvmObject) {
				BreadcrumbManager.INSTANCE.sendUpdateNotification(breadcrumbInput,
						((RfXvmObject) diagramInstance).getNamedElement(),
						UpdateBreadcrumbContext.VERIFICATION_DIAGRAM_EDITOR);
			}
		} else if (languageKind.equals(LanguageKind.E)) {
			// Struct and field layers report their named element, while RfField and RfStruct below
			// are reported as themselves.
			if (diagramInstance instanceof RfStructLayer || diagramInstance instanceof RfFieldLayer) {
				BreadcrumbManager.INSTANCE.sendUpdateNotification(breadcrumbInput,
						((RfDefElement) diagramInstance).getNamedElement(),
						UpdateBreadcrumbContext.VERIFICATION_DIAGRAM_EDITOR);
			}
			if (diagramInstance instanceof RfField) {
				BreadcrumbManager.INSTANCE.sendUpdateNotification(breadcrumbInput, (RfField) diagramInstance,
						UpdateBreadcrumbContext.VERIFICATION_DIAGRAM_EDITOR);
			}
			if (diagramInstance instanceof RfStruct) {
				BreadcrumbManager.INSTANCE.sendUpdateNotification(breadcrumbInput, (RfStruct) diagramInstance,
						UpdateBreadcrumbContext.VERIFICATION_DIAGRAM_EDITOR);
			}
		}
		// Uses the possibly unwrapped instance and reports its declaration.
		if (diagramInstance instanceof IXXVMComponent) {
			BreadcrumbManager.INSTANCE.sendUpdateNotification(breadcrumbInput,
					((IXXVMComponent) diagramInstance).getDeclaration(),
					UpdateBreadcrumbContext.VERIFICATION_DIAGRAM_EDITOR);
		}
	}
}

/*
 * Resolves the active editor's cursor position to the SystemVerilog package around it, mirroring
 * the module variant step for step. A definition scope is reduced to its named element, which is
 * then widened to its nearest enclosing package.
 */
package ro.evvono.vlogdt.ui.editor.contentassist;

import org.eclipse.ui.IEditorPart;

import ro.evvono.dvt.model.reflection.IRfDefElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.startup.core.DVTUiUtils;
import ro.evvono.dvt.test.ForTestingOrDebuggingOnly;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.vlogdt.model.reflection.RfPackage;

/**
 * This implementation of {@link ContentAssistAccuracyBenchmark} collects the
 * accuracy metrics for content assist that provides proposals inside packages
 */
@ForTestingOrDebuggingOnly
public abstract class PackageAccuracyBenchmark extends ContentAssistAccuracyBenchmark<RfPackage> {

	@Override
	public RfPackage getCursorEnclosure() {
		IEditorPart editorPart = DVTUiUtils.getActiveWorkbenchPage().getActiveEditor();

		// A missing active editor, or one of another kind, yields null instead of failing.
		if (!(editorPart instanceof DVTEditor)) {
			return null;
		}

		DVTEditor dvtEditor = (DVTEditor) editorPart;
		IRfScopeElement scopeElement = dvtEditor.getCursorScope();
		IRfNamedElement pkge;
		// Definition scopes are replaced by the element they define before the package search.
		if (scopeElement instanceof IRfDefElement) {
			IRfDefElement defElement = (IRfDefElement) scopeElement;
			pkge = defElement.getNamedElement();
		} else if (scopeElement instanceof IRfNamedElement) {
			pkge = (IRfNamedElement) scopeElement;
		} else {
			return null;
		}

		// A cursor inside a nested element, such as a class within a package, climbs to the
		// nearest enclosing package.
		if (!(pkge instanceof RfPackage)) {
			pkge = (IRfNamedElement) pkge.getEnclosingScope(RfPackage.class);
		}

		// Null comes back when no enclosing package was found.
		return pkge instanceof RfPackage ? (RfPackage) pkge : null;
	}

	@Override
	protected String getErrorMessage() {
		return "Place the editor cursor anywhere inside a SystemVerilog package before triggering the benchmark.";
	}

}

/*
 * Provides the class-scoped variant of the benchmark. getCursorEnclosure finds the SystemVerilog
 * class around the caret in the active editor, and getErrorMessage supplies the text shown when no
 * class is found; subclasses still supply getLog.
 */
package ro.evvono.vlogdt.ui.editor.contentassist;

import org.eclipse.ui.IEditorPart;

import ro.evvono.dvt.model.reflection.IRfDefElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.startup.core.DVTUiUtils;
import ro.evvono.dvt.test.ForTestingOrDebuggingOnly;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.vlogdt.model.reflection.RfClass;

@ForTestingOrDebuggingOnly
public abstract class ClassAccuracyBenchmark extends ContentAssistAccuracyBenchmark<RfClass> {

	@Override
	public RfClass getCursorEnclosure() {
		IEditorPart editor = DVTUiUtils.getActiveWorkbenchPage().getActiveEditor();
		// Returns null when no editor is active or the active editor is not a DVT editor; the
		// caller then shows getErrorMessage.
		if (!(editor instanceof DVTEditor)) {
			return null;
		}
		DVTEditor dvtEditor = (DVTEditor) editor;

		IRfScopeElement scopeUnderCursor = dvtEditor.getCursorScope();
		IRfNamedElement namedElement;
		// The cursor scope may be a definition or a named element, so a definition is first mapped
		// to its named element.
		if (scopeUnderCursor instanceof IRfDefElement) {
			namedElement = ((IRfDefElement) scopeUnderCursor).getNamedElement();
		} else if (scopeUnderCursor instanceof IRfNamedElement) {
			namedElement = (IRfNamedElement) scopeUnderCursor;
		} else {
			return null;
		}

		// When the caret sits inside a member such as a method, this climbs to the enclosing
		// class. A null result is rejected by the instanceof check that follows.
		if (!(namedElement instanceof RfClass)) {
			namedElement = (IRfNamedElement) namedElement.getEnclosingScope(RfClass.class);
		}

		return namedElement instanceof RfClass ? (RfClass) namedElement : null;
	}

	@Override
	protected String getErrorMessage() {
		return "Place the editor cursor anywhere inside a SystemVerilog class before triggering the benchmark.";
	}

}

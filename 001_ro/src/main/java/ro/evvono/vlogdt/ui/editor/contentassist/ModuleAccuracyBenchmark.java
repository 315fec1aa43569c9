/*
 * Resolves the active editor's cursor position to the SystemVerilog module around it, for the
 * inherited benchmark to measure against. The cursor scope becomes a named element, then enclosing
 * scopes are climbed until a module is reached.
 */
package ro.evvono.vlogdt.ui.editor.contentassist;

import org.eclipse.ui.IEditorPart;

import ro.evvono.dvt.model.reflection.IRfDefElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.startup.core.DVTUiUtils;
import ro.evvono.dvt.test.ForTestingOrDebuggingOnly;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.vlogdt.model.reflection.RfModule;

/**
 * This implementation of {@link ContentAssistAccuracyBenchmark} collects the
 * accuracy metrics for content assist that provides proposals inside modules
 */
@ForTestingOrDebuggingOnly
public abstract class ModuleAccuracyBenchmark extends ContentAssistAccuracyBenchmark<RfModule> {

	@Override
	public RfModule getCursorEnclosure() {
		IEditorPart editorPart = DVTUiUtils.getActiveWorkbenchPage().getActiveEditor();

		// A missing active editor, or one of another kind, yields null instead of failing.
		if (!(editorPart instanceof DVTEditor)) {
			return null;
		}

		DVTEditor dvtEditor = (DVTEditor) editorPart;
		IRfScopeElement scopeElement = dvtEditor.getCursorScope();
		IRfNamedElement module;
		// A definition scope is swapped for the element it defines, so both scope kinds continue
		// as one named element.
		if (scopeElement instanceof IRfDefElement) {
			IRfDefElement defElement = (IRfDefElement) scopeElement;
			module = defElement.getNamedElement();
		} else if (scopeElement instanceof IRfNamedElement) {
			module = (IRfNamedElement) scopeElement;
		} else {
			return null;
		}

		// When the cursor sits deeper, such as inside a function of a module, the nearest
		// enclosing module is looked up instead.
		if (!(module instanceof RfModule)) {
			module = (IRfNamedElement) module.getEnclosingScope(RfModule.class);
		}

		// This check repeats so that a lookup finding no module returns null.
		return module instanceof RfModule ? (RfModule) module : null;
	}

	@Override
	protected String getErrorMessage() {
		return "Place the editor cursor anywhere inside a SystemVerilog module before triggering the benchmark.";
	}

}

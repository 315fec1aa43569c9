/*
 * Plugs method support into the generic override action: the method utility singleton, a method
 * override dialog built with the inherited replacement prefix, and the preference for extern
 * prototype and implementation of methods.
 */
package ro.evvono.vlogdt.ui.editor.actions;

import java.util.ResourceBundle;

import org.eclipse.ui.texteditor.ITextEditor;

import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.ui.editor.override.OverrideMethodsUtils;
import ro.evvono.vlogdt.ui.editor.override.VlogOverrideDialog;
import ro.evvono.vlogdt.ui.editor.override.VlogOverrideMethodsDialog;
import ro.evvono.vlogdt.ui.preferences.PrefConst;

public class OverrideMethodsAction extends OverrideAction<RfFunction> {
	public OverrideMethodsAction(ResourceBundle bundle, String prefix, ITextEditor editor) {
        super(bundle, prefix, editor);
        // The assignment runs only after the superclass constructor returns, so code run inside
        // that constructor sees overrideUtils before it is set here.
        overrideUtils = OverrideMethodsUtils.INSTANCE;
    }

    @Override
    protected VlogOverrideDialog<RfFunction> getOverrideDialog() {
        return new VlogOverrideMethodsDialog(replacementPrefix);
    }
    @Override
    protected boolean getPreferenceValue() {
        return PrefConst.getMethodsExternPrototypeAndImplementation();
    }
}

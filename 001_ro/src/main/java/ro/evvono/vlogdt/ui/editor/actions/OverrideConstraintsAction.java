/*
 * Plugs constraint support into the generic override action: the constraint utility singleton, a
 * constraint override dialog built with the inherited replacement prefix, and the preference for
 * extern prototype and implementation of constraints.
 */
package ro.evvono.vlogdt.ui.editor.actions;

import java.util.ResourceBundle;

import org.eclipse.ui.texteditor.ITextEditor;

import ro.evvono.vlogdt.model.reflection.RfConstraint;
import ro.evvono.vlogdt.ui.editor.override.OverrideConstraintsUtils;
import ro.evvono.vlogdt.ui.editor.override.VlogOverrideConstraintsDialog;
import ro.evvono.vlogdt.ui.editor.override.VlogOverrideDialog;
import ro.evvono.vlogdt.ui.preferences.PrefConst;

public class OverrideConstraintsAction extends OverrideAction<RfConstraint> {
	public OverrideConstraintsAction(ResourceBundle bundle, String prefix, ITextEditor editor) {
        super(bundle, prefix, editor);
        // The assignment runs only after the superclass constructor returns, so code run inside
        // that constructor sees overrideUtils before it is set here.
        overrideUtils = OverrideConstraintsUtils.INSTANCE;
    }

    @Override
    protected VlogOverrideDialog<RfConstraint> getOverrideDialog() {
        return new VlogOverrideConstraintsDialog(replacementPrefix);
    }
    @Override
    protected boolean getPreferenceValue() {
        return PrefConst.getConstraintsExternPrototypeAndImplementation();
    }
}

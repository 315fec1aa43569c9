/*
 * Supplies the E editor's configuration singleton, adding the bundle id, the reparse listener and
 * call-hierarchy wrapper creation to the shared settings.
 */
package ro.evvono.edt.core;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.preference.IPreferenceStore;

import ro.evvono.edt.base.model.IEReparseListener;
import ro.evvono.edt.base.model.reflection.views.AbstractCallHierarchyTreeElementWrapper;
import ro.evvono.edt.model.reflection.views.CallHierarchyTreeElementWrapper;
import ro.evvono.edt.ui.syntaxerrors.SyntaxErrorsManager;

/**
 * @see IEPluginConfig
 *
 */
public class EPluginConfig extends EPluginConfigCommon {

    private static final Object LOCK = new Object();

    private static EPluginConfig instance;

    /**
     * Created on the first call and returned unchanged afterwards.
     */
    public static EPluginConfig getInstance() {
        if(instance == null) {
            synchronized (LOCK) {
                instance = new EPluginConfig();
            }
        }
        return instance;
    }

    @Override
    public String getBundleId() {
        return "ro.evvono.edt.ui.editor.EEditor";
    }

    @Override
    public IEReparseListener getReparseListener() {
        // The same syntax errors manager that EDTPlugin.start registers receives reparse
        // notifications.
        return SyntaxErrorsManager.getInstance();
    }

    @Override
    public AbstractCallHierarchyTreeElementWrapper createCallHierarchyWrapper(Object elem, String refName, AbstractCallHierarchyTreeElementWrapper.WrapperKind kind, IProject prj) {
        // The project is set after construction because the constructor takes only the element,
        // the reference name and the kind.
        CallHierarchyTreeElementWrapper callh = new CallHierarchyTreeElementWrapper(elem, refName, kind);
        callh.setProject(prj);

        return callh;
    }

    @Override
    public AbstractCallHierarchyTreeElementWrapper wrapCallHierarchyElement(AbstractCallHierarchyTreeElementWrapper elem) {
        // Builds a new wrapper from an existing one, whichever wrapper subclass it is.
        return new CallHierarchyTreeElementWrapper(elem);
    }

    @Override
    public IPreferenceStore getPreferenceStore() {
    	return EDTPlugin.getInstance().getEditorPreferenceStore();
    }

}

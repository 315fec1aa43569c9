package ro.evvono.dvt.ui.custompragma;

import org.eclipse.core.resources.IProject;

/**
 * Called through CustomPragmaUtils.notifyListeners with the affected project.
 */
public interface ICustomPragmaStyleListener {
    void onStyleChanged(IProject p);

}

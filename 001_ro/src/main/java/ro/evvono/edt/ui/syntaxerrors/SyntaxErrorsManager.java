/*
 * Provides a lazily created single instance of the reparse listener whose handling is inherited
 * from SyntaxErrorsManagerCommon.
 */
package ro.evvono.edt.ui.syntaxerrors;

import java.util.List;

import org.eclipse.core.resources.IProject;

import ro.evvono.etools.eparser.EToolsException;

public class SyntaxErrorsManager extends SyntaxErrorsManagerCommon {
    private static SyntaxErrorsManager instance = null;

    public static SyntaxErrorsManager getInstance() {
        if (instance == null) {
            // Creating the instance does not attach it to the model; register() must still be
            // called before it receives reparse notifications.
            instance = new SyntaxErrorsManager();
        }

        return instance;
    }

    @Override
    public void updateSyntaxErrors(IProject project, List<EToolsException> errors) {
    }

}

/*
 * Pushes a project's semantic errors into the shared problem manager and later clears them, with a
 * subclass hook after each step. reparsed does nothing at all, not even the hook, when a project
 * preference is off.
 */
package ro.evvono.vhdldt.model.reflection.semantic;

import java.util.Collections;
import java.util.List;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.DVTPlugin;
import ro.evvono.dvt.model.problems.DVTProblemManager;
import ro.evvono.dvt.model.problems.VhdlProblemCategories;
import ro.evvono.dvt.test.TestHelper;
import ro.evvono.vhdldt.model.problems.Bridge;

public abstract class SemanticErrorsManagerCommon {
    public void reparsed( IProject p, List<RfSemanticError> errors, boolean bRegardlessOfUndeclaredIdentifiersCheckParam ) {
        if( !DVTPlugin.getInstance().getPreferences().getBoolean(p.getProject(), "F7668646C" ) )
            return;

        if ( TestHelper.isTestMode() && errors != null ) {
            // Sorting only in test mode gives a fixed report order; it reorders the caller's list
            // in place.
            Collections.sort( errors ) ;
        }

        if ( errors != null ) {
            // report each error to the problem manager
            for (RfSemanticError err : errors) {
                DVTProblemManager.getInstance().addProblem( Bridge.fromSemanticError(p.getProject(), err, bRegardlessOfUndeclaredIdentifiersCheckParam ) );
            }
        }

        // Reached even when errors is null, so the hook runs whenever the preference is on.
        onReparsed( p );
    }

    protected abstract void onReparsed( IProject p );

    /**
     * Removes the semantic problems of the project.
     */
    public void clean( IProject p ) {
        DVTProblemManager.getInstance().removeProblems( p, VhdlProblemCategories.vhdlSemanticCategory );
        onCleaned( p );
    }

    protected abstract void onCleaned( IProject p );
}

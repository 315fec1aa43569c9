/*
 * Stores either a DVTProblem (left) or an OVMComplianceCheckHit (right) together with a flag, and
 * includes that flag in equality and hashing.
 */
package ro.evvono.dvt.ls.build;

import org.eclipse.lsp4j.jsonrpc.messages.Either;

import ro.evvono.dvt.model.problems.DVTProblem;
import ro.evvono.vlogdt.linter.OVMComplianceCheckHit;

/**
 * a wrapper over the Either class from eclipse lsp4j which holds a flag
 */
public class LSProblemWrapper extends Either<DVTProblem, OVMComplianceCheckHit>{

    private boolean flagged;
    
    public LSProblemWrapper(DVTProblem left, boolean flagged) {
        super(left,null);
        this.flagged = flagged;
    }

    public LSProblemWrapper(OVMComplianceCheckHit right, boolean flagged) {
        super(null, right);
        this.flagged = flagged;
    }

    public boolean getFlagged() {
        return flagged;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = super.hashCode();
        // Mixes in the flag with the same constants Boolean.hashCode uses, so wrappers that are
        // equal also hash equally.
        result = prime * result + (flagged ? 1231 : 1237);
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof LSProblemWrapper))
            return false;
        // The flag must match too, so the same problem wrapped once flagged and once unflagged
        // counts as two distinct values.
        if (super.equals(obj) && this.flagged == ((LSProblemWrapper) obj).flagged) {
            return true;
        }
        return false; 
    }
}

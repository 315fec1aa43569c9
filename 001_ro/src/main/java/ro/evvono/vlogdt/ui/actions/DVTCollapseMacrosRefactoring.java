/*
 * Wraps the macro-collapse processor in a processor-based refactoring. It keeps a typed reference
 * so the wizard can forward the finish and cancel steps without casting.
 */
package ro.evvono.vlogdt.ui.actions;

import org.eclipse.ltk.core.refactoring.participants.ProcessorBasedRefactoring;

public class DVTCollapseMacrosRefactoring extends ProcessorBasedRefactoring {

    private final DVTCollapseMacrosProcessor processor;

    public DVTCollapseMacrosRefactoring(DVTCollapseMacrosProcessor processor) {
        super(processor);
        this.processor = processor;
    }

    @Override
    public DVTCollapseMacrosProcessor getProcessor() {
        return processor;
    }

    public void updateModifications() {
        processor.updateModificationsList();
    }

    public void cancelAllModifications() {
        processor.cancelAllModifications();
    }

}

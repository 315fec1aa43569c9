/*
 * Accepts preview diagram data through its constructor, addConflictInfo and configure but keeps
 * none of it. Every body is empty, and getTitle and getInstanceInfos return null, so callers must
 * handle null results.
 */
package ro.evvono.dvt.ui.refactor.rename;

import java.util.List;
import java.util.Map;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperator;

public class PreviewDiagramInfo {

    public PreviewDiagramInfo(String title, int xSize, boolean hasConflict, boolean hasUndefinedMacroDependency,
            boolean hasGuarded, List<IRfNamedElement> elements, IRfNamedElement superinstance) {
        // no op
    }

    public void addConflictInfo(IRfNamedElement element, IRfNamedElement rootInstance, boolean b, boolean pHasUndefinedMacroHit,
            boolean pHasMacroHit, RenameConflictType seeNextConflictCommand, boolean b2, HidOperator hidOperator) {
        // no op
    }

    public String getTitle() {
        // no op
        return null;
    }

    public Map<IRfNamedElement, PreviewDiagramInstanceInfo> getInstanceInfos() {
        // no op
        return null;
    }

    /**
     * Takes the same hierarchy switches as DVTRenameRefactorInfo.configure apart from the size,
     * and likewise ignores them.
     */
    public void configure(int i, boolean supportsHierarchy, boolean supportsAcrossProjects, boolean supportsAdding) {
        // no op
    }

}

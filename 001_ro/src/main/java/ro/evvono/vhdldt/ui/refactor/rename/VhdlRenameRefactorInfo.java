/*
 * Holds rename data for a VHDL element picked in an editor, and can turn that data into an
 * across-hierarchy variant.
 */
package ro.evvono.vhdldt.ui.refactor.rename;

import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.ui.texteditor.ITextEditor;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfNamedElementAndScope;
import ro.evvono.dvt.ui.refactor.rename.DVTRenameRefactorInfo;
import ro.evvono.dvt.ui.refactor.rename.RenameAcrossHierarchyInfo;

public class VhdlRenameRefactorInfo extends VhdlRenameRefactorInfoCommon {
    
    public VhdlRenameRefactorInfo(IProject project, IRfNamedElementAndScope namedElementAndScope,
            ITextEditor fEditor) {
        super(project, namedElementAndScope, fEditor);
    }

    /**
     * Builds a new across-hierarchy info with the same project, element, scope and editor, plus
     * the given design instances. The search text is copied at call time, so later changes to this
     * object's text do not carry over.
     */
    @Override
    public DVTRenameRefactorInfo withElements(List<IRfNamedElement> designInstances) {
        VhdlRenameADHRefactorInfo vhdlRenameADHRefactorInfo = new VhdlRenameADHRefactorInfo(getProject(),
                fNamedElementAndScope, fEditor);
        vhdlRenameADHRefactorInfo.setRenameADHInfo(new RenameAcrossHierarchyInfo(designInstances, getSearchText(),
                fNamedElementAndScope.getIRfNamedElement()));
        return vhdlRenameADHRefactorInfo;

    }
}

/*
 * Holds the state for one rename refactoring that can span a design hierarchy, extending the base
 * rename info with a RenameAcrossHierarchyInfo object. The constructor decides once whether the
 * rename-in-parent-instances button should be grayed out. The hierarchy info must be supplied
 * through setRenameADHInfo before setUserInput can forward options to it and before validate reads
 * from it.
 */
package ro.evvono.vlogdt.ui.refactor.rename;

import java.util.Collection;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.ui.texteditor.ITextEditor;

import ro.evvono.dvt.model.reflection.IRfDefElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfNamedElementAndScope;
import ro.evvono.dvt.model.reflection.util.RfSearchUtils;
import ro.evvono.dvt.ui.refactor.rename.RenameAcrossHierarchyInfo;
import ro.evvono.dvt.ui.search.PortSignalEnum;

public class VlogRenameADHRefactorInfo extends VlogRenameRefactorInfo
{  
  private boolean shouldGrayOutRenameInParentInstancesButton = false;
  private RenameAcrossHierarchyInfo renameADHinfo;
  
  public VlogRenameADHRefactorInfo(IProject project, IRfNamedElementAndScope namedElement, ITextEditor editor) 
  {
    super(project, namedElement, editor);
    // True only when the port/signal lookup for this element in this project returns SIGNAL_MATCH;
    // the flag is not recomputed later.
    shouldGrayOutRenameInParentInstancesButton = RfSearchUtils.getPortOrSignalEnum(namedElement.getIRfNamedElement(), project) == PortSignalEnum.SIGNAL_MATCH;
  }
  
  public boolean shouldGrayOutRenameInParentInstancesButton()
  {
    return this.shouldGrayOutRenameInParentInstancesButton;
  }

  @Override
  public RenameAcrossHierarchyInfo getRenameADHInfo()
  {
    return renameADHinfo;
  }

  @Override
  public void setRenameADHInfo(RenameAcrossHierarchyInfo renameADHinfo)
  {
    this.renameADHinfo = renameADHinfo;
  }
  
  public void setUserInput(int renameDepth, boolean matchingNames, boolean renameInParentInstances, boolean renameInSubInstances)
  {
    // Without hierarchy info the user's choices are dropped silently rather than stored.
    if (renameADHinfo == null)
    {
      return;
    }
    
    renameADHinfo.setOptions(renameDepth, matchingNames, 
        renameInParentInstances, renameInSubInstances);
  }
  
  /**
   * Checks that the starting element and every design instance have named declarations.
   */
  public boolean validate() {        
    IRfNamedElement startingElement = renameADHinfo.getElement();
    if (startingElement == null) {
        return false;
    }

    IRfDefElement declaration = startingElement.getDeclaration();
    if ((declaration == null) || (declaration.getName() == null)) {
        return false;
    }

    List<IRfNamedElement> designInstances = renameADHinfo.getItems();        
    // An empty list fails too, so at least one design instance is required.
    if (designInstances == null || designInstances.isEmpty()) {
        return false;
    }

    for (IRfNamedElement designInstance : designInstances) {                
        if (designInstance == null) {
            return false;
        }

        // we have a valid Starting Element
        Collection<? extends IRfDefElement> declarations = designInstance.getDeclarations();
        if ((declarations == null) || (declarations.isEmpty())) {
            return false;
        }

        // A single null or unnamed declaration on any instance fails the whole check.
        for (IRfDefElement declaration1 : declarations) {
            if ((declaration1 == null) || (declaration1.getName() == null)) {
                return false;
            }
        }        
    }
    return true;
  }
}

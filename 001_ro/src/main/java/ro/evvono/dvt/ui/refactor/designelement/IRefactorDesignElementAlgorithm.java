package ro.evvono.dvt.ui.refactor.designelement;

import java.util.List;
import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.ltk.core.refactoring.TextFileChange;

import ro.evvono.dvt.model.reflection.IRfInstanceElement;
import ro.evvono.dvt.ui.refactor.connect.RefactorInputWrapper;
import ro.evvono.dvt.ui.refactor.connect.TextChange;

/**
 * One strategy for a design-element refactoring. A caller would call prepare before isApplicable
 * and apply.
 */
public interface IRefactorDesignElementAlgorithm {

    /**
     * Values returned by getMode.
     */
    public static final int MODE_DEFAULT = 0;
    public static final int MODE_ALTERNATE = 1;
    
    public int getMode();

    void prepare(IProject prj);
    
    boolean isApplicable();
    
    String[] getTargetPath(IProject currentProject);
        
    Set<TextChange> apply(Set<RefactorInputWrapper> selected, IProgressMonitor monitor);
    
    TextFileChange createFileChange(IFile file);
    
    void setInstances(List<IRfInstanceElement> instances);
    
}

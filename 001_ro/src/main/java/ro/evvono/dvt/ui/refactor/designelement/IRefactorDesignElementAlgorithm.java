/*
 * Contract for a design-element refactoring strategy tied to one project that turns selected
 * RefactorInputWrapper entries into TextChange edits and builds an Eclipse LTK TextFileChange for
 * a given file.
 */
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
 * One strategy for a design-element refactoring. A caller would call setProject before hasProject
 * and createTextChanges.
 */
public interface IRefactorDesignElementAlgorithm {

    /**
     * Values returned by getStartIndex.
     */
    public static final int MODE_DEFAULT = 0;
    public static final int MODE_ALTERNATE = 1;
    
    public int getStartIndex();

    void setProject(IProject prj);
    
    boolean hasProject();
    
    /**
     * Takes a project argument of its own, apart from the one given to setProject.
     */
    String[] getTypeNames(IProject currentProject);
        
    /**
     * The selection is a Set, so each wrapper object appears in it at most once; the monitor
     * carries progress and cancelling.
     */
    Set<TextChange> createTextChanges(Set<RefactorInputWrapper> selected, IProgressMonitor monitor);
    
    TextFileChange createTextFileChange(IFile file);
    
    void addInstances(List<IRfInstanceElement> instances);
    
}

/*
 * Supplies the VHDL side of a reflection contributor. It ties itself to the VHDL project nature,
 * builds the per-project reflection model and persistence objects, and forwards queries and
 * backlog operations to the RfProject held by the RfManager singleton. Most lookups return null or
 * do nothing when the manager has no RfProject for the project. Text-hit searches are answered
 * with false, and incremental builds are passed to the VhdlModelManager singleton. The class is
 * abstract, so concrete subclasses complete it.
 */
package ro.evvono.vhdldt.model.reflection;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.text.IDocument;

import ro.evvono.dvt.buildconfig.BCFileInstance;
import ro.evvono.dvt.model.FileCompileInfo;
import ro.evvono.dvt.model.persistence.PersistenceBase;
import ro.evvono.dvt.model.reflection.IReflectionContributor;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfNamedElementAndScope;
import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.model.reflection.IRfSingleLangProject;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.QFileCompileInfo;
import ro.evvono.dvt.model.reflection.RfMixedLangProject;
import ro.evvono.dvt.model.reflection.util.RfSearchUtils;
import ro.evvono.dvt.ui.views.lazy.views.designhierarchy.DVTRfNameTypeScopeHelper;
import ro.evvono.vhdldt.model.VhdlModelManager;
import ro.evvono.vhdldt.model.persistence.Persistence;
import ro.evvono.vhdldt.model.reflection.util.RfUtils;

public abstract class VhdlReflectionContributorCommon implements IReflectionContributor {

    @Override
    public String getNature() {
        // The same nature id string is tested in isEnabled, so both must change together.
        return "ro.evvono.vhdldt.VhdlNature"; //$NON-NLS-1$
    }

    @Override
    public boolean isEnabled(IProject project) {
        // Eclipse's hasNature throws a CoreException for a project that does not exist or is
        // closed; any exception here is treated as the nature being absent.
        try {
            return project.hasNature("ro.evvono.vhdldt.VhdlNature"); //$NON-NLS-1$
        } catch (Exception e) {
            return false;
        }
    }
    
    @Override
    public boolean hasHits(IFile file, String[] words, Matcher m, boolean shouldRefilter) {
        return false; // not supported for this lang.
    }

    @Override
    public boolean hasHits(ParserPath path, IProject project, String[] words, Matcher m, boolean shouldRefilter) {
        return false; // not supported for this lang.
    }

    @Override
    public List<QFileCompileInfo> getQFileCompileInfos(IProject p, ParserPath def, boolean includeProject, boolean isBuild) {
        // Returns null rather than an empty list when the manager has no model for the project, so
        // callers must check for null.
        RfProject rfProjectContent = RfManager.getInstance().getRfProject(p);
        if (rfProjectContent == null) {
            return null;
        } 
        return rfProjectContent.getQFileCompileInfos(def, includeProject, isBuild);
    }

    @Override
    public IRfSingleLangProject makeRfProject(IProject forProject, RfMixedLangProject rfProjectContent) {
        return new RfProject(forProject, rfProjectContent);
    }

    @Override
    public PersistenceBase makePersistence(IProject forProject) {
        return new Persistence(forProject);
    }

    @Override
    public IRfNamedElement getDHTransformedNamedElement(IRfNamedElement element) {
        // Works as a round trip: the element is turned into its definition path, which is then
        // looked up again in the element's own project, giving the named element that path now
        // resolves to, or null.
        return findNamedScopeElement(element.getRfProject(), RfScopeUtil.getDefOfScopeElement(element));
    }

    protected IRfNamedElement findNamedScopeElement(IRfSingleLangProject rfProject, List<? extends DVTRfNameTypeScopeHelper> parserPath) {
        IRfScopeElement foundElement = RfScopeUtil.getScopeElementOfDef(rfProject, parserPath);
        // Projects and libraries are scope elements but are never returned here; only a found
        // element that is also an IRfNamedElement is.
        if (foundElement == null || foundElement instanceof IRfSingleLangProject || foundElement instanceof RfLibrary) {
            return null;
        } else if (foundElement instanceof IRfNamedElement) {
            return (IRfNamedElement) foundElement;
        } else {
            return null;
        }
    }
    
    @Override
    public IRfNamedElementAndScope getRfElement(IFile file, IDocument doc, int offset,
            boolean checkContentType) {
        // The content-type check runs only when checkContentType is true; when that check fails,
        // no element lookup is made.
        if (checkContentType && !RfSearchUtils.validContentType(file.getProject(), doc, offset)) {
            return null;
        }
        return RfUtils.getRfElement(file, doc, offset);
    }

    @Override
    public void clearBacklogElements(final IProject project) {
        // A missing project model makes this method a no-op.
        RfProject p = RfManager.getInstance().getRfProjectWithoutRestore(project);
        if (p != null) {
            p.getChangedFilesManager().clearFiles();
        }
    }

    @Override
    public void addBacklogElement(IProject project, FileCompileInfo fci) {
        RfProject p = RfManager.getInstance().getRfProjectWithoutRestore(project);
        if (p == null) {
            return;
        }
        // The changed-files manager takes a set, so the single entry is wrapped in a one-element
        // LinkedHashSet.
        p.getChangedFilesManager().addFiles(new LinkedHashSet<FileCompileInfo>(Collections.singleton(fci)));
    }

    @Override
    public Set<FileCompileInfo> getChangedElements(final IProject project) {
        RfProject p = RfManager.getInstance().getRfProjectWithoutRestore(project);
        if (p != null) {
            // Returns the manager's own set as given; the method returns null when no project
            // model exists.
            return p.getChangedFilesManager().getFiles();
        } 
        
        return null;       
    }

    @Override
    public void cbIncrementalBuild(IProgressMonitor monitor, FileCompileInfo fci, IDocument content, IProject project) {
        // Each incremental build callback compiles one file with the supplied document content;
        // the project argument is not used here.
        VhdlModelManager.getInstance().compileFile(monitor, fci, content, true);
    }
    
    @Override
    public void restoreInvocationsInfo(final IProject project, final Map<String, BCFileInstance> fileMap) {
        RfProject rfProject = RfManager.getInstance().getRfProjectWithoutRestore(project);
        if (rfProject != null) {
            // The project's own content and compiled-file list are passed back into it, together
            // with the file map.
            rfProject.restoreInvocationsInfo(rfProject.getRfProjectContent(), 
                    rfProject.getRfCompiledFiles(), fileMap);
        }
    }

}

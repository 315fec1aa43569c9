/*
 * Connects VHDL to the shared reflection framework. It recognises VHDL projects by their nature,
 * creates the VHDL project model and persistence objects, and resolves the element at an editor
 * offset. It also forwards changed-file backlog calls to the project's changed-files manager. Most
 * methods look up the RfProject through RfManager and do nothing, or return null, when there is
 * none.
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

public abstract class VhdlReflectionContributorCommon implements
		IReflectionContributor {

	@Override
	public String getNature() {
		return "ro.evvono.vhdldt.VhdlNature";
	}

	@Override
	public boolean isEnabled(IProject prj) {
		// IProject.hasNature throws for a project that is missing or closed; such an exception is
		// swallowed and reported as not enabled.
		try {
			return prj.hasNature("ro.evvono.vhdldt.VhdlNature");
		} catch (Exception e) {
		}
		return false;
	}

	/**
	 * Always reports no hits, whatever the file or patterns.
	 */
	@Override
	public boolean hasHits(IFile file, String[] allSearchPatterns,
			Matcher regexMatcher, boolean isRegex) {
		return false;
	}

	/**
	 * Like the file variant, this always returns false.
	 */
	@Override
	public boolean hasHits(ParserPath path, IProject project,
			String[] allSearchPatterns, Matcher regexMatcher, boolean isRegex) {
		return false;
	}

	@Override
	public List<QFileCompileInfo> getQFileCompileInfos(IProject project,
			ParserPath path, boolean deep, boolean absPath) {
		// Returns null, not an empty list, when the project has no VHDL model.
		RfProject rfProject = RfManager.getInstance()
				.getRfProject(project);
		if (rfProject == null)
			return null;
		else
			return rfProject.getQFileCompileInfos(path, deep, absPath);
	}

	@Override
	public IRfSingleLangProject makeRfProject(IProject project,
			RfMixedLangProject mixedLangProject) {
		return new RfProject(project, mixedLangProject);
	}

	@Override
	public PersistenceBase makePersistence(IProject project) {
		return new Persistence(project);
	}

	@Override
	public IRfNamedElement getDHTransformedNamedElement(IRfNamedElement cu) {

		// Turns the element into its definition path, then resolves that path back to a scope
		// element in the same project.
		return getNamedScopeElement(cu.getRfProject(),
				RfScopeUtil.getDefOfScopeElement(cu));
	}

	protected IRfNamedElement getNamedScopeElement(IRfSingleLangProject project,
			List<? extends DVTRfNameTypeScopeHelper> sel) {

		IRfScopeElement element = RfScopeUtil.getScopeElementOfDef(project, sel);

		// Projects and libraries are excluded, so only a named element below library level is
		// returned; anything else gives null.
		if (element instanceof IRfSingleLangProject
				|| element instanceof RfLibrary)
			return null;

		return (element instanceof IRfNamedElement) ? (IRfNamedElement) element : null;

	}

	@Override
	public IRfNamedElementAndScope getRfElement(IFile file, IDocument document,
			int offset, boolean checkValidContent) {
		
		// When checkValidContent is set, an offset whose content fails the type check gives null
		// before any model lookup.
		if (checkValidContent && !RfSearchUtils.validContentType(file.getProject(), document, offset))
			return null;

		return RfUtils.getRfElement(file, document, offset);
	}

	@Override
	public void clearBacklogElements(IProject project) {
		 // If no project model comes back, nothing is cleared.
		 RfProject prj = RfManager.getInstance().getRfProjectWithoutRestore(project);
	     if(prj == null) return;
	     
		 prj.getChangedFilesManager().clear();
	}
	
	@Override
	public void addBacklogElement(IProject project, FileCompileInfo fi) {
		 RfProject prj = RfManager.getInstance().getRfProjectWithoutRestore(project);
	     if(prj == null) return;
	     
	     // The single file is wrapped in an insertion-ordered set because the manager takes a set
	     // of files.
	     prj.getChangedFilesManager().add(new LinkedHashSet<FileCompileInfo>(Collections.singleton(fi)));
	}
	
	@Override
	public Set<FileCompileInfo> getChangedElements(IProject project) {
		 RfProject prj = RfManager.getInstance().getRfProjectWithoutRestore(project);
	     // Null means there is no project model, which callers must tell apart from an empty set.
	     if(prj != null) return prj.getChangedFilesManager().getChanged(); 
	     return null;
	}
	
	@Override
	public void cbIncrementalBuild(IProgressMonitor subMonitor, FileCompileInfo fi, IDocument doc, IProject project) {
		// Compiles the single changed file through the VHDL model manager, passing the given
		// document.
		VhdlModelManager.getInstance().compileFile(subMonitor, fi, doc, true);
	}
	
	@Override
	public void restoreInvocationsInfo(IProject project, Map<String, BCFileInstance> fileMap) {
		RfProject prj = RfManager.getInstance().getRfProjectWithoutRestore(project);
	     if(prj == null) return;
		
	     // Passes the project's own content and compiled-files data to its restore method,
	     // together with the supplied file map.
	     prj.restoreInvocationsInfo(prj.getRfProjectContent(), prj.getRfCompiledFiles(), fileMap);
	}
}

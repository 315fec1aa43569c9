/*
 * Implements the reflection-contributor contract by delegating to the plugin configuration that
 * subclasses supply through getPluginConfig. Identifier hit queries go to the shared
 * IdentifierIndexerManager with the configuration's indexer class. Element lookups, project
 * creation and backlog handling go to the configuration's RfManager. The backlog is the
 * per-project changed-files manager: addBacklogElement fills it, getChangedElements reads it, and
 * clearBacklogElements empties it.
 */
package ro.evvono.edt.base.model.reflection;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.regex.Matcher;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.text.IDocument;

import ro.evvono.dvt.model.FileCompileInfo;
import ro.evvono.dvt.model.indexer.IdentifierIndexerManager;
import ro.evvono.dvt.model.persistence.PersistenceBase;
import ro.evvono.dvt.model.reflection.IReflectionContributor;
import ro.evvono.dvt.model.reflection.IRfKind;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfNamedElementAndScope;
import ro.evvono.dvt.model.reflection.IRfSingleLangProject;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.RfMixedLangProject;
import ro.evvono.dvt.model.reflection.util.RfSearchUtils;
import ro.evvono.edt.base.core.IEPluginConfig;
import ro.evvono.edt.base.model.reflection.util.RfUtils;

/**
 * Abstract implementation for reflection contributors
 */
public abstract class AbstractEReflectionContributorCommon implements IReflectionContributor {

	@Override
	public boolean hasHits(IFile file, String[] identifierPatterns, Matcher modifiersMatcher, boolean includePlainText) {
		return IdentifierIndexerManager.getInstance().hasHits(getPluginConfig().getIndexerClass(), file, identifierPatterns,
				modifiersMatcher, includePlainText);
	}

	@Override
	public boolean hasHits(ParserPath filePath, IProject project, String[] identifierPatterns,
			Matcher modifiersMatcher, boolean includePlainText) {
		return IdentifierIndexerManager.getInstance().hasHits(getPluginConfig().getIndexerClass(), filePath, project,
				identifierPatterns, modifiersMatcher, includePlainText);
	}

	@Override
	public boolean isEnabled(IProject project) {
		try {
			// Any exception from the nature check, such as a closed or missing project, counts as
			// disabled instead of propagating.
			return project.hasNature(getNature());
		} catch (Exception e) {
			return false;
		}
	}

	public abstract IEPluginConfig getPluginConfig();

	@Override
	public IRfNamedElementAndScope getRfElement(IFile file, IDocument document, int caretOffset, boolean semanticCheckPerContentType) {
		// When per-content-type checking is requested, offsets outside a valid content type return
		// null before any project lookup.
		if (semanticCheckPerContentType && !RfSearchUtils.validContentType(file.getProject(), document, caretOffset)) {
			return null;
		}
		RfProject rfProj = getPluginConfig().getRfManager().getRfProject(file.getProject());
		return RfUtils.getRfElement(rfProj, file, document, caretOffset, false);
	}

	@Override
	public IRfSingleLangProject makeRfProject(IProject proj, RfMixedLangProject rfProjMel) {
		return new RfProject(proj, rfProjMel, getPluginConfig().getRfManager());
	}

	@Override
	public PersistenceBase makePersistence(IProject project) {
		// No persistence is provided, so callers receive null for every project.
		return null;
	}

	@Override
	public IRfKind getKind(IRfNamedElement element) {
		return RfKind.of(element);
	}

	@Override
	public void clearBacklogElements(IProject project) {
		RfProject rfp = getPluginConfig().getRfManager().getRfProject(project);
		if (rfp != null) {
			rfp.getChangedFilesManager().clearFiles();
		}
	}

	@Override
	public void addBacklogElement(IProject project, FileCompileInfo fileInfo) {
		// Unlike the other backlog methods, this uses the lookup without restore, and the file is
		// silently dropped when no project is available.
		RfProject rfp = getPluginConfig().getRfManager().getRfProjectWithoutRestore(project);
		if (rfp == null)
			return;
		// A file is queued only if the model already has a module for it, so files unknown to the
		// model never enter the backlog.
		if (getPluginConfig().getEModelManager().getModel().findModule(fileInfo.getFile()) != null) {
			rfp.getChangedFilesManager().addFiles(new LinkedHashSet<FileCompileInfo>(Collections
					.singleton(fileInfo)));
		}
	}

	@Override
	public Set<FileCompileInfo> getChangedElements(IProject project) {
		RfProject rfp = getPluginConfig().getRfManager().getRfProject(project);
		if (rfp != null) {
			// Returns the changed files recorded for the project.
			return rfp.getChangedFilesManager().getFiles();
		}
		// Callers get null, not an empty set, when the project has no reflection project.
		return null;
	}

	@Override
	public void cbIncrementalBuild(IProgressMonitor monitor, FileCompileInfo fileInfo, IDocument document,
			IProject proj) {
		getPluginConfig().getEModelManager().compileFile(monitor, fileInfo, document, true);
	}

}

/*
 * Supplies do-nothing defaults for IReflectionContributor, so a subclass overrides only what it
 * needs. Searches report no hits, element lookup, persistence and changed-element queries return
 * null, and the backlog and incremental-build callbacks ignore their input. Only isEnabled does
 * real work, tying enablement to the nature that getNature returns.
 */
package ro.evvono.dvt.model.reflection;

import java.util.Set;
import java.util.regex.Matcher;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.text.IDocument;

import ro.evvono.dvt.model.FileCompileInfo;
import ro.evvono.dvt.model.persistence.PersistenceBase;

/**
 * Use this class when you need to implement a DVT plugin contrib
 */
public abstract class DummyBaseReflectionContributor implements IReflectionContributor {
	
	@Override
	public boolean hasHits(IFile fileToSearchIn, String[] tokensToMatch, Matcher tokensToMatchMatcher, boolean justFirstMatch) {
		// Reports no hits whatever tokens or justFirstMatch are given.
		return false;
	}

	@Override
	public boolean hasHits(ParserPath parserPath, IProject project, String[] tokensToMatch, Matcher tokensToMatchMatcher, boolean justFirstMatch) {
		return false;
	}

	@Override
	public IRfNamedElementAndScope getRfElement(IFile filepath, IDocument doc, int currentOffset, boolean parseAll) {
		// Null means no element is resolved at any offset.
		return null;
	}
	
	@Override
	public PersistenceBase makePersistence(IProject project) {
		return null;
	}

	@Override
	public boolean isEnabled(IProject project) {
		try {
			return project.hasNature(getNature());
		} catch (CoreException e) {
			// A project whose natures cannot be read counts as disabled instead of letting
			// CoreException reach the caller.
			return false;
		}
	}

	// add nothing to hotswap buffer - subclasses to override
	@Override
	public void addBacklogElement(IProject project, FileCompileInfo info) {
	}

	// return null. subclasses to override
	@Override
	public Set<FileCompileInfo> getChangedElements(IProject project) {
		// Callers get null rather than an empty set, so they must check for null before iterating.
		return null;
	}

	// base methods: nothing, subclasses to override:
	@Override
	public void clearBacklogElements(IProject project) {
	}
	
	@Override
	public void cbIncrementalBuild(IProgressMonitor monitor,FileCompileInfo compileInfo, IDocument doc, IProject project) {}
}

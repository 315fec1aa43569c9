/*
 * Pairs a checks kind enum with an optional file: incremental kinds carry an IFile, while full
 * kinds leave the file null. getLibraryAndPackageNames ignores the wrapped kind and delegates to
 * the project's FullChecksAndLibs, returning null when there is none.
 */
package ro.evvono.dvt.buildconfig;

import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;

public class ChecksKindWrapper {
	
	private Enum<?> kind;
	private IFile file;
	
	public ChecksKindWrapper(IncrementalChecksKind kind, IFile file) {
		this.kind = kind;
		this.file = file;
	}

	public ChecksKindWrapper(FullChecksKind kind) {
		this.kind = kind;
	}

	public Enum<?> getKind() {
		return kind;
	}
	
	public IFile getFile() {
		return file;
	}
	
	public Map<String, Set<String>> getLibraryAndPackageNames(IProject project, boolean toLower){
		FullChecksAndLibs fullChecksAndLibs = BuildConfigManager.getFullChecksAndLibs(project);
		if (fullChecksAndLibs == null)
			return null;
		return fullChecksAndLibs.getLibraryAndPackageNames(toLower);
	}
}

package org.eclipse.cdt.core.browser;

import java.io.File;
import java.util.Objects;

import org.eclipse.cdt.core.index.IIndex;
import org.eclipse.cdt.core.index.IIndexFileLocation;
import org.eclipse.cdt.core.index.IIndexMacro;
import org.eclipse.cdt.core.index.IIndexName;
import org.eclipse.cdt.core.model.ICElement;
import org.eclipse.cdt.core.model.ICProject;
import org.eclipse.cdt.internal.core.model.CModelManager;
import org.eclipse.cdt.internal.core.model.Macro;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;

/**
 * Stand-in for Eclipse CDT's IndexTypeInfo (org.eclipse.cdt.core, not on Maven Central): a macro of
 * the C index as the type browser shows it. Two compare equal when they are of the same definition.
 */
public class IndexTypeInfo {

	private final IIndexMacro fMacro;

	private IndexTypeInfo(IIndexMacro macro) {
		fMacro = macro;
	}

	public static IndexTypeInfo create(IIndex index, IIndexMacro macro) {
		// The index is dropped here, unlike CDT's IndexTypeInfo, which keeps it to look the
		// definitions up.
		return new IndexTypeInfo(macro);
	}

	public String getName() {
		return fMacro.getName();
	}

	/**
	 * @return the definition of the macro, or null when it has no known place
	 */
	public ITypeReference getResolvedReference() {
		IIndexName definition = fMacro.getDefinition();
		if (definition == null) {
			return null;
		}
		IIndexFileLocation location;
		try {
			location = definition.getFile().getLocation();
		} catch (CoreException e) {
			return null;
		}
		IResource resource = findFile(location);
		ICProject cproject = resource == null ? null : CModelManager.getDefault().create(resource.getProject());
		int line = definition.getNodeLength() == -1 ? definition.getNodeOffset() + 1 : lineOf(location, definition.getNodeOffset());
		Macro element = new Macro(getName(), new String(fMacro.getExpansion()), resource, cproject, definition.getNodeOffset(),
				Math.max(definition.getNodeLength(), 0), line);
		return new ITypeReference() {
			@Override
			public ICElement[] getCElements() {
				return new ICElement[] { element };
			}

			@Override
			public IResource getResource() {
				return resource;
			}
		};
	}

	/**
	 * @return the file of the workspace project the location's workspace path names, or null
	 */
	private static IResource findFile(IIndexFileLocation location) {
		String fullPath = location.getFullPath();
		if (fullPath == null) {
			return null;
		}
		String[] segments = fullPath.replaceFirst("^/", "").split("/", 2);
		ICProject cproject = segments.length < 2 ? null : CModelManager.getDefault().getCProject(segments[0]);
		IProject project = cproject == null ? null : cproject.getProject();
		return project == null ? null : project.getFile(segments[1]);
	}

	/**
	 * @return the 1-based line of a character offset in the file
	 */
	private static int lineOf(IIndexFileLocation location, int offset) {
		try {
			String text = new String(java.nio.file.Files.readAllBytes(new File(location.getURI()).toPath()),
					java.nio.charset.StandardCharsets.UTF_8);
			int line = 1;
			for (int i = 0; i < Math.min(offset, text.length()); i++) {
				if (text.charAt(i) == '\n') {
					line++;
				}
			}
			return line;
		} catch (java.io.IOException | IllegalArgumentException e) {
			return 0;
		}
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof IndexTypeInfo && ((IndexTypeInfo) obj).fMacro == fMacro;
	}

	@Override
	public int hashCode() {
		return Objects.hashCode(System.identityHashCode(fMacro));
	}

	@Override
	public String toString() {
		return getName();
	}
}

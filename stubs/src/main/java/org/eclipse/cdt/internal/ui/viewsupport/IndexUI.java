package org.eclipse.cdt.internal.ui.viewsupport;

import org.eclipse.cdt.core.index.IIndex;
import org.eclipse.cdt.core.index.IIndexBinding;
import org.eclipse.cdt.core.index.IIndexFileLocation;
import org.eclipse.cdt.core.index.IIndexName;
import org.eclipse.cdt.core.model.ICProject;
import org.eclipse.cdt.core.model.ISourceRange;
import org.eclipse.cdt.internal.core.model.ext.ICElementHandle;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;

/**
 * Stand-in for Eclipse CDT's IndexUI (org.eclipse.cdt.ui, not on Maven Central): makes the C model
 * element of a name of the C index.
 */
public class IndexUI {

	/**
	 * @return the element the name declares, or null when the name is not in the project's files
	 */
	public static ICElementHandle getCElementForName(ICProject preferProject, IIndex index, IIndexName declName)
			throws CoreException {
		if (declName == null) {
			return null;
		}
		IIndexBinding binding = index.findBinding(declName);
		IIndexFileLocation location = declName.getFile().getLocation();
		String fullPath = location.getFullPath();
		if (binding == null || fullPath == null) {
			return null;
		}
		String[] segments = fullPath.replaceFirst("^/", "").split("/", 2);
		IProject project = preferProject.getProject();
		// Only names in the preferred project's own files give an element; CDT also resolves other
		// projects and external files.
		if (segments.length < 2 || !segments[0].equals(project.getName())) {
			return null;
		}
		IResource file = project.getFile(segments[1]);
		int offset = declName.getNodeOffset();
		int length = Math.max(declName.getNodeLength(), 0);
		ISourceRange range = new ISourceRange() {
			@Override
			public int getStartPos() {
				return offset;
			}

			@Override
			public int getLength() {
				return length;
			}

			@Override
			public int getStartLine() {
				return declName.getNodeLength() == -1 ? offset + 1 : 0;
			}
		};
		return new ICElementHandle() {
			@Override
			public String getElementName() {
				return binding.getName();
			}

			@Override
			public IResource getResource() {
				return file;
			}

			@Override
			public ICProject getCProject() {
				return preferProject;
			}

			@Override
			public ISourceRange getSourceRange() {
				return range;
			}
		};
	}
}

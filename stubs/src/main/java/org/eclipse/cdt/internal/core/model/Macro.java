package org.eclipse.cdt.internal.core.model;

import org.eclipse.cdt.core.model.ICProject;
import org.eclipse.cdt.core.model.IMacro;
import org.eclipse.cdt.core.model.ISourceRange;
import org.eclipse.core.resources.IResource;

/**
 * Stand-in for Eclipse CDT's Macro (org.eclipse.cdt.core, not on Maven Central): the C model element
 * of a #define, with where it stands in its file.
 */
public class Macro implements IMacro {

	private final String fName;
	private final String fTokenSequence;
	private final IResource fResource;
	private final ICProject fCProject;
	private final ISourceRange fRange;

	/**
	 * @param startLine
	 *            1-based line of the definition
	 */
	public Macro(String name, String tokenSequence, IResource resource, ICProject cproject, int startPos, int length,
			int startLine) {
		fName = name;
		fTokenSequence = tokenSequence;
		fResource = resource;
		fCProject = cproject;
		// The range is fixed at construction; CDT's Macro reads it from its element info.
		fRange = new ISourceRange() {
			@Override
			public int getStartPos() {
				return startPos;
			}

			@Override
			public int getLength() {
				return length;
			}

			@Override
			public int getStartLine() {
				return startLine;
			}
		};
	}

	@Override
	public String getElementName() {
		return fName;
	}

	@Override
	public IResource getResource() {
		return fResource;
	}

	@Override
	public ICProject getCProject() {
		return fCProject;
	}

	@Override
	public String getTokenSequence() {
		return fTokenSequence;
	}

	@Override
	public ISourceRange getSourceRange() {
		return fRange;
	}

	@Override
	public String toString() {
		return fName;
	}
}

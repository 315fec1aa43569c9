/*
 * Represents a method definition located in a file and bounded by start and end line info, with a
 * method kind that stays METHOD until setMethodKind changes it.
 */
package ro.evvono.msdldt.model.reflection;

import ro.evvono.dvt.model.reflection.LineInfo;
import ro.evvono.dvt.utils.parser.CommentBlock;

public class RfDefMethod extends RfDefElement {

	private MethodKind methodKind = MethodKind.METHOD;

	public RfDefMethod(final RfFileDef fileDef,
			final Determinant determinant, final RfDefElement parent,
			final String name, final LineInfo startLineInfo,
			final LineInfo endLineInfo, final CommentBlock commentBlock) {
		// The superclass flag after the end line is always true for methods.
		super(fileDef, determinant, parent, name, startLineInfo, endLineInfo,
				true, commentBlock);
	}

	public void setMethodKind(final MethodKind methodKind) {
		this.methodKind = methodKind;
	}

	public MethodKind getMethodKind() {
		return methodKind;
	}
}

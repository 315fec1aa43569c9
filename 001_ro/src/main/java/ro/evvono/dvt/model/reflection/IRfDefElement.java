/*
 * Describes one source definition of a named element: its file, line and offset span, parser path,
 * language and comment block. Label positions default to the definition's own start, the virtual
 * offset to UNKNOWN_OFFSET, the info text to an empty string and the comment block to null.
 */
package ro.evvono.dvt.model.reflection;

import org.eclipse.core.resources.IResource;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.utils.parser.CommentBlock;

public interface IRfDefElement extends ICommentBlockElement, IRfBaseElement, IRfDefContainer {
	/**
	 * -1 marks an unknown offset, and UNKNOWN_LINE reuses that value, so a single check against -1
	 * covers both.
	 */
	public static final int UNKNOWN_OFFSET = -1;
	public static final int UNKNOWN_LINE = UNKNOWN_OFFSET;

	public int getStartLine();


	public boolean containsOffset(int offset);

	/**
	 * WARN: getName() from IElement is not unique for more than one def
	 */
	public IRfNamedElement getNamedElement();

	public String getName();
	
	public IResource getFileAdapter();

	public IRfNamedElement getLastNamedElement();

	public int getEndLine();

	public int getStartOffset();

	public int getEndOffset();

	public IRfFileDef getDefFile();

	/**
	 * Returns true if this definition is predefined */
	public boolean isPredefinedDef();

	public ParserPath getParserPath();

	public LanguageKind getLanguageKind();

	public default int getStartVirtualOffset() {
		return UNKNOWN_OFFSET;
	}

	public default CommentBlock getCommentBlock() {
		return null;
	}

	public default boolean isOutOfClassDefinition() {
		return false;
	}

	public default String getInfo() {
		return "";
	}

	/**
	 * Without an override the label starts where the definition starts; the label line follows
	 * getStartLine the same way.
	 */
	public default int getLabelStartOffset() {
		return getStartOffset();
	}

	public default int getLabelStartLine() {
		return getStartLine();
	}

	public default boolean isInsideEncrypted() {
		return false;
	}

}

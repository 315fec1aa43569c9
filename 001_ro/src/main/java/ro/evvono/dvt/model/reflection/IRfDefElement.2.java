package ro.evvono.dvt.model.reflection;

import org.eclipse.core.resources.IResource;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.utils.parser.CommentBlock;

/**
 * This interface defines the available information about a definition.
 */
public interface IRfDefElement extends ICommentBlockElement, IRfBaseElement, IRfDefContainer {

    /**
     * Sentinel for an offset that is not known; also the default of getStartVirtualOffset.
     */
    int UNKNOWN_OFFSET = -1;
    /**
     * Sentinel for a line that is not known.
     */
    int UNKNOWN_LINE = -1;

    /**
     * @return the start line number of the definition.
     */
    int getStartLine();

    /**
     * @return the end line number of the definition.
     */
    int getEndLine();

    /**
     * @return the start offset of the definition.
     */
    int getStartOffset();

    /**
     * @return the end offset of the definition.
     */
    int getEndOffset();

    /**
     * File-level definition this definition belongs to.
     */
    IRfFileDef getDefFile();

    /**
     * @return the path of this Def object onto the antlr AST to find the FULL definition. If startup entities are created by string templating you need to extract the root from the defElement in case of includes. Dont do that unless absolutely necessary
     */
    ParserPath getParserPath();

    /**
     * Source language of the definition.
     */
    LanguageKind getLanguageKind();

    /**
     * @return the named element associated with this definition.
     */
    IRfNamedElement getNamedElement();

    /**
     * @return the <code>named element associated with this definition name if present, otherwise the file name</code>.
     */
    String getName();

    /**
     * Workspace resource of the file holding the definition.
     */
    IResource getFileAdapter();

    /**
     * Within nested definitions you may find more than one named element in the def tree. Many times you are
     * interested in looking up the definition of the named element that defines ultimatelly the def.
     *
     * @return the last named element of the definition
     */
    IRfNamedElement getLastNamedElement();

    /**
     * @return <code>true</code> if the given offset is within this file def's boundaries, <code>false</code> otherwise.
     */
    boolean containsOffset(int defOffset);

    /**
     * A definition can be normal, that is linked to a from sources file or predefined, linked to an AST tree already created. Most defs are normal.
     *
     * @return true if the definition is predefined
     */
    boolean isPredefinedDef();

    /**
     * A def is out of class if it states a method definition belonging to a class, but outside the class itself
     *
     * @return true if the definition is a SystemVerilog method defined outside class
     */
    default boolean isOutOfClassDefinition() {
        // False by default, so methods are taken as defined inside their class.
        return false;
    }

    /**
     * Gets the start offset in the case of virtual documents, like expanded text macros. The physical offset of the virtual document is kept in getStartOffset() field for uniformity reasons.
     *
     * @return in case of virtual document the offset of the text documents: defElement.getStartVirtualOffset() -- otherwise -1
     */
    default int getStartVirtualOffset() {
        // Returns -1 when the definition is not in a virtual document.
        return UNKNOWN_OFFSET;
    }

    /**
     * A block of comments are the set of consecutive comments before current definition, without having any emptyLines between a pair of them; each block of comments should end on the line above the one this definition starts.
     *
     * @return the comment block found before current definition, or null by default.
     */
    default CommentBlock getCommentBlock() {
        // Null by default, meaning no comment block precedes the definition.
        return null;
    }

    /**
     * Optimized field containing extra information; empty by default
     */
    default String getInfo() {
        // Empty string rather than null, so callers can use the result directly.
        return "";
    }

    /**
     * Returns the first line of code suitable as label, this might include comments attached as headers
     */
    default int getLabelStartOffset() {
        // Falls back to the plain start offset when no header comments are included.
        return this.getStartOffset();
    }

    /**
     * @return same as getStartLine but if this encapsulates other includes the start line for the relevant label
     */
    default int getLabelStartLine() {
        // Falls back to the plain start line when there are no enclosing includes.
        return this.getStartLine();
    }

    /**
     * @return true if this definition is inserted from an encrypted file
     */
    default boolean isInsideEncrypted() {
        // False by default, so definitions are treated as coming from plain source.
        return false;
    }
}

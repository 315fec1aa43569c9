package ro.evvono.dvt.model.reflection;

import org.eclipse.jface.text.IDocument;

import ro.evvono.dvt.LanguageKind;

/**
 * Definition that is mainly used as an anchor place-holder to provide access to global scope elements. Multiple text files can have the same file def to extend syntactically the context and include them in more than a way.
 */
public interface IRfFileDef extends IRfDefContainer {

    /**
     * Path of this file definition in the parser tree.
     */
    ParserPath getParserPath();

    /**
     * Source language of the file.
     */
    LanguageKind getLanguageKind();

    /**
     * @param line
     * @param offset the offset in the document that the scope needs to be returned
     * @return the scope found at that line/offset
     */
    IRfScopeElement getScope(int line, int offset);

    /**
     * @return the adapter of the given type
     */
    Object getAdapter(Class<?> extType);

    /**
     * @return the project of this file def
     */
    IRfSingleLangProject getRfProject();

    /**
     * INTERNAL
     *
     * @return the named element for element with index offsetIndex, by smart guess using context. This is an algorithmic operation - fast enough to be used in edit mode, not complete
     */
    default IRfNamedElement getNamedElement(String contextRefString, int stamp, int offsetIndex) {
        // Null by default, meaning the guess found nothing.
        return null;
    }

    /**
     * INTERNAL
     *
     * @return the element that is mentioned at stamp having idx as ordinal of HDL tokens since the start of the document
     */
    default IRfBreadcrumbElement getDefElementForBC(String content, int stamp, int idx) {
        // Null by default, meaning no element is found at that position.
        return null;
    }

    /**
     * @return the raw text document where this file def is anchored or null if none
     */
    default IDocument getDocument() {return null;}

    /**
     * @return the ordinal position of this file def in the set of files considered for projects elaboration; -1 by default
     */
    default int getIndex() {
        // -1 by default, meaning the file is not among those considered for elaboration.
        return -1;
    }
}

package ro.evvono.dvt.utils.parser;

import ro.evvono.dvt.model.reflection.IRfDefElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.ParserPath;

public interface IDVTFileInstance
{
    /**
     * CommentsTable.getHeaderCandidateOnce is one-shot, so callers sharing this table get the
     * candidate only once.
     */
    CommentsTable getComments();


    /**
     * @return the path of this file instance while it was being parsed
     */
    ParserPath getParserPath();


    /**
     * Called when the given definition element ends.
     *
     * @param elem
     *            the definition element
     */
    void endDefElement(IRfDefElement elem);


    /**
     * True if the received <code>scopeElem</code> belongs to the scope of this instance.
     *
     * @param scopeElem
     * @return
     */
    boolean isInstanceInScope(IRfNamedElement scopeElem);


    /**
     * @return true if this instance is valid
     */
    boolean isValid();


    /**
     * @return semantic parent scope, default null
     */
    default IRfNamedElement getSemanticScope()
    {
        // Null means this instance has no semantic parent.
        return null;
    }


    /**
     * @return the index of the underlying file
     */
    int getIndex();


    /**
     * @return the invocation number of this instance
     */
    int getInvocNumber();


    /**
     * The includer file instance
     *
     * @return default null
     */
    default IDVTFileInstance getIncludingInstance()
    {
        // Null means the instance was not reached through an include.
        return null;
    }


    /**
     * @return true if this instance was parsed from a precompiled file
     */
    default boolean isPrecompiledDbFile()
    {
        // The manual and auto variants below default to false separately; they are not derived
        // from this one.
        return false;
    }

    /**
     * @return true if this instance comes from a manually provided precompiled file; default false.
     */
    default boolean isPrecompiledDbManualFile()
    {
        return false;
    }

    /**
     * @return true if this instance comes from an automatically generated precompiled file; default false.
     */
    default boolean isPrecompiledDbAutoFile()
    {
        return false;
    }
}

package ro.evvono.dvt.model.indexer;

import java.util.Collection;
import java.util.regex.Matcher;

import ro.evvono.dvt.buildconfig.BuildConfigManagerCommon.PersistenceModeWrapper;
import ro.evvono.dvt.model.reflection.IRfSingleLangProject;

/**
 * Maps identifiers to the files and locations they appear in. Files are referred to by integer
 * index, and getIdentifier turns an index back into its path.
 */
public interface IIdentifierIndexerExtension {

    /**
     * Should be called at the start of indexing a file. If removeOldContent is true, will clear out
     * the content from the old indexing of the same file, so only new content is added.
     */
    public void startFile(String filePath, boolean removeOldContent);

    /**
     * length is given for the identifier at lineNumber and startColumn; recordOccurrences controls
     * whether its location is stored too.
     */
    public void index(String identifier, final int lineNumber, final int startColumn, final int length, boolean recordOccurrences);

    public void indexWithFlags(String name, final int line, final int startColumn, final int length, boolean ignoreWisp, boolean ignoreXml,
                               boolean recordOccurrences, boolean checkNameLowerCase);

    /**
     * Saves the content of the indexer in a file.
     */
    void save(PersistenceModeWrapper mode) throws Exception;

    /**
     * rfp is only used when mode names a library, to find which files belong to that library; it
     * may be null otherwise.
     */
    void save(PersistenceModeWrapper mode, IRfSingleLangProject rfp) throws Exception;

    /**
     * Loads the content of a previously saved indexer from its index file.
     */
    void load(PersistenceModeWrapper mode) throws Exception;

    /**
     * Returns whether the index contains the given identifier, in a file that match the given regex
     * pattern.
     */
    public boolean hasMatch(String name, Matcher filePattern);

    /**
     * Returns whether the index contains entity with given name in any of given file paths.
     */
    public boolean containsAny(String name, String[] filePaths);

    /**
     * Gets all locations where the given identifier occurs.
     * 
     * @param name
     *            the identifier
     * @return the locations as (file index, line, column) pairs, or null if there are none
     */
    public Collection<GreyCodePair> getOccurrences(String name);

    /**
     * Clear the index
     */
    void clear();

    /**
     * Returns the identifier stored at the given index.
     * 
     * @param index
     *            the index of the identifier
     * @return the identifier
     */
    public String getIdentifier(int index);

}

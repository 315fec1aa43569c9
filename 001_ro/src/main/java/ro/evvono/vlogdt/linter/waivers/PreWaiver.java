package ro.evvono.vlogdt.linter.waivers;

import com.google.common.collect.ImmutableMap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.vlogdt.model.reflection.RfDefElement;
import ro.evvono.vlogdt.model.reflection.RfInterfaceDef;
import ro.evvono.vlogdt.model.reflection.RfModuleDef;
import ro.evvono.vlogdt.model.reflection.RfPackageDef;

/**
 * Class for a prewaiver.
 */
public class PreWaiver implements IWaiver {

    /**
     * Maps the lowercase element keyword used in a prewaiver definition to the reflection class it
     * selects. The map is immutable, so new keywords can only be added here.
     */
    public static final Map<String, Class<? extends RfDefElement>> ELEMENTS = ImmutableMap
            .of("module", RfModuleDef.class, "interface", RfInterfaceDef.class,
                    "package", RfPackageDef.class);

    /** The file from which the prewaiver was loaded. */
    private String fFilePath = null;

    /** The name associated with the prewaiver. */
    private String fName = "Waiver Name";

    /** The description of the prewaiver. */
    private String fDescription = "";

    /** The type of the prewaiver */
    private WaiverType fType = WaiverType.FILE;

    /** The type of the regex to be used for matching messages. */
    private String fRegexType = "perl";

    /** The type of the regex to be used for matching paths. */
    private String fPathRegexType = "perl";

    /* The files that will be prewaived. */
    private LinkedHashMap<String, PathEntry> fPrewaivedPaths = new LinkedHashMap<String, PathEntry>();

    /* The path patterns defined under this prewaiver. */
    private final LinkedHashMap<String, PathEntry> fPathPatterns = new LinkedHashMap<String, PathEntry>();

    /* The original path patterns. */
    private final List<String> fRawPathPatterns = new ArrayList<String>();

    /** The type of application of the prewaiver. */
    private String fPreWaiverApplyOn = "matched";
    /* The type of application for the path patterns. */
    private String fPathsApplyOn = "matched";

    /** The type of the regex to be used for matching elements. */
    private String fElementsRegexType = "perl";

    /** The type of element to prewaive and its path. */
    private HashMap<String, String> fElements = new HashMap<String, String>();

    /* The names of checks that will be prewaived. */
    private List<String> fCheckNames = new LinkedList<String>();

    /* The names of files that will be prewaived, in insertion order and without duplicates. */
    private List<String> fPrewaivedFiles = new LinkedList<String>();

    /** The id of the prewaiver. */
    private String fId = null;

    /** The language of the rules the prewaiver applies to. */
    private String fLanguage = null;

    /** Whether the prewaiver applies to the named rules (matched) or to all others (not-matched). */
    private String fMessageState = MATCHED;

    /** The line mode of the prewaiver (MULTI LINE or SINGLE LINE). */
    private String fLineMode = null;

    /** The limit set in the prewaiver definition; -1 when none was given. */
    private int fLimit = -1;

    /** The notes attached to the prewaiver. */
    private final List<String> fNotes = new LinkedList<String>();

    /* The line in the XML file at which the prewaiver is defined */
    private int fLineNoInXMLFile = -1;

    /**
     * Names of rules associated to this waiver that do not exist.
     */
    private List<String> fInexistentRuleNames = new LinkedList<String>();

    /**
     * Add a check name to this prewaiver.
     *
     * @param name
     *            the name of the check name that will be prewaived
     */
    @Override
    public void addRuleName(String name) {
        // Duplicates are kept, since this is a plain list. matchesCheck only tests membership, so
        // a repeated name has no further effect.
        fCheckNames.add(name);
    }

    /**
     * Get the check names for this prewaiver.
     *
     * @return the list of check names to be prewaived
     */
    @Override
    public List<String> getRuleNames() {
        // Returns the live list, so callers that modify it change this prewaiver directly.
        return fCheckNames;
    }

    /**
     * Add a prewaived code element type and its name.
     *
     * @param type
     *            the code element type to be prewaived
     * @param name
     *            the name of the code element type
     */
    public void addElement(String type, String name) {
        // Keyed by element type, so a second name for the same type replaces the first. Each type
        // holds only one name.
        fElements.put(type, name);
    }

    /**
     * Get the elements to be prewaived.
     * 
     * @return a map associating each code element type with its name
     */
    public HashMap<String, String> getElements() {
        // Returns the live map, not a copy. clone() copies it entry by entry instead of sharing
        // it.
        return fElements;
    }
    
    /**
     * Clear the list with the elements to be prewaived.
     */
    public void clearElements() {
        fElements.clear();
    }

    /**
     * Get the path to the file from which the prewaiver was loaded.
     *
     * @return the path to the prewaiver file
     */
    @Override
    public String getFilePath() {
        return fFilePath;
    }

    /**
     * Set the path to the file from which the prewaiver was loaded.
     *
     * @param filePath
     *            the path to the prewaiver file
     */
    @Override
    public void setFilePath(String filePath) {
        fFilePath = filePath;
    }

    /**
     * Get the name of the prewaiver.
     *
     * @return the name of the prewaiver
     */
    @Override
    public String getName() {
        return fName;
    }

    /**
     * Set the name for the prewaiver. The name will be trimmed.
     *
     * @param name
     *            the name of the prewaiver
     */
    @Override
    public void setName(String name) {
        if (name != null) {
            // A null name keeps the previous value, which is "Waiver Name" on a new instance.
            fName = name.trim();
        }
    }

    /**
     * Set a description for the prewaiver. Will be trimmed.
     *
     * @param description
     *            the description for the prewaiver
     */
    @Override
    public void setDescription(String description) {
        if (description != null) {
            // A null description leaves the current one unchanged. It is never reset to null.
            fDescription = description.trim();
        }
    }

    /**
     * Get the description of the prewaiver.
     *
     * @return the description of the prewaiver
     */
    @Override
    public String getDescription() {
        return fDescription;
    }

    /**
     * Get the type of the prewaiver. FILE for lines matched from files, PRAGMA for
     * lines matched by pragmas from the Verilog files.
     *
     * @return the type
     */
    @Override
    public WaiverType getType() {
        return fType;
    }

    /**
     * Set the type of the prewaiver.
     *
     * @param type
     *            the type of the prewaiver
     * @return the type that has been set
     */
    @Override
    public WaiverType setType(WaiverType type) {
        this.fType = type;
        return type;
    }

    /**
     * Get the list of inexistent rules.
     *
     * @return the inexistentRuleNames
     */
    @Override
    public List<String> getInexistentRuleNames() {
        return fInexistentRuleNames;
    }

    /**
     * Add a rule name that doesn't exist.
     *
     * @param waiverName
     *            the name of the rule that must be added
     */
    @Override
    public void addInexistentRuleName(String waiverName) {
        fInexistentRuleNames.add(waiverName);
    }

    /**
     * Get the list of paths defined under this prewaiver.
     * @return a list of path patterns defined under this prewaiver
     */
    @Override
    public List<String> getPaths() {
        // Only the pattern keys are returned, in insertion order. The PathEntry objects, with
        // their regex and apply-on settings, stay internal.
        List<String> paths = new LinkedList<String>();
        for (String path : fPathPatterns.keySet()) {
            paths.add(path);
        }
        return paths;
    }
    
    /**
     * Get the list of original paths defined under this prewaiver.
     * @return a list of the path patterns defined under this prewaiver
     */
    public List<String> getRawPaths() {
        return fRawPathPatterns;
    }

    /**
     * Add a path pattern under this prewaiver.
     * @param path the path pattern to be added
     */
    @Override
    public void addPath(String path) {
        if (path == null) {
            return;
        }
        // The PathEntry captures fPathRegexType and fPathsApplyOn at the moment this call is made.
        // Call setPathSyntax and setPathState before adding paths, because later changes do
        // not affect entries already added. Re-adding the same path replaces its entry but keeps
        // its original position.
        fPathPatterns.put(path,
                new PathEntry(path, fPathRegexType.equals("simple"), fPathsApplyOn));
    }

    /**
     * Add the original path pattern under this prewaiver.
     * @param path the original path pattern to be added
     */
    public void addRawPath(String path) {
        if (path == null) {
            return;
        }
        fRawPathPatterns.add(path);
    }

    /**
     * Add a path pattern under the multi-file prewaiver with its application type "matched".
     * @param path the path pattern to be added
     */
    public void addMatchedPrewaivedPath(String path) {
        if (path == null) {
            return;
        }
        // Always uses "matched", whatever fPathsApplyOn is. clone() relies on this to restore
        // entries whose apply-on was "matched" or null.
        fPrewaivedPaths.put(path, new PathEntry(path, fPathRegexType.equals("simple"), "matched"));
    }

    /**
     * Add a path pattern under the multi-file prewaiver.
     * @param path the path pattern to be added
     */
    public void addPrewaivedPath(String path) {
        if (path == null) {
            return;
        }
        // Unlike addMatchedPrewaivedPath, this takes the apply-on value currently set for paths.
        // If that value is "all", the entry keeps it.
        fPrewaivedPaths.put(path,
                new PathEntry(path, fPathRegexType.equals("simple"), fPathsApplyOn));
    }

    /**
     * Add a relative file path to be prewaived by the multi-file prewaiver.
     *
     * @param file
     *            the path of the file to be prewaived
     */
    @Override
    public void addFile(String file) {
        if ((file == null) || fPrewaivedFiles.contains(file)) {
            return;
        }
        fPrewaivedFiles.add(file);
    }

    /**
     * Get the names of the files that will be prewaived.
     * 
     * @return the names of the files to be prewaived
     */
    @Override
    public List<String> getFiles() {
        return fPrewaivedFiles;
    }

    /**
     * Clear the names of the files to be prewaived.
     */
    @Override
    public void clearFiles() {
        fPrewaivedFiles.clear();
    }

    /**
     * Get the paths to be prewaived by this multi-file prewaiver.
     * @return a list of paths to be prewaived.
     */
    public LinkedHashMap<String, PathEntry> getPrewaivedPaths() {
        return fPrewaivedPaths;
    }
    
    /**
     * Set the map corresponding to a list of prewaived paths.
     * @param prewaivedPaths the list of prewaived paths
     */
    public void setPrewaivedPaths(LinkedHashMap<String, PathEntry> prewaivedPaths) {
        // Replaces the reference without copying. Later changes to the caller's map are visible
        // here, and clearPaths clears the caller's map too.
        fPrewaivedPaths = prewaivedPaths;
    }
    
    /**
     * Check if the prewaiver has a path that matches a specific path.
     * @param fileName the path to be matched
     * @return true if the prewaiver has a path matching the specified path, and false otherwise
     */
    public boolean matchesPath(ParserPath fileName) {
        // Returns on the first matching pattern. With no patterns it returns false.
        for (PathEntry pathEntry : fPathPatterns.values()) {
            if (pathEntry.matchesParserPath(fileName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Check if a specific rule must be prewaived.
     * @param checkName the name of rule to be checked
     * @return true if the rule is among the check names of the prewaiver, and false otherwise
     */
    public boolean matchesCheck(String checkName) {
        return fCheckNames.contains(checkName);
    }

    /**
     * Check if a specific file is prewaived.
     * @param fileName the name of file to be checked
     * @return true if the prewaiver has a prewaived path matching the specified path, and false otherwise
     */
    public boolean isPrewaived(ParserPath fileName) {
        // Only fPrewaivedPaths is checked here; fPathPatterns and fPrewaivedFiles are ignored. An
        // empty map means nothing is prewaived.
        for (PathEntry pathEntry : fPrewaivedPaths.values()) {
            if (pathEntry.matchesParserPath(fileName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Set the type of the regex to be used for matching lines.
     *
     * @param regexType
     *            the type of the regex. Possible: perl, simple, wildcard
     */
    public void setRegexType(String regexType) {

        String tmpRegexType = null;

        // Null and empty input both fall back to "perl". Other values are lowercased but not
        // validated, so an unknown type is stored as given.
        if ((regexType == null) || regexType.isEmpty()) {
            // default value is perl
            tmpRegexType = "perl";
        } else {
            tmpRegexType = regexType.toLowerCase();
        }

        fRegexType = tmpRegexType;
    }

    /**
     * Get the type of the regex to be used for matching lines. Possible: perl, simple, wildcard
     *
     * @return the type of the regex
     */
    public String getRegexType() {
        return fRegexType;
    }

    /**
     * Set the type of the regex to be used for matching file paths.
     *
     * @param regexType
     *            the type of the regex. Possible: perl, simple, wildcard
     */
    @Override
    public void setPathSyntax(String regexType) {

        String tmpRegexType = null;

        if ((regexType == null) || regexType.isEmpty()) {
            // default value is perl
            tmpRegexType = "perl";
        } else {
            // Lowercasing keeps the "simple" comparison in addPath and addPrewaivedPath working.
            // For example, "Simple" becomes "simple" and turns on simple matching for paths added
            // afterwards.
            tmpRegexType = regexType.toLowerCase();
        }

        fPathRegexType = tmpRegexType;
    }

    /**
     * Get the type of the regex to be used for matching file paths. Possible: perl, simple, wildcard
     *
     * @return the type of the regex
     */
    @Override
    public String getPathSyntax() {
        return fPathRegexType;
    }

    /**
     * Set the type of application for the prewaiver.
     *
     * @param applyOn
     *            the type of application. Possible: always, matched
     */
    public void setApplyOn(String applyOn) {

        String tmpApplyOn = null;

        // Null or empty input becomes "matched". The value is lowercased but not checked against
        // always or matched.
        if ((applyOn == null) || applyOn.isEmpty()) {
            // default value is matched
            tmpApplyOn = "matched";
        } else {
            tmpApplyOn = applyOn.toLowerCase();
        }

        fPreWaiverApplyOn = tmpApplyOn;
    }

    /**
     * Get the type of application for the prewaiver. Possible: always, matched
     *
     * @return the type of application for the prewaiver
     */
    public String getApplyOn() {
        return fPreWaiverApplyOn;
    }

    /**
     * Set the type of application for the prewaiver path patterns. Possible: all, matched
     *
     * @param pathsApplyOn
     *            the type of application. Possible values: all, matched
     */
    @Override
    public void setPathState(String pathsApplyOn) {

        String tmpApplyOn = null;

        // The stored value is read only when path entries are created. Entries that already exist
        // keep the earlier value.
        if ((pathsApplyOn == null) || pathsApplyOn.isEmpty()) {
            // default value is matched
            tmpApplyOn = "matched";
        } else {
            tmpApplyOn = pathsApplyOn.toLowerCase();
        }

        fPathsApplyOn = tmpApplyOn;
    }

    /**
     * Get the type of application for the prewaiver paths. Possible: all, matched
     *
     * @return the type of application for the prewaiver paths
     */
    @Override
    public String getPathState() {
        return fPathsApplyOn;
    }

    /**
     * Method declared in order to use elements common to pragma-based and file-based waivers.
     *
     * @param commentType
     *            the comment type. Possible values: cc, c.
     */
    public void setCommentType(String commentType) {
        /* Ignore this. */
    }

    /**
     * Method declared in order to use elements common to pragma-based and file-based waivers.
     *
     * @return the comment type. Possible values: cc, c.
     */
    public String getCommentType() {
        // Always null. Prewaivers have no comment type, and setCommentType ignores its argument.
        return null;
    }

    @Override
    public void clearPaths() {
        // Clears both pattern maps but leaves the raw patterns, the prewaived files, the elements
        // and the check names in place.
        fPathPatterns.clear();
        fPrewaivedPaths.clear();
    }
    
    public void clearRawPaths() {
        fRawPathPatterns.clear();
    }

    /**
     * Clear the list with the names of checks to be prewaived.
     */
    public void clearRuleNames() {
        fCheckNames.clear();
    }

    /**
     * Check whether this prewaiver has the purpose of prewaiving certain check names.
     * @return true if the prewaiver has only check names, without paths or elements
     */
    public boolean isCheckPreWaiver() {
        // True only when there are check names and neither path patterns nor elements. Prewaived
        // paths and prewaived files are not considered.
        if ((fPathPatterns.isEmpty()) && (fElements.isEmpty()) && (!fCheckNames.isEmpty())) {
            return true;
        }
        return false;
    }

    /**
     * Get the line in the XML file at which this prewaiver is defined.
     * @return the line in the XML file at which the prewaiver was defined
     */
    public int getLineNoInXMLFile() {
        return fLineNoInXMLFile;
    }

    /**
     * Set the line in the XML file at which this prewaiver is defined.
     * @param lineNoInXMLFile
     *            the line in the XML file at which the prewaiver has been defined
     */
    public void setLineNoInXMLFile(int lineNoInXMLFile) {
        fLineNoInXMLFile = lineNoInXMLFile;
    }

    /**
     * Set the type of the regex to be used for matching elements to prewaive.
     *
     * @param elementsRegexType
     *            the type of the regex. Possible: perl, simple, wildcard
     */
    public void setElementsRegexType(String elementsRegexType) {

        String tmpRegexType = null;

        if ((elementsRegexType == null) || elementsRegexType.isEmpty()) {
            // default value is perl
            tmpRegexType = "perl";
        } else {
            tmpRegexType = elementsRegexType.toLowerCase();
        }

        fElementsRegexType = tmpRegexType;
    }

    /**
     * Get the type of the regex to be used for code elements to prewaive. Possible: perl, simple, wildcard
     *
     * @return the type of the regex
     */
    public String getElementsRegexType() {
        return fElementsRegexType;
    }

    @Override
    public String getId() {
        return fId;
    }

    @Override
    public void setId(String id) {
        fId = id;
    }

    @Override
    public void setLanguage(String language) {
        fLanguage = language;
    }

    @Override
    public String getLanguage() {
        return fLanguage;
    }

    @Override
    public void setMessageState(String messageState) {
        fMessageState = messageState;
    }

    @Override
    public String getMessageState() {
        return fMessageState;
    }

    @Override
    public void setLineMode(String lineMode) {
        fLineMode = lineMode;
    }

    @Override
    public String getLineMode() {
        return fLineMode;
    }

    @Override
    public void setLimit(int limit) {
        fLimit = limit;
    }

    @Override
    public int getLimit() {
        return fLimit;
    }

    @Override
    public List<String> getNotes() {
        return fNotes;
    }

    @Override
    public void addNote(String note) {
        fNotes.add(note);
    }

    /**
     * Method for copying a prewaiver.
     * @return a copy of the prewaiver
     */
    @Override
    public PreWaiver clone() {
        // Each setter runs again on the copy, so values are trimmed or lowercased a second time.
        // Setting the path regex type and the paths apply-on before the paths are added makes
        // addPath rebuild the PathEntry objects with the same settings.
        PreWaiver waiver = new PreWaiver();
        waiver.setFilePath(fFilePath);
        waiver.setName(fName);
        waiver.setDescription(fDescription);
        waiver.setType(fType);
        waiver.setRegexType(fRegexType);
        waiver.setPathSyntax(fPathRegexType);
        waiver.setApplyOn(fPreWaiverApplyOn);
        waiver.setPathState(fPathsApplyOn);
        waiver.setLineNoInXMLFile(fLineNoInXMLFile);
        waiver.setElementsRegexType(fElementsRegexType);
        // The patterns are rebuilt from their keys, so each PathEntry is created new instead of
        // being shared with this prewaiver.
        for (String path : fPathPatterns.keySet()) {
            waiver.addPath(path);
        }
        for (String path : fRawPathPatterns) {
            waiver.addRawPath(path);
        }
        for (Map.Entry<String, PathEntry> entry : fPrewaivedPaths.entrySet()) {
            String path = entry.getKey();
            String applyOn = entry.getValue().getMode();
            // The entry's own apply-on decides how it is rebuilt. A value other than "matched"
            // goes through addPrewaivedPath, which uses the copy's fPathsApplyOn and not the
            // entry's stored value. Null or "matched" becomes "matched".
            if ((applyOn != null) && (!applyOn.equals("matched"))) {
                waiver.addPrewaivedPath(path);
            } else {
                waiver.addMatchedPrewaivedPath(path);
            }
        }
        // fInexistentRuleNames is not copied, so the copy starts with an empty list.
        for (Map.Entry<String, String> elementEntry : fElements.entrySet()) {
            waiver.addElement(elementEntry.getKey(), elementEntry.getValue());
        }
        for (String checkName : fCheckNames) {
            waiver.addRuleName(checkName);
        }
        for (String prewaivedFile : fPrewaivedFiles) {
            waiver.addFile(prewaivedFile);
        }
        waiver.setId(fId);
        waiver.setLanguage(fLanguage);
        waiver.setMessageState(fMessageState);
        waiver.setLineMode(fLineMode);
        waiver.setLimit(fLimit);
        for (String note : fNotes) {
            waiver.addNote(note);
        }
        return waiver;
    }

}

/*
 * Collects what computing an autofix produced for one check so the fixes can be applied later: for
 * each hit, its edits per file, plus the errors met and the read-only and refresh file sets. The
 * constructor creates every collection empty and the getters hand out those same objects, so
 * callers fill them in place; the two file sets can also be replaced whole through their setters.
 * The counting methods walk the nested map and skip null entries as if they were empty.
 */
package ro.evvono.vlogdt.linter.autofixes;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IFile;

import ro.evvono.vlogdt.linter.OVMComplianceCheck;
import ro.evvono.vlogdt.linter.OVMComplianceCheckHit;

/**
 * Stores all the data needed to apply the fixes later.
 * 
 * 
 */
public class VerissimoAutofixResult {

    /**
     * Check whose hits these edits fix; set once by the constructor.
     */
    private OVMComplianceCheck check;// fix for this check

    /**
     * A LinkedHashMap, so hits are iterated in the order they were added.
     */
    private Map<OVMComplianceCheckHit, Map<IFile, List<EditParameters>>> edits; // all the edits, for all the checkHits
    private List<VerissimoAutofixError> errors; // errors gathered while computing edits
    private Set<IFile> readonlyFiles;
    private Set<IFile> refreshFiles;

    public VerissimoAutofixResult(OVMComplianceCheck check) {
        this.check = check;
        edits = new LinkedHashMap<OVMComplianceCheckHit, Map<IFile, List<EditParameters>>>();
        errors = new ArrayList<VerissimoAutofixError>();
        readonlyFiles = new HashSet<IFile>();
        refreshFiles = new HashSet<IFile>();
    }

    public OVMComplianceCheck getCheck() {
        return check;
    }

    public Map<OVMComplianceCheckHit, Map<IFile, List<EditParameters>>> getEdits() {
        return edits;
    }

    public List<VerissimoAutofixError> getErrors() {
        return errors;
    }

    public Set<IFile> getReadonlyFiles() {
        return readonlyFiles;
    }

    public void setReadonlyFiles(Set<IFile> readonlyFiles) {
        this.readonlyFiles = readonlyFiles;
    }

    //
    // informational methods about fixes
    //

    /**
     * @return number of errors that happened during computing the edits
     */
    public int getNofErrors() {
        return errors != null ? errors.size() : 0;
    }

    /**
     * @return number of hits for which there is an edit
     */
    public int getNofHits() {
        // Counts every hit key, including hits whose file map is empty.
        return edits != null && edits.keySet() != null ? edits.keySet().size() : 0;
    }

    /**
     * @return files affected by fixes or null, if no files are affected
     */
    public Set<IFile> getAffectedFiles() {
        // Returns null only when there are no hits at all; if every hit has an empty file map the
        // result is an empty set instead.
        if (edits == null || edits.isEmpty()) {
            return null;
        }

        Set<IFile> affectedFiles = new HashSet<IFile>();
        for (Map.Entry<OVMComplianceCheckHit, Map<IFile, List<EditParameters>>> entry : edits.entrySet()) {
            Map<IFile, List<EditParameters>> editsForHit = entry.getValue();
            if (editsForHit == null || editsForHit.isEmpty()) {
                continue;
            }
            // A set, so a file edited for several hits appears once: hit A editing f1 and f2 plus
            // hit B editing f1 gives {f1, f2}.
            affectedFiles.addAll(editsForHit.keySet());
        }
        return affectedFiles;
    }

    /**
     * @return nr of edits for all hits
     */
    public int getTotalNofEdits() {
        if (edits == null) {
            return 0;
        }
        Set<OVMComplianceCheckHit> allHits = edits.keySet();
        if (allHits == null) {
            return 0;
        }
        // Sums list sizes over every hit and file: hit A with 2 edits in f1 and 1 in f2, plus hit
        // B with 3 in f1, gives 6.
        int nofEdits = 0;
        for (OVMComplianceCheckHit hit : allHits) {
            Map<IFile, List<EditParameters>> editsByFiles = edits.get(hit);
            if (editsByFiles == null) {
                continue;
            }
            Set<IFile> files = editsByFiles.keySet();
            if (files == null) {
                continue;
            }
            for (IFile file : files) {
                List<EditParameters> editsInFile = editsByFiles.get(file);
                if (editsInFile == null) {
                    continue;
                }
                nofEdits += editsInFile.size();
            }
        }
        return nofEdits;
    }

    public void removeEditsForHit(OVMComplianceCheckHit hit) {
        // Drops the hit with all its per-file edits, so it no longer counts in getNofHits,
        // getAffectedFiles or getTotalNofEdits; a hit that is not present leaves the map
        // unchanged.
        edits.remove(hit);
    }

    public void setRefreshFiles(Set<IFile> refreshFiles) {
        this.refreshFiles = refreshFiles;
    }

    public Set<IFile> getRefreshFiles() {
        return refreshFiles;
    }

}

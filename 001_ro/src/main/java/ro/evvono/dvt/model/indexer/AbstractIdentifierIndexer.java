/*
 * Keeps an in-memory index that maps identifier names to the files and positions where they were
 * recorded, with each file path interned to a dense integer index. A caller first calls startFile
 * to pick the current file, optionally dropping that file's earlier entries. It then calls
 * recordIdentifier and recordOccurrence, which attach to that current file index. save serializes
 * three maps to a deflated object stream, optionally limited to one library's files. load reads
 * them back and shifts loaded file indices past those already present, so several saved indexes
 * can be merged into one.
 */
package ro.evvono.dvt.model.indexer;

import it.unimi.dsi.fastutil.ints.Int2ObjectOpenHashMap;
import it.unimi.dsi.fastutil.objects.Object2IntOpenHashMap;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.stream.Collectors;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.InflaterInputStream;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.buildconfig.BuildConfigManager;
import ro.evvono.dvt.buildconfig.BuildConfigManagerCommon.PersistenceMode;
import ro.evvono.dvt.buildconfig.BuildConfigManagerCommon.PersistenceModeWrapper;
import ro.evvono.dvt.buildconfig.Invocation;
import ro.evvono.dvt.model.reflection.IRfSingleLangProject;
import ro.evvono.dvt.precompiled.PrecompiledDBUtils;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.dvt.utils.OptimizedUtils;
import ro.evvono.dvt.utils.Utils;

/**
 * Subclasses supply only getIndexKey, which names the persisted index. setProject must be called
 * before save or load, because both resolve the persistence path from the project.
 */
public abstract class AbstractIdentifierIndexer implements IIdentifierIndexerExtension {

    public void setProject(IProject project) {
        this.project = project;
    }

    public abstract String getIndexKey();

    /**
     * Identifier name to the set of file indices where recordIdentifier saw it. Sets may be
     * replaced by the one OptimizedUtils.setAdd returns rather than changed in place.
     */
    private Map<String, Set<Integer>>               identifierFiles       = new ConcurrentHashMap<String, Set<Integer>>();
    // maps identifier name to set of (file, line, column) locations
    private Map<String, Set<GreyCodePair>>          identifierOccurrences = new ConcurrentHashMap<String, Set<GreyCodePair>>();

    /**
     * Reverse of the name-to-files link: file index to the names recorded in it. Both record
     * methods fill it, and startFile reads it to find what to remove.
     */
    private Map<Integer, Set<String>>               fileIdentifiers       = new ConcurrentHashMap<Integer, Set<String>>();
    /**
     * Normalized file path to its index. internIdentifier hands out indices as the current map
     * size, so paths get 0, 1, 2 and so on in order of first use.
     */
    private Map<String, Integer>                    identifierIndices     = new ConcurrentHashMap<String, Integer>();

    /**
     * Inverse of identifierIndices, so getIdentifier and the library filter in save can turn an
     * index back into a path.
     */
    private Map<Integer, String>                    identifiersByIndex    = new ConcurrentHashMap<Integer, String>();

    /**
     * Index of the file chosen by the last startFile; every record call attaches to it.
     */
    private int                                     currentFileIndex;
    private IProject                                project;

    /**
     * The path is interned before anything else. So even with removeOldContent false it becomes
     * the current file, and later records add to whatever that file already holds.
     */
    @Override
    public synchronized void startFile(String filePath, boolean removeOldContent) {

        currentFileIndex = internIdentifier(filePath, true);

        if (!removeOldContent) {
            return;
        }

        // remove old identifiers
        Set<String> oldIds = fileIdentifiers.get(currentFileIndex);
        if (oldIds == null) {
            return;
        }
        if (oldIds.isEmpty()) {
            return;
        }

        // For each name the file had, the file is dropped from that name's file set and its
        // occurrences in this file are removed. Map entries left empty are deleted so queries find
        // no stale keys.
        for (String oldId : oldIds) {
            Set<Integer> files = identifierFiles.get(oldId);
            if (files != null) {
                files.remove(currentFileIndex);
                if (files.isEmpty()) {
                    identifierFiles.remove(oldId);
                }
            }

            Set<GreyCodePair> occurrences = identifierOccurrences.get(oldId);
            if (occurrences != null) {
                Iterator<GreyCodePair> itOcc = occurrences.iterator();
                while (itOcc.hasNext()) {
                    GreyCodePair greyCodePair = itOcc.next();
                    if (greyCodePair.getFileIndex() == currentFileIndex) {
                        itOcc.remove();
                    }
                }
                if (occurrences.isEmpty()) {
                    identifierOccurrences.remove(oldId);
                }
            }
        }
    }

    /**
     * Returns the stored set itself, so callers see later changes to it. Returns null when the
     * name has no occurrences.
     */
    @Override
    final public synchronized Collection<GreyCodePair> getOccurrences(String name) {
        return identifierOccurrences.get(name);
    }

    /**
     * Raw path to normalized form, shared by all instances and emptied only by clearNameCache.
     */
    private static final Map<String, String> normalizedNameCache = new HashMap<String, String>();

    public static void clearNameCache() {
        normalizedNameCache.clear();
    }

    /**
     * Normalizes the path through the cache and returns its existing index. With create false an
     * unknown path gives -1, though its normalized form is still cached. Otherwise the path gets
     * the next dense index, e.g. with two paths known a new one gets 2, and the interned string is
     * stored in both directions.
     */
    private final int internIdentifier(String id, boolean create) {
        // normalized names are cached
        String s = normalizedNameCache.get(id);
        if (s == null) {
            s = Utils.normalizePath(id);
            normalizedNameCache.put(id, s);
        }

        if (identifierIndices.containsKey(s)) {
            return identifierIndices.get(s).intValue();
        }

        if (!create) {
            return -1;
        }

        int idx = identifierIndices.size();

        String saved = DVTStringUtil.intern(s);
        identifierIndices.put(saved, idx);
        identifiersByIndex.put(idx, saved);

        return idx;
    }

    /**
     * setAdd may return a new set, so the map is written only when the returned set differs from
     * the stored one. The key is interned only in that case.
     */
    public synchronized void recordIdentifier(String id, int line, int col) {

        Set<Integer> currentSet = identifierFiles.get(id);
        Set<Integer> newSet = OptimizedUtils.setAdd(currentSet, currentFileIndex);
        String saved = DVTStringUtil.intern(id);
        if (newSet != currentSet) {
            identifierFiles.put(saved, newSet);
        }

        Set<String> currentSet2 = fileIdentifiers.get(currentFileIndex);
        Set<String> newSet2 = OptimizedUtils.setAdd(currentSet2, id);
        if (newSet2 != currentSet2) {
            fileIdentifiers.put(currentFileIndex, newSet2);
        }
    }

    /**
     * Builds the position from currentFileIndex, col and line; the GreyCodePair constructor takes
     * column before line. It also links the name to the file in fileIdentifiers so startFile can
     * later remove it, but it does not touch identifierFiles.
     */
    public synchronized void recordOccurrence(String id, int line, int col) {
        Set<GreyCodePair> currentSet = identifierOccurrences.get(id);
        Set<GreyCodePair> newSet = OptimizedUtils.setAdd(currentSet, new GreyCodePair(currentFileIndex, col, line));
        if (newSet != currentSet) {
            identifierOccurrences.put(DVTStringUtil.intern(id), newSet);
        }

        Set<String> currentSet2 = fileIdentifiers.get(currentFileIndex);
        Set<String> newSet2 = OptimizedUtils.setAdd(currentSet2, id);
        if (newSet2 != currentSet2) {
            fileIdentifiers.put(currentFileIndex, newSet2);
        }
    }

    @Override
    public void save(PersistenceModeWrapper mode) throws Exception {
        save(mode, null);
    }

    /**
     * Writes three objects in the order readIndex reads them: name to sorted file-index set, path
     * to index ordered by ascending index, and name to occurrence set. A null persistence path
     * means nothing is saved.
     */
    @SuppressWarnings("unchecked")
    @Override
    public void save(PersistenceModeWrapper mode, IRfSingleLangProject rfp) throws Exception {
        String filePath = BuildConfigManager.resolvePersistencePath(project, getIndexKey(), false, mode);

        if (filePath == null) {
            return;
        }

        // A library name in the mode turns on filtering, keeping only files compiled by that
        // library's invocations.
        boolean filterForLib = mode.libraryName != null;

        try (OutputStream fos = new BufferedOutputStream(new FileOutputStream(filePath));
                OutputStream def = new BufferedOutputStream(new DeflaterOutputStream(fos, new Deflater(Deflater.BEST_SPEED)));
                ObjectOutputStream oos = new ObjectOutputStream(def);) {

            /* Re-compute so that only the files from this library will be saved. *
             * Compute identifierFiles, identifierIndices and identifierOccurrences maps */
            Set<Integer> libInvIds = new HashSet<Integer>();
            Set<String> libPathIds = new HashSet<String>();
            Set<Integer> libIdentifiersIdx = new HashSet<Integer>();

            Map<String, Set<Integer>> filesToSave = identifierFiles;
            Map<String, Integer> indicesToSave = identifierIndices;
            Map<String, Set<GreyCodePair>> occurrencesToSave = identifierOccurrences;

            if (filterForLib) {
                // get all invocation ids which belong to the given library
                libInvIds.addAll(BuildConfigManager.getInvocations(project).stream().filter(i -> i.getLibName().equals(mode.libraryName))
                        .map(Invocation::getIndex).collect(Collectors.toSet()));

                // get all filepaths for files compiled by previously computed invocation ids
                libPathIds.addAll(rfp.getRfProjectContent().getInvocationIndicesByPath().entrySet().stream()
                        .filter(file -> file.getValue().stream().anyMatch(invocationIndex -> libInvIds.contains(invocationIndex)))
                        .map(file -> file.getKey().toString()).collect(Collectors.toSet()));

                // get all indexes of the paths listed by libPathIds
                for (int i = 0; i < identifiersByIndex.size(); ++i) {
                    // Index i is kept only if its path is one of the library's paths. The loop
                    // walks 0 to size-1, so it relies on indices being dense.
                    if (!libPathIds.contains(identifiersByIndex.get(i))) {
                        continue;
                    }

                    libIdentifiersIdx.add(i);
                }

                // re-compute identifierFiles map
                filesToSave = new HashMap<String, Set<Integer>>();
                for (Entry<String, Set<Integer>> iter : identifierFiles.entrySet()) {
                    // Kept indices keep their original values rather than being renumbered, so the
                    // saved indices can have gaps. A name keeps its entry even when none of its
                    // files belong to the library, and is saved with an empty set.
                    Set<Integer> indices = iter.getValue().stream().filter(idx -> libIdentifiersIdx.contains(idx)).collect(Collectors.toSet());
                    filesToSave.put(iter.getKey(), indices);
                }

                // re-compute indicesToSave
                indicesToSave = identifierIndices.entrySet().stream().filter(entry -> libPathIds.contains(entry.getKey()))
                        .collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue));

                // re-compute occurrencesToSave
                occurrencesToSave = identifierOccurrences.entrySet().stream()
                        .collect(Collectors.toMap(Map.Entry::getKey, entry -> entry.getValue().stream()
                                .filter(pair -> libIdentifiersIdx.contains(pair.getFileIndex())).collect(Collectors.toSet())));
            }

            /* Create data structures to be saved. */
            Map<String, TreeSet<Integer>> sortedIndMap = new HashMap<String, TreeSet<Integer>>();
            for (Entry<String, Set<Integer>> item : filesToSave.entrySet()) {
                // TreeSet puts each name's file indices in ascending order; readIndex's running
                // duplicate count walks them in that order.
                TreeSet<Integer> s = new TreeSet<Integer>(item.getValue());
                sortedIndMap.put(item.getKey(), s);
            }

            /* Sort identifierIndices. */
            List<Entry<String, Integer>> diList = new ArrayList<Entry<String, Integer>>(indicesToSave.entrySet());
            // Sorting by index and copying into a LinkedHashMap keeps ascending index order
            // through serialization. readIndex depends on this order and casts the object it reads
            // back to LinkedHashMap.
            diList.sort(Entry.comparingByValue());

            Map<String, Integer> sortedDiMap = new LinkedHashMap<String, Integer>();

            for (Entry<String, Integer> entry : diList) {
                sortedDiMap.put(entry.getKey(), entry.getValue());
            }

            /* Save data structures. */

            oos.writeObject(sortedIndMap);
            oos.writeObject(sortedDiMap);
            oos.writeObject(occurrencesToSave);

        }

        // The checksum is recorded after the try block has closed the streams, that is, once the
        // file is fully written.
        if (mode.mode == PersistenceMode.PRECOMPILED_DB_SAVE) {
            PrecompiledDBUtils.recordFileChecksum(project, getIndexKey(), mode);
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public void load(PersistenceModeWrapper mode) throws Exception {
        // A null path means there is nothing to load. The file is first read as deflated. Only an
        // IOException whose message is exactly "Stream is corrupted" causes a second read without
        // inflation; any other failure propagates.
        String filePath = BuildConfigManager.resolvePersistencePath(project, getIndexKey(), true, mode);

        if (filePath == null) {
            return;
        }
        try {
            readIndex(true, filePath);
        } catch (IOException we) {
            if (!"Stream is corrupted".equals(we.getMessage())) {
                throw we;
            }

            // fall back to reading an uncompressed index file
            readIndex(false, filePath);
        }
    }

    /**
     * Merges a saved index into the current one instead of replacing it. Loaded file indices are
     * shifted to start at the current path count, and paths already present are reused rather than
     * added again.
     */
    private final void readIndex(boolean inflate, String filePath) throws Exception {

        try (InputStream fis = new BufferedInputStream(new FileInputStream(filePath));
                InputStream fist = inflate ? new BufferedInputStream(new InflaterInputStream(fis)) : fis;
                ObjectInputStream ois = new ObjectInputStream(fist);) {

            if (identifierFiles == null) {
                identifierFiles = new HashMap<String, Set<Integer>>();
            }
            if (fileIdentifiers == null) {
                fileIdentifiers = new Int2ObjectOpenHashMap<Set<String>>();
            }
            if (identifierIndices == null) {
                Map<String, Integer> m = new Object2IntOpenHashMap<String>();
                identifierIndices = m;
            }
            if (identifierOccurrences == null) {
                identifierOccurrences = new HashMap<String, Set<GreyCodePair>>();
            }
            if (identifiersByIndex == null) {
                Map<Integer, String> m = new Int2ObjectOpenHashMap<String>();
                identifiersByIndex = m;
            }

            @SuppressWarnings("unchecked")
            Map<String, Set<Integer>> loadedIdentifierFiles = (Map<String, Set<Integer>>) ois.readObject();

            @SuppressWarnings("unchecked")
            LinkedHashMap<String, Integer> loadedIdentifierIndices = (LinkedHashMap<String, Integer>) ois.readObject();

            @SuppressWarnings("unchecked")
            Map<String, Set<GreyCodePair>> loadedOccurrences = (Map<String, Set<GreyCodePair>>) ois.readObject();

            // Offset for loaded indices: the number of paths already known before this load.
            int idUnique = identifierIndices.size();

            // loaded indices whose entries are already present or reuse index 0
            Set<Integer> dupes = new HashSet<Integer>();
            // whether a "__vlog__" entry was already present or reuses index 0
            boolean dupe = false;

            for (Entry<String, Integer> idx : loadedIdentifierIndices.entrySet()) {
                if (!identifierIndices.containsKey(idx.getKey())) {
                    // A new path gets the offset plus its saved index minus the number of distinct
                    // duplicates seen so far. E.g. with 3 known paths and saved A=0, B=1 (already
                    // known), C=2: A becomes 3, B is skipped and recorded, and C becomes 3+2-1=4.
                    int idx_new = idUnique + idx.getValue() - dupes.size();

                    // A new path containing "__vlog__" is added only if it would land on index 0.
                    // Otherwise 0 is recorded in dupes and dupe is set instead.
                    if (idx_new != 0 && idx.getKey().contains("__vlog__")) {
                        // reuse idx 0
                        dupes.add(0);
                        dupe = true;
                    }
                    else {
                        identifierIndices.put(idx.getKey(), idx_new);
                        identifiersByIndex.put(idx_new, idx.getKey());
                    }
                }
                else {
                    // resolve dupes
                    dupes.add(idx.getValue());
                    // An already-known "__vlog__" path also sets dupe, which makes the merges
                    // below start their running count at 1.
                    if (idx.getKey().contains("__vlog__")) {
                        dupe = true;
                    }
                }
            }

            /* Merge identifierFiles */
            for (Entry<String, Set<Integer>> entry : loadedIdentifierFiles.entrySet()) {
                String k = entry.getKey();
                Set<Integer> v = entry.getValue();

                // When dupe is set, the count starts at 1 to account for the skipped "__vlog__"
                // path. Saved index 0 is never treated as a duplicate below.
                int dupesCount = 0;
                if (dupe) {
                    dupesCount = 1;
                }

                identifierFiles.putIfAbsent(k, new HashSet<Integer>());

                for (Integer s : v) {
                    if (s != 0 && dupes.contains(s)) {
                        // aggregate number of duplicates before this one.
                        dupesCount += 1;
                    }
                    else {
                        // Indices from the saved TreeSet arrive in ascending order, so dupesCount
                        // holds the duplicates passed so far. E.g. offset 3, set {0,1,2}, dupes
                        // {1}, dupe false: 0 maps to 3, 1 is skipped, 2 maps to 3+2-1=4. Both
                        // directions are filled, merging into any existing sets.
                        int index = idUnique + s - dupesCount;
                        identifierFiles.get(k).add(index);

                        fileIdentifiers.putIfAbsent(index, new HashSet<String>());
                        fileIdentifiers.get(index).add(k);
                    }
                }
            }

            /* Merge identifierOccurrences */
            for (Entry<String, Set<GreyCodePair>> entry : loadedOccurrences.entrySet()) {
                identifierOccurrences.putIfAbsent(entry.getKey(), new HashSet<GreyCodePair>());

                int dupesCount = 0;
                if (dupe) {
                    dupesCount = 1;
                }

                // Occurrences are remapped with the same rule. Each loaded pair is renumbered in
                // place with setFileIndex and then added to the merged set. fileIdentifiers is not
                // updated from occurrences.
                for (GreyCodePair pair : entry.getValue()) {
                    if (pair.getFileIndex() != 0 && dupes.contains(pair.getFileIndex())) {
                        // aggregate number of duplicates before this one.
                        dupesCount += 1;
                    }
                    else {
                        pair.setFileIndex(idUnique + pair.getFileIndex() - dupesCount);
                        identifierOccurrences.get(entry.getKey()).add(pair);
                    }
                }
            }
        }
    }

    /**
     * identifier is resolved as a path to its file index without creating one; an unknown path
     * gives false. Every recorded name whose file set holds that index is then tested with the
     * matcher, and the first find returns true.
     */
    @Override
    public synchronized boolean hasMatch(String identifier, Matcher m) {
        int idx = internIdentifier(identifier, false);
        if (idx < 0) {
            return false;
        }

        for (String fn : identifierFiles.keySet()) {
            Set<Integer> idxs = identifierFiles.get(fn);
            if (!idxs.contains(idx)) {
                continue;
            }

            m.reset(fn);
            if (m.find()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public synchronized boolean containsAny(String identifier, String[] fileNames) {
        int idx = internIdentifier(identifier, false);
        if (idx < 0) {
            return false;
        }

        for (String fn : fileNames) {
            Set<Integer> idxs = identifierFiles.get(fn);
            if (idxs == null || idxs.isEmpty()) {
                continue;
            }
            if (idxs.contains(idx)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public synchronized void clear() {
        // Empties the five instance maps but leaves the static name cache and currentFileIndex as
        // they are, so call startFile before recording again.
        identifierFiles.clear();
        fileIdentifiers.clear();
        identifierIndices.clear();

        identifierOccurrences.clear();

        identifiersByIndex.clear();
    }

    @Override
    final public synchronized String getIdentifier(int index) {
        return identifiersByIndex.get(index);
    }
}

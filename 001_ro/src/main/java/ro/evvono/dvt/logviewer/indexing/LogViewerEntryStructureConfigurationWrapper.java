/*
 * Holds the loaded entry-structure categories plus two settings, the content-filter flag and the
 * auto-detected state, and turns them into the set of structures to use for a log file. mergeFrom
 * combines several configurations: it fills the flag and the state only where this wrapper has
 * none yet, and adds categories it cannot match by location and name. collectStructures either
 * gathers the enabled structures of every category or, on a forced update without auto detection,
 * runs detectStructures. detectStructures asks LogViewerSimulatorUtils for a category detected
 * from the log and rewrites categories and autoDetected. The log file's shutdown flag is checked
 * between steps and ends the work with LogViewerShutdownException.
 */
package ro.evvono.dvt.logviewer.indexing;

import com.google.gson.annotations.SerializedName;

import java.util.LinkedHashSet;
import java.util.Set;

import ro.evvono.dvt.logviewer.LogFile;
import ro.evvono.dvt.logviewer.LogViewerShutdownException;
import ro.evvono.dvt.ui.preferences.PrefConst;

/**
 * Wrapper for entry structures
 */
public class LogViewerEntryStructureConfigurationWrapper {

    @SerializedName("categories")
    private Set<LogViewerEntryStructureCategory> categories;
    /**
     * Determines whether entry structure filtering in the log console should be
     * enabled
     */
    @SerializedName("contentFilters")
    private boolean contentFilters;
    /**
     * True only after the three-argument constructor or after merging from a configured wrapper;
     * mergeFlags uses it to decide which side's contentFilters wins.
     */
    private boolean configured;

    //for merging with project structures
    private LogViewerAutoDetectedState autoDetected;

    public LogViewerEntryStructureConfigurationWrapper(boolean enableContentFilters,
                                                       Set<LogViewerEntryStructureCategory> categories,
                                                       LogViewerAutoDetectedState autoDetected) {
        this.contentFilters = enableContentFilters;
        this.categories = categories;
        configured = true;
        this.autoDetected = autoDetected;
    }

    /**
     * This constructor and the no-argument one leave configured false and autoDetected null, so a
     * later mergeFrom can fill them; here categories is whatever the caller passes, including
     * null.
     */
    public LogViewerEntryStructureConfigurationWrapper(Set<LogViewerEntryStructureCategory> categories) {
        this.categories = categories;
    }

    public LogViewerEntryStructureConfigurationWrapper() {
        this.categories = new LinkedHashSet<>();
    }

    public boolean isContentFilters() {
        return contentFilters;
    }

    public void toggleContentFilters() {
        contentFilters = !contentFilters;
    }

    public void setContentFilters(boolean contentFilters) {
        this.contentFilters = contentFilters;
    }

    public LogViewerAutoDetectedState getAutoDetected() {
        return autoDetected;
    }

    public void setAutoDetected(LogViewerAutoDetectedState autoDetected) {
        this.autoDetected = autoDetected;
    }

    public Set<LogViewerEntryStructureCategory> getCategories() {
        return categories;
    }

    public boolean isConfigured() {
        return configured;
    }

    /*
     * Merges the flags, the auto detected state and the categories of the
     * given configuration into this one
     */
    public void mergeFrom(LogViewerEntryStructureConfigurationWrapper toMergeFrom) {
        if (toMergeFrom == null) {
            return;
        }
        mergeFlags(toMergeFrom);
        mergeAutoDetected(toMergeFrom);

        Set<LogViewerEntryStructureCategory> newCategories = toMergeFrom.getCategories();
        // The flag and state taken above stand even when the other side has no category set.
        if (newCategories == null) {
            return;
        }
        for (LogViewerEntryStructureCategory cat : newCategories) {
            boolean merged = mergeCategory(cat);
            // Unmatched categories are added as the same object, so both wrappers then refer to
            // it.
            if (!merged) {
                categories.add(cat);
            }
        }
    }

    /**
     * Finds the first existing category with the same location and an equal, non-null name; an
     * existing category without a name never matches. Returning true keeps mergeFrom from adding
     * the incoming category as a second entry.
     */
    private boolean mergeCategory(LogViewerEntryStructureCategory checkCategory) {
        for (LogViewerEntryStructureCategory existingCategory : categories) {
            if (existingCategory.getLocation() != checkCategory.getLocation()) {
                continue;
            }
            String name = existingCategory.getName();
            if ((name == null) || (name.equals(checkCategory.getName()) == false)) {
                continue;
            }
            //found matching category - add all the structures
            existingCategory.getStructures().addAll(checkCategory.getStructures());
            return true;
        }
        return false;
    }

    private void mergeFlags(LogViewerEntryStructureConfigurationWrapper toMergeFrom) {
        // The first configured wrapper wins. For example, merging a configured A with filters on
        // into a fresh B turns B's filters on and marks B configured; merging a C with filters off
        // afterwards changes nothing.
        if (configured) {
            //current object is already configured, don't overwrite
            return;
        }
        if (toMergeFrom.configured == false) {
            //object to merge from is not configured, nothing to merge
            return;
        }
        contentFilters = toMergeFrom.isContentFilters();
        configured = toMergeFrom.isConfigured();
    }

    private void mergeAutoDetected(LogViewerEntryStructureConfigurationWrapper toMergeFrom) {
        // Follows the same first-wins rule as the flags: only a null state is filled.
        if (autoDetected != null) {
            return;
        }
        if (toMergeFrom.autoDetected == null) {
            return;
        }
        autoDetected = toMergeFrom.getAutoDetected();
    }

    public Set<LogViewerEntryStructure> collectStructures(LogFile logFile,
                                                          boolean forceUpdate,
                                                          boolean enableAutoDetect) throws LogViewerShutdownException {
        // Detection is skipped only when all three hold: the caller allows auto detection, the
        // stored state is TRUE and the preference is on. For example, forceUpdate true with a
        // stored state of FALSE runs detectStructures, while the same call with TRUE and the
        // preference on falls through to plain collection.
        boolean autoDetect = (enableAutoDetect && autoDetected == LogViewerAutoDetectedState.TRUE && PrefConst.isLogViewerAutoDetectSimulator());
        if (forceUpdate && !autoDetect) {
            return detectStructures(logFile);
        }
        // The LinkedHashSet keeps category order and, since structures compare by text, keeps only
        // the first of any repeated structure.
        LinkedHashSet<LogViewerEntryStructure> result = new LinkedHashSet<>();
        if (categories == null) {
            return result;
        }
        for (LogViewerEntryStructureCategory category : categories) {
            // Checked once per category, so a long collection stops soon after the log file shuts
            // down.
            if (logFile.isShutdown()) {
                throw new LogViewerShutdownException();
            }
            if (category == null) {
                continue;
            }
            addEnabledStructures(result, category);
        }
        return result;
    }

    private Set<LogViewerEntryStructure> detectStructures(LogFile logFile) throws LogViewerShutdownException {
        LogViewerEntryStructureCategory detectedCategory = LogViewerSimulatorUtils.detectCategory(logFile);
        if (logFile.isShutdown()) {
            throw new LogViewerShutdownException();
        }
        LinkedHashSet<LogViewerEntryStructure> result = new LinkedHashSet<>();
        // With no categories the method returns early, and autoDetected keeps its old value.
        if (categories == null) {
            return result;
        }
        boolean categoryFound = false;
        LogViewerAutoDetectedState autoDetectedForLog = LogViewerSimulatorUtils.getAutoDetectedState(detectedCategory);
        // A new set is built and assigned only at the end, so a shutdown exception part way
        // through leaves categories and autoDetected as they were.
        Set<LogViewerEntryStructureCategory> mergedCategories = new LinkedHashSet<>(categories.size());
        for (LogViewerEntryStructureCategory category : categories) {
            if (logFile.isShutdown()) {
                throw new LogViewerShutdownException();
            }
            if (category == null) {
                continue;
            }
            // Categories from other locations are kept as they are and contribute only their
            // enabled structures; only project categories are compared with the detected one.
            if (category.getLocation() != LogViewerEntryStructureLocation.PROJECT_LOCATION) {
                mergedCategories.add(category);
                addEnabledStructures(result, category);
                continue;
            }
            // applyCategory is placed before the || so it runs for every project category; with
            // the operands swapped, short-circuiting would skip every project category after the
            // first match.
            categoryFound = applyCategory(category, detectedCategory, result, mergedCategories) || categoryFound;
        }
        if (logFile.isShutdown()) {
            throw new LogViewerShutdownException();
        }
        // The detected category is handed over on its own only when no project category had its
        // name; otherwise applyCategory has already passed its structures to mergeAutoStructures.
        if (detectedCategory != null && !categoryFound) {
            LogViewerSimulatorUtils.addCategoryStructures(result,
                                                          detectedCategory,
                                                          mergedCategories);
        }
        this.categories = mergedCategories;
        // The stored state now follows what was detected for this log, and the next
        // collectStructures call reads it when deciding on auto detection.
        this.autoDetected = autoDetectedForLog;
        return result;
    }

    /**
     * Adds only structures whose state is TRUE or AUTO, skipping nulls; getStructures returns a
     * copy, so the category itself is not touched.
     */
    private static void addEnabledStructures(Set<LogViewerEntryStructure> result, LogViewerEntryStructureCategory category) {
        Set<LogViewerEntryStructure> categoryStructures = category.getStructures();
        if (categoryStructures == null) {
            return;
        }
        for (LogViewerEntryStructure structure : categoryStructures) {
            if (structure == null) {
                continue;
            }
            if (structure.isEnabled()) {
                result.add(structure);
            }
        }
    }


    /**
     * Returns whether this project category has the detected category's name. On a match its
     * structures are merged with the detected ones; otherwise
     * LogViewerSimulatorUtils.enableStructures handles it. Either way the helper receives result
     * and mergedCategories.
     */
    private static boolean applyCategory(LogViewerEntryStructureCategory category,
                                         LogViewerEntryStructureCategory detectedCategory,
                                         Set<LogViewerEntryStructure> result,
                                         Set<LogViewerEntryStructureCategory> mergedCategories) {
        boolean categoryFound;
        String categoryName = category.getName();
        // A project category with a null name does not match the detected category.
        categoryFound =
                (detectedCategory != null && categoryName != null && categoryName.equals(detectedCategory.getName()));
        if (detectedCategory != null && categoryFound) {
            //found the correct category from simulation
            LogViewerSimulatorUtils.mergeAutoStructures(category,
                                                        detectedCategory.getStructures(),
                                                        result,
                                                        mergedCategories);
        } else {
            //otherwise enable the structures of this category
            LogViewerSimulatorUtils.enableStructures(category, result, mergedCategories);
        }
        return categoryFound;
    }

}

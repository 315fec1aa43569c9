/*
 * Holds a named, ordered set of entry structures together with the location the category belongs
 * to, which defaults to the project location.
 */
package ro.evvono.dvt.logviewer.indexing;

import com.google.gson.annotations.SerializedName;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public final class LogViewerEntryStructureCategory {

    @SerializedName("categoryName")
    private final String                                            name;

    @SerializedName("structures")
    private final Set<LogViewerEntryStructure>                      structures;

    @SerializedName("location")
    private LogViewerEntryStructureLocation                         location = LogViewerEntryStructureLocation.PROJECT_LOCATION;

    public LogViewerEntryStructureCategory(String name, Set<LogViewerEntryStructure> structures) {
        this.name = name;
        // Copies the given set, so later changes to the caller's set do not reach the category;
        // null becomes an empty set.
        this.structures = structures == null ? Collections.emptySet() : new LinkedHashSet<>(structures);
    }

    public String getName() {
        return name;
    }

    public Set<LogViewerEntryStructure> getStructures() {
        // Each call returns a fresh copy, so adding to or removing from the result leaves the
        // category unchanged.
        return new LinkedHashSet<>(structures);
    }

    public LogViewerEntryStructureLocation getLocation() {
        return location;
    }

    public void setLocation(LogViewerEntryStructureLocation location) {
        this.location = location;
    }

}

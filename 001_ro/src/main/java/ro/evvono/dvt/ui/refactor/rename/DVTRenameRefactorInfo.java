/*
 * Holds the state of one rename: the project, the search matches grouped by resource, the
 * normalized search text, a flag and the resource in focus. Subclasses supply the name, label,
 * element, scope and renamability, and the base builds display strings from them. The match
 * queries scan every Match array for BaseFileMatch flags. Matches come in through setMatches and
 * are dropped by clearMatches, and each match query treats a null map as having no matches. The
 * hierarchy and preview hooks do nothing or return fixed values.
 */
package ro.evvono.dvt.ui.refactor.rename;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.stream.Stream;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.search.ui.text.Match;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.ui.search.BaseFileMatch;

public abstract class DVTRenameRefactorInfo {
    /**
     * Element kinds that get "()" after the name in getDisplayName.
     */
    private static final List<String> callableKinds = Arrays.asList("function", "task", "procedure");

    private IProject project;
    private HashMap<IResource, Match[]> matches;

    private String searchText;
    private boolean flagged;

    private IResource currentResource;

    /**
     * The current resource starts as the project itself until setCurrentResource narrows it.
     */
    public DVTRenameRefactorInfo(IProject project) {
        this.project = project;
        this.currentResource = project;
    }

    public IResource[] getResources() {
        // Returns null rather than an empty array when no matches are set; otherwise it returns
        // the map keys in the map's iteration order.
        if (matches == null) {
            return null;
        } else {
            return matches.keySet().toArray(new IResource[matches.keySet().size()]);
        }
    }

    public abstract String getName();

    public abstract String getLabel();

    public String getDisplayName() {
        IRfNamedElement element = getElement();

        // Without an element the display name is empty.
        if (element == null) {
            return "";
        } else if (callableKinds.contains(element.getKindName())) {
            return element.getKindName() + " " + getName() + "()";
        } else {
            return element.getKindName() + " " + getName();
        }
    }

    public IProject getProject() {
        return project;
    }

    public void setMatches(HashMap<IResource, Match[]> matches) {
        this.matches = matches;
    }

    public HashMap<IResource, Match[]> getMatches() {
        return matches;
    }

    public void setSearchText(String text) {
        // text must not be null, since trim is called on it. For example, " \foo\n" is stored as
        // "\foo ".
        searchText = text;
        // Trim spaces and carriage return at the beginning/end
        searchText = searchText.trim();

        // A leading backslash gets a trailing space appended
        if ((!searchText.isEmpty()) && (searchText.charAt(0) == '\\')) {
            searchText += " ";
        }
    }

    public String getSearchText() {
        return searchText;
    }

    /**
     * An empty search text is returned as is. Only a backslash name with show
     * false keeps its trailing space.
     */
    public String getDisplaySearchText(boolean show) {
        // Before any call to setSearchText, the subclass's name is used instead.
        if (searchText == null) {
            return getName();
        }

        String displaySearchText = null;
        // With "\foo " stored, show true gives "\foo" and show false gives "\foo ". Text that does
        // not start with a backslash was already trimmed by setSearchText, so it comes back
        // unchanged.
        if (searchText.isEmpty() || searchText.charAt(0) != '\\') {
            displaySearchText = searchText.trim();
        } else if ((searchText.charAt(0) == '\\') && show) {
            displaySearchText = searchText.trim();
        } else if ((searchText.charAt(0) == '\\') && !show) {
            displaySearchText = searchText;
        } else {
            displaySearchText = searchText;
        }

        return displaySearchText;
    }

    public boolean isFlagged() {
        return flagged;
    }

    public void setFlagged(boolean flag) {
        flagged = flag;
    }

    public abstract boolean isRenamable();

    public boolean hasUnresolvedMatches() {
        HashMap<IResource, Match[]> matches = getMatches();
        if (matches == null) {
            return false;
        }

        // Returns true at the first dirty BaseFileMatch. Matches of other types are skipped.
        for (Match[] ms : matches.values()) {
            for (Match m : ms) {
                if (m instanceof BaseFileMatch && ((BaseFileMatch) m).isDirty()) {
                    return true;
                }
            }
        }

        return false;

    }

    public boolean hasMacroCallMatches() {
        HashMap<IResource, Match[]> matches = getMatches();

        if (matches == null) {
            return false;
        }

        for (Match[] m : matches.values()) {
            if (m != null && m.length != 0) {
                for (Match match : m) {
                    // Any BaseFileMatch marked declaration-only counts. Null and empty arrays are
                    // skipped before the loop.
                    if ((match instanceof BaseFileMatch) && ((BaseFileMatch) match).isDeclarationOnly() ) {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    public boolean hasQualifiedMatches() {
        HashMap<IResource, Match[]> matches = getMatches();
        if ((matches == null) || matches.isEmpty()) {
            return false;
        }

        // Runs the same scan but looks for a locked BaseFileMatch. An empty map has already
        // returned false above.
        return matches.values().stream().filter(m -> m != null && m.length > 0)
                .anyMatch(m -> Stream.of(m).filter(f->f instanceof BaseFileMatch)
                        .anyMatch(b -> ((BaseFileMatch) b).isLocked()));
    }

    /**
     * True when some match is only a possible occurrence of the element; a language whose search
     * marks such matches overrides this.
     */
    public boolean hasPotentialMatches() {
        return false;
    }

    /**
     * True when some match depends on a configuration applied after the build; a language whose
     * search marks such matches overrides this.
     */
    public boolean hasPostConfigMatches() {
        return false;
    }

    public abstract IRfScopeElement getScope();

    public abstract IRfNamedElement getElement();

    public IResource getCurrentResource() {
        return currentResource;
    }

    public void setCurrentResource(IResource resource) {
        this.currentResource = resource;
    }

    /**
     * After this, getResources returns null and every has...Matches query returns false.
     */
    public void clearMatches() {
        matches = null;
    }

    /**
     * These are the defaults: no across-hierarchy support, the ADH info is ignored and reads back
     * as null, configure does nothing, withElements returns null and preview is enabled.
     */
    public boolean supportsAcrossHierarchy() {
        return false;
    }

    public void setRenameADHInfo(RenameAcrossHierarchyInfo info) {
    }

    public RenameAcrossHierarchyInfo getRenameADHInfo() {
        return null;
    }

    public void configure(int xSize, boolean hasHierarchy, boolean hasHierarchyAcrossProjects, boolean hasHierarchyAddLibrary) {
    }

    public DVTRenameRefactorInfo withElements(List<IRfNamedElement> selection) {
        return null;
    }

    public boolean isPreviewEnabled() {
        return true;
    }
}

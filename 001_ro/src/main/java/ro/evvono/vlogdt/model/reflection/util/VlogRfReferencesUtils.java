/*
 * Narrows reference-search hits to one hierarchical design path and reads the searched word at an
 * editor offset. pruneHits keeps a reported hit when filterHit reaches a decision for it.
 * Otherwise it keeps a hit whose scope element has an entry in the paths VlogDesignPathProvider
 * finds for all scopes under that path, and every other hit is removed from matches. filterHit
 * resolves the hid's hierarchical path to an elaborated instance and removes the hit unless that
 * instance's path is the given one.
 */
package ro.evvono.vlogdt.model.reflection.util;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.text.IDocument;

import ro.evvono.dvt.elaboration.ELUtils;
import ro.evvono.dvt.elaboration.core.ELInstance;
import ro.evvono.dvt.elaboration.core.ELManager;
import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.RfMixedLangManager;
import ro.evvono.dvt.model.reflection.semantic.extension.IHid;
import ro.evvono.dvt.ui.search.SearchHit;
import ro.evvono.vlogdt.ui.editor.VlogWordFinder;
import ro.evvono.vlogdt.ui.editor.WordAtOffsetInfo;
import ro.evvono.vlogdt.ui.editor.pathmanager.VlogDesignPathProvider;

public class VlogRfReferencesUtils extends VlogRfReferencesUtilsCommon {

    public static void pruneHits(final Set<SearchHit> matches, Map<SearchHit, IRfNamedElement> elementsScope,
            ElementPath elPath, IProject iProject) {
        // The scope elements are collected into a set, so a scope shared by several hits is looked
        // up only once.
        Map hidObjects = VlogDesignPathProvider.getInstance().getPathsByElement(
                new HashSet(elementsScope.values()), elPath, iProject);
        // Removals are made on matches, not on the map being iterated, so the iteration is not
        // disturbed.
        Iterator<Entry<SearchHit, IRfNamedElement>> iter = elementsScope.entrySet().iterator();

        while (iter.hasNext()) {
            Entry<SearchHit, IRfNamedElement> entry = iter.next();
            IRfNamedElement scopeOfMatch = entry.getValue();
            SearchHit match = entry.getKey();
            // When filterHit decides, it has already kept or removed the hit. When it returns
            // false, the hit falls through to the scope-path check below.
            if (match.isReported() && filterHit(matches, match, elPath, iProject)) {
                continue;
            }
            // A hit is kept when its scope has a path entry under elPath; a null scope or a
            // missing entry means it is removed.
            if (scopeOfMatch != null && hidObjects.get(scopeOfMatch) != null) {
                continue;
            }
            matches.remove(match);
        }

    }

    /**
     * Filters the hit by the hierarchical path of its hid, removing it from the matches when it is outside the given
     * path. Returns false if no decision could be made.
     */
    public static boolean filterHit(final Set<SearchHit> matches, SearchHit match, ElementPath elPath, IProject iProject) {
        ELManager elManager = RfMixedLangManager.getInstance().getELManager(iProject);

        IHid hidRelatedToMatch = match.getHid();
        // A hit without a hid is removed outright, and this counts as a decision.
        if (hidRelatedToMatch == null) {
            matches.remove(match);
            return true;
        }
        ElementPath sourcePathOfHid = hidRelatedToMatch.getHierarchicalPath(match.getOwner(), elPath, elManager);
        // A missing or empty hierarchical path leaves the hit in place and reports no decision.
        if (sourcePathOfHid == null || sourcePathOfHid.isEmpty()) {
            return false;
        }
        ELInstance elInstance = ELUtils.resolveInstance(elPath, sourcePathOfHid, elManager, false);
        if (elInstance == null) {
            return false;
        }
        // The hit is removed when the resolved instance's path is not elPath itself; either way
        // the method reports a decision.
        if (elInstance.getPath() != elPath) {
            matches.remove(match);
        }
        return true;
    }

    /**
     * Returns the word at the offset, the text the search was started from, or null when the
     * finder gives no word there.
     */
    public static String getSearchedStringFromOffset(IDocument document, int offset) {
        WordAtOffsetInfo wordInfo = VlogWordFinder.getInstance().findWordInfo(document, offset);
        return wordInfo == null ? null : wordInfo.getWord();
    }

}

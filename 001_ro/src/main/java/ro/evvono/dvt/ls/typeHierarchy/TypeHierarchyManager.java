package ro.evvono.dvt.ls.typeHierarchy;

import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.eclipse.jface.text.IDocument;
import org.eclipse.lsp4j.Position;
import org.eclipse.lsp4j.Range;
import org.eclipse.lsp4j.SymbolKind;
import org.eclipse.lsp4j.TextDocumentPositionParams;
import org.eclipse.lsp4j.TypeHierarchyItem;
import org.eclipse.lsp4j.TypeHierarchySubtypesParams;
import org.eclipse.lsp4j.TypeHierarchySupertypesParams;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.ls.LSEditorsManager;
import ro.evvono.dvt.ls.LSManager;
import ro.evvono.dvt.ls.LSUtils;
import ro.evvono.dvt.ls.preferences.LSPreferencesManager;
import ro.evvono.dvt.ui.actions.history.HistoryItem;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.dvt.ui.preferences.PrefConst;
import ro.evvono.dvt.ui.views.DVTBaseLabelProvider;
import ro.evvono.dvt.ui.views.IDVTElementWrapper;
import ro.evvono.dvt.ui.views.UpdateViewEvent;
import ro.evvono.dvt.ui.views.typehierarchy.ITHViewContributor;
import ro.evvono.edt.model.reflection.views.ETHViewContributor;
import ro.evvono.vlogdt.model.reflection.util.RfNameTypeScopeHelper;
import ro.evvono.vlogdt.model.reflection.views.VlogTHViewContributor;

/**
 * Class that manages the type hierchies in the language server. It handles the contributor calls through the
 * type hierarchy utils, then it converts the data to LSP4J type hierarchy items (for more details, see
 * TypeHierarchyConverter class).There are two ways of requesting type hierarchies, based on the directions of the search
 * (parents range or children range). A boolean variable is stored in this class to control the direction
 *
 */
public enum TypeHierarchyManager {
    INSTANCE;

    ITHViewContributor contributor;

    /**
     * true means supertypes and false means subtypes; the hierarchy data is refetched only when a
     * request asks for the other direction.
     */
    private boolean currentHierarchyDirection = true;

    List<IDVTElementWrapper> currentHierarchyData;

    List<TypeHierarchyItem> previousTypeHierarchyItems;

    /**
     * Resolve of the type hierarchy prepare phase
     *
     * @param checkCanceled
     * @param params textDocumentPositionParams
     * @return type hierarchy items
     */
    public List<TypeHierarchyItem> typeHierarchyPrepare(BooleanSupplier checkCanceled,
            TextDocumentPositionParams params) {
        // Cleared first so a stale list from an earlier prepare is never served by
        // getHierarchyItems.
        previousTypeHierarchyItems = null;
        
        if (checkCanceled.getAsBoolean()) {
            return null;
        }

        String fileName = LSUtils.INSTANCE.convertFileURIToFilePath(params.getTextDocument().getUri());
        if (fileName == null) {
            return null;
        }

        DVTEditor editor = LSEditorsManager.INSTANCE.getEditor(fileName);
        if (editor == null) {
            return null;
        }

        if (LanguageKind.VLOG.equals(editor.getLanguageKind())) {
            contributor = new VlogTHViewContributor();
        } else if (LanguageKind.E.equals(editor.getLanguageKind())) {
            contributor = new ETHViewContributor();
        } else {
            return null;
        }

        IDocument document = editor.getDocument();
        if (document == null) {
            return null;
        }
        int offset = LSUtils.INSTANCE.convertPositionToOffset(document, params.getPosition());

        // The prepend-package preference is pushed into PrefConst before any contributor call,
        // because labels and lookups depend on it.
        applyPrependPackagePreference();

        HistoryItem item = contributor.createHistoryItemForElementAtCursor(editor, offset, false);

        // When nothing resolves at the cursor, the search falls back to the hierarchy data from
        // the previous request; currentHierarchyData may still be null on the first call.
        if (item == null) {
            IDVTElementWrapper wrapper = TypeHierarchyUtils.INSTANCE.searchTopRecursively(checkCanceled,
                    currentHierarchyData, params, contributor);
            if (wrapper == null) {
                return null;
            }
            item = contributor.createHistoryItemForWrapper(wrapper, LSManager.INSTANCE.getIProject(), 0);
            if (item == null) {
                return null;
            }
        }

        if (checkCanceled.getAsBoolean()) {
            return null;
        }
        contributor.setHistoryElement(item);
        // here i should have a type hierarchy update view event

        if (!(item instanceof UpdateViewEvent)) {
            return null;
        }

        UpdateViewEvent uve = (UpdateViewEvent) item;
        // Every element of a list payload must be an RfNameTypeScopeHelper; any other element type
        // aborts the request.
        if (uve.getElement() != null && uve.getElement() instanceof List) {
            for (Object e : ((List<?>) uve.getElement())) {
                if (!(e instanceof RfNameTypeScopeHelper)) {
                    return null;
                }
            }
        }

        List<IDVTElementWrapper> hierarchyData = TypeHierarchyUtils.INSTANCE.getHierarchyData(contributor, uve);

        List<IDVTElementWrapper> wrappers = TypeHierarchyUtils.INSTANCE.sanitizeHierarchyData(checkCanceled,
                hierarchyData, contributor);

        if (wrappers == null) {
            return null;
        }
        currentHierarchyData = wrappers;

        if (checkCanceled.getAsBoolean()) {
            return null;
        }

        List<TypeHierarchyItem> selection = TypeHierarchyConverter.INSTANCE.toTypeHierarchyItems(checkCanceled,
                currentHierarchyData, contributor, null);

        // With more than one root the client gets a single placeholder "Specializations" item, and
        // the real roots are kept in previousTypeHierarchyItems so the next supertypes or subtypes
        // call returns them as its children.
        if (selection != null && selection.size() > 1) {
            Range noRange = new Range(new Position(0, 0), new Position(0, 0));
            previousTypeHierarchyItems = selection;
            TypeHierarchyItem mockItem;
            {
                mockItem = new TypeHierarchyItem("Specializations", SymbolKind.Module, selection.get(0).getUri(),
                        noRange, noRange);
            }
            return Collections.singletonList(mockItem);
        }

        return selection;
    }

    /**
     * The manager's resolve regards the subtypes showing for the low hierarchies LSP calls.
     *
     * @param checkCanceled
     * @param params
     * @return hierarchy items
     */
    public List<TypeHierarchyItem> typeHierarchyShowSubtypes(BooleanSupplier checkCanceled,
            TypeHierarchySubtypesParams params) {
        return getHierarchyItems(checkCanceled, params.getItem(), false);
    }

    /**
     * The manager's resolve regards the supertypes showing for the high hierarchies LSP calls.
     *
     * @param checkCanceled
     * @param params
     * @return hierarchy items
     */
    public List<TypeHierarchyItem> typeHierarchyShowSupertypes(BooleanSupplier checkCanceled,
            TypeHierarchySupertypesParams params) {
        return getHierarchyItems(checkCanceled, params.getItem(), true);
    }

    /**
     * Return the specified items by making use of the TypeHierarchyUtils processing method. The items are
     * fetched and sanitized again when the type hierarchy direction (sub vs supertypes) changes.
     *
     * @param checkCanceled checkCanceled
     * @param item item
     * @param newHierarchyDirection newHierarchyDirection
     * @return items
     */
    private List<TypeHierarchyItem> getHierarchyItems(BooleanSupplier checkCanceled, TypeHierarchyItem item,
            boolean newHierarchyDirection) {
        try {
            // The stashed roots are returned once, whatever the item or direction, and the finally
            // block clears them so later calls walk the real hierarchy.
            if (previousTypeHierarchyItems != null) {
                return previousTypeHierarchyItems;
            }

            if (checkCanceled.getAsBoolean()) {
                return null;
            }
            applyPrependPackagePreference();

            // Switching direction rebuilds currentHierarchyData from the item; in the same
            // direction the cached data is reused, so a stale cache survives until the direction
            // changes.
            if (currentHierarchyDirection != newHierarchyDirection) {
                currentHierarchyDirection = newHierarchyDirection;
                List<IDVTElementWrapper> wrappers = fetchHierarchyData(checkCanceled, item);
                if (wrappers == null) {
                    currentHierarchyDirection = !newHierarchyDirection;
                    return null;
                }
                List<IDVTElementWrapper> hierarchyData = TypeHierarchyUtils.INSTANCE.sanitizeHierarchyData(checkCanceled,
                        wrappers, contributor);
                if (hierarchyData == null) {
                    currentHierarchyDirection = !newHierarchyDirection;
                    return null;
                }
                currentHierarchyData = hierarchyData;
            }

            if (checkCanceled.getAsBoolean()) {
                return null;
            }
            List<IDVTElementWrapper> children = TypeHierarchyUtils.INSTANCE.getChildren(checkCanceled, item,
                    currentHierarchyData, contributor);
            if (children == null) {
                return null;
            }

            if (checkCanceled.getAsBoolean()) {
                return null;
            }
            return TypeHierarchyConverter.INSTANCE.toTypeHierarchyItems(checkCanceled, children, contributor, item);
        } finally {
            previousTypeHierarchyItems = null;
        }        
    }

    /**
     * Fetches the hierarchy data for the given item. It is called only when the direction of hierarchy changes
     * (sub vs super types hierarchy). The data is obtained by making use of a history item, which is created
     * depending on the element and on the language kind by making use of the type hierarchy contributor
     * <p>
     * @param checkCanceled checkCanceled
     * @param item item
     * @return data
     */
    private List<IDVTElementWrapper> fetchHierarchyData(BooleanSupplier checkCanceled, TypeHierarchyItem item) {

        String fileName = LSUtils.INSTANCE.convertFileURIToFilePath(item.getUri());
        if (fileName == null) {
            return null;
        }

        DVTEditor editor = LSEditorsManager.INSTANCE.getOrInitializeEditor(fileName);
        if (editor == null) {
            return null;
        }

        IDocument document = editor.getDocument();
        if (document == null) {
            return null;
        }
        DVTBaseLabelProvider labelProvider = contributor.getLabelProvider();
        if (labelProvider == null) {
            return null;
        }

        HistoryItem hItem = null;
        // Labels are compared with package names prepended, so the flag is set around the matching
        // loops and reset on every exit, including cancellation.
        TypeHierarchyUtils.INSTANCE.setPrependPackagePreference(true, contributor.getLanguageKind());
        for (IDVTElementWrapper wrapper : currentHierarchyData) {
            if (checkCanceled.getAsBoolean()) {
                TypeHierarchyUtils.INSTANCE.setPrependPackagePreference(false, contributor.getLanguageKind());
                return null;
            }
            // The loop keeps going after a match, so when several wrappers share the name, the
            // last one found wins.
            if (labelProvider.getText(wrapper).equals(item.getName())) {
                hItem = contributor.createHistoryItemForElementAtCursor(editor,
                        LSUtils.INSTANCE.convertPositionToOffset(document, item.getSelectionRange().getStart()), false);
            }
        }
        // The fallback builds the history item from the matching wrapper when the cursor-based
        // lookup found nothing.
        if (hItem == null) { // fall back to creating the history item from the matching wrapper
            for (IDVTElementWrapper wrapper : currentHierarchyData) {
                if (checkCanceled.getAsBoolean()) {
                    TypeHierarchyUtils.INSTANCE.setPrependPackagePreference(false, contributor.getLanguageKind());
                    return null;
                }

                if (labelProvider.getText(wrapper).equals(item.getName())) {
                    hItem = contributor.createHistoryItemForWrapper(wrapper, LSManager.INSTANCE.getIProject(), 0);
                }
            }
        }
        TypeHierarchyUtils.INSTANCE.setPrependPackagePreference(false, contributor.getLanguageKind());

        if (hItem == null) {
            return null;
        }

        contributor.setHistoryElement(hItem);

        if (!(hItem instanceof UpdateViewEvent)) {
            return null;
        }
        UpdateViewEvent uve = (UpdateViewEvent) hItem;
        if (uve.getElement() != null && uve.getElement() instanceof List) {
            for (Object e : ((List<?>) uve.getElement())) {
                if (!(e instanceof RfNameTypeScopeHelper)) {
                    return null;
                }
            }
        }

        return TypeHierarchyUtils.INSTANCE.getHierarchyData(contributor, uve);
    }

    private void applyPrependPackagePreference() {
        PrefConst.setTypeHierarchyPrependPackage(LSPreferencesManager.INSTANCE
                .getCurrentPreferenceValueAsBoolean("DVT.typeHierarchy.prependPackageName"));
    }

    /**
     * True when the last direction used is supertypes; it starts as true before any request.
     */
    public boolean isShowSupertype() {
        return currentHierarchyDirection;
    }
}

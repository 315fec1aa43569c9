/*
 * Turns element wrappers from a type hierarchy view contributor into LSP4J TypeHierarchyItem
 * objects. Each item takes its kind and details from TypeHierarchyUtils and its name from the
 * contributor's label provider. Its location comes from the action behind the element's hyperlink,
 * or from the ranges and URI of the given item when there is no hyperlink. The list conversion is
 * all or nothing: a cancel, or any wrapper that cannot be converted, returns null instead of a
 * partial list.
 */
package ro.evvono.dvt.ls.typeHierarchy;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.text.BadPartitioningException;
import org.eclipse.lsp4j.Position;
import org.eclipse.lsp4j.Range;
import org.eclipse.lsp4j.SymbolKind;
import org.eclipse.lsp4j.TypeHierarchyItem;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.ls.LSUtils;
import ro.evvono.dvt.model.reflection.IDVTHyperlink;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.editor.hyperlink.IActionHyperlink;
import ro.evvono.dvt.ui.views.DVTBaseLabelProvider;
import ro.evvono.dvt.ui.views.IDVTElementWrapper;
import ro.evvono.dvt.ui.views.UpdateViewEvent;
import ro.evvono.dvt.ui.views.typehierarchy.GotoDataContainer;
import ro.evvono.dvt.ui.views.typehierarchy.ITHViewContributor;
import ro.evvono.edt.base.model.reflection.RfStruct;

/**
 * Utils class for type hierarchy conversions from core wrappers to LSP4J type hierarchy items
 *
 */
public enum TypeHierarchyConverter {
    INSTANCE;

    /**
     * Converts a wrapper into a type hierarchy item. The ranges are taken from the action of the element's hyperlink;
     * when there is no hyperlink, the ranges and the uri of the given item are used instead.
     *
     * @param wrapper wrapper
     * @param contributor contributor
     * @param item item
     * @return TypeHierarchyItem
     */
    private TypeHierarchyItem toTypeHierarchyItem(IDVTElementWrapper wrapper, ITHViewContributor contributor,
            TypeHierarchyItem item) {
        // A BadPartitioningException from the calls below is logged and becomes null, which also
        // makes the list conversion return null.
        try {
            TypeHierarchyItem ret;
            String text;
            // Starts empty so that the predefined-struct check below can test isEmpty after the
            // utils lookup.
            String details = "";
            String uri = null;
            Range selectionRange = null;
            Range range = null;

            SymbolKind kind = TypeHierarchyUtils.INSTANCE.getItemKind(wrapper);
            // A wrapper without a symbol kind cannot form an item.
            if (kind == null) {
                return null;
            }
            DVTBaseLabelProvider labelProvider = contributor.getLabelProvider();
            text = labelProvider.getText(wrapper);
            LanguageKind language = wrapper.getLanguageKind();
            // The contributor's current history element is read as an UpdateViewEvent for the
            // details lookup.
            UpdateViewEvent event = (UpdateViewEvent) contributor.getHistoryElement();
            details = TypeHierarchyUtils.INSTANCE.getItemDetails(language, event, wrapper);

            GotoDataContainer gdc = new GotoDataContainer(wrapper, contributor.getHistoryElement());
            IDVTHyperlink hyperlink = TypeHierarchyUtils.INSTANCE.getActionHyperlink(contributor, gdc, language);
            if (hyperlink == null) {
                // With neither a hyperlink nor an item, the uri and both ranges stay null in the
                // result.
                if (item != null) {
                    selectionRange = item.getSelectionRange();
                    range = item.getRange();
                    uri = item.getUri();
                }

            } else {
                IAction action = ((IActionHyperlink) hyperlink).getAction();
                if (action == null) {
                    return null;
                }
                String theFileName = action.getPath();
                Range convertIActionToRange = LSUtils.INSTANCE.convertIActionToRange(action, theFileName);

                if (convertIActionToRange == null) {
                    // A missing range is replaced by a zero-length range at the start of the file.
                    convertIActionToRange = new Range(new Position(0, 0), new Position(0, 0));
                }
                // A zero-length range is widened by moving its end down one line, so (0,0)-(0,0)
                // becomes (0,0)-(1,0). The same Range object then serves as both range and
                // selectionRange.
                if (convertIActionToRange.getStart().equals(convertIActionToRange.getEnd())) {
                    convertIActionToRange.getEnd().setLine(convertIActionToRange.getEnd().getLine() + 1);
                }
                selectionRange = range = convertIActionToRange;
                // When the action has no path, the URI is "/" instead of a converted file URI.
                uri = theFileName != null ? LSUtils.INSTANCE.convertFilePathToFileURI(theFileName) : "/";                

                // A predefined struct with no other details shows its own comment instead.
                if (wrapper.getRfElement() instanceof RfStruct && ((RfStruct) wrapper.getRfElement()).isPredefined()
                        && details.isEmpty()) {
                    String comment = ((RfStruct) wrapper.getRfElement()).getComment();
                    // Long comments are cut, so a 200-character comment becomes its first 150
                    // characters plus "..." (153 characters).
                    if (comment.length() > 150) {
                        comment = comment.substring(0, 150) + "...";
                    }
                    details = comment;
                }
            }

            ret = new TypeHierarchyItem(text, kind, uri, range, selectionRange, details);
            return ret;

        } catch (BadPartitioningException ex) {
            DVTLogger.INSTANCE.logError(ex);
            return null;
        }
    }

    /**
     * Converts a list of wrappers to type hierarchy items from the LSP4J package
     *
     * @param checkCanceled checkCanceled
     * @param wrappers wrapper
     * @param contributor contributor
     * @param item item
     * @return list of type hierarchy items
     */
    public List<TypeHierarchyItem> toTypeHierarchyItems(BooleanSupplier checkCanceled,
            List<IDVTElementWrapper> wrappers, ITHViewContributor contributor, TypeHierarchyItem item) {

        List<TypeHierarchyItem> ret = new ArrayList<>();

        for (IDVTElementWrapper wrapper : wrappers) {
            // Polled before each wrapper, so a cancel returns null even when some items were
            // already converted.
            if (checkCanceled.getAsBoolean()) {
                return null;
            }
            TypeHierarchyItem temp = toTypeHierarchyItem(wrapper, contributor, item);
            // One wrapper that fails conversion discards the whole list.
            if (temp == null) {
                return null;
            }
            ret.add(temp);
        }

        return ret;
    }

}

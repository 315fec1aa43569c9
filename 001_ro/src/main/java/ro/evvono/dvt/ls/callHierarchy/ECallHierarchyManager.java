/*
 * Builds call hierarchy results for the E language by turning ECallHierarchyViewContributor tree
 * wrappers into LSP items. Every wrapper sent to the client is appended to elementWrappers, and
 * the item's data carries its index there. prepareCallHierarchy clears that list and creates the
 * root item with index 0. outgoingCalls finds a wrapper again by that index, expands it one level,
 * applies the contributor's filters and turns the children into new items appended after it.
 * Incoming calls are not offered: the client gets a warning and null.
 */
package ro.evvono.dvt.ls.callHierarchy;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.eclipse.jface.text.IDocument;
import org.eclipse.lsp4j.CallHierarchyIncomingCall;
import org.eclipse.lsp4j.CallHierarchyIncomingCallsParams;
import org.eclipse.lsp4j.CallHierarchyItem;
import org.eclipse.lsp4j.CallHierarchyOutgoingCall;
import org.eclipse.lsp4j.CallHierarchyOutgoingCallsParams;
import org.eclipse.lsp4j.Location;
import org.eclipse.lsp4j.MessageParams;
import org.eclipse.lsp4j.MessageType;
import org.eclipse.lsp4j.Position;
import org.eclipse.lsp4j.Range;
import org.eclipse.lsp4j.SymbolKind;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.ls.LClient;
import ro.evvono.dvt.ls.LSEditorsManager;
import ro.evvono.dvt.ls.LSManager;
import ro.evvono.dvt.ls.LSUtils;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.ui.actions.history.HistoryItem;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.dvt.ui.search.DocumentManager;
import ro.evvono.dvt.ui.views.UpdateViewEvent;
import ro.evvono.edt.base.model.reflection.RfMethod;
import ro.evvono.edt.base.model.reflection.RfNamedElement;
import ro.evvono.edt.base.model.reflection.RfProject;
import ro.evvono.edt.base.model.reflection.views.AbstractCallHierarchyTreeElementWrapper;
import ro.evvono.edt.base.model.reflection.views.AbstractRfTreeElementWrapper;
import ro.evvono.edt.base.model.reflection.views.ECallHierarchyLabelProvider;
import ro.evvono.edt.base.model.reflection.views.ECallHierarchyWalkerNode;
import ro.evvono.edt.core.EPluginConfig;
import ro.evvono.edt.model.reflection.views.CallHierarchyTreeElementWrapper;
import ro.evvono.edt.model.reflection.views.ECallHierarchyViewContributor;

public enum ECallHierarchyManager implements ICallHierarchyManager{
    INSTANCE;

    private static final String SEPARATOR = " | ";
    /**
     * Column indices passed to the label provider: column 0 gives the item name and column 2 the
     * detail text.
     */
    private static final int NAME_COLUMN = 0;
    private static final int DETAIL_COLUMN = 2;
    private static final String RECURRENCE_LABEL = "recurrence";

    private ECallHierarchyViewContributor viewContributor = new ECallHierarchyViewContributor();
    private ECallHierarchyLabelProvider labelProvider = new ECallHierarchyLabelProvider(EPluginConfig.getInstance());
    /**
     * Shared by all requests. An index stays valid only until the next prepareCallHierarchy clears
     * the list.
     */
    private List<CallHierarchyTreeElementWrapper> elementWrappers = new ArrayList<>();

    @Override
    public boolean isTriggerElementValid(IRfNamedElement namedElement) {
        // Only methods can start a call hierarchy; a null element fails the instanceof test and is
        // rejected.
        return namedElement instanceof RfMethod;
    }

    @Override
    public List<CallHierarchyItem> prepareCallHierarchy(IDocument document, Position position, String openedFilePath) {

        DVTEditor eDVTEditor = LSEditorsManager.INSTANCE.getEditor(openedFilePath);
        HistoryItem currentItem = viewContributor.createHistoryItemForElementAtCursor(
                eDVTEditor,
                LSUtils.INSTANCE.convertPositionToOffset(eDVTEditor.getDocument(), position));
        CallHierarchyTreeElementWrapper rfElement = (CallHierarchyTreeElementWrapper) viewContributor.toWrappers(
                (RfProject) LSManager.INSTANCE.getIRfProject(LanguageKind.E),
                (UpdateViewEvent) currentItem,
                null);

        RfNamedElement rfNamedElement = ((ECallHierarchyWalkerNode) rfElement.getRfElement()).getElement();
        Location location = LSUtils.INSTANCE.getLocationFromNamedElement(rfNamedElement);
        // Without a known location, an empty URI and a zero-length range at 0:0 are used, because
        // createCallHierarchyItem rejects null values.
        CallHierarchyItem callHierarchyItem = createCallHierarchyItem(
                rfElement,
                location != null ? location.getUri() : "",
                location != null
                        ? location.getRange()
                        : new Range(new Position(0, 0), new Position(0, 0)),
                true);

        return Collections.singletonList(callHierarchyItem);
    }

    /**
     * Returns null when any argument or the wrapper's walker node is null, and then records
     * nothing. Passing true, as prepare does, restarts the numbering at 0. For example, a root
     * gets id 0 and its three children then get ids 1, 2 and 3.
     */
    private CallHierarchyItem createCallHierarchyItem(CallHierarchyTreeElementWrapper rfElement,
                                                      String uri,
                                                      Range range,
                                                      boolean clearCachedWrappers){
        if (rfElement == null || uri == null || range == null)
            return null;

        if (((ECallHierarchyWalkerNode) rfElement.getRfElement()) == null)
            return null;

        CallHierarchyItem callHierarchyItem = new CallHierarchyItem();
        callHierarchyItem.setName(labelProvider.getColumnText(rfElement, NAME_COLUMN));
        callHierarchyItem.setKind(toSymbolKind(rfElement.getWrapperKind()));
        callHierarchyItem.setDetail(buildDetailText(rfElement));
        callHierarchyItem.setUri(uri);
        callHierarchyItem.setRange(range);
        // The selection range is the same as the full range, so the client highlights the whole
        // span.
        callHierarchyItem.setSelectionRange(range);

        if (clearCachedWrappers) {
            elementWrappers.clear();
        }
        Integer id = elementWrappers.size();

        // the item's data holds the index of its wrapper in elementWrappers
        elementWrappers.add(rfElement);
        callHierarchyItem.setData(id);

        return callHierarchyItem;
    }

    /**
     * ACTION_BLOCK maps to Null, MACRO maps to Number, and every other wrapper kind defaults to
     * Function.
     */
    private SymbolKind toSymbolKind(AbstractCallHierarchyTreeElementWrapper.WrapperKind kind) {

        SymbolKind symbolKind = SymbolKind.Function;
        if (kind == AbstractCallHierarchyTreeElementWrapper.WrapperKind.ACTION_BLOCK) {
            symbolKind = SymbolKind.Null;
        } else if (kind == AbstractCallHierarchyTreeElementWrapper.WrapperKind.MACRO) {
            symbolKind = SymbolKind.Number;
        }

        return symbolKind;
    }

    /**
     * A recurrence wrapper yields "recurrence | " followed by the detail column, and any other
     * wrapper yields only the detail column. The length check is true only after the recurrence
     * label has been added.
     */
    private String buildDetailText(CallHierarchyTreeElementWrapper rfElement) {
        if (rfElement == null) {
            return "";
        }

        StringBuilder detailBuilder = new StringBuilder();
        if (rfElement.getWrapperKind() == AbstractCallHierarchyTreeElementWrapper.WrapperKind.RECURRENCE) {
            detailBuilder.append(RECURRENCE_LABEL);
        }

        if (detailBuilder.length() > 0) {
            detailBuilder.append(SEPARATOR);
        }

        detailBuilder.append(labelProvider.getColumnText(rfElement, DETAIL_COLUMN));

        return detailBuilder.toString();
    }

    private CallHierarchyTreeElementWrapper findElementWrapper(CallHierarchyItem item) {

        if (item == null)
            return null;

        // The data must print as a decimal integer, or parseInt throws NumberFormatException. Ids
        // issued before the last clear are above the new size, so for example id 5 with one stored
        // wrapper returns null.
        Integer idx = Integer.parseInt(item.getData().toString());
        if (idx != null && idx < elementWrappers.size()) {
            return elementWrappers.get(idx);
        }

        return null;
    }

    @Override
    public List<CallHierarchyIncomingCall> incomingCalls(BooleanSupplier cancelTrigger, CallHierarchyIncomingCallsParams params) {
        LClient.INSTANCE.run(clientExtension -> {
            MessageParams message = new MessageParams(MessageType.Warning,
                    "Caller mode is not availabel!");
            clientExtension.showMessage(message);
        });
        return null;
    }

    /**
     * Returns an empty list when there are no children, but null on cancellation or when no child
     * produced an item.
     */
    private List<CallHierarchyOutgoingCall> collectOutgoingCalls(BooleanSupplier cancelTrigger,
                                                                 List<AbstractRfTreeElementWrapper> children) {
        if (cancelTrigger.getAsBoolean())
            return null;

        // Activated for the document lookups in the loop; the finally block deactivates it on
        // every exit, including the early returns.
        DocumentManager documentManager = new DocumentManager();
        List<CallHierarchyOutgoingCall> result = new ArrayList<>();
        try {
            documentManager.activate();
            if (children == null || children.isEmpty()) {
                return result;
            }

            for (AbstractRfTreeElementWrapper abstractChildRfElement : children) {

                if (cancelTrigger.getAsBoolean())
                    return null;

                // Children of other wrapper types are skipped, since createCallHierarchyItem needs
                // this subtype.
                if (!(abstractChildRfElement instanceof CallHierarchyTreeElementWrapper))
                    continue;

                CallHierarchyTreeElementWrapper childRfElement = (CallHierarchyTreeElementWrapper) abstractChildRfElement;

                ECallHierarchyWalkerNode walkerNode = (ECallHierarchyWalkerNode) childRfElement.getRfElement();

                String uri = LSUtils.INSTANCE.convertFilePathToFileURI(walkerNode.getParserPath().path);
                IDocument document = documentManager.getDocument(walkerNode.getParserPath(), LSManager.INSTANCE.getIProject());
                // A child whose document cannot be loaded is left out, because offsets cannot be
                // turned into positions without it.
                if (document == null)
                    continue;

                // The range covers the element's name, or the node label when there is no element.
                // For example, offset 120 and the name "drive" give offsets 120 to 125, which are
                // then converted to line and column positions.
                int nameLength = walkerNode.getElement() != null
                        ? walkerNode.getElement().getName().length()
                        : walkerNode.getLabel().length();
                Range range = new Range(LSUtils.INSTANCE.convertOffsetToPosition(document,
                        walkerNode.getElementOffset()),
                        LSUtils.INSTANCE.convertOffsetToPosition(document,
                                walkerNode.getElementOffset() + nameLength));
                // Passing false keeps the wrappers already registered, so the ids the client holds
                // for parents and siblings stay valid.
                CallHierarchyItem item = createCallHierarchyItem(childRfElement, uri, range, false);
                if (item == null)
                    continue;

                CallHierarchyOutgoingCall outgoingCall = new CallHierarchyOutgoingCall();
                outgoingCall.setTo(item);
                // The call site range is the callee's own name range, the same range as on the
                // item itself.
                outgoingCall.setFromRanges(Collections.singletonList(range));

                result.add(outgoingCall);
            }
        } finally {
            documentManager.deactivate();
        }

        if (result.isEmpty())
            return null;

        return result;
    }

    @Override
    public List<CallHierarchyOutgoingCall> outgoingCalls(BooleanSupplier cancelTrigger, CallHierarchyOutgoingCallsParams params) {
        // Finds the wrapper from the item's id, expands it exactly one level and converts the
        // filtered children. A recurrence wrapper gets an empty list, which stops expansion of
        // recursive calls.
        if (cancelTrigger.getAsBoolean())
            return null;

        CallHierarchyTreeElementWrapper elementWrapper = findElementWrapper(params.getItem());
        if (elementWrapper == null)
            return null;

        if (elementWrapper.getWrapperKind() == AbstractCallHierarchyTreeElementWrapper.WrapperKind.RECURRENCE) {
            return new ArrayList<>();
        }

        // Children below the levels built so far are computed when the client asks for them.
        viewContributor.expandXLevels(elementWrapper, 1, null);

        // Filter options are refreshed first so that the content and caller filters applied below
        // use the current settings.
        viewContributor.updateFilterOptions();
        viewContributor.filterNonTerminalLeafsAndApplyContentFilters(elementWrapper);
        viewContributor.applyCallerFilters(elementWrapper);

        return collectOutgoingCalls(cancelTrigger, elementWrapper.getChildren());
    }
}

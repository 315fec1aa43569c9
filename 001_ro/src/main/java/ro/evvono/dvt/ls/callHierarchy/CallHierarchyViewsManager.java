/*
 * Routes LSP call hierarchy requests to a language-specific manager, in either plain call
 * hierarchy mode or UVM sequence tree mode. showUVMSequenceTree switches the mode and starts a
 * stopwatch, and the next prepareCallHierarchy uses that mode only if it arrives within the
 * timeout. prepareCallHierarchy then always resets the mode to call hierarchy. It also stores the
 * managers chosen for the file's language, and the incoming and outgoing call handlers later reuse
 * them. Those two handlers read the view kind from the request parameters rather than from the
 * stored mode.
 */
package ro.evvono.dvt.ls.callHierarchy;

import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.eclipse.jface.text.IDocument;
import org.eclipse.lsp4j.CallHierarchyIncomingCall;
import org.eclipse.lsp4j.CallHierarchyIncomingCallsParams;
import org.eclipse.lsp4j.CallHierarchyItem;
import org.eclipse.lsp4j.CallHierarchyOutgoingCall;
import org.eclipse.lsp4j.CallHierarchyOutgoingCallsParams;
import org.eclipse.lsp4j.CallHierarchyPrepareParams;
import org.eclipse.lsp4j.MessageType;
import org.eclipse.lsp4j.Position;
import org.eclipse.lsp4j.jsonrpc.messages.Either;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.ls.LClient;
import ro.evvono.dvt.ls.LSEditorsManager;
import ro.evvono.dvt.ls.LSUtils;
import ro.evvono.dvt.ls.logger.LSLogger;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.dvt.utils.benchmark.StopWatch;

public enum CallHierarchyViewsManager {
    INSTANCE;

    private static final String SEQUENCE_SCOPE_MESSAGE = "The selected item should be in a sequence scope.";
    private static final String FUNCTION_SCOPE_MESSAGE = "The selected item should be in a function scope.";

    /**
     * Largest gap, in milliseconds, allowed between showUVMSequenceTree and prepareCallHierarchy
     * for sequence tree mode to apply; a prepare that arrives 3500 ms later falls back to call
     * hierarchy.
     */
    private static final int POPUP_TIMEOUT_MILLIS = 3000;

    /**
     * Overwritten by each prepareCallHierarchy that gets past the language lookup, and read by
     * callHierarchyIncomingCalls and callHierarchyOutgoingCalls.
     */
    private ICallHierarchyManager callHierarchyManager;
    private IUVMSequenceTreeManager uvmSequenceTreeManager;
    /**
     * Mode for the next prepare request only: showUVMSequenceTree sets it, and the finally block
     * of prepareCallHierarchy restores call hierarchy mode.
     */
    private CallHierarchyViewsEnum currentViewMode = CallHierarchyViewsEnum.CALL_HIERARCHY;
    /**
     * Measures the time from the showUVMSequenceTree call to the following prepare request.
     */
    private StopWatch timeoutCustomState = new StopWatch(null);

    /**
     * Arms sequence tree mode for a single following prepare request; restarting the stopwatch
     * makes the timeout count from this call.
     */
    public void showUVMSequenceTree() {
        currentViewMode = CallHierarchyViewsEnum.UVM_SEQUENCE_TREE;

        timeoutCustomState.reset();
        timeoutCustomState.start();
    }

    /**
     * Returns null on cancellation, on an unknown editor, language or document, or when the
     * element at the cursor is invalid for the active mode. Otherwise it returns the list built by
     * the mode's manager.
     */
    public List<CallHierarchyItem> prepareCallHierarchy(BooleanSupplier cancelTrigger, CallHierarchyPrepareParams params) {

        try {
            // Stopped before the elapsed time is read, so the reading covers exactly the interval
            // since showUVMSequenceTree.
            timeoutCustomState.stop();
            // the UVM sequence tree request expires if it is not followed in time by a prepare request
            if (timeoutCustomState.getElapsedMillis() > POPUP_TIMEOUT_MILLIS) {
                currentViewMode = CallHierarchyViewsEnum.CALL_HIERARCHY;
            }
            if (cancelTrigger.getAsBoolean())
                return null;

            String fileURI = params.getTextDocument().getUri();
            String filePath = LSUtils.INSTANCE.convertFileURIToFilePath(fileURI);
            // Only files known to the editors manager can be prepared; any other path yields null.
            DVTEditor editor = LSEditorsManager.INSTANCE.getEditor(filePath);
            if (editor == null) {
                return null;
            }

            LanguageKind languageKind = editor.getLanguageKind();
            if (languageKind == null) {
                return null;
            }


            // Kept in a field so that later incoming and outgoing call requests reach the same
            // language's manager.
            callHierarchyManager = getCallHierarchyManager(languageKind);
            if (callHierarchyManager == null) {
                LSLogger.INSTANCE.logError(String.format("Could not get the Call Hierarchy Manager for language %s",
                        languageKind.toString()));

                return null;
            }

            // Both managers must resolve, even in call hierarchy mode; if either is missing, an
            // error is logged and null is returned.
            uvmSequenceTreeManager = getUVMSequenceTreeManager(languageKind);
            if (uvmSequenceTreeManager == null) {
                LSLogger.INSTANCE.logError(String.format("Could not get the UVM Sequence Tree Manager for language %s",
                        languageKind.toString()));

                return null;
            }

            IDocument document = editor.getDocument();
            if (document == null) {
                return null;
            }

            Position cursorPosition = params.getPosition();
            int cursorOffset = LSUtils.INSTANCE.convertPositionToOffset(document, cursorPosition);

            // The element may be null, and each manager's isTriggerElementValid then decides
            // whether the request can go on.
            IRfNamedElement namedElement = LSUtils.INSTANCE.getNamedElementAtOffset(document, cursorOffset);

            List<CallHierarchyItem> callHierarchies = null;
            boolean isValidForCurrentViewMode = false;
            switch (currentViewMode) {
                case UVM_SEQUENCE_TREE:
                    isValidForCurrentViewMode = uvmSequenceTreeManager.isTriggerElementValid(namedElement);
                    break;
                case CALL_HIERARCHY:
                    isValidForCurrentViewMode = callHierarchyManager.isTriggerElementValid(namedElement);
                    break;
            }

            // On an invalid element the user gets a popup about the scope the active mode needs,
            // and the request ends with null.
            if (!isValidForCurrentViewMode) {
                switch (currentViewMode) {
                    case UVM_SEQUENCE_TREE:
                        LClient.INSTANCE.showPopupMessage(MessageType.Error, SEQUENCE_SCOPE_MESSAGE);
                        break;
                    case CALL_HIERARCHY:
                        LClient.INSTANCE.showPopupMessage(MessageType.Error, FUNCTION_SCOPE_MESSAGE);
                        break;
                }

                return null;
            }

            // Checked again so that a request cancelled during the offset and element lookup skips
            // the costly prepare step.
            if (cancelTrigger.getAsBoolean())
                return null;

            switch (currentViewMode) {
                case UVM_SEQUENCE_TREE:
                    callHierarchies = uvmSequenceTreeManager.prepareUVMSequenceTree(namedElement, cursorPosition, filePath);
                    break;
                case CALL_HIERARCHY:
                    callHierarchies = callHierarchyManager.prepareCallHierarchy(document, cursorPosition, filePath);
                    break;
            }

            // A null result from the manager also shows the scope popup, and null is still
            // returned to the client.
            if (callHierarchies == null) {
                switch (currentViewMode) {
                    case UVM_SEQUENCE_TREE:
                        LClient.INSTANCE.showPopupMessage(MessageType.Error, SEQUENCE_SCOPE_MESSAGE);
                        break;
                    case CALL_HIERARCHY:
                        LClient.INSTANCE.showPopupMessage(MessageType.Error, FUNCTION_SCOPE_MESSAGE);
                        break;
                }
            }

            return callHierarchies;
        } finally {
            // Runs on every exit, including early returns and exceptions, so a single
            // showUVMSequenceTree affects at most one prepare.
            currentViewMode = CallHierarchyViewsEnum.CALL_HIERARCHY;
        }
    }

    /**
     * Only E and VLOG map to a manager; any other language kind gives null, which the caller logs.
     */
    private ICallHierarchyManager getCallHierarchyManager(LanguageKind languageKind) {
        ICallHierarchyManager manager = null;
        switch (languageKind) {

            case E:
                manager = ECallHierarchyManager.INSTANCE;
                break;
            case VLOG:
                manager = VlogCallHierarchyManager.INSTANCE;
                break;
        }
        return manager;
    }

    private IUVMSequenceTreeManager getUVMSequenceTreeManager(LanguageKind languageKind) {
        IUVMSequenceTreeManager manager = null;
        switch (languageKind) {
            case E:
                manager = EUVMSequenceTreeManager.INSTANCE;
                break;
            case VLOG:
                manager = VlogUVMSequenceTreeManager.INSTANCE;
                break;
        }
        return manager;
    }

    /**
     * The view kind comes from the incoming-call parameters, wrapped as the left side of an
     * Either. The empty list is returned when that kind matches neither case.
     */
    public List<CallHierarchyIncomingCall> callHierarchyIncomingCalls(BooleanSupplier cancelTrigger, CallHierarchyIncomingCallsParams params) {
        List<CallHierarchyIncomingCall> result = Collections.emptyList();
        switch (CallHierarchyViewUtils.INSTANCE.getViewKindFromRequestParameters(Either.forLeft(params))) {
            case CALL_HIERARCHY:
                result = callHierarchyManager.incomingCalls(cancelTrigger, params);
                break;
            case UVM_SEQUENCE_TREE:
                result = uvmSequenceTreeManager.incomingCalls(cancelTrigger, params);
                break;
        }

        return result;
    }

    /**
     * Mirrors the incoming handler: the parameters are passed as the right side of the Either, and
     * the manager is the one stored by the last prepare.
     */
    public List<CallHierarchyOutgoingCall> callHierarchyOutgoingCalls(BooleanSupplier cancelTrigger, CallHierarchyOutgoingCallsParams params) {
        List<CallHierarchyOutgoingCall> result = Collections.emptyList();
        switch (CallHierarchyViewUtils.INSTANCE.getViewKindFromRequestParameters(Either.forRight(params))) {
            case CALL_HIERARCHY:
                result = callHierarchyManager.outgoingCalls(cancelTrigger, params);
                break;
            case UVM_SEQUENCE_TREE:
                result = uvmSequenceTreeManager.outgoingCalls(cancelTrigger, params);
                break;
        }

        return result;
    }
}

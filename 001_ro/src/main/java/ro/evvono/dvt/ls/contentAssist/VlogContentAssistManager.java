/*
 * Runs two long client requests for auto-instance content assist: scanning a list of libraries for
 * modules, and turning one resolved module into instance code inserted at the caret. Each request
 * opens a work-done progress, reports on it and ends it through WorkDoneProgressManager. Each
 * request checks both the request's own cancel checker and an atomic flag, which the matching
 * cancel method can set from another thread. On success, a scan asks the client to show
 * suggestions again, and a resolve sends the client a workspace edit. The last three methods
 * classify design elements and completion proposals by their runtime type.
 */
package ro.evvono.dvt.ls.contentAssist;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.lsp4j.ApplyWorkspaceEditParams;
import org.eclipse.lsp4j.Position;
import org.eclipse.lsp4j.Range;
import org.eclipse.lsp4j.TextEdit;
import org.eclipse.lsp4j.WorkspaceEdit;
import org.eclipse.lsp4j.jsonrpc.messages.Either;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.ls.LClient;
import ro.evvono.dvt.ls.LSDocument;
import ro.evvono.dvt.ls.LSEditorsManager;
import ro.evvono.dvt.ls.LSManager;
import ro.evvono.dvt.ls.LSUtils;
import ro.evvono.dvt.ls.WorkDoneProgressManager;
import ro.evvono.dvt.ls.extendedDataTypes.ResolveModuleParams;
import ro.evvono.dvt.ls.preferences.LSPreferencesManager;
import ro.evvono.dvt.model.reflection.IRfDesignElement;
import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.ui.Utils;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.dvt.ui.editor.DVTSourceViewerConfiguration;
import ro.evvono.dvt.utils.DVTDocumentUtils;
import ro.evvono.vlogdt.model.reflection.RfProject;
import ro.evvono.vlogdt.model.reflection.RfYVModuleDummy;
import ro.evvono.vlogdt.ui.editor.contentassist.RfLazyAutoinstanceComputeModulesProposal;
import ro.evvono.vlogdt.ui.editor.contentassist.RfLazyAutoinstanceComputeModulesProposalUtils;
import ro.evvono.vlogdt.ui.editor.contentassist.VlogAutoInstanceContentAssistProcessor;

public enum VlogContentAssistManager {
    INSTANCE;

    /**
     * Shared between the thread running a request and any thread calling the cancel methods, so
     * atomics are used; each flag is cleared when its request starts and again when it finishes.
     */
    private final AtomicBoolean scanLibrariesCanceled = new AtomicBoolean(false);
    private final AtomicBoolean resolveModuleCanceled = new AtomicBoolean(false);

    public void scanLibraries(BooleanSupplier cancelChecker, Object o) {
        // Clearing first means a cancel issued before this scan started has no effect on it.
        scanLibrariesCanceled.set(false);
        if (!(o instanceof JsonArray)) {
            return;
        }

        String id = WorkDoneProgressManager.INSTANCE.initWorkDoneProgress("scan-libraries-");
        WorkDoneProgressManager.INSTANCE.beginProgress(Either.forLeft(id), "Scanning libraries",
                "" );
        RfProject currentProject = (RfProject) LSManager.INSTANCE.getIRfProject(LanguageKind.VLOG);
        // Each object element must carry a "value" string, which is the library, and a "kind"
        // integer passed to scanModules; elements that are not objects are skipped.
        for (JsonElement json : (JsonArray) o) {
            if (cancelChecker.getAsBoolean() || scanLibrariesCanceled.get()) {
                break;
            }

            if (!(json instanceof JsonObject)) {
                continue;
            }

            JsonObject object = json.getAsJsonObject();
            JsonElement lib = object.get("value");
            JsonElement type = object.get("kind");
            WorkDoneProgressManager.INSTANCE.reportProgress(Either.forLeft(id), lib.getAsString());
            // Stops the scan once the request or the scan itself is cancelled
            NullProgressMonitor caProgressMonitor = new NullProgressMonitor() {
                @Override
                public boolean isCanceled() {
                    boolean result = cancelChecker.getAsBoolean() || scanLibrariesCanceled.get();
                    if (result) {
                        return true;
                    }
                    return false;
                }
            };

            RfLazyAutoinstanceComputeModulesProposalUtils.getInstance().scanModules(
                caProgressMonitor,
                currentProject,
                lib.getAsString(),
                type.getAsInt()
            );
        }
        // The cancel state is read before the flag is cleared below, so a cancel seen here still
        // suppresses the suggest trigger.
        boolean isCanceled = cancelChecker.getAsBoolean() || scanLibrariesCanceled.get();
        WorkDoneProgressManager.INSTANCE.endProgress(Either.forLeft(id), "Scanning libraries");
        scanLibrariesCanceled.set(false);
        if (isCanceled) {
            return;
        }
        // Makes the client request completions again once the scan has finished without being
        // cancelled.
        LClient.INSTANCE.run(ls -> ls.executeCommand("editor.action.triggerSuggest"));
    }

    public void resolveModule(BooleanSupplier cancelChecker, ResolveModuleParams params) {
        // As in scanLibraries, a cancel sent before this request started is discarded.
        resolveModuleCanceled.set(false);

        if (params == null) {
            return;
        }

        String id = WorkDoneProgressManager.INSTANCE.initWorkDoneProgress("resolve-module-");
        WorkDoneProgressManager.INSTANCE.beginProgress(Either.forLeft(id), "Resolving module",
                params.getModuleName() );
        WorkDoneProgressManager.INSTANCE.reportProgress(Either.forLeft(id), params.getModuleName());
        // The plain monitor cannot stop this step, so cancellation is only checked once it
        // returns.
        RfLazyAutoinstanceComputeModulesProposalUtils.getInstance().addModulesForPath(
            params.getModuleName(),
            params.getFilePath(),
            new NullProgressMonitor()
        );
        // On cancel this ends progress and returns; the flag is reset here so the next
        // request starts clean.
        if (cancelChecker.getAsBoolean() || resolveModuleCanceled.get()) {
            WorkDoneProgressManager.INSTANCE.endProgress(Either.forLeft(id), "Resolving module");
            resolveModuleCanceled.set(false);
            return;
        }

        String uri = params.getDocumentPositionParams().getTextDocument().getUri();
        String filePath = LSUtils.INSTANCE.convertFileURIToFilePath(uri);

        DVTEditor ed = LSEditorsManager.INSTANCE.getEditor(filePath);
        IDocument doc = ed.getDocument();

        // Only editors backed by an LSDocument can be handled; other documents leave the method
        // with no edit sent.
        if (!(doc instanceof LSDocument)) {
            return;
        }

        // A minimal viewer that exposes only the document, as buildInstanceCode needs it.
        ITextViewer viewer = () -> doc;
        Position position = params.getDocumentPositionParams().getPosition();
        // The LSP line and character position becomes a document offset, which is used both to
        // find the enclosing scope and to place the insertion.
        int offset = LSUtils.INSTANCE.convertPositionToOffset(doc, position);
        IRfScopeElement scope = LSUtils.INSTANCE.getScopeAtOffset(doc, offset);

        // The module is looked up by name within the scope at the caret, and its instance text is
        // built from that lookup.
        String text = VlogAutoInstanceContentAssistProcessor.buildInstanceCode(
                viewer,
                offset,
                VlogAutoInstanceContentAssistProcessor.findModule(params.getModuleName(), scope),
                params.getDontExpandMacros(),
                scope,
                false
        );

        // The text before the caret on its line is passed to the formatter together with the
        // generated code.
        String lineStart = DVTDocumentUtils.getLinePrefix(offset, doc);

        // The supplier returns the editor's viewer configuration after setting its tab size from
        // the current "editor.tabSize" preference.
        text = Utils.formatText(() -> {
            DVTSourceViewerConfiguration cfg = ed.getSourceViewerConfiguration2();
            cfg.setTabSize(LSPreferencesManager.INSTANCE.getCurrentPreferenceValueAsInt(
                    "editor.tabSize"));
            return cfg;
        }, text, null, lineStart, true);

        // A null result from the formatter means no edit is sent.
        if (text == null) {
            return;
        }

        Position pos = LSUtils.INSTANCE.convertOffsetToPosition(doc, offset);
        // A range whose start and end are the same position inserts the text without replacing
        // anything; placeholders are removed, so the client receives plain text.
        Map<String, List<TextEdit>> edits = Collections.singletonMap(
                uri,
                Collections.singletonList(
                    new TextEdit(
                        new Range(pos, pos),
                        ContentAssistUtils.INSTANCE.removePlaceholders(text)
                    )
                )
        );
        WorkspaceEdit wEdit = new WorkspaceEdit(edits);

        // Checks for cancellation a second time after the work is done, so a cancel that arrives
        // while the code is built or formatted still stops the edit from being sent.
        if (cancelChecker.getAsBoolean() || resolveModuleCanceled.get()) {
            WorkDoneProgressManager.INSTANCE.endProgress(Either.forLeft(id), "Resolving module");
            resolveModuleCanceled.set(false);
            return;
        }

        WorkDoneProgressManager.INSTANCE.endProgress(Either.forLeft(id), "Resolving module");
        resolveModuleCanceled.set(false);
        LClient.INSTANCE.run(ls -> ls.applyEdit(new ApplyWorkspaceEditParams(wEdit)));
    }

    public void cancelScanLibraries() {
        scanLibrariesCanceled.set(true);
    }

    public void cancelResolveModule() {
        resolveModuleCanceled.set(true);
    }

    /**
     * Returns an empty string for any element that is not an RfYVModuleDummy.
     */
    public String getCandidateDeclarationFile(IRfDesignElement element) {
        if (!(element instanceof RfYVModuleDummy)) {
            return "";
        }

        return  ((RfYVModuleDummy) element).getDeclarationFile();
    }

    public boolean isDummyAutoInstanceCandidate(IRfDesignElement element) {
        return element instanceof RfYVModuleDummy;
    }

    public boolean isScanLibrariesAutoinstanceProposal(ICompletionProposal proposal) {
        return proposal instanceof RfLazyAutoinstanceComputeModulesProposal;
    }
}

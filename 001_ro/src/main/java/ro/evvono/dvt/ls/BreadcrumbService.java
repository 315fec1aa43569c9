/*
 * Declares custom JSON-RPC messages, outside the standard language server protocol, for breadcrumb
 * navigation and for copying a qualified name or hierarchy path. LSP4J binds each annotated method
 * to the quoted message name under the "dvt/" prefix. Notifications return void and get no
 * response, while requests answer by completing the returned future. Several navigation requests
 * share FilePathParams and reply with a Location to jump to.
 */
package ro.evvono.dvt.ls;

import java.util.List;
import java.util.concurrent.CompletableFuture;

import org.eclipse.lsp4j.Location;
import org.eclipse.lsp4j.TextDocumentPositionParams;
import org.eclipse.lsp4j.jsonrpc.services.JsonNotification;
import org.eclipse.lsp4j.jsonrpc.services.JsonRequest;

import ro.evvono.dvt.ls.extendedDataTypes.BCQuickpickWrapper;
import ro.evvono.dvt.ls.extendedDataTypes.BreadcrumbQuickPickResult;
import ro.evvono.dvt.ls.extendedDataTypes.FilePathParams;
import ro.evvono.dvt.ls.extendedDataTypes.OtherInstanceWrapper;
import ro.evvono.dvt.ls.extendedDataTypes.UpdateBreadcrumbParams;
import ro.evvono.dvt.ls.extendedDataTypes.UpdateSOIBreadcrumbParams;

public interface BreadcrumbService {
    /**
     * Sent as a notification, so the sender receives neither a result nor an error response.
     */
    @JsonNotification("dvt/breadcrumb/update")
    void updateBreadcrumb(UpdateBreadcrumbParams params);

    @JsonRequest("dvt/breadcrumb/quickpick")
    CompletableFuture<BreadcrumbQuickPickResult> getBreadcrumbQuickpickInfo(BCQuickpickWrapper params);

    @JsonRequest("dvt/breadcrumb/openInstance")
    CompletableFuture<Location> openInstance(FilePathParams params);

    @JsonRequest("dvt/breadcrumb/openCreateCall")
    CompletableFuture<Location> openCreateCall(FilePathParams filePathParams);

    @JsonRequest("dvt/breadcrumb/openFieldDeclaration")
    CompletableFuture<Location> openFieldDeclaration(FilePathParams filePathParams);

    @JsonRequest("dvt/breadcrumb/selectOtherInstance")
    CompletableFuture<List<OtherInstanceWrapper>> selectOtherInstance(FilePathParams params);

    /**
     * Also a notification with no reply, unlike selectOtherInstance, which answers with a list.
     */
    @JsonNotification("dvt/breadcrumb/updateSOIBreadcrumb")
    void updateSOIBreadcrumb(UpdateSOIBreadcrumbParams params);

    /**
     * Unlike the breadcrumb requests, this takes a standard document position rather than
     * FilePathParams.
     */
    @JsonRequest("dvt/copyQualifiedName")
    CompletableFuture<String> copyQualifiedName(TextDocumentPositionParams params);

    @JsonRequest("dvt/copyHierarchyPath")
    CompletableFuture<String> copyHierarchyPath(TextDocumentPositionParams params);

}

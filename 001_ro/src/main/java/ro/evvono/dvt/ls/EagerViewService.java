package ro.evvono.dvt.ls;

import java.util.concurrent.CompletableFuture;
import org.eclipse.lsp4j.jsonrpc.services.JsonNotification;
import org.eclipse.lsp4j.jsonrpc.services.JsonRequest;
import ro.evvono.dvt.ls.extendedDataTypes.EagerViewMessage;

/**
 * Generic pair of endpoints; the message type decides what is handled, and the request reply is an
 * untyped Object.
 * <p>
 * Generic channel for eager-view traffic: an init notification, one notification endpoint and one
 * request endpoint, all carrying an EagerViewMessage.
 */
public interface EagerViewService {


    @JsonNotification("dvt/eagerView/notification")
    void eagerViewNotificationEndpoint(EagerViewMessage message);

    /**
     * Creates the view the message names, as a change of visibility to visible does.
     */
    @JsonNotification("dvt/eagerView/init")
    void eagerViewInitEndpoint(EagerViewMessage message);

    /**
     * The reply is typed as Object, so callers must convert it to the expected type themselves.
     */
    @JsonRequest("dvt/eagerView/request")
    CompletableFuture<Object> eagerViewRequestEndpoint(EagerViewMessage message);

}

package ro.evvono.dvt.ls;

import java.util.concurrent.CompletableFuture;

import org.eclipse.lsp4j.jsonrpc.services.JsonNotification;
import org.eclipse.lsp4j.jsonrpc.services.JsonRequest;

import ro.evvono.dvt.ls.extendedDataTypes.EagerViewMessage;

/**
 * Generic pair of endpoints; the message type decides what is handled, and the request reply is an
 * untyped Object.
 */
public interface EagerViewService {
  @JsonNotification("dvt/eagerView/notification")
  void eagerViewNotificationEndpoint(EagerViewMessage params);

  @JsonRequest("dvt/eagerView/request")
  CompletableFuture<Object> eagerViewRequestEndpoint(EagerViewMessage params);
}

/*
 * Records JSON-RPC traffic as readable trace entries and writes them to a trace file on a
 * background thread. consume() runs on the caller's thread and works out the direction from the
 * consumer type: StreamMessageConsumer means outgoing and RemoteEndpoint means incoming. It
 * formats the message, queues the text and then forwards the message to the wrapped consumer.
 * Requests are remembered by id so a later response can be labelled with its method and latency,
 * and every message is also counted in LSTracingMessageCounter. The processor thread drains the
 * queue and either appends all entries (limit 0) or rewrites the file with only the newest ones;
 * call setTraceLogFile before startProcessor.
 */
package ro.evvono.dvt.ls;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.time.Clock;
import java.time.Instant;
import java.time.format.DateTimeFormatter;
import java.util.ArrayDeque;
import java.util.Collections;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.BlockingDeque;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.lsp4j.jsonrpc.JsonRpcException;
import org.eclipse.lsp4j.jsonrpc.MessageConsumer;
import org.eclipse.lsp4j.jsonrpc.MessageIssueException;
import org.eclipse.lsp4j.jsonrpc.RemoteEndpoint;
import org.eclipse.lsp4j.jsonrpc.json.MessageJsonHandler;
import org.eclipse.lsp4j.jsonrpc.json.StreamMessageConsumer;
import org.eclipse.lsp4j.jsonrpc.messages.Message;
import org.eclipse.lsp4j.jsonrpc.messages.NotificationMessage;
import org.eclipse.lsp4j.jsonrpc.messages.RequestMessage;
import org.eclipse.lsp4j.jsonrpc.messages.ResponseMessage;

import ro.evvono.dvt.main.messageTracer.TraceRegistry;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.test.TestHelper;

/**
 * This class keeps track of the latest LS_TRACE_LIMIT trace messages, and sends them to the physical file to be written.
 * Users can set this limit to balance between the size of the log file and the number of messages they want to keep.
 */
public enum LSTracingMessageConsumer {

  INSTANCE;

  private final Logger LOG = Logger.getLogger(LSTracingMessageConsumer.class.getName());

  public static final String PRINT_TRACE_FROM_CLIENT_PERSPECTIVE = "DVT_PRINT_TRACE_FROM_CLIENT_PERSPECTIVE";
  public static final String LS_TRACE_LIMIT = "DVT_LS_TRACE_LIMIT";
  /**
   * Outgoing requests keyed by id, waiting for the incoming response; an entry is removed when its
   * response is formatted. Both maps are synchronized because puts and removes can come from the
   * sending and receiving threads.
   */
  private Map<String, RequestMetadata> sentRequests = Collections.synchronizedMap(new HashMap<>());
  private Map<String, RequestMetadata> receivedRequests = Collections.synchronizedMap(new HashMap<>());
  private Clock clock = Clock.systemDefaultZone();
  /**
   * KK is the 0-11 hour, so 13:05:09 prints as "01:05:09 PM" and 12:30:00 prints as "00:30:00 PM",
   * in the system zone.
   */
  private transient DateTimeFormatter timeFormatter = DateTimeFormatter.ofPattern("KK:mm:ss a").withZone(clock.getZone());
  private File traceLogFile;
  private boolean traceFromClientPerspective;
  private final int DEFAULT_LOG_LIMIT = 500;
  private int logLimit;
  private boolean ignoreLimit; // if a limit of 0 is provided by the user, the number of trace messages per file will not be limited
  /**
   * Filled by consume() callers and emptied only by the processor thread, so this is the hand-off
   * point between the two.
   */
  private BlockingDeque<String> logMessages = new LinkedBlockingDeque<String>();
  /**
   * Touched only by the processor thread. In limited mode it keeps up to logLimit entries between
   * loop passes, so each rewrite of the file still holds recent history.
   */
  private Deque<String> logBuffer = new ArrayDeque<>();
  private AtomicBoolean isRunning;

  /**
   * System.getenv returns null for an unset variable, and Integer.parseInt(null) throws
   * NumberFormatException, so an unset, non-numeric or negative value all give 500.
   */
  LSTracingMessageConsumer() {
    try {
      logLimit = Integer.parseInt(System.getenv(LS_TRACE_LIMIT));
      if (logLimit < 0) {
        logLimit = DEFAULT_LOG_LIMIT;
      }
    } catch (NumberFormatException e) {
      logLimit = DEFAULT_LOG_LIMIT;
    }

    if (logLimit == 0) {
      ignoreLimit = true;
    }

    // Boolean.parseBoolean is true only for "true" in any case; an unset variable gives false.
    traceFromClientPerspective = Boolean.parseBoolean(System.getenv(PRINT_TRACE_FROM_CLIENT_PERSPECTIVE));
    isRunning = new AtomicBoolean(true);
  }

  public void setTraceLogFile(File traceLogFile) {
    this.traceLogFile = traceLogFile;
  }

  /**
   * Starts a daemon thread, so it does not keep the JVM alive. Each call starts another thread
   * that drains the same queue.
   */
  public void startProcessor() {
    Thread traceThread = new Thread(() -> {
      BufferedWriter bufferWriter = null;
      PrintWriter messageWriter = null;

      try {
        // In unlimited mode a single append-mode writer stays open for the whole life of the
        // thread.
        if (ignoreLimit) {
          bufferWriter = new BufferedWriter(new FileWriter(traceLogFile, true));
          messageWriter = createPrintWriter(bufferWriter);
        }

        while (isRunning.get()) {
          // drainTo moves every queued entry at once. When nothing was queued the thread polls
          // again after 100 ms; an interrupt is only logged and the loop goes on.
          if (logMessages.drainTo(logBuffer) == 0) {
            try {
              Thread.sleep(100);
            } catch (InterruptedException e) {
              DVTLogger.INSTANCE.logError(e);
            }
          } else {
            if (ignoreLimit && messageWriter != null) {
              while (!logBuffer.isEmpty()) {
                messageWriter.print(logBuffer.pollFirst());
              }
              messageWriter.flush();
            } else {
              // Drops the oldest entries down to logLimit. Example: limit 500, 480 kept plus 40
              // new gives 520, so the first 20 are dropped.
              while (logBuffer.size() > logLimit) {
                logBuffer.pollFirst();
              }

              // FileWriter without append truncates the file, so after each non-empty drain the
              // file holds exactly the buffer's contents.
              try(BufferedWriter clearingWriter = new BufferedWriter(new FileWriter(traceLogFile));
                  PrintWriter clearingMessageWriter = createPrintWriter(clearingWriter)) {
                for (String msg : logBuffer) {
                  clearingMessageWriter.print(msg);
                }
                clearingMessageWriter.flush();
              }
            }
          }
        }
      } catch (IOException e) {
        // An IOException ends the loop and the thread, and nothing further is written to the file.
        DVTLogger.INSTANCE.logError(e);
      } finally {
        if (bufferWriter != null) {
          try {
            bufferWriter.close();
          } catch (IOException e) {
            DVTLogger.INSTANCE.logError(e);
          }
        }

        if (messageWriter != null) {
          messageWriter.close();
        }
      }
    }, "LS Trace Message Thread");

    traceThread.setDaemon(true);
    traceThread.start();
  }

  /**
   * The message is passed on to messageConsumer even when it is untraced, unmatched or of an
   * unknown type; only the trace entry is skipped.
   */
  public void consume(Message message, MessageConsumer messageConsumer) throws MessageIssueException, JsonRpcException {
    String log = null;
    Instant instant = clock.instant();
    String formattedTimestamp = timeFormatter.format(instant);

    if (messageConsumer instanceof StreamMessageConsumer) {
      log = formatSentMessage(message, instant, formattedTimestamp);
    } else if (messageConsumer instanceof RemoteEndpoint) {
      log = formatReceivedMessage(message, instant, formattedTimestamp);
    } else {
      LOG.log(Level.WARNING, String.format("Unknown MessageConsumer type: %s", messageConsumer));
    }

    if (log != null) {
      logMessages.add(log);
    }

    messageConsumer.consume(message);
  }

  private PrintWriter createPrintWriter(BufferedWriter writer) {
    return traceFromClientPerspective ? new LCTracePrintWriter(writer) : new LSTracePrintWriter(writer);
  }

  private String formatSentMessage(Message message, Instant instant, String formattedTimestamp) {
    return formatMessage(message, instant, formattedTimestamp, true);
  }

  private String formatReceivedMessage(Message message, Instant instant, String formattedTimestamp) {
    return formatMessage(message, instant, formattedTimestamp, false);
  }

  /**
   * sentMessage true means the message is leaving this side. Requests are recorded and counted
   * before the TraceRegistry check, so responses to untraced methods are still matched and their
   * latency is counted.
   */
  private String formatMessage(Message message, Instant instant, String formattedTimestamp, boolean sentMessage) {
    String formattedParams;

    if (message instanceof RequestMessage) {
      String messageId = ((RequestMessage) message).getId();
      String messageMethod = ((RequestMessage) message).getMethod();
      RequestMetadata metadata = new RequestMetadata(messageMethod, instant);

      if (sentMessage) {
        sentRequests.put(messageId, metadata);
      } else {
        receivedRequests.put(messageId, metadata);
      }

      LSTracingMessageCounter.INSTANCE.countMessage(messageMethod, messageId, false);

      if (!TraceRegistry.INSTANCE.isTraced(messageMethod)) {
        return null;
      }

      formattedParams = formatParams(messageMethod, ((RequestMessage) message).getParams(), false);
      return String.format(sentMessage ? sentRequestFormat : receivedRequestFormat, formattedTimestamp, messageMethod, messageId, formattedParams);
    } else if (message instanceof ResponseMessage) {
      String messageId = ((ResponseMessage) message).getId();
      // An outgoing response answers a request that came in, so it is looked up in
      // receivedRequests, and the other way round. remove() matches each id once, so a second
      // response with the same id is unmatched and yields null.
      RequestMetadata metadata = sentMessage ? receivedRequests.remove(messageId) : sentRequests.remove(messageId);
      
      if (metadata == null) {
          LOG.log(Level.WARNING, String.format("Unmatched response message: %s", message));
          return null;
      }

      String messageMethod = metadata.method;
      // Example: request at 10:00:00.250 and response at 10:00:01.000 give 750 ms.
      long messageLatency = instant.toEpochMilli() - metadata.instant.toEpochMilli();

      LSTracingMessageCounter.INSTANCE.countMessageResponse(messageMethod, messageId, messageLatency);

      if (!TraceRegistry.INSTANCE.isTraced(messageMethod)) {
        return null;
      }

      formattedParams = formatParams(messageMethod, ((ResponseMessage) message).getResult(), true);
      // Only received responses get the Error line, taken from the JSON of the response's error
      // field.
      return sentMessage ?
        String.format(sentResponseFormat, formattedTimestamp, messageMethod, messageId, messageLatency, formattedParams) :
        String.format(receivedResponseFormat, formattedTimestamp, messageMethod, messageId, messageLatency, formattedParams, MessageJsonHandler.toString(((ResponseMessage) message).getError()));
    } else if (message instanceof NotificationMessage) {
      String messageMethod = ((NotificationMessage) message).getMethod();

      // Notifications carry no id, so they are counted with a null id and nothing waits for a
      // reply.
      LSTracingMessageCounter.INSTANCE.countMessage(messageMethod, null, true);

      if (!TraceRegistry.INSTANCE.isTraced(messageMethod)) {
        return null;
      }

      formattedParams = formatParams(messageMethod, ((NotificationMessage) message).getParams(), false);
      return String.format(sentMessage ? sentNotificationFormat : receivedNotificationFormat, formattedTimestamp, messageMethod, formattedParams);
    }

    // Reached by any Message subtype other than request, response or notification.
    LOG.log(Level.WARNING, String.format("Unknown message type: %s", message));
    return null;
  }

  /**
   * Serializes the payload to JSON. In test mode, or for a null payload, the raw JSON is returned.
   * Otherwise the JSON goes through the transform that TraceRegistry selects for the method, and
   * any exception from it falls back to the raw JSON.
   */
  private String formatParams(String messageHeader, Object genericMessageParams, boolean isResponse) {
    String json = MessageJsonHandler.toString(genericMessageParams);

    if (TestHelper.isTestMode()) {
      return json;
    }

    if (genericMessageParams == null) {
      return json;
    }

    try {
      return TraceRegistry.INSTANCE.getObfuscatorInstance(TraceRegistry.INSTANCE.getObfuscateLogic(messageHeader)).transform(messageHeader, json, isResponse);
    } catch (Exception ex) {
      LOG.log(Level.WARNING, String.format("Obfuscation failed for " + messageHeader, ex));
      return json;
    }
  }

  /**
   * Format arguments run in order: timestamp, method, id, latency, JSON payload, error. Each entry
   * ends with blank lines so entries stay apart in the file.
   */
  private static final String receivedNotificationFormat = "[Trace - %s] Received notification '%s'\n" +
    "Params: %s\n\n\n";
  private static final String sentNotificationFormat = "[Trace - %s] Sending notification '%s'\n" +
    "Params: %s\n\n\n";
  private static final String receivedRequestFormat = "[Trace - %s] Received request '%s - (%s)'\n" +
    "Params: %s\n\n\n";
  private static final String sentRequestFormat = "[Trace - %s] Sending request '%s - (%s)'\n" +
    "Params: %s\n\n\n";
  private static final String receivedResponseFormat = "[Trace - %s] Received response '%s - (%s)' in %sms\n" +
    "Result: %s\n" +
    "Error: %s\n\n\n";
  private static final String sentResponseFormat = "[Trace - %s] Sending response '%s - (%s)'. Processing request took %sms\n" +
    "Result: %s\n\n\n";

  /**
   * Method name and the instant the request was seen, kept until its response arrives. equals and
   * hashCode compare by value over both fields.
   */
  public static class RequestMetadata {
      final String method;
      final Instant instant;

      public RequestMetadata(String method, Instant instant) {
          this.method = method;
          this.instant = instant;
      }
      
      @Override
      public boolean equals(Object o) {
          if (this == o) {
            return true;
          }

          if (o == null || getClass() != o.getClass()) {
            return false;
          }

          RequestMetadata that = (RequestMetadata) o;
          return Objects.equals(method, that.method) && Objects.equals(instant, that.instant);
      }

      @Override
      public int hashCode() {
          return Objects.hash(method, instant);
      }
  }

  /**
   * Only clears the flag, and the processor exits on its next loop check, at most about 100 ms
   * later. Entries still queued at that point are not written; the finally block closes the append
   * writer.
   */
  public void stop() {
    isRunning.set(false);
  }

}

/*
 * Aggregates message counts and response latencies per method into hourly buckets, keeping the
 * latest 24. A background thread writes them as pretty-printed JSON to the histogram file every
 * minute. countMessage adds requests and notifications and opens a new bucket when the hour
 * changes. countMessageResponse finds the still-pending request id, newest bucket first, and
 * records its latency. All bucket access holds lock, so the writer never sees a half-updated
 * bucket; set the histogram file before startCounter.
 */
package ro.evvono.dvt.ls;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializer;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.time.LocalDateTime;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Level;
import java.util.logging.Logger;

import ro.evvono.dvt.startup.core.DVTLogger;

/**
 * Counts LS messages per method in hourly buckets and periodically writes them to the histogram file as JSON.
 */
public enum LSTracingMessageCounter {

  INSTANCE;

  private final AtomicBoolean isRunning = new AtomicBoolean(true);
  private final Object lock = new Object();
  private final Logger LOG = Logger.getLogger(LSTracingMessageCounter.class.getName());

  // statistics for the most recent hours, one bucket per hour
  private File histogramFile;
  /**
   * Ordered oldest first; the last element is the current hour's bucket.
   */
  private List<Bucket> buckets = new ArrayList<>();
  private final int MAX_BUCKETS = 24;
  /**
   * count is always written, but the latency figures and the pending count appear only once at
   * least one response has been recorded. avgLatency uses integer division: 10 and 11 ms give 21/2
   * = 10.
   */
  private final JsonSerializer<MessageMetadata> serializer = (src, typeOfSrc, context) -> {
      JsonObject json = new JsonObject();
      json.addProperty("count", src.count);

      if (src.latencies != null && !src.latencies.isEmpty()) {
          json.addProperty("minLatency", src.minLatency);
          json.addProperty("maxLatency", src.maxLatency);

          if (src.latencies != null && !src.latencies.isEmpty()) {
              json.addProperty("avgLatency", src.latencies.stream().mapToLong(Long::longValue).sum() / src.latencies.size());
          }

          if (src.messageIdsWaitingForResponse != null && !src.messageIdsWaitingForResponse.isEmpty()) {
              json.addProperty("messagesWaitingForResponse", src.messageIdsWaitingForResponse.size());
          }
      }

      return json;
  };

  private final Gson gson = new GsonBuilder()
      .registerTypeAdapter(MessageMetadata.class, serializer)
      .setPrettyPrinting()
      .create();

  public void setHistogramFile(File histogramFile) {
    this.histogramFile = histogramFile;
  }

  /**
   * Sleeps before writing, so the first write comes a minute after start. Any exception is logged
   * and the loop continues.
   */
  public void startCounter() {
    Thread messageCounter = new Thread(() -> {
      while (isRunning.get()) {
        try {
          Thread.sleep(60_000);
          writeHistogram();
        } catch (Exception e) {
          DVTLogger.INSTANCE.logError(e);
        }
      }
    }, "LS Messages Counter Thread");

    messageCounter.setDaemon(true);
    messageCounter.start();
  }

  public void countMessageResponse(String method, String id, Long latency) {
    synchronized (lock) {
      // With no buckets no request has been counted, so there is nothing to match.
      if (buckets.isEmpty()) {
        return;
      }

      MessageMetadata messageMetadata = findPendingMetadata(method, id);
      if (messageMetadata == null) {
        LOG.log(Level.WARNING, String.format("Unmatched response message: %s", method));
        return;
      }

      recordResponseLatency(messageMetadata, id, latency);
    }
  }

  public void countMessage(String method, String id, boolean isNotification) {
    synchronized (lock) {
      // Example: 14:37 truncates to 14:00, and the string form of that LocalDateTime is the bucket
      // key.
      LocalDateTime truncatedTimestamp = LocalDateTime.now().truncatedTo(ChronoUnit.HOURS);
      Bucket hourlyBucket = buckets.isEmpty() ? null : buckets.get(buckets.size() - 1);

      // Only the newest bucket is compared, so the first message of a new hour appends a bucket.
      if (hourlyBucket == null || !hourlyBucket.start.equals(truncatedTimestamp.toString())) {
        hourlyBucket = new Bucket();
        hourlyBucket.start = truncatedTimestamp.toString();
        hourlyBucket.messagesOccurences = new HashMap<>();
        buckets.add(hourlyBucket);

        // The 25th bucket evicts the oldest, keeping 24 hours.
        if (buckets.size() > MAX_BUCKETS) {
          buckets.remove(0);
        }
      }

      if (hourlyBucket.firstMessageAt == null) {
        hourlyBucket.firstMessageAt = LocalDateTime.now().truncatedTo(ChronoUnit.MINUTES).toString();
      }


      if (hourlyBucket.messagesOccurences.containsKey(method)) {
        MessageMetadata messageMetadata = hourlyBucket.messagesOccurences.get(method);
        messageMetadata.count++;

        if (!isNotification) {
          // Ids are kept in a set, so a repeated id under the same method is only pending once.
          messageMetadata.messageIdsWaitingForResponse.add(id);
        }
      } else {
        MessageMetadata messageMetadata = new MessageMetadata();
        messageMetadata.count++;

        messageMetadata.latencies = new ArrayList<>();
        messageMetadata.messageIdsWaitingForResponse = new HashSet<>();

        if (!isNotification) {
          messageMetadata.messageIdsWaitingForResponse.add(id);
        }

        hourlyBucket.messagesOccurences.put(method, messageMetadata);
      }

      hourlyBucket.updatedAt = LocalDateTime.now().truncatedTo(ChronoUnit.MINUTES).toString();
    }
  }

  public void stop() {
    isRunning.set(false);
  }

  private void writeHistogram() {
    synchronized (lock) {
      if (buckets.isEmpty()) {
        return;
      }

      // Truncates and rewrites the whole bucket list on every write.
      try(Writer writer = new BufferedWriter(new FileWriter(histogramFile))) {
        gson.toJson(buckets, writer);
      } catch (IOException ex) {
        DVTLogger.INSTANCE.logError(ex);
      }
    }
  }

  private void recordResponseLatency(MessageMetadata messageMetadata, String id, Long latency) {
    if (messageMetadata == null) {
      return;
    }

    messageMetadata.messageIdsWaitingForResponse.remove(id);
    messageMetadata.latencies.add(latency);
    if (latency > messageMetadata.maxLatency) messageMetadata.maxLatency = latency;
    // The first latency always replaces minLatency, because it starts at 2,147,483,647.
    if (latency < messageMetadata.minLatency) messageMetadata.minLatency = latency;
  }

  private MessageMetadata findPendingMetadata(String method, String id) {
    // Searching newest first means an id reused in several hours matches its most recent pending
    // request.
    for (int i = buckets.size() - 1; i >= 0; i--) {
      MessageMetadata metadata = buckets.get(i).messagesOccurences.get(method);
      if (metadata != null && metadata.messageIdsWaitingForResponse.contains(id)) {
        return metadata;
      }
    }

    return null;
  }

  public static class Bucket {
      public String start;
      public String firstMessageAt;
      public String updatedAt;
      public Map<String, MessageMetadata> messagesOccurences;
  }

  public static class MessageMetadata {
      public int count;
      /**
       * Gson skips transient fields; the registered serializer turns these into the derived counts
       * instead.
       */
      public transient Set<String> messageIdsWaitingForResponse;
      public transient List<Long> latencies;
      public long minLatency = 2_147_483_647;
      public long maxLatency;
  }

}

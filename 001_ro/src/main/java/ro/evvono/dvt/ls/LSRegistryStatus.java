/*
 * Holds the mutable part of a registry entry, whether it is in use and which client holds it, and
 * mirrors it to a properties file. The constructor writes nothing, so the file appears only once
 * save or a setter runs. Each setter then rewrites the whole file.
 */
package ro.evvono.dvt.ls;

import java.io.File;
import java.io.IOException;
import java.io.StringWriter;
import java.nio.file.Files;
import java.time.Instant;
import java.util.Objects;
import java.util.Properties;

import ro.evvono.dvt.ls.logger.LSLogger;
import ro.evvono.dvt.utils.DVTDeleteOnExit;

public class LSRegistryStatus {

    private final File file;

    private boolean used;
    private LSClientInfo client;

    public LSRegistryStatus(File file, boolean used, LSClientInfo client) {
        this.file = file;
        this.used = used;
        this.client = client;
    }

    public void setUsed(boolean used) throws IOException {
        this.used = used;
        save();
    }

    public void setClient(LSClientInfo client) throws IOException {
        this.client = client;
        save();
    }

    public void save() throws IOException {
        // When the file is missing and cannot be created, the method logs and returns without
        // writing, so the status on disk stays absent.
        if (!file.exists() && !file.createNewFile()) {
            LSLogger.INSTANCE.logInfo(String.format("Failed to create file %s", file.getAbsolutePath()));
            return;
        }

        DVTDeleteOnExit.INSTANCE.registerFile(file);
        Files.write(file.toPath(), buildProperties().getBytes());
    }

    private String buildProperties() throws IOException {
        final StringWriter writer = new StringWriter();
        final Properties properties = new Properties();

        // The timestamp is taken at each save, in epoch seconds, so it marks the last write rather
        // than construction.
        properties.setProperty("timestamp",     Objects.toString(Instant.now().getEpochSecond()));
        properties.setProperty("isUsed",        Objects.toString(used));
        // A null client writes empty strings for both keys. A client with a null pid or host
        // writes the text "null" instead.
        properties.setProperty("clientPid",     client != null ? Objects.toString(client.processId) : "");
        properties.setProperty("clientHost",    client != null ? Objects.toString(client.hostName) : "");

        properties.store(writer, null);
        return writer.toString();
    }
}

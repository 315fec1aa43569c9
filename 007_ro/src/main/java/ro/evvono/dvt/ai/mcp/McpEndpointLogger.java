/*
 * Keeps the MCP files under the user directory: an append-only log, a JSON registry and a JSON
 * status file for each endpoint id, and clean-up of old ones. setup(id) must run before any write
 * or log call, because it sets the three file fields. A status file's epoch-second timestamp
 * decides whether an endpoint is alive. A missing status file, or one more than 10 seconds old,
 * means dead, and cleanRegistries and cleanLogs delete only files of dead endpoints. Writes are
 * synchronized on the instance and swallow their I/O errors.
 */
package ro.evvono.dvt.ai.mcp;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.regex.Pattern;

import ro.evvono.dvt.utils.DVTUtilsCommon;

public enum McpEndpointLogger {

	INSTANCE;

	private File logFile;
	private File registryFile;
	private File registryStatusFile;

	/**
	 * Matches a dot or dash followed only by the final nine digits. cleanLogs uses it to turn a
	 * name ending "ss.123456789" into "ss-123456789", so both forms parse with DATE_FORMATER.
	 */
	private static final Pattern OLD_LOGS_SEPARATOR = Pattern.compile("[.\\-](?=\\d{9}$)"); //$NON-NLS-1$

	/**
	 * This pattern is 29 characters long, and cleanLogs reads that many leading characters of each
	 * log name as its timestamp.
	 */
	private static final String DATETIME_FORMAT = "yyyy-MM-dd-HH-mm-ss-SSSSSSSSS"; //$NON-NLS-1$

	public static final DateTimeFormatter DATE_FORMATER = DateTimeFormatter.ofPattern(DATETIME_FORMAT);

	private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

	private static final File LOGS_DIR;
	private static final File REGISTRY_DIR;

	private static final long LOG_EXPIRY_DAYS = 7;

	static {
		// DVT_USER_DIR, if set, replaces the default base of <user.home>/.dvt; a missing user.home
		// turns into the text "null".
		String userDir = System.getenv("DVT_USER_DIR"); //$NON-NLS-1$

		if (userDir == null) {
			userDir = new StringBuilder(String.valueOf(System.getProperty("user.home"))) //$NON-NLS-1$
					.append(File.separatorChar).append(".dvt").toString(); //$NON-NLS-1$
		}

		LOGS_DIR = new File(new StringBuilder(userDir).append(File.separatorChar).append("mcp") //$NON-NLS-1$
				.append(File.separatorChar).append("logs").toString()); //$NON-NLS-1$

		REGISTRY_DIR = new File(new StringBuilder(userDir).append(File.separatorChar).append("mcp") //$NON-NLS-1$
				.append(File.separatorChar).append("registry").toString()); //$NON-NLS-1$
	}

	/**
	 * The mkdirs result is ignored and the second check returns either way, so a failure stays
	 * silent until a later write fails.
	 */
	private void createLogsDir() {
		if (LOGS_DIR.exists()) {
			return;
		}

		LOGS_DIR.mkdirs();

		if (LOGS_DIR.exists()) {
			return;
		}
	}

	private void createRegistryDir() {
		if (REGISTRY_DIR.exists()) {
			return;
		}

		REGISTRY_DIR.mkdirs();

		if (REGISTRY_DIR.exists()) {
			return;
		}
	}

	/**
	 * The id names the files <logs>/<id>.endpoint, <registry>/<id> and <registry>/<id>.status.
	 * Only the registry and status files are marked for deletion at normal JVM exit. Any exception
	 * is swallowed.
	 */
	public void setup(String id) {
		try {
			createLogsDir();
			createRegistryDir();

			logFile = new File(new StringBuilder(LOGS_DIR.getAbsolutePath()).append(File.separator) //
					.append(id) //
					.append(".endpoint") //$NON-NLS-1$
					.toString());

			registryFile = new File(new StringBuilder(REGISTRY_DIR.getAbsolutePath()).append(File.separator) //
					.append(id) //
					.toString());

			registryFile.deleteOnExit();

			registryStatusFile = new File(new StringBuilder(REGISTRY_DIR.getAbsolutePath()).append(File.separator) //
					.append(id) //
					.append(".status") //$NON-NLS-1$
					.toString());

			registryStatusFile.deleteOnExit();
		} catch (Exception e) {

		}
	}

	/**
	 * FileWriter without append replaces the whole file with pretty-printed JSON.
	 */
	public synchronized void writeRegistry(McpRegistry registry) {
		try (BufferedWriter registryWriter = new BufferedWriter(new FileWriter(registryFile));) {
			registryWriter.write(GSON.toJson(registry));
			registryWriter.flush();
		} catch (Exception e) {

		}
	}

	/**
	 * An existing registry file is left untouched, whatever it holds.
	 */
	public void writeRegistryIfMissing(McpRegistry registry) {
		if (registryFile.exists()) {
			return;
		}

		writeRegistry(registry);
	}

	/**
	 * Unlike the writes, the reads take an explicit file and pass their errors on to the caller.
	 */
	public McpRegistry readRegistry(File registryFile) throws Exception {
		try (Reader reader = new FileReader(registryFile);) {
			return GSON.fromJson(reader, McpRegistry.class);
		}
	}

	public synchronized void writeRegistryStatus(McpRegistryStatus registryStatus) {
		try (BufferedWriter registryStatusWriter = new BufferedWriter(new FileWriter(registryStatusFile));) {
			registryStatusWriter.write(GSON.toJson(registryStatus));
			registryStatusWriter.flush();
		} catch (Exception e) {

		}
	}

	public McpRegistryStatus readRegistryStatus(File registryStatusFile) throws Exception {
		try (Reader reader = new FileReader(registryStatusFile);) {
			return GSON.fromJson(reader, McpRegistryStatus.class);
		}
	}

	/**
	 * Appends the message, a line separator, the stack trace and another separator; a null message
	 * is written as "null".
	 */
	public void log(String message, Throwable e) {
		log(new StringBuilder(String.valueOf(message)).append(System.lineSeparator())
				.append(DVTUtilsCommon.INSTANCE.getStackTrace(e)).append(System.lineSeparator()).toString());
	}

	/**
	 * Opens the file in append mode on every call, so each message is on disk once the call
	 * returns; no separator is added here.
	 */
	public synchronized void log(String message) {
		try (BufferedWriter logFileWriter = new BufferedWriter(new FileWriter(logFile, true));) {
			logFileWriter.write(message);
			logFileWriter.flush();
		} catch (IOException e) {

		}
	}

	public File getRegistryDir() {
		return REGISTRY_DIR;
	}

	public File getLogsDir() {
		return LOGS_DIR;
	}

	/**
	 * A registry file's name is the endpoint id. Status files are skipped, and every other file is
	 * deleted together with its .status sibling when the endpoint is not alive. Errors on one file
	 * only skip that file.
	 */
	public void cleanRegistries() {
		if (REGISTRY_DIR == null) {
			return;
		}

		File[] registryFiles;

		try {
			registryFiles = REGISTRY_DIR.listFiles();
		} catch (Exception e) {
			return;
		}

		if (registryFiles == null) {
			return;
		}

		for (File registryFile : registryFiles) {
			try {
				String registryName = registryFile.getName();

				if (registryName == null || registryName.isEmpty() || registryName.endsWith(".status")) { //$NON-NLS-1$
					continue;
				}

				// clean up registry only if its endpoint status is missing or stale
				if (!isEndpointAlive(registryName)) {
					Files.deleteIfExists(registryFile.toPath());
					Files.deleteIfExists(new File(registryFile.getAbsolutePath() + ".status").toPath()); //$NON-NLS-1$
				}
			} catch (Exception e) {
			}
		}
	}

	public void cleanLogs() {
		if (LOGS_DIR == null) {
			return;
		}

		File[] logFiles;

		try {
			logFiles = LOGS_DIR.listFiles();
		} catch (Exception e) {
			return;
		}

		if (logFiles == null) {
			return;
		}

		for (File logFile : logFiles) {
			try {

				String logName = logFile.getName();

				// Names shorter than 29 characters throw here and are skipped by the outer catch.
				String logTimestamp = logName.substring(0, DATETIME_FORMAT.length());

				logTimestamp = OLD_LOGS_SEPARATOR.matcher(logTimestamp).replaceAll("-"); //$NON-NLS-1$

				LocalDateTime logDateTime = LocalDateTime.parse(logTimestamp, DATE_FORMATER);

				Instant logInstant = logDateTime.atZone(ZoneId.systemDefault()).toInstant();
				Instant nowInstant = Instant.now();

				// Counts whole days only, so a log 6 days and 23 hours old counts as 6 and is
				// kept.
				long daysOld = ChronoUnit.DAYS.between(logInstant, nowInstant);

				if (daysOld < LOG_EXPIRY_DAYS) {
					continue;
				}

				// Expired connector logs are deleted without any status check. Other logs are
				// deleted only when no live status exists under the normalized timestamp used as
				// the id.
				if (logName.contains("connector")) { //$NON-NLS-1$
					try {
						Files.deleteIfExists(logFile.toPath());
					} catch (Exception e) {
					}
				} else {
					if (!isEndpointAlive(logTimestamp)) {
						Files.deleteIfExists(logFile.toPath());
					}
				}

			} catch (Exception e) {

			}
		}
	}

	/**
	 * Example: a status timestamp of 100 with the clock at 111 gives 11, which is over 10, so the
	 * endpoint is dead; at 110 it is still alive.
	 */
	private boolean isEndpointAlive(String id) {
		McpRegistryStatus registryStatus = getRegistryStatus(id);

		if (registryStatus == null) {
			return false;
		}

		long currentTimestamp = Instant.now().getEpochSecond();

		if ((currentTimestamp - registryStatus.getTimestamp()) > 10L) {
			return false;
		}

		return true;
	}

	/**
	 * Any read or parse failure yields null, which isEndpointAlive treats as dead.
	 */
	private McpRegistryStatus getRegistryStatus(String id) {
		try {
			return readRegistryStatus(new File(getRegistryDir(), new StringBuilder(String.valueOf(id)).append(".status").toString())); //$NON-NLS-1$
		} catch (Exception e) {
		}

		return null;
	}

}

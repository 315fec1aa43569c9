/*
 * Enum singleton that appends connector log lines and stdio trace messages to two files under a
 * per-user logs directory. setup must run before log or trace, so that the file fields point at
 * "<id>.connector" and "<id>.trace.connector". Each write opens the file in append mode, writes,
 * flushes and closes it. Write failures are swallowed, so logging never interrupts the connector.
 */
package ro.evvono.dvt.ai.mcp.connector;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import ro.evvono.dvt.utils.DVTUtilsCommon;

/**
 * MCP Connector Singleton Logger package with the sole responsibility of
 * logging MCP Connector messages and messages sent over <i>stdio</i> between
 * AI process and DVT MCP Endpoints (LS).
 */
public enum McpConnectorLogger {
	INSTANCE;
	
	private File logFile;
	private File traceFile;
	
	private final static File LOG_DIR;
	
	private final static Gson GSON = new GsonBuilder().setPrettyPrinting().create();
	
	static {
		// DVT_USER_DIR overrides the default "~/.dvt"; logs then go to "<dir>/mcp/logs".
		String dvtUserDir = System.getenv("DVT_USER_DIR");
		if (dvtUserDir == null)
			dvtUserDir = System.getProperty("user.home") + File.separatorChar + ".dvt";
		
		LOG_DIR = new File(dvtUserDir + File.separatorChar + "mcp" + File.separatorChar + "logs");
	}
	
	/**
	 * A failed mkdirs is ignored; later writes then fail to open their file and are dropped
	 * silently.
	 */
	private void ensureLogDir() {
		if (LOG_DIR.exists())
			return;
		
		LOG_DIR.mkdirs();
		if (LOG_DIR.exists())
			return;
	}
	
	/**
	 * For identifier "abc" the files are "abc.connector" and "abc.trace.connector" in LOG_DIR.
	 */
	public void setup(String fileNameIdentifier) {
		try {
			ensureLogDir();
			
			logFile = new File(LOG_DIR.getAbsolutePath() + File.separator + fileNameIdentifier + ".connector");
			traceFile = new File(LOG_DIR.getAbsolutePath() + File.separator + fileNameIdentifier + ".trace.connector");
		} catch (Exception e) {
			
		}
	}
	
	/**
	 * Shares the instance monitor with trace, so log and trace writes never interleave.
	 */
	public synchronized void log(String log) {
		try (BufferedWriter bw = new BufferedWriter(new FileWriter(logFile, true))) {
			bw.write(log);
			bw.write(System.lineSeparator());
			bw.flush();
		} catch (IOException e) {
			
		}
	}
	
	public void log(String message, Throwable e) {
		log(message + System.lineSeparator() + DVTUtilsCommon.INSTANCE.getStackTrace(e));
	}
	
	/**
	 * Input that Gson parses as JSON is rewritten pretty-printed; anything else is written
	 * unchanged. Entries are separated by three line separators.
	 */
	public synchronized void trace(String trace) {
		try (BufferedWriter bw = new BufferedWriter(new FileWriter(traceFile, true))) {
			String messageToWrite = trace;
			
			try {
				JsonElement jsonElement = GSON.fromJson(trace, JsonElement.class);
				messageToWrite = GSON.toJson(jsonElement);
			} catch (Exception e) {
				// not JSON: written as received
			}

			bw.write(messageToWrite);
			bw.write(System.lineSeparator() + System.lineSeparator() + System.lineSeparator());
			bw.flush();
		} catch (Exception e) {
			
		}
	}
}

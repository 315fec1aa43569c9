/*
 * Keeps one server's endpoint log, registry file and registry status file under the user directory
 * (DVT_USER_DIR or ~/.dvt), in the mcp/logs and mcp/registry folders. setup must run first,
 * because the write and log methods use the file fields it sets. The registry and status files are
 * pretty-printed JSON that is rewritten whole on each write, while the log is appended to.
 * cleanRegistries and cleanLogs scan these folders and delete entries whose status is missing or
 * stale, and logs older than seven days, ignoring any errors along the way.
 */
package ro.evvono.dvt.ai.mcp;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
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
	 * Matches a '.' or '-' followed by exactly nine digits at the end of the string, so a name
	 * ending "ss.123456789" becomes "ss-123456789" and fits DATE_PATTERN.
	 */
	private static final Pattern nanosSuffixPattern = Pattern.compile("[.\\-](?=\\d{9}$)");
	private static final String DATE_PATTERN = "yyyy-MM-dd-HH-mm-ss-SSSSSSSSS";
	public static final DateTimeFormatter DATE_FORMATER = DateTimeFormatter.ofPattern(DATE_PATTERN);

	private static final Gson gson = new GsonBuilder().setPrettyPrinting().create();

    private static final File logsDir;
    private static final File registryDir;

	private static final long LOG_RETENTION_DAYS = 7L;
	
    static {
    	
		// When the environment variable is unset, the folder falls back to ~/.dvt.
		String dvtUserDir = System.getenv("DVT_USER_DIR");
		if(dvtUserDir == null) {
			dvtUserDir = System.getProperty("user.home") + File.separatorChar + ".dvt";
		}

		logsDir = new File(dvtUserDir + File.separatorChar + "mcp" + File.separatorChar + "logs");

		registryDir = new File(dvtUserDir + File.separatorChar + "mcp" + File.separatorChar + "registry");
		
        
    }

    private void ensureLogsDir() {
    	if(logsDir.exists()) return;
    	
    	logsDir.mkdirs();
    	
    	if(logsDir.exists()) return;

    }

    private void ensureRegistryDir() {
    	if(registryDir.exists()) return;
    	
    	registryDir.mkdirs();
    	
    	if(registryDir.exists()) return;

    }

    
	public void setup(String serverId) {
		try {
			ensureLogsDir();
			ensureRegistryDir();
			
			logFile = new File(logsDir.getAbsolutePath() + File.separator + serverId + ".endpoint");
			registryFile = new File(registryDir.getAbsolutePath() + File.separator + serverId);
			// Both registry files are removed when the JVM exits normally, so an entry only
			// lingers if the process dies abruptly.
			registryFile.deleteOnExit();
			
			registryStatusFile = new File(registryDir.getAbsolutePath() + File.separator + serverId + ".status");
			registryStatusFile.deleteOnExit();
			
			
		}catch(Exception ex) {
		}
	}
	
	
	public synchronized void writeRegistry(McpRegistry registry) {
		
		// FileWriter without append truncates, so each call replaces the whole JSON document.
		try ( BufferedWriter bw = new BufferedWriter(new FileWriter(registryFile)); ){
			bw.write(gson.toJson(registry));
			bw.flush();
		}catch(Exception ex) { }
	}
	
	public void writeRegistryIfMissing(McpRegistry mcpRegistry) {
		
		// An existing file is kept as is, even if its contents differ from the given registry.
		if(registryFile.exists()) return;
		
		writeRegistry(mcpRegistry);
		
		
	}

	public McpRegistry readRegistry(File rfile) throws Exception {
		
		try (FileReader freader = new FileReader(rfile)){
			return gson.fromJson(freader, McpRegistry.class);
		}

	}
	
	public synchronized void writeRegistryStatus(McpRegistryStatus status) {
		try ( BufferedWriter bw = new BufferedWriter(new FileWriter(registryStatusFile)); ){
			bw.write(gson.toJson(status));
			bw.flush();
		}catch(Exception ex) { }
	}
	
	public McpRegistryStatus readRegistryStatus(File rfile) throws Exception {
		try (FileReader freader = new FileReader(rfile)){
			return gson.fromJson(freader, McpRegistryStatus.class);
		}
	}
	
	public void log(String msg, Throwable th) {
		// The stack trace is placed after the message, and each part ends with a line separator.
		log(msg + System.lineSeparator() + DVTUtilsCommon.INSTANCE.getStackTrace(th) + System.lineSeparator());
	}
	
	public synchronized void log(String msg) {
		
		// Opens in append mode and closes after each message, so the lines from every call build
		// up in a single file.
		try(BufferedWriter bw = new BufferedWriter(new FileWriter(logFile, true))){
			bw.write(msg);
			bw.flush();
		}catch(IOException ex) {};
	}


	public File getRegistryDir() {
		return registryDir;
	}
	
	public File getLogsDir() {
		return logsDir;
	}
	

	public void cleanRegistries() {
	    if (registryDir == null) return;
	    
	    File[] registryFiles = null;
	    
	    try {
	    	registryFiles = registryDir.listFiles();
	    }catch(Exception ex) { return; }
	    

	    if (registryFiles == null) return;

	    for (File f : registryFiles) {
	        try {
	            String fixedFileName = f.getName();
	            if (fixedFileName == null || fixedFileName.isEmpty()) continue;
	            // Status files are skipped here, and each is deleted at 173 together with its
	            // registry file.
	            if (fixedFileName.endsWith(".status")) continue;

	            // cleanup files that are not active
	            if (isRegistryActive(fixedFileName)) continue;

	            Files.deleteIfExists(f.toPath());
	            Files.deleteIfExists(new File(f.getAbsolutePath() + ".status").toPath());
	        } catch (Exception ignored) {
	        }
	    }
	}
	
	public void cleanLogs() {
		if(logsDir == null) return;
		File[] logFiles;
		
		try {
			logFiles = logsDir.listFiles();
		}catch (Exception ex) { return; }
		
		if (logFiles == null) return;

		for (File f : logFiles) {
			try {
				String fixedFileName = f.getName();
				// Takes the first 29 characters, the length of DATE_PATTERN. Shorter names throw,
				// and the exception is caught, so those files are kept.
				String fixedDate = fixedFileName.substring(0, DATE_PATTERN.length());
				fixedDate = nanosSuffixPattern.matcher(fixedDate).replaceAll("-");
				
				Instant logInstant = LocalDateTime
						.parse(fixedDate, DATE_FORMATER)
						.atZone(ZoneId.systemDefault())
						.toInstant();
				
				Instant now = Instant.now();
				
				// Counts whole 24-hour periods, so a log that is 6 days and 23 hours old gives 6
				// and is kept.
				final long ageInDays = ChronoUnit.DAYS.between(logInstant, now);
				if(ageInDays < LOG_RETENTION_DAYS) continue;
				
				//delete anything that contains the word connector
				if(fixedFileName.contains("connector")) {
					try {
						Files.deleteIfExists(f.toPath());
					}catch(Exception ex) {}
					continue;
				}
				
				// The normalized date prefix is used as the registry name when looking up the
				// status file.
				if(isRegistryActive(fixedDate))
					continue;

				Files.deleteIfExists(f.toPath());
				
			}catch (Exception ignored) {
				//ignore errors
			}
		}
	}

	private boolean isRegistryActive(String fixedFileName) {
		
		// A missing or unparsable status file gives null, so its registry counts as inactive.
		final McpRegistryStatus status = loadRegistryStatus(fixedFileName);

		if (status == null) return false;

		Instant now = Instant.now();
		long statusInstant = status.getTimestamp();
		// The timestamp is read as epoch seconds. With a timestamp of 100, a current time of 110
		// gives 10 and stays active, while 111 gives 11 and is inactive.
		long ageSeconds = now.getEpochSecond() - statusInstant;
		
		if (ageSeconds > 10) {
			return false;
		}
		
		return true;
	}

	private McpRegistryStatus loadRegistryStatus(String fixedFileName) {
        try {
            return INSTANCE.readRegistryStatus(
                    new File(INSTANCE.getRegistryDir(), fixedFileName + ".status")
            );
        } catch (Exception ex) {
            return null;
        }
	}
}

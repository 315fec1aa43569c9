/*
 * Resolves the language server's logs and registry directories once, at class load, and builds
 * file paths inside them. The paths are keyed by process id or by queue name. Each directory comes
 * from its environment variable, or else falls back to a subfolder of the user directory. The
 * per-pid log getters create the logs directory first. The status, registry and queue file getters
 * do not create any directory. The registry directory is created only by createRegistryDir.
 */
package ro.evvono.dvt.ls;

import java.io.File;

/**
 * 
 * Helper class with the log and registry file locations of the DVT Language Server.
 *
 */
public enum LSLogUtil {
  INSTANCE;

  private static final File logsDir;
  private static final File registryDir;

  static {
    // With no variables set and a home of /home/u, the logs directory resolves to
    // /home/u/.dvt/ls/logs.
    String dvtUserDir = System.getenv("DVT_USER_DIR");

    if (dvtUserDir == null) {
      // default
      dvtUserDir = System.getProperty("user.home") + File.separatorChar + ".dvt";
    }

    // A set DVT_LS_LOGS_DIR is used as is, independent of DVT_USER_DIR.
    String dvtLSLogsDir = System.getenv("DVT_LS_LOGS_DIR");

    if (dvtLSLogsDir == null) {
      // default
      dvtLSLogsDir = dvtUserDir + File.separatorChar + "ls" + File.separatorChar + "logs";
    }

    logsDir = new File(dvtLSLogsDir);

    String dvtLSRegistryDir = System.getenv("DVT_LS_REGISTRY_DIR");

    if (dvtLSRegistryDir == null) {
      // default
      dvtLSRegistryDir = dvtUserDir + File.separatorChar + "ls" + File.separatorChar + "registry";
    }

    registryDir = new File(dvtLSRegistryDir);
  }

  /**
   * Existence is rechecked after mkdirs rather than trusting its result, so a directory created
   * concurrently still counts as success.
   */
  public void createRegistryDir() {
    if (registryDir.exists()) {
      return;
    }

    registryDir.mkdirs();

    if (registryDir.exists()) {
      return;
    }

    throw new IllegalStateException("Cannot create DVT LS registry directory!");
  }

  
  public File getRegistryDir() {
    return registryDir;
  }


  private void createLogsDir() {
    if (logsDir.exists()) {
      return;
    }

    logsDir.mkdirs();

    if (logsDir.exists()) {
      return;
    }

    throw new IllegalStateException("Cannot create DVT LS logs directory!");
  }

  /**
   * The file name is the pid itself with no suffix; pid 1234 gives <logs>/1234, while the other
   * getters append a suffix such as .build.
   */
  public File getLogFile(String pid) {
    createLogsDir();
    return new File(logsDir.getAbsolutePath() + File.separator + pid);
  }
  
  public File getBuildLogFile(String pid) {
    createLogsDir();
    return new File(logsDir.getAbsolutePath() + File.separator + pid + ".build");
  }
  
  public File getLicenseLogFile(String pid) {
    createLogsDir();
    return new File(logsDir.getAbsolutePath() + File.separator + pid + ".license");
  }
  
  public File getTraceLogFile(String pid) {
    createLogsDir();
    return new File(logsDir.getAbsolutePath() + File.separator + pid + ".trace");
  }
  
  /**
   * Nothing is created here; callers need createRegistryDir to have run first.
   */
  public File getStatusFile(String pid) {
    return new File(registryDir.getAbsolutePath() + File.separator + pid + ".status");
  }
  
  public File getRegistryFile(String pid) {
    return new File(registryDir.getAbsolutePath() + File.separator + pid);
  }
  
  /**
   * Queue files are named after the queue, and none of these four getters creates the logs
   * directory.
   */
  public File getQueueLogFile(String queueName) {
    return new File(logsDir.getAbsolutePath() + File.separator + queueName + ".queue");
  }
  
  public File getReorderedQueueLogFile(String queueName) {
    return new File(logsDir.getAbsolutePath() + File.separator + queueName + ".reorder_queue");
  }
  
  public File getHistogramLogFile(String queueName) {
    return new File(logsDir.getAbsolutePath() + File.separator + queueName + ".histogram");
  }
  
  public File getQueueSnapshotFile(String queueName) {
    return new File(logsDir.getAbsolutePath() + File.separator + queueName + ".queue_snapshot");
  }
  
  public File getAIToolsLogFile(String pid) {
    createLogsDir();
    return new File(logsDir.getAbsolutePath() + File.separator + pid + ".ai.tools");
  } 
}

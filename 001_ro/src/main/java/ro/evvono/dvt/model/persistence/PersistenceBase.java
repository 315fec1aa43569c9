/*
 * Saves a project's reflection model to disk and restores it, with the companion files written
 * beside it: a file-list MD5 map, a version file, the compiled-files list, an identifier index,
 * the main database and a dirty flag. Data files are deflate-compressed object streams, and their
 * paths are resolved for each persistence mode. A save may run on a background thread held in
 * saveThread, and the cancel and wait methods poll that field until the thread clears it. A
 * restore reads the dirty flag, then the index, then the project content, and grafts the restored
 * content onto the live project. Subclasses supply the paths, the content encoding and class
 * resolution.
 */
package ro.evvono.dvt.model.persistence;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.InvalidObjectException;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.OptionalDataException;
import java.io.OutputStream;
import java.io.StreamCorruptedException;
import java.io.Writer;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.InflaterInputStream;
import java.util.zip.ZipException;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;

import ro.evvono.dvt.DVTPlugin;
import ro.evvono.dvt.buildconfig.BuildConfigManager;
import ro.evvono.dvt.buildconfig.BuildConfigManagerCommon;
import ro.evvono.dvt.buildconfig.BuildConfigManagerCommon.PersistenceMode;
import ro.evvono.dvt.buildconfig.BuildConfigManagerCommon.PersistenceModeWrapper;
import ro.evvono.dvt.buildconfig.BuildConfigProperty;
import ro.evvono.dvt.buildconfig.Invocation;
import ro.evvono.dvt.builders.DVTBuildConsole;
import ro.evvono.dvt.builders.DVTBuildConsoleCommon;
import ro.evvono.dvt.builders.DVTBuildConsoleRegistry;
import ro.evvono.dvt.builders.DVTPrecompiledDatabaseRebuildConsole;
import ro.evvono.dvt.model.BuildCancelException;
import ro.evvono.dvt.model.compilewaivers.CompileWaiversManager;
import ro.evvono.dvt.model.indexer.AbstractIdentifierIndexer;
import ro.evvono.dvt.model.indexer.IdentifierIndexerManager;
import ro.evvono.dvt.model.problems.DVTProblemManager;
import ro.evvono.dvt.model.reflection.IDVTRfManager;
import ro.evvono.dvt.model.reflection.IRfProjectContent;
import ro.evvono.dvt.model.reflection.IRfSingleLangProject;
import ro.evvono.dvt.model.reflection.RfCompiledFiles;
import ro.evvono.dvt.model.reflection.RfMixedLangProject;
import ro.evvono.dvt.model.reflection.RfNamedElementVisitorException;
import ro.evvono.dvt.model.reflection.util.IdleHandler;
import ro.evvono.dvt.precompiled.PrecompiledDBUtils;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.startup.core.DVTStartupConstants;
import ro.evvono.dvt.test.Objection;
import ro.evvono.dvt.test.ObjectionManager;
import ro.evvono.dvt.utils.DVTBuildUtils;
import ro.evvono.dvt.utils.DVTFileUtils;
import ro.evvono.dvt.utils.DVTProcessRunner;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.dvt.utils.PrecompiledRebuildConsolePipe;

public abstract class PersistenceBase {

  /**
   * readDirtyFlag returns FLAG_UNKNOWN when the flag file is missing or holds anything other than
   * "true" or "false".
   */
  private static final int FLAG_UNKNOWN = 0;
  public static final int FLAG_CLEAN = 1;
  public static final int FLAG_DIRTY = 2;

  /**
   * Set when a save starts and reset to null in that save's finally block; the waiting loops treat
   * null as "no save running".
   */
  private Thread saveThread;

  /**
   * Null means the state has not been read or written yet; saveProject skips the write only when
   * this holds FLAG_CLEAN.
   */
  private Integer dirtyFlag = null;
  private IProgressMonitor restoreMonitor;
  private IProgressMonitor saveMonitor;
  private IProject project;

  /**
   * Upper bound for the polling loops below; with the 100 ms poll interval that is about 50 checks
   * before they give up.
   */
  private static final long WAIT_TIMEOUT_MS = 5000;

  public static final long CANCEL_WAIT_MS = 300;

  public static final long POLL_INTERVAL_MS = 100;

  /**
   * Thrown when the precompiled database file cannot be read or is corrupt; restoreProject
   * rethrows it instead of logging it.
   */
  public static class PrecompiledDbLoadFailException extends BuildCancelException {

    private static final long serialVersionUID = 1L;

    public PrecompiledDbLoadFailException(String message) {
      super(message);
    }

  }

  public static class PrecompiledDirectoryFailedToCreateException extends BuildCancelException {

    private static final long serialVersionUID = 1L;

    public PrecompiledDirectoryFailedToCreateException(String message) {
      super(message);
    }

  }

  /**
   * One benchmark per mode wrapper, created on demand by saveProject and restoreProject; the save
   * thread also reads entries from this map.
   */
  private Map<PersistenceModeWrapper, PersistenceBenchmark> benchmarks = new ConcurrentHashMap<>();

  public Map<PersistenceModeWrapper, PersistenceBenchmark> getBenchmarks() {
    return benchmarks;
  }

  public PersistenceBenchmark getBenchmark(PersistenceModeWrapper modeWrapper) {
    return benchmarks.get(modeWrapper);
  }

  protected PersistenceBase(IProject project) {
    this.project = project;
  }

  public IProject getProject() {
    return project;
  }

  /**
   * Returns false when no monitor is set; restoreProject installs one only in REGULAR mode.
   */
  public boolean isRestoreCancelled() {
    if (restoreMonitor != null) {
      if (restoreMonitor.isCanceled()) {
        return true;
      }
    }
    return false;
  }

  public boolean isSaveCancelled() {
    if (saveMonitor != null) {
      if (saveMonitor.isCanceled()) {
        return true;
      }
    }
    return false;
  }

  /**
   * Creates a monitor when none exists so the cancel request is kept; a save thread that starts
   * afterwards installs a fresh monitor in its place.
   */
  public void cancelSave() {
    if (saveMonitor == null) {
      saveMonitor = new NullProgressMonitor();
    }
    saveMonitor.setCanceled(true);
  }

  /**
   * Polls every 100 ms for up to 5 s until saveThread becomes null; an interrupt of the sleep is
   * ignored, so the loop keeps waiting until the deadline.
   */
  public void cancelAndWaitForSave() {
    cancelSave();

    long timeLimit = WAIT_TIMEOUT_MS + System.currentTimeMillis();
    while (System.currentTimeMillis() < timeLimit) {
      if (saveThread == null) {
        return;
      }
      try {
        Thread.sleep(POLL_INTERVAL_MS);
      } catch (InterruptedException e) {}
    }
    if (saveThread != null) {
      DVTLogger.INSTANCE.logError("Timed out while waiting for dictionary save operation to end after cancelling.");
    }
  }

  /**
   * Changes only the in-memory flag, so the next saveProject call writes again instead of
   * skipping.
   */
  public void markDirty() {
    dirtyFlag = FLAG_DIRTY;
  }

  /**
   * Builds a prefix such as "[PERSISTENCE name" plus the mode description plus "] ", with an empty
   * name when there is no project.
   */
  protected void logDebug(String message, PersistenceModeWrapper mode) {
    DVTLogger.INSTANCE.logDebug(
        "[PERSISTENCE " + (project != null ? project.getName() : "") + PersistenceBenchmark.describeMode(mode) + "] "
            + message);
  }

  /**
   * Earliest time in milliseconds at which throttle yields again; it starts at 0, so the first
   * throttle call always yields.
   */
  private long nextYieldTime;

  /**
   * Returns false when the write was cancelled or failed.
   */
  private boolean writeRfProject(final IRfSingleLangProject rfSingleLangProject, final PersistenceModeWrapper mode) {
    try {
      writePersistenceData(getDbPath(), new IPersistenceOutputRunnable() {
        @Override
        public void writeToStream(PersistenceOutputStream oos) throws Exception {
          benchmarks.get(mode).startSection("save");
          oos.writeBoolean(true);
          writeProjectContent(rfSingleLangProject, oos);
          benchmarks.get(mode).stopSection("save");
          logDebug("Wrote RfProject to " + oos.getSourceName() + " : " + benchmarks.get(mode).elapsedTime("save"),
              mode);
        }
      }, mode);
      return true;
    } catch (PersistenceCancelException ex) {
      logDebug("Save cancelled by user", mode);
    } catch (final Exception e) {
      DVTLogger.INSTANCE.logError("Write RfProject for " + rfSingleLangProject.getName(), e);
    }
    return false;
  }

  /**
   * When flag AV is negated and setIdleListener is true, the method only registers the idle
   * listener and marks the flag file dirty, leaving the real save for later. It waits out any
   * running save, then writes only if the state is not clean. PRECOMPILED_DB_SAVE saves and
   * non-async saves run on the caller's thread through run(), and async saves in other modes start
   * the thread.
   */
  public final void saveProject(final IRfSingleLangProject rfSingleLangProject, final boolean setIdleListener,
      final boolean async, final boolean restoreFailed, final PersistenceModeWrapper mode) {
    benchmarks.computeIfAbsent(mode, item -> new PersistenceBenchmark(project, mode));
    benchmarks.get(mode).setEnabled(BuildConfigManager.isFlagCa(project));
    benchmarks.get(mode).reset();

    if (BuildConfigManager.isFlagAVNegated(project)) {
      if (setIdleListener) {
        IdleHandler.addIdleListener(rfSingleLangProject.getIdleListener());
        writeDirtyFlag(FLAG_DIRTY, mode);
        return;
      }
    } else {
      IdleHandler.removeIdleListener(rfSingleLangProject.getIdleListener());
    }
    try {
      // Interrupts the earlier save and waits for its finally block to clear saveThread; if that
      // takes longer than 5 s the method returns without saving.
      if (saveThread != null && saveThread.isAlive()) {
        saveThread.interrupt();
        long timeLimit = WAIT_TIMEOUT_MS + System.currentTimeMillis();
        while (saveThread != null) {
          if (System.currentTimeMillis() > timeLimit) {
            logDebug("Timed out while waiting for pending write to cancel.", mode);
            return;
          }
          Thread.sleep(POLL_INTERVAL_MS);
        }
        // The interrupted save may have left partial output, so the state is forced to dirty and a
        // full write follows.
        dirtyFlag = FLAG_DIRTY;
      }
    } catch (Exception e) {
      DVTLogger.INSTANCE.logError("Save dictionary", e);
    }

    // A null, FLAG_UNKNOWN or FLAG_DIRTY state all lead to a save.
    if (this.dirtyFlag == null || this.dirtyFlag != FLAG_CLEAN) {

      saveThread = new Thread() {
        @Override
        public void run() {
          try {
            logSaveMessage("Saving compilation dictionary ...", mode);
            long time = System.currentTimeMillis();

            // Replaces any earlier monitor so isSaveCancelled reflects only requests made during
            // this save.
            saveMonitor = new NullProgressMonitor();
            writeProject(rfSingleLangProject, mode);
            logDebug("Write done", mode);
            ObjectionManager.getInstance().raise(Objection.SERIALIZE);
            logSaveMessage("Saving compilation dictionary finished [" + (System.currentTimeMillis() - time) + " ms]",
                mode);
          } catch (Exception e) {
            DVTLogger.INSTANCE.logError(e);
          } finally {
            // Also runs when run() is called directly on the caller's thread, so saveThread is
            // null again once a synchronous save returns.
            saveThread = null;
          }
        }
      };
      if (restoreFailed) {
        PersistenceUtils.markRestoreFailed(project);
      }

      // For example, async true in REGULAR mode starts a background thread, while async true in
      // PRECOMPILED_DB_SAVE mode still saves before this method returns.
      if (mode.mode != PersistenceMode.PRECOMPILED_DB_SAVE && async) {
        saveThread.start();
      } else {
        saveThread.run();
      }
      // Set as soon as the save is started or finished; writeDirtyFlag inside writeProject also
      // assigns this field with the real outcome.
      dirtyFlag = FLAG_CLEAN;
    }
  }

  /**
   * Each writer before the main database catches and logs its own errors, so one failure does not
   * stop the rest. The dirty flag is written last and records clean only when the main database
   * was written, so a failed or cancelled save leaves it marked dirty.
   */
  public void writeProject(IRfSingleLangProject rfSingleLangProject, PersistenceModeWrapper mode) {
    writeFilelistMd5(rfSingleLangProject, mode);
    writeDvtVersion(rfSingleLangProject, mode);
    writeCompiledFiles(rfSingleLangProject.getRfCompiledFiles(), mode);
    writeIdentifierIndexer(rfSingleLangProject, mode);
    boolean rfProjectWritten = writeRfProject(rfSingleLangProject, mode);
    writeDirtyFlag(rfProjectWritten ? PersistenceBase.FLAG_CLEAN : PersistenceBase.FLAG_DIRTY, mode);
  }

  /**
   * A relative name that resolvePersistencePath turns into a real path for each mode;
   * readPersistenceData also compares it to spot the main database.
   */
  protected abstract String getDbPath();

  protected abstract String getCompiledFilesPath();

  protected abstract Class<? extends AbstractIdentifierIndexer> getIdentifierIndexerClass();

  protected abstract String getDirtyFlagPath();

  protected abstract void writeProjectContent(IRfSingleLangProject rfSingleLangProject, PersistenceOutputStream oos)
      throws Exception;

  protected abstract IRfSingleLangProject readProjectContent(PersistenceInputStream ois) throws Exception;

  protected abstract Class<?> resolveClass(ObjectStreamClass desc);

  /**
   * A null indexer class means the subclass keeps no identifier index. Load errors are logged at
   * debug level and the restore goes on without the index.
   */
  protected void readIdentifierIndexer(PersistenceModeWrapper mode) {
    try {
      Class<? extends AbstractIdentifierIndexer> idIndexerClass = getIdentifierIndexerClass();
      if (idIndexerClass == null) {
        return;
      }
      AbstractIdentifierIndexer identifierIndexer =
          IdentifierIndexerManager.getInstance()
              .getIndexer(idIndexerClass, getProject());
      identifierIndexer.load(mode);

    } catch (Exception e) {
      logDebug("Read IdentifierIndexer : " + e.getMessage(), mode);
    }
  }

  /**
   * Returns false only when the build configuration gives no invocation command. Otherwise it
   * returns true even if the process fails, because errors are printed to the console and logged.
   * With cleanFirst the invocation's existing database directory is deleted before the build.
   */
  public static boolean buildPrecompiledDatabase(IProject project, Invocation invocation, IProgressMonitor monitor,
      boolean cleanFirst) {
    String compileStr = BuildConfigManager.getInvocationStringF(project, invocation);
    if (compileStr == null || compileStr.isEmpty()) {
      return false;
    }
    if (cleanFirst) {
      PrecompiledDBUtils.deleteInvocationDirectory(project, PersistenceModeWrapper.createDbLoad(invocation));
    }
    DVTBuildConsole dvtBuildConsole = DVTBuildConsoleRegistry.getConsole(project);
    DVTPrecompiledDatabaseRebuildConsole invocationConsole = dvtBuildConsole
        .getPrecompiledDatabaseRebuildConsole(invocation);

    invocationConsole.activate();
    invocationConsole.clear();
    try {
      invocationConsole.writeLine("---------------------------------- Build Precompiled Database Start ----------------------------------");
      // Run build command
      DVTProcessRunner buildRunner = new DVTProcessRunner(DVTStringUtil.split2(DVTStringUtil.whitespacePattern,
          compileStr));
      File prjLocation = project.getLocation().toFile();
      buildRunner.setWorkingDirectory(prjLocation);

      // Standard output and standard error share one pipe, so both appear in order in the
      // invocation console.
      OutputStream pipe = new PrecompiledRebuildConsolePipe(invocationConsole);
      buildRunner.setOutputStream(pipe);
      buildRunner.setErrorStream(pipe);

      buildRunner.run(monitor);

      invocationConsole.writeLine("----------------------------------- Build Precompiled Database End -----------------------------------");
      pipe.close();
    } catch (Exception e) {
      dvtBuildConsole.printLine("*** Error: " + e.getMessage());
      DVTLogger.INSTANCE.logError(e);
    }
    return true;
  }

  /**
   * Writes to <project>/.dvt/.build_config_dict/<config name>_filelist_md5 without
   * resolvePersistencePath, so the path does not depend on the mode. A config named "default"
   * gives default_filelist_md5. Any error, including a failed mkdirs, is logged at debug level
   * only.
   */
  public void writeFilelistMd5(final IRfSingleLangProject rfSingleLangProject, PersistenceModeWrapper mode) {

    try {
      Path dir = (Path) project.getLocation()
          .append(".dvt")
          .append(".build_config_dict");
      if (!dir.toFile().exists() && !dir.toFile().mkdirs()) {
        throw new IOException("Failed to create build config dict directory.");
      }

      String path = dir
          .append(
              BuildConfigManagerCommon.getCurrentBuildConfig(rfSingleLangProject.getProject()).getName()
                  + PersistenceBase.FILELIST_MD5_SUFFIX)
          .toOSString();

      // try-with-resources closes the object stream first, and that close finishes the deflater
      // and flushes the compressed bytes to the file.
      try (OutputStream os = new BufferedOutputStream(new FileOutputStream(new File(path)));
          OutputStream zos = new BufferedOutputStream(new DeflaterOutputStream(os, new Deflater(Deflater.BEST_SPEED)));
          ObjectOutputStream oos = new ObjectOutputStream(zos)) {
        oos.writeObject(buildFileMd5Map(rfSingleLangProject.getProject()));
      }
    } catch (final Exception e) {
      logDebug("Write filelist MD5 for : " + e.getMessage(), mode);
    }
  }

  public static final String FILELIST_MD5_SUFFIX = "_filelist_md5";

  /**
   * Always resolves the path with a REGULAR mode wrapper, whatever mode is passed, and writes the
   * plugin version as plain uncompressed text.
   */
  public void writeDvtVersion(final IRfSingleLangProject rfSingleLangProject, PersistenceModeWrapper mode) {
    String path = BuildConfigManager.resolvePersistencePath(rfSingleLangProject.getProject(), "dvt_version", false,
        PersistenceModeWrapper.createRegular());
    if (path == null) {
      return;
    }
    try (Writer writer = new BufferedWriter(new FileWriter(new File(path)))) {
      writer.write(String.valueOf(DVTPlugin.getInstance().getVersion()));
    } catch (PersistenceCancelException ex) {
      logDebug("Save cancelled by user", mode);
    } catch (final Exception e) {
      DVTLogger.INSTANCE.logError("Write DVT Version file failed for: ", e);
    }
  }

  /**
   * Stores the whole RfCompiledFiles as one serialized object, which readCompiledFiles reads back
   * with a single readObject and a cast.
   */
  public void writeCompiledFiles(final RfCompiledFiles rfCompiledFiles, PersistenceModeWrapper mode) {
    try {
      writePersistenceData(getCompiledFilesPath(), new IPersistenceOutputRunnable() {
        @Override
        public void writeToStream(PersistenceOutputStream oos) throws Exception {
          oos.writeObject(rfCompiledFiles);
        }
      }, mode);
    } catch (final Exception e) {
      logDebug("Write RfCompiledFiles for : " + e.getMessage(), mode);
    }
  }

  /**
   * Mirrors readIdentifierIndexer: no indexer class means nothing to save, and errors are logged
   * at debug level only.
   */
  private void writeIdentifierIndexer(IRfSingleLangProject rfSingleLangProject, PersistenceModeWrapper mode) {
    try {
      Class<? extends AbstractIdentifierIndexer> idIndexerClass = getIdentifierIndexerClass();
      if (idIndexerClass == null) {
        return;
      }
      AbstractIdentifierIndexer identifierIndexer =
          IdentifierIndexerManager.getInstance()
              .getIndexer(idIndexerClass, getProject());

      identifierIndexer.save(mode, rfSingleLangProject);

    } catch (Exception e) {
      logDebug("Write IdentifierIndexer for : " + e.getMessage(), mode);
    }
  }

  /**
   * Returns null on most failures and throws only for precompiled-database problems and for a
   * cancel during PRECOMPILED_DB_LOAD. Example: in REGULAR mode a truncated file raises
   * EOFException, so handleRestoreFailure is called and null is returned, and restoreProject keeps
   * the project's current content.
   */
  protected final IRfSingleLangProject readRfProject(IProgressMonitor monitor, final PersistenceModeWrapper mode) {
    try {
      return readPersistenceData(getDbPath(), new IPersistenceInputRunnable<IRfSingleLangProject>() {
        @Override
        public IRfSingleLangProject readFromStream(PersistenceInputStream ois) throws Exception {
          ois.readBoolean();
          logDebug("Reading RfProject from " + ois.getSourceName(), mode);
          return PersistenceBase.this.readProjectContent(ois);
        }
      }, mode, monitor);
    } catch (Throwable ex1) {
      Throwable ex = ex1;
      // This local shadows the field but holds the same project from getProject().
      IProject project = getProject();
      // Raised by readPersistenceData when the precompiled database file cannot be read; the user
      // is offered an asynchronous rebuild before the failure is passed on.
      if (ex instanceof PrecompiledDbLoadFailException) {
        logDebug("Failed to read RfProject (" + ex.getClass().getName() + " : " + ex.getMessage() + ")", mode);

        PrecompiledDBUtils.fullBuildAsync(this.project,
            "Precompiled database is corrupted",
            "Unable to load the precompiled database because it is corrupted.\n"
                + "Do you want to rebuild the precompiled database?\n\n"
                + "The existing precompiled database will be deleted.",
            mode, null);
        throw new PrecompiledDbLoadFailException("Missing precompiled database.");
      } else {
        // The visitor wraps the real failure, so its cause is what gets classified as a stream or
        // format error.
        if (ex instanceof RfNamedElementVisitorException) {
          ex = ex.getCause();
        }
        // These exception types mean the stored bytes do not match the classes or stream format
        // being read, so the database is treated as corrupt.
        if (ex instanceof InvalidClassException
            || ex instanceof InvalidObjectException
            || ex instanceof ClassNotFoundException
            || ex instanceof ClassCastException
            || ex instanceof OptionalDataException
            || ex instanceof EOFException
            || ex instanceof StreamCorruptedException
            || ex instanceof ZipException) {
          if (mode.mode == PersistenceMode.PRECOMPILED_DB_LOAD) {
            logDebug("Failed to read RfProject (" + ex.getClass().getName() + " : " + ex.getMessage() + ")", mode);

            PrecompiledDBUtils.fullBuildAsync(project,
                "Precompiled database is corrupted",
                "Unable to load the precompiled database because it is corrupted.\n"
                    + "Do you want to rebuild the precompiled database?\n\n"
                    + "The existing precompiled database will be deleted.",
                mode, null);
            throw new PrecompiledDbLoadFailException("Fail to load precompiled database because database is corrupted.");
          }
          PersistenceUtils.handleRestoreFailure(project, "Project restore failed",
              "Project restore failed because database is corrupted");
        } else {
          // A cancel or a missing file is expected during a normal restore and is logged at debug
          // level; only a cancel during a precompiled load is rethrown to the caller.
          if (ex instanceof PersistenceCancelException
              || ex instanceof FileNotFoundException) {
            logDebug("Failed to read RfProject (" + ex.getMessage() + ")", mode);
            if (mode.mode == PersistenceMode.PRECOMPILED_DB_LOAD
                && ex instanceof PersistenceCancelException) {
              throw (PersistenceCancelException) ex;
            }
          } else {
            DVTLogger.INSTANCE.logError("Failed to read RfProject for " + project.getName(), ex);
          }
        }
      }
    }
    return null;
  }

  /**
   * Returns false when the file is absent or unreadable, because readCompiledFiles turns every
   * error into null.
   */
  public final boolean restoreCompiledFiles(IRfSingleLangProject rfSingleLangProject, PersistenceModeWrapper mode) {
    try {
      RfCompiledFiles rfCompiledFiles = readCompiledFiles(mode);
      if (rfCompiledFiles == null) {
        return false;
      }
      rfSingleLangProject.setRfCompiledFiles(rfCompiledFiles);
      return true;
    } catch (Exception e) {
      DVTLogger.INSTANCE.logError(e);
      return false;
    }
  }

  /**
   * Uses the overload without a monitor, so cancellation follows the current restoreMonitor.
   */
  public final RfCompiledFiles readCompiledFiles(final PersistenceModeWrapper mode) {
    try {
      return readPersistenceData(getCompiledFilesPath(), new IPersistenceInputRunnable<RfCompiledFiles>() {
        @Override
        public RfCompiledFiles readFromStream(PersistenceInputStream ois) throws Exception {
          return (RfCompiledFiles) ois.readObject();
        }
      }, mode);
    } catch (Exception e) {
      logDebug("Read RfCompiledFiles : " + e.getMessage(), mode);
    }
    return null;
  }

  public final void setRestoreMonitor(IProgressMonitor monitor) {
    restoreMonitor = monitor;
  }

  /**
   * The steps run in order: cancel check, project exists and is open, problems and waivers load,
   * dirty flag check, identifier index, main database, init. When the flag is dirty and the user
   * chooses to rebuild, a full build is scheduled and nothing is restored. Early returns leave
   * from inside try, so the total-time log and benchmark.finish below are not reached on those
   * paths.
   */
  public final void restoreProject(IRfSingleLangProject rfSingleLangProject, IProgressMonitor progressMonitor,
      IDVTRfManager rfManager, PersistenceModeWrapper mode) {
    IRfSingleLangProject rfProjectRestored;

    benchmarks.computeIfAbsent(mode, item -> new PersistenceBenchmark(project, mode));
    PersistenceBenchmark benchmark = benchmarks.get(mode);
    benchmark.setEnabled(BuildConfigManager.isFlagCa(project));
    benchmark.reset();
    benchmark.startSection("restore");

    try {
      RfMixedLangProject rfMixedProject;
      // Only REGULAR restores install the caller's monitor; the finally block clears it again for
      // the same mode.
      if (mode.mode == PersistenceMode.REGULAR) {
        setRestoreMonitor(progressMonitor);
      }

      if (isRestoreCancelled()) {
        return;
      }

      IProject inputProj = rfSingleLangProject.getProject();
      if (!inputProj.exists() || !inputProj.isOpen() || !inputProj.isAccessible()) {
        return;
      }

      DVTProblemManager.getInstance().loadProblems(inputProj);
      CompileWaiversManager.INSTANCE.loadWaivers(inputProj);

      // Example: a flag file holding "true" gives FLAG_DIRTY, so the user is asked whether to
      // rebuild instead of loading a stale dictionary.
      dirtyFlag = readDirtyFlag(mode);
      PersistenceUtils.clearDirtyState(inputProj);
      if (this.dirtyFlag == FLAG_DIRTY) {
        boolean startBuild = PersistenceUtils.reportDirtyDictionary(inputProj);
        if (startBuild) {
          DVTBuildUtils.scheduleFullBuild(inputProj);
          return;
        }
      }

      benchmark.startSection("readIdentifierIndexer");
      readIdentifierIndexer(mode);
      benchmark.stopSection("readIdentifierIndexer");
      logDebug("Read IdentifierIndexer : " + benchmark.elapsedTime("readIdentifierIndexer"), mode);

      benchmark.startSection("readRfProject");
      // The parent is taken from the live project before reading, because the deserialized project
      // is a separate object that must be re-linked to it.
      rfMixedProject = rfSingleLangProject.getMixedLangProjectParent();
      rfProjectRestored = readRfProject(progressMonitor, mode);
      benchmark.stopSection("readRfProject");
      logDebug("Read RfProject : " + benchmark.elapsedTime("readRfProject"), mode);

      if (rfProjectRestored != null) {
        // Only the content of the restored project is moved into the existing project object; the
        // live object itself is kept.
        rfProjectRestored.setMixedLangProjectParent(rfMixedProject);
        IRfProjectContent rfProjectContent = rfProjectRestored.getRfProjectContent();

        rfProjectContent.setEnclosingScope(rfSingleLangProject);
        rfSingleLangProject.setRfProjectContent(rfProjectContent);
      }

      benchmark.startSection("initRfProject");
      // init runs whether or not the database was restored; a null result leaves the project with
      // its current content.
      rfSingleLangProject.init(inputProj, rfManager, mode.mode == PersistenceMode.REGULAR);
      benchmark.stopSection("initRfProject");

      ObjectionManager.getInstance().raise(Objection.POST_RESTORE);

    } catch (PrecompiledDbLoadFailException e) {
      throw e;
    } catch (PersistenceCancelException e) {
      throw e;
    } catch (final Exception e) {
      DVTLogger.INSTANCE.logError(e);
    } finally {
      if (mode.mode == PersistenceMode.REGULAR) {
        restoreMonitor = null;
      }
    }
    if (rfSingleLangProject != null && rfSingleLangProject.getProject() != null) {
      benchmark.stopSection("restore");
      logDebug("Total read time for '"
          + rfSingleLangProject.getProject().getName()
          + "' = "
          + benchmark.elapsedTime("restore"), mode);
    }

    benchmark.finish();
  }

  /**
   * True when no save thread is recorded; a thread is recorded from the start of saveProject's
   * write until its finally block runs.
   */
  public final boolean isNotSaving() {
    try {
      if (saveThread == null) {
        return true;
      } else {
        return false;
      }
    } catch (Exception e) {
      DVTLogger.INSTANCE.logError(e);
    }
    return true;
  }

  /*
   * flag is one of: FLAG_UNKNOWN, FLAG_CLEAN, FLAG_DIRTY
   */
  protected final void writeDirtyFlag(int flag, PersistenceModeWrapper mode) {
    try {
      dirtyFlag = flag;
      String path = BuildConfigManager.resolvePersistencePath(project, getDirtyFlagPath(), false, mode);
      if (path == null) {
        return;
      }

      DVTFileUtils.getInstance().writeToFile(new File(path), flag == FLAG_DIRTY ? "true" : "false", false);

      if (mode.mode == PersistenceMode.PRECOMPILED_DB_SAVE) {
        PrecompiledDBUtils.recordFileChecksum(this.project, getDirtyFlagPath(), mode);
      }
    } catch (Exception e) {
      DVTLogger.INSTANCE.logError("RfProject.writeDirtyFlag()", e);
    }
  }

  /**
   * Only the exact text "false" or "true" gives a known state. Any exception, including a null
   * resolved path passed to new File, yields FLAG_UNKNOWN.
   */
  protected final int readDirtyFlag(PersistenceModeWrapper mode) {
    int flag = FLAG_UNKNOWN;

    try {
      String path = BuildConfigManager.resolvePersistencePath(project, getDirtyFlagPath(), true, mode);
      String content = DVTFileUtils.getInstance().readFile(new File(path));

      if ("false".equals(content)) {
        return FLAG_CLEAN;
      } else if ("true".equals(content)) {
        return FLAG_DIRTY;
      } else {
        flag = FLAG_UNKNOWN;
      }
    } catch (Exception ignored) {
    }
    return flag;
  }

  /**
   * Uses restoreMonitor, so these reads follow the cancel state of the current regular restore.
   */
  protected <T> T readPersistenceData(String path, IPersistenceInputRunnable<T> persistenceInputRunnable,
      PersistenceModeWrapper mode) throws Exception {

    return readPersistenceData(path, persistenceInputRunnable, mode, restoreMonitor);
  }

  /**
   * A null resolved path returns null, just as an empty read would. In PRECOMPILED_DB_LOAD the
   * main database is checked for readability first, so a missing file becomes
   * PrecompiledDbLoadFailException instead of the FileNotFoundException other files get. The
   * stream inflates what writePersistenceData deflated.
   */
  protected <T> T readPersistenceData(String path, IPersistenceInputRunnable<T> persistenceInputRunnable,
      PersistenceModeWrapper mode, IProgressMonitor monitor) throws Exception {
    String resolvedPath;

    resolvedPath = BuildConfigManager.resolvePersistencePath(project, path, true, mode);
    if (resolvedPath == null) {
      return null;
    }

    if (mode.mode == PersistenceMode.PRECOMPILED_DB_LOAD && getDbPath().equals(path)) {
      File dbFile = new File(resolvedPath);
      if (!dbFile.canRead()) {
        throw new PrecompiledDbLoadFailException("Missing precompiled database.");
      }
    }

    T value = null;

    try (InputStream fis = new BufferedInputStream(new FileInputStream(resolvedPath));
        InputStream zis = new BufferedInputStream(new InflaterInputStream(fis));
        PersistenceInputStream ois = new PersistenceInputStream(resolvedPath, zis, this, mode, monitor);) {
      value = persistenceInputRunnable.readFromStream(ois);
    }
    return value;
  }

  /**
   * A null resolved path skips the write silently. In PRECOMPILED_DB_SAVE mode the checksum is
   * recorded only after all streams are closed, so it covers the complete compressed file.
   */
  protected void writePersistenceData(String path, IPersistenceOutputRunnable outputRunnable,
      PersistenceModeWrapper mode) throws Exception {
    String resolvedPath = BuildConfigManager.resolvePersistencePath(project, path, false, mode);
    if (resolvedPath == null) {
      return;
    }

    try (OutputStream fos = new BufferedOutputStream(new FileOutputStream(resolvedPath));
        OutputStream os = new BufferedOutputStream(
            new DeflaterOutputStream(fos, new Deflater(Deflater.BEST_SPEED)));
        PersistenceOutputStream oos = new PersistenceOutputStream(resolvedPath, os, this, mode);) {
      outputRunnable.writeToStream(oos);
    }

    if (mode.mode == PersistenceMode.PRECOMPILED_DB_SAVE) {
      PrecompiledDBUtils.recordFileChecksum(this.project, path, mode);
    }
  }

  /**
   * Maps each kind-12 property value, used as a file path, to that file's MD5. A path listed twice
   * keeps one entry, holding the checksum from its last occurrence.
   */
  protected Map<String, String> buildFileMd5Map(IProject project) {
    Map<String, String> result = new HashMap<>();

    for (BuildConfigProperty kind12Prop : BuildConfigManager.getKind12PropertiesAll(project)) {
      String filePath = kind12Prop.getValue();
      String md5 = DVTFileUtils.getInstance().computeMd5(filePath);
      result.put(filePath, md5);
    }
    return result;
  }

  /**
   * Prints only for REGULAR mode when the L directive string is set. With auto-config enabled the
   * message goes to the log, otherwise to the build console.
   */
  private void logSaveMessage(String componentName, PersistenceModeWrapper mode) {
    if (BuildConfigManager.getDirectiveStringL(project) == null || mode.mode != PersistenceMode.REGULAR) {
      return;
    }
    if (DVTStartupConstants.autoConfigEnabled.get()) {
      DVTLogger.INSTANCE.logInfo(componentName);
    } else {
      DVTBuildConsoleRegistry.getConsole(project).printMessage(componentName,
          DVTBuildConsoleCommon.MessageSink.CONSOLE);
    }
  }

  /**
   * A zero interval yields on every call. Otherwise it yields at most once per interval:
   * throttle(50) at t=1000 yields and sets nextYieldTime to 1050, a call at 1020 returns at once,
   * and a call at 1060 yields again.
   */
  public void throttle(long millis) {

    if (millis == 0) {
      Thread.yield();
      return;
    }
    long current = System.currentTimeMillis();

    if (current < nextYieldTime) {
      return;
    }

    Thread.yield();

    nextYieldTime = System.currentTimeMillis() + millis;
  }
}

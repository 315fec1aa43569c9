/*
 * Keeps the Eclipse instance-scope preferences in step with two layers stored as property files:
 * common preferences merged from a list of files, and user preferences kept in one writable file.
 * init loads both layers, then a background system job either rebuilds the instance scope from
 * common plus user values, or first captures the workspace's own differences into the user file.
 * After workbench shutdown, savePreferences subtracts the common and user layers from the instance
 * scope, reconciles the result with edits made to the user file since it was read, and rewrites
 * that file. Preferences are flattened to one key per node path and key, and per-key rules come
 * from DVTSPreferencesMerger.
 */
package ro.evvono.dvt.settings;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Pattern;

import org.eclipse.core.internal.preferences.EclipsePreferences;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.preferences.DefaultScope;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.IPreferenceNodeVisitor;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchListener;
import org.eclipse.ui.PlatformUI;
import org.osgi.service.prefs.BackingStoreException;
import org.osgi.service.prefs.Preferences;

import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.startup.core.DVTStartupPlugin;

/**
 * Manages the preferences and their migration between workspaces.
 */
public enum DVTSPreferencesManager {

  /**
   * The single constant makes the loaded layers one shared state per runtime, kept from init until
   * the save after shutdown.
   */
  INSTANCE;

  /**
   * Max preferences file size (32MB)
   */
  private static final long MAX_PREFERENCES_SIZE = 1L << 25;

  /** Set of global preferences to be excluded from any management */
  private static final HashSet<String> EXCLUDED_PREFERENCES = new HashSet<String>();

  /**
   * Special preferences with macros and registers are excluded.
   */
  private static final String VIPLUGIN_PREFERENCES_PREFIX = "com.welrirel.eclipse.viplugin/";
  /**
   * VIPlugin preferences whose values must end with the special char separator
   */
  private static final HashSet<String> VIPLUGIN_SPECIAL_CHAR_SEPARATOR_PREFERENCES = new HashSet<String>();
  private static final String VIPLUGIN_SPECIAL_CHAR_SEPARATOR = "\uFFFD\uFFFD";
  /**
   * Keys with this prefix, or the REGISTER_ prefix below, are dropped by filterAndCopyPreferences
   * when their value contains the matching serialized class name.
   */
  private static final String VIPLUGIN_SERIALIZED_MACRO_PREFERENCES = "com.welrirel.eclipse.viplugin/MACRO_";
  /** text included in a macro */
  private static final String VIPLUGIN_SERIALIZED_MACRO_TEXT_1 = "com.welrirel.viplugineclipse.viimplementation.util.Macro";
  /** text included in a modified macro */
  private static final String VIPLUGIN_SERIALIZED_MACRO_TEXT_2 = "com.welrirel.viplugineclipse.viimplementation.util.ViKeyEvent";
  private static final String VIPLUGIN_SERIALIZED_REGISTER_PREFERENCES = "com.welrirel.eclipse.viplugin/REGISTER_";
  /** text included in a register */
  private static final String VIPLUGIN_SERIALIZED_REGISTER_TEXT = "com.welrirel.viplugineclipse.viimplementation.registers.TextBuffer";

  static {
    EXCLUDED_PREFERENCES.add("ro.evvono.dvt.startup/managedSettings");
    EXCLUDED_PREFERENCES.add("org.eclipse.core.resources/version");
    EXCLUDED_PREFERENCES.add("org.eclipse.ui.ide/platformState");
    EXCLUDED_PREFERENCES.add("org.eclipse.ui.ide/tipsAndTricks");
    EXCLUDED_PREFERENCES.add("org.eclipse.ui.ide/quickStart");
    EXCLUDED_PREFERENCES.add("org.eclipse.ui.ide/TASKS_FILTERS_MIGRATE");
    EXCLUDED_PREFERENCES.add("org.eclipse.ui.ide/PROBLEMS_FILTERS_MIGRATE");
    EXCLUDED_PREFERENCES.add("org.eclipse.ui.ide/tipsAndTricks");
    EXCLUDED_PREFERENCES.add("org.eclipse.ui.editors/overviewRuler_migration");
    EXCLUDED_PREFERENCES.add("org.eclipse.ui/showIntro");
    EXCLUDED_PREFERENCES.add("org.eclipse.core.net/org.eclipse.core.net.hasMigrated");
    EXCLUDED_PREFERENCES.add("org.eclipse.ui.workbench//org.eclipse.ui.commands/state/org.eclipse.ui.navigator.resources.nested.changeProjectPresentation/org.eclipse.ui.commands.radioState");

    // For these three keys, filterAndCopyPreferences drops any non-empty value that does not end
    // with VIPLUGIN_SPECIAL_CHAR_SEPARATOR.
    VIPLUGIN_SPECIAL_CHAR_SEPARATOR_PREFERENCES.add(VIPLUGIN_PREFERENCES_PREFIX + "abbreviations");
    VIPLUGIN_SPECIAL_CHAR_SEPARATOR_PREFERENCES.add(VIPLUGIN_PREFERENCES_PREFIX + "imap");
    VIPLUGIN_SPECIAL_CHAR_SEPARATOR_PREFERENCES.add(VIPLUGIN_PREFERENCES_PREFIX + "map");
  }

  /** Tree files have names as "1.tree" */
  private static final Pattern TREE_FILES = Pattern.compile("\\d+\\.tree");

  /**
   * Both layers are refilled in place through filterAndCopyPreferences, which clears and then
   * copies, so these references never change; the common layer is loaded only once, in init.
   */
  private final Properties fCommonPreferences = new Properties();
  private final Properties fUserPreferences = new Properties();

  /**
   * Run on startup, only if management is enabled
   */
  public void init() {
    // When disabled nothing is loaded and no shutdown listener is added, so preferences are never
    // saved automatically.
    if (!DVTSConstants.enabled) {
      return;
    }
    // If the user file cannot be created or written, init returns before the listener is added, so
    // nothing is saved at shutdown.
    if (!createPreferencesFile(DVTSFiles.PREFERENCES.getUserFile(false))) {
      return;
    }
    loadPreferences();
    // Must follow loadPreferences, because the scheduled job reads both loaded layers.
    initPreferences();
    addListeners();
  }

  private void loadPreferences() {
    loadCommonPreferences();
    loadUserPreferences();
  }

  private void initPreferences() {
    try {
      // Evaluated on the calling thread before the job is scheduled; the presence of this
      // directory in the plugin state location marks an already managed workspace.
      final boolean hasManagedSettings = DVTStartupPlugin.getDefault().getStateLocation().append("DVT-Settings")
          .toFile().exists();

      Job job = new Job("Restoring preferences") {
        @Override
        protected IStatus run(IProgressMonitor monitor) {
          // A workspace with no resource tree files is treated like a managed one: its instance
          // preferences are replaced from the stored layers.
          if (isNewWorkspace()) {
            // eclipse workspace without resources
            restoreManagedPreferences();
          } else {
            if (hasManagedSettings) {
              // workspace already managed
              restoreManagedPreferences();
            } else {
              // workspace not managed yet
              restoreUnmanagedPreferences();
            }
          }
          return Status.OK_STATUS;
        }
      };
      job.setPriority(Job.SHORT);
      // Marked as a system job, so it runs without appearing as a user job in the progress UI.
      job.setSystem(true);
      job.schedule();
    } catch (Exception e) {
      DVTLogger.INSTANCE.logError(e);
    }
  }

  private void addListeners() {
    // preShutdown always returns true, so shutdown is never vetoed; saving happens only after the
    // workbench has shut down.
    PlatformUI.getWorkbench().addWorkbenchListener(new IWorkbenchListener() {
      @Override
      public boolean preShutdown(IWorkbench workbench, boolean forced) {
        return true;
      }

      @Override
      public void postShutdown(IWorkbench workbench) {
        savePreferences();
      }
    });
  }

  /**
   * Example: instance X=1, common X=0, no user X; the first unmerge keeps X=1, and because the
   * user layer has no X the second keeps it too, so X=1 is reported as unsaved. The user layer
   * plays the common role in the second call, so values equal to it drop out.
   */
  public Properties getUnsavedPreferences() {
    // instance preferences
    Properties instancePreferences = getInstancePreferences();
    // instance user preferences = instance - common - user
    Properties unmanagedPreferences = unmergePreferences(instancePreferences, fCommonPreferences,
        fUserPreferences, true);
    // unsaved = instance user preferences - user
    Properties unsavedPreferences = unmergePreferences(unmanagedPreferences, fUserPreferences, null, false);
    // filtered
    return filterAndCopyPreferences(unsavedPreferences);
  }

  public boolean isNewWorkspace() {
    // listFiles returns null when this directory does not exist, which also counts as a new
    // workspace.
    File resourcesDir = ResourcesPlugin.getWorkspace().getRoot().getLocation()
        .append(".metadata/.plugins/org.eclipse.core.resources/.root").toFile();
    File[] treeFiles = resourcesDir.listFiles(file -> {
      String name = file.getName();
      return name.endsWith(".tree") && TREE_FILES.matcher(name).matches() && file.isFile();
    });
    return treeFiles == null || treeFiles.length == 0;
  }

  /**
   * Used on startup for new or already managed workspaces.
   * The instance preferences become common + user + excluded preferences.
   */
  private void restoreManagedPreferences() {
    // instance preferences
    Properties instancePreferences = getInstancePreferences();
    // excluded preferences
    Properties excludedPreferences = separateExcludedPreferences(instancePreferences);

    // set(common, user, excluded)
    setInstancePreferences(mergePreferences(mergePreferences(fCommonPreferences, fUserPreferences),
        excludedPreferences));
  }

  /**
   * Used on startup for existing workspaces that are not managed yet.
   * The user preferences are taken from the instance preferences and saved
   * into the user preferences file.
   */
  private void restoreUnmanagedPreferences() {
    // instance preferences
    Properties instancePreferences = getInstancePreferences();
    // excluded preferences
    Properties excludedPreferences = separateExcludedPreferences(instancePreferences);

    // user additional preferences
    // preferences from the instance with respect to the common and user preferences
    Properties instanceUserPreferences = unmergePreferences(instancePreferences, fCommonPreferences,
        fUserPreferences, true);
    // user = instance user preferences
    filterAndCopyPreferences(fUserPreferences, instanceUserPreferences);
    // save into file user = instance user preferences
    writeToUserPreferencesFile(fUserPreferences);

    // set(common, user, excluded)
    setInstancePreferences(mergePreferences(mergePreferences(fCommonPreferences, fUserPreferences),
        excludedPreferences));
  }

  /**
   * Called from postShutdown. Excluded keys are removed from the instance snapshot first, so they
   * never reach the user file.
   */
  public void savePreferences() {
    // instance preferences
    Properties instancePreferences = getInstancePreferences();
    // excluded preferences
    Properties excludedPreferences = separateExcludedPreferences(instancePreferences);

    // user additional preferences
    // preferences from the instance with respect to the common and user preferences
    Properties instanceUserPreferences = unmergePreferences(instancePreferences, fCommonPreferences,
        fUserPreferences, true);
    // load again the user preferences from the user preferences file
    Properties fileUserPreferences = filterAndCopyPreferences(readFromUserPreferencesFile());
    // merge only if the user file preferences are not equal to the
    // user session-preferences
    if (equalPreferences(fUserPreferences, fileUserPreferences) == false) {
      // user changes = instance user preferences - user preferences
      Properties unmergedUserPreferences = unmergePreferences(instanceUserPreferences, fUserPreferences, null,
          false);
      // new user preferences = file user preferences + user changes
      filterAndCopyPreferences(instanceUserPreferences,
          mergePreferences(fileUserPreferences, unmergedUserPreferences));
      // set(instance user, excluded)
      setInstancePreferences(mergePreferences(instanceUserPreferences, excludedPreferences));
    }
    // user = instance user preferences
    filterAndCopyPreferences(fUserPreferences, instanceUserPreferences);

    // save into file instance user preferences
    writeToUserPreferencesFile(instanceUserPreferences);
  }

  /**
   * Sizes must match and every key of a must compare equal through DVTSPreferencesMerger.equals; a
   * key missing from b gives null, which only equals null.
   */
  private boolean equalPreferences(Properties a, Properties b) {
    if (a == b) {
      return true;
    }
    if (a == null || b == null) {
      return false;
    }
    if (a.size() != b.size()) {
      return false;
    }
    for (Object key : a.keySet()) {
      String keyStr = (String) key;
      if (DVTSPreferencesMerger.equals(keyStr, a.getProperty(keyStr), b.getProperty(keyStr)) == false) {
        return false;
      }
    }
    return true;
  }

  /**
   * Always returns a new Properties object. Over the union of keys, a plain key takes the user
   * value if present, else the common one: common X=1 and user X=2 give X=2.
   */
  private Properties mergePreferences(Properties common, Properties user) {
    Properties result = new Properties();
    if (common == null || common.isEmpty()) {
      result.putAll(user);
      return result;
    }
    if (user == null || user.isEmpty()) {
      result.putAll(common);
      return result;
    }
    // compute keys
    HashSet<Object> keys = new HashSet<Object>();
    keys.addAll(common.keySet());
    keys.addAll(user.keySet());

    for (Object key : keys) {
      String keyStr = (String) key;
      result.setProperty(keyStr,
          DVTSPreferencesMerger.merge(keyStr, common.getProperty(keyStr), user.getProperty(keyStr)));
    }
    return result;
  }

  /**
   * Returns A - common - user
   */
  private Properties unmergePreferences(Properties preferences, Properties common, Properties user,
      boolean preferencesAreByScope) {
    // compute keys - all from preferences, common and
    // user
    HashSet<Object> keys = new HashSet<Object>();
    if (preferences != null) {
      keys.addAll(preferences.keySet());
    }
    if (common != null) {
      keys.addAll(common.keySet());
    }
    if (user != null) {
      keys.addAll(user.keySet());
    }

    Properties result = new Properties();

    for (Object key : keys) {
      String keyStr = (String) key;
      String defaultValue = null;
      if (preferencesAreByScope) {
        // Example: common X=a, instance has no X, default X=d; the plain unmerge returns d, so the
        // user layer records d over the common a.
        defaultValue = getDefaultScopeValue(keyStr);
      }
      String preferencesValue = preferences == null ? null : preferences.getProperty(keyStr);
      String commonValue = common == null ? null : common.getProperty(keyStr);
      String userValue = user == null ? null : user.getProperty(keyStr);
      String unmerged = DVTSPreferencesMerger.unmerge(keyStr, preferencesValue, defaultValue, commonValue,
          userValue);
      if (unmerged != null) {
        result.setProperty(keyStr, unmerged);
      }
    }
    return result;
  }

  private IEclipsePreferences getInstanceNode() {
    return getScopeNode(InstanceScope.SCOPE);
  }

  private IEclipsePreferences getDefaultNode() {
    return getScopeNode(DefaultScope.SCOPE);
  }

  /**
   * Looks up the scope by name under the preferences service root; returns null if that node is
   * not an IEclipsePreferences.
   */
  private IEclipsePreferences getScopeNode(String scopeName) {
    IEclipsePreferences rootNode = Platform.getPreferencesService().getRootNode();
    Preferences scopeRoot = rootNode.node(scopeName);
    if (scopeRoot instanceof IEclipsePreferences)
      return (IEclipsePreferences) scopeRoot;
    return null;
  }

  /**
   * Walks every node under the scope and strips the leading "/scope/" from each path, so a key in
   * node org.eclipse.ui is encoded in the same path-and-key form used by EXCLUDED_PREFERENCES.
   * Null values are skipped.
   */
  private Properties getScopePreferences(final IEclipsePreferences scopeNode) {
    final Properties scopePreferences = new Properties();
    if (scopeNode == null) {
      return scopePreferences;
    }

    try {
      scopeNode.accept(new IPreferenceNodeVisitor() {
        @Override
        public boolean visit(IEclipsePreferences node) throws BackingStoreException {
          String scopeNodeName = scopeNode.name();
          String nodeName = node.absolutePath();
          String instanceAlt = new StringBuilder().append('/').append(scopeNodeName).append('/').toString();
          if (nodeName.startsWith(instanceAlt)) {
            nodeName = nodeName.substring(scopeNodeName.length() + 2);
          }

          String[] keys = node.keys();
          for (String key : keys) {
            String value = node.get(key, null);
            if (value == null) {
              continue;
            }
            String prefKey = EclipsePreferences.encodePath(nodeName, key);
            scopePreferences.setProperty(prefKey, value);
          }

          return true;
        }
      });
    } catch (BackingStoreException e) {
      // ignore
    }
    return scopePreferences;
  }

  private Properties getInstancePreferences() {
    return getScopePreferences(getInstanceNode());
  }

  /**
   * Clears every instance node, then puts each entry back through its decoded node path, then
   * flushes. syncExec blocks the caller, either the restore job or the shutdown listener, until
   * the UI thread has run this. Nodes are cleared but not removed.
   */
  private void setInstancePreferences(final Properties preferences) {
    Runnable runnable = () -> {
      // clear instance
      IEclipsePreferences node = getInstanceNode();
      try {
        node.accept(new IPreferenceNodeVisitor() {
          @Override
          public boolean visit(IEclipsePreferences n) {
            try {
              n.clear();
            } catch (Exception e) {
              DVTLogger.INSTANCE.logError(e);
            }
            return true;
          }
        });
      } catch (Exception e) {
        // ignore
      }
      // save preferences
      for (Map.Entry<Object, Object> entry : preferences.entrySet()) {
        String value = (String) entry.getValue();
        if (value == null) {
          continue;
        }
        String[] components = EclipsePreferences.decodePath((String) entry.getKey());
        // Keys that do not decode into both a node path and a key are skipped instead of written.
        if (components[0] == null || components[1] == null) {
          continue;
        }
        node.node(components[0]).put(components[1], value);
      }
      try {
        node.flush();
      } catch (Exception e) {
        DVTLogger.INSTANCE.logError(e);
      }
    };
    // run synchronously on the UI thread
    Display.getDefault().syncExec(runnable);
  }

  /**
   * Returns null for keys that cannot be decoded or when the default scope is unavailable; unmerge
   * then has no default to fall back on.
   */
  private String getDefaultScopeValue(String key) {
    String[] components = EclipsePreferences.decodePath(key);
    if (components[0] == null || components[1] == null) {
      return null;
    }
    IEclipsePreferences node = getDefaultNode();
    if (node == null) {
      return null;
    }
    return node.node(components[0]).get(components[1], null);
  }

  /**
   * Mutates its argument: excluded entries are removed through the iterator and returned in a new
   * Properties.
   */
  private Properties separateExcludedPreferences(Properties preferences) {
    Properties result = new Properties();
    for (Iterator<Map.Entry<Object, Object>> iterator = preferences.entrySet().iterator(); iterator
        .hasNext();) {
      Map.Entry<Object, Object> entry = iterator.next();
      String key = (String) entry.getKey();
      if (EXCLUDED_PREFERENCES.contains(key)) {
        result.setProperty(key, (String) entry.getValue());
        iterator.remove();
      }
    }
    return result;
  }

  private Properties filterAndCopyPreferences(Properties source) {
    Properties result = new Properties();
    filterAndCopyPreferences(result, source);
    return result;
  }

  /**
   * Clears result before copying, so result and source must be different objects or the source is
   * emptied first. Drops excluded keys, keys containing a serialized class name, and, under the
   * plugin prefix with a non-empty value, macro or register values holding serialized classes and
   * separator keys not ending with the separator.
   */
  private void filterAndCopyPreferences(Properties result, Properties source) {
    result.clear();
    for (Map.Entry<Object, Object> entry : source.entrySet()) {
      String key = (String) entry.getKey();
      if (key == null || EXCLUDED_PREFERENCES.contains(key)) {
        continue;
      }
      String value = (String) entry.getValue();
      if (key.contains(VIPLUGIN_SERIALIZED_MACRO_TEXT_1)
          || key.contains(VIPLUGIN_SERIALIZED_MACRO_TEXT_2)
          || key.contains(VIPLUGIN_SERIALIZED_REGISTER_TEXT)
          || (key.startsWith(VIPLUGIN_PREFERENCES_PREFIX)
              && value != null && !value.isEmpty()
              && ((key.startsWith(VIPLUGIN_SERIALIZED_MACRO_PREFERENCES)
                  && (value.contains(VIPLUGIN_SERIALIZED_MACRO_TEXT_1)
                      || value.contains(VIPLUGIN_SERIALIZED_MACRO_TEXT_2)))
                  || (key.startsWith(VIPLUGIN_SERIALIZED_REGISTER_PREFERENCES)
                      && value.contains(VIPLUGIN_SERIALIZED_REGISTER_TEXT))
                  || (VIPLUGIN_SPECIAL_CHAR_SEPARATOR_PREFERENCES.contains(key)
                      && !value.endsWith(VIPLUGIN_SPECIAL_CHAR_SEPARATOR))))) {
        continue;
      }
      result.setProperty(key, (String) entry.getValue());
    }
  }

  /**
   * Files are merged in list order with each later file on the user side, so for plain keys the
   * last file wins: X=1 then X=2 gives X=2.
   */
  private void loadCommonPreferences() {
    Properties mergedCommonPreferences = readFromCommonPreferencesFile();
    filterAndCopyPreferences(fCommonPreferences, mergedCommonPreferences);
  }

  private void loadUserPreferences() {
    Properties userPreferences = readFromUserPreferencesFile();
    filterAndCopyPreferences(fUserPreferences, userPreferences);
  }

  private Properties readFromUserPreferencesFile() {
    return readPreferencesFromFile(DVTSFiles.PREFERENCES.getUserFile(true));
  }

  private Properties readFromCommonPreferencesFile() {
    return readPreferencesFromFiles(DVTSFiles.PREFERENCES.getCommonFiles(true));
  }

  private void writeToUserPreferencesFile(Properties preferences) {
    writePreferencesToFile(preferences, DVTSFiles.PREFERENCES.getUserFile(false));
  }

  private Properties readPreferencesFromFiles(List<File> files) {
    Properties result = new Properties();
    if (files == null) {
      return result;
    }
    for (File file : files) {
      result = mergePreferences(result, readPreferencesFromFile(file));
    }
    return result;
  }

  /**
   * A null, unreadable or oversized file, or a read error, yields empty or partly loaded
   * properties and a log entry instead of an exception.
   */
  private Properties readPreferencesFromFile(File file) {
    Properties properties = new Properties();
    if (file == null) {
      return properties;
    }
    if (!file.canRead()) {
      DVTLogger.INSTANCE.logInfo("Can't read " + file.getPath());
      return properties;
    }
    if (file.length() > MAX_PREFERENCES_SIZE) {
      DVTLogger.INSTANCE.logError("Preferences file '" + file.getAbsolutePath()
          + "' was ignored because it's larger than 32M!");
      return properties;
    }
    Reader input = null;
    try {
      input = new BufferedReader(new FileReader(file));
      properties.load(input);
    }catch (FileNotFoundException ex) {
      DVTLogger.INSTANCE.logError(ex);
    }
    catch (IOException ex) {
      DVTLogger.INSTANCE.logError(ex);
    } finally {
      if (input != null) {
        try {
          input.close();
        } catch (IOException ex) {
          // ignore
        }
      }
    }
    return properties;
  }

  /**
   * Properties.store writes a header comment plus one escaped key=value line per entry, escaping
   * line breaks inside values, so splitting on line breaks and sorting reorders whole entries and
   * gives a stable key order in the written file.
   */
  private void writePreferencesToFile(Properties preferences, File file) {
    try {
      StringWriter sw = new StringWriter();
      // store the preferences
      preferences.store(sw, null);
      // format the preferences file
      String[] preferencesLines = sw.toString().split("\\R");
      Arrays.sort(preferencesLines);
      // save the file
      Files.write(file.toPath(), Arrays.asList(preferencesLines), StandardCharsets.UTF_8);
    }catch (FileNotFoundException ex) {
      DVTLogger.INSTANCE.logError(ex);
    }
    catch (IOException ex) {
      DVTLogger.INSTANCE.logError(ex);
    }
  }

  /**
   * Creates missing parent directories and an empty file, then returns true only if the file is
   * writable; init stops on false.
   */
  private boolean createPreferencesFile(File file) {
    if (!file.exists()) {
      File parent = file.getParentFile();
      if (!parent.exists() && !parent.mkdirs()) {
        DVTLogger.INSTANCE.logInfo("Can't create " + parent.getPath());
        return false;
      }
      try {
        file.createNewFile();
      } catch (IOException e) {
        DVTLogger.INSTANCE.logInfo("Can't write " + file.getPath());
        return false;
      }
    }
    if (!file.canWrite()) {
      DVTLogger.INSTANCE.logInfo("Can't write " + file.getPath());
      return false;
    }
    return true;
  }

}

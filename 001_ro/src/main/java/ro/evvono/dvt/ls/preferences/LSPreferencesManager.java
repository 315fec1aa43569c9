/*
 * Receives the client's configuration JSON, keeps it as the current snapshot and pushes its values
 * into the general and per-language preference stores. updatePreferences first compares the
 * incoming JSON with the previous snapshot and stored values. It then replaces the snapshot,
 * copies every mapped key through PreferenceMapper and PreferenceValuesMapper, and applies the
 * nested objects that need hand handling, such as content filters, UML and typing transforms.
 * Dotted keys such as DVT.problems.maximumNumberOfDiagnostics are resolved by walking nested JSON
 * objects one segment at a time. Diagnostics or views are refreshed only when the relevant values
 * changed and no full build or restore is running.
 */
package ro.evvono.dvt.ls.preferences;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.regex.Pattern;

import org.eclipse.lsp4j.DidChangeConfigurationParams;

import ro.evvono.dvt.DVTPlugin;
import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.diagrams.wavedrom.WaveDromManager;
import ro.evvono.dvt.ls.LSManager;
import ro.evvono.dvt.ls.LServer;
import ro.evvono.dvt.ls.build.BuildUtils;
import ro.evvono.dvt.ls.build.DiagnosticsManager;
import ro.evvono.dvt.test.TestHelper;
import ro.evvono.dvt.ui.editor.formatter.preferences.CFPreferences;
import ro.evvono.dvt.ui.views.BuildEvents;
import ro.evvono.dvt.ui.views.DVTViewManager;
import ro.evvono.dvt.ui.views.ViewsUtils;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.edt.core.EDTPlugin;
import ro.evvono.edt.ui.editor.formatter.EFormattingPreferences;
import ro.evvono.vhdldt.core.VhdlPlugin;
import ro.evvono.vhdldt.ui.editor.formatter.VhdlFormattingPreferences;
import ro.evvono.vlogdt.core.VlogPlugin;
import ro.evvono.vlogdt.ui.editor.formatter.VlogFormattingPreferences;

/**
 * The LSPreferencesManager handles the preferences received from the LanguageClient through the
 * didChangeConfiguration notifications.
 */
public enum LSPreferencesManager {
  /**
   * The single shared instance; the snapshot in allPreferences lives on it between notifications.
   */
  INSTANCE;

  /**
   * Keys with a .systemVerilog. segment anywhere, e.g.
   * DVT.textEditor.systemVerilog.typing.automaticallyTransformText, count as
   * SystemVerilog-specific; the VHDL and e patterns below work the same way with .vHDL. and
   * .eLanguage..
   */
  private static final Pattern systemVerilogPattern = Pattern.compile(".*\\.systemVerilog\\..*");
  private static final Pattern vhdlPattern = Pattern.compile(".*\\.vHDL\\..*");
  private static final Pattern eLanguagePattern = Pattern.compile(".*\\.eLanguage\\..*");
  /**
   * The last configuration object received from the client. It is null until the first update, so
   * until then every lookup through getCurrentPreferenceValue yields null.
   */
  private JsonObject allPreferences;

  public void didChangeConfiguration(DidChangeConfigurationParams params) {
    // The settings are cast to a JsonObject, so the client must send an object as the settings
    // root.
    updatePreferences((JsonObject) params.getSettings());
  }

  public void updatePreferences(JsonObject vscodePreferences) {
    // Both change checks must run before allPreferences is replaced, because they read the
    // previous snapshot through getCurrentPreferenceValue; after the assignment, old and new would
    // be the same object.
    boolean contentFilterChanged = isContentFiltersChanged(vscodePreferences);
    boolean maxDiagnosticsChanged = isMaxDiagnosticsChanged(vscodePreferences);

    allPreferences = vscodePreferences;
    applyMappedPreferences();
    // Mapped preferences are stored first; the plugin-specific passes then read nested objects
    // from the same new snapshot.
    applyPluginPreferences();

    // While a full build or restore is in progress, the values are still stored, but no
    // diagnostics update or view refresh is triggered.
    if (BuildUtils.INSTANCE.checkBuildState(BuildUtils.BuildState.FULL_BUILD_IN_PROGRESS)
            || BuildUtils.INSTANCE.checkBuildState(BuildUtils.BuildState.RESTORE_IN_PROGRESS)) {
      return;
    }

    // Refreshes are skipped until the server is initialized, so a configuration received during
    // startup only updates the stores.
    if (maxDiagnosticsChanged && LServer.INSTANCE.isInitialized()) {
      DiagnosticsManager.INSTANCE.updateAllDiagnostics(false);
    }
    if (contentFilterChanged && LServer.INSTANCE.isInitialized()) {
      // This will cause the views to update if the content filters have changed
      DVTViewManager.getInstance().notifyBuildEvent(BuildEvents.GUI_FILTERS_PROJECT,
              LSManager.INSTANCE.getIProject(), ViewsUtils.allViewClassNames);
    }
  }

  /**
   * Applies every mapped vscode preference to the store of its language. Preferences that are not
   * specific to a language are also added to all language stores.
   */

  private void applyMappedPreferences() {
    // The set is the union of all four mapper tables, so each client key is visited once even if
    // several tables list it.
    for (String vscodePreference : PreferenceMapper.INSTANCE.getAllMappedVSCodePreferences()) {
      JsonElement receivedValue = getCurrentPreferenceValue(vscodePreference);
      // The name is looked up in the general table first, then in the SystemVerilog, VHDL and e
      // tables.
      String dvtPreference = PreferenceMapper.INSTANCE.getDVTPreferenceName(vscodePreference);
      LSPreferenceStore store = getStoreForPreference(vscodePreference);
      LanguageKind languageKind = getLanguageKindForPreference(vscodePreference);
      // A key missing from the client JSON, or under a missing parent object, resets the stored
      // value instead of keeping the old one. The stored value is false, "" or 0, not the default
      // itself. When the default is null or of another type, nothing is stored for that key.
      if (receivedValue == null) {
        // No value received, store an empty value of the default value's type
        Object defaultValue = LSPreferencesInitializer.INSTANCE.getDefaultValue(dvtPreference,
                languageKind);
        if (defaultValue instanceof Boolean) {
          storePreference(dvtPreference, vscodePreference, false, store);
        } else if (defaultValue instanceof String) {
          storePreference(dvtPreference, vscodePreference, "", store);
        } else if (defaultValue instanceof Integer) {
          storePreference(dvtPreference, vscodePreference, 0, store);
        }
      } else {
        if ("colorTheme".equals(dvtPreference)) {
          // Only a numeric theme value updates isDarkTheme; any other shape leaves the flag as it
          // was, but the SVG cache below is still cleared.
          if (receivedValue.isJsonPrimitive() && receivedValue.getAsJsonPrimitive().isNumber()) {
            int colorTheme = receivedValue.getAsJsonPrimitive().getAsInt();
            // 2 - Dark Color Theme
            boolean isDarkTheme = colorTheme == 2;
            DVTPlugin.getInstance().getLsPreferenceStore().setValue("isDarkTheme", isDarkTheme);
          }
          // force clean and re-build of all the images that can be rendered with WaveDrom
          WaveDromManager.getInstance().clearSvgPaths();
        }

        // The raw JSON is converted into the value written to the store, passing along the
        // language kind derived from the client key.
        Object dvtValue =
                PreferenceValuesMapper.INSTANCE.getDVTPreferenceValue(dvtPreference,
                        receivedValue, languageKind);
        storePreference(dvtPreference, vscodePreference, dvtValue, store);

      }
    }
  }

  /**
   * Each pass reads composite or nested values that the one-to-one name mapping does not cover.
   * The typing-transform pass runs once per language store.
   */
  private void applyPluginPreferences() {
    applyContentFilterPreferences();
    applyUmlDiagramPreferences();
    applyVerificationHierarchyPreferences();
    applyTypingTransformPreferences(VlogPlugin.getInstance().getLspStore());
    applyTypingTransformPreferences(VhdlPlugin.getInstance().getLsPreferenceStore());
    applyTypingTransformPreferences(EDTPlugin.getInstance().getLsPreferenceStore());
    applyRegistersPreferences();
    updateTestHelperPreferences();
    applyRefactoringPreferences();
    updateParallelParsingSpecificPreferences();
  }

  public void updateParallelParsingSpecificPreferences() {
    // This is read on every update regardless of test mode, unlike the settings in
    // updateTestHelperPreferences; a missing key gives false.
    TestHelper.setParallelParseTesting(getCurrentPreferenceValueAsBoolean("DVT.tests.testParallelParse"));
  }

  private void updateTestHelperPreferences() {
    // Test preferences are only applied in test mode
    if (!TestHelper.isTestMode()) {
      return;
    }

    // Missing keys read as false.
    boolean useIntMaxIssues = getCurrentPreferenceValueAsBoolean("DVT.tests.useMaxIntSemanticIssuesPerFile");
    boolean computeElaborationContext = getCurrentPreferenceValueAsBoolean("DVT.tests.computeElaborationContext");
    TestHelper.setUsingMaxIntSemanticIssuesPerFile(useIntMaxIssues);
    TestHelper.setComputeElaborationContextForProblems(computeElaborationContext);
  }

  /**
   * Writes the given count back into the stored snapshot at
   * DVT.workspaceSymbols.maximumNumberOfSymbols, so later reads of that key return it. It does
   * nothing before the first configuration arrives.
   */
  public void updateNumberOfSymbolsPreference(int maximumNumber) {
    if (allPreferences == null) {
      return;
    }

    String[] split = "DVT.workspaceSymbols.maximumNumberOfSymbols".split("\\.");
    if (split == null || split.length < 2) {
      return;
    }

    JsonElement currentElement = allPreferences;
    // Walks DVT and then workspaceSymbols. The last segment is added as a property, so only the
    // two parent objects must exist; if either is missing, the call has no effect. Each step casts
    // the found element to an object.
    for (int i = 0; i < split.length - 1; i++) {
      currentElement = ((JsonObject) currentElement).get(split[i]);
      if (currentElement == null) {
        return;
      }
    }
    ((JsonObject) currentElement).addProperty(split[split.length - 1], maximumNumber);
  }

  /**
   * Stores the value in the given store and, for preferences that are not language specific, in
   * all language preference stores.
   */


  private void storePreference(String dvtPreference, String vscodePreference, Object value,
                               LSPreferenceStore store) {

    // Only the multi-line assigns indentation key is rewritten, e.g. a client value of true is
    // stored as false. Its value must be a Boolean for the cast below.
    switch (vscodePreference) {
      case "DVT.textEditor.systemVerilog.formatting.indentation.indentMulti-lineAssigns": {
        // this preference is stored inverted
        boolean receivedValue = (boolean) value;
        value = !receivedValue;
        break;
      }
    }

    // The store passed in comes from getStoreForPreference, which uses the same three key tests as
    // the check below, so a language key lands in exactly one language store.
    store.storeValue(dvtPreference, value);

    // A general key thus ends up in four stores: the DVT store passed in plus the three language
    // stores.
    if (!isSystemVerilogPreference(vscodePreference) && !isVHDLPreference(vscodePreference) && !isEPreference(vscodePreference)) {
      //if preference is not a language specific preference it needs to be added to all language preference stores
      VlogPlugin.getInstance().getLspStore().storeValue(dvtPreference, value);
      VhdlPlugin.getInstance().getLsPreferenceStore().storeValue(dvtPreference, value);
      EDTPlugin.getInstance().getLsPreferenceStore().storeValue(dvtPreference, value);
    }
  }

  /**
   * The Content Filters preferences have to be handled separately since the DVT Predefined Filters
   * preference is a complex JSON object.
   */
  private void applyContentFilterPreferences() {
    // If the predefined-filters object is absent, the previous hide flags stay untouched. When it
    // is present, any library missing from it reads as false, so a library is hidden only when it
    // is explicitly true.
    JsonElement predefinedFilters = getCurrentPreferenceValue("DVT.contentFilters.predefined");
    if (predefinedFilters == null) {
      return;
    }

    // ovm filter
    JsonElement ovm = ((JsonObject) predefinedFilters).get("OVM Library");
    boolean ovmValue = ovm != null ? ovm.getAsBoolean() : false;
    DVTPlugin.getInstance().getLsPreferenceStore().setValue("guiFiltersHideOVMLibrary", ovmValue);

    // uvm filter
    JsonElement uvm = ((JsonObject) predefinedFilters).get("UVM Library");
    boolean uvmValue = uvm != null ? uvm.getAsBoolean() : false;
    DVTPlugin.getInstance().getLsPreferenceStore().setValue("guiFiltersHideUVMLibrary", uvmValue);

    // vmm filter
    JsonElement vmm = ((JsonObject) predefinedFilters).get("VMM Library");
    boolean vmmValue = vmm != null ? vmm.getAsBoolean() : false;
    DVTPlugin.getInstance().getLsPreferenceStore().setValue("guiFiltersHideVMMLibrary", vmmValue);

    // Xilinx Libraries filter
    JsonElement xlibs = ((JsonObject) predefinedFilters).get("Xilinx Libraries");
    boolean xlibsValue = xlibs != null ? xlibs.getAsBoolean() : false;
    DVTPlugin.getInstance().getLsPreferenceStore().setValue("guiFiltersHideXilinxLibraries", xlibsValue);

    // Precompiled Databases filter
    JsonElement dbs = ((JsonObject) predefinedFilters).get("Precompiled Databases");
    boolean dbsValue = dbs != null ? dbs.getAsBoolean() : false;
    DVTPlugin.getInstance().getLsPreferenceStore().setValue("guiFiltersHidePrecompiledDatabases", dbsValue);
  }

  private void applyUmlDiagramPreferences() {
    // The member-type flags are written only when the object is present; a missing member turns
    // its flag off.
    JsonElement memberTypesObject = getCurrentPreferenceValue("DVT.diagrams.uML.memberTypes");
    if (memberTypesObject != null) {
      // Events is written to uml_show_events and Fields to uml_show_fields.
      JsonElement events = ((JsonObject) memberTypesObject).get("Events");
      boolean eventsValue = events != null ? events.getAsBoolean() : false;
      DVTPlugin.getInstance().getLsPreferenceStore().setValue("umldiagrams.uml_show_events", eventsValue);

      JsonElement fields = ((JsonObject) memberTypesObject).get("Fields");
      boolean fieldsValue = fields != null ? fields.getAsBoolean() : false;
      DVTPlugin.getInstance().getLsPreferenceStore().setValue("umldiagrams.uml_show_fields", fieldsValue);

      JsonElement methods = ((JsonObject) memberTypesObject).get("Methods");
      boolean methodsValue = methods != null ? methods.getAsBoolean() : false;
      DVTPlugin.getInstance().getLsPreferenceStore().setValue("umldiagrams.uml_show_methods", methodsValue);
    }

    // These two filter settings come from top-level keys and are copied as strings, so they must
    // be JSON primitives for getAsString.
    JsonElement allDesignFilters = getCurrentPreferenceValue("allDesignDiagramsFilters");
    if (allDesignFilters != null) {
      DVTPlugin.getInstance().getLsPreferenceStore().setValue("diagramfilters.all_design_diagrams_filters",
              allDesignFilters.getAsString());
    }

    JsonElement allCHFilters = getCurrentPreferenceValue("allCHDiagramFilters");
    if (allCHFilters != null) {
      DVTPlugin.getInstance().getLsPreferenceStore().setValue("diagramfilters.all_ch_diagram_filters",
              allCHFilters.getAsString());
    }
  }

  private void applyRegistersPreferences() {
    // Stored as a string under the same key name the client uses.
    JsonElement addressBaseValue = getCurrentPreferenceValue("DVT.registers.addressRadix");
    if (addressBaseValue != null) {
      DVTPlugin.getInstance().getLsPreferenceStore().setValue("DVT.registers.addressRadix",
              addressBaseValue.getAsString());
    }
  }

  private void applyRefactoringPreferences() {
    // Stored as a Boolean under the same key name the client uses; absent means the old value
    // stays.
    JsonElement autoSaveValue = getCurrentPreferenceValue("files.refactoring.autoSave");
    if (autoSaveValue != null) {
      DVTPlugin.getInstance().getLsPreferenceStore().setValue("files.refactoring.autoSave",
              autoSaveValue.getAsBoolean());
    }
  }

  private void applyVerificationHierarchyPreferences() {
    // An absent object leaves both hierarchy-view flags unchanged; a missing member sets its flag
    // to false.
    JsonElement verificationHierarchyObject = getCurrentPreferenceValue("verificationhierarchyview");
    if (verificationHierarchyObject == null) {
      return;
    }

    JsonElement sortAlphabetically = ((JsonObject) verificationHierarchyObject)
            .get("sortAlphabetically");
    boolean sortAlValue = sortAlphabetically != null ? sortAlphabetically.getAsBoolean() : false;
    DVTPlugin.getInstance().getLsPreferenceStore().setValue("verificationhierarchyview.sortAlphabetically",
            sortAlValue);

    JsonElement showComponentsOnly = ((JsonObject) verificationHierarchyObject)
            .get("showComponentsOnly");
    boolean showComponentsValue = showComponentsOnly != null ? showComponentsOnly.getAsBoolean() : false;
    DVTPlugin.getInstance().getLsPreferenceStore().setValue("verificationhierarchyview.showComponentsOnly",
            showComponentsValue);
  }

  /**
   * The client key is chosen from the store's language kind. A null store, or a store of any other
   * kind, is skipped.
   */
  private void applyTypingTransformPreferences(LSPreferenceStore lsPreferenceStore) {
    if (lsPreferenceStore == null) {
      return;
    }

    String preferenceId = "";
    LanguageKind languageKind = lsPreferenceStore.getLanguageKind();
    if (LanguageKind.VLOG.equals(languageKind)) {
      preferenceId = "DVT.textEditor.systemVerilog.typing.automaticallyTransformText";
    } else if (LanguageKind.VHDL.equals(languageKind)) {
      preferenceId = "DVT.textEditor.vHDL.typing.automaticallyTransformText";
    } else if (LanguageKind.E.equals(languageKind)) {
      preferenceId = "DVT.textEditor.eLanguage.typing.automaticallyTransformText";
    } else {
      return;
    }

    JsonElement automaticTextTransformPreferences = getCurrentPreferenceValue(preferenceId);
    if (automaticTextTransformPreferences == null) {
      return;
    }

    // Each member of the client object is keyed by its label text; a missing member counts as
    // false.
    JsonElement dotDotJson = ((JsonObject) automaticTextTransformPreferences).get(".. to =>");
    boolean dotDotValue = dotDotJson != null ? dotDotJson.getAsBoolean() : false;

    JsonElement commaCommaJson = ((JsonObject) automaticTextTransformPreferences).get(",, to <=");
    boolean commaCommaValue = commaCommaJson != null ? commaCommaJson.getAsBoolean() : false;

    JsonElement semicolonJson = ((JsonObject) automaticTextTransformPreferences).get(";;; to :=");
    boolean semicolonValue = semicolonJson != null ? semicolonJson.getAsBoolean() : false;

    JsonElement whitespaceJson = ((JsonObject) automaticTextTransformPreferences).get("... and surround with spaces");
    boolean whitespaceValue = whitespaceJson != null ? whitespaceJson.getAsBoolean() : false;

    // The VHDL and SystemVerilog stores get all four flags, while the e store is written only the
    // semicolon and whitespace flags.
    if (LanguageKind.VHDL.equals(languageKind)) {
      lsPreferenceStore.setValue("typing.transform_dot_dot_to_assign", dotDotValue);
      lsPreferenceStore.setValue("typing.transform_comma_comma_to_assign", commaCommaValue);
      lsPreferenceStore.setValue("typing.transform_semicolon_to_assign", semicolonValue);
      lsPreferenceStore.setValue("typing.transform_whitespace", whitespaceValue);
    } else if (LanguageKind.VLOG.equals(languageKind)) {
      lsPreferenceStore.setValue("typing.transform_dot_dot_to_assign", dotDotValue);
      lsPreferenceStore.setValue("typing.transform_comma_comma_to_assign", commaCommaValue);
      lsPreferenceStore.setValue("typing.transform_semicolon_to_assign", semicolonValue);
      lsPreferenceStore.setValue("typing.transform_whitespace", whitespaceValue);
    } else if (LanguageKind.E.equals(languageKind)) {
      lsPreferenceStore.setValue("typing.transform_semicolon_to_assign", semicolonValue);
      lsPreferenceStore.setValue("typing.transform_whitespace", whitespaceValue);
    }
  }

  /**
   * @param newVscodePreferences The new preferences sent from the client through didChangeConfiguration.
   * @return True if the new max number of diagnostics is different from the previous one, false otherwise.
   */
  private boolean isMaxDiagnosticsChanged(JsonObject newVscodePreferences) {
    // The old value is read from the previous snapshot and the new one from the incoming JSON. A
    // missing or non-primitive value gives -1 on either side.
    int oldMaxDiagnostics = getCurrentPreferenceValueAsInt("DVT.problems.maximumNumberOfDiagnostics");
    int newMaxDiagnostics = getIntFromJson("DVT.problems.maximumNumberOfDiagnostics", newVscodePreferences);
    // An old value of -1 never counts as a change, as on the first configuration. For example, old
    // 100 and new 200 returns true; old -1 and new 200 returns false; old 100 and a missing new
    // value (-1) returns true.
    if (oldMaxDiagnostics == newMaxDiagnostics || oldMaxDiagnostics == -1) {
      return false;
    }
    return true;
  }

  /**
   * @param newVscodePreferences The new preferences sent from the client through didChangeConfiguration.
   * @return True if the value of the guiFilters or the DVTPredefinedFilters have changed, false otherwise.
   */
  private boolean isContentFiltersChanged(JsonObject newVscodePreferences) {
    // The enable flag is compared against the DVT store's guiFilters value, not against the old
    // snapshot; a missing new value counts as false.
    boolean oldGuiFilters = DVTPlugin.getInstance().getLsPreferenceStore().getBoolean(
            "guiFilters");
    boolean newGuiFilters = getBooleanFromJson("DVT.contentFilters.enable", newVscodePreferences);
    if (oldGuiFilters != newGuiFilters) {
      return true;
    }

    JsonElement oldPredifinedObject = getCurrentPreferenceValue("DVT.contentFilters.predefined");
    JsonElement newPredefinedObject = findJsonElement("DVT.contentFilters.predefined", newVscodePreferences);
    // The predefined object appearing or disappearing always counts as a change. When both sides
    // are objects, the five library flags are compared, with missing ones read as false. If either
    // side is present but not an object, no branch matches and the result is false.
    if (oldPredifinedObject == null && newPredefinedObject == null) {
      // none received
      return false;
    } else if (oldPredifinedObject != null && newPredefinedObject == null) {
      // received the clean (null) event after something existed
      return true;
    } else if (oldPredifinedObject == null && newPredefinedObject != null) {
      // if something arrives we want to be sure
      return true;
    } else if (oldPredifinedObject instanceof JsonObject && newPredefinedObject instanceof JsonObject) {
      boolean oldOVMLibrary = getBooleanFromJson("OVM Library", (JsonObject) oldPredifinedObject);
      boolean newOVMLibrary = getBooleanFromJson("OVM Library", (JsonObject) newPredefinedObject);
      if (oldOVMLibrary != newOVMLibrary) {
        return true;
      }

      boolean oldUVMLibrary = getBooleanFromJson("UVM Library", (JsonObject) oldPredifinedObject);
      boolean newUVMLibrary = getBooleanFromJson("UVM Library", (JsonObject) newPredefinedObject);
      if (oldUVMLibrary != newUVMLibrary) {
        return true;
      }

      boolean oldVMMLibrary = getBooleanFromJson("VMM Library", (JsonObject) oldPredifinedObject);
      boolean newVMMLibrary = getBooleanFromJson("VMM Library", (JsonObject) newPredefinedObject);
      if (oldVMMLibrary != newVMMLibrary) {
        return true;
      }

      boolean oldXLibraries = getBooleanFromJson("Xilinx Libraries", (JsonObject) oldPredifinedObject);
      boolean newXLibraries = getBooleanFromJson("Xilinx Libraries", (JsonObject) newPredefinedObject);
      if (oldXLibraries != newXLibraries) {
        return true;
      }

      boolean oldDBs = getBooleanFromJson("Precompiled Databases", (JsonObject) oldPredifinedObject);
      boolean newDBs = getBooleanFromJson("Precompiled Databases", (JsonObject) newPredefinedObject);
      if (oldDBs != newDBs) {
        return true;
      }
    }
    return false;
  }

  /**
   * Returns null for a missing key, or for one whose value is an object, an array or JSON null.
   */
  public String getCurrentPreferenceValueAsString(String preferenceKey) {
    JsonElement jsonElement = getCurrentPreferenceValue(preferenceKey);
    if (jsonElement == null || !(jsonElement.isJsonPrimitive())) {
      return null;
    }

    return jsonElement.getAsString();
  }

  /**
   * Returns -1 for a missing or non-primitive value, the same marker isMaxDiagnosticsChanged tests
   * for.
   */
  public int getCurrentPreferenceValueAsInt(String preferenceKey) {
    JsonElement jsonElement = getCurrentPreferenceValue(preferenceKey);
    if (jsonElement == null || !(jsonElement.isJsonPrimitive())) {
      return -1;
    }

    return jsonElement.getAsInt();
  }

  /**
   * The same lookup as getCurrentPreferenceValueAsInt, but against a given object; it is used to
   * read the incoming JSON before that JSON becomes current.
   */
  private int getIntFromJson(String preferenceKey, JsonObject preferences) {
    JsonElement jsonElement = findJsonElement(preferenceKey, preferences);
    if (jsonElement == null || !(jsonElement.isJsonPrimitive())) {
      return -1;
    }

    return jsonElement.getAsInt();
  }

  /**
   * Missing or non-primitive values read as false, so an absent filter compares equal to a
   * disabled one.
   */
  private boolean getBooleanFromJson(String preferenceKey, JsonObject preferences) {
    JsonElement jsonElement = findJsonElement(preferenceKey, preferences);
    if (jsonElement == null || !(jsonElement.isJsonPrimitive())) {
      return false;
    }
    return jsonElement.getAsBoolean();
  }

  public boolean getCurrentPreferenceValueAsBoolean(String preferenceKey) {
    JsonElement jsonElement = getCurrentPreferenceValue(preferenceKey);
    if (jsonElement == null || !(jsonElement.isJsonPrimitive())) {
      return false;
    }
    return jsonElement.getAsBoolean();
  }

  /**
   * Splits the key on dots and descends one object per segment, e.g. DVT.contentFilters.predefined
   * reads preferences.DVT.contentFilters.predefined. A missing segment gives null, which ends the
   * walk on the next step.
   */
  private JsonElement findJsonElement(String preferenceKey, JsonObject preferences) {
    if (preferenceKey == null || preferences == null) {
      return null;
    }

    JsonElement preferenceValue = preferences;
    String[] splitKey = preferenceKey.split("\\.");
    for (String key : splitKey) {
      if (preferenceValue instanceof JsonObject) {
        preferenceValue = ((JsonObject) preferenceValue).get(key);
      } else {
        return preferenceValue;
      }
    }
    return preferenceValue;
  }

  public JsonElement getCurrentPreferenceValue(String vscodePreference) {
    return findJsonElement(vscodePreference, allPreferences);
  }

  /**
   * Uses the same test order as getLanguageKindForPreference, so a key matching several patterns
   * goes to the SystemVerilog store first. Unmatched keys use the general DVT store.
   */
  private LSPreferenceStore getStoreForPreference(String vscodePreference) {
    if (isSystemVerilogPreference(vscodePreference)) {
      return VlogPlugin.getInstance().getLspStore();
    } else if (isVHDLPreference(vscodePreference)) {
      return VhdlPlugin.getInstance().getLsPreferenceStore();
    } else if (isEPreference(vscodePreference)) {
      return EDTPlugin.getInstance().getLsPreferenceStore();
    } else {
      return DVTPlugin.getInstance().getLsPreferenceStore();
    }
  }

  /**
   * @param dvtKey the key of the preference.
   * @return true if it is a SystemVerilog specific preference.
   */
  public boolean isSystemVerilogPreference(String dvtKey) {
    if (DVTStringUtil.matches2(systemVerilogPattern, dvtKey) ||
            "DVT.systemVerilog.refactoring.ignoreComments".equals(dvtKey)) {
      return true;
    }
    return false;
  }

  /**
   * @param dvtKey the key of the preference.
   * @return true if it is a VHDL specific preference.
   */
  public boolean isVHDLPreference(String dvtKey) {
    return DVTStringUtil.matches2(vhdlPattern, dvtKey);
  }

  /**
   * @param dvtKey the key of the preference.
   * @return true if it is an e Language specific preference.
   */
  public boolean isEPreference(String dvtKey) {
    return DVTStringUtil.matches2(eLanguagePattern, dvtKey);
  }

  /**
   * UNKNOWN marks general preferences; it is passed on to the default and value lookups for keys
   * outside the three languages.
   */
  public LanguageKind getLanguageKindForPreference(String vscodePreference) {
    if (isSystemVerilogPreference(vscodePreference)) {
      return LanguageKind.VLOG;
    } else if (isVHDLPreference(vscodePreference)) {
      return LanguageKind.VHDL;
    } else if (isEPreference(vscodePreference)) {
      return LanguageKind.E;
    } else {
      return LanguageKind.UNKNOWN;
    }
  }

  public CFPreferences getFormattingPreference(LanguageKind languageKind) {
    // Returns null for UNKNOWN or any kind other than the three languages.
    switch (languageKind) {
      case VLOG:
        return VlogFormattingPreferences.getInstance();
      case VHDL:
        return VhdlFormattingPreferences.getInstance();
      case E:
        return EFormattingPreferences.getInstance();
    }
    return null;
  }
}

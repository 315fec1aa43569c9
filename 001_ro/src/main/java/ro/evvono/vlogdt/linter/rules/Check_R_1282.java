/*
 * Reports each environment class whose component hierarchy reaches more than one distinct
 * configuration class. runCheck walks every class that project.getAllXVMSubClasses returns for the
 * project's environment class, skipping classes selected by the testbenchClassNamePattern
 * parameter. For each remaining class, collectConfigFields builds a map from configuration class
 * to the fields that hold it. It recurses through the classes of non-configuration fields, sharing
 * one visited set per environment, and folds the nested results in with mergeFieldMaps. When the
 * map has two or more keys, buildMessage lists every configuration class with its fields, and the
 * result is reported on the environment.
 */
package ro.evvono.vlogdt.linter.rules;

import java.text.MessageFormat;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.linter.base.annotations.CheckDescription;
import ro.evvono.vlogdt.linter.base.annotations.CheckID;
import ro.evvono.vlogdt.linter.base.annotations.CheckLabel;
import ro.evvono.vlogdt.linter.base.annotations.CheckName;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameterOverride;
import ro.evvono.vlogdt.linter.base.annotations.CheckReapplyDisable;
import ro.evvono.vlogdt.linter.base.annotations.CheckTitle;
import ro.evvono.vlogdt.linter.base.annotations.CheckVersion;
import ro.evvono.vlogdt.linter.base.annotations.RuleLabel;
import ro.evvono.vlogdt.linter.utils.LintUtils;
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfFileDef;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.RfTypesResolver;

/**
 * Checks that a component instance may be with one or no configuration
 * object associated
 *
 */

@CheckVersion("23.2.26")
@CheckID("R.1282")
@CheckName("R.1282")
@CheckLabel(labels = {RuleLabel.ARCHITECTURE, RuleLabel.COMPONENT, RuleLabel.CONFIG_OBJECT, RuleLabel.VERIFICATION})
@CheckTitle("A component instance may be with one or no configuration object")
@CheckDescription("A component instance may be associated with one configuration object" +
  " or with no configuration object, and several component instances may be associated" +
  " with the same configuration object" +
  "\n\n" +
  "Examples:\n" +
  "\n" +
  "class my_agent extends uvm_agent;\n" +
  "\tmy_config configobj;\n" +
  "endclass\n" +
  "\n" +
  "class my_other agent extends uvm_agent;\n" +
  "\tmy_other_config config2;\n" +
  "endclass\n" +
  "\n" +
  "class my_env extends uvm_env\n" +
  "\tmy_config env_config;\n" +
  "\tmy_agent agent1; // allowed\n" +
  "\tmy_other_agent agent2; // not allowed - the verification hierarchy of the environment 'my_env' would be using two different types of configuration objects\n" +
  "endclass\n" +
  "\n" +
  "Check supports pre-waiving.")
@CheckReapplyDisable
@CheckParameterOverride(name = "testbenchClassNamePattern", isVisible = true)
public class Check_R_1282 extends AbstractConfigClassCheck {

  // Classes picked by the testbenchClassNamePattern parameter. The field is refilled on every
  // runCheck and is used only to leave those classes out of the environment scan.
  Collection<RfClass> testbenchClasses;

  // MessageFormat pattern. The doubled quotes print as single quotes, {0} takes the environment's
  // full name, and {1} takes the per-configuration listing built in buildMessage.
  private static final String MULTIPLE_CONFIG_MESSAGE = "Environment ''{0}'' is associated with more than one configuration object:\n{1}";

  public Check_R_1282(OVMProject project, OVMComplianceCategory category) {
    super(project, category);
  }

  @Override
  public void runCheck() {
    super.runCheck();
    RfClass envClass = project.envClass;
    // Read before the null test, so the field is set even when no environment class exists.
    testbenchClasses = getClassesByParam("testbenchClassNamePattern").values();
    if (envClass == null) {
      return;
    }
    for (RfClass reflectionClass : project.getAllXVMSubClasses(envClass)) {
      if (testbenchClasses.contains(reflectionClass)) {
        continue;
      }
      // A fresh visited set for each environment, so a class already reached from one environment
      // is still explored for the next one.
      Map<RfClass, Set<RfField>> configFields = collectConfigFields(reflectionClass, new HashSet<>());
      // Counts distinct configuration classes, not fields. In the description example, env_config
      // and agent1's configobj are both typed my_config and give one key. agent2's my_other_config
      // adds a second key, which raises the hit.
      if (configFields.keySet().size() > 1) {
        String message = buildMessage(reflectionClass, configFields);

        addHit(reflectionClass.getNamedElement(), message);
      }
    }
  }

  // Returns the configuration classes reachable from rootClass through its fields, each mapped to
  // the fields typed with it, in discovery order. A field whose class is not a valid configuration
  // class is followed recursively, so the configuration fields of nested components are attributed
  // to the root.
  private Map<RfClass, Set<RfField>> collectConfigFields(RfClass rootClass, Set<RfClass> visitedClasses) {
    // Marked before any early return, so a chain of fields leading back to this class is skipped
    // later instead of recursing forever.
    visitedClasses.add(rootClass);
    Map<RfClass, Set<RfField>> configElements = new LinkedHashMap<>();
    // A waived file contributes nothing, neither its own fields nor anything nested below them.
    if (isFileExcluded(rootClass.getFile())) {
      return configElements;
    }

    // SHOW_PRIVATE includes private members. A null result means there is nothing to scan and
    // yields the empty map.
    List<RfField> fields = rootClass
      .getFieldsWithPrefix("", 2, 1, IRfNamedElement.AccessModifier.SHOW_PRIVATE);
    if (fields == null) {
      return configElements;
    }
    for (RfField field : fields) {
      RfClass config = LintUtils.resolveFieldClass(field, RfTypesResolver.forProject(rootClass, rootClass.getRfProject(), 6));
      checkTimeout();
      // Skips fields with no resolved class, library (OVM) classes, and classes already visited in
      // this walk. The last test stops cycles and repeated descent into the same class.
      if (config == null || project.isOVMElement(config.getNamedElement()) || visitedClasses.contains(config)) {
        continue;
      }
      // Configuration classes are leaves: the field is grouped under its class, and the class's
      // own fields are not explored.
      if(isValidConfigClass(config)) {
        Set<RfField> reflectionFields = configElements.get(config);
        if (reflectionFields == null) {
          reflectionFields = new LinkedHashSet<>();
          configElements.put(config, reflectionFields);
        }
        reflectionFields.add(field);
      } else {
        // Any other class, such as an agent type, is descended into with the same visited set, and
        // its findings are merged into this level's map.
        Map<RfClass, Set<RfField>> newNestedConfigFields = collectConfigFields(config, visitedClasses);
        configElements = mergeFieldMaps(configElements, newNestedConfigFields);
      }
    }
    return configElements;
  }

  // Adds each class's fields from elementsToAdd into elementsUpdated, creating a set for classes
  // not yet present. The first map is modified in place and returned, and duplicate fields
  // collapse in the LinkedHashSet.
  private Map<RfClass, Set<RfField>> mergeFieldMaps(Map<RfClass, Set<RfField>> elementsUpdated, Map<RfClass, Set<RfField>> elementsToAdd) {
    for (Map.Entry<RfClass, Set<RfField>> entry : elementsToAdd.entrySet()) {
      RfClass reflectionClass = entry.getKey();
      Set<RfField> elements = entry.getValue();

      Set<RfField> existingElements = elementsUpdated.get(reflectionClass);
      if (existingElements == null) {
        existingElements = new LinkedHashSet<>();
        elementsUpdated.put(reflectionClass, existingElements);
      }
      existingElements.addAll(elements);
    }

    return elementsUpdated;
  }

  /**
   * Builds the message to be displayed for the check
   */
  private String buildMessage(RfNamedElement element, Map<RfClass, Set<RfField>> fields) {
    // Each configuration class gets a header line, followed by one indented line per field that
    // links to its file and line.
    StringBuilder b = new StringBuilder();
    for (Map.Entry<RfClass, Set<RfField>> entry : fields.entrySet()) {
      RfClass config = entry.getKey();
      Set<RfField> reflectionFields = entry.getValue();

      b.append(" '").append(config.getNamedElement().getFullName()).append("' instances:")
          .append("\n");

      for (RfField field : reflectionFields) {
        RfFileDef fileDef = field.getFile();
        // Fields without a file or parser path are left out of the listing, while their class
        // header is still printed.
        if(fileDef == null) {
          continue;
        }
        ParserPath parserPath = fileDef.getParserPath();
        if(parserPath == null) {
          continue;
        }
        String msg = new StringBuilder("  '").append(field.getName()).append("'")
                .append(createLink(
                        new StringBuilder(" at line ").append(field.getLine()).append(" of ")
                                .append(LintUtils.getFileName(parserPath.toString())).toString(),
                        parserPath.toString(), field.getLine()))
                .append("\n").toString();
        b.append(msg);
      }
    }
    // MessageFormat does not reparse argument values, so the single quotes inside the listing
    // print unchanged.
    String result = MessageFormat.format(MULTIPLE_CONFIG_MESSAGE,
      element.getNamedElement().getFullName(),
      b.toString());
    // Drops the newline left by the last field line, so the message ends on text.
    if (result.endsWith("\n")) {
      result = result.substring(0, result.length() - 1);
    }
    return result;
  }

  // A class without a file is never treated as waived. Otherwise the project's waivers decide
  // whether its path is waived for this check.
  private boolean isFileExcluded(RfFileDef file) {
    if(file == null) {
      return false;
    }
    return project.getProjectWaivers().isPathWaived(file.getParserPath(), this);
  }
}

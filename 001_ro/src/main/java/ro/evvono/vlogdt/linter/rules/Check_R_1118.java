package ro.evvono.vlogdt.linter.rules;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMComplianceCheck;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.linter.base.annotations.CheckDescription;
import ro.evvono.vlogdt.linter.base.annotations.CheckID;
import ro.evvono.vlogdt.linter.base.annotations.CheckLabel;
import ro.evvono.vlogdt.linter.base.annotations.CheckName;
import ro.evvono.vlogdt.linter.base.annotations.CheckTitle;
import ro.evvono.vlogdt.linter.base.annotations.CheckVersion;
import ro.evvono.vlogdt.linter.base.annotations.RuleLabel;
import ro.evvono.vlogdt.model.reflection.ImportInfo;
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfFileDef;
import ro.evvono.vlogdt.model.reflection.RfModule;
import ro.evvono.vlogdt.model.reflection.RfPortDef;
import ro.evvono.vlogdt.model.reflection.RfProject;

/**
 * R.1118 Import declarations in modules must be before parameters and port lists
 * <p>
 * This rule flags any import that is not declared before parameters and port lists inside a non-ANSI module.
 * <p>
 * Example:
 * <pre>
 * module m1 (input_port, output_port);
 *   import package_0::*; // allowed
 *   input input_port;
 *   output output_port;
 *   parameter size = 8;
 *   import package_1::*; // not allowed
 * endmodule
 * </pre>
 * <p>
 * Check supports pre-waiving.
 * 
 *
 */
@CheckVersion("22.1.1")
@CheckID("R.1118")
@CheckName("R.1118")
@CheckLabel(labels = {RuleLabel.MODULE, RuleLabel.IMPORT, RuleLabel.PARAMETER, RuleLabel.PORT })
@CheckTitle("Import declarations in modules must be before parameters and port lists")
@CheckDescription("This rule flags any import that is not declared before parameters and port lists inside a non-ANSI module.\n" +
                  "\n" +
                  "Example:\n" +
                  "\n" +
                  "module m1 (input_port, output_port);\n" +
                  "  import package_0::*; // allowed\n" +
                  "  input input_port;\n" +
                  "  output output_port;\n" +
                  "  parameter size = 8;\n" +
                  "  import package_1::*; // not allowed\n" +
                  "endmodule\n" +
                  "\n" +
                  "\n" +
                  "Check supports pre-waiving.")
public class Check_R_1118 extends OVMComplianceCheck {
  
  // toString is lowercased so messages read "declared after port" or "declared after parameter".
  enum FieldType {
    PARAMETER,
    PORT;

    @Override
    public String toString() {
      return name().toLowerCase();
    }

  }

  public Check_R_1118(OVMProject project, OVMComplianceCategory category) {
    super(project, category);
  }

  private static class ModuleFieldInfo {
    
    private FieldType type;
    private int offset;
    private int line;
    private String name;
    private ParserPath path;

    public ModuleFieldInfo(FieldType type, String name, int offset, int line, ParserPath path) {
      this.type = type;
      this.offset = offset;
      this.line = line;
      this.name = name;
      this.path = path;
    }

    public int getOffset() {
      return offset;
    }

    public int getLine() {
      return line;
    }

    public String getName() {
      return name;
    }

    public ParserPath getPath() {
      return path;
    }

    public FieldType getType() {
      return type;
    }

  }

  @Override
  public void runCheck() {
    RfProject rfProject = project.getRfProject();
    if (rfProject == null) {
      return;
    }
    rfProject.accept(element -> {
      if (element == null) {
        return true;
      }
      if (!(element instanceof RfModule)) {
        return true;
      }

      RfModule module = (RfModule) element;

      // ANSI modules declare ports and parameters in the header, so only non-ANSI modules can have
      // body declarations placed before imports.
      if (!module.isNonAnsi()) {
        // only non ansi modules are accounted for
        return true;
      }

      // run3() runs only for non-ANSI modules; earlier returns skip it.
      checkTimeout();
      RfFileDef file = element.getFile();
      if (file == null) {
        return true;
      }
      
      // A null file path counts as excluded, same as a waived one.
      if (isExcluded(file.getParserPath())) {
        return true;
      }

      List<ImportInfo> allImportDeclarations = element.getAllImportDeclarations();
      if (allImportDeclarations == null || allImportDeclarations.isEmpty()) {
        // no imports in this module, nothing to check
        return true;
      }

      List<ModuleFieldInfo> fieldList = new ArrayList<>();

      var localPorts = module.getLocalPorts();
      if (localPorts != null && !localPorts.isEmpty()) {
        // Ports written in the header port list are filtered out; only body declarations such as
        // "input input_port;" are compared with the imports.
        fieldList.addAll(localPorts
            .stream()
            .flatMap(p -> p.getDeclarations().stream())
            .filter(p -> {
              if (p instanceof RfPortDef) {
                return !((RfPortDef) p).isInListOfPorts();
              }
              return true;
            })
            .map(p -> {
              return new ModuleFieldInfo(FieldType.PORT, p.getName(), p.getStartOffset(), p.getStartLine(), p.getParserPath());
            })
            .collect(Collectors.toList()));
      }

      var localParameters = module.getLocalParameters();

      if (localParameters != null && !localParameters.isEmpty()) {
        // Parameters filtered here are those in the #( ) parameter port list; the filter runs on
        // the parameter before flattening its declarations.
        fieldList.addAll(localParameters
            .stream()
            .filter(p -> {
              if (p instanceof RfField) {
                return !p.isInParameterPortList();
              }
              return true;
            })
            .flatMap(p -> p.getDeclarations().stream())
            .map(p -> {
              return new ModuleFieldInfo(FieldType.PARAMETER, p.getName(), p.getStartOffset(), p.getStartLine(), p.getParserPath());
            })
            .collect(Collectors.toList()));
      }

      if (fieldList.isEmpty()) {
        return true;
      }

      for (ImportInfo importInfo : allImportDeclarations) {
        for (ModuleFieldInfo fieldInfo : fieldList) {
          // Fields are not sorted, so the reported field is the first offending one in list order,
          // with ports before parameters, not the earliest in the source.
          if (isImportAfterField(importInfo, fieldInfo, module)) {
            // possible violation, create hit
            addHit(importInfo.getParserPath(), importInfo.getLine(), buildMessage(module, importInfo, fieldInfo), null);
            // consider only the first declaration that infringes the rule for the same import declaration
            break;
          }
        }
      }

      return true;
    });
  }

  private String buildMessage(RfModule module, ImportInfo importInfo, ModuleFieldInfo fieldInfo) {
    StringBuilder fieldMessage = new StringBuilder();
    fieldMessage.append("Import '");
    fieldMessage.append(importInfo.getPackageName());
    fieldMessage.append("' inside module '");
    fieldMessage.append(module.getName());
    fieldMessage.append("' is declared after ");
    fieldMessage.append(fieldInfo.getType());
    fieldMessage.append(" '");
    fieldMessage.append(fieldInfo.getName());
    fieldMessage.append("' ");
    fieldMessage.append(
        createLink("defined at line " + fieldInfo.getLine() + " in file '" + fieldInfo.getPath() + "'", fieldInfo.getPath().toString(), fieldInfo.getLine()));
    fieldMessage.append("!");
    return fieldMessage.toString();
  }

  public boolean isImportAfterField(ImportInfo importInfo, ModuleFieldInfo moduleFieldInfo, RfModule module) {
    ParserPath importPath = importInfo.getParserPath();
    ParserPath modulePath = moduleFieldInfo.getPath();

    // Offsets are only comparable within one file; different files go through the include-line
    // mapping below.
    if (importPath.equals(modulePath)) {
      // easy case: the import declaration and the port or parameter definition are in the same file, just compare the offsets
      if (importInfo.getOffset() > moduleFieldInfo.getOffset()) {
        return true;
      }
      return false;
    }

    return hasOrderConflict(importInfo, moduleFieldInfo, module, importPath, modulePath);
  }

  private boolean hasOrderConflict(ImportInfo importInfo, ModuleFieldInfo moduleFieldInfo, RfModule module, ParserPath importPath, ParserPath modulePath) {

    // Lines here are positions in the module file, so include points and the module span share one
    // coordinate system.
    ParserPath moduleFilePath = module.getFile().getParserPath();
    int moduleStartLine = module.getLine();
    int moduleEndLine = module.getEndLine();

    // Maps a file that includes others to each included file and the lines where it is included; a
    // file included several times has several lines.
    Map<ParserPath, ? extends Map<ParserPath, List<Integer>>> includeLines = project.getAllFilesWithIncludes();

    Map<ParserPath, List<Integer>> map = includeLines.get(moduleFilePath);
    if (map == null || map.isEmpty()) {
      // no include points for this module file
      return false;
    }

    // search include paths
    List<Integer> importLines = map.get(importPath);
    List<Integer> moduleElementLines = map.get(modulePath);

    // Despite the similar names, the first flag tells whether the port or parameter sits in the
    // module file and the second whether the import does.
    boolean isInModuleFiltPath = moduleFilePath.equals(modulePath);
    boolean isInModuleFilePath = moduleFilePath.equals(importPath);
    if (!isInModuleFilePath && isInModuleFiltPath) {
      if (importLines == null) {
        // the import file is not included in the module file, no possibility for a conflict
        return false;
      }
      // the import is defined in another file, other than the module file, but the element is defined inside the module file
      for (Integer importLine : importLines) {
        // Example: module spanning lines 10 to 40, port on line 12, import file included at line
        // 20: the include is inside the module and after the port, so it conflicts.
        if ((moduleEndLine >= importLine && importLine >= moduleStartLine) && (importLine > moduleFieldInfo.getLine())) {
          return true;
        }
      }
    } else if (isInModuleFilePath && !isInModuleFiltPath) {
      if (moduleElementLines == null) {
        // the element file is not included in the module file, no possibility of conflict
        return false;
      }
      // the import is defined in the module file, but the element is defined in another file
      for (Integer moduleElementLine : moduleElementLines) {
        // The element file's include line is compared with the import's own line, e.g. import at
        // line 25 after an include at line 15 is a conflict.
        if ((moduleEndLine >= moduleElementLine && moduleElementLine >= moduleStartLine) && (importInfo.getLine() > moduleElementLine)) {
          return true;
        }
      }
    } else if (!isInModuleFilePath && !isInModuleFiltPath) {
      if ((importLines == null) || (moduleElementLines == null)) {
        // the import file or the element file is not included in the module file, no possibility of conflict
        return false;
      }
      // both import and element are defined in another file
      for (Integer importLine : importLines) {
        // Every pair of include points is tried, so a file included several times conflicts if any
        // pair inside the module puts the import after the element.
        for (Integer moduleElementLine : moduleElementLines) {
          // check for moduleEndLine >= line of import/module def >= moduleStartLine
          if (moduleEndLine >= importLine && importLine >= moduleStartLine) {
            if (moduleEndLine >= moduleElementLine && moduleElementLine >= moduleStartLine) {
              // both import and element are in between module declaration, so the error exists if import line is > than module element line
              if (importLine > moduleElementLine) {
                return true;
              }
            }
          }
        }
      }
    } else { //(isInModuleFilePath && isInModuleFiltPath)
      // both the import and the element are declared in the module file, which is handled by the offset comparison
      return false;
    }

    return false;
  }

  public boolean isExcluded(ParserPath path) {
    if (path == null) {
      return true;
    }
    if (project.getProjectWaivers().isPathWaived(path, this)) {
      return true;
    }

    return false;
  }
}

package ro.evvono.vlogdt.linter.guidelines;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.dvt.utils.DVTUtilsCommon;
import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMComplianceCheck;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.linter.base.annotations.CheckDescription;
import ro.evvono.vlogdt.linter.base.annotations.CheckID;
import ro.evvono.vlogdt.linter.base.annotations.CheckName;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameter;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameterRequired;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameterType;
import ro.evvono.vlogdt.linter.base.annotations.CheckTitle;
import ro.evvono.vlogdt.linter.base.annotations.CheckVersion;
import ro.evvono.vlogdt.linter.utils.LintUtils;
import ro.evvono.vlogdt.linter.utils.OVMUtils;
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfForwardTypedef;
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.RfStruct;
import ro.evvono.vlogdt.model.reflection.RfTypeAlias;
import ro.evvono.vlogdt.parser.VlogMacroInfo;
import ro.evvono.vlogdt.parser.VlogMacroParameter;

/**
 * Generates a file that contains the UVM IEEE API.
 * Used by the R.1000 rule.
 */
@CheckVersion(value = "")
@CheckID(value = "VERISSIMO_INTERNAL_IEEE_RULE")
@CheckName(value = "VERISSIMO_INTERNAL_IEEE_RULE")
@CheckTitle(value = "Generate UVM IEEE API details file")
@CheckDescription(value = "This rule generates a file containing the UVM IEEE API for R.1000 rule. It needs to be run on an (correctly) annotated UVM IEEE library.")
public class CheckUVMIEEEAPIGenerator extends OVMComplianceCheck {

  @CheckParameter(name = "outputFilePath", type = CheckParameterType.STRING,
      required = CheckParameterRequired.MANDATORY, defaultValue = "", description = "Path to the location of the output file where the API will be dumped.")
  private String outputFilePath;

  private Set<String> deprecatedMacros;
  private Set<String> deprecatedElements;
  private Set<String> deprecatedClasses;
  private Set<String> deprecatedFunctions;
  private Set<String> deprecatedFields;

  /**
   * Constructor
   * 
   * @param ovmProject
   *          The OVM project
   * @param category
   *          The rule category
   */
  public CheckUVMIEEEAPIGenerator(OVMProject ovmProject, OVMComplianceCategory category) {
    super(ovmProject, category);
  }

  @Override
  public void runCheck() {
    // The sets are rebuilt on every run so a repeated run does not keep entries from an earlier
    // one.
    deprecatedMacros = new HashSet<>();
    deprecatedElements = new HashSet<>();
    deprecatedClasses = new HashSet<>();
    deprecatedFunctions = new HashSet<>();
    deprecatedFields = new HashSet<>();

    if (!onElement()) {
      // Every deprecated flag below is looked up in these sets, so if the resource cannot be read
      // no file is written and a single failure is reported instead.
      addHit(new ParserPath("none"), 0, "Error during deprecated API collecting.",
          null);
      return;
    }

    StringBuilder sb = new StringBuilder();

    // 1. Append all macros
    List<VlogMacroParameter> params;
    // Each macro yields one space-separated header line, then one comma-separated line per
    // parameter. For example, a macro with two parameters gives "0 name d c a 0 n 2" followed by
    // parameter lines with index 0 and 1.
    for (VlogMacroInfo macro : project.getAllMacros()) {
      params = null;
      if (macro.getMacroText() != null) {
        params = macro.getMacroText().getMacroParameters();
      }
      // A null or empty parameter list both give 0 here, but only a null list skips the parameter
      // loop.
      int paramsNr = 0;
      if (params != null && !params.isEmpty()) {
        paramsNr = params.size();
      }
      // Every element kind uses Check_R_1000.qualifierDepth, so the names written here
      // match the names the R.1000 rule builds when it reads this file.
      String qualifiedName = macro.getQualifiedName((IRfScopeElement) null, (ElementPath) null,
          Check_R_1000.qualifierDepth);

      // 0 is for macros
      sb.append(0 + " ");
      // Macro name
      sb.append(qualifiedName + " ");
      // Macro is deprecated?
      sb.append(isDeprecated(0, qualifiedName) == true ? "1 " : "0 ");
      // Macro is contributed?
      sb.append(isContribComment(macro.getComment()) == true ? "1 " : "0 ");
      // Macro is accellera?
      sb.append(isAccelleraComment(macro.getComment()) == true ? "1 " : "0 ");
      // Macro is factory?
      sb.append("0 ");
      // Macro is not ieee?
      sb.append(isNotIeeeComment(macro.getComment()) == true ? "1 " : "0 ");
      // Macro nr of parameters.
      sb.append(paramsNr + " ");

      sb.append("\n");

      if (params == null) {
        continue;
      }

      int index = 0;
      for (VlogMacroParameter parameter : params) {
        // 0 is for macros
        sb.append("0, ");
        // Macro name
        sb.append(qualifiedName + ", ");
        // Parameter index
        sb.append(index + ", ");
        // Parameter name
        sb.append(parameter.getName() + ", ");
        // Parameter type
        sb.append("null, ");
        // Parameter have default value
        sb.append(parameter.getValue() != null ? "1, " : "0, ");
        sb.append("\n");
        index++;
      }
    }

    // 2. Append all typedefs
    for (RfNamedElement namedElement : project.getAllTypedefs()) {
      // Forward typedefs and typedefs named "type_id" are never written.
      if (namedElement instanceof RfForwardTypedef) {
        continue;
      }
      if (namedElement.getName().equals("type_id")) {
        continue;
      }
      String qualifiedName = namedElement.getQualifiedName((IRfScopeElement) null, (ElementPath) null,
          Check_R_1000.qualifierDepth);
      // 1 is for typedefs
      sb.append(1 + " ");
      // Type name
      sb.append(qualifiedName + " ");
      // Typedef is deprecated?
      sb.append(isDeprecated(1, qualifiedName) == true ? "1 " : "0 ");
      // Typedef is contributed?
      sb.append(isContribComment(namedElement.getComment()) == true ? "1 " : "0 ");
      // Typedef is accellera?
      sb.append(isAccelleraComment(namedElement.getComment()) == true ? "1 " : "0 ");
      // Typedef is factory?
      sb.append("0 ");
      // Typedef is not ieee?
      sb.append(isNotIeeeComment(namedElement.getComment()) == true ? "1 " : "0 ");
      // Typedef nr of parameters (always is 0)
      sb.append("0 ");
      sb.append("\n");

    }

    // 3. Add all classes
    for (RfClass rfClass : project.getRfProject().getAllClasses()) {
      int paramsNr = 0;
      // Get all parameters
      List<RfField> rfFields = rfClass.getParametersWithPrefix("", 384, 2, 1);
      List<RfField> parameters = new ArrayList<RfField>();
      for (RfField rfField : rfFields) {
        if (!rfField.isInParameterPortList()) {
          continue;
        }
        parameters.add(rfField);
      }
      if (!parameters.isEmpty()) {
        paramsNr = parameters.size();
      }

      String qualifiedName = rfClass.getQualifiedName((IRfScopeElement) null, (ElementPath) null,
          Check_R_1000.qualifierDepth);
      // 2 is for classes
      sb.append(2 + " ");
      // Class name
      sb.append(qualifiedName + " ");
      // Class is deprecated?
      sb.append(isDeprecated(2, qualifiedName) == true ? "1 " : "0 ");
      // Class is contributed?
      sb.append(isContribComment(rfClass.getComment()) == true ? "1 " : "0 ");
      // Class is accellera?
      sb.append(isAccelleraComment(rfClass.getComment()) == true ? "1 " : "0 ");
      // Class is factory?
      sb.append("0 ");
      // Class is not ieee?
      sb.append(isNotIeeeComment(rfClass.getComment()) == true ? "1 " : "0 ");
      // Class nr of parameters
      sb.append(paramsNr + " ");
      sb.append("\n");

      int index = 0;
      for (RfField rfField : parameters) {

        if (rfField == null || rfField.getDataType() == null) {
          continue;
        }
        String typeString = rfField.getDataType().toString();
        // For a type parameter the literal "type" is written instead of the data type's text.
        if (rfField.isTypeParameter()) {
          typeString = "type";
        }
        // 2 is for classes
        sb.append("2, ");
        // Class name
        sb.append(qualifiedName + ", ");
        // Parameter index
        sb.append(index + ", ");
        // Parameter name
        sb.append(rfField.getName() + ", ");
        // Parameter type
        sb.append(typeString + ", ");
        // Parameter have default value
        sb.append(rfField.getInitialValue(false) != null ? "1, " : "0, ");
        sb.append("\n");
        index++;
      }
    }

    // 4. Add all methods
    for (RfFunction rfFunction : project.getRfProject().getAllFunctionsAndTasks()) {
      if (rfFunction.isPredefined() || rfFunction.isPrivate()) {
        continue;
      }

      // Here true means the method carries no @uvm-ieee tag. A virtual method without the tag is
      // still not flagged if some overridden method in a parent class carries the tag.
      boolean ieee = isNotIeeeComment(rfFunction.getComment());
      if (rfFunction.isVirtual() && ieee) {
        ieee = isCommentedInParents(rfFunction);
      }

      // A constructor is always written as IEEE (flag 0), whatever its comment says.
      if (rfFunction.isConstructor()) {
        ieee = false;
      }

      List<?> rfArgs = rfFunction.getArguments();
      int paramsNr = 0;
      if (rfArgs != null && !rfArgs.isEmpty()) {
        paramsNr = rfArgs.size();
      }

      String methodIsFactory = "0 ";
      String qualifiedName = rfFunction.getQualifiedName((IRfScopeElement) null, (ElementPath) null,
          Check_R_1000.qualifierDepth);
      // Only these two exact qualified names get the factory flag. Every other element kind writes
      // 0 for it.
      if (qualifiedName.equals("uvm_pkg::uvm_reg.get_local_map")
          || qualifiedName.equals("uvm_pkg::uvm_reg_map.add_mem")) {
        methodIsFactory = "1 ";
      }

      // 3 is for methods
      sb.append(3 + " ");
      // Method name
      sb.append(qualifiedName + " ");
      // Method is deprecated?
      sb.append(isDeprecated(3, qualifiedName) == true ? "1 " : "0 ");
      // Method is contributed?
      sb.append(isContribComment(rfFunction.getComment()) == true ? "1 " : "0 ");
      // Method is accellera?
      sb.append(isAccelleraComment(rfFunction.getComment()) == true ? "1 " : "0 ");
      // Method is factory?
      sb.append(methodIsFactory);
      // Function is not ieee?
      sb.append(ieee == true ? "1 " : "0 ");
      // Function nr of parameters
      sb.append(paramsNr + " ");
      sb.append("\n");

      if (rfArgs == null) {
        continue;
      }

      int index = 0;
      // Arguments that are not RfField are skipped without advancing the index, so indexes stay
      // consecutive over the fields that are written.
      for (Object rfArg : rfArgs) {
        if (!(rfArg instanceof RfField)) {
          continue;
        }
        RfField rfField = (RfField) rfArg;
        String typeString = getFieldTypeName(rfField);

        // 3 is for methods
        sb.append("3, ");
        // Function name
        sb.append(qualifiedName + ", ");
        // Parameter index
        sb.append(index + ", ");
        // Parameter name
        sb.append(rfField.getName() + ", ");
        // Parameter type
        sb.append(typeString + ", ");
        // Parameter have default value
        sb.append(rfField.getInitialValue(false) != null ? "1, " : "0, ");
        sb.append("\n");
        index++;
      }
    }

    // 5. Add all fields
    for (RfField rfField : project.getRfProject().getAllFields()) {
      if (rfField.isPredefined() || rfField.isPrivate()) {
        continue;
      }
      String qualifiedName = rfField.getQualifiedName((IRfScopeElement) null, (ElementPath) null,
          Check_R_1000.qualifierDepth);
      // Struct members take their full name label instead, or a fixed placeholder when the member
      // sits inside encrypted code.
      if (rfField.getEnclosingScope() instanceof RfStruct) {
        qualifiedName = rfField.isInsideEncrypted() ? "<encrypted element>"
            : rfField.getFullNameLabel();
      }
      // 4 is for fields
      sb.append(4 + " ");
      // Field name
      sb.append(qualifiedName + " ");
      // Field is deprecated?
      sb.append(isDeprecated(4, qualifiedName) == true ? "1 " : "0 ");
      // Field is contributed?
      sb.append(isContribComment(rfField.getComment()) == true ? "1 " : "0 ");
      // Field is accellera?
      sb.append(isAccelleraComment(rfField.getComment()) == true ? "1 " : "0 ");
      // Field is factory?
      sb.append("0 ");
      // Field is not ieee?
      sb.append(isNotIeeeComment(rfField.getComment()) == true ? "1 " : "0 ");
      // Field nr of parameters (always is 0)
      sb.append("0 ");
      sb.append("\n");

    }

    // Write everything to the output file
    BufferedWriter bw = null;
    try {
      // The output path goes through system-variable replacement. If a variable cannot be
      // resolved, resolvePath may return null, and the File constructor then throws
      // NullPointerException, which this catch does not handle.
      File localFile = new File(LintUtils.replaceSystemVariables(
          project.getProject(), outputFilePath, DVTUtilsCommon.ReplaceSysvarsPolicy.RETURN_NULL));
      if (!localFile.exists()) {
        localFile.createNewFile();
      }
      // FileWriter uses the platform default charset and replaces any existing content.
      FileWriter fw = new FileWriter(localFile);
      bw = new BufferedWriter(fw);
      bw.write(sb.toString());
    } catch (IOException e) {
      DVTLogger.INSTANCE.logError(e);
      return;
    } finally {
      DVTUtilsCommon.INSTANCE.closeClosable(bw);
    }
  }

  /**
   * Check if all parents of a function are/were commented with @uvm-ieee tag.
   * 
   * @param function
   *          Search in parents
   * @return True if all parents are commented.
   */
  private boolean isCommentedInParents(RfFunction function) {
    // The walk stops at the first ancestor override whose comment has the @uvm-ieee tag, so the
    // method returns false as soon as any ancestor is tagged. It returns true only if no ancestor
    // override carries the tag, or if there is no enclosing class.
    boolean containsDirectly = true;

    RfClass rfClass = function.getEnclosingScope(RfClass.class);
    if (rfClass == null) {
      return containsDirectly;
    }

    while (true) {
      if (containsDirectly == false) {
        break;
      }
      if (rfClass.getParent() == null) {
        break;
      }
      RfClass parent = rfClass.getParent();
      rfClass = parent;

      RfFunction rfOverride = null;

      if (function.isFunction()) {
        rfOverride = rfClass.getFunctionWithPrefix(function.getName(),
            1, 1,
            IRfNamedElement.AccessModifier.SHOW_PRIVATE);
      } else {
        rfOverride = rfClass.getTaskWithPrefix(function.getName(),
            1, 1,
            IRfNamedElement.AccessModifier.SHOW_PRIVATE);
      }

      // An ancestor that does not declare the method is skipped, and the walk moves on to its own
      // parent.
      if (rfOverride == null) {
        continue;
      }

      containsDirectly = isNotIeeeComment(rfOverride.getComment());
    }

    return containsDirectly;
  }

  /**
   * Parses the deprecated API properties resource and stores all
   * macros/methods/fields/... that are deprecated.
   * 
   * @return True if parsing was successful
   */
  private boolean onElement() {
    boolean success = true;
    URL url = OVMUtils.class
        .getResource("/ro/evvono/vlogdt/linter/ruleset/only_deprecated_api_1800.2-2020-1.1.properties");

    BufferedReader br = null;
    try {
      br = new BufferedReader(new InputStreamReader(url.openStream(), StandardCharsets.UTF_8));
      String line = null;
      // Each line must be "<kind> <qualified name>", with kind 0 to 4 matching the kind codes
      // written by runCheck. Lines that do not split into exactly two parts are ignored, and
      // unknown kinds are dropped.
      while ((line = br.readLine()) != null) {
        String[] valueParts = DVTStringUtil.splitLiteral(" ", line);
        if (valueParts == null || valueParts.length != 2) {
          continue;
        }
        // A non-numeric kind throws here. That ends the whole parse and makes it report failure.
        int index = Integer.parseInt(valueParts[0]);
        String value = valueParts[1];
        switch (index) {
          case 0:
            deprecatedMacros.add(value);
            break;
          case 1:
            deprecatedElements.add(value);
            break;
          case 2:
            deprecatedClasses.add(value);
            break;
          case 3:
            deprecatedFunctions.add(value);
            break;
          case 4:
            deprecatedFields.add(value);
            break;
          default:
            break;
        }
      }
    } catch (Exception e) {
      DVTLogger.INSTANCE.logError(e);
      success = false;
    } finally {
      if (br != null) {
        try {
          br.close();
        } catch (IOException e) {
          DVTLogger.INSTANCE.logError(e);
          success = false;
        }
      }
    }
    return success;
  }

  /**
   * Returns the field type name.
   * 
   * @param rfField
   *          The field.
   * @return The name.
   */
  private String getFieldTypeName(RfField rfField) {

    IRfNamedElement type = rfField.getAssociatedTypeNoLastLevelParams();
    IRfNamedElement upperElement = type;
    IRfNamedElement res = type;
    // The loop unwraps aliases. A struct that has an enum base type resolves to that base type; a
    // struct without one falls back to the nearest alias that named it.
    while ((type instanceof RfTypeAlias) || (type instanceof RfStruct)) {
      if (type instanceof RfTypeAlias) {
        upperElement = type;
        type = ((RfTypeAlias) type).getAssociatedTypeNoLastLevelParams();
      }
      if (!(type instanceof RfStruct)) {
        continue;
      }
      IRfNamedElement enumType = ((RfStruct) type).getEnumBaseType();
      if (enumType != null) {
        type = enumType;
      } else {
        type = upperElement;
        break;
      }
    }
    res = type;
    // If the associated type is null, this line throws NullPointerException.
    String typeString = type.toString();
    if (res instanceof RfField) {
      RfField resF = (RfField) res;
      if (resF.isTypeParameter()) {
        typeString = "type";
      }
    }
    return typeString;
  }

  /**
   * Checks if a element was deprecated.
   * 
   * @param index
   *          Element type index.
   * @param element
   *          Element qualified name.
   * @return True if deprecated.
   */
  private boolean isDeprecated(int index, String element) {
    if (element == null) {
      return false;
    }
    switch (index) {
      case 0:
        return deprecatedMacros.contains(element);
      case 1:
        return deprecatedElements.contains(element);
      case 2:
        return deprecatedClasses.contains(element);
      case 3:
        return deprecatedFunctions.contains(element);
      case 4:
        return deprecatedFields.contains(element);
      default:
        return false;
    }
  }

  /**
   * Checks if a comment does not contain the tag that describe the fact that it
   * belongs to UVM IEEE.
   * 
   * @param comment
   *          The comment to check
   * @return True if not ieee comment.
   */
  private boolean isNotIeeeComment(String comment) {
    // A missing comment counts as not IEEE, while the contrib and accellera checks treat a missing
    // comment as untagged.
    if (comment == null) {
      return true;
    }
    return !containsTag(comment, "@uvm-ieee");
  }

  /**
   * Checks if a comment describe the fact that it belongs to UVM contributed.
   * 
   * @param comment
   *          The comment to check
   * @return True if contributed.
   */
  private boolean isContribComment(String comment) {
    if (comment == null) {
      return false;
    }
    return containsTag(comment, "@uvm-contrib");
  }

  /**
   * Checks if a comment describe the fact that it belongs to UVM accellera.
   * 
   * @param comment
   *          The comment to check
   * @return True if accellera.
   */
  private boolean isAccelleraComment(String comment) {
    if (comment == null) {
      return false;
    }
    return containsTag(comment, "@uvm-accellera");
  }

  /**
   * Checks is a tag is in comment
   * 
   * @param comment
   *          Wanted comment
   * @param tag
   *          The tag.
   * @return True if tag is in the comment.
   */
  private boolean containsTag(String comment, String tag) {
    // This is a plain substring match, so a longer tag that begins with the same text also
    // matches.
    return comment.contains(tag);
  }
}

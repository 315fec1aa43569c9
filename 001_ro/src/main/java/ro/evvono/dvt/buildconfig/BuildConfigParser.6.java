package ro.evvono.dvt.buildconfig;

import antlr.Token;

import com.google.common.collect.ImmutableMap;
import java.io.File;
import java.io.Serializable;
import java.text.MessageFormat;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringJoiner;
import java.util.regex.Matcher;
import java.util.stream.Collectors;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.Path;
import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.builders.DVTBuildConsoleRegistry;
import ro.evvono.dvt.elaboration.core.ELBuildConfigOverriddenParameter;
import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.dvt.utils.DVTUtilsCommon;
import ro.evvono.dvt.utils.StringMatcher;
import ro.evvono.dvt.utils.Utils;
import ro.evvono.dvt.utils.benchmark.StopWatch;

public class BuildConfigParser implements IBuildConfigLexerListener, IBuildConfigParserConstants,
    DVTUtilsCommon.IEnvironmentProvider {

  private DirTok currentDirTok;

  private Deque<PathLine> pathLines = new ArrayDeque<PathLine>();

  private InvocationState invocationState;

  public MakelibHandler makelibHandler = new MakelibHandler(this);
  public MakelibpostHandler makelibpostHandler = new MakelibpostHandler(this);
  public PrependInitHandler prependInitHandler;

  public String lastPath;
  public String cdsXRoot;
  public String xrunLocation;

  private IProject project;
  
  private final boolean dedupeArgs;

  private boolean skipUvmRewrite;

  public List<String> warnings = new ArrayList<String>();

  private final Set<String> configNames = new LinkedHashSet<String>();
  private boolean benchmarkBuildConfigSet;

  private Map<String, Integer> argCountOverrides = new HashMap<String, Integer>();
  public boolean strictMode;
  
  
  public static class Definition implements Serializable {
    private static final long serialVersionUID = 1L;
    
    public String value;
    public String file;
    public int line;
    
    public Definition(String value, String file, int line) {
      this.value = value;
      this.file = file;
      this.line = line;
    }

    @Override
    public int hashCode() {
      final int prime = 31;
      int result = 1;
      result = prime * result + ((file == null) ? 0 : file.hashCode());
      result = prime * result + line;
      result = prime * result + ((value == null) ? 0 : value.hashCode());
      return result;
    }

    @Override
    public boolean equals(Object obj) {
      if (this == obj) {
        return true;
      }
      if (!(obj instanceof Definition)) {
        return false;
      }
      Definition other = (Definition)obj;
      if (file == null) {
        if (other.file != null) {
          return false;
        }
      } else if (!file.equals(other.file)) {
        return false;
      }
      if (value == null) {
        if (other.value != null) {
          return false;
        }
      } else if (!value.equals(other.value)) {
        return false;
      }
      return true;
    }    
  }
  
  private static enum ExtensionOperation {
    ADD, REMOVE, OVERRIDE
  }
  
  public enum InvocationKind {
    REGULAR, 
    AUTO, 
    AUTO_GLUE, 
    QUESTA, 
    QUESTA_GLUE, 
    XILINX, 
    XILINX_GLUE, 
    ALTERA, 
    ALTERA_GLUE, 
    MAKELIB, 
    MAKELIB_UVM, 
    MAKELIBPOST,
    PREPEND, 
    UVVM, 
    UVVM_GLUE, 
    UVVM_VVC, 
    UVVM_VVC_GLUE,
    OSVVM,
    OSVVM_GLUE,
    FROM_SIMLOG,
    FROM_SIMLOG_GLUE,
    PRECOMPILED_DB_LOAD,
    PRECOMPILED_DB_LOAD_GLUE;
  }
  
  private static class MinusXVMSpecification implements Serializable {
    
    private static final long serialVersionUID = 1L;
    
    String string;
    BuildConfigToken token;
    
    public MinusXVMSpecification(String string, Token t) {
      this.string = string;
      this.token = (BuildConfigToken)t;
    }

    @Override
    public int hashCode() {
      final int prime = 31;
      int result = 1;
      result = prime * result + ((string == null) ? 0 : string.hashCode());
      result = prime * result + ((token == null) ? 0 : token.hashCode());
      return result;
    }

    @Override
    public boolean equals(Object obj) {
      if (this == obj)
        return true;
      if (!(obj instanceof MinusXVMSpecification))
        return false;
      MinusXVMSpecification other = (MinusXVMSpecification)obj;
      if (string == null) {
        if (other.string != null)
          return false;
      } else if (!string.equals(other.string))
        return false;
      if (token == null) {
        if (other.token != null)
          return false;
      } else if (!token.equals(other.token))
        return false;
      return true;
    }
  }
  
  public static class ReparseArgs {
    String path;
    Token t;
    String prefixText;
    boolean lookBehind;
    
    public ReparseArgs(String path, Token t, String prefixText, boolean lookBehind) {
      this.path = path;
      this.t = t;
      this.prefixText = prefixText;
      this.lookBehind = lookBehind;
    }
  }
  
  private static class SetEnvVarDirInfo {
    private String fValue;
    private boolean fSuppressExport;
    
    private SetEnvVarDirInfo(String value, boolean suppressExport) {
      this.fValue = value;
      this.fSuppressExport = suppressExport;
    }
    private String getValue() { return fValue; }
    private boolean getSuppressExport() { return fSuppressExport; }
  }
  


  private void processDirective(DirTok dirToken) {

    currentDirTok = dirToken;

    BuildConfigToken t = (BuildConfigToken)dirToken.token;
    String text = dirToken.text;

    if (checkPrecompiledToken(dirToken)) {
      return;
    }

    if (text.startsWith("+disable_ext")) {
      reportProblem(2,
          "The +disable_ext directive has been deprecated in DVT v3.2 and support has been removed in DVT v16.1.5.\nUse +dvt_ext_unmapped_syntax+<syntax> directive instead.");
      return;
    }

    if (text.startsWith("+dvt_skip_ext")) {
      updateExtensionMapping(ExtensionOperation.ADD, text.substring("+dvt_skip_ext".length()), "\\+",
          LanguageSyntax.SKIP);
      return;
    }

    if (text.startsWith("+dvt_ext_map+")) {

      String syntaxAndExts = text.substring("+dvt_ext_map+".length());
      if (syntaxAndExts.indexOf("+") == -1) {
        reportProblem(1, "+dvt_ext_map+ should be followed by <syntax>+<ext>.");
        return;
      }

      LanguageSyntax syntax = LanguageSyntax.from(syntaxAndExts.substring(0, syntaxAndExts.indexOf("+")));
      if (syntax == null) {
        reportProblem(1,
            "Unknown Language Syntax '" + syntaxAndExts.substring(0, syntaxAndExts.indexOf("+")) + "'.");
        return;
      }
      updateExtensionMapping(ExtensionOperation.ADD, syntaxAndExts.substring(syntaxAndExts.indexOf("+")), "\\+",
          syntax);
      return;
    }

    if (text.startsWith("+dvt_cdt_file_type_map+")) {

      String type = text.substring("+dvt_cdt_file_type_map+".length());
      if (type.indexOf("+") == -1) {
        reportProblem(1,
            "+dvt_ext_map+ should be followed by <file_type>+.<file_extension> or <file_type>+<file_name>.");
        return;
      }

      CdtFileType fileType = CdtFileType.from(type.substring(0, type.indexOf("+")));
      if (fileType == null) {
        reportProblem(1,
            "Unknown CDT file type '" + type.substring(0, type.indexOf("+")) + "'.");
        return;
      }

      if (invocationState.fCdtFileTypeMap == null) {
        invocationState.fCdtFileTypeMap = new HashMap<String, CdtFileType>();
      }
      String extensionOrFile = type.substring(type.indexOf("+") + 1);
      CdtFileType old = invocationState.fCdtFileTypeMap.put(extensionOrFile, fileType);
      if (old != null) {
        reportProblem(2,
            "'" + extensionOrFile + "' was previously mapped to " + old.toString() + ".");
      }
      return;
    }

    if (text.startsWith("+dvt_ext_unmap+")) {
      updateExtensionMapping(ExtensionOperation.REMOVE, text.substring("+dvt_ext_unmap+".length()), "\\+", null);
      return;
    }

    if (text.startsWith("+dvt_ext_unmap_all")) {
      invocationState.fExtensionSyntax.clear();
      return;
    }

    if (text.startsWith("+dvt_ext_unmapped_syntax+")) {
      String syntaxName = text.substring("+dvt_ext_unmapped_syntax+".length());
      LanguageSyntax syntax = LanguageSyntax.from(syntaxName);
      if (syntax == null) {
        reportProblem(1, "Unknown Language Syntax '" + syntaxName + "'.");
        return;
      }
      invocationState.fSyntaxForUnmapped = syntax;
      return;
    }

    if (text.startsWith("+dvt_ext_included+")) {
      String mode = text.substring("+dvt_ext_included+".length());
      if ("by_ext".equals(mode)) {
        invocationState.fIncludedObeysExtension = true;
      } else if ("by_parent".equals(mode)) {
        invocationState.fIncludedObeysExtension = false;
      } else {
        reportProblem(1, "Unknown mode '" + mode + "' for " + "+dvt_ext_included+" //$NON-NLS-1$
            + ", allowed are 'by_ext' and 'by_parent'"); //$NON-NLS-1$
      }
      return;
    }

    if (text.startsWith("+dvt_encrypted_code_auto_api+not+")) {
      String s = expandEnvVars(text.substring("+dvt_encrypted_code_auto_api+not+".length()), false, true);
      invocationState.fEncryptedCodeAutoDefineFilter.add(s, true);
      return;
    }

    if (text.startsWith("+dvt_encrypted_code_auto_api+")) {
      String s = expandEnvVars(text.substring("+dvt_encrypted_code_auto_api+".length()), false, true);
      invocationState.fEncryptedCodeAutoDefineFilter.add(s, false);
      return;
    }

    if (text.startsWith("+dvt_encrypted_code_auto_close+not")) {
      String s = expandEnvVars(text.substring("+dvt_encrypted_code_auto_close+not".length()), false, true);
      invocationState.fEncryptedCodeAutoCloseFilter.add(s, true);
      return;
    }

    if (text.startsWith("+dvt_encrypted_code_auto_close+")) {
      String s = expandEnvVars(text.substring("+dvt_encrypted_code_auto_close+".length()), false, true);
      invocationState.fEncryptedCodeAutoCloseFilter.add(s, false);
      return;
    }

    if (text.startsWith("+dvt_encrypted_code_auto_macro+")) {
      String s = expandEnvVars(text.substring("+dvt_encrypted_code_auto_macro+".length()), false, true);
      invocationState.fEncryptedCodeAutoDefineByNameFilter.add(s);
      return;
    }

    if (text.startsWith("+dvt_elaboration_skip_modules+not+")) {
      String s = expandEnvVars(text.substring("+dvt_elaboration_skip_modules+not+".length()), false, true);
      invocationState.fElaborationSkipModuleFilter.add(s, true);
      return;
    }

    if (text.startsWith("+dvt_elaboration_skip_modules+")) {
      String s = expandEnvVars(text.substring("+dvt_elaboration_skip_modules+".length()), false, true);
      invocationState.fElaborationSkipModuleFilter.add(s, false);
      return;
    }

    if (text.startsWith("+dvt_elaboration_skip_paths+not+")) {
      String s = expandEnvVars(text.substring("+dvt_elaboration_skip_paths+not+".length()), false, true);
      invocationState.fElaborationSkipPathFilter.add(s, true);
      return;
    }

    if (text.startsWith("+dvt_elaboration_skip_paths+")) {
      String s = expandEnvVars(text.substring("+dvt_elaboration_skip_paths+".length()), false, true);
      invocationState.fElaborationSkipPathFilter.add(s, false);
      return;
    }

    if (text.startsWith("+dvt_elaboration_skip_instances+not+")) {
      String s = expandEnvVars(text.substring("+dvt_elaboration_skip_instances+not+".length()), false, true);
      invocationState.fElaborationSkipInstanceFilter.add(s, true);
      return;
    }

    if (text.startsWith("+dvt_elaboration_skip_instances+")) {
      String s = expandEnvVars(text.substring("+dvt_elaboration_skip_instances+".length()), false, true);
      invocationState.fElaborationSkipInstanceFilter.add(s, false);
      return;
    }

    if (text.startsWith("+dvt_elaboration_bbox_modules+not+")) {
      String s = expandEnvVars(text.substring("+dvt_elaboration_bbox_modules+not+".length()), false, true);
      invocationState.fElaborationBBoxModuleFilter.add(s, true);
      return;
    }

    if (text.startsWith("+dvt_elaboration_bbox_modules+")) {
      String s = expandEnvVars(text.substring("+dvt_elaboration_bbox_modules+".length()), false, true);
      invocationState.fElaborationBBoxModuleFilter.add(s, false);
      return;
    }

    if (text.startsWith("+dvt_elaboration_bbox_paths+not+")) {
      String s = expandEnvVars(text.substring("+dvt_elaboration_bbox_paths+not+".length()), false, true);
      invocationState.fElaborationBBoxPathFilter.add(s, true);
      return;
    }

    if (text.startsWith("+dvt_elaboration_bbox_paths+")) {
      String s = expandEnvVars(text.substring("+dvt_elaboration_bbox_paths+".length()), false, true);
      invocationState.fElaborationBBoxPathFilter.add(s, false);
      return;
    }

    if (text.startsWith("+dvt_elaboration_bbox_instances+not+")) {
      String s = expandEnvVars(text.substring("+dvt_elaboration_bbox_instances+not+".length()), false, true);
      invocationState.fElaborationBBoxInstanceFilter.add(s, true);
      return;
    }

    if (text.startsWith("+dvt_elaboration_bbox_instances+")) {
      String s = expandEnvVars(text.substring("+dvt_elaboration_bbox_instances+".length()), false, true);
      invocationState.fElaborationBBoxInstanceFilter.add(s, false);
      return;
    }

    if (text.startsWith("+dvt_profile_incremental")) {
      String s = text.substring("+dvt_profile_incremental".length());
      if (s.trim().isEmpty()) {
        invocationState.fIncrementalProfileWrapper.setDefaultValues();
      } else {
        String[] vals = DVTStringUtil.splitWithPattern(DVTStringUtil.PLUS_REGEX_PATTERN, s);
        if (vals == null) {
          return;
        }
        if (vals.length == 2) {
          String disable = vals[1];
          if ("disable".equals(disable)) {
            invocationState.fIncrementalProfileWrapper.disable();
          }
          return;
        } else if (vals.length != 3) {
          return;
        }

        String delay = vals[1];
        String period = vals[2];
        try {
          int delayInt = Integer.parseInt(delay);
          int periodInt = Integer.parseInt(period);
          invocationState.fIncrementalProfileWrapper.setDelayTime(delayInt);
          invocationState.fIncrementalProfileWrapper.setPeriod(periodInt);
          invocationState.fIncrementalProfileWrapper.enable();
        } catch (NumberFormatException e) {
          DVTLogger.INSTANCE.logError(e);
        }

      }
      return;
    }

    if ("-ams".equals(text)) {
      invocationState.fUsesAms = true;
      if (invocationState.fToolCompat == ToolCompat.QUESTA_VLOG
          || invocationState.fToolCompat == ToolCompat.QUESTA_QRUN) {
        invocationState.fAmsMode = AmsMode.WREAL;
      } else if (invocationState.fToolCompat == ToolCompat.VCS_VLOGAN
          || invocationState.fToolCompat == ToolCompat.DVT) {
        invocationState.fAmsMode = AmsMode.FULL_AMS;
      }
      // -ams and -svams_2019 fall through to the later tool-specific handling only for the IUS
      // tool family. For every other tool, processing ends here.
      if (!IUS_TOOLS.contains(invocationState.fToolCompat)) {
        return;
      }
    }

    if ("-svams_2019".equals(text)) {
      invocationState.fUsesAms = true;
      if (invocationState.fToolCompat == ToolCompat.DVT) {
        invocationState.fAmsMode = AmsMode.SV_AMS;
      }
      if (!IUS_TOOLS.contains(invocationState.fToolCompat)) {
        return;
      }
    }

    if ((text.startsWith("-wreal ") || text.equals("-realport"))
        && invocationState.fToolCompat == ToolCompat.VCS_VLOGAN) {
      invocationState.fAmsMode = AmsMode.WREAL;
      return;
    }

    MinTypMax mtm = MinTypMax.from(text);
    if (mtm != null) {
      // Only the first timing-delay selection in an invocation is kept; later ones are reported
      // and ignored.
      if (invocationState.fMinTypMax != null) {
        reportProblem(1, "Ignoring '" + text //$NON-NLS-1$
            + "' timing delay, already specified as '" + invocationState.fMinTypMax.toString().toLowerCase() + "'"); //$NON-NLS-1$
        return;
      }
      invocationState.fMinTypMax = mtm;
    }

    if (text.equals("+dvt_wreal")) {
      invocationState.fAmsMode = AmsMode.WREAL;
      return;
    }

    if (invocationState.fToolCompat == ToolCompat.QUESTA_QRUN && text.equals("-sysc")) {
      String systemc_home = getenv("SYSTEMC_HOME");
      if (systemc_home == null) {
        systemc_home = resolveEnvOrDvtHome("DVT_SYSTEMC_HOME", t);
      }
      if (systemc_home == null) {
        reportProblem(1,
            "Unable to infer SystemC libray location, none of $SYSTEMC_HOME or $DVT_SYSTEMC_HOME is defined.");
      } else {
        invocationState.fCflags.incdirs.add(Path.fromOSString(systemc_home).append("src").toOSString());
      }
      return;
    }

    for (Directive d : Directive.getAllDirectives()) {

      if (applyDirective(t, text, d)) {

        if (d == Directive.compilationRoot) {
          String givenCompilationRoot =
              (String)invocationState.fDVTConfigsProperty.getAttribute(Directive.compilationRoot.toString());
          
          if (givenCompilationRoot != null) {
            invocationState.fDVTDefinedEnvVariablesMap.put("DVT_COMPILATION_ROOT", new Definition(givenCompilationRoot, t.getFilename(), t.getLine()));
            invocationState.fCompilationRoot = givenCompilationRoot;
            invocationState.fCompilationRootConsideringMinusF = invocationState.fCompilationRoot;
          }
        } else if (d == Directive.DISABLE_UVM_REUSE) {
          skipUvmRewrite = true;
        } else if (d == Directive.benchmarkBuildConfig) {
          benchmarkBuildConfigSet = true;
        } else if (d == Directive.AUTO_SNPS_VIP_MACROS) {
          File defsFile = copyResourceFile("auto_snps_vip_macros.svh");
          if (defsFile != null) {
            warnings.add(defsFile.getAbsolutePath());
          }
        } else if (d == Directive.AUTO_SNPS_VIP_WAIVERS) {
          File defsFile = copyResourceFile("auto_snps_vip_waivers.xml");
          if (defsFile != null) {
            invocationState.fExtraWaivers.add(defsFile);
          }
        }  else if (d == Directive.SYSTEMC) {
          Boolean systemc =(Boolean) invocationState.fDVTConfigsProperty.getAttribute(Directive.SYSTEMC.toString());
          if (systemc) {
            String systemc_home = getenv("SYSTEMC_HOME");
            if (systemc_home == null) {
              systemc_home = resolveEnvOrDvtHome("DVT_SYSTEMC_HOME", t);
            }
            if (systemc_home == null) {
              reportProblem(1,
                  "Unable to infer SystemC libray location, none of $SYSTEMC_HOME or $DVT_SYSTEMC_HOME is defined.");
            } else {
              invocationState.fCflags.incdirs.add(Path.fromOSString(systemc_home).append("src").toOSString());
            }
          }
        } else if (d == Directive.PSS_CPP) {
          Boolean pss_cpp = (Boolean)invocationState.fDVTConfigsProperty.getAttribute(Directive.PSS_CPP.toString());
          if (pss_cpp) {
            String pss_cpp_home = getenv("PSS_CPP_HOME");
            if (pss_cpp_home == null) {
              pss_cpp_home = resolveEnvOrDvtHome("DVT_PSS_CPP_HOME", t);
            }
            if (pss_cpp_home == null) {
              reportProblem(1,
                  "Unable to infer PSS CPP libray location, none of $PSS_CPP_HOME or $DVT_PSS_CPP_HOME is defined.");
            } else {
              invocationState.fCflags.incdirs.add(Path.fromOSString(pss_cpp_home).append("include").toOSString());
            }
          }
        } else if (d == Directive.BUILD_LOG_FILE_LOCATION) {
          String loc = (String)invocationState.fDVTConfigsProperty.getAttribute(Directive.BUILD_LOG_FILE_LOCATION.toString());
          DVTBuildConsoleRegistry.getRegistry(project).setLogFileLocation(loc);
        } else if (d == Directive.BUILD_LOG_TO_CONSOLE) {
          Boolean toConsole = (Boolean)invocationState.fDVTConfigsProperty.getAttribute(Directive.BUILD_LOG_TO_CONSOLE
              .toString());
          DVTBuildConsoleRegistry.getRegistry(project).setLogToConsole(toConsole);
        } else if (d == Directive.BUILD_LOG_TO_FILE) {
          Boolean toFile = (Boolean)invocationState.fDVTConfigsProperty.getAttribute(Directive.BUILD_LOG_TO_FILE.toString());
          DVTBuildConsoleRegistry.getRegistry(project).setLogToFile(toFile);
        } else if (d == Directive.pverilogRunOnSave) {
          String pverilogLevel =
              (String)invocationState.fDVTConfigsProperty.getAttribute(Directive.pverilogRunOnSave.toString());
          try {
            Utils.applyPverilogRunOnSave(pverilogLevel);
          } catch (Exception e) {
            reportProblem(2, e.getMessage());
          }
        } else if (d == Directive.upf) {
          String upf = (String)invocationState.fDVTConfigsProperty.getAttribute(Directive.upf.toString());
          invocationState.fProperties.add(new BuildConfigProperty(19, upf).setAttribute("ATTRIBUTE_TOKEN", t));
          if (invocationState.fPowerFormatBCInfo != null
              && invocationState.fPowerFormatBCInfo.getPowerFormatFilePath() != null) {
            reportProblem(1, "UPF file '"
                + invocationState.fPowerFormatBCInfo.getPowerFormatFilePath() + "' already specified.");
          } else {
            invocationState.fPowerFormatBCInfo = new DVTPowerFormatBCInfo(upf, DVTPowerFormatKind.UPF);
          }
        } else if (d == Directive.cpf) {
          String cpf = (String)invocationState.fDVTConfigsProperty.getAttribute(Directive.cpf.toString());
          invocationState.fProperties.add(new BuildConfigProperty(19, cpf).setAttribute("ATTRIBUTE_TOKEN", t));
          if (invocationState.fPowerFormatBCInfo != null
              && invocationState.fPowerFormatBCInfo.getPowerFormatFilePath() != null) {
            reportProblem(1, "CPF file '"
                + invocationState.fPowerFormatBCInfo.getPowerFormatFilePath() + "' already specified.");
          } else {
            invocationState.fPowerFormatBCInfo = new DVTPowerFormatBCInfo(cpf, DVTPowerFormatKind.CPF);
          }
        } else if (d == Directive.upfStdDefs) { 
          addStandardDefsFile("upf.sv", LanguageSyntax.SYSTEMVERILOG_1800_2012, t);
          addStandardDefsFile("upf.vhd", LanguageSyntax.VHDL_1076_2008, t);
        } else if (d == Directive.skipDirective) {
          String str = (String)invocationState.fDVTConfigsProperty.getAttribute(Directive.skipDirective.toString());
          if (str != null) {
            invocationState.fSkippedDirectiveFilters.add(new StringMatcher(str,
                false, false));
          }
        } else if (d == Directive.setDirectiveNofArgs) {
          String str = (String)invocationState.fDVTConfigsProperty.getAttribute(Directive.setDirectiveNofArgs.toString());
          if (str != null) {
            int idxEq = str.indexOf("=");
            if (idxEq == -1) {
              reportProblem(1, Directive.setDirectiveNofArgs.name + " must be followed by <directive_name>=<nof_args>");
              return;
            }
            String directive = str.substring(0, idxEq);
            String nofArgs = str.substring(idxEq + 1);
            try {
              int arg = Integer.parseInt(nofArgs);
              if (MinusArgsCompatiblity.isKnownDirective(directive)) {
                int oldNofArgs = MinusArgsCompatiblity.getNofArgs(directive, invocationState.fToolCompat);
                String message = "Overriding number of arguments for directive '" + directive + "' from '" + oldNofArgs + "' to '" + arg + "'";
                if (oldNofArgs == arg) {
                  message = "Number of arguments for directive '" + directive + "' already set to '" + oldNofArgs + "'";
                }
                reportProblem(2, message);
              }
              argCountOverrides.put(directive, arg);
            } catch (NumberFormatException e) {
              reportProblem(1, Directive.setDirectiveNofArgs.name + " must be followed by <directive_name>=<nof_args> but '" + nofArgs + "' is not a positive integer");
              return;
            }
          } 
        } else if (d == Directive.UVMHOME_OVERRIDE) {
          String str = (String)invocationState.fDVTConfigsProperty.getAttribute(Directive.UVMHOME_OVERRIDE.toString());
          invocationState.fMinusXvmSpecifications.get(invocationState.fToolCompat).put(Directive.UVMHOME_OVERRIDE.toString(),
              new MinusXVMSpecification(str, t));
        }
        if (d == Directive.XRUN_LOCATION) {
          xrunLocation = (String) invocationState.fDVTConfigsProperty.getAttribute(Directive.XRUN_LOCATION.toString());
        }

        // When deduplication is on, a directive text that has already been seen ends processing
        // here. The first time it is seen, it is recorded and matching continues below.
        if (!dedupeArgs || configNames.contains(text)) {
          return;
        }
        configNames.add(text);
      }
    }

    if (text.startsWith("+dvt_disable_collect_portconnections")) {
      invocationState.fProperties.add(new BuildConfigProperty(11,
          null, null).setAttribute("ATTRIBUTE_DISABLE_COLLECT_PORTCONNECTIONS", true));
      return;
    }

    if (text.startsWith("+dvt_skip_compile+not+regex+")
        || text.startsWith("+dvt_skip_compile+regex+not+")) {
      String s = expandEnvVars(text.substring("+dvt_skip_compile+not+regex+".length()), false, true);
      invocationState.fSkipCompileFilter.add(s, true, true);
      return;
    }
    if (text.startsWith("+dvt_skip_compile+not+")) {
      String s = expandEnvVars(text.substring("+dvt_skip_compile+not+".length()), false, true);
      invocationState.fSkipCompileFilter.add(s, false, true);
      return;
    }

    if (text.startsWith("+dvt_skip_compile+regex+")) {
      String s = expandEnvVars(text.substring("+dvt_skip_compile+regex+".length()), false, true);
      invocationState.fSkipCompileFilter.add(s, true, false);
      return;
    }

    if (text.startsWith("+dvt_skip_compile+")) {
      String s = expandEnvVars(text.substring("+dvt_skip_compile+".length()), false, true);
      invocationState.fSkipCompileFilter.add(s, false, false);
      return;
    }
    
    if (text.startsWith("+dvt_shallow_compile+")) {
      final String shallowSpec = text.substring("+dvt_shallow_compile+".length());
      final String[] MODE_PATTERN = DVTStringUtil.splitWithPattern(DVTStringUtil.PLUS_SIGN_PATTERN, shallowSpec);
      if(MODE_PATTERN.length < 2){
        reportProblem(1, "Shallow compilation mode and pattern are mandatory.");
        return;
      }
      ShallowCompileMode mode = null;
      try {
        mode = ShallowCompileMode.valueOf(MODE_PATTERN[0]);
      } catch (Exception e) {
        reportProblem(1, "Shallow compilation mode not recognized. The modes are: " + EnumSet.allOf(ShallowCompileMode.class).stream().map(Enum::toString).collect(Collectors.joining(",")));
        return;
      }
      
      boolean regex=false; 
      boolean not=false;
      String s = shallowSpec.substring(mode.toString().length());
      // Both orders of the "not" and "regex" modifiers are accepted. They have the same length, so
      // a single substring call strips either one.
      if (s.startsWith("+not+regex+") || s.startsWith("+regex+not+")) {
        regex = true;
        not = true;
        s = s.substring("+not+regex+".length());
      } else if (s.startsWith("+not+")) {
        not = true;
        s = s.substring("+not+".length());
      } else if (s.startsWith("+regex+")) {
        regex = true;
        s = s.substring("+regex+".length());
      } else {
        // With no modifier present, only the leading '+' that separates the mode from the pattern
        // is dropped.
        s = s.substring(1);
      }
      s = expandEnvVars(s, false, true);
      invocationState.fShallowCompileFilter.add(s, regex, not, mode);
      return;
    }

    if (text.startsWith("+dvt_defparam+")) {
      String paramWithValue = text.substring("+dvt_defparam+".length());
      int equalPosition = paramWithValue.indexOf('=');
      // The '=' must be neither the first nor the last character. For example, "a.b=" and "=3" are
      // both rejected.
      if (!(equalPosition > 0 && (equalPosition != paramWithValue.length() - 1))) {
        reportProblem(1,
            "Directive +dvt_defparam+ should be followed by <path_to_parameter>=<value>");
        return;
      }

      String valueStr = paramWithValue.substring(equalPosition + 1);
      if (valueStr.indexOf('+') >= 0) {
        reportProblem(
            1,
            "+dvt_defparam+<top>.<instance1>.[...].<instanceN>.<PARAM_NAME>=<expression> overrides one parameter at a time! (no expressions allowed, only simple values)");
        return;
      }

      String pathToParam = paramWithValue.substring(0, equalPosition);
      ElementPath parameter = pathToParam.contains("/") ? ElementPath.from(pathToParam, "/") : ElementPath.from(
          pathToParam, ".");
      ParserPath parserPath = new ParserPath(currentDirTok.token.getFilename());
      ELBuildConfigOverriddenParameter ovp = new ELBuildConfigOverriddenParameter(parserPath,
          currentDirTok.token.getOffset(), valueStr);
      invocationState.fBuildConfigOverriddenParameters.put(parameter, ovp);
      return;
    }

    if (text.startsWith("+dvt_e_as_computed_translate_method_disable")) {
      String prefix;
      String dvtEAsComputedTranslateMethod = null;
      prefix = "+dvt_e_as_computed_translate_method_disable+";
      if (text.startsWith(prefix)) {
        dvtEAsComputedTranslateMethod = text.substring(prefix.length()).trim();
      }
      if (dvtEAsComputedTranslateMethod == null || !QUALIFIED_NAME_PATTERN.matcher(dvtEAsComputedTranslateMethod).matches()) {
        reportProblem(1,
            "+dvt_e_as_computed_translate_method_disable must be followed by [<package_name>::]<struct_name>.<method_name>");
        return;
      }
      ArrayList<BuildConfigToken> disabledETopLevelComputeMethodλ =
          (ArrayList<BuildConfigToken>)invocationState.fDVTConfigsProperty
              .getAttribute("ATTRIBUTE_AS_COMPUTED_TRANSLATE_METHOD_DISABLE");
      if (disabledETopLevelComputeMethodλ == null) {
        disabledETopLevelComputeMethodλ = new ArrayList<BuildConfigToken>();
        invocationState.fDVTConfigsProperty.setAttribute("ATTRIBUTE_AS_COMPUTED_TRANSLATE_METHOD_DISABLE", disabledETopLevelComputeMethodλ);
      }
      t.setText(dvtEAsComputedTranslateMethod);
      disabledETopLevelComputeMethodλ.add(t);
      return;
    }

    if (text.startsWith("+dvt_e_as_computed_translate_method") || text.startsWith("+dvt_as_computed_translate_method")) {
      String prefix;
      String dvtEAsComputedTranslateMethod = null;
      prefix = "+dvt_e_as_computed_translate_method+";
      if (text.startsWith(prefix)) {
        dvtEAsComputedTranslateMethod = text.substring(prefix.length()).trim();
      } else {
        prefix = "+dvt_as_computed_translate_method+";
        if (text.startsWith(prefix)) {
          dvtEAsComputedTranslateMethod = text.substring(prefix.length()).trim();
        } 
      }
      if (dvtEAsComputedTranslateMethod == null || !QUALIFIED_NAME_PATTERN.matcher(dvtEAsComputedTranslateMethod).matches()) {
        reportProblem(1,
            "+dvt_e_as_computed_translate_method must be followed by [<package_name>::]<struct_name>.<method_name>");
        return;
      }
      ArrayList<BuildConfigToken> disabledETopLevelComputeMethods =
          (ArrayList<BuildConfigToken>)invocationState.fDVTConfigsProperty.getAttribute("ATTRIBUTE_AS_COMPUTED_TRANSLATE_METHOD");
      if (disabledETopLevelComputeMethods == null) {
        disabledETopLevelComputeMethods = new ArrayList<BuildConfigToken>();
        invocationState.fDVTConfigsProperty.setAttribute("ATTRIBUTE_AS_COMPUTED_TRANSLATE_METHOD", disabledETopLevelComputeMethods);
      }
      t.setText(dvtEAsComputedTranslateMethod);
      disabledETopLevelComputeMethods.add(t);
      return;
    }

    if (text.startsWith("-cuname")) {
      String maybeName = text.substring("-cuname".length()).trim();
      if (!maybeName.matches("[a-zA-Z_][a-zA-Z0-9_]*")) {
        reportProblem(1, "Compilation unit name '" + maybeName
            + "' is not a valid identifier. This directive will be ignored.");
      } else {
        invocationState.fCuname = maybeName;
      }
      return;
    }

    // handle -setenv, +dvt_setenv and +dvt_env directives, e.g.
    //    -setenv svout="work.lib"
    //    +dvt_setenv+AMS_RUNDIR=$TOP/ams/soc_tb/work
    if (text.startsWith("+dvt_env") || text.startsWith("+dvt_setenv") || text.startsWith("-setenv")) {
      Matcher m = SETENV_PATTERN.matcher(text);
      if (m.matches()) {
        // A conflicting redefinition is accepted only when the optional group 2 of the pattern is
        // absent. When that group is present, a conflicting value is silently dropped.
        boolean conflictsAllowed = (m.group(2) == null);
        String variableName = m.group(3);
        if (variableName == null) {
          return;
        }
        variableName = expandEnvVars(variableName, true, true);

        String variableValue = m.group(4);
        if (variableValue == null) {
          variableValue = "";
        }
        SetEnvVarDirInfo setEnv = expandEnvVarsWithInfo(variableValue, variableName, true, true);
        variableValue = setEnv.getValue();
        
        if (hasConflictingEnvVariable(variableName, variableValue) && !conflictsAllowed) {
          // conflicting redefinition is ignored
        } else {
          if(!setEnv.getSuppressExport()) {
            warnIfEnvVariableDefined(variableName, variableValue);
          }
          invocationState.fDVTDefinedEnvVariablesMap.put(variableName, new Definition(variableValue, t.getFilename(), t.getLine()));
        }
        
        return;
      }
    }

    if (invocationState.fToolCompat == ToolCompat.QUESTA_VLOG) {
      if (text.equals("-ovm")) {
        requireOncePerInvocation(text);
        invocationState.fMinusXvmSpecifications.get(invocationState.fToolCompat).put("-ovm",
            new MinusXVMSpecification("-ovm", t));
        return;
      }
      if (text.equals("-uvm")) {
        requireOncePerInvocation(text);
        invocationState.fMinusXvmSpecifications.get(invocationState.fToolCompat).put("-uvm",
            new MinusXVMSpecification("-uvm", t));
        return;
      }
    } else if (invocationState.fToolCompat == ToolCompat.QUESTA_QRUN) {
      if (text.startsWith("-ovmhome")) {
        requireOncePerInvocation(text);
        final String mapped = expandEnvVars(text.substring("-ovmhome".length() + 1), false, false);
        if (mapped == null) {
          return;
        }
        invocationState.fMinusXvmSpecifications.get(invocationState.fToolCompat).put("-ovmhome",
            new MinusXVMSpecification(mapped, t));
        return;
      }
      if (text.startsWith("-uvmhome")) {
        requireOncePerInvocation(text);
        final String mapped = expandEnvVars(text.substring("-uvmhome".length() + 1), false, false);
        if (mapped == null) {
          return;
        }
        invocationState.fMinusXvmSpecifications.get(invocationState.fToolCompat).put("-uvmhome",
            new MinusXVMSpecification(mapped, t));
        return;
      }
      if (text.equals("-ovm")) {
        requireOncePerInvocation(text);
        invocationState.fMinusXvmSpecifications.get(invocationState.fToolCompat).put("-ovm",
            new MinusXVMSpecification("-ovm", t));
        return;
      }
      if (text.startsWith("-uvmexthome")) {
        requireOncePerInvocation(text);
        final String mapped = expandEnvVars(text.substring("-uvmexthome".length() + 1), false, false);
        if (mapped == null) {
          return;
        }
        invocationState.fMinusXvmSpecifications.get(invocationState.fToolCompat).put("-uvmexthome",
            new MinusXVMSpecification(mapped, t));
        return;
      }
      if (text.equals("-uvm")) {
        requireOncePerInvocation(text);
        invocationState.fMinusXvmSpecifications.get(invocationState.fToolCompat).put("-uvm",
            new MinusXVMSpecification("-uvm", t));
        return;
      }
    } else if (IBuildConfigParserConstants.IUS_TOOLS.contains(invocationState.fToolCompat)) {
      if (text.startsWith("-ovmhome")) {
        requireOncePerInvocation(text);
        final String mapped = expandEnvVars(text.substring("-ovmhome".length() + 1), false, false);
        if (mapped == null) {
          return;
        }
        invocationState.fMinusXvmSpecifications.get(invocationState.fToolCompat).put("-ovmhome",
            new MinusXVMSpecification(mapped, t));
        return;
      }
      if (text.startsWith("-uvmhome")) {
        requireOncePerInvocation(text);
        final String mapped = expandEnvVars(text.substring("-uvmhome".length() + 1), false, false);
        if (mapped == null) {
          return;
        }
        invocationState.fMinusXvmSpecifications.get(invocationState.fToolCompat).put("-uvmhome",
            new MinusXVMSpecification(mapped, t));
        return;
      }
      if (text.equals("-ovm")) {
        invocationState.fMinusXvmSpecifications.get(invocationState.fToolCompat).put("-ovm",
            new MinusXVMSpecification("default", t));
        return;
      }
      if (text.startsWith("-uvmexthome")) {
        requireOncePerInvocation(text);
        final String mapped = expandEnvVars(text.substring("-uvmexthome".length() + 1), false, false);
        if (mapped == null) {
          return;
        }
        invocationState.fMinusXvmSpecifications.get(invocationState.fToolCompat).put("-uvmexthome",
            new MinusXVMSpecification(mapped, t));
        return;
      }
      if (text.equals("-uvm")) {
        invocationState.fMinusXvmSpecifications.get(invocationState.fToolCompat).put("-uvm",
            new MinusXVMSpecification("default", t));
        return;
      }
      if (text.startsWith("-ml_uvm")) {
        invocationState.fMinusXvmSpecifications.get(invocationState.fToolCompat).put("-ml_uvm",
            new MinusXVMSpecification("default", t));
        return;
      }
    } else {
      if (text.equals("-ovm")) {
        requireOncePerInvocation(text);
        invocationState.fMinusXvmSpecifications.get(invocationState.fToolCompat).put("-ovm",
            new MinusXVMSpecification("default", t));
        return;
      }
      if (text.equals("-uvm")) {
        requireOncePerInvocation(text);
        invocationState.fMinusXvmSpecifications.get(invocationState.fToolCompat).put("-uvm",
            new MinusXVMSpecification("default", t));
        return;
      }
      if (text.equals("-vmm")) {
        requireOncePerInvocation(text);
        invocationState.fMinusXvmSpecifications.get(invocationState.fToolCompat).put("-vmm",
            new MinusXVMSpecification("default", t));
        return;
      }
    }

    if (invocationState.fToolCompat == ToolCompat.VCS_VLOGAN) {
      if (text.startsWith("+verilog1995ext+")) {
        updateExtensionMapping(ExtensionOperation.ADD, text.substring("+verilog1995ext+".length()), "\\+",
            LanguageSyntax.VERILOG_1364_1995);
        return;
      }
      if (text.startsWith("+verilog2001ext+")) {
        updateExtensionMapping(ExtensionOperation.ADD, text.substring("+verilog2001ext+".length()), "\\+",
            LanguageSyntax.VERILOG_1364_2001);
        return;
      }

      if (text.startsWith("+systemverilogext+")) {
        updateExtensionMapping(ExtensionOperation.ADD, text.substring("+systemverilogext+".length()), "\\+",
            LanguageSyntax.SYSTEMVERILOG_1800_2012);
        return;
      }
      if (text.equals("-sverilog")) {
        invocationState.fSyntaxForUnmapped = LanguageSyntax.SYSTEMVERILOG_1800_2012;
        return;
      }
      if (text.equals("+v2k") && invocationState.fSyntaxForUnmapped != LanguageSyntax.SYSTEMVERILOG_1800_2012) {
        invocationState.fSyntaxForUnmapped = LanguageSyntax.VERILOG_1364_2001;
        return;
      }
      if (text.equals("-extinclude")) {
        invocationState.fIncludedObeysExtension = true;
        return;
      }
    }

    if (IBuildConfigParserConstants.QUESTA_TOOLS.contains(invocationState.fToolCompat)) {
      if (text.startsWith("-G")) {
        String pathWithParameter = text.substring("-G".length()).trim();
        int equalPosition = pathWithParameter.indexOf('=');
        if ((equalPosition > 0 && (equalPosition != pathWithParameter.length() - 1))
            && pathWithParameter.indexOf('/') != -1) {
          String pathToParam = pathWithParameter.substring(0, equalPosition);
          // drop empty segments so that repeated slashes collapse into one
          StringJoiner sj = new StringJoiner("/");
          // Empty segments are dropped so that repeated slashes collapse into one. For example,
          // "top//u1/P" becomes "top/u1/P".
          for (String w : DVTStringUtil.splitWithPattern(DVTStringUtil.SLASHES_PATTERN, pathToParam)) {
            if (!w.isEmpty()) {
              sj.add(w);
            }
          }
          pathToParam = sj.toString();
          String valueStr = pathWithParameter.substring(equalPosition + 1);
          ElementPath parameter = ElementPath.from(pathToParam, "/");
          ParserPath parserPath = new ParserPath(currentDirTok.token.getFilename());
          ELBuildConfigOverriddenParameter ovp = new ELBuildConfigOverriddenParameter(parserPath,
              currentDirTok.token.getOffset(), valueStr);
          invocationState.fBuildConfigOverriddenParameters.put(parameter, ovp);
          return;
        }
        reportProblem(1, "Directive -G should be followed by <path>/to/param>=<value>");
        return;
      }
    } else if (IBuildConfigParserConstants.VCS_TOOLS.contains(invocationState.fToolCompat)) {
      if (text.startsWith("-pvalue+")) {
        String pathWithParameter = text.substring("-pvalue+".length());
        int equalPosition = pathWithParameter.indexOf('=');
        if ((equalPosition > 0 && (equalPosition != pathWithParameter.length() - 1))) {

          String valueStr = pathWithParameter.substring(equalPosition + 1);
          String pathToParam = pathWithParameter.substring(0, equalPosition);

          ElementPath parameter = pathToParam.contains("/") ? ElementPath.from(pathToParam, "/") : ElementPath
              .from(pathToParam, ".");
          ParserPath parserPath = new ParserPath(currentDirTok.token.getFilename());
          ELBuildConfigOverriddenParameter ovp = new ELBuildConfigOverriddenParameter(parserPath,
              currentDirTok.token.getOffset(), valueStr);
          invocationState.fBuildConfigOverriddenParameters.put(parameter, ovp);
          return;
        }
        reportProblem(1, "Directive -pvalue+ should be followed by <path.to.param>=<value>");
        return;
      }
      if (text.startsWith("-ntb_opts")) {
        String args = text.substring("-ntb_opts".length()).trim();
        String[] argsList = args.split("\\+");
        for (String arg : argsList) {
          if (UVM_LIBRARY_NAMES.contains(arg)) {
            // The UVM library can be given only once per invocation. The search order is
            // $VCS_UVM_HOME, then $VCS_HOME/etc/<version>/src, then $DVT_UVM_HOME/src.
            if (invocationState.fMinusXvmSpecifications.get(invocationState.fToolCompat).containsKey("uvm")) {
              reportProblem(2, "-ntb_opts [" + DVTStringUtil.join(UVM_LIBRARY_NAMES, "|") + "] can only "
                  + "be specified once per invocation. This directive will be ignored.");
            } else {
              // locate the UVM library: $VCS_UVM_HOME, then $VCS_HOME, then $DVT_UVM_HOME
              final MinusXVMSpecification entry;
              if (getenv("VCS_UVM_HOME") != null) {
                reportProblem(2, "$VCS_UVM_HOME is defined as " + getenv("VCS_UVM_HOME") + ", overriding default UVM location.");
                entry = new MinusXVMSpecification(getenv("VCS_UVM_HOME"), t);
              } else if (getenv("VCS_HOME") != null) {
                String vcsUvmPathName = "uvm";
                switch (arg) {
                  case "uvm-1.2":
                    vcsUvmPathName = "uvm-1.2";
                    break;
                  case "uvm-1.1":
                    vcsUvmPathName = "uvm-1.1";
                    break;
                  case "uvm-1.0":
                    vcsUvmPathName = "uvm-1.0";
                    break;
                  default:
                    break;
                }
                entry = new MinusXVMSpecification(getenv("VCS_HOME") + "/etc/" + vcsUvmPathName +"/src", t);
              } else if (resolveEnvOrDvtHome("DVT_UVM_HOME", t) != null){
                reportProblem(2, "$VCS_HOME is not defined, falling back to $DVT_UVM_HOME");
                entry = new MinusXVMSpecification(resolveEnvOrDvtHome("DVT_UVM_HOME", t) + "/src", t);
              } else {
                reportProblem(1, "Unable to infer UVM library location, none of $VCS_UVM_HOME $VCS_HOME $DVT_UVM_HOME is defined");
                continue;
              }
              invocationState.fSyntaxForUnmapped = LanguageSyntax.SYSTEMVERILOG_1800_2012;
              invocationState.fMinusXvmSpecifications.get(invocationState.fToolCompat).put("uvm", entry);
            }
          } else if (VERIFICATION_LIBRARY_NAMES.contains(arg)) {
            if (invocationState.fMinusXvmSpecifications.get(invocationState.fToolCompat).containsKey("vmm")) {
              reportProblem(2, "-ntb_opts [" + DVTStringUtil.join(VERIFICATION_LIBRARY_NAMES, "|") + "] can only "
                  + "be specified once per invocation. This directive will be ignored.");
            } else {
              // locate the library: $VCS_HOME, then $DVT_VMM_HOME
              final MinusXVMSpecification entry;
              if (getenv("VCS_HOME") != null) {
                entry = new MinusXVMSpecification(getenv("VCS_HOME") + "/etc/" + arg, t);
              } else if (resolveEnvOrDvtHome("DVT_VMM_HOME", t) != null) {
                reportProblem(2, "$VCS_HOME is not defined, falling back to $DVT_VMM_HOME");
                entry = new MinusXVMSpecification(resolveEnvOrDvtHome("DVT_VMM_HOME", t) + "/sv", t);
              } else {
                reportProblem(1, "Unable to infer " + arg.toUpperCase() + " library location, none of $"
                    + "VCS_HOME" + " $" + "DVT_VMM_HOME" + " is defined");
                continue;
              }
              if ("vmm".equals(arg)) {
                invocationState.fSyntaxForUnmapped = LanguageSyntax.SYSTEMVERILOG_1800_2012;
              }
              invocationState.fMinusXvmSpecifications.get(invocationState.fToolCompat).put("vmm", entry);
            }
          }
        }
      }
    }

    if (invocationState.fToolCompat == ToolCompat.VCS_VHDLAN) {
      if (text.startsWith("-vhdl87")) {
        invocationState.fSyntaxForUnmapped = LanguageSyntax.VHDL_1076_1987;
      }
    }

    if (invocationState.fToolCompat == ToolCompat.QUESTA_VLOG
        || invocationState.fToolCompat == ToolCompat.QUESTA_QRUN) {
      if (text.equals("-vlog95compat")) {
        invocationState.fQuestaForceSyntaxForLanguage.put(VLOG_LANGUAGE,
            LanguageSyntax.VERILOG_1364_1995);
        invocationState.fQuestaForceSyntaxForLanguage.put(SV_LANGUAGE, LanguageSyntax.VERILOG_1364_1995);
        return;
      }
      if (text.equals("-vlog01compat")) {
        invocationState.fQuestaForceSyntaxForLanguage.put(VLOG_LANGUAGE,
            LanguageSyntax.VERILOG_1364_2001);
        invocationState.fQuestaForceSyntaxForLanguage.put(SV_LANGUAGE, LanguageSyntax.VERILOG_1364_2001);
        return;
      }
      if (text.equals("-sv05compat")) {
        invocationState.fQuestaForceSyntaxForLanguage.put(SV_LANGUAGE,
            LanguageSyntax.SYSTEMVERILOG_1800_2005);
        return;
      }
      if (text.equals("-sv09compat")) {
        invocationState.fQuestaForceSyntaxForLanguage.put(SV_LANGUAGE,
            LanguageSyntax.SYSTEMVERILOG_1800_2009);
        return;
      }
      if (text.equals("-sv12compat")) {
        invocationState.fQuestaForceSyntaxForLanguage.put(SV_LANGUAGE,
            LanguageSyntax.SYSTEMVERILOG_1800_2012);
        return;
      }

      if (text.equals("-sv")) {
        invocationState.fQuestaSvFlagSpecified = true;
        return;
      }

      if (text.startsWith("-svfilesuffix")) {     
        String extsWithDots = text.substring("-svfilesuffix".length()).trim();
        if (!extsWithDots.startsWith("=")) {
          reportProblem(1, "-svfilesuffix directive must be followed by =<ext1>[,<ext2>, ...]");
          return;
        }
        for (String newSvExtWithDot: extsWithDots.substring(1).split(",")) {
          if (newSvExtWithDot != null && !newSvExtWithDot.isEmpty()) {
            if (!newSvExtWithDot.startsWith(".")) {
              newSvExtWithDot = "." + newSvExtWithDot;
            }
            invocationState.fExtensionSyntax.put(newSvExtWithDot, LanguageSyntax.SYSTEMVERILOG_1800_2012);            
          }
        }
      } else if (text.startsWith("-L ")) {
        // A "-L " argument for Questa tools records the location of the precompiled UVM library.
        invocationState.fQuestaCompiledUvmLib = resolveUvmDir(text.substring("-L".length() + 1), t);
      }
    }

    if (invocationState.fToolCompat == ToolCompat.QUESTA_VCOM
        || invocationState.fToolCompat == ToolCompat.QUESTA_QRUN) {
      if (text.equals("-87")) {
        invocationState.fQuestaForceSyntaxForLanguage.put(VHDL_LANGUAGE,
            LanguageSyntax.VHDL_1076_1987);
        return;
      }
      if (text.equals("-93")) {
        invocationState.fQuestaForceSyntaxForLanguage.put(VHDL_LANGUAGE,
            LanguageSyntax.VHDL_1076_1993);
        return;
      }
      if (text.equals("-2002")) {
        invocationState.fQuestaForceSyntaxForLanguage.put(VHDL_LANGUAGE,
            LanguageSyntax.VHDL_1076_2002);
        return;
      }
      if (text.equals("-2008")) {
        invocationState.fQuestaForceSyntaxForLanguage.put(VHDL_LANGUAGE,
            LanguageSyntax.VHDL_1076_2008);
        return;
      }
    }

    if (invocationState.fToolCompat == ToolCompat.QUESTA_QRUN) {
      if (text.startsWith("-defaultHDLCompiler=")) {
        requireOncePerInvocation(text);
        String lang = text.substring("-defaultHDLCompiler=".length()).trim();
        if ("vlog".equals(lang)) {
          invocationState.fSyntaxForUnmapped = LanguageSyntax.VERILOG_1364_2001;
        } else if ("vcom".equals(lang)) {
          invocationState.fSyntaxForUnmapped = LanguageSyntax.VHDL_1076_1987;
        } else {
          reportProblem(1, "Unknown language: " + lang);
        }
        return;
      }

      Matcher m = EXT_PATTERN.matcher(text);
      if (m.matches()) {
        ExtensionOperation op = ExtensionOperation.ADD;
        // For a given extension list, only the first mapping without the extra flag replaces the
        // existing mapping. Every later mapping for the same list is added to it.
        if (m.group(2) == null && !invocationState.fQuestaExtensionOverrides.contains(m.group(3))) {
          // the first mapping of these extensions overrides, later ones are added
          op = ExtensionOperation.OVERRIDE;
          invocationState.fQuestaExtensionOverrides.add(m.group(3));
        }
        LanguageSyntax syntax = null;
        if ("vlog".equals(m.group(1))) {
          syntax = LanguageSyntax.VERILOG_1364_2001;
        } else if ("vcom".equals(m.group(1))) {
          syntax = LanguageSyntax.VHDL_1076_1987;
        } else {
          reportProblem(1, "Unknown extension mapping directive " + text);
          return;
        }
        updateExtensionMapping(op, m.group(3), ",", syntax);
        return;
      }
    }

    if (IUS_TOOLS.contains(invocationState.fToolCompat)) {

      if (text.startsWith("-defparam")) {
        String pathWithParameter = text.substring("-defparam".length()).trim();
        int equalPosition = pathWithParameter.indexOf('=');
        if ((equalPosition > 0 && (pathWithParameter.indexOf('.') != -1))) {

          String valueStr = pathWithParameter.substring(equalPosition + 1);
          if (valueStr.isEmpty()) {
            // An empty value after '=' defaults to "0".
            valueStr = "0";
          }
          String pathToParam = pathWithParameter.substring(0, equalPosition);

          ElementPath parameter = ElementPath.from(pathToParam, ".");
          ParserPath parserPath = new ParserPath(currentDirTok.token.getFilename());
          ELBuildConfigOverriddenParameter ovp = new ELBuildConfigOverriddenParameter(parserPath,
              currentDirTok.token.getOffset(), valueStr);
          invocationState.fBuildConfigOverriddenParameters.put(parameter, ovp);
          return;
        }
        reportProblem(1, "Directive -defparam should be followed by <path.to.param>=<value>");
        return;
      }

      if (text.startsWith("-default_ext")) {
        requireOncePerInvocation(text);
        String lang = text.substring("-default_ext".length()).trim();
        if ("verilog".equals(lang)) {
          invocationState.fSyntaxForUnmapped = LanguageSyntax.VERILOG_1364_2001;
        } else if (Arrays.asList("vcnf", "systemverilog").contains(lang)) {
          invocationState.fSyntaxForUnmapped = LanguageSyntax.SYSTEMVERILOG_1800_2012;
        } else if ("verilog95".equals(lang)) {
          invocationState.fSyntaxForUnmapped = LanguageSyntax.VERILOG_1364_1995;
        } else if (Arrays.asList("vhdl", "vhcfg").contains(lang)) {
          invocationState.fSyntaxForUnmapped = LanguageSyntax.VHDL_1076_1987;
        } else if ("e".equals(lang)) {
          invocationState.fSyntaxForUnmapped = LanguageSyntax.E_1647_2011;
        } else if ("vhdl-ams".equals(lang)) {
          invocationState.fSyntaxForUnmapped = LanguageSyntax.VHDL_1076_1_1999;
        } else if ("psl_vhdl".equals(lang)) {
          invocationState.fSyntaxForUnmapped = LanguageSyntax.VHDL_1076_2008;
        } else if ("verilog-ams".equals(lang)) {
          invocationState.fSyntaxForUnmapped = LanguageSyntax.VERILOG_AMS_23;
        } else if ("c".equals(lang)) {
          invocationState.fSyntaxForUnmapped = LanguageSyntax.C;
        } else if ("cpp".equals(lang)) {
          invocationState.fSyntaxForUnmapped = LanguageSyntax.C;
        } else if (Arrays.asList("psl_vlog", "psl_sc", "assembly", "o", "a", "so", "scs").contains(lang)) {
          invocationState.fSyntaxForUnmapped = LanguageSyntax.SKIP;
        } else {
          reportProblem(1, "Unknown language: " + lang);
        }
        return;
      }

      Matcher m = EXT_SPACE_PATTERN.matcher(text);
      if (!text.startsWith("-libext") && m.matches()) {
        ExtensionOperation op = ExtensionOperation.ADD;
        // For a given language, only the first mapping without the extra flag replaces the
        // existing mapping. Later mappings for that language are added.
        if (m.group(2) != null && m.group(3) == null && !invocationState.fIusExtensionOverrides.contains(m.group(1))) {
          // the first mapping for this language overrides, later ones are added
          op = ExtensionOperation.OVERRIDE;
          invocationState.fIusExtensionOverrides.add(m.group(1));
        }
        LanguageSyntax syntax = null;
        if ("vlog".equals(m.group(1))) {
          syntax = LanguageSyntax.VERILOG_1364_2001;
        } else if (Arrays.asList("vcfg", "sysv").contains(m.group(1))) {
          syntax = LanguageSyntax.SYSTEMVERILOG_1800_2012;
        } else if ("vlog95".equals(m.group(1))) {
          syntax = LanguageSyntax.VERILOG_1364_1995;
        } else if (Arrays.asList("vhdl", "vhcfg").contains(m.group(1))) {
          syntax = LanguageSyntax.VHDL_1076_1987;
        } else if ("e".equals(m.group(1))) {
          syntax = LanguageSyntax.E_1647_2011;
        } else if ("amsvhdl".equals(m.group(1))) {
          syntax = LanguageSyntax.VHDL_1076_1_1999;
        } else if ("propvhdl".equals(m.group(1))) {
          syntax = LanguageSyntax.VHDL_1076_2008;
        } else if ("amsvlog".equals(m.group(1))) {
          syntax = LanguageSyntax.VERILOG_AMS_23;
        } else if ("c".equals(m.group(1))) {
          syntax = LanguageSyntax.C;
        } else if ("cc".equals(m.group(1))) {
          syntax = LanguageSyntax.C;
        } else if ("cpp".equals(m.group(1))) {
          syntax = LanguageSyntax.C;
        } else if ("cxx".equals(m.group(1))) {
          syntax = LanguageSyntax.C;
        } else if (Arrays
            .asList("propvlog", "propsc", "as", "o", "obj", "a", "dynlib", "spice").contains(m.group(1))) {
          syntax = LanguageSyntax.SKIP;
        } else {
          reportProblem(1, "Unknown extension mapping directive " + text);
          return;
        }
        updateExtensionMapping(op, m.group(4), ",", syntax);
        return;
      }
      if (text.equals("-sv")) {
        if ("-v1995".equals(invocationState.fIusForceSyntaxForLanguage.get(LanguageKind.VLOG))) {
          reportProblem(2,
              "-v95 or -v1995 already specified in this invocation, will be overridden");
        }
        invocationState.fIusForceSyntaxForLanguage.put(LanguageKind.VLOG, "-sv");
        return;
      }

      if (text.equals("+sv")) {
        if ("-v1995".equals(invocationState.fIusForceSyntaxForLanguage.get(LanguageKind.VLOG))) {
          reportProblem(2,
              "-v95 or -v1995 already specified in this invocation, will be overridden");
        }
        invocationState.fIusForceSyntaxForLanguage.put(LanguageKind.VLOG, "+sv");
        return;
      }

      if (text.equals("-v1995") || text.equals("-v95")) {
        if ("-sv".equals(invocationState.fIusForceSyntaxForLanguage.get(LanguageKind.VLOG))) {
          reportProblem(2,
              "-sv already specified in this invocation, this directive will be ignored");
        } else if ("+sv".equals(invocationState.fIusForceSyntaxForLanguage.get(LanguageKind.VLOG))) {
          reportProblem(2,
              "+sv already specified in this invocation, this directive will be ignored");
        } else {
          invocationState.fIusForceSyntaxForLanguage.put(LanguageKind.VLOG, "-v1995");
        }
        return;
      }

      if (text.equals("-v200x")) {
        if ("-ams".equals(invocationState.fIusForceSyntaxForLanguage.get(LanguageKind.VHDL))) {
          reportProblem(2,
              "-ams already specified in this invocation, this directive will be ignored");
        }
        if ("-v93".equals(invocationState.fIusForceSyntaxForLanguage.get(LanguageKind.VHDL))) {
          reportProblem(2, "-v93 already specified in this invocation, will be overridden");
        }
        reportProblem(2, "-v200x directive will enforce VHDL 1076-2008 syntax");
        invocationState.fIusForceSyntaxForLanguage.put(LanguageKind.VHDL, "-v200x");
        return;
      }

      if (text.equals("-v93")) {
        if ("-ams".equals(invocationState.fIusForceSyntaxForLanguage.get(LanguageKind.VHDL))) {
          reportProblem(2,
              "-ams already specified in this invocation, this directive will be ignored");
        }

        if ("-v200x".equals(invocationState.fIusForceSyntaxForLanguage.get(LanguageKind.VHDL))) {
          reportProblem(2,
              "-v200x already specified in this invocation, this directive will be ignored");
        } else {
          invocationState.fIusForceSyntaxForLanguage.put(LanguageKind.VHDL, "-v93");
        }
        return;
      }

      if (text.equals("-ams")) {
        invocationState.fIusForceSyntaxForLanguage.put(LanguageKind.VHDL, "-ams");
        invocationState.fIusForceSyntaxForLanguage.put(LanguageKind.VLOG, "-ams");
        return;
      }

      if (text.equals("-svams_2019")) {
        invocationState.fIusForceSyntaxForLanguage.put(LanguageKind.VLOG, "-svams_2019");
        return;
      }

      if (text.startsWith("-snpath")) {
        String specmanPathValue = text.substring("-snpath".length()).trim();
        warnIfEnvVariableDefined("SPECMAN_PATH", specmanPathValue);
        Definition specmanPathVar = invocationState.fDVTDefinedEnvVariablesMap.get("SPECMAN_PATH");
        if (specmanPathVar == null) {
          specmanPathVar = new Definition(specmanPathValue, t.getFilename(), t.getLine());
          invocationState.fDVTDefinedEnvVariablesMap.put("SPECMAN_PATH", specmanPathVar);
        } else {
          // append, using : as separator
          specmanPathVar.value = specmanPathVar.value + ':' + specmanPathValue;
        }
        return;
      }

      if (text.startsWith("-sndefine")) {
        String define = text.substring("-sndefine".length()).trim();
        define = DVTStringUtil.stripDoubleQuotes(define);
        // The macro name is split off at the first '='. If there is no '=', it is split at the
        // first space, and with neither, the whole text is the name and the value is null.
        int assignIdx =
            define.contains("=") ? define.indexOf("=") : define.contains(" ") ? define.indexOf(" ") : -1;
        String macroName = (assignIdx > 0 && assignIdx < define.length()) ? define.substring(0, assignIdx)
            : define;
        String macroValue =
            (assignIdx > 0 && assignIdx < define.length()) ? define.substring(assignIdx + 1, define.length())
                .trim() : null;
        invocationState.fProperties.add(new BuildConfigProperty(1, macroName,
            macroValue));
        return;
      }
    }

    if (text.startsWith("+dvt_preprocess_translate_pragmas")) {
      Set<String> typeNamesToKeep = new HashSet<String>();
      String types = text.substring("+dvt_preprocess_translate_pragmas".length());
      for (String newSvExtWithDot : types.split("\\+")) {
        if (newSvExtWithDot.length() != 0) {
          typeNamesToKeep.add(newSvExtWithDot);
        } 
      }
      invocationState.fProperties.add(new BuildConfigProperty(17, null, null)
          .setAttribute("ATTRIBUTE_DVT_PREPROCESS_TRANSLATE_PRAGMAS", typeNamesToKeep));
      return;
    }

    if (text.equals("+librescan") || text.equals("-librescan")) {
      invocationState.fProperties.add(new BuildConfigProperty(10, null, null));
      return;
    }

    // The text is expanded once in a define-aware mode to detect define directives. Every other
    // directive is expanded again separately below.
    final String p = expandEnvVars(text, true, false);
    if (p != null && isDefineDirective(p)) {
      parseDefineDirective(p);
      return;
    }

    final String s = expandEnvVars(text, false, false);
    if (s == null) {
      return;
    }
    // The token text is replaced with its expanded form so that handlers notified later see
    // resolved values.
    dirToken.text = s;

    if (s.startsWith("+dvt_test+")) {
      makelibHandler.notifyDirective(dirToken);
      makelibpostHandler.notifyDirective(dirToken);
      addFileProperties(
          t, s.substring("+dvt_test+".length()), null, 
          ImmutableMap.of("ATTRIBUTE_TEST_FILE", ""));
      return;
    }
    
    if (isIncdirDirective(s)) {
      addIncludeDirectories(getCompilationRootForMinusF(), dirToken, 2);
      return;
    }

    if ((IBuildConfigParserConstants.IUS_TOOLS.contains(invocationState.fToolCompat)
        || (IBuildConfigParserConstants.DVT_TOOLS.contains(invocationState.fToolCompat)))
        && s.startsWith("-pkgsearch")) {
      String pkgSearchRoot = s.substring("-pkgsearch".length()).trim();
      invocationState.fVlogIrunPkgSearches.add(pkgSearchRoot);
      return;
    }

    if (IBuildConfigParserConstants.IUS_TOOLS.contains(invocationState.fToolCompat)) {
      if (s.startsWith("-rnm_tech")) {
        invocationState.fIrunRnmTech = true;
        return;
      }
      if (s.startsWith("-rnm_coerce")) {
        String coerce = s.substring("-rnm_coerce".length()).trim();
        invocationState.fIrunRnmTech = !"none".equals(coerce);
        return;
      }
    }

    if ((IBuildConfigParserConstants.VCS_TOOLS.contains(invocationState.fToolCompat)
        || IBuildConfigParserConstants.DVT_TOOLS.contains(invocationState.fToolCompat))
        && s.startsWith("-liblist")) {
      String[] libs = s.substring("-liblist".length()).trim().split("\\+");
      for (String lib : libs) {
        if (!lib.isEmpty()) {
          invocationState.fVlogLiblists.add(lib);
        }
      }
      return;
    }

    if (invocationState.fToolCompat == ToolCompat.QUESTA_QRUN && s.startsWith("-reflib")) {
      String[] libs = s.substring("-reflib".length()).trim().split("\\+");
      for (String lib : libs) {
        if (!lib.isEmpty()) {
          invocationState.fVlogLiblists.add(lib);
        }
      }
      return;
    }

    if (s.startsWith("-sv_root")) {
      String path = s.substring("-sv_root".length()).trim();
      String libPath = resolvePath(getCompilationRootForMinusF(), path, PathType.DIR, false, true, 1, t);
      if (libPath == null) {
        return;
      }
      invocationState.fSvRootForSo = libPath;
      return;
    }

    if (s.startsWith("-sv_liblist")) {
      String path = s.substring("-sv_liblist".length()).trim();
      String libPath = invocationState.fSvRootForSo == null ? getCompilationRootForMinusF()
          : invocationState.fSvRootForSo;
      String libDirFile = resolvePath(libPath, path, PathType.FILE, false, true, 1, t);
      if (libDirFile == null) {
        return;
      }
      invocationState.fProperties.add(new BuildConfigProperty(17, libDirFile)
          .setAttribute("ATTRIBUTE_TOKEN", t));
      List<String> list = readFileLines(libDirFile);
      if (list == null) {
        return;
      }
      for (String lib : list) {
        String finalSvLib =
            resolvePath(libPath, lib + ".so", PathType.FILE, false, true, 0, t);
        if (finalSvLib == null) {
          finalSvLib = resolvePath(libPath, lib, PathType.FILE, false, true, 0, t);
          String message1 = "The specified location does not exist: " + new File(libPath, lib + ".so").getAbsolutePath();
          if (finalSvLib != null) {
            reportProblem(2, message1 + "\n but found: " + new File(libPath, lib).getAbsolutePath());
          } else {
            reportProblem(1, message1 + "\n and neither: " + new File(libPath, lib).getAbsolutePath());
            continue;
          }
        }
        StringBuilder sb = new StringBuilder();
        sb.append("-sv_lib");
        sb.append(" ");
        sb.append(finalSvLib);
        if (dedupeArgs) {
          configNames.add(sb.toString());
        }
        invocationState.fProperties.add(new BuildConfigProperty(0, finalSvLib).
            setAttribute("ATTRIBUTE_TOKEN", t).setAttribute("ATTRIBUTE_LANGUAGE_SYNTAX",
                LanguageSyntax.SO));
      }
      return;
    }

    if (dedupeArgs && s.startsWith("+dvtx_native_jimpl_uvm")) {
      if (dedupeArgs && !configNames.contains(s)) {
        configNames.add(s);
      }
      invocationState.fProperties.add(new BuildConfigProperty(11, "+" +
          "dvtx_native_jimpl_uvm" , String.valueOf(true)));
      return;
    }

    if (dedupeArgs && s.startsWith("+dvtx_32bit")) {
      if (dedupeArgs) {
        configNames.add(s);
      }
      invocationState.fProperties.add(new BuildConfigProperty(11, "+" +
          "dvtx_32bit" , String.valueOf(true)));
      return;
    }

    if (dedupeArgs && s.startsWith("+dvtx_native_verbosity")) {
      if (dedupeArgs && !configNames.contains(s)) {
        configNames.add(s);
      }
      invocationState.fProperties.add(new BuildConfigProperty(11, "+" +
          "dvtx_native_verbosity" , String.valueOf(true)));
      return;
    }

    if (s.startsWith("-sv_lib")) {
      String path = s.substring("-sv_lib".length()).trim();
      String libPath = invocationState.fSvRootForSo == null ? getCompilationRootForMinusF()
          : invocationState.fSvRootForSo;
      String finalSvLib = resolvePath(libPath, path + ".so", PathType.FILE, false, true, 0, t);
      // If "<name>.so" cannot be found, the bare name is tried. Finding it that way is only a
      // warning; finding neither is an error, and the library is then skipped.
      if (finalSvLib == null) {
        finalSvLib = resolvePath(libPath, path, PathType.FILE, false, true, 0, t);
        String message1 = "The specified location does not exist: " + new File(libPath, path + ".so").getAbsolutePath();
        if (finalSvLib != null) {
          reportProblem(2, message1 + "\n but found: " + new File(libPath, path).getAbsolutePath());
        } else {
          reportProblem(1, message1 + "\n and neither: " + new File(libPath, path).getAbsolutePath());
          return;
        }
      }
      if (dedupeArgs) {
        configNames.add("-sv_lib" + " " + finalSvLib);
      }
      invocationState.fProperties.add(new BuildConfigProperty(0, finalSvLib)
          .setAttribute("ATTRIBUTE_TOKEN", t).setAttribute("ATTRIBUTE_LANGUAGE_SYNTAX",
              LanguageSyntax.SO));
      return;
    }

    if (s.startsWith("-libmap")) {
      String libmapFile = s.substring("-libmap".length());
      if (libmapFile.length() > 0 && Character.isWhitespace(libmapFile.charAt(0))) {
        libmapFile = resolvePath(getCompilationRootForMinusF(), libmapFile.trim(), PathType.FILE, false, true, 1,
            t);
        if (libmapFile == null) {
          return;
        }
        invocationState.fProperties.add(new BuildConfigProperty(14, libmapFile)
            .setAttribute("ATTRIBUTE_TOKEN", t));
        return;
      }
    }

    if (s.startsWith("-top")) {
      String top = s.substring("-top".length()).trim();
      for (String topname : top.split("\\+")) {
        if (!topname.isEmpty()) {
          BuildConfigProperty prop = new BuildConfigProperty(15, null, topname);
          prop.setAttribute("ATTRIBUTE_LINE", t.getLine());
          prop.setAttribute("ATTRIBUTE_FILE", t.getFilename());
          invocationState.fProperties.add(prop);
        }
      }
      return;
    }
    if (s.startsWith("+nctop")) {
      parseConfigNameSpec("+nctop", t, s);
      return;
    }
    if (s.startsWith("+xmtop")) {
      parseConfigNameSpec("+xmtop", t, s);
      return;
    }
    if (s.startsWith("+dvt_e_vtop+")) {
      String top = s.substring("+dvt_e_vtop+".length()).trim();
      for (String topname : top.split("\\+")) {
        if (!topname.isEmpty()) {
          BuildConfigProperty prop = new BuildConfigProperty(22, null, topname);
          prop.setAttribute("ATTRIBUTE_LINE", t.getLine());
          prop.setAttribute("ATTRIBUTE_FILE", t.getFilename());
          invocationState.fProperties.add(prop);
        }
      }
      return;
    }

    if (isLibextDirective(s)) {
      parseExtensionDirective(s);
      return;
    }

    String workTypeCode = null;
    if (s.startsWith("-work")) {
      workTypeCode = "-work";
    } else if (s.startsWith("-w") && invocationState.fToolCompat == ToolCompat.VCS_VHDLAN) {
      workTypeCode = "-w";
    }
    if (workTypeCode != null) {
      invocationState.fMinusWorkSpecifications.add(new MinusWorkSpecification(workTypeCode, s
          .substring(workTypeCode.length()).trim(), t));
      return;
    }

    if (s.startsWith("+lib_read+")) {
      parseLibReadDirective(s);
      return;
    }

    if (s.startsWith("+shell+")) {
      parseShellDirective(s);
      return;
    }

    if (s.startsWith("+pre_incr_build_cmd+")) {
      invocationState.fProperties.add(new BuildConfigProperty(8, null, s
          .substring("+pre_incr_build_cmd+".length())));
      return;
    }
    if (s.startsWith("+pre_full_build_cmd+")) {
      invocationState.fProperties.add(new BuildConfigProperty(9, null, s
          .substring("+pre_full_build_cmd+".length())));
      return;
    }

    // Unknown '+' directives are dropped here. A warning is given for any "+dvt" directive, and
    // for other ones only when unknown-directive warnings are enabled.
    if (s.startsWith("+") && !s.startsWith("+dvt_include_build+")) {
      if (s.startsWith("+dvt") || invocationState.fEnableUnknownDirectiveWarnings)
        reportProblem(2, "Unknown directive: " + s);
      if (dedupeArgs && !configNames.contains(s)) {
        configNames.add(s);
      }
      return;
    }

    if (isYDirective(s)) {
      if (IUS_TOOLS.contains(invocationState.fToolCompat) && isCompilationRootOverridden()) {
        if (!parseYDirectives(getCompilationRootForMinusF(), dirToken, 0)
            && !parseYDirectives(getCompilationRoot(), dirToken, 0)) {
          reportProblem(2, "Unable to solve '" + s + "'. " + "Tried '"
              + getCompilationRootForMinusF() + "' " + "and '" + getCompilationRoot() + "'.");
        }
      } else {
        parseYDirectives(getCompilationRootForMinusF(), dirToken, 2);
      }
      return;
    }
    if (isVDirective(s)) {
      if (IUS_TOOLS.contains(invocationState.fToolCompat) && isCompilationRootOverridden()) {
        if (!parseVDirectives(getCompilationRootForMinusF(), dirToken, 0)
            && !parseVDirectives(getCompilationRoot(), dirToken, 0)) {
          reportProblem(2, "Unable to solve '" + s + "'. " + "Tried '"
              + getCompilationRootForMinusF() + "' " + "and '" + getCompilationRoot() + "'.");
        }
      } else {
        parseVDirectives(getCompilationRootForMinusF(), dirToken, 2);
      }
      return;
    }

    CommandFileCall cmdFile = findCommandFileCall(s, t);

    if (cmdFile != null && cmdFile.isCompatible()) {
      makelibHandler.notifyDirective(dirToken);
      makelibpostHandler.notifyDirective(dirToken);

      String path = null;
      if (invocationState.fToolCompat == ToolCompat.SVR) {
        path = resolvePathWithRoots(getCompilationRootForMinusF(), cmdFile.path, PathType.FILE, false, true,
            1, t);
        if (path != null) {
          if ("-f".equals(cmdFile.recur)) {
            // remember the parent directory of every -f file
            String dir = new File(path).getParent();
            if (dir != null) {
              if (!invocationState.fDashfPaths.contains(dir)) {
                invocationState.fDashfPaths.add(dir);
              }
            }
          }
        }
      } else if ((IUS_TOOLS.contains(invocationState.fToolCompat) || ToolCompat.QUESTA_QRUN == invocationState.fToolCompat) && "-f".equals(cmdFile.recur)) {
        // inside a command file with its own root, resolve against the compilation root
        boolean parentFound = false;
        // When any enclosing command file carries its own root, a nested -f is first resolved
        // against the compilation root. The -f root is used only as a fallback.
        for (PathLine pl : pathLines) {
          if (pl.fFileParent != null) {
            parentFound = true;
            break;
          }
        }
        if (parentFound) {
          path = resolvePath(getCompilationRoot(), cmdFile.path, PathType.FILE, false, true, 1, true, t);
        }
      }
      if (path == null) {
        path = resolvePath(getCompilationRootForMinusF(), cmdFile.path, PathType.FILE, false, true, 1, true,
            t);
      }
      if (path == null) {
        return;
      }

      path = BuildConfigManager.resolveProjectPath(project, getPathResolutionContext(), path);

      try {
        String canonicalPath = new File(path).getCanonicalPath();
        if (!invocationState.fCommandFiles.containsKey(canonicalPath)) {
          // The first call of a command file wins; a later call of the same canonical path only
          // reports a warning, and it is skipped only when the skip-duplicate-arg-files setting is
          // present. Canonicalising makes different spellings of one path count as the same file.
          invocationState.fCommandFiles.put(canonicalPath, cmdFile);
        } else {
          boolean skipDuplicateArgFiles = invocationState.fDVTConfigsProperty.hasAttribute(Directive.SKIP_DUPLICATE_ARG_FILES.toString()); 
          CommandFileCall firstCmdFile = invocationState.fCommandFiles.get(canonicalPath);
          String prefixText = skipDuplicateArgFiles ? "Skipping argument" : "Argument";
          String message = MessageFormat.format(prefixText + " file {0} already specified at line {1} in file {2}", 
              firstCmdFile.path, firstCmdFile.token.getLine(), firstCmdFile.token.getFilename());
          reportProblem(2, message, t.getFilename(), t.getLine());
          if (skipDuplicateArgFiles) {
            return;
          }
        }
      } catch (Exception e1) {
        DVTLogger.INSTANCE.logError(e1);
      }

      // Any file already on the stack of open command files means a cycle; recursing into it would
      // never end, so it is reported and not parsed again.
      for (PathLine pl : pathLines)
        if (pl.fPath.equals(path)) {
          reportProblem(1, "Infinite Recursion Detected");
          return;
        }

      BuildConfigProperty prop = new BuildConfigProperty(12, path)
          .setAttribute("ATTRIBUTE_TOKEN", t)
          .setAttribute("ATTRIBUTE_CMD_FILE_CALL_DIRECTIVE", cmdFile.recur)
          .setAttribute("ATTRIBUTE_CALL_DEPTH", pathLines.size());
      invocationState.fProperties.add(prop);

      if (invocationState.fKind == InvocationKind.AUTO_GLUE) {
        // For glue invocations, the property points at the token of the init directive and at the
        // generated configuration file, not at the literal call.
        Token fake = invocationState.fDvtInit.token;
        prop.setAttribute("ATTRIBUTE_TOKEN", fake);
        prop.setValue(invocationState.fACParameters.autoConfigFile);
      }

      if (invocationState.fKind == InvocationKind.FROM_SIMLOG_GLUE) {
        Token fake = invocationState.fDvtInit.token;
        prop.setAttribute("ATTRIBUTE_TOKEN", fake);
        prop.setValue(invocationState.fSimLogParameters.simLogBuildConfigFile);
      }

      String newCompilationRoot = null;
      if (cmdFile.recur.equals("+dvt_include_build+")) {
        newCompilationRoot = Utils.getIncludeBuildRoot(path);
      } else if (invocationState.fToolCompat == ToolCompat.SVR) {
        if (cmdFile.recur.equals("-svr") || cmdFile.recur.equals("-psf")) {
          newCompilationRoot = Utils.getParentDirectory(path);
        } else if (cmdFile.recur.equals("-f")) {
          newCompilationRoot = Utils.getParentDirectory(path);
        }
      } else if (DVT_TOOLS.contains(invocationState.fToolCompat) || VCS_TOOLS.contains(invocationState.fToolCompat)
          || QUESTA_TOOLS.contains(invocationState.fToolCompat)) {
        if (cmdFile.recur.equals("-F")) {
          newCompilationRoot = Utils.getParentDirectory(path);
        }
      } else if (IUS_TOOLS.contains(invocationState.fToolCompat)) {
        if (cmdFile.recur.equals("-F")) {
          newCompilationRoot = Utils.getParentDirectory(path);
        } else if (cmdFile.recur.equals("-f")) {
          // a -f nested in a file with its own root is taken relative to the compilation root
          for (PathLine pl : pathLines) {
            if (pl.fFileParent != null) {
              reportProblem(2, "The arguments from " + s 
                  + " will be processed as relative to the compilation root. They will not be taken relative to"
                  + " the parent " + pl.fCommandFileCall.recur + " file (" + pl.fFileParent + ").");
              newCompilationRoot = getCompilationRoot();
              break;
            }
          }
        }
      }

      // The parse timer is stopped while the nested file is parsed and restarted afterwards. This
      // keeps the nested file's time out of this file's measurement.
      StopWatch.getStopWatch(appendCurrentPath("[BUILD CONFIG] parsing ")).stop();
      // Both compilation roots are saved before the nested parse so that they can be restored
      // after it. Otherwise roots set inside the nested file would leak into the lines that follow
      // the call.
      String savedCompilationRoot = invocationState.fCompilationRoot;
      String savedCompilationRootForMinusF = invocationState.fCompilationRootConsideringMinusF;
      if (newCompilationRoot != null) {
        invocationState.fCompilationRootConsideringMinusF = newCompilationRoot;
      }
      MakelibHandler.Makelib postMakelib = makelibpostHandler.getCurrentMakelib();
      if (postMakelib != null) {
        postMakelib.setCompilationRoot(newCompilationRoot);
      }
      MakelibHandler.Makelib makelib = makelibHandler.getCurrentMakelib();
      if (makelib != null) {
        makelib.setCompilationRoot(newCompilationRoot);
      }
      // A path line is pushed before parseFile and popped after it. The stack depth becomes the
      // call depth of later command files and is also what cycle detection walks.
      pathLines.push(new PathLine(path, newCompilationRoot, t.getLine(), cmdFile));
      parseFile(path);

      PathLine pathLine = null;
      if (!pathLines.isEmpty()) {
        pathLine = pathLines.pop();
      }
      if (null != pathLine)
        prop.setAttribute("ATTRIBUTE_COMMENT_LINES_LIST", pathLine.commentLines);

      // +dvt_include_build+ always restores both compilation roots, even when the included file
      // changed them.
      if (cmdFile.recur.equals("+dvt_include_build+")) {
        // +dvt_include_build+ restores both compilation roots
        invocationState.fCompilationRootConsideringMinusF = savedCompilationRootForMinusF;
        invocationState.fCompilationRoot = savedCompilationRoot;
      } else {
        // If the nested file did not change the explicit compilation root, the saved -f root is
        // put back. If it did change it, the -f root follows the new explicit root instead, so the
        // change survives the return.
        if (savedCompilationRoot.equals(invocationState.fCompilationRoot)) {
          invocationState.fCompilationRootConsideringMinusF = savedCompilationRootForMinusF;
        } else // the explicit root was changed
        {
          invocationState.fCompilationRootConsideringMinusF = invocationState.fCompilationRoot;
        }
      }
      StopWatch.getStopWatch(appendCurrentPath("[BUILD CONFIG] parsing ")).start();
      return;
    }

    if ((invocationState.fToolCompat == ToolCompat.IUS_IRUN || invocationState.fToolCompat == ToolCompat.XCELIUM_XRUN) && s.startsWith("-propfile")) {
      Matcher m = PROPFILE_PATTERN.matcher(s);
      if (m.matches()) {
        LanguageSyntax syntax = null;
        if ("vlog".equals(m.group(1))) {
          syntax = LanguageSyntax.SYSTEMVERILOG_1800_2012;
        } else if ("vhdl".equals(m.group(1))) {
          syntax = LanguageSyntax.VHDL_1076_2008;
        } else if ("sc".equals(m.group(1))) {
          syntax = LanguageSyntax.C;
        }
        if (syntax != null) {
          addFileProperties(t, m.group(2), syntax, null);
          return;
        }
      }
    }

    if (IUS_TOOLS.contains(invocationState.fToolCompat) && s.startsWith("-amscompilefile")) {
      Matcher m = FILE_LIB_PATTERN.matcher(s);
      if (!m.find()) {
        reportProblem(1, "Unrecognized format for " + s + " expecting -amscompilefile \"file:<file_path>[ ...]\"");
        return;
      }
      String fileName = m.group(1);
      if (fileName == null || fileName.isEmpty()) {
        reportProblem(1, "Unrecognized format for " + s + " expecting -amscompilefile \"file:<file_path>[ ...]\"");
        return;
      }
      String libName = m.group(3);
      if (libName == null || libName.isEmpty()) {
        addFileProperties(t, fileName, null, null);
        return;
      }
      makelibHandler.notifyDirective(dirToken);
      makelibpostHandler.notifyDirective(dirToken);
      addFileProperties(t, fileName, null, ImmutableMap.of("ATTRIBUTE_AMSCOMPILEFILE_LIB", libName));
      return;
    }

    if ((invocationState.fToolCompat == ToolCompat.IUS_IRUN || invocationState.fToolCompat == ToolCompat.XCELIUM_XRUN) && s.startsWith("-snload")) {
      addFileProperties(t, s.substring("-snload".length()).trim(), LanguageSyntax.E_1647_2011, null);
      return;
    }

    parsePowerFormatFile(t, s);

    String opt;
    if ((opt = getOptionValue("-I", s)) != null) {
      String includeDir = resolvePath(getCompilationRootForMinusF(), opt, PathType.DIR, false, true, 2, t);
      if (includeDir == null) {
        return;
      }
      invocationState.fCflags.incdirs.add(includeDir);
      return;
    }
    if ((opt = getOptionValue("-D", s)) != null) {
      int eq = opt.indexOf('=');
      if (eq == -1)
        invocationState.fCflags.defines.put(opt, null);
      else
        invocationState.fCflags.defines.put(opt.substring(0, eq), opt.substring(eq + 1));
      return;
    }
    if ((opt = getOptionValue("-l", s)) != null) {
      invocationState.fCflags.libs.add(opt);
      return;
    }
    if ((opt = getOptionValue("-L", s)) != null) {
      if (invocationState.fToolCompat != ToolCompat.DVT && invocationState.fToolCompat != ToolCompat.GCC
          && !IUS_TOOLS.contains(invocationState.fToolCompat)) {
        return;
      }
      String libdir = resolvePath(getCompilationRootForMinusF(), opt, PathType.DIR, false, true, 2, t);
      if (libdir == null) {
        return;
      }
      invocationState.fCflags.libdirs.add(libdir);
      return;
    }
    if (s.startsWith("-imacros")) {
      String file = resolvePath(getCompilationRootForMinusF(), s.substring("-imacros".length() + 1),
          PathType.FILE, false, true, 2, t);
      if (file != null) {
        invocationState.fCflags.imacros.add(file);
      }
      return;
    }
    if (s.startsWith("-include")) {
      String file = resolvePath(getCompilationRootForMinusF(), s.substring("-imacros".length() + 1),
          PathType.FILE, false, true, 2, t);
      if (file != null) {
        invocationState.fCflags.includes.add(file);
      }
      return;
    }
    if (s.startsWith("-csv")) {
      String file = s.substring("-csv".length() + 1).trim();
      // Surrounding double quotes are stripped. An optional "::sheet" suffix selects a sheet, for
      // example "t.csv::S1" gives file "t.csv" and sheet "S1".
      if (file.length() > 1 && file.startsWith("\"") && file.endsWith("\"")) {
        file = file.substring(1, file.length() - 1);
      }
      String sheet = null;
      int sep = file.indexOf("::");
      if (sep != -1) {
        sheet = file.substring(sep + 2);
        file = file.substring(0, sep);
      }
      file = resolvePath(getCompilationRootForMinusF(), file, PathType.FILE, false, true, 1, t);
      if (file == null) {
        return;
      }
      BuildConfigProperty prop = new BuildConfigProperty(0, file).
          setAttribute("ATTRIBUTE_TOKEN", t).
          setAttribute("ATTRIBUTE_LANGUAGE_SYNTAX", LanguageSyntax.PSS).
          setAttribute("ATTRIBUTE_CSV_SHEET", sheet);
      invocationState.fProperties.add(prop);
      return;
    }

    if (s.toLowerCase().startsWith("-ccflags")) {
      ReparseArgs args = new ReparseArgs(t.getFilename(), t, "[inside -ccflags] ", false);
      parseString(s.substring("-ccflags".length()), args);
    } else if (s.toLowerCase().startsWith("-cflags")) {
      ReparseArgs args = new ReparseArgs(t.getFilename(), t, "[inside -cflags] ", false);
      parseString(s.substring("-cflags".length()), args);
    } else if (s.toLowerCase().startsWith("-ccargs")) {
      ReparseArgs args = new ReparseArgs(t.getFilename(), t, "[inside -ccargs] ", false);
      parseString(s.substring("-ccargs".length()), args);
    }

    // Unknown '-' options are ignored. A warning is given only when unknown-directive warnings are
    // enabled.
    if (s.startsWith("-")) {
      if (invocationState.fEnableUnknownDirectiveWarnings) {
        reportProblem(2, "Unknown directive: " + s);
      }
      return;
    }

    makelibHandler.notifyDirective(dirToken);
    makelibpostHandler.notifyDirective(dirToken);

    // no directive matched: handle it as a file in the build
    addFileProperties(t, s, null, null);
  }
}

package ro.evvono.dvt.buildconfig;

import antlr.Token;

import com.google.common.collect.ImmutableMap;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.stream.Collectors;
import org.apache.commons.lang.text.StrSubstitutor;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.Path;
import ro.evvono.dvt.builders.DVTBuildConsoleRegistry;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.startup.core.DVTStartupConstants;
import ro.evvono.dvt.utils.DVTFileUtils;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.dvt.utils.DVTUtilsCommon;

public class BuildConfigParser implements IBuildConfigLexerListener,
                                          IBuildConfigParserConstants,
                                          DVTUtilsCommon.IEnvironmentProvider {

  public static final String COMPILATION_ROOT = "COMPILATION_ROOT";

  private DirTok currentDirTok;

  private Deque<PathLine> pathLines = new ArrayDeque<PathLine>();

  private InvocationState fInvocation;

  public static class ReparseArgs {
    String path;
    Token token;
    String fileName;
    boolean reparse;

    public ReparseArgs(String p, Token t, String f, boolean r) {
      path = p;
      token = t;
      fileName = f;
      reparse = r;
    }
  }

  public MakelibHandler makelibHandler = new MakelibHandler(this);
  public MakelibpostHandler makelibpostHandler = new MakelibpostHandler(this);
  public PrependInitHandler prependInitHandler;
  public String lastPath;
  public String cdsXRoot;
  public String deValue;

  private IProject fProject;

  private boolean autoConfigEnabled;

  private boolean previousInitXilinx;

  public boolean fInkml;

  // Thrown to abort handling of the current argument and continue with the next one
  @SuppressWarnings("serial")
  private static class ContinueParsingException extends RuntimeException {

    /**
     * No stack trace is filled in, because this exception is thrown only to jump back to the
     * argument loop.
     */
    @Override
    public synchronized Throwable fillInStackTrace() {
      return null;
    }

  }

  public List<String> warnings = new ArrayList<String>();
  private final Set<String> configNames = new LinkedHashSet<String>();

  public Set<String> getConfigNames() {
    return configNames;
  }

  public void clearConfigNames() {
    configNames.clear();
  }

  private void parseConfigNameSpec(String name, Token token, String compatibilityTag) {
    // The option name is stripped off and the rest must be "+<name>" with a non-empty name, e.g.
    // "+cfg1" gives config "cfg1".
    String token_text = compatibilityTag.substring(name.length()).trim();

    if (token_text.length() < 2 || !token_text.startsWith("+")) {
      reportProblem(1,
          "Invalid config name specification, must be " + name + "+<config_name>");
    } else {
      token_text = token_text.substring(1);
      BuildConfigProperty prop = new BuildConfigProperty(15, null, token_text);
      prop.setAttribute("ATTRIBUTE_LINE", token.getLine());
      prop.setAttribute("ATTRIBUTE_FILE", token.getFilename());
      fInvocation.fProperties.add(prop);
    }
  }

  private List<String> readFileLines(String filePath) {
    List<String> lines = new ArrayList<String>();
    try {
      try (BufferedReader reader = new BufferedReader(new FileReader(new File(filePath)))) {
        String line;
        while ((line = reader.readLine()) != null) {
          // Blank lines and lines starting with "#" are skipped; kept lines are trimmed.
          if (line.trim().startsWith("#") || line.trim().isEmpty())
            continue;
          lines.add(line.trim());
        }
      }
    }
    catch (Exception ex) {
      DVTLogger.INSTANCE.logError(ex);
    }
    return lines;
  }

  private void parsePowerFormatFile(Token token, String argument) {
    int optLength = -1;
    boolean cpf = false;

    // Each tool compatibility mode accepts only its own power format option; any other argument
    // leaves optLength at -1 and is ignored here.
    switch (fInvocation.fToolCompat) {
    case IUS_IRUN:
    case XCELIUM_XRUN:
      // The extra 1 skips the separator between option and path, e.g. "-upf top.upf" gives
      // "top.upf".
      optLength = argument.startsWith("-upf") ? "-upf".length() + 1 : -1;
      break;
    case QUESTA_QRUN:
    case QUESTA_VLOG:
      if (argument.startsWith("-lps_1801")) {
        optLength = "-lps_1801".length() + 1;
        break;
      }
      // Only -lps_cpf marks the file as CPF; all other accepted options mean UPF.
      if (argument.startsWith("-lps_cpf")) {
        optLength = "-lps_cpf".length() + 1;
        cpf = true;
      }
      break;
    case VCS_VLOGAN:
    case VCS_VHDLAN:
    case DVT:
      optLength = argument.startsWith("-pa_upf") ? "-pa_upf".length() + 1 : -1;
      break;
    default:
    }
    if (optLength <= 0)
      return;

    String powerFormatFilePath = resolvePath(getCompilationRootForMinusF(),
        argument.substring(optLength), PathType.FILE, false, true, 1, token);
    fInvocation.fProperties.add(new BuildConfigProperty(19, powerFormatFilePath)
        .setAttribute("ATTRIBUTE_TOKEN", (BuildConfigToken) token));

    // Only one power format file per invocation is allowed. The property for a second file is
    // still recorded before the problem is reported.
    if (fInvocation.fPowerFormatBCInfo != null && fInvocation.fPowerFormatBCInfo.getPowerFormatFilePath() != null) {
      reportProblem(2, "Power Format file '"
          + fInvocation.fPowerFormatBCInfo.getPowerFormatFilePath() + "' already specified.");
      throw new ContinueParsingException();
    }

    fInvocation.fPowerFormatBCInfo = new DVTPowerFormatBCInfo(powerFormatFilePath,
        cpf ? DVTPowerFormatKind.CPF : DVTPowerFormatKind.UPF);
    // The argument is fully handled here, so parsing moves on to the next argument.
    throw new ContinueParsingException();
  }

  private void addStandardDefsFile(String standardDefsFile, LanguageSyntax syntax, BuildConfigToken token) {
    String upfStdDefsDtr = (String)BuildConfigManager.getValue(fProject, new DummyInvocation(fInvocation), Directive.upfStdDefs);
    String dvtPredefinedProjects = expandEnvVars("$DVT_PREDEFINED_PROJECTS/libs/upf_std_defs", false, false);
    // Without the predefined-projects location no standard definitions file is added.
    if (dvtPredefinedProjects == null) {
      return;
    }
    String filePath = resolvePath(null, Path.fromOSString(dvtPredefinedProjects)
        .append(upfStdDefsDtr)
        .append(standardDefsFile).toOSString(), PathType.FILE, false, true, 1, token);

    if (filePath == null) {
      return;
    }

    fInvocation.fProperties.add(new BuildConfigProperty(0, filePath)
        .setAttribute("ATTRIBUTE_TOKEN", token)
        .setAttribute("ATTRIBUTE_LANGUAGE_SYNTAX", syntax));
  }

  private boolean isCompilationRootOverridden() {
    // The roots differ once a -f file has moved the compilation root used for relative paths.
    return !fInvocation.fCompilationRoot.equals(fInvocation.fCompilationRootConsideringMinusF);
  }

  private String getOptionValue(String opt, String argument) {
    if (!argument.startsWith(opt))
      return null;
    // A bare option with nothing after it has no value.
    if (argument.length() == opt.length())
      return null;
    // A space right after the option separates it from its value, e.g. "-top work.tb" gives
    // "work.tb".
    if (argument.charAt(opt.length()) == ' ')
      return argument.substring(opt.length() + 1);
    // A value glued to the option cannot contain spaces; an argument like "-optx y" is treated as
    // another option, not as a value.
    if (argument.indexOf(' ') != -1)
      return null;
    // a value glued to the option is accepted only for options that do not require a separate value
    if (MinusArgsCompatiblity.requiresSeparateValue(opt) || argCountOverrides.containsKey(opt))
      return null;
    return argument.substring(opt.length());
  }

  private Map<String, Integer> argCountOverrides = new HashMap<String, Integer>();

  private DvtInit parseDvtInit(String argument) {
    DvtInit result = new DvtInit();
    // +dvt_prepend_init is checked before the pattern match, so it needs no other flags.
    if (argument.equals("+dvt_prepend_init")) {
      result.isPrependInit = true;
      return result;
    }
    Matcher matcher = INIT_PATTERN.matcher(argument);
    if (!matcher.matches()) {
      result.errorMessage =
          "Unrecognized +dvt_init directive, should be one of:+dvt_init[+<compat_mode>], +dvt_init_auto[+<compat_mode>], +dvt_init_from_simlog[+<compat_mode>]+<simulator_log_file>, +dvt_init_xilinx+<lib1>+<lib2>+..., +dvt_init_altera+<lib1>+<lib2>+..., +dvt_init_questa_libs+<lib1>+<lib2>+..., +dvt_init_uvvm, +dvt_init_uvvm_vvc or +dvt_init_osvvm";
      return result;
    }
    if ("_auto".equals(matcher.group(1))) {
      result.isAuto = true;
    }
    else if ("_from_simlog".equals(matcher.group(1))) {
      result.isFromSimLog = true;
    }
    else if ("_xilinx".equals(matcher.group(1))) {
      result.isXilinx = true;
    }
    else if ("_questa_libs".equals(matcher.group(1))) {
      result.isQuesta = true;
    }
    else if ("_altera".equals(matcher.group(1))) {
      result.isAltera = true;
    }
    else if ("_uvvm".equals(matcher.group(1))) {
      result.isUvvm = true;
    }
    else if ("_uvvm_vvc".equals(matcher.group(1))) {
      result.isUvvmVvc = true;
    }
    else if ("_osvvm".equals(matcher.group(1))) {
      result.isOsvvm = true;
    }
    else if ("_precompiled_db_load".equals(matcher.group(1))) {
      result.isPrecompiledDbLoad = true;
    }
    // Group 2 holds the text after the directive's "+". It is a library list, a compat mode or a
    // log file, depending on which directive matched.
    String xilinxLibs = matcher.group(2);
    if (result.isXilinx) {
      try {
        result.xilinxLibs = new LinkedHashSet<XilinxLibName>();
        // Names are upper-cased before the enum lookup, so they match in any case. Any unknown
        // name makes valueOf throw and the whole list is reported as invalid.
        for (String xilinxLibName : xilinxLibs.toUpperCase().split("\\+")) {
          result.xilinxLibs.add(XilinxLibName.valueOf(xilinxLibName));
        }
      } catch (Exception e) {
        result.errorMessage = "+dvt_init_xilinx directive should be followed by a + separated list of " + DVTStringUtil.joinArray(XilinxLibName.values(), ", ");
      }
    }
    else if (result.isQuesta) {
      try {
        result.questaLibs = new LinkedHashSet<QuestaLibName>();
        for (String questaLibName : xilinxLibs.toUpperCase().split("\\+")) {
          result.questaLibs.add(QuestaLibName.valueOf(questaLibName));
        }
      } catch (Exception e) {
        result.errorMessage = "+dvt_init_questa_libs directive should be followed by a + separated list of " + DVTStringUtil.joinArray(QuestaLibName.values(), ", ");
      }
    }
    else if (result.isAltera) {
      try {
        result.alteraLibs = new LinkedHashSet<AlteraLibName>();
        for (String alteraLibName : xilinxLibs.toUpperCase().split("\\+")) {
          result.alteraLibs.add(AlteraLibName.valueOf(alteraLibName));
        }
      } catch (Exception e) {
        result.errorMessage = "+dvt_init_altera directive should be followed by a + separated list of " + DVTStringUtil.joinArray(AlteraLibName.values(), ", ");
      }
    }
    else if (result.isFromSimLog) {
      if (xilinxLibs == null || xilinxLibs.isEmpty()) {
        result.errorMessage = "Invalid usage! The directive '+dvt_init_from_simlog[+<compat_mode>]+<simulator_log_file>' has argument simulator_log_file mandatory.";
      }
      else {
        // For +dvt_init_from_simlog, one part is the log file unless it reads as a compat mode;
        // with two parts the first must be a VCS, Questa or IUS mode and the second is the log
        // file.
        String[] args = xilinxLibs.split("\\+");
        result.toolCompat = ToolCompat.from(args[0]);
        if (args.length == 1) {
          if (result.toolCompat != null) {
            result.errorMessage = "Invalid usage! The directive '+dvt_init_from_simlog[+<compat_mode>]+<simulator_log_file>' has argument simulator_log_file mandatory.";
          }
          else {
            result.simLogFilename = args[0];
          }
        }
        if (args.length == 2) {
          if (result.toolCompat != null && VCS_QUESTA_IUS_TOOLS.contains(result.toolCompat)) {
            result.simLogFilename = args[1];
          }
          else {
            result.errorMessage = "Invalid compatibility mode " + args[0] + ". Valid are: ius.irun, vcs.vlogan, vcs.vhdlan, xcelium.xrun, questa.vlog, questa.vcom, questa.qrun";
          }
        }
      }
    }
    else {
      // For plain +dvt_init and the other directives, an optional suffix must name a known compat
      // mode.
      if (xilinxLibs != null) {
        result.toolCompat = ToolCompat.from(xilinxLibs);
        if (result.toolCompat == null) {
          result.errorMessage =
              "Invalid compatibility mode " + xilinxLibs + ". Valid are: dvt, ius.irun, xcelium.xrun, vcs.vlogan, vcs.vhdlan, questa.vlog, questa.vcom, questa.qrun";
        }
      }
    }

    return result;
  }

  private void runAutoConfig(Invocation invocation, DvtInit dvtInit) {
    try {
      InvocationState state = invocation.getState();
      AutoConfigParameters ac = state.fACParameters;
      DvtInit acDvtinit = state.fDvtInit;
      ac.invocation = invocation;
      ac.reuseText = ac.lexer.getInputBuffer().getMarkedChars();
      // The marked lexer text ends with the +dvt_init token that triggered auto-config; it is
      // trimmed so the reused text does not repeat the directive.
      if (dvtInit != null && ac.reuseText.endsWith(dvtInit.token.getText())) {
        int length = ac.reuseText.length() - dvtInit.token.getText().length();
        ac.reuseText = ac.reuseText.substring(0, length);
      }
      ac.defines = collectPropertyNames(invocation);
      ac.autoconfigDebugKind = BuildConfigManager.getAutoconfigDebugKind(fProject, ac.invocation);
      // The lexer mark is released only after the marked text has been copied into reuseText.
      ac.lexer.getInputBuffer().release(ac.lexerMark);
      ac.extensionsMap = groupExtensionsByLanguage(state.fSyntaxForUnmapped, state.fExtensionSyntax);
      // A configured timeout of 0 means no limit, so it is replaced by Integer.MAX_VALUE instead
      // of expiring at once.
      ac.timeoutSeconds = (Integer)BuildConfigManager.getValue(fProject, invocation,
                                                                      Directive.autoconfigTimeout);
      if (ac.timeoutSeconds == 0) {
        ac.timeoutSeconds = Integer.MAX_VALUE;
      }
      String compilationRootDir = (String)BuildConfigManager.getValue(fProject, invocation,
                                                                                 Directive.compilationRoot);
      if (compilationRootDir == null) {
        reportProblem(1,
                      "[AUTO] Unable to perform auto-configuration because compilation root could not be determined.",
                      acDvtinit.token);
        return;
      }
      ac.compilationRoot = Path.fromOSString(compilationRootDir);
      ac.hasPreviousInitXilinxInvocation = previousInitXilinx;
      String autoconfigScanDirs[] = BuildConfigManager.getAutoconfigScanDirs(fProject, ac.invocation);
      if (autoconfigScanDirs != null) {
        ac.autoconfigScanDirs = Arrays.asList(autoconfigScanDirs);
        // The literal entry COMPILATION_ROOT is replaced by the resolved compilation root
        // directory; other scan dirs are kept unchanged.
        ac.autoconfigScanDirs = ac.autoconfigScanDirs.stream()
            .map(dir -> COMPILATION_ROOT.equals(dir) ? ac.compilationRoot.toOSString() : dir)
            .collect(Collectors.toList());
      }
      File autoFile = createAutoFile();
      // The session property is read and cleared in one call, so skipping generation applies to a
      // single run only; the generated file is still parsed below.
      if (!DVTUtilsCommon.INSTANCE.readClearBooleanSessionProperty(fProject, DVTStartupConstants.SKIP_AUTOCONFIG_GENERATION)) {
        StringBuilder autoContent = new StringBuilder();
        autoContent.append(
            StrSubstitutor.replace(GENERATED_FILE_HEADER, ImmutableMap.of("FILE", invocation.getFilename(),
                "LINE", invocation.getLine() + "", "DATETIME", DVTUtilsCommon.INSTANCE.getCurrentTime())))
            .append(LINE_SEPARATOR);

        if (autoConfigEnabled) {
          AutoConfigResult result = AutoConfig.run(fProject, ac);
          switch (result.getStatus()) {
          case SUCCESS:
            autoContent.append(result.getContent());
            break;
          case FAILED:
            List<String> errors = result.getErrors();
            if (errors.isEmpty()) {
              errors = Arrays.asList("An error has occured during auto-configuration.");
            }
            for (String error : errors) {
              reportProblem(1, "[AUTO] " + error,
                            acDvtinit.token);
              // Each line of a multi-line error is prefixed with "# " so it is kept in the
              // generated file as a comment.
              autoContent.append(error.replaceAll("(?m:^)", "# "))
                  .append(LINE_SEPARATOR);
            }
            autoContent.append(result.getContent());
            break;
          case EMPTY:
            String message = "# Auto-config did not find any files suitable for compilation. \n# The following directory was scanned:\n# "
                          + ac.compilationRoot;
            autoContent.append(message).
                        append(LINE_SEPARATOR).
                        append("# To change compilation root use +dvt_compilation_root. To change file extension mapping use +dvt_ext_map.").
                        append(LINE_SEPARATOR);
            reportProblem(1, "[AUTO] " + message.replace("#", ""), acDvtinit.token);
            break;
          case CANCELED:
            message = "# Auto-config was canceled!";
            reportProblem(1, "[AUTO] " + message.replace("#", ""), acDvtinit.token);
            autoContent.append(message);
            break;
          case TIMEOUT:
            // The suggested timeout is double the current one, e.g. 60 seconds suggests
            // +dvt_autoconfig_timeout+120.
            message = "# Auto-config timeout, try to increase timeout threshold using +dvt_autoconfig_timeout+" + ac.timeoutSeconds * 2 + "!";
            reportProblem(1, "[AUTO] " + message, acDvtinit.token);
            autoContent.append(result.getContent());
            break;
          default:
            break;
          }
          if (!DVTFileUtils.getInstance().writeFile(autoFile, autoContent.toString(), false)) {
            reportProblem(1, "[AUTO] Unable to write auto-config file: " + autoFile.getAbsolutePath(), acDvtinit.token);
            return;
          }
          DVTBuildConsoleRegistry.getConsole(fProject).println(AutoConfig.LOG_PREFIX + "Wrote:\n    " + autoFile);
        }
        else {
          // With auto-config disabled, an existing auto file is kept as it is; only a missing one
          // is written, holding just the header.
          if (!autoFile.exists()) {
            DVTFileUtils.getInstance().writeFile(autoFile, autoContent.toString(), false);
          }
          reportProblem(2, "[AUTO] Rebuild the project to update the auto-config", acDvtinit.token);
        }
      }
      ac.autoConfigFile = autoFile.getAbsolutePath();
      fInvocation.fACParameters = ac;
      fInvocation.fDvtInit = acDvtinit;
      // The generated file is parsed as if it appeared in a "-f" argument at the +dvt_init token,
      // resolved against the path on top of the path stack. The path is quoted so spaces in it
      // stay one argument.
      ReparseArgs args = new ReparseArgs(pathLines.peek().fPath, acDvtinit.token, null, false);
      parseString("-f \"" + autoFile.getAbsolutePath() + "\"", args);
    }
    finally {
      // Runs on every exit path, including the early returns for a missing compilation root or a
      // failed write, so the invocation under the current directory is always collected.
      collectInvocation(createInvocation(currentDirTok));
    }
  }

}

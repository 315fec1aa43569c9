package ro.evvono.dvt.buildconfig;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.apache.commons.lang.StringUtils;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import ro.evvono.dvt.IDVTConstants;
import ro.evvono.dvt.model.preproc.DiffAlgorithmType;
import ro.evvono.dvt.model.preproc.PreprocMode;
import ro.evvono.dvt.model.preproc.PreprocUtils;
import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.reportissue.DVTThreadDumpCollectorAttributes;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.dvt.utils.DVTUtilsCommon;
import ro.evvono.dvt.utils.StringMatcher;

/**
 * Parses build configuration text into invocations and their properties. It receives lexer events
 * and resolves environment variables for the parsed paths.
 */
public class BuildConfigParser implements IBuildConfigLexerListener, IBuildConfigParserConstants,
    DVTUtilsCommon.IEnvironmentProvider {

  public static final String COMPILATION_ROOT = "COMPILATION_ROOT";

  // regular expressions patterns
  private static final Pattern WITH_SEPARATOR_PATTERN = Pattern.compile("\\+with\\+");
  private static final Pattern SEPARATOR_PATTERN = Pattern.compile("[ +-]");

  /**
   * A class to interrupt parsing of build files and allow for recovery.
   */
  private static class ContinueParsingException extends RuntimeException {
    /**
     * Recovery is signalled by control flow alone, so no stack trace is captured. This keeps each
     * aborted directive cheap.
     */
    @Override
    public synchronized Throwable fillInStackTrace() {
      return null;
    }
  }

  private List<Invocation> invocations = new ArrayList<Invocation>();
  private InvocationState invocationState;

  public MakelibHandler makelibHandler = new MakelibHandler(this);
  public MakelibpostHandler makelibpostHandler = new MakelibpostHandler(this);
  public String lastPath;

  private IProject project;
  private boolean ignoreOverrides;
  public List<String> warnings = new ArrayList<String>();
  public boolean strictMode;

  /**
   * Applies a "+directive[+arguments]" text to the DVT configs property of the current invocation state.
   * Invalid usages are reported and abort the directive with a {@link ContinueParsingException}.
   *
   * @return false if the text does not match the directive
   */
  @SuppressWarnings({ "unchecked", "rawtypes" })
  private boolean processDirective(BuildConfigToken token, String text, Directive directive) {
    String name = directive.toString();
    if (text == null || name == null || directive.getDefaultValue() == null) {
      throw new IllegalArgumentException("Null argument");
    }
    // For some tool-compat modes the directive name used in messages and prefix checks is
    // lowercased. Attribute keys still use directive.toString() unchanged, so stored keys do not
    // depend on the tool-compat mode.
    if (LOWERCASE_DIRECTIVE_TOOL_COMPATS.contains(invocationState.fToolCompat)) {
      name = name.toLowerCase();
    }
    if (!matchesDirective(text, directive)) {
      return false;
    }
    if (directive.isDeprecated()) {
      reportProblem(2, directive.getDeprecationMessage());
      if (directive.isIgnored()) {
        throw new ContinueParsingException();
      }
    }
    // Directives flagged mustPrecedeInit are accepted only while no invocation exists yet. Once
    // the first +dvt_init has produced one, they are reported and skipped.
    if (directive.mustPrecedeInit && !invocations.isEmpty()) {
      reportProblem(1, "Ignoring directive " + name + ". Must be specified before any +dvt_init directive.");
      throw new ContinueParsingException();
    }
    BuildConfigProperty configs = invocationState.fDVTConfigsProperty;
    // The repeat policy applies only when the attribute is already present. Case 2 drops the
    // repeat silently, case 3 drops it with an error, and any other policy lets it fall through
    // and overwrite or accumulate.
    if (configs.hasAttribute(directive.toString())) {
      // what to do when the directive was already specified
      switch (getRepeatPolicySwitchTable()[directive.getRepeatPolicy().ordinal()]) {
        case 2:
          throw new ContinueParsingException();
        case 3:
          reportProblem(1, "Ignoring directive " + name + ", was already specified");
          throw new ContinueParsingException();
        default:
          break;
      }
    }
    // The token is recorded under the attribute name before the argument is validated. A later
    // ContinueParsingException therefore still leaves this attribute set, and the next occurrence
    // counts as a repeat.
    configs.setAttribute(directive.getAttributeName(), token);

    if (directive == Directive.FILE_SUBSTITUTE) {
      if (!text.startsWith("+" + name + "+")) {
        reportProblem(1, "+" + name + "+ directive should be followed by <file_path>=<substitute_file_path>");
        throw new ContinueParsingException();
      }
      // The argument follows "+name+", so the split starts at name.length() + 2. With a limit of
      // 2, only the first '=' separates the two sides: "a=b=c" gives from "a" and to "b=c".
      String[] pair = text.substring(name.length() + 2).split("=", 2);
      String from = pair[0];
      String to = pair.length == 2 ? pair[1] : null;
      if (to == null || to.length() == 0 || from == null || from.length() == 0) {
        reportProblem(1, "+" + name + "+ directive should be followed by <file_path>=<substitute_file_path>");
        throw new ContinueParsingException();
      }
      // If expansion fails and yields null, the unexpanded text is kept rather than aborting the
      // directive.
      String expandedFrom = expandVariables(from, false, false);
      if (expandedFrom != null) {
        from = expandedFrom;
      }
      String expandedTo = expandVariables(to, false, false);
      if (expandedTo != null) {
        to = expandedTo;
      }
      addFileSubstitute(configs, from, to);
    } else if (directive == Directive.DIRECTORY_SUBSTITUTE) {
      if (!text.startsWith("+" + name + "+")) {
        reportProblem(1, "+" + name
            + "+ directive should be followed by <directory_path>=<substitute_directory_path>");
        throw new ContinueParsingException();
      }
      String[] pair = text.substring(name.length() + 2).split("=", 2);
      String from = pair[0];
      String to = pair.length == 2 ? pair[1] : null;
      if (to == null || to.length() == 0 || from == null || from.length() == 0) {
        reportProblem(1, "+" + name
            + "+ directive should be followed by <directory_path>=<substitute_directory_path>");
        throw new ContinueParsingException();
      }
      String expandedFrom = expandVariables(from, false, false);
      if (expandedFrom != null) {
        from = expandedFrom;
      }
      String expandedTo = expandVariables(to, false, false);
      if (expandedTo != null) {
        to = expandedTo;
      }
      addDirectorySubstitute(configs, from, to);
    } else if (directive == Directive.DIRECTORY_REMAP) {
      if (!text.startsWith("+" + name + "+")) {
        reportProblem(1, "+" + name
            + "+ directive should be followed by <directory_path>=<substitute_directory_path>");
        throw new ContinueParsingException();
      }
      String[] pair = text.substring(name.length() + 2).split("=", 2);
      String from = pair[0];
      String to = pair.length == 2 ? pair[1] : null;
      if (to == null || to.length() == 0 || from == null || from.length() == 0) {
        reportProblem(1, "+" + name
            + "+ directive should be followed by <directory_path>=<substitute_directory_path>");
        throw new ContinueParsingException();
      }
      String expandedFrom = expandVariables(from, false, false);
      if (expandedFrom != null) {
        from = expandedFrom;
      }
      String expandedTo = expandVariables(to, false, false);
      if (expandedTo != null) {
        to = expandedTo;
      }
      addDirectoryRemap(configs, from, to);
    } else if (directive == Directive.ELABORATION_LIBLIST) {
      // Only the first liblist is honoured. When one is already stored, the later directive skips
      // this block and returns true without changing it.
      if ((ElabLiblist) configs.getAttribute(directive.toString()) == null) {
        if (!text.startsWith("+" + name + "+")) {
          reportProblem(1, "+" + name + "+ directive should be followed by <lib1>[+<lib2>+...]");
          throw new ContinueParsingException();
        }
        ElabLiblist liblist = new ElabLiblist();
        // The prefix length is taken from the literal keyword, not from name. Empty segments from
        // doubled or trailing '+' are dropped: "+dvt_elaboration_liblist+a++b" gives [a, b].
        for (String lib : text.substring("+dvt_elaboration_liblist".length()).split("\\+")) {
          if (!lib.isEmpty()) {
            liblist.add(lib);
          }
        }
        configs.setAttribute(directive.toString(), liblist);
        return true;
      }
    } else if (directive == Directive.EDITOR_OVERRIDE) {
      if (!text.startsWith("+" + name + "+")) {
        reportProblem(1, "+" + name + "+ directive should be followed by <pattern>=<editor>");
        throw new ContinueParsingException();
      }
      String[] pair = text.substring(name.length() + 2).split("=", 2);
      String key = pair[0];
      String value = pair.length == 2 ? pair[1] : null;
      if (key == null || key.length() == 0 || value == null || value.length() == 0) {
        reportProblem(1, "+" + name + "+ directive should be followed by <pattern>=<editor>");
        throw new ContinueParsingException();
      }
      // Syntax is still checked when overrides are ignored, so malformed entries are reported
      // either way.
      if (ignoreOverrides) {
        return true;
      }
      String pattern = expandVariables(key, true, false);
      String editorId = expandVariables(value, true, false);
      OverrideEditor editor = OverrideEditor.forId(editorId);
      if (editor == null) {
        reportProblem(1, "'" + editorId + "' is neither a valid editor ID nor an executable");
        throw new ContinueParsingException();
      }
      // A predefined editor without a descriptor needs an extra plug-in, so its message names that
      // plug-in. This check must run before the generic one below.
      if (editor instanceof PredefinedOverrideEditor && editor.getDescriptor() == null) {
        reportProblem(1, "The '" + editor.toString() + "' editor is not available (additional plug-in "
            + ((PredefinedOverrideEditor) editor).getRequiredPlugin() + " needs to be installed)");
        throw new ContinueParsingException();
      }
      if (editor.getDescriptor() == null) {
        reportProblem(1, "The '" + editor.toString() + "' editor is not available");
        throw new ContinueParsingException();
      }
      HashMap<StringMatcher, OverrideEditor> editors =
          (HashMap<StringMatcher, OverrideEditor>) configs.getAttribute(directive.toString());
      if (editors == null) {
        editors = new HashMap<>();
        configs.setAttribute(directive.toString(), editors);
      }
      // Patterns are keys, so a repeated pattern replaces the earlier editor and only a warning is
      // reported.
      OverrideEditor previous = editors.put(new StringMatcher(pattern, false, false), editor);
      if (previous != null) {
        reportProblem(2, "Pattern '" + pattern + "' was previously mapped to '" + previous.toString() + "' editor");
      }
    } else if (directive == Directive.AUTO_LINK_ROOT) {
      // Auto-link roots are accepted only before the first invocation exists.
      if (!invocations.isEmpty()) {
        reportProblem(1, "+" + name + "+ directive should be specified before any +dvt_init+ directive");
        throw new ContinueParsingException();
      }
      if (!text.startsWith("+" + name + "+")) {
        reportProblem(1, "+" + name + "+ directive should be followed by <alias>=<root_path>");
        throw new ContinueParsingException();
      }
      String[] pair = text.substring(name.length() + 2).split("=", 2);
      String alias = pair[0];
      String rootPath = pair.length == 2 ? pair[1] : null;
      if (rootPath == null || rootPath.length() == 0 || alias == null || alias.length() == 0) {
        reportProblem(1, "+" + name + "+ directive should be followed by <alias>=<root_path>");
        throw new ContinueParsingException();
      }
      // An alias may use only letters, digits and underscores, because it also becomes a top-level
      // path segment ("/" + alias, checked below).
      if (!alias.matches("[a-zA-Z0-9_]+")) {
        reportProblem(1, "'" + alias
            + "' is not a valid name for an alias. Only letters, numbers and underscores may be used.");
        throw new ContinueParsingException();
      }
      String path = rootPath;
      Matcher matcher = IDVTConstants.ENV_VAR_PATTERN.matcher(rootPath);
      if (matcher.find()) {
        // Only a variable at the very start of the path is expanded. "$HOME/x" is accepted;
        // "x/$HOME" is rejected.
        if (matcher.start() != 0) {
          reportProblem(1, "Environment variables may only be specified at the beginning of the path.");
          throw new ContinueParsingException();
        }
        // the variable name is held by the first matching group
        String varName = null;
        // The pattern has several alternative groups, and the first non-null one holds the
        // variable name.
        for (int i = 1; i <= matcher.groupCount(); i++) {
          varName = matcher.group(i);
          if (varName != null) {
            break;
          }
        }
        // The process environment is tried first. A value found only through this parser's getenv
        // is also remembered in fDVTDefinedVarAutoLinkRootsMap.
        String varValue = System.getenv(varName);
        if (varValue == null) {
          varValue = getenv(varName);
          if (varValue != null) {
            invocationState.fDVTDefinedVarAutoLinkRootsMap.put(varName, varValue);
          }
        }
        if (varValue == null) {
          reportProblem(1, "Environment variable " + varName + " could not be resolved.");
          throw new ContinueParsingException();
        }
        // For example, with HOME=/u and rootPath "$HOME/proj", path becomes "/u/proj".
        path = varValue + rootPath.substring(matcher.end());
      }
      String resolvedPath = resolvePath(getCompilationRootForMinusF(), path, directive.getPathType(), false, true, 1,
          token);
      if (resolvedPath == null) {
        throw new ContinueParsingException();
      }
      HashMap<String, AutoLinkRoot> roots = (HashMap<String, AutoLinkRoot>) configs.getAttribute(directive.toString());
      if (roots == null) {
        roots = new HashMap<>();
        configs.setAttribute(directive.toString(), roots);
      }
      // A duplicate alias is rejected before the map is touched, so the put below never replaces
      // an entry.
      if (roots.containsKey(alias)) {
        reportProblem(1, "Alias '" + alias + "' has already been mapped to: '" + roots.get(alias).getPath() + "'"
            + "\nThis directive will be ignored.");
        throw new ContinueParsingException();
      }
      IPath resolved = Path.fromOSString(resolvedPath);
      // Two aliases may not point to the same resolved directory, compared as IPath.
      for (Map.Entry<String, AutoLinkRoot> entry : roots.entrySet()) {
        IPath expandedPath = entry.getValue().getExpandedPath();
        if (expandedPath != null && resolved.equals(expandedPath)) {
          reportProblem(1, "'" + resolvedPath + "' has already been specified under the alias: '" + entry.getKey()
              + "'" + "\nThis directive will be ignored.");
          throw new ContinueParsingException();
        }
      }
      // The alias must not clash with an existing entry directly under the filesystem root.
      if (getFileInfo("/" + alias).exists()) {
        reportProblem(1, "The alias must not exist directly under the filesystem root, but /" + alias + " exists.");
        throw new ContinueParsingException();
      }
      // Both the raw rootPath and the resolved path are stored. The raw form keeps the variable
      // reference.
      AutoLinkRoot previous = roots.put(alias, new AutoLinkRoot(alias, rootPath, resolvedPath));
      if (previous != null) {
        reportProblem(2, previous.getAlias() + " was previously mapped to " + previous);
      }
      return true;
    } else if (directive == Directive.PREPROC_MODE) {
      PreprocMode mode = null;
      // A bare "+name" means COMPILE_PREPROC. Any argument is compared case-insensitively against
      // the two mode names.
      if (text.equals("+" + name)) {
        mode = PreprocMode.COMPILE_PREPROC;
      } else if (text.length() > 2 + name.length()) {
        String arg = text.substring(2 + name.length());
        if (PreprocMode.COMPILE_PREPROC.toString().equalsIgnoreCase(arg)) {
          mode = PreprocMode.COMPILE_PREPROC;
        } else if (PreprocMode.COMPILE_GENERATED.toString().equalsIgnoreCase(arg)) {
          mode = PreprocMode.COMPILE_GENERATED;
        }
      }
      if (mode == null) {
        // The attribute is set to true even for an invalid argument, so a later occurrence counts
        // as a repeat.
        configs.setAttribute(directive.toString(), true);
        reportProblem(1, "Expecting either '" + PreprocMode.COMPILE_PREPROC.toString() + "' or '"
            + PreprocMode.COMPILE_GENERATED.toString() + "' as argument for directive " + name);
        throw new ContinueParsingException();
      }
      // The mode is applied to the project right away rather than kept only in configs.
      PreprocUtils.getInstance().setPreprocMode(project, mode);
    } else if (directive == Directive.SVP2SV_PATH_MAP) {
      if (!text.startsWith("+" + name + "+")) {
        reportProblem(1, "+" + name
            + "+ directive should be followed by <original_file_root_path>=<generated_file_root_path>");
        throw new ContinueParsingException();
      }
      String[] pair = text.substring(name.length() + 2).split("=", 2);
      String original = pair[0];
      String generated = pair.length == 2 ? pair[1] : null;
      if (original == null || original.length() == 0 || generated == null || generated.length() == 0) {
        reportProblem(1, "+" + name
            + "+ directive should be followed by <original_file_root_path>=<generated_file_root_path>");
        throw new ContinueParsingException();
      }
      // Unlike the substitute directives, a failed expansion aborts this one.
      String expandedOriginal = expandVariables(original, false, false);
      if (expandedOriginal == null) {
        throw new ContinueParsingException();
      }
      String expandedGenerated = expandVariables(generated, false, false);
      if (expandedGenerated == null) {
        throw new ContinueParsingException();
      }
      String originalRoot = DVTUtilsCommon.INSTANCE.getCrossPlatformPath(expandedOriginal);
      String generatedRoot = DVTUtilsCommon.INSTANCE.getCrossPlatformPath(expandedGenerated);
      // Only the original root must be an existing directory. The generated root may not exist
      // yet.
      if (!getFileInfo(originalRoot).isDirectory()) {
        reportProblem(1,
            "The specified root path for original (PVerilog) files does not exist or is not a directory: "
                + originalRoot);
        throw new ContinueParsingException();
      }
      Svp2SvPathMap pathMap = (Svp2SvPathMap) configs.getAttribute(directive.toString());
      if (pathMap == null) {
        pathMap = new Svp2SvPathMap();
        configs.setAttribute(directive.toString(), pathMap);
      }
      // The original root is normalised through IPath so that keys compare consistently.
      pathMap.put(Path.fromOSString(originalRoot).toOSString(), generatedRoot);
      PreprocUtils.getInstance().mappingsChanged(project);
    } else if (directive == Directive.SVP2SV_EXT_MAP) {
      if (!text.startsWith("+" + name + "+")) {
        reportProblem(1, "+" + name + "+ directive should be followed by <pverilog_ext>=<verilog_ext>");
        throw new ContinueParsingException();
      }
      String[] pair = text.substring(name.length() + 2).split("=", 2);
      String pverilogExt = pair[0];
      String verilogExt = pair.length == 2 ? pair[1] : null;
      if (pverilogExt == null || pverilogExt.length() == 0 || verilogExt == null || verilogExt.length() == 0) {
        reportProblem(1, "+" + name + "+ directive should be followed by <pverilog_ext>=<verilog_ext>");
        throw new ContinueParsingException();
      }
      // A leading dot is optional on both extensions: ".svp=.sv" and "svp=sv" store the same pair.
      if (verilogExt.startsWith(".")) {
        verilogExt = verilogExt.substring(1);
      }
      if (pverilogExt.startsWith(".")) {
        pverilogExt = pverilogExt.substring(1);
      }
      Svp2SvExtMap extMap = (Svp2SvExtMap) configs.getAttribute(directive.toString());
      if (extMap == null) {
        extMap = new Svp2SvExtMap();
        configs.setAttribute(directive.toString(), extMap);
      }
      // The map is keyed by the Verilog extension. Conflicts come back as an error message rather
      // than an exception.
      String error = extMap.putWithErrorReporting(verilogExt, pverilogExt);
      if (error != null) {
        reportProblem(1, error);
        throw new ContinueParsingException();
      }
      PreprocUtils.getInstance().mappingsChanged(project);
    } else if (directive == Directive.SVP2SV_DIRECT_MAP) {
      if (!text.startsWith("+" + name + "+")) {
        reportProblem(1, "+" + name + "+ directive should be followed by $SOURCE/preproc.sv=$TARGET/generated.sv");
        throw new ContinueParsingException();
      }
      String[] pair = text.substring(name.length() + 2).split("=", 2);
      String source = pair[0];
      String target = pair.length == 2 ? pair[1] : null;
      if (source == null || source.length() == 0 || target == null || target.length() == 0) {
        reportProblem(1, "+" + name + "+ directive should be followed by $SOURCE/preproc.sv=$TARGET/generated.sv");
        throw new ContinueParsingException();
      }
      Svp2SvDirectMap directMap = (Svp2SvDirectMap) configs.getAttribute(directive.toString());
      if (directMap == null) {
        directMap = new Svp2SvDirectMap();
        configs.setAttribute(directive.toString(), directMap);
      }
      // The target is expanded and resolved before the source. Resolution mode 2 is used for the
      // target and mode 1 for the source.
      String expandedTarget = expandVariables(target, false, false);
      if (expandedTarget == null) {
        throw new ContinueParsingException();
      }
      String expandedSource = expandVariables(source, false, false);
      if (expandedSource == null) {
        throw new ContinueParsingException();
      }
      String resolvedTarget = resolvePath(getCompilationRootForMinusF(), expandedTarget, PathType.FILE, false, true, 2,
          token);
      if (resolvedTarget == null) {
        throw new ContinueParsingException();
      }
      String targetPath = Path.fromOSString(resolvedTarget).toOSString();
      String resolvedSource = resolvePath(getCompilationRootForMinusF(), expandedSource, PathType.FILE, false, true, 1,
          token);
      if (resolvedSource == null) {
        throw new ContinueParsingException();
      }
      // The map is keyed by the normalised target path, and its value is the source path.
      String error = directMap.putWithErrorReporting(targetPath, Path.fromOSString(resolvedSource).toOSString());
      if (error != null) {
        reportProblem(1, error);
        throw new ContinueParsingException();
      }
      PreprocUtils.getInstance().mappingsChanged(project);
    } else if (directive == Directive.PREPROC_DEBUG) {
      PVlogCompilePreprocDebugKind kind = null;
      // A bare "+name" enables debugging. Otherwise the argument is handed to DiffAlgorithmType to
      // parse.
      if (text.equals("+" + name)) {
        kind = new PVlogCompilePreprocDebugKind(true);
      } else if (text.length() > 2 + name.length()) {
        kind = DiffAlgorithmType.getCompilePreprocDebugKind(text.substring(2 + name.length()));
      }
      if (kind == null) {
        reportProblem(1, "Expecting a boolean value (true/false) or an algorithm type (ALGORITHM_1/ALGORITHM_2/ALGORITHM_3) as argument for directive "
            + name);
        throw new ContinueParsingException();
      }
      configs.setAttribute(directive.toString(), kind);
    } else if (directive == Directive.SVP2SV_PATTERN_TAG_MAP) {
      if (!text.startsWith("+" + name + "+")) {
        reportProblem(1, "+" + name + "+ directive should be followed by pattern1=pattern2");
        throw new ContinueParsingException();
      }
      String[] pair = text.substring(name.length() + 2).split("=", 2);
      String first = pair[0];
      String second = pair.length == 2 ? pair[1] : null;
      if (first == null || first.length() == 0 || second == null || second.length() == 0) {
        reportProblem(1, "+" + name + "+ directive should be followed by pattern1=pattern2");
        throw new ContinueParsingException();
      }
      Svp2SvPatternTagMap tagMap = (Svp2SvPatternTagMap) configs.getAttribute(directive.toString());
      if (tagMap == null) {
        tagMap = new Svp2SvPatternTagMap();
        configs.setAttribute(directive.toString(), tagMap);
      }
      String expandedFirst = expandVariables(first, false, false);
      if (expandedFirst == null) {
        throw new ContinueParsingException();
      }
      String expandedSecond = expandVariables(second, false, false);
      if (expandedSecond == null) {
        throw new ContinueParsingException();
      }
      // Arguments are stored in reverse order: the second pattern is the key and the first is the
      // value.
      String error = tagMap.putWithErrorReporting(expandedSecond, expandedFirst);
      if (error != null) {
        reportProblem(1, error);
        throw new ContinueParsingException();
      }
      PreprocUtils.getInstance().mappingsChanged(project);
    } else if (directive == Directive.SVP2SV_COMMENT_MAP) {
      if (!text.startsWith("+" + name + "+")) {
        reportProblem(1, "+" + name + "+ directive should be followed by a regular expressions pattern");
        throw new ContinueParsingException();
      }
      String regex = text.substring(name.length() + 2);
      Svp2SvCommentMap commentMap = (Svp2SvCommentMap) configs.getAttribute(directive.toString());
      if (commentMap == null) {
        commentMap = new Svp2SvCommentMap(project);
        configs.setAttribute(directive.toString(), commentMap);
      }
      String error = commentMap.putWithErrorReporting(regex);
      if (error != null) {
        reportProblem(1, error);
        throw new ContinueParsingException();
      }
      PreprocUtils.getInstance().mappingsChanged(project);
    } else if (directive == Directive.THREAD_DUMP_PROFILE) {
      if (!text.startsWith("+" + name + "+")) {
        reportProblem(1, "+" + name + "+ directive should be followed by a list of attributes.");
        throw new ContinueParsingException();
      }
      String args = text.substring(name.length() + 2);
      DVTThreadDumpCollectorAttributes attributes =
          (DVTThreadDumpCollectorAttributes) configs.getAttribute(directive.toString());
      if (attributes == null) {
        attributes = new DVTThreadDumpCollectorAttributes();
        configs.setAttribute(directive.toString(), attributes);
      }
      // StringTokenizer skips empty tokens, so "a++b" yields [a, b]. A bare "+name+" yields an
      // empty list and returns early.
      StringTokenizer tokenizer = new StringTokenizer(args, "+");
      List<String> list = new ArrayList<>();
      while (tokenizer.hasMoreTokens()) {
        list.add(tokenizer.nextToken());
      }
      if (list.isEmpty()) {
        return true;
      }
      // an optional trailing number overrides the default value
      int interval = 500;
      boolean hasInterval = false;
      // A purely numeric last token is taken as the interval in place of 500 and is not treated as
      // a profile name. For example, "+name+A+B+1000" applies A and B with an interval of 1000.
      if (StringUtils.isNumeric(list.get(list.size() - 1))) {
        hasInterval = true;
        interval = Integer.parseInt(list.get(list.size() - 1));
      }
      for (int i = 0; i < (hasInterval ? list.size() - 1 : list.size()); i++) {
        try {
          // An unknown profile name gives only a warning. The remaining names are still applied.
          attributes.addAttribute(DVTThreadDumpCollectorAttributes.DVTProfileAttribute.valueOf(list.get(i)), interval);
        } catch (Exception e) {
          reportProblem(2, "Ignoring unknown profile name: " + list.get(i));
        }
      }
      return true;
    } else if (directive == Directive.SVP2SV_COMMENT_TEST) {
      // The test directive shares the comment map of SVP2SV_COMMENT_MAP and creates it if absent,
      // so tests see the regexes defined so far.
      Svp2SvCommentMap commentMap = (Svp2SvCommentMap) configs.getAttribute(Directive.SVP2SV_COMMENT_MAP.keyword);
      if (commentMap == null) {
        commentMap = new Svp2SvCommentMap(project);
        configs.setAttribute(Directive.SVP2SV_COMMENT_MAP.keyword, commentMap);
      }
      // Debug mode is switched on even when no test text follows.
      commentMap.setDebug();
      if (text.length() < name.length() + 2) {
        throw new ContinueParsingException();
      }
      String result = commentMap.test(text.substring(name.length() + 2));
      if (result != null) {
        reportProblem(2, result);
        throw new ContinueParsingException();
      }
    } else if (directive == Directive.FULL_CHECKS) {
      try {
        // A missing argument makes substring or valueOf throw. The generic catch below turns that
        // into the usage message.
        String[] args = text.substring(2 + name.length()).split("\\+");
        FullChecksKind kind = Enum.valueOf(FullChecksKind.class, args[0].toUpperCase());
        Set<String> libs = null;
        if (kind.isLibs() && args.length < 2) {
          reportProblem(1, "+" + name + "+" + kind + " directive should be followed by +lib1+lib2+...");
          throw new ContinueParsingException();
        }
        if (kind.isPkgs() && args.length < 2) {
          reportProblem(1, "+" + name + "+" + kind + " directive should be followed by +lib1::pkg1+lib2::pkg2+...");
          throw new ContinueParsingException();
        }
        // Every package argument must have the form lib::pkg. The first argument without "::"
        // aborts the whole directive.
        if (kind.isPkgs() && args.length >= 2) {
          for (int i = 1; i < args.length; i++) {
            if (args[i] == null || args[i].indexOf("::") < 0) {
              reportProblem(1, "+" + name + "+" + kind
                  + " directive should be followed by +lib1::pkg1+lib2::pkg2+...");
              throw new ContinueParsingException();
            }
          }
        } else if (args.length == 0) {
          reportProblem(1, "+" + name + "+ directive should be followed by one of: "
              + DVTStringUtil.join(FullChecksKind.values(), ", "));
          throw new ContinueParsingException();
        }
        if (kind.isLibs() || kind.isPkgs()) {
          libs = new HashSet<>();
          for (int i = 1; i < args.length; i++) {
            libs.add(args[i]);
          }
        }
        configs.setAttribute(directive.toString(), new FullChecksAndLibs(kind, libs));
      } catch (ContinueParsingException e) {
        throw e;
      } catch (Exception e) {
        reportProblem(1, "+" + name + "+ directive should be followed by one of: "
            + DVTStringUtil.join(FullChecksKind.values(), ", "));
        throw new ContinueParsingException();
      }
    } else if (directive == Directive.REGEX_WITH_MAPPING) {
      String arg = text.substring(2 + name.length());
      // The argument is "<regex>+with+<replacement>", split only on the first "+with+". Without
      // that separator the replacement is "".
      String[] parts = WITH_SEPARATOR_PATTERN.split(arg, 2);
      try {
        Pattern.compile(parts[0]);
      } catch (PatternSyntaxException e) {
        reportProblem(1, "Invalid regex!");
        throw new ContinueParsingException();
      }
      HashMap<String, String> mappings = (HashMap<String, String>) configs.getAttribute(directive.toString());
      if (mappings == null) {
        // A LinkedHashMap is used so mappings keep the order they were declared in.
        mappings = new LinkedHashMap<>();
        configs.setAttribute(directive.toString(), mappings);
      }
      if (mappings.containsKey(parts[0])) {
        reportProblem(2, "Overwriting mapping " + parts[0] + "=" + mappings.get(parts[0]));
      }
      mappings.put(parts[0], parts.length == 2 ? parts[1] : "");
    } else if (directive == Directive.WAIVERS_FILE) {
      if (!text.startsWith("+" + name + "+")) {
        reportProblem(1, "+" + name + "+ directive should be followed by a path to a waiver file");
        throw new ContinueParsingException();
      }
      // The .xml check runs on the whole text before the path is extracted.
      if (!text.endsWith(".xml")) {
        reportProblem(1, "+" + name + "+ directive should point to a waivers file with a .xml extension");
        throw new ContinueParsingException();
      }
      // The path is the third '+'-separated field, so a path containing '+' is truncated at that
      // character.
      String path = text.split("\\+")[2];
      String expandedPath = expandVariables(path, false, false);
      if (expandedPath == null) {
        throw new ContinueParsingException();
      }
      String resolvedPath = resolvePath(getCompilationRootForMinusF(), expandedPath, PathType.FILE, false, false, 2,
          token);
      if (resolvedPath == null) {
        throw new ContinueParsingException();
      }
      File file = new File(resolvedPath);
      if (!file.exists()) {
        reportProblem(1, "file does not exist");
        throw new ContinueParsingException();
      }
      // The token text is replaced with the unexpanded path, so later reporting shows what the
      // user wrote.
      token.setText(path);
      LinkedHashSet<File> files = (LinkedHashSet<File>) configs.getAttribute(directive.toString());
      if (files == null) {
        files = new LinkedHashSet<>(5);
        configs.setAttribute(directive.toString(), files);
      }
      files.add(file);
      // Each waivers file is also added as a standalone property of kind 23 that carries its
      // token.
      BuildConfigProperty waiversProperty = new BuildConfigProperty(23, resolvedPath)
          .setAttribute("ATTRIBUTE_TOKEN", token);
      invocationState.fProperties.add(waiversProperty);
    } else if (directive == Directive.FLAG_ON) {
      configs.setAttribute(directive.toString(), true);
    } else if (directive == Directive.FLAG_SET) {
      configs.setAttribute(directive.toString(), true);
    } else if (directive == Directive.CUSTOM_HANDLED) {
      handleCustomDirective(text);
    } else if (directive == Directive.FLAG_ENABLE) {
      configs.setAttribute(directive.toString(), true);
    } else if (directive == Directive.MEMORY_STARVATION_HANDLING) {
      // The expected shape is exactly "+name+proactive", which splits into ["", name,
      // "proactive"].
      String[] parts = text.split("\\+");
      if (parts.length != 3) {
        reportProblem(1, "+" + name + "+<mode> should have exactly one argument");
        throw new ContinueParsingException();
      }
      if (!"proactive".equals(parts[2])) {
        reportProblem(1, "'" + parts[2] + "' is not a valid memory starvation handling strategy");
        throw new ContinueParsingException();
      }
      configs.setAttribute(directive.toString(), true);
    } else if (directive == Directive.VERISSIMO_CHECKS) {
      List<String> checks = new ArrayList<>();
      // Invalid check names are reported and skipped without aborting. The valid ones are still
      // stored.
      for (String check : text.substring(2 + name.length()).split("\\+")) {
        if (VerissimoChecksKind.from(check) == null) {
          reportProblem(1, "+" + name + "+ directive has invalid value: " + check);
        } else {
          checks.add(check);
        }
      }
      configs.setAttribute(directive.toString(), new VerissimoCompilationChecks(checks));
      return true;
    } else if (directive == Directive.VERISSIMO_RULESET || directive == Directive.VERISSIMO_WAIVERS) {
      String fileKind = directive == Directive.VERISSIMO_RULESET ? "ruleset" : "waivers";
      if (!text.startsWith("+" + name + "+")) {
        reportProblem(1, "+" + name + "+ directive should be followed by " + fileKind + " path");
        throw new ContinueParsingException();
      }
      // Only the text before the first space, '+' or '-' is taken as the path.
      String path = DVTStringUtil.split(SEPARATOR_PATTERN, text.substring(name.length() + 2), 1)[0];
      if (path == null || path.length() == 0) {
        reportProblem(1, "+" + name + "+ directive should be followed by " + fileKind + " path");
        throw new ContinueParsingException();
      }
      String expandedPath = expandVariables(path, false, false);
      if (expandedPath == null) {
        throw new ContinueParsingException();
      }
      String resolvedPath = resolvePath(getCompilationRootForMinusF(), expandedPath, PathType.FILE, false, true, 2,
          token);
      if (resolvedPath == null) {
        throw new ContinueParsingException();
      }
      String osPath = Path.fromOSString(resolvedPath).toOSString();
      configs.setAttribute(directive.toString(), osPath);
    } else if (directive == Directive.PATH_SETTING) {
      if (text.length() < 2 + name.length()) {
        reportProblem(1, "+" + name + "+ directive should be followed by a string");
        throw new ContinueParsingException();
      }
      String value = expandVariables(text.substring(2 + name.length()), false, false);
      if (value == null) {
        throw new ContinueParsingException();
      }
      // Unlike the other path settings, a null resolution is stored as is instead of aborting.
      String resolvedPath = resolvePath(getCompilationRootForMinusF(), value, directive.getPathType(), false, false, 0,
          token);
      configs.setAttribute(directive.toString(), resolvedPath);
    } else if (directive == Directive.DIRECTORY_SETTING || directive == Directive.LOCATION_SETTING) {
      if (text.length() < 2 + name.length()) {
        reportProblem(1, "+" + name + "+ directive should be followed by a string");
        throw new ContinueParsingException();
      }
      String value = expandVariables(text.substring(2 + name.length()), false, false);
      if (value == null) {
        throw new ContinueParsingException();
      }
      // prefer an existing directory, else accept a missing one
      String resolvedPath = resolvePath(getCompilationRootForMinusF(), value, PathType.DIR, false, true, 1, token);
      if (resolvedPath == null) {
        resolvedPath = resolvePath(getCompilationRootForMinusF(), value, PathType.DIR, false, false, 1, token);
      }
      configs.setAttribute(directive.toString(), resolvedPath);
    } else if (directive == Directive.PATTERN_LIST) {
      int start = 2 + name.length();
      if (text.length() <= start) {
        reportProblem(1, "+" + name + "+ directive should be followed by a regex");
        throw new ContinueParsingException();
      }
      String regex = text.substring(start);
      Pattern pattern;
      try {
        pattern = Pattern.compile(regex);
      } catch (Exception e) {
        reportProblem(1, e.getMessage());
        DVTLogger.INSTANCE.logError(e);
        throw new ContinueParsingException();
      }
      // These lists are keyed by name, which may be lowercased, not by directive.toString().
      ArrayList<Pattern> patterns = (ArrayList<Pattern>) configs.getAttribute(name);
      if (patterns == null) {
        patterns = new ArrayList<>();
        configs.setAttribute(name, patterns);
      }
      patterns.add(pattern);
    } else if (directive == Directive.ELEMENT_PATH_PREFIX) {
      int start = 2 + name.length();
      if (text.length() <= start) {
        reportProblem(1, "+" + name + "+ directive should be followed by a prefix path");
        throw new ContinueParsingException();
      }
      String prefix = text.substring(start);
      ElementPath path;
      try {
        path = ElementPath.from(prefix, ".");
      } catch (Exception e) {
        reportProblem(1, e.getMessage());
        DVTLogger.INSTANCE.logError(e);
        throw new ContinueParsingException();
      }
      ArrayList<ElementPath> paths = (ArrayList<ElementPath>) configs.getAttribute(name);
      if (paths == null) {
        paths = new ArrayList<>();
        configs.setAttribute(name, paths);
      }
      paths.add(path);
    } else if (directive.getDefaultValue() instanceof String) {
      if (text.length() < 2 + name.length()) {
        reportProblem(1, "+" + name + "+ directive should be followed by a string");
        throw new ContinueParsingException();
      }
      String value = expandVariables(text.substring(2 + name.length()), false, false);
      if (value == null) {
        throw new ContinueParsingException();
      }
      if (directive.isPath()) {
        value = resolvePath(getCompilationRootForMinusF(), value, directive.getPathType(), false, true, 1, token);
      }
      configs.setAttribute(directive.toString(), value);
    } else if (directive.getDefaultValue() instanceof Integer) {
      try {
        configs.setAttribute(directive.toString(), Integer.parseInt(text.substring(2 + name.length())));
      } catch (IndexOutOfBoundsException e) {
        reportProblem(1, "Expected a number as argument for +" + name + " directive");
      } catch (NumberFormatException e) {
        // The word "disable" is stored as Integer.MIN_VALUE, marking the setting as turned off. A
        // bare "+name" hits IndexOutOfBounds and is reported.
        if ("disable".equalsIgnoreCase(text.substring(2 + name.length()))) {
          configs.setAttribute(directive.toString(), Integer.MIN_VALUE);
        } else {
          reportProblem(1, "Expected a number as argument for +" + name + " directive");
        }
      }
    } else if (directive.getDefaultValue() instanceof Boolean) {
      Boolean value = null;
      if (text.equals("+" + name)) {
        value = true;
      } else if ("true".equalsIgnoreCase(text.substring(2 + name.length()))) {
        value = true;
      } else if ("false".equalsIgnoreCase(text.substring(2 + name.length()))) {
        value = false;
      } else {
        reportProblem(1, "Expecting a boolean value (true/false) as argument for directive " + name);
      }
      if (value != null) {
        configs.setAttribute(directive.toString(), value);
        // This flag is also mirrored into the invocation state, where it takes effect on later
        // unknown directives.
        if (directive == Directive.UNKNOWN_DIRECTIVE_WARNINGS) {
          invocationState.fEnableUnknownDirectiveWarnings = value;
        }
      }
    } else if (directive.getDefaultValue() instanceof String[]) {
      // The suffix "_clear" empties the list. "_add+" appends to the current or default values.
      // Plain "+name+" replaces them, and its parts are not variable-expanded.
      if (text.equals("+" + name + "_clear")) {
        configs.setAttribute(directive.toString(), new String[0]);
      } else if (text.startsWith("+" + name + "_add+")) {
        List<String> values = new ArrayList<>();
        if (!configs.hasAttribute(directive.toString())) {
          values.addAll(Arrays.asList((String[]) directive.getDefaultValue()));
        } else {
          values.addAll(Arrays.asList((String[]) configs.getAttribute(directive.toString())));
        }
        for (String part : text.substring(("+" + name + "_add+").length()).split("\\+")) {
          String value = expandVariables(part, false, false);
          if (value == null) {
            throw new ContinueParsingException();
          }
          if (directive.isPath()) {
            value = resolvePath(getCompilationRootForMinusF(), value, directive.getPathType(), false, true, 1, token);
          }
          if (value == null) {
            throw new ContinueParsingException();
          }
          // Empty parts from doubled '+' are dropped.
          if (!value.isEmpty()) {
            values.add(value);
          }
        }
        configs.setAttribute(directive.toString(), values.toArray(new String[values.size()]));
        return true;
      } else if (text.startsWith("+" + name + "+")) {
        List<String> values = new ArrayList<>();
        for (String part : text.substring(("+" + name + "+").length()).split("\\+")) {
          String value = part;
          if (value == null) {
            throw new ContinueParsingException();
          }
          if (directive.isPath()) {
            value = resolvePath(getCompilationRootForMinusF(), value, directive.getPathType(), false, true, 1, token);
          }
          if (value == null) {
            throw new ContinueParsingException();
          }
          if (!value.isEmpty()) {
            values.add(value);
          }
        }
        configs.setAttribute(directive.toString(), values.toArray(new String[values.size()]));
        return true;
      }
    } else if (directive.getDefaultValue() instanceof List) {
      String prefix = "+" + name + "+";
      if (!text.startsWith(prefix)) {
        reportProblem(1, prefix + " directive requires a value.");
        throw new ContinueParsingException();
      }
      ArrayList<String> values = (ArrayList<String>) configs.getAttribute(directive.toString());
      if (values == null) {
        values = new ArrayList<>();
        configs.setAttribute(directive.toString(), values);
      }
      String value = expandVariables(text.substring(prefix.length()), false, false);
      if (value == null) {
        throw new ContinueParsingException();
      }
      if (directive.isPath()) {
        value = resolvePath(getCompilationRootForMinusF(), value, directive.getPathType(), false, true, 1, token);
      }
      if (value == null) {
        throw new ContinueParsingException();
      }
      String error = directive.validate((Object) value);
      if (error != null) {
        reportProblem(1, error);
        throw new ContinueParsingException();
      }
      values.add(value);
    } else if (directive.getDefaultValue() instanceof Enum) {
      try {
        String arg = text.substring(2 + name.length()).toUpperCase();
        Class enumClass = ((Enum) directive.getDefaultValue()).getClass();
        Enum value = Enum.valueOf(enumClass, arg);
        // A dropped enum value is accepted with a warning, but the directive's default is stored
        // in its place.
        if (value instanceof IBuildConfigEnum && ((IBuildConfigEnum) value).isDropped()) {
          reportProblem(2, "Support for the following +" + directive.keyword
              + " parameters has been dropped since DVT 18.1.14: "
              + DVTStringUtil.join(((IBuildConfigEnum) value).getValues(true), ", "), token);
          value = (Enum) directive.getDefaultValue();
        }
        configs.setAttribute(directive.toString(), value);
      } catch (Exception e) {
        Object[] values = directive.getDefaultValue() instanceof IBuildConfigEnum
            ? ((IBuildConfigEnum) directive.getDefaultValue()).getValues(false)
            : directive.getDefaultValue().getClass().getEnumConstants();
        reportProblem(1, "+" + name + "+ directive should be followed by one of: " + DVTStringUtil.join(values, ", "));
        throw new ContinueParsingException();
      }
    } else if (directive.getDefaultValue() instanceof Enum[]) {
      List<Enum> values = new ArrayList<>();
      // Enum arrays accumulate across occurrences. Any invalid element aborts the directive before
      // any of its elements are stored.
      if (configs.hasAttribute(directive.toString())) {
        values.addAll(Arrays.asList((Enum[]) configs.getAttribute(directive.toString())));
      }
      Class componentType = directive.getDefaultValue().getClass().getComponentType();
      try {
        for (String part : text.substring(2 + name.length()).toUpperCase().split("\\+")) {
          values.add(Enum.valueOf(componentType, part));
        }
      } catch (Exception e) {
        reportProblem(1, "+" + name + "+ directive should be followed by one or more of: "
            + DVTStringUtil.join(componentType.getEnumConstants(), ", "));
        throw new ContinueParsingException();
      }
      configs.setAttribute(directive.toString(), values.toArray(new Enum[values.size()]));
    } else {
      if (!(directive.getDefaultValue() instanceof Map)) {
        throw new IllegalArgumentException("Simple DVT config of type "
            + directive.getDefaultValue().getClass().toString() + " not implemnted");
      }
      // For a generic map, text with no '=' maps its key to "". A repeated key overwrites the
      // earlier value with a warning.
      String[] pair = text.substring(2 + name.length()).split("=", 2);
      HashMap<String, String> mappings = (HashMap<String, String>) configs.getAttribute(directive.toString());
      if (mappings == null) {
        mappings = new HashMap<>();
        configs.setAttribute(directive.toString(), mappings);
      }
      if (mappings.containsKey(pair[0])) {
        reportProblem(2, "Overwriting mapping " + pair[0] + "=" + mappings.get(pair[0]));
      }
      mappings.put(pair[0], pair.length == 2 ? pair[1] : "");
    }
    return true;
  }

}

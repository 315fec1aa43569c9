package ro.evvono.dvt.buildconfig;

import antlr.Token;
import antlr.TokenStreamException;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.file.Paths;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import lombok.SneakyThrows;
import org.apache.commons.lang.text.StrSubstitutor;
import org.apache.tools.ant.filters.StringInputStream;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Path;
import ro.evvono.dvt.precompiled.PrecompiledDBManager;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.dvt.utils.DVTUtilsCommon;
import ro.evvono.dvt.utils.benchmark.StopWatch;

public class BuildConfigParser implements IBuildConfigLexerListener, IBuildConfigParserConstants, DVTUtilsCommon.IEnvironmentProvider
{

  public static final String COMPILATION_ROOT = "COMPILATION_ROOT";

  /**
   * Thrown to skip the rest of a directive; carries no stack trace.
   */
  private static class ContinueParsingException extends RuntimeException {
    /**
     * Returning no stack trace keeps this cheap, since it is thrown routinely to abandon one
     * directive and carry on, not to report a failure.
     */
    @Override
    public synchronized Throwable fillInStackTrace() {
      return null;
    } 
  }

  static public enum InvocationKind
  { REGULAR, AUTO, AUTO_GLUE, QUESTA, QUESTA_GLUE, XILINX, XILINX_GLUE, ALTERA, ALTERA_GLUE, MAKELIB,
    MAKELIB_UVM, MAKELIBPOST, PREPEND, UVVM, UVVM_GLUE, UVVM_VVC, UVVM_VVC_GLUE, OSVVM, OSVVM_GLUE,
    FROM_SIMLOG, FROM_SIMLOG_GLUE, PRECOMPILED_DB_LOAD, PRECOMPILED_DB_LOAD_GLUE };
  /**
   * Current directive token.
   */
  private DirTok currentDirTok;

  private Deque<PathLine> pathLines = new ArrayDeque<>();

  public static class ReparseArgs
  {
    public ReparseArgs(String path,Token token, String fileName, boolean reparse)
    {
      super();
      this.path = path;
      this.token = token;
      this.fileName = fileName;
      this.reparse = reparse;
    }
    String path;
    Token token;
    String fileName;
    boolean reparse;
  }

  private Deque<ReparseArgs> reparseStack=new ArrayDeque<>();

  private BuildConfigFile buildConfigFile;
  private List<Invocation> invocations = new ArrayList<>();
  private InvocationState invocationState;
  private Deque<Invocation> invocationStack = new ArrayDeque<>();

  public MakelibHandler makelibHandler = new MakelibHandler(this);
  public MakelibpostHandler makelibpostHandler = new MakelibpostHandler(this);
  public PrependInitHandler prependInitHandler = null;

  public String lastPath;

  public String cdsXRoot;

  public String deValue;

  /**
   * Project which the parser is working for.
   */
  private IProject project;

  /**
   * When set, UVM/OVM package specifications are not rewritten or removed.
   */
  private boolean skipUvmRewrite;

  public List<String> warnings = new ArrayList<>();

  private Deque<BuildConfigLexer> lexerStack = new ArrayDeque<>();

  private Map<String, Integer> argCountOverrides = new HashMap<>();

  private Map<String, String> alteraHomeVars = new HashMap<>();

  public boolean parseFlag;

  /**
   * Adds the UVM init invocation when enabled and removes duplicated UVM/OVM package specifications.
   */
  private void insertUvmInitAndDedupe()
  {
    // This assumes at least one invocation exists. The first invocation's properties decide
    // whether the UVM init is enabled.
    boolean enableUvmInit = BuildConfigManager.isDirectiveEnabled(project, invocations.get(0).getProperties(), Directive.TOKEN_BUILD_CONFIG_DIRECTIVE_ENABLE_UVM_INIT);

    if( enableUvmInit && hasUvmSpecifications() )
    {
      InvocationState initState = new InvocationState(this, invocations.get(0).getToolCompat(), null, null, invocationStack, invocations, project, buildConfigFile, cdsXRoot, argCountOverrides);
      initState.invocationString = "[UVM] +dvt_init";
      initState.invocationNumber = 0;
      initState.fLibrary = "dvt_uvm_library";
      initState.fStartFile = buildConfigFile.getPath();
      initState.fStartLine = 0;
      initState.fStartOffset = 0;
      
      // The init invocation gathers the -uvm/-ovm style specifications from every invocation. Per
      // tool compat, later invocations overwrite earlier entries with the same key.
      for (Invocation inv : invocations)
        copyMinusXSpecifications(inv.getState(), initState);

      invocationState = initState;

      // createInvocation reads invocationState, so the init state is installed just for this call
      // and cleared right after. Later code must not see it as the current state.
      Invocation uvmInit = createInvocation((DirTok)null);
      uvmInit.setIndex(0);
      invocationState = null;

      // The UVM init becomes invocation 0. Every other invocation shifts up by one, so the loop
      // below renumbers both the index and invocationNumber from 1. Example: old indices 0,1,2
      // become 1,2,3.
      invocations.add(0, uvmInit);

      for (int i = 1; i < invocations.size(); i++)
      {
        Invocation inv = invocations.get(i);
        inv.setIndex(i);
        inv.getState().invocationNumber = i;
      }
    }


    Set<UvmReuseEnum> uvmReuse = buildConfigFile.getUVMReuse();
    for (Invocation inv : invocations)
    {
      InvocationState state = inv.getState();
      for (Iterator<BuildConfigProperty> iter = inv.getProperties().iterator(); iter.hasNext(); )
      {
        BuildConfigProperty propTopSpec = iter.next();
        if(!propTopSpec.hasAttribute("ATTRIBUTE_UVM_TOP_SPECIFICATION"))
        {
          continue;
        }
        String value = propTopSpec.getValue();
        if(value == null)
        {
          continue;
        }



        // The first non-AUTO invocation that names a given package file records it in uvmReuse and
        // keeps it. Any later occurrence is rewritten or removed. AUTO invocations never record a
        // package, so a later invocation still keeps its own copy. When skipUvmRewrite is set,
        // none of these branches run.
        if (value.endsWith("/uvm_pkg.sv") && ! skipUvmRewrite)
        {
          if (uvmReuse.contains(UvmReuseEnum.UVM) )
          {
            rewriteUvmPkgProperty(enableUvmInit, inv, iter, propTopSpec, value);
          }
          else
          {
            if (state.fKind != InvocationKind.AUTO)
            {
              uvmReuse.add(UvmReuseEnum.UVM);
            }
          }
        }
        else if (value.endsWith("/ovm_pkg.sv")  && ! skipUvmRewrite)
        {
          if (uvmReuse.contains(UvmReuseEnum.OVM) )
          {
            rewriteUvmPkgProperty(enableUvmInit, inv, iter, propTopSpec, value);
          }
          else
          {
            if (state.fKind != InvocationKind.AUTO)
            {
              uvmReuse.add(UvmReuseEnum.OVM);
            }
          }
        }
        else if (value.endsWith("sv/cdns_uvm_pkg.sv")  && ! skipUvmRewrite)
        {
          if (uvmReuse.contains(UvmReuseEnum.UVM_CDNS) )
          {
            rewriteUvmPkgProperty(enableUvmInit, inv, iter, propTopSpec, value);
          }
          else
          {
            if (state.fKind != InvocationKind.AUTO)
            {
              uvmReuse.add(UvmReuseEnum.UVM_CDNS);
            }
          }
        }
        else if(value.endsWith("sv/ml_uvm_pkg.sv")  && ! skipUvmRewrite)
        {
          if (uvmReuse.contains(UvmReuseEnum.UVM_ML) )
          {
            rewriteUvmPkgProperty(enableUvmInit, inv, iter, propTopSpec, value);
          }
          else
          {
            if (state.fKind != InvocationKind.AUTO)
            {
              uvmReuse.add(UvmReuseEnum.UVM_ML);
            }
          }
        }
        else if( value.endsWith("src/questa_uvm_pkg.sv")  && ! skipUvmRewrite)
        {
          if (uvmReuse.contains(UvmReuseEnum.UVM_QUESTA) )
          {
            rewriteUvmPkgProperty(enableUvmInit, inv, iter, propTopSpec, value);
          }
          else
          {
            if (state.fKind != InvocationKind.AUTO)
            {
              uvmReuse.add(UvmReuseEnum.UVM_QUESTA);
            }
          }
        }
      }
    }
  }

  /**
   * 
   * @return true if there are uvm or ovm top specifications.
   */
  private boolean hasUvmSpecifications()
  {
    for (Invocation inv : invocations)
    {
      for (HashMap<String, MinusXVMSpecification> minusXs : inv.getState().fMinusXvmSpecifications.values())
        if (minusXs.containsKey("-uvm") || minusXs.containsKey("-uvmhome") ||
            minusXs.containsKey("-ovm") || minusXs.containsKey("-ml_uvm"))
          return true;
    }
    return false;
  }

  private void copyMinusXSpecifications(InvocationState s, InvocationState d)
  {
    for (Map.Entry<ToolCompat, HashMap<String, MinusXVMSpecification>> entry1 :
      s.fMinusXvmSpecifications.entrySet())
    {
      ToolCompat toolCompat = entry1.getKey();
      HashMap<String, MinusXVMSpecification> specsFrom = entry1.getValue();
      if (specsFrom.isEmpty())
        continue;
      d.fToolCompat = toolCompat;
      d.fMinusXvmSpecifications.get(toolCompat).putAll(specsFrom);
      d.fDVTDefinedEnvVariablesMap.putAll(s.fDVTDefinedEnvVariablesMap);
    }
  }

  /**
   * Turns a duplicated uvm_pkg.sv specification into the uvm_macros.svh next to it when the UVM init
   * is enabled and the invocation has plain properties; otherwise removes the specification.
   */
  private void rewriteUvmPkgProperty(boolean enableUvmInit, Invocation inv, Iterator<BuildConfigProperty> iter, BuildConfigProperty propTopSpec, String value)
  {
    // The rewrite applies only to uvm_pkg.sv, only with the UVM init enabled, and only if the
    // invocation has another plain (kind 0) property that is not a top specification. In every
    // other case the duplicate is dropped.
    if (enableUvmInit 
      && value.endsWith("/uvm_pkg.sv")
      && inv.getProperties().stream().anyMatch(
        p -> p.getKind() == 0
          && ! p.hasAttribute("ATTRIBUTE_UVM_TOP_SPECIFICATION")))
    {
      // This swaps the file name for the macros header in the same directory. For example,
      // "/x/uvm/src/uvm_pkg.sv" becomes "/x/uvm/src/uvm_macros.svh".
      String macrosPath = Paths.get(value.substring(0, value.lastIndexOf('/')), "/uvm_macros.svh").toString();

      // Syntax and token are read before the attributes are cleared, because clearing would lose
      // them.
      LanguageSyntax s = (LanguageSyntax)propTopSpec.getAttribute("ATTRIBUTE_LANGUAGE_SYNTAX");
      BuildConfigToken t = (BuildConfigToken)propTopSpec.getAttribute("ATTRIBUTE_TOKEN");

      propTopSpec.getAttributes().clear();
      propTopSpec.setValue(macrosPath);
      propTopSpec.setKind(0);

      // keep the syntax and token of the original specification
      propTopSpec.setAttribute("ATTRIBUTE_LANGUAGE_SYNTAX", s);
      propTopSpec.setAttribute("ATTRIBUTE_TOKEN", t);

    }
    else
    {
      // Removal goes through the iterator, so the properties loop in the caller keeps iterating
      // over the same collection without a concurrent modification error.
      iter.remove();
    }
  }

  /**
   * Reports a warning if the dvt_init directive is given but there is no xcelium.xrun section.
   */
  private void checkDvtInitEffect()  
  {
    boolean foundXcelium = false;
    Token dvtInitToken = null;

    for (Invocation inv : invocations) 
    {
      InvocationState s = inv.getState();

      if (dvtInitToken == null)
        dvtInitToken = (Token) s.fDVTConfigsProperty.
            getAttribute(Directive.TOKEN_BUILD_CONFIG_DIRECTIVE_DVT_INIT.getTokenAttributeKey());

      if (inv.getToolCompat() == ToolCompat.XCELIUM_XRUN)
        foundXcelium = true;

      // The search stops as soon as both facts are known. Only the first dvt_init token found is
      // kept for the report.
      if (dvtInitToken != null && foundXcelium)
        break;
    }

    if (dvtInitToken != null && !foundXcelium)
    {
      reportProblem(2,
          "Directive has no effect because there are no +dvt_init+xcelium.xrun sections", dvtInitToken);
    }
  }

  private void forceQuestaSyntax()
  {
    if (getToolCompat2() == ToolCompat.QUESTA_VLOG ||
        getToolCompat2() == ToolCompat.QUESTA_QRUN)
    {
      // With the SV flag on, Verilog and SystemVerilog must force the same syntax. Whichever one
      // is already forced is copied to the other. If neither is forced, both default to 1800-2012.
      if (invocationState.fQuestaSvFlagSpecified && 
          invocationState.fQuestaForceSyntaxForLanguage != null)
      {
        if (invocationState.fQuestaForceSyntaxForLanguage.containsKey(VERILOG_SYNTAXES))
        {
          invocationState.fQuestaForceSyntaxForLanguage.put(SYSTEMVERILOG_SYNTAXES,
              invocationState.fQuestaForceSyntaxForLanguage.get(VERILOG_SYNTAXES));
        }
        else if (invocationState.fQuestaForceSyntaxForLanguage.containsKey(SYSTEMVERILOG_SYNTAXES))
        {
          invocationState.fQuestaForceSyntaxForLanguage.put(VERILOG_SYNTAXES,
              invocationState.fQuestaForceSyntaxForLanguage.get(SYSTEMVERILOG_SYNTAXES));
        }
        else
        {
          invocationState.fQuestaForceSyntaxForLanguage.put(VERILOG_SYNTAXES, LanguageSyntax.SYSTEMVERILOG_1800_2012);
          invocationState.fQuestaForceSyntaxForLanguage.put(SYSTEMVERILOG_SYNTAXES, LanguageSyntax.SYSTEMVERILOG_1800_2012);
        }
      }
    }
  }

  private void processAlteraInit(Invocation alteraInit)
  {
    try
    {
      DvtInit dvtInit = alteraInit.getState().fDvtInit;
      if (dvtInit == null || dvtInit.alteraLibs == null || dvtInit.alteraLibs.isEmpty())
        return;

      // Without QUARTUS_ROOTDIR, or without eda/sim_lib under it, no libraries are parsed. The
      // finally block still collects an invocation.
      String alteraRootDir = BuildConfigManager.getEnvVariable(alteraInit, "QUARTUS_ROOTDIR");
      if (alteraRootDir == null)
      {
        reportProblem(1, "QUARTUS_ROOTDIR must point to a Intel(Altera) Quartus installation.", dvtInit.token);
        return;
      }

      if(!(new File(alteraRootDir,"eda/sim_lib")).exists())
      {
        reportProblem(1, "Unknown Quartus installation layout - unable to find 'eda/sim_lib' sub-directory.", dvtInit.token);
        return;
      }

      Map<String, String> values = new HashMap<>();
      String quartusRootDir = Path.fromOSString(alteraRootDir).toOSString();
      values.put("QUARTUS_ROOTDIR", quartusRootDir);
      values.put("DVT_SETENV_QUARTUS_ROOTDIR","+dvt_setenv+QUARTUS_ROOTDIR=" + quartusRootDir);
       
      boolean disablePrecompilation = BuildConfigManager.getDisabledPrecompilations(project, invocations.get(0).getProperties()).
          contains(IBuildConfigParserConstants.DisableXilinxAlteraPrecompilation.ALTERA);

      Set<String> libs = new LinkedHashSet<>();
      for (Enum<?> lib : dvtInit.alteraLibs)
      {
        // An unknown library has no config template. The substitution then yields null, which is
        // reported, and the library is skipped.
        String libConfig = StrSubstitutor.replace(alteraLibConfigs.get(lib), values);
        if(libConfig == null)
        {
          reportProblem(1, "Unsuported library: " + lib.name() + ".", dvtInit.token);
          continue;
        }
          
        // Each config line is collected into an insertion-ordered set, so lines shared between
        // libraries are parsed once, in first-seen order.
        libs.addAll(Arrays.asList(libConfig.split("\n")));
        // Only libraries whose name ends in "_ver" are tied to the ALTERA_HOME alias, and only
        // when precompilation is not disabled.
        if (disablePrecompilation == false &&
            lib.name().toLowerCase().endsWith("_ver"))
        {
          alteraHomeVars.put(lib.name().toLowerCase(), "ALTERA_HOME");
        }
      }

      try
      {
        if (disablePrecompilation == false && alteraHomeVars.containsValue("ALTERA_HOME") &&
            project.hasNature("ro.evvono.vlogdt.VlogNature"))
        {
          PrecompiledDBManager.getInstance().putAlias("ALTERA_HOME", quartusRootDir);
        }
      }
      catch( CoreException e )
      {
        DVTLogger.INSTANCE.logError(e);
      }

      // The prefix names the directive's line and file, so content parsed from the generated
      // string can be traced back to the +dvt_init_altera directive that produced it.
      String prefix = "Inside directive +dvt_init_altera @"+dvtInit.token.getLine()+" in "+dvtInit.token.getFilename() + "\n";
      String content = DVTStringUtil.joinIterable(libs, "\n");
      parseString(content, new ReparseArgs(dvtInit.token.getFilename(), dvtInit.token, prefix,true));
      DVTLogger.INSTANCE.logDebug(prefix + "\n\n" + content );
    }
    finally
    {
      // This runs on every path, including the early returns, so the Altera init always yields one
      // collected invocation built from the current directive token.
      collectInvocation(createInvocation(currentDirTok));
    }
  }

  private void processMakelibs(Invocation initInvocation, MakelibHandler makelibHandler)
  {
    // Makelib handling applies only to IUS tools and Questa qrun. For any other tool, neither the
    // makelibs nor finish are processed.
    if (IUS_TOOLS.contains(initInvocation.getToolCompat()) || ToolCompat.QUESTA_QRUN == initInvocation.getToolCompat())
    {
      if (makelibHandler.hasMakelibs())
      {
        DirTok uvmDirToken = makelibHandler.getUvmDirTok();
        if (uvmDirToken != null)
        {
          List<DirTok> uvmTokens = makelibHandler.getUvmDirToks();
          // The UVM makelib gets its own invocation with no parent invocation. Its directives run
          // before the ordinary makelibs are prepared.
          invocationState =
              new InvocationState(this, initInvocation.getState().fToolCompat, null, uvmDirToken.token,
                 invocationStack, invocations, project, buildConfigFile, cdsXRoot, argCountOverrides);
          invocationState.fKind = InvocationKind.MAKELIB_UVM;
          invocationState.fLibrary = initInvocation.getLibName();
          for (int i = 0; i < uvmTokens.size(); i++) {
            try {
              DirTok dirTok = uvmTokens.get(i);
              if (dirTok != null) {
                processDirective(dirTok);
              }
            } catch(ContinueParsingException e) { }
          }
          collectInvocation(createInvocation(uvmDirToken));
        }

        makelibHandler.prepareMakelibs();

        for (MakelibHandler.Makelib makelib : makelibHandler.getMakelibs())
        {
          invocationState =
              new InvocationState(this, initInvocation.getState().fToolCompat, initInvocation, makelib.startTok.token,
                  invocationStack, invocations, project, buildConfigFile, cdsXRoot, argCountOverrides);
          invocationState.fKind = makelibHandler.getInvocationKind();
          invocationState.fLibrary = makelib.libName;

          // Prepend directives are replayed into each new makelib state before its own directives,
          // so every library starts from the same prepended settings.
          replayPrependDirectives();

          for (DirTok dirTok : makelib.dirToks)
          {
            try {
              // Each directive carries its own compilation root. It is restored before processing,
              // so relative paths resolve as they did where the directive was written.
              invocationState.fCompilationRootConsideringMinusF = dirTok.compilationRoot;
              processDirective(dirTok);
            } catch(ContinueParsingException e) { }
          }
          collectInvocation(createInvocation(makelib.endTok));

        }
      }
      // finish runs for these tools whether or not any makelibs were found.
      makelibHandler.finish();

      return;
    }
  }

  private void checkLibrariesAndIncremental()
  {
    Set<String> allLibraryNames = new HashSet<>();
    for (Invocation inv : invocations)
      allLibraryNames.add(inv.getLibName());

    /*
     * Check +dvt_incremental_compile_checks+<arg>
     * 1. Validate that <arg> corresponds to +dvt_full_compile_checks+<arg>
     * 2. Validate that +dvt_full_compile_checks+libs+lib1,lib2,... specifies only existing libraries
     */
    IncrementalChecksKind incremental = null;
    BuildConfigProperty propIncremental = null;
    // Only the first property carrying each directive is considered. Later occurrences are ignored
    // by these checks.
    for (BuildConfigProperty p : getAllProperties())
    {
      incremental = (IncrementalChecksKind)p.getAttribute(Directive.TOKEN_BUILD_CONFIG_DIRECTIVE_DVT_INCREMENTAL_COMPILE_CHECKS
          .toString());
      if (incremental != null)
      {
        propIncremental = p;
        break;
      }
    }

    /*
     * Retrieve +dvt_full_compile_checks information
     */
    FullChecksAndLibs fullChecksAndLibs = null;
    BuildConfigProperty propFullChecksLibs = null;
    for (BuildConfigProperty p : getAllProperties())
    {
      fullChecksAndLibs =
          (FullChecksAndLibs)p.getAttribute(Directive.TOKEN_BUILD_CONFIG_DIRECTIVE_DVT_FULL_COMPILE_CHECKS.toString());
      if (fullChecksAndLibs != null)
      {
        propFullChecksLibs = p;
        break;
      }
    }
    if (fullChecksAndLibs == null || propFullChecksLibs == null)
      return;
    if (fullChecksAndLibs.getFullChecksKind(false).isLibs() ||
        fullChecksAndLibs.getFullChecksKind(false).isPkgs())
    {
      Map<String, Set<String>> fullLibNames =
          fullChecksAndLibs.getLibraryAndPackageNames(false);
      if( fullLibNames != null )
      {
        // These are the library names given in the full-checks list that match no invocation
        // library. For example, listing lib1,lib2 where only lib1 exists reports lib2.
        Set<String> remainingLibraryNames = new HashSet<>(fullLibNames.keySet());
        remainingLibraryNames.removeAll(allLibraryNames);

        if (! remainingLibraryNames.isEmpty())
        {
          Token tokenFullChecks =
              (Token)propFullChecksLibs.getAttribute(Directive.TOKEN_BUILD_CONFIG_DIRECTIVE_DVT_FULL_COMPILE_CHECKS.getTokenAttributeKey());
          reportProblem(1,
              "The following specified libraries do not exist: " +
              DVTStringUtil.joinIterable(remainingLibraryNames, ", "), tokenFullChecks);
        }
      }
    }

    if (incremental == null || propIncremental == null)
      return;

    // maps each incremental kind to its minimal full kind, and each full kind to the suggested incremental kind
    HashMap<Enum<?>, Enum<?>> incrementalForFull = new HashMap<>();
    incrementalForFull.put(IncrementalChecksKind.ON, FullChecksKind.PKGS);
    incrementalForFull.put(IncrementalChecksKind.OFF, FullChecksKind.OFF);
    incrementalForFull.put(FullChecksKind.FULL, IncrementalChecksKind.ON);
    incrementalForFull.put(FullChecksKind.LIBS, IncrementalChecksKind.ON);
    incrementalForFull.put(FullChecksKind.NOT_LIBS, IncrementalChecksKind.ON);
    incrementalForFull.put(FullChecksKind.PKGS, IncrementalChecksKind.ON);
    incrementalForFull.put(FullChecksKind.NOT_PKGS, IncrementalChecksKind.ON);
    incrementalForFull.put(FullChecksKind.OFF, IncrementalChecksKind.OFF);

    FullChecksKind fullForIncremental = (FullChecksKind) incrementalForFull.get(incremental);
    if (fullForIncremental == null)
      return;

    // The comparison relies on the declaration order of FullChecksKind. The configured full kind
    // must not come before the minimum required for the chosen incremental kind. Reordering that
    // enum changes this check.
    if (fullChecksAndLibs.getFullChecksKind(false).ordinal() < fullForIncremental.ordinal())
    {
      String problem =
          "Configuration not allowed +dvt_full_compile_checks+" +
          fullChecksAndLibs.getFullChecksKind(false) +
          " and +dvt_incremental_compile_checks+" +
          incremental + "\n" +
          "Use +dvt_incremental_compile_checks+" +
          incrementalForFull.get(fullChecksAndLibs.getFullChecksKind(false));
      // When full checks are OFF, the message says no incremental checking happens at all, rather
      // than suggesting a different incremental kind.
      if (fullChecksAndLibs.getFullChecksKind(false) == FullChecksKind.OFF)
      {
        problem =
            "No checking will be performed at incremental build because of +dvt_full_compile_checks+" +
            FullChecksKind.OFF;
      }
      Token tokenIncremental =
          (Token)propIncremental.getAttribute(Directive.TOKEN_BUILD_CONFIG_DIRECTIVE_DVT_INCREMENTAL_COMPILE_CHECKS.getTokenAttributeKey());
      reportProblem(1, problem, tokenIncremental);
    }
  }

@SneakyThrows
private void parseFile(String path) {
  startStopWatches();
  if (!getFileInfo(path).exists()) {
    // A missing file is reported only when it is reached from another file (more than one path
    // line). A missing top-level file is silently skipped.
    if (pathLines.size() > 1)
      reportProblem(1, "The specified file does not exist: " + path);
    return;
  }

  try {
    // The stream is closed by try-with-resources. Parse failures are logged rather than
    // propagated.
    try ( BufferedInputStream fis = new BufferedInputStream(new FileInputStream(new File(path))) ) {
      parseStream(fis, new ReparseArgs(path,null,null, false));
    }
  } catch (Exception e) {
    DVTLogger.INSTANCE.logError(e);
  }
}

  public Token nextReparsedToken()
  {
    // The token of the innermost reparse, if any, becomes the parent of every token lexed from it.
    // Tokens from a plain file get no parent.
    ReparseArgs parseArgs = reparseStack.peek();
    Token prevToken = (parseArgs == null) ? null : parseArgs.token;

    Token tok = null;
    try
    {
      tok = nextLexedToken(lexerStack.peek(), prevToken );
    }
    catch(TokenStreamException e)
    {
      DVTLogger.INSTANCE.logError(e);
    }

    // A stopped lexer, a missing token and EOF all end parsing of the current source the same way,
    // by returning null.
    if (lexerStack.peek().isStopped() || tok == null || tok.getType() == Token.EOF_TYPE)
    {
      return null;
    }

    return tok;
  }

  private BuildConfigToken nextLexedToken(BuildConfigLexer buildConfigLexer, Token prevToken) throws TokenStreamException
  {
    StopWatch.get(appendCurrentPath("[BUILD CONFIG] lexing ")).start();
  
    // SVR mode is set again on every token, because the current invocation's tool compat can
    // change between tokens.
    buildConfigLexer.setSvrMode(invocationState.fToolCompat == ToolCompat.SVR);
  
    BuildConfigToken nextToken = (BuildConfigToken) buildConfigLexer.nextToken();
    // comment tokens are skipped; AUTOCONFIG comments are reported as problems
    while (nextToken.getType() == 4) {
      String text = nextToken.getText().trim();
      
      if (text.startsWith("### AUTOCONFIG ")) {
        AutoConfig.CommentType commentType = AutoConfig.CommentType.valueOf(text.
            substring("### AUTOCONFIG ".length(), text.indexOf(':')).toUpperCase());
        int severity = 0;
        if (commentType == AutoConfig.CommentType.ERROR) {
          severity = 1;
        } else if (commentType == AutoConfig.CommentType.WARNING) {
          severity = 2;
        }

        reportProblem(severity, "[AUTO] "+text.substring(text.indexOf(":") + 1).trim(),
            nextToken.getFilename(), nextToken.getLine());
      }
      
      nextToken = (BuildConfigToken) buildConfigLexer.nextToken();
    }
  
    // Linking to the parent token lets problems in reparsed content point back to the directive
    // that produced it.
    nextToken.setParentToken(prevToken);
    StopWatch.get(appendCurrentPath("[BUILD CONFIG] lexing ")).stop();
    return nextToken;
  }

  @SneakyThrows
  private void parseString(String content, ReparseArgs args) {
    // The string is parsed through the same stream path as files. Errors are logged, not thrown.
    try ( InputStream is = new StringInputStream(content) ) {
      parseStream(is,args);
    } catch (Exception e) {
      DVTLogger.INSTANCE.logError(e);
    }
    
  }
}

package ro.evvono.dvt.buildconfig;

import antlr.Token;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;
import org.eclipse.core.resources.IProject;
import ro.evvono.dvt.utils.DVTUtilsCommon;
import java.io.File;
import java.io.Serializable;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.Iterator;
import org.eclipse.core.runtime.Path;
import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.model.problems.DVTProblem;
import ro.evvono.dvt.test.TestHelper;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.stream.Collectors;
import ro.evvono.dvt.DVTExternalProgramOutputCache;
import ro.evvono.dvt.builders.DVTBuildConsoleRegistry;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.precompiled.PrecompiledDBManager;
import ro.evvono.dvt.precompiled.PrecompiledDBUtils;
import ro.evvono.dvt.startup.core.DVTLogger;
import antlr.TokenStreamException;
import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import lombok.SneakyThrows;
import org.apache.commons.lang.text.StrSubstitutor;
import org.apache.tools.ant.filters.StringInputStream;
import org.eclipse.core.runtime.CoreException;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.dvt.utils.benchmark.StopWatch;
import antlr.TokenStreamRecognitionException;
import org.eclipse.core.filesystem.IFileInfo;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import ro.evvono.dvt.builders.DVTAutoLinkManager;
import ro.evvono.dvt.utils.StringMatcher;
import com.google.common.collect.ImmutableMap;
import java.util.StringJoiner;
import java.util.regex.Matcher;
import ro.evvono.dvt.elaboration.core.ELBuildConfigOverriddenParameter;
import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.utils.Utils;
import java.io.BufferedReader;
import java.io.FileReader;
import ro.evvono.dvt.startup.core.DVTStartupConstants;
import ro.evvono.dvt.utils.DVTFileUtils;
import ro.evvono.dvt.buildconfig.logsimulator.LogSimulatorManager;
import ro.evvono.dvt.buildconfig.logsimulator.LogSimulatorResult;
import ro.evvono.dvt.precompiled.PrecompiledDBSaveConfig;
import java.util.LinkedHashMap;
import java.util.StringTokenizer;
import java.util.regex.PatternSyntaxException;
import org.apache.commons.lang.StringUtils;
import ro.evvono.dvt.IDVTConstants;
import ro.evvono.dvt.model.preproc.DiffAlgorithmType;
import ro.evvono.dvt.model.preproc.PreprocMode;
import ro.evvono.dvt.model.preproc.PreprocUtils;
import ro.evvono.dvt.ui.reportissue.DVTThreadDumpCollectorAttributes;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Collection;
import java.util.EnumMap;
import ro.evvono.dvt.memorymonitor.MemoryMonitor;
import org.apache.tools.ant.DirectoryScanner;
import ro.evvono.dvt.model.problems.DVTProblemKind;
import ro.evvono.dvt.model.problems.DVTProblemKinds;
import ro.evvono.dvt.utils.TimeoutUtils;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import ro.evvono.dvt.model.problems.DVTProblemManager;

public class BuildConfigParser implements IBuildConfigLexerListener, IBuildConfigParserConstants, DVTUtilsCommon.IEnvironmentProvider {

public static class ReparseArgs {
  String text;
  Token token;
  String path;
  boolean enabled;

  public ReparseArgs(String path, Token token, String text, boolean enabled) {
    this.text = text;
    this.token = token;
    this.path = path;
    this.enabled = enabled;
  }

    String fileName;
    boolean reparse;

    Token t;
    String prefixText;
    boolean lookBehind;

		Token nextToken;
		String line;
}

public static final String COMPILATION_ROOT = "COMPILATION_ROOT";
private static final Pattern WITH_SEPARATOR_PATTERN = Pattern.compile("\\+with\\+");
/**
 * Treats a space, a plus or a minus as one separator character each.
 */
private static final Pattern SEPARATOR_PATTERN = Pattern.compile("[ +-]");
private static final Pattern IDENTIFIER_PATTERN = Pattern.compile("[a-zA-Z0-9_]+");
/**
 * Matches only the range 1 to 99 as decimal text, with no leading zero, sign or surrounding
 * whitespace.
 */
private static final Pattern POSITIVE_INT_PATTERN = Pattern.compile("^([1-9]|[1-9][0-9])$");
/**
 * The possessive quantifiers keep the whitespace around the plus from being backtracked into, so a
 * match always takes all adjacent spaces.
 */
private static final Pattern plusPattern = Pattern.compile("\\s*+\\+\\s*+");
private static final Pattern defineAllPattern = Pattern.compile("\\s*+-defineall\\s+");
private static final Pattern definePattern = Pattern.compile("\\s*+-define\\s+");
private DirTok currentDirTok;
private Deque<PathLine> pathStack = new ArrayDeque<>();
private Deque<ReparseArgs> reparseStack = new ArrayDeque<>();
private BuildConfigFile buildConfigFile;
private List<Invocation> invocations = new ArrayList<>();
private InvocationState invocationState;
private Deque<Invocation> invocationStack = new ArrayDeque<>();
public MakelibHandler makelibHandler = new MakelibHandler(this);
public MakelibpostHandler makelibpostHandler = new MakelibpostHandler(this);
public PrependInitHandler prependInitHandler;
public String lastPath;
public String lastName;
public String lastValue;
private IProject project;
private boolean stopRequested;
private boolean inCommandFile;
/**
 * Fixed at construction, so whether problems are reported cannot change during a parse.
 */
private final boolean reportProblems;
private int currentLine;
private int currentColumn;
private boolean skipNext;
private boolean inQuotes;
public List<String> warnings = new ArrayList<String>();
/**
 * Insertion order is kept, so configuration names come back in the order they were first added and
 * duplicates are dropped.
 */
private final Set<String> configNames = new LinkedHashSet<String>();
private boolean pendingReparse;
private Deque<BuildConfigLexer> lexerStack = new ArrayDeque<>();
private Map<String, Integer> includeCounts = new HashMap<>();
private int includeDepth;
private Map<String, String> environmentOverrides = new HashMap<>();
private static final Set<String> directiveNames = new HashSet<String>();
public boolean strictMode;

static {
  directiveNames.add(Directive.precompiledDbLocation.name);
  directiveNames.add(Directive.precompiledDbLocationStrict.name);
  directiveNames.add(Directive.precompiledDbBuildCmd.name);
  directiveNames.add(Directive.precompiledDbDisableMd5ChangeDetection.name);
}

// Copies each path line; pushing while iterating yields the entries in reverse order.
private Deque<PathLine> copyPathLines(Deque<PathLine> deque) {
  Deque<PathLine> copy = new ArrayDeque<>();
  for (PathLine line : deque) {
    // Iterating the source from head to tail while pushing each copy onto the head leaves the
    // copy's top as the source's bottom, so the order is reversed rather than preserved.
    copy.push(new PathLine(line.fPath, line.fFileParent, line.fLine, line.fCommandFileCall));
  }
  return copy;
}

/**
 * Always passes false as the second argument of createInvocation.
 */
private Invocation toInvocation(DirTok tok) {
  return finishInvocation(tok, false);
}


    public String cdsXRoot;

    private int extraInvocationCount;

    /**
     * Thrown to abandon the current processing step; carries no stack trace.
     */
    private static class ContinueParsingException extends RuntimeException {
        @Override
        public synchronized Throwable fillInStackTrace() {
            return null;
        }
    }

    public enum InvocationKind {
        REGULAR, AUTO, AUTO_GLUE, QUESTA, QUESTA_GLUE, XILINX, XILINX_GLUE, ALTERA, ALTERA_GLUE, MAKELIB, MAKELIB_UVM, MAKELIBPOST, PREPEND, UVVM, UVVM_GLUE, UVVM_VVC, UVVM_VVC_GLUE, OSVVM, OSVVM_GLUE, FROM_SIMLOG, FROM_SIMLOG_GLUE, PRECOMPILED_DB_LOAD, PRECOMPILED_DB_LOAD_GLUE, REUSE_CONFIG
    }

    private static class MinusXVMSpecification implements Serializable {
        private static final long serialVersionUID = 1L;

        String string;

        BuildConfigToken token;

        public MinusXVMSpecification(String string, Token token) {
            this.string = string;
            this.token = (BuildConfigToken) token;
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
            MinusXVMSpecification other = (MinusXVMSpecification) obj;
            if (string == null) {
                if (other.string != null) {
                    return false;
                }
            } else if (!string.equals(other.string)) {
                return false;
            }
            if (token == null) {
                if (other.token != null) {
                    return false;
                }
            } else if (!token.equals(other.token)) {
                return false;
            }
            return true;
        }
    }

    /**
     * Finish an invocation being processed, setting the end token information
     * (file, line, offset).
     * 
     * @param nextToken
     *            The token that started the next invocation in the build
     *            configuration file, or <code>null</code> if the invocation is
     *            the last one in the build configuration file. When a
     *            non-<code>null</code> value is passed, the invocation end is
     *            set at this token.
     * @param includeLength
     *            Controls whether or not to include the length of
     *            <code>nextToken</code> in the invocation length.
     * @return The invocation, or <code>null</code> if there is no invocation in
     *         progress.
     */
    /** Finishes the invocation in progress at nextToken, not counting that token's length. */
    private Invocation createInvocation(DirTok nextToken) {
        return finishInvocation(nextToken, false);
    }

    private Invocation finishInvocation(DirTok nextToken, boolean includeLength) {
        if (invocationState == null)
            return null;

        // With no next token the invocation ends at the start of the file's own path, line 0 and
        // offset 0, marking it as running to the end of the file.
        invocationState.fEndFile = nextToken == null ? buildConfigFile.getPath() : nextToken.token.getFilename();
        invocationState.fEndLine = nextToken == null ? 0 : nextToken.token.getLine();
        // The end offset lands either just before the next token or just after it, depending on
        // includeLength; for a token at offset 120 with length 8 it is 120 or 128.
        invocationState.fEndOffset = nextToken == null ? 0 : BuildConfigToken.offsetOf(nextToken.token) + (includeLength ? BuildConfigToken.lengthOf(nextToken.token) : 0);

        // MAKELIB invocations keep every collected -work specification; for any other kind, a
        // single one is chosen and becomes the invocation library.
        if (invocationState.fKind != InvocationKind.MAKELIB) {
            if (!invocationState.fMinusWorkSpecifications.isEmpty()) {
                // Questa-compatible invocations take the last -work given and every other tool
                // takes the first one. The chosen entry is removed so that the loop below reports
                // only the ones ignored.
                if (QUESTA_TOOLS.contains(invocationState.fToolCompat)) {
                    invocationState.fLibrary = invocationState.fMinusWorkSpecifications.removeLast().library;
                } else {
                    invocationState.fLibrary = invocationState.fMinusWorkSpecifications.removeFirst().library;
                }
            }
        }

        if (invocationState.fKind != InvocationKind.MAKELIB) {
            for (MinusWorkSpecification workSpec : invocationState.fMinusWorkSpecifications) {
                // Each -work entry still left after the removal above was ignored.
                // Questa-compatible invocations report this as severity 2 and other tools as
                // severity 1, and the message names which one was kept.
                reportProblem(QUESTA_TOOLS.contains(invocationState.fToolCompat) ? 2 : 1, "The " + workSpec.directive + " directive can only be specified once per invocation.\nThis directive will be ignored, the " //$NON-NLS-1$ //$NON-NLS-2$
                        + (QUESTA_TOOLS.contains(invocationState.fToolCompat) ? "last" : "first") + " one will be considered.", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                        workSpec.token);
            }
        }

        // This must run after the library has been chosen above, because every package-search
        // property is tagged with that library.
        for (String pkg : invocationState.fVlogIrunPkgSearches) {
            // The name "worklib" is stored as "work".
            if ("worklib".equals(pkg)) { //$NON-NLS-1$
                pkg = "work"; //$NON-NLS-1$
            }
            invocationState.fProperties.add(new BuildConfigProperty(20, pkg).setAttribute("ATTRIBUTE_INVOCATION_LIBRARY", //$NON-NLS-1$
                    invocationState.fLibrary));
        }

        for (String liblist : invocationState.fVlogLiblists) {
            invocationState.fProperties.add(new BuildConfigProperty(21, liblist).setAttribute(
                    "ATTRIBUTE_INVOCATION_LIBRARY", invocationState.fLibrary)); //$NON-NLS-1$
        }

        // forceQuestaSyntax runs first so that the forced-syntax map is filled before it is
        // applied to the unmapped default and to every extension mapping.
        if (QUESTA_TOOLS.contains(invocationState.fToolCompat)) {
            forceQuestaSyntax();
            for (EnumSet<?> languageKinds : invocationState.fQuestaForceSyntaxForLanguage.keySet()) {
                if (languageKinds.contains(invocationState.fSyntaxForUnmapped)) {
                    invocationState.fSyntaxForUnmapped = invocationState.fQuestaForceSyntaxForLanguage.get(languageKinds);
                }
                for (String extension : invocationState.fExtensionSyntax.keySet()) {
                    if (languageKinds.contains(invocationState.fExtensionSyntax.get(extension)))
                        invocationState.fExtensionSyntax.put(extension, invocationState.fQuestaForceSyntaxForLanguage.get(languageKinds));
                }
            }
        }

        // Cadence-compatible invocations give each top file (kind 0) that has no explicit keyword
        // set the syntax implied by its file name. A file that maps to language E also marks the
        // invocation as having E files.
        if (IUS_TOOLS.contains(invocationState.fToolCompat)) {
            if (!invocationState.fProperties.isEmpty()) {
                for (int i = invocationState.fProperties.size() - 1; i >= 0; i--) {
                    BuildConfigProperty property = invocationState.fProperties.get(i);
                    if (property.getKind() == BuildConfigProperty.PATH && property.getAttribute("ATTRIBUTE_DVTKWSET") == null) { //$NON-NLS-1$
                        LanguageSyntax syntax = getSyntaxForFile(property.getValue());
                        if (syntax != null) {
                            if (syntax.languageKind == LanguageKind.E)
                                invocationState.fHasEFiles = true;
                            property.setAttribute("ATTRIBUTE_LANGUAGE_SYNTAX", syntax); //$NON-NLS-1$
                        }
                    }
                }
            }
            // The forcing flags for Cadence tools only ever rewrite syntaxes of the same language.
            // VLOG flags touch only Verilog-family syntaxes and VHDL flags touch only VHDL ones.
            for (LanguageKind language : invocationState.fIusForceSyntaxForLanguage.keySet()) {
                if (language == LanguageKind.VLOG) {
                    // "-sv" and "+sv" raise every Verilog-family default and extension mapping to
                    // SystemVerilog 1800-2012. They leave file properties that already carry a
                    // syntax alone.
                    if ("-sv".equals(invocationState.fIusForceSyntaxForLanguage.get(language)) || "+sv".equals(invocationState.fIusForceSyntaxForLanguage.get(language))) { //$NON-NLS-1$ //$NON-NLS-2$
                        if (invocationState.fSyntaxForUnmapped.languageKind == LanguageKind.VLOG) {
                            invocationState.fSyntaxForUnmapped = LanguageSyntax.SYSTEMVERILOG_1800_2012;
                        }
                        for (String extension : invocationState.fExtensionSyntax.keySet()) {
                            if (invocationState.fExtensionSyntax.get(extension).languageKind == LanguageKind.VLOG) {
                                invocationState.fExtensionSyntax.put(extension, LanguageSyntax.SYSTEMVERILOG_1800_2012);
                            }
                        }
                    } else if ("-v1995".equals(invocationState.fIusForceSyntaxForLanguage.get(language))) { //$NON-NLS-1$
                        // "-v1995" lowers only the 2001, 2001_noconfig and 2005 Verilog syntaxes.
                        // Other Verilog syntaxes are left unchanged.
                        if (Arrays.asList(LanguageSyntax.VERILOG_1364_2001, LanguageSyntax.VERILOG_1364_2001_noconfig, LanguageSyntax.VERILOG_1364_2005).contains(
                                invocationState.fSyntaxForUnmapped)) {
                            invocationState.fSyntaxForUnmapped = LanguageSyntax.VERILOG_1364_1995_IUS;
                        }
                        for (String extension : invocationState.fExtensionSyntax.keySet()) {
                            if (Arrays.asList(LanguageSyntax.VERILOG_1364_2001, LanguageSyntax.VERILOG_1364_2001_noconfig, LanguageSyntax.VERILOG_1364_2005).contains(
                                    invocationState.fExtensionSyntax.get(extension))) {
                                invocationState.fExtensionSyntax.put(extension, LanguageSyntax.VERILOG_1364_1995_IUS);
                            }
                        }
                    } else if ("-ams".equals(invocationState.fIusForceSyntaxForLanguage.get(language))) { //$NON-NLS-1$
                        for (BuildConfigProperty property : invocationState.fProperties) {
                            if (property.getKind() == BuildConfigProperty.PATH) {
                                if (property.hasAttribute("ATTRIBUTE_LANGUAGE_SYNTAX")) { //$NON-NLS-1$
                                    if (((LanguageSyntax) property.getAttribute("ATTRIBUTE_LANGUAGE_SYNTAX")).languageKind == LanguageKind.VLOG) { //$NON-NLS-1$
                                        property.setAttribute("ATTRIBUTE_LANGUAGE_SYNTAX", LanguageSyntax.VERILOG_AMS_23); //$NON-NLS-1$
                                    }
                                }
                            }
                        }
                        if (invocationState.fSyntaxForUnmapped.languageKind == LanguageKind.VLOG) {
                            invocationState.fSyntaxForUnmapped = LanguageSyntax.VERILOG_AMS_23;
                        }
                        for (String extension : invocationState.fExtensionSyntax.keySet()) {
                            if (invocationState.fExtensionSyntax.get(extension).languageKind == LanguageKind.VLOG) {
                                invocationState.fExtensionSyntax.put(extension, LanguageSyntax.VERILOG_AMS_23);
                            }
                        }
                    } else if ("-svams_2019".equals(invocationState.fIusForceSyntaxForLanguage.get(language))) { //$NON-NLS-1$
                        for (BuildConfigProperty property : invocationState.fProperties) {
                            if (property.getKind() == BuildConfigProperty.PATH) {
                                if (property.hasAttribute("ATTRIBUTE_LANGUAGE_SYNTAX")) { //$NON-NLS-1$
                                    if (((LanguageSyntax) property.getAttribute("ATTRIBUTE_LANGUAGE_SYNTAX")).languageKind == LanguageKind.VLOG) { //$NON-NLS-1$
                                        property.setAttribute("ATTRIBUTE_LANGUAGE_SYNTAX", LanguageSyntax.SYSTEMVERILOG_AMS); //$NON-NLS-1$
                                    }
                                }
                            }
                        }
                        if (invocationState.fSyntaxForUnmapped.languageKind == LanguageKind.VLOG) {
                            invocationState.fSyntaxForUnmapped = LanguageSyntax.SYSTEMVERILOG_AMS;
                        }
                        for (String extension : invocationState.fExtensionSyntax.keySet()) {
                            if (invocationState.fExtensionSyntax.get(extension).languageKind == LanguageKind.VLOG) {
                                invocationState.fExtensionSyntax.put(extension, LanguageSyntax.SYSTEMVERILOG_AMS);
                            }
                        }
                    }
                } else if (language == LanguageKind.VHDL) {
                    if ("-v93".equals(invocationState.fIusForceSyntaxForLanguage.get(language))) { //$NON-NLS-1$
                        for (BuildConfigProperty property : invocationState.fProperties) {
                            if (property.getKind() == BuildConfigProperty.PATH) {
                                if (property.hasAttribute("ATTRIBUTE_LANGUAGE_SYNTAX")) { //$NON-NLS-1$
                                    // VHDL_1076_1_1999 stays as it is under -v93 and -v200x. For
                                    // file properties the test is made on the unmapped default
                                    // rather than on the property's own syntax.
                                    if (((LanguageSyntax) property.getAttribute("ATTRIBUTE_LANGUAGE_SYNTAX")).languageKind == LanguageKind.VHDL// //$NON-NLS-1$
                                            && invocationState.fSyntaxForUnmapped != LanguageSyntax.VHDL_1076_1_1999) {
                                        property.setAttribute("ATTRIBUTE_LANGUAGE_SYNTAX", LanguageSyntax.VHDL_1076_1993); //$NON-NLS-1$
                                    }
                                }
                            }
                        }
                        if (invocationState.fSyntaxForUnmapped.languageKind == LanguageKind.VHDL && invocationState.fSyntaxForUnmapped != LanguageSyntax.VHDL_1076_1_1999) {
                            invocationState.fSyntaxForUnmapped = LanguageSyntax.VHDL_1076_1993;
                        }
                        for (String extension : invocationState.fExtensionSyntax.keySet()) {
                            if (invocationState.fExtensionSyntax.get(extension).languageKind == LanguageKind.VHDL
                                    && invocationState.fExtensionSyntax.get(extension) != LanguageSyntax.VHDL_1076_1_1999) {
                                invocationState.fExtensionSyntax.put(extension, LanguageSyntax.VHDL_1076_1993);
                            }
                        }
                    } else if ("-v200x".equals(invocationState.fIusForceSyntaxForLanguage.get(language))) { //$NON-NLS-1$
                        for (BuildConfigProperty property : invocationState.fProperties) {
                            if (property.getKind() == BuildConfigProperty.PATH) {
                                if (property.hasAttribute("ATTRIBUTE_LANGUAGE_SYNTAX")) { //$NON-NLS-1$
                                    if (((LanguageSyntax) property.getAttribute("ATTRIBUTE_LANGUAGE_SYNTAX")).languageKind == LanguageKind.VHDL// //$NON-NLS-1$
                                            && invocationState.fSyntaxForUnmapped != LanguageSyntax.VHDL_1076_1_1999) {
                                        property.setAttribute("ATTRIBUTE_LANGUAGE_SYNTAX", LanguageSyntax.VHDL_1076_2008); //$NON-NLS-1$
                                    }
                                }
                            }
                        }
                        if (invocationState.fSyntaxForUnmapped.languageKind == LanguageKind.VHDL && invocationState.fSyntaxForUnmapped != LanguageSyntax.VHDL_1076_1_1999) {
                            invocationState.fSyntaxForUnmapped = LanguageSyntax.VHDL_1076_2008;
                        }
                        for (String extension : invocationState.fExtensionSyntax.keySet()) {
                            if (invocationState.fExtensionSyntax.get(extension).languageKind == LanguageKind.VHDL
                                    && invocationState.fExtensionSyntax.get(extension) != LanguageSyntax.VHDL_1076_1_1999) {
                                invocationState.fExtensionSyntax.put(extension, LanguageSyntax.VHDL_1076_2008);
                            }
                        }
                    } else if ("-ams".equals(invocationState.fIusForceSyntaxForLanguage.get(language))) { //$NON-NLS-1$
                        for (BuildConfigProperty property : invocationState.fProperties) {
                            if (property.getKind() == BuildConfigProperty.PATH) {
                                if (property.hasAttribute("ATTRIBUTE_LANGUAGE_SYNTAX")) { //$NON-NLS-1$
                                    if (((LanguageSyntax) property.getAttribute("ATTRIBUTE_LANGUAGE_SYNTAX")).languageKind == LanguageKind.VHDL) { //$NON-NLS-1$
                                        property.setAttribute("ATTRIBUTE_LANGUAGE_SYNTAX", LanguageSyntax.VHDL_1076_1_1999); //$NON-NLS-1$
                                    }
                                }
                            }
                        }
                        if (invocationState.fSyntaxForUnmapped.languageKind == LanguageKind.VHDL) {
                            invocationState.fSyntaxForUnmapped = LanguageSyntax.VHDL_1076_1_1999;
                        }
                        for (String extension : invocationState.fExtensionSyntax.keySet()) {
                            if (invocationState.fExtensionSyntax.get(extension).languageKind == LanguageKind.VHDL) {
                                invocationState.fExtensionSyntax.put(extension, LanguageSyntax.VHDL_1076_1_1999);
                            }
                        }
                    }
                }
            }

            // Only irun and xrun installations can supply OVM or UVM homes. cdsRoot may still be
            // null when the tool path was not found, and that case falls back to the environment
            // variables.
            String cdsRoot, cdsBinName;
            if (invocationState.fToolCompat == ToolCompat.IUS_IRUN) {
                cdsRoot = lastPath;
                cdsBinName = "irun"; //$NON-NLS-1$
            } else if (invocationState.fToolCompat == ToolCompat.XCELIUM_XRUN) {
                cdsRoot = cdsXRoot;
                cdsBinName = "xrun"; //$NON-NLS-1$
            } else {
                // Any other Cadence tool compat abandons this finishing step by throwing; the
                // exception carries no stack trace.
                throw new ContinueParsingException();
            }

            // "-ovmhome" takes priority over "-ovm". The value "default" means the OVM library is
            // looked up inside the Cadence installation.
            MinusXVMSpecification ovmhome = invocationState.fMinusXvmSpecifications.get(invocationState.fToolCompat).get("-ovmhome"); //$NON-NLS-1$
            if (ovmhome == null) {
                ovmhome = invocationState.fMinusXvmSpecifications.get(invocationState.fToolCompat).get("-ovm"); //$NON-NLS-1$
            }
            if (ovmhome != null) {
                if ("default".equals(ovmhome.string)) { //$NON-NLS-1$
                    if (cdsRoot == null) {
                        reportProblem(2, "Unable to infer $OVM_HOME from " + cdsBinName + " installation, please check that " + cdsBinName //$NON-NLS-1$ //$NON-NLS-2$
                                + " is available in the shell where you started DVT.\n" + //$NON-NLS-1$
                                "Falling back to $OVM_HOME or $DVT_OVM_HOME", ovmhome.token); //$NON-NLS-1$
                        addLibraryFromEnv("-ovm", "src", "src/ovm_pkg.sv", null, "OVM_HOME", "DVT_OVM_HOME", ovmhome.token); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
                    } else {
                        // The paths are tried in order: the CDNS-2.1.2 methodology directory
                        // first, then tools/ovm, and after that a warning and the environment
                        // variables.
                        File first = new File(cdsRoot, "tools/methodology/OVM/CDNS-2.1.2"); //$NON-NLS-1$
                        if (first.exists()) {
                            new XvmProps(ovmhome.token, first.getAbsolutePath())//
                                    .addSystemVerilogFile("src/ovm_pkg.sv")//$NON-NLS-1$
                                    .addDir("src").applyProperties(1); //$NON-NLS-1$
                        } else {
                            File second = new File(cdsRoot, "tools/ovm"); //$NON-NLS-1$
                            if (second.exists()) {
                                new XvmProps(ovmhome.token, second.getAbsolutePath())//
                                        .addSystemVerilogFile("src/ovm_pkg.sv")//$NON-NLS-1$
                                        .addDir("src").applyProperties(1); //$NON-NLS-1$
                            } else {
                                reportProblem(2, //
                                        "Unable to infer $OVM_HOME from " + cdsBinName + " installation, " + first + " does not exist\n" + //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                                                "Falling back to $OVM_HOME or $DVT_OVM_HOME", ovmhome.token); //$NON-NLS-1$
                                addLibraryFromEnv("-ovm", "src", "src/ovm_pkg.sv", null, "OVM_HOME", "DVT_OVM_HOME", ovmhome.token); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
                            }
                        }
                    }
                } else {
                    // A value other than "default" is first resolved as a directory relative to
                    // the -f compilation root. Only if that fails is it taken as a version name
                    // under the installation's methodology directory.
                    String resolvedOvmHome = resolvePath(getCompilationRootForMinusF(), ovmhome.string, PathType.DIR, false, false, 0, ovmhome.token);
                    if (new File(resolvedOvmHome).exists()) {
                        new XvmProps(ovmhome.token, resolvedOvmHome)//
                                .addSystemVerilogFile("src/ovm_pkg.sv")//$NON-NLS-1$
                                .addDir("src").applyProperties(1); //$NON-NLS-1$
                    } else if (cdsRoot == null) {
                        reportProblem(2, "Unable to infer $OVM_HOME from " + cdsBinName + " installation, please check that " + cdsBinName //$NON-NLS-1$ //$NON-NLS-2$
                                + " is available in the shell where you started DVT.\n" + //$NON-NLS-1$
                                "Falling back to $OVM_HOME or $DVT_OVM_HOME", ovmhome.token); //$NON-NLS-1$
                        addLibraryFromEnv("-ovm", "src", "src/ovm_pkg.sv", null, "OVM_HOME", "DVT_OVM_HOME", ovmhome.token); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
                    } else {
                        File first = new File(cdsRoot, "tools/methodology/OVM/" + ovmhome.string); //$NON-NLS-1$
                        if (first.exists()) {
                            new XvmProps(ovmhome.token, first.getAbsolutePath())//
                                    .addSystemVerilogFile("src/ovm_pkg.sv")//$NON-NLS-1$
                                    .addDir("src").applyProperties(1); //$NON-NLS-1$
                        } else {
                            reportProblem(1, //
                                    "Unable locate the specified OVM library, tried:\n" + resolvedOvmHome + LINE_SEPARATOR + first.getAbsolutePath(), ovmhome.token); //$NON-NLS-1$
                        }
                    }
                }
            }
            MinusXVMSpecification uvmhome = invocationState.fMinusXvmSpecifications.get(invocationState.fToolCompat).get("-uvmhome"); //$NON-NLS-1$
            MinusXVMSpecification uvmexthome = invocationState.fMinusXvmSpecifications.get(invocationState.fToolCompat).get("-uvmexthome"); //$NON-NLS-1$
            boolean mlUvmExists = invocationState.fMinusXvmSpecifications.get(invocationState.fToolCompat).containsKey("-ml_uvm"); //$NON-NLS-1$
            MinusXVMSpecification uvmhomeOverride = invocationState.fMinusXvmSpecifications.get(invocationState.fToolCompat)
                    .get(Directive.uvmhomeOverride.toString());

            // A UVM extension home given without a UVM home only produces a warning. The extension
            // home is still used later if a UVM home is found through -uvm or -ml_uvm.
            if (uvmhome == null && uvmexthome != null) {
                reportProblem(2, "'-uvmexthome' should be used in conjunction with '-uvmhome'"); //$NON-NLS-1$
            }
            // With no -uvmhome, -ml_uvm wins over -uvm whenever it is present.
            if (uvmhome == null && !mlUvmExists) {
                uvmhome = invocationState.fMinusXvmSpecifications.get(invocationState.fToolCompat).get("-uvm"); //$NON-NLS-1$
            } else if (uvmhome == null && mlUvmExists) {
                uvmhome = invocationState.fMinusXvmSpecifications.get(invocationState.fToolCompat).get("-ml_uvm"); //$NON-NLS-1$
            }
            // The override replaces the UVM home only when some UVM directive was given; on its
            // own it enables nothing.
            if (uvmhome != null && uvmhomeOverride != null) {
                uvmhome = uvmhomeOverride;
            }
            if (uvmhome != null) {
                if ("default".equals(uvmhome.string)) { //$NON-NLS-1$
                    if (cdsRoot == null) {
                        reportProblem(2, "Unable to infer $UVM_HOME from " + cdsBinName + " installation, please check that " + cdsBinName //$NON-NLS-1$ //$NON-NLS-2$
                                + " is available in the shell where you started DVT.\n" + //$NON-NLS-1$
                                "Falling back to $UVM_HOME or $DVT_UVM_HOME", uvmhome.token); //$NON-NLS-1$

                        addLibraryFromEnv(mlUvmExists ? "-ml_uvm" : "-uvm", "src", "src/uvm_pkg.sv", "src/dpi/uvm_dpi.cc", "UVM_HOME", "DVT_UVM_HOME", uvmhome.token); //$NON-NLS-1$//$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$
                    } else {
                        // The ml and additions packages are added as siblings of the UVM sv
                        // directory. They are applied at level 2 and the base UVM package at level
                        // 1.
                        File first = new File(cdsRoot, "tools/methodology/UVM/CDNS-1.1d/sv"); //$NON-NLS-1$
                        if (first.exists()) {
                            if (mlUvmExists) {
                                new XvmProps(uvmhome.token, new File(first.getParentFile(), "ml").getAbsolutePath())//$NON-NLS-1$
                                        .addSystemVerilogFile("sv/ml_uvm_pkg.sv")//$NON-NLS-1$
                                        .addDir("sv").applyProperties(2); //$NON-NLS-1$
                            }
                            new XvmProps(uvmhome.token, new File(first.getParentFile(), "additions").getAbsolutePath())//$NON-NLS-1$
                                    .addSystemVerilogFile("sv/cdns_uvm_pkg.sv")//$NON-NLS-1$
                                    .addDir("sv").applyProperties(2); //$NON-NLS-1$
                            new XvmProps(uvmhome.token, first.getAbsolutePath())//
                                    .addSystemVerilogFile("src/uvm_pkg.sv")//$NON-NLS-1$
                                    .addCFile("src/dpi/uvm_dpi.cc")//$NON-NLS-1$
                                    .addDir("src").applyProperties(1); //$NON-NLS-1$
                        } else {
                            File second = new File(cdsRoot, "tools/uvm/uvm_lib/uvm_sv"); //$NON-NLS-1$
                            if (second.exists()) {
                                new XvmProps(uvmhome.token, second.getAbsolutePath())//
                                        .addSystemVerilogFile("src/uvm_pkg.sv")//$NON-NLS-1$
                                        .addCFile("src/dpi/uvm_dpi.cc")//$NON-NLS-1$
                                        .addDir("src").applyProperties(1); //$NON-NLS-1$
                            } else {
                                reportProblem(2, //
                                        "Unable to infer $UVM_HOME from " + cdsBinName + " installation, " + first + "does not exist\n" + //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                                                "Falling back to $UVM_HOME or $DVT_UVM_HOME", uvmhome.token); //$NON-NLS-1$
                                addLibraryFromEnv(mlUvmExists ? "-ml_uvm" : "-uvm", "src", "src/uvm_pkg.sv", "src/dpi/uvm_dpi.cc", "UVM_HOME", "DVT_UVM_HOME", uvmhome.token); //$NON-NLS-1$//$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$
                            }
                        }
                    }
                } else {
                    String resolvedUvmHome = resolvePath(getCompilationRootForMinusF(), uvmhome.string, PathType.DIR, false, false, 0, uvmhome.token);
                    if (new File(resolvedUvmHome).exists()) {
                        String resolvedUvmExtHome = uvmexthome != null ? resolvePath(getCompilationRootForMinusF(), uvmexthome.string, PathType.DIR, false, false, 0, uvmexthome.token) : ""; //$NON-NLS-1$

                        // Additions come from the extension home only if that directory exists;
                        // otherwise they come from the UVM home itself.
                        File additions = uvmexthome != null && new File(resolvedUvmExtHome).exists() ? new File(new File(resolvedUvmExtHome), "additions")//$NON-NLS-1$
                                : new File(new File(resolvedUvmHome), "additions"); //$NON-NLS-1$
                        File svDir = new File(resolvedUvmHome, "sv"); //$NON-NLS-1$
                        // An installation with an "sv" subdirectory keeps ml beside it. Without
                        // one, ml is looked for under uvm_lib/uvm_ml and the UVM sources sit
                        // directly in the home.
                        if (svDir.exists()) {
                            if (mlUvmExists) {
                                new XvmProps(uvmhome.token, new File(new File(resolvedUvmHome), "ml").getAbsolutePath())//$NON-NLS-1$
                                        .addSystemVerilogFile("sv/ml_uvm_pkg.sv")//$NON-NLS-1$
                                        .addDir("sv").applyProperties(2); //$NON-NLS-1$
                            }
                            new XvmProps(uvmexthome != null ? uvmexthome.token : uvmhome.token, additions.getAbsolutePath())//
                                    .addSystemVerilogFile("sv/cdns_uvm_pkg.sv")//$NON-NLS-1$
                                    .addDir("sv").applyProperties(2); //$NON-NLS-1$
                            new XvmProps(uvmhome.token, svDir.getAbsolutePath())//
                                    .addSystemVerilogFile("src/uvm_pkg.sv")//$NON-NLS-1$
                                    .addCFile("src/dpi/uvm_dpi.cc")//$NON-NLS-1$
                                    .addDir("src").applyProperties(1); //$NON-NLS-1$
                        } else {
                            if (mlUvmExists) {
                                new XvmProps(uvmhome.token, new File(new File(resolvedUvmHome), "uvm_lib/uvm_ml").getAbsolutePath())//$NON-NLS-1$
                                        .addSystemVerilogFile("sv/ml_uvm_pkg.sv")//$NON-NLS-1$
                                        .addDir("sv").applyProperties(2); //$NON-NLS-1$
                            }
                            new XvmProps(uvmexthome != null ? uvmexthome.token : uvmhome.token, additions.getAbsolutePath())//
                                    .addSystemVerilogFile("sv/cdns_uvm_pkg.sv")//$NON-NLS-1$
                                    .addDir("sv").applyProperties(2); //$NON-NLS-1$
                            new XvmProps(uvmhome.token, resolvedUvmHome)//
                                    .addSystemVerilogFile("src/uvm_pkg.sv")//$NON-NLS-1$
                                    .addCFile("src/dpi/uvm_dpi.cc")//$NON-NLS-1$
                                    .addDir("src").applyProperties(1); //$NON-NLS-1$
                        }
                    } else if (cdsRoot == null) {
                        reportProblem(2, "Unable to infer $UVM_HOME from " + cdsBinName + " installation, please check that " + cdsBinName //$NON-NLS-1$ //$NON-NLS-2$
                                + " is available in the shell where you started DVT.\n" + //$NON-NLS-1$
                                "Falling back to $UVM_HOME or $DVT_UVM_HOME", uvmhome.token); //$NON-NLS-1$
                        addLibraryFromEnv(mlUvmExists ? "-ml_uvm" : "-uvm", "src", "src/uvm_pkg.sv", "src/dpi/uvm_dpi.cc", "UVM_HOME", "DVT_UVM_HOME", uvmhome.token); //$NON-NLS-1$//$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$
                    } else {
                        File first = new File(cdsRoot, "tools/methodology/UVM/" + uvmhome.string + "/sv"); //$NON-NLS-1$ //$NON-NLS-2$
                        if (first.exists()) {
                            if (mlUvmExists) {
                                new XvmProps(uvmhome.token, new File(first.getParentFile(), "ml").getAbsolutePath())//$NON-NLS-1$
                                        .addSystemVerilogFile("sv/ml_uvm_pkg.sv")//$NON-NLS-1$
                                        .addDir("sv").applyProperties(2); //$NON-NLS-1$
                            }
                            new XvmProps(uvmhome.token, new File(first.getParentFile(), "additions").getAbsolutePath())//$NON-NLS-1$
                                    .addSystemVerilogFile("sv/cdns_uvm_pkg.sv")//$NON-NLS-1$
                                    .addDir("sv").applyProperties(2); //$NON-NLS-1$
                            new XvmProps(uvmhome.token, first.getAbsolutePath())//
                                    .addSystemVerilogFile("src/uvm_pkg.sv")//$NON-NLS-1$
                                    .addCFile("src/dpi/uvm_dpi.cc")//$NON-NLS-1$
                                    .addDir("src").applyProperties(1); //$NON-NLS-1$
                        } else {
                            reportProblem(1, //
                                    "Unable locate the specified UVM library, tried:\n" + resolvedUvmHome + LINE_SEPARATOR + first.getAbsolutePath(), uvmhome.token); //$NON-NLS-1$
                        }
                    }
                }
            }
        }

        if (invocationState.fToolCompat == ToolCompat.VCS_VLOGAN) {
            // For VCS the directive keys here have no dash: "uvm" and "vmm" carry an explicit home
            // directory. The dashed forms "-uvm", "-ovm" and "-vmm" mean the library is taken from
            // the environment.
            MinusXVMSpecification uvm = invocationState.fMinusXvmSpecifications.get(invocationState.fToolCompat).get("uvm"); //$NON-NLS-1$
            if (uvm != null && invocationState.fMinusXvmSpecifications.get(invocationState.fToolCompat).containsKey(Directive.uvmhomeOverride.toString())) {
                uvm = invocationState.fMinusXvmSpecifications.get(invocationState.fToolCompat).get(Directive.uvmhomeOverride.toString());
            }
            // The full UVM package and DPI file are added when there are no top files or strict
            // mode is off. strictMode is then switched on, so a later invocation with top files
            // adds only the directories.
            if (uvm != null && (!invocationState.hasTopFiles() || !strictMode)) {
                new XvmProps(uvm.token, uvm.string).addSystemVerilogFile("/uvm_pkg.sv").addCFile("dpi//uvm_dpi.cc").addDir("").applyProperties(1); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                this.strictMode = true;
            } else if (uvm != null) {
                new XvmProps(uvm.token, uvm.string).addDir("").applyProperties(1); //$NON-NLS-1$
                // In the branch that adds only directories, the VCS wrapper directory is added as
                // well when it can be resolved.
                String vcsHome = resolveVcsWrapDir(uvm.token);
                if (vcsHome != null) {
                    new XvmProps(uvm.token, vcsHome).addDir("").applyProperties(1); //$NON-NLS-1$
                }
            } else {
                MinusXVMSpecification ovm = invocationState.fMinusXvmSpecifications.get(invocationState.fToolCompat).get("-ovm"); //$NON-NLS-1$
                if (ovm != null) {
                    addLibraryFromEnv("-ovm", "src", "src/ovm_pkg.sv", null, "OVM_HOME", "DVT_OVM_HOME", ovm.token, false); //$NON-NLS-1$//$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
                }
                MinusXVMSpecification minusUvm = invocationState.fMinusXvmSpecifications.get(invocationState.fToolCompat).get("-uvm"); //$NON-NLS-1$
                if (minusUvm != null) {
                    addLibraryFromEnv("-uvm", "src", "src/uvm_pkg.sv", "src/dpi/uvm_dpi.cc", "UVM_HOME", "DVT_UVM_HOME", minusUvm.token, false); //$NON-NLS-1$//$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
                }
            }

            MinusXVMSpecification vmmHome = invocationState.fMinusXvmSpecifications.get(invocationState.fToolCompat).get("vmm"); //$NON-NLS-1$
            MinusXVMSpecification vmm = invocationState.fMinusXvmSpecifications.get(invocationState.fToolCompat).get("-vmm"); //$NON-NLS-1$
            // An explicit vmm home directory takes priority over the environment-based -vmm.
            if (vmmHome != null) {
                new XvmProps(vmmHome.token, vmmHome.string).addSystemVerilogFile("/vmm.sv").addDir("").applyProperties(1); //$NON-NLS-1$ //$NON-NLS-2$
            } else if (vmm != null) {
                addLibraryFromEnv("-vmm", "sv", "sv/vmm.sv", null, "VMM_HOME", "DVT_VMM_HOME", vmm.token, false); //$NON-NLS-1$//$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
            }
        }

        if (invocationState.fToolCompat == ToolCompat.QUESTA_QRUN) {
            // uvm_notextend records whether -uvmhome itself was given, before uvm falls back to
            // -uvm. With neither -uvmhome nor the override, the UVM library comes from the
            // compiled Questa UVM library, or from the detected Questa home with uvm-1.1d.
            MinusXVMSpecification uvm = invocationState.fMinusXvmSpecifications.get(invocationState.fToolCompat).get("-uvmhome"); //$NON-NLS-1$
            MinusXVMSpecification uvm_notextend = invocationState.fMinusXvmSpecifications.get(invocationState.fToolCompat).get("-uvmhome"); //$NON-NLS-1$
            MinusXVMSpecification uvmexthome = invocationState.fMinusXvmSpecifications.get(invocationState.fToolCompat).get("-uvmexthome"); //$NON-NLS-1$
            MinusXVMSpecification uvmhomeOverride = invocationState.fMinusXvmSpecifications.get(invocationState.fToolCompat)
                    .get(Directive.uvmhomeOverride.toString());

            if (uvm == null && uvmexthome != null) {
                reportProblem(2, "'-uvmexthome' should be used in conjunction with '-uvmhome'"); //$NON-NLS-1$
            }
            if (uvm == null) {
                uvm = invocationState.fMinusXvmSpecifications.get(invocationState.fToolCompat).get("-uvm"); //$NON-NLS-1$
            }
            if (uvm != null && uvmhomeOverride != null) {
                uvm = uvmhomeOverride;
            }
            if (uvm != null) {
                if (uvm_notextend == null && uvmhomeOverride == null) {
                    configureUvm(uvm, invocationState.fQuestaCompiledUvmLib != null ? new File(invocationState.fQuestaCompiledUvmLib).getParent() : QuestaHome.getInstallDir(),
                            invocationState.fQuestaCompiledUvmLib != null ? Path.fromOSString(invocationState.fQuestaCompiledUvmLib).lastSegment() : "uvm-1.1d"); //$NON-NLS-1$
                } else {
                    String resolvedUvmHome = resolvePath(getCompilationRootForMinusF(), uvm.string, PathType.DIR, false, false, 0, uvm.token);

                    File f = new File(resolvedUvmHome);
                    // A resolved UVM home that does not exist is treated as the out-of-the-box
                    // case. It is reported as an error and then configured from the detected
                    // Questa home with uvm-1.1d.
                    boolean isOOTB = !f.exists();
                    String uvmHome = !isOOTB ? f.getParent() : QuestaHome.getInstallDir();
                    String uvmFolder = !isOOTB ? Path.fromOSString(resolvedUvmHome).lastSegment() : "uvm-1.1d"; //$NON-NLS-1$

                    if (!isOOTB) {
                        String resolvedUvmExtHome = uvmexthome != null ? resolvePath(getCompilationRootForMinusF(), uvmexthome.string, PathType.DIR, false, false, 0, uvmexthome.token)
                                : ""; //$NON-NLS-1$

                        // The questa_uvm_pkg additions come from the extension home only when that
                        // directory exists; otherwise they come from the UVM home.
                        File addition = uvmexthome != null && new File(resolvedUvmExtHome).exists() ? new File(resolvedUvmExtHome) //
                                : new File(resolvedUvmHome);

                        new XvmProps(uvmexthome != null ? uvmexthome.token : uvm.token, addition.getAbsolutePath())//
                                .addSystemVerilogFile("src/questa_uvm_pkg.sv")//$NON-NLS-1$
                                .addDir("src").applyProperties(2); //$NON-NLS-1$
                        new XvmProps(uvm.token, resolvedUvmHome)//
                                .addSystemVerilogFile("src/uvm_pkg.sv")//$NON-NLS-1$
                                .addCFile("src/dpi/uvm_dpi.cc") //$NON-NLS-1$
                                .addDir("src").applyProperties(1); //$NON-NLS-1$
                    } else {
                        reportProblem(1, //
                                "The specified location does not exist: " + f + "\n" + //$NON-NLS-1$ //$NON-NLS-2$
                                        "Falling back to $UVM_HOME, Questa installation location or $DVT_UVM_HOME", uvm.token); //$NON-NLS-1$

                        configureUvm(uvm, uvmHome, uvmFolder);

                    }

                }
            }
        }

        if (invocationState.fToolCompat == ToolCompat.QUESTA_VLOG) {
            MinusXVMSpecification uvm = invocationState.fMinusXvmSpecifications.get(invocationState.fToolCompat).get("-uvm"); //$NON-NLS-1$
            MinusXVMSpecification uvmhomeOverride = invocationState.fMinusXvmSpecifications.get(invocationState.fToolCompat)
                    .get(Directive.uvmhomeOverride.toString());

            if (uvm != null) {
                // For vlog the override is used only when its directory exists. If it does not,
                // nothing is added and no problem is reported.
                if (uvmhomeOverride != null) {
                    String resolvedUvmHome = resolvePath(getCompilationRootForMinusF(), uvmhomeOverride.string, PathType.DIR, false, false, 0, uvmhomeOverride.token);
                    if (new File(resolvedUvmHome).exists()) {
                        new XvmProps(uvmhomeOverride.token, resolvedUvmHome)//
                                .addSystemVerilogFile("src/uvm_pkg.sv")//$NON-NLS-1$
                                .addCFile("src/dpi/uvm_dpi.cc") //$NON-NLS-1$
                                .addDir("src").applyProperties(1); //$NON-NLS-1$
                    }
                } else {
                    configureUvm(uvm, invocationState.fQuestaCompiledUvmLib != null ? new File(invocationState.fQuestaCompiledUvmLib).getParent() : QuestaHome.getInstallDir(),
                            invocationState.fQuestaCompiledUvmLib != null ? Path.fromOSString(invocationState.fQuestaCompiledUvmLib).lastSegment() : "uvm-1.1d"); //$NON-NLS-1$
                }
            }

            MinusXVMSpecification ovm = invocationState.fMinusXvmSpecifications.get(invocationState.fToolCompat).get("-ovm"); //$NON-NLS-1$
            if (ovm != null) {
                // $OVM_HOME is kept in its unexpanded form in the path. The fallback to
                // $DVT_OVM_HOME is reported as a warning, and an error is reported only when
                // neither variable is defined.
                if (getenv("OVM_HOME") != null) { //$NON-NLS-1$
                    new XvmProps(ovm.token, "$OVM_HOME")//$NON-NLS-1$
                            .addSystemVerilogFile("src/ovm_pkg.sv")//$NON-NLS-1$
                            .addDir("src").applyProperties(1); //$NON-NLS-1$
                } else if (resolveEnvOrDvtHome("DVT_OVM_HOME", ovm.token) != null) { //$NON-NLS-1$
                    reportProblem(2, "$OVM_HOMEis not defined, falling back to $DVT_OVM_HOME...", ovm.token); //$NON-NLS-1$
                    new XvmProps(ovm.token, "$DVT_OVM_HOME")//$NON-NLS-1$
                            .addSystemVerilogFile("src/ovm_pkg.sv")//$NON-NLS-1$
                            .addDir("src").applyProperties(1); //$NON-NLS-1$
                } else {
                    reportProblem(1, "Unable to infer OVM library location, none of $OVM_HOME $DVT_OVM_HOME is defined", ovm.token); //$NON-NLS-1$
                }
            }
        }

        if (invocationState.fToolCompat == ToolCompat.DVT) {
            MinusXVMSpecification uvm = invocationState.fMinusXvmSpecifications.get(invocationState.fToolCompat).get("-uvm"); //$NON-NLS-1$
            MinusXVMSpecification uvmhomeOverride = invocationState.fMinusXvmSpecifications.get(invocationState.fToolCompat)
                    .get(Directive.uvmhomeOverride.toString());
            // For DVT, the override enables UVM even without a -uvm directive, unlike the other
            // tool compats.
            if (uvmhomeOverride != null) {
                uvm = uvmhomeOverride;
            }

            if (uvm != null) {
                if (uvmhomeOverride != null) {
                    String resolvedUvmHome = resolvePath(getCompilationRootForMinusF(), uvmhomeOverride.string, PathType.DIR, false, false, 0, uvmhomeOverride.token);
                    if (new File(resolvedUvmHome).exists()) {
                        new XvmProps(uvmhomeOverride.token, resolvedUvmHome)//
                                .addSystemVerilogFile("src/uvm_pkg.sv")//$NON-NLS-1$
                                .addCFile("src/dpi/uvm_dpi.cc") //$NON-NLS-1$
                                .addDir("src").applyProperties(1); //$NON-NLS-1$
                    }
                } else {
                    addLibraryFromEnv("-uvm", "src", "src/uvm_pkg.sv", "src/dpi/uvm_dpi.cc", "UVM_HOME", "DVT_UVM_HOME", uvm.token, false); //$NON-NLS-1$//$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
                }
            }

            MinusXVMSpecification ovm = invocationState.fMinusXvmSpecifications.get(invocationState.fToolCompat).get("-ovm"); //$NON-NLS-1$
            if (ovm != null) {
                addLibraryFromEnv("-ovm", "src", "src/ovm_pkg.sv", null, "OVM_HOME", "DVT_OVM_HOME", ovm.token, false); //$NON-NLS-1$//$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
            }

            MinusXVMSpecification vmm = invocationState.fMinusXvmSpecifications.get(invocationState.fToolCompat).get("-vmm"); //$NON-NLS-1$
            if (vmm != null) {
                addLibraryFromEnv("-vmm", "sv", "sv/vmm.sv", null, "VMM_HOME", "DVT_VMM_HOME", vmm.token, false); //$NON-NLS-1$//$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
            }

        }

        // This marks the last top file (kind 0) with the compilation-unit end marker. The same
        // marking is done again at the end because warning files and filtering can change the list
        // afterwards.
        if (!invocationState.fProperties.isEmpty()) {
            for (int i = invocationState.fProperties.size() - 1; i >= 0; i--) {
                if (invocationState.fProperties.get(i).getKind() == 0) {
                    invocationState.fProperties.get(i).setAttribute("ATTRIBUTE_CUNAME_END", "*"); //$NON-NLS-1$ //$NON-NLS-2$
                    break;
                }
            }
        }

        // Mappings still holding the SYNTAX_FOR_UNMAPPED placeholder are given the final default
        // syntax only now, after every forcing rule above has been applied.
        for (String extension : invocationState.fExtensionSyntax.keySet()) {
            if (invocationState.fExtensionSyntax.get(extension) == LanguageSyntax.SYNTAX_FOR_UNMAPPED) {
                invocationState.fExtensionSyntax.put(extension, invocationState.fSyntaxForUnmapped);
            }
        }

        for (Iterator<BuildConfigProperty> iterator = invocationState.fProperties.iterator(); iterator.hasNext();) {
            BuildConfigProperty p = iterator.next();

            // Files still holding the placeholder take the final default syntax. Files whose
            // syntax is SKIP are dropped, so they never reach the invocation.
            if (p.getAttribute("ATTRIBUTE_LANGUAGE_SYNTAX") == LanguageSyntax.SYNTAX_FOR_UNMAPPED) { //$NON-NLS-1$
                p.setAttribute("ATTRIBUTE_LANGUAGE_SYNTAX", invocationState.fSyntaxForUnmapped); //$NON-NLS-1$
                if ((invocationState.fSyntaxForUnmapped != null) && (invocationState.fSyntaxForUnmapped.languageKind == LanguageKind.E)) {
                    invocationState.fHasEFiles = true;
                }
            }
            if (p.getAttribute("ATTRIBUTE_LANGUAGE_SYNTAX") == LanguageSyntax.SKIP) { //$NON-NLS-1$
                iterator.remove();
            }
        }

        for (DVTProblem problem : invocationState.fProblems) {
            // Problems recorded while the default syntax was not yet known are updated to name the
            // final default syntax.
            if (LanguageSyntax.SYNTAX_FOR_UNMAPPED.id.equals(problem.getAttribute("LANGUAGE_SYNTAX_INFO"))) { //$NON-NLS-1$
                problem.setAttribute("LANGUAGE_SYNTAX_INFO", invocationState.fSyntaxForUnmapped.id); //$NON-NLS-1$
            }
        }

        // A single kind-16 property carries the per-invocation syntax settings: the
        // extension-to-syntax ids, the default syntax id, the rule for included files and the AMS
        // mode.
        BuildConfigProperty p = new BuildConfigProperty(16, null, null);
        p.setAttribute("ATTRIBUTE_INCLUDED_OBEYS_EXTENSION", invocationState.fIncludedObeysExtension); //$NON-NLS-1$
        p.setAttribute("ATTRIBUTE_AMS_MODE", invocationState.fAmsMode); //$NON-NLS-1$
        Map<String, String> extSyntaxMap = new HashMap<String, String>();
        for (String extension : invocationState.fExtensionSyntax.keySet()) {
            extSyntaxMap.put(extension, invocationState.fExtensionSyntax.get(extension).id);
        }
        p.setAttribute("ATTRIBUTE_EXTENSION_KEYWORDSET_MAP", extSyntaxMap); //$NON-NLS-1$
        p.setAttribute("ATTRIBUTE_DEFAULT_KEYWORDSET", invocationState.fSyntaxForUnmapped == null ? null : invocationState.fSyntaxForUnmapped.id); //$NON-NLS-1$
        invocationState.fProperties.add(p);

        if (!invocationState.fDVTDefinedEnvVariablesMap.isEmpty()) {
            BuildConfigProperty envVarProperty = new BuildConfigProperty(13, null, null);
            for (String envVar : invocationState.fDVTDefinedEnvVariablesMap.keySet()) {
                envVarProperty.setAttribute(envVar, invocationState.fDVTDefinedEnvVariablesMap.get(envVar).value);
            }
            invocationState.fProperties.add(envVarProperty);
        }

        // Kind 4 properties are collected here. For Questa vlog and qrun each one is also added as
        // a kind 2 property with the same value.
        List<BuildConfigProperty> pathPropertiesToBeAddOnEnd = new ArrayList<BuildConfigProperty>();
        for (BuildConfigProperty property : invocationState.fProperties) {
            if (property.getKind() == BuildConfigProperty.LIBDIR) {
                pathPropertiesToBeAddOnEnd.add(property);
            }
        }

        if (invocationState.fToolCompat == ToolCompat.QUESTA_VLOG || invocationState.fToolCompat == ToolCompat.QUESTA_QRUN) {
            for (BuildConfigProperty property : pathPropertiesToBeAddOnEnd) {
                invocationState.fProperties.add(new BuildConfigProperty(2, property.getValue()));
            }
        }

        // the collected directives are only reported when no +libext property exists
        do {
            if (pathPropertiesToBeAddOnEnd.isEmpty()) {
                break;
            }
            for (BuildConfigProperty propertyToBeAdd : invocationState.fProperties) {
                if (propertyToBeAdd.getKind() == BuildConfigProperty.LIBEXT) {
                    pathPropertiesToBeAddOnEnd.clear();
                    break;
                }
            }
        } while (false);

        // Properties created without a source token cannot be located in the file, so they are not
        // reported.
        for (BuildConfigProperty property : pathPropertiesToBeAddOnEnd) {
            if (!(property.hasAttribute("ATTRIBUTE_TOKEN"))) { //$NON-NLS-1$
                continue;
            }
            reportProblem(2, "This directive has no effect because no +libext was specified", (Token) property.getAttribute("ATTRIBUTE_TOKEN")); //$NON-NLS-1$ //$NON-NLS-2$
        }

        // -e_as_computed_translate_method
        boolean autoTranslateMethodDisable = false;
        BuildConfigProperty computedTranslateMethodProperty = null;
        // The search stops at the first property that disables the automatic translate method. A
        // translate-method property that comes later is then never seen, and no report is made in
        // that case.
        for (BuildConfigProperty property : invocationState.fProperties) {
            if (property.getAttribute("ATTRIBUTE_AS_COMPUTED_TRANSLATE_METHOD") != null) { //$NON-NLS-1$
                computedTranslateMethodProperty = property;
            }
            if (property.hasAttribute(Directive.eAsComputedAutoTranslateMethodDisable.toString())) {
                autoTranslateMethodDisable = true;
                break;
            }
        }
        if (computedTranslateMethodProperty != null && !autoTranslateMethodDisable) {
            @SuppressWarnings("unchecked")
            List<Token> tokens = (List<Token>) computedTranslateMethodProperty.getAttribute("ATTRIBUTE_AS_COMPUTED_TRANSLATE_METHOD"); //$NON-NLS-1$
            // Deprecation warnings for the translate-method directive; they are always given.
            if (tokens != null) {
                for (Token t : tokens) {
                    reportProblem(2,//
                            "+dvt_e_as_computed_translate_method no longer needed (remove the directive or add +dvt_e_as_computed_auto_translate_method_disable to use non-auto translate mode)",//$NON-NLS-1$
                            t);
                }
            }
        }

        // Top files are grouped by their exact path value. Every occurrence after the first is
        // reported against the position of the first one; for three occurrences that gives two
        // warnings.
        Map<String, List<Token>> topFiles = new HashMap<String, List<Token>>();
        for (BuildConfigProperty property : invocationState.fProperties) {
            if (property.getKind() != BuildConfigProperty.PATH) {
                continue;
            }
            Token t = (Token) property.getAttribute("ATTRIBUTE_TOKEN"); //$NON-NLS-1$
            if (t == null) {
                continue;
            }
            List<Token> tokens = topFiles.get(property.getValue());
            if (tokens == null) {
                tokens = new ArrayList<Token>();
                topFiles.put(property.getValue(), tokens);
            }
            tokens.add(t);
        }
        for (Map.Entry<String, List<Token>> topFileEntry : topFiles.entrySet()) {
            String topFile = topFileEntry.getKey();
            List<Token> occurrences = topFileEntry.getValue();
            if (occurrences.size() < 2) {
                continue;
            }
            Token first = occurrences.remove(0);
            for (Token occ : occurrences) {
                reportProblem(2, MessageFormat.format("Top file {0} already specified at line {1} in file {2}", topFile, first.getLine(), first.getFilename()),//$NON-NLS-1$
                        occ.getFilename(), occ.getLine());
            }
        }

        // Warning files are placed at the front of the top-file list with SystemVerilog syntax,
        // but only when the invocation already has top files.
        if (!topFiles.isEmpty() && !warnings.isEmpty()) {
            List<BuildConfigProperty> warningProperties = new ArrayList<BuildConfigProperty>();// 给个syntax=systemverilog
            for (String warning : warnings) {
                warningProperties.add(new BuildConfigProperty(0, warning).setAttribute("ATTRIBUTE_LANGUAGE_SYNTAX", //$NON-NLS-1$
                        LanguageSyntax.SYSTEMVERILOG_1800_2012));
            }
            invocationState.fProperties.addAll(0, warningProperties);
        }

        addToolCompatDefines();

        // The skip-compile and overridden-parameter filters are set before skipFilteredProperties
        // runs; the other filters are set after it.
        invocationState.fDVTConfigsProperty.setAttribute("ATTRIBUTE_SKIP_COMPILE", invocationState.fSkipCompileFilter); //$NON-NLS-1$
        invocationState.fDVTConfigsProperty.setAttribute("ATTRIBUTE_OVERRIDE_PARAMETERS", invocationState.fBuildConfigOverriddenParameters); //$NON-NLS-1$

        skipFilteredProperties();

        invocationState.fDVTConfigsProperty.setAttribute("ATTRIBUTE_SHALLOW_COMPILE", invocationState.fShallowCompileFilter); //$NON-NLS-1$
        invocationState.fDVTConfigsProperty.setAttribute("ATTRIBUTE_ENCRYPTED_CODE_AUTO_CLOSE", invocationState.fEncryptedCodeAutoCloseFilter); //$NON-NLS-1$
        invocationState.fDVTConfigsProperty.setAttribute("ATTRIBUTE_ENCRYPTED_CODE_AUTO_DEFINE", invocationState.fEncryptedCodeAutoDefineFilter); //$NON-NLS-1$
        invocationState.fDVTConfigsProperty.setAttribute("ATTRIBUTE_ENCRYPTED_CODE_AUTO_DEFINE_BY_NAME", invocationState.fEncryptedCodeAutoDefineByNameFilter); //$NON-NLS-1$

        invocationState.fDVTConfigsProperty.setAttribute("ATTRIBUTE_ELABORATION_SKIP_MODULES_NAME", invocationState.fElaborationSkipModuleFilter); //$NON-NLS-1$
        invocationState.fDVTConfigsProperty.setAttribute("ATTRIBUTE_ELABORATION_SKIP_PATHS_NAME", invocationState.fElaborationSkipPathFilter); //$NON-NLS-1$
        invocationState.fDVTConfigsProperty.setAttribute("ATTRIBUTE_ELABORATION_SKIP_INSTANCES_NAME", invocationState.fElaborationSkipInstanceFilter); //$NON-NLS-1$
        invocationState.fDVTConfigsProperty.setAttribute("ATTRIBUTE_ELABORATION_BBOX_MODULES_NAME", invocationState.fElaborationBBoxModuleFilter); //$NON-NLS-1$
        invocationState.fDVTConfigsProperty.setAttribute("ATTRIBUTE_ELABORATION_BBOX_PATHS_NAME", invocationState.fElaborationBBoxPathFilter); //$NON-NLS-1$
        invocationState.fDVTConfigsProperty.setAttribute("ATTRIBUTE_ELABORATION_BBOX_INSTANCES_NAME", invocationState.fElaborationBBoxInstanceFilter); //$NON-NLS-1$
        invocationState.fDVTConfigsProperty.setAttribute("ATTRIBUTE_INCREMENTAL_PROFILE", invocationState.fIncrementalProfileWrapper); //$NON-NLS-1$

        if (!invocationState.fProperties.isEmpty()) {
            for (int i = invocationState.fProperties.size() - 1; i >= 0; i--) {
                if (invocationState.fProperties.get(i).getKind() == 0) {
                    invocationState.fProperties.get(i).setAttribute("ATTRIBUTE_CUNAME_END", "*"); //$NON-NLS-1$ //$NON-NLS-2$
                    break;
                }
            }
        }

        // Each finished invocation gets the next sequence number. Clearing the state means a
        // second call returns null until a new invocation starts.
        Invocation invocation = new Invocation(invocationState, extraInvocationCount++);
        invocationState = null;

        return invocation;
    }

	private Deque<PathLine> pathLines = new ArrayDeque<PathLine>();
	public static enum InvocationPrecompiledState {
		AUTO_LOAD,
		MOCK,
		IGNORE;

		/** True when state is one of states (a null among them stands for no precompiled state). */
		public static boolean isAny(InvocationPrecompiledState state, InvocationPrecompiledState... states) {
			return Arrays.asList(states).contains(state);
		}
	}
	private boolean autoConfigEnabled;
	private Map<String, Integer> argCountOverrides = new HashMap<String, Integer>();
	private Map<String, String> alteraHomeVars = new HashMap<String, String>();

	private void configureUvm(final MinusXVMSpecification spec, String questaHome, String questaUvmHome) {
		// An explicit $UVM_HOME takes precedence over any tool installation and only produces a
		// warning.
		if (getenv("UVM_HOME") != null) {
			reportProblem(2,
				"$UVM_HOME is defined as " + getenv("UVM_HOME") + ", overriding default UVM location.", spec.token);
			new XvmProps(spec.token, "$UVM_HOME")
				.addSystemVerilogFile("src/uvm_pkg.sv")
				.addCFile("src/dpi/uvm_dpi.cc")
				.addDir("src")
				.applyProperties(1);
		} else {
			// A compiled Questa UVM library or a detected Questa home selects the Questa-bundled
			// UVM; otherwise the DVT UVM copy is used, and an error is reported if that cannot be
			// found either.
			if (invocationState.fQuestaCompiledUvmLib != null || QuestaHome.getInstallDir() != null) {
				new XvmProps(spec.token, questaHome + "/verilog_src")
					.addDir(questaUvmHome + "/src")
					.addDir("questa_uvm_pkg-1.2/src")
					.addCFile(questaUvmHome + "/src/dpi/uvm_dpi.cc")
					.addSystemVerilogFile("questa_uvm_pkg-1.2/src/questa_uvm_pkg.sv")
					.addSystemVerilogFile(questaUvmHome + "/src/uvm_pkg.sv")
					.applyProperties(1);
			} else {
				final String dvtUvmHome;
				if ((dvtUvmHome = resolveEnvOrDvtHome("DVT_UVM_HOME", spec.token)) != null) {
					reportProblem(2,
						"Unable to infer Questa installation location, falling back to $DVT_UVM_HOME...", spec.token);
					new XvmProps(spec.token, "$DVT_UVM_HOME")
						.addSystemVerilogFile("src/uvm_pkg.sv")
						.addCFile("src/dpi/uvm_dpi.cc")
						.addDir("src")
						.applyProperties(1);
				} else {
					reportProblem(1, "Unable to infer UVM library location from Questa installation"
						+ " and none of $OVM_HOME $DVT_UVM_HOME is defined"
						, spec.token);
				}
			}
		}
	}

	private void skipFilteredProperties() {
		if (invocationState.fSkipCompileFilter == null) {
			return;
		}
		for (Iterator<BuildConfigProperty> it = invocationState.fProperties.iterator(); it.hasNext();) {
			BuildConfigProperty prop = it.next();
			String value = prop.getValue();

			String type;
			boolean isFile;
			// Only property kinds 0, 5 and 4 are file or directory entries that the skip filter
			// can drop; every other kind is kept.
			switch (prop.getKind()) {
			case 0:
				isFile = true;
				type = "top file";
				break;
			case 5:
				isFile = true;
				type = "lib file (-v)";
				break;
			case 4:
				isFile = false;
				type = "lib dir (-y)";
				break;
			default:
				continue;
			}
			if (invocationState.fSkipCompileFilter.shouldSkip(new ParserPath(value), isFile)) {
				if (autoConfigEnabled) {
					DVTBuildConsoleRegistry.getConsole(project).println("Skipping " + type + ": " + value);
				}
				// Removal goes through the iterator so the property list can be changed while it
				// is being walked.
				it.remove();
			}
		}
	}

	public List<Invocation> getInvocations() {
		return invocations;
	}

	/**
	 * The names of the defines (properties of kind 1) of all the parsed invocations, in order.
	 */
	public Set<String> getDefines() {
		Set<String> defines = new LinkedHashSet<String>();
		for (Invocation invocation : invocations) {
			defines.addAll(collectPropertyNames(invocation));
		}
		return defines;
	}

	private String resolveEnvOrDvtHome(String envName, Token token) {
		String result = getenv(envName);
		if (result != null) {
			return result;
		}
		// Only variables that have an entry in predefinedLibHomes can fall back to a path under
		// $DVT_HOME.
		String dvtSubPath = predefinedLibHomes.get(envName);
		if (dvtSubPath == null) {
			return null;
		}
		String dvtHome = getenv("DVT_HOME");
		if (dvtHome == null) {
			return null;
		}
		reportProblem(2, "$" + envName + " not defined, using $DVT_HOME" + dvtSubPath
			+ " instead.", token);
		return Path.fromOSString(dvtHome).append(dvtSubPath).toOSString();
	}

	private String resolveVcsWrapDir(final Token token) {
		String vcsHome = getenv("VCS_HOME");
		if (vcsHome != null) {
			return Path.fromOSString(vcsHome).append("etc/uvm/vcs/wrap/").toOSString();
		}
		String dvtHome = getenv("DVT_HOME");
		if (dvtHome != null) {
			return Path.fromOSString(dvtHome).append("predefined_projects/libs/uvm/vcs/wrap/").toOSString();
		}
		reportProblem(1, "Unable to find $VCS_HOME/etc/uvm/vcs/wrap/"
			+ " or $DVT_HOME/predefined_projects/libs/uvm/vcs/wrap/", token);
		return null;
	}

	private void addToolCompatDefines() {
		// Tool-compatibility defines and include directories are added only to invocations that
		// have top files.
		if (!invocationState.hasTopFiles()) {
			return;
		}
		for (Map.Entry<String, String> entry : invocationState.fToolCompat.getSVDefines().entrySet()) {
			invocationState.fProperties.add(new BuildConfigProperty(1
				, entry.getKey(), entry.getValue()));
		}
		for (Map.Entry<String, String> entry : invocationState.fToolCompat.getCDefines().entrySet()) {
			String key = entry.getKey();
			// C defines already set by the user's flags win over the tool-compatibility values.
			if (!invocationState.fCflags.defines.containsKey(key)) {
				invocationState.fCflags.defines.put(key, entry.getValue());
			}
		}
		for (String incdir : invocationState.fToolCompat.getCIncdirs()) {
			// Falls back to the Cadence roots when the variables are not set in the environment.
			String expandedIncdir = DVTUtilsCommon.INSTANCE.replaceAllSystemVariables(incdir,
				DVTUtilsCommon.ReplaceSysvarsPolicy.RETURN_NULL, new DVTUtilsCommon.IEnvironmentProvider() {
					@Override
					public String getenv(String name) {
						String value = BuildConfigParser.this.getenv(name);
						if (value != null) {
							return value;
						}
						if ("CDSROOT".equals(name)) {
							return BuildConfigParser.this.lastPath;
						}
						if ("CDSXROOT".equals(name)) {
							return BuildConfigParser.this.cdsXRoot;
						}
						return null;
					}
				});
			// Include directories whose variables cannot be resolved, or that do not exist on
			// disk, are dropped silently.
			if (expandedIncdir == null) {
				continue;
			}
			File incdirFile = new File(expandedIncdir);
			if (!incdirFile.isAbsolute()) {
				// Relative include directories are resolved against the current compilation root.
				incdirFile = new File(getCompilationRootForMinusF(), expandedIncdir);
			}
			if (!incdirFile.exists()) {
				continue;
			}
			invocationState.fCflags.incdirs.add(incdirFile.getAbsolutePath());
		}
	}

	private String resolveExternalProgram(String programName, String query) {
		DVTExternalProgramOutputCache.DVTExternalProgram program = DVTExternalProgramOutputCache.getInstance()
			.getProgram(query);
		DVTExternalProgramOutputCache.DVTExternalProgram.Result result = program.waitForResult(false);
		// A non-blocking query is tried first; the blocking wait and its console message happen
		// only when the program has not finished.
		if (!result.isDone()) {
			if (!TestHelper.isTestMode()) {
				DVTBuildConsoleRegistry.getConsole(project).println("Waiting for " + programName + " location...");
			}
			result = program.waitForResult(true);
		}
		if (result.isValid()) {
			return result.value;
		}
		DVTLogger.INSTANCE.logError("Build config is unable to use " + programName
			+ " location, status is: " + result.getStatus());
		return null;
	}

	/** Parse a config file. */
	private void parseBuildConfig(final BuildConfigFile buildConfigFile) {
		this.buildConfigFile = buildConfigFile;
		this.project = buildConfigFile.getProject();
		// Without an accessible project with a location nothing is parsed and the invocation list
		// stays as it was.
		if (project == null || project.getLocation() == null || !project.isAccessible()) {
			return;
		}
		buildConfigFile.clearUVMReuse();

		// Start parsing.
		String topConfigPath = Path.fromOSString(buildConfigFile.getPath()).isAbsolute() ? buildConfigFile.getPath()
			: resolveProjectPath(buildConfigFile.getPath());

		final PathLine commandFileLine = new PathLine(topConfigPath, null, 1, null);
		// The top file is pushed before its property is built so that its call depth is recorded
		// as 1.
		pathLines.push(commandFileLine);
		invocationState = new InvocationState(this, buildConfigFile.getToolCompat(), null
			, null, invocationStack, invocations, project, this.buildConfigFile, cdsXRoot, argCountOverrides);
		BuildConfigProperty prop = new BuildConfigProperty(12, topConfigPath)
			.setAttribute("ATTRIBUTE_TOKEN", null)
			.setAttribute("ATTRIBUTE_CMD_FILE_CALL_DIRECTIVE", null)
			.setAttribute("ATTRIBUTE_CALL_DEPTH", pathLines.size());
		invocationState.fProperties.add(prop);
		// Store comments in the property.
		prop.setAttribute("ATTRIBUTE_COMMENT_LINES_LIST", commandFileLine.commentLines);

		parseFile(topConfigPath);
		// Nothing after parsing runs, not even the cache update or publishing, when the config
		// file does not exist.
		if (!this.buildConfigFile.exists()) {
			return;
		}
		// The final invocation is closed here; tool-specific kinds then get a glue state whose
		// parent is that invocation, and it stays on the invocation stack while the matching
		// initializer runs.
		Invocation inv = finishInvocation(currentDirTok, true);
		if (inv != null) {
			processMakelibs(inv, makelibHandler);
			collectInvocation(inv);
			invocationStack.push(inv);
			if (inv.getState().fKind == InvocationKind.AUTO) {
				invocationState = new InvocationState(this, buildConfigFile.getToolCompat(), inv, null,
					invocationStack, invocations, project, this.buildConfigFile, cdsXRoot, argCountOverrides);
				invocationState.fKind = InvocationKind.AUTO_GLUE;
				runAutoConfig(inv, null);
			} else if (inv.getState().fKind == InvocationKind.FROM_SIMLOG) {
				invocationState = new InvocationState(this, buildConfigFile.getToolCompat(), inv, null,
					invocationStack, invocations, project, this.buildConfigFile, cdsXRoot, argCountOverrides);
				invocationState.fKind = InvocationKind.FROM_SIMLOG_GLUE;
				initSimLog(inv, null);
			} else if (inv.getState().fKind == InvocationKind.XILINX) {
				invocationState = new InvocationState(this, buildConfigFile.getToolCompat(), inv, null,
					invocationStack, invocations, project, this.buildConfigFile, cdsXRoot, argCountOverrides);
				invocationState.fKind = InvocationKind.XILINX_GLUE;
				initXilinxLibs(inv);
			} else if (inv.getState().fKind == InvocationKind.QUESTA) {
				invocationState = new InvocationState(this, buildConfigFile.getToolCompat(), inv, null,
					invocationStack, invocations, project, this.buildConfigFile, cdsXRoot, argCountOverrides);
				invocationState.fKind = InvocationKind.QUESTA_GLUE;
				initQuestaLibs(inv);
			} else if (inv.getState().fKind == InvocationKind.ALTERA) {
				invocationState = new InvocationState(this, buildConfigFile.getToolCompat(), inv, null,
					invocationStack, invocations, project, this.buildConfigFile, cdsXRoot, argCountOverrides);
				invocationState.fKind = InvocationKind.ALTERA_GLUE;
				processAlteraInit(inv);
			} else if (inv.getState().fKind == InvocationKind.UVVM) {
				invocationState = new InvocationState(this, buildConfigFile.getToolCompat(), inv, null,
					invocationStack, invocations, project, this.buildConfigFile, cdsXRoot, argCountOverrides);
				invocationState.fKind = InvocationKind.UVVM_GLUE;
				initUvvm(inv);
			} else if (inv.getState().fKind == InvocationKind.UVVM_VVC) {
				invocationState = new InvocationState(this, buildConfigFile.getToolCompat(), inv, null,
					invocationStack, invocations, project, this.buildConfigFile, cdsXRoot, argCountOverrides);
				invocationState.fKind = InvocationKind.UVVM_VVC_GLUE;
				initUvvmVvc(inv);
			} else if (inv.getState().fKind == InvocationKind.OSVVM) {
				invocationState = new InvocationState(this, buildConfigFile.getToolCompat(), inv, null,
					invocationStack, invocations, project, this.buildConfigFile, cdsXRoot, argCountOverrides);
				invocationState.fKind = InvocationKind.OSVVM_GLUE;
				initOsvvm(inv);
			} else if (inv.getState().fKind == InvocationKind.PRECOMPILED_DB_LOAD) {
				invocationState = new InvocationState(this, buildConfigFile.getToolCompat(), inv, null,
					invocationStack, invocations, project, this.buildConfigFile, cdsXRoot, argCountOverrides);
				invocationState.fKind = InvocationKind.PRECOMPILED_DB_LOAD_GLUE;
				initPrecompiledLoad(inv);
			}
			// Post-makelib handling runs only after the invocation is popped, mirroring the
			// pre-makelib handling done before it was pushed.
			invocationStack.pop();
			processMakelibs(inv, makelibpostHandler);
		}

		insertUvmInitAndDedupe();
		checkDvtInitEffect();
		checkLibrariesAndIncremental();

		this.buildConfigFile.setCache(invocations);
		updatePrecompiledDb();
		updateAutoLinkRoots();

		BuildConfigManager.publishInvocations(invocations);
		DVTBuildConsoleRegistry.getConsole(project).flush();
	}

	private void updatePrecompiledDb() {
		// Deactivated first so that the database stays inactive when the mode is neither auto-save
		// nor Xilinx/Altera save, or until a selection proves all invocations are covered.
		PrecompiledDBUtils.setPrecompileActive(false);
		Set<Invocation> invocationsToSave;
		BuildConfigManagerCommon.PrecompileGlobalMode mode = BuildConfigManager.resolvePrecompileGlobalMode(project, true);
		if (mode == BuildConfigManagerCommon.PrecompileGlobalMode.AUTO_SAVE) {
			invocationsToSave = selectAutoSaveInvocations();
		} else if (mode == BuildConfigManagerCommon.PrecompileGlobalMode.XILINX_ALTERA_SAVE) {
			invocationsToSave = selectXilinxAlteraInvocations();
		} else {
			return;
		}
		PrecompiledDBManager.getInstance().setInvocations(invocationsToSave);
		BuildConfigManagerCommon.setPrecompileRequested(project, true);
	}

	private Set<Invocation> selectAutoSaveInvocations() {
		// Invocations sharing a library name get a numbered suffix.
		Map<String, Integer> libNameCount = new HashMap<String, Integer>();
		for (Invocation inv : invocations) {
			if (BuildConfigManager.isSkippedFromPrecompilation(inv)) {
				continue;
			}
			// Mocked or ignored invocations keep their library name and do not advance the
			// per-library count.
			if (inv.getState().fPrecompiledState == InvocationPrecompiledState.MOCK
				|| inv.getState().fPrecompiledState == InvocationPrecompiledState.IGNORE) {
				continue;
			}
			String libName = PrecompiledDBUtils.adjustWorkLibName(inv.getLibName(), inv.getToolCompat());
			Integer libNameInvNumber = libNameCount.get(libName);
			// The first invocation of a library keeps the plain name; later ones get "__dvt_inv_"
			// plus a count, e.g. three invocations of "work" become "work", "work__dvt_inv_2",
			// "work__dvt_inv_3".
			if (libNameInvNumber != null) {
				libNameInvNumber++;
				inv.getState().fLibrary = libName + "__dvt_inv_" + libNameInvNumber;
			} else {
				libNameInvNumber = 1;
				inv.getState().fLibrary = libName;
			}
			libNameCount.put(libName, libNameInvNumber);
		}

		java.nio.file.Path preCompiledDBPath = Paths.get(BuildConfigManager.getPrecompiledSaveRoot(project));
		Set<String> precompiledLibs = new HashSet<String>(PrecompiledDBManager.getInstance().getNames());
		precompiledLibs.addAll(BuildConfigManager.getExcludedLibraries(project));

		Map<String, String> libsPaths = PrecompiledDBUtils.listSubdirectories(preCompiledDBPath);

		// Cached invocations per library, used to compare against the current ones.
		Map<String, List<Invocation>> cachedInvocationsPerLib = new HashMap<String,List<Invocation>>();
		ActiveBuildConfig activeBC = BuildConfigManager.getActiveBuildConfigs().get(project);
		try {
			for (Invocation invocation : BuildConfigManager.readConfigLevel(
					(Path) Path.fromPortableString(preCompiledDBPath.toString()), activeBC.getName(), project)
					.getCachedInfo()) {
				String libName = PrecompiledDBUtils.stripInvocationSuffix(invocation.getLibName());
				cachedInvocationsPerLib.putIfAbsent(libName, new ArrayList<Invocation>());
				cachedInvocationsPerLib.get(libName).add(invocation);
			}
		} catch (Exception e) {
			// Missing cached information is ignored.
		}

		Map<Integer, Boolean> precompiledMapping = PrecompiledDBUtils.loadCompiledFileResults(project, invocations,
			BuildConfigManagerCommon.PrecompileGlobalMode.AUTO_SAVE);

		PrecompiledDBManager.getInstance().clearInvocationNames();

		// Choose invocations to save.
		int invocationsCount = invocations.size() , excludedInvocationsCount = 0;

		Set<Invocation> invocationsToBeSaved = new HashSet<Invocation>();
		for (int invocationNumber = 0; invocationNumber < invocationsCount; invocationNumber++) {
			Invocation invocation = invocations.get(invocationNumber);
			Boolean shouldBePrecompiled = precompiledMapping.get(invocationNumber);
			// Invocations excluded here still consume the head of their library's cached list, so
			// the next non-excluded invocation of that library is compared with the cached entry
			// at its own position.
			if (precompiledLibs.contains(invocation.getLibName()) || BuildConfigManager.getLanguageProperties(invocation, LanguageKind.VLOG).isEmpty() || BuildConfigManager.isExcludedFromPrecompilation(project, invocation)) {
				excludedInvocationsCount++;
				precompiledLibs.add(invocation.getState().fLibrary);
				List<Invocation> lista = cachedInvocationsPerLib.get(PrecompiledDBUtils.stripInvocationSuffix(invocation.getLibName()));
				if (lista != null && !lista.isEmpty()) {
					lista.remove(0);
				}
			} else if (libsPaths.containsKey(invocation.getLibName()) && matchesCachedInvocation(invocation, cachedInvocationsPerLib) &&
				Boolean.TRUE.equals(shouldBePrecompiled)) {
				PrecompiledDBManager.getInstance().putInvocationName(invocationNumber, libsPaths.get(invocation.getLibName()));
			} else {
				invocationsToBeSaved.add(invocation);
			}
		}
		// All invocations should either be excluded from precompilation, already precompiled or to be processed.
		boolean foundAll = invocationsCount == (excludedInvocationsCount + PrecompiledDBManager.getInstance().getInvocationNames().size());
		PrecompiledDBUtils.setPrecompileActive(foundAll);

		return invocationsToBeSaved;
	}

	private Set<Invocation> selectXilinxAlteraInvocations() {
		// Precompilation switches are read only from the first invocation's properties; this
		// expects at least one invocation.
		List<DisableXilinxAlteraPrecompilation> firstProperties = BuildConfigManager.getDisabledXilinxAlteraPrecompilation(project, this.invocations.get(0).getProperties());
		boolean disableAltera = firstProperties.contains(DisableXilinxAlteraPrecompilation.ALTERA);
		boolean disableXilinx = firstProperties.contains(DisableXilinxAlteraPrecompilation.XILINX);

		int excludedInvocationsCount = 0;
		Map<String, Set<Invocation>> invocationsPerLibName = new HashMap<String, Set<Invocation>>();
		for (Invocation invocation : invocations) {
			String libName = invocation.getLibName();
			if (!PrecompiledDBUtils.matchesHomeVariable(libName, alteraHomeVars, disableAltera, disableXilinx)) {
				// Non-Xilinx/Altera libraries are added to the selected names and counted as
				// excluded so the final completeness check still balances.
				new HashSet<String>(PrecompiledDBManager.getInstance().getNames()).add(libName);
				excludedInvocationsCount++;
				continue;
			}
			Set<Invocation> invocationsWithSpecificLibName = invocationsPerLibName.get(libName);
			if (invocationsWithSpecificLibName == null) {
				// Identity-based set, so invocations that compare equal by value are still kept
				// apart.
				invocationsWithSpecificLibName = Collections.newSetFromMap(new IdentityHashMap<Invocation, Boolean>());
				invocationsPerLibName.put(libName, invocationsWithSpecificLibName);
			}
			invocationsWithSpecificLibName.add(invocation);
		}
		java.nio.file.Path preCompiledDBPath = Paths.get(BuildConfigManager.getXilinxAlteraPath(project));
		Map<Integer, Boolean> precompiledMapping = PrecompiledDBUtils.loadCompiledFileResults(project,
			invocationsPerLibName.values().stream().flatMap(Set::stream).collect(Collectors.toList()),
			BuildConfigManagerCommon.PrecompileGlobalMode.XILINX_ALTERA_SAVE);

		Map<String, String> libsPaths = PrecompiledDBUtils.listSubdirectories(preCompiledDBPath);


		Set<Invocation> invocationsToBeSaved = new HashSet<Invocation>();
		for (Map.Entry<String, Set<Invocation>> entry : invocationsPerLibName.entrySet()) {
			String currentLibName = entry.getKey();
			Set<Invocation> invocationsWithSpecificLibName = entry.getValue();
			// A library is saved again as a whole if it has no stored path, any of its invocations
			// is not precompiled, or it is outdated; otherwise each invocation is mapped by its
			// own invocation number to the library name.
			if (!libsPaths.containsKey(currentLibName) || !PrecompiledDBUtils.allInvocationsCompiled(precompiledMapping, invocationsWithSpecificLibName) ||
				PrecompiledDBUtils.isConfigStale(project, currentLibName, preCompiledDBPath, invocationsWithSpecificLibName)) {
				invocationsToBeSaved.addAll(invocationsWithSpecificLibName);
				continue;
			}
			invocationsWithSpecificLibName.forEach(invocation -> {
				int invocationNumber = invocation.getState().invocationNumber;
				PrecompiledDBManager.getInstance().putInvocationName(invocationNumber, currentLibName);
			});
		}
		// All invocations should either be excluded from precompilation, already precompiled or to be processed.
		boolean foundAll = invocations.size() == (excludedInvocationsCount + PrecompiledDBManager.getInstance().getInvocationNames().size());
		PrecompiledDBUtils.setPrecompileActive(foundAll);

		return invocationsToBeSaved;
	}

	private boolean matchesCachedInvocation(Invocation invocation,
			Map<String, List<Invocation>> cachedInvocationsPerLib) {
		boolean foundIdenticalInfo = false;
		String libName = PrecompiledDBUtils.stripInvocationSuffix(invocation.getLibName());
		if (libName != null) {
			List<Invocation> lista = cachedInvocationsPerLib.get(libName);
			if (lista != null && !lista.isEmpty()) {
				// The cached list for a library is consumed in order: each call removes the head,
				// so the Nth current invocation of a library is compared with the Nth cached one.
				// Calling this twice for one invocation shifts every later comparison.
				Invocation firstFromMap = lista.remove(0);
				foundIdenticalInfo = invocation.getState().equals(firstFromMap.getState());
			}
		}
		return foundIdenticalInfo;
	}

	private void updateAutoLinkRoots() {
		Map<String, AutoLinkRoot> autoLinkRoots = BuildConfigManager.getAutoLinkRoots(project);
		if (autoLinkRoots == null || autoLinkRoots.isEmpty()) {
			return;
		}
		// Paths are replaced with their expanded form only once, while they are not yet marked as
		// expanded.
		if (BuildConfigManager.isAutoLinkRootsExpanded(project)) {
			return;
		}
		for (final AutoLinkRoot autoLinkRoot : autoLinkRoots.values()) {
			autoLinkRoot.setPath(autoLinkRoot.getExpandedPath().toOSString());
		}
	}


  public String deValue;

  /**
   * When set, UVM/OVM package specifications are not rewritten or removed.
   */
  private boolean skipUvmRewrite;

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
        p -> p.getKind() == BuildConfigProperty.PATH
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
            getAttribute(Directive.TOKEN_BUILD_CONFIG_DIRECTIVE_DVT_INIT.getTokenKey());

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
      String alteraRootDir = BuildConfigManager.getInvocationEnvVarOrSystem(alteraInit, "QUARTUS_ROOTDIR");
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
       
      boolean disablePrecompilation = BuildConfigManager.getDisabledXilinxAlteraPrecompilation(project, invocations.get(0).getProperties()).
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
      incremental = (IncrementalChecksKind)p.getAttribute(Directive.incrementalCompileChecks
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
          (FullChecksAndLibs)p.getAttribute(Directive.fullCompileChecks.toString());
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
              (Token)propFullChecksLibs.getAttribute(Directive.fullCompileChecks.getTokenKey());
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
          (Token)propIncremental.getAttribute(Directive.incrementalCompileChecks.getTokenKey());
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
    // a token looked at by a -xlrm/-cm_pragma/-precompile handler is handed out first
    if (peekedToken != null && peekedLexer == buildConfigLexer) {
      BuildConfigToken t = peekedToken;
      peekedToken = null;
      peekedLexer = null;
      return t;
    }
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

	private boolean bPFlagSet;

	/**
	 * Parses one stream, pushing its reparse arguments and lexer so nested streams see the
	 * innermost ones; the finally block always pops both, so the stacks stay balanced even when
	 * parsing fails or is cancelled.
	 */
	private void parseStream(InputStream stream, ReparseArgs args) {
		IProgressMonitor monitor = BuildConfigManager.getProgressMonitor(project);

		try {

			Token token;

			reparseStack.push(args);
			BuildConfigLexer lexer = new BuildConfigLexer(stream);
			lexerStack.push(lexer);
			lexer.setListener(this);

			lexer.setFilename(args.path);

			// if the parser runs for .svr or .psf files in SVR mode
			boolean bSvrFilesFlag = this.invocationState.fToolCompat == ToolCompat.SVR &&
				(args.path.endsWith(".svr") || 
						args.path.endsWith(".psf"));
			// while we still have elements to go
			tokens:
			while ((token = nextLexedToken(lexer, args.token)).getType() != Token.EOF_TYPE) {
				try {

					if (monitor != null) {
						if (monitor.isCanceled()) {
							// stop parsing on cancellation
							break;
						}

					}

					// no need to process skipped lines
					if (lexer.isSkippedLine()) {
						continue;
					}

					// for .svr files filter only specific directives
					if (bSvrFilesFlag){
						String tokenText = token.getText();
						if (!"-pss".equals(tokenText) && !"-sln".equals(tokenText) && !"-svr".equals(tokenText) && !"-csv".equals(tokenText)
								&& !"-psf".equals(tokenText) && !"-f".equals(tokenText) && !"-define".equals(tokenText)){
							continue;
						}
					}
					
					// process the current directive
					directive:
					while (token != null && token.getType() != Token.EOF_TYPE) {
						// Records the current line in the innermost path entry so problems
						// reported while handling this directive point to the right line; this
						// assumes pathLines is not empty.
						pathLines.peek().fLine = token.getLine();

						String var = token.getText();


						// resolve the variables in the directive
						if (var.startsWith("-") && !argCountOverrides.containsKey(var.substring(1))){
							boolean bFound = true;
							// Resolution repeats because a resolved value may itself hold
							// variables; it stops at the first failure, and an unresolved
							// directive is dropped by leaving the directive loop.
							while (VarArgsCompatibilityUtils.hasHandler(var) && bFound){
								VarArgsHandlerStatus argsHandlerStatus = VarArgsCompatibilityUtils.handle(var, this);
								if (argsHandlerStatus != null && argsHandlerStatus.getProceed()){
									var = argsHandlerStatus.getText();
								}
								else{
									bFound = false;
									break;
								}
							}
							if (!bFound)
								break;
						}
						
						// is this a +dvt_init directive?
						if (var.startsWith("+dvt_init") || var.equals("+dvt_prepend_init")) {
							// YES: process it
							
							processInitDirective(new DirTok(var, token,
									this.invocationState.fCompilationRootConsideringMinusF), lexer);
							// finished processing this command
							break;
						}

						// inDefine collects the directive text plus its arguments, separated by
						// single spaces, and becomes the text of the DirTok.
						String inDefine = var;

						// assume we do not have any directive arguments
						int nofArgs = 0;

						// does it begin with a '-' ?
						if (var.startsWith("-")) {
							// is this an IUS_TOOLS invocation?
							if (IUS_TOOLS.contains(this.invocationState.fToolCompat)) {
								// unless the directive is case sensitive
								if (!MinusArgsCompatiblity.isCaseSensitive(var)) {
									// force lowercase
									var = var.toLowerCase();
									inDefine = var;
								}
							}

							// get the number of args for that command
							nofArgs = this.invocationState.getNofArgs(var.substring(1));

							// -svr and -psf take one argument in SVR mode
							if (this.invocationState.fToolCompat == ToolCompat.SVR &&
									("-svr".equals(var) || "-psf".equals(var))){
								nofArgs = 1;
							}
							
							// -sln and -pss take one argument in .svr files
							if (bSvrFilesFlag && "-sln".equals(var)){
								nofArgs = 1;
							}
							
							if (bSvrFilesFlag && "-pss".equals(var)){
								nofArgs = 1;
							}

							// collect the directive arguments
							for (int i = 0; i < nofArgs; i++) {
								try {
									// The token before reading the next one is kept so that an
									// end-of-stream problem is reported on the directive itself.
									BuildConfigToken bcToken = (BuildConfigToken) token;
									token = nextLexedToken(lexer, args.token);

									// skipped lines hold no argument
									if (lexer.isSkippedLine()) {
										continue;
									}
	
									if(token.getType() == Token.EOF_TYPE){
										reportProblem(
												1,
												"The directive '"
														+ var
														+ "' requires "
														+ nofArgs
														+ ( nofArgs == 1 ? " argument" : " arguments"),
												bcToken);
										// On end of stream the outer loop reads EOF again and
										// ends, so the partial directive is never processed.
										continue tokens;
									}
									
									String processedTokenText = token.getText();
									String noProcTokenText = processedTokenText;
									if (IUS_TOOLS.contains(this.invocationState.fToolCompat) && !MinusArgsCompatiblity.isCaseSensitive(var))
										processedTokenText = processedTokenText.toLowerCase();

									// if we have another directive as argument
									if (processedTokenText.startsWith("-")){
										// warn that we took a directive instead of one of the arguments
										// and process it as a directive of its own
										if (MinusArgsCompatiblity.isKnownDirective(processedTokenText.substring(1)) || this.argCountOverrides.containsKey(processedTokenText.substring(1)))
											if (!MinusArgsCompatiblity.acceptsDirectiveArgument(var)){
												int severity = 1;
												if ("-assert".equals(var) && VCS_TOOLS.contains(this.invocationState.fToolCompat))
												{
													// For -assert under VCS tools the problem is
													// reported with severity 2 instead of 1.
													severity = 2;
												}
												
												reportProblem(
														severity,
														"The directive '"
																+ var
																+ "' has another directive '"
																+ processedTokenText
																+ "' as argument",
																token.getFilename(),
																token.getLine());
												// Restarts the directive loop with the offending
												// token, so it is parsed as a directive of its own
												// and the earlier one is dropped.
												continue directive;
											}
									}
										
									// in .svr files -sln and -pss are replaced by their argument
									if (bSvrFilesFlag && ("-sln".equals(var) || "-pss".equals(var))){
										// For -sln and -pss in .svr files the directive text is
										// replaced by the raw argument instead of having it
										// appended.
										inDefine = noProcTokenText;
									} else {
										inDefine += " " + noProcTokenText;
									}
								} catch (TokenStreamException e1) {
								}
							}
						} 
						// IUS tools recognize also directives with one '+'				
						else if (var.startsWith("+") && IUS_TOOLS.contains(this.invocationState.fToolCompat)) {
							// split directive
							String[] splits = var.split("\\+");
							// we found a +directive+value form
							if (splits.length > 2){
								if (!MinusArgsCompatiblity.isCaseSensitive(splits[1])){
									// force lowercase
									splits[1] = splits[1].toLowerCase();
									// split drops trailing empty strings, so a trailing '+' would
									// be lost on join unless it is added back here.
									if (var.endsWith("+")) {
										// add the ending "+"
										splits[splits.length - 1] += "+";
									}
									inDefine = DVTStringUtil.joinIterable(Arrays.asList(splits), "+");
								}
							}
							
						}

						// attach the bc file
						token.setFilename(args.path);

						DirTok dirTok = new DirTok(inDefine, token, this.invocationState.fCompilationRootConsideringMinusF);

						
						// skip directives matched by a filter
						if (!this.invocationState.fSkippedDirectiveFilters.isEmpty()) {
							for (StringMatcher m : this.invocationState.fSkippedDirectiveFilters) {
								if (m.match(inDefine)) {
									// A directive that matches any skip filter is dropped
									// entirely, before prepend capture or makelib handling.
									break directive;
								}
							}
						}

						// we're in a prepend init section
						if (this.invocationState.fKind == InvocationKind.PREPEND) {
							// register the token in the prepend handler if there
							// is one
							if (this.prependInitHandler != null)
								this.prependInitHandler.addDirective(dirTok);
							// Inside a prepend section directives are only stored, for replay into
							// later sections; nothing is processed here.
							break;
						}

						// are we in QUESTA_QRUN compatibility mode?
						if (ToolCompat.QUESTA_QRUN == this.invocationState.fToolCompat) {
							// YES: process it
							boolean processed = false;
							
							if (var.startsWith("-makelibpost")) {
								reportProblem(
									2,
									"-makelibpost is ignored in "
											+ this.invocationState.fToolCompat.toString()
											+ " compatibility mode, use +dvt_init+"
											+ ToolCompat.IUS_IRUN.toString()
											+ ", +dvt_init+"
											+ ToolCompat.XCELIUM_XRUN.toString()
											+ " instead",
									token);
							} else {
								// let the -makelib handler process it
								if (this.makelibHandler.process(dirTok, this.invocationState.fCompilationRootConsideringMinusF)) {
									processed = true;
								}
							}

							if (!processed) {
								// record the directive in the current invocation
								processDirective(dirTok);
							}

							break;
						}
						
						// is this a IUS_TOOLS compatible directive?
						if (IUS_TOOLS.contains(this.invocationState.fToolCompat)) {
							// YES: process it
							boolean processed = false;
							// if the current var is a -makelibpost OR we have already
							// started -makelibpost
							if (var.startsWith("-makelibpost") || makelibpostHandler.isInsideMakelib()) {
								// apply any possible makelibpost directives
								if (this.makelibpostHandler.process(dirTok, this.invocationState.fCompilationRootConsideringMinusF)) {
									processed = true;
								}
							} else {
								// let the -makelib handler process it
								if (this.makelibHandler.process(dirTok, this.invocationState.fCompilationRootConsideringMinusF)) {
									processed = true;
								}
							}

							if (!processed) {							
								// record the directive in the current invocation
								processDirective(dirTok);
							}

							break;
						} 
						// is this a makelibpost directive?
						else if (var.startsWith("-makelibpost")) {
							// YES: report that it is ignored
							reportProblem(
									2,
									"-makelibpost is ignored in "
											+ invocationState.fToolCompat.toString()
											+ " compatibility mode, use +dvt_init+"
											+ ToolCompat.IUS_IRUN.toString()
											+ ", +dvt_init+"
											+ ToolCompat.XCELIUM_XRUN.toString()
											+ " instead",
									token);
						}
						// is this a makelib directive?
						else if (var.startsWith("-makelib")) {
							// YES: report that it is ignored
							reportProblem(
									2,
									"-makelib is ignored in "
											+ invocationState.fToolCompat.toString()
											+ " compatibility mode, use +dvt_init+"
											+ ToolCompat.IUS_IRUN.toString()
											+ ", +dvt_init+"
											+ ToolCompat.XCELIUM_XRUN.toString()
											+ " or +dvt_init+"
											+ ToolCompat.QUESTA_QRUN.toString()
											+ " instead",
									token);
						}
						// process the directive
						processDirective(dirTok);
						break;
					}
				} catch (ContinueParsingException e) {
					// Any handler can throw ContinueParsingException to abandon the current
					// directive and go on with the next token.
					continue;
				}
			}
		} catch (TokenStreamRecognitionException e) {
			// Lexer errors are attributed to the outermost path entry, the one at the tail of the
			// deque.
			pathLines.getLast().fLine = e.recog.getLine();

			reportProblem(1, e.recog.getMessage());
		} catch (Exception e) {
			reportProblem(1, e.getMessage());
			DVTLogger.INSTANCE.logError(e);
		} finally {
			// release state
			reparseStack.pop();
			lexerStack.pop();
			logParseTimings();
		}

	}

	private String appendCurrentPath(String toAppend){
		return toAppend + 
				(pathLines.isEmpty() ? "" : pathLines.peek().fPath);
	}
	/**
	 * Timings are logged only in debug mode and only when bPFlagSet is on; the tags must match
	 * those built in startStopWatches.
	 */
	private void logParseTimings(){
		if (!DVTLogger.INSTANCE.isDebugMode())
			return;

		if (!bPFlagSet)
			return;

		DVTLogger.INSTANCE.logInfo(appendCurrentPath("[BUILD CONFIG] parsing ") +" took: " + StopWatch.stopTag(appendCurrentPath("[BUILD CONFIG] parsing ")).getElapsedString());
		DVTLogger.INSTANCE.logInfo(appendCurrentPath("[BUILD CONFIG] filesystem access ") + " took: " + StopWatch.getWatch(appendCurrentPath("[BUILD CONFIG] filesystem access ")).getElapsedString());
		DVTLogger.INSTANCE.logInfo(appendCurrentPath("[BUILD CONFIG] lexing ") + " took: " + StopWatch.getWatch(appendCurrentPath("[BUILD CONFIG] lexing ")).getElapsedString());
		
	}
	
	private void startStopWatches(){
		StopWatch.resetTag("[BUILD CONFIG] parsing " + (pathLines.isEmpty() ? "" : pathLines.peek().fPath)).reset().start();
		StopWatch.getWatch(appendCurrentPath("[BUILD CONFIG] filesystem access ")).reset();
		StopWatch.getWatch(appendCurrentPath("[BUILD CONFIG] lexing ")).reset();
	}
	
	// fetch the file info of a path
	private IFileInfo getFileInfo (String path){
		return fetchFileInfo2(Path.fromOSString(path));
	}
	
	/**
	 * Time spent fetching file info is added to the filesystem access stopwatch of the current
	 * path.
	 */
	private IFileInfo fetchFileInfo2 (IPath path){
		StopWatch.getWatch(appendCurrentPath("[BUILD CONFIG] filesystem access ")).start();
		IFileInfo fileInfo = DVTAutoLinkManager.getInstance().fetchFileInfo(path); 
		StopWatch.getWatch(appendCurrentPath("[BUILD CONFIG] filesystem access ")).stop();
		return fileInfo;
	}

	// process an +dvt_init directive
	private void processInitDirective(DirTok dirTok, BuildConfigLexer lexer) {
		// process the parameters (i.e. make a DvtInit)
		DvtInit dvtInit = parseDvtInit(dirTok.text);


		// record the token into it
		dvtInit.token = (BuildConfigToken) dirTok.token;

		// record the path stack
		dvtInit.pathStack = copyPathLines(pathLines);

		if (IUS_TOOLS.contains(dvtInit.toolCompat)) {
			// determine the default run command for this tool
			if (this.deValue != null && !this.deValue.isEmpty()) {
				// A set, non-empty deValue overrides the xrun location lookup.
				this.cdsXRoot = this.deValue;
			} else {
				this.cdsXRoot = resolveExternalProgram("xrun", "xrun -location -nolog -nohistory");
			}

			if (ToolCompat.IUS_IRUN == dvtInit.toolCompat) {
				this.lastPath = resolveExternalProgram ("irun", "irun -location -nolog -nohistory");
			}	
		}

		// The section being closed becomes the parent invocation; it may be null, for example
		// before the first section.
		Invocation parentInvocation = createInvocation(dirTok);
		if (parentInvocation != null) {
			processMakelibs(parentInvocation, makelibHandler);
			// push the current invocation on the stack
			collectInvocation(parentInvocation);
			// The parent stays on the stack while its glue step runs, so invocations created there
			// nest under it; it is popped before makelibposts are applied.
			invocationStack.push(parentInvocation);
			if (parentInvocation.getState().fKind == InvocationKind.AUTO) {
				// Mark the rest of the processing as an auto-glue one and process
				// the section
				this.invocationState = new InvocationState(this,
						this.buildConfigFile.getToolCompat(),
						parentInvocation,
						dirTok.token,
						invocationStack, this.invocations,
						this.project,
						this.buildConfigFile,
						this.cdsXRoot,
						this.argCountOverrides);
				this.invocationState.fKind = InvocationKind.AUTO_GLUE;
				runAutoConfig(parentInvocation, dvtInit);
			} else if (parentInvocation.getState().fKind == InvocationKind.FROM_SIMLOG) {
				// Mark the rest of the processing as a simlog-glue one and process
				// the section
				this.invocationState = new InvocationState(this,
						this.buildConfigFile.getToolCompat(),
						parentInvocation,
						dirTok.token,
						invocationStack, this.invocations,
						this.project,
						this.buildConfigFile,
						this.cdsXRoot,
						this.argCountOverrides);
				this.invocationState.fKind = InvocationKind.FROM_SIMLOG_GLUE;
				initSimLog(parentInvocation, dvtInit);
			} 
			else if (parentInvocation.getState().fKind == InvocationKind.XILINX) {
				// Mark the rest of the processing as a xilinx-glue one and process
				// the section
				this.invocationState = new InvocationState(this,
						this.buildConfigFile.getToolCompat(),
						parentInvocation,
						dirTok.token,
						invocationStack, this.invocations,
						this.project,
						this.buildConfigFile,
						this.cdsXRoot,
						this.argCountOverrides);
				this.invocationState.fKind = InvocationKind.XILINX_GLUE;
				initXilinxLibs(parentInvocation);
			}
			else if (parentInvocation.getState().fKind == InvocationKind.QUESTA) {
				// Mark the rest of the processing as a questa-glue one and process
				// the section
				this.invocationState = new InvocationState(this,
						this.buildConfigFile.getToolCompat(),
						parentInvocation,
						dirTok.token,
						invocationStack, this.invocations,
						this.project,
						this.buildConfigFile,
						this.cdsXRoot,
						this.argCountOverrides);
				this.invocationState.fKind = InvocationKind.QUESTA_GLUE;
				initQuestaLibs(parentInvocation);
			}
			else if (parentInvocation.getState().fKind == InvocationKind.ALTERA) {
				// Mark the rest of the processing as an altera-glue one and process
				// the section
				this.invocationState = new InvocationState(this,
						this.buildConfigFile.getToolCompat(),
						parentInvocation,
						dirTok.token,
						invocationStack, this.invocations,
						this.project,
						this.buildConfigFile,
						this.cdsXRoot,
						this.argCountOverrides);
				this.invocationState.fKind = InvocationKind.ALTERA_GLUE;
				processAlteraInit(parentInvocation);
			}
			
			else if (parentInvocation.getState().fKind == InvocationKind.UVVM) {
				// Mark the rest of the processing as an uvvm-glue one and process
				// the section
				this.invocationState = new InvocationState(this,
						this.buildConfigFile.getToolCompat(),
						parentInvocation,
						dirTok.token,
						invocationStack, this.invocations,
						this.project,
						this.buildConfigFile,
						this.cdsXRoot,
						this.argCountOverrides);
				this.invocationState.fKind = InvocationKind.UVVM_GLUE;
				initUvvm(parentInvocation);
			}
			else if (parentInvocation.getState().fKind == InvocationKind.UVVM_VVC) {
				// Mark the rest of the processing as an uvvm-vvc glue one and process
				// the section
				this.invocationState = new InvocationState(this,
						this.buildConfigFile.getToolCompat(),
						parentInvocation,
						dirTok.token,
						invocationStack, this.invocations,
						this.project,
						this.buildConfigFile,
						this.cdsXRoot,
						this.argCountOverrides);
				this.invocationState.fKind = InvocationKind.UVVM_VVC_GLUE;
				initUvvmVvc(parentInvocation);
			}
			else if (parentInvocation.getState().fKind == InvocationKind.OSVVM) {
				// Mark the rest of the processing as an osvvm-glue one and process
				// the section
				this.invocationState = new InvocationState(this,
						this.buildConfigFile.getToolCompat(),
						parentInvocation,
						dirTok.token,
						invocationStack, this.invocations,
						this.project,
						this.buildConfigFile,
						this.cdsXRoot,
						this.argCountOverrides);
				this.invocationState.fKind = InvocationKind.OSVVM_GLUE;
				initOsvvm(parentInvocation);
			} else if (parentInvocation.getState().fKind == InvocationKind.PRECOMPILED_DB_LOAD) {
				// Mark the rest of the processing as a precompiled-load-glue one
				this.invocationState = new InvocationState(this,
						this.buildConfigFile.getToolCompat(),
						parentInvocation,
						dirTok.token,
						invocationStack, this.invocations,
						this.project,
						this.buildConfigFile,
						this.cdsXRoot,
						this.argCountOverrides);
				this.invocationState.fKind = InvocationKind.PRECOMPILED_DB_LOAD_GLUE;
				initPrecompiledLoad(parentInvocation);
			} 
			
			// unstack the parent before creating the current invocation
			invocationStack.pop();
			processMakelibs(parentInvocation, this.makelibpostHandler);
		}

		// restore the path stack recorded for this section
		pathLines = copyPathLines(dvtInit.pathStack);

		// if the toolCompat is null, use the default one for this bc file
		ToolCompat toolCompat = dvtInit.toolCompat == null ? 
				this.buildConfigFile.getToolCompat() : dvtInit.toolCompat;

		this.invocationState = new InvocationState(this, 
				toolCompat, 
				parentInvocation, 
				dirTok.token,
				invocationStack, this.invocations, 
				this.project,
				this.buildConfigFile,
				this.cdsXRoot,
				this.argCountOverrides);

		this.invocationState.fDvtInit = dvtInit;

		if (dvtInit.errorMessage != null) {
			reportProblem(1, dvtInit.errorMessage,
					dirTok.token);

			// On a malformed +dvt_init the new state stays REGULAR and prepend directives are not
			// replayed.
			return;
		}

		// if this is a auto-config section
		if (dvtInit.isAuto) {
			this.invocationState.fKind = InvocationKind.AUTO;
			this.invocationState.fACParameters = new AutoConfigParameters();
			this.invocationState.fACParameters.initText = "+dvt_init"
					+ (dvtInit.toolCompat == null ? "" : "+" + dvtInit.toolCompat.toString());
			this.invocationState.fACParameters.lexer = lexer;
			// The lexer position is marked so the auto-config step can later go back over this
			// section's tokens.
			this.invocationState.fACParameters.lexerMark = lexer.mark();
		} else if (dvtInit.isFromSimLog){
			this.invocationState.fKind = InvocationKind.FROM_SIMLOG;
			this.invocationState.fSimLogParameters = new SimLogConfigParameters();
			this.invocationState.fSimLogParameters.lexer = lexer;
			this.invocationState.fSimLogParameters.lexerMark = lexer.mark();
		}
		
		// if this is a xilinx section
		else if (dvtInit.isXilinx) {
			this.invocationState.fKind = InvocationKind.XILINX;
		} 
		// if this is a questa section
		else if (dvtInit.isQuesta) {
			this.invocationState.fKind = InvocationKind.QUESTA;
		} 
		// if this is a altera section
		else if (dvtInit.isAltera) {
			this.invocationState.fKind = InvocationKind.ALTERA;
		} 
		// if this is a uvvm section
		else if (dvtInit.isUvvm) {
			this.invocationState.fKind = InvocationKind.UVVM;
		}
		// if this is a uvvm_vvc section
		else if (dvtInit.isUvvmVvc) {
			this.invocationState.fKind = InvocationKind.UVVM_VVC;
		}
		// if this is a osvvm section
		else if (dvtInit.isOsvvm) {
			this.invocationState.fKind = InvocationKind.OSVVM;
		}
		//if this is a prepend init section
		else if (dvtInit.isPrependInit){
			this.invocationState.fKind = InvocationKind.PREPEND;
			
			// Only the first +dvt_prepend_init is kept; a second one clears the stored directives
			// and reports a problem.
			if (this.prependInitHandler == null){
				this.prependInitHandler = new PrependInitHandler();
			}
			else{
				this.prependInitHandler.reset();
				reportProblem(1, 
						"A +dvt_prepend_init section is already defined. You can use only one +dvt_prepend_init "
								+ "section. The directives in this section will be ignored.", dirTok.token);
			}
		}
		// if this is a precompiled database load section
		else if (dvtInit.isPrecompiledDbLoad) {
			this.invocationState.fKind = InvocationKind.PRECOMPILED_DB_LOAD;
		}		
		// replay all the directives from +dvt_prepend_init if this is a normal invocationstate
		replayPrependDirectives();
	}

	/**
	 * Replay all the directives from +dvt_prepend_init if this is a normal InvocationState
	 */
	private void replayPrependDirectives() {
		if (this.invocationState.fKind != InvocationKind.PREPEND){
			if (this.prependInitHandler != null){
				for (DirTok dir : this.prependInitHandler.getDirectives())
					this.processDirective(dir);
			}
		}
	}

	private boolean startsWithAny(String dir, final Set<String> names) {
		// The first character, the '-' or '+' prefix, is dropped before prefix matching; the
		// string must not be empty.
		final String directive = dir.substring(1);
		for (String name : names) {
			if (directive.startsWith(name))
				return true;
		}
		return false;
	}

	// if this is a well-known non supported token in mode PRECOMPILED_DB_LOAD
	private boolean checkPrecompiledToken(DirTok dirTok) {
		final String t = dirTok.text;
		// In precompiled database load mode only directives starting with a name in directiveNames
		// are allowed; a true result tells the caller to ignore the token.
		if (this.invocationState.isPrecompiledDBInit() && !startsWithAny(t, directiveNames)) {
			reportProblem(1, t + " not allowed in precompiled load invocation, this token will be ignored");
			return true;
		}
		return false;
	}

  public String xrunLocation;
  
  private final boolean dedupeArgs;
  private boolean benchmarkBuildConfigSet;
  
  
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
  
  private static class SetEnvVarDirInfo {
    private String fValue;
    private boolean fSuppressExport;
    
    private SetEnvVarDirInfo(String value, boolean suppressExport) {
      this.fValue = value;
      this.fSuppressExport = suppressExport;
    }
    private String getValue() { return fValue; }
    private boolean getSuppressExport() { return fSuppressExport; }

		private String value;
		private boolean enabled;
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
        String[] vals = DVTStringUtil.split2(DVTStringUtil.plusPattern, s);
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

      if (processDirective(t, text, d)) {

        if (d == Directive.compilationRoot) {
          String givenCompilationRoot =
              (String)invocationState.fDVTConfigsProperty.getAttribute(Directive.compilationRoot.toString());
          
          if (givenCompilationRoot != null) {
            invocationState.fDVTDefinedEnvVariablesMap.put("DVT_COMPILATION_ROOT", new Definition(givenCompilationRoot, t.getFilename(), t.getLine()));
            invocationState.fCompilationRoot = givenCompilationRoot;
            invocationState.fCompilationRootConsideringMinusF = invocationState.fCompilationRoot;
          }
        } else if (d == Directive.disableUvmReuse) {
          skipUvmRewrite = true;
        } else if (d == Directive.benchmarkBuildConfig) {
          benchmarkBuildConfigSet = true;
        } else if (d == Directive.autoSnpsVipMacros) {
          File defsFile = copyResourceFile("auto_snps_vip_macros.svh");
          if (defsFile != null) {
            warnings.add(defsFile.getAbsolutePath());
          }
        } else if (d == Directive.autoSnpsVipWaivers) {
          File defsFile = copyResourceFile("auto_snps_vip_waivers.xml");
          if (defsFile != null) {
            invocationState.fExtraWaivers.add(defsFile);
          }
        }  else if (d == Directive.systemC) {
          Boolean systemc =(Boolean) invocationState.fDVTConfigsProperty.getAttribute(Directive.systemC.toString());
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
        } else if (d == Directive.pssCpp) {
          Boolean pss_cpp = (Boolean)invocationState.fDVTConfigsProperty.getAttribute(Directive.pssCpp.toString());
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
        } else if (d == Directive.buildLogFileLocation) {
          String loc = (String)invocationState.fDVTConfigsProperty.getAttribute(Directive.buildLogFileLocation.toString());
          DVTBuildConsoleRegistry.getRegistry(project).setLogFileLocation(loc);
        } else if (d == Directive.buildLogToConsole) {
          Boolean toConsole = (Boolean)invocationState.fDVTConfigsProperty.getAttribute(Directive.buildLogToConsole
              .toString());
          DVTBuildConsoleRegistry.getRegistry(project).setLogToConsole(toConsole);
        } else if (d == Directive.buildLogToFile) {
          Boolean toFile = (Boolean)invocationState.fDVTConfigsProperty.getAttribute(Directive.buildLogToFile.toString());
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
        } else if (d == Directive.uvmhomeOverride) {
          String str = (String)invocationState.fDVTConfigsProperty.getAttribute(Directive.uvmhomeOverride.toString());
          invocationState.fMinusXvmSpecifications.get(invocationState.fToolCompat).put(Directive.uvmhomeOverride.toString(),
              new MinusXVMSpecification(str, t));
        }
        if (d == Directive.xrunLocation) {
          xrunLocation = (String) invocationState.fDVTConfigsProperty.getAttribute(Directive.xrunLocation.toString());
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
      final String[] MODE_PATTERN = DVTStringUtil.split2(DVTStringUtil.plusPattern, shallowSpec);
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
          BuildConfigToken.offsetOf(currentDirTok.token), valueStr);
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
      if (dvtEAsComputedTranslateMethod == null || !qualifiedMemberPattern.matcher(dvtEAsComputedTranslateMethod).matches()) {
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
      if (dvtEAsComputedTranslateMethod == null || !qualifiedMemberPattern.matcher(dvtEAsComputedTranslateMethod).matches()) {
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
      Matcher m = setEnvPattern.matcher(text);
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
          for (String w : DVTStringUtil.split2(DVTStringUtil.multiSlashPattern, pathToParam)) {
            if (!w.isEmpty()) {
              sj.add(w);
            }
          }
          pathToParam = sj.toString();
          String valueStr = pathWithParameter.substring(equalPosition + 1);
          ElementPath parameter = ElementPath.from(pathToParam, "/");
          ParserPath parserPath = new ParserPath(currentDirTok.token.getFilename());
          ELBuildConfigOverriddenParameter ovp = new ELBuildConfigOverriddenParameter(parserPath,
              BuildConfigToken.offsetOf(currentDirTok.token), valueStr);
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
              BuildConfigToken.offsetOf(currentDirTok.token), valueStr);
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
          if (uvmVersions.contains(arg)) {
            // The UVM library can be given only once per invocation. The search order is
            // $VCS_UVM_HOME, then $VCS_HOME/etc/<version>/src, then $DVT_UVM_HOME/src.
            if (invocationState.fMinusXvmSpecifications.get(invocationState.fToolCompat).containsKey("uvm")) {
              reportProblem(2, "-ntb_opts [" + DVTStringUtil.joinIterable(uvmVersions, "|") + "] can only "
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
          } else if (vmmVersions.contains(arg)) {
            if (invocationState.fMinusXvmSpecifications.get(invocationState.fToolCompat).containsKey("vmm")) {
              reportProblem(2, "-ntb_opts [" + DVTStringUtil.joinIterable(vmmVersions, "|") + "] can only "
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
        invocationState.fQuestaForceSyntaxForLanguage.put(VERILOG_SYNTAXES,
            LanguageSyntax.VERILOG_1364_1995);
        invocationState.fQuestaForceSyntaxForLanguage.put(SYSTEMVERILOG_SYNTAXES, LanguageSyntax.VERILOG_1364_1995);
        return;
      }
      if (text.equals("-vlog01compat")) {
        invocationState.fQuestaForceSyntaxForLanguage.put(VERILOG_SYNTAXES,
            LanguageSyntax.VERILOG_1364_2001);
        invocationState.fQuestaForceSyntaxForLanguage.put(SYSTEMVERILOG_SYNTAXES, LanguageSyntax.VERILOG_1364_2001);
        return;
      }
      if (text.equals("-sv05compat")) {
        invocationState.fQuestaForceSyntaxForLanguage.put(SYSTEMVERILOG_SYNTAXES,
            LanguageSyntax.SYSTEMVERILOG_1800_2005);
        return;
      }
      if (text.equals("-sv09compat")) {
        invocationState.fQuestaForceSyntaxForLanguage.put(SYSTEMVERILOG_SYNTAXES,
            LanguageSyntax.SYSTEMVERILOG_1800_2009);
        return;
      }
      if (text.equals("-sv12compat")) {
        invocationState.fQuestaForceSyntaxForLanguage.put(SYSTEMVERILOG_SYNTAXES,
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

      Matcher m = extMappingPattern.matcher(text);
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
              BuildConfigToken.offsetOf(currentDirTok.token), valueStr);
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

      Matcher m = extSuffixPattern.matcher(text);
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
        define = DVTStringUtil.unquoteDouble(define);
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

      // the path is already absolute here (resolved against the compilation root above)

      try {
        String canonicalPath = new File(path).getCanonicalPath();
        if (!invocationState.fCommandFiles.containsKey(canonicalPath)) {
          // The first call of a command file wins; a later call of the same canonical path only
          // reports a warning, and it is skipped only when the skip-duplicate-arg-files setting is
          // present. Canonicalising makes different spellings of one path count as the same file.
          invocationState.fCommandFiles.put(canonicalPath, cmdFile);
        } else {
          boolean skipDuplicateArgFiles = invocationState.fDVTConfigsProperty.hasAttribute(Directive.skipDuplicateFFile.toString()); 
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
      StopWatch.getWatch(appendCurrentPath("[BUILD CONFIG] parsing ")).stop();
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
      StopWatch.getWatch(appendCurrentPath("[BUILD CONFIG] parsing ")).start();
      return;
    }

    if ((invocationState.fToolCompat == ToolCompat.IUS_IRUN || invocationState.fToolCompat == ToolCompat.XCELIUM_XRUN) && s.startsWith("-propfile")) {
      Matcher m = propfilePattern.matcher(s);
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
      Matcher m = fileLibPattern.matcher(s);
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



  private IProject fProject;

  private boolean previousInitXilinx;

  public boolean fInkml;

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
      invocationState.fProperties.add(prop);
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
    switch (invocationState.fToolCompat) {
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
    invocationState.fProperties.add(new BuildConfigProperty(19, powerFormatFilePath)
        .setAttribute("ATTRIBUTE_TOKEN", (BuildConfigToken) token));

    // Only one power format file per invocation is allowed. The property for a second file is
    // still recorded before the problem is reported.
    if (invocationState.fPowerFormatBCInfo != null && invocationState.fPowerFormatBCInfo.getPowerFormatFilePath() != null) {
      reportProblem(2, "Power Format file '"
          + invocationState.fPowerFormatBCInfo.getPowerFormatFilePath() + "' already specified.");
      throw new ContinueParsingException();
    }

    invocationState.fPowerFormatBCInfo = new DVTPowerFormatBCInfo(powerFormatFilePath,
        cpf ? DVTPowerFormatKind.CPF : DVTPowerFormatKind.UPF);
    // The argument is fully handled here, so parsing moves on to the next argument.
    throw new ContinueParsingException();
  }

  private void addStandardDefsFile(String standardDefsFile, LanguageSyntax syntax, BuildConfigToken token) {
    String upfStdDefsDtr = (String)BuildConfigManager.getValue(fProject, new DummyInvocation(invocationState), Directive.upfStdDefs);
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

    invocationState.fProperties.add(new BuildConfigProperty(0, filePath)
        .setAttribute("ATTRIBUTE_TOKEN", token)
        .setAttribute("ATTRIBUTE_LANGUAGE_SYNTAX", syntax));
  }

  private boolean isCompilationRootOverridden() {
    // The roots differ once a -f file has moved the compilation root used for relative paths.
    return !invocationState.fCompilationRoot.equals(invocationState.fCompilationRootConsideringMinusF);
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

  private DvtInit parseDvtInit(String argument) {
    DvtInit result = new DvtInit();
    // +dvt_prepend_init is checked before the pattern match, so it needs no other flags.
    if (argument.equals("+dvt_prepend_init")) {
      result.isPrependInit = true;
      return result;
    }
    Matcher matcher = initPattern.matcher(argument);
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
      ac.autoconfigDebugKind = BuildConfigManager.getAutoconfigDebugKinds(fProject, ac.invocation);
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
            StrSubstitutor.replace(generatedFileHeader, ImmutableMap.of("FILE", invocation.getFilename(),
                "LINE", invocation.getLine() + "", "DATETIME", DVTUtilsCommon.INSTANCE.getCurrentTime())))
            .append(LINE_SEPARATOR);

        if (autoConfigEnabled) {
          AutoConfigResult result = AutoConfig.runAutoConfig(fProject, ac);
          switch (result.getStatus()) {
          case OK:
            autoContent.append(result.getOutput());
            break;
          case ERROR:
            List<String> errors = result.getMessages();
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
            autoContent.append(result.getOutput());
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
            autoContent.append(result.getOutput());
            break;
          default:
            break;
          }
          if (!DVTFileUtils.getInstance().writeToFile(autoFile, autoContent.toString(), false)) {
            reportProblem(1, "[AUTO] Unable to write auto-config file: " + autoFile.getAbsolutePath(), acDvtinit.token);
            return;
          }
          DVTBuildConsoleRegistry.getConsole(fProject).println(AutoConfig.LOG_PREFIX + "Wrote:\n    " + autoFile);
        }
        else {
          // With auto-config disabled, an existing auto file is kept as it is; only a missing one
          // is written, holding just the header.
          if (!autoFile.exists()) {
            DVTFileUtils.getInstance().writeToFile(autoFile, autoContent.toString(), false);
          }
          reportProblem(2, "[AUTO] Rebuild the project to update the auto-config", acDvtinit.token);
        }
      }
      ac.autoConfigFile = autoFile.getAbsolutePath();
      invocationState.fACParameters = ac;
      invocationState.fDvtInit = acDvtinit;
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

	
	
	// *********************************************************************
	// The real stuff
	// *********************************************************************
	
	/**
	 * Init simulator log
	 */
	private void initSimLog(Invocation invocation, DvtInit dvtInit) {
		SimLogConfigParameters simParam = null;
		
		try {
			simParam = invocation.getState().fSimLogParameters;
			DvtInit init = invocation.getState().fDvtInit;
	
			final List<String> simLogBuildConfig = new ArrayList<String>();
			
			// first try the wildcard
			if (init.simLogFilename.contains("*")) {
				// A wildcard that matches no file stops initialization; only one level of
				// recursion is searched.
				List<String> listOfFiles = expandWildcardPath(invocation.getState().fCompilationRoot, init.simLogFilename,
						IBuildConfigParserConstants.PathType.FILE, 1, init.token, false);
				if (listOfFiles == null || listOfFiles.isEmpty()) {
					return;
				}
				simLogBuildConfig.addAll(listOfFiles);
			} else {
				String compileTarget = resolvePath(invocation.getState().fCompilationRoot, init.simLogFilename,
						IBuildConfigParserConstants.PathType.FILE, // path type
						false, // checkAlreadyAdded
						true, // checkIfFileExists
						1, // maxRecursionDepth
						init.token); // Token
				if (compileTarget == null) {
					return;
				}
				
				simLogBuildConfig.add(compileTarget);
			}
			
			simParam.simLogFiles = simLogBuildConfig.stream()
					.map(file -> new Path(file))
					.collect(Collectors.toList());
			// get buffer data, including the directive
			simParam.reuseText = simParam.lexer.getInputBuffer().getMarkedChars().trim();
			simParam.timeoutSeconds = (Integer) BuildConfigManager.getInvocationDirectiveValue(project, invocation,
					IBuildConfigParserConstants.Directive.simlogTimeout);
			
	
			/* Remove the text of the directive token from the reused text. */
			if (dvtInit != null) {
				// Image length where we stopped parsing
				int imageLength = simParam.reuseText.length();
				// token image where we stopped parsing, the cursor was located before fetching the token
				int tokenLength = dvtInit.token.getText().length();
				simParam.reuseText = simParam.reuseText.substring(0 , imageLength - tokenLength);
			}
			// release lexer mark
			simParam.lexer.getInputBuffer().release(simParam.lexerMark);
			
			// just in case we need to trim the full parsing buffer
			simParam.maxSizeBuffer = BuildConfigManager.getLongTimeout(project, invocation);
			simParam.fullParsing = (Boolean) BuildConfigManager.getInvocationDirectiveValue(project, invocation,
					IBuildConfigParserConstants.Directive.simlogFullScan);
			simParam.userSpecifiedPatterns = BuildConfigManager.getPatterns(project, invocation);
			simParam.replaceMap = BuildConfigManager.getPatternMap(project, invocation);
			
			
			/* Generated text */
			
			File generatedFile = createFromSimlogFile();
			
			StringBuilder sb = new StringBuilder();
			sb.append(StrSubstitutor.replace(generatedFileHeader,
					ImmutableMap.of("FILE", invocation.getFilename(),
							"LINE", invocation.getLine() + "",
							"DATETIME", DVTUtilsCommon.INSTANCE.getCurrentTime())));
			
			// Without auto-config the simulator is not run: an existing file is left as is, and
			// only a missing one is created holding just the header.
			if (autoConfigEnabled) {
				LogSimulatorResult r = LogSimulatorManager.simulate(project, invocation, simParam);

				switch (r.getStatus()) {
					case OK:
						sb.append(r.getCombinedOutput());
						break;
					case CANCELED:
						String s = "### Init from log simulator was cancelled!";
						
						// The '#' markers are kept in the generated file text but stripped from
						// the problem message.
						reportProblem(1, "[SIMLOG] " + s.replace("#", ""), init.token);
						sb.append(s).append(LINE_SEPARATOR);
						break;
					case ERROR:
						s = "### Init from log simulator contains errors!";
						List<String> texts = new ArrayList<String>();
						texts.addAll(r.getMessages());
						// The summary line goes first, before the individual simulator errors.
						texts.add(0, s);
						
						for (String r_s : texts) {
							reportProblem(1, "[SIMLOG] " + r_s.replace("#", ""), init.token);
							sb.append(r_s).append(LINE_SEPARATOR);
						}
						break;
					case TIMEOUT:
						s = "### Init from log simulator timed out";
						String s1 = "### Consider using +dvt_simlog_timeout build configuration directive to adjust the timeout value which is currently set to "
								+ simParam.timeoutSeconds + " seconds.";
						reportProblem(1, "[SIMLOG] " + s.replace("#", ""), init.token);
						sb.append(s + "\n" + s1).append(LINE_SEPARATOR);
						break;
					case EMPTY:
						s = "### Init from log simulator is empty!";
						reportProblem(1, "[SIMLOG] " + s.replace("#", ""), init.token);
						sb.append(s).append(LINE_SEPARATOR);
						break;
				}
				// write only if auto-config is enabled
				if (!DVTFileUtils.getInstance()
						.writeToFile(generatedFile, sb.toString(), false)) {
					reportProblem(1, "[SIMLOG] Unable to write simlog-config file: " + generatedFile.getAbsolutePath(), init.token);
					return;
				}
				
				DVTBuildConsoleRegistry.getConsole(project).println("SimLog-Config - Wrote:\n    " + generatedFile);
			} else {
				if (!generatedFile.exists()) {
					// Generate the file if it was not created previously
					DVTFileUtils.getInstance()
							.writeToFile(generatedFile, sb.toString(), false);
				}
				
				reportProblem(2, "[SIMLOG] Rebuild the project to update the simlog-config", init.token);
			}
			
			// save the initial simlog buildconfig text regardless of auto config and assigned value 
			simParam.simLogBuildConfigFile = generatedFile.getAbsolutePath();
			
			// update also the state of the root invocation
			this.invocationState.fDvtInit = init;
			this.invocationState.fSimLogParameters = simParam;
			
			// The generated file is reparsed as an ordinary -f include from the file currently on
			// top of the path stack, with reparse set to false.
			ReparseArgs reparseArgs = new ReparseArgs(pathLines.peek().fPath, init.token, null, false);
			parseString("-f \"" + generatedFile.getAbsolutePath() + "\"", reparseArgs);
		} finally {
			Invocation invocationNew = createInvocation(currentDirTok);
			processMakelibs(invocationNew, makelibHandler);
			collectInvocation(invocationNew);
		}
	}

	/**
	 * Init OSVVM
	 */
	private void initOsvvm(Invocation invocation) {
		try {
			DvtInit dvtInit = invocation.getState().fDvtInit;
			if (dvtInit == null) {
				return;
			}
	
			String OSVVM;
			String line = "Inside directive +dvt_init_osvvm @" + dvtInit.token.getLine()
					+ " in " + dvtInit.token.getFilename() + "\n" ;
	
			OSVVM = BuildConfigManager.getInvocationEnvVarOrSystem(invocation, "OSVVM_HOME");
			// The empty string is treated like an unset variable before falling back to the
			// DVT-specific one.
			if (OSVVM == null || OSVVM.isEmpty()) {
				reportProblem(2, "$OSVVM_HOME environment variable not set, falling back to $DVT_OSVVM_HOME", dvtInit.token);
				OSVVM = resolveEnvOrDvtHome("DVT_OSVVM_HOME", dvtInit.token);
				if (OSVVM == null || OSVVM.isEmpty()) {
					reportProblem(1, "Unable to locate the library, neither $OSVVM_HOME nor $DVT_OSVVM_HOME environment variables are set", dvtInit.token);
					return;
				}
			}
	
			String COMPILATION_ROOT = getCompilationRootForMinusF();
			// The home must resolve to an existing directory relative to the compilation root; on
			// failure resolvePath returns null and initialization stops.
			OSVVM = resolvePath(COMPILATION_ROOT, OSVVM,
					IBuildConfigParserConstants.PathType.DIR, // path type
					false, // checkAlreadyAdded
					true, // checkIfFileExists
					1, // maxRecursionDepth
					dvtInit.token); // Token
			if (OSVVM == null) {
				return;
			}
	
			Map<String, String> env = new HashMap<String, String>();
			env.put("OSVVM_HOME", Path.fromOSString(OSVVM).toOSString());
	
			// The Aldec coverage package is compiled in the skip list so that it is excluded from
			// the wildcard set.
			String compileTarget = "+dvt_init -work osvvm ${OSVVM_HOME}/*.vhd +dvt_skip_compile+${OSVVM_HOME}/VendorCovApiPkg_Aldec.vhd";
			compileTarget = StrSubstitutor.replace(compileTarget, env);
	
			parseString(compileTarget, new ReparseArgs(dvtInit.token.getFilename(), dvtInit.token, line, true));
			
			DVTLogger.INSTANCE.logDebug(line + "\n" + "\n" + compileTarget);
		} finally {
			Invocation invocationNew = createInvocation(currentDirTok);
			collectInvocation(invocationNew);
		}
	}

	/**
	 * Init UVVM
	 */
	private void initUvvm(Invocation invocation) {
		try {
			DvtInit dvtInit = invocation.getState().fDvtInit;
			if (dvtInit == null) {
				return;
			}
	
			String UVVM = BuildConfigManager.getInvocationEnvVarOrSystem(invocation, "UVVM_HOME");
			if (UVVM == null || UVVM.isEmpty()) {
				reportProblem(2, "$UVVM_HOME environment variable not set, falling back to $DVT_UVVM_HOME", dvtInit.token);
				UVVM = resolveEnvOrDvtHome("DVT_UVVM_HOME", dvtInit.token);
				if (UVVM == null || UVVM.isEmpty()) {
					reportProblem(1, "Unable to locate the library, neither $UVVM_HOME nor $DVT_UVVM_HOME environment variables are set", dvtInit.token);
					return;
				}
			}
	
			String COMPILATION_ROOT = getCompilationRootForMinusF();
			UVVM = resolvePath(COMPILATION_ROOT, UVVM,
					IBuildConfigParserConstants.PathType.DIR, // path type
					false, // checkAlreadyAdded
					true, // checkIfFileExists
					1, // maxRecursionDepth
					dvtInit.token); // Token
			if (UVVM == null) {
				return;
			}
	
			String line = "Inside directive +dvt_init_uvvm @" + dvtInit.token.getLine()
					+ " in " + dvtInit.token.getFilename() + "\n" ;
	
			Map<String, String> env = new HashMap<String, String>();
			env.put("UVVM_HOME", Path.fromOSString(UVVM).toOSString());
	
			// Two libraries are initialized from one string, each with its own +dvt_init and
			// -work.
			String compileTarget = "+dvt_init+dvt -work uvvm_util ${UVVM_HOME}/uvvm_util/src/*"
					+ " +dvt_init+dvt -work uvvm_vvc_framework ${UVVM_HOME}/uvvm_vvc_framework/src/*" ;
	
			compileTarget = StrSubstitutor.replace(compileTarget, env);
	
			parseString(compileTarget, new ReparseArgs(dvtInit.token.getFilename(), dvtInit.token, line, true));
	
			DVTLogger.INSTANCE.logDebug(line + "\n" + "\n" + compileTarget);
		} finally {
			Invocation invocationNew = createInvocation(currentDirTok);
			collectInvocation(invocationNew);
		}
	}

	/**
	 * Init UVVM VVC
	 */
	private void initUvvmVvc(Invocation invocation) {
		try {
			DvtInit dvtInit = invocation.getState().fDvtInit;
			if (dvtInit == null) {
				return;
			}
	
			String UVVM = BuildConfigManager.getInvocationEnvVarOrSystem(invocation, "UVVM_HOME");
			if (UVVM == null || UVVM.isEmpty()) {
				reportProblem(2, "$UVVM_HOME environment variable not set, falling back to $DVT_UVVM_HOME", dvtInit.token);
				UVVM = resolveEnvOrDvtHome("DVT_UVVM_HOME", dvtInit.token);
				if (UVVM == null || UVVM.isEmpty()) {
					reportProblem(1, "Unable to locate the library, neither $UVVM_HOME nor $DVT_UVVM_HOME environment variables are set", dvtInit.token);
					return;
				}
			}
	
			String COMPILATION_ROOT = getCompilationRootForMinusF();
			UVVM = resolvePath(COMPILATION_ROOT, UVVM,
					IBuildConfigParserConstants.PathType.DIR, // path type
					false, // checkAlreadyAdded
					true, // checkIfFileExists
					1, // maxRecursionDepth
					dvtInit.token); // Token
			if (UVVM == null) {
				return;
			}
	
			String line = "Inside directive +dvt_init_uvvm_vvc @" + dvtInit.token.getLine()
					+ " in " + dvtInit.token.getFilename() + "\n" ;
	
			Map<String, String> env = new HashMap<String, String>();
			env.put("UVVM_HOME", Path.fromOSString(UVVM).toOSString());
	
			String compileTarget = "+dvt_init+dvt ${UVVM_HOME}/uvvm_vvc_framework/src_target_dependent/*";
			compileTarget = StrSubstitutor.replace(compileTarget, env);
	
			// The library of the current invocation, when known, is appended as the work library
			// for the generated compile command.
			if (invocation.getState() != null && invocation.getState().fLibrary != null) {
				compileTarget += " -work " + invocation.getState().fLibrary;
			}
	
			parseString(compileTarget, new ReparseArgs(dvtInit.token.getFilename(), dvtInit.token, line, true));
	
			DVTLogger.INSTANCE.logDebug(line + "\n" + "\n" + compileTarget);
		} finally {
			Invocation invocationNew = createInvocation(currentDirTok);
			collectInvocation(invocationNew);
		}
	}

	/**
	 * Init QuestaLibs
	 */
	private void initQuestaLibs(Invocation invocation) {
		try {
			DvtInit dvtInit = invocation.getState().fDvtInit;
			if (dvtInit == null || null == dvtInit.questaLibs || dvtInit.questaLibs.isEmpty()) {
				return;
			}
	
			String questaHome = BuildConfigManager.getInvocationEnvVarOrSystem(invocation, "MTI_HOME");
			if (null == questaHome || questaHome.isEmpty()) {
				// Falls back to detecting the home when MTI_HOME is unset or empty.
				questaHome = IBuildConfigParserConstants.QuestaHome.getInstallDir();
			}
			if (null == questaHome || questaHome.isEmpty()) {
				reportProblem(1, "Unable to locate the library, $MTI_HOME environment variable is not set.", dvtInit.token);
				return;
			}
	
			String COMPILATION_ROOT = getCompilationRootForMinusF();
			questaHome = resolvePath(COMPILATION_ROOT, questaHome, IBuildConfigParserConstants.PathType.DIR, false, true, 1, dvtInit.token);
			if (null == questaHome) {
				return;
			}
	
			Map<String, String> env = new HashMap<String, String>();
			env.put("MTI_HOME", Path.fromOSString(questaHome).toOSString());	
			Set<String> makelibCommands = new LinkedHashSet<String>();
			for (QuestaLibName questaLib : dvtInit.questaLibs) {
				String parts = StrSubstitutor.replace(IBuildConfigParserConstants.questaModelsimLibArgs.get(questaLib), env);
				// A library with no argument template yields null and is reported and skipped,
				// while the remaining libraries are still processed.
				if(parts == null){
					reportProblem(1, "Unsupported library: " + questaLib.name() + ".", dvtInit.token);
					continue;
				}
				makelibCommands.addAll(Arrays.asList(parts.split("\n")));
			}
	
			String line = "Inside directive +dvt_init_questa_libs @" + dvtInit.token.getLine() + " in "
					+ dvtInit.token.getFilename() + "\n";
	
			String makeQuestaLibCmd = DVTStringUtil.joinIterable(makelibCommands, "\n");
			parseString(makeQuestaLibCmd, new ReparseArgs(dvtInit.token.getFilename(), dvtInit.token, line, true));
			
			DVTLogger.INSTANCE.logDebug(line + "\n" + "\n" + makeQuestaLibCmd);
		} finally {
			Invocation invocationNew = createInvocation(currentDirTok);
			collectInvocation(invocationNew);
		}
	}

	/**
	 * Init Xilinx libs
	 */
	private void initXilinxLibs(Invocation invocation) {
		try {
			// Set before any early return, so even a failed Xilinx init counts as having happened.
			this.previousInitXilinx = true;
	
			DvtInit dvtInit = invocation.getState().fDvtInit;
			if (dvtInit == null || null == dvtInit.xilinxLibs || dvtInit.xilinxLibs.isEmpty()) {
				return;
			}
	
			String xilinxHome = BuildConfigManager.getInvocationEnvVarOrSystem(invocation, "DVT_XILINX_HOME");
			if (xilinxHome == null) {
				reportProblem(1, "DVT_XILINX_HOME must point to a Xilinx Vivado or Xilinx ISE installation.", dvtInit.token);
				return;
			}
	
			IBuildConfigParserConstants.XilinxHomeType type = IBuildConfigParserConstants.XilinxHomeType.ISE;
	
			// A home lacking either verilog or vhdl is taken to be Vivado, and the data
			// subdirectory is tried instead; if that also lacks them the layout is rejected.
			if (!new File(xilinxHome, "verilog").exists() || !new File(xilinxHome, "vhdl").exists()) {
				type = IBuildConfigParserConstants.XilinxHomeType.VIVADO;
				xilinxHome = xilinxHome + "/data";
			}
	
			if (!new File(xilinxHome, "verilog").exists() || !new File(xilinxHome, "vhdl").exists()) {
				reportProblem(1, "Unknown Xilinx home layout - unable to find 'verilog' and 'vhdl' or 'data/verilog' and 'data/vhdl' sub-directories.", dvtInit.token);
				return;
			}
	
			Map<String, String> env = new HashMap<String, String>();
			String normalizedPath = Utils.getPortablePath(Path.fromOSString(xilinxHome));
			env.put("XILINX_HOME", normalizedPath);
			// +dvt support
			env.put("DVT_SETENV_XILINX_HOME", "+dvt_setenv" + "+" + "DVT_XILINX_HOME" + "=" + normalizedPath);
	
			// get pre-compiled configuration
			boolean disableXilinxAlteraPrecompilation = BuildConfigManager.getDisabledXilinxAlteraPrecompilation(project, invocations.get(0).getProperties())
						.contains(IBuildConfigParserConstants.DisableXilinxAlteraPrecompilation.XILINX);
	
			String xilinxHomeVar = (type == IBuildConfigParserConstants.XilinxHomeType.ISE) ? "XILINX_ISE_HOME"
					: "XILINX_VIVADO_HOME";
	
			// An insertion-ordered set keeps command order while dropping lines shared by several
			// libraries.
			Set<String> vlogCommands = new LinkedHashSet<String>();
			for (XilinxLibName xilinxLib : dvtInit.xilinxLibs) {
				String parts = StrSubstitutor.replace(IBuildConfigParserConstants.xilinxLibArgs.get(new IBuildConfigParserConstants.XilinxLib(xilinxLib, type)), env);
				if(parts == null){
					reportProblem(1, "Unsupported library: " + xilinxLib.name() + " for the declared type of Xilinx Home: " + type.name(), dvtInit.token);
					continue;
				}
				vlogCommands.addAll(Arrays.asList(parts.split("\n")));
				
				if (!disableXilinxAlteraPrecompilation && xilinxLib.name().toLowerCase().endsWith("_ver")) {
					// NOTE: Use the same key to put only once and save in the database only once
					alteraHomeVars.put(xilinxLib.name().toLowerCase(), xilinxHomeVar);
				}
			}
			
			try {
				// The alias is registered only when some recorded library maps to this home type
				// and the project has the Verilog nature.
				if (!disableXilinxAlteraPrecompilation
						&& alteraHomeVars.containsValue(xilinxHomeVar)
						&& project.hasNature("ro.evvono.vlogdt.VlogNature")) {
					PrecompiledDBManager.getInstance().putAlias(xilinxHomeVar, normalizedPath);
				}
			} catch (CoreException e) {
				DVTLogger.INSTANCE.logError(e);
			}
	
			String line = "Inside directive +dvt_init_xilinx @" + dvtInit.token.getLine() + " in "
						+ dvtInit.token.getFilename() + "\n";
	
			String vlogLibCmd = DVTStringUtil.joinIterable(vlogCommands, "\n");
			parseString(vlogLibCmd, new ReparseArgs(dvtInit.token.getFilename(), dvtInit.token, line, true));
	
			DVTLogger.INSTANCE.logDebug(line + "\n" + "\n" + vlogLibCmd);
		} finally {
			Invocation invocationNew = createInvocation(currentDirTok);
			collectInvocation(invocationNew);
		}
	}

	/**
	 * Process the dvt_init_precompiled_load cmd
	 */
	private void initPrecompiledLoad(Invocation csh) {
		try {
			DvtInit dvtInit = csh.getState().fDvtInit;
			if (dvtInit == null) {
				return;
			}
			
			// All invocations should be grouped at the beginning of the build config file
			{
				boolean validFile = true;
	
				// Any invocation that is neither a precompiled init nor a mock, with index above
				// 1, means real content precedes this directive, so the load is rejected.
				for (Invocation inv : invocations) {
					if (inv.getState().isPrecompiledDBInit() 
							|| inv.getState().fPrecompiledState == InvocationPrecompiledState.MOCK) {
						continue;
					}
					if (inv.getIndex() > 1) {
						validFile = false;
						break;
					}
				}
			
				if (!validFile) {
					String s = "+dvt_init_precompiled_load invocations should be grouped at the beginning of the build config file, this invocation will be ignored";
					reportProblem(1, s, dvtInit.token);
					
					// Do not treat them like invocations
					dvtInit.isPrecompiledDbLoad = false;
					csh.getState().fPrecompiledState = InvocationPrecompiledState.IGNORE;
					return;
				}
			}
		} finally {
			Invocation invocationNew = createInvocation(currentDirTok);
			collectInvocation(invocationNew);
		}
		
		// Runs only after the finally block has already created and collected the follow-up
		// invocation, so everything below extends the current invocation, not the new one.
		String BUILD_CONFIG_FILE_T = BuildConfigManager.getPrecompiledDbPath(project, csh);
		if (BUILD_CONFIG_FILE_T == null) {
			return;
		}
		
		boolean implicitUvmLibraryUsed = false;
		
		if (PrecompiledDBUtils.fileExists(BUILD_CONFIG_FILE_T, 
				"dvt_uvm_library")
				&& buildConfigFile.getUVMReuse().isEmpty()) {
			// Add uvm-reuse info
			buildConfigFile.getUVMReuse().add(UvmReuseEnum.UVM);
			
			// When the precompiled configuration holds the UVM library and no UVM reuse was
			// declared, one extra mock invocation is added first and the configuration's own mocks
			// are shifted up by one index.
			addMockInvocation(csh, 0, true, false);
			
			extraInvocationCount++;
			implicitUvmLibraryUsed = true;
		}
		
		// Loads save_config.yml from the database directory (cached per directory)
		PrecompiledDBSaveConfig config = PrecompiledDBManager.getInstance().getSaveConfig(BUILD_CONFIG_FILE_T);
		if (config == null) {
			return;
		}

		// Add the UVM info recovered
		buildConfigFile.addUVMReuse(config.getUvmReuses());
		
		for (String s : config.getTops()) {
			BuildConfigProperty tmpBCP = new BuildConfigProperty(15, null, s);
			tmpBCP.setAttribute("ATTRIBUTE_LINE", csh.getLine());
			tmpBCP.setAttribute("ATTRIBUTE_FILE", csh.getFilename());
			
			csh.getState().fProperties.add(tmpBCP);
		}
		
		// With an implicit UVM mock at offset 0, the configuration's mocks take offsets 1..n,
		// otherwise 0..n-1, so the numbers never collide.
		for (int i = 0; i < config.getInvocations(); i++) {
			addMockInvocation(csh, implicitUvmLibraryUsed ? (i + 1) : i, false, implicitUvmLibraryUsed);
		}
		
		// Counts extra invocations beyond the first; for example a configuration with 3
		// invocations plus an implicit UVM mock gives 1 + (3 - 1) = 3 extra.
		extraInvocationCount += config.getInvocations() - 1;
	}

	/**
	 * Adds a fake/virtual invocation with no commands at all, but which signals that the database should be loaded
	 * @param csh Original invocation generated when +dvt_init_precompiled_load is met
	 */
	private void addMockInvocation(Invocation csh, int invocationsGenerated, boolean implicitUvmLibrary, boolean firstAlreadyAdded) {
		InvocationState state = new InvocationState(this, buildConfigFile.getToolCompat(), 
						null,
						null,
						invocationStack, invocations, project, buildConfigFile, cdsXRoot, argCountOverrides);
		
		
		// reset the invocation string which contains the source command line
		state.invocationString = "[P]";
		
		// Print also UVM on it
		if (implicitUvmLibrary) {
			state.invocationString += "[UVM] ";
		}
		
		// append +dvt_init
		state.invocationString += "+dvt_init";
		// append implicit for info dialog
		if (invocationsGenerated == 0 && !implicitUvmLibrary
				|| invocationsGenerated == 1 && firstAlreadyAdded) {
			state.invocationString += " " + "[implicit]";
		}
		
		// reuse the positioning info for info dialog
		InvocationState initState = csh.getState();
		state.fStartFile = initState.fStartFile;
		state.fStartLine = initState.fStartLine;
		state.fStartOffset = initState.fStartOffset;
		
		// Important: enable this for precompiled db load
		state.fPrecompiledState = InvocationPrecompiledState.MOCK;
		
		// The mock is numbered after the originating invocation; offset 0 gives invocationNumber +
		// 1.
		Invocation mockIt = new Invocation(state, csh.getState().invocationNumber + invocationsGenerated + 1);
		collectInvocation(mockIt);
	}
	
	private Set<String> collectPropertyNames(Invocation invocation) {
		Set<String> results = new HashSet<String>();


		for (int i = 0; i < invocation.getProperties().size(); i++) {
			BuildConfigProperty property = invocation.getProperties().get(i);
			// Only properties of kind 1 are collected; unnamed ones are skipped, and duplicate
			// names collapse in the set.
			if (property.getKind() != BuildConfigProperty.DEFINE) {
				continue;
			}
			
			if (property.getName() != null) {
				results.add(property.getName());
			}
		}
		

		return results;
	}


	private void collectInvocation(Invocation invocation) {

		if (invocation == null) {
			return; // empty invocation
		}

		// AUTO passes only problems to the first invocation; its properties are dropped, unlike
		// AUTO_GLUE.
		if (invocation.getState().fKind == InvocationKind.AUTO) {
			// collect problems in first invocation
			invocations.get(0).getProblems().addAll(invocation.getProblems());
		} else if (invocation.getState().fKind == InvocationKind.AUTO_GLUE) {
			// collect problems and properties in first invocation
			Invocation invocation0 = invocations.get(0);
			invocation0.getProblems().addAll(invocation.getProblems());
			invocation0.getProperties().addAll(invocation.getProperties());
		} else if (invocation.getState().fKind == InvocationKind.XILINX_GLUE || invocation.getState().fKind == InvocationKind.XILINX) {
			invocations.get(0).getProblems().addAll(invocation.getProblems());
		} else if (invocation.getState().fKind == InvocationKind.QUESTA_GLUE || invocation.getState().fKind == InvocationKind.QUESTA) {
			invocations.get(0).getProblems().addAll(invocation.getProblems());
		} else if (invocation.getState().fKind == InvocationKind.ALTERA_GLUE || invocation.getState().fKind == InvocationKind.ALTERA) {
			invocations.get(0).getProblems().addAll(invocation.getProblems());
		} else if (invocation.getState().fKind == InvocationKind.UVVM_GLUE || invocation.getState().fKind == InvocationKind.UVVM) {
			invocations.get(0).getProblems().addAll(invocation.getProblems());
		} else if (invocation.getState().fKind == InvocationKind.UVVM_VVC_GLUE || invocation.getState().fKind == InvocationKind.UVVM_VVC) {
			invocations.get(0).getProblems().addAll(invocation.getProblems());
		} else if (invocation.getState().fKind == InvocationKind.OSVVM_GLUE || invocation.getState().fKind == InvocationKind.OSVVM) {
			invocations.get(0).getProblems().addAll(invocation.getProblems());
		} else if (invocation.getState().fKind == InvocationKind.PREPEND) {
			invocations.get(0).getProblems().addAll(invocation.getProblems());
		} else if (invocation.getState().fKind == InvocationKind.PRECOMPILED_DB_LOAD_GLUE) {
			// collect problems and properties in last invocation
			Invocation invocation0 = invocations.get(invocations.size() - 1);
			invocation0.getProblems().addAll(invocation.getProblems());
			invocation0.getProperties().addAll(invocation.getProperties());
		} else {

			// regular invocation, add to list

			invocation.getState().invocationNumber = invocations.size();

			invocations.add(invocation);
		}
	}

	/**
	 * A value defined earlier in the build config takes precedence: the shell is checked only when
	 * there is no earlier definition or it holds the same value.
	 */
	private void warnIfEnvVariableDefined(String key, String value) {

			Definition dvtEnvDef = invocationState.fDVTDefinedEnvVariablesMap.get(key);

			// value must be non-null here; a null value with an existing definition throws.
			if (dvtEnvDef != null && !value.equals(dvtEnvDef.value)) {
				reportProblem(2, "Environment variable '" + key + "' already defined as '" + dvtEnvDef.value + "' at line " + dvtEnvDef.line + " in file '" + dvtEnvDef.file + "'");
			} else if (System.getenv().containsKey(key)) {
				reportProblem(2, "Environment variable '" + key + "' already defined as '" + System.getenv().get(key) + "' in the underlying shell.");
			}
	}

	/**
	 * Unlike warnIfEnvVariableDefined, the shell is checked even when an earlier definition exists
	 * with the same value, so any key present in the process environment counts as a conflict.
	 */
	private boolean hasConflictingEnvVariable(String key, String value) {
			Definition dvtEnvDef = invocationState.fDVTDefinedEnvVariablesMap.get(key);

			if (dvtEnvDef != null && !value.equals(dvtEnvDef.value)) {
				return true;
			}
			if (System.getenv().containsKey(key)) {
				return true;
			}
			return false;
	}

  private boolean ignoreOverrides;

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
    if (IUS_TOOLS.contains(invocationState.fToolCompat)) {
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
    // The token is recorded under the directive's token key, where its readers look for it; the
    // attribute name holds the value alone, which the branches below read back when they add up.
    configs.setAttribute(directive.getTokenKey(), token);

    if (directive == Directive.fileSubstitute) {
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
      String expandedFrom = expandEnvVars(from, false, false);
      if (expandedFrom != null) {
        from = expandedFrom;
      }
      String expandedTo = expandEnvVars(to, false, false);
      if (expandedTo != null) {
        to = expandedTo;
      }
      addFileSubstitute(configs, from, to);
    } else if (directive == Directive.directorySubstitute) {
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
      String expandedFrom = expandEnvVars(from, false, false);
      if (expandedFrom != null) {
        from = expandedFrom;
      }
      String expandedTo = expandEnvVars(to, false, false);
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
      String expandedFrom = expandEnvVars(from, false, false);
      if (expandedFrom != null) {
        from = expandedFrom;
      }
      String expandedTo = expandEnvVars(to, false, false);
      if (expandedTo != null) {
        to = expandedTo;
      }
      addDirectoryRemap(configs, from, to);
    } else if (directive == Directive.elaborationLiblist) {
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
    } else if (directive == Directive.editorAssociationOverride) {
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
      String pattern = expandEnvVars(key, true, false);
      String editorId = expandEnvVars(value, true, false);
      OverrideEditor editor = OverrideEditor.make(editorId);
      if (editor == null) {
        reportProblem(1, "'" + editorId + "' is neither a valid editor ID nor an executable");
        throw new ContinueParsingException();
      }
      // A predefined editor without a descriptor needs an extra plug-in, so its message names that
      // plug-in. This check must run before the generic one below.
      if (editor instanceof PredefinedOverrideEditor && editor.getEditorDescriptor() == null) {
        reportProblem(1, "The '" + editor.toString() + "' editor is not available (additional plug-in "
            + ((PredefinedOverrideEditor) editor).getPluginName() + " needs to be installed)");
        throw new ContinueParsingException();
      }
      if (editor.getEditorDescriptor() == null) {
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
    } else if (directive == Directive.autoLinkRoot) {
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
      Matcher matcher = ENV_VAR_PATTERN.matcher(rootPath);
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
    } else if (directive == Directive.pverilogMode) {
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
      PreprocUtils.getInstance().setMode(project, mode);
    } else if (directive == Directive.pverilogPathMap) {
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
      String expandedOriginal = expandEnvVars(original, false, false);
      if (expandedOriginal == null) {
        throw new ContinueParsingException();
      }
      String expandedGenerated = expandEnvVars(generated, false, false);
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
    } else if (directive == Directive.pverilogExtMap) {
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
    } else if (directive == Directive.pverilogMap) {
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
      String expandedTarget = expandEnvVars(target, false, false);
      if (expandedTarget == null) {
        throw new ContinueParsingException();
      }
      String expandedSource = expandEnvVars(source, false, false);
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
    } else if (directive == Directive.pverilogCompilePreprocDebug) {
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
    } else if (directive == Directive.pverilogPatternTagMap) {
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
      String expandedFirst = expandEnvVars(first, false, false);
      if (expandedFirst == null) {
        throw new ContinueParsingException();
      }
      String expandedSecond = expandEnvVars(second, false, false);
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
    } else if (directive == Directive.pverilogCommentMap) {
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
    } else if (directive == Directive.profileDirective) {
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
    } else if (directive == Directive.pverilogCommentMapDebug) {
      // The test directive shares the comment map of SVP2SV_COMMENT_MAP and creates it if absent,
      // so tests see the regexes defined so far.
      Svp2SvCommentMap commentMap = (Svp2SvCommentMap) configs.getAttribute(Directive.pverilogCommentMap.keyword);
      if (commentMap == null) {
        commentMap = new Svp2SvCommentMap(project);
        configs.setAttribute(Directive.pverilogCommentMap.keyword, commentMap);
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
    } else if (directive == Directive.fullCompileChecks) {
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
              + DVTStringUtil.joinArray(FullChecksKind.values(), ", "));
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
            + DVTStringUtil.joinArray(FullChecksKind.values(), ", "));
        throw new ContinueParsingException();
      }
    } else if (directive == Directive.simlogReplace) {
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
    } else if (directive == Directive.compileWaiversFile) {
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
      String expandedPath = expandEnvVars(path, false, false);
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
    } else if (directive == Directive.memoryStarvationHandling) {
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
    } else if (directive == Directive.verissimoLintOnDirective) {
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
    } else if (directive == Directive.verissimoRulesetDirective || directive == Directive.verissimoWaiversDirective) {
      String fileKind = directive == Directive.verissimoRulesetDirective ? "ruleset" : "waivers";
      if (!text.startsWith("+" + name + "+")) {
        reportProblem(1, "+" + name + "+ directive should be followed by " + fileKind + " path");
        throw new ContinueParsingException();
      }
      // Only the text before the first space, '+' or '-' is taken as the path.
      String path = DVTStringUtil.splitLimit(SEPARATOR_PATTERN, text.substring(name.length() + 2), 2)[0];
      if (path == null || path.length() == 0) {
        reportProblem(1, "+" + name + "+ directive should be followed by " + fileKind + " path");
        throw new ContinueParsingException();
      }
      String expandedPath = expandEnvVars(path, false, false);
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
      String value = expandEnvVars(text.substring(2 + name.length()), false, false);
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
      String value = expandEnvVars(text.substring(2 + name.length()), false, false);
      if (value == null) {
        throw new ContinueParsingException();
      }
      // prefer an existing directory, else accept a missing one
      String resolvedPath = resolvePath(getCompilationRootForMinusF(), value, PathType.DIR, false, true, 1, token);
      if (resolvedPath == null) {
        resolvedPath = resolvePath(getCompilationRootForMinusF(), value, PathType.DIR, false, false, 1, token);
      }
      configs.setAttribute(directive.toString(), resolvedPath);
    } else if (directive == Directive.runtimeElabIssueFilterRegex) {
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
    } else if (directive == Directive.runtimeElabBboxInstancePrefix) {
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
      String value = expandEnvVars(text.substring(2 + name.length()), false, false);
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
        if (directive == Directive.enableUnknownDirectiveWarnings) {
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
          String value = expandEnvVars(part, false, false);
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
      String value = expandEnvVars(text.substring(prefix.length()), false, false);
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
        if (value instanceof IBuildConfigEnum && ((IBuildConfigEnum) value).isDeprecated()) {
          reportProblem(2, "Support for the following +" + directive.keyword
              + " parameters has been dropped since DVT 18.1.14: "
              + DVTStringUtil.joinIterable(((IBuildConfigEnum) value).getValueNames(true), ", "), token);
          value = (Enum) directive.getDefaultValue();
        }
        configs.setAttribute(directive.toString(), value);
      } catch (Exception e) {
        Object[] values = directive.getDefaultValue() instanceof IBuildConfigEnum
            ? ((IBuildConfigEnum) directive.getDefaultValue()).getValueNames(false).toArray()
            : directive.getDefaultValue().getClass().getEnumConstants();
        reportProblem(1, "+" + name + "+ directive should be followed by one of: " + DVTStringUtil.joinArray(values, ", "));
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
            + DVTStringUtil.joinArray(componentType.getEnumConstants(), ", "));
        throw new ContinueParsingException();
      }
      configs.setAttribute(directive.toString(), values.toArray(new Enum[values.size()]));
    } else if (directive.getDefaultValue() instanceof AdditiveValueEnumList) {
      // Accumulates across occurrences as the enum arrays do; an invalid element stores none.
      Class type = ((AdditiveValueEnumList) directive.getDefaultValue()).getType();
      List<Enum> values = new ArrayList<>();
      if (configs.hasAttribute(directive.toString())) {
        values.addAll(((AdditiveValueEnumList) configs.getAttribute(directive.toString())).getData());
      }
      try {
        for (String part : text.substring(2 + name.length()).toUpperCase().split("\\+")) {
          values.add(Enum.valueOf(type, part));
        }
      } catch (Exception e) {
        reportProblem(1, "+" + name + "+ directive should be followed by one or more of: "
            + ((AdditiveValueEnumList) directive.getDefaultValue()).getPossibleValues());
        throw new ContinueParsingException();
      }
      configs.setAttribute(directive.toString(), new AdditiveValueEnumList(values, type));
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

	private static final Pattern fIdentifierPattern = Pattern.compile("[a-zA-Z0-9_]+");
	/**
	 * Accepts only whole numbers from 1 to 99: "5" and "42" match, while "0", "07" and "100" do
	 * not, so a value outside this range leaves the option unset (null).
	 */
	private static final Pattern fPositiveIntPattern = Pattern.compile("^([1-9]|[1-9][0-9])$");

	private BuildConfigFile fBuildConfigFile;
	private List<Invocation> fInvocations = new ArrayList<>();

	public String fLastPath;
	private boolean fIgnoreOverrides;
	private boolean fAutoConfigEnabled;

	private int fAutoFileCounter;
// used for naming the .auto files
	private int fSimlogFileCounter;
// used for naming the .from_simlog files

	public List<String> fWarnings = new ArrayList<String>();

	/**
	 * Parses the memory monitor options, given as '+'-separated key=value pairs, and applies them.
	 */
	private void parseMemoryMonitorOptions(String parameters) {
		Integer startDelay = null;
		Integer gcTime = null;
		Integer warningThreshold = null;
		Integer timeWindow = null;
		Double stopOperationTh = null;
		boolean enabledForAll = false;

		// Example: "warning_th=80+gc_time=5+ignore_warning" sets warningThreshold=80 and gcTime=5
		// and turns enabledForAll on; unknown keys and pieces with more than one '=' are skipped.
		String[] splitParams = parameters.split("\\+");
		for (String keyValue : splitParams) {
			String[] splitKeyValue = keyValue.split("=");

			if (splitKeyValue.length == 2) {
				Matcher matcher = fPositiveIntPattern.matcher(splitKeyValue[1]);

				switch (splitKeyValue[0]) {
				case "stop_operation_th":
					if (matcher.find()) {
						// The pattern admits only integers, so stop_operation_th is parsed as a
						// double but can only hold values such as 5.0 or 99.0.
						stopOperationTh = Double.parseDouble(splitKeyValue[1]);
					}
					break;
				case "warning_th":
					if (matcher.find()) {
						warningThreshold = Integer.parseInt(splitKeyValue[1]);
					}
					break;
				case "time_window":
					if (matcher.find()) {
						timeWindow = Integer.parseInt(splitKeyValue[1]);
					}
					break;
				case "start_delay":
					// start_delay is the only key not checked against fPositiveIntPattern, so a
					// non-numeric value here makes Integer.parseInt throw NumberFormatException
					// out of this method.
					startDelay = Integer.parseInt(splitKeyValue[1]);
					break;
				case "gc_time":
					if (matcher.find()) {
						gcTime = Integer.parseInt(splitKeyValue[1]);
					}
					break;
				}
			} else {
				if (splitKeyValue.length == 1 && "ignore_warning".equals(splitKeyValue[0])) {
					enabledForAll = true;
				}
			}
		}

		// Options that are absent or rejected reach configure as null, and enabledForAll stays
		// false unless ignore_warning appeared.
		MemoryMonitor.getInstance().configure(startDelay, gcTime, warningThreshold, timeWindow, stopOperationTh, enabledForAll);
	}

	/**
	 * Adds a file substitution mapping to the given property.
	 */
	private void addFileMapping(BuildConfigProperty property, String fromFile, String toFile) {
		fromFile = DVTUtilsCommon.INSTANCE.getCrossPlatformPath(Path.fromOSString(fromFile).toOSString());
		toFile = DVTUtilsCommon.INSTANCE.getCrossPlatformPath(Path.fromOSString(toFile).toOSString());

		IFileInfo fromInfo = getFileInfo(fromFile);
		if (!fromInfo.exists() || fromInfo.isDirectory()) {
			reportProblem(1, "The specified file does not exist: " + fromFile);
			throw new ContinueParsingException();
		}

		IFileInfo toInfo = getFileInfo(toFile);
		if (!toInfo.exists() || toInfo.isDirectory()) {
			reportProblem(1, "The specified file does not exist: " + toFile);
			throw new ContinueParsingException();
		}

		@SuppressWarnings("unchecked")
		HashMap<String, String> fileMap = (HashMap<String, String>) property.getAttribute(Directive.fileSubstitute.toString());
		if (fileMap == null) {
			fileMap = new HashMap<String, String>();
			property.setAttribute(Directive.fileSubstitute.toString(), fileMap);
		}

		String dosFromFile = Utils.toDosPath(fromFile);
		// Keys are stored in DOS form, so two spellings of the same path that differ only in
		// separators count as a duplicate. A later mapping replaces the earlier one with a
		// warning.
		if (fileMap.get(dosFromFile) != null) {
			reportProblem(2, "File '" + dosFromFile + "' has already been mapped to: '" + fileMap.get(dosFromFile)
					+ "'\nThis directive will override the previous one.");
		}

		fileMap.put(dosFromFile, Utils.toDosPath(toFile));
	}

	/**
	 * Adds a directory substitution mapping to the given property.
	 */
	private void addDirectoryMapping(BuildConfigProperty property, String fromDirectory, String toDirectory) {
		fromDirectory = DVTUtilsCommon.INSTANCE.getCrossPlatformPath(Path.fromOSString(fromDirectory).toOSString());
		toDirectory = DVTUtilsCommon.INSTANCE.getCrossPlatformPath(Path.fromOSString(toDirectory).toOSString());

		IFileInfo fromInfo = getFileInfo(fromDirectory);
		if (!fromInfo.exists() || !fromInfo.isDirectory()) {
			reportProblem(1, "The specified directory does not exist: " + fromDirectory);
			throw new ContinueParsingException();
		}

		IFileInfo toInfo = getFileInfo(toDirectory);
		if (!toInfo.exists() || !toInfo.isDirectory()) {
			reportProblem(1, "The specified directory does not exist: " + toDirectory);
			throw new ContinueParsingException();
		}

		@SuppressWarnings("unchecked")
		HashMap<String, String> directoryMap = (HashMap<String, String>) property.getAttribute(Directive.directorySubstitute.toString());
		if (directoryMap == null) {
			directoryMap = new HashMap<String, String>();
			property.setAttribute(Directive.directorySubstitute.toString(), directoryMap);
		}

		// Unlike file mappings, directory keys are compared in cross-platform form without DOS
		// conversion.
		if (directoryMap.get(fromDirectory) != null) {
			reportProblem(2, "Directory '" + fromDirectory + "' has already been mapped to: '"
					+ directoryMap.get(fromDirectory) + "'\nThis directive will override the previous one.");
		}

		directoryMap.put(fromDirectory, toDirectory);
	}

	/**
	 * Adds a directory mapping without checking that the directories exist.
	 */
	private void addDirectoryMappingUnchecked(BuildConfigProperty property, String fromDirectory, String toDirectory) {
		fromDirectory = DVTUtilsCommon.INSTANCE.getCrossPlatformPath(Path.fromOSString(fromDirectory).toOSString());
		toDirectory = DVTUtilsCommon.INSTANCE.getCrossPlatformPath(Path.fromOSString(toDirectory).toOSString());

		@SuppressWarnings("unchecked")
		HashMap<String, String> directoryMap = (HashMap<String, String>) property.getAttribute(Directive.precompiledDbSrcMap.toString());
		if (directoryMap == null) {
			directoryMap = new HashMap<String, String>();
			property.setAttribute(Directive.precompiledDbSrcMap.toString(), directoryMap);
		}

		if (directoryMap.get(fromDirectory) != null) {
			reportProblem(2, "Directory '" + fromDirectory + "' has already been mapped to: '"
					+ directoryMap.get(fromDirectory) + "'\nThis directive will override the previous one.");
		}

		directoryMap.put(fromDirectory, toDirectory);
	}

	/**
	 * Checks if the given line matches the given build config parser directive.
	 */
	private boolean matchesDirective(String line, Directive directive) {
		// The directive name has to be followed by the end of the line, '=', '+', "_add+" or
		// exactly "_clear". This keeps "+foo" from matching a line such as "+foobar".
		if (line.startsWith("+" + directive.toString())) {
			String rest = line.substring(directive.toString().length() + 1);

			if (rest.isEmpty() || rest.startsWith("=") || rest.startsWith("+") || rest.startsWith("_add+") || rest.equals("_clear")) {
				return true;
			}
		}

		return false;
	}

	public Map<String, LanguageSyntax> getExtensionSyntax() {
		return invocationState.fExtensionSyntax;
	}

	private static Map<LanguageKind, Set<String>> groupExtensionsByLanguage(LanguageSyntax syntaxForUnmapped,
			Map<String, LanguageSyntax> extensionToSyntax) {
		Map<String, LanguageSyntax> extensionToSyntaxCopy;
		// Unless unmapped files are skipped, the default DVT extension table is the base and the
		// invocation's own mappings are layered on top, replacing defaults for the same extension.
		if (syntaxForUnmapped != LanguageSyntax.SKIP) {
			extensionToSyntaxCopy = ToolCompat.DVT.getExtensionSyntaxCopy();
			extensionToSyntaxCopy.putAll(extensionToSyntax);
		} else {
			extensionToSyntaxCopy = new HashMap<String, LanguageSyntax>(extensionToSyntax);
		}

		Map<LanguageKind, Set<String>> languageToExtension = new EnumMap<LanguageKind, Set<String>>(LanguageKind.class);
		for (Map.Entry<String, LanguageSyntax> entry : extensionToSyntaxCopy.entrySet()) {
			String extension = entry.getKey();
			LanguageSyntax languageSyntax = entry.getValue();
			// Syntaxes without a language kind, such as SKIP, are left out of the grouping.
			if (languageSyntax.languageKind == null) {
				continue;
			}

			Set<String> extensionsOfLanguageKind = languageToExtension.get(languageSyntax.languageKind);
			if (extensionsOfLanguageKind == null) {
				extensionsOfLanguageKind = new HashSet<String>();
				languageToExtension.put(languageSyntax.languageKind, extensionsOfLanguageKind);
			}
			extensionsOfLanguageKind.add(extension);
		}

		return languageToExtension;
	}

	/**
	 * Returns a unique file path for automatic build config files.
	 */
	private File createAutoFile() {
		// The counter goes up before the name is built, so the first file is "<config>.auto.1" and
		// each call within one parser gets a new name.
		fAutoFileCounter++;
		if (!fIgnoreOverrides) {
			// When overrides are ignored, the config path is used as given. Otherwise it is
			// resolved against the project location.
			return fProject.getLocation().append(fBuildConfigFile.getPath() + ".auto" + "." + fAutoFileCounter).toFile();
		} else {
			return Path.fromOSString(fBuildConfigFile.getPath() + ".auto" + "." + fAutoFileCounter).toFile();
		}
	}

	/**
	 * Returns a unique file path for automatic build config files that are produced based on simlog file information.
	 */
	private File createFromSimlogFile() {
		// Counted separately from the .auto files, so "<config>.from_simlog.1" can exist alongside
		// "<config>.auto.1".
		fSimlogFileCounter++;
		if (!fIgnoreOverrides) {
			return fProject.getLocation().append(fBuildConfigFile.getPath() + ".from_simlog" + "." + fSimlogFileCounter).toFile();
		} else {
			return Path.fromOSString(fBuildConfigFile.getPath() + ".from_simlog" + "." + fSimlogFileCounter).toFile();
		}
	}

	/**
	 * Copies a resource file to the build config directory and returns the `File` pointing to it.
	 */
	private File copyResourceFile(String relativePath) {
		File target;

		if (fIgnoreOverrides) {
			target = Path.fromOSString(fBuildConfigFile.getPath()).removeLastSegments(1).append(relativePath).toFile();
		} else {
			target = fProject.getLocation().append(fBuildConfigFile.getPath()).removeLastSegments(1).append(relativePath).toFile();
		}

		// When auto configuration is disabled, nothing is copied, yet the target path is still
		// returned so callers can refer to it.
		if (!fAutoConfigEnabled) {
			reportProblem(2, "Rebuild the project for the directive to take effect");
			return target;
		}

		try {
			InputStream in = BuildConfigParser.class.getResource(relativePath).openStream();
			Files.copy(in, target.toPath(), StandardCopyOption.REPLACE_EXISTING);
			// The stream is closed only on success. If Files.copy throws, the close is skipped.
			in.close();
		} catch (IOException e) {
			reportProblem(1, "An internal error has occured while writing: " + target.getAbsolutePath());
			DVTLogger.INSTANCE.logError(e);
		}

		return target;
	}

	/**
	 * Reports an error and throws ContinueParsingException if the directive in the given line has already been used in the
	 * current invocation.
	 */
	private void requireOncePerInvocation(String line) throws ContinueParsingException {
		checkOncePerInvocation(line, 1);
	}

	/**
	 * Checks that the directive in the given line is used only once per invocation, reporting a problem with the given
	 * severity otherwise.
	 */
	private void checkOncePerInvocation(String line, int severity) throws ContinueParsingException {
		if (line == null) {
			return;
		}

		// The directive name is taken as the first run of letters, digits and underscores after
		// splitting on space, '+' and '-'. For example, "+dvt_init+vcs" gives "dvt_init".
		List<String> parts = Arrays.asList(DVTStringUtil.split2(SEPARATOR_PATTERN, line));
		String symbol = null;
		for (String part : parts) {
			if (part.length() > 0 && DVTStringUtil.matches2(fIdentifierPattern, (CharSequence) part)) {
				symbol = part;
				break;
			}
		}

		// A line that yields no identifier is only logged and never counted against the
		// once-per-invocation limit.
		if (symbol == null) {
			DVTLogger.INSTANCE.logInfo("Unable to infer a directive from '" + line + "'");
			return;
		}

		// The first use is recorded and later uses throw, so only the first occurrence in an
		// invocation takes effect.
		if (invocationState.fOncePerInvocation.contains(symbol)) {
			reportProblem(severity, symbol + " can only be specified once per invocation. This directive will be ignored.");
			throw new ContinueParsingException();
		} else {
			invocationState.fOncePerInvocation.add(symbol);
		}
	}

	/**
	 * Collects the properties of finished invocations first, then those of the invocation still
	 * being parsed, if any.
	 */
	private List<BuildConfigProperty> getAllProperties() {
		List<BuildConfigProperty> allProperties = new ArrayList<BuildConfigProperty>();

		for (Invocation invocation : fInvocations) {
			allProperties.addAll(invocation.getProperties());
		}

		if (invocationState != null) {
			allProperties.addAll(invocationState.fProperties);
		}

		return allProperties;
	}

	/**
	 * Adds a property to the current invocation state's property list for the specified path (which can point to a file or to a
	 * folder).
	 */
	private void addFileProperties(BuildConfigToken token, String rawPath, LanguageSyntax syntax, Map<String, String> additionalAttributes) {
		List<String> transformedPaths = new ArrayList<String>();

		boolean isWildcardFile = false; // true if the file was a wildcard entry

		// roots in which the path is searched, in order
		LinkedHashSet<String> searchCandidates = new LinkedHashSet<String>();

		// For Questa-compatible tools, the invocation's own compilation root is searched before
		// the -f root. It is added only when it differs from that root, so the same root is never
		// searched twice.
		if (QUESTA_TOOLS.contains(invocationState.fToolCompat)) {
			if (!invocationState.fCompilationRoot.equals(getCompilationRootForMinusF())) {
				searchCandidates.add(invocationState.fCompilationRoot);
			}
		}
		searchCandidates.add(getCompilationRootForMinusF());

		if (IUS_TOOLS.contains(invocationState.fToolCompat) && getSyntaxForFile(rawPath).languageKind == LanguageKind.E) {
			searchCandidates.addAll(BuildConfigManager.resolveSpecmanPathSources(fProject, new DummyInvocation(invocationState), this,
					SpecmanPathSource.COMPILATION_ROOT, SpecmanPathSource.DVT_SPECMAN_PATH, SpecmanPathSource.SPECMAN_PATH,
					SpecmanPathSource.DVT_SN_WHICH));
		}

		if (invocationState.fToolCompat == ToolCompat.SVR) {
			searchCandidates.addAll(
					BuildConfigManager.resolveSpecmanPathSources(fProject, new DummyInvocation(invocationState), this, SpecmanPathSource.COMPILATION_ROOT,
							SpecmanPathSource.PERSPEC_PATH, SpecmanPathSource.SVR_PATH));
		}

		// A path containing '*' or '?' is treated as a wildcard, and the missing-file quick fix
		// below is attached only for plain paths.
		if (!rawPath.contains("*") && !rawPath.contains("?")) {
			String preferredPath = null;
			for (String searchCandidate : searchCandidates) {
				// the first search root in which the path resolves wins
				preferredPath = resolvePath(searchCandidate, rawPath, PathType.FILE, false, true, 0, token);
				if (preferredPath != null) {
					break;
				}
			}

			if (preferredPath == null) {
				String searchPaths = DVTStringUtil.joinIterable(searchCandidates, LINE_SEPARATOR);
				DVTProblem problem;
				if (!Path.fromOSString(rawPath).isAbsolute()) {
					problem = reportProblem(1,
							"Unable to locate: " + rawPath + ". The relative path was searched in:\n" + searchPaths, token);
				} else {
					problem = reportProblem(1, "The specified file does not exist: " + rawPath, token);
				}
				if (problem != null) {
					problem.setAttribute("QUICKFIX_ELEMENT_NAME", rawPath);
					problem.setAttribute("QUICKFIX_KIND", 39);
					problem.setAttribute("LANGUAGE_SYNTAX_INFO", getSyntaxForFile(rawPath).id);
					problem.setAttribute("BUILD_CONFIG_ROOT_PATHS", searchPaths);
				}
			} else {
				transformedPaths.add(preferredPath);
			}
		} else {
			for (String searchCandidate : searchCandidates) {
				// the first search root in which the wildcard matches wins
				transformedPaths = expandWildcardPath(searchCandidate, rawPath, PathType.FILE, 0, token, true);
				if (!transformedPaths.isEmpty()) {
					break;
				}
			}

			if (transformedPaths.isEmpty()) {
				reportProblem(2, "Wildcard '" + rawPath + "' did not match any path.");
			} else {
				isWildcardFile = true;
			}
		}

		for (String transformedPath : transformedPaths) {
			// if the path is a directory and not a file, add it as a directory
			if (getFileInfo(transformedPath).isDirectory()) {
				invocationState.fProperties.add(new BuildConfigProperty(0, transformedPath)
						.setAttribute("ATTRIBUTE_TOKEN", token));
			} else {
				// An explicit syntax from the directive takes priority over the one derived from
				// the file extension.
				LanguageSyntax usedSyntax = syntax != null ? syntax : getSyntaxForFile(transformedPath);

				if (usedSyntax == LanguageSyntax.SKIP) {
					continue;
				}

				BuildConfigProperty property = new BuildConfigProperty(0, transformedPath)
						.setAttribute("ATTRIBUTE_TOKEN", token).setAttribute("ATTRIBUTE_LANGUAGE_SYNTAX", usedSyntax)
						.setAttribute("ATTRIBUTE_DVTKWSET", syntax != null ? syntax.id : null);

				if (isWildcardFile) {
					property.setAttribute("ATTRIBUTE_WILDCARD_FILE", true);
				}
				if (usedSyntax.languageKind == LanguageKind.E || usedSyntax.languageKind == LanguageKind.SLN
						|| usedSyntax.languageKind == LanguageKind.PSS) {
					invocationState.fHasEFiles = true;
				}

				// The pending compilation-unit name is attached only to the first Verilog file
				// that follows and then cleared. Unmapped files count as Verilog when the unmapped
				// syntax is Verilog.
				if (invocationState.fCuname != null
						&& (usedSyntax.languageKind == LanguageKind.VLOG || (usedSyntax == LanguageSyntax.SYNTAX_FOR_UNMAPPED
								&& invocationState.fSyntaxForUnmapped != null
								&& invocationState.fSyntaxForUnmapped.languageKind == LanguageKind.VLOG))) {
					property.setAttribute("ATTRIBUTE_CUNAME_START", invocationState.fCuname);
					invocationState.fCuname = null;
				}

				if (additionalAttributes != null) {
					for (Map.Entry<String, String> attribute : additionalAttributes.entrySet()) {
						property.setAttribute(attribute.getKey(), attribute.getValue());
					}
				}

				invocationState.fProperties.add(property);
			}
		}
	}

	/**
	 * Adds, removes or overrides the mapping of the given extensions to a language syntax in the current invocation state.
	 */
	private void updateExtensionMapping(ExtensionOperation operation, String extensionsStr, String separator, LanguageSyntax syntax) {
		String[] extensions = extensionsStr.split(separator);
		if (extensions.length == 0) {
			reportProblem(1, "No extension specified.");
			return;
		}

		// OVERRIDE first removes every extension currently mapped to this syntax and then proceeds
		// as ADD. The "No extension specified" check above passes even when every piece is empty,
		// because split drops trailing empty strings only.
		if (operation == ExtensionOperation.OVERRIDE) {
			reportProblem(2, "Overwriting extension mapping for: " + syntax.getName());

			List<String> keys = new ArrayList<String>(invocationState.fExtensionSyntax.keySet());

			for (String key : keys) {
				if (invocationState.fExtensionSyntax.get(key) == syntax) {
					invocationState.fExtensionSyntax.remove(key);
				}
			}

			operation = ExtensionOperation.ADD;
		}

		for (String extension : extensions) {
			if (extension.length() == 0) {
				continue;
			}
			// A missing leading dot is added, so "sv" becomes ".sv". For IUS-compatible tools this
			// is also reported as an error.
			if (!extension.startsWith(".")) {
				if (IUS_TOOLS.contains(invocationState.fToolCompat)) {
					reportProblem(1,
							"Unexpected extension '" + extension + "', extensions must be specified with the preceding '.'");
				}

				extension = "." + extension;
			}

			if (operation == ExtensionOperation.ADD) {
				// Keys are stored in lower case, and getFileExtensions also returns lower-case
				// extensions, so ".SV" and ".sv" share one mapping.
				LanguageSyntax oldSyntax = invocationState.fExtensionSyntax.get(extension.toLowerCase());
				if (oldSyntax != null && oldSyntax != syntax) {
					reportProblem(2, extension + " was previously mapped to " + oldSyntax.getName());
				}

				invocationState.fExtensionSyntax.put(extension.toLowerCase(), syntax);
			} else if (operation == ExtensionOperation.REMOVE) {
				invocationState.fExtensionSyntax.remove(extension.toLowerCase());
			}
		}
	}

	private LanguageSyntax getSyntaxForFile(String filename) {
		Collection<String> extensions = getFileExtensions(filename);

		// The first extension found wins, and the longest one comes first. For example, "a.tar.gz"
		// yields ".tar.gz" before ".gz", so a compound mapping takes priority.
		for (String extension : extensions) {
			LanguageSyntax syntax = invocationState.fExtensionSyntax.get(extension);
			if (syntax != null) {
				return syntax;
			}
		}

		return LanguageSyntax.SYNTAX_FOR_UNMAPPED;
	}

	/**
	 * Returns a list with all the valid extensions of a file.
	 */
	private Collection<String> getFileExtensions(String filename) {
		List<String> extensions = new ArrayList<String>();

		IPath path = Path.fromOSString(filename);
		if (path == null) {
			return extensions;
		}
		String nameOnly = path.lastSegment();
		if (nameOnly == null || nameOnly.isEmpty()) {
			return extensions;
		}

		// Each dot begins a suffix that runs to the end of the name: "x.v.gz" gives ".v.gz" and
		// ".gz"; a name without a dot gives an empty list.
		for (int pos = -1; (pos = nameOnly.indexOf('.', pos + 1)) != -1;) {
			extensions.add(nameOnly.substring(pos).toLowerCase());
		}

		return extensions;
	}

	/**
	 * Parses the tokens -incdir, +incdir+ and adds the corresponding directories to invocationState.fProperties.
	 */
	private void addIncludeDirectories(String prevDirectory, DirTok dirTok, int recursionLevel) {
		String[] directories = null;

		if (dirTok.text.startsWith("-incdir")) {
			// withOption is "-incdir file"
			directories = dirTok.text.substring(8).split("\\s+-incdir\\s+");
		} else if (dirTok.text.startsWith("+incdir+")) {
			// withOption is +incdir+path1+path2+path3-etc
			directories = dirTok.text.substring(8).replaceAll("\\+incdir\\+", "+").split("\\+");
		}

		if (directories == null) {
			return;
		}

		for (String path : directories) {
			path = path.trim();
			if (path.length() == 0) {
				continue;
			}

			if (path.contains("*") || path.contains("?")) {
				for (String resolvedPath : expandWildcardPath(prevDirectory, path, PathType.DIR, 0, dirTok.token, true)) {
					String absolutePath = resolvePath(prevDirectory, resolvedPath, PathType.DIR, false,
							true, recursionLevel, dirTok.token);
						invocationState.fProperties.add(new BuildConfigProperty(2, absolutePath));
				}
			} else {
				// Paths that do not resolve come back as null and are not added. Properties of
				// kind 2 hold include directories.
				String absolutePath = resolvePath(prevDirectory, path, PathType.DIR, false, true, recursionLevel, dirTok.token);
				if (absolutePath != null) {
						invocationState.fProperties.add(new BuildConfigProperty(2, absolutePath));
				}
			}
		}
	}


	/**
	 * Handles the -define, -defineall, +define+, +defineall+ and +dvt_undefine+ forms.
	 * "NAME=VALUE" adds a kind 1 property with the value; a bare name, or any entry under
	 * undefine, adds a property with a null value, kind 18 for undefine. The defineall forms also
	 * copy the macro into the C flags.
	 */
	private void parseDefineDirective(String arg0) {
		String[] parts = null;
		boolean undefine = false, defineAll = false;
		// -defineall must be tested before -define, since every -defineall argument also starts
		// with -define.
		if (arg0.startsWith("-defineall")) {
			parts = DVTStringUtil.split2(defineAllPattern, arg0.substring("-defineall".length() + 1));
			defineAll = true;
		} else if (arg0.startsWith("-define")) {
			parts = DVTStringUtil.split2(definePattern, arg0.substring("-define".length() + 1));
		} else if (arg0.startsWith("+define+")) {
			parts = DVTStringUtil.split2(plusPattern, arg0.substring("+define+".length()).replace("\\+define\\+", "+"));
		} else if (arg0.startsWith("+defineall+")) {
			parts = DVTStringUtil.split2(plusPattern, arg0.substring("+defineall+".length()).replace("\\+defineall\\+", "+"));
			defineAll = true;
		} else if(arg0.startsWith("+dvt_undefine+")){
			parts = DVTStringUtil.split2(plusPattern, arg0.substring("+dvt_undefine+".length()));
			undefine = true;
		}

		if (parts == null) {
			return;
		} else {
			for (String part : parts) {
				part = part.trim();
				if (part.length() == 0) {
					// empty entries are skipped
					continue;
				}
				int idx = part.indexOf("=");
				// An '=' at index 0 does not count as a name/value separator, so "=x" is kept
				// whole as a name.
				if (!undefine && idx > 0) {
					String name = part.substring(0, idx).trim();
					String value = part.substring(idx + 1).trim();
					if (value != null && !value.isEmpty()) {
						// Unescape '#' if needed
						value = DVTStringUtil.replaceAll2(escapedHashPattern, value, "#");
					}
					invocationState.fProperties.add(new BuildConfigProperty(1, name, value));
					if (defineAll) { // + the c macros...
						invocationState.fCflags.defines.put(name, value);
					}
				} else {
					String name = part.trim();
					invocationState.fProperties.add(new BuildConfigProperty(undefine ? 18 : 1, name, null));
					if (defineAll) { // + the c macros...
						invocationState.fCflags.defines.put(name, null);
					}
				}
			}
		}
	}

	/**
	 * Remembers the file extensions specified explicitly by the user.
	 */
	private void parseExtensionDirective(String arg0) {
		String[] parts = null;
		// IUS-compatible tools also accept commas as separators, so "+libext+.v,.sv" gives two
		// extensions.
		String split = IUS_TOOLS.contains(invocationState.fToolCompat) ?
			"\\+|," : // IUS
			"\\+";
		parts = arg0.substring("+libext+".length()).split(split);
		for (String part : parts) {
			part = part.trim();
			if (part.length() == 0) {
				continue;
			}
			char c = part.charAt(0);
			if (c == '.') {
				invocationState.fProperties.add(new BuildConfigProperty(3, null, part.substring(1)));
			} else if (DVT_TOOLS.contains(invocationState.fToolCompat)) {
				reportProblem(2, "Unexpected extension '" + part + "', extensions must be specified with the preceding '.'");
				invocationState.fProperties.add(new BuildConfigProperty(3, null, part));
			} else {
				reportProblem(1, "Unexpected extension '" + part + "', extensions must be specified with the preceding '.'");
			}
		}
	}

	private void parseShellDirective(String arg0) {
		String[] parts = null;
		parts = arg0.substring("+shell+".length()).split("\\+shell\\+");
		for (String part : parts) {
			part = part.trim();
			if (part.length() == 0) {
				continue;

			}
			invocationState.fProperties.add(new BuildConfigProperty(7, null, part));
		}
	}

	private void parseLibReadDirective(String arg0) {
		String[] parts = null;
		parts = arg0.substring("+lib_read+".length()).split("\\+lib_read\\+");
		for (String part : parts) {
			part = part.trim();
			if (part.length() == 0) {
				reportProblem(1, "+lib_read+ should be followed by the path to the library file.");
			} else {
				IFileInfo file = getFileInfo(part);
				// A path that does not exist is still accepted; only an existing directory is
				// rejected.
				if (file.exists() && file.isDirectory()) {
					reportProblem(1, "The library path does not point to a file.");
				} else {
					invocationState.fProperties.add(new BuildConfigProperty(6, null, part));
				}
			}
		}
	}

	/**
	 * Parses -y path directives.
	 */
	private boolean parseYDirectives(String basedir, DirTok dirTok, int lineno) {
		String[] parts = null;
		if (dirTok.text.startsWith("-y")) {
			// Several flags joined on one line, such as "-y a -y b", are split into separate
			// directories.
			parts = dirTok.text.substring("-y".length() + 1).split("\\s+-y\\s+");
		}
		if (parts == null) {
			return false;
		} else {
			boolean hasYDirectives = false;
			for (String part : parts) {
				part = part.trim();
				if (part.length() == 0) {
					continue;

				}
				// Only existing directories are added, each keeping its directive token for later
				// reporting.
				String resolved = resolvePath(basedir, part, PathType.DIR, false, true, lineno, dirTok.token);
				if (resolved != null) {
					hasYDirectives = true;
					invocationState.fProperties.add(new BuildConfigProperty(4, resolved).setAttribute("ATTRIBUTE_TOKEN", (BuildConfigToken) dirTok.token));
				}
			}
			// True only if at least one directory resolved; false also when the text does not
			// start with -y.
			return hasYDirectives;
		}
	}

	/**
	 * Parses -v path directives.
	 */
	private boolean parseVDirectives(String basedir, DirTok dirTok, int lineno) {
		String[] parts = null;
		if (dirTok.text.startsWith("-v")) {
			parts = dirTok.text.substring("-v".length() + 1).split("\\s+-v\\s+");
		}
		if (parts == null) {
			return false;
		} else {
			boolean hasVDirectives = false;
			for (String part : parts) {
				part = part.trim();
				if (part.length() == 0) {
					continue;
				}
				String resolved = resolvePath(basedir, part, PathType.FILE, false, true, lineno, dirTok.token);
				if (resolved != null) {
					hasVDirectives = true;
					invocationState.fProperties.add(new BuildConfigProperty(5, resolved).setAttribute("ATTRIBUTE_TOKEN", (BuildConfigToken) dirTok.token));
				}
			}
			return hasVDirectives;
		}
	}

	/**
	 * Adds a library located through the libvar environment variable, falling
	 * back to harvar when libvar is not set.
	 */
	private void addLibraryFromEnv(String libraryName, String entry, String file, String header, String libvar, String harvar, Token token) {
		this.addLibraryFromEnv(libraryName, entry, file, header, libvar, harvar, token, true);
	}

	private void addLibraryFromEnv(String libraryName, String entry, String file, String header, String libvar, String harvar, Token token, boolean report) {
		if (report) {
			// Reporting is on by default and triggers the once-per-invocation check for this
			// library name.
			requireOncePerInvocation(libraryName);
		}
		String beh = getenv(libvar);
		// An unset or empty libvar falls back to harvar with an info message; if both are empty, a
		// warning is issued and nothing is added.
		if (beh == null || beh.isEmpty()) {
			reportProblem(2, "$" + libvar + " environment variable not set, falling back to $" + harvar, token);
			String har = resolveEnvOrDvtHome(harvar, token);
			if (har == null || har.isEmpty()) {
				reportProblem(1, "Unable to locate the library, neither $" + libvar + " nor $" + harvar + " environment variables are set", token);
				return;
			}
			new XvmProps(token, har)
				.addSystemVerilogFile(file)
				.addCFile(header)
				.addDir(entry)
				.applyProperties(1);
			return;
		}
		new XvmProps(token, beh)
			.addSystemVerilogFile(file)
			.addCFile(header)
			.addDir(entry)
			.applyProperties(1);
	}

	private boolean isDefineDirective(String arg0) {
		// The whitespace check assumes the argument is longer than the prefix; a bare "-define"
		// would throw here.
		if (arg0.startsWith("-define") && Character.isWhitespace(arg0.charAt("-define".length())) ) {
			return true;
		}
		if (arg0.startsWith("-defineall") && Character.isWhitespace(arg0.charAt("-defineall".length()))) {
			return true;
		}
		if (arg0.startsWith("+define+")) {
			return true;
		}
		if (arg0.startsWith("+defineall+")) {
			return true;
		}
		if(arg0.startsWith("+dvt_undefine+")){
			return true;
		}
		return false;
	}

	private boolean isIncdirDirective(String arg0) {
		// The length guard keeps charAt in range for a bare "-incdir".
		if (arg0.length() > "-incdir".length() && arg0.startsWith("-incdir") && Character.isWhitespace(arg0.charAt("-incdir".length())) || arg0.startsWith("+incdir+")) {
			return true;
		}
		return false;
	}

	private boolean isLibextDirective(String arg0) {
		if (arg0.startsWith("+libext") || (IUS_TOOLS.contains(invocationState.fToolCompat) && arg0.startsWith("-libext"))) {
			return true;
		}
		return false;
	}

	private boolean isYDirective(String arg0) {
		if (arg0.length() > "-y".length() && arg0.startsWith("-y") && Character.isWhitespace(arg0.charAt("-y".length()))) {
			return true;
		}
		return false;
	}

	private boolean isVDirective(String arg0) {
		if (arg0.length() > "-v".length() && arg0.startsWith("-v") && Character.isWhitespace(arg0.charAt("-v".length()))) {
			return true;
		}
		return false;
	}

	private DVTProblem reportProblem(int kind, String msg) {
		// Without a directive token, a synthetic token is placed at the current line of the
		// innermost file being parsed; pathLines must not be empty here.
		Token ft = currentDirTok == null ? null : currentDirTok.token;
		if (ft == null) {
			ft = new BuildConfigToken();
			ft.setLine(pathLines.getLast().fLine);
			ft.setFilename(pathLines.getLast().fPath);
		}
		return reportProblem(kind, msg, ft);
	}

	public DVTProblem reportProblem(int kind, String msg, Token token) {
		if (token != null) {
			// Problems are always located at the outermost parent token, so errors inside included
			// content point at the directive that pulled it in.
			while (((BuildConfigToken) token).getParentToken() != null) {
				token = ((BuildConfigToken) token).getParentToken();
			}
			return reportProblem(kind, msg, token.getFilename(), token.getLine());
		} else {
			return reportProblem(kind, msg, "N/A", 0);
		}
	}

	public DVTProblem reportProblem(int kind, String msg, String url, int line) {
		return reportProblem(kind, msg, url, line, -1, -1);
	}

	public DVTProblem reportProblem(int kind, String msg, String url, int charstart, int charend) {
		return reportProblem(kind, msg, url, -1, charstart, charend);
	}

	public DVTProblem reportProblem(int kind, String msg, String url, int line, int charstart, int charend) {
		// Kind 0 suppresses reporting entirely, which lets callers pass a caller-chosen kind
		// through unchanged.
		if (kind == 0) {
			return null;
		}
		if (msg == null) {
			msg = "Internal error";
		}
		// Problems raised while reparsing are only logged and return null, so callers that set
		// attributes on the returned problem must check for null.
		ReparseArgs rra = reparseStack.isEmpty() ? null : reparseStack.peek();
		String fn = rra == null ? "" : rra.fileName;
		String msgFile = "";
		if (ignoreOverrides) {
			msgFile = (fn != null ? fn : "") + msg;
		}
		String msgG = "BUILD_CONFIG: " + (fn != null ? fn : "") + msg; // prefixed with the file it comes from
		if (rra != null && rra.reparse) {
			DVTLogger.INSTANCE.logError(ignoreOverrides ? msgFile : msgG);
			return null;
		}
		// Kind 1 is an error and kind 2 a warning, as the callers report them.
		DVTProblemKind pk = null;
		if (kind == 1) {
			pk = DVTProblemKinds.BUILD_CONFIG_ERROR;
		} else if (kind == 2) {
			pk = DVTProblemKinds.BUILD_CONFIG_WARNING;
		}
		// Without a current invocation the problem is attached to the first invocation; if there
		// is none it is only logged.
		InvocationState state = invocationState != null ? invocationState 
				: ( invocations.isEmpty() ? null : invocations.get( 0 ).getState());
		DVTProblem problem = new DVTProblem(project, pk, url, true, line
				, state != null ? state.invocationNumber : -1, 
				new String[] { msgG });
		if (charend > charstart) {
			problem.setAttribute("charStart", charstart);
			problem.setAttribute("charEnd", charend);
		}
		if (state != null) {
			state.fProblems.add(problem);
		} else {
			DVTLogger.INSTANCE.logError(new Exception("An error was reported, but an invocation state is not available!!"));
		}
		return problem;
	}

	public String resolvePath(String basepath, String arg, PathType type, boolean returnNative, boolean checkExists, int lineno, Token token) {
		return this.resolvePath(basepath, arg, type, returnNative, checkExists, lineno, false, token);
	}

	private String resolvePath(String basepath, String arg, PathType type, boolean returnNative, boolean checkExists, int lineno, boolean reportInConfig,
			Token token) {
		return this.resolvePathInSet(basepath, arg, EnumSet.of(type), returnNative, checkExists, lineno, reportInConfig, token);
	}

	/**
	 * Resolves the path first within the compilation root, PERSPEC and SVR
	 * paths, without reporting problems, and then relative to the base path.
	 *
	 * @return the resolved absolute path of the specified argument if the
	 *         corresponding file/directory can be found (either within a
	 *         root, or as an absolute path, or as a relative path inside the
	 *         base path), or null if the file/directory cannot be found
	 */
	private String resolvePathWithRoots(String basepath, String arg, PathType type, boolean returnNative, boolean checkExists, int lineno, Token token) {
		LinkedHashSet<String> roots = new LinkedHashSet<>();
		// The order of calling the roots is important
		roots.addAll(BuildConfigManager.resolveSpecmanPathSources(project, new DummyInvocation(invocationState), this,
				IBuildConfigParserConstants.SpecmanPathSource.COMPILATION_ROOT,
				IBuildConfigParserConstants.SpecmanPathSource.PERSPEC_PATH,
				IBuildConfigParserConstants.SpecmanPathSource.SVR_PATH));
		for (String root : roots) {
			String ret = resolvePathInSet(root, arg, EnumSet.of(type), returnNative, checkExists, 0, token);
			if (ret != null) {
				return ret;
			}
		}
		return resolvePathInSet(basepath, arg, EnumSet.of(type), returnNative, checkExists, lineno, token);
	}

	private String resolvePathInSet(String basepath, String arg, EnumSet<PathType> types, boolean returnNative, boolean checkExists, int lineno, Token token) {
		return this.resolvePathInSet(basepath, arg, types, returnNative, checkExists, lineno, false, token);
	}

	private String resolvePathInSet(String basepath, String arg, EnumSet<PathType> types, boolean returnNative, boolean checkExists, int lineno, boolean reportInConfig, Token token) {
		String resolvedPath = returnNative ? arg : DVTUtilsCommon.INSTANCE.getCrossPlatformPath(arg);
		if (types == null || types.isEmpty()) {
			return resolvedPath;
		}

		// Despite its name, this flag records whether the argument was already absolute, not
		// whether the file exists.
		boolean exists = new File(resolvedPath).isAbsolute();
		if (!exists) {
			arg = basepath != null ? new File(basepath, resolvedPath).getAbsolutePath() : arg;
			resolvedPath = returnNative ? arg : DVTUtilsCommon.INSTANCE.getCrossPlatformPath(arg);
		}

		if (checkExists) {
			IFileInfo file = getFileInfo(resolvedPath);
			if (!file.exists()) {
				try {
					resolvedPath = new File(resolvedPath).getCanonicalFile().getAbsolutePath();
					file = getFileInfo(resolvedPath); // get the actual file path
				} catch (IOException e) {
					DVTLogger.INSTANCE.logError(e);
				}
			} else {
				// normalize the path
				resolvedPath = Path.fromOSString(resolvedPath).toOSString();
			}
			if (!file.exists()) {
				DVTProblem dvtProblem = reportProblem(lineno, "The specified location does not exist: " + resolvedPath.replace("/", File.separator), token);
				if (dvtProblem != null) {
					dvtProblem.setAttribute("QUICKFIX_ELEMENT_NAME", resolvedPath);
					dvtProblem.setAttribute("QUICKFIX_KIND", 39);
					// The syntax attribute names the build config file itself when reportInConfig
					// is set, otherwise the language guessed from the argument's file name.
					dvtProblem.setAttribute("LANGUAGE_SYNTAX_INFO", reportInConfig ? "BUILD_CONFIG_FILE"
							: getSyntaxForFile(arg).id);
					// The root paths are attached only when the argument was relative, so a quick
					// fix can offer the base path it was resolved against.
					if (!exists) {
						dvtProblem.setAttribute("BUILD_CONFIG_ROOT_PATHS", basepath);
					}
				}
				return null;
			}

			if (types.equals(EnumSet.of(PathType.DIR)) && file.exists() && !file.isDirectory()) {
				reportProblem(lineno, "Expected a directory but found a file: " + resolvedPath.replace("/", File.separator), token);
				return null;
			}

			if (types.equals(EnumSet.of(PathType.FILE)) && file.exists() && file.isDirectory()) {
				reportProblem(lineno, "Expected a file but found a directory: " + resolvedPath.replace("/", File.separator), token);
				return null;
			}
		}
		return resolvedPath;
	}

	/**
     * Expands a wildcard path that must be resolved as either a directory or a file.
     *
     * @param basedir the path to be used as starting point for relative normalized wildcard paths
     * @param path    the path to be expanded (can be relative to the basedir)
     * @param type the expected type, {@link PathType#DIR} or {@link PathType#FILE}
     * @param lineNo   the problem kind used when reporting problems
     * @param token    the token used for creating a problem; only used if reporting problems
     * @return a list containing all the matching absolute paths.
     */
	private List<String> expandWildcardPath(String basedir, String path, PathType type, int lineNo, Token token, boolean getFiles) {
		if (path.endsWith(File.separator)) {
			path = path.substring(0, path.length() - 1);
		}
		List<String> expandedPaths = new ArrayList<>();
		DirectoryScanner scanner = new DirectoryScanner();
		IPath normalizedPath = null;
		if (new Path(path).isAbsolute()) {
			normalizedPath = Path.fromOSString(path);
		} else {
			normalizedPath = Path.fromOSString(basedir).append(path);
		}
		// scan from the first segment holding a wildcard, or from the whole path if there is none
		for (int i = 0;; i++) {
			if (i >= normalizedPath.segmentCount() || normalizedPath.segment(i).contains("*") || normalizedPath.segment(i).contains("?")) {
				String base = normalizedPath.removeLastSegments(normalizedPath.segmentCount() - i).toOSString();
				// The base directory must exist before scanning; otherwise a problem has already
				// been reported and the empty list is returned.
				if (resolvePath(null, base, PathType.DIR, false, true, lineNo, token) == null) {
					return expandedPaths;
				}
				scanner.setBasedir(base);
				IPath pathToScan = normalizedPath.removeFirstSegments(i).setDevice(null);
				scanner.setIncludes(new String[] { pathToScan.toOSString() });
				// The directive value is in seconds, so it is scaled to milliseconds; a scan that
				// times out yields an empty list plus a warning.
				if (!TimeoutUtils.INSTANCE.runWithTimeout(getPathPatternTimeout() * 1000L, null, () -> {
					try {
						scanner.scan();
					} catch (Exception e) {
						DVTLogger.INSTANCE.logError(e);
					}
				})) {
					reportProblem(1, //
							"Timed out after " + getPathPatternTimeout() + " seconds while scanning wildcard path '" + path + "'.\n" //
									+ "Use +" + Directive.pathPatternTimeout.toString() + " directive to set timeout value."); //
					return expandedPaths;
				}
				// When getFiles is false only included files are collected and the type argument
				// is ignored.
				if (getFiles == false) {
					for (String dir : scanner.getIncludedFiles()) {
						// included paths are relative to the base
							expandedPaths.add(new File(base, dir).getAbsolutePath());
					}
					return expandedPaths;
				} else {
					if (type == PathType.FILE) {
						// sort the matched files with autoconfig
						int sortTimeout = getWildcardSortingTimeout();
						// Sorting runs only with autoconfig on and a positive timeout; a timeout
						// of 0 disables sorting and keeps the scanner's order.
						if (autoConfigEnabled && sortTimeout > 0) {
							DVTBuildConsoleRegistry.forProject(project).print("Sorting wildcard files: '" + normalizedPath + "' ...");
							List<IPath> files = Arrays.asList(scanner.getIncludedFiles()).stream().map(path1 -> {
								return new Path(new File(base, path1).getAbsolutePath());
							}).collect(Collectors.toList());

							// sorting with timeout
							if(TimeoutUtils.INSTANCE.runWithTimeout(sortTimeout * 1000L, null, () -> {
								try {
									AutoConfigParameters params = new AutoConfigParameters();
									params.invocation = invocationState != null ? invocationState.fParentInvocation : null;
									params.compilationRoot = new Path(base);
									params.extensionsMap = invocationState != null
											? groupExtensionsByLanguage(invocationState.fSyntaxForUnmapped, invocationState.fExtensionSyntax) : null;
											params.autoconfigDebugKind = EnumSet.of(AutoconfigDebugKind.SCAN);
											params.isWildcardSortingAutoconfig = true;
											AutoConfig.configureFiles(project, params, files);
								} catch (Exception e) {
									DVTLogger.INSTANCE.logError(e);
								}
							})) {
								// After a successful sort the list is read back, so it must be
								// reordered in place by AutoConfig.run.
								for ( IPath path1 : files ) {
									expandedPaths.add(path1.toOSString());
								}
							} else {
								reportProblem(2, // 
										"Timed out after " + sortTimeout + " seconds while sorting wildcard files: " //
												+ "'" + normalizedPath + "'\n" // 
												+ "Use +" + Directive.pathPatternSortingTimeout.toString() + " directive to set timeout value in seconds (0 to disable sorting).");
								// If sorting times out, the unsorted scan results are still
								// returned, with an info problem instead of a warning.
								for (String file : scanner.getIncludedFiles()) {
									// included paths are relative to the base
										expandedPaths.add(new File(base, file).getAbsolutePath());
								}
							}
						} else {
							for (String file : scanner.getIncludedFiles()) {
								// included paths are relative to the base
									expandedPaths.add(new File(base, file).getAbsolutePath());
							}
						}
					}
					if (type == PathType.DIR) {
						for (String dir : scanner.getIncludedDirectories()) {
							// included paths are relative to the base
								expandedPaths.add(new File(base, dir).getAbsolutePath());
						}
						return expandedPaths;
					}
				}
				return expandedPaths;
			}
		}
	}

    protected String resolveProjectPath(String arg) {
    	String ret = null;
    	// Returns null when there is no project or it has no location.
    	if (project != null) {
	        IPath location = project.getLocation();
	        if (location != null) {
	        	ret = location.append(arg).toOSString();
	        }
    	}
        return ret;
    }

	private String expandEnvVars(String line, boolean resolved, boolean useBlank) {
		SetEnvVarDirInfo info = expandEnvVarsWithInfo(line, "", resolved, useBlank);
		return info != null ? info.getValue() : null;
	}

	/**
	 * Replaces environment variables occurrences with their values.
	 *
	 * @return {@link SetEnvVarDirInfo} or null.
	 */
	private SetEnvVarDirInfo expandEnvVarsWithInfo(String line, String var, boolean resolved, boolean useBlank) {
		Matcher varMatcher = ENV_VAR_PATTERN.matcher(line);
		boolean transitiveVariable = false;
		if (varMatcher.find()) {
			StringBuffer sb = new StringBuffer();
			while (true) {
				String varName = null;
				// Get variable name.
				for (int i = 1; i <= varMatcher.groupCount(); i++) {
					varName = varMatcher.group(i);
					if (varName != null) {
						break;
					}
				}
				// Notes whether the line refers to the variable being defined, as in
				// "PATH=$PATH:x".
				if (varName != null && varName.equals(var)) {
					transitiveVariable = true;
				}
				String value = getenv(varName);
				if (value == null) {
					// In unresolved mode an undefined variable is a warning and aborts the
					// expansion with null.
					if (!resolved) {
						reportProblem(1, "System variable " + varName + " could not be resolved...");
						return null;
					}

					// When useBlank is false, an undefined variable's reference is left in the
					// text unchanged.
					if (useBlank) {
						varMatcher.appendReplacement(sb, "");
					}
				} else {
					// Values are quoted so '$' or '\' in them are copied literally instead of read
					// as group references.
					varMatcher.appendReplacement(sb, Matcher.quoteReplacement(value));
				}
				if (!varMatcher.find()) {
					break;
				}
			}
			varMatcher.appendTail(sb);
			line = sb.toString();
		}
		return new SetEnvVarDirInfo(line, transitiveVariable);
	}

	
	private static class CommandFileCall implements Serializable {

		private static final long serialVersionUID = 1L;

		String recur;
		String path;
		BuildConfigToken token;
		ToolCompat toolCompat;
		
		public CommandFileCall(String recur, String path, Token token, ToolCompat toolCompat) {
			super();
			this.recur = recur;
			this.path = path;
			this.token = (BuildConfigToken) token;
			this.toolCompat = toolCompat;
		}

		/**
		 * The -F, -f, -file and +dvt_include_build+ forms are accepted under every tool
		 * compatibility; -svr and -psf only when the calls were parsed in SVR mode.
		 */
		public boolean isCompatible() {
			if (recur.equals("-F") || recur.equals("-f") || recur.equals("-file")) {
				return true;
			}
			
			if (toolCompat == ToolCompat.SVR && ("-svr".equals(recur) || "-psf".equals(recur))) {
				return true;
			}
			
			if (recur.equals("+dvt_include_build+")) {
				return true;
			} 
			return false;
		}

		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			result = prime * result + ((path == null) ? 0 : path.hashCode());
			result = prime * result + ((recur == null) ? 0 : recur.hashCode());
			// The tool compatibility kind is left out of both hashCode and equals, so two calls
			// differing only in toolCompat count as duplicates.
			result = prime * result + ((token == null) ? 0 : token.hashCode());
			return result;
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj) {
				return true;
			}
			if (!(obj instanceof CommandFileCall)) {
				return false;
			}
			CommandFileCall other = (CommandFileCall) obj;
			if (path == null) {
				if (other.path != null) {
					return false;
				}
			} else if (!path.equals(other.path)) {
				return false;
			}
			if (recur == null) {
				if (other.recur != null) {
					return false;
				}
			} else if (!recur.equals(other.recur)) {
				return false;
			}
			if (token == null) {
				if (other.token != null) {
					return false;
				}
			} else if (!token.equals(other.token)) {
				return false;
			}
			return true;
		}

	}

	public String text;

	public static class DvtInit implements Serializable {

		private static final long serialVersionUID = 1L;
		
		public String errorMessage;
		public Deque<PathLine> pathStack;
		public BuildConfigToken token;
		public boolean isPrependInit;
		public ToolCompat toolCompat;
		public boolean isAuto;
		public boolean isQuesta;
		public boolean isXilinx;
		public boolean isAltera;
		public boolean isOsvvm;
		public LinkedHashSet<QuestaLibName> questaLibs;
		public LinkedHashSet<AlteraLibName> alteraLibs;
		public LinkedHashSet<XilinxLibName> xilinxLibs;
		public String simLogFilename;
		public boolean isUvvm;
		public boolean isFromSimLog;
		public String uvvmVvcLib;
		public boolean isUvvmVvc;
		public boolean isPrecompiledDbLoad;

		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			result = prime * result + ((alteraLibs == null) ? 0 : alteraLibs.hashCode());
			result = prime * result + ((errorMessage == null) ? 0 : errorMessage.hashCode());
			result = prime * result + (isAltera ? 1231 : 1237);
			result = prime * result + (isAuto ? 1231 : 1237);
			result = prime * result + (isFromSimLog ? 1231 : 1237);
			result = prime * result + (isOsvvm ? 1231 : 1237);
			result = prime * result + (isPrecompiledDbLoad ? 1231 : 1237);
			result = prime * result + (isPrependInit ? 1231 : 1237);
			result = prime * result + (isQuesta ? 1231 : 1237);
			result = prime * result + (isUvvm ? 1231 : 1237);
			result = prime * result + (isUvvmVvc ? 1231 : 1237);
			result = prime * result + (isXilinx ? 1231 : 1237);
			result = prime * result + ((pathStack == null) ? 0 : pathStack.hashCode());
			result = prime * result + ((questaLibs == null) ? 0 : questaLibs.hashCode());
			result = prime * result + ((simLogFilename == null) ? 0 : simLogFilename.hashCode());
			result = prime * result + ((token == null) ? 0 : token.hashCode());
			result = prime * result + ((toolCompat == null) ? 0 : toolCompat.hashCode());
			result = prime * result + ((uvvmVvcLib == null) ? 0 : uvvmVvcLib.hashCode());
			result = prime * result + ((xilinxLibs == null) ? 0 : xilinxLibs.hashCode());
			return result;
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj) {
				return true;
			}
			if (!(obj instanceof DvtInit)) {
				return false;
			}
			DvtInit other = (DvtInit) obj;
			if (alteraLibs == null) {
				if (other.alteraLibs != null) {
					return false;
				}
			} else if (!alteraLibs.equals(other.alteraLibs)) {
				return false;
			}
			if (errorMessage == null) {
				if (other.errorMessage != null) {
					return false;
				}
			} else if (!errorMessage.equals(other.errorMessage)) {
				return false;
			}
			if (isAltera != other.isAltera) {
				return false;
			}
			if (isAuto != other.isAuto) {
				return false;
			}
			if (isFromSimLog != other.isFromSimLog) {
				return false;
			}
			if (isOsvvm != other.isOsvvm) {
				return false;
			}
			if (isPrecompiledDbLoad != other.isPrecompiledDbLoad) {
				return false;
			}
			if (isPrependInit != other.isPrependInit) {
				return false;
			}
			if (isQuesta != other.isQuesta) {
				return false;
			}
			if (isUvvm != other.isUvvm) {
				return false;
			}
			if (isUvvmVvc != other.isUvvmVvc) {
				return false;
			}
			if (isXilinx != other.isXilinx) {
				return false;
			}
			// The path stacks are compared through compareDeques because ArrayDeque does not
			// override equals, whereas hashCode uses pathStack.hashCode(), which for ArrayDeque is
			// identity-based.
			if (!DVTUtilsCommon.compareDeques(pathStack, other.pathStack)) {
				return false;
			}
			if (questaLibs == null) {
				if (other.questaLibs != null) {
					return false;
				}
			} else if (!questaLibs.equals(other.questaLibs)) {
				return false;
			}
			if (simLogFilename == null) {
				if (other.simLogFilename != null) {
					return false;
				}
			} else if (!simLogFilename.equals(other.simLogFilename)) {
				return false;
			}
			if (token == null) {
				if (other.token != null) {
					return false;
				}
			} else if (!token.equals(other.token)) {
				return false;
			}
			if (toolCompat != other.toolCompat) {
				return false;
			}
			if (uvvmVvcLib == null) {
				if (other.uvvmVvcLib != null) {
					return false;
				}
			} else if (!uvvmVvcLib.equals(other.uvvmVvcLib)) {
				return false;
			}
			if (xilinxLibs == null) {
				if (other.xilinxLibs != null) {
					return false;
				}
			} else if (!xilinxLibs.equals(other.xilinxLibs)) {
				return false;
			}
			return true;
		}
		
	}
	
	public static class AutoConfigParameters implements Serializable {
		
		private static final long serialVersionUID = 1L;
		
		public List<String> autoconfigScanDirs;
		public EnumSet<AutoconfigDebugKind> autoconfigDebugKind;
		public Invocation invocation;
		public String initText;
		public String reuseText;
		public Set<String> defines;
		public String autoConfigFile;
		public int timeoutSeconds;
		public boolean isWildcardSortingAutoconfig = false;
		public transient IPath compilationRoot;
		public Map<LanguageKind, Set<String>> extensionsMap;
		public boolean hasPreviousInitXilinxInvocation;
		public transient BuildConfigLexer lexer;
		public int lexerMark; 

		private void writeObject(ObjectOutputStream o) throws IOException {
			o.defaultWriteObject();
			// compilationRoot is transient, so it is written by hand as a portable string after
			// the default fields; readObject must read it back in the same position. A null
			// compilationRoot would fail here on write.
			o.writeObject(compilationRoot.toPortableString());
		}

		private void readObject(ObjectInputStream o) throws IOException, ClassNotFoundException {
			o.defaultReadObject();
			// Restores the transient path from the portable string written by writeObject; the
			// lexer stays transient and comes back null after deserialization.
			compilationRoot = Path.fromPortableString((String) o.readObject());
		}

		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			result = prime * result + ((autoConfigFile == null) ? 0 : autoConfigFile.hashCode());
			result = prime * result + ((autoconfigDebugKind == null) ? 0 : autoconfigDebugKind.hashCode());
			result = prime * result + ((autoconfigScanDirs == null) ? 0 : autoconfigScanDirs.hashCode());
			result = prime * result + ((compilationRoot == null) ? 0 : compilationRoot.hashCode());
			result = prime * result + ((defines == null) ? 0 : defines.hashCode());
			result = prime * result + ((extensionsMap == null) ? 0 : extensionsMap.hashCode());
			result = prime * result + (hasPreviousInitXilinxInvocation ? 1231 : 1237);
			result = prime * result + ((initText == null) ? 0 : initText.hashCode());
			result = prime * result + ((invocation == null) ? 0 : invocation.hashCode());
			result = prime * result + (isWildcardSortingAutoconfig ? 1231 : 1237);
			// lexerMark takes part in equality, but the transient lexer does not, so two parameter
			// sets over different lexers at the same mark compare equal.
			result = prime * result + lexerMark;
			result = prime * result + ((reuseText == null) ? 0 : reuseText.hashCode());
			result = prime * result + timeoutSeconds;
			return result;
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj) {
				return true;
			}
			if (!(obj instanceof AutoConfigParameters)) {
				return false;
			}
			AutoConfigParameters other = (AutoConfigParameters) obj;
			if (autoConfigFile == null) {
				if (other.autoConfigFile != null) {
					return false;
				}
			} else if (!autoConfigFile.equals(other.autoConfigFile)) {
				return false;
			}
			if (autoconfigDebugKind == null) {
				if (other.autoconfigDebugKind != null) {
					return false;
				}
			} else if (!autoconfigDebugKind.equals(other.autoconfigDebugKind)) {
				return false;
			}
			if (autoconfigScanDirs == null) {
				if (other.autoconfigScanDirs != null) {
					return false;
				}
			} else if (!autoconfigScanDirs.equals(other.autoconfigScanDirs)) {
				return false;
			}
			if (compilationRoot == null) {
				if (other.compilationRoot != null) {
					return false;
				}
			} else if (!compilationRoot.equals(other.compilationRoot)) {
				return false;
			}
			if (defines == null) {
				if (other.defines != null) {
					return false;
				}
			} else if (!defines.equals(other.defines)) {
				return false;
			}
			if (extensionsMap == null) {
				if (other.extensionsMap != null) {
					return false;
				}
			} else if (!extensionsMap.equals(other.extensionsMap)) {
				return false;
			}
			if (hasPreviousInitXilinxInvocation != other.hasPreviousInitXilinxInvocation) {
				return false;
			}
			if (initText == null) {
				if (other.initText != null) {
					return false;
				}
			} else if (!initText.equals(other.initText)) {
				return false;
			}
			if (invocation == null) {
				if (other.invocation != null) {
					return false;
				}
			} else if (!invocation.getState().equals(other.invocation.getState())) {
				return false;
			}
			if (isWildcardSortingAutoconfig != other.isWildcardSortingAutoconfig) {
				return false;
			}
			if (lexerMark != other.lexerMark) {
				return false;
			}
			if (reuseText == null) {
				if (other.reuseText != null) {
					return false;
				}
			} else if (!reuseText.equals(other.reuseText)) {
				return false;
			}
			if (timeoutSeconds != other.timeoutSeconds) {
				return false;
			}
			return true;
		}
		
	}



	@Override
	public String getenv(String varname) {
		return resolveEnv(varname, true);
	}


	/**
	 * Variables defined through DVT take precedence over the system environment.
	 */
	public String resolveEnv(String varname, boolean resolveSystem) {
		// A variable defined through DVT wins even over one of the same name in the system
		// environment; only when no DVT definition exists is the system consulted, or the empty
		// string returned when resolveSystem is false.
		if (invocationState.fDVTDefinedEnvVariablesMap.get(varname) != null) {
			return invocationState.fDVTDefinedEnvVariablesMap.get(varname).value;
		}
		// With resolveSystem false an unknown name yields "" rather than null, so callers cannot
		// tell an unset variable from one defined as empty.
		return resolveSystem ? System.getenv(varname) : "";
	}
	
	
	private CommandFileCall findCommandFileCall(String val, Token token) {
		// Recurs are tried in the order getRecurs returns them and the first match wins, so a
		// shorter recur listed before a longer one sharing its prefix would take the match.
		for (String recur : buildConfigFile.getRecursives()) {
			// A recur matches only when the text continues past it and the next character is
			// whitespace, or when the recur itself ends in '+' and takes its argument glued on;
			// for example "-f a.f" yields recur "-f" and path "a.f", while "-fa.f" does not match
			// "-f".
			if (val.startsWith(recur) && val.length() > recur.length()
					&& (Character.isWhitespace(val.charAt(recur.length())) || recur.endsWith("+"))) {
				return new CommandFileCall(recur, val.substring(recur.length()).trim(), token, invocationState.fToolCompat);
			}
		}
		return null;
	}
	
	private String resolveUvmDir(String uvmTxt, Token tok) {
		if (uvmTxt == null) {
			return null;
		}
		uvmTxt = expandEnvVars(uvmTxt, true, false);
		if (uvmTxt == null) {
			return null;
		}
		// Resolution is relative to the root that accounts for -f nesting, not to the plain
		// compilation root.
		String resUvmTxt = resolvePath(getCompilationRootForMinusF(), uvmTxt, PathType.DIR, false, true, 2, tok);
		if (resUvmTxt == null) {
			return null;
		}
		IPath pres = Path.fromOSString(resUvmTxt);
		// Only a resolved directory whose last segment begins with "uvm" is accepted; any other
		// directory yields null, as do failures in environment expansion or path resolution.
		if (!pres.lastSegment().startsWith("uvm")) {
			return null;
		}
		return pres.toOSString();
	}

	private String getCompilationRootForMinusF() {
		return invocationState.fCompilationRootConsideringMinusF;
	}

	private String getCompilationRoot() {
		return invocationState.fCompilationRoot;
	}
	
	
	private int getWildcardSortingTimeout() {
		if (!invocationState.fDVTConfigsProperty.hasAttribute(Directive.pathPatternSortingTimeout.toString())) {
			return (Integer) Directive.pathPatternSortingTimeout.defaultValue;
		} else {
			return (Integer) invocationState.fDVTConfigsProperty.getAttribute(Directive.pathPatternSortingTimeout.toString());
		}
	}

	/**
	 * How a repeated directive is handled, by the ordinal of its repeat policy: 2 drops the repeat
	 * silently (the first value stays), 3 reports it; 0 lets the new value replace or add to the
	 * old one.
	 */
	private static int[] getRepeatPolicySwitchTable() {
		int[] table = new int[MultipleOccurencesStrategy.values().length];
		table[MultipleOccurencesStrategy.TAKE_FIRST.ordinal()] = 2;
		table[MultipleOccurencesStrategy.ERROR.ordinal()] = 3;
		return table;
	}

	@Override
	public void reportError(String message, int line) {
		reportProblem(1, message, pathLines.isEmpty() ? null : pathLines.peek().fPath, line);
	}

	@Override
	public DVTProblem createProblem(int severity, String message, String sourcePath, int sourceLine) {
		return reportProblem(severity, message, sourcePath, sourceLine);
	}

	private int getPathPatternTimeout() {
		if (!invocationState.fDVTConfigsProperty.hasAttribute(Directive.pathPatternTimeout.toString())) {
			// Falls back to the directive's default when the configuration has no explicit value;
			// both branches cast to Integer, so the attribute must hold an Integer.
			return (Integer) Directive.pathPatternTimeout.defaultValue;
		} else {
			return (Integer) invocationState.fDVTConfigsProperty.getAttribute(Directive.pathPatternTimeout.toString());
		}
	}


	private int getPathPatternSortingTimeout() {
		return (Integer) BuildConfigManager.getInvocationDirectiveValue(project, new DummyInvocation(invocationState), Directive.pathPatternSortingTimeout);
	}
	
	
	ToolCompat getToolCompat2() {
		return invocationState.fToolCompat;
	}
	
	/**
	 * Get a list of {@link BuildConfigProperty} with the {@link LanguageSyntax} matching the provided {@link LanguageKind}
	 */
	public static List<BuildConfigProperty> getPropertiesForLanguage(List<Invocation> invocations, LanguageKind language) {
		if ((invocations == null) || (invocations.isEmpty())) {
			return Collections.emptyList();
		} 
		
		List<BuildConfigProperty> filteredProperties = new ArrayList<>();
		
		for (Invocation inv : invocations) {
			for (BuildConfigProperty property : inv.getProperties()) {
				// A null language accepts every property, and properties without a language syntax
				// attribute are kept for any language.
				if (language != null
						&& property.hasAttribute("ATTRIBUTE_LANGUAGE_SYNTAX")
						&& ((LanguageSyntax) property.getAttribute("ATTRIBUTE_LANGUAGE_SYNTAX")).languageKind != language) {
					// If the caller has provided a language, but the property has a different language, we don't take it into consideration 
					continue;
				}
				
				filteredProperties.add(property);
			}
		}
		
		return filteredProperties;
	}


	
	private BuildConfigParser(boolean ignoreOverrides, boolean autoConfigEnabled, boolean dedupeArgs) {
		this.ignoreOverrides = ignoreOverrides;
		this.autoConfigEnabled = autoConfigEnabled;
		this.dedupeArgs = dedupeArgs;
		this.reportProblems = true;
	}
	

	public static void parseFile(BuildConfigFile buildConfigFile, boolean autoConfigEnabled) {
		new BuildConfigParser(BuildConfigManager.isIgnoreOverrides(), autoConfigEnabled, false).parseBuildConfig(buildConfigFile);
	}

	/**
	 * Parses the build configuration file into its invocations (kept in the file's cache).
	 * 
	 * @param computeElaborationData whether the caller needs the data used by elaboration
	 * @param force parse even if the file was parsed already
	 */
	public static void parse(BuildConfigFile buildConfigFile, boolean computeElaborationData, boolean force) {
		if (!force && buildConfigFile.getCachedInfo() != null) {
			return;
		}
		parseFile(buildConfigFile, true);
	}

	/**
	 * @return a parser holding the state of the first invocation of the file, or null if the file
	 *         has none
	 */
	public static BuildConfigParser parseWithState(BuildConfigFile buildConfigFile, boolean computeElaborationData) {
		return parseForState(buildConfigFile);
	}

	static BuildConfigParser parseForState(BuildConfigFile buildConfigFile) {
		BuildConfigParser parser = new BuildConfigParser(BuildConfigManager.isIgnoreOverrides(), true, true);
		parser.parseBuildConfig(buildConfigFile);

		// No parsed invocation means there is no state to expose, so null is returned instead of a
		// parser.
		if (parser.invocations == null || parser.invocations.isEmpty()) {
			return null;
		}

		//Try to get the InvocationState from the first block that is parsed
		parser.invocationState = parser.invocations.get(0).getState();

		return parser;
	}

	
	@Override
	public void addCommentLine(String command, int lineNo) {
		// Comment lines go to whichever file is on top of the path stack; the stack must be
		// non-empty while lexing, as peek on an empty deque returns null.
		ArrayList<Integer> commands = pathLines.peek().commentLines.get(command);
		if (commands == null) {
			commands = new ArrayList<>();
			pathLines.peek().commentLines.put(command, commands);
		}
		commands.add(lineNo);

	}

	
	/**
	 * Casting to the inferred type variable lets a checked exception escape without a throws
	 * clause; the declared return type lets callers write "throw sneakyThrow(e)" though the method
	 * never returns.
	 */
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable e) throws T {
		throw (T) e;
	}


    public boolean flag;

    /**
     * State of one build config invocation.
     */
    public static class InvocationState implements Serializable {

        /** The library name the invocation was saved under in a precompiled database, or null. */
        public String fPrecompiledLibrary;

        /** The invocation library (-work), as chosen when the invocation was finished; "work" when none was given. */
        public String getLibName() {
            return fLibrary != null ? fLibrary : workLibName;
        }


        private static final long serialVersionUID = 1L;

        /**
         * The compatibility mode for this {@link InvocationState}.
         */
        public ToolCompat fToolCompat;

        /**
         * Auto-config specific parameters.
         */
        public AutoConfigParameters fACParameters;

        /**
         * SimLog specific parameters.
         */
        public SimLogConfigParameters fSimLogParameters;

        /**
         * The dvt-initialize value and property associated with the invocation.
         */
        public DvtInit fDvtInit;

        /**
         * The cflags of this invocation.
         */
        public Cflags fCflags = new Cflags();

        /**
         * Enable (report) or not (disable, do not report) unknown directive warnings.
         */
        public boolean fEnableUnknownDirectiveWarnings;

        /**
         * MinTypMax property if any.
         */
        public MinTypMax fMinTypMax;

        /**
         * The DVT configs property.
         */
        public BuildConfigProperty fDVTConfigsProperty = new BuildConfigProperty(11, null, null);

        /**
         * The compilation root.
         */
        public String fCompilationRoot;

        /**
         * The sv root for so files
         */
        public String fSvRootForSo;

        /**
         * The compilation root, taking -f paths into account.
         */
        public String fCompilationRootConsideringMinusF;

        /**
         * The line number (in the file) where the invocation started.
         */
        public int fStartLine;
        /**
         * The offset (in the file) where the invocation started.
         */
        public int fStartOffset;
        /**
         * The file (full path) where the invocation started.
         */
        public String fStartFile;
        /**
         * The line number (in the file) where the invocation stopped.
         */
        public int fEndLine;
        /**
         * The offset (in the file) where the invocation stopped.
         */
        public int fEndOffset;
        /**
         * The file (full path) where the invocation stopped.
         */
        public String fEndFile;

        /**
         * The kind of invocation.
         */
        public InvocationKind fKind = InvocationKind.REGULAR;

        /**
         * The syntax used for files whose extension is not mapped.
         */
        public LanguageSyntax fSyntaxForUnmapped;

        /**
         * The map for file sources.
         */
        public Map<String, CdtFileType> fCdtFileTypeMap;

        /**
         * The language syntax for each file extension.
         **/
        public Map<String, LanguageSyntax> fExtensionSyntax;

        /**
         * Copied from the tool compat in the constructor.
         */
        public boolean fIncludedObeysExtension;

        /**
         * The ams mode for this invocation
         */
        public AmsMode fAmsMode;

        /**
         * Whether AMS is used.
         */
        public boolean fUsesAms;

        /**
         * Transient, so it is not serialized. After deserialization this set is null, because
         * field initializers do not run for Serializable classes.
         */
        public transient Set<String> fOncePerInvocation = new HashSet<>();

        /**
         * Transient, so it is null after deserialization until it is set again.
         */
        public transient IProject fProject;

        /** The command files called from this invocation. */
        public Map<String, CommandFileCall> fCommandFiles = new HashMap<>();

        /** The parent invocation (if any). */
        public Invocation fParentInvocation;

        /**
         * The string representing the invocation.
         */
        public String invocationString;

        /**
         * Invocation number.
         */
        public int invocationNumber;

        /**
         * The IUS and Questa override sets and maps start empty for every invocation.
         */
        public HashSet<String> fIusExtensionOverrides = new HashSet<>();

        public HashSet<String> fQuestaExtensionOverrides = new HashSet<>();

        public HashMap<EnumSet<LanguageSyntax>, LanguageSyntax> fQuestaForceSyntaxForLanguage = new HashMap<>();

        /**
         * Forced syntax for each language.
         */
        public EnumMap<LanguageKind, String> fIusForceSyntaxForLanguage = new EnumMap<>(LanguageKind.class);
        public String fLibrary = null;

        public boolean fQuestaSvFlagSpecified;

        /**
         * The dvt defined environment variables.
         */
        public Map<String, Definition> fDVTDefinedEnvVariablesMap = new HashMap<>();
        /**
         * The dvt defined environment variables that can form the auto link roots.
         */
        public Map<String, String> fDVTDefinedVarAutoLinkRootsMap = new HashMap<>();

        /**
         * The build config properties.
         */
        public List<BuildConfigProperty> fProperties = new ArrayList<>();

        /**
         * Problems collected for this invocation.
         */
        public List<DVTProblem> fProblems = new ArrayList<>();

        /**
         * Stays null until assigned.
         */
        public String fCuname;

        /** Filter of files to skip at compile time. */
        public SkipCompileFilter fSkipCompileFilter;

        /**
         * Parameters overridden from the build config.
         */
        public HashMap<ElementPath, ELBuildConfigOverriddenParameter> fBuildConfigOverriddenParameters = new HashMap<>();

        /**
         * Shallow compile filter.
         */
        public ShallowCompileFilter fShallowCompileFilter = new ShallowCompileFilter();
        /**
         * Shallow compile modes.
         */
        public Set<ShallowCompileMode> fShallowCompileMode = EnumSet.noneOf(ShallowCompileMode.class);

        /**
         * Whether encrypted code can be assumed to be auto closed.
         */
        public EncryptedCodeAutoFilter fEncryptedCodeAutoCloseFilter;
        /**
         * Whether encrypted code can be assumed to be simple defines.
         */
        public EncryptedCodeAutoFilter fEncryptedCodeAutoDefineFilter;
        /**
         * Whether encrypted modules can be assumed to be simple defines.
         */
        public EncryptedCodeAutoDefineByNameFilter fEncryptedCodeAutoDefineByNameFilter;

        /**
         * What will be skipped at elaboration
         */
        public ElaborationSkipModuleFilter fElaborationSkipModuleFilter = new ElaborationSkipModuleFilter();
        /**
         * The skip-path and skip-instance filters go with the skip-module filter above and
         * together decide what elaboration skips.
         */
        public ElaborationSkipPathFilter fElaborationSkipPathFilter = new ElaborationSkipPathFilter();
        public ElaborationSkipInstanceFilter fElaborationSkipInstanceFilter = new ElaborationSkipInstanceFilter();
        /**
         * What will be black boxed at elaboration
         */
        public ElaborationSkipModuleFilter fElaborationBBoxModuleFilter = new ElaborationSkipModuleFilter();
        /**
         * The black-box path and instance counterparts of the filter above.
         */
        public ElaborationSkipPathFilter fElaborationBBoxPathFilter = new ElaborationSkipPathFilter();
        public ElaborationSkipInstanceFilter fElaborationBBoxInstanceFilter = new ElaborationSkipInstanceFilter();

        public IncrementalProfilingWrapper fIncrementalProfileWrapper = new IncrementalProfilingWrapper();

        public String fQuestaCompiledUvmLib;

        /**
         * The constructor fills this with an empty map for every ToolCompat value, so get(compat)
         * never returns null for a valid compat.
         */
        public EnumMap<ToolCompat, HashMap<String, MinusXVMSpecification>> fMinusXvmSpecifications = new EnumMap<>(ToolCompat.class);
        /**
         * A deque of -work specifications, empty at start.
         */
        public ArrayDeque<MinusWorkSpecification> fMinusWorkSpecifications = new ArrayDeque<>();

        public List<String> fDashfPaths = new ArrayList<>();

        public List<File> fExtraWaivers = new ArrayList<>();

        public boolean fHasEFiles;

        public DVTPowerFormatBCInfo fPowerFormatBCInfo;

        public List<String> fVlogIrunPkgSearches = new ArrayList<>();

        public List<String> fVlogLiblists = new ArrayList<>();

        public boolean fIrunRnmTech;

        /**
         * Stays null until assigned. No default state is chosen here.
         */
        public InvocationPrecompiledState fPrecompiledState;

        /**
         * Private and kept per invocation. It starts empty.
         */
        private Set<StringMatcher> fSkippedDirectiveFilters = new HashSet<>();

        /**
         * Taken as given from the constructor argument, which may be null.
         */
        private Map<String, Integer> fUserSpecifiedDirectiveNofArgs;

        /**
         * Transient like fProject, so it is null after deserialization.
         */
        public transient BuildConfigParser fParser;

        /**
         * Builds the state for one invocation. The start location comes from the invocation token
         * when there is one. Without a token it comes from the parent invocation, and without
         * either it is the start of the build config file at line 0, offset 0. invocationNumber is
         * set only in the token case.
         */
        public InvocationState(
                BuildConfigParser parser,
                ToolCompat toolCompat,
                Invocation parentInvocation,
                Token invocation,
                Deque<Invocation> invocationStack,
                List<Invocation> invocationStateStack,
                IProject project,
                BuildConfigFile bcFile,
                String xrunRoot,
                Map<String, Integer> userSpecifiedDirectiveNofArgs) {
            fProject = project;
            fUserSpecifiedDirectiveNofArgs = userSpecifiedDirectiveNofArgs;
            if (invocation != null) {
                this.fStartFile = invocation.getFilename();
                this.fStartLine = invocation.getLine();
                this.fStartOffset = BuildConfigToken.offsetOf(invocation);
                invocationString = invocation.getText();
                // The number is the count of invocations already on the state stack. With three
                // states already recorded, this invocation gets number 3.
                invocationNumber = invocationStateStack.size();
            } else if (parentInvocation != null) {
                this.fStartFile = parentInvocation.getFilename();
                this.fStartLine = parentInvocation.getLine();
                // The parent's line and file come from the Invocation itself, but the offset comes
                // from its state, so the parent's state must already be built.
                this.fStartOffset = parentInvocation.getState().fStartOffset;
            } else {
                this.fStartFile = bcFile.getPath();
                this.fStartLine = 0;
                this.fStartOffset = 0;
            }
            // The parent is the head of the invocation stack, taken with peek without removing it.
            // On an empty stack fParentInvocation stays null even when parentInvocation was
            // passed.
            if (!invocationStack.isEmpty()) {
                this.fParentInvocation = invocationStack.peek();
            }

            this.fToolCompat = toolCompat;
            // The token is cast even when it is null. A null token is stored as a null attribute
            // token. A non-null token must be a BuildConfigToken.
            this.fDVTConfigsProperty.setAttribute("ATTRIBUTE_TOKEN", (BuildConfigToken) invocation);
            // These predefined variables need parser.project to be non-null. Each one records the
            // invocation start file and line as its definition site.
            fDVTDefinedEnvVariablesMap.put("DVT_PROJECT_LOC", new Definition(
                    parser.project.getLocation().toOSString(), fStartFile, fStartLine));
            // DVT_COMPILATION_ROOT starts out as the project location, the same value as
            // DVT_PROJECT_LOC.
            fDVTDefinedEnvVariablesMap.put("DVT_COMPILATION_ROOT", new Definition(
                    parser.project.getLocation().toOSString(), fStartFile, fStartLine));
            // For a project at /work/p this gives /work/p/dvt.data, joined with the platform
            // separator.
            fDVTDefinedEnvVariablesMap.put("DVT_DATA", new Definition(Paths.get(parser.project.getLocation().toOSString(), "dvt.data").toString(), fStartFile, fStartLine));

            // When the xrun root is known, add _XRUNROOT_ to the DVT defined environment variables.
            if (IUS_TOOLS.contains(toolCompat) && xrunRoot != null) {
                // With xrunRoot /opt/xrun this defines _XRUNROOT_ as /opt/xrun/tools in OS form.
                // For non-IUS tools, or when no root is known, the variable is not defined at all.
                fDVTDefinedEnvVariablesMap.put("_XRUNROOT_",
                        new Definition(Path.fromOSString(xrunRoot).append("tools").toOSString(), fStartFile, fStartLine));
            }

            // The syntax settings come from the tool compat, so toolCompat must not be null here.
            this.fExtensionSyntax = this.fToolCompat.getExtensionSyntaxCopy();
            this.fIncludedObeysExtension = this.fToolCompat.isIncludedObeysExtension();
            this.fSyntaxForUnmapped = this.fToolCompat.getDefaultSyntax();

            // These filters are bound to the project, so they are built only after fProject is
            // set.
            fSkipCompileFilter = new SkipCompileFilter(fProject);
            fEncryptedCodeAutoCloseFilter = new EncryptedCodeAutoFilter(fProject);
            fEncryptedCodeAutoDefineFilter = new EncryptedCodeAutoFilter(fProject);
            fEncryptedCodeAutoDefineByNameFilter = new EncryptedCodeAutoDefineByNameFilter(fProject);

            for (ToolCompat c : ToolCompat.values()) {
                fMinusXvmSpecifications.put(c, new HashMap<String, MinusXVMSpecification>());
            }

            // Runs last, after every field above has been set, so it can see the start location,
            // the predefined variables, the per-tool maps and the parent invocation.
            initialize(parentInvocation);
        }

        /**
         * The hash combines most configuration fields, with null fields counted as 0 and booleans
         * as 1231 or 1237, the same values Boolean.hashCode uses. The transient fields, location
         * fields, kind-specific counters and fProblems are not part of it. Because the mutable
         * collections are included, the value changes as parsing adds to them, so a state used as
         * a hash key must not be modified while it is stored.
         */
        @Override
        public int hashCode() {
            final int prime = 31;
            int result = 1;
            result = prime * result + ((fACParameters == null) ? 0 : fACParameters.hashCode());
            result = prime * result + ((fAmsMode == null) ? 0 : fAmsMode.hashCode());
            result = prime * result
                    + ((fBuildConfigOverriddenParameters == null) ? 0 : fBuildConfigOverriddenParameters.hashCode());
            result = prime * result + ((fCdtFileTypeMap == null) ? 0 : fCdtFileTypeMap.hashCode());
            result = prime * result + ((fCflags == null) ? 0 : fCflags.hashCode());
            result = prime * result + ((fCommandFiles == null) ? 0 : fCommandFiles.hashCode());
            result = prime * result + ((fCompilationRoot == null) ? 0 : fCompilationRoot.hashCode());
            result = prime * result +
                    ((fCompilationRootConsideringMinusF == null) ? 0 : fCompilationRootConsideringMinusF.hashCode());
            result = prime * result + ((fCuname == null) ? 0 : fCuname.hashCode());
            result = prime * result + ((fDVTConfigsProperty == null) ? 0 : fDVTConfigsProperty.hashCode());
            result = prime * result
                    + ((fDVTDefinedEnvVariablesMap == null) ? 0 : fDVTDefinedEnvVariablesMap.hashCode());
            result = prime * result
                    + ((fDVTDefinedVarAutoLinkRootsMap == null) ? 0 : fDVTDefinedVarAutoLinkRootsMap.hashCode());
            result = prime * result + ((fDashfPaths == null) ? 0 : fDashfPaths.hashCode());
            result = prime * result + ((fDvtInit == null) ? 0 : fDvtInit.hashCode());

            result = prime * result + ((fElaborationBBoxInstanceFilter == null) ? 0 : fElaborationBBoxInstanceFilter.hashCode());
            result = prime * result + ((fElaborationBBoxModuleFilter == null) ? 0 : fElaborationBBoxModuleFilter.hashCode());
            result = prime * result + ((fElaborationBBoxPathFilter == null) ? 0 : fElaborationBBoxPathFilter.hashCode());
            result = prime * result + ((fElaborationSkipInstanceFilter == null) ? 0 : fElaborationSkipInstanceFilter.hashCode());
            result = prime * result + ((fElaborationSkipModuleFilter == null) ? 0 : fElaborationSkipModuleFilter.hashCode());
            result = prime * result + ((fElaborationSkipPathFilter == null) ? 0 : fElaborationSkipPathFilter.hashCode());

            // Booleans add 1231 for true and 1237 for false, so flipping one flag changes the
            // result.
            result = prime * result + (fEnableUnknownDirectiveWarnings ? 1231 : 1237);
            result = prime * result
                    + ((fEncryptedCodeAutoCloseFilter == null) ? 0 : fEncryptedCodeAutoCloseFilter.hashCode());
            result = prime * result
                    + ((fEncryptedCodeAutoDefineByNameFilter == null) ? 0 : fEncryptedCodeAutoDefineByNameFilter.hashCode());
            result = prime * result
                    + ((fEncryptedCodeAutoDefineFilter == null) ? 0 : fEncryptedCodeAutoDefineFilter.hashCode());
            result = prime * result + ((fExtensionSyntax == null) ? 0 : fExtensionSyntax.hashCode());
            result = prime * result + ((fExtraWaivers == null) ? 0 : fExtraWaivers.hashCode());
            result = prime * result + (fHasEFiles ? 1231 : 1237);
            result = prime * result + (fIncludedObeysExtension ? 1231 : 1237);
            result = prime * result + ((fIncrementalProfileWrapper == null) ? 0 : fIncrementalProfileWrapper.hashCode());
            result = prime * result + (fIrunRnmTech ? 1231 : 1237);
            result = prime * result
                    + ((fIusExtensionOverrides == null) ? 0 : fIusExtensionOverrides.hashCode());
            result = prime * result
                    + ((fIusForceSyntaxForLanguage == null) ? 0 : fIusForceSyntaxForLanguage.hashCode());
            result = prime * result + ((fKind == null) ? 0 : fKind.hashCode());
            result = prime * result + ((fLibrary == null) ? 0 : fLibrary.hashCode());
            result = prime * result + ((fMinTypMax == null) ? 0 : fMinTypMax.hashCode());
            result = prime * result
                    + ((fMinusWorkSpecifications == null) ? 0 : fMinusWorkSpecifications.hashCode());
            result = prime * result + ((fPowerFormatBCInfo == null) ? 0 : fPowerFormatBCInfo.hashCode());
            result = prime * result
                    + ((fProperties == null) ? 0 : fProperties.hashCode());
            result = prime * result
                    + ((fQuestaCompiledUvmLib == null) ? 0 : fQuestaCompiledUvmLib.hashCode());
            result = prime * result
                    + ((fQuestaExtensionOverrides == null) ? 0 : fQuestaExtensionOverrides.hashCode());
            result = prime * result
                    + ((fQuestaForceSyntaxForLanguage == null) ? 0 : fQuestaForceSyntaxForLanguage.hashCode());
            result = prime * result + (fQuestaSvFlagSpecified ? 1231 : 1237);
            result = prime * result
                    + ((fShallowCompileFilter == null) ? 0 : fShallowCompileFilter.hashCode());
            result = prime * result + ((fSimLogParameters == null) ? 0 : fSimLogParameters.hashCode());
            result = prime * result + ((fSkipCompileFilter == null) ? 0 : fSkipCompileFilter.hashCode());
            result = prime * result + ((fSkippedDirectiveFilters == null) ? 0 : fSkippedDirectiveFilters.hashCode());
            result = prime * result + ((fSvRootForSo == null) ? 0 : fSvRootForSo.hashCode());
            result = prime * result + ((fSyntaxForUnmapped == null) ? 0 : fSyntaxForUnmapped.hashCode());
            result = prime * result + ((fToolCompat == null) ? 0 : fToolCompat.hashCode());
            result = prime * result + ((fUserSpecifiedDirectiveNofArgs == null) ? 0 : fUserSpecifiedDirectiveNofArgs.hashCode());
            result = prime * result + (fUsesAms ? 1231 : 1237);
            // EnumMap hashing combines the hashes of its entries, so adding a specification for
            // any compat changes this term.
            result = prime * result + ((fMinusXvmSpecifications == null) ? 0 : fMinusXvmSpecifications.hashCode());
            result = prime * result
                    + ((fVlogIrunPkgSearches == null) ? 0 : fVlogIrunPkgSearches.hashCode());
            result = prime * result + ((fVlogLiblists == null) ? 0 : fVlogLiblists.hashCode());
            return result;
        }


		/**
		 * Compares configuration fields only. fProject, fParentInvocation, the invocation number
		 * and the start and end positions are left out, so the same configuration at different
		 * places in a file compares equal. fMinusWorkSpecifications goes through
		 * DVTUtilsCommon.compareDeques because ArrayDeque does not override equals.
		 */
		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (!(obj instanceof InvocationState))
				return false;
			InvocationState other = (InvocationState) obj;
			if (this.fACParameters == null) {
				if (other.fACParameters != null)
					return false;
			} else if (!this.fACParameters.equals(other.fACParameters))
				return false;
			if (this.fAmsMode != other.fAmsMode)
				return false;
			if (this.fBuildConfigOverriddenParameters == null) {
				if (other.fBuildConfigOverriddenParameters != null)
					return false;
			} else if (!this.fBuildConfigOverriddenParameters.equals(other.fBuildConfigOverriddenParameters))
				return false;
			if (this.fCdtFileTypeMap == null) {
				if (other.fCdtFileTypeMap != null)
					return false;
			} else if (!this.fCdtFileTypeMap.equals(other.fCdtFileTypeMap))
				return false;
			if (this.fCflags == null) {
				if (other.fCflags != null)
					return false;
			} else if (!this.fCflags.equals(other.fCflags))
				return false;
			if (this.fCommandFiles == null) {
				if (other.fCommandFiles != null)
					return false;
			} else if (!this.fCommandFiles.equals(other.fCommandFiles))
				return false;
			if (this.fCompilationRoot == null) {
				if (other.fCompilationRoot != null)
					return false;
			} else if (!this.fCompilationRoot.equals(other.fCompilationRoot))
				return false;
			if (this.fCompilationRootConsideringMinusF == null) {
				if (other.fCompilationRootConsideringMinusF != null)
					return false;
			} else if (!this.fCompilationRootConsideringMinusF.equals(other.fCompilationRootConsideringMinusF))
				return false;
			if (this.fCuname == null) {
				if (other.fCuname != null)
					return false;
			} else if (!this.fCuname.equals(other.fCuname))
				return false;
			if (this.fDVTConfigsProperty == null) {
				if (other.fDVTConfigsProperty != null)
					return false;
			} else if (!this.fDVTConfigsProperty.equals(other.fDVTConfigsProperty))
				return false;
			if (this.fDVTDefinedEnvVariablesMap == null) {
				if (other.fDVTDefinedEnvVariablesMap != null)
					return false;
			} else if (!this.fDVTDefinedEnvVariablesMap.equals(other.fDVTDefinedEnvVariablesMap))
				return false;
			if (this.fDVTDefinedVarAutoLinkRootsMap == null) {
				if (other.fDVTDefinedVarAutoLinkRootsMap != null)
					return false;
			} else if (!this.fDVTDefinedVarAutoLinkRootsMap.equals(other.fDVTDefinedVarAutoLinkRootsMap))
				return false;
			if (this.fDashfPaths == null) {
				if (other.fDashfPaths != null)
					return false;
			} else if (!this.fDashfPaths.equals(other.fDashfPaths))
				return false;
			if (this.fDvtInit == null) {
				if (other.fDvtInit != null)
					return false;
			} else if (!this.fDvtInit.equals(other.fDvtInit))
				return false;
			if (this.fElaborationBBoxInstanceFilter == null) {
				if (other.fElaborationBBoxInstanceFilter != null)
					return false;
			} else if (!this.fElaborationBBoxInstanceFilter.equals(other.fElaborationBBoxInstanceFilter))
				return false;
			if (this.fElaborationBBoxModuleFilter == null) {
				if (other.fElaborationBBoxModuleFilter != null)
					return false;
			} else if (!this.fElaborationBBoxModuleFilter.equals(other.fElaborationBBoxModuleFilter))
				return false;
			if (this.fElaborationBBoxPathFilter == null) {
				if (other.fElaborationBBoxPathFilter != null)
					return false;
			} else if (!this.fElaborationBBoxPathFilter.equals(other.fElaborationBBoxPathFilter))
				return false;
			if (this.fElaborationSkipInstanceFilter == null) {
				if (other.fElaborationSkipInstanceFilter != null)
					return false;
			} else if (!this.fElaborationSkipInstanceFilter.equals(other.fElaborationSkipInstanceFilter))
				return false;
			if (this.fElaborationSkipModuleFilter == null) {
				if (other.fElaborationSkipModuleFilter != null)
					return false;
			} else if (!this.fElaborationSkipModuleFilter.equals(other.fElaborationSkipModuleFilter))
				return false;
			if (this.fElaborationSkipPathFilter == null) {
				if (other.fElaborationSkipPathFilter != null)
					return false;
			} else if (!this.fElaborationSkipPathFilter.equals(other.fElaborationSkipPathFilter))
				return false;
			if (this.fEnableUnknownDirectiveWarnings != other.fEnableUnknownDirectiveWarnings)
				return false;
			if (this.fEncryptedCodeAutoCloseFilter == null) {
				if (other.fEncryptedCodeAutoCloseFilter != null)
					return false;
			} else if (!this.fEncryptedCodeAutoCloseFilter.equals(other.fEncryptedCodeAutoCloseFilter))
				return false;
			if (this.fEncryptedCodeAutoDefineByNameFilter == null) {
				if (other.fEncryptedCodeAutoDefineByNameFilter != null)
					return false;
			} else if (!this.fEncryptedCodeAutoDefineByNameFilter
							.equals(other.fEncryptedCodeAutoDefineByNameFilter))
				return false;
			if (this.fEncryptedCodeAutoDefineFilter == null) {
				if (other.fEncryptedCodeAutoDefineFilter != null)
					return false;
			} else if (!this.fEncryptedCodeAutoDefineFilter.equals(other.fEncryptedCodeAutoDefineFilter))
				return false;
			if (this.fExtensionSyntax == null) {
				if (other.fExtensionSyntax != null)
					return false;
			} else if (!this.fExtensionSyntax.equals(other.fExtensionSyntax))
				return false;
			if (this.fExtraWaivers == null) {
				if (other.fExtraWaivers != null)
					return false;
			} else if (!this.fExtraWaivers.equals(other.fExtraWaivers))
				return false;
			if (this.fHasEFiles != other.fHasEFiles)
				return false;
			if (this.fIncludedObeysExtension != other.fIncludedObeysExtension)
				return false;
			if (this.fIncrementalProfileWrapper == null) {
				if (other.fIncrementalProfileWrapper != null)
					return false;
			} else if (!this.fIncrementalProfileWrapper.equals(other.fIncrementalProfileWrapper))
				return false;
			if (this.fIrunRnmTech != other.fIrunRnmTech)
				return false;
			if (this.fIusExtensionOverrides == null) {
				if (other.fIusExtensionOverrides != null)
					return false;
			} else if (!this.fIusExtensionOverrides.equals(other.fIusExtensionOverrides))
				return false;
			if (this.fIusForceSyntaxForLanguage == null) {
				if (other.fIusForceSyntaxForLanguage != null)
					return false;
			} else if (!this.fIusForceSyntaxForLanguage.equals(other.fIusForceSyntaxForLanguage))
				return false;
			if (this.fKind != other.fKind)
				return false;
			if (this.fLibrary == null) {
				if (other.fLibrary != null)
					return false;
			} else if (!this.fLibrary.equals(other.fLibrary))
				return false;
			// Enum and primitive fields are compared by identity. This also covers fAmsMode,
			// fKind, fSyntaxForUnmapped and fToolCompat.
			if (this.fMinTypMax != other.fMinTypMax)
				return false;
			if (this.fMinusWorkSpecifications == null) {
				if (other.fMinusWorkSpecifications != null)
					return false;
			} else if (!DVTUtilsCommon.compareDeques(this.fMinusWorkSpecifications, other.fMinusWorkSpecifications))
				return false;
			if (this.fPowerFormatBCInfo == null) {
				if (other.fPowerFormatBCInfo != null)
					return false;
			} else if (!this.fPowerFormatBCInfo.equals(other.fPowerFormatBCInfo))
				return false;
			if (this.fProperties == null) {
				if (other.fProperties != null)
					return false;
			} else if (!this.fProperties.equals(other.fProperties))
				return false;
			if (this.fQuestaCompiledUvmLib == null) {
				if (other.fQuestaCompiledUvmLib != null)
					return false;
			} else if (!this.fQuestaCompiledUvmLib.equals(other.fQuestaCompiledUvmLib))
				return false;
			if (this.fQuestaExtensionOverrides == null) {
				if (other.fQuestaExtensionOverrides != null)
					return false;
			} else if (!this.fQuestaExtensionOverrides.equals(other.fQuestaExtensionOverrides))
				return false;
			if (this.fQuestaForceSyntaxForLanguage == null) {
				if (other.fQuestaForceSyntaxForLanguage != null)
					return false;
			} else if (!this.fQuestaForceSyntaxForLanguage.equals(other.fQuestaForceSyntaxForLanguage))
				return false;
			if (this.fQuestaSvFlagSpecified != other.fQuestaSvFlagSpecified)
				return false;
			if (this.fShallowCompileFilter == null) {
				if (other.fShallowCompileFilter != null)
					return false;
			} else if (!this.fShallowCompileFilter.equals(other.fShallowCompileFilter))
				return false;
			if (this.fSimLogParameters == null) {
				if (other.fSimLogParameters != null)
					return false;
			} else if (!this.fSimLogParameters.equals(other.fSimLogParameters))
				return false;
			if (this.fSkipCompileFilter == null) {
				if (other.fSkipCompileFilter != null)
					return false;
			} else if (!this.fSkipCompileFilter.equals(other.fSkipCompileFilter))
				return false;
			if (this.fSkippedDirectiveFilters == null) {
				if (other.fSkippedDirectiveFilters != null)
					return false;
			} else if (!this.fSkippedDirectiveFilters.equals(other.fSkippedDirectiveFilters))
				return false;
			if (this.fSvRootForSo == null) {
				if (other.fSvRootForSo != null)
					return false;
			} else if (!this.fSvRootForSo.equals(other.fSvRootForSo))
				return false;
			if (this.fSyntaxForUnmapped != other.fSyntaxForUnmapped)
				return false;
			if (this.fToolCompat != other.fToolCompat)
				return false;
			if (this.fUserSpecifiedDirectiveNofArgs == null) {
				if (other.fUserSpecifiedDirectiveNofArgs != null)
					return false;
			} else if (!this.fUserSpecifiedDirectiveNofArgs.equals(other.fUserSpecifiedDirectiveNofArgs))
				return false;
			if (this.fUsesAms != other.fUsesAms)
				return false;
			if (this.fMinusXvmSpecifications == null) {
				if (other.fMinusXvmSpecifications != null)
					return false;
			} else if (!this.fMinusXvmSpecifications.equals(other.fMinusXvmSpecifications))
				return false;
			if (this.fVlogIrunPkgSearches == null) {
				if (other.fVlogIrunPkgSearches != null)
					return false;
			} else if (!this.fVlogIrunPkgSearches.equals(other.fVlogIrunPkgSearches))
				return false;
			if (this.fVlogLiblists == null) {
				if (other.fVlogLiblists != null)
					return false;
			} else if (!this.fVlogLiblists.equals(other.fVlogLiblists))
				return false;
			return true;
		}

		/**
		 * Walks up the parent invocation chain so every ancestor state gets the transient project
		 * back. This needs every fSkipCompileFilter in the chain to be non-null.
		 */
		private void setProjectRecursively(InvocationState iState, IProject project) {
			iState.fSkipCompileFilter.setProject(project);
			iState.fProject = project;
			if (iState.fParentInvocation != null)
				setProjectRecursively(iState.fParentInvocation.getState(), project);
		}

		/**
		 * fProject is transient and comes back null after deserialization, so this must run before
		 * anything that reads fProject or the skip compile filter's project.
		 */
		public void setInfoAfterDeserialization(IProject project) {
			setProjectRecursively(this, project);
		}

		/**
		 * Location of the project the invocation was read in, when that is not the project it is
		 * used in; null otherwise.
		 */
		private String fLoadedProjectLocation;

		public String getProjectLocation() {
			return fLoadedProjectLocation;
		}

		/**
		 * Kind 0 marks a top file property. An empty fProperties gives false.
		 */
		public boolean hasTopFiles() {
			for (BuildConfigProperty property : fProperties) {
				if (property.getKind() == BuildConfigProperty.PATH) {
					return true;
				}
			}
			return false;
		}

		private void initialize(Invocation parentInvocation) {
			// This needs fProject to be set already; it dereferences the project location with no
			// null check. Both roots start at the project location and are adjusted afterwards.
			fCompilationRoot = fProject.getLocation().toOSString();
			fCompilationRootConsideringMinusF = fCompilationRoot;

			if (parentInvocation != null) {
				// The state of the parent
				String parentCompilationRootConsideringMinusF = parentInvocation.getState().fCompilationRootConsideringMinusF;

				String parentCompilationRoot = parentInvocation.getState().fCompilationRoot;

				// A child inherits the parent's -f adjusted root only when the parent's two roots
				// differ, meaning a -f directive moved it. Otherwise the child keeps its own
				// project location.
				if ((parentCompilationRoot != null) && !parentCompilationRoot.equals(parentCompilationRootConsideringMinusF)) {
					fCompilationRootConsideringMinusF = parentInvocation.getState().fCompilationRootConsideringMinusF;
				}
			}

			// The shared fDVTConfigsProperty instance is appended to fProperties, so it also takes
			// part in equals through that list.
			fProperties.add(fDVTConfigsProperty);

			// Only DVT tool compatibility reads the mixed Verilog setting. The system property is
			// checked first, and the environment variable is used only when the property is unset.
			if (fToolCompat == ToolCompat.DVT) {
				// Check the system property, falling back to the environment variable
				String cDisableMixedVerilogParam = System.getProperty("ro.evvono.vlogdt.linter.disableMixedVerilogMode",
								System.getenv("DVT_SV_ENABLE_MIXED_VERILOG_MODE"));
				boolean mixedVerilog = true;
				if ("true".equalsIgnoreCase(cDisableMixedVerilogParam) || "false".equalsIgnoreCase(cDisableMixedVerilogParam)) {
					// Only the literal strings "true" or "false" (any case) change the mapping;
					// unset or any other value leaves mixedVerilog true. A value of "false" also
					// adds a build config message at the invocation's start file and line.
					mixedVerilog = new Boolean(cDisableMixedVerilogParam);

					if (mixedVerilog == false) {
						DVTProblem problemSVEnableMixedVerilog = new DVTProblem(fProject, DVTProblemKinds.BUILD_CONFIG_MESSAGE, fStartFile, true, fStartLine,
										invocationNumber,
										new String[] { new StringBuilder("In the default extension mapping, .v and .vh are mapped to SystemVerilog 1800-2012\nbecause environement variable $DVT_SV_ENABLE_MIXED_VERILOG_MODE=")
														.append(cDisableMixedVerilogParam).toString() });
						DVTProblemManager.getInstance().addProblem(problemSVEnableMixedVerilog);
					}
				}

				// This needs fExtensionSyntax to be non-null before initialize runs, because the
				// field has no initializer here. With mixed mode off, .v and .vh are mapped to
				// SystemVerilog 1800-2012.
				if (mixedVerilog == false) {
					// Map .v and .vh to SystemVerilog
					fExtensionSyntax.put(".v", LanguageSyntax.SYSTEMVERILOG_1800_2012);
					fExtensionSyntax.put(".vh", LanguageSyntax.SYSTEMVERILOG_1800_2012);
				}
			}
		}

		/**
		 * Use {@link #fUserSpecifiedDirectiveNofArgs} to look up how many arguments are expected for some specific directive
		 */
		public int getNofArgs(String directive) {
			// Directives missing from the sparse user map fall back to the per tool defaults of
			// fToolCompat. This throws if fUserSpecifiedDirectiveNofArgs was never assigned, since
			// it has no initializer.
			if (fUserSpecifiedDirectiveNofArgs.containsKey(directive) == false) {
				return MinusArgsCompatiblity.getNofArgs(directive, fToolCompat);
			}

			// Unboxing here is safe only because the key is known to be present. A null value
			// stored for a directive would throw.
			return fUserSpecifiedDirectiveNofArgs.get(directive);
		}

		public boolean isPrecompiledDBInit() {
			return fDvtInit != null && fDvtInit.isPrecompiledDbLoad;
		}

		@Override
		public String toString() {
			// Throws if fStartFile or fEndFile is null, because the File constructor rejects null.
			// Only file names are shown, not full paths.
			return "[" + fKind + "] Start @" + fStartLine + " in " + new File(fStartFile).getName() + " end @"
							+ fEndLine + " in " + new File(fEndFile).getName();
		}

    }


	/**
	 * One -work entry: the directive text, its library and the token where it appeared. The
	 * constructor casts the token to BuildConfigToken, so any other Token type throws
	 * ClassCastException.
	 */
	private static class MinusWorkSpecification implements Serializable {
		private static final long serialVersionUID = 1L;
		String directive;
		String library;

		BuildConfigToken token;

		public MinusWorkSpecification(final String directive, String library, final Token token) {
			super();
			this.directive = directive;
			this.library = library;
			this.token = (BuildConfigToken) token;
		}

		/**
		 * Hashes the same three fields that equals compares, so equal specifications hash alike.
		 */
		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			result = prime * result + ((this.directive == null) ? 0 : this.directive.hashCode());
			result = prime * result + ((this.library == null) ? 0 : this.library.hashCode());
			result = prime * result + ((this.token == null) ? 0 : this.token.hashCode());
			return result;
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (!(obj instanceof MinusWorkSpecification))
				return false;
			MinusWorkSpecification other = (MinusWorkSpecification) obj;
			if (this.directive == null) {
				if (other.directive != null)
					return false;
			} else if (!this.directive.equals(other.directive))
				return false;
			if (this.library == null) {
				if (other.library != null)
					return false;
			} else if (!this.library.equals(other.library))
				return false;
			if (this.token == null) {
				if (other.token != null)
					return false;
			} else if (!this.token.equals(other.token))
				return false;
			return true;
		}

	}

	public String value;

	/**
	 * Keys of replaceMap and elements of userSpecifiedPatterns are Patterns, which take part in
	 * equals and hashCode; Pattern does not override either method, so two separately compiled
	 * equal regexes do not compare equal.
	 */
	public static class SimLogConfigParameters implements Serializable {
		private static final long serialVersionUID = 1L;

		public boolean fullParsing;
	
		public long maxSizeBuffer;
		public String reuseText;
		public int lexerMark;
		public String simLogBuildConfigFile;

		public Map<Pattern, String> replaceMap;

		/**
		 * Not serialized, so after deserialization this field is null.
		 */
		public transient BuildConfigLexer lexer;
		// Serialized manually as portable strings
		public transient List<Path> simLogFiles;
		public List<Pattern> userSpecifiedPatterns;
		public int timeoutSeconds;

		private void writeObject(ObjectOutputStream s) throws IOException {
			s.defaultWriteObject();
			// A null list is written as count 0, so after a round trip it comes back as an empty
			// list rather than null, and equals no longer matches the original.
			if(simLogFiles != null) {
				s.writeInt(simLogFiles.size());
				for(Path path : simLogFiles)
					s.writeObject(path.toPortableString());
			} else {
				s.writeInt(0);
			}
		}

		/**
		 * The stream layout after the default fields must match writeObject: an int count followed
		 * by that many portable path strings.
		 */
		private void readObject(ObjectInputStream s) throws IOException, ClassNotFoundException {
			s.defaultReadObject();
			int size = s.readInt();
			simLogFiles = new ArrayList<Path>();
			for(int i = 0; i < size; i++)
				simLogFiles.add((Path)Path.fromPortableString((String)s.readObject()));
		}

		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			// 1231 and 1237 are the values Boolean.hashCode uses for true and false.
			result = prime * result + (fullParsing ? 1231 : 1237);
			result = prime * result + lexerMark;
			// Folds the 64-bit value into an int by XORing its upper and lower halves, the same
			// way Long.hashCode does.
			result = prime * result + (int) (maxSizeBuffer ^ (maxSizeBuffer >>> 32));
			result = prime * result + ((replaceMap == null) ? 0 : replaceMap.hashCode());
			result = prime * result + ((reuseText == null) ? 0 : reuseText.hashCode());
			result = prime * result + ((simLogBuildConfigFile == null) ? 0 : simLogBuildConfigFile.hashCode());
			result = prime * result + ((simLogFiles == null) ? 0 : simLogFiles.hashCode());
			result = prime * result + timeoutSeconds;
			result = prime * result + ((userSpecifiedPatterns == null) ? 0 : userSpecifiedPatterns.hashCode());
			return result;
		}

		@Override
		public boolean equals(Object obj) {
			if(this == obj) return true;
			if(!(obj instanceof SimLogConfigParameters)) return false;
			SimLogConfigParameters other = (SimLogConfigParameters)obj;
			if(fullParsing != other.fullParsing) return false;
			if(lexerMark != other.lexerMark) return false;
			if(maxSizeBuffer != other.maxSizeBuffer) return false;
			if(replaceMap == null) {
				if(other.replaceMap != null) return false;
			} else if(!replaceMap.equals(other.replaceMap)) return false;
			if(reuseText == null) {
				if(other.reuseText != null) return false;
			} else if(!reuseText.equals(other.reuseText)) return false;
			if(simLogBuildConfigFile == null) {
				if(other.simLogBuildConfigFile != null) return false;
			} else if(!simLogBuildConfigFile.equals(other.simLogBuildConfigFile)) return false;
			if(simLogFiles == null) {
				if(other.simLogFiles != null) return false;
			} else if(!simLogFiles.equals(other.simLogFiles)) return false;
			if(timeoutSeconds != other.timeoutSeconds) return false;
			if(userSpecifiedPatterns == null) {
				if(other.userSpecifiedPatterns != null) return false;
			} else if(!userSpecifiedPatterns.equals(other.userSpecifiedPatterns)) return false;
			return true;
		}
	}

	private static class PathLine implements Serializable {
		private static final long serialVersionUID = 1L;
		String fPath;
		String fFileParent;
		public int fLine;
		CommandFileCall fCommandFileCall;

		public PathLine(String path, String fileParent, int line, CommandFileCall commandFileCall) {
			fPath = path;
			fLine = line;
			fFileParent = fileParent;
			fCommandFileCall = commandFileCall;
		}

		public String toString() {
			// Shows only the last path segment, for example "a/b/top.f" at line 12 gives
			// "top.f@12".
			return Path.fromOSString(fPath).lastSegment() + "@" + fLine;
		}

		HashMap<String, ArrayList<Integer>> commentLines = new HashMap<String, ArrayList<Integer>>();

		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			// commentLines is part of equality, so two entries with the same path and line differ
			// if their recorded comment lines differ.
			result = prime * result + ((commentLines == null) ? 0 : commentLines.hashCode());
			result = prime * result + ((fCommandFileCall == null) ? 0 : fCommandFileCall.hashCode());
			result = prime * result + ((fFileParent == null) ? 0 : fFileParent.hashCode());
			result = prime * result + fLine;
			result = prime * result + ((fPath == null) ? 0 : fPath.hashCode());
			return result;
		}

		@Override
		public boolean equals(Object obj) {
			if(this == obj) return true;
			if(!(obj instanceof PathLine)) return false;
			PathLine other = (PathLine)obj;
			if(commentLines == null) {
				if(other.commentLines != null) return false;
			} else if(!commentLines.equals(other.commentLines)) return false;
			if(fCommandFileCall == null) {
				if(other.fCommandFileCall != null) return false;
			} else if(!fCommandFileCall.equals(other.fCommandFileCall)) return false;
			if(fFileParent == null) {
				if(other.fFileParent != null) return false;
			} else if(!fFileParent.equals(other.fFileParent)) return false;
			if(fPath == null) {
				if(other.fPath != null) return false;
			} else if(!fPath.equals(other.fPath)) return false;
			return true;
		}
	}

	private class XvmProps {
		private Token token;
		private String path;
		/**
		 * A LinkedHashMap keeps insertion order, and adding the same file name again only replaces
		 * its syntax without moving the entry.
		 */
		private Map<String, LanguageSyntax> languageSyntaxes = new LinkedHashMap<String, LanguageSyntax>();
		private List<String> dirs = new ArrayList<String>();

		public XvmProps(Token token, String path) {
			this.token = token;
			this.path = path;
		}

		public XvmProps addDir(String dirName) {
			dirs.add(dirName);
			return this;
		}

		public XvmProps addSystemVerilogFile(String fileName) {
			languageSyntaxes.put(fileName, LanguageSyntax.SYSTEMVERILOG_1800_2012);
			return this;
		}

		public XvmProps addCFile(String fileName) {
			languageSyntaxes.put(fileName, LanguageSyntax.C);
			return this;
		}

		/**
		 * Adds one property per file and per directory, resolved relative to path after
		 * environment variables in path are expanded; a null path adds nothing.
		 */
		public void applyProperties(int attributes) {
			// Expand path for file settings and directories
			if(path == null) return;
			// The expansion result is checked again because expandEnvVars may return null; when it
			// does, no properties are added for files or directories.
			path = expandEnvVars(path, false, false);
			if(path == null) return;

			// Make properties for files
			for(Map.Entry<String, LanguageSyntax> entry : languageSyntaxes.entrySet()) {
				String fileName = entry.getKey();

				// Skip garbage
				if(fileName == null) continue;

				String lastFile = getCompilationRootForMinusF();
				String unexpanded = new File(path, fileName).getPath();
				String resolved = resolvePath(lastFile, unexpanded, PathType.FILE, true, true, attributes, token);

				if(resolved == null) continue;

				// Each property is inserted at index 0, so the files end up in reverse order of
				// the languageSyntaxes map, ahead of any properties already present.
				invocationState.fProperties.add(0, new BuildConfigProperty(0, resolved)
				.setAttribute("ATTRIBUTE_LANGUAGE_SYNTAX", entry.getValue())
				.setAttribute("ATTRIBUTE_TOKEN", (BuildConfigToken) token)
				.setAttribute("ATTRIBUTE_UVM_TOP_SPECIFICATION", true));
			}

			// Make properties for dirs
			for(String fileName : dirs) {
				// Skip garbage
				if(fileName == null) return;

				String lastFile = getCompilationRootForMinusF();
				File unexpanded = new File(path, fileName);
				String resolved = resolvePath(lastFile, unexpanded.getPath(), PathType.DIR, true, true, attributes, token);

				if(resolved == null) continue;

				// Directory properties are also inserted at index 0, so they end up in front of
				// the file properties added above.
				invocationState.fProperties.add(0, new BuildConfigProperty(2, resolved));
			}
		}
	}

	/**
	 * An invocation built around a state still being parsed, used to ask the build config manager
	 * for directive values before the invocation is finished. It has no index (-1).
	 */
	static class DummyInvocation extends Invocation {
		private static final long serialVersionUID = 1L;

		DummyInvocation(InvocationState state) {
			super(state, -1);
		}
	}

	/**
	 * Adds one from=to entry to the map kept under the directive in the invocation's configuration
	 * property. The stored map is copied first, so the directive's default map is never changed.
	 */
	@SuppressWarnings("unchecked")
	private void addPathMapEntry(BuildConfigProperty configs, Directive directive, String from, String to) {
		Object old = configs.getAttribute(directive.toString());
		LinkedHashMap<String, String> map = old instanceof Map ? new LinkedHashMap<String, String>((Map<String, String>) old)
				: new LinkedHashMap<String, String>();
		map.put(toAbsolutePath(from), toAbsolutePath(to));
		configs.setAttribute(directive.toString(), map);
	}

	/** A relative path is taken relative to the compilation root in effect (considering -f). */
	private String toAbsolutePath(String path) {
		File f = new File(path);
		if (f.isAbsolute())
			return f.getPath();
		String root = getCompilationRootForMinusF();
		return root == null ? f.getPath() : new File(root, path).getPath();
	}

	/** +dvt_file_substitute+<file_path>=<substitute_file_path> */
	private void addFileSubstitute(BuildConfigProperty configs, String from, String to) {
		addPathMapEntry(configs, Directive.fileSubstitute, from, to);
	}

	/** +dvt_directory_substitute+<directory_path>=<substitute_directory_path> */
	private void addDirectorySubstitute(BuildConfigProperty configs, String from, String to) {
		addPathMapEntry(configs, Directive.directorySubstitute, from, to);
	}

	/** The directory remap directive (its name is not readable in this program; see Directive.DIRECTORY_REMAP). */
	private void addDirectoryRemap(BuildConfigProperty configs, String from, String to) {
		addPathMapEntry(configs, Directive.DIRECTORY_REMAP, from, to);
	}

	/**
	 * Directives meant to be handled by custom code. None is registered in this program (the
	 * Directive.CUSTOM_HANDLED placeholder has no name), so such text is reported as unsupported.
	 */
	private void handleCustomDirective(String text) {
		reportProblem(2, "Unsupported directive: " + text); //$NON-NLS-1$
	}

	/**
	 * The properties of the invocations, in order. With a language, only the properties of files
	 * whose syntax belongs to that language are kept (C/C++ files for LanguageKind.CPP); with null,
	 * every property is kept.
	 */
	public static List<BuildConfigProperty> filterPropertiesByLanguage(List<Invocation> invocations, LanguageKind language) {
		List<BuildConfigProperty> result = new ArrayList<BuildConfigProperty>();
		if (invocations == null)
			return result;
		for (Invocation invocation : invocations) {
			if (invocation == null || invocation.getProperties() == null)
				continue;
			for (BuildConfigProperty property : invocation.getProperties()) {
				if (language == null) {
					result.add(property);
					continue;
				}
				Object syntax = property.getAttribute("ATTRIBUTE_LANGUAGE_SYNTAX"); //$NON-NLS-1$
				if (syntax instanceof LanguageSyntax && ((LanguageSyntax) syntax).languageKind == language)
					result.add(property);
			}
		}
		return result;
	}

	// ---- look-ahead for the option handlers (IVarArgsHandler) ----

	private BuildConfigToken peekedToken;
	private BuildConfigLexer peekedLexer;

	/** The tool compatibility of the invocation being parsed. */
	public ToolCompat getToolCompat() {
		return invocationState == null ? buildConfigFile.getToolCompat() : invocationState.fToolCompat;
	}

	/**
	 * The next token of the file being lexed, without consuming it; null at the end of the file or
	 * on a lexing error.
	 */
	public Token peekNextToken() {
		if (peekedToken == null) {
			BuildConfigLexer lexer = lexerStack.isEmpty() ? null : lexerStack.peek();
			if (lexer == null)
				return null;
			try {
				peekedToken = nextLexedToken(lexer, null);
				peekedLexer = lexer;
			} catch (TokenStreamException e) {
				DVTLogger.INSTANCE.logError(e);
				return null;
			}
		}
		return peekedToken.getType() == Token.EOF_TYPE ? null : peekedToken;
	}

	public String peekNextTokenText() {
		Token t = peekNextToken();
		return t == null ? null : t.getText();
	}

	/** The next token of the file being lexed, consumed; null at the end of the file. */
	public Token consumeNextToken() {
		Token t = peekNextToken();
		if (t != null) {
			peekedToken = null;
			peekedLexer = null;
		}
		return t;
	}

	public Token nextToken() {
		return consumeNextToken();
	}
}

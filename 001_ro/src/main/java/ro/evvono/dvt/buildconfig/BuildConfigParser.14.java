package ro.evvono.dvt.buildconfig;

import antlr.Token;
import java.io.File;
import java.io.Serializable;
import java.nio.file.Paths;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.Path;
import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.elaboration.core.ELBuildConfigOverriddenParameter;
import ro.evvono.dvt.model.problems.DVTProblem;
import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.utils.DVTUtilsCommon;
import ro.evvono.dvt.utils.StringMatcher;

/**
 * Buildconfig parser.
 */
public class BuildConfigParser implements IBuildConfigLexerListener, IBuildConfigParserConstants, DVTUtilsCommon.IEnvironmentProvider {

    public static final String COMPILATION_ROOT = "COMPILATION_ROOT";

    private IProject project;

    public boolean flag;

    /**
     * Kind of invocation. Each vendor-flavored kind has a _GLUE counterpart, and REGULAR is the
     * default given to every new InvocationState.
     */
    public static enum InvocationKind {
        REGULAR, AUTO, AUTO_GLUE, QUESTA, QUESTA_GLUE, XILINX, XILINX_GLUE, ALTERA, ALTERA_GLUE, MAKELIB, MAKELIB_UVM, MAKELIBPOST, PREPEND, UVVM, UVVM_GLUE, UVVM_VVC, UVVM_VVC_GLUE, OSVVM, OSVVM_GLUE, FROM_SIMLOG, FROM_SIMLOG_GLUE, PRECOMPILED_DB_LOAD, PRECOMPILED_DB_LOAD_GLUE;
    }

    /**
     * How precompiled content is handled for an invocation. It stays null in InvocationState until
     * something assigns it.
     */
    public static enum InvocationPrecompiledState {
        AUTO_LOAD, MOCK, IGNORE;
    }

    /**
     * One per-tool specification string, paired with the build config token it came from so it can
     * be reported at its source location. It is serializable because InvocationState holds these
     * in fMinusXvmSpecifications.
     */
    private static class MinusXVMSpecification implements Serializable{
        private static final long serialVersionUID = 1L;

        String string;
        BuildConfigToken token;

        /**
         * The token must be a BuildConfigToken, or the cast throws ClassCastException. A null
         * token is stored as null.
         */
        public MinusXVMSpecification(String string, Token token) {
            this.string = string;
            this.token = (BuildConfigToken) token;
        }

        /**
         * Mixes both fields with the usual 31-multiplier scheme. Null fields count as 0, so two
         * specifications with null string and null token hash alike.
         */
        @Override
        public int hashCode() {
            final int prime = 31;
            int result = 1;
            result = prime * result + ((string == null) ? 0 : string.hashCode());
            result = prime * result + ((token == null) ? 0 : token.hashCode());
            return result;
        }

        /**
         * Two specifications are equal when both the string and the token match, with null equal
         * only to null.
         */
        @Override
        public boolean equals(Object obj) {
            if (this == obj)
                return true;
            if (!(obj instanceof MinusXVMSpecification))
                return false;
            MinusXVMSpecification other = (MinusXVMSpecification) obj;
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

    /**
     * A defined variable value plus the file and line where it was defined. InvocationState stores
     * these keyed by variable name in fDVTDefinedEnvVariablesMap.
     */
    public static class Definition implements Serializable{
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

        /**
         * Equality compares only value and file, so the same value defined at two lines of one
         * file is equal.
         */
        @Override
        public boolean equals(Object obj) {
            if (this == obj)
                return true;
            if (!(obj instanceof Definition))
                return false;
            Definition other = (Definition) obj;
            if (file == null) {
                if (other.file != null)
                    return false;
            } else if (!file.equals(other.file))
                return false;
            if (value == null) {
                if (other.value != null)
                    return false;
            } else if (!value.equals(other.value))
                return false;
            return true;
        }

    }

    /**
     * State of one build config invocation.
     */
    public static class InvocationState implements Serializable {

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
                this.fStartOffset = invocation.getOffset();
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

    }


}

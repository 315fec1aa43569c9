package ro.evvono.dvt.buildconfig;

import antlr.Token;
import java.io.File;
import java.io.Serializable;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import org.eclipse.core.resources.IProject;
import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.elaboration.core.ELBuildConfigOverriddenParameter;
import ro.evvono.dvt.model.problems.DVTProblem;
import ro.evvono.dvt.model.problems.DVTProblemKinds;
import ro.evvono.dvt.model.problems.DVTProblemManager;
import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.utils.DVTUtilsCommon;
import ro.evvono.dvt.utils.StringMatcher;

public class BuildConfigParser implements IBuildConfigLexerListener, IBuildConfigParserConstants,
		DVTUtilsCommon.IEnvironmentProvider {

	public static final String COMPILATION_ROOT = "COMPILATION_ROOT";

	/**
	 * Per invocation parser state. It is serialized, and the transient project is restored through
	 * setInfoAfterDeserialization. It overrides equals but not hashCode, so it should not be used
	 * as a hash key.
	 */
	public static class InvocationState implements Serializable {

		public MinTypMax fMinTypMax;

		public String fQuestaCompiledUvmLib;

		/**
		 * Invocation type
		 */
		public InvocationKind fKind = InvocationKind.REGULAR;

		/**
		 * Compiler flags
		 */
		public Cflags fCflags = new Cflags();

		public Map<String, CommandFileCall> fCommandFiles = new HashMap<>();

		public String fLibrary = null;

		public DvtInit fDvtInit;

		/**
		 * Stores a list of environment variables that DVT uses to configure internally
		 */
		public Map<String, Definition> fDVTDefinedEnvVariablesMap = new HashMap<String, Definition>();

		public Map<String, String> fDVTDefinedVarAutoLinkRootsMap = new HashMap<String, String>();

		/**
		 * Tool compatibility information
		 */
		public ToolCompat fToolCompat;

		public AutoConfigParameters fACParameters;

		public SimLogConfigParameters fSimLogParameters;

		public boolean fEnableUnknownDirectiveWarnings;

		public Invocation fParentInvocation;

		public List<BuildConfigProperty> fProperties = new ArrayList<BuildConfigProperty>();

		public SkipCompileFilter fSkipCompileFilter;

		/**
		 * Overridden parameters, keyed by element path
		 */
		public HashMap<ElementPath, ELBuildConfigOverriddenParameter> fBuildConfigOverriddenParameters = new HashMap<>();

		public ShallowCompileFilter fShallowCompileFilter = new ShallowCompileFilter();

		public EncryptedCodeAutoFilter fEncryptedCodeAutoCloseFilter;

		public EncryptedCodeAutoFilter fEncryptedCodeAutoDefineFilter;

		public EncryptedCodeAutoDefineByNameFilter fEncryptedCodeAutoDefineByNameFilter;

		/**
		 * Modules that users can request to skip during default elaboration.
		 */
		public ElaborationSkipModuleFilter fElaborationSkipModuleFilter = new ElaborationSkipModuleFilter();

		/**
		 * Used by elaboration skip filters to allow modules to be skipped if they appear in specific paths
		 */
		public ElaborationSkipPathFilter fElaborationSkipPathFilter = new ElaborationSkipPathFilter();

		/**
		 * Used by elaboration skip filters to allow modules to be skipped if instantiated in specific parents
		 */
		public ElaborationSkipInstanceFilter fElaborationSkipInstanceFilter = new ElaborationSkipInstanceFilter();

		/**
		 * Modules that users can define as blackboxes.
		 */
		public ElaborationSkipModuleFilter fElaborationBBoxModuleFilter = new ElaborationSkipModuleFilter();

		/**
		 * Used by elaboration bbox filters to allow modules to be skipped if they appear in specific paths
		 */
		public ElaborationSkipPathFilter fElaborationBBoxPathFilter = new ElaborationSkipPathFilter();

		/**
		 * Used by elaboration bbox filters to allow modules to be skipped if instantiated in specific parents
		 */
		public ElaborationSkipInstanceFilter fElaborationBBoxInstanceFilter = new ElaborationSkipInstanceFilter();

		public IncrementalProfilingWrapper fIncrementalProfileWrapper = new IncrementalProfilingWrapper();

		public Map<String, IBuildConfigParserConstants.CdtFileType> fCdtFileTypeMap;

		/**
		 * Language syntax overrides by file extension.
		 */
		public Map<String, LanguageSyntax> fExtensionSyntax;

		/**
		 * For IUS, -sv_ext specific
		 */
		public HashSet<String> fIusExtensionOverrides = new HashSet<String>();

		/**
		 * For Questa, -svext specific
		 */
		public HashSet<String> fQuestaExtensionOverrides = new HashSet<String>();

		/**
		 * Overridable fallback syntax for unmapped files
		 */
		public LanguageSyntax fSyntaxForUnmapped;

		/**
		 * Denotes if the newly included file obeys the extension mapping
		 */
		public boolean fIncludedObeysExtension;

		/**
		 * Map between a set of language syntaxes and the syntax forced for them
		 */
		public HashMap<EnumSet<IBuildConfigParserConstants.LanguageSyntax>, LanguageSyntax> fQuestaForceSyntaxForLanguage = new HashMap<EnumSet<IBuildConfigParserConstants.LanguageSyntax>, LanguageSyntax>();

		public boolean fQuestaSvFlagSpecified;

		/**
		 * Syntax forced for all of the files of a certain language
		 */
		public EnumMap<LanguageKind, String> fIusForceSyntaxForLanguage = new EnumMap<LanguageKind, String>(LanguageKind.class);

		public DVTPowerFormatBCInfo fPowerFormatBCInfo;

		public AmsMode fAmsMode;

		public boolean fUsesAms;

		public String fCuname;

		/**
		 * Stack parameters for -work and -endwork
		 */
		public ArrayDeque<MinusWorkSpecification> fMinusWorkSpecifications = new ArrayDeque<>();

		/**
		 * -xvm directive specifications per tool compatibility
		 */
		public EnumMap<ToolCompat, HashMap<String, MinusXVMSpecification>> fMinusXvmSpecifications = new EnumMap<>(
						ToolCompat.class);

		/**
		 * Directory where simulation or compilation of libraries is done.
		 */
		public String fCompilationRoot;

		public String fSvRootForSo;

		/**
		 * Compilation root could be reset with "-f <dir>" directive.
		 */
		public String fCompilationRootConsideringMinusF;

		/**
		 * -f directives found in this build configuration
		 */
		public List<String> fDashfPaths = new ArrayList<String>();

		/**
		 * Extra waiver files
		 */
		public List<File> fExtraWaivers = new ArrayList<File>();

		public boolean fHasEFiles;

		/**
		 * Property kind 11 is the DVT configs entry that initialize adds to fProperties.
		 */
		public BuildConfigProperty fDVTConfigsProperty = new BuildConfigProperty(11, null,
						null);

		public List<String> fVlogIrunPkgSearches = new ArrayList<String>();

		public List<String> fVlogLiblists = new ArrayList<String>();

		public boolean fIrunRnmTech;

		// Skipped directives
		private Set<StringMatcher> fSkippedDirectiveFilters = new HashSet<StringMatcher>();

		/**
		 * Sparse map describing how many arguments are expected for some specific directives; directives not in it use
		 * the defaults of {@link #fToolCompat}
		 */
		private Map<String, Integer> fUserSpecifiedDirectiveNofArgs;

		transient public IProject fProject;

		public int invocationNumber;

		public int fStartLine;

		public String fStartFile;

		public int fEndLine;

		public String fEndFile;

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
		 * Kind 0 marks a top file property. An empty fProperties gives false.
		 */
		public boolean hasTopFiles() {
			for (BuildConfigProperty property : fProperties) {
				if (property.getKind() == 0) {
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

}

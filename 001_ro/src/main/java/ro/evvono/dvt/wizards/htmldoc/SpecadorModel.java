package ro.evvono.dvt.wizards.htmldoc;

import java.io.File;
import java.io.IOException;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.buildconfig.BuildConfigManager;
import ro.evvono.dvt.buildconfig.BuildConfigManagerCommon;
import ro.evvono.dvt.comment.formatter.DVTComment;
import ro.evvono.dvt.elaboration.core.ELInstance;
import ro.evvono.dvt.elaboration.core.ELManager;
import ro.evvono.dvt.elaboration.model.IELMemory;
import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.RfMixedLangManager;
import ro.evvono.dvt.settings.DVTSFiles;
import ro.evvono.dvt.specador.LanguageContributor;
import ro.evvono.dvt.specador.SpecadorProgressMonitor;
import ro.evvono.dvt.specador.api.annotations.PreferenceTag;
import ro.evvono.dvt.specador.api.annotations.PreferenceTagAnnotation;
import ro.evvono.dvt.specador.templates.ILibraryWrapper;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.utils.DVTPair;
import ro.evvono.dvt.utils.DVTUtilsCommon;
import ro.evvono.dvt.utils.StringMatcher;

/**
 * A model holding all the export html and pdf preferences and its accessors.
 */
public class SpecadorModel {
	
	/**
	 * Baseline snapshot made by initiateOutsideProjectModel and passed as the second argument of
	 * merge by all three save methods. It stays null until loadPreferences or an explicit
	 * initiateOutsideProjectModel call runs, and a model produced by makeCopy never gets one of
	 * its own.
	 */
	private SpecadorModel outsideProjectModel;
	
	/**
	 * Parser created by the last loadFromFileRaw call that passed its existence check; getParser
	 * exposes it and it is null before any load. The save methods create their own parsers and
	 * never replace this one.
	 */
	private HtmlDocXMLParser parser;
	
	@PreferenceTagAnnotation(tag = PreferenceTag.DUMMY_GENERAL_OPTIONS)
	public String fDummyGeneralOptions;
	
	/**
	 * The format of the output (HTML or PDF).
	 */
	@PreferenceTagAnnotation(tag = PreferenceTag.OUTPUT_FORMAT)
	public SphinxOutputFormat fOutputFormat;
	
	/** 
	 * User interface location, could be relative or absolute, independent of OS. */
	@PreferenceTagAnnotation(tag = PreferenceTag.LOCATION)
	public String fRawLocation;
	
	/** Resolved internal location, depending on user operating system. */
	private String resolvedLocation;

	/** Clean the output location */
	@PreferenceTagAnnotation(tag = PreferenceTag.CLEAN_LOCATION)
	public boolean fCleanLocation;

	/** Open browser after generation */
	@PreferenceTagAnnotation(tag = PreferenceTag.OPEN_IN_BROWSER)
	public boolean fOpenInBrowser;
	
	/**
	 * initDefaults builds the title from the project name and the default title, so a project
	 * named core gets "core " followed by the default title text; without a project only the
	 * default title is used.
	 */
	@PreferenceTagAnnotation(tag = PreferenceTag.TITLE)
	public String fTitle;
	
	@PreferenceTagAnnotation(tag = PreferenceTag.AUTHOR)
	public String fAuthor;
	
	@PreferenceTagAnnotation(tag = PreferenceTag.COPYRIGHT)
	public String fCopyright;

	@PreferenceTagAnnotation(tag = PreferenceTag.VERSION)
	public String fVersion;

	@PreferenceTagAnnotation(tag = PreferenceTag.OVERVIEW_FILE)
	public String fOverviewFile;

	/** if true, enhance comments by adding descriptions
	 * to arguments/fields and remove comment annotations. */
	@PreferenceTagAnnotation(tag = PreferenceTag.ENHANCE_COMMENTS)
	public boolean fEnhanceComments;
	
	/** String representation of DVTComment.CommentFormat enum. Describes
	 * the syntax used for comments in the interface files being exported. */
	@PreferenceTagAnnotation(tag = PreferenceTag.DOC_FORMATTING_TYPE)
	public String fDocFormattingType;

	/** Path to a user defined css file that will be used in the generated html pages. */
	@PreferenceTagAnnotation(tag = PreferenceTag.CUSTOM_CSS_FILE)
	public String fCustomCssFile;

	/** Path to a user defined JavaScript file that will be used in the generated html pages. */
	@PreferenceTagAnnotation(tag = PreferenceTag.CUSTOM_JS_FILE)
	public String fCustomJsFile;

	/** Path to a user defined index html file. */
	@PreferenceTagAnnotation(tag = PreferenceTag.CUSTOM_INDEX_FILE)
	public String fCustomIndexFile;
	
	/** An additional string which can be inserted on the
	 *  left side of the main page. Can contain HTML. */
	@PreferenceTagAnnotation(tag = PreferenceTag.USER_DEFINED_HTML)
	public String fUserDefinedHTML;
	
	/** Add or not the watermark that signals that the docs were created by a user */
	@PreferenceTagAnnotation(tag = PreferenceTag.CREATED_BY_USER_WATERMARK)
	public boolean fCreatedByWatermark;
	
	/** generate only public elements */
	@PreferenceTagAnnotation(tag = PreferenceTag.PUBLIC_ONLY)
	public boolean fPublicOnly;
	
	/** Comma separated name patterns used for filtering. */
	@PreferenceTagAnnotation(tag = PreferenceTag.FILTER_STRING)
	public String fFiltersString;
	
	/**
	 * Two comment-filtering strategies. toString gives the capitalised display names "Line" and
	 * "All" rather than the constant names, and initDefaults starts every model on ALL. The chosen
	 * value lives in fFilterStrategy, which carries no preference tag.
	 */
	public enum CommentFilterStrategy {
		LINE("Line"), ALL("All");
		
		/**
		 * Display label returned by toString, fixed for each constant by its constructor.
		 */
		String commentStrategy;

		private CommentFilterStrategy(String commentStrategyName) {
			commentStrategy = commentStrategyName;
		}
		
		@Override
		public String toString() {
			return commentStrategy;
		}
	}
	
	/**
	 * Possible output formats
	 */
	public static enum SphinxOutputFormat {
		/**
		 * toString lowercases the constant name, giving "html" and "pdf". parse compares against
		 * this lowercase form, so renaming a constant changes which strings parse to it.
		 */
		HTML, 
		PDF;
		
		@Override
		public String toString(){
			return super.toString().toLowerCase();
		}

		/**
		 * Return the string that has to be used in the sphinx call command.
		 */
		public String toConsole() {
			if (this == HTML){
				return "html";
			}
			return "latexpdf";
		}
		
		/**
		 * Returns the name of the build output directory.
		 */
		public String toBuildPath(){
			// toConsole and toBuildPath differ only for PDF: the build target is latexpdf but the
			// output directory is latex, while HTML uses html for both.
			if (this == HTML){
				return "html";
			}
			return "latex";
		}

		/**
		 * Tries to parse a string to its corresponding OutputFormat. On failure it defaults
		 * to HTML.
		 * @param valueName
		 */
		public static SphinxOutputFormat parse(String valueName) {
			// Case-insensitive match against "pdf" only: "PDF" or "Pdf" give PDF, while
			// "latexpdf", an empty string or any typo fall back to HTML. valueName must not be
			// null, because toLowerCase is called on it.
			if (valueName.toLowerCase().equals(PDF.toString())){
				return PDF;
			}
			return HTML;
		}
	}

	/** Maps the user specified relative paths to the exclusion 
	 * path matchers. */
	@PreferenceTagAnnotation(tag = PreferenceTag.FILTER_PATH)
	public Map<String, StringMatcher> fFilterPaths = new HashMap<>();
	
	/**
	 * Keys are the paths as the user typed them. addAttachPath stores each path's canonical
	 * absolute form as the value, or an empty string when variable expansion returned null.
	 * getAttachedLocations turns the values into files and getAttachedRelativePaths returns the
	 * keys.
	 */
	@PreferenceTagAnnotation(tag = PreferenceTag.ATTACH_PATH)
	public Map<String, String> fAttachedPaths = new HashMap<>();

	/** Maps the user specified relative paths to the inclusion
	 * path matchers. */
	@PreferenceTagAnnotation(tag = PreferenceTag.INCLUDE_PATH)
	public Map<String, StringMatcher> fIncludePaths = new HashMap<>();

	/** The set of comments which should be filtered. */
	@PreferenceTagAnnotation(tag = PreferenceTag.FILTER_COMMENTS)
	public Set<String> fCommentFilters = new HashSet<>();
	
	/** The starting Tag to be filtered */
	@PreferenceTagAnnotation(tag = PreferenceTag.FILTER_COMMENTS_START_TAG)
	public String fCommentFiltersStartTag = "";
	
	/** The ending Tag to be filtered */
	@PreferenceTagAnnotation(tag = PreferenceTag.FILTER_COMMENTS_END_TAG)
	public String fCommentFiltersEndTag = "";

	/** The strategy to use on filtering comments. */
	public CommentFilterStrategy fFilterStrategy;

	/** Document only the files of the project */
	@PreferenceTagAnnotation(tag = PreferenceTag.JUST_PROJECT_FILES)
	public boolean fJustProjectFiles;

	/** Make UML class inheritance Diagram */
	@PreferenceTagAnnotation(tag = PreferenceTag.UML_CLASS_INHERITANCE_DIAGRAM)
	public boolean fUMLClassInheritanceDiagram;
	

	/** Make UVM test diagram */
	@PreferenceTagAnnotation(tag = PreferenceTag.UVM_TEST_DIAGRAM)
	public boolean fUvmTestDiagram;


	/** Make UML package inheritance diagram */
	@PreferenceTagAnnotation(tag = PreferenceTag.UML_PACKAGE_INHERITANCE_DIAGRAM)
	public boolean fUMLPackageInheritanceDiagram;

	/** Make collaboration UML diagram */
	@PreferenceTagAnnotation(tag = PreferenceTag.UML_COLLABORATION_DIAGRAM)
	public boolean fUMLCollaborationDiagram;
	
	/** Make direct associations UML diagram */
	@PreferenceTagAnnotation(tag = PreferenceTag.UML_DIRECT_ASSOCIATIONS_DIAGRAM)
	public boolean fUMLDirectAssociationsDiagram;

	/** Draw orthogonal class diagrams */
	@PreferenceTagAnnotation(tag = PreferenceTag.ORTHOGONAL_CLASS_DIAGRAMS)
	public boolean fOrthogonalClassDiagrams;

	/** Draw design block diagram */
	@PreferenceTagAnnotation(tag = PreferenceTag.BLOCK_DIAGRAM)
	public boolean fDesignBlockDiagram;
	
	/** Draw design flow diagram */
	@PreferenceTagAnnotation(tag = PreferenceTag.FLOW_DIAGRAM)
	public boolean fDesignFlowDiagram;
	
	/** Draw design schematic diagram */
	@PreferenceTagAnnotation(tag = PreferenceTag.SCHEMATIC_DIAGRAM)
	public boolean fDesignSchematicDiagram;
	
	/** Draw design subinstances diagram */
	@PreferenceTagAnnotation(tag = PreferenceTag.SUBINSTANCES_DIAGRAM)
	public boolean fDesignSubInstancesDiagram;
	
	/** Draw FSM diagrams */
	@PreferenceTagAnnotation(tag = PreferenceTag.FSM_DIAGRAM)
	public boolean fFSMDiagrams;

	/** FSM Diagram orientation */
	@PreferenceTagAnnotation(tag = PreferenceTag.FSM_DIAGRAM_DIRECTION)
	public String fFSMDiagramDirection;

	/** Node placement strategy */
	@PreferenceTagAnnotation(tag = PreferenceTag.FSM_PLACEMENT_STRATEGY)
	public String fFSMPlacementStrategy;

	/** Edge port side enforcement in FSM diagrams */
	@PreferenceTagAnnotation(tag = PreferenceTag.FSM_ENFORCE_EDGE_PORT_SIDE)
	public String fFSMEnforceEdgePortSide;
	
	/** Position of the initial state in FSM diagrams */
	@PreferenceTagAnnotation(tag = PreferenceTag.FSM_INITIAL_STATE_POSITION)
	public String fFSMInitialStatePosition;

	/** true means show default state */
	@PreferenceTagAnnotation(tag = PreferenceTag.FSM_SHOW_DEFAULT_STATE)
	public boolean fFSMShowDefaultState;

	/** true means show loopback edges for states */
	@PreferenceTagAnnotation(tag = PreferenceTag.FSM_SHOW_LOOPBACK_EDGES)
	public boolean fFSMShowLoopbackEdges;
	
	/** Draw register block/file bitfield diagrams */
	@PreferenceTagAnnotation(tag = PreferenceTag.BITFIELD_DIAGRAM)
	public boolean fBitfieldDiagrams;
	
	/** Maximum number of elaborated instances kept per design element */
	@PreferenceTagAnnotation(tag = PreferenceTag.MAX_NOF_ELABORATED_INSTANCES)
	public int fMaxNoElaboratedInstances;

	/**
	 * Reset by initDefaults and copied by makeCopy like the neighbouring tagged booleans; exposed
	 * through setExportInstanceParameters and isExportInstanceParameters.
	 */
	@PreferenceTagAnnotation(tag = PreferenceTag.INSTANCE_PARAMETERS)
	public boolean fInstanceParameters;

	/** If true the source code will be included in the documentation. */
	@PreferenceTagAnnotation(tag = PreferenceTag.EXPORT_SOURCE_CODE)
	public boolean fexportSourceCode;

	@PreferenceTagAnnotation(tag = PreferenceTag.DUMMY_LINK_PRE_GENERATED)
	public String fDummyLinkPreGenerated;

	/** Map from user specified relative path to the external
	 * doc. path. */
	@PreferenceTagAnnotation(tag = PreferenceTag.EXTERNAL_DOC_PATH)
	public Map<String, String> fExternalDocPaths = new HashMap<>();

	/** Maps translated external doc. paths to their Doxygen tag files. */
	public Map<String, String> fDoxygenTagFiles = new HashMap<>();

	/** Selected natures for current project by user **/
	@PreferenceTagAnnotation(tag = PreferenceTag.PROJECT_NATURE)
	public Set<String> fSelectedProjectNatures = new HashSet<>();

	/** Should the doc be generated with links to external documentation. */
	@PreferenceTagAnnotation(tag = PreferenceTag.SHOW_EXTERAL_DOC_REFS)
	public boolean fShowExternalDocRefs;

	/** Control generation of order ports */
	@PreferenceTagAnnotation(tag = PreferenceTag.ORDER_PORTS)
	public boolean fOrderPorts;
	
	/** Control generation of order variables */
	@PreferenceTagAnnotation(tag = PreferenceTag.ORDER_VARIABLES)
	public boolean fOrderVariables;

	/** Control generation of expand includes in module details */
	@PreferenceTagAnnotation(tag = PreferenceTag.EXPAND_INCLUDE_DIRECTIVES)
	public boolean fExpandIncludeDirectivesInModules;
	
	@PreferenceTagAnnotation(tag = PreferenceTag.DUMMY_SV_SPECIFIC)
	public String fDummySVSpecific;

	/** Control generation of Verilog modules documentation */
	@PreferenceTagAnnotation(tag = PreferenceTag.EXPORT_VLOG_MODULES)
	public boolean fExportVlogModules;
	/**
	 * These three library collections carry no preference tag. initDefaults replaces them with
	 * fresh insertion-ordered collections and populateDefaultVlogLibraries fills them, so they are
	 * null on a model that never ran initDefaults. makeCopy hands the same objects to the copy.
	 */
	public Set<String> fVlogLibrariesWithModules;
	public Set<String> fVlogLibrariesWithInterfaces;
	/**
	 * Maps a library name to the package names chosen from it. The add methods create each bucket
	 * lazily as a HashSet, so package order inside a library is not kept, while the map itself
	 * keeps library insertion order.
	 */
	public Map<String, Set<String>> fVlogLibrariesWithPackages;
	
	@PreferenceTagAnnotation(tag = PreferenceTag.EXPORT_VLOG_MODULES_VARIABLES)
	public boolean fExportVlogModulesVariables;
	@PreferenceTagAnnotation(tag = PreferenceTag.EXPORT_VLOG_INTERFACES)
	public boolean fExportVlogInterfaces;
	@PreferenceTagAnnotation(tag = PreferenceTag.EXPORT_VLOG_PROGRAMS)
	public boolean fExportVlogPrograms;
	@PreferenceTagAnnotation(tag = PreferenceTag.EXPORT_VLOG_MACROS)
	public boolean fExportVlogMacros;
	@PreferenceTagAnnotation(tag = PreferenceTag.EXPORT_VLOG_IFNDEF_GUARDS)
	public boolean fExportVlogIfndefGuards;
	@PreferenceTagAnnotation(tag = PreferenceTag.EXPORT_VLOG_CONTROL_DEFINES)
	public boolean fExportVlogControlDefines;
	@PreferenceTagAnnotation(tag = PreferenceTag.EXPORT_VLOG_GLOBAL_SCOPE)
	public boolean fExportVlogGlobalScope;
	
	@PreferenceTagAnnotation(tag = PreferenceTag.EXPORT_VLOG_PACKAGES)
	public boolean fExportVlogPackages;
	@PreferenceTagAnnotation(tag = PreferenceTag.EXPORT_VLOG_PACKAGES_VARIABLES)
	public boolean fExportVlogPackagesVariables;
	/** Set containing the names of all selected export packages */
	@PreferenceTagAnnotation(tag = PreferenceTag.VLOG_PACKAGE)
	public Set<String> fVlogSelectedPackageNames = new LinkedHashSet<>();

	@PreferenceTagAnnotation(tag = PreferenceTag.EXPORT_VLOG_LIBRARIES)
	public boolean fExportVlogLibraries;
	/** Set containing the names of all selected export libraries */
	@PreferenceTagAnnotation(tag = PreferenceTag.VLOG_LIBRARY)
	public Set<String> fVlogSelectedLibraryNames = new LinkedHashSet<>();
	
	@PreferenceTagAnnotation(tag = PreferenceTag.EXPORT_VLOG_ASSERTIONS)
	public boolean fExportVlogAssertions;
	@PreferenceTagAnnotation(tag = PreferenceTag.EXPORT_VLOG_COVERGROUPS)
	public boolean fExportVlogCovergroups;
	@PreferenceTagAnnotation(tag = PreferenceTag.EXPORT_VLOG_INNER_CLASSES)
	public boolean fExportVlogInnerClasses;
		
	@PreferenceTagAnnotation(tag = PreferenceTag.HIDE_VLOG_INTERFACE_SIGNALS)
	public boolean fHideVlogInterfSignals;

	@PreferenceTagAnnotation(tag = PreferenceTag.DUMMY_VLOG_FILTER_CLASS_DIAGRAMS)
	public String fVlogFilterClassDiagramsDummy;
	/**
	 * Null until initDefaults creates an empty list. makeCopy builds a new list from it and would
	 * throw on null, so initDefaults must run before any copy is made.
	 */
	@PreferenceTagAnnotation(tag = PreferenceTag.VLOG_FILTER_CLASS_DIAGRAMS)
	public List<String> fVlogFilterClassDiagrams;

	@PreferenceTagAnnotation(tag = PreferenceTag.VLOG_BRIEF_COMMENTS)
	public boolean fVlogBriefComments;
	
	/**
	 * setVlogFilterIndex stores the names in a HashSet, which drops duplicates and any order the
	 * caller used.
	 */
	@PreferenceTagAnnotation(tag = PreferenceTag.VLOG_FILTER_INDEX)
	public Set<String> fVlogFilterIndex;
	
	@PreferenceTagAnnotation(tag = PreferenceTag.EXPORT_VLOG_CLASS_INHERITED_MEMBERS)
	public boolean fExportVlogClassInheritedMembers;

	@PreferenceTagAnnotation(tag = PreferenceTag.DUMMY_VHDL_SPECIFIC)
	public String fDummyVhdlSpecific;
	@PreferenceTagAnnotation(tag = PreferenceTag.EXPORT_VHDL_LIBRARIES)
	public boolean fExportVhdlLibraries;
	/** Set containing the names of all selected export libraries */
	@PreferenceTagAnnotation(tag = PreferenceTag.VHDL_LIBRARY)
	public Set<String> fVhdlSelectedLibraryNames = new LinkedHashSet<>();
	
	/**
	 * Names of VHDL libraries that have entities, and a map from library to chosen package names.
	 * initDefaults creates both fresh, populateDefaultVhdlLibraries fills them,
	 * removeVhdlUnselectedLibraries trims them, and makeCopy shares them with the copy.
	 */
	public Set<String> fVhdlLibrariesWithEntities;
	public Map<String, Set<String>> fVhdlLibrariesWithPackages;

	@PreferenceTagAnnotation(tag = PreferenceTag.DUMMY_EDT_SPECIFIC)
	public String fDummyESpecific;

	@PreferenceTagAnnotation(tag = PreferenceTag.EXPORT_EDT_MACROS)
	public boolean fExportEdtMacros;

	@PreferenceTagAnnotation(tag = PreferenceTag.EXPORT_EDT_PACKAGES)
	public boolean fExportEdtPackages;
	/** Set containing the names of all selected export packages */
	@PreferenceTagAnnotation(tag = PreferenceTag.EDT_PACKAGE)
	public Set<String> fEdtSelectedPackageNames = new LinkedHashSet<>();

	@PreferenceTagAnnotation(tag = PreferenceTag.EXPORT_EDT_COVERGROUPS)
	public boolean fExportEdtCovergroups;

	@PreferenceTagAnnotation(tag = PreferenceTag.EXPORT_EDT_CHECKS)
	public boolean fExportEdtChecks;
	
	@PreferenceTagAnnotation(tag = PreferenceTag.EXPORT_EDT_TESTS)
	public boolean fExportEdtTests;

	/** If the dot files should be kept after documentation
	 * generation. */
	public boolean fKeepDotFiles;

	/**
	 * Set through setProgressMonitor; makeCopy hands the same monitor object to the copy.
	 */
	protected SpecadorProgressMonitor progressMonitor;

	/** The target project for exporting */
	protected IProject project;
	
	/** The nature of the target project */
	protected Set<String> projectNatures = new HashSet<>();

	/** Listeners to notify when the project changed **/
	protected List<IProjectChangeListener> projectChangeListeners = new ArrayList<>();

	/** Holding the preferences file */
	private File preferencesFile;
	
	
	/**
	 * Obtains the pre-generated elaborated instances for a given design element. The list may be empty if
	 * no instances were pre-generated. The list is pre-generated by {@link #doPostCompileProcessing()}.
	 * 
	 * @param instance object to link instances to
	 * @return list of pre-generated elaborated instances
	 */
	public List<ELInstance> getElaboratedInstances(IRfNamedElement instance) {
		// Elements that were never visited get the shared immutable empty list, which throws on
		// modification. Elements that were visited while the cap was zero get their own empty
		// ArrayList.
		return elaboratedInstances.getOrDefault(instance, Collections.emptyList());
	}
	
	/**
	 * Keyed by design element and starts empty. doPostCompileProcessing replaces it wholesale, so
	 * lists obtained earlier keep their old contents.
	 */
	private Map<IRfNamedElement, List<ELInstance>> elaboratedInstances = new HashMap<>();
	
	/**
	 * Collects the elaborated instances of the project, grouped by their design elements.
	 * 
	 * @param project
	 */
	private Map<IRfNamedElement, List<ELInstance>> buildElaboratedInstances(IProject project) {
		
		Map<IRfNamedElement, List<ELInstance>> result = new HashMap<>();
		
		// With no elaboration manager, or with memory not elaborated yet, an empty map comes back
		// and every getElaboratedInstances lookup falls back to the empty list.
		ELManager manager = RfMixedLangManager.getInstance().getELManager(project);
		if (manager == null) {
			return result;
		}

		IELMemory memory = manager.getMemory();
		if (memory == null || !memory.isElaborated()) {
			return result;
		}
		
		memory.accept(new IELMemory.IELMemoryVisitor() {
			
			@Override
			public boolean visitInstance(ElementPath path, ELInstance instance) {
				
				// retain limited number of elaborated instances per design element
				List<ELInstance> list = result.computeIfAbsent(instance.getDesignElement(false), e -> new ArrayList<>());
				// The cap is read on every visit through getNoElaboratedInstances, so it is the
				// value current when doPostCompileProcessing runs.
				if (list.size() < getNoElaboratedInstances()) {
					list.add(instance);
				}
				
				// True is returned even after the cap is reached, so the cap only limits what is
				// stored.
				return true;
			}
		});
		
		return result;
	}

	/**
	 * Get the file reference of the preference file
	 */
	public File getPreferencesFile() {
		return preferencesFile;
	}
	
	/**
	 * Callback for project switches. setProject calls notifyListeners with the new project as its
	 * last step, after defaults, preferences and selections are in place.
	 */
	public static interface IProjectChangeListener {
		void projectChanged(IProject project);
	}
	
	
	/**
	 * Return the custom html file that is used for user content.
	 * @return a DVTPair holding the path with dvt variables and the replaced full path
	 */
	public DVTPair<String, String> getCustomIndexFilePath(){
		// The first value is fCustomIndexFile as entered and the second is its variable-expanded
		// form. Unlike getCustomCssFile, neither value is trimmed.
		return new DVTPair<String, String>(fCustomIndexFile, replaceVariables(fCustomIndexFile));
	}

	public void setCustomIndexFile(String fCustomIndexFile) {
		this.fCustomIndexFile = fCustomIndexFile;
	}

	public void setProject(IProject project){
		// Convenience form that always loads the template files and the project's own preferences
		// file.
		setProject(project, true);
	}

	
	/** sets the target project and populates the initial settings. */
	public void setProject(IProject project, boolean loadPreferences) {
		// Identity comparison: passing the current project again returns at once and leaves every
		// setting, loaded file and listener untouched, even if loadPreferences differs from the
		// earlier call.
		if (this.project == project){
			return;
		}
		this.project = project;
		// Clearing the resolved location makes the next getLocation resolve fRawLocation against
		// the new project's directory.
		this.resolvedLocation = null;
		// Natures must be detected before initDefaults, because populateDefaultVlogLibraries and
		// populateDefaultVhdlLibraries check them to decide whether any libraries are listed.
		detectProjectNatures();
		initDefaults();
		// Defaults are set first so that values read from files override them; when
		// loadPreferences is false the model keeps pure defaults.
		if (loadPreferences)
		{
			loadPreferences();
		}
		// Runs after loading so that the selection sets read from the files are reconciled with
		// the packages and libraries the project actually has.
		doPostCompileProcessing();
		notifyListeners(project);
	}

	/** Initializes the export preferences with default settings */
	public void initDefaults() {
		// Assigns PreferenceTag defaults field by field, replaces the selection collections with
		// new empty ones, and then repopulates library selections from the project, so project
		// natures must already be detected. Boolean defaults go through Boolean.parseBoolean, so
		// any default text other than "true" (ignoring case) becomes false.
		fRawLocation = PreferenceTag.LOCATION.getDefaultValue();
		fTitle = project != null? project.getName() + " " + PreferenceTag.TITLE.getDefaultValue() :  PreferenceTag.TITLE.getDefaultValue();
		fAuthor = "";
		fVersion = "";
		fCopyright = "";
		fOverviewFile = PreferenceTag.OVERVIEW_FILE.getDefaultValue();
		fFiltersString = PreferenceTag.FILTER_STRING.getDefaultValue();
		// New collections are created instead of calling clear(), so sets and maps already handed
		// to a copy or a caller keep their contents and stop being shared with this model.
		fCommentFilters = new HashSet<>();
		fCommentFiltersStartTag = "";
		fCommentFiltersEndTag ="";
		fFilterStrategy = CommentFilterStrategy.ALL;
		fDocFormattingType = PreferenceTag.DOC_FORMATTING_TYPE.getDefaultValue();
		fCustomCssFile = PreferenceTag.CUSTOM_CSS_FILE.getDefaultValue();
		fCustomJsFile = PreferenceTag.CUSTOM_JS_FILE.getDefaultValue();
		fCustomIndexFile = PreferenceTag.CUSTOM_INDEX_FILE.getDefaultValue();
		fUserDefinedHTML =  PreferenceTag.USER_DEFINED_HTML.getDefaultValue();
		fEnhanceComments = Boolean.parseBoolean(PreferenceTag.ENHANCE_COMMENTS.getDefaultValue());
		fCreatedByWatermark = Boolean.parseBoolean(PreferenceTag.CREATED_BY_USER_WATERMARK.getDefaultValue());
		fCleanLocation = Boolean.parseBoolean(PreferenceTag.CLEAN_LOCATION.getDefaultValue());
		fOpenInBrowser = Boolean.parseBoolean(PreferenceTag.OPEN_IN_BROWSER.getDefaultValue());
		fPublicOnly = Boolean.parseBoolean(PreferenceTag.PUBLIC_ONLY.getDefaultValue());
		fJustProjectFiles =  Boolean.parseBoolean(PreferenceTag.JUST_PROJECT_FILES.getDefaultValue());
		fShowExternalDocRefs = Boolean.parseBoolean(PreferenceTag.SHOW_EXTERAL_DOC_REFS.getDefaultValue());
		// valueOf upper-cases the default and throws IllegalArgumentException unless it names HTML
		// or PDF, unlike SphinxOutputFormat.parse, which falls back to HTML.
		fOutputFormat = SphinxOutputFormat.valueOf(PreferenceTag.OUTPUT_FORMAT.getDefaultValue().toUpperCase());
		
		// uml diagrams
		fUMLCollaborationDiagram = Boolean.parseBoolean(PreferenceTag.UML_COLLABORATION_DIAGRAM.getDefaultValue());
		fUMLDirectAssociationsDiagram = Boolean.parseBoolean(PreferenceTag.UML_DIRECT_ASSOCIATIONS_DIAGRAM.getDefaultValue());
		fUMLClassInheritanceDiagram = Boolean.parseBoolean(PreferenceTag.UML_CLASS_INHERITANCE_DIAGRAM.getDefaultValue());
		fUMLPackageInheritanceDiagram = Boolean.parseBoolean(PreferenceTag.UML_PACKAGE_INHERITANCE_DIAGRAM.getDefaultValue());
		fOrthogonalClassDiagrams = Boolean.parseBoolean(PreferenceTag.ORTHOGONAL_CLASS_DIAGRAMS.getDefaultValue());
		
		fDesignBlockDiagram = Boolean.parseBoolean(PreferenceTag.BLOCK_DIAGRAM.getDefaultValue());
		fDesignFlowDiagram = Boolean.parseBoolean(PreferenceTag.FLOW_DIAGRAM.getDefaultValue());
		fDesignSchematicDiagram = Boolean.parseBoolean(PreferenceTag.SCHEMATIC_DIAGRAM.getDefaultValue());
		fDesignSubInstancesDiagram = Boolean.parseBoolean(PreferenceTag.SUBINSTANCES_DIAGRAM.getDefaultValue());

		fFSMDiagrams = Boolean.parseBoolean(PreferenceTag.FSM_DIAGRAM.getDefaultValue());
		fFSMDiagramDirection = PreferenceTag.FSM_DIAGRAM_DIRECTION.getDefaultValue();
		fFSMPlacementStrategy = PreferenceTag.FSM_PLACEMENT_STRATEGY.getDefaultValue();
		fFSMEnforceEdgePortSide = PreferenceTag.FSM_ENFORCE_EDGE_PORT_SIDE.getDefaultValue();
		fFSMInitialStatePosition = PreferenceTag.FSM_INITIAL_STATE_POSITION.getDefaultValue();
		fFSMShowDefaultState = Boolean.parseBoolean(PreferenceTag.FSM_SHOW_DEFAULT_STATE.getDefaultValue());
		fFSMShowLoopbackEdges = Boolean.parseBoolean(PreferenceTag.FSM_SHOW_LOOPBACK_EDGES.getDefaultValue());
		
		// SystemVerilog
		fexportSourceCode = Boolean.parseBoolean(PreferenceTag.EXPORT_SOURCE_CODE.getDefaultValue());
		fOrderPorts = Boolean.parseBoolean(PreferenceTag.ORDER_PORTS.getDefaultValue());
		fOrderVariables = Boolean.parseBoolean(PreferenceTag.ORDER_VARIABLES.getDefaultValue());
		fInstanceParameters = Boolean.parseBoolean(PreferenceTag.INSTANCE_PARAMETERS.getDefaultValue());
		
		// Both selections start empty. populateDefaultVlogLibraries below refills the library
		// names, while an empty package selection makes doPostCompileProcessing choose every
		// package when package export is on.
		fVlogSelectedPackageNames = new LinkedHashSet<>();
		fVlogSelectedLibraryNames = new LinkedHashSet<>();
		
		fExportVlogGlobalScope = Boolean.parseBoolean(PreferenceTag.EXPORT_VLOG_GLOBAL_SCOPE.getDefaultValue());
		fExportVlogPackages = Boolean.parseBoolean(PreferenceTag.EXPORT_VLOG_PACKAGES.getDefaultValue());
		fExportVlogLibraries = Boolean.parseBoolean(PreferenceTag.EXPORT_VLOG_LIBRARIES.getDefaultValue());
		fExportVlogModules = Boolean.parseBoolean(PreferenceTag.EXPORT_VLOG_MODULES.getDefaultValue());
		
		// Recreated before populateDefaultVlogLibraries, which adds to these collections at the
		// end of this method.
		fVlogLibrariesWithModules = new LinkedHashSet<>();
		fVlogLibrariesWithInterfaces = new LinkedHashSet<>();
		fVlogLibrariesWithPackages = new LinkedHashMap<>();
		
		fExportVlogModulesVariables = Boolean.parseBoolean(PreferenceTag.EXPORT_VLOG_MODULES_VARIABLES.getDefaultValue());
		fExportVlogPackagesVariables = Boolean.parseBoolean(PreferenceTag.EXPORT_VLOG_PACKAGES_VARIABLES.getDefaultValue());
		fExportVlogInterfaces = Boolean.parseBoolean(PreferenceTag.EXPORT_VLOG_INTERFACES.getDefaultValue());
		fExportVlogPrograms = Boolean.parseBoolean(PreferenceTag.EXPORT_VLOG_PROGRAMS.getDefaultValue());
		fExportVlogMacros = Boolean.parseBoolean(PreferenceTag.EXPORT_VLOG_MACROS.getDefaultValue());
		fExportVlogIfndefGuards = Boolean.parseBoolean(PreferenceTag.EXPORT_VLOG_IFNDEF_GUARDS.getDefaultValue());
		fExportVlogControlDefines = Boolean.parseBoolean(PreferenceTag.EXPORT_VLOG_CONTROL_DEFINES.getDefaultValue());
		fExportVlogAssertions = Boolean.parseBoolean(PreferenceTag.EXPORT_VLOG_ASSERTIONS.getDefaultValue());
		fExportVlogCovergroups = Boolean.parseBoolean(PreferenceTag.EXPORT_VLOG_COVERGROUPS.getDefaultValue());
		fExportVlogInnerClasses = Boolean.parseBoolean(PreferenceTag.EXPORT_VLOG_INNER_CLASSES.getDefaultValue());
		
		fVlogFilterClassDiagrams = new ArrayList<>();
		fHideVlogInterfSignals = Boolean.parseBoolean(PreferenceTag.HIDE_VLOG_INTERFACE_SIGNALS.getDefaultValue());
		fVlogBriefComments = Boolean.parseBoolean(PreferenceTag.VLOG_BRIEF_COMMENTS.getDefaultValue());
		fVlogFilterIndex = new HashSet<>();
		fExpandIncludeDirectivesInModules = Boolean.parseBoolean(PreferenceTag.EXPAND_INCLUDE_DIRECTIVES.getDefaultValue());
		fExportVlogClassInheritedMembers = Boolean.parseBoolean(PreferenceTag.EXPORT_VLOG_CLASS_INHERITED_MEMBERS.getDefaultValue());
		// On a malformed default the error is only logged and the cap keeps its previous value,
		// which is 0 on a fresh model; buildElaboratedInstances then stores no instances.
		try {
			fMaxNoElaboratedInstances = Integer.parseInt(PreferenceTag.MAX_NOF_ELABORATED_INSTANCES.getDefaultValue());
		} catch (NumberFormatException e) {
			DVTLogger.INSTANCE.logError(e);
		}
		
		// E
		fEdtSelectedPackageNames = new LinkedHashSet<>();
		fExportEdtMacros = Boolean.parseBoolean(PreferenceTag.EXPORT_EDT_MACROS.getDefaultValue());
		fExportEdtCovergroups = Boolean.parseBoolean(PreferenceTag.EXPORT_EDT_COVERGROUPS.getDefaultValue());
		fExportEdtChecks = Boolean.parseBoolean(PreferenceTag.EXPORT_EDT_CHECKS.getDefaultValue());
		fExportEdtPackages = Boolean.parseBoolean(PreferenceTag.EXPORT_EDT_PACKAGES.getDefaultValue());
		fExportEdtTests = Boolean.parseBoolean(PreferenceTag.EXPORT_EDT_TESTS.getDefaultValue());
		

		// VHDL
		fVhdlSelectedLibraryNames = new LinkedHashSet<>();
		fExportVhdlLibraries = Boolean.parseBoolean(PreferenceTag.EXPORT_VHDL_LIBRARIES.getDefaultValue());
		fVhdlLibrariesWithEntities = new LinkedHashSet<>();
		fVhdlLibrariesWithPackages = new LinkedHashMap<>();
		
		// Populate the default flags
		populateDefaultVlogLibraries();
		populateDefaultVhdlLibraries();
	}
	
	/** Remove the specified nature from the projectNatures set of this model.
	 * @param nature - the nature to remove as string */
	public void removeProjectNature(String nature)
	{
		// Only the detected set shrinks; fSelectedProjectNatures keeps the nature until
		// setSelectedProjectNatures runs again. makeCopy shares this set, so the baseline sees the
		// removal too.
		projectNatures.remove(nature); 
	}

	/** loads the project natures */
	private void detectProjectNatures() {
		try {
			// The set is replaced before the hasNature calls. If one of them throws (for example
			// for a null project), the model keeps only the natures added before the failure and
			// the old selection, and the error is only logged.
			projectNatures = new HashSet<>();
			if ( project.hasNature("ro.evvono.edt.enature")) {
				projectNatures.add("ro.evvono.edt.enature");
			}
			if ( project.hasNature("ro.evvono.vlogdt.VlogNature")) {
				projectNatures.add("ro.evvono.vlogdt.VlogNature");
			}
			if ( project.hasNature("ro.evvono.vhdldt.VhdlNature")) {
				projectNatures.add("ro.evvono.vhdldt.VhdlNature");
			}

			// The selection starts as all detected natures, held in a separate set so later
			// changes to the selection leave the detected set alone.
			setSelectedProjectNatures(new HashSet<>(projectNatures));
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}
	
	
	/** 
	 * Get all supported project natures
	 */
	public Set<String> getProjectNatures(){
		return projectNatures;
	}
	
	public void setSelectedProjectNatures(Set<String> selectedProjects)
	{
		// A new set is built rather than editing the old one, so a copy sharing the old set keeps
		// it. Natures not detected on the project are dropped: detected {Vlog} with requested
		// {Vlog, VHDL} gives {Vlog}.
		this.fSelectedProjectNatures = new HashSet<>();
		for (String nature : selectedProjects) {
			if(projectNatures.contains(nature))
			{
				fSelectedProjectNatures.add(nature);
			}
			
		}
	}

	/**
	 * Returns true if the current selected project is mixed
	 */
	public boolean isMixed()
	{
		// Mixed means more than one selected nature, such as Vlog and VHDL together; natures that
		// are detected but not selected don't count.
		if (fSelectedProjectNatures.size() > 1) {
			return true;
		}
		return false;
	
	}

	public Set<String> getSelectedProjectNatures() {
		return fSelectedProjectNatures;
	}

	
	/** 
	 * Return true if the project has the vlog nature.
	 */
	public boolean hasVlogNature() {
		// The has*Nature checks read the detected natures, while the is*NatureSelected checks
		// below read the user's choice; the nature IDs must match those in detectProjectNatures.
		return projectNatures.contains("ro.evvono.vlogdt.VlogNature");
	}

	/** 
	 * Return true if the project has the e nature.
	 */
	public boolean hasEdtNature() {
		return projectNatures.contains("ro.evvono.edt.enature");
	}

	/**
	 * Return true if the project has the vhdl nature.
	 */
	public boolean hasVhdlNature() {
		return projectNatures.contains("ro.evvono.vhdldt.VhdlNature");
	}

	/**
	 * Check if the vlog natures are currently selected
	 */
	public boolean isVlogNatureSelected() {
		return fSelectedProjectNatures.contains("ro.evvono.vlogdt.VlogNature");
	}


	/**
	 * Check if the e natures are currently selected
	 */
	public boolean isEdtNatureSelected() {
		return fSelectedProjectNatures.contains("ro.evvono.edt.enature");
	}


	/**
	 * Check if the vhdl nature is currently selected
	 */
	public boolean isVhdlNatureSelected() {
		return fSelectedProjectNatures.contains("ro.evvono.vhdldt.VhdlNature");
	}
	
	/**
	 * Sets the project and detects its natures, without loading the preferences.
	 * @param project
	 */
	public void setProjectBatch(IProject project){
		// Unlike setProject, this performs no identity check, default reset, preference loading,
		// post-compile processing or listener notification. It also doesn't clear the resolved
		// location, so getLocation keeps any value resolved earlier.
		this.project = project;
		detectProjectNatures();
	}
	
	/**
	 * Notify all the listeners when the current {@link IProject} changed.
	 */
	public void notifyListeners(IProject project) {
		// Listeners run in registration order on the caller's thread. Adding or removing a
		// listener from inside projectChanged would change the ArrayList during iteration and
		// raise ConcurrentModificationException.
		for(IProjectChangeListener listener: this.projectChangeListeners) {
			listener.projectChanged(project);
		}
	}

	public void addProjectChangeListener(IProjectChangeListener iProjectChangeListener) {
		// makeCopy shares this list with the copy, so a listener added through a copy is also
		// notified by this model.
		this.projectChangeListeners.add(iProjectChangeListener);
	}

	public void removeProjectChangeListener(IProjectChangeListener iProjectChangeListener) {
	    this.projectChangeListeners.remove(iProjectChangeListener);	
	}

	public IProject getProject() {
		return project;
	}

	private void resolveLocation(String location) {
		// The literal text "specador_docs" maps to the project directory itself. Anything else is
		// expanded, resolved against the project directory and normalized: for a project at /w/p,
		// "out/docs" gives /w/p/out/docs and "../docs" gives /w/docs, while an absolute
		// "/tmp/docs" stays as it is because resolving an absolute path returns it. A project must
		// be set.
		if ("specador_docs".equals(location)) {
			this.resolvedLocation = getProject().getLocation().toOSString();
		} else {
			this.resolvedLocation = Paths.get(getProject().getLocation().toOSString())
					.resolve(replaceVariables(location)).normalize().toString();
		}
	}
	
	public void setRawLocation(String location) {
		fRawLocation = location;
		// Resolves at once, so the project must already be set when a location is assigned this
		// way.
		resolveLocation(location);
	}

	public String getRawLocation() {
		return fRawLocation;
	}
	
	public String getLocation() {
		// Resolved lazily; the value is null after setProject and after each file load, since
		// either can change the project or fRawLocation.
		if (resolvedLocation == null) {
			resolveLocation(fRawLocation);
		}
		return resolvedLocation;
	}

	public void setTitleText(String titleText) {
		fTitle = titleText;
	}

	public String getTitleText() {
		return fTitle;
	}

	public String getAuthor() {
		return fAuthor;
	}

	public void setAuthor(String author) {
		this.fAuthor = author;
	}
	
	public String getCopyright() {
		return fCopyright;
	}

	public void setCopyright(String copyright) {
		this.fCopyright = copyright;
	}

	public String getVersion() {
		return fVersion;
	}

	public void setVersion(String version) {
		this.fVersion = version;
	}

	public void setOverviewFile(String overviewFile) {
		fOverviewFile = overviewFile;
	}

	public String getOverviewFile() {
		return fOverviewFile;
	}

	public void setEnhanceComments(boolean enhanceComments) {
		this.fEnhanceComments = enhanceComments;
	}

	public boolean isEnhanceComments() {
		return fEnhanceComments;
	}

	public void setCreatedByWatermark(boolean fCreatedByWatermark) {
		this.fCreatedByWatermark = fCreatedByWatermark;
	}

	public boolean isCreatedByWatermark() {
		return fCreatedByWatermark;
	}

	public void setCleanLocation(boolean fCleanLocation) {
		this.fCleanLocation = fCleanLocation;
	}

	public boolean isCleanLocation(){
		return this.fCleanLocation;
	}
	
	public void setExportSourceCode(boolean exportSourceCode) {
		this.fexportSourceCode = exportSourceCode;
	}

	public boolean getExportSourceCode() {
		return fexportSourceCode;
	}

	public void setOpenInBrowser(boolean openInBrowser) {
		this.fOpenInBrowser = openInBrowser;
	}
	
	public boolean isOpenInBrowser(){
		return this.fOpenInBrowser;
	}

	public void setPublicOnlyAPI(boolean publicOnly) {
		this.fPublicOnly = publicOnly;
	}

	public boolean isPublicOnlyAPI() {
		return fPublicOnly;
	}

	public void setJustProjectFiles(boolean justProjectFiles) {
		fJustProjectFiles = justProjectFiles;
	}

	public boolean isJustProjectFiles() {
		return fJustProjectFiles;
	}

	public void setFiltersString(String filters) {
		this.fFiltersString = filters;
	}

	public String getFiltersString() {
		return fFiltersString;
	}

	public void setUMLPackageInheritanceDiagram(boolean b) {
		fUMLPackageInheritanceDiagram = b;
	}
	
	public boolean getUMLPackageInheritanceDiagram() {
		return fUMLPackageInheritanceDiagram;
	}
	
	public boolean getUvmTestDiagram() {
		return fUvmTestDiagram;
	}

	public void setUvmTestDiagram(boolean b) {
		fUvmTestDiagram = b;
	}

	public void setUMLClassInheritanceDiagram(boolean value) {
		fUMLClassInheritanceDiagram = value;
	}

	public boolean getUMLClassInheritanceDiagram() {
		return fUMLClassInheritanceDiagram;
	}

	public void setUMLCollaborationDiagram(boolean value) {
		fUMLCollaborationDiagram = value;
	}

	public boolean getUMLCollaborationDiagram() {
		return fUMLCollaborationDiagram;
	}
	
	public void setUMLDirectAssociationsDiagram(boolean value) {
		fUMLDirectAssociationsDiagram = value;
	}
	
	public boolean getUMLDirectAssociationsDiagram() {
		return fUMLDirectAssociationsDiagram;
	}
	
	public void setOrthogonalClassDiagrams(boolean value) {
		fOrthogonalClassDiagrams = value;
	}
	
	public boolean getOrthogonalClassDiagrams() {
		return fOrthogonalClassDiagrams;
	}

	public void setDesignBlockDiagram(boolean value) {
		fDesignBlockDiagram = value;
	}	
	
	public boolean getDesignBlockDiagram() {
		return fDesignBlockDiagram;
	}

	public void setDesignFlowDiagram(boolean value) {
		fDesignFlowDiagram = value;
	}	
	
	public boolean getDesignFlowDiagram() {
		return fDesignFlowDiagram;
	}
	
	public void setDesignSchematicDiagram(boolean value) {
		fDesignSchematicDiagram = value;
	}	
	
	public boolean getDesignSchematicDiagram() {
		return fDesignSchematicDiagram;
	}

	public void setDesignSubInstancesDiagram(boolean value) {
		fDesignSubInstancesDiagram = value;
	}	
	
	public boolean getDesignSubInstancesDiagram() {
		return fDesignSubInstancesDiagram;
	}
	
	public void setBitfieldDiagram(boolean value) {
		fBitfieldDiagrams = value;
	}

	public boolean getBitfieldDiagram() {
		return fBitfieldDiagrams;
	}
	
	public void setNoElaboratedInstances(int value) {
		// Takes effect only the next time doPostCompileProcessing rebuilds the elaborated
		// instances; lists already built are not trimmed.
		fMaxNoElaboratedInstances = value;
	}
	
	public int getNoElaboratedInstances() {
		// Cap on stored instances per design element; zero or a negative value stores none.
		return fMaxNoElaboratedInstances;
	}

	public void setExportInstanceParameters(boolean value) {
		fInstanceParameters = value;
	}

	public boolean isExportInstanceParameters() {
		return fInstanceParameters;
	}
	
	public void setFSMDiagram(boolean value) {
		fFSMDiagrams = value;
	}

	public boolean getFSMDiagrams() {
		return fFSMDiagrams;
	}
	
	public void setFSMDiagramDirection(String value) {
		fFSMDiagramDirection = value;
	}

	public String getFSMDiagramDirection() {
		return fFSMDiagramDirection;
	}

	public void setFSMPlacementStrategy(String value) {
		fFSMPlacementStrategy = value;
	}

	public String getFSMPlacementStrategy() {
		return fFSMPlacementStrategy;
	}

	public void setFSMEnforceEdgePortSide(String value) {
		fFSMEnforceEdgePortSide = value;
	}

	public String getFSMEnforceEdgePortSide() {
		return fFSMEnforceEdgePortSide;
	}
	
	public void setFSMInitialStatePosition(String value) {
		fFSMInitialStatePosition = value;
	}

	public String getFSMInitialStatePosition() {
		return fFSMInitialStatePosition;
	}

	public void setFSMShowDefaultState(boolean value) {
		fFSMShowDefaultState = value;
	}

	public boolean getFSMShowDefaultState() {
		return fFSMShowDefaultState;
	}

	public void setFSMShowLoopbackEdges(boolean value) {
		fFSMShowLoopbackEdges = value;
	}

	public boolean getFSMShowLoopbackEdges() {
		return fFSMShowLoopbackEdges;
	}
	
	/* SystemVerilog */
	

	public void setOrderPorts(boolean orderPorts) {
		this.fOrderPorts = orderPorts;
	}
	
	public boolean isOrderPortsEnabled() {
		return fOrderPorts;
	}

	public void setOrderVariables(boolean orderVariables) {
		this.fOrderVariables = orderVariables;
	}
	
	public boolean isOrderVariablesEnabled() {
		return fOrderVariables;
	}
	
	public void setExpandIncludeDirectivesInModules(boolean expand) {
		fExpandIncludeDirectivesInModules = expand;
	}

	public boolean hasExpandIncludeDirectivesInModules() {
		return fExpandIncludeDirectivesInModules;
	}
	
	/* VLOG */
	

	public void setHideVlogInterfSignals(boolean hideVlogInterfSignals) {
		fHideVlogInterfSignals = hideVlogInterfSignals;
	}

	public boolean isHideVlogInterfSignals() {
		return fHideVlogInterfSignals;
	}

	public void setExportVlogModules(boolean exportModules) {
		fExportVlogModules = exportModules;
	}

	public boolean isExportVlogModules() {
		return fExportVlogModules;
	}
	
	public void setVlogLibrariesWithModules(Set<String> libraryNames) {
		// Stores the caller's set itself, so later add and remove calls change that set.
		fVlogLibrariesWithModules = libraryNames;
	}
	
	public void addVlogLibraryWithModules(String libraryName) {
		// Needs the set to be non-null, which initDefaults ensures.
		fVlogLibrariesWithModules.add(libraryName);
	}
	
	public void removeVlogLibraryWithModules(String libraryName) {
		fVlogLibrariesWithModules.remove(libraryName);
	}

	public Set<String> getVlogLibrariesWithModules() {
		return fVlogLibrariesWithModules;
	}
	
	public void setVlogLibrariesWithInterfaces(Set<String> libraryNames) {
		fVlogLibrariesWithInterfaces = libraryNames;
	}
	
	public void addVlogLibraryWithInterfaces(String libraryName) {
		fVlogLibrariesWithInterfaces.add(libraryName);
	}
	
	public void removeVlogLibraryWithInterfaces(String libraryName) {
		fVlogLibrariesWithInterfaces.remove(libraryName);
	}
	
	public Set<String> getVlogLibrariesWithInterfaces() {
		return fVlogLibrariesWithInterfaces;
	}

	public void setVlogLibrariesWithPackages(Map<String,Set<String>> libraryPackageNames) {
		fVlogLibrariesWithPackages = libraryPackageNames;
	}
	
	public void addVlogPackageFromLibrary(String libraryName, String packageName) {
		// Creates the library's bucket on first use, so packages can be added for libraries not
		// yet in the map.
		if(!fVlogLibrariesWithPackages.containsKey(libraryName)){
			fVlogLibrariesWithPackages.put(libraryName, new HashSet<>());
		}
		fVlogLibrariesWithPackages.get(libraryName).add(packageName);
	}
	
	public void addVlogPackagesFromLibrary(String libraryName) {
		// Looks the library up by name among those the Vlog contributor reports and uses only the
		// first match. A name with no match, such as a library read from a file that the project
		// no longer has, changes nothing.
		List<ILibraryWrapper> libraries = getAllVlogLibraries().stream().filter(l -> l.getName().equals(libraryName)).collect(Collectors.toList());
		if(libraries.isEmpty()) {
			return;
		}
		ILibraryWrapper library = libraries.get(0);
		if(library == null) {
			return;
		}
		
		if(!fVlogLibrariesWithPackages.containsKey(libraryName)) {
			fVlogLibrariesWithPackages.put(libraryName, new HashSet<>());
		}
		// Adds every package name the library reports, given whether the project has the Vlog
		// nature. Existing entries stay, so this only grows the bucket.
		fVlogLibrariesWithPackages.get(libraryName).addAll(library.getPackageNames(hasVlogNature()));
	}
	
	public void removeVlogPackageFromLibrary(String libraryName, String packageName) {
		// An unknown library is a no-op. Removing the last package leaves an empty set under the
		// library name, so containsKey stays true.
		if(!fVlogLibrariesWithPackages.containsKey(libraryName)) {
			return;
		} 
		fVlogLibrariesWithPackages.get(libraryName).remove(packageName);
	}
	
	public Map<String,Set<String>> getVlogLibrariesWithPackages() {
		return fVlogLibrariesWithPackages;
	}
	
	public void setExportVlogModulesVariables(boolean exportModulesVariables) {
		fExportVlogModulesVariables = exportModulesVariables;
	}

	public boolean isExportVlogModulesVariables() {
		return fExportVlogModulesVariables;
	}
	
	public void setExportVlogPackagesVariables(boolean exportPackagesVariables) {
		fExportVlogPackagesVariables = exportPackagesVariables;
	}

	public boolean isExportVlogPackagesVariables() {
		return fExportVlogPackagesVariables;
	}

	public void setExportVlogInterfaces(boolean exportInterfaces) {
		fExportVlogInterfaces = exportInterfaces;
	}

	public boolean isExportVlogInterfaces() {
		return fExportVlogInterfaces;
	}

	public void setExportVlogPrograms(boolean exportPrograms) {
		fExportVlogPrograms = exportPrograms;
	}

	public boolean isExportVlogPrograms() {
		return fExportVlogPrograms;
	}

	public void setExportVlogMacros(boolean exportMacros) {
		fExportVlogMacros = exportMacros;
	}

	public boolean isExportVlogMacros() {
		return fExportVlogMacros;
	}
	
	public void setExportVlogIfndefGuards(boolean exportIfndefGuards) {
		fExportVlogIfndefGuards = exportIfndefGuards;
	}

	public boolean isExportVlogIfndefGuards() {
		return fExportVlogIfndefGuards;
	}
	
	public void setExportVlogControlDefines(boolean exportControlDefines) {
		fExportVlogControlDefines = exportControlDefines;
	}

	public boolean isExportVlogControlDefines() {
		return fExportVlogControlDefines;
	}
	
	public void setExportVlogAssertions(boolean exportAssertions) {
		fExportVlogAssertions = exportAssertions;
	}

	public boolean isExportVlogAssertions() {
		return fExportVlogAssertions;
	}
	
	public void setExportVlogCovergroups(boolean exportCovergroups) {
		fExportVlogCovergroups = exportCovergroups;
	}

	public boolean isExportVlogCovergroups() {
		return fExportVlogCovergroups;
	}
	
	public void setExportVlogInnerClasses(boolean exportInnerClasses) {
		fExportVlogInnerClasses = exportInnerClasses;
	}

	public boolean isExportVlogInnerClasses() {
		return fExportVlogInnerClasses;
	}
	
	public void setExportVlogPackages(boolean exportPackages) {
		fExportVlogPackages = exportPackages;
	}

	public boolean isExportVlogPackages() {
		return fExportVlogPackages;
	}
	
	public void setExportVlogLibraries(boolean exportLibraries) {
		fExportVlogLibraries = exportLibraries;
	}

	public boolean isExportVlogLibraries() {
		return fExportVlogLibraries;
	}

	public void setExportVlogGlobalScope(boolean exportGlobalScope) {
		fExportVlogGlobalScope = exportGlobalScope;
	}

	public boolean isExportVlogGlobalScope() {
		return fExportVlogGlobalScope;
	}
	
	
	public void setVlogSelectedPackageNames(List<String> packageNames) {
		// Copies into a LinkedHashSet, which keeps first-seen order and drops duplicates: [b, a,
		// b] gives {b, a}.
		fVlogSelectedPackageNames = new LinkedHashSet<>(packageNames);
	}
	
	public void removeVlogUnselectedPackages(List<String> selectedPackageNames) {
		
		// Takes every package the Vlog contributor knows minus the given selection and removes
		// those names from every library's bucket. With all [a, b, c] and selection [a], b and c
		// go from every library, and libraries stay as keys even when emptied. Without the Vlog
		// nature the list is empty and nothing changes.
		List<String> allPackageNames = getAllVlogPackageNames();
		allPackageNames.removeAll(selectedPackageNames);
		for (String packageName : allPackageNames) {
			for (Set<String> assignedPackageNames : fVlogLibrariesWithPackages.values()) {
				assignedPackageNames.remove(packageName);
			}
		}
	}
	
	public void removeVhdlUnselectedLibraries(List<String> selectedLibraryNames) {
		
		// Same idea at library level for VHDL: any library the contributor reports that is not in
		// the selection loses its entity entry and its package bucket. getAllVhdlLibraryNames
		// returns a fresh list, so removeAll does not touch contributor data.
		List<String> allLibraryNames = getAllVhdlLibraryNames();
		allLibraryNames.removeAll(selectedLibraryNames);
		for (String libraryName : allLibraryNames) {
			fVhdlLibrariesWithEntities.remove(libraryName);
			fVhdlLibrariesWithPackages.remove(libraryName);
		}
	}

	public Set<String> getVlogSelectedPackageNames() {
		return fVlogSelectedPackageNames;
	}

	public void setVlogSelectedLibraryNames(Set<String> libraryNames) {
		// Stores the caller's set itself, whereas setVhdlSelectedLibraryNames copies into a new
		// LinkedHashSet.
		fVlogSelectedLibraryNames = libraryNames;
	}
	
	public Set<String> getVlogSelectedLibraryNames() {
		return fVlogSelectedLibraryNames;
	}
	
	public void addVlogSelectedLibraryNames(String libraryName) {
		fVlogSelectedLibraryNames.add(libraryName);
	}
	
	public void removeVlogSelectedLibraryNames(String libraryName) {
		fVlogSelectedLibraryNames.remove(libraryName);
	}
	
	public void setVlogFilterClassDiagrams(List<String> classNames) {
		fVlogFilterClassDiagrams = classNames;
	}

	public List<String> getVlogFilterClassDiagrams() {
		return fVlogFilterClassDiagrams;
	}
	

	public void setVlogBriefComments(boolean briefComments) {
		fVlogBriefComments = briefComments;
	}

	public boolean getVlogBriefComments() {
		return fVlogBriefComments;
	}

	public void setVlogFilterIndex(List<String> filterNames){
		fVlogFilterIndex = new HashSet<>(filterNames);
	}

	public Set<String> getVlogFilterIndex() {
		return fVlogFilterIndex;
	}

	public void setExportVlogClassInheritedMembers(boolean exportVlogClassInheritedMembers) {
		fExportVlogClassInheritedMembers = exportVlogClassInheritedMembers;
	}

	public boolean isExportVlogClassInheritedMembers() {
		return fExportVlogClassInheritedMembers;
	}
	
	
	/* VHDL */
	
	public void setExportVhdlLibraries(boolean exportLibraries) {
		fExportVhdlLibraries = exportLibraries;
	}

	public boolean isExportVhdlLibraries() {
		return fExportVhdlLibraries;
	}
	
	public void setVhdlSelectedLibraryNames(Set<String> libraryNames) {
		// Copies into a new LinkedHashSet, so later changes to the caller's set don't reach the
		// model; the copy keeps the iteration order of the given set.
		fVhdlSelectedLibraryNames = new LinkedHashSet<>(libraryNames);
	}
	
	public void addVhdlSelectedLibraryNames(String libraryName) {
		fVhdlSelectedLibraryNames.add(libraryName);
	}

	public void removeVhdlSelectedLibraryNames(String libraryName) {
		fVhdlSelectedLibraryNames.remove(libraryName);
	}
	
	public Set<String> getVhdlSelectedLibraryNames() {
		return fVhdlSelectedLibraryNames;
	}
	
	// entities
	
	public void setVhdlLibrariesWithEntities(Set<String> libraryNames) {
		fVhdlLibrariesWithEntities = libraryNames;
	}
	
	public void addVhdlLibrariesWithEntities(String libraryName) {
		fVhdlLibrariesWithEntities.add(libraryName);
	}
	
	public void removeVhdlLibrariesWithEntities(String libraryName) {
		fVhdlLibrariesWithEntities.remove(libraryName);
	}
	
	public Set<String> getVhdlLibrariesWithEntities() {
		return fVhdlLibrariesWithEntities;
	}

	// packages
	
	public void setVhdlLibrariesWithPackages(Map<String,Set<String>> libraryPackageNames) {
		fVhdlLibrariesWithPackages = libraryPackageNames;
	}
	
	public void addVhdlPackageFromLibrary(String libraryName, String packageName) {
		// Mirrors addVlogPackageFromLibrary: the bucket is created as a HashSet on first use.
		if(!fVhdlLibrariesWithPackages.containsKey(libraryName)){
			fVhdlLibrariesWithPackages.put(libraryName, new HashSet<>());
		}
		fVhdlLibrariesWithPackages.get(libraryName).add(packageName);
	}
	
	public void addVhdlPackagesFromLibrary(String libraryName) {
		// Uses the first VHDL library with that name; no match means nothing is added.
		List<ILibraryWrapper> libraries = getAllVhdlLibraries().stream().filter(l -> l.getName().equals(libraryName)).collect(Collectors.toList());
		if(libraries.isEmpty()) {
			return;
		}
		ILibraryWrapper library = libraries.get(0);
		if(library == null) {
			return;
		}
		
		if(!fVhdlLibrariesWithPackages.containsKey(libraryName)) {
			fVhdlLibrariesWithPackages.put(libraryName, new HashSet<>());
		}
		// Asks the library for its packages given whether the project has the VHDL nature, and
		// only grows the bucket.
		fVhdlLibrariesWithPackages.get(libraryName).addAll(library.getPackageNames(hasVhdlNature()));
	}
	
	public void removeVhdlPackageFromLibrary(String libraryName, String packageName) {
		// An unknown library is a no-op, and an emptied bucket stays in the map.
		if(!fVhdlLibrariesWithPackages.containsKey(libraryName)) {
			return;
		} 
		fVhdlLibrariesWithPackages.get(libraryName).remove(packageName);
	}
	
	public Map<String,Set<String>> getVhdlLibrariesWithPackages() {
		return fVhdlLibrariesWithPackages;
	}
	
	
	/* E */
	
	public void setExportEdtPackages(boolean exportPackages) {
		fExportEdtPackages = exportPackages;
	}

	public boolean isExportEdtPackages() {
		return fExportEdtPackages;
	}

	public void setExportEdtMacros(boolean exportMacros) {
		fExportEdtMacros = exportMacros;
	}

	public boolean isExportEdtMacros() {
		return fExportEdtMacros;
	}

	public void setExportEdtCovergroups(boolean exportCovergroups) {
		fExportEdtCovergroups = exportCovergroups;
	}

	public boolean isExportEdtCovergroups() {
		return fExportEdtCovergroups;
	}

	public void setExportEdtChecks(boolean exportChecks) {
		fExportEdtChecks = exportChecks;
	}

	public boolean isExportEdtChecks() {
		return fExportEdtChecks;
	}

	public void setEdtSelectedPackageNames(List<String> packageNames) {
		// Copies into a LinkedHashSet that keeps order and drops duplicates;
		// doPostCompileProcessing rewrites the E selection through this same setter.
		fEdtSelectedPackageNames = new LinkedHashSet<>(packageNames);
	}
	
	public void addEdtSelectedPackageNames(String packageName) {
		fEdtSelectedPackageNames.add(packageName);
	}
	
	
	public Set<String> getEdtSelectedPackageNames() {
		return fEdtSelectedPackageNames;
	}

	public void setExportEdtTests(boolean exportTests) {
		fExportEdtTests = exportTests;
	}

	public boolean isExportEdtTests() {
		return fExportEdtTests;
	}

	/**
	 * Get {@link File} with relative path in the project directory.
	 * Works also for absolute path.
	 * @param path
	 * @return the existing file, or null
	 */
	public File getFileFromPath(String path){
		// Null, empty or blank input returns null, just as a path that doesn't exist does, so
		// callers only need a null test.
		if (path == null) {

			return null;
		}

		path = path.trim();

		if (path.isEmpty()) {
			return null;
		}

		// Uses the single-argument system-variable replacement rather than replaceVariables, so
		// build-configuration environment variables are not consulted here; a null result means no
		// file.
		String customizedPath = DVTUtilsCommon.INSTANCE.replaceAllSystemVariables(path);
		if (customizedPath == null) {
			return null;
		}

		// open the file
		File candidate = new File(customizedPath);

		// Relative paths are taken from the project directory: "docs/overview.rst" in a project at
		// /w/p becomes /w/p/docs/overview.rst. This branch needs a project.
		if (!candidate.isAbsolute()) {
			candidate = new File(getProject().getLocation().toFile(), customizedPath);
		}

		// Only existence is checked, so the result can be a directory.
		if (!candidate.exists()) {
			return null;
		}

		return candidate;
	}
	
	/***********************************
	 * Handling the load/store process *
	 ***********************************/

	/**
	 * Loads the default preference files, then the persisted preferences from
	 * .dvt/specador_preferences.xml inside the project.
	 */
	private void loadPreferences() {
		// Template files from DVTSFiles.EXPORT_HTML_DVT are loaded one after another with override
		// false, and a null list is skipped; each load is wrapped by loadFromFile, so one failing
		// template does not stop the rest.
		List<File> defaultTemplates = DVTSFiles.EXPORT_HTML_DVT.getAllFiles(true);
		if(defaultTemplates != null) {
			for(File templateFile: defaultTemplates) {
				loadFromFile(templateFile, false);
			}
		}
		// Each load records its file as the preferences file. Clearing it here stops saves from
		// writing into a template, so saveToFile targets the project's .dvt file unless that file
		// is loaded below.
		this.preferencesFile = null;
		// The baseline taken here holds defaults plus template values but not the project file,
		// and merge compares against it on later saves.
		initiateOutsideProjectModel();
		File indexFile = project.getLocation().append(".dvt").append("specador_preferences.xml").toFile();
		// Without a project preferences file the model keeps defaults plus template values, and
		// the preferences file stays null.
		if (!indexFile.exists()){
			return;
		}
		loadFromFile(indexFile, true);
		
	}
	
	public void initiateOutsideProjectModel() {
		// Replaces the baseline with a snapshot of the current values; collections that makeCopy
		// shares keep tracking this model afterwards.
		this.outsideProjectModel = makeCopy();
	}

	/**
	 * Loads from a file "export html" preferences.
	 * 
	 * @param indexHtml
	 */
	public void loadFromFile(File indexHtml, boolean override) {
		try {
			// Logs and swallows any failure, which lets loadPreferences keep going through its
			// list of template files.
			loadFromFileRaw(indexHtml, override);
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}
	
	/**
	 * Loads from a file "export html" preferences.
	 * 
	 * @param indexHtml
	 */
	public void loadFromFileRaw(File indexHtml, boolean override) throws Exception {
		// A null or missing file is ignored without logging, leaving the preferences file and the
		// parser as they were.
		if (indexHtml == null || !indexHtml.exists() ){
			return;
		}
		// Recorded before parsing, so it stays the preferences file even if creating the parser or
		// applying it throws.
		this.preferencesFile = indexHtml;
		this.parser = HtmlDocXMLParser.create(indexHtml, false);
		// Applies the file to this model through the new parser, passing the override flag
		// unchanged.
		parser.save(this, override);
		// The loaded file may have changed fRawLocation, so the resolved form is recomputed on the
		// next getLocation.
		this.resolvedLocation = null;
	}
	
	public void saveFileForTest() {
		// overwrite the whole file here
		try {
			// Writes to specador_preferences.xml directly in the project directory, not under
			// .dvt, and ignores any recorded preferences file; failures are only logged.
			HtmlDocXMLParser html = HtmlDocXMLParser.create(project.getLocation().append("specador_preferences.xml").toFile(),
					true);
			html.merge(this, this.outsideProjectModel);
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}
	
	public void saveToFile() {
		saveToFile(true);
	}

	/**
	 * Saves the current "export html" preferences to the loaded preferences file,
	 * or else to .dvt/specador_preferences.xml inside the project.
	 */
	public void saveToFile(boolean overwrite) {
		// Default target inside the project's .dvt folder. The project must be set, because its
		// location is read outside the try block.
		String path = project.getLocation().append(".dvt").append("specador_preferences.xml").toOSString();
		if (path == null) {
			return;
		}

		try {
			File preferencesXMLFile = new File(path);
			// A file recorded by loadFromFileRaw or saveToFileNoCache takes precedence over the
			// default path.
			if (preferencesFile != null) {
				preferencesXMLFile = preferencesFile;
			}

			// The overwrite flag is passed on to HtmlDocXMLParser.create; the no-argument
			// saveToFile passes true.
			HtmlDocXMLParser xml = HtmlDocXMLParser.create(preferencesXMLFile, overwrite);
			xml.merge(this, this.outsideProjectModel);
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}

	/**
	 * Saves the export preferences to a new file, which becomes the preferences file.
	 * Nothing is written if the file already exists.
	 * 
	 * @param path
	 */
	public void saveToFileNoCache(String path) {
		if (path == null) {
			return;
		}

		try {
			File preferencesXMLFile = new File(path);
			// createNewFile returns false when the file exists, so an existing file is never
			// written here and the recorded preferences file is unchanged; a missing parent folder
			// throws an IOException that is only logged.
			if (!preferencesXMLFile.createNewFile()) {
				return;
			}
			// Recorded only after creation succeeds, so later saveToFile calls go to this file.
			this.preferencesFile = preferencesXMLFile;
			HtmlDocXMLParser xml = HtmlDocXMLParser.create(preferencesXMLFile, true);
			xml.merge(this, this.outsideProjectModel);
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}

	public HtmlDocXMLParser getParser() {
		return this.parser;
	}

	public List<String> getAllVlogPackageNames() {
		// Projects without the Vlog nature get an immutable empty list; otherwise the Vlog
		// contributor is given the project.
		if (projectNatures.contains("ro.evvono.vlogdt.VlogNature")) {
			return LanguageContributor.get(LanguageKind.VLOG).getPackages(getProject());
		}
		return Collections.emptyList();
	}

	

	public List<ILibraryWrapper> getAllVlogLibraries() {
		if (projectNatures.contains("ro.evvono.vlogdt.VlogNature")) {
			// The library contributor receives this model rather than the project.
			return LanguageContributor.get(LanguageKind.VLOG).getLibraries(this);
		}
		return Collections.emptyList();
	}
	
	public ILibraryWrapper getVlogLibrary(String name) {
		// Linear search that returns the first library with an equal name, or null; name must not
		// be null, because equals is called on it.
		for(ILibraryWrapper library: getAllVlogLibraries()) {
			if(name.equals(library.getName())) {
				return library;
			}
		}
		return null;
	}
	
	public List<ILibraryWrapper> getAllVhdlLibraries() {
		if (projectNatures.contains("ro.evvono.vhdldt.VhdlNature")) {
			return LanguageContributor.get(LanguageKind.VHDL).getLibraries(this);
		}
		return Collections.emptyList();
	}
	
	public ILibraryWrapper getVhdlLibrary(String name) {
		for(ILibraryWrapper library: getAllVhdlLibraries()) {
			if(name.equals(library.getName())) {
				return library;
			}
		}
		return null;
	}
	
	public List<String> getAllVhdlLibraryNames() {
		if (projectNatures.contains("ro.evvono.vhdldt.VhdlNature")) {
			// Names in contributor order. Both branches return a new list, so callers may modify
			// it.
			return getAllVhdlLibraries().stream().map(e -> e.getName()).collect(Collectors.toList());
		}
		return new ArrayList<String>();
	}
	
	
	public List<String> getAllEdtPackageNames() {
		// Projects without the E nature get a new empty list; otherwise the E contributor lists
		// the project's packages.
		if (projectNatures.contains("ro.evvono.edt.enature")) {
			return LanguageContributor.get(LanguageKind.E).getPackages(getProject());
		}
		return new ArrayList<String>();
	}

	public StringMatcher[] getNamePatterns() {
		// Null or whitespace-only filters give an empty array, never null.
		if (fFiltersString == null || fFiltersString.trim().length() == 0) {
			return new StringMatcher[0];
		}
		// Splits on commas, trims each part and drops blanks: " uvm_*, ,*_pkg " yields two
		// matchers, for "uvm_*" and "*_pkg". The matchers are rebuilt on every call.
		String[] exclusionPatterns = this.fFiltersString.split(",");
		List<StringMatcher> patterns = new ArrayList<StringMatcher>(exclusionPatterns.length);
		for (String pattern : exclusionPatterns) {
			pattern = pattern.trim();
			if (!pattern.isEmpty()) {
				patterns.add(new StringMatcher(pattern, false, false));
			}
		}
		return patterns.toArray(new StringMatcher[patterns.size()]);
	}

	/**
	 * Add a path to the specified collection.
	 * @param path - a String representing a system resource.
	 * @param tag id of the path collection to add to.
	 */
	public void addPath(String path, PreferenceTag tag) {
		// Dispatches on the tag; any tag other than these four is ignored.
		if(PreferenceTag.FILTER_PATH.equals(tag)) {
			addFilterPath(path);
		} else if(PreferenceTag.ATTACH_PATH.equals(tag)) {
			addAttachPath(path);
		} else if(PreferenceTag.INCLUDE_PATH.equals(tag)) {
			addIncludePath(path);
		} else if(PreferenceTag.EXTERNAL_DOC_PATH.equals(tag)) {
			addExternalDocPath(path);
		}
	}

	/**
	 * Convert the path string representation to a canonical
	 * form so that identical paths will have identical
	 * string representations.
	 * 
	 * @param nativePathString
	 * @return canonical form, or empty string if conversion could
	 * not be performed.
	 */
	private String toCanonicalPath(String nativePathString) { 
		File f = new File(nativePathString); 
		String path = "";
		try
		{
			// getCanonicalPath makes the path absolute, removes . and .. segments and may resolve
			// symbolic links. Relative input is resolved against the JVM working directory, so
			// callers prefix the project location first. On IOException it logs and returns an
			// empty string.
			path = f.getCanonicalPath();
		} catch(IOException ex) {
			DVTLogger.INSTANCE.logError(ex);
		}
		return path;
	}

	private String replaceVariables(String expression) {
		// Expands variables with the LEAVE_UNREPLACED policy, looking environment variables up
		// through BuildConfigManager for the current project with LAST_INVOCATION priority. The
		// project is read again at each lookup, and callers in this class treat a null result as a
		// failed expansion.
		return DVTUtilsCommon.INSTANCE.replaceAllSystemVariables(
					expression,
					DVTUtilsCommon.ReplaceSysvarsPolicy.LEAVE_UNREPLACED,
					(String envVarName) -> { return BuildConfigManager.getEnvVarValue(getProject(), envVarName, BuildConfigManagerCommon.EnvVarReplacementPriorityPolicy.LAST_INVOCATION); }
			);
	}
	
	/**
	 * Add a path that will be used to attach resources to the
	 * documenation.
	 * @param path
	 */
	public void addAttachPath(String path) {
		String expandedPath = replaceVariables(path);
		// A failed expansion still records the entry, with an empty value, so the path stays
		// listed under its typed form.
		if(expandedPath == null) {
			fAttachedPaths.put(path, "");
		} else {
			String finalPath = expandedPath;
			// Relative paths get the project location prefixed: "img" in a project at /w/p becomes
			// /w/p/img before canonicalization. Without a project or location, the path is
			// canonicalized against the working directory instead.
			if(!Paths.get(finalPath).isAbsolute() && getProject() != null && getProject().getLocation() != null){
				finalPath = getProject().getLocation().toOSString() + File.separator + expandedPath;
			}
			fAttachedPaths.put(path, toCanonicalPath(finalPath));
		}
	}

	public void addFilterPath(String path) {
		String expandedPath = replaceVariables(path);
		if(expandedPath == null) {
			// A failed expansion stores a null matcher so the key stays listed, which means
			// getFilterPathsMatchers can contain null.
			fFilterPaths.put(path, null);
		} else {
			String finalPath = expandedPath;
			if(!Paths.get(expandedPath).isAbsolute() && getProject() != null && getProject().getLocation() != null){
				finalPath = getProject().getLocation() + File.separator + expandedPath;
			}
			// The matcher is built from the canonical absolute path. Adding the same typed path
			// again replaces the earlier matcher.
			fFilterPaths.put(path, new StringMatcher(toCanonicalPath(finalPath), false, false));
		}
	}

	/**
	 * Remove the exclusion paths with the passed in paths.
	 * @param paths the exclusion paths to remove.
	 */
	public void removeFilterPaths(String[] paths) {
		// Entries are removed by the typed path used when adding; a canonical form won't match any
		// key.
		for(String path: paths) {
			fFilterPaths.remove(path);
		}
	}

	public void addIncludePath(String path) {
		String expandedPath = replaceVariables(path);
		if(expandedPath == null) {
			// As with filter paths, a failed expansion leaves a null matcher under the typed path.
			fIncludePaths.put(path, null);
		}
		else {
			String finalPath = expandedPath;
			if(!Paths.get(expandedPath).isAbsolute() && getProject() != null && getProject().getLocation() != null){
				finalPath = getProject().getLocation() + File.separator + expandedPath;
			}
			// The matcher is built from the canonical absolute path, and a repeated typed path
			// replaces its earlier entry.
			fIncludePaths.put(path, new StringMatcher(toCanonicalPath(finalPath), false, false));
		}
	}

	/**
	 * Remove the inclusion paths with the passed in paths.
	 * @param paths the inclusion paths to remove.
	 */
	public void removeIncludePaths(String[] paths) {
		for(String path: paths) {
			fIncludePaths.remove(path);
		}
	}

	/**
	 * Removes all entries of given tag type.
	 * @param tag id of the collection
	 */
	public void clearPaths(PreferenceTag tag) {
		// Clears in place. makeCopy gives the copy its own path and external-doc maps, so the
		// baseline keeps its entries.
		if(PreferenceTag.FILTER_PATH.equals(tag)) {
			clearFilterPaths();
		} else if(PreferenceTag.ATTACH_PATH.equals(tag)) {
			fAttachedPaths.clear();
		} else if(PreferenceTag.INCLUDE_PATH.equals(tag)) {
			fIncludePaths.clear();
		} else if(PreferenceTag.EXTERNAL_DOC_PATH.equals(tag)) {
			clearExternalDocPaths();
		}
	}

	public void clearFilterPaths() {
		fFilterPaths.clear();
	}

	public Set<String> getFilterPathsStrings() {
		// These are live map views: they reflect later additions, and removing an element through
		// them removes the map entry.
		return fFilterPaths.keySet();
	}
	
	public Collection<StringMatcher> getFilterPathsMatchers() {
		return fFilterPaths.values();
	}

	public Set<String> getIncludePathsStrings() {
		return fIncludePaths.keySet();
	}
	
	public Collection<StringMatcher> getIncludePathsMatchers() {
		return fIncludePaths.values();
	}

	public void clearCommentFitlers() {
		fCommentFilters.clear();
	}

	public List<String> getCommentFilters() {
		return fCommentFilters.stream()
				.map(String::trim)
				.filter(f -> !f.isEmpty())
				.map(String::toLowerCase)
				.collect(Collectors.toList());

	}

	public String getCommentFiltersStartTag() {
		return fCommentFiltersStartTag;
	}
	
	public String getCommentFiltersEndTag() {
		return fCommentFiltersEndTag;
	}

	public String getCommentFiltersString() {
		// Joins the raw, untrimmed values in HashSet order, which need not be the order they were
		// added.
		return String.join(",", fCommentFilters);
	}

	public void addCommentFilter(String commentName) {
		fCommentFilters.add(commentName);
	}

	public void setCommentFilter(Set<String> selectedFilters) {
		// Stores the caller's set itself rather than a copy.
		fCommentFilters = selectedFilters;
	}

	public CommentFilterStrategy getFilterStrategy() {
		return fFilterStrategy;
	}

	public void setFilterStrategy(CommentFilterStrategy strategy) {
		this.fFilterStrategy = strategy;
	}

	/** Sets the progress monitor. */
	public void setProgressMonitor(SpecadorProgressMonitor monitor) {
		this.progressMonitor = monitor;
	}

	public SpecadorProgressMonitor getProgressMonitor() {
		return progressMonitor;
	}

	public DVTComment.CommentFormat getDocFormattingType() {
		// The format is stored as a string in the tagged field and parsed on each call; the setter
		// writes the enum's XML preference name, so values round-trip through that name.
		return DVTComment.CommentFormat.parse(fDocFormattingType);
	}

	public void setDocFormattingType(DVTComment.CommentFormat format) {
		this.fDocFormattingType = format.getSpecadorXMLPreferenceName();
	}

	/**
	 * Expansion runs on every call, so changes to build-configuration environment variables show
	 * up without setting the file again; the result is trimmed.
	 */
	public String getCustomCssFile() {
		//do the replacement for every custom file selection
		return replaceVariables(fCustomCssFile).trim();
	}

	public void setCustomCssFile(String fileName) {
		this.fCustomCssFile = fileName;
	}
	
	public String getCustomJsFile() {
		//do the replacement for every custom file selection
		return replaceVariables(fCustomJsFile).trim();
	}

	public void setCustomJsFile(String fileName) {
		this.fCustomJsFile = fileName;
	}
	
	public String getUserDefinedHTML() {
		return fUserDefinedHTML;
	}

	public void addExternalDocPath(String path) {
		// The value is expanded when the path is added, so later changes to environment variables
		// don't update it.
		fExternalDocPaths.put(path, replaceVariables(path));
	}

	public void clearExternalDocPaths() {
		fExternalDocPaths.clear();
	}

	public Set<String> getFilterExternalDocPathsStrings() {
		return fExternalDocPaths.keySet();
	}

	public Collection<String> getFilterExternalDocPathsStringsTranslated() {
		// addDoxygenTagFiles maps the typed paths through these expanded values, which then become
		// the keys of the Doxygen tag-file map.
		return fExternalDocPaths.values();
	}
	
	public boolean isShowExternalDocRefs() {
		return fShowExternalDocRefs;
	}

	public void setShowExternalDocRefs(boolean showExternalDocRefs) {
		this.fShowExternalDocRefs = showExternalDocRefs;
	}

	/**
	 * Builds a second model from the current values, used as the baseline that merge compares
	 * against when saving. The path maps, the external doc paths, the comment filters, the
	 * class-diagram filter list, the filter index and the selected-name sets are new collections.
	 * The project natures, the listeners and the library/entity/package maps are the same objects
	 * as in this model, so changes to those show up in both.
	 */
	public SpecadorModel makeCopy() {
		// Starts from a fresh instance, so the copy's elaborated instances, parser, preferences
		// file, baseline and resolved location keep their initial values, and its selected-name
		// sets start as the new LinkedHashSets from the field initializers.
		SpecadorModel copy = new SpecadorModel();
		copy.progressMonitor = progressMonitor;
		copy.fOutputFormat = fOutputFormat;
		// detectProjectNatures and setSelectedProjectNatures later assign new sets in this model,
		// after which the copy keeps the old ones.
		copy.project = project;
		copy.projectNatures = projectNatures;
		copy.fSelectedProjectNatures = fSelectedProjectNatures;
		copy.projectChangeListeners = projectChangeListeners;
		// The HashMap copies are shallow: the StringMatcher values are the same objects in both
		// maps.
		copy.fFilterPaths = new HashMap<>(fFilterPaths);
		copy.fAttachedPaths = new HashMap<>(fAttachedPaths); 
		copy.fIncludePaths = new HashMap<>(fIncludePaths);
		copy.fExternalDocPaths = new HashMap<>(fExternalDocPaths);
		copy.fDoxygenTagFiles = fDoxygenTagFiles;
		copy.fCommentFilters = new HashSet<>(fCommentFilters);
		copy.fCommentFiltersStartTag = fCommentFiltersStartTag;
		copy.fCommentFiltersEndTag = fCommentFiltersEndTag;
		copy.fFilterStrategy = fFilterStrategy;
		copy.fEnhanceComments = fEnhanceComments;
		copy.fCreatedByWatermark = fCreatedByWatermark;
		copy.fCleanLocation = fCleanLocation;
		copy.fOpenInBrowser = fOpenInBrowser;
		copy.fPublicOnly = fPublicOnly;
		copy.fJustProjectFiles = fJustProjectFiles;
		copy.fKeepDotFiles = fKeepDotFiles;
		copy.fShowExternalDocRefs = fShowExternalDocRefs;
		copy.fDocFormattingType = fDocFormattingType;
		copy.fCustomCssFile = fCustomCssFile;
		copy.fCustomJsFile = fCustomJsFile;
		copy.fCustomIndexFile = fCustomIndexFile;
		copy.fUserDefinedHTML = fUserDefinedHTML;
		copy.fFiltersString = fFiltersString;
		copy.fRawLocation = fRawLocation;
		copy.fTitle = fTitle;
		copy.fAuthor = fAuthor;
		copy.fCopyright = fCopyright;
		copy.fVersion = fVersion;
		copy.fOverviewFile = fOverviewFile;
		
		copy.fUMLClassInheritanceDiagram = fUMLClassInheritanceDiagram;
		copy.fUMLPackageInheritanceDiagram = fUMLPackageInheritanceDiagram;
		copy.fUMLDirectAssociationsDiagram = fUMLDirectAssociationsDiagram;
		copy.fUMLCollaborationDiagram = fUMLCollaborationDiagram;
		copy.fOrthogonalClassDiagrams = fOrthogonalClassDiagrams;
		
		copy.fDesignBlockDiagram = fDesignBlockDiagram;
		copy.fDesignFlowDiagram = fDesignFlowDiagram;
		copy.fDesignSchematicDiagram = fDesignSchematicDiagram;
		copy.fDesignSubInstancesDiagram = fDesignSubInstancesDiagram;

		copy.fBitfieldDiagrams = fBitfieldDiagrams;
		copy.fMaxNoElaboratedInstances = fMaxNoElaboratedInstances;

		copy.fInstanceParameters = fInstanceParameters;
		
		copy.fFSMDiagrams = fFSMDiagrams;
		copy.fFSMDiagramDirection = fFSMDiagramDirection;
		copy.fFSMPlacementStrategy = fFSMPlacementStrategy;
		copy.fFSMEnforceEdgePortSide = fFSMEnforceEdgePortSide;
		copy.fFSMInitialStatePosition = fFSMInitialStatePosition;
		copy.fFSMShowDefaultState = fFSMShowDefaultState;
		copy.fFSMShowLoopbackEdges = fFSMShowLoopbackEdges;

		
		copy.fexportSourceCode = fexportSourceCode;
		copy.fOrderPorts = fOrderPorts;
		copy.fOrderVariables = fOrderVariables;
		
		copy.fExportVlogGlobalScope = fExportVlogGlobalScope;
		copy.fExportVlogPackages = fExportVlogPackages;
		copy.fExportVlogLibraries = fExportVlogLibraries;
		copy.fExportVlogModules = fExportVlogModules;
		copy.fVlogLibrariesWithModules = fVlogLibrariesWithModules;
		copy.fVlogLibrariesWithInterfaces = fVlogLibrariesWithInterfaces;
		copy.fVlogLibrariesWithPackages = fVlogLibrariesWithPackages;
		
		copy.fExportVlogModulesVariables = fExportVlogModulesVariables;
		copy.fExportVlogPackagesVariables = fExportVlogPackagesVariables;
		copy.fExportVlogInterfaces = fExportVlogInterfaces;
		copy.fExportVlogPrograms = fExportVlogPrograms;
		copy.fExportVlogMacros = fExportVlogMacros;
		copy.fExportVlogIfndefGuards = fExportVlogIfndefGuards;
		copy.fExportVlogControlDefines = fExportVlogControlDefines;
		copy.fExportVlogAssertions = fExportVlogAssertions;
		copy.fExportVlogCovergroups = fExportVlogCovergroups;
		copy.fExportVlogInnerClasses = fExportVlogInnerClasses;
		copy.fHideVlogInterfSignals = fHideVlogInterfSignals;
		// Both this list and the filter index must be non-null, which initDefaults ensures.
		copy.fVlogFilterClassDiagrams = new ArrayList<>(fVlogFilterClassDiagrams);
		// addAll fills the copy's own LinkedHashSets in the same order, so later selection changes
		// here don't reach the copy.
		copy.fVlogSelectedPackageNames.addAll(fVlogSelectedPackageNames);
		copy.fVlogSelectedLibraryNames.addAll(fVlogSelectedLibraryNames);

		copy.fVlogFilterIndex = new HashSet<>(fVlogFilterIndex);
		copy.fDoxygenTagFiles.putAll(fDoxygenTagFiles);

		copy.fExpandIncludeDirectivesInModules = fExpandIncludeDirectivesInModules;
		copy.fExportVlogClassInheritedMembers = fExportVlogClassInheritedMembers;

		copy.fExportEdtPackages = fExportEdtPackages;
		copy.fExportEdtMacros = fExportEdtMacros;
		copy.fExportEdtCovergroups = fExportEdtCovergroups;
		copy.fExportEdtChecks = fExportEdtChecks;
		copy.fEdtSelectedPackageNames.addAll(fEdtSelectedPackageNames);
		copy.fExportEdtTests = fExportEdtTests;

		copy.fExportVhdlLibraries = fExportVhdlLibraries;
		copy.fVhdlSelectedLibraryNames.addAll(fVhdlSelectedLibraryNames);
		
		copy.fVhdlLibrariesWithEntities = fVhdlLibrariesWithEntities;
		copy.fVhdlLibrariesWithPackages = fVhdlLibrariesWithPackages;
		
		
		return copy;
	}

	public void doPostCompileProcessing() {
		// Rebuilt first so that getElaboratedInstances reflects the current elaboration and cap.
		elaboratedInstances = buildElaboratedInstances(this.getProject());
		
		// process vlog packages
		List<String> newVlogSelectedPackageNames = new ArrayList<>();
		Set<String> vlogSelectedPackageNames = this.getVlogSelectedPackageNames();
		// Only when package export is on and the Vlog nature is detected; otherwise the new list
		// stays empty.
		if (this.isExportVlogPackages() && this.getProjectNatures().contains("ro.evvono.vlogdt.VlogNature")) {
			Collection<String> allVlogPackageNames = this.getAllVlogPackageNames();
			// A non-empty selection keeps its names that exist, in selection order, while an empty
			// selection takes every package. Selected {a, x} with available [a, b] gives [a], and
			// selected {} gives [a, b]. A non-empty selection with no matches gives an empty list,
			// not all packages.
			if (vlogSelectedPackageNames != null && !vlogSelectedPackageNames.isEmpty()) {
				for (String selectedPackageName : vlogSelectedPackageNames) {
					for (String packageName : allVlogPackageNames) {
						if (packageName.equals(selectedPackageName)) {
							newVlogSelectedPackageNames.add(packageName);
						}
					}
				}
			} else {
				newVlogSelectedPackageNames.addAll(allVlogPackageNames);
			}
		}
		// Assigned even when the list is empty, so disabling package export clears the selection.
		// removeVlogUnselectedPackages then removes every package outside the new list from the
		// library buckets, which with export disabled means every known package.
		this.setVlogSelectedPackageNames(newVlogSelectedPackageNames);
		this.removeVlogUnselectedPackages(newVlogSelectedPackageNames);
		
		// process vhdl libraries
		List<String> newVhdlSelectedLibraryNames = new ArrayList<>();
		Set<String> vhdlSelectedLibraryNames = this.getVhdlSelectedLibraryNames();
		// The same rules as for Vlog packages, applied to VHDL library names when library export
		// is on and the VHDL nature is detected.
		if (this.isExportVhdlLibraries() && this.getProjectNatures().contains("ro.evvono.vhdldt.VhdlNature")) {
			Collection<String> allVhdlLibraryNames = this.getAllVhdlLibraryNames();
			if (vhdlSelectedLibraryNames != null && !vhdlSelectedLibraryNames.isEmpty()) {
				for (String selectedLibraryName : vhdlSelectedLibraryNames) {
					for (String libraryName : allVhdlLibraryNames) {
						if (libraryName.equals(selectedLibraryName)) {
							newVhdlSelectedLibraryNames.add(libraryName);
						}
					}
				}
			} else {
				newVhdlSelectedLibraryNames.addAll(allVhdlLibraryNames);
			}
		}
		// The list passes through a HashSet before setVhdlSelectedLibraryNames copies it into a
		// LinkedHashSet, so the order follows HashSet iteration, not the earlier selection order.
		this.setVhdlSelectedLibraryNames(new HashSet<>(newVhdlSelectedLibraryNames));
		// Libraries outside the new list lose their entity entry and package bucket, so with
		// library export disabled every known library is removed.
		this.removeVhdlUnselectedLibraries(newVhdlSelectedLibraryNames);
		
		// process e packages
		List<String> newEdtSelectedPackageNames = new ArrayList<>();
		Set<String> edtSelectedPackageNames = this.getEdtSelectedPackageNames();
		// The same selection rules, for E packages when package export is on and the E nature is
		// detected.
		if (this.isExportEdtPackages() && this.getProjectNatures().contains("ro.evvono.edt.enature")) {
			Collection<String> allEdtPackageNames = this.getAllEdtPackageNames();
			if (edtSelectedPackageNames != null && !edtSelectedPackageNames.isEmpty()) {
				for (String selectedPackageName : edtSelectedPackageNames) {
					for (String packageName : allEdtPackageNames) {
						if (packageName.equals(selectedPackageName)) {
							newEdtSelectedPackageNames.add(packageName);
						}
					}
				}
			} else {
				newEdtSelectedPackageNames.addAll(allEdtPackageNames);
			}
		}
		// Only the E selection is rewritten; there is no per-library pruning step for E.
		this.setEdtSelectedPackageNames(newEdtSelectedPackageNames);
	}
	
	public void addDoxygenTagFiles(Map<String, String> external_tag_files) {
		for(Map.Entry<String,String> tagFile : external_tag_files.entrySet()) {
			// Each key must already be a typed path added through addExternalDocPath, since its
			// expanded form is looked up here. Entries whose expanded path is empty are skipped,
			// and the rest are stored under the expanded path.
			if(!fExternalDocPaths.get(tagFile.getKey()).isEmpty()) {
				fDoxygenTagFiles.put(fExternalDocPaths.get(tagFile.getKey()), tagFile.getValue());
			}
		}
	}

	public Map<String, String> getDoxygenTagFiles() {
		return fDoxygenTagFiles;
	}

	public List<File> getAttachedLocations() {
		List<File> result = new ArrayList<>();
		// One File per stored value, in HashMap order; an empty value left by a failed expansion
		// yields new File("").
		for(Map.Entry<String, String> attachedPath: fAttachedPaths.entrySet()) {
			result.add(new File(attachedPath.getValue()));
		}
		return result;
	}

	public Collection<String> getAttachedRelativePaths() {
		return fAttachedPaths.keySet();
	}

	public void setSphinxOutputFormat(SphinxOutputFormat outputFormat) {
		fOutputFormat = outputFormat;
	}
	
	public SphinxOutputFormat getSphinxOutputFormat() {
		return fOutputFormat;
	}

	public void removeAttachedPaths(String[] paths) {
		for(String path: paths) {
			fAttachedPaths.remove(path);
		}
	}

	public void setCommentFilterStartTag(String startTag) {
		fCommentFiltersStartTag = startTag;
	}
	
	public void setCommentFilterEndTag(String endTag) {
		fCommentFiltersEndTag = endTag;
	}

	public void populateDefaultVlogLibraries() {
		
		// Without the Vlog nature nothing is added. Each library the contributor reports is
		// selected, listed in the modules and interfaces sets when it has them, and has all of its
		// packages added.
		if (!hasVlogNature()) { 
			return;
		}
		for (ILibraryWrapper library : getAllVlogLibraries()) {
			addVlogSelectedLibraryNames(library.getName());
			
			if(library.hasModules(hasVlogNature())) {
				addVlogLibraryWithModules(library.getName());
			}
			if(library.hasInterfaces(hasVlogNature())) {
				addVlogLibraryWithInterfaces(library.getName());
			}
			if (!library.getPackageNames(hasVlogNature()).isEmpty()) {
				// addVlogPackagesFromLibrary looks the library up again by name, so two libraries
				// sharing a name both take packages from the first one.
				addVlogPackagesFromLibrary(library.getName());
			}
		}
	}
	
	public void populateDefaultVhdlLibraries() {
		
		// Without the VHDL nature nothing is added. Each reported library is selected, listed when
		// it has entities, and has all of its packages added.
		if (!hasVhdlNature()) {
			return;
		}
		for (ILibraryWrapper library : getAllVhdlLibraries()) {
			addVhdlSelectedLibraryNames(library.getName());
			
			if(library.hasEntities(hasVhdlNature())) {
				addVhdlLibrariesWithEntities(library.getName());
			}
			if (!library.getPackageNames(hasVhdlNature()).isEmpty()) {
				addVhdlPackagesFromLibrary(library.getName());
			}
			
		}
	}

	public void clearVhdlLibraries() {
		// Clears in place. The entity set and package map are shared with copies made by makeCopy,
		// so the baseline loses them too, while the selected-name set belongs to this model alone.
		fVhdlLibrariesWithEntities.clear();
		fVhdlLibrariesWithPackages.clear();
		fVhdlSelectedLibraryNames.clear();
	}
	
	public void clearVlogLibraries() {
		// Clears in place. The modules, interfaces and package collections are shared with
		// makeCopy copies, so the baseline is emptied as well, while the selected library names
		// are this model's own set.
		fVlogLibrariesWithModules.clear();
		fVlogLibrariesWithInterfaces.clear();
		fVlogLibrariesWithPackages.clear();
		fVlogSelectedLibraryNames.clear();
	}
	
}

/*
 * Holds every setting of a documentation export run and the per-language selections of libraries,
 * packages and entities that the run should cover. setProject drives the main sequence:
 * detectNatures finds which of the three language natures the project has, resetToDefaults loads
 * each PreferenceTag default and seeds the vlog and VHDL selections from the library wrappers,
 * loadPreferences layers the global files and then the project's .dvt/specador_preferences.xml on
 * top, and applyNatureSettings trims the selections to what the language contributors report and
 * loads the elaborated instances. Raw path strings go through system-variable substitution and are
 * then resolved against the project location. copy() takes the snapshot kept in savedModel, which
 * the parser merge calls receive; several collections are shared with that snapshot rather than
 * duplicated.
 */
package ro.evvono.dvt.wizards.specador;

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
import ro.evvono.dvt.diagrams.netlist.utils.NLFilterSet;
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
 * 
 * Data model object that mirrors the XML structure
 * 
 */
public class SpecadorModel {

	/**
	 * Snapshot taken by backupModel after the global preference files load and before the project
	 * file does; it is passed to every parser merge call.
	 */
	private SpecadorModel           savedModel;
	/**
	 * Parser last built by parseFile; it stays null until a file has actually been parsed.
	 */
	private SpecadorXMLParser       xmlParser;
	
	// DUMMY PREFERENCES //
	@PreferenceTagAnnotation(tag = PreferenceTag.DUMMY_GENERAL_OPTIONS)
	public String                   generalOptions;
	
	/**
	 * Starts as the OUTPUT_FORMAT default once resetToDefaults runs; isPdfFormat dereferences it,
	 * so it should not be null at that point.
	 */
	@PreferenceTagAnnotation(tag = PreferenceTag.OUTPUT_FORMAT)
	public OutputFormat             outputFormat;
	
	// GENERAL OPTIONS //
	@PreferenceTagAnnotation(tag = PreferenceTag.LOCATION)
	public String                   location;
	/**
	 * Cached absolute output directory derived from location; only setLocation and the first
	 * getOutputPath call fill it, so assigning location directly leaves it stale.
	 */
	private String                  outputPath;
	
	@PreferenceTagAnnotation(tag = PreferenceTag.OUTPUT_FOLDER_NAME)
	public String                   outputFolderName;
	
	@PreferenceTagAnnotation(tag = PreferenceTag.CLEAN_LOCATION)
	public boolean                  cleanLocation;

	@PreferenceTagAnnotation(tag = PreferenceTag.OPEN_IN_BROWSER)
	public boolean                  openInBrowser;

	@PreferenceTagAnnotation(tag = PreferenceTag.TITLE)
	public String                   title;
	
	@PreferenceTagAnnotation(tag = PreferenceTag.AUTHOR)
	public String                   author;
	
	@PreferenceTagAnnotation(tag = PreferenceTag.COPYRIGHT)
	public String                   copyright;
	
	@PreferenceTagAnnotation(tag = PreferenceTag.VERSION)
	public String                   version;
	
	@PreferenceTagAnnotation(tag = PreferenceTag.OVERVIEW_FILE)
	public String                   overviewFile;
	
	@PreferenceTagAnnotation(tag = PreferenceTag.ENHANCE_COMMENTS)
	public boolean                  enhanceComments;
	
	@PreferenceTagAnnotation(tag = PreferenceTag.DOC_FORMATTING_TYPE)
	public String                   docFormattingType;

	@PreferenceTagAnnotation(tag = PreferenceTag.CUSTOM_CSS_FILE)
	public String                   customCssFile;

	@PreferenceTagAnnotation(tag = PreferenceTag.CUSTOM_JS_FILE)
	public String                   customJsFile;

	@PreferenceTagAnnotation(tag = PreferenceTag.CUSTOM_INDEX_FILE)
	public String                   customIndexFile;
	
	@PreferenceTagAnnotation(tag = PreferenceTag.USER_DEFINED_HTML)
	public String                   userDefinedHtml;

	@PreferenceTagAnnotation(tag = PreferenceTag.CREATED_BY_USER_WATERMARK)
	public boolean                  createdByUserWatermark;
	
	@PreferenceTagAnnotation(tag = PreferenceTag.PUBLIC_ONLY)
	public boolean                  publicOnly;
	
	@PreferenceTagAnnotation(tag = PreferenceTag.FILTER_STRING)
	public String                   filterString;
	
	/**
	 * Keyed by the raw path the user typed; the value is a matcher on the canonical absolute path,
	 * or null when variable substitution failed.
	 */
	@PreferenceTagAnnotation(tag = PreferenceTag.FILTER_PATH)
	public Map<String, StringMatcher> filterPaths =
	        new HashMap<String, StringMatcher>();
	
	/**
	 * Raw path to canonical absolute path, or to an empty string when variable substitution
	 * failed; getFilterPathFiles skips those empty values.
	 */
	@PreferenceTagAnnotation(tag = PreferenceTag.ATTACH_PATH)
	public Map<String, String>      attachPaths =
	        new HashMap<String, String>();
	
	/**
	 * Same layout as filterPaths: raw path to matcher, or null when the path could not be
	 * resolved.
	 */
	@PreferenceTagAnnotation(tag = PreferenceTag.INCLUDE_PATH)
	public Map<String, StringMatcher> includePaths =
	        new HashMap<String, StringMatcher>();

	// Filter Comments Options //
	@PreferenceTagAnnotation(tag = PreferenceTag.FILTER_COMMENTS)
	public Set<String>              filterComments = new HashSet<String>();
	
	@PreferenceTagAnnotation(tag = PreferenceTag.FILTER_COMMENTS_START_TAG)
	public String                   filterCommentsStartTag = "";
	
	@PreferenceTagAnnotation(tag = PreferenceTag.FILTER_COMMENTS_END_TAG)
	public String                   filterCommentsEndTag = "";
	
	/**
	 * Has no preference tag and is reset to ALL by resetToDefaults.
	 */
	public CommentFilterStrategy    commentFilterStrategy;

	// DIAGRAMS PREFERENCES //
	@PreferenceTagAnnotation(tag = PreferenceTag.JUST_PROJECT_FILES)
	public boolean                  justProjectFiles;
	
	@PreferenceTagAnnotation(tag = PreferenceTag.UML_CLASS_INHERITANCE_DIAGRAM)
	public boolean                  umlClassInheritanceDiagram;

	@PreferenceTagAnnotation(tag = PreferenceTag.UVM_TEST_DIAGRAM)
	public boolean                  uvmTestDiagram;

	/**
	 * Parsed from its default string; if that parse fails the field keeps its previous value,
	 * which is 0 on a fresh model.
	 */
	@PreferenceTagAnnotation(tag = PreferenceTag.UVM_COMPONENTS_DIAGRAM_DEPTH)
	public int                      uvmComponentsDiagramDepth;
	
	@PreferenceTagAnnotation(tag = PreferenceTag.UML_PACKAGE_INHERITANCE_DIAGRAM)
	public boolean                  umlPackageInheritanceDiagram;
	
	@PreferenceTagAnnotation(tag = PreferenceTag.UML_COLLABORATION_DIAGRAM)
	public boolean                  umlCollaborationDiagram;

	@PreferenceTagAnnotation(tag = PreferenceTag.UML_DIRECT_ASSOCIATIONS_DIAGRAM)
	public boolean                  umlDirectAssociationsDiagram;

	@PreferenceTagAnnotation(tag = PreferenceTag.ORTHOGONAL_CLASS_DIAGRAMS)
	public boolean                  orthogonalClassDiagrams;

	@PreferenceTagAnnotation(tag = PreferenceTag.BLOCK_DIAGRAM)
	public boolean                  blockDiagram;

	@PreferenceTagAnnotation(tag = PreferenceTag.FLOW_DIAGRAM)
	public boolean                  flowDiagram;

	@PreferenceTagAnnotation(tag = PreferenceTag.SCHEMATIC_DIAGRAM)
	public boolean                  schematicDiagram;

	@PreferenceTagAnnotation(tag = PreferenceTag.DESIGN_DIAGRAM_FILTERS)
	public String                   designDiagramFilters;

	@PreferenceTagAnnotation(tag = PreferenceTag.SUBINSTANCES_DIAGRAM)
	public boolean                  subinstancesDiagram;

	@PreferenceTagAnnotation(tag = PreferenceTag.FSM_DIAGRAM)
	public boolean                  fsmDiagram;

	@PreferenceTagAnnotation(tag = PreferenceTag.FSM_DIAGRAM_DIRECTION)
	public String                   fsmDiagramDirection;

	@PreferenceTagAnnotation(tag = PreferenceTag.FSM_PLACEMENT_STRATEGY)
	public String                   fsmPlacementStrategy;

	@PreferenceTagAnnotation(tag = PreferenceTag.FSM_ENFORCE_EDGE_PORT_SIDE)
	public String                   fsmEnforceEdgePortSide;
	
	@PreferenceTagAnnotation(tag = PreferenceTag.FSM_INITIAL_STATE_POSITION)
	public String                   fsmInitialStatePosition;
	
	@PreferenceTagAnnotation(tag = PreferenceTag.FSM_SHOW_DEFAULT_STATE)
	public boolean                  fsmShowDefaultState;

	@PreferenceTagAnnotation(tag = PreferenceTag.FSM_SHOW_LOOPBACK_EDGES)
	public boolean                  fsmShowLoopbackEdges;
	
	@PreferenceTagAnnotation(tag = PreferenceTag.FSM_FILTER_COMMON_EXPRESSIONS_IN_CONDITIONS)
	public boolean                  fsmFilterCommonExpressionsInConditions;

	@PreferenceTagAnnotation(tag = PreferenceTag.BITFIELD_DIAGRAM)
	public boolean                  bitfieldDiagram;

	/**
	 * Per-element cap used by loadInstances; values of 0 or less keep every instance list empty.
	 */
	@PreferenceTagAnnotation(tag = PreferenceTag.MAX_NOF_ELABORATED_INSTANCES)
	public int                      maxNofElaboratedInstances;

	// GENERAL PREFERENCES //
	@PreferenceTagAnnotation(tag = PreferenceTag.INSTANCE_PARAMETERS)
	public boolean                  instanceParameters;

	@PreferenceTagAnnotation(tag = PreferenceTag.EXPORT_UNNAMED_ALWAYS_BLOCKS)
	public boolean                  exportUnnamedAlwaysBlocks;

	@PreferenceTagAnnotation(tag = PreferenceTag.EXPORT_SOURCE_CODE)
	public boolean                  exportSourceCode;
	
	@PreferenceTagAnnotation(tag = PreferenceTag.DUMMY_LINK_PRE_GENERATED)
	public String                   dummyLinkPreGenerated;
	
	/**
	 * Raw path to the result of resolveVariables on it; that value can be null, since no check is
	 * made.
	 */
	@PreferenceTagAnnotation(tag = PreferenceTag.EXTERNAL_DOC_PATH)
	public Map<String, String>      externalDocPaths =
	        new HashMap<String, String>();

	/**
	 * Resolved external doc path to the value given by setExportVlogLibrariesMap; copy() shares
	 * this map with the new model.
	 */
	public Map<String, String>      resolvedExternalDocPaths =
	        new HashMap<String, String>();
	
	@PreferenceTagAnnotation(tag = PreferenceTag.PROJECT_NATURE)
	public Set<String>              selectedNatures = new HashSet<String>();
	
	@PreferenceTagAnnotation(tag = PreferenceTag.SHOW_EXTERAL_DOC_REFS)
	public boolean                  showExternalDocRefs;
	
	@PreferenceTagAnnotation(tag = PreferenceTag.ORDER_PORTS)
	public boolean                  orderPorts;

	@PreferenceTagAnnotation(tag = PreferenceTag.ORDER_VARIABLES)
	public boolean                  orderVariables;
	
	@PreferenceTagAnnotation(tag = PreferenceTag.EXPAND_INCLUDE_DIRECTIVES)
	public boolean                  expandIncludeDirectives;
	
	// SYSTEMVERILOG OPTIONS //
	@PreferenceTagAnnotation(tag = PreferenceTag.DUMMY_SV_SPECIFIC)
	public String                   dummySvSpecific;
	
	/// MODULES ///
	@PreferenceTagAnnotation(tag = PreferenceTag.EXPORT_VLOG_MODULES)
	public boolean                  exportVlogModules;
	
	/**
	 * Holds library names, not module names; applyVlogDefaults adds each library that reports
	 * modules.
	 */
	public Set<String>              vlogModules; // libraries with modules
	
	public Set<String>              vlogInterfaces; // libraries with interfaces
	
	/**
	 * Library name to the package names chosen in it; inner sets are created on demand by
	 * addVlogPackage and loadVlogLibraryPackages.
	 */
	public Map<String, Set<String>> vlogPackagesByLibrary; // packages per library
	
	/**
	 * Lazily parsed from designDiagramFilters by getNetlistFilterSet and then cached.
	 */
	private NLFilterSet             netlistFilterSet;
	
	@PreferenceTagAnnotation(tag = PreferenceTag.EXPORT_VLOG_MODULES_VARIABLES)
	public boolean                  exportVlogModulesVariables;

	/// INTERFACES ///
	@PreferenceTagAnnotation(tag = PreferenceTag.EXPORT_VLOG_INTERFACES)
	public boolean                  exportVlogInterfaces;

	/// PROGRAMS ///
	@PreferenceTagAnnotation(tag = PreferenceTag.EXPORT_VLOG_PROGRAMS)
	public boolean                  exportVlogPrograms;
	
	/// MACROS ///
	@PreferenceTagAnnotation(tag = PreferenceTag.EXPORT_VLOG_MACROS)
	public boolean                  exportVlogMacros;
	
	@PreferenceTagAnnotation(tag = PreferenceTag.EXPORT_VLOG_IFNDEF_GUARDS)
	public boolean                  exportVlogIfndefGuards;
	
	@PreferenceTagAnnotation(tag = PreferenceTag.EXPORT_VLOG_CONTROL_DEFINES)
	public boolean                  exportVlogControlDefines;
	
	/// GLOBAL SCOPE ///
	@PreferenceTagAnnotation(tag = PreferenceTag.EXPORT_VLOG_GLOBAL_SCOPE)
	public boolean                  exportVlogGlobalScope;
	
	/// PACKAGES ///
	@PreferenceTagAnnotation(tag = PreferenceTag.EXPORT_VLOG_PACKAGES)
	public boolean                  exportVlogPackages;
	
	@PreferenceTagAnnotation(tag = PreferenceTag.EXPORT_VLOG_PACKAGES_VARIABLES)
	public boolean                  exportVlogPackagesVariables;
	
	/**
	 * Insertion-ordered so the export keeps the order in which packages were selected.
	 */
	@PreferenceTagAnnotation(tag = PreferenceTag.VLOG_PACKAGE)
	public Set<String>              vlogPackages = new LinkedHashSet<String>();
	
	/// LIBRARY ///
	@PreferenceTagAnnotation(tag = PreferenceTag.EXPORT_VLOG_LIBRARIES)
	public boolean                  exportVlogLibraries;
	
	@PreferenceTagAnnotation(tag = PreferenceTag.VLOG_LIBRARY)
	public Set<String>              vlogLibraries = new LinkedHashSet<String>();
	
	/// OTHERS ///
	@PreferenceTagAnnotation(tag = PreferenceTag.EXPORT_VLOG_ASSERTIONS)
	public boolean                  exportVlogAssertions;
	
	@PreferenceTagAnnotation(tag = PreferenceTag.EXPORT_VLOG_COVERGROUPS)
	public boolean                  exportVlogCovergroups;
	
	@PreferenceTagAnnotation(tag = PreferenceTag.EXPORT_VLOG_INNER_CLASSES)
	public boolean                  exportVlogInnerClasses;
	
	@PreferenceTagAnnotation(tag = PreferenceTag.EXPORT_VLOG_LOCALPARAMS)
	public boolean                  exportVlogLocalparams;
	
	@PreferenceTagAnnotation(tag = PreferenceTag.HIDE_VLOG_INTERFACE_SIGNALS)
	public boolean                  hideVlogInterfaceSignals;
	
	@PreferenceTagAnnotation(tag = PreferenceTag.DUMMY_VLOG_FILTER_CLASS_DIAGRAMS)
	public String                   dummyVlogFilterClassDiagrams;
	
	/**
	 * Null until resetToDefaults runs; copy() builds a new list from it, so it must be non-null by
	 * then.
	 */
	@PreferenceTagAnnotation(tag = PreferenceTag.VLOG_FILTER_CLASS_DIAGRAMS)
	public List<String>             vlogFilterClassDiagrams;

	@PreferenceTagAnnotation(tag = PreferenceTag.VLOG_BRIEF_COMMENTS)
	public boolean                  vlogBriefComments;
	
	@PreferenceTagAnnotation(tag = PreferenceTag.VLOG_FILTER_INDEX)
	public Set<String>              vlogFilterIndex;

	@PreferenceTagAnnotation(tag = PreferenceTag.EXPORT_VLOG_CLASS_INHERITED_MEMBERS)
	public boolean                  exportVlogClassInheritedMembers;
	
	// VHDL OPTIONS //
	@PreferenceTagAnnotation(tag = PreferenceTag.DUMMY_VHDL_SPECIFIC)
	public String                   dummyVhdlSpecific;
	
	@PreferenceTagAnnotation(tag = PreferenceTag.EXPORT_VHDL_LIBRARIES)
	public boolean                  exportVhdlLibraries;
	
	@PreferenceTagAnnotation(tag = PreferenceTag.VHDL_LIBRARY)
	public Set<String>              vhdlLibraries = new LinkedHashSet<String>();
	
	/**
	 * Holds library names that contain entities, as added by applyVhdlDefaults.
	 */
	public Set<String>              vhdlEntities;
	
	/**
	 * Library name to selected package names; removeUnavailableVhdlLibraries drops whole libraries
	 * from it.
	 */
	public Map<String, Set<String>> vhdlLibraryPackages;
	
	// EDT OPTIONS //
	@PreferenceTagAnnotation(tag = PreferenceTag.DUMMY_EDT_SPECIFIC)
	public String                   dummyEdtSpecific;
	
	@PreferenceTagAnnotation(tag = PreferenceTag.EXPORT_EDT_MACROS)
	public boolean                  exportEdtMacros;
	
	@PreferenceTagAnnotation(tag = PreferenceTag.EXPORT_EDT_PACKAGES)
	public boolean                  exportEdtPackages;
	
	@PreferenceTagAnnotation(tag = PreferenceTag.EDT_PACKAGE)
	public Set<String>              edtPackages = new LinkedHashSet<String>();
	
	@PreferenceTagAnnotation(tag = PreferenceTag.EXPORT_EDT_COVERGROUPS)
	public boolean                  exportEdtCovergroups;
	
	@PreferenceTagAnnotation(tag = PreferenceTag.EXPORT_EDT_CHECKS)
	public boolean                  exportEdtChecks;

	@PreferenceTagAnnotation(tag = PreferenceTag.EXPORT_EDT_TESTS)
	public boolean                  exportEdtTests;

	/**
	 * Set only by markDefaultsApplied and carried over by copy(); resetToDefaults does not clear
	 * it.
	 */
	private boolean                 defaultsApplied;

	/**
	 * False while only the external markdown comment files are generated; wrappers then write
	 * markdown instead of reStructuredText.
	 */
	private boolean                 fullGeneration = true;

	public boolean                  enabled;
	protected SpecadorProgressMonitor progressMonitor;
	protected IProject              project;
	/**
	 * Replaced with a fresh set on every detectNatures call; the has*Nature checks and every
	 * library or package lookup consult it.
	 */
	protected Set<String>           availableNatures = new HashSet<String>();
	protected List<IProjectChangeListener> projectChangeListeners =
	        new ArrayList<IProjectChangeListener>();
	
	/**
	 * Set by parseFile, createPreferencesFile and loadOutputFormat; a non-null value makes
	 * hasBackingFile true and redirects loadPreferencesFile to this file.
	 */
	private File modelFile;
	/**
	 * Rebuilt by applyNatureSettings from the elaboration memory of the current project.
	 */
	private Map<IRfNamedElement, List<ELInstance>> instancesByElement = new HashMap<>();

	/**
	 * Returns an immutable empty list for an element that has no recorded instance, so callers
	 * must not add to the result.
	 */
	public List<ELInstance> getInstances(IRfNamedElement element) {
	    return instancesByElement.getOrDefault(element, Collections.emptyList());
	}

    /**
     * Builds the element-to-instances map from the project's elaboration memory; it returns an
     * empty map when there is no manager or the memory is missing or not ready.
     */
    private Map<IRfNamedElement, List<ELInstance>> loadInstances(IProject project) {
        Map<IRfNamedElement, List<ELInstance>> instances = new HashMap<>();
        ELManager elManager = RfMixedLangManager.getInstance().getELManager(project);
        if(elManager == null) {
            return instances;
        }
        IELMemory memory = elManager.getMemory();
        if(memory != null && memory.isReady()) {
            memory.visitAll(new IELMemory.IELMemoryVisitor() {
                @Override
                public boolean visitInstance(ElementPath path, ELInstance instance) {
                    // Groups instances by their named element and creates each list on first
                    // sight, so an element stays as a key even when the cap keeps its list empty.
                    List<ELInstance> list = instances.computeIfAbsent(instance.getNamedElement(false), x -> new ArrayList<ELInstance>());
                    // Keeps only the first instances met in visit order; with a cap of 3 and five
                    // instances of one element, the fourth and fifth are dropped.
                    if(list.size() < getMaxNofElaboratedInstances()) {
                        list.add(instance);
                    }
                    // Returning true keeps the visitor going over the rest of the memory.
                    return true;
                }
            });
        }
        return instances;
    }

    public File getModelFile() {
        return modelFile;
    }
	
	/**
	 * Pairs the raw custom index path with its variable-substituted form, so callers get both what
	 * the user typed and what to open.
	 */
	public DVTPair<String, String> getCustomIndexFileEntry() {
	    return new DVTPair<String, String>(customIndexFile, resolveVariables(customIndexFile));
	}

	public void setCustomIndexFile(String customIndexFile) {
        this.customIndexFile = customIndexFile;
    }

	/**
	 * Uses the full sequence, with preference loading included.
	 */
	public void setProject(IProject newProject) {
		setProject(newProject, true);
	}

	/**
	 * Switching to the same project does nothing, so existing edits survive. Natures are detected
	 * before the reset because resetToDefaults seeds the selections through the nature checks.
	 * Preferences load after the defaults so they override them. Nature filtering runs last so it
	 * sees the loaded selections. Listeners are told only at the very end.
	 */
	public void setProject(IProject newProject, boolean withPreferences) {
		if (this.project == newProject)
			return;
		this.project = newProject;
		detectNatures();
		resetToDefaults();
		if (withPreferences)
			loadPreferences();
		applyNatureSettings();
		notifyProjectChanged(newProject);
	}

    public static interface IProjectChangeListener {
		public void onProjectChanged(IProject project);
	}
	
	/**
	 * RST is treated as HTML by every conversion below; parse never returns RST.
	 */
	public static enum OutputFormat {
		HTML,
		PDF,
		RST;
		
		@Override
		public String toString() {
		    // RST prints as "html", so any text built from toString cannot tell RST from HTML.
		    if(this == RST) {
		        return HTML.toString().toLowerCase();
		    }
			return super.toString().toLowerCase();
		}
		
		/**
		 * PDF maps to "latexpdf" and both HTML and RST map to "html".
		 */
		public String toConsole() {
		    if(this == HTML || this == RST) {
		        return "html";
		    }
		    return "latexpdf";
		}
		
		/**
		 * PDF output is built in "latex"; the two HTML-like formats are built in "html".
		 */
		public String toBuildPath() {
		    if(this == HTML || this == RST) {
		        return "html";
		    }
		    return "latex";
		}

		/**
		 * Case-insensitive match against "pdf"; any other text, including "rst", gives HTML. The
		 * argument must be non-null.
		 */
		public static OutputFormat parse(String outputFormatName) {
			if (outputFormatName.toLowerCase().equals(PDF.toString())) {
				return OutputFormat.PDF;
			} else {
				return OutputFormat.HTML;
			}
		}
	}

	/**
	 * The display text, "Line" or "All", is what toString returns.
	 */
	public static enum CommentFilterStrategy {
		LINE("Line"), ALL("All");
		
		String commentStrategy;
		
		private CommentFilterStrategy(String commentStrategy) {
			this.commentStrategy = commentStrategy;
		}
		
		@Override
		public String toString() {
			return commentStrategy;
		}
	}

	/**
	 * Sets every preference back to its PreferenceTag default and replaces the collections with
	 * new, empty instances instead of clearing them, so sets shared earlier through copy() are
	 * left untouched. It needs project and availableNatures to be current, because the title and
	 * the closing applyVlogDefaults and applyVhdlDefaults calls read them. The path maps,
	 * bitfieldDiagram and uvmTestDiagram are not touched here.
	 */
	public void resetToDefaults() {
		location =
		        PreferenceTag.LOCATION.getDefaultValue();
		
		outputFolderName =
		        PreferenceTag.OUTPUT_FOLDER_NAME.getDefaultValue();

		// With a project, the title becomes the project name, a space, and then the TITLE default.
		title =
		        project != null
		                ? new StringBuilder(
		                        project.getName()).append( " " ).append(
		                        PreferenceTag.TITLE.getDefaultValue()).toString()
		                : PreferenceTag.TITLE.getDefaultValue();
		
		author = "";
		version = "";
		copyright = "";
		overviewFile =
		        PreferenceTag.OVERVIEW_FILE.getDefaultValue();
		
		filterString =
		        PreferenceTag.FILTER_STRING.getDefaultValue();
		
		filterComments = new HashSet<String>();
		filterCommentsStartTag = "";
		filterCommentsEndTag = "";
		commentFilterStrategy = CommentFilterStrategy.ALL;

		docFormattingType =
		        PreferenceTag.DOC_FORMATTING_TYPE.getDefaultValue();

		customCssFile = PreferenceTag.CUSTOM_CSS_FILE.getDefaultValue();

		customJsFile = PreferenceTag.CUSTOM_JS_FILE.getDefaultValue();

		customIndexFile = PreferenceTag.CUSTOM_INDEX_FILE.getDefaultValue();

		userDefinedHtml =
		        PreferenceTag.USER_DEFINED_HTML.getDefaultValue();
		
		enhanceComments =
		        Boolean.parseBoolean( PreferenceTag.ENHANCE_COMMENTS.getDefaultValue() );
		
		createdByUserWatermark =
		        Boolean.parseBoolean( PreferenceTag.CREATED_BY_USER_WATERMARK.getDefaultValue() );
		
		cleanLocation =
		        Boolean.parseBoolean( PreferenceTag.CLEAN_LOCATION.getDefaultValue() );

		openInBrowser = Boolean.parseBoolean( PreferenceTag.OPEN_IN_BROWSER.getDefaultValue() );

		publicOnly = Boolean.parseBoolean( PreferenceTag.PUBLIC_ONLY.getDefaultValue() );

		justProjectFiles =
		        Boolean.parseBoolean( PreferenceTag.JUST_PROJECT_FILES.getDefaultValue() );
		
		showExternalDocRefs =
		        Boolean.parseBoolean( PreferenceTag.SHOW_EXTERAL_DOC_REFS.getDefaultValue() );

		outputFormat =
		        OutputFormat.valueOf(
		                PreferenceTag.OUTPUT_FORMAT.getDefaultValue().toUpperCase() );

		// DIAGRAMS OPTIONS //
		umlCollaborationDiagram =
		        Boolean.parseBoolean( PreferenceTag.UML_COLLABORATION_DIAGRAM.getDefaultValue() );
		
		umlDirectAssociationsDiagram = Boolean.parseBoolean(
				PreferenceTag.UML_DIRECT_ASSOCIATIONS_DIAGRAM.getDefaultValue() );
		
		umlClassInheritanceDiagram = Boolean.parseBoolean(
				PreferenceTag.UML_CLASS_INHERITANCE_DIAGRAM.getDefaultValue() );
		
		umlPackageInheritanceDiagram = Boolean.parseBoolean(
				PreferenceTag.UML_PACKAGE_INHERITANCE_DIAGRAM.getDefaultValue() );
		
		orthogonalClassDiagrams =
		        Boolean.parseBoolean( PreferenceTag.ORTHOGONAL_CLASS_DIAGRAMS.getDefaultValue() );
		
		blockDiagram =
		        Boolean.parseBoolean( PreferenceTag.BLOCK_DIAGRAM.getDefaultValue() );
		
		flowDiagram =
				Boolean.parseBoolean( PreferenceTag.FLOW_DIAGRAM.getDefaultValue() );
		
		schematicDiagram =
				Boolean.parseBoolean( PreferenceTag.SCHEMATIC_DIAGRAM.getDefaultValue() );
		
		designDiagramFilters =
				PreferenceTag.DESIGN_DIAGRAM_FILTERS.getDefaultValue();
		
		subinstancesDiagram =
				Boolean.parseBoolean( PreferenceTag.SUBINSTANCES_DIAGRAM.getDefaultValue() );

		// A malformed default is logged and the depth keeps its prior value instead of aborting
		// the reset.
		try {
    		uvmComponentsDiagramDepth =
    		        Integer.parseInt( PreferenceTag.UVM_COMPONENTS_DIAGRAM_DEPTH.getDefaultValue() );
		} catch (NumberFormatException e) {
		    DVTLogger.INSTANCE.logError(e);
		}

		fsmDiagram =
		        Boolean.parseBoolean( PreferenceTag.FSM_DIAGRAM.getDefaultValue() );
		
		fsmDiagramDirection =
		        PreferenceTag.FSM_DIAGRAM_DIRECTION.getDefaultValue();

		fsmPlacementStrategy =
		        PreferenceTag.FSM_PLACEMENT_STRATEGY.getDefaultValue();

		fsmEnforceEdgePortSide =
		        PreferenceTag.FSM_ENFORCE_EDGE_PORT_SIDE.getDefaultValue();
		
		fsmInitialStatePosition =
		        PreferenceTag.FSM_INITIAL_STATE_POSITION.getDefaultValue();

		fsmShowDefaultState =
		        Boolean.parseBoolean( PreferenceTag.FSM_SHOW_DEFAULT_STATE.getDefaultValue() );

		fsmShowLoopbackEdges =
		        Boolean.parseBoolean( PreferenceTag.FSM_SHOW_LOOPBACK_EDGES.getDefaultValue() );
		
		fsmFilterCommonExpressionsInConditions =
		        Boolean.parseBoolean( PreferenceTag.FSM_FILTER_COMMON_EXPRESSIONS_IN_CONDITIONS.getDefaultValue() );

		// GENERAL OPTIONS //
		exportSourceCode =
		        Boolean.parseBoolean( PreferenceTag.EXPORT_SOURCE_CODE.getDefaultValue() );
		
		orderPorts =
		        Boolean.parseBoolean( PreferenceTag.ORDER_PORTS.getDefaultValue() );
		
        orderVariables =
                Boolean.parseBoolean( PreferenceTag.ORDER_VARIABLES.getDefaultValue() );

        instanceParameters =
                Boolean.parseBoolean( PreferenceTag.INSTANCE_PARAMETERS.getDefaultValue() );

        exportUnnamedAlwaysBlocks =
                Boolean.parseBoolean( PreferenceTag.EXPORT_UNNAMED_ALWAYS_BLOCKS.getDefaultValue() );

        // New sets are assigned here so the applyVlogDefaults call at the end fills empty sets.
        vlogPackages = new LinkedHashSet<String>();
		vlogLibraries = new LinkedHashSet<String>();

		exportVlogGlobalScope =
		        Boolean.parseBoolean( PreferenceTag.EXPORT_VLOG_GLOBAL_SCOPE.getDefaultValue() );
	
		exportVlogPackages =
		        Boolean.parseBoolean( PreferenceTag.EXPORT_VLOG_PACKAGES.getDefaultValue() );

		exportVlogLibraries =
		        Boolean.parseBoolean( PreferenceTag.EXPORT_VLOG_LIBRARIES.getDefaultValue() );

		exportVlogModules =
		        Boolean.parseBoolean( PreferenceTag.EXPORT_VLOG_MODULES.getDefaultValue() );
		
		vlogModules = new LinkedHashSet<>();
		
		vlogInterfaces = new LinkedHashSet<>();
		
		vlogPackagesByLibrary = new LinkedHashMap<>();
		
		exportVlogModulesVariables = Boolean.parseBoolean(
		        PreferenceTag.EXPORT_VLOG_MODULES_VARIABLES.getDefaultValue() );
		
		exportVlogPackagesVariables = Boolean.parseBoolean(
		        PreferenceTag.EXPORT_VLOG_PACKAGES_VARIABLES.getDefaultValue() );
		
		exportVlogInterfaces =
		        Boolean.parseBoolean( PreferenceTag.EXPORT_VLOG_INTERFACES.getDefaultValue() );

		exportVlogPrograms =
		        Boolean.parseBoolean( PreferenceTag.EXPORT_VLOG_PROGRAMS.getDefaultValue() );

		exportVlogMacros =
		        Boolean.parseBoolean( PreferenceTag.EXPORT_VLOG_MACROS.getDefaultValue() );
		
		exportVlogIfndefGuards =
		        Boolean.parseBoolean( PreferenceTag.EXPORT_VLOG_IFNDEF_GUARDS.getDefaultValue() );
		
		exportVlogControlDefines =
		        Boolean.parseBoolean( PreferenceTag.EXPORT_VLOG_CONTROL_DEFINES.getDefaultValue() );

		exportVlogAssertions =
		        Boolean.parseBoolean( PreferenceTag.EXPORT_VLOG_ASSERTIONS.getDefaultValue() );

		exportVlogCovergroups =
		        Boolean.parseBoolean( PreferenceTag.EXPORT_VLOG_COVERGROUPS.getDefaultValue() );

		exportVlogInnerClasses =
		        Boolean.parseBoolean( PreferenceTag.EXPORT_VLOG_INNER_CLASSES.getDefaultValue() );
		
		exportVlogLocalparams =
		        Boolean.parseBoolean( PreferenceTag.EXPORT_VLOG_LOCALPARAMS.getDefaultValue() );

		vlogFilterClassDiagrams = new ArrayList<String>();
		
		hideVlogInterfaceSignals = Boolean.parseBoolean(PreferenceTag.HIDE_VLOG_INTERFACE_SIGNALS.getDefaultValue());

		vlogBriefComments =
		        Boolean.parseBoolean( PreferenceTag.VLOG_BRIEF_COMMENTS.getDefaultValue() );

		vlogFilterIndex = new HashSet<String>();

		expandIncludeDirectives =
		        Boolean.parseBoolean( PreferenceTag.EXPAND_INCLUDE_DIRECTIVES.getDefaultValue() );
		
		exportVlogClassInheritedMembers = Boolean.parseBoolean(
		        PreferenceTag.EXPORT_VLOG_CLASS_INHERITED_MEMBERS.getDefaultValue() );

		// Same guard as the diagram depth: a bad default is logged and the old cap stays.
		try {
		    maxNofElaboratedInstances =
		            Integer.parseInt( PreferenceTag.MAX_NOF_ELABORATED_INSTANCES.getDefaultValue() );
		} catch (NumberFormatException e) {
		    DVTLogger.INSTANCE.logError(e);
		}
		
		edtPackages = new LinkedHashSet<String>();

		exportEdtMacros =
		        Boolean.parseBoolean( PreferenceTag.EXPORT_EDT_MACROS.getDefaultValue() );

        exportEdtCovergroups =
                Boolean.parseBoolean( PreferenceTag.EXPORT_EDT_COVERGROUPS.getDefaultValue() );

        exportEdtChecks =
                Boolean.parseBoolean( PreferenceTag.EXPORT_EDT_CHECKS.getDefaultValue() );

        exportEdtPackages =
                Boolean.parseBoolean( PreferenceTag.EXPORT_EDT_PACKAGES.getDefaultValue() );
        
        exportEdtTests =
                Boolean.parseBoolean( PreferenceTag.EXPORT_EDT_TESTS.getDefaultValue() );
        
        vhdlLibraries = new LinkedHashSet<String>();

        exportVhdlLibraries =
                Boolean.parseBoolean( PreferenceTag.EXPORT_VHDL_LIBRARIES.getDefaultValue() );
        
        vhdlEntities = new LinkedHashSet<String>();
        
        vhdlLibraryPackages = new LinkedHashMap<String, Set<String>>();
		
		// Must come after the vlog and VHDL sets are re-created above, since both calls add into
		// them; each returns at once when its nature is not available.
		applyVlogDefaults();
        
        applyVhdlDefaults();

	}
	
	/**
	 * Removes a nature from the detected set only; selectedNatures is left as it is.
	 */
	public void removeAvailableNature(String nature) {
		availableNatures.remove( nature );
	}

	/**
	 * Rebuilds availableNatures by asking the project for each of the three nature IDs, then
	 * selects all of them. If hasNature throws, which Eclipse does for a closed or missing
	 * project, the error is logged, the natures found so far stay, and the selection is not
	 * updated.
	 */
	private void detectNatures() {
		// get available natures
		try {

			availableNatures = new HashSet<String>();

			if ( project.hasNature( "ro.evvono.edt.enature" ) )
				availableNatures.add( "ro.evvono.edt.enature" );

			if ( project.hasNature( "ro.evvono.vlogdt.VlogNature" ) )
				availableNatures.add( "ro.evvono.vlogdt.VlogNature" );

			if ( project.hasNature( "ro.evvono.vhdldt.VhdlNature" ) )
				availableNatures.add( "ro.evvono.vhdldt.VhdlNature" );

			// by default all available natures are selected
			setSelectedNatures( new HashSet<String>( availableNatures ) );
			
		} catch (Exception e) {
		    DVTLogger.INSTANCE.logError(e);
		}
	}

	public Set<String> getAvailableNatures() {
		return availableNatures;
	}

	/**
	 * Keeps only natures that are currently available and stores a new set, so the caller's set is
	 * neither retained nor changed.
	 */
	public void setSelectedNatures(Set<String> selectedNatures) {
		this.selectedNatures = new HashSet<String>();
		
		for (String nature : selectedNatures)
			if (availableNatures.contains( nature ))
				this.selectedNatures.add( nature );
		
	}
	
	/**
	 * True when two or more natures are selected, not merely available.
	 */
	public boolean hasMultipleNatures() {
		if ( selectedNatures.size() > 1 ) {
			return true;
		} else
			return false;
	}

	public Set<String> getSelectedNatures() {
		return selectedNatures;
	}
	
	/**
	 * Checks availability; isVlogNatureSelected checks the user's selection instead.
	 */
	public boolean hasVlogNature() {
		return availableNatures.contains( "ro.evvono.vlogdt.VlogNature" );
	}
	
	public boolean hasEdtNature() {
	    return availableNatures.contains( "ro.evvono.edt.enature" );
	}

	public boolean hasVhdlNature() {
		return availableNatures.contains( "ro.evvono.vhdldt.VhdlNature" );
	}
	
	public boolean isVlogNatureSelected() {
		return selectedNatures.contains( "ro.evvono.vlogdt.VlogNature" );
	}
	
	public boolean isEdtNatureSelected() {
		return selectedNatures.contains( "ro.evvono.edt.enature" );
	}
	
	public boolean isVhdlNatureSelected() {
		return selectedNatures.contains( "ro.evvono.vhdldt.VhdlNature" );
	}

	/**
	 * Unlike setProject, this re-detects natures and re-selects all of them, but does not reset,
	 * load preferences, reapply nature settings or notify listeners.
	 */
	public void updateProject(IProject newProject) {
		this.project = newProject;

		// reset natures
		detectNatures();
	}
	
    /**
     * Listeners run in registration order on the caller's thread.
     */
    public void notifyProjectChanged(IProject newProject) {
        for (IProjectChangeListener l : projectChangeListeners)
            l.onProjectChanged( newProject );
    }
	
	public void addProjectChangeListener(IProjectChangeListener listener) {
	    projectChangeListeners.add( listener );
	}
	
	public void removeProjectChangeListener(IProjectChangeListener listener) {
        projectChangeListeners.remove( listener );
	}
	
	public IProject getProject() {
		return this.project;
	}
	
	/**
	 * Substitutes variables and then resolves against base; an absolute value replaces base. For
	 * example, base /w/proj with "../out" gives /w/out after normalize.
	 */
	private String resolvePath(String base, String rawValue) {
        // Replace all system variables
        String pathValue = resolveVariables( rawValue );
        // Resolve the possibly relative path against the current context
        return Paths.get(base).resolve(pathValue).normalize().toString();
	}

	/**
	 * An empty location or the literal "specador_docs" maps to the project directory itself;
	 * anything else is resolved against it. Needs a project with a location.
	 */
	private void updateOutputPath(String location) {
		String projectDir = getProject().getLocation().toOSString();
		if (location.isEmpty() || location.equals("specador_docs")) {
			this.outputPath = projectDir;
		} else {
			this.outputPath = resolvePath(projectDir, location);
		}
	}

	public void setLocation(String location) {
		this.location = location;
		updateOutputPath(location);
	}

	/**
	 * Returns the raw location as typed, without resolution.
	 */
	public String getLocation2() {
		return this.location;
	}

	/**
	 * Computes the path on first use only; later direct changes to location are not reflected
	 * until setLocation is called.
	 */
	public String getOutputPath() {
		if (this.outputPath == null)
			updateOutputPath( this.location );
		return this.outputPath;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTitle() {
		return this.title;
	}

	public String getAuthor() {
		return this.author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public String getCopyright() {
		return this.copyright;
	}

	public void setCopyright(String copyright) {
		this.copyright = copyright;
	}

	public String getOutputFolderName() {
		return this.outputFolderName;
	}

	public void setOutputFolderName(String outputFolderName) {
		this.outputFolderName = outputFolderName;
	}

	public String getVersion() {
		return this.version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public void setOverviewFile(String overviewFile) {
		this.overviewFile = overviewFile;
	}

	public String getOverviewFile() {
		return this.overviewFile;
	}

	public void setEnhanceComments(boolean enhanceComments) {
		this.enhanceComments = enhanceComments;
	}

	public boolean isEnhanceComments() {
		return this.enhanceComments;
	}

	public void setCreatedByUserWatermark(boolean createdByUserWatermark) {
		this.createdByUserWatermark = createdByUserWatermark;
	}
	
	public boolean isCreatedByUserWatermark() {
		return this.createdByUserWatermark;
	}

	public void setCleanLocation(boolean cleanLocation) {
		this.cleanLocation = cleanLocation;
	}

	public boolean isCleanLocation() {
		return this.cleanLocation;
	}

	/**
	 * Compares against the enum constant; RST counts as not PDF.
	 */
	public boolean isPdfFormat() {
		return getOutputFormat().equals( OutputFormat.PDF );
	}

	public void setExportSourceCode(boolean exportSourceCode) {
		this.exportSourceCode = exportSourceCode;
	}

	public boolean isExportSourceCode() {
		return exportSourceCode;
	}

	public void setOpenInBrowser(boolean openInBrowser) {
		this.openInBrowser = openInBrowser;
	}

	public boolean isOpenInBrowser() {
		return openInBrowser;
	}

	public void setPublicOnly(boolean publicOnly) {
		this.publicOnly = publicOnly;
	}

	public boolean isPublicOnly() {
		return publicOnly;
	}

	public void setJustProjectFiles(boolean justProjectFiles) {
		this.justProjectFiles = justProjectFiles;
	}

	public boolean isJustProjectFiles() {
		return justProjectFiles;
	}

	public void setFilterString(String filterString) {
		this.filterString = filterString;
	}

	public String getFilterString() {
		return filterString;
	}

	public void setUmlPackageInheritanceDiagram(
			boolean umlPackageInheritanceDiagram) {
		this.umlPackageInheritanceDiagram = umlPackageInheritanceDiagram;
	}

	public boolean isUmlPackageInheritanceDiagram() {
		return umlPackageInheritanceDiagram;
	}

	public boolean isUvmTestDiagram() { return uvmTestDiagram; }
    public void setUvmTestDiagram(boolean uvmTestDiagram) {
        this.uvmTestDiagram = uvmTestDiagram;
    }
	
	public int getUvmComponentsDiagramDepth() { return uvmComponentsDiagramDepth; }
    public void setUvmComponentsDiagramDepth(int uvmComponentsDiagramDepth) {
        this.uvmComponentsDiagramDepth = uvmComponentsDiagramDepth;
    }
	
	public void setUmlClassInheritanceDiagram(
			boolean umlClassInheritanceDiagram) {
		this.umlClassInheritanceDiagram = umlClassInheritanceDiagram;
	}

	public boolean isUmlClassInheritanceDiagram() {
		return umlClassInheritanceDiagram;
	}

	public void setUmlCollaborationDiagram(boolean umlCollaborationDiagram) {
		this.umlCollaborationDiagram = umlCollaborationDiagram;
	}

	public boolean isUmlCollaborationDiagram() {
		return umlCollaborationDiagram;
	}

	public void setUmlDirectAssociationsDiagram(
			boolean umlDirectAssociationsDiagram) {
		this.umlDirectAssociationsDiagram = umlDirectAssociationsDiagram;
	}

	public boolean isUmlDirectAssociationsDiagram() {
		return umlDirectAssociationsDiagram;
	}

	public void setOrthogonalClassDiagrams(boolean orthogonalClassDiagrams) {
		this.orthogonalClassDiagrams = orthogonalClassDiagrams;
	}

	public boolean isOrthogonalClassDiagrams() {
		return orthogonalClassDiagrams;
	}

	public void setBlockDiagram(boolean blockDiagram) {
		this.blockDiagram = blockDiagram;
	}

	public boolean isBlockDiagram() {
		return blockDiagram;
	}

	public void setFlowDiagram(boolean flowDiagram) {
		this.flowDiagram = flowDiagram;
	}

	public boolean isFlowDiagram() {
		return flowDiagram;
	}

	public void setSchematicDiagram(boolean schematicDiagram) {
		this.schematicDiagram = schematicDiagram;
	}

	public boolean isSchematicDiagram() {
		return schematicDiagram;
	}
	
	public void setDesignDiagramFilters(String designDiagramFilters) {
	    this.designDiagramFilters = designDiagramFilters;
	}
	
	public String getDesignDiagramFilters() {
	    return designDiagramFilters;
	}

	public void setSubinstancesDiagram(boolean subinstancesDiagram) {
		this.subinstancesDiagram = subinstancesDiagram;
	}

	public boolean isSubinstancesDiagram() {
		return subinstancesDiagram;
	}

	public void setBitfieldDiagram(boolean bitfieldDiagram) {
		this.bitfieldDiagram = bitfieldDiagram;
	}

	public boolean isBitfieldDiagram() {
		return bitfieldDiagram;
	}

	/**
	 * The new cap takes effect the next time applyNatureSettings reloads instances.
	 */
	public void setMaxNofElaboratedInstances(int maxNofElaboratedInstances) {
		this.maxNofElaboratedInstances = maxNofElaboratedInstances;
	}

	public int getMaxNofElaboratedInstances() {
		return maxNofElaboratedInstances;
	}

	public void setInstanceParameters(boolean instanceParameters) {
		this.instanceParameters = instanceParameters;
	}

	public boolean isInstanceParameters() {
		return instanceParameters;
	}

	public void setExportUnnamedAlwaysBlocks(boolean exportUnnamedAlwaysBlocks) {
		this.exportUnnamedAlwaysBlocks = exportUnnamedAlwaysBlocks;
	}

	public boolean isExportUnnamedAlwaysBlocks() {
		return exportUnnamedAlwaysBlocks;
	}

	public void setFsmDiagram(boolean fsmDiagram) {
		this.fsmDiagram = fsmDiagram;
	}

	public boolean isFsmDiagram() {
		return fsmDiagram;
	}

	public void setFsmDiagramDirection(String fsmDiagramDirection) {
		this.fsmDiagramDirection = fsmDiagramDirection;
	}

	public String getFsmDiagramDirection() {
		return fsmDiagramDirection;
	}
	
	public void setFsmPlacementStrategy(String fsmPlacementStrategy) {
	    this.fsmPlacementStrategy = fsmPlacementStrategy;
	}
	
	public String getFsmPlacementStrategy() {
	    return fsmPlacementStrategy;
	}
	
	public void setFsmEnforceEdgePortSide(String fsmEnforceEdgePortSide) {
        this.fsmEnforceEdgePortSide = fsmEnforceEdgePortSide;
    }
    
    public String getFsmEnforceEdgePortSide() {
        return fsmEnforceEdgePortSide;
    }
	
	public void setFsmInitialStatePosition(String fsmInitialStatePosition) {
	    this.fsmInitialStatePosition = fsmInitialStatePosition;
	}

	public String getFsmInitialStatePosition() {
	    return fsmInitialStatePosition;
	}

	public void setFsmShowDefaultState(boolean fsmShowDefaultState) {
		this.fsmShowDefaultState = fsmShowDefaultState;
	}

	public boolean isFsmShowDefaultState() {
		return fsmShowDefaultState;
	}
	
    public void setFsmShowLoopbackEdges(boolean fsmShowUnknownStateEdges) {
        this.fsmShowLoopbackEdges = fsmShowUnknownStateEdges;
	}
    
    public boolean isFsmFilterCommonExpressionsInConditions() {
        return fsmFilterCommonExpressionsInConditions;
    }
    
    public void setFsmFilterCommonExpressionsInConditions(boolean fsmFilterCommonExpressionsInConditions) {
        this.fsmFilterCommonExpressionsInConditions = fsmFilterCommonExpressionsInConditions;
    }

    public boolean isFsmShowLoopbackEdges() {
        return fsmShowLoopbackEdges;
    }
    
    public void setOrderPorts(boolean orderPorts) {
        this.orderPorts = orderPorts;
    }

    public boolean isOrderPorts() {
        return orderPorts;
    }
    
    public void setOrderVariables(boolean orderVariables) {
        this.orderVariables = orderVariables;
    }

    public boolean isOrderVariables() {
        return orderVariables;
    }
    
    public void setExpandIncludeDirectives(boolean expandIncludeDirectives) {
        this.expandIncludeDirectives = expandIncludeDirectives;
    }
    
    public boolean isExpandIncludeDirectives() { return this.expandIncludeDirectives; }

    public void setHideVlogInterfaceSignals(boolean hideVlogInterfaceSignals) {
        this.hideVlogInterfaceSignals = hideVlogInterfaceSignals;
    }
    
    public boolean isHideVlogInterfaceSignals() {
        return hideVlogInterfaceSignals;
    }
    
    public void setExportVlogModules(boolean exportVlogModules) {
		this.exportVlogModules = exportVlogModules;
	}
    
    public boolean isExportVlogModules() {
		return exportVlogModules;
	}
    
    public void setVlogModules(Set<String> vlogModules) {
    	this.vlogModules = vlogModules;
    }
    
    /**
     * Takes a library name; the set holds the libraries that contain modules.
     */
    public void addVlogModule(String library) {
    	this.vlogModules.add(library);
    }
    
    public void removeVlogModule(String library) {
    	this.vlogModules.remove(library);
    }
    
    public Set<String> getVlogModules() {
    	return vlogModules;
    }
    
    public void setVlogInterfaces(Set<String> vlogInterfaces) {
    	this.vlogInterfaces = vlogInterfaces;
    }
    
    public void addVlogInterface(String library) {
    	this.vlogInterfaces.add(library);
    }
    
    public void removeVlogInterface(String library) {
    	this.vlogInterfaces.remove(library);
    }
    
    public Set<String> getVlogInterfaces() {
    	return vlogInterfaces;
    }
    
    public void setVlogPackagesByLibrary(Map<String, Set<String>> packagesByLibrary) {
    	this.vlogPackagesByLibrary = packagesByLibrary;
    }
    
    /**
     * Creates a HashSet for an unseen library, so insertion order inside a library is not kept.
     */
    public void addVlogPackage(String library, String pkg) {
    	if(!this.vlogPackagesByLibrary.containsKey(library)) {
    		this.vlogPackagesByLibrary.put(library, new HashSet<>());
    	}
    	Set<String> pkgs = this.vlogPackagesByLibrary.get(library);
    	pkgs.add(pkg);
    }
    
    /**
     * Looks up the first wrapper whose name equals library and adds all of its package names to
     * that library's set, keeping packages already there. An unknown library, or no vlog nature,
     * which gives an empty wrapper list, leaves the map unchanged.
     */
    public void loadVlogLibraryPackages(String library) {
    	List<ILibraryWrapper> wrappers = getVlogLibraryWrappers();
    	List<ILibraryWrapper> filtered = wrappers.stream()
    								             .filter(p -> p.getName().equals(library))
    								             .collect(Collectors.toList());
    	if(filtered.isEmpty())
    		return;
    	ILibraryWrapper wrapper = filtered.get(0);
    	if(wrapper == null)
    		return;
    	
    	if(!this.vlogPackagesByLibrary.containsKey(library)) {
			this.vlogPackagesByLibrary.put(library, new HashSet<>());
		}
    	this.vlogPackagesByLibrary.get(library).addAll(wrapper.getPackageNames(hasVlogNature()));
    }
    
    /**
     * A library that was never added is ignored rather than created.
     */
    public void removeVlogPackage(String library, String pkg) {
    	if(!this.vlogPackagesByLibrary.containsKey(library)) {
    		return;
    	}
    	this.vlogPackagesByLibrary.get(library).remove(pkg);
    }
    
    public Map<String, Set<String>> getVlogPackagesByLibrary() {
    	return vlogPackagesByLibrary;
    }
    
    public void setExportVlogModulesVariables(boolean exportVlogModulesVariables) {
        this.exportVlogModulesVariables = exportVlogModulesVariables;
    }

    public boolean isExportVlogModulesVariables() {
        return exportVlogModulesVariables;
    }
    
    public void setExportVlogPackagesVariables(boolean exportVlogPackagesVariables) {
        this.exportVlogPackagesVariables = exportVlogPackagesVariables;
    }

    public boolean isExportVlogPackagesVariables() {
        return exportVlogPackagesVariables;
    }
	
	public void setExportVlogInterfaces(boolean exportVlogInterfaces) {
		this.exportVlogInterfaces = exportVlogInterfaces;
	}

	public boolean isExportVlogInterfaces() {
		return exportVlogInterfaces;
	}
	
	public void setExportVlogPrograms(boolean exportVlogPrograms) {
		this.exportVlogPrograms = exportVlogPrograms;
	}

	public boolean isExportVlogPrograms() {
		return exportVlogPrograms;
	}
	
	public void setExportVlogMacros(boolean exportVlogMacros) {
		this.exportVlogMacros = exportVlogMacros;
	}

	public boolean isExportVlogMacros() {
		return exportVlogMacros;
	}
	
	public void setExportVlogIfndefGuards(boolean exportVlogIfndefGuards) {
	    this.exportVlogIfndefGuards = exportVlogIfndefGuards;
	}
	
	public boolean isExportVlogIfndefGuards() {
		return exportVlogIfndefGuards;
	}
	
	public void setExportVlogControlDefines(boolean exportVlogControlDefines) {
	    this.exportVlogControlDefines = exportVlogControlDefines;
	}
	
	public boolean isExportVlogControlDefines() {
		return exportVlogControlDefines;
	}
	
	public void setExportVlogAssertions(boolean exportVlogAssertions) {
	    this.exportVlogAssertions = exportVlogAssertions;
	}
	
	public boolean isExportVlogAssertions() {
        return exportVlogAssertions;
    }
	
	public void setExportVlogCovergroups(boolean exportVlogCovergroups) {
	    this.exportVlogCovergroups = exportVlogCovergroups;
	}
	
	public boolean isExportVlogCovergroups() {
        return exportVlogCovergroups;
    }

    public void setExportVlogInnerClasses(boolean exportVlogInnerClasses) {
        this.exportVlogInnerClasses = exportVlogInnerClasses;
    }

    public boolean isExportVlogInnerClasses() {
        return exportVlogInnerClasses;
    }
    
    public void setExportVlogLocalparams(boolean exportVlogLocalparams) {
        this.exportVlogLocalparams = exportVlogLocalparams;
    }

    public boolean isExportVlogLocalparams() {
        return exportVlogLocalparams;
    }
	
	public void setExportVlogPackages(boolean exportVlogPackages) {
		this.exportVlogPackages = exportVlogPackages;
	}

	public boolean isExportVlogPackages() {
		return exportVlogPackages;
	}

	public void setExportVlogLibraries(boolean exportVlogLibraries) {
		this.exportVlogLibraries = exportVlogLibraries;
	}

	public boolean isExportVlogLibraries() {
		return exportVlogLibraries;
	}

	public void setExportVlogGlobalScope(boolean exportVlogGlobalScope) {
		this.exportVlogGlobalScope = exportVlogGlobalScope;
	}

	public boolean isExportVlogGlobalScope() {
		return exportVlogGlobalScope;
	}

	/**
	 * Copies into an ordered set, so ["a","b","a"] becomes {a, b} in that order.
	 */
	public void setVlogPackages(List<String> packagesToExport) {
		this.vlogPackages = new LinkedHashSet<String>( packagesToExport );
	}
	
	/**
	 * Computes the project's package names that are not in the kept list and removes each of them
	 * from every library's package set. With project packages [a, b, c] and kept [a], b and c
	 * disappear from all libraries.
	 */
	public void removeUnavailableVlogPackages(List<String> packages) {
		List<String> allPackages = this.getVlogPackageNames();
		allPackages.removeAll(packages);
		for(String pkg : allPackages) {
			for(Set<String> pkgs : vlogPackagesByLibrary.values()) {
				pkgs.remove(pkg);
			}
		}
	}
	
	/**
	 * Drops every VHDL library not in the given list from the entity set and from the package map;
	 * vhdlLibraries itself is not changed here.
	 */
	public void removeUnavailableVhdlLibraries(List<String> libraries) {
	    List<String> allLibraries = this.getVhdlLibraryNames();
	    allLibraries.removeAll(libraries);
	    for(String library : allLibraries) {
	    	this.vhdlEntities.remove(library);
	    	this.vhdlLibraryPackages.remove(library);
	    }
	}
	
	public Set<String> getVlogPackages() {
		return this.vlogPackages;
	}

	/**
	 * Stores the caller's set itself, unlike setVhdlLibraries, which copies.
	 */
	public void setVlogLibraries(Set<String> vlogLibraries) {
		this.vlogLibraries = vlogLibraries;
	}
	
	public Set<String> getVlogLibraries() {
		return this.vlogLibraries;
	}
	
	public void addVlogLibrary(String library) {
		this.vlogLibraries.add(library);
	}
	
	public void removeVlogLibrary(String library) {
		this.vlogLibraries.remove(library);
	}

	public void setVlogFilterClassDiagrams(List<String> vlogFilterClassDiagrams) {
		this.vlogFilterClassDiagrams = vlogFilterClassDiagrams;
	}

	public List<String> getVlogFilterClassDiagrams() {
		return this.vlogFilterClassDiagrams;
	}

	public void setVlogBriefComments(boolean vlogBriefComments) {
		this.vlogBriefComments = vlogBriefComments;
	}

	public boolean isVlogBriefComments() {
		return this.vlogBriefComments;
	}

	/**
	 * Copies into a HashSet, so duplicates collapse and the list order is lost.
	 */
	public void setVlogFilterIndex(List<String> indexedPackages) {
		this.vlogFilterIndex = new HashSet<String>( indexedPackages );
	}

	public Set<String> getVlogFilterIndex() {
		return this.vlogFilterIndex;
	}

	public void setExportVlogClassInheritedMembers(
			boolean exportVlogClassInheritedMembers) {
		this.exportVlogClassInheritedMembers = exportVlogClassInheritedMembers;
	}

	public boolean isExportVlogClassInheritedMembers() {
		return this.exportVlogClassInheritedMembers;
	}
	
	public void setExportVhdlLibraries(boolean exportVhdlLibraries) {
		this.exportVhdlLibraries = exportVhdlLibraries;
	}
	
	public boolean isExportVhdlLibraries() {
	    return exportVhdlLibraries;
	}
	
	/**
	 * Copies into an ordered set; applyNatureSettings passes a HashSet, so the order there is the
	 * HashSet's.
	 */
	public void setVhdlLibraries(Set<String> vhdlLibraries) {
		this.vhdlLibraries = new LinkedHashSet<String>( vhdlLibraries );
	}
	
	public void addVhdlLibrary(String library) {
		this.vhdlLibraries.add(library);
	}
	
	public void removeVhdlLibrary(String library) {
		this.vhdlLibraries.remove(library);
	}
	
	public Set<String> getVhdlLibraries() {
		return vhdlLibraries;
	}

	public void setVhdlEntities(Set<String> vhdlEntities) {
		this.vhdlEntities = vhdlEntities;
	}
	
	/**
	 * Takes a library name, matching what applyVhdlDefaults adds.
	 */
	public void addVhdlEntity(String library) {
		this.vhdlEntities.add(library);
	}
	
	public void removeVhdlEntity(String entity) {
		this.vhdlEntities.remove(entity);
	}
	
	public Set<String> getVhdlEntities() {
		return vhdlEntities;
	}
	
	public void setVhdlLibraryPackages(Map<String, Set<String>> packages) {
		this.vhdlLibraryPackages = packages;
	}
	
	public void addVhdlLibraryPackage(String library, String pkg) {
		if(!this.vhdlLibraryPackages.containsKey(library)) {
    		this.vhdlLibraryPackages.put(library, new HashSet<>());
    	}
    	Set<String> pkgs = this.vhdlLibraryPackages.get(library);
    	pkgs.add(pkg);
	}
	
	/**
	 * VHDL counterpart of loadVlogLibraryPackages: it adds the first matching wrapper's package
	 * names to that library's set and does nothing for an unknown library.
	 */
	public void loadVhdlLibraryPackages(String library) {
		List<ILibraryWrapper> wrappers = getVhdlLibraryWrappers();
    	List<ILibraryWrapper> filtered = wrappers.stream()
    								             .filter(p -> p.getName().equals(library))
    								             .collect(Collectors.toList());
    	if(filtered.isEmpty())
    		return;
    	ILibraryWrapper wrapper = filtered.get(0);
    	if(wrapper == null)
    		return;
    	
    	if(!this.vhdlLibraryPackages.containsKey(library)) {
			this.vhdlLibraryPackages.put(library, new HashSet<>());
		}
    	this.vhdlLibraryPackages.get(library).addAll(wrapper.getPackageNames(hasVhdlNature()));
	}
	
	public void removeVhdlLibraryPackage(String library, String pkg) {
		if(!this.vhdlLibraryPackages.containsKey(library)) {
    		return;
    	}
    	this.vhdlLibraryPackages.get(library).remove(pkg);
	}
	
	public Map<String, Set<String>> getVhdlLibraryPackages() {
		return vhdlLibraryPackages;
	}

	public void setExportEdtPackages(boolean exportEdtPackages) {
		this.exportEdtPackages = exportEdtPackages;
	}

	public boolean isExportEdtPackages() {
		return exportEdtPackages;
	}
	
	public void setExportEdtMacros(boolean exportEdtMacros) {
	    this.exportEdtMacros = exportEdtMacros;
	}
	
	public boolean isExportEdtMacros() {
		return exportEdtMacros;
	}

    public void setExportEdtCovergroups(boolean exportEdtCovergroups) {
        this.exportEdtCovergroups = exportEdtCovergroups;
    }

    public boolean isExportEdtCovergroups() {
        return exportEdtCovergroups;
    }

    public void setExportEdtChecks(boolean exportEdtChecks) {
        this.exportEdtChecks = exportEdtChecks;
    }
    
    public boolean isExportEdtChecks() {
        return exportEdtChecks;
    }

	public void setEdtPackages(List<String> edtPackages) {
		this.edtPackages = new LinkedHashSet<String>( edtPackages );
	}

	public void addEdtPackage(String pkg) {
		this.edtPackages.add(pkg);
	}

	public Set<String> getEdtPackages() {
		return edtPackages;
	}
	
    public void setExportEdtTests(boolean exportEdtTests) {
        this.exportEdtTests = exportEdtTests;
    }

	public boolean isExportEdtTests() {
        return exportEdtTests;
    }

	/**
	 * Returns an existing File for a user path, or null when the input is null or blank, when
	 * variable substitution gives null, or when no file exists there. The input is trimmed first,
	 * and a relative path is taken from the project root, so " docs/intro.rst " in project /w/p
	 * checks /w/p/docs/intro.rst.
	 */
	public File resolveFile(String location) {
        if (location == null) {
            return null;
        }

        location = location.trim();
        if (location.isEmpty()) {
            return null;
        }

        String locationNoSysvars =
                DVTUtilsCommon.INSTANCE.replaceAllSystemVariables( location );
        if (locationNoSysvars == null) {
            return null;
        }

        File locationFile = new File( locationNoSysvars );
        if (!locationFile.isAbsolute()) {
            locationFile = new File(
                        getProject().getLocation().toFile(),
                        locationNoSysvars );
        }
        if (!locationFile.exists()) {
            return null;
        }
        
        return locationFile;
    }
	
    /**
     * Clears the read-only flag on every preference tag, loads each global export file in turn,
     * snapshots the model, and only then applies the project's own preferences file if it exists.
     * The snapshot therefore holds the defaults plus the global files, but not the project file.
     */
    private void loadPreferences() {
        // iterate over the enum
        for (PreferenceTag flag : PreferenceTag.values())
            flag.setReadOnly( false );

        List<File> inputs = DVTSFiles.EXPORT_HTML_DVT.getAllFiles( true );
        if (inputs != null) {
            for (File in : inputs)
                loadFile( in, false );
        }
        
        // Taken before the project file loads; if there is no project file, the snapshot still
        // reflects the global files.
        backupModel();
        
        // set project specific preferences
		File projectPrefsFile =
		        project.getLocation().append( ".dvt" ).append(
		                "specador_preferences.xml" ).toFile();
		
		if (!projectPrefsFile.exists())
			return;
		loadFile( projectPrefsFile, true );
    }
    
    /**
     * Because copy() shares several collections, later edits to those collections also show in the
     * snapshot.
     */
    public void backupModel() {
        this.savedModel = copy();
    }
    
    /**
     * Any parse failure is logged and swallowed, so the model may keep whatever the parser set
     * before it failed.
     */
    public void loadFile(File file, boolean isProjectSerial) {
        try {
            parseFile(file, isProjectSerial);
        } catch (Exception ex) {
            DVTLogger.INSTANCE.logError(ex);
        }
    }
	
	/**
	 * A null or missing file is ignored. Otherwise the file is recorded as the backing file before
	 * parsing, so it stays recorded even when parsing throws.
	 */
	public void parseFile(File file, boolean isProjectSerial) throws Exception {
		if (file == null || !file.exists()) {
			return;
		}
		
		this.modelFile = file;
		xmlParser = SpecadorXMLParser.create(file, false);
		xmlParser.read( this, isProjectSerial );
	}
	
	/**
	 * Builds a parser on the project preferences file with the project flag set and merges this
	 * model with the snapshot; failures are only logged.
	 */
	public void restoreFromProjectFile() {
		try {
            SpecadorXMLParser.create(
					project.getLocation().append( ".dvt" ).append(
					        "specador_preferences.xml" ).toFile(),
					true).merge( this, this.savedModel );
		} catch (Exception ex) {
			DVTLogger.INSTANCE.logError(ex);
		}
	}
	
	public void loadProjectPreferences() {
		loadPreferencesFile( true );
	}
	
	/**
	 * The local variable named project shadows the field. The backing file from an earlier parse
	 * or create takes precedence over the project's default preferences path.
	 */
	public void loadPreferencesFile(boolean isProjectSerial) {
		String project = this.project.getLocation().append( ".dvt" ).append(
				"specador_preferences.xml" ).toOSString();

		if (project == null)
			return;

		try {
		    
		    File file = new File(project);
		    if ( this.modelFile != null )
		        file = this.modelFile;
		    
			SpecadorXMLParser xmlParser =
					SpecadorXMLParser.create( file, isProjectSerial );
			xmlParser.merge( this, this.savedModel );
		} catch (Exception ex) {
			DVTLogger.INSTANCE.logError(ex);
		}
	}
	
	/**
	 * Writes only when createNewFile reports a newly created file; an existing file makes it
	 * return without writing and without changing modelFile.
	 */
	public void createPreferencesFile(String filePath) {
		
		if (filePath == null)
			return;
		
		try {
			File file = new File( filePath );
			if ( !file.createNewFile() )
				return;
			
			this.modelFile = file;
			SpecadorXMLParser xmlParser =
					SpecadorXMLParser.create( file, true );
			xmlParser.merge( this, this.savedModel );
		} catch (Exception ex) {
			DVTLogger.INSTANCE.logError(ex);
		}
	}
	
	public SpecadorXMLParser getXmlParser() {
		return xmlParser;
	}

	/**
	 * Returns an immutable empty list without the vlog nature, so callers that mutate the result
	 * rely on the contributor's list.
	 */
	public List<String> getVlogPackageNames() {
		if ( !availableNatures.contains( "ro.evvono.vlogdt.VlogNature" ) ) {
			return Collections.emptyList();
		}
		return LanguageContributor.get(LanguageKind.VLOG).getPackages(getProject());
	}
	
	public List<ILibraryWrapper> getVlogLibraryWrappers() {
		if ( !availableNatures.contains( "ro.evvono.vlogdt.VlogNature" ) ) {
			return Collections.emptyList();
		}
		return LanguageContributor.get(LanguageKind.VLOG).getLibraries(this);
	}
	
	/**
	 * First wrapper whose name equals the argument, or null; name must be non-null.
	 */
	public ILibraryWrapper findVlogLibrary(String name) {
	    for (ILibraryWrapper w : getVlogLibraryWrappers())
            if ( name.equals( w.getName() ))
                return w;
	    return null;
	}
	
	public List<ILibraryWrapper> getVhdlLibraryWrappers() {
		if ( !availableNatures.contains( "ro.evvono.vhdldt.VhdlNature" ) ) {
			return Collections.emptyList();
		}
		return LanguageContributor.get(LanguageKind.VHDL).getLibraries(this);
	}
	
	public ILibraryWrapper findVhdlLibrary(String name) {
		for (ILibraryWrapper w : getVhdlLibraryWrappers())
			if ( name.equals( w.getName() ))
				return w;
		return null;
	}
	
	/**
	 * Returns a new mutable list in every case, so removeUnavailableVhdlLibraries can call
	 * removeAll on it.
	 */
	public List<String> getVhdlLibraryNames() {
	    if ( !availableNatures.contains( "ro.evvono.vhdldt.VhdlNature" ) ) {
            return new ArrayList<String>();
        }
        return getVhdlLibraryWrappers().stream().map(l -> l.getName()).collect(Collectors.toList());
	}
	
	public List<String> getEdtPackageNames() {
		if ( !availableNatures.contains( "ro.evvono.edt.enature" ) ) {
			return new ArrayList<String>();
		}
		return LanguageContributor.get(LanguageKind.E).getPackages(getProject());
	}

	/**
	 * Splits filterString on commas, trims each piece and skips blanks, so " a*, ,b " yields
	 * matchers for "a*" and "b", and a null or blank string yields an empty array.
	 */
	public StringMatcher[] getFilterMatchers() {
		if ( filterString == null || filterString.trim().length() == 0 ) {
			return new StringMatcher[0];
		}

		String[] filtersText = filterString.split( "," );
		List<StringMatcher> filterMatchers = new ArrayList<StringMatcher>(
		        filtersText.length );
		for (String filterText : filtersText) {
			filterText = filterText.trim();
			if ( !filterText.isEmpty() )
				filterMatchers.add( new StringMatcher( filterText, false, false ) );
		}

		return filterMatchers.toArray( new StringMatcher[filterMatchers.size()] );
	}
	
	/**
	 * Routes a raw path to the add method for its tag; any other tag is ignored.
	 */
	public void setPreference(String path, PreferenceTag pref) {
		if ( PreferenceTag.FILTER_PATH.equals( pref ) ) {
			this.addFilterPath( path );
		} else if ( PreferenceTag.ATTACH_PATH.equals( pref ) ) {
			this.addAttachPath( path );
		} else if ( PreferenceTag.INCLUDE_PATH.equals( pref ) ) {
			this.addIncludePath( path );
		} else if ( PreferenceTag.EXTERNAL_DOC_PATH.equals( pref ) ) {
			this.addExternalDocPath( path );
		}
	}

	/**
	 * An IOException is logged and yields an empty string, which then becomes the stored path or
	 * matcher pattern.
	 */
	private String canonicalPath(String path) {
	    File f = new File(path);
	    String pth = "";
	    try {
	        pth = f.getCanonicalPath();
	    } catch (IOException e) {
	        DVTLogger.INSTANCE.logError(e);
	    }
	    return pth;
	}
    
    /**
     * Substitutes system variables using the LEAVE_UNREPLACED policy and looks each name up in the
     * project's build configuration with LAST_INVOCATION priority. It is called for several path
     * preferences and for the custom CSS, JS and index files.
     */
    private String resolveVariables(String err) {
        return DVTUtilsCommon.INSTANCE.replaceAllSystemVariables(err, 
                DVTUtilsCommon.ReplaceSysvarsPolicy.LEAVE_UNREPLACED,
                name -> {
                    return BuildConfigManager.getEnvVarByPolicy(getProject(), name, 
                            BuildConfigManagerCommon.EnvVarReplacementPriorityPolicy.LAST_INVOCATION);
                }
        );
    }

	/**
	 * Blank input is ignored. If substitution gives null, the raw key maps to an empty value,
	 * which getFilterPathFiles skips. A relative result is prefixed with the project location and
	 * then canonicalised, so "out/x" in /w/p becomes /w/p/out/x. Keys stay raw so
	 * removeAttachPaths can take the strings shown to the user.
	 */
	public void addAttachPath(String rawPath) {
		if(rawPath.trim().isEmpty()) {
			return;
		}
		String pathValue = resolveVariables( rawPath );
		if(pathValue == null) {
			attachPaths.put(rawPath, "");
			return;
		}
		
		if (!Paths.get(pathValue).isAbsolute() &&
				getProject() != null && getProject().getLocation() != null)
			pathValue = getProject().getLocation().toOSString() + File.separator + pathValue;
		attachPaths.put( rawPath, canonicalPath(pathValue) );
	}
	
	/**
	 * Same resolution as addAttachPath, but it stores a matcher, or null when substitution fails;
	 * getFilterPathMatchers drops the nulls. The project location is joined through its IPath
	 * string, and canonicalPath then normalises the joined path.
	 */
	public void addFilterPath(String rawPath) {
		if(rawPath.trim().isEmpty()) {
			return;
		}
		String pathValue = resolveVariables( rawPath );
		if(pathValue == null) {
		    filterPaths.put( rawPath, null);
		    return;
		}
		
		if (!Paths.get(pathValue).isAbsolute() &&
				getProject() != null && getProject().getLocation() != null)
			pathValue = getProject().getLocation() + File.separator + pathValue;
		filterPaths.put( rawPath,
				new StringMatcher( canonicalPath( pathValue ), false, false ) );
	}

	/**
	 * Takes raw keys as stored by addFilterPath; unknown keys are ignored.
	 */
	public void removeFilterPaths(String[] paths) {
		for(String path : paths) {
			filterPaths.remove( path );
		}
	}
	
	/**
	 * Mirrors addFilterPath for the include map, including the null matcher when substitution
	 * fails.
	 */
	public void addIncludePath(String rawPath) {
		if(rawPath.trim().isEmpty()) {
			return;
		}
		String pathValue = resolveVariables( rawPath );
		if(pathValue == null) {
		    includePaths.put( rawPath, null);
		    return;
		}
		
		if (!Paths.get(pathValue).isAbsolute() &&
		        getProject() != null &&
		        getProject().getLocation() != null)
			pathValue = getProject().getLocation() + File.separator + pathValue;
		includePaths.put( rawPath,
				new StringMatcher( canonicalPath( pathValue ), false, false ) );
	}
	
	public void removeIncludePaths(String[] paths) {
		for(String path : paths) {
			includePaths.remove( path );
		}
	}
	
	/**
	 * Clears only the collection that belongs to the given tag; other tags are ignored.
	 */
	public void clearPreference(PreferenceTag pref) {
		if ( PreferenceTag.FILTER_PATH.equals( pref ) ) {
			this.clearFilterPaths();
		} else if ( PreferenceTag.ATTACH_PATH.equals( pref ) ) {
			this.attachPaths.clear();
		} else if ( PreferenceTag.INCLUDE_PATH.equals( pref ) ) {
			this.includePaths.clear();
		} else if (PreferenceTag.EXTERNAL_DOC_PATH.equals( pref)) {
			this.clearExternalDocPaths();
		}
	}

	public void clearFilterPaths() {
		filterPaths.clear();
	}

	public Set<String> getFilterPathKeys() {
		return filterPaths.keySet();
	}
	
	/**
	 * Returns a new list without the null entries left by failed substitutions.
	 */
	public Collection<StringMatcher> getFilterPathMatchers() {
	    return filterPaths.values().stream().filter(x -> x != null).collect(Collectors.toList());
	}
	
	public Set<String> getIncludePathKeys() {
		return includePaths.keySet();
	}
	
	public Collection<StringMatcher> getIncludePathMatchers() {
	    return includePaths.values().stream().filter(x -> x != null).collect(Collectors.toList());
	}
	
	public void clearFilterComments() {
		filterComments.clear();
	}
	
	public List<String> getFilterCommentsNormalized() {
		return filterComments.stream()
				.map(String::trim)
				.filter(s -> !s.isEmpty())
				.map(String::toLowerCase)
				.collect(Collectors.toList());
	}
	
	public String getFilterCommentsStartTag() {
		return filterCommentsStartTag;
	}
	
	public String getFilterCommentsEndTag() {
		return filterCommentsEndTag;
	}
	
	/**
	 * Comma-joined in HashSet iteration order, which is unspecified.
	 */
	public String getFilterCommentsJoined() {
		return String.join( ",", filterComments );
	}
	
	public void addFilterComment(String filterComment) {
		filterComments.add( filterComment );
	}
	
	/**
	 * Stores the caller's set itself, so later changes to it show in the model.
	 */
	public void setFilterComments(Set<String> filterComments) {
		this.filterComments = filterComments;
	}

	public CommentFilterStrategy getCommentFilterStrategy() {
		return commentFilterStrategy;
	}

	public void setCommentFilterStrategy(CommentFilterStrategy commentStrategy) {
		this.commentFilterStrategy = commentStrategy;
	}

	public void setProgressMonitor(SpecadorProgressMonitor progressMonitor) {
		this.progressMonitor = progressMonitor;
	}

	public SpecadorProgressMonitor getProgressMonitor() {
		return this.progressMonitor;
	}

	/**
	 * Converts the stored preference string; setCommentFormat writes the matching preference name
	 * back.
	 */
	public DVTComment.CommentFormat getCommentFormat() {
		return DVTComment.CommentFormat.parse( docFormattingType );
	}

	public void setCommentFormat(DVTComment.CommentFormat commentFormat) {
		this.docFormattingType =
		        commentFormat.getSpecadorXMLPreferenceName();
	}

	/**
	 * Substitutes variables on every call and trims the result.
	 */
	public String getCustomCssFile() {
		return resolveVariables( customCssFile ).trim();
	}

	public void setCustomCssFile(String customCssFile) {
		this.customCssFile = customCssFile;
	}

	public String getCustomJsFile() {
	    return resolveVariables( customJsFile ).trim();
	}

	public void setCustomJsFile(String customJsFile) {
		this.customJsFile = customJsFile;
	}
	
	public String getUserDefinedHtml() {
	    return userDefinedHtml;
	}
	
	/**
	 * Unlike the other path adders, this takes blank input and stores the substitution result,
	 * null included.
	 */
	public void addExternalDocPath(String rawPath) {
	    String pathValue = resolveVariables( rawPath );
	    externalDocPaths.put( rawPath, pathValue );
	}
	
	public void clearExternalDocPaths() {
		externalDocPaths.clear();
	}

	public Set<String> getExternalDocPathKeys() {
		return externalDocPaths.keySet();
	}
	
	public Collection<String> getExternalDocPathValues() {
		return externalDocPaths.values();
	}

	public boolean isShowExternalDocRefs() {
		return showExternalDocRefs;
	}

	public void setShowExternalDocRefs(boolean showExternalDocRefs) {
		this.showExternalDocRefs = showExternalDocRefs;
	}
	
	// return a copy of the current model
	public SpecadorModel copy() {
		// The new instance starts with the field-initialised empty sets, which the addAll calls
		// below fill.
		SpecadorModel newModel = new SpecadorModel();
		
		// copy progress monitor
		newModel.progressMonitor = progressMonitor;
		
		newModel.outputFormat = this.outputFormat;
		
		// copy defaults applied flag
		newModel.defaultsApplied = this.defaultsApplied;
		
		// share external doc paths
		newModel.externalDocPaths = this.externalDocPaths;
		newModel.resolvedExternalDocPaths = resolvedExternalDocPaths;
		
		// other stuff to be shallow coppied
		newModel.project = this.project;
		newModel.availableNatures = this.availableNatures;
		newModel.selectedNatures = this.selectedNatures;
		
		newModel.projectChangeListeners = this.projectChangeListeners;
		
		// deep copy map string matcher
		newModel.filterPaths = new HashMap<String, StringMatcher>(this.filterPaths);
		newModel.attachPaths = new HashMap<String, String>(this.attachPaths);
		newModel.includePaths = new HashMap<String, StringMatcher>(this.includePaths);
		
		newModel.filterComments = this.filterComments;
		newModel.filterCommentsStartTag = this.filterCommentsStartTag;
		newModel.filterCommentsEndTag = this.filterCommentsEndTag;
		newModel.commentFilterStrategy = this.commentFilterStrategy;
		newModel.enhanceComments = this.enhanceComments;
		newModel.createdByUserWatermark = this.createdByUserWatermark;
		newModel.cleanLocation = cleanLocation;
		newModel.openInBrowser = this.openInBrowser;
		newModel.publicOnly = this.publicOnly;
		newModel.justProjectFiles =
		        this.justProjectFiles;
		newModel.enabled = enabled;
		
		newModel.showExternalDocRefs = showExternalDocRefs;
		newModel.docFormattingType = docFormattingType;
		newModel.customCssFile = customCssFile;
		newModel.customJsFile = customJsFile;
		newModel.customIndexFile = customIndexFile;
		newModel.userDefinedHtml = userDefinedHtml;
		newModel.filterString = filterString;
		
		newModel.location = location;
		newModel.outputFolderName = outputFolderName;
		
		newModel.title = this.title;
		newModel.author = this.author;
		newModel.copyright = this.copyright;
		newModel.version = this.version;
		
		newModel.overviewFile = this.overviewFile;
		newModel.umlClassInheritanceDiagram =
		        this.umlClassInheritanceDiagram;
		newModel.umlPackageInheritanceDiagram =
		        this.umlPackageInheritanceDiagram;
		newModel.umlDirectAssociationsDiagram =
		        this.umlDirectAssociationsDiagram;
		newModel.umlCollaborationDiagram =
		        this.umlCollaborationDiagram;
		newModel.orthogonalClassDiagrams =
		        this.orthogonalClassDiagrams;
		newModel.blockDiagram = this.blockDiagram;
		newModel.flowDiagram = this.flowDiagram;
		newModel.schematicDiagram = this.schematicDiagram;
		newModel.designDiagramFilters = this.designDiagramFilters;
		newModel.netlistFilterSet = this.netlistFilterSet;
		newModel.subinstancesDiagram = this.subinstancesDiagram;
		newModel.bitfieldDiagram = this.bitfieldDiagram;
		newModel.uvmTestDiagram = this.uvmTestDiagram;
		newModel.uvmComponentsDiagramDepth = this.uvmComponentsDiagramDepth;
		newModel.maxNofElaboratedInstances = this.maxNofElaboratedInstances;
		newModel.instanceParameters = this.instanceParameters;
		newModel.exportUnnamedAlwaysBlocks = this.exportUnnamedAlwaysBlocks;
		newModel.fsmDiagram = this.fsmDiagram;
		newModel.fsmDiagramDirection = this.fsmDiagramDirection;
		newModel.fsmPlacementStrategy = this.fsmPlacementStrategy;
		newModel.fsmEnforceEdgePortSide = this.fsmEnforceEdgePortSide;
		newModel.fsmInitialStatePosition = this.fsmInitialStatePosition;
		newModel.fsmShowDefaultState = this.fsmShowDefaultState;
		newModel.fsmShowLoopbackEdges = this.fsmShowLoopbackEdges;
		newModel.fsmFilterCommonExpressionsInConditions = this.fsmFilterCommonExpressionsInConditions;
		newModel.exportSourceCode = this.exportSourceCode;
		newModel.orderPorts = this.orderPorts;
        newModel.orderVariables = this.orderVariables;
		
		newModel.exportVlogGlobalScope =
		        this.exportVlogGlobalScope;
		newModel.exportVlogPackages =
		        this.exportVlogPackages;
		newModel.exportVlogLibraries =
		        this.exportVlogLibraries;
		newModel.exportVlogModules = this.exportVlogModules;
		newModel.vlogModules = this.vlogModules;
		newModel.vlogInterfaces = this.vlogInterfaces;
		newModel.vlogPackagesByLibrary = this.vlogPackagesByLibrary;
		newModel.exportVlogModulesVariables = exportVlogModulesVariables;
		newModel.exportVlogPackagesVariables = exportVlogPackagesVariables;
		newModel.exportVlogInterfaces = exportVlogInterfaces;
		newModel.exportVlogPrograms = this.exportVlogPrograms;
		newModel.exportVlogMacros = this.exportVlogMacros;
		newModel.exportVlogIfndefGuards = this.exportVlogIfndefGuards;
		newModel.exportVlogControlDefines = this.exportVlogControlDefines;
		newModel.exportVlogAssertions = exportVlogAssertions;
		newModel.exportVlogCovergroups = exportVlogCovergroups;
		newModel.exportVlogInnerClasses = exportVlogInnerClasses;
		newModel.exportVlogLocalparams = exportVlogLocalparams;
		newModel.hideVlogInterfaceSignals = hideVlogInterfaceSignals;
		newModel.vlogBriefComments = this.vlogBriefComments;
		// Requires this list and vlogFilterIndex to be non-null, which resetToDefaults ensures.
		newModel.vlogFilterClassDiagrams =
		        new ArrayList<String>( this.vlogFilterClassDiagrams );
		newModel.vlogPackages.addAll( this.vlogPackages );
		newModel.vlogLibraries.addAll(this.vlogLibraries);
		newModel.vlogFilterIndex =
		        new HashSet<String>( this.vlogFilterIndex );
		newModel.resolvedExternalDocPaths.putAll( this.resolvedExternalDocPaths );
		newModel.expandIncludeDirectives = expandIncludeDirectives;
		newModel.exportVlogClassInheritedMembers =
		        this.exportVlogClassInheritedMembers;
		
		newModel.exportEdtPackages =
		        this.exportEdtPackages;
		newModel.exportEdtMacros =
		        this.exportEdtMacros;
		newModel.exportEdtCovergroups =
		        this.exportEdtCovergroups;
		newModel.exportEdtChecks =
		        this.exportEdtChecks;
		newModel.edtPackages.addAll( this.edtPackages );
		newModel.exportEdtTests =
		        this.exportEdtTests;
		
		newModel.exportVhdlLibraries =
		        this.exportVhdlLibraries;
		newModel.vhdlLibraries.addAll(this.vhdlLibraries);
		newModel.vhdlEntities = this.vhdlEntities;
		newModel.vhdlLibraryPackages = this.vhdlLibraryPackages;
		
		return newModel;
	}
	
	/**
	 * Reloads instances, then recomputes the selected vlog packages, VHDL libraries and edt
	 * packages. For each language the rule is the same: when export is off or the nature is
	 * missing, the selection becomes empty; an empty selection means every available item;
	 * otherwise only selected items that are still available survive, in selection order. For
	 * example, selection [b, z] with available [a, b, c] keeps [b].
	 */
	public void applyNatureSettings() {
	    // Load instances
	    instancesByElement = loadInstances(getProject());

		// vlog
	    List<String> packages = new ArrayList<String>();
		Set<String> exportedPackages = getVlogPackages();
		if ( exportVlogPackages && 
				availableNatures.contains( "ro.evvono.vlogdt.VlogNature" ) ) {
			// get available packages for the current project
			Collection<String> vlogAvailableMods = getVlogPackageNames();

			if (exportedPackages == null || exportedPackages.isEmpty()) {
				packages.addAll(
						vlogAvailableMods );
			} else {
				for (String vlogMod: exportedPackages) {
					for(String availVlogMod : vlogAvailableMods) {
						if (availVlogMod.equals( vlogMod )) {
							packages.add( availVlogMod );
						}
					}
				}
			}
		}
		
		// Without a backing preferences file, the package named uvm_pkg is never kept, even when
		// it was selected or found.
		if(!this.hasBackingFile()) {
			packages.removeIf(p -> "uvm_pkg".equals(p));
		}
		
		// keep only the user selected packages that are available
		setVlogPackages( packages );
		// Also strips the dropped project packages from every library's package set, so turning
		// vlog package export off empties those sets too.
		removeUnavailableVlogPackages( packages );
		
		// vhdl
		List<String> libraries = new ArrayList<String>(); 
		Set<String> exportedLibraries = getVhdlLibraries();
		if ( exportVhdlLibraries &&
				availableNatures.contains( "ro.evvono.vhdldt.VhdlNature" ) ) {
			Collection<String> vhdlAvailableLibs = getVhdlLibraryNames();

			if (exportedLibraries == null || exportedLibraries.isEmpty()) {
				libraries.addAll( vhdlAvailableLibs );
			} else {
				for (String vhdlLib: exportedLibraries) {
					for(String availVhdlLib : vhdlAvailableLibs) {
						if (availVhdlLib.equals( vhdlLib )) {
							libraries.add( availVhdlLib );
						}
					}
				}
			}
		}
		
		// Passes through a HashSet, so the stored order is the HashSet's and not the selection
		// order.
		setVhdlLibraries(new HashSet<>(libraries));
		removeUnavailableVhdlLibraries(libraries);
		
		// edt
		List<String> edtPackages = new ArrayList<String>();
		Set<String> edtExportedPackages = getEdtPackages();
		if ( exportEdtPackages &&
				availableNatures.contains( "ro.evvono.edt.enature" ) ) {
			Collection<String> edtAvailableMods = getEdtPackageNames();

			if (edtExportedPackages == null || edtExportedPackages.isEmpty()) {
				edtPackages.addAll( edtAvailableMods );
			} else {
				for (String edtPkg: edtExportedPackages) {
					for (String availEdtMod: edtAvailableMods) {
						if (availEdtMod.equals( edtPkg )) {
							edtPackages.add( availEdtMod );
						}
					}
				}
			}
		}
		
		// Stores the filtered edt list even when it is empty, which replaces any earlier
		// selection.
		setEdtPackages( edtPackages );
	}
	
	/**
	 * True once any file has been parsed, created or probed for its output format through this
	 * model.
	 */
	private boolean hasBackingFile() {
	    if(this.modelFile != null) {
	        return true;
	    }
        return false;
    }

    /**
     * Each key must be a raw path already in externalDocPaths. When its resolved value is
     * non-empty, that resolved path is mapped to the entry's value in resolvedExternalDocPaths;
     * other entries are skipped.
     */
    public void setExportVlogLibrariesMap(
	        Map<String, String> exportVlogLibrariesMap) {
		// we want to resolve the names
		
		for (Map.Entry<String, String> entry: exportVlogLibrariesMap.entrySet()) {
			if (!externalDocPaths.get( entry.getKey() ).isEmpty()) {
				this.resolvedExternalDocPaths.put(
						externalDocPaths.get( entry.getKey() ),
						entry.getValue());
			}
		}
		
	}
	
	public Map<String, String> getResolvedExternalDocPaths() {
		return resolvedExternalDocPaths;
	}
	
	/**
	 * Builds File objects from the resolved attach paths, skipping the empty values left for paths
	 * whose substitution failed.
	 */
	public List<File> getFilterPathFiles() {
		List<File> r = new ArrayList<>();
		for (Map.Entry<String, String> p : attachPaths.entrySet()) {
			if (p.getValue().isEmpty())
				continue;

			r.add( new File( p.getValue() ) );
		}
		return r;
	}
	
	public Collection<String> getAttachPathKeys() {
		return attachPaths.keySet();
	}

	public void setOutputFormat(OutputFormat outputFormat) {
		this.outputFormat = outputFormat;
	}

	public OutputFormat getOutputFormat() {
		return this.outputFormat;
	}

	public void removeAttachPaths(String[] paths) {
		for(String path : paths) {
			attachPaths.remove( path );
		}
	}

	public void setFilterCommentsStartTag(String filterCommentsStartTag) {
		this.filterCommentsStartTag = filterCommentsStartTag;
	}

	public void setFilterCommentsEndTag(String filterCommentsEndTag) {
		this.filterCommentsEndTag = filterCommentsEndTag;
	}
	
	/**
	 * Selects every vlog library, records which ones have modules or interfaces, and loads the
	 * package names of those that report any. It does nothing without the vlog nature.
	 */
	public void applyVlogDefaults() {
    	if(!hasVlogNature()) {
    		return;
    	}
    	
    	for(ILibraryWrapper w : getVlogLibraryWrappers()) {
    		addVlogLibrary(w.getName());
    		if(w.hasModules(hasVlogNature())) {
    			addVlogModule(w.getName());
    		}
    		if(w.hasInterfaces(hasVlogNature())) {
    			addVlogInterface(w.getName());
    		}
    		if(!w.getPackageNames(hasVlogNature()).isEmpty()) {
    			loadVlogLibraryPackages(w.getName());
    		}
    	}
    }
    
    /**
     * Selects every VHDL library, records those with entities, and loads their packages; it does
     * nothing without the VHDL nature.
     */
    public void applyVhdlDefaults() {
    	if(!hasVhdlNature()) {
    		return;
    	}
    	for(ILibraryWrapper w : getVhdlLibraryWrappers()) {
    		addVhdlLibrary(w.getName());
    		if(w.hasEntities(hasVhdlNature())) {
    			addVhdlEntity(w.getName());
    		}
    		if(!w.getPackageNames(hasVhdlNature()).isEmpty()) {
    			loadVhdlLibraryPackages(w.getName());
    		}
    	}
    }
    
    public void clearEdtPackages() {
    	this.edtPackages.clear();
    }
    
    /**
     * Parses the filters once, with a "Filter" header line prepended, and caches the result. A
     * later change to designDiagramFilters is not picked up once a set is cached, and an empty
     * filter string returns null unless a set was cached before.
     */
    public NLFilterSet getNetlistFilterSet() {
        if(!this.designDiagramFilters.isEmpty() && this.netlistFilterSet == null) {
             netlistFilterSet = NLFilterSet.parse("Filter\n" + this.designDiagramFilters, null); 
        }
        return this.netlistFilterSet;
    }
    
    /**
     * Clears the existing sets in place, so any model sharing them through copy() is cleared as
     * well.
     */
    public void clearVhdlSets() {
    	this.vhdlEntities.clear();
    	this.vhdlLibraryPackages.clear();
    	this.vhdlLibraries.clear();
    }
    
    /**
     * Clears in place; the vlogModules, vlogInterfaces and per-library maps are shared with
     * copies, so the snapshot loses them too.
     */
    public void clearVlogSets() {
    	this.vlogModules.clear();
    	this.vlogInterfaces.clear();
    	this.vlogPackagesByLibrary.clear();
    	this.vlogLibraries.clear();
    }
    
	public void markDefaultsApplied() {
		this.defaultsApplied = true;
	}
	
	public boolean areDefaultsApplied() {
		return this.defaultsApplied;
	}

	public void setFullGeneration(boolean fullGeneration) {
		this.fullGeneration = fullGeneration;
	}

	/**
	 * Markdown output is on exactly when a full generation is not.
	 */
	public boolean isMarkdownOutput() {
		return !this.fullGeneration;
	}
	
	/**
	 * Reports PDF only when the file's OUTPUT_FORMAT tag holds "pdf"; any other case gives HTML. A
	 * missing or null file gives HTML without side effects. An existing file is recorded as the
	 * backing file before it is read, which affects hasBackingFile and loadPreferencesFile.
	 */
	public OutputFormat loadOutputFormat(File file) throws Exception {
		if (file == null || !file.exists()) {
			return OutputFormat.HTML;
		}
		
		this.modelFile = file;
		SpecadorXMLParser7 xmlParser = new SpecadorXMLParser7(file);
		if(xmlParser.hasTagValue(PreferenceTag.OUTPUT_FORMAT.getTagName(), OutputFormat.PDF.toString()) ) {
			return OutputFormat.PDF;
		} else {
			return OutputFormat.HTML;
		}
	}
}

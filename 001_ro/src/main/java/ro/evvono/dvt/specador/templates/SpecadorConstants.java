/*
 * Provides the documentation generator's fixed message texts, widget identifiers, file and folder
 * names, a name comparator and a file-extension pattern, plus a group of localizable strings. The
 * static final values are compile-time literals. The public static String fields near the end have
 * no value in code: NLS assigns them from the message bundle named after this class when the class
 * is first initialized. getMessage fills MessageFormat placeholders, as SphinxBuildRunner does
 * with errorMessage and warningMessage and a console line.
 */
package ro.evvono.dvt.specador.templates;

import java.text.MessageFormat;
import java.util.Comparator;
import java.util.regex.Pattern;

import org.eclipse.osgi.util.NLS;

/**
 * Declared abstract so it is never instantiated. Extending NLS lets initializeMessages fill the
 * public static non-final String fields by reflection.
 */
public abstract class SpecadorConstants extends NLS {
	
	// Text messages used by Specador

	public static final String UVM_PKG = "uvm_pkg"; //$NON-NLS-1$
	
	// Wizard messages
	public static final String WIZARD_DESCRIPTION = "Specify title, author and export location."; //$NON-NLS-1$
	public static final String WIZARD_TITLE = "Edit settings and launch"; //$NON-NLS-1$

	// Missing tool errors
	public static final String MISSING_MAKE_ERROR = "The 'make' executable is missing! " +
			"Documentation cannot be generated without this package!"; //$NON-NLS-1$
	public static final String MISSING_LATEXMK_ERROR = "The 'latexmk' executable is missing! " +
			"PDF cannot be generated without this package!"; //$NON-NLS-1$
	
	// Wizard error messages
	public static final String NO_API_ERROR = "Missing API selections!"; //$NON-NLS-1$
	public static final String MISSING_TOP_DIRECTIVE = "Missing -top directive in build file!"; //$NON-NLS-1$
	public static final String EMPTY_OUTPUT_PATH_ERROR = "Output path cannot be empty!"; //$NON-NLS-1$
	/**
	 * Unlike its neighbours this is a set of forbidden characters, not a message. The Java escapes
	 * each yield one character, so it holds six: slash, backslash, newline, dollar, percent and
	 * hash. The paired error text follows.
	 */
	public static final String ILLEGAL_CHARACTERS_OUTPUT_NAME = "/\\\n$%#"; //$NON-NLS-1$
	public static final String ILLEGAL_CHARACTERS_OUTPUT_NAME_ERROR = "Output folder name cannot contain special characters."; //$NON-NLS-1$
	public static final String EMPTY_OUTPUT_FOLDER_NAME_ERROR = "Output folder name cannot be empty!"; //$NON-NLS-1$
	public static final String LANGUAGE_SUPPORT_ERROR = "Only projects with SystemVerilog, VHDL or eLanguage natures are supported!"; //$NON-NLS-1$
	public static final String FULL_BUILD_WAIT_ERROR = "Full build required! Please wait for the restore job to finish and try again!"; //$NON-NLS-1$
	public static final String FULL_BUILD_REQUIRED_ERROR = "Full build required! Please start a full build and try again!"; //$NON-NLS-1$
	public static final String NONEXISTENT_CUSTOM_INDEX_FILE_ERROR = "Custom index file path does not point to an existing file!"; //$NON-NLS-1$
	public static final String WRONG_FORMAT_CUSTOM_INDEX_FILE_ERROR = "Custom index file is not a reStructuredText/Markdown file!"; //$NON-NLS-1$
	public static final String NONEXISTENT_CUSTOM_CSS_FILE_ERROR = "Custom css file path does not point to an existing file!"; //$NON-NLS-1$
	public static final String WRONG_FORMAT_CUSTOM_CSS_FILE_ERROR = "The provided file is not a .css file!"; //$NON-NLS-1$
	public static final String NONEXISTENT_CUSTOM_JS_FILE_ERROR = "Custom js file path does not point to an existing file!"; //$NON-NLS-1$
	public static final String WRONG_FORMAT_CUSTOM_JS_FILE_ERROR = "The provided file is not a .js file!"; //$NON-NLS-1$
	
	public static final String CANCELED_OPERATION_WARNING = "Last build/restore was cancelled, generated documentation might not be accurate!"; //$NON-NLS-1$
	
	// Miscellaneous constants
	public static final String DIAGRAMS_DIRECTORY_NAME = "diagrams"; //$NON-NLS-1$
	public static final String SOURCE_DIR_NAME = "source"; //$NON-NLS-1$
	public static final String DEFAULT_INDEX_FILE_NAME = "index"; //$NON-NLS-1$
	public static final String OUTPUT_FOLDER_NAME = "specador_docs"; //$NON-NLS-1$
	public static final String NON_TOP_FILES_LIBRARY_NAME = "non-top-files"; //$NON-NLS-1$
	public static final int STRUCTS_ON_PAGE_LIMIT = 20;
	/**
	 * These two extensions carry no leading dot, while the HTML, PDF, JS and CSS ones below do.
	 * Callers must therefore join them to a base name differently.
	 */
	public static final String RESTRUCTURED_TEXT_FILE_EXTENSION = "rst"; //$NON-NLS-1$
	public static final String MARKDOWN_FILE_EXTENSION = "md"; //$NON-NLS-1$
	public static final String HTML_FILE_EXTENSION = ".html"; //$NON-NLS-1$
	public static final String PDF_FILE_EXTENSION = ".pdf"; //$NON-NLS-1$
	public static final String JS_FILE_EXTENSION = ".js"; //$NON-NLS-1$
	public static final String CSS__FILE_EXTENSION = ".css"; //$NON-NLS-1$
	public static final String BUILD_DIRECTORY = "build"; //$NON-NLS-1$
	
	// Specador model fields IDs
	public static final String WIZARD_INFO_TEXT_ID = "wizardTextId"; //$NON-NLS-1$
	public static final String TITLE_FIELD_ID = "titleFieldId"; //$NON-NLS-1$
	public static final String AUTHOR_FIELD_ID = "authorFieldId"; //$NON-NLS-1$
	public static final String COPYRIGHT_FIELD_ID = "copyrightFieldId"; //$NON-NLS-1$
	public static final String OUTPUT_FIELD_ID = "outputFieldId"; //$NON-NLS-1$
	public static final String OUTPUT_FOLDER_NAME_FIELD_ID = "outputFolderNameFieldId"; //$NON-NLS-1$
	public static final String OUTPUT_FORMAT_COMBO_ID = "outputFormatComboId"; //$NON-NLS-1$
	public static final String EXPORT_SOURCE_BUTTON_ID = "exportSourceButtonId"; //$NON-NLS-1$
	public static final String CLEAN_BUTTON_ID = "cleanButtonId"; //$NON-NLS-1$
	public static final String OPEN_IN_BROWSER_BUTTON_ID = "openInBrowserButtonId"; //$NON-NLS-1$
	public static final String CUSTOM_TOC_FIELD_ID = "customTocFieldId"; //$NON-NLS-1$
	public static final String USER_DOCS_TABLE_ID = "userDocsTableId"; //$NON-NLS-1$
	public static final String USER_DOCS_TABLE_FIELD_ID = "userDocsTableFieldId"; //$NON-NLS-1$
	public static final String CUSTOM_CSS_FIELD_ID = "customCssFieldId"; //$NON-NLS-1$
	public static final String CUSTOM_JS_FIELD_ID = "customJsFieldId"; //$NON-NLS-1$
	public static final String FORMATTER_COMBO_ID = "formatterComboId"; //$NON-NLS-1$
	public static final String COMMENT_FILTERS_FIELD_ID = "commentFiltersFieldId"; //$NON-NLS-1$
	public static final String COMMENT_FILTERS_STRATEGY_COMBO_ID = "commentFiltersStrategyComboId"; //$NON-NLS-1$
	public static final String START_TAG_FIELD_ID = "startTagFieldId"; //$NON-NLS-1$
	public static final String END_TAG_FIELD_ID = "endTagFieldId"; //$NON-NLS-1$
	
	// HDL presentation options ids
	public static final String ONLY_PUBLIC_API_BUTTON_ID = "onlyPublicApiButtonId"; //$NON-NLS-1$
	public static final String EXPORT_VLOG_MODULE_VARIABLES_BUTTON_ID = "exportVlogModuleVariablesButtonId"; //$NON-NLS-1$
	public static final String EXPORT_VLOG_PACKAGE_VARIABLES_BUTTON_ID = "exportVlogPackageVariablesButtonId"; //$NON-NLS-1$
	public static final String EXPORT_VLOG_INNER_CLASSES_BUTTON_ID = "exportVlogInnerClassesButtonId"; //$NON-NLS-1$
	public static final String EXPORT_VLOG_LOCALPARAMS_BUTTON_ID = "exportVlogLocalparamsButtonId"; //$NON-NLS-1$
	public static final String EXPORT_INSTANCE_PARAMETERS_BUTTON_ID = "exportInstanceParametersButtonId"; //$NON-NLS-1$
	public static final String EXPORT_UNNAMED_ALWAYS_BLOCKS_BUTTON_ID = "exportUnnamedAlwaysBlocksButtonId"; //$NON-NLS-1$
	public static final String PATTERNS_FIELD_ID = "patternsFieldId"; //$NON-NLS-1$
	public static final String INCLUDE_TABLE_ID = "includeTableId"; //$NON-NLS-1$
	public static final String INCLUDE_TABLE_FIELD_ID = "includeTableFieldId"; //$NON-NLS-1$
	public static final String FILTER_TABLE_ID = "filterTableId"; //$NON-NLS-1$
	public static final String FILTER_TABLE_FIELD_ID = "filterTableFieldId"; //$NON-NLS-1$
	
	// UML presentation options ids
	public static final String UML_CLASS_INHERITANCE_BUTTON_ID = "umlClassInheritanceButtonId"; //$NON-NLS-1$
	public static final String UML_COLLABORATION_BUTTON_ID = "umlCollaborationButtonId"; //$NON-NLS-1$
	public static final String UML_ORTHOGONAL_ROUTING_BUTTON_ID = "umlOrthogonalRoutingButtonId"; //$NON-NLS-1$
	public static final String UVM_BUTTON_ID = "umvButtonId"; //$NON-NLS-1$
	
	// Diagrams options
	public static final String BITFIELD_BUTTON_ID = "bitfieldButtonId"; //$NON-NLS-1$
	public static final String BLOCK_BUTTON_ID = "blockButtonId"; //$NON-NLS-1$
	public static final String FLOW_BUTTON_ID = "flowButtonId"; //$NON-NLS-1$
	public static final String SUBINSTANCES_BUTTON_ID = "subInstancesButtonId"; //$NON-NLS-1$
	public static final String SCHEMATIC_BUTTON_ID = "schematicButtonId"; //$NON-NLS-1$
	public static final String FSM_BUTTON_ID = "fsmButtonId"; //$NON-NLS-1$
	
	// Render options
	public static final String GRAPH_DIRECTION_COMBO_ID = "graphDirectionComboId"; //$NON-NLS-1$
	public static final String PLACEMENT_STRATEGY_COMBO_ID = "placementStrategyComboId"; //$NON-NLS-1$
	public static final String INITIAL_STATE_POSITION_COMBO_ID = "initialStatePositionComboId"; //$NON-NLS-1$
	public static final String ENFORCE_EDGE_PORT_SIDE_COMBO_ID = "enforceEdgePortSideComboId"; //$NON-NLS-1$
	public static final String SHOW_DEFAULT_STATE_BUTTON_ID = "showDefaultStateButtonId"; //$NON-NLS-1$
	public static final String SHOW_LOOPBACK_EDGES_BUTTON_ID = "showLoopbackEdgesId"; //$NON-NLS-1$
	public static final String FILTER_COMMON_EXPRESSIONS_BUTTON_ID = "filterCommonExpressionsButtonId"; //$NON-NLS-1$
	
	// Comparator
	public static final Comparator<? super IFreeMarkerWrapper> ALPHABETIC_COMPARATOR = (w1, w2) -> w1.getName().compareTo(w2.getName());

	
	/**
	 * Matches the last dot and everything after it to the end of the string, for example ".sv" in
	 * "a/b.sv" or only ".gz" in "x.tar.gz". A string with no dot does not match. The class [^.]
	 * also admits path separators, so the match starts at the last dot anywhere in the string,
	 * even one inside a directory name.
	 */
	public static final Pattern FILE_EXTENSION_PATTERN = Pattern.compile("\\.[^.]*$");
	/**
	 * Includes the leading dot, unlike MARKDOWN_FILE_EXTENSION. It replaces the text matched by
	 * FILE_EXTENSION_PATTERN, and it also forms the "comments_template.md.ftl" template name.
	 */
	public static final String TEMPLATE_EXTENSION = ".md";
	
	/**
	 * The fully qualified class name serves as the bundle base name. NLS therefore looks for a
	 * properties file with this class's simple name in the same package. This field must be
	 * initialized before the static block at the end of the class, which reads it.
	 */
	private static final String bundleName = SpecadorConstants.class.getName();
	
	// --------------------------------------------------------------------------
	//
	// Message formatter methods
	//
	// --------------------------------------------------------------------------
	/**
	 * Formats a string using a pattern and optional arguments.
	 * @param message pattern to format
	 * @param args Number and values of the arguments. If null, the message is returned unformatted.
	 * @return the formated message, the message itself if args is null, or an empty string if the message is null
	 */
	public static String getMessage(String message, Object ... args) {
		// A null pattern yields an empty string instead of reaching MessageFormat, which would
		// fail on null.
		if(message == null) {
			return "";  //$NON-NLS-1$
		}
		
		// Only an explicit null array, as in getMessage(msg, (Object[]) null), reaches this branch
		// and returns the text verbatim. A call with no arguments passes an empty array, so it
		// still goes through MessageFormat: a lone apostrophe is then treated as a quote and
		// removed, and "{0}" stays as written.
		if (args == null) {
			return message;
		}
		
		// For example, the pattern "Error: {0}" with the argument "x" gives "Error: x". Arguments
		// beyond the highest placeholder are ignored.
		return MessageFormat.format(message, args);

	}
	
	// Static Text constants
	public static String diagramFileName;
	/**
	 * Like diagramFileName, each of these is set by NLS from the bundle key matching the field
	 * name when the static block runs. They must stay public, static and non-final for that
	 * assignment to happen.
	 */
	public static String fsmDiagramFileName;
	public static String generateFileMessage;
	public static String linkToCode;
	public static String linkToCodeWithAnchor;
	public static String elementID;
	public static String documentationLocation;
	public static String linkLocation;
	public static String rstGenerationComplete;
	public static String cancelGenerateDocumentation;
	public static String generationTime;
	public static String templateFile;
	public static String diagramOf;
	public static String errorMessage;
	public static String warningMessage;
	public static String configurationFile;
	public static String configurationTemplateFile;
	public static String indexFile;
	public static String indexFileMessage;
	public static String rstFile;
	// end of static message
	
	static {
		// Static initializers run in textual order, so bundleName above already holds its value
		// here. This block runs once, when the class is first initialized. Reading one of the
		// literal constants is inlined by the compiler and does not trigger it, but reading an NLS
		// field or calling getMessage does.
		NLS.initializeMessages(bundleName, SpecadorConstants.class);
	}
}

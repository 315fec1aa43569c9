package ro.evvono.dvt;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.regex.Pattern;

import org.eclipse.core.runtime.QualifiedName;

import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.utils.parser.CommentBlock;

/******************************************************************************
 * Constants used throughout this plugin.
 *
 ******************************************************************************/
@SuppressWarnings("nls")
public interface IDVTConstants {

	/** DVT plugin identifier. */
	public static final String PluginId = "ro.evvono.dvt";
	/** Common file extension for any project file (on disk). */
	public static final String DvtFileExtension = ".dvt";
	/** The standard name for .project file. */
	public static final String ProjectFileName = ".project";

	/** The folder where the project statistics are stored. */
	public static final String ProjectStatisticsFolder = ".project_statistics";
	/** The file name for the project statistics file. */
	public static final String ProjectStatisticsFileName = "project_statistics.txt";

	/** The name of the simulator debug target. */
	public static final String DebugTargetSimulatorName = "Debug Target (simulator)";

	/** Language plugin ids. */
	public static final String VlogPluginId = "ro.evvono.vlogdt";
	/**
	 * EdtPluginId, SlnPluginId, VlogPluginId, MsdlPluginId and PssPluginId are reused as the
	 * package constants further down, so changing one of these ids also changes the package name
	 * that its constant reports.
	 */
	public static final String EdtPluginId = "ro.evvono.edt";
	public static final String SlnPluginId = "ro.evvono.slndt";
	public static final String MsdlPluginId = "ro.evvono.msdldt";
	public static final String PssPluginId = "ro.evvono.pssdt";
	/**
	 * CdtPluginId sits under the ro.evvono.dvt namespace rather than a top-level segment of its
	 * own, and CppNatureId and CppExtNatureId below share that same prefix.
	 */
	public static final String CdtPluginId = "ro.evvono.dvt.cdt";

	/** Project nature ids. */
	public static final String EdtNatureId = "ro.evvono.edt.enature";
	/**
	 * Nature ids are matched as exact strings, case included; VlogNatureId and VhdlNatureId end in
	 * a mixed-case segment while the others are all lower case, so they cannot be normalized by
	 * lower-casing without breaking the match.
	 */
	public static final String SlnNatureId = "ro.evvono.slndt.slnnature";
	public static final String VlogNatureId = "ro.evvono.vlogdt.VlogNature";
	public static final String VhdlNatureId = "ro.evvono.vhdldt.VhdlNature";
	public static final String DvtNatureId = "ro.evvono.dvt.dvtnature";
	public static final String MsdlNatureId = "ro.evvono.msdldt.msdlnature";
	public static final String PssNatureId = "ro.evvono.pssdt.pssnature";
	public static final String CppNatureId = "ro.evvono.dvt.cdt.cppnature";
	public static final String CppExtNatureId = "ro.evvono.dvt.cdt.cppextnature";	
	/**
	 * PfNatureId, like DvtNatureId, lives under the ro.evvono.dvt namespace instead of a language
	 * plugin's namespace.
	 */
	public static final String PfNatureId = "ro.evvono.dvt.pfnature";
	/**
	 * TclNatureId is the only nature id outside the ro.evvono namespace; it belongs to the Eclipse
	 * DLTK Tcl support, so its value is set by that library and cannot be renamed here.
	 */
	public static final String TclNatureId = "org.eclipse.dltk.tcl.core.nature";

	/** DVT perspective ids. */
	public static final String EdtPerspectiveId = "ro.evvono.edt.ui.perspectives.EDTPerspective";
	public static final String VlogPerspectiveId = "ro.evvono.vlogdt.ui.perspectives.VlogPerspective";
	public static final String VhdlPerspectiveId = "ro.evvono.vhdldt.ui.perspectives.VhdlPerspective";
	public static final String MsdlPerspectiveId = "ro.evvono.msdldt.ui.perspectives.MSDLPerspective";
	public static final String SlnPerspectiveId = "ro.evvono.slndt.ui.perspectives.SLNDTPerspective";
	public static final String PssPerspectiveId = "ro.evvono.pssdt.ui.perspectives.PSSPerspective";
	public static final String CppPerspectiveId = "ro.evvono.dvt.cdt.ui.perspectives.CPPPerspective";
	public static final String DvtPerspectiveId = "ro.evvono.dvt.ui.perspectives.DVTPerspective";
	/**
	 * The slim perspective has its own id, distinct from DvtPerspectiveId, so a check for the DVT
	 * perspective by id must compare with both values to recognize either one.
	 */
	public static final String DvtSlimPerspectiveId = "ro.evvono.dvt.ui.perspectives.DVTSlimPerspective";
	/**
	 * The debug perspective id sits under ro.evvono.dvt.debug, not under any language plugin's
	 * namespace.
	 */
	public static final String DebugPerspectiveId = "ro.evvono.dvt.debug.ui.perspectives.DebugPerspective";
	
	/** Source classes used within DVT for each project nature. */
	public static final String EdtSourceClass = "ro.evvono.edt.ESource";
	/**
	 * Fully qualified class names held as strings, so this interface compiles without those
	 * classes on its path; a rename or move of one of them is not flagged here and only shows up
	 * when the name is resolved at run time.
	 */
	public static final String SlnSourceClass = "ro.evvono.slndt.SLNSource";
	public static final String VlogSourceClass = "ro.evvono.vlogdt.VlogSource";
	/**
	 * VlogSourceClass and VlogAmsSourceClass both sit in the VlogPluginId package, so that one
	 * plugin supplies two source classes.
	 */
	public static final String VlogAmsSourceClass = "ro.evvono.vlogdt.VlogAmsSource";
	public static final String VhdlSourceClass = "ro.evvono.vhdldt.VhdlSource";
	public static final String MsdlSourceClass = "ro.evvono.msdldt.MSDLSource";
	public static final String PssSourceClass = "ro.evvono.pssdt.PSSSource";

	/** The java packages for various DVT language plugins. */
	public static final String DvtPackage = PluginId;
	/**
	 * EdtPackage, SlnPackage, VlogPackage, MsdlPackage and PssPackage are aliases of the plugin
	 * ids, so they always equal them; VhdlPackage is a literal because this interface defines no
	 * VHDL plugin id to alias.
	 */
	public static final String EdtPackage = EdtPluginId;
	public static final String SlnPackage = SlnPluginId;
	public static final String VlogPackage = VlogPluginId;
	public static final String VhdlPackage = "ro.evvono.vhdldt";
	public static final String MsdlPackage = MsdlPluginId;
	public static final String PssPackage = PssPluginId;

	/** The name of the Autobuild disabled check property. */
	public static final String AutobuildDisabledCheckProperty = PluginId + ".PERFORM_AUTOBUILD_DISABLED_CHECK";
	/**
	 * Default paired with AutobuildDisabledCheckProperty; true means the check is switched on when
	 * no other value is supplied.
	 */
	public static final boolean AutobuildDisabledCheckFlag = true;
	
	/** The name of the Full Project database Update Enable property. */
	public static final String DatabaseUpdateEnableProperty = PluginId + ".DATABASE_UPDATE_ENABLE";
	/** Default for the database update enable property. */
	public static final boolean DatabaseUpdateEnabled = true;
	/** The name of the database update property. */
	public static final String DatabaseUpdateProperty = PluginId + ".DATABASE_UPDATE";
	/** The default database update interval. */
	public static final int DefaultIntervalSeconds = 60;
	
	/** The name of the resource monitor property. */
	public static final String ResourceMonitorEnableProperty = PluginId + ".RESOURCE_MONITOR_ENABLE";
	
	/** Default for the resource monitor enable property. */
	public static final boolean ResourceMonitorEnabled = true;

	/** The name of the resource monitor timeout enable property. */
	public static final String ResourceMonitorTimeoutEnableProperty = PluginId
			+ ".RESOURCE_MONITOR_TIMEOUT_ENABLE";
	
	/** Default for the resource monitor timeout enable property. */
	public static final boolean ResourceMonitorTimeoutEnabled = true;

	/** The name of the resource monitor timeout property. */
	public static final String ResourceMonitorTimeoutProperty = PluginId
			+ ".RESOURCE_MONITOR_TIMEOUT";
	/** The default resource monitor timeout. */
	public static final int ResourceMonitorTimeoutDefault = 6;
	
	/** The name of the resource monitor threshold property. */
	public static final String ResourceMonitorThresholdProperty = PluginId
			+ ".RESOURCE_MONITOR_THRESHOLD";
	/** The default resource monitor threshold. */
	public static final int ResourceMonitorThresholdDefault = 500;
	
	/** The name of the memory monitor warning popup property. */
	public static final String MemoryMonitorWarningPopupProperty = PluginId
			+ ".MEMORY_MONITOR_DISPLAY_WARNING_POPUP";
	/** Default for the memory monitor warning popup property. */
	public static final boolean MemoryMonitorWarningPopupEnabled = true;
	
	/** The name of the Trigger Autobuild Value property. */
	public static final String TriggerAutobuildValueProperty = PluginId + ".TRIGGER_AUTOBUILD_VALUE";
	
	/** The name of the Trigger Autobuild Enable property. */
	public static final String TriggerAutobuildEnableProperty = PluginId + ".TRIGGER_AUTOBUILD_ENABLE";
	
	/** The name of the property used to cancel the ongoing incremental build if a next one is triggered. */
	public static final String CancelIncrementalBuildProperty = PluginId + ".CANCEL_ONGOING_INCREMENTAL_ENABLE";

	/** The name of the disable switch perspective property. */
	public static final String DisableSwitchPerspectiveProperty = PluginId + ".DISABLE_SWITCH_PERSPECTIVE";
	/**
	 * Default paired with DisableSwitchPerspectiveProperty, whose key, like most property names
	 * here, is PluginId followed by an upper-case suffix.
	 */
	public static final boolean DisableSwitchPerspectiveDefault = true;

	/** The default persistent value for the auto switch property. */
	public static final boolean AutoSwitchEnabledDefault = true;

	/** Maximum number of retries. */
	public static final int MaxRetryCount = 5;

	/** Identifier for external editor extension (spelling). */
	public static final String SpellingEditorExtensionId = "org.eclipse.ui.workbench.texteditor.spelling";

	/** The name of the variable that holds the cross platform mapping. */
	public static final String CrossPlatformMapName = "DVT_CROSSPLATFORM_MAP";

	/** The eclipse console view */
	public static final String ConsoleViewId = "org.eclipse.ui.console.ConsoleView";

	/** Report issue notification property */
	public static final String ReportIssueNotificationProperty = PluginId + ".REPORT_AN_ISSUE_NOTIFICATION_ENABLED";

	/** By default notification is enabled */
	public static final boolean ReportIssueNotificationEnabled = true;

	/** External plugins notification property */
	public static final String ExternalPluginNotificationProperty = PluginId + ".EXTERNAL_PLUGIN_NOTIFICATION_ENABLED";

	/** By default notification is enabled */
	public static final boolean ExternalPluginNotificationEnabled = true;

	/** --- Macro inline expansion tags --- */
	public static final String ExpandMacroInlinePrefix = "@DVT_EXPAND_MACRO_INLINE_";
	/**
	 * START, END and ORIGINAL all begin with ExpandMacroInlinePrefix, so a startsWith or contains
	 * test on the prefix matches any of the three; code has to compare the full tags to tell which
	 * one it found.
	 */
	public static final String ExpandMacroInlineStart = "@DVT_EXPAND_MACRO_INLINE_START";
	public static final String ExpandMacroInlineEnd = "@DVT_EXPAND_MACRO_INLINE_END";
	/**
	 * ORIGINAL shares the same prefix as START and END, so it must be tested as a full tag and
	 * never through the prefix alone.
	 */
	public static final String ExpandMacroInlineOriginal = "@DVT_EXPAND_MACRO_INLINE_ORIGINAL";

	/** --- Javadoc related constants. --- */
	/* The javadoc see mark (see). */
	public static final String SeeTag = "@see";
	/* The javadoc param mark (param). */
	public static final String ParamTag = "@param";
	/* The javadoc return mark (return). */
	public static final String ReturnTag = "@return";
	/* The javadoc link mark (link). */
	public static final String LinkTag = "@link";
	/* The javadoc since mark (since). */
	public static final String SinceTag = "@since";
	/* The javadoc version mark (version). */
	public static final String VersionTag = "@version";
	/* The javadoc author mark (author). */
	public static final String AuthorTag = "@author";
	/* The javadoc deprecated mark (deprecated). */
	public static final String DeprecatedTag = "@deprecated";
	/* The javadoc literal mark (literal). */
	public static final String LiteralTag = "@literal";
	/* The javadock no html tag */
	public static final String NoHtmlDocTag = "@dvt_no_html_doc";
	/* The java formatter on tag */
	public static final String FormatterOnTag = "@formatter:on";
	/* The java formatter off tag */
	public static final String FormatterOffTag = "@formatter:off";
	/* The java formatter skip tag */
	public static final String FormatterSkipTag = "@formatter:skip";

	/** --- UVM Framework related constants. --- */
	public static final String UvmfPragmaPattern = "(pragma uvmf)(.*)";
	public static final String UvmfPragmaBeginPattern = "(pragma uvmf)(.*)(begin)";
	public static final String UvmfPragmaEndPattern = "(pragma uvmf)(.*)end";

	public static final String UvmfBeginPragmaText = "uvmf begin pragma";
	public static final String UvmfEndPragmaText = "uvmf end pragma";
	public static final String UvmfCustomPragmaWaiverText = "UVMF Custom Pragma Waiver";

	public static final Pattern UvmfPragmaRegex = Pattern.compile(UvmfPragmaPattern);
	public static final Pattern UvmfPragmaBeginRegex = Pattern.compile(UvmfPragmaBeginPattern);
	public static final Pattern UvmfPragmaEndRegex = Pattern.compile(UvmfPragmaEndPattern);

	/** --- Linter related constants --- */
	/* Single line linter waiver */
	public static final String LinterWaiverTag = "@DVT_LINTER_WAIVER";
	/* Multiple lines linter waiver */
	public static final String LinterWaiverStartTag = "@DVT_LINTER_WAIVER_START";
	public static final String LinterWaiverEndTag = "@DVT_LINTER_WAIVER_END";

	/** --- Wavedrom related tags --- */
	public static final String WavedromStartTag = "@WAVEDROM_START";
	public static final String WavedromEndTag = "@WAVEDROM_END";
	public static final String WavedromFileTag = "@WAVEDROM_FILE";

	/** --- Mermaid related tags --- */
	public static final String MermaidStartTag = "@MERMAID_START";
	public static final String MermaidEndTag = "@MERMAID_END";

	/** --- DVT diagram related tags --- */
	public static final String DiagramStartTag = "@DVT_DIAGRAM_START";
	public static final String DiagramEndTag = "@DVT_DIAGRAM_END";

	/** --- Run configuration tags --- */
	public static final String ProgramTag = "@program";
	public static final String ArgsTag = "@args";
	public static final String ReplaceParamsTag = "@replace_params";
	public static final String InputTag = "@input";
	public static final String InputFileTag = "@input_file";
	public static final String OutputFileTag = "@output_file";

	/**
	 * Page ids must equal the id each page is registered under for a lookup by id to find it; they
	 * are plain strings, so a mismatch only shows up at run time.
	 */
	public static final String CodeTemplatesPropertyPageId = "ro.evvono.dvt.ui.codetemplates.CodeTemplatesPropertyPage";
	public static final String TemplatesPreferencePageId = "ro.evvono.dvt.ui.codetemplates.TemplatesPreferencePage";
	public static final String BitfieldDiagramPreferencePageId = "ro.evvono.dvt.diagrams.BitfieldDiagramPreferencePage";

	/** --- nchelp tool related constants --- */
	public static final String NchelpToolName = System.getenv("DVT_NCHELP_TOOL_NAME");
	
	/**
	 * Like NchelpToolName, read from the environment once, when the interface is initialized;
	 * System.getenv returns null when the variable is unset, so readers must handle a null tool
	 * name. Not being a compile-time constant, the value is not copied into other classes.
	 */
	public static final String VerrorToolName = System.getenv("DVT_VERROR_TOOL_NAME");

	/**
	 * A property name, not a value; unlike most keys here it carries no PluginId prefix, only the
	 * DVT_ upper-case style.
	 */
	public static final String LicensePortRangeProperty = "DVT_LICENSE_PORT_RANGE";

	/**
	 * Package name kept as a string, so a rename of that package is not flagged by the compiler
	 * here.
	 */
	public static final String BuilderPackageName = "ro.evvono.dvt.builder";
	
	/** Default Error Patterns xml. */
	public static final String ErrorFilterPatternsXml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
			+ "<patterns>"
			+ "<pattern description=\"filter\" enabled=\"true\" kind=\"OVM\" name=\"OVM Fatal Filter\"   type=\"ERROR\">OVM_FATAL(\\s+${file}\\(${line}\\))?\\s+@\\s+[^:]+:\\s+(?&lt;INSTANCE&gt;[a-zA-Z0-9_.@\\[\\]]+)\\s+${message_g}</pattern>"
			+ "<pattern description=\"filter\" enabled=\"true\" kind=\"OVM\" name=\"OVM Error Filter\"   type=\"ERROR\">OVM_ERROR(\\s+${file}\\(${line}\\))?\\s+@\\s+[^:]+:\\s+(?&lt;INSTANCE&gt;[a-zA-Z0-9_.@\\[\\]]+)\\s+${message_g}</pattern>"
			+ "<pattern description=\"filter\" enabled=\"true\" kind=\"OVM\" name=\"OVM Warning Filter\" type=\"WARNING\">OVM_WARNING(\\s+${file}\\(${line}\\))?\\s+@\\s+[^:]+:\\s+(?&lt;INSTANCE&gt;[a-zA-Z0-9_.@\\[\\]]+)\\s+${message_g}</pattern>"
			+ "<pattern description=\"filter\" enabled=\"true\" kind=\"OVM\" name=\"OVM Info Filter\"    type=\"NOTE\">OVM_INFO(\\s+${file}\\(${line}\\))?\\s+@\\s+[^:]+:\\s+(?&lt;INSTANCE&gt;[a-zA-Z0-9_.@\\[\\]]+)\\s+${message_g}</pattern>"
			+ "<pattern description=\"filter\" enabled=\"true\" kind=\"UVM\" name=\"UVM Fatal Filter\"   type=\"ERROR\">UVM_FATAL(\\s+${file}\\(${line}\\))?\\s+@\\s+[^:]+:\\s+(?&lt;INSTANCE&gt;[a-zA-Z0-9_.@\\[\\]']+)\\s+${message_g}</pattern>"
			+ "<pattern description=\"filter\" enabled=\"true\" kind=\"UVM\" name=\"UVM Error Filter\"   type=\"ERROR\">UVM_ERROR(\\s+${file}\\(${line}\\))?\\s+@\\s+[^:]+:\\s+(?&lt;INSTANCE&gt;[a-zA-Z0-9_.@\\[\\]']+)\\s+${message_g}</pattern>"
			+ "<pattern description=\"filter\" enabled=\"true\" kind=\"UVM\" name=\"UVM Warning Filter\" type=\"WARNING\">UVM_WARNING(\\s+${file}\\(${line}\\))?\\s+@\\s+[^:]+:\\s+(?&lt;INSTANCE&gt;[a-zA-Z0-9_.@\\[\\]']+)\\s+${message_g}</pattern>"
			+ "<pattern description=\"filter\" enabled=\"true\" kind=\"UVM\" name=\"UVM Info Filter\"    type=\"NOTE\">UVM_INFO(\\s+${file}\\(${line}\\))?\\s+@\\s+[^:]+:\\s+(?&lt;INSTANCE&gt;[a-zA-Z0-9_.@\\[\\]']+)\\s+${message_g}</pattern>"
			+ "<pattern description=\"filter\" enabled=\"true\" kind=\"UVVM\" name=\"UVVM Error Filter\"   type=\"ERROR\">UVVM:\\s+\\*\\*\\*\\s+(ERROR|TB_ERROR)(\\s#${file}${line})?${message_g}((?=(# )?UVVM:\\s*[\\n\\r]+)|.|\\n|\\r)+</pattern>"
			+ "<pattern description=\"filter\" enabled=\"true\" kind=\"UVVM\" name=\"UVVM Failure Filter\"   type=\"ERROR\">UVVM:\\s+\\*\\*\\*\\s+(FAILURE|TB_FAILURE)(\\s#${file}${line})?${message_g}((?=(# )?UVVM:\\s*[\\n\\r]+)|.|\\n|\\r)+</pattern>"
			+ "<pattern description=\"filter\" enabled=\"true\" kind=\"UVVM\" name=\"UVVM Warning Filter\"   type=\"WARNING\">UVVM:\\s+\\*\\*\\*\\s+(WARNING|TB_WARNING)(\\s#${file}${line})?${message_g}((?=(# )?UVVM:\\s*[\\n\\r]+)|.|\\n|\\r)+</pattern>"
			+ "<pattern description=\"filter\" enabled=\"true\" kind=\"UVVM\" name=\"UVVM Note Filter\"   type=\"NOTE\">UVVM:\\s+\\*\\*\\*\\s+(NOTE|TB_NOTE)(\\s#${file}${line})?${message_g}((?=(# )?UVVM:\\s*[\\n\\r]+)|.|\\n|\\r)+</pattern>"
			+ "<pattern description=\"filter\" enabled=\"true\" kind=\"OSVVM\" name=\"OSVVM Error Filter\"   type=\"ERROR\">%%\\s+Alert\\s+ERROR(\\s#${file}${line})?${message_g}</pattern>"
			+ "<pattern description=\"filter\" enabled=\"true\" kind=\"OSVVM\" name=\"OSVVM Warning Filter\"   type=\"WARNING\">%%\\s+Alert\\s+WARNING(\\s#${file}${line})?${message_g}</pattern>"
			+ "<pattern description=\"filter\" enabled=\"true\" kind=\"OSVVM\" name=\"OSVVM Failure Filter\"   type=\"ERROR\">%%\\s+Alert\\s+FAILURE(\\s#${file}${line})?${message_g}</pattern>"
			+ "<pattern description=\"filter\" enabled=\"true\" kind=\"Questa\" name=\"Questa Error Filter Multiline\" type=\"ERROR\">\\*\\*\\s+(Error|Fatal)(\\s+\\(suppressible\\))?:\\s+(?:\\*\\*\\s+${message_g}[\\n\\r]+)+?\\*\\*\\s+at\\s+${file}\\(${line}\\):\\s+(?:\\(${v_error_tool}-${v_error_id}\\)\\s+)?${message_g}</pattern>"
			+ "<pattern description=\"filter\" enabled=\"true\" kind=\"Questa\" name=\"Questa Error Filter\" type=\"ERROR\">\\*\\*\\s+(Error|Fatal):\\s+(?:\\(${v_error_tool}-${v_error_id}\\)\\s+)?${file}\\(${line}\\):\\s+${message_g}</pattern>"
			+ "<pattern description=\"filter\" enabled=\"true\" kind=\"Questa\" name=\"Questa Error Filter 2\" type=\"ERROR\">(?m)(?s)\\*\\*\\s+(Error|Fatal):\\s+${message_qml}(.(?!\\*\\*\\s+(?:Error|Fatal):|^\\n|^\\s+\\n))+\\s+File:\\s+${file}\\s+Line:\\s+${line}</pattern>"
			+ "<pattern description=\"filter\" enabled=\"true\" kind=\"Questa\" name=\"Questa Error Filter 3\" type=\"ERROR\">\\*\\*\\s+(Error|Fatal)(\\s+\\(suppressible\\))?:\\s+${file}\\(${line}\\):\\s+(?:\\(${v_error_tool}-${v_error_id}\\)\\s+)?${message_lg}</pattern>"
			+ "<pattern description=\"filter\" enabled=\"true\" kind=\"Questa\" name=\"Questa Error Filter 4\" type=\"ERROR\">\\*\\*\\s+(Error|Fatal):\\s+Source\\s+${file}\\(${line}\\):\\s+${message_g}</pattern>"
			+ "<pattern description=\"filter\" enabled=\"true\" kind=\"Questa\" name=\"Questa Error Filter 5\" type=\"ERROR\">\\*\\*\\s+(Error|Fatal):\\s+(?:\\(${v_error_tool}-${v_error_id}\\)\\s+)?${message_g}\\s+\"${file}\"(\\(${line}\\):)?</pattern>"
			+ "<pattern description=\"filter\" enabled=\"true\" kind=\"Questa\" name=\"Questa Error Filter 6\" type=\"ERROR\">\\*\\*\\s+(Error|Fatal):\\s+(?:\\(${v_error_tool}-${v_error_id}\\)\\s+)?${message_g}</pattern>"
			+ "<pattern description=\"filter\" enabled=\"true\" kind=\"Questa\" name=\"Questa Error Filter 7\" type=\"ERROR\">\\*\\*\\s+(Error|Fatal):\\s+${message_g}\\s+${file}\\(${line}\\):</pattern>"
			+ "<pattern description=\"filter\" enabled=\"true\" kind=\"Questa\" name=\"Questa Warning Filter Multiline\" type=\"WARNING\">\\*\\*\\s+Warning:\\s+(?:\\[\\d+\\]\\s+)?(?:\\*\\*\\s+${message_g}[\\n\\r]+)+?\\*\\*\\s+at\\s+${file}\\(${line}\\):\\s+(?:\\(${v_error_tool}-${v_error_id}\\)\\s+)?${message_g}</pattern>"
			+ "<pattern description=\"filter\" enabled=\"true\" kind=\"Questa\" name=\"Questa Warning Filter\" type=\"WARNING\">\\*\\*\\s+Warning:\\s+${message_g}\\s+${file}\\(${line}\\):</pattern>"
			+ "<pattern description=\"filter\" enabled=\"true\" kind=\"Questa\" name=\"Questa Warning Filter 2\" type=\"WARNING\">\\*\\*\\s+Warning:\\s+${file}\\(${line}\\):\\s+(?:\\(${v_error_tool}-${v_error_id}\\)\\s+)?${message_g}</pattern>"
			+ "<pattern description=\"filter\" enabled=\"true\" kind=\"Questa\" name=\"Questa Warning Filter 3\" type=\"WARNING\">\\*\\*\\s+Warning:\\s+(?:\\(${v_error_tool}-${v_error_id}\\)\\s+)?${message_g}</pattern>"
			+ "<pattern description=\"filter\" enabled=\"true\" kind=\"Questa\" name=\"Questa Note Filter\" type=\"NOTE\">\\*\\*\\s+Note:\\s+(?:\\(${v_error_tool}-${v_error_id}\\)\\s+)?${message_g}</pattern>"
			+ "<pattern description=\"filter\" enabled=\"true\" kind=\"IUS\" name=\"IUS Stack Error Filter\" type=\"ERROR\">([0-9]|[1-9][0-9]|[1-9][0-9][0-9]):\\s+(function|task|process)\\s+${message_g}at\\s+${file}:${line}(\\r|\n|\\s[^A-Z])?</pattern>"
			+ "<pattern description=\"filter\" enabled=\"true\" kind=\"IUS\" name=\"IUS Error Filter Multiline 1\" type=\"ERROR\">(${nc_tool}:\\s+\\*?(E|F),${nc_error_id}:|Error!)${message_g}\\n\\s*File:\\s+${file},\\s+line\\s+=\\s+${line}(.*\\n){0,2}</pattern>"
			+ "<pattern description=\"filter\" enabled=\"true\" kind=\"IUS\" name=\"IUS Error Filter Multiline 2\" type=\"ERROR\">${nc_tool}:\\s+\\*?(E|F),${nc_error_id}(\\s+\\(${file},${line}(\\|[0-9]+)?\\))?:\\s+${message_g}(\\n\\1:\\s+\\(.*)+</pattern>"
			+ "<pattern description=\"filter\" enabled=\"true\" kind=\"IUS\" name=\"IUS UPF/CPF Error Filter\" type=\"ERROR\">${nc_tool}:\\s+\\*?(E|F),${nc_error_id}:\\s+\\[LPS\\](\\s+${message_g}\\s+\\(${file}:${line}\\))?(${message_g})?</pattern>"
			+ "<pattern description=\"filter\" enabled=\"true\" kind=\"IUS\" name=\"IUS Error Filter 2\" type=\"ERROR\">${nc_tool}:\\s+\\*?(E|F),${nc_error_id}:(\\s+\\(File:\\s+${file},\\s+Line\\s+:\\s+${line}(\\|[0-9]+)?\\))?:\\s+${message_g}</pattern>"
			+ "<pattern description=\"filter\" enabled=\"true\" kind=\"IUS\" name=\"IUS Error Filter\" type=\"ERROR\">(?m)${nc_tool}:\\s+\\*?(E|F),${nc_error_id}(\\s+\\(${file},${line}(\\|[0-9]+)?\\))?:\\s+${message_g}(?&lt;=\\.$$)(?!\\n\\s*\\1:\\s+\\(|\\n\\s*File:\\s+)</pattern>"
			+ "<pattern description=\"filter\" enabled=\"true\" kind=\"IUS\" name=\"IUS Generic Error Filter\" type=\"ERROR\">${nc_tool}:\\s+\\*?(E|F),${nc_error_id}(\\s+\\(${file},${line}(\\|[0-9]+)?\\))?:\\s+${message_g}</pattern>"
			+ "<pattern description=\"filter\" enabled=\"true\" kind=\"IUS\" name=\"IUS Warning Filter Multiline\" type=\"WARNING\">${nc_tool}:\\s+\\*?W,${nc_error_id}(\\s+\\(${file},${line}(\\|[0-9]+)?\\))?:\\s+${message_g}(\\n\\1:\\s+\\(.*)+</pattern>"
			+ "<pattern description=\"filter\" enabled=\"true\" kind=\"IUS\" name=\"IUS Warning Filter Multiline 2\" type=\"WARNING\">${nc_tool}:\\s+\\*?W,${nc_error_id}(\\s+\\(${file},${line}(\\|[0-9]+)?\\))?:\\s+${message_g}(\\n\\n\\s*(?!ncsim:|ncelab:|ncverilog:|ncvlog:|irun:|halcheck:|\\n\\n)[^\\r\\n]*)(\\n\\s+.*(?!ncsim:|ncelab:|ncverilog:|ncvlog:|irun:|halcheck:|\\n\\n))*.</pattern>"
			+ "<pattern description=\"filter\" enabled=\"true\" kind=\"IUS\" name=\"IUS Warning Filter\" type=\"WARNING\">(?m)${nc_tool}:\\s+\\*?W,${nc_error_id}(\\s+\\(${file},${line}(\\|[0-9]+)?\\))?:\\s+${message_g}(?&lt;=\\.$$)(?!\\n\\s*\\1:\\s+\\()</pattern>"
			+ "<pattern description=\"filter\" enabled=\"true\" kind=\"IUS\" name=\"IUS Generic Warning Filter\" type=\"WARNING\">${nc_tool}:\\s+\\*?W,${nc_error_id}(\\s+\\(${file},${line}(\\|[0-9]+)?\\))?:\\s+${message_g}</pattern>"
			+ "<pattern description=\"filter\" enabled=\"true\" kind=\"IUS\" name=\"IUS Note Filter\" type=\"NOTE\">${nc_tool}:\\s+\\*?N,${nc_error_id}(\\s+\\(${file},${line}(\\|[0-9]+)?\\))?:\\s+${message_g}</pattern>"
			+ "<pattern description=\"filter\" enabled=\"true\" kind=\"VCS\" name=\"VCS File Open Error Filter\" type=\"ERROR\">(?m)(^Fatal|^Error)-${message_sl}Cannot\\sopen\\sfile(${file}${line})?</pattern>"
			+ "<pattern description=\"filter\" enabled=\"true\" kind=\"VCS\" name=\"VCS File Open Error Filter 2\" type=\"ERROR\">(?m)(^Fatal|^Error)-${message_sl}Source\\s+file\\s+\"?${file}\"?${line}?\\s+cannot\\s+be\\s+opened</pattern>"
			+ "<pattern description=\"filter\" enabled=\"true\" kind=\"VCS\" name=\"VCS Module Prev Decl Error Filter\" type=\"ERROR\">(?m)(^Fatal|^Error)-${message_sl}Module\\spreviously\\sdeclared[\\s\\n\\r]*The\\smodule\\swas\\spreviously\\sdeclared\\sat:[\\s\\n\\r]*\"?${file}\"?,\\s+${line}</pattern>"
			+ "<pattern description=\"filter\" enabled=\"true\" kind=\"VCS\" name=\"VCS Error Unformatted\" type=\"ERROR\">(?m)^Error:\\s+${message_sl}\\s+in\\s+file\\s+\"?${file}\"?\\s+line\\s+${line}</pattern>"
			+ "<pattern description=\"filter\" enabled=\"true\" kind=\"VCS\" name=\"VCS Error Filter\" type=\"ERROR\">(?m)(^Error|^Fatal)-(?:${message_lg}\\n(?!Error-|Fatal-|Warning-|^\\n|^\\s+\\n))${max_lines}\\n?\\s*\"?${file}\"?(?:,|:\\s+line)\\s+${line}</pattern>"
			+ "<pattern description=\"filter\" enabled=\"true\" kind=\"VCS\" name=\"VCS Macro Redefined Warning Filter\" type=\"WARNING\">(?m)(^Warning|^Lint)-${message_sl}Text\\smacro\\sredefined[\\s\\n\\r]*\"?${file}\"?, ${line}</pattern>"
			+ "<pattern description=\"filter\" enabled=\"true\" kind=\"VCS\" name=\"VCS Warning Filter\" type=\"WARNING\">(?m)(^Warning|^Lint)-${message_sl}\\n?\"?${file}\"?,\\s+${line}</pattern>"
			+ "<pattern description=\"filter\" enabled=\"true\" kind=\"VCS\" name=\"VCS Assertion Filter\" type=\"NOTE\">(?m)^\"${file}\",\\s+${line}:\\s+(?&lt;INSTANCE&gt;[a-zA-Z0-9_.@\\[\\]]+)[:,]\\s+${message_g}</pattern>"
			+ "<pattern description=\"filter\" enabled=\"true\" kind=\"VMM\" name=\"FATAL\" type=\"ERROR\">\\*FATAL\\*\\[([a-zA-Z]+)\\]\\s+on\\s+(?&lt;INSTANCE&gt;.*?)\\((.*?)\\)${message}(\\s+from\\s+${file},\\s+line\\s+${line})?:</pattern>" + "<pattern description=\"filter\" enabled=\"true\" kind=\"VMM\" name=\"ERROR\" type=\"ERROR\">!ERROR!\\[([a-zA-Z]+)\\]\\s+on\\s+(?&lt;INSTANCE&gt;.*?)\\((.*?)\\)${message}(\\s+from\\s+${file},\\s+line\\s+${line})?:</pattern>" + "<pattern description=\"filter\" enabled=\"true\" kind=\"VMM\" name=\"WARNING\" type=\"WARNING\">WARNING\\[([a-zA-Z]+)\\]\\s+on\\s+(?&lt;INSTANCE&gt;.*?)\\((.*?)\\)${message}(\\s+from\\s+${file},\\s+line\\s+${line})?:</pattern>" + "<pattern description=\"filter\" enabled=\"true\" kind=\"VMM\" name=\"Normal\" type=\"NOTE\">Normal\\[([a-zA-Z]+)\\]\\s+on\\s+(?&lt;INSTANCE&gt;.*?)\\((.*?)\\)${message}(\\s+from\\s+${file},\\s+line\\s+${line})?:</pattern>" + "<pattern description=\"filter\" enabled=\"true\" kind=\"VMM\" name=\"Trace\" type=\"NOTE\">Trace\\[([a-zA-Z]+)\\]\\s+on\\s+(?&lt;INSTANCE&gt;.*?)\\((.*?)\\)${message}(\\s+from\\s+${file},\\s+line\\s+${line})?:</pattern>" + "<pattern description=\"filter\" enabled=\"true\" kind=\"VMM\" name=\"Debug\" type=\"NOTE\">Debug\\[([a-zA-Z]+)\\]\\s+on\\s+(?&lt;INSTANCE&gt;.*?)\\((.*?)\\)${message}(\\s+from\\s+${file},\\s+line\\s+${line})?:</pattern>" + "<pattern description=\"filter\" enabled=\"true\" kind=\"VMM\" name=\"Verbose\" type=\"NOTE\">Verbose\\[([a-zA-Z]+)\\]\\s+on\\s+(?&lt;INSTANCE&gt;.*?)\\((.*?)\\)${message}(\\s+from\\s+${file},\\s+line\\s+${line})?:</pattern>" + "<pattern description=\"filter\" enabled=\"true\" kind=\"Specman\" name=\"Specman Error Filter\" type=\"ERROR\">(?m)\\*\\*\\*\\s+(Error|Dut\\serror)\\s*(?:${message_lg}\\n(?:\\n)?(?!\\s*\\*\\*\\*\\s+Error|\\s*\\*\\*\\*\\s+Warning|\\s*\\*\\*\\*\\s+Info|Done|Loading|Scanning|Skip|Performing|irun|\\u2007|\\s*\\*\\*\\*\\s+Dut\\serror\\s+))${max_lines}${message_lg}(@@${file}@@${line}@@${message})?</pattern>" + "<pattern description=\"filter\" enabled=\"true\" kind=\"Specman\" name=\"Specman Warning Filter\" type=\"WARNING\">(?m)\\*\\*\\*\\s+Warning\\s*(?:${message_lg}\\n(?!\\s*\\*\\*\\*\\s+Error|\\s*\\*\\*\\*\\s+Warning|\\s*\\*\\*\\*\\s+Info|Done|Loading|Scanning|Skip|Performing|irun|\\u2007|\\s*\\*\\*\\*\\s+Dut\\serror\\s+|^\\n|^\\s+\\n))${max_lines}${message_lg}(@@${file}@@${line}@@${message})?</pattern>"
			+ "<pattern description=\"filter\" enabled=\"true\" kind=\"Specman\" name=\"Specman Message Filter\" type=\"NOTE\">\\[[0-9]+\\]\\s+(?&lt;INSTANCE&gt;[^:]+:)\\s+${message_g}(${file},${line})?</pattern>"
			+ "<pattern description=\"filter\" enabled=\"true\" kind=\"Specman\" name=\"Specman Message Filter 2\" type=\"NOTE\">at\\sline\\s${line}\\sin\\s@?${file}</pattern>"
			+ "<pattern description=\"filter\" enabled=\"true\" kind=\"Quartus\" name=\"Quartus Error Filter\" type=\"ERROR\">Error(\\s\\([0-9A-Za-z]+\\)\\s*)?:\\s*.*\\s*File:\\s${file},?\\s*Line:\\s${line}\\s*${message}</pattern>"
			+ "<pattern description=\"filter\" enabled=\"true\" kind=\"Quartus\" name=\"Quartus Error Filter 2\" type=\"ERROR\">Error(\\s\\([0-9A-Za-z]+\\)\\s*)?:\\s.*\\sat\\s${file}\\(${line}\\):${message}</pattern>"
			+ "<pattern description=\"filter\" enabled=\"true\" kind=\"Quartus\" name=\"Quartus Error Filter 3\" type=\"ERROR\">Error(\\s\\([0-9A-Za-z]+\\)\\s*)?:\\sThe\\sfile\\s${file}\\s${message}</pattern>"
			+ "<pattern description=\"filter\" enabled=\"true\" kind=\"Quartus\" name=\"Quartus Error Filter 4\" type=\"ERROR\">Error(\\s\\([0-9A-Za-z]+\\)\\s*)?:\\s*(\\(.*\\))?\\s*${file}\\(${line}\\):${message}</pattern>"
			+ "<pattern description=\"filter\" enabled=\"true\" kind=\"Quartus\" name=\"Quartus Generic Error Filter\" type=\"ERROR\">(?m)Error(\\s\\([0-9A-Za-z]+\\)\\s*)?:\\s*(${file}\\.\\.\\.${line})?${message_g}$$</pattern>"
			+ "<pattern description=\"filter\" enabled=\"true\" kind=\"Quartus\" name=\"Quartus Warning Filter\" type=\"WARNING\">Warning(\\s\\([0-9A-Za-z]+\\)\\s*)?:\\s${message_g}\\s*at\\s${file}\\(${line}\\)</pattern>"
			+ "<pattern description=\"filter\" enabled=\"true\" kind=\"Quartus\" name=\"Quartus Warning Filter 2\" type=\"WARNING\">Warning(\\s\\([0-9A-Za-z]+\\)\\s*)?:\\s${message_g}\\sin\\ssource\\sfile${file}(\\s*${line})?</pattern>"
			+ "<pattern description=\"filter\" enabled=\"true\" kind=\"Quartus\" name=\"Quartus Warning Filter 3\" type=\"WARNING\">Warning(\\s\\([0-9A-Za-z]+\\)\\s*)?:\\s${message_g}\\sfile\\s+${file}\\sis\\smissing(${line})?</pattern>"
			+ "<pattern description=\"filter\" enabled=\"true\" kind=\"Quartus\" name=\"Quartus Generic Warning Filter\" type=\"WARNING\">(?m)Warning(\\s\\([0-9A-Za-z]+\\)\\s*)?:\\s*(${file}\\.\\.\\.${line})?${message_g}$$</pattern>"
			+ "<pattern description=\"filter\" enabled=\"true\" kind=\"Quartus\" name=\"Quartus Info Filter\" type=\"NOTE\">Info(\\s\\([0-9A-Za-z]+\\)\\s*)?:\\s.*\\sat\\s${file}\\(${line}\\):${message}</pattern>"
			+ "<pattern description=\"filter\" enabled=\"true\" kind=\"Quartus\" name=\"Quartus Info Filter 2\" type=\"NOTE\">Info(\\s\\([0-9A-Za-z]+\\)\\s*)?:\\s${message_g}\\sin\\ssource\\sfile\\s${file}(\\s*${line})?</pattern>"
			+ "<pattern description=\"filter\" enabled=\"true\" kind=\"Quartus\" name=\"Quartus Generic Info Filter\" type=\"NOTE\">(?m)Info(\\s\\([0-9A-Za-z]+\\)\\s*)?:\\s*(${file}\\.\\.\\.${line})?${message_g}$$</pattern>"
			+ "<pattern description=\"filter\" enabled=\"true\" kind=\"SpyGlass\" name=\"SpyGlass Error Filter\" type=\"ERROR\">\\[[a-fA-F0-9]+\\].*((Syntax)|(Mandatory))\\s+${file}\\s+${line}\\s+[0-9]+\\s+${message_g}</pattern>"
			+ "<pattern description=\"filter\" enabled=\"true\" kind=\"SpyGlass\" name=\"SpyGlass Warning Filter\" type=\"WARNING\">\\[[a-fA-F0-9]+\\].*((Warning)|(Guideline))\\s+${file}\\s+${line}\\s+[0-9]+\\s+${message_g}</pattern>"
			+ "<pattern description=\"filter\" enabled=\"true\" kind=\"SpyGlass\" name=\"SpyGlass Info Filter\" type=\"NOTE\">\\[[a-fA-F0-9]+\\].*((Caution)|(Info)|(Recommended[0-9]*)|(Reference))\\s+${file}\\s+${line}\\s+[0-9]+\\s+${message_g}</pattern>"
			+ "<pattern description=\"filter\" enabled=\"true\" kind=\"Xilinx\" name=\"Xilinx Error Filter\" type=\"ERROR\">ERROR:\\s+\\[\\w+\\s[0-9-]+\\]\\s+${message_g}\\[${file}\\:${line}\\]</pattern>"
			+ "<pattern description=\"filter\" enabled=\"true\" kind=\"Xilinx\" name=\"Xilinx Error Filter 2\" type=\"ERROR\">ERROR:\\s+\\[\\w+\\s[0-9-]+\\]\\s+${message_g}</pattern>"
			+ "<pattern description=\"filter\" enabled=\"true\" kind=\"Xilinx\" name=\"Xilinx Info Filter\" type=\"NOTE\">INFO:\\s+\\[\\w+\\s[0-9-]+\\]\\s+(?:Analyzing)?\\s?(?:VHDL|Verilog)\\sfile\\s\"?${file}\"?${message_g}</pattern>"
			+ "<pattern description=\"filter\" enabled=\"true\" kind=\"Xilinx\" name=\"Xilinx Info Filter 2\" type=\"NOTE\">INFO:\\s+\\[\\w+\\s[0-9-]+\\]\\s+${message_g}</pattern>"
			+ "<pattern description=\"filter\" enabled=\"true\" kind=\"GCC\" name=\"GCC Error Filter\" type=\"ERROR\">(?m)^${file}:${line}:\\d+:\\s*(?:E|e)rror\\s*:${message_g}</pattern>"
			+ "<pattern description=\"filter\" enabled=\"true\" kind=\"GCC\" name=\"GCC Warning Filter\" type=\"WARNING\">(?m)^${file}:${line}:\\d+:\\s*(?:W|w)arning\\s*:${message_g}</pattern>"
			+ "<pattern description=\"filter\" enabled=\"true\" kind=\"GCC\" name=\"GCC Note Filter\" type=\"NOTE\">(?m)^${file}:${line}:\\d+:\\s*(?:N|n)ote\\s*:${message_g}</pattern>"
			+ "<pattern description=\"filter\" enabled=\"true\" kind=\"GCC\" name=\"GCC Note Filter 2\" type=\"NOTE\">(?m)^${file}:${line}:${message_g}</pattern>"
			+ "<pattern description=\"filter\" enabled=\"true\" kind=\"PowerArtist\" name=\"PowerArtist Error Filter\" type=\"ERROR\">Error [a-zA-Z]*-[0-9]*\\s*:\\s*${file}:${line}${message_g}</pattern>"
			+ "<pattern description=\"filter\" enabled=\"true\" kind=\"PowerArtist\" name=\"PowerArtist Macro Redefined Warning Filter\" type=\"WARNING\">Warning [a-zA-Z]*-[0-9]*\\s*:\\s*${file}:${line}\\s+Redefinition\\sof\\smacro${message_g}</pattern>"
			+ "<pattern description=\"filter\" enabled=\"true\" kind=\"PowerArtist\" name=\"PowerArtist Warning Filter\" type=\"WARNING\">Warning [a-zA-Z]*-[0-9]*\\s*:\\s*${file}:${line}${message_g}</pattern>"
			+ "<pattern description=\"filter\" enabled=\"true\" kind=\"PowerArtist\" name=\"PowerArtist Warning Filter 2\" type=\"WARNING\">Warning [a-zA-Z]*-[0-9]*\\s*:\\s*The file \\( ${file} \\)${message_g}</pattern>"
			+ "<pattern description=\"filter\" enabled=\"true\" kind=\"General\" name=\"General Note Filter\" type=\"NOTE\">(?m)\\*\\*\\*\\s+Note\\s*(?:${message_lg}\\n(?!\\s*\\*\\*\\*\\s+Error|\\s*\\*\\*\\*\\s+Warning|\\s*\\*\\*\\*\\s+Info|Done|Loading|Scanning|Skip|Performing|irun|\\u2007|\\s*\\*\\*\\*\\s+Dut\\serror\\s+|^\\n|^\\s+\\n))${max_lines}${message_lg}(@@${file}@@${line}@@${message})?</pattern>"
			+ "<pattern description=\"filter\" enabled=\"true\" kind=\"DVT\" name=\"DVT Error Filter\" type=\"ERROR\">(?m)\\*\\*\\*\\s+(Error|Fatal|Dut\\serror)\\s*(\\s+at\\s+line\\s+(${line})\\s+in\\s+(${file}(.*))|(?:(${message_lg}(.*)))\\s{0,1}(?!\\*\\*\\*\\s+Error|\\*\\*\\*\\s+Warning|\\s*\\*\\*\\*\\s+Info|Done|Loading|Scanning|Skip|Performing|irun|\\u2007|\\s*\\*\\*\\*\\s+Dut\\serror\\s+|\\*\\*\\*))+</pattern>"
			+ "<pattern description=\"filter\" enabled=\"true\" kind=\"DVT\" name=\"DVT Warning Filter\" type=\"WARNING\">(?m)\\*\\*\\*\\s+Warning\\s*(\\s+at\\s+line\\s+(${line})\\s+in\\s+(${file}(.*))|(?:(${message_lg}(.*)))\\s{0,1}(?!\\*\\*\\*\\s+Error|\\*\\*\\*\\s+Warning|\\s*\\*\\*\\*\\s+Info|Done|Loading|Scanning|Skip|Performing|irun|\\u2007|\\s*\\*\\*\\*\\s+Dut\\serror\\s+|\\*\\*\\*))+</pattern>"
			+ "<pattern description=\"filter\" enabled=\"true\" kind=\"DVT\" name=\"DVT StackTrace Filter\" type=\"NOTE\">(?m)\\*\\*\\*\\s+StackTrace\\s*(\\s+at\\s+line\\s+(${line})\\s+in\\s+(${file})|(?:(${message_lg})).*\\n{0,1}(?!\\*\\*\\*\\s+Error|\\*\\*\\*\\s+Warning|\\s*\\*\\*\\*\\s+Info|Done|Loading|Scanning|Skip|Performing|irun|\\u2007|\\s*\\*\\*\\*\\s+Dut\\serror\\s+))+</pattern>"
			+ "<pattern description=\"filter\" enabled=\"true\" kind=\"UVM\" name=\"VCD Info Filter\"    type=\"NOTE\">VCD file generated at:(\\s+${file})?</pattern>"
			+ "</patterns>\n";

	/** The disable splash property name. */
	public static final String DisableSplashProperty = PluginId + ".ui.editor.disableSplash";

	/**
	 * Patterns used to identify variable references.
	 */
	public static final String IdentifierGroupRegex = "([a-zA-Z_][a-zA-Z0-9_]*)";
	/**
	 * The braces are optional each on its own, so '${name}', '$name', '${name' and '$name}' all
	 * match, with name captured in the group.
	 */
	public static final String DollarVariableRegex = "\\$\\{?" + IdentifierGroupRegex + "\\}?"; // example: ${name} or $name
	/**
	 * Both percent signs are required: '%PATH%' matches with PATH captured, while '%PATH' alone
	 * does not.
	 */
	public static final String PercentVariableRegex = "%" + IdentifierGroupRegex + "%"; // example: %name%
	/**
	 * The non-capturing '(?:::)?' makes '::' optional, so both '$env(HOME)' and '$::env(HOME)'
	 * match with HOME captured.
	 */
	public static final String EnvVariableRegex = "\\$(?:::)?env\\(" + IdentifierGroupRegex + "\\)"; // example: $env(name) or $::env(name)
	/**
	 * Matches '$(name)'; the identifier must start with a letter or underscore, so '$(1x)' is
	 * matched by neither this nor any other alternative.
	 */
	public static final String ParenVariableRegex = "\\$\\(" + IdentifierGroupRegex + "\\)"; // example: $(name)
	/**
	 * Alternation order matters: Java tries alternatives left to right at each position, and
	 * '$env(HOME)' would otherwise be taken by the dollar alternative as the variable 'env'.
	 * Groups are numbered by alternative, env 1, dollar 2, percent 3, paren 4, and exactly one of
	 * them is non-null per match, so callers read whichever group is set; '$(name)' falls through
	 * to group 4.
	 */
	public static final Pattern VariableReferenceRegex = Pattern.compile(EnvVariableRegex + "|" + DollarVariableRegex + "|" + PercentVariableRegex + "|" + ParenVariableRegex, Pattern.MULTILINE);

	/** The property name for keeping DVT Diagrams Dot files. */
	public static final String KeepDotFilesProperty = "DVT_DIAGRAM_KEEP_DOT_FILES";

	/** The prefixes used for partition mapping */
	public static final String EdtPartitionPrefix = "__edt__";
	/**
	 * Every prefix is wrapped in double underscores, so none of them is a prefix of another and a
	 * startsWith test selects exactly one language.
	 */
	public static final String SlnPartitionPrefix = "__sln__";
	public static final String VlogPartitionPrefix = "__vlog__";
	public static final String VhdlPartitionPrefix = "__vhdl__";
	public static final String MsdlPartitionPrefix = "__msdl__";
	public static final String PssPartitionPrefix = "__pss__";

	/** Lookup keys. */
	public static final String LookupKey01 = "F636F7265";
	public static final String LookupKey02 = "F636F72655F7473";
	public static final String LookupKey03 = "F65";
	public static final String LookupKey04 = "F655F7473";
	public static final String LookupKey05 = "F736C6E";
	public static final String LookupKey06 = "F707373";
	public static final String LookupKey07 = "F73646C";
	public static final String LookupKey08 = "F655F6465627567";
	public static final String LookupKey09 = "F655F6261746368";
	public static final String LookupKey10 = "F655F7370656361646F72";
	public static final String LookupKey11 = "F7376";
	public static final String LookupKey12 = "F73765F7473";
	public static final String LookupKey13 = "F73765F6C696E74";
	public static final String LookupKey14 = "F73765F6C696E745F6163";
	public static final String LookupKey15 = "F73765F6261746368";
	public static final String LookupKey16 = "F73765F7370656361646F72";
	public static final String LookupKey17 = "F73765F6465627567";
	public static final String LookupKey18 = "F7668646C";
	public static final String LookupKey19 = "F7668646C5F7473";
	public static final String LookupKey20 = "F7668646C5F7370656361646F72";
	public static final String LookupKey21 = "F7668646C5F6465627567";
	public static final String LookupKey22 = "F6370705F657874";
	public static final String LookupKey23 = "F73765F72756E";
	public static final String LookupKey24 = "F7668646C5F72756E";
	
	/**
	 * Job families of each language's reparse (incremental build) jobs: a reparse job belongs to
	 * its language's family, so waiting on the family (DVTBuildUtils.waitForAllBuildJobsDone) waits
	 * for that language's pending reparses.
	 */
	public static final Object E_FAMILY_REPARSE = new Object();

	/**
	 * Each family is a distinct new Object, so families are told apart by identity alone and no
	 * two languages share one; a job's belongsTo check must compare with the same instance,
	 * because an equal-looking copy would not match.
	 */
	public static final Object VLOG_FAMILY_REPARSE = new Object();

	public static final Object MSDL_FAMILY_REPARSE = new Object();

	public static final Object VHDL_FAMILY_REPARSE = new Object();

	public static final Object PSS_FAMILY_REPARSE = new Object();
	
	/**
	 * Property name without the PluginId prefix, in the same DVT_ upper-case style as
	 * KeepDotFilesProperty and LicensePortRangeProperty.
	 */
	public static final String MarkSkippedFilesInCompileOrderProperty = "DVT_MARK_SKIPPED_FILES_IN_COMPILEORDER";

	/**
	 * The name of the property used to enable/disable Clearcase Action set
	 * visibility.
	 */
	public static final String ShowClearcaseActionSetProperty = PluginId + ".showClearcaseActionSet";

	/**
	 * The Unicode line separator character.
	 */
	public static final String LineSeparatorChar = "\u2028";
	
	/**
	 * Editor ids.
	 */
	public static final String DefaultTextEditorId = "org.eclipse.ui.DefaultTextEditor";
	/**
	 * Editor ids must equal the ids the editors are registered under; VlogEditorId and
	 * VlogAmsEditorId are two separate editors within the same plugin.
	 */
	public static final String VlogEditorId = "ro.evvono.vlogdt.ui.editor.VlogEditor";
	public static final String VlogAmsEditorId = "ro.evvono.vlogdt.ui.editor.VlogAmsEditor";
	public static final String VhdlEditorId = "ro.evvono.vhdldt.ui.editor.VhdlEditor";
	public static final String EdtEditorId = "ro.evvono.edt.ui.editor.EEditor";
	public static final String SlnEditorId = "ro.evvono.slndt.ui.editor.SLNEditor";
	public static final String PssEditorId = "ro.evvono.pssdt.ui.editor.PSSEditor";
	public static final String MsdlEditorId = "ro.evvono.msdldt.ui.editor.MSDLEditor";

	public static final String BuildConfigEditorId = "ro.evvono.dvt.ui.editor.BuildConfigEditor";
	/**
	 * CEditorId and TclEditorId name editors supplied by the Eclipse CDT and DLTK libraries, so
	 * their values are set there; DvtTclEditorId is this plugin's own Tcl editor and a different
	 * id.
	 */
	public static final String CEditorId = "org.eclipse.cdt.ui.editor.CEditor";
	/**
	 * DiagramsEditorPackage, like WaveDiagramPackage below, is a package name rather than an
	 * editor id, even though it sits among the editor ids.
	 */
	public static final String DiagramsEditorPackage = "ro.evvono.dvt.diagrams.editor";
	public static final String TclEditorId = "org.eclipse.dltk.tcl.ui.editor.TclEditor";
	public static final String DvtTclEditorId = "ro.evvono.dvt.tcl.ui.editor.DVTTclEditor";
	public static final String LargeFileEditorId = "ro.evvono.dvt.ui.editor.LargeFileEditor";
	public static final String MissingPrecompiledFileEditorId = "ro.evvono.dvt.ui.editor.MissingPrecompiledFileEditor";

	public static final String WaveDiagramPackage = "ro.evvono.dvt.diagrams.wave";

	/**
	 * The partition content types for ESource.
	 */
	public static final String DefaultPartitionContentType = "__dftl_partition_content_type"; // DEFAULT
	/**
	 * EPartitioning names the partitioning scheme itself, while the constants after it name
	 * content types within that scheme; VHDL, Verilog, PSS and MSDL follow the same pairing of one
	 * *Partitioning name with several *Partition types.
	 */
	public static final String EPartitioning = "__e_partitioning";
	/**
	 * Single-line, multi-line and ESvMlCommentPartition are three separate comment types, and
	 * ESlCommentInExpansionPartition below is a fourth, so code that handles every ESource comment
	 * has to check all four.
	 */
	public static final String ESlCommentPartition = "__e_sl_comment";
	public static final String EMlCommentPartition = "__e_ml_comment";
	public static final String ESvMlCommentPartition = "__e_sv_ml_comment";
	public static final String EExpansionPartition = "__e_expansion";
	/**
	 * EStringPartition is distinct from the two string types nested in expansions further down, so
	 * a test meant to cover strings in every place must include those too.
	 */
	public static final String EStringPartition = "__e_string";
	
	/**
	 * The Secondary and Tertiary names hold the same string as DefaultPartitionContentType, so
	 * comparing content type strings cannot tell the three apart.
	 */
	public static final String DefaultPartitionContentTypeSecondary = "__dftl_partition_content_type"; // DEFAULT
	public static final String DefaultPartitionContentTypeTertiary = "__dftl_partition_content_type"; // DEFAULT
	
	/**
	 * These three types mark a comment or string nested inside an expansion; they differ from
	 * ESlCommentPartition and EStringPartition even though the text is a comment or a string.
	 */
	public static final String ESlCommentInExpansionPartition = "__e_sl_comment_in_expansion";
	public static final String EStringInCodeReplacementPartition = "__e_string_in_code_replacement_in_expansion";
	public static final String EStringInCodeSectionPartition = "__e_string_in_code_section_in_expansion";

	/**
	 * The partition content types for VhdlSource
	 */
	public static final String VhdlPartitioning = "__vhdl_partitioning";
	/**
	 * The VHDL partitioning has a PSL code type next to its literal and comment types, and no
	 * escaped-identifier type, unlike the Verilog and PSS partitionings.
	 */
	public static final String VhdlPslCodePartition = "__vhdl_psl_code";
	public static final String VhdlLiteralPartition = "__vhdl_literal";
	/**
	 * Single-line and multi-line VHDL comments have separate types, so a comment check should
	 * accept both.
	 */
	public static final String VhdlSlCommentPartition = "__vhdl_sl_comment";
	public static final String VhdlMlCommentPartition = "__vhdl_ml_comment";

	/**
	 * The partition content types for VlogSource
	 */
	public static final String VlogPartitioning = "__vlog_partitioning";
	/**
	 * Verilog keeps escaped identifiers in a partition type of their own, apart from literals and
	 * comments.
	 */
	public static final String VlogEscapedIdPartition = "__vlog_escaped_id";
	public static final String VlogLiteralPartition = "__vlog_literal";
	public static final String VlogSlCommentPartition = "__vlog_sl_comment";
	public static final String VlogMlCommentPartition = "__vlog_ml_comment";

	/**
	 * The partition content types for PssSource
	 */
	public static final String PssPartitioning = "__pss_partitioning";
	public static final String PssEscapedIdPartition = "__pss_escaped_id";
	public static final String PssLiteralPartition = "__pss_literal";
	/**
	 * PSS has both the Verilog-style escaped-identifier type and an expansion type like ESource's.
	 */
	public static final String PssExpansionPartition = "__pss_expansion";
	public static final String PssSlCommentPartition = "__pss_sl_comment";
	public static final String PssMlCommentPartition = "__pss_ml_comment";

	/**
	 * The partition content types for MSDLSource
	 */
	public static final String MsdlPartitioning = "__msdl_partitioning";
	public static final String MsdlLiteralPartition = "__msdl_literal";
	public static final String MsdlLiteralInterpolPartition = "__msdl_literal_interpol";
	/**
	 * As in the other languages, single-line and multi-line comments are separate content types.
	 */
	public static final String MsdlSlCommentPartition = "__msdl_sl_comment";
	public static final String MsdlMlCommentPartition = "__msdl_ml_comment";
	
	/**
	 * The partition content types for CfSource.
	 */
	public static final String CfPartitioning = "__cf_partitioning";
	
	/**
	 * The id of the vi plugin load action.
	 */
	public static final String LoadViActionId = "com.welrirel.viplugineclipse.LoadViAction";

	/**
	 * The Javadoc text for no parametrized docs.
	 */
	public static final String JavadocNoParamProperty = "javadoc_dvt_no_param"; // Javadoc parameter not documented

	/**
	 * Resource tree filter view identifiers.
	 */
	public static final String DefaultFilterId = "default-filter";
	public static final String DefaultTreeId = "default-tree";
	public static final String NonTopFilesId = "non-top-files";

	/**
	 * A message used when recurrence is detected.
	 */
	public static final String RecurrenceMarker = "[...recurrence detected]";

	/**
	 * Used messages for error mapping.
	 */
	public static final String UnresolvedVariableMessage = "cannot be resolved to a variable";

	/**
	 * The prefix for non-standard coding styles.
	 */
	public static final String NonStandardPrefix = "NON_STANDARD_";

	/**
	 * Prefix for unspecified coding styles.
	 */
	public static final String UnspecifiedStandardPrefix = "UNSPECIFIED_STANDARD_";

	/**
	 * Property keys. These keys are used to decorate objects with data used within
	 * DVT.
	 */
	public static final QualifiedName FileInstanceWrapperName = new QualifiedName(DvtPackage, "FILE_INSTANCE_WRAPPER");
	/**
	 * All keys share the qualifier DvtPackage, which equals PluginId, and differ only in local
	 * name. A QualifiedName compares by qualifier and local name, so an equal key built elsewhere
	 * reaches the same property, and two constants here must never share a local name.
	 */
	public static final QualifiedName ElementPathFromScopeName = new QualifiedName(DvtPackage, "ELEMENT_PATH_FROM_SCOPE");
	/**
	 * DhBreadcrumbWrapperName and HyperlinkDhBreadcrumbWrapperName are separate keys, so a value
	 * stored under one is not visible under the other; InhibitDhBreadcrumbUpdateName is a third,
	 * independent key.
	 */
	public static final QualifiedName DhBreadcrumbWrapperName = new QualifiedName(DvtPackage, "DH_BREADCRUMB_WRAPPER");
	public static final QualifiedName HyperlinkDhBreadcrumbWrapperName = new QualifiedName(DvtPackage, "HYPERLINK_DH_BREADCRUMB_WRAPPER");
	public static final QualifiedName TraceElementPathName = new QualifiedName(DvtPackage, "TRACE_ELEMENT_PATH");
	public static final QualifiedName InhibitDhBreadcrumbUpdateName = new QualifiedName(DvtPackage, "INHIBIT_DH_BREADCRUMB_UPDATE");
	public static final QualifiedName VhBreadcrumbWrapperName = new QualifiedName(DvtPackage, "VH_BREADCRUMB_WRAPPER");
	/**
	 * ProjectBuiltName and BuildJobProjectNameKey are built the same way as the other keys, so
	 * QualifiedName(PluginId, "PROJECT_BUILT") anywhere refers to the same property.
	 */
	public static final QualifiedName ProjectBuiltName = new QualifiedName(DvtPackage, "PROJECT_BUILT");
	public static final QualifiedName BuildJobProjectNameKey = new QualifiedName(DvtPackage, "BUILD_JOB_PROJECT_NAME");

	/**
	 * Options start with a single hyphen; PrintBuildConfigDirsMarker, like CliJsonDataMarker, is
	 * framed by ### on both sides, so it is searched for as an exact string.
	 */
	public static final String PrintBuildConfigDirsOption = "-print_bc_dirs";
	public static final String WorkingDirOption = "-working_dir";
	public static final String PrintBuildConfigDirsMarker = "### PRINT BUILD CONFIG DIRS ###";
	
	/**
	 * These keys are plain strings rather than QualifiedNames, so they do not carry the plugin id
	 * as a qualifier.
	 */
	public static final String ResourceFiltersKey = "RESOURCE_FILTERS_KEY";
	public static final String IsBuildConfigKindAutoKey = "IS_BUILD_CONFIG_KIND_AUTO_KEY";
	public static final String CliJsonDataMarker = "### CLI_JSON_DATA ###";
	/**
	 * Fully qualified main class kept as a string; renaming or moving that class is not flagged by
	 * the compiler here.
	 */
	public static final String AutoFiltersHelperMainClass = "ro.evvono.dvt.main.autoFilters.helper.AutoFiltersHelperMain";
	
	/**
	 * A long literal, so arithmetic with it, for example PollIntervalTicks * 1000, is done in long
	 * and cannot overflow an int.
	 */
	public static final long PollIntervalTicks = 10L;

	/**
	 * The StandardCharsets fields are always present, so unlike Charset.forName these can never
	 * throw for an unsupported charset name.
	 */
	public static final Charset Utf8Charset = StandardCharsets.UTF_8;
	public static final Charset AsciiCharset = StandardCharsets.US_ASCII;

	public static final int DefaultIndentWidth = 8;

	/**
	 * Extension point id owned by the Eclipse workbench, so its value is set by the platform
	 * rather than by this plugin.
	 */
	public static final String CommandsExtensionPointId = "org.eclipse.ui.commands";

	/**
	 * Property name in dotted form without the PluginId prefix; it still starts with
	 * ro.evvono.dvt, spelled out in full.
	 */
	public static final String PvlogHyperlinkModeProperty = "ro.evvono.dvt.pvlog.hyperlink.mode";

	/**
	 * VHDL identifiers are case-insensitive, so compare with equalsIgnoreCase when the other name
	 * comes from source text that may be lower case.
	 */
	public static final String StdUlogicType = "STD_ULOGIC";
	public static final int StdUlogicTypeIndex = 9;

	/**
	 * The message ends with a space, which becomes part of any text built by appending to it.
	 */
	public static final String PostFullBuildStepMessage = "Performing mixed post full build step ";
	
	/**
	 * Names of the standard predefined line and file macros, matched as exact strings including
	 * the double underscores on both sides.
	 */
	public static final String LineMacro = "__LINE__";
	public static final String FileMacro = "__FILE__";

	public static final int InitialCountValue = 0;
	public static final String NaVerilogFileName = "NA.v";
	/**
	 * A single ParserPath, built at interface initialization and shared by every reader of this
	 * field.
	 */
	public static final ParserPath KeepPathParserPath = new ParserPath("[keep path]");
	
	public static final int LargeFileSizeThreshold = 22000;
	
	public static final int DefaultStepCount = 1;
	public static final String ToggleWordWrapLabel = "Toggle Word Wrap (currently disabled due to content size)";

	public static final byte[] ReadBuffer16 = new byte[16];
	
	public static final String RunAllLabel = "DVT Run All";
	/**
	 * Masking turns a signed byte into its unsigned value: (byte) 0xF0 is -16, and -16 &
	 * ByteMaskValue gives 240. Without the mask, widening a negative byte to int keeps the sign
	 * bits and yields a negative number.
	 */
	public static final int ByteMaskValue = 0xff;
	
	public static final String MaximumOperationLongDoc = "The MAXIMUM operation returns a value that is the greatest of the elements of L. "
			+ "That is, if L is a null array, the return value is E'LOW. Otherwise, the return value is the result of a two-parameter MAXIMUM operation. "
			+ "The first parameter of the two-parameter MAXIMUM operation is the leftmost element of L. The second parameter of the two-parameter MAXIMUM "
			+ "operation is the result of a single-parameter MAXIMUM operation with the parameter being the rightmost (L\'LENGTH \u2013 1) elements of L.";
	/**
	 * The long form reduces an array recursively: for L = (3, 7, 5) it is MAXIMUM(3, MAXIMUM((7,
	 * 5))) = MAXIMUM(3, 7) = 7, and an empty array yields E'LOW; the short form is the
	 * two-argument step used at each level.
	 */
	public static final String MaximumOperationShortDoc = "The MAXIMUM operation returns the value of R if L < R, or the value of L otherwise.";
	public static final String MinimumOperationLongDoc = "The MINIMUM operation returns a value that is the least of the elements of L. That is, "
			+ "if L is a null array, the return value is E'HIGH. Otherwise, the return value is the result of a two-parameter MINIMUM operation. "
			+ "The first parameter of the two-parameter MINIMUM operation is the leftmost element of L. The second parameter of the two-parameter "
			+ "MINIMUM operation is the result of a single-parameter MINIMUM operation with the parameter being the rightmost (L\'LENGTH \u2013 1) elements of L.";
	/**
	 * When L equals R, L < R is false, so MINIMUM returns R and MAXIMUM returns L; both are the
	 * same value, so the choice does not change the result.
	 */
	public static final String MinimumOperationShortDoc = "The MINIMUM operation returns the value of L if L < R, or the value of R otherwise.";
	
	/**
	 * Each CommentBlock wraps the matching doc string above and is built once at interface
	 * initialization, so every reader shares the same four instances; the second and third
	 * constructor arguments are the same for all four.
	 */
	public static final CommentBlock MaximumOperationLongCommentBlock = new CommentBlock(MaximumOperationLongDoc, "", false); 
	public static final CommentBlock MaximumOperationShortCommentBlock = new CommentBlock(MaximumOperationShortDoc, "", false);
	public static final CommentBlock MinimumOperationLongCommentBlock = new CommentBlock(MinimumOperationLongDoc, "", false);
	public static final CommentBlock MinimumOperationShortCommentBlock = new CommentBlock(MinimumOperationShortDoc, "", false);
	
	/**
	 * Key under which SWTBot reads a widget's identifying data; its value is set by that library.
	 */
	public static final String SwtbotKeyWidgetId = "org.eclipse.swtbot.widget.key";
	
	/**
	 * The label ends with a colon and a space, so a value appended to it reads 'Category Sort: '
	 * followed by that value.
	 */
	public static final String CategorySortLabel = "Category Sort: ";

	/**
	 * A stored checksum with no bytes: the file it belongs to is not checked.
	 */
	public static final byte[] EMPTY_MD5 = new byte[0];
}

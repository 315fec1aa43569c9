/*
 * Shared constants for smart copy: names of the morpher and translater types, template file names
 * built from one prefix, language keys, command and preference ids, the paste operations and the
 * translation error kinds. buildTemplateArguments packs a template path into the argument map of a
 * paste-from-template call.
 */
package ro.evvono.dvt.ui.smartcopy;

import java.util.HashMap;
import java.util.Map;

public interface ISmartCopyConstants {
	public static final boolean DEBUG_MODE = false;
	public static final String MORPHERS_QUALIFIED_NAME = "ro.evvono.dvt.SCMorphers";
	public static final String MORPHERS_SIMPLE_NAME = "SCMorphers";
	public static final String TRANSLATERS_QUALIFIED_NAME = "ro.evvono.dvt.SCTranslaters";
	public static final String TRANSLATERS_SIMPLE_NAME = "SCTranslaters";

	public static final String ANY_CONTEXT = "Any Context";

	/**
	 * Each template name below is this prefix plus a file name, so VLOG_LIBRARY_TEMPLATE becomes
	 * "_dvt_freemarkers_vlog_library.ftl".
	 */
	public static final String FREEMARKER_PREFIX = "_dvt_freemarkers_";
	public static final String FREEMARKERS_PATH = "/templates/freemarkers/";
	public static final String VLOG_LIBRARY_TEMPLATE = FREEMARKER_PREFIX + "vlog_library.ftl";
	public static final String VHDL_LIBRARY_TEMPLATE = FREEMARKER_PREFIX + "vhdl_library.ftl";
	public static final String COMMON_LIBRARY_TEMPLATE = FREEMARKER_PREFIX + "common_library.ftl";
	public static final String VLOG_LANGUAGE = "vlog";
	public static final String VHDL_LANGUAGE = "vhdl";
	public static final String COMMON_LANGUAGE = "common";
	public static final String PASTE_FROM_TEMPLATE_ID = "ro.evvono.dvt.ui.smartcopy.pasteFromTemplate";
	public static final String PREV_TEMPLATES_KEY = "ro.evvono.dvt.ui.code.factory.prev_templates";

	enum SmartCopyOperation {

		PASTE_AS_INSTANCE,
		PASTE_AS_SIGNALS,
		PASTE_AS_LOGIC_SIGNALS,
		PASTE_AS_TESTBENCH,
		PASTE_AS_COMPONENT,
		PASTE_AS_WAVEDROM_DIAGRAM,
		PASTE_FROM_TEMPLATE;

		private String niceContext;

		/**
		 * Every listed constant uses this constructor, so getNiceContext returns ANY_CONTEXT for
		 * each of them.
		 */
		private SmartCopyOperation(){
			this.niceContext = ANY_CONTEXT;
		}

		private SmartCopyOperation(String niceContext){
			this.niceContext = niceContext;
		}

		public String getNiceContext(){
			return niceContext;
		}
	}

	enum TranslationError{

		GENERAL,
		CROSS_LANGUAGE,

	}

	public static Map<String, String> buildTemplateArguments(String templatePath) {
		Map<String, String> argsMap = new HashMap<>();
		// Each call builds a new mutable map holding the given path, which may be null, and the
		// fixed operation value "pasteFromTemplate".
		argsMap.put("templatePath", templatePath);
		argsMap.put("operation", "pasteFromTemplate");
		return argsMap;
	}

}

/*
 * Static helpers for code templates keyed by language nature. They map language kinds to nature
 * ids, nature ids to short names and template file names, context labels to context type ids, and
 * context type ids back to nature ids; each lookup method returns an empty string for an unknown
 * value. expandTemplate formats a template's pattern for the indentation at an editor offset.
 * saveTemplate and deleteTemplate pass project-less templates to TemplatesViewUtils, while project
 * templates are loaded from the nature's XML file, changed in memory and written back as a whole
 * list.
 */
package ro.evvono.dvt.ui.views.templates;

import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.templates.Template;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.Utils;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.dvt.ui.editor.DVTSourceViewerConfiguration;
import ro.evvono.dvt.utils.DVTDocumentUtils;

public abstract class TemplatesViewUtilsCommon {

	public static final String GLOBAL_SCOPE = "[global]";
	/**
	 * Keys are the nature ids returned by getNatureId. findContextTypeId puts each value after
	 * "ro.evvono." as a context type id prefix.
	 */
	public static final Map<String, String> NATURE_NAMES = new HashMap<String, String>() {
		private static final long serialVersionUID = 1L;

		{
			put("ro.evvono.edt.enature", "edt");
			put("ro.evvono.vlogdt.VlogNature", "vlogdt");
			put("ro.evvono.vhdldt.VhdlNature", "vhdldt");
			put("ro.evvono.slndt.slnnature", "slndt");
			put("ro.evvono.msdldt.msdlnature", "msdldt");
			put("ro.evvono.pssdt.pssnature", "pssdt");
		}
	};
	/**
	 * Keys are context type ids and values are display labels; labels repeat across natures, so
	 * only the key prefix tells them apart. Within one nature each label occurs once, so
	 * findContextTypeId's result does not depend on HashMap iteration order. The
	 * preferencePage.name keys share the prefix too, so the label "Code Templates" resolves to one
	 * of them.
	 */
	public static final Map<String, String> CONTEXT_TYPE_LABELS = new HashMap<String, String>() {
		private static final long serialVersionUID = 1L;

		{
			put("ro.evvono.vlogdt.templates.contextType.unknown", "Any Context");
			put("ro.evvono.vlogdt.templates.contextType.statement", "Statement");
			put("ro.evvono.vlogdt.templates.contextType.member", "Class, Module, Program, Interface");
			put("ro.evvono.vlogdt.templates.contextType.action", "Action");
			put("ro.evvono.vlogdt.templates.contextType.other", "Others");
			put("ro.evvono.vlogdt.templates.contextType.file_content", "File Content");
			put("ro.evvono.vlogdt.templates.contextType.javadoc_comment", "JavaDoc Comment");
			put("ro.evvono.vlogdt.templates.preferencePage.name", "Code Templates");
			put("ro.evvono.vhdldt.templates.contextType.unknown", "Any Context");
			put("ro.evvono.vhdldt.templates.contextType.unit", "Unit");
			put("ro.evvono.vhdldt.templates.contextType.member", "Member");
			put("ro.evvono.vhdldt.templates.contextType.action", "Action");
			put("ro.evvono.vhdldt.templates.contextType.file_content", "File Content");
			put("ro.evvono.edt.templates.contextType.unknown", "Any Context");
			put("ro.evvono.edt.templates.contextType.statement", "Statement");
			put("ro.evvono.edt.templates.contextType.struct_member", "Struct Member");
			put("ro.evvono.edt.templates.contextType.action", "Action");
			put("ro.evvono.edt.templates.contextType.file_content", "File Content");
			put("ro.evvono.edt.templates.preferencePage.name", "Code Templates");
			put("ro.evvono.slndt.templates.contextType.unknown", "Any Context");
			put("ro.evvono.slndt.templates.contextType.statement", "Statement");
			put("ro.evvono.slndt.templates.contextType.struct_member", "Struct Member");
			put("ro.evvono.slndt.templates.contextType.action", "Action");
			put("ro.evvono.slndt.templates.contextType.file_content", "File Content");
			put("ro.evvono.slndt.templates.preferencePage.name", "Code Templates");
			put("ro.evvono.msdldt.templates.contextType.unknown", "Any Context");
			put("ro.evvono.msdldt.templates.contextType.statement", "Statement");
			put("ro.evvono.msdldt.templates.contextType.struct_member", "Struct Member");
			put("ro.evvono.msdldt.templates.contextType.action", "Action");
			put("ro.evvono.msdldt.templates.contextType.file_content", "File Content");
			put("ro.evvono.msdldt.templates.preferencePage.name", "Code Templates");
			put("ro.evvono.pssdt.templates.contextType.unknown", "Any Context");
			put("ro.evvono.pssdt.templates.contextType.statement", "Statement");
			put("ro.evvono.pssdt.templates.contextType.struct_member", "Struct Member");
			put("ro.evvono.pssdt.templates.contextType.action", "Action");
			put("ro.evvono.pssdt.templates.contextType.file_content", "File Content");
			put("ro.evvono.pssdt.templates.preferencePage.name", "Code Templates");
		}
	};
	/**
	 * Keyed by the same nature ids as NATURE_NAMES; get returns null for any other key, and that
	 * null is passed on as the file name.
	 */
	public static final Map<String, String> TEMPLATE_FILE_NAMES = new HashMap<String, String>() {
		private static final long serialVersionUID = 1L;

		{
			put("ro.evvono.edt.enature", "edt_code_templates.xml");
			put("ro.evvono.slndt.slnnature", "slndt_code_templates.xml");
			put("ro.evvono.msdldt.msdlnature", "msdldt_code_templates.xml");
			put("ro.evvono.pssdt.pssnature", "pssdt_code_templates.xml");
			put("ro.evvono.vlogdt.VlogNature", "vlog_code_templates.xml");
			put("ro.evvono.vhdldt.VhdlNature", "vhdl_code_templates.xml");
		}
	};

	/*
	 * Expands the template's variables at the given offset. Does not modify the
	 * document. On failure the raw pattern is returned.
	 */
	public static String expandTemplate(Supplier<DVTSourceViewerConfiguration> configurationSupplier, Template template,
			DVTEditor viewer, int offset) {
		// The untrimmed pattern is kept so the catch block can return it unchanged.
		String pattern = template.getPattern();
		try {
			IDocument document = viewer.getDocument();
			// An offset outside the document makes getLineOfOffset throw BadLocationException,
			// which the catch turns into the raw pattern.
			int line = document.getLineOfOffset(offset);
			String indentation = DVTDocumentUtils.getLinePrefix(offset, document);
			// A null prefix becomes empty so formatText always receives a string.
			if (indentation == null)
				indentation = "";
			String text = pattern.trim();
			String newText = Utils.formatText(configurationSupplier, text, document, indentation, true);

			// Example: pattern "  foo();\n" whose formatting yields null or "" falls back to
			// "foo();".
			if (newText == null || newText.isEmpty()) {
				newText = text;
			}
			// Trimming drops any leading whitespace before the first line and trailing whitespace,
			// while inner lines keep the indentation formatText gave them.
			return newText.trim();
		} catch (Exception e) {
			// The logged failure returns the pattern untrimmed, unlike the success path.
			DVTLogger.INSTANCE.logError(e);
			return pattern;
		}
	}

	/**
	 * The six ids returned here are exactly the keys of NATURE_NAMES and TEMPLATE_FILE_NAMES; any
	 * other kind gives "", and a null language throws NullPointerException in the switch.
	 */
	public static String getNatureId(LanguageKind language) {
		switch (language) {
		case E:
			return "ro.evvono.edt.enature";
		case SLN:
			return "ro.evvono.slndt.slnnature";
		case MSDL:
			return "ro.evvono.msdldt.msdlnature";
		case PSS:
			return "ro.evvono.pssdt.pssnature";
		case VLOG:
			return "ro.evvono.vlogdt.VlogNature";
		case VHDL:
			return "ro.evvono.vhdldt.VhdlNature";
		default:
			return "";
		}
	}

	/**
	 * Only an exact, case-sensitive label match under the nature's prefix counts.
	 */
	public static String findContextTypeId(String nature, String contextTypeName) {
		String natureName = getNatureShortName(nature);
		// An unknown nature stops here with ""; a null nature has already thrown
		// NullPointerException in getNatureShortName.
		if (natureName.isEmpty()) {
			return "";
		}
		for (var entry : CONTEXT_TYPE_LABELS.entrySet()) {
			String contextTypeId = entry.getKey();
			String label = entry.getValue();
			// Example: nature "ro.evvono.edt.enature" with label "Statement" matches
			// "ro.evvono.edt.templates.contextType.statement". The prefix has no trailing dot.
			if (contextTypeId.startsWith("ro.evvono." + natureName) && label.equals(contextTypeName)) {
				return contextTypeId;
			}
		}
		return "";
	}

	/**
	 * The explicit list equals the key set of NATURE_NAMES, so a listed nature never yields null
	 * here; any other string, including "", gives "".
	 */
	public static String getNatureShortName(String nature) {
		if (nature.equals("ro.evvono.edt.enature") ||
				nature.equals("ro.evvono.slndt.slnnature") ||
				nature.equals("ro.evvono.msdldt.msdlnature") ||
				nature.equals("ro.evvono.pssdt.pssnature") ||
				nature.equals("ro.evvono.vlogdt.VlogNature") ||
				nature.equals("ro.evvono.vhdldt.VhdlNature")) {
			return NATURE_NAMES.get(nature);
		}
		return "";
	}

	/**
	 * The six prefixes are distinct and none contains another, so test order does not matter.
	 * Example: "ro.evvono.vhdldt.templates.contextType.unit" gives "ro.evvono.vhdldt.VhdlNature",
	 * while preferencePage.name keys give "" because they lack "templates.contextType".
	 */
	public static String getNatureIdForContextType(String contextTypeId) {
		if (contextTypeId.startsWith("ro.evvono.edt.templates.contextType")) {
			return "ro.evvono.edt.enature";
		}
		if (contextTypeId.startsWith("ro.evvono.slndt.templates.contextType")) {
			return "ro.evvono.slndt.slnnature";
		}
		if (contextTypeId.startsWith("ro.evvono.msdldt.templates.contextType")) {
			return "ro.evvono.msdldt.msdlnature";
		}
		if (contextTypeId.startsWith("ro.evvono.pssdt.templates.contextType")) {
			return "ro.evvono.pssdt.pssnature";
		}
		if (contextTypeId.startsWith("ro.evvono.vhdldt.templates.contextType")) {
			return "ro.evvono.vhdldt.VhdlNature";
		}
		if (contextTypeId.startsWith("ro.evvono.vlogdt.templates.contextType")) {
			return "ro.evvono.vlogdt.VlogNature";
		}
		return "";
	}

	/**
	 * A project template is appended after those already in the nature's file; nothing in the
	 * loaded list is removed or replaced before the file is rewritten.
	 */
	public static void saveTemplate(CustomTemplate template) {
		IProject project = template.getProject();
		if (project == null) {
			TemplatesViewUtils.saveGlobalTemplate(template);
		} else {
			String natureId = getNatureIdForContextType(template.getContextTypeId());
			List<Template> templates = loadTemplates(project, natureId);
			// The copy is needed because loadTemplates returns a fixed-size Arrays.asList view, on
			// which add would throw UnsupportedOperationException.
			List<Template> allTemplates = new LinkedList<>();
			allTemplates.addAll(templates);
			allTemplates.add(template);
			// The whole file named by the context type's nature is rewritten with the combined
			// list.
			ro.evvono.dvt.utils.Utils.saveTemplates(project, TEMPLATE_FILE_NAMES.get(natureId),
					allTemplates.toArray(new Template[] {}));
		}
	}

	/**
	 * For a project template, every stored entry that isSameTemplate matches is dropped, and if
	 * none matches the file is rewritten with the same list.
	 */
	public static void deleteTemplate(CustomTemplate template) {
		IProject project = template.getProject();
		if (project != null) {
			String natureId = getNatureIdForContextType(template.getContextTypeId());
			List<Template> templates = loadTemplates(project, natureId);
			List<Template> remainingTemplates = new LinkedList<>();
			for (Template tpl : templates) {
				if (!TemplatesViewUtils.isSameTemplate(tpl, template)) {
					remainingTemplates.add(tpl);
				}
			}
			ro.evvono.dvt.utils.Utils.saveTemplates(project, TEMPLATE_FILE_NAMES.get(natureId),
					remainingTemplates.toArray(new Template[] {}));
		} else {
			TemplatesViewUtils.deleteGlobalTemplate(template);
		}
	}

	/**
	 * The returned list is a fixed-size view of the loaded array; callers must copy it before
	 * adding or removing, as saveTemplate and deleteTemplate do.
	 */
	public static List<Template> loadTemplates(IProject project, String natureId) {
		Template[] templateList = ro.evvono.dvt.utils.Utils.loadTemplates(project, TEMPLATE_FILE_NAMES.get(natureId));
		return Arrays.asList(templateList);
	}

}

package ro.evvono.dvt.ui.views.templates;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.text.templates.Template;
import org.eclipse.jface.text.templates.persistence.TemplatePersistenceData;
import org.eclipse.jface.text.templates.persistence.TemplateReaderWriter;
import org.eclipse.jface.text.templates.persistence.TemplateStore;

import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.utils.JarUtils;

/**
 * Helpers of the code templates view; the shared ones stand in {@link TemplatesViewUtilsCommon}.
 */
public class TemplatesViewUtils extends TemplatesViewUtilsCommon {

	/**
	 * Returns the spaces and tabs the text begins with (the indent, without the text after it).
	 */
	public static String determineOffsetIndentExclusive(String text) {
		// Only ' ' and '\t' count as indent; any other character ends it. Example: "\t  foo" gives
		// "\t  ", and "" gives "".
		int end = 0;
		while (end < text.length() && (text.charAt(end) == ' ' || text.charAt(end) == '\t')) {
			end++;
		}
		return text.substring(0, end);
	}

	/**
	 * A stored template is the same as the given one when name and context type match; the
	 * pattern and description may have been edited since.
	 */
	public static boolean isSameTemplate(Template stored, CustomTemplate template) {
		// Both must match, so templates with the same name in different context types stay apart.
		return stored.getName().equals(template.getName()) && stored.getContextTypeId().equals(template.getContextTypeId());
	}

	/**
	 * A template without a project goes to its language's global template store.
	 */
	public static void saveGlobalTemplate(CustomTemplate template) {
		TemplateStore store = getGlobalStore(template);
		// For a language without a global store, nothing is saved and the caller is not told.
		if (store == null) {
			return;
		}
		// The entry is stored as enabled.
		store.add(new TemplatePersistenceData(template, true));
		saveStore(store);
	}

	public static void deleteGlobalTemplate(CustomTemplate template) {
		TemplateStore store = getGlobalStore(template);
		if (store == null) {
			return;
		}
		// Entries already marked deleted are not returned here. Every match is removed, so
		// duplicates of one name and context type go together.
		for (TemplatePersistenceData data : store.getTemplateData(false)) {
			if (isSameTemplate(data.getTemplate(), template)) {
				store.delete(data);
			}
		}
		// The store is saved even when nothing matched.
		saveStore(store);
	}

	/**
	 * The global store of the template's language; null for a language without one here (e).
	 */
	private static TemplateStore getGlobalStore(CustomTemplate template) {
		// A language needs a case here, or its global templates are neither saved nor deleted.
		switch (getNatureIdForContextType(template.getContextTypeId())) {
		case "ro.evvono.vlogdt.VlogNature":
			return ro.evvono.vlogdt.templates.TemplateEditorUI.getDefault().getTemplateStore();
		case "ro.evvono.vhdldt.VhdlNature":
			return ro.evvono.vhdldt.templates.TemplateEditorUI.getInstance().getTemplateStore();
		case "ro.evvono.pssdt.pssnature":
			return ro.evvono.pssdt.templates.TemplateEditorUI.getDefault().getTemplateStore();
		case "ro.evvono.slndt.slnnature":
			return ro.evvono.slndt.templates.TemplateEditorUI.getDefault().getTemplateStore();
		case "ro.evvono.msdldt.msdlnature":
			return ro.evvono.msdldt.templates.TemplateEditorUI.getDefault().getTemplateStore();
		default:
			return null;
		}
	}

	/**
	 * The enabled templates of a bundled templates file, found relative to the given class; an
	 * empty list when the file can't be read.
	 */
	public static List<Template> loadTemplates(String templatesPath, Class<?> relativeClass) {
		List<Template> templates = new ArrayList<>();
		// Try-with-resources closes the stream on every path, including the early return.
		try (InputStream in = JarUtils.getResourceStream(templatesPath, relativeClass)) {
			if (in == null) {
				return templates;
			}
			// Templates are read without a resource bundle.
			for (TemplatePersistenceData data : new TemplateReaderWriter().read(in, null)) {
				// Disabled and deleted entries are left out.
				if (data.isEnabled() && !data.isDeleted()) {
					templates.add(data.getTemplate());
				}
			}
		} catch (IOException e) {
			// A read error is logged and nothing is added, so the result is empty.
			DVTLogger.INSTANCE.logError(e);
		}
		return templates;
	}

	private static void saveStore(TemplateStore store) {
		try {
			// A failed save is only logged; callers cannot tell it failed.
			store.save();
		} catch (IOException e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}
}

package ro.evvono.dvt.ls.codeTemplates;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import org.apache.commons.lang.StringUtils;
import org.eclipse.jface.text.templates.Template;
import org.eclipse.lsp4j.MessageType;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.ls.LClient;
import ro.evvono.dvt.ls.LSManager;
import ro.evvono.dvt.ls.extendedDataTypes.CodeTemplateData;
import ro.evvono.dvt.ls.extendedDataTypes.CodeTemplatesResponse;
import ro.evvono.dvt.ls.extendedDataTypes.EditCodeTemplateResponse;
import ro.evvono.dvt.ls.extendedDataTypes.RemoveCodeTemplatesParams;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.editor.contentasisst.DVTTemplateContentAssistProcessorManager;
import ro.evvono.dvt.ui.views.templates.CustomTemplate;
import ro.evvono.dvt.ui.views.templates.TemplatesViewUtils;
import ro.evvono.dvt.ui.views.templates.TemplatesViewUtilsCommon;
import ro.evvono.dvt.utils.DVTFileUtils;

/**
 * The entry point for the "code templates" macro from the Language Server
 *
 */
public enum CodeTemplatesManager {

	INSTANCE;

	/**
	 * Collect all code templates from the registered languages (as project
	 * natures).
	 * 
	 * @param cancelMonitor
	 *            the object that knows wether this action was cancelled from
	 *            the client. If true, then the operation should stop as soon
	 *            as possible
	 * @return the collection of data for the code templates that were
	 *         collected.
	 */
	public CodeTemplatesResponse getCodeTemplates(BooleanSupplier cancelMonitor) {

		// Cancellation is checked only once, before any work starts; the loop over natures below
		// never checks it again.
		if (cancelMonitor.getAsBoolean()) {
			return null;
		}

		// get the project natures
		// and map them to specific IContentAssistProcessor so we can extract the templates

		List<CodeTemplateData> custom = new ArrayList<>();
		List<CodeTemplateData> builtIn = new ArrayList<>();

		// The natures come from the language server's current project, and only natures that have
		// a template processor add any templates.
		Set<String> natures = LSManager.INSTANCE.getIProject().getNatures();
		if (natures == null) {
			return null;
		}

		for (String nature : natures) {

			DVTTemplateContentAssistProcessorManager processor = CodeTemplatesUtils.INSTANCE.getTemplateProcessor(nature);

			// Natures other than the Verilog and VHDL ones have no processor and are skipped, so
			// they add no custom templates either.
			if (processor == null) {
				continue;
			}

			// Custom templates are read per nature from the project, so a project with both
			// natures returns both sets in one response.
			List<Template> customTemplates = TemplatesViewUtilsCommon.loadTemplates(LSManager.INSTANCE.getIProject(), nature);
			if (customTemplates != null) {
				List<CodeTemplateData> customData = customTemplates.stream()
						.map(template -> CodeTemplatesUtils.INSTANCE.convertTemplate(template, nature, true))
						.collect(Collectors.toList());

				custom.addAll(customData);
			}

			// Passing null makes the processor return all of its built-in templates and not only
			// those for one context.
			Template[] builtInTemplates = processor.getTemplates(null);
			if (builtInTemplates != null) {
				List<CodeTemplateData> builtInData = Arrays.asList(builtInTemplates).stream()
						.map(template -> CodeTemplatesUtils.INSTANCE.convertTemplate(template, nature, false))
						.collect(Collectors.toList());

				builtIn.addAll(builtInData);
			}

		}

		// Both lists may be empty, but the response itself is not null once the natures are known.
		return new CodeTemplatesResponse(custom, builtIn);
	}

	/**
	 * Save a code template.
	 * 
	 * @param cancelMonitor
	 *            the object that knows wether this action was cancelled from
	 *            the client. If true, then the operation should stop as soon
	 *            as possible
	 * @param params
	 *            the data for the template
	 * @return the response after adding/editing a template
	 */
	public EditCodeTemplateResponse editCodeTemplate(BooleanSupplier cancelMonitor, CodeTemplateData params) {

		if (cancelMonitor.getAsBoolean()) {
			return null;
		}

		// The new template is built with its current name, so a rename is handled below through
		// the previous name.
		Template template = new Template(params.getName(), params.getDescription(), params.getContextTypeId(),
				params.getPattern(), true);
		CustomTemplate customTemplate = new CustomTemplate(template, LSManager.INSTANCE.getIProject());

		// Any stored custom template equal to the new one is removed first, so saving the same
		// template twice does not store it twice.
		TemplatesViewUtilsCommon.deleteTemplate(customTemplate);
		
		// check if it's a rename and remove old template
		// otherwise it will once be duplicated in file and duplicated in the UI
		if (params.getPreviousName() != null && !params.getPreviousName().isEmpty()) {
			// Only the name differs from the edited data; the previous name is what identifies the
			// stored entry to remove.
			CodeTemplateData removeParams = new CodeTemplateData(params.getPreviousName(), 
					params.getGroup(), params.getDescription(), params.getPattern(), 
					params.getContextTypeId(), params.isCustom());
			
			// Notifications are off so the rename shows no "removed" popup, and failures are not
			// reported to the client.
			removeTemplatesFromFiles(cancelMonitor, new RemoveCodeTemplatesParams(Collections.singletonList(removeParams)), false);
		}

		// The template is added only after the old entries are gone, so the list holds exactly one
		// copy.
		TemplatesViewUtils.saveTemplate(customTemplate);

		return new EditCodeTemplateResponse(true);
	}

	/**
	 * Remove the code templates given by the client
	 * 
	 * @param cancelMonitor
	 *            the object that knows whether this action was cancelled from
	 *            the client. If true, then the operation should stop as soon
	 *            as possible
	 *
	 * @param params
	 *            the code templates that will be removed
	 */
	public void removeCodeTemplates(BooleanSupplier cancelMonitor, RemoveCodeTemplatesParams params) {

		// A user request, so the client is told about success or failure.
		removeTemplatesFromFiles(cancelMonitor, params, true);
	}
	
	private void removeTemplatesFromFiles(BooleanSupplier cancelMonitor, RemoveCodeTemplatesParams params, boolean sendNotifications) {

		// Only IOException is caught and logged; the client then gets no message.
		try {
			if (cancelMonitor.getAsBoolean()) {
				return;
			}
	
			if (params == null) {
				return;
			}
	
			List<CodeTemplateData> toRemove = params.getTemplates();
			if (toRemove == null || toRemove.isEmpty()) {
				return;
			}
	
			List<CustomTemplate> customTemplatesToremove = new ArrayList<>();
			// Built-in names are grouped per language so each language's file is appended to once.
			Map<LanguageKind, List<String>> builtInTemplatesToRemove = new EnumMap<>(LanguageKind.class);
	
			toRemove.forEach(template -> {
				if (template.isCustom()) {
					Template tempTemplate = new Template(template.getName(), template.getDescription(), template.getContextTypeId(), template.getPattern(), true);
					customTemplatesToremove.add(new CustomTemplate(tempTemplate, LSManager.INSTANCE.getIProject()));
				} else { // built-in templates
					// A context id that matches no language gives a null key, and an EnumMap
					// rejects a null key with a NullPointerException.
					LanguageKind nature = CodeTemplatesUtils.INSTANCE.getProjectNatureFromTemplateContext(template.getContextTypeId());
					builtInTemplatesToRemove.putIfAbsent(nature, new ArrayList<String>());
					builtInTemplatesToRemove.get(nature).add(template.getName());
				}
			});
	
			// remove custom templates
			if (!customTemplatesToremove.isEmpty()) {
				customTemplatesToremove.forEach(template -> {
					// Custom templates are removed from storage; built-in ones cannot be deleted
					// and are recorded as hidden instead.
					TemplatesViewUtilsCommon.deleteTemplate(template);
				});
			}
	
			// remove built-in templates
			if (!builtInTemplatesToRemove.isEmpty()) {
				File removedTemplateFolder = CodeTemplatesUtils.INSTANCE.getRemovedTemplatesDirectory();
				if (!removedTemplateFolder.exists()) {
					removedTemplateFolder.mkdirs();
				}
	
				for (Map.Entry<LanguageKind, List<String>> entry : builtInTemplatesToRemove.entrySet()) {
					LanguageKind language = entry.getKey();
					// There is one file per language, named after the enum constant, for example
					// "VLOG".
					File removedTemplateFile = new File(removedTemplateFolder, language.name());
	
					if (!removedTemplateFile.exists()) {
						// When notifications are off, a failed create is ignored and the write
						// below is still tried.
						if (!removedTemplateFile.createNewFile()) {
							if (sendNotifications) {
								LClient.INSTANCE.showPopupMessage(MessageType.Error, "Internal error! (Unable to create file: " + removedTemplateFile.toString() + ")");
								// This return skips the remaining languages and the success
								// message.
								return;
							}
						}
					}
					// The names are appended one per line with a trailing newline, so later
					// appends start on a new line; the same name may then appear more than once.
					boolean result = DVTFileUtils.getInstance().writeToFile(removedTemplateFile, StringUtils.join(entry.getValue(), "\n") + "\n", true);
					if (!result) {
						if (sendNotifications) {
							LClient.INSTANCE.showPopupMessage(MessageType.Error,"Internal error! (Unable to write to file: " + removedTemplateFile.toString() + ")");
							return;
						}
					}
				}
			}
	
			if (sendNotifications) {
				LClient.INSTANCE.showPopupMessage(MessageType.Info, "Code templates removed successfully.");
			}

		} catch (IOException ex) {
			DVTLogger.INSTANCE.logError(ex);
		}
	}

	/**
	 * Restore the removed default code templates for the languages of the
	 * project.
	 */
	public void restoreDefaultCodeTemplates() {
		
		try {
			// Only the languages of the current project are restored; files for other languages
			// stay in place.
			Set<LanguageKind> languages = LSManager.INSTANCE.getIProject().getLanguageKinds();
	
			if (languages == null || languages.isEmpty()) {
				return;
			}
	
			// get the location of the removed templates directory
			File removedTemplateFolder = CodeTemplatesUtils.INSTANCE.getRemovedTemplatesDirectory();
			if (!removedTemplateFolder.exists()) {
				// This case has no folder at all; the matching warning below covers a folder with
				// no file for these languages.
				LClient.INSTANCE.showPopupMessage(MessageType.Warning, "There were no default templates to restore!");
				return;
			}
	
			boolean deletedAny = false;
			// restore the templates
			for (LanguageKind language : languages) {
				File removedTemplateFile = new File(removedTemplateFolder, language.name());
				if (!removedTemplateFile.exists()) {
					continue;
				}
	
				// Deleting a language's file brings back all of that language's built-in templates
				// at once.
				Files.delete(removedTemplateFile.toPath());
				deletedAny = true;
			}
	
			if (deletedAny) {
				LClient.INSTANCE.showPopupMessage(MessageType.Info, "Default templates restored successfully.");
			} else {
				LClient.INSTANCE.showPopupMessage(MessageType.Warning, "There were no default templates to restore!");
			}

		} catch (IOException ex) {
			DVTLogger.INSTANCE.logError(ex);
		}
	}

}

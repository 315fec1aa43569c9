package ro.evvono.dvt.ai.tools;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.function.BooleanSupplier;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.ai.model.exceptions.AIExceptionData;
import ro.evvono.dvt.ai.model.exceptions.AIExceptionKind;
import ro.evvono.dvt.ai.model.exceptions.AIInternalErrorException;
import ro.evvono.dvt.ai.tools.annotations.ToolConfirmationMessage;
import ro.evvono.dvt.ai.tools.annotations.ToolDescription;
import ro.evvono.dvt.ai.tools.annotations.ToolDisplayName;
import ro.evvono.dvt.ai.tools.annotations.ToolIncludeInVSCode;
import ro.evvono.dvt.ai.tools.annotations.ToolInputSchema;
import ro.evvono.dvt.ai.tools.annotations.ToolName;
import ro.evvono.dvt.ai.tools.annotations.ToolNeedsConfirmation;
import ro.evvono.dvt.core.DVTNature;
import ro.evvono.dvt.elaboration.core.ELManager;
import ro.evvono.dvt.model.reflection.IRfDesignElement;
import ro.evvono.dvt.model.reflection.IRfEntityComplement;
import ro.evvono.dvt.model.reflection.IRfSingleLangProject;
import ro.evvono.dvt.model.reflection.RfMixedLangManager;

/**
 * Implements *dvt_get_design_top* tool. It retrieves the design hierarchy top.
 */
@ToolIncludeInVSCode(true)
@ToolName("dvt_get_design_top")
@ToolDisplayName("Get Design Top (DVT)")
@ToolDescription("Retrieves the name of the highest-level design element in the project: the top design element that directly or "
		+ "indirectly instantiates every other RTL block.\n\n"

		+ "**When to use**\n\n"

		+ "Knowing the design top is the first step to navigating the hierarchy; combine this call with "
		+ "*dvt_search_design_hierarchy* to map the full RTL structure of the running project.\n\n"

		+ "**Output format**\n\n"

		+ "The tool returns the design-top(s) element(s) name. If no top is set, a list of available tops is returned, one top per line.\n")
@ToolConfirmationMessage("This tool will retrieve the design hierarchy top.\n" + "Do you want to continue?\n")
@ToolNeedsConfirmation(false)
@ToolInputSchema("{\n" //
		+ "  \"type\": \"object\",\n" //
		+ "  \"properties\": {},\n" //
		+ "  \"additionalProperties\": true" //
		+ "\n}\n")
@SuppressWarnings("java:S1133")
public abstract class AbstractGetDesignTopAITool extends AITool {

	/** This is the message to display before user has to confirm the tool request to retrieve the design top. */
	static final String CONFIRMATION_MESSAGE = "This tool will retrieve the design hierarchy top.\n" + "Do you want to continue?\n";

	/** DVT design natures used to collect available top design elements. */
	private static final Set<String> DESIGN_NATURES = new HashSet<>(Arrays.asList(
	        "ro.evvono.vlogdt.VlogNature",
	        "ro.evvono.vhdldt.VhdlNature"
	));

	private static final String MULTIPLE_TOPS_HEADER = "There are multiple tops set! Below is the list of the tops.\n\n### Design Tops\n\n";
	private static final String NO_TOP_HEADER = "There is no top set! Below is the list of available tops. "
			+ "Use 'dvt_set_design_top' in order to set one of them as top.\n\n### Available Design Tops\n\n";

	@Override
	@SuppressWarnings("java:S2229")
	protected String execute(BooleanSupplier isCanceled, JsonObject toolInputJson) {
		IProject project = AIToolUtils.INSTANCE.getToolCallProject(toolInputJson);
		if (project == null) {
			throw new AIInternalErrorException(new AIExceptionData(AIExceptionKind.INTERNAL_ERROR.KIND,
					"Failed to determine the current working project!", 0));
		}
		return getTopResult(isCanceled, project);
	}

	/**
	 * Returns a brief explanation of what the tool is doing, which will be used to show the
	 * user the usage of this tool before executing it.
	 */
	@Override
	public String getInvocationSummary(BooleanSupplier isCanceled, JsonObject toolInputJson) {
		return "Get Design Top";
	}

	/**
	 * Provides the resulting text for this tool.
	 *
	 * @param isCanceled Telling if user canceled the request from UI or not.
	 * @param project the current working project.
	 *
	 * @return Returns a string explaining the process with design top or a list of possible
	 *         candidates.
	 */
	@SuppressWarnings("java:S1133")
	protected abstract String getTopResult(BooleanSupplier isCanceled, IProject project);

	/**
	 * Collects all design elements declared as top in all language projects corresponding
	 * to the current working project.
	 *
	 * @param project the current working project.
	 *
	 * @return Returns a set with all design elements.
	 */
	protected final Set<IRfDesignElement> collectDesignElements(IProject project) {
		final Set<IRfDesignElement> elements = new HashSet<>();
		// Each nature is checked against the project first, so a Verilog-only project skips the
		// VHDL lookup entirely.
		for(String natureId: DESIGN_NATURES) {
			if (!DVTNature.checkNature(project, natureId)) {
				continue;
			}
			// The false argument is passed through to the lookup unchanged; a null project for a
			// nature is skipped rather than treated as an error.
			IRfSingleLangProject rfProject = RfMixedLangManager.getInstance().getRfSingleLangProject(project, natureId, false);
			if (rfProject == null) {
				continue;
			}
			ELManager elManager = rfProject.getELManager();
			if (elManager == null) {
				continue;
			}
			// Collect the top design elements of this language project.
			List<IRfDesignElement> declaredTops = elManager.getLocalDesigns(false);
			if (declaredTops != null) {
				elements.addAll(declaredTops);
			}
		}

		return elements;
	}

	/**
	 * Gives the name of the design top, or the list of tops when several are set.
	 *
	 * @param project the current working project
	 *
	 * @return Returns a string with the declared top, or the list of tops if more than one is set.
	 */
	protected final String getDesignTopName(IProject project) {
		Set<IRfDesignElement> allDesignElements = collectDesignElements(project);

		if (allDesignElements.isEmpty()) {
			return "Unable to get the design top!";
		} else {
			// With more than one element the list form is used; the single-element path shows the
			// bare name with no header.
			if (allDesignElements.size() > 1) {
				// multiple tops
				return formatTopList(MULTIPLE_TOPS_HEADER, allDesignElements);
			} else {
				// single top
				IRfDesignElement topElement = new ArrayList<>(allDesignElements).get(0);
				return formatElement(topElement);
			}
		}
	}

	/**
	 * Gives the candidates as list of strings, if no top was set.
	 * 
	 * @param project the current working project
	 *
	 * @return Returns a string with a list of design top candidates.
	 */
	protected final String getAvailableTopsText(IProject project) {
		Set<IRfDesignElement> allDesignElements = collectDesignElements(project);

		if (allDesignElements.isEmpty()) {
			return "No top is set! No design top candidates found!";
		}

		return formatTopList(NO_TOP_HEADER, allDesignElements);
	}

	/**
	 * Formats a header and a sorted bullet list of design tops.
	 * 
	 * @param header the header line(s) to prepend to the list.
	 * @param elements the collected design elements.
	 * 
	 * @return Returns a string containing header and bullet list of tops.
	 */
	private String formatTopList(String header, Set<IRfDesignElement> elements) {
		StringBuilder result = new StringBuilder(header);
		// Sorting the formatted names makes the output order stable even though the source is a
		// HashSet.
		elements.stream()
				.map(this::formatElement) //
				.filter(Objects::nonNull) //
				.sorted() //
				.forEach(e -> result.append("- ").append(e).append(System.lineSeparator()));

		return result.toString().trim();
	}

	/**
	 * Gives the associated name for a design element found in the mixed-lang project.
	 * 
	 * @param element the design element to be printed.
	 * 
	 * @return Returns design element name associated to the declaration context.
	 */
	private String formatElement(IRfDesignElement element) {
		// encrypted elements are not named
		if (element.isInsideEncrypted()) {
			return "<encrypted element>";
		}

		// in case we have an entity complement, use the entity name
		if (element instanceof IRfEntityComplement) {
			return ((IRfEntityComplement) element).getEntityName();
		}

		return element.getFullNameLabel();
	}

	@Override
	public String getConfirmationPrompt(BooleanSupplier isCanceled, JsonObject toolInputJson) {
		return CONFIRMATION_MESSAGE;
	}
}

/*
 * Defines the shared behaviour of a tool that reports the design top of the project a tool call
 * targets. invoke resolves that project from the JSON input and passes it to invokeInternal, which
 * subclasses implement. computeAllTops gathers the top design elements from each design-language
 * view the project has. dummyRootTopSelected and noTopSet turn that set into reply text: a single
 * name, or a sorted bullet list under a header.
 */
package ro.evvono.dvt.ai.tools;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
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
import ro.evvono.dvt.model.reflection.IRfDesignElement;
import ro.evvono.dvt.model.reflection.IRfEntityComplement;
import ro.evvono.dvt.model.reflection.IRfSingleLangProject;
import ro.evvono.dvt.model.reflection.RfMixedLangManager;

/**
 * The input schema declares no properties and allows extra ones, so invoke reads only what
 * getToolCallProject takes from the input.
 */
@ToolIncludeInVSCode(true)
@ToolName("dvt_get_design_top")
@ToolDisplayName("Get Design Top (DVT)")
@ToolDescription("Retrieves the name of the highest-level design element in the project: the top design element that directly "
+ "or indirectly instantiates every other RTL block.\n"
+ "\n"
+ "**When to use**\n"
+ "\n"
+ "Knowing the design top is the first step to navigating the hierarchy; combine this call with "
+ "*dvt_search_design_hierarchy* to map the full RTL structure of the running project.\n"
+ "\n"
+ "**Output format**\n"
+ "\n"
+ "The tool returns the design-top(s) element(s) name. If no top is set, a list of available tops is returned, "
+ "one top per line.\n"
)

@ToolConfirmationMessage(AbstractGetDesignTopAITool.CONFIRMATION_MESSAGE)
@ToolNeedsConfirmation(false)
@ToolInputSchema("{\n"
+ "  \"type\": \"object\",\n"
+ "  \"properties\": {},\n"
+ "  \"additionalProperties\": true\n"
+ "}\n")
public abstract class AbstractGetDesignTopAITool extends AITool {

	static final String CONFIRMATION_MESSAGE = "This tool will retrieve the design hierarchy top.\n"
			+ "Do you want to continue?\n";
	/**
	 * computeAllTops checks only these nature IDs, so a project with neither nature yields an
	 * empty set of tops.
	 */
	private static final Set<String> designLanguageNatures = new HashSet<>(Arrays.asList("ro.evvono.vlogdt.VlogNature",
			"ro.evvono.vhdldt.VhdlNature"));
	/**
	 * The bullet list from getTopAsStringList is appended directly after the blank line that ends
	 * this header.
	 */
	private static final String MULTIPLE_TOPS_SET = "There are multiple tops set! Below is the list of the tops.\n\n"
			+ "### Design Tops\n\n";
	/**
	 * Reply header for the no-top case; it points the caller to the dvt_set_design_top tool.
	 */
	private static final String NO_TOP_SET = "There is no top set! Below is the list of available tops. Use "
			+ "'dvt_set_design_top' in order to set one of them as top.\n\n"
			+ "### Available Design Tops\n\n";

	/**
	 * Subclass hook; invoke only calls it with a non-null project.
	 */
	protected abstract String invokeInternal(BooleanSupplier isCanceled, IProject iProject);

	@Override
	protected String invoke(BooleanSupplier isCanceled, JsonObject input) {

		IProject iProject = AIToolUtils.INSTANCE.getToolCallProject(input);
		// A project that cannot be resolved ends the call with an internal-error exception instead
		// of a text reply.
		if (iProject == null) {
			throw new AIInternalErrorException(new AIExceptionData(AIExceptionKind.INTERNAL_ERROR.KIND,
					"Failed to determine the current working project!", 0));
		}

		return invokeInternal(isCanceled, iProject);
	}

	/**
	 * Merges the tops of every matching nature into one HashSet, so an element reported twice
	 * appears once. A missing language project, element manager or top list skips that nature
	 * rather than failing. The result is never null, only possibly empty.
	 */
	protected final Set<IRfDesignElement> computeAllTops(IProject iProject) {

		final Set<IRfDesignElement> topElements = new HashSet<>();

		for (String nature : designLanguageNatures) {
			if (!DVTNature.hasNature(iProject, nature)) {
				continue;
			}

			IRfSingleLangProject singleLangProject =
					RfMixedLangManager.getInstance().getRfSingleLangProject(iProject, nature, false);
			if (singleLangProject == null) {
				continue;
			}

			var elManager = singleLangProject.getELManager();
			if (elManager == null) {
				continue;
			}

			var topDesignsForLanguage = elManager.getTopDesigns(false);
			if (topDesignsForLanguage == null) {
				continue;
			}

			topElements.addAll(topDesignsForLanguage);
		}
		return topElements;
	}

	/**
	 * Picks the reply by count: zero tops gives a fixed failure text, one gives that top's name,
	 * and several give the multiple-tops header and list.
	 */
	protected final String dummyRootTopSelected(IProject iProject) {

		Set<IRfDesignElement> allTops = computeAllTops(iProject);
		if (allTops.isEmpty()) {
			return "Unable to get the design top!";
		}

		return allTops.size() > 1
				? getTopAsStringList(MULTIPLE_TOPS_SET, allTops)
				: getTopName(new ArrayList<>(allTops).get(0));
	}

	/**
	 * Same lookup as dummyRootTopSelected, but even a single candidate is shown as a list under
	 * the no-top-set header.
	 */
	protected final String noTopSet(IProject iProject) {

		Set<IRfDesignElement> allTops = computeAllTops(iProject);
		return allTops.isEmpty()
				? "No top is set! No design top candidates found!"
				: getTopAsStringList(NO_TOP_SET, allTops);
	}

	/**
	 * Maps each top to its name, drops null names, sorts them lexicographically and writes each as
	 * "- name" plus a line separator. For tops named "b" and "a", the header is followed by "- a"
	 * and "- b". trim removes the final separator.
	 */
	private String getTopAsStringList(String header, Set<IRfDesignElement> allTops) {

		StringBuilder builder = new StringBuilder(header);
		allTops.stream()
				.map(this::getTopName)
				.filter(Objects::nonNull)
				.sorted()
				.forEach(topName -> builder.append(new StringBuilder("- ").append(topName).toString())
				.append(System.lineSeparator()));

		return builder.toString().trim();
	}

	private String getTopName(IRfDesignElement topElement) {

		// Encrypted elements are shown only as a fixed placeholder rather than by name.
		if(topElement.isInsideEncrypted()) {
			return "<encrypted element>";
		}

		// For entity complements the entity name is reported instead of the full name label.
		if (topElement instanceof IRfEntityComplement entityComplement) {
			return entityComplement.getEntityName();
		}

		return topElement.getFullNameLabel();
	}

	@Override
	public String getPreInvokeConfirmationMessage(BooleanSupplier isCanceled, JsonObject input) {
		return CONFIRMATION_MESSAGE;
	}

	@Override
	public String getPreInvokeDisplayName(BooleanSupplier isCanceled, JsonObject input) {
		return "Get Design Top";
	}
}

package ro.evvono.dvt.ai.tools;

import com.google.gson.JsonObject;

import java.lang.annotation.Annotation;
import java.util.Optional;
import java.util.function.BooleanSupplier;
import java.util.function.Function;
import java.util.stream.Collectors;

import ro.evvono.dvt.ai.AIUtils;
import ro.evvono.dvt.ai.model.exceptions.AIExceptionData;
import ro.evvono.dvt.ai.model.exceptions.AIExceptionKind;
import ro.evvono.dvt.ai.model.exceptions.AIToolErrorException;
import ro.evvono.dvt.ai.model.params.PrepareInvokeToolResponse;
import ro.evvono.dvt.ai.tools.annotations.ToolConfirmationMessage;
import ro.evvono.dvt.ai.tools.annotations.ToolDescription;
import ro.evvono.dvt.ai.tools.annotations.ToolDisplayName;
import ro.evvono.dvt.ai.tools.annotations.ToolInputSchema;
import ro.evvono.dvt.ai.tools.annotations.ToolName;
import ro.evvono.dvt.ai.tools.annotations.ToolNeedsConfirmation;

/**
 * Represents an abstract base class for AI tools.
 * This class defines the core functionality and methods that all AI tools must implement.
 * It provides access to the tool's name, description, input schema, and invocation.
 * Concrete tool implementations should extend this class and implement the abstract methods.
 */
public abstract class AITool {

	public static final String PROJECT_PATH_PARAM = "project_path";

	/**
	 * Duration covers validation plus execution and is logged only on success. Tool errors are
	 * logged as warnings with their message, other exceptions with their stack, and both are
	 * rethrown unchanged.
	 */
	public String call(BooleanSupplier isProjectBeingDisposed, JsonObject inputArgs, Object lastValue, Integer argsSource) {
		try {
			long timeBefore = System.currentTimeMillis();
			validateArguments(inputArgs);
			String json = execute(isProjectBeingDisposed, inputArgs);
			long timeAfter = System.currentTimeMillis();
			long duration = timeAfter - timeBefore;
			AIUtils.getInstance()
				   .logInfo("Tool '" + getName() + "' was called with the following parameters: " + inputArgs + " [ "
						   + duration + "ms ]");
			return json;
		} catch (AIToolErrorException e) {
			AIUtils.getInstance()
				   .logWarning("Calling tool '" + getName() + "' failed with the following error: "
						   + e.getResponseError().getMessage());
			throw e;
		} catch (Exception e) {
			AIUtils.getInstance().logError("Calling tool '" + getName() + "' failed with the following error: ", e);
			throw e;
		}
	}

	/**
	 * Executes the tool logic based on the provided input arguments.
	 * <p>
	 * The arguments are validated against {@link #getInputSchema()} before this method is called.
	 * Exceptions thrown here are logged and rethrown by {@link #call(BooleanSupplier, JsonObject, Object, Integer)}.
	 *
	 * @param isProjectBeingDisposed A functional interface that indicates whether the project is currently being disposed.
	 * @param inputArgs              A JSON object containing the input arguments required for the tool execution. It must adhere to the schema defined in {@link #getInputSchema()}.
	 * @return A string containing the result of the tool execution.
	 */
	protected abstract String execute(BooleanSupplier isProjectBeingDisposed, JsonObject inputArgs);

	/**
	 * Mutates the caller's object: null and empty keys are removed in place, so execute sees the
	 * cleaned arguments too.
	 */
	private void validateArguments(JsonObject inputArgs) {
		inputArgs.remove(null);
		inputArgs.remove("");
		// project_path is stripped only from a copy, so it passes schemas that forbid extra
		// properties yet stays available to execute.
		JsonObject inputArgsCopy = inputArgs.deepCopy();
		inputArgsCopy.remove(PROJECT_PATH_PARAM);
		var validationErrors = SchemaUtils.INSTANCE.computeValidationErrors(getInputSchema(), inputArgsCopy);
		if (!validationErrors.isEmpty()) {
			// All schema errors are joined, one per line, into a single tool-call error; nothing
			// runs after a failed check.
			throw new AIToolErrorException(
					new AIExceptionData(AIExceptionKind.TOOL_CALL_ERROR.KIND,
							"Invalid Tool Arguments: " + System.lineSeparator()
									+ validationErrors.stream().map(e -> e.getMessage()).collect(Collectors.joining(System.lineSeparator())),
							0));
		}
	}

	// Reads the annotation's "value" member reflectively
	@SuppressWarnings("unchecked")
	private <A extends Annotation, T> Optional<T> getAnnotationValue(Class<A> annotationClass, Function<A, T> valueExtractor) {
		Class<? extends AITool> thiz = getClass();
		if (!thiz.isAnnotationPresent(annotationClass)) return Optional.empty();
		A annotation = thiz.getAnnotation(annotationClass);
		if (annotation == null) return Optional.empty();
		try {
			return Optional.ofNullable((T) annotationClass.getMethod("value").invoke(annotation));
		} catch (ReflectiveOperationException e) {
			return Optional.empty();
		}
	}

	/**
	 * Returns the name that AI clients use to identify and invoke this tool.
	 *
	 * @return A string representing the tool name.
	 */
	public String getName() {
		return getAnnotationValue(ToolName.class, ToolName::value).orElse(null);
	}

	/**
	 * Returns the display name of this tool.
	 * <p>
	 * This is a human-readable label that differs from {@link #getName()},
	 * which is the identifier used by AI clients.
	 *
	 * @return A string representing the display name of the tool.
	 */
	public String getDisplayName() {
		return getAnnotationValue(ToolDisplayName.class, ToolDisplayName::value).orElse(null);
	}

	/**
	 * Provides a detailed description of the tool's functionality and usage.
	 *
	 * @return A string describing the tool's intended use.
	 */
	public String getDescription() {
		return getAnnotationValue(ToolDescription.class, ToolDescription::value).orElse(null);
	}

	/**
	 * Specifies the expected input schema for the tool in JSON Schema format.
	 * <p>
	 * This schema is used to validate the input arguments.
	 *
	 * @return A string representing the tool's input schema in JSON Schema format.
	 */
	public String getInputSchema() {
		return getAnnotationValue(ToolInputSchema.class, ToolInputSchema::value).orElse(null);
	}

	/**
	 * Retrieves the confirmation message declared for this tool.
	 *
	 * @return A string containing the confirmation message, or {@code null} if none is declared.
	 */
	public String getConfirmationMessage() {
		return getAnnotationValue(ToolConfirmationMessage.class, ToolConfirmationMessage::value).orElse(null);
	}

	/**
	 * Generates the prompt shown to the user when requesting confirmation for tool invocation.
	 * <p>
	 * This prompt is returned by {@link #prepareInvoke(BooleanSupplier, JsonObject)}.
	 *
	 * @param inputArgs The input arguments required for the tool execution.
	 * @return A string representing the confirmation prompt.
	 */
	public abstract String getConfirmationPrompt(BooleanSupplier isProjectBeingDisposed, JsonObject inputArgs);

	/**
	 * Indicates whether the tool requires user confirmation before execution.
	 *
	 * @return {@code true} if the tool requires confirmation before being invoked, {@code false} otherwise.
	 */
	public boolean needsConfirmation() {
		return getAnnotationValue(ToolNeedsConfirmation.class, ToolNeedsConfirmation::value).orElse(false);
	}

	/**
	 * Prepares the tool for invocation by generating a summary and confirmation prompt based on the input arguments.
	 * <p>
	 * This method also validates the input arguments against the input schema.
	 *
	 * @param isProjectBeingDisposed A functional interface that indicates whether the project is currently being disposed of.
	 * @param inputArgs              The JSON object containing the input arguments required for the tool execution.
	 * @return A {@link PrepareInvokeToolResponse} holding the invocation summary and the confirmation prompt.
	 */
	public PrepareInvokeToolResponse prepareInvoke(BooleanSupplier isProjectBeingDisposed, JsonObject inputArgs) {
		// The same validation as call runs here, so prepareInvoke cleans inputArgs in place before
		// building the summary and prompt.
		validateArguments(inputArgs);
		return new PrepareInvokeToolResponse(getInvocationSummary(isProjectBeingDisposed, inputArgs),
				getConfirmationPrompt(isProjectBeingDisposed, inputArgs));
	}

	/**
	 * Generates a brief summary of the invocation action.
	 *
	 * @param isProjectBeingDisposed A functional interface that indicates whether the project is currently being disposed of.
	 * @param inputArgs              The input arguments required for the tool execution.
	 * @return A string representing the invocation summary.
	 */
	public abstract String getInvocationSummary(BooleanSupplier isProjectBeingDisposed, JsonObject inputArgs);

	/**
	 * Determines whether the tool returns streaming results.
	 *
	 * @return {@code false} by default, indicating that the tool does not stream its results.
	 */
	public boolean isStreaming() {
		return false;
	}

}

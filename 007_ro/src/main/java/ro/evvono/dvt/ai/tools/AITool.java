/*
 * Base class for tools an AI client can call. Each subclass carries its name, display name,
 * description, input schema and confirmation settings as class annotations, which are read by
 * reflection, and implements invoke and the two pre-invoke texts. validateInputAndInvoke checks
 * the JSON input against the schema and runs invoke. A successful call is logged with its
 * parameters and duration to the AI tools console; any exception is logged there and rethrown.
 * prepareInvoke validates the same way and returns the display name and confirmation message
 * without invoking.
 */
package ro.evvono.dvt.ai.tools;

import com.google.gson.JsonObject;
import com.networknt.schema.Error;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.util.List;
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

public abstract class AITool
{
	/**
	 * This key is removed from the copy that is validated, so tools accept it without declaring it
	 * in their schemas.
	 */
	public static final String PROJECT_PATH_PARAM = "project_path";

	protected abstract String invoke(BooleanSupplier isCanceled, JsonObject input);

	public String validateInputAndInvoke(BooleanSupplier isCanceled, JsonObject input, Object progressToken, Integer connectorPid)
	{
		try {
			// The duration covers validation plus invoke, and only successful calls are logged
			// with their parameters.
			long toolCallStartTime = System.currentTimeMillis();
			validateInput(input);
			String result = invoke(isCanceled, input);
			long toolCallDuration = System.currentTimeMillis() - toolCallStartTime;
			AIUtils.getInstance().writeDebugToAIToolsConsole("Tool '" + getName() + "' was called with the following parameters: " + input + " [ " + toolCallDuration + "ms ]");
			return result;
		} catch (AIToolErrorException e) {
			AIUtils.getInstance().writeErrorToAIToolsConsole("Calling tool '" + getName() + "' failed with the following error: " + e.getResponseError().getMessage());
			throw e;
		} catch (Exception e) {
			AIUtils.getInstance().writeErrorToAIToolsConsole("Calling tool '" + getName() + "' failed with the following error: ", e);
			throw e;
		}
	}

	private void validateInput(JsonObject input)
	{
		input.remove(null);
		// Removing the empty-string key changes the caller's object, so invoke receives it without
		// that entry.
		input.remove("");
		// Removing project_path only from a deep copy leaves it in input for invoke.
		JsonObject inputToValidate = input.deepCopy();
		inputToValidate.remove(PROJECT_PATH_PARAM);
		List<Error> validationErrors = SchemaUtils.INSTANCE.computeValidationErrors(getInputSchema(), inputToValidate);
		if (validationErrors.isEmpty() == false) {
			// All validation messages are joined with line separators into one TOOL_CALL_ERROR
			// exception.
			throw new AIToolErrorException(new AIExceptionData(AIExceptionKind.TOOL_CALL_ERROR.KIND, "Invalid Tool Arguments: " + System.lineSeparator() +
																																								validationErrors.stream().map(ve -> ve.getMessage()).collect(Collectors.joining(System.lineSeparator())), 0));
		}
	}

	/**
	 * Calls the annotation's value method reflectively. It returns empty when the annotation is
	 * absent, when value returns null or when reflection fails.
	 */
	private <A extends Annotation, T> Optional<T> getAnnotationValue(Class<A> annotationClass, Function<A, T> mapper)
	{
		Class<?> clazz = getClass();

		if (!clazz.isAnnotationPresent(annotationClass)) {
			return Optional.empty();
		}

		A annotation = clazz.getAnnotation(annotationClass);
		if (annotation == null) {
			return Optional.empty();
		}

		try {
			Method valueMethod = annotationClass.getMethod("value");
			@SuppressWarnings("unchecked")
			T result = (T) valueMethod.invoke(annotation);
			return Optional.ofNullable(result);
		} catch (ReflectiveOperationException e) {
			return Optional.empty();
		}
	}

	public String getInputSchema()
	{
		return getAnnotationValue(ToolInputSchema.class, ToolInputSchema::value).orElse(null);
	}

	public String getName()
	{
		return getAnnotationValue(ToolName.class, ToolName::value).orElse(null);
	}

	public String getDisplayName()
	{
		return getAnnotationValue(ToolDisplayName.class, ToolDisplayName::value).orElse(null);
	}

	public String getDescription()
	{
		return getAnnotationValue(ToolDescription.class, ToolDescription::value).orElse(null);
	}

	public String getConfirmationMessage()
	{
		return getAnnotationValue(ToolConfirmationMessage.class, ToolConfirmationMessage::value).orElse(null);
	}

	/**
	 * Defaults to false when the annotation is absent.
	 */
	public boolean getNeedsConfirmation()
	{
		return getAnnotationValue(ToolNeedsConfirmation.class, ToolNeedsConfirmation::value).orElse(false);
	}

	/**
	 * Validation here can throw AIToolErrorException before any display text is computed.
	 */
	public PrepareInvokeToolResponse prepareInvoke(BooleanSupplier isCanceled, JsonObject input)
	{
		validateInput(input);

		return new PrepareInvokeToolResponse(
																				 getPreInvokeDisplayName(isCanceled, input),
																				 getPreInvokeConfirmationMessage(isCanceled, input));
	}

	/**
	 * Returns false here; subclasses can override it.
	 */
	public boolean ignoreBuildFailedState()
	{
		return false;
	}

	public abstract String getPreInvokeConfirmationMessage(BooleanSupplier isCanceled, JsonObject input);

	public abstract String getPreInvokeDisplayName(BooleanSupplier isCanceled, JsonObject input);
}

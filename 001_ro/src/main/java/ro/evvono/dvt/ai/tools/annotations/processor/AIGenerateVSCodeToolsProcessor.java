package ro.evvono.dvt.ai.tools.annotations.processor;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.stream.JsonWriter;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Set;

import javax.annotation.processing.AbstractProcessor;
import javax.annotation.processing.RoundEnvironment;
import javax.annotation.processing.SupportedAnnotationTypes;
import javax.annotation.processing.SupportedSourceVersion;
import javax.lang.model.SourceVersion;
import javax.lang.model.element.AnnotationValue;
import javax.lang.model.element.Element;
import javax.lang.model.element.TypeElement;
import javax.lang.model.type.TypeMirror;
import javax.tools.Diagnostic;

// This annotation processor takes the data from all the ToolXXXX annotations defined on Java classes
// that extend ro.evvono.dvt.ai.tools.AITool, collects that information and writes it
// to the VS Code package.json file given by the VSC_PACKAGE_DOT_JSON_PATH environment variable.

@SupportedAnnotationTypes("*")
@SupportedSourceVersion(SourceVersion.RELEASE_17)
public class AIGenerateVSCodeToolsProcessor extends AbstractProcessor{

	/**
	 * Read once when the class loads, so the variable must be set in the compiler's environment
	 * before the build starts.
	 */
	private static final String packageJsonPath = System.getenv("VSC_PACKAGE_DOT_JSON_PATH");
	private static final String baseToolClassName = "ro.evvono.dvt.ai.tools.AITool";

	/**
	 * Matched against simple annotation names, so any annotation of the same simple name from
	 * another package also matches.
	 */
	public static class TOOL_ANNOTATIONS {
		public static final String toolNameAnnotation = "ToolName";
		public static final String toolDisplayNameAnnotation = "ToolDisplayName";
		public static final String toolDescriptionAnnotation = "ToolDescription";
		public static final String toolInputSchemaAnnotation = "ToolInputSchema";
		public static final String toolConfirmationMessageAnnotation = "ToolConfirmationMessage";
		public static final String toolNeedsConfirmationAnnotation = "ToolNeedsConfirmation";
		public static final String toolIncludeInVSCodeAnnotation = "ToolIncludeInVSCode";
	}

	public static class VSCODE_TOOL_PROPERTIES {
		public static final String propertyName = "name";
		public static final String propertyCanBeReferencedInPrompt = "canBeReferencedInPrompt";
		public static final String propertyToolReferenceName = "toolReferenceName";
		public static final String propertyDisplayName = "displayName";
		public static final String propertyModelDescription = "modelDescription";
		public static final String propertyInputSchema = "inputSchema";
	}

	/**
	 * Runs in every round; a later round with no tool classes leaves the array empty, and the
	 * write is skipped, which keeps the earlier output.
	 */
	@Override
	public boolean process(Set<? extends TypeElement> annotations, RoundEnvironment roundEnv) {

		TypeElement baseToolElement = processingEnv.getElementUtils().getTypeElement(baseToolClassName);
		// Without AITool on the classpath there is nothing to compare against, so the round is
		// skipped.
		if (baseToolElement == null) {
			return false;
		}
		TypeMirror baseTool = baseToolElement.asType();

		// Build the JSON array
		JsonArray languageModelTools = new JsonArray();

		// For every class which derives from ro.evvono.dvt.ai.tools.AITool and is annotated with the previously
		// specified tool annotations, build and add the JSON representation to the
		//  contributes -> languageModelTools JSON array
		for (Element element : roundEnv.getRootElements()) {
			// Only top-level types are checked; nested tool classes are not reached by
			// getRootElements.
			if (element instanceof TypeElement clazz) {
				// check inheritance
				if (processingEnv.getTypeUtils().isSubtype(clazz.asType(), baseTool)) {
					JsonObject tool = buildToolJson(clazz);
					if (tool != null) { // If the tool could not be built (or has not been activated in VS Code) do not add it
						languageModelTools.add(tool);
					}
				}
			}
		}

		try {
			// Each round with tools rewrites languageModelTools completely, so tools compiled in
			// separate rounds do not accumulate.
			writeToolsToFile(languageModelTools);
		} catch (IOException e) {
			processingEnv.getMessager().printMessage(Diagnostic.Kind.ERROR, "Error: Cannot write JSON file: " + e.getMessage());
		}

		// Claiming nothing lets other processors see the same annotations.
		return false; // allow other processors to run
	}

	/**
	 * Create JSON of tool with fields based on included annotations.
	 * <p>
	 * Annotations are checked only if they appear in {@link TOOL_ANNOTATIONS}.
	 *
	 * @param clazz class from which to read annotations and build the JSON
	 */
	private JsonObject buildToolJson(TypeElement clazz) {
		JsonObject tool = new JsonObject();
		// Written first, so a tool that is later rejected still loses nothing, because null is
		// returned instead of the object.
		tool.addProperty(VSCODE_TOOL_PROPERTIES.propertyCanBeReferencedInPrompt, true);

		//loop over annotations
		for (var annotation : clazz.getAnnotationMirrors()) {

			String annotationName = annotation.getAnnotationType().asElement().getSimpleName().toString();

			//get if any (all our have only the `value`)
			String annotationValue = null;
			// Each annotation has a single value member, so the first entry is that value;
			// toString on a Boolean gives "true" or "false".
			if (!annotation.getElementValues().isEmpty()) {
				AnnotationValue av = annotation.getElementValues().entrySet().iterator().next().getValue();
				annotationValue = av.getValue().toString();
			}

			//add data based on annotation
			switch (annotationName) {
				case TOOL_ANNOTATIONS.toolNameAnnotation -> {
					tool.addProperty(VSCODE_TOOL_PROPERTIES.propertyName, annotationValue);
					// The reference name is always the same as the tool name.
					tool.addProperty(VSCODE_TOOL_PROPERTIES.propertyToolReferenceName, annotationValue);
				}
				case TOOL_ANNOTATIONS.toolDisplayNameAnnotation -> {
					tool.addProperty(VSCODE_TOOL_PROPERTIES.propertyDisplayName, annotationValue);
				}
				case TOOL_ANNOTATIONS.toolDescriptionAnnotation -> {
					String toolDescription = annotationValue != null ? annotationValue.trim() : null;
					tool.addProperty(VSCODE_TOOL_PROPERTIES.propertyModelDescription, toolDescription);
				}
				case TOOL_ANNOTATIONS.toolInputSchemaAnnotation -> {
					try {
						tool.add(VSCODE_TOOL_PROPERTIES.propertyInputSchema, JsonParser.parseString(annotationValue));
					} catch (Exception e) {
						processingEnv.getMessager().printMessage(Diagnostic.Kind.WARNING,
								"Failed to parse @" + TOOL_ANNOTATIONS.toolInputSchemaAnnotation + " on " + clazz.getQualifiedName() + ": " + e.getMessage());
					}
				}
				case TOOL_ANNOTATIONS.toolIncludeInVSCodeAnnotation -> {
					// Returning from the loop discards everything collected so far, regardless of
					// annotation order.
					if (annotationValue == null || annotationValue.equals("false")) {
						processingEnv.getMessager().printMessage(Diagnostic.Kind.MANDATORY_WARNING, "Skipping tool " + clazz.getQualifiedName() + " as "
								+ "it is marked not to be included in VS Code."
								+ " If you want to change this behavior, modify the tool's @"
								+ TOOL_ANNOTATIONS.toolIncludeInVSCodeAnnotation
								+ " annotation.");
						return null;
					}
				}
				default -> {
					//ignore annotation if it's not present here
				}
			}
		}

		// A class with no ToolName, such as AITool itself when it is compiled, is left out.
		if (!tool.has(VSCODE_TOOL_PROPERTIES.propertyName)) {
			// if the name was not specified through the annotations, then ignore this tool
			return null;
		}
		return tool;
	}
	
	/**
	 * Writes the JSON array of tools into the package.json file.
	 * The existing properties in package.json will be updated with the languageModelTools section.
	 *
	 * @param languageModelTools JSON array containing all the tool definitions to add to VS Code's package.json
	 * @throws IOException if there are issues reading or writing package.json file
	 */
	private void writeToolsToFile(JsonArray languageModelTools) throws IOException {
		// An empty round must not erase tools that an earlier round wrote.
		if (languageModelTools.size() == 0) {
			return;
		}

		if (packageJsonPath == null) {
			processingEnv.getMessager().printMessage(Diagnostic.Kind.ERROR, "Error: Missing environment variable 'VSC_PACKAGE_DOT_JSON_PATH");
			return;
		}

		if (!new File(packageJsonPath).exists()) {
			processingEnv.getMessager().printMessage(Diagnostic.Kind.ERROR, "Error: Missing file " + packageJsonPath);
			return;
		}

		// Read in existing package.json properties into JsonObjet
		JsonObject rootObject;
		try (Reader reader = Files.newBufferedReader(Paths.get(packageJsonPath))) {
			JsonElement rootElement = JsonParser.parseReader(reader);
			// For example, a file holding an array is refused, so the file is not overwritten.
			if (!rootElement.isJsonObject()) {
				processingEnv.getMessager().printMessage(Diagnostic.Kind.ERROR, "Error: Content found at " + packageJsonPath + " is not a JSON Object");
				return;
			}
			rootObject = rootElement.getAsJsonObject();
		}

		// Update the contributes.languageModelTools section
		JsonObject contributes = rootObject.has("contributes")
			? rootObject.getAsJsonObject("contributes")
			: new JsonObject();

		// this automatically REPLACES any existing behavior
		contributes.add("languageModelTools", languageModelTools);
		rootObject.add("contributes", contributes);

		// Write the updated JSON back to the package.json file
		try (Writer writer = Files.newBufferedWriter(Paths.get(packageJsonPath))) {
			// Four-space indent; HTML escaping is off so characters such as < and > in
			// descriptions are written as-is.
			String prettyJson = toPrettyJson(rootObject, "    ");
			writer.write(prettyJson);
		}
	}

	/**
	 * Get JSON in a pretty printed format.
	 *
	 * @param jsonElement An object casted to a JsonElement.
	 * @param indent Spaces to indent each line.
	 * @return Pretty printed JSON string.
	 * @throws IOException
	 */
	public static String toPrettyJson(JsonElement jsonElement, String indent) throws IOException {

		StringWriter stringWriter = new StringWriter();
		// Indent is set on this writer because gson uses the writer's own settings when passed one
		// directly.
		JsonWriter jsonWriter = new JsonWriter(stringWriter);

		jsonWriter.setIndent(indent);

		GsonBuilder gsonBuilder = new GsonBuilder();
		gsonBuilder.setPrettyPrinting();
		gsonBuilder.disableHtmlEscaping();
		Gson gson = gsonBuilder.create();
		gson.toJson(jsonElement, jsonWriter);

		jsonWriter.flush();
		jsonWriter.close();

		return stringWriter.toString();
	}
}

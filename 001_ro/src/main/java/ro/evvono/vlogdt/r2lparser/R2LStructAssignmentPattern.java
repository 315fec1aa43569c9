/*
 * Builds the text of a SystemVerilog assignment pattern for a struct and presents it as a named
 * element with a fixed label, a short signature, an HTML sample and an image from the shared
 * cache. The instance keeps the struct it was created from, while the static computeStructFields
 * does the actual work by walking that struct's fields and recursing into nested non-enum structs.
 */
package ro.evvono.vlogdt.r2lparser;

import java.util.StringJoiner;

import org.eclipse.swt.graphics.Image;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.ui.DVTImages;
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.RfStruct;
import ro.evvono.vlogdt.model.reflection.RfTypeAlias;
import ro.evvono.vlogdt.model.reflection.RfTypesResolver;

public class R2LStructAssignmentPattern extends RfNamedElement {

	private static final long serialVersionUID = 1L;
	private RfStruct assignedStruct;

	protected R2LStructAssignmentPattern(RfStruct structType) {
		super(structType.getName(), structType.isEscaped());
		assignedStruct = structType;
	}

	@Override
	public String getSignature(RfTypesResolver typesResolver) {
		return getName() + ".\n" + "It works recursively for nested structs.\n";
	}

	@Override
	public String getComment() {

		return "You can expect something similar to this:\n" +
				"my_struct = '{\n" +
				"&emsp;field1 : " + "<i>tbd_val</i>" + ",\n" +
				"&emsp;field2 : " + "<i>tbd_val</i>" + ",\n" +
				"&emsp;inner_struct : '{\n" +
				"&emsp;&emsp;inner_field1 : " + "<i>tbd_val</i>" + ",\n" +
				"&emsp;&emsp;inner_field2 : " + "<i>tbd_val</i>" + "\n" +
				"&emsp;},\n" +
				"&emsp;field3 : " + "<i>tbd_val</i>" + "\n};";
	}

	@Override
	public String getName() {
		// The label is fixed, so the struct name passed to the superclass constructor is not what
		// this element reports.
		return "Use assignment pattern";
	}

	private static final String PLAIN_PLACEHOLDER = "tbd_val";
	private static final String HTML_PLACEHOLDER = "<i>" + PLAIN_PLACEHOLDER + "</i>";

	public RfStruct getAssignedStruct() {
		return assignedStruct;
	}

	@Override
	public Image getImage() {
		return DVTImages.imageCache.get(DVTImages.ASSIGNMENT_PATTERN);
	}

	// Computes the fields of the struct in assignment pattern format
	public static String computeStructFields(RfStruct assignedStruct, boolean isSnippet, String lineSep) {
		// Fields are separated by ", " and, in snippet mode, also by lineSep, so each field starts
		// on a new line.
		StringJoiner structFields = new StringJoiner(", " + (isSnippet ? lineSep : ""));

		for (RfField field : assignedStruct.getFields()) {
			IRfNamedElement fieldType = field.getAssociatedType();

			// An alias is first translated to its underlying type, so a field declared through an
			// alias of a struct is expanded as well.
			if (fieldType instanceof RfTypeAlias) {
				fieldType = ((RfTypeAlias) fieldType).getTranslatedType(RfTypesResolver.forProject(
						fieldType.getEnclosingScope(), field.getRfProject(), 8));
			}

			// Nested non-enum structs recurse and every other field gets a ${tbd_val} placeholder;
			// for example, fields a:int and b:struct{c} with isSnippet false give '{a :
			// ${tbd_val}, b : '{c : ${tbd_val}}}.
			if (fieldType instanceof RfStruct && !((RfStruct) fieldType).isEnum()) {
				structFields.add(field.getName() + " : " + computeStructFields((RfStruct) fieldType,
						isSnippet, lineSep));
			} else {
				structFields.add(field.getName() + " : " + "${"
						+ PLAIN_PLACEHOLDER + "}");
			}
		}

		// A struct with no fields yields '{}, or '{ followed by two lineSep and } in snippet mode.
		return "'{" + (isSnippet ? lineSep : "") + structFields.toString() +
				(isSnippet ? lineSep : "") + "}";
	}
}

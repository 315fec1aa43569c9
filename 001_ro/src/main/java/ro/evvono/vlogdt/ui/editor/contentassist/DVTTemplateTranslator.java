/*
 * Converts template pattern text into a TemplateBuffer. Each ${name} is replaced by the name
 * itself and recorded as a variable at that output position, and $$ becomes a single $. Names
 * starting with dvt_function_call_arg are handled differently: the prefix and the one character
 * after it are dropped from the inserted text. Each occurrence of such a name becomes its own
 * variable instead of being merged by name. parse builds all its state locally, and variable types
 * come from createVariable rather than from the pattern.
 */
package ro.evvono.vlogdt.ui.editor.contentassist;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.jface.text.templates.Template;
import org.eclipse.jface.text.templates.TemplateBuffer;
import org.eclipse.jface.text.templates.TemplateException;
import org.eclipse.jface.text.templates.TemplateTranslator;
import org.eclipse.jface.text.templates.TemplateVariable;
import org.eclipse.jface.text.templates.TemplateVariableType;

/*
 * This Template Translator is used for converting templates with dvt macros in
 * them into templates without the macro
 * ->e.g. Template: uvm_warning(${1.hierarchical_name})
 * -->will be converted to: uvm_warning(placholder)
 */
@SuppressWarnings("restriction")
public class DVTTemplateTranslator extends TemplateTranslator {
	
	private static final String DVT_FUNCTION_CALL_ARG = "dvt_function_call_arg";
	/**
	 * Matches either a literal $$ or ${...}. The group is reluctant, so it stops at the first
	 * closing brace and ${a}${b} yields two matches.
	 */
	private static final String IDENTIFIER= "\\$\\$|\\$\\{(.*?)\\}";
	private static final Pattern ESCAPE_PATTERN= Pattern.compile(IDENTIFIER);

	/**
	 * Collects the output offsets of one variable during parsing. The type argument is accepted
	 * but not stored.
	 */
	private static final class VariableDescription {
		final List<Integer> fOffsets= new ArrayList<>(5);
		final String fName;

		VariableDescription(String name, TemplateVariableType type) {
			fName= name;
		}
	}

	@Override
	public String getErrorMessage() {
		// No error is ever recorded by parse, so there is no message to report.
		return null;
	}

	@Override
	public TemplateBuffer translate(Template template) throws TemplateException {
		return parse(template.getPattern());
	}

	@Override
	public TemplateBuffer translate(String string) throws TemplateException {
		return parse(string);
	}

	private TemplateBuffer parse(String string) throws TemplateException {
		final StringBuilder buffer= new StringBuilder(string.length());
		final Matcher matcher= ESCAPE_PATTERN.matcher(string);
		final List<VariableDescription> variables= new ArrayList<>();

		int complete= 0;
		while (matcher.find()) {
			// append characters between prior and current match
			buffer.append(string.substring(complete, matcher.start()));

			// append escaped '$'
			if ("$$".equals(matcher.group())) //$NON-NLS-1$
				buffer.append('$');
			else {
				final String name= matcher.group(1);
				// The offset is taken before the name is appended, so it points at the first
				// character of the inserted text.
				updateOrCreateVariable(variables, name, null, buffer.length());
				// For example, ${dvt_function_call_arg_count} inserts "count", because the prefix
				// plus one separator character is skipped.
				buffer.append(name.startsWith(DVT_FUNCTION_CALL_ARG) ? 
						name.substring(DVT_FUNCTION_CALL_ARG.length() + 1) : 
						name);
			}

			complete= matcher.end();
		}
		// append rest of template
        buffer.append(string.substring(complete));

        // create the template variables
        final TemplateVariable[] vars= createVariables(variables);

        return new TemplateBuffer(buffer.toString(), vars);
	}

    private void updateOrCreateVariable(List<VariableDescription> variables, String name, TemplateVariableType type,
			int offset) throws TemplateException {
		VariableDescription varDesc = null;
		// Function-call argument variables are never merged. Two ${dvt_function_call_arg_x}
		// occurrences give two variables with one offset each, while two plain ${x} occurrences
		// give one variable with two offsets.
		if (name.startsWith(DVT_FUNCTION_CALL_ARG)) {
			varDesc= new VariableDescription(name, type);
			variables.add(varDesc);
			varDesc.fOffsets.add(offset);
		} else {
			for (VariableDescription variable : variables) {
				if (variable.fName.equals(name)) {
					variable.fOffsets.add(offset);
					return;
				}
			}
			
			varDesc= new VariableDescription(name, type);
			variables.add(varDesc);
			varDesc.fOffsets.add(offset);
		}
	}
	private TemplateVariable[] createVariables(List<VariableDescription> variables) {

		// Variables keep the order of their first occurrence in the pattern.
		TemplateVariable[] result= new TemplateVariable[variables.size()];
		int idx = 0;
		for (Iterator<VariableDescription> it= variables.iterator(); it.hasNext();) {
			VariableDescription desc= it.next();

			final int[] offsets = new int[desc.fOffsets.size()];
			int i = 0;
			for(Iterator<Integer> intIt = desc.fOffsets.iterator(); intIt.hasNext();) {
				Integer offset = intIt.next();
				offsets[i] = offset;
				i++;
			}
			
        	final TemplateVariable variable= createVariable(desc.fName, offsets);
        	result[idx] = variable;
        	idx++;
		}
		return result;
	}
	
	/**
	 * A plain variable gets an empty type and its own name as the default value. A function-call
	 * argument gets the dvt_function_call_arg type and the stripped name, which matches the text
	 * parse inserted.
	 */
	protected TemplateVariable createVariable(String name, int[] offsets) {
		String type = "";
		String defaultValue = name;
		if (name.startsWith(DVT_FUNCTION_CALL_ARG)) {
			type = DVT_FUNCTION_CALL_ARG;
			defaultValue = name.substring(DVT_FUNCTION_CALL_ARG.length() + 1);
		}
		return new TemplateVariable(type, name, defaultValue, offsets);
	}
}

/*
 * Converts a template replacement string into snippet syntax with numbered tab stops. The text
 * goes through DVTTemplateTranslator, every variable occurrence is collected with its offset and
 * sorted, and the occurrences are replaced from left to right before literal dollar signs are
 * escaped. Text with no translated variables is returned unchanged. Any exception is logged and
 * the string is returned as it stood when the exception was thrown.
 */
package ro.evvono.dvt.ls.contentAssist;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import ro.evvono.dvt.ui.editor.contentasisst.IDVTCompletionProposal;
import org.eclipse.jface.text.templates.Template;
import org.eclipse.jface.text.templates.TemplateBuffer;
import org.eclipse.jface.text.templates.TemplateVariable;

import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.vlogdt.ui.editor.contentassist.DVTTemplateTranslator;

public enum TemplateConverter {
	INSTANCE;
	

	/**
	 * Uses the proposal's display string as template description and its replacement string as
	 * pattern.
	 */
	public String convertTemplate(IDVTCompletionProposal proposal) {
		return convertTemplate(proposal.getDisplayString(), proposal.getReplacementString());
	}
	
	public String convertTemplate(String displayString, String repalacementString) {
		// Only description and pattern are filled in; name and context type stay empty.
		Template template = new Template("", displayString, "", repalacementString, true);
		
		try {
			DVTTemplateTranslator translator = new DVTTemplateTranslator();
			TemplateBuffer buffer = translator.translate(template);
			if (buffer == null) {
				return repalacementString;
			}
			if (buffer.getString() == null) {
				return repalacementString;
			}
			TemplateVariable[] variables = buffer.getVariables();
			if (variables.length == 0) {
				return repalacementString;
			}
			
			// When several variables are named "cursor" or are unnamed, the last one in the array
			// wins, and only its last offset becomes $0.
			TemplateVariableOccurrence cursorVariable = null;
			
			List<TemplateVariableOccurrence> variableOccurrences = new ArrayList<>();
			for(TemplateVariable variable: variables) {
				int[] offsets = variable.getOffsets();
				for(int offset: offsets) {
					variableOccurrences.add(new TemplateVariableOccurrence(variable, offset));
				}
				if ("cursor".equals(variable.getName()) || variable.getName().isEmpty()) {
					cursorVariable = new TemplateVariableOccurrence(variable, offsets[offsets.length - 1]);
				}
			}
			
			// Sorting by offset lets the loop below copy the text between occurrences in order.
			variableOccurrences.sort((a, b) -> (a.getOffset() - b.getOffset()));
			
			repalacementString = buffer.getString(); 
			int prevOffset = 0;
			
			StringBuilder toReturn = new StringBuilder();
			Map<TemplateVariable, Integer> variableMap = new HashMap<>();

			int tabStopCount = 1;
			for(TemplateVariableOccurrence occurrence: variableOccurrences) {
				int variableOffset = occurrence.getOffset();
				toReturn.append(repalacementString.substring(prevOffset, variableOffset));
				
				TemplateVariable variable = occurrence.getVariable();
				if ("cursor".equals(variable.getName()) || variable.getName().isEmpty()) {
					if (cursorVariable != null && cursorVariable.equals(occurrence)) {
						toReturn.append("$0");
					}
					else {
						// Cursor or unnamed occurrences other than the chosen one become plain
						// numbered tab stops.
						toReturn.append("$" + tabStopCount);
						tabStopCount ++;
					}
				}
				else {
					// Every occurrence of one named variable reuses the number given at its first
					// occurrence: buffer "f(a) a " with variable x of length 1 at offsets 2 and 5
					// and the cursor at 7 becomes "f(${1:x}) ${1:x} $0".
					if(!variableMap.containsKey(variable)) {
						variableMap.put(variable, tabStopCount);
						tabStopCount ++;
					}
					toReturn.append("${")
						.append(variableMap.get(variable))
						.append(":")
						.append(variable.getName())
						.append("}");
				}
				
				
				// Skips the variable's default text in the buffer, since the placeholder takes its
				// place.
				prevOffset = variableOffset + variable.getInitialLength();
			}
			
			toReturn.append(repalacementString.substring(prevOffset));
			
			// Escaping runs last, and the $0, $N and ${N:name} markers just added pass through it
			// unchanged.
			repalacementString = escapeDollarSignsInTemplate(toReturn.toString());
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
		
		return repalacementString;
	}

	/**
	 * Escapes dollar signs used as literal characters, leaving ${...} and $N snippet variables
	 * and already escaped dollar signs as they are.
	 */
	public String escapeDollarSignsInTemplate(String str) {
		// Strings shorter than two characters, including a lone "$", are returned as they are.
		if (str.length() < 2) {
			return str;
		}
		char[] strArray = str.toCharArray();

		StringBuilder toReturn = new StringBuilder();
		
		// For example "a$b" becomes "a\$b", while "$1", "${x}" and "x\$y" stay as they are.
		for(int iter = 0; iter < strArray.length; iter ++) {
			if (strArray[iter] != '$') {
				toReturn.append(strArray[iter]);
				continue;
			}
			if (iter == strArray.length - 1) {
				//A trailing $ is always a literal
				toReturn.append("\\$");
				break;
			}
			char nextChar = strArray[iter + 1];
			
			if (nextChar == '{' || (nextChar >= '0' && nextChar <= '9')) { //Start of a snippet variable
				toReturn.append('$');
				continue;
			}
			if (iter > 0 && strArray[iter - 1] == '\\') {
				//The $ is already escaped
				toReturn.append("$"); 
			}
			else {
				//This is a literal $
				toReturn.append("\\$");
			}
		}
		
		return toReturn.toString();
	}
	
	
	/**
	 * Pairs a template variable with one of its offsets, so a variable used several times yields
	 * one entry per use.
	 */
	private class TemplateVariableOccurrence {
		private TemplateVariable variable;
		private int offset;
		
		public TemplateVariableOccurrence(TemplateVariable variable, int offset) {
			this.variable = variable;
			this.offset = offset;
		}
		
		public TemplateVariable getVariable() {
			return variable;
		}
		public int getOffset() {
			return offset;
		}
		
		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			result = prime * result + Objects.hash(offset, variable);
			return result;
		}
		
		@Override
		public boolean equals(Object obj) {
			if (this == obj) {
				return true;
			}
			if (obj == null) {
				return false;
			}
			if (getClass() != obj.getClass()) {
				return false;
			}
			TemplateVariableOccurrence other = (TemplateVariableOccurrence) obj;
			
			if (offset != other.offset) {
				return false;
			}
			
			return variable.getName().equals(other.variable.getName());
		}
		
	}
	
}

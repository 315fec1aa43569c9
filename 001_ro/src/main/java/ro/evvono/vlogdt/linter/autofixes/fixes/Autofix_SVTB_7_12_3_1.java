/*
 * Completes a declaration that uses a parameterized class type by writing out values for its
 * non-local type parameters. For each hit, the declared DataType is located in the document and
 * the statement is scanned up to its ";" for a "#" parameter list. Without one, "#(values)" is
 * inserted after the type name. With one, either the text between its parentheses is rewritten or
 * missing named assignments are inserted. Values come from existing assignments or from each
 * parameter's default expression, resolved through resolveFieldValue, toExpressionString and
 * collectParamValues, which substitute already-known parameter values into those defaults.
 */
package ro.evvono.vlogdt.linter.autofixes.fixes;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.text.IDocument;

import ro.evvono.dvt.model.reflection.semantic.extension.HidUtils;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.optimized.collections.ListContainer;
import ro.evvono.dvt.utils.DVTStringBuilder;
import ro.evvono.vlogdt.linter.OVMComplianceCheck;
import ro.evvono.vlogdt.linter.OVMComplianceCheckHit;
import ro.evvono.vlogdt.linter.autofixes.EditParameters;
import ro.evvono.vlogdt.linter.autofixes.InsertEditParameters;
import ro.evvono.vlogdt.linter.autofixes.ReplaceEditParameters;
import ro.evvono.vlogdt.linter.autofixes.VerissimoAutofix;
import ro.evvono.vlogdt.linter.autofixes.VerissimoAutofixAdditionalInfo;
import ro.evvono.vlogdt.linter.autofixes.VerissimoAutofixError;
import ro.evvono.vlogdt.linter.autofixes.VerissimoAutofixErrorType;
import ro.evvono.vlogdt.linter.autofixes.utils.VerissimoAutofixEditsUtils;
import ro.evvono.vlogdt.linter.utils.LintUtils;
import ro.evvono.vlogdt.model.reflection.ArgInfo;
import ro.evvono.vlogdt.model.reflection.DataType;
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidAccessArgs;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidImplicit;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidOperator;

public class Autofix_SVTB_7_12_3_1 extends VerissimoAutofix {

	public Autofix_SVTB_7_12_3_1(OVMComplianceCheck check, List<OVMComplianceCheckHit> hits) {
		super(check, hits);
	}

	@Override
	protected void applyHits(List<OVMComplianceCheckHit> hits, IFile file, IDocument document) {
		if(hits == null || hits.isEmpty()) {
			return;
		}
		
		for(OVMComplianceCheckHit hit: hits) {
			VerissimoAutofixAdditionalInfo info = hit.getAutofixInfo();
			if(info == null) {
				addError(new VerissimoAutofixError(hit, VerissimoAutofixErrorType.UNFIXABLE));
				continue;
			}
			
			if(!(info.getElement() instanceof RfNamedElement)) {
				addError(new VerissimoAutofixError(hit, VerissimoAutofixErrorType.UNFIXABLE));
				continue;
			}
			
			// The type-parameter lookup below runs in the scope enclosing the hit's element.
			RfNamedElement scope = ((RfNamedElement) info.getElement()).getEnclosingScope();
			if(!(info.getParentElement() instanceof DataType)) {
				addError(new VerissimoAutofixError(hit, VerissimoAutofixErrorType.UNFIXABLE));
				continue;
			}
			
			DataType dt = (DataType)info.getParentElement();
			
			String typeName = dt.getType();
			// paramFields lists the type's parameters; positional assignments below are matched to
			// them by index.
			List<RfField> paramFields = LintUtils.findTypeParameters(dt, scope);
			if(paramFields == null || paramFields.isEmpty()) {
				// not a parametrized class
				addError(new VerissimoAutofixError(hit, VerissimoAutofixErrorType.UNFIXABLE));
				continue;
			}
			
			boolean appendParameter = false;
			
			// Despite its name, this holds the offset where the type name starts; the name's end
			// is this offset plus typeName.length().
			Integer typeNameEndOffset = dt.getOffset();

			if(typeNameEndOffset == -1) {
				addError(new VerissimoAutofixError(hit, VerissimoAutofixErrorType.UNFIXABLE));
				continue;
			}
			
			// All three searches start at the type name; the "(" and "#" searches are bounded by
			// the statement's ";", so a list in a later statement is not picked up.
			int statementEndOffset = VerissimoAutofixEditsUtils.INSTANCE.getForwardOffsetFor(document, ";", 
					typeNameEndOffset, document.getLength(), false);
			int firstParenthesesOffset = VerissimoAutofixEditsUtils.INSTANCE.getForwardOffsetFor(document, "(", 
					typeNameEndOffset, statementEndOffset, false);
			int hashOffset = VerissimoAutofixEditsUtils.INSTANCE.getForwardOffsetFor(document, "#", 
					typeNameEndOffset, statementEndOffset, false);
			
			int offsetToInsertAt = -1;
			
			// No "#" before the ";" means there is no parameter list, so the text is inserted
			// right after the type name and wrapped in "#( )".
			if(hashOffset == -1 || hashOffset >= statementEndOffset) {
				appendParameter = true;
				offsetToInsertAt = typeNameEndOffset + typeName.length();
			} else {
				// A "#" needs a "(" that follows it and precedes the ";"; any other layout is
				// reported UNFIXABLE.
				if(firstParenthesesOffset == -1 || firstParenthesesOffset <= hashOffset || 
						statementEndOffset <= firstParenthesesOffset) {
					addError(new VerissimoAutofixError(hit, VerissimoAutofixErrorType.UNFIXABLE));
					continue;
				} else {
					// Steps back from just past the "(" onto the "(" itself for the matching
					// search; offsetToInsertAt then holds the matching ")".
					firstParenthesesOffset--;
					offsetToInsertAt = 
							VerissimoAutofixEditsUtils.INSTANCE.getMatchingRightParenthesesOffset(document, 
									firstParenthesesOffset, document.getLength());
					if(offsetToInsertAt == -1) {
						addError(new VerissimoAutofixError(hit, VerissimoAutofixErrorType.UNFIXABLE));
						continue;
					}
				}
			}
			
			DVTStringBuilder textToInsert = new DVTStringBuilder();
			DataType currentDataType = dt;
			// When inner-class info is present, the assignments of its last entry are used instead
			// of the outer type's.
			if(dt.getInnerClassesInfo() != null && !dt.getInnerClassesInfo().isEmpty()) {
				currentDataType = dt.getInnerClassesInfo().get(dt.getInnerClassesInfo().size() - 1);
			}
			List<DataType> orderedParams = currentDataType.getOrderedParamAssignments();
			Map<String, ArgInfo> namedParams = currentDataType.getNamedParamAssignments();
			Map<String, String> paramAssignments = new HashMap<>();
			
			// The positional path is taken whenever ordered assignments exist, and also when there
			// are none of either kind; only a type with named assignments alone reaches the else
			// branch.
			if(orderedParams != null || (orderedParams == null && namedParams == null)) {
				// A missing list, or a single entry with no type, is treated as having no
				// positional assignments.
				if(orderedParams == null || (orderedParams.size() == 1 && orderedParams.get(0).getType() == null)) {
					orderedParams = new ArrayList<>();
				}
				
				// Each positional value is keyed by the name of the parameter at the same index;
				// entries with a null or empty type are left for defaults to fill.
				for(int i = 0; i < orderedParams.size(); i++) {
					DataType dt1 = orderedParams.get(i);
					if(dt1.getType() == null || dt1.getType().isEmpty()) {
						continue;
					}
					
					paramAssignments.put(paramFields.get(i).getName(), dt1.toString());
				}
				
				// Builds "v1, v2, " for every non-local parameter in order, recording each
				// resolved value so later defaults that refer to earlier parameters can use it. A
				// single unresolved value discards the whole text.
				for(int i = 0; i < paramFields.size(); i++) {
					if(paramFields.get(i).isLocalParameter()) {
						continue;
					}
					
					String expressionString = resolveFieldValue(paramFields.get(i), paramAssignments);
					if(expressionString == null) {
						textToInsert = null;
						break;
					}
					
					textToInsert.append(expressionString).append(", ");
					paramAssignments.put(paramFields.get(i).getName(), expressionString);
				}
			} else {
				if(namedParams == null || namedParams.isEmpty()) {
					addError(new VerissimoAutofixError(hit, VerissimoAutofixErrorType.UNFIXABLE));
					continue;
				}
				
				// A named assignment with no data type makes the code rebuild the whole named list
				// instead of only adding to it.
				boolean hasNullParam = false;
				
				for(Entry<String, ArgInfo> entry: namedParams.entrySet()) {
					DataType paramDT = entry.getValue().getDataType();
					if(paramDT == null) {
						hasNullParam = true;
					} else {
						paramAssignments.put(entry.getKey(), paramDT.toString());
					}
				}
				
				if(hasNullParam) {
					// rewrite the whole parameter list between the parentheses
					int leftParenthesesOffset = 
							VerissimoAutofixEditsUtils.INSTANCE.getMatchingLeftParenthesesOffset(document, offsetToInsertAt, 0);
					if(leftParenthesesOffset == -1) {
						addError(new VerissimoAutofixError(hit, VerissimoAutofixErrorType.UNFIXABLE));
						continue;
					}
					
					leftParenthesesOffset += 1;
					
					for(RfField pm: paramFields) {
						// if it's local, only set in implementation
						if(pm.isLocalParameter()) {
							continue;
						}
						
						String expressionString = resolveFieldValue(pm, paramAssignments);
						if(expressionString == null) {
							textToInsert = null;
							break;
						}
						
						// Each parameter becomes ".NAME(value), ", so W resolved to 8 gives
						// ".W(8), ".
						textToInsert.append(".").append(pm.getName()).append("(").append(expressionString).append("), ");
					}
					
					if(textToInsert == null || textToInsert.toString().isEmpty()) {
						addError(new VerissimoAutofixError(hit, VerissimoAutofixErrorType.UNFIXABLE));
						continue;
					}
					
					// Drops the trailing ", " of the last item before the list contents are
					// replaced.
					textToInsert.removeLastChar().removeLastChar();
					addEdit(hit, file, new ReplaceEditParameters(this, leftParenthesesOffset, 
							offsetToInsertAt - leftParenthesesOffset, textToInsert.toString()));
					continue;
				} else {
					for(RfField pm: paramFields) {
						// if it's local, only set in implementation
						if(pm.isLocalParameter()) {
							continue;
						}
						
						// Only parameters without a named assignment get an entry; existing
						// assignments are left as written.
						if(namedParams.get(pm.getName()) == null) {
							String expressionString = resolveFieldValue(pm, paramAssignments);
							if(expressionString == null) {
								textToInsert = null;
								break;
							}
							
							textToInsert.append(".").append(pm.getName()).append("(").append(expressionString).append("), ");
						}
					}
					
					if(textToInsert == null || textToInsert.toString().isEmpty()) {
						addError(new VerissimoAutofixError(hit, VerissimoAutofixErrorType.UNFIXABLE));
						continue;
					}
					
					// add the missing named parameters after the existing ones
					textToInsert.removeLastChar().removeLastChar();
					textToInsert.append(", ");
					addEdit(hit, file, new InsertEditParameters(this, offsetToInsertAt, textToInsert.toString()));
					continue;
				}
			}
			
			// Only the positional path reaches this point; both named paths continue before it.
			if(textToInsert == null || textToInsert.toString().isEmpty()) {
				addError(new VerissimoAutofixError(hit, VerissimoAutofixErrorType.UNFIXABLE));
				continue;
			}
			
			// For example, values 8 and 16 give "8, 16, ", which is trimmed to "8, 16".
			textToInsert.removeLastChar().removeLastChar();
			
			EditParameters insertParameters;
			// Append mode inserts "#(8, 16)" after the type name. Otherwise the text replaces
			// everything between the "(" at firstParenthesesOffset and the ")" at
			// offsetToInsertAt, so existing positional values are rewritten as part of the full
			// list.
			if(appendParameter) {
				insertParameters = new InsertEditParameters(this, offsetToInsertAt, "#(" + textToInsert.toString() + ")");
			} else {
				insertParameters = 
						new ReplaceEditParameters(this, firstParenthesesOffset + 1, 
								offsetToInsertAt - firstParenthesesOffset - 1, textToInsert.toString());
			}

			addEdit(hit, file, insertParameters);
		}
	}

	/** Check the value of a parameter. */
	protected String resolveFieldValue(RfField param, Map<String, String> paramAssignments) {
		if(paramAssignments.containsKey(param.getName())) 
			return paramAssignments.get(param.getName());
		else
			return toExpressionString(param, paramAssignments, param.getInitialValueExpression());
	}
	
	/** Convert an expression to string. */
	private String toExpressionString(RfField param, Map<String, String> paramAssignments, IHidObject expression) {
		// Returns null for a missing or unhandled expression, which callers treat as unresolvable.
		if(expression == null)
			return null;

		// An implicit name that came from macro expansion is written back as a macro reference: a
		// backtick plus the last macro's name.
		if(expression instanceof RfHidImplicit) {
			if (((RfHidImplicit) expression).getReparseInfo()!=null)
				return "`"+((RfHidImplicit) expression).getReparseInfo().getLastReparseMacroName();
			return ((RfHidImplicit) expression).getName();
		}
		
		if((expression instanceof RfHidOperator) || 
				(expression instanceof RfHidAccessArgs)) {
			//resolve the parameter names with their assigned value
			Map<String, String> resolvedParams = new HashMap<>();
			// Compound expressions are printed as text, then each parameter reference inside is
			// replaced with its resolved value. The lookarounds match a name only when no word
			// character or "$" touches it, so "W" is replaced in "W*2" but not in "W2".
			// Pattern.quote and quoteReplacement keep names and values literal.
			String text = HidUtils.toNiceString(expression);
			collectParamValues(resolvedParams, param, paramAssignments, expression);
			for(Entry<String, String> e: resolvedParams.entrySet()) {
				text = text.replaceAll("(?<![\\w$])" + Pattern.quote(e.getKey()) + "(?![\\w$])", 
						Matcher.quoteReplacement(e.getValue()));
			}
			return text;
		}
		
		if(expression instanceof RfHid) {
			// A reference to something other than a field is printed as it stands.
			if(!(((RfHid) expression).getElement() instanceof RfField))
				return HidUtils.toNiceString(expression);
			
			RfField expressionField = (RfField)(((RfHid) expression).getElement());
			// A field in the same enclosing scope as the parameter resolves to its assigned value
			// or its own initial-value text; fields from other scopes are written with their full
			// name.
			if(expressionField.getEnclosingScope().equals(param.getEnclosingScope())) {
				if(paramAssignments.containsKey(expressionField.getName())) 
					return paramAssignments.get(expressionField.getName());
				else
					return expressionField.getInitialValue(false);
			}
			else
				return expressionField.getFullName();
		}
		
		return null;
	}
	
	/**
	 * Walks an expression tree and records, for each leaf reference, its printed form mapped to
	 * its resolved value. Operators are visited left operand first, then right operands; access
	 * arguments are visited in order; nodes that are not RfHid are ignored.
	 */
	private void collectParamValues(Map<String, String> params, RfField param, 
			Map<String, String> paramAssignments, IHidObject expr) {
		if(expr instanceof RfHidOperator) {
			RfHidOperator op = (RfHidOperator) expr;
			ListContainer<IHidObject> list = op.getRHValues();
			collectParamValues(params, param, paramAssignments, op.getLHValue());
			
			if(list==null) {
				return;
			}
			for(IHidObject obj: list) {
				collectParamValues(params, param, paramAssignments, obj);
			}
			return;
		} else if(expr instanceof RfHidAccessArgs) {
			RfHidAccessArgs access = (RfHidAccessArgs) expr;
			for(IHidObject obj: access.getArgumentValues()) {
				collectParamValues(params, param, paramAssignments, obj);
			}
			return;
		} else if(!(expr instanceof RfHid)) {
			return;
		}
		
		String value = toExpressionString(param, paramAssignments, expr);
		// Unresolvable leaves are left out, so their text stays unchanged in the substituted
		// expression.
		if(value == null) {
			return;
		}
		
		// putIfAbsent keeps the first value recorded for a reference that appears more than once.
		params.putIfAbsent(HidUtils.toNiceString(expr), value);
	}
	
}

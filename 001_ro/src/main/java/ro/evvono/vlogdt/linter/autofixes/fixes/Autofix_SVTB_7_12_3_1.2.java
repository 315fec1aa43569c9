/*
 * Gives every non-local parameter of a parameterized type reference an explicit value; for
 * example, a bare "C c;" can become "C#(8, 16) c;". applyHits finds the type reference in the text
 * and chooses one of four edits: insert a new #(...) list, replace an existing positional list,
 * append to a named list, or rewrite a named list. Each value comes from resolveValue, which uses
 * a value already chosen for that parameter if there is one. Otherwise it uses the parameter's
 * default expression, rendered by renderValue and collectReferencedValues with other parameters'
 * chosen values substituted in. If any single value can't be resolved, the whole hit is unfixable.
 */
package ro.evvono.vlogdt.linter.autofixes.fixes;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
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
	protected void applyHits(List<OVMComplianceCheckHit> hits, IFile file, IDocument doc) {
		if (hits != null && !hits.isEmpty()) {
			for (OVMComplianceCheckHit hit : hits) {
				VerissimoAutofixAdditionalInfo vt = hit.getAdditionalInfo();
				if (vt == null) {
					addError(new VerissimoAutofixError(hit, VerissimoAutofixErrorType.UNFIXABLE));
					continue;
				}
				if (!(vt.getElement() instanceof RfNamedElement)) {
					addError(new VerissimoAutofixError(hit, VerissimoAutofixErrorType.UNFIXABLE));
					continue;
				}
				// Parameters are looked up in the scope that encloses the flagged element, not in
				// the element itself.
				RfNamedElement scope = ((RfNamedElement) vt.getElement()).getEnclosingScope();
				if (!(vt.getExtraInfo() instanceof DataType)) {
					addError(new VerissimoAutofixError(hit, VerissimoAutofixErrorType.UNFIXABLE));
					continue;
				}

				DataType param = (DataType) vt.getExtraInfo();

				// The type's name; its length is used below to place a new list directly after the
				// name.
				String paramName = param.getType();

				List<RfField> params = LintUtils.getParameters(param, scope);
				if (params == null || params.isEmpty()) {
					addError(new VerissimoAutofixError(hit, VerissimoAutofixErrorType.UNFIXABLE));
					continue;
				}
				boolean simpleAddon = false;
				//check if offset is valid
				Integer fOff = param.getOffset();
				if (fOff == -1) {
					addError(new VerissimoAutofixError(hit, VerissimoAutofixErrorType.UNFIXABLE));
					continue;
				}

				int fileOff = fOff;
				int limit = doc.getLength();
				//get index of next ; or (

				fileOff = VerissimoAutofixEditsUtils.INSTANCE.getForwardOffsetFor(doc, ";", fileOff, limit, false);

				// Both searches are bounded by the ';' found above, so a '(' or '#' belonging to a
				// later statement is ignored; -1 means not found.
				int colSemi = VerissimoAutofixEditsUtils.INSTANCE.getForwardOffsetFor(doc, "(", fOff, fileOff, false);
				int colDiese = VerissimoAutofixEditsUtils.INSTANCE.getForwardOffsetFor(doc, "#", fOff, fileOff, false);

				if (colDiese != -1 && colDiese < fileOff) {
					//we have a parameter list and we have to replace it
					//I have "Class#(asd, asd)(...
					//we are in "Class#(asd, asd)

					if (colSemi != -1 && colSemi > colDiese && fileOff > colSemi) {
						// colSemi is decremented before the matching search, and the positional
						// replace edit later starts at colSemi + 1 and runs up to the matching
						// right parenthesis.
						colSemi--;
						int matchingRight = VerissimoAutofixEditsUtils.INSTANCE.getMatchingRightParenthesesOffset(doc, colSemi, doc.getLength());

						//we are in Class#(asd, asd)"("
						if (matchingRight != -1) {
							// From here on, fileOff marks the end of the existing parameter list
							// instead of the ';'.
							fileOff = matchingRight;
						} else {
							//we don't have a valid parameter list
							addError(new VerissimoAutofixError(hit, VerissimoAutofixErrorType.UNFIXABLE));
							continue;
						}
					} else {
						//we don't have a valid parameter list
						addError(new VerissimoAutofixError(hit, VerissimoAutofixErrorType.UNFIXABLE));
						continue;
					}
				} else {
					//we don't have a parameter list so we have to add one
					simpleAddon = true;
					//I have Class"("

					fileOff = fOff + paramName.length();
				}
				int offset = fileOff;

				DVTStringBuilder info = new DVTStringBuilder();


				DataType extensiveParam = param;
				// When inner-class info is present, assignments are read from its last entry
				// rather than from the outer type.
				if (extensiveParam.getInnerClassesInfo() != null && !extensiveParam.getInnerClassesInfo().isEmpty()) {
					extensiveParam = (DataType) extensiveParam.getInnerClassesInfo().get(extensiveParam.getInnerClassesInfo().size() - 1);
				}

				List<DataType> assignedOrder = extensiveParam.getOrderedParamAssignments();
				Map<String, ArgInfo> assignedNamed = extensiveParam.getNamedParamAssignments();
				// Maps each parameter name to the text already chosen for it; resolveValue checks
				// this map first.
				Map<String, String> assignedNames = new HashMap<>();

				// This condition holds only when there is no positional list and a named map
				// exists, so this branch handles named assignments such as #(.W(8)).
				if (assignedOrder == null && (assignedOrder != null || assignedNamed != null)) {
					boolean cont = false;
					if (assignedNamed == null || assignedNamed.isEmpty()) {
						addError(new VerissimoAutofixError(hit, VerissimoAutofixErrorType.UNFIXABLE));
						continue;

					}

					//we ensure that they are assigned
					for (Map.Entry<String, ArgInfo> e : assignedNamed.entrySet()) {
						// A named assignment whose value type is unknown is left out of the map
						// and sets cont.
						DataType t = e.getValue().getDataType();
						if (t == null) {
							//we don't know the value
							cont = true;
							continue;
						}
						assignedNames.put(e.getKey(), t.toString());
					}
					// If any named value is unknown, the whole list is rebuilt: every non-local
					// parameter is written as .name(value) between the opening parenthesis and
					// fileOff, replacing the old contents.
					if (cont) {
						//we identify the parameters that should be after
						offset = VerissimoAutofixEditsUtils.INSTANCE.getMatchingLeftParenthesesOffset(doc, fileOff, 0);
						if (offset == -1) {
							addError(new VerissimoAutofixError(hit, VerissimoAutofixErrorType.UNFIXABLE));
							continue;

						}
						offset++;

						for (RfField p : params) {
							if (p.isLocalParameter()) {
								continue;
							}


							String value = resolveValue(p, assignedNames);
							if (value == null) {
								info = null;
								break;
							}
							info.append10(".").append10(p.getName()).append10("(").append10(value).append10(")").append10(", ");
						}
						if (info == null || info.toString().isEmpty()) {
							addError(new VerissimoAutofixError(hit, VerissimoAutofixErrorType.UNFIXABLE));
							continue;

						}
						// The two removeLastChar calls strip the trailing ", " left by the loop.
						info.removeLastChar().removeLastChar();
						addEdit(hit, file, new ReplaceEditParameters(this, offset, fileOff - offset, info.toString()));

						continue;
					}

					// When all named values are known, only the non-local parameters missing from
					// the named map are added, each written as .name(value).
					for (RfField p : params) {
						if (p.isLocalParameter()) {
							continue;
						}

						if (assignedNamed.get(p.getName()) != null) {
							continue;
						}

						String value = resolveValue(p, assignedNames);
						if (value == null) {
							info = null;
							break;
						}
						info.append10(".").append10(p.getName()).append10("(").append10(value).append10(")").append10(", ");
					}

					if (info == null || info.toString().isEmpty()) {
						addError(new VerissimoAutofixError(hit, VerissimoAutofixErrorType.UNFIXABLE));
						continue;

					}
					info.removeLastChar().removeLastChar();
					// The leading ", " separates the new entries from the last existing one, which
					// ends at fileOff.
					info.prepend(", ");
					addEdit(hit, file, new InsertEditParameters(this, fileOff, info.toString()));

					continue;

				} else if (assignedOrder == null || (assignedOrder.size() == 1 && assignedOrder.get(0).getType() == null)) {
					//no parameter is assigned by position
					assignedOrder = new ArrayList<>();
				}

				//we put the order assignments in the map
				for (int i = 0; i < assignedOrder.size(); i++) {
					// Position i is paired with params.get(i), and local parameters count toward
					// i; entries whose type is null or empty are treated as unassigned.
					DataType dt = assignedOrder.get(i);
					if (dt.getType() != null && !dt.getType().isEmpty()) {
						assignedNames.put(params.get(i).getName(), dt.toString());
					}
				}

				// Each value is stored in assignedNames as soon as it is resolved, so a later
				// default that refers to an earlier parameter uses that value. Example: W assigned
				// 16 and D defaulting to W*2 gives "16, 16*2" when the expression prints as W*2.
				for (int i = 0; i < params.size(); i++) {
					if (!params.get(i).isLocalParameter()) {
						String value = resolveValue(params.get(i), assignedNames);
						if (value == null) {
							info = null;
							break;
						}
						info.append10(value).append10(", ");
						assignedNames.put(params.get(i).getName(), value);
					}
				}

				// Empty text means there were no non-local parameters, which is also reported as
				// unfixable.
				if (info == null || info.toString().isEmpty()) {
					addError(new VerissimoAutofixError(hit, VerissimoAutofixErrorType.UNFIXABLE));
					continue;

				}
				info.removeLastChar().removeLastChar();
				EditParameters p;
				// A new list is wrapped as #(...) and inserted after the type name; an existing
				// positional list has its contents replaced.
				if (simpleAddon) {
					//we put parantheses around
					info.prepend("#(").append10(")");

					p = new InsertEditParameters(this, offset, info.toString());
				} else {
					p = new ReplaceEditParameters(this, colSemi + 1, fileOff - (colSemi + 1), info.toString());
				}
				addEdit(hit, file, p);
			}
		}
	}

	/**
	 * Returns the value already chosen in map for this parameter's name if there is one; otherwise
	 * returns its default expression rendered by renderValue. A null result means the value could
	 * not be resolved.
	 */
	protected String resolveValue(RfField base, Map<String, String> map) {
		if (map.containsKey(base.getName())) {
			return map.get(base.getName());
		}

		return renderValue(base, map, base.getInitialValueExpression());
	}

	/**
	 * Renders a default-value expression as source text, returning null for a missing object or
	 * for one that is not an RfHid or a handled operator or argument form.
	 */
	private String renderValue(RfField base, Map<String, String> map, IHidObject object) {
		if (object == null) {
			return null;
		}

		// An implicit value that comes from a macro renders as a backtick followed by the last
		// macro's name; otherwise it renders as the implicit's own name.
		if (object instanceof RfHidImplicit) {
			if (((RfHidImplicit) object).getReparseInfo() != null) {
				//we didn't know the value so we do the best we can....
				return "`" + ((RfHidImplicit) object).getReparseInfo().getLastReparseMacroName();
			}
			return ((RfHidImplicit) object).getName();

		} else if (object instanceof RfHidOperator || object instanceof RfHidAccessArgs) {
			//let's hope this doesn't go in an infinite recursive loop
			Map<String, String> rep = new HashMap<>();
			// A compound expression is printed whole, and then each identifier it refers to has
			// its printed form swapped for that identifier's rendered value.
			String ow = HidUtils.toNiceString(object);

			collectReferencedValues(rep, base, map, object);

			for (Map.Entry<String, String> e : rep.entrySet()) {
				// The lookarounds match whole identifiers only, so W is not replaced inside W2 or
				// $W, and quoteReplacement keeps any '$' or '\' in a value literal.
				ow = ow.replaceAll("(?<![\\w$])" + Pattern.quote(e.getKey()) + "(?![\\w$])", Matcher.quoteReplacement(e.getValue()));
			}

			return ow;
		}

		if (!(object instanceof RfHid)) {
			return null;
		}

		// A reference to anything other than a field is kept as printed.
		if (!(((RfHid) object).getElement() instanceof RfField)) {
			return HidUtils.toNiceString(object);

		}

		RfField hfield = (RfField) ((RfHid) object).getElement();
		// A field from another scope is written by its full name. A field of the same scope uses
		// its chosen value, or failing that its initial value text.
		if (!hfield.getEnclosingScope().equals(base.getEnclosingScope())) {
			return hfield.getFullName();
		} else if (map.containsKey(hfield.getName())) {
			return map.get(hfield.getName());
		}

		return hfield.getInitialValue(false);
	}

	/**
	 * Walks operators (left operand first, then right operands) and access arguments down to their
	 * RfHid leaves, mapping each leaf's printed form to its rendered value. putIfAbsent keeps the
	 * first rendering of a repeated name, and leaves that render to null are skipped.
	 */
	private void collectReferencedValues(Map<String, String> rs, RfField base, Map<String, String> map, IHidObject object) {
		if (object instanceof RfHidOperator) {
			ListContainer<IHidObject> oh = ((RfHidOperator) object).getRHValues();
			collectReferencedValues(rs, base, map, ((RfHidOperator) object).getLHValue());
			if (oh == null) {
				return;
			}

			for (IHidObject v : oh) {
				collectReferencedValues(rs, base, map, v);
			}

			return;
		}

		if (object instanceof RfHidAccessArgs) {
			for (IHidObject o : ((RfHidAccessArgs) object).getArgumentValues()) {
				collectReferencedValues(rs, base, map, o);
			}

			return;
		}

		if (!(object instanceof RfHid)) {
			return;
		}

		String val = renderValue(base, map, object);
		if (val == null) {
			return;
		}

		rs.putIfAbsent(HidUtils.toNiceString(object), val);
	}
}

/*
 * Lints object creations in which a class-typed field, or an element of an array of such objects,
 * is assigned a constructor call, and checks that the constructor's argument found by the "name"
 * prefix is the field's own name as a string literal. A FormatStringVisitor first walks the
 * project and groups assignment operators by file. checkCreatedInstanceNames then filters each
 * operator by field, owning class and constructor shape, and resolves the name argument. That
 * argument may be a literal, a concatenation of literals, a $sformatf/$psprintf call, or a
 * variable traced back to its last assignment or call. matchesInstanceName and
 * matchesFormattedName do the string matching, and each failure becomes a hit with autofix data.
 */
package ro.evvono.vlogdt.linter.guidelines;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import ro.evvono.dvt.model.reflection.IRfAssociatedTypeElement;
import ro.evvono.dvt.model.reflection.IRfDefElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.HidAccess;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperator;
import ro.evvono.dvt.model.reflection.semantic.extension.HidUtils;
import ro.evvono.dvt.model.reflection.semantic.extension.IHid;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.util.MethodCall;
import ro.evvono.dvt.model.reflection.util.MethodCallUtils;
import ro.evvono.dvt.optimized.collections.ListContainer;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMComplianceCheck;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.linter.autofixes.VerissimoAutofixAdditionalInfo;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameter;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameterRequired;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameterType;
import ro.evvono.vlogdt.linter.utils.LintUtils;
import ro.evvono.vlogdt.linter.utils.LintUtilsConstants;
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfDefElement;
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfFileDef;
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.RfListType;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.RfTypesResolver;
import ro.evvono.vlogdt.model.reflection.predefined.RfPredefinedFunction;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidAccess;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidAccessArgs;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidImplicit;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidOperator;

/**
 * Base class for the creation-name checks. Subclasses call checkCreations or
 * checkCreatedInstanceNames, and the three annotated fields are configured as check parameters.
 */
public abstract class AbstractCreatedInstanceNameCheck extends OVMComplianceCheck {
	private static final String identifierPlaceholder = "$identifier";
	private static final String indexPlaceholder = "$index";
	/**
	 * Matches a '%' followed by optional digits and one letter other than l, m, L or M. It
	 * replaces $index when an array name pattern is turned into a regex.
	 */
	private static final String formatSpecifierRegex = "%[0-9]*[a-kn-zA-KN-Z]";
	/**
	 * The placeholder is quoted so that its '$' is taken literally rather than as an end anchor.
	 */
	private static final Pattern indexPlaceholderPattern = Pattern.compile(Pattern.quote(indexPlaceholder));
	
	@CheckParameter(name = "allowedPrintFunctions", description = "Comma separated list of allowed print functions."
			+ "When instantiating arrays, the name may be obtained by adding the index to the instance name using an 'allowedPrintFunction'.", type = CheckParameterType.CSL_STRING, required = CheckParameterRequired.OPTIONAL, defaultValue = "$psprintf,$sformatf")
	private HashSet<String> allowedPrintFunctions;

	@CheckParameter(name = "skipAssociativeArrayFields", description = "When true, associative array fields are skiped.", type = CheckParameterType.BOOLEAN, required = CheckParameterRequired.OPTIONAL, defaultValue = "false")
	private boolean skipAssociativeArrayFields;
	
	@CheckParameter(name = "arrayNamePattern", description = "Comma separated list patterns for the array element creation name. The patterns must contain " + identifierPlaceholder + " and " + indexPlaceholder + ".\n"
			+ "Example:\n" + identifierPlaceholder + "_" +  indexPlaceholder + "\n", type = CheckParameterType.CSL_STRING, required = CheckParameterRequired.OPTIONAL, defaultValue = "")
	private Set<String> arrayNamePatterns;
	
	protected AbstractCreatedInstanceNameCheck(OVMProject project, OVMComplianceCategory category) {
		super(project, category);
	}
	
	@Override
	public void validateParameters() {
		super.validateParameters();
		
		if (arrayNamePatterns != null && !arrayNamePatterns.isEmpty()) {
			for (String arrayNamePattern : arrayNamePatterns) {
				if (!arrayNamePattern.contains(identifierPlaceholder)) {
					addConfigError("Invalid value: " + arrayNamePattern + " for 'arrayNamePattern' parameter because it does not contain '" + identifierPlaceholder + "'!", true);
					return;
				}
				if (!arrayNamePattern.contains(indexPlaceholder)) {
					addConfigError("Invalid value: " + arrayNamePattern + " for 'arrayNamePattern' parameter because it does not contain '" + indexPlaceholder + "'!", true);
					return;
				}
				try {
					arrayNamePattern.replace(identifierPlaceholder, "\\w+");
					Pattern.compile(DVTStringUtil.replaceAll2(indexPlaceholderPattern, (CharSequence) arrayNamePattern, "\\w+"));
				} catch (PatternSyntaxException e) {
					addConfigError("Invalid value: " + arrayNamePattern + " for 'arrayNamePattern' parameter because it is not a valid regex!", true);
					return;
				}
			}
		}
	}

	/**
	 * Doubled single quotes make MessageFormat print literal quotes. For field "env" it yields
	 * "The creation of 'env' does not use the {1} instance name!".
	 */
	private static final String creationMessageFormat = "The creation of ''{0}'' does not use the {1} instance name!";

	/**
	 * Simplest entry point: any class is allowed, fields are not filtered, child accesses are
	 * included, there is no name pattern and concatenated names are always reported.
	 */
	protected void checkCreations(Map<String, RfClass> allowedClasses, final String instanceKind) {
		checkCreatedInstanceNames(allowedClasses, null, null, instanceKind, false, null, false);
	}
	
	/**
	 * @param allowedClasses
	 *            the allowed classes for checking the instance. Can be 'null'.
	 * @param classes
	 *            if not 'null' only the class allocations found in these
	 *            classes are taken into account.
	 * @param excludedFields
	 *            a set of field names that will be ignored. Can be 'null'.
	 * @param instanceKind
	 *            the kind of instance name mentioned in the reported message
	 * @param ignoreChildren
	 *            when 'true' fields accessed through a parent access are
	 *            ignored
	 * @param namePattern
	 *            if not empty, the pattern the formatted part of the name
	 *            must match. Can be 'null'.
	 * @param allowConcatenation
	 *            when 'true' names built by concatenating literals are
	 *            checked instead of being reported
	 */
	protected void checkCreatedInstanceNames(final Map<String, RfClass> allowedClasses, final Map<String, RfClass> classes, final Set<String> excludedFields,
			final String instanceKind, final boolean ignoreChildren, Pattern namePattern, boolean allowConcatenation) {
		// The visitor collects, for the whole project, the assignment operators per file and the
		// field behind each operator whose left side is implicit.
		FormatStringVisitor visitor = new FormatStringVisitor(project, this);
		project.getRfProject().visitHidObject(null, visitor);

		Map<ParserPath, List<RfHidOperator>> ops = visitor.getOperatorsByPath();
		Map<RfHidOperator, RfField> fieldByOperator = visitor.getFieldByOperator();
		
		Iterator<Map.Entry<ParserPath, List<RfHidOperator>>> iterator = ops.entrySet().iterator();

		while (iterator.hasNext()) {
			Map.Entry<ParserPath, List<RfHidOperator>> entry = iterator.next();
			// Called once per file, so a long run can stop between files.
			checkTimeout();
			ParserPath path = entry.getKey();

			// Waived files are skipped whole, before their file definition is loaded.
			if (project.getProjectWaivers().isPathWaived(path, this)) {
				continue;
			}

			project.getRfProject().getFile(path);
			List<RfHidOperator> operators = entry.getValue();
			RfFileDef fileDef = project.getRfProject().getFileDefUsingParserPath(path);

			for (RfHidOperator op : operators) {
				// Number of index selects on the left side. It picks the regex used for the name,
				// e.g. 2 expects a name like "f[0][1]".
				int noOfSelects = 0;
				IRfScopeElement scope = fileDef.getScope(op.getOffset());
				
				IHidObject lhValue = op.getLHValue();
				// For an indexed access such as f[i], the select count is kept and the check
				// continues on the base identifier f.
				if (lhValue instanceof RfHidAccess) {
					noOfSelects = ((RfHidAccess) lhValue).getSelects().size();
					lhValue = ((RfHidAccess) lhValue).getParentHid();
				}
				if (!(lhValue instanceof RfHid) && !(lhValue instanceof RfHidImplicit)) {
					continue;
				}

				IRfNamedElement field = null;
				
				if (lhValue instanceof RfHid) {
					if (ignoreChildren) {
						// With ignoreChildren, a field reached through another object (a parent
						// access) is not checked.
						if (((RfHid) lhValue).getParentAccess() != null) {
							continue;
						}
					}
					field = ((RfHid) lhValue).getElement();
				}
				
				if (lhValue instanceof RfHidImplicit) {
					// An implicit left side has no element of its own, so the field comes from the
					// visitor's map. Its unpacked dimensions then act as the select count.
					field = fieldByOperator.get(op);
					if (field != null && ((RfField) field).getDataType() != null && ((RfField) field).getDataType().getUnpackedDimension() != null) {
						noOfSelects = ((RfField) field).getDataType().getUnpackedDimension().size();
					}
				}
				
				if (!(field instanceof RfField)) {
					continue;
				}

				if (excludedFields != null && excludedFields.contains(field.getName())) {
					continue;
				}

				RfNamedElement owningClass = ((RfField) field).getEnclosingScope();

				// The field must be declared in a class and, when a class filter is given, that
				// class's full name must be a key of it.
				if (owningClass != null && owningClass instanceof RfClass && (classes == null || classes.containsKey(((RfClass) owningClass)
						.getFullName()))) {
					RfNamedElement associatedType = LintUtils.resolveAssociatedElement((IRfAssociatedTypeElement) field);
					if (associatedType != null) {
						RfClass cls = null;

						// A class-typed field uses its class directly, a list-typed field uses the
						// class of its elements, and any other type is skipped.
						if (associatedType instanceof RfClass) {
							cls = (RfClass) associatedType;
						} else if (associatedType instanceof RfListType) {
							cls = LintUtils.getClassOfField((RfField) field);
						} else {
							continue;
						}

						if (cls == null) {
							continue;
						}
						if (allowedClasses != null && !allowedClasses.containsKey(cls.getFullName())) {
							continue;
						}
						if (skipAssociativeArrayFields && ((RfField) field).isAssociativeArray()) {
							continue;
						}

						// Classes without a matching constructor take no name argument, so they
						// cannot be checked.
						List<RfFunction> decls = cls.getConstructorsWithPrefix("new", 1, 2,
								IRfNamedElement.AccessModifier.SHOW_PRIVATE);
						if (decls == null || decls.isEmpty()) {
							continue;
						}

						boolean foundPrefix = false;

						// At least one constructor must declare an argument whose name starts with
						// "name"; otherwise the creation is ignored.
						for (RfFunction decl : decls) {
							List<RfField> arg = decl.getArgumentsWithPrefix("name", 1);

							if (arg != null && !arg.isEmpty()) {
								foundPrefix = true;

								break;
							}
						}

						if (!foundPrefix) {
							continue;
						}

						IHidObject firstVal = op.getRHValues().get(0);

						// A right side that is an access of dynamic-array type is not treated as
						// an object creation.
						if (HidUtils.isHidAccess(firstVal) && RfListType.isDynamicArray(((HidAccess) firstVal).getAssociatedType())) {
							continue;
						}

						MethodCall call = null;

						// The call comes either from an access with arguments, or from a bare
						// identifier that resolves to a function, i.e. a call written without
						// parentheses.
						if (firstVal instanceof RfHidAccessArgs) {
							call = ((RfHidAccessArgs) firstVal).getMethodCall();
						}

						if (firstVal instanceof RfHid) {
							IRfNamedElement method = ((RfHid) firstVal).getElement();
							
							if (method instanceof RfFunction) {
								call = MethodCallUtils.getMethodCall(firstVal, method, null, null, false, null);
							}
						}

						// If no function call is resolved, the else branch at the end reports the
						// assignment.
						if (call != null && call.method instanceof RfFunction) {
							// A predefined new reached through a parent access whose type is not a
							// class is skipped.
							if (firstVal instanceof RfHid && call.method.getName().equals("new") && ((RfHid) firstVal).getElement() instanceof RfPredefinedFunction) {
								HidAccess parentAccess = ((RfHid) firstVal).getParentAccess();
								if (parentAccess instanceof RfHidAccess && !(parentAccess.getAssociatedType() instanceof RfClass)) {
									continue;
								}
							}
							
							// No argument values means the constructor was called without a name,
							// which is reported.
							if (call.argumentValuesMap == null || call.argumentValuesMap.isEmpty()) {
								addHit(path, op.getOccurrence(),
										MessageFormat.format(creationMessageFormat, ((RfField) field).getName(), instanceKind),
										new VerissimoAutofixAdditionalInfo(field, op));

								continue;
							}
							
							// The raw expression of the name argument is looked up first so that
							// concatenations can be told apart from resolved values.
							RfField argField = ((RfFunction) call.method).getArgumentWithPrefix("name", 1);
							IHidObject argumentValue = call.argumentValuesMapRaw.get(argField);
							
							if (HidUtils.isOperator(argumentValue) && ((HidOperator) argumentValue).isVLOGConcatenation(true)) {
								if (!allowConcatenation) {
									addHit(path, op.getOccurrence(),
											MessageFormat.format(creationMessageFormat, ((RfField) field).getName(), instanceKind),
											new VerissimoAutofixAdditionalInfo(field, op));
									continue;
								}
								// if the concatenated name is only literals we can check if the concatenation is ok
								ListContainer<IHidObject> concatenationElements = ((HidOperator) argumentValue).getRHValues();
								// An empty concatenation is skipped without a hit.
								if (concatenationElements == null || concatenationElements.isEmpty()) {
									continue;
								}
								String concatenatedName = "\"";
								boolean onlyLiterals = true;
								for (IHidObject expression : concatenationElements) {
									if (!(expression instanceof RfHidImplicit)) {
										onlyLiterals = false;
										break;
									}
									String name = ((RfHidImplicit) expression).getName();
									if (name.startsWith("\"")) {
										name = name.substring(1);
									}
									if (name.endsWith("\"")) {
										name = name.substring(0, name.length() - 1);
									}
									concatenatedName = name + concatenatedName;
								}
								
								if (!onlyLiterals) {
									addHit(path, op.getOccurrence(),
											MessageFormat.format(creationMessageFormat, ((RfField) field).getName(), instanceKind),
											new VerissimoAutofixAdditionalInfo(field, op));
									continue;
								}
								if (!matchesInstanceName("\"" + concatenatedName, field.getName(), noOfSelects, null, namePattern)) {
									addHit(path, op.getOccurrence(),
											MessageFormat.format(creationMessageFormat, ((RfField) field).getName(), instanceKind),
											new VerissimoAutofixAdditionalInfo(field, op));
								}
								continue;
							}
							
							// These are the resolved values of the name argument; an empty set
							// means the name could not be determined and is reported.
							Set<IHid> values1 = call.argumentValuesMap.get(argField);

							if (values1 == null || values1.isEmpty()) {
								addHit(path, op.getOccurrence(),
										MessageFormat.format(creationMessageFormat, ((RfField) field).getName(), instanceKind),
										new VerissimoAutofixAdditionalInfo(field, op));

								continue;
							}

							boolean foundMatch = false;

							for (IHid hid : values1) {
								// A literal only sets the flag and the loop goes on. It is enough
								// for one of the values to match.
								if (hid instanceof RfHidImplicit) {
									if (matchesInstanceName(hid.getName(), field.getName(), noOfSelects, null, namePattern)) {
										foundMatch = true;
									}
								} else if (hid instanceof RfHid) {
									if (hid.getElement() instanceof RfPredefinedFunction) {
										// For an allowed print function, the second value is taken
										// as the format string and the remaining values as its
										// arguments. A match ends the loop, and a mismatch is
										// reported.
										if ((hid.getElement().getName().equals("$sformatf") || hid.getElement().getName().equals("$psprintf")) && allowedPrintFunctions.contains(hid.getElement().getName())) {
											Iterator<IHid> valueIterator = values1.iterator();
											valueIterator.next();
											IHid printArg = valueIterator.next();
											ArrayList<IHid> otherArgs = new ArrayList<>();
											while (valueIterator.hasNext()) {
												otherArgs.add(valueIterator.next());
											}
											foundMatch = matchesInstanceName(printArg.getName(), field.getName(), noOfSelects, otherArgs, namePattern);
											if (foundMatch) {
												break;
											}
											addHit(path, op.getOccurrence(),
													MessageFormat.format(creationMessageFormat, ((RfField) field).getName(), instanceKind),
													new VerissimoAutofixAdditionalInfo(field, op));
											break;
										}
										// A predefined function other than an allowed print
										// function cannot be checked and is reported.
										addHit(path, op.getOccurrence(),
												MessageFormat.format(creationMessageFormat, ((RfField) field).getName(), instanceKind),
												new VerissimoAutofixAdditionalInfo(field, op));
										break;
									}
									// A variable passed as the name: the code finds the scope of
									// the assignment and the scope that declares the variable,
									// then searches for the variable's last modification or call.
									if (hid.getElement() instanceof RfField) {
										IRfScopeElement namedElement = fileDef.getScope(op.getOccurrence().getOffset());
										if (! (namedElement instanceof RfDefElement)) {
											break;
										}
										namedElement = ((RfDefElement) namedElement).getNamedElement();
										if (namedElement == null) {
											break;
										}
										IRfDefElement deleClass = hid.getElement().getDeclaration();
										if (! (deleClass instanceof RfDefElement)) {
											break;
										}
										RfNamedElement declaringScope = ((RfDefElement) deleClass).getNamedElement().getEnclosingScope();
										if (declaringScope == null) {
											break;
										}
										FoundModification fm = new FoundModification((RfField)hid.getElement(), op.getOccurrence());
										// FoundModification is run on each enclosing scope, moving
										// outward. The search stops at the first scope with a
										// result, at the variable's declaring scope, or when no
										// enclosing scope is left.
										while (namedElement instanceof RfNamedElement && ((RfNamedElement) namedElement).getHidHolder() != null) {
											((RfNamedElement) namedElement).getHidHolder().visitHidObject(null, fm);
											if (fm.getLastModification() != null || fm.getLastCall() != null) {
												break;
											}
											if (namedElement.equals(declaringScope)) {
												break;
											}
											namedElement = namedElement.getEnclosingScope();
											if (namedElement == null) { 
												break;
											}
										}
										/* if both are found, we get the one found latest in the scope */
										RfHidOperator lastModification = fm.getLastModification();
										MethodCall lastCall = fm.getLastCall();
										
										// When both are found, the one with the higher offset
										// wins. On equal offsets the modification is kept.
										if (lastModification != null && lastCall != null) {
											if (lastModification.getOccurrence().getOffset() < lastCall.occurrence.getOffset()) {
												lastModification = null;
											} else {
												lastCall = null;
											}
										}
										
										if (lastModification != null) {
											// Only the first right-hand value of the modification
											// is inspected. It is either a literal, or a call
											// whose literal arguments are tried.
											IHidObject argument = lastModification.getRHValues().get(0);
											if (argument instanceof RfHidImplicit) {
												if (matchesInstanceName(((RfHidImplicit) argument).getName(), field.getName(), noOfSelects, null, namePattern)) {
													foundMatch = true;
													break;
												}
											} else if (argument instanceof RfHidAccessArgs) {
												foundMatch = matchesCallArgument(((RfHidAccessArgs) argument).getMethodCall(), (RfField)field, noOfSelects, namePattern);
											}
										} else if (lastCall != null) {
											foundMatch = matchesCallArgument(lastCall, (RfField)field, noOfSelects, namePattern);
										}
									}
								} else {
									// Values that are neither literal nor identifier are ignored
									// and do not count as a match.
									continue;
								}
							}

							if (!foundMatch) {
								addHit(path, op.getOccurrence(),
										MessageFormat.format(creationMessageFormat, ((RfField) field).getName(), instanceKind),
										new VerissimoAutofixAdditionalInfo(field, op));
							}
						} else {
							addHit(path, op.getOccurrence(),
									MessageFormat.format(creationMessageFormat, ((RfField) field).getName(), instanceKind),
									new VerissimoAutofixAdditionalInfo(field, op));
						}
					}
				}
			}
		}
	}

	/**
	 * Returns true as soon as any literal argument of the call matches the field name. Non-literal
	 * arguments are not inspected, and a call with no arguments gives false.
	 */
	private boolean matchesCallArgument(MethodCall call, RfField field, int noOfSelects, Pattern namePattern) {
		if (call.argumentValuesMapRaw == null || call.argumentValuesMapRaw.isEmpty()) {
			return false;
		}
		for (Map.Entry<?, IHidObject> arg : call.argumentValuesMapRaw.entrySet()) {
			if (arg.getValue() instanceof RfHidImplicit) {
				boolean matches = matchesInstanceName(((RfHidImplicit) arg.getValue()).getName(), field.getName(), noOfSelects, null, namePattern);
				
				if (matches) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * The default regexes expect the quoted literal to be exactly the field name. With 1 select,
	 * field "agents" accepts "agents[0]" in quotes, and the bracket contents may be anything
	 * except ']'.
	 */
	private boolean matchesInstanceName(String hidName, String fieldName, int selects, ArrayList<IHid> otherArgs, Pattern namePattern) {
		String regex = "^\"" + fieldName + "\"$";
		String prefixRegex = "\"" + fieldName;
		String suffixRegex = "\"";
		int endSuffixCharacter = '"';
		if (selects != 0) {
			regex = "^\"" + fieldName + "(\\[[^\\]]*\\])" + "{" + selects + "}" + "\"$";
			prefixRegex = "\"" + fieldName;
			suffixRegex = "(\\[[^\\]]*\\])" + "{" + selects + "}" + "\"$";
			endSuffixCharacter = '[';
		}
		
		// With a name pattern, the text between the field name and the closing quote (or the first
		// '[' when there are selects) must satisfy the pattern. For "env_%0d" in quotes and field
		// env, the prefix has length 4 and the format becomes "_%0d".
		if (namePattern != null && namePattern.pattern() != null && !namePattern.pattern().isEmpty()) {
			if (hidName.matches(prefixRegex + ".*" + suffixRegex)) {
				String format = hidName.substring(prefixRegex.length(), hidName.indexOf(endSuffixCharacter, prefixRegex.length()));
				return matchesFormattedName(format, namePattern, otherArgs); 
			}
			return false;
		}
		
		// Array patterns are used instead of the bracket regex. For pattern $identifier_$index and
		// field agents, the literal "agents_%0d" in quotes matches.
		if (selects != 0 && !arrayNamePatterns.isEmpty()) {
			boolean found = false;
			for (String namePatternStr : arrayNamePatterns) {
				Pattern pattern;
				try {
					String adjustedPatternStr = namePatternStr.replace(identifierPlaceholder, fieldName);
					adjustedPatternStr = DVTStringUtil.replaceAll2(indexPlaceholderPattern, (CharSequence) adjustedPatternStr, formatSpecifierRegex);
					pattern = Pattern.compile("\"" + adjustedPatternStr + "\"");
				} catch (PatternSyntaxException e) {
					// A pattern that fails to compile here is reported and counts as no match. The
					// remaining patterns are not tried.
					addConfigError("Invalid value: " + namePatternStr + " for 'arrayNamePattern' parameter because it is not a valid regex!", false);
					return false;
				}
				if (pattern.matcher(hidName).matches()) {
					found = true;
					break;
				}
			}
			return found;
		}
		
		return hidName.matches(regex);
	}

	private boolean matchesFormattedName(String format, Pattern namePattern, ArrayList<IHid> args) {
		// An empty format means the literal is exactly the field name (plus selects), which is
		// always accepted.
		if (format == null || format.isEmpty()) {
			return true;
		}
		
		if (namePattern == null || namePattern.pattern() == null || namePattern.pattern().isEmpty()) {
			return false;
		}
		
		// Without arguments, the raw format text, specifiers included, must match the pattern.
		if (args == null || args.isEmpty()) {
			return format.matches(namePattern.pattern());
		}
		
		int curArg = 0;
		StringBuilder fullNameFormatBuilder = new StringBuilder();
		// Each '%' specifier is replaced by the next argument. A literal argument is inserted
		// without its quotes, and a non-literal one keeps the specifier text. A specifier runs up
		// to the first character in FORMAT_SPECIFIERS, or to the end of the format if there is
		// none.
		for (int i = 0; i < format.length(); i++) {
			char c = format.charAt(i);
			if (c == '%') {
				StringBuilder specifier = new StringBuilder("%");
				for (int j = i + 1; j < format.length(); j++) {
					specifier.append(format.charAt(j));
					if (LintUtilsConstants.FORMAT_SPECIFIERS.contains(format.charAt(j))) {
						break;
					}
				}
				// More specifiers than arguments fails the match.
				if (curArg >= args.size()) {
					// all args must be known to match the pattern
					return false;
				}
				IHid arg = args.get(curArg);
				if (arg instanceof RfHidImplicit) {
					String curArgFmt = ((RfHidImplicit) arg).getName();
					if (curArgFmt.startsWith("\"")) {
						curArgFmt = curArgFmt.substring(1);
					}
					if (curArgFmt.endsWith("\"")) {
						curArgFmt = curArgFmt.substring(0, curArgFmt.length() - 1);
					}
					fullNameFormatBuilder.append(curArgFmt);
				} else {
					fullNameFormatBuilder.append(specifier);
				}
				curArg++;
				// Moves past the whole specifier; the loop's own increment covers the final
				// character.
				i += specifier.length() - 1;
			} else {
				fullNameFormatBuilder.append(c);
			}
		}
		String fullNameFormat = fullNameFormatBuilder.toString();
		// The rebuilt name must match the pattern in full, since String.matches anchors both ends.
		return fullNameFormat.matches(namePattern.pattern());
	}
}

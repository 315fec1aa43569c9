/*
 * Reports badly formatted packed and unpacked array dimensions in SystemVerilog declarations by
 * pairing the reflection model with a character scan of each source file. A definition visitor
 * first collects, per source file, the fields, ports, instances, function return types and,
 * optionally, typedefs whose types carry dimensions. It skips waived files, implicit fields, enum
 * members, modport ports, parameters and non-ANSI list-of-ports entries. runCheck then reads each
 * collected file once, moves each element's start offset onto its identifier, and inspects the
 * text after it for unpacked dimensions and before it for packed dimensions. Each failed check
 * becomes a hit carrying autofix information.
 */
package ro.evvono.vlogdt.linter.svtb;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfPortElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMComplianceCheck;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.linter.autofixes.VerissimoAutofixAdditionalInfo;
import ro.evvono.vlogdt.linter.autofixes.fixes.Autofix_SVTB_1_1_12;
import ro.evvono.vlogdt.linter.base.annotations.CheckAutofix;
import ro.evvono.vlogdt.linter.base.annotations.CheckDescription;
import ro.evvono.vlogdt.linter.base.annotations.CheckID;
import ro.evvono.vlogdt.linter.base.annotations.CheckLabel;
import ro.evvono.vlogdt.linter.base.annotations.CheckName;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameter;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameterOverride;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameterRequired;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameterType;
import ro.evvono.vlogdt.linter.base.annotations.CheckTitle;
import ro.evvono.vlogdt.linter.base.annotations.CheckVersion;
import ro.evvono.vlogdt.linter.base.annotations.RuleLabel;
import ro.evvono.vlogdt.linter.utils.LintUtils;
import ro.evvono.vlogdt.model.reflection.DataType;
import ro.evvono.vlogdt.model.reflection.IRfDefElementVisitor;
import ro.evvono.vlogdt.model.reflection.IndexType;
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfDefElement;
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfFieldDef;
import ro.evvono.vlogdt.model.reflection.RfFileDef;
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.RfFunctionDef;
import ro.evvono.vlogdt.model.reflection.RfInstanceDef;
import ro.evvono.vlogdt.model.reflection.RfInstanceHolder;
import ro.evvono.vlogdt.model.reflection.RfListType;
import ro.evvono.vlogdt.model.reflection.RfModportPort;
import ro.evvono.vlogdt.model.reflection.RfModule;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.RfPackage;
import ro.evvono.vlogdt.model.reflection.RfPort;
import ro.evvono.vlogdt.model.reflection.RfPortDef;
import ro.evvono.vlogdt.model.reflection.RfProject;
import ro.evvono.vlogdt.model.reflection.RfResultImplicitVariable;
import ro.evvono.vlogdt.model.reflection.RfStruct;
import ro.evvono.vlogdt.model.reflection.RfTypeAlias;
import ro.evvono.vlogdt.model.reflection.predefined.RfPredefinedGate;

/**
 * SVTB.1.1.12
 */
@CheckVersion("18.1.24")
@CheckID("SVTB.1.1.12")
@CheckName("SVTB.1.1.12")
@CheckLabel(labels = { RuleLabel.STYLING, RuleLabel.ARRAY })
@CheckTitle("Packed and unpacked dimensions formatting")
@CheckDescription("This rule checks the following:\n"
		+ "1) There is space between packed dimensions and type/identifier.\n"
		+ "2) There is no space between identifier and unpacked dimensions.\n"
		+ "3) There is no space between multiple dimensions.\n"
		+ "\n"
		+ "Examples:\n"
		+ "\n"
		+ "logic var3[31:0][2:0]; // allowed\n"
		+ "logic var4[31:0] [2:0]; // not allowed\n"
		+ "output logic [2:0] a; // allowed\n"
		+ "output logic [2:0]b; // not allowed\n"
		+ "output logic [2:0][2:0] c; // allowed\n"
		+ "output logic [2:0] d [3:0]; // not allowed\n"
		+ "\n"
		+ "Check supports pre-waiving.\n"
		+ "Check supports auto-correcting.")
@CheckParameterOverride(name = "skipSectionsWithFormatterDisabled", isVisible = true)
@CheckAutofix(Autofix_SVTB_1_1_12.class)
public class Check_SVTB_1_1_12 extends AbstractFormattingDisabledCheck {
	/**
	 * Parameters
	 */
	@CheckParameter(name = "skipConsecutiveUnpackedDimensions", description = "When true, there can be a space between"
			+ " the identifier and unpacked dimensions for multiple consecutive declarations.", type = CheckParameterType.BOOLEAN, required = CheckParameterRequired.OPTIONAL, defaultValue = "false")
	protected boolean skipConsecutiveUnpackedDimensions;
	
	// Read by the visitor: when false, typedefs are never recorded, so they are never scanned.
	@CheckParameter(name = "checkTypedefs", description = "When true, packed and unpacked dimensions of typedefs are also checked.", type = CheckParameterType.BOOLEAN, required = CheckParameterRequired.OPTIONAL, defaultValue = "false")
	private boolean checkTypedefs;
	
	// When true, the packed scan requires whitespace between the type and the first packed
	// dimension, so "logic[2:0] a" fails; when false, that same position must not be whitespace.
	@CheckParameter(name = "allowSpaceBetweenPackedDimensionAndType", description = "When false, checks there is no space between packed dimensions and type/identifier.", type = CheckParameterType.BOOLEAN, required = CheckParameterRequired.OPTIONAL, defaultValue = "true")
	private boolean allowSpaceBetweenPackedDimensionAndType;
	
	// Semicolon, comma and equals end the forward unpacked-dimension scan; the bracket characters
	// drive both scans and the dimension counting.
	private static final char SEMICOLON_CHAR = ';';
	private static final char EQUALS_CHAR = '=';
	private static final char COMMA_CHAR = ',';
	private static final char OPEN_BRACKET_CHAR = '[';
	private static final char CLOSE_BRACKET_CHAR = ']';

	public Check_SVTB_1_1_12(OVMProject ovmProject, OVMComplianceCategory parentCategory) {
		super(ovmProject, parentCategory);
	}
	
	// Holds the dimension text recorded for one definition. For function return types the unpacked
	// part is null, which makes runCheck skip the unpacked check for them.
	public static class PackedUnpackedDimensionFieldInformation {
		private String packedDimension;
		private String unpackedDimension;
		
		public PackedUnpackedDimensionFieldInformation(String packedDimension, String unpackedDimension) {
			this.packedDimension = packedDimension;
			this.unpackedDimension = unpackedDimension;
		}

		public String getPackedDimension() {
			return packedDimension;
		}

		public String getUnpackedDimension() {
			return unpackedDimension;
		}
	}
	
	// Walks the project's definitions and groups those whose types carry dimensions by source
	// file, so runCheck can read each file only once.
	public class LocalDefVisitor implements IRfDefElementVisitor {
		/**
		 * ParserPath -> def elements that have packed or unpacked dimensions.
		 */
		private Map<ParserPath, Map<RfDefElement, PackedUnpackedDimensionFieldInformation>> results = new HashMap<>();
		
		/**
		 * Passed to the waiver lookup so that files waived for this check are left out of the
		 * results.
		 */
		private OVMComplianceCheck complianceCheck;
		
		public LocalDefVisitor(OVMComplianceCheck complianceCheck) {
			this.complianceCheck = complianceCheck;
		}
		
		@Override
		public boolean preVisit(RfDefElement element) throws Exception {
			return false;
		}

		/**
		 * Applies the filters in order, and the order matters: function definitions return before
		 * the named-element logic, and typedefs return before the field filters. Everything that
		 * passes ends up in results through recordDimensions or the function branch.
		 */
		@Override
		public void visit(RfDefElement defElement) throws Exception {
			RfFileDef fileDef = defElement.getDefFile();
			if (fileDef == null) {
				return;
			}
			if (project.getProjectWaivers().isPathWaived(fileDef.getParserPath(), complianceCheck)) {
				return;
			}
			if (defElement instanceof RfFileDef) {
				return;
			}
			if (defElement instanceof RfFieldDef && ((RfFieldDef)defElement).isImplicit()) {
				return;
			}
			if (defElement.getReparseInfo() != null) {
				return;
			}
			// For functions only the return type's packed dimension is recorded. Its unpacked part
			// is stored as null, so a function can only ever produce a packed-dimension hit.
			if (defElement instanceof RfFunctionDef) {
				DataType dataType = ((RfFunctionDef) defElement).getTypeInfo(defElement.getNamedElement());
				if (dataType == null) {
					return;
				}
				String packedDimension = dataType.getPackedDimensionString();
				if (packedDimension == null || packedDimension.isEmpty()) {
					return;
				}
				// The per-file map is created lazily on the first element recorded for that path.
				Map<RfDefElement, PackedUnpackedDimensionFieldInformation> fields = results.get(defElement.getParserPath());
				if (fields == null) {
					fields = new HashMap<>();
					results.put(defElement.getParserPath(), fields);
				}
				fields.put(defElement, new PackedUnpackedDimensionFieldInformation(packedDimension, null));
				return;
			}
			RfNamedElement namedElement = defElement.getNamedElement();
			// Typedef dimensions come from the aliased type and bypass every field filter below.
			if (checkTypedefs && namedElement instanceof RfTypeAlias) {
				RfTypeAlias typeAlias = (RfTypeAlias)namedElement;
				recordDimensions(defElement, typeAlias.getAssociatedType());
				return;
			}
			if (!(namedElement instanceof RfField)) {
				return;
			}
			RfField field = (RfField)namedElement;
			if (field.getEnclosingScope() instanceof RfStruct) {
				RfStruct struct = (RfStruct)field.getEnclosingScope();
				if (struct.isEnum()) {
					return;
				}
			}
			if (field instanceof RfModportPort) {
				return;
			}
			// A non-zero parameter kind marks a parameter, and parameters are never checked.
			if (field.getParameterKind() != 0) {
				return;
			}
			// Ports written in the list of ports of a non-ANSI module are skipped.
			if (field.getEnclosingScope() instanceof RfModule && 
					(defElement instanceof RfPortDef)) {
				if (((RfModule)field.getEnclosingScope()).isNonAnsi() && 
						((RfPortDef)defElement).isInListOfPorts()) {
					return;
				}
			}
			// Resolves the field's type name in its own scope. If the name resolves to a field
			// with a non-zero parameter kind, the declaration is skipped.
			if (field.getDataType() != null && field.getDataType().getType() != null) {
				IRfNamedElement lastLevelElement = 
						field.getEnclosingScope().semanticGetMember(field.getDataType().getType(), 
								null, null, field.getEnclosingScope(), null, true, true, false);
				if (lastLevelElement instanceof RfField) {
					RfField lastLevelField = (RfField)lastLevelElement;
					if (lastLevelField == (RfField)lastLevelElement && 
							lastLevelField.getParameterKind() != 0) {
						return;
					}
				}
			}
			// The type is taken without last-level parameters before its dimension strings are
			// read.
			recordDimensions(defElement, field.getAssociatedTypeNoLastLevelParams());
		}
		
		/**
		 * Records an element only when its type is a list type with at least one non-empty
		 * dimension string. Any other type, or a list type with both strings empty, is ignored.
		 */
		private void recordDimensions(RfDefElement defElement, IRfNamedElement type) {
			if (!(type instanceof RfListType)) {
				return;
			}
			RfListType listType = (RfListType)type;
			String packedDimension = listType.getPackedDimension();
			String unpackedDimension = listType.getUnpackedDimension();
			boolean hasPackedDimension = packedDimension != null && !packedDimension.isEmpty();
			boolean hasUnpackedDimension = unpackedDimension != null && !unpackedDimension.isEmpty();
			if (!hasPackedDimension && !hasUnpackedDimension) {
				return;
			}
			ParserPath parserPath = defElement.getParserPath();
			Map<RfDefElement, PackedUnpackedDimensionFieldInformation> defElements = results.get(parserPath);
			if (defElements == null) {
				defElements = new HashMap<>();
				results.put(defElement.getParserPath(), defElements);
			}
			defElements.put(defElement, 
					new PackedUnpackedDimensionFieldInformation(packedDimension, unpackedDimension));
		}

		@Override
		public void postVisit(RfDefElement defElement) throws Exception {
		}

		/**
		 * Gets the results.
		 *
		 * @return the results
		 */
		public Map<ParserPath, Map<RfDefElement, PackedUnpackedDimensionFieldInformation>> getResults() {
			return results;
		}
	}

	// Runs the visitor first, because the text scan below reads only the map the visitor builds.
	// For each element it finds the identifier in the raw file text, checks the unpacked then the
	// packed formatting, and reports each failure separately.
	@Override
	public void runCheck() {
		LocalDefVisitor defVisitor = new LocalDefVisitor(this);
		
		RfProject rfProject = project.getRfProject();
		
		if (rfProject == null) {
			return;
		}
		
		try {
			rfProject.accept(defVisitor);
			
			Map<ParserPath, Map<RfDefElement, PackedUnpackedDimensionFieldInformation>> results = 
					defVisitor.getResults();
			if (results == null || results.isEmpty()) {
				return;
			}
			
			for (Map.Entry<ParserPath, Map<RfDefElement, PackedUnpackedDimensionFieldInformation>> entry: 
				results.entrySet()) {
				// The timeout is checked once per file, not once per element.
				checkTimeout();
				ParserPath parserPath = entry.getKey();
				Map<RfDefElement, PackedUnpackedDimensionFieldInformation> defElementList = entry.getValue();
				if (defElementList == null || defElementList.isEmpty()) {
					continue;
				}
				// Read the file from the source
				String fileSourceText = new String(Files.readAllBytes(Paths.get(parserPath.path)));
				
				// For every instance, verify it
				for (Map.Entry<RfDefElement, PackedUnpackedDimensionFieldInformation> entry2: 
					defElementList.entrySet()) {
					RfDefElement defElement = entry2.getKey();
					PackedUnpackedDimensionFieldInformation dimensions = entry2.getValue();
					// Elements without a usable start offset are skipped.
					int startOffset = defElement.getStartOffset();
					if (startOffset < 0) {
						continue;
					}
						
					int actualOffset = startOffset;
					// For functions the start offset may not point at the bare name, so it is
					// moved back over any class scope prefix or dotted prefix before the checks.
					if (defElement instanceof RfFunctionDef) {
						RfNamedElement namedElement = defElement.getNamedElement();
						if (((RfFunctionDef)defElement).isOutOfClassDefinition()) {
							// For out-of-class definitions, the offset moves back to the start of
							// the "cls::" chain, such as "pkg::cls::" in the source text. Elements
							// whose prefix is not found are skipped.
							actualOffset = findClassScopePrefix(actualOffset, fileSourceText, namedElement);
							if (actualOffset == -1) {
								// Couldn't find class scope prefix, continue to the 
								// next element
								continue;
							}
						}
						String functionName = namedElement.getName();
						// For a dotted name, the part up to and including the first dot is matched
						// backwards against the source, ignoring whitespace. For the name
						// "iface.fn" with the offset at 'f', the scan matches '.', 'e', 'c', 'a',
						// 'f', 'i' and leaves actualOffset on 'i'.
						int functionNameOffset = functionName.indexOf(".");
						// Verify it is a class function name with dot in-between
						if (functionNameOffset != -1) {
							for (int i = actualOffset - 1; i >= 0; i--) {
								if (Character.isWhitespace(fileSourceText.charAt(i))) {
									continue;
								}
								if (fileSourceText.charAt(i) == functionName.charAt(functionNameOffset)) {
									functionNameOffset--;
									if (functionNameOffset == -1) {
										actualOffset = i;
										break;
									}
								}
								else {
									break;
								}
							}
							// If the name prefix doesn't match, continue
							if (functionNameOffset != -1) {
								continue;
							}
						}
					}
					// Instances start at their type name, so the offset is advanced past the type
					// and its "#(...)" parameters onto the instance name. Predefined gates are
					// left at their start offset.
					if (defElement instanceof RfInstanceDef) {
						// Skip the instantiated type and its #() parameters to reach the instance name
						DataType dataType = ((RfInstanceDef)defElement).getDataType(
								defElement.getNamedElement());
						if (dataType != null && !RfPredefinedGate.PREDEFINED_GATES.containsKey(dataType.getType())) {
							actualOffset = findDeclarationEnd(actualOffset, fileSourceText, 
															  defElement.getEndOffset());
						}
						
						if (actualOffset == -1) {
							continue;
						}
					}	
						
					// variableEndOffset indexes the character right after the name, and
					// startCheckOffset indexes the character right before it. The guard below
					// keeps both charAt calls inside the text.
					int variableEndOffset = actualOffset + defElement.getName().length();
					int startCheckOffset = actualOffset - 1;
					
					if (variableEndOffset >= fileSourceText.length() || 
							startCheckOffset < 0) {
						continue;
					}
					
					char charAfterVariable = fileSourceText.charAt(variableEndOffset);
					char charBeforeVariable = fileSourceText.charAt(startCheckOffset);
					
					String packedDimension = dimensions.getPackedDimension();
					String unpackedDimension = dimensions.getUnpackedDimension();
					// Whether each kind of dimension is present comes from the data type's
					// dimension lists. The dimension text used for counting comes from what the
					// visitor recorded.
					DataType dataType = defElement.getDataType(defElement.getNamedElement());
					if (defElement instanceof RfFunctionDef) {
						dataType = ((RfFunctionDef) defElement).getTypeInfo(defElement.getNamedElement());
					}
					if (dataType == null) {
						continue;
					}
					boolean hasPackedDimension = dataType.getPackedDimension() != null &&
												 !dataType.getPackedDimension().isEmpty();
					boolean hasUnpackedDimension = dataType.getUnpackedDimension() != null && 
												   !dataType.getUnpackedDimension().isEmpty();
					boolean unpackedDimensionValid = true;
					boolean packedDimensionValid = true;
					// Check unpacked dimension
					if (hasUnpackedDimension && unpackedDimension != null) {
						int unpackedDimensionCount = countTopLevelDimensions(unpackedDimension);
						// With one dimension only the character right after the name is checked,
						// so "mem[3:0]" passes and "mem [3:0]" fails.
						if (unpackedDimensionCount == 1) {
							if (charAfterVariable != OPEN_BRACKET_CHAR) {
								unpackedDimensionValid = false;
							}
						}
						else if (unpackedDimensionCount != 0) {
							int unpackedDimensionEndCount = 0;
							for (int currentPos = variableEndOffset; currentPos < fileSourceText.length(); ) {
								charAfterVariable = fileSourceText.charAt(currentPos);
								// If there are fewer dimensions than there are supposed to be, then error
								if (charAfterVariable != OPEN_BRACKET_CHAR && 
										unpackedDimensionEndCount < unpackedDimensionCount) {
									unpackedDimensionValid = false;
									break;
								}
								if (charAfterVariable == SEMICOLON_CHAR || 
										charAfterVariable == COMMA_CHAR ||
										charAfterVariable == EQUALS_CHAR) {
									break;
								}
								// Jumps to the character after the matching ']', so brackets
								// nested inside a dimension are not counted.
								if (charAfterVariable == OPEN_BRACKET_CHAR) {
									unpackedDimensionEndCount++;
									int closeIndex = findClosingBracket(fileSourceText, currentPos, 
																		fileSourceText.length() - 1);
									currentPos = closeIndex + 1;
									continue;
								}
								currentPos++;
							}
						}
					}
					// Check packed dimension
					if (hasPackedDimension && packedDimension != null) {
						int bracketCount = 0;
						boolean lastCharIsSpace = false;
						int packedDimensionCount = countTopLevelDimensions(packedDimension);
						int packedDimensionEndCount = 0;
						int startCheckPackedDimensionPosition = startCheckOffset;
						// Check that before the packed dimensions the code respects the requirements
						List<IndexType> dataTypePackedDimension = dataType.getPackedDimension();
						boolean checkBeforeWhiteSpace = true;
						// For fields, only check when the last packed dimension ends right before the identifier
						if (defElement instanceof RfFieldDef && dataTypePackedDimension != null 
								&& !dataTypePackedDimension.isEmpty()) {
							int[] boundaries = dataTypePackedDimension.get(
									dataTypePackedDimension.size() - 1).getBoundaries();
							int boundaryEndOffset = -1;
							if (boundaries != null) {
								boundaryEndOffset = boundaries[1];
							}
							int lastDimensionOffset = skipWhitespaceBackward(startCheckPackedDimensionPosition, 
														fileSourceText, boundaryEndOffset - 1);
							charBeforeVariable = fileSourceText.charAt(lastDimensionOffset);
							if (lastDimensionOffset != boundaryEndOffset - 1 && charBeforeVariable != ']') {
								checkBeforeWhiteSpace = false;
							}
						}
						if (checkBeforeWhiteSpace) {
							for (; startCheckPackedDimensionPosition >= 0; ) {
								charBeforeVariable = fileSourceText.charAt(startCheckPackedDimensionPosition);
								// Once every dimension is passed and the scan is outside brackets,
								// the character before the dimensions decides the outcome. For
								// "logic [2:0] a" this is the space after "logic", which passes
								// when space is allowed.
								if (bracketCount == 0 && packedDimensionEndCount == packedDimensionCount) {
									if ((allowSpaceBetweenPackedDimensionAndType && !Character.isWhitespace(charBeforeVariable))
											|| (!allowSpaceBetweenPackedDimensionAndType && Character.isWhitespace(charBeforeVariable))) {
										packedDimensionValid = false;
									}
									break;
								}
								// If there's a comma before the beginning of the declaration then skip
								if (packedDimensionEndCount == 0 && bracketCount == 0 && charBeforeVariable == ',') {
									break;
								}
								// The character right before the name must be whitespace, so
								// "[2:0]b" fails here.
								if (startCheckPackedDimensionPosition == startCheckOffset) {
									// If the first character is not whitespace, it means it is invalid
									if (!Character.isWhitespace(charBeforeVariable)) {
										packedDimensionValid = false;
										break;
									}
									// Declare a space exists between the type/identifier and the packed dimensions
									lastCharIsSpace = true;
									startCheckPackedDimensionPosition--;
									continue;
								}
								// A ']' that follows the whitespace starts a new dimension, read
								// right to left.
								if (bracketCount == 0 && charBeforeVariable == CLOSE_BRACKET_CHAR && lastCharIsSpace) {
									bracketCount++;
									packedDimensionEndCount++;
									startCheckPackedDimensionPosition--;
									continue;
								}
								// Any other non-whitespace character before the first dimension
								// fails the declaration.
								if (bracketCount == 0 && !Character.isWhitespace(charBeforeVariable)
										&& packedDimensionEndCount == 0) {
									packedDimensionValid = false;
									break;
								}
								// Once a dimension has been encountered, the next dimension must follow
								// without any character in between
								if (bracketCount == 0 && packedDimensionEndCount != 0 && 
										charBeforeVariable != CLOSE_BRACKET_CHAR) {
									packedDimensionValid = false;
									break;
								}
								// Inside a dimension everything is skipped until a '[' closes it.
								if (bracketCount != 0) {
									if (charBeforeVariable == OPEN_BRACKET_CHAR) {
										bracketCount = 0;
										startCheckPackedDimensionPosition--;
										continue;
									}
								}
								startCheckPackedDimensionPosition--;
							}
						}
					}
					String attribute = LintUtils.describeElementKind(defElement.getNamedElement());
					// The exemption applies only to unpacked hits. Packed hits are always
					// reported.
					if (!unpackedDimensionValid && ! isExempt(defElement)) {
						addHit(parserPath, 
								defElement.getStartLine(), 
								"The " + attribute + " '" + defElement.getNamedElement().getName() + "' has incorrect unpacked dimension formatting!", 
								null, 
								new VerissimoAutofixAdditionalInfo(defElement));
					}
					if (!packedDimensionValid) {
						addHit(parserPath, 
								defElement.getStartLine(), 
								"The " + attribute + " '" + defElement.getNamedElement().getName() + "' has incorrect packed dimension formatting!", 
												null, 
												new VerissimoAutofixAdditionalInfo(defElement));
					}
				}
			}
		}catch (Exception e1) {
			// Any exception, including a failed file read, is reported for this check and logged,
			// and the remaining files are not scanned.
			project.notifyCheckException(this, e1);
			DVTLogger.INSTANCE.logError(e1);
		}
	}
	
	/**
	 * Whether an unpacked dimension hit is skipped because the element is part of
	 * multiple consecutive declarations.
	 */
	private boolean isExempt(RfDefElement defElement) {
		// "Consecutive" is judged by counting the element's siblings in the model, not by looking
		// at the source text. The element is exempt when at least two siblings of its kind exist.
		if (skipConsecutiveUnpackedDimensions == false) {
			return false;
		}
		// Ports count when their enclosing instance holder has at least two local ports.
		if (defElement instanceof RfPortDef) {
			RfPortDef rfPortDef = (RfPortDef) defElement;
			
			if(!(rfPortDef.getNamedElement() instanceof RfPort)) {
				return false;
			}
			
			RfPort rfPort = (RfPort) rfPortDef.getNamedElement();
			
			if (!(rfPort.getEnclosingScope() instanceof RfInstanceHolder)) {
				return false;
			}
			
			RfInstanceHolder rfInstanceHolder = (RfInstanceHolder) rfPort.getEnclosingScope();

			List<IRfPortElement> localPorts = rfInstanceHolder.getLocalPorts();
			
			if (localPorts == null || localPorts.size() < 2) {
				return false;
			}
			
			return true;
		} else if (defElement instanceof RfFieldDef) {
			RfFieldDef rfFieldDef = (RfFieldDef) defElement;
			
			if (!(rfFieldDef.getNamedElement() instanceof RfField)) {
				return false;
			}
			
			RfField rfField = (RfField) rfFieldDef.getNamedElement();
			
			RfNamedElement enclosingScope = rfField.getEnclosingScope();
			
			// Function arguments are counted among the function's arguments. Other function locals
			// are counted among its fields.
			if (enclosingScope instanceof RfFunction) {
				RfFunction rfFunction = (RfFunction) enclosingScope;
				
				if (rfField.isArgument()) {
					List<?> arguments = rfFunction.getArguments();
					
					if (arguments == null || arguments.size() < 2) {
						return false;
					}
					
					return true;
				} else {
					List<RfField> fields = rfFunction.getFields();
					
					if (fields == null) {
						return false;
					}
					
					// The first implicit result variable found is not counted as a sibling.
					int counter = fields.size();
					
					for (RfField field : fields) {
						if (field instanceof RfResultImplicitVariable) {
							counter--;
							break;
						}
					}
					
					if (counter < 2) {
						return false;
					}
					
					return true;
				}
				
			} else {
				// In any other scope, the local fields are counted with ports left out. For
				// example, three local fields of which one is a port count as 2, which is exempt.
				List<RfField> localFields = enclosingScope.getLocalMembers(RfField.class);
				
				if (localFields == null) {
					return false;
				}

				int counter = localFields.size();
				
				for (RfField field : localFields) {
					if (field instanceof RfPort) {
						counter--;
					}
				}
				
				if (counter < 2) {
					return false;
				}
				
				return true;
			}
		}
		
		return false;
	}
	
	// Steps backwards over whitespace but stops at the given limit. It returns the first
	// non-whitespace position, or the limit if only whitespace lies in between.
	private int skipWhitespaceBackward(final int startCheckPackedDimensionPosition,
			final String fileSourceText, final int boundaryEndOffset) {
		int pos = startCheckPackedDimensionPosition;
		char charBeforeVariable = fileSourceText.charAt(pos);
		while (Character.isWhitespace(charBeforeVariable) && 
				pos > boundaryEndOffset) {
			charBeforeVariable = fileSourceText.charAt(--pos);
		}
		return pos;
	}
	
	/**
	 * Counts the bracketed dimensions at the outermost nesting level.
	 */
	private int countTopLevelDimensions(String dimensionString) {
		// Only brackets that close back to depth zero are counted, so "[3:0][W[1]:0]" gives 2 and
		// an empty string gives 0.
		int depth = 0;
		int dimensionCount = 0;
		
		for (int pos = 0; pos < dimensionString.length(); pos++) {
			char c = dimensionString.charAt(pos);
			
			if (c == OPEN_BRACKET_CHAR) {
				depth++;
			} else if (c == CLOSE_BRACKET_CHAR) {
				depth--;
				if (depth == 0) {
					dimensionCount++;
				}
			}
		}
		
		return dimensionCount;
	}

	/**
	 * Searches backwards from the given offset for the enclosing class/package scope
	 * prefix (e.g. "pkg::cls::") and returns its start offset, or -1 if it doesn't match.
	 */
	private int findClassScopePrefix(int offset, String sourceText, RfNamedElement namedElement) {
		// Works only for elements whose enclosing scope is a class, and returns -1 otherwise. For
		// "pkg::cls::fn" with the offset at 'f', it matches "::", then "cls" backwards, with
		// whitespace ignored. The extra ':' then switches it to the enclosing package, which
		// matches "pkg::", so it returns the index of 'p'.
		if (namedElement != null &&
				namedElement.getEnclosingScope() instanceof RfClass) {
			RfNamedElement classElement = namedElement.getEnclosingScope();
			StringBuilder searchedName = 
					new StringBuilder(classElement.getName()).append("::");
			int currentSearchedNameIndex = searchedName.length() - 1;
			
			int startOffset = offset;
			for (int i = offset - 1; i >= 0; i--) {
				char curr = sourceText.charAt(i);
				if(Character.isWhitespace(curr)) {
					continue;
				}
				// If already checked the reference name, check the enclosing element
				if (currentSearchedNameIndex == -1) {
					if(curr != ':') {
						return startOffset;
					}
					if (classElement.getEnclosingScope() == null) {
						return -1;
					}
					RfNamedElement enclosingScope = (RfNamedElement) 
							classElement.getEnclosingScope();
					if (!(enclosingScope instanceof RfClass) && 
							!(enclosingScope instanceof RfPackage)) {
						return -1;
					}
					classElement = enclosingScope;
					searchedName.setLength(0);
					searchedName = searchedName.append(classElement.getName()).append("::");
					currentSearchedNameIndex = searchedName.length() - 1;
				}
				char charAtIndex = searchedName.charAt(currentSearchedNameIndex); 
				if(charAtIndex == curr) {
					if (--currentSearchedNameIndex == -1) {
						startOffset = i;
					}
				}
				else {
					return -1;
				}
			}
		}
		return -1;
	}
	
	/**
	 * Skips the type name and its optional #() parameter list starting from the 
	 * given offset.
	 * 
	 * @param declarationStartOffset - the start offset of the declaration
	 * @param parentSourceText 		 - the source text
	 * @param scopeEndOffset		 - the last offset on which the search will stop
	 * @return The offset of the first non-whitespace character after the type and its
	 * parameters, -1 if the end offset was reached, or the start offset if the end 
	 * offset is negative.
	 */
	public static int findDeclarationEnd(int declarationStartOffset, String parentSourceText, 
												 int scopeEndOffset) {
		// Example: for "my_mod #(8) u0;" starting at 'm', the identifier "my_mod" is skipped, then
		// the whitespace, then '#', then the balanced "(8)" and the following whitespace, ending
		// on 'u'. A '#' without a following '(' leaves the offset after the '#' and its
		// whitespace.
		if (scopeEndOffset < 0) {
			return declarationStartOffset;
		}
		// Go after the class name
		int offset = skipIdentifier(declarationStartOffset, parentSourceText, scopeEndOffset);
		if (offset == -1) {
			return -1;
		}
		// Skip whitespaces after the class name
		offset = skipWhitespaceForward(offset, parentSourceText, scopeEndOffset);
		if (offset == -1) {
			return -1;
		}
		char charAtOffset = parentSourceText.charAt(offset);
		// If the class has parameters, skip them
		if (charAtOffset == '#') {
			offset++;
			offset = skipWhitespaceForward(offset, parentSourceText, scopeEndOffset);
			if (offset == -1) {
				return -1;
			}
			charAtOffset = parentSourceText.charAt(offset);
			// If parentheses follow after the '#' sign then skip them
			if (charAtOffset == '(') {
				// Counts parentheses until they balance or scopeEndOffset is reached. The offset++
				// after the loop then steps past the last character checked.
				int unbalanced = 1;
				while (unbalanced != 0 && offset < scopeEndOffset) {
					offset++;
					char currentCharacter = parentSourceText.charAt(offset);
					if (currentCharacter == '(') {
						unbalanced++;
					}
					else if (currentCharacter == ')') {
						unbalanced--;
					}
				}
				// Offset is now pointing to the last closing parenthesis
				offset++;
				// Skip whitespace after parentheses
				offset = skipWhitespaceForward(offset, parentSourceText, scopeEndOffset);
				if (offset == -1) {
					return -1;
				}
			}
		}
		return offset;
	}
	
	/**
	 * Skips whitespaces forwards until a character which is not whitespace is found.
	 * 
	 * @param offset - the start offset
	 * @param sourceText - the source text
	 * @param endText - the last offset on which the search will stop
	 * @return The offset pointing to a non-whitespace character, or -1 in case the
	 * given endText offset was reached, or if the end of the string was reached.
	 */
	private static int skipWhitespaceForward(int offset, String sourceText, int endText) {
		// Returns the first non-whitespace offset before endText. Reaching endText or the end of
		// the string gives -1.
		if (isOutOfRange(offset, sourceText, endText)) {
			return -1;
		}
		char charAtOffset = sourceText.charAt(offset);
		while (Character.isWhitespace(charAtOffset)) {
			offset++;
			if (isOutOfRange(offset, sourceText, endText)) {
				return -1;
			}
			charAtOffset = sourceText.charAt(offset);
		}
		return offset;
	}
	
	/**
	 * Check if the offset is outside the desired range. i.e. It has gone past the
	 * offset in which to search or it has reached the end of the String.
	 * 
	 * @param offset - the current offset
	 * @param sourceText - the source text
	 * @param endText - the last offset in which to search
	 * @return true if the offset is outside the range
	 */
	private static boolean isOutOfRange(int offset, String sourceText, int endText) {
		// endText is exclusive: an offset equal to it is already out of range.
		if (offset >= endText || offset >= sourceText.length()) {
			return true;
		}
		return false;
	}
	
	/**
	 * Skips an identifier forwards.
	 * 
	 * @param offset - the start offset
	 * @param sourceText - the source text
	 * @param endText - the last offset on which the search will stop
	 * @return The offset pointing to the character after the identifier, or -1 in 
	 * case the end offset or the end of the string was reached. If no identifier has been 
	 * found at that offset, then the offset is returned unchanged.
	 */
	private static int skipIdentifier(int offset, String sourceText, int endText) {
		if (isOutOfRange(offset, sourceText, endText)) {
			return -1;
		}
		
		char charAtOffset = sourceText.charAt(offset);
		
		// Identifier characters follow Java's rules (letters, digits, '_' and '$'). A
		// non-identifier character at the start returns the offset unchanged.
		while (Character.isJavaIdentifierPart(charAtOffset)) {
			offset++;
			if (isOutOfRange(offset, sourceText, endText)) {
				return -1;
			}
			charAtOffset = sourceText.charAt(offset);
		}
		return offset;
	}
	
	/**
	 * Returns the offset of the bracket closing the one at startOffset, or -1 if it
	 * isn't found before endOffset.
	 */
	private int findClosingBracket(String classSourceText, int startOffset, int endOffset) {
		// Scans the text after the opening bracket, counting nesting, and returns the index of the
		// bracket that balances it. For "[3:0]" at offset 0, four characters are consumed, so it
		// returns 4, the index of ']'. The scanned substring is also cut off at endOffset, so a
		// bracket past that limit is not found and the method returns -1.
		int startCheckOffset = 0;
		int unbalanced = 1;
		
		String subString = classSourceText.substring(startOffset + 1, 
						    Math.min(startOffset + (endOffset - startOffset - 1), classSourceText.length()));

		while (unbalanced > 0 && startCheckOffset < subString.length()) {
			char curr = subString.charAt(startCheckOffset++);

			if (curr == OPEN_BRACKET_CHAR) {
				unbalanced++;
			} else if (curr == CLOSE_BRACKET_CHAR) {
				unbalanced--;
			}
		}
		
		if (unbalanced == 0) {
			return startOffset + startCheckOffset;
		}
		return -1;
	}
}

/*
 * Static helpers that quick assists use to read and rewrite source text in an Eclipse IDocument,
 * with help from the design's reflection model. They rank expression operators by precedence, find
 * the body region and text of a declared element, and pick where generated code goes. They also
 * build the edits that turn a method or constraint definition into a prototype plus a separate
 * implementation. The edit builders return Object arrays of offset, optional length and text, and
 * leave applying them to the caller. Expression type inference tries, in order, a bit shortcut for
 * conditions, a lint expression, the enclosing top-level operators and finally an implicit-type
 * visitor.
 */
package ro.evvono.vlogdt.ui.editor.quickassist.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.BadPartitioningException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.Region;

import ro.evvono.dvt.buildconfig.BuildConfigManager;
import ro.evvono.dvt.buildconfig.IBuildConfigParserConstants;
import ro.evvono.dvt.buildconfig.Invocation;
import ro.evvono.dvt.elaboration.ELConstants;
import ro.evvono.dvt.elaboration.ELUtils;
import ro.evvono.dvt.model.reflection.IRfDefElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.RfMixedLangManager;
import ro.evvono.dvt.model.reflection.semantic.extension.HidFlatteningOption;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOccurrence;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperator;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperatorQualifier;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperatorVisitor;
import ro.evvono.dvt.model.reflection.semantic.extension.HidQualifierCache;
import ro.evvono.dvt.model.reflection.semantic.extension.HidUtils;
import ro.evvono.dvt.model.reflection.semantic.extension.IHid;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperator;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperatorConstants;
import ro.evvono.dvt.model.reflection.util.DesignUtils;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.dvt.ui.editor.quickassist.util.DVTQuickAssistUtil;
import ro.evvono.dvt.ui.trace.connections.model.TCLogic;
import ro.evvono.dvt.utils.DVTDocumentUtils;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.vlogdt.core.VlogPlugin;
import ro.evvono.vlogdt.linter.utils.LintExpr;
import ro.evvono.vlogdt.linter.utils.LintExprFactory;
import ro.evvono.vlogdt.model.reflection.DataType;
import ro.evvono.vlogdt.model.reflection.IRfScope;
import ro.evvono.vlogdt.model.reflection.RfActionBlockDef;
import ro.evvono.vlogdt.model.reflection.RfAssociatedType;
import ro.evvono.vlogdt.model.reflection.RfClockingBlock;
import ro.evvono.vlogdt.model.reflection.RfConstraint;
import ro.evvono.vlogdt.model.reflection.RfDefElement;
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfFieldDef;
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.RfInstance;
import ro.evvono.vlogdt.model.reflection.RfModuleDef;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.RfPortDef;
import ro.evvono.vlogdt.model.reflection.RfProject;
import ro.evvono.vlogdt.model.reflection.RfTypesResolver;
import ro.evvono.vlogdt.model.reflection.predefined.RfPredefinedFunction;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidAccessArgs;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidOperator;
import ro.evvono.vlogdt.model.reflection.util.RfUtils;
import ro.evvono.vlogdt.parser.ReparseInfo;
import ro.evvono.vlogdt.ui.editor.quickassist.MethodObjectVisitor;
import ro.evvono.vlogdt.ui.editor.quickfix.quickfixes.TypeName;
import ro.evvono.vlogdt.ui.editor.quickfix.util.VlogQuickFixUtil;
import ro.evvono.vlogdt.ui.editor.utils.VlogConstraintUtils;
import ro.evvono.vlogdt.ui.editor.utils.VlogFunctionSignatureUtils;
import ro.evvono.vlogdt.ui.preferences.PrefConst;
import ro.evvono.vlogdt.ui.views.templates.VlogConstraintTemplateConfig;
import ro.evvono.vlogdt.ui.views.templates.VlogConstraintTemplateInserter;
import ro.evvono.vlogdt.ui.views.templates.VlogMethodTemplateConfig;
import ro.evvono.vlogdt.ui.views.templates.VlogMethodTemplateInserter;

/**
 * Every member is static, and the only fields are static final sets and strings, so calls keep no
 * state between them.
 */
public class VlogQuickAssistUtil extends DVTQuickAssistUtil {
	/**
	 * Constants run from loosest to tightest binding, and getOperatorPrecedence returns their
	 * ordinals, so DEF_PRECEDENCE is 0 and UNARY is 16. Inserting or reordering a constant shifts
	 * every ordinal after it and changes every ranking built on them.
	 */
	public static enum OperatorPrecedence {
		DEF_PRECEDENCE,
		
		//++++++++++++++++++++++++++++++++++++++++//
		//                Concatenation           //
		//++++++++++++++++++++++++++++++++++++++++//
		CONCATENATION,
		
		//++++++++++++++++++++++++++++++++++++++++//
		//                 Assignments            //
		//++++++++++++++++++++++++++++++++++++++++//
		ARITHMETIC_ASSIGNMENT,
		
		//++++++++++++++++++++++++++++++++++++++++//
		//    Dash, implication, logic equivalence//
		//++++++++++++++++++++++++++++++++++++++++//
		DASH_IMPLICATION_LOGIC_EQUIV,

		//++++++++++++++++++++++++++++++++++++++++//
		//         Conditional, unique/priority   //
		//++++++++++++++++++++++++++++++++++++++++//
		CONDITIONAL_TERNARY,
		
		//++++++++++++++++++++++++++++++++++++++++//
		//                 Arithmetic             //
		//++++++++++++++++++++++++++++++++++++++++//
		
		//Logical OR
		LOGICAL_OR,
		
		//Logical AND
		LOGICAL_AND,
		
		//Binary OR
		BINARY_OR,
		
		//Binary XOR, Binary XNOR
		BINARY_XOR_XNOR,

		//Binary AND, Reduction AND
		BINARY_AND,
		
		//Equality, !Equality, Case Equality, !Case Equality
		EQUALITY,
		
		//Relational, Inside, Distribution operators
		RELATIONAL_INSIDE_DISTR,
		
		//Arithmetic/Logical Shift
		SHIFT,
		
		//Binary Plus, Subtract
		PLUS_MINUS,
		
		//Star(multiply), division, modulo
		STAR_DIV_MODULO,
		
		//**
		POW_DOUBLE_STAR,
		
		//Unary Logic, Reduction:
		//NOT, &, ~&, |, ~|, ^, ~^, ~^ 
		//Unary Arithmetic
		UNARY;
		
		/**
		 * Maps an operator to its precedence ordinal by testing its kind from the tightest group
		 * down, and the first test that passes decides. For a - b the result is PLUS_MINUS,
		 * ordinal 13, and for a * b it is STAR_DIV_MODULO, ordinal 14, so the product binds
		 * tighter. An operator matching none of the tests gets DEF_PRECEDENCE, the lowest value.
		 */
		public static int getOperatorPrecedence(RfHidOperator operator) {
			// Tested first, so any unary operator ranks UNARY even if it would also pass one of
			// the tests below.
			if ( operator.getOperatorKind() == IHidOperatorConstants.OperatorKind.UNARY_OPERATOR ) {
				return UNARY.ordinal();
			} else if ( operator.isPower() ) {
				return POW_DOUBLE_STAR.ordinal();
			} else if ( operator.isMultiply() ||
					operator.isDivision() || operator.isModulo() ) {
				return STAR_DIV_MODULO.ordinal();
			} else if ( operator.isPlus() || operator.isMinus() ) {
				return PLUS_MINUS.ordinal();
			} else if ( operator.isArithmeticShift() || operator.isLogicalShift() ) {
				return SHIFT.ordinal();
			} else if ( operator.isRelational() || operator.isInside() || operator.isDistribution() ) {
				return RELATIONAL_INSIDE_DISTR.ordinal();
			} else if ( operator.isEqualityOrInequality() ) {
				return EQUALITY.ordinal();
			} else if ( operator.isBinaryBitwiseAnd() ) {
				return BINARY_AND.ordinal();
			} else if ( operator.isBinaryBitwiseXor() || operator.isBinaryBitwiseXnor() ) {
				return BINARY_XOR_XNOR.ordinal();
			} else if ( operator.isBitwiseOr() ) {
				return BINARY_OR.ordinal();
			} else if ( operator.isLogicalAnd() ) {
				return LOGICAL_AND.ordinal();
			} else if ( operator.isLogicalOr() ) {
				return LOGICAL_OR.ordinal();
			} else if ( operator.isConditionalTernary() ) {
				return CONDITIONAL_TERNARY.ordinal();
			} else if ( operator.isImplication() ||
					operator.isEquivalence() ) {
				return DASH_IMPLICATION_LOGIC_EQUIV.ordinal();
			} else if ( operator.isCompoundAssignment() ) {
				return ARITHMETIC_ASSIGNMENT.ordinal();
			} else if ( operator.isVLOGConcatenation(true) ) {
				return CONCATENATION.ordinal();
			}
			// Fallback 0 ranks an unrecognised operator below every listed group.
			return DEF_PRECEDENCE.ordinal();
		}
	}
	
	/**
	 * Directive names are stored bare, without a leading backtick, and lookups through this
	 * HashSet are case-sensitive.
	 */
	public static final Set<String> PREPROCESSOR_DIRECTIVES = new HashSet<String>(Arrays.asList(
			"ifdef",
			"ifndef",
			"elsif",
			"else",
			"endif",
			"begin_keywords",
			"end_keywords",
			"protect",
			"protected",
			"endprotect",
			"endprotected",
			"celldefine",
			"endcelldefine"
	));
	
	/**
	 * Compared with a resolved type name, and a void result makes resolveExpressionType give null
	 * instead of a type.
	 */
	private static final String VOID_TYPE = "void";
	/**
	 * Type name returned by findBitTypeInRange when an if, for or while condition spans the
	 * expression.
	 */
	private static final String BIT_TYPE = "bit";
	
	/**
	 * Unmodifiable view over an EnumSet, so code sharing this option set cannot alter it. It can
	 * be passed as the flattenOptions of calls such as addOperatorDependencies.
	 */
	public static final Set<HidFlatteningOption> FLATTENING_OPTIONS = Collections
			.unmodifiableSet(EnumSet.of(HidFlatteningOption.IGNORE_OBJECTS_IN_SELECTS,
					HidFlatteningOption.IGNORE_METHOD_CALL_ARGUMENTS,
					HidFlatteningOption.IGNORE_CONSTANTS,
					HidFlatteningOption.IGNORE_IMPLICITS));
	

	/**
	 * Returns the element body text between the split character and the element's end. Characters
	 * are copied one by one, and the parts taken from the first and last body lines are appended
	 * only when they are not blank. Any exception, including a bad offset, is logged, and the text
	 * collected so far is returned, possibly empty.
	 */
	public static String extractElementText(RfDefElement element, char splitCharacter,
			IDocument doc) {
		StringBuilder result = new StringBuilder();
		try {
			IRegion bodyRegion = getElementRegion(element, doc, splitCharacter);
			
			int bodyStartOffset = bodyRegion.getOffset();
			// Line holding the first body character; text read from this line is kept only if it
			// has non-blank content.
			IRegion firstLineRegion = doc.getLineInformationOfOffset(bodyStartOffset);
			int bodyEndOffset = bodyStartOffset + bodyRegion.getLength();
			// Line holding the body end, treated the same way as the first line when the loop
			// reaches it right after a line separator.
			IRegion lastLineRegion = doc.getLineInformationOfOffset(bodyEndOffset);
			int crtOffset=bodyStartOffset;
			while(crtOffset<bodyEndOffset) {
				StringBuilder line = new StringBuilder();
				// Copies the first line's remaining characters, stopping one character before
				// bodyEndOffset.
				if ( isOffsetInRegion(crtOffset, firstLineRegion)) {
					while (isOffsetInRegion(crtOffset, firstLineRegion) && crtOffset < bodyEndOffset-1) {
						line.append(doc.getChar(crtOffset++));
					}					
				}
				if(!line.toString().trim().isEmpty()) {
					result.append(line);
				}
				// Each pass appends the current character unconditionally and steps past it, so
				// the loop always advances by at least one.
				result.append(doc.getChar(crtOffset));
				crtOffset++;
				char c = doc.getChar(crtOffset);

				// A single character is compared with the platform line separator, so this branch
				// can be taken only where that separator is one character long, and only when the
				// following offset lies on the body's last line.
				if (System.lineSeparator().equals(Character.toString(c))
						&& isOffsetInRegion(crtOffset+1, lastLineRegion)) {
					StringBuilder line2 = new StringBuilder();
					// Steps over the separator, then copies the last line up to one character
					// before the body end.
					crtOffset++;
					while (isOffsetInRegion(crtOffset, lastLineRegion) && crtOffset < bodyEndOffset-1) {
						line2.append(doc.getChar(crtOffset++));
					}			
					if(!line2.toString().trim().isEmpty()) {
						result.append(line2);
					}
				}
			}			
		} catch (Exception e) {
			// Failures are logged rather than thrown, so callers get a partial or empty string
			// instead of an exception.
			DVTLogger.INSTANCE.logError(e);
		}
		return result.toString();
	}

	/**
	 * Both ends are inclusive, so start + length, the position just past the line content, still
	 * counts as inside. For a region at 10 of length 5, offsets 10 through 15 match.
	 */
	private static boolean isOffsetInRegion(int offset, IRegion region) {
		int regionStartOffset = region.getOffset();

		if (regionStartOffset <= offset && offset <= regionStartOffset + region.getLength()) {
			return true;
		}
		return false;
	}

	public static IRegion getElementRegion(RfDefElement element, IDocument doc, char splitCharacter)
			throws BadLocationException, BadPartitioningException {
		// The body starts one character after the first split character found from the element
		// start. The search is limited to 1000 characters past the element end and to the named
		// partitioning, and the region then runs to the element end offset. For an element at 100
		// ending at 180 with the split character at 120, the region is offset 121, length 59.
		int bodyStartOffset = DVTDocumentUtils.scanForChar(splitCharacter,
				element.getStartOffset(), true, element.getEndOffset() + 1000,
				doc, "__vlog_partitioning") + 1;
		int bodyEndOffset = element.getEndOffset();

		IRegion bodyRegion = new Region(bodyStartOffset, bodyEndOffset - bodyStartOffset);
		return bodyRegion;
	}

	/**
	 * Scans the line holding offset, from its start, for the first non-whitespace character. A
	 * blank or whitespace-only line yields the line's content end, which IDocument line
	 * information places before the delimiter.
	 */
	public static int getFirstNonWhitespaceOffset(int offset, IDocument document) throws BadLocationException {
		IRegion lineRegion = document.getLineInformationOfOffset(offset);
		int startOffset = lineRegion.getOffset();
		
		for (int crtOffset = startOffset; crtOffset < startOffset + lineRegion.getLength(); crtOffset++) {
			if (!Character.isWhitespace(document.getChar(crtOffset))) {
				return crtOffset;
			}
		}
		return startOffset + lineRegion.getLength();
	}

	/**
	 * Uses {@link #findMatchingElement} to find an element that matches predicate
	 * only if it is defined at line specified by offset
	 */
	public static RfDefElement findElementAtLine(int offset, DVTEditor editor, IDocument document, ElementType matchingType)
			throws BadLocationException {
		// The candidate may be the scope itself or a child on the same line, and either way it is
		// kept only when it starts on the offset's line.
		RfDefElement matchingElement = findMatchingElement(offset, editor, document, matchingType);
		if (matchingElement == null) {
			return null;
		}
		int line = document.getLineOfOffset(offset);
		// getStartLine is compared after subtracting one, so it is taken as one-based against the
		// zero-based IDocument line.
		if (line != matchingElement.getStartLine() - 1) {
			return null;
		}
		return matchingElement;
	}

	/**
	 * If the innermost scope at offset matches, it wins whatever line it starts on. Otherwise the
	 * first direct child that matches and starts on the offset's line is returned. Grandchildren
	 * are not searched, and null comes back when the scope is not an RfDefElement or nothing
	 * matches.
	 */
	private static RfDefElement findMatchingElement(int offset, DVTEditor editor, IDocument document, ElementType matchingType)
			throws BadLocationException {
		IRfScope element = RfUtils.getScope3(editor, document, offset);
		if (!(element instanceof RfDefElement)) {
			return null;
		} else if (matchingType.matches(element)) {
			return (RfDefElement) element;
		}
		Collection<RfDefElement> children = ((RfDefElement) element).getChildren();
		if (children == null || children.isEmpty()) {
			return null;
		}
		
		IRegion lineRegion = document.getLineInformationOfOffset(offset);
		for (Iterator<RfDefElement> iterator = children.iterator(); iterator.hasNext();) {
			RfDefElement child = iterator.next();
			int childOffset = child.getStartOffset();
			
			// The line end bound is inclusive, so a child starting exactly at the line's content
			// end still counts.
			if (matchingType.matches(child) && childOffset >= lineRegion.getOffset() &&
					childOffset <= lineRegion.getOffset() + lineRegion.getLength()) {
				return child;
			}
		}
		return null;
	}


	/** Adds the drivers and loads of the given operator to the logic */
	public static void addOperatorDependencies(RfHidOperator operator, TCLogic logic,
			Set<HidFlatteningOption> flattenOptions) {
		// Branches are tested in order and only the first that matches adds anything; a null
		// operator adds nothing.
		if (operator == null) {
			return;
		} else if (operator.isIncrementOrDecrement()) {
			// For an increment or decrement, each left-hand hid is recorded with the whole
			// left-hand set, since the operand is both read and written.
			Collection<IHid> LHHids = operator.getLHHids(flattenOptions);
			for (IHid hid : LHHids) {
				logic.putLoads(hid, LHHids);
			}
		} else if (operator.hasOccurrence(HidOperatorQualifier.IS_EVENT_CONTROL)) {
			IHidObject lhValue = operator.getLHValue();
			// A repeat wrapper is replaced by its first right-hand value, so the loads come from
			// that value rather than from the wrapper itself.
			if (HidUtils.isOperator(lhValue) && ((IHidOperator) lhValue).isRepeat()) {
				lhValue = ((IHidOperator) lhValue).getFirstRHValue();
			}
			logic.addLoads(HidUtils.flattenToHids(lhValue, flattenOptions));
		} else if (operator.hasOccurrence(HidOperatorQualifier.IS_EVENT_TRIGGER)) {
			// An event trigger records each left-hand hid with an empty load list.
			for (IHid hid : operator.getLHHids(flattenOptions)) {
				logic.putLoads(hid, Collections.<IHid>emptyList());
			}
		} else if (operator.hasOccurrence(
				HidQualifierCache.IS_CONDITIONAL_EXPRESSION_QUALIFIER + HidQualifierCache.ALL_DECLARATION_QUALIFIERS +
				HidQualifierCache.ALL_SIMPLE_ASSIGN_QUALIFIERS + HidQualifierCache.ALL_SELECT_ASSIGN_QUALIFIERS)) {
			// Conditional expressions, declarations and simple or select assignments are handed to
			// DesignUtils, which collects their concurrent drivers and loads.
			DesignUtils.collectConcurrentDriversAndLoads(operator, logic, flattenOptions);
		} else {
			// Any other operator contributes its left-hand hids as plain loads.
			logic.addLoads(operator.getLHHids(flattenOptions));
		}
	}

	/**
	 * Calculates the offset where an element should be inserted. If the element
	 * should be inserted in this document, return an array of the form
	 * [offset_to_insert_at, new_string_to_insert] otherwise return null
	 * 
	 */
	public static Object[] computeInsertionPoint(IRfDefElement defElement, String newText,
			boolean afterElement, DVTEditor editor, IDocument doc) throws Exception {
		// Builds the insertion from the element's line indentation in one of four ways. Before a
		// non-field element, the text goes at the start of its line. Before a field instance, it
		// goes at the element start. Before another field, and after any element, it goes on a new
		// line after the reference line. Each branch adds a line separator, so the text is never
		// empty and null follows only from a negative offset.
		int offset = -1;
		String finalReplacement = "";
		String lineSeparator = System.lineSeparator();
		
		int afterElementStartOffset = defElement.getStartOffset();
		offset = defElement.getStartOffset();
		
		//indentation of the element as it is declared
		String indentation = DVTDocumentUtils.getLineIndent(afterElementStartOffset, doc);
		
		// For a field definition, the reference line becomes the one holding the first ';' found
		// from the element end, searched at most 100 characters ahead.
		if (defElement instanceof RfFieldDef) {
			offset = DVTDocumentUtils.scanForChar(';', defElement.getEndOffset(), true, 100,
					doc, "__vlog_partitioning");
		}
		IRegion lineRegion = doc.getLineInformationOfOffset(offset);
		
		// Module definitions add one indent unit, taken from the editor's preferences, to the
		// element's own indentation.
		if (defElement instanceof RfModuleDef) {
			indentation += DVTDocumentUtils.getIndentUnit(editor,
					VlogPlugin.getInstance().getLspPreferences());
		}
		// Before a non-field element, the text becomes a full indented line at the start of its
		// line: indentation "  " and text "x" give "  x" followed by a line separator.
		if (!afterElement && !(defElement.getNamedElement() instanceof RfField)) {
			offset = lineRegion.getOffset();
			finalReplacement = indentation + newText + lineSeparator;
		} else if (!afterElement && defElement.getNamedElement() instanceof RfField) {
			// A field instance gets the new text at its own start offset, followed by a line
			// separator and the indentation, so the instance moves to the next line and keeps its
			// indentation.
			if (defElement.getNamedElement() instanceof RfInstance) {
				offset = defElement.getStartOffset();
				finalReplacement = newText + lineSeparator + indentation;
			} else {
				// Other fields get the text as a new indented line after the reference line.
				offset = lineRegion.getOffset() + lineRegion.getLength();
				finalReplacement = new StringBuilder(lineSeparator)
						.append(indentation).append(newText).toString();
				
				// For a port declared in the port list, the insertion point moves to just after
				// the first ';' found within 100 characters of the port's start.
				if  (defElement instanceof RfPortDef && ((RfPortDef)defElement).isInListOfPorts()) {
					//this is the case where the port is declared in the list of ports
						int tokenOffset=DVTDocumentUtils.scanForChar(';',
								afterElementStartOffset, true, 100,
								doc, "__vlog_partitioning");
					offset=tokenOffset+1;
				}
			}
		} else {
			// After the element, a new indented line is appended at the end of the reference line,
			// before its delimiter.
			offset = lineRegion.getOffset() + lineRegion.getLength();
			finalReplacement = new StringBuilder(lineSeparator)
					.append(indentation).append(newText).toString();
		}
		
		if ((offset >= 0) && (!finalReplacement.isEmpty())) {
			return new Object[] {
					offset,
					finalReplacement
			};
		}
		return null;
	}

	/**
	 * Creates a replacement for method that converts between definitions and
	 * declaration. Returns an array with 3 values - first value is the offset to
	 * start the replacement at, second value is the length of the replacement,
	 * third value is the replacement itself
	 */
	public static Object[] buildFunctionReplacement(IDocument doc, DVTEditor editor,
			RfNamedElement method, RfDefElement sourceDef, boolean beforeInDefinition,
			boolean createOverrideMethods) throws BadLocationException {
		// Replaces whole lines, from the start of the method's first line through the end of the
		// line holding the closing keyword. The prototype is indented like that first line.
		int replacementStartOffset = doc.getLineInformationOfOffset(method.getStartOffset())
				.getOffset();
		String indentation = DVTDocumentUtils.getLineIndent(replacementStartOffset, doc);
		
		String finalPrototype = indentation + VlogFunctionSignatureUtils.createMethodPrototypeWithDocument(editor, doc, 
				(RfFunction) method, 0, true, createOverrideMethods);
		
		int end = sourceDef.getEndOffset();
		
		// The closing keyword is endtask when beforeInDefinition is set and endfunction otherwise,
		// searched from the definition end up to 100 characters on.
		int tokenOffset = VlogQuickFixUtil.getInstance().findTokenEnd(doc, beforeInDefinition ? "endtask" : "endfunction", end, end + 100, false);
		IRegion lastLineRegion = doc.getLineInformationOfOffset(tokenOffset);
		// The length ends at the closing line's content end, leaving its delimiter in place. For a
		// first line at 200 and an endfunction line at 400 with 15 characters, the length is 215.
		int replacementLength = lastLineRegion.getOffset() + lastLineRegion.getLength()
				- replacementStartOffset;
		return new Object[] {
				replacementStartOffset,
				replacementLength,
				finalPrototype
		};
	}
	
	public static Object[] buildMethodImplementationEdit(IDocument doc, DVTEditor editor,
			RfNamedElement method, RfNamedElement reversedPrototype, 
			RfDefElement sourceDef, boolean scoped, 
			boolean createOverrideMethods) throws BadLocationException {
		// The wrapper supplies the document, offset, indentation and body that are passed to the
		// template below.
		SplitInfoWrapper wrapper = new SplitInfoWrapper(doc, method, sourceDef, ';');
		
		VlogMethodTemplateConfig vlogMethodTemplateConfig = new VlogMethodTemplateConfig()
				.setPrefix("method_implementation")
				.setEditor(editor)
				.setDocument(wrapper.getImplementationDocument())
				.setOffset(wrapper.getImplementationOffset())
				.setContainer(method)
				.setScoped(true)
				.configureFunction(RfTypesResolver.forProject(reversedPrototype, reversedPrototype.getRfProject(), 
						14), 
						(RfFunction) reversedPrototype)
				.setLineText(wrapper.getImplementationIndent())
				.setFooter(wrapper.getBodyRelativeIndent())
				.formatResult(wrapper.getBody(), false, false, createOverrideMethods)
				.setTrailer("")
				.setLeadingBlankLines(2)
				.setTrailingBlankLines(-1)
				.setScoped(scoped);
		
		// Expanding the template yields the full implementation text, including the body taken
		// from the wrapper.
		String finalPrototype = new VlogMethodTemplateInserter(vlogMethodTemplateConfig).expand();
		
		// The edit is an insertion rather than a replacement: the array holds only the wrapper's
		// offset and the expanded text, with no length.
		return new Object[] {
				wrapper.getImplementationOffset(),
				finalPrototype
		};
	}

	/**
	 * Creates a replacement for constraint that converts between definitions and
	 * declaration. Returns an array with 3 values - first value is the offset to
	 * start the replacement at, second value is the length of the replacement,
	 * third value is the replacement itself
	 */
	public static Object[] buildConstraintReplacement(IDocument doc, DVTEditor editor,
			RfNamedElement constraint) throws BadLocationException {
		// The prototype replaces the text from the start of the constraint's first line through
		// its end offset inclusive, hence the + 1 below.
		int replacementStartOffset = doc.getLineInformationOfOffset(constraint.getStartOffset())
				.getOffset();
		String indentation = DVTDocumentUtils.getLineIndent(replacementStartOffset, doc);
		
		String finalPrototype = indentation + VlogConstraintUtils.createConstraintPrototypeWithOptions(editor, doc, 
				(RfConstraint) constraint, 0, true, false, true, false);
		
		// For a first line at 300 and a constraint ending at 360, the length is 61.
		int replacementLength = constraint.getEndOffset() + 1 - replacementStartOffset;
		return new Object[] {
				replacementStartOffset,
				replacementLength,
				finalPrototype
		};
	}
	
	public static Object[] buildConstraintImplementationEdit(IDocument doc, DVTEditor editor,
			RfNamedElement constraint, RfNamedElement rfPrototype, 
			RfDefElement sourceDef, boolean createOverrideConstraint) throws BadLocationException {
		// Constraints split at '{', where methods split at ';'.
		SplitInfoWrapper wrapper = new SplitInfoWrapper(doc, constraint, sourceDef, '{');
		
		VlogConstraintTemplateConfig vlogConstraintTemplateConfig = new VlogConstraintTemplateConfig()
				.setPrefix("constraint_implementation")
				.setEditor(editor)
				.setDocument(wrapper.getImplementationDocument())
				.setOffset(wrapper.getImplementationOffset())
				.setScope(constraint)
				.setQualifyWithScope(true)
				.setConstraint((RfConstraint)rfPrototype, false)
				.setLineText(wrapper.getImplementationIndent())
				.setFooter(wrapper.getBodyRelativeIndent())
				.formatResult(wrapper.getBody(), false, false, createOverrideConstraint)
				.setTrimLeading(true)
				.setSuffix("")
				.setLeadingBlankLines(1)
				.setTrailingBlankLines(-1);
		
		
		String finalPrototype = new VlogConstraintTemplateInserter(vlogConstraintTemplateConfig).expand();
		
		// As with methods, the edit inserts the expanded template at the wrapper's offset.
		return new Object[] {
				wrapper.getImplementationOffset(),
				finalPrototype
		};
	}
	
	/** Searches the action blocks that end after the start offset for an if/for/while condition
	 * inside the given range; if one is found, the type is bit
	 */
	private static TypeName findBitTypeInRange(RfDefElement elem, int offsetStart, int offsetEnd,
			int expressionLength) {
		// Only direct children of elem that end at or after offsetStart are searched, and among
		// them only action blocks.
		List<RfDefElement> childrenToSearchIn = new ArrayList<>();
		
		collectChildrenAfterOffset(offsetStart, childrenToSearchIn, elem.getChildren());

		// An AtomicBoolean lets the anonymous visitor set the result, because it can capture only
		// effectively final locals.
		final AtomicBoolean has_condition_with_select = new AtomicBoolean(false);
		
		for (RfDefElement child : childrenToSearchIn) {
			if (!(child instanceof RfActionBlockDef)) {
				continue;
			}
			List<RfNamedElement> namedElements = ((RfActionBlockDef)child).getNamedElements();
			if (namedElements == null) {
				continue;
			}
			
			for(RfNamedElement namedElem : namedElements) { 
				namedElem.visitHidObject(null, new HidOperatorVisitor(null, false) {
					@Override
					public boolean visit(HidOperator operator) {
						// A condition counts only if its left-hand value is an operator lying
						// wholly inside the range and spanning at least expressionLength. For a
						// range from 50 to 62 and expressionLength 5, a condition from 52 to 58
						// spans 6 and sets the flag.
						if (operator.isIfCondition() || operator.isForCondition() || operator.isWhileCondition()) {
							if( !(operator.getLHValue() instanceof RfHidOperator)) {
								return true;
							}
							RfHidOperator ifCond = (RfHidOperator) operator.getLHValue();
							if (ifCond.getOpenBoundary() < offsetStart || ifCond.getCloseBoundary() > offsetEnd) {
								return true;
							}
							if( (ifCond.getCloseBoundary() - ifCond.getOpenBoundary()) >= expressionLength) {
								has_condition_with_select.set(true);
							}
							return false;
						}
						return true;
					}
				});					
			}
		}
		
		if (has_condition_with_select.get() == true) {
			return new TypeName(BIT_TYPE, "");
		}
		
		return null;
	}

	/**
	 * Adds each child whose end is not before elementOffset, so a child ending exactly at the
	 * offset is kept; a null child collection adds nothing.
	 */
	private static void collectChildrenAfterOffset(int elementOffset, List<RfDefElement> collector,
			Collection<RfDefElement> children) {
		if (children == null) {
			return;
		}
		for (RfDefElement child : children) {
			
			if (child.getEndOffset() < elementOffset) {
				continue;
			}
			collector.add(child);
		}
	}
	
	/**
	 * Infers a type name for the expression text between elementOffset and elementEndOffset. When
	 * the preference forcing conditions to bit is on, a matching condition wins. Otherwise a lint
	 * expression built from the text decides, and if none can be built, the top-level operators
	 * and then an implicit-type visitor over condImpossNamedElem are tried. Null means no type,
	 * and bad document offsets are logged and also give null.
	 */
	public static TypeName resolveExpressionType(RfProject project, IDocument doc, ParserPath parserPath, 
			ReparseInfo ri, int elementOffset, int elementEndOffset,
			String elementText, RfNamedElement condImpossNamedElem, RfDefElement elem, 
			Set<RfHidOperator> topLevelOperators, boolean normalizeTypeSplit) {
		TypeName typeName;

		// Length of the text without its outer parentheses, used as the minimum span that a
		// condition or operator must cover to count as this expression.
		int expressionLength = getUnparenthesizedLength(elementText);
		
		if ( PrefConst.getEnforceConditionDataTypeToBit(
				VlogPlugin.getInstance().getLspStore()) ) {
			typeName = findBitTypeInRange(elem, elementOffset, elementEndOffset, expressionLength);
			if (typeName != null) {
				return typeName;
			}
		}
		
		try {
			int startLine = doc.getLineOfOffset(elementOffset);
			int endLine = doc.getLineOfOffset(elementEndOffset);
			LintExprFactory lintExprFactory = new LintExprFactory(project);
			LintExpr lexpr = lintExprFactory.createLintExpr(elementText, parserPath, startLine, elementOffset,
					endLine, ri);
			
			if (lexpr != null) {
				RfNamedElement namedElem = lexpr.getElement();
				// Clocking blocks give no type.
				if (namedElem instanceof RfClockingBlock) {
					return null;
				}
				// A function name followed by '(' gives no type; a bare function name or a field
				// goes on.
				char calllAtEnd = DVTDocumentUtils.findNextNonWhitespaceChar(doc,
						elementEndOffset, "__vlog_partitioning", true);
				if ((namedElem instanceof RfFunction) && calllAtEnd == '(') {
					return null;
				} else if ((namedElem instanceof RfFunction) || (namedElem instanceof RfField)) {
					// proceed
				} else {
					return null;
				}
				// Associated types are resolved through a fresh parse of the text, using the last
				// invocation's keyword sets and tool compatibility. With no invocations there is
				// no type.
				if (namedElem instanceof RfAssociatedType) {
					List<Invocation> invocations = BuildConfigManager.getInvocations(project.getProject());
					if ( (invocations == null) || invocations.isEmpty() ) {
						return null;
					}
					Invocation invocation = invocations.get(invocations.size() - 1);
					String keywordSet = BuildConfigManager.getDefaultKeywordSet(invocation);
					Map<String, String> extKeywordSetMap = BuildConfigManager
							.getExtensionKeywordSetMap(invocation);
					IBuildConfigParserConstants.ToolCompat toolCompat = invocation.getToolCompat();
					IHidObject parsedObj = RfMixedLangManager.getInstance().parsePattern(elementText,
							keywordSet, extKeywordSetMap, toolCompat, false, project);
					// An argument access is replaced by its parent hid before resolution.
					if (parsedObj instanceof RfHidAccessArgs) {
						parsedObj = ((RfHidAccessArgs)parsedObj).getParentHid();
					}
					
					RfTypesResolver typesResolver = RfTypesResolver.forProject(condImpossNamedElem, project, 
							40);
					
					if ( parsedObj instanceof RfHid ) {
						typesResolver.resolveHidInContext((RfHid) parsedObj,
								ELUtils.createHidEvaluationGuardian(ELConstants.EvalExceptionZone.RANGE,
										condImpossNamedElem, null, true, project.getELManager()),
								parserPath, false);
					}
					typeName = new TypeName();

					IRfNamedElement resElem = ((RfAssociatedType)namedElem).getAssociatedType(typesResolver);
					IRfNamedElement noIndexResElem = ((RfAssociatedType)namedElem).getAssociatedTypeNoLastLevelParams(typesResolver);
					String uPackTypeName = "integer";
					// Without a resolved element that has an enclosing scope, the declared data
					// type text is used, and "integer" is kept when there is none. Otherwise the
					// resolved element's name is taken.
					if ((noIndexResElem == null) || (noIndexResElem.getEnclosingScope() == null) ) {
						DataType associatedDataType = ((RfAssociatedType)namedElem).getDataType();
						if (associatedDataType != null) {
							uPackTypeName = associatedDataType.getTypeNameWithParamAssignments();
						}
					} else {
						uPackTypeName = resElem.getName();
					}

					typeName.setName(uPackTypeName);
					
					// Unpacked dimensions go into the suffix, and a void name gives null instead
					// of a type.
					typeName.setSuffix(((RfAssociatedType)namedElem).getUnpackedDimension());
					if (VOID_TYPE.equals(typeName.getName())) {
						return null;
					}
					return typeName.normalize();
				} else {
					// Any other field or function is named by the full name of the lint
					// expression's type element.
					typeName = new TypeName();
					typeName.setName(lexpr.getTypeElement().getFullName());
					return typeName.normalize();
				}
			} else {
				// Without a lint expression, topLevelOperators are tried first, and the visitor
				// walk over condImpossNamedElem runs only when they yield nothing.
				// condImpossNamedElem must be non-null on this path.
				typeName = resolveTypeFromOperators(project, parserPath, elementOffset, elementEndOffset,
						expressionLength, condImpossNamedElem, topLevelOperators);
				if (typeName == null) {
					QuickAssistHidImplicitTypeVisitor quickAssistHidImplicitTypeVisitor =
							new QuickAssistHidImplicitTypeVisitor(elementOffset, elementEndOffset, project,
									elementText, normalizeTypeSplit);
					condImpossNamedElem.visitHidObject(null, quickAssistHidImplicitTypeVisitor);
					typeName = quickAssistHidImplicitTypeVisitor.getTypeName();
				}
				
				if (typeName == null) {
					return null;
				}
				/* I need the name without [] and the width separately */
				return normalizeTypeSplit ? typeName.normalize() : typeName;
			}
		} catch (BadLocationException e) {
			DVTLogger.INSTANCE.logError(e);
		}
		
		return null;
	}

	private static TypeName resolveTypeFromOperators(RfProject project, ParserPath parserPath, int elementOffset,
			int elementEndOffset, int expressionLength, RfNamedElement condImpossNamedElem,
			Set<RfHidOperator> topLevelOperators) {
		
		// The first operator, in the set's iteration order, that passes the offset filter and
		// either encloses the range or has a left-hand chain reaching it decides, and the loop
		// stops there. Its type is kept with only name and range. If that type is null or the
		// operator is an assignment, null is returned even if later operators would match.
		TypeName typeName = null;
		
		if (topLevelOperators == null) {
			return typeName;
		}
		for (RfHidOperator operator : topLevelOperators) {
			HidOccurrence occurrence = operator.getOccurrence();
			if (occurrence == null) {
				continue;
			}
			int offset = occurrence.getOffset();
			// Occurrence offsets are tested against a half-open range, so an operator starting
			// exactly at elementEndOffset is skipped.
			if ((offset < elementOffset) || (offset >= elementEndOffset)) {
				continue;
			}
			// The type is resolved before the enclosure tests, for every operator that passes the
			// offset filter.
			TypeName opTypeName = VlogQuickFixUtil.getInstance().resolveHidTypeName(
					RfTypesResolver.forProject(
							condImpossNamedElem.getEnclosingScope(), project,
							14), operator,
					condImpossNamedElem.getEnclosingScope(), parserPath, project);
			
			if (isOperatorEnclosedBy(operator, elementOffset, elementEndOffset, expressionLength)) {
				if ((opTypeName != null) && !operator.isAssignment()) {
					// unlink the dimension from previous type name
					typeName = new TypeName(opTypeName.getName(), opTypeName.getRange());
				}
				break;
			}
			if (isLhsOperatorEnclosedBy(operator, elementOffset, elementEndOffset, expressionLength)) {
				if ((opTypeName != null) && !operator.isAssignment()) {
					// unlink the dimension from previous type name
					typeName = new TypeName(opTypeName.getName(), opTypeName.getRange());
				}
				break;
			}
		}
		return typeName;
	}

	private static boolean isSameEnclosingScope(RfNamedElement element, IRfNamedElement resolvedElem) {
		return resolvedElem.getEnclosingScope().equals(
				element.getEnclosingScope(resolvedElem.getEnclosingScope().getClass()));
	}

	/**
	 * True when the left operand starts before the element, the operator closes at or before the
	 * element end, and the inclusive span from operand to close is at least requiredExprLength.
	 * With the operand at 40, the element from 45 to 62 and the close at 60, the span is 21.
	 */
	private static boolean isBoundaryWithinSpan(HidOperator operator, int opOffset, int elementStartOffset,
			int elementEndOffset, int requiredExprLength) {
		if ((opOffset < elementStartOffset) && (operator.getCloseBoundary() <= (elementEndOffset))
				&& ((operator.getCloseBoundary() - opOffset + 1) >= requiredExprLength)) {

			return true;
		}
		return false;
	}
	

	private static boolean isLhsOperatorEnclosedBy(HidOperator operator, int elementStartOffset,
			int elementEndOffset, int requiredExprLength) {
		// Walks down the chain of left-hand operands, testing each against the outer operator's
		// close boundary. It stops at the first operand that has no occurrence or is not an
		// operator.
		IHidObject lhValue = operator.getLHValue();
		
		while ((lhValue instanceof RfHidOperator)) {
			HidOccurrence lhOccurrence = ((RfHidOperator)lhValue).getOccurrence();
			if (lhOccurrence == null) {
				break;
			}
			int lhOpOffset = lhOccurrence.getOffset();
			if (isBoundaryWithinSpan(operator, lhOpOffset, elementStartOffset, 
					elementEndOffset, requiredExprLength)) {
				return true;
			}
			lhValue = ((RfHidOperator)lhValue).getLHValue();
		}
		return false;
	}

	private static boolean isOperatorEnclosedBy(HidOperator operator, int elementStartOffset,
			int elementEndOffset, int requiredExprLength) {
		// Bounds are inclusive, and the width is close minus open without a + 1. For open 50 and
		// close 58 inside an element from 48 to 60, the width 8 meets a required length of 8.
		if ((operator.getOpenBoundary() >= elementStartOffset) 
				&& (operator.getCloseBoundary() <= elementEndOffset)
				&& ((operator.getCloseBoundary() - operator.getOpenBoundary()) >= requiredExprLength)) {
			return true;
		}
		return false;
	}

	public static String stripOuterParentheses(String bracketlessContents) {
		// Trims the text and removes only the parentheses that wrap the whole text, layer by
		// layer. The reversed pair list is walked while the k-th pair opens at k and closes at
		// length - k - 1. For ((a+b)) with pairs (0,6) and (1,5) at its head, two layers go and
		// a+b is returned. Inner spaces are kept, so ( a ) gives " a ".
		String elementText = bracketlessContents.trim();
		if (elementText.startsWith("(") && elementText.endsWith(")")) {
			List<int[]> parenthesesPairs = DVTDocumentUtils.findBracketPairs(elementText);
			
			Collections.reverse(parenthesesPairs);
			int matchedParenthesesCount = 0;
			for (;(matchedParenthesesCount < parenthesesPairs.size()); ++matchedParenthesesCount) {
				int openParenthesesOffset = parenthesesPairs.get(matchedParenthesesCount)[0];
				int closeParenthesesOffset = parenthesesPairs.get(matchedParenthesesCount)[1];
				if( (openParenthesesOffset != matchedParenthesesCount) || 
						(closeParenthesesOffset != (elementText.length() - matchedParenthesesCount - 1))) {
					break;
				}
			}
			return elementText.substring(matchedParenthesesCount, elementText.length() - matchedParenthesesCount);
		} else {
			return elementText;
		}
	}
	
	/* length of the trimmed expression text without its leading '(' and trailing ')' characters */ 
	private static int getUnparenthesizedLength(String elementText) {
		// Counts leading '(' and trailing ')' characters without checking that they match, so
		// ((x)) gives 1 and (a)+(b) gives 5.
		elementText = elementText.trim();
		int opOffset = elementText.startsWith("(") ? DVTStringUtil.countLeading(elementText, '(') : 0;
		int clOffset = elementText.endsWith(")") ? DVTStringUtil.countTrailing(elementText, ')') : 0;
		return elementText.length() - opOffset - clOffset;
	}

	public static boolean isUserDefinedFunction(MethodObjectVisitor methodCaptureVisitor,
			IRfNamedElement conditionalElement) {
		// Runs the caller's visitor over the element and reads the call it captured. No captured
		// arguments means no call was found, and the answer is false.
		if (conditionalElement == null ) {
			return false;
		}
		conditionalElement.visitHidObject(null, methodCaptureVisitor);
		if (methodCaptureVisitor.getAccessArgs() == null) {
			return false;
		}
		IRfNamedElement methodCall = methodCaptureVisitor.getNamedElement();
		// Any captured RfFunction counts except a predefined one whose name starts with $. A
		// predefined function without $ still gives true, and a non-function gives false.
		if (methodCall instanceof RfFunction ) {
			if (methodCall instanceof RfPredefinedFunction) {
				if (methodCall.getName().startsWith("$")) {
					return false; // predefined system functions are not user-defined
				}
			}
			return true;
		}
		return false;
	}
}

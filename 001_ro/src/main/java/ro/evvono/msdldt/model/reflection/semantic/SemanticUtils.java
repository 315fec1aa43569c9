/*
 * Resolves names from the parse tree against the project's reflection model, checks kinds,
 * argument counts and expression types, and reports problems through project.addSemanticError.
 * Most resolvers follow the same path: they look up the node's text in a scope, report an
 * undeclared or ambiguous name using the node's offset and text length, substitute
 * SemanticWalker.UNRESOLVED_ELEMENT, and store the outcome on the node with setTransientResult.
 * Many also record a usage in the defining file. Later checks such as bindItField read that stored
 * result back, so they must run after the node was resolved. The static kind sets and the
 * dimensionUnits map are filled when the class loads and are only read by the methods here.
 */
package ro.evvono.msdldt.model.reflection.semantic;

import antlr.collections.AST;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ro.evvono.dvt.model.reflection.IRfElementFilter;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.LineInfo;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.msdldt.model.ASTUtils;
import ro.evvono.msdldt.model.reflection.AmbiguousAccessError;
import ro.evvono.msdldt.model.reflection.Determinant;
import ro.evvono.msdldt.model.reflection.FieldModifier;
import ro.evvono.msdldt.model.reflection.IRfClassType;
import ro.evvono.msdldt.model.reflection.IRfScope;
import ro.evvono.msdldt.model.reflection.RfArrayType;
import ro.evvono.msdldt.model.reflection.RfBlock;
import ro.evvono.msdldt.model.reflection.RfCovergroup;
import ro.evvono.msdldt.model.reflection.RfDefElement;
import ro.evvono.msdldt.model.reflection.RfEnumItem;
import ro.evvono.msdldt.model.reflection.RfEnumType;
import ro.evvono.msdldt.model.reflection.RfEvent;
import ro.evvono.msdldt.model.reflection.RfField;
import ro.evvono.msdldt.model.reflection.RfFileDef;
import ro.evvono.msdldt.model.reflection.RfLibrary;
import ro.evvono.msdldt.model.reflection.RfMethod;
import ro.evvono.msdldt.model.reflection.RfNamedElement;
import ro.evvono.msdldt.model.reflection.RfPackage;
import ro.evvono.msdldt.model.reflection.RfPredefinedField;
import ro.evvono.msdldt.model.reflection.RfPredefinedMethod;
import ro.evvono.msdldt.model.reflection.RfPredefinedStruct;
import ro.evvono.msdldt.model.reflection.RfPredefinedType;
import ro.evvono.msdldt.model.reflection.RfPredefinedTypeAlias;
import ro.evvono.msdldt.model.reflection.RfProject;
import ro.evvono.msdldt.model.reflection.RfStruct;
import ro.evvono.msdldt.model.reflection.RfTypeAlias;
import ro.evvono.msdldt.model.reflection.RfWhenSubtype;
import ro.evvono.msdldt.model.reflection.StructKind;
import ro.evvono.msdldt.parser.EAST;
import ro.evvono.msdldt.parser.HierarchicalScope;
import ro.evvono.msdldt.parser.RfDummyField;
import ro.evvono.msdldt.parser.SemanticWalker;

/** provides utility methods used by the semantic walker **/
public class SemanticUtils {
	
	/**
	 * Stores the resolved element on the node so later steps can read it through
	 * getTransientResult. A null node is ignored. Every other node is cast to EAST, so a node of
	 * another AST class throws ClassCastException.
	 */
	public static void setTransientResult(AST ast, RfNamedElement result) {
		if (ast == null)
			return;
		
		// these token types never carry a resolved element
		switch (ast.getType()) {
		// For nodes of these token types the method returns before assigning, so such a node keeps
		// whatever transientResult it already had.
		case 75:
		case 74:
		case 152:
		case 77:
		case 60:
		case 21:
			return;
		default:
			break;
		}
		((EAST)ast).transientResult = result;
	}
	
	/**
	 * Returns the stored element only when it is an instance of valueClass, and returns null
	 * otherwise. A stored element of the wrong class therefore looks the same as no result at all.
	 * For example, getTransientResult(RfField.class, ast) gives null when an RfMethod was stored.
	 */
	public static <T extends IRfNamedElement> T getTransientResult(Class<T> valueClass, AST ast) {
		if (ast == null || ((EAST)ast).transientResult == null)
			return null;
		
		Object result = ((EAST)ast).transientResult;
		if (!valueClass.isInstance(result))
			return null;
		
		return valueClass.cast(result);
	}
	
	/**
	 * Unlike setTransientResult, no token type is excluded: any non-null node receives the scope.
	 */
	public static void setTransientScope(AST ast, IRfScope result) {
		if (ast == null)
			return;
		
		((EAST)ast).transientScope = result;
	}
	
	/**
	 * Works the same typed way as getTransientResult, but T is unbounded because any kind of scope
	 * object may be stored.
	 */
	public static <T> T getTransientScope(Class<T> valueClass, AST ast) {
		if (ast == null || ((EAST)ast).transientScope == null)
			return null;
		
		Object result = ((EAST)ast).transientScope;
		if (!valueClass.isInstance(result))
			return null;
		
		return valueClass.cast(result);
	}
	
	/**
	 * Takes the start line and offset from the node and leaves the third LineInfo value at -1. A
	 * null node gets -1 for all three values through unknownLineInfo.
	 */
	public static LineInfo lineInfo(AST ast) {
		if (ast == null)
			return unknownLineInfo();
		
		EAST east = (EAST)ast;
		return new LineInfo(east.getLine(), east.getOffset(), -1);
	}
	
	private static LineInfo unknownLineInfo() {
		return new LineInfo(-1, -1, -1);
	}
	
	/**
	 * Visits every node of the subtree and keeps the earliest start and the latest end it finds.
	 * It returns LineInfo(start line, start offset, end offset), or null when no node had a usable
	 * position. The bounds are mutable LineInfo objects because the anonymous runnable can only
	 * capture final locals.
	 */
	public static LineInfo spanOf(AST ast) {
		if (ast == null)
			return null;
		
		// Both start values begin at Integer.MAX_VALUE, so the first qualifying leaf always
		// replaces them. The end values begin at 0.
		final LineInfo minimum = new LineInfo(Integer.MAX_VALUE, Integer.MAX_VALUE, -1);
		final LineInfo maximum = new LineInfo(0, 0, -1);
		ASTUtils.applyToSubtree(new ASTUtils.ASTRunnable() {
			@Override
			public void process(AST leaf) throws Exception {
				int type = leaf.getType();
				// A leaf counts as positioned only with a positive line and a positive offset.
				// Leaves of the listed token types count even without that, but the offset > 0
				// test in both conditions below still rejects any leaf whose offset is zero or
				// less.
				boolean hasPosition = leaf.getLine() > 0 && leaf.getOffset() > 0;
				// token types whose text length counts towards the end of the span
				boolean hasPredefinedText = type == 144
					|| type == 152
					|| type == 149
					|| type == 150
					|| type == 151
					|| type == 60
					|| type == 21
					|| type == 38;
				
				// The start moves only to a leaf on the same or an earlier line whose offset is
				// strictly smaller, so offsets are compared as positions in the whole file.
				if ((hasPosition || hasPredefinedText) && leaf.getLine() <= minimum.line && leaf.getOffset() > 0 && leaf.getOffset() < minimum.realOffset) {
					minimum.line = leaf.getLine();
					minimum.realOffset = leaf.getOffset();
				}
				
				// Only the listed types add their text length. Example: an identifier at offset 40
				// followed by a listed token "==" at offset 52 gives a span of 40..54. If the last
				// token were an unlisted identifier at 52, the span would end at 52, its start.
				int maxOffset = leaf.getOffset() + (hasPredefinedText ? leaf.getText().length() : 0);
				if ((hasPosition || hasPredefinedText) && leaf.getLine() >= maximum.line && leaf.getOffset() > 0 && maxOffset > maximum.realOffset) {
					maximum.line = leaf.getLine();
					maximum.realOffset = maxOffset;
				}
			}
		}, ast);
		
		// An unchanged sentinel means no leaf qualified. Callers such as checkCallArguments and
		// checkArrayAccess then skip their error.
		if (minimum.line == Integer.MAX_VALUE || minimum.realOffset == Integer.MAX_VALUE || maximum.realOffset <= 0)
			return null;
		
		return new LineInfo(minimum.line, minimum.realOffset, maximum.realOffset);
	}
	
	/**
	 * A null reference element gives null, not UNRESOLVED_ELEMENT. A file definition starts the
	 * lookup in the project's main package; any other element starts from its own scope owner.
	 */
	public static RfNamedElement resolveQualifiedName(RfProject project,
			Determinant determinant, RfDefElement referenceElement,
			List<AST> nameChain, boolean functionUsage, int flags,
			ParserPath path, RfFileDef defFile) {
		if (referenceElement == null)
			return null;
		
		RfNamedElement scopeOwner;
		if (referenceElement instanceof RfFileDef)
			scopeOwner = project.getMainPackage();
		else
			scopeOwner = referenceElement.getScopeOwner();
		return resolveQualifiedNameIn(project, determinant, scopeOwner, nameChain, functionUsage, flags, path, defFile);
	}
	
	/**
	 * nameChain must not be empty: with no names the loop is skipped and get(-1) throws. Apart
	 * from a null scopeOwner, which gives null, the method always returns an element, with
	 * UNRESOLVED_ELEMENT standing for failure.
	 */
	public static RfNamedElement resolveQualifiedNameIn(RfProject project,
			Determinant determinant, RfNamedElement scopeOwner,
			List<AST> nameChain, boolean functionUsage, int flags,
			ParserPath path, RfFileDef defFile) {
		
		if (scopeOwner == null)
			return null;
		
		// Qualifiers are resolved as types of the "work" library; the last one becomes the lookup scope
		for (int i = 0; i < nameChain.size() - 1; i++) {
			AST leaf = nameChain.get(i);
			// Each qualifier is searched in the "work" library rather than in the previous
			// qualifier. The scopeOwner passed in is therefore replaced whenever the chain has
			// more than one name. For a::b::c, both a and b are looked up there, and only b's
			// result becomes the scope for c.
			scopeOwner = (project.getLocalLibrary("work")).findElement(project, TYPE_KINDS, leaf.getText(), null);
			
			if (scopeOwner == null) {
				project.addSemanticError(1,
					"UNDECLARED_TYPE: Type ''{0}'' is not declared", null,
					leaf.getOffset(), leaf.getOffset() + leaf.getText().length(),
					null, leaf.getLine(), path, leaf.getText());
				// The first unknown qualifier ends the walk once it has been marked and its usage
				// notified. Later qualifiers and the last name get no transient result and no
				// error.
				scopeOwner = SemanticWalker.UNRESOLVED_ELEMENT;
			}
			
			setTransientResult(leaf, scopeOwner);
			
			defFile.notifyUsage(project, scopeOwner, leaf.getText());
			
			if (scopeOwner == SemanticWalker.UNRESOLVED_ELEMENT)
				return scopeOwner;
		}
		
		// Handle last leaf separately
		AST last = nameChain.get(nameChain.size() - 1);
		// Searches METHOD_KINDS for a function use and TYPE_KINDS otherwise, with no filter. The
		// third argument is true only when the chain holds a single name.
		RfNamedElement current = scopeOwner.lookupElement(determinant, last.getText(), nameChain.size() == 1, true, functionUsage ? METHOD_KINDS : TYPE_KINDS, null);
		if (current == null) {
			if (functionUsage) {
				project.addSemanticError(1,
					"UNDECLARED_FUNCTION: Function ''{0}'' is not declared",
					null, last.getOffset(),
					last.getOffset() + last.getText().length(),
					null, last.getLine(), path, last.getText());
			} else {
				project.addSemanticError(1,
					"UNDECLARED_TYPE: Type ''{0}'' is not declared",
					null, last.getOffset(),
					last.getOffset() + last.getText().length(),
					null, last.getLine(), path, last.getText());
			}
			current = SemanticWalker.UNRESOLVED_ELEMENT;
		}
		
		// The lookup is run again to obtain the error object. The parent scopes of its first two
		// candidates are named in the message. Unlike resolveTypeOrFunction, this path then drops
		// both candidates and returns UNRESOLVED_ELEMENT.
		if (current instanceof AmbiguousAccessError) {
			RfNamedElement ambiguous = scopeOwner.lookupElement(determinant, last.getText(), nameChain.size() == 1, true, functionUsage ? METHOD_KINDS : TYPE_KINDS, null);
			RfNamedElement one = ((AmbiguousAccessError)ambiguous).getCandidate1().getParentScope();
			RfNamedElement two = ((AmbiguousAccessError)ambiguous).getCandidate2().getParentScope();
			
			if (functionUsage) {
				project.addSemanticError(1,
					"AMBIGUOUS_FUNCTION: Function name ''{0}'' exists in multiple imported scopes (''{1}'', ''{2}'', and possibly others)",
					null, last.getOffset(),
					last.getOffset() + last.getText().length(),
					null, last.getLine(), path, last.getText(),
					one.getName(), two.getName());
			} else {
				project.addSemanticError(1,
					"AMBIGUOUS_TYPE: Type name ''{0}'' exists in multiple imported scopes (''{1}'', ''{2}'', and possibly others)",
					null, last.getOffset(),
					last.getOffset() + last.getText().length(),
					null, last.getLine(), path, last.getText(),
					one.getName(), two.getName());
			}
			
			current = SemanticWalker.UNRESOLVED_ELEMENT;
		}
		
		// Function names are recorded with addUsage, and type names with notifyUsage.
		setTransientResult(last, current);
		if (functionUsage)
			defFile.addUsage(project, current, last.getText());
		else
			defFile.notifyUsage(project, current, last.getText());
		return current;
	}
	
	/**
	 * A null reference element passes a null scope, so resolveIdentifierIn marks the node
	 * unresolved without reporting an error.
	 */
	public static RfNamedElement resolveIdentifier(RfProject project,
			final Determinant determinant,
			RfDefElement referenceElement, RfDefElement declarationScope,
			AST ast, boolean topLevel, final StructKind structKind, final RfField excludeField,
			boolean allowCoverPoint, int flags, ParserPath path, RfFileDef defFile) {
		
		return resolveIdentifierIn(
			project,
			determinant,
			referenceElement == null ? null : referenceElement.getScopeOwner(),
			declarationScope,
			ast,
			topLevel,
			structKind,
			excludeField,
			allowCoverPoint,
			flags,
			path,
			defFile
		);
	}
	
	// Looks in the reference scope, then in the enclosing declaration scopes, the struct's blocks and finally the top struct
	public static RfNamedElement resolveIdentifierIn(RfProject project,
			final Determinant determinant,
			final RfNamedElement referenceScope,
			RfDefElement declarationScope,
			AST ast, boolean topLevel, final StructKind structKind, final RfField excludeField,
			boolean allowCoverPoint, int flags, ParserPath path, RfFileDef defFile) {
		if (referenceScope == null || ast == null) {
			setTransientResult(ast, SemanticWalker.UNRESOLVED_ELEMENT);
			return SemanticWalker.UNRESOLVED_ELEMENT;
		}
		
		// One-element arrays let the anonymous filter pass facts out of the lookup, because
		// captured locals must be final. The three slots hold a modifier that does not fit the
		// scenario bound to "it", that scenario, and the last coverpoint field the filter
		// rejected.
		final RfStruct[] hasAccessToScenario = new RfStruct[1];
		final RfNamedElement[] scenarioInstance = new RfNamedElement[1];
		final RfNamedElement[] coverpointResult = new RfNamedElement[1];
		IRfElementFilter elementFilter = new IRfElementFilter() {
			@Override
			public int resultMaxSize() {
				return 0;
			}
			
			@Override
			public boolean validElement(IRfNamedElement element) {
				// The excluded field is rejected before any other test.
				if (element == excludeField)
					return false;
				
				// A modifier struct is always accepted. It is only recorded for an error when it
				// has an enclosing struct, the current scope has an "it" member, and the element
				// associated with "it" neither is that struct nor is like it.
				if (element instanceof RfStruct && ((RfStruct)element).getStructKind() == StructKind.MODIFIER) {
					RfStruct modifier = ((RfStruct)element).getEnclosingStruct();
					if (modifier == null)
						return true;
					
					RfField itField = (RfField)referenceScope.getLocalMember(null, MEMBER_KINDS, "it", null);
					if (itField == null)
						return true;
					
					RfNamedElement scenario = itField.getAssociatedElement();
					if (scenario == modifier)
						return true;
					
					if (scenario instanceof IRfClassType && ((IRfClassType) scenario).isLike(modifier))
						return true;
					
					hasAccessToScenario[0] = modifier;
					scenarioInstance[0] = scenario;
					return true;
				} else if (element instanceof RfField && ((RfField)element).getModifier() == FieldModifier.COVERPOINT) {
					coverpointResult[0] = (RfNamedElement)element;
					return false;
				}else if (structKind == null)
					return true;
				else if (element instanceof RfStruct && ((RfStruct)element).getStructKind() == structKind)
					return true;
				
				return false;
			}
			
			@Override
			public boolean allowEnumElement() {
				return false;
			}
		};
		
		RfNamedElement result;
		
		// Scenario and modifier names are searched among the struct classes; every other name is
		// searched among MEMBER_KINDS.
		if (structKind == StructKind.SCENARIO || structKind == StructKind.MODIFIER)
			result = referenceScope.lookupElement(determinant, ast.getText(), false, topLevel, RfProject.STRUCT_CLASSES, elementFilter);
		else {
			result = referenceScope.lookupElement(determinant, ast.getText(), false, topLevel, MEMBER_KINDS, elementFilter);
			
			// Fall back to a coverpoint rejected by the filter when coverpoints are allowed
			if (result == null && allowCoverPoint)
				result = coverpointResult[0];
			
			// For "it", "me" and "outer" resolved to a predefined field under a non-top, non-empty
			// determinant, a new field carries that determinant, and the field returned by the
			// lookup is left unchanged. The copy's comment is the original's with its 12-character
			// "PREDEFINED: " prefix removed, so the original comment must start with that prefix.
			if (result instanceof RfPredefinedField
				&& ("it".equals(ast.getText()) || "me".equals(ast.getText()) || "outer".equals(ast.getText()))
				&& determinant != null && determinant != RfPackage.TOP_DETERMINANT
				&& determinant.toArray().length > 0) {
				RfPredefinedField tmp = (RfPredefinedField)result;
				RfPredefinedField copy = new RfPredefinedField(tmp.getName(), null, result.getComment().substring("PREDEFINED: ".length()));
				copy.setDeterminant(determinant);
				copy.setAssociatedElement(tmp.getAssociatedElement());
				result = copy;
			}
		}
		
		// A modifier that does not fit its scenario is reported, but the element found is still
		// recorded and returned. All the fallback searches below are skipped.
		if (hasAccessToScenario[0] != null && scenarioInstance[0] != null) {
			project.addSemanticError(1,
				"MODIFIER_OF_SCENARIO: Modifier ''{0}'' of scenario ''{1}'' is not applicable to scenario ''{2}''",
				null, ast.getOffset(),
				ast.getOffset() + ast.getText().length(), null, ast.getLine(),
				path, ast.getText(), hasAccessToScenario[0].getName(), scenarioInstance[0].getName());
			defFile.addUsage(project, result, ast.getText());
			setTransientResult(ast, result);
			return result;
		}
		
		// in the absence of any result, go up the graph and try to find one
		RfDefElement scope = declarationScope;
		if ((result == null) && (scope != null)) {
			do {
				scope = scope.getParent();
				if (scope == null)
					break;
				
				result = scope.getScopeOwner().lookupElement(scope.getDeterminant(), ast.getText(), false, topLevel, RfProject.STRUCT_CLASSES, elementFilter);
			} while (result == null);
		}
		
		// A top-level miss inside a struct then tries each RfBlock child of the reference scope.
		// The first match wins, in the order getChildMembers returns the blocks.
		if (result == null && topLevel && referenceScope instanceof RfStruct) {
			Collection<? extends IRfNamedElement> enclosingScopes = referenceScope.getChildMembers(determinant, (Set)Collections.singleton(RfBlock.class));
			if (enclosingScopes != null && !enclosingScopes.isEmpty()) {
				for (IRfNamedElement enclosingScope : enclosingScopes) {
					result = ((RfNamedElement)enclosingScope).lookupElement(determinant, ast.getText(), false, topLevel, MEMBER_KINDS, elementFilter);
					if (result != null)
						break;
				}
			}
		}
		
		// As a last step, scenario and modifier names are searched among the top actor's fields.
		if (result == null && topLevel && (structKind == StructKind.SCENARIO || structKind == StructKind.MODIFIER))
			result = project.getTopActor().resolveInFields(determinant, RfProject.STRUCT_CLASSES, ast.getText(), elementFilter);
		
		// The usability test also turns a found element that has no definitions into a failure.
		// The error is reported only when path is non-null, but the result becomes
		// UNRESOLVED_ELEMENT and its usage is recorded either way.
		if (!isUsableElement(result)) {
			if (path != null) {
				if (topLevel) {
					project.addSemanticError(1,
						"UNDECLARED_IDENTIFIER: Identifier ''{0}'' is not declared",
						null, ast.getOffset(),
						ast.getOffset() + ast.getText().length(), null,
						ast.getLine(), path, ast.getText());
				} else {
					project.addSemanticError(1,
						"UNDECLARED_IDENTIFIER: Identifier ''{0}'' is not a member of ''{1}''",
						null, ast.getOffset(),
						ast.getOffset() + ast.getText().length(), null,
						ast.getLine(), path, ast.getText(), referenceScope.getName());
				}
			}
			result = SemanticWalker.UNRESOLVED_ELEMENT;
		}
		
		defFile.addUsage(project, result, ast.getText());
		setTransientResult(ast, result);
		return result;
	}
	
	/**
	 * Reports EXTEND_UNDEFINED_TYPE when the owner has fewer than two sorted declarations, or when
	 * its first declaration is not exported. Example: a type whose only declaration is this extend
	 * has size 1 and gets that error. A null first entry skips the error because && binds tighter
	 * than ||. No kind comparison happens here: an enum or struct target past the first test
	 * always gets a wrong-kind error, and any other element gets none.
	 */
	public static void checkExtendKind(RfProject project, RfDefElement declaration, StructKind definitionKind, LineInfo lineInfo) {
		if (declaration == null)
			return;
		
		RfNamedElement element = declaration.getScopeOwner();
		
		List<?> entries = element.getSortedDeclarations();
		RfDefElement firstEntry = null;
		
		if (entries == null || entries.size() <= 1 || (firstEntry = (RfDefElement)entries.iterator().next()) != null && !firstEntry.isExported()) {
			project.addSemanticError(1,
				"EXTEND_UNDEFINED_TYPE: Cannot extend ''{0}'' {1} type, because it was not previously defined",
				null, lineInfo.realOffset,
				lineInfo.realOffset + element.getName().length(), null, lineInfo.line,
				declaration.getParserPath(), element.getName(), definitionKind.toString());
			return;
		}
		
		if (element instanceof RfEnumType) {
			project.addSemanticError(1,
				"EXTEND_ENUM_TYPE: Wrong kind ''{0}'' specified to extend ''{1}'' enum type",
				null, lineInfo.realOffset,
				lineInfo.realOffset + element.getName().length(), null, lineInfo.line,
				declaration.getParserPath(), definitionKind.toString(), element.getName());
		} else if (element instanceof RfStruct) {
			StructKind targetKind = ((RfStruct)element).getStructKind();
			project.addSemanticError(1,
				"EXTEND_CLASS_TYPE: Wrong kind ''{0}'' specified to extend ''{1}'' {2} type",
				null, lineInfo.realOffset,
				lineInfo.realOffset + element.getName().length(), null, lineInfo.line,
				declaration.getParserPath(), definitionKind.toString(), element.getName(), targetKind.toString());
		}
	}
	
	/**
	 * Only events and methods are checked, and equal counts return at once. The message formats
	 * {1} with a choice: 1 gives "argument", while 0 or 2 and more give "arguments". Example:
	 * expected 2, found 3 gives "Expecting '2' arguments when calling 'f', found '3'". The error
	 * covers the whole call subtree, and no error is reported when that subtree has no span.
	 */
	public static void checkCallArguments(RfProject project, RfNamedElement method, AST ast, int expected, int found, ParserPath path) {
		if (method == null)
			return;
		
		if (expected == found)
			return;
		
		String errorCode, message;
		if (method instanceof RfEvent) {
			errorCode = "EVENT_CALL_ARGUMENTS: ";
			message = "Expecting ''{1}'' argument{1,choice,0#s|1#|1<s} when calling ''{0}'', found ''{2}''";
		} else if (method instanceof RfMethod) {
			errorCode = "FUNCTION_CALL_ARGUMENTS: ";
			message = "Expecting ''{1}'' argument{1,choice,0#s|1#|1<s} when calling ''{0}'', found ''{2}''";
		} else {
			return;
		}
		
		LineInfo lineInfo = spanOf(ast);
		if (lineInfo == null)
			return;
		
		project.addSemanticError(1, errorCode + message, null, lineInfo.realOffset, lineInfo.virtOffset, null, lineInfo.line, path, method.getName(), expected, found);
	}
	
	/**
	 * Delegates to isLike only when both sides are class types; any other pair is not a subtype.
	 */
	public static boolean isSubtypeOf(final IRfNamedElement left, final IRfNamedElement right) {
		if (left instanceof IRfClassType && right instanceof IRfClassType)
			return ((IRfClassType)left).isLike((IRfClassType)right);
		else
			return false;
	}
	
	/**
	 * The element must not be null. Dummy fields use their error-reporting name. A null name falls
	 * back to the node's "text" metadata, or to the literal "null" when there is no node.
	 */
	public static String nameForMessage(AST ast, RfNamedElement element) {
		String text = element instanceof RfDummyField ? ((RfDummyField)element).getNameForErrorReporting() : element.getName();
		
		if (text == null) {
			if (ast == null)
				text = "null";
			else
				text = ((EAST)ast).getMeta("text");
		}
		
		return truncateMessageText(text);
	}
	
	/**
	 * Turns line breaks into spaces and replaces matches of DVTStringUtil.whitespacePattern with
	 * one space. Texts longer than 100 characters keep their first 97 characters plus a suffix,
	 * and a quoted text keeps its closing quote. Example: a 150-character quoted string becomes 97
	 * characters followed by ...", 101 characters in all.
	 */
	public static String truncateMessageText(String text) {
		if (text != null) {
			text = DVTStringUtil.replaceAll2(DVTStringUtil.whitespacePattern, (CharSequence)text.replace('\n', ' ').replace('\r', ' '), " ");
			if (text.length() > 100) {
				if (text.startsWith("\"") && text.endsWith("\"")) {
					text = text.substring(0, 97) + "...\"";
				} else {
					text = text.substring(0, 97) + " ...";
				}
			}
		}
			
		return text;
	}
	
	/**
	 * Predefined elements, when-subtypes and arrays are accepted before the hasNoDefs test, so
	 * they count as usable even when they have no definitions.
	 */
	public static boolean isUsableElement(RfNamedElement type) {
		if (type == null)
			return false;
		if (type == SemanticWalker.UNRESOLVED_ELEMENT)
			return false;
		if (type.isPredefined())
			return true;
		if (type instanceof RfWhenSubtype)
			return true;
		if (type instanceof RfArrayType)
			return true;
		if (type.hasNoDefs(false))
			return false;
		
		return true;
	}
	
	/**
	 * A result needs at least one mul or div entry. Only mul entries are tested, so a result
	 * holding only div entries counts as usable.
	 */
	public static boolean isUsableResult(SemanticWalker.RfExpressionResult result) {
		if (result == null)
			return false;
		
		if (result.mul.isEmpty() && result.div.isEmpty())
			return false;
		
		for (RfNamedElement expressionType : result.mul) {
			if (!isUsableElement(expressionType))
				return false;
		}
		
		return true;
	}
	
	/**
	 * The reference scope serves only for the null checks; the port is found project-wide through
	 * RfCovergroup.findPort. Unlike the other resolvers, no usage is recorded here.
	 */
	public static RfNamedElement resolveCovergroupIdentifier(RfProject project, RfDefElement referenceElement, AST ast, int flags, ParserPath path, RfFileDef defFile) {
		if (referenceElement == null) {
			setTransientResult(ast, SemanticWalker.UNRESOLVED_ELEMENT);
			return SemanticWalker.UNRESOLVED_ELEMENT;
		}
		
		RfNamedElement referenceScope = referenceElement.getScopeOwner();
		if (referenceScope == null) {
			setTransientResult(ast, SemanticWalker.UNRESOLVED_ELEMENT);
			return SemanticWalker.UNRESOLVED_ELEMENT;
		}
		
		RfNamedElement result = RfCovergroup.findPort(project, ast.getText());
		if (result == null || !isUsableElement(result)) {
			project.addSemanticError(1, "UNDECLARED_IDENTIFIER: Identifier ''{0}'' is not declared", null, ast.getOffset(), ast.getOffset() + ast.getText().length(), null, ast.getLine(), path, ast.getText());
			result = SemanticWalker.UNRESOLVED_ELEMENT;
		}
		
		setTransientResult(ast, result);
		return result;
	}
	
	/**
	 * Does nothing without a declaration node or when either side is unusable. inherits must be an
	 * IRfClassType. A non-empty determinant text wraps the parent in an RfWhenSubtype. A cycle is
	 * detected after setParent, when getParentClass returns CIRCULAR_STRUCT. The error then covers
	 * the declaration node's text and upper-cases the first character of the kind's text.
	 */
	public static void addInheritance(RfProject project, IRfClassType struct, RfNamedElement inherits, String determinantValue, AST declaredAt, ParserPath path) {
		if (declaredAt == null || !isUsableElement((RfNamedElement)struct) || !isUsableElement(inherits))
			return;
		
		String errorKind = declaredAt.getText();
		int offset = declaredAt.getOffset();
		int virtOffset = offset + errorKind.length();
		int line = declaredAt.getLine();
		
		StructKind definedAsKind = struct.getStructKind();
		StructKind superKind = ((IRfClassType)inherits).getStructKind();
		
		String definedAs = definedAsKind.toString();
		String superAs = superKind.toString();
		
		if (determinantValue != null && !determinantValue.isEmpty())
			struct.setParent(new RfWhenSubtype((IRfClassType)inherits, new Determinant(determinantValue)));
		else
			struct.setParent((IRfClassType)inherits);
		if (struct.getParentClass() == RfStruct.CIRCULAR_STRUCT) {
			String capitalizedKind = definedAs.substring(0, 1).toUpperCase() + definedAs.substring(1);
			project.addSemanticError(1, "CIRCULAR_INHERITANCE: {0} ''{1}'' extends itself", null, offset, virtOffset, null, line, path, capitalizedKind, errorKind);
			return;
		}
	}
	
	/**
	 * A null or unusable scope owner returns UNRESOLVED_ELEMENT without an error and without
	 * storing a transient result. The filter rejects structs whose kind is not in kinds, and
	 * non-predefined elements that have no definitions. It allows enum elements.
	 */
	public static RfNamedElement resolveTypeOrFunction(final RfProject project,
			final Determinant determinant, RfNamedElement scopeOwner, final AST ast, final Set<StructKind> kinds,
			final boolean failCaseSensitive, final boolean tryFields, boolean functionUsage, int flags,
			final ParserPath path, final RfFileDef defFile) {
		if (scopeOwner == null || !isUsableElement(scopeOwner))
			return SemanticWalker.UNRESOLVED_ELEMENT;
		
		IRfElementFilter elementFilter = new IRfElementFilter() {
			@Override
			public int resultMaxSize() {
				return 1;
			}
			
			@Override
			public boolean validElement(IRfNamedElement element) {
				if (kinds != null
					&& element instanceof RfStruct
					&& !kinds.contains(((RfStruct)element).getStructKind()))
					return false;
				else if (element.isPredefined())
					return true;
				else if (element.hasNoDefs(false))
					return false;
				else
					return true;
			}
			
			@Override
			public boolean allowEnumElement() {
				return true;
			}
		};
		
		// METHOD_KINDS is searched only when both tryFields and functionUsage are true. Example:
		// tryFields false with functionUsage true searches TYPE_KINDS, but a miss is still
		// reported as UNDECLARED_FUNCTION.
		Set<Class<? extends IRfNamedElement>> lookupKinds = !tryFields || !functionUsage ? TYPE_KINDS : METHOD_KINDS;
		RfNamedElement result = scopeOwner.lookupElement(determinant, ast.getText(), tryFields, failCaseSensitive, lookupKinds, elementFilter);
		if (result == null) {
			if (functionUsage) {
				project.addSemanticError(1,
					"UNDECLARED_FUNCTION: Function ''{0}'' is not declared",
					null, ast.getOffset(),
					ast.getOffset() + ast.getText().length(),
					null, ast.getLine(), path, ast.getText());
			} else {
				project.addSemanticError(1,
					"UNDECLARED_TYPE: Type ''{0}'' is not declared",
					null, ast.getOffset(),
					ast.getOffset() + ast.getText().length(),
					null, ast.getLine(), path, ast.getText());
			}
			result = SemanticWalker.UNRESOLVED_ELEMENT;
		}
		
		if (result instanceof AmbiguousAccessError) {
			// This retry uses the kinds of the first lookup, without the filter.
			RfNamedElement ambiguous = scopeOwner.lookupElement(determinant, ast.getText(), tryFields, failCaseSensitive, lookupKinds, null);
			RfNamedElement one = ((AmbiguousAccessError)ambiguous).getCandidate1().getParentScope();
			RfNamedElement two = ((AmbiguousAccessError)ambiguous).getCandidate2().getParentScope();
			if (functionUsage) {
				project.addSemanticError(1,
					"AMBIGUOUS_FUNCTION: Function name ''{0}'' exists in multiple imported scopes (''{1}'', ''{2}'', and possibly others)",
					null, ast.getOffset(),
					ast.getOffset() + ast.getText().length(),
					null, ast.getLine(), path, ast.getText(),
					one.getName(), two.getName());
			} else {
				project.addSemanticError(1,
					"AMBIGUOUS_TYPE: Type name ''{0}'' exists in multiple imported scopes (''{1}'', ''{2}'', and possibly others)",
					null, ast.getOffset(),
					ast.getOffset() + ast.getText().length(),
					null, ast.getLine(), path, ast.getText(),
					one.getName(), two.getName());
			}
			// The first candidate is kept as the result after the report, so the walk continues
			// with a real element.
			result = ((AmbiguousAccessError)ambiguous).getCandidate1();
		}
		
		setTransientResult(ast, result);
		if (functionUsage)
			defFile.addUsage(project, result, ast.getText());
		else
			defFile.notifyUsage(project, result, ast.getText());
		return result;
	}
	
	/**
	 * Only members of the main package at the top determinant are considered, and no usage is
	 * recorded.
	 */
	public static RfNamedElement resolvePackageIdentifier(RfProject project, AST ast, ParserPath path) {
		RfNamedElement result;
		
		RfNamedElement mainPackage = project.getMainPackage();
		result = mainPackage.getLocalMember(RfPackage.TOP_DETERMINANT, RfProject.STRUCT_CLASSES, ast.getText(), null);
		if (result == null) {
			project.addSemanticError(1,
				"UNDECLARED_IDENTIFIER: Identifier ''{0}'' is not declared",
				null, ast.getOffset(),
				ast.getOffset() + ast.getText().length(), null, ast.getLine(), path, ast.getText());
			result = SemanticWalker.UNRESOLVED_ELEMENT;
		}
		
		setTransientResult(ast, result);
		return result;
	}
	
	/**
	 * Reads the field previously resolved on the node, so it must run after that resolution. It
	 * acts only when the block's scope owner is an RfBlock with a predefined "it" member. It
	 * copies the field's type and associated element onto "it", which later lookups through "it"
	 * then see.
	 */
	public static void bindItField(RfProject project, RfDefElement constraintBlock, AST ast) {
		if (ast == null || constraintBlock == null)
			return;
		
		RfField expressionField = getTransientResult(RfField.class, ast);
		if (expressionField == null)
			return;
		
		RfNamedElement blockOwner = constraintBlock.getScopeOwner();
		if (blockOwner instanceof RfBlock) {
			RfField itField = (RfField)blockOwner.getLocalMember(RfPackage.TOP_DETERMINANT, (Set)Collections.singleton(RfPredefinedField.class), "it", null);
			if (itField == null)
				return;
			
			itField.setDataType(expressionField.getType());
			itField.setAssociatedElement(expressionField.getAssociatedElement());
		}
	}
	
	/**
	 * First resolves the field inside the element of fullName. With an enum item, the field must
	 * have an enum type and the item is looked up among that enum's items; without one, the
	 * field's type must be named "bool". Without an enum item, a field with no associated type is
	 * accepted silently.
	 */
	public static void checkEnumFieldAccess(RfProject project, HierarchicalScope fullName, RfDefElement referenceElement, AST field, AST enumItem, ParserPath path) {
		if (field == null || fullName == null || fullName.element == null)
			return;
		
		RfField found = null;
		RfNamedElement resolved = null;
		
		resolved = fullName.element.lookupElement(fullName.determinant, field.getText(), false, true, (Set)Collections.singleton(RfField.class), null);
		if (resolved == null) {
			project.addSemanticError(1,
				"UNDECLARED_IDENTIFIER: Identifier ''{0}'' is not declared",
				null, field.getOffset(),
				field.getOffset() + field.getText().length(), null, field.getLine(), path, field.getText());
			setTransientResult(field, SemanticWalker.UNRESOLVED_ELEMENT);
			return;
		} else {
			setTransientResult(field, resolved);
			found = (RfField)resolved;
		}
		
		RfNamedElement foundType = found.getAssociatedElement();
		if (enumItem != null) {
			if (foundType instanceof RfEnumType) {
				resolved = foundType.getLocalMember(RfPackage.TOP_DETERMINANT, (Set)Collections.singleton(RfEnumItem.class), enumItem.getText(), null) ;
				if (resolved == null) {
					project.addSemanticError(1,
						"UNDECLARED_IDENTIFIER: Identifier ''{0}'' is not declared",
						null, enumItem.getOffset(),
						enumItem.getOffset() + enumItem.getText().length(), null, enumItem.getLine(), path, enumItem.getText());
					setTransientResult(enumItem, SemanticWalker.UNRESOLVED_ELEMENT);
				} else {
					setTransientResult(enumItem, resolved);
				}
			} else {
				// An unusable field type gives no further error, and the enum item then keeps no
				// transient result from this check.
				if (!isUsableElement(foundType))
					return;
				
				project.addSemanticError(1,
					"UNEXPECTED_TYPE: Unexpected type of variable ''{0}'' (expecting {1} type)",
					null, field.getOffset(),
					field.getOffset() + field.getText().length(),
					null, field.getLine(), path, field.getText(), "enumerated");
				setTransientResult(enumItem, SemanticWalker.UNRESOLVED_ELEMENT);
				return;
			}
		} else {
			if (foundType == null || foundType.getName().equals("bool"))
				return;
			
			project.addSemanticError(1,
				"UNEXPECTED_TYPE: Unexpected type of variable ''{0}'' (expecting {1} type)",
				null, field.getOffset(),
				field.getOffset() + field.getText().length(),
				null, field.getLine(), path, field.getText(), "boolean");
			return;
		}
	}
	
	/**
	 * Compares the type of the child expression with that of the parent. Each side is first
	 * reduced to base dimension names: mul entries feed the numerator and div entries the
	 * denominator, and names found in both cancel one for one. Example: mul [speed, time] gives
	 * distance/time times time, which reduces to distance. Sides without dimensions are compared
	 * by their plain first types instead.
	 */
	public static void checkExpressionTypes(RfProject project,
			AST operator, AST parentNode, SemanticWalker.RfExpressionResult parentExpressionTypes,
			AST childNode, SemanticWalker.RfExpressionResult childExpressionTypes, ParserPath path) {
		
		if (!isUsableResult(parentExpressionTypes) || !isUsableResult(childExpressionTypes))
			return;
		
		int operatorType = operator.getType();
		LineInfo lineInfo = spanOf(operator);
		String leftExpression = ((EAST)parentNode).getMeta("text");
		String rightExpression = ((EAST)childNode).getMeta("text");
		
		// Grab the left-side actual and casted types
		List<String> actualTypes = new ArrayList<String>();
		List<String> castedTypes = new ArrayList<String>();
		collectDimensionNames(parentExpressionTypes.mul, actualTypes, castedTypes);
		collectDimensionNames(parentExpressionTypes.div, castedTypes, actualTypes);
		for (Iterator<String> it = castedTypes.iterator(); it.hasNext();) {
			String castedType = it.next();
			if (actualTypes.remove(castedType))
				it.remove();
		}
		// && binds tighter than ||, so a side counts as dimensioned when it has a first numerator
		// other than "null", or any denominator left.
		boolean containsActualLeftType = !actualTypes.isEmpty() && !"null".equals(actualTypes.get(0)) || !castedTypes.isEmpty();
		
		// Grab the right-side actual and casted types
		List<String> actualChildTypes = new ArrayList<String>();
		List<String> castedChildTypes = new ArrayList<String>();
		collectDimensionNames(childExpressionTypes.mul, actualChildTypes, castedChildTypes);
		collectDimensionNames(childExpressionTypes.div, castedChildTypes, actualChildTypes);
		for (Iterator<String> it = castedChildTypes.iterator(); it.hasNext();) {
			String castedType = it.next();
			if (actualChildTypes.remove(castedType))
				it.remove();
		}
		boolean containsActualRightType =  !actualChildTypes.isEmpty() && !"null".equals(actualChildTypes.get(0)) || !castedChildTypes.isEmpty();
		
		// Without dimension types on either side, or for operators 135-137, the plain expression types are compared
		if (!containsActualLeftType && !containsActualRightType || operatorType == 135 || operatorType == 136 || operatorType == 137 && !containsActualRightType) {
			if (parentExpressionTypes.mul.isEmpty() || childExpressionTypes.mul.isEmpty())
				return;
			
			// Only the first mul entry of each side is compared.
			RfNamedElement leftType = parentExpressionTypes.mul.get(0);
			RfNamedElement rightType = childExpressionTypes.mul.get(0);
			if (!isUsableElement(leftType) || !isUsableElement(rightType))
				return;
			
			if (leftType == rightType)
				return;
			
			String leftName = leftType.getName();
			String rightName = rightType.getName();
			
			// Arrays are compatible when their element types match or are both numeric
			if (leftType instanceof RfArrayType && rightType instanceof RfArrayType) {
				// Descends both array types in step; identical element types, or numeric ones at
				// any level, are accepted. Example: an array of int against an array of real
				// passes.
				RfNamedElement leftElementType = leftType;
				RfNamedElement rightElementType = rightType;
				while (leftElementType instanceof RfArrayType && rightElementType instanceof RfArrayType) {
					leftElementType = ((RfArrayType)leftElementType).getElementType();
					rightElementType = ((RfArrayType)rightElementType).getElementType();
					if (leftElementType == rightElementType)
						return;
					
					if (leftElementType != null && numericTypeNames.contains(leftElementType.getName())
						&& rightElementType != null && numericTypeNames.contains(rightElementType.getName()))
						return;
				}
			}
			
			// For operators 135-137 only struct, enum and bool types are checked
			if ((operatorType == 135 || operatorType == 136 || operatorType == 137)
				&& !(leftType instanceof RfStruct) && !(rightType instanceof RfStruct)
				&& !(leftType instanceof RfEnumType) && !(rightType instanceof RfEnumType)
				&& !"bool".equals(leftName) && !"bool".equals(rightName))
				return;
			
			// A struct compared with the predefined "null" type is accepted.
			if (leftType instanceof RfStruct && rightType instanceof RfPredefinedType && "null".equals(rightName))
				return;
			
			if (leftType instanceof IRfClassType && rightType instanceof IRfClassType && isSubtypeOf(rightType, leftType))
				return;
			
			// Operators 138 and 139 also accept the subtype relation in the other direction
			boolean checksBothDirections = operatorType == 138 || operatorType == 139;
			if (leftType instanceof IRfClassType && rightType instanceof IRfClassType && checksBothDirections && isSubtypeOf(leftType, rightType))
				return;
			
			boolean leftIsComplex = leftType instanceof RfStruct || leftType instanceof RfEnumType;
			boolean rightIsComplex = rightType instanceof RfStruct || rightType instanceof RfEnumType;
			
			// Any two numeric names are compatible, for example int against real.
			if (numericTypeNames.contains(leftName) && numericTypeNames.contains(rightName))
				return;
			
			if ("string".equals(leftName) && ("string".equals(rightName) || "null".equals(rightName)))
				return;
			
			// The left type fills {0} and the right type fills {1}.
			project.addSemanticError(1,
				"UNEXPECTED_TYPE: Expression is of type ''{0}'', while expecting type ''{1}''",
				null, lineInfo.realOffset,
				lineInfo.virtOffset, null, lineInfo.line, path, leftName, rightName);
			return;
		}
		
		// A "null" dimension on either side clears all four lists, so the check below accepts the
		// pair. Otherwise the child's numerators cancel the parent's numerators, and its
		// denominators cancel the parent's denominators. Example: distance against speed leaves
		// time in the child's denominator, so an error follows.
		if (!actualChildTypes.isEmpty() && "null".equals(actualChildTypes.get(0))) {
			actualTypes.clear();
			castedTypes.clear();
			actualChildTypes.clear();
			castedChildTypes.clear();
		} else if (!actualTypes.isEmpty() && "null".equals(actualTypes.get(0))) {
			actualTypes.clear();
			castedTypes.clear();
			actualChildTypes.clear();
			castedChildTypes.clear();
		} else {
			for (Iterator<String> it = actualChildTypes.iterator(); it.hasNext();) {
				String castedType = it.next();
				if (actualTypes.remove(castedType))
					it.remove();
			}
			
			for (Iterator<String> it = castedChildTypes.iterator(); it.hasNext();) {
				String castedType = it.next();
				if (castedTypes.remove(castedType))
					it.remove();
			}
		}
		
		boolean typesAreCompatible = actualTypes.isEmpty() && castedTypes.isEmpty() && actualChildTypes.isEmpty() && castedChildTypes.isEmpty();
		if (typesAreCompatible)
			return;
		
		// Operator type 30 gets the boolean message, which names only the right expression.
		if (operatorType == 30) {
			project.addSemanticError(1,
				"UNEXPECTED_TYPE: ''{0}'' is not a boolean expression",
				null, lineInfo.realOffset,
				lineInfo.virtOffset, null, lineInfo.line, path, rightExpression);
		} else {
			project.addSemanticError(1,
				"UNEXPECTED_TYPE: Expression ''{0}'' is not type compatible with expression ''{1}''",
				null, lineInfo.realOffset,
				lineInfo.virtOffset, null, lineInfo.line, path, rightExpression, leftExpression);
		}
	}
	
	/**
	 * Only usable predefined types contribute. Compound dimensions expand into base names in
	 * output and time entries in reverseList, so speed adds distance and time, and jerk adds
	 * distance and three times. Div entries are passed with the lists swapped, which moves their
	 * time entries into the numerator. "null" empties both lists, leaves ["null"] in output and
	 * stops. Unknown names are skipped.
	 */
	private static void collectDimensionNames(List<RfNamedElement> sourceCollection, List<String> output, List<String> reverseList) {
		for (RfNamedElement sourceDimension : sourceCollection) {
			if (!isUsableElement(sourceDimension))
				continue;
			
			if (!(sourceDimension instanceof RfPredefinedType))
				continue;
			
			String name = sourceDimension.getName();
			if ("jerk".equals(name)) {
				output.add("distance");
				reverseList.add("time");
				reverseList.add("time");
				reverseList.add("time");
			} else if ("acceleration".equals(name)) {
				output.add("distance");
				reverseList.add("time");
				reverseList.add("time");
			} else if ("speed".equals(name)) {
				output.add("distance");
				reverseList.add("time");
			} else if ("angular_speed".equals(name)) {
				output.add("angle");
				reverseList.add("time");
			} else if ("angle".equals(name) || "distance".equals(name) || "temperature".equals(name) || "time".equals(name) || "weight".equals(name)) {
				output.add(name);
			} else if ("null".equals(name)) {
				output.clear();
				reverseList.clear();
				output.add("null");
				return;
			} else {
				continue;
			}
		}
	}
	
	/**
	 * Returns the predefined type named after the dimension whose unit set contains the text; for
	 * example, "km" gives the "distance" type. Each unit appears in exactly one set, so the
	 * HashMap's iteration order does not change the result. A null node returns UNRESOLVED_ELEMENT
	 * without an error, and no transient result or usage is recorded.
	 */
	public static RfNamedElement resolveUnitIdentifier(RfProject project, AST ast, ParserPath path) {
		if (ast == null)
			return SemanticWalker.UNRESOLVED_ELEMENT;
		
		String text = ast.getText();
		for (Map.Entry<String, Set<String>> entry : SemanticUtils.dimensionUnits.entrySet()) {
			if (entry.getValue().contains(text)) {
				return project.getPredefinedType(entry.getKey());
			}
		}
		
		project.addSemanticError(1,
			"UNDECLARED_IDENTIFIER: Identifier ''{0}'' is not declared",
			null, ast.getOffset(),
			ast.getOffset() + text.length(), null, ast.getLine(), path, text);
		return SemanticWalker.UNRESOLVED_ELEMENT;
	}

	/**
	 * Searches lhsType first for the rhsType name. On a miss at top level with no dot token, it
	 * searches for the left symbol's own text. Errors, usage and the transient result are all
	 * placed on lhsIdSymbol. A null lhsType marks the symbol unresolved without reporting an
	 * error.
	 */
	public static RfNamedElement resolveMemberAccess(RfProject project, final Determinant determinant, RfNamedElement lhsType, AST lhsIdSymbol, AST dotToken, String rhsType, boolean topLevel, int flags, ParserPath path, RfFileDef defFile) {
		if (lhsType == null) {
			setTransientResult(lhsIdSymbol, SemanticWalker.UNRESOLVED_ELEMENT);
			return SemanticWalker.UNRESOLVED_ELEMENT;
		}
		
		if (lhsIdSymbol == null)
			return SemanticWalker.UNRESOLVED_ELEMENT;
		
		RfNamedElement result = null;
		if (result == null) {
			result = lhsType.lookupElement(determinant, rhsType, false, topLevel, MEMBER_KINDS, null);
		}
		if (result == null && topLevel && dotToken == null) {
			result = lhsType.lookupElement(determinant, lhsIdSymbol.getText(), false, topLevel, MEMBER_KINDS, null);
		}
		
		if (result == null || !isUsableElement(result)) {
			if (path != null) {
				if (topLevel) {
					project.addSemanticError(1,
						"UNDECLARED_IDENTIFIER: Identifier ''{0}'' is not declared",
						null, lhsIdSymbol.getOffset(),
						lhsIdSymbol.getOffset() + lhsIdSymbol.getText().length(),
						null, lhsIdSymbol.getLine(), path, lhsIdSymbol.getText());
				} else {
					project.addSemanticError(1,
						"UNDECLARED_IDENTIFIER: Identifier ''{0}'' is not a member of ''{1}''",
						null, lhsIdSymbol.getOffset(),
						lhsIdSymbol.getOffset() + lhsIdSymbol.getText().length(),
						null, lhsIdSymbol.getLine(), path,
						lhsIdSymbol.getText(), lhsType.getName());
				}
			}
			result = SemanticWalker.UNRESOLVED_ELEMENT;
		}
		
		defFile.addUsage(project, result, lhsIdSymbol.getText());
		setTransientResult(lhsIdSymbol, result);
		return result;
	}

	/**
	 * Missing predefined scenarios get one of two errors, depending on whether the top actor has a
	 * "builtin" field. Neither path stores a transient result or records a usage.
	 */
	public static RfNamedElement resolveBuiltinScenario(RfProject project, AST ast, int flags, ParserPath path, RfFileDef defFile) {
		if (ast == null)
			return SemanticWalker.UNRESOLVED_ELEMENT;
		
		RfNamedElement result = project.getPredefinedScenario(ast.getText());
		if (result == null) {
			// Looks the field up with no determinant and no filter.
			boolean hasBuiltinField = project.getTopActor().resolveInFields(null, RfProject.FIELD_CLASSES, "builtin", null) != null;
			if (!hasBuiltinField) {
				project.addSemanticError(1,
					"MISSING_BUILTIN_SCENARIO: Missing 'builtin' actor instance under top actor",
					null, ast.getOffset(),
					ast.getOffset() + ast.getText().length(), null, ast.getLine(), path, ast.getText());
				return SemanticWalker.UNRESOLVED_ELEMENT;
			} else {
				project.addSemanticError(1,
					"MISSING_BUILTIN_SCENARIO: Missing builtin scenario ''{0}'' declaration",
					null, ast.getOffset(),
					ast.getOffset() + ast.getText().length(), null, ast.getLine(), path, ast.getText());
				return SemanticWalker.UNRESOLVED_ELEMENT;
			}
		} else {
			return result;
		}
	}
	
	/**
	 * Maps each dimension name to the unit spellings that resolveUnitIdentifier accepts for it.
	 * The keys are the same names that collectDimensionNames handles.
	 */
	public static final Map<String, Set<String>> dimensionUnits = new HashMap<String, Set<String>>();
	static {
		Set<String> dimSet;
		
		// Each set is put into the map before it is filled. It is the same object, so the units
		// added afterwards are visible through the map.
		dimSet = new HashSet<String>();
		dimensionUnits.put("jerk", dimSet);
		dimSet.addAll(Arrays.asList("nm_per_ms_cubed", "mpspsps", "meter_per_sec_cubed", "mile_per_sec_cubed"));
		
		dimSet = new HashSet<String>();
		dimensionUnits.put("acceleration", dimSet);
		dimSet.addAll(Arrays.asList("kphps", "mpsps", "meter_per_sec_sqr", "mile_per_hour_per_sec"));
		
		dimSet = new HashSet<String>();
		dimensionUnits.put("angle", dimSet);
		dimSet.addAll(Arrays.asList("deg", "degree", "rad", "radian"));
		
		dimSet = new HashSet<String>();
		dimensionUnits.put("angular_speed", dimSet);
		dimSet.addAll(Arrays.asList("degree_per_second", "radian_per_second"));
		
		dimSet = new HashSet<String>();
		dimensionUnits.put("distance", dimSet);
		dimSet.addAll(Arrays.asList("mm", "millimeter", "cm", "centimeter", "in", "inch", "feet", "m", "meter", "km", "kilometer", "mile"));
		
		dimSet = new HashSet<String>();
		dimensionUnits.put("speed", dimSet);
		dimSet.addAll(Arrays.asList("kph", "kilometer_per_hour", "mph", "mile_per_hour", "meter_per_second", "mps"));
		
		dimSet = new HashSet<String>();
		dimensionUnits.put("temperature", dimSet);
		dimSet.addAll(Arrays.asList("c", "celsius", "f", "fahrenheit"));
		
		dimSet = new HashSet<String>();
		dimensionUnits.put("time", dimSet);
		dimSet.addAll(Arrays.asList("ms", "millisecond", "s", "sec", "second", "min", "minute", "hr", "hour"));
		
		dimSet = new HashSet<String>();
		dimensionUnits.put("weight", dimSet);
		dimSet.addAll(Arrays.asList("kg", "kilogram", "ton"));
	}

	/**
	 * A null dataType is also reported, because instanceof is false for null. The error covers the
	 * span of the index expression and is skipped when that expression has none.
	 */
	public static void checkArrayAccess(RfProject project, AST indexExpressionSymbol, RfNamedElement dataType, ParserPath path) {
		if (indexExpressionSymbol == null)
			return;
		
		if (dataType instanceof RfArrayType)
			return;
		
		LineInfo lineInfo = spanOf(indexExpressionSymbol);
		if (lineInfo == null)
			return;
		
		project.addSemanticError(1, "NOT_AN_ARRAY: Expression must be of array type", null, lineInfo.realOffset, lineInfo.virtOffset, null, lineInfo.line, path);
	}
	
	/**
	 * Element classes searched when a name must denote a type, as in qualified name resolution and
	 * resolveTypeOrFunction.
	 */
	public static final Set<Class<? extends IRfNamedElement>> TYPE_KINDS = new HashSet<Class<? extends IRfNamedElement>>((Collection)Arrays.asList(new Class[] {
		RfPackage.class,
		RfStruct.class,
		RfTypeAlias.class,
		RfPredefinedTypeAlias.class,
		RfEnumType.class,
		RfCovergroup.class,
		RfPredefinedType.class,
		RfPredefinedStruct.class
	}));

	/**
	 * Element classes searched for identifiers and member access.
	 */
	public static final Set<Class<? extends IRfNamedElement>> MEMBER_KINDS = new HashSet<Class<? extends IRfNamedElement>>((Collection)Arrays.asList(new Class[] {
		RfField.class,
		RfPredefinedField.class,
		RfMethod.class,
		RfPredefinedMethod.class,
		RfEvent.class,
		RfBlock.class,
		RfEnumItem.class
	}));

	public static final Set<Class<? extends IRfNamedElement>> FIELD_KINDS = new HashSet<Class<? extends IRfNamedElement>>((Collection)Arrays.asList(new Class[] {
		RfField.class,
		RfPredefinedField.class,
		RfEvent.class
	}));
	
	public static final Set<Class<? extends IRfNamedElement>> BLOCK_FIELD_KINDS = new HashSet<Class<? extends IRfNamedElement>>((Collection)Arrays.asList(new Class[] {
		RfField.class,
		RfPredefinedField.class,
		RfBlock.class,
		RfEvent.class
	}));

	/**
	 * Element classes searched when a name is used as a function.
	 */
	public static final Set<Class<? extends IRfNamedElement>> METHOD_KINDS = new HashSet<Class<? extends IRfNamedElement>>((Collection)Arrays.asList(new Class[] {
		RfMethod.class,
		RfPredefinedMethod.class
	}));
	
	/**
	 * checkExpressionTypes accepts any two of these names together, both as plain types and as
	 * array element types.
	 */
	public static final Set<String> numericTypeNames = new HashSet<String>((Collection)Arrays.asList(new String[] {
		"int",
		"int64",
		"uint",
		"uint64",
		"number",
		"index",
		"real"
	}));
	
	public static final Set<String> booleanTypeNames = new HashSet<String>((Collection)Arrays.asList(new String[] {
		"bool"
	}));
	
	public static final Set<StructKind> instanceStructKinds = EnumSet.of(StructKind.ACTOR, StructKind.SCENARIO, StructKind.STRUCT);
}

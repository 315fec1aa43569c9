package ro.evvono.msdldt.parser;

import antlr.RecognitionException;
import antlr.TreeParser;
import antlr.collections.AST;
import antlr.collections.impl.BitSet;
import ro.evvono.dvt.model.reflection.LineInfo;
import ro.evvono.dvt.utils.parser.CommentBlock;
import ro.evvono.msdldt.model.reflection.RfNamedElement;
import ro.evvono.msdldt.model.reflection.RfProject;

/**
 * Walks the declaration tree built by the parser and reports containers and declarations to the
 * RfProject. Each rule method takes a subtree, consumes it, and leaves the next sibling to visit
 * in _retTree, so callers must read _retTree right after every call.
 */
public class RfWalker extends TreeParser
		implements RfWalkerTokenTypes {

	public static final RfNamedElement defaultElement = SemanticWalker.defaultElement;
	private RfProject project;

	public static final BitSet tokenSet0 = new BitSet(makeTokenSet0());

	public static final BitSet tokenSet1 = new BitSet(makeTokenSet1());

	public static final BitSet tokenSet2 = new BitSet(makeTokenSet2());

	public static final BitSet tokenSet3 = new BitSet(makeTokenSet3());

	public static final BitSet tokenSet4 = new BitSet(makeTokenSet4());

	public final void containerDeclaration(AST tree, String scope) throws RecognitionException {
		AST current = tree;
		Runnable runnable = null;
		AST qualifierAst = null;
		// A one-element array so the anonymous Runnable can read the container that is only
		// created later in the method; a local variable assigned after the Runnable is built could
		// not be captured.
		final RfProject.ElementContainer[] container = new RfProject.ElementContainer[1];
		// While guessing (syntactic predicate lookahead) no Runnable is created, so endContainer
		// is never called for a container that was never begun.
		if (inputState.guessing() == 0) {
			// closes the container once the whole declaration has been walked
			runnable = new Runnable() {
				@Override
				public void run() {
					if (container[0] != null) {
						RfWalker.this.project.endContainer(container[0]);
					}
				}
			};
		}
		try {
			AST root = current;
			AST header = current == ASTNULL ? null : current;
			match(current, 100);
			current = current.getFirstChild();
			if (current == null) {
				current = ASTNULL;
			}
			switch (current.getType()) {
				case 90:
					break;
				case 94:
					qualifierAst = current == ASTNULL ? null : current;
					qualifier(current);
					current = _retTree;
					break;
				default:
					throw getNoViableAltException(current);
			}
			AST nameAst = declarationName(current);
			current = _retTree;
			if (inputState.guessing() == 0) {
				try {
					if (header != null) {
						// When there is no qualifier the name is built from the scope and the name
						// node; when a qualifier is present its own text is used as the whole
						// name.
						String name = qualifierAst == null ? qualifiedName(scope, qualifierAst, nameAst) : qualifierAst.getText();
						// The start position is the qualifier when present, otherwise the name, so
						// the attached comment block is looked up above the first token of the
						// declaration.
						LineInfo startInfo = getLineInfo(qualifierAst == null ? nameAst : qualifierAst);
						// The end position comes from metadata stored on the header node, so the
						// header must be an EAST carrying an "endLineInfo" entry; any other node
						// type fails the cast and ends up in handleException.
						LineInfo endInfo = parseLineInfo(((EAST) header).getMeta("endLineInfo"));
						CommentBlock comment = getCommentBlock(startInfo, 0, true, startInfo, true);
						container[0] = project.beginContainer(name, startInfo, endInfo, comment);
						// Both the qualifier and the header are linked to the container so that
						// either node can later be resolved to it; when qualifierAst is null the
						// first link receives null.
						linkContainerAst(container[0], header, qualifierAst);
						linkContainerAst(container[0], header, header);
					}
				} catch (Exception e) {
					handleException(e);
				}
			}
			if (current == null) {
				current = ASTNULL;
			}
			switch (current.getType()) {
				case 3:
					break;
				case 67:
					memberBlock(current, scope);
					current = _retTree;
					break;
				default:
					throw getNoViableAltException(current);
			}
			// Returns to the root and moves to its sibling, so the next rule starts after this
			// whole declaration no matter how much of the children was consumed.
			current = root;
			current = current.getNextSibling();
		} catch (RecognitionException e) {
			// During guessing the exception must propagate so the predicate fails; outside
			// guessing the error is reported and the walk skips one sibling to recover.
			if (inputState.guessing() != 0) {
				throw e;
			}
			reportError(e);
			if (current != null) {
				current = current.getNextSibling();
			}
		} finally {
			if (runnable != null) {
				runnable.run();
			}
		}
		_retTree = current;
	}

	/**
	 * Returns the type name node only for the named-type alternative (144); the other alternatives
	 * return null. The caller gets null as well when guessing.
	 */
	public final AST typeExpression(AST tree) throws RecognitionException {
		AST current = tree;
		AST result = null;
		Runnable runnable = null;
		try {
			if (current == null) {
				current = ASTNULL;
			}
			switch (current.getType()) {
				case 29:
					{
						match(current, 29);
						current = current.getNextSibling();
						dataType(current);
						current = _retTree;
						break;
					}
				case 89:
					{
						AST root = current;
						match(current, 89);
						current = current.getFirstChild();
						dataType(current);
						current = root;
						current = current.getNextSibling();
						break;
					}
				case 95:
					{
						AST root = current;
						match(current, 95);
						current = current.getFirstChild();
						typeNameList(current);
						current = root;
						current = current.getNextSibling();
						break;
					}
				case 144:
					{
						AST typeNameAst = current == ASTNULL ? null : current;
						typeName(current);
						current = _retTree;
						if (inputState.guessing() == 0) {
							try {
								result = typeNameAst;
							} catch (Exception e) {
								handleException(e);
							}
						}
						if (current == null) {
							current = ASTNULL;
						}
						switch (current.getType()) {
							case 3:
							case 85:
							case 88:
							case 140:
								break;
							case 115:
								parameterList(current);
								current = _retTree;
								break;
							default:
								throw getNoViableAltException(current);
						}
						// Zero or more dimension suffixes follow a named type; the loop stops at
						// the first token that is neither 85 nor 88.
						while (true) {
							if (current == null) {
								current = ASTNULL;
							}
							if (current.getType() != 85 && current.getType() != 88) {
								break;
							}
							dimension(current);
							current = _retTree;
						}
						break;
					}
				default:
					throw getNoViableAltException(current);
			}
		} catch (RecognitionException e) {
			if (inputState.guessing() != 0) {
				throw e;
			}
			reportError(e);
			if (current != null) {
				current = current.getNextSibling();
			}
		} finally {
			if (runnable != null) {
				runnable.run();
			}
		}
		_retTree = current;
		return result;
	}

	/**
	 * Walks a list of type names separated by token 140, each optionally followed by type
	 * arguments (152). An empty list is not accepted because the first typeName is required.
	 */
	public final void typeNameList(AST tree) throws RecognitionException {
		AST current = tree;
		Runnable runnable = null;
		try {
			typeName(current);
			current = _retTree;
			if (current == null) {
				current = ASTNULL;
			}
			switch (current.getType()) {
				case 3:
				case 140:
					break;
				case 152:
					typeArguments(current);
					current = _retTree;
					break;
				default:
					throw getNoViableAltException(current);
			}
			while (true) {
				if (current == null) {
					current = ASTNULL;
				}
				if (current.getType() != 140) {
					break;
				}
				match(current, 140);
				current = current.getNextSibling();
				typeName(current);
				current = _retTree;
				if (current == null) {
					current = ASTNULL;
				}
				switch (current.getType()) {
					case 3:
					case 140:
						// Continue goes back to the loop check, which exits on any token other
						// than 140, so token 3 ends the list.
						continue;
					case 152:
						typeArguments(current);
						current = _retTree;
						continue;
					default:
						throw getNoViableAltException(current);
				}
			}
		} catch (RecognitionException e) {
			if (inputState.guessing() != 0) {
				throw e;
			}
			reportError(e);
			if (current != null) {
				current = current.getNextSibling();
			}
		} finally {
			if (runnable != null) {
				runnable.run();
			}
		}
		_retTree = current;
	}

	/**
	 * Dispatches on the node type to the rule for that declaration kind. Tokens 45 and 70 are
	 * consumed with no model update. Any other type raises a no-viable-alternative error, which is
	 * reported before one sibling is skipped.
	 */
	public final void declaration(AST tree, String scope) throws RecognitionException {
		AST current = tree;
		Runnable runnable = null;
		try {
			if (current == null) {
				current = ASTNULL;
			}
			switch (current.getType()) {
				case 7:
					actionDeclaration(current, scope);
					current = _retTree;
					break;
				case 14:
					constraintDeclaration(current, scope);
					current = _retTree;
					break;
				case 22:
					memberDeclaration(current, scope);
					current = _retTree;
					break;
				case 24:
					typedDeclaration(current, scope);
					current = _retTree;
					break;
				case 32:
					guardedDeclaration(current, scope);
					current = _retTree;
					break;
				case 33:
					parameterizedDeclaration(current, scope);
					current = _retTree;
					break;
				case 35:
					alternateGuardedDeclaration(current, scope);
					current = _retTree;
					break;
				case 41:
					fieldDeclaration(current, scope);
					current = _retTree;
					break;
				case 44:
					methodDeclaration(current, scope);
					current = _retTree;
					break;
				case 45:
					match(current, 45);
					current = current.getNextSibling();
					break;
				case 47:
					modifierDeclaration(current, scope);
					current = _retTree;
					break;
				case 51:
					eventDeclaration(current, scope);
					current = _retTree;
					break;
				case 65:
					coverDeclaration(current, scope);
					current = _retTree;
					break;
				case 70:
					match(current, 70);
					current = current.getNextSibling();
					break;
				case 99:
					scenarioDeclaration(current, scope);
					current = _retTree;
					break;
				default:
					throw getNoViableAltException(current);
			}
		} catch (RecognitionException e) {
			if (inputState.guessing() != 0) {
				throw e;
			}
			reportError(e);
			if (current != null) {
				current = current.getNextSibling();
			}
		} finally {
			if (runnable != null) {
				runnable.run();
			}
		}
		_retTree = current;
	}

	public final void memberDeclaration(AST tree, String scope) throws RecognitionException {
		AST current = tree;
		Runnable runnable = null;
		AST qualifierAst = null;
		try {
			AST root = current;
			AST header = current == ASTNULL ? null : current;
			match(current, 22);
			current = current.getFirstChild();
			if (current == null) {
				current = ASTNULL;
			}
			switch (current.getType()) {
				case 94:
					qualifierAst = current == ASTNULL ? null : current;
					qualifier(current);
					current = _retTree;
					break;
				case 97:
					break;
				default:
					throw getNoViableAltException(current);
			}
			if (inputState.guessing() == 0) {
				try {
					// The scope is narrowed before the body and the member block are walked, so
					// nested declarations are named relative to this declaration.
					scope = qualifiedName(scope, qualifierAst, header);
				} catch (Exception e) {
					handleException(e);
				}
			}
			declarationBody(current, header, qualifierAst, scope);
			current = _retTree;
			if (current == null) {
				current = ASTNULL;
			}
			switch (current.getType()) {
				case 3:
					break;
				case 67:
					memberBlock(current, scope);
					current = _retTree;
					break;
				default:
					throw getNoViableAltException(current);
			}
			current = root;
			current = current.getNextSibling();
			// endDeclaration is called only after the children, including the member block, have
			// been walked, so nested declarations are closed first. It is not reached when a
			// recognition error is reported.
			if (inputState.guessing() == 0) {
				try {
					project.endDeclaration(header);
				} catch (Exception e) {
					handleException(e);
				}
			}
		} catch (RecognitionException e) {
			if (inputState.guessing() != 0) {
				throw e;
			}
			reportError(e);
			if (current != null) {
				current = current.getNextSibling();
			}
		} finally {
			if (runnable != null) {
				runnable.run();
			}
		}
		_retTree = current;
	}

	/**
	 * A typed declaration may be followed by separator (13) groups. Each group holds one or more
	 * nested typed declarations or bodies that share the narrowed scope.
	 */
	public final void typedDeclaration(AST tree, String scope) throws RecognitionException {
		AST current = tree;
		Runnable runnable = null;
		AST qualifierAst = null;
		try {
			AST root = current;
			AST header = current == ASTNULL ? null : current;
			match(current, 24);
			current = current.getFirstChild();
			if (current == null) {
				current = ASTNULL;
			}
			switch (current.getType()) {
				case 5:
				case 21:
				case 27:
				case 38:
				case 42:
				case 60:
				case 66:
				case 74:
				case 75:
				case 82:
				case 83:
				case 84:
				case 85:
				case 88:
				case 90:
				case 122:
				case 123:
				case 130:
				case 131:
				case 132:
				case 133:
				case 134:
				case 135:
				case 136:
				case 137:
				case 138:
				case 139:
				case 143:
				case 152:
					break;
				case 94:
					qualifierAst = current == ASTNULL ? null : current;
					qualifier(current);
					current = _retTree;
					break;
				default:
					throw getNoViableAltException(current);
			}
			if (inputState.guessing() == 0) {
				try {
					scope = qualifiedName(scope, qualifierAst, header);
				} catch (Exception e) {
					handleException(e);
				}
			}
			typeSpecifier(current);
			current = _retTree;
			declarationBody(current, header, qualifierAst, scope);
			current = _retTree;
			separatorLoop: while (true) {
				if (current == null) {
					current = ASTNULL;
				}
				if (current.getType() != 13) {
					break;
				}
				AST separator = current;
				match(current, 13);
				current = current.getNextSibling();
				// at least one nested declaration or body must follow each separator
				int count = 0;
				while (true) {
					if (current == null) {
						current = ASTNULL;
					}
					switch (current.getType()) {
						case 24:
							typedDeclaration(current, scope);
							current = _retTree;
							break;
						case 97:
							// The separator node stands in as the header for this body and no
							// qualifier is passed, so the body is recorded against the separator.
							declarationBody(current, separator, null, scope);
							current = _retTree;
							break;
						default:
							// Once at least one item has been read, an unrelated token returns to
							// the outer loop, which either starts a new separator group or stops.
							if (count >= 1) {
								continue separatorLoop;
							}
							throw getNoViableAltException(current);
					}
					count++;
				}
			}
			current = root;
			current = current.getNextSibling();
			if (inputState.guessing() == 0) {
				try {
					project.endDeclaration(header);
				} catch (Exception e) {
					handleException(e);
				}
			}
		} catch (RecognitionException e) {
			if (inputState.guessing() != 0) {
				throw e;
			}
			reportError(e);
			if (current != null) {
				current = current.getNextSibling();
			}
		} finally {
			if (runnable != null) {
				runnable.run();
			}
		}
		_retTree = current;
	}

	/**
	 * Optional qualifier, optional parameter list, then the main body. An optional 57 clause and
	 * then an optional 13 clause may follow, each with its own body keyed to its clause node; this
	 * order is fixed.
	 */
	public final void guardedDeclaration(AST tree, String scope) throws RecognitionException {
		AST current = tree;
		Runnable runnable = null;
		AST qualifierAst = null;
		try {
			AST root = current;
			AST header = current == ASTNULL ? null : current;
			match(current, 32);
			current = current.getFirstChild();
			if (current == null) {
				current = ASTNULL;
			}
			switch (current.getType()) {
				case 94:
					qualifierAst = current == ASTNULL ? null : current;
					qualifier(current);
					current = _retTree;
					break;
				case 97:
				case 115:
					break;
				default:
					throw getNoViableAltException(current);
			}
			if (inputState.guessing() == 0) {
				try {
					scope = qualifiedName(scope, qualifierAst, header);
				} catch (Exception e) {
					handleException(e);
				}
			}
			if (current == null) {
				current = ASTNULL;
			}
			switch (current.getType()) {
				case 97:
					break;
				case 115:
					parameterList(current);
					current = _retTree;
					break;
				default:
					throw getNoViableAltException(current);
			}
			declarationBody(current, header, qualifierAst, scope);
			current = _retTree;
			if (current == null) {
				current = ASTNULL;
			}
			switch (current.getType()) {
				case 3:
				// Token 13 is accepted here so that the 13 clause can follow without a 57 clause;
				// the next switch then consumes it.
				case 13:
					break;
				case 57:
					{
						AST clause = current;
						match(current, 57);
						current = current.getNextSibling();
						declarationBody(current, clause, null, scope);
						current = _retTree;
						break;
					}
				default:
					throw getNoViableAltException(current);
			}
			if (current == null) {
				current = ASTNULL;
			}
			switch (current.getType()) {
				case 3:
					break;
				case 13:
					{
						AST clause = current;
						match(current, 13);
						current = current.getNextSibling();
						declarationBody(current, clause, null, scope);
						current = _retTree;
						break;
					}
				default:
					throw getNoViableAltException(current);
			}
			current = root;
			current = current.getNextSibling();
			if (inputState.guessing() == 0) {
				try {
					project.endDeclaration(header);
				} catch (Exception e) {
					handleException(e);
				}
			}
		} catch (RecognitionException e) {
			if (inputState.guessing() != 0) {
				throw e;
			}
			reportError(e);
			if (current != null) {
				current = current.getNextSibling();
			}
		} finally {
			if (runnable != null) {
				runnable.run();
			}
		}
		_retTree = current;
	}

	/**
	 * Accepts the same structure as guardedDeclaration, but for node type 35.
	 */
	public final void alternateGuardedDeclaration(AST tree, String scope) throws RecognitionException {
		AST current = tree;
		Runnable runnable = null;
		AST qualifierAst = null;
		try {
			AST root = current;
			AST header = current == ASTNULL ? null : current;
			match(current, 35);
			current = current.getFirstChild();
			if (current == null) {
				current = ASTNULL;
			}
			switch (current.getType()) {
				case 94:
					qualifierAst = current == ASTNULL ? null : current;
					qualifier(current);
					current = _retTree;
					break;
				case 97:
				case 115:
					break;
				default:
					throw getNoViableAltException(current);
			}
			if (inputState.guessing() == 0) {
				try {
					scope = qualifiedName(scope, qualifierAst, header);
				} catch (Exception e) {
					handleException(e);
				}
			}
			if (current == null) {
				current = ASTNULL;
			}
			switch (current.getType()) {
				case 97:
					break;
				case 115:
					parameterList(current);
					current = _retTree;
					break;
				default:
					throw getNoViableAltException(current);
			}
			declarationBody(current, header, qualifierAst, scope);
			current = _retTree;
			if (current == null) {
				current = ASTNULL;
			}
			switch (current.getType()) {
				case 3:
				case 13:
					break;
				case 57:
					{
						AST clause = current;
						match(current, 57);
						current = current.getNextSibling();
						declarationBody(current, clause, null, scope);
						current = _retTree;
						break;
					}
				default:
					throw getNoViableAltException(current);
			}
			if (current == null) {
				current = ASTNULL;
			}
			switch (current.getType()) {
				case 3:
					break;
				case 13:
					{
						AST clause = current;
						match(current, 13);
						current = current.getNextSibling();
						declarationBody(current, clause, null, scope);
						current = _retTree;
						break;
					}
				default:
					throw getNoViableAltException(current);
			}
			current = root;
			current = current.getNextSibling();
			if (inputState.guessing() == 0) {
				try {
					project.endDeclaration(header);
				} catch (Exception e) {
					handleException(e);
				}
			}
		} catch (RecognitionException e) {
			if (inputState.guessing() != 0) {
				throw e;
			}
			reportError(e);
			if (current != null) {
				current = current.getNextSibling();
			}
		} finally {
			if (runnable != null) {
				runnable.run();
			}
		}
		_retTree = current;
	}

	/**
	 * Optional qualifier and parameter list, then the body and an optional member block (67),
	 * which is walked with the narrowed scope.
	 */
	public final void parameterizedDeclaration(AST tree, String scope) throws RecognitionException {
		AST current = tree;
		Runnable runnable = null;
		AST qualifierAst = null;
		try {
			AST root = current;
			AST header = current == ASTNULL ? null : current;
			match(current, 33);
			current = current.getFirstChild();
			if (current == null) {
				current = ASTNULL;
			}
			switch (current.getType()) {
				case 94:
					qualifierAst = current == ASTNULL ? null : current;
					qualifier(current);
					current = _retTree;
					break;
				case 97:
				case 115:
					break;
				default:
					throw getNoViableAltException(current);
			}
			if (inputState.guessing() == 0) {
				try {
					scope = qualifiedName(scope, qualifierAst, header);
				} catch (Exception e) {
					handleException(e);
				}
			}
			if (current == null) {
				current = ASTNULL;
			}
			switch (current.getType()) {
				case 97:
					break;
				case 115:
					parameterList(current);
					current = _retTree;
					break;
				default:
					throw getNoViableAltException(current);
			}
			declarationBody(current, header, qualifierAst, scope);
			current = _retTree;
			if (current == null) {
				current = ASTNULL;
			}
			switch (current.getType()) {
				case 3:
					break;
				case 67:
					memberBlock(current, scope);
					current = _retTree;
					break;
				default:
					throw getNoViableAltException(current);
			}
			current = root;
			current = current.getNextSibling();
			if (inputState.guessing() == 0) {
				try {
					project.endDeclaration(header);
				} catch (Exception e) {
					handleException(e);
				}
			}
		} catch (RecognitionException e) {
			if (inputState.guessing() != 0) {
				throw e;
			}
			reportError(e);
			if (current != null) {
				current = current.getNextSibling();
			}
		} finally {
			if (runnable != null) {
				runnable.run();
			}
		}
		_retTree = current;
	}
}

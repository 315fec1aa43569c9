package ro.evvono.msdldt.parser;

import antlr.RecognitionException;
import antlr.TreeParser;
import antlr.collections.AST;
import antlr.collections.impl.BitSet;

import java.util.Collections;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.LineInfo;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.utils.parser.IDVTFileInstance;
import ro.evvono.msdldt.model.MSDLFileInfo;
import ro.evvono.msdldt.model.reflection.DataType;
import ro.evvono.msdldt.model.reflection.Determinant;
import ro.evvono.msdldt.model.reflection.IRfAssociatedType;
import ro.evvono.msdldt.model.reflection.IRfScope;
import ro.evvono.msdldt.model.reflection.RfArrayType;
import ro.evvono.msdldt.model.reflection.RfBlock;
import ro.evvono.msdldt.model.reflection.RfDefElement;
import ro.evvono.msdldt.model.reflection.RfField;
import ro.evvono.msdldt.model.reflection.RfFileDef;
import ro.evvono.msdldt.model.reflection.RfMethod;
import ro.evvono.msdldt.model.reflection.RfNamedElement;
import ro.evvono.msdldt.model.reflection.RfPackage;
import ro.evvono.msdldt.model.reflection.RfProject;
import ro.evvono.msdldt.model.reflection.RfStruct;
import ro.evvono.msdldt.model.reflection.RfWhenSubtype;
import ro.evvono.msdldt.model.reflection.StructKind;
import ro.evvono.msdldt.model.reflection.semantic.SemanticUtils;

/**
 * Token type constants such as ID, DOT and STRUCT_MEMBERS_BLOCK come from TypesWalkerTokenTypes,
 * while match, ASTNULL, _retTree, inputState and getNoViableAltException come from antlr's
 * TreeParser base class.
 */
public class TypesWalker extends TreeParser implements TypesWalkerTokenTypes
 {
    /**
     * Stands for an absent result; because it is null, resultOf maps both a missing entry and this
     * value to a null return.
     */
    public static final RfNamedElement nullElement = null;
    /**
     * Marker for a name that failed to resolve; ownerOf gives no owner for it, so a dotted path
     * step after an unresolved element continues with a null scope.
     */
    public static final RfNamedElement unresolved = SemanticWalker.UNRESOLVED_ELEMENT;

    /**
     * Model that every resolution call searches; it is also the target of duplicate reports and
     * the source of the main package, the cast method and the predefined modifiers.
     */
    private RfProject project;
    private IDVTFileInstance fileInstance;
    /**
     * Parser path of this file, taken from the MSDLFileInfo and passed unchanged, together with
     * fileIndex and fileDef, to every SemanticUtils resolution call.
     */
    private ParserPath parserPath;
    /**
     * Value of fileDef.getIndex(), copied once at construction and handed to each resolution call.
     */
    private int fileIndex;
    
    /**
     * Declaration whose scope governs lookups: it starts as fileDef, is replaced by updateCurrent
     * when a declaration or with-block node carries an attached RfDefElement scope, and is put
     * back by the Runnable that such rules run in finally.
     */
    private RfDefElement currentElement;
    private RfFileDef fileDef;
    /**
     * Determinant paired with currentElement; refreshDeterminant copies it from the current
     * element after each declaration header, and it is handed to resolveTypeOrFunction and used to
     * seed hierarchicalScope.
     */
    private Determinant determinant;
    
    /**
     * Starts in file context: currentElement is the file definition and determinant is the package
     * top determinant, the same pair that every top-level declaration restores when it finishes.
     */
    public TypesWalker(RfProject project, MSDLFileInfo fileInfo, IDVTFileInstance fileInstance, RfFileDef fileDef) {
        this.project = project;
        parserPath = fileInfo.getParserPath();
        fileIndex = fileDef.getIndex();
        this.fileInstance = fileInstance;
        this.fileDef = fileDef;
        // tokenNames maps each token type to the printable name used by the antlr base class when
        // it builds error messages.
        tokenNames = _tokenNames;
        this.determinant = RfPackage.TOP_DETERMINANT;
        this.currentElement = fileDef;
    }

    /**
     * Called from every action block. A RecognitionException is rethrown so that the enclosing
     * rule's catch treats it like a tree mismatch; any other exception is only logged, so the walk
     * carries on with the next step of the same rule.
     */
    public final void handleException(Exception e) throws RecognitionException {
        if (e instanceof RecognitionException)
            throw (RecognitionException)e;
        DVTLogger.INSTANCE.logError(e);
    }
    
    /**
     * Left empty, so the recovery in each rule's catch block skips the bad node without producing
     * any message.
     */
    public void reportError(RecognitionException ex) {
    }
    
    protected LineInfo lineInfo(AST node) {
        return new LineInfo(node.getLine(), node.getOffset(), -1);
    }
    
    /**
     * Stores an element as the node's transient result; an IllegalAccessError wrapper is unwrapped
     * first, so later readers through resultOf see the element itself rather than the wrapper.
     */
    private final void setResult(AST node, RfNamedElement value) {
        if (value instanceof ro.evvono.msdldt.model.reflection.semantic.IllegalAccessError) {
            value = ((ro.evvono.msdldt.model.reflection.semantic.IllegalAccessError)value).getElement();
        }
        SemanticUtils.setTransientResult(node, value);
    }
    
    /**
     * Asks SemanticUtils for the node's transient result of the given class and returns it, or
     * null when there is none or when it equals nullElement.
     */
    @SuppressWarnings("unchecked")
    private final <T extends IRfNamedElement> T resultOf(Class<T> clazz, AST node) {
        IRfNamedElement result = SemanticUtils.getTransientResult(clazz, node);
        if (result != null && result != nullElement)
            return (T) result;
        return null;
    }
    
    private final void setScope(AST node, IRfScope scope) {
        SemanticUtils.setTransientScope(node, scope);
    }
    
    /**
     * Returns the RfDefElement scope SemanticUtils has attached to a node; updateCurrent and
     * reportDuplicate treat a null answer as no scope and do nothing.
     */
    @SuppressWarnings("unchecked")
    private final <T extends RfDefElement> T scopeOf(Class<T> clazz, AST node) {
        return SemanticUtils.getTransientScope(clazz, node);
    }
    
    /**
     * Works out the scope for the next step of a dotted path: a block is its own scope, an element
     * that has an associated type yields that type, and null, the unresolved marker or any other
     * element yields null.
     */
    private RfNamedElement ownerOf(RfNamedElement element) {
        if (element instanceof RfBlock)
            return element;
        if (element != null && element != unresolved && element instanceof IRfAssociatedType)
            return (RfNamedElement) ((IRfAssociatedType)element).getAssociatedType();
        return null;
    }
    
    /**
     * Switches currentElement to the definition attached to the node; with no attached definition
     * the previous context is kept, so members still resolve against the enclosing element.
     */
    private void updateCurrent(AST node) {
        RfDefElement definition = scopeOf(RfDefElement.class, node);
        if (definition != null)
            currentElement = definition;
    }
    
    /**
     * Resets to the top determinant first so that a null currentElement still leaves a valid
     * value, then takes the current element's own determinant.
     */
    private void refreshDeterminant() {
        determinant = RfPackage.TOP_DETERMINANT;
        if (currentElement != null)
            determinant = currentElement.getDeterminant();
    }
 
    /**
     * Null-safe access to a definition's scope owner, used both for duplicate reporting and to
     * seed the first step of hierarchicalScope.
     */
    private RfNamedElement scopeOwnerOf(RfDefElement definition) {
        if (definition == null)
            return null;
        return definition.getScopeOwner();
    }
    
    /**
     * Finds the definition attached to a declared name node and asks its scope owner to report
     * definitions that clash with it; nothing happens when the node has no definition or the
     * definition has no owner.
     */
    private void reportDuplicate(AST id) {
        RfDefElement definition = scopeOf(RfDefElement.class, id);
        RfNamedElement owner = scopeOwnerOf(definition);
        if (owner == null)
            return;
        owner.reportDuplicates(project, definition);
    }

	/**
	 * Sets only the token names; project, fileDef, currentElement and determinant stay null on an
	 * instance built this way.
	 */
	public TypesWalker() {
		tokenNames = _tokenNames;
	}

	/**
	 * Walks actor Name [: Base [qualifiers]] [members]. After the header the actor's attached
	 * scope becomes currentElement and its determinant is refreshed, so the member block resolves
	 * names inside the actor; a duplicate actor name is reported against the name node.
	 */
	public final void actorDeclaration(AST _t) throws RecognitionException {
		RfNamedElement scope =
		(currentElement instanceof RfFileDef)
		? project.getMainPackage()
		: currentElement.getScopeOwner();
		Runnable dtorActions = null;
		
		// Cleanup is set up only for a real walk; during a guessing pass the actions that change
		// the context do not run, so there is nothing to restore.
		if (inputState.guessing()==0) {
			dtorActions = new Runnable() {
				@Override public void run() {
					determinant = RfPackage.TOP_DETERMINANT;
					currentElement = fileDef;
				}
			};
		}
		
		try {
			AST parent = _t;
			// The declaration node is kept before match moves on, because its attached scope is
			// read only after the whole header has been walked.
			AST declaration = (_t == ASTNULL) ? null : _t;
			match(_t,LITERAL_actor);
			_t = _t.getFirstChild();
			AST identifierNode = (_t == ASTNULL) ? null : _t;
			identifier(_t);
			_t = _retTree;
			// A null child is replaced by ASTNULL, whose type NULL_TREE_LOOKAHEAD lets the switch
			// treat the end of the child list like any other lookahead token.
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case NULL_TREE_LOOKAHEAD:
			case STRUCT_MEMBERS_BLOCK:
			{
				break;
			}
			// Base clause: the colon, the base identifier, then an optional parenthesized
			// qualifier list; an LPAREN is accepted only after a base name.
			case COLON:
			{
				match(_t,COLON);
				_t = _t.getNextSibling();
				identifier(_t);
				_t = _retTree;
				if (_t==null) _t=ASTNULL;
				switch ( _t.getType()) {
				case NULL_TREE_LOOKAHEAD:
				case STRUCT_MEMBERS_BLOCK:
				{
					break;
				}
				case LPAREN:
				{
					qualifierList(_t);
					_t = _retTree;
					break;
				}
				default:
				{
					throw getNoViableAltException(_t);
				}
				}
				break;
			}
			default:
			{
				throw getNoViableAltException(_t);
			}
			}
			// Runs after the header and before the member block, so every member is resolved with
			// the actor as currentElement and with the actor's determinant.
			if ( inputState.guessing()==0 ) {
				try {
					updateCurrent(declaration);
					refreshDeterminant();
					reportDuplicate(identifierNode);
				}
				catch (Exception ex) {
					handleException(ex);
				}
			}
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case NULL_TREE_LOOKAHEAD:
			{
				break;
			}
			case STRUCT_MEMBERS_BLOCK:
			{
				memberBlock(_t);
				_t = _retTree;
				break;
			}
			default:
			{
				throw getNoViableAltException(_t);
			}
			}
			// Children done: the walk steps back to the actor node itself and continues with its
			// next sibling, which becomes _retTree for the caller.
			_t = parent;
			_t = _t.getNextSibling();
		}
		catch (RecognitionException ex) {
			// Outside guessing the error is dropped and the walk resumes at the following sibling;
			// during a guess it is rethrown so that the enclosing syntactic predicate fails.
			if (inputState.guessing()==0) {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
			} else {
			  throw ex;
			}
		} finally {
			// Always returns the shared context to the file level, even after an error, so the
			// next top-level statement does not inherit this declaration's scope.
			if (dtorActions!=null) dtorActions.run();
		}
		// Callers continue from _retTree rather than from their own pointer, which is how every
		// rule reports how far it got.
		_retTree = _t;
	}
	
	/**
	 * Matches one ID leaf and moves to its sibling; it has no action, so callers keep the node
	 * themselves when they need its attached result.
	 */
	public final void identifier(AST _t) throws RecognitionException {
		Runnable dtorActions = null;
		
		try {
			match(_t,ID);
			_t = _t.getNextSibling();
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()==0) {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
			} else {
			  throw ex;
			}
		} finally {
			if (dtorActions!=null) dtorActions.run();
		}
		_retTree = _t;
	}
	
	/**
	 * Walks ( qualifier ... ) and renders it as text of name: value pairs joined by a comma and a
	 * space; for qualifiers a with value true and b with value c the builder ends as a: true, b:
	 * c.
	 */
	public final String qualifierList(AST _t) throws RecognitionException {
		String value = "";
		Runnable dtorActions = null;
		StringBuilder sb = new StringBuilder();
		
		try {
			AST parent = _t;
			match(_t,LPAREN);
			_t = _t.getFirstChild();
			while (true) {
				if (_t==null) _t=ASTNULL;
				if (_t.getType()!=QUALIFIER) {
					break;
				}
				appendQualifier(_t, sb);
				_t = _retTree;
				if ( inputState.guessing()==0 ) {
					try {
						// A separator is added only when another QUALIFIER follows the node
						// appendQualifier just returned, so a single qualifier gives no trailing
						// comma.
						if (_t != null && _t.getType() == QUALIFIER)
							sb.append(", ");
					}
					catch (Exception ex) {
						handleException(ex);
					}
				}
			}
			_t = parent;
			_t = _t.getNextSibling();
			if ( inputState.guessing()==0 ) {
				try {
					// The text is copied out only outside guessing; during a guess the method
					// returns the empty initial value.
					value = sb.toString();
				}
				catch (Exception ex) {
					handleException(ex);
				}
			}
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()==0) {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
			} else {
			  throw ex;
			}
		} finally {
			if (dtorActions!=null) dtorActions.run();
		}
		_retTree = _t;
		return value;
	}
	
	/**
	 * Walks every member of a STRUCT_MEMBERS_BLOCK in order, stopping at the first child whose
	 * type is not in memberStartSet.
	 */
	public final void memberBlock(AST _t) throws RecognitionException {
		Runnable dtorActions = null;
		
		try {
			AST parent = _t;
			match(_t,STRUCT_MEMBERS_BLOCK);
			_t = _t.getFirstChild();
			int count = 0;
			while (true) {
				if (_t==null) _t=ASTNULL;
				if (!memberStartSet.member(_t.getType())) {
					break;
				}
				member(_t);
				_t = _retTree;
				count++;
			}
			// A members block with no recognised member is a tree error, so an empty block goes
			// through the catch path and is skipped.
			if (count < 1) {
				throw getNoViableAltException(_t);
			}
			_t = parent;
			_t = _t.getNextSibling();
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()==0) {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
			} else {
			  throw ex;
			}
		} finally {
			if (dtorActions!=null) dtorActions.run();
		}
		_retTree = _t;
	}
	
	/**
	 * Walks extend package.Name followed by a mandatory member block; the extended element's scope
	 * becomes the context for those members, and the duplicate check uses the id node of the
	 * qualified name.
	 */
	public final void extendScenario(AST _t) throws RecognitionException {
		Runnable dtorActions = null;
		
		if (inputState.guessing()==0) {
			dtorActions = new Runnable() {
				@Override public void run() {
					determinant = RfPackage.TOP_DETERMINANT;
					currentElement = fileDef;
				}
			};
		}
		
		try {
			AST parent = _t;
			AST declaration = (_t == ASTNULL) ? null : _t;
			match(_t,EXTEND_SCENARIO);
			_t = _t.getFirstChild();
			QualifiedName qual = qualifiedName(_t);
			_t = _retTree;
			if ( inputState.guessing()==0 ) {
				try {
					updateCurrent(declaration);
					refreshDeterminant();
					reportDuplicate(qual.id);
				}
				catch (Exception ex) {
					handleException(ex);
				}
			}
			// Unlike the declaration rules, the member block here is required rather than
			// optional.
			memberBlock(_t);
			_t = _retTree;
			_t = parent;
			_t = _t.getNextSibling();
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()==0) {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
			} else {
			  throw ex;
			}
		} finally {
			if (dtorActions!=null) dtorActions.run();
		}
		_retTree = _t;
	}
	
	/**
	 * Walks a QUALIFIED_NAME with exactly two ID children, package first and name second. For p.T
	 * the result carries the package resolved from p as scope, the T node as id and the text p.T;
	 * when either child is missing or during a guess those fields are left unset.
	 */
	public final QualifiedName qualifiedName(AST _t) throws RecognitionException {
		QualifiedName result = new QualifiedName();
		Runnable dtorActions = null;
		
		try {
			AST parent = _t;
			match(_t,QUALIFIED_NAME);
			_t = _t.getFirstChild();
			AST packageNode = (_t == ASTNULL) ? null : _t;
			identifier(_t);
			_t = _retTree;
			AST idNode = (_t == ASTNULL) ? null : _t;
			identifier(_t);
			_t = _retTree;
			_t = parent;
			_t = _t.getNextSibling();
			if ( inputState.guessing()==0 ) {
				try {
					if (packageNode != null && idNode != null) {
						// The package identifier is resolved against the project with this file's
						// parser path, giving the scope in which dataType later resolves the id
						// node.
						result.scope = SemanticUtils.resolvePackageIdentifier(project, packageNode, parserPath);
						result.id = (EAST)idNode;
						result.text = packageNode.getText() + "." + idNode.getText();
					}
				}
				catch (Exception ex) {
					handleException(ex);
				}
			}
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()==0) {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
			} else {
			  throw ex;
			}
		} finally {
			if (dtorActions!=null) dtorActions.run();
		}
		_retTree = _t;
		return result;
	}
	
	/**
	 * Walks extend Name with its member block, which is required here; the extended struct's
	 * attached scope is installed before the members are walked and cleared in finally.
	 */
	public final void extendStruct(AST _t) throws RecognitionException {
		Runnable dtorActions = null;
		
		if (inputState.guessing()==0) {
			dtorActions = new Runnable() {
				@Override public void run() {
					determinant = RfPackage.TOP_DETERMINANT;
					currentElement = fileDef;
				}
			};
		}
		
		try {
			AST parent = _t;
			AST declaration = (_t == ASTNULL) ? null : _t;
			match(_t,EXTEND_STRUCT);
			_t = _t.getFirstChild();
			AST identifierNode = (_t == ASTNULL) ? null : _t;
			identifier(_t);
			_t = _retTree;
			if ( inputState.guessing()==0 ) {
				try {
					updateCurrent(declaration);
					refreshDeterminant();
					reportDuplicate(identifierNode);
				}
				catch (Exception ex) {
					handleException(ex);
				}
			}
			// The members are walked only after the context switch above, so they resolve inside
			// the extended struct.
			memberBlock(_t);
			_t = _retTree;
			_t = parent;
			_t = _t.getNextSibling();
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()==0) {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
			} else {
			  throw ex;
			}
		} finally {
			if (dtorActions!=null) dtorActions.run();
		}
		_retTree = _t;
	}
	
	/**
	 * Walks type Name followed by zero or more enum items; only the type name is checked for
	 * duplicates, while the items are walked for structure only.
	 */
	public final void enumType(AST _t) throws RecognitionException {
		Runnable dtorActions = null;
		
		try {
			AST parent = _t;
			match(_t,LITERAL_type);
			_t = _t.getFirstChild();
			AST typeName = (_t == ASTNULL) ? null : _t;
			identifier(_t);
			_t = _retTree;
			if ( inputState.guessing()==0 ) {
				try {
					reportDuplicate(typeName);
				}
				catch (Exception ex) {
					handleException(ex);
				}
			}
			// Items are consumed while siblings are ENUM_ITEM nodes; the first other node ends the
			// list.
			while (true) {
				if (_t==null) _t=ASTNULL;
				if (_t.getType()!=ENUM_ITEM) {
					break;
				}
				enumItem(_t);
				_t = _retTree;
			}
			_t = parent;
			_t = _t.getNextSibling();
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()==0) {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
			} else {
			  throw ex;
			}
		} finally {
			if (dtorActions!=null) dtorActions.run();
		}
		_retTree = _t;
	}
	
	/**
	 * Walks one enum item: its name and, when an EQUAL sibling follows, the value expression after
	 * it.
	 */
	public final void enumItem(AST _t) throws RecognitionException {
		Runnable dtorActions = null;
		
		try {
			AST parent = _t;
			match(_t,ENUM_ITEM);
			_t = _t.getFirstChild();
			identifier(_t);
			_t = _retTree;
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case NULL_TREE_LOOKAHEAD:
			{
				break;
			}
			case EQUAL:
			{
				match(_t,EQUAL);
				_t = _t.getNextSibling();
				expression(_t);
				_t = _retTree;
				break;
			}
			default:
			{
				throw getNoViableAltException(_t);
			}
			}
			_t = parent;
			_t = _t.getNextSibling();
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()==0) {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
			} else {
			  throw ex;
			}
		} finally {
			if (dtorActions!=null) dtorActions.run();
		}
		_retTree = _t;
	}
	
	/**
	 * Same shape as enumType but for an extension node; the duplicate check runs on the extended
	 * type's name before the added items are walked.
	 */
	public final void extendEnum(AST _t) throws RecognitionException {
		Runnable dtorActions = null;
		
		try {
			AST parent = _t;
			match(_t,EXTEND_ENUM);
			_t = _t.getFirstChild();
			AST typeName = (_t == ASTNULL) ? null : _t;
			identifier(_t);
			_t = _retTree;
			if ( inputState.guessing()==0 ) {
				try {
					reportDuplicate(typeName);
				}
				catch (Exception ex) {
					handleException(ex);
				}
			}
			while (true) {
				if (_t==null) _t=ASTNULL;
				if (_t.getType()!=ENUM_ITEM) {
					break;
				}
				enumItem(_t);
				_t = _retTree;
			}
			_t = parent;
			_t = _t.getNextSibling();
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()==0) {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
			} else {
			  throw ex;
			}
		} finally {
			if (dtorActions!=null) dtorActions.run();
		}
		_retTree = _t;
	}
	
	/**
	 * Walks a top-level modifier package.Name [: Base [qualifiers]] [of Scenario] [members]. The
	 * context switch happens after the base clause but before the of clause, so the of target is
	 * resolved with the modifier's own determinant.
	 */
	public final void modifierDeclaration(AST _t) throws RecognitionException {
		Runnable dtorActions = null;
		
		if (inputState.guessing()==0) {
			dtorActions = new Runnable() {
				@Override public void run() {
					determinant = RfPackage.TOP_DETERMINANT;
					currentElement = fileDef;
				}
			};
		}
		
		try {
			AST parent = _t;
			AST declaration = (_t == ASTNULL) ? null : _t;
			match(_t,LITERAL_modifier);
			_t = _t.getFirstChild();
			QualifiedName qualifiedModifier = qualifiedName(_t);
			_t = _retTree;
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case NULL_TREE_LOOKAHEAD:
			case LITERAL_of:
			case STRUCT_MEMBERS_BLOCK:
			{
				break;
			}
			case COLON:
			{
				match(_t,COLON);
				_t = _t.getNextSibling();
				identifier(_t);
				_t = _retTree;
				if (_t==null) _t=ASTNULL;
				switch ( _t.getType()) {
				case NULL_TREE_LOOKAHEAD:
				case LITERAL_of:
				case STRUCT_MEMBERS_BLOCK:
				{
					break;
				}
				case LPAREN:
				{
					qualifierList(_t);
					_t = _retTree;
					break;
				}
				default:
				{
					throw getNoViableAltException(_t);
				}
				}
				break;
			}
			default:
			{
				throw getNoViableAltException(_t);
			}
			}
			// Duplicates are checked on the id node of the qualified name, the same node whose
			// RfStruct result the of clause reads below.
			if ( inputState.guessing()==0 ) {
				try {
					updateCurrent(declaration);
					refreshDeterminant();
					reportDuplicate(qualifiedModifier.id);
				}
				catch (Exception ex) {
					handleException(ex);
				}
			}
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case NULL_TREE_LOOKAHEAD:
			case STRUCT_MEMBERS_BLOCK:
			{
				break;
			}
			case LITERAL_of:
			{
				// of clause: the named scenario is looked up from inside the modifier and recorded
				// as the modifier's enclosing struct.
				match(_t,LITERAL_of);
				_t = _t.getNextSibling();
				AST base = (_t == ASTNULL) ? null : _t;
				identifier(_t);
				_t = _retTree;
				if ( inputState.guessing()==0 ) {
					try {
						if (base != null) {
							// Resolution is limited to the scenario struct kind, with the modifier
							// struct as starting scope; the enclosing struct is then taken from
							// the result the base node carries after that call.
							RfStruct element = resultOf(RfStruct.class, qualifiedModifier.id);
							SemanticUtils.resolveTypeOrFunction(project,
							determinant, element, base,
							Collections.singleton(StructKind.SCENARIO),
							true, true, false, fileIndex, parserPath, fileDef);
							element.setEnclosingStruct(resultOf(RfStruct.class, base));
						}
					}
					catch (Exception ex) {
						handleException(ex);
					}
				}
				break;
			}
			default:
			{
				throw getNoViableAltException(_t);
			}
			}
			// An optional members block ends the declaration; any other node after the header is a
			// tree error.
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case NULL_TREE_LOOKAHEAD:
			{
				break;
			}
			case STRUCT_MEMBERS_BLOCK:
			{
				memberBlock(_t);
				_t = _retTree;
				break;
			}
			default:
			{
				throw getNoViableAltException(_t);
			}
			}
			_t = parent;
			_t = _t.getNextSibling();
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()==0) {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
			} else {
			  throw ex;
			}
		} finally {
			if (dtorActions!=null) dtorActions.run();
		}
		_retTree = _t;
	}
	
	/**
	 * Nested form of modifierDeclaration inside a member block: the name is a plain identifier
	 * instead of a package-qualified name, and both the duplicate check and the of clause use that
	 * identifier node.
	 */
	public final void nestedModifierDeclaration(AST _t) throws RecognitionException {
		RfNamedElement scope =
		(currentElement instanceof RfFileDef)
		? project.getMainPackage()
		: currentElement.getScopeOwner();
		Runnable dtorActions = null;
		
		if (inputState.guessing()==0) {
			dtorActions = new Runnable() {
				@Override public void run() {
					determinant = RfPackage.TOP_DETERMINANT;
					currentElement = fileDef;
				}
			};
		}
		
		try {
			AST parent = _t;
			AST declaration = (_t == ASTNULL) ? null : _t;
			match(_t,LITERAL_modifier);
			_t = _t.getFirstChild();
			AST identifierNode = (_t == ASTNULL) ? null : _t;
			identifier(_t);
			_t = _retTree;
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case NULL_TREE_LOOKAHEAD:
			case LITERAL_of:
			case STRUCT_MEMBERS_BLOCK:
			{
				break;
			}
			case COLON:
			{
				match(_t,COLON);
				_t = _t.getNextSibling();
				identifier(_t);
				_t = _retTree;
				if (_t==null) _t=ASTNULL;
				switch ( _t.getType()) {
				case NULL_TREE_LOOKAHEAD:
				case LITERAL_of:
				case STRUCT_MEMBERS_BLOCK:
				{
					break;
				}
				case LPAREN:
				{
					qualifierList(_t);
					_t = _retTree;
					break;
				}
				default:
				{
					throw getNoViableAltException(_t);
				}
				}
				break;
			}
			default:
			{
				throw getNoViableAltException(_t);
			}
			}
			if ( inputState.guessing()==0 ) {
				try {
					updateCurrent(declaration);
					refreshDeterminant();
					reportDuplicate(identifierNode);
				}
				catch (Exception ex) {
					handleException(ex);
				}
			}
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case NULL_TREE_LOOKAHEAD:
			case STRUCT_MEMBERS_BLOCK:
			{
				break;
			}
			case LITERAL_of:
			{
				match(_t,LITERAL_of);
				_t = _t.getNextSibling();
				AST base = (_t == ASTNULL) ? null : _t;
				identifier(_t);
				_t = _retTree;
				if ( inputState.guessing()==0 ) {
					try {
						if (base != null) {
							RfStruct element = resultOf(RfStruct.class, identifierNode);
							SemanticUtils.resolveTypeOrFunction(project,
							determinant, element, base,
							Collections.singleton(StructKind.SCENARIO),
							true, true, false, fileIndex, parserPath, fileDef);
							element.setEnclosingStruct(resultOf(RfStruct.class, base));
						}
					}
					catch (Exception ex) {
						handleException(ex);
					}
				}
				break;
			}
			default:
			{
				throw getNoViableAltException(_t);
			}
			}
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case NULL_TREE_LOOKAHEAD:
			{
				break;
			}
			case STRUCT_MEMBERS_BLOCK:
			{
				memberBlock(_t);
				_t = _retTree;
				break;
			}
			default:
			{
				throw getNoViableAltException(_t);
			}
			}
			_t = parent;
			_t = _t.getNextSibling();
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()==0) {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
			} else {
			  throw ex;
			}
		} finally {
			if (dtorActions!=null) dtorActions.run();
		}
		_retTree = _t;
	}
	
	/**
	 * Walks a top-level scenario package.Name [: Base [qualifiers]] [members]; the scenario's
	 * attached scope becomes currentElement for the members and is reset to the file in finally.
	 */
	public final void scenarioDeclaration(AST _t) throws RecognitionException {
		RfNamedElement scope =
		(currentElement instanceof RfFileDef)
		? project.getMainPackage()
		: currentElement.getScopeOwner();
		Runnable dtorActions = null;
		
		if (inputState.guessing()==0) {
			dtorActions = new Runnable() {
				@Override public void run() {
					determinant = RfPackage.TOP_DETERMINANT;
					currentElement = fileDef;
				}
			};
		}
		
		try {
			AST parent = _t;
			AST declaration = (_t == ASTNULL) ? null : _t;
			match(_t,LITERAL_scenario);
			_t = _t.getFirstChild();
			QualifiedName qualifiedScenario = qualifiedName(_t);
			_t = _retTree;
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case NULL_TREE_LOOKAHEAD:
			case STRUCT_MEMBERS_BLOCK:
			{
				break;
			}
			case COLON:
			{
				match(_t,COLON);
				_t = _t.getNextSibling();
				identifier(_t);
				_t = _retTree;
				if (_t==null) _t=ASTNULL;
				switch ( _t.getType()) {
				case NULL_TREE_LOOKAHEAD:
				case STRUCT_MEMBERS_BLOCK:
				{
					break;
				}
				case LPAREN:
				{
					qualifierList(_t);
					_t = _retTree;
					break;
				}
				default:
				{
					throw getNoViableAltException(_t);
				}
				}
				break;
			}
			default:
			{
				throw getNoViableAltException(_t);
			}
			}
			if ( inputState.guessing()==0 ) {
				try {
					updateCurrent(declaration);
					refreshDeterminant();
					reportDuplicate(qualifiedScenario.id);
				}
				catch (Exception ex) {
					handleException(ex);
				}
			}
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case NULL_TREE_LOOKAHEAD:
			{
				break;
			}
			case STRUCT_MEMBERS_BLOCK:
			{
				memberBlock(_t);
				_t = _retTree;
				break;
			}
			default:
			{
				throw getNoViableAltException(_t);
			}
			}
			_t = parent;
			_t = _t.getNextSibling();
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()==0) {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
			} else {
			  throw ex;
			}
		} finally {
			if (dtorActions!=null) dtorActions.run();
		}
		_retTree = _t;
	}
	
	/**
	 * Nested scenario declared inside a member block; it walks like scenarioDeclaration except
	 * that the name is a single identifier, whose node is used for the duplicate check.
	 */
	public final void nestedScenarioDeclaration(AST _t) throws RecognitionException {
		RfNamedElement scope =
		(currentElement instanceof RfFileDef)
		? project.getMainPackage()
		: currentElement.getScopeOwner();
		Runnable dtorActions = null;
		
		if (inputState.guessing()==0) {
			dtorActions = new Runnable() {
				@Override public void run() {
					determinant = RfPackage.TOP_DETERMINANT;
					currentElement = fileDef;
				}
			};
		}
		
		try {
			AST parent = _t;
			AST declaration = (_t == ASTNULL) ? null : _t;
			match(_t,LITERAL_scenario);
			_t = _t.getFirstChild();
			AST identifierNode = (_t == ASTNULL) ? null : _t;
			identifier(_t);
			_t = _retTree;
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case NULL_TREE_LOOKAHEAD:
			case STRUCT_MEMBERS_BLOCK:
			{
				break;
			}
			case COLON:
			{
				match(_t,COLON);
				_t = _t.getNextSibling();
				identifier(_t);
				_t = _retTree;
				if (_t==null) _t=ASTNULL;
				switch ( _t.getType()) {
				case NULL_TREE_LOOKAHEAD:
				case STRUCT_MEMBERS_BLOCK:
				{
					break;
				}
				case LPAREN:
				{
					qualifierList(_t);
					_t = _retTree;
					break;
				}
				default:
				{
					throw getNoViableAltException(_t);
				}
				}
				break;
			}
			default:
			{
				throw getNoViableAltException(_t);
			}
			}
			if ( inputState.guessing()==0 ) {
				try {
					updateCurrent(declaration);
					refreshDeterminant();
					reportDuplicate(identifierNode);
				}
				catch (Exception ex) {
					handleException(ex);
				}
			}
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case NULL_TREE_LOOKAHEAD:
			{
				break;
			}
			case STRUCT_MEMBERS_BLOCK:
			{
				memberBlock(_t);
				_t = _retTree;
				break;
			}
			default:
			{
				throw getNoViableAltException(_t);
			}
			}
			_t = parent;
			_t = _t.getNextSibling();
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()==0) {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
			} else {
			  throw ex;
			}
		} finally {
			if (dtorActions!=null) dtorActions.run();
		}
		_retTree = _t;
	}
	
	/**
	 * Walks struct Name [: Base [qualifiers]] [members], installing the struct's scope for its
	 * members and reporting duplicate struct names before the members are visited.
	 */
	public final void structDeclaration(AST _t) throws RecognitionException {
		RfNamedElement scope =
		(currentElement instanceof RfFileDef)
		? project.getMainPackage()
		: currentElement.getScopeOwner();
		Runnable dtorActions = null;
		
		if (inputState.guessing()==0) {
			dtorActions = new Runnable() {
				@Override public void run() {
					determinant = RfPackage.TOP_DETERMINANT;
					currentElement = fileDef;
				}
			};
		}
		
		try {
			AST parent = _t;
			AST declaration = (_t == ASTNULL) ? null : _t;
			match(_t,LITERAL_struct);
			_t = _t.getFirstChild();
			AST identifierNode = (_t == ASTNULL) ? null : _t;
			identifier(_t);
			_t = _retTree;
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case NULL_TREE_LOOKAHEAD:
			case STRUCT_MEMBERS_BLOCK:
			{
				break;
			}
			case COLON:
			{
				match(_t,COLON);
				_t = _t.getNextSibling();
				identifier(_t);
				_t = _retTree;
				if (_t==null) _t=ASTNULL;
				switch ( _t.getType()) {
				case NULL_TREE_LOOKAHEAD:
				case STRUCT_MEMBERS_BLOCK:
				{
					break;
				}
				case LPAREN:
				{
					qualifierList(_t);
					_t = _retTree;
					break;
				}
				default:
				{
					throw getNoViableAltException(_t);
				}
				}
				break;
			}
			default:
			{
				throw getNoViableAltException(_t);
			}
			}
			if ( inputState.guessing()==0 ) {
				try {
					updateCurrent(declaration);
					refreshDeterminant();
					reportDuplicate(identifierNode);
				}
				catch (Exception ex) {
					handleException(ex);
				}
			}
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case NULL_TREE_LOOKAHEAD:
			{
				break;
			}
			case STRUCT_MEMBERS_BLOCK:
			{
				memberBlock(_t);
				_t = _retTree;
				break;
			}
			default:
			{
				throw getNoViableAltException(_t);
			}
			}
			_t = parent;
			_t = _t.getNextSibling();
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()==0) {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
			} else {
			  throw ex;
			}
		} finally {
			if (dtorActions!=null) dtorActions.run();
		}
		_retTree = _t;
	}
	
	/**
	 * Resolves one DATA_TYPE node to a model element, stores it as the node's result and returns
	 * it. A list of X wraps the element resolved for X in an RfArrayType named after X, so list of
	 * list of T builds two nested wrappers around T; a null inner result stays null at every
	 * level.
	 */
	public final RfNamedElement dataType(AST _t) throws RecognitionException {
		RfNamedElement element = null;
		Runnable dtorActions = null;
		
		try {
			AST parent = _t;
			AST dataTypeNode = (_t == ASTNULL) ? null : _t;
			match(_t,DATA_TYPE);
			_t = _t.getFirstChild();
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			// list of X: the element type is itself a DATA_TYPE node, handled by a recursive call.
			case LITERAL_list:
			{
				match(_t,LITERAL_list);
				_t = _t.getNextSibling();
				// Recursion walks the inner DATA_TYPE first, so the innermost type is resolved
				// before any array wrapper is made.
				element = dataType(_t);
				_t = _retTree;
				if ( inputState.guessing()==0 ) {
					try {
						if (element != null) {
							DataType arrayDataType = new DataType(element.getName());
							element = new RfArrayType(project, element, arrayDataType);
						}
					}
					catch (Exception ex) {
						handleException(ex);
					}
				}
				break;
			}
			case QUALIFIED_NAME:
			{
				QualifiedName name = qualifiedName(_t);
				_t = _retTree;
				if ( inputState.guessing()==0 ) {
					try {
						// A qualified name resolves from the package scope computed by
						// qualifiedName, restricted to the instance struct kinds.
						if (name != null) {
							element = SemanticUtils.resolveTypeOrFunction(project, determinant,
							name.scope, name.id,
							SemanticUtils.instanceStructKinds,
							true, true, false, fileIndex, parserPath, fileDef);
						}
					}
					catch (Exception ex) {
						handleException(ex);
					}
				}
				break;
			}
			case ID:
			{
				AST typeName = (_t == ASTNULL) ? null : _t;
				identifier(_t);
				_t = _retTree;
				if ( inputState.guessing()==0 ) {
					try {
						if (typeName != null) {
							// A bare name resolves from the main package while walking at file
							// level, otherwise from the scope owner of the current declaration.
							RfNamedElement owner = 
							currentElement instanceof RfFileDef
							? project.getMainPackage()
							: currentElement.getScopeOwner();
							element = SemanticUtils.resolveTypeOrFunction(project, determinant,
							owner, typeName,
							SemanticUtils.instanceStructKinds,
							true, true, false, fileIndex, parserPath, fileDef);
						}
					}
					catch (Exception ex) {
						handleException(ex);
					}
				}
				break;
			}
			default:
			{
				throw getNoViableAltException(_t);
			}
			}
			_t = parent;
			_t = _t.getNextSibling();
			// The result is stored on the DATA_TYPE node after its whole subtree is walked, so
			// with nested lists each node gets the wrapper level that matches its own depth.
			if ( inputState.guessing()==0 ) {
				try {
					setResult(dataTypeNode, element);
				}
				catch (Exception ex) {
					handleException(ex);
				}
			}
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()==0) {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
			} else {
			  throw ex;
			}
		} finally {
			if (dtorActions!=null) dtorActions.run();
		}
		_retTree = _t;
		return element;
	}
	
	/**
	 * Walks a field: optional !, name, optional type, optional sample clause and optional with
	 * block. After the whole subtree is walked, the field's RfField gets the resolved type as its
	 * associated element, or an RfWhenSubtype of that struct when a with block supplied a
	 * determinant and the type is a struct.
	 */
	public final void fieldDeclaration(AST _t) throws RecognitionException {
		Runnable dtorActions = null;
		RfNamedElement dataType = null;
		Determinant whenDeterminant = null;
		
		try {
			AST parent = _t;
			match(_t,FIELD_DECLARATION);
			_t = _t.getFirstChild();
			if (_t==null) _t=ASTNULL;
			// The optional ! comes first; a field whose first child is neither ! nor ID is a tree
			// error.
			switch ( _t.getType()) {
			case LNOT:
			{
				match(_t,LNOT);
				_t = _t.getNextSibling();
				break;
			}
			case ID:
			{
				break;
			}
			default:
			{
				throw getNoViableAltException(_t);
			}
			}
			AST identifierNode = (_t == ASTNULL) ? null : _t;
			identifier(_t);
			_t = _retTree;
			if (_t==null) _t=ASTNULL;
			// The type is optional; when it is missing dataType stays null and the field's
			// associated element is left untouched.
			switch ( _t.getType()) {
			case NULL_TREE_LOOKAHEAD:
			case LITERAL_sample:
			case LITERAL_with:
			{
				break;
			}
			case DATA_TYPE:
			{
				dataType = dataType(_t);
				_t = _retTree;
				break;
			}
			default:
			{
				throw getNoViableAltException(_t);
			}
			}
			// The duplicate check runs once the name and type are walked and before the sample and
			// with parts.
			if ( inputState.guessing()==0 ) {
				try {
					reportDuplicate(identifierNode);
				}
				catch (Exception ex) {
					handleException(ex);
				}
			}
			// sample is optional and, when both appear, comes before with.
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case NULL_TREE_LOOKAHEAD:
			case LITERAL_with:
			{
				break;
			}
			case LITERAL_sample:
			{
				sampleClause(_t);
				_t = _retTree;
				break;
			}
			default:
			{
				throw getNoViableAltException(_t);
			}
			}
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case NULL_TREE_LOOKAHEAD:
			{
				break;
			}
			case LITERAL_with:
			{
				// The field's name node is passed on so that the with block can link its scope to
				// this field's RfField.
				whenDeterminant = withBlock(_t, identifierNode);
				_t = _retTree;
				break;
			}
			default:
			{
				throw getNoViableAltException(_t);
			}
			}
			_t = parent;
			_t = _t.getNextSibling();
			if ( inputState.guessing()==0 ) {
				try {
					// Skipped when the name or the type is missing, and when the name node carries
					// no RfField result.
					if (identifierNode != null && dataType != null) {
						RfField element = resultOf(RfField.class, identifierNode);
						if (element != null) {
							// A struct type combined with a when determinant becomes an
							// RfWhenSubtype; any other type, or no determinant, is stored as it
							// is.
							if (whenDeterminant != null && dataType instanceof RfStruct) {
								element.setAssociatedElement(new RfWhenSubtype((RfStruct)dataType, whenDeterminant));
							}
							else element.setAssociatedElement(dataType);
						}
					}
				}
				catch (Exception ex) {
					handleException(ex);
				}
			}
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()==0) {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
			} else {
			  throw ex;
			}
		} finally {
			if (dtorActions!=null) dtorActions.run();
		}
		_retTree = _t;
	}
	
	/**
	 * Walks sample Expression Event: the sampled expression first, then the qualified event; no
	 * model data is changed.
	 */
	public final void sampleClause(AST _t) throws RecognitionException {
		Runnable dtorActions = null;
		
		try {
			AST parent = _t;
			match(_t,LITERAL_sample);
			_t = _t.getFirstChild();
			expression(_t);
			_t = _retTree;
			qualifiedEvent(_t);
			_t = _retTree;
			_t = parent;
			_t = _t.getNextSibling();
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()==0) {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
			} else {
			  throw ex;
			}
		} finally {
			if (dtorActions!=null) dtorActions.run();
		}
		_retTree = _t;
	}
	
	/**
	 * Walks with [(args)] items for the given field node. The block's attached scope becomes
	 * currentElement while its items are walked, and the block records the field as its associated
	 * type; the previous currentElement is restored in finally.
	 */
	public final Determinant withBlock(AST _t, AST field) throws RecognitionException {
		Determinant result = null;
		Runnable dtorActions = null;
		
		// Captured before any change so the finally step returns to the enclosing declaration
		// rather than to the file, which lets a field inside a struct keep the struct as context
		// afterwards.
		final RfDefElement fieldDef = currentElement;
		if (inputState.guessing()==0) {
			dtorActions = new Runnable() {
				@Override public void run() {
					currentElement = fieldDef;
				}
			};
		}
		
		try {
			AST parent = _t;
			AST withNode = (_t == ASTNULL) ? null : _t;
			match(_t,LITERAL_with);
			_t = _t.getFirstChild();
			if (_t==null) _t=ASTNULL;
			// The argument list is optional; every other listed token starts a block item or ends
			// the children, so the walk simply moves on.
			switch ( _t.getType()) {
			case NULL_TREE_LOOKAHEAD:
			case LITERAL_cover:
			case LITERAL_for:
			case LITERAL_in:
			case LITERAL_keep:
			case LITERAL_on:
			case LITERAL_record:
			case LITERAL_trace:
			case LITERAL_until:
			case E_CODE:
			case USER_MODIFIER_INVOCATION:
			{
				break;
			}
			case LPAREN:
			{
				argumentList(_t);
				_t = _retTree;
				break;
			}
			default:
			{
				throw getNoViableAltException(_t);
			}
			}
			if ( inputState.guessing()==0 ) {
				try {
					// The context switch happens after the arguments, so they are walked in the
					// enclosing scope and only the items see the block's scope.
					updateCurrent(withNode);
					RfBlock block = resultOf(RfBlock.class, withNode);
					RfField element = resultOf(RfField.class, field);
					// Linking needs both the block and the field; if either node lacks a result
					// the block is not linked and no error is raised.
					if (block != null && element != null) {
						block.setAssociatedType(element);
					}
				}
				catch (Exception ex) {
					handleException(ex);
				}
			}
			// Items are walked while the sibling type is in blockItemStartSet; the first other
			// node ends the block.
			while (true) {
				if (_t==null) _t=ASTNULL;
				if (!blockItemStartSet.member(_t.getType())) {
					break;
				}
				blockItem(_t);
				_t = _retTree;
			}
			_t = parent;
			_t = _t.getNextSibling();
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()==0) {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
			} else {
			  throw ex;
			}
		} finally {
			if (dtorActions!=null) dtorActions.run();
		}
		_retTree = _t;
		return result;
	}
	
	/**
	 * Walks ( arg ... ), consuming every ARGUMENT child; an empty list is accepted.
	 */
	public final void argumentList(AST _t) throws RecognitionException {
		Runnable dtorActions = null;
		
		try {
			AST parent = _t;
			match(_t,LPAREN);
			_t = _t.getFirstChild();
			while (true) {
				if (_t==null) _t=ASTNULL;
				if (_t.getType()!=ARGUMENT) {
					break;
				}
				argument(_t);
				_t = _retTree;
			}
			_t = parent;
			_t = _t.getNextSibling();
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()==0) {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
			} else {
			  throw ex;
			}
		} finally {
			if (dtorActions!=null) dtorActions.run();
		}
		_retTree = _t;
	}
	
	/**
	 * Dispatches one with-block item by its token; E_CODE is consumed as a leaf, and in, on, until
	 * and user modifier invocations share scenarioFieldDispatch.
	 */
	public final void blockItem(AST _t) throws RecognitionException {
		Runnable dtorActions = null;
		
		try {
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case LITERAL_cover:
			{
				coverBlock(_t);
				_t = _retTree;
				break;
			}
			case LITERAL_for:
			case LITERAL_keep:
			{
				forOrKeep(_t);
				_t = _retTree;
				break;
			}
			case LITERAL_in:
			case LITERAL_on:
			case LITERAL_until:
			case USER_MODIFIER_INVOCATION:
			{
				scenarioFieldDispatch(_t);
				_t = _retTree;
				break;
			}
			case LITERAL_record:
			{
				recordBlock(_t);
				_t = _retTree;
				break;
			}
			case LITERAL_trace:
			{
				traceBlock(_t);
				_t = _retTree;
				break;
			}
			case E_CODE:
			{
				match(_t,E_CODE);
				_t = _t.getNextSibling();
				break;
			}
			default:
			{
				throw getNoViableAltException(_t);
			}
			}
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()==0) {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
			} else {
			  throw ex;
			}
		} finally {
			if (dtorActions!=null) dtorActions.run();
		}
		_retTree = _t;
	}
	
	/**
	 * Appends one qualifier as name: value to the shared builder, where the value is true, false
	 * or an identifier's text; for flag with value true it adds flag: and then true. The text goes
	 * only into the builder, where qualifierList reads it.
	 */
	public final String appendQualifier(AST _t, StringBuilder sb) throws RecognitionException {
		String text = "";
		Runnable dtorActions = null;
		
		try {
			AST parent = _t;
			match(_t,QUALIFIER);
			_t = _t.getFirstChild();
			AST qualifierName = (_t == ASTNULL) ? null : _t;
			identifier(_t);
			_t = _retTree;
			if ( inputState.guessing()==0 ) {
				try {
					if (qualifierName != null)
						sb.append(qualifierName.getText()).append(": ");
				}
				catch (Exception ex) {
					handleException(ex);
				}
			}
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case LITERAL_false:
			{
				match(_t,LITERAL_false);
				_t = _t.getNextSibling();
				if ( inputState.guessing()==0 ) {
					try {
						sb.append("false");
					}
					catch (Exception ex) {
						handleException(ex);
					}
				}
				break;
			}
			case LITERAL_true:
			{
				match(_t,LITERAL_true);
				_t = _t.getNextSibling();
				if ( inputState.guessing()==0 ) {
					try {
						sb.append("true");
					}
					catch (Exception ex) {
						handleException(ex);
					}
				}
				break;
			}
			case ID:
			{
				AST valueNode = (_t == ASTNULL) ? null : _t;
				identifier(_t);
				_t = _retTree;
				if ( inputState.guessing()==0 ) {
					try {
						if (valueNode != null)
							sb.append(valueNode.getText());
					}
					catch (Exception ex) {
						handleException(ex);
					}
				}
				break;
			}
			default:
			{
				throw getNoViableAltException(_t);
			}
			}
			_t = parent;
			_t = _t.getNextSibling();
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()==0) {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
			} else {
			  throw ex;
			}
		} finally {
			if (dtorActions!=null) dtorActions.run();
		}
		_retTree = _t;
		return text;
	}
	
	/**
	 * Walks a parameter: name, required type and optional default expression. The name is checked
	 * for duplicates and its RfField gets the resolved type before the default value is walked.
	 */
	public final void parameter(AST _t) throws RecognitionException {
		Runnable dtorActions = null;
		
		try {
			AST parent = _t;
			match(_t,PARAMETER);
			_t = _t.getFirstChild();
			AST identifierNode = (_t == ASTNULL) ? null : _t;
			identifier(_t);
			_t = _retTree;
			RfNamedElement dataType = dataType(_t);
			_t = _retTree;
			if ( inputState.guessing()==0 ) {
				try {
					// Duplicates are reported even when the type did not resolve; only the type
					// link depends on both the name and the type being present.
					reportDuplicate(identifierNode);
					if (identifierNode != null && dataType != null) {
						RfField element = resultOf(RfField.class, identifierNode);
						if (element != null) {
							element.setAssociatedElement(dataType);
						}
					}
				}
				catch (Exception ex) {
					handleException(ex);
				}
			}
			// The default expression is optional; the listed tokens are exactly those that may
			// start an expression.
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case NULL_TREE_LOOKAHEAD:
			{
				break;
			}
			case LITERAL_and:
			case LITERAL_false:
			case LITERAL_in:
			case LITERAL_null:
			case LITERAL_or:
			case LITERAL_true:
			case LITERAL_weighted:
			case STRING_PART:
			case STRING_END:
			case UNARY_PLUS:
			case UNARY_MINUS:
			case UNARY_LNOT:
			case RANGE_EXPR:
			case LIST_EXPR:
			case HIERARCHICAL_EXPR:
			case PLUS:
			case MINUS:
			case QUESTION:
			case LT:
			case GT:
			case LE:
			case GE:
			case STAR:
			case DIV:
			case MOD:
			case EQUAL_EQUAL:
			case NOT_EQUAL:
			case IMPLY:
			case NUMBER:
			{
				expression(_t);
				_t = _retTree;
				break;
			}
			default:
			{
				throw getNoViableAltException(_t);
			}
			}
			_t = parent;
			_t = _t.getNextSibling();
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()==0) {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
			} else {
			  throw ex;
			}
		} finally {
			if (dtorActions!=null) dtorActions.run();
		}
		_retTree = _t;
	}
	
	/**
	 * Walks an expression tree for structure only; operators are nodes whose children are the
	 * operands, each walked recursively in order, and nothing is resolved or recorded here.
	 */
	public final void expression(AST _t) throws RecognitionException {
		Runnable dtorActions = null;
		
		try {
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case LITERAL_and:
			{
				// Binary operators all follow one shape: two operand expressions under the
				// operator node, after which the walk returns to that node and moves to its
				// sibling.
				AST parent = _t;
				match(_t,LITERAL_and);
				_t = _t.getFirstChild();
				expression(_t);
				_t = _retTree;
				expression(_t);
				_t = _retTree;
				_t = parent;
				_t = _t.getNextSibling();
				break;
			}
			case LITERAL_false:
			{
				match(_t,LITERAL_false);
				_t = _t.getNextSibling();
				break;
			}
			// x in ranges: the tested expression, one or more range or list nodes, then an
			// optional UNIT; for x in [1..2] ms the loop walks one RANGE_EXPR and then matches the
			// unit.
			case LITERAL_in:
			{
				AST parent = _t;
				match(_t,LITERAL_in);
				_t = _t.getFirstChild();
				expression(_t);
				_t = _retTree;
				int count = 0;
				while (true) {
					if (_t==null) _t=ASTNULL;
					if (_t.getType()!=RANGE_EXPR && _t.getType()!=LIST_EXPR) {
						// The loop may stop only after at least one range or list; with none the
						// node is malformed and the tree error path is taken.
						if (count >= 1) {
							if (_t==null) _t=ASTNULL;
							switch ( _t.getType()) {
							case NULL_TREE_LOOKAHEAD:
							{
								break;
							}
							case UNIT:
							{
								match(_t,UNIT);
								_t = _t.getNextSibling();
								break;
							}
							default:
							{
								throw getNoViableAltException(_t);
							}
							}
							_t = parent;
							_t = _t.getNextSibling();
							break;
						}
						throw getNoViableAltException(_t);
					}
					rangeOrList(_t);
					_t = _retTree;
					count++;
				}
				break;
			}
			case LITERAL_null:
			{
				match(_t,LITERAL_null);
				_t = _t.getNextSibling();
				break;
			}
			case LITERAL_or:
			{
				AST parent = _t;
				match(_t,LITERAL_or);
				_t = _t.getFirstChild();
				expression(_t);
				_t = _retTree;
				expression(_t);
				_t = _retTree;
				_t = parent;
				_t = _t.getNextSibling();
				break;
			}
			case LITERAL_true:
			{
				match(_t,LITERAL_true);
				_t = _t.getNextSibling();
				break;
			}
			// weighted takes pairs of number and expression; the loop stops at the first child
			// that is not a NUMBER.
			case LITERAL_weighted:
			{
				AST parent = _t;
				match(_t,LITERAL_weighted);
				_t = _t.getFirstChild();
				while (true) {
					if (_t==null) _t=ASTNULL;
					if (_t.getType()!=NUMBER) {
						break;
					}
					numberWithUnit(_t);
					_t = _retTree;
					expression(_t);
					_t = _retTree;
				}
				_t = parent;
				_t = _t.getNextSibling();
				break;
			}
			case STRING_PART:
			case STRING_END:
			{
				// A string is a run of STRING_PART nodes each followed by an embedded expression,
				// ended by STRING_END; stringLiteral walks the whole run.
				stringLiteral(_t);
				_t = _retTree;
				break;
			}
			case UNARY_PLUS:
			{
				AST parent = _t;
				match(_t,UNARY_PLUS);
				_t = _t.getFirstChild();
				expression(_t);
				_t = _retTree;
				_t = parent;
				_t = _t.getNextSibling();
				break;
			}
			case UNARY_MINUS:
			{
				AST parent = _t;
				match(_t,UNARY_MINUS);
				_t = _t.getFirstChild();
				expression(_t);
				_t = _retTree;
				_t = parent;
				_t = _t.getNextSibling();
				break;
			}
			case UNARY_LNOT:
			{
				AST parent = _t;
				match(_t,UNARY_LNOT);
				_t = _t.getFirstChild();
				expression(_t);
				_t = _retTree;
				_t = parent;
				_t = _t.getNextSibling();
				break;
			}
			case RANGE_EXPR:
			case LIST_EXPR:
			{
				// A bare range or list expression may carry a UNIT sibling; the long token list
				// covers every node that may legally follow, so the unit is consumed only when
				// present.
				rangeOrList(_t);
				_t = _retTree;
				if (_t==null) _t=ASTNULL;
				switch ( _t.getType()) {
				case NULL_TREE_LOOKAHEAD:
				case LITERAL_and:
				case LITERAL_false:
				case LITERAL_in:
				case LITERAL_null:
				case LITERAL_or:
				case LITERAL_true:
				case LITERAL_weighted:
				case STRING_PART:
				case STRING_END:
				case UNARY_PLUS:
				case UNARY_MINUS:
				case UNARY_LNOT:
				case RANGE_EXPR:
				case RANGE_LEXPR:
				case RANGE_REXPR:
				case LIST_EXPR:
				case HIERARCHICAL_EXPR:
				case QUALIFIED_EVENT:
				case SCENARIO_INVOCATION_BLOCK:
				case PLUS:
				case MINUS:
				case QUESTION:
				case LT:
				case GT:
				case LE:
				case GE:
				case STAR:
				case DIV:
				case MOD:
				case EQUAL_EQUAL:
				case NOT_EQUAL:
				case IMPLY:
				case NUMBER:
				{
					break;
				}
				case UNIT:
				{
					match(_t,UNIT);
					_t = _t.getNextSibling();
					break;
				}
				default:
				{
					throw getNoViableAltException(_t);
				}
				}
				break;
			}
			case HIERARCHICAL_EXPR:
			{
				hierarchicalExpr(_t);
				_t = _retTree;
				break;
			}
			case PLUS:
			{
				AST parent = _t;
				match(_t,PLUS);
				_t = _t.getFirstChild();
				expression(_t);
				_t = _retTree;
				expression(_t);
				_t = _retTree;
				_t = parent;
				_t = _t.getNextSibling();
				break;
			}
			case MINUS:
			{
				AST parent = _t;
				match(_t,MINUS);
				_t = _t.getFirstChild();
				expression(_t);
				_t = _retTree;
				expression(_t);
				_t = _retTree;
				_t = parent;
				_t = _t.getNextSibling();
				break;
			}
			// The conditional operator has three operands under one node: the condition, the value
			// when true and the value when false.
			case QUESTION:
			{
				AST parent = _t;
				match(_t,QUESTION);
				_t = _t.getFirstChild();
				expression(_t);
				_t = _retTree;
				expression(_t);
				_t = _retTree;
				expression(_t);
				_t = _retTree;
				_t = parent;
				_t = _t.getNextSibling();
				break;
			}
			case LT:
			{
				AST parent = _t;
				match(_t,LT);
				_t = _t.getFirstChild();
				expression(_t);
				_t = _retTree;
				expression(_t);
				_t = _retTree;
				_t = parent;
				_t = _t.getNextSibling();
				break;
			}
			case GT:
			{
				AST parent = _t;
				match(_t,GT);
				_t = _t.getFirstChild();
				expression(_t);
				_t = _retTree;
				expression(_t);
				_t = _retTree;
				_t = parent;
				_t = _t.getNextSibling();
				break;
			}
			case LE:
			{
				AST parent = _t;
				match(_t,LE);
				_t = _t.getFirstChild();
				expression(_t);
				_t = _retTree;
				expression(_t);
				_t = _retTree;
				_t = parent;
				_t = _t.getNextSibling();
				break;
			}
			case GE:
			{
				AST parent = _t;
				match(_t,GE);
				_t = _t.getFirstChild();
				expression(_t);
				_t = _retTree;
				expression(_t);
				_t = _retTree;
				_t = parent;
				_t = _t.getNextSibling();
				break;
			}
			case STAR:
			{
				AST parent = _t;
				match(_t,STAR);
				_t = _t.getFirstChild();
				expression(_t);
				_t = _retTree;
				expression(_t);
				_t = _retTree;
				_t = parent;
				_t = _t.getNextSibling();
				break;
			}
			case DIV:
			{
				AST parent = _t;
				match(_t,DIV);
				_t = _t.getFirstChild();
				expression(_t);
				_t = _retTree;
				expression(_t);
				_t = _retTree;
				_t = parent;
				_t = _t.getNextSibling();
				break;
			}
			case MOD:
			{
				AST parent = _t;
				match(_t,MOD);
				_t = _t.getFirstChild();
				expression(_t);
				_t = _retTree;
				expression(_t);
				_t = _retTree;
				_t = parent;
				_t = _t.getNextSibling();
				break;
			}
			case EQUAL_EQUAL:
			{
				AST parent = _t;
				match(_t,EQUAL_EQUAL);
				_t = _t.getFirstChild();
				expression(_t);
				_t = _retTree;
				expression(_t);
				_t = _retTree;
				_t = parent;
				_t = _t.getNextSibling();
				break;
			}
			case NOT_EQUAL:
			{
				AST parent = _t;
				match(_t,NOT_EQUAL);
				_t = _t.getFirstChild();
				expression(_t);
				_t = _retTree;
				expression(_t);
				_t = _retTree;
				_t = parent;
				_t = _t.getNextSibling();
				break;
			}
			case IMPLY:
			{
				AST parent = _t;
				match(_t,IMPLY);
				_t = _t.getFirstChild();
				expression(_t);
				_t = _retTree;
				expression(_t);
				_t = _retTree;
				_t = parent;
				_t = _t.getNextSibling();
				break;
			}
			case NUMBER:
			{
				numberWithUnit(_t);
				_t = _retTree;
				break;
			}
			default:
			{
				throw getNoViableAltException(_t);
			}
			}
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()==0) {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
			} else {
			  throw ex;
			}
		} finally {
			if (dtorActions!=null) dtorActions.run();
		}
		_retTree = _t;
	}
	
	/**
	 * Walks event Name [params] [event]; the duplicate check on the event name runs only after the
	 * parameters and the qualified event are walked.
	 */
	public final void eventDeclaration(AST _t) throws RecognitionException {
		Runnable dtorActions = null;
		
		try {
			AST parent = _t;
			match(_t,LITERAL_event);
			_t = _t.getFirstChild();
			AST identifierNode = (_t == ASTNULL) ? null : _t;
			identifier(_t);
			_t = _retTree;
			// Parameters are consumed while siblings are PARAMETER nodes; each one reports its own
			// duplicate and links its type.
			while (true) {
				if (_t==null) _t=ASTNULL;
				if (_t.getType()!=PARAMETER) {
					break;
				}
				parameter(_t);
				_t = _retTree;
			}
			// After the parameters the qualified event is optional, and nothing else may follow
			// it.
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case NULL_TREE_LOOKAHEAD:
			{
				break;
			}
			case QUALIFIED_EVENT:
			{
				qualifiedEvent(_t);
				_t = _retTree;
				break;
			}
			default:
			{
				throw getNoViableAltException(_t);
			}
			}
			_t = parent;
			_t = _t.getNextSibling();
			// Reported after the whole event is walked, so duplicate parameter names are reported
			// before a duplicate event name.
			if ( inputState.guessing()==0 ) {
				try {
					reportDuplicate(identifierNode);
				}
				catch (Exception ex) {
					handleException(ex);
				}
			}
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()==0) {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
			} else {
			  throw ex;
			}
		} finally {
			if (dtorActions!=null) dtorActions.run();
		}
		_retTree = _t;
	}
	
	/**
	 * Walks a QUALIFIED_EVENT with three optional parts in fixed order: a FIELD_DECLARATION
	 * holding just a name, an @ followed by a path, and a trailing expression. Each switch lists
	 * every token that may begin a later part, so a missing part is skipped.
	 */
	public final void qualifiedEvent(AST _t) throws RecognitionException {
		Runnable dtorActions = null;
		
		try {
			AST parent = _t;
			match(_t,QUALIFIED_EVENT);
			_t = _t.getFirstChild();
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case NULL_TREE_LOOKAHEAD:
			case LITERAL_and:
			case LITERAL_false:
			case LITERAL_in:
			case LITERAL_null:
			case LITERAL_or:
			case LITERAL_true:
			case LITERAL_weighted:
			case STRING_PART:
			case STRING_END:
			case UNARY_PLUS:
			case UNARY_MINUS:
			case UNARY_LNOT:
			case RANGE_EXPR:
			case LIST_EXPR:
			case HIERARCHICAL_EXPR:
			case PLUS:
			case MINUS:
			case QUESTION:
			case LT:
			case GT:
			case LE:
			case GE:
			case STAR:
			case DIV:
			case MOD:
			case EQUAL_EQUAL:
			case NOT_EQUAL:
			case AT:
			case IMPLY:
			case NUMBER:
			{
				break;
			}
			// Only the name inside the field declaration is walked; the rule returns to that node
			// and moves past it.
			case FIELD_DECLARATION:
			{
				AST inner = _t;
				match(_t,FIELD_DECLARATION);
				_t = _t.getFirstChild();
				identifier(_t);
				_t = _retTree;
				_t = inner;
				_t = _t.getNextSibling();
				break;
			}
			default:
			{
				throw getNoViableAltException(_t);
			}
			}
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case NULL_TREE_LOOKAHEAD:
			case LITERAL_and:
			case LITERAL_false:
			case LITERAL_in:
			case LITERAL_null:
			case LITERAL_or:
			case LITERAL_true:
			case LITERAL_weighted:
			case STRING_PART:
			case STRING_END:
			case UNARY_PLUS:
			case UNARY_MINUS:
			case UNARY_LNOT:
			case RANGE_EXPR:
			case LIST_EXPR:
			case HIERARCHICAL_EXPR:
			case PLUS:
			case MINUS:
			case QUESTION:
			case LT:
			case GT:
			case LE:
			case GE:
			case STAR:
			case DIV:
			case MOD:
			case EQUAL_EQUAL:
			case NOT_EQUAL:
			case IMPLY:
			case NUMBER:
			{
				break;
			}
			// @ introduces a path walked by hierarchicalExpr, which checks structure but resolves
			// nothing.
			case AT:
			{
				match(_t,AT);
				_t = _t.getNextSibling();
				hierarchicalExpr(_t);
				_t = _retTree;
				break;
			}
			default:
			{
				throw getNoViableAltException(_t);
			}
			}
			// The trailing expression is optional and must be the last child.
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case NULL_TREE_LOOKAHEAD:
			{
				break;
			}
			case LITERAL_and:
			case LITERAL_false:
			case LITERAL_in:
			case LITERAL_null:
			case LITERAL_or:
			case LITERAL_true:
			case LITERAL_weighted:
			case STRING_PART:
			case STRING_END:
			case UNARY_PLUS:
			case UNARY_MINUS:
			case UNARY_LNOT:
			case RANGE_EXPR:
			case LIST_EXPR:
			case HIERARCHICAL_EXPR:
			case PLUS:
			case MINUS:
			case QUESTION:
			case LT:
			case GT:
			case LE:
			case GE:
			case STAR:
			case DIV:
			case MOD:
			case EQUAL_EQUAL:
			case NOT_EQUAL:
			case IMPLY:
			case NUMBER:
			{
				expression(_t);
				_t = _retTree;
				break;
			}
			default:
			{
				throw getNoViableAltException(_t);
			}
			}
			_t = parent;
			_t = _t.getNextSibling();
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()==0) {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
			} else {
			  throw ex;
			}
		} finally {
			if (dtorActions!=null) dtorActions.run();
		}
		_retTree = _t;
	}
	
	/**
	 * Walks def Name params [type] return-kind. The declared type is optional and comes before the
	 * return kind; when present, the method's RfMethod gets it as resolved type after the whole
	 * node is walked.
	 */
	public final void defDeclaration(AST _t) throws RecognitionException {
		Runnable dtorActions = null;
		RfNamedElement dataType = null;
		
		try {
			AST parent = _t;
			match(_t,LITERAL_def);
			_t = _t.getFirstChild();
			AST identifierNode = (_t == ASTNULL) ? null : _t;
			identifier(_t);
			_t = _retTree;
			// Parameters come first, one per PARAMETER sibling, each checked and typed by
			// parameter.
			while (true) {
				if (_t==null) _t=ASTNULL;
				if (_t.getType()!=PARAMETER) {
					break;
				}
				parameter(_t);
				_t = _retTree;
			}
			if (_t==null) _t=ASTNULL;
			// Without a DATA_TYPE the return kind starts straight away, so its tokens are accepted
			// here and left to defReturnType.
			switch ( _t.getType()) {
			case LITERAL_empty:
			case LITERAL_external:
			case LITERAL_undefined:
			case ID:
			{
				break;
			}
			case DATA_TYPE:
			{
				dataType = dataType(_t);
				_t = _retTree;
				break;
			}
			default:
			{
				throw getNoViableAltException(_t);
			}
			}
			defReturnType(_t);
			_t = _retTree;
			_t = parent;
			_t = _t.getNextSibling();
			if ( inputState.guessing()==0 ) {
				try {
					// The duplicate check on the method name runs before the type is set and does
					// not depend on the type resolving.
					reportDuplicate(identifierNode);
					if (identifierNode != null && dataType != null) {
						RfMethod element = resultOf(RfMethod.class, identifierNode);
						if (element != null) {
							element.setResolvedType(dataType);
						}
					}
				}
				catch (Exception ex) {
					handleException(ex);
				}
			}
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()==0) {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
			} else {
			  throw ex;
			}
		} finally {
			if (dtorActions!=null) dtorActions.run();
		}
		_retTree = _t;
	}
	
	/**
	 * Walks the method body kind: empty, undefined, or an optional identifier followed by
	 * external.
	 */
	public final void defReturnType(AST _t) throws RecognitionException {
		Runnable dtorActions = null;
		
		try {
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case LITERAL_empty:
			{
				match(_t,LITERAL_empty);
				_t = _t.getNextSibling();
				break;
			}
			case LITERAL_external:
			case ID:
			{
				// The identifier is consumed when present, and external is required afterwards in
				// both cases.
				if (_t==null) _t=ASTNULL;
				switch ( _t.getType()) {
				case LITERAL_external:
				{
					break;
				}
				case ID:
				{
					identifier(_t);
					_t = _retTree;
					break;
				}
				default:
				{
					throw getNoViableAltException(_t);
				}
				}
				match(_t,LITERAL_external);
				_t = _t.getNextSibling();
				break;
			}
			case LITERAL_undefined:
			{
				match(_t,LITERAL_undefined);
				_t = _t.getNextSibling();
				break;
			}
			default:
			{
				throw getNoViableAltException(_t);
			}
			}
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()==0) {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
			} else {
			  throw ex;
			}
		} finally {
			if (dtorActions!=null) dtorActions.run();
		}
		_retTree = _t;
	}
	
	/**
	 * Walks a user modifier invocation: optional label, a path resolved with the modifier kind
	 * hint on its last step, and an optional with block. The element the path resolves to becomes
	 * the associated element of the invocation's RfField.
	 */
	public final void userModifierInvocation(AST _t) throws RecognitionException {
		Runnable dtorActions = null;
		AST label = null;
		
		try {
			AST parent = _t;
			AST fieldNode = (_t == ASTNULL) ? null : _t;
			match(_t,USER_MODIFIER_INVOCATION);
			_t = _t.getFirstChild();
			if (_t==null) _t=ASTNULL;
			// The invocation may start with a LABEL before its path; any other first child is a
			// tree error.
			switch ( _t.getType()) {
			case HIERARCHICAL_EXPR:
			{
				break;
			}
			case LABEL:
			{
				// The label node is remembered so its RfField result can be passed to the first
				// path step.
				label = (_t == ASTNULL) ? null : _t;
				labelNode(_t);
				_t = _retTree;
				break;
			}
			default:
			{
				throw getNoViableAltException(_t);
			}
			}
			HierarchicalScope lastScope = hierarchicalScope(_t, resultOf(RfField.class, label), StructKind.MODIFIER);
			_t = _retTree;
			if ( inputState.guessing()==0 ) {
				try {
					// The invocation's RfField receives whatever element the final path step
					// produced.
					if (fieldNode != null && lastScope != null) {
						resultOf(RfField.class, fieldNode).setAssociatedElement(lastScope.element);
					}
				}
				catch (Exception ex) {
					handleException(ex);
				}
			}
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case NULL_TREE_LOOKAHEAD:
			{
				break;
			}
			case LITERAL_with:
			{
				withBlock(_t, fieldNode);
				_t = _retTree;
				break;
			}
			default:
			{
				throw getNoViableAltException(_t);
			}
			}
			_t = parent;
			_t = _t.getNextSibling();
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()==0) {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
			} else {
			  throw ex;
			}
		} finally {
			if (dtorActions!=null) dtorActions.run();
		}
		_retTree = _t;
	}
	
	/**
	 * Consumes a LABEL leaf; callers read the node's attached result themselves.
	 */
	public final void labelNode(AST _t) throws RecognitionException {
		Runnable dtorActions = null;
		
		try {
			match(_t,LABEL);
			_t = _t.getNextSibling();
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()==0) {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
			} else {
			  throw ex;
			}
		} finally {
			if (dtorActions!=null) dtorActions.run();
		}
		_retTree = _t;
	}
	
	/**
	 * Resolves a dotted path step by step, each step searching the scope and determinant produced
	 * by the one before. The first step starts from the owner of currentElement and the current
	 * determinant and may use the label field; only the last step receives afterLabelHint. For
	 * a.b, a is resolved with first set and no hint, then b inside a's scope with the hint.
	 */
	public final HierarchicalScope hierarchicalScope(AST _t,
		RfField label, StructKind afterLabelHint
	) throws RecognitionException {
		HierarchicalScope result = new HierarchicalScope(null, scopeOwnerOf(currentElement), determinant);
		Runnable dtorActions = null;
		
		boolean lastElement = false;
		boolean first = true;
		
		try {
			AST parent = _t;
			match(_t,HIERARCHICAL_EXPR);
			_t = _t.getFirstChild();
			if (_t==null) _t=ASTNULL;
			// A path may begin with a DOT, in which case no name is resolved here and the loop
			// supplies the implicit first step.
			switch ( _t.getType()) {
			case NULL_TREE_LOOKAHEAD:
			case DOT:
			{
				break;
			}
			case LITERAL_is:
			case CAST_OPERATOR:
			case LABEL_PATH_EXPR:
			case ID:
			{
				if ( inputState.guessing()==0 ) {
					try {
						// A step is last when no DOT follows it; for a.b the a node has a DOT
						// sibling, so it is not last, while for a alone it is.
						lastElement = _t.getNextSibling() == null || _t.getNextSibling().getType() != DOT;
						first = false;
					}
					catch (Exception ex) {
						handleException(ex);
					}
				}
				// The step is walked whether or not actions run; only the flag updates above are
				// skipped during a guess, leaving lastElement false.
				result = scopeStep(_t, label, result, true, lastElement ? afterLabelHint : null);
				_t = _retTree;
				break;
			}
			default:
			{
				throw getNoViableAltException(_t);
			}
			}
			while (true) {
				if (_t==null) _t=ASTNULL;
				if (_t.getType()!=DOT) {
					break;
				}
				match(_t,DOT);
				_t = _t.getNextSibling();
				if ( inputState.guessing()==0 ) {
					try {
						// _t now points at the name after the DOT, so that name's own sibling
						// decides whether it is the final step.
						lastElement = _t.getNextSibling() == null || _t.getNextSibling().getType() != DOT;
						// a path starting with '.' is resolved from an implicit "it"
						if (first) {
							// A duplicate of the current name node is used so the real tree is not
							// altered; it is resolved as the first step with the label but no
							// hint, and the real name is then resolved inside its result, so .x
							// resolves it first and x second.
							AST clone = getASTFactory().dup(_t);
							clone.setType(144);
							clone.setText("it");
							result = scopeStep(clone, label, result, true, null);
							first = false;
						}
					}
					catch (Exception ex) {
						handleException(ex);
					}
				}
				// Steps after a DOT are never first and never receive the label.
				result = scopeStep(_t, null, result, false, lastElement ? afterLabelHint : null);
				_t = _retTree;
			}
			_t = parent;
			_t = _t.getNextSibling();
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()==0) {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
			} else {
			  throw ex;
			}
		} finally {
			if (dtorActions!=null) dtorActions.run();
		}
		_retTree = _t;
		return result;
	}
	
	/**
	 * Same walk as userModifierInvocation but with the scenario kind hint for the path's last
	 * step, linking the invocation's RfField to the resolved element.
	 */
	public final void userScenarioInvocation(AST _t) throws RecognitionException {
		Runnable dtorActions = null;
		AST label = null;
		
		try {
			AST parent = _t;
			AST fieldNode = (_t == ASTNULL) ? null : _t;
			match(_t,USER_SCENARIO_INVOCATION);
			_t = _t.getFirstChild();
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case HIERARCHICAL_EXPR:
			{
				break;
			}
			case LABEL:
			{
				label = (_t == ASTNULL) ? null : _t;
				labelNode(_t);
				_t = _retTree;
				break;
			}
			default:
			{
				throw getNoViableAltException(_t);
			}
			}
			HierarchicalScope lastScope = hierarchicalScope(_t, resultOf(RfField.class, label), StructKind.SCENARIO);
			_t = _retTree;
			if ( inputState.guessing()==0 ) {
				try {
					if (fieldNode != null && lastScope != null) {
						resultOf(RfField.class, fieldNode).setAssociatedElement(lastScope.element);
					}
				}
				catch (Exception ex) {
					handleException(ex);
				}
			}
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case NULL_TREE_LOOKAHEAD:
			{
				break;
			}
			case LITERAL_with:
			{
				withBlock(_t, fieldNode);
				_t = _retTree;
				break;
			}
			default:
			{
				throw getNoViableAltException(_t);
			}
			}
			_t = parent;
			_t = _t.getNextSibling();
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()==0) {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
			} else {
			  throw ex;
			}
		} finally {
			if (dtorActions!=null) dtorActions.run();
		}
		_retTree = _t;
	}
	
	/**
	 * Resolves one path step against lastScope and returns a new scope describing what it found. A
	 * cast gives the project's cast method with the cast type as next scope, a label path
	 * delegates to labelChain, a name is resolved with resolveIdentifierIn, and an is step walks
	 * its type but leaves the result empty.
	 */
	public final HierarchicalScope scopeStep(AST _t,
		RfField label, HierarchicalScope lastScope,
		boolean first, StructKind afterLabelHint
	) throws RecognitionException {
		HierarchicalScope result = new HierarchicalScope(null, null, null);
		Runnable dtorActions = null;
		
		try {
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case LITERAL_is:
			{
				// is Type: the type is resolved and stored on its DATA_TYPE node, but this step
				// returns a scope with no element, scope or determinant.
				match(_t,LITERAL_is);
				_t = _t.getNextSibling();
				dataType(_t);
				_t = _retTree;
				break;
			}
			case CAST_OPERATOR:
			{
				AST parent = _t;
				match(_t,CAST_OPERATOR);
				_t = _t.getFirstChild();
				RfNamedElement castType = dataType(_t);
				_t = _retTree;
				_t = parent;
				_t = _t.getNextSibling();
				if ( inputState.guessing()==0 ) {
					try {
						// After a cast the next step searches the cast target type with the top
						// determinant.
						result.element = project.castMethod();
						result.determinant = RfPackage.TOP_DETERMINANT;
						result.scope = castType;
					}
					catch (Exception ex) {
						handleException(ex);
					}
				}
				break;
			}
			case LABEL_PATH_EXPR:
			{
				AST parent = _t;
				match(_t,LABEL_PATH_EXPR);
				_t = _t.getFirstChild();
				// labelChain resolves the label segments itself, starting from lastScope.
				result = labelChain(_t, lastScope);
				_t = _retTree;
				_t = parent;
				_t = _t.getNextSibling();
				break;
			}
			case ID:
			{
				AST elementNode = (_t == ASTNULL) ? null : _t;
				identifier(_t);
				_t = _retTree;
				if ( inputState.guessing()==0 ) {
					try {
						if (elementNode != null) {
							// Lookup uses the previous step's determinant and scope, the current
							// declaration, the first flag, the kind hint and the label; for the
							// first step lastScope is the initial scope built by
							// hierarchicalScope.
							result.element = SemanticUtils.resolveIdentifierIn(project,
							lastScope.determinant, lastScope.scope, currentElement,
							elementNode, first, afterLabelHint, label, false, fileIndex, parserPath, fileDef);
							// The next step searches the owner of what was found, and a null or
							// unresolved element leaves no scope.
							result.scope = ownerOf(result.element);
							// A failed lookup falls back to the top determinant, so later steps
							// still have a determinant to pass on.
							result.determinant = result.element == null ? RfPackage.TOP_DETERMINANT : result.element.getDeterminant();
						}
					}
					catch (Exception ex) {
						handleException(ex);
					}
				}
				// An optional argument list follows a name, then any number of range or list index
				// parts; both are walked for structure only.
				if (_t==null) _t=ASTNULL;
				switch ( _t.getType()) {
				case NULL_TREE_LOOKAHEAD:
				case RANGE_EXPR:
				case LIST_EXPR:
				case DOT:
				{
					break;
				}
				case LPAREN:
				{
					argumentList(_t);
					_t = _retTree;
					break;
				}
				default:
				{
					throw getNoViableAltException(_t);
				}
				}
				while (true) {
					if (_t==null) _t=ASTNULL;
					if (_t.getType()!=RANGE_EXPR && _t.getType()!=LIST_EXPR) {
						break;
					}
					rangeOrList(_t);
					_t = _retTree;
				}
				break;
			}
			default:
			{
				throw getNoViableAltException(_t);
			}
			}
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()==0) {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
			} else {
			  throw ex;
			}
		} finally {
			if (dtorActions!=null) dtorActions.run();
		}
		_retTree = _t;
		return result;
	}
	
	/**
	 * Walks a RANGE_EXPR or a LIST_EXPR. A range holds an optional expression, an optional left
	 * bound and an optional right bound, in that order; a list holds one or more nested ranges or
	 * lists.
	 */
	public final void rangeOrList(AST _t) throws RecognitionException {
		Runnable dtorActions = null;
		
		try {
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case RANGE_EXPR:
			{
				AST parent = _t;
				match(_t,RANGE_EXPR);
				_t = _t.getFirstChild();
				if (_t==null) _t=ASTNULL;
				// Each of the three range parts may be absent; the switches check them in turn and
				// move to the next when the expected token is missing.
				switch ( _t.getType()) {
				case NULL_TREE_LOOKAHEAD:
				case RANGE_LEXPR:
				case RANGE_REXPR:
				{
					break;
				}
				case LITERAL_and:
				case LITERAL_false:
				case LITERAL_in:
				case LITERAL_null:
				case LITERAL_or:
				case LITERAL_true:
				case LITERAL_weighted:
				case STRING_PART:
				case STRING_END:
				case UNARY_PLUS:
				case UNARY_MINUS:
				case UNARY_LNOT:
				case RANGE_EXPR:
				case LIST_EXPR:
				case HIERARCHICAL_EXPR:
				case PLUS:
				case MINUS:
				case QUESTION:
				case LT:
				case GT:
				case LE:
				case GE:
				case STAR:
				case DIV:
				case MOD:
				case EQUAL_EQUAL:
				case NOT_EQUAL:
				case IMPLY:
				case NUMBER:
				{
					expression(_t);
					_t = _retTree;
					break;
				}
				default:
				{
					throw getNoViableAltException(_t);
				}
				}
				if (_t==null) _t=ASTNULL;
				switch ( _t.getType()) {
				case NULL_TREE_LOOKAHEAD:
				case RANGE_REXPR:
				{
					break;
				}
				case RANGE_LEXPR:
				{
					// Each bound is a wrapper node whose only child is the bound expression; the
					// walk returns to the wrapper and steps to its sibling.
					AST bound = _t;
					match(_t,RANGE_LEXPR);
					_t = _t.getFirstChild();
					expression(_t);
					_t = _retTree;
					_t = bound;
					_t = _t.getNextSibling();
					break;
				}
				default:
				{
					throw getNoViableAltException(_t);
				}
				}
				if (_t==null) _t=ASTNULL;
				switch ( _t.getType()) {
				case NULL_TREE_LOOKAHEAD:
				{
					break;
				}
				case RANGE_REXPR:
				{
					AST bound = _t;
					match(_t,RANGE_REXPR);
					_t = _t.getFirstChild();
					expression(_t);
					_t = _retTree;
					_t = bound;
					_t = _t.getNextSibling();
					break;
				}
				default:
				{
					throw getNoViableAltException(_t);
				}
				}
				_t = parent;
				_t = _t.getNextSibling();
				break;
			}
			case LIST_EXPR:
			{
				AST parent = _t;
				match(_t,LIST_EXPR);
				_t = _t.getFirstChild();
				// A list must contain at least one element; the loop ends at the first child that
				// is neither a range nor a list, but only once count is at least one.
				int count = 0;
				while (true) {
					if (_t==null) _t=ASTNULL;
					if (_t.getType()!=RANGE_EXPR && _t.getType()!=LIST_EXPR) {
						if (count >= 1) {
							_t = parent;
							_t = _t.getNextSibling();
							break;
						}
						throw getNoViableAltException(_t);
					}
					rangeOrList(_t);
					_t = _retTree;
					count++;
				}
				break;
			}
			default:
			{
				throw getNoViableAltException(_t);
			}
			}
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()==0) {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
			} else {
			  throw ex;
			}
		} finally {
			if (dtorActions!=null) dtorActions.run();
		}
		_retTree = _t;
	}
	
	/**
	 * Resolves a label path such as a(2).b segment by segment while building its text. The text
	 * passed for a is label(a(2)) and for b it is label(a(2).b); the returned scope is that of the
	 * last segment.
	 */
	public final HierarchicalScope labelChain(AST _t,
		HierarchicalScope lastScope
	) throws RecognitionException {
		HierarchicalScope result = new HierarchicalScope(null, null, null);
		Runnable dtorActions = null;
		AST labelParam = null;
		AST stepParam = null;
		
		// The builder holds the path so far; the closing parenthesis is added only to the copy
		// passed to each lookup, so later segments can still be appended.
		StringBuilder sb = new StringBuilder("label(");
		
		try {
			AST labelName = (_t == ASTNULL) ? null : _t;
			identifier(_t);
			_t = _retTree;
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case NULL_TREE_LOOKAHEAD:
			case DOT:
			{
				break;
			}
			case NUMBER:
			{
				// A NUMBER right after the name is the segment's parameter and is appended in
				// parentheses.
				labelParam = (_t == ASTNULL) ? null : _t;
				numberWithUnit(_t);
				_t = _retTree;
				break;
			}
			default:
			{
				throw getNoViableAltException(_t);
			}
			}
			// Resolution runs only on a real walk and only when the name node exists; the true
			// flag marks this as the first segment.
			if ( inputState.guessing()==0 && labelName != null ) {
				try {
					sb.append(labelName.getText());
					if (labelParam != null)
						sb.append("(").append(labelParam.getText()).append(")");
					
					// The element's owner and determinant are derived exactly as in scopeStep,
					// with the top determinant when nothing was found.
					result.element = SemanticUtils.resolveMemberAccess(project,
					lastScope.determinant, lastScope.scope, 
					labelName, labelParam, sb.toString() + ")", true,
					fileIndex, parserPath, fileDef);
					result.scope = ownerOf(result.element);
					result.determinant = result.element == null ? RfPackage.TOP_DETERMINANT : result.element.getDeterminant();
				}
				catch (Exception ex) {
					handleException(ex);
				}
			}
			while (true) {
				if (_t==null) _t=ASTNULL;
				if (_t.getType()!=DOT) {
					break;
				}
				match(_t,DOT);
				_t = _t.getNextSibling();
				AST stepName = (_t == ASTNULL) ? null : _t;
				identifier(_t);
				_t = _retTree;
				if (_t==null) _t=ASTNULL;
				switch ( _t.getType()) {
				case NULL_TREE_LOOKAHEAD:
				case DOT:
				{
					break;
				}
				case NUMBER:
				{
					stepParam = (_t == ASTNULL) ? null : _t;
					numberWithUnit(_t);
					_t = _retTree;
					break;
				}
				default:
				{
					throw getNoViableAltException(_t);
				}
				}
				if ( inputState.guessing()==0 && stepName != null ) {
					try {
						sb.append(".").append(stepName.getText());
						if (stepParam != null)
							sb.append("(").append(stepParam.getText()).append(")");
						
						// Later segments search the same lastScope as the first one rather than
						// the result of the previous segment, with the first flag set to false.
						result.element = SemanticUtils.resolveMemberAccess(project,
						lastScope.determinant, lastScope.scope,
						stepName, stepParam, sb.toString() + ")", false,
						fileIndex, parserPath, fileDef);
						result.scope = ownerOf(result.element);
						result.determinant = result.element == null ? RfPackage.TOP_DETERMINANT : result.element.getDeterminant();
						// The step parameter is cleared so the next segment does not reuse it;
						// labelParam belongs only to the first segment and needs no reset.
						stepParam = null;
					}
					catch (Exception ex) {
						handleException(ex);
					}
				}
			}
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()==0) {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
			} else {
			  throw ex;
			}
		} finally {
			if (dtorActions!=null) dtorActions.run();
		}
		_retTree = _t;
		return result;
	}
	
	/**
	 * Matches a NUMBER and, when the next sibling is a UNIT, that unit too; every other listed
	 * token is a valid follower and ends the walk after the number.
	 */
	public final void numberWithUnit(AST _t) throws RecognitionException {
		Runnable dtorActions = null;
		
		try {
			match(_t,NUMBER);
			_t = _t.getNextSibling();
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case NULL_TREE_LOOKAHEAD:
			case LITERAL_and:
			case LITERAL_false:
			case LITERAL_in:
			case LITERAL_null:
			case LITERAL_or:
			case LITERAL_true:
			case LITERAL_weighted:
			case STRING_PART:
			case STRING_END:
			case UNARY_PLUS:
			case UNARY_MINUS:
			case UNARY_LNOT:
			case RANGE_EXPR:
			case RANGE_LEXPR:
			case RANGE_REXPR:
			case LIST_EXPR:
			case HIERARCHICAL_EXPR:
			case QUALIFIED_EVENT:
			case SCENARIO_INVOCATION_BLOCK:
			case PLUS:
			case MINUS:
			case QUESTION:
			case LT:
			case GT:
			case LE:
			case GE:
			case STAR:
			case DIV:
			case MOD:
			case EQUAL_EQUAL:
			case NOT_EQUAL:
			case DOT:
			case IMPLY:
			case NUMBER:
			{
				break;
			}
			case UNIT:
			{
				match(_t,UNIT);
				_t = _t.getNextSibling();
				break;
			}
			default:
			{
				throw getNoViableAltException(_t);
			}
			}
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()==0) {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
			} else {
			  throw ex;
			}
		} finally {
			if (dtorActions!=null) dtorActions.run();
		}
		_retTree = _t;
	}
	
	/**
	 * Walks first_of [label] block [with]. Before any child is visited, the node's RfField is
	 * linked to the built-in scenario resolved for this node and stored back as the node's result;
	 * if the node has no RfField, the resulting exception is logged by handleException.
	 */
	public final void firstOfField(AST _t) throws RecognitionException {
		Runnable dtorActions = null;
		
		try {
			AST parent = _t;
			AST fieldNode = (_t == ASTNULL) ? null : _t;
			match(_t,LITERAL_first_of);
			_t = _t.getFirstChild();
			if ( inputState.guessing()==0 ) {
				try {
					if (fieldNode != null) {
						RfNamedElement scenario = SemanticUtils.resolveBuiltinScenario(
						project, fieldNode, 
						fileIndex, parserPath, fileDef);
						RfField element = resultOf(RfField.class, fieldNode);
						element.setAssociatedElement(scenario);
						setResult(fieldNode, element);
					}
				}
				catch (Exception ex) {
					handleException(ex);
				}
			}
			// After the optional label the invocation block is required; a first_of without one is
			// a tree error.
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case LABEL:
			{
				labelNode(_t);
				_t = _retTree;
				break;
			}
			case SCENARIO_INVOCATION_BLOCK:
			{
				break;
			}
			default:
			{
				throw getNoViableAltException(_t);
			}
			}
			invocationBlock(_t);
			_t = _retTree;
			// The with block is optional and receives this node so its block scope is linked to
			// this RfField.
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case NULL_TREE_LOOKAHEAD:
			{
				break;
			}
			case LITERAL_with:
			{
				withBlock(_t, fieldNode);
				_t = _retTree;
				break;
			}
			default:
			{
				throw getNoViableAltException(_t);
			}
			}
			_t = parent;
			_t = _t.getNextSibling();
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()==0) {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
			} else {
			  throw ex;
			}
		} finally {
			if (dtorActions!=null) dtorActions.run();
		}
		_retTree = _t;
	}
	
	/**
	 * Walks a SCENARIO_INVOCATION_BLOCK, dispatching each child through fieldDispatch while its
	 * type is in invocationStartSet.
	 */
	public final void invocationBlock(AST _t) throws RecognitionException {
		Runnable dtorActions = null;
		
		try {
			AST parent = _t;
			match(_t,SCENARIO_INVOCATION_BLOCK);
			_t = _t.getFirstChild();
			int count = 0;
			while (true) {
				if (_t==null) _t=ASTNULL;
				if (!invocationStartSet.member(_t.getType())) {
					break;
				}
				fieldDispatch(_t);
				_t = _retTree;
				count++;
			}
			// A block with no invocation goes through the catch path like any other tree mismatch.
			if (count < 1) {
				throw getNoViableAltException(_t);
			}
			_t = parent;
			_t = _t.getNextSibling();
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()==0) {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
			} else {
			  throw ex;
			}
		} finally {
			if (dtorActions!=null) dtorActions.run();
		}
		_retTree = _t;
	}
	
	/**
	 * Walks if [label] condition block, followed by any number of else parts. The field is linked
	 * to its built-in scenario before the children are walked, as in the other built-in invocation
	 * rules.
	 */
	public final void ifField(AST _t) throws RecognitionException {
		Runnable dtorActions = null;
		
		try {
			AST parent = _t;
			AST fieldNode = (_t == ASTNULL) ? null : _t;
			match(_t,LITERAL_if);
			_t = _t.getFirstChild();
			if ( inputState.guessing()==0 ) {
				try {
					if (fieldNode != null) {
						RfNamedElement scenario = SemanticUtils.resolveBuiltinScenario(
						project, fieldNode, 
						fileIndex, parserPath, fileDef);
						RfField element = resultOf(RfField.class, fieldNode);
						element.setAssociatedElement(scenario);
						setResult(fieldNode, element);
					}
				}
				catch (Exception ex) {
					handleException(ex);
				}
			}
			// The label is optional, and the expression-start tokens go straight on to the
			// condition.
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case LITERAL_and:
			case LITERAL_false:
			case LITERAL_in:
			case LITERAL_null:
			case LITERAL_or:
			case LITERAL_true:
			case LITERAL_weighted:
			case STRING_PART:
			case STRING_END:
			case UNARY_PLUS:
			case UNARY_MINUS:
			case UNARY_LNOT:
			case RANGE_EXPR:
			case LIST_EXPR:
			case HIERARCHICAL_EXPR:
			case PLUS:
			case MINUS:
			case QUESTION:
			case LT:
			case GT:
			case LE:
			case GE:
			case STAR:
			case DIV:
			case MOD:
			case EQUAL_EQUAL:
			case NOT_EQUAL:
			case IMPLY:
			case NUMBER:
			{
				break;
			}
			case LABEL:
			{
				labelNode(_t);
				_t = _retTree;
				break;
			}
			default:
			{
				throw getNoViableAltException(_t);
			}
			}
			// The condition expression comes first, then the required invocation block run when it
			// holds.
			expression(_t);
			_t = _retTree;
			invocationBlock(_t);
			_t = _retTree;
			// Each else must be followed by one or more nested if invocations or blocks; after at
			// least one, the next unrelated node sends control back to look for another else, and
			// the outer loop ends at the first non-else node.
			elseLoop:
			while (true) {
				if (_t==null) _t=ASTNULL;
				if (_t.getType()!=LITERAL_else) {
					break;
				}
				match(_t,LITERAL_else);
				_t = _t.getNextSibling();
				int count = 0;
				while (true) {
					if (_t==null) _t=ASTNULL;
					switch ( _t.getType()) {
					case LITERAL_if:
					{
						ifField(_t);
						_t = _retTree;
						break;
					}
					case SCENARIO_INVOCATION_BLOCK:
					{
						invocationBlock(_t);
						_t = _retTree;
						break;
					}
					default:
					{
						if (count >= 1) {
							continue elseLoop;
						}
						throw getNoViableAltException(_t);
					}
					}
					count++;
				}
			}
			_t = parent;
			_t = _t.getNextSibling();
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()==0) {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
			} else {
			  throw ex;
			}
		} finally {
			if (dtorActions!=null) dtorActions.run();
		}
		_retTree = _t;
	}
	
	/**
	 * Walks match [label] [(args)] block [then block] [else block]; the field is linked to its
	 * built-in scenario first, then each part is walked in that fixed order.
	 */
	public final void matchField(AST _t) throws RecognitionException {
		Runnable dtorActions = null;
		
		try {
			AST parent = _t;
			AST fieldNode = (_t == ASTNULL) ? null : _t;
			match(_t,LITERAL_match);
			_t = _t.getFirstChild();
			if ( inputState.guessing()==0 ) {
				try {
					if (fieldNode != null) {
						RfNamedElement scenario = SemanticUtils.resolveBuiltinScenario(
						project, fieldNode, 
						fileIndex, parserPath, fileDef);
						RfField element = resultOf(RfField.class, fieldNode);
						element.setAssociatedElement(scenario);
						setResult(fieldNode, element);
					}
				}
				catch (Exception ex) {
					handleException(ex);
				}
			}
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case LABEL:
			{
				labelNode(_t);
				_t = _retTree;
				break;
			}
			case SCENARIO_INVOCATION_BLOCK:
			case LPAREN:
			{
				break;
			}
			default:
			{
				throw getNoViableAltException(_t);
			}
			}
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case SCENARIO_INVOCATION_BLOCK:
			{
				break;
			}
			case LPAREN:
			{
				argumentList(_t);
				_t = _retTree;
				break;
			}
			default:
			{
				throw getNoViableAltException(_t);
			}
			}
			invocationBlock(_t);
			_t = _retTree;
			// then and else are each optional, but then must come first when both appear.
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case NULL_TREE_LOOKAHEAD:
			case LITERAL_else:
			{
				break;
			}
			case LITERAL_then:
			{
				match(_t,LITERAL_then);
				_t = _t.getNextSibling();
				invocationBlock(_t);
				_t = _retTree;
				break;
			}
			default:
			{
				throw getNoViableAltException(_t);
			}
			}
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case NULL_TREE_LOOKAHEAD:
			{
				break;
			}
			case LITERAL_else:
			{
				match(_t,LITERAL_else);
				_t = _t.getNextSibling();
				invocationBlock(_t);
				_t = _retTree;
				break;
			}
			default:
			{
				throw getNoViableAltException(_t);
			}
			}
			_t = parent;
			_t = _t.getNextSibling();
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()==0) {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
			} else {
			  throw ex;
			}
		} finally {
			if (dtorActions!=null) dtorActions.run();
		}
		_retTree = _t;
	}
	
	/**
	 * Walks multi_match with the same shape as matchField: optional label, optional arguments,
	 * required block, optional then and else blocks, after linking the field to its built-in
	 * scenario.
	 */
	public final void multiMatchField(AST _t) throws RecognitionException {
		Runnable dtorActions = null;
		
		try {
			AST parent = _t;
			AST fieldNode = (_t == ASTNULL) ? null : _t;
			match(_t,LITERAL_multi_match);
			_t = _t.getFirstChild();
			if ( inputState.guessing()==0 ) {
				try {
					if (fieldNode != null) {
						RfNamedElement scenario = SemanticUtils.resolveBuiltinScenario(
						project, fieldNode, 
						fileIndex, parserPath, fileDef);
						RfField element = resultOf(RfField.class, fieldNode);
						element.setAssociatedElement(scenario);
						setResult(fieldNode, element);
					}
				}
				catch (Exception ex) {
					handleException(ex);
				}
			}
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case LABEL:
			{
				labelNode(_t);
				_t = _retTree;
				break;
			}
			case SCENARIO_INVOCATION_BLOCK:
			case LPAREN:
			{
				break;
			}
			default:
			{
				throw getNoViableAltException(_t);
			}
			}
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case SCENARIO_INVOCATION_BLOCK:
			{
				break;
			}
			case LPAREN:
			{
				argumentList(_t);
				_t = _retTree;
				break;
			}
			default:
			{
				throw getNoViableAltException(_t);
			}
			}
			invocationBlock(_t);
			_t = _retTree;
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case NULL_TREE_LOOKAHEAD:
			case LITERAL_else:
			{
				break;
			}
			case LITERAL_then:
			{
				match(_t,LITERAL_then);
				_t = _t.getNextSibling();
				invocationBlock(_t);
				_t = _retTree;
				break;
			}
			default:
			{
				throw getNoViableAltException(_t);
			}
			}
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case NULL_TREE_LOOKAHEAD:
			{
				break;
			}
			case LITERAL_else:
			{
				match(_t,LITERAL_else);
				_t = _t.getNextSibling();
				invocationBlock(_t);
				_t = _retTree;
				break;
			}
			default:
			{
				throw getNoViableAltException(_t);
			}
			}
			_t = parent;
			_t = _t.getNextSibling();
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()==0) {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
			} else {
			  throw ex;
			}
		} finally {
			if (dtorActions!=null) dtorActions.run();
		}
		_retTree = _t;
	}
	
	/**
	 * Walks mix [label] [(args)] block [with], linking the node's RfField to its built-in scenario
	 * before the children and passing the node to withBlock so the with block is tied to this
	 * field.
	 */
	public final void mixField(AST _t) throws RecognitionException {
		Runnable dtorActions = null;
		
		try {
			AST parent = _t;
			AST fieldNode = (_t == ASTNULL) ? null : _t;
			match(_t,LITERAL_mix);
			_t = _t.getFirstChild();
			if ( inputState.guessing()==0 ) {
				try {
					if (fieldNode != null) {
						RfNamedElement scenario = SemanticUtils.resolveBuiltinScenario(
						project, fieldNode, 
						fileIndex, parserPath, fileDef);
						RfField element = resultOf(RfField.class, fieldNode);
						element.setAssociatedElement(scenario);
						setResult(fieldNode, element);
					}
				}
				catch (Exception ex) {
					handleException(ex);
				}
			}
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case LABEL:
			{
				labelNode(_t);
				_t = _retTree;
				break;
			}
			case SCENARIO_INVOCATION_BLOCK:
			case LPAREN:
			{
				break;
			}
			default:
			{
				throw getNoViableAltException(_t);
			}
			}
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case SCENARIO_INVOCATION_BLOCK:
			{
				break;
			}
			case LPAREN:
			{
				argumentList(_t);
				_t = _retTree;
				break;
			}
			default:
			{
				throw getNoViableAltException(_t);
			}
			}
			invocationBlock(_t);
			_t = _retTree;
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case NULL_TREE_LOOKAHEAD:
			{
				break;
			}
			case LITERAL_with:
			{
				withBlock(_t, fieldNode);
				_t = _retTree;
				break;
			}
			default:
			{
				throw getNoViableAltException(_t);
			}
			}
			_t = parent;
			_t = _t.getNextSibling();
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()==0) {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
			} else {
			  throw ex;
			}
		} finally {
			if (dtorActions!=null) dtorActions.run();
		}
		_retTree = _t;
	}
	
	/**
	 * Walks one_of [label] block [with]; unlike mix it accepts no argument list, so an LPAREN
	 * after the label is a tree error.
	 */
	public final void oneOfField(AST _t) throws RecognitionException {
		Runnable dtorActions = null;
		
		try {
			AST parent = _t;
			AST fieldNode = (_t == ASTNULL) ? null : _t;
			match(_t,LITERAL_one_of);
			_t = _t.getFirstChild();
			if ( inputState.guessing()==0 ) {
				try {
					if (fieldNode != null) {
						RfNamedElement scenario = SemanticUtils.resolveBuiltinScenario(
						project, fieldNode, 
						fileIndex, parserPath, fileDef);
						RfField element = resultOf(RfField.class, fieldNode);
						element.setAssociatedElement(scenario);
						setResult(fieldNode, element);
					}
				}
				catch (Exception ex) {
					handleException(ex);
				}
			}
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case LABEL:
			{
				labelNode(_t);
				_t = _retTree;
				break;
			}
			case SCENARIO_INVOCATION_BLOCK:
			{
				break;
			}
			default:
			{
				throw getNoViableAltException(_t);
			}
			}
			invocationBlock(_t);
			_t = _retTree;
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case NULL_TREE_LOOKAHEAD:
			{
				break;
			}
			case LITERAL_with:
			{
				withBlock(_t, fieldNode);
				_t = _retTree;
				break;
			}
			default:
			{
				throw getNoViableAltException(_t);
			}
			}
			_t = parent;
			_t = _t.getNextSibling();
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()==0) {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
			} else {
			  throw ex;
			}
		} finally {
			if (dtorActions!=null) dtorActions.run();
		}
		_retTree = _t;
	}
	
	/**
	 * Walks parallel [label] [(args)] block [with]; the built-in scenario link is made before the
	 * children, as in mixField.
	 */
	public final void parallelField(AST _t) throws RecognitionException {
		Runnable dtorActions = null;
		
		try {
			AST parent = _t;
			AST fieldNode = (_t == ASTNULL) ? null : _t;
			match(_t,LITERAL_parallel);
			_t = _t.getFirstChild();
			if ( inputState.guessing()==0 ) {
				try {
					if (fieldNode != null) {
						RfNamedElement scenario = SemanticUtils.resolveBuiltinScenario(
						project, fieldNode, 
						fileIndex, parserPath, fileDef);
						RfField element = resultOf(RfField.class, fieldNode);
						element.setAssociatedElement(scenario);
						setResult(fieldNode, element);
					}
				}
				catch (Exception ex) {
					handleException(ex);
				}
			}
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case LABEL:
			{
				labelNode(_t);
				_t = _retTree;
				break;
			}
			case SCENARIO_INVOCATION_BLOCK:
			case LPAREN:
			{
				break;
			}
			default:
			{
				throw getNoViableAltException(_t);
			}
			}
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case SCENARIO_INVOCATION_BLOCK:
			{
				break;
			}
			case LPAREN:
			{
				argumentList(_t);
				_t = _retTree;
				break;
			}
			default:
			{
				throw getNoViableAltException(_t);
			}
			}
			invocationBlock(_t);
			_t = _retTree;
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case NULL_TREE_LOOKAHEAD:
			{
				break;
			}
			case LITERAL_with:
			{
				withBlock(_t, fieldNode);
				_t = _retTree;
				break;
			}
			default:
			{
				throw getNoViableAltException(_t);
			}
			}
			_t = parent;
			_t = _t.getNextSibling();
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()==0) {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
			} else {
			  throw ex;
			}
		} finally {
			if (dtorActions!=null) dtorActions.run();
		}
		_retTree = _t;
	}
	
	/**
	 * Walks repeat [label] [(args)] block [with], with the same built-in scenario link made before
	 * any child is visited.
	 */
	public final void repeatField(AST _t) throws RecognitionException {
		Runnable dtorActions = null;
		
		try {
			AST parent = _t;
			AST fieldNode = (_t == ASTNULL) ? null : _t;
			match(_t,LITERAL_repeat);
			_t = _t.getFirstChild();
			if ( inputState.guessing()==0 ) {
				try {
					if (fieldNode != null) {
						RfNamedElement scenario = SemanticUtils.resolveBuiltinScenario(
						project, fieldNode, 
						fileIndex, parserPath, fileDef);
						RfField element = resultOf(RfField.class, fieldNode);
						element.setAssociatedElement(scenario);
						setResult(fieldNode, element);
					}
				}
				catch (Exception ex) {
					handleException(ex);
				}
			}
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case LABEL:
			{
				labelNode(_t);
				_t = _retTree;
				break;
			}
			case SCENARIO_INVOCATION_BLOCK:
			case LPAREN:
			{
				break;
			}
			default:
			{
				throw getNoViableAltException(_t);
			}
			}
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case SCENARIO_INVOCATION_BLOCK:
			{
				break;
			}
			case LPAREN:
			{
				argumentList(_t);
				_t = _retTree;
				break;
			}
			default:
			{
				throw getNoViableAltException(_t);
			}
			}
			invocationBlock(_t);
			_t = _retTree;
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case NULL_TREE_LOOKAHEAD:
			{
				break;
			}
			case LITERAL_with:
			{
				withBlock(_t, fieldNode);
				_t = _retTree;
				break;
			}
			default:
			{
				throw getNoViableAltException(_t);
			}
			}
			_t = parent;
			_t = _t.getNextSibling();
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()==0) {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
			} else {
			  throw ex;
			}
		} finally {
			if (dtorActions!=null) dtorActions.run();
		}
		_retTree = _t;
	}
	
	/**
	 * Walks serial [label] [(args)] block [with]; same structure and linking as parallelField.
	 */
	public final void serialField(AST _t) throws RecognitionException {
		Runnable dtorActions = null;
		
		try {
			AST parent = _t;
			AST fieldNode = (_t == ASTNULL) ? null : _t;
			match(_t,LITERAL_serial);
			_t = _t.getFirstChild();
			if ( inputState.guessing()==0 ) {
				try {
					if (fieldNode != null) {
						RfNamedElement scenario = SemanticUtils.resolveBuiltinScenario(
						project, fieldNode, 
						fileIndex, parserPath, fileDef);
						RfField element = resultOf(RfField.class, fieldNode);
						element.setAssociatedElement(scenario);
						setResult(fieldNode, element);
					}
				}
				catch (Exception ex) {
					handleException(ex);
				}
			}
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case LABEL:
			{
				labelNode(_t);
				_t = _retTree;
				break;
			}
			case SCENARIO_INVOCATION_BLOCK:
			case LPAREN:
			{
				break;
			}
			default:
			{
				throw getNoViableAltException(_t);
			}
			}
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case SCENARIO_INVOCATION_BLOCK:
			{
				break;
			}
			case LPAREN:
			{
				argumentList(_t);
				_t = _retTree;
				break;
			}
			default:
			{
				throw getNoViableAltException(_t);
			}
			}
			invocationBlock(_t);
			_t = _retTree;
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case NULL_TREE_LOOKAHEAD:
			{
				break;
			}
			case LITERAL_with:
			{
				withBlock(_t, fieldNode);
				_t = _retTree;
				break;
			}
			default:
			{
				throw getNoViableAltException(_t);
			}
			}
			_t = parent;
			_t = _t.getNextSibling();
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()==0) {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
			} else {
			  throw ex;
			}
		} finally {
			if (dtorActions!=null) dtorActions.run();
		}
		_retTree = _t;
	}
	
	/**
	 * Walks try [label] block [else block]; no arguments or with block are accepted, and the field
	 * is linked to its built-in scenario before the children.
	 */
	public final void tryField(AST _t) throws RecognitionException {
		Runnable dtorActions = null;
		
		try {
			AST parent = _t;
			AST fieldNode = (_t == ASTNULL) ? null : _t;
			match(_t,LITERAL_try);
			_t = _t.getFirstChild();
			if ( inputState.guessing()==0 ) {
				try {
					if (fieldNode != null) {
						RfNamedElement scenario = SemanticUtils.resolveBuiltinScenario(
						project, fieldNode, 
						fileIndex, parserPath, fileDef);
						RfField element = resultOf(RfField.class, fieldNode);
						element.setAssociatedElement(scenario);
						setResult(fieldNode, element);
					}
				}
				catch (Exception ex) {
					handleException(ex);
				}
			}
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case LABEL:
			{
				labelNode(_t);
				_t = _retTree;
				break;
			}
			case SCENARIO_INVOCATION_BLOCK:
			{
				break;
			}
			default:
			{
				throw getNoViableAltException(_t);
			}
			}
			invocationBlock(_t);
			_t = _retTree;
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case NULL_TREE_LOOKAHEAD:
			{
				break;
			}
			case LITERAL_else:
			{
				match(_t,LITERAL_else);
				_t = _t.getNextSibling();
				invocationBlock(_t);
				_t = _retTree;
				break;
			}
			default:
			{
				throw getNoViableAltException(_t);
			}
			}
			_t = parent;
			_t = _t.getNextSibling();
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()==0) {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
			} else {
			  throw ex;
			}
		} finally {
			if (dtorActions!=null) dtorActions.run();
		}
		_retTree = _t;
	}
	
	/**
	 * Walks emit [label] path. Unlike the block-taking built-ins, the built-in scenario link is
	 * made after the children are walked, and the path itself is only checked for structure.
	 */
	public final void emitField(AST _t) throws RecognitionException {
		Runnable dtorActions = null;
		
		try {
			AST parent = _t;
			AST fieldNode = (_t == ASTNULL) ? null : _t;
			match(_t,LITERAL_emit);
			_t = _t.getFirstChild();
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case HIERARCHICAL_EXPR:
			{
				break;
			}
			case LABEL:
			{
				labelNode(_t);
				_t = _retTree;
				break;
			}
			default:
			{
				throw getNoViableAltException(_t);
			}
			}
			hierarchicalExpr(_t);
			_t = _retTree;
			_t = parent;
			_t = _t.getNextSibling();
			if ( inputState.guessing()==0 ) {
				try {
					if (fieldNode != null) {
						RfNamedElement element = SemanticUtils.resolveBuiltinScenario(
						project, fieldNode, 
						fileIndex, parserPath, fileDef);
						RfField elem = resultOf(RfField.class, fieldNode);
						elem.setAssociatedElement(element);
						setResult(fieldNode, elem);
					}
				}
				catch (Exception ex) {
					handleException(ex);
				}
			}
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()==0) {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
			} else {
			  throw ex;
			}
		} finally {
			if (dtorActions!=null) dtorActions.run();
		}
		_retTree = _t;
	}
	
	/**
	 * Structural counterpart of hierarchicalScope: walks the same path shape, an optional first
	 * element followed by DOT-separated elements, through scopeElement without resolving anything.
	 */
	public final void hierarchicalExpr(AST _t) throws RecognitionException {
		Runnable dtorActions = null;
		
		try {
			AST parent = _t;
			match(_t,HIERARCHICAL_EXPR);
			_t = _t.getFirstChild();
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case NULL_TREE_LOOKAHEAD:
			case DOT:
			{
				break;
			}
			case LITERAL_is:
			case CAST_OPERATOR:
			case LABEL_PATH_EXPR:
			case ID:
			{
				scopeElement(_t);
				_t = _retTree;
				break;
			}
			default:
			{
				throw getNoViableAltException(_t);
			}
			}
			while (true) {
				if (_t==null) _t=ASTNULL;
				if (_t.getType()!=DOT) {
					break;
				}
				match(_t,DOT);
				_t = _t.getNextSibling();
				scopeElement(_t);
				_t = _retTree;
			}
			_t = parent;
			_t = _t.getNextSibling();
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()==0) {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
			} else {
			  throw ex;
			}
		} finally {
			if (dtorActions!=null) dtorActions.run();
		}
		_retTree = _t;
	}
	
	/**
	 * Walks wait [label] event and links the node's RfField to its built-in scenario after the
	 * event has been walked.
	 */
	public final void waitField(AST _t) throws RecognitionException {
		Runnable dtorActions = null;
		
		try {
			AST parent = _t;
			AST fieldNode = (_t == ASTNULL) ? null : _t;
			match(_t,LITERAL_wait);
			_t = _t.getFirstChild();
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case QUALIFIED_EVENT:
			{
				break;
			}
			case LABEL:
			{
				labelNode(_t);
				_t = _retTree;
				break;
			}
			default:
			{
				throw getNoViableAltException(_t);
			}
			}
			qualifiedEvent(_t);
			_t = _retTree;
			_t = parent;
			_t = _t.getNextSibling();
			if ( inputState.guessing()==0 ) {
				try {
					if (fieldNode != null) {
						RfNamedElement element = SemanticUtils.resolveBuiltinScenario(
						project, fieldNode, 
						fileIndex, parserPath, fileDef);
						RfField elem = resultOf(RfField.class, fieldNode);
						elem.setAssociatedElement(element);
						setResult(fieldNode, elem);
					}
				}
				catch (Exception ex) {
					handleException(ex);
				}
			}
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()==0) {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
			} else {
			  throw ex;
			}
		} finally {
			if (dtorActions!=null) dtorActions.run();
		}
		_retTree = _t;
	}
	
	/**
	 * Walks call [label] path, linking the RfField to its built-in scenario once the path is
	 * walked.
	 */
	public final void callField(AST _t) throws RecognitionException {
		Runnable dtorActions = null;
		
		try {
			AST parent = _t;
			AST fieldNode = (_t == ASTNULL) ? null : _t;
			match(_t,LITERAL_call);
			_t = _t.getFirstChild();
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case HIERARCHICAL_EXPR:
			{
				break;
			}
			case LABEL:
			{
				labelNode(_t);
				_t = _retTree;
				break;
			}
			default:
			{
				throw getNoViableAltException(_t);
			}
			}
			hierarchicalExpr(_t);
			_t = _retTree;
			_t = parent;
			_t = _t.getNextSibling();
			if ( inputState.guessing()==0 ) {
				try {
					if (fieldNode != null) {
						RfNamedElement element = SemanticUtils.resolveBuiltinScenario(
						project, fieldNode, 
						fileIndex, parserPath, fileDef);
						RfField elem = resultOf(RfField.class, fieldNode);
						elem.setAssociatedElement(element);
						setResult(fieldNode, elem);
					}
				}
				catch (Exception ex) {
					handleException(ex);
				}
			}
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()==0) {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
			} else {
			  throw ex;
			}
		} finally {
			if (dtorActions!=null) dtorActions.run();
		}
		_retTree = _t;
	}
	
	/**
	 * Walks in [label] path with-block, where the with block is required. The node's RfField is
	 * linked to the predefined modifier named by the node's text, after the with block has been
	 * walked.
	 */
	public final void inField(AST _t) throws RecognitionException {
		Runnable dtorActions = null;
		
		try {
			AST parent = _t;
			AST fieldNode = (_t == ASTNULL) ? null : _t;
			match(_t,LITERAL_in);
			_t = _t.getFirstChild();
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case HIERARCHICAL_EXPR:
			{
				break;
			}
			case LABEL:
			{
				labelNode(_t);
				_t = _retTree;
				break;
			}
			default:
			{
				throw getNoViableAltException(_t);
			}
			}
			hierarchicalExpr(_t);
			_t = _retTree;
			// The with block is walked before the link below, so withBlock reads the field's
			// RfField before its associated element is set.
			withBlock(_t, fieldNode);
			_t = _retTree;
			_t = parent;
			_t = _t.getNextSibling();
			if ( inputState.guessing()==0 ) {
				try {
					if (fieldNode != null) {
						RfStruct element = project.getPredefinedModifier(fieldNode.getText());
						RfField elem = resultOf(RfField.class, fieldNode);
						elem.setAssociatedElement(element);
						setResult(fieldNode, elem);
					}
				}
				catch (Exception ex) {
					handleException(ex);
				}
			}
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()==0) {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
			} else {
			  throw ex;
			}
		} finally {
			if (dtorActions!=null) dtorActions.run();
		}
		_retTree = _t;
	}
	
	/**
	 * Walks on [label] event block and links the RfField to the predefined modifier named by the
	 * node's text, after all children are walked.
	 */
	public final void onField(AST _t) throws RecognitionException {
		Runnable dtorActions = null;
		
		try {
			AST parent = _t;
			AST fieldNode = (_t == ASTNULL) ? null : _t;
			match(_t,LITERAL_on);
			_t = _t.getFirstChild();
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case QUALIFIED_EVENT:
			{
				break;
			}
			case LABEL:
			{
				labelNode(_t);
				_t = _retTree;
				break;
			}
			default:
			{
				throw getNoViableAltException(_t);
			}
			}
			qualifiedEvent(_t);
			_t = _retTree;
			invocationBlock(_t);
			_t = _retTree;
			_t = parent;
			_t = _t.getNextSibling();
			if ( inputState.guessing()==0 ) {
				try {
					if (fieldNode != null) {
						RfStruct element = project.getPredefinedModifier(fieldNode.getText());
						RfField elem = resultOf(RfField.class, fieldNode);
						elem.setAssociatedElement(element);
						setResult(fieldNode, elem);
					}
				}
				catch (Exception ex) {
					handleException(ex);
				}
			}
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()==0) {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
			} else {
			  throw ex;
			}
		} finally {
			if (dtorActions!=null) dtorActions.run();
		}
		_retTree = _t;
	}
	
	/**
	 * Walks until [label] event and links the RfField to the predefined modifier named by the
	 * node's text.
	 */
	public final void untilField(AST _t) throws RecognitionException {
		Runnable dtorActions = null;
		
		try {
			AST parent = _t;
			AST fieldNode = (_t == ASTNULL) ? null : _t;
			match(_t,LITERAL_until);
			_t = _t.getFirstChild();
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case QUALIFIED_EVENT:
			{
				break;
			}
			case LABEL:
			{
				labelNode(_t);
				_t = _retTree;
				break;
			}
			default:
			{
				throw getNoViableAltException(_t);
			}
			}
			qualifiedEvent(_t);
			_t = _retTree;
			_t = parent;
			_t = _t.getNextSibling();
			if ( inputState.guessing()==0 ) {
				try {
					if (fieldNode != null) {
						RfStruct element = project.getPredefinedModifier(fieldNode.getText());
						RfField elem = resultOf(RfField.class, fieldNode);
						elem.setAssociatedElement(element);
						setResult(fieldNode, elem);
					}
				}
				catch (Exception ex) {
					handleException(ex);
				}
			}
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()==0) {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
			} else {
			  throw ex;
			}
		} finally {
			if (dtorActions!=null) dtorActions.run();
		}
		_retTree = _t;
	}
	
	/**
	 * Top of the walk: visits each child of the STATEMENTS node while its type is in
	 * statementStartSet; a child outside that set ends the loop and the remaining children are not
	 * visited.
	 */
	public final void statements(AST _t) throws RecognitionException {
		Runnable dtorActions = null;
		
		try {
			AST parent = _t;
			match(_t,STATEMENTS);
			_t = _t.getFirstChild();
			while (true) {
				if (_t==null) _t=ASTNULL;
				if (!statementStartSet.member(_t.getType())) {
					break;
				}
				statement(_t);
				_t = _retTree;
			}
			_t = parent;
			_t = _t.getNextSibling();
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()==0) {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
			} else {
			  throw ex;
			}
		} finally {
			if (dtorActions!=null) dtorActions.run();
		}
		_retTree = _t;
	}
	
	/**
	 * Dispatches one top-level statement by its token; E_CODE leaves are consumed without action
	 * and extension nodes go to their own rules.
	 */
	public final void statement(AST _t) throws RecognitionException {
		Runnable dtorActions = null;
		
		try {
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case LITERAL_actor:
			{
				actorDeclaration(_t);
				_t = _retTree;
				break;
			}
			case LITERAL_modifier:
			{
				modifierDeclaration(_t);
				_t = _retTree;
				break;
			}
			case LITERAL_scenario:
			{
				scenarioDeclaration(_t);
				_t = _retTree;
				break;
			}
			case LITERAL_struct:
			{
				structDeclaration(_t);
				_t = _retTree;
				break;
			}
			case LITERAL_type:
			{
				enumType(_t);
				_t = _retTree;
				break;
			}
			case E_CODE:
			{
				match(_t,E_CODE);
				_t = _t.getNextSibling();
				break;
			}
			case EXTEND_ENUM:
			{
				extendEnum(_t);
				_t = _retTree;
				break;
			}
			case EXTEND_STRUCT:
			{
				extendStruct(_t);
				_t = _retTree;
				break;
			}
			case EXTEND_SCENARIO:
			{
				extendScenario(_t);
				_t = _retTree;
				break;
			}
			case IMPORT:
			{
				importStatement(_t);
				_t = _retTree;
				break;
			}
			default:
			{
				throw getNoViableAltException(_t);
			}
			}
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()==0) {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
			} else {
			  throw ex;
			}
		} finally {
			if (dtorActions!=null) dtorActions.run();
		}
		_retTree = _t;
	}
	
	/**
	 * Matches IMPORT with its FILE_PATH child; nothing is resolved, and the walk continues with
	 * the import node's sibling.
	 */
	public final void importStatement(AST _t) throws RecognitionException {
		Runnable dtorActions = null;
		
		try {
			AST parent = _t;
			match(_t,IMPORT);
			_t = _t.getFirstChild();
			match(_t,FILE_PATH);
			_t.getNextSibling();
			_t = parent;
			_t = _t.getNextSibling();
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()==0) {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
			} else {
			  throw ex;
			}
		} finally {
			if (dtorActions!=null) dtorActions.run();
		}
		_retTree = _t;
	}
	
	/**
	 * Dispatches one member of a member block. Nested modifier and scenario declarations use the
	 * nested rules, pass and E_CODE are consumed as leaves, and FIELD_DECLARATION goes to
	 * fieldDeclaration.
	 */
	public final void member(AST _t) throws RecognitionException {
		Runnable dtorActions = null;
		
		try {
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case LITERAL_cover:
			{
				coverBlock(_t);
				_t = _retTree;
				break;
			}
			case LITERAL_def:
			{
				defDeclaration(_t);
				_t = _retTree;
				break;
			}
			case LITERAL_do:
			{
				doStatement(_t);
				_t = _retTree;
				break;
			}
			case LITERAL_event:
			{
				eventDeclaration(_t);
				_t = _retTree;
				break;
			}
			case LITERAL_for:
			case LITERAL_keep:
			{
				forOrKeep(_t);
				_t = _retTree;
				break;
			}
			case LITERAL_in:
			case LITERAL_on:
			case LITERAL_until:
			case USER_MODIFIER_INVOCATION:
			{
				scenarioFieldDispatch(_t);
				_t = _retTree;
				break;
			}
			case LITERAL_modifier:
			{
				nestedModifierDeclaration(_t);
				_t = _retTree;
				break;
			}
			case LITERAL_pass:
			{
				match(_t,LITERAL_pass);
				_t = _t.getNextSibling();
				break;
			}
			case LITERAL_record:
			{
				recordBlock(_t);
				_t = _retTree;
				break;
			}
			case LITERAL_scenario:
			{
				nestedScenarioDeclaration(_t);
				_t = _retTree;
				break;
			}
			case LITERAL_set:
			{
				setStatement(_t);
				_t = _retTree;
				break;
			}
			case LITERAL_trace:
			{
				traceBlock(_t);
				_t = _retTree;
				break;
			}
			case E_CODE:
			{
				match(_t,E_CODE);
				_t = _t.getNextSibling();
				break;
			}
			case EXTEND_STRUCT:
			{
				extendStruct(_t);
				_t = _retTree;
				break;
			}
			case FIELD_DECLARATION:
			{
				fieldDeclaration(_t);
				_t = _retTree;
				break;
			}
			default:
			{
				throw getNoViableAltException(_t);
			}
			}
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()==0) {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
			} else {
			  throw ex;
			}
		} finally {
			if (dtorActions!=null) dtorActions.run();
		}
		_retTree = _t;
	}
	
	/**
	 * Handles for blocks and keep constraints; a keep may carry default or soft before its
	 * expression.
	 */
	public final void forOrKeep(AST _t) throws RecognitionException {
		Runnable dtorActions = null;
		
		try {
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case LITERAL_for:
			{
				forBlock(_t);
				_t = _retTree;
				break;
			}
			case LITERAL_keep:
			{
				AST parent = _t;
				match(_t,LITERAL_keep);
				_t = _t.getFirstChild();
				if (_t==null) _t=ASTNULL;
				switch ( _t.getType()) {
				case LITERAL_and:
				case LITERAL_false:
				case LITERAL_in:
				case LITERAL_null:
				case LITERAL_or:
				case LITERAL_true:
				case LITERAL_weighted:
				case STRING_PART:
				case STRING_END:
				case UNARY_PLUS:
				case UNARY_MINUS:
				case UNARY_LNOT:
				case RANGE_EXPR:
				case LIST_EXPR:
				case HIERARCHICAL_EXPR:
				case PLUS:
				case MINUS:
				case QUESTION:
				case LT:
				case GT:
				case LE:
				case GE:
				case STAR:
				case DIV:
				case MOD:
				case EQUAL_EQUAL:
				case NOT_EQUAL:
				case IMPLY:
				case NUMBER:
				{
					break;
				}
				// default and soft are mutually exclusive markers, each consumed as a single leaf
				// before the expression.
				case LITERAL_default:
				{
					match(_t,LITERAL_default);
					_t = _t.getNextSibling();
					break;
				}
				case LITERAL_soft:
				{
					match(_t,LITERAL_soft);
					_t = _t.getNextSibling();
					break;
				}
				default:
				{
					throw getNoViableAltException(_t);
				}
				}
				expression(_t);
				_t = _retTree;
				_t = parent;
				_t = _t.getNextSibling();
				break;
			}
			default:
			{
				throw getNoViableAltException(_t);
			}
			}
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()==0) {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
			} else {
			  throw ex;
			}
		} finally {
			if (dtorActions!=null) dtorActions.run();
		}
		_retTree = _t;
	}
	
	/**
	 * cover, record and trace share one body: zero or more block members while the sibling type is
	 * in blockMemberStartSet.
	 */
	public final void coverBlock(AST _t) throws RecognitionException {
		Runnable dtorActions = null;
		
		try {
			AST parent = _t;
			match(_t,LITERAL_cover);
			_t = _t.getFirstChild();
			while (true) {
				if (_t==null) _t=ASTNULL;
				if (!blockMemberStartSet.member(_t.getType())) {
					break;
				}
				blockMember(_t);
				_t = _retTree;
			}
			_t = parent;
			_t = _t.getNextSibling();
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()==0) {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
			} else {
			  throw ex;
			}
		} finally {
			if (dtorActions!=null) dtorActions.run();
		}
		_retTree = _t;
	}
	
	/**
	 * Same body as coverBlock under a record node.
	 */
	public final void recordBlock(AST _t) throws RecognitionException {
		Runnable dtorActions = null;
		
		try {
			AST parent = _t;
			match(_t,LITERAL_record);
			_t = _t.getFirstChild();
			while (true) {
				if (_t==null) _t=ASTNULL;
				if (!blockMemberStartSet.member(_t.getType())) {
					break;
				}
				blockMember(_t);
				_t = _retTree;
			}
			_t = parent;
			_t = _t.getNextSibling();
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()==0) {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
			} else {
			  throw ex;
			}
		} finally {
			if (dtorActions!=null) dtorActions.run();
		}
		_retTree = _t;
	}
	
	/**
	 * Same body as coverBlock under a trace node.
	 */
	public final void traceBlock(AST _t) throws RecognitionException {
		Runnable dtorActions = null;
		
		try {
			AST parent = _t;
			match(_t,LITERAL_trace);
			_t = _t.getFirstChild();
			while (true) {
				if (_t==null) _t=ASTNULL;
				if (!blockMemberStartSet.member(_t.getType())) {
					break;
				}
				blockMember(_t);
				_t = _retTree;
			}
			_t = parent;
			_t = _t.getNextSibling();
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()==0) {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
			} else {
			  throw ex;
			}
		} finally {
			if (dtorActions!=null) dtorActions.run();
		}
		_retTree = _t;
	}
	
	/**
	 * Walks set Name Expression for structure only; the name is not resolved.
	 */
	public final void setStatement(AST _t) throws RecognitionException {
		Runnable dtorActions = null;
		
		try {
			AST parent = _t;
			match(_t,LITERAL_set);
			_t = _t.getFirstChild();
			identifier(_t);
			_t = _retTree;
			expression(_t);
			_t = _retTree;
			_t = parent;
			_t = _t.getNextSibling();
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()==0) {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
			} else {
			  throw ex;
			}
		} finally {
			if (dtorActions!=null) dtorActions.run();
		}
		_retTree = _t;
	}
	
	/**
	 * Walks do with exactly one invocation child handed to fieldDispatch.
	 */
	public final void doStatement(AST _t) throws RecognitionException {
		Runnable dtorActions = null;
		
		try {
			AST parent = _t;
			match(_t,LITERAL_do);
			_t = _t.getFirstChild();
			fieldDispatch(_t);
			_t = _retTree;
			_t = parent;
			_t = _t.getNextSibling();
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()==0) {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
			} else {
			  throw ex;
			}
		} finally {
			if (dtorActions!=null) dtorActions.run();
		}
		_retTree = _t;
	}
	
	/**
	 * Dispatches the in, on and until built-ins and user modifier invocations; used from both
	 * members and with-block items.
	 */
	public final void scenarioFieldDispatch(AST _t) throws RecognitionException {
		Runnable dtorActions = null;
		
		try {
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case LITERAL_in:
			{
				inField(_t);
				_t = _retTree;
				break;
			}
			case LITERAL_on:
			{
				onField(_t);
				_t = _retTree;
				break;
			}
			case LITERAL_until:
			{
				untilField(_t);
				_t = _retTree;
				break;
			}
			case USER_MODIFIER_INVOCATION:
			{
				userModifierInvocation(_t);
				_t = _retTree;
				break;
			}
			default:
			{
				throw getNoViableAltException(_t);
			}
			}
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()==0) {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
			} else {
			  throw ex;
			}
		} finally {
			if (dtorActions!=null) dtorActions.run();
		}
		_retTree = _t;
	}
	
	/**
	 * Walks for Name Path followed by any nested for or keep items; the variable and path are
	 * checked for structure only.
	 */
	public final void forBlock(AST _t) throws RecognitionException {
		Runnable dtorActions = null;
		
		try {
			AST parent = _t;
			match(_t,LITERAL_for);
			_t = _t.getFirstChild();
			identifier(_t);
			_t = _retTree;
			hierarchicalExpr(_t);
			_t = _retTree;
			while (true) {
				if (_t==null) _t=ASTNULL;
				if (_t.getType()!=LITERAL_for && _t.getType()!=LITERAL_keep) {
					break;
				}
				forOrKeep(_t);
				_t = _retTree;
			}
			_t = parent;
			_t = _t.getNextSibling();
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()==0) {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
			} else {
			  throw ex;
			}
		} finally {
			if (dtorActions!=null) dtorActions.run();
		}
		_retTree = _t;
	}
	
	/**
	 * Walks one member of a cover, record or trace block; each keyword node holds a fixed child
	 * shape and none of these members change the model.
	 */
	public final void blockMember(AST _t) throws RecognitionException {
		Runnable dtorActions = null;
		
		try {
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			// buckets needs at least one range or list; count enforces that, as in the list rules.
			case LITERAL_buckets:
			{
				AST parent = _t;
				match(_t,LITERAL_buckets);
				_t = _t.getFirstChild();
				int count = 0;
				while (true) {
					if (_t==null) _t=ASTNULL;
					if (_t.getType()!=RANGE_EXPR && _t.getType()!=LIST_EXPR) {
						if (count >= 1) {
							_t = parent;
							_t = _t.getNextSibling();
							break;
						}
						throw getNoViableAltException(_t);
					}
					rangeOrList(_t);
					_t = _retTree;
					count++;
				}
				break;
			}
			// disable takes a single true or false child.
			case LITERAL_disable:
			{
				AST parent = _t;
				match(_t,LITERAL_disable);
				_t = _t.getFirstChild();
				if (_t==null) _t=ASTNULL;
				switch ( _t.getType()) {
				case LITERAL_false:
				{
					match(_t,LITERAL_false);
					_t = _t.getNextSibling();
					break;
				}
				case LITERAL_true:
				{
					match(_t,LITERAL_true);
					_t = _t.getNextSibling();
					break;
				}
				default:
				{
					throw getNoViableAltException(_t);
				}
				}
				_t = parent;
				_t = _t.getNextSibling();
				break;
			}
			case LITERAL_exp:
			{
				AST parent = _t;
				match(_t,LITERAL_exp);
				_t = _t.getFirstChild();
				expression(_t);
				_t = _retTree;
				_t = parent;
				_t = _t.getNextSibling();
				break;
			}
			case LITERAL_event:
			{
				AST parent = _t;
				match(_t,LITERAL_event);
				_t = _t.getFirstChild();
				identifier(_t);
				_t = _retTree;
				_t = parent;
				_t = _t.getNextSibling();
				break;
			}
			case LITERAL_every:
			{
				AST parent = _t;
				match(_t,LITERAL_every);
				_t = _t.getFirstChild();
				expression(_t);
				_t = _retTree;
				_t = parent;
				_t = _t.getNextSibling();
				break;
			}
			case LITERAL_ignore:
			{
				AST parent = _t;
				match(_t,LITERAL_ignore);
				_t = _t.getFirstChild();
				expression(_t);
				_t = _retTree;
				_t = parent;
				_t = _t.getNextSibling();
				break;
			}
			// items lists zero or more identifiers, stopping at the first non-ID child.
			case LITERAL_items:
			{
				AST parent = _t;
				match(_t,LITERAL_items);
				_t = _t.getFirstChild();
				while (true) {
					if (_t==null) _t=ASTNULL;
					if (_t.getType()!=ID) {
						break;
					}
					identifier(_t);
					_t = _retTree;
				}
				_t = parent;
				_t = _t.getNextSibling();
				break;
			}
			case LITERAL_name:
			{
				AST parent = _t;
				match(_t,LITERAL_name);
				_t = _t.getFirstChild();
				identifier(_t);
				_t = _retTree;
				_t = parent;
				_t = _t.getNextSibling();
				break;
			}
			case LITERAL_override:
			{
				AST parent = _t;
				match(_t,LITERAL_override);
				_t = _t.getFirstChild();
				identifier(_t);
				_t = _retTree;
				_t = parent;
				_t = _t.getNextSibling();
				break;
			}
			// range takes one or more ranges or lists, each optionally followed by its own UNIT.
			case LITERAL_range:
			{
				AST parent = _t;
				match(_t,LITERAL_range);
				_t = _t.getFirstChild();
				int count = 0;
				while (true) {
					if (_t==null) _t=ASTNULL;
					if (_t.getType()!=RANGE_EXPR && _t.getType()!=LIST_EXPR) {
						if (count >= 1) {
							_t = parent;
							_t = _t.getNextSibling();
							break;
						}
						throw getNoViableAltException(_t);
					}
					rangeOrList(_t);
					_t = _retTree;
					// The optional UNIT belongs to the range or list just walked.
					if (_t==null) _t=ASTNULL;
					switch ( _t.getType()) {
					case NULL_TREE_LOOKAHEAD:
					case RANGE_EXPR:
					case LIST_EXPR:
					{
						break;
					}
					case UNIT:
					{
						match(_t,UNIT);
						_t = _t.getNextSibling();
						break;
					}
					default:
					{
						throw getNoViableAltException(_t);
					}
					}
					count++;
				}
				break;
			}
			// text and title each hold a string literal, walked together with its embedded
			// expressions.
			case LITERAL_text:
			{
				AST parent = _t;
				match(_t,LITERAL_text);
				_t = _t.getFirstChild();
				stringLiteral(_t);
				_t = _retTree;
				_t = parent;
				_t = _t.getNextSibling();
				break;
			}
			case LITERAL_title:
			{
				AST parent = _t;
				match(_t,LITERAL_title);
				_t = _t.getFirstChild();
				stringLiteral(_t);
				_t = _retTree;
				_t = parent;
				_t = _t.getNextSibling();
				break;
			}
			case LITERAL_unit:
			{
				AST parent = _t;
				match(_t,LITERAL_unit);
				_t = _t.getFirstChild();
				identifier(_t);
				_t = _retTree;
				_t = parent;
				_t = _t.getNextSibling();
				break;
			}
			default:
			{
				throw getNoViableAltException(_t);
			}
			}
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()==0) {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
			} else {
			  throw ex;
			}
		} finally {
			if (dtorActions!=null) dtorActions.run();
		}
		_retTree = _t;
	}
	
	/**
	 * Walks a string made of parts: each STRING_PART is followed by an expression, and the run
	 * ends with STRING_END. With one embedded value the children are STRING_PART, expression,
	 * STRING_END; a plain string is just STRING_END.
	 */
	public final void stringLiteral(AST _t) throws RecognitionException {
		Runnable dtorActions = null;
		
		try {
			while (true) {
				if (_t==null) _t=ASTNULL;
				if (_t.getType()!=STRING_PART) {
					match(_t,STRING_END);
					_t = _t.getNextSibling();
					break;
				}
				match(_t,STRING_PART);
				_t = _t.getNextSibling();
				expression(_t);
				_t = _retTree;
			}
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()==0) {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
			} else {
			  throw ex;
			}
		} finally {
			if (dtorActions!=null) dtorActions.run();
		}
		_retTree = _t;
	}
	
	/**
	 * Dispatches one invocation inside a do or an invocation block to its built-in rule; pass and
	 * E_CODE are leaves and USER_SCENARIO_INVOCATION goes to userScenarioInvocation.
	 */
	public final void fieldDispatch(AST _t) throws RecognitionException {
		Runnable dtorActions = null;
		
		try {
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case LITERAL_call:
			{
				callField(_t);
				_t = _retTree;
				break;
			}
			case LITERAL_emit:
			{
				emitField(_t);
				_t = _retTree;
				break;
			}
			case LITERAL_first_of:
			{
				firstOfField(_t);
				_t = _retTree;
				break;
			}
			case LITERAL_if:
			{
				ifField(_t);
				_t = _retTree;
				break;
			}
			case LITERAL_match:
			{
				matchField(_t);
				_t = _retTree;
				break;
			}
			case LITERAL_mix:
			{
				mixField(_t);
				_t = _retTree;
				break;
			}
			case LITERAL_multi_match:
			{
				multiMatchField(_t);
				_t = _retTree;
				break;
			}
			case LITERAL_one_of:
			{
				oneOfField(_t);
				_t = _retTree;
				break;
			}
			case LITERAL_parallel:
			{
				parallelField(_t);
				_t = _retTree;
				break;
			}
			case LITERAL_pass:
			{
				match(_t,LITERAL_pass);
				_t = _t.getNextSibling();
				break;
			}
			case LITERAL_repeat:
			{
				repeatField(_t);
				_t = _retTree;
				break;
			}
			case LITERAL_serial:
			{
				serialField(_t);
				_t = _retTree;
				break;
			}
			case LITERAL_try:
			{
				tryField(_t);
				_t = _retTree;
				break;
			}
			case LITERAL_wait:
			{
				waitField(_t);
				_t = _retTree;
				break;
			}
			case E_CODE:
			{
				match(_t,E_CODE);
				_t = _t.getNextSibling();
				break;
			}
			case USER_SCENARIO_INVOCATION:
			{
				userScenarioInvocation(_t);
				_t = _retTree;
				break;
			}
			default:
			{
				throw getNoViableAltException(_t);
			}
			}
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()==0) {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
			} else {
			  throw ex;
			}
		} finally {
			if (dtorActions!=null) dtorActions.run();
		}
		_retTree = _t;
	}
	
	/**
	 * One element of a path walked by hierarchicalExpr: a type test, a cast, a label path, or a
	 * name with optional arguments and index parts; it mirrors scopeStep without resolution.
	 */
	public final void scopeElement(AST _t) throws RecognitionException {
		Runnable dtorActions = null;
		
		try {
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case LITERAL_is:
			{
				match(_t,LITERAL_is);
				_t = _t.getNextSibling();
				dataType(_t);
				_t = _retTree;
				break;
			}
			case CAST_OPERATOR:
			{
				AST parent = _t;
				match(_t,CAST_OPERATOR);
				_t = _t.getFirstChild();
				dataType(_t);
				_t = _retTree;
				_t = parent;
				_t = _t.getNextSibling();
				break;
			}
			case LABEL_PATH_EXPR:
			{
				AST parent = _t;
				match(_t,LABEL_PATH_EXPR);
				_t = _t.getFirstChild();
				labelPath(_t);
				_t = _retTree;
				_t = parent;
				_t = _t.getNextSibling();
				break;
			}
			case ID:
			{
				identifier(_t);
				_t = _retTree;
				if (_t==null) _t=ASTNULL;
				switch ( _t.getType()) {
				case NULL_TREE_LOOKAHEAD:
				case RANGE_EXPR:
				case LIST_EXPR:
				case DOT:
				{
					break;
				}
				case LPAREN:
				{
					argumentList(_t);
					_t = _retTree;
					break;
				}
				default:
				{
					throw getNoViableAltException(_t);
				}
				}
				while (true) {
					if (_t==null) _t=ASTNULL;
					if (_t.getType()!=RANGE_EXPR && _t.getType()!=LIST_EXPR) {
						break;
					}
					rangeOrList(_t);
					_t = _retTree;
				}
				break;
			}
			default:
			{
				throw getNoViableAltException(_t);
			}
			}
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()==0) {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
			} else {
			  throw ex;
			}
		} finally {
			if (dtorActions!=null) dtorActions.run();
		}
		_retTree = _t;
	}
	
	/**
	 * Structural twin of labelChain: a name with an optional NUMBER, then DOT-separated names each
	 * with an optional NUMBER.
	 */
	public final void labelPath(AST _t) throws RecognitionException {
		Runnable dtorActions = null;
		
		try {
			identifier(_t);
			_t = _retTree;
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case NULL_TREE_LOOKAHEAD:
			case DOT:
			{
				break;
			}
			case NUMBER:
			{
				numberWithUnit(_t);
				_t = _retTree;
				break;
			}
			default:
			{
				throw getNoViableAltException(_t);
			}
			}
			while (true) {
				if (_t==null) _t=ASTNULL;
				if (_t.getType()!=DOT) {
					break;
				}
				match(_t,DOT);
				_t = _t.getNextSibling();
				identifier(_t);
				_t = _retTree;
				if (_t==null) _t=ASTNULL;
				switch ( _t.getType()) {
				case NULL_TREE_LOOKAHEAD:
				case DOT:
				{
					continue;
				}
				case NUMBER:
				{
					numberWithUnit(_t);
					_t = _retTree;
					continue;
				}
				default:
				{
					throw getNoViableAltException(_t);
				}
				}
			}
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()==0) {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
			} else {
			  throw ex;
			}
		} finally {
			if (dtorActions!=null) dtorActions.run();
		}
		_retTree = _t;
	}
	
	/**
	 * Walks one ARGUMENT, which is either name: [default|soft] expression or a plain expression. A
	 * syntactic predicate tries the name and colon first, and only on success are they walked for
	 * real.
	 */
	public final void argument(AST _t) throws RecognitionException {
		Runnable dtorActions = null;
		
		try {
			AST parent = _t;
			match(_t,ARGUMENT);
			_t = _t.getFirstChild();
			// a named argument is a hierarchical expression followed by ':'
			boolean synPredMatched = false;
			if (_t==null) _t=ASTNULL;
			if (_t.getType()==HIERARCHICAL_EXPR) {
				AST start = _t;
				synPredMatched = true;
				// While guessing, actions are off and errors propagate, so a failed match lands in
				// the catch below instead of being dropped.
				inputState.incGuessing();
				try {
					hierarchicalExpr(_t);
					_t = _retTree;
					match(_t,COLON);
					_t = _t.getNextSibling();
				}
				catch (RecognitionException pe) {
					synPredMatched = false;
				}
				// The pointer is rewound to the argument's first child whatever the outcome, so
				// the real walk starts from the same node.
				_t = start;
				inputState.decGuessing(synPredMatched);
			}
			if ( synPredMatched ) {
				hierarchicalExpr(_t);
				_t = _retTree;
				match(_t,COLON);
				_t = _t.getNextSibling();
				if (_t==null) _t=ASTNULL;
				switch ( _t.getType()) {
				case LITERAL_and:
				case LITERAL_false:
				case LITERAL_in:
				case LITERAL_null:
				case LITERAL_or:
				case LITERAL_true:
				case LITERAL_weighted:
				case STRING_PART:
				case STRING_END:
				case UNARY_PLUS:
				case UNARY_MINUS:
				case UNARY_LNOT:
				case RANGE_EXPR:
				case LIST_EXPR:
				case HIERARCHICAL_EXPR:
				case PLUS:
				case MINUS:
				case QUESTION:
				case LT:
				case GT:
				case LE:
				case GE:
				case STAR:
				case DIV:
				case MOD:
				case EQUAL_EQUAL:
				case NOT_EQUAL:
				case IMPLY:
				case NUMBER:
				{
					break;
				}
				// An optional default or soft marker may come between the colon and the value.
				case LITERAL_default:
				{
					match(_t,LITERAL_default);
					_t = _t.getNextSibling();
					break;
				}
				case LITERAL_soft:
				{
					match(_t,LITERAL_soft);
					_t = _t.getNextSibling();
					break;
				}
				default:
				{
					throw getNoViableAltException(_t);
				}
				}
			}
			else if (!expressionStartSet.member(_t.getType())) {
				// Without a name, the first child must start an expression; anything else is
				// rejected here.
				throw getNoViableAltException(_t);
			}
			
			// Both forms end with the value expression.
			expression(_t);
			_t = _retTree;
			_t = parent;
			_t = _t.getNextSibling();
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()==0) {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
			} else {
			  throw ex;
			}
		} finally {
			if (dtorActions!=null) dtorActions.run();
		}
		_retTree = _t;
	}
	
	
	/**
	 * Printable names indexed by token type, used by the base class in messages; entry n belongs
	 * to the token whose type is n.
	 */
	public static final String[] _tokenNames = {
		"<0>",
		"EOF",
		"<2>",
		"NULL_TREE_LOOKAHEAD",
		"\"actor\"",
		"\"and\"",
		"\"buckets\"",
		"\"call\"",
		"\"cover\"",
		"\"def\"",
		"\"default\"",
		"\"disable\"",
		"\"do\"",
		"\"else\"",
		"\"emit\"",
		"\"exp\"",
		"\"empty\"",
		"\"external\"",
		"\"extend\"",
		"\"event\"",
		"\"every\"",
		"\"false\"",
		"\"first_of\"",
		"\"for\"",
		"\"if\"",
		"\"ignore\"",
		"\"import\"",
		"\"in\"",
		"\"items\"",
		"\"is\"",
		"\"keep\"",
		"\"list\"",
		"\"match\"",
		"\"mix\"",
		"\"modifier\"",
		"\"multi_match\"",
		"\"name\"",
		"\"not\"",
		"\"null\"",
		"\"of\"",
		"\"on\"",
		"\"one_of\"",
		"\"or\"",
		"\"override\"",
		"\"parallel\"",
		"\"pass\"",
		"\"range\"",
		"\"repeat\"",
		"\"record\"",
		"\"sample\"",
		"\"scenario\"",
		"\"serial\"",
		"\"set\"",
		"\"soft\"",
		"\"struct\"",
		"\"text\"",
		"\"title\"",
		"\"then\"",
		"\"type\"",
		"\"trace\"",
		"\"true\"",
		"\"try\"",
		"\"undefined\"",
		"\"unit\"",
		"\"until\"",
		"\"wait\"",
		"\"weighted\"",
		"\"with\"",
		"\"$e_code\"",
		"\"$end\"",
		"E_CODE",
		"EOL",
		"INDENT",
		"DEDENT",
		"STRING_PART",
		"STRING_END",
		"STATEMENTS",
		"UNIT",
		"ENUM_ITEM",
		"EXTEND_ENUM",
		"EXTEND_STRUCT",
		"EXTEND_SCENARIO",
		"UNARY_PLUS",
		"UNARY_MINUS",
		"UNARY_LNOT",
		"RANGE_EXPR",
		"RANGE_LEXPR",
		"RANGE_REXPR",
		"LIST_EXPR",
		"CAST_OPERATOR",
		"HIERARCHICAL_EXPR",
		"QUALIFIED_EVENT",
		"QUALIFIED_NAME",
		"DATA_TYPE",
		"LABEL",
		"LABEL_PATH_EXPR",
		"STRUCT_MEMBERS_BLOCK",
		"SCENARIO_INVOCATION_BLOCK",
		"FIELD_DECLARATION",
		"USER_SCENARIO_INVOCATION",
		"USER_MODIFIER_INVOCATION",
		"PARAMETER",
		"ARGUMENT",
		"ARGUMENT_NAME",
		"QUALIFIER",
		"INVALID_CHARS",
		"KEYWORD",
		"INVALID_CHAR",
		"VALID_CHAR",
		"WS",
		"WS_NL_START",
		"SL_COMMENT",
		"ML_COMMENT",
		",",
		";",
		"(",
		")",
		"[",
		"]",
		"{",
		"}",
		"=",
		"+",
		"-",
		"&",
		"|",
		"^",
		"~",
		"!",
		":",
		"?",
		"<",
		">",
		"<=",
		">=",
		"*",
		"/",
		"%",
		"==",
		"!=",
		".",
		"..",
		"@",
		"=>",
		"ID",
		"STRING_SPLIT",
		"NEWLINE",
		"END_OF_FILE",
		"RAW_NEWLINE",
		"NUMBER_DEC",
		"NUMBER_HEX",
		"NUMBER_REAL",
		"NUMBER",
		"IMPORT",
		"FILE_PATH",
		"E_CODE_SECTION"
	};
	
	/**
	 * Builds the words of memberStartSet; antlr's BitSet reads token type n as bit n mod 64 of
	 * word n / 64.
	 */
	private static final long[] mk_memberStartSet() {
		long[] data = new long[4];
		data[0]=582408029094810368L;
		data[1]=85899411521L;
		return data;
	}
	/**
	 * Token types that may start a member; memberBlock loops while the current child is in this
	 * set.
	 */
	public static final BitSet memberStartSet = new BitSet(mk_memberStartSet());
	private static final long[] mk_blockItemStartSet() {
		long[] data = new long[4];
		data[0]=576743328008110336L;
		data[1]=68719476801L;
		return data;
	}
	/**
	 * Token types that may start a with-block item; withBlock stops at the first child outside it.
	 */
	public static final BitSet blockItemStartSet = new BitSet(mk_blockItemStartSet());
	private static final long[] mk_invocationStartSet() {
		long[] data = new long[4];
		data[0]=2308290569362751616L;
		data[1]=34359738434L;
		return data;
	}
	/**
	 * Token types that may start an invocation; invocationBlock keeps calling fieldDispatch while
	 * the child is in this set.
	 */
	public static final BitSet invocationStartSet = new BitSet(mk_invocationStartSet());
	private static final long[] mk_statementStartSet() {
		long[] data = new long[6];
		data[0]=307370691747905552L;
		data[1]=229440L;
		data[2]=33554432L;
		return data;
	}
	/**
	 * Token types that may start a top-level statement; statements stops at the first child
	 * outside it.
	 */
	public static final BitSet statementStartSet = new BitSet(mk_statementStartSet());
	private static final long[] mk_blockMemberStartSet() {
		long[] data = new long[3];
		data[0]=-9115206411937609664L;
		return data;
	}
	/**
	 * Token types that may start a cover, record or trace member.
	 */
	public static final BitSet blockMemberStartSet = new BitSet(mk_blockMemberStartSet());
	private static final long[] mk_expressionStartSet() {
		long[] data = new long[6];
		data[0]=1152926177667579936L;
		data[1]=864691128542956548L;
		data[2]=16814076L;
		return data;
	}
	/**
	 * Token types that may start an expression; argument checks it when the named form was not
	 * matched.
	 */
	public static final BitSet expressionStartSet = new BitSet(mk_expressionStartSet());
	
	}

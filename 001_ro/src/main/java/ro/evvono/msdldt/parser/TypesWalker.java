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
 * Tree walker that attaches resolved types to declarations already in the model. It resolves
 * field, parameter and def types, modifier bases, hierarchical paths and built-in scenario fields,
 * and reports duplicate names. Semantic actions run only while inputState.guessing() is 0, so a
 * syntactic-predicate trial pass never changes the model.
 */
public class TypesWalker extends TreeParser implements TypesWalkerTokenTypes
 {
    public static final RfNamedElement nullElement = null;
    public static final RfNamedElement unresolved = SemanticWalker.UNRESOLVED_ELEMENT;

    private RfProject project;
    private IDVTFileInstance fileInstance;
    private ParserPath parserPath;
    private int fileIndex;
    
    private RfDefElement currentElement;
    private RfFileDef fileDef;
    private Determinant determinant;
    
    /**
     * The walk starts at file level, with the root determinant and the file definition as the
     * current element. Each top-level declaration's cleanup returns to this state.
     */
    public TypesWalker(RfProject project, MSDLFileInfo fileInfo, IDVTFileInstance fileInstance, RfFileDef fileDef) {
        this.project = project;
        parserPath = fileInfo.getParserPath();
        fileIndex = fileDef.getIndex();
        this.fileInstance = fileInstance;
        this.fileDef = fileDef;
        tokenNames = _tokenNames;
        this.determinant = RfPackage.TOP_DETERMINANT;
        this.currentElement = fileDef;
    }

    /**
     * RecognitionException is rethrown so the rule's own catch can recover or, while guessing,
     * fail the predicate. Any other exception from a semantic action is only logged, and the walk
     * goes on.
     */
    public final void handleException(Exception e) throws RecognitionException {
        if (e instanceof RecognitionException)
            throw (RecognitionException)e;
        DVTLogger.INSTANCE.logError(e);
    }
    
    /**
     * Left empty so recognition errors are dropped silently. Each rule recovers by skipping to the
     * next sibling node.
     */
    public void reportError(RecognitionException ex) {
    }
    
    protected LineInfo lineInfo(AST node) {
        return new LineInfo(node.getLine(), node.getOffset(), -1);
    }
    
    /**
     * An IllegalAccessError result is unwrapped to the element it resolved to before it is stored.
     * Readers of the transient result therefore get the real type even when access to it was
     * flagged.
     */
    private final void setResult(AST node, RfNamedElement value) {
        if (value instanceof ro.evvono.msdldt.model.reflection.semantic.IllegalAccessError) {
            value = ((ro.evvono.msdldt.model.reflection.semantic.IllegalAccessError)value).getElement();
        }
        SemanticUtils.setTransientResult(node, value);
    }
    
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
    
    @SuppressWarnings("unchecked")
    private final <T extends RfDefElement> T scopeOf(Class<T> clazz, AST node) {
        return SemanticUtils.getTransientScope(clazz, node);
    }
    
    /**
     * A block is its own owner. Elements carrying an associated type are owned by that type. The
     * unresolved sentinel and anything else give null, so later path steps resolve against no
     * owner.
     */
    private RfNamedElement ownerOf(RfNamedElement element) {
        if (element instanceof RfBlock)
            return element;
        if (element != null && element != unresolved && element instanceof IRfAssociatedType)
            return (RfNamedElement) ((IRfAssociatedType)element).getAssociatedType();
        return null;
    }
    
    /**
     * Switches the current element only when the node carries a definition scope. Otherwise the
     * previous element stays current.
     */
    private void updateCurrent(AST node) {
        RfDefElement definition = scopeOf(RfDefElement.class, node);
        if (definition != null)
            currentElement = definition;
    }
    
    /**
     * Falls back to the root determinant when there is no current element.
     */
    private void refreshDeterminant() {
        determinant = RfPackage.TOP_DETERMINANT;
        if (currentElement != null)
            determinant = currentElement.getDeterminant();
    }
 
    private RfNamedElement scopeOwnerOf(RfDefElement definition) {
        if (definition == null)
            return null;
        return definition.getScopeOwner();
    }
    
    /**
     * Does nothing when the identifier has no definition scope or the definition has no scope
     * owner.
     */
    private void reportDuplicate(AST id) {
        RfDefElement definition = scopeOf(RfDefElement.class, id);
        RfNamedElement owner = scopeOwnerOf(definition);
        if (owner == null)
            return;
        owner.reportDuplicates(project, definition);
    }

	public TypesWalker() {
		tokenNames = _tokenNames;
	}

	public final void actorDeclaration(AST _t) throws RecognitionException {
		RfNamedElement scope =
		(currentElement instanceof RfFileDef)
		? project.getMainPackage()
		: currentElement.getScopeOwner();
		// Created only outside guessing. It runs in the finally block, so the current element and
		// determinant go back to file level even after a recognition error. Without it, the next
		// declaration would resolve names in this one's scope.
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
			match(_t,4);
			_t = _t.getFirstChild();
			AST identifierNode = (_t == ASTNULL) ? null : _t;
			identifier(_t);
			_t = _retTree;
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case 3:
			case 96:
			{
				break;
			}
			case 129:
			{
				match(_t,129);
				_t = _t.getNextSibling();
				identifier(_t);
				_t = _retTree;
				if (_t==null) _t=ASTNULL;
				switch ( _t.getType()) {
				case 3:
				case 96:
				{
					break;
				}
				case 115:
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
			// The scope must be switched before the member block is walked, because members
			// resolve types against this determinant. The switch waits until after the optional
			// qualifier list because that list is parsed without it.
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
			case 3:
			{
				break;
			}
			case 96:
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
			// The walk steps back to the declaration node and moves to its sibling, so the caller
			// resumes after the whole subtree whatever was consumed inside.
			_t = parent;
			_t = _t.getNextSibling();
		}
		catch (RecognitionException ex) {
			// Outside guessing the error is swallowed and one node is skipped. While guessing it
			// is rethrown so the enclosing predicate fails.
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
	 * Consumes exactly one identifier node and adds nothing to the model.
	 */
	public final void identifier(AST _t) throws RecognitionException {
		Runnable dtorActions = null;
		
		try {
			match(_t,144);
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
	 * Builds "name: value" pairs joined by ", ", for example "a: true, b: x". Callers here discard
	 * the result and only need the nodes consumed.
	 */
	public final String qualifierList(AST _t) throws RecognitionException {
		String value = "";
		Runnable dtorActions = null;
		StringBuilder sb = new StringBuilder();
		
		try {
			AST parent = _t;
			match(_t,115);
			_t = _t.getFirstChild();
			while (true) {
				if (_t==null) _t=ASTNULL;
				if (_t.getType()!=104) {
					break;
				}
				appendQualifier(_t, sb);
				_t = _retTree;
				if ( inputState.guessing()==0 ) {
					try {
						// The separator is added only when another qualifier follows, so the text
						// never ends with ", ".
						if (_t != null && _t.getType() == 104)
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
	 * A member block needs at least one member. An empty block throws, which is then handled by
	 * this rule's own recovery.
	 */
	public final void memberBlock(AST _t) throws RecognitionException {
		Runnable dtorActions = null;
		
		try {
			AST parent = _t;
			match(_t,96);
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
	 * Unlike the declarations, this scenario extension has no optional parts, so the scope switch
	 * comes straight after the qualified name.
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
			match(_t,81);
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
	 * Expects exactly a package identifier followed by a name identifier. For package "p" and name
	 * "s", fullName is "p.s".
	 */
	public final QualifiedName qualifiedName(AST _t) throws RecognitionException {
		QualifiedName result = new QualifiedName();
		Runnable dtorActions = null;
		
		try {
			AST parent = _t;
			match(_t,92);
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
					// The fields stay at their defaults unless both identifiers are present.
					// Callers that read lastNode must allow for an empty result.
					if (packageNode != null && idNode != null) {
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
	 * A struct extension must have a member block, whereas structDeclaration allows the block to
	 * be left out.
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
			match(_t,80);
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
	 * An enum type adds no scope. It only reports a duplicate name, then walks its items.
	 */
	public final void enumType(AST _t) throws RecognitionException {
		Runnable dtorActions = null;
		
		try {
			AST parent = _t;
			match(_t,58);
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
				if (_t.getType()!=78) {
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
	 * The value after '=' is walked only for its structure and is never evaluated here.
	 */
	public final void enumItem(AST _t) throws RecognitionException {
		Runnable dtorActions = null;
		
		try {
			AST parent = _t;
			match(_t,78);
			_t = _t.getFirstChild();
			identifier(_t);
			_t = _retTree;
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case 3:
			{
				break;
			}
			case 121:
			{
				match(_t,121);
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
	 * Same as enumType, and it likewise keeps the current scope.
	 */
	public final void extendEnum(AST _t) throws RecognitionException {
		Runnable dtorActions = null;
		
		try {
			AST parent = _t;
			match(_t,79);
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
				if (_t.getType()!=78) {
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
	 * Top-level modifier with a qualified name. The "of" base is resolved only after the scope
	 * switch, so it uses the modifier's own determinant.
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
			match(_t,34);
			_t = _t.getFirstChild();
			QualifiedName qualifiedModifier = qualifiedName(_t);
			_t = _retTree;
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case 3:
			case 39:
			case 96:
			{
				break;
			}
			case 129:
			{
				match(_t,129);
				_t = _t.getNextSibling();
				identifier(_t);
				_t = _retTree;
				if (_t==null) _t=ASTNULL;
				switch ( _t.getType()) {
				case 3:
				case 39:
				case 96:
				{
					break;
				}
				case 115:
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
					reportDuplicate(qualifiedModifier.id);
				}
				catch (Exception ex) {
					handleException(ex);
				}
			}
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case 3:
			case 96:
			{
				break;
			}
			case 39:
			{
				match(_t,39);
				_t = _t.getNextSibling();
				AST base = (_t == ASTNULL) ? null : _t;
				identifier(_t);
				_t = _retTree;
				if ( inputState.guessing()==0 ) {
					try {
						// The base is resolved as a scenario struct and linked as the enclosing
						// struct of the modifier's struct. This needs the modifier's struct to
						// already be stored as the transient result on its name node.
						if (base != null) {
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
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case 3:
			{
				break;
			}
			case 96:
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
	 * Nested form of modifierDeclaration. It is named by a plain identifier rather than a
	 * qualified name.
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
			match(_t,34);
			_t = _t.getFirstChild();
			AST identifierNode = (_t == ASTNULL) ? null : _t;
			identifier(_t);
			_t = _retTree;
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case 3:
			case 39:
			case 96:
			{
				break;
			}
			case 129:
			{
				match(_t,129);
				_t = _t.getNextSibling();
				identifier(_t);
				_t = _retTree;
				if (_t==null) _t=ASTNULL;
				switch ( _t.getType()) {
				case 3:
				case 39:
				case 96:
				{
					break;
				}
				case 115:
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
			case 3:
			case 96:
			{
				break;
			}
			case 39:
			{
				match(_t,39);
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
			case 3:
			{
				break;
			}
			case 96:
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
	 * Top-level scenario named by a qualified name. Its member block is optional.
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
			match(_t,50);
			_t = _t.getFirstChild();
			QualifiedName qualifiedScenario = qualifiedName(_t);
			_t = _retTree;
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case 3:
			case 96:
			{
				break;
			}
			case 129:
			{
				match(_t,129);
				_t = _t.getNextSibling();
				identifier(_t);
				_t = _retTree;
				if (_t==null) _t=ASTNULL;
				switch ( _t.getType()) {
				case 3:
				case 96:
				{
					break;
				}
				case 115:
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
			case 3:
			{
				break;
			}
			case 96:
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
	 * Nested scenario named by a plain identifier.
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
			match(_t,50);
			_t = _t.getFirstChild();
			AST identifierNode = (_t == ASTNULL) ? null : _t;
			identifier(_t);
			_t = _retTree;
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case 3:
			case 96:
			{
				break;
			}
			case 129:
			{
				match(_t,129);
				_t = _t.getNextSibling();
				identifier(_t);
				_t = _retTree;
				if (_t==null) _t=ASTNULL;
				switch ( _t.getType()) {
				case 3:
				case 96:
				{
					break;
				}
				case 115:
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
			case 3:
			{
				break;
			}
			case 96:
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
	 * Struct declaration. A member block is optional, and any qualifier text is parsed but
	 * ignored.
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
			match(_t,54);
			_t = _t.getFirstChild();
			AST identifierNode = (_t == ASTNULL) ? null : _t;
			identifier(_t);
			_t = _retTree;
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case 3:
			case 96:
			{
				break;
			}
			case 129:
			{
				match(_t,129);
				_t = _t.getNextSibling();
				identifier(_t);
				_t = _retTree;
				if (_t==null) _t=ASTNULL;
				switch ( _t.getType()) {
				case 3:
				case 96:
				{
					break;
				}
				case 115:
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
			case 3:
			{
				break;
			}
			case 96:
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
	 * Resolves a type node and stores the result on the DATA_TYPE node. A list type recurses into
	 * the element type and wraps it, so "list of list of T" gives an array of an array of T.
	 */
	public final RfNamedElement dataType(AST _t) throws RecognitionException {
		RfNamedElement element = null;
		Runnable dtorActions = null;
		
		try {
			AST parent = _t;
			AST dataTypeNode = (_t == ASTNULL) ? null : _t;
			match(_t,93);
			_t = _t.getFirstChild();
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case 31:
			{
				match(_t,31);
				_t = _t.getNextSibling();
				element = dataType(_t);
				_t = _retTree;
				if ( inputState.guessing()==0 ) {
					try {
						// An element type that did not resolve is not wrapped, so the list type
						// itself resolves to null.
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
			case 92:
			{
				QualifiedName name = qualifiedName(_t);
				_t = _retTree;
				if ( inputState.guessing()==0 ) {
					try {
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
			case 144:
			{
				AST typeName = (_t == ASTNULL) ? null : _t;
				identifier(_t);
				_t = _retTree;
				if ( inputState.guessing()==0 ) {
					try {
						if (typeName != null) {
							// An unqualified type name is looked up from the main package at file
							// level, and from the current element's scope owner otherwise.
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
			// The result is stored only after the whole subtree is walked, so nested list types
			// are stored inner type first.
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
	 * Field declaration. After the whole field subtree is walked, the type is linked to the
	 * field's model element.
	 */
	public final void fieldDeclaration(AST _t) throws RecognitionException {
		Runnable dtorActions = null;
		RfNamedElement dataType = null;
		Determinant whenDeterminant = null;
		
		try {
			AST parent = _t;
			match(_t,98);
			_t = _t.getFirstChild();
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case 128:
			{
				match(_t,128);
				_t = _t.getNextSibling();
				break;
			}
			case 144:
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
			switch ( _t.getType()) {
			case 3:
			case 49:
			case 67:
			{
				break;
			}
			case 93:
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
			if ( inputState.guessing()==0 ) {
				try {
					reportDuplicate(identifierNode);
				}
				catch (Exception ex) {
					handleException(ex);
				}
			}
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case 3:
			case 67:
			{
				break;
			}
			case 49:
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
			case 3:
			{
				break;
			}
			case 67:
			{
				// The with block needs the field's name node so that its block can be tied to this
				// field.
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
					if (identifierNode != null && dataType != null) {
						RfField element = resultOf(RfField.class, identifierNode);
						if (element != null) {
							// Only a struct type that has a with block becomes a when-subtype. Any
							// other type, or a field with no with block, links the plain type.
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
	
	public final void sampleClause(AST _t) throws RecognitionException {
		Runnable dtorActions = null;
		
		try {
			AST parent = _t;
			match(_t,49);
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
	 * The with block becomes the current element while its items are walked. The finally block
	 * restores the element current on entry, so the field's enclosing scope is unchanged after the
	 * block.
	 */
	public final Determinant withBlock(AST _t, AST field) throws RecognitionException {
		Determinant result = null;
		Runnable dtorActions = null;
		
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
			match(_t,67);
			_t = _t.getFirstChild();
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case 3:
			case 8:
			case 23:
			case 27:
			case 30:
			case 40:
			case 48:
			case 59:
			case 64:
			case 70:
			case 100:
			{
				break;
			}
			case 115:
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
					// The block is tied to the field before its items are walked, so names inside
					// resolve through the field's type.
					updateCurrent(withNode);
					RfBlock block = resultOf(RfBlock.class, withNode);
					RfField element = resultOf(RfField.class, field);
					if (block != null && element != null) {
						block.setAssociatedType(element);
					}
				}
				catch (Exception ex) {
					handleException(ex);
				}
			}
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
	
	public final void argumentList(AST _t) throws RecognitionException {
		Runnable dtorActions = null;
		
		try {
			AST parent = _t;
			match(_t,115);
			_t = _t.getFirstChild();
			while (true) {
				if (_t==null) _t=ASTNULL;
				if (_t.getType()!=102) {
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
	
	public final void blockItem(AST _t) throws RecognitionException {
		Runnable dtorActions = null;
		
		try {
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case 8:
			{
				coverBlock(_t);
				_t = _retTree;
				break;
			}
			case 23:
			case 30:
			{
				forOrKeep(_t);
				_t = _retTree;
				break;
			}
			case 27:
			case 40:
			case 64:
			case 100:
			{
				scenarioFieldDispatch(_t);
				_t = _retTree;
				break;
			}
			case 48:
			{
				recordBlock(_t);
				_t = _retTree;
				break;
			}
			case 59:
			{
				traceBlock(_t);
				_t = _retTree;
				break;
			}
			case 70:
			{
				match(_t,70);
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
	 * Adds "name: value" to sb. The value is "false", "true" or an identifier's text.
	 */
	public final String appendQualifier(AST _t, StringBuilder sb) throws RecognitionException {
		String text = "";
		Runnable dtorActions = null;
		
		try {
			AST parent = _t;
			match(_t,104);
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
			case 21:
			{
				match(_t,21);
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
			case 60:
			{
				match(_t,60);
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
			case 144:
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
	 * A parameter's type is linked to its field element. An optional default-value expression
	 * follows, and it is walked but not evaluated.
	 */
	public final void parameter(AST _t) throws RecognitionException {
		Runnable dtorActions = null;
		
		try {
			AST parent = _t;
			match(_t,101);
			_t = _t.getFirstChild();
			AST identifierNode = (_t == ASTNULL) ? null : _t;
			identifier(_t);
			_t = _retTree;
			RfNamedElement dataType = dataType(_t);
			_t = _retTree;
			if ( inputState.guessing()==0 ) {
				try {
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
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case 3:
			{
				break;
			}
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
	 * Walks expressions for structure only. Every branch consumes its operands and moves past the
	 * operator node, and none of them resolves names.
	 */
	public final void expression(AST _t) throws RecognitionException {
		Runnable dtorActions = null;
		
		try {
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case 5:
			{
				AST parent = _t;
				match(_t,5);
				_t = _t.getFirstChild();
				expression(_t);
				_t = _retTree;
				expression(_t);
				_t = _retTree;
				_t = parent;
				_t = _t.getNextSibling();
				break;
			}
			case 21:
			{
				match(_t,21);
				_t = _t.getNextSibling();
				break;
			}
			case 27:
			{
				AST parent = _t;
				match(_t,27);
				_t = _t.getFirstChild();
				expression(_t);
				_t = _retTree;
				int count = 0;
				while (true) {
					if (_t==null) _t=ASTNULL;
					// A membership test needs at least one range or list after the left operand.
					// With none, no viable alternative is found.
					if (_t.getType()!=85 && _t.getType()!=88) {
						if (count >= 1) {
							if (_t==null) _t=ASTNULL;
							switch ( _t.getType()) {
							case 3:
							{
								break;
							}
							case 77:
							{
								match(_t,77);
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
			case 38:
			{
				match(_t,38);
				_t = _t.getNextSibling();
				break;
			}
			case 42:
			{
				AST parent = _t;
				match(_t,42);
				_t = _t.getFirstChild();
				expression(_t);
				_t = _retTree;
				expression(_t);
				_t = _retTree;
				_t = parent;
				_t = _t.getNextSibling();
				break;
			}
			case 60:
			{
				match(_t,60);
				_t = _t.getNextSibling();
				break;
			}
			case 66:
			{
				AST parent = _t;
				match(_t,66);
				_t = _t.getFirstChild();
				while (true) {
					if (_t==null) _t=ASTNULL;
					if (_t.getType()!=152) {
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
			case 74:
			case 75:
			{
				stringLiteral(_t);
				_t = _retTree;
				break;
			}
			case 82:
			{
				AST parent = _t;
				match(_t,82);
				_t = _t.getFirstChild();
				expression(_t);
				_t = _retTree;
				_t = parent;
				_t = _t.getNextSibling();
				break;
			}
			case 83:
			{
				AST parent = _t;
				match(_t,83);
				_t = _t.getFirstChild();
				expression(_t);
				_t = _retTree;
				_t = parent;
				_t = _t.getNextSibling();
				break;
			}
			case 84:
			{
				AST parent = _t;
				match(_t,84);
				_t = _t.getFirstChild();
				expression(_t);
				_t = _retTree;
				_t = parent;
				_t = _t.getNextSibling();
				break;
			}
			case 85:
			case 88:
			{
				rangeOrList(_t);
				_t = _retTree;
				if (_t==null) _t=ASTNULL;
				switch ( _t.getType()) {
				case 3:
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
				case 86:
				case 87:
				case 88:
				case 90:
				case 91:
				case 97:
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
				{
					break;
				}
				case 77:
				{
					match(_t,77);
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
			case 90:
			{
				hierarchicalExpr(_t);
				_t = _retTree;
				break;
			}
			case 122:
			{
				AST parent = _t;
				match(_t,122);
				_t = _t.getFirstChild();
				expression(_t);
				_t = _retTree;
				expression(_t);
				_t = _retTree;
				_t = parent;
				_t = _t.getNextSibling();
				break;
			}
			case 123:
			{
				AST parent = _t;
				match(_t,123);
				_t = _t.getFirstChild();
				expression(_t);
				_t = _retTree;
				expression(_t);
				_t = _retTree;
				_t = parent;
				_t = _t.getNextSibling();
				break;
			}
			case 130:
			{
				AST parent = _t;
				match(_t,130);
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
			case 131:
			{
				AST parent = _t;
				match(_t,131);
				_t = _t.getFirstChild();
				expression(_t);
				_t = _retTree;
				expression(_t);
				_t = _retTree;
				_t = parent;
				_t = _t.getNextSibling();
				break;
			}
			case 132:
			{
				AST parent = _t;
				match(_t,132);
				_t = _t.getFirstChild();
				expression(_t);
				_t = _retTree;
				expression(_t);
				_t = _retTree;
				_t = parent;
				_t = _t.getNextSibling();
				break;
			}
			case 133:
			{
				AST parent = _t;
				match(_t,133);
				_t = _t.getFirstChild();
				expression(_t);
				_t = _retTree;
				expression(_t);
				_t = _retTree;
				_t = parent;
				_t = _t.getNextSibling();
				break;
			}
			case 134:
			{
				AST parent = _t;
				match(_t,134);
				_t = _t.getFirstChild();
				expression(_t);
				_t = _retTree;
				expression(_t);
				_t = _retTree;
				_t = parent;
				_t = _t.getNextSibling();
				break;
			}
			case 135:
			{
				AST parent = _t;
				match(_t,135);
				_t = _t.getFirstChild();
				expression(_t);
				_t = _retTree;
				expression(_t);
				_t = _retTree;
				_t = parent;
				_t = _t.getNextSibling();
				break;
			}
			case 136:
			{
				AST parent = _t;
				match(_t,136);
				_t = _t.getFirstChild();
				expression(_t);
				_t = _retTree;
				expression(_t);
				_t = _retTree;
				_t = parent;
				_t = _t.getNextSibling();
				break;
			}
			case 137:
			{
				AST parent = _t;
				match(_t,137);
				_t = _t.getFirstChild();
				expression(_t);
				_t = _retTree;
				expression(_t);
				_t = _retTree;
				_t = parent;
				_t = _t.getNextSibling();
				break;
			}
			case 138:
			{
				AST parent = _t;
				match(_t,138);
				_t = _t.getFirstChild();
				expression(_t);
				_t = _retTree;
				expression(_t);
				_t = _retTree;
				_t = parent;
				_t = _t.getNextSibling();
				break;
			}
			case 139:
			{
				AST parent = _t;
				match(_t,139);
				_t = _t.getFirstChild();
				expression(_t);
				_t = _retTree;
				expression(_t);
				_t = _retTree;
				_t = parent;
				_t = _t.getNextSibling();
				break;
			}
			case 143:
			{
				AST parent = _t;
				match(_t,143);
				_t = _t.getFirstChild();
				expression(_t);
				_t = _retTree;
				expression(_t);
				_t = _retTree;
				_t = parent;
				_t = _t.getNextSibling();
				break;
			}
			case 152:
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
	 * Event declaration. Duplicates are reported only after its parameters and optional qualified
	 * event have been walked.
	 */
	public final void eventDeclaration(AST _t) throws RecognitionException {
		Runnable dtorActions = null;
		
		try {
			AST parent = _t;
			match(_t,19);
			_t = _t.getFirstChild();
			AST identifierNode = (_t == ASTNULL) ? null : _t;
			identifier(_t);
			_t = _retTree;
			while (true) {
				if (_t==null) _t=ASTNULL;
				if (_t.getType()!=101) {
					break;
				}
				parameter(_t);
				_t = _retTree;
			}
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case 3:
			{
				break;
			}
			case 91:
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
	 * A qualified event has three parts, each optional: a field node naming the event, an '@' path
	 * and a condition expression.
	 */
	public final void qualifiedEvent(AST _t) throws RecognitionException {
		Runnable dtorActions = null;
		
		try {
			AST parent = _t;
			match(_t,91);
			_t = _t.getFirstChild();
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case 3:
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
			case 142:
			case 143:
			case 152:
			{
				break;
			}
			case 98:
			{
				AST inner = _t;
				match(_t,98);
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
			case 3:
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
			{
				break;
			}
			case 142:
			{
				match(_t,142);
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
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case 3:
			{
				break;
			}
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
	 * Def declaration. The optional data type becomes the method's resolved type, and the trailing
	 * return form is only walked.
	 */
	public final void defDeclaration(AST _t) throws RecognitionException {
		Runnable dtorActions = null;
		RfNamedElement dataType = null;
		
		try {
			AST parent = _t;
			match(_t,9);
			_t = _t.getFirstChild();
			AST identifierNode = (_t == ASTNULL) ? null : _t;
			identifier(_t);
			_t = _retTree;
			while (true) {
				if (_t==null) _t=ASTNULL;
				if (_t.getType()!=101) {
					break;
				}
				parameter(_t);
				_t = _retTree;
			}
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case 16:
			case 17:
			case 62:
			case 144:
			{
				break;
			}
			case 93:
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
	
	public final void defReturnType(AST _t) throws RecognitionException {
		Runnable dtorActions = null;
		
		try {
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case 16:
			{
				match(_t,16);
				_t = _t.getNextSibling();
				break;
			}
			// The shape is an optional identifier followed by the EXTERNAL token.
			case 17:
			case 144:
			{
				if (_t==null) _t=ASTNULL;
				switch ( _t.getType()) {
				case 17:
				{
					break;
				}
				case 144:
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
				match(_t,17);
				_t = _t.getNextSibling();
				break;
			}
			case 62:
			{
				match(_t,62);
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
	 * User modifier invocation. The path is resolved with a modifier hint on its last step, and
	 * the result is linked to the invocation's field.
	 */
	public final void userModifierInvocation(AST _t) throws RecognitionException {
		Runnable dtorActions = null;
		AST label = null;
		
		try {
			AST parent = _t;
			AST fieldNode = (_t == ASTNULL) ? null : _t;
			match(_t,100);
			_t = _t.getFirstChild();
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case 90:
			{
				break;
			}
			case 94:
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
			HierarchicalScope lastScope = hierarchicalScope(_t, resultOf(RfField.class, label), StructKind.MODIFIER);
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
			case 3:
			{
				break;
			}
			case 67:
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
	
	public final void labelNode(AST _t) throws RecognitionException {
		Runnable dtorActions = null;
		
		try {
			match(_t,94);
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
	 * Resolves a dotted path one step at a time. Each step starts from the previous step's owner
	 * and determinant. The first step starts from the current element's scope owner. Only the last
	 * step receives afterLabelHint.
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
			match(_t,90);
			_t = _t.getFirstChild();
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case 3:
			case 140:
			{
				break;
			}
			case 29:
			case 89:
			case 95:
			case 144:
			{
				if ( inputState.guessing()==0 ) {
					try {
						// This is the last step when no further '.' sibling follows.
						lastElement = _t.getNextSibling() == null || _t.getNextSibling().getType() != 140;
						first = false;
					}
					catch (Exception ex) {
						handleException(ex);
					}
				}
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
				if (_t.getType()!=140) {
					break;
				}
				match(_t,140);
				_t = _t.getNextSibling();
				if ( inputState.guessing()==0 ) {
					try {
						lastElement = _t.getNextSibling() == null || _t.getNextSibling().getType() != 140;
						// a path starting with '.' is resolved from an implicit "it"
						if (first) {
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
				// Steps after a '.' are never resolved as first steps, and they do not pass the
				// label.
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
	 * Same as userModifierInvocation, except that the last step is hinted as a scenario.
	 */
	public final void userScenarioInvocation(AST _t) throws RecognitionException {
		Runnable dtorActions = null;
		AST label = null;
		
		try {
			AST parent = _t;
			AST fieldNode = (_t == ASTNULL) ? null : _t;
			match(_t,99);
			_t = _t.getFirstChild();
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case 90:
			{
				break;
			}
			case 94:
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
			case 3:
			{
				break;
			}
			case 67:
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
	 * Resolves one path segment against lastScope. It returns an empty scope for the "is" form,
	 * because only its type is walked there.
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
			case 29:
			{
				match(_t,29);
				_t = _t.getNextSibling();
				dataType(_t);
				_t = _retTree;
				break;
			}
			case 89:
			{
				AST parent = _t;
				match(_t,89);
				_t = _t.getFirstChild();
				RfNamedElement castType = dataType(_t);
				_t = _retTree;
				_t = parent;
				_t = _t.getNextSibling();
				if ( inputState.guessing()==0 ) {
					try {
						// A cast step resolves to the project's cast element with the root
						// determinant, and its owner is the cast's target type.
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
			case 95:
			{
				AST parent = _t;
				match(_t,95);
				_t = _t.getFirstChild();
				result = labelChain(_t, lastScope);
				_t = _retTree;
				_t = parent;
				_t = _t.getNextSibling();
				break;
			}
			case 144:
			{
				AST elementNode = (_t == ASTNULL) ? null : _t;
				identifier(_t);
				_t = _retTree;
				if ( inputState.guessing()==0 ) {
					try {
						if (elementNode != null) {
							result.element = SemanticUtils.resolveIdentifierIn(project,
							lastScope.determinant, lastScope.scope, currentElement,
							elementNode, first, afterLabelHint, label, false, fileIndex, parserPath, fileDef);
							result.scope = ownerOf(result.element);
							// An unresolved step falls back to the root determinant, so later
							// steps still have a determinant to use.
							result.determinant = result.element == null ? RfPackage.TOP_DETERMINANT : result.element.getDeterminant();
						}
					}
					catch (Exception ex) {
						handleException(ex);
					}
				}
				if (_t==null) _t=ASTNULL;
				switch ( _t.getType()) {
				case 3:
				case 85:
				case 88:
				case 140:
				{
					break;
				}
				case 115:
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
					if (_t.getType()!=85 && _t.getType()!=88) {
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
	 * A range has an optional value, then an optional left bound, then an optional right bound, in
	 * that order. A list needs at least one nested range or list.
	 */
	public final void rangeOrList(AST _t) throws RecognitionException {
		Runnable dtorActions = null;
		
		try {
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case 85:
			{
				AST parent = _t;
				match(_t,85);
				_t = _t.getFirstChild();
				if (_t==null) _t=ASTNULL;
				switch ( _t.getType()) {
				case 3:
				case 86:
				case 87:
				{
					break;
				}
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
				case 3:
				case 87:
				{
					break;
				}
				case 86:
				{
					AST bound = _t;
					match(_t,86);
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
				case 3:
				{
					break;
				}
				case 87:
				{
					AST bound = _t;
					match(_t,87);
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
			case 88:
			{
				AST parent = _t;
				match(_t,88);
				_t = _t.getFirstChild();
				int count = 0;
				while (true) {
					if (_t==null) _t=ASTNULL;
					if (_t.getType()!=85 && _t.getType()!=88) {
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
	 * Builds a display string for the label path as it goes. Label "x" with parameter 2, then step
	 * "y", passes "label(x(2)" and then "label(x(2).y)" to resolution, with the closing ")" added
	 * per call.
	 */
	public final HierarchicalScope labelChain(AST _t,
		HierarchicalScope lastScope
	) throws RecognitionException {
		HierarchicalScope result = new HierarchicalScope(null, null, null);
		Runnable dtorActions = null;
		AST labelParam = null;
		AST stepParam = null;
		
		StringBuilder sb = new StringBuilder("label(");
		
		try {
			AST labelName = (_t == ASTNULL) ? null : _t;
			identifier(_t);
			_t = _retTree;
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case 3:
			case 140:
			{
				break;
			}
			case 152:
			{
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
			if ( inputState.guessing()==0 && labelName != null ) {
				try {
					sb.append(labelName.getText());
					if (labelParam != null)
						sb.append("(").append(labelParam.getText()).append(")");
					
					// Every step resolves against the scope passed in, not against the previous
					// step's result. Only the last step's element is returned.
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
				if (_t.getType()!=140) {
					break;
				}
				match(_t,140);
				_t = _t.getNextSibling();
				AST stepName = (_t == ASTNULL) ? null : _t;
				identifier(_t);
				_t = _retTree;
				if (_t==null) _t=ASTNULL;
				switch ( _t.getType()) {
				case 3:
				case 140:
				{
					break;
				}
				case 152:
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
						
						result.element = SemanticUtils.resolveMemberAccess(project,
						lastScope.determinant, lastScope.scope,
						stepName, stepParam, sb.toString() + ")", false,
						fileIndex, parserPath, fileDef);
						result.scope = ownerOf(result.element);
						result.determinant = result.element == null ? RfPackage.TOP_DETERMINANT : result.element.getDeterminant();
						// The step parameter is cleared after each step so it is not carried into
						// the next one.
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
	 * A number followed by an optional unit token.
	 */
	public final void numberWithUnit(AST _t) throws RecognitionException {
		Runnable dtorActions = null;
		
		try {
			match(_t,152);
			_t = _t.getNextSibling();
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case 3:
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
			case 86:
			case 87:
			case 88:
			case 90:
			case 91:
			case 97:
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
			case 140:
			case 143:
			case 152:
			{
				break;
			}
			case 77:
			{
				match(_t,77);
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
	 * Built-in scenario field. The scenario is linked and the field becomes the node's scope
	 * before the body is walked, so nested invocations resolve inside it.
	 */
	public final void firstOfField(AST _t) throws RecognitionException {
		Runnable dtorActions = null;
		
		try {
			AST parent = _t;
			AST fieldNode = (_t == ASTNULL) ? null : _t;
			match(_t,22);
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
			case 94:
			{
				labelNode(_t);
				_t = _retTree;
				break;
			}
			case 97:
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
			case 3:
			{
				break;
			}
			case 67:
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
	 * An invocation block needs at least one invocation.
	 */
	public final void invocationBlock(AST _t) throws RecognitionException {
		Runnable dtorActions = null;
		
		try {
			AST parent = _t;
			match(_t,97);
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
	
	public final void ifField(AST _t) throws RecognitionException {
		Runnable dtorActions = null;
		
		try {
			AST parent = _t;
			AST fieldNode = (_t == ASTNULL) ? null : _t;
			match(_t,24);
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
			{
				break;
			}
			case 94:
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
			expression(_t);
			_t = _retTree;
			invocationBlock(_t);
			_t = _retTree;
			// Each else branch takes one or more nested ifs or blocks. After at least one, a token
			// that fits neither starts the next else check.
			elseLoop:
			while (true) {
				if (_t==null) _t=ASTNULL;
				if (_t.getType()!=13) {
					break;
				}
				match(_t,13);
				_t = _t.getNextSibling();
				int count = 0;
				while (true) {
					if (_t==null) _t=ASTNULL;
					switch ( _t.getType()) {
					case 24:
					{
						ifField(_t);
						_t = _retTree;
						break;
					}
					case 97:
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
	
	public final void matchField(AST _t) throws RecognitionException {
		Runnable dtorActions = null;
		
		try {
			AST parent = _t;
			AST fieldNode = (_t == ASTNULL) ? null : _t;
			match(_t,32);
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
			case 94:
			{
				labelNode(_t);
				_t = _retTree;
				break;
			}
			case 97:
			case 115:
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
			case 97:
			{
				break;
			}
			case 115:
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
			// The order is fixed: an optional argument list, the main block, an optional "then"
			// block, then an optional "else" block.
			invocationBlock(_t);
			_t = _retTree;
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case 3:
			case 13:
			{
				break;
			}
			case 57:
			{
				match(_t,57);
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
			case 3:
			{
				break;
			}
			case 13:
			{
				match(_t,13);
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
	
	public final void multiMatchField(AST _t) throws RecognitionException {
		Runnable dtorActions = null;
		
		try {
			AST parent = _t;
			AST fieldNode = (_t == ASTNULL) ? null : _t;
			match(_t,35);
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
			case 94:
			{
				labelNode(_t);
				_t = _retTree;
				break;
			}
			case 97:
			case 115:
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
			case 97:
			{
				break;
			}
			case 115:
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
			case 3:
			case 13:
			{
				break;
			}
			case 57:
			{
				match(_t,57);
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
			case 3:
			{
				break;
			}
			case 13:
			{
				match(_t,13);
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
	
	public final void mixField(AST _t) throws RecognitionException {
		Runnable dtorActions = null;
		
		try {
			AST parent = _t;
			AST fieldNode = (_t == ASTNULL) ? null : _t;
			match(_t,33);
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
			case 94:
			{
				labelNode(_t);
				_t = _retTree;
				break;
			}
			case 97:
			case 115:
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
			case 97:
			{
				break;
			}
			case 115:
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
			case 3:
			{
				break;
			}
			case 67:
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
	
	public final void oneOfField(AST _t) throws RecognitionException {
		Runnable dtorActions = null;
		
		try {
			AST parent = _t;
			AST fieldNode = (_t == ASTNULL) ? null : _t;
			match(_t,41);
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
			case 94:
			{
				labelNode(_t);
				_t = _retTree;
				break;
			}
			case 97:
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
			case 3:
			{
				break;
			}
			case 67:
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
	
	public final void parallelField(AST _t) throws RecognitionException {
		Runnable dtorActions = null;
		
		try {
			AST parent = _t;
			AST fieldNode = (_t == ASTNULL) ? null : _t;
			match(_t,44);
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
			case 94:
			{
				labelNode(_t);
				_t = _retTree;
				break;
			}
			case 97:
			case 115:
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
			case 97:
			{
				break;
			}
			case 115:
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
			case 3:
			{
				break;
			}
			case 67:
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
	
	public final void repeatField(AST _t) throws RecognitionException {
		Runnable dtorActions = null;
		
		try {
			AST parent = _t;
			AST fieldNode = (_t == ASTNULL) ? null : _t;
			match(_t,47);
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
			case 94:
			{
				labelNode(_t);
				_t = _retTree;
				break;
			}
			case 97:
			case 115:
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
			case 97:
			{
				break;
			}
			case 115:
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
			case 3:
			{
				break;
			}
			case 67:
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
	
	public final void serialField(AST _t) throws RecognitionException {
		Runnable dtorActions = null;
		
		try {
			AST parent = _t;
			AST fieldNode = (_t == ASTNULL) ? null : _t;
			match(_t,51);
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
			case 94:
			{
				labelNode(_t);
				_t = _retTree;
				break;
			}
			case 97:
			case 115:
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
			case 97:
			{
				break;
			}
			case 115:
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
			case 3:
			{
				break;
			}
			case 67:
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
	
	public final void tryField(AST _t) throws RecognitionException {
		Runnable dtorActions = null;
		
		try {
			AST parent = _t;
			AST fieldNode = (_t == ASTNULL) ? null : _t;
			match(_t,61);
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
			case 94:
			{
				labelNode(_t);
				_t = _retTree;
				break;
			}
			case 97:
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
			case 3:
			{
				break;
			}
			case 13:
			{
				match(_t,13);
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
	
	public final void emitField(AST _t) throws RecognitionException {
		Runnable dtorActions = null;
		
		try {
			AST parent = _t;
			AST fieldNode = (_t == ASTNULL) ? null : _t;
			match(_t,14);
			_t = _t.getFirstChild();
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case 90:
			{
				break;
			}
			case 94:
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
			// Here the scenario is linked after the subtree is walked, unlike fields with blocks,
			// which link first.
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
	
	public final void hierarchicalExpr(AST _t) throws RecognitionException {
		Runnable dtorActions = null;
		
		try {
			AST parent = _t;
			match(_t,90);
			_t = _t.getFirstChild();
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case 3:
			case 140:
			{
				break;
			}
			case 29:
			case 89:
			case 95:
			case 144:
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
				if (_t.getType()!=140) {
					break;
				}
				match(_t,140);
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
	
	public final void waitField(AST _t) throws RecognitionException {
		Runnable dtorActions = null;
		
		try {
			AST parent = _t;
			AST fieldNode = (_t == ASTNULL) ? null : _t;
			match(_t,65);
			_t = _t.getFirstChild();
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case 91:
			{
				break;
			}
			case 94:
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
	
	public final void callField(AST _t) throws RecognitionException {
		Runnable dtorActions = null;
		
		try {
			AST parent = _t;
			AST fieldNode = (_t == ASTNULL) ? null : _t;
			match(_t,7);
			_t = _t.getFirstChild();
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case 90:
			{
				break;
			}
			case 94:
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
	
	public final void inField(AST _t) throws RecognitionException {
		Runnable dtorActions = null;
		
		try {
			AST parent = _t;
			AST fieldNode = (_t == ASTNULL) ? null : _t;
			match(_t,27);
			_t = _t.getFirstChild();
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case 90:
			{
				break;
			}
			case 94:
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
			withBlock(_t, fieldNode);
			_t = _retTree;
			_t = parent;
			_t = _t.getNextSibling();
			if ( inputState.guessing()==0 ) {
				try {
					if (fieldNode != null) {
						// This field is linked to a struct found by the node's text rather than to
						// a built-in scenario.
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
	
	public final void onField(AST _t) throws RecognitionException {
		Runnable dtorActions = null;
		
		try {
			AST parent = _t;
			AST fieldNode = (_t == ASTNULL) ? null : _t;
			match(_t,40);
			_t = _t.getFirstChild();
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case 91:
			{
				break;
			}
			case 94:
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
	
	public final void untilField(AST _t) throws RecognitionException {
		Runnable dtorActions = null;
		
		try {
			AST parent = _t;
			AST fieldNode = (_t == ASTNULL) ? null : _t;
			match(_t,64);
			_t = _t.getFirstChild();
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case 91:
			{
				break;
			}
			case 94:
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
	 * Walks top-level statements until a token that cannot start one.
	 */
	public final void statements(AST _t) throws RecognitionException {
		Runnable dtorActions = null;
		
		try {
			AST parent = _t;
			match(_t,76);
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
	
	public final void statement(AST _t) throws RecognitionException {
		Runnable dtorActions = null;
		
		try {
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case 4:
			{
				actorDeclaration(_t);
				_t = _retTree;
				break;
			}
			case 34:
			{
				modifierDeclaration(_t);
				_t = _retTree;
				break;
			}
			case 50:
			{
				scenarioDeclaration(_t);
				_t = _retTree;
				break;
			}
			case 54:
			{
				structDeclaration(_t);
				_t = _retTree;
				break;
			}
			case 58:
			{
				enumType(_t);
				_t = _retTree;
				break;
			}
			case 70:
			{
				match(_t,70);
				_t = _t.getNextSibling();
				break;
			}
			case 79:
			{
				extendEnum(_t);
				_t = _retTree;
				break;
			}
			case 80:
			{
				extendStruct(_t);
				_t = _retTree;
				break;
			}
			case 81:
			{
				extendScenario(_t);
				_t = _retTree;
				break;
			}
			case 153:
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
	
	public final void importStatement(AST _t) throws RecognitionException {
		Runnable dtorActions = null;
		
		try {
			AST parent = _t;
			match(_t,153);
			_t = _t.getFirstChild();
			match(_t,154);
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
	 * Chooses the rule for one struct or scenario member by the token type. Nested declarations
	 * use their "nested" forms.
	 */
	public final void member(AST _t) throws RecognitionException {
		Runnable dtorActions = null;
		
		try {
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case 8:
			{
				coverBlock(_t);
				_t = _retTree;
				break;
			}
			case 9:
			{
				defDeclaration(_t);
				_t = _retTree;
				break;
			}
			case 12:
			{
				doStatement(_t);
				_t = _retTree;
				break;
			}
			case 19:
			{
				eventDeclaration(_t);
				_t = _retTree;
				break;
			}
			case 23:
			case 30:
			{
				forOrKeep(_t);
				_t = _retTree;
				break;
			}
			case 27:
			case 40:
			case 64:
			case 100:
			{
				scenarioFieldDispatch(_t);
				_t = _retTree;
				break;
			}
			case 34:
			{
				nestedModifierDeclaration(_t);
				_t = _retTree;
				break;
			}
			case 45:
			{
				match(_t,45);
				_t = _t.getNextSibling();
				break;
			}
			case 48:
			{
				recordBlock(_t);
				_t = _retTree;
				break;
			}
			case 50:
			{
				nestedScenarioDeclaration(_t);
				_t = _retTree;
				break;
			}
			case 52:
			{
				setStatement(_t);
				_t = _retTree;
				break;
			}
			case 59:
			{
				traceBlock(_t);
				_t = _retTree;
				break;
			}
			case 70:
			{
				match(_t,70);
				_t = _t.getNextSibling();
				break;
			}
			case 80:
			{
				extendStruct(_t);
				_t = _retTree;
				break;
			}
			case 98:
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
	
	public final void forOrKeep(AST _t) throws RecognitionException {
		Runnable dtorActions = null;
		
		try {
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case 23:
			{
				forBlock(_t);
				_t = _retTree;
				break;
			}
			case 30:
			{
				AST parent = _t;
				match(_t,30);
				_t = _t.getFirstChild();
				if (_t==null) _t=ASTNULL;
				switch ( _t.getType()) {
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
				{
					break;
				}
				case 10:
				{
					match(_t,10);
					_t = _t.getNextSibling();
					break;
				}
				case 53:
				{
					match(_t,53);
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
	
	public final void coverBlock(AST _t) throws RecognitionException {
		Runnable dtorActions = null;
		
		try {
			AST parent = _t;
			match(_t,8);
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
	
	public final void recordBlock(AST _t) throws RecognitionException {
		Runnable dtorActions = null;
		
		try {
			AST parent = _t;
			match(_t,48);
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
	
	public final void traceBlock(AST _t) throws RecognitionException {
		Runnable dtorActions = null;
		
		try {
			AST parent = _t;
			match(_t,59);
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
	
	public final void setStatement(AST _t) throws RecognitionException {
		Runnable dtorActions = null;
		
		try {
			AST parent = _t;
			match(_t,52);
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
	
	public final void doStatement(AST _t) throws RecognitionException {
		Runnable dtorActions = null;
		
		try {
			AST parent = _t;
			match(_t,12);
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
	
	public final void scenarioFieldDispatch(AST _t) throws RecognitionException {
		Runnable dtorActions = null;
		
		try {
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case 27:
			{
				inField(_t);
				_t = _retTree;
				break;
			}
			case 40:
			{
				onField(_t);
				_t = _retTree;
				break;
			}
			case 64:
			{
				untilField(_t);
				_t = _retTree;
				break;
			}
			case 100:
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
	
	public final void forBlock(AST _t) throws RecognitionException {
		Runnable dtorActions = null;
		
		try {
			AST parent = _t;
			match(_t,23);
			_t = _t.getFirstChild();
			identifier(_t);
			_t = _retTree;
			hierarchicalExpr(_t);
			_t = _retTree;
			while (true) {
				if (_t==null) _t=ASTNULL;
				if (_t.getType()!=23 && _t.getType()!=30) {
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
	
	public final void blockMember(AST _t) throws RecognitionException {
		Runnable dtorActions = null;
		
		try {
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case 6:
			{
				AST parent = _t;
				match(_t,6);
				_t = _t.getFirstChild();
				int count = 0;
				while (true) {
					if (_t==null) _t=ASTNULL;
					if (_t.getType()!=85 && _t.getType()!=88) {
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
			case 11:
			{
				AST parent = _t;
				match(_t,11);
				_t = _t.getFirstChild();
				if (_t==null) _t=ASTNULL;
				switch ( _t.getType()) {
				case 21:
				{
					match(_t,21);
					_t = _t.getNextSibling();
					break;
				}
				case 60:
				{
					match(_t,60);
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
			case 15:
			{
				AST parent = _t;
				match(_t,15);
				_t = _t.getFirstChild();
				expression(_t);
				_t = _retTree;
				_t = parent;
				_t = _t.getNextSibling();
				break;
			}
			case 19:
			{
				AST parent = _t;
				match(_t,19);
				_t = _t.getFirstChild();
				identifier(_t);
				_t = _retTree;
				_t = parent;
				_t = _t.getNextSibling();
				break;
			}
			case 20:
			{
				AST parent = _t;
				match(_t,20);
				_t = _t.getFirstChild();
				expression(_t);
				_t = _retTree;
				_t = parent;
				_t = _t.getNextSibling();
				break;
			}
			case 25:
			{
				AST parent = _t;
				match(_t,25);
				_t = _t.getFirstChild();
				expression(_t);
				_t = _retTree;
				_t = parent;
				_t = _t.getNextSibling();
				break;
			}
			case 28:
			{
				AST parent = _t;
				match(_t,28);
				_t = _t.getFirstChild();
				while (true) {
					if (_t==null) _t=ASTNULL;
					if (_t.getType()!=144) {
						break;
					}
					identifier(_t);
					_t = _retTree;
				}
				_t = parent;
				_t = _t.getNextSibling();
				break;
			}
			case 36:
			{
				AST parent = _t;
				match(_t,36);
				_t = _t.getFirstChild();
				identifier(_t);
				_t = _retTree;
				_t = parent;
				_t = _t.getNextSibling();
				break;
			}
			case 43:
			{
				AST parent = _t;
				match(_t,43);
				_t = _t.getFirstChild();
				identifier(_t);
				_t = _retTree;
				_t = parent;
				_t = _t.getNextSibling();
				break;
			}
			case 46:
			{
				AST parent = _t;
				match(_t,46);
				_t = _t.getFirstChild();
				int count = 0;
				while (true) {
					if (_t==null) _t=ASTNULL;
					if (_t.getType()!=85 && _t.getType()!=88) {
						if (count >= 1) {
							_t = parent;
							_t = _t.getNextSibling();
							break;
						}
						throw getNoViableAltException(_t);
					}
					rangeOrList(_t);
					_t = _retTree;
					if (_t==null) _t=ASTNULL;
					switch ( _t.getType()) {
					case 3:
					case 85:
					case 88:
					{
						break;
					}
					case 77:
					{
						match(_t,77);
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
			case 55:
			{
				AST parent = _t;
				match(_t,55);
				_t = _t.getFirstChild();
				stringLiteral(_t);
				_t = _retTree;
				_t = parent;
				_t = _t.getNextSibling();
				break;
			}
			case 56:
			{
				AST parent = _t;
				match(_t,56);
				_t = _t.getFirstChild();
				stringLiteral(_t);
				_t = _retTree;
				_t = parent;
				_t = _t.getNextSibling();
				break;
			}
			case 63:
			{
				AST parent = _t;
				match(_t,63);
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
	 * A string is zero or more pairs of a part and an embedded expression, ending in a STRING_END
	 * token.
	 */
	public final void stringLiteral(AST _t) throws RecognitionException {
		Runnable dtorActions = null;
		
		try {
			while (true) {
				if (_t==null) _t=ASTNULL;
				if (_t.getType()!=74) {
					match(_t,75);
					_t = _t.getNextSibling();
					break;
				}
				match(_t,74);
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
	
	public final void fieldDispatch(AST _t) throws RecognitionException {
		Runnable dtorActions = null;
		
		try {
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case 7:
			{
				callField(_t);
				_t = _retTree;
				break;
			}
			case 14:
			{
				emitField(_t);
				_t = _retTree;
				break;
			}
			case 22:
			{
				firstOfField(_t);
				_t = _retTree;
				break;
			}
			case 24:
			{
				ifField(_t);
				_t = _retTree;
				break;
			}
			case 32:
			{
				matchField(_t);
				_t = _retTree;
				break;
			}
			case 33:
			{
				mixField(_t);
				_t = _retTree;
				break;
			}
			case 35:
			{
				multiMatchField(_t);
				_t = _retTree;
				break;
			}
			case 41:
			{
				oneOfField(_t);
				_t = _retTree;
				break;
			}
			case 44:
			{
				parallelField(_t);
				_t = _retTree;
				break;
			}
			case 45:
			{
				match(_t,45);
				_t = _t.getNextSibling();
				break;
			}
			case 47:
			{
				repeatField(_t);
				_t = _retTree;
				break;
			}
			case 51:
			{
				serialField(_t);
				_t = _retTree;
				break;
			}
			case 61:
			{
				tryField(_t);
				_t = _retTree;
				break;
			}
			case 65:
			{
				waitField(_t);
				_t = _retTree;
				break;
			}
			case 70:
			{
				match(_t,70);
				_t = _t.getNextSibling();
				break;
			}
			case 99:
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
	
	public final void scopeElement(AST _t) throws RecognitionException {
		Runnable dtorActions = null;
		
		try {
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case 29:
			{
				match(_t,29);
				_t = _t.getNextSibling();
				dataType(_t);
				_t = _retTree;
				break;
			}
			case 89:
			{
				AST parent = _t;
				match(_t,89);
				_t = _t.getFirstChild();
				dataType(_t);
				_t = _retTree;
				_t = parent;
				_t = _t.getNextSibling();
				break;
			}
			case 95:
			{
				AST parent = _t;
				match(_t,95);
				_t = _t.getFirstChild();
				labelPath(_t);
				_t = _retTree;
				_t = parent;
				_t = _t.getNextSibling();
				break;
			}
			case 144:
			{
				identifier(_t);
				_t = _retTree;
				if (_t==null) _t=ASTNULL;
				switch ( _t.getType()) {
				case 3:
				case 85:
				case 88:
				case 140:
				{
					break;
				}
				case 115:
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
					if (_t.getType()!=85 && _t.getType()!=88) {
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
	
	public final void labelPath(AST _t) throws RecognitionException {
		Runnable dtorActions = null;
		
		try {
			identifier(_t);
			_t = _retTree;
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case 3:
			case 140:
			{
				break;
			}
			case 152:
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
				if (_t.getType()!=140) {
					break;
				}
				match(_t,140);
				_t = _t.getNextSibling();
				identifier(_t);
				_t = _retTree;
				if (_t==null) _t=ASTNULL;
				switch ( _t.getType()) {
				case 3:
				case 140:
				{
					continue;
				}
				case 152:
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
	 * A named argument is detected with a trial walk: a hierarchical expression followed by ':'.
	 * The trial runs while guessing, so no model changes are made, and the position is rewound
	 * before the real walk.
	 */
	public final void argument(AST _t) throws RecognitionException {
		Runnable dtorActions = null;
		
		try {
			AST parent = _t;
			match(_t,102);
			_t = _t.getFirstChild();
			// a named argument is a hierarchical expression followed by ':'
			boolean synPredMatched = false;
			if (_t==null) _t=ASTNULL;
			if (_t.getType()==90) {
				AST start = _t;
				synPredMatched = true;
				inputState.incGuessing();
				try {
					hierarchicalExpr(_t);
					_t = _retTree;
					match(_t,129);
					_t = _t.getNextSibling();
				}
				catch (RecognitionException pe) {
					synPredMatched = false;
				}
				_t = start;
				inputState.decGuessing(synPredMatched);
			}
			if ( synPredMatched ) {
				hierarchicalExpr(_t);
				_t = _retTree;
				match(_t,129);
				_t = _t.getNextSibling();
				if (_t==null) _t=ASTNULL;
				switch ( _t.getType()) {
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
				{
					break;
				}
				case 10:
				{
					match(_t,10);
					_t = _t.getNextSibling();
					break;
				}
				case 53:
				{
					match(_t,53);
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
				throw getNoViableAltException(_t);
			}
			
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
	 * Display names indexed by token type. Their order must match the token type numbers used in
	 * the rules above.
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
	
	private static final long[] mk_memberStartSet() {
		long[] data = new long[4];
		data[0]=582408029094810368L;
		data[1]=85899411521L;
		return data;
	}
	/**
	 * Token types that can start a member. Each bit index is a token type, tested with member().
	 */
	public static final BitSet memberStartSet = new BitSet(mk_memberStartSet());
	private static final long[] mk_blockItemStartSet() {
		long[] data = new long[4];
		data[0]=576743328008110336L;
		data[1]=68719476801L;
		return data;
	}
	public static final BitSet blockItemStartSet = new BitSet(mk_blockItemStartSet());
	private static final long[] mk_invocationStartSet() {
		long[] data = new long[4];
		data[0]=2308290569362751616L;
		data[1]=34359738434L;
		return data;
	}
	public static final BitSet invocationStartSet = new BitSet(mk_invocationStartSet());
	private static final long[] mk_statementStartSet() {
		long[] data = new long[6];
		data[0]=307370691747905552L;
		data[1]=229440L;
		data[2]=33554432L;
		return data;
	}
	public static final BitSet statementStartSet = new BitSet(mk_statementStartSet());
	private static final long[] mk_blockMemberStartSet() {
		long[] data = new long[3];
		data[0]=-9115206411937609664L;
		return data;
	}
	public static final BitSet blockMemberStartSet = new BitSet(mk_blockMemberStartSet());
	private static final long[] mk_expressionStartSet() {
		long[] data = new long[6];
		data[0]=1152926177667579936L;
		data[1]=864691128542956548L;
		data[2]=16814076L;
		return data;
	}
	public static final BitSet expressionStartSet = new BitSet(mk_expressionStartSet());
	
	}

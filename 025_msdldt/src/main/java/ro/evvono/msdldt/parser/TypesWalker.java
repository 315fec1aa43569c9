/*
 * Walks one file's parsed syntax tree and reads the scopes and elements already attached to its
 * nodes, in order to resolve field types, the scenario named after a modifier's "of", and the
 * targets of scenario and modifier invocations, writing the results into the reflection model.
 * Declaration rules (actor, struct, scenario, modifier and the extend forms) make the scope stored
 * on their node the current layer and take the determinant from it before walking their members. A
 * finally-run Runnable then puts the file-level layer back. Results travel between rules as return
 * values (data_type, qualified_name, hierarchical_expr_2) and as transient results stored on AST
 * nodes through SemanticUtils, which later rules read back by node. The rules follow the usual
 * ANTLR tree-walking contract: each consumes one node and leaves the next sibling in _retTree.
 * Semantic actions are skipped while guessing. A recognition error outside guessing is dropped and
 * the walk moves on to the next sibling.
 */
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
import ro.evvono.msdldt.model.reflection.Determinant;
import ro.evvono.msdldt.model.reflection.IRfAssociatedType;
import ro.evvono.msdldt.model.reflection.IRfScope;
import ro.evvono.msdldt.model.reflection.RfBlock;
import ro.evvono.msdldt.model.reflection.RfDefElement;
import ro.evvono.msdldt.model.reflection.RfFileDef;
import ro.evvono.msdldt.model.reflection.RfNamedElement;
import ro.evvono.msdldt.model.reflection.RfPackage;
import ro.evvono.msdldt.model.reflection.RfProject;
import ro.evvono.msdldt.model.reflection.RfStruct;
import ro.evvono.msdldt.model.reflection.StructKind;
import ro.evvono.msdldt.model.reflection.semantic.SemanticUtils;
import ro.evvono.msdldt.model.reflection.DataType;
import ro.evvono.msdldt.model.reflection.RfArrayType;
import ro.evvono.msdldt.model.reflection.RfField;
import ro.evvono.msdldt.model.reflection.RfWhenSubtype;

/**
 * Implements the token-type interface, so the numeric node types matched in the rules belong to
 * the same numbering as _tokenNames, whose entry at each index names the token of that type; for
 * example 129 is ":" and 144 is ID. In this class the guessing level is raised only by the
 * syntactic predicate in argument, and while it is raised every semantic action block is skipped.
 */
public class TypesWalker extends TreeParser
       implements TypesWalkerTokenTypes 
{


	/**
	 * Project model handed to each resolution call; it also supplies the main package for
	 * file-level lookups, the cast method for cast steps and the predefined modifiers looked up by
	 * keyword text.
	 */
	private RfProject rfp;
	private IDVTFileInstance fileInstance;
	/**
	 * Path and index of the file being walked, handed unchanged to the SemanticUtils lookups;
	 * fileIndex comes from the file element's own index, not from the file info.
	 */
	private ParserPath parserPath;
	private int fileIndex;
	
	/**
	 * Innermost declaration whose scope names are resolved in. It starts as the file element and
	 * is replaced by setCurrentScopeLayer when a declaration or with block carries a stored scope.
	 * The finally Runnables put a layer back: declaration rules restore fileDef, while with_block
	 * restores whatever layer was active when it began.
	 */
	private RfDefElement currentScopeLayer;
	/**
	 * File-level element passed to the constructor; it is the starting scope layer, the layer the
	 * declaration rules return to when they finish, and an argument of the type, identifier, label
	 * and predefined-scenario lookups.
	 */
	private RfFileDef fileDef;
	
	/**
	 * Determinant passed with type lookups and used to seed path lookups. setCurrentDeterminant
	 * copies it from the current layer; actor, extend and top-level modifier rules reset it to
	 * RfPackage.TOP_DETERMINANT on exit, while scenario, struct and member-modifier rules reset it
	 * to RfPackage.MAIN_DETERMINANT.
	 */
	private Determinant determinant;
	
	
	
	/**
	 * Marker for a type that did not resolve; because it is null, getTransientResult rejects it
	 * together with the plain null case, so callers see a missing type and an unresolved one the
	 * same way.
	 */
	public static final RfNamedElement UNRESOLVED_TYPE = null;
	/**
	 * Marker for a failed element lookup, shared with SemanticWalker; getAssociatedType maps it to
	 * no type instead of asking it for one.
	 */
	public static final RfNamedElement UNRESOLVED_ELEMENT = SemanticWalker.UNRESOLVED_ELEMENT;
	
	
	
	/**
	 * Binds the walker to one file: the project branch, the file's parser path and index, and its
	 * top-level element, which also becomes the first scope layer. Lookups start with
	 * RfPackage.TOP_DETERMINANT until a declaration installs its own.
	 */
	public TypesWalker(RfProject branch, MSDLFileInfo fi, IDVTFileInstance fileInstance, RfFileDef defElement) {
		rfp = branch;
		parserPath = fi.getParserPath();
		fileIndex = defElement.getIndex();
		this.fileInstance = fileInstance;
		fileDef = defElement;
		// The inherited tokenNames field is the token name table TreeParser works with;
		// _tokenNames is indexed by token type.
		tokenNames = _tokenNames;
		
		determinant = RfPackage.TOP_DETERMINANT;
		currentScopeLayer = defElement;
	}
	
	

	
	/**
	 * Error hook for the semantic actions, which wrap their work in catch (Exception). A
	 * RecognitionException is rethrown so the rule's own recovery, or the predicate while
	 * guessing, sees it; anything else, such as a failed cast or a call on a null model element,
	 * is logged through DVTLogger and the rule carries on with its next step.
	 */
	public final void userExceptionHandler(Exception ex) throws RecognitionException {
		if (ex instanceof RecognitionException)
			throw (RecognitionException) ex;
		DVTLogger.INSTANCE.logError(ex);
	}



	/**
	 * Empty, so a RecognitionException handled by a rule outside guessing produces no message at
	 * all; the rule only moves _t to the next sibling and the walk continues with the rest of the
	 * tree.
	 */
	@Override
	public void reportError(RecognitionException ex) {
	}
	

	protected LineInfo getLineInfo(AST a) {
		return new LineInfo(a.getLine(), a.getOffset(), -1);
	}
	
	/**
	 * Stores a result on a node for later rules; an IllegalAccessError wrapper is replaced by the
	 * element it wraps, so readers get that element rather than the wrapper.
	 */
	private final void	setTransientResult(AST node, RfNamedElement result) {
		if (result instanceof ro.evvono.msdldt.model.reflection.semantic.IllegalAccessError)
			result = ((ro.evvono.msdldt.model.reflection.semantic.IllegalAccessError) result).getElement();
		SemanticUtils.setTransientResult(node, result);
	}
	
	/**
	 * Reads back the result of the given type stored on a node, turning the unresolved marker into
	 * null. Several callers dereference the result without a check; a missing result then throws
	 * inside their catch (Exception) and is logged by userExceptionHandler, and the walk goes on.
	 */
	private final <T extends IRfNamedElement> T	getTransientResult(Class<T> type, AST node) {
		T res = SemanticUtils.getTransientResult(type, node);
		if (res != null && res != UNRESOLVED_TYPE) return res;
		return null;
	}
	
	private final void setTransientScope(AST node, IRfScope result) {
		SemanticUtils.setTransientScope(node, result);
	}
	
	/**
	 * Both callers in this walker ask for RfDefElement, the common type of the scope layers, so
	 * the unchecked cast is always to that type.
	 */
	private final <T extends RfDefElement> T getTransientScope(Class<T> type, AST node) {
		return (T) SemanticUtils.getTransientScope(type, node);
	}
	
	/**
	 * Finds what the next path step should be resolved in: a block is its own scope, an element
	 * with an associated type yields that type, and anything else, including null and
	 * UNRESOLVED_ELEMENT, yields null, so the following step is looked up with no scope.
	 */
	private RfNamedElement getAssociatedType(RfNamedElement element) {	
		if (element instanceof RfBlock) return element;
		if (element != null && element != UNRESOLVED_ELEMENT && element instanceof IRfAssociatedType) 
			return (RfNamedElement) ((IRfAssociatedType) element).getAssociatedType();
		return null;
	}
	
	/**
	 * Makes the scope stored on a node current. A node with no stored scope leaves the layer as it
	 * was, so its members keep resolving in the layer that was already active.
	 */
	private void setCurrentScopeLayer(AST l) {
		RfDefElement defLayer = getTransientScope(RfDefElement.class, l);
		if (defLayer != null) {
			currentScopeLayer = defLayer;
		}
	}
	
	/**
	 * Takes the determinant from the layer just set and falls back to RfPackage.TOP_DETERMINANT
	 * when there is no layer; the rules call it right after setCurrentScopeLayer so the two stay
	 * in step.
	 */
	private void setCurrentDeterminant() {
		determinant = RfPackage.TOP_DETERMINANT;
		if (currentScopeLayer != null)
			determinant = currentScopeLayer.getDeterminant();
	}
	
	/**
	 * Model element behind a scope layer, or null when there is no layer; used to seed path
	 * lookups and by the extra checks.
	 */
	private RfNamedElement getNamedElement(RfDefElement scopeLayer) {
		if (scopeLayer == null) return null;
		return scopeLayer.getNamedElement_2();
	}
	
	/**
	 * Runs the model element's own extra checks for the declaration named by id. The scope is read
	 * from the identifier node, not the declaration node; when the identifier carries no scope or
	 * that scope has no element, nothing is checked.
	 */
	private void performAdditionalSemanticChecks(AST id) {
		RfDefElement defElement = getTransientScope(RfDefElement.class, id);
		RfNamedElement e = getNamedElement(defElement);		
		if (e == null) return;		
		e.performAdditionalSemanticChecks(rfp, defElement);
	}

	

	/**
	 * Constructor that sets only the token names; the project, file and scope fields stay null
	 * while the semantic actions read them, so walks that should update the model need the
	 * four-argument constructor.
	 */
	public TypesWalker() {
		tokenNames = _tokenNames;
	}

	/**
	 * Walks an actor declaration: the actor node, its name, an optional ":" clause with a second
	 * name and qualifiers, then an optional member block. After the header and before the members
	 * it makes the actor node's stored scope current, so member field types resolve inside the
	 * actor; the finally Runnable returns to the file layer and TOP_DETERMINANT.
	 */
	public final void actor_statement(AST _t) throws RecognitionException {
		
		AST actor_statement_AST_in = (_t == ASTNULL) ? null : (AST)_t;
		Runnable r = null;
		
		AST as = null;
		AST id1 = null;
		
		
		// The actor node itself; its children are walked from the first child, and the walk
		// resumes from this node's sibling once they are done.
		AST __t4 = _t;
		if (currentScopeLayer instanceof RfFileDef) {
			rfp.getMainPackage();
		} else {
			currentScopeLayer.getNamedElement_2();
		}
			// The reset Runnable is created only in a real walk, so walking this node while
			// guessing leaves the shared scope state untouched.
			if (inputState.guessing()==0) {
				r = new Runnable() {
					@Override
					public void run() {
						determinant = RfPackage.TOP_DETERMINANT;
						currentScopeLayer = fileDef;
					}
				};
			}
		try {      // for error handling
			as = (_t == ASTNULL) ? null : (AST)_t;
			match(_t,4);
			_t = _t.getFirstChild();
			id1 = (_t == ASTNULL) ? null : (AST)_t;
			identifier(_t);
			_t = _retTree;
			{
			if (_t==null) _t=ASTNULL;
			// After the name, 129 (":") opens the optional clause, 96 starts the member block, and
			// 3, the type ASTNULL reports, means the node has no more children; any other type is
			// a recognition error.
			switch ( _t.getType()) {
			case 129:
			{
				match(_t,129);
				_t = _t.getNextSibling();
				identifier(_t);
				_t = _retTree;
				{
				if (_t==null) _t=ASTNULL;
				// Inside the ":" clause a 115 node carries the qualifiers; it may be absent when
				// the children end there or the member block follows.
				switch ( _t.getType()) {
				case 115:
				{
					qualifiers(_t);
					_t = _retTree;
					break;
				}
				case 3:
				case 96:
				{
					break;
				}
				default:
				{
					throw getNoViableAltException(_t);
				}
				}
				}
				break;
			}
			case 3:
			case 96:
			{
				break;
			}
			default:
			{
				throw getNoViableAltException(_t);
			}
			}
			}
			// Runs after the whole header and before the members, so struct_members_block and the
			// nested rules it calls already see the actor's layer and determinant.
			if ( inputState.guessing()==0 ) {
								try {
					setCurrentScopeLayer(as);
					setCurrentDeterminant();
									performAdditionalSemanticChecks(id1);
				} catch (Exception $ex) { userExceptionHandler($ex); }
			}
			{
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			// The member block is optional; an actor with only a header ends its children here.
			case 3:
			{
				break;
			}
			case 96:
			{
				struct_members_block(_t);
				_t = _retTree;
				break;
			}
			default:
			{
				throw getNoViableAltException(_t);
			}
			}
			}
			// Child rules leave _t after the last child they consumed; going back to the saved
			// actor node and stepping to its sibling puts _retTree at the next statement wherever
			// the children stopped.
			_t = __t4;
			_t = _t.getNextSibling();
		}
		catch (RecognitionException ex) {
			// Outside guessing the error is dropped, since reportError is empty, and the walk
			// skips one node; while guessing it is rethrown so the enclosing predicate fails.
			if (inputState.guessing()==0) {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
			} else {
			  throw ex;
			}
		} finally { 
			// Runs on every exit from the try, including a rethrown error, so the actor's layer
			// and determinant do not carry over into the next statement.
			if (r != null)
				r.run();
		}
		_retTree = _t;
	}
	
	/**
	 * Matches one ID (144) node and steps past it; nothing is resolved here, callers keep the node
	 * themselves and pass it to the lookups.
	 */
	public final void identifier(AST _t) throws RecognitionException {
		
		AST identifier_AST_in = (_t == ASTNULL) ? null : (AST)_t;
		Runnable r = null;
		
		try {      // for error handling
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
			if (r != null)
				r.run();
		}
		_retTree = _t;
	}
	
	/**
	 * Walks a 115 node whose children are 104 qualifier nodes, handing one shared StringBuilder to
	 * qualifier for each, and returns the builder's text; while guessing, or when a recognition
	 * error stops the walk, it returns the empty string.
	 */
	public final String  qualifiers(AST _t) throws RecognitionException {
		String qual = "";
		
		AST qualifiers_AST_in = (_t == ASTNULL) ? null : (AST)_t;
		Runnable r = null;
		
		
		StringBuilder _qual = new StringBuilder();
		try {      // for error handling
			AST __t138 = _t;
			match(_t,115);
			_t = _t.getFirstChild();
			{
			_loop141:
			do {
				if (_t==null) _t=ASTNULL;
				// Zero qualifiers are accepted: the loop stops at the first child whose type is
				// not 104.
				if ((_t.getType()==104)) {
					{
					qualifier(_t, _qual);
					_t = _retTree;
					}
					if ( inputState.guessing()==0 ) {
												try {
							// A separator is added only when another 104 node follows, so three
							// qualifiers get two ", " separators and none follows the last one.
							if (_t!=null && _t.getType() == 104)
								_qual.append(", ");
						} catch (Exception $ex) { userExceptionHandler($ex); }
					}
				}
				else {
					break _loop141;
				}
				
			} while (true);
			}
			_t = __t138;
			_t = _t.getNextSibling();
			// The text is taken only after the loop and only in a real walk; an error inside the
			// loop skips this and leaves qual empty.
			if ( inputState.guessing()==0 ) {
								try {
					qual = _qual.toString();
				} catch (Exception ex) {
					userExceptionHandler(ex);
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
			if (r != null)
				r.run();
		}
		_retTree = _t;
		return qual;
	}
	
	/**
	 * Walks a 96 member block, dispatching each child through struct_member while its type is in
	 * _tokenSet_0. At least one member is required; an empty block is a recognition error, which
	 * outside guessing is dropped silently.
	 */
	public final void struct_members_block(AST _t) throws RecognitionException {
		
		AST struct_members_block_AST_in = (_t == ASTNULL) ? null : (AST)_t;
		Runnable r = null;
		
		
		try {      // for error handling
			AST __t189 = _t;
			match(_t,96);
			_t = _t.getFirstChild();
			{
			int _cnt191=0;
			_loop191:
			do {
				if (_t==null) _t=ASTNULL;
				if ((_tokenSet_0.member(_t.getType()))) {
					struct_member(_t);
					_t = _retTree;
				}
				else {
					// _cnt191 counts the members walked, so a child that cannot start a member
					// ends the loop only after at least one member was seen.
					if ( _cnt191>=1 ) { break _loop191; } else {throw getNoViableAltException(_t);}
				}
				
				_cnt191++;
			} while (true);
			}
			_t = __t189;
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
			if (r != null)
				r.run();
		}
		_retTree = _t;
	}
	
	/**
	 * Walks an extension of a scenario named by an actor-qualified name; the extra checks use the
	 * name's second identifier, and unlike scenario_statement the member block here is required,
	 * with no ":" clause allowed.
	 */
	public final void extend_scenario_statement(AST _t) throws RecognitionException {
		
		AST extend_scenario_statement_AST_in = (_t == ASTNULL) ? null : (AST)_t;
		Runnable r = null;
		
		AST sc = null;
		
		AST __t7 = _t;
			if (inputState.guessing()==0) {
				r = new Runnable() {
					@Override
					public void run() {
						determinant = RfPackage.TOP_DETERMINANT;
						currentScopeLayer = fileDef;
					}
				};
			}
		try {      // for error handling
			sc = (_t == ASTNULL) ? null : (AST)_t;
			match(_t,81);
			_t = _t.getFirstChild();
			QualifiedName sId;
			// qualified_name returns a QualifiedName even when its children fail to match, so sId
			// is not null here, though its id may be.
			sId=qualified_name(_t);
			_t = _retTree;
			if ( inputState.guessing()==0 ) {
								try {
					// The scope stored on the extension node becomes current before the members,
					// and the finally Runnable resets to the file layer and TOP_DETERMINANT.
					setCurrentScopeLayer(sc);
					setCurrentDeterminant();
					performAdditionalSemanticChecks(sId.id);
				} catch (Exception $ex) { userExceptionHandler($ex); }
			}
			struct_members_block(_t);
			_t = _retTree;
			_t = __t7;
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
			if (r != null)
				r.run();
		}
		_retTree = _t;
	}
	
	/**
	 * Walks a 92 node with exactly two ID children. The first names an actor, found with
	 * SemanticUtils.getActor and kept as scope; the second node is kept as id for later lookups;
	 * text joins both, so children "car" and "drive" give "car.drive".
	 */
	public final QualifiedName  qualified_name(AST _t) throws RecognitionException {
		QualifiedName qName = new QualifiedName();;
		
		AST qualified_name_AST_in = (_t == ASTNULL) ? null : (AST)_t;
		Runnable r = null;
		
		AST id1 = null;
		
		AST id2 = null;
		
		
		AST __t46 = _t;
		try {      // for error handling
			match(_t,92);
			_t = _t.getFirstChild();
			id1 = (_t == ASTNULL) ? null : (AST)_t;
			identifier(_t);
			_t = _retTree;
			id2 = (_t == ASTNULL) ? null : (AST)_t;
			identifier(_t);
			_t = _retTree;
			_t = __t46;
			_t = _t.getNextSibling();
			if ( inputState.guessing()==0 ) {
								try {
					// Both nodes are null when the children did not match; the QualifiedName then
					// keeps its empty fields and callers get a null id and scope.
					if (id1 != null && id2 != null) {
						qName.scope = SemanticUtils.getActor(rfp, id1, parserPath);
							qName.id = (EAST)id2;
							qName.text = id1.getText() + "." + id2.getText();
						}
				} catch (Exception $ex) { userExceptionHandler($ex); }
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
			if (r != null)
				r.run();
		}
		_retTree = _t;
		return qName;
	}
	
	/**
	 * Walks an extension of a struct named by one identifier: the extension node's stored scope is
	 * made current before the required member block, and the file layer and TOP_DETERMINANT come
	 * back afterwards.
	 */
	public final void extend_struct_statement(AST _t) throws RecognitionException {
		
		AST extend_struct_statement_AST_in = (_t == ASTNULL) ? null : (AST)_t;
		Runnable r = null;
		
		AST as = null;
		AST id = null;
		
		AST __t9 = _t;
			if (inputState.guessing()==0) {
				r = new Runnable() {
					@Override
					public void run() {
						determinant = RfPackage.TOP_DETERMINANT;
						currentScopeLayer = fileDef;
					}
				};
			}
		try {      // for error handling
			as = (_t == ASTNULL) ? null : (AST)_t;
			match(_t,80);
			_t = _t.getFirstChild();
			id = (_t == ASTNULL) ? null : (AST)_t;
			identifier(_t);
			_t = _retTree;
			// Runs between the name and the members, so the members resolve in the extension
			// node's layer; the name's identifier node is what the extra checks read.
			if ( inputState.guessing()==0 ) {
								try {
					setCurrentScopeLayer(as);
					setCurrentDeterminant();
					performAdditionalSemanticChecks(id);
				} catch (Exception $ex) { userExceptionHandler($ex); }
							
			}
			struct_members_block(_t);
			_t = _retTree;
			_t = __t9;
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
			if (r != null)
				r.run();
		}
		_retTree = _t;
	}
	
	/**
	 * Walks an enum type declaration: node 58, the enum's name, then zero or more 78 items. Unlike
	 * the struct rules it does not change the scope layer; only the name's extra checks run,
	 * before the items are walked.
	 */
	public final void enum_type_statement(AST _t) throws RecognitionException {
		
		AST enum_type_statement_AST_in = (_t == ASTNULL) ? null : (AST)_t;
		Runnable r = null;
		
		AST id = null;
		
		
		AST __t59 = _t;
		try {      // for error handling
			match(_t,58);
			_t = _t.getFirstChild();
			id = (_t == ASTNULL) ? null : (AST)_t;
			identifier(_t);
			_t = _retTree;
			if ( inputState.guessing()==0 ) {
								try {
					performAdditionalSemanticChecks(id);
				} catch (Exception $ex) { userExceptionHandler($ex); }
			}
			{
			_loop61:
			do {
				if (_t==null) _t=ASTNULL;
				// Items are optional; the loop stops at the first child that is not an item node.
				if ((_t.getType()==78)) {
					enum_item(_t);
					_t = _retTree;
				}
				else {
					break _loop61;
				}
				
			} while (true);
			}
			_t = __t59;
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
			if (r != null)
				r.run();
		}
		_retTree = _t;
	}
	
	/**
	 * Walks one 78 item: its name and, after a 121 ("=") node, an optional value expression; no
	 * lookup happens here.
	 */
	public final void enum_item(AST _t) throws RecognitionException {
		
		AST enum_item_AST_in = (_t == ASTNULL) ? null : (AST)_t;
		Runnable r = null;
		
		
		AST __t78 = _t;
		try {      // for error handling
			match(_t,78);
			_t = _t.getFirstChild();
			identifier(_t);
			_t = _retTree;
			{
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case 121:
			{
				match(_t,121);
				_t = _t.getNextSibling();
				expression(_t);
				_t = _retTree;
				break;
			}
			case 3:
			{
				break;
			}
			default:
			{
				throw getNoViableAltException(_t);
			}
			}
			}
			_t = __t78;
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
			if (r != null)
				r.run();
		}
		_retTree = _t;
	}
	
	/**
	 * Same shape as enum_type_statement for an extension node 79: extra checks on the name, then
	 * zero or more items, with no scope change.
	 */
	public final void extend_enum_statement(AST _t) throws RecognitionException {
		
		AST extend_enum_statement_AST_in = (_t == ASTNULL) ? null : (AST)_t;
		Runnable r = null;
		
		AST id = null;
		
		
		AST __t79 = _t;
		try {      // for error handling
			match(_t,79);
			_t = _t.getFirstChild();
			id = (_t == ASTNULL) ? null : (AST)_t;
			identifier(_t);
			_t = _retTree;
			if ( inputState.guessing()==0 ) {
							
				try {
					performAdditionalSemanticChecks(id);
				} catch (Exception $ex) { userExceptionHandler($ex); }
							
			}
			{
			_loop81:
			do {
				if (_t==null) _t=ASTNULL;
				if ((_t.getType()==78)) {
					enum_item(_t);
					_t = _retTree;
				}
				else {
					break _loop81;
				}
				
			} while (true);
			}
			_t = __t79;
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
			if (r != null)
				r.run();
		}
		_retTree = _t;
	}
	
	/**
	 * Walks a top-level modifier declaration named by an actor-qualified name, with an optional
	 * ":" clause, an optional "of" clause naming a scenario, and an optional member block. The
	 * "of" name is resolved with only SCENARIO structs accepted and recorded on the modifier
	 * struct through ofScenario.
	 */
	public final void modifier_statement(AST _t) throws RecognitionException {
		
		AST modifier_statement_AST_in = (_t == ASTNULL) ? null : (AST)_t;
		Runnable r = null;
		
		AST md = null;
		
		AST id2 = null;
		
		QualifiedName sId = null;
		
		AST __t31 = _t;
			if (inputState.guessing()==0) {
				r = new Runnable() {
					@Override
					public void run() {
						determinant = RfPackage.TOP_DETERMINANT;
						currentScopeLayer = fileDef;
					}
				};
			}
		try {      // for error handling
			md = (_t == ASTNULL) ? null : (AST)_t;
			match(_t,34);
			_t = _t.getFirstChild();
			sId=qualified_name(_t);
			_t = _retTree;
			{
			if (_t==null) _t=ASTNULL;
			// After the name, 129 opens the ":" clause, while 39 ("of"), 96 or 3 mean the clause
			// is absent.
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
				{
				if (_t==null) _t=ASTNULL;
				switch ( _t.getType()) {
				case 115:
				{
					qualifiers(_t);
					_t = _retTree;
					break;
				}
				case 3:
				case 39:
				case 96:
				{
					break;
				}
				default:
				{
					throw getNoViableAltException(_t);
				}
				}
				}
				break;
			}
			default:
			{
				throw getNoViableAltException(_t);
			}
			}
			}
			// The layer and determinant change before the "of" clause, so that scenario is
			// resolved with the modifier's determinant and looked up starting from the modifier
			// struct itself.
			if ( inputState.guessing()==0 ) {
								try {
					setCurrentScopeLayer(md);
					setCurrentDeterminant();
					performAdditionalSemanticChecks(sId.id);
				
				} catch (Exception $ex) { userExceptionHandler($ex); }
			}
			{
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			// Only a 39 ("of") node starts this clause; 96 or 3 skip it.
			case 39:
			{
				match(_t,39);
				_t = _t.getNextSibling();
				id2 = (_t == ASTNULL) ? null : (AST)_t;
				identifier(_t);
				_t = _retTree;
				if ( inputState.guessing()==0 ) {
									try {
						if (id2 != null) {	
							// The modifier struct is the result stored on the name's identifier
							// node; if none was stored, s is null and s.ofScenario throws, which
							// the catch logs.
							RfStruct s = (RfStruct) getTransientResult(RfStruct.class, sId.id);
							SemanticUtils.resolveType(rfp, determinant, s, id2, Collections.singleton(StructKind.SCENARIO), 
												true, true, false, fileIndex, parserPath, fileDef);
							// The return value of resolveType is not used; the scenario is read
							// back as the result stored on the id2 node, and may be null if
							// nothing is stored there.
							RfStruct scenario = (RfStruct) getTransientResult(RfStruct.class, id2);
							s.ofScenario(scenario);
						}
					} catch (Exception $ex) { userExceptionHandler($ex); }
				}
				break;
			}
			case 3:
			case 96:
			{
				break;
			}
			default:
			{
				throw getNoViableAltException(_t);
			}
			}
			}
			{
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case 3:
			{
				break;
			}
			case 96:
			{
				// Members are walked last, after the "of" link is made, still in the modifier's
				// layer.
				struct_members_block(_t);
				_t = _retTree;
				break;
			}
			default:
			{
				throw getNoViableAltException(_t);
			}
			}
			}
			_t = __t31;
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
			if (r != null)
				r.run();
		}
		_retTree = _t;
	}

	public static final BitSet _tokenSet_0 = new BitSet(mk_tokenSet_0());


	public static final BitSet _tokenSet_1 = new BitSet(mk_tokenSet_1());

	/**
	 * Member form of a modifier declaration, reached from struct_member inside a member block:
	 * same clauses as modifier_statement but named by a single identifier, and the scope comes
	 * from this member's own node. On exit it resets to the file layer with
	 * RfPackage.MAIN_DETERMINANT.
	 */
	public final void modifier_struct_member(AST _t)
			throws RecognitionException {

		AST modifier_struct_member_AST_in = (_t == ASTNULL) ? null
				: (AST) _t;
				
				Runnable finalRunnable = null;
				AST i = null;
				AST id1 = null;
				AST id2 = null;
				RfNamedElement outerScopeLayer = currentScopeLayer instanceof RfFileDef ? 
						rfp.getMainPackage() : currentScopeLayer.getNamedElement_2();

				if (0 == inputState.guessing()) {
					finalRunnable = new Runnable() {
						@Override
						public void run() {
							determinant = RfPackage.MAIN_DETERMINANT;
							currentScopeLayer = fileDef;
						}
					};
				}
				try {      // for error handling

			AST __t675 = _t;
			match(_t,34);
			_t = _t.getFirstChild();
			id1 = (_t == ASTNULL) ? null : _t;
			identifier(_t);
			_t = _retTree;
			{
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case 129:
			{
				match(_t,129);
				_t = _t.getNextSibling();
				id2 = (_t == ASTNULL) ? null : _t;
				identifier(_t);
				_t = _retTree;
				{
					if (_t==null) _t=ASTNULL;
					switch ( _t.getType()) {
					case 115:
					{
						qualifiers(_t);
						_t = _retTree;
						break;
					}
					case 3:
					case 39:
					case 96:
					{
						break;
					}
					default:
					{
						throw getNoViableAltException(_t);
					}
					}
				}
				break;
			}
			case 3:
			case 39:
			case 96:
			{
				break;
			}
			default:
			{
				throw getNoViableAltException(_t);
			}
			}
			}
			if (inputState.guessing()==0) {
					try { // for component
						// The member node carries the scope that becomes current, while the
						// identifier node carries the one the extra checks read.
						setCurrentScopeLayer(modifier_struct_member_AST_in);
						setCurrentDeterminant();
						performAdditionalSemanticChecks(id1);
					} catch (Exception e) {
						userExceptionHandler(e);
					}			
			}
			{
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case 39:
			{
				match(_t,39);
				_t = _t.getNextSibling();
				// The node naming the scenario after "of"; null only when the walk stopped at
				// ASTNULL.
				AST scenarioId = (_t == ASTNULL) ? null : _t;
				identifier(_t);
				_t = _retTree;
				if (inputState.guessing()==0) {
					try { // for component
						if (null != scenarioId) {
							// resolve the scenario this struct is declared of
							RfStruct scope = getTransientResult(RfStruct.class, id1);
							SemanticUtils.resolveType(rfp, determinant, scope, scenarioId,
									Collections.singleton(StructKind.SCENARIO), true, true, false, fileIndex,
									parserPath, fileDef);
							// getTransientResult gives null when the scenario did not resolve, and
							// ofScenario then receives null.
							scope.ofScenario(getTransientResult(RfStruct.class, scenarioId));
						}
					} catch (Exception e) {
						userExceptionHandler(e);
					}
				}
				break;
			}
			case 3:
			case 96:
			{
				break;
			}
			default:
			{
				throw getNoViableAltException(_t);
			}
			}
			}
			{
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case 3:
			{
				break;
			}
			case 96:
			{
				struct_members_block(_t);
				_t = _retTree;
				break;
			}
			default:
			{
				throw getNoViableAltException(_t);
			}
			}
			}
			_t = __t675;
			_t = _t.getNextSibling();
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()==0) {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
			} else {
				throw ex;
			}
		}
		finally {
			if ( null != finalRunnable ) finalRunnable.run();
		}
		_retTree = _t;
	}

	/**
	 * Walks a top-level scenario declaration named by an actor-qualified name, with an optional
	 * ":" clause and an optional member block. Node type 50 is shared with scenario_struct_member:
	 * statement sends it here and struct_member sends it there, so the context, not the node,
	 * picks the form.
	 */
	public final void scenario_statement(AST _t) throws RecognitionException {

		AST scenario_statement_AST_in = (_t == ASTNULL) ? null
				: (AST) _t;
				
				Runnable finalRunnable = null;
				AST i = null;
				RfNamedElement traverseFrom = currentScopeLayer instanceof RfFileDef ? 
						rfp.getMainPackage() : currentScopeLayer.getNamedElement_2();
				QualifiedName name = null;

				if (0 == inputState.guessing()) {
					finalRunnable = new Runnable() {
						@Override
						public void run() {
							determinant = RfPackage.MAIN_DETERMINANT;
							currentScopeLayer = fileDef;
						}
					};
				}
				try { // for error handling

			AST __t712 = _t;
			match(_t,50);
			_t = _t.getFirstChild();
			// The qualified name is walked first; its second identifier node is what the extra
			// checks read once the layer is set.
			name = qualified_name(_t);
			_t = _retTree;
			{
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
				i = (_t == ASTNULL) ? null : _t;
				identifier(_t);
				_t = _retTree;
				{
					if (_t==null) _t=ASTNULL;
					switch ( _t.getType()) {
					case 115:
					{
						qualifiers(_t);
						_t = _retTree;
						break;
					}
					case 3:
					case 96:
					{
						break;
					}
					default:
					{
						throw getNoViableAltException(_t);
					}
					}
				}
				break;
			}
			default:
			{
				throw getNoViableAltException(_t);
			}
			}
			}
			if (inputState.guessing()==0) {
					try { // for component
						// The scope comes from the scenario node itself, so a scenario whose node
						// carries none keeps the layer that was already active.
						setCurrentScopeLayer(scenario_statement_AST_in);
						setCurrentDeterminant();
						performAdditionalSemanticChecks(name.id);
					} catch (Exception e) {
						userExceptionHandler(e);
					}			
			}
			{
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case 3:
			{
				break;
			}
			case 96:
			{
				// Members are walked in the scenario's layer; the finally Runnable then resets to
				// the file layer with MAIN_DETERMINANT.
				struct_members_block(_t);
				_t = _retTree;
				break;
			}
			default:
			{
				throw getNoViableAltException(_t);
			}
			}
			}
			_t = __t712;
			_t = _t.getNextSibling();
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()==0) {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
			} else {
				throw ex;
			}
		}
		finally {
			if ( null != finalRunnable ) finalRunnable.run();
		}
		_retTree = _t;
	}

	/**
	 * Scenario declared inside a member block, named by a single identifier; otherwise walked like
	 * scenario_statement and likewise ending with the file layer and MAIN_DETERMINANT.
	 */
	public final void scenario_struct_member(AST _t)
			throws RecognitionException {

		AST scenario_struct_member_AST_in = (_t == ASTNULL) ? null
				: (AST) _t;
				
				Runnable finalRunnable = null;
				AST i = null;
				AST id = null;
				RfNamedElement traverseFrom = currentScopeLayer instanceof RfFileDef ? 
						rfp.getMainPackage() : currentScopeLayer.getNamedElement_2();

				if (0 == inputState.guessing()) {
					finalRunnable = new Runnable() {
						@Override
						public void run() {
							determinant = RfPackage.MAIN_DETERMINANT;
							currentScopeLayer = fileDef;
						}
					};
				}
				try { // for error handling

			AST __t705 = _t;
			match(_t,50);
			_t = _t.getFirstChild();
			id = (_t == ASTNULL) ? null : _t;
			identifier(_t);
			_t = _retTree;
			{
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
				i = (_t == ASTNULL) ? null : _t;
				identifier(_t);
				_t = _retTree;
				{
					if (_t==null) _t=ASTNULL;
					switch ( _t.getType()) {
					case 115:
					{
						qualifiers(_t);
						_t = _retTree;
						break;
					}
					case 3:
					case 96:
					{
						break;
					}
					default:
					{
						throw getNoViableAltException(_t);
					}
					}
				}
				break;
			}
			default:
			{
				throw getNoViableAltException(_t);
			}
			}
			}
			if (inputState.guessing()==0) {
					try { // for component
						setCurrentScopeLayer(scenario_struct_member_AST_in);
						setCurrentDeterminant();
						performAdditionalSemanticChecks(id);
					} catch (Exception e) {
						userExceptionHandler(e);
					}			
			}
			{
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case 3:
			{
				break;
			}
			case 96:
			{
				struct_members_block(_t);
				_t = _retTree;
				break;
			}
			default:
			{
				throw getNoViableAltException(_t);
			}
			}
			}
			_t = __t705;
			_t = _t.getNextSibling();
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()==0) {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
			} else {
				throw ex;
			}
		}
		finally {
			if ( null != finalRunnable ) finalRunnable.run();
		}
		_retTree = _t;
	}

	/**
	 * Walks a struct declaration: the name, an optional ":" clause with a second name and
	 * qualifiers, and an optional member block. The struct node's stored scope becomes current
	 * before the members, so field types inside resolve from the struct's element; on exit the
	 * file layer and MAIN_DETERMINANT come back.
	 */
	public final void struct_statement(AST _t) throws RecognitionException {

		AST struct_statement_AST_in = (_t == ASTNULL) ? null
				: (AST) _t;
				
				Runnable finalRunnable = null;
				AST i = null;
				AST i1 = null;
				RfNamedElement traverseFrom = currentScopeLayer instanceof RfFileDef ? 
						rfp.getMainPackage() : currentScopeLayer.getNamedElement_2();

				if (0 == inputState.guessing()) {
					finalRunnable = new Runnable() {
						@Override
						public void run() {
							determinant = RfPackage.MAIN_DETERMINANT;
							currentScopeLayer = fileDef;
						}
					};
				}
				try { // for error handling

			AST __t720 = _t;
			match(_t,54);
			_t = _t.getFirstChild();
			i = (_t == ASTNULL) ? null : _t;
			identifier(_t);
			_t = _retTree;
			{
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
				i1 = (_t == ASTNULL) ? null : _t;
				identifier(_t);
				_t = _retTree;
				{
					if (_t==null) _t=ASTNULL;
					switch ( _t.getType()) {
					case 115:
					{
						qualifiers(_t);
						_t = _retTree;
						break;
					}
					case 3:
					case 96:
					{
						break;
					}
					default:
					{
						throw getNoViableAltException(_t);
					}
					}
				}
				break;
			}
			default:
			{
				throw getNoViableAltException(_t);
			}
			}
			}
			// Runs after the header and before the members; the first identifier node, the
			// struct's name, is what the extra checks read.
			if (inputState.guessing()==0) {
					try { // for component
						setCurrentScopeLayer(struct_statement_AST_in);
						setCurrentDeterminant();
						performAdditionalSemanticChecks(i);
					} catch (Exception e) {
						userExceptionHandler(e);
					}			
			}
			{
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case 3:
			{
				break;
			}
			case 96:
			{
				struct_members_block(_t);
				_t = _retTree;
				break;
			}
			default:
			{
				throw getNoViableAltException(_t);
			}
			}
			}
			_t = __t720;
			_t = _t.getNextSibling();
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()==0) {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
			} else {
				throw ex;
			}
		}
		finally {
			if ( null != finalRunnable ) finalRunnable.run();
		}
		_retTree = _t;
	}

	/**
	 * Resolves the type under a 93 node, returns it and stores it on that node. There are three
	 * forms: 31 ("list") followed by a nested 93 node, a plain identifier looked up from the
	 * current layer, or an actor-qualified name looked up inside that actor. The result is null
	 * when nothing resolves or while guessing.
	 */
	public final RfNamedElement data_type(AST _t) throws RecognitionException {
		RfNamedElement res = null;
		

		AST data_type_AST_in = (_t == ASTNULL) ? null
				: (AST) _t;

		Runnable finalRunnable = null;
		AST dt = null;
		AST id = null;
		QualifiedName qualifiedName = null;

		try { // for error handling
			AST __t737 = _t;
			match(_t, 93);
			_t = _t.getFirstChild();
			{
				if (_t == null)
					_t = ASTNULL;
				switch (_t.getType()) {
				// Recursion handles nesting: for an element type two lists deep, three 93 nodes
				// are walked, the innermost yields the element type, the middle wraps it in an
				// RfArrayType and the outer wraps that again, and each node stores its own level's
				// result.
				case 31: {
					match(_t, 31);
					_t = _t.getNextSibling();
					res = data_type(_t);
					_t = _retTree;
					if (0 == inputState.guessing()) {
						try { // for component
							// An unresolved element type leaves res null, so no wrapper is built
							// and the list type is null as well; the array's DataType takes the
							// element type's name.
							if (null != res) {
								DataType dtp = new DataType(res.getName());
								res = new RfArrayType(rfp, res, dtp);
							}
						} catch (Exception e) {
							userExceptionHandler(e);
						}
					}
					break;
				}
				case 144: {
					id = (_t == ASTNULL) ? null : _t;
					identifier(_t);
					_t = _retTree;
					if (0 == inputState.guessing()) {
						try { // for component
							if (null != id) {
								// At file level names are looked up from the main package,
								// otherwise from the element behind the current layer, with
								// NO_MODIFIER_STRUCT_KINDS as the accepted struct kinds.
								RfNamedElement traverseFrom = currentScopeLayer instanceof RfFileDef ? 
										rfp.getMainPackage() : currentScopeLayer.getNamedElement_2();
								res = SemanticUtils.resolveType(rfp, determinant, traverseFrom, id,
										SemanticUtils.NO_MODIFIER_STRUCT_KINDS, true, true, false, fileIndex,
										parserPath, fileDef);
							}
						} catch (Exception e) {
							userExceptionHandler(e);
						}

					}
					break;
				}
				case 92: {
					qualifiedName = qualified_name(_t);
					_t = _retTree;
					if (0 == inputState.guessing()) {
						try { // for component
							if (null != qualifiedName) {
								// qualified_name has already turned the first part into its actor,
								// so the second part is looked up with that actor as the starting
								// scope; qualifiedName itself is not null here, but its scope and
								// id may be.
								res = SemanticUtils.resolveType(rfp, determinant, qualifiedName.scope,
										qualifiedName.id, SemanticUtils.NO_MODIFIER_STRUCT_KINDS, true, true,
										false, fileIndex, parserPath, fileDef);
							}
						} catch (Exception e) {
							userExceptionHandler(e);
						}

					}
					break;
				}
				default: {
					throw getNoViableAltException(_t);
				}
				}
			}
			_t = __t737;
			_t = _t.getNextSibling();
			// Stored after the node's children are walked, so in a nested list the inner level
			// stores its result before the outer one.
			if (0 == inputState.guessing()) {
				try { // for component
					setTransientResult(data_type_AST_in, res);
				} catch (Exception e) {
					userExceptionHandler(e);
				}
			}
		} catch (RecognitionException ex) {
			if (inputState.guessing() == 0) {
				reportError(ex);
				if (_t != null) {
					_t = _t.getNextSibling();
				}
			} else {
				throw ex;
			}
		} finally {
			if (null != finalRunnable)
				finalRunnable.run();
		}
		_retTree = _t;
		return res;
	}

	/**
	 * Walks one field: an optional 128 ("!") marker, the name, an optional type, an optional
	 * sample clause and an optional with block. After the whole node is walked, the resolved type
	 * becomes the associated type of the RfField stored on the name node.
	 */
	public final void field_declaration(AST _t) throws RecognitionException {

				Runnable finalRunnable = null;
				AST id = null;
				RfNamedElement dataType = null;
				// This local hides the walker's determinant field; the with block's result is kept
				// here and used only to choose the associated type, not passed to any lookup.
				Determinant determinant = null;
		
		
		try { // for error handling
			AST __t729 = _t;
			match(_t, 98);
			_t = _t.getFirstChild();
			if (_t == null)
				_t = ASTNULL;
			// A 128 ("!") node before the name is just consumed; 144 means the name comes first.
			switch (_t.getType()) {
			case 128: {
				match(_t, 128);
				_t = _t.getNextSibling();
				break;
			}
			case 144: {
				break;
			}
			default: {
				throw getNoViableAltException(_t);
			}
			}
			id = (_t == ASTNULL) ? null : _t;
			identifier(_t);
			_t = _retTree;
			{
				if (_t == null)
					_t = ASTNULL;
				// The type is optional: 3, 49 ("sample") or 67 ("with") mean it is absent, and
				// then dataType stays null and the field's associated type is left as it was.
				switch (_t.getType()) {
				case 93: {
					dataType = data_type(_t);
					_t = _retTree;
					break;
				}
				case 3:
				case 49:
				case 67: {
					break;
				}
				default: {
					throw getNoViableAltException(_t);
				}
				}
			}
			// Extra checks run after the type is walked and stored, and before the sample and with
			// parts.
			if (0 == inputState.guessing()) {
				try { // for component
					performAdditionalSemanticChecks(id);
				} catch (Exception e) {
					userExceptionHandler(e);
				}
			}
			{
				if (_t == null)
					_t = ASTNULL;
				// A sample clause may come only before a with block, since this switch runs first.
				switch (_t.getType()) {
				case 3:
				case 67: {
					break;
				}
				case 49: {
					sample(_t);
					_t = _retTree;
					break;
				}
				default: {
					throw getNoViableAltException(_t);
				}
				}
			}
			{
				if (_t == null)
					_t = ASTNULL;
				switch (_t.getType()) {
				case 3: {
					break;
				}
				case 67: {
					// The field's name node is handed over so the with block's "it" member is
					// bound to this field.
					determinant = with_block(_t, id);
					_t = _retTree;
					break;
				}
				default: {
					throw getNoViableAltException(_t);
				}
				}
			}
			_t = __t729;
			_t = _t.getNextSibling();
			if (0 == inputState.guessing()) {
				try { // for component
					if (null != id && null != dataType) {
						RfField field = getTransientResult(RfField.class, id);
						if (null != field) {
							// With a determinant on a struct type the field gets
							// a when subtype, otherwise the type itself
							if (null != determinant && dataType instanceof RfStruct) {
								field.setAssociatedType(new RfWhenSubtype((RfStruct) dataType, determinant));
							} else {
								field.setAssociatedType(dataType);
							}
						}
					}
				} catch (Exception e) {
					userExceptionHandler(e);
				}
			}
		} catch (RecognitionException ex) {
			if (inputState.guessing() == 0) {
				reportError(ex);
				if (_t != null) {
					_t = _t.getNextSibling();
				}
			} else {
				throw ex;
			}
		} finally {
			if (null != finalRunnable)
				finalRunnable.run();
		}
		_retTree = _t;
	}

	/**
	 * Walks a 49 node: an expression followed by a qualified event, with no lookups of its own.
	 */
	public final void sample(AST _t) throws RecognitionException {

				Runnable finalRunnable = null;
				try { // for error handling
					AST __t734 = _t;
					match(_t, 49);
					_t = _t.getFirstChild();
					expression(_t);
					_t = _retTree;
					qualified_event(_t);
					_t = _retTree;
					_t = __t734;
					_t = _t.getNextSibling();
		} catch (RecognitionException ex) {
			if (inputState.guessing() == 0) {
				reportError(ex);
				if (_t != null) {
					_t = _t.getNextSibling();
				}
			} else {
				throw ex;
			}
		} finally {
			if (null != finalRunnable)
				finalRunnable.run();
		}
		_retTree = _t;
	}

	/**
	 * Walks a 67 with block: an optional argument list, then members. The scope stored on the with
	 * node becomes current for the members, and the block's "it" member is bound to the field
	 * stored on the node the caller passes (a field, a scenario or a modifier invocation). The
	 * layer active on entry is restored on exit, so the caller's remaining parts resolve in its
	 * own layer.
	 */
	public final Determinant with_block(AST _t, AST it) throws RecognitionException {
		Determinant res = null;

		AST with_block_AST_in = (_t == ASTNULL) ? null
				: (AST) _t;
				
				Runnable finalRunnable = null;
				// Captured before anything changes and final so the Runnable can restore it; the
				// determinant is not saved because this rule does not change it.
				final RfDefElement prevScopeLayer = currentScopeLayer;
				AST wt = null;

				if (0 == inputState.guessing()) {
					finalRunnable = new Runnable() {
						@Override
						public void run() {
							currentScopeLayer = prevScopeLayer;
						}
					};
				}
				try { // for error handling

			AST __t931 = _t;
			match(_t,67);
			_t = _t.getFirstChild();
			{
			if (_t==null) _t=ASTNULL;
			// The listed types are what may follow when there is no argument list, 3 meaning no
			// more children; 115 opens the argument list.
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
				arguments(_t);
				_t = _retTree;
				break;
			}
			default:
			{
				throw getNoViableAltException(_t);
			}
			}
			}
			// Runs between the arguments and the members, so the members are walked in the with
			// node's layer while the arguments were walked in the caller's.
			if (0 == inputState.guessing()) {
				try { // for component
					setCurrentScopeLayer(with_block_AST_in);
					// Either lookup may give null, for example when the with node carries no block
					// or the caller's node carries no field; then no binding is made.
					final RfBlock block = getTransientResult(RfBlock.class, with_block_AST_in);
					final RfField field = getTransientResult(RfField.class, it);					
					if (null != block && null != field) {
						block.setItMember(field);
					}
				} catch (Exception e) {
					userExceptionHandler(e);
				}
			}
			{
			_loop937:
			do {
				if (_t==null) _t=ASTNULL;
				// Zero or more members follow, each of a type in _tokenSet_1.
				if ((_tokenSet_1.member(_t.getType()))) {
					with_member(_t);
					_t = _retTree;
				}
				else {
					break _loop937;
				}
				
			} while (true);
			}
			_t = __t931;
			_t = _t.getNextSibling();
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()==0) {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
			} else {
				throw ex;
			}
		}
		finally {
			if ( null != finalRunnable ) finalRunnable.run();
		}
		_retTree = _t;
		return res;
	}

	/**
	 * Walks a 115 node with zero or more 102 argument children; nothing is looked up here beyond
	 * what the arguments' own rules do.
	 */
	public final void arguments(AST _t) throws RecognitionException {

				Runnable finalRunnable = null;

				try { // for error handling

			AST __t945 = _t;
			match(_t,115);
			_t = _t.getFirstChild();
			{
			_loop947:
			do {
				if (_t==null) _t=ASTNULL;
				if ((_t.getType()==102)) {
					argument(_t);
					_t = _retTree;
				}
				else {
					break _loop947;
				}
				
			} while (true);
			}
			_t = __t945;
			_t = _t.getNextSibling();
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()==0) {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
			} else {
				throw ex;
			}
		}
		finally {
			if ( null != finalRunnable ) finalRunnable.run();
		}
		_retTree = _t;
	}


    /**
     * Walks one of three forms at the current position without descending: a 16 ("empty") node, an
     * optional ID followed by a 17 ("external") node, or a 62 ("undefined") node. Because it
     * consumes siblings, the caller continues from _retTree.
     */
    public final void external_method_spec(AST _t) throws RecognitionException {
        
        AST external_method_spec_AST_in = (_t == ASTNULL) ? null : _t;
        
        try {      // for error handling
            if (_t == null) _t = ASTNULL;
            switch ( _t.getType()) {
            case 16:
            {
                match(_t,16);
                _t = _t.getNextSibling();
                break;
            }
            case 17:
            case 144:
            {
                {
                if (_t == null) _t = ASTNULL;
                switch ( _t.getType()) {
                case 144:
                {
                    identifier(_t);
                    _t = _retTree;
                    break;
                }
                case 17:
                {
                    break;
                }
                default:
                {
                    throw getNoViableAltException(_t);
                }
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
        }
        _retTree = _t;
    }
    
    /**
     * Walks a user-written modifier call: an optional label, the path to the modifier and an
     * optional with block. The path is resolved by hierarchical_expr_2 with MODIFIER as the kind
     * for its last step, and the element it ends on becomes the associated type of the RfField
     * stored on the invocation node.
     */
    public final void user_modifier_invocation(AST _t) throws RecognitionException {
        
        AST user_modifier_invocation_AST_in = (_t == ASTNULL) ? null : _t;
        
        AST mod = null;
        AST label = null;
        
        HierarchicalScope currScope = null;
        
        try {      // for error handling
            AST __t107 = _t;
            mod = _t==ASTNULL ? null : _t;
            match(_t,100);
            _t = _t.getFirstChild();
            {
            if (_t == null) _t = ASTNULL;
            switch ( _t.getType()) {
            case 94:
            {
                label = _t==ASTNULL ? null : _t;
                label(_t);
                _t = _retTree;
                break;
            }
            case 90:
            {
                break;
            }
            default:
            {
                throw getNoViableAltException(_t);
            }
            }
            }
            // The field stored on the label node, if any, is passed as the field to exclude from
            // the path's first lookup; without a label the label node is null.
            currScope=hierarchical_expr_2(_t,getTransientResult(RfField.class,label),StructKind.MODIFIER);
            _t = _retTree;
            
            // update scope for modifier from type of called element
            if (inputState.guessing()==0) {
                try { // for error handling
                    // currScope.element is null when the path did not resolve, and the field's
                    // associated type is then set to null.
                    if (mod!=null && currScope!=null) {
                        RfField rfScenarioInvocation = getTransientResult(RfField.class, mod);
                        rfScenarioInvocation.setAssociatedType(currScope.element);
                    }
                } catch (Exception ex) {
                    userExceptionHandler(ex);
                }
            }
            
            {
            if (_t == null) _t = ASTNULL;
            switch ( _t.getType()) {
            case 67:
            {
                // The invocation node is passed as the "it" node, so the with block's "it" member
                // is bound to this invocation's field.
                with_block(_t,mod);
                _t = _retTree;
                break;
            }
            case 3:
            {
                break;
            }
            default:
            {
                throw getNoViableAltException(_t);
            }
            }
            }
            _t = __t107;
            _t = _t.getNextSibling();
        }
        catch (RecognitionException ex) {
            if (inputState.guessing()==0) {
                reportError(ex);
                if (_t!=null) {_t = _t.getNextSibling();}
            } else {
              throw ex;
            }
        }
        _retTree = _t;
    }
    
    /**
     * Matches a single 94 node; the label's field is read from this node by the invocation rules,
     * not here.
     */
    public final void label(AST _t) throws RecognitionException {
        
        AST label_AST_in = (_t == ASTNULL) ? null : _t;
        
        try {      // for error handling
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
        }
        _retTree = _t;
    }
    
    /**
     * Resolves a dotted path under a 90 node step by step and returns the scope reached after the
     * last step. Each step is looked up in the scope and determinant the previous step produced;
     * the first step starts from a seed built from the current layer's element and the walker's
     * determinant. kind reaches only the last step and excludeField only the first.
     */
    public final HierarchicalScope  hierarchical_expr_2(AST _t, RfField excludeField,StructKind kind) throws RecognitionException {
         // An empty path, or a walk while guessing, returns this seed unchanged.
         HierarchicalScope currScope = new HierarchicalScope(null,getNamedElement(currentScopeLayer),determinant);
        
        AST hierarchical_expr_2_AST_in = (_t == ASTNULL) ? null : _t;
        
        boolean lastElement = false;
        // an implicit "it" is inserted once, before the first element, only when the chain has no explicit first element
        boolean addImplicitIt = true;
        try {      // for error handling
            AST __t127 = _t;
            match(_t,90);
            _t = _t.getFirstChild();
            {
            if (_t == null) _t = ASTNULL;
            // A path may begin with a 140 (".") node or have no children at all (3); otherwise its
            // first child is a step of type 29, 89, 95 or 144.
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
                if (inputState.guessing()==0) {
                    try { // for error handling
                        // A step is last when no sibling follows it or the next sibling is not
                        // "."; for the path a.b.c only c is last, so only c receives kind.
                        lastElement = _t.getNextSibling()==null||_t.getNextSibling().getType()!=140;
                        addImplicitIt = false;
                    } catch (Exception ex) {
                        userExceptionHandler(ex);
                    }
                }
                // firstElement is true here, telling the lookup that this step starts the path.
                currScope=hierarchical_expr_element_2(_t,excludeField,currScope,true,lastElement?kind: null);
                _t = _retTree;
                break;
            }
            default:
            {
                throw getNoViableAltException(_t);
            }
            }
            }
            {
            _loop129:
            do {
                if (_t == null) _t = ASTNULL;
                // Each further step is a "." node followed by a step node; the loop ends at the
                // first child that is not ".".
                if (_t.getType() != 140) break _loop129;
                
                match(_t,140);
                _t = _t.getNextSibling();
                
                if (inputState.guessing()==0) {
                    try { // for error handling
                        lastElement = _t.getNextSibling()==null||_t.getNextSibling().getType()!=140;
                        // Only when the chain began with a separator, as in ".a.b": the first element
                        // is then preceded by a synthetic "it" identifier resolved against the
                        // current scope, so that element is looked up relative to it.
                        if(addImplicitIt){
                            addImplicitIt = false;
                            // The synthetic node is a copy of the current step node retyped to 144
                            // and renamed, so the tree itself is not changed; it is resolved as a
                            // first step with the excluded field and no kind.
                            AST implicitIt = getASTFactory().dup(_t);
                            implicitIt.setType(144);
                            implicitIt.setText("it");
                            currScope=hierarchical_expr_element_2(implicitIt,excludeField,currScope,true,null);
                        }
                    } catch (Exception ex) {
                        userExceptionHandler(ex);
                    }
                }
                // Later steps pass no excluded field and firstElement false. Trace for a path
                // starting with a separator, .a.b: the implicit it is resolved first, then a from
                // its scope, then b, which alone receives kind.
                currScope=hierarchical_expr_element_2(_t,null,currScope,false,lastElement?kind: null);
                _t = _retTree;
            } while (true);
            }
            _t = __t127;
            _t = _t.getNextSibling();
        }
        catch (RecognitionException ex) {
            if (inputState.guessing()==0) {
                reportError(ex);
                if (_t!=null) {_t = _t.getNextSibling();}
            } else {
              throw ex;
            }
        }
        _retTree = _t;
        return currScope;
    }
    
    /**
     * Same shape as user_modifier_invocation on a 99 node, with SCENARIO as the kind for the
     * path's last step; the path's final element becomes the associated type of the invocation's
     * field, and its node is the "it" for an optional with block.
     */
    public final void user_scenario_invocation(AST _t) throws RecognitionException {
        
        AST user_scenario_invocation_AST_in = (_t == ASTNULL) ? null : _t;
        
        AST id = null;
        AST label = null;
        
        HierarchicalScope currScope = null;
        
        try {      // for error handling
            AST __t114 = _t;
            id = _t==ASTNULL ? null : _t;
            match(_t,99);
            _t = _t.getFirstChild();
            {
            if (_t == null) _t = ASTNULL;
            switch ( _t.getType()) {
            case 94:
            {
                label = _t==ASTNULL ? null : _t;
                label(_t);
                _t = _retTree;
                break;
            }
            case 90:
            {
                break;
            }
            default:
            {
                throw getNoViableAltException(_t);
            }
            }
            }
            currScope=hierarchical_expr_2(_t,getTransientResult(RfField.class,label),StructKind.SCENARIO);
            _t = _retTree;
            
            // update scope for scenario from type of called element
            if (inputState.guessing()==0) {
                try { // for error handling
                    if (id!=null && currScope!=null) {
                        RfField rfScenarioInvocation = getTransientResult(RfField.class, id);
                        rfScenarioInvocation.setAssociatedType(currScope.element);
                    }
                } catch (Exception ex) {
                    userExceptionHandler(ex);
                }
            }
            
            {
            if (_t == null) _t = ASTNULL;
            switch ( _t.getType()) {
            case 67:
            {
                with_block(_t,id);
                _t = _retTree;
                break;
            }
            case 3:
            {
                break;
            }
            default:
            {
                throw getNoViableAltException(_t);
            }
            }
            }
            _t = __t114;
            _t = _t.getNextSibling();
        }
        catch (RecognitionException ex) {
            if (inputState.guessing()==0) {
                reportError(ex);
                if (_t!=null) {_t = _t.getNextSibling();}
            } else {
              throw ex;
            }
        }
        _retTree = _t;
    }
    
    /**
     * Resolves one path step and returns a new HierarchicalScope for the next step; the incoming
     * currScope is only read, never changed. The returned fields stay null for an "is" step, while
     * guessing, or when the lookup throws.
     */
    public final HierarchicalScope  hierarchical_expr_element_2(AST _t,
        RfField excludeField, HierarchicalScope currScope, boolean firstElement, StructKind kind
    ) throws RecognitionException {
        HierarchicalScope chilScope = new HierarchicalScope(null,null,null); ;
        
        AST hierarchical_expr_element_2_AST_in = (_t == ASTNULL) ? null : _t;
        
        AST id = null;
        RfNamedElement type = null;
        
        try {      // for error handling
            if (_t == null) _t = ASTNULL;
            switch ( _t.getType()) {
            // An "is" step walks its type, which data_type stores on the type node, but leaves the
            // returned scope empty, so a following step is looked up with no scope.
            case 29:
            {
                match(_t,29);
                _t = _t.getNextSibling();
                data_type(_t);
                _t = _retTree;
                break;
            }
            case 89:
            {
                AST __t145 = _t;
                match(_t,89);
                _t = _t.getFirstChild();
                type=data_type(_t);
                _t = _retTree;
                _t = __t145;
                _t = _t.getNextSibling();
                
                if (inputState.guessing()==0) {
                    try { // for error handling
                        // A cast step resolves to the project's cast method, with the cast's
                        // target type as the scope for the next step and MAIN_DETERMINANT as its
                        // determinant.
                        chilScope.element = rfp.castMethod();
                        chilScope.determinant = RfPackage.MAIN_DETERMINANT;
                        chilScope.scope = type;
                    } catch (Exception ex) {
                        userExceptionHandler(ex);
                    }
                }
                
                break;
            }
            case 95:
            {
                AST __t144 = _t;
                match(_t,95);
                _t = _t.getFirstChild();
                // A label path step is resolved by label_path_expr_2 against the incoming scope,
                // and its result is returned as it is.
                chilScope=label_path_expr_2(_t,currScope);
                _t = _retTree;
                _t = __t144;
                _t = _t.getNextSibling();
                break;
            }
            case 144:
            {
                {
                id = _t==ASTNULL ? null : _t;
                identifier(_t);
                _t = _retTree;
                
                if (inputState.guessing()==0) {
                    try { // for error handling
                        if(id!=null){
                            // The lookup gets the previous step's determinant and scope, the
                            // current layer, whether this is the first step, the kind and the
                            // excluded field; the element found, or null, is what this step
                            // resolves to.
                            chilScope.element = SemanticUtils.resolveHierarchicalId(rfp, currScope.determinant,
                                    currScope.scope, currentScopeLayer, id, firstElement,  kind,
                                    excludeField, false, fileIndex, parserPath, fileDef);
                            // The next step's scope is the element's associated type, a block
                            // counting as its own scope, and its determinant is the element's own,
                            // or MAIN_DETERMINANT when nothing was found.
                            chilScope.scope = getAssociatedType(chilScope.element);
                            chilScope.determinant=chilScope.element==null? RfPackage.MAIN_DETERMINANT :
                                chilScope.element.getDeterminant();
                        }
                    } catch (Exception ex) {
                        userExceptionHandler(ex);
                    }
                }
                
                if (_t == null) _t = ASTNULL;
                switch ( _t.getType()) {
                // A step may carry arguments under a 115 node; 3, 85, 88 or 140 mean it has none.
                case 115:
                {
                    arguments(_t);
                    _t = _retTree;
                    break;
                }
                case 3:
                case 85:
                case 88:
                case 140:
                {
                    break;
                }
                default:
                {
                    throw getNoViableAltException(_t);
                }
                }
                }
                {
                _loop150:
                do {
                    if (_t == null) _t = ASTNULL;
                    // Any number of 85 or 88 suffixes may follow the name and its arguments.
                    if (_t.getType() != 85 && _t.getType() != 88) break _loop150;
                    
                    range_expr(_t);
                    _t = _retTree;
                    
                    if(inputState.guessing()==0){
                        // ranges are walked but not resolved
                    }
                    
                } while (true);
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
        }
        _retTree = _t;
        return chilScope;
    }
    
    /**
     * Walks one range or list. An 85 node holds an optional expression, then an optional 86 node
     * and an optional 87 node, each wrapping one expression, in that order; an 88 node holds one
     * or more nested ranges or lists. Nothing is resolved.
     */
    public final void range_expr(AST _t) throws RecognitionException {
        
        AST range_expr_AST_in = (_t == ASTNULL) ? null : _t;
        
        try {      // for error handling
            if (_t == null) _t = ASTNULL;
            switch ( _t.getType()) {
            case 85:
            {
                AST __t162 = _t;
                match(_t,85);
                _t = _t.getFirstChild();
                {
                // The listed types can start an expression; 3, 86 or 87 mean the leading
                // expression is absent.
                if (_t == null) _t = ASTNULL;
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
                    expression(_t);
                    _t = _retTree;
                    break;
                }
                case 3:
                case 86:
                case 87:
                {
                    break;
                }
                default:
                {
                    throw getNoViableAltException(_t);
                }
                }
                }
                {
                if (_t == null) _t = ASTNULL;
                switch ( _t.getType()) {
                case 86:
                {
                    AST __t164 = _t;
                    match(_t,86);
                    _t = _t.getFirstChild();
                    expression(_t);
                    _t = _retTree;
                    _t = __t164;
                    _t = _t.getNextSibling();
                    break;
                }
                case 3:
                case 87:
                {
                    break;
                }
                default:
                {
                    throw getNoViableAltException(_t);
                }
                }
                }
                {
                if (_t == null) _t = ASTNULL;
                switch ( _t.getType()) {
                case 87:
                {
                    AST __t166 = _t;
                    match(_t,87);
                    _t = _t.getFirstChild();
                    expression(_t);
                    _t = _retTree;
                    _t = __t166;
                    _t = _t.getNextSibling();
                    break;
                }
                case 3:
                {
                    break;
                }
                default:
                {
                    throw getNoViableAltException(_t);
                }
                }
                }
                _t = __t162;
                _t = _t.getNextSibling();
                break;
            }
            case 88:
            {
                AST __t168 = _t;
                match(_t,88);
                _t = _t.getFirstChild();
                {
                int _cnt170=0;
                _loop170:
                do {
                    if (_t == null) _t = ASTNULL;
                    // A list needs at least one entry, so an empty 88 node is a recognition error;
                    // entries may nest because each is walked by range_expr again.
                    if (_t.getType() != 85 && _t.getType() != 88) {
                        if (_cnt170>=1) { break _loop170; } else { throw getNoViableAltException(_t); }
                    }
                    
                    range_expr(_t);
                    _t = _retTree;
                    _cnt170++;
                    
                } while (true);
                }
                _t = __t168;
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
        }
        _retTree = _t;
    }
    
    /**
     * Resolves a label path inside a 95 node. Each segment is an identifier with an optional 152
     * number, looked up with resolveLabelId against the incoming currScope together with the text
     * built so far; the returned scope holds the result of the last segment.
     */
    public final HierarchicalScope  label_path_expr_2(AST _t,HierarchicalScope currScope) throws RecognitionException {
         HierarchicalScope parentScope = new HierarchicalScope(null,null,null);
        
        AST label_path_expr_2_AST_in = (_t == ASTNULL) ? null : _t;
        
        AST id1 = null;
        AST idx1 = null;
        AST id2 = null;
        AST idx2 = null;
        
        // Opening of the text handed to the lookups; the closing ")" is added to a copy at each
        // call, so the builder stays open for more segments. For segments a with number 1 and b,
        // the first lookup gets label(a(1)) and the second label(a(1).b).
        StringBuilder sb = new StringBuilder("label(");
        
        try {      // for error handling
            id1 = _t==ASTNULL ? null : _t;
            identifier(_t);
            _t = _retTree;
            if (_t == null) _t = ASTNULL;
            switch ( _t.getType()) {
            case 152:
            {
                idx1 = _t==ASTNULL ? null : _t;
                number(_t);
                _t = _retTree;
                break;
            }
            case 3:
            case 140:
            {
                break;
            }
            default:
            {
                throw getNoViableAltException(_t);
            }
            }
            
            if(inputState.guessing()==0 && id1!=null){
                try{// for error handling
                    sb.append(id1.getText());
                    if(idx1!=null) sb.append("(").append(idx1.getText()).append(")");
                    // The first segment is looked up with the flag true and later segments with
                    // false.
                    parentScope.element = SemanticUtils.resolveLabelId(rfp, currScope.determinant,
                            currScope.scope, id1, idx1, sb.toString()+")", true, fileIndex, parserPath, fileDef);
                    parentScope.scope = getAssociatedType(parentScope.element);
                    parentScope.determinant=parentScope.element==null? RfPackage.MAIN_DETERMINANT :
                        parentScope.element.getDeterminant();
                }catch(Exception ex){
                    userExceptionHandler(ex);
                }
            }
            
            {
            _loop159:
            do {
                if (_t == null) _t = ASTNULL;
                // Further segments follow as "." then an identifier and an optional number; the
                // loop ends at the first child that is not ".".
                if (_t.getType() != 140) break _loop159;
                
                match(_t,140);
                _t = _t.getNextSibling();
                id2 = _t==ASTNULL ? null : _t;
                identifier(_t);
                _t = _retTree;
                if (_t == null) _t = ASTNULL;
                switch ( _t.getType()) {
                case 152:
                {
                    idx2 = _t==ASTNULL ? null : _t;
                    number(_t);
                    _t = _retTree;
                    break;
                }
                case 3:
                case 140:
                {
                    break;
                }
                default:
                {
                    throw getNoViableAltException(_t);
                }
                }
                
                if(inputState.guessing()==0 && id2!=null){
                    try{// for error handling
                        sb.append(".").append(id2.getText());
                        if(idx2!=null) sb.append("(").append(idx2.getText()).append(")");
                        parentScope.element = SemanticUtils.resolveLabelId(rfp, currScope.determinant,
                                currScope.scope, id2, idx2, sb.toString()+")", false,  fileIndex,
                                parserPath, fileDef);
                        parentScope.scope = getAssociatedType(parentScope.element);
                        parentScope.determinant=parentScope.element==null? RfPackage.MAIN_DETERMINANT
                                : parentScope.element.getDeterminant() ;
                        // Cleared so a later segment without a number does not pick up this
                        // segment's number.
                        idx2 = null;
                    }catch(Exception ex){
                        userExceptionHandler(ex);
                    }
                }
                
            } while (true);
            }
        }
        catch (RecognitionException ex) {
            if (inputState.guessing()==0) {
                reportError(ex);
                if (_t!=null) {_t = _t.getNextSibling();}
            } else {
              throw ex;
            }
        }
        _retTree = _t;
        return parentScope;
    }
    
    /**
     * Matches a 152 node and an optional following 77 (UNIT) node, both as siblings; the long list
     * holds the types allowed to follow a number that has no unit.
     */
    public final void number(AST _t) throws RecognitionException {
        
        AST number_AST_in = (_t == ASTNULL) ? null : _t;
        
        try {      // for error handling
            match(_t,152);
            _t = _t.getNextSibling();
            if (_t == null) _t = ASTNULL;
            switch ( _t.getType()) {
            case 77:
            {
                match(_t,77);
                _t = _t.getNextSibling();
                break;
            }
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
        }
        _retTree = _t;
    }
    
    /**
     * Walks a 22 ("first_of") invocation: the predefined scenario for this node becomes the
     * associated type of the field stored on it and that field is stored back, then the optional
     * label, the required invocation block and an optional with block are walked.
     */
    public final void first_of_scenario_invocation(AST _t) throws RecognitionException {
        
        AST first_of_scenario_invocation_AST_in = (_t == ASTNULL) ? null : _t;
        
        AST id = null;
        
        try {      // for error handling
            AST __t120 = _t;
            id = _t==ASTNULL ? null : _t;
            match(_t,22);
            _t = _t.getFirstChild();
            
            // Runs right after entering the node, before any child, so the field is typed before
            // its block and with block are walked.
            if(inputState.guessing()==0){
                try{// for error handling
                    if(id!=null){
                        RfNamedElement scenario = SemanticUtils.getPredefinedScenario(rfp, id,  fileIndex,
                                parserPath, fileDef);
                        // A node with no stored field makes the next call throw; the catch logs it
                        // and the children are still walked.
                        RfField rfScenarioInvocation = getTransientResult(RfField.class, id);
                        rfScenarioInvocation.setAssociatedType(scenario);
                        setTransientResult(id, rfScenarioInvocation);
                    }
                }catch(Exception ex){
                    userExceptionHandler(ex);
                }
            }
            
            if (_t == null) _t = ASTNULL;
            switch ( _t.getType()) {
            case 94:
            {
                label(_t);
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
            scenario_invocation_block(_t);
            _t = _retTree;
            {
            if (_t == null) _t = ASTNULL;
            switch ( _t.getType()) {
            case 67:
            {
                with_block(_t,id);
                _t = _retTree;
                break;
            }
            case 3:
            {
                break;
            }
            default:
            {
                throw getNoViableAltException(_t);
            }
            }
            }
            _t = __t120;
            _t = _t.getNextSibling();
        }
        catch (RecognitionException ex) {
            if (inputState.guessing()==0) {
                reportError(ex);
                if (_t!=null) {_t = _t.getNextSibling();}
            } else {
              throw ex;
            }
        }
        _retTree = _t;
    }


	/**
	 * Types that may start an invocation inside a block, tested by scenario_invocation_block.
	 */
	public static final BitSet _tokenSet_2 = new BitSet(mk_tokenSet_2());
	
	/**
	 * Walks a 97 block holding one or more invocations, each dispatched through
	 * scenario_invocation while its type is in _tokenSet_2; an empty block is a recognition error.
	 */
	public final void scenario_invocation_block(AST _t) throws RecognitionException {
		
		AST scenario_invocation_block_AST_in = (_t == ASTNULL) ? null : _t;
		Runnable finalCode = null;
		
		try {      // for error handling
			AST __t97 = _t;
			match(_t,97);
			_t = _t.getFirstChild();
			{
			int _cnt243=0;
			_loop243:
			do {
				if (_t==null) _t=ASTNULL;
				if ((_tokenSet_2.member(_t.getType()))) {
					scenario_invocation(_t);
					_t = _retTree;
				}
				else {
					if ( _cnt243>=1 ) { break _loop243; } else {throw getNoViableAltException(_t);}
				}
				
				_cnt243++;
			} while (true);
			}
			_t = __t97;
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
			if (finalCode != null) { finalCode.run(); }
		}
		_retTree = _t;
	}
	

	/**
	 * Walks an "if" invocation: typed like first_of before its children, then an optional label,
	 * the condition expression, the first block and any number of "else" parts.
	 */
	public final void if_scenario_invocation(AST _t) throws RecognitionException {
		
		AST if_scenario_invocation_AST_in = (_t == ASTNULL) ? null : _t;
		AST sc = null;
		Runnable finalCode = null;
		
		try {      // for error handling
			AST __t127 = _t;
			sc = (_t == ASTNULL) ? null : _t;
			match(_t,24);
			_t = _t.getFirstChild();
			if ( inputState.guessing()==0 ) {
				try {
					if (sc != null) {
						RfNamedElement rfScenario = SemanticUtils.getPredefinedScenario(rfp, sc, fileIndex, parserPath, fileDef);
						RfField rfScenarioInvocation = getTransientResult(RfField.class, sc);
						rfScenarioInvocation.setAssociatedType(rfScenario);
						setTransientResult(sc, rfScenarioInvocation);
					}
				}
				catch(Exception ex) { userExceptionHandler(ex); }
			}
				
			if (_t==null) _t=ASTNULL;
			// Besides 94 for a label, the listed types are those that can start the condition
			// expression.
			switch ( _t.getType()) {
			case 94:
			{
				label(_t);
				_t = _retTree;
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
				break;
			}
			default:
			{
				throw getNoViableAltException(_t);
			}
			}
			expression(_t);
			_t = _retTree;
			scenario_invocation_block(_t);
			_t = _retTree;
			{
			// Each 13 ("else") node is followed by one or more 24 ("if") or 97 (block) nodes, so
			// an else-if chain is walked by recursion; another 13 starts a further else part.
			_loop114:
			do {
				if (_t==null) _t=ASTNULL;
				if ((_t.getType()==13)) {
					match(_t,13);
					_t = _t.getNextSibling();
					{
					int _cnt114=0;
					_loop117:
					do {
						if (_t==null) _t=ASTNULL;
						switch ( _t.getType()) {
						case 24:
						{
							if_scenario_invocation(_t);
							_t = _retTree;
							break;
						}
						case 97:
						{
							scenario_invocation_block(_t);
							_t = _retTree;
							break;
						}
						default:
						{
							// After an else at least one nested if or block must follow; a lone
							// else is a recognition error.
							if ( _cnt114>=1 ) { break _loop117; } else {throw getNoViableAltException(_t);}
						}
						}
						_cnt114++;
					} while (true);
					}
				}
				else {
					break _loop114;
				}
				
			} while (true);
			}
			_t = __t127;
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
			if (finalCode != null) { finalCode.run(); }
		}
		_retTree = _t;
	}
	

	/**
	 * Walks a "match" invocation: typed first, then an optional label, optional arguments, the
	 * main block, an optional 57 ("then") block and an optional 13 ("else") block, in that order.
	 */
	public final void match_scenario_invocation(AST _t) throws RecognitionException {
		
		AST match_scenario_invocation_AST_in = (_t == ASTNULL) ? null : _t;
		AST sc = null;
		Runnable finalCode = null;
		
		try {      // for error handling
			AST __t129 = _t;
			sc = (_t == ASTNULL) ? null : _t;
			match(_t,32);
			_t = _t.getFirstChild();
			if ( inputState.guessing()==0 ) {
				try {
					if (sc != null) {
						RfNamedElement rfScenario = SemanticUtils.getPredefinedScenario(rfp, sc, fileIndex, parserPath, fileDef);
						RfField rfScenarioInvocation = getTransientResult(RfField.class, sc);
						rfScenarioInvocation.setAssociatedType(rfScenario);
						setTransientResult(sc, rfScenarioInvocation);
					}
				}
				catch(Exception ex) { userExceptionHandler(ex); }
			}
				
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case 94:
			{
				label(_t);
				_t = _retTree;
				break;
			}
			case 115:
			case 97:
			{
				break;
			}
			default:
			{
				throw getNoViableAltException(_t);
			}
			}
			// Arguments may follow the label; 97 means the block starts directly.
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case 115:
			{
				arguments(_t);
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
			scenario_invocation_block(_t);
			_t = _retTree;
			if (_t==null) _t=ASTNULL;
			// A "then" part must come before an "else" part, since this switch runs first.
			switch ( _t.getType()) {
			case 57:
			{
				match(_t,57);
				_t = _t.getNextSibling();
				scenario_invocation_block(_t);
				_t = _retTree;
				break;
			}
			case 3:
			case 13:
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
			case 13:
			{
				match(_t,13);
				_t = _t.getNextSibling();
				scenario_invocation_block(_t);
				_t = _retTree;
				break;
			}
			case 3:
			{
				break;
			}
			default:
			{
				throw getNoViableAltException(_t);
			}
			}
			_t = __t129;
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
			if (finalCode != null) { finalCode.run(); }
		}
		_retTree = _t;
	}
	

	/**
	 * Same order as match_scenario_invocation for a 35 node: typed first, then label, arguments,
	 * main block, optional then block and optional else block.
	 */
	public final void multi_match_scenario_invocation(AST _t) throws RecognitionException {
		
		AST multi_match_scenario_invocation_AST_in = (_t == ASTNULL) ? null : _t;
		AST sc = null;
		Runnable finalCode = null;
		
		try {      // for error handling
			AST __t136 = _t;
			sc = (_t == ASTNULL) ? null : _t;
			match(_t,35);
			_t = _t.getFirstChild();
			if ( inputState.guessing()==0 ) {
				try {
					if (sc != null) {
						RfNamedElement rfScenario = SemanticUtils.getPredefinedScenario(rfp, sc, fileIndex, parserPath, fileDef);
						RfField rfScenarioInvocation = getTransientResult(RfField.class, sc);
						rfScenarioInvocation.setAssociatedType(rfScenario);
						setTransientResult(sc, rfScenarioInvocation);
					}
				}
				catch(Exception ex) { userExceptionHandler(ex); }
			}
				
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case 94:
			{
				label(_t);
				_t = _retTree;
				break;
			}
			case 115:
			case 97:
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
			case 115:
			{
				arguments(_t);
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
			scenario_invocation_block(_t);
			_t = _retTree;
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case 57:
			{
				match(_t,57);
				_t = _t.getNextSibling();
				scenario_invocation_block(_t);
				_t = _retTree;
				break;
			}
			case 3:
			case 13:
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
			case 13:
			{
				match(_t,13);
				_t = _t.getNextSibling();
				scenario_invocation_block(_t);
				_t = _retTree;
				break;
			}
			case 3:
			{
				break;
			}
			default:
			{
				throw getNoViableAltException(_t);
			}
			}
			_t = __t136;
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
			if (finalCode != null) { finalCode.run(); }
		}
		_retTree = _t;
	}
	

	/**
	 * Walks a "mix" invocation: typed first, then an optional label, optional arguments, the block
	 * and an optional with block whose "it" is this invocation.
	 */
	public final void mix_scenario_invocation(AST _t) throws RecognitionException {
		
		AST mix_scenario_invocation_AST_in = (_t == ASTNULL) ? null : _t;
		AST sc = null;
		Runnable finalCode = null;
		
		try {      // for error handling
			AST __t143 = _t;
			sc = (_t == ASTNULL) ? null : _t;
			match(_t,33);
			_t = _t.getFirstChild();
			if ( inputState.guessing()==0 ) {
				try {
					if (sc != null) {
						RfNamedElement rfScenario = SemanticUtils.getPredefinedScenario(rfp, sc, fileIndex, parserPath, fileDef);
						RfField rfScenarioInvocation = getTransientResult(RfField.class, sc);
						rfScenarioInvocation.setAssociatedType(rfScenario);
						setTransientResult(sc, rfScenarioInvocation);
					}
				}
				catch(Exception ex) { userExceptionHandler(ex); }
			}
				
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case 94:
			{
				label(_t);
				_t = _retTree;
				break;
			}
			case 115:
			case 97:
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
			case 115:
			{
				arguments(_t);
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
			scenario_invocation_block(_t);
			_t = _retTree;
			// A with block may follow the block; its "it" member is bound to this invocation's
			// field.
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case 67:
			{
				with_block(_t,sc);
				_t = _retTree;
				break;
			}
			case 3:
			{
				break;
			}
			default:
			{
				throw getNoViableAltException(_t);
			}
			}
			_t = __t143;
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
			if (finalCode != null) { finalCode.run(); }
		}
		_retTree = _t;
	}
	

	/**
	 * Like mix_scenario_invocation for a 41 node but without arguments: typed first, then label,
	 * block and optional with block.
	 */
	public final void one_of_scenario_invocation(AST _t) throws RecognitionException {
		
		AST one_of_scenario_invocation_AST_in = (_t == ASTNULL) ? null : _t;
		AST sc = null;
		Runnable finalCode = null;
		
		try {      // for error handling
			AST __t152 = _t;
			sc = (_t == ASTNULL) ? null : _t;
			match(_t,41);
			_t = _t.getFirstChild();
			if ( inputState.guessing()==0 ) {
				try {
					if (sc != null) {
						RfNamedElement rfScenario = SemanticUtils.getPredefinedScenario(rfp, sc, fileIndex, parserPath, fileDef);
						RfField rfScenarioInvocation = getTransientResult(RfField.class, sc);
						rfScenarioInvocation.setAssociatedType(rfScenario);
						setTransientResult(sc, rfScenarioInvocation);
					}
				}
				catch(Exception ex) { userExceptionHandler(ex); }
			}
				
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case 94:
			{
				label(_t);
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
			scenario_invocation_block(_t);
			_t = _retTree;
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case 67:
			{
				with_block(_t,sc);
				_t = _retTree;
				break;
			}
			case 3:
			{
				break;
			}
			default:
			{
				throw getNoViableAltException(_t);
			}
			}
			_t = __t152;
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
			if (finalCode != null) { finalCode.run(); }
		}
		_retTree = _t;
	}
	

	/**
	 * Same sequence as mix_scenario_invocation for a 44 node: typed first, then label, arguments,
	 * block and optional with block.
	 */
	public final void parallel_scenario_invocation(AST _t) throws RecognitionException {
		
		AST parallel_scenario_invocation_AST_in = (_t == ASTNULL) ? null : _t;
		AST sc = null;
		Runnable finalCode = null;
		
		try {      // for error handling
			AST __t154 = _t;
			sc = (_t == ASTNULL) ? null : _t;
			match(_t,44);
			_t = _t.getFirstChild();
			if ( inputState.guessing()==0 ) {
				try {
					if (sc != null) {
						RfNamedElement rfScenario = SemanticUtils.getPredefinedScenario(rfp, sc, fileIndex, parserPath, fileDef);
						RfField rfScenarioInvocation = getTransientResult(RfField.class, sc);
						rfScenarioInvocation.setAssociatedType(rfScenario);
						setTransientResult(sc, rfScenarioInvocation);
					}
				}
				catch(Exception ex) { userExceptionHandler(ex); }
			}
				
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case 94:
			{
				label(_t);
				_t = _retTree;
				break;
			}
			case 115:
			case 97:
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
			case 115:
			{
				arguments(_t);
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
			scenario_invocation_block(_t);
			_t = _retTree;
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case 67:
			{
				with_block(_t,sc);
				_t = _retTree;
				break;
			}
			case 3:
			{
				break;
			}
			default:
			{
				throw getNoViableAltException(_t);
			}
			}
			_t = __t154;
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
			if (finalCode != null) { finalCode.run(); }
		}
		_retTree = _t;
	}
	

	/**
	 * Same sequence as mix_scenario_invocation for a 47 node: typed first, then label, arguments,
	 * block and optional with block.
	 */
	public final void repeat_scenario_invocation(AST _t) throws RecognitionException {
		
		AST repeat_scenario_invocation_AST_in = (_t == ASTNULL) ? null : _t;
		AST sc = null;
		Runnable finalCode = null;
		
		try {      // for error handling
			AST __t158 = _t;
			sc = (_t == ASTNULL) ? null : _t;
			match(_t,47);
			_t = _t.getFirstChild();
			if ( inputState.guessing()==0 ) {
				try {
					if (sc != null) {
						RfNamedElement rfScenario = SemanticUtils.getPredefinedScenario(rfp, sc, fileIndex, parserPath, fileDef);
						RfField rfScenarioInvocation = getTransientResult(RfField.class, sc);
						rfScenarioInvocation.setAssociatedType(rfScenario);
						setTransientResult(sc, rfScenarioInvocation);
					}
				}
				catch(Exception ex) { userExceptionHandler(ex); }
			}
				
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case 94:
			{
				label(_t);
				_t = _retTree;
				break;
			}
			case 115:
			case 97:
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
			case 115:
			{
				arguments(_t);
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
			scenario_invocation_block(_t);
			_t = _retTree;
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case 67:
			{
				with_block(_t,sc);
				_t = _retTree;
				break;
			}
			case 3:
			{
				break;
			}
			default:
			{
				throw getNoViableAltException(_t);
			}
			}
			_t = __t158;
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
			if (finalCode != null) { finalCode.run(); }
		}
		_retTree = _t;
	}
	

	/**
	 * Same sequence as mix_scenario_invocation for a 51 node: typed first, then label, arguments,
	 * block and optional with block.
	 */
	public final void serial_scenario_invocation(AST _t) throws RecognitionException {
		
		AST serial_scenario_invocation_AST_in = (_t == ASTNULL) ? null : _t;
		AST sc = null;
		Runnable finalCode = null;
		
		try {      // for error handling
			AST __t162 = _t;
			sc = (_t == ASTNULL) ? null : _t;
			match(_t,51);
			_t = _t.getFirstChild();
			if ( inputState.guessing()==0 ) {
				try {
					if (sc != null) {
						RfNamedElement rfScenario = SemanticUtils.getPredefinedScenario(rfp, sc, fileIndex, parserPath, fileDef);
						RfField rfScenarioInvocation = getTransientResult(RfField.class, sc);
						rfScenarioInvocation.setAssociatedType(rfScenario);
						setTransientResult(sc, rfScenarioInvocation);
					}
				}
				catch(Exception ex) { userExceptionHandler(ex); }
			}
				
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case 94:
			{
				label(_t);
				_t = _retTree;
				break;
			}
			case 115:
			case 97:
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
			case 115:
			{
				arguments(_t);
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
			scenario_invocation_block(_t);
			_t = _retTree;
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case 67:
			{
				with_block(_t,sc);
				_t = _retTree;
				break;
			}
			case 3:
			{
				break;
			}
			default:
			{
				throw getNoViableAltException(_t);
			}
			}
			_t = __t162;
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
			if (finalCode != null) { finalCode.run(); }
		}
		_retTree = _t;
	}
	

	/**
	 * Walks a "try" invocation: typed first, then an optional label, the block and an optional 13
	 * ("else") block; there are no arguments or with block.
	 */
	public final void try_scenario_invocation(AST _t) throws RecognitionException {
		
		AST try_scenario_invocation_AST_in = (_t == ASTNULL) ? null : _t;
		AST sc = null;
		Runnable finalCode = null;
		
		try {      // for error handling
			AST __t165 = _t;
			sc = (_t == ASTNULL) ? null : _t;
			match(_t,61);
			_t = _t.getFirstChild();
			if ( inputState.guessing()==0 ) {
				try {
					if (sc != null) {
						RfNamedElement rfScenario = SemanticUtils.getPredefinedScenario(rfp, sc, fileIndex, parserPath, fileDef);
						RfField rfScenarioInvocation = getTransientResult(RfField.class, sc);
						rfScenarioInvocation.setAssociatedType(rfScenario);
						setTransientResult(sc, rfScenarioInvocation);
					}
				}
				catch(Exception ex) { userExceptionHandler(ex); }
			}
				
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case 94:
			{
				label(_t);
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
			scenario_invocation_block(_t);
			_t = _retTree;
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case 13:
			{
				match(_t,13);
				_t = _t.getNextSibling();
				scenario_invocation_block(_t);
				_t = _retTree;
				break;
			}
			case 3:
			{
				break;
			}
			default:
			{
				throw getNoViableAltException(_t);
			}
			}
			_t = __t165;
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
			if (finalCode != null) { finalCode.run(); }
		}
		_retTree = _t;
	}


    /**
     * Types that can start a top-level statement, tested by statements.
     */
    public static final BitSet _tokenSet_3 = new BitSet(mk_tokenSet_3());

    /**
     * Types that can start a coverage argument, tested by cover, record and trace declarations.
     */
    public static final BitSet _tokenSet_4 = new BitSet(mk_tokenSet_4());

    /**
     * Walks an "emit" invocation: an optional label and a path walked by hierarchical_expr, which
     * resolves nothing; only after the children does the invocation's field get the predefined
     * scenario as its type.
     */
    public final void emit_scenario_invocation(AST _t) throws RecognitionException {

        Runnable finalRunnable = null;
        AST scenario = null;

        try {
            AST invocation_begin = _t;
            AST invocation = _t == ASTNULL ? null : _t;
            match(_t, 14);
            _t = _t.getFirstChild();

            if (_t == null) {
                _t = ASTNULL;
            }
            switch (_t.getType()) {
                case 90: {
                    break;
                }
                case 94: {
                    label(_t);
                    _t = _retTree;
                    break;
                }
                default: {
                    throw getNoViableAltException(_t);
                }
            }
            hierarchical_expr(_t);
            _t = _retTree;
            // continue after the invocation node itself
            _t = invocation_begin;
            _t = _t.getNextSibling();
            // The typing uses invocation, the saved node, because _t has already moved to the
            // sibling by now.
            if (inputState.guessing() == 0) {
                try {
                    if (null != invocation) {
                        final RfNamedElement rfScenario = SemanticUtils.getPredefinedScenario(rfp, invocation, fileIndex, parserPath, fileDef);

                        final RfField rfScenarioInvocation = getTransientResult(RfField.class, invocation);

                        rfScenarioInvocation.setAssociatedType(rfScenario);

                        setTransientResult(invocation, rfScenarioInvocation);
                    }
                } catch (Exception ex) {
                    this.userExceptionHandler(ex);
                }
            }
        } catch (RecognitionException ex) {
            if (inputState.guessing() != 0) {
                throw ex;
            }
            reportError(ex);
            if (_t != null) {
                _t = _t.getNextSibling();
            }
        } finally {
            if (finalRunnable != null) {
                finalRunnable.run();
            }
        }

        _retTree = _t;
    }

    /**
     * Walks a dotted path under a 90 node with the same shape as hierarchical_expr_2 but resolves
     * nothing and returns nothing; steps are walked by hierarchical_expr_element.
     */
    public final void hierarchical_expr(AST _t) throws RecognitionException {

        Runnable finalRunnable = null;

        try {
            AST hierarchical_expr_begin = _t;
            match(_t, 90);
            _t = _t.getFirstChild();

            if (_t == null) {
                _t = ASTNULL;
            }
            switch (_t.getType()) {
                case 3:
                case 140: {
                    break;
                }
                case 29:
                case 89:
                case 95:
                case 144: {

                    hierarchical_expr_element(_t);
                    _t = _retTree;
                    break;
                }
                default: {
                    throw getNoViableAltException(_t);
                }
            }

            while (true) {

                if (_t == null) {
                    _t = ASTNULL;
                }
                if (_t.getType() == 140) {
                    match(_t, 140);
                    _t = _t.getNextSibling();

                    hierarchical_expr_element(_t);
                    _t = _retTree;
                } else {
                    // A child that is not "." ends the path, and the walk resumes at the path
                    // node's sibling.
                    _t = hierarchical_expr_begin;
                    _t = _t.getNextSibling();
                    break;
                }
            }
        } catch (RecognitionException ex) {
            if (inputState.guessing() != 0) {
                throw ex;
            }
            reportError(ex);
            if (_t != null) {
                _t = _t.getNextSibling();
            }
        } finally {
            if (finalRunnable != null) {
                finalRunnable.run();
            }
        }
        _retTree = _t;
    }

    /**
     * Walks a "wait" invocation: an optional label and a qualified event, then the field stored on
     * the invocation node is typed with the predefined scenario.
     */
    public final void wait_scenario_invocation(AST _t) throws RecognitionException {

        Runnable finalRunnable = null;
        AST scenario = null;

        try {
            AST invocation_begin = _t;
            AST invocation = _t == ASTNULL ? null : _t;
            match(_t, 65);
            _t = _t.getFirstChild();

            if (_t == null) {
                _t = ASTNULL;
            }
            switch (_t.getType()) {
                case 91: {
                    break;
                }
                case 94: {
                    label(_t);
                    _t = _retTree;
                    break;
                }
                default: {
                    throw getNoViableAltException(_t);
                }
            }
            qualified_event(_t);
            _t = _retTree;
            _t = invocation_begin;
            _t = _t.getNextSibling();
            if (inputState.guessing() == 0) {
                try {
                    if (null != invocation) {
                        final RfNamedElement rfScenario = SemanticUtils.getPredefinedScenario(rfp, invocation, fileIndex, parserPath, fileDef);

                        final RfField rfScenarioInvocation = getTransientResult(RfField.class, invocation);

                        rfScenarioInvocation.setAssociatedType(rfScenario);

                        setTransientResult(invocation, rfScenarioInvocation);
                    }
                } catch (Exception ex) {
                    this.userExceptionHandler(ex);
                }
            }
        } catch (RecognitionException ex) {
            if (inputState.guessing() != 0) {
                throw ex;
            }
            reportError(ex);
            if (_t != null) {
                _t = _t.getNextSibling();
            }
        } finally {
            if (finalRunnable != null) {
                finalRunnable.run();
            }
        }

        _retTree = _t;
    }

    /**
     * Walks a "call" invocation like emit_scenario_invocation: an optional label and a path that
     * is not resolved, then the predefined scenario typing.
     */
    public final void call_scenario_invocation(AST _t) throws RecognitionException {

        Runnable finalRunnable = null;
        AST scenario = null;

        try {
            AST invocation_begin = _t;
            AST invocation = _t == ASTNULL ? null : _t;
            match(_t, 7);
            _t = _t.getFirstChild();

            if (_t == null) {
                _t = ASTNULL;
            }
            switch (_t.getType()) {
                case 90: {
                    break;
                }
                case 94: {
                    label(_t);
                    _t = _retTree;
                    break;
                }
                default: {
                    throw getNoViableAltException(_t);
                }
            }
            hierarchical_expr(_t);
            _t = _retTree;
            _t = invocation_begin;
            _t = _t.getNextSibling();
            if (inputState.guessing() == 0) {
                try {
                    if (null != invocation) {
                        final RfNamedElement rfScenario = SemanticUtils.getPredefinedScenario(rfp, invocation, fileIndex, parserPath, fileDef);

                        final RfField rfScenarioInvocation = getTransientResult(RfField.class, invocation);

                        rfScenarioInvocation.setAssociatedType(rfScenario);

                        setTransientResult(invocation, rfScenarioInvocation);
                    }
                } catch (Exception ex) {
                    this.userExceptionHandler(ex);
                }
            }
        } catch (RecognitionException ex) {
            if (inputState.guessing() != 0) {
                throw ex;
            }
            reportError(ex);
            if (_t != null) {
                _t = _t.getNextSibling();
            }
        } finally {
            if (finalRunnable != null) {
                finalRunnable.run();
            }
        }

        _retTree = _t;
    }

    /**
     * Walks an "in" modifier: an optional label, a path, then a required with block bound to this
     * invocation. The field is typed with the predefined modifier found by the node's text after
     * the with block has been walked and its "it" bound.
     */
    public final void in_modifier_invocation(AST _t) throws RecognitionException {

        Runnable finalRunnable = null;
        AST scenario = null;

        try {
            AST invocation_begin = _t;
            AST invocation = _t == ASTNULL ? null : _t;
            match(_t, 27);
            _t = _t.getFirstChild();

            if (_t == null) {
                _t = ASTNULL;
            }
            switch (_t.getType()) {
                case 90: {
                    break;
                }
                case 94: {
                    label(_t);
                    _t = _retTree;
                    break;
                }
                default: {
                    throw getNoViableAltException(_t);
                }
            }
            hierarchical_expr(_t);
            _t = _retTree;
            with_block(_t, invocation);
            _t = _retTree;
            _t = invocation_begin;
            _t = _t.getNextSibling();
            if (inputState.guessing() == 0) {
                try {
                    if (null != invocation) {
                        // The predefined modifier is found by the keyword text of the node, while
                        // the predefined scenarios are found by SemanticUtils from the node
                        // itself.
                        final RfNamedElement rfModifier = rfp.getPredefinedModifier(invocation.getText());

                        final RfField rfModifierInvocation = getTransientResult(RfField.class, invocation);

                        rfModifierInvocation.setAssociatedType(rfModifier);

                        setTransientResult(invocation, rfModifierInvocation);
                    }
                } catch (Exception ex) {
                    this.userExceptionHandler(ex);
                }
            }
        } catch (RecognitionException ex) {
            if (inputState.guessing() != 0) {
                throw ex;
            }
            reportError(ex);
            if (_t != null) {
                _t = _t.getNextSibling();
            }
        } finally {
            if (finalRunnable != null) {
                finalRunnable.run();
            }
        }

        _retTree = _t;
    }

    /**
     * Walks an "on" modifier: an optional label, a qualified event and an invocation block, then
     * types the field with the predefined modifier named by the node's text.
     */
    public final void on_modifier_invocation(AST _t) throws RecognitionException {

        Runnable finalRunnable = null;
        AST scenario = null;

        try {
            AST invocation_begin = _t;
            AST invocation = _t == ASTNULL ? null : _t;
            match(_t, 40);
            _t = _t.getFirstChild();

            if (_t == null) {
                _t = ASTNULL;
            }
            switch (_t.getType()) {
                case 91: {
                    break;
                }
                case 94: {
                    label(_t);
                    _t = _retTree;
                    break;
                }
                default: {
                    throw getNoViableAltException(_t);
                }
            }
            qualified_event(_t);
            _t = _retTree;
            scenario_invocation_block(_t);
            _t = _retTree;
            _t = invocation_begin;
            _t = _t.getNextSibling();
            if (inputState.guessing() == 0) {
                try {
                    if (null != invocation) {
                        final RfNamedElement rfModifier = rfp.getPredefinedModifier(invocation.getText());

                        final RfField rfModifierInvocation = getTransientResult(RfField.class, invocation);

                        rfModifierInvocation.setAssociatedType(rfModifier);

                        setTransientResult(invocation, rfModifierInvocation);
                    }
                } catch (Exception ex) {
                    this.userExceptionHandler(ex);
                }
            }
        } catch (RecognitionException ex) {
            if (inputState.guessing() != 0) {
                throw ex;
            }
            reportError(ex);
            if (_t != null) {
                _t = _t.getNextSibling();
            }
        } finally {
            if (finalRunnable != null) {
                finalRunnable.run();
            }
        }

        _retTree = _t;
    }

    /**
     * Walks an "until" modifier: an optional label and a qualified event, then types the field
     * like on_modifier_invocation.
     */
    public final void until_modifier_invocation(AST _t) throws RecognitionException {

        Runnable finalRunnable = null;
        AST scenario = null;

        try {
            AST invocation_begin = _t;
            AST invocation = _t == ASTNULL ? null : _t;
            match(_t, 64);
            _t = _t.getFirstChild();

            if (_t == null) {
                _t = ASTNULL;
            }
            switch (_t.getType()) {
                case 91: {
                    break;
                }
                case 94: {
                    label(_t);
                    _t = _retTree;
                    break;
                }
                default: {
                    throw getNoViableAltException(_t);
                }
            }
            qualified_event(_t);
            _t = _retTree;
            _t = invocation_begin;
            _t = _t.getNextSibling();
            if (inputState.guessing() == 0) {
                try {
                    if (null != invocation) {
                        final RfNamedElement rfModifier = rfp.getPredefinedModifier(invocation.getText());

                        final RfField rfModifierInvocation = getTransientResult(RfField.class, invocation);

                        rfModifierInvocation.setAssociatedType(rfModifier);

                        setTransientResult(invocation, rfModifierInvocation);
                    }
                } catch (Exception ex) {
                    this.userExceptionHandler(ex);
                }
            }
        } catch (RecognitionException ex) {
            if (inputState.guessing() != 0) {
                throw ex;
            }
            reportError(ex);
            if (_t != null) {
                _t = _t.getNextSibling();
            }
        } finally {
            if (finalRunnable != null) {
                finalRunnable.run();
            }
        }

        _retTree = _t;
    }

    /**
     * Walks a 76 node, dispatching its children in order through statement while their types are
     * in _tokenSet_3, then resumes at the node's sibling; zero statements are allowed.
     */
    public final void statements(AST _t) throws RecognitionException {

        Runnable finalRunnable = null;

        try {
            AST statements_begin = _t;
            match(_t, 76);
            _t = _t.getFirstChild();

            while (true) {

                if (_t == null) {
                    _t = ASTNULL;
                }
                if ((_tokenSet_3.member(_t.getType()))) {
                    statement(_t);
                    _t = _retTree;
                } else {
                    _t = statements_begin;
                    _t = _t.getNextSibling();
                    break;
                }
            }
        } catch (RecognitionException ex) {
            if (inputState.guessing() != 0) {
                throw ex;
            }
            reportError(ex);
            if (_t != null) {
                _t = _t.getNextSibling();
            }
        } finally {
            if (finalRunnable != null) {
                finalRunnable.run();
            }
        }
        _retTree = _t;
    }

    /**
     * Dispatches one top-level statement by node type. Types 34 and 50 go to modifier_statement
     * and scenario_statement here, while inside a member block struct_member sends the same types
     * to their member forms.
     */
    public final void statement(AST _t) throws RecognitionException {

        Runnable finalRunnable = null;

        try {
            if (_t == null) {
                _t = ASTNULL;
            }
            switch (_t.getType()) {
                case 4: {

                    actor_statement(_t);
                    _t = _retTree;
                    break;
                }
                case 153: {

                    import_statement(_t);
                    _t = _retTree;
                    break;
                }
                case 58: {

                    enum_type_statement(_t);
                    _t = _retTree;
                    break;
                }
                case 50: {

                    scenario_statement(_t);
                    _t = _retTree;
                    break;
                }
                case 54: {

                    struct_statement(_t);
                    _t = _retTree;
                    break;
                }
                case 34: {

                    modifier_statement(_t);
                    _t = _retTree;
                    break;
                }
                case 79: {

                    extend_enum_statement(_t);
                    _t = _retTree;
                    break;
                }
                case 80: {

                    extend_struct_statement(_t);
                    _t = _retTree;
                    break;
                }
                case 81: {

                    extend_scenario_statement(_t);
                    _t = _retTree;
                    break;
                }
                // A 70 (E_CODE) node is consumed with no action.
                case 70: {
                    match(_t, 70);
                    _t = _t.getNextSibling();
                    break;
                }
                default: {
                    throw getNoViableAltException(_t);
                }
            }
        } catch (RecognitionException ex) {
            if (inputState.guessing() != 0) {
                throw ex;
            }
            reportError(ex);
            if (_t != null) {
                _t = _t.getNextSibling();
            }
        } finally {
            if (finalRunnable != null) {
                finalRunnable.run();
            }
        }
        _retTree = _t;
    }

    /**
     * Walks a 153 import node whose single child is a 154 (FILE_PATH) node; the import is passed
     * over without any lookup.
     */
    public final void import_statement(AST _t) throws RecognitionException {

        Runnable finalRunnable = null;

        try {
            AST import_statement_begin = _t;
            match(_t, 153);
            _t = _t.getFirstChild();

            AST import_statement_end = _t;
            match(_t, 154);
            _t = _t.getNextSibling();

            _t = import_statement_begin;
            _t = _t.getNextSibling();
        } catch (RecognitionException ex) {
            if (inputState.guessing() != 0) {
                throw ex;
            }
            reportError(ex);
            if (_t != null) {
                _t = _t.getNextSibling();
            }
        } finally {
            if (finalRunnable != null) {
                finalRunnable.run();
            }
        }
        _retTree = _t;
    }

    /**
     * Dispatches one member of a member block by node type. An 80 node is an extend struct nested
     * inside the block; 45 ("pass") and 70 are consumed with no action.
     */
    public final void struct_member(AST _t) throws RecognitionException {

        Runnable finalRunnable = null;

        try {
            if (_t == null) {
                _t = ASTNULL;
            }
            switch (_t.getType()) {
                case 23:
                case 30: {

                    constraint_declaration(_t);
                    _t = _retTree;
                    break;
                }
                case 80: {

                    extend_struct_statement(_t);
                    _t = _retTree;
                    break;
                }
                case 34: {

                    modifier_struct_member(_t);
                    _t = _retTree;
                    break;
                }
                case 27:
                case 40:
                case 64:
                case 100: {

                    modifier_invocation(_t);
                    _t = _retTree;
                    break;
                }
                case 9: {

                    external_method_declaration(_t);
                    _t = _retTree;
                    break;
                }
                case 70: {
                    match(_t, 70);
                    _t = _t.getNextSibling();
                    break;
                }
                case 45: {
                    match(_t, 45);
                    _t = _t.getNextSibling();
                    break;
                }
                case 48: {

                    record_declaration(_t);
                    _t = _retTree;
                    break;
                }
                case 19: {

                    event_declaration(_t);
                    _t = _retTree;
                    break;
                }
                case 98: {

                    field_declaration(_t);
                    _t = _retTree;
                    break;
                }
                case 59: {

                    trace_declaration(_t);
                    _t = _retTree;
                    break;
                }
                case 12: {

                    do_declaration(_t);
                    _t = _retTree;
                    break;
                }
                case 8: {

                    cover_declaration(_t);
                    _t = _retTree;
                    break;
                }
                case 52: {

                    set_struct_statement(_t);
                    _t = _retTree;
                    break;
                }
                case 50: {

                    scenario_struct_member(_t);
                    _t = _retTree;
                    break;
                }
                default: {
                    throw getNoViableAltException(_t);
                }
            }
        } catch (RecognitionException ex) {
            if (inputState.guessing() != 0) {
                throw ex;
            }
            reportError(ex);
            if (_t != null) {
                _t = _t.getNextSibling();
            }
        } finally {
            if (finalRunnable != null) {
                finalRunnable.run();
            }
        }
        _retTree = _t;
    }

    /**
     * Walks a 30 ("keep") constraint, with an optional 10 ("default") or 53 ("soft") marker before
     * its expression, or a 23 ("for") constraint handled by for_modifier_invocation.
     */
    public final void constraint_declaration(AST _t) throws RecognitionException {

        Runnable finalRunnable = null;

        try {
            if (_t == null) {
                _t = ASTNULL;
            }
            switch (_t.getType()) {
                case 30: {

                    AST constraint_declaration_begin = _t;
                    match(_t, 30);
                    _t = _t.getFirstChild();

                    if (_t == null) {
                        _t = ASTNULL;
                    }
                    switch (_t.getType()) {
                        // The marker is optional; the listed types after it are those that can
                        // start the expression directly.
                        case 10: {
                            match(_t, 10);
                            _t = _t.getNextSibling();
                            break;
                        }
                        case 53: {
                            match(_t, 53);
                            _t = _t.getNextSibling();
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
                        case 152: {
                            break;
                        }
                        default: {
                            throw getNoViableAltException(_t);
                        }
                    }
                    expression(_t);
                    _t = _retTree;

                    _t = constraint_declaration_begin;
                    _t = _t.getNextSibling();
                    break;
                }
                case 23: {

                    for_modifier_invocation(_t);
                    _t = _retTree;
                    break;
                }
                default: {
                    throw getNoViableAltException(_t);
                }
            }
        } catch (RecognitionException ex) {
            if (inputState.guessing() != 0) {
                throw ex;
            }
            reportError(ex);
            if (_t != null) {
                _t = _t.getNextSibling();
            }
        } finally {
            if (finalRunnable != null) {
                finalRunnable.run();
            }
        }
        _retTree = _t;
    }

    /**
     * Walks an 8 node with zero or more coverage arguments of types in _tokenSet_4; record and
     * trace declarations take the same arguments.
     */
    public final void cover_declaration(AST _t) throws RecognitionException {

        Runnable finalRunnable = null;

        try {
            AST cover_declaration_begin = _t;
            match(_t, 8);
            _t = _t.getFirstChild();

            while (true) {

                if (_t == null) {
                    _t = ASTNULL;
                }
                if ((_tokenSet_4.member(_t.getType()))) {
                    cover_argument(_t);
                    _t = _retTree;
                } else {
                    _t = cover_declaration_begin;
                    _t = _t.getNextSibling();
                    break;
                }
            }

        } catch (RecognitionException ex) {
            if (inputState.guessing() != 0) {
                throw ex;
            }
            reportError(ex);
            if (_t != null) {
                _t = _t.getNextSibling();
            }
        } finally {
            if (finalRunnable != null) {
                finalRunnable.run();
            }
        }
        _retTree = _t;
    }

    /**
     * Same argument loop as cover_declaration for a 48 node.
     */
    public final void record_declaration(AST _t) throws RecognitionException {

        Runnable finalRunnable = null;

        try {
            AST record_declaration_begin = _t;
            match(_t, 48);
            _t = _t.getFirstChild();

            while (true) {

                if (_t == null) {
                    _t = ASTNULL;
                }
                if ((_tokenSet_4.member(_t.getType()))) {
                    cover_argument(_t);
                    _t = _retTree;
                } else {
                    _t = record_declaration_begin;
                    _t = _t.getNextSibling();
                    break;
                }
            }

        } catch (RecognitionException ex) {
            if (inputState.guessing() != 0) {
                throw ex;
            }
            reportError(ex);
            if (_t != null) {
                _t = _t.getNextSibling();
            }
        } finally {
            if (finalRunnable != null) {
                finalRunnable.run();
            }
        }
        _retTree = _t;
    }

    /**
     * Same argument loop as cover_declaration for a 59 node.
     */
    public final void trace_declaration(AST _t) throws RecognitionException {

        Runnable finalRunnable = null;

        try {
            AST trace_declaration_begin = _t;
            match(_t, 59);
            _t = _t.getFirstChild();

            while (true) {

                if (_t == null) {
                    _t = ASTNULL;
                }
                if ((_tokenSet_4.member(_t.getType()))) {
                    cover_argument(_t);
                    _t = _retTree;
                } else {
                    _t = trace_declaration_begin;
                    _t = _t.getNextSibling();
                    break;
                }
            }

        } catch (RecognitionException ex) {
            if (inputState.guessing() != 0) {
                throw ex;
            }
            reportError(ex);
            if (_t != null) {
                _t = _t.getNextSibling();
            }
        } finally {
            if (finalRunnable != null) {
                finalRunnable.run();
            }
        }
        _retTree = _t;
    }

    /**
     * Walks a 52 node: a name and an expression, without resolving the name.
     */
    public final void set_struct_statement(AST _t) throws RecognitionException {

        Runnable finalRunnable = null;

        try {
            AST set_struct_statement_begin = _t;
            match(_t, 52);
            _t = _t.getFirstChild();
            identifier(_t);
            _t = _retTree;
            expression(_t);
            _t = _retTree;

            _t = set_struct_statement_begin;
            _t = _t.getNextSibling();
        } catch (RecognitionException ex) {
            if (inputState.guessing() != 0) {
                throw ex;
            }
            reportError(ex);
            if (_t != null) {
                _t = _t.getNextSibling();
            }
        } finally {
            if (finalRunnable != null) {
                finalRunnable.run();
            }
        }
        _retTree = _t;
    }


	/**
	 * Walks a 12 node holding exactly one invocation, which scenario_invocation dispatches and
	 * types.
	 */
	public final void do_declaration(AST _t) throws RecognitionException {
		
		AST do_declaration_AST_in = (_t == ASTNULL) ? null : (AST)_t;
		Runnable finalRunnable = null;
		
		try {      // for error handling
			AST __t234 = _t;
			match(_t,12); // "do"
			_t = _t.getFirstChild();
			scenario_invocation(_t);
			_t = _retTree;
			_t = __t234;
			_t = _t.getNextSibling();
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()==0) {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
			} else {
				throw ex;
			}
		}
		finally {
			if (finalRunnable != null) {
				finalRunnable.run();
			}
		}
		_retTree = _t;
	}

	/**
	 * Dispatches a modifier use: the user-written form takes the path-resolving route, while the
	 * keyword forms are typed with predefined modifiers.
	 */
	public final void modifier_invocation(AST _t) throws RecognitionException {
		
		AST modifier_invocation_AST_in = (_t == ASTNULL) ? null : (AST)_t;
		Runnable finalRunnable = null;
		
		try {      // for error handling
			{
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case 100: // USER_MODIFIER_INVOCATION
			{
				user_modifier_invocation(_t);
				_t = _retTree;
				break;
			}
			case 40: // "on"
			{
				on_modifier_invocation(_t);
				_t = _retTree;
				break;
			}
			case 27: // "in"
			{
				in_modifier_invocation(_t);
				_t = _retTree;
				break;
			}
			case 64: // "until"
			{
				until_modifier_invocation(_t);
				_t = _retTree;
				break;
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
		}
		finally {
			if (finalRunnable != null) {
				finalRunnable.run();
			}
		}
		_retTree = _t;
	}

	/**
	 * Walks a "for" constraint: a name, a path that is walked but not resolved, then any number of
	 * nested keep or for constraints, walked recursively through constraint_declaration.
	 */
	public final void for_modifier_invocation(AST _t) throws RecognitionException {
		
		AST for_modifier_invocation_AST_in = (_t == ASTNULL) ? null : (AST)_t;
		Runnable finalRunnable = null;
		
		try {      // for error handling
			AST __t289 = _t;
			match(_t,23); // "for"
			_t = _t.getFirstChild();
			identifier(_t);
			_t = _retTree;
			hierarchical_expr(_t);
			_t = _retTree;
			{
			_loop291:
			do {
				if (_t==null) _t=ASTNULL;
				// "for" or "keep"
				if ((_t.getType()==23||_t.getType()==30)) {
					constraint_declaration(_t);
					_t = _retTree;
				}
				else {
					break _loop291;
				}
				
			} while (true);
			}
			_t = __t289;
			_t = _t.getNextSibling();
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()==0) {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
			} else {
				throw ex;
			}
		}
		finally {
			if (finalRunnable != null) {
				finalRunnable.run();
			}
		}
		_retTree = _t;
	}

	/**
	 * Walks one coverage argument; each form is a keyword node with its own children, and only the
	 * shapes are checked, with no lookups.
	 */
	public final void cover_argument(AST _t) throws RecognitionException {
		
		AST cover_argument_AST_in = (_t == ASTNULL) ? null : (AST)_t;
		Runnable finalRunnable = null;
		
		try {      // for error handling
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case 6: // "buckets"
			{
				AST __t226 = _t;
				match(_t,6);
				_t = _t.getFirstChild();
				{
				// buckets needs at least one range or list.
				int _cnt229=0;
				_loop229:
				do {
					if (_t==null) _t=ASTNULL;
					if ((_t.getType()==85||_t.getType()==88)) {
						range_expr(_t);
						_t = _retTree;
					}
					else {
						if ( _cnt229>=1 ) { break _loop229; } else {throw getNoViableAltException(_t);}
					}
					_cnt229++;
				} while (true);
				}
				_t = __t226;
				_t = _t.getNextSibling();
				break;
			}
			case 11: // "disable"
			{
				AST __t223 = _t;
				match(_t,11);
				_t = _t.getFirstChild();
				{
				if (_t==null) _t=ASTNULL;
				switch ( _t.getType()) {
				case 21: // "false"
				{
					match(_t,21);
					_t = _t.getNextSibling();
					break;
				}
				case 60: // "true"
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
				}
				_t = __t223;
				_t = _t.getNextSibling();
				break;
			}
			case 15: // "exp"
			{
				AST __t224 = _t;
				match(_t,15);
				_t = _t.getFirstChild();
				expression(_t);
				_t = _retTree;
				_t = __t224;
				_t = _t.getNextSibling();
				break;
			}
			case 19: // "event"
			{
				AST __t225 = _t;
				match(_t,19);
				_t = _t.getFirstChild();
				identifier(_t);
				_t = _retTree;
				_t = __t225;
				_t = _t.getNextSibling();
				break;
			}
			case 20: // "every"
			{
				AST __t227 = _t;
				match(_t,20);
				_t = _t.getFirstChild();
				expression(_t);
				_t = _retTree;
				_t = __t227;
				_t = _t.getNextSibling();
				break;
			}
			case 25: // "ignore"
			{
				AST __t228 = _t;
				match(_t,25);
				_t = _t.getFirstChild();
				expression(_t);
				_t = _retTree;
				_t = __t228;
				_t = _t.getNextSibling();
				break;
			}
			// items may list zero names.
			case 28: // "items"
			{
				AST __t229 = _t;
				match(_t,28);
				_t = _t.getFirstChild();
				{
				_loop230:
				do {
					if (_t==null) _t=ASTNULL;
					if ((_t.getType()==144)) {
						identifier(_t);
						_t = _retTree;
					}
					else {
						break _loop230;
					}
				} while (true);
				}
				_t = __t229;
				_t = _t.getNextSibling();
				break;
			}
			case 36: // "name"
			{
				AST __t230 = _t;
				match(_t,36);
				_t = _t.getFirstChild();
				identifier(_t);
				_t = _retTree;
				_t = __t230;
				_t = _t.getNextSibling();
				break;
			}
			case 43: // "override"
			{
				AST __t231 = _t;
				match(_t,43);
				_t = _t.getFirstChild();
				identifier(_t);
				_t = _retTree;
				_t = __t231;
				_t = _t.getNextSibling();
				break;
			}
			case 46: // "range"
			{
				AST __t232 = _t;
				match(_t,46);
				_t = _t.getFirstChild();
				{
				// range needs at least one range or list, each optionally followed by a 77 unit
				// node.
				int _cnt216=0;
				_loop216:
				do {
					if (_t==null) _t=ASTNULL;
					if ((_t.getType()==85||_t.getType()==88)) {
						range_expr(_t);
						_t = _retTree;
						{
						if (_t==null) _t=ASTNULL;
						switch ( _t.getType()) {
						case 3:
						case 85:
						case 88:
						{
							break;
						}
						case 77: // UNIT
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
					}
					else {
						if ( _cnt216>=1 ) { break _loop216; } else {throw getNoViableAltException(_t);}
					}
					_cnt216++;
				} while (true);
				}
				_t = __t232;
				_t = _t.getNextSibling();
				break;
			}
			case 55: // "text"
			{
				AST __t233 = _t;
				match(_t,55);
				_t = _t.getFirstChild();
				string(_t);
				_t = _retTree;
				_t = __t233;
				_t = _t.getNextSibling();
				break;
			}
			case 56: // "title"
			{
				AST __t235 = _t;
				match(_t,56);
				_t = _t.getFirstChild();
				string(_t);
				_t = _retTree;
				_t = __t235;
				_t = _t.getNextSibling();
				break;
			}
			case 63: // "unit"
			{
				AST __t236 = _t;
				match(_t,63);
				_t = _t.getFirstChild();
				identifier(_t);
				_t = _retTree;
				_t = __t236;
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
		}
		finally {
			if (finalRunnable != null) {
				finalRunnable.run();
			}
		}
		_retTree = _t;
	}

	/** Walks the interpolated parts of a string followed by its closing part. */
	public final void string(AST _t) throws RecognitionException {
		
		AST string_AST_in = (_t == ASTNULL) ? null : (AST)_t;
		Runnable finalRunnable = null;
		
		try {      // for error handling
			{
			// For a string with two embedded expressions the children are STRING_PART, expression,
			// STRING_PART, expression, STRING_END; a plain string has only the STRING_END node.
			_loop353:
			do {
				if (_t==null) _t=ASTNULL;
				if ((_t.getType()==74)) { // STRING_PART
					match(_t,74);
					_t = _t.getNextSibling();
					expression(_t);
					_t = _retTree;
				}
				else {
					break _loop353;
				}
				
			} while (true);
			}
			match(_t,75); // STRING_END
			_t = _t.getNextSibling();
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()==0) {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
			} else {
				throw ex;
			}
		}
		finally {
			if (finalRunnable != null) {
				finalRunnable.run();
			}
		}
		_retTree = _t;
	}

	/**
	 * Dispatches one invocation by node type; 45 and 70 are consumed with no action, and the other
	 * forms go to rules that type the invocation's field.
	 */
	public final void scenario_invocation(AST _t) throws RecognitionException {
		
		AST scenario_invocation_AST_in = (_t == ASTNULL) ? null : (AST)_t;
		Runnable finalRunnable = null;
		
		try {      // for error handling
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case 99: // USER_SCENARIO_INVOCATION
			{
				user_scenario_invocation(_t);
				_t = _retTree;
				break;
			}
			case 65: // "wait"
			{
				wait_scenario_invocation(_t);
				_t = _retTree;
				break;
			}
			case 45: // "pass"
			{
				match(_t,45);
				_t = _t.getNextSibling();
				break;
			}
			case 70: // E_CODE
			{
				match(_t,70);
				_t = _t.getNextSibling();
				break;
			}
			case 41: // "one_of"
			{
				one_of_scenario_invocation(_t);
				_t = _retTree;
				break;
			}
			case 33: // "mix"
			{
				mix_scenario_invocation(_t);
				_t = _retTree;
				break;
			}
			case 47: // "repeat"
			{
				repeat_scenario_invocation(_t);
				_t = _retTree;
				break;
			}
			case 44: // "parallel"
			{
				parallel_scenario_invocation(_t);
				_t = _retTree;
				break;
			}
			case 51: // "serial"
			{
				serial_scenario_invocation(_t);
				_t = _retTree;
				break;
			}
			case 32: // "match"
			{
				match_scenario_invocation(_t);
				_t = _retTree;
				break;
			}
			case 35: // "multi_match"
			{
				multi_match_scenario_invocation(_t);
				_t = _retTree;
				break;
			}
			case 22: // "first_of"
			{
				first_of_scenario_invocation(_t);
				_t = _retTree;
				break;
			}
			case 24: // "if"
			{
				if_scenario_invocation(_t);
				_t = _retTree;
				break;
			}
			case 7: // "call"
			{
				call_scenario_invocation(_t);
				_t = _retTree;
				break;
			}
			case 14: // "emit"
			{
				emit_scenario_invocation(_t);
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
		}
		finally {
			if (finalRunnable != null) {
				finalRunnable.run();
			}
		}
		_retTree = _t;
	}

	/**
	 * Walks one path step with the same four shapes as hierarchical_expr_element_2 but without
	 * lookups; data_type inside a cast or "is" step still resolves its type and stores it on the
	 * type node.
	 */
	public final void hierarchical_expr_element(AST _t) throws RecognitionException {
		
		AST hierarchical_expr_element_AST_in = (_t == ASTNULL) ? null : (AST)_t;
		Runnable finalRunnable = null;
		
		try {      // for error handling
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case 144: // ID
			{
				identifier(_t);
				_t = _retTree;
				{
				if (_t==null) _t=ASTNULL;
				switch ( _t.getType()) {
				case 115: // "("
				{
					arguments(_t);
					_t = _retTree;
					break;
				}
				case 3:
				case 85:
				case 88:
				case 140:
				{
					break;
				}
				default:
				{
					throw getNoViableAltException(_t);
				}
				}
				}
				{
				_loop253:
				do {
					if (_t==null) _t=ASTNULL;
					if (((_t.getType()==85||_t.getType()==88))) {
						range_expr(_t);
						_t = _retTree;
					}
					else {
						break _loop253;
					}
					
				} while (true);
				}
				break;
			}
			case 95: // LABEL_PATH_EXPR
			{
				AST __t254 = _t;
				match(_t,95);
				_t = _t.getFirstChild();
				label_path_expr(_t);
				_t = _retTree;
				_t = __t254;
				_t = _t.getNextSibling();
				break;
			}
			case 89: // CAST_OPERATOR
			{
				AST __t255 = _t;
				match(_t,89);
				_t = _t.getFirstChild();
				data_type(_t);
				_t = _retTree;
				_t = __t255;
				_t = _t.getNextSibling();
				break;
			}
			case 29: // "is"
			{
				match(_t,29);
				_t = _t.getNextSibling();
				data_type(_t);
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
		}
		finally {
			if (finalRunnable != null) {
				finalRunnable.run();
			}
		}
		_retTree = _t;
	}

	/**
	 * Walks a label path's segments, each an identifier with an optional number, separated by "."
	 * nodes, without lookups.
	 */
	public final void label_path_expr(AST _t) throws RecognitionException {
		
		AST label_path_expr_AST_in = (_t == ASTNULL) ? null : (AST)_t;
		Runnable finalRunnable = null;
		
		try {      // for error handling
			identifier(_t);
			_t = _retTree;
			{
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case 3:
			case 140:
			{
				break;
			}
			case 152: // NUMBER
			{
				number(_t);
				_t = _retTree;
				break;
			}
			default:
			{
				throw getNoViableAltException(_t);
			}
			}
			}
			{
			_loop259:
			do {
				if (_t==null) _t=ASTNULL;
				if ((_t.getType()==140)) { // "."
					match(_t,140);
					_t = _t.getNextSibling();
					identifier(_t);
					_t = _retTree;
					{
					if (_t==null) _t=ASTNULL;
					switch ( _t.getType()) {
					case 3:
					case 140:
					{
						break;
					}
					case 152: // NUMBER
					{
						number(_t);
						_t = _retTree;
						break;
					}
					default:
					{
						throw getNoViableAltException(_t);
					}
					}
					}
				}
				else {
					break _loop259;
				}
				
			} while (true);
			}
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()==0) {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
			} else {
				throw ex;
			}
		}
		finally {
			if (finalRunnable != null) {
				finalRunnable.run();
			}
		}
		_retTree = _t;
	}

	/**
	 * Walks one 102 argument: an optional "name :" prefix, with an optional "default" or "soft"
	 * marker after the colon, then the value expression.
	 */
	public final void argument(AST _t) throws RecognitionException {
		
		AST argument_AST_in = (_t == ASTNULL) ? null : (AST)_t;
		Runnable finalRunnable = null;
		
		try {      // for error handling
			AST __t296 = _t;
			match(_t,102); // ARGUMENT
			_t = _t.getFirstChild();
			{
			boolean synPredMatched298 = false;
			if (_t==null) _t=ASTNULL;
			// look ahead for a "name :" prefix
			if (((_t.getType()==90))) { // HIERARCHICAL_EXPR
				// Where the predicate started; _t is put back here afterwards whether it matched
				// or not.
				AST __t298 = _t;
				synPredMatched298 = true;
				// Raising the guessing level turns off the semantic actions and makes the rules
				// rethrow instead of recovering, so a failed match reaches the catch below.
				inputState.incGuessing();
				try {
					{
					hierarchical_expr(_t);
					_t = _retTree;
					match(_t,129);
					_t = _t.getNextSibling();
					}
				}
				catch (RecognitionException pe) {
					// A path not followed by ":" makes the predicate false, and the path is then
					// walked as part of the value expression instead.
					synPredMatched298 = false;
				}
				_t = __t298;
				inputState.decGuessing(synPredMatched298);
			}
			// The predicate passed, so the same nodes are walked again for real, this time with
			// actions on.
			if ( synPredMatched298 ) {
				hierarchical_expr(_t);
				_t = _retTree;
				match(_t,129); // ":"
				_t = _t.getNextSibling();
				{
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
				case 10: // "default"
				{
					match(_t,10);
					_t = _t.getNextSibling();
					break;
				}
				case 53: // "soft"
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
			}
			else if (!(_tokenSet_5.member(_t.getType()))) {
				// Without a name prefix the first child must be able to start an expression, as
				// tested against _tokenSet_5; otherwise the argument is malformed.
				throw getNoViableAltException(_t);
			}
			
			}
			expression(_t);
			_t = _retTree;
			_t = __t296;
			_t = _t.getNextSibling();
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()==0) {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
			} else {
				throw ex;
			}
		}
		finally {
			if (finalRunnable != null) {
				finalRunnable.run();
			}
		}
		_retTree = _t;
	}
	
	
	/**
	 * Name table indexed by token type; quoted entries are keywords and symbols, bare ones are
	 * node kinds and other token kinds, for example 90 is HIERARCHICAL_EXPR and 140 is ".".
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
	 * Each long holds 64 bits of a token-type set, read by antlr's BitSet with the type's word
	 * index and bit index, so the values must stay in step with the numbering in _tokenNames.
	 */
	private static final long[] mk_tokenSet_0() {
		long[] data = { 582408029094810368L, 85899411521L, 0L, 0L };
		return data;
	}
	private static final long[] mk_tokenSet_1() {
		long[] data = { 576743328008110336L, 68719476801L, 0L, 0L };
		return data;
	}
	private static final long[] mk_tokenSet_2() {
		long[] data = { 2447560149057664L, 34359738434L, 0L, 0L };
		return data;
	}
	private static final long[] mk_tokenSet_3() {
		long[] data = { 307370691747905552L, 229440L, 33554432L, 0L, 0L, 0L };
		return data;
	}
	private static final long[] mk_tokenSet_4() {
		long[] data = { -9115206411937609664L, 0L, 0L };
		return data;
	}
	private static final long[] mk_tokenSet_5() {
		long[] data = { 1152926177667579936L, 864691128542956548L, 16814076L, 0L, 0L, 0L };
		return data;
	}
	/**
	 * Declared after the methods that use it, which is fine because it is read only while a walk
	 * runs, after class initialisation.
	 */
	public static final BitSet _tokenSet_5 = new BitSet(mk_tokenSet_5());
}

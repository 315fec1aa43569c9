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

public class TypesWalker extends TreeParser
       implements TypesWalkerTokenTypes 
{


	private RfProject rfp;
	private IDVTFileInstance fileInstance;
	private ParserPath parserPath;
	private int fileIndex;
	
	private RfDefElement currentScopeLayer;
	private RfFileDef fileDef;
	
	private Determinant determinant;
	
	
	
	public static final RfNamedElement UNRESOLVED_TYPE = null;
	public static final RfNamedElement UNRESOLVED_ELEMENT = SemanticWalker.UNRESOLVED_ELEMENT;
	
	
	
	public TypesWalker(RfProject branch, MSDLFileInfo fi, IDVTFileInstance fileInstance, RfFileDef defElement) {
		rfp = branch;
		parserPath = fi.getParserPath();
		fileIndex = defElement.getIndex();
		this.fileInstance = fileInstance;
		fileDef = defElement;
		tokenNames = _tokenNames;
		
		determinant = RfPackage.TOP_DETERMINANT;
		currentScopeLayer = defElement;
	}
	
	

	
	/**
	 * Recognition errors are rethrown so the rule's own recovery sees them. Every other exception
	 * from an action is logged and swallowed, and the walk goes on.
	 */
	public final void userExceptionHandler(Exception ex) throws RecognitionException {
		if (ex instanceof RecognitionException)
			throw (RecognitionException) ex;
		DVTLogger.INSTANCE.logError(ex);
	}



	/**
	 * Left empty, so tree-shape errors in this pass are dropped without any report; the rules
	 * still skip past the bad node.
	 */
	@Override
	public void reportError(RecognitionException ex) {
	}
	

	protected LineInfo getLineInfo(AST a) {
		return new LineInfo(a.getLine(), a.getOffset(), -1);
	}
	
	private final void	setTransientResult(AST node, RfNamedElement result) {
		if (result instanceof ro.evvono.msdldt.model.reflection.semantic.IllegalAccessError)
			result = ((ro.evvono.msdldt.model.reflection.semantic.IllegalAccessError) result).getElement();
		SemanticUtils.setTransientResult(node, result);
	}
	
	/**
	 * UNRESOLVED_TYPE is null, so the second test repeats the first; callers get null both for
	 * "never set" and for "unresolved" and cannot tell them apart.
	 */
	private final <T extends IRfNamedElement> T	getTransientResult(Class<T> type, AST node) {
		T res = SemanticUtils.getTransientResult(type, node);
		if (res != null && res != UNRESOLVED_TYPE) return res;
		return null;
	}
	
	private final void setTransientScope(AST node, IRfScope result) {
		SemanticUtils.setTransientScope(node, result);
	}
	
	private final <T extends RfDefElement> T getTransientScope(Class<T> type, AST node) {
		return (T) SemanticUtils.getTransientScope(type, node);
	}
	
	/**
	 * A block is its own type. Any other element yields its associated type only when it carries
	 * one; null, UNRESOLVED_ELEMENT and elements without an associated type all give null.
	 */
	private RfNamedElement getAssociatedType(RfNamedElement element) {	
		if (element instanceof RfBlock) return element;
		if (element != null && element != UNRESOLVED_ELEMENT && element instanceof IRfAssociatedType) 
			return (RfNamedElement) ((IRfAssociatedType) element).getAssociatedType();
		return null;
	}
	
	/**
	 * Only a node that already has a scope attached moves the current layer. With no scope the
	 * previous layer stays in force, so a statement whose scope was never set resolves against
	 * whatever layer came before it.
	 */
	private void setCurrentScopeLayer(AST l) {
		RfDefElement defLayer = getTransientScope(RfDefElement.class, l);
		if (defLayer != null) {
			currentScopeLayer = defLayer;
		}
	}
	
	/**
	 * Falls back to the main determinant only when there is no current layer. Otherwise the
	 * layer's own determinant is used, even if that is null.
	 */
	private void setCurrentDeterminant() {
		determinant = RfPackage.TOP_DETERMINANT;
		if (currentScopeLayer != null)
			determinant = currentScopeLayer.getDeterminant();
	}
	
	private RfNamedElement getNamedElement(RfDefElement scopeLayer) {
		if (scopeLayer == null) return null;
		return scopeLayer.getNamedElement_2();
	}
	
	/**
	 * Does nothing when the node has no scope or the scope has no named element, so statements
	 * that failed to bind are skipped silently.
	 */
	private void performAdditionalSemanticChecks(AST id) {
		RfDefElement defElement = getTransientScope(RfDefElement.class, id);
		RfNamedElement e = getNamedElement(defElement);		
		if (e == null) return;		
		e.performAdditionalSemanticChecks(rfp, defElement);
	}

	

	public TypesWalker() {
		tokenNames = _tokenNames;
	}

	/**
	 * The scope layer and determinant set here last only for the length of this statement. The
	 * finally block puts back the main determinant and the file layer even when a recognition
	 * error ends the rule early.
	 */
	public final void actor_statement(AST _t) throws RecognitionException {
		
		AST actor_statement_AST_in = (_t == ASTNULL) ? null : (AST)_t;
		Runnable r = null;
		
		AST as = null;
		AST id1 = null;
		
		
		AST __t4 = _t;
		// Both calls discard their results. If currentScopeLayer is not an RfFileDef and is null,
		// the else branch throws before the try, and so before the reset runnable exists.
		if (currentScopeLayer instanceof RfFileDef) {
			rfp.getMainPackage();
		} else {
			currentScopeLayer.getNamedElement_2();
		}
			// The reset is only set up outside syntactic-predicate guessing; while guessing, r
			// stays null and the finally block does nothing.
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
			switch ( _t.getType()) {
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
			// The scope must be switched before the member block is walked, so that members are
			// checked under this actor's layer and determinant rather than the enclosing one.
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
			_t = __t4;
			_t = _t.getNextSibling();
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()==0) {
				reportError(ex);
				// Recovery steps over one sibling from wherever the walk stopped. The enclosing
				// statement's node is not restored first, so after an error inside a child the
				// walk can resume partway through that subtree.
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
	 * Returns the qualifier texts joined by ", ". With no qualifiers, or while guessing, the
	 * result is "". Example: three qualifiers give "a, b, c", two separators, because a comma is
	 * added only when another qualifier node follows.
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
				if ((_t.getType()==104)) {
					{
					qualifier(_t, _qual);
					_t = _retTree;
					}
					if ( inputState.guessing()==0 ) {
												try {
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
	
	public final void struct_members_block(AST _t) throws RecognitionException {
		
		AST struct_members_block_AST_in = (_t == ASTNULL) ? null : (AST)_t;
		Runnable r = null;
		
		
		try {      // for error handling
			AST __t189 = _t;
			match(_t,96);
			_t = _t.getFirstChild();
			{
			// The member block must hold at least one member. An empty block raises NoViableAlt on
			// the first pass, because _cnt191 is still 0.
			int _cnt191=0;
			_loop191:
			do {
				if (_t==null) _t=ASTNULL;
				if ((_tokenSet_0.member(_t.getType()))) {
					struct_member(_t);
					_t = _retTree;
				}
				else {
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
	 * Same scope protocol as actor_statement: the scenario's layer applies only to its member
	 * block and is reset in the finally block.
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
			sId=qualified_name(_t);
			_t = _retTree;
			if ( inputState.guessing()==0 ) {
								try {
					setCurrentScopeLayer(sc);
					setCurrentDeterminant();
					// sId.id stays null when either part of the qualified name was missing. That
					// null reaches getTransientScope, and any exception it causes is logged by
					// userExceptionHandler rather than thrown.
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
	 * The scope, id and text are filled in only when both identifiers are present and the walk is
	 * not guessing. Otherwise the returned QualifiedName keeps its defaults. Example: actor "A"
	 * with name "b" gives text "A.b".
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
	 * Unlike the actor, struct and scenario statements, enum statements do not switch the scope
	 * layer, so their items are walked under the enclosing layer. They only run the extra semantic
	 * checks on the enum name.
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
			// This runs after the optional qualified-name tail is consumed but before the scenario
			// clause. Resolving the scenario at line 780 then uses the modifier's own determinant.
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
							// s can be null if the qualified name did not resolve. The resulting
							// NullPointerException at ofScenario is logged, and the modifier keeps
							// no scenario link.
							RfStruct s = (RfStruct) getTransientResult(RfStruct.class, sId.id);
							// Only SCENARIO structs are accepted as the target. The scenario is
							// then read back from id2's transient result, which may also be null
							// when resolution fails.
							SemanticUtils.resolveType(rfp, determinant, s, id2, Collections.singleton(StructKind.SCENARIO), 
												true, true, false, fileIndex, parserPath, fileDef);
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
	
}

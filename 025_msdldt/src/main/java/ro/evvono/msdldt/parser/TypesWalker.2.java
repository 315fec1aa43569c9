package ro.evvono.msdldt.parser;

import antlr.RecognitionException;
import antlr.TreeParser;
import antlr.collections.AST;
import antlr.collections.impl.BitSet;

import java.util.Collections;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.msdldt.model.reflection.DataType;
import ro.evvono.msdldt.model.reflection.Determinant;
import ro.evvono.msdldt.model.reflection.RfArrayType;
import ro.evvono.msdldt.model.reflection.RfBlock;
import ro.evvono.msdldt.model.reflection.RfDefElement;
import ro.evvono.msdldt.model.reflection.RfField;
import ro.evvono.msdldt.model.reflection.RfFileDef;
import ro.evvono.msdldt.model.reflection.RfNamedElement;
import ro.evvono.msdldt.model.reflection.RfPackage;
import ro.evvono.msdldt.model.reflection.RfProject;
import ro.evvono.msdldt.model.reflection.RfStruct;
import ro.evvono.msdldt.model.reflection.RfWhenSubtype;
import ro.evvono.msdldt.model.reflection.StructKind;
import ro.evvono.msdldt.model.reflection.semantic.SemanticUtils;

public class TypesWalker extends TreeParser implements TypesWalkerTokenTypes {

	public static final BitSet _tokenSet_1 = new BitSet(mk_tokenSet_1());
	
	private RfProject rfp;
	private int fileIndex;
	private ParserPath parserPath;
	private RfFileDef fileDef;
	private RfDefElement currentScopeLayer;
	private Determinant determinant;

	public final void modifier_struct_member(AST _t)
			throws RecognitionException {

		AST modifier_struct_member_AST_in = (_t == ASTNULL) ? null
				: (AST) _t;
				
				Runnable finalRunnable = null;
				AST i = null;
				AST id1 = null;
				AST id2 = null;
				// The enclosing element comes from the scope active on entry: the main package at
				// file level, otherwise the named element of the current layer. This must be read
				// before setCurrentScopeLayer changes the scope below.
				RfNamedElement outerScopeLayer = currentScopeLayer instanceof RfFileDef ? 
						rfp.getMainPackage() : currentScopeLayer.getNamedElement_2();

				// The reset runnable is only built outside syntactic-predicate guessing, so a
				// guessing pass never touches determinant or currentScopeLayer.
				if (0 == inputState.guessing()) {
					finalRunnable = new Runnable() {
						@Override
						public void run() {
							// Runs in finally on every exit, including recognition errors and user
							// exceptions, so the next top-level statement starts from the main
							// determinant and file scope.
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
			// Scope and determinant are set only after the header identifiers and optional
			// qualifiers are matched, and before the scenario reference and members block, so both
			// are resolved inside the new struct's scope.
			if (inputState.guessing()==0) {
					try { // for component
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
				AST scenarioId = (_t == ASTNULL) ? null : _t;
				identifier(_t);
				_t = _retTree;
				if (inputState.guessing()==0) {
					try { // for component
						// identifier may yield ASTNULL, mapped to null here, so resolution is
						// skipped rather than failing.
						if (null != scenarioId) {
							// resolve the scenario this struct is declared of
							RfStruct scope = getTransientResult(RfStruct.class, id1);
							SemanticUtils.resolveType(rfp, determinant, scope, scenarioId,
									Collections.singleton(StructKind.SCENARIO), true, true, false, fileIndex,
									parserPath, fileDef);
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
			// Returns to the root of this subtree and moves to its next sibling, so the caller
			// continues after the whole statement whatever children were consumed.
			_t = __t675;
			_t = _t.getNextSibling();
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()==0) {
				reportError(ex);
				// Outside guessing the error is reported and the walk skips one sibling so later
				// statements are still processed; while guessing it is rethrown so the predicate
				// fails.
				if (_t!=null) {_t = _t.getNextSibling();}
			} else {
				throw ex;
			}
		}
		finally {
			// Null while guessing, so the state reset happens only on a real walk.
			if ( null != finalRunnable ) finalRunnable.run();
		}
		_retTree = _t;
	}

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
						setCurrentScopeLayer(scenario_statement_AST_in);
						setCurrentDeterminant();
						// name comes from qualified_name; if that call reported an error and
						// returned null, this line throws, and the exception goes to
						// userExceptionHandler.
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
	 * Returns the resolved type, or null when resolution fails or the identifier is missing; the
	 * result is also stored as the transient result of the data_type node.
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
				case 31: {
					match(_t, 31);
					_t = _t.getNextSibling();
					// Array types recurse on the element type, so nesting depth in the tree
					// matches array dimension; a null element type leaves the result null instead
					// of wrapping it.
					res = data_type(_t);
					_t = _retTree;
					if (0 == inputState.guessing()) {
						try { // for component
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
								// Computed at resolution time rather than on entry because the
								// current scope layer may have been changed by an enclosing struct
								// or with block.
								RfNamedElement traverseFrom = currentScopeLayer instanceof RfFileDef ? 
										rfp.getMainPackage() : currentScopeLayer.getNamedElement_2();
								// Plain identifiers are looked up from the current scope, while
								// qualified names below start from their own scope; both exclude
								// modifier struct kinds.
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
			if (0 == inputState.guessing()) {
				try { // for component
					// Stored even when res is null, so a later lookup on this node sees the failed
					// resolution rather than a stale value.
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

	public final void field_declaration(AST _t) throws RecognitionException {

				Runnable finalRunnable = null;
				AST id = null;
				RfNamedElement dataType = null;
				// This local shadows the field of the same name; it only holds the with block's
				// determinant and never changes the walker's current determinant.
				Determinant determinant = null;
		
		
		try { // for error handling
			AST __t729 = _t;
			match(_t, 98);
			_t = _t.getFirstChild();
			if (_t == null)
				_t = ASTNULL;
			switch (_t.getType()) {
			// An optional leading token before the field name is matched and ignored here.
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
					// with_block as shown always returns null, so this field keeps the plain data
					// type.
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
			// The associated type is set after the whole field subtree, including any with block,
			// has been walked, so the determinant is known when choosing the type.
			if (0 == inputState.guessing()) {
				try { // for component
					// Nothing is set when the data type is absent or unresolved, or when no
					// RfField was stored for the identifier.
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

	public final void sample(AST _t) throws RecognitionException {

				// Sample has no state to restore, so the runnable stays null and finally does
				// nothing.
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
	 * it is the field identifier node; its RfField becomes the it member of the block stored for
	 * this node when both exist.
	 */
	public final Determinant with_block(AST _t, AST it) throws RecognitionException {
		Determinant res = null;

		AST with_block_AST_in = (_t == ASTNULL) ? null
				: (AST) _t;
				
				Runnable finalRunnable = null;
				// The scope before the with block is captured here so the finally step can restore
				// it; the struct rules reset to fileDef instead, so a with block nested in a field
				// leaves the enclosing struct scope intact.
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
			if (0 == inputState.guessing()) {
				try { // for component
					// The scope is switched to the block after the optional arguments are walked,
					// so arguments are resolved in the outer scope and members in the block scope.
					setCurrentScopeLayer(with_block_AST_in);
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
				// Members are consumed while the node type is in _tokenSet_1; the first other type
				// ends the loop, and an empty member list is accepted.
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
				// Argument nodes are walked in order until a non-argument node; zero arguments is
				// valid.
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
	
}

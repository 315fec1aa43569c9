package ro.evvono.msdldt.parser;

import antlr.RecognitionException;
import antlr.TreeParser;
import antlr.collections.AST;
import antlr.collections.impl.BitSet;

import java.util.ArrayList;
import java.util.List;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.msdldt.model.reflection.Determinant;
import ro.evvono.msdldt.model.reflection.RfArrayType;
import ro.evvono.msdldt.model.reflection.RfBlock;
import ro.evvono.msdldt.model.reflection.RfDefElement;
import ro.evvono.msdldt.model.reflection.RfField;
import ro.evvono.msdldt.model.reflection.RfFileDef;
import ro.evvono.msdldt.model.reflection.RfNamedElement;
import ro.evvono.msdldt.model.reflection.RfPackage;
import ro.evvono.msdldt.model.reflection.RfProject;
import ro.evvono.msdldt.model.reflection.semantic.SemanticUtils;

/**
 * This class is the semantic walker for MSDL
 * The purpose of this walker is to resolve uses for user defined types in MSDL
 */
public class SemanticWalker extends TreeParser implements SemanticWalkerTokenTypes {

	/** Simple class for expression evaluation*/
	public class RfExpressionResult {
		public List<RfNamedElement> mul = new ArrayList<RfNamedElement>();
		public List<RfNamedElement> div = new ArrayList<RfNamedElement>();

		public RfNamedElement getEnumScope() {
			// An enum scope exists only for a single multiplier with no dividers; for example one
			// resolved type gives that type, while two multipliers or any divider gives null.
			return mul.size() == 1 && div.isEmpty() ? mul.get(0) : null;
		}

		public void addMultiplier(RfNamedElement elem) {
			// A null element is replaced by UNRESOLVED_ELEMENT so the list sizes still reflect how
			// many operands were seen, and getEnumScope can return that marker instead of treating
			// the operand as absent.
			if (elem == null)
				elem = UNRESOLVED_ELEMENT;
			mul.add(elem);
		}

		/**
		 * Same rule as addMultiplier: a null divider is kept as UNRESOLVED_ELEMENT so an
		 * unresolved divisor still makes getEnumScope return null.
		 */
		public void addDivider(RfNamedElement elem) {
			if (elem == null)
				elem = UNRESOLVED_ELEMENT;
			div.add(elem);
		}
	}

	private RfFileDef fileDef;
	private RfProject rfp;
	private RfDefElement currentScopeLayer;
	private int fileIndex;
	/** Determinant for resolving hierarchical paths*/
	private Determinant determinant;

	private ParserPath parserPath;

	public static final BitSet _tokenSet_4 = new BitSet(mk_tokenSet_4());

	public final void for_modifier_invocation(AST _t) throws RecognitionException {
		AST for_modifier_invocation_AST_in = (_t == ASTNULL) ? null : _t;
		AST id = null;
		AST he = null;

		HierarchicalScope hexpr;
		Runnable finalRunnable = null;
		// The previous determinant and scope layer are captured before any child rule runs, so the
		// finally block can put them back even when a child changed them or an error was reported.
		Determinant prevDeterminant = determinant;
		RfDefElement prevScopeLayer = currentScopeLayer;

		// The restore action is only built when not guessing; during syntactic predicates no
		// semantic state is touched, so there is nothing to undo.
		if (inputState.guessing() == 0) {
			// restores the scope layer and determinant when the rule ends
			finalRunnable = new Runnable() {
				public void run() {
					currentScopeLayer = prevScopeLayer;
					determinant = prevDeterminant;
				}
			};
		}

		hexpr = null;
		try { // for error handling
			AST __t24 = _t;
			match(_t, 23);
			_t = _t.getFirstChild();
			id = (_t == ASTNULL) ? null : _t;
			identifier(_t);
			_t = _retTree;
			he = (_t == ASTNULL) ? null : _t;
			hexpr = hierarchical_expr(_t);
			_t = _retTree;
			if (inputState.guessing() == 0) {
				try {
					// The scope layer is set from the node before the transient results are read,
					// and the finally block restores it when the rule ends.
					setCurrentScopeLayer(for_modifier_invocation_AST_in);
					RfBlock thisBlock = getTransientResult(RfBlock.class, for_modifier_invocation_AST_in);
					RfField rfField = getTransientResult(RfField.class, id);
					if (hexpr != null) {
						// The array check runs whenever the hierarchical expression resolved, but
						// the field type is only copied when the scope really is an RfArrayType
						// and the field exists.
						SemanticUtils.checkIsArrayType(rfp, he, hexpr.scope, parserPath);

						if (rfField != null && hexpr.scope instanceof RfArrayType)
							rfField.setAssociatedType(((RfArrayType)hexpr.scope).getAssociatedType());
					}
				} catch (Exception ex) {
					userExceptionHandler(ex);
				}
			}
			{
				// Zero or more constraint declarations may follow; both token kinds lead to the
				// same rule and any other token ends the loop.
				_loop27: do {
					if (_t == null)
						_t = ASTNULL;
					switch (_t.getType()) {
						case 30: {
							constraint_declaration(_t);
							_t = _retTree;
							break;
						}
						case 23: {
							constraint_declaration(_t);
							_t = _retTree;
							break;
						}
						default: {
							break _loop27;
						}
					}
				} while (true);
			}
			// Returning to the saved root and moving to its next sibling leaves _retTree past the
			// whole subtree regardless of how far the children were consumed.
			_t = __t24;
			_t = _t.getNextSibling();
		} catch (RecognitionException ex) {
			// While guessing, errors are rethrown so the predicate fails; otherwise the error is
			// reported and the walk skips one sibling to recover.
			if (inputState.guessing() == 0) {
				reportError(ex);
				if (_t != null)
					_t = _t.getNextSibling();
			} else {
				throw ex;
			}
		} finally {
			// Runs on every exit path, including a caught RecognitionException, so later siblings
			// are resolved against the enclosing scope rather than the one set inside this rule.
			if (finalRunnable != null)
				finalRunnable.run();
		}
		_retTree = _t;
	}

	public final void string(AST _t) throws RecognitionException {
		Runnable finalRunnable = null;

		try { // for error handling
			{
				// A string is any number of embedded expressions, each introduced by its marker
				// token, followed by exactly one closing token.
				_loop147: do {
					if (_t == null)
						_t = ASTNULL;
					switch (_t.getType()) {
						case 74: {
							match(_t, 74);
							_t = _t.getNextSibling();
							expression(_t);
							_t = _retTree;
							break;
						}
						default: {
							break _loop147;
						}
					}
				} while (true);
			}
			match(_t, 75);
			_t = _t.getNextSibling();
		} catch (RecognitionException ex) {
			if (inputState.guessing() == 0) {
				reportError(ex);
				if (_t != null)
					_t = _t.getNextSibling();
			} else {
				throw ex;
			}
		} finally {
			if (finalRunnable != null)
				finalRunnable.run();
		}
		_retTree = _t;
	}

	public final void set_struct_statement(AST _t) throws RecognitionException {
		AST op = null;
		AST id = null;
		AST exp = null;

		final RfExpressionResult left;
		RfExpressionResult right;
		RfNamedElement temp;
		Runnable finalRunnable = null;

		left = new RfExpressionResult();
		right = null;
		temp = null;
		try { // for error handling
			AST __t113 = _t;
			op = (_t == ASTNULL) ? null : _t;
			match(_t, 52);
			_t = _t.getFirstChild();
			id = (_t == ASTNULL) ? null : _t;
			identifier(_t);
			_t = _retTree;
			if (inputState.guessing() == 0) {
				try {
					// The identifier is resolved in the current scope layer, and its associated
					// type becomes the single multiplier of the left side, so an unresolved name
					// is recorded as UNRESOLVED_ELEMENT.
					temp = SemanticUtils.resolveHierarchicalId(rfp, determinant, currentScopeLayer, currentScopeLayer, id
								, true, null, null, false, fileIndex, parserPath, fileDef);
					left.addMultiplier(getAssociatedType(temp));
				} catch (Exception ex) {
					userExceptionHandler(ex);
				}
			}
			exp = (_t == ASTNULL) ? null : _t;
			// The left result is passed down so enum items on the right side can be resolved
			// against the type of the assigned field.
			right = enum_item_or_expression(_t, left);
			_t = _retTree;
			_t = __t113;
			_t = _t.getNextSibling();
			if (inputState.guessing() == 0) {
				try {
					// The assignment check runs after the cursor is moved past the statement,
					// using the nodes saved while walking.
					SemanticUtils.checkIllegalAssignment(rfp, op, id, left, exp, right, parserPath);
				} catch (Exception ex) {
					userExceptionHandler(ex);
				}
			}
		} catch (RecognitionException ex) {
			if (inputState.guessing() == 0) {
				reportError(ex);
				if (_t != null)
					_t = _t.getNextSibling();
			} else {
				throw ex;
			}
		} finally {
			if (finalRunnable != null)
				finalRunnable.run();
		}
		_retTree = _t;
	}

	public final void field_declaration(AST _t) throws RecognitionException {
		AST id = null;

		RfField rfField;
		RfExpressionResult er;
		RfExpressionResult left;
		Runnable finalRunnable = null;

		rfField = null;
		er = null;
		left = null;

		try { // for error handling
			AST __t120 = _t;
			match(_t, 98);
			_t = _t.getFirstChild();
			{
				if (_t == null)
					_t = ASTNULL;
				// The optional leading token is consumed only when present; the identifier token
				// that must follow is accepted without consuming anything.
				if (_t.getType() == 128) {
					match(_t, 128);
					_t = _t.getNextSibling();
				}
				else if (_t.getType() == 144) {
				}
				else {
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
						data_type(_t);
						_t = _retTree;
						if (inputState.guessing() == 0) {
						}
						break;
					}
					case 3: {
						break;
					}
					case 49: {
						break;
					}
					case 67: {
						break;
					}
					default: {
						throw getNoViableAltException(_t);
					}
				}
			}
			if (inputState.guessing() == 0) {
				try {
					// The field is read only after the optional data type is walked, so any type
					// attached to it is already in place for the sample below.
					rfField = getTransientResult(RfField.class, id);
				} catch (Exception ex) {
					userExceptionHandler(ex);
				}
			}
			{
				if (_t == null)
					_t = ASTNULL;
				switch (_t.getType()) {
					case 49: {
						if (inputState.guessing() == 0) {
							try {
								// The left side is built only outside guessing; during a guess
								// left stays null and sample still walks the tree with it.
								left = new RfExpressionResult();
								if (rfField != null) {
									left.addMultiplier(rfField.getAssociatedType());
								}
							} catch (Exception ex) {
								userExceptionHandler(ex);
							}
						}
						er = sample(_t, left);
						_t = _retTree;
						break;
					}
					case 3: {
						break;
					}
					case 67: {
						break;
					}
					default: {
						throw getNoViableAltException(_t);
					}
				}
			}
			if (inputState.guessing() == 0) {
				try {
					// The field type is replaced only when the sampled expression reduced to a
					// single enum scope; an empty or compound result leaves it unchanged.
					if (rfField != null && er != null && er.getEnumScope() != null) {
						rfField.setAssociatedType(er.getEnumScope());
					}
				} catch (Exception ex) {
					userExceptionHandler(ex);
				}
			}
			{
				if (_t == null)
					_t = ASTNULL;
				switch (_t.getType()) {
					case 67: {
						with_block(_t, id);
						_t = _retTree;
						break;
					}
					case 3: {
						break;
					}
					default: {
						throw getNoViableAltException(_t);
					}
				}
			}
			_t = __t120;
			_t = _t.getNextSibling();
		} catch (RecognitionException ex) {
			if (inputState.guessing() == 0) {
				reportError(ex);
				if (_t != null)
					_t = _t.getNextSibling();
			} else {
				throw ex;
			}
		} finally {
			if (finalRunnable != null)
				finalRunnable.run();
		}
		_retTree = _t;
	}

	public final RfExpressionResult sample(AST _t, RfExpressionResult left) throws RecognitionException {
		RfExpressionResult right = null;

		Runnable finalRunnable = null;
		try { // for error handling
			AST __t133 = _t;
			match(_t, 49);
			_t = _t.getFirstChild();
			// Returns the right side result, which is null if a RecognitionException was reported
			// before it was produced.
			right = enum_item_or_expression(_t, left);
			_t = _retTree;
			qualified_event(_t);
			_t = _retTree;
			_t = __t133;
			_t = _t.getNextSibling();

		} catch (RecognitionException ex) {
			if (inputState.guessing() == 0) {
				reportError(ex);
				if (_t != null)
					_t = _t.getNextSibling();
			} else {
				throw ex;
			}
		} finally {
			if (finalRunnable != null)
				finalRunnable.run();
		}
		_retTree = _t;
		return right;
	}

	public final void with_member(AST _t) throws RecognitionException {
		Runnable finalRunnable = null;
		try { // for error handling
			if (_t == null)
				_t = ASTNULL;
			switch (_t.getType()) {
				case 27: {
					modifier_invocation(_t);
					_t = _retTree;
					break;
				}
				case 40: {
					modifier_invocation(_t);
					_t = _retTree;
					break;
				}
				case 64: {
					modifier_invocation(_t);
					_t = _retTree;
					break;
				}
				case 100: {
					modifier_invocation(_t);
					_t = _retTree;
					break;
				}
				case 23: {
					constraint_declaration(_t);
					_t = _retTree;
					break;
				}
				case 30: {
					constraint_declaration(_t);
					_t = _retTree;
					break;
				}
				// This token has no subtree of its own, so it is simply matched and skipped.
				case 70: {
					match(_t, 70);
					_t = _t.getNextSibling();
					break;
				}
				case 8: {
					cover_declaration(_t);
					_t = _retTree;
					break;
				}
				case 59: {
					trace_declaration(_t);
					_t = _retTree;
					break;
				}
				case 48: {
					record_declaration(_t);
					_t = _retTree;
					break;
				}
				default: {
					throw getNoViableAltException(_t);
				}
			}
		} catch (RecognitionException ex) {
			if (inputState.guessing() == 0) {
				reportError(ex);
				if (_t != null)
					_t = _t.getNextSibling();
			} else {
				throw ex;
			}
		} finally {
			if (finalRunnable != null)
				finalRunnable.run();
		}
		_retTree = _t;
	}

	public final void first_of_scenario_invocation(AST _t) throws RecognitionException {
		AST sc = null;
		Runnable finalRunnable = null;
		try { // for error handling
			AST __t263 = _t;
			sc = (_t == ASTNULL) ? null : _t;
			match(_t, 22);
			_t = _t.getFirstChild();
			{
				if (_t == null)
					_t = ASTNULL;
				switch (_t.getType()) {
					case 94: {
						label(_t);
						_t = _retTree;
						break;
					}
					case 97: {
						break;
					}
					default: {
						throw getNoViableAltException(_t);
					}
				}
			}
			scenario_invocation_block(_t);
			_t = _retTree;
			{
				if (_t == null)
					_t = ASTNULL;
				switch (_t.getType()) {
					case 67: {
						with_block(_t, sc );
						_t = _retTree;
						break;
					}
					case 3: {
						break;
					}
					default: {
						throw getNoViableAltException(_t);
					}
				}
			}
			_t = __t263;
			_t = _t.getNextSibling();
		} catch (RecognitionException ex) {
			if (inputState.guessing() == 0) {
				reportError(ex);
				if (_t != null)
					_t = _t.getNextSibling();
			} else {
				throw ex;
			}
		} finally {
			if (finalRunnable != null)
				finalRunnable.run();
		}
		_retTree = _t;
	}

	public final void scenario_invocation_block(AST _t) throws RecognitionException {
		Runnable finalRunnable = null;
		try { // for error handling
			AST __t266 = _t;
			match(_t, 97);
			_t = _t.getFirstChild();
			int _cnt268 = 0;
			_loop268: do {
				if (_t == null)
					_t = ASTNULL;
				// One or more scenario invocations are required: a non-matching token on the first
				// pass is an error, after that it ends the block.
				if ((_tokenSet_4.member(_t.getType()))) {
					scenario_invocation(_t);
					_t = _retTree;
				}
				else {
					if (_cnt268 >= 1) { break _loop268; } else { throw getNoViableAltException(_t);
					}
				}

				_cnt268++;
			} while (true);
			_t = __t266;
			_t = _t.getNextSibling();
		} catch (RecognitionException ex) {
			if (inputState.guessing() == 0) {
				reportError(ex);
				if (_t != null)
					_t = _t.getNextSibling();
			} else {
				throw ex;
			}
		} finally {
			if (finalRunnable != null)
				finalRunnable.run();
		}
		_retTree = _t;
	}

	public final void one_of_scenario_invocation(AST _t) throws RecognitionException {
		AST sc = null;
		Runnable finalRunnable = null;
		try { // for error handling
			AST __t272 = _t;
			sc = (_t == ASTNULL) ? null : _t;
			match(_t, 41);
			_t = _t.getFirstChild();
			{
				if (_t == null)
					_t = ASTNULL;
				switch (_t.getType()) {
					case 94: {
						label(_t);
						_t = _retTree;
						break;
					}
					case 97: {
						break;
					}
					default: {
						throw getNoViableAltException(_t);
					}
				}
			}
			scenario_invocation_block(_t);
			_t = _retTree;
			{
				if (_t == null)
					_t = ASTNULL;
				switch (_t.getType()) {
					case 67: {
						with_block(_t, sc );
						_t = _retTree;
						break;
					}
					case 3: {
						break;
					}
					default: {
						throw getNoViableAltException(_t);
					}
				}
			}
			_t = __t272;
			_t = _t.getNextSibling();
		} catch (RecognitionException ex) {
			if (inputState.guessing() == 0) {
				reportError(ex);
				if (_t != null)
					_t = _t.getNextSibling();
			} else {
				throw ex;
			}
		} finally {
			if (finalRunnable != null)
				finalRunnable.run();
		}
		_retTree = _t;
	}

	public final void mix_scenario_invocation(AST _t) throws RecognitionException {
		AST sc = null;
		Runnable finalRunnable = null;

		// The scope starts empty; it is filled only when the invocation node exists and not
		// guessing, so arguments may see a scope with null element.
		final HierarchicalScope scope = new HierarchicalScope(null, null, null);
		Determinant prevDeterminant = determinant;
		RfDefElement prevScopeLayer = currentScopeLayer;

		if (inputState.guessing() == 0) {
			finalRunnable = new Runnable() {
				public void run() {
					currentScopeLayer = prevScopeLayer;
					determinant = prevDeterminant;
				}
			};
		}

		try { // for error handling
			AST __t277 = _t;
			sc = (_t == ASTNULL) ? null : _t;
			match(_t, 33);
			_t = _t.getFirstChild();
			if (inputState.guessing() == 0) {
				try {
					if (sc != null) {
						// The field found for the node is replaced by its associated type, and
						// lookups inside the arguments use the main package determinant.
						scope.element = getTransientResult(RfField.class, sc);
						scope.element = getAssociatedType(scope.element);
						scope.determinant = RfPackage.MAIN_DETERMINANT;
					}
				} catch (Exception ex) {
					userExceptionHandler(ex);
				}
			}
			{
				if (_t == null)
					_t = ASTNULL;
				switch (_t.getType()) {
					case 94: {
						label(_t);
						_t = _retTree;
						break;
					}
					case 97: {
						break;
					}
					case 115: {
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
					case 97: {
						break;
					}
					case 115: {
						// Arguments are only walked when present; a scenario block token here
						// means the invocation has none.
						arguments(_t, scope, sc);
						_t = _retTree;
						break;
					}
					default: {
						throw getNoViableAltException(_t);
					}
				}
			}
			scenario_invocation_block(_t);
			_t = _retTree;
			{
				if (_t == null)
					_t = ASTNULL;
				switch (_t.getType()) {
					case 67: {
						with_block(_t, sc );
						_t = _retTree;
						break;
					}
					case 3: {
						break;
					}
					default: {
						throw getNoViableAltException(_t);
					}
				}
			}
			_t = __t277;
			_t = _t.getNextSibling();
		} catch (RecognitionException ex) {
			if (inputState.guessing() == 0) {
				reportError(ex);
				if (_t != null)
					_t = _t.getNextSibling();
			} else {
				throw ex;
			}
		} finally {
			if (finalRunnable != null)
				finalRunnable.run();
		}
		_retTree = _t;
	}

	public final void parallel_scenario_invocation(AST _t) throws RecognitionException {
		AST sc = null;
		Runnable finalRunnable = null;
		final HierarchicalScope scope = new HierarchicalScope(null, null, null);
		Determinant prevDeterminant = determinant;
		RfDefElement prevScopeLayer = currentScopeLayer;
		if (inputState.guessing() == 0) {
			finalRunnable = new Runnable() {
				public void run() {
					currentScopeLayer = prevScopeLayer;
					determinant = prevDeterminant;
				}
			};
		}

		try { // for error handling
			AST __t281 = _t;
			sc = (_t == ASTNULL) ? null : _t;
			match(_t, 44);
			_t = _t.getFirstChild();
			if (inputState.guessing() == 0) {
				try {
					if (sc != null) {
						scope.element = getTransientResult(RfField.class, sc);
						scope.element = getAssociatedType(scope.element);
						scope.determinant = RfPackage.MAIN_DETERMINANT;
					}
				} catch (Exception ex) {
					userExceptionHandler(ex);
				}
			}
			{
				if (_t == null)
					_t = ASTNULL;
				switch (_t.getType()) {
					case 94: {
						label(_t);
						_t = _retTree;
						break;
					}
					case 97: {
						break;
					}
					case 115: {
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
					case 97: {
						break;
					}
					case 115: {
						arguments(_t, scope, sc);
						_t = _retTree;
						break;
					}
					default: {
						throw getNoViableAltException(_t);
					}
				}
			}
			scenario_invocation_block(_t);
			_t = _retTree;
			{
				if (_t == null)
					_t = ASTNULL;
				switch (_t.getType()) {
					case 67: {
						with_block(_t, sc );
						_t = _retTree;
						break;
					}
					case 3: {
						break;
					}
					default: {
						throw getNoViableAltException(_t);
					}
				}
			}
			_t = __t281;
			_t = _t.getNextSibling();
		} catch (RecognitionException ex) {
			if (inputState.guessing() == 0) {
				reportError(ex);
				if (_t != null)
					_t = _t.getNextSibling();
			} else {
				throw ex;
			}
		} finally {
			if (finalRunnable != null)
				finalRunnable.run();
		}
		_retTree = _t;
	}
}

package ro.evvono.msdldt.parser;

import antlr.RecognitionException;
import antlr.TreeParser;
import antlr.collections.AST;
import ro.evvono.msdldt.model.reflection.Determinant;
import ro.evvono.msdldt.model.reflection.RfDefElement;
import ro.evvono.msdldt.model.reflection.RfField;
import ro.evvono.msdldt.model.reflection.RfFileDef;
import ro.evvono.msdldt.model.reflection.RfPackage;
import ro.evvono.msdldt.model.reflection.StructKind;

/**
 * Semantic tree walker. The rules here open scopes for struct members, scenarios,
 * structs and events, and walk parameters, qualified events, scenario calls and
 * hierarchical expressions.
 */
public class SemanticWalker extends TreeParser implements SemanticWalkerTokenTypes
{
	private RfDefElement currentScopeLayer;
	private RfFileDef fileDef;
	private Determinant determinant;

	/**
	 * Walks a struct member node (34): its name, an optional type clause (129) with qualifiers, an
	 * optional identifier after token 39, and an optional members block. The member becomes the
	 * scope layer only while its body is walked. The previous layer and determinant are restored
	 * on every exit, including recognition errors.
	 */
	public final  void modifier_struct_member(AST _t) throws RecognitionException {
		
		Runnable finalRunnable = null;
		AST m = null;
		
		// save the determinant and scope layer and restore them at the end
		final Determinant prevDeterminant = determinant;
		final RfDefElement prevCurrentScopeLayer = currentScopeLayer;
		// While guessing, the scope and determinant are never changed, so nothing has to be
		// restored. Creating the restorer only outside guessing keeps a trial parse from touching
		// state.
		if (inputState.guessing()==0) {
			finalRunnable = new Runnable() {
				public void run() {
					determinant = prevDeterminant;
					currentScopeLayer = prevCurrentScopeLayer;
				}
			};
		}
		
		try {      // for error handling
			AST __t143 = _t;
			m = _t==ASTNULL ? null :(AST)_t;
			match(_t,34);
			_t = _t.getFirstChild();
			identifier(_t);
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
				case 3:
				case 39:
				case 96:
				{
					break;
				}
				case 115:
				{
					// Qualifiers resolve against the enclosing layer, because the member's own
					// layer is only set further down, after the optional identifier.
					qualifiers(_t,new HierarchicalScope(getNamedElement(currentScopeLayer), getNamedElement(currentScopeLayer), determinant));
					_t = _retTree;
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
			{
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
				identifier(_t);
				_t = _retTree;
				break;
			}
			default:
			{
				throw getNoViableAltException(_t);
			}
			}
			}
			// The scope is switched only after the header has been walked, so the header names
			// resolve in the outer scope and only the members block sees the new layer.
			if ( inputState.guessing()==0 ) {
				try {
					setCurrentScopeLayer(m);
					setCurrentDeterminant();
				} catch (Exception ex) {
					userExceptionHandler(ex);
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
			_t = __t143;
			_t = _t.getNextSibling();
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()==0) {
				reportError(ex);
				// To recover, the walker skips to the next sibling so it can go on with later
				// declarations. The finally block still restores the scope state.
				if (_t!=null) {_t = _t.getNextSibling();}
			} else {
			  throw ex;
			}
		} finally {
			if (finalRunnable != null) {
				finalRunnable.run();
			}
		}
		_retTree = _t;
	}
	
	/**
	 * Walks a top-level scenario node (50). Unlike the member rules, this one does not restore the
	 * previous state on exit; it resets it to the file layer and MAIN_DETERMINANT. It is therefore
	 * only correct where the enclosing layer is the file itself.
	 */
	public final  void scenario_statement(AST _t) throws RecognitionException {
		
		Runnable finalRunnable = null;
		AST s = null;
		if (inputState.guessing()==0) {
			finalRunnable = new Runnable() {
				public void run() {
					determinant = RfPackage.MAIN_DETERMINANT;
					currentScopeLayer = fileDef;
				}
			};
		}
		
		try {      // for error handling
			AST __t60 = _t;
			s = _t==ASTNULL ? null :(AST)_t;
			match(_t,50);
			_t = _t.getFirstChild();
			qualified_name(_t);
			_t = _retTree;
			if ( inputState.guessing()==0 ) {
				try {
					// The scenario becomes the layer before its optional type clause is read. The
					// qualifiers below therefore resolve inside the scenario, unlike in
					// modifier_struct_member.
					setCurrentScopeLayer(s);
					setCurrentDeterminant();
				} catch (Exception ex) {
					userExceptionHandler(ex);
				}
			}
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
				case 115:
				{
					qualifiers(_t,new HierarchicalScope(getNamedElement(currentScopeLayer), getNamedElement(currentScopeLayer), determinant));
					_t = _retTree;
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
			_t = __t60;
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
			if (finalRunnable != null) {
				finalRunnable.run();
			}
		}
		_retTree = _t;
	}
	
	/**
	 * Same node type (50) as scenario_statement, but nested: it takes a plain identifier instead
	 * of a qualified name, and it restores the saved state instead of resetting to file level.
	 */
	public final  void scenario_struct_member(AST _t) throws RecognitionException {
		
		Runnable finalRunnable = null;
		AST m = null;
		
		// save the determinant and scope layer and restore them at the end
		final Determinant prevDeterminant = determinant;
		final RfDefElement prevCurrentScopeLayer = currentScopeLayer;
		if (inputState.guessing()==0) {
			finalRunnable = new Runnable() {
				public void run() {
					determinant = prevDeterminant;
					currentScopeLayer = prevCurrentScopeLayer;
				}
			};
		}
		
		try {      // for error handling
			AST __t62 = _t;
			m = _t==ASTNULL ? null :(AST)_t;
			match(_t,50);
			_t = _t.getFirstChild();
			identifier(_t);
			_t = _retTree;
			if ( inputState.guessing()==0 ) {
				try {
					setCurrentScopeLayer(m);
					setCurrentDeterminant();
				} catch (Exception ex) {
					userExceptionHandler(ex);
				}
			}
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
				case 115:
				{
					qualifiers(_t,new HierarchicalScope(getNamedElement(currentScopeLayer), getNamedElement(currentScopeLayer), determinant));
					_t = _retTree;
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
			_t = __t62;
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
			if (finalRunnable != null) {
				finalRunnable.run();
			}
		}
		_retTree = _t;
	}
	
	/**
	 * Walks a top-level struct node (54). Like scenario_statement, it resets to the file layer and
	 * MAIN_DETERMINANT when it finishes.
	 */
	public final  void struct_statement(AST _t) throws RecognitionException {
		
		Runnable finalRunnable = null;
		AST s = null;
		if (inputState.guessing()==0) {
			finalRunnable = new Runnable() {
				public void run() {
					determinant = RfPackage.MAIN_DETERMINANT;
					currentScopeLayer = fileDef;
				}
			};
		}
		
		try {      // for error handling
			AST __t108 = _t;
			s = _t==ASTNULL ? null :(AST)_t;
			match(_t,54);
			_t = _t.getFirstChild();
			identifier(_t);
			_t = _retTree;
			if ( inputState.guessing()==0 ) {
				try {
					setCurrentScopeLayer(s);
					setCurrentDeterminant();
				} catch (Exception ex) {
					userExceptionHandler(ex);
				}
			}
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
				case 115:
				{
					qualifiers(_t,new HierarchicalScope(getNamedElement(currentScopeLayer), getNamedElement(currentScopeLayer), determinant));
					_t = _retTree;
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
			_t = __t108;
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
			if (finalRunnable != null) {
				finalRunnable.run();
			}
		}
		_retTree = _t;
	}
	
	/**
	 * Walks an event node (19): name, zero or more parameters (101), then an optional qualified
	 * event (91). The parameters and the qualified event are walked with the event as the current
	 * layer.
	 */
	public final  void event_declaration(AST _t) throws RecognitionException {
		
		Runnable finalRunnable = null;
		AST e = null;
		
		// save the determinant and scope layer and restore them at the end
		final Determinant prevDeterminant = determinant;
		final RfDefElement prevCurrentScopeLayer = currentScopeLayer;
		if (inputState.guessing()==0) {
			finalRunnable = new Runnable() {
				public void run() {
					determinant = prevDeterminant;
					currentScopeLayer = prevCurrentScopeLayer;
				}
			};
		}
		
		try {      // for error handling
			AST __t110 = _t;
			e = _t==ASTNULL ? null :(AST)_t;
			match(_t,19);
			_t = _t.getFirstChild();
			identifier(_t);
			_t = _retTree;
			if ( inputState.guessing()==0 ) {
				try {
					setCurrentScopeLayer(e);
					setCurrentDeterminant();
				} catch (Exception ex) {
					userExceptionHandler(ex);
				}
			}
			{
			// Consumes consecutive parameter nodes and stops at the first node of any other type.
			// An event with no parameters is accepted.
			_loop62:
			do {
				if (_t==null) _t=ASTNULL;
				if ((_t.getType()==101)) {
					parameter(_t);
					_t = _retTree;
				}
				else {
					break _loop62;
				}
				
			} while (true);
			}
			{
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case 91:
			{
				qualified_event(_t);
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
			_t = __t110;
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
			if (finalRunnable != null) {
				finalRunnable.run();
			}
		}
		_retTree = _t;
	}
	
	/**
	 * A parameter is a name, a data type, and an optional default expression. Type 3 here ends the
	 * child list, meaning no default is given.
	 */
	public final  void parameter(AST _t) throws RecognitionException {
		
		Runnable finalRunnable = null;
		
		try {      // for error handling
			AST __t113 = _t;
			match(_t,101);
			_t = _t.getFirstChild();
			identifier(_t);
			_t = _retTree;
			data_type(_t);
			_t = _retTree;
			{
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
			}
			_t = __t113;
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
			if (finalRunnable != null) {
				finalRunnable.run();
			}
		}
		_retTree = _t;
	}
	
	/**
	 * Walks a qualified event: an optional bound identifier (98), an optional separator (142) with
	 * a path, and an optional trailing expression. When both the identifier and the path are
	 * present, the identifier's field is typed with the path's resolved element.
	 */
	public final  void qualified_event(AST _t) throws RecognitionException {
		
		Runnable finalRunnable = null;
		AST identifier = null;
		HierarchicalScope hexpr = null;
		
		try {      // for error handling
			AST __t821 = _t;
			match(_t,91);
			_t = _t.getFirstChild();
			{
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
				AST __t823 = _t;
				match(_t,98);
				_t = _t.getFirstChild();
				// Left null when the 98 subtree is absent, so the step that sets the associated
				// type is skipped.
				identifier = (_t == ASTNULL) ? null : (AST)_t;
				identifier(_t);
				_t = _retTree;
				_t = __t823;
				_t = _t.getNextSibling();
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
				hexpr=hierarchical_expr(_t, getTransientResult(RfField.class, identifier), null);
				_t = _retTree;
				break;
			}
			default:
			{
				throw getNoViableAltException(_t);
			}
			}
			}
			if ( inputState.guessing()==0 ) {
				try {
					// hexpr stays null when no 142 separator is present or while guessing, in
					// which case no type is associated.
					if (identifier != null && hexpr != null) {
						RfField rfField = getTransientResult(RfField.class, identifier);
						rfField.setAssociatedType(hexpr.element);
					}
				} catch (Exception ex) {
					userExceptionHandler(ex);
				}
			}
			{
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
			}
			_t = __t821;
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
			if (finalRunnable != null) {
				finalRunnable.run();
			}
		}
		_retTree = _t;
	}
	
	/**
	 * Walks a scenario call (7) by resolving its target path. The returned scope is discarded and
	 * no structKind is imposed.
	 */
	public final  void call_scenario_invocation(AST _t) throws RecognitionException {
		
		Runnable finalRunnable = null;
		
		try {      // for error handling
			AST __t854 = _t;
			match(_t,7);
			_t = _t.getFirstChild();
			hierarchical_expr(_t);
			_t = _retTree;
			_t = __t854;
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
			if (finalRunnable != null) {
				finalRunnable.run();
			}
		}
		_retTree = _t;
	}
	
	/**
	 * Resolves a dotted/separated path and returns the scope of its last element. The starting
	 * scope has no element yet and is anchored at the current scope layer and determinant.
	 * structKind is passed only to the last element, and exclude only to the first (or to the
	 * implicit "it").
	 */
	public final  HierarchicalScope  hierarchical_expr(AST _t, RfField exclude, StructKind structKind) throws RecognitionException {
		HierarchicalScope hscope = new HierarchicalScope(null, getNamedElement(currentScopeLayer), determinant);
		
		Runnable finalRunnable = null;
		boolean isLast = false;
		// Stays true only when the expression opens with a separator instead of an element, for
		// example ".x".
		boolean isImplicitIt = true;
		
		try {      // for error handling
			AST __t845 = _t;
			match(_t,90);
			_t = _t.getFirstChild();
			{
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case 29:
			case 89:
			case 95:
			case 144:
			{
				if ( inputState.guessing()==0 ) {
					try {
						// The element is last when no separator (140) follows it, so for "a" alone
						// structKind applies to "a", while for "a.b" it is withheld from "a".
						isLast = _t.getNextSibling() == null || _t.getNextSibling().getType() != 140;
						isImplicitIt = false;
					} catch (Exception ex) {
						userExceptionHandler(ex);
					}
				}
				hscope=hierarchical_expr_element(_t, exclude, hscope, true, isLast ? structKind : null);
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
			}
			{
			_loop848:
			do {
				if (_t==null) _t=ASTNULL;
				if ((_t.getType()==140)) {
					match(_t,140);
					_t = _t.getNextSibling();
					if ( inputState.guessing()==0 ) {
						try {
							// Here _t is the element after the separator, so this tests whether
							// another separator follows it. In "a.b.c", "b" is not last and "c"
							// is.
							isLast = _t.getNextSibling() == null || _t.getNextSibling().getType() != 140;
							// an expression starting with a separator refers implicitly to "it"
							if (isImplicitIt) {
								// The synthetic "it" node is a copy of the current node retyped as
								// 144, so it carries that node's position. It is walked with
								// exclude and as the first element, and never receives structKind.
								AST itAST = getASTFactory().dup(_t);
								itAST.setType(144);
								itAST.setText("it");
								hscope=hierarchical_expr_element(itAST, exclude, hscope, true, null);
							}
						} catch (Exception ex) {
							userExceptionHandler(ex);
						}
					}
					// Elements after a separator never get exclude and are marked as not first;
					// they resolve inside the scope returned by the previous element.
					hscope=hierarchical_expr_element(_t, null, hscope, false, isLast ? structKind : null);
					_t = _retTree;
				}
				else {
					break _loop848;
				}
				
			} while (true);
			}
			_t = __t845;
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
			if (finalRunnable != null) {
				finalRunnable.run();
			}
		}
		_retTree = _t;
		return hscope;
	}
	
	
}

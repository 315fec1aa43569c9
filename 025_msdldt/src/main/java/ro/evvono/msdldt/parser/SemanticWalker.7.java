package ro.evvono.msdldt.parser;

import antlr.RecognitionException;
import antlr.TreeParser;
import antlr.collections.AST;
import antlr.collections.impl.BitSet;
import ro.evvono.msdldt.model.reflection.Determinant;
import ro.evvono.msdldt.model.reflection.RfDefElement;
import ro.evvono.msdldt.model.reflection.RfField;
import ro.evvono.msdldt.model.reflection.RfPackage;

/**
 * Performs a semantic walk on the abstract syntax tree and resolves
 * identifiers against the current scope.
 */
public class SemanticWalker extends TreeParser       implements SemanticWalkerTokenTypes
 {
  // current scope layer, restored when a rule that changed it returns
  private RfDefElement currentScopeLayer;
    
  // current determinant to be used for resolving the identifiers
  private Determinant determinant;
  //flag which marks that a coverage declaration is being walked
  private boolean isCoverageDecl = false;

	public static final BitSet _tokenSet_5 = new BitSet(mk_tokenSet_5());

	public static final BitSet _tokenSet_6 = new BitSet(mk_tokenSet_6());

	public final void repeat_scenario_invocation(AST _t) throws RecognitionException {
		
		AST repeat_scenario_invocation_AST_in = (_t == ASTNULL) ? null : (AST)_t;
		AST sc = null;
		
		// The scope context of the with block, i.e. the scope on which to resolve identifiers
		HierarchicalScope scope = new HierarchicalScope(null, null, null);
		
		//  used for walking back the scope on exit
		final Determinant prevDeterminant        = determinant;
		final RfDefElement prevScopeLayer = currentScopeLayer;
		// walk back to previous scope on return
		Runnable scopeEntry = null;
		// The restore action exists only outside guessing mode, so a syntactic-predicate trial
		// never changes or resets the scope fields.
		if ( (0==inputState.guessing()) ) {
		     scopeEntry = new Runnable() { public void run() {
		           currentScopeLayer = prevScopeLayer;
		           determinant       = prevDeterminant;
		     }};
		}
		
		try {      
			AST __t242 = _t;
			sc = _t==ASTNULL ? null :(AST)_t;
			match(_t,47);
			_t = _t.getFirstChild();
			
			// Scope resolution happens only when not guessing; any exception from the lookup goes
			// to userExceptionHandler instead of ending the walk, leaving scope with null fields.
			if ( (0==inputState.guessing()) ) {
			  try {
			          if (sc != null) {
			              // save statement's scope 
			
			              scope.element     = getTransientResult(RfField.class, sc);   
			              // The invocation resolves to a field, and identifiers inside its
			              // arguments are resolved against that field's type, not the field
			              // itself.
			              scope.element     = getAssociatedType(scope.element);
			              scope.determinant = RfPackage.MAIN_DETERMINANT;            
			          }
			  } catch(Exception ex) { 
			      userExceptionHandler(ex);
			  }
			}
			
			{
			if (_t == null) _t = ASTNULL;
			switch ( _t.getType()) {
			case 94:
			{
				label(_t);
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
			}
			{
			if (_t == null) _t = ASTNULL;
			switch ( _t.getType()) {
			case 115:
			{
				// The scope built above is handed to the argument walk, so a lookup that failed
				// leaves the arguments resolving against an empty scope.
				arguments(_t,scope,sc);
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
			}
			scenario_invocation_block(_t);
			_t = _retTree;
			{
			if (_t == null) _t = ASTNULL;
			switch ( _t.getType()) {
			case 67:
			{
				// The with block receives the invocation node, which shares the node that resolved
				// to a field above.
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
			}
			// Goes back to the root of the invocation subtree so the walk continues with its
			// sibling and not inside its children.
			_t = __t242;
			_t = _t.getNextSibling();
		}
		catch (RecognitionException ex) {
			if ( (0==inputState.guessing()) ) {
				reportError(ex);
				// Error recovery skips the failed node and resumes at its next sibling, so one bad
				// subtree does not stop the walk of its siblings.
				if (_t!=null) {_t = _t.getNextSibling();}
			} else {
			  // While guessing, the exception is rethrown so the enclosing predicate can try
			  // another alternative.
			  throw ex;
			}
		} finally {
			// walk back to previous scope on return
			if (scopeEntry != null) {
			  // Runs on normal return, on a reported error and on a rethrown guess failure alike,
			  // so the with block and arguments never leave their scope in place after this rule.
			  scopeEntry.run();
			}
		}
		_retTree = _t;
	}
	
	/**
	 * Walks a serial scenario invocation the same way as repeat_scenario_invocation: optional
	 * label, optional arguments, the block, then an optional with block, with the scope fields
	 * restored on exit.
	 */
	public final void serial_scenario_invocation(AST _t) throws RecognitionException {
		
		AST serial_scenario_invocation_AST_in = (_t == ASTNULL) ? null : (AST)_t;
		AST sc = null;
		
		// The scope context of the with block, i.e. the scope on which to resolve identifiers
		HierarchicalScope scope = new HierarchicalScope(null, null, null);
		
		//  used for walking back the scope on exit
		final Determinant prevDeterminant        = determinant;
		final RfDefElement prevScopeLayer = currentScopeLayer;
		// walk back to previous scope on return
		Runnable scopeEntry = null;
		if ( (0==inputState.guessing()) ) {
		     scopeEntry = new Runnable() { public void run() {
		           currentScopeLayer = prevScopeLayer;
		           determinant       = prevDeterminant;
		     }};
		}
		
		try {      
			AST __t236 = _t;
			sc = _t==ASTNULL ? null :(AST)_t;
			match(_t,51);
			_t = _t.getFirstChild();
			
			if ( (0==inputState.guessing()) ) {
			  try {
			          if (sc != null) {
			              // save statement's scope 
			
			              scope.element     = getTransientResult(RfField.class, sc);   
			              scope.element     = getAssociatedType(scope.element);
			              scope.determinant = RfPackage.MAIN_DETERMINANT;            
			          }
			  } catch(Exception ex) { 
			      userExceptionHandler(ex);
			  }
			}
			
			{
			if (_t == null) _t = ASTNULL;
			switch ( _t.getType()) {
			case 94:
			{
				label(_t);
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
			}
			{
			if (_t == null) _t = ASTNULL;
			switch ( _t.getType()) {
			case 115:
			{
				arguments(_t,scope,sc);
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
			}
			scenario_invocation_block(_t);
			_t = _retTree;
			{
			if (_t == null) _t = ASTNULL;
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
			}
			_t = __t236;
			_t = _t.getNextSibling();
		}
		catch (RecognitionException ex) {
			if ( (0==inputState.guessing()) ) {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
			} else {
			  throw ex;
			}
		} finally {
			// walk back to previous scope on return
			if (scopeEntry != null) {
			  scopeEntry.run();
			}
		}
		_retTree = _t;
	}
	
	/**
	 * Walks an in-modifier invocation: an optional label, a hierarchical expression resolved
	 * relative to the label's field, then a with block resolved with the expression's determinant.
	 */
	public final void in_modifier_invocation(AST _t) throws RecognitionException {
		
		AST in_modifier_invocation_AST_in = (_t == ASTNULL) ? null : (AST)_t;
		AST in = null;
		AST label_name = null;
		HierarchicalScope hexpr = null;
		
		final Determinant prevDeterminant = this.determinant;
		// walk back to previous determinant on return
		Runnable scopeEntry = null;
		if ( (0==inputState.guessing()) ) {
		  scopeEntry = new Runnable() { public void run() {
		      determinant = prevDeterminant;
		  }};
		}
		
		try {      
			AST __t227 = _t;
			in = _t==ASTNULL ? null :(AST)_t;
			match(_t,27);
			_t = _t.getFirstChild();
			{
			if (_t == null) _t = ASTNULL;
			switch ( _t.getType()) {
			case 90:
			{
				break;
			}
			case 94:
			{
				// label_name stays null without a label, so the hierarchical expression is then
				// resolved with no starting field.
				label_name = _t==ASTNULL ? null : (AST)_t;
				label(_t);
				_t = _retTree;
				break;
			}
			default:
			{
				throw getNoViableAltException(_t);
			}
			}
			}
			
			hexpr = hierarchical_expr(_t,getTransientResult(RfField.class, label_name),null);
			_t = _retTree;
			
			if ( (0==inputState.guessing()) ) {
			  try {
			          if (in != null && hexpr != null) {
			              // Storing the resolved element on the in node lets with_block find the
			              // context it must resolve against.
			              setTransientResult(in, hexpr.element);
			              // Set before with_block runs so identifiers inside the block use the
			              // expression's determinant; the finally block undoes it.
			              determinant = hexpr.determinant;
			          }
			  } catch(Exception ex) { 
			      userExceptionHandler(ex);
			  }
			}
			
			with_block(_t,in);
			_t = _retTree;
			_t = __t227;
			_t = _t.getNextSibling();
		}
		catch (RecognitionException ex) {
			if ( (0==inputState.guessing()) ) {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
			} else {
			  throw ex;
			}
		} finally {
			// walk back to previous determinant on return
			if (scopeEntry != null) {
			  scopeEntry.run();
			}
		}
		_retTree = _t;
	}
	
	/**
	 * Walks a cover declaration, with isCoverageDecl true while its arguments are walked.
	 */
	public final void cover_declaration(AST _t) throws RecognitionException {
		
		AST cover_declaration_AST_in = (_t == ASTNULL) ? null : (AST)_t;
		
		Runnable coverageDeclEnd = null;
		if ( (0==inputState.guessing()) ) {
		  // The flag is a plain boolean and not a saved value, so a nested declaration of the same
		  // kind would clear it for the outer one on return.
		  isCoverageDecl = true;
		   coverageDeclEnd = new Runnable() { public void run() {
		    isCoverageDecl = false;
		  }};
		}
		
		try {      
			AST __t160 = _t;
			AST tmp182_AST_in = (_t == ASTNULL) ? null : (AST)_t;
			match(_t,8);
			_t = _t.getFirstChild();
			{
			_loop162:
			do {
				if (_t == null) _t = ASTNULL;
				// Zero or more cover arguments are accepted; the loop stops at the first child
				// outside _tokenSet_5 without reporting an error.
				if ((_tokenSet_5.member(_t.getType()))) {
					cover_argument(_t);
					_t = _retTree;
				}
				else {
					break _loop162;
				}
				
			} while (true);
			}
			_t = __t160;
			_t = _t.getNextSibling();
		}
		catch (RecognitionException ex) {
			if ( (0==inputState.guessing()) ) {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
			} else {
			  throw ex;
			}
		} finally {
			// clear the coverage flag on return
			if (coverageDeclEnd != null) {
			  coverageDeclEnd.run();
			}
		}
		_retTree = _t;
	}
	
	/**
	 * Walks one argument of a cover, record or trace declaration; each case matches one argument
	 * node and walks its children.
	 */
	public final void cover_argument(AST _t) throws RecognitionException {
		
		AST cover_argument_AST_in = (_t == ASTNULL) ? null : (AST)_t;
		Runnable scopeEntry = null;
		
		try {      
			if (_t == null) _t = ASTNULL;
			switch ( _t.getType()) {
			case 6:
			{
				AST __t165 = _t;
				match(_t,6);
				_t = _t.getFirstChild();
				{
				int _cnt167=0;
				_loop167:
				do {
					if (_t == null) _t = ASTNULL;
					if ((_t.getType()==85 || _t.getType()==88)) {
						range_expr(_t);
						_t = _retTree;
					}
					else {
						// This branch needs at least one range expression; an empty list fails
						// here.
						if ( _cnt167>=1 ) { break _loop167; } else {throw getNoViableAltException(_t);}
					}
					
					_cnt167++;
				} while (true);
				}
				_t = __t165;
				_t = _t.getNextSibling();
				break;
			}
			case 11:
			{
				AST __t170 = _t;
				match(_t,11);
				_t = _t.getFirstChild();
				{
				if (_t == null) _t = ASTNULL;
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
				}
				_t = __t170;
				_t = _t.getNextSibling();
				break;
			}
			case 15:
			{
				AST __t171 = _t;
				match(_t,15);
				_t = _t.getFirstChild();
				expression(_t);
				_t = _retTree;
				_t = __t171;
				_t = _t.getNextSibling();
				break;
			}
			case 19:
			{
				AST __t172 = _t;
				match(_t,19);
				_t = _t.getFirstChild();
				identifier(_t);
				_t = _retTree;
				_t = __t172;
				_t = _t.getNextSibling();
				break;
			}
			case 20:
			{
				AST __t173 = _t;
				match(_t,20);
				_t = _t.getFirstChild();
				expression(_t);
				_t = _retTree;
				_t = __t173;
				_t = _t.getNextSibling();
				break;
			}
			case 25:
			{
				AST __t174 = _t;
				match(_t,25);
				_t = _t.getFirstChild();
				expression(_t);
				_t = _retTree;
				_t = __t174;
				_t = _t.getNextSibling();
				break;
			}
			case 28:
			{
				AST __t175 = _t;
				match(_t,28);
				_t = _t.getFirstChild();
				{
				_loop177:
				do {
					if (_t == null) _t = ASTNULL;
					if ((_t.getType()==144)) {
						identifier(_t);
						_t = _retTree;
					}
					else {
						break _loop177;
					}
					
				} while (true);
				}
				_t = __t175;
				_t = _t.getNextSibling();
				break;
			}
			case 36:
			{
				AST __t178 = _t;
				match(_t,36);
				_t = _t.getFirstChild();
				identifier(_t);
				_t = _retTree;
				_t = __t178;
				_t = _t.getNextSibling();
				break;
			}
			case 43:
			{
				AST __t179 = _t;
				match(_t,43);
				_t = _t.getFirstChild();
				identifier(_t);
				_t = _retTree;
				_t = __t179;
				_t = _t.getNextSibling();
				break;
			}
			case 46:
			{
				AST __t182 = _t;
				match(_t,46);
				_t = _t.getFirstChild();
				{
				int _cnt188=0;
				_loop188:
				do {
					if (_t == null) _t = ASTNULL;
					if ((_t.getType()==85 || _t.getType()==88)) {
						range_expr(_t);
						_t = _retTree;
						{
						if (_t == null) _t = ASTNULL;
						switch ( _t.getType()) {
						case 3:
						case 85:
						case 88:
						{
							break;
						}
						// A range may be followed by an optional extra node before the next range
						// or the end of the list.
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
					}
					else {
						// Like the other ranges case, at least one range expression must be
						// present.
						if ( _cnt188>=1 ) { break _loop188; } else {throw getNoViableAltException(_t);}
					}
					
					_cnt188++;
				} while (true);
				}
				_t = __t182;
				_t = _t.getNextSibling();
				break;
			}
			case 55:
			{
				AST __t180 = _t;
				match(_t,55);
				_t = _t.getFirstChild();
				string(_t);
				_t = _retTree;
				_t = __t180;
				_t = _t.getNextSibling();
				break;
			}
			case 56:
			{
				AST __t181 = _t;
				match(_t,56);
				_t = _t.getFirstChild();
				string(_t);
				_t = _retTree;
				_t = __t181;
				_t = _t.getNextSibling();
				break;
			}
			case 63:
			{
				AST __t198 = _t;
				match(_t,63);
				_t = _t.getFirstChild();
				identifier(_t);
				_t = _retTree;
				_t = __t198;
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
			if ( (0==inputState.guessing()) ) {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
			} else {
			  throw ex;
			}
		} finally {
			if (scopeEntry != null) {
			  scopeEntry.run();
			}
		}
		_retTree = _t;
	}
	
	/**
	 * Walks a record declaration with the same coverage flag handling and argument loop as
	 * cover_declaration.
	 */
	public final void record_declaration(AST _t) throws RecognitionException {
		
		AST record_declaration_AST_in = (_t == ASTNULL) ? null : (AST)_t;
		
		Runnable coverageDeclEnd = null;
		if ( (0==inputState.guessing()) ) {
		  isCoverageDecl = true;
		   coverageDeclEnd = new Runnable() { public void run() {
		    isCoverageDecl = false;
		  }};
		}
		
		try {      
			AST __t207 = _t;
			AST tmp206_AST_in = (_t == ASTNULL) ? null : (AST)_t;
			match(_t,48);
			_t = _t.getFirstChild();
			{
			_loop209:
			do {
				if (_t == null) _t = ASTNULL;
				if ((_tokenSet_5.member(_t.getType()))) {
					cover_argument(_t);
					_t = _retTree;
				}
				else {
					break _loop209;
				}
				
			} while (true);
			}
			_t = __t207;
			_t = _t.getNextSibling();
		}
		catch (RecognitionException ex) {
			if ( (0==inputState.guessing()) ) {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
			} else {
			  throw ex;
			}
		} finally {
			// clear the coverage flag on return
			if (coverageDeclEnd != null) {
			  coverageDeclEnd.run();
			}
		}
		_retTree = _t;
	}
	
	/**
	 * Walks a trace declaration with the same coverage flag handling and argument loop as
	 * cover_declaration.
	 */
	public final void trace_declaration(AST _t) throws RecognitionException {
		
		AST trace_declaration_AST_in = (_t == ASTNULL) ? null : (AST)_t;
		
		Runnable coverageDeclEnd = null;
		if ( (0==inputState.guessing()) ) {
		  isCoverageDecl = true;
		   coverageDeclEnd = new Runnable() { public void run() {
		    isCoverageDecl = false;
		  }};
		}
		
		try {      
			AST __t283 = _t;
			AST tmp207_AST_in = (_t == ASTNULL) ? null : (AST)_t;
			match(_t,59);
			_t = _t.getFirstChild();
			{
			_loop285:
			do {
				if (_t == null) _t = ASTNULL;
				if ((_tokenSet_5.member(_t.getType()))) {
					cover_argument(_t);
					_t = _retTree;
				}
				else {
					break _loop285;
				}
				
			} while (true);
			}
			_t = __t283;
			_t = _t.getNextSibling();
		}
		catch (RecognitionException ex) {
			if ( (0==inputState.guessing()) ) {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
			} else {
			  throw ex;
			}
		} finally {
			// clear the coverage flag on return
			if (coverageDeclEnd != null) {
			  coverageDeclEnd.run();
			}
		}
		_retTree = _t;
	}
	
	/**
	 * Walks a statements node by visiting each child whose type is in _tokenSet_6, and stops at
	 * the first one that is not.
	 */
	public final void statements(AST _t) throws RecognitionException {
		
		AST statements_AST_in = (_t == ASTNULL) ? null : (AST)_t;
		Runnable scopeEntry = null;
		
		try {      
			AST __t29 = _t;
			match(_t,76);
			_t = _t.getFirstChild();
			{
			_loop31:
			do {
				if (_t == null) _t = ASTNULL;
				if ((_tokenSet_6.member(_t.getType()))) {
					statement(_t);
					_t = _retTree;
				}
				else {
					break _loop31;
				}
				
			} while (true);
			}
			_t = __t29;
			_t = _t.getNextSibling();
		}
		catch (RecognitionException ex) {
			if ( (0==inputState.guessing()) ) {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
			} else {
			  throw ex;
			}
		} finally {
			if (scopeEntry != null) {
			  scopeEntry.run();
			}
		}
		_retTree = _t;
	}
	
	/**
	 * Sends one statement to its rule by node type; type 70 is matched and skipped with no further
	 * walk.
	 */
	public final void statement(AST _t) throws RecognitionException {
		
		AST statement_AST_in = (_t == ASTNULL) ? null : (AST)_t;
		Runnable scopeEntry = null;
		
		try {      
			if (_t == null) _t = ASTNULL;
			switch ( _t.getType()) {
			case 34:
			{
				modifier_statement(_t);
				_t = _retTree;
				break;
			}
			case 54:
			{
				struct_statement(_t);
				_t = _retTree;
				break;
			}
			case 58:
			{
				enum_type_statement(_t);
				_t = _retTree;
				break;
			}
			case 79:
			{
				extend_enum_statement(_t);
				_t = _retTree;
				break;
			}
			case 80:
			{
				extend_struct_statement(_t);
				_t = _retTree;
				break;
			}
			case 50:
			{
				scenario_statement(_t);
				_t = _retTree;
				break;
			}
			case 81:
			{
				extend_scenario_statement(_t);
				_t = _retTree;
				break;
			}
			case 4:
			{
				actor_statement(_t);
				_t = _retTree;
				break;
			}
			case 153:
			{
				import_statement(_t);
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
			if ( (0==inputState.guessing()) ) {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
			} else {
			  throw ex;
			}
		} finally {
			if (scopeEntry != null) {
			  scopeEntry.run();
			}
		}
		_retTree = _t;
	}
	
	/**
	 * Walks an enum type: its name first, then any number of enum items, possibly none.
	 */
	public final void enum_type_statement(AST _t) throws RecognitionException {
		
		AST enum_type_statement_AST_in = (_t == ASTNULL) ? null : (AST)_t;
		Runnable scopeEntry = null;
		
		try {      
			AST __t37 = _t;
			match(_t,58);
			_t = _t.getFirstChild();
			identifier(_t);
			_t = _retTree;
			{
			_loop39:
			do {
				if (_t == null) _t = ASTNULL;
				if ((_t.getType()==78)) {
					enum_item(_t);
					_t = _retTree;
				}
				else {
					break _loop39;
				}
				
			} while (true);
			}
			_t = __t37;
			_t = _t.getNextSibling();
		}
		catch (RecognitionException ex) {
			if ( (0==inputState.guessing()) ) {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
			} else {
			  throw ex;
			}
		} finally {
			if (scopeEntry != null) {
			  scopeEntry.run();
			}
		}
		_retTree = _t;
	}
	
	/**
	 * Walks an enum extension the same way as enum_type_statement: the extended name, then zero or
	 * more items.
	 */
	public final void extend_enum_statement(AST _t) throws RecognitionException {
		
		AST extend_enum_statement_AST_in = (_t == ASTNULL) ? null : (AST)_t;
		Runnable scopeEntry = null;
		
		try {      
			AST __t49 = _t;
			match(_t,79);
			_t = _t.getFirstChild();
			identifier(_t);
			_t = _retTree;
			{
			_loop51:
			do {
				if (_t == null) _t = ASTNULL;
				if ((_t.getType()==78)) {
					enum_item(_t);
					_t = _retTree;
				}
				else {
					break _loop51;
				}
				
			} while (true);
			}
			_t = __t49;
			_t = _t.getNextSibling();
		}
		catch (RecognitionException ex) {
			if ( (0==inputState.guessing()) ) {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
			} else {
			  throw ex;
			}
		} finally {
			if (scopeEntry != null) {
			  scopeEntry.run();
			}
		}
		_retTree = _t;
	}
	
	/**
	 * Walks an import node, which must have exactly one child of type 154; nothing is resolved
	 * here.
	 */
	public final void import_statement(AST _t) throws RecognitionException {
		
		AST import_statement_AST_in = (_t == ASTNULL) ? null : (AST)_t;
		Runnable scopeEntry = null;
		
		try {      
			AST __t213 = _t;
			match(_t,153);
			_t = _t.getFirstChild();
			AST tmp213_AST_in = _t;
			match(_t,154);
			_t = _t.getNextSibling();
			_t = __t213;
			_t = _t.getNextSibling();
		}
		catch (RecognitionException ex) {
			if ( (0==inputState.guessing()) ) {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
			} else {
			  throw ex;
			}
		} finally {
			if (scopeEntry != null) {
			  scopeEntry.run();
			}
		}
		_retTree = _t;
	}
	
	}

package ro.evvono.pssdt.parser;

import antlr.RecognitionException;
import antlr.TreeParser;
import antlr.collections.AST;
import antlr.collections.impl.BitSet;

// This file holds one section of the ModelWalker tree-walking parser. The rest of the class
// sits in other sections. The methods here walk template functions, imports, typedefs,
// access modifiers, component declarations, type parameters and function prototypes.
// Members used here but declared elsewhere:
//   public void reportError(RecognitionException ex)
//   public final Expression data_instantiation_value(AST _t) throws RecognitionException
//   public final void package_identifier(AST _t) throws RecognitionException
//   public final RfNamedElement identifier(AST _t) throws RecognitionException
//   public final void super_spec(AST _t) throws RecognitionException
//   public final RfNamedElement type_identifier(AST _t) throws RecognitionException
//   public final void type_identifier_elem(AST _t) throws RecognitionException
//   public final Expression string(AST _t) throws RecognitionException
//   public final Expression.ListExpression data_declaration(AST _t) throws RecognitionException
//   public final void data_type(AST _t) throws RecognitionException
//   public final void array_dim(AST _t) throws RecognitionException
//   public final Expression data_instantiation_value(AST _t, List<Expression.Id> temp) throws RecognitionException
//   public final void constant_expression(AST _t) throws RecognitionException
//   public final void platform_qualifier(AST _t) throws RecognitionException
//   public final void function_signature(AST _t) throws RecognitionException
//   public final void function_parameter_prototype(AST _t) throws RecognitionException
//   private static final long[] mk_tokenSet_3()
public class ModelWalker extends TreeParser       implements ModelWalkerTokenTypes
 {
	/**
	 * Built once per class load and shared. function_ref_path_elem uses it both to enter its
	 * predicate and as the fallback test.
	 */
	public static final BitSet _tokenSet_3 = new BitSet(mk_tokenSet_3());

	public final void target_template_function(AST _t)
			throws RecognitionException {
		
		AST target_template_function_AST_in = (_t == ASTNULL) ? null : (AST) _t;
		AST s = null;
		
		try {      
			AST __t688 = _t;
			match(_t,173);
			_t = _t.getFirstChild();
			// Running past the last child yields null. ASTNULL is substituted so getType can be
			// called and the default branch can raise the error.
			if (_t == null) _t = ASTNULL;
			// The platform qualifier is optional. The first group lists the node types that may
			// start the identifier, so they skip it. Any other type is an error.
			switch ( _t.getType() ) {
			case 13:
			case 25:
			case 43:
			case 50:
			case 51:
			case 52:
			case 67:
			case 68:
			case 69:
			case 80:
			case 81:
			case 109:
			case 110:
			case 111:
			case 112:
			case 276:
			case 277:
			{
				break;
			}
			case 86:
			case 95:
			{
				platform_qualifier(_t);
				_t = _retTree;
				break;
			}
			default:
			{
				throw getNoViableAltException(_t);
			}
			}
			identifier(_t);
			_t = _retTree;
			function_signature(_t);
			_t = _retTree;
			string(_t);
			s = (AST)_retTree;
			// Returning to the root and stepping to its sibling moves past the whole subtree,
			// however many children were walked.
			_t = __t688;
			_t = _t.getNextSibling();
		}
		catch (RecognitionException ex) {
			// Outside a trial walk the error is reported and the walker skips to the next sibling
			// of the node it stopped on, which may lie inside this subtree. Inside a trial walk
			// the exception is rethrown so the enclosing predicate sees the failure.
			if (inputState.guessing()==0) {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
			} else {
				throw ex;
			}
		} finally {
		}
		// Callers read the position after this rule from _retTree, not from a return value, so
		// this assignment must run on both the success and the error path.
		_retTree = _t;
	}
	
	public final void import_stmt(AST _t)
			throws RecognitionException {
		
		AST import_stmt_AST_in = (_t == ASTNULL) ? null : (AST) _t;
		
		try {      
			AST __t697 = _t;
			match(_t,170);
			_t = _t.getFirstChild();
			type_identifier(_t);
			_t = _retTree;
			{
				if (_t == null) _t = ASTNULL;
				switch ( _t.getType()) {
				// A node of type 3 here means no qualifier follows the type identifier. Types 7
				// and 228 are the only ones package_import_qualifier accepts.
				case 3:
				{
					break;
				}
				case 7:
				case 228:
				{
					package_import_qualifier(_t);
					_t = _retTree;
					break;
				}
				default:
				{
					throw getNoViableAltException(_t);
				}
				}
			}
			_t = __t697;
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
		}
		_retTree = _t;
	}
	
	public final void typedef_declaration(AST _t)
			throws RecognitionException {
		
		AST typedef_declaration_AST_in = (_t == ASTNULL) ? null : (AST) _t;
		
		try {      
			AST __t701 = _t;
			match(_t,99);
			_t = _t.getFirstChild();
			data_type(_t);
			_t = _retTree;
			identifier(_t);
			_t = _retTree;
			_t = __t701;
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
		}
		_retTree = _t;
	}
	
	/**
	 * Matches exactly one leaf node of type 70, 71 or 72. It has no subtree, so only one sibling
	 * step is taken.
	 */
	public final void access_modifier(AST _t)
			throws RecognitionException {
		
		AST access_modifier_AST_in = (_t == ASTNULL) ? null : (AST) _t;
		
		try {      
			if (_t == null) _t = ASTNULL;
			switch ( _t.getType()) {
			case 70:
			{
				match(_t,70);
				_t = _t.getNextSibling();
				break;
			}
			case 71:
			{
				match(_t,71);
				_t = _t.getNextSibling();
				break;
			}
			case 72:
			{
				match(_t,72);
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
		}
		_retTree = _t;
	}
	
	public final void component_data_declaration(AST _t)
			throws RecognitionException {
		
		AST component_data_declaration_AST_in = (_t == ASTNULL) ? null : (AST) _t;
		
		try {      
			AST __t723 = _t;
			match(_t,185);
			_t = _t.getFirstChild();
			{
				if (_t == null) _t = ASTNULL;
				switch ( _t.getType()) {
				// Type 89 must be followed directly by type 20. Type 182 means neither is present,
				// and the node is left for data_declaration.
				case 89:
				{
					match(_t,89);
					_t = _t.getNextSibling();
					match(_t,20);
					_t = _t.getNextSibling();
					break;
				}
				case 182:
				{
					break;
				}
				default:
				{
					throw getNoViableAltException(_t);
				}
				}
			}
			data_declaration(_t);
			_t = _retTree;
			_t = __t723;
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
		}
		_retTree = _t;
	}
	
	public final void component_pool_declaration(AST _t)
			throws RecognitionException {
		
		AST component_pool_declaration_AST_in = (_t == ASTNULL) ? null : (AST) _t;
		
		try {      
			AST __t719 = _t;
			match(_t,66);
			_t = _t.getFirstChild();
			type_identifier(_t);
			_t = _retTree;
			{
				if (_t == null) _t = ASTNULL;
				switch ( _t.getType()) {
				case 13:
				case 25:
				case 43:
				case 50:
				case 51:
				case 52:
				case 67:
				case 68:
				case 69:
				case 80:
				case 81:
				case 109:
				case 110:
				case 111:
				case 112:
				case 276:
				case 277:
				{
					break;
				}
				// The array dimension is optional and is walked only when the node after the type
				// identifier has type 232.
				case 232:
				{
					array_dim(_t);
					_t = _retTree;
					break;
				}
				default:
				{
					throw getNoViableAltException(_t);
				}
				}
			}
			identifier(_t);
			_t = _retTree;
			_t = __t719;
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
		}
		_retTree = _t;
	}
	
	public final void object_kind(AST _t)
			throws RecognitionException {
		
		AST object_kind_AST_in = (_t == ASTNULL) ? null : (AST) _t;
		
		try {      
			if (_t == null) _t = ASTNULL;
			switch ( _t.getType()) {
			case 15:
			{
				match(_t,15);
				_t = _t.getNextSibling();
				break;
			}
			case 79:
			{
				match(_t,79);
				_t = _t.getNextSibling();
				break;
			}
			case 88:
			{
				match(_t,88);
				_t = _t.getNextSibling();
				break;
			}
			case 90:
			{
				match(_t,90);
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
		}
		_retTree = _t;
	}
	
	public final void template_param_decl(AST _t)
			throws RecognitionException {
		
		AST template_param_decl_AST_in = (_t == ASTNULL) ? null : (AST) _t;
		
		try {      
			if (_t == null) _t = ASTNULL;
			switch ( _t.getType()) {
			case 97:
			{
				type_param_decl(_t);
				_t = _retTree;
				break;
			}
			case 183:
			{
				value_param_decl(_t);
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
		}
		_retTree = _t;
	}
	
	public final void type_param_decl(AST _t)
			throws RecognitionException {
		
		AST type_param_decl_AST_in = (_t == ASTNULL) ? null : (AST) _t;
		
		try {      
			AST __t726 = _t;
			match(_t,97);
			_t = _t.getFirstChild();
			{
				// The type category is optional. When the first child can already start an
				// identifier, nothing is consumed here.
				if (_t == null) _t = ASTNULL;
				switch ( _t.getType()) {
				case 5:
				case 15:
				case 19:
				case 79:
				case 88:
				case 90:
				case 92:
				{
					type_category(_t);
					_t = _retTree;
					break;
				}
				case 13:
				case 25:
				case 43:
				case 50:
				case 51:
				case 52:
				case 67:
				case 68:
				case 69:
				case 80:
				case 81:
				case 109:
				case 110:
				case 111:
				case 112:
				case 276:
				case 277:
				{
					break;
				}
				default:
				{
					throw getNoViableAltException(_t);
				}
				}
			}
			identifier(_t);
			_t = _retTree;
			{
				if (_t == null) _t = ASTNULL;
				// Types 3 and 183 mean there is no super_spec. Type 183 is left in place for the
				// data_type choice below.
				switch ( _t.getType()) {
				case 3:
				case 183:
				{
					break;
				}
				case 249:
				{
					super_spec(_t);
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
				if (_t == null) _t = ASTNULL;
				switch ( _t.getType()) {
				// Type 3 ends the parameter here. Type 183 introduces a data type that is walked
				// last.
				case 3:
				{
					break;
				}
				case 183:
				{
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
			_t = __t726;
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
		}
		_retTree = _t;
	}
	
	public final void value_param_decl(AST _t)
			throws RecognitionException {
		
		AST value_param_decl_AST_in = (_t == ASTNULL) ? null : (AST) _t;
		
		try {      
			// There is no root node to match. The data type, identifier and optional value are
			// walked as siblings at the caller's level, so the caller's position moves past all of
			// them.
			data_type(_t);
			_t = _retTree;
			identifier(_t);
			_t = _retTree;
			{
				if (_t == null) _t = ASTNULL;
				switch ( _t.getType()) {
				// These types mean no initial value follows the identifier, so the parameter ends
				// without consuming anything more.
				case 3:
				case 97:
				case 183:
				{
					break;
				}
				case 236:
				case 265:
				case 266:
				case 270:
				case 271:
				case 273:
				case 274:
				{
					data_instantiation_value(_t);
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
		} finally {
		}
		_retTree = _t;
	}
	
	public final void type_category(AST _t)
			throws RecognitionException {
		
		AST type_category_AST_in = (_t == ASTNULL) ? null : (AST) _t;
		
		try {      
			if (_t == null) _t = ASTNULL;
			switch ( _t.getType()) {
			case 5:
			{
				match(_t,5);
				_t = _t.getNextSibling();
				break;
			}
			case 15:
			{
				match(_t,15);
				_t = _t.getNextSibling();
				break;
			}
			case 19:
			{
				match(_t,19);
				_t = _t.getNextSibling();
				break;
			}
			case 79:
			{
				match(_t,79);
				_t = _t.getNextSibling();
				break;
			}
			case 88:
			{
				match(_t,88);
				_t = _t.getNextSibling();
				break;
			}
			case 90:
			{
				match(_t,90);
				_t = _t.getNextSibling();
				break;
			}
			case 92:
			{
				match(_t,92);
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
		}
		_retTree = _t;
	}
	
	public final void enum_item_value(AST _t)
			throws RecognitionException {
		
		AST enum_item_value_AST_in = (_t == ASTNULL) ? null : (AST) _t;
		
		try {      
			AST __t699 = _t;
			// Walks a subtree rooted at type 236 whose single child must be a constant expression.
			match(_t,236);
			_t = _t.getFirstChild();
			constant_expression(_t);
			_t = _retTree;
			_t = __t699;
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
		}
		_retTree = _t;
	}
	
	public final void package_import_qualifier(AST _t)
			throws RecognitionException {
		
		AST package_import_qualifier_AST_in = (_t == ASTNULL) ? null : (AST) _t;
		
		try {      
			if (_t == null) _t = ASTNULL;
			switch ( _t.getType()) {
			case 7:
			{
				package_import_alias(_t);
				_t = _retTree;
				break;
			}
			case 228:
			{
				package_import_wildcard(_t);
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
		}
		_retTree = _t;
	}
	
	public final void package_import_wildcard(AST _t)
			throws RecognitionException {
		
		AST package_import_wildcard_AST_in = (_t == ASTNULL) ? null : (AST) _t;
		
		try {      
			// A single leaf node of type 228 with no children.
			match(_t,228);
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
		}
		_retTree = _t;
	}
	
	public final void package_import_alias(AST _t)
			throws RecognitionException {
		
		AST package_import_alias_AST_in = (_t == ASTNULL) ? null : (AST) _t;
		
		try {      
			AST __t708 = _t;
			match(_t,7);
			_t = _t.getFirstChild();
			package_identifier(_t);
			_t = _retTree;
			_t = __t708;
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
		}
		_retTree = _t;
	}
	
	public final void import_class_extends(AST _t)
			throws RecognitionException {
		
		AST import_class_extends_AST_in = (_t == ASTNULL) ? null : (AST) _t;
		
		try {      
			AST __t722 = _t;
			match(_t,249);
			_t = _t.getFirstChild();
			{
				// One or more type identifiers are required. The counter lets the loop end
				// normally only after at least one was walked. A non-201 node on the first pass
				// raises an error.
				int _cnt724=0;
				_loop724:
				do {
					if (_t == null) _t = ASTNULL;
					if ((_t.getType()==201)) {
						type_identifier(_t);
						_t = _retTree;
					}
					else {
						if ( _cnt724>=1 ) { break _loop724; } else {throw getNoViableAltException(_t);}
					}
					
					_cnt724++;
				} while (true);
			}
			_t = __t722;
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
		}
		_retTree = _t;
	}
	
	public final void function_ref_path(AST _t)
			throws RecognitionException {
		
		AST function_ref_path_AST_in = (_t == ASTNULL) ? null : (AST) _t;
		
		try {      
			AST __t729 = _t;
			match(_t,179);
			_t = _t.getFirstChild();
			{
				if (_t == null) _t = ASTNULL;
				switch ( _t.getType()) {
				// A leading 229 node is optional. The group lists node types that can start the
				// first path element directly.
				case 13:
				case 25:
				case 43:
				case 50:
				case 51:
				case 52:
				case 67:
				case 68:
				case 69:
				case 80:
				case 81:
				case 109:
				case 110:
				case 111:
				case 112:
				case 276:
				case 277:
				{
					break;
				}
				case 229:
				{
					match(_t,229);
					_t = _t.getNextSibling();
					break;
				}
				default:
				{
					throw getNoViableAltException(_t);
				}
				}
			}
			function_ref_path_elem(_t);
			_t = _retTree;
			{
				// Any number of further elements may follow, each preceded by a 229 node. The loop
				// ends at the first node of another type without error.
				_loop732:
				do {
					if (_t == null) _t = ASTNULL;
					if ((_t.getType()==229)) {
						match(_t,229);
						_t = _t.getNextSibling();
						function_ref_path_elem(_t);
						_t = _retTree;
					}
					else {
						break _loop732;
					}
					
				} while (true);
			}
			_t = __t729;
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
		}
		_retTree = _t;
	}
	
	public final void function_ref_path_elem(AST _t)
			throws RecognitionException {
		
		AST function_ref_path_elem_AST_in = (_t == ASTNULL) ? null : (AST) _t;
		
		try {      
			boolean synPredMatched733 = false;
			if (_t == null) _t = ASTNULL;
			// Both branches accept the same token set, so the trial walk below is what picks the
			// branch: an element followed by a node of type 229 is walked as type_identifier_elem,
			// anything else as identifier.
			if (((_tokenSet_3.member(_t.getType())))) {
				AST __t733 = _t;
				synPredMatched733 = true;
				// While the guessing level is raised, the catch blocks of nested rules rethrow
				// instead of reporting, so a failed trial logs no error and ends in the catch
				// below.
				inputState.incGuessing();
				try {
					{
						type_identifier_elem(_t);
						_t = _retTree;
						match(_t,229);
						_t = _t.getNextSibling();
					}
				}
				catch (RecognitionException pe) {
					synPredMatched733 = false;
				}
				// The trial must not consume input, so the walk position is rewound to where the
				// trial started, whether it matched or not.
				_t = __t733;
				inputState.decGuessing(synPredMatched733);
			}
			if ( synPredMatched733 ) {
				type_identifier_elem(_t);
				_t = _retTree;
			}
			else if ((_tokenSet_3.member(_t.getType()))) {
				// Reached only when the trial failed, so a lone element with no following 229 node
				// is taken as an identifier.
				identifier(_t);
				_t = _retTree;
			}
			else {
				throw getNoViableAltException(_t);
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
		}
		_retTree = _t;
	}
	
	public final void function_parameter_list_prototype(AST _t)
			throws RecognitionException {
		
		AST function_parameter_list_prototype_AST_in = (_t == ASTNULL) ? null : (AST) _t;
		
		try {      
			AST __t744 = _t;
			match(_t,177);
			_t = _t.getFirstChild();
			{
				// Zero or more parameters are allowed, so an empty child list is accepted and the
				// loop exits on the first node that is not of type 178.
				_loop746:
				do {
					if (_t == null) _t = ASTNULL;
					if ((_t.getType()==178)) {
						function_parameter_prototype(_t);
						_t = _retTree;
					}
					else {
						break _loop746;
					}
					
				} while (true);
			}
			_t = __t744;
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
		}
		_retTree = _t;
	}
	
}

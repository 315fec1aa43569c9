package ro.evvono.msdldt.parser;

import antlr.RecognitionException;
import antlr.TreeParser;
import antlr.collections.AST;
import ro.evvono.dvt.model.reflection.LineInfo;
import ro.evvono.dvt.utils.parser.CommentBlock;
import ro.evvono.msdldt.model.reflection.DataType;
import ro.evvono.msdldt.model.reflection.FieldModifier;
import ro.evvono.msdldt.model.reflection.MethodKind;
import ro.evvono.msdldt.model.reflection.RfProject;

/**
 * Tree walker over an AST built by a separate parser; each rule method consumes one subtree
 * starting at _t and leaves the next sibling to visit in _retTree. Side effects on rfp run only
 * when inputState.guessing() is 0, so speculative matching never touches the project model.
 */
public class RfWalker extends TreeParser implements RfWalkerTokenTypes
{

    /**
     * Project model that receives fields, identifiers and scenario or modifier invocations as the
     * walk proceeds.
     */
    private RfProject rfp;

	/**
	 * Walks a node of type 91 and returns the identifier from an optional type-98 child, or null
	 * when that child is absent or when guessing.
	 */
	public final AST  qualified_event(AST _t) throws RecognitionException {
		AST identifierAST = null;
		AST id = null;

		try {      // for error handling
			AST __t91 = _t;
			match(_t,91);
			_t = _t.getFirstChild();
			{
			// A missing child is replaced by ASTNULL so getType() can be called; type 3 is the
			// end-of-children marker that lets the optional parts below be skipped.
			if (_t == null) _t = ASTNULL;
			switch ( _t.getType()) {
			case 98:
			{
				AST __t101 = _t;
				match(_t,98);
				_t = _t.getFirstChild();
				id = (_t == ASTNULL) ? null : (AST)_t;
				identifier(_t);
				_t = _retTree;
				if ( inputState.guessing() == 0 ) {
					identifierAST = id;
				}
				// Restores the type-98 node and steps to its sibling, because identifier() only
				// consumed the children.
				_t = __t101;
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
			default:
			{
				throw getNoViableAltException(_t);
			}
			}
			}
			{
			if (_t == null) _t = ASTNULL;
			switch ( _t.getType()) {
			case 142:
			{
				match(_t,142);
				_t = _t.getNextSibling();
				hierarchical_expr(_t);
				_t = _retTree;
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
			}
			{
			// Type 3 means no trailing expression; every other listed type starts one.
			if (_t == null) _t = ASTNULL;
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
			// Returns to the type-91 node itself so the caller continues with its next sibling
			// rather than inside the subtree.
			_t = __t91;
			_t = _t.getNextSibling();
		}
		catch (RecognitionException ex) {
			// Outside guessing, an error is reported and one node is skipped so the walk can go
			// on; while guessing it is rethrown so the speculative path fails.
			if (inputState.guessing()==0) {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
			} else {
			  throw ex;
			}
		}
		_retTree = _t;
		return identifierAST;
	}

	/**
	 * Walks a type-115 list and calls argument() for each leading type-102 child; an empty list is
	 * accepted.
	 */
	public final void arguments(AST _t) throws RecognitionException {
		
		AST arguments_AST_in = (_t == ASTNULL) ? null : (AST)_t;
		
		try {      // for error handling
			AST __t873 = _t;
			match(_t,115);
			_t = _t.getFirstChild();
			_loop874:
			do {
				if (_t==null) _t=ASTNULL;
				if ((_t.getType()==102)) {
					argument(_t);
					_t = _retTree;
				}
				else {
					break _loop874;
				}
				
			} while (true);
			_t = __t873;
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
	 * Dispatches one member of a with block by node type; container_name is passed only to
	 * modifier_invocation.
	 */
	public final void with_member(AST _t,
		String  container_name
	) throws RecognitionException {
		
		AST with_member_AST_in = (_t == ASTNULL) ? null : (AST)_t;
		
		try {      // for error handling
			if (_t == null) _t = ASTNULL;
			switch ( _t.getType()) {
			case 45:
			{
				match(_t,45);
				_t = _t.getNextSibling();
				break;
			}
			case 23:
			case 30:
			{
				constraint_declaration(_t);
				_t = _retTree;
				break;
			}
			case 27:
			case 40:
			case 64:
			case 100:
			{
				modifier_invocation(_t,container_name);
				_t = _retTree;
				break;
			}
			case 48:
			{
				record_declaration(_t);
				_t = _retTree;
				break;
			}
			case 59:
			{
				trace_declaration(_t);
				_t = _retTree;
				break;
			}
			case 8:
			{
				cover_declaration(_t);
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
		}
		_retTree = _t;
	}
	
	/**
	 * Walks a type-101 parameter node of identifier, data type and optional default expression,
	 * then registers it as a PARAMETER field in rfp.
	 */
	public final void parameter(AST _t) throws RecognitionException {
		
		AST parameter_AST_in = (_t == ASTNULL) ? null : (AST)_t;
		AST identifierAST = null;

		DataType dt = null;
		FieldModifier cat = FieldModifier.PARAMETER;
		
		
		try {      // for error handling
			AST __t895 = _t;
			match(_t,101);
			_t = _t.getFirstChild();
			// Captured before identifier() advances _t; ASTNULL is stored as null so the
			// registration below is skipped.
			identifierAST = (_t == ASTNULL) ? null : (AST)_t;
			identifier(_t);
			_t = _retTree;
			dt=data_type(_t);
			_t = _retTree;
			{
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
			{
				break;
			}
			default:
			{
				throw getNoViableAltException(_t);
			}
			}
			}
			_t = __t895;
			_t = _t.getNextSibling();
			// Registration happens after the whole subtree is consumed and the cursor has moved
			// past it, so a failure in expression() is reported before any field is started.
			if ( inputState.guessing()==0 ) {
				try {
				if (identifierAST!=null)
				{
				    LineInfo li = getLineInfo(identifierAST);
				     // The same LineInfo is used as both start and end, so the comment lookup and
				     // the field span cover only the identifier's line.
				     CommentBlock cb = getCommentAtLine(li, 0, true, li, true);
				     RfProject.ElementContainer parent = rfp.startField(identifierAST.getText(), cat, dt, li, li, cb);
				     setTransientInfo(parent, null, identifierAST);
				 
				}
				}
				catch ( Exception ex ) {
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
		}
		_retTree = _t;
	}
	
	/**
	 * Maps the leading token to a MethodKind: 16 gives METHOD_EMPTY, an optional identifier then
	 * 17 gives METHOD_EXTERN, 62 gives METHOD_UNDEFINED. While guessing the result stays METHOD.
	 */
	public final MethodKind  external_method_spec(AST _t) throws RecognitionException {
		MethodKind md = MethodKind.METHOD;
		
		AST external_method_spec_AST_in = (_t == ASTNULL) ? null : (AST)_t;
		
		
		try {      // for error handling
			{
			if (_t == null) _t = ASTNULL;
			switch ( _t.getType()) {
			case 16:
			{
				match(_t,16);
				_t = _t.getNextSibling();
				if ( inputState.guessing()==0 ) {
					
					            md = MethodKind.METHOD_EMPTY;
					
				}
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
				if ( inputState.guessing()==0 ) {
					
					          md = MethodKind.METHOD_EXTERN;
					          
				}
				break;
			}
			case 62:
			{
				match(_t,62);
				_t = _t.getNextSibling();
				if ( inputState.guessing()==0 ) {
					
					                md = MethodKind.METHOD_UNDEFINED;
					
				}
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
		_retTree = _t;
		return md;
	}
	
	/**
	 * Matches a single type-94 label node and records it in rfp as an identifier.
	 */
	public final void label(AST _t) throws RecognitionException {
		
		AST label_AST_in = (_t == ASTNULL) ? null : (AST)_t;
		AST lb = null;
		
		try {      // for error handling
			lb = _t;
			match(_t,94);
			_t = _t.getNextSibling();
			if ( inputState.guessing()==0 ) {
				try {
					    rfp.addIdentifier(lb);
				}
				catch ( Exception ex ) {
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
		}
		_retTree = _t;
	}
	
	/**
	 * Walks a type-99 invocation: optional label, hierarchical path, optional with block. A
	 * scenario invocation is started in rfp and is always closed in the finally block, even after
	 * an error.
	 */
	public final void user_scenario_invocation(AST _t,
		String  scenario_name
	) throws RecognitionException {
		
		AST user_scenario_invocation_AST_in = (_t == ASTNULL) ? null : (AST)_t;
		AST sc = null;
		AST me = null;
		AST br = null;
		Runnable finalRunnable = null;
		// One-element array so the anonymous Runnable can read the container assigned later in the
		// try block.
		final RfProject.ElementContainer[] parent = new RfProject.ElementContainer[1];
		
		if (inputState.guessing() == 0) {
			// closes the scenario invocation once the rule is done
			finalRunnable = new Runnable() {
				public void run() {
					if (parent[0] != null) rfp.endScenarioInvocation(parent[0]);
				}
			};
		}
		
		try {      // for error handling
			AST __t1042 = _t;
			br = _t==ASTNULL ? null : (AST)_t;
			match(_t,99);
			_t = _t.getFirstChild();
			{
			if (_t == null) _t = ASTNULL;
			switch ( _t.getType()) {
			case 94:
			{
				me = (_t == ASTNULL) ? null : (AST)_t;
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
			sc = hierarchical_expr_usc(_t);
			_t = _retTree;
			// The invocation is started before with_block is walked, so members of the block
			// attach to this invocation.
			if ( inputState.guessing() == 0 ) {
				try {
			    	if (br != null) {
			    		String st = me == null ? scenario_name : me.getText();
			    		// With a label the label text is the name; without one, add() builds it
			    		// from scenario_name and the path result sc.
			    		st = me == null ? add(st, me, sc) : me.getText();
			
			    		LineInfo li = getLineInfo(me != null ? me : sc);
						LineInfo lib = metaToLineInfo( ((EAST) br).getMeta("endLineInfo"));
			 	 		CommentBlock cb = getCommentAtLine(li, 0, true, li, true);
			    
			    		parent[0] = rfp.startScenarioInvocation(st, li, lib, cb);
			    		
			    		// The name resolved by rfp replaces scenario_name for the with block; a
			    		// "label(x)" name is reduced to x, so "label(foo)" becomes "foo".
			    		if (parent[0] != null && parent[0].element != null)
			    			{
			        		st = parent[0].element.getName();
							if (st.startsWith("label(") && st.endsWith(")")) {
								scenario_name = st.substring("label(".length(), st.length() - ")".length());
							} else {
								scenario_name = st;
							}
			    			}
						setTransientInfo(parent[0], br, me != null ? me : me);
			    		setTransientInfo(parent[0], br, br);
			    	}
				}
				catch ( Exception ex ) {
					userExceptionHandler(ex);
				}
			}
			{
			if (_t == null) _t = ASTNULL;
			switch ( _t.getType()) {
			case 67:
			{
				with_block(_t,scenario_name);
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
			_t = __t1042;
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
			// Null while guessing, so nothing is closed during speculative matching.
			if (finalRunnable != null) {
				finalRunnable.run();
			}
		}
		_retTree = _t;
	}
	
	/**
	 * Walks a type-90 path: an optional first element, whose identifier is returned, then further
	 * elements, each preceded by a type-140 separator. Identifiers of later elements are not
	 * returned.
	 */
	public final AST  hierarchical_expr_usc(AST _t) throws RecognitionException {
		AST identifierAST = null;
		
		AST hierarchical_expr_usc_AST_in = (_t == ASTNULL) ? null : (AST)_t;
		
		try {      // for error handling
			AST __t1052 = _t;
			match(_t,90);
			_t = _t.getFirstChild();
			{
			if (_t == null) _t = ASTNULL;
			switch ( _t.getType()) {
			case 29:
			case 89:
			case 95:
			case 144:
			{
				identifierAST = hierarchical_expr_element_usc(_t);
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
			{     // ( ... )*
				_loop1059:
				for (;;) {
					if (_t==null) _t=ASTNULL;
					if ((_t.getType()==140)) {
						match(_t,140);
						_t = _t.getNextSibling();
						hierarchical_expr_element_usc(_t);
						_t = _retTree;
					}
					else {
						break _loop1059;
					}
					
				}
			} // ( ... )*
			_t = __t1052;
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
		return identifierAST;
	}
	
	/**
	 * Same shape as user_scenario_invocation for type-100 nodes, starting and always ending a
	 * modifier invocation in rfp. modifier_name is passed unchanged to with_block.
	 */
	public final void user_modifier_invocation(AST _t,
		String  modifier_name
	) throws RecognitionException {
		
		AST user_modifier_invocation_AST_in = (_t == ASTNULL) ? null : (AST)_t;
		AST sc = null;
		AST me = null;
		AST br = null;
		AST e = null;
		Runnable finalRunnable = null;
		final RfProject.ElementContainer[] parent = new RfProject.ElementContainer[1];
		
		if (inputState.guessing() == 0) {
		    // closes the modifier invocation once the rule is done
		    finalRunnable = new Runnable() {
		        public void run() {
		            if (parent[0] != null) rfp.endModifierInvocation(parent[0]);
		        }
		    };
		}
		
		
		try {      // for error handling
			AST __t1096 = _t;
			br = _t==ASTNULL ? null : (AST)_t;
			match(_t,100);
			_t = _t.getFirstChild();
			{
			if (_t == null) _t = ASTNULL;
			switch ( _t.getType()) {
			case 94:
			{
				me = (_t == ASTNULL) ? null : (AST)_t;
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
			e=hierarchical_expr_usc(_t);
			_t = _retTree;
			if ( inputState.guessing() == 0 ) {
			    try {
			    if (br != null) {
			        String st = me == null ? modifier_name : me.getText();
			        // Without a label the name comes from add() on modifier_name and the path
			        // result e; with a label the label text is used.
			        st = me == null ? add(st, me, e) : me.getText();
			
			        LineInfo li = getLineInfo(me != null ? me : e);
			        LineInfo lib = metaToLineInfo( ((EAST)br).getMeta("endLineInfo"));
			        CommentBlock cb = getCommentAtLine(li, 0, true, li, true);
			        parent[0] = rfp.startModifierInvocation(st, li, lib, cb);
			
			        setTransientInfo(parent[0], br, me != null ? me : me);
			        setTransientInfo(parent[0], br, br);
			    }
			    }
			    catch ( Exception ex ) {
			        userExceptionHandler(ex);
			    }
			}
			{
			if (_t == null) _t = ASTNULL;
			switch ( _t.getType()) {
			case 67:
			{
				with_block(_t,modifier_name);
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
			_t = __t1096;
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
	 * Walks one path element: type 29 or 89 wrap a data type, 95 a label path, and 144 an
	 * identifier with optional arguments and any number of range suffixes (85 or 88). Only the 144
	 * form returns a node; the rest return null.
	 */
	public final AST  hierarchical_expr_element_usc(AST _t) throws RecognitionException {
		AST identifierAST = null;
		
		AST hierarchical_expr_element_usc_AST_in = (_t == ASTNULL) ? null : (AST)_t;
		AST id = null;
		
		try {      // for error handling
			if (_t == null) _t = ASTNULL;
			switch ( _t.getType()) {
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
				AST __t1062 = _t;
				match(_t,89);
				_t = _t.getFirstChild();
				data_type(_t);
				_t = _retTree;
				_t = __t1062;
				_t = _t.getNextSibling();
				break;
			}
			case 95:
			{
				AST __t1063 = _t;
				match(_t,95);
				_t = _t.getFirstChild();
				label_path_expr(_t);
				_t = _retTree;
				_t = __t1063;
				_t = _t.getNextSibling();
				break;
			}
			case 144:
			{
				// Captured before identifier() advances _t, so the returned node is the identifier
				// itself.
				id = (_t == ASTNULL) ? null : (AST)_t;
				identifier(_t);
				_t = _retTree;
				if ( inputState.guessing()==0 ) {
				    identifierAST = id;
				}
				{
				if (_t == null) _t = ASTNULL;
				switch ( _t.getType()) {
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
				{     // ( ... )*
					_loop1072:
					for (;;) {
						if (_t==null) _t=ASTNULL;
						if ((_t.getType()==85||_t.getType()==88)) {
							range_expr(_t);
							_t = _retTree;
						}
						else {
							break _loop1072;
						}
						
					}
				} // ( ... )*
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
		return identifierAST;
	}
	

}

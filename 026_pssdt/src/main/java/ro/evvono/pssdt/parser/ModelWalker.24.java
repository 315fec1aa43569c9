package ro.evvono.pssdt.parser;

import antlr.RecognitionException;
import antlr.TreeParser;
import antlr.collections.AST;
import antlr.collections.impl.BitSet;
import java.util.Collections;
import ro.evvono.dvt.model.reflection.LineInfo;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.pssdt.model.reflection.RfField;
import ro.evvono.pssdt.model.reflection.RfNamedElement;
import ro.evvono.pssdt.model.reflection.elaboration.CoverageExpression;
import ro.evvono.pssdt.model.reflection.elaboration.Expression;

public class ModelWalker extends TreeParser implements ModelWalkerTokenTypes
 {
	/**
	 * parserPath and the current line are passed into every model object built here.
	 */
	private ParserPath parserPath;
	/**
	 * When false, the tree is still walked and checked, but no model objects are built and the
	 * rules return null.
	 */
	private boolean isCompile;

	public final  Expression  coverpoint_bins(AST _t) throws RecognitionException {
		Expression result=null;
		
		AST coverpoint_bins_AST_in = (_t == ASTNULL) ? null : (AST)_t;
		
		RfNamedElement id1 = null;
		
		Expression e=null;
		Expression item=null;
		// The line number is taken from the first node, before _t advances, so every bin object
		// records where the bin starts.
		LineInfo sp=this.getLineInfo(_t);
		
		
		try {      // for error handling
			{
			// A missing node becomes ASTNULL so that getType() never sees null. ASTNULL matches no
			// case and falls through to the no-viable-alternative error.
			if (_t==null) _t=ASTNULL;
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
				id1=identifier(_t);
				_t = _retTree;
				// The sibling order is identifier, then 103, then the expression. identifier has
				// already advanced past its own node through _retTree.
				match(_t,103);
				_t = _t.getNextSibling();
				e=expression_cd(_t);
				_t = _retTree;
				// Model objects are built only when not guessing, so backtracking does not create
				// them twice. Construction failures go to userExceptionHandler and leave result
				// null.
				if ( inputState.guessing()==0 ) {
					
									try
									{
										if(isCompile)
											result = new CoverageExpression.BinWith(new Expression.Hid(Collections.<Expression> singletonList(new Expression.Id((RfField)id1)),sp.line, parserPath), e,sp.line, parserPath);
									} catch (Exception e2) {userExceptionHandler(e2);}
								
				}
				break;
			}
			case 210:
			{
				AST __t332 = _t;
				match(_t,210);
				_t = _t.getFirstChild();
				if ( inputState.guessing()==0 ) {
					
									try
									{
										if(isCompile)
											result = new CoverageExpression.BinRange(sp.line, parserPath);
									} catch (Exception e2) {userExceptionHandler(e2);}
								
				}
				{
				_loop334:
				do {
					if (_t==null) _t=ASTNULL;
					if ((_t.getType()==211)) {
						// When isCompile is false, or the BinRange constructor threw, result is
						// still null here, so range_expr_cd receives null and must tolerate it.
						// Each range child is added to the same BinRange object.
						range_expr_cd(_t,(CoverageExpression.BinRange) result);
						_t = _retTree;
					}
					else {
						break _loop334;
					}
					
				} while (true);
				}
				{
				if (_t==null) _t=ASTNULL;
				switch ( _t.getType()) {
				case 103:
				{
					match(_t,103);
					_t = _t.getNextSibling();
					item=expression_cd(_t);
					_t = _retTree;
					// An optional trailing 103 branch replaces result with a BinWith that wraps
					// the BinRange, so callers get a BinWith rather than a BinRange. If that
					// constructor throws, result keeps the plain BinRange.
					if ( inputState.guessing()==0 ) {
						
													try
													{
														if(isCompile)
															result = new CoverageExpression.BinWith(result, item, sp.line, parserPath);
														
													} catch (Exception e2) {userExceptionHandler(e2);}
												
					}
					break;
				}
				// Type 3 means the optional part is absent. Nothing is consumed.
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
				// Restoring the saved parent and stepping to its sibling consumes the whole
				// subtree, however many children the loop above read.
				_t = __t332;
				_t = _t.getNextSibling();
				break;
			}
			case 26:
			{
				match(_t,26);
				_t = _t.getNextSibling();
				if ( inputState.guessing()==0 ) {
					
								try
								{
									if(isCompile)
										result = new CoverageExpression.BinDefault(sp.line, parserPath);
									
								} catch (Exception e2) {userExceptionHandler(e2);}
								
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
			// Outside guessing, the error is reported and one sibling is skipped so the walk can
			// resume. result may then be null or partly built. While guessing, the exception is
			// rethrown so the enclosing predicate fails instead of recovering.
			if (inputState.guessing()==0) {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
			} else {
			  throw ex;
			}
		} finally {
			
					
		}
		// Every rule hands its advanced cursor back through _retTree, and each caller reloads _t
		// from it right after the call.
		_retTree = _t;
		return result;
	}
	
	/**
	 * Both alternatives append into the caller's list rather than returning a value. The caller
	 * owns the list and its order.
	 */
	public final  void covergroup_cross_body_item(AST _t,
		Expression.ListExpression result
	) throws RecognitionException {
		
		AST covergroup_cross_body_item_AST_in = (_t == ASTNULL) ? null : (AST)_t;
		
		try {      // for error handling
			{
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case 47:
			case 46:
			case 11:
			{
				covergroup_cross_binspec(_t,result);
				_t = _retTree;
				break;
			}
			case 61:
			case 98:
			{
				covergroup_option(_t,result);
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
	
	public final  void covergroup_cross_binspec(AST _t,
		Expression.ListExpression result
	) throws RecognitionException {
		
		AST covergroup_cross_binspec_AST_in = (_t == ASTNULL) ? null : (AST)_t;
		AST p = null;
		AST p1 = null;
		RfNamedElement id21 = null;
		RfNamedElement id22 = null;
		AST p2 = null;
		RfNamedElement id23 = null;
		RfNamedElement id24 = null;
		AST p3 = null;
		RfNamedElement id25 = null;
		RfNamedElement id26 = null;
		Expression item=null;
		LineInfo sp=this.getLineInfo(_t);
		
		
		try {      // for error handling
			{
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case 11:
			{
				AST __t344 = _t;
				match(_t,11);
				_t = _t.getFirstChild();
				p = (_t == ASTNULL) ? null : (AST)_t;
				id21=identifier(_t);
				_t = _retTree;
				p1 = (_t == ASTNULL) ? null : (AST)_t;
				id22=identifier(_t);
				_t = _retTree;
				match(_t,103);
				_t = _t.getNextSibling();
				item=expression_cd(_t);
				_t = _retTree;
				_t = __t344;
				_t = _t.getNextSibling();
				// Unlike coverpoint_bins, the action runs only after the subtree is fully consumed
				// and the parent restored. p and p1 are the raw identifier nodes captured before
				// identifier() advanced, not the resolved elements.
				if ( inputState.guessing()==0 ) {
					
									try
									{
										if(isCompile)
											result.addExpression (new CoverageExpression.CovercrossBin (BinKind.BIN, p, p1, item, sp.line, parserPath));
										
									} catch (Exception e) {userExceptionHandler(e);}
								
				}
				break;
			}
			case 46:
			{
				AST __t345 = _t;
				match(_t,46);
				_t = _t.getFirstChild();
				p2 = (_t == ASTNULL) ? null : (AST)_t;
				id23=identifier(_t);
				_t = _retTree;
				p3 = (_t == ASTNULL) ? null : (AST)_t;
				id24=identifier(_t);
				_t = _retTree;
				match(_t,103);
				_t = _t.getNextSibling();
				item=expression_cd(_t);
				_t = _retTree;
				_t = __t345;
				_t = _t.getNextSibling();
				if ( inputState.guessing()==0 ) {
					
									try
									{
										if(isCompile)
											result.addExpression (new CoverageExpression.CovercrossBin (BinKind.IGNORE, p2, p3, item, sp.line, parserPath));
										
									} catch (Exception e) {userExceptionHandler(e);}
								
				}
				break;
			}
			// This branch reuses p2 and p3 from the 46 branch. Only one branch runs per call, so
			// they never clash.
			case 47:
			{
				AST __t346 = _t;
				match(_t,47);
				_t = _t.getFirstChild();
				p2 = (_t == ASTNULL) ? null : (AST)_t;
				id25=identifier(_t);
				_t = _retTree;
				p3 = (_t == ASTNULL) ? null : (AST)_t;
				id26=identifier(_t);
				_t = _retTree;
				match(_t,103);
				_t = _t.getNextSibling();
				item=expression_cd(_t);
				_t = _retTree;
				_t = __t346;
				_t = _t.getNextSibling();
				if ( inputState.guessing()==0 ) {
					
									try
									{
										if(isCompile)
											result.addExpression (new CoverageExpression.CovercrossBin (BinKind.ILLEGAL, p2, p3, item, sp.line, parserPath));
										
									} catch (Exception e) {userExceptionHandler(e);}
								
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
		} finally {
			
					
		}
		_retTree = _t;
	}
	
	public final  void model(AST _t) throws RecognitionException {
		
		AST model_AST_in = (_t == ASTNULL) ? null : (AST)_t;
		
		try {      // for error handling
			AST __t318 = _t;
			match(_t,117);
			_t = _t.getFirstChild();
			{
			_loop320:
			do {
				if (_t==null) _t=ASTNULL;
				// The loop continues while the type is in _tokenSet_24, so a model with no
				// children is accepted. Any type in that set without a case in
				// portable_stimulus_description raises an error there.
				if ((_tokenSet_24.member(_t.getType()))) {
					portable_stimulus_description(_t);
					_t = _retTree;
				}
				else {
					break _loop320;
				}
				
			} while (true);
			}
			_t = __t318;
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
	
	public final  void portable_stimulus_description(AST _t) throws RecognitionException {
		
		AST portable_stimulus_description_AST_in = (_t == ASTNULL) ? null : (AST)_t;
		
		try {      // for error handling
			{
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case 170:
			case 171:
			case 172:
			case 173:
			case 155:
			case 154:
			case 153:
			case 119:
			case 174:
			case 99:
			case 140:
			case 19:
			case 34:
			case 32:
			case 5:
			case 127:
			case 64:
			case 129:
			case 175:
			case 22:
			case 141:
			case 152:
			{
				package_body_item(_t);
				_t = _retTree;
				break;
			}
			case 104:
			{
				dvt_static_const_override(_t);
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
	
	public final  void dvt_static_const_override(AST _t) throws RecognitionException {
		
		AST dvt_static_const_override_AST_in = (_t == ASTNULL) ? null : (AST)_t;
		
		try {      // for error handling
			AST __t309 = _t;
			match(_t,104);
			_t = _t.getFirstChild();
			{
			_loop313:
			do {
				if (_t==null) _t=ASTNULL;
				// The children are path and value pairs, with 216 nodes skipped between them. Any
				// other type ends the loop, so zero pairs is valid.
				switch ( _t.getType()) {
				case 204:
				{
					static_ref_path(_t);
					_t = _retTree;
					const_override_expression(_t);
					_t = _retTree;
					break;
				}
				case 216:
				{
					match(_t,216);
					_t = _t.getNextSibling();
					break;
				}
				default:
				{
					break _loop313;
				}
				}
			} while (true);
			}
			_t = __t309;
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
	 * looks like identifier but it's not
	 */
	public final  void static_ref_path(AST _t) throws RecognitionException {
		
		AST static_ref_path_AST_in = (_t == ASTNULL) ? null : (AST)_t;
		
		try {      // for error handling
			AST __t314 = _t;
			match(_t,204);
			_t = _t.getFirstChild();
			{
			// The leading 229 separator is optional. The start set of the first element also
			// admits 93, which plain identifier rules elsewhere do not.
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case 229:
			{
				match(_t,229);
				_t = _t.getNextSibling();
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
			case 93:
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
			static_ref_path_elem(_t);
			_t = _retTree;
			{
			// After the first element, each further element must be preceded by a 229 node.
			_loop317:
			do {
				if (_t==null) _t=ASTNULL;
				if ((_t.getType()==229)) {
					match(_t,229);
					_t = _t.getNextSibling();
					static_ref_path_elem(_t);
					_t = _retTree;
				}
				else {
					break _loop317;
				}
				
			} while (true);
			}
			_t = __t314;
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
	 * This rule only validates the value's shape and builds nothing.
	 */
	public final  void const_override_expression(AST _t) throws RecognitionException {
		
		AST const_override_expression_AST_in = (_t == ASTNULL) ? null : (AST)_t;
		
		try {      // for error handling
			{
			if (_t==null) _t=ASTNULL;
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
				identifier(_t);
				_t = _retTree;
				break;
			}
			case 207:
			case 208:
			case 209:
			{
				number(_t);
				_t = _retTree;
				break;
			}
			case 202:
			case 281:
			case 282:
			{
				string(_t);
				_t = _retTree;
				break;
			}
			case 204:
			{
				static_ref_path(_t);
				_t = _retTree;
				break;
			}
			case 96:
			{
				match(_t,96);
				_t = _t.getNextSibling();
				break;
			}
			case 36:
			{
				match(_t,36);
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
	
	public final  void const_field_declaration(AST _t) throws RecognitionException {
		
		AST const_field_declaration_AST_in = (_t == ASTNULL) ? null : (AST)_t;
		
		try {      // for error handling
			AST __t380 = _t;
			match(_t,140);
			_t = _t.getFirstChild();
			data_type(_t);
			_t = _retTree;
			{
			// _cnt382 enforces at least one instantiation. An empty list raises a
			// no-viable-alternative error.
			int _cnt382=0;
			_loop382:
			do {
				if (_t==null) _t=ASTNULL;
				if ((_t.getType()==184)) {
					const_data_instantiation(_t);
					_t = _retTree;
				}
				else {
					if ( _cnt382>=1 ) { break _loop382; } else {throw getNoViableAltException(_t);}
				}
				
				_cnt382++;
			} while (true);
			}
			_t = __t380;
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
	
	public final  void enum_declaration(AST _t) throws RecognitionException {
		
		AST enum_declaration_AST_in = (_t == ASTNULL) ? null : (AST)_t;
		
		try {      // for error handling
			AST __t337 = _t;
			match(_t,32);
			_t = _t.getFirstChild();
			identifier(_t);
			_t = _retTree;
			{
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			// A data type is read only when the next node is 183. Types 3 and 151 mean it is
			// absent. The enum items after it may be zero or more.
			case 183:
			{
				data_type(_t);
				_t = _retTree;
				break;
			}
			case 3:
			case 151:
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
			_loop339:
			do {
				if (_t==null) _t=ASTNULL;
				if ((_t.getType()==151)) {
					enum_item(_t);
					_t = _retTree;
				}
				else {
					break _loop339;
				}
				
			} while (true);
			}
			_t = __t337;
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
	
	public final  void export_action(AST _t) throws RecognitionException {
		
		AST export_action_AST_in = (_t == ASTNULL) ? null : (AST)_t;
		
		try {      // for error handling
			AST __t352 = _t;
			match(_t,34);
			_t = _t.getFirstChild();
			{
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case 86:
			case 95:
			{
				platform_qualifier(_t);
				_t = _retTree;
				break;
			}
			// 201 means there is no platform qualifier. That node is not consumed here because
			// type_identifier reads it.
			case 201:
			{
				break;
			}
			default:
			{
				throw getNoViableAltException(_t);
			}
			}
			}
			type_identifier(_t);
			_t = _retTree;
			function_parameter_list_prototype(_t);
			_t = _retTree;
			_t = __t352;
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
	
	public final  void import_class_decl(AST _t) throws RecognitionException {
		
		AST import_class_decl_AST_in = (_t == ASTNULL) ? null : (AST)_t;
		
		try {      // for error handling
			AST __t355 = _t;
			match(_t,171);
			_t = _t.getFirstChild();
			identifier(_t);
			_t = _retTree;
			{
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case 249:
			{
				import_class_extends(_t);
				_t = _retTree;
				break;
			}
			case 3:
			case 176:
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
			_loop357:
			do {
				if (_t==null) _t=ASTNULL;
				if ((_t.getType()==176)) {
					function_signature(_t);
					_t = _retTree;
				}
				else {
					break _loop357;
				}
				
			} while (true);
			}
			_t = __t355;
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
	
	public final  void import_function(AST _t) throws RecognitionException {
		
		AST import_function_AST_in = (_t == ASTNULL) ? null : (AST)_t;
		
		try {      // for error handling
			AST __t360 = _t;
			match(_t,172);
			_t = _t.getFirstChild();
			{
			if (_t==null) _t=ASTNULL;
			// The qualifier and the name are each optional. Their absent cases list the types that
			// begin the following part, and nothing is consumed for them.
			switch ( _t.getType()) {
			case 86:
			case 95:
			{
				platform_qualifier(_t);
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
			case 179:
			case 176:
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
			{
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case 179:
			case 176:
			{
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
			{
			// Exactly one of a signature (176) or a reference path (179) must end the declaration.
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case 176:
			{
				function_signature(_t);
				_t = _retTree;
				break;
			}
			case 179:
			{
				function_ref_path(_t);
				_t = _retTree;
				break;
			}
			default:
			{
				throw getNoViableAltException(_t);
			}
			}
			}
			_t = __t360;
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
	 * The set of node types that may begin another top-level item, consulted by model's loop.
	 */
	public static final BitSet _tokenSet_24 = new BitSet(mk_tokenSet_24());
	
	}

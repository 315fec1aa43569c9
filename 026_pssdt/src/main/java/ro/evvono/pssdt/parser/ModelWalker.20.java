package ro.evvono.pssdt.parser;

import antlr.RecognitionException;
import antlr.TreeParser;
import antlr.collections.AST;
import antlr.collections.impl.BitSet;
import java.util.List;
import ro.evvono.dvt.model.reflection.LineInfo;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.pssdt.model.reflection.RfBlock;
import ro.evvono.pssdt.model.reflection.RfCollectionType;
import ro.evvono.pssdt.model.reflection.RfField;
import ro.evvono.pssdt.model.reflection.RfMethod;
import ro.evvono.pssdt.model.reflection.RfNamedElement;
import ro.evvono.pssdt.model.reflection.RfPredefinedMethod;
import ro.evvono.pssdt.model.reflection.elaboration.ActionInstance;
import ro.evvono.pssdt.model.reflection.elaboration.Expression;
import ro.evvono.pssdt.model.reflection.elaboration.util.RfFieldWrapper;
import ro.evvono.pssdt.model.reflection.elaboration.util.Utils;

public class ModelWalker extends TreeParser implements ModelWalkerTokenTypes
{
	private ParserPath parserPath;
	private boolean isCompile;

	public static final BitSet _tokenSet_5 = new BitSet(mk_tokenSet_5());

	public static final BitSet _tokenSet_22 = new BitSet(mk_tokenSet_22());

	public final void member_path_elem_cd(AST _t,
		List<Expression.Id> result
	) throws RecognitionException {
		
		AST member_path_elem_cd_AST_in = (_t == ASTNULL) ? null : (AST)_t;
		Runnable finalRunnable = null;
		AST id = null;
		AST sp = null;
		RfNamedElement rfElement = null;
		List<Expression> arguments = null;
		Expression select = null;
		
		try {      // for error handling
			{
			if (_t==null) _t=ASTNULL;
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
				id = _t==ASTNULL ? null : (AST)_t;
				Expression.Id lastId;
				
				rfElement=identifier(_t);
				_t = _retTree;
				{
				if (_t==null) _t=ASTNULL;
				// Token type 180 starts an optional argument list. Without it, the next node must
				// be in _tokenSet_22, otherwise the alternative fails. arguments stays null when
				// no list is present.
				if ((_t.getType()==180)) {
					arguments=method_parameter_list_ad(_t);
					_t = _retTree;
				}
				else if (!_tokenSet_22.member(_t.getType())) {
					throw getNoViableAltException(_t);
				}
				}
				// Model building runs only when no syntactic predicate is being guessed. While
				// guessing, the tree is matched but result is left unchanged.
				if ( inputState.guessing()==0 ) {
					
								try {
									if (isCompile) {
										// An action-qualified field adds two ids: first a field
										// named with "@wrapper" appended, then the field itself.
										if (
												(rfElement instanceof RfField && ((RfField) rfElement).isActionQualified())) {
					
											// action-qualified field: its wrapper goes first, then the field itself
											result.add(new Expression.Id(
													new RfField(Utils.append(rfElement.getName(), "@wrapper"), null)));
											result.add(new Expression.Id((RfField) rfElement));
					
					
										} else if (rfElement instanceof RfField) {
											//variable access
											lastId = new Expression.Id((RfField) rfElement);
					
											//add an id element
											result.add(lastId);
					
											lastId.setUninitActionHandle(isUninitActionHandle(rfElement));
										} else if (rfElement instanceof RfBlock) {
					
											RfField rfField = new RfFieldWrapper(rfElement);
											result.add(new Expression.Id(rfField));
									
					
										} else if (rfElement instanceof RfPredefinedMethod
												&& rfElement.getEnclosingScope() instanceof RfCollectionType
												&& "at".equals(rfElement.getName())
												&& arguments != null && arguments.size() == 1) {
					
											// A one-argument "at" on a collection adds no method
											// id. Its argument becomes an index on the previous
											// id, or a separate select-only id when that id is an
											// iterator field or already has a select. For example,
											// a.at(i).at(j) gives [a with select i, null with
											// select j]. The lookup assumes result is not empty.
											lastId = Utils.last(result);
											if (lastId.getRfField() instanceof RfField.RfIteratorField) {
												//add the argument as a separate select element
												result.add(new Expression.Id(null, 
														arguments.get(0)));
											} else if (lastId.hasSelect()) {
												//add this select as an index to a collection field
												result.add(new Expression.Id(null, arguments.get(0)));
											} else {
												// add this select as an index to a collection field
												lastId.setSelect(arguments.get(0));
											}
					
										} else if (rfElement instanceof RfMethod) {
											//method call
											RfField rfField = new RfFieldWrapper(rfElement);
											lastId = new Expression.Id(rfField);
											result.add(lastId);
											lastId.setArguments(arguments);
					
										} 
										else if (rfElement == SemanticWalker.UNRESOLVED_ELEMENT) {
											if(id != null) {
												result.add(Expression.Id.undeclaredId(id.getText()));
											}
										}
									}
								} catch (Exception ex) {
									// Exceptions from model building go to userExceptionHandler,
									// not to the RecognitionException recovery below.
									userExceptionHandler( ex);
								}
					
				}
				{    // ( ... )*
					// Each trailing select item (type 206) follows the same rule as "at". The
					// first select attaches to the last id, and each later one becomes its own
					// select-only id. For example, a[1][2] gives [a with select 1, null with
					// select 2]. An empty result drops the select.
					for (;;) {
						if (_t==null) _t=ASTNULL;
						if ((_t.getType()==206)) {
							select=select_list_item_cd(_t);
							_t = _retTree;
							if ( inputState.guessing()==0 ) {
								
											try {
												if (isCompile) {
													lastId = Utils.last(result);
					
													if (lastId != null) {
					
														if (lastId.hasSelect() || lastId.getRfField() instanceof RfField.RfIteratorField) {
					
															// add this select as an index to a collection field
															result.add(new Expression.Id(
																	null,
																	select));
															continue;
														} else {
															// add this select as an index to a collection field
															lastId.setSelect(select);
														}
					
													}
												}
											} catch (Exception ex) {
												userExceptionHandler( ex);
											}
											
								
							}
						}
						else {
							break;
						}
						
					}
				}
				break;
			}
			case 93:
			{
				AST node = _t;
				match(_t,93);
				_t = _t.getNextSibling();
				if ( inputState.guessing()==0 ) {
					
							try {
								if (isCompile) {
									// This form discards every id collected so far and leaves
									// exactly one: the transient field stored for this node.
									result.clear();
									rfElement = getTransientResult(RfField.class, node);
									result.add(new Expression.Id((RfField) rfElement)); 	
								}
							} catch (Exception ex) {
								userExceptionHandler( ex);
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
		}
		catch (RecognitionException ex) {
			// Outside guessing, the error is reported and the walk skips to the next sibling.
			// While guessing, it is rethrown so the predicate fails instead of recovering.
			if (inputState.guessing()==0) {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
			}
			else {
				throw ex;
			}
		}
		finally {
			if (finalRunnable != null) {
				finalRunnable.run();
			}
		}
		// Callers read _retTree to continue from the node after this rule.
		_retTree = _t;
	}
	
	/**
	 * Returns a NullExpression carrying the call's line unless compiling, outside guessing, with a
	 * clean match. Only then is a MethodCall with a null target built.
	 */
	public final Expression  symbol_call_cd(AST _t) throws RecognitionException {
		Expression expr;
		
		AST symbol_call_cd_AST_in = (_t == ASTNULL) ? null : (AST)_t;
		Runnable finalRunnable = null;
		
			expr = null;
			RfMethod rfMethod = null;
			List<Expression> arguments = null;
			// The line is taken before matching, so even the placeholder reports the call node's
			// line.
			LineInfo lineInfo = getLineInfo(_t);
			expr = new Expression.NullExpression(lineInfo.line, parserPath);
		
		
		try {      // for error handling
			AST callNode = _t;
			match(_t,181);
			_t = _t.getFirstChild();
			rfMethod=symbol_id(_t);
			_t = _retTree;
			arguments=method_parameter_list_ad(_t);
			_t = _retTree;
			// Returning to the call node and stepping to its sibling resumes after the whole call
			// subtree, however many children were consumed.
			_t = callNode;
			_t = _t.getNextSibling();
			if ( inputState.guessing()==0 ) {
				
						try {
							if (isCompile) {
								expr = new Expression.MethodCall(null, rfMethod, arguments, lineInfo.line, parserPath);
							}
						} catch (Exception ex) {
							userExceptionHandler( ex);
						}
							
				
			}
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()==0) {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
			}
			else {
				throw ex;
			}
		}
		finally {
			if (finalRunnable != null) {
				finalRunnable.run();
			}
		}
		_retTree = _t;
		return expr;
	}
	
	/**
	 * Walks an optional platform qualifier, an optional token 73, the signature, then every
	 * statement whose type is in _tokenSet_5. The statements are appended in order. A body with no
	 * statements yields an empty list. Unlike the other rules here, this collection is not gated
	 * by isCompile.
	 */
	public final Expression.ListExpression  procedural_function_call(AST _t) throws RecognitionException {
		Expression.ListExpression result = null;
		
		AST procedural_function_call_AST_in = (_t == ASTNULL) ? null : (AST)_t;
		Runnable finalRunnable = null;
		Expression expr = null;
		LineInfo lineInfo = getLineInfo(_t);
			result = new Expression.ListExpression(lineInfo.line, parserPath);
		
		
		try {      // for error handling
			AST callNode = _t;
			match(_t,175);
			_t = _t.getFirstChild();
			{
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType() ) {
			case 86:
			case 95:
			{
				{
				platform_qualifier(_t);
				_t = _retTree;
				}
				break;
			}
			// These types begin the following parts, so they are accepted without being consumed,
			// which makes the qualifier optional.
			case 73:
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
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType() ) {
			case 73:
			{
				match(_t,73);
				_t = _t.getNextSibling();
				break;
			}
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
			function_signature(_t);
			_t = _retTree;
			{    // ( ... )*
				for (;;) {
					if (_t==null) _t=ASTNULL;
					if ((_tokenSet_5.member(_t.getType()))) {
						expr=procedural_stmt(_t, null, null);
						_t = _retTree;
						if ( inputState.guessing()==0 ) {
							
									try {
										result.addExpression(expr);
									} catch (Exception ex) {
										userExceptionHandler( ex);
									}
									
						
							
						}
					}
					else {
						break;
					}
					
				}
			}
			_t = callNode;
			_t = _t.getNextSibling();
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()==0) {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
			}
			else {
				throw ex;
			}
		}
		finally {
			if (finalRunnable != null) {
				finalRunnable.run();
			}
		}
		_retTree = _t;
		return result;
	}
	
	/**
	 * Consumes exactly one qualifier token, 86 or 95. Anything else is a no-viable-alternative
	 * error.
	 */
	public final void platform_qualifier(AST _t) throws RecognitionException {
		
		AST platform_qualifier_AST_in = (_t == ASTNULL) ? null : (AST)_t;
		Runnable finalRunnable = null;
		
		try {      // for error handling
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType() ) {
			case 86:
			{
				match(_t,86);
				_t = _t.getNextSibling();
				break;
			}
			case 95:
			{
				match(_t,95);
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
			}
			else {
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
	 * A signature is an identifier, then either token 101 or a data type, then a parameter list
	 * prototype, all under node 176.
	 */
	public final void function_signature(AST _t) throws RecognitionException {
		
		AST function_signature_AST_in = (_t == ASTNULL) ? null : (AST)_t;
		Runnable finalRunnable = null;
		
		
		try {      // for error handling
			AST signatureNode = _t;
			match(_t,176);
			_t = _t.getFirstChild();
			identifier(_t);
			_t = _retTree;
			{
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType() ) {
			case 101:
			{
				match(_t,101);
				_t = _t.getNextSibling();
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
			function_parameter_list_prototype(_t);
			_t = _retTree;
			_t = signatureNode;
			_t = _t.getNextSibling();
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()==0) {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
			}
			else {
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
	 * Form 174 carries only an optional token 73 and a signature. Form 175 adds the optional
	 * qualifier and a statement list. The statements are walked with null context and their
	 * results are not collected.
	 */
	public final void function_decl(AST _t) throws RecognitionException {
		
		AST function_decl_AST_in = (_t == ASTNULL) ? null : (AST)_t;
		Runnable finalRunnable = null;
		
		try {      // for error handling
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType() ) {
			case 174:
			{
				AST declNode = _t;
				match(_t,174);
				_t = _t.getFirstChild();
				{
				if (_t==null) _t=ASTNULL;
				switch ( _t.getType() ) {
				case 73:
				{
					match(_t,73);
					_t = _t.getNextSibling();
					break;
				}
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
				function_signature(_t);
				_t = _retTree;
				_t = declNode;
				_t = _t.getNextSibling();
				break;
			}
			case 175:
			{
				AST declNode = _t;
				match(_t,175);
				_t = _t.getFirstChild();
				{
				if (_t==null) _t=ASTNULL;
				switch ( _t.getType() ) {
				case 86:
				case 95:
				{
					{
					platform_qualifier(_t);
					_t = _retTree;
					}
					break;
				}
				case 73:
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
				if (_t==null) _t=ASTNULL;
				switch ( _t.getType() ) {
				case 73:
				{
					match(_t,73);
					_t = _t.getNextSibling();
					break;
				}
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
				function_signature(_t);
				_t = _retTree;
				{    // ( ... )*
					for (;;) {
						if (_t==null) _t=ASTNULL;
						if ((_tokenSet_5.member(_t.getType()))) {
							procedural_stmt(_t, null, null);
							_t = _retTree;
						}
						else {
							break;
						}
						
					}
				}
				_t = declNode;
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
			}
			else {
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
	 * Walks the subtree through activity_label_stmt_un, passing true as its last argument.
	 */
	public final void internalAddUninitActionHandles(AST _t,
		ActionInstance actionInstance
	) throws RecognitionException {
		
		AST internalAddUninitActionHandles_AST_in = (_t == ASTNULL) ? null : (AST)_t;
		Runnable finalRunnable = null;
		
		try {      // for error handling
			{
			activity_label_stmt_un(_t,actionInstance, true);
			_t = _retTree;
			}
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()==0) {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
			}
			else {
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
	
	}

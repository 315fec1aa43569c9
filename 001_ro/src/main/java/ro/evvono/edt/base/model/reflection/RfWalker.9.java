package ro.evvono.edt.base.model.reflection;

import antlr.RecognitionException;
import antlr.TreeParser;
import antlr.collections.AST;
import antlr.collections.impl.BitSet;

import java.util.ArrayList;
import java.util.Stack;
import ro.evvono.dvt.model.reflection.LineInfo;
import ro.evvono.dvt.utils.parser.CommentBlock;
import ro.evvono.etools.eparser.EAST;

public class RfWalker extends TreeParser       implements RfWalkerTokenTypes
 {

	private RfProject project = null;
	private boolean enabled = false;

	static final int MODE_NONE = 0;
	static final int KIND_VALUE = 1;

	// qualifiers of the struct extensions currently being walked
	private Stack<String> nameStack = new Stack<String>();

	public static final BitSet _tokenSet_3 = new BitSet(tokenSet3Data());

	public static final BitSet _tokenSet_5 = new BitSet(tokenSet5Data());

	public static final BitSet _tokenSet_6 = new BitSet(tokenSet6Data());

	public final void sdl_agent_member_block(AST _t) throws RecognitionException {
		
		Runnable __before = null; 
		
		try {      // for error handling
			AST blockRoot = _t;
			match(_t,51);
			_t = _t.getFirstChild();
			{
			do {
				if (_t==null) _t=ASTNULL;
				// Member nodes are consumed while their type is in _tokenSet_3; the first type
				// outside the set ends the block, and an empty block is accepted.
				if ((_tokenSet_3.member(_t.getType()))) {
					sdl_agent_member(_t);
					_t = _retTree;
				}
				else {
					break;
				}
				
			} while (true);
			}
			// After the children are walked, the cursor returns to the block root and moves to its
			// sibling, so the caller resumes after the whole block whatever the loop consumed.
			_t = blockRoot;
			_t = _t.getNextSibling();
		}
		catch (RecognitionException ex) {
			// In normal walking the error is reported and the node is skipped so the walk can
			// continue. While guessing, the error is rethrown so the predicate fails.
			if (inputState.guessing()==0) {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
			} else {
			  throw ex;
			}
		}
		finally { 
			// This runs on success and after a reported error alike, so any scope that was opened
			// is always closed.
			if (__before != null)
				__before.run();
		}
		_retTree = _t;
	}
	
	public final void sln_action(AST _t) throws RecognitionException {
		
		int kind = 16;
		WrapperType baseClass = new WrapperType();
		baseClass.baseName = "sln_action";
		boolean started[] = new boolean[1];
		Runnable __before = null;
		if (inputState.guessing() == 0) {
		// The cleanup is built only when not guessing, so a syntactic-predicate trial run never
		// calls endSLNAction. During a trial run started[0] is never set either.
		__before = new Runnable()
		{
			@Override
			public void run()
			{
				if (started[0])
					project.endSLNAction();
			}
		};
		}
		
		try {      // for error handling
			AST declRoot = _t;
			AST declAST = _t == ASTNULL ? null : _t;
			match(_t,435);
			_t = _t.getFirstChild();
			{
			if (_t==null) _t=ASTNULL;
			// An optional abstract marker comes first. Token 293 (the identifier) or 429 (the
			// macro) means the marker is absent.
			switch ( _t.getType()) {
			case 428:
			{
				sln_abstract(_t);
				_t = _retTree;
				break;
			}
			case 293:
			case 429:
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
			// An optional macro node comes next, before the identifier that names the action.
			switch ( _t.getType()) {
			case 293:
			{
				break;
			}
			case 429:
			{
				sln_macro(_t);
				_t = _retTree;
				break;
			}
			default:
			{
				throw getNoViableAltException(_t);
			}
			}
			}
			AST id_AST = _t == ASTNULL ? null : _t;
			identifier(_t);
			_t = _retTree;
			{
			if (_t==null) _t=ASTNULL;
			// A "like" clause replaces the default base sln_action; if the next node is the member
			// block (51), the default base is kept.
			switch ( _t.getType()) {
			case 32:
			{
				baseClass=like(_t);
				_t = _retTree;
				break;
			}
			case 51:
			{
				break;
			}
			default:
			{
				throw getNoViableAltException(_t);
			}
			}
			}
			// The declaration is registered before the member block is walked, so members are
			// recorded under this action's scope.
			if (inputState.guessing()==0 && declAST != null && id_AST != null) {
				
										try
												{
															String name = ((AST)id_AST).getText();
		    												LineInfo begin = lineInfoOf((AST)id_AST);
		    												
		    												LineInfo lineInfoEnd = adjustLineInfo(parseLineInfo(((EAST)declAST).getMeta("endLineInfo")));
		    					 							CommentBlock comment = getCommentAtLine(begin, 0, true, begin, false);
		    					 							
															
															WrapperLikeStruct data =  new WrapperLikeStruct(
		    					 												name, 
		    					 												null, 
		    					 												baseClass.baseName,
		    					 												baseClass.packageName,
		    					 												false, 
		    					 												false, 
		    					 												begin, 
		    					 												lineInfoEnd, 
		    					 												kind, 
		    					 												comment,
		    					 												((EAST)id_AST).getReparseStack() );

	    					 				RfProject.ElementContainer result = project.startSLNAction(data);
																				
															// Marks the scope as open even when startSLNAction
															// returns null, so endSLNAction in the finally block
															// always pairs with the start call; the member block
															// walked below lies inside this scope.
															started[0] = true;
															((EAST)declAST).transientScope = result == null ? null : result.def;
	    					 				((EAST)id_AST).transientResult = result == null ? null : result.element;
												}
									catch (Exception e)
												{
													userExceptionHandler(e);
												}
								
			}
			sln_action_member_block(_t);
			_t = _retTree;
			_t = declRoot;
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
			if (__before != null)
				__before.run();
		}
		_retTree = _t;
	}
	
	public final void sln_macro(AST _t) throws RecognitionException {
		
		Runnable __before = null; 
		
		try {      // for error handling
			match(_t,429);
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
			if (__before != null)
				__before.run();
		}
		_retTree = _t;
	}
	
	public final void sln_action_member_block(AST _t) throws RecognitionException {
		
		Runnable __before = null; 
		
		try {      // for error handling
			AST blockRoot = _t;
			match(_t,51);
			_t = _t.getFirstChild();
			{
			do {
				if (_t==null) _t=ASTNULL;
				if ((_tokenSet_3.member(_t.getType()))) {
					sln_action_member(_t);
					_t = _retTree;
				}
				else {
					break;
				}
				
			} while (true);
			}
			_t = blockRoot;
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
			if (__before != null)
				__before.run();
		}
		_retTree = _t;
	}
	
	public final void sdl_scenario_struct_member(AST _t) throws RecognitionException {
		
		int kind = 16;
		WrapperType baseClass = new WrapperType();
		baseClass.baseName = "any_normal_scenario";
		baseClass.packageName = "sdl";
		boolean started[] = new boolean[1];
		Runnable __before = null;
		if (inputState.guessing() == 0) {
		__before = new Runnable()
		{
			@Override
			public void run()
			{
				if (started[0])
					project.endSDLScenario();
			}
		};
		}
		
		try {      // for error handling
			AST declRoot = _t;
			AST declAST = _t == ASTNULL ? null : _t;
			match(_t,469);
			_t = _t.getFirstChild();
			AST id_AST = _t == ASTNULL ? null : _t;
			identifier(_t);
			_t = _retTree;
			if (inputState.guessing()==0) {
				
										try
												{
													if(declAST != null && id_AST != null)				
													{
														
															String name = ((AST)id_AST).getText();
		    												LineInfo begin = lineInfoOf((AST)id_AST);
		    												
		    												LineInfo lineInfoEnd = adjustLineInfo(parseLineInfo(((EAST)declAST).getMeta("endLineInfo")));
		    					 							CommentBlock comment = getCommentAtLine(begin, 0, true, begin, false);
		    					 							
															
															WrapperLikeStruct data =  new WrapperLikeStruct(
		    					 												name, 
		    					 												null, 
		    					 												baseClass.baseName,
		    					 												baseClass.packageName,
		    					 												false, 
		    					 												false, 
		    					 												begin, 
		    					 												lineInfoEnd, 
		    					 												kind, 
		    					 												comment,
		    					 												((EAST)id_AST).getReparseStack() );
																	
	    					 								
	    					 				// A null second argument means no separate name
	    					 				// precedes the scenario name, unlike
	    					 				// sdl_scenario_statement.
	    					 				RfProject.ElementContainer result = project.startSDLScenario(data, null,((EAST)declAST).getMeta("sdl_inline_block"));
																				
															started[0] = true;
															((EAST)declAST).transientScope = result == null ? null : result.def;
	    					 				((EAST)id_AST).transientResult = result == null ? null : result.element;
														}
												}
									catch (Exception e)
												{
													userExceptionHandler(e);
												}
								
			}
			sdl_scenario_member_block(_t);
			_t = _retTree;
			_t = declRoot;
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
			if (__before != null)
				__before.run();
		}
		_retTree = _t;
	}
	
	public final void sdl_scenario_member_block(AST _t) throws RecognitionException {
		
		Runnable __before = null; 
		
		try {      // for error handling
			AST blockRoot = _t;
			match(_t,51);
			_t = _t.getFirstChild();
			{
			do {
				if (_t==null) _t=ASTNULL;
				if ((_tokenSet_3.member(_t.getType()))) {
					sdl_scenario_member(_t);
					_t = _retTree;
				}
				else {
					break;
				}
				
			} while (true);
			}
			_t = blockRoot;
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
			if (__before != null)
				__before.run();
		}
		_retTree = _t;
	}
	
	public final void sdl_scenario_statement(AST _t) throws RecognitionException {
		
		int kind = 16;
		WrapperType baseClass = new WrapperType();
		baseClass.baseName = "any_normal_scenario";
		baseClass.packageName = "sdl";
		boolean started[] = new boolean[1];
		Runnable __before = null;
		if (inputState.guessing() == 0) {
		__before = new Runnable()
		{
			@Override
			public void run()
			{
				if (started[0])
					project.endSDLScenario();
			}
		};
		}
		
		try {      // for error handling
			AST declRoot = _t;
			AST declAST = _t == ASTNULL ? null : _t;
			match(_t,469);
			_t = _t.getFirstChild();
			AST id_AST = _t == ASTNULL ? null : _t;
			identifier(_t);
			_t = _retTree;
			AST id2_AST = _t == ASTNULL ? null : _t;
			identifier(_t);
			_t = _retTree;
			if (inputState.guessing()==0) {
				
										try
												{
													if(declAST != null && id2_AST != null && id_AST != null)				
													{
														
															String name = ((AST)id2_AST).getText();
		    												LineInfo begin = lineInfoOf((AST)id2_AST);
		    												
		    												LineInfo lineInfoEnd = adjustLineInfo(parseLineInfo(((EAST)declAST).getMeta("endLineInfo")));
		    					 							CommentBlock comment = getCommentAtLine(begin, 0, true, begin, false);
		    					 							
															
															WrapperLikeStruct data =  new WrapperLikeStruct(
		    					 												name, 
		    					 												null, 
		    					 												baseClass.baseName,
		    					 												baseClass.packageName,
		    					 												false, 
		    					 												false, 
		    					 												begin, 
		    					 												lineInfoEnd, 
		    					 												kind, 
		    					 												comment,
		    					 												((EAST)id2_AST).getReparseStack() );
																	
	    					 								
	    					 				// In this form the first identifier is passed as extra
	    					 				// text to startSDLScenario, and the second identifier
	    					 				// gives the scenario's own name and position.
	    					 				RfProject.ElementContainer result = project.startSDLScenario(data, ((AST)id_AST).getText(),((EAST)declAST).getMeta("sdl_inline_block"));
																				
															started[0] = true;
															((EAST)declAST).transientScope = result == null ? null : result.def;
	    					 				((EAST)id2_AST).transientResult = result == null ? null : result.element;
       					//set the scenario name result to be the enclosing agent of the scenario
       					if(result != null && result.element instanceof RfStruct)
       						((EAST) id_AST).transientResult = ((RfStruct)result.element).getSDLEnclosingAgent();
														}
												}
									catch (Exception e)
												{
													userExceptionHandler(e);
												}
								
			}
			sdl_scenario_member_block(_t);
			_t = _retTree;
			_t = declRoot;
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
			if (__before != null)
				__before.run();
		}
		_retTree = _t;
	}
	
	public final void sdl_role_statement(AST _t) throws RecognitionException {
		
		int kind = 16;
		WrapperType baseClass = new WrapperType();
		baseClass.baseName = "any_role";
		baseClass.packageName = "sdl";
		
		Runnable __before = null; 
		
		try {      // for error handling
			AST declRoot = _t;
			AST declAST = _t == ASTNULL ? null : _t;
			match(_t,467);
			_t = _t.getFirstChild();
			AST id_AST = _t == ASTNULL ? null : _t;
			identifier(_t);
			_t = _retTree;
			{
			if (_t==null) _t=ASTNULL;
			// Token 3 closes the child list, so the optional second identifier is walked for
			// matching only and is never recorded.
			switch ( _t.getType()) {
			case 3:
			{
				break;
			}
			case 293:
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
			// Unlike the other declarations, registration here happens after the cursor has moved
			// past the whole node. Role types open no scope, so no end call or started flag is
			// needed.
			_t = declRoot;
			_t = _t.getNextSibling();
			if (inputState.guessing()==0) {
				
										try
												{
													if(declAST != null && id_AST != null)
													{
															String name = ((AST)id_AST).getText();
		    												LineInfo begin = lineInfoOf((AST)id_AST);
		    												
		    												LineInfo lineInfoEnd = adjustLineInfo(parseLineInfo(((EAST)declAST).getMeta("endLineInfo")));
		    					 							CommentBlock comment = getCommentAtLine(begin, 0, true, begin, false);
		    					 							
															
															WrapperLikeStruct data =  new WrapperLikeStruct(
		    					 												name, 
		    					 												null, 
		    					 												baseClass.baseName,
		    					 												baseClass.packageName,
		    					 												false, 
		    					 												false, 
		    					 												begin, 
		    					 												lineInfoEnd, 
		    					 												kind, 
		    					 												comment,
		    					 												((EAST)id_AST).getReparseStack() );																	
	    					 				RfProject.ElementContainer result = project.startSDLRoleType(data);
																				
															((EAST)declAST).transientScope = result == null ? null : result.def;
	    					 				((EAST)id_AST).transientResult = result == null ? null : result.element;
														}
												}
									catch (Exception e)
												{
													userExceptionHandler(e);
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
			if (__before != null)
				__before.run();
		}
		_retTree = _t;
	}
	
	public final void extend_struct_statement(AST _t) throws RecognitionException {
		
		LineInfo end = null;
		boolean started[] = new boolean[1];
		
		Runnable __before = null;
		if (inputState.guessing() == 0) {
		__before = new Runnable()
		{
			@Override
			public void run()
			{
				if (started[0])
				{
					nameStack.pop();
					project.endExtendStruct();
				}
			}
		};
		}
		
		
		try {      // for error handling
			AST declRoot = _t;
			AST declAST = _t == ASTNULL ? null : _t;
			match(_t,37);
			_t = _t.getFirstChild();
			if (inputState.guessing()==0) {
				
						try
						{		
							if(declAST != null)
							{
									
		  					end = adjustLineInfo(parseLineInfo(((EAST)declAST).getMeta("endLineInfo")));
													
							}
						}
						catch (Exception e)
						{
		    				userExceptionHandler(e);
						}
								
			}
			// The started flag is shared with extend_struct_type, which sets it once the extension
			// is registered; the finally block here then closes the scope after the member block
			// has been walked inside it.
			extend_struct_type(_t,started,end,false);
			_t = _retTree;
			struct_member_block(_t);
			_t = _retTree;
			_t = declRoot;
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
			if (__before != null)
				__before.run();
		}
		_retTree = _t;
	}
	
	public final void extend_struct_type(AST _t,
		final boolean  started[], final LineInfo lineInfoEnd, final boolean isTemplate
	) throws RecognitionException {
		
		WrapperType baseId = new WrapperType();
		LineInfo begin = null;
		ArrayList<WrapperParam> templateParams = null;
		AST nameAST = null;
		
		Runnable __before = null; 
		
		
		try {      // for error handling
			AST declRoot = _t;
			AST declAST = _t == ASTNULL ? null : _t;
			match(_t,39);
			_t = _t.getFirstChild();
			String qualifier=struct_qualifier_list(_t);
			_t = _retTree;
			{
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case 293:
			{
				AST id2_AST = _t == ASTNULL ? null : _t;
				identifier(_t);
				_t = _retTree;
				if (inputState.guessing()==0) {
					try
					{
						if (id2_AST != null)
						{
							nameAST = id2_AST;
							begin = lineInfoOf(id2_AST);
							baseId.baseName = id2_AST.getText();
						}
					}
					catch (Exception e)
					{
						userExceptionHandler(e);
					}
				}
				break;
			}
			// For a qualified type, qualified_type_1 fills baseId with the name and package, so
			// baseName is not set here the way it is for a plain identifier.
			case 409:
			{
				AST id3_AST = _t == ASTNULL ? null : _t;
				qualified_type_1(_t,baseId, 2);
				_t = _retTree;
				
				if (inputState.guessing()==0) {
					try
					{
						if (id3_AST != null)
						{
							nameAST = id3_AST;
							begin = lineInfoOf(id3_AST);
						}
					}
					catch (Exception e)
					{
						userExceptionHandler(e);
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
			// Template parameters are optional; if they are absent, the next node must be the end
			// of the list (3) or an implementing clause (33).
			if (_tokenSet_6.member(_t.getType())) {
				templateParams=template_parameters_1(_t);
				_t = _retTree;
			}
			else if (_t.getType() != 3 && _t.getType() != 33) {
				throw getNoViableAltException(_t);
			}
			}
			{
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case 3:
			{
				break;
			}
			case 33:
			{
				implementing(_t);
				_t = _retTree;
				break;
			}
			default:
			{
				throw getNoViableAltException(_t);
			}
			}
			}
			_t = declRoot;
			_t = _t.getNextSibling();
			if (inputState.guessing()==0) {
				
							try
								{
								if(nameAST != null && declAST != null)
														
								{
									// The comment is looked up with the last flag set to true,
									// which differs from the other declarations in this walker.
									CommentBlock comment = getCommentAtLine(begin, 0, true, begin, true); 
																	
									// Pushed only once a declaration has been recorded, and the
									// caller's cleanup pops it only when started[0] is true, so
									// pushes and pops stay paired; joinStack below reads the stack
									// including this entry.
									nameStack.push(qualifier);
																											
									
									boolean templatedType = isTemplate;
									
									// A type starts as templated only when isTemplate is set, and
									// any parameter whose type name does not begin with "<" marks
									// a concrete specialisation and clears it. A null or empty
									// parameter list keeps the caller's value.
									if(templateParams != null && !templateParams.isEmpty())
									{
											for (WrapperParam p : templateParams) {
													if (p.typeValue != null && p.typeValue.name != null &&
														!p.typeValue.name.startsWith("<")) // i.e. specialisation, not parameter
													templatedType = false;
											}
									}										
									WrapperExtendStruct data = new WrapperExtendStruct(
			    				 						baseId.baseName,
			    				 						baseId.packageName,
			    				 						joinStack(baseId.baseName), 
			    				 						null, 
			    				 						begin, 
			    				 						lineInfoEnd, 
			    				 						comment, 
			    				 						((EAST)declAST).getReparseStack() );
									
										
    				 			RfProject.ElementContainer result = project.startExtendStruct(data, templatedType);																	
									// Set after startExtendStruct returns, even when it returns
									// null, so the caller's cleanup still pops nameStack and calls
									// endExtendStruct; if an exception fires before this line the
									// flag stays false and nothing is popped or ended.
									started[0] = true;
									((EAST)nameAST).transientResult = result == null ? null : result.element;
															((EAST)nameAST).transientScope = result == null ? null : result.def;
	    				 			((EAST)declAST).transientResult = result == null ? null : result.element;
															((EAST)declAST).transientScope = result == null ? null : result.def;
            	}
						}
						catch (Exception e)
						{
	    				 			userExceptionHandler(e);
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
			if (__before != null)
				__before.run();
		}
		_retTree = _t;
	}
	
	public final void extend_template_statement(AST _t) throws RecognitionException {
		
		LineInfo end = null;
		boolean started[] = new boolean[1];
		
		Runnable __before = null;
		if (inputState.guessing() == 0) {
		__before = new Runnable()
		{
			@Override
			public void run()
			{
				if (started[0])
				{
					nameStack.pop();
					project.endExtendStruct();
				}
			}
		};
		}
		
		
		try {      // for error handling
			AST declRoot = _t;
			AST declAST = _t == ASTNULL ? null : _t;
			match(_t,38);
			_t = _t.getFirstChild();
			if (inputState.guessing()==0) {
				
				try
				{		
				if (declAST != null)
				end = adjustLineInfo(parseLineInfo(((EAST)declAST).getMeta("endLineInfo")));
													
				}
				catch (Exception e)
				{
		    	userExceptionHandler(e);
				}
								
			}
			// The same registration as extend_struct_statement, but with isTemplate true, so the
			// type counts as templated unless a parameter turns out to be a specialisation.
			extend_struct_type(_t,started,end,true);
			_t = _retTree;
			{
			if (_t==null) _t=ASTNULL;
			// Token 51 is the member block itself, which means there are no conditions; token 188
			// introduces a conditions node that is walked before the block.
			switch ( _t.getType()) {
			case 51:
			{
				break;
			}
			case 188:
			{
				extend_template_conditions(_t);
				_t = _retTree;
				break;
			}
			default:
			{
				throw getNoViableAltException(_t);
			}
			}
			}
			struct_member_block(_t);
			_t = _retTree;
			_t = declRoot;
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
			if (__before != null)
				__before.run();
		}
		_retTree = _t;
	}
	
	public final void extend_template_conditions(AST _t) throws RecognitionException {
		
		Runnable __before = null; 
		
		try {      // for error handling
			AST condRoot = _t;
			match(_t,188);
			_t = _t.getFirstChild();
			{
			do {
				if (_t==null) _t=ASTNULL;
				// Any number of condition expressions is accepted, including none, while the node
				// type is in _tokenSet_5.
				if ((_tokenSet_5.member(_t.getType()))) {
					expr(_t);
					_t = _retTree;
				}
				else {
					break;
				}
				
			} while (true);
			}
			_t = condRoot;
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
			if (__before != null)
				__before.run();
		}
		_retTree = _t;
	}
	
	public final String  struct_qualifier_list(AST _t) throws RecognitionException {
		String qualifier = "";
		
		String user = null;
		
		Runnable __before = null; 
		
		
		try {      // for error handling
			{
			do {
				if (_t==null) _t=ASTNULL;
				// Token 40 is a single qualifier; the loop stops at the first node of any other
				// type.
				if ((_t.getType()==40)) {
					user=struct_qualifier(_t);
					_t = _retTree;
					
					if (inputState.guessing()==0) {
						
							try
							{
								// Joins qualifiers with single spaces and no leading or trailing
								// space, so two qualifiers "a" and "b" give "a b"; with no
								// qualifier nodes the result stays "".
								qualifier += qualifier.length() > 0 ? " " : "";
								qualifier += user;
						  }
					   catch (Exception e)
										{
											userExceptionHandler(e);
										}
								
					}
				}
				else {
					break;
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
			if (__before != null)
				__before.run();
		}
		_retTree = _t;
		return qualifier;
	}
	
	}

package ro.evvono.edt.base.model.reflection;

import antlr.RecognitionException;
import antlr.TreeParser;
import antlr.collections.AST;
import antlr.collections.impl.BitSet;
import ro.evvono.dvt.model.reflection.LineInfo;
import ro.evvono.dvt.utils.parser.CommentBlock;
import ro.evvono.etools.eparser.EAST;

public class RfWalker extends TreeParser       implements RfWalkerTokenTypes
 {

    /**
     *  The project receiving the walked elements
     */
	private RfProject project = null; 
	
	private boolean enabled = false;

	static final int MODE_NONE = 0;
	
	/**
	 *  Param kind set for a template value parameter
	 */
	static final int KIND_VALUE = 1;

	private static final String CURRENT_ITEM_DESCRIPTION = "Variable referring to the current item.";

	public static final BitSet _tokenSet_3 = new BitSet(makeTokenSet3());

	public final  WrapperParam  template_param_exp(AST _t) throws RecognitionException {
		WrapperParam wrapperParam = null;
		
		wrapperParam = new WrapperParam();
		
		AST expression = null;
		Runnable ruleEndTasks = null;
		AST templateParamExp = null;
		wrapperParam.typeValue = new WrapperType();
		
		try {      // for error handling
			AST ruleRoot = _t;
			templateParamExp = (_t==ASTNULL) ? null : _t;
			match(_t,411);
			_t = _t.getFirstChild();
		{
			if (_t == null) _t = ASTNULL;
			// The first child is optional: a 110 node is taken as the parameter type, and any
			// token that can start an expression is left for the next block without being
			// consumed.
			switch ( _t.getType()) {
			case 110:
			{
				param_exp_type(_t);
				_t = _retTree;
				break;
			}
			case 3:
			case 183: case 184: case 188: case 189:
			case 191: case 192: case 193: case 194: case 195: case 196: case 197: case 198: case 199: case 200:
			case 201: case 202: case 203: case 204: case 205: case 206: case 207: case 208: case 209: case 210:
			case 211: case 212: case 213: case 214: case 215: case 216: case 217: case 218: case 219: case 220:
			case 221: case 222: case 223: case 224: case 225: case 226: case 227: case 228: case 229: case 230:
			case 231: case 232: case 233: case 234: case 235: case 236: case 237: case 238: case 239: case 240:
			case 241: case 242: case 243: case 244: case 245: case 246:
			case 251: case 252: case 256:
			case 259: case 260: case 261: case 262: case 263: case 264: case 265: case 266: case 267: case 268: case 269:
			case 277: case 278: case 279: case 280: case 281: case 282: case 283: case 284: case 285: case 286: case 287: case 288:
			case 292: case 293: case 294: case 295: case 296: case 297: case 298: case 299: case 300:
			case 301: case 302: case 303: case 304: case 305: case 306: case 307: case 308: case 309: case 310:
			case 311: case 312: case 313: case 314: case 315: case 316: case 317: case 318: case 319: case 320:
			case 321: case 322: case 323:
			case 369: case 411: case 416: case 417: case 464: case 497: case 506: case 507:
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
			case 3:
			{
				break;
			}
			case 183: case 184: case 188: case 189:
			case 191: case 192: case 193: case 194: case 195: case 196: case 197: case 198: case 199: case 200:
			case 201: case 202: case 203: case 204: case 205: case 206: case 207: case 208: case 209: case 210:
			case 211: case 212: case 213: case 214: case 215: case 216: case 217: case 218: case 219: case 220:
			case 221: case 222: case 223: case 224: case 225: case 226: case 227: case 228: case 229: case 230:
			case 231: case 232: case 233: case 234: case 235: case 236: case 237: case 238: case 239: case 240:
			case 241: case 242: case 243: case 244: case 245: case 246:
			case 251: case 252: case 256:
			case 259: case 260: case 261: case 262: case 263: case 264: case 265: case 266: case 267: case 268: case 269:
			case 277: case 278: case 279: case 280: case 281: case 282: case 283: case 284: case 285: case 286: case 287: case 288:
			case 292: case 293: case 294: case 295: case 296: case 297: case 298: case 299: case 300:
			case 301: case 302: case 303: case 304: case 305: case 306: case 307: case 308: case 309: case 310:
			case 311: case 312: case 313: case 314: case 315: case 316: case 317: case 318: case 319: case 320:
			case 321: case 322: case 323:
			case 369: case 411: case 416: case 417: case 464: case 497: case 506: case 507:
			{
				expression = (_t==ASTNULL) ? null : _t;
				expr(_t);
				_t = _retTree;
				if ( inputState.guessing()==0 ) {
					
					try {
						
						// The parameter value is taken from the expression node's "text" metadata
						// and stays null when no expression node was matched.
						wrapperParam.typeValue.name =  (expression == null ? null : ((EAST)expression).getMeta("text"));
						
					} catch (Exception e) { userExceptionHandler(e); }
				}
				break;
			}
			default:
			{
				throw getNoViableAltException(_t);
			}
			}
		}
		// Returning to the rule root and stepping to its sibling makes _retTree point past the
		// whole subtree, whatever the children consumed.
		_t = ruleRoot;
		_t = _t.getNextSibling();
		if ( inputState.guessing()==0 ) {
			
			try {
				
				if (templateParamExp != null){
					
					// Only a matched 411 root is recorded as a value parameter; its name and line
					// come from that root node.
					wrapperParam.kind = KIND_VALUE;
				
					wrapperParam.name = templateParamExp.getText();
					wrapperParam.line = lineInfoOf(templateParamExp);
					
				}
				  	
			} catch (Exception e) { userExceptionHandler(e); }
		}
		}
		catch (RecognitionException ex) {
			// Outside guessing the error is reported and walking resumes at the next sibling;
			// while guessing, the exception is rethrown so the predicate fails.
			if (inputState.guessing()==0) {
				reportError(ex);
				if ( _t!=null) {_t = _t.getNextSibling();}
			} else {
				throw ex;
			}
		}
		finally {
			if ( ruleEndTasks != null ) ruleEndTasks.run();
		}
		_retTree = _t;
		return wrapperParam;
	}
	
	public final  void qualified_type_1(AST _t,
		WrapperType nestedType, int baseType
	) throws RecognitionException {
		
		Runnable ruleEndTasks = null;
		AST package_name = null;
		AST elaborated_type_name = null;
		AST qualified_type = null;
		try {      // for error handling
			AST ruleRoot = _t;
			qualified_type = (_t==ASTNULL) ? null : _t;
			match(_t,409);
			_t = _t.getFirstChild();
			package_name = (_t==ASTNULL) ? null : _t;
			identifier(_t);
			_t = _retTree;
			elaborated_type_name = (_t==ASTNULL) ? null : _t;
			identifier(_t);
			_t = _retTree;
			_t = ruleRoot;
			_t = _t.getNextSibling();
			if ( inputState.guessing()==0 ) {
				
				try {
					
					// All three nodes must be present; on a recovered error one of them may be
					// null and the type is left unchanged.
					if(elaborated_type_name != null && package_name != null && qualified_type != null){
					
						nestedType.packageName = package_name.getText();
					 	nestedType.baseName = elaborated_type_name.getText();
					 	nestedType.baseType = baseType;
					 	nestedType.line = lineInfoOf(elaborated_type_name);
					 	
					 	// The definition joins package and type name with "::", e.g. package "p"
					 	// and type "t" give "p::t".
					 	nestedType.def =  nestedType.packageName + "::" + nestedType.baseName;
					 	
					 	((EAST)qualified_type).setLine(package_name.getLine());
					 	((EAST)qualified_type).setOffset(((EAST)package_name).getOffset());
					}
					  	
				} catch (Exception e) { userExceptionHandler(e); }
			}
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()==0) {
				reportError(ex);
				if ( _t!=null) {_t = _t.getNextSibling();}
			} else {
				throw ex;
			}
		}
		finally {
			if ( ruleEndTasks != null ) ruleEndTasks.run();
		}
		_retTree = _t;
	}
	
	public final  void template_instance_1(AST _t,
		WrapperType wrapperType
	) throws RecognitionException {
		
		Runnable ruleEndTasks = null;
		AST templateInstance = null;
		AST typeId=null;
		try {      // for error handling
			{
				AST ruleRoot = _t;
				templateInstance = (_t==ASTNULL) ? null : _t;
				match(_t,412);
				_t = _t.getFirstChild();
				{
					if (_t == null) _t = ASTNULL;
					switch ( _t.getType()) {
					case 293:
					{
						typeId = (_t==ASTNULL) ? null : _t;
						identifier(_t);
						_t = _retTree;
						if ( inputState.guessing()==0 ) {
							
							try {
								wrapperType.baseName =  (typeId == null ? null : typeId.getText() );
								
							} catch (Exception e) { userExceptionHandler(e); }
						}
						break;
					}
					case 409:
					{
						// The 2 passed here becomes the baseType of the nested type in
						// qualified_type_1.
						qualified_type_1(_t,wrapperType, 2);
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
					int paramCount=0;
					// At least one template parameter is required: an unknown token ends the loop
					// only after one or more parameters were walked, otherwise it is a parse
					// error.
					paramLoop:
					do {
						if (_t == null) _t = ASTNULL;
						switch ( _t.getType()) {
						case 410:
						{
							template_param_type(_t);
							_t = _retTree;
							break;
						}
						case 411:
						{
							template_param_exp(_t);
							_t = _retTree;
							break;
						}
						default:
						{
							if ( paramCount>=1 ) { break paramLoop; } else {throw getNoViableAltException(_t);}
						}
						}
						
						paramCount++;
					} while (true);
				}
				_t = ruleRoot;
				_t = _t.getNextSibling();
				if ( inputState.guessing()==0 ) {
					
					try {
						
						if(templateInstance != null){
							
							// Any template instance overrides the base type set for the name above
							// with 9 and takes its definition from the node's "type" metadata.
							wrapperType.baseType = 9;
							
							wrapperType.def = ((EAST)templateInstance).getMeta("type");
								
							wrapperType.line = lineInfoOf(templateInstance);
						}
						  	
					} catch (Exception e) { userExceptionHandler(e); }
				}
			}
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()==0) {
				reportError(ex);
				if ( _t!=null) {_t = _t.getNextSibling();}
			} else {
				throw ex;
			}
		}
		finally {
			if ( ruleEndTasks != null ) ruleEndTasks.run();
		}
		_retTree = _t;
	}
	
	public final  void sln_const_statement(AST _t) throws RecognitionException {
		
		Runnable ruleEndTasks = null;
		AST sln_const = null;
		AST sln_const_member_name = null;
		
		WrapperType fieldType = new WrapperType();
		
		try {      // for error handling
			AST ruleRoot = _t;
			sln_const = (_t==ASTNULL) ? null : _t;
			match(_t,430);
			_t = _t.getFirstChild();
			sln_const_member_name = (_t==ASTNULL) ? null : _t;
			identifier(_t);
			_t = _retTree;
			field_type_1(_t,fieldType);
			_t = _retTree;
			expr(_t);
			_t = _retTree;
			_t = ruleRoot;
			_t = _t.getNextSibling();
			if ( inputState.guessing()==0 ) {
				
				try {
					
					if(sln_const != null && sln_const_member_name != null){
						
						fieldType.line = lineInfoOf(sln_const_member_name);
						
						fieldType.comment = getCommentAtLine(fieldType.line, 0, true, fieldType.line,true);
						
						fieldType.def = (((EAST)sln_const).getMeta("type"));
						
						// When field_type_1 filled only name, the base name falls back to it so
						// the registered type always has one.
						if(fieldType.baseName == null)
							fieldType.baseName = fieldType.name;
						
						// The project may return null; the transient fields on the nodes are then
						// cleared instead of throwing.
						RfProject.ElementContainer fieldContainer = 
						  	   				project.startSLNConstStatement(sln_const_member_name.getText(), fieldType, 
							  	   				  	((EAST)sln_const_member_name).getReparseStack());
						
						((EAST)sln_const_member_name).transientResult = (fieldContainer == null ? null : fieldContainer.element);
						((EAST)sln_const_member_name).transientScope = (fieldContainer == null ? null : fieldContainer.def);
						((EAST)sln_const).transientScope = (fieldContainer == null ? null : fieldContainer.def);
					}
					  	
				} catch (Exception e) { userExceptionHandler(e); }
			}
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()==0) {
				reportError(ex);
				if ( _t!=null) {_t = _t.getNextSibling();}
			} else {
				throw ex;
			}
		}
		finally {
			if ( ruleEndTasks != null ) ruleEndTasks.run();
		}
		_retTree = _t;
	}
	
	public final  void field_type_1(AST _t,
		WrapperType nestedType
	) throws RecognitionException {
		
		Runnable ruleEndTasks = null;
		try {      // for error handling
			AST ruleRoot = _t;
			match(_t,60);
			_t = _t.getFirstChild();
			{
				if (_t == null) _t = ASTNULL;
				switch ( _t.getType()) {
				case 35:
				case 40:
				case 293:
				case 324:
				case 325:
				case 326:
				case 327:
				case 331:
				case 332:
				case 333:
				case 334:
				case 335:
				case 336:
				case 337:
				case 338:
				case 379:
				case 409:
				case 410:
				case 412:
				case 418:
				{
					type_1(_t,nestedType);
					_t = _retTree;
					break;
				}
				case 61:
				{
					sized_list_type_1(_t,nestedType);
					_t = _retTree;
					break;
				}
				default:
				{
					throw getNoViableAltException(_t);
				}
				}
			}
			_t = ruleRoot;
			_t = _t.getNextSibling();
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()==0) {
				reportError(ex);
				if ( _t!=null) {_t = _t.getNextSibling();}
			} else {
				throw ex;
			}
		}
		finally {
			if ( ruleEndTasks != null ) ruleEndTasks.run();
		}
		_retTree = _t;
	}
	
	public final  void sln_token_statement(AST _t) throws RecognitionException {
		
		Runnable ruleEndTasks = null;
		AST sln_token_1 = null;
		AST sln_token_2 = null;
		
		// The value 16 is passed unchanged as extraFlags to WrapperLikeStruct.
		int extraFlags = 16; 
		WrapperType nestedType = new WrapperType(); nestedType.baseName = "sln_token";
		
		// The flag is a one-element array so the anonymous Runnable can read a value set later in
		// the try block; project.endLikeStruct() runs in finally only if startSLNToken was
		// reached, so a parse error before registration never closes a scope that was not opened.
		final boolean[] hasRegistered = new boolean[1];
		
		// The end task exists only outside guessing mode, so no project scope is closed during
		// syntactic predicates; while guessing, nothing is registered either.
		if(inputState.guessing() == 0)
			ruleEndTasks = new Runnable() {
				@Override
			public void run() { 
				if(hasRegistered[0])
					project.endLikeStruct();
			}
		};
		
		try {      // for error handling
			AST ruleRoot = _t;
			sln_token_1 = (_t==ASTNULL) ? null : _t;
			match(_t,431);
			_t = _t.getFirstChild();
			sln_token_2 = (_t==ASTNULL) ? null : _t;
			identifier(_t);
			_t = _retTree;
			{
				if (_t == null) _t = ASTNULL;
				switch ( _t.getType()) {
				case 32:
				{
					nestedType = like(_t);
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
			if ( inputState.guessing()==0 ) {
				
				try {
					
					String name = null;
					LineInfo nameLinePos = null;
					LineInfo lastLinePos = null;
					CommentBlock comment;
					
					if (sln_token_1 != null && sln_token_2 != null){
					
						name = sln_token_2.getText(); 
						nameLinePos = lineInfoOf(sln_token_2);
						// The end position comes from the "endLineInfo" metadata of the statement
						// node and is passed through adjustLineInfo before use.
						lastLinePos = adjustLineInfo(parseLineInfo(((EAST)sln_token_1).getMeta("endLineInfo")));
				   		comment = getCommentAtLine(nameLinePos, 0, true,
				        nameLinePos, false);
				   		
				   		
				   		// The like clause, when present, replaces nestedType, so the base name
				   		// "sln_token" set above is the default only when no like clause follows.
				   		WrapperLikeStruct structSln = new WrapperLikeStruct(name, null,
								nestedType.baseName,  
								nestedType.packageName, false,
								false, nameLinePos, lastLinePos,
								extraFlags, comment, ((EAST)sln_token_2).getReparseStack());
				   		
				   		RfProject.ElementContainer slnContainer = project.startSLNToken(structSln);
				   		
				   		// Set right after startSLNToken returns, even when it returns null, so the
				   		// matching endLikeStruct always follows a start call; an exception thrown
				   		// inside startSLNToken leaves the flag false.
				   		hasRegistered[0] = true;
				   		
				   		((EAST)sln_token_2).transientResult = (slnContainer == null ? null : slnContainer.element );
				   		((EAST)sln_token_1).transientScope = (slnContainer == null ? null : slnContainer.def );
				   		
					}
					  	
				} catch (Exception e) { userExceptionHandler(e); }
			}
			// The member block is walked after the token is registered with the project, so
			// members nested in it land inside this scope until the finally block ends it.
			sln_token_member_block(_t);
			_t = _retTree;
			_t = ruleRoot;
			_t = _t.getNextSibling();
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()==0) {
				reportError(ex);
				if ( _t!=null) {_t = _t.getNextSibling();}
			} else {
				throw ex;
			}
		}
		finally {
			if ( ruleEndTasks != null ) ruleEndTasks.run();
		}
		_retTree = _t;
	}
	
	public final  void sln_token_member_block(AST _t) throws RecognitionException {
		
		Runnable ruleEndTasks = null;
		try {      // for error handling
			{
				AST ruleRoot = _t;
				match(_t,51);
				_t = _t.getFirstChild();
				do {
					if (_t == null) _t = ASTNULL;
					// Members are walked while the current token is in _tokenSet_3; an empty block
					// or any other token ends the loop without an error.
					if (!_tokenSet_3.member(_t.getType())) {
						break;
					}
					sln_token_member(_t);
					_t = _retTree;
				} while (true);
				_t = ruleRoot;
				_t = _t.getNextSibling();
			}
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()==0) {
				reportError(ex);
				if ( _t!=null) {_t = _t.getNextSibling();}
			} else {
				throw ex;
			}
		}
		finally {
			if ( ruleEndTasks != null ) ruleEndTasks.run();
		}
		_retTree = _t;
	}
	
	public final  void sln_component_statement(AST _t) throws RecognitionException {
		
		Runnable ruleEndTasks = null;
		AST sln_component = null;
		AST sln_component_name = null;
		
		int extraFlags = 16; 
		WrapperType nestedType = new WrapperType(); nestedType.baseName = "sln_component";
		
		// Same pairing as in sln_token_statement: endLikeStruct runs in finally only when
		// startSLNComponent was called.
		final boolean[] hasRegistered = new boolean[1];
		
		if(inputState.guessing() == 0)
			ruleEndTasks = new Runnable() {
				@Override
			public void run() { 
				if(hasRegistered[0])
					project.endLikeStruct();
			}
		};
		
		try {      // for error handling
			AST ruleRoot = _t;
			sln_component = (_t==ASTNULL) ? null : _t;
			match(_t,433);
			_t = _t.getFirstChild();
			{
				if (_t == null) _t = ASTNULL;
				switch ( _t.getType()) {
				// The abstract marker is optional; without it the component name identifier
				// follows directly.
				case 428:
				{
					sln_abstract(_t);
					_t = _retTree;
					break;
				}
				case 293:
				{
					break;
				}
				default:
				{
					throw getNoViableAltException(_t);
				}
				}
			}
			sln_component_name = (_t==ASTNULL) ? null : _t;
			identifier(_t);
			_t = _retTree;
			{
				if (_t == null) _t = ASTNULL;
				switch ( _t.getType()) {
				case 32:
				{
					nestedType = like(_t);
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
			if ( inputState.guessing()==0 ) {
				
				try {
					
					String name = null;
					LineInfo nameLinePos = null;
					LineInfo lastLinePos = null;
					CommentBlock comment;
					
					if(sln_component != null && sln_component_name != null){
						
						name = sln_component_name.getText();
						
				   		nameLinePos = lineInfoOf(sln_component_name);
				   		
				   		lastLinePos = adjustLineInfo(parseLineInfo(((EAST)sln_component).getMeta("endLineInfo")));
				   		
				   		comment = getCommentAtLine(nameLinePos, 0, true,
				                nameLinePos, false);
				   		
				   		
				   		WrapperLikeStruct structSln = new WrapperLikeStruct(name, null,
								nestedType.baseName,  
								nestedType.packageName, false,
								false, nameLinePos, lastLinePos,
								extraFlags, comment, ((EAST)sln_component_name).getReparseStack());
				   		
				   		
				   		RfProject.ElementContainer slnContainer = project.startSLNComponent(structSln);
				   		
				   		// Marks the component scope as opened so the finally block closes it even
				   		// if walking the member block fails.
				   		hasRegistered[0] = true;
				   		
				   		((EAST)sln_component).transientScope = (slnContainer == null ? null : slnContainer.def );
				   		
				   		((EAST)sln_component_name).transientResult = (slnContainer == null ? null : slnContainer.element );
					}
					  	
				} catch (Exception e) { userExceptionHandler(e); }
			}
			// Members are walked while the component scope is open; the scope closes in finally,
			// after the recovery in the catch block.
			sln_component_member_block(_t);
			_t = _retTree;
			_t = ruleRoot;
			_t = _t.getNextSibling();
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()==0) {
				reportError(ex);
				if ( _t!=null) {_t = _t.getNextSibling();}
			} else {
				throw ex;
			}
		}
		finally {
			if ( ruleEndTasks != null ) ruleEndTasks.run();
		}
		_retTree = _t;
	}
	
	public final  void sln_abstract(AST _t) throws RecognitionException {
		
		Runnable ruleEndTasks = null;
		try {      // for error handling
			match(_t,428);
			_t = _t.getNextSibling();
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()==0) {
				reportError(ex);
				if ( _t!=null) {_t = _t.getNextSibling();}
			} else {
				throw ex;
			}
		}
		finally {
			if ( ruleEndTasks != null ) ruleEndTasks.run();
		}
		_retTree = _t;
	}
	
	public final  void sln_component_member_block(AST _t) throws RecognitionException {
		
		Runnable ruleEndTasks = null;
		try {      // for error handling
			{
				AST ruleRoot = _t;
				match(_t,51);
				_t = _t.getFirstChild();
				do {
					if (_t == null) _t = ASTNULL;
					// The component block uses the same member token set as token blocks, so both
					// accept the same kinds of members.
					if (!_tokenSet_3.member(_t.getType())) {
						break;
					}
					sln_component_member(_t);
					_t = _retTree;
				} while (true);
				_t = ruleRoot;
				_t = _t.getNextSibling();
			}
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()==0) {
				reportError(ex);
				if ( _t!=null) {_t = _t.getNextSibling();}
			} else {
				throw ex;
			}
		}
		finally {
			if ( ruleEndTasks != null ) ruleEndTasks.run();
		}
		_retTree = _t;
	}
	
	public final  void sdl_agent_statement(AST _t) throws RecognitionException {
		
		Runnable ruleEndTasks = null;
		AST sdl_agent = null;
		AST sdl_agent_name = null;
		
		int extraFlags = 16; 
		// The default base for an agent without a like clause is "any_agent".
		WrapperType nestedType = new WrapperType(); nestedType.baseName = "any_agent";
		
		// Same pairing as for tokens and components: endLikeStruct runs only once startSDLAgent
		// has been called.
		final boolean[] hasRegistered = new boolean[1];
		
		if(inputState.guessing() == 0)
			ruleEndTasks = new Runnable() {
				@Override
			public void run() { 
				if(hasRegistered[0])
					project.endLikeStruct();
			}
		};
		
		try {      // for error handling
			AST ruleRoot = _t;
			sdl_agent = (_t==ASTNULL) ? null : _t;
			match(_t,468);
			_t = _t.getFirstChild();
			sdl_agent_name = (_t==ASTNULL) ? null : _t;
			identifier(_t);
			_t = _retTree;
			{
				if (_t == null) _t = ASTNULL;
				switch ( _t.getType()) {
				case 32:
				{
					nestedType = like(_t);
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
			if ( inputState.guessing()==0 ) {
				
				try {
					
					String name = null;
					LineInfo nameLinePos = null;
					LineInfo lastLinePos = null;
					CommentBlock comment;
					
					if(sdl_agent != null && sdl_agent_name != null){
						
						name = sdl_agent_name.getText();
						
				   		nameLinePos = lineInfoOf(sdl_agent_name);
				   		
				   		lastLinePos = adjustLineInfo(parseLineInfo(((EAST)sdl_agent).getMeta("endLineInfo")));
				   		
				   		comment = getCommentAtLine(nameLinePos, 0, true,
				                nameLinePos, false);
				   		
				   		WrapperLikeStruct structSln = new WrapperLikeStruct(name, null,
								nestedType.baseName,  
								nestedType.packageName, false,
								false, nameLinePos, lastLinePos,
								extraFlags, comment, ((EAST)sdl_agent_name).getReparseStack());
				   		
				   		RfProject.ElementContainer slnContainer = project.startSDLAgent(structSln);
				   		
				   		// Marks the agent scope as opened so it is closed exactly once in finally.
				   		hasRegistered[0] = true;
				   		
				   		((EAST)sdl_agent).transientScope = (slnContainer == null ? null : slnContainer.def );
				   		
				   		((EAST)sdl_agent_name).transientResult = (slnContainer == null ? null : slnContainer.element );
					}
					  	
				} catch (Exception e) { userExceptionHandler(e); }
			}
			// Agent members are walked inside the open agent scope.
			sdl_agent_member_block(_t);
			_t = _retTree;
			_t = ruleRoot;
			_t = _t.getNextSibling();
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()==0) {
				reportError(ex);
				if ( _t!=null) {_t = _t.getNextSibling();}
			} else {
				throw ex;
			}
		}
		finally {
			if ( ruleEndTasks != null ) ruleEndTasks.run();
		}
		_retTree = _t;
	}
	
}

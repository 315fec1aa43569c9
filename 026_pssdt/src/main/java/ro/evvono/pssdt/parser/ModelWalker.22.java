package ro.evvono.pssdt.parser;

import antlr.RecognitionException;
import antlr.TreeParser;
import antlr.collections.AST;
import antlr.collections.impl.BitSet;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import ro.evvono.dvt.model.reflection.LineInfo;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.pssdt.model.reflection.RfCovergroup;
import ro.evvono.pssdt.model.reflection.RfDefElement;
import ro.evvono.pssdt.model.reflection.RfField;
import ro.evvono.pssdt.model.reflection.RfMethod;
import ro.evvono.pssdt.model.reflection.RfNamedElement;
import ro.evvono.pssdt.model.reflection.RfStruct;
import ro.evvono.pssdt.model.reflection.elaboration.ActionInstance;
import ro.evvono.pssdt.model.reflection.elaboration.CoverageDescriptor;
import ro.evvono.pssdt.model.reflection.elaboration.CoverageExpression;
import ro.evvono.pssdt.model.reflection.elaboration.Expression;
import ro.evvono.pssdt.model.reflection.elaboration.MethodCallContext;
import ro.evvono.pssdt.model.reflection.elaboration.NestedBlockContext;
import ro.evvono.pssdt.model.reflection.elaboration.Solver;
import ro.evvono.pssdt.model.reflection.semantic.SemanticUtils;

public class ModelWalker extends TreeParser       implements ModelWalkerTokenTypes
 {  
    //the path (file) where the parsing is done
    private ParserPath parserPath;    
    private RfDefElement currentScopeLayer; //the current reflected definition
    //true when the walk elaborates/compiles the model
    private boolean isCompile;
    //holds the scenario and the data of the current tree walk
    private  Solver solver ;

    private NestedBlockContext symbolCallContext; //current known symbol call context

    public static final BitSet _tokenSet_7 = new BitSet(mk_tokenSet_7());

    public static final BitSet _tokenSet_17 = new BitSet(mk_tokenSet_17());

    public static final BitSet _tokenSet_18 = new BitSet(mk_tokenSet_18());

    public final void symbol_call_un(AST _t,
		ActionInstance actionInstance, boolean removeTraversed
	) throws RecognitionException {
		
		Runnable leftParFinish = null;
		
		// The line is read from the root node before _t advances, so the call context points at
		// the call itself.
		LineInfo lineInfo=getLineInfo(_t);
		
		RfMethod rfMethod=null;
		List<Expression> parametersIn =null;//receive the input parameters
		
		try {      // for error handling
			AST __t62 = _t;
			match(_t,181);
			_t = _t.getFirstChild();
			rfMethod=symbol_id(_t);
			_t = _retTree;
			parametersIn=method_parameter_list_ad(_t);
			_t = _retTree;
			// Going back to the saved root and then to its sibling resumes the walk after the
			// whole subtree, whatever its children consumed.
			_t = __t62;
			_t = _t.getNextSibling();
			
			// Semantic actions run only outside syntactic-predicate guessing, so a speculative
			// match never pushes contexts or changes the solver.
			if ( inputState.guessing()==0 ) {
				try {
					if (isCompile && rfMethod!=null) {

						RfDefElement symbolCallLayerDef=rfMethod.getDeclaration();
						//create the new context
						symbolCallContext=MethodCallContext.createMethodContext(solver, actionInstance, actionInstance, rfMethod, parametersIn, lineInfo.line, parserPath);
						// The pushed context stays on the scenario for the whole body walk, so the
						// statements walked inside it see this call's parameters.
						solver.getScenario().pushSymbolCallContext(symbolCallContext);
						try{
						   //walk the body of the called symbol within the pushed context
						   activity_stmt_block_un(symbolCallLayerDef.getNodeAST(), actionInstance, removeTraversed);
						}finally {
						   solver.getScenario().popSymbolCallContext();
						   symbolCallContext=solver.getScenario().getSymbolCallContext();
						}
					}
				} catch(Exception e){
					userExceptionHandler(e);
				}
			}
		}
		catch (RecognitionException ex) {
			// While guessing, the error is rethrown so the predicate fails. Otherwise it is
			// reported and the walk skips to the next sibling to go on.
			if (inputState.guessing()!=0) {
				throw ex;
			}
			reportError(ex);
			if (_t!=null) {_t = _t.getNextSibling();}
		} finally{
			if(leftParFinish!=null){
				leftParFinish.run();
			}
		}
		// _retTree tells the caller where to continue. It is set after recovery too, so the caller
		// always advances.
		_retTree = _t;
	}
	
	public final void activity_stmt_block_un(AST _t,
		ActionInstance actionInstance, boolean removeTraversed
	) throws RecognitionException {
		
		Runnable blockInit = null;
		
		try {      // for error handling
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			// A named block: an identifier, zero or more type-183 parameters, then the nested
			// block walked recursively with the same instance and flag.
			case 94:
			{
				AST __t65 = _t;
				match(_t,94);
				_t = _t.getFirstChild();
				identifier(_t);
				_t = _retTree;
				{
				_loop67:
				do {
					if (_t==null) _t=ASTNULL;
					if ((_t.getType()==183)) {
						symbol_param(_t);
						_t = _retTree;
					}
					else {
						break _loop67;
					}
					
				} while (true);
				}
				activity_stmt_block_un(_t,actionInstance, removeTraversed);
				_t = _retTree;
				_t = __t65;
				_t = _t.getNextSibling();
				break;
			}
			// Type 3 is included because ASTNULL reports it, so an empty block walks zero
			// statements instead of failing.
			case 3:
			case 10:
			case 21:
			case 29:
			case 40:
			case 44:
			case 58:
			case 65:
			case 82:
			case 83:
			case 84:
			case 93:
			case 138:
			case 139:
			case 142:
			case 144:
			case 145:
			case 146:
			case 147:
			case 148:
			case 149:
			case 150:
			case 181:
			{
				{
				_loop69:
				do {
					if (_t==null) _t=ASTNULL;
					// Statements are walked while the lookahead is in _tokenSet_18. The first
					// other type ends the block.
					if ((_tokenSet_18.member(_t.getType()))) {
						activity_stmt_un(_t, actionInstance, removeTraversed);
						_t = _retTree;
					}
					else {
						break _loop69;
					}
					
				} while (true);
				}
				break;
			}
			default:
			{
				// Any other node type is a recognition error. The catch below reports it and skips
				// to the next sibling.
				throw getNoViableAltException(_t);
			}
			}
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()!=0) {
				throw ex;
			}
			reportError(ex);
			if (_t!=null) {_t = _t.getNextSibling();}
		} finally{
			if(blockInit!=null){
				blockInit.run();
			}
		}
		_retTree = _t;
	}
	
	public final void covergroup_port(AST _t) throws RecognitionException {
		
		Runnable portMapInit = null;
		
		try {      // for error handling
			data_type(_t);
			_t = _retTree;
			identifier(_t);
			_t = _retTree;
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()!=0) {
				throw ex;
			}
			reportError(ex);
			if (_t!=null) {_t = _t.getNextSibling();}
		} finally{
			if(portMapInit!=null){
				portMapInit.run();
			}
		}
		_retTree = _t;
	}
	
	public final Expression.ListExpression  nbnf_covergroup_body_items(AST _t) throws RecognitionException {
		Expression.ListExpression exprList=null;
		
		Runnable bodyItemInit = null;

        LineInfo lineInfo = getLineInfo(_t);
        // The list is built before matching, so a recognition error still returns a non-null,
        // possibly partial list.
        exprList = new Expression.ListExpression(lineInfo.line, parserPath);
		
		
		try {      // for error handling
			AST __t183 = _t;
			match(_t,188);
			_t = _t.getFirstChild();
			

			{
			_loop186:
			do {
				if (_t==null) _t=ASTNULL;
				// Body items are taken while the lookahead is in _tokenSet_7. An empty body gives
				// an empty list.
				if ((_tokenSet_7.member(_t.getType()))) {
					covergroup_body_item(_t,exprList);
					_t = _retTree;
				}
				else {
					break _loop186;
				}
				
			} while (true);
			}
			_t = __t183;
			_t = _t.getNextSibling();
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()!=0) {
				throw ex;
			}
			reportError(ex);
			if (_t!=null) {_t = _t.getNextSibling();}
		} finally{
			if(bodyItemInit!=null){
				bodyItemInit.run();
			}
		}
		_retTree = _t;
		return exprList;
	}
	
	public final void covergroup_type_instantiation(AST _t) throws RecognitionException {
		
		Runnable portMapInit = null;
		
		LineInfo lineInfo=getLineInfo(_t);
		// The enclosing struct is resolved before the walk, from the scope layer current at entry.
		// The descriptor is registered under it.
		RfStruct rfStructScope = getEnclosingScope(currentScopeLayer, RfStruct.class); // the struct that contains the instance
	
		AST node=null;
		Expression.ListExpression options=new Expression.ListExpression(lineInfo.line, parserPath);
		Map<RfNamedElement, Expression> str=null;
		RfNamedElement rfCovergroup=null;
				
		
		try {      // for error handling
			AST __t190 = _t;
			match(_t,186);
			_t = _t.getFirstChild();
			rfCovergroup=type_identifier(_t);
			_t = _retTree;
			// The name node is captured before identifier consumes it. ASTNULL is mapped to null
			// so that a missing name skips registration below.
			node= _t == ASTNULL ? null :(AST) _t;
			identifier(_t);
			_t = _retTree;
			str=covergroup_portmap_list(_t,rfCovergroup);
			_t = _retTree;
			{
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case 103:
			{
				covergroup_with(_t,options);
				_t = _retTree;
				break;
			}
			// ASTNULL reports type 3, so this branch means no with clause follows and options
			// stays empty.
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
			_t = __t190;
			_t = _t.getNextSibling();
			
			if ( inputState.guessing()==0 ) {
				try {
					if (isCompile) {
						
						if (node!=null) {
							
							// rfCovergroup must be an RfCovergroup here, or the cast throws and
							// userExceptionHandler gets the exception.
							Expression.ListExpression bodyExprs = solver.getCoverageDeclaration((RfCovergroup) rfCovergroup);
							CoverageExpression.InstanceCovergroup instanceCovergroup=
									new CoverageExpression.InstanceCovergroup((RfCovergroup) rfCovergroup, node.getText(), str, bodyExprs, options, lineInfo.line, parserPath);
							solver.addCoverageDescriptor(rfStructScope, new CoverageDescriptor.InstanceCoverageDescriptor(node, instanceCovergroup, lineInfo.line, parserPath));
							
						}
					}
					
				} catch(Exception e){
					userExceptionHandler(e);
				}
			}
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()!=0) {
				throw ex;
			}
			reportError(ex);
			if (_t!=null) {_t = _t.getNextSibling();}
		} finally{
			if(portMapInit!=null){
				portMapInit.run();
			}
		}
		_retTree = _t;
	}
	
	public final Map<RfNamedElement, Expression>  covergroup_portmap_list(AST _t,RfNamedElement rfCovergroup) throws RecognitionException {
		// LinkedHashMap keeps the arguments in the order they were written.
		Map<RfNamedElement, Expression> arguments=new LinkedHashMap<>();
		
		Runnable portMapInit = null;
		
		// A null covergroup gives an empty port list, so any positional argument then fails the
		// lookup below. A non-null rfCovergroup must be an RfCovergroup, since this cast is
		// outside the try.
		List<RfNamedElement> rfArguments=rfCovergroup==null?Collections.emptyList():new ArrayList<RfNamedElement>(((RfCovergroup)rfCovergroup).getPorts().values());
		Expression argumentExpr=null;
		int argumentCount=0;
		
		
		try {      // for error handling
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case 189:
			{
				AST __t194 = _t;
				match(_t,189);
				_t = _t.getFirstChild();
				{
				_loop196:
				do {
					if (_t==null) _t=ASTNULL;
					// Named port bindings may come in any order, each keyed by the identifier's
					// element.
					if ((_t.getType()==261)) {
						covergroup_portmap(_t,arguments);
						_t = _retTree;
					}
					else {
						break _loop196;
					}
					
				} while (true);
				}
				_t = __t194;
				_t = _t.getNextSibling();
				break;
			}
			case 190:
			{
				AST __t197 = _t;
				match(_t,190);
				_t = _t.getFirstChild();
				{
				_loop199:
				do {
					if (_t==null) _t=ASTNULL;
					if ((_tokenSet_17.member(_t.getType()))) {
						argumentExpr=expression_cd(_t);
						_t = _retTree;
						
						if ( inputState.guessing()==0 ) {
							try {
								if (isCompile) {
									
									//positional arguments are bound to the ports in declaration order
									arguments.put(rfArguments.get(argumentCount), argumentExpr);
									argumentCount++;
								}
								
							} catch(Exception e){
								userExceptionHandler(e);
							}
						}
					}
					else {
						break _loop199;
					}
					
				} while (true);
				}
				_t = __t197;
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
			if (inputState.guessing()!=0) {
				throw ex;
			}
			reportError(ex);
			if (_t!=null) {_t = _t.getNextSibling();}
		} finally{
			if(portMapInit!=null){
				portMapInit.run();
			}
		}
		_retTree = _t;
		return arguments;
	}
	
	public final void covergroup_with(AST _t,
		Expression.ListExpression options
	) throws RecognitionException {
		
		Runnable identifierInit = null;
		
		
		try {      // for error handling
			AST __t217 = _t;
			match(_t,103);
			_t = _t.getFirstChild();
			{
			_loop219:
			do {
				if (_t==null) _t=ASTNULL;
				// Options are read until a child is neither type 61 nor 98. A with clause may hold
				// none.
				switch ( _t.getType()) {
				case 61:
				{
					covergroup_option(_t, options);
					_t = _retTree;
					break;
				}
				case 98:
				{
					covergroup_option(_t, options);
					_t = _retTree;
					break;
				}
				default:
				{
					break _loop219;
				}
				}
			} while (true);
			}
			_t = __t217;
			_t = _t.getNextSibling();
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()!=0) {
				throw ex;
			}
			reportError(ex);
			if (_t!=null) {_t = _t.getNextSibling();}
		} finally{
			if(identifierInit!=null){
				identifierInit.run();
			}
		}
		_retTree = _t;
	}
	
	public final void covergroup_portmap(AST _t,
		Map<RfNamedElement, Expression> arguments
	) throws RecognitionException {
		
		Runnable portMapInit = null;
		
		RfNamedElement rfArgument=null;
		Expression argumentExpr=null;
		
		
		try {      // for error handling
			AST __t204 = _t;
			match(_t,261);
			_t = _t.getFirstChild();
			rfArgument=identifier(_t);
			_t = _retTree;
			argumentExpr=expression_cd(_t);
			_t = _retTree;
			_t = __t204;
			_t = _t.getNextSibling();
			
			if ( inputState.guessing()==0 ) {
				try {
					if (isCompile) {
						
						// A repeated port name overwrites the earlier binding and keeps its first
						// position.
						arguments.put(rfArgument, argumentExpr);
						
					}
					
				} catch(Exception e){
					userExceptionHandler(e);
				}
			}
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()!=0) {
				throw ex;
			}
			reportError(ex);
			if (_t!=null) {_t = _t.getNextSibling();}
		} finally{
			if(portMapInit!=null){
				portMapInit.run();
			}
		}
		_retTree = _t;
	}
	
	public final void inline_covergroup(AST _t
		) throws RecognitionException {
			
			Runnable identifierInit = null;
			
			LineInfo lineInfo=getLineInfo(_t);
			
			Expression.ListExpression intExprList=null;
			RfStruct rfStructScope = getEnclosingScope(currentScopeLayer, RfStruct.class); // the struct that contains the instance

			AST node = null;
			
			try {      // for error handling
    			AST __t192 = _t;
    			match(_t,187);
    			_t = _t.getFirstChild();
    			
    			{
    			if (_t==null) _t=ASTNULL;
    			switch ( _t.getType()) {
    			// These types mean no body list comes before the name, so intExprList stays null
    			// and nothing is registered.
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
    			case 188:
    			{
    				intExprList=nbnf_covergroup_body_items(_t);
    				_t = _retTree;
    				break;
    			}
    			default:
    			{
    				throw getNoViableAltException(_t);
    			}
    			}
    			}
    			// The name node is kept before identifier consumes it. A missing name becomes null
    			// and blocks registration.
    			node= _t == ASTNULL ? null :(AST) _t;
    			identifier(_t);
    			_t = _retTree;
    			_t = __t192;
    			_t = _t.getNextSibling();
    			
    			if ( inputState.guessing()==0 ) {
    				try {
    					if (isCompile) {
    
    						// An inline covergroup is registered only when it has both a body list
    						// and a name.
    						if (intExprList!=null && node!=null) {
    							
    							// The covergroup type comes from the transient semantic result
    							// attached to the name node. It is unwrapped and must be an
    							// RfCovergroup.
    							RfField rfField = SemanticUtils.getTransientResult(RfField.class, node);
    							RfNamedElement rfCovergroup = SemanticUtils.unwrap(rfField.getAssociatedType(), true, false);
    							CoverageExpression.InlineCovergroup inlineCovergroup = new CoverageExpression.InlineCovergroup(
    									(RfCovergroup) rfCovergroup, node.getText(), intExprList, lineInfo.line, parserPath);
    							solver.addCoverageDescriptor(rfStructScope, new CoverageDescriptor.InlineCoverageDescriptor(node, inlineCovergroup, lineInfo.line, parserPath));
    							
    						}
    					}
    					
    				} catch(Exception e){
    					userExceptionHandler(e);
    				}
    			}
    		}
    		catch (RecognitionException ex) {
    			if (inputState.guessing()!=0) {
    				throw ex;
    			}
    			reportError(ex);
    			if (_t!=null) {_t = _t.getNextSibling();}
    		} finally{
    			if(identifierInit!=null){
    				identifierInit.run();
    			}
    		}
    		_retTree = _t;
    	}
    	
    	public final void covergroup_option(AST _t,
        		Expression.ListExpression result
        	) throws RecognitionException {
        		
        		Runnable identifierInit = null;
        		
                AST node=null;
                Expression decExp=null;
                LineInfo lineInfo=getLineInfo(_t);
        		
        		
        		try {      // for error handling
        			if (_t==null) _t=ASTNULL;
        			switch ( _t.getType()) {
        			// Both option kinds parse the same way and differ only in the boolean passed
        			// to CoverageOption: false here, true for type 98.
        			case 61:
        			{
        				AST __t212 = _t;
        				match(_t,61);
        				_t = _t.getFirstChild();
        				// The identifier node itself is stored in the option, so it is captured
        				// before identifier advances _t.
        				node= _t == ASTNULL ? null :(AST) _t;
        				identifier(_t);
        				_t = _retTree;
        				decExp=expression_cd(_t);
        				_t = _retTree;
        				_t = __t212;
        				_t = _t.getNextSibling();
        				
        				if ( inputState.guessing()==0 ) {
        					try {
        						if (isCompile){
        							result.addExpression(new CoverageExpression.CoverageOption(node, decExp, false, lineInfo.line, parserPath));
        						}
        					} catch(Exception e){
    							userExceptionHandler(e);
    						}
        				}
        				break;
        			}
        			case 98:
        			{
        				AST __t215 = _t;
        				match(_t,98);
        				_t = _t.getFirstChild();
        				node= _t == ASTNULL ? null :(AST) _t;
        				identifier(_t);
        				_t = _retTree;
        				decExp=expression_cd(_t);
        				_t = _retTree;
        				_t = __t215;
        				_t = _t.getNextSibling();
        				
        				if ( inputState.guessing()==0 ) {
        					try {
        						if (isCompile){
        							result.addExpression(new CoverageExpression.CoverageOption(node, decExp, true, lineInfo.line, parserPath));
        						}

        					} catch(Exception e){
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
        		catch (RecognitionException ex) {
        			if (inputState.guessing()!=0) {
        				throw ex;
        			}
        			reportError(ex);
        			if (_t!=null) {_t = _t.getNextSibling();}
        		} finally{
        			if(identifierInit!=null){
        				identifierInit.run();
        			}
        		}
        		_retTree = _t;
        	}

}

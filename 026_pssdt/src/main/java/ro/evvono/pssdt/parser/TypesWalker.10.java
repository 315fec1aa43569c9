package ro.evvono.pssdt.parser;
import antlr.RecognitionException;
import antlr.TreeParser;
import antlr.collections.AST;
import antlr.collections.impl.BitSet;

import java.util.ArrayList;
import java.util.List;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.pssdt.model.reflection.Determinant;
import ro.evvono.pssdt.model.reflection.RfCollectionType;
import ro.evvono.pssdt.model.reflection.RfDefElement;
import ro.evvono.pssdt.model.reflection.RfField;
import ro.evvono.pssdt.model.reflection.RfFileDef;
import ro.evvono.pssdt.model.reflection.RfNamedElement;
import ro.evvono.pssdt.model.reflection.RfPackage;
import ro.evvono.pssdt.model.reflection.RfProject;
import ro.evvono.pssdt.model.reflection.RfTemplateParam;
import ro.evvono.pssdt.model.reflection.RfTemplateStruct;
import ro.evvono.pssdt.model.reflection.StructKind;
import ro.evvono.pssdt.model.reflection.semantic.SemanticUtils;

public class TypesWalker extends TreeParser       implements TypesWalkerTokenTypes
 {

    // current PSS project 
    private RfProject rfp;
    // parser path passed to the semantic checks
    private ParserPath parserPath;
    // index of current file 
    private int fileIndex;
    // current scope layer of the walked tree
    private RfDefElement currentScopeLayer;
    // definition of the current file
    private RfFileDef fileDef;
    private Determinant determinant;
    // option activating / deactivating the semantic analyzes 
    private boolean isCompile;
    // force-compile mode; template instances are not created while it is set
    private boolean isCompileForceTrue;

	public static final BitSet _tokenSet_3 = new BitSet(mk_tokenSet_3());

	
	public final void import_class_decl(AST _t) throws RecognitionException {

		Runnable finallyAction = null; 
        AST id = null;
        
        // Ast scope tree management 
        final RfDefElement prevScopeLayer = currentScopeLayer;
        // The restore action is created only when not guessing. During a trial walk the scope
        // layer is never changed, so nothing needs to be restored.
        if( inputState.guessing()==0 ) {
          
          // restore the previous scope layer once this rule is done 
          finallyAction = new Runnable() {
            public void run(){
              // This runs from the finally block, so the layer is restored even when a
              // RecognitionException is rethrown while guessing.
              currentScopeLayer = prevScopeLayer; 
            }
          };
        }
        
        // The scope object is built before the walk, from whatever layer is current when the rule
        // starts. super_spec and later checks see this snapshot.
        ElementScope currentScope = new ElementScope( getNamedElement( currentScopeLayer ), currentScopeLayer, determinant);
        
		try {      // for error handling
			AST __t99 = _t;
			match(_t,171);
			_t = _t.getFirstChild();
			id = (_t == ASTNULL) ? null : (AST)_t;
			identifier(_t);
			_t = _retTree;
			{
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case 249:
			{
				// A super spec (249) is optional. Its absence is accepted when the tree ends (3)
				// or a function signature (176) follows directly.
				super_spec(_t,id,StructKind.IMPORT_CLASS,currentScope);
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
			if ( inputState.guessing()==0 ) {
				
				// additional semantic checks 
				try{
				    // The semantic checks run after the optional super spec and before the
				    // function signatures, so they see the class's base.
				    performAdditionalSemanticChecks( id );
				}catch(Exception e){
				    userExceptionHandler(e);
				}
				
			}
			{
			_loop101:
			do {
				if (_t==null) _t=ASTNULL;
				if ((_t.getType()==176)) {
					function_signature(_t);
					_t = _retTree;
				}
				else {
					break _loop101;
				}
				
			} while (true);
			}
			_t = __t99;
			_t = _t.getNextSibling();
			
		}
		catch (RecognitionException ex) {
			if( inputState.guessing()==0 ) {
				reportError(ex);
				// After a reported error, skip to the next sibling so the walk resumes after the
				// broken subtree instead of stopping.
				if (_t!=null) {_t = _t.getNextSibling();}
			} else {
			  // While guessing, errors must propagate so the trial walk fails and the caller picks
			  // another alternative.
			  throw ex;
			}
		}
        finally {
        
            if( finallyAction!=null ){
              finallyAction.run();
            }
        
        }
        
		_retTree = _t;
	}
	
	public final void import_function(AST _t) throws RecognitionException {

		Runnable finallyAction = null; 
        
		try {      // for error handling
			AST __t113 = _t;
			match(_t,172);
			_t = _t.getFirstChild();
			{
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			// The platform qualifier is optional. Every token in the fallback list begins either
			// an identifier or the signature/path alternatives that follow.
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
			case 176:
			case 179:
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
			case 176:
			case 179:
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
			// An import ends with exactly one of two forms: a full signature (176) or a reference
			// path to an existing function (179).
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
			_t = __t113;
			_t = _t.getNextSibling();
		}
		catch (RecognitionException ex) {
			if( inputState.guessing()==0 ) {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
			} else {
			  throw ex;
			}
		}
        finally {
        
            if( finallyAction!=null ){
              finallyAction.run();
            }
        
        }
        
		_retTree = _t;
	}
	
	public final void platform_qualifier(AST _t) throws RecognitionException {

		Runnable finallyAction = null; 
        
		try {      // for error handling
			{
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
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
		}
		catch (RecognitionException ex) {
			if( inputState.guessing()==0 ) {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
			} else {
			  throw ex;
			}
		}
        finally {
        
            if( finallyAction!=null ){
              finallyAction.run();
            }
        
        }
        
		_retTree = _t;
	}
	
	public final void function_ref_path(AST _t) throws RecognitionException {

		Runnable finallyAction = null; 
        AST el1 = null;
        AST el2 = null;
        
        ElementScope currentScope = new ElementScope( getNamedElement( currentScopeLayer ), currentScopeLayer, determinant);
        
		try {      // for error handling
			AST __t135 = _t;
			match(_t,179);
			_t = _t.getFirstChild();
			{
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case 229:
			{
				match(_t,229);
				_t = _t.getNextSibling();
				if ( inputState.guessing()==0 ) {
					try{
					    // A leading separator means an absolute path. The lookup is anchored at
					    // the main package with its determinant, and the access is marked static.
					    currentScope.enclosingScope = rfp.getMainPackage();
					    currentScope.determinant = RfPackage.MAIN_DETERMINANT;
					    currentScope.isStaticAccess = true;
					}catch(Exception e){
					    userExceptionHandler(e);
					}
					
				}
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
			// The first element is always passed isFirst=true. With a leading separator the scope
			// was already moved to the main package, so the lookup starts there instead of in the
			// lexical scope.
			function_ref_path_elem(_t,currentScope,true,SemanticUtils.isLast(_t == ASTNULL ? null : _t));
			_t = _retTree;
			{
			_loop139:
			do {
				if (_t==null) _t=ASTNULL;
				if ((_t.getType()==229)) {
					match(_t,229);
					_t = _t.getNextSibling();
					if ( inputState.guessing()==0 ) {
						try{
						    currentScope.isStaticAccess = true;
						}catch(Exception e){
						    userExceptionHandler(e);
						}
						
					}
					// Every later element is also passed isFirst=true. Static access is set before
					// each element because type_identifier_elem clears it after resolving.
					function_ref_path_elem(_t,currentScope,true,SemanticUtils.isLast(_t == ASTNULL ? null : _t));
					_t = _retTree;
				}
				else {
					break _loop139;
				}
				
			} while (true);
			}
			_t = __t135;
			_t = _t.getNextSibling();
		}
		catch (RecognitionException ex) {
			if( inputState.guessing()==0 ) {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
			} else {
			  throw ex;
			}
		}
        finally {
        
            if( finallyAction!=null ){
              finallyAction.run();
            }
        
        }
        
		_retTree = _t;
	}
	
	public final RfNamedElement  function_ref_path_elem(AST _t,
		ElementScope currentScope,boolean isFirst,boolean isLast
	) throws RecognitionException {
		RfNamedElement result = null;
		
		Runnable finallyAction = null; 
        AST id = null;
        
		try {      // for error handling
			boolean synPredMatched142 = false;
			if (_t==null) _t=ASTNULL;
			// The lookahead is a trial walk: the type path is attempted with guessing raised and
			// null scopes, and only if it is followed by a separator (229) is this element taken
			// as a type. Guessing raised means no semantic action runs and errors are rethrown
			// rather than reported, so the trial leaves no trace in the model.
			if (((_tokenSet_3.member(_t.getType())))) {
				AST __t142 = _t;
				synPredMatched142 = true;
				inputState.incGuessing();
				try {
					{
					type_identifier_elem(_t,null,null,false,false,false,false);
					_t = _retTree;
					match(_t,229);
					_t = _t.getNextSibling();
					}
				}
				catch (RecognitionException pe) {
					synPredMatched142 = false;
				}
				// Rewind to the element start whether or not the trial matched, so the chosen
				// alternative walks the same subtree again.
				_t = __t142;
				// Lowering the guessing level here, after the rewind, is required. Leaving it
				// raised would silence every semantic action for the rest of the walk.
				inputState.decGuessing(synPredMatched142);
			}
			if ( synPredMatched142 ) {
				// A prefix element (one followed by a separator) resolves as a type and moves the
				// shared scope onto that type for the next element. A final plain identifier takes
				// the branch below instead.
				result=type_identifier_elem(_t,currentScope,null,false,isFirst,isLast,false);
				_t = _retTree;
			}
			else if ((_tokenSet_3.member(_t.getType()))) {
				id = (_t == ASTNULL) ? null : (AST)_t;
				identifier(_t);
				_t = _retTree;
				if ( inputState.guessing()==0 ) {
					//generate semantic reference
					try {
					if( isCompile() ){
					    // This resolution works on the scope left behind by the preceding
					    // elements, so the elements must be walked strictly left to right.
					    SemanticUtils.resolveHierarchicalId( rfp,
					                                         currentScope, id,
					                                         isFirst, isLast, true, false, false, false,
					                                         fileIndex, parserPath, fileDef);
					}
					}catch(Exception e){
					    userExceptionHandler(e);
					}
					
				}
			}
			else {
				throw getNoViableAltException(_t);
			}
			
		}
		catch (RecognitionException ex) {
			if( inputState.guessing()==0 ) {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
			} else {
			  throw ex;
			}
		}
        finally {
        
            if( finallyAction!=null ){
              finallyAction.run();
            }
        
        }
        
		_retTree = _t;
		return result;
	}
	
	public final RfNamedElement  type_identifier_elem(AST _t,
		ElementScope currentScope,ElementScope typeParamScope,boolean isExtend,boolean isFirst,boolean isLast,boolean isStrictUsageBefore
	) throws RecognitionException {
		RfNamedElement result = null;
		
		Runnable finallyAction = null; 
        AST id = null;
        List<RfNamedElement> instanceParams = null;
        List<RfTemplateParam> templateParams = null;
        
		try {      // for error handling
			id = (_t == ASTNULL) ? null : (AST)_t;
			identifier(_t);
			_t = _retTree;
			if ( inputState.guessing()==0 ) {
				//generate semantic reference
				                       try{
				                            if( isCompile() ){
				                                SemanticUtils.StaticRefElementKind refElementKind = SemanticUtils.StaticRefElementKind.TYPE;
				                                result = SemanticUtils.resolveType( rfp,
				                                                                                    currentScope, typeParamScope,
				                                                                                    id, null, isFirst,
				                                                                                    isLast, refElementKind, isStrictUsageBefore,
				                                                                                    fileIndex, parserPath, fileDef);
				                                
				                                // store the transient result method return
				                                setTransientResult( id, result);
				
				                                 // for template struct elements a new instance parameters list must be created
				                                instanceParams = (result instanceof RfTemplateStruct)? new ArrayList<RfNamedElement>() : null;
				                                templateParams = (result instanceof RfTemplateStruct)? ((RfTemplateStruct)result).getParameters() : null;
				                                
				                                // this is the current enclosing scope after all the layers
				                                currentScope.setEnclosingScope( result);
				                                currentScope.setAssignmentScope( null);
				                                currentScope.isStaticAccess = false;
				                                currentScope.lexicalScope = null;
				                            }
				                            // end of if( isCompile()
				                       }catch(Exception e){
				                           userExceptionHandler(e);
				                       }
				
				
			}
			{
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case 215:
			{
				template_param_value_list(_t,templateParams,instanceParams);
				_t = _retTree;
				if ( inputState.guessing()==0 ) {
					try{
					        // No instance is created in force-compile mode. The result then stays
					        // the template struct itself, and the check below is skipped too.
					        if( isCompile() && !isCompileForceTrue ){
					            result = SemanticUtils.createTemplateInstance(rfp, currentScope.determinant,
					                                                                         currentScope.enclosingScope, id,
					                                                                         instanceParams, fileIndex,
					                                                                         parserPath, fileDef);
					            
					            // check if the template struct can be directly extended or instantiated (RefId)
					            result = SemanticUtils.checkAllowedTemplateStruct(rfp, currentScope.determinant,
					                                                              result, id, isLast, isExtend,
					                                                              fileIndex, parserPath, fileDef);
					            
					            // store the transient result method return
					            setTransientResult(id, result);
					
					            // this is the current enclosing scope after all the layers
					            currentScope.setEnclosingScope( result);
					            currentScope.setAssignmentScope( null);
					            currentScope.isStaticAccess = false;
					            currentScope.lexicalScope = null;
					        }
					        // end of if( isCompile(
					}catch(Exception e){
					    userExceptionHandler(e);
					}
					
				}
				break;
			}
			case 3:
			case 229:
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
				try{
				                                    // This check also runs when no parameter list was
				                                    // given, so a bare template name is validated as it
				                                    // is used here (extend vs. reference).
				                                    if( isCompile() && !isCompileForceTrue ){
				                                        // check if the template struct can be directly extended or instantiated (TypeRef)
				                                        result = SemanticUtils.checkAllowedTemplateStruct(rfp, currentScope.determinant,
				                                                                                          result, id, isLast, isExtend,
				                                                                                          fileIndex, parserPath, fileDef);
				                                    
				                                    }
				                                    // end of if( compile)
				                               }catch(Exception e){
				                                   userExceptionHandler(e);
				                               }
				
			}
		}
		catch (RecognitionException ex) {
			if( inputState.guessing()==0 ) {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
			} else {
			  throw ex;
			}
		}
        finally {
        
            if( finallyAction!=null ){
              finallyAction.run();
            }
        
        }
        
		_retTree = _t;
		return result;
	}
	
	public final void flow_ref_field(AST _t) throws RecognitionException {

		Runnable finallyAction = null; 
        AST tid = null;
        AST id = null;
        boolean isArray = false;
        
		try {      // for error handling
			AST __t177 = _t;
			match(_t,136);
			_t = _t.getFirstChild();
			{
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case 54:
			{
				match(_t,54);
				_t = _t.getNextSibling();
				break;
			}
			case 62:
			{
				match(_t,62);
				_t = _t.getNextSibling();
				break;
			}
			default:
			{
				throw getNoViableAltException(_t);
			}
			}
			}
			tid = _t==ASTNULL ? null :(AST)_t;
			type_identifier(_t);
			_t = _retTree;
			{
			// The counter enforces at least one field name after the type. An empty list throws
			// instead of breaking out of the loop.
			int _cnt180=0;
			_loop180:
			do {
				if (_t==null) _t=ASTNULL;
				if ((_tokenSet_3.member(_t.getType()))) {
					// each declared field has its own array dimension
					isArray = false;
					id = _t==ASTNULL ? null :(AST)_t;
					identifier(_t);
					_t = _retTree;
					{
					if (_t==null) _t=ASTNULL;
					switch ( _t.getType()) {
					case 232:
					{
						array_dim(_t);
						_t = _retTree;
						if ( inputState.guessing()==0 ) {
							try{
							    isArray = true;
							}catch(Exception e){
							    userExceptionHandler(e);
							}
						}
						break;
					}
					case 3:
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
					if ( inputState.guessing()==0 ) {
						try{
						    if( isCompile() && id!=null && tid!=null ){
						        // perform some type consistency checks between flow type and input/output field
						        RfNamedElement type = getTransientResult( RfNamedElement.class, tid);
						        RfField result = getTransientResult( RfField.class, id);
						        if( result!=null ){
						            SemanticUtils.checkInputOutput( rfp, tid, type, fileIndex, parserPath, fileDef);
						            
						            // use the array as fields type 
						            if( isArray ){
						                // create the array type for this field
						                type = RfCollectionType.createArray( rfp, type, result.getDataType());
						                type.setEnclosingScope(result);
						            }
						            
						            // store the found type on the field
						            result.setAssociatedType( type);
						        }
						    }
						    
						    // perform additional semantic checks 
						    performAdditionalSemanticChecks( id );
						    
						    }catch(Exception e){
						        userExceptionHandler(e);
						    }
						
					}
				}
				else {
					if ( _cnt180>=1 ) { break _loop180; } else {throw getNoViableAltException(_t);}
				}
				
				_cnt180++;
			} while (true);
			}
			_t = __t177;
			_t = _t.getNextSibling();
		}
		catch (RecognitionException ex) {
			if( inputState.guessing()==0 ) {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
			} else {
			  throw ex;
			}
		}
        finally {
        
            if( finallyAction!=null ){
              finallyAction.run();
            }
        
        }
        
		_retTree = _t;
	}
	
	public final void resource_ref_field(AST _t) throws RecognitionException {

		Runnable finallyAction = null; 
        AST tid = null;
        AST id = null;
        boolean isArray = false;
        
		try {      // for error handling
			AST __t183 = _t;
			match(_t,137);
			_t = _t.getFirstChild();
			{
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case 57:
			{
				match(_t,57);
				_t = _t.getNextSibling();
				break;
			}
			case 85:
			{
				match(_t,85);
				_t = _t.getNextSibling();
				break;
			}
			default:
			{
				throw getNoViableAltException(_t);
			}
			}
			}
			tid = _t==ASTNULL ? null :(AST)_t;
			type_identifier(_t);
			_t = _retTree;
			{
			// Same shape as flow_ref_field, with a lock/share check in place of the input/output
			// check. Keep the two in step.
			int _cnt186=0;
			_loop186:
			do {
				if (_t==null) _t=ASTNULL;
				if ((_tokenSet_3.member(_t.getType()))) {
					// each declared field has its own array dimension
					isArray = false;
					id = _t==ASTNULL ? null :(AST)_t;
					identifier(_t);
					_t = _retTree;
					{
					if (_t==null) _t=ASTNULL;
					switch ( _t.getType()) {
					case 232:
					{
						array_dim(_t);
						_t = _retTree;
						if ( inputState.guessing()==0 ) {
							try{
							    isArray = true;
							}catch(Exception e){
							    userExceptionHandler(e);
							}
						}
						break;
					}
					case 3:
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
					if ( inputState.guessing()==0 ) {
						try{
						    if( isCompile() && id!=null && tid!=null ){
						        // perform some type consistency checks between resource type and lock/share field
						        RfNamedElement type = getTransientResult( RfNamedElement.class, tid);
						        RfField result = getTransientResult( RfField.class, id);
						        if( result!=null ){
						            SemanticUtils.checkLockShare( rfp, tid, type, fileIndex, parserPath, fileDef);
						
						            // use the array as fields type 
						            if( isArray ){
						                // create the array type for this field
						                type = RfCollectionType.createArray( rfp, type, result.getDataType());
						                type.setEnclosingScope(result);
						            }
						            
						            // store the found type on the field
						            result.setAssociatedType( type);
						        }
						    }
						    
						    // perform additional semantic checks 
						    performAdditionalSemanticChecks( id );
						    
						    }catch(Exception e){
						        userExceptionHandler(e);
						    }
						
					}
				}
				else {
					if ( _cnt186>=1 ) { break _loop186; } else {throw getNoViableAltException(_t);}
				}
				
				_cnt186++;
			} while (true);
			}
			_t = __t183;
			_t = _t.getNextSibling();
		}
		catch (RecognitionException ex) {
			if( inputState.guessing()==0 ) {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
			} else {
			  throw ex;
			}
		}
        finally {
        
            if( finallyAction!=null ){
              finallyAction.run();
            }
        
        }
        
		_retTree = _t;
	}
	
	public final void symbol_declaration(AST _t) throws RecognitionException {

		Runnable finallyAction = null; 
        AST id = null;
        
		try {      // for error handling
			AST __t295 = _t;
			match(_t,94);
			_t = _t.getFirstChild();
			id = (_t == ASTNULL) ? null : (AST)_t;
			identifier(_t);
			_t = _retTree;
			if ( inputState.guessing()==0 ) {
				try{
				        // The checks run on the symbol name before its parameters and body are
				        // walked.
				        performAdditionalSemanticChecks( id );
				    }catch(Exception e){
				        userExceptionHandler(e);
				    }
				
			}
			{
			_loop297:
			do {
				if (_t==null) _t=ASTNULL;
				if ((_t.getType()==183)) {
					symbol_param(_t);
					_t = _retTree;
				}
				else {
					break _loop297;
				}
				
			} while (true);
			}
			// The body block is required and comes after zero or more parameters (183).
			activity_stmt_block(_t);
			_t = _retTree;
			_t = __t295;
			_t = _t.getNextSibling();
		}
		catch (RecognitionException ex) {
			if( inputState.guessing()==0 ) {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
			} else {
			  throw ex;
			}
		}
        finally {
        
            if( finallyAction!=null ){
              finallyAction.run();
            }
        
        }
        
		_retTree = _t;
	}
	}

package ro.evvono.pssdt.parser;

import antlr.RecognitionException;
import antlr.TreeParser;
import antlr.collections.AST;
import antlr.collections.impl.BitSet;
import java.util.List;
import ro.evvono.pssdt.model.reflection.Determinant;
import ro.evvono.pssdt.model.reflection.RfDefElement;
import ro.evvono.pssdt.model.reflection.RfField;
import ro.evvono.pssdt.model.reflection.RfNamedElement;
import ro.evvono.pssdt.model.reflection.RfPackage;
import ro.evvono.pssdt.model.reflection.RfProject;
import ro.evvono.pssdt.model.reflection.RfTemplateParam;

public class TypesWalker extends TreeParser       implements TypesWalkerTokenTypes
 {

    /**
     * The current {@link RfProject}
     */
    private RfProject              rfp;

    /**
     * The current scope layer
     */
    private RfDefElement           currentScopeLayer;

    /**
     * The current determinant
     */
    private Determinant            determinant;

    /**
     * Flag indicating if this walker is used for compile checks
     */
    private boolean                isCompile;

    public final void covergroup_declaration(AST _t) throws RecognitionException {
		
		AST covergroup_declaration_AST_in = (_t == ASTNULL) ? null : _t;
		Runnable finalRunnable = null;
		AST id = null;
		
		try {      // for error handling
			AST __t183 = _t;
			match(_t,22);
			_t = _t.getFirstChild();
			id = _t==ASTNULL ? null :_t;
			identifier(_t);
			_t = _retTree;
			if ( inputState.guessing()==0 ) {
				try {
					// Semantic checks on the covergroup name run before its ports and body are
					// walked.
					performAdditionalSemanticChecks(id);
				} catch (Exception e) {
					userExceptionHandler(e);
				}
			}
			{
			_loop186:
			do {
				if (_t==null) _t=ASTNULL;
				if ((_t.getType()==183)) {
					covergroup_port(_t);
					_t = _retTree;
				}
				else {
					break _loop186;
				}
				
			} while (true);
			}
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case 188:
			{
				nbnf_covergroup_body_items(_t);
				_t = _retTree;
				break;
			}
			// Token 3 ends the child list, so a covergroup with no body items is accepted.
			case 3:
			{
				break;
			}
			default:
			{
				throw getNoViableAltException(_t);
			}
			}
			// Going back to the saved root and taking its next sibling leaves _retTree just past
			// this whole subtree, no matter how far the children were read.
			_t = __t183;
			_t = _t.getNextSibling();
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()==0) {
				reportError(ex);
				// When not guessing, an error is reported and the walk moves on to the next
				// sibling so later declarations are still visited; while guessing, the error is
				// rethrown so the guess fails.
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
	
	public final void covergroup_port(AST _t) throws RecognitionException {
		
		AST covergroup_port_AST_in = (_t == ASTNULL) ? null : _t;
		Runnable finalRunnable = null;
		AST id = null;
		RfNamedElement type = null;
		
		try {      // for error handling
			type = data_type(_t);
			_t = _retTree;
			id = _t==ASTNULL ? null : _t;
			identifier(_t);
			_t = _retTree;
			if ( inputState.guessing()==0 ) {
				try {
					// Type binding is done only in compile mode and only if both the port type and
					// its name were matched; otherwise only the extra semantic checks run.
					if (isCompile() && id != null && type != null) {
						// The field is looked up as the transient result stored for the identifier
						// node; if none is stored, no type is set.
						RfField result = getTransientResult(RfField.class, id);
						if (result != null) {
							result.setAssociatedType(type);
						}
					}
					performAdditionalSemanticChecks(id);
				} catch (Exception e) {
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
		} finally {
			if (finalRunnable != null) {
				finalRunnable.run();
			}
		}
		_retTree = _t;
	}
	
	public final void nbnf_covergroup_body_items(AST _t) throws RecognitionException {
		
		AST nbnf_covergroup_body_items_AST_in = (_t == ASTNULL) ? null : _t;
		Runnable finalRunnable = null;
		
		try {      // for error handling
			AST __t188 = _t;
			match(_t,188);
			_t = _t.getFirstChild();
			{
			_loop190:
			do {
				if (_t==null) _t=ASTNULL;
				if ((_tokenSet_14.member(_t.getType()))) {
					covergroup_body_item(_t);
					_t = _retTree;
				}
				else {
					break _loop190;
				}
				
			} while (true);
			}
			_t = __t188;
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
	
	public final void covergroup_coverpoint(AST _t) throws RecognitionException {
		
		AST covergroup_coverpoint_AST_in = (_t == ASTNULL) ? null : _t;
		Runnable finalRunnable = null;
		AST id = null;
		RfNamedElement type = null;
		
		try {      // for error handling
			AST __t192 = _t;
			match(_t,23);
			_t = _t.getFirstChild();
			{
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case 249:
			{
				AST __t193 = _t;
				match(_t,249);
				_t = _t.getFirstChild();
				{
				if (_t==null) _t=ASTNULL;
				switch ( _t.getType()) {
				case 183:
				{
					type = data_type(_t);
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
				id = _t==ASTNULL ? null : _t;
				identifier(_t);
				_t = _retTree;
				_t = __t193;
				_t = _t.getNextSibling();
				break;
			}
			case 13:
			case 25:
			case 36:
			case 43:
			case 49:
			case 50:
			case 51:
			case 52:
			case 60:
			case 67:
			case 68:
			case 69:
			case 80:
			case 81:
			case 93:
			case 96:
			case 109:
			case 110:
			case 111:
			case 112:
			case 118:
			case 128:
			case 130:
			case 131:
			case 132:
			case 133:
			case 191:
			case 192:
			case 193:
			case 194:
			case 195:
			case 196:
			case 197:
			case 198:
			case 200:
			case 202:
			case 204:
			case 207:
			case 208:
			case 209:
			case 239:
			case 240:
			case 241:
			case 242:
			case 243:
			case 244:
			case 247:
			case 248:
			case 250:
			case 251:
			case 253:
			case 254:
			case 255:
			case 256:
			case 257:
			case 258:
			case 259:
			case 260:
			case 264:
			case 276:
			case 277:
			case 281:
			case 282:
			{
				break;
			}
			default:
			{
				throw getNoViableAltException(_t);
			}
			}
			}
			expression(_t);
			_t = _retTree;
			{
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case 45:
			{
				match(_t,45);
				_t = _t.getNextSibling();
				expression(_t);
				_t = _retTree;
				break;
			}
			// No range follows token 45 here; the listed tokens may start a body item, and token 3
			// ends the child list.
			case 3:
			case 11:
			case 46:
			case 47:
			case 61:
			case 98:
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
			_loop195:
			do {
				if (_t==null) _t=ASTNULL;
				if ((_tokenSet_15.member(_t.getType()))) {
					covergroup_coverpoint_body_item(_t);
					_t = _retTree;
				}
				else {
					break _loop195;
				}
				
			} while (true);
			}
			_t = __t192;
			_t = _t.getNextSibling();
			if ( inputState.guessing()==0 ) {
				try {
					// The type found for the coverpoint is attached to its field only after the
					// whole coverpoint subtree is walked; id and type are non-null only for the
					// form that names the coverpoint with token 249.
					if (isCompile() && id != null && type != null) {
						RfField result = getTransientResult(RfField.class, id);
						if (result != null) {
							result.setAssociatedType(type);
						}
					}
					performAdditionalSemanticChecks(id);
				} catch (Exception e) {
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
		} finally {
			if (finalRunnable != null) {
				finalRunnable.run();
			}
		}
		_retTree = _t;
	}
	
	public final void covergroup_coverpoint_body_item(AST _t) throws RecognitionException {
		
		AST covergroup_coverpoint_body_item_AST_in = (_t == ASTNULL) ? null : _t;
		Runnable finalRunnable = null;
		
		try {      // for error handling
			{
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case 11:
			case 46:
			case 47:
			{
				covergroup_coverpoint_binspec(_t);
				_t = _retTree;
				break;
			}
			case 61:
			case 98:
			{
				covergroup_option(_t);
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
			if (finalRunnable != null) {
				finalRunnable.run();
			}
		}
		_retTree = _t;
	}
	
	public final void static_ref_path(AST _t) throws RecognitionException {
		
		AST static_ref_path_AST_in = (_t == ASTNULL) ? null : _t;
		Runnable finalRunnable = null;
		
		// One ElementScope is shared by every element of the path, so each static_ref_path_elem
		// call resolves against the scope left by the previous element.
		final ElementScope currentScope = new ElementScope(getNamedElement(currentScopeLayer), currentScopeLayer, determinant);
		
		
		try {      // for error handling
			AST __t204 = _t;
			match(_t,204);
			_t = _t.getFirstChild();
			{
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case 229:
			{
				match(_t,229);
				_t = _t.getNextSibling();
				if ( inputState.guessing()==0 ) {
					try {
						// A leading token 229 anchors the path at the project's main package
						// instead of the current scope layer.
						currentScope.enclosingScope = rfp.getMainPackage();
						currentScope.determinant = RfPackage.MAIN_DETERMINANT;
						currentScope.isStaticAccess = true;
					} catch (Exception e) {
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
			// Only the first element is passed isFirst as true; later elements are passed false.
			static_ref_path_elem(_t,currentScope,true);
			_t = _retTree;
			{
			_loop461:
			do {
				if (_t==null) _t=ASTNULL;
				if ((_t.getType()==229)) {
					match(_t,229);
					_t = _t.getNextSibling();
					if ( inputState.guessing()==0 ) {
						try {
							// Every following element is marked as static access before it is
							// resolved.
							currentScope.isStaticAccess = true;
						} catch (Exception e) {
							userExceptionHandler(e);
						}
					}
					static_ref_path_elem(_t,currentScope,false);
					_t = _retTree;
				}
				else {
					break _loop461;
				}
				
			} while (true);
			}
			_t = __t204;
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
	
	public final void select_bit_slice(AST _t) throws RecognitionException {
		
		AST select_bit_slice_AST_in = (_t == ASTNULL) ? null : _t;
		Runnable finalRunnable = null;
		
		try {      // for error handling
			AST __t664 = _t;
			match(_t,205);
			_t = _t.getFirstChild();
			// The two expressions are walked one after the other under token 205, with no semantic
			// action.
			expression(_t);
			_t = _retTree;
			expression(_t);
			_t = _retTree;
			_t = __t664;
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
 * Method which resolves static paths
 *  
 * @param _t
 *            The {@link AST} to be parsed
 * @param currentScope
 *            The {@link ElementScope} which defines the current scope
 * @param isFirst
 *            Whether the current element is the first of the path
 * @throws {@link
 *             RecognitionException}
 */
	public final void static_ref_path_elem(AST _t,
		ElementScope currentScope, boolean isFirst) throws RecognitionException {
		
		AST static_ref_path_elem_AST_in = (_t == ASTNULL) ? null : _t;
		Runnable finalRunnable = null;
		
		try {      // for error handling
			if (_t==null) _t=ASTNULL;
			boolean synPredMatched306 = false;
			// Guess pass: the element is treated as a type step only if a type identifier followed
			// by token 229 can be matched here; the tree pointer is restored afterwards so the
			// real pass starts from the same node.
			if (_tokenSet_3.member(_t.getType())) {
				AST __t306 = _t;
				synPredMatched306 = true;
				inputState.incGuessing();
				try {
					// A null scope and false flags are passed while guessing, since guessed
					// matches skip the semantic actions.
					type_identifier_elem(_t,null,null,false,false,false,false);
					_t = _retTree;
					match(_t,229);
					_t = _t.getNextSibling();
				}
				catch (RecognitionException pe) {
					synPredMatched306 = false;
				}
				_t = __t306;
inputState.decGuessing(synPredMatched306);
			}
			if ( synPredMatched306 ) {
				// Only the real pass gets currentScope and isFirst, so the type lookup can narrow
				// the scope kept by static_ref_path.
				type_identifier_elem(_t,currentScope,null,false,isFirst,false,false);
				_t = _retTree;
			}
			else if ((_tokenSet_5.member(_t.getType()))) {
				// Anything not followed by token 229 is read as a member reference, so this branch
				// is how a path ends.
				member_path_elem(_t);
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
			if (finalRunnable != null) {
				finalRunnable.run();
			}
		}
		_retTree = _t;
	}
	
	
	/**
	 * Method which handles member references
	 *  
	 * @param _t
	 *            The {@link AST} to be parsed
	 * @throws {@link
	 *             RecognitionException}
	 */
	public final void member_path_elem(AST _t) throws RecognitionException {
		
		AST member_path_elem_AST_in = (_t == ASTNULL) ? null : _t;
		Runnable finalRunnable = null;
		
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
				{
				if (_t==null) _t=ASTNULL;
				// A parameter list after the identifier is optional; the element must then be
				// followed by a token from _tokenSet_16, or no alternative fits.
				if ((_t.getType()==180)) {
					function_parameter_list(_t);
					_t = _retTree;
				}
				else if (!(_tokenSet_16.member(_t.getType()))) {
					throw getNoViableAltException(_t);
				}
				}
				{
				_loop318:
				do {
					if (_t==null) _t=ASTNULL;
					// Any number of token 206 selects may follow one path element.
					if ((_t.getType()==206)) {
						select_list_item(_t);
						_t = _retTree;
					}
					else {
						break _loop318;
					}
					
				} while (true);
				}
				break;
			}
			case 93:
			{
				match(_t,93);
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
			if (finalRunnable != null) {
				finalRunnable.run();
			}
		}
		_retTree = _t;
	}
	
	public final void template_param_value_list(AST _t,
		List<RfTemplateParam> templateParams, List<RfNamedElement> instanceParams) throws RecognitionException {
		
		AST template_param_value_list_AST_in = (_t == ASTNULL) ? null : _t;
		Runnable finalRunnable = null;
		
		boolean isTypeParameter = false;
		int paramCount = 0;
		RfNamedElement typeParameter = null;
		
		
		try {      // for error handling
			AST __t613 = _t;
			match(_t,215);
			_t = _t.getFirstChild();
			{
			_loop617:
			do {
				if (_t==null) _t=ASTNULL;
				if ((_tokenSet_17.member(_t.getType()))) {
				} else {
					break _loop617;
				}
				
				if ( inputState.guessing()==0 ) {
					try {
						if (isCompile() && templateParams != null) {
							// paramCount advances once per value in compile mode, so a value list
							// longer than templateParams makes get throw; the exception goes to
							// userExceptionHandler and the previous isTypeParameter and
							// typeParameter stay in force.
							RfTemplateParam templateParameter = templateParams.get(paramCount);
							isTypeParameter = templateParameter instanceof RfTemplateParam.RfTemplateTypeParam;
							typeParameter = templateParameter.getAssociatedType();
							paramCount++;
						}
					} catch (Exception e) {
						userExceptionHandler(e);
					}
				}
				if (_t==null) _t=ASTNULL;
				// The kind of the matching template parameter picks which alternative is tried
				// first; outside compile mode, or when templateParams is null, isTypeParameter
				// stays false and every value is first tried as a value parameter.
				if ((_tokenSet_17.member(_t.getType()))&&isTypeParameter) {
					{
					boolean synPredMatched616 = false;
					if (_t==null) _t=ASTNULL;
					if (((_t.getType()==183))) {
						AST __t616 = _t;
						synPredMatched616 = true;
						// Nested guessing: while guessing is above zero, actions are skipped and
						// recognition errors are rethrown, not reported.
						inputState.incGuessing();
						try {
							// A null list is passed while guessing, so a trial match adds no
							// parameter.
							instance_type_param(_t,null);
							_t = _retTree;
						}
						catch (RecognitionException pe) {
							synPredMatched616 = false;
						}
						_t = __t616;
inputState.decGuessing(synPredMatched616);
					}
					if ( synPredMatched616 ) {
						instance_type_param(_t,instanceParams);
						_t = _retTree;
					}
					else if ((_tokenSet_17.member(_t.getType()))) {
						// Falls back to a value parameter when the type form does not match,
						// passing the expected type taken from the template parameter.
						instance_value_param(_t,instanceParams, typeParameter);
						_t = _retTree;
					}
					else {
						throw getNoViableAltException(_t);
					}
					
					}
				}
				else if ((_tokenSet_17.member(_t.getType()))&&!isTypeParameter) {
					{
					boolean synPredMatched619 = false;
					if (_t==null) _t=ASTNULL;
					if (((_tokenSet_17.member(_t.getType())))) {
						AST __t619 = _t;
						synPredMatched619 = true;
						inputState.incGuessing();
						try {
							// Trial match with null arguments; the real call after it receives the
							// list and the expected type.
							instance_value_param(_t,null, null);
							_t = _retTree;
						}
						catch (RecognitionException pe) {
							synPredMatched619 = false;
						}
						_t = __t619;
inputState.decGuessing(synPredMatched619);
					}
					if ( synPredMatched619 ) {
						instance_value_param(_t,instanceParams, typeParameter);
						_t = _retTree;
					}
					else if ((_t.getType()==183)) {
						instance_type_param(_t,instanceParams);
						_t = _retTree;
					}
					else {
						throw getNoViableAltException(_t);
					}
					
					}
				}
				else {
					throw getNoViableAltException(_t);
				}
				
			} while (true);
			}
			_t = __t613;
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
	
	public final void instance_type_param(AST _t,
		List<RfNamedElement> instanceParams) throws RecognitionException {
		
		AST instance_type_param_AST_in = (_t == ASTNULL) ? null : _t;
		Runnable finalRunnable = null;
		AST tp = null;
		RfNamedElement type = null;
		
		try {      // for error handling
			tp = _t==ASTNULL ? null : _t;
			type = data_type(_t);
			_t = _retTree;
			if ( inputState.guessing()==0 ) {
				try {
					if (isCompile() && tp != null && instanceParams != null) {
						// A transient result already cached for this node gets its type refreshed,
						// so walking the same tree again reuses one parameter object.
						RfTemplateParam.RfInstanceTypeParam param = getTransientResult(RfTemplateParam.RfInstanceTypeParam.class, tp);
						if (param == null) {
							param = new RfTemplateParam.RfInstanceTypeParam(getDataType(tp), type);
							setTransientResult(tp, param);
						} else {
							param.setAssociatedType(type);
						}
						// The parameter is added to instanceParams whether it was just created or
						// reused, so the list order follows the order of the values.
						instanceParams.add(param);
					}
				} catch (Exception e) {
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
		} finally {
			if (finalRunnable != null) {
				finalRunnable.run();
			}
		}
		_retTree = _t;
	}
	
	
	
	public static final BitSet _tokenSet_3 = new BitSet(mk_tokenSet_3());
	public static final BitSet _tokenSet_5 = new BitSet(mk_tokenSet_5());
	public static final BitSet _tokenSet_14 = new BitSet(mk_tokenSet_14());
	public static final BitSet _tokenSet_15 = new BitSet(mk_tokenSet_15());
	public static final BitSet _tokenSet_16 = new BitSet(mk_tokenSet_16());
	public static final BitSet _tokenSet_17 = new BitSet(mk_tokenSet_17());
	
}

package ro.evvono.edt.base.model.reflection;
import antlr.RecognitionException;
import antlr.TreeParser;
import antlr.collections.AST;

import java.util.ArrayList;
import java.util.Set;
import ro.evvono.dvt.model.reflection.LineInfo;
import ro.evvono.dvt.utils.parser.CommentBlock;
import ro.evvono.etools.eparser.EAST;

public class RfWalker extends TreeParser  implements RfWalkerTokenTypes
 {

private static Set<String> pseudoListMethods = RfMethod.PSEUDO_LIST_METHODS_DECLARING_IT;

private RfProject project = null;
private boolean active = false;
static final int FIRST_INDEX = 0;
static final int SECOND_INDEX = 1;
private static final String CURRENT_ITEM_DOC = "Variable referring to the current item.";

class Arg {
	String name;
	WrapperType type;
	AST node;
	
	public Arg(String name, WrapperType type, AST node) {
		this.name = name;
		this.type = type;
		this.node = node;
	}
}


public final void method_interface_member(AST _t) throws RecognitionException {
		
		Runnable endMethodAction = null;
		WrapperType result_type_1_aux = new WrapperType();
		CommentBlock doc = null;
		LineInfo lineInfo=null;
		LineInfo endLineInfo=null;
		
		// A one-element array so the anonymous Runnable can read a flag set later; endMethod runs
		// only if startMethod was actually reached, so a failure before it never closes a scope
		// that was never opened.
		final boolean[] startedMethod=new boolean[1];
		
		// closes the method scope opened in the project, if one was started
		if (inputState.guessing()==0) {
			endMethodAction = new Runnable() {
				@Override
				public void run() {
					if (startedMethod[0]) {
						project.endMethod();
					}
				}
			};
		}
		try {
		AST methodNode = _t;
		AST m_AST = (_t == ASTNULL) ? null : _t;
		match(_t,81);
		_t = _t.getFirstChild();
		AST i_AST = (_t == ASTNULL) ? null : _t;
		identifier(_t);
		_t = _retTree;
		if (inputState.guessing()==0) {
			try {
				// Both nodes can be null when the tree holds ASTNULL; then no position or comment
				// is looked up and the method is not registered.
				if (null != m_AST && null != i_AST) {
					lineInfo=lineInfoOf(i_AST);
					endLineInfo=adjustLineInfo(parseLineInfo(((EAST)m_AST).getMeta("endLineInfo")));
					doc=getCommentAtLine(lineInfo, 0, true, lineInfo, false);
				}
			} catch (Exception e) {
				userExceptionHandler(e);
			}
		}
		ArrayList<Arg> args = parameter_list(_t);
		_t = _retTree;
		{
		if (_t==null) _t=ASTNULL;
		switch ( _t.getType()) {
		case 3:
		{
			break;
		}
		case 380:
		{
			result_type_1(_t,result_type_1_aux);
			_t = _retTree;
			break;
		}
		default:
		{
			throw getNoViableAltException(_t);
		}
		}
		}
		// Rewinds to the method node and steps to its sibling, so whatever the child walk
		// consumed, the caller resumes after this whole member.
		_t = methodNode;
		_t = _t.getNextSibling();
		
		// The project is updated only after the children are walked, so the line, end line and
		// comment found earlier are ready for the WrapperMethod.
		if (inputState.guessing()==0) {
			try {
				if (null != m_AST && null != i_AST) {
							String methodName = i_AST.getText();
							int kind=372;
							result_type_1_aux.def = ((EAST) m_AST).getMeta("result");
							// Visibility starts at 16; the first matching meta among private,
							// protected and package replaces it, in that order, so "private" wins
							// if several are set. Static is then OR-ed in, e.g. private static
							// gives 2 | 0x20 = 0x22.
							int visibility=16;
							if(((EAST)m_AST).getMeta("private")!=null) {
								visibility=2;
							} else if(((EAST)m_AST).getMeta("protected")!=null) {
								visibility=4;
							} else if(((EAST)m_AST).getMeta("package")!=null) {
								visibility=8;
							} 
							if(((EAST)m_AST).getMeta("static")!=null) {
								visibility=visibility | 0x20;	
							}
							// startMethod may return null; every transient field below then
							// becomes null rather than failing.
							RfProject.ElementContainer container=project.startMethod(new WrapperMethod(methodName, kind, ((EAST) m_AST).getMeta("args"), ((EAST) m_AST).getMeta("result"), result_type_1_aux, null, false, lineInfo, endLineInfo, visibility, doc, ((EAST)i_AST).getReparseStack(), false));
							startedMethod[0]=true;
								setMethodLayerAst(container, m_AST);
							((EAST)m_AST).transientScope=container==null?null:container.def;
							((EAST)i_AST).transientResult=container==null?null:container.element;
							((EAST)i_AST).transientScope=container==null?null:container.def;
							
								// Arguments are registered after the method is started, so they go
								// into that method's scope in declaration order.
								for (Arg arg : args) {
									RfProject.ElementContainer argContainer=project.startArg(arg.name, arg.type);
									((EAST)arg.node).transientResult=argContainer==null?null:argContainer.element;
									((EAST)arg.node).transientScope=argContainer==null?null:argContainer.def;	
								}
				}
			} catch (Exception e) {
				userExceptionHandler(e);
			}
		}
		}
		catch (RecognitionException ex) {
			// While guessing, the exception must propagate so the predicate fails; only real
			// parsing reports the error and skips to the next sibling.
			if (inputState.guessing()!=0) {
				throw ex;
			}
			reportError(ex);
			if (_t!=null) {_t = _t.getNextSibling();}
		}
		finally {
			// The Runnable exists only when not guessing, so during syntactic-predicate lookahead
			// no project scope is opened or closed.
			if (endMethodAction != null) {
				endMethodAction.run();
			}
		}
	_retTree = _t;
	}
	
/**
 * Walks a struct member method. Node 62 registers the method and then walks its body; 63 and 64
 * register only a signature and walk no body.
 */
public final void method_struct_member(AST _t) throws RecognitionException {
		
		Runnable endMethodAction = null;
		WrapperType result_type_1_aux = new WrapperType();
		CommentBlock doc = null;
		LineInfo lineInfo=null;
		LineInfo endLineInfo=null;
		
		final boolean[] startedMethod=new boolean[1];
		
		// closes the method scope opened in the project, if one was started
		if (inputState.guessing()==0) {
			endMethodAction = new Runnable() {
				@Override
				public void run() {
					if (startedMethod[0]) {
						project.endMethod();
					}
				}
			};
		}
		try {
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case 62:
			{
				AST methodNode = _t;
				AST m_AST = _t==ASTNULL ? null : _t;
				match(_t,62);
				_t = _t.getFirstChild();
				AST i_AST = (_t == ASTNULL) ? null : _t;
				identifier(_t);
				_t = _retTree;
				if (inputState.guessing()==0) {
					try {
						if (null != m_AST && null != i_AST) {
							lineInfo=lineInfoOf(i_AST);
							endLineInfo=adjustLineInfo(parseLineInfo(((EAST)m_AST).getMeta("endLineInfo")));
							// Unlike the other member kinds, this call passes true as its last
							// argument.
							doc=getCommentAtLine(lineInfo, 0, true, lineInfo, true);
						}
					} catch (Exception e) {
						userExceptionHandler(e);
					}
				}
				ArrayList<Arg> args = parameter_list(_t);
				_t = _retTree;
				{
				if (_t==null) _t=ASTNULL;
				// A result type is optional; any token that can follow it (an event or a body
				// kind) ends this block without consuming it.
				switch ( _t.getType()) {
				case 183:
				case 184:
				case 223:
				case 224:
				case 225:
				case 226:
				case 293:
				case 371:
				case 372:
				case 373:
				case 374:
				case 375:
				case 376:
				case 377:
				case 378:
				{
					break;
				}
				case 380:
				{
					result_type_1(_t,result_type_1_aux);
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
				if (_t==null) _t=ASTNULL;
				// An optional event may follow; the body-kind tokens leave it absent and fall
				// through to method_body.
				switch ( _t.getType()) {
				case 183:
				case 184:
				case 223:
				case 224:
				case 225:
				case 226:
				case 293:
				{
					event(_t);
					_t = _retTree;
					break;
				}
				case 371:
				case 372:
				case 373:
				case 374:
				case 375:
				case 376:
				case 377:
				case 378:
				{
					break;
				}
				default:
				{
					throw getNoViableAltException(_t);
				}
				}
				}
				
				// The method is registered before method_body is walked, so the body is walked
				// while this method's scope is open; endMethod in the finally closes it after the
				// body.
				if (inputState.guessing()==0 && null != m_AST && null != i_AST) {
					try {
									String methodName = i_AST.getText();
									// The kind comes from the "layerKind" meta instead of a fixed
									// value, and "final" and "event" metas are passed through.
									int kind=parseKind(((EAST)m_AST).getMeta("layerKind"));
									result_type_1_aux.def = ((EAST) m_AST).getMeta("result");
									int visibility=16;
									if(((EAST)m_AST).getMeta("private")!=null) {
										visibility=2;
									} else if(((EAST)m_AST).getMeta("protected")!=null) {
										visibility=4;
									} else if(((EAST)m_AST).getMeta("package")!=null) {
										visibility=8;
									}
									if(((EAST)m_AST).getMeta("static")!=null) {
										visibility=visibility | 0x20;
									}
									RfProject.ElementContainer container=project.startMethod(new WrapperMethod(methodName, kind, ((EAST) m_AST).getMeta("args"), ((EAST) m_AST).getMeta("result"), result_type_1_aux, ((EAST)m_AST).getMeta("event"), ((EAST)m_AST).getMeta("final")!=null, lineInfo, endLineInfo, visibility, doc, ((EAST)i_AST).getReparseStack(), false));
									startedMethod[0]=true;
										setMethodLayerAst(container, m_AST);
									((EAST)m_AST).transientScope=container==null?null:container.def;
									((EAST)i_AST).transientResult=container==null?null:container.element;
									((EAST)i_AST).transientScope=container==null?null:container.def;
									
										for (Arg arg : args) {
											RfProject.ElementContainer argContainer=project.startArg(arg.name, arg.type);
											
											((EAST)arg.node).transientResult=argContainer==null?null:argContainer.element;
											((EAST)arg.node).transientScope=argContainer==null?null:argContainer.def;	
										}
					} catch (Exception e) {
						userExceptionHandler(e);
					}
				}
				method_body(_t);
				_t = methodNode;
				_t = _t.getNextSibling();
				break;
			}
			case 63:
			{
				AST methodNode = _t;
				AST m_AST = _t==ASTNULL ? null : _t;
				match(_t,63);
				_t = _t.getFirstChild();
				AST i_AST = (_t == ASTNULL) ? null : _t;
				identifier(_t);
				_t = _retTree;
				if (inputState.guessing()==0) {
					try {
						if (null != m_AST && null != i_AST) {
							lineInfo=lineInfoOf(i_AST);
							endLineInfo=adjustLineInfo(parseLineInfo(((EAST)m_AST).getMeta("endLineInfo")));
							doc=getCommentAtLine(lineInfo, 0, true, lineInfo, false);
						}
					} catch (Exception e) {
						userExceptionHandler(e);
					}
				}
				ArrayList<Arg> args = parameter_list(_t);
				_t = _retTree;
				{
				if (_t==null) _t=ASTNULL;
				switch ( _t.getType()) {
				case 3:
				{
					break;
				}
				case 380:
				{
					result_type_1(_t,result_type_1_aux);
					_t = _retTree;
					break;
				}
				default:
				{
					throw getNoViableAltException(_t);
				}
				}
				}
				_t = methodNode;
				_t = _t.getNextSibling();
				
				if (inputState.guessing()==0) {
					try {
						if (null != m_AST && null != i_AST) {
									String methodName = i_AST.getText();
									// This form always gets kind 378, visibility 16 and no event.
									int kind=378;
									result_type_1_aux.def = ((EAST) m_AST).getMeta("result");
									RfProject.ElementContainer container=project.startMethod(new WrapperMethod(methodName, kind, ((EAST) m_AST).getMeta("args"), ((EAST) m_AST).getMeta("result"), result_type_1_aux, null, false, lineInfo, endLineInfo, 16, doc, ((EAST)i_AST).getReparseStack(), false));
									startedMethod[0]=true;
									((EAST)m_AST).transientScope=container==null?null:container.def;
									((EAST)i_AST).transientResult=container==null?null:container.element;
									((EAST)i_AST).transientScope=container==null?null:container.def;
									for (Arg arg : args) {
										RfProject.ElementContainer argContainer=project.startArg(arg.name, arg.type);
										
										((EAST)arg.node).transientResult=argContainer==null?null:argContainer.element;
										((EAST)arg.node).transientScope=argContainer==null?null:argContainer.def;	
									}
						}
					} catch (Exception e) {
						userExceptionHandler(e);
					}
				}
				break;
			}
			case 64:
			{
				AST methodNode = _t;
				AST m_AST = _t==ASTNULL ? null : _t;
				match(_t,64);
				_t = _t.getFirstChild();
				AST i_AST = (_t == ASTNULL) ? null : _t;
				identifier(_t);
				_t = _retTree;
				if (inputState.guessing()==0) {
					try {
						if (null != m_AST && null != i_AST) {
							lineInfo=lineInfoOf(i_AST);
							endLineInfo=adjustLineInfo(parseLineInfo(((EAST)m_AST).getMeta("endLineInfo")));
							doc=getCommentAtLine(lineInfo, 0, true, lineInfo, false);
						}
					} catch (Exception e) {
						userExceptionHandler(e);
					}
				}
				ArrayList<Arg> args = parameter_list(_t);
				_t = _retTree;
				{
				if (_t==null) _t=ASTNULL;
				switch ( _t.getType()) {
				case 3:
				{
					break;
				}
				case 183:
				case 184:
				case 223:
				case 224:
				case 225:
				case 226:
				case 293:
				{
					event(_t);
					_t = _retTree;
					break;
				}
				default:
				{
					throw getNoViableAltException(_t);
				}
				}
				}
				_t = methodNode;
				_t = _t.getNextSibling();
				
				if (inputState.guessing()==0) {
					try {
						if (null != m_AST && null != i_AST) {
									String methodName = i_AST.getText();
									// Kind is 376 only when the "cvl" meta equals "method",
									// otherwise 378; the last WrapperMethod argument is true
									// exactly for 376.
									int kind=("method".equals(((EAST)m_AST).getMeta("cvl")))?376:378;
									// This form has no result type: def is set to an empty string
									// and the result argument is null.
									result_type_1_aux.def = "";
									RfProject.ElementContainer container=project.startMethod(new WrapperMethod(methodName, kind, ((EAST) m_AST).getMeta("args"), null, result_type_1_aux, ((EAST)m_AST).getMeta("event"), false, lineInfo, endLineInfo, 16, doc, ((EAST)i_AST).getReparseStack(), kind==376));
									startedMethod[0]=true;
									((EAST)m_AST).transientScope=container==null?null:container.def;
									((EAST)i_AST).transientResult=container==null?null:container.element;
									((EAST)i_AST).transientScope=container==null?null:container.def;
									for (Arg arg : args) {
										RfProject.ElementContainer argContainer=project.startArg(arg.name, arg.type);
										
										((EAST)arg.node).transientResult=argContainer==null?null:argContainer.element;
										((EAST)arg.node).transientScope=argContainer==null?null:argContainer.def;	
									}
						}
					} catch (Exception e) {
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
		}
		finally {
			if (endMethodAction != null) {
				endMethodAction.run();
			}
		}
		
		_retTree = _t;
	}
	
	/**
	 * Dispatches on the body-kind token. 371 and 372 carry no body; 373 and 374 always take an
	 * action block; 375 to 378 take either an action block (100) or a dynamic C routine (406).
	 */
	public final void method_body(AST _t) throws RecognitionException {
		
		// Never assigned, so the finally block has no effect here.
		Runnable endAction = null;
		
		try {
		if (_t==null) _t=ASTNULL;
		switch ( _t.getType()) {
		case 371:
		{
			match(_t,371);
			_t = _t.getNextSibling();
			break;
		}
		case 372:
		{
			match(_t,372);
			_t = _t.getNextSibling();
			break;
		}
		case 373:
		{
			match(_t,373);
			_t = _t.getNextSibling();
			action_block(_t);
			_t = _retTree;
			break;
		}
		case 374:
		{
			match(_t,374);
			_t = _t.getNextSibling();
			action_block(_t);
			_t = _retTree;
			break;
		}
		case 375:
		{
			match(_t,375);
			_t = _t.getNextSibling();
			{
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case 100:
			{
				action_block(_t);
				_t = _retTree;
				break;
			}
			case 406:
			{
				dynamic_c_routine(_t);
				_t = _retTree;
				break;
			}
			default:
			{
				throw getNoViableAltException(_t);
			}
			}
			}
			break;
		}
		case 376:
		{
			match(_t,376);
			_t = _t.getNextSibling();
			{
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case 100:
			{
				action_block(_t);
				_t = _retTree;
				break;
			}
			case 406:
			{
				dynamic_c_routine(_t);
				_t = _retTree;
				break;
			}
			default:
			{
				throw getNoViableAltException(_t);
			}
			}
			}
			break;
		}
		case 377:
		{
			match(_t,377);
			_t = _t.getNextSibling();
			{
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case 100:
			{
				action_block(_t);
				_t = _retTree;
				break;
			}
			case 406:
			{
				dynamic_c_routine(_t);
				_t = _retTree;
				break;
			}
			default:
			{
				throw getNoViableAltException(_t);
			}
			}
			}
			break;
		}
		case 378:
		{
			match(_t,378);
			_t = _t.getNextSibling();
			{
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case 100:
			{
				action_block(_t);
				_t = _retTree;
				break;
			}
			case 406:
			{
				dynamic_c_routine(_t);
				_t = _retTree;
				break;
			}
			default:
			{
				throw getNoViableAltException(_t);
			}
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
		}
		finally {
			if (endAction != null) {
				endAction.run();
			}
		}
		_retTree = _t;
	}
	
	/**
	 * Walks an exec node. 437 and 438 only walk the literal; 439 also declares a named method
	 * before walking its literal.
	 */
	public final void sln_exec(AST _t) throws RecognitionException {
		
		Runnable endMethodAction = null;
		CommentBlock doc = null;
		LineInfo lineInfo=null;
		LineInfo endLineInfo=null;
		
		final boolean[] startedMethod=new boolean[1];
		
		// closes the method scope opened in the project, if one was started
		if (inputState.guessing()==0) {
			endMethodAction = new Runnable() {
				@Override
				public void run() {
					if (startedMethod[0]) {
						project.endMethod();
					}
				}
			};
		}
		try {
		if (_t==null) _t=ASTNULL;
		switch ( _t.getType()) {
		case 437:
		{
			AST execNode = _t;
			match(_t,437);
			_t = _t.getFirstChild();
			expansion_literal_expr(_t);
			_t = execNode;
			_t = _t.getNextSibling();
			break;
		}
		case 438:
		{
			AST execNode = _t;
			match(_t,438);
			_t = _t.getFirstChild();
			expansion_literal_expr(_t);
			_t = execNode;
			_t = _t.getNextSibling();
			break;
		}
		case 439:
		{
			AST execNode = _t;
			AST m = _t==ASTNULL ? null : _t;
			match(_t,439);
			_t = _t.getFirstChild();
			AST i = (_t == ASTNULL) ? null : _t;
			identifier(_t);
			_t = _retTree;
			if (inputState.guessing()==0) {
				try {
					if (null != m && null != i) {
						lineInfo=lineInfoOf(i);
						endLineInfo=adjustLineInfo(parseLineInfo(((EAST)m).getMeta("endLineInfo")));
						doc=getCommentAtLine(lineInfo, 0, true, lineInfo, false);
					}
				} catch (Exception e) {
					userExceptionHandler(e);
				}
			}
			ArrayList<Arg> args = parameter_list(_t);
			_t = _retTree;
			if ( inputState.guessing()==0 ) {
				try {
								if (null != m && null != i) {
									String methodName = i.getText();
									// The method always has a "string" result with baseType 2, at
									// the identifier's line.
									WrapperType result = new WrapperType();
									result.line = lineInfo;
									result.baseName = "string";
									result.def = "string";
									result.baseType = 2;
									// Registered with kind 378 and visibility 16 before the
									// literal is walked, so the literal is walked inside this
									// method's scope.
									RfProject.ElementContainer container=project.startMethod(new WrapperMethod(methodName, 378, ((EAST) m).getMeta("args"), "string", result, null, false, lineInfo, endLineInfo, 16, doc, ((EAST)i).getReparseStack(), false));
									startedMethod[0]=true;
										setMethodLayerAst(container, m);
									((EAST)m).transientScope=container==null?null:container.def;
									((EAST)i).transientResult=container==null?null:container.element;
									((EAST)i).transientScope=container==null?null:container.def;
									
									for (Arg arg : args) {
										RfProject.ElementContainer argContainer=project.startArg(arg.name, arg.type);
										
										((EAST)arg.node).transientResult=argContainer==null?null:argContainer.element;
										((EAST)arg.node).transientScope=argContainer==null?null:argContainer.def;	
									}					
								}
				} catch (Exception e) {
					userExceptionHandler(e);
				}
			}
			expansion_literal_expr(_t);
			_t = execNode;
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
		}
		finally {
			if (endMethodAction != null) {
				endMethodAction.run();
			}
		}
		_retTree = _t;
	}
	
	/**
	 * Expects a 298 node whose first child is an action block; it resumes at the node's next
	 * sibling.
	 */
	public final void expansion_literal_expr(AST _t) throws RecognitionException {
		
		Runnable endAction = null;
		
		try {
		AST literalNode = _t;
		match(_t,298);
		_t = _t.getFirstChild();
		action_block(_t);
		_t = literalNode;
		_t = _t.getNextSibling();
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()!=0) {
				throw ex;
			}
			reportError(ex);
			if (_t!=null) {_t = _t.getNextSibling();}
		}
		finally {
			if (endAction != null) {
				endAction.run();
			}
		}
		_retTree = _t;
	}
	
}

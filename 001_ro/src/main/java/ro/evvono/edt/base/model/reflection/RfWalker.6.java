package ro.evvono.edt.base.model.reflection;

import antlr.RecognitionException;
import antlr.TreeParser;
import antlr.collections.AST;
import antlr.collections.impl.BitSet;

import java.util.ArrayList;
import java.util.List;
import ro.evvono.dvt.model.reflection.LineInfo;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.utils.parser.CommentBlock;
import ro.evvono.etools.eparser.EAST;

public class RfWalker extends TreeParser       implements RfWalkerTokenTypes
 {

  private RfProject project = null;
  private boolean enabled = false;
  
  static final int MODE_NONE = 0;
  static final int KIND_VALUE = 1;

  private ParserPath parserPath = null;
  private int clusterIndex = -1;
  private int moduleIndex = -1;
  private int endLine = -1;
  private int endColumn = -1;
  private boolean inTop = false;

  private ParserPath importedByTestPath;
  private RfModule module;

  private int inactiveDepth = 0;

    class MacroName {
      String name;
      String argList;
    }

    private static final String currentItemDescription2 = "Variable referring to the current item.";


	public static final BitSet _tokenSet_2
		= new BitSet(tokenSet2Bits());

	public static final BitSet _tokenSet_5
		= new BitSet(tokenSet5Bits());









	public final void list_concat_expr(AST _t) throws RecognitionException {

		AST list_concat_expr_AST_in = (AST)_t;

		// Holds the action-layer stack size from before each element expression, in a one-element
		// array so the action blocks can write it.
		final int[] stackLevel = new int[1];
		
		try {      // for error handling
			list_concat_expr_AST_in = (AST)_t;
			match(_t,245);
			_t = _t.getFirstChild();
			{ // ( ... )*
			_loop427:
			do {
				if (_t==null) _t=ASTNULL;
				if ((_tokenSet_5.member(_t.getType()))) {
					{
					if ( inputState.guessing()==0 ) {
						try {
							
							// Sampled before each element, so growth caused by that element alone
							// is detected afterwards.
							stackLevel[0] = project.getActionLayerStackSize(); 
							
						} catch (Exception ex) { userExceptionHandler(ex); }
					}
					AST thisExpr = _t==ASTNULL ? null : _t;
					expr(_t);
					_t = _retTree;
					if ( inputState.guessing()==0 ) {
						try {
							
							// The action block is closed only when the element grew the stack; for
							// example, a size of 2 before and 3 after closes it, while 2 and 2
							// leaves the stack as it is.
							if (stackLevel[0] < project.getActionLayerStackSize()) {
							   LineInfo lineInfo = lineInfoOf(thisExpr);
							   project.endActionBlockIsA(lineInfo);
							}
							
						} catch (Exception ex) { userExceptionHandler(ex); }
					}
					}
				}
				else {
					break _loop427;
				}
				
			} while (true);
			}
			// Returns to the rule's root node so the walk goes on at its sibling instead of inside
			// its children.
			_t = list_concat_expr_AST_in;
			_t = _t.getNextSibling();
		}
		catch (RecognitionException ex) {
			// While guessing, errors are rethrown so the enclosing predicate can try another
			// alternative; otherwise the error is reported and the walker skips to the next
			// sibling.
			if (inputState.guessing()==0) {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
			} else {
			  throw ex;
			}
		}
		_retTree = _t;
	}

	public final void as_computed_user_defined_constraint(AST _t) throws RecognitionException {

		AST as_computed_user_defined_constraint_AST_in = (AST)_t;

		try {      // for error handling
			AST tmp83_AST_in = (AST)_t;
			// Remains null when the input is the ASTNULL sentinel, and the action block below is
			// skipped in that case.
			AST defNode = _t==ASTNULL ? null : _t;
			match(_t,397);
			_t = _t.getFirstChild();
			// The name and argument list returned here are used only when building the macro
			// below.
			MacroName name = define_name(_t);
			_t = _retTree;
			replacement_term_list(_t);
			_t = _retTree;
			_t = tmp83_AST_in;
			_t = _t.getNextSibling();
			if ( inputState.guessing()==0 ) {
				try {
					
					if (defNode != null) {
					  LineInfo li      = lineInfoOf(defNode);
					  LineInfo endLi   = adjustLineInfo(parseLineInfo(
		  										   ((EAST)defNode).getMeta("endLineInfo")));
					  CommentBlock commentBlock = getCommentAtLine(li, 0, true, li, false);
					  
					  RfProject.ElementContainer container =
					     project.startMacro(new WrapperMacro(name.name, name.argList, defNode.getText(),
					          li, endLi, commentBlock, false, true, false, inactiveDepth == 0, null), 
					          defNode, false);
					  // The macro is ended right after it is started, so it never stays open as an
					  // enclosing scope.
					  project.endMacro(false);
					  
					  ((EAST) defNode).transientScope = (container == null)? null : container.def;
                       ((EAST) defNode).transientResult = (container == null)? null : container.element;
					}
					
				} catch (Exception ex) { userExceptionHandler(ex); }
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

	public final void regular_module(AST _t) throws RecognitionException {

		AST regular_module_AST_in = (AST)_t;

		// Each rule's scope flag is a one-element array because the anonymous Runnable below can
		// only capture effectively final locals.
		final boolean[] moduleOpened = new boolean[1];
		// Stays null while guessing, so the finally block never ends a module during a syntactic
		// predicate.
		Runnable onRevert = null;
		if (inputState.guessing() == 0) {
          // Ends the module once the rule is done, if it was started.
          onRevert = new Runnable() {
            public void run() {
              if (moduleOpened[0]) {
                project.endModule(); 
              }
            }
          };
        }
		
		try {      // for error handling
			AST tmp23_AST_in = (AST)_t;
			AST topNode = _t==ASTNULL ? null : _t;
			match(_t,6);
			_t = _t.getFirstChild();
			if ( inputState.guessing()==0 ) {
				try {
					
                    // A module counts as encrypted when the root node has a "dvt_encrypted" meta
                    // entry; its value is ignored.
                    boolean isEncrypted = topNode != null && ((EAST)topNode).getMeta("dvt_encrypted") != null;
					module = project.startModule(parserPath, clusterIndex, moduleIndex, endLine, endColumn, inTop, importedByTestPath, isEncrypted);
					// Set only after startModule returns normally; if startModule throws, the
					// handler swallows it and the flag stays false, so endModule is never called
					// for a module that was not started.
					moduleOpened[0] = true;
						
				} catch (Exception ex) { userExceptionHandler(ex); }
			}
			{ // ( ... )*
			_loop3:
			do {
				if (_t==null) _t=ASTNULL;
				if ((_tokenSet_2.member(_t.getType()))) {
					statement(_t);
					_t = _retTree;
				}
				else {
					break _loop3;
				}
				
			} while (true);
			}
			_t = tmp23_AST_in;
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
  			if ( onRevert != null ) {
  			onRevert.run();
  		    }

		}
		_retTree = _t;
	}

	/**
	 * Dispatches on the root token type of one statement subtree; a type that no case lists is
	 * reported as having no viable alternative.
	 */
	public final void statement(AST _t) throws RecognitionException {

		AST statement_AST_in = (AST)_t;
		try {      // for error handling
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case 8:
			{
				statement_block(_t);
				_t = _retTree;
				break;
			}
			case 9:
			{
				preproc_define_statement(_t);
				_t = _retTree;
				break;
			}
			case 10:
			{
				preproc_undef_statement(_t);
				_t = _retTree;
				break;
			}
			case 11:
			{
				preproc_ifdef_statement(_t);
				_t = _retTree;
				break;
			}
			case 12:
			{
				preproc_ifndef_statement(_t);
				_t = _retTree;
				break;
			}
			case 13:
			{
				define_as_statement(_t);
				_t = _retTree;
				break;
			}
			case 14:
			{
				define_as_computed_statement(_t);
				_t = _retTree;
				break;
			}
			case 17:
			{
				user_defined_statement(_t);
				_t = _retTree;
				break;
			}
			case 18:
			{
				as_computed_user_defined_statement(_t);
				_t = _retTree;
				break;
			}
			case 19:
			{
				package_statement(_t);
				_t = _retTree;
				break;
			}
			case 20:
			{
				port_attribute_statement(_t);
				_t = _retTree;
				break;
			}
			case 21:
			{
				regular_import_statement(_t);
				_t = _retTree;
				break;
			}
			case 22:
			{
				cyclic_import_statement(_t);
				_t = _retTree;
				break;
			}
			case 23:
			{
				verilog_import_statement(_t);
				_t = _retTree;
				break;
			}
			case 26:
			{
				annotation_statement(_t);
				_t = _retTree;
				break;
			}
			case 27:
			{
				type_statement(_t);
				_t = _retTree;
				break;
			}
			case 28:
			{
				struct_statement(_t);
				_t = _retTree;
				break;
			}
			case 29:
			{
				unit_statement(_t);
				_t = _retTree;
				break;
			}
			case 30:
			{
				interface_statement(_t);
				_t = _retTree;
				break;
			}
			case 31:
			{
				interface_template_statement(_t);
				_t = _retTree;
				break;
			}
			case 34:
			{
				extend_type_statement(_t);
				_t = _retTree;
				break;
			}
			case 37:
			{
				extend_struct_statement(_t);
				_t = _retTree;
				break;
			}
			case 38:
			{
				extend_template_statement(_t);
				_t = _retTree;
				break;
			}
			case 41:
			{
				sequence_statement(_t);
				_t = _retTree;
				break;
			}
			case 42:
			{
				sequence_template_statement(_t);
				_t = _retTree;
				break;
			}
			case 43:
			{
				c_routine_statement(_t);
				_t = _retTree;
				break;
			}
			case 44:
			{
				c_export_statement(_t);
				_t = _retTree;
				break;
			}
			case 45:
			{
				method_type_statement(_t);
				_t = _retTree;
				break;
			}
			case 46:
			{
				verilog_time_statement(_t);
				_t = _retTree;
				break;
			}
			case 47:
			{
				vhdl_time_statement(_t);
				_t = _retTree;
				break;
			}
			case 48:
			{
				vhdl_object(_t);
				_t = _retTree;
				break;
			}
			case 49:
			{
				numeric_type_template_statement(_t);
				_t = _retTree;
				break;
			}
			case 50:
			{
				method_export_statement(_t);
				_t = _retTree;
				break;
			}
			case 82:
			case 85:
			case 86:
			case 89:
			case 95:
			case 96:
			case 97:
			case 98:
			case 99:
			{
				simulator_member(_t);
				_t = _retTree;
				break;
			}
			case 413:
			{
				struct_template_statement(_t);
				_t = _retTree;
				break;
			}
			case 414:
			{
				unit_template_statement(_t);
				_t = _retTree;
				break;
			}
			case 415:
			{
				AST tmp24_AST_in = (AST)_t;
				match(_t,415);
				// This token type has no rule of its own; it is matched and skipped.
				_t = _t.getNextSibling();
				break;
			}
			case 427:
			{
				sln_preproc_trace_table_statement(_t);
				_t = _retTree;
				break;
			}
			case 430:
			{
				sln_const_statement(_t);
				_t = _retTree;
				break;
			}
			case 431:
			{
				sln_token_statement(_t);
				_t = _retTree;
				break;
			}
			case 433:
			{
				sln_component_statement(_t);
				_t = _retTree;
				break;
			}
			case 435:
			{
				sln_action(_t);
				_t = _retTree;
				break;
			}
			case 465:
			{
				sln_table_define_statement(_t);
				_t = _retTree;
				break;
			}
			case 467:
			{
				sdl_role_statement(_t);
				_t = _retTree;
				break;
			}
			case 468:
			{
				sdl_agent_statement(_t);
				_t = _retTree;
				break;
			}
			case 469:
			{
				sdl_scenario_statement(_t);
				_t = _retTree;
				break;
			}
			case 492:
			{
				sln_function_statement(_t);
				_t = _retTree;
				break;
			}
			case 502:
			{
				sdl_tool_define_statement(_t);
				_t = _retTree;
				break;
			}
			case 503:
			{
				sdl_tool_direct_execution_statement(_t);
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
		}
		_retTree = _t;
	}

	public final void encrypted_module(AST _t) throws RecognitionException {

		AST encrypted_module_AST_in = (AST)_t;

		try {      // for error handling
			AST tmp94_AST_in = (AST)_t;
			match(_t,7);
			_t = _t.getNextSibling();
			if ( inputState.guessing()==0 ) {
				try {
					 
					// Encrypted modules have no children to walk, so the module is recorded in one
					// call and no end call is needed.
					module = project.encryptedModule(parserPath, clusterIndex, moduleIndex, endLine, endColumn, inTop, importedByTestPath);
					
				} catch (Exception ex) { userExceptionHandler(ex); }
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

	public final void interface_statement(AST _t) throws RecognitionException {

		AST interface_statement_AST_in = (AST)_t;

		// Defaults to 16; a preceding encapsulation token changes it to 8.
		int scopeType = 16;
		final boolean[] opened = new boolean[1];
		Runnable onRevert = null;
		if (inputState.guessing() == 0) {
          // Ends the interface scope once the rule is done, if it was started.
          onRevert = new Runnable() {
            public void run() {
              if (opened[0]) {
                project.endLikeStruct(); 
              }
            }
          };
        }
		
		try {      // for error handling
			AST tmp25_AST_in = (AST)_t;
			AST defNode = _t==ASTNULL ? null : _t;
			match(_t,30);
			_t = _t.getFirstChild();
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			// An identifier token here means there is no encapsulation prefix, so the default
			// scope type is kept.
			case 293:
			{
				break;
			}
			case 361:
			{
				statement_encap(_t);
				_t = _retTree;
				if ( inputState.guessing()==0 ) {
					try {
						
							scopeType = 8;
						
					} catch (Exception ex) { userExceptionHandler(ex); }
				}
				break;
			}
			default:
			{
				throw getNoViableAltException(_t);
			}
			}
			AST tmp55_AST_in = (AST)_t;
			AST nameNode = _t==ASTNULL ? null : _t;
			identifier(_t);
			_t = _retTree;
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			// The list of implemented types is walked but discarded; it never reaches the
			// WrapperLikeStruct, which is given null in its place.
			case 33:
			{
				implementing(_t);
				_t = _retTree;
				break;
			}
			case 52:
			{
				break;
			}
			default:
			{
				throw getNoViableAltException(_t);
			}
			}
			if (inputState.guessing()==0) {
               // A missing definition or name node leaves the interface unopened, and its members
               // are still walked below.
               if (defNode != null && nameNode != null) {
               try {
               	
               	String name = nameNode.getText();
               	
               	// Start position comes from the name node; the end position comes from the
               	// definition node's "endLineInfo" meta entry.
               	LineInfo li = lineInfoOf(nameNode);
               	LineInfo endLi = adjustLineInfo(parseLineInfo(
               										   ((EAST)defNode).getMeta("endLineInfo")));
               	
               	CommentBlock commentBlock = getCommentAtLine(li, 0, true, li, false);
               					
               	WrapperLikeStruct likeStruct = new WrapperLikeStruct(name, 
               																												null,
               																												null,
               																												null,
               																												false,
               																												false,
               																												li,
               																												endLi, scopeType, commentBlock, ((EAST)nameNode).getReparseStack());
                                               
               																												
               				RfProject.ElementContainer container = project.startLikeInterface(likeStruct);
               				// Set only after startLikeInterface returns, so endLikeStruct in the
               				// finally block is balanced with a real start.
               				opened[0] = true;
               				((EAST) defNode).transientScope = (container == null)? null : container.def;
               				((EAST) nameNode).transientResult = (container == null)? null : container.element;
               				
		        } catch (Exception ex) { userExceptionHandler(ex); }
               	
               }
}
			// Members are walked while the interface scope is open, so they are recorded inside
			// it.
			interface_member_block(_t);
			_t = _retTree;
			_t = tmp25_AST_in;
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
  			if ( onRevert != null ) {
  			onRevert.run();
  		    }

		}
		_retTree = _t;
	}

	public final void statement_encap(AST _t) throws RecognitionException {

		AST statement_encap_AST_in = (AST)_t;

		try {      // for error handling
			AST tmp56_AST_in = (AST)_t;
			match(_t,361);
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
	 * Returns the implemented types in source order; at least one entry is required, or no viable
	 * alternative is raised.
	 */
	public final List<WrapperType>  implementing(AST _t) throws RecognitionException {
		 List<WrapperType> result = new ArrayList<WrapperType>(); 
		
		AST implementing_AST_in = (AST)_t;

		WrapperType type = null;
		
		try {      // for error handling
			AST __t43 = _t;
			AST tmp57_AST_in = (AST)_t;
			match(_t,33);
			_t = _t.getFirstChild();
			{ // ( ... )+
			// Counts alternatives matched so far, so the one-or-more loop can fail on an empty
			// list but stop normally after one match.
			int _cnt42=0;
			_loop42:
			do {
				if (_t==null) _t=ASTNULL;
				switch ( _t.getType()) {
				case 293:
				{
					AST tmp58_AST_in = (AST)_t;
					AST intf = _t==ASTNULL ? null : _t;
					identifier(_t);
					_t = _retTree;
					if ( inputState.guessing()==0 ) {
						try {
							if (intf != null) {
							                   type = new WrapperType();
							                   type.baseName = intf.getText();
							                   result.add(type);
							                 }
						} catch (Exception ex) { userExceptionHandler(ex); }
					}
					break;
				}
				case 409:
				{
					// The type object is created before the sub-rule fills it in; while guessing
					// it stays null and is passed as null.
					if ( inputState.guessing()==0 ) {
						try {
							type = new WrapperType();
						} catch (Exception ex) { userExceptionHandler(ex); }
					}
					qualified_type_1(_t,type, 2);
					_t = _retTree;
					if ( inputState.guessing()==0 ) {
						try {
								result.add(type);
						} catch (Exception ex) { userExceptionHandler(ex); }
					}
					break;
				}
				case 410:
				{
					AST tmp59_AST_in = (AST)_t;
					AST voidType = _t==ASTNULL ? null : _t;
					match(_t,410);
					_t = _t.getNextSibling();
					if ( inputState.guessing()==0 ) {
						try {
							
						// This alternative builds a type but never adds it to the result.
						type = new WrapperType();
						type.baseType = 10;
						if (voidType != null) {
						    type.baseName = voidType.getText(); 
						}   
						
						} catch (Exception ex) { userExceptionHandler(ex); }
					}
					break;
				}
				case 412:
				{
					if ( inputState.guessing()==0 ) {
						try {
							type = new WrapperType();
						} catch (Exception ex) { userExceptionHandler(ex); }
					}
					template_instance_1(_t, type);
					_t = _retTree;
					if ( inputState.guessing()==0 ) {
						try {
							result.add(type);
						} catch (Exception ex) { userExceptionHandler(ex); }
					}
					break;
				}
				default:
				{
					// A token that fits none of the alternatives ends the loop only after at least
					// one match.
					if ( _cnt42>=1 ) { break _loop42; } else {throw getNoViableAltException(_t);}
				}
				}
				_cnt42++;
			} while (true);
			}
			_t = __t43;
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
		return result;
	}

	public final void interface_template_statement(AST _t) throws RecognitionException {

		AST interface_template_statement_AST_in = (AST)_t;

		 // Same scope-type rule as a plain interface, plus the template parameters read after the
		 // name.
		 int scopeType = 16; ArrayList<WrapperParam> templateParams = null;
		final boolean[] opened = new boolean[1];
		Runnable onRevert = null;
		if (inputState.guessing() == 0) {
          // Ends the interface scope once the rule is done, if it was started.
          onRevert = new Runnable() {
            public void run() {
              if (opened[0]) {
                project.endLikeStruct(); 
              }
            }
          };
        }
		
		try {      // for error handling
			AST tmp60_AST_in = (AST)_t;
			AST defNode = _t==ASTNULL ? null : _t;
			match(_t,31);
			_t = _t.getFirstChild();
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case 293:
			{
				break;
			}
			case 361:
			{
				statement_encap(_t);
				_t = _retTree;
				if ( inputState.guessing()==0 ) {
					try {
						
							scopeType = 8;
						
					} catch (Exception ex) { userExceptionHandler(ex); }
				}
				break;
			}
			default:
			{
				throw getNoViableAltException(_t);
			}
			}
			AST tmp66_AST_in = (AST)_t;
			AST nameNode = _t==ASTNULL ? null : _t;
			identifier(_t);
			_t = _retTree;
			templateParams=template_parameters_1(_t);
			_t = _retTree;
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case 33:
			{
				implementing(_t);
				_t = _retTree;
				break;
			}
			case 52:
			{
				break;
			}
			default:
			{
				throw getNoViableAltException(_t);
			}
			}
			if (inputState.guessing()==0) {
               if (defNode != null && nameNode != null) {
               try {
               	
               	String name = nameNode.getText();
               	
               	LineInfo li = lineInfoOf(nameNode);
               	LineInfo endLi = adjustLineInfo(parseLineInfo(
               										   ((EAST)defNode).getMeta("endLineInfo")));
               	
               	CommentBlock commentBlock = getCommentAtLine(li, 0, true, li, false);
               
               	// Unlike the plain interface, this passes the template parameters and true for the
               	// sixth argument.
               	WrapperLikeStruct likeStruct = new WrapperLikeStruct(name, 
               																												templateParams,
               																												null,
               																												null,
               																												false,
               																												true,
               																												li,
               																												endLi, scopeType, commentBlock, ((EAST)nameNode).getReparseStack());
               																												
				RfProject.ElementContainer container = project.startLikeInterface(likeStruct);
               				      opened[0] = true;
               				((EAST) defNode).transientScope = (container == null)? null : container.def;
               				((EAST) nameNode).transientResult = (container == null)? null : container.element;
               				
               	
		        	} catch (Exception ex) { userExceptionHandler(ex); }
               }
               }
			interface_member_block(_t);
			_t = _retTree;
			_t = tmp60_AST_in;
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
  			if ( onRevert != null ) {
  			onRevert.run();
  		    }

		}
		_retTree = _t;
	}

	/**
	 * Returns null, not an empty list, when no template parameter is present; callers must handle
	 * null.
	 */
	public final ArrayList<WrapperParam>  template_parameters_1(AST _t) throws RecognitionException {
		 ArrayList<WrapperParam> params = null;
		
		AST template_parameters_1_AST_in = (AST)_t;

		try {      // for error handling
			{ // ( ... )*
			loop46:
			do {
				if (_t==null) _t=ASTNULL;
				switch ( _t.getType()) {
				case 410:
				{
					WrapperParam param = template_param_type(_t);
					_t = _retTree;
					if ( inputState.guessing()==0 ) {
						try {
							
							// The list is created lazily, so the null result for zero parameters
							// is kept.
							if (params == null) {
							    params = new ArrayList<WrapperParam>(); 
							}					
							params.add(param);
							
						} catch (Exception ex) { userExceptionHandler(ex); }
					}
					break;
				}
				case 411:
				{
					WrapperParam param = template_param_exp(_t);
					_t = _retTree;
					if ( inputState.guessing()==0 ) {
						try {
							
							if (params == null) {
							    params = new ArrayList<WrapperParam>(); 
							}					
							params.add(param);
							
						} catch (Exception ex) { userExceptionHandler(ex); }
					}
					break;
				}
				default:
				{
					// Any other token ends the parameter list without consuming it, so the caller
					// reads it next.
					break loop46;
				}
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
		// No parent node is restored here, as the parameters are siblings in the caller's child
		// list; _retTree points to the first node after them.
		_retTree = _t;
		return params;
	}

}

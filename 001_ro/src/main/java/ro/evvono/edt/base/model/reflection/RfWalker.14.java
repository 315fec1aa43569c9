package ro.evvono.edt.base.model.reflection;
import antlr.RecognitionException;
import antlr.TreeParser;
import antlr.collections.AST;
import java.util.Stack;
import ro.evvono.dvt.model.reflection.LineInfo;
import ro.evvono.etools.eparser.EAST;

/**
 * Tree walker that replays parsed AST nodes into the RfProject model; when inputState.guessing()
 * is nonzero it only matches nodes and throws recognition errors instead of reporting them, so no
 * model call runs during a syntactic predicate.
 */
public class RfWalker extends TreeParser implements RfWalkerTokenTypes {

    private RfProject project = null;
    private boolean enabled = false;

    final static int MODE_NONE = 0;
    final static int KIND_VALUE = 1;

    private static final String currentItemDescription2 = "Variable referring to the current item.";

    private Stack<String> nameStack = new Stack<String>();

    public final void sdl_tool_direct_execution_statement(AST _t) throws RecognitionException {

    AST sdl_tool_direct_execution_statement_AST_in = (_t == ASTNULL) ? null : _t;
    EAST spare_ast = null;
    Object spare_any = null;

    // closed[0] and closed[1] record which of the two project scopes were actually opened, so the
    // finally block ends only what was started even if an exception interrupts the body.
    final boolean [] closed = new boolean [2];
    Runnable finallyRun = null;
    if (inputState.guessing() == 0) {
    	// The cleanup closure is built only outside guessing mode, because in guessing mode no
    	// scope is ever opened and there is nothing to end.
    	finallyRun = new Runnable() {
	 		public void run() {
	 			// Ends the extend struct after the action block is ended below it? No: order here
	 			// is struct first, then action block, so anything relying on nesting must keep
	 			// this order in step with how RfProject pairs its start and end calls.
	 			if (closed[0]) 
               		project.endExtendStruct();
	 			if (closed[1]) 
               		project.endActionBlock();
	 		}
    	};
	}
    try {      // for error handling
      {
      AST rootTree = _t;
      // Token type 503 is the tool direct execution root; a mismatch throws RecognitionException
      // before any project scope opens, leaving both closed flags false.
      match(_t, 503);
      _t = _t.getFirstChild();
      AST toolNameNode = (_t == ASTNULL) ? null : (AST)_t;
      identifier(_t);
      _t = _retTree;
      if ( inputState.guessing()==0 ) {
             try {
               // Both the root and the tool name node must be real nodes; ASTNULL was mapped to
               // null above so a missing child skips model building entirely.
               if ((sdl_tool_direct_execution_statement_AST_in != null ) && (toolNameNode != null)) {
               
               LineInfo initialLineInfo = lineInfoOf(toolNameNode);
                  // The struct is named by prefixing the identifier text, e.g. identifier "gen"
                  // yields "tool_gen"; the null branch cannot be taken because of the guard above.
                  String toolName = "tool_" + ((toolNameNode == null) ? null : toolNameNode.getText());
                  RfProject.ElementContainer container = project.startExtendStruct(
                      new WrapperExtendStruct(toolName, 
                                       null,
                                       toolName, 
                                       null, 
                                       initialLineInfo,
                                       initialLineInfo,
                                       null,
                                       ((EAST)toolNameNode).getReparseStack())
                      , false);
   				 // Set only after startExtendStruct returns, so a throw inside it leaves the flag
   				 // false and endExtendStruct is not called for a struct never started.
   				 closed[0] = true;        
               LineInfo li = initialLineInfo;
                  
               LineInfo endLi = null;
               if ((sdl_tool_direct_execution_statement_AST_in != null) && (sdl_tool_direct_execution_statement_AST_in != null)) {
               
                  // The end position comes from the "endLineInfo" meta attached to the root node
                  // and is passed through adjustLineInfo before use.
                  endLi = parseLineInfo(((EAST) sdl_tool_direct_execution_statement_AST_in).getMeta("endLineInfo"));
                  endLi = adjustLineInfo(endLi);
               }
               project.startActionBlock(new WrapperActionBlock(li, endLi, RfActionBlockLayer.ActionKind.OTHER), false);
   				 // Set only after startActionBlock returns, for the same reason as closed[0].
   				 closed[1] = true;
               ((EAST) toolNameNode).transientScope = ((container==null)?null:container.def);
               ((EAST) toolNameNode).transientResult = ((container==null)?null:container.element);
               
            }
           }
           catch (Exception ex) {
             // Model-building failures are handed to userExceptionHandler so the walk continues
             // with the action child instead of aborting the statement.
             userExceptionHandler(ex);
           }
      }
      // The action body is walked inside the opened struct and action block, so elements it
      // creates are attached to them.
      action(_t);
      _t = _retTree;
      // Resets to the root and steps to its sibling, so the caller continues after the whole
      // subtree regardless of how far the children were consumed.
      _t = rootTree;
      _t = _t.getNextSibling();
    }
      }
      catch (RecognitionException ex) {
        if (inputState.guessing()==0) {
          reportError(ex);
          // After reporting, skip to the next sibling so one malformed node does not stop the walk
          // of the rest of the list.
          if (_t!=null) {_t = _t.getNextSibling();}
        } else {
          throw ex;
        }
      } 
      finally {
          if (finallyRun != null) {
              finallyRun.run();
          }
      }
      // _retTree tells the caller where the walk stopped; every rule here sets it after the
      // finally block.
      _retTree = _t;
    }

    public final void action(AST _t) throws RecognitionException {

    // Captures the action layer depth before dispatch; the cleanup below ends an action block only
    // if the chosen rule left the stack deeper than this.
    final int stackSize = project.getActionLayerStackSize();
    
    Runnable finallyRun = null;
    if (inputState.guessing() == 0) {
        final AST action_AST_in_final = _t;
        finallyRun = new Runnable() {
            public void run() {
                // The depth comparison makes the close conditional, so rules that open no layer
                // are not unbalanced by an extra end call.
                if ((action_AST_in_final != null) && (stackSize < project.getActionLayerStackSize())) {
                    LineInfo endLi = null;
                    // End position for the closed layer comes from the node's "endLineInfo" meta,
                    // adjusted the same way as in the tool statement.
                    endLi = parseLineInfo(((EAST) action_AST_in_final).getMeta("endLineInfo"));
                    endLi = adjustLineInfo(endLi);
                    project.endActionBlockIsA(endLi);
                }
            }
        };
    }
    try {      // for error handling
      // A null node is replaced by ASTNULL so getType() can be called and an empty input falls to
      // the default branch as a recognition error.
      if (_t==null) _t=ASTNULL;
      switch ( _t.getType()) {
      case 100:
      {
        action_block(_t);
        _t = _retTree;
        break;
      }
      case 101:
      {
        preproc_ifdef_action(_t);
        _t = _retTree;
        break;
      }
      case 102:
      {
        preproc_ifndef_action(_t);
        _t = _retTree;
        break;
      }
      case 103:
      {
        user_defined_action(_t);
        _t = _retTree;
        break;
      }
      case 104:
      {
        as_computed_user_defined_action(_t);
        _t = _retTree;
        break;
      }
      case 105:
      {
        compute_action(_t);
        _t = _retTree;
        break;
      }
      case 106:
      {
        return_action(_t);
        _t = _retTree;
        break;
      }
      case 8:
      {
        statement_block(_t);
        _t = _retTree;
        break;
      }
      case 107:
      {
        report_action(_t);
        _t = _retTree;
        break;
      }
      case 108:
      {
        var_action(_t);
        _t = _retTree;
        break;
      }
      // All these token types share one assignment rule.
      case 112:
      case 113:
      case 114:
      case 115:
      case 116:
      case 117:
      case 118:
      case 119:
      case 120:
      case 121:
      case 122:
      case 123:
      case 124:
      case 125:
      {
        assign_action(_t);
        _t = _retTree;
        break;
      }
      case 126:
      {
        try_action(_t);
        _t = _retTree;
        break;
      }
      case 127:
      {
        gen_action(_t);
        _t = _retTree;
        break;
      }
      case 128:
      {
        do_seq_action(_t);
        _t = _retTree;
        break;
      }
      case 130:
      {
        print_action(_t);
        _t = _retTree;
        break;
      }
      case 131:
      case 132:
      {
        message_action(_t);
        _t = _retTree;
        break;
      }
      case 133:
      {
        error_action(_t);
        _t = _retTree;
        break;
      }
      case 134:
      case 135:
      {
        dut_error_action(_t);
        _t = _retTree;
        break;
      }
      case 136:
      {
        check_action(_t);
        _t = _retTree;
        break;
      }
      case 138:
      {
        assert_action(_t);
        _t = _retTree;
        break;
      }
      case 140:
      {
        method_call_action(_t);
        _t = _retTree;
        break;
      }
      case 141:
      {
        start_action(_t);
        _t = _retTree;
        break;
      }
      case 142:
      {
        task_call_action(_t);
        _t = _retTree;
        break;
      }
      case 143:
      {
        if_action(_t);
        _t = _retTree;
        break;
      }
      case 144:
      {
        case_action(_t);
        _t = _retTree;
        break;
      }
      case 147:
      {
        while_action(_t);
        _t = _retTree;
        break;
      }
      case 148:
      {
        repeat_action(_t);
        _t = _retTree;
        break;
      }
      case 149:
      {
        for_from_action(_t);
        _t = _retTree;
        break;
      }
      case 152:
      {
        for_action(_t);
        _t = _retTree;
        break;
      }
      case 156:
      {
        for_each_action(_t);
        _t = _retTree;
        break;
      }
      case 163:
      {
        for_each_file_action(_t);
        _t = _retTree;
        break;
      }
      case 165:
      {
        for_each_line_action(_t);
        _t = _retTree;
        break;
      }
      case 167:
      {
        break_action(_t);
        _t = _retTree;
        break;
      }
      case 168:
      {
        continue_action(_t);
        _t = _retTree;
        break;
      }
      case 169:
      {
        force_action(_t);
        _t = _retTree;
        break;
      }
      case 170:
      {
        release_action(_t);
        _t = _retTree;
        break;
      }
      case 171:
      {
        emit_action(_t);
        _t = _retTree;
        break;
      }
      case 172:
      {
        all_of_action(_t);
        _t = _retTree;
        break;
      }
      case 173:
      {
        first_of_action(_t);
        _t = _retTree;
        break;
      }
      case 174:
      {
        wait_action(_t);
        _t = _retTree;
        break;
      }
      case 175:
      {
        sync_action(_t);
        _t = _retTree;
        break;
      }
      case 176:
      {
        state_machine_action(_t);
        _t = _retTree;
        break;
      }
      case 440:
      {
        sln_action_block(_t);
        _t = _retTree;
        break;
      }
      case 182:
      {
        expansion_literal_action(_t);
        _t = _retTree;
        break;
      }
      case 504:
      {
        sdl_tool_editor_prioritize_action(_t);
        _t = _retTree;
        break;
      }
      case 505:
      {
        sdl_tool_editor_avoid_action(_t);
        _t = _retTree;
        break;
      }
      case 470:
      {
        sdl_do_action(_t);
        _t = _retTree;
        break;
      }
      default:
      {
        // Any token type not listed is not a valid action and is reported as a NoViableAlt error.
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
      finally {
          if (finallyRun != null) {
              finallyRun.run();
          }
      }
      _retTree = _t;
    }

    public final void sdl_tool_editor_prioritize_action(AST _t) throws RecognitionException {

    AST sdl_tool_editor_prioritize_action_AST_in = (_t == ASTNULL) ? null : _t;
    EAST spare_ast = null;
    Object spare_any = null;
    Runnable finallyRun = null;
    try {      // for error handling
      {
      AST rootTree = _t;
      match(_t, 504);
      _t = _t.getFirstChild();
      // Of four identifiers the second is consumed without being kept; only the first, third and
      // fourth are passed on.
      AST firstNameNode = (_t == ASTNULL) ? null : (AST)_t;
      identifier(_t);
      _t = _retTree;
      identifier(_t);
      _t = _retTree;
      AST secondNameNode = (_t == ASTNULL) ? null : (AST)_t;
      identifier(_t);
      _t = _retTree;
      AST thirdNameNode = (_t == ASTNULL) ? null : (AST)_t;
      identifier(_t);
      _t = _retTree;
      _t = rootTree;
      _t = _t.getNextSibling();
      // The model call runs after _t has already moved past the subtree, so a failure here does
      // not affect where the walk resumes.
      if ( inputState.guessing()==0 ) {
                try {
                    if ((sdl_tool_editor_prioritize_action_AST_in != null) && (firstNameNode != null) && (secondNameNode != null) && (thirdNameNode != null)) {
                                         
                         LineInfo li = lineInfoOf(sdl_tool_editor_prioritize_action_AST_in);
                         
                         // Arguments go in node order: first, then the node stored as
                         // secondNameNode, then thirdNameNode.
                         project.startSDLToolEditorPrioritizeCall((firstNameNode == null) ? null : firstNameNode.getText(),
                         										 (secondNameNode == null) ? null : secondNameNode.getText(),
                         										 (thirdNameNode == null) ? null : thirdNameNode.getText(),
                                 						     	  li);
                    	 }
                        }
                   catch (Exception ex) {
                     userExceptionHandler(ex);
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
      finally {
          if (finallyRun != null) {
              finallyRun.run();
          }
      }
      _retTree = _t;
    }

    public final void sdl_tool_editor_avoid_action(AST _t) throws RecognitionException {

    AST sdl_tool_editor_avoid_action_AST_in = (_t == ASTNULL) ? null : _t;
    EAST spare_ast = null;
    Object spare_any = null;
    Runnable finallyRun = null;
    try {      // for error handling
      {
      AST rootTree = _t;
      match(_t, 505);
      _t = _t.getFirstChild();
      // Unlike the prioritize rule, all three identifiers here are kept.
      AST firstNameNode = (_t == ASTNULL) ? null : (AST)_t;
      identifier(_t);
      _t = _retTree;
      AST secondNameNode = (_t == ASTNULL) ? null : (AST)_t;
      identifier(_t);
      _t = _retTree;
      AST thirdNameNode = (_t == ASTNULL) ? null : (AST)_t;
      identifier(_t);
      _t = _retTree;
      _t = rootTree;
      _t = _t.getNextSibling();
      if ( inputState.guessing()==0 ) {
                try {
                    if ((sdl_tool_editor_avoid_action_AST_in != null) && (firstNameNode != null) && (thirdNameNode != null) && (secondNameNode != null)) {
                                         
                         LineInfo li = lineInfoOf(sdl_tool_editor_avoid_action_AST_in);
                         
                         // Arguments are passed as first, third, second, not in source order.
                         project.startSDLToolEditorAvoidCall((firstNameNode == null) ? null : firstNameNode.getText(),
                         										 (thirdNameNode == null) ? null : thirdNameNode.getText(),
                         										 (secondNameNode == null) ? null : secondNameNode.getText(),
                                 						     	  li);
                    	 }
                        }
                   catch (Exception ex) {
                     userExceptionHandler(ex);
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
      finally {
          if (finallyRun != null) {
              finallyRun.run();
          }
      }
      _retTree = _t;
    }

    public final void sdl_role_struct_member(AST _t) throws RecognitionException {

    Runnable finallyRun = null;
    try {      // for error handling
      {
      AST rootTree = _t;
      match(_t, 467);
      _t = _t.getFirstChild();
      AST roleNameNode = (_t == ASTNULL) ? null : (AST)_t;
      identifier(_t);
      _t = _retTree;
      _t = rootTree;
      _t = _t.getNextSibling();
      if ( inputState.guessing()==0 ) {
                try {
                    if (roleNameNode != null) {
                         LineInfo li = lineInfoOf(roleNameNode);
                         // The reparse stack of the name node is forwarded so the member can be
                         // located for later reparsing.
                         project.startSDLRoleStructMember(roleNameNode.getText(), li, ((EAST) roleNameNode).getReparseStack());
                    }
                }
                catch (Exception ex) {
                  userExceptionHandler(ex);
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
      finally {
          if (finallyRun != null) {
              finallyRun.run();
          }
      }
      _retTree = _t;
    }

    public final void sln_token_field_struct_member(AST _t) throws RecognitionException {

    Runnable finallyRun = null;
    WrapperType type = new WrapperType();
    try {      // for error handling
      {
      AST rootTree = _t;
      AST fieldNode = (_t == ASTNULL) ? null : (AST)_t;
      match(_t, 456);
      _t = _t.getFirstChild();
      AST nameNode = (_t == ASTNULL) ? null : (AST)_t;
      identifier(_t);
      _t = _retTree;
      AST typeNameNode = (_t == ASTNULL) ? null : (AST)_t;
      identifier(_t);
      _t = _retTree;
      if (_t==null) _t=ASTNULL;
      // Token 3 or 463 means no optional third identifier; 293 means one is present and is
      // consumed without being recorded.
      switch ( _t.getType()) {
      case 3:
      case 463:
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
      if ( inputState.guessing()==0 && fieldNode != null && nameNode != null && typeNameNode != null) {
                try {
                    type.line = lineInfoOf(nameNode);
                    // The type definition is taken from the "type" meta of the field node, not
                    // from the identifiers walked here.
                    type.def = ((EAST) fieldNode).getMeta("type");
                    type.baseName = typeNameNode.getText();
                    // visibility flag, optionally combined with the static flag
                    int modifiers = 16;
                    if (((EAST) fieldNode).getMeta("private") != null) {
                        modifiers = 2;
                    } else if (((EAST) fieldNode).getMeta("protected") != null) {
                        modifiers = 4;
                    } else if (((EAST) fieldNode).getMeta("package") != null) {
                        modifiers = 8;
                    }
                    if (((EAST) fieldNode).getMeta("static") != null) {
                        modifiers |= 0x20;
                    }
                    // Direction is 2 only when the "direction" meta equals "to"; any other value,
                    // including none, gives 1.
                    type.direction = "to".equals(((EAST) fieldNode).getMeta("direction")) ? 2 : 1;
                    RfProject.ElementContainer container = project.startField(nameNode.getText(), type,
                            ((EAST) fieldNode).getMeta("instance") != null, ((EAST) fieldNode).getMeta("not_generated") == null,
                            ((EAST) fieldNode).getMeta("physical") != null, modifiers, true, false, ((EAST) nameNode).getReparseStack());
                    ((EAST) nameNode).transientResult = ((container==null)?null:container.element);
                    ((EAST) nameNode).transientScope = ((container==null)?null:container.def);
                    ((EAST) fieldNode).transientScope = ((container==null)?null:container.def);
                }
                catch (Exception ex) {
                  userExceptionHandler(ex);
                }
      }
      if (_t==null) _t=ASTNULL;
      switch ( _t.getType()) {
      case 3:
      {
        break;
      }
      // Keeping constraints are walked after the field is registered so they can apply to the same
      // WrapperType.
      case 463:
      {
        sln_field_keeping_constraints(_t, type);
        _t = _retTree;
        break;
      }
      default:
      {
        throw getNoViableAltException(_t);
      }
      }
      _t = rootTree;
      _t = _t.getNextSibling();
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
          if (finallyRun != null) {
              finallyRun.run();
          }
      }
      _retTree = _t;
    }

    public final void sln_child_struct_member(AST _t) throws RecognitionException {

    Runnable finallyRun = null;
    WrapperType type = new WrapperType();
    // Assumes the type comes from the field name unless a field_type_1 child is present, which
    // clears the flag.
    type.typeFromName = true;
    try {      // for error handling
      {
      AST rootTree = _t;
      AST fieldNode = (_t == ASTNULL) ? null : (AST)_t;
      match(_t, 455);
      _t = _t.getFirstChild();
      AST nameNode = (_t == ASTNULL) ? null : (AST)_t;
      identifier(_t);
      _t = _retTree;
      if (_t==null) _t=ASTNULL;
      switch ( _t.getType()) {
      case 3:
      case 462:
      case 463:
      {
        break;
      }
      case 60:
      {
        field_type_1(_t, type);
        _t = _retTree;
        if ( inputState.guessing()==0 ) {
                try {
                    type.typeFromName = false;
                }
                catch (Exception ex) {
                  userExceptionHandler(ex);
                }
        }
        break;
      }
      default:
      {
        throw getNoViableAltException(_t);
      }
      }
      if ( inputState.guessing()==0 && fieldNode != null && nameNode != null) {
                try {
                    type.line = lineInfoOf(nameNode);
                    // The comment found at the field's own line is attached to its type.
                    type.comment = getCommentAtLine(type.line, 0, true, type.line, true);
                    type.def = ((EAST) fieldNode).getMeta("type");
                    if (type.baseName == null) {
                        // Without an explicit base name the resolved type name is used as the base
                        // name.
                        type.baseName = type.name;
                    }
                    // visibility flag, optionally combined with the static flag
                    int modifiers = 16;
                    if (((EAST) fieldNode).getMeta("private") != null) {
                        modifiers = 2;
                    } else if (((EAST) fieldNode).getMeta("protected") != null) {
                        modifiers = 4;
                    } else if (((EAST) fieldNode).getMeta("package") != null) {
                        modifiers = 8;
                    }
                    if (((EAST) fieldNode).getMeta("static") != null) {
                        modifiers |= 0x20;
                    }
                    // The instance flag is always true for child members, unlike token fields,
                    // which read it from the "instance" meta.
                    RfProject.ElementContainer container = project.startField(nameNode.getText(), type, true,
                            ((EAST) fieldNode).getMeta("not_generated") == null, ((EAST) fieldNode).getMeta("physical") != null, modifiers,
                            false, false, ((EAST) nameNode).getReparseStack());
                    ((EAST) nameNode).transientResult = ((container==null)?null:container.element);
                    ((EAST) nameNode).transientScope = ((container==null)?null:container.def);
                }
                catch (Exception ex) {
                  userExceptionHandler(ex);
                }
      }
      if (_t==null) _t=ASTNULL;
      // The optional initial constraints (462) must come before the optional keeping constraints
      // (463); the two switches enforce that order.
      switch ( _t.getType()) {
      case 3:
      case 463:
      {
        break;
      }
      case 462:
      {
        sln_field_initial_constraints(_t, type);
        _t = _retTree;
        break;
      }
      default:
      {
        throw getNoViableAltException(_t);
      }
      }
      if (_t==null) _t=ASTNULL;
      switch ( _t.getType()) {
      case 3:
      {
        break;
      }
      case 463:
      {
        sln_field_keeping_constraints(_t, type);
        _t = _retTree;
        break;
      }
      default:
      {
        throw getNoViableAltException(_t);
      }
      }
      _t = rootTree;
      _t = _t.getNextSibling();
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
          if (finallyRun != null) {
              finallyRun.run();
          }
      }
      _retTree = _t;
    }

    public final void sln_field_initial_constraints(AST _t, WrapperType type) throws RecognitionException {

    Runnable finallyRun = null;
    try {      // for error handling
      {
      AST rootTree = _t;
      match(_t, 462);
      _t = _t.getFirstChild();
      if (_t==null) _t=ASTNULL;
      switch ( _t.getType()) {
      case 3:
      {
        break;
      }
      // Token types 185, 186 and 187 start an expression list; token 3 means the constraint list
      // is empty and nothing is walked.
      case 185:
      case 186:
      case 187:
      {
        expr_list_ext_3(_t, type);
        _t = _retTree;
        break;
      }
      default:
      {
        throw getNoViableAltException(_t);
      }
      }
      _t = rootTree;
      _t = _t.getNextSibling();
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
          if (finallyRun != null) {
              finallyRun.run();
          }
      }
      _retTree = _t;
    }
    
    
}

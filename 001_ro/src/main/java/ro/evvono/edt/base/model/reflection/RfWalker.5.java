package ro.evvono.edt.base.model.reflection;

import antlr.RecognitionException;
import antlr.TreeParser;
import antlr.collections.AST;
import java.util.Set;
import ro.evvono.dvt.model.reflection.LineInfo;
import ro.evvono.dvt.utils.parser.CommentBlock;
import ro.evvono.etools.eparser.EAST;

public class RfWalker extends TreeParser implements RfWalkerTokenTypes {

  /**
   * Holds the same set referenced by RfMethod, read once when the class is loaded.
   */
  private static Set<String> pseudoListMethods;
  static {
    pseudoListMethods = RfMethod.PSEUDO_LIST_METHODS_DECLARING_IT;
  }
  private RfProject project = null;
  private boolean enabled = false;
  static final int STATE_OFF = 0;
  static final int STATE_ON = 1;

  private int inactiveDepth = 0;

  class MacroName {
    String name;
    String argList;
  }

  public final void user_defined_type_1(AST _t,
      WrapperType parentType) throws RecognitionException {

    // Always null in this rule, so the finally block runs nothing. It is kept only to match the
    // shape of rules that do install a callback.
    Runnable finalMethodCallback = null;
    LineInfo lineInfo = null, endLineInfo = null;
    try { // for error handling
      AST rootNode = _t;
      // ASTNULL is mapped to null so the later metadata and registration steps are skipped instead
      // of casting the placeholder node to EAST.
      AST user_defined_type_AST_in = (_t == ASTNULL) ? null : _t;
      match(_t, 324);
      _t = _t.getFirstChild();
      MacroName n = define_name(_t);
      _t = _retTree;
      replacement_term_list(_t);
      _t = _retTree;

      // Line info is taken and the macro is entered before the wrapped type is walked, so nested
      // elements are recorded inside the macro. In guessing mode lineInfo stays null, and the
      // registration below is skipped under the same condition.
      if (inputState.guessing() == 0) {
        try {
          if (user_defined_type_AST_in != null) {
            lineInfo = lineInfoOf(user_defined_type_AST_in);
            endLineInfo = parseLineInfo(
                ((EAST) user_defined_type_AST_in).getMeta("endLineInfo"));
            endLineInfo = adjustLineInfo(endLineInfo);
            // Enter the macro
            inMacro(user_defined_type_AST_in);
          }
        } catch (Exception ex) {
          userExceptionHandler(ex);
        }
      }

      // Returning to ASTNULL lets the switch treat an exhausted child list as token type 3, the
      // tree parser's null-lookahead type.
      if (_t == null)
        _t = ASTNULL;
      switch (_t.getType()) {
      // Type 3 means there is no child after the replacement terms, so the wrapped type is
      // optional and nothing is walked.
      case 3: {
        break;
      }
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
      case 418: {
        type_1(_t, parentType);
        _t = _retTree;
        break;
      }
      default: {
        throw getNoViableAltException(_t);
      }
      }

      // Leaving the macro must come before startMacro/endMacro, so the macro is registered at the
      // level that encloses it.
      if (inputState.guessing() == 0 && user_defined_type_AST_in != null) {
        try {
          // Leave the macro and register it in the project
          outMacro(user_defined_type_AST_in);

          CommentBlock comment = getCommentAtLine(
              lineInfo, 0, true, lineInfo, false);
          // The macro is marked active only when inactiveDepth is 0.
          WrapperMacro macro = new WrapperMacro(n.name, n.argList,
              user_defined_type_AST_in.getText(), lineInfo, endLineInfo,
              comment, false, false, false, (inactiveDepth == 0),
              ((EAST) user_defined_type_AST_in).getMeta("expand.text"));

          RfProject.ElementContainer elem = project.startMacro(macro, user_defined_type_AST_in, false);
          project.endMacro(false);

          ((EAST) user_defined_type_AST_in).transientScope = (elem == null) ? null : elem.def;
          ((EAST) user_defined_type_AST_in).transientResult = (elem == null) ? null : elem.element;
        } catch (Exception ex) {
          userExceptionHandler(ex);
        }
      }
      // Resumes at the sibling of the macro node whatever the child walk consumed. The caller then
      // continues after the whole subtree.
      _t = rootNode;
      _t = _t.getNextSibling();
    } catch (RecognitionException ex) {
      if (inputState.guessing() == 0) {
        reportError(ex);
        if (_t != null) {
          _t = _t.getNextSibling();
        }
      } else {
        throw ex;
      }
    } finally {
      if (finalMethodCallback != null) {
        finalMethodCallback.run();
      }
    }
    _retTree = _t;
  }

  /**
   * Dispatches on the node type to the matching type rule. Every branch except 418 records the
   * node it started from as parentType.typeAST, and only outside guessing mode.
   */
  public final void type_1(AST _t, WrapperType parentType) throws RecognitionException {

    Runnable finalMethodCallback = null;
    try { // for error handling
      if (_t == null)
        _t = ASTNULL;
      switch (_t.getType()) {
      case 35:
      case 293:
      case 326:
      case 327: {
        AST type_AST_in = (_t == ASTNULL) ? null : _t;
        scalar_type_1(_t, parentType);
        _t = _retTree;
        if (inputState.guessing() == 0) {
          try {
            parentType.typeAST = type_AST_in;
          } catch (Exception ex) {
            userExceptionHandler(ex);
          }
        }
        break;
      }
      case 40: {
        AST type_AST_in = (_t == ASTNULL) ? null : _t;
        struct_subtype_1(_t, parentType);
        _t = _retTree;
        if (inputState.guessing() == 0) {
          try {
            parentType.typeAST = type_AST_in;
          } catch (Exception ex) {
            userExceptionHandler(ex);
          }
        }
        break;
      }
      case 324: {
        AST type_AST_in = (_t == ASTNULL) ? null : _t;
        user_defined_type_1(_t, parentType);
        _t = _retTree;
        if (inputState.guessing() == 0) {
          try {
            parentType.typeAST = type_AST_in;
          } catch (Exception ex) {
            userExceptionHandler(ex);
          }
        }
        break;
      }
      case 325: {
        AST type_AST_in = (_t == ASTNULL) ? null : _t;
        as_computed_user_defined_type(_t);
        _t = _retTree;
        if (inputState.guessing() == 0) {
          try {
            parentType.typeAST = type_AST_in;
          } catch (Exception ex) {
            userExceptionHandler(ex);
          }
        }
        break;
      }
      case 331:
      case 332:
      case 333:
      case 334:
      case 335:
      case 336:
      case 337: {
        AST type_AST_in = (_t == ASTNULL) ? null : _t;
        port_type_1(_t, parentType);
        _t = _retTree;
        if (inputState.guessing() == 0) {
          try {
            parentType.typeAST = type_AST_in;
          } catch (Exception ex) {
            userExceptionHandler(ex);
          }
        }
        break;
      }
      case 338: {
        AST type_AST_in = (_t == ASTNULL) ? null : _t;
        list_type_1(_t, parentType);
        _t = _retTree;
        if (inputState.guessing() == 0) {
          try {
            parentType.typeAST = type_AST_in;
          } catch (Exception ex) {
            userExceptionHandler(ex);
          }
        }
        break;
      }
      case 379: {
        AST type_AST_in = (_t == ASTNULL) ? null : _t;
        anonymous_ref_type(_t);
        _t = _retTree;
        if (inputState.guessing() == 0) {
          try {
            parentType.typeAST = type_AST_in;
          } catch (Exception ex) {
            userExceptionHandler(ex);
          }
        }
        break;
      }
      case 409: {
        AST type_AST_in = (_t == ASTNULL) ? null : _t;
        qualified_type_1(_t, parentType, 0);
        _t = _retTree;
        if (inputState.guessing() == 0) {
          try {
            parentType.typeAST = type_AST_in;
          } catch (Exception ex) {
            userExceptionHandler(ex);
          }
        }
        break;
      }
      case 410: {
        AST type_AST_in = (_t == ASTNULL) ? null : _t;
        param_type_1(_t, parentType);
        _t = _retTree;
        if (inputState.guessing() == 0) {
          try {
            parentType.typeAST = type_AST_in;
          } catch (Exception ex) {
            userExceptionHandler(ex);
          }
        }
        break;
      }
      case 412: {
        AST type_AST_in = (_t == ASTNULL) ? null : _t;
        template_instance_1(_t, parentType);
        _t = _retTree;
        if (inputState.guessing() == 0) {
          try {
            parentType.typeAST = type_AST_in;
          } catch (Exception ex) {
            userExceptionHandler(ex);
          }
        }
        break;
      }
      case 418: {
        // No typeAST is recorded for this kind, so parentType keeps any earlier value.
        typeof_type(_t);
        _t = _retTree;
        break;
      }
      default: {
        throw getNoViableAltException(_t);
      }
      }
    } catch (RecognitionException ex) {
      if (inputState.guessing() == 0) {
        reportError(ex);
        if (_t != null) {
          _t = _t.getNextSibling();
        }
      } else {
        throw ex;
      }
    } finally {
      if (finalMethodCallback != null) {
        finalMethodCallback.run();
      }
    }
    _retTree = _t;
  }

  /**
   * Unlike the other macro rules, this one neither enters nor leaves the macro, and it passes null
   * in place of the "expand.text" metadata. The macro is registered after the cursor has already
   * moved past the node.
   */
  public final void as_computed_user_defined_type(AST _t) throws RecognitionException {

    Runnable finalMethodCallback = null;
    try { // for error handling
      AST rootNode = _t;
      AST as_computed_AST_in = (_t == ASTNULL) ? null : _t;
      match(_t, 325);
      _t = _t.getFirstChild();
      MacroName n = define_name(_t);
      _t = _retTree;
      // The position after the replacement terms is not used; the walk resumes at the node's
      // sibling.
      replacement_term_list(_t);
      _t = rootNode;
      _t = _t.getNextSibling();

      if (inputState.guessing() == 0) {
        try {
          if (as_computed_AST_in != null) {
            LineInfo lineInfo = lineInfoOf(as_computed_AST_in);
            LineInfo endLineInfo = parseLineInfo(
                ((EAST) as_computed_AST_in).getMeta("endLineInfo"));
            endLineInfo = adjustLineInfo(endLineInfo);
            CommentBlock comment = getCommentAtLine(
                lineInfo, 0, true, lineInfo, false);
            WrapperMacro macro = new WrapperMacro(n.name, n.argList,
                as_computed_AST_in.getText(), lineInfo, endLineInfo,
                comment, false, true, false, (inactiveDepth == 0), null);

            RfProject.ElementContainer elem = project.startMacro(macro, as_computed_AST_in, false);
            project.endMacro(false);

            ((EAST) as_computed_AST_in).transientScope = (elem == null) ? null : elem.def;
            ((EAST) as_computed_AST_in).transientResult = (elem == null) ? null : elem.element;
          }
        } catch (Exception ex) {
          userExceptionHandler(ex);
        }
      }
    } catch (RecognitionException ex) {
      if (inputState.guessing() == 0) {
        reportError(ex);
        if (_t != null) {
          _t = _t.getNextSibling();
        }
      } else {
        throw ex;
      }
    } finally {
      if (finalMethodCallback != null) {
        finalMethodCallback.run();
      }
    }
    _retTree = _t;
  }

  /**
   * The body holds any mix of expression lists and nested table-row macros, and ends at the first
   * child of another type. Nested macros recurse, so each is entered and registered within its
   * parent.
   */
  public final void user_defined_table_rows(AST _t)
      throws RecognitionException {

    Runnable finalMethodCallback = null;
    LineInfo lineInfo = null, endLineInfo = null;
    try { // for error handling
      AST rootNode = _t;
      AST user_defined_table_rows_AST_in = (_t == ASTNULL) ? null : _t;
      match(_t, 510);
      _t = _t.getFirstChild();
      MacroName n = define_name(_t);
      _t = _retTree;
      replacement_term_list(_t);
      _t = _retTree;

      if (inputState.guessing() == 0) {
        try {
          if (user_defined_table_rows_AST_in != null) {
            lineInfo = lineInfoOf(user_defined_table_rows_AST_in);
            endLineInfo = parseLineInfo(
                ((EAST) user_defined_table_rows_AST_in).getMeta("endLineInfo"));
            endLineInfo = adjustLineInfo(endLineInfo);
            // Enter the macro
            inMacro(user_defined_table_rows_AST_in);
          }
        } catch (Exception ex) {
          userExceptionHandler(ex);
        }
      }

      rowLoop: while (true) {
        if (_t == null)
          _t = ASTNULL;
        switch (_t.getType()) {
        case 185:
        case 186:
        case 187: {
          expr_list(_t);
          _t = _retTree;
          continue;
        }
        case 510: {
          user_defined_table_rows(_t);
          _t = _retTree;
          continue;
        }
        // Any other child ends the rows. Registration happens only here, after all nested rows
        // have been walked inside the macro.
        default: {
          if (inputState.guessing() == 0 && user_defined_table_rows_AST_in != null) {
            try {
              // Leave the macro and register it in the project
              outMacro(user_defined_table_rows_AST_in);

              CommentBlock comment = getCommentAtLine(
                  lineInfo, 0, true, lineInfo, false);
              WrapperMacro macro = new WrapperMacro(n.name, n.argList,
                  user_defined_table_rows_AST_in.getText(), lineInfo, endLineInfo,
                  comment, false, false, false, (inactiveDepth == 0),
                  ((EAST) user_defined_table_rows_AST_in).getMeta("expand.text"));

              RfProject.ElementContainer elem = project.startMacro(macro, user_defined_table_rows_AST_in, false);
              project.endMacro(false);

              ((EAST) user_defined_table_rows_AST_in).transientScope = (elem == null) ? null : elem.def;
              ((EAST) user_defined_table_rows_AST_in).transientResult = (elem == null) ? null : elem.element;
            } catch (Exception ex) {
              userExceptionHandler(ex);
            }
          }
          _t = rootNode;
          _t = _t.getNextSibling();
          break rowLoop;
        }
        }
      }
    } catch (RecognitionException ex) {
      if (inputState.guessing() == 0) {
        reportError(ex);
        if (_t != null) {
          _t = _t.getNextSibling();
        }
      } else {
        throw ex;
      }
    } finally {
      if (finalMethodCallback != null) {
        finalMethodCallback.run();
      }
    }
    _retTree = _t;
  }

  public final void expr_list(AST _t, final boolean isAction)
      throws RecognitionException {

    Runnable finalMethodCallback = null;
    final int[] actionStackSize = new int[1];
    actionStackSize[0] = project.getActionLayerStackSize();

    // On exit, close an action block that was opened but not closed by the expressions
    if (inputState.guessing() == 0) {
      // The start node is captured for the exit callback, which runs in the finally block after _t
      // has moved on. It uses this node's endLineInfo as the end of any block still open.
      final AST nodeCopy = _t;

      // The callback is only installed outside guessing mode, so trial walks never change the
      // project's action layer stack.
      finalMethodCallback = new Runnable() {
        @Override
        public void run() {
          // Only an action block opened while this list was walked is closed here: the depth taken
          // on entry, or reset before each expression, is compared with the current depth. If the
          // depth is unchanged, nothing is closed.
          if (nodeCopy != null
              && actionStackSize[0] < project.getActionLayerStackSize()) {
            LineInfo endLineInfo = parseLineInfo(((EAST) nodeCopy)
                .getMeta("endLineInfo"));
            endLineInfo = adjustLineInfo(endLineInfo);
            project.endActionBlockIsA(endLineInfo);
          }
        }
      };
    }

    try { // for error handling
      if (_t == null)
        _t = ASTNULL;
      actionListSwitch: switch (_t.getType()) {
      case 185: {
        preproc_ifdef_expr(_t, isAction);
        _t = _retTree;
        break;
      }
      case 186: {
        preproc_ifndef_expr(_t, isAction);
        _t = _retTree;
        break;
      }
      case 187: {
        AST rootNode = _t;
        match(_t, 187);
        _t = _t.getFirstChild();
        while (true) {
          if (_t == null)
            _t = ASTNULL;
          switch (_t.getType()) {
          case 183: case 184: case 188: case 189:
          case 191: case 192: case 193: case 194: case 195: case 196: case 197: case 198: case 199: case 200:
          case 201: case 202: case 203: case 204: case 205: case 206: case 207: case 208: case 209: case 210:
          case 211: case 212: case 213: case 214: case 215: case 216: case 217: case 218: case 219: case 220:
          case 221: case 222: case 223: case 224: case 225: case 226: case 227: case 228: case 229: case 230:
          case 231: case 232: case 233: case 234: case 235: case 236: case 237: case 238: case 239: case 240:
          case 241: case 242: case 243: case 244: case 245: case 246:
          case 251: case 252: case 256:
          case 259: case 260: case 261: case 262: case 263: case 264: case 265: case 266: case 267: case 268:
          case 269:
          case 277: case 278: case 279: case 280: case 281: case 282: case 283: case 284: case 285: case 286:
          case 287: case 288:
          case 292: case 293: case 294: case 295: case 296: case 297: case 298: case 299: case 300: case 301:
          case 302: case 303: case 304: case 305: case 306: case 307: case 308: case 309: case 310: case 311:
          case 312: case 313: case 314: case 315: case 316: case 317: case 318: case 319: case 320: case 321:
          case 322: case 323:
          case 369: case 411: case 416: case 417: case 464: case 497: case 506: case 507: {
            if (inputState.guessing() == 0 && isAction) {
              try {
                // The baseline is reset before each expression in an action list. Only a block
                // opened by this expression is then closed after it, at the expression's own start
                // line.
                actionStackSize[0] = project.getActionLayerStackSize();
              } catch (Exception ex) {
                userExceptionHandler(ex);
              }
            }

            AST expr_AST_in = (_t == ASTNULL) ? null : _t;
            expr(_t);
            _t = _retTree;

            if (inputState.guessing() == 0) {
              try {
                // When isAction is false the depth is never compared here, and any layer left open
                // is closed only by the exit callback.
                if (isAction && expr_AST_in != null
                    && actionStackSize[0] < project.getActionLayerStackSize()) {
                  LineInfo lineInfo = lineInfoOf(expr_AST_in);
                  project.endActionBlockIsA(lineInfo);
                }
              } catch (Exception ex) {
                userExceptionHandler(ex);
              }
            }
            continue;
          }
          case 185:
          case 186:
          case 187: {
            expr_list(_t, isAction);
            _t = _retTree;
            continue;
          }
          default: {
            // The inner loop only ends through this branch. It resumes at the sibling of the 187
            // node, so its children are never walked twice and control does not fall into the
            // default case below.
            _t = rootNode;
            _t = _t.getNextSibling();
            break actionListSwitch;
          }
          }
        }
      }
      default: {
        throw getNoViableAltException(_t);
      }
      }
    } catch (RecognitionException ex) {
      if (inputState.guessing() == 0) {
        reportError(ex);
        if (_t != null) {
          _t = _t.getNextSibling();
        }
      } else {
        throw ex;
      }
    } finally {
      if (finalMethodCallback != null) {
        finalMethodCallback.run();
      }
    }
    _retTree = _t;
  }

  /**
   * Same shape as the table rows rule, over schedule items (443–453) and nested 401 macros.
   */
  public final void user_defined_table_sln_scd(AST _t)
      throws RecognitionException {

    Runnable finalMethodCallback = null;
    LineInfo lineInfo = null, endLineInfo = null;
    try { // for error handling
      AST rootNode = _t;
      AST user_defined_table_sln_scd_AST_in = (_t == ASTNULL) ? null : _t;
      match(_t, 401);
      _t = _t.getFirstChild();
      MacroName n = define_name(_t);
      _t = _retTree;
      replacement_term_list(_t);
      _t = _retTree;

      if (inputState.guessing() == 0) {
        try {
          if (user_defined_table_sln_scd_AST_in != null) {
            lineInfo = lineInfoOf(user_defined_table_sln_scd_AST_in);
            endLineInfo = parseLineInfo(
                ((EAST) user_defined_table_sln_scd_AST_in).getMeta("endLineInfo"));
            endLineInfo = adjustLineInfo(endLineInfo);
            // Enter the macro
            inMacro(user_defined_table_sln_scd_AST_in);
          }
        } catch (Exception ex) {
          userExceptionHandler(ex);
        }
      }

      scheduleLoop: while (true) {
        if (_t == null)
          _t = ASTNULL;
        switch (_t.getType()) {
        case 401: {
          user_defined_table_sln_scd(_t);
          _t = _retTree;
          continue;
        }
        case 443:
        case 444:
        case 445:
        case 446:
        case 447:
        case 448:
        case 449:
        case 450:
        case 451:
        case 452:
        case 453: {
          sln_scd(_t);
          _t = _retTree;
          continue;
        }
        // The first non-schedule child ends the loop. The macro is left and registered only after
        // every nested item has been walked.
        default: {
          if (inputState.guessing() == 0 && user_defined_table_sln_scd_AST_in != null) {
            try {
              // Leave the macro and register it in the project
              outMacro(user_defined_table_sln_scd_AST_in);

              CommentBlock comment = getCommentAtLine(
                  lineInfo, 0, true, lineInfo, false);
              WrapperMacro macro = new WrapperMacro(n.name, n.argList,
                  user_defined_table_sln_scd_AST_in.getText(), lineInfo, endLineInfo,
                  comment, false, false, false, (inactiveDepth == 0),
                  ((EAST) user_defined_table_sln_scd_AST_in).getMeta("expand.text"));

              RfProject.ElementContainer elem = project.startMacro(macro, user_defined_table_sln_scd_AST_in, false);
              project.endMacro(false);

              ((EAST) user_defined_table_sln_scd_AST_in).transientScope = (elem == null) ? null : elem.def;
              ((EAST) user_defined_table_sln_scd_AST_in).transientResult = (elem == null) ? null : elem.element;
            } catch (Exception ex) {
              userExceptionHandler(ex);
            }
          }
          _t = rootNode;
          _t = _t.getNextSibling();
          break scheduleLoop;
        }
        }
      }
    } catch (RecognitionException ex) {
      if (inputState.guessing() == 0) {
        reportError(ex);
        if (_t != null) {
          _t = _t.getNextSibling();
        }
      } else {
        throw ex;
      }
    } finally {
      if (finalMethodCallback != null) {
        finalMethodCallback.run();
      }
    }
    _retTree = _t;
  }

  /**
   * Types 450 and 451 both go to the constraint rule; any other type is reported as having no
   * viable alternative.
   */
  public final void sln_scd(AST _t) throws RecognitionException {

    Runnable finalMethodCallback = null;
    try { // for error handling
      if (_t == null)
        _t = ASTNULL;
      switch (_t.getType()) {
      case 443: {
        sln_scd_instantiate_sub_action(_t);
        _t = _retTree;
        break;
      }
      case 444: {
        sln_scd_instantiate_operand(_t);
        _t = _retTree;
        break;
      }
      case 445: {
        sln_scd_labeled_sub_action_operand(_t);
        _t = _retTree;
        break;
      }
      case 446: {
        sln_scd_schedule_before(_t);
        _t = _retTree;
        break;
      }
      case 447: {
        sln_scd_schedule_same_time(_t);
        _t = _retTree;
        break;
      }
      case 448: {
        sln_scd_bind(_t);
        _t = _retTree;
        break;
      }
      case 449: {
        sln_scd_refine(_t);
        _t = _retTree;
        break;
      }
      case 450:
      case 451: {
        sln_scd_constraint(_t);
        _t = _retTree;
        break;
      }
      case 452: {
        sln_scd_set_attribute(_t);
        _t = _retTree;
        break;
      }
      case 453: {
        sln_scd_code(_t);
        _t = _retTree;
        break;
      }
      default: {
        throw getNoViableAltException(_t);
      }
      }
    } catch (RecognitionException ex) {
      if (inputState.guessing() == 0) {
        reportError(ex);
        if (_t != null) {
          _t = _t.getNextSibling();
        }
      } else {
        throw ex;
      }
    } finally {
      if (finalMethodCallback != null) {
        finalMethodCallback.run();
      }
    }
    _retTree = _t;
  }

  /**
   * The constraint body is a single list concatenation expression walked inside the macro.
   * Registration follows it.
   */
  public final void user_defined_constraint(AST _t)
      throws RecognitionException {

    Runnable finalMethodCallback = null;
    LineInfo lineInfo = null, endLineInfo = null;
    try { // for error handling
      AST rootNode = _t;
      AST user_defined_constraint_AST_in = (_t == ASTNULL) ? null : _t;
      match(_t, 396);
      _t = _t.getFirstChild();
      MacroName n = define_name(_t);
      _t = _retTree;
      replacement_term_list(_t);
      _t = _retTree;

      if (inputState.guessing() == 0) {
        try {
          if (user_defined_constraint_AST_in != null) {
            lineInfo = lineInfoOf(user_defined_constraint_AST_in);
            endLineInfo = parseLineInfo(
                ((EAST) user_defined_constraint_AST_in).getMeta("endLineInfo"));
            endLineInfo = adjustLineInfo(endLineInfo);
            // Enter the macro
            inMacro(user_defined_constraint_AST_in);
          }
        } catch (Exception ex) {
          userExceptionHandler(ex);
        }
      }

      // Walked after inMacro, so elements created by the expression are attributed to this macro.
      list_concat_expr(_t);
      _t = _retTree;

      if (inputState.guessing() == 0) {
        try {
          if (user_defined_constraint_AST_in != null) {
            // Leave the macro and register it in the project
            outMacro(user_defined_constraint_AST_in);

            CommentBlock comment = getCommentAtLine(
                lineInfo, 0, true, lineInfo, false);
            WrapperMacro macro = new WrapperMacro(n.name, n.argList,
                user_defined_constraint_AST_in.getText(), lineInfo, endLineInfo,
                comment, false, false, false, (inactiveDepth == 0),
                ((EAST) user_defined_constraint_AST_in).getMeta("expand.text"));

            RfProject.ElementContainer elem = project.startMacro(macro, user_defined_constraint_AST_in, false);
            project.endMacro(false);

            ((EAST) user_defined_constraint_AST_in).transientScope = (elem == null) ? null : elem.def;
            ((EAST) user_defined_constraint_AST_in).transientResult = (elem == null) ? null : elem.element;
          }
        } catch (Exception ex) {
          userExceptionHandler(ex);
        }
      }
      _t = rootNode;
      _t = _t.getNextSibling();
    } catch (RecognitionException ex) {
      if (inputState.guessing() == 0) {
        reportError(ex);
        if (_t != null) {
          _t = _t.getNextSibling();
        }
      } else {
        throw ex;
      }
    } finally {
      if (finalMethodCallback != null) {
        finalMethodCallback.run();
      }
    }
    _retTree = _t;
  }

}

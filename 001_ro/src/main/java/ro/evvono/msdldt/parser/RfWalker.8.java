package ro.evvono.msdldt.parser;

import antlr.RecognitionException;
import antlr.TreeParser;
import antlr.collections.AST;
import antlr.collections.impl.BitSet;
import ro.evvono.dvt.model.reflection.LineInfo;
import ro.evvono.dvt.utils.parser.CommentBlock;
import ro.evvono.msdldt.model.reflection.BlockKind;
import ro.evvono.msdldt.model.reflection.FieldModifier;
import ro.evvono.msdldt.model.reflection.RfNamedElement;
import ro.evvono.msdldt.model.reflection.RfProject;

/**
AST-Walker that fills the reflection model
*/
public class RfWalker extends TreeParser implements RfWalkerTokenTypes
{
  public static final RfNamedElement defaultElement = SemanticWalker.defaultElement;

  private RfProject project;

  /**
   * Walks a tree whose root must be token 23 ("for"): an identifier, an expression, then zero or
   * more nested statements. Registers a constraint block plus one field named by the identifier,
   * and always closes that block on exit, even after a recognition error.
   */
  public final void walkRoot(AST _t) throws RecognitionException {
    final AST root_AST_in = (_t == ASTNULL) ? null : (AST)_t;
    // Single-slot array so the anonymous Runnable below can read the block that is only created
    // later in the try body; a plain local would have to be effectively final.
    final RfProject.ElementContainer[] blockHolder = new RfProject.ElementContainer[1];

    Runnable finallyRun = null;
    // No cleanup is prepared while guessing, because nothing is registered with the project during
    // a syntactic predicate; this keeps a trial walk from ending a block it never began.
    if (inputState.guessing()==0) {
      finallyRun = new Runnable() {
        public void run() {
          if (blockHolder[0] != null) {
            project.endBlock(blockHolder[0]);
          }
        }
      };
    }
    try {

        AST root;
        AST globalName;

      root = _t;
      match(_t, 23);
      _t = _t.getFirstChild();
      globalName = (_t == ASTNULL) ? null : (AST)_t;
      walkIdentifier(_t);
      _t = _retTree;
      parseExpression(_t);
      _t = _retTree;
      if (inputState.guessing()==0) {
          try {
                // Both nodes are null only when the walker was handed ASTNULL; then nothing is
                // registered and the finally step finds an empty holder.
                if (root_AST_in != null && globalName != null) {
                    /* register the constraint block */
                    LineInfo startInfo = lineInfoOf(root_AST_in);
                    // The end position comes from the "endLineInfo" meta entry on the root, so the
                    // root must be an EAST node carrying it, otherwise the cast or the lookup
                    // fails and handleException is reached.
                    LineInfo lastInfo = parseLineInfo(((EAST)root_AST_in).getMeta("endLineInfo"));
                    blockHolder[0] = project.beginBlock(BlockKind.CONSTRAINT, null, false, startInfo, lastInfo, null);
                    // The block's scope spans the whole root node, both as start and end anchor.
                    attachScope(blockHolder[0], root_AST_in, root_AST_in);

                    LineInfo globalNameInfo = lineInfoOf(globalName);
                    // The field is begun inside the constraint block, so it is registered before
                    // the finally step ends that block.
                    RfProject.ElementContainer field = project.beginField(globalName.getText(), FieldModifier.NONE, null, globalNameInfo, globalNameInfo, null);
                    attachScope(field, null, globalName);
                }
            }catch (Exception ex) {
                handleException(ex);
            }
      }
      {
      _loop55:
      do {
        if (_t == null) _t=ASTNULL;
        // nested "for" / "keep" statements
        if ((_t.getType() == 23||_t.getType() == 30)) {
          walkStatement(_t);
          _t = _retTree;
        }
        else {
          break _loop55;
        }

      } while (true);
      }
      // Resumes from the root's next sibling so the caller continues after this whole subtree,
      // whatever the children consumed.
      _t = root;
      _t = _t.getNextSibling();
    }
    catch (RecognitionException ex) {
      if (inputState.guessing()==0) {
        reportError(ex);
        // On error outside guessing, the walk skips one sibling and carries on instead of aborting
        // the file; while guessing the error is rethrown so the predicate can fail.
        if (_t != null) {_t = _t.getNextSibling();}
      } else {
        throw ex;
      }
    } finally {
      if (finallyRun != null) {
        finallyRun.run();
      }
    }
    _retTree = _t;
  }

  /**
   * Walks an "in" node (token 27): an optional package qualifier, an expression and a with-block.
   * The qualified name is passed down to the nested block, and a modifier invocation is registered
   * only after the subtree has been walked.
   */
  public final void walkContainer(AST _t,
          String parentName
  ) throws RecognitionException {
    final AST sectionRoot_AST_in = (_t == ASTNULL) ? null : (AST)_t;
    final RfProject.ElementContainer[] blockHolder = new RfProject.ElementContainer[1];

    Runnable finallyRun = null;
    if (inputState.guessing()==0) {
      finallyRun = new Runnable() {
        public void run() {
          if (blockHolder[0] != null) {
            project.endSectionNoOp(blockHolder[0]);
          }
        }
      };
    }
    try {
        AST container;
        AST n = null;

      container = _t;
      match(_t, 27);
      _t = _t.getFirstChild();
      if (_t == null) _t=ASTNULL;
      switch ( _t.getType()) {
      // Token 90 means no qualifier is present, so n stays null and the inherited parentName is
      // kept as the name.
      case 90:
      {
        break;
      }
      case 94:
      {
        n = (_t == ASTNULL) ? null : (AST)_t;
        walkPackage(_t);
        _t = _retTree;
        break;
      }
      default:
      {
        throw getNoViableAltException(_t);
      }
       }
      if (inputState.guessing()==0) {
          try {
              // Reassigning the parameter here is what makes the qualified name reach walkBlock
              // below; a failure is handled and leaves parentName unchanged.
              parentName = qualifyName(parentName, n, sectionRoot_AST_in);
          }catch (Exception ex) {
              handleException(ex);
          }
      }
      parseExpression(_t);
      _t = _retTree;
      walkBlock(_t, BlockKind.IN_WITH, null, parentName);
      _t = container;
      _t = _t.getNextSibling();
      if (inputState.guessing()==0) {
          try {
              if (sectionRoot_AST_in != null) {
                  // With no qualifier the invocation takes the parent name and its position from
                  // the section root; otherwise both come from the qualifier node.
                  String name = n == null ? parentName : n.getText();

                  LineInfo startInfo = lineInfoOf(n == null ? sectionRoot_AST_in : n);
                  LineInfo lastInfo = parseLineInfo(((EAST)sectionRoot_AST_in).getMeta("endLineInfo"));

                  // The comment block is looked up at the start position, so documentation
                  // attaches to the qualifier when present.
                  CommentBlock cb = buildCommentBlock(startInfo, 0, true, startInfo, true);

                  blockHolder[0] = project.beginModifierInvocation(name, startInfo, lastInfo, cb);
                  attachScope(blockHolder[0], sectionRoot_AST_in, n);
                  // Two scope entries: one anchored on the name node and one covering the section
                  // root itself.
                  attachScope(blockHolder[0], null, sectionRoot_AST_in);

                  project.registerAst(sectionRoot_AST_in);
              }
          }catch (Exception ex) {
              handleException(ex);
          }
      }
    }
    catch (RecognitionException ex) {
      if (inputState.guessing()==0) {
        reportError(ex);
        if (_t != null) {_t = _t.getNextSibling();}
      } else {
        throw ex;
      }
    } finally {
      if (finallyRun != null) {
        finallyRun.run();
      }
    }
    _retTree = _t;
  }

  /**
   * Walks a field declaration (token 40, "on"). Same shape as walkContainer, but the initializer's
   * name node is also kept so a field can be registered after the modifier invocation has been
   * closed.
   */
  public final void walkFieldDeclaration(AST _t,
          String parentName
  ) throws RecognitionException {
    final AST fieldRoot_AST_in = (_t == ASTNULL) ? null : (AST)_t;
    final RfProject.ElementContainer[] blockHolder = new RfProject.ElementContainer[1];
    // Holds the initializer node for the finally Runnable; a field is registered only if an
    // invocation was begun and this is non-null.
    final AST[] nameHolder = new AST[1];

    Runnable finallyRun = null;
    if (inputState.guessing()==0) {
      finallyRun = new Runnable() {
        public void run() {
          if (blockHolder[0] != null) {
            // The section is closed first and the field is begun afterwards, so the field lands in
            // the enclosing scope rather than inside the invocation.
            project.endSectionNoOp(blockHolder[0]);

            /* on finally we register the field */
            if (nameHolder[0] != null) {
              LineInfo nameInfo = lineInfoOf(nameHolder[0]);
              RfProject.ElementContainer field = project.beginField(nameHolder[0].getText(), FieldModifier.NONE, null, nameInfo, nameInfo, null);
              attachScope(field, null, nameHolder[0]);
            }
          }
        }
      };
    }
    try {
        AST field;
        AST n = null;
        AST nm;

      field = _t;
      match(_t, 40);
      _t = _t.getFirstChild();
      if (_t == null) _t=ASTNULL;
      switch ( _t.getType()) {
      // Token 91 stands for the absence of a package qualifier here, unlike token 90 in
      // walkContainer.
      case 91:
      {
        break;
      }
      case 94:
      {
        n = (_t == ASTNULL) ? null : (AST)_t;
        walkPackage(_t);
        _t = _retTree;
        break;
      }
      default:
      {
        throw getNoViableAltException(_t);
      }
       }
      if (inputState.guessing()==0) {
          try {
              parentName = qualifyName(parentName, n, fieldRoot_AST_in);
          }catch (Exception ex) {
              handleException(ex);
          }
      }
      nm = walkInitializer(_t);
      _t = _retTree;
      walkMembers(_t, fieldRoot_AST_in, n, parentName, null);
      _t = field;
      _t = _t.getNextSibling();
      if (inputState.guessing()==0) {
          try {
              if (fieldRoot_AST_in != null) {
                  // Set inside the same guard as the invocation, so an exception before
                  // beginModifierInvocation leaves no field to register.
                  nameHolder[0] = nm;

                  String name = n == null ? parentName : n.getText();

                  LineInfo startInfo = lineInfoOf(n == null ? fieldRoot_AST_in : n);
                  LineInfo lastInfo = parseLineInfo(((EAST)fieldRoot_AST_in).getMeta("endLineInfo"));

                  CommentBlock cb = buildCommentBlock(startInfo, 0, true, startInfo, true);

                  blockHolder[0] = project.beginModifierInvocation(name, startInfo, lastInfo, cb);
                  attachScope(blockHolder[0], fieldRoot_AST_in, n);
                  attachScope(blockHolder[0], null, fieldRoot_AST_in);

                  project.registerAst(fieldRoot_AST_in);
              }
          }catch (Exception ex) {
              handleException(ex);
          }
      }
    }
    catch (RecognitionException ex) {
      if (inputState.guessing()==0) {
        reportError(ex);
        if (_t != null) {_t = _t.getNextSibling();}
      } else {
        throw ex;
      }
    } finally {
      if (finallyRun != null) {
        finallyRun.run();
      }
    }
    _retTree = _t;
  }

  /**
   * Walks a method declaration (token 64, "wait"). It mirrors walkFieldDeclaration, but there is
   * no member walk and _retTree from walkInitializer is ignored because the walk jumps straight
   * back to the root's sibling.
   */
  public final void walkMethodDeclaration(AST _t,
          String parentName
  ) throws RecognitionException {
    final AST root_AST_in = (_t == ASTNULL) ? null : (AST)_t;
    final RfProject.ElementContainer[] blockHolder = new RfProject.ElementContainer[1];
    final AST[] nameHolder = new AST[1];

    Runnable finallyRun = null;
    if (inputState.guessing()==0) {
      finallyRun = new Runnable() {
        public void run() {
          if (blockHolder[0] != null) {
            // The invocation is closed before the name is registered as a field, so the field is
            // not nested in it.
            project.endSectionNoOp(blockHolder[0]);

            /* on finally we register the field */
            if (nameHolder[0] != null) {
              LineInfo nameInfo = lineInfoOf(nameHolder[0]);
              RfProject.ElementContainer field = project.beginField(nameHolder[0].getText(), FieldModifier.NONE, null, nameInfo, nameInfo, null);
              attachScope(field, null, nameHolder[0]);
            }
          }
        }
      };
    }
    try {
        AST method;
        AST n = null;
        AST name;

      method = _t;
      match(_t, 64);
      _t = _t.getFirstChild();
      if (_t == null) _t=ASTNULL;
      switch ( _t.getType()) {
      case 91:
      {
        break;
      }
      case 94:
      {
        n = (_t == ASTNULL) ? null : (AST)_t;
        walkPackage(_t);
        _t = _retTree;
        break;
      }
      default:
      {
        throw getNoViableAltException(_t);
      }
       }
      if (inputState.guessing()==0) {
          try {
              parentName = qualifyName(parentName, n, root_AST_in);
          }catch (Exception ex) {
              handleException(ex);
          }
      }
      name = walkInitializer(_t);
      _t = method;
      _t = _t.getNextSibling();
      if (inputState.guessing()==0) {
          try {
              if (root_AST_in != null) {
                  nameHolder[0] = name;

                  String tempName = n == null ? parentName : n.getText();

                  LineInfo startInfo = lineInfoOf(n == null ? root_AST_in : n);
                  LineInfo lastInfo = parseLineInfo(((EAST)root_AST_in).getMeta("endLineInfo"));

                  CommentBlock cb = buildCommentBlock(startInfo, 0, true, startInfo, true);

                  blockHolder[0] = project.beginModifierInvocation(tempName, startInfo, lastInfo, cb);
                  attachScope(blockHolder[0], root_AST_in, n);
                  attachScope(blockHolder[0], null, root_AST_in);

                  project.registerAst(root_AST_in);
              }
          }catch (Exception ex) {
              handleException(ex);
          }
      }
    }
    catch (RecognitionException ex) {
      if (inputState.guessing()==0) {
        reportError(ex);
        if (_t != null) {_t = _t.getNextSibling();}
      } else {
        throw ex;
      }
    } finally {
      if (finallyRun != null) {
        finallyRun.run();
      }
    }
    _retTree = _t;
  }

  /**
   * Walks a declaration list (token 76): children are walked while their type is in _tokenSet_4;
   * the first other token ends the list silently.
   */
  public final void walkDeclarationList(AST _t) throws RecognitionException {

    Runnable finallyRun = null;
    try {

      AST listRoot = _t;
      match(_t, 76);
      _t = _t.getFirstChild();
      {
      _loop59:
      do {
        if (_t == null) _t=ASTNULL;
        if ((_tokenSet_4.member(_t.getType()))) {
          walkElement(_t);
          _t = _retTree;
        }
        else {
          break _loop59;
        }

      } while (true);
      }
      _t = listRoot;
      _t = _t.getNextSibling();
    }
    catch (RecognitionException ex) {
      if (inputState.guessing()==0) {
        reportError(ex);
        if (_t != null) {_t = _t.getNextSibling();}
      } else {
        throw ex;
      }
    } finally {
      if (finallyRun != null) {
        finallyRun.run();
      }
    }
    _retTree = _t;
  }

  /**
   * Matches token 152 ("..") and then an optional token 77. All the listed follow tokens accept
   * the absence of token 77; any other token is a parse error.
   */
  public final void walkOptionalSemicolon(AST _t) throws RecognitionException {

    Runnable finallyRun = null;
    try {

      match(_t, 152);
      _t = _t.getNextSibling();
      {
      if (_t == null) _t=ASTNULL;
      switch ( _t.getType()) {
      case 77:
      {
        match(_t, 77);
        _t = _t.getNextSibling();
        break;
      }
      case 3:
      case 5:
      case 21:
      case 27:
      case 38:
      case 42:
      case 60:
      case 66:
      case 74:
      case 75:
      case 82:
      case 83:
      case 84:
      case 85:
      case 86:
      case 87:
      case 88:
      case 90:
      case 91:
      case 97:
      case 122:
      case 123:
      case 130:
      case 131:
      case 132:
      case 133:
      case 134:
      case 135:
      case 136:
      case 137:
      case 138:
      case 139:
      case 140:
      case 143:
      case 152:
      {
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
        if (_t != null) {_t = _t.getNextSibling();}
      } else {
        throw ex;
      }
    } finally {
      if (finallyRun != null) {
        finallyRun.run();
      }
    }
    _retTree = _t;
  }

  /**
   * Dispatches on the member form: "is" followed by a type, a data-type node, a name-list node, or
   * an identifier with optional imports and any number of ranges.
   */
  public final void walkMemberDeclaration(AST _t) throws RecognitionException {

    Runnable finallyRun = null;
    try {

        AST namelist;
        AST type;

      {
      if (_t == null) _t=ASTNULL;
      switch ( _t.getType()) {
      case 29:
      {
        match(_t, 29);
        _t = _t.getNextSibling();
        parseDataType(_t);
        _t = _retTree;
        break;
      }
      case 89:
      {
        type = _t;
        match(_t, 89);
        _t = _t.getFirstChild();
        parseDataType(_t);
        _t = type;
        _t = _t.getNextSibling();
        break;
      }
      case 95:
      {
        namelist = _t;
        match(_t, 95);
        _t = _t.getFirstChild();
        visitNameList(_t);
        _t = namelist;
        _t = _t.getNextSibling();
        break;
      }
      // An identifier form: an import list (token 115) is optional, and the listed follow tokens
      // mean it is absent.
      case 144:
      {
        walkIdentifier(_t);
        _t = _retTree;
        {
        if (_t == null) _t=ASTNULL;
        switch ( _t.getType()) {
        case 115:
        {
          walkImportList(_t);
          _t = _retTree;
          break;
        }
        case 3:
        case 85:
        case 88:
        case 140:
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
        _loop48:
        do {
          if (_t == null) _t=ASTNULL;
          // Tokens 85 and 88 begin a range; the loop accepts zero or more of them.
          if ((_t.getType() == 85||_t.getType() == 88)) {
            walkRange(_t);
            _t = _retTree;
          }
          else {
            break _loop48;
          }

        } while (true);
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
      if (inputState.guessing()==0) {
        reportError(ex);
        if (_t != null) {_t = _t.getNextSibling();}
      } else {
        throw ex;
      }
    } finally {
      if (finallyRun != null) {
        finallyRun.run();
      }
    }
    _retTree = _t;
  }

  /**
   * Walks node 102, whose child is either "expression :" with an optional token 10 or 53 after it,
   * or a bare value whose first token must be in _tokenSet_5.
   */
  public final void walkModifiedItem(AST _t) throws RecognitionException {

    Runnable finallyRun = null;
    try {

      AST root = _t;
      match(_t, 102);
      _t = _t.getFirstChild();
        boolean synPredMatched = false;
      if (_t == null) _t=ASTNULL;
      // syntactic predicate: an expression followed by ':'
      if (_t.getType() == 90) {
        AST guessStart = _t;
        synPredMatched = true;
        // While guessing, error reporting and model updates are turned off, and a failure clears
        // the flag instead of being reported.
        inputState.incGuessing();
        try {
          {
          parseExpression(_t);
          _t = _retTree;
          match(_t, 129);
          _t = _t.getNextSibling();
          }
        }
        catch (RecognitionException pe) {
          synPredMatched = false;
        }
        // The cursor is always rewound to the start, so the real parse below begins again from the
        // same node whether or not the guess succeeded.
        _t = guessStart;
        inputState.decGuessing(synPredMatched);
      }
      if ( synPredMatched ) {
        parseExpression(_t);
        _t = _retTree;
        match(_t, 129);
        _t = _t.getNextSibling();
        {
        if (_t == null) _t=ASTNULL;
        switch ( _t.getType()) {
        case 10:
        {
          match(_t, 10);
          _t = _t.getNextSibling();
          break;
        }
        case 53:
        {
          match(_t, 53);
          _t = _t.getNextSibling();
          break;
        }
        case 5:
        case 21:
        case 27:
        case 38:
        case 42:
        case 60:
        case 66:
        case 74:
        case 75:
        case 82:
        case 83:
        case 84:
        case 85:
        case 88:
        case 90:
        case 122:
        case 123:
        case 130:
        case 131:
        case 132:
        case 133:
        case 134:
        case 135:
        case 136:
        case 137:
        case 138:
        case 139:
        case 143:
        case 152:
        {
          break;
        }
        default:
        {
          throw getNoViableAltException(_t);
        }
        }
        }
      }
      else if (!(_tokenSet_5.member(_t.getType()))) {
        throw getNoViableAltException(_t);
      }

      // walkValue's _retTree is not read, because the walk continues from the root's sibling.
      walkValue(_t);
      _t = root;
      _t = _t.getNextSibling();
    }
    catch (RecognitionException ex) {
      if (inputState.guessing()==0) {
        reportError(ex);
        if (_t != null) {_t = _t.getNextSibling();}
      } else {
        throw ex;
      }
    } finally {
      if (finallyRun != null) {
        finallyRun.run();
      }
    }
    _retTree = _t;
  }

  /**
   * Display names indexed by token type; for example index 23 is "for" and 30 is "keep", which
   * match the checks in walkRoot.
   */
  public static final String[] tokenNames = {
    "<0>",
    "EOF",
    "<2>",
    "NULL_TREE_LOOKAHEAD",
    "\"actor\"",
    "\"and\"",
    "\"buckets\"",
    "\"call\"",
    "\"cover\"",
    "\"def\"",
    "\"default\"",
    "\"disable\"",
    "\"do\"",
    "\"else\"",
    "\"emit\"",
    "\"exp\"",
    "\"empty\"",
    "\"external\"",
    "\"extend\"",
    "\"event\"",
    "\"every\"",
    "\"false\"",
    "\"first_of\"",
    "\"for\"",
    "\"if\"",
    "\"ignore\"",
    "\"import\"",
    "\"in\"",
    "\"items\"",
    "\"is\"",
    "\"keep\"",
    "\"list\"",
    "\"match\"",
    "\"mix\"",
    "\"modifier\"",
    "\"multi_match\"",
    "\"name\"",
    "\"not\"",
    "\"null\"",
    "\"of\"",
    "\"on\"",
    "\"one_of\"",
    "\"or\"",
    "\"override\"",
    "\"parallel\"",
    "\"pass\"",
    "\"range\"",
    "\"repeat\"",
    "\"record\"",
    "\"sample\"",
    "\"scenario\"",
    "\"serial\"",
    "\"set\"",
    "\"soft\"",
    "\"struct\"",
    "\"text\"",
    "\"title\"",
    "\"then\"",
    "\"type\"",
    "\"trace\"",
    "\"true\"",
    "\"try\"",
    "\"undefined\"",
    "\"unit\"",
    "\"until\"",
    "\"wait\"",
    "\"weighted\"",
    "\"with\"",
    "\"$e_code\"",
    "\"$end\"",
    "E_CODE",
    "EOL",
    "INDENT",
    "DEDENT",
    "STRING_PART",
    "STRING_END",
    "STATEMENTS",
    "UNIT",
    "ENUM_ITEM",
    "EXTEND_ENUM",
    "EXTEND_STRUCT",
    "EXTEND_SCENARIO",
    "UNARY_PLUS",
    "UNARY_MINUS",
    "UNARY_LNOT",
    "RANGE_EXPR",
    "RANGE_LEXPR",
    "RANGE_REXPR",
    "LIST_EXPR",
    "CAST_OPERATOR",
    "HIERARCHICAL_EXPR",
    "QUALIFIED_EVENT",
    "QUALIFIED_NAME",
    "DATA_TYPE",
    "LABEL",
    "LABEL_PATH_EXPR",
    "STRUCT_MEMBERS_BLOCK",
    "SCENARIO_INVOCATION_BLOCK",
    "FIELD_DECLARATION",
    "USER_SCENARIO_INVOCATION",
    "USER_MODIFIER_INVOCATION",
    "PARAMETER",
    "ARGUMENT",
    "ARGUMENT_NAME",
    "QUALIFIER",
    "INVALID_CHARS",
    "KEYWORD",
    "INVALID_CHAR",
    "VALID_CHAR",
    "WS",
    "WS_NL_START",
    "SL_COMMENT",
    "ML_COMMENT",
    ",",
    ";",
    "(",
    ")",
    "[",
    "]",
    "{",
    "}",
    "=",
    "+",
    "-",
    "&",
    "|",
    "^",
    "~",
    "!",
    ":",
    "?",
    "<",
    ">",
    "<=",
    ">=",
    "*",
    "/",
    "%",
    "==",
    "!=",
    ".",
    "..",
    "@",
    "=>",
    "ID",
    "STRING_SPLIT",
    "NEWLINE",
    "END_OF_FILE",
    "RAW_NEWLINE",
    "NUMBER_DEC",
    "NUMBER_HEX",
    "NUMBER_REAL",
    "NUMBER",
    "IMPORT",
    "FILE_PATH",
    "E_CODE_SECTION"
  };

  private static final long[] mk_tokenSet_0() {
    long[] data = new long[4];
    data[0]=582408029094810368L;
    data[1]=85899411521L;
    return data;
  }
  public static final BitSet _tokenSet_0 = new BitSet(mk_tokenSet_0());
  private static final long[] mk_tokenSet_1() {
    long[] data = new long[3];
    data[0]=-9115206411937609664L;
    return data;
  }
  public static final BitSet _tokenSet_1 = new BitSet(mk_tokenSet_1());
  private static final long[] mk_tokenSet_2() {
    long[] data = new long[4];
    data[0]=576778512380199168L;
    data[1]=68719476801L;
    return data;
  }
  public static final BitSet _tokenSet_2 = new BitSet(mk_tokenSet_2());
  private static final long[] mk_tokenSet_3() {
    long[] data = new long[4];
    data[0]=2447560149057664L;
    data[1]=34359738434L;
    return data;
  }
  public static final BitSet _tokenSet_3 = new BitSet(mk_tokenSet_3());
  private static final long[] mk_tokenSet_4() {
    long[] data = new long[6];
    data[0]=307370691747905552L;
    data[1]=229440L;
    data[2]=33554432L;
    return data;
  }
  public static final BitSet _tokenSet_4 = new BitSet(mk_tokenSet_4());
  private static final long[] mk_tokenSet_5() {
    long[] data = new long[6];
    data[0]=1152926177667579936L;
    data[1]=864691128542956548L;
    data[2]=16814076L;
    return data;
  }
  public static final BitSet _tokenSet_5 = new BitSet(mk_tokenSet_5());
  
}

package ro.evvono.msdldt.parser;

import antlr.RecognitionException;
import antlr.TreeParser;
import antlr.collections.AST;
import antlr.collections.impl.BitSet;
import ro.evvono.dvt.model.reflection.LineInfo;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.utils.parser.CommentBlock;
import ro.evvono.msdldt.model.reflection.IRfClassType;
import ro.evvono.msdldt.model.reflection.RfFileDef;
import ro.evvono.msdldt.model.reflection.RfNamedElement;
import ro.evvono.msdldt.model.reflection.RfPackage;
import ro.evvono.msdldt.model.reflection.RfProject;
import ro.evvono.msdldt.model.reflection.StructKind;
import ro.evvono.msdldt.model.reflection.semantic.SemanticUtils;

/**
 * Tree walker that builds the reflection model from a parsed tree.
 */
public class RfWalker extends TreeParser
    implements RfWalkerTokenTypes {

  public static final RfNamedElement defaultElement = SemanticWalker.defaultElement;

  private RfProject project;

  private ParserPath parserPath;

  private int fileIndex;

  private RfFileDef fileDef;

  public static final BitSet bodyTokens = new BitSet(lookaheadBits1());

  public static final BitSet declTokenSet = new BitSet(lookaheadBits2());

  public static final BitSet exprTokenSet = new BitSet(lookaheadBits3());

  public static final BitSet expressionTokens = new BitSet(lookaheadBits5());

  /**
   * Walks a SCENARIO subtree (token 50): qualified label, an optional parent clause (token 129)
   * with optional argument list, then an optional statement block (token 96). The scenario is
   * opened in the project before its parent and body are walked, so nested members land inside it.
   */
  public final void walkScenario(AST _t)
      throws RecognitionException {

    AST scenario = null;
    AST scParentName = null;
    AST scParentArgs = null;
    AST scBody = null;
    String scArgs = null;
    // One-slot array so the anonymous Runnable can read the container assigned later; a plain
    // local would have to be effectively final.
    RfProject.ElementContainer[] containers = new RfProject.ElementContainer[1];
    Runnable postAction = null;
    // Model actions run only when not guessing; during syntactic predicates the tree is only being
    // matched, so no struct may be opened or closed.
    if (inputState.guessing() == 0) {
      // closes the scenario once its subtree has been walked
      postAction = new Runnable() {
        @Override
        public void run() {
          if (containers[0] != null) {
            project.finishStruct(containers[0]);
          }
        }
      };
    }
    try { // for error handling
      AST root = _t;
      // Keep the node for its "endLineInfo" metadata, mapping ASTNULL to null so the null checks
      // below skip building the element.
      scenario = _t == ASTNULL ? null : (AST) _t;
      match(_t, 50);
      _t = _t.getFirstChild();
      QualifiedName scLabel_qn = null;
      scLabel_qn = parseQualifiedName(_t, true);
      _t = _retTree;
      if (inputState.guessing() == 0) {
        try {
          // A label without an identifier yields no container, and every later model step checks
          // containers[0] for null, so the walk still consumes the subtree.
          if (scenario != null && scLabel_qn != null && scLabel_qn.identifier != null) {
            String identifier = scLabel_qn.identifier.getText();
            LineInfo li = lineInfoOf(scLabel_qn.identifier);
            LineInfo liEnd = lineInfoOf(((EAST) scenario).getMeta("endLineInfo"));
            // The comment block is looked up by the label's own position, not by the start of the
            // scenario node.
            CommentBlock cmntBlock = buildCommentBlock(li, 0, true, li, true);
            containers[0] = project.beginStruct(scLabel_qn.scope, identifier, StructKind.SCENARIO, false, li, liEnd,
                cmntBlock);
            attachScope(containers[0], scenario, scLabel_qn.identifier);
          }
        }
        catch (Exception ex) {
          handleException(ex);
        }
      }
      {
        // ANTLR convention: an exhausted sibling list is swapped for ASTNULL so getType() can be
        // switched on safely.
        if (_t == null) {
          _t = ASTNULL;
        }
        switch (_t.getType()) {
        case 129: {
          match(_t, 129);
          _t = _t.getNextSibling();
          scParentName = _t == ASTNULL ? null : (AST) _t;
          parseUsing(_t);
          _t = _retTree;
          {
            if (_t == null) {
              _t = ASTNULL;
            }
            switch (_t.getType()) {
            case 115: {
              scArgs = parseArgumentList(_t);
              _t = _retTree;
              break;
            }
            // Token 3 (end of children) or 96 (statement block) means the parent clause has no
            // argument list.
            case 3:
            case 96: {
              break;
            }
            default: {
              throw getNoViableAltException(_t);
            }
            }
          }
          break;
        }
        // No parent clause: the next child is either the end of the children or the statement
        // block.
        case 3:
        case 96: {
          break;
        }
        default: {
          throw getNoViableAltException(_t);
        }
        }
      }
      if (inputState.guessing() == 0) {
        try {
          // The super type is resolved only after the parent clause is walked, because
          // scParentName and scArgs are set there. Lookup starts in the scenario's parent scope,
          // not inside the scenario.
          if (containers[0] != null && containers[0].element != null && scParentName != null) {
            RfNamedElement extendsSeItem = SemanticUtils
                .resolveElement(project, RfPackage.GLOBAL, containers[0].element.getParentScope(),
                  scParentName,
                  null,
                  true, true,
                  false,
                  fileIndex, parserPath, fileDef);

            // The cast assumes beginStruct returned an element that implements IRfClassType. A
            // failing cast is caught below like any other model error.
            SemanticUtils.setSuperType(project, (IRfClassType) containers[0].element,
                extendsSeItem, joinNameStack(scArgs), scParentName, parserPath);
          }
        }
        catch (Exception ex) {
          handleException(ex);
        }
      }
      {
        if (_t == null) {
          _t = ASTNULL;
        }
        switch (_t.getType()) {
        case 96: {
          parseStatements(_t);
          _t = _retTree;
          break;
        }
        case 3: {
          break;
        }
        default: {
          throw getNoViableAltException(_t);
        }
        }
      }
      // Resume from the scenario node itself so the caller continues with its next sibling,
      // whatever was consumed inside.
      _t = root;
      _t = _t.getNextSibling();
    }
    catch (RecognitionException ex) {
      if (inputState.guessing() == 0) {
        reportError(ex);
        // On a recognition error outside guessing, report it and skip one node so walking resumes.
        // While guessing, rethrow so the predicate fails.
        if (_t != null) {
          _t = _t.getNextSibling();
        }
      } else {
        throw ex;
      }
    }
    finally {
      if (postAction != null) {
        postAction.run();
      }
    }
    _retTree = _t;
  }

  /**
   * Walks a STRUCT subtree (token 54). It has the same shape as walkScenario, but the name is a
   * single using-node and the struct is opened with beginStructInScope and closed with endStruct
   * instead of finishStruct.
   */
  public final void parseStruct(AST _t)
      throws RecognitionException {

    AST struct = null;
    AST pkgLabel = null;
    AST scParentName = null;
    AST scParentArgs = null;
    AST scBody = null;
    String scArgs = null;
    Runnable postAction = null;
    // Only slot 0 is ever read or written. The array exists so the Runnable below can capture the
    // container.
    RfProject.ElementContainer[] containers = new RfProject.ElementContainer[2];
    if (inputState.guessing() == 0) {
      // closes the struct once its subtree has been walked
      postAction = new Runnable() {
        @Override
        public void run() {
          if (containers[0] != null) {
            project.endStruct(containers[0]);
          }
        }
      };
    }
    try { // for error handling
      AST root = _t;
      struct = _t == ASTNULL ? null : (AST) _t;
      match(_t, 54);
      _t = _t.getFirstChild();
      // The name node is captured before parseUsing advances _t, because the struct's name text
      // and position come from it.
      pkgLabel = _t == ASTNULL ? null : (AST) _t;
      parseUsing(_t);
      _t = _retTree;
      if (inputState.guessing() == 0) {
        try {
          if (struct != null && pkgLabel != null) {
            LineInfo liStart = lineInfoOf(pkgLabel);
            LineInfo liEnd = lineInfoOf(((EAST) struct).getMeta("endLineInfo"));
            CommentBlock cmntBlock = buildCommentBlock(liStart, 0, true, liStart, true);

            containers[0] = project.beginStructInScope(pkgLabel.getText(),
                StructKind.STRUCT,
                false,
                liStart, liEnd, cmntBlock);
            attachScope(containers[0], struct, pkgLabel);
          }
        }
        catch (Exception ex) {
          handleException(ex);
        }
      }
      {
        if (_t == null) {
          _t = ASTNULL;
        }
        switch (_t.getType()) {
        case 129: {
          match(_t, 129);
          _t = _t.getNextSibling();
          scParentName = _t == ASTNULL ? null : (AST) _t;
          parseUsing(_t);
          _t = _retTree;
          {
            if (_t == null) {
              _t = ASTNULL;
            }
            switch (_t.getType()) {
            case 115: {
              scArgs = parseArgumentList(_t);
              _t = _retTree;
              break;
            }
            case 3:
            case 96: {
              break;
            }
            default: {
              throw getNoViableAltException(_t);
            }
            }
          }
          break;
        }
        case 3:
        case 96: {
          break;
        }
        default: {
          throw getNoViableAltException(_t);
        }
        }
      }
      if (inputState.guessing() == 0) {
        try {
          // As in walkScenario, the super type is set only when a struct was actually opened and a
          // parent clause was present.
          if (containers[0] != null && containers[0].element != null && scParentName != null) {
            RfNamedElement extendsSeItem = SemanticUtils
                .resolveElement(project, RfPackage.GLOBAL, containers[0].element.getParentScope(),
                  scParentName,
                  null,
                  true, true,
                  false,
                  fileIndex, parserPath, fileDef);

            SemanticUtils.setSuperType(project, (IRfClassType) containers[0].element,
                extendsSeItem, joinNameStack(scArgs), scParentName, parserPath);
          }
        }
        catch (Exception ex) {
          handleException(ex);
        }
      }
      {
        if (_t == null) {
          _t = ASTNULL;
        }
        switch (_t.getType()) {
        case 96: {
          parseStatements(_t);
          _t = _retTree;
          break;
        }
        case 3: {
          break;
        }
        default: {
          throw getNoViableAltException(_t);
        }
        }
      }
      _t = root;
      _t = _t.getNextSibling();
    }
    catch (RecognitionException ex) {
      if (inputState.guessing() == 0) {
        reportError(ex);
        if (_t != null) {
          _t = _t.getNextSibling();
        }
      } else {
        throw ex;
      }
    }
    finally {
      if (postAction != null) {
        postAction.run();
      }
    }
    _retTree = _t;
  }

  /**
   * Matches one name node (token 144) and registers it with the project. It is used for labels,
   * parent names and field names alike.
   */
  public final void parseUsing(AST _t)
      throws RecognitionException {

    AST usingDef = null;
    Runnable postAction = null;

    try { // for error handling

      // The node is captured before match advances _t, because registerAst needs the name node
      // itself.
      AST u = _t;
      match(_t, 144);
      _t = _t.getNextSibling();
      if (inputState.guessing() == 0) {
        try {
          project.registerAst(u);
        }
        catch (Exception ex) {
          handleException(ex);
        }
      }

    }
    catch (RecognitionException ex) {
      if (inputState.guessing() == 0) {
        reportError(ex);
        if (_t != null) {
          _t = _t.getNextSibling();
        }
      } else {
        throw ex;
      }
    }
    finally {
      if (postAction != null) {
        postAction.run();
      }
    }
    _retTree = _t;
  }

  /**
   * Walks an argument list (token 115) and renders its attributes as a comma-separated string, for
   * example two attributes become "a, b". An empty list gives "", and while guessing the result is
   * always "".
   */
  public final String parseArgumentList(AST _t)
      throws RecognitionException {
    String r = "";

    Runnable postAction = null;
    StringBuilder argsState = new StringBuilder();

    try { // for error handling

      AST root = _t;
      match(_t, 115);
      _t = _t.getFirstChild();
      {
        for (;;) {
          if (_t == null) {
            _t = ASTNULL;
          }
          if ((_t.getType() == 104)) {
            appendAttribute(_t, argsState);
            _t = _retTree;
            if (inputState.guessing() == 0) {
              try {
                // The separator is appended only when another attribute follows, so there is never
                // a trailing ", ".
                if (_t != null && _t.getType() == 104) {
                  argsState.append(", ");
                }
              }
              catch (Exception ex) {
                handleException(ex);
              }
            }
          } else {
            break;
          }

        }
      }
      _t = root;
      _t = _t.getNextSibling();
      if (inputState.guessing() == 0) {
        try {
          // The text is taken only after the whole list is walked. If an error is reported first,
          // the method returns "".
          r = argsState.toString();
        }
        catch (Exception ex) {
          handleException(ex);
        }
      }
    }
    catch (RecognitionException ex) {
      if (inputState.guessing() == 0) {
        reportError(ex);
        if (_t != null) {
          _t = _t.getNextSibling();
        }
      } else {
        throw ex;
      }
    }
    finally {
      if (postAction != null) {
        postAction.run();
      }
    }
    _retTree = _t;
    return r;
  }

  /**
   * Walks a statement block (token 96). It requires at least one member whose token is in
   * bodyTokens and stops at the first token that is not.
   */
  public final void parseStatements(AST _t)
      throws RecognitionException {

    int nrStmts = 0;
    Runnable postAction = null;

    try { // for error handling

      AST root = _t;
      match(_t, 96);
      _t = _t.getFirstChild();
      {
        do {
          if (_t == null) {
            _t = ASTNULL;
          }
          if ((bodyTokens.member(_t.getType()))) {
            walkMember(_t);
            _t = _retTree;
            nrStmts++;
          } else {
            break;
          }

        }
        while (true);
      }
      // at least one statement is required
      if (nrStmts < 1) {
        // An empty block is rejected, not accepted silently. Outside guessing, the handler below
        // reports it and skips one node.
        throw getNoViableAltException(_t);
      }

      _t = root;
      _t = _t.getNextSibling();
    }
    catch (RecognitionException ex) {
      if (inputState.guessing() == 0) {
        reportError(ex);
        if (_t != null) {
          _t = _t.getNextSibling();
        }
      } else {
        throw ex;
      }
    }
    finally {
      if (postAction != null) {
        postAction.run();
      }
    }
    _retTree = _t;
  }

  /**
   * Walks a field (token 78): its name and an optional initializer introduced by token 121. The
   * model entry is created as an enum item only after the whole subtree is walked.
   */
  public final void parseField(AST _t)
      throws RecognitionException {

    AST mbody = null;
    AST fieldName = null;
    Runnable postAction = null;

    try { // for error handling

      AST root = _t;
      match(_t, 78);
      _t = _t.getFirstChild();
      // The name node is held before parseUsing advances _t, because the enum item takes its text
      // and position from it.
      fieldName = _t == ASTNULL ? null : (AST) _t;
      parseUsing(_t);
      _t = _retTree;
      {
        if (_t == null) {
          _t = ASTNULL;
        }
        switch (_t.getType()) {
        case 121: {
          match(_t, 121);
          _t = _t.getNextSibling();
          parseExpression(_t);
          _t = _retTree;
          break;
        }
        case 3: {
          break;
        }
        default: {
          throw getNoViableAltException(_t);
        }
        }
      }
      _t = root;
      _t = _t.getNextSibling();
      if (inputState.guessing() == 0) {
        try {
          if (fieldName != null) {
            String fName = fieldName.getText();
            LineInfo li = lineInfoOf(fieldName);
            CommentBlock cmntBlock = buildCommentBlock(li, 0, true, li, true);
            // attachScope gets null as its scope node, unlike structs: a field opens no scope of
            // its own.
            attachScope(project.beginEnumItem(fName, li, cmntBlock), null, fieldName);
          }
        }
        catch (Exception ex) {
          handleException(ex);
        }
      }
    }
    catch (RecognitionException ex) {
      if (inputState.guessing() == 0) {
        reportError(ex);
        if (_t != null) {
          _t = _t.getNextSibling();
        }
      } else {
        throw ex;
      }
    }
    finally {
      if (postAction != null) {
        postAction.run();
      }
    }
    _retTree = _t;
  }

  /**
   * Recursive walk over one expression node. It builds nothing in the model and only checks the
   * shape and moves _t past the node.
   */
  public final void parseExpression(AST _t)
      throws RecognitionException {

    Runnable postAction = null;

    try { // for error handling
      {
        if (_t == null) {
          _t = ASTNULL;
        }
        switch (_t.getType()) {
        // Binary node: exactly two operand subtrees. Cases 42, 122, 123 and 131–139 and 143 follow
        // the same pattern.
        case 5: {
          AST root = _t;
          match(_t, 5);
          _t = _t.getFirstChild();
          parseExpression(_t);
          _t = _retTree;
          parseExpression(_t);
          _t = _retTree;
          _t = root;
          _t = _t.getNextSibling();
          break;
        }
        case 21: {
          match(_t, 21);
          _t = _t.getNextSibling();
          break;
        }
        case 27: {
          AST root = _t;
          match(_t, 27);
          _t = _t.getFirstChild();
          parseExpression(_t);
          _t = _retTree;
          // The node's first child is an expression, followed by one or more ranges (token 85 or
          // 88) and an optional trailing token 77.
          int nrRanges = 0;
          {
            do {
              if (_t == null) {
                _t = ASTNULL;
              }
              if (_t.getType() == 85 || _t.getType() == 88) {
                walkRange(_t);
                _t = _retTree;
                nrRanges++;
              } else {
                break;
              }

            }
            while (true);
          }
          // at least one range is required
          if (nrRanges < 1) {
            throw getNoViableAltException(_t);
          }
          {
            if (_t == null) {
              _t = ASTNULL;
            }
            switch (_t.getType()) {
            case 3: {
              break;
            }
            case 77: {
              match(_t, 77);
              _t = _t.getNextSibling();
              break;
            }
            default: {
              throw getNoViableAltException(_t);
            }
            }
          }
          _t = root;
          _t = _t.getNextSibling();
          break;
        }
        case 38: {
          match(_t, 38);
          _t = _t.getNextSibling();
          break;
        }
        case 42: {
          AST root = _t;
          match(_t, 42);
          _t = _t.getFirstChild();
          parseExpression(_t);
          _t = _retTree;
          parseExpression(_t);
          _t = _retTree;
          _t = root;
          _t = _t.getNextSibling();
          break;
        }
        case 60: {
          match(_t, 60);
          _t = _t.getNextSibling();
          break;
        }
        // Zero or more pairs of a token-152 node and an expression. An empty list is accepted
        // here.
        case 66: {
          AST root = _t;
          match(_t, 66);
          _t = _t.getFirstChild();
          {
            do {
              if (_t == null) {
                _t = ASTNULL;
              }
              if ((_t.getType() == 152)) {
                walkOptionalSemicolon(_t);
                _t = _retTree;
                parseExpression(_t);
                _t = _retTree;
              } else {
                break;
              }

            }
            while (true);
          }
          _t = root;
          _t = _t.getNextSibling();
          break;
        }
        case 74:
        case 75: {
          walkExpressionList(_t);
          _t = _retTree;
          break;
        }
        case 82: {
          AST root = _t;
          match(_t, 82);
          _t = _t.getFirstChild();
          parseExpression(_t);
          _t = _retTree;
          _t = root;
          _t = _t.getNextSibling();
          break;
        }
        case 83: {
          AST root = _t;
          match(_t, 83);
          _t = _t.getFirstChild();
          parseExpression(_t);
          _t = _retTree;
          _t = root;
          _t = _t.getNextSibling();
          break;
        }
        case 84: {
          AST root = _t;
          match(_t, 84);
          _t = _t.getFirstChild();
          parseExpression(_t);
          _t = _retTree;
          _t = root;
          _t = _t.getNextSibling();
          break;
        }
        // A bare range may be followed by token 77. The token 3 case and every expression start
        // token are listed so the range can end without it.
        case 85:
        case 88: {
          walkRange(_t);
          _t = _retTree;
          {
            if (_t == null) {
              _t = ASTNULL;
            }
            switch (_t.getType()) {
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
            case 143:
            case 152: {
              break;
            }
            case 77: {
              match(_t, 77);
              _t = _t.getNextSibling();
              break;
            }
            default: {
              throw getNoViableAltException(_t);
            }
            }
          }
          break;
        }
        case 90: {
          walkNameList(_t);
          _t = _retTree;
          break;
        }
        case 122: {
          AST root = _t;
          match(_t, 122);
          _t = _t.getFirstChild();
          parseExpression(_t);
          _t = _retTree;
          parseExpression(_t);
          _t = _retTree;
          _t = root;
          _t = _t.getNextSibling();
          break;
        }
        case 123: {
          AST root = _t;
          match(_t, 123);
          _t = _t.getFirstChild();
          parseExpression(_t);
          _t = _retTree;
          parseExpression(_t);
          _t = _retTree;
          _t = root;
          _t = _t.getNextSibling();
          break;
        }
        // Ternary node: exactly three operand subtrees, walked in order.
        case 130: {
          AST root = _t;
          match(_t, 130);
          _t = _t.getFirstChild();
          parseExpression(_t);
          _t = _retTree;
          parseExpression(_t);
          _t = _retTree;
          parseExpression(_t);
          _t = _retTree;
          _t = root;
          _t = _t.getNextSibling();
          break;
        }
        case 131: {
          AST root = _t;
          match(_t, 131);
          _t = _t.getFirstChild();
          parseExpression(_t);
          _t = _retTree;
          parseExpression(_t);
          _t = _retTree;
          _t = root;
          _t = _t.getNextSibling();
          break;
        }
        case 132: {
          AST root = _t;
          match(_t, 132);
          _t = _t.getFirstChild();
          parseExpression(_t);
          _t = _retTree;
          parseExpression(_t);
          _t = _retTree;
          _t = root;
          _t = _t.getNextSibling();
          break;
        }
        case 133: {
          AST root = _t;
          match(_t, 133);
          _t = _t.getFirstChild();
          parseExpression(_t);
          _t = _retTree;
          parseExpression(_t);
          _t = _retTree;
          _t = root;
          _t = _t.getNextSibling();
          break;
        }
        case 134: {
          AST root = _t;
          match(_t, 134);
          _t = _t.getFirstChild();
          parseExpression(_t);
          _t = _retTree;
          parseExpression(_t);
          _t = _retTree;
          _t = root;
          _t = _t.getNextSibling();
          break;
        }
        case 135: {
          AST root = _t;
          match(_t, 135);
          _t = _t.getFirstChild();
          parseExpression(_t);
          _t = _retTree;
          parseExpression(_t);
          _t = _retTree;
          _t = root;
          _t = _t.getNextSibling();
          break;
        }
        case 136: {
          AST root = _t;
          match(_t, 136);
          _t = _t.getFirstChild();
          parseExpression(_t);
          _t = _retTree;
          parseExpression(_t);
          _t = _retTree;
          _t = root;
          _t = _t.getNextSibling();
          break;
        }
        case 137: {
          AST root = _t;
          match(_t, 137);
          _t = _t.getFirstChild();
          parseExpression(_t);
          _t = _retTree;
          parseExpression(_t);
          _t = _retTree;
          _t = root;
          _t = _t.getNextSibling();
          break;
        }
        case 138: {
          AST root = _t;
          match(_t, 138);
          _t = _t.getFirstChild();
          parseExpression(_t);
          _t = _retTree;
          parseExpression(_t);
          _t = _retTree;
          _t = root;
          _t = _t.getNextSibling();
          break;
        }
        case 139: {
          AST root = _t;
          match(_t, 139);
          _t = _t.getFirstChild();
          parseExpression(_t);
          _t = _retTree;
          parseExpression(_t);
          _t = _retTree;
          _t = root;
          _t = _t.getNextSibling();
          break;
        }
        case 143: {
          AST root = _t;
          match(_t, 143);
          _t = _t.getFirstChild();
          parseExpression(_t);
          _t = _retTree;
          parseExpression(_t);
          _t = _retTree;
          _t = root;
          _t = _t.getNextSibling();
          break;
        }
        case 152: {
          walkOptionalSemicolon(_t);
          _t = _retTree;
          break;
        }
        default: {
          throw getNoViableAltException(_t);
        }
        }
      }
    }
    catch (RecognitionException ex) {
      if (inputState.guessing() == 0) {
        reportError(ex);
        if (_t != null) {
          _t = _t.getNextSibling();
        }
      } else {
        throw ex;
      }
    }
    finally {
      if (postAction != null) {
        postAction.run();
      }
    }
    _retTree = _t;
  }

}

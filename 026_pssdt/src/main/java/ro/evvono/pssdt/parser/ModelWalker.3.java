package ro.evvono.pssdt.parser;

import antlr.RecognitionException;
import antlr.TreeParser;
import antlr.collections.AST;
import antlr.collections.impl.BitSet;
import java.util.ArrayList;
import java.util.List;
import ro.evvono.dvt.model.reflection.LineInfo;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.pssdt.model.reflection.RfField;
import ro.evvono.pssdt.model.reflection.RfMethod;
import ro.evvono.pssdt.model.reflection.RfNamedElement;
import ro.evvono.pssdt.model.reflection.RfStruct;
import ro.evvono.pssdt.model.reflection.elaboration.Expression;
import ro.evvono.pssdt.model.reflection.elaboration.util.RfFieldWrapper;
import ro.evvono.pssdt.model.reflection.elaboration.util.Utils;
import ro.evvono.pssdt.model.reflection.semantic.SemanticUtils;

public class ModelWalker extends TreeParser implements ModelWalkerTokenTypes {

  private ParserPath parserPath;

  /** Used in compile_ifs */
  private boolean isCompile;

  public static final BitSet _tokenSet_3 = new BitSet(mk_tokenSet_3());

  public static final BitSet _tokenSet_4 = new BitSet(mk_tokenSet_4());

  /**
   * Walks a type_identifier subtree (parser must be on ID_REF node) and returns a reference to the RfElement it represents (or null)
   */
  public final RfNamedElement type_identifier(AST _t)
      throws RecognitionException {

    RfNamedElement result = null;

    Runnable finalRunnable = null;

    AST startingAst = null;

    AST treeRoot = _t;

    try {      // for error handling
      startingAst = _t == ASTNULL ? null : _t;

      match(_t,201);
      _t = _t.getFirstChild();
      if (_t==null) _t=ASTNULL;
      switch ( _t.getType()) {
        // Element tokens are not consumed here; type_identifier_elem matches them.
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
        case 229:
        {
          // An optional leading 229 token is consumed before the first element; further elements
          // must each be preceded by 229.
          match(_t,229);
          _t = _t.getNextSibling();
          break;
        }
        default:
        {
          throw getNoViableAltException(_t);
        }
      }
      type_identifier_elem(_t);
      _t = _retTree;
      {
        _loop371:
        do {
          if (_t==null) _t=ASTNULL;
          if ((_t.getType()==229)) {
            match(_t,229);
            _t = _t.getNextSibling();
            type_identifier_elem(_t);
            _t = _retTree;
          } else {
            break _loop371;
          }

        } while (true);
      }
      // Rewinding to the root and stepping to its sibling makes the caller resume after the whole
      // subtree, however far the children were walked.
      _t = treeRoot;
      _t = _t.getNextSibling();
      if ( inputState.guessing()==0 ) {
        try {
          // The resolved element is looked up by the root node captured before matching, then
          // unwrapped. It stays null while guessing or when the lookup throws.
          result = SemanticUtils.unwrap(getTransientResult(RfNamedElement.class, startingAst), true, false);
        }catch (Exception ex) {
          // Exceptions from semantic actions are handed to userExceptionHandler so they do not
          // abort the walk.
          userExceptionHandler(ex);
        }
      }
    }
    catch (RecognitionException ex) {
      // Outside guessing a mismatch is reported and the walk skips to the next sibling. During
      // guessing it is rethrown so the predicate fails.
      if (inputState.guessing()==0) {
        reportError(ex);
        if (_t!=null) {_t = _t.getNextSibling();}
      } else {
        throw ex;
      }
    }
    finally {
      if (finalRunnable != null) {
        finalRunnable.run();
      }
    }
    _retTree = _t;
    return result;
  }


  public final void enum_item(AST _t) throws RecognitionException {

    Runnable finalRunnable = null;

    try {      // for error handling
      AST treeRoot = _t;
      match(_t,151);
      _t = _t.getFirstChild();
      identifier(_t);
      _t = _retTree;
      if (_t==null) _t=ASTNULL;
      switch ( _t.getType()) {
        // With no value child, only the identifier is walked.
        case 3:
        {
          break;
        }
        case 236:
        {
          enum_item_value(_t);
          _t = _retTree;
          break;
        }
        default:
        {
          throw getNoViableAltException(_t);
        }
      }
      _t = treeRoot;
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
    finally {
      if (finalRunnable != null) {
        finalRunnable.run();
      }
    }
    _retTree = _t;
  }

  public final Expression.Hid component_path(AST _t) throws RecognitionException {
    Expression.Hid result = null;

    Runnable finalRunnable = null;

    List<Expression.Id> ids= new ArrayList<Expression.Id>();

    // result is built only while compiling; otherwise this method returns null. The Hid is given
    // the ids list before the loop fills it.
    if(isCompile){
      LineInfo lineInfo = getLineInfo(_t);
      result= new Expression.Hid(ids, lineInfo.line, parserPath);
    }

    try {      // for error handling
      AST treeRoot = _t;
      match(_t,199);
      _t = _t.getFirstChild();
      {
        _loop177:
        do {
          if (_t==null) _t=ASTNULL;
          // Path elements are read as long as the next child's type is in _tokenSet_3.
          if ((_tokenSet_3.member(_t.getType()))) {
            component_path_id_elem(_t,ids);
            _t = _retTree;
          } else {
            break _loop177;
          }

        } while (true);
      }
      if (_t==null) _t=ASTNULL;
      switch ( _t.getType()) {
        case 256:
        {
          match(_t,256);
          _t = _t.getNextSibling();
          if ( inputState.guessing()==0 ) {
            try{
              // A trailing 256 child adds the ANY_FIELD id, placed after all path elements.
              if(isCompile)
                ids.add(new Expression.Id(RfField.ANY_FIELD));
            }catch(Exception ex){
              userExceptionHandler(ex);
            }
          }
          break;
        }
        case 3:
        {
          break;
        }
        default:
        {
          throw getNoViableAltException(_t);
        }
      }
      _t = treeRoot;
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
    finally {
      if (finalRunnable != null) {
        finalRunnable.run();
      }
    }
    _retTree = _t;
    return result;
  }

  public final void component_path_id_elem(AST _t,
                                           List<Expression.Id> ids) throws RecognitionException {

    Runnable finalRunnable = null;

    RfNamedElement rfNamedElement=null;
    Expression select=null;

    try {      // for error handling
      rfNamedElement = identifier(_t);
      _t = _retTree;
      if ( inputState.guessing()==0 ) {
        try{
          if(isCompile){
            if(rfNamedElement instanceof RfField)
              ids.add(new Expression.Id((RfField)rfNamedElement, select));
            else if(rfNamedElement instanceof RfStruct){
              // a struct in a path is wrapped so it can be used as a field
              RfField rfField= new RfFieldWrapper(rfNamedElement);
              ids.add(new Expression.Id(rfField, select));
            }
          }
        }catch(Exception ex){
          userExceptionHandler(ex);
        }
      }
      {
        _loop181:
        do {
          if (_t==null) _t=ASTNULL;
          if ((_t.getType()==206)) {
            select=select_list_item_cd(_t);
            _t = _retTree;
            if ( inputState.guessing()==0 ) {
              try{
                if(isCompile){
                  Expression.Id last=Utils.last(ids);
                  // A select attaches to the last id unless that id already has one or is an
                  // iterator field. Then it becomes a new id with a null field, so a[1][2] yields
                  // two ids.
                  if(last.hasSelect() || (last.getRfField() instanceof RfField.RfIteratorField))
                    ids.add(new Expression.Id(null, select));
                  else
                    last.setSelect(select);
                }
              }catch(Exception ex){
                userExceptionHandler(ex);
              }
            }
          } else {
            break _loop181;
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
    finally {
      if (finalRunnable != null) {
        finalRunnable.run();
      }
    }
    _retTree = _t;
  }

  public final Expression select_list_item_cd(AST _t) throws RecognitionException {
    Expression result=null;

    Runnable finalRunnable = null;

    try {      // for error handling
      AST treeRoot = _t;
      match(_t,206);
      _t = _t.getFirstChild();
      result=expression_cd(_t);
      _t = _retTree;
      _t = treeRoot;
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
    finally {
      if (finalRunnable != null) {
        finalRunnable.run();
      }
    }
    _retTree = _t;
    return result;
  }

  public final void type_identifier_elem(AST _t) throws RecognitionException {

    Runnable finalRunnable = null;

    try {      // for error handling
      identifier(_t);
      _t = _retTree;
      if (_t==null) _t=ASTNULL;
      switch ( _t.getType()) {
        // Type 3 is the ANTLR 2 type of ASTNULL, used once the children run out. Here it and 229
        // mean no template parameter list follows.
        case 3:
        case 229:
        {
          break;
        }
        case 215:
        {
          // The element is a run of siblings, not a subtree, so _retTree is left at the node after
          // it rather than rewound to a root.
          template_param_value_list(_t);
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
    finally {
      if (finalRunnable != null) {
        finalRunnable.run();
      }
    }
    _retTree = _t;
  }

  public final RfMethod  symbol_id(AST _t) throws RecognitionException {

    RfMethod result= null;

    Runnable finalRunnable = null;

    AST startingAst= null;

    try {      // for error handling
      startingAst = _t == ASTNULL ? null : _t;

      identifier(_t);
      _t = _retTree;
      if ( inputState.guessing()==0 ) {
        try {
          // The method is looked up by the identifier's first node. It stays null while guessing.
          result =  getTransientResult(RfMethod.class, startingAst);
        }catch (Exception ex) {
          userExceptionHandler(ex);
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
      if (finalRunnable != null) {
        finalRunnable.run();
      }
    }
    _retTree = _t;
    return result;
  }

  public final void package_body_compile_if(AST _t) throws RecognitionException {

    Runnable finalRunnable = null;
    AST startingAst= null;

    RfNamedElement transientResult = null;

    boolean prevIsCompile= isCompile;

    if ( inputState.guessing()==0 ) {
      // restore the enclosing compile state once this branch is walked
      finalRunnable = () -> isCompile = prevIsCompile;
    }

    try {      // for error handling
      AST treeRoot = _t;
      startingAst = _t == ASTNULL ? null : _t;

      match(_t,119);
      _t = _t.getFirstChild();
      if ( inputState.guessing()==0 ) {
        try{
          // Inside a non-compiled region isCompile stays false, so every nested item is skipped
          // whatever its condition says. startingAst is null when the walker sits on ASTNULL, and
          // no lookup is made then.
          if(isCompile && startingAst!=null){
            transientResult = getTransientResult(RfNamedElement.class, startingAst);
            isCompile= transientResult==SemanticUtils.IF_BRANCH_ACTIVE;
          }
        }catch(Exception ex){
          userExceptionHandler(ex);
        }
      }
      expression(_t);
      _t = _retTree;
      {
        _loop111:
        do {
          if (_t==null) _t=ASTNULL;
          if ((_tokenSet_4.member(_t.getType()))) {
            package_body_item(_t);
            _t = _retTree;
          } else {
            break _loop111;
          }

        } while (true);
      }
      if (_t==null) _t=ASTNULL;
      switch ( _t.getType()) {
        case 3:
        {
          break;
        }
        case 31:
        {
          match(_t,31);
          _t = _t.getNextSibling();
          if ( inputState.guessing()==0 ) {
            try{
              // The else branch is checked against the enclosing state, not the if-branch result.
              // If the enclosing region was not compiled, isCompile stays false here too.
              if(prevIsCompile)
                isCompile= transientResult==SemanticUtils.ELSE_BRANCH_ACTIVE;
            }catch(Exception ex){
              userExceptionHandler(ex);
            }
          }
          {
            _loop113:
            do {
              if (_t==null) _t=ASTNULL;
              if ((_tokenSet_4.member(_t.getType()))) {
                package_body_item(_t);
                _t = _retTree;
              } else {
                break _loop113;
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
      _t = treeRoot;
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
    finally {
      if (finalRunnable != null) {
        finalRunnable.run();
      }
    }
    _retTree = _t;
  }

}

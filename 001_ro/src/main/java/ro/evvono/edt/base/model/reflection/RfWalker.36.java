package ro.evvono.edt.base.model.reflection;

import antlr.RecognitionException;
import antlr.TreeParser;
import antlr.collections.AST;
import antlr.collections.impl.BitSet;

/**
 * Tree walker over an ANTLR 2 AST. Each rule method consumes one node, or one node with its
 * subtree, starting at _t, and leaves the next sibling to visit in _retTree. Callers must read
 * _retTree right after each call, because every rule overwrites it.
 */
public class RfWalker extends TreeParser       implements RfWalkerTokenTypes
 {

  private boolean enabled = false;

  private static final String CURRENT_ITEM_VARIABLE_DOC = "Variable referring to the current item.";

  // ////////////////////////////////////////////////////////////////////////////
  // - - - literal_expr - - -
  // ////////////////////////////////////////////////////////////////////////////
  public final void literal_expr(AST _t) throws RecognitionException {

    // The incoming node is captured with ASTNULL mapped to null. Nothing in this method reads it
    // afterwards.
    AST literal_expr_AST_in = (_t == ASTNULL) ? null : (AST) _t;
    Runnable subTreeParsedCallback = null;

    try {      // for error handling
      // ANTLR uses the ASTNULL sentinel in place of null so that getType() can be called at the
      // end of a sibling list. An exhausted list then falls into the default branch instead of
      // throwing NullPointerException.
      if (_t==null) _t=ASTNULL;
      // This accepts exactly one leaf node whose type lies in 294..317, excluding 298. Any other
      // type, including ASTNULL at the end of a list, raises NoViableAlt. Adding a literal kind
      // means adding a case here.
      switch ( _t.getType()) {
      case 294: {
        match(_t,294);
        _t = _t.getNextSibling();
        break;
      }
      case 295: {
        match(_t,295);
        _t = _t.getNextSibling();
        break;
      }
      case 296: {
        match(_t,296);
        _t = _t.getNextSibling();
        break;
      }
      case 297: {
        match(_t,297);
        _t = _t.getNextSibling();
        break;
      }
      case 299: {
        match(_t,299);
        _t = _t.getNextSibling();
        break;
      }
      case 300: {
        match(_t,300);
        _t = _t.getNextSibling();
        break;
      }
      case 301: {
        match(_t,301);
        _t = _t.getNextSibling();
        break;
      }
      case 302: {
        match(_t,302);
        _t = _t.getNextSibling();
        break;
      }
      case 303: {
        match(_t,303);
        _t = _t.getNextSibling();
        break;
      }
      case 304: {
        match(_t,304);
        _t = _t.getNextSibling();
        break;
      }
      case 305: {
        match(_t,305);
        _t = _t.getNextSibling();
        break;
      }
      case 306: {
        match(_t,306);
        _t = _t.getNextSibling();
        break;
      }
      case 307: {
        match(_t,307);
        _t = _t.getNextSibling();
        break;
      }
      case 308: {
        match(_t,308);
        _t = _t.getNextSibling();
        break;
      }
      case 309: {
        match(_t,309);
        _t = _t.getNextSibling();
        break;
      }
      case 310: {
        match(_t,310);
        _t = _t.getNextSibling();
        break;
      }
      case 311: {
        match(_t,311);
        _t = _t.getNextSibling();
        break;
      }
      case 312: {
        match(_t,312);
        _t = _t.getNextSibling();
        break;
      }
      case 313: {
        match(_t,313);
        _t = _t.getNextSibling();
        break;
      }
      case 314: {
        match(_t,314);
        _t = _t.getNextSibling();
        break;
      }
      case 315: {
        match(_t,315);
        _t = _t.getNextSibling();
        break;
      }
      case 316: {
        match(_t,316);
        _t = _t.getNextSibling();
        break;
      }
      case 317: {
        match(_t,317);
        _t = _t.getNextSibling();
        break;
      }
      default: {
        throw getNoViableAltException(_t);
      }
      }
    }
    catch (RecognitionException ex) {
      // While inputState.guessing() is nonzero a syntactic predicate is being tried, so the
      // exception is rethrown to let the predicate fail and the caller try another alternative.
      // Reporting it here would print errors for alternatives that are simply rejected.
      if( 0 != inputState.guessing() )
        throw ex;
      reportError(ex);
      // Recovery skips the offending node and continues at its sibling, so one bad node does not
      // abort the whole walk. If a failure happens inside a subtree, _t may still point into that
      // subtree, and the walk resumes there.
      if (_t != null) {_t = _t.getNextSibling();}
    }
    finally  {
        // This is the hook for running code once the subtree has been visited. It is always null
        // here, so nothing runs, but because it sits in finally it would also run when recovery
        // happened or when an exception is rethrown during guessing.
        if( null != subTreeParsedCallback ) {
            subTreeParsedCallback.run();
        }
    }
    _retTree = _t;
  }

  // ////////////////////////////////////////////////////////////////////////////
  // - - - deprecated_tick_id - - -
  // ////////////////////////////////////////////////////////////////////////////
  public final void deprecated_tick_id(AST _t) throws RecognitionException {

    AST deprecated_tick_id_AST_in = (_t == ASTNULL) ? null : (AST) _t;
    Runnable subTreeParsedCallback = null;

    try {      // for error handling
      // The root is saved so that, after its children are walked, the walker can return to it and
      // step to its sibling. Every tree-shaped rule below follows this same save, descend and
      // restore pattern.
      AST __t2849 = _t;
      match(_t,318);
      _t = _t.getFirstChild();
      {
      // The counter turns the loop into a one-or-more repetition. Zero type-293 children is an
      // error, while any later non-293 node ends the list.
      int _cnt2848=0;
      _loop2848:
      do {
        if (_t==null) _t=ASTNULL;
        if (_t.getType()==293) {
          identifier(_t);
          _t = _retTree;
        }
        else {
          // With no identifier matched yet this throws, so a 318 node with no children fails.
          // After at least one identifier it is a normal exit. Any remaining non-identifier
          // children are left unchecked, because the walker returns to the saved root.
          if ( _cnt2848>=1 ) { break _loop2848; } else {throw getNoViableAltException(_t);}
        }
        
        _cnt2848++;
      } while (true);
      }
      _t = __t2849;
      _t = _t.getNextSibling();
    }
    catch (RecognitionException ex) {
      if( 0 != inputState.guessing() )
        throw ex;
      reportError(ex);
      if (_t != null) {_t = _t.getNextSibling();}
    }
    finally  {
        if( null != subTreeParsedCallback ) {
            subTreeParsedCallback.run();
        }
    }
    _retTree = _t;
  }

  // ////////////////////////////////////////////////////////////////////////////
  // - - - as_computed_replacement_term - - -
  // ////////////////////////////////////////////////////////////////////////////
  public final void as_computed_replacement_term(AST _t) throws RecognitionException {

    AST as_computed_replacement_term_AST_in = (_t == ASTNULL) ? null : (AST) _t;
    Runnable subTreeParsedCallback = null;

    try {      // for error handling
      // A single leaf of type 369 with no children. The whole subtree is skipped by moving to the
      // next sibling.
      match(_t,369);
      _t = _t.getNextSibling();
    }
    catch (RecognitionException ex) {
      if( 0 != inputState.guessing() )
        throw ex;
      reportError(ex);
      if (_t != null) {_t = _t.getNextSibling();}
    }
    finally  {
        if( null != subTreeParsedCallback ) {
            subTreeParsedCallback.run();
        }
    }
    _retTree = _t;
  }

  // ////////////////////////////////////////////////////////////////////////////
  // - - - paren_expr - - -
  // ////////////////////////////////////////////////////////////////////////////
  public final void paren_expr(AST _t) throws RecognitionException {

    AST paren_expr_AST_in = (_t == ASTNULL) ? null : (AST) _t;
    Runnable subTreeParsedCallback = null;

    try {      // for error handling
      AST __t2867 = _t;
      match(_t,222);
      _t = _t.getFirstChild();
      // Exactly one expr child, the parenthesized expression.
      expr(_t);
      _t = _retTree;
      _t = __t2867;
      _t = _t.getNextSibling();
    }
    catch (RecognitionException ex) {
      if( 0 != inputState.guessing() )
        throw ex;
      reportError(ex);
      if (_t != null) {_t = _t.getNextSibling();}
    }
    finally  {
        if( null != subTreeParsedCallback ) {
            subTreeParsedCallback.run();
        }
    }
    _retTree = _t;
  }

  // ////////////////////////////////////////////////////////////////////////////
  // - - - list_index_expr - - -
  // ////////////////////////////////////////////////////////////////////////////
  public final void list_index_expr(AST _t) throws RecognitionException {

    AST list_index_expr_AST_in = (_t == ASTNULL) ? null : (AST) _t;
    Runnable subTreeParsedCallback = null;

    try {      // for error handling
      AST __t2859 = _t;
      match(_t,243);
      _t = _t.getFirstChild();
      // There are two expr children in order. The first is the list and the second is the index.
      expr(_t);
      _t = _retTree;
      expr(_t);
      _t = _retTree;
      _t = __t2859;
      _t = _t.getNextSibling();
    }
    catch (RecognitionException ex) {
      if( 0 != inputState.guessing() )
        throw ex;
      reportError(ex);
      if (_t != null) {_t = _t.getNextSibling();}
    }
    finally  {
        if( null != subTreeParsedCallback ) {
            subTreeParsedCallback.run();
        }
    }
    _retTree = _t;
  }

  // ////////////////////////////////////////////////////////////////////////////
  // - - - list_range_expr - - -
  // ////////////////////////////////////////////////////////////////////////////
  public final void list_range_expr(AST _t) throws RecognitionException {

    AST list_range_expr_AST_in = (_t == ASTNULL) ? null : (AST) _t;
    Runnable subTreeParsedCallback = null;

    try {      // for error handling
      AST __t2861 = _t;
      match(_t,244);
      _t = _t.getFirstChild();
      // The expr child is the list and the range child gives the bounds.
      expr(_t);
      _t = _retTree;
      range(_t);
      _t = _retTree;
      _t = __t2861;
      _t = _t.getNextSibling();
    }
    catch (RecognitionException ex) {
      if( 0 != inputState.guessing() )
        throw ex;
      reportError(ex);
      if (_t != null) {_t = _t.getNextSibling();}
    }
    finally  {
        if( null != subTreeParsedCallback ) {
            subTreeParsedCallback.run();
        }
    }
    _retTree = _t;
  }

  // ////////////////////////////////////////////////////////////////////////////
  // - - - bit_concat_expr - - -
  // ////////////////////////////////////////////////////////////////////////////
  public final void bit_concat_expr(AST _t) throws RecognitionException {

    AST bit_concat_expr_AST_in = (_t == ASTNULL) ? null : (AST) _t;
    Runnable subTreeParsedCallback = null;

    try {      // for error handling
      AST __t2871 = _t;
      match(_t,251);
      _t = _t.getFirstChild();
      {
      _loop2873:
      do {
        if (_t==null) _t=ASTNULL;
        if ((_tokenSet_5.member(_t.getType()))) {
          expr(_t);
          _t = _retTree;
        }
        else {
          break _loop2873;
        }
      } while (true);
      }
      _t = __t2871;
      _t = _t.getNextSibling();
    }
    catch (RecognitionException ex) {
      if( 0 != inputState.guessing() )
        throw ex;
      reportError(ex);
      if (_t != null) {_t = _t.getNextSibling();}
    }
    finally  {
        if( null != subTreeParsedCallback ) {
            subTreeParsedCallback.run();
        }
    }
    _retTree = _t;
  }

  // ////////////////////////////////////////////////////////////////////////////
  // - - - range_expr - - -
  // ////////////////////////////////////////////////////////////////////////////
  public final void range_expr(AST _t) throws RecognitionException {

    AST range_expr_AST_in = (_t == ASTNULL) ? null : (AST) _t;
    Runnable subTreeParsedCallback = null;

    try {      // for error handling
      AST __t2878 = _t;
      match(_t,252);
      _t = _t.getFirstChild();
      {
      int _cnt2880=0;
      // This is one-or-more range_element children, each recognized by _tokenSet_11. A 252 node
      // with no such child throws NoViableAlt.
      _loop2880:
      do {
        if (_t==null) _t=ASTNULL;
        if ((_tokenSet_11.member(_t.getType()))) {
          range_element(_t);
          _t = _retTree;
        }
        else {
          if ( _cnt2880>=1 ) { break _loop2880; } else {throw getNoViableAltException(_t);}
        }
        
        _cnt2880++;
      } while (true);
      }
      // After the elements comes an optional sdl_range_units child of type 496. Type 3 is ANTLR's
      // end-of-file type, which an ASTNULL sentinel reports, so case 3 means there are no more
      // children. Any other trailing child is an error.
      if (_t==null) _t=ASTNULL;
      switch ( _t.getType()) {
      case 3:
      {
        break;
      }
      case 496: {
        sdl_range_units(_t);
        _t = _retTree;
        break;
      }
      default: {
        throw getNoViableAltException(_t);
      }
      }
      _t = __t2878;
      _t = _t.getNextSibling();
    }
    catch (RecognitionException ex) {
      if( 0 != inputState.guessing() )
        throw ex;
      reportError(ex);
      if (_t != null) {_t = _t.getNextSibling();}
    }
    finally  {
        if( null != subTreeParsedCallback ) {
            subTreeParsedCallback.run();
        }
    }
    _retTree = _t;
  }

  // ////////////////////////////////////////////////////////////////////////////
  // - - - evaluate_expr - - -
  // ////////////////////////////////////////////////////////////////////////////
  public final void evaluate_expr(AST _t) throws RecognitionException {

    AST evaluate_expr_AST_in = (_t == ASTNULL) ? null : (AST) _t;
    Runnable subTreeParsedCallback = null;

    try {      // for error handling
      AST __t2884 = _t;
      match(_t,260);
      _t = _t.getFirstChild();
      type(_t);
      _t = _retTree;
      if (_t==null) _t=ASTNULL;
      // The identifier after the type is optional. Type 100 is taken as the start of action_block
      // and matches nothing here, so the following action_block call sees that same node.
      switch ( _t.getType()) {
      case 293:
      {
        identifier(_t);
        _t = _retTree;
        break;
      }
      case 100:
      {
        break;
      }
      default: {
        throw getNoViableAltException(_t);
      }
      }
      action_block(_t);
      _t = _retTree;
      _t = __t2884;
      _t = _t.getNextSibling();
    }
    catch (RecognitionException ex) {
      if( 0 != inputState.guessing() )
        throw ex;
      reportError(ex);
      if (_t != null) {_t = _t.getNextSibling();}
    }
    finally  {
        if( null != subTreeParsedCallback ) {
            subTreeParsedCallback.run();
        }
    }
    _retTree = _t;
  }

  // ////////////////////////////////////////////////////////////////////////////
  // - - - now_expr - - -
  // ////////////////////////////////////////////////////////////////////////////
  public final void now_expr(AST _t) throws RecognitionException {

    AST now_expr_AST_in = (_t == ASTNULL) ? null : (AST) _t;
    Runnable subTreeParsedCallback = null;

    try {      // for error handling
      AST __t2889 = _t;
      // Exactly one event child.
      match(_t,259);
      _t = _t.getFirstChild();
      event(_t);
      _t = _retTree;
      _t = __t2889;
      _t = _t.getNextSibling();
    }
    catch (RecognitionException ex) {
      if( 0 != inputState.guessing() )
        throw ex;
      reportError(ex);
      if (_t != null) {_t = _t.getNextSibling();}
    }
    finally  {
        if( null != subTreeParsedCallback ) {
            subTreeParsedCallback.run();
        }
    }
    _retTree = _t;
  }

  // ////////////////////////////////////////////////////////////////////////////
  // - - - gen_before_expr - - -
  // ////////////////////////////////////////////////////////////////////////////
  public final void gen_before_expr(AST _t) throws RecognitionException {

    AST gen_before_expr_AST_in = (_t == ASTNULL) ? null : (AST) _t;
    Runnable subTreeParsedCallback = null;

    try {      // for error handling
      AST __t2893 = _t;
      // There are two expr_list children in order. Neither may be missing, because both calls
      // consume a node.
      match(_t,268);
      _t = _t.getFirstChild();
      expr_list(_t);
      _t = _retTree;
      expr_list(_t);
      _t = _retTree;
      _t = __t2893;
      _t = _t.getNextSibling();
    }
    catch (RecognitionException ex) {
      if( 0 != inputState.guessing() )
        throw ex;
      reportError(ex);
      if (_t != null) {_t = _t.getNextSibling();}
    }
    finally  {
        if( null != subTreeParsedCallback ) {
            subTreeParsedCallback.run();
        }
    }
    _retTree = _t;
  }

  // ////////////////////////////////////////////////////////////////////////////
  // - - - select_expr - - -
  // ////////////////////////////////////////////////////////////////////////////
  public final void select_expr(AST _t) throws RecognitionException {

    AST select_expr_AST_in = (_t == ASTNULL) ? null : (AST) _t;
    Runnable subTreeParsedCallback = null;

    try {      // for error handling
      AST __t2897 = _t;
      // Exactly one selection_list child.
      match(_t,269);
      _t = _t.getFirstChild();
      selection_list(_t);
      _t = _retTree;
      _t = __t2897;
      _t = _t.getNextSibling();
    }
    catch (RecognitionException ex) {
      if( 0 != inputState.guessing() )
        throw ex;
      reportError(ex);
      if (_t != null) {_t = _t.getNextSibling();}
    }
    finally  {
        if( null != subTreeParsedCallback ) {
            subTreeParsedCallback.run();
        }
    }
    _retTree = _t;
  }

  // ////////////////////////////////////////////////////////////////////////////
  // - - - soft_expr - - -
  // ////////////////////////////////////////////////////////////////////////////
  public final void soft_expr(AST _t) throws RecognitionException {

    AST soft_expr_AST_in = (_t == ASTNULL) ? null : (AST) _t;
    Runnable subTreeParsedCallback = null;

    try {      // for error handling
      AST __t2915 = _t;
      // Exactly one expr child.
      match(_t,277);
      _t = _t.getFirstChild();
      expr(_t);
      _t = _retTree;
      _t = __t2915;
      _t = _t.getNextSibling();
    }
    catch (RecognitionException ex) {
      if( 0 != inputState.guessing() )
        throw ex;
      reportError(ex);
      if (_t != null) {_t = _t.getNextSibling();}
    }
    finally  {
        if( null != subTreeParsedCallback ) {
            subTreeParsedCallback.run();
        }
    }
    _retTree = _t;
  }

  // ////////////////////////////////////////////////////////////////////////////
  // - - - all_of_expr - - -
  // ////////////////////////////////////////////////////////////////////////////
  public final void all_of_expr(AST _t) throws RecognitionException {

    AST all_of_expr_AST_in = (_t == ASTNULL) ? null : (AST) _t;
    Runnable subTreeParsedCallback = null;

    try {      // for error handling
      AST __t2924 = _t;
      // Exactly one expr_list child.
      match(_t,278);
      _t = _t.getFirstChild();
      expr_list(_t);
      _t = _retTree;
      _t = __t2924;
      _t = _t.getNextSibling();
    }
    catch (RecognitionException ex) {
      if( 0 != inputState.guessing() )
        throw ex;
      reportError(ex);
      if (_t != null) {_t = _t.getNextSibling();}
    }
    finally  {
        if( null != subTreeParsedCallback ) {
            subTreeParsedCallback.run();
        }
    }
    _retTree = _t;
  }

  // ////////////////////////////////////////////////////////////////////////////
  // - - - time_unit_expr - - -
  // ////////////////////////////////////////////////////////////////////////////
  public final void time_unit_expr(AST _t) throws RecognitionException {

    AST time_unit_expr_AST_in = (_t == ASTNULL) ? null : (AST) _t;
    Runnable subTreeParsedCallback = null;

    try {      // for error handling
      if (_t==null) _t=ASTNULL;
      // The eight node types 279..286 share one shape: a root with a single expr child. They
      // differ only by node type, and any other type throws.
      switch ( _t.getType()) {
      case 279:
      {
        AST __t2926 = _t;
        match(_t,279);
        _t = _t.getFirstChild();
        expr(_t);
        _t = _retTree;
        _t = __t2926;
        _t = _t.getNextSibling();
        break;
      }
      case 280:
      {
        AST __t2927 = _t;
        match(_t,280);
        _t = _t.getFirstChild();
        expr(_t);
        _t = _retTree;
        _t = __t2927;
        _t = _t.getNextSibling();
        break;
      }
      case 281:
      {
        AST __t2928 = _t;
        match(_t,281);
        _t = _t.getFirstChild();
        expr(_t);
        _t = _retTree;
        _t = __t2928;
        _t = _t.getNextSibling();
        break;
      }
      case 282:
      {
        AST __t2929 = _t;
        match(_t,282);
        _t = _t.getFirstChild();
        expr(_t);
        _t = _retTree;
        _t = __t2929;
        _t = _t.getNextSibling();
        break;
      }
      case 283:
      {
        AST __t2930 = _t;
        match(_t,283);
        _t = _t.getFirstChild();
        expr(_t);
        _t = _retTree;
        _t = __t2930;
        _t = _t.getNextSibling();
        break;
      }
      case 284:
      {
        AST __t2931 = _t;
        match(_t,284);
        _t = _t.getFirstChild();
        expr(_t);
        _t = _retTree;
        _t = __t2931;
        _t = _t.getNextSibling();
        break;
      }
      case 285:
      {
        AST __t2932 = _t;
        match(_t,285);
        _t = _t.getFirstChild();
        expr(_t);
        _t = _retTree;
        _t = __t2932;
        _t = _t.getNextSibling();
        break;
      }
      case 286:
      {
        AST __t2933 = _t;
        match(_t,286);
        _t = _t.getFirstChild();
        expr(_t);
        _t = _retTree;
        _t = __t2933;
        _t = _t.getNextSibling();
        break;
      }
      default: {
        throw getNoViableAltException(_t);
      }
      }
    }
    catch (RecognitionException ex) {
      if( 0 != inputState.guessing() )
        throw ex;
      reportError(ex);
      if (_t != null) {_t = _t.getNextSibling();}
    }
    finally  {
        if( null != subTreeParsedCallback ) {
            subTreeParsedCallback.run();
        }
    }
    _retTree = _t;
  }

  // ////////////////////////////////////////////////////////////////////////////
  // - - - match_term_expr - - -
  // ////////////////////////////////////////////////////////////////////////////
  public final void match_term_expr(AST _t) throws RecognitionException {

    AST match_term_expr_AST_in = (_t == ASTNULL) ? null : (AST) _t;
    Runnable subTreeParsedCallback = null;

    try {      // for error handling
      AST __t2937 = _t;
      // The root must hold exactly a single 295 leaf as its first child, which is one of the
      // literal kinds accepted by literal_expr. Further children are not checked.
      match(_t,287);
      _t = _t.getFirstChild();
      match(_t,295);
      _t = _t.getNextSibling();
      _t = __t2937;
      _t = _t.getNextSibling();
    }
    catch (RecognitionException ex) {
      if( 0 != inputState.guessing() )
        throw ex;
      reportError(ex);
      if (_t != null) {_t = _t.getNextSibling();}
    }
    finally  {
        if( null != subTreeParsedCallback ) {
            subTreeParsedCallback.run();
        }
    }
    _retTree = _t;
  }

  // ////////////////////////////////////////////////////////////////////////////
  // - - - from_expr - - -
  // ////////////////////////////////////////////////////////////////////////////
  public final void from_expr(AST _t) throws RecognitionException {

    AST from_expr_AST_in = (_t == ASTNULL) ? null : (AST) _t;
    Runnable subTreeParsedCallback = null;

    try {      // for error handling
      AST __t2940 = _t;
      // The children are a leading expr, then one required clause of type 289 or 290, then an
      // optional clause of type 291. Each clause wraps a single expr.
      match(_t,288);
      _t = _t.getFirstChild();
      expr(_t);
      _t = _retTree;
      if (_t==null) _t=ASTNULL;
      switch ( _t.getType()) {
      case 289:
      {
        AST __t2942 = _t;
        match(_t,289);
        _t = _t.getFirstChild();
        expr(_t);
        _t = _retTree;
        _t = __t2942;
        _t = _t.getNextSibling();
        break;
      }
      case 290:
      {
        AST __t2943 = _t;
        match(_t,290);
        _t = _t.getFirstChild();
        expr(_t);
        _t = _retTree;
        _t = __t2943;
        _t = _t.getNextSibling();
        break;
      }
      default: {
        throw getNoViableAltException(_t);
      }
      }
      // Type 3 here means the sentinel reached the end of the child list, so the 291 clause was
      // absent.
      if (_t==null) _t=ASTNULL;
      switch ( _t.getType()) {
      case 291:
      {
        AST __t2945 = _t;
        match(_t,291);
        _t = _t.getFirstChild();
        expr(_t);
        _t = _retTree;
        _t = __t2945;
        _t = _t.getNextSibling();
        break;
      }
      case 3:
      {
        break;
      }
      default: {
        throw getNoViableAltException(_t);
      }
      }
      _t = __t2940;
      _t = _t.getNextSibling();
    }
    catch (RecognitionException ex) {
      if( 0 != inputState.guessing() )
        throw ex;
      reportError(ex);
      if (_t != null) {_t = _t.getNextSibling();}
    }
    finally  {
        if( null != subTreeParsedCallback ) {
            subTreeParsedCallback.run();
        }
    }
    _retTree = _t;
  }

  // ////////////////////////////////////////////////////////////////////////////
  // - - - first_then_expr - - -
  // ////////////////////////////////////////////////////////////////////////////
  public final void first_then_expr(AST _t) throws RecognitionException {

    AST first_then_expr_AST_in = (_t == ASTNULL) ? null : (AST) _t;
    Runnable subTreeParsedCallback = null;

    try {      // for error handling
      AST __t2952 = _t;
      // The action_block comes first and the expr second, and that order is fixed by the tree.
      match(_t,319);
      _t = _t.getFirstChild();
      action_block(_t);
      _t = _retTree;
      expr(_t);
      _t = _retTree;
      _t = __t2952;
      _t = _t.getNextSibling();
    }
    catch (RecognitionException ex) {
      if( 0 != inputState.guessing() )
        throw ex;
      reportError(ex);
      if (_t != null) {_t = _t.getNextSibling();}
    }
    finally  {
        if( null != subTreeParsedCallback ) {
            subTreeParsedCallback.run();
        }
    }
    _retTree = _t;
  }

  // ////////////////////////////////////////////////////////////////////////////
  // - - - in_table_expr - - -
  // ////////////////////////////////////////////////////////////////////////////
  public final void in_table_expr(AST _t) throws RecognitionException {

    AST in_table_expr_AST_in = (_t == ASTNULL) ? null : (AST) _t;
    Runnable subTreeParsedCallback = null;

    try {      // for error handling
      AST __t2954 = _t;
      match(_t,189);
      _t = _t.getFirstChild();
      // There is an optional 197 marker leaf. Types 185, 186 and 187 are the nodes with which
      // expr_list may begin, so they are left unconsumed for it. Any other leading type throws.
      if (_t==null) _t=ASTNULL;
      switch ( _t.getType()) {
      case 185:
      case 186:
      case 187:
      {
        break;
      }
      case 197:
      {
        match(_t,197);
        _t = _t.getNextSibling();
        break;
      }
      default: {
        throw getNoViableAltException(_t);
      }
      }
      // The expr_list comes first, then in_table_rows, in that fixed order.
      expr_list(_t);
      _t = _retTree;
      in_table_rows(_t);
      _t = _retTree;
      _t = __t2954;
      _t = _t.getNextSibling();
    }
    catch (RecognitionException ex) {
      if( 0 != inputState.guessing() )
        throw ex;
      reportError(ex);
      if (_t != null) {_t = _t.getNextSibling();}
    }
    finally  {
        if( null != subTreeParsedCallback ) {
            subTreeParsedCallback.run();
        }
    }
    _retTree = _t;
  }

  // ////////////////////////////////////////////////////////////////////////////
  // - - - each_starting_from_expr - - -
  // ////////////////////////////////////////////////////////////////////////////
  public final void each_starting_from_expr(AST _t) throws RecognitionException {

    AST each_starting_from_expr_AST_in = (_t == ASTNULL) ? null : (AST) _t;
    Runnable subTreeParsedCallback = null;

    try {      // for error handling
      AST __t2964 = _t;
      // There is a type child followed by an expr child.
      match(_t,320);
      _t = _t.getFirstChild();
      type(_t);
      _t = _retTree;
      expr(_t);
      _t = _retTree;
      _t = __t2964;
      _t = _t.getNextSibling();
    }
    catch (RecognitionException ex) {
      if( 0 != inputState.guessing() )
        throw ex;
      reportError(ex);
      if (_t != null) {_t = _t.getNextSibling();}
    }
    finally  {
        if( null != subTreeParsedCallback ) {
            subTreeParsedCallback.run();
        }
    }
    _retTree = _t;
  }

  // ////////////////////////////////////////////////////////////////////////////
  // - - - type_is_expr - - -
  // ////////////////////////////////////////////////////////////////////////////
  public final void type_is_expr(AST _t) throws RecognitionException {

    AST type_is_expr_AST_in = (_t == ASTNULL) ? null : (AST) _t;
    Runnable subTreeParsedCallback = null;

    try {      // for error handling
      AST __t2966 = _t;
      // There is an identifier child followed by a type child.
      match(_t,321);
      _t = _t.getFirstChild();
      identifier(_t);
      _t = _retTree;
      type(_t);
      _t = _retTree;
      _t = __t2966;
      _t = _t.getNextSibling();
    }
    catch (RecognitionException ex) {
      if( 0 != inputState.guessing() )
        throw ex;
      reportError(ex);
      if (_t != null) {_t = _t.getNextSibling();}
    }
    finally  {
        if( null != subTreeParsedCallback ) {
            subTreeParsedCallback.run();
        }
    }
    _retTree = _t;
  }

  // ////////////////////////////////////////////////////////////////////////////
  // - - - type_list_dim_expr - - -
  // ////////////////////////////////////////////////////////////////////////////
  public final void type_list_dim_expr(AST _t) throws RecognitionException {

    AST type_list_dim_expr_AST_in = (_t == ASTNULL) ? null : (AST) _t;
    Runnable subTreeParsedCallback = null;

    try {      // for error handling
      AST __t2971 = _t;
      // Exactly one type child.
      match(_t,322);
      _t = _t.getFirstChild();
      type(_t);
      _t = _retTree;
      _t = __t2971;
      _t = _t.getNextSibling();
    }
    catch (RecognitionException ex) {
      if( 0 != inputState.guessing() )
        throw ex;
      reportError(ex);
      if (_t != null) {_t = _t.getNextSibling();}
    }
    finally  {
        if( null != subTreeParsedCallback ) {
            subTreeParsedCallback.run();
        }
    }
    _retTree = _t;
  }

  /**
   * These are lookahead sets that the loops above test with member(), indexed by token type.
   * _tokenSet_5 holds the types that can start an expr, and _tokenSet_11 holds the types that can
   * start a range_element.
   */
  public final static BitSet _tokenSet_5 = new BitSet(tokenSet5Bits());

  public final static BitSet _tokenSet_11 = new BitSet(tokenSet11Bits());

  }

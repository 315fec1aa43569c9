package ro.evvono.edt.base.model.reflection;
import antlr.RecognitionException;
import antlr.TreeParser;
import antlr.collections.AST;
import antlr.collections.impl.BitSet;

import java.util.ArrayList;
import java.util.Set;
import java.util.Stack;
import ro.evvono.dvt.model.reflection.LineInfo;
import ro.evvono.etools.eparser.EAST;

/**
 * Provides the walking for the AST and accumulates information about the project entities discovered.
 */
public class RfWalker extends TreeParser implements RfWalkerTokenTypes
{

  /**
   * Names listed here open a scoped action block in regular_method_invocation_expr; any other
   * method name is walked without one.
   */
  private static Set<String> pseudoListMethods = RfMethod.PSEUDO_LIST_METHODS_DECLARING_IT;

  private RfProject project = null;
  private boolean enabled = false;

  static final int MODE_NONE = 0;
  static final int KIND_VALUE = 1;
  private static final String currentItemDescription2 = "Variable referring to the current item.";
  private Stack<String> nameStack = new Stack<>();

  public static final BitSet _tokenSet_5 = new BitSet(tokenSet5Bits());

  public static final BitSet _tokenSet_11 = new BitSet(tokenSet11Words());

  /**
   * Walks an expression list node (187) or a preprocessor ifdef/ifndef form (185/186) and returns
   * the first element's string, or null when the list is empty or recovery ran.
   */
  public final String  expr_list_ext_1(AST _t) throws RecognitionException {
    String result;

    result = null;
    String node_String = null;
    // Built only outside guessing, so a speculative walk never touches the project's action-layer
    // stack from the finally block.
    Runnable finalInvoker = null;
    // A one-element array so the anonymous Runnable can read the depth updated inside the loop; a
    // plain local would have to be effectively final.
    int[] layerDepth = new int[1];
    layerDepth[0] = project.getActionLayerStackSize();
    try{
      if (inputState.guessing()==0) {
        final AST tmpAST = _t;
        finalInvoker = new Runnable() {
          @Override
          public void run() {
            // Runs from finally, even after a RecognitionException, so a block opened deeper than
            // the recorded depth is always closed with the node's "endLineInfo".
            if (tmpAST != null && layerDepth[0] < project.getActionLayerStackSize()) {
              LineInfo endBlockIsA = adjustLineInfo(parseLineInfo(((EAST)tmpAST).getMeta("endLineInfo")));
              project.endActionBlockIsA(endBlockIsA);
            }
          }
        };
      }
      {
        if (_t==null) _t=ASTNULL;
        switch ( _t.getType()) {
          case 187:
          {
            AST parent = _t;
            match(_t,187);
            _t = _t.getFirstChild();
            {
              exprLoop:
              do {
                if (_t==null) _t=ASTNULL;
                if ((_tokenSet_5.member(_t.getType()))) {
                  {
                    if (inputState.guessing()==0) {
                      try {
                        // Re-captured before each element so only a block opened by that element's
                        // walk counts as new and gets closed right after it.
                        layerDepth[0] = project.getActionLayerStackSize();
                      } catch (Exception e) {
                        userExceptionHandler(e);
                      }
                    }
                    AST tmpAST2 = _t == ASTNULL ? null : (AST)_t;
                    node_String = string_or_expr(_t);
                    _t = _retTree;
                    if (inputState.guessing()==0) {
                      try {
                        // Keeps only the first element's text; later elements are walked for their
                        // side effects.
                        if (result == null)
                          result = node_String;
                        // A deeper stack means string_or_expr opened an action block; it is closed
                        // at the element's own line so it does not span the following elements.
                        if (tmpAST2 != null && layerDepth[0] < project.getActionLayerStackSize()) {
                          LineInfo endBlockIsA = lineInfoOf(tmpAST2);
                          project.endActionBlockIsA(endBlockIsA);
                        }
                      } catch (Exception e) {
                        userExceptionHandler(e);
                      }
                    }
                  }
                }
                else {
                  break exprLoop;
                }

              } while (true);
            }
            // Jumps back to the list node and steps to its sibling, so the next rule resumes after
            // the whole subtree however far the loop advanced.
            _t = parent;
            _t = _t.getNextSibling();
            break;
          }
          case 185:
          {
            result=preproc_ifdef_expr_ext_1(_t);
            _t = _retTree;
            break;
          }
          case 186:
          {
            result=preproc_ifndef_expr_ext_1(_t);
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
      // Outside guessing the error is reported and the walk skips one sibling to recover; while
      // guessing it is rethrown so the caller can try another alternative.
      if (inputState.guessing()==0) {
        reportError(ex);
        if (_t!=null) {_t = _t.getNextSibling();}
      } else {
        throw ex;
      }
    } finally {
      if (finalInvoker != null) {
        finalInvoker.run();
      }
    }
    _retTree = _t;
    return result;
  }

  /**
   * Walks a method call node (227); calls named in pseudoListMethods wrap their arguments in an
   * OTHER action block spanning the call's start and end lines.
   */
  public final void regular_method_invocation_expr(AST _t) throws RecognitionException {

    Runnable finalInvoker = null;
    // Set only when startActionBlock returned a layer, so endActionBlock in finally is never
    // called for a block that was not opened.
    boolean[] endBlock = new boolean[1];
    int[] layerDepth = new int[1];
    layerDepth[0] = this.project.getActionLayerStackSize();

    try {
      if (inputState.guessing()==0) {
        final AST tmpAST = _t;
        finalInvoker = new Runnable() {
          @Override
          public void run() {
            if (tmpAST != null && layerDepth[0] < project.getActionLayerStackSize()) {
              LineInfo endBlockIsA = adjustLineInfo(parseLineInfo(((EAST)tmpAST).getMeta("endLineInfo")));
              project.endActionBlockIsA(endBlockIsA);
            }
            // The inner check closes blocks the arguments left open before this call's own block
            // is ended, keeping stack order.
            if (endBlock[0]) {
              project.endActionBlock();
            }
          }
        };
      }

      AST parent = _t;
      AST tmpAST = _t == ASTNULL ? null : (AST)_t;
      match(_t,227);
      _t = _t.getFirstChild();
      AST methodName_AST_in = (_t == ASTNULL) ? null : (AST)_t;
      identifier(_t);
      _t = _retTree;
      if (inputState.guessing()==0) {
        try {
          if (tmpAST != null && methodName_AST_in!=null && pseudoListMethods.contains(methodName_AST_in.getText())){
            LineInfo startBlockIsA = lineInfoOf(tmpAST);
            LineInfo endBlockIsA = adjustLineInfo(parseLineInfo(((EAST)tmpAST).getMeta("endLineInfo")));
            RfActionBlockLayer layer = this.project.startActionBlock(new WrapperActionBlock(startBlockIsA, endBlockIsA, RfActionBlockLayer.ActionKind.OTHER), false);
            endBlock[0] = layer != null;
            // Depth is recorded after the new layer is pushed, so the finally check fires only for
            // layers opened by expr_list, not for this call's own block.
            layerDepth[0] = this.project.getActionLayerStackSize();
            ((EAST)tmpAST).transientScope = layer;
          }
        } catch (Exception e) {
          userExceptionHandler(e);
        }
      }
      expr_list(_t,false);
      _t = _retTree;
      _t = parent;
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
      if (finalInvoker != null) {
        finalInvoker.run();
      }
    }
    _retTree = _t;
  }

  /**
   * Fills a WrapperType from a scalar type node: 326 is a base type plus width unit and size, 327
   * is a base type plus one or more ranges, 35 is an enum item list, and 293 is a plain
   * identifier.
   */
  public final void scalar_type_1(AST _t, WrapperType type) throws RecognitionException {

    Runnable finalInvoker = null;
    Range range;

    try {      // for error handling
      {
        if (_t==null) _t=ASTNULL;
        switch ( _t.getType()) {
          case 326:
          {
            AST parent = _t;
            match(_t,326);
            _t = _t.getFirstChild();
            if (_t==null) _t=ASTNULL;
            switch ( _t.getType()) {
              case 35:
              case 293:
              case 326:
              case 327:
              {
                // Nested scalar forms recurse into the same WrapperType, so inner and outer ranges
                // accumulate in one list.
                scalar_type_1(_t,type);
                _t = _retTree;
                break;
              }
              case 409:
              {
                qualified_type_1(_t,type,1);
                _t = _retTree;
                break;
              }
              default:
              {
                throw getNoViableAltException(_t);
              }
            }
            width_unit(_t);
            _t = _retTree;
            width_size(_t);
            _t = _retTree;
            _t = parent;
            _t = _t.getNextSibling();
            if (inputState.guessing()==0) {
              try
              {
                // baseType 3 is kept once set by a nested walk; any other value becomes 1 after
                // the modifiers are read.
                if(type.baseType != 3)
                  type.baseType = 1;
              }
              catch (Exception e)
              {
                userExceptionHandler(e);
              }
            }
            break;
          }
          case 327:
          {
            AST parent = _t;
            match(_t,327);
            _t = _t.getFirstChild();
            if (_t==null) _t=ASTNULL;
            switch ( _t.getType()) {
              case 35:
              case 293:
              case 326:
              case 327:
              {
                scalar_type_1(_t,type);
                _t = _retTree;
                break;
              }
              case 409:
              {
                qualified_type_1(_t,type,1);
                _t = _retTree;
                break;
              }
              default:
              {
                throw getNoViableAltException(_t);
              }
            }
            {
              // Counts ranges so that a 327 node with no range element fails instead of matching
              // silently.
              int count=0;
              rangeLoop:
              do {
                if (_t==null) _t=ASTNULL;
                if ((_tokenSet_11.member(_t.getType()))) {
                  range=range_element(_t);
                  _t = _retTree;
                  if (inputState.guessing()==0) {
                    try
                    {
                      if (type.ranges==null)
                      {
                        // The list is created lazily, so ranges stays null for types that carry no
                        // range.
                        type.ranges = new ArrayList<>();
                      }
                      type.ranges.add(range);
                    }
                    catch (Exception e)
                    {
                      userExceptionHandler(e);
                    }
                  }
                }
                else {
                  if ( count>=1 ) { break rangeLoop; } else {throw getNoViableAltException(_t);}
                }

                count++;
              } while (true);
            }
            _t = parent;
            _t = _t.getNextSibling();
            if (inputState.guessing()==0) {
              try
              {
                if(type.baseType != 3)
                  type.baseType = 1;
              }
              catch (Exception e)
              {
                userExceptionHandler(e);
              }
            }
            break;
          }
          case 35:
          {
            enum_item_list_1(_t,type);
            _t = _retTree;
            break;
          }
          case 293:
          {
            AST tmpAST = _t == ASTNULL ? null : (AST)_t;
            identifier(_t);
            _t = _retTree;
            if (inputState.guessing()==0) {
              try
              {
                if (tmpAST != null)
                {
                  type.baseName = tmpAST.getText();
                  // For a bare identifier the definition text equals the base name.
                  type.def = tmpAST.getText();
                  type.line = lineInfoOf(tmpAST);
                }
              }
              catch (Exception e)
              {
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
    }
    catch (RecognitionException ex) {
      if (inputState.guessing()==0) {
        reportError(ex);
        if (_t!=null) {_t = _t.getNextSibling();}
      } else {
        throw ex;
      }
    } finally {
      if (finalInvoker != null) {
        finalInvoker.run();
      }
    }
    _retTree = _t;
  }

  /**
   * Walks a struct subtype: sets baseType 2 up front, reads the qualifiers, then the name in
   * identifier, qualified, template or parameterized form, and builds def from the parts.
   */
  public final void struct_subtype_1(AST _t, WrapperType type) throws RecognitionException {

    Runnable finalInvoker = null;
    String qualifier;


    if (inputState.guessing()==0) {
      // Set before the name is walked so nested helpers see the struct kind; it is assigned even
      // if the walk later fails.
      type.baseType = 2;
    }

    try {      // for error handling
      qualifier=struct_qualifier_list_2(_t);
      _t = _retTree;
      {
        if (_t==null) _t=ASTNULL;
        switch ( _t.getType()) {
          case 293:
          {
            AST tmpAST = _t == ASTNULL ? null : (AST)_t;
            identifier(_t);
            _t = _retTree;
            if (inputState.guessing()==0) {
              try
              {
                if (tmpAST != null)
                {
                  type.baseName = tmpAST.getText();
                  type.line = lineInfoOf(tmpAST);
                }
              }
              catch (Exception e)
              {
                userExceptionHandler(e);
              }
            }
            break;
          }
          case 409:
          {
            qualified_type_1(_t,type,2);
            _t = _retTree;
            break;
          }
          case 412:
          {
            template_instance_1(_t,type);
            _t = _retTree;
            break;
          }
          case 410:
          {
            param_type_1(_t,type);
            _t = _retTree;
            break;
          }
          default:
          {
            throw getNoViableAltException(_t);
          }
        }
      }
      if (inputState.guessing()==0) {
        try
        {

          // def is assembled as "qualifier pkg::name"; e.g. qualifier "packed", package "p", name
          // "s" gives "packed p::s". Empty qualifier or package parts are left out.
          if(qualifier!=null && !qualifier.isEmpty()){
            if(type.packageName!=null && !type.packageName.isEmpty())
              type.def = qualifier + " "+type.packageName+"::"+type.baseName;
            else
              type.def = qualifier + " "+type.baseName;
          }else if(type.packageName!=null && !type.packageName.isEmpty())
            type.def = type.packageName+"::"+type.baseName;
          else
            type.def = type.baseName;
        }
        catch (Exception e)
        {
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
      if (finalInvoker != null) {
        finalInvoker.run();
      }
    }
    _retTree = _t;
  }

  /**
   * Walks a port type node; each of 331..337 may start with an optional direction (92..94), then
   * an element type read into a separate portType, and ends by setting a port-specific baseType.
   */
  public final void port_type_1(AST _t, WrapperType type) throws RecognitionException {

    Runnable finalInvoker = null;
    // Default direction, kept when the node has no direction token; type.direction is written only
    // when one is present.
    int direction = 3;
    // A separate holder so the element type's fields do not overwrite the port's own baseType and
    // name; only name, kind and package are copied across.
    WrapperType portType = new WrapperType();

    try {      // for error handling
      {
        if (_t==null) _t=ASTNULL;
        switch ( _t.getType()) {
          case 331:
          {
            AST parent = _t;
            match(_t,331);
            _t = _t.getFirstChild();
            {
              if (_t==null) _t=ASTNULL;
              switch ( _t.getType()) {
                case 92:
                case 93:
                case 94:
                {
                  direction=direction_ext(_t);
                  _t = _retTree;
                  if (inputState.guessing()==0) {
                    try
                    {
                      type.direction = direction;
                    }
                    catch (Exception e)
                    {
                      userExceptionHandler(e);
                    }
                  }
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
                case 418:
                {
                  // These tokens start an element type with no direction, so nothing is consumed
                  // here and type_1 reads them next.
                  break;
                }
                default:
                {
                  throw getNoViableAltException(_t);
                }
              }
            }
            type_1(_t,portType);
            _t = _retTree;
            if (inputState.guessing()==0) {
              try
              {
                type.elemTypeName = portType.baseName;
                type.elemTypeKind = portType.baseType;
                type.packageName =  portType.packageName;
              }
              catch (Exception e)
              {
                userExceptionHandler(e);
              }
            }
            _t = parent;
            _t = _t.getNextSibling();
            if (inputState.guessing()==0) {
              try
              {
                // Assigned after the walk back to the parent, so the port kind overrides the
                // baseType type_1 may have left.
                type.baseType = 12;
              }
              catch (Exception e)
              {
                userExceptionHandler(e);
              }
            }
            break;
          }
          case 332:
          {
            AST parent = _t;
            match(_t,332);
            _t = _t.getFirstChild();
            {
              if (_t==null) _t=ASTNULL;
              switch ( _t.getType()) {
                case 92:
                case 93:
                case 94:
                {
                  direction=direction_ext(_t);
                  _t = _retTree;
                  if (inputState.guessing()==0) {
                    try
                    {
                      type.direction = direction;
                    }
                    catch (Exception e)
                    {
                      userExceptionHandler(e);
                    }
                  }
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
                case 418:
                {
                  break;
                }
                default:
                {
                  throw getNoViableAltException(_t);
                }
              }
            }
            type_1(_t,portType);
            _t = _retTree;
            if (inputState.guessing()==0) {
              try
              {
                type.elemTypeName = portType.baseName;
                type.elemTypeKind = portType.baseType;
                type.packageName =  portType.packageName;
              }
              catch (Exception e)
              {
                userExceptionHandler(e);
              }
            }
            _t = parent;
            _t = _t.getNextSibling();
            if (inputState.guessing()==0) {
              try
              {
                type.baseType = 4;
              }
              catch (Exception e)
              {
                userExceptionHandler(e);
              }
            }
            break;
          }
          case 333:
          {
            AST parent = _t;
            match(_t,333);
            _t = _t.getFirstChild();
            {
              if (_t==null) _t=ASTNULL;
              switch ( _t.getType()) {
                case 92:
                case 93:
                case 94:
                {
                  direction=direction_ext(_t);
                  _t = _retTree;
                  if (inputState.guessing()==0) {
                    try
                    {
                      type.direction = direction;
                    }
                    catch (Exception e)
                    {
                      userExceptionHandler(e);
                    }
                  }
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
                case 418:
                {
                  break;
                }
                default:
                {
                  throw getNoViableAltException(_t);
                }
              }
            }
            type_1(_t,portType);
            _t = _retTree;
            if (inputState.guessing()==0) {
              try
              {
                type.elemTypeName = portType.baseName;
                type.elemTypeKind = portType.baseType;
                type.packageName =  portType.packageName;
              }
              catch (Exception e)
              {
                userExceptionHandler(e);
              }
            }
            _t = parent;
            _t = _t.getNextSibling();
            if (inputState.guessing()==0) {
              try
              {
                type.baseType = 5;
              }
              catch (Exception e)
              {
                userExceptionHandler(e);
              }
            }
            break;
          }
          case 334:
          {
            AST parent = _t;
            match(_t,334);
            _t = _t.getFirstChild();
            {
              if (_t==null) _t=ASTNULL;
              switch ( _t.getType()) {
                case 92:
                case 93:
                case 94:
                {
                  direction=direction_ext(_t);
                  _t = _retTree;
                  if (inputState.guessing()==0) {
                    try
                    {
                      type.direction = direction;
                    }
                    catch (Exception e)
                    {
                      userExceptionHandler(e);
                    }
                  }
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
                case 418:
                {
                  break;
                }
                default:
                {
                  throw getNoViableAltException(_t);
                }
              }
            }
            type_1(_t,portType);
            _t = _retTree;
            if (inputState.guessing()==0) {
              try
              {
                type.elemTypeName = portType.baseName;
                type.elemTypeKind = portType.baseType;
                type.packageName =  portType.packageName;
              }
              catch (Exception e)
              {
                userExceptionHandler(e);
              }
            }
            _t = parent;
            _t = _t.getNextSibling();
            if (inputState.guessing()==0) {
              try
              {
                type.baseType = 6;
              }
              catch (Exception e)
              {
                userExceptionHandler(e);
              }
            }
            break;
          }
          case 335:
          {
            AST parent = _t;
            match(_t,335);
            _t = _t.getFirstChild();
            {
              if (_t==null) _t=ASTNULL;
              switch ( _t.getType()) {
                case 92:
                case 93:
                case 94:
                {
                  direction=direction_ext(_t);
                  _t = _retTree;
                  if (inputState.guessing()==0) {
                    try
                    {
                      type.direction = direction;
                    }
                    catch (Exception e)
                    {
                      userExceptionHandler(e);
                    }
                  }
                  break;
                }
                // Token 3 here means the child list ended with no element type, so this port kind
                // takes only an optional direction.
                case 3:
                {
                  break;
                }
                default:
                {
                  throw getNoViableAltException(_t);
                }
              }
            }
            _t = parent;
            _t = _t.getNextSibling();
            if (inputState.guessing()==0) {
              try
              {
                type.baseType = 7;
              }
              catch (Exception e)
              {
                userExceptionHandler(e);
              }
            }
            break;
          }
          case 336:
          {
            AST parent = _t;
            match(_t,336);
            _t = _t.getFirstChild();
            // The identifier is matched but not stored; type_1 then writes straight into the
            // caller's type instead of portType.
            identifier(_t);
            _t = _retTree;
            type_1(_t,type);
            _t = _retTree;
            _t = parent;
            _t = _t.getNextSibling();
            break;
          }
          case 337:
          {
            AST parent = _t;
            match(_t,337);
            _t = _t.getFirstChild();
            {
              if (_t==null) _t=ASTNULL;
              switch ( _t.getType()) {
                case 92:
                case 93:
                case 94:
                {
                  direction=direction_ext(_t);
                  _t = _retTree;
                  if (inputState.guessing()==0) {
                    try
                    {
                      type.direction = direction;
                    }
                    catch (Exception e)
                    {
                      userExceptionHandler(e);
                    }
                  }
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
                case 418:
                {
                  break;
                }
                default:
                {
                  throw getNoViableAltException(_t);
                }
              }
            }
            type_1(_t,portType);
            _t = _retTree;
            if (inputState.guessing()==0) {
              try
              {
                type.elemTypeName = portType.baseName;
                type.elemTypeKind = portType.baseType;
                type.packageName =  portType.packageName;
              }
              catch (Exception e)
              {
                userExceptionHandler(e);
              }
            }
            _t = parent;
            _t = _t.getNextSibling();
            if (inputState.guessing()==0) {
              try
              {
                type.baseType = 13;
              }
              catch (Exception e)
              {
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
    }
    catch (RecognitionException ex) {
      if (inputState.guessing()==0) {
        reportError(ex);
        if (_t!=null) {_t = _t.getNextSibling();}
      } else {
        throw ex;
      }
    } finally {
      if (finalInvoker != null) {
        finalInvoker.run();
      }
    }
    _retTree = _t;
  }

}

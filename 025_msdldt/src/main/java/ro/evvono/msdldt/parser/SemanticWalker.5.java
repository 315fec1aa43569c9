package ro.evvono.msdldt.parser;

import antlr.RecognitionException;
import antlr.TreeParser;
import antlr.collections.AST;
import antlr.collections.impl.BitSet;

import java.util.ArrayList;
import java.util.List;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.msdldt.model.reflection.RfNamedElement;
import ro.evvono.msdldt.model.reflection.RfPredefinedType;
import ro.evvono.msdldt.model.reflection.RfProject;
import ro.evvono.msdldt.model.reflection.semantic.SemanticUtils;

/**
 * Tree walker that derives expression types as RfExpressionResult values and passes operand pairs
 * to SemanticUtils.checkIllegalAssignment. Semantic actions run only when inputState.guessing() is
 * 0, so a syntactic predicate walk leaves types empty and reports nothing.
 */
public class SemanticWalker extends TreeParser       implements SemanticWalkerTokenTypes
 {

  // Type of an expression: the product of the "mul" elements divided by the "div" elements
  public class RfExpressionResult {

    public List<RfNamedElement> mul = new ArrayList<RfNamedElement>();

    public List<RfNamedElement> div = new ArrayList<RfNamedElement>();

    /**
     * Only a result with exactly one multiplier and no dividers names a single element usable as
     * an enum scope. Anything compound, such as mul [a, b] or mul [a] with div [b], gives null.
     */
    public RfNamedElement getEnumScope() {
      return mul.size() == 1 && div.isEmpty() ? mul.get(0) : null;
    }

    /**
     * A null element is never stored. UNRESOLVED_ELEMENT takes its place, so the list keeps one
     * entry per operand and its size still counts the factors.
     */
    public void addMultiplier(RfNamedElement elem) {
      if (elem == null) {
        elem = SemanticWalker.UNRESOLVED_ELEMENT;
      }
      mul.add(elem);
    }

    /**
     * Same null replacement as addMultiplier, so a failed lookup in a divisor still occupies a
     * slot in div.
     */
    public void addDivider(RfNamedElement elem) {
      if (elem == null) {
        elem = SemanticWalker.UNRESOLVED_ELEMENT;
      }
      div.add(elem);
    }

  }

  private RfProject rfp;

  private ParserPath parserPath;

  //	Predefined types fields

  private RfPredefinedType STRING_TYPE;

  private RfPredefinedType BOOL_TYPE;

  private RfPredefinedType NULL_TYPE;

  public static final BitSet _tokenSet_2 = new BitSet(mk_tokenSet_2());

  public static final BitSet _tokenSet_3 = new BitSet(mk_tokenSet_3());

  /**
   * Walks one expression subtree starting at _t and leaves _retTree on the next sibling. The scope
   * argument is passed on only to range and enum item lookups. A RecognitionException is reported,
   * the walk skips to the next sibling and a partial result is returned. While guessing, the
   * exception is rethrown instead, so the enclosing predicate fails.
   */
  public final RfExpressionResult expression(AST _t, RfExpressionResult scope) throws RecognitionException {
    RfExpressionResult result = new RfExpressionResult();
    Runnable finalRunnable = null;
    AST unitNode = null;
    AST identNode = null;
    AST leftExprNode = null;
    AST identNode2 = null;
    AST leftExprNode2 = null;
    AST rangeUnitNode = null;
    RfExpressionResult expr = null;
    RfExpressionResult left = new RfExpressionResult();
    RfExpressionResult right = null;
    RfNamedElement temp = null;
    HierarchicalScope hexpr = null;
    try {
      // A missing node is turned into ASTNULL so the switch below reaches the default branch
      // instead of throwing NullPointerException.
      if (_t == null) {
        _t = ASTNULL;
      }
      switch (_t.getType()) {
        case 5:
        {
          AST rootTree = _t;
          AST opNode = _t == ASTNULL ? null : _t;
          match(_t, 5);
          _t = _t.getFirstChild();
          AST leftNode = _t == ASTNULL ? null : _t;
          // The assignment-like operator takes the type of its left operand. The right operand is
          // walked only to be checked against it.
          result = expression(_t);
          _t = _retTree;
          AST rightNode = _t == ASTNULL ? null : _t;
          right = expression(_t);
          _t = _retTree;
          _t = rootTree;
          _t = _t.getNextSibling();
          if (inputState.guessing() == 0) {
            try {
              SemanticUtils.checkIllegalAssignment(rfp, opNode, leftNode, result, rightNode, right, parserPath);
            } catch (Exception ex) {
              userExceptionHandler(ex);
            }
          }
          break;
        }
        case 21:
          match(_t, 21);
          _t = _t.getNextSibling();
          if (inputState.guessing() == 0) {
            try {
              result.addMultiplier(BOOL_TYPE);
            } catch (Exception ex) {
              userExceptionHandler(ex);
            }
          }
          break;
        case 27:
        {
          AST rootTree = _t;
          AST opNode = _t == ASTNULL ? null : _t;
          match(_t, 27);
          _t = _t.getFirstChild();
          AST leftNode = _t == ASTNULL ? null : _t;
          left = expression(_t);
          _t = _retTree;
          // one or more ranges follow the operand
          int rangeCount = 0;
          while (true) {
            if (_t == null) {
              _t = ASTNULL;
            }
            // Any token other than 85 or 88 ends the loop. If no range has been read yet, that is
            // a syntax error, so at least one range is required.
            if (_t.getType() != 85 && _t.getType() != 88) {
              if (rangeCount >= 1) {
                break;
              }
              throw getNoViableAltException(_t);
            }
            range_expr(_t, left);
            _t = _retTree;
            rangeCount++;
          }
          if (_t == null) {
            _t = ASTNULL;
          }
          // An optional trailing unit node 77 may follow the ranges. Token 3 is the end of the
          // child list.
          switch (_t.getType()) {
            case 3:
              break;
            case 77:
              rangeUnitNode = _t;
              match(_t, 77);
              _t = _t.getNextSibling();
              break;
            default:
              throw getNoViableAltException(_t);
          }
          _t = rootTree;
          _t = _t.getNextSibling();
          if (inputState.guessing() == 0) {
            try {
              // Without a unit, right stays null when it reaches checkIllegalAssignment. With a
              // unit, the unit type becomes the single multiplier of right.
              if (rangeUnitNode != null) {
                temp = SemanticUtils.getUnitType(rfp, rangeUnitNode, parserPath);
                if (right == null) {
                  right = new RfExpressionResult();
                }
                right.addMultiplier(temp);
              }
              SemanticUtils.checkIllegalAssignment(rfp, opNode, leftNode, left, rangeUnitNode, right, parserPath);
              // Whatever the operand types are, a range membership test yields a boolean.
              result.addMultiplier(BOOL_TYPE);
            } catch (Exception ex) {
              userExceptionHandler(ex);
            }
          }
          break;
        }
        case 38:
          match(_t, 38);
          _t = _t.getNextSibling();
          if (inputState.guessing() == 0) {
            try {
              result.addMultiplier(NULL_TYPE);
            } catch (Exception ex) {
              userExceptionHandler(ex);
            }
          }
          break;
        case 42:
        {
          AST rootTree = _t;
          AST opNode = _t == ASTNULL ? null : _t;
          match(_t, 42);
          _t = _t.getFirstChild();
          AST leftNode = _t == ASTNULL ? null : _t;
          result = expression(_t);
          _t = _retTree;
          AST rightNode = _t == ASTNULL ? null : _t;
          right = expression(_t);
          _t = _retTree;
          _t = rootTree;
          _t = _t.getNextSibling();
          if (inputState.guessing() == 0) {
            try {
              SemanticUtils.checkIllegalAssignment(rfp, opNode, leftNode, result, rightNode, right, parserPath);
            } catch (Exception ex) {
              userExceptionHandler(ex);
            }
          }
          break;
        }
        case 60:
          match(_t, 60);
          _t = _t.getNextSibling();
          if (inputState.guessing() == 0) {
            try {
              result.addMultiplier(BOOL_TYPE);
            } catch (Exception ex) {
              userExceptionHandler(ex);
            }
          }
          break;
        case 66:
        {
          AST rootTree = _t;
          match(_t, 66);
          _t = _t.getFirstChild();
          // Each item is a number followed by an expression. Only the last expression's type
          // survives as the result, and an empty list gives an empty result.
          while (true) {
            if (_t == null) {
              _t = ASTNULL;
            }
            if (_t.getType() != 152) {
              break;
            }
            number(_t);
            _t = _retTree;
            // Each pass replaces result, so earlier item types are discarded.
            result = expression(_t);
            _t = _retTree;
          }
          _t = rootTree;
          _t = _t.getNextSibling();
          break;
        }
        case 74:
        case 75:
          string(_t);
          _t = _retTree;
          if (inputState.guessing() == 0) {
            try {
              result.addMultiplier(STRING_TYPE);
            } catch (Exception ex) {
              userExceptionHandler(ex);
            }
          }
          break;
        case 82:
        {
          AST rootTree = _t;
          match(_t, 82);
          _t = _t.getFirstChild();
          // These wrappers pass their child's type through unchanged and perform no check of their
          // own.
          result = expression(_t);
          _t = _retTree;
          _t = rootTree;
          _t = _t.getNextSibling();
          break;
        }
        case 83:
        {
          AST rootTree = _t;
          match(_t, 83);
          _t = _t.getFirstChild();
          result = expression(_t);
          _t = _retTree;
          _t = rootTree;
          _t = _t.getNextSibling();
          break;
        }
        case 84:
        {
          AST rootTree = _t;
          AST opNode = _t == ASTNULL ? null : _t;
          match(_t, 84);
          _t = _t.getFirstChild();
          AST operandNode = _t == ASTNULL ? null : _t;
          result = expression(_t);
          _t = _retTree;
          _t = rootTree;
          _t = _t.getNextSibling();
          if (inputState.guessing() == 0) {
            try {
              // The operand is checked against a boolean, yet result keeps the operand's own type
              // rather than BOOL_TYPE.
              left.addMultiplier(BOOL_TYPE);
              SemanticUtils.checkIllegalAssignment(rfp, opNode, operandNode, left, operandNode, result, parserPath);
            } catch (Exception ex) {
              userExceptionHandler(ex);
            }
          }
          break;
        }
        case 85:
        case 88:
          // Here ranges resolve against the caller's scope, unlike token 27, which uses its own
          // operand.
          result = range_expr(_t, scope);
          _t = _retTree;
          if (_t == null) {
            _t = ASTNULL;
          }
          if (_t.getType() == 77) {
            unitNode = _t;
            match(_t, 77);
            _t = _t.getNextSibling();
          } else if (_t.getType() == 85 || _t.getType() == 88) {
            int rangeCount = 0;
            while (true) {
              if (_t == null) {
                _t = ASTNULL;
              }
              if (_t.getType() != 85 && _t.getType() != 88) {
                if (rangeCount >= 1) {
                  break;
                }
                throw getNoViableAltException(_t);
              }
              range_expr(_t);
              _t = _retTree;
              rangeCount++;
            }
          } else if (!_tokenSet_3.member(_t.getType())) {
            throw getNoViableAltException(_t);
          }
          if (inputState.guessing() == 0 && unitNode != null) {
            try {
              temp = SemanticUtils.getUnitType(rfp, unitNode, parserPath);
              // range_expr may return null, so a fresh result is created before the unit type is
              // attached.
              if (result == null) {
                result = new RfExpressionResult();
              }
              result.addMultiplier(temp);
            } catch (Exception ex) {
              userExceptionHandler(ex);
            }
          }
          break;
        case 90:
          hexpr = hierarchical_expr(_t);
          _t = _retTree;
          if (inputState.guessing() == 0) {
            try {
              // A failed hierarchical lookup adds nothing, which leaves mul empty rather than
              // adding UNRESOLVED_ELEMENT.
              if (hexpr != null) {
                result.addMultiplier(hexpr.scope);
              }
            } catch (Exception ex) {
              userExceptionHandler(ex);
            }
          }
          break;
        case 122:
        {
          AST rootTree = _t;
          AST opNode = _t == ASTNULL ? null : _t;
          match(_t, 122);
          _t = _t.getFirstChild();
          AST leftNode = _t == ASTNULL ? null : _t;
          result = expression(_t);
          _t = _retTree;
          AST rightNode = _t == ASTNULL ? null : _t;
          right = expression(_t);
          _t = _retTree;
          _t = rootTree;
          _t = _t.getNextSibling();
          if (inputState.guessing() == 0) {
            try {
              SemanticUtils.checkIllegalAssignment(rfp, opNode, leftNode, result, rightNode, right, parserPath);
            } catch (Exception ex) {
              userExceptionHandler(ex);
            }
          }
          break;
        }
        case 123:
        {
          AST rootTree = _t;
          AST opNode = _t == ASTNULL ? null : _t;
          match(_t, 123);
          _t = _t.getFirstChild();
          AST leftNode = _t == ASTNULL ? null : _t;
          result = expression(_t);
          _t = _retTree;
          AST rightNode = _t == ASTNULL ? null : _t;
          right = expression(_t);
          _t = _retTree;
          _t = rootTree;
          _t = _t.getNextSibling();
          if (inputState.guessing() == 0) {
            try {
              SemanticUtils.checkIllegalAssignment(rfp, opNode, leftNode, result, rightNode, right, parserPath);
            } catch (Exception ex) {
              userExceptionHandler(ex);
            }
          }
          break;
        }
        case 130:
        {
          AST rootTree = _t;
          AST opNode = _t == ASTNULL ? null : _t;
          match(_t, 130);
          _t = _t.getFirstChild();
          AST condNode = _t == ASTNULL ? null : _t;
          expr = expression(_t);
          _t = _retTree;
          AST leftNode = _t == ASTNULL ? null : _t;
          // Both alternatives of the conditional resolve enum items against the caller's scope, so
          // bare enum names work in either branch.
          left = enum_item_or_expression(_t, scope);
          _t = _retTree;
          AST rightNode = _t == ASTNULL ? null : _t;
          right = enum_item_or_expression(_t, scope);
          _t = _retTree;
          _t = rootTree;
          _t = _t.getNextSibling();
          if (inputState.guessing() == 0) {
            try {
              // the condition must be boolean; the result takes the type of the first alternative
              result.addMultiplier(BOOL_TYPE);
              // The condition is checked by treating a boolean result as the target and the
              // condition as the source.
              SemanticUtils.checkIllegalAssignment(rfp, opNode, condNode, result, condNode, expr, parserPath);
              // The alternatives are compared with each other only. Only left is kept as the
              // result, so right's type never reaches the caller.
              SemanticUtils.checkIllegalAssignment(rfp, opNode, leftNode, left, rightNode, right, parserPath);
              result = left;
            } catch (Exception ex) {
              userExceptionHandler(ex);
            }
          }
          break;
        }
        case 131:
        {
          AST rootTree = _t;
          AST opNode = _t == ASTNULL ? null : _t;
          match(_t, 131);
          _t = _t.getFirstChild();
          AST leftNode = _t == ASTNULL ? null : _t;
          left = expression(_t);
          _t = _retTree;
          AST rightNode = _t == ASTNULL ? null : _t;
          right = expression(_t);
          _t = _retTree;
          _t = rootTree;
          _t = _t.getNextSibling();
          if (inputState.guessing() == 0) {
            try {
              // Comparison operators check that the operands are compatible and always yield a
              // boolean, whatever the operand types.
              SemanticUtils.checkIllegalAssignment(rfp, opNode, leftNode, left, rightNode, right, parserPath);
              result.addMultiplier(BOOL_TYPE);
            } catch (Exception ex) {
              userExceptionHandler(ex);
            }
          }
          break;
        }
        case 132:
        {
          AST rootTree = _t;
          AST opNode = _t == ASTNULL ? null : _t;
          match(_t, 132);
          _t = _t.getFirstChild();
          AST leftNode = _t == ASTNULL ? null : _t;
          left = expression(_t);
          _t = _retTree;
          AST rightNode = _t == ASTNULL ? null : _t;
          right = expression(_t);
          _t = _retTree;
          _t = rootTree;
          _t = _t.getNextSibling();
          if (inputState.guessing() == 0) {
            try {
              SemanticUtils.checkIllegalAssignment(rfp, opNode, leftNode, left, rightNode, right, parserPath);
              result.addMultiplier(BOOL_TYPE);
            } catch (Exception ex) {
              userExceptionHandler(ex);
            }
          }
          break;
        }
        case 133:
        {
          AST rootTree = _t;
          AST opNode = _t == ASTNULL ? null : _t;
          match(_t, 133);
          _t = _t.getFirstChild();
          AST leftNode = _t == ASTNULL ? null : _t;
          left = expression(_t);
          _t = _retTree;
          AST rightNode = _t == ASTNULL ? null : _t;
          right = expression(_t);
          _t = _retTree;
          _t = rootTree;
          _t = _t.getNextSibling();
          if (inputState.guessing() == 0) {
            try {
              SemanticUtils.checkIllegalAssignment(rfp, opNode, leftNode, left, rightNode, right, parserPath);
              result.addMultiplier(BOOL_TYPE);
            } catch (Exception ex) {
              userExceptionHandler(ex);
            }
          }
          break;
        }
        case 134:
        {
          AST rootTree = _t;
          AST opNode = _t == ASTNULL ? null : _t;
          match(_t, 134);
          _t = _t.getFirstChild();
          AST leftNode = _t == ASTNULL ? null : _t;
          left = expression(_t);
          _t = _retTree;
          AST rightNode = _t == ASTNULL ? null : _t;
          right = expression(_t);
          _t = _retTree;
          _t = rootTree;
          _t = _t.getNextSibling();
          if (inputState.guessing() == 0) {
            try {
              SemanticUtils.checkIllegalAssignment(rfp, opNode, leftNode, left, rightNode, right, parserPath);
              result.addMultiplier(BOOL_TYPE);
            } catch (Exception ex) {
              userExceptionHandler(ex);
            }
          }
          break;
        }
        case 135:
        {
          AST rootTree = _t;
          AST opNode = _t == ASTNULL ? null : _t;
          match(_t, 135);
          _t = _t.getFirstChild();
          AST leftNode = _t == ASTNULL ? null : _t;
          left = expression(_t);
          _t = _retTree;
          AST rightNode = _t == ASTNULL ? null : _t;
          right = expression(_t);
          _t = _retTree;
          _t = rootTree;
          _t = _t.getNextSibling();
          if (inputState.guessing() == 0) {
            try {
              // product: both operands multiply
              result.mul.addAll(left.mul);
              result.mul.addAll(right.mul);
              SemanticUtils.checkIllegalAssignment(rfp, opNode, leftNode, left, rightNode, right, parserPath);
            } catch (Exception ex) {
              userExceptionHandler(ex);
            }
          }
          break;
        }
        case 136:
        {
          AST rootTree = _t;
          AST opNode = _t == ASTNULL ? null : _t;
          match(_t, 136);
          _t = _t.getFirstChild();
          AST leftNode = _t == ASTNULL ? null : _t;
          left = expression(_t);
          _t = _retTree;
          AST rightNode = _t == ASTNULL ? null : _t;
          right = expression(_t);
          _t = _retTree;
          _t = rootTree;
          _t = _t.getNextSibling();
          if (inputState.guessing() == 0) {
            try {
              // quotient: the right operand divides
              result.mul.addAll(left.mul);
              result.div.addAll(right.mul);
              SemanticUtils.checkIllegalAssignment(rfp, opNode, leftNode, left, rightNode, right, parserPath);
            } catch (Exception ex) {
              userExceptionHandler(ex);
            }
          }
          break;
        }
        case 137:
        {
          AST rootTree = _t;
          AST opNode = _t == ASTNULL ? null : _t;
          match(_t, 137);
          _t = _t.getFirstChild();
          AST leftNode = _t == ASTNULL ? null : _t;
          // This operator takes the left operand's type unchanged. The right operand is walked
          // only to be checked against it.
          result = expression(_t);
          _t = _retTree;
          AST rightNode = _t == ASTNULL ? null : _t;
          right = expression(_t);
          _t = _retTree;
          _t = rootTree;
          _t = _t.getNextSibling();
          if (inputState.guessing() == 0) {
            try {
              SemanticUtils.checkIllegalAssignment(rfp, opNode, leftNode, result, rightNode, right, parserPath);
            } catch (Exception ex) {
              userExceptionHandler(ex);
            }
          }
          break;
        }
        case 138:
        {
          AST rootTree = _t;
          AST opNode = _t == ASTNULL ? null : _t;
          match(_t, 138);
          _t = _t.getFirstChild();
          if (_t == null) {
            _t = ASTNULL;
          }
          // An identifier on the left is resolved without a scope first. If that fails, it can be
          // resolved again once the right side's type is known.
          if (_t.getType() == 90 && isIdentifier(_t)) {
            identNode = _t == ASTNULL ? null : _t;
            temp = identifier_expr(_t, null, false);
            _t = _retTree;
            if (inputState.guessing() == 0) {
              try {
                // The associated type of the identifier is the left type. A null lookup becomes
                // UNRESOLVED_ELEMENT.
                left.addMultiplier(getAssociatedType(temp));
              } catch (Exception ex) {
                userExceptionHandler(ex);
              }
            }
          } else {
            // Here the left side must start with a token in _tokenSet_2.
            if (!_tokenSet_2.member(_t.getType())) {
              throw getNoViableAltException(_t);
            }
            leftExprNode = _t == ASTNULL ? null : _t;
            left = expression(_t);
            _t = _retTree;
          }
          if (inputState.guessing() == 0 && identNode != null) {
            try {
              // A valid left type means no second lookup is needed. Clearing identNode records
              // that, and the identifier node then serves as the reported left node.
              if (SemanticUtils.valid(left)) {
                leftExprNode = identNode;
                identNode = null;
              }
            } catch (Exception ex) {
              userExceptionHandler(ex);
            }
          }
          AST rightNode = _t == ASTNULL ? null : _t;
          // The right side may be a bare enum item, so it is resolved in the left operand's scope.
          right = enum_item_or_expression(_t, left);
          _t = _retTree;
          _t = rootTree;
          _t = _t.getNextSibling();
          if (inputState.guessing() == 0) {
            try {
              // an unresolved identifier on the left is looked up again in the scope of the right operand
              if (identNode != null) {
                leftExprNode = identNode;
                // The retry passes the right result as the scope, so a left enum item can be named
                // by the type of the right operand.
                left = enum_item_or_expression(identNode, right);
              }
              SemanticUtils.checkIllegalAssignment(rfp, opNode, leftExprNode, left, rightNode, right, parserPath);
              // Equality always yields boolean, even when the check reports a mismatch.
              result.addMultiplier(BOOL_TYPE);
            } catch (Exception ex) {
              userExceptionHandler(ex);
            }
          }
          break;
        }
        case 139:
        {
          AST rootTree = _t;
          AST opNode = _t == ASTNULL ? null : _t;
          match(_t, 139);
          _t = _t.getFirstChild();
          if (_t == null) {
            _t = ASTNULL;
          }
          // Same two-pass identifier resolution as token 138, using its own node variables so the
          // two branches never share state.
          if (_t.getType() == 90 && isIdentifier(_t)) {
            identNode2 = _t == ASTNULL ? null : _t;
            temp = identifier_expr(_t, null, false);
            _t = _retTree;
            if (inputState.guessing() == 0) {
              try {
                left.addMultiplier(getAssociatedType(temp));
              } catch (Exception ex) {
                userExceptionHandler(ex);
              }
            }
          } else {
            if (!_tokenSet_2.member(_t.getType())) {
              throw getNoViableAltException(_t);
            }
            leftExprNode2 = _t == ASTNULL ? null : _t;
            left = expression(_t);
            _t = _retTree;
          }
          if (inputState.guessing() == 0 && identNode2 != null) {
            try {
              if (SemanticUtils.valid(left)) {
                leftExprNode2 = identNode2;
                identNode2 = null;
              }
            } catch (Exception ex) {
              userExceptionHandler(ex);
            }
          }
          AST rightNode = _t == ASTNULL ? null : _t;
          right = enum_item_or_expression(_t, left);
          _t = _retTree;
          _t = rootTree;
          _t = _t.getNextSibling();
          if (inputState.guessing() == 0) {
            try {
              // an unresolved identifier on the left is looked up again in the scope of the right operand
              if (identNode2 != null) {
                leftExprNode2 = identNode2;
                left = enum_item_or_expression(identNode2, right);
              }
              SemanticUtils.checkIllegalAssignment(rfp, opNode, leftExprNode2, left, rightNode, right, parserPath);
              result.addMultiplier(BOOL_TYPE);
            } catch (Exception ex) {
              userExceptionHandler(ex);
            }
          }
          break;
        }
        case 143:
        {
          AST rootTree = _t;
          AST opNode = _t == ASTNULL ? null : _t;
          match(_t, 143);
          _t = _t.getFirstChild();
          AST leftNode = _t == ASTNULL ? null : _t;
          left = expression(_t);
          _t = _retTree;
          AST rightNode = _t == ASTNULL ? null : _t;
          right = expression(_t);
          _t = _retTree;
          _t = rootTree;
          _t = _t.getNextSibling();
          if (inputState.guessing() == 0) {
            try {
              // both operands must be boolean
              result.addMultiplier(BOOL_TYPE);
              SemanticUtils.checkIllegalAssignment(rfp, opNode, leftNode, result, leftNode, left, parserPath);
              SemanticUtils.checkIllegalAssignment(rfp, opNode, rightNode, result, rightNode, right, parserPath);
            } catch (Exception ex) {
              userExceptionHandler(ex);
            }
          }
          break;
        }
        case 152:
          // The number rule supplies the literal's type element directly. A null from it becomes
          // UNRESOLVED_ELEMENT.
          temp = number(_t);
          _t = _retTree;
          if (inputState.guessing() == 0) {
            try {
              result.addMultiplier(temp);
            } catch (Exception ex) {
              userExceptionHandler(ex);
            }
          }
          break;
        default:
          throw getNoViableAltException(_t);
      }
    } catch (RecognitionException ex) {
      if (inputState.guessing() != 0) {
        throw ex;
      }
      reportError(ex);
      // Error recovery skips only the offending node, so the enclosing walk continues with its
      // siblings.
      if (_t != null) {
        _t = _t.getNextSibling();
      }
    } finally {
      if (finalRunnable != null) {
        finalRunnable.run();
      }
    }
    _retTree = _t;
    return result;
  }

}

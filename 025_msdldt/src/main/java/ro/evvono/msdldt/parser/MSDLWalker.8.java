package ro.evvono.msdldt.parser;

import antlr.ASTPair;
import antlr.RecognitionException;
import antlr.TreeParser;
import antlr.collections.AST;

public class MSDLWalker extends TreeParser implements MSDLWalkerTokenTypes
 {

    /**
     * Matches a subtree rooted at token type 24 and rebuilds it. Children in order: an optional
     * label, an expression, a scenario_invocation_block, then zero or more groups, each being a
     * token 13 followed by one or more nested if-invocations or blocks. The result goes back to
     * the caller through returnAST, and the node after the subtree goes back through _retTree, not
     * through a return value.
     */
    public final void if_scenario_invocation(AST _t) throws RecognitionException {
        
        Object if_scenario_invocation_AST_in        = (_t == ASTNULL) ? null : (Object)_t;
        
        returnAST = null;
        ASTPair currentAST = new ASTPair();
        AST if_scenario_invocation_AST = null;
        Runnable on_error = null;
        
        try {      // for error handling
            // Remembers the root node. However deep the child walk goes, line 131 returns here,
            // and line 132 steps to the root's next sibling, so the caller resumes right after
            // this whole subtree.
            AST __t42 = _t;
            AST tmp18_AST = null;
            tmp18_AST = astFactory.create(_t);
            astFactory.addASTChild(currentAST, tmp18_AST);
            // Saves the outer tree-building state before descending into the root's children. Line
            // 130 restores it, so the children built below end up under tmp18_AST and not beside
            // it.
            ASTPair __currentAST42 = currentAST.copy();
            // The root copy just added becomes the parent, and every later addASTChild call
            // appends under it.
            currentAST.root = currentAST.child;
            currentAST.child = null;
            // match runs only after the root copy is attached, so a wrong root type throws with
            // the copy already in currentAST. In that case the catch leaves the result as null.
            match(_t,24);
            _t = _t.getFirstChild();
            {
            // A node with no more children gives null. Swapping in ASTNULL lets getType be called,
            // and its type (3 in ANTLR) then stands for the end of the children.
            if (_t==null) _t=ASTNULL;
            switch ( _t.getType()) {
            case 94:
            {
                // label and every other rule called here report through the shared fields
                // returnAST and _retTree. Each call must therefore be followed at once by reading
                // both fields, before another rule call overwrites them.
                label(_t);
                _t = _retTree;
                astFactory.addASTChild(currentAST, returnAST);
                break;
            }
            // These types are the ones that can begin the required expression. Seeing one means
            // the label was left out, so nothing is consumed. Any other type fails before
            // expression is tried.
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
            expression(_t);
            _t = _retTree;
            astFactory.addASTChild(currentAST, returnAST);
            scenario_invocation_block(_t);
            _t = _retTree;
            astFactory.addASTChild(currentAST, returnAST);
            {
            // Repeats while the next child is token 13. When any other node appears, including
            // end-of-children, the loop ends without error.
            _loop45:
            do {
                if (_t==null) _t=ASTNULL;
                if ((_t.getType()==13)) {
                    AST tmp19_AST = null;
                    tmp19_AST = astFactory.create(_t);
                    astFactory.addASTChild(currentAST, tmp19_AST);
                    match(_t,13);
                    _t = _t.getNextSibling();
                    {
                    // Counts the items after one token 13. The first item must be an if-invocation
                    // (24) or a block (97), or the match fails. Once one item has been read, any
                    // other type ends this inner loop.
                    int _cnt47=0;
                    _loop47:
                    do {
                        if (_t==null) _t=ASTNULL;
                        switch ( _t.getType()) {
                        case 24:
                        {
                            // The recursive call lets if-invocations nest to any depth after a
                            // token 13.
                            if_scenario_invocation(_t);
                            _t = _retTree;
                            astFactory.addASTChild(currentAST, returnAST);
                            break;
                        }
                        case 97:
                        {
                            scenario_invocation_block(_t);
                            _t = _retTree;
                            astFactory.addASTChild(currentAST, returnAST);
                            break;
                        }
                        default:
                        {
                            if ( _cnt47>=1 ) { break _loop47; } else {throw getNoViableAltException(_t);}
                        }
                        }
                        _cnt47++;
                    } while (true);
                    }
                }
                else {
                    break _loop45;
                }
                
            } while (true);
            }
            currentAST = __currentAST42;
            _t = __t42;
            _t = _t.getNextSibling();
            if_scenario_invocation_AST = currentAST.root;
        }
        catch (RecognitionException ex) {
          // While guessing (backtracking), the exception is rethrown so the caller can try another
          // alternative. Only in a real parse is the error reported and walking resumed.
          if (inputState.guessing()==0) {
            reportError(ex);
            // Recovery skips just the one node at which the failure happened, which may lie inside
            // the subtree and not after it. The result stays null because line 133 was never
            // reached.
            if (_t!=null) {_t = _t.getNextSibling();}
          } else {
            throw ex;
          }
        }
        finally { // debugging
          if ( on_error != null ) on_error.run();
        }
        // On success this is the rebuilt root with its children. On a reported error it is null.
        returnAST = if_scenario_invocation_AST;
        _retTree = _t;
    }
    
    /**
     * Matches a subtree rooted at token type 32. Children in order: an optional label, optional
     * arguments (115), a required scenario_invocation_block, an optional token 57 followed by a
     * block, and then an optional token 13 followed by a block.
     */
    public final void match_scenario_invocation(AST _t) throws RecognitionException {
        
        Object match_scenario_invocation_AST_in     = (_t == ASTNULL) ? null : (Object)_t;
        
        returnAST = null;
        ASTPair currentAST = new ASTPair();
        AST match_scenario_invocation_AST = null;
        Runnable on_error = null;
        
        try {      // for error handling
            AST __t66 = _t;
            AST tmp21_AST = null;
            tmp21_AST = astFactory.create(_t);
            astFactory.addASTChild(currentAST, tmp21_AST);
            ASTPair __currentAST66 = currentAST.copy();
            currentAST.root = currentAST.child;
            currentAST.child = null;
            match(_t,32);
            _t = _t.getFirstChild();
            {
            if (_t==null) _t=ASTNULL;
            switch ( _t.getType()) {
            case 94:
            {
                label(_t);
                _t = _retTree;
                astFactory.addASTChild(currentAST, returnAST);
                break;
            }
            // A block (97) or arguments (115) here means there is no label. The next switch then
            // decides whether arguments are present.
            case 97:
            case 115:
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
            if (_t==null) _t=ASTNULL;
            switch ( _t.getType()) {
            case 115:
            {
                arguments(_t);
                _t = _retTree;
                astFactory.addASTChild(currentAST, returnAST);
                break;
            }
            case 97:
            {
                break;
            }
            default:
            {
                throw getNoViableAltException(_t);
            }
             }
            }
            scenario_invocation_block(_t);
            _t = _retTree;
            astFactory.addASTChild(currentAST, returnAST);
            {
            if (_t==null) _t=ASTNULL;
            switch ( _t.getType()) {
            case 57:
            {
                AST tmp22_AST = null;
                tmp22_AST = astFactory.create(_t);
                astFactory.addASTChild(currentAST, tmp22_AST);
                match(_t,57);
                _t = _t.getNextSibling();
                scenario_invocation_block(_t);
                _t = _retTree;
                astFactory.addASTChild(currentAST, returnAST);
                break;
            }
            // Both an end of children (3) and a token 13 allow the 57 part to be skipped. The 57
            // part can only come before the 13 part, never after it.
            case 3:
            case 13:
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
            if (_t==null) _t=ASTNULL;
            switch ( _t.getType()) {
            case 13:
            {
                AST tmp23_AST = null;
                tmp23_AST = astFactory.create(_t);
                astFactory.addASTChild(currentAST, tmp23_AST);
                match(_t,13);
                _t = _t.getNextSibling();
                scenario_invocation_block(_t);
                _t = _retTree;
                astFactory.addASTChild(currentAST, returnAST);
                break;
            }
            // After the optional 13 part, only the end of children is allowed, so any extra child
            // node makes the match fail.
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
            currentAST = __currentAST66;
            _t = __t66;
            _t = _t.getNextSibling();
            match_scenario_invocation_AST = currentAST.root;
        }
        catch (RecognitionException ex) {
          if (inputState.guessing()==0) {
            reportError(ex);
            if (_t!=null) {_t = _t.getNextSibling();}
          } else {
            throw ex;
          }
        }
        finally { // debugging
          if ( on_error != null ) on_error.run();
        }
        returnAST = match_scenario_invocation_AST;
        _retTree = _t;
    }
    
    /**
     * Matches a subtree rooted at token type 35, using the same child layout and the same order
     * rules as match_scenario_invocation.
     */
    public final void multi_match_scenario_invocation(AST _t) throws RecognitionException {
        
        Object multi_match_scenario_invocation_AST_in = (_t == ASTNULL) ? null : (Object)_t;
        
        returnAST = null;
        ASTPair currentAST = new ASTPair();
        AST multi_match_scenario_invocation_AST = null;
        Runnable on_error = null;
        
        try {      // for error handling
            AST __t69 = _t;
            AST tmp24_AST = null;
            tmp24_AST = astFactory.create(_t);
            astFactory.addASTChild(currentAST, tmp24_AST);
            ASTPair __currentAST69 = currentAST.copy();
            currentAST.root = currentAST.child;
            currentAST.child = null;
            match(_t,35);
            _t = _t.getFirstChild();
            {
            if (_t==null) _t=ASTNULL;
            switch ( _t.getType()) {
            case 94:
            {
                label(_t);
                _t = _retTree;
                astFactory.addASTChild(currentAST, returnAST);
                break;
            }
            case 97:
            case 115:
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
            if (_t==null) _t=ASTNULL;
            switch ( _t.getType()) {
            case 115:
            {
                arguments(_t);
                _t = _retTree;
                astFactory.addASTChild(currentAST, returnAST);
                break;
            }
            case 97:
            {
                break;
            }
            default:
            {
                throw getNoViableAltException(_t);
            }
             }
            }
            scenario_invocation_block(_t);
            _t = _retTree;
            astFactory.addASTChild(currentAST, returnAST);
            {
            if (_t==null) _t=ASTNULL;
            switch ( _t.getType()) {
            case 57:
            {
                AST tmp25_AST = null;
                tmp25_AST = astFactory.create(_t);
                astFactory.addASTChild(currentAST, tmp25_AST);
                match(_t,57);
                _t = _t.getNextSibling();
                scenario_invocation_block(_t);
                _t = _retTree;
                astFactory.addASTChild(currentAST, returnAST);
                break;
            }
            // As in match_scenario_invocation, the 57 part is optional and may only come before
            // the 13 part.
            case 3:
            case 13:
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
            if (_t==null) _t=ASTNULL;
            switch ( _t.getType()) {
            case 13:
            {
                AST tmp26_AST = null;
                tmp26_AST = astFactory.create(_t);
                astFactory.addASTChild(currentAST, tmp26_AST);
                match(_t,13);
                _t = _t.getNextSibling();
                scenario_invocation_block(_t);
                _t = _retTree;
                astFactory.addASTChild(currentAST, returnAST);
                break;
            }
            // Any child left after the optional 13 part makes the match fail.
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
            currentAST = __currentAST69;
            _t = __t69;
            _t = _t.getNextSibling();
            multi_match_scenario_invocation_AST = currentAST.root;
        }
        catch (RecognitionException ex) {
          if (inputState.guessing()==0) {
            reportError(ex);
            if (_t!=null) {_t = _t.getNextSibling();}
          } else {
            throw ex;
          }
        }
        finally { // debugging
          if ( on_error != null ) on_error.run();
        }
        returnAST = multi_match_scenario_invocation_AST;
        _retTree = _t;
    }
    
    /**
     * Matches a subtree rooted at token type 33. Children in order: an optional label, required
     * arguments, a required scenario_invocation_block, and an optional with_block (67).
     */
    public final void mix_scenario_invocation(AST _t) throws RecognitionException {
        
        Object mix_scenario_invocation_AST_in       = (_t == ASTNULL) ? null : (Object)_t;
        
        returnAST = null;
        ASTPair currentAST = new ASTPair();
        AST mix_scenario_invocation_AST = null;
        Runnable on_error = null;
        
        try {      // for error handling
            AST __t75 = _t;
            AST tmp27_AST = null;
            tmp27_AST = astFactory.create(_t);
            astFactory.addASTChild(currentAST, tmp27_AST);
            ASTPair __currentAST75 = currentAST.copy();
            currentAST.root = currentAST.child;
            currentAST.child = null;
            match(_t,33);
            _t = _t.getFirstChild();
            {
            if (_t==null) _t=ASTNULL;
            switch ( _t.getType()) {
            case 94:
            {
                label(_t);
                _t = _retTree;
                astFactory.addASTChild(currentAST, returnAST);
                break;
            }
            // Arguments are required here, so 115 is the only type accepted when there is no
            // label. A block without arguments fails at this point.
            case 115:
            {
                break;
            }
            default:
            {
                throw getNoViableAltException(_t);
            }
             }
            }
            arguments(_t);
            _t = _retTree;
            astFactory.addASTChild(currentAST, returnAST);
            scenario_invocation_block(_t);
            _t = _retTree;
            astFactory.addASTChild(currentAST, returnAST);
            {
            if (_t==null) _t=ASTNULL;
            switch ( _t.getType()) {
            case 67:
            {
                with_block(_t);
                _t = _retTree;
                astFactory.addASTChild(currentAST, returnAST);
                break;
            }
            // If the with_block is absent, the block must be the last child. Anything other than
            // 67 or end of children fails.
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
            currentAST = __currentAST75;
            _t = __t75;
            _t = _t.getNextSibling();
            mix_scenario_invocation_AST = currentAST.root;
        }
        catch (RecognitionException ex) {
          if (inputState.guessing()==0) {
            reportError(ex);
            if (_t!=null) {_t = _t.getNextSibling();}
          } else {
            throw ex;
          }
        }
        finally { // debugging
          if ( on_error != null ) on_error.run();
        }
        returnAST = mix_scenario_invocation_AST;
        _retTree = _t;
    }
    
    /**
     * Matches a subtree rooted at token type 41. Children in order: an optional label, a required
     * scenario_invocation_block, and an optional with_block. It takes no arguments.
     */
    public final void one_of_scenario_invocation(AST _t) throws RecognitionException {
        
        Object one_of_scenario_invocation_AST_in    = (_t == ASTNULL) ? null : (Object)_t;
        
        returnAST = null;
        ASTPair currentAST = new ASTPair();
        AST one_of_scenario_invocation_AST = null;
        Runnable on_error = null;
        
        try {      // for error handling
            AST __t72 = _t;
            AST tmp28_AST = null;
            tmp28_AST = astFactory.create(_t);
            astFactory.addASTChild(currentAST, tmp28_AST);
            ASTPair __currentAST72 = currentAST.copy();
            currentAST.root = currentAST.child;
            currentAST.child = null;
            match(_t,41);
            _t = _t.getFirstChild();
            {
            if (_t==null) _t=ASTNULL;
            switch ( _t.getType()) {
            case 94:
            {
                label(_t);
                _t = _retTree;
                astFactory.addASTChild(currentAST, returnAST);
                break;
            }
            // Only a block may follow when the label is absent. Arguments (115) are not accepted
            // in this rule.
            case 97:
            {
                break;
            }
            default:
            {
                throw getNoViableAltException(_t);
            }
             }
            }
            scenario_invocation_block(_t);
            _t = _retTree;
            astFactory.addASTChild(currentAST, returnAST);
            {
            if (_t==null) _t=ASTNULL;
            switch ( _t.getType()) {
            case 67:
            {
                with_block(_t);
                _t = _retTree;
                astFactory.addASTChild(currentAST, returnAST);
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
            }
            currentAST = __currentAST72;
            _t = __t72;
            _t = _t.getNextSibling();
            one_of_scenario_invocation_AST = currentAST.root;
        }
        catch (RecognitionException ex) {
          if (inputState.guessing()==0) {
            reportError(ex);
            if (_t!=null) {_t = _t.getNextSibling();}
          } else {
            throw ex;
          }
        }
        finally { // debugging
          if ( on_error != null ) on_error.run();
        }
        returnAST = one_of_scenario_invocation_AST;
        _retTree = _t;
    }
    
    /**
     * Matches a subtree rooted at token type 44, with the same child layout as
     * mix_scenario_invocation: an optional label, required arguments, a block, and an optional
     * with_block.
     */
    public final void parallel_scenario_invocation(AST _t) throws RecognitionException {
        
        Object parallel_scenario_invocation_AST_in  = (_t == ASTNULL) ? null : (Object)_t;
        
        returnAST = null;
        ASTPair currentAST = new ASTPair();
        AST parallel_scenario_invocation_AST = null;
        Runnable on_error = null;
        
        try {      // for error handling
            AST __t78 = _t;
            AST tmp29_AST = null;
            tmp29_AST = astFactory.create(_t);
            astFactory.addASTChild(currentAST, tmp29_AST);
            ASTPair __currentAST78 = currentAST.copy();
            currentAST.root = currentAST.child;
            currentAST.child = null;
            match(_t,44);
            _t = _t.getFirstChild();
            {
            if (_t==null) _t=ASTNULL;
            switch ( _t.getType()) {
            case 94:
            {
                label(_t);
                _t = _retTree;
                astFactory.addASTChild(currentAST, returnAST);
                break;
            }
            case 115:
            {
                break;
            }
            default:
            {
                throw getNoViableAltException(_t);
            }
             }
            }
            arguments(_t);
            _t = _retTree;
            astFactory.addASTChild(currentAST, returnAST);
            scenario_invocation_block(_t);
            _t = _retTree;
            astFactory.addASTChild(currentAST, returnAST);
            {
            if (_t==null) _t=ASTNULL;
            switch ( _t.getType()) {
            case 67:
            {
                with_block(_t);
                _t = _retTree;
                astFactory.addASTChild(currentAST, returnAST);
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
            }
            currentAST = __currentAST78;
            _t = __t78;
            _t = _t.getNextSibling();
            parallel_scenario_invocation_AST = currentAST.root;
        }
        catch (RecognitionException ex) {
          if (inputState.guessing()==0) {
            reportError(ex);
            if (_t!=null) {_t = _t.getNextSibling();}
          } else {
            throw ex;
          }
        }
        finally { // debugging
          if ( on_error != null ) on_error.run();
        }
        returnAST = parallel_scenario_invocation_AST;
        _retTree = _t;
    }
    
    /**
     * Matches a subtree rooted at token type 47, with the same child layout as
     * mix_scenario_invocation: an optional label, required arguments, a block, and an optional
     * with_block.
     */
    public final void repeat_scenario_invocation(AST _t) throws RecognitionException {
        
        Object repeat_scenario_invocation_AST_in    = (_t == ASTNULL) ? null : (Object)_t;
        
        returnAST = null;
        ASTPair currentAST = new ASTPair();
        AST repeat_scenario_invocation_AST = null;
        Runnable on_error = null;
        
        try {      // for error handling
            AST __t81 = _t;
            AST tmp30_AST = null;
            tmp30_AST = astFactory.create(_t);
            astFactory.addASTChild(currentAST, tmp30_AST);
            ASTPair __currentAST81 = currentAST.copy();
            currentAST.root = currentAST.child;
            currentAST.child = null;
            match(_t,47);
            _t = _t.getFirstChild();
            {
            if (_t==null) _t=ASTNULL;
            switch ( _t.getType()) {
            case 94:
            {
                label(_t);
                _t = _retTree;
                astFactory.addASTChild(currentAST, returnAST);
                break;
            }
            case 115:
            {
                break;
            }
            default:
            {
                throw getNoViableAltException(_t);
            }
             }
            }
            arguments(_t);
            _t = _retTree;
            astFactory.addASTChild(currentAST, returnAST);
            scenario_invocation_block(_t);
            _t = _retTree;
            astFactory.addASTChild(currentAST, returnAST);
            {
            if (_t==null) _t=ASTNULL;
            switch ( _t.getType()) {
            case 67:
            {
                with_block(_t);
                _t = _retTree;
                astFactory.addASTChild(currentAST, returnAST);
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
            }
            currentAST = __currentAST81;
            _t = __t81;
            _t = _t.getNextSibling();
            repeat_scenario_invocation_AST = currentAST.root;
        }
        catch (RecognitionException ex) {
          if (inputState.guessing()==0) {
            reportError(ex);
            if (_t!=null) {_t = _t.getNextSibling();}
          } else {
            throw ex;
          }
        }
        finally { // debugging
          if ( on_error != null ) on_error.run();
        }
        returnAST = repeat_scenario_invocation_AST;
        _retTree = _t;
    }
    
    /**
     * Matches a subtree rooted at token type 51, with the same child layout as
     * mix_scenario_invocation: an optional label, required arguments, a block, and an optional
     * with_block.
     */
    public final void serial_scenario_invocation(AST _t) throws RecognitionException {
        
        Object serial_scenario_invocation_AST_in    = (_t == ASTNULL) ? null : (Object)_t;
        
        returnAST = null;
        ASTPair currentAST = new ASTPair();
        AST serial_scenario_invocation_AST = null;
        Runnable on_error = null;
        
        try {      // for error handling
            AST __t84 = _t;
            AST tmp31_AST = null;
            tmp31_AST = astFactory.create(_t);
            astFactory.addASTChild(currentAST, tmp31_AST);
            ASTPair __currentAST84 = currentAST.copy();
            currentAST.root = currentAST.child;
            currentAST.child = null;
            match(_t,51);
            _t = _t.getFirstChild();
            {
            if (_t==null) _t=ASTNULL;
            switch ( _t.getType()) {
            case 94:
            {
                label(_t);
                _t = _retTree;
                astFactory.addASTChild(currentAST, returnAST);
                break;
            }
            case 115:
            {
                break;
            }
            default:
            {
                throw getNoViableAltException(_t);
            }
             }
            }
            arguments(_t);
            _t = _retTree;
            astFactory.addASTChild(currentAST, returnAST);
            scenario_invocation_block(_t);
            _t = _retTree;
            astFactory.addASTChild(currentAST, returnAST);
            {
            if (_t==null) _t=ASTNULL;
            switch ( _t.getType()) {
            case 67:
            {
                with_block(_t);
                _t = _retTree;
                astFactory.addASTChild(currentAST, returnAST);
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
            }
            currentAST = __currentAST84;
            _t = __t84;
            _t = _t.getNextSibling();
            serial_scenario_invocation_AST = currentAST.root;
        }
        catch (RecognitionException ex) {
          if (inputState.guessing()==0) {
            reportError(ex);
            if (_t!=null) {_t = _t.getNextSibling();}
          } else {
            throw ex;
          }
        }
        finally { // debugging
          if ( on_error != null ) on_error.run();
        }
        returnAST = serial_scenario_invocation_AST;
        _retTree = _t;
    }
    
}

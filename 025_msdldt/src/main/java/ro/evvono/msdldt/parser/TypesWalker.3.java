package ro.evvono.msdldt.parser;

import antlr.RecognitionException;
import antlr.TreeParser;
import antlr.collections.AST;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.msdldt.model.reflection.Determinant;
import ro.evvono.msdldt.model.reflection.RfDefElement;
import ro.evvono.msdldt.model.reflection.RfField;
import ro.evvono.msdldt.model.reflection.RfFileDef;
import ro.evvono.msdldt.model.reflection.RfNamedElement;
import ro.evvono.msdldt.model.reflection.RfPackage;
import ro.evvono.msdldt.model.reflection.RfProject;
import ro.evvono.msdldt.model.reflection.StructKind;
import ro.evvono.msdldt.model.reflection.semantic.SemanticUtils;

public class TypesWalker extends TreeParser  implements TypesWalkerTokenTypes
 {
    private RfProject rfp;
    private ParserPath parserPath;
    private int fileIndex;
    private RfDefElement currentScopeLayer;
    private RfFileDef fileDef;
    private Determinant determinant;

    public final void external_method_spec(AST _t) throws RecognitionException {
        
        AST external_method_spec_AST_in = (_t == ASTNULL) ? null : _t;
        
        try {      // for error handling
            if (_t == null) _t = ASTNULL;
            switch ( _t.getType()) {
            case 16:
            {
                match(_t,16);
                _t = _t.getNextSibling();
                break;
            }
            case 17:
            case 144:
            {
                {
                if (_t == null) _t = ASTNULL;
                switch ( _t.getType()) {
                case 144:
                {
                    identifier(_t);
                    _t = _retTree;
                    break;
                }
                case 17:
                {
                    break;
                }
                default:
                {
                    throw getNoViableAltException(_t);
                }
                }
                }
                match(_t,17);
                _t = _t.getNextSibling();
                break;
            }
            case 62:
            {
                match(_t,62);
                _t = _t.getNextSibling();
                break;
            }
            default:
            {
                throw getNoViableAltException(_t);
            }
            }
        }
        catch (RecognitionException ex) {
            // While guessing the error is rethrown so the enclosing guess fails; otherwise it is
            // reported and the walk resumes at the next sibling.
            if (inputState.guessing()==0) {
                reportError(ex);
                if (_t!=null) {_t = _t.getNextSibling();}
            } else {
              throw ex;
            }
        }
        _retTree = _t;
    }
    
    public final void user_modifier_invocation(AST _t) throws RecognitionException {
        
        AST user_modifier_invocation_AST_in = (_t == ASTNULL) ? null : _t;
        
        AST mod = null;
        AST label = null;
        
        HierarchicalScope currScope = null;
        
        try {      // for error handling
            AST __t107 = _t;
            mod = _t==ASTNULL ? null : _t;
            match(_t,100);
            _t = _t.getFirstChild();
            {
            if (_t == null) _t = ASTNULL;
            switch ( _t.getType()) {
            case 94:
            {
                label = _t==ASTNULL ? null : _t;
                label(_t);
                _t = _retTree;
                break;
            }
            case 90:
            {
                break;
            }
            default:
            {
                throw getNoViableAltException(_t);
            }
            }
            }
            // The label, when present, is passed as the field to exclude, so the invocation cannot
            // resolve to its own label; with no label null is passed.
            currScope=hierarchical_expr_2(_t,getTransientResult(RfField.class,label),StructKind.MODIFIER);
            _t = _retTree;
            
            // update scope for modifier from type of called element
            if (inputState.guessing()==0) {
                try { // for error handling
                    // The walked chain fixes the invocation's type: the field recorded for this
                    // node takes the element the chain resolved to. Skipped while guessing so the
                    // model is not changed during backtracking.
                    if (mod!=null && currScope!=null) {
                        RfField rfScenarioInvocation = getTransientResult(RfField.class, mod);
                        rfScenarioInvocation.setAssociatedType(currScope.element);
                    }
                } catch (Exception ex) {
                    userExceptionHandler(ex);
                }
            }
            
            {
            if (_t == null) _t = ASTNULL;
            switch ( _t.getType()) {
            case 67:
            {
                with_block(_t,mod);
                _t = _retTree;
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
            // Restore the subtree root and move past it, so the caller continues after the whole
            // invocation whatever children were consumed.
            _t = __t107;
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
    
    public final void label(AST _t) throws RecognitionException {
        
        AST label_AST_in = (_t == ASTNULL) ? null : _t;
        
        try {      // for error handling
            match(_t,94);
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
    
    public final HierarchicalScope  hierarchical_expr_2(AST _t, RfField excludeField,StructKind kind) throws RecognitionException {
         // The starting scope is the enclosing named element of the current layer with the
         // walker's determinant; if the chain yields no element the caller receives this starting
         // scope unchanged.
         HierarchicalScope currScope = new HierarchicalScope(null,getNamedElement(currentScopeLayer),determinant);
        
        AST hierarchical_expr_2_AST_in = (_t == ASTNULL) ? null : _t;
        
        boolean lastElement = false;
        // an implicit "it" is inserted before each element only when the chain has no explicit first element
        boolean addImplicitIt = true;
        try {      // for error handling
            AST __t127 = _t;
            match(_t,90);
            _t = _t.getFirstChild();
            {
            if (_t == null) _t = ASTNULL;
            switch ( _t.getType()) {
            case 3:
            case 140:
            {
                break;
            }
            case 29:
            case 89:
            case 95:
            case 144:
            {
                if (inputState.guessing()==0) {
                    try { // for error handling
                        // An explicit first element disables the implicit "it" for the rest of the
                        // chain, since later elements resolve from this element's scope instead.
                        lastElement = _t.getNextSibling()==null||_t.getNextSibling().getType()!=140;
                        addImplicitIt = false;
                    } catch (Exception ex) {
                        userExceptionHandler(ex);
                    }
                }
                currScope=hierarchical_expr_element_2(_t,excludeField,currScope,true,lastElement?kind: null);
                _t = _retTree;
                break;
            }
            default:
            {
                throw getNoViableAltException(_t);
            }
            }
            }
            {
            _loop129:
            do {
                if (_t == null) _t = ASTNULL;
                if (_t.getType() != 140) break _loop129;
                
                match(_t,140);
                _t = _t.getNextSibling();
                
                if (inputState.guessing()==0) {
                    try { // for error handling
                        // The chain is last unless the next sibling is another separator (token
                        // 140); only the last element receives the caller's kind, so intermediate
                        // elements resolve without a kind filter.
                        lastElement = _t.getNextSibling()==null||_t.getNextSibling().getType()!=140;
                        // Only when the chain began with a separator, as in ".a.b": each element
                        // is then preceded by a synthetic "it" identifier resolved against the
                        // current scope, so the element is looked up relative to it.
                        if(addImplicitIt){
                            // The synthetic node is a duplicate of the current element so the real
                            // tree is not altered; only its type and text are replaced, and it is
                            // never walked, just resolved.
                            AST implicitIt = getASTFactory().dup(_t);
                            implicitIt.setType(144);
                            implicitIt.setText("it");
                            currScope=hierarchical_expr_element_2(implicitIt,excludeField,currScope,true,null);
                        }
                    } catch (Exception ex) {
                        userExceptionHandler(ex);
                    }
                }
                // Only the first element of the chain receives excludeField and firstElement=true;
                // later elements resolve inside the scope produced by the previous one, with no
                // exclusion.
                currScope=hierarchical_expr_element_2(_t,null,currScope,false,lastElement?kind: null);
                _t = _retTree;
            } while (true);
            }
            _t = __t127;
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
        return currScope;
    }
    
    public final void user_scenario_invocation(AST _t) throws RecognitionException {
        
        AST user_scenario_invocation_AST_in = (_t == ASTNULL) ? null : _t;
        
        AST id = null;
        AST label = null;
        
        HierarchicalScope currScope = null;
        
        try {      // for error handling
            AST __t114 = _t;
            id = _t==ASTNULL ? null : _t;
            match(_t,99);
            _t = _t.getFirstChild();
            {
            if (_t == null) _t = ASTNULL;
            switch ( _t.getType()) {
            case 94:
            {
                label = _t==ASTNULL ? null : _t;
                label(_t);
                _t = _retTree;
                break;
            }
            case 90:
            {
                break;
            }
            default:
            {
                throw getNoViableAltException(_t);
            }
            }
            }
            // Same as for modifiers, but resolution is restricted by the SCENARIO kind on the last
            // chain element, and the invocation node itself carries the transient field.
            currScope=hierarchical_expr_2(_t,getTransientResult(RfField.class,label),StructKind.SCENARIO);
            _t = _retTree;
            
            // update scope for scenario from type of called element
            if (inputState.guessing()==0) {
                try { // for error handling
                    if (id!=null && currScope!=null) {
                        RfField rfScenarioInvocation = getTransientResult(RfField.class, id);
                        rfScenarioInvocation.setAssociatedType(currScope.element);
                    }
                } catch (Exception ex) {
                    userExceptionHandler(ex);
                }
            }
            
            {
            if (_t == null) _t = ASTNULL;
            switch ( _t.getType()) {
            case 67:
            {
                with_block(_t,id);
                _t = _retTree;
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
            _t = __t114;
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
    
    public final HierarchicalScope  hierarchical_expr_element_2(AST _t,
        RfField excludeField, HierarchicalScope currScope, boolean firstElement, StructKind kind
    ) throws RecognitionException {
        // Starts empty; if no branch fills it, the caller receives a scope with null element,
        // scope and determinant.
        HierarchicalScope chilScope = new HierarchicalScope(null,null,null); ;
        
        AST hierarchical_expr_element_2_AST_in = (_t == ASTNULL) ? null : _t;
        
        AST id = null;
        RfNamedElement type = null;
        
        try {      // for error handling
            if (_t == null) _t = ASTNULL;
            switch ( _t.getType()) {
            case 29:
            {
                match(_t,29);
                _t = _t.getNextSibling();
                data_type(_t);
                _t = _retTree;
                break;
            }
            case 89:
            {
                AST __t145 = _t;
                match(_t,89);
                _t = _t.getFirstChild();
                type=data_type(_t);
                _t = _retTree;
                _t = __t145;
                _t = _t.getNextSibling();
                
                if (inputState.guessing()==0) {
                    try { // for error handling
                        // A cast element resolves to the project's cast method under the main
                        // determinant, with the cast's target type as the scope for the next chain
                        // element.
                        chilScope.element = rfp.castMethod();
                        chilScope.determinant = RfPackage.MAIN_DETERMINANT;
                        chilScope.scope = type;
                    } catch (Exception ex) {
                        userExceptionHandler(ex);
                    }
                }
                
                break;
            }
            case 95:
            {
                AST __t144 = _t;
                match(_t,95);
                _t = _t.getFirstChild();
                chilScope=label_path_expr_2(_t,currScope);
                _t = _retTree;
                _t = __t144;
                _t = _t.getNextSibling();
                break;
            }
            case 144:
            {
                {
                id = _t==ASTNULL ? null : _t;
                identifier(_t);
                _t = _retTree;
                
                if (inputState.guessing()==0) {
                    try { // for error handling
                        if(id!=null){
                            // Resolution uses the previous element's determinant and scope plus
                            // the current layer; firstElement lets the first identifier search the
                            // enclosing scopes.
                            chilScope.element = SemanticUtils.resolveHierarchicalId(rfp, currScope.determinant,
                                    currScope.scope, currentScopeLayer, id, firstElement,  kind,
                                    excludeField, false, fileIndex, parserPath, fileDef);
                            chilScope.scope = getAssociatedType(chilScope.element);
                            // An unresolved identifier falls back to the main determinant so later
                            // elements still have one to resolve against.
                            chilScope.determinant=chilScope.element==null? RfPackage.MAIN_DETERMINANT :
                                chilScope.element.getDeterminant();
                        }
                    } catch (Exception ex) {
                        userExceptionHandler(ex);
                    }
                }
                
                if (_t == null) _t = ASTNULL;
                switch ( _t.getType()) {
                case 115:
                {
                    arguments(_t);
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
                // Range and slice suffixes (tokens 85 and 88) may repeat any number of times; they
                // are walked only to advance the tree and do not change the resolved scope.
                _loop150:
                do {
                    if (_t == null) _t = ASTNULL;
                    if (_t.getType() != 85 && _t.getType() != 88) break _loop150;
                    
                    range_expr(_t);
                    _t = _retTree;
                    
                    if(inputState.guessing()==0){
                        // ranges are walked but not resolved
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
        catch (RecognitionException ex) {
            if (inputState.guessing()==0) {
                reportError(ex);
                if (_t!=null) {_t = _t.getNextSibling();}
            } else {
              throw ex;
            }
        }
        _retTree = _t;
        return chilScope;
    }
    
    public final void range_expr(AST _t) throws RecognitionException {
        
        AST range_expr_AST_in = (_t == ASTNULL) ? null : _t;
        
        try {      // for error handling
            if (_t == null) _t = ASTNULL;
            switch ( _t.getType()) {
            case 85:
            {
                AST __t162 = _t;
                match(_t,85);
                _t = _t.getFirstChild();
                {
                if (_t == null) _t = ASTNULL;
                switch ( _t.getType()) {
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
                    expression(_t);
                    _t = _retTree;
                    break;
                }
                case 3:
                case 86:
                case 87:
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
                if (_t == null) _t = ASTNULL;
                switch ( _t.getType()) {
                case 86:
                {
                    AST __t164 = _t;
                    match(_t,86);
                    _t = _t.getFirstChild();
                    expression(_t);
                    _t = _retTree;
                    _t = __t164;
                    _t = _t.getNextSibling();
                    break;
                }
                case 3:
                case 87:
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
                if (_t == null) _t = ASTNULL;
                switch ( _t.getType()) {
                case 87:
                {
                    AST __t166 = _t;
                    match(_t,87);
                    _t = _t.getFirstChild();
                    expression(_t);
                    _t = _retTree;
                    _t = __t166;
                    _t = _t.getNextSibling();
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
                _t = __t162;
                _t = _t.getNextSibling();
                break;
            }
            case 88:
            {
                AST __t168 = _t;
                match(_t,88);
                _t = _t.getFirstChild();
                {
                // A token 88 group must hold at least one range; an empty group raises a
                // no-viable-alternative error rather than being accepted.
                int _cnt170=0;
                _loop170:
                do {
                    if (_t == null) _t = ASTNULL;
                    if (_t.getType() != 85 && _t.getType() != 88) {
                        if (_cnt170>=1) { break _loop170; } else { throw getNoViableAltException(_t); }
                    }
                    
                    range_expr(_t);
                    _t = _retTree;
                    _cnt170++;
                    
                } while (true);
                }
                _t = __t168;
                _t = _t.getNextSibling();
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
    
    public final HierarchicalScope  label_path_expr_2(AST _t,HierarchicalScope currScope) throws RecognitionException {
         HierarchicalScope parentScope = new HierarchicalScope(null,null,null);
        
        AST label_path_expr_2_AST_in = (_t == ASTNULL) ? null : _t;
        
        AST id1 = null;
        AST idx1 = null;
        AST id2 = null;
        AST idx2 = null;
        
        // The buffer builds a display string of the label path, e.g. "label(a(2).b" before the
        // closing ")" is appended on each resolve, giving "label(a(2).b)".
        StringBuilder sb = new StringBuilder("label(");
        
        try {      // for error handling
            id1 = _t==ASTNULL ? null : _t;
            identifier(_t);
            _t = _retTree;
            if (_t == null) _t = ASTNULL;
            switch ( _t.getType()) {
            case 152:
            {
                idx1 = _t==ASTNULL ? null : _t;
                number(_t);
                _t = _retTree;
                break;
            }
            case 3:
            case 140:
            {
                break;
            }
            default:
            {
                throw getNoViableAltException(_t);
            }
            }
            
            if(inputState.guessing()==0 && id1!=null){
                try{// for error handling
                    sb.append(id1.getText());
                    if(idx1!=null) sb.append("(").append(idx1.getText()).append(")");
                    // The first identifier resolves with the first-element flag true; its index,
                    // if any, is part of both the lookup and the display text.
                    parentScope.element = SemanticUtils.resolveLabelId(rfp, currScope.determinant,
                            currScope.scope, id1, idx1, sb.toString()+")", true, fileIndex, parserPath, fileDef);
                    parentScope.scope = getAssociatedType(parentScope.element);
                    parentScope.determinant=parentScope.element==null? RfPackage.MAIN_DETERMINANT :
                        parentScope.element.getDeterminant();
                }catch(Exception ex){
                    userExceptionHandler(ex);
                }
            }
            
            {
            _loop159:
            do {
                if (_t == null) _t = ASTNULL;
                if (_t.getType() != 140) break _loop159;
                
                match(_t,140);
                _t = _t.getNextSibling();
                id2 = _t==ASTNULL ? null : _t;
                identifier(_t);
                _t = _retTree;
                if (_t == null) _t = ASTNULL;
                switch ( _t.getType()) {
                case 152:
                {
                    idx2 = _t==ASTNULL ? null : _t;
                    number(_t);
                    _t = _retTree;
                    break;
                }
                case 3:
                case 140:
                {
                    break;
                }
                default:
                {
                    throw getNoViableAltException(_t);
                }
                }
                
                if(inputState.guessing()==0 && id2!=null){
                    try{// for error handling
                        // Each later segment extends the display string and re-resolves, so the
                        // returned scope is that of the last segment; every segment still resolves
                        // against the caller's scope rather than the previous segment.
                        sb.append(".").append(id2.getText());
                        if(idx2!=null) sb.append("(").append(idx2.getText()).append(")");
                        parentScope.element = SemanticUtils.resolveLabelId(rfp, currScope.determinant,
                                currScope.scope, id2, idx2, sb.toString()+")", false,  fileIndex,
                                parserPath, fileDef);
                        parentScope.scope = getAssociatedType(parentScope.element);
                        parentScope.determinant=parentScope.element==null? RfPackage.MAIN_DETERMINANT
                                : parentScope.element.getDeterminant() ;
                        // The index is cleared so a segment without its own number does not reuse
                        // the previous segment's index.
                        idx2 = null;
                    }catch(Exception ex){
                        userExceptionHandler(ex);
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
        _retTree = _t;
        return parentScope;
    }
    
    public final void number(AST _t) throws RecognitionException {
        
        AST number_AST_in = (_t == ASTNULL) ? null : _t;
        
        try {      // for error handling
            match(_t,152);
            _t = _t.getNextSibling();
            if (_t == null) _t = ASTNULL;
            switch ( _t.getType()) {
            case 77:
            {
                match(_t,77);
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
    
    public final void first_of_scenario_invocation(AST _t) throws RecognitionException {
        
        AST first_of_scenario_invocation_AST_in = (_t == ASTNULL) ? null : _t;
        
        AST id = null;
        
        try {      // for error handling
            AST __t120 = _t;
            id = _t==ASTNULL ? null : _t;
            match(_t,22);
            _t = _t.getFirstChild();
            
            if(inputState.guessing()==0){
                try{// for error handling
                    if(id!=null){
                        // The invocation's type comes from a predefined scenario looked up from
                        // this node, not from a walked chain; the updated field is stored back as
                        // the node's transient result.
                        RfNamedElement scenario = SemanticUtils.getPredefinedScenario(rfp, id,  fileIndex,
                                parserPath, fileDef);
                        RfField rfScenarioInvocation = getTransientResult(RfField.class, id);
                        rfScenarioInvocation.setAssociatedType(scenario);
                        setTransientResult(id, rfScenarioInvocation);
                    }
                }catch(Exception ex){
                    userExceptionHandler(ex);
                }
            }
            
            // The label is optional; token 97 marks the start of the invocation block without one.
            if (_t == null) _t = ASTNULL;
            switch ( _t.getType()) {
            case 94:
            {
                label(_t);
                _t = _retTree;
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
            scenario_invocation_block(_t);
            _t = _retTree;
            {
            if (_t == null) _t = ASTNULL;
            switch ( _t.getType()) {
            case 67:
            {
                with_block(_t,id);
                _t = _retTree;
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
            _t = __t120;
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
    
}

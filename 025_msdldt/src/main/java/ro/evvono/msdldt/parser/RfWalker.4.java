package ro.evvono.msdldt.parser;

import antlr.RecognitionException;
import antlr.TreeParser;
import antlr.collections.AST;
import antlr.collections.impl.BitSet;
import ro.evvono.dvt.model.reflection.LineInfo;
import ro.evvono.dvt.utils.parser.CommentBlock;
import ro.evvono.msdldt.model.reflection.DataType;
import ro.evvono.msdldt.model.reflection.FieldModifier;
import ro.evvono.msdldt.model.reflection.MethodKind;
import ro.evvono.msdldt.model.reflection.RfDefMethod;
import ro.evvono.msdldt.model.reflection.RfMethod;
import ro.evvono.msdldt.model.reflection.RfProject;

/**
 * Tree walker that records struct-level declarations (coverage, records, traces,
 * events, methods and constraints) in the project model.
 */
public class RfWalker extends TreeParser implements RfWalkerTokenTypes
 {
    
    /**
     * Project model that receives the walked declarations
     */
    private RfProject rfp;
    
    public static final BitSet _tokenSet_1 = new BitSet(mk_tokenSet_1());
    
        /**
         * Parses expressions that build identifiers (called also qualifiers)
         * @param sb receives the reconstructed qualifier text
         */
        public final String  qualifier(AST _t,
            StringBuilder sb
	) throws RecognitionException {
        // qName is never reassigned, so callers always get an empty string; the rebuilt text
        // reaches them only through sb.
        String qName = "";
        
                try { // for error handling
                AST qualifierNode = _t;
                match(_t, 104);
                _t = _t.getFirstChild();
                
                // this is the qualifier name
                AST nameNode = _t == ASTNULL ? null : _t;
                identifier(_t);
                _t = _retTree;
                // Model updates run only when guessing is 0, so a syntactic-predicate trial pass
                // never appends text to sb twice.
                if ( inputState.guessing()==0 ) {
                
                        try {
                                // append the qualifier name and ':'
                                if(nameNode != null ) sb.append(nameNode.getText()).append(": ");
                        }
                        catch(Exception ex) { userExceptionHandler(ex); }
                }
                
                // A missing child becomes ASTNULL, so the switch reports no viable alternative
                // instead of throwing a NullPointerException.
                if (_t == null) _t = ASTNULL;
                switch ( _t.getType()) {
                // A literal false or true as the second child is written out as text rather than
                // taken from the node.
                case 21:
                {
                    match(_t, 21);
                    _t = _t.getNextSibling();
                    if ( inputState.guessing()==0 ) {
                    
                                    try {
                                            // append the qualifier name
                                            sb.append( ("false") );
                                    }
                                    catch(Exception ex) { userExceptionHandler(ex); }
                                    
                    }
                    break;
                }
                case 60:
                {
                    match(_t, 60);
                    _t = _t.getNextSibling();
                    if ( inputState.guessing()==0 ) {
                    
                                    try {
                                            // append the qualifier name
                                            sb.append( ("true") );
                                    }
                                    catch(Exception ex) { userExceptionHandler(ex); }
                                    
                    }
                    break;
                }
                case 144:
                {
                    // this is the last part of the qualifier name
                    AST lastNode = _t == ASTNULL ? null : _t;
                    identifier(_t);
                    _t = _retTree;
                    if ( inputState.guessing()==0 ) {
                        
                                        try {
                                                // append the qualifier name
                                                if(lastNode != null ) sb.append(lastNode.getText());
                                        }
                                        catch(Exception ex) { userExceptionHandler(ex); }
                                }
                    break;
                }
                default:
                {
                    throw getNoViableAltException(_t);
                }
                }
                // Go back to the qualifier node and step to its sibling, so the walk leaves the
                // whole qualifier subtree even when the switch stopped partway inside it.
                _t = qualifierNode;
                _t = _t.getNextSibling();
                }
                catch (RecognitionException ex) {
                 // Outside a guess the error is reported and the walk skips one sibling to
                 // recover; inside a guess it is rethrown so the predicate fails.
                 if (inputState.guessing()==0) {
                  reportError(ex);
                  if ( _t!=null) {_t = _t.getNextSibling();}
                 } else {
                   throw ex;
                 }
                }
                _retTree = _t;
                return qName;
               }
                                  
    /**
     * Dispatches one struct member subtree by its root token type; every branch leaves the next
     * sibling in _retTree.
     */
    public final void struct_member(AST _t) throws RecognitionException {
        
        try {      // for error handling
            if (_t == null) _t = ASTNULL;
            switch ( _t.getType()) {
                case 8:
                {
                    cover_declaration(_t);
                    _t = _retTree;
                    break;
                }
                case 9:
                {
                    external_method_declaration(_t);
                    _t = _retTree;
                    break;
                }
                case 12:
                {
                    do_declaration(_t);
                    _t = _retTree;
                    break;
                }
                case 19:
                {
                    event_declaration(_t);
                    _t = _retTree;
                    break;
                }
                // Both token types go to constraint_declaration, which picks the form by switching
                // again on the same type.
                case 23:
                case 30:
                {
                    constraint_declaration(_t);
                    _t = _retTree;
                    break;
                }
                case 27:
                case 40:
                case 64:
                case 100:
                {
                    modifier_invocation(_t, "");
                    _t = _retTree;
                    break;
                }
                case 34:
                {
                    modifier_struct_member(_t);
                    _t = _retTree;
                    break;
                }
                // These members carry nothing for the model, so only the root node is matched and
                // skipped.
                case 45:
                {
                    match(_t, 45);
                    _t = _t.getNextSibling();
                    break;
                }
                case 48:
                {
                    record_declaration(_t);
                    _t = _retTree;
                    break;
                }
                case 50:
                {
                    scenario_struct_member(_t);
                    _t = _retTree;
                    break;
                }
                case 52:
                {
                    set_struct_statement(_t);
                    _t = _retTree;
                    break;
                }
                case 59:
                {
                    trace_declaration(_t);
                    _t = _retTree;
                    break;
                }
                case 70:
                {
                    match(_t, 70);
                    _t = _t.getNextSibling();
                    break;
                }
                case 80:
                {
                    extend_struct_statement(_t);
                    _t = _retTree;
                    break;
                }
                case 98:
                {
                    field_declaration(_t);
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
                // Recovery skips just the current member, so the following members of the struct
                // are still walked.
                if(_t != null) _t = _t.getNextSibling();
            } else {
                throw ex;
            }
        }
        this._retTree = _t;
    }
    
/**
     * Handles a constraint declaration.
     * @param _t
     */
    public final void constraint_declaration(AST _t) throws RecognitionException {            
        
        try {      // for error handling
            if (_t == null) _t = ASTNULL;
            switch ( _t.getType()) {
                case 23:
                {
                    // This form is handed on whole to for_modifier_invocation.
                    for_modifier_invocation(_t);
                    _t = _retTree;
                    break;
                }
                case 30:
                {
                    AST constraintNode = _t;
                    match(_t, 30);
                    _t = _t.getFirstChild();
                    
                    if (_t == null) _t = ASTNULL;
                    // The listed token types start an expression directly; types 10 and 53 are an
                    // optional leading token consumed before the expression.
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
                            break;
                        }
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
                        default:
                        {
                            throw getNoViableAltException(_t);
                        }
                    }
                    expression(_t);
                    _t = _retTree;
                    // Going back to the constraint node makes the walk skip any children left
                    // after the expression.
                    _t = constraintNode;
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
                if(_t != null) _t = _t.getNextSibling();
            } else {
                throw ex;
            }
        }
        this._retTree = _t;
    }
    
/**
 * Records a coverpoint field of type int, named by the last non-null name cover_argument returned.
 */
public final void cover_declaration(AST _t) throws RecognitionException {
        String  coverpointName = null; 
        String temp = null;
        
        try {      // for error handling
        AST coverNode = _t;
        AST cd = _t == ASTNULL ? null : _t;
        match(_t, 8);
        _t = _t.getFirstChild();
        
        { // ( ... )*
        _loop277:
        do {
            if (_t == null) _t = ASTNULL;
            // The loop keeps going while the child's type is in _tokenSet_1, so arguments of other
            // types end the argument list.
            if (_tokenSet_1.member(_t.getType())) {
                
                                        // parse the field declaration
                                        temp = cover_argument(_t);
                                        _t = _retTree;
                                        
                                        if ( inputState.guessing()==0 ) {
                                        
                                                                try {
                                                                        // take only the name
                                                                        coverpointName = (temp!=null) ? temp : coverpointName;
                                                                }
                                                                catch(Exception ex) { userExceptionHandler(ex); }
                                                                
                                        }
            }
            else {
                break _loop277;
            }
            
        } while (true);
        }
        // The model is updated only after the subtree walk finishes, and only if a name was found.
        _t = coverNode;
        _t = _t.getNextSibling();
        if ( inputState.guessing()==0 ) {
        
                try {
                        
                        if(coverpointName != null) {
                                // Describe the coverpoint with the information known so far
                                LineInfo startLine = getLineInfo(cd);
                                // Start and end are both the node's line, so the field spans that
                                // single line.
                                CommentBlock comment = getCommentAtLine(startLine, 0, true, startLine, true);
                                RfProject.ElementContainer container = rfp.startField(coverpointName, FieldModifier.COVERPOINT, new DataType("int"), startLine, startLine, comment);
                                setTransientInfo(container, null, cd);
                        }   
                }                
                catch(Exception ex) { userExceptionHandler(ex); }
                
        }
        }
        catch (RecognitionException ex) {
            if (inputState.guessing()==0) {
                reportError(ex);
                if(_t != null) _t = _t.getNextSibling();
            } else {
                throw ex;
            }
        }
        _retTree = _t;
    }
    
    /**
     * Same as cover_declaration for the record node, and it also records the name as a COVERPOINT
     * field of type int.
     */
    public final void record_declaration(AST _t) throws RecognitionException {
        String  coverpointName = null; 
        String temp = null;
        
        try {      // for error handling
        AST recordNode = _t;
        AST cd = _t == ASTNULL ? null : _t;
        match(_t, 48);
        _t = _t.getFirstChild();
        
        { // ( ... )*
        _loop283:
        do {
            if (_t == null) _t = ASTNULL;
            if (_tokenSet_1.member(_t.getType())) {
                
                                        // parse the field declaration
                                        temp = cover_argument(_t);
                                        _t = _retTree;
                                        
                                        if ( inputState.guessing()==0 ) {
                                        
                                                                try {
                                                                        // take only the name
                                                                        coverpointName = (temp!=null) ? temp : coverpointName;
                                                                }
                                                                catch(Exception ex) { userExceptionHandler(ex); }
                                                                
                                        }
            }
            else {
                break _loop283;
            }
            
        } while (true);
        }
        _t = recordNode;
        _t = _t.getNextSibling();
        if ( inputState.guessing()==0 ) {
        
                try {
                        
                        if(coverpointName != null) {
                                // Describe the coverpoint with the information known so far
                                LineInfo startLine = getLineInfo(cd);
                                CommentBlock comment = getCommentAtLine(startLine, 0, true, startLine, true);
                                RfProject.ElementContainer container = rfp.startField(coverpointName, FieldModifier.COVERPOINT, new DataType("int"), startLine, startLine, comment);
                                setTransientInfo(container, null, cd);
                        }   
                }                
                catch(Exception ex) { userExceptionHandler(ex); }
                
        }
        }
        catch (RecognitionException ex) {
            if (inputState.guessing()==0) {
                reportError(ex);
                if(_t != null) _t = _t.getNextSibling();
            } else {
                throw ex;
            }
        }
        _retTree = _t;
    }
    
    /**
     * Same as cover_declaration for the trace node, and it also records the name as a COVERPOINT
     * field of type int.
     */
    public final void trace_declaration(AST _t) throws RecognitionException {
        String  coverpointName = null; 
        String temp = null;
        
        try {      // for error handling
        AST traceNode = _t;
        AST cd = _t == ASTNULL ? null : _t;
        match(_t, 59);
        _t = _t.getFirstChild();
        
        { // ( ... )*
        _loop281:
        do {
            if (_t == null) _t = ASTNULL;
            if (_tokenSet_1.member(_t.getType())) {
                
                                        // parse the field declaration
                                        temp = cover_argument(_t);
                                        _t = _retTree;
                                        
                                        if ( inputState.guessing()==0 ) {
                                        
                                                                try {
                                                                        // take only the name
                                                                        coverpointName = (temp!=null) ? temp : coverpointName;
                                                                }
                                                                catch(Exception ex) { userExceptionHandler(ex); }
                                                                
                                        }
            }
            else {
                break _loop281;
            }
            
        } while (true);
        }
        _t = traceNode;
        _t = _t.getNextSibling();
        if ( inputState.guessing()==0 ) {
        
                try {
                        
                        if(coverpointName != null) {
                                // Describe the coverpoint with the information known so far
                                LineInfo startLine = getLineInfo(cd);
                                CommentBlock comment = getCommentAtLine(startLine, 0, true, startLine, true);
                                RfProject.ElementContainer container = rfp.startField(coverpointName, FieldModifier.COVERPOINT, new DataType("int"), startLine, startLine, comment);
                                setTransientInfo(container, null, cd);
                        }   
                }                
                catch(Exception ex) { userExceptionHandler(ex); }
                
        }
        }
        catch (RecognitionException ex) {
            if (inputState.guessing()==0) {
                reportError(ex);
                if(_t != null) _t = _t.getNextSibling();
            } else {
                throw ex;
            }
        }
        _retTree = _t;
    }
    
    /**
     * Walks the identifier and expression children without changing the model.
     */
    public final void set_struct_statement(AST _t) throws RecognitionException {
        
        try {      // for error handling
            AST __t244 = _t;
            match(_t, 52);
            _t = _t.getFirstChild();
            identifier(_t);
            _t = _retTree;
            expression(_t);
            _t = _retTree;
            _t = __t244;
            _t = _t.getNextSibling();
        }
        catch (RecognitionException ex) {
            if (inputState.guessing()==0) {
                reportError(ex);
                if(_t != null) _t = _t.getNextSibling();
            } else {
                throw ex;
            }
        }
        this._retTree = _t;
    }
    
    /**
     * Walks the scenario invocation with an empty prefix and adds nothing here.
     */
    public final void do_declaration(AST _t) throws RecognitionException {
        
        try {      // for error handling
            AST __t152 = _t;
            match(_t, 12);
            _t = _t.getFirstChild();
            scenario_invocation(_t, "");
            _t = _retTree;
            _t = __t152;
            _t = _t.getNextSibling();
        }
        catch (RecognitionException ex) {
            if (inputState.guessing()==0) {
                reportError(ex);
                if(_t != null) _t = _t.getNextSibling();
            } else {
                throw ex;
            }
        }
        this._retTree = _t;
    }
    
/**
     * Handles an event declaration: </ br> 
     * event_declaration : #(EVENT identifier (parameter)* (qualified_event)?).</ br>
     * The processing consists in getting the name of the internal of external event and compute
     * the line info for displaying this information.
     * @param _t
     * @throws antlr.RecognitionException
     */    
    public final void event_declaration(AST _t) throws RecognitionException {            
        
        Runnable finalRunnable = null;
        // One-element arrays let the anonymous Runnable read values set later in the method.
        final RfProject.ElementContainer[] container = new RfProject.ElementContainer[1];      // currently process event
        
        AST idAST = null;
        // Holds the qualified-event node, which the closing action turns into an extra field.
        final AST[] finalIdAST = new AST[1];   // for the case when an original internal event is returned
        
        // prepare an end method
        if (inputState.guessing()==0) {
            
            // define an action to do after the event declaration is processed
            finalRunnable = new Runnable() {
                
                @Override
                public void run() {
                    // check if an 'event' structure was opened
                    if( container[0] != null ) {
                        // close the 'event' process
                        rfp.endEvent(container[0]);
                        
                        // a qualified event also gets an event field
                        if( finalIdAST[0] != null ) {
                            LineInfo startLine = getLineInfo(finalIdAST[0]);
                            
                            // The qualified-event field has no modifier, type or comment and spans
                            // one line.
                            RfProject.ElementContainer fieldContainer = rfp.startField(finalIdAST[0].getText(), FieldModifier.NONE, null, startLine, startLine, null);
                            setTransientInfo(fieldContainer, null, finalIdAST[0]);
                        }
                    }
                }
            };
        }        
        
        try {      // for error handling
            AST eventNode = _t;
            AST ev = _t == ASTNULL ? null : _t;
            match(_t, 19);
            _t = _t.getFirstChild();
            AST id = _t == ASTNULL ? null : _t;
            identifier(_t);
            _t = _retTree;
            if ( inputState.guessing()==0 ) {
            
                            try {
                                    // check if an event has been given and id of event is not null
                                    if(ev != null && id != null) {
                                            // save the event line info 
                                            LineInfo startLine = getLineInfo(id);
                                            CommentBlock comment = getCommentAtLine(startLine, 0, true, startLine, true);
                                            container[0] = rfp.startEvent(id.getText(), startLine, startLine, comment);
                                            setTransientInfo(container[0], ev, id);
                                    }                
                            }
                            catch(Exception ex) { userExceptionHandler(ex); }
                            
            }
            {
            _loop265:
            do {
                if (_t==null) _t=ASTNULL;
                // Type 101 nodes are parameters; they are walked but not recorded here.
                if ((_t.getType()==101)) {
                    parameter(_t);
                    _t = _retTree;
                }
                else {
                    break _loop265;
                }
                
            } while (true);
            }
            {
                if (_t == null) _t = ASTNULL;
                switch ( _t.getType()) {
                    // Type 3 means no qualified event follows.
                    case 3:
                    {
                        break;
                    }
                    case 91:
                    {
                        idAST=qualified_event(_t);
                        _t = _retTree;
                        if ( inputState.guessing()==0 ) {
                        
                                                        try {
                                                                // save the found qualified event
                                                                finalIdAST[0] = idAST;
                                                        }
                                                        catch(Exception ex) { userExceptionHandler(ex); }
                                                        
                        }
                        break;
                    }
                    default:
                    {
                        throw getNoViableAltException(_t);
                    }
                }
            }
            // The qualified event field is added in the finally block, after endEvent, so it sits
            // outside the event.
            _t = eventNode;
            _t = _t.getNextSibling();
        }
        catch (RecognitionException ex) {
            if (inputState.guessing()==0) {
                reportError(ex);
                if(_t != null) _t = _t.getNextSibling();
            } else {
                throw ex;
            }
        }
        finally {
            if (finalRunnable != null) {
                finalRunnable.run();
            }
        }
        this._retTree = _t;
    }
    
/**
     * Handles an external method declaration (equivalent to a method).</ br> 
     * #(EXTERNAL_METHOD id (PARAMETER)* (data_type)? external_method_spec) </ br>
     * @param _t
     * @throws antlr.RecognitionException
     */
    public final void external_method_declaration(AST _t) throws RecognitionException {            
        
        // Like event_declaration, a Runnable in finally makes sure every method opened with
        // startMethod gets endMethod.
        Runnable finalRunnable = null;
        // METHOD is only a starting value; it is overwritten when external_method_spec succeeds.
        MethodKind methodKind = MethodKind.METHOD;                 // sub-type of external method
        DataType dataType = null;                                  // declared type
        
        // the currently processed method
        final RfProject.ElementContainer[] container = new RfProject.ElementContainer[1];  
        
        // prepare an end method
        if (inputState.guessing()==0) {
            
            // define an action to do after the method declaration is processed
            finalRunnable = new Runnable() {
                
                @Override
                public void run() {
                    // check if a 'method' structure was opened
                    if( container[0] != null ) {
                        // close the 'method' process
                        rfp.endMethod(container[0]);
                    }
                }
            };
        }                
        
        try {      // for error handling
            AST methodNode = _t;
            AST mt = _t == ASTNULL ? null : _t;
            match(_t, 9);
            _t = _t.getFirstChild();
            AST id = _t == ASTNULL ? null : _t;
            identifier(_t);
            _t = _retTree;
            if ( inputState.guessing()==0 ) {
            
                            try {
                                    // check if a method has been given and id of method is not null
                                    if(mt != null && id != null) {
                                            // save the method line info 
                                            LineInfo startLine = getLineInfo(id);
                                            // The end line comes from the node's endLineInfo meta,
                                            // so the node must be an EAST; a ClassCastException
                                            // here goes to userExceptionHandler and no method is
                                            // opened.
                                            LineInfo endLine = metaToLineInfo(((EAST) mt).getMeta("endLineInfo"));
                                            CommentBlock comment = getCommentAtLine(startLine, 0, true, startLine, true);
                                            container[0] = rfp.startMethod(id.getText(), startLine, endLine, comment);
                                            setTransientInfo(container[0], mt, id);
                                    }                
                            }
                            catch(Exception ex) { userExceptionHandler(ex); }
                            
            }
            {
            _loop277:
            do {
                if (_t==null) _t=ASTNULL;
                if ((_t.getType()==101)) {
                    parameter(_t);
                    _t = _retTree;
                }
                else {
                    break _loop277;
                }
                
            } while (true);
            }
            {
                if (_t == null) _t = ASTNULL;
                switch ( _t.getType()) {
                    // These token types mean no data type was given, so dataType stays null.
                    case 16:
                    case 17:
                    case 62:
                    case 144:
                    {
                        break;
                    }
                    case 93:
                    {
                        dataType=data_type(_t);
                        _t = _retTree;
                        break;
                    }
                    default:
                    {
                        throw getNoViableAltException(_t);
                    }
                }
            }
            // The spec has to be parsed before returning to methodNode, since methodKind is filled
            // from it.
            methodKind=external_method_spec(_t);
            _t = methodNode;
            _t = _t.getNextSibling();
            if ( inputState.guessing()==0 ) {
            
                            try {
                                    // Type and kind are set only when startMethod produced both
                                    // element and def; if the spec fails, the catch skips this and
                                    // the method keeps no type or kind.
                                    if(container[0] != null && container[0].element != null && container[0].def != null) { 
                                            // store external method properties
                                            ((RfMethod)container[0].element).setDataType(dataType);
                                            ((RfDefMethod)container[0].def).setMethodKind(methodKind);
                                    }
                            }
                            catch(Exception ex) { userExceptionHandler(ex); }
                            
            }
        }
        catch (RecognitionException ex) {
            if (inputState.guessing()==0) {
                reportError(ex);
                if(_t != null) _t = _t.getNextSibling();
            } else {
                throw ex;
            }
        }
        finally {
            if (finalRunnable != null) {
                finalRunnable.run();
            }
        }
        this._retTree = _t;
    }
    
}

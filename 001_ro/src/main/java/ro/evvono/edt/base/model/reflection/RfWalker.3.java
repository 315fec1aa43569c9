package ro.evvono.edt.base.model.reflection;
import antlr.RecognitionException;
import antlr.TreeParser;
import antlr.collections.AST;
import antlr.collections.impl.BitSet;
import ro.evvono.dvt.model.reflection.LineInfo;
import ro.evvono.dvt.utils.parser.CommentBlock;
import ro.evvono.etools.eparser.EAST;

public class RfWalker extends TreeParser implements RfWalkerTokenTypes {
    
    private RfProject project = null;
    
    private boolean enabled = false;
    
    static final int MODE_NONE = 0;
    static final int KIND_VALUE = 1;
    
    // nesting level of inactive code; 0 means the walked code is active
    private int inactiveDepth = 0;
    
    class MacroName {
        String name;
        
        String argList;
    }

    public final void preproc_ifdef_sln_scd(AST _t) throws RecognitionException {
        
        AST node = null;
        
        try {      // for error handling
            AST root = _t;
            node = (_t == ASTNULL) ? null : _t;
            match(_t, 425);
            _t = _t.getFirstChild();
            preproc_id(_t);
            _t = _retTree;
            {
                if (_t == null) _t = ASTNULL;
                switch (_t.getType()) {
                // Token 3 here means the directive has no body after its identifier, which is
                // accepted.
                case 3:
                {
                    break;
                }
                case 366:
                case 442:
                {
                    preproc_sln_scd_block(_t);
                    _t = _retTree;
                    break;
                }
                default:
                {
                    throw getNoViableAltException(_t);
                }
                }
            }
            _t = root;
            _t = _t.getNextSibling();
            if( this.inputState.guessing() == 0 ) {
                try {
                    // Inactive code is recorded only at nesting level 0, so regions nested inside
                    // already inactive code are not reported twice.
                    if( inactiveDepth == 0 && node != null ) {
                        // The if line, else and end positions and the active flag all come from
                        // metadata on the directive node, not from its children.
                        project.addInactiveCode( ((EAST) node).getMeta( "ifLine" ), parseLineInfo( ((EAST) node).getMeta( "elseLineInfo" ) ), parseLineInfo( ((EAST) node).getMeta( "endLineInfo" ) ), ((EAST) node).getMeta( "active" ) );
                    }
                } catch( Exception e ) {
                    userExceptionHandler( e );
                }
            }
            
        } catch(RecognitionException ex) {
            if (inputState.guessing()==0) {
                reportError(ex);
                if (_t != null) {_t = _t.getNextSibling();}
            } else {
                throw ex;
            }
        }
        _retTree = _t;
    }
    
    public final void preproc_sln_scd_block(AST _t) throws RecognitionException {
        
        try {      // for error handling
            {
                if (_t == null) _t = ASTNULL;
                switch (_t.getType()) {
                case 366:
                {
                    match(_t, 366);
                    _t = _t.getNextSibling();
                    break;
                }
                case 442:
                {
                    sln_scd_list(_t);
                    _t = _retTree;
                    break;
                }
                default:
                {
                    throw getNoViableAltException(_t);
                }
                }
            }
        } catch(RecognitionException ex) {
            if (inputState.guessing()==0) {
                reportError(ex);
                if (_t != null) {_t = _t.getNextSibling();}
            } else {
                throw ex;
            }
        }
        _retTree = _t;
    }
    
    public final void preproc_ifndef_sln_scd(AST _t) throws RecognitionException {
        
        AST node = null;
        
        try {      // for error handling
            AST root = _t;
            node = (_t == ASTNULL) ? null : _t;
            match(_t, 426);
            _t = _t.getFirstChild();
            preproc_id(_t);
            _t = _retTree;
            {
                if (_t == null) _t = ASTNULL;
                switch (_t.getType()) {
                case 3:
                {
                    break;
                }
                case 366:
                case 442:
                {
                    preproc_sln_scd_block(_t);
                    _t = _retTree;
                    break;
                }
                default:
                {
                    throw getNoViableAltException(_t);
                }
                }
            }
            _t = root;
            _t = _t.getNextSibling();
            if( this.inputState.guessing() == 0 ) {
                try {
                    // Same rule as for ifdef: record the region only when not nested inside
                    // inactive code.
                    if( inactiveDepth == 0 && node != null ) {
                        project.addInactiveCode( ((EAST) node).getMeta( "ifLine" ), parseLineInfo( ((EAST) node).getMeta( "elseLineInfo" ) ), parseLineInfo( ((EAST) node).getMeta( "endLineInfo" ) ), ((EAST) node).getMeta( "active" ) );
                    }
                } catch( Exception e ) {
                    userExceptionHandler( e );
                }
            }
            
        } catch(RecognitionException ex) {
            if (inputState.guessing()==0) {
                reportError(ex);
                if (_t != null) {_t = _t.getNextSibling();}
            } else {
                throw ex;
            }
        }
        _retTree = _t;
    }
    
    public final void sln_table_define_statement(AST _t) throws RecognitionException {
        
        AST node = null;
        AST name = null;
        
        try {      // for error handling
            AST root = _t;
            node = (_t == ASTNULL) ? null : _t;
            match(_t, 465);
            _t = _t.getFirstChild();
            name = (_t == ASTNULL) ? null : _t;
            identifier(_t);
            _t = _retTree;
            _t = root;
            _t = _t.getNextSibling();
            if( this.inputState.guessing() == 0 ) {
                try {
                    if( node != null && name != null ) {
                        LineInfo nameLi = lineInfoOf( name );
                        // The end of the define is taken from the "endLineReplaceInfo" metadata
                        // and adjusted, not from the last child.
                        LineInfo repLi = adjustLineInfo( parseLineInfo( ((EAST) node).getMeta( "endLineReplaceInfo" ) ) );
                        CommentBlock comment = getCommentAtLine( nameLi, 0, true, nameLi, false );
                        // A null container from startTableDefine leaves both transient fields
                        // null, so readers of them must handle null.
                        RfProject.ElementContainer define = project.startTableDefine( new WrapperMacro( name.getText(), null, null, 
                                nameLi, repLi, comment, false, false, false, false, null ) );
                        
                        ((EAST) node).transientScope = define == null ? null : define.def;
                        ((EAST) name).transientResult = define == null ? null : define.element;
                    }
                } catch( Exception e ) {
                    userExceptionHandler( e );
                }
            }
            
        } catch(RecognitionException ex) {
            if (inputState.guessing()==0) {
                reportError(ex);
                if (_t != null) {_t = _t.getNextSibling();}
            } else {
                throw ex;
            }
        }
        _retTree = _t;
    }
    
    public final void define_as_statement(AST _t) throws RecognitionException {
        
        AST node = null;
        AST end = null;
        
        try {      // for error handling
            AST root = _t;
            node = (_t == ASTNULL) ? null : _t;
            match(_t, 13);
            _t = _t.getFirstChild();
            MacroName name = define_name(_t);
            _t = _retTree;
            {
                if (_t == null) _t = ASTNULL;
                switch (_t.getType()) {
                case 16:
                {
                    define_before(_t);
                    _t = _retTree;
                    break;
                }
                case 294:
                {
                    break;
                }
                default:
                {
                    throw getNoViableAltException(_t);
                }
                }
            }
            // The replacement node is kept so its text can become the macro body; the walk steps
            // over it without going into its children.
            end = _t;
            match(_t, 294);
            
            // don't go into it yet as it will be handled in when defining the macro
            _t = _t.getNextSibling();
            
            if( this.inputState.guessing() == 0 ) {
                try {
                    if( node != null ) {
                        LineInfo start = lineInfoOf( node );
                        LineInfo end2 = adjustLineInfo( parseLineInfo( ((EAST) node).getMeta( "endLineReplaceInfo" ) ) );
                        CommentBlock comment = getCommentAtLine( start, 0, true, start, false );
                        
                        RfProject.ElementContainer macro = project.startMacro( 
                                new WrapperMacro( name.name, name.argList, end.getText(), start, end2, comment, false, false, true, 
                                        inactiveDepth == 0, null ), null, false );
                        ((EAST) node).transientScope = macro == null ? null : macro.def;
                        ((EAST) node).transientResult = macro == null ? null : macro.element;
                    }
                } catch( Exception e ) {
                    userExceptionHandler( e );
                }
            }
            // The token after the replacement must be 364; a mismatch skips endMacro, because the
            // exception jumps past it to the handler.
            match(_t, 364);
            _t = _t.getNextSibling();
            
            _t = root;
            _t = _t.getNextSibling();
            
            if( this.inputState.guessing() == 0 ) {
                try {
                    // This closes the macro opened above; it runs only outside guessing mode, but
                    // also when node was null and no macro was started.
                    project.endMacro( false );
                } catch( Exception e ) {
                    userExceptionHandler( e );
                }
            }
            
        } catch(RecognitionException ex) {
            if (inputState.guessing()==0) {
                reportError(ex);
                if (_t != null) {_t = _t.getNextSibling();}
            } else {
                throw ex;
            }
        }
        _retTree = _t;
    }
    
    public final MacroName  define_name(AST _t) throws RecognitionException {
        MacroName mn = new MacroName();
        
        try {      // for error handling
            AST root = _t;
            match(_t, 15);
            _t = _t.getFirstChild();
            AST name = (_t == ASTNULL) ? null : _t;
            identifier(_t);
            _t = _retTree;
            // The second identifier holds the argument list; both name and argList stay null when
            // their node is ASTNULL.
            AST args = (_t == ASTNULL) ? null : _t;
            identifier(_t);
            _t = _retTree;
            _t = root;
            _t = _t.getNextSibling();
            if( this.inputState.guessing() == 0 ) {
                try {
                    if( name != null ) {
                        mn.name = name.getText();
                    }
                    if( args != null ) {
                        mn.argList = args.getText();
                    }
                } catch( Exception e ) {
                    userExceptionHandler( e );
                }
            }
            
        } catch(RecognitionException ex) {
            if (inputState.guessing()==0) {
                reportError(ex);
                if (_t != null) {_t = _t.getNextSibling();}
            } else {
                throw ex;
            }
        }
        _retTree = _t;
        return mn;
    }
    
    public final void define_before(AST _t) throws RecognitionException {
        
        try {      // for error handling
            AST root = _t;
            match(_t, 16);
            _t = _t.getFirstChild();
            // The name inside a "before" clause is parsed and its result dropped; it affects only
            // the tree position.
            define_name(_t);
            _t = _retTree;
            _t = root;
            _t = _t.getNextSibling();
            
        } catch(RecognitionException ex) {
            if (inputState.guessing()==0) {
                reportError(ex);
                if (_t != null) {_t = _t.getNextSibling();}
            } else {
                throw ex;
            }
        }
        _retTree = _t;
    }
    
    public final void define_as_computed_statement(AST _t) throws RecognitionException {
        
        AST node = null;
        AST end = null;
        // the macro is closed on exit only when the walk started outside of guessing mode
        final boolean endMacroOnExit = this.inputState.guessing() == 0;
        
        try {      // for error handling
            AST root = _t;
            node = (_t == ASTNULL) ? null : _t;
            match(_t, 14);
            _t = _t.getFirstChild();
            MacroName name = define_name(_t);
            _t = _retTree;
            {
                if (_t == null) _t = ASTNULL;
                switch (_t.getType()) {
                case 16:
                {
                    define_before(_t);
                    _t = _retTree;
                    break;
                }
                case 294:
                {
                    break;
                }
                default:
                {
                    throw getNoViableAltException(_t);
                }
                }
            }
            end = _t;
            match(_t, 294);
            
            // don't go into it yet as it will be handled in when defining the macro
            _t = _t.getNextSibling();
            
            if( this.inputState.guessing() == 0 ) {
                try {
                    if( node != null ) {
                        LineInfo start = lineInfoOf( node );
                        LineInfo end2 = adjustLineInfo( parseLineInfo( ((EAST) node).getMeta( "endLineReplaceInfo" ) ) );
                        CommentBlock comment = getCommentAtLine( start, 0, true, start, false );
                        
                        RfProject.ElementContainer macro = project.startMacro( 
                                new WrapperMacro( name.name, name.argList, end.getText(), start, end2, comment, false, true, true, 
                                        inactiveDepth == 0, null ), null, true );
                        ((EAST) node).transientScope = macro == null ? null : macro.def;
                        ((EAST) node).transientResult = macro == null ? null : macro.element;
                    }
                } catch( Exception e ) {
                    userExceptionHandler( e );
                }
            }
            
            // The action block is walked after startMacro, so its elements end up inside the
            // macro.
            action_block(_t);
            _t = _retTree;
            
            _t = root;
            _t = _t.getNextSibling();
            
        } catch(RecognitionException ex) {
            if (inputState.guessing()==0) {
                reportError(ex);
                if (_t != null) {_t = _t.getNextSibling();}
            } else {
                throw ex;
            }
        } finally {
            // This pairs with startMacro above; it runs even if node was null or startMacro threw,
            // so endMacro may be called without a matching start.
            if( endMacroOnExit ) {
                project.endMacro( true );
            }
        }
        _retTree = _t;
    }
    
    public final void action_block(AST _t) throws RecognitionException {
        
        AST node = null;
        // A one-element array lets the finally block see whether startActionBlock returned;
        // endActionBlock runs only when the layer was actually opened, so a failed start never
        // closes an outer layer.
        boolean layerOpened[] = new boolean[ 1 ];
        
        try {      // for error handling
            AST root = _t;
            node = (_t == ASTNULL) ? null : _t;
            match(_t, 100);
            _t = _t.getFirstChild();
            if( this.inputState.guessing() == 0 ) {
                try {
                    if( node != null ) {
                        LineInfo nodeLi = lineInfoOf( node );
                        LineInfo endLi = adjustLineInfo( parseLineInfo( ((EAST) node).getMeta( "endLineInfo" ) ) );
                        // The block is opened as kind OTHER; the end position comes from the
                        // "endLineInfo" metadata.
                        RfActionBlockLayer layer = project.startActionBlock( new WrapperActionBlock( nodeLi, endLi, RfActionBlockLayer.ActionKind.OTHER ), false );
                        layerOpened[ 0 ] = true; 
                        ((EAST) node).transientScope = layer;
                    }
                } catch( Exception e ) {
                    userExceptionHandler( e );
                }
            }
            {
                actionLoop:
                do {
                    if (_t==null) _t=ASTNULL;
                    // The loop stops at the first child whose type is not in _tokenSet_1; an empty
                    // block walks no actions.
                    if ((_tokenSet_1.member(_t.getType()))) {
                        action(_t);
                        _t = _retTree;
                    }
                    else {
                        break actionLoop;
                    }
                    
                } while (true);
            }
            _t = root;
            _t = _t.getNextSibling();
        } catch(RecognitionException ex) {
            if (inputState.guessing()==0) {
                reportError(ex);
                if (_t != null) {_t = _t.getNextSibling();}
            } else {
                throw ex;
            }
        } finally {
            // Closing the layer in finally keeps the action-block stack balanced even when an
            // action fails to match and the error is reported and skipped.
            if( layerOpened[ 0 ] ) {
                project.endActionBlock();
            }
        }
        _retTree = _t;
    }
    
    public final void user_defined_statement(AST _t) throws RecognitionException {
        
        AST node = null;
        
        LineInfo start = null;
        LineInfo end = null;
        
        try {      // for error handling
            AST root = _t;
            node = (_t == ASTNULL) ? null : _t;
            match(_t, 17);
            _t = _t.getFirstChild();
            MacroName name = define_name(_t);
            _t = _retTree;
            replacement_term_list(_t);
            _t = _retTree;
            if( this.inputState.guessing() == 0 ) {
                try {
                    if( node != null ) {
                        start = lineInfoOf( node );
                        end = adjustLineInfo( parseLineInfo( ((EAST) node).getMeta( "endLineInfo" ) ) );
                        // inMacro is called before the statement block is walked and outMacro
                        // after it, so the body is walked while marked as inside this node; both
                        // are called only outside guessing mode when node is set.
                        inMacro( node);
                    }
                } catch( Exception e ) {
                    userExceptionHandler( e );
                }
            }
            // The body is walked before startMacro is called, so the macro is registered after its
            // body and closed at once by endMacro; any elements the body creates are added before
            // the macro exists.
            statement_block(_t);
            _t = _retTree;
            
            if( this.inputState.guessing() == 0 ) {
                try {
                    if( node != null ) {
                        outMacro( node );
                        
                        CommentBlock comment = getCommentAtLine( start, 0, true, start, false );
                        RfProject.ElementContainer macro = project.startMacro( 
                                new WrapperMacro( name.name, name.argList, node.getText(), start, end, comment, false, false, false, inactiveDepth == 0, 
                                        ((EAST) node).getMeta( "expand.text" ) ), node, false );
                        // The macro is closed right after it is opened because its body was
                        // already walked above.
                        project.endMacro( false );
                        
                        ((EAST) node).transientScope = macro == null ? null : macro.def;
                        ((EAST) node).transientResult  = macro == null ? null : macro.element;
                    }
                } catch( Exception e ) {
                    userExceptionHandler( e );
                }
            }
            _t = root;
            _t = _t.getNextSibling();
        } catch(RecognitionException ex) {
            if (inputState.guessing()==0) {
                reportError(ex);
                if (_t != null) {_t = _t.getNextSibling();}
            } else {
                throw ex;
            }
        }
        _retTree = _t;
    }
    
    public final void replacement_term_list(AST _t) throws RecognitionException {
        
        try {      // for error handling
            AST root = _t;
            match(_t, 367);
            _t = _t.getFirstChild();
            {
                termLoop:
                do {
                    if (_t==null) _t=ASTNULL;
                    // Only children of type 368 are terms; the loop stops at the first other
                    // child, which the caller then walks.
                    if ((_t.getType()==368)) {
                        replacement_term(_t);
                        _t = _retTree;
                    }
                    else {
                        break termLoop;
                    }
                    
                } while (true);
            }
            _t = root;
            _t = _t.getNextSibling();
        } catch(RecognitionException ex) {
            if (inputState.guessing()==0) {
                reportError(ex);
                if (_t != null) {_t = _t.getNextSibling();}
            } else {
                throw ex;
            }
        }
        _retTree = _t;
    }
    
    public final void statement_block(AST _t) throws RecognitionException {
        
        // store previous scope info
        final RfProject.ScopeInfo scopeInfo = project.getScopeInfo();
        // the scope info is restored on exit only when the walk started outside of guessing mode
        final boolean restoreScope = this.inputState.guessing() == 0;
        
        try {      // for error handling
            AST root = _t;
            match(_t, 8);
            _t = _t.getFirstChild();
            {
                statementLoop:
                do {
                    if (_t==null) _t=ASTNULL;
                    if ((_tokenSet_2.member(_t.getType()))) {
                        statement(_t);
                        _t = _retTree;
                    }
                    else {
                        break statementLoop;
                    }
                    
                } while (true);
            }
            _t = root;
            _t = _t.getNextSibling();
        } catch(RecognitionException ex) {
            if (inputState.guessing()==0) {
                reportError(ex);
                if (_t != null) {_t = _t.getNextSibling();}
            } else {
                throw ex;
            }
        } finally {
            // rebuild the scope info
            if( restoreScope ) {
                // Restoring here keeps scope changes made inside the block from leaking to the
                // statements that follow it.
                project.setScopeInfo ( scopeInfo) ;
            }
        }
        _retTree = _t;
    }
    
    public final void as_computed_user_defined_statement(AST _t) throws RecognitionException {
        
        AST node = null;
        
        try {      // for error handling
            AST root = _t;
            node = (_t == ASTNULL) ? null : _t;
            match(_t, 18);
            _t = _t.getFirstChild();
            MacroName name = define_name(_t);
            _t = _retTree;
            replacement_term_list(_t);
            _t = _retTree;
            // Unlike user_defined_statement there is no body to walk here, so the walker returns
            // to the root before registering the macro.
            _t = root;
            _t = _t.getNextSibling();
            if( this.inputState.guessing() == 0 ) {
                try {
                    if( node != null ) {
                        LineInfo start = lineInfoOf( node );
                        LineInfo end = adjustLineInfo( parseLineInfo( ((EAST) node).getMeta( "endLineInfo" ) ) );
                        CommentBlock comment = getCommentAtLine( start, 0, true, start, false );
                        RfProject.ElementContainer macro = project.startMacro( 
                                new WrapperMacro( name.name, name.argList, node.getText(), start, end, comment, false, true, false, inactiveDepth == 0, 
                                        null ), node, false );
                        project.endMacro( false );
                        
                        ((EAST) node).transientScope = macro == null ? null : macro.def;
                        ((EAST) node).transientResult = macro == null ? null : macro.element;
                    }
                } catch( Exception e ) {
                    userExceptionHandler( e );
                }
            }
        } catch(RecognitionException ex) {
            if (inputState.guessing()==0) {
                reportError(ex);
                if (_t != null) {_t = _t.getNextSibling();}
            } else {
                throw ex;
            }
        }
        _retTree = _t;
    }
    
    public final void user_defined_struct_member(AST _t) throws RecognitionException {
        
        AST node = null;
        
        LineInfo start = null;
        LineInfo end = null;
        
        try {      // for error handling
            AST root = _t;
            node = (_t == ASTNULL) ? null : _t;
            match(_t, 55);
            _t = _t.getFirstChild();
            MacroName name = define_name(_t);
            _t = _retTree;
            replacement_term_list(_t);
            _t = _retTree;
            if( this.inputState.guessing() == 0 ) {
                try {
                    if( node != null ) {
                        start = lineInfoOf( node );
                        end = adjustLineInfo( parseLineInfo( ((EAST) node).getMeta( "endLineInfo" ) ) );
                        // As in user_defined_statement, the member block is walked between inMacro
                        // and outMacro, and the macro is registered only afterwards.
                        inMacro( node);
                    }
                } catch( Exception e ) {
                    userExceptionHandler( e );
                }
            }
            {
                // The member body must be either a struct member block or an interface member
                // block; any other token is reported as an error.
                if (_t==null) _t=ASTNULL;
                switch (_t.getType()) {
                case 51:
                {
                    struct_member_block(_t);
                    _t = _retTree;
                    break;
                }
                case 52:
                {
                    interface_member_block(_t);
                    _t = _retTree;
                    break;
                }
                default:
                {
                    throw getNoViableAltException(_t);
                }
                }
            }
            
            if( this.inputState.guessing() == 0 ) {
                try {
                    if( node != null ) {
                        outMacro( node );
                        
                        CommentBlock comment = getCommentAtLine( start, 0, true, start, false );
                        RfProject.ElementContainer macro = project.startMacro( 
                                new WrapperMacro( name.name, name.argList, node.getText(), start, end, comment, false, false, false, 
                                        inactiveDepth == 0, ((EAST) node).getMeta( "expand.text" ) ), node, false );
                        project.endMacro( false );
                        
                        ((EAST) node).transientScope = macro == null? null : macro.def;
                        ((EAST) node).transientResult = macro == null? null : macro.element;
                    }
                } catch( Exception e ) {
                    userExceptionHandler( e );
                }
            }
            _t = root;
            _t = _t.getNextSibling();
        } catch(RecognitionException ex) {
            if (inputState.guessing()==0) {
                reportError(ex);
                if (_t != null) {_t = _t.getNextSibling();}
            } else {
                throw ex;
            }
        }
        _retTree = _t;
    }
    
    public final void struct_member_block(AST _t) throws RecognitionException {
        
        try {      // for error handling
            AST root = _t;
            match(_t, 51);
            _t = _t.getFirstChild();
            {
                memberLoop:
                do {
                    if (_t==null) _t=ASTNULL;
                    if ((_tokenSet_3.member(_t.getType()))) {
                        struct_member(_t);
                        _t = _retTree;
                    }
                    else {
                        break memberLoop;
                    }
                    
                } while (true);
            }
            _t = root;
            _t = _t.getNextSibling();
        } catch(RecognitionException ex) {
            if (inputState.guessing()==0) {
                reportError(ex);
                if (_t != null) {_t = _t.getNextSibling();}
            } else {
                throw ex;
            }
        }
        _retTree = _t;
    }
    
    public static final BitSet _tokenSet_1 = new BitSet(mk_tokenSet_1());
    public static final BitSet _tokenSet_2 = new BitSet(mk_tokenSet_2());
    public static final BitSet _tokenSet_3 = new BitSet(mk_tokenSet_3());
    
}

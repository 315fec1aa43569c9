package ro.evvono.msdldt.parser;

import antlr.RecognitionException;
import antlr.TreeParser;
import antlr.collections.AST;
import antlr.collections.impl.BitSet;
import ro.evvono.dvt.model.reflection.LineInfo;
import ro.evvono.dvt.utils.parser.CommentBlock;
import ro.evvono.msdldt.model.reflection.BlockKind;
import ro.evvono.msdldt.model.reflection.DataType;
import ro.evvono.msdldt.model.reflection.FieldModifier;
import ro.evvono.msdldt.model.reflection.MethodKind;
import ro.evvono.msdldt.model.reflection.RfDefMethod;
import ro.evvono.msdldt.model.reflection.RfMethod;
import ro.evvono.msdldt.model.reflection.RfNamedElement;
import ro.evvono.msdldt.model.reflection.RfProject;

/**
 * Tree walker over the parsed AST that loads units, methods and fields into the project. Every
 * rule follows one pattern: semantic actions run only when inputState.guessing() is 0, so a
 * syntactic-predicate trial pass never touches the project, and a RecognitionException is reported
 * and skipped outside guessing but rethrown inside it so the predicate can fail.
 */
public class RfWalker extends TreeParser       implements RfWalkerTokenTypes
 {

    public static final RfNamedElement defaultElement = SemanticWalker.defaultElement;

    /** Project into which the elements found in the file are loaded
     */
    private RfProject project;


        	/**
        	 * The static token sets are built once per class from the generated bit tables and
        	 * shared by all instances; they are read-only lookahead tables.
        	 */
        	public static final BitSet bodyTokens = new BitSet(lookaheadBits1());

        	public static final BitSet declTokenSet = new BitSet(declTokenBits());

        	public static final BitSet exprTokenSet = new BitSet(exprTokenBits());

        	public static final BitSet lookaheadSet4 = new BitSet(lookaheadBits4());

        	public static final BitSet expressionTokens = new BitSet(lookaheadBits5());

    /**
     * Walks a unit node (type 19): opens a unit container named after the first child, walks any
     * parameters, then takes an optional unit name. The container is closed in the finally block
     * even when matching fails, so the project never keeps an open unit after this method returns.
     */
    public final void walkUnit(AST _t) throws RecognitionException {

        Runnable endContainer = null;
        // One-element arrays let the anonymous Runnable see values assigned after it is created,
        // since a captured local must be effectively final.
        final RfProject.ElementContainer[] container = new RfProject.ElementContainer[1];
        final AST[] unitName = new AST[1];
        // During guessing endContainer stays null, so the finally block does nothing and no unit
        // is closed that was never opened.
        if ( inputState.guessing()==0 ) {
                endContainer = new java.lang.Runnable() {
                    @Override
                    public void run() {
                    // container[0] is null when the unit node or its namespace child was missing
                    // or addUnit threw, and then there is nothing to close.
                    if (container[0] != null) {
                        // The unit is closed before the name field is added, so the name field is
                        // registered outside the unit rather than as one of its members.
                        project.closeUnit(container[0]);

                        // the unit name gets a field of its own, attached to the name node
                        if (unitName[0] != null) {
                            LineInfo lineInfo = lineInfoOf(unitName[0]);
                            RfProject.ElementContainer nameEntry = project.addField(unitName[0].getText(), FieldModifier.NONE, null, lineInfo, lineInfo, null);
                            attachScope(nameEntry, null, unitName[0]);
                        }
                    }
                    }
                    };
            }
        try {      // for error handling
            AST __t2 = _t;
            // ASTNULL is mapped to null so the later null check skips unit creation instead of
            // reading text from the placeholder node.
            AST unitOwner = _t==ASTNULL ? null : _t;
            match(_t,19);
            _t = _t.getFirstChild();
            AST unitNamespace = _t==ASTNULL ? null : _t;
            parseUsing(_t);
            _t = _retTree;
            if ( inputState.guessing()==0 ) {
                // Failures while building the model are reported and swallowed so one bad element
                // does not abort the walk of the rest of the tree.
                try {
                    if (unitOwner != null && unitNamespace != null) {
                        LineInfo lineInfo = lineInfoOf(unitNamespace);
                        CommentBlock cb = buildCommentBlock(lineInfo, 0, true, lineInfo, true);
                        container[0] = project.addUnit(unitNamespace.getText(), lineInfo, lineInfo, cb);
                        attachScope(container[0],unitOwner, unitNamespace);
                    }
                } catch (Exception e) {
                    reportException(e);
                }
            }
            {
            _loop4:
            do {
                // A null child means the children are exhausted; ASTNULL makes getType() safe and
                // then fails the parameter test, ending the loop.
                if ( _t==null ) _t=ASTNULL;
                if ((_t.getType()==101)) {
                    walkParameter(_t);
                    _t = _retTree;
                }
                else {
                    break _loop4;
                }

            } while (true);
            }
            if ( _t==null ) _t=ASTNULL;
            switch ( _t.getType()) {
            // Type 3 is the end-of-children marker here, so a unit without a name is accepted.
            case 3:
            {
                break;
            }
            case 91:
            {
                AST name = parseUnitName(_t);
                _t = _retTree;
                if ( inputState.guessing()==0 ) {
                    try {
                        // The name is only recorded here; its field is created in endContainer
                        // once the unit is closed.
                        unitName[0] = name;
                    } catch (Exception e) {
                        reportException(e);
                    }
                }
                break;
            }
            default:
            {
                throw getNoViableAltException(_t);
            }
            }
            // Returning to the saved root and stepping to its sibling moves past the whole
            // subtree, whatever children were consumed.
            _t = __t2;
            _t = _t.getNextSibling();
        }
        catch ( RecognitionException ex ) {
            if( inputState.guessing()==0 ) {
                reportError(ex);
                // On error the walk resumes at the next sibling so the caller continues with the
                // following element.
                if (_t!=null) {_t = _t.getNextSibling();}
            } else {
                throw ex;
            }
        } finally {
            if (endContainer != null) endContainer.run();
        }
        _retTree = _t;
    }

    /**
     * Walks a method node (type 9): opens a method container, walks parameters, an optional data
     * type, then the method kind. Kind and data type are stored only after the whole subtree
     * matched, and the container is closed in finally on every path.
     */
    public final void walkMethod(AST _t) throws RecognitionException {

        Runnable endContainer = null;

        DataType dataType = null;
        MethodKind methodKind = MethodKind.METHOD;
        final RfProject.ElementContainer[] methodContainer = new RfProject.ElementContainer[1];
        if ( inputState.guessing()==0 ) {
             endContainer = new Runnable() {
                @Override
                public void run() {
                if (methodContainer[0] != null) {
                    project.closeMethod(methodContainer[0]);
                }
            }};
        }
        try {      // for error handling
            AST __t38 = _t;
            AST methodOwner = _t==ASTNULL ? null : _t;
            match(_t,9);
            _t = _t.getFirstChild();
            AST methodName = _t==ASTNULL ? null : _t;
            parseUsing(_t);
            _t = _retTree;
            if ( inputState.guessing()==0 ) {
                try {
                    if (methodOwner != null && methodName != null) {
                        LineInfo lineInfo = lineInfoOf(methodName);
                        // The end position comes from the "endLineInfo" meta value on the owner
                        // node, so the method spans to its end rather than only its name; this
                        // cast assumes the owner node is an EAST.
                        LineInfo endLineInfo = parseLineInfo(((EAST) methodOwner).getMeta("endLineInfo"));
                        CommentBlock cb = buildCommentBlock(lineInfo, 0, true, lineInfo, true);
                        methodContainer[0] = project.addMethod(methodName.getText(), lineInfo, endLineInfo, cb);
                        attachScope(methodContainer[0],methodOwner, methodName);
                    }
                } catch (Exception e) {
                    reportException(e);
                }
            }
            {
            _loop41:
            do {
                if ( _t==null ) _t=ASTNULL;
                if ((_t.getType()==101)) {
                    walkParameter(_t);
                    _t = _retTree;
                }
                else {
                    break _loop41;
                }

            } while (true);
            }
            if ( _t==null ) _t=ASTNULL;
            switch ( _t.getType()) {
            // Tokens 16, 17, 62 and 144 start the method kind without a data type, so dataType
            // stays null for them.
            case 16:
            case 17:
            case 62:
            case 144:
            {
                break;
            }
            case 93:
            {
                dataType = parseDataType(_t);
                _t = _retTree;
                break;
            }
            default:
            {
                throw getNoViableAltException(_t);
            }
            }
            methodKind = parseMethodKind(_t);
            _t = _retTree;
            _t = __t38;
            _t = _t.getNextSibling();
            if ( inputState.guessing()==0 ) {
                try {
                        // Both element and definition must exist before the casts, because
                        // addMethod may have failed and left either unset.
                        if (methodContainer[0] != null && methodContainer[0].element != null && methodContainer[0].definition != null) {
                            ((RfMethod) methodContainer[0].element).setDataType(dataType);
                            ((RfDefMethod) methodContainer[0].definition).setMethodKind(methodKind);
                        }
                } catch (Exception e) {
                    reportException(e);
                }
            }
        }
        catch ( RecognitionException ex ) {
                        if (inputState.guessing()==0) {
                                reportError(ex);
                                if (_t!=null) {_t = _t.getNextSibling();}
                            } else {
                                throw ex;
                            }
                        } finally {
                            if (endContainer!=null) endContainer.run();
        }
        _retTree = _t;
    }

    /**
     * Walks a field node (type 98): an optional token 128 clears the default RAND modifier to
     * NONE, then the field name, an optional data type, an optional alias and an optional WITH
     * block. endContainer is never assigned here, so the finally block is a no-op.
     */
    public final void walkField(AST _t) throws RecognitionException {

        Runnable endContainer = null;

        DataType dataType = null;

        // RAND is the default; only the explicit token 128 changes it.
        FieldModifier modifier = FieldModifier.RAND;
        try {      // for error handling
            AST __t31 = _t;
            match(_t,98);
            _t = _t.getFirstChild();
            if ( _t==null ) _t=ASTNULL;
            switch ( _t.getType()) {
            case 128:
            {
                match(_t,128);
                _t = _t.getNextSibling();
                if ( inputState.guessing()==0 ) {
                    try {
                                modifier = FieldModifier.NONE;
                    } catch (Exception e) {
                        reportException(e);
                    }
                }
                break;
            }
            case 144:
            {
                break;
            }
            default:
            {
                throw getNoViableAltException(_t);
            }
            }
            AST c = _t==ASTNULL ? null : _t;
            parseUsing(_t);
            _t = _retTree;
            if ( _t==null ) _t=ASTNULL;
            switch ( _t.getType()) {
            case 3:
            case 49:
            case 67:
            {
                break;
            }
            case 93:
            {
                dataType = parseDataType(_t);
                _t = _retTree;
                break;
            }
            default:
            {
                throw getNoViableAltException(_t);
            }
            }
            // The field is added after its data type is parsed so the type is stored with it, and
            // before the alias so the alias is registered second.
            if ( inputState.guessing()==0 && c != null ) {
                try {
                        LineInfo lineInfo = lineInfoOf(c);
                        CommentBlock cb = buildCommentBlock(lineInfo, 0, true, lineInfo, true);
                        attachScope(project.addField(c.getText(), modifier, dataType, lineInfo, lineInfo, cb), null, c);
                } catch (Exception e) {
                    reportException(e);
                }
            }
            if ( _t==null ) _t=ASTNULL;
            switch ( _t.getType()) {
            case 3:
            case 67:
            {
                break;
            }
            case 49:
            {
                AST alias = parseAliasName(_t);
                _t = _retTree;
                if ( inputState.guessing()==0 ) {
                    try {
                        if (alias != null) {
                            LineInfo lineInfo = lineInfoOf(alias);
                            // An alias gets its own field with modifier NONE, no data type and no
                            // comment block.
                            attachScope(project.addField(alias.getText(), FieldModifier.NONE, null, lineInfo, lineInfo, null), null, alias);
                        }
                    } catch (Exception e) {
                        reportException(e);
                    }
                }
                break;
            }
            default:
            {
                throw getNoViableAltException(_t);
            }
            }
            if ( _t==null ) _t=ASTNULL;
            switch ( _t.getType()) {
            case 3:
            {
                break;
            }
            case 67:
            {
                // The WITH block is walked with no owner element and an empty context string.
                walkBlock(_t, BlockKind.WITH, null, "");
                _t = _retTree;
                break;
            }
            default:
            {
                throw getNoViableAltException(_t);
            }
            }
            _t = __t31;
            _t = _t.getNextSibling();
        }
        catch ( RecognitionException ex ) {
            if (inputState.guessing()==0) {
                reportError(ex);
                if (_t!=null) {_t = _t.getNextSibling();}
            } else {
                throw ex;
            }
        } finally {
            if (endContainer!=null) endContainer.run();
        }
        _retTree = _t;
    }

    /**
     * Dispatches a member node by type to the container, method, field or project-element walker,
     * passing the context through.
     */
    public final void walkMember(AST _t,
        String context
    ) throws RecognitionException {

        Runnable endContainer = null;

        try {      // for error handling
            if ( _t==null ) _t=ASTNULL;
            switch ( _t.getType()) {
            case 27:
            {
                walkContainer(_t,context);
                _t = _retTree;
                break;
            }
            case 40:
            {
                walkMethodDeclaration(_t,context);
                _t = _retTree;
                break;
            }
            case 64:
            {
                walkFieldDeclaration(_t,context);
                _t = _retTree;
                break;
            }
            case 100:
            {
                visitProjectElement(_t,context);
                _t = _retTree;
                break;
            }
            default:
            {
                throw getNoViableAltException(_t);
            }
            }
        }
        catch ( RecognitionException ex ) {
            if (inputState.guessing()==0) {
                reportError(ex);
                if (_t!=null) {_t = _t.getNextSibling();}
            } else {
              throw ex;
            }
        } finally {
            if (endContainer!=null) endContainer.run();
        }
        _retTree = _t;
    }

    /**
     * Reads a name-like node and returns the text of its first child only for types 36 and 43;
     * every other shape is walked for syntax and yields null. On a recognition error outside
     * guessing the result is also null.
     */
    public final String  readName(AST _t) throws RecognitionException {
        String  out = null;
        Runnable endContainer = null;
        try {      // for error handling
            if ( _t==null ) _t=ASTNULL;
            switch ( _t.getType()) {
            case 6:
            {
                AST __t6 = _t;
                match(_t,6);
                _t = _t.getFirstChild();
                {   // ( ... )+
                // The counter enforces the one-or-more rule: a range list with no range at all is
                // an error, not an empty match.
                int _cnt6=0;
                _loop6:
                do {
                    if ( _t==null ) _t=ASTNULL;
                    if ((_t.getType()==85 || _t.getType()==88)) {
                        walkRange(_t);
                        _t = _retTree;
                    }
                    else {
                        if ( _cnt6>=1 ) { break _loop6; } else {throw getNoViableAltException(_t);}
                    }

                    _cnt6++;
                } while (true);
                }
                _t = __t6;
                _t = _t.getNextSibling();
                break;
            }
            case 11:
            {
                AST __t11 = _t;
                match(_t,11);
                _t = _t.getFirstChild();
                if ( _t==null ) _t=ASTNULL;
                switch ( _t.getType()) {
                case 21:
                {
                    match(_t,21);
                    _t = _t.getNextSibling();
                    break;
                }
                case 60:
                {
                    match(_t,60);
                    _t = _t.getNextSibling();
                    break;
                }
                default:
                {
                    throw getNoViableAltException(_t);
                }
                }
                _t = __t11;
                _t = _t.getNextSibling();
                break;
            }
            case 15:
            {
                AST __t15 = _t;
                match(_t,15);
                _t = _t.getFirstChild();
                parseExpression(_t);
                _t = _retTree;
                _t = __t15;
                _t = _t.getNextSibling();
                break;
            }
            case 19:
            {
                AST __t19 = _t;
                match(_t,19);
                _t = _t.getFirstChild();
                parseUsing(_t);
                _t = _retTree;
                _t = __t19;
                _t = _t.getNextSibling();
                break;
            }
            case 20:
            {
                AST __t20 = _t;
                match(_t,20);
                _t = _t.getFirstChild();
                parseExpression(_t);
                _t = _retTree;
                _t = __t20;
                _t = _t.getNextSibling();
                break;
            }
            case 25:
            {
                AST __t25 = _t;
                match(_t,25);
                _t = _t.getFirstChild();
                parseExpression(_t);
                _t = _retTree;
                _t = __t25;
                _t = _t.getNextSibling();
                break;
            }
            case 28:
            {
                AST __t28 = _t;
                match(_t,28);
                _t = _t.getFirstChild();
                {
                _loop28:
                do {
                    if ( _t==null ) _t=ASTNULL;
                    if ((_t.getType()==144)) {
                        parseUsing(_t);
                        _t = _retTree;
                    }
                    else {
                        break _loop28;
                    }

                } while (true);
                }
                _t = __t28;
                _t = _t.getNextSibling();
                break;
            }
            case 36:
            {
                AST __t36 = _t;
                match(_t,36);
                _t = _t.getFirstChild();
                AST pn = _t==ASTNULL ? null : _t;
                parseUsing(_t);
                _t = _retTree;
                if ( inputState.guessing()==0 ) {
                    try {
                        // pn is null when the child was ASTNULL, so out stays null rather than
                        // throwing.
                        out = pn == null ? null : pn.getText();
                    } catch (Exception e) {
                        reportException(e);
                    }
                }
                _t = __t36;
                _t = _t.getNextSibling();
                break;
            }
            case 43:
            {
                AST __t43 = _t;
                match(_t,43);
                _t = _t.getFirstChild();
                AST un = _t==ASTNULL ? null : _t;
                parseUsing(_t);
                _t = _retTree;
                if ( inputState.guessing()==0 ) {
                    try {
                        out = un == null ? null : un.getText();
                    } catch (Exception e) {
                        reportException(e);
                    }
                }
                _t = __t43;
                _t = _t.getNextSibling();
                break;
            }
            case 46:
            {
                AST __t46 = _t;
                match(_t,46);
                _t = _t.getFirstChild();
                {   // ( ... )+
                int _cnt46=0;
                _loop46:
                do {
                    if ( _t==null ) _t=ASTNULL;
                    if ((_t.getType()==85 || _t.getType()==88)) {
                        walkRange(_t);
                        _t = _retTree;
                        if ( _t==null ) _t=ASTNULL;
                        switch ( _t.getType()) {
                        case 3:
                        case 85:
                        case 88:
                        {
                            break;
                        }
                        // Token 77 is an optional separator after each range in a type-46 list.
                        case 77:
                        {
                            match(_t,77);
                            _t = _t.getNextSibling();
                            break;
                        }
                        default:
                        {
                            throw getNoViableAltException(_t);
                        }
                        }
                    }
                    else {
                        if ( _cnt46>=1 ) { break _loop46; } else {throw getNoViableAltException(_t);}
                    }

                    _cnt46++;
                } while (true);
                }
                _t = __t46;
                _t = _t.getNextSibling();
                break;
            }
            case 55:
            {
                AST __t55 = _t;
                match(_t,55);
                _t = _t.getFirstChild();
                walkExpressionList(_t);
                _t = _retTree;
                _t = __t55;
                _t = _t.getNextSibling();
                break;
            }
            case 56:
            {
                AST __t56 = _t;
                match(_t,56);
                _t = _t.getFirstChild();
                walkExpressionList(_t);
                _t = _retTree;
                _t = __t56;
                _t = _t.getNextSibling();
                break;
            }
            case 63:
            {
                AST __t63 = _t;
                match(_t,63);
                _t = _t.getFirstChild();
                parseUsing(_t);
                _t = _retTree;
                _t = __t63;
                _t = _t.getNextSibling();
                break;
            }
            default:
            {
                throw getNoViableAltException(_t);
            }
            }
        }
        catch ( RecognitionException ex ) {
            if (inputState.guessing()==0) {
                reportError(ex);
                if (_t!=null) {_t = _t.getNextSibling();}
            } else {
              throw ex;
            }
        } finally {
            if (endContainer!=null) endContainer.run();
        }
        _retTree = _t;
        return out;
    }

    /**
     * Walks one range: type 85 has an optional expression followed by optional 86 and 87
     * expression children in that order; type 88 is a group of one or more nested ranges walked
     * recursively.
     */
    public final void walkRange(AST _t) throws RecognitionException {

        Runnable endContainer = null;

        try {      // for error handling
            if ( _t==null ) _t=ASTNULL;
            switch ( _t.getType()) {
            case 85:
            {
                AST __t41 = _t;
                match(_t,85);
                _t = _t.getFirstChild();
                if ( _t==null ) _t=ASTNULL;
                switch ( _t.getType()) {
                // Types 3, 86 and 87 mean the leading expression is absent, so the range starts
                // directly with its optional parts.
                case 3:
                case 86:
                case 87:
                {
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
                    parseExpression(_t);
                    _t = _retTree;
                    break;
                }
                default:
                {
                    throw getNoViableAltException(_t);
                }
                }
                {
                if ( _t==null ) _t=ASTNULL;
                switch ( _t.getType()) {
                case 3:
                case 87:
                {
                    break;
                }
                case 86:
                {
                    AST __t43 = _t;
                    match(_t,86);
                    _t = _t.getFirstChild();
                    parseExpression(_t);
                    _t = _retTree;
                    _t = __t43;
                    _t = _t.getNextSibling();
                    break;
                }
                default:
                {
                    throw getNoViableAltException(_t);
                }
                }
                }
                {
                if ( _t==null ) _t=ASTNULL;
                switch ( _t.getType()) {
                case 3:
                {
                    break;
                }
                case 87:
                {
                    AST __t44 = _t;
                    match(_t,87);
                    _t = _t.getFirstChild();
                    parseExpression(_t);
                    _t = _retTree;
                    _t = __t44;
                    _t = _t.getNextSibling();
                    break;
                }
                default:
                {
                    throw getNoViableAltException(_t);
                }
                }
                }
                _t = __t41;
                _t = _t.getNextSibling();
                break;
            }
            case 88:
            {
                AST __t45 = _t;
                match(_t,88);
                _t = _t.getFirstChild();
                {   // ( ... )+
                int _cnt47=0;
                _loop47:
                do {
                    if ( _t==null ) _t=ASTNULL;
                    if ((_t.getType()==85 || _t.getType()==88)) {
                        walkRange(_t);
                        _t = _retTree;
                    }
                    else {
                        if ( _cnt47>=1 ) { break _loop47; } else {throw getNoViableAltException(_t);}
                    }
                    
                    _cnt47++;
                } while (true);
                }
                _t = __t45;
                _t = _t.getNextSibling();
                break;
            }
            default:
            {
                throw getNoViableAltException(_t);
            }
            }
        }
        catch ( RecognitionException ex ) {
            if (inputState.guessing()==0) {
                reportError(ex);
                if (_t!=null) {_t = _t.getNextSibling();}
            } else {
                throw ex;
            }
        } finally {
            if (endContainer!=null) endContainer.run();
        }
        _retTree = _t;
    }

    /**
     * Walks a list of 74 expression pairs ending at token 75. Any token other than 74 is matched
     * as 75, so a list must end with 75 and an empty list is just that terminator.
     */
    public final void walkExpressionList(AST _t) throws RecognitionException {

        Runnable endContainer = null;

        try {      // for error handling
            {
            _loop140:
            do {
                if ( _t==null ) _t=ASTNULL;
                if ((_t.getType()==74)) {
                    match(_t,74);
                    _t = _t.getNextSibling();
                    parseExpression(_t);
                    _t = _retTree;
                }
                else {
                    match(_t,75);
                    _t = _t.getNextSibling();
                    break _loop140;
                }
                
            } while (true);
            }
        }
        catch ( RecognitionException ex ) {
            if (inputState.guessing()==0) {
                reportError(ex);
                if (_t!=null) {_t = _t.getNextSibling();}
            } else {
                throw ex;
            }
        } finally {
            if (endContainer!=null) endContainer.run();
        }
        _retTree = _t;
    }

}

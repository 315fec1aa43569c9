package ro.evvono.edt.base.model.reflection;

import antlr.RecognitionException;
import antlr.TreeParser;
import antlr.collections.AST;

import java.util.ArrayList;
import ro.evvono.dvt.model.reflection.LineInfo;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.utils.parser.CommentBlock;
import ro.evvono.etools.eparser.EAST;

@SuppressWarnings("all")
public class RfWalker extends TreeParser implements RfWalkerTokenTypes {

    private RfProject project = null;
    private boolean enabled = false;
    static final int MODE_NONE = 0;
    static final int KIND_VALUE = 1;
    private ParserPath parserPath = null;
    private RfModule module;

    public final void annotation_statement(AST _t) throws RecognitionException {

        AST annotation_statement_AST_in = (_t == ASTNULL) ? null : (AST) _t;

        Runnable finalizeElement = null;
        WrapperParam param = null;
        WrapperParam remains = null;
        // One-element array so the anonymous finalizer can see a flag set later; it stays false
        // until the container is opened, so endLikeStruct runs only after a matching start call
        // succeeded.
        final boolean[] round_block_required = new boolean[1];

        // During syntactic guessing no finalizer is built and no project calls happen; a guess
        // must leave the project model untouched.
        if (inputState.guessing() == 0) {
            finalizeElement = new Runnable() {
                @Override
                public void run() {
                    if (round_block_required[0]) {
                        project.endLikeStruct();
                    }
                }
            };
        }

        try {      // for error handling
            AST root = _t;
            AST annotation_statement_AST = (_t == ASTNULL) ? null : _t;
            match(_t, 26);
            _t = _t.getFirstChild();
            AST nameNode = (_t == ASTNULL) ? null : _t;
            identifier(_t);
            _t = _retTree;


            if (inputState.guessing() == 0) {


                try {
                    // A null AST or name means nothing usable was matched; no container is opened
                    // and the flag stays false, so the finalizer does nothing.
                    if (annotation_statement_AST != null && nameNode != null) {


                        String name = nameNode.getText();
                        LineInfo li = lineInfoOf(nameNode);
                        LineInfo endLi = parseLineInfo(((EAST) annotation_statement_AST).getMeta("endLineInfo"));
                        endLi = adjustLineInfo(endLi);
                        CommentBlock cb = getCommentAtLine(li, 0,
                                true, li, false);
                        RfProject.ElementContainer container = project.startAnotation(name, li, endLi, cb, ((EAST) nameNode).getReparseStack());
                        // Set only after startAnotation returns; if it throws, the handler below
                        // swallows the exception and no end call is made for an element that was
                        // never started.
                        round_block_required[0] = true;
                        ((EAST) annotation_statement_AST).transientScope = container == null ? null : container.def;
                        ((EAST) nameNode).transientResult = container == null ? null : container.element;

                    }
                } catch (Exception e) {
                    // Errors while building the model are handed off so the tree walk itself keeps
                    // going.
                    userExceptionHandler(e);
                }


            }
            // Members are walked after the container is opened, so they are attached to this
            // annotation; moving this call above the start call would add them to the enclosing
            // scope.
            struct_member_block(_t);
            // Resets to the statement node itself and steps to its sibling, so the caller
            // continues after the whole subtree regardless of how far the children were consumed.
            _t = root;
            _t = _t.getNextSibling();
        } catch (RecognitionException ex) {
            // Outside guessing the error is reported and the walk skips to the next sibling so
            // later statements are still processed; inside guessing it is rethrown so the caller
            // can reject this alternative.
            if (inputState.guessing() == 0) {
                reportError(ex);
                if (_t != null) {
                    _t = _t.getNextSibling();
                }
            } else {
                throw ex;
            }
        } finally {
            // Runs even when a RecognitionException is reported or rethrown, so every opened
            // container is closed exactly once and nesting in the project stays balanced.
            if (finalizeElement != null) {
                finalizeElement.run();
            }
        }
        _retTree = _t;
    }

    public final void struct_statement(AST _t) throws RecognitionException {

        AST struct_statement_AST_in = (_t == ASTNULL) ? null : (AST) _t;

        Runnable finalizeElement = null;
        WrapperParam param = null;
        WrapperParam remains = null;
        final boolean[] round_block_required = new boolean[1];
        // 16 is the modifier used when no encapsulation prefix is present; a leading
        // statement_encap changes it to 8.
        int modified = 16;


        WrapperType base = new WrapperType();

        // SLN modules default to the SLN base struct, except for paths containing "__etools__sn"
        String default_struct_base = "any_struct";

        // For SLN modules the default base differs, unless the parser path contains
        // "__etools__sn", which falls back to "any_struct".
        if (this.module != null && this.module.isSLN()) {
            default_struct_base = "sln_user_struct";

            if (this.parserPath != null) {
                // toString is checked for null before contains is called on it.
                if (this.parserPath.toString() != null) {
                    if (this.parserPath.toString().contains("__etools__sn")) {
                        default_struct_base = "any_struct";
                    }
                }
            }
        }

        // This default is kept only when no like clause follows; a like clause replaces the whole
        // base object.
        base.baseName = default_struct_base;

        if (inputState.guessing() == 0) {
            finalizeElement = new Runnable() {
                @Override
                public void run() {
                    if (round_block_required[0]) {
                        project.endLikeStruct();
                    }
                }
            };
        }
        try {      // for error handling
            AST root = _t;
            AST struct_statement_AST = (_t == ASTNULL) ? null : _t;
            match(_t, 28);
            _t = _t.getFirstChild();
            // A missing child is turned into ASTNULL so the switch can read a type and report a
            // no-viable-alternative error instead of throwing a NullPointerException.
            if (_t == null) {
                _t = ASTNULL;
            }

            // 361 is an optional encapsulation prefix and 293 means the name follows directly; any
            // other token is a syntax error.
            switch (_t.getType()) {
                case 361: {
                    statement_encap(_t);
                    _t = _retTree;
                    if (inputState.guessing() == 0) {
                        modified = 8;
                    }
                    break;
                }
                case 293: {
                    break;
                }
                default: {
                    throw getNoViableAltException(_t);
                }
            }
            AST nameNode = (_t == ASTNULL) ? null : _t;
            identifier(_t);
            _t = _retTree;
            if (_t == null) {
                _t = ASTNULL;
            }
            {
                // The optional like clause is 32; 33 and 51 are the tokens that may follow when it
                // is absent.
                switch (_t.getType()) {
                    case 32: {
                        base = like(_t);
                        _t = _retTree;
                        break;
                    }
                    case 33:
                    case 51: {
                        break;
                    }
                    default: {
                        throw getNoViableAltException(_t);
                    }
                }
            }
            if (_t == null) {
                _t = ASTNULL;
            }
            {
                // The optional implementing clause is 33; 51 is the only other token accepted
                // here.
                switch (_t.getType()) {
                    case 33: {
                        implementing(_t);
                        _t = _retTree;
                        break;
                    }
                    case 51: {
                        break;
                    }
                    default: {
                        throw getNoViableAltException(_t);
                    }
                }
            }

            if (inputState.guessing() == 0) {

                try {
                    if (struct_statement_AST != null && nameNode != null) {


                        String name = nameNode.getText();
                        LineInfo li = lineInfoOf(nameNode);
                        LineInfo endLi = parseLineInfo(((EAST) struct_statement_AST).getMeta("endLineInfo"));
                        endLi = adjustLineInfo(endLi);
                        CommentBlock cb = getCommentAtLine(li, 0,
                                true, li, true);


                        // The chosen default base is recorded on the name node even when a like
                        // clause overrode it, so later stages can see which implicit parent
                        // applied.
                        if (this.module != null && this.module.isSLN())
                            ((EAST) nameNode).addMeta("any_or_sln_parent", default_struct_base);

                        //add specific info in case is non terminal type
                        // this will force parent class type to be like ntv
                        if (((EAST) struct_statement_AST).getMeta("non_terminal") != null) {
                            // A non_terminal marker overrides any like clause and the default,
                            // forcing the base to "ntv" in package "main".
                            base.baseName = "ntv";
                            base.packageName = "main";
                        }

                        // The two false flags mark a plain struct: not a unit and not a template;
                        // parameters are null for the same reason.
                        RfProject.ElementContainer container = project.startLikeStruct(new WrapperLikeStruct(name, null, base.baseName, base.packageName, false, false, li, endLi, modified, cb, ((EAST) nameNode).getReparseStack()));
                        round_block_required[0] = true;
                        ((EAST) struct_statement_AST).transientScope = container == null ? null : container.def;
                        ((EAST) nameNode).transientResult = container == null ? null : container.element;

                    }
                } catch (Exception e) {
                    userExceptionHandler(e);
                }


            }
            // Members are walked inside the open struct scope, so they become children of this
            // struct.
            struct_member_block(_t);
            _t = root;
            _t = _t.getNextSibling();
        } catch (RecognitionException ex) {
            if (inputState.guessing() == 0) {
                reportError(ex);
                if (_t != null) {
                    _t = _t.getNextSibling();
                }
            } else {
                throw ex;
            }
        } finally {
            if (finalizeElement != null) {
                finalizeElement.run();
            }
        }
        _retTree = _t;
    }

    /**
     * Returns the base named in a like clause, with a fresh WrapperType on every call; on a
     * reported error the partly filled value is still returned.
     */
    public final WrapperType like(AST _t) throws RecognitionException {
        WrapperType value = new WrapperType();

        AST like_AST_in = (_t == ASTNULL) ? null : (AST) _t;

        Runnable finalizeElement = null;
        WrapperParam remains = null;

        try {      // for error handling
            AST root = _t;
            match(_t, 32);
            _t = _t.getFirstChild();
            if (_t == null) {
                _t = ASTNULL;
            }

            // The base may be a plain identifier (293), a qualified type (409), a class name token
            // (410) or a template instance (412); each fills a different part of value.
            switch (_t.getType()) {
                case 293: {
                    AST nameNode = (_t == ASTNULL) ? null : _t;
                    identifier(_t);
                    _t = _retTree;


                    if (inputState.guessing() == 0) {


                        try {
                            if (nameNode != null) {
                                value.baseName = nameNode.getText();

                            }
                        } catch (Exception e) {
                            userExceptionHandler(e);
                        }


                    }
                    break;
                }
                case 409: {
                    // The qualified type is written straight into value; the 2 is passed through
                    // unchanged.
                    qualified_type_1(_t, value, 2);
                    _t = _retTree;
                    break;
                }
                case 410: {
                    // The node is kept before match advances past it, because its text is read
                    // afterwards.
                    AST class_name_identifier = _t;
                    match(_t, 410);
                    _t = _t.getNextSibling();

                    if (inputState.guessing() == 0) {


                        try {
                            // Only this alternative sets baseType, to 10; the others leave the
                            // default.
                            value.baseType = 10;
                            if (class_name_identifier != null) {
                                value.baseName = class_name_identifier.getText();

                            }
                        } catch (Exception e) {
                            userExceptionHandler(e);
                        }


                    }
                    break;
                }
                case 412: {
                    template_instance_1(_t, value);
                    _t = _retTree;
                    break;
                }
                default: {
                    throw getNoViableAltException(_t);
                }
            }

            // Goes back to the like node before stepping, so the caller resumes after the whole
            // clause.
            _t = root;
            _t = _t.getNextSibling();
        } catch (RecognitionException ex) {
            if (inputState.guessing() == 0) {
                reportError(ex);
                if (_t != null) {
                    _t = _t.getNextSibling();
                }
            } else {
                throw ex;
            }
        } finally {
            if (finalizeElement != null) {
                finalizeElement.run();
            }
        }
        _retTree = _t;

        return value;
    }

    /**
     * Same as struct_statement with template parameters, but the default base is always
     * "any_struct" and the SLN rule is not applied.
     */
    public final void struct_template_statement(AST _t) throws RecognitionException {

        AST struct_template_statement_AST_in = (_t == ASTNULL) ? null : (AST) _t;

        Runnable finalizeElement = null;
        WrapperParam param = null;
        WrapperParam remains = null;
        final boolean[] round_block_required = new boolean[1];
        int modified = 16;

        ArrayList<WrapperParam> param_list = null;

        WrapperType base = new WrapperType();
        base.baseName = "any_struct";

        WrapperType current_base = null;

        if (inputState.guessing() == 0) {
            finalizeElement = new Runnable() {
                @Override
                public void run() {
                    if (round_block_required[0]) {
                        project.endLikeStruct();
                    }
                }
            };
        }
        try {      // for error handling
            AST root = _t;
            AST struct_template_statement_AST = (_t == ASTNULL) ? null : _t;
            match(_t, 413);
            _t = _t.getFirstChild();
            if (_t == null) {
                _t = ASTNULL;
            }
            switch (_t.getType()) {
                case 361: {
                    statement_encap(_t);
                    _t = _retTree;
                    if (inputState.guessing() == 0) {
                        modified = 8;
                    }
                    break;
                }
                case 293: {
                    break;
                }
                default: {
                    throw getNoViableAltException(_t);
                }
            }
            AST nameNode = (_t == ASTNULL) ? null : _t;
            identifier(_t);
            _t = _retTree;
            // Parameters are read right after the name and before like or implementing, matching
            // the child order of the tree.
            param_list = template_parameters_1(_t);
            _t = _retTree;
            if (_t == null) {
                _t = ASTNULL;
            }
            {
                switch (_t.getType()) {
                    case 32: {
                        base = like(_t);
                        _t = _retTree;
                        break;
                    }
                    case 33:
                    case 51: {
                        break;
                    }
                    default: {
                        throw getNoViableAltException(_t);
                    }
                }
            }
            if (_t == null) {
                _t = ASTNULL;
            }
            {
                switch (_t.getType()) {
                    case 33: {
                        implementing(_t);
                        _t = _retTree;
                        break;
                    }
                    case 51: {
                        break;
                    }
                    default: {
                        throw getNoViableAltException(_t);
                    }
                }
            }

            if (inputState.guessing() == 0) {


                try {
                    if (struct_template_statement_AST != null && nameNode != null) {


                        String name = nameNode.getText();
                        LineInfo li = lineInfoOf(nameNode);
                        LineInfo endLi = parseLineInfo(((EAST) struct_template_statement_AST).getMeta("endLineInfo"));
                        endLi = adjustLineInfo(endLi);
                        CommentBlock cb = getCommentAtLine(li, 0,
                                true, li, false);

                        // The second flag true marks a template and the parameter list is passed
                        // on; the unit flag stays false.
                        RfProject.ElementContainer container = project.startLikeStruct(new WrapperLikeStruct(name, param_list, base.baseName, base.packageName, false, true, li, endLi, modified, cb, ((EAST) nameNode).getReparseStack()));
                        round_block_required[0] = true;
                        ((EAST) struct_template_statement_AST).transientScope = container == null ? null : container.def;
                        ((EAST) nameNode).transientResult = container == null ? null : container.element;

                    }
                } catch (Exception e) {
                    userExceptionHandler(e);
                }

            }
            struct_member_block(_t);
            _t = root;
            _t = _t.getNextSibling();
        } catch (RecognitionException ex) {
            if (inputState.guessing() == 0) {
                reportError(ex);
                if (_t != null) {
                    _t = _t.getNextSibling();
                }
            } else {
                throw ex;
            }
        } finally {
            if (finalizeElement != null) {
                finalizeElement.run();
            }
        }
        _retTree = _t;
    }

    /**
     * Unit counterpart of struct_statement: default base "any_unit", and no SLN or non_terminal
     * handling.
     */
    public final void unit_statement(AST _t) throws RecognitionException {

        AST unit_statement_AST_in = (_t == ASTNULL) ? null : (AST) _t;

        Runnable finalizeElement = null;
        WrapperParam param = null;
        WrapperParam remains = null;
        final boolean[] round_block_required = new boolean[1];
        int modified = 16;
        WrapperType base = new WrapperType();
        base.baseName = "any_unit";
        if (inputState.guessing() == 0) {
            finalizeElement = new Runnable() {
                @Override
                public void run() {
                    if (round_block_required[0]) {
                        project.endLikeStruct();
                    }
                }
            };
        }
        try {      // for error handling
            AST root = _t;
            AST unit_statement_AST = (_t == ASTNULL) ? null : _t;
            match(_t, 29);
            _t = _t.getFirstChild();
            if (_t == null) {
                _t = ASTNULL;
            }

            switch (_t.getType()) {
                case 361: {
                    statement_encap(_t);
                    _t = _retTree;
                    if (inputState.guessing() == 0) {
                        modified = 8;
                    }
                    break;
                }
                case 293: {
                    break;
                }
                default: {
                    throw getNoViableAltException(_t);
                }
            }
            AST nameNode = (_t == ASTNULL) ? null : _t;
            identifier(_t);
            _t = _retTree;
            if (_t == null) {
                _t = ASTNULL;
            }
            {
                switch (_t.getType()) {
                    case 32: {
                        base = like(_t);
                        _t = _retTree;
                        break;
                    }
                    case 33:
                    case 51: {
                        break;
                    }
                    default: {
                        throw getNoViableAltException(_t);
                    }
                }
            }
            if (_t == null) {
                _t = ASTNULL;
            }
            {
                switch (_t.getType()) {
                    case 33: {
                        implementing(_t);
                        _t = _retTree;
                        break;
                    }
                    case 51: {
                        break;
                    }
                    default: {
                        throw getNoViableAltException(_t);
                    }
                }
            }

            if (inputState.guessing() == 0) {


                try {
                    if (unit_statement_AST != null && nameNode != null) {


                        String name = nameNode.getText();
                        LineInfo li = lineInfoOf(nameNode);
                        LineInfo endLi = parseLineInfo(((EAST) unit_statement_AST).getMeta("endLineInfo"));
                        endLi = adjustLineInfo(endLi);
                        CommentBlock cb = getCommentAtLine(li, 0,
                                true, li, true);

                        // The first flag true marks a unit; the template flag stays false and
                        // there are no parameters.
                        RfProject.ElementContainer container = project.startLikeStruct(new WrapperLikeStruct(name, null, base.baseName, base.packageName, true, false, li, endLi, modified, cb, ((EAST) nameNode).getReparseStack()));
                        round_block_required[0] = true;
                        ((EAST) unit_statement_AST).transientScope = container == null ? null : container.def;
                        ((EAST) nameNode).transientResult = container == null ? null : container.element;

                    }
                } catch (Exception e) {
                    userExceptionHandler(e);
                }

            }
            struct_member_block(_t);
            _t = root;
            _t = _t.getNextSibling();
        } catch (RecognitionException ex) {
            if (inputState.guessing() == 0) {
                reportError(ex);
                if (_t != null) {
                    _t = _t.getNextSibling();
                }
            } else {
                throw ex;
            }
        } finally {
            if (finalizeElement != null) {
                finalizeElement.run();
            }
        }
        _retTree = _t;
    }

    /**
     * Unit template: default base "any_unit", with template parameters read before the optional
     * like clause.
     */
    public final void unit_template_statement(AST _t) throws RecognitionException {

        AST unit_template_statement_AST_in = (_t == ASTNULL) ? null : (AST) _t;

        Runnable finalizeElement = null;
        WrapperParam param = null;
        WrapperParam remains = null;
        final boolean[] round_block_required = new boolean[1];
        int modified = 16;
        ArrayList<WrapperParam> param_list = null;
        WrapperType base = new WrapperType();
        base.baseName = "any_unit";

        WrapperType current_base = null;
        if (inputState.guessing() == 0) {
            finalizeElement = new Runnable() {
                @Override
                public void run() {
                    if (round_block_required[0]) {
                        project.endLikeStruct();
                    }
                }
            };
        }
        try {      // for error handling
            AST root = _t;
            AST unit_template_statement_AST = (_t == ASTNULL) ? null : _t;
            match(_t, 414);
            _t = _t.getFirstChild();
            if (_t == null) {
                _t = ASTNULL;
            }
            switch (_t.getType()) {
                case 361: {
                    statement_encap(_t);
                    _t = _retTree;
                    if (inputState.guessing() == 0) {
                        modified = 8;
                    }
                    break;
                }
                case 293: {
                    break;
                }
                default: {
                    throw getNoViableAltException(_t);
                }
            }
            AST nameNode = (_t == ASTNULL) ? null : _t;
            identifier(_t);
            _t = _retTree;
            param_list = template_parameters_1(_t);
            _t = _retTree;
            if (_t == null) {
                _t = ASTNULL;
            }
            {
                switch (_t.getType()) {
                    case 32: {
                        base = like(_t);
                        _t = _retTree;
                        break;
                    }
                    case 33:
                    case 51: {
                        break;
                    }
                    default: {
                        throw getNoViableAltException(_t);
                    }
                }
            }
            if (_t == null) {
                _t = ASTNULL;
            }
            {
                switch (_t.getType()) {
                    case 33: {
                        implementing(_t);
                        _t = _retTree;
                        break;
                    }
                    case 51: {
                        break;
                    }
                    default: {
                        throw getNoViableAltException(_t);
                    }
                }
            }

            if (inputState.guessing() == 0) {


                try {
                    if (unit_template_statement_AST != null && nameNode != null) {


                        String name = nameNode.getText();
                        LineInfo li = lineInfoOf(nameNode);
                        LineInfo endLi = parseLineInfo(((EAST) unit_template_statement_AST).getMeta("endLineInfo"));
                        endLi = adjustLineInfo(endLi);
                        CommentBlock cb = getCommentAtLine(li, 0,
                                true, li, false);

                        // Both flags are true: this is a unit and a template.
                        RfProject.ElementContainer container = project.startLikeStruct(new WrapperLikeStruct(name, param_list, base.baseName, base.packageName, true, true, li, endLi, modified, cb, ((EAST) nameNode).getReparseStack()));
                        round_block_required[0] = true;
                        ((EAST) unit_template_statement_AST).transientScope = container == null ? null : container.def;
                        ((EAST) nameNode).transientResult = container == null ? null : container.element;

                    }
                } catch (Exception e) {
                    userExceptionHandler(e);
                }

            }
            struct_member_block(_t);
            _t = root;
            _t = _t.getNextSibling();
        } catch (RecognitionException ex) {
            if (inputState.guessing() == 0) {
                reportError(ex);
                if (_t != null) {
                    _t = _t.getNextSibling();
                }
            } else {
                throw ex;
            }
        } finally {
            if (finalizeElement != null) {
                finalizeElement.run();
            }
        }
        _retTree = _t;
    }

    /**
     * Builds one template parameter from a 410 node whose optional child gives its type; the name
     * comes from the 410 node itself.
     */
    public final WrapperParam template_param_type(AST _t) throws RecognitionException {
        WrapperParam value = new WrapperParam();

        AST template_param_type_AST_in = (_t == ASTNULL) ? null : (AST) _t;

        Runnable finalizeElement = null;
        WrapperParam remains = null;
        value.typeValue = new WrapperType();

        try {      // for error handling
            AST root = _t;
            AST paramNode = (_t == ASTNULL) ? null : _t;
            match(_t, 410);
            _t = _t.getFirstChild();
            if (_t == null) {
                _t = ASTNULL;
            }

            // 3 means there are no children and the type is left empty; the listed tokens are the
            // ones that can start a type.
            switch (_t.getType()) {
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
                case 418: {
                    {
                        type_1(_t, value.typeValue);
                        _t = _retTree;
                    }
                    break;
                }
                case 3: {
                    break;
                }
                default: {
                    throw getNoViableAltException(_t);
                }
            }

            // The walk moves past the parameter before value is filled in, so paramNode has to be
            // captured first.
            _t = root;
            _t = _t.getNextSibling();


            if (inputState.guessing() == 0) {
                {


                    try {
                        if (paramNode != null) {
                            // Every parameter built here gets kind MODE_NONE; KIND_VALUE is never
                            // assigned in this method.
                            value.kind = MODE_NONE;
                            value.name = paramNode.getText();
                            value.line = lineInfoOf(paramNode);


                        }
                    } catch (Exception e) {
                        userExceptionHandler(e);
                    }

                }
            }

        } catch (RecognitionException ex) {
            if (inputState.guessing() == 0) {
                reportError(ex);
                if (_t != null) {
                    _t = _t.getNextSibling();
                }
            } else {
                throw ex;
            }
        } finally {
            if (finalizeElement != null) {
                finalizeElement.run();
            }
        }
        // On a reported error value may hold only its type and default fields, with no name or
        // line set.
        _retTree = _t;

        return value;
    }


}

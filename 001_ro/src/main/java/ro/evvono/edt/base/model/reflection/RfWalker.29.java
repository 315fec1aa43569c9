package ro.evvono.edt.base.model.reflection;
import antlr.RecognitionException;
import antlr.TreeParser;
import antlr.collections.AST;
import antlr.collections.impl.BitSet;
import ro.evvono.dvt.model.reflection.LineInfo;
import ro.evvono.dvt.utils.parser.CommentBlock;
import ro.evvono.etools.eparser.EAST;

/**
 * Tree walker that matches parsed nodes by token type and, outside guessing mode, records
 * variables, action blocks and scopes in the project model. Every rule leaves the next node to
 * visit in _retTree for its caller.
 */
public class RfWalker extends TreeParser implements RfWalkerTokenTypes {

    private RfProject project = null;
    private boolean enabled = false;
    static final int MODE_NONE = 0;
    static final int MODE_ACTIVE = 1;

    public static final BitSet _tokenSet_14 = new BitSet(tokenSetMaskD());

    public final AST for_each_line_name(AST _t) throws RecognitionException {
        AST forEachName = null;

        Runnable decrementCallback = null;

        try {      // for error handling
            AST rootNode = _t;
            match(_t, 166);
            _t = _t.getFirstChild();

            // ASTNULL is turned into null, so a missing identifier yields a null name rather than
            // the sentinel node.
            AST __identifier = (_t == ASTNULL) ? null : _t;
            identifier(_t);
            _t = _retTree;

            // Semantic actions run only when not guessing, so speculative matching never changes
            // the model.
            if (inputState.guessing() == 0) {
                try {
                    forEachName = __identifier;
                } catch (Exception e) {
                    userExceptionHandler(e);
                }
            }

            // Returning to the root and stepping to its sibling hands the caller the node after
            // this whole subtree, whatever the children consumed.
            _t = rootNode;
            _t = _t.getNextSibling();
        } catch (RecognitionException ex) {
            // While guessing, the error is rethrown so the enclosing predicate can try another
            // alternative. Otherwise it is reported, and the walk resumes at the next sibling.
            if (inputState.guessing() != 0) {
                throw ex;
            }
            reportError(ex);
            if (_t != null) {
                _t = _t.getNextSibling();
            }
        } finally {
            if (decrementCallback != null) {
                decrementCallback.run();
            }
        }
        _retTree = _t;
        return forEachName;
    }

    public final void for_init(AST _t) throws RecognitionException {

        Runnable decrementCallback = null;

        try {      // for error handling
            AST rootNode = _t;
            match(_t, 153);
            _t = _t.getFirstChild();

            action(_t);
            _t = _retTree;

            _t = rootNode;
            _t = _t.getNextSibling();
        } catch (RecognitionException ex) {
            if (inputState.guessing() != 0) {
                throw ex;
            }
            reportError(ex);
            if (_t != null) {
                _t = _t.getNextSibling();
            }
        } finally {
            if (decrementCallback != null) {
                decrementCallback.run();
            }
        }
        _retTree = _t;
    }

    public final void for_test(AST _t) throws RecognitionException {

        Runnable decrementCallback = null;

        try {      // for error handling
            AST rootNode = _t;
            match(_t, 154);
            _t = _t.getFirstChild();

            expr(_t);
            _t = _retTree;

            _t = rootNode;
            _t = _t.getNextSibling();
        } catch (RecognitionException ex) {
            if (inputState.guessing() != 0) {
                throw ex;
            }
            reportError(ex);
            if (_t != null) {
                _t = _t.getNextSibling();
            }
        } finally {
            if (decrementCallback != null) {
                decrementCallback.run();
            }
        }
        _retTree = _t;
    }

    public final void for_step(AST _t) throws RecognitionException {

        Runnable decrementCallback = null;

        try {      // for error handling
            AST rootNode = _t;
            match(_t, 155);
            _t = _t.getFirstChild();

            action(_t);
            _t = _retTree;

            _t = rootNode;
            _t = _t.getNextSibling();
        } catch (RecognitionException ex) {
            if (inputState.guessing() != 0) {
                throw ex;
            }
            reportError(ex);
            if (_t != null) {
                _t = _t.getNextSibling();
            }
        } finally {
            if (decrementCallback != null) {
                decrementCallback.run();
            }
        }
        _retTree = _t;
    }

    public final void subtype_expr(AST _t) throws RecognitionException {

        Runnable decrementCallback = null;

        try {      // for error handling
            AST rootNode = _t;
            match(_t, 129);
            _t = _t.getFirstChild();

            // any number of struct qualifiers precede the expression
            for (;;) {
                // A null child is replaced by ASTNULL so getType() can be called safely, and the
                // loop ends there.
                if (_t == null) {
                    _t = ASTNULL;
                }
                // Any number of leading struct qualifiers are consumed before the required
                // expression.
                if (_t.getType() == 40) {
                    struct_qualifier(_t);
                    _t = _retTree;
                } else {
                    break;
                }
            }
            expr(_t);
            _t = _retTree;

            _t = rootNode;
            _t = _t.getNextSibling();
        } catch (RecognitionException ex) {
            if (inputState.guessing() != 0) {
                throw ex;
            }
            reportError(ex);
            if (_t != null) {
                _t = _t.getNextSibling();
            }
        } finally {
            if (decrementCallback != null) {
                decrementCallback.run();
            }
        }
        _retTree = _t;
    }

    public final void sln_scd_refine(AST _t) throws RecognitionException {

        Runnable decrementCallback = null;
        AST sln_scd_name_expr_AST_in;
        // A one-element array so the anonymous Runnable can see a flag that is set later. A
        // captured local must be effectively final.
        final boolean[] isActionBlockCreated = new boolean[1];

        // The cleanup is only armed outside guessing mode, because action blocks are only started
        // there.
        if (inputState.guessing() == 0) {
            decrementCallback = new Runnable() {

                @Override
                public void run() {
                    // Ends the action block only if this call started one. The finally clause runs
                    // even after a recognition error or a caught user exception, so the project's
                    // block stack stays balanced.
                    if (isActionBlockCreated[0]) {
                        project.endActionBlock();
                    }
                }
            };
        }

        try {      // for error handling
            AST rootNode = _t;
            sln_scd_name_expr_AST_in = (_t == ASTNULL) ? null : _t;
            match(_t, 449);
            _t = _t.getFirstChild();

            AST __expr6 = (_t == ASTNULL) ? null : _t;
            expr(_t);
            _t = _retTree;

            if (inputState.guessing() == 0) {
                try {
                    if (sln_scd_name_expr_AST_in != null) {
                        LineInfo sln = lineInfoOf(sln_scd_name_expr_AST_in);
                        // The end position comes from the node's "endLineInfo" metadata, so the
                        // block covers the whole construct and not just its first token.
                        LineInfo eln = adjustLineInfo(parseLineInfo(((EAST) sln_scd_name_expr_AST_in).getMeta("endLineInfo")));
                        // The block is started before "it" is declared, so "it" belongs to the new
                        // block. The following sln_scd_list is walked inside it too, and the block
                        // is closed in finally.
                        RfActionBlockLayer ab = project.startActionBlock(new WrapperActionBlock(sln, eln, RfActionBlockLayer.ActionKind.SLN_ACTION), false);
                        isActionBlockCreated[0] = true;
                        ((EAST) sln_scd_name_expr_AST_in).transientScope = ab;

                        CommentBlock cmb = new CommentBlock("<i>PREDEFINED: </i>Variable referring to the current action.", null, false);
                        project.startVar("it", sln, __expr6, false, cmb, RfProject.VariableKind.IT);
                    }
                } catch (Exception e) {
                    userExceptionHandler(e);
                }
            }
            sln_scd_list(_t);
            _t = _retTree;

            _t = rootNode;
            _t = _t.getNextSibling();
        } catch (RecognitionException ex) {
            if (inputState.guessing() != 0) {
                throw ex;
            }
            reportError(ex);
            if (_t != null) {
                _t = _t.getNextSibling();
            }
        } finally {
            if (decrementCallback != null) {
                decrementCallback.run();
            }
        }
        _retTree = _t;
    }

    public final void sln_scd_instantiate_sub_action(AST _t) throws RecognitionException {

        Runnable decrementCallback = null;
        AST sln_sub_action_label_AST_in = (_t == ASTNULL) ? null : _t;
        AST label_name_AST_in = null;
        AST label = null;
        // Filled in by type_1 and then refined below. It supplies the type for both the label
        // variable and "it".
        final WrapperType wrapper = new WrapperType();
        final boolean[] isActionBlockCreated = new boolean[1];

        if (inputState.guessing() == 0) {
            decrementCallback = new Runnable() {

                @Override
                public void run() {
                    if (isActionBlockCreated[0]) {
                        project.endActionBlock();
                    }
                }
            };
        }

        try {      // for error handling
            AST rootNode = _t;
            match(_t, 443);
            _t = _t.getFirstChild();

            type_1(_t, wrapper);
            _t = _retTree;

            if (_t == null) {
                _t = ASTNULL;
            }
            // After the type there is either an identifier, used as the explicit label, or the
            // argument node straight away, meaning there is no label.
            switch (_t.getType()) {
                case 293: {
                    label_name_AST_in = (_t == ASTNULL) ? null : _t;
                    identifier(_t);
                    _t = _retTree;
                    label = label_name_AST_in;
                    break;
                }
                case 454: {
                    break;
                }
                default: {
                    throw getNoViableAltException(_t);
                }
            }
            if (inputState.guessing() == 0) {
                if (sln_sub_action_label_AST_in != null) {
                    try {
                        LineInfo sln = lineInfoOf(sln_sub_action_label_AST_in);
                        LineInfo eln = adjustLineInfo(parseLineInfo(((EAST) sln_sub_action_label_AST_in).getMeta("endLineInfo")));

                        String absolutePack = ((EAST) sln_sub_action_label_AST_in).getMeta("type");
                        // A "type" metadata value on the node takes precedence over the type that
                        // type_1 resolved. With no metadata, type_1's value is kept.
                        wrapper.def = (absolutePack == null) ? wrapper.def : absolutePack;
                        // An explicit label becomes a variable named by the label text, and the
                        // node keeps the created element and its definition for later lookups.
                        if (label != null) {
                            wrapper.line = lineInfoOf(label);
                            RfProject.ElementContainer elemContainer = project.startVar(label.getText(), wrapper);
                            ((EAST) label).transientResult = (elemContainer == null) ? null : elemContainer.element;
                            ((EAST) label).transientScope = (elemContainer == null) ? null : elemContainer.def;
                        } else {
                            // With no label, the variable is named after the type's base name and
                            // marked as an implicit action label. Its position falls back to the
                            // construct when type_1 gave none.
                            wrapper.line = (wrapper.line == null) ? lineInfoOf(sln_sub_action_label_AST_in) : wrapper.line;
                            RfProject.ElementContainer elemContainer = project.startVar(wrapper.baseName, wrapper);
                            if (elemContainer != null && elemContainer.element != null) {
                                ((RfVar) elemContainer.element).setSlnImplicitActionLabel();
                            }
                        }

                        // The label variable is declared before the block starts, so it lands in
                        // the enclosing scope. "it" is declared after, so it lands inside the
                        // block.
                        RfActionBlockLayer ab = project.startActionBlock(new WrapperActionBlock(sln, eln, RfActionBlockLayer.ActionKind.SLN_ACTION), false);
                        isActionBlockCreated[0] = true;
                        ((EAST) sln_sub_action_label_AST_in).transientScope = ab;

                        project.startItVar("it", wrapper, RfProject.VariableKind.IT);
                    } catch (Exception e) {
                        userExceptionHandler(e);
                    }
                }
            }
            sln_sub_action_args(_t);
            _t = _retTree;

            if (_t == null) {
                _t = ASTNULL;
            }
            // Nested sln_scd_list is optional. Type 3 is ANTLR's null-tree lookahead, meaning
            // there are no more children.
            switch (_t.getType()) {
                case 3: {
                    break;
                }
                case 442: {
                    sln_scd_list(_t);
                    _t = _retTree;
                    break;
                }
                default: {
                    throw getNoViableAltException(_t);
                }
            }
            _t = rootNode;
            _t = _t.getNextSibling();
        } catch (RecognitionException ex) {
            if (inputState.guessing() != 0) {
                throw ex;
            }
            reportError(ex);
            if (_t != null) {
                _t = _t.getNextSibling();
            }
        } finally {
            if (decrementCallback != null) {
                decrementCallback.run();
            }
        }
        _retTree = _t;
    }

    public final void sln_sub_action_args(AST _t) throws RecognitionException {

        Runnable decrementCallback = null;

        try {      // for error handling
            AST rootNode = _t;
            match(_t, 454);
            _t = _t.getFirstChild();

            if (_t == null) {
                _t = ASTNULL;
            }
            // The argument node is either empty (null-tree lookahead), an expression whose first
            // token is one of the listed types, or an iterator index declaration. Any other token
            // is a no-viable-alternative error.
            switch (_t.getType()) {
                case 3: {
                    break;
                }
                case 183:
                case 184:
                case 188:
                case 189:
                case 191:
                case 192:
                case 193:
                case 194:
                case 195:
                case 196:
                case 197:
                case 198:
                case 199:
                case 200:
                case 201:
                case 202:
                case 203:
                case 204:
                case 205:
                case 206:
                case 207:
                case 208:
                case 209:
                case 210:
                case 211:
                case 212:
                case 213:
                case 214:
                case 215:
                case 216:
                case 217:
                case 218:
                case 219:
                case 220:
                case 221:
                case 222:
                case 223:
                case 224:
                case 225:
                case 226:
                case 227:
                case 228:
                case 229:
                case 230:
                case 231:
                case 232:
                case 233:
                case 234:
                case 235:
                case 236:
                case 237:
                case 238:
                case 239:
                case 240:
                case 241:
                case 242:
                case 243:
                case 244:
                case 245:
                case 246:
                case 251:
                case 252:
                case 256:
                case 259:
                case 260:
                case 261:
                case 262:
                case 263:
                case 264:
                case 265:
                case 266:
                case 267:
                case 268:
                case 269:
                case 277:
                case 278:
                case 279:
                case 280:
                case 281:
                case 282:
                case 283:
                case 284:
                case 285:
                case 286:
                case 287:
                case 288:
                case 292:
                case 293:
                case 294:
                case 295:
                case 296:
                case 297:
                case 298:
                case 299:
                case 300:
                case 301:
                case 302:
                case 303:
                case 304:
                case 305:
                case 306:
                case 307:
                case 308:
                case 309:
                case 310:
                case 311:
                case 312:
                case 313:
                case 314:
                case 315:
                case 316:
                case 317:
                case 318:
                case 319:
                case 320:
                case 321:
                case 322:
                case 323:
                case 369:
                case 411:
                case 416:
                case 417:
                case 464:
                case 497:
                case 506:
                case 507: {
                    expr(_t);
                    _t = _retTree;
                    break;
                }
                case 466: {
                    sln_iterator_index_var(_t);
                    _t = _retTree;
                    break;
                }
                default: {
                    throw getNoViableAltException(_t);
                }
            }
            _t = rootNode;
            _t = _t.getNextSibling();
        } catch (RecognitionException ex) {
            if (inputState.guessing() != 0) {
                throw ex;
            }
            reportError(ex);
            if (_t != null) {
                _t = _t.getNextSibling();
            }
        } finally {
            if (decrementCallback != null) {
                decrementCallback.run();
            }
        }
        _retTree = _t;
    }

    public final void sln_iterator_index_var(AST _t) throws RecognitionException {

        Runnable decrementCallback = null;
        AST slnImplicitIndex = null;

        try {      // for error handling
            AST rootNode = _t;
            match(_t, 466);
            _t = _t.getFirstChild();

            if (_t == null) {
                _t = ASTNULL;
            }
            // The index name is optional. When it is absent, the next token may still start a
            // variable declaration or end the children.
            switch (_t.getType()) {
                case 3:
                case 109:
                case 110:
                case 111: {
                    break;
                }
                case 159: {
                    slnImplicitIndex = index_name(_t);
                    _t = _retTree;
                    break;
                }
                default: {
                    throw getNoViableAltException(_t);
                }
            }
            if (_t == null) {
                _t = ASTNULL;
            }
            switch (_t.getType()) {
                case 3: {
                    break;
                }
                case 109:
                case 110:
                case 111: {
                    // Here -1 and null are the fixed arguments for a declaration with no extra
                    // context.
                    var_declaration(_t, false, -1, null);
                    _t = _retTree;
                    break;
                }
                default: {
                    throw getNoViableAltException(_t);
                }
            }
            _t = rootNode;
            // The index variable is recorded only after the whole node, including any declaration,
            // has been walked and _t has advanced. A recognition error earlier therefore skips the
            // record.
            _t = _t.getNextSibling();
            if (inputState.guessing() == 0) {
                try {
                    if (slnImplicitIndex != null) {
                        WrapperType wrapper = new WrapperType();
                        // The implicit index is always declared as a "uint" in package "main",
                        // with baseType 1.
                        wrapper.baseName = "uint";
                        wrapper.line = lineInfoOf(slnImplicitIndex);
                        wrapper.def = "uint";
                        wrapper.packageName = "main";
                        wrapper.comment = new CommentBlock((slnImplicitIndex == null) ? "<i>PREDEFINED: </i>Variable referring to index of the current item in the list."
                                : "Variable referring to index of the current item in the list.", null, false);
                        wrapper.baseType = 1;
                        RfProject.ElementContainer elemContainer = project.startVar(slnImplicitIndex.getText(), wrapper);
                        ((EAST) slnImplicitIndex).transientResult = (elemContainer == null) ? null : elemContainer.element;
                        ((EAST) slnImplicitIndex).transientScope = (elemContainer == null) ? null : elemContainer.def;
                    }
                } catch (Exception e) {
                    userExceptionHandler(e);
                }
            }
        } catch (RecognitionException ex) {
            if (inputState.guessing() != 0) {
                throw ex;
            }
            reportError(ex);
            if (_t != null) {
                _t = _t.getNextSibling();
            }
        } finally {
            if (decrementCallback != null) {
                decrementCallback.run();
            }
        }
        _retTree = _t;
    }

    public final void sdl_inline_struct_member(AST _t) throws RecognitionException {

        Runnable decrementCallback = null;
        // Captured before matching, so the model entry keeps the position of the member node
        // itself. ASTNULL maps to null, and then nothing is recorded.
        final AST sdl_inline_struct_member_AST_in = (_t == ASTNULL) ? null : _t;
        String package2 = null;
        String type1 = null;
        String vectorDepth = null;

        try {      // for error handling
            AST rootNode = _t;
            match(_t, 498);
            _t = _t.getFirstChild();

            if (_t == null) {
                _t = ASTNULL;
            }
            // The three optional children must appear in this order: package identifier, type,
            // vector depth. Each switch accepts the later kinds, or the end of children, so any
            // subset may be missing. Missing parts stay null when passed to the project.
            switch (_t.getType()) {
                case 3:
                case 499:
                case 500: {
                    break;
                }
                case 293: {
                    AST __identifier2 = (_t == ASTNULL) ? null : _t;
                    identifier(_t);
                    _t = _retTree;
                    if (inputState.guessing() == 0) {
                        try {
                            if (__identifier2 != null) {
                                package2 = __identifier2.getText();
                            }
                        } catch (Exception e) {
                            userExceptionHandler(e);
                        }
                    }
                    break;
                }
                default: {
                    throw getNoViableAltException(_t);
                }
            }
            if (_t == null) {
                _t = ASTNULL;
            }
            switch (_t.getType()) {
                case 3:
                case 500: {
                    break;
                }
                case 499: {
                    AST typeNode = _t;
                    match(_t, 499);
                    _t = _t.getNextSibling();
                    if (inputState.guessing() == 0) {
                        try {
                            if (typeNode != null) {
                                type1 = typeNode.getText();
                            }
                        } catch (Exception e) {
                            userExceptionHandler(e);
                        }
                    }
                    break;
                }
                default: {
                    throw getNoViableAltException(_t);
                }
            }
            if (_t == null) {
                _t = ASTNULL;
            }
            switch (_t.getType()) {
                case 3: {
                    break;
                }
                case 500: {
                    AST depthNode = _t;
                    match(_t, 500);
                    _t = _t.getNextSibling();
                    if (inputState.guessing() == 0) {
                        try {
                            if (depthNode != null) {
                                vectorDepth = depthNode.getText();
                            }
                        } catch (Exception e) {
                            userExceptionHandler(e);
                        }
                    }
                    break;
                }
                default: {
                    throw getNoViableAltException(_t);
                }
            }
            _t = rootNode;
            _t = _t.getNextSibling();
            if (inputState.guessing() == 0) {
                try {
                    if (sdl_inline_struct_member_AST_in != null) {
                        LineInfo pos = lineInfoOf(sdl_inline_struct_member_AST_in);
                        // The reparse stack of the node is passed so the member can be tied back
                        // to its source context.
                        project.startSDLInlineStructMember(package2, type1, vectorDepth, pos, ((EAST) sdl_inline_struct_member_AST_in).getReparseStack());
                    }
                } catch (Exception e) {
                    userExceptionHandler(e);
                }
            }
        } catch (RecognitionException ex) {
            if (inputState.guessing() != 0) {
                throw ex;
            }
            reportError(ex);
            if (_t != null) {
                _t = _t.getNextSibling();
            }
        } finally {
            if (decrementCallback != null) {
                decrementCallback.run();
            }
        }
        _retTree = _t;
    }

    public final void sdl_in(AST _t, String sdlId, String action, String tag) throws RecognitionException {

        Runnable decrementCallback = null;

        try {      // for error handling
            AST rootNode = _t;
            match(_t, 482);
            _t = _t.getFirstChild();

            sdl_path_expr(_t);
            _t = _retTree;

            // Passes no incoming definition, so the invocation block starts a new action block.
            // The null id means no "it" variable is declared.
            sdl_scenario_invocation_block(_t, null, null, action, tag);
            _t = _retTree;

            _t = rootNode;
            _t = _t.getNextSibling();
        } catch (RecognitionException ex) {
            if (inputState.guessing() != 0) {
                throw ex;
            }
            reportError(ex);
            if (_t != null) {
                _t = _t.getNextSibling();
            }
        } finally {
            if (decrementCallback != null) {
                decrementCallback.run();
            }
        }
        _retTree = _t;
    }

    public final void sdl_path_expr(AST _t) throws RecognitionException {

        Runnable decrementCallback = null;

        try {      // for error handling
            AST rootNode = _t;
            match(_t, 473);
            _t = _t.getFirstChild();

            if (_t == null) {
                _t = ASTNULL;
            }
            // A path is either a field access (three possible root token types) or a plain
            // identifier.
            switch (_t.getType()) {
                case 223:
                case 224:
                case 225: {
                    field_access_expr(_t);
                    _t = _retTree;
                    break;
                }
                case 293: {
                    identifier(_t);
                    _t = _retTree;
                    break;
                }
                default: {
                    throw getNoViableAltException(_t);
                }
            }
            _t = rootNode;
            _t = _t.getNextSibling();
        } catch (RecognitionException ex) {
            if (inputState.guessing() != 0) {
                throw ex;
            }
            reportError(ex);
            if (_t != null) {
                _t = _t.getNextSibling();
            }
        } finally {
            if (decrementCallback != null) {
                decrementCallback.run();
            }
        }
        _retTree = _t;
    }

    public final RfDefElement sdl_scenario_invocation_block(AST _t, RfDefElement incomingDef, WrapperType id, String action, String tag) throws RecognitionException {
        // When a definition is passed in, no new block is started and the same definition is
        // returned unchanged.
        RfDefElement retDef = incomingDef;

        Runnable decrementCallback = null;
        AST sdl_scenario_invocation_block_AST_in = (_t == ASTNULL) ? null : _t;
        String str = null;

        try {      // for error handling
            AST rootNode = _t;
            match(_t, 478);
            _t = _t.getFirstChild();

            if (inputState.guessing() == 0) {
                try {
                    // A new action block is started only when the caller supplied none. "it" is
                    // declared only when a type wrapper is given.
                    if (incomingDef == null) {
                        if (sdl_scenario_invocation_block_AST_in != null) {
                            LineInfo sln = lineInfoOf(sdl_scenario_invocation_block_AST_in);
                            LineInfo eln = adjustLineInfo(parseLineInfo(((EAST) sdl_scenario_invocation_block_AST_in).getMeta("endLineInfo")));
                            retDef = project.startActionBlock(new WrapperActionBlock(sln, eln, RfActionBlockLayer.ActionKind.SDL_SCENARIO_INVOCATION), false);
                            if (id != null) {
                                project.startItVar("it", id, RfProject.VariableKind.IT);
                            }
                        }
                    }
                } catch (Exception e) {
                    userExceptionHandler(e);
                }
            }
            // Consumes members while the current token is in _tokenSet_14. The string result of
            // each member is fed into the next, so member order matters.
            for (;;) {
                if (_t == null) {
                    _t = ASTNULL;
                }
                if ((_tokenSet_14.member(_t.getType()))) {
                    str = sdl_scenario_invocation_member(_t, str, action, tag);
                    _t = _retTree;
                } else {
                    break;
                }
            }

            _t = rootNode;
            _t = _t.getNextSibling();
        } catch (RecognitionException ex) {
            if (inputState.guessing() != 0) {
                throw ex;
            }
            reportError(ex);
            if (_t != null) {
                _t = _t.getNextSibling();
            }
        } finally {
            if (decrementCallback != null) {
                decrementCallback.run();
            }
        }
        _retTree = _t;
        return retDef;
    }
}

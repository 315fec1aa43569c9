package ro.evvono.edt.base.model.reflection;

import antlr.MismatchedTokenException;
import antlr.RecognitionException;
import antlr.TreeParser;
import antlr.collections.AST;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import ro.evvono.dvt.model.reflection.LineInfo;
import ro.evvono.dvt.utils.parser.CommentBlock;
import ro.evvono.etools.eparser.EAST;

/**
 * Tree walker that turns parsed type, enum-extension, routine, method-type and port-attribute
 * statements into reflection elements on the project. Each rule reads its subtree, stores where
 * the walk stopped in _retTree, and does project side effects only when inputState.guessing() is
 * 0, so a speculative guessing pass never registers anything.
 */
public class RfWalker extends TreeParser implements RfWalkerTokenTypes {

    private static Set<String> pseudoListMethods = RfMethod.PSEUDO_LIST_METHODS_DECLARING_IT;

    private RfProject project = null;
    private boolean enabled = false;

    static final int MODE_NONE = 0;

    static final int KIND_VALUE = 1;

    class Arg {
        String name;
        WrapperType type;
        AST node;

        public Arg(String n, WrapperType t, AST node) {
            this.name = n;
            this.type = t;
            this.node = node;
        }
    }

    public final void type_statement(AST ast) throws RecognitionException {
        AST t = ast;
        WrapperType type = new WrapperType();
        // 16 by default, 8 when an encapsulation modifier precedes the name
        int flags = 16;
        try {
            AST root = t;
            // stmt is null when the input is the ASTNULL placeholder; every later project call
            // checks stmt and nameNode for null so a missing statement node registers nothing.
            AST stmt = t == ASTNULL ? null : t;
            match(t, 27);
            t = t.getFirstChild();
            if (t == null) {
                t = ASTNULL;
            }
            // Token 293 means the name comes first; 361 means an encapsulation modifier precedes
            // it. Any other token here makes the rule fail with a recognition error.
            switch (t.getType()) {
                case 293:
                    break;
                case 361:
                    statement_encap(t);
                    t = _retTree;
                    if (inputState.guessing() == 0) {
                        try {
                            flags = 8;
                        } catch (Exception e) {
                            userExceptionHandler(e);
                        }
                    }
                    break;
                default:
                    throw getNoViableAltException(t);
            }
            AST nameNode = t == ASTNULL ? null : t;
            identifier(t);
            t = _retTree;
            if (inputState.guessing() == 0) {
                try {
                    if (stmt != null && nameNode != null) {
                        type.line = lineInfoOf(nameNode);
                        type.name = nameNode.getText();
                        type.def = ((EAST) stmt).getMeta("type");
                        type.comment = getCommentAtLine(type.line, 0, true, type.line, true);
                    }
                } catch (Exception e) {
                    userExceptionHandler(e);
                }
            }
            // type_1 must run before startType because it fills in the type's structure; startType
            // is called only after the whole subtree has been read.
            type_1(t, type);
            t = root;
            t = t.getNextSibling();
            if (inputState.guessing() == 0) {
                try {
                    if (stmt != null && nameNode != null) {
                        // startType and endType are paired right away, so no type scope stays open
                        // after this statement. A null container clears the transient fields
                        // instead of leaving stale values.
                        RfProject.ElementContainer container = project.startType(type, flags, ((EAST) nameNode).getReparseStack());
                        project.endType();
                        ((EAST) nameNode).transientResult = container == null ? null : container.element;
                        ((EAST) nameNode).transientScope = container == null ? null : container.def;
                        ((EAST) stmt).transientScope = container == null ? null : container.def;
                    }
                } catch (Exception e) {
                    userExceptionHandler(e);
                }
            }
        } catch (RecognitionException e) {
            // While guessing, the error is rethrown so the caller can try another alternative.
            // Outside guessing it is reported and the walk skips to the next sibling to recover.
            if (inputState.guessing() != 0) {
                throw e;
            }
            reportError(e);
            if (t != null) {
                t = t.getNextSibling();
            }
        }
        _retTree = t;
    }

    public final void extend_type_statement(AST ast) throws RecognitionException {
        AST t = ast;
        LineInfo info = null;
        WrapperType type = new WrapperType();
        AST baseNode = null;
        try {
            AST root = t;
            AST stmt = t == ASTNULL ? null : t;
            match(t, 34);
            t = t.getFirstChild();
            if (t == null) {
                t = ASTNULL;
            }
            // The base of the extension is either a plain identifier (293), whose text becomes
            // baseName, or a qualified type (409), which qualified_type_1 writes into type itself.
            switch (t.getType()) {
                case 293:
                    {
                        AST child = t == ASTNULL ? null : t;
                        identifier(t);
                        t = _retTree;
                        if (inputState.guessing() == 0) {
                            try {
                                if (child != null) {
                                    baseNode = child;
                                    info = lineInfoOf(child);
                                    type.baseName = child.getText();
                                }
                            } catch (Exception e) {
                                userExceptionHandler(e);
                            }
                        }
                        break;
                    }
                case 409:
                    {
                        AST child = t == ASTNULL ? null : t;
                        qualified_type_1(t, type, 1);
                        t = _retTree;
                        if (inputState.guessing() == 0) {
                            try {
                                if (child != null) {
                                    baseNode = child;
                                    info = lineInfoOf(child);
                                }
                            } catch (Exception e) {
                                userExceptionHandler(e);
                            }
                        }
                        break;
                    }
                default:
                    throw getNoViableAltException(t);
            }
            // baseNode stays null if neither branch recorded a node, and then no definition,
            // comment or extension is attached.
            if (inputState.guessing() == 0 && stmt != null && baseNode != null) {
                try {
                    type.def = ((EAST) stmt).getMeta("type");
                    type.line = info;
                    type.comment = getCommentAtLine(type.line, 0, true, type.line, false);
                } catch (Exception e) {
                    userExceptionHandler(e);
                }
            }
            // The enum items are read after line and comment are set, because enum_item_list_1
            // fills type.enums and endLine on the same WrapperType.
            enum_item_list_1(t, type);
            t = root;
            t = t.getNextSibling();
            if (inputState.guessing() == 0) {
                try {
                    if (stmt != null && baseNode != null) {
                        RfProject.ElementContainer container = project.startExtendType(type);
                        project.endExtendType();
                        ((EAST) baseNode).transientResult = container == null ? null : container.element;
                        ((EAST) baseNode).transientScope = container == null ? null : container.def;
                        ((EAST) stmt).transientScope = container == null ? null : container.def;
                    }
                } catch (Exception e) {
                    userExceptionHandler(e);
                }
            }
        } catch (RecognitionException e) {
            if (inputState.guessing() != 0) {
                throw e;
            }
            reportError(e);
            if (t != null) {
                t = t.getNextSibling();
            }
        }
        _retTree = t;
    }

    public final void enum_item_list_1(AST ast, WrapperType type) throws RecognitionException {
        AST t = ast;
        List<AST> items = new ArrayList<>();
        // The base type is set to 3 before any matching, so it applies even when the item list
        // fails to parse.
        type.baseType = 3;
        try {
            AST root = t;
            AST stmt = t == ASTNULL ? null : t;
            match(t, 35);
            t = t.getFirstChild();
            // Reads consecutive children of type 36. The loop stops at the first other token or at
            // the end of the children, so an empty list gives an empty enums list.
            while (true) {
                if (t == null) {
                    t = ASTNULL;
                }
                if (t.getType() != 36) {
                    break;
                }
                AST item = enum_item_1(t);
                t = _retTree;
                if (inputState.guessing() == 0) {
                    try {
                        items.add(item);
                    } catch (Exception e) {
                        userExceptionHandler(e);
                    }
                }
            }
            t = root;
            t = t.getNextSibling();
            if (inputState.guessing() == 0) {
                try {
                    // The RfEnum objects are built in a second pass after the loop, so a guessing
                    // pass collects nodes without creating any elements.
                    type.enums = new ArrayList<>(items.size());
                    type.endLine = parseLineInfo(((EAST) stmt).getMeta("endLineInfo"));
                    for (AST item : items) {
                        LineInfo info = lineInfoOf(item);
                        boolean isExpression = false;
                        // A literal "value" takes priority over "expr". isExpression is true only
                        // when the value comes from "expr"; if both are missing, the value passed
                        // on is null.
                        String value = ((EAST) item).getMeta("value");
                        if (value == null) {
                            value = ((EAST) item).getMeta("expr");
                            if (value != null) {
                                isExpression = true;
                            }
                        }
                        CommentBlock commentAtLine = getCommentAtLine(info, 0, true, info, true);
                        RfEnum re = new RfEnum(project, item.getText(), info, commentAtLine, value, isExpression);
                        type.enums.add(re);
                        ((EAST) item).transientResult = re;
                    }
                } catch (Exception e) {
                    userExceptionHandler(e);
                }
            }
        } catch (RecognitionException e) {
            if (inputState.guessing() != 0) {
                throw e;
            }
            reportError(e);
            if (t != null) {
                t = t.getNextSibling();
            }
        }
        _retTree = t;
    }

    public final void c_routine_statement(AST ast) throws RecognitionException {
        AST t = ast;
        Runnable runnable = null;
        WrapperType type = new WrapperType();
        // 16 by default, 8 when an encapsulation modifier precedes the name
        int flags = 16;
        CommentBlock block = null;
        LineInfo info = null;
        LineInfo endInfo = null;
        // This is a one-element array so the anonymous Runnable can see a flag that is set later.
        // endMethod runs in finally only if startGlobalMethod was reached, so a parse error before
        // registration never closes a scope that was not opened.
        boolean[] started = new boolean[1];
        if (inputState.guessing() == 0) {
            // closes the method scope once it has been opened
            runnable = new Runnable() {
                @Override
                public void run() {
                    if (started[0]) {
                        project.endMethod();
                    }
                }
            };
        }
        try {
            AST root = t;
            AST stmt = t == ASTNULL ? null : t;
            match(t, 43);
            t = t.getFirstChild();
            if (t == null) {
                t = ASTNULL;
            }
            switch (t.getType()) {
                case 293:
                    break;
                case 361:
                    statement_encap(t);
                    t = _retTree;
                    if (inputState.guessing() == 0) {
                        try {
                            flags = 8;
                        } catch (Exception e) {
                            userExceptionHandler(e);
                        }
                    }
                    break;
                default:
                    throw getNoViableAltException(t);
            }
            AST nameNode = t == ASTNULL ? null : t;
            identifier(t);
            t = _retTree;
            if (inputState.guessing() == 0) {
                try {
                    if (stmt != null && nameNode != null) {
                        info = lineInfoOf(nameNode);
                        endInfo = lineInfoOf(parseLineInfo(((EAST) stmt).getMeta("endLineInfo")));
                        block = getCommentAtLine(info, 0, true, info, false);
                    }
                } catch (Exception e) {
                    userExceptionHandler(e);
                }
            }
            ArrayList<Arg> args = parameter_list(t);
            t = _retTree;
            if (t == null) {
                t = ASTNULL;
            }
            // An optional result type (380) comes next. Tokens 3 (end of the children) and 293 (a
            // trailing identifier) mean there is no result type.
            switch (t.getType()) {
                case 3:
                case 293:
                    break;
                case 380:
                    result_type_1(t, type);
                    t = _retTree;
                    break;
                default:
                    throw getNoViableAltException(t);
            }
            if (t == null) {
                t = ASTNULL;
            }
            // An optional trailing identifier is matched and then ignored; nothing it holds is
            // recorded.
            switch (t.getType()) {
                case 3:
                    break;
                case 293:
                    identifier(t);
                    t = _retTree;
                    break;
                default:
                    throw getNoViableAltException(t);
            }
            t = root;
            t = t.getNextSibling();
            if (inputState.guessing() == 0) {
                try {
                    if (stmt != null && nameNode != null) {
                        String text = nameNode.getText();
                        RfProject.ElementContainer container = project.startGlobalMethod(new WrapperMethod(text, 378,
                                ((EAST) stmt).getMeta("args"), ((EAST) stmt).getMeta("result"), type, null, false, info,
                                endInfo, flags, block, ((EAST) nameNode).getReparseStack(), false));
                        // started is set just after the method scope opens, so finally calls
                        // endMethod even if registering the arguments throws.
                        started[0] = true;
                        ((EAST) stmt).transientScope = container == null ? null : container.def;
                        ((EAST) nameNode).transientResult = container == null ? null : container.element;
                        ((EAST) nameNode).transientScope = container == null ? null : container.def;
                        // The arguments are registered inside the open method scope, in
                        // declaration order, after the method itself.
                        for (Arg arg : args) {
                            RfProject.ElementContainer argContainer = project.startGlobalMethodArg(arg.name, arg.type);
                            ((EAST) arg.node).transientResult = argContainer == null ? null : argContainer.element;
                            ((EAST) arg.node).transientScope = argContainer == null ? null : argContainer.def;
                        }
                    }
                } catch (Exception e) {
                    userExceptionHandler(e);
                }
            }
        } catch (RecognitionException e) {
            if (inputState.guessing() != 0) {
                throw e;
            }
            reportError(e);
            if (t != null) {
                t = t.getNextSibling();
            }
        } finally {
            // runnable is null during guessing, so no scope is closed there.
            if (runnable != null) {
                runnable.run();
            }
        }
        _retTree = t;
    }

    public final ArrayList<Arg> parameter_list(AST ast) throws RecognitionException {
        AST t = ast;
        ArrayList<Arg> args = new ArrayList<>();
        try {
            AST root = t;
            match(t, 381);
            t = t.getFirstChild();
            while (true) {
                if (t == null) {
                    t = ASTNULL;
                }
                // Reads children of type 382 as parameters. The first other token ends the list,
                // and the walk continues after the parameter-list node, not inside it.
                if (t.getType() != 382) {
                    t = root;
                    t = t.getNextSibling();
                    break;
                }
                Arg arg = parameter(t);
                t = _retTree;
                if (inputState.guessing() == 0) {
                    try {
                        args.add(arg);
                    } catch (Exception e) {
                        userExceptionHandler(e);
                    }
                }
            }
        } catch (RecognitionException e) {
            if (inputState.guessing() != 0) {
                throw e;
            }
            reportError(e);
            if (t != null) {
                t = t.getNextSibling();
            }
        }
        _retTree = t;
        return args;
    }

    public final void result_type_1(AST ast, WrapperType type) throws RecognitionException {
        try {
            AST root = ast;
            match(ast, 380);
            ast = ast.getFirstChild();
            type_1(ast, type);
            ast = root;
            ast = ast.getNextSibling();
        } catch (RecognitionException e) {
            if (inputState.guessing() != 0) {
                throw e;
            }
            reportError(e);
            if (ast != null) {
                ast = ast.getNextSibling();
            }
        }
        _retTree = ast;
    }

    public final void method_type_statement(AST ast) throws RecognitionException {
        AST t = ast;
        Runnable runnable = null;
        WrapperType type = new WrapperType();
        // 16 by default, 8 when an encapsulation modifier precedes the name
        int flags = 16;
        CommentBlock block = null;
        LineInfo info = null;
        LineInfo endInfo = null;
        boolean[] started = new boolean[1];
        if (inputState.guessing() == 0) {
            // closes the method type scope once it has been opened
            runnable = new Runnable() {
                @Override
                public void run() {
                    if (started[0]) {
                        project.endMethodType();
                    }
                }
            };
        }
        try {
            AST root = t;
            AST stmt = t == ASTNULL ? null : t;
            match(t, 45);
            t = t.getFirstChild();
            if (t == null) {
                t = ASTNULL;
            }
            switch (t.getType()) {
                case 293:
                    break;
                case 361:
                    statement_encap(t);
                    t = _retTree;
                    if (inputState.guessing() == 0) {
                        try {
                            flags = 8;
                        } catch (Exception e) {
                            userExceptionHandler(e);
                        }
                    }
                    break;
                default:
                    throw getNoViableAltException(t);
            }
            AST nameNode = t == ASTNULL ? null : t;
            identifier(t);
            t = _retTree;
            if (inputState.guessing() == 0) {
                try {
                    if (stmt != null && nameNode != null) {
                        info = lineInfoOf(nameNode);
                        endInfo = lineInfoOf(parseLineInfo(((EAST) stmt).getMeta("endLineInfo")));
                        block = getCommentAtLine(info, 0, true, info, false);
                    }
                } catch (Exception e) {
                    userExceptionHandler(e);
                }
            }
            ArrayList<Arg> args = parameter_list(t);
            t = _retTree;
            if (t == null) {
                t = ASTNULL;
            }
            // Compared with a routine, a method type may be followed by an event expression. The
            // token types that can start an event also mean there is no result type.
            switch (t.getType()) {
                case 3:
                case 183:
                case 184:
                case 223:
                case 224:
                case 225:
                case 226:
                case 293:
                    break;
                case 380:
                    result_type_1(t, type);
                    t = _retTree;
                    break;
                default:
                    throw getNoViableAltException(t);
            }
            if (t == null) {
                t = ASTNULL;
            }
            // Besides a plain identifier, the event can be one of the expression forms that
            // event() dispatches on.
            switch (t.getType()) {
                case 3:
                    break;
                case 183:
                case 184:
                case 223:
                case 224:
                case 225:
                case 226:
                case 293:
                    event(t);
                    t = _retTree;
                    break;
                default:
                    throw getNoViableAltException(t);
            }
            t = root;
            t = t.getNextSibling();
            if (inputState.guessing() == 0) {
                try {
                    if (stmt != null && nameNode != null) {
                        String text = nameNode.getText();
                        // This differs from the global-routine path in two ways: the event text is
                        // taken from the statement's "event" metadata, and arguments are
                        // registered with startArg rather than startGlobalMethodArg.
                        RfProject.ElementContainer container = project.startMethodType(new WrapperMethod(text, 378,
                                ((EAST) stmt).getMeta("args"), ((EAST) stmt).getMeta("result"), type,
                                ((EAST) stmt).getMeta("event"), false, info, endInfo, flags, block,
                                ((EAST) nameNode).getReparseStack(), false));
                        started[0] = true;
                        ((EAST) stmt).transientScope = container == null ? null : container.def;
                        ((EAST) nameNode).transientResult = container == null ? null : container.element;
                        ((EAST) nameNode).transientScope = container == null ? null : container.def;
                        for (Arg arg : args) {
                            RfProject.ElementContainer argContainer = project.startArg(arg.name, arg.type);
                            ((EAST) arg.node).transientResult = argContainer == null ? null : argContainer.element;
                            ((EAST) arg.node).transientScope = argContainer == null ? null : argContainer.def;
                        }
                    }
                } catch (Exception e) {
                    userExceptionHandler(e);
                }
            }
        } catch (RecognitionException e) {
            if (inputState.guessing() != 0) {
                throw e;
            }
            reportError(e);
            if (t != null) {
                t = t.getNextSibling();
            }
        } finally {
            if (runnable != null) {
                runnable.run();
            }
        }
        _retTree = t;
    }

    public final void event(AST ast) throws RecognitionException {
        AST t = ast;
        try {
            if (t == null) {
                t = ASTNULL;
            }
            switch (t.getType()) {
                case 183:
                    user_defined_expression(t);
                    t = _retTree;
                    break;
                case 184:
                    as_computed_user_defined_expression(t);
                    t = _retTree;
                    break;
                case 223:
                case 224:
                case 225:
                    field_access_expr(t);
                    t = _retTree;
                    break;
                case 226:
                    port_access_expr(t);
                    t = _retTree;
                    break;
                case 293:
                    identifier(t);
                    t = _retTree;
                    break;
                default:
                    throw getNoViableAltException(t);
            }
        } catch (RecognitionException e) {
            if (inputState.guessing() != 0) {
                throw e;
            }
            reportError(e);
            if (t != null) {
                t = t.getNextSibling();
            }
        }
        _retTree = t;
    }

    public final void port_attribute_statement(AST ast) throws RecognitionException {
        AST t = ast;
        WrapperType type = new WrapperType();
        try {
            AST root = t;
            match(t, 20);
            t = t.getFirstChild();
            AST nameNode = t == ASTNULL ? null : t;
            identifier(t);
            t = _retTree;
            port_attr_type_1(t, type);
            t = _retTree;
            if (t == null) {
                t = ASTNULL;
            }
            // optional trailing token of any type
            if (t.getType() >= 4 && t.getType() <= 510) {
                if (t == null) {
                    throw new MismatchedTokenException();
                }
                t = t.getNextSibling();
            } else if (t.getType() != 3) {
                throw getNoViableAltException(t);
            }
            t = root;
            t = t.getNextSibling();
            if (inputState.guessing() == 0) {
                try {
                    if (nameNode != null) {
                        String text = nameNode.getText();
                        LineInfo info = lineInfoOf(nameNode);
                        LineInfo endInfo = info;
                        CommentBlock commentAtLine = getCommentAtLine(info, 0, true, info, false);
                        // This copies the base type name into def, so it is null-dependent: if
                        // type_1 left baseName null, the constructor throws and
                        // userExceptionHandler handles it. The attribute is registered with end
                        // line equal to start line and the default flags of 16.
                        type.def = new String(type.baseName);
                        project.startPortAttribute(new WrapperMethod(text, 371, null, type.baseName, type, null, false, info,
                                endInfo, 16, commentAtLine, ((EAST) nameNode).getReparseStack(), false));
                    }
                } catch (Exception e) {
                    userExceptionHandler(e);
                }
            }
        } catch (RecognitionException e) {
            if (inputState.guessing() != 0) {
                throw e;
            }
            reportError(e);
            if (t != null) {
                t = t.getNextSibling();
            }
        }
        _retTree = t;
    }

    public final void port_attr_type_1(AST ast, WrapperType type) throws RecognitionException {
        try {
            AST root = ast;
            match(ast, 340);
            ast = ast.getFirstChild();
            type_1(ast, type);
            ast = root;
            ast = ast.getNextSibling();
        } catch (RecognitionException e) {
            if (inputState.guessing() != 0) {
                throw e;
            }
            reportError(e);
            if (ast != null) {
                ast = ast.getNextSibling();
            }
        }
        _retTree = ast;
    }
}

package ro.evvono.pssdt.parser;
import antlr.RecognitionException;
import antlr.TreeParser;
import antlr.collections.AST;
import antlr.collections.impl.BitSet;

/**
 * Tree walker over the parser's AST: each rule method takes its start node in _t, matches a
 * subtree, and leaves the following sibling in _retTree so the caller continues from there.
 */
public class TypesWalker extends TreeParser implements TypesWalkerTokenTypes
{

    public final void covergroup_cross_binspec(AST _t) throws RecognitionException
    {
        // Null when the input is the ASTNULL sentinel; it is never read after this point in the
        // method.
        AST covergroup_cross_binspec_AST_in = (_t == ASTNULL) ? null : _t;
        // Stays null here, so the finally block never runs anything in this method.
        Runnable finalRunnable = null;

        try
        {      // for error handling
            // A null node becomes ASTNULL so getType() can be called safely, and a missing subtree
            // then fails in the switch with a recognition error instead of a NullPointerException.
            if (_t == null) _t = ASTNULL;
            AST tmp180_AST_in;
            // 11 = "bins", 46 = "ignore_bins", 47 = "illegal_bins", 103 = "with"
            switch (_t.getType())
            {
                case 11:
                {
                    {
                        tmp180_AST_in = _t;
                        // The bins subtree must have exactly this shape: two identifiers, the
                        // "with" token, then one expression; any other order raises a
                        // RecognitionException.
                        match(_t, 11);
                        _t = _t.getFirstChild();
                        identifier(_t);
                        _t = _retTree;
                        identifier(_t);
                        _t = _retTree;
                        // Here "with" is matched but not entered, so the expression after it is
                        // read as a sibling rather than as its child.
                        match(_t, 103);
                        _t = _t.getNextSibling();
                        expression(_t);
                        _t = _retTree;
                        // Restores the bins node saved before descending and steps to its sibling,
                        // so the caller resumes after the whole subtree however many children were
                        // consumed.
                        _t = tmp180_AST_in;
                        _t = _t.getNextSibling();
                    }
                    break;
                }
                // ignore_bins takes the same child layout as bins; only the root token differs.
                case 46:
                {
                    {
                        tmp180_AST_in = _t;
                        match(_t, 46);
                        _t = _t.getFirstChild();
                        identifier(_t);
                        _t = _retTree;
                        identifier(_t);
                        _t = _retTree;
                        match(_t, 103);
                        _t = _t.getNextSibling();
                        expression(_t);
                        _t = _retTree;
                        _t = tmp180_AST_in;
                        _t = _t.getNextSibling();
                    }
                    break;
                }
                // illegal_bins also has the bins layout; a change to one of these three branches
                // must be mirrored in the other two.
                case 47:
                {
                    {
                        tmp180_AST_in = _t;
                        match(_t, 47);
                        _t = _t.getFirstChild();
                        identifier(_t);
                        _t = _retTree;
                        identifier(_t);
                        _t = _retTree;
                        match(_t, 103);
                        _t = _t.getNextSibling();
                        expression(_t);
                        _t = _retTree;
                        _t = tmp180_AST_in;
                        _t = _t.getNextSibling();
                    }
                    break;
                }
                default:
                {
                    // Any root other than the three bins kinds, including ASTNULL for a null
                    // input, ends up here and goes through the error handling below.
                    throw getNoViableAltException(_t);
                }
            }
        }
        catch (RecognitionException ex)
        {
            // While guessing (guessing() > 0) errors are rethrown so the enclosing attempt can
            // back off; only in a committed walk is the error reported and the walk resumed at the
            // next sibling.
            if (inputState.guessing() == 0)
            {
                reportError(ex);
                // Resynchronizes by skipping the node that failed, so a caller's loop still moves
                // forward after a reported error instead of seeing the same node again.
                if (_t != null) _t = _t.getNextSibling();
            }
            else
            {
                throw ex;
            }
        }
        finally
        {
            // Execute the Runnable at the end of the parsing
            if (finalRunnable != null)
            {
                finalRunnable.run();
            }
        }
        // Passes the next node to the caller, and after a reported error that node is the one
        // following the failed node.
        _retTree = _t;
    }

    public final void compile_has_expr(AST _t) throws RecognitionException
    {
        AST compile_has_expr_AST_in = (_t == ASTNULL) ? null : _t;
        Runnable finalRunnable = null;

        try
        {      // for error handling
            // Unlike the other rules there is no null-to-ASTNULL step here, so a null _t goes
            // straight to match.
            AST tmp182_AST_in;
            tmp182_AST_in = _t;
            // The node must be COMPILE_HAS_EXPR and must have exactly one expression child.
            match(_t, COMPILE_HAS_EXPR);
            _t = _t.getFirstChild();
            expression(_t);
            _t = _retTree;
            // Returns to the saved root so the walk continues after the whole compile-has subtree,
            // whatever the expression consumed.
            _t = tmp182_AST_in;
            _t = _t.getNextSibling();
        }
        catch (RecognitionException ex)
        {
            if (inputState.guessing() == 0)
            {
                reportError(ex);
                if (_t != null) _t = _t.getNextSibling();
            }
            else
            {
                throw ex;
            }
        }
        finally
        {
            // Execute the Runnable at the end of the parsing
            if (finalRunnable != null)
            {
                finalRunnable.run();
            }
        }
        _retTree = _t;
    }

    public final void casting_type(AST _t) throws RecognitionException
    {
        AST casting_type_AST_in = (_t == ASTNULL) ? null : _t;
        Runnable finalRunnable = null;

        try
        {      // for error handling
            // Casting types use the plain data type shape, with no extra node around them.
            data_type(_t);
            _t = _retTree;
        }
        catch (RecognitionException ex)
        {
            if (inputState.guessing() == 0)
            {
                reportError(ex);
                if (_t != null) _t = _t.getNextSibling();
            }
            else
            {
                throw ex;
            }
        }
        finally
        {
            // Execute the Runnable at the end of the parsing
            if (finalRunnable != null)
            {
                finalRunnable.run();
            }
        }
        _retTree = _t;
    }

    public final void aggregate_literal(AST _t) throws RecognitionException
    {
        AST aggregate_literal_AST_in = (_t == ASTNULL) ? null : _t;
        Runnable finalRunnable = null;

        try
        {      // for error handling
            // Converts null to ASTNULL so the switch below can always read a type.
            if (_t == null) _t = ASTNULL;
            switch (_t.getType())
            {
                // Struct initializers hold zero or more struct literal items, so an empty
                // STRUCT_INIT is accepted.
                case STRUCT_INIT:
                {
                    {
                        AST struct_init_AST_in;
                        struct_init_AST_in = _t;
                        match(_t, STRUCT_INIT);
                        _t = _t.getFirstChild();
                        {
                            _loop509:
                            do
                            {
                                // Running out of children leaves _t null; turning it into ASTNULL
                                // ends the loop through the type check instead of a null
                                // dereference.
                                if (_t == null) _t = ASTNULL;
                                // 261 is the struct literal item node
                                if (_t.getType() == 261)
                                {
                                    struct_literal_item(_t);
                                    _t = _retTree;
                                }
                                else
                                {
                                    break _loop509;
                                }
                            }
                            while (true);
                        }
                        // Comes back to the STRUCT_INIT node and moves past it, so any unconsumed
                        // trailing children are skipped over silently.
                        _t = struct_init_AST_in;
                        _t = _t.getNextSibling();
                    }
                    break;
                }
                // Array initializers are a flat list of zero or more expressions.
                case ARRAY_INIT:
                {
                    {
                        AST tmp183_AST_in;
                        tmp183_AST_in = _t;
                        match(_t, ARRAY_INIT);
                        _t = _t.getFirstChild();
                        {
                            _loop512:
                            do
                            {
                                if (_t == null) _t = ASTNULL;
                                // Each loop iteration consumes one expression child; the loop
                                // stops at the first child whose type is not in _tokenSet_13,
                                // including the ASTNULL sentinel once the children run out.
                                if (_tokenSet_13.member(_t.getType()))
                                {
                                    expression(_t);
                                    _t = _retTree;
                                }
                                else
                                {
                                    break _loop512;
                                }
                            }
                            while (true);
                        }
                        _t = tmp183_AST_in;
                        _t = _t.getNextSibling();
                    }
                    break;
                }
                // Map initializers hold zero or more key and value expressions in pairs.
                case MAP_INIT:
                {
                    {
                        AST tmp184_AST_in;
                        tmp184_AST_in = _t;
                        match(_t, MAP_INIT);
                        _t = _t.getFirstChild();
                        {
                            _loop515:
                            do
                            {
                                if (_t == null) _t = ASTNULL;
                                // Entries come in key and value pairs, so each iteration consumes
                                // two expressions, and a missing value throws from the second
                                // expression call.
                                if (_tokenSet_13.member(_t.getType()))
                                {
                                    expression(_t);
                                    _t = _retTree;
                                    // The second call reuses _t as advanced by the first call,
                                    // which is why _retTree is read back in between the two calls.
                                    expression(_t);
                                    _t = _retTree;
                                }
                                else
                                {
                                    break _loop515;
                                }
                            }
                            while (true);
                        }
                        _t = tmp184_AST_in;
                        _t = _t.getNextSibling();
                    }
                    break;
                }
                // The empty initializer has no children, so the walk moves straight on to the next
                // sibling.
                case EMPTY_INIT:
                {
                    match(_t, EMPTY_INIT);
                    _t = _t.getNextSibling();
                    break;
                }
                default:
                {
                    // No other node type starts an aggregate literal.
                    throw getNoViableAltException(_t);
                }
            }
        }
        catch (RecognitionException ex)
        {
            if (inputState.guessing() == 0)
            {
                reportError(ex);
                if (_t != null) _t = _t.getNextSibling();
            }
            else
            {
                throw ex;
            }
        }
        finally
        {
            // Execute the Runnable at the end of the parsing
            if (finalRunnable != null)
            {
                finalRunnable.run();
            }
        }
        _retTree = _t;
    }

    public final void struct_literal_item(AST _t) throws RecognitionException
    {
        AST struct_literal_item_AST_in = (_t == ASTNULL) ? null : _t;
        Runnable finalRunnable = null;

        try
        {      // for error handling
            AST tmp186_AST_in;
            tmp186_AST_in = _t;
            // The root must be the struct literal item node, holding a field identifier followed
            // by its value expression.
            match(_t, 261);
            _t = _t.getFirstChild();
            identifier(_t);
            _t = _retTree;
            expression(_t);
            _t = _retTree;
            // Moves back to the item node so that _retTree ends up on the next item and the
            // caller's loop can keep going.
            _t = tmp186_AST_in;
            _t = _t.getNextSibling();
        }
        catch (RecognitionException ex)
        {
            if (inputState.guessing() == 0)
            {
                reportError(ex);
                if (_t != null) _t = _t.getNextSibling();
            }
            else
            {
                throw ex;
            }
        }
        finally
        {
            // Execute the Runnable at the end of the parsing
            if (finalRunnable != null)
            {
                finalRunnable.run();
            }
        }
        _retTree = _t;
    }

    public final void function_parameter_list(AST _t) throws RecognitionException
    {
        AST function_parameter_list_AST_in = (_t == ASTNULL) ? null : _t;
        Runnable finalRunnable = null;

        try
        {      // for error handling
            AST tmp187_AST_in;
            tmp187_AST_in = _t;
            // An empty FUNCTION_PARAMETER_LIST is valid; the loop below may run zero times.
            match(_t, FUNCTION_PARAMETER_LIST);
            _t = _t.getFirstChild();
            {
                _loop633:
                do
                {
                    if (_t == null) _t = ASTNULL;
                    // Arguments are positional expressions only; the first child whose type is not
                    // in the set ends the list.
                    if (_tokenSet_13.member(_t.getType()))
                    {
                        expression(_t);
                        _t = _retTree;
                    }
                    else
                    {
                        break _loop633;
                    }
                }
                while (true);
            }
            _t = tmp187_AST_in;
            _t = _t.getNextSibling();
        }
        catch (RecognitionException ex)
        {
            if (inputState.guessing() == 0)
            {
                reportError(ex);
                if (_t != null) _t = _t.getNextSibling();
            }
            else
            {
                throw ex;
            }
        }
        finally
        {
            // Execute the Runnable at the end of the parsing
            if (finalRunnable != null)
            {
                finalRunnable.run();
            }
        }
        _retTree = _t;
    }


    /**
     * Token names indexed by token type; the name at a given index matches the numeric case labels
     * used above, for example index 11 is "bins".
     */
    public static final String[] _tokenNames = {
            "<0>",
            "EOF",
            "<2>",
            "NULL_TREE_LOOKAHEAD",
            "\"abstract\"",
            "\"action\"",
            "\"activity\"",
            "\"as\"",
            "\"assert\"",
            "\"before\"",
            "\"bind\"",
            "\"bins\"",
            "\"bit\"",
            "\"body\"",
            "\"bool\"",
            "\"buffer\"",
            "\"chandle\"",
            "\"class\"",
            "\"compile\"",
            "\"component\"",
            "\"const\"",
            "\"constraint\"",
            "\"covergroup\"",
            "\"coverpoint\"",
            "\"cross\"",
            "\"declaration\"",
            "\"default\"",
            "\"disable\"",
            "\"dist\"",
            "\"do\"",
            "\"dynamic\"",
            "\"else\"",
            "\"enum\"",
            "\"exec\"",
            "\"export\"",
            "\"extend\"",
            "\"false\"",
            "\"file\"",
            "\"float32\"",
            "\"float64\"",
            "\"foreach\"",
            "\"function\"",
            "\"has\"",
            "\"header\"",
            "\"if\"",
            "\"iff\"",
            "\"ignore_bins\"",
            "\"illegal_bins\"",
            "\"import\"",
            "\"in\"",
            "\"init\"",
            "\"init_up\"",
            "\"init_down\"",
            "\"inout\"",
            "\"input\"",
            "\"instance\"",
            "\"int\"",
            "\"lock\"",
            "\"match\"",
            "\"memory\"",
            "\"null\"",
            "\"option\"",
            "\"output\"",
            "\"override\"",
            "\"package\"",
            "\"parallel\"",
            "\"pool\"",
            "\"post_activity\"",
            "\"post_solve\"",
            "\"pre_solve\"",
            "\"private\"",
            "\"protected\"",
            "\"public\"",
            "\"pure\"",
            "\"rand\"",
            "\"randomize\"",
            "\"ref\"",
            "\"repeat\"",
            "\"replicate\"",
            "\"resource\"",
            "\"run_end\"",
            "\"run_start\"",
            "\"schedule\"",
            "\"select\"",
            "\"sequence\"",
            "\"share\"",
            "\"solve\"",
            "\"soft\"",
            "\"state\"",
            "\"static\"",
            "\"stream\"",
            "\"string\"",
            "\"struct\"",
            "\"super\"",
            "\"symbol\"",
            "\"target\"",
            "\"true\"",
            "\"type\"",
            "\"type_option\"",
            "\"typedef\"",
            "\"unique\"",
            "\"void\"",
            "\"while\"",
            "\"with\"",
            "\"__DVT__STATIC__CONST__OVERRIDE__\"",
            "\"forall\"",
            "\"break\"",
            "\"continue\"",
            "\"return\"",
            "\"array\"",
            "\"list\"",
            "\"map\"",
            "\"set\"",
            "\"join_branch\"",
            "\"join_select\"",
            "\"join_none\"",
            "\"join_first\"",
            "MODEL",
            "CAST_EXPRESSION",
            "COMPILE_IF_PACKAGE",
            "COMPILE_IF_COMPONENT",
            "COMPILE_IF_ACTION",
            "COMPILE_IF_STRUCT",
            "COMPILE_IF_PROCEDURAL",
            "COMPILE_IF_CONSTRAINT",
            "COMPILE_IF_COVERGROUP",
            "COMPILE_IF_OVERRIDE",
            "COMPILE_ASSERT",
            "COMPILE_HAS_EXPR",
            "STRUCT_DECLARATION",
            "EMPTY_INIT",
            "ARRAY_INIT",
            "MAP_INIT",
            "STRUCT_INIT",
            "ATTR_GROUP",
            "ATTR_FIELD",
            "FLOW_REF_FIELD",
            "RESOURCE_REF_FIELD",
            "ACTION_HANDLE_DECLARATION",
            "ACTIVITY_DATA_FIELD",
            "CONST_FIELD_DECLARATION",
            "STATIC_CONST_FIELD_DECLARATION",
            "ACTIVITY_LABELED_STMT",
            "ACTIVITY_STMT_LABEL",
            "ACTIVITY_STMT_BLOCK",
            "ACTIVITY_WHILE_REPEAT",
            "ACTIVITY_REPEAT_WHILE",
            "ACTIVITY_REPEAT",
            "ACTIVITY_REPLICATE",
            "ACTIVITY_ACTION_TRAVERSAL",
            "ACTIVITY_SCHEDULING_CONSTRAINT",
            "ENUM_ITEM",
            "EXTEND_ACTION",
            "EXTEND_COMPONENT",
            "EXTEND_ENUM",
            "EXTEND_STRUCT",
            "CONSTRAINT_DIST",
            "CONSTRAINT_IMPLY",
            "CONSTRAINT_EXPRESSION",
            "EXEC_BLOCK",
            "EXEC_BLOCK_TARGET_CODE",
            "EXEC_BLOCK_TARGET_FILE",
            "EXEC_BODY_SUPER",
            "PROCEDURAL_ASSIGN",
            "PROCEDURAL_BLOCK",
            "PROCEDURAL_DATA_DECLARATION",
            "PROCEDURAL_WHILE_REPEAT",
            "PROCEDURAL_REPEAT",
            "PROCEDURAL_REPEAT_WHILE",
            "PROCEDURAL_FUNCTION_CALL",
            "IMPORT_PACKAGE",
            "IMPORT_CLASS_DECLARATION",
            "IMPORT_FUNCTION",
            "TARGET_TEMPLATE_FUNCTION",
            "FUNCTION_DECLARATION_PROTOTYPE",
            "FUNCTION_DECLARATION",
            "FUNCTION_SIGNATURE",
            "FUNCTION_PARAMETER_LIST_PROTOTYPE",
            "FUNCTION_PARAMETER_PROTOTYPE",
            "FUNCTION_PROTOTYPE_REF_PATH",
            "FUNCTION_PARAMETER_LIST",
            "SYMBOL_CALL",
            "DATA_DECLARATION",
            "DATA_TYPE",
            "DATA_INSTANTIATION",
            "COMPONENT_DATA_DECLARATION",
            "COVERGROUP_TYPE_INSTANTIATION",
            "INLINE_COVERGROUP",
            "COVERGROUP_BODY_ITEMS",
            "COVERGROUP_PORTMAP_LIST_1",
            "COVERGROUP_PORTMAP_LIST_2",
            "SR",
            "UNARY_PLUS",
            "UNARY_MINUS",
            "UNARY_LNOT",
            "UNARY_BNOT",
            "UNARY_BAND",
            "UNARY_BOR",
            "UNARY_BXOR",
            "COMPONENT_PATH",
            "HIERARCHICAL_ID",
            "TYPE_IDENTIFIER",
            "TRIPLE_DOUBLE_QUOTED_STRING_END",
            "FUNCTION_SYMBOL_ID",
            "STATIC_REF_PATH",
            "SELECT_BIT_SLICE",
            "SELECT_LIST_ITEM",
            "NUMBER_1",
            "NUMBER_2",
            "NUMBER_3",
            "RANGE_LIST",
            "RANGE_EXPR",
            "RANGE_LEXPR",
            "RANGE_REXPR",
            "PARAMETER_LIST",
            "PARAMETER_VALUES",
            "STATIC_CONST_OVERRIDE_ERROR",
            "INVALID_CHARS",
            "PREPROCESSOR",
            "DEFINE_WS",
            "KEYWORD",
            "INVALID_CHAR",
            "VALID_CHAR",
            "WS",
            "SL_COMMENT",
            "ML_COMMENT",
            ",",
            ";",
            "::*",
            "::",
            "(",
            ")",
            "[",
            "]",
            "{",
            "}",
            "=",
            ":=",
            ":/",
            "<<",
            "+",
            "-",
            "&",
            "|",
            "^",
            "~",
            "!",
            "&&",
            "||",
            ":",
            "?",
            "<",
            ">",
            ">",
            "<=",
            ">=",
            "*",
            "/",
            "%",
            "==",
            "!=",
            ".",
            "..",
            "..",
            "**",
            "+=",
            "-=",
            "*=",
            "/=",
            "%=",
            "&=",
            "|=",
            "^=",
            "<<=",
            ">>=",
            "->",
            "ID",
            "ESCAPED_ID",
            "WS_OR_COMMENT",
            "NUMBER_FORMAT",
            "QUOTED_STRING",
            "DOUBLE_QUOTED_STRING",
            "TRIPLE_DOUBLE_QUOTED_STRING",
            "NEWLINE",
            "STRING_NEWLINE",
            "STRING_WS",
            "NUMBER_BASE",
            "UNSIGNED_NUMBER",
            "DECIMAL_DIGIT",
            "NUMBER_FORMAT_DIGIT",
            "DEFINE_ID",
            "C_DEFINE_DEFINITION",
            "C_IFDEF",
            "C_IFNDEF",
            "C_ELSE_DEF",
            "C_ENDIF_DEF",
            "C_INCLUDE"
    };

    /**
     * Each token set is a bit mask over token types, 64 types per long element, and BitSet.member
     * tests the bit for a given type.
     */
    private static final long[] mk_tokenSet_0()
    {
        // Changing the token type numbering means these masks have to be rebuilt, because their
        // bits are tied to the numbers.
        long[] data = {-9223372036848484288L, -9079256847705178112L, 864691143491726272L, 0L, 0L, 0L};
        return data;
    }

    public static final BitSet _tokenSet_0 = new BitSet(mk_tokenSet_0());

    private static final long[] mk_tokenSet_1()
    {
        long[] data = {6291456L, -8935141626343325696L, 864902249720062144L, 0L, 0L, 0L};
        return data;
    }

    public static final BitSet _tokenSet_1 = new BitSet(mk_tokenSet_1());

    private static final long[] mk_tokenSet_2()
    {
        long[] data = {-9223372015375219680L, -9115285611438145531L, 144392280290111554L, 0L, 0L, 0L};
        return data;
    }

    public static final BitSet _tokenSet_2 = new BitSet(mk_tokenSet_2());

    private static final long[] mk_tokenSet_3()
    {
        long[] data = {7890095474483200L, 527765581529144L, 0L, 0L, 3145728L, 0L, 0L, 0L, 0L, 0L};
        return data;
    }

    public static final BitSet _tokenSet_3 = new BitSet(mk_tokenSet_3());

    private static final long[] mk_tokenSet_4()
    {
        long[] data = {21479555104L, -9187343205476073471L, 277077181870082L, 0L, 0L, 0L};
        return data;
    }

    public static final BitSet _tokenSet_4 = new BitSet(mk_tokenSet_4());

    private static final long[] mk_tokenSet_5()
    {
        long[] data = {7890095474483200L, 527766118400056L, 0L, 0L, 3145728L, 0L, 0L, 0L, 0L, 0L};
        return data;
    }

    public static final BitSet _tokenSet_5 = new BitSet(mk_tokenSet_5());

    private static final long[] mk_tokenSet_6()
    {
        long[] data = {288249067849383936L, 576491538629003264L, 4380866641920L, 0L, 0L, 0L};
        return data;
    }

    public static final BitSet _tokenSet_6 = new BitSet(mk_tokenSet_6());

    private static final long[] mk_tokenSet_7()
    {
        long[] data = {288249068388353024L, 538705922L, 9007199263083520L, 0L, 0L, 0L};
        return data;
    }

    public static final BitSet _tokenSet_7 = new BitSet(mk_tokenSet_7());

    private static final long[] mk_tokenSet_8()
    {
        long[] data = {7890095474483200L, 527766118400056L, 0L, 256L, 3145728L, 0L, 0L, 0L, 0L, 0L};
        return data;
    }

    public static final BitSet _tokenSet_8 = new BitSet(mk_tokenSet_8());

    private static final long[] mk_tokenSet_9()
    {
        long[] data = {288249068388353024L, 538705922L, 9007199263083520L, 1374389534720L, 0L, 0L, 0L, 0L};
        return data;
    }

    public static final BitSet _tokenSet_9 = new BitSet(mk_tokenSet_9());

    private static final long[] mk_tokenSet_10()
    {
        long[] data = {18691898999296L, 2267751120896L, 1879048192L, 0L, 0L, 0L};
        return data;
    }

    public static final BitSet _tokenSet_10 = new BitSet(mk_tokenSet_10());

    private static final long[] mk_tokenSet_11()
    {
        long[] data = {-5431630229021381016L, -1170375017421141953L, -8169248249081757697L, -1179959595041573505L, 104253215L, 0L, 0L, 0L, 0L, 0L};
        return data;
    }

    public static final BitSet _tokenSet_11 = new BitSet(mk_tokenSet_11());

    private static final long[] mk_tokenSet_12()
    {
        long[] data = {-5431630229021381016L, -1170375017421141953L, -8169248249081757697L, -1179959595041581697L, 104253215L, 0L, 0L, 0L, 0L, 0L};
        return data;
    }

    public static final BitSet _tokenSet_12 = new BitSet(mk_tokenSet_12());

    private static final long[] mk_tokenSet_13()
    {
        // Bit set of the token types that may begin an expression; the initializer and argument
        // loops use it to decide whether another expression follows.
        long[] data = {1161374618754228224L, 18542168922849336L, -9223372036854775747L, -1324199027935046273L, 103809311L, 0L, 0L, 0L, 0L, 0L};
        return data;
    }

    public static final BitSet _tokenSet_13 = new BitSet(mk_tokenSet_13());

    private static final long[] mk_tokenSet_14()
    {
        long[] data = {2305843009238859776L, 2305843026393563136L, 0L, 0L, 0L};
        return data;
    }

    public static final BitSet _tokenSet_14 = new BitSet(mk_tokenSet_14());

    private static final long[] mk_tokenSet_15()
    {
        long[] data = {2306054115446228992L, 17179869184L, 0L, 0L, 0L};
        return data;
    }

    public static final BitSet _tokenSet_15 = new BitSet(mk_tokenSet_15());

    private static final long[] mk_tokenSet_16()
    {
        long[] data = {-5431630229021381016L, -1170375017421141953L, -8169248249081757697L, -1179959457602603009L, 104253215L, 0L, 0L, 0L, 0L, 0L};
        return data;
    }

    public static final BitSet _tokenSet_16 = new BitSet(mk_tokenSet_16());

    private static final long[] mk_tokenSet_17()
    {
        long[] data = {1161374618754228224L, 18542168922849336L, -9187343239835811779L, -1324199027935046273L, 103809311L, 0L, 0L, 0L, 0L, 0L};
        return data;
    }

    public static final BitSet _tokenSet_17 = new BitSet(mk_tokenSet_17());

    private static final long[] mk_tokenSet_18()
    {
        long[] data = {18691898999296L, 2267742732288L, 1879048192L, 0L, 0L, 0L};
        return data;
    }

    public static final BitSet _tokenSet_18 = new BitSet(mk_tokenSet_18());

    private static final long[] mk_tokenSet_19()
    {
        long[] data = {21479555104L, -9187342105964445695L, 277077181870082L, 0L, 0L, 0L};
        return data;
    }

    public static final BitSet _tokenSet_19 = new BitSet(mk_tokenSet_19());

}

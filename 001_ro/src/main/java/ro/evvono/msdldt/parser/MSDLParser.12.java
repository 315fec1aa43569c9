package ro.evvono.msdldt.parser;
import antlr.LLkParser;
import antlr.collections.impl.BitSet;

/**
 * Token sets for this parser are stored as bitsets in the static fields below: bit b of word w
 * marks token type w*64+b as a member. A set is built once, when the class loads, and every
 * instance shares it.
 */
public class MSDLParser extends LLkParser       implements MSDLParserTokenTypes
 {

    /**
     * Word 0 covers token types 0 to 63, word 1 covers 64 to 127 and word 2 covers 128 to 191. A
     * negative word only means its bit 63 is set, so type 63 is a member. Array slots never
     * assigned stay 0 and add no members.
     */
    private static final long[] mk_argumentFollowSet() {
	long[] data = new long[12];
	// Each field is paired with its mk_ method by name. Renaming or reordering one mk_ method
	// requires the matching field's initializer to change with it, or the field will be built from
	// another set's words.
	data[0] = -307370691748167712L;
	data[1] = -449L;
	data[2] = 234881023L;
	return data;
}
    public static final BitSet argumentFollowSet = new BitSet(mk_argumentFollowSet());
    private static final long[] mk_blockFollowSet() {
	long[] data = new long[4];
	// Only word 1 is assigned here, so every member of this set lies in token types 64 to 127.
	data[1]=1125899906842752L;
	return data;
}
    public static final BitSet blockFollowSet = new BitSet(mk_blockFollowSet());
    private static final long[] mk_operatorStart() {
	// The array length only sets the bitset's capacity. Words past index 2 stay zero, so a length
	// of 4 or 6 does not change membership.
	long[] data = new long[6];
	data[0]=549755813888L;
	data[1]=128L;
	data[2]=2L;
	return data;
}
    public static final BitSet operatorStart = new BitSet(mk_operatorStart());
    private static final long[] mk_literalStart() {
	long[] data = new long[6];
	// Each word must be rewritten as a whole. Adding token type t means OR-ing 1L << (t % 64) into
	// data[t / 64]. If t / 64 is beyond the array's last index, the array must be made longer
	// first.
	data[0]=-6224542997852415152L;
	data[1]=327L;
	data[2]=69633L;
	return data;
}
    public static final BitSet literalStart = new BitSet(mk_literalStart());
    private static final long[] mk_enumRecoverySet() {
	long[] data = new long[4];
	data[1]=18577348462903296L;
	return data;
}
    public static final BitSet enumRecoverySet = new BitSet(mk_enumRecoverySet());
    private static final long[] mk_assignmentFollowSet() {
	long[] data = new long[6];
	data[1]=23080948090276992L;
	data[2]=57346L;
	return data;
}
    public static final BitSet assignmentFollowSet = new BitSet(mk_assignmentFollowSet());
    private static final long[] mk_chainRecoveryTokens() {
	long[] data = new long[6];
	data[0]=550292684800L;
	data[1]=149181737656647816L;
	data[2]=2L;
	return data;
}
    public static final BitSet chainRecoveryTokens = new BitSet(mk_chainRecoveryTokens());
    private static final long[] mk_bracketStartA() {
	long[] data = new long[6];
	data[0]=-6224542997852415150L;
	data[1]=967L;
	data[2]=69633L;
	return data;
}
    public static final BitSet bracketStartA = new BitSet(mk_bracketStartA());
    private static final long[] mk_indexStartB() {
	long[] data = new long[6];
	data[0]=-6225705199905765040L;
	data[1]=7L;
	data[2]=65536L;
	return data;
}
    public static final BitSet indexStartB = new BitSet(mk_indexStartB());
    private static final long[] mk_classBodySet() {
	long[] data = new long[6];
	data[0]=-6225705200039982768L;
	data[1]=7L;
	data[2]=69634L;
	return data;
}
    public static final BitSet classBodySet = new BitSet(mk_classBodySet());
    private static final long[] mk_methodBodySet() {
	long[] data = new long[6];
	data[0]=-6225704100528354992L;
	data[1]=7L;
	data[2]=65536L;
	return data;
}
    public static final BitSet methodBodySet = new BitSet(mk_methodBodySet());
    private static final long[] mk_callFollowSet() {
	long[] data = new long[6];
	data[0]=-5072783283114178224L;
	data[1]=875950127523564551L;
	data[2]=16863235L;
	return data;
}
    public static final BitSet callFollowSet = new BitSet(mk_callFollowSet());
    private static final long[] mk_memberStartSet() {
	long[] data = new long[6];
	data[0]=-6225704100394137264L;
	data[1]=7L;
	data[2]=69632L;
	return data;
}
    public static final BitSet memberStartSet = new BitSet(mk_memberStartSet());
    private static final long[] mk_callStartG() {
	long[] data = new long[6];
	data[0]=-5072783282577307312L;
	data[1]=875950127523564687L;
	data[2]=16863235L;
	return data;
}
    public static final BitSet callStartG = new BitSet(mk_callStartG());
    private static final long[] mk_followSetH() {
	long[] data = new long[6];
	// Words 0 and 1 repeat classBodySet, and word 2 differs (65537 here, 69634 there). These are
	// still separate objects, so a change to one set never carries over to the other.
	data[0]=-6225705200039982768L;
	data[1]=7L;
	data[2]=65537L;
	return data;
}
    public static final BitSet followSetH = new BitSet(mk_followSetH());
    private static final long[] mk_expressionSet() {
	long[] data = new long[6];
	data[0]=-6225705200039982768L;
	data[1]=7L;
	data[2]=65538L;
	return data;
}
    public static final BitSet expressionSet = new BitSet(mk_expressionSet());
    private static final long[] mk_followSetJ() {
	long[] data = new long[6];
	data[0]=-6225704100394120752L;
	data[1]=7L;
	data[2]=69632L;
	return data;
}
    public static final BitSet followSetJ = new BitSet(mk_followSetJ());
    private static final long[] mk_atomStartSet() {
	long[] data = new long[6];
	// This set matches followSetH in words 0 and 1, and its word 2 is 69632 instead of 65537.
	data[0]=-6225705200039982768L;
	data[1]=7L;
	data[2]=69632L;
	return data;
}
    public static final BitSet atomStartSet = new BitSet(mk_atomStartSet());
    private static final long[] mk_castFollowL() {
	long[] data = new long[6];
	data[0]=-6225705199503111856L;
	data[1]=12384898975269007L;
	data[2]=69634L;
	return data;
}
    public static final BitSet castFollowL = new BitSet(mk_castFollowL());
    private static final long[] mk_blockRecoverSet() {
	long[] data = new long[6];
	data[0]=4398180728864L;
	data[1]=897905175706995848L;
	data[2]=65534L;
	return data;
}
    public static final BitSet blockRecoverSet = new BitSet(mk_blockRecoverSet());
    private static final long[] mk_followSetN() {
	long[] data = new long[6];
	data[0]=-6225668914939918000L;
	data[1]=327L;
	data[2]=69632L;
	return data;
}
    public static final BitSet followSetN = new BitSet(mk_followSetN());
    private static final long[] mk_dataTypeFollowSet() {
	long[] data = new long[6];
	data[0]=-5072783282577307312L;
	data[1]=877076027430407311L;
	data[2]=16863235L;
	return data;
}
    public static final BitSet dataTypeFollowSet = new BitSet(mk_dataTypeFollowSet());
    private static final long[] mk_followSetP() {
	long[] data = new long[4];
	// 136 is 128 + 8, bits 7 and 3 of word 1. That makes token types 71 and 67 the only members.
	data[1]=136L;
	return data;
}
    public static final BitSet followSetP = new BitSet(mk_followSetP());
    private static final long[] mk_callSet() {
	long[] data = new long[4];
	data[0]=536870912L;
	data[1]=149181737656647816L;
	return data;
}
    public static final BitSet callSet = new BitSet(mk_callSet());
    private static final long[] mk_recoverySet() {
	long[] data = new long[6];
	// Word 1 here keeps bit 7 (128) from followSetP and adds one high bit. Word 2 adds bit 1,
	// which is token type 129.
	data[1]=4503599627370624L;
	data[2]=2L;
	return data;
}
    public static final BitSet recoverySet = new BitSet(mk_recoverySet());
    private static final long[] mk_followSetS() {
	// One bit is set, 4503599627370496 = 2^52 in word 1, so the set holds only token type 116.
	long[] data = new long[4];
	data[1]=4503599627370496L;
	return data;
}
    public static final BitSet followSetS = new BitSet(mk_followSetS());
    private static final long[] mk_followSetTRule() {
	long[] data = new long[4];
	data[1]=5066549580791808L;
	return data;
}
    public static final BitSet followSetTRule = new BitSet(mk_followSetTRule());
    private static final long[] mk_argListU() {
	long[] data = new long[6];
	data[0]=4398180728864L;
	data[1]=887772076545412224L;
	data[2]=61438L;
	return data;
}
    public static final BitSet argListU = new BitSet(mk_argListU());
    private static final long[] mk_assignmentSet() {
	long[] data = new long[4];
	// One bit is set, 2^54 in word 1, so the set holds only token type 118.
	data[1]=18014398509481984L;
	return data;
}
    public static final BitSet assignmentSet = new BitSet(mk_assignmentSet());
    private static final long[] mk_indexListW() {
	long[] data = new long[6];
	data[0]=-5072783283114178224L;
	data[1]=875950127523564551L;
	data[2]=16846851L;
	return data;
}
    public static final BitSet indexListW = new BitSet(mk_indexListW());
    private static final long[] mk_primaryStartSet() {
	long[] data = new long[6];
	data[0]=-6225705200039966384L;
	data[1]=7L;
	data[2]=65536L;
	return data;
}
    public static final BitSet primaryStartSet = new BitSet(mk_primaryStartSet());
    private static final long[] mk_postfixFollowSet() {
	long[] data = new long[6];
	data[0]=-6225705200039982640L;
	data[1]=7L;
	data[2]=65536L;
	return data;
}
    public static final BitSet postfixFollowSet = new BitSet(mk_postfixFollowSet());
    private static final long[] mk_literalStartSet() {
	long[] data = new long[6];
	data[0]=-6225705199503111856L;
	data[1]=11258999068426383L;
	data[2]=69634L;
	return data;
}
    public static final BitSet literalStartSet = new BitSet(mk_literalStartSet());
    private static final long[] mk_blockRecoverySet() {
	long[] data = new long[6];
	data[0]=536870912L;
	data[1]=128L;
	data[2]=2L;
	return data;
}
    public static final BitSet blockRecoverySet = new BitSet(mk_blockRecoverySet());
    private static final long[] mk_argumentSet() {
	long[] data = new long[6];
	data[0]=-5072783283114178224L;
	data[1]=875950127523564551L;
	data[2]=16846849L;
	return data;
}
    public static final BitSet argumentSet = new BitSet(mk_argumentSet());
    private static final long[] mk_argumentEndSet() {
	long[] data = new long[6];
	data[0]=-5072778884396578448L;
	data[1]=881016677104356359L;
	data[2]=16891901L;
	return data;
}
    public static final BitSet argumentEndSet = new BitSet(mk_argumentEndSet());
    private static final long[] mk_followSetAd() {
	long[] data = new long[6];
	data[0]=-6224542997852398638L;
	data[1]=839L;
	data[2]=69633L;
	return data;
}
    public static final BitSet followSetAd = new BitSet(mk_followSetAd());
    private static final long[] mk_followSetAe() {
	long[] data = new long[6];
	data[0]=-6224542997852390446L;
	data[1]=967L;
	data[2]=69635L;
	return data;
}
    public static final BitSet followSetAe = new BitSet(mk_followSetAe());
    private static final long[] mk_bindingRecoverySet() {
	long[] data = new long[4];
	// 8192 is 2^13, so word 0 adds token type 13. Word 1 adds type 71 (bit 7, value 128).
	data[0]=8192L;
	data[1]=128L;
	return data;
}
    public static final BitSet bindingRecoverySet = new BitSet(mk_bindingRecoverySet());
    private static final long[] mk_assignFollowSet() {
	long[] data = new long[6];
	data[0]=-6224542997852390446L;
	data[1]=839L;
	data[2]=69633L;
	return data;
}
    public static final BitSet assignFollowSet = new BitSet(mk_assignFollowSet());
    private static final long[] mk_declarationRecoverySet() {
	long[] data = new long[6];
	data[0]=-5072783283114178224L;
	data[1]=875950127523564551L;
	data[2]=16863233L;
	return data;
}
    public static final BitSet declarationRecoverySet = new BitSet(mk_declarationRecoverySet());
    private static final long[] mk_callArgSet() {
	long[] data = new long[6];
	data[0]=-6225705199503111856L;
	data[1]=11258999068426383L;
	data[2]=69632L;
	return data;
}
    public static final BitSet callArgSet = new BitSet(mk_callArgSet());
    private static final long[] mk_invocationArgSet() {
	long[] data = new long[6];
	data[0]=-6225670015667877424L;
	data[1]=71L;
	data[2]=69632L;
	return data;
}
    public static final BitSet invocationArgSet = new BitSet(mk_invocationArgSet());
    private static final long[] mk_castSet() {
	long[] data = new long[6];
	data[0]=4398180728864L;
	data[1]=888897976452254856L;
	data[2]=61438L;
	return data;
}
    public static final BitSet castSet = new BitSet(mk_castSet());
    private static final long[] mk_rangeSet() {
	long[] data = new long[6];
	data[0]=-6225705199503111856L;
	data[1]=12384898975269007L;
	data[2]=69632L;
	return data;
}
    public static final BitSet rangeSet = new BitSet(mk_rangeSet());
    private static final long[] mk_arrowSet() {
	long[] data = new long[6];
	data[1]=23080948090276992L;
	data[2]=57350L;
	return data;
}
    public static final BitSet arrowSet = new BitSet(mk_arrowSet());
    private static final long[] mk_lambdaSet() {
	long[] data = new long[6];
	data[0]=4398046511104L;
	data[1]=23080948090276992L;
	data[2]=57350L;
	return data;
}
    public static final BitSet lambdaSet = new BitSet(mk_lambdaSet());
    private static final long[] mk_dotSet() {
	long[] data = new long[6];
	data[0]=4398046511136L;
	data[1]=23080948090276992L;
	data[2]=57350L;
	return data;
}
    public static final BitSet dotSet = new BitSet(mk_dotSet());
    private static final long[] mk_selectorSet() {
	long[] data = new long[6];
	// Word 0 sets only 2^27, which is token type 27. Word 2's value 120 is bits 3 to 6, which are
	// token types 131 to 134.
	data[0]=134217728L;
	data[2]=120L;
	return data;
}
    public static final BitSet selectorSet = new BitSet(mk_selectorSet());
    private static final long[] mk_pairSet() {
	long[] data = new long[6];
	data[0]=-6225700801859253904L;
	data[1]=23080948090276999L;
	data[2]=126078L;
	return data;
}
    public static final BitSet pairSet = new BitSet(mk_pairSet());
    private static final long[] mk_pathSet() {
	long[] data = new long[6];
	data[0]=-5071616682343212046L;
	data[1]=900156975520681935L;
	data[2]=16908287L;
	return data;
}
    public static final BitSet pathSet = new BitSet(mk_pathSet());
    private static final long[] mk_atomSet() {
	long[] data = new long[6];
	data[0]=4398180728864L;
	data[1]=23080948090276992L;
	data[2]=60542L;
	return data;
}
    public static final BitSet atomSet = new BitSet(mk_atomSet());
    private static final long[] mk_closeAt() {
	long[] data = new long[6];
	data[0]=4398046511136L;
	data[1]=23080948090276992L;
	data[2]=60422L;
	return data;
}
    public static final BitSet closeAt = new BitSet(mk_closeAt());
    private static final long[] mk_attributeSet() {
	long[] data = new long[6];
	data[0]=-5072778884396578448L;
	data[1]=875950127523564551L;
	data[2]=16891901L;
	return data;
}
    public static final BitSet attributeSet = new BitSet(mk_attributeSet());
    private static final long[] mk_primaryLoopTokens() {
	long[] data = new long[6];
	data[0]=-5072778884396578448L;
	data[1]=894527475986467847L;
	data[2]=16891901L;
	return data;
}
    public static final BitSet primaryLoopTokens = new BitSet(mk_primaryLoopTokens());
    private static final long[] mk_endSet() {
	long[] data = new long[6];
	// 8192 in word 2 is bit 13, so this set holds only token type 141.
	data[2]=8192L;
	return data;
}
    public static final BitSet endSet = new BitSet(mk_endSet());
    private static final long[] mk_dottedNameTokens() {
	long[] data = new long[6];
	data[0]=4398180728864L;
	data[1]=887772076545412224L;
	data[2]=60542L;
	return data;
}
    public static final BitSet dottedNameTokens = new BitSet(mk_dottedNameTokens());
    private static final long[] mk_nameListTokens() {
	long[] data = new long[6];
	data[0]=-5072783420553131696L;
	data[1]=11258999068429319L;
	data[2]=16846848L;
	return data;
}
    public static final BitSet nameListTokens = new BitSet(mk_nameListTokens());
    private static final long[] mk_expressionListTokens() {
	long[] data = new long[6];
	data[0]=-6225700801322382992L;
	data[1]=899031075613838471L;
	data[2]=131070L;
	return data;
}
    public static final BitSet expressionListTokens = new BitSet(mk_expressionListTokens());
    private static final long[] mk_callRecoverySet() {
	long[] data = new long[6];
	data[0]=4398180728864L;
	data[1]=888897976452254856L;
	data[2]=65534L;
	return data;
}
    public static final BitSet callRecoverySet = new BitSet(mk_callRecoverySet());
    private static final long[] mk_labelStartSet() {
	long[] data = new long[6];
	data[0]=4398180728864L;
	data[1]=900156975520681096L;
	data[2]=65534L;
	return data;
}
    public static final BitSet labelStartSet = new BitSet(mk_labelStartSet());
    private static final long[] mk_hierarchyRecoverySet() {
	long[] data = new long[6];
	// Word 2's value 2 is bit 1, so this set holds only token type 129.
	data[2]=2L;
	return data;
}
    public static final BitSet hierarchyRecoverySet = new BitSet(mk_hierarchyRecoverySet());
    
	}

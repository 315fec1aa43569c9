package ro.evvono.dvt.model.reflection.assertion;

import java.util.ArrayList;
import java.util.List;

import ro.evvono.dvt.utils.DVTStringUtil;

/**
 * Each qualifier is one bit of a long mask taken from its ordinal, so there can be at most 64
 * constants; reordering them changes every stored mask.
 */
public enum AssertTMStateQualifier {
    /**
     * Marks states that should be ignored; left out when serializing qualifiers
     */
    STATE_IGNORE,
    STATE_FINAL,
    STATE_SUCCESS,
    STATE_FAILURE,
    STATE_NOT,
    STATE_BINARY_START,
    STATE_BINARY_LH,
    STATE_BINARY_RH,
    STATE_DELAY_RANGE,
    STATE_IMPL_LH,
    STATE_SILENT_FAIL,

    // Abbreviation states
    // previous state of an abbrev delay operator
    STATE_ABBREV_PREV,
    // start state of the abbrev repetition
    STATE_ABBREV_START,
    // end state of abbrev repetition
    STATE_ABBREV_END,
    // end of repetition in which the sequence/property failed
    STATE_ABBREV_FAIL,
    // spawn new concurrent sequence start
    STATE_PROP_SEQ_START,
    // end of the concurrent sequence/pproeprty evaluation
    STATE_PROP_SEQ_END,

    // cycle with abbreviation
    STATE_ABBREV_DELAY;

    private AssertTMStateQualifier() {
    }


    public long value() {
        return 1L << this.ordinal();
    }


    /**
     * Precomputed masks; these must follow the enum order because value() is built from the
     * ordinal.
     */
    public interface AssertQualifierCache {
        long FINAL_QUALIFIER = STATE_FINAL.value();
        long SUCCESS_QUALIFIER = STATE_SUCCESS.value();
        long FAILURE_QUALIFIER = STATE_FAILURE.value();
        long NOT_QUALIFIER = STATE_NOT.value();
        long BINARY_START = STATE_BINARY_START.value();
        long BINARY_LH = STATE_BINARY_LH.value();
        long BINARY_RH = STATE_BINARY_RH.value();
        long DELAY_RANGE = STATE_DELAY_RANGE.value();
        long IMPL_LH = STATE_IMPL_LH.value();
        long SILENT_FAIL = STATE_SILENT_FAIL.value();
        long ABBREV_PREV = STATE_ABBREV_PREV.value();
        long ABBREV_START = STATE_ABBREV_START.value();
        long ABBREV_END = STATE_ABBREV_END.value();
        long ABBREV_FAIL = STATE_ABBREV_FAIL.value();
        long PROP_SEQ_START = STATE_PROP_SEQ_START.value();
        long PROP_SEQ_END = STATE_PROP_SEQ_END.value();
        long IGNORE_QUALIFER = STATE_IGNORE.value();
        long ABBREV_DELAY = STATE_ABBREV_DELAY.value();

    }

    /**
     * Zero gives the empty string; STATE_IGNORE is never written, and the remaining set bits are
     * joined with "|" in declaration order.
     */
    public static String serializeQualifier(long qualifier) {
        if (qualifier == 0)
            return "";
        List<Object> qualifiers = new ArrayList<Object>();
        for (AssertTMStateQualifier q : AssertTMStateQualifier.values()) {
            if (((qualifier & q.value()) != 0L) && q.value() != AssertQualifierCache.IGNORE_QUALIFER)
                qualifiers.add(q);
        }
        return DVTStringUtil.joinIterable(qualifiers, "|");
    }

}

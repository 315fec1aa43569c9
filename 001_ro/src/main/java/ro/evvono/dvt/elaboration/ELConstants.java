package ro.evvono.dvt.elaboration;

import java.util.Arrays;

import ro.evvono.dvt.model.reflection.DummyDesignElement;
import ro.evvono.dvt.model.reflection.DummyInstance;
import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.ErrorDesignElement;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperatorQualifier;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperator;

/**
 * Constant definitions for elaboration engine
 *
 */
public interface ELConstants {
    /**
     * The names for the virtual root elements.
     */
    String rootScopeName = "$root";

    /**
     * Areas of elaboration in which an evaluation exception can arise.
     */
    static enum EvalExceptionZone {
        CONFIG_PARAM, DEFPARAM_ASSIGN, INSTANCE_PARAM, DEFAULT_VALUE_PARAM, GENERATE_BLOCK, PORT_CONNECTION, PARAM_OVERRIDE, RANGE, WIDTH_CHECKING, TYPE_MATCHING, BIND
    }

    /**
     * The qualifiers of a generic value expression.
     */
    static final HidOperatorQualifier[] genericValueQualifiers = {
        HidOperatorQualifier.IS_GENERIC_VALUE
    };
    /**
     * The qualifiers of an expression of an assignment which assign to a given
     * port.
     */
    static final HidOperatorQualifier[] portConnectionQualifiers = {
        HidOperatorQualifier.IS_PORT_CONNECTION
    };
    /**
     * The qualifiers of a port expression.
     */
    static final HidOperatorQualifier[] portExpressionQualifiers = {
            HidOperatorQualifier.IS_PORT_EXPRESSION
    };
    /**
     * The qualifiers of a port connection or a generic value.
     */
    static final HidOperatorQualifier[] portConnectionGenericQualifiers = {
        HidOperatorQualifier.IS_PORT_CONNECTION, HidOperatorQualifier.IS_GENERIC_VALUE
    };
    /**
     * The qualifiers of a continuous assignment or an alias.
     */
    static final HidOperatorQualifier[] continuousAssignAliasQualifiers = {
        HidOperatorQualifier.IS_CONTINUOUS_ASSIGN, HidOperatorQualifier.IS_ALIAS
    };
    /**
     * The qualifiers of a declaration assignment or a declaration expression.
     */
    static final HidOperatorQualifier[] declarationQualifiers = {
        HidOperatorQualifier.IS_DECLARATION_ASSIGN,
        HidOperatorQualifier.IS_DECLARATION_EXPRESSION
    };
    /**
     * The qualifiers of a delay control expression.
     */
    static final HidOperatorQualifier[] delayControlQualifiers = {
        HidOperatorQualifier.IS_DELAY_CONTROL
    };

    /**
     * The default design element for the types which are not yet resolved when
     * traversing forward references.
     */
    static final ErrorDesignElement unresolvedTypeElement = ErrorDesignElement.UNRESOLVED_TYPE;

    /**
     * The default design element for the types which are not processed when
     * elaborating skipped references.
     */
    static final ErrorDesignElement skippedTypeElement = ErrorDesignElement.SKIPPED_TYPE;

    /**
     * The default design element for the types which are not process due to
     * recurrence of the design element.
     */
    static final ErrorDesignElement recurrenceTypeElement = ErrorDesignElement.RECURRENCE_TYPE;

    /**
     * The default design element for the types which are process due to black
     * box inclusion
     */
    static final ErrorDesignElement blackBoxTypeElement = ErrorDesignElement.BLACK_BOX_TYPE;

    /**
     * The default instance for param values.
     */
    static final DummyInstance defaultInstance = DummyInstance.of("[DEFAULT]", new DummyDesignElement());

    /**
     * The default instance for param values that contain unresolved references.
     */
    static final DummyInstance undefinedInstance = DummyInstance.of("[UNDEFINED]", new DummyDesignElement());

    /**
     * The reserved word for FALSE value
     */
    static final DummyInstance falseInstance = DummyInstance.of("[FALSE]", new DummyDesignElement());

    /**
     * The path of the library root in the reflection tree
     */
    static final ElementPath libraryRootPath = ElementPath.create(Arrays.asList("_library_path_"));

    /**
     * Groups the operators that identify one loop generate construct: the outer and inner
     * operators and the genvar operator.
     */
    static class LoopGenerateIdentity {
        public IHidOperator outerOperator;
        public IHidOperator innerOperator;
        public IHidOperator genvarOperator;
    }

    //Number constants
    static final int smallLimit = 50;

    /**
     * 1048576 bytes is 1024 × 1024, one mebibyte.
     */
    static final int bufferSizeLimit = 1048576; // 1MB

    /**
     * Poll interval in milliseconds.
     */
    static final long pollIntervalMillis = 50;

    static final int mediumLimit = 200;

    static final int largeLimit = 1000;

    static final int extraLargeLimit = 5000;

    static final int indentWidth = 20;

    //Messages

    static final String elaborationStartMessage = "\nSTART ELABORATION PASS";

    static final String elaborationEndMessage = "\nEND ELABORATION PASS";

    static final String bindStartMessage = "\nSTART BIND PASS";

    static final String bindEndMessage = "\nEND BIND PASS";

    static final String elabProblemsPathAttribute = "ELAB_PROBLEMS_ELEMENTPATH_ATTRIBUTE";

    static final String semanticChecksTimeoutDirective = "+dvt_semantic_checks_timeout";
    /**
     * Unlike the directive above, this one is padded with a space on each side, so it can be
     * spliced into a message without extra spacing.
     */
    static final String incrementalCompileTimeoutDirective =" +dvt_incremental_compile_timeout ";
    static final String elaborationCheckName = "Elaboration";
    static final String elaborationCheckHint = " You can change the timeout threshold by adding or modifying the "
            + "+dvt_semantic_checks_timeout directive in the build config file.";
    static final String elaborationIncrementalName = "Elaboration";
    /**
     * The directive text is concatenated with surrounding spaces, giving a double space before it
     * in the final message.
     */
    static final String elaborationIncrementalHint = " You can change the timeout threshold by adding or modifying the "
            + " +dvt_incremental_compile_timeout " + " directive in the build config file.";
    static final String unelaboratedCheckName = "Unelaborated Checking";
    static final String unelaboratedCheckHint = " You can change the timeout threshold by adding or modifying the "
            + "+dvt_semantic_checks_timeout directive in the build config file.";
    static final String unelaboratedIncrementalName = "Unelaborated Checking";
    static final String unelaboratedIncrementalHint = " You can change the timeout threshold by adding or modifying the "
            + " +dvt_incremental_compile_timeout " + " directive in the build config file.";

    static final String openAngleBracket = "<";
    static final String closeAngleBracket = ">";
    static final String openAngleMarker = "<";
    static final String closeAngleMarker = ">";
    /**
     * Prefix for names given to ordered parameter overrides that have no name of their own.
     */
    static final String dummyOrderedOverridePrefix = "dvt_dummy_ordered_override_";

    static final String naValue = "N/A";

    /**
     * Maximum number of top designs listed in a report.
     */
    static final int topDesignLimit = 10;
    static final String topDesignsHeader = "*** Top designs: ";
    static final String topDesignCandidatesHeader = "*** Top design candidates: ";

    static final int defaultListCapacity = 100;

    static final int defaultMapCapacity = 200;

    /**
     * Length caps, in characters, for reports, traces and messages.
     */
    static final int maxReportLength = 10000;
    static final int maxTraceLength = 8100;
    static final int maxMessageLength = 1200;
}

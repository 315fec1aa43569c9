package ro.evvono.dvt.model.reflection.semantic.extension;

import ro.evvono.dvt.model.reflection.ParserPath;

public interface IHidHolderConstants {

    /**
     * NO_ACCESS is Integer.MIN_VALUE so it cannot clash with the real access kinds, which start at
     * 0.
     */
    public static final int NO_ACCESS = Integer.MIN_VALUE;
    public static final int DOT_ACCESS = 0;
    public static final int COLON_ACCESS = 1;
    public static final int COLON_COLON_ACCESS = 2;
    public static final int RANDOMIZE_ACCESS = 3;
    public static final int ARGUMENT_ACCESS = 4;
    public static final int ATTRIBUTE_ACCESS = 5;
    
    /*
     * Request API
     */
    public static class HidRequest {
        public final Hid hid;
        public final ParserPath parserPath;
        public final HidOccurrence occurrence;
        public final int openBoundary;
        public final boolean isInsideEncrypted;
        
        private HidRequest(Hid hid, ParserPath parserPath, HidOccurrence occurrence, int openBoundary, boolean isInsideEncrypted) {
            this.hid = hid;
            this.parserPath = parserPath;
            this.occurrence = occurrence;
            this.openBoundary = openBoundary;
            this.isInsideEncrypted = isInsideEncrypted;
        }
        
        public static final HidRequest of(Hid hid, ParserPath parserPath, HidOccurrence occurrence, int openBoundary, boolean isInsideEncrypted) {
            // Returns null, not an exception, when hid, path or occurrence is missing; callers
            // must check the result.
            if(hid == null || parserPath == null || occurrence == null) { return null; }
            
            return new HidRequest(hid, parserPath, occurrence, openBoundary, isInsideEncrypted);
        }
        
        @Override
        public String toString() {
            // Formats as name@[offset]; String.valueOf prints "null" for a missing name.
            return new StringBuilder(String.valueOf(hid.name)).append("@[")
              .append(occurrence.getOffset()).append("]").toString();
        }
    }
    
    public static class OperatorRequest {
        public final HidOperator operator;
        public final ParserPath parserPath;
        public final HidOperatorOccurrence occurrence;
        public final boolean isInsideEncrypted;
        
        private OperatorRequest(HidOperator operator, ParserPath parserPath, HidOperatorOccurrence occurrence, boolean isInsideEncrypted) {
            this.operator = operator;
            this.parserPath = parserPath;
            this.occurrence = occurrence;
            this.isInsideEncrypted = isInsideEncrypted;
        }
        
        public static final OperatorRequest of(HidOperator operator, ParserPath parserPath, HidOperatorOccurrence occurrence, boolean isInsideEncrypted) {
            // Same null contract as HidRequest.of: a missing operator, path or occurrence yields
            // null.
            if(operator == null || parserPath == null || occurrence == null) { return null; }
            
            return new OperatorRequest(operator, parserPath, occurrence, isInsideEncrypted);
        }
        
        @Override
        public String toString() {
            return new StringBuilder(String.valueOf(HidUtils.toString(operator, true, true)))
              .append("@[")
              .append(occurrence.getOffset()).append("]").toString();
        }
    }
    
}

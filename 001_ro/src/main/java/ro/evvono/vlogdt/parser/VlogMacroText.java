package ro.evvono.vlogdt.parser;

import it.unimi.dsi.fastutil.objects.Object2ObjectMap;
import it.unimi.dsi.fastutil.objects.Object2ObjectOpenHashMap;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;

import ro.evvono.dvt.buildconfig.IBuildConfigParserConstants;
import ro.evvono.dvt.model.indexer.IIdentifierIndexerExtension;
import ro.evvono.dvt.model.reflection.IMacroText;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.StringReplace;
import ro.evvono.dvt.model.reflection.util.RfReferencesUtils;
import ro.evvono.dvt.utils.OptimizedUtils;

/**
 * Defines the properties for a "`define" text.
 */
public class VlogMacroText implements Serializable, IMacroText {

    private static final long serialVersionUID = 1L;
    
    private static final String DEFINE_DIRECTIVE = "define";

    /**
     * The parameter list. Null if none (e.g.: a `define without parameters).
     */
    private List<VlogMacroParameter> fParameters;

    /**
     * The replacement text. An empty list when the replacement text is blank.
     */
    private List<StringReplace> fReplacement;
    
    /**
     * Constructor
     * 
     * @param params a {@link List} with the parameters of the macro
     * @param replacement a {@link List} with the {@link StringReplace} replacement values
     */
    protected VlogMacroText(List<VlogMacroParameter> params, List<StringReplace> replacement) {
        fParameters = params;
        // An empty list is swapped for the shared empty list, so hasReplacement() sees it the same
        // as a blank one; a null list stays null.
        fReplacement = (replacement != null && replacement.isEmpty()) ? Collections.<StringReplace> emptyList() : replacement;

        // A single blank segment (only whitespace, or a null string) counts as no replacement text
        // at all, so hasReplacement() returns false for it.
        if ((replacement != null) && (replacement.size() == 1)) {
            if (isBlank(replacement.get(0).getString()))
                fReplacement = Collections.<StringReplace> emptyList();
        }
    }
    
    /**
     * Check if the current macro has parameters
     * @return true if the macro has parameters, false otherwise
     */
    public final boolean hasParams() {
        // An empty parameter list still counts as having parameters, because `define m() differs
        // from `define m: the first needs parentheses at every use.
        if (fParameters != null)
            return true;
        else
            return false;
    }
    
    /**
     * Check if the current macro has a replacement string
     * @return true if the macro has replacement string, false otherwise
     */
    public final boolean hasReplacement() {
        if (fReplacement != null && !fReplacement.isEmpty())
            return true;
        else
            return false;
    }
    
    /**
     * Returns the number of parameters found for the current macro
     * @return the number of parameters, or -1 if the macro has no parameter list
     */
    protected final int paramsSize() {
        // Returns -1 rather than 0 without a parameter list, so a caller can tell `define m from
        // `define m().
        return (fParameters != null) ? fParameters.size() : -1;
    }
    
    /**
     * Returns the macro replacement string for the current parameters list.
     * 
     * @param macroProvider macro provider to be used for resolving macros
     * @param actualParams the actual parameters to use for replacing the macro parameters
     * @return the replacement string with macro parameters replaced with the actual parameters
     * @throws VlogException exception thrown when the parameters are not as expected
     */
    public final String getReplacement(IDefinesProvider macroProvider,
                                       String[] actualParams) throws VlogException {
        // Defaults: no forced define expansion, every argument gets its newlines normalized, file
        // id 0, no path, no indexer, and the comment and directive flags are off.
        return getReplacement(macroProvider, false, actualParams, true, 0, null, null, false, false);
    }

    /**
     * Returns the macro replacement string for the current parameters list.
     * 
     * @param macroProvider macro provider to be used for resolving macros
     * @param forceDefine true to expand a simple `define reference left at the end of the replacement
     * @param actualParams the actual parameters to use for replacing the macro parameters
     * @param plainArgs true to normalize newlines in every actual parameter, false to keep parameters containing quotes as given
     * @param fileId the file id passed to the references indexer
     * @param displayInfo the parser path
     * @param referencesIndexerExt - references indexer extension (can be null)
     * @param removeComments flag passed to the references indexer and to nested expansions
     * @param removeDirectives flag passed to the references indexer and to nested expansions
     * @return the replacement string with macro parameters replaced with the actual parameters
     * @throws VlogException exception thrown when the parameters are not as expected
     */
    public final String getReplacement(
            final IDefinesProvider macroProvider,
            boolean forceDefine,
            final String[] actualParams,
            boolean plainArgs,
            final int fileId,
            final ParserPath displayInfo,
            IIdentifierIndexerExtension referencesIndexerExt,
            boolean removeComments,
            boolean removeDirectives) throws VlogException {

        // The auto define built for encrypted code takes any argument list as it is given, so none
        // of the count checks below apply to it.
        boolean isAutoDefined = isAutoDefined();
        final boolean isEncryptedCodeAutoDefine = isAutoDefined;
        
        if (isEncryptedCodeAutoDefine) {
            // don't validate the parameters...just use the given values
        } else {
        
            // Arguments were passed to a macro that has no parameter list.
            if ((actualParams != null) && (actualParams.length > 0) && !hasParams() && !isAutoDefined) {
                throw new VlogException("*** Error: ", "Number of macro instance parameters " +
                                     actualParams.length + " not equal to macro define parameters 0");
            }
            
            // An empty argument array means "no parentheses" for a macro that needs them; a null
            // array skips every check in this block.
            if ((actualParams != null) && (actualParams.length == 0) && hasParams() && !isAutoDefined) {
                throw new VlogException("*** Error: ", "Illegal macro instance; parentheses '()' required");
            }
            
            if ((actualParams != null) && hasParams()) {
                int n = paramsSize();
                if ((n < actualParams.length) && !isAutoDefined)
                    throw new VlogException("*** Error: ", "Number of macro instance parameters " +
                                         actualParams.length + " not equal to macro define parameters " + n);
                // Fewer arguments than parameters is allowed only when each trailing parameter
                // left unfilled has a default value. Example: 3 parameters and 1 argument gives
                // diff 2; if one of the last two has no default, numNull is 1 and the message
                // reports 1 + 2 - 1 = 2.
                if ((n > actualParams.length)) {
                    int diff = n - actualParams.length;
                    int numNull = countMissingDefaults(diff);
                    if ((numNull != 0) && !isAutoDefined)
                        throw new VlogException("*** Error: ", "Number of macro instance parameters " +
                                             (actualParams.length + diff - numNull) + " not equal to macro define parameters " + n);
                }
            }
        }
        
        // no parameters
        if ((actualParams == null) || !hasParams()) {
            
            if (fReplacement == null)
                return "";
            
            StringBuilder ret = new StringBuilder();
            for (StringReplace replacement : fReplacement) {
                ret.append(replacement.getString());
            }
            return cleanup(macroProvider, ret, forceDefine, fileId, displayInfo, referencesIndexerExt, removeComments, removeDirectives).toString();
        }
        
        if (fReplacement == null)
            return "";
        // Each parameter name maps to the argument at its position, or to its default value when
        // the argument is missing or blank.
        final Object2ObjectMap<String, Replacement> map = buildParamMap(actualParams, plainArgs);

        final StringBuilder ret = new StringBuilder();
        for (StringReplace replacement : fReplacement) {
            // Only segments flagged for replacement have parameter names substituted; the rest are
            // copied as they are.
            if (replacement.isReplace()) {
                String str = replacement.getString();
                // The escape-aware scan is used only when some parameter name was escaped;
                // otherwise the plainer identifier-based scan is enough.
                if (map.object2ObjectEntrySet().stream().anyMatch(entry -> entry.getValue().replace)) {
                    ret.append(replaceMacroArgs(map, str));
                } else {
                    ret.append(replaceMacroArgsPlain(map, str));
                }
            } else {
                ret.append(replacement.getString());
            }
        }
        return cleanup(macroProvider, ret, forceDefine, fileId, displayInfo, referencesIndexerExt, removeComments, removeDirectives).toString();
    }
    
    /**
     * True only for a single parameter named "params" whose default value is
     * "__dvt_encrypted_code_auto_macro__", the marker of the auto define made for encrypted code.
     */
    public boolean isAutoDefined() {
        List<VlogMacroParameter> parameters = getMacroParameters();
        final boolean isAutoDefined = (parameters != null && parameters.size() == 1);
        boolean isEncryptedCodeAutoDefine = isAutoDefined;
        if (isAutoDefined) {
            VlogMacroParameter vlogMacroParameter = parameters.get(0);
            if (vlogMacroParameter == null) {
                isEncryptedCodeAutoDefine = false;
            } else if ("params".equals(vlogMacroParameter.getName())
                        && "__dvt_encrypted_code_auto_macro__".equals(vlogMacroParameter.getValue())) {
                isEncryptedCodeAutoDefine = true;
            } else {
                isEncryptedCodeAutoDefine = false;
            }  
        }
        
        return isEncryptedCodeAutoDefine;
    }

    /**
     * Value substituted for a macro parameter; replace is true for an escaped parameter name.
     */
    private static class Replacement {
        private boolean replace;
        private CharSequence value;
        public Replacement(boolean replace, CharSequence value) {
            this.replace = replace;
            this.value = value;
        }
    }

    private final Object2ObjectMap<String, Replacement> buildParamMap(final String[] actualParams, boolean plainArgs) {
        // Sized from the parameter count so the map does not grow while it is filled; a later
        // parameter with the same name replaces the earlier entry.
        Object2ObjectMap<String, Replacement> map = new Object2ObjectOpenHashMap<>(OptimizedUtils.initialCapacity(fParameters.size()));
        
        for (int i = 0; i < fParameters.size(); i++) {
            VlogMacroParameter param = fParameters.get(i);
            String dv = param.getValue();
            // A parameter with no default and no argument is replaced by the empty string.
            CharSequence defaultValue = dv != null ? dv : ""; 

            if (actualParams.length > i) { 
                String actualParam = actualParams[i];
                // A blank argument counts as omitted and falls back to the default value.
                if (!isBlank(actualParam)) {
                    // must normalize newlines in actual parameter because the user can type something like
                    // `macro(a, `str(multi\
                    // line))
                    if ( !plainArgs && actualParam.indexOf('"') != -1) {
                        defaultValue = actualParam;
                    } else {
                        defaultValue = normalizeNewlines(actualParam);
                    }
                    
                }
            }
                            
            String name = param.getName();

            int len = name.length();
            if ((len > 0) && (name.charAt(0) == '\\') && (name.charAt(len - 1) == '\uFFF0')) { 
                String escapedValue = name.substring(0, len - 1);
                map.put(escapedValue, new Replacement(true, defaultValue));
                escapedValue = escapedValue.substring(1);
                if (RfReferencesUtils.isValidIndentifierName(escapedValue))
                    map.put(escapedValue, new Replacement(false, defaultValue));
            } else {
                map.put(name, new Replacement(false, defaultValue));
            }
        }
        return map;
    }
    
    /**
     * Checks whether the given string is null or contains only whitespace.
     * 
     * @param str input
     * @return true if str is null or blank, false otherwise
     */
    private static final boolean isBlank(String str) {
        // Null counts as blank so that a missing argument or segment text is treated like an empty
        // one.
        if (str == null) return true;
        int len = str.length();
        for (int i = 0; i < len; i++) {
            if (!Character.isWhitespace(str.charAt(i)))
                return false;
        }
        return true;
    }
    
    /**
     * Returns the first entry from the macro replacement string as required by
     * Label Providers and tooltip displayers.
     * 
     * @return the first entry from the macro replacement string
     */
    public final String getLabelProviderReplacement() {
        // Only macros without a parameter list have a label; only the first segment with a
        // non-null string is shown.
        if (fReplacement != null && !hasParams()) {
            StringBuilder ret = new StringBuilder();
            for (StringReplace replacement : fReplacement) {
                if (replacement.getString() != null) {
                    ret.append(replacement.getString());
                    break;
                }
            }
            return ret.toString();
        } else {
            return "";
        }
    }

    /**
     * Replaces each line break (\r\n, \r or \n) of an actual parameter with a single space.
     */
    private final StringBuilder normalizeNewlines(CharSequence actualParam) {
        
        // Null comes back as null.
        if (actualParam == null)
            return null;
        
        StringBuilder copy = new StringBuilder();
        int n = actualParam.length();
        for (int i = 0; i < n; i++) {
            char c = actualParam.charAt(i);
            // A \r\n pair becomes a single space, not two, so the column count of the argument
            // drops by one for each pair.
            if ((c == '\r') && (i < n - 1) && (actualParam.charAt(i + 1) == '\n')) {
                copy.append(' ');
                i++;
            } else if ((c == '\r') || (c == '\n')) {
                copy.append(' ');
            } else {
                copy.append(c);
            }
        }
        return copy;
    }
    
    /**
     * TRIM_WS skips leading blanks; TEXT and TEXT_ESC are plain text, the second after a
     * backslash; DEFINE and DEFINE_ESC read a `name or an escaped `\name; STRING is a literal
     * copied as it is; STRING_DEF is a `"..." literal whose `name references may still be
     * expanded.
     */
    private static enum CLEANUP_STATE {
        TRIM_WS, TEXT, TEXT_ESC, DEFINE, DEFINE_ESC, STRING, STRING_DEF
    }

    /**
     * Removes leading whitespace and `` separators from a macro expansion and expands simple
     * `define references according to the tool compatibility of the provider.
     * 
     * @param ret the expanded text
     * @return the cleaned text, or null if ret is null
     */
    protected final static StringBuilder cleanup(
            IDefinesProvider fProvider, final CharSequence ret, boolean forceDefine,
            final int fileId, final ParserPath displayInfo,
            final IIdentifierIndexerExtension referencesIndexerExt, boolean removeComments, boolean removeDirectives) throws VlogException {

        if (ret == null)
            return null;

        // The scan starts in TRIM_WS, so spaces, tabs and form feeds before the first other
        // character are dropped; line breaks are kept.
        CLEANUP_STATE state = CLEANUP_STATE.TRIM_WS;
        StringBuilder result = new StringBuilder();
        int n = ret.length();
        int startDefine = 0;
        // escape and doubleBacktick describe the previous character and are set again at the end
        // of each pass; states that consume two characters also flip doubleBacktick themselves.
        boolean escape = false, doubleBacktick = false;
        // true while a `-prefixed name is read inside a STRING_DEF section
        boolean defineInString = false;

        // if true, will search and replace simple `define invocations in string parameters
        boolean simpleReplaceInStringParams = fProvider != null
                && !IBuildConfigParserConstants.IUS_TOOLS.contains(fProvider.getToolCompat())
                && !IBuildConfigParserConstants.QUESTA_TOOLS.contains(fProvider.getToolCompat());

        // if true, will search and replace simple `define invocations inside parameter value markers
        boolean searchInNestedMarkers = fProvider != null
                && IBuildConfigParserConstants.QUESTA_TOOLS.contains(fProvider.getToolCompat());
        
        // set when a parameter value marker closes while another one is open
        boolean inNestedPercentMarker = false;
        // true between the \uFFFE markers that enclose a substituted parameter value
        boolean inParameterValue = false;
        
        // true if the last `define reference directly follows an identifier or a `` separator
        boolean lastBackticked = false;
        
        // name that follows a `define directive in the text, captured at the next whitespace
        String lastDefineInText = null;
        // position in result right after a `define directive, or -1
        int positionPrecedingNonWhitespace = -1;

        for (int ii = 0; ii < n; ii++) {
            char c = ret.charAt(ii);

            // a line break drops the pending `define name; other whitespace ends it
            if ((c == '\n') || (c == '\r')) {
                positionPrecedingNonWhitespace = -1;
                lastDefineInText = null;

            } else if ((positionPrecedingNonWhitespace != -1) && (positionPrecedingNonWhitespace < result.length()) && (state != CLEANUP_STATE.TRIM_WS)) {
                if (Character.isWhitespace(c)) {
                    lastDefineInText = result.substring(positionPrecedingNonWhitespace);
                    positionPrecedingNonWhitespace = -1;
                }
            }

            switch (state) {
                case TRIM_WS:
                    defineInString = false;
                    inNestedPercentMarker = false;
                    // Only spaces, tabs and form feeds are trimmed; a line break ends the
                    // trimming.
                    if ((c != ' ') && (c != '\t') && (c != '\f')) {
                        // `` separator is dropped
                        if ((ii < n - 1) && (c == '`') && (ret.charAt(ii + 1) == '`')) {
                            ii++;
                            doubleBacktick = !doubleBacktick;
                            state = CLEANUP_STATE.TEXT;
                            
                        // beginning of string literal (i.e.: "Hello, \"World\"!")
                        } else if (c == '"') {
                            result.append(c);
                            state = CLEANUP_STATE.STRING;
                            
                        // we found a "`a" sequence, a simple `define reference. Append it verbatim to result.
                        } else if ((c == '`') && (ii < n - 1)) {
                            // this is where the `a sequence begins
                            startDefine = result.length();
                            result.append(c);

                            char next = ret.charAt(ii + 1);
                            // Inside a `` pair the backtick does not start a reference, so ``
                            // followed by a name stays plain text.
                            if (!doubleBacktick && (next == '\\')) {
                                // could be a `\a escape sequence
                                state = CLEANUP_STATE.DEFINE_ESC;
                            } else if (!doubleBacktick && (Character.isJavaIdentifierStart(next))) {
                                state = CLEANUP_STATE.DEFINE;
                            } else {
                                state = CLEANUP_STATE.TEXT;
                            }
                        } else if (c == '\uFFFE') {
                            inParameterValue = !inParameterValue;
                            state = CLEANUP_STATE.TEXT;
                        } else if (c == '\\') {
                            result.append(c);
                            state = CLEANUP_STATE.TEXT_ESC;
                        } else {
                            result.append(c);
                            state = CLEANUP_STATE.TEXT;
                        }
                    } else {
                        // ignore starting whitespace
                        state = CLEANUP_STATE.TRIM_WS;
                    }
                    break;
                    
                case STRING:
                    defineInString = false;
                    // A quote after an unescaped backslash does not end the string; the backslash
                    // itself sets escape in the previous pass.
                    if ((c == '"') && !escape) {
                        result.append(c);
                        state = CLEANUP_STATE.TEXT;
                    } else {
                        result.append(c);
                        state = CLEANUP_STATE.STRING;
                    }
                    break;
                    
                case STRING_DEF:
                    String lastDefineMaybe = null;
                    // The name is everything after the backtick at startDefine; with nothing after
                    // it there is no name.
                    if ((result.length() > 0) && (startDefine + 1 < result.length())) {
                        lastDefineMaybe = result.substring(startDefine + 1);
                    } else {
                        lastDefineMaybe = null;
                    }
                    // Inside an argument value, a reference to the name just defined in the same
                    // text is expanded once whitespace or a marker ends it.
                    if ((fProvider != null) && inParameterValue && (lastDefineInText != null)
                            && (lastDefineInText.equals(lastDefineMaybe)) && ((Character.isWhitespace(c)) || (c == '\uFFFE'))) {
                        // Only references to defines without a parameter list are expanded; the
                        // `name text is deleted from the output first and then replaced by the
                        // trimmed expansion.
                        VlogMacroInfo macro = fProvider.getSimpleDefine(lastDefineMaybe);
                        if ((macro != null) && !macro.hasParams()) {
                            result.delete(startDefine, result.length());
                            if (referencesIndexerExt != null) {
                                referencesIndexerExt.indexWithFlags(lastDefineMaybe, fileId, ii, -1, false, removeDirectives, true, removeComments);
                            }

                            // The nested expansion has forceDefine set, so a reference left at the
                            // end of the replacement is expanded as well.
                            String replacement = macro.getReplacement(fProvider, true, null, true, fileId, displayInfo, referencesIndexerExt,
                                    removeComments, removeDirectives);
                            if (!isBlank(replacement)) {
                                result.append(replacement.trim());
                            }
                        }
                    }

                    // string can contain escaped quotes
                    if ((c == '"') && !escape) {
                        defineInString = false;
                        result.append(c);
                        state = CLEANUP_STATE.TEXT;

                    // `` separator outside a `define reference
                    } else if (!defineInString && (ii < n - 1) && (c == '`') && (ret.charAt(ii + 1) == '`')) {
                        defineInString = false;
                        ii++;
                        doubleBacktick = !doubleBacktick;
                        state = CLEANUP_STATE.STRING_DEF;

                    // `` ending a `define reference inside the string
                    } else if ((defineInString && (ii < n - 2) && (c == '`') && (ret.charAt(ii + 1) == '`') && !Character.isJavaIdentifierPart(ret.charAt(ii + 2)))
                            || (defineInString && (ii == n - 2) && (c == '`') && (ret.charAt(ii + 1) == '`'))) {
                        
                        // The tool compatibility decides this: the Questa set expands only inside
                        // an argument value or after a nested marker, the IUS set never does here,
                        // and any other compatibility always does.
                        if ((fProvider != null) && (lastDefineMaybe != null) && 
                                (simpleReplaceInStringParams || (searchInNestedMarkers && (inParameterValue || inNestedPercentMarker)))) {
                            VlogMacroInfo macro = fProvider.getSimpleDefine(lastDefineMaybe);
                            if ((macro != null) && !macro.hasParams()) {
                                result.delete(startDefine, result.length());
                                if (referencesIndexerExt != null) {
                                    referencesIndexerExt.indexWithFlags(lastDefineMaybe, fileId, ii, -1, false, removeDirectives, true, removeComments);
                                }

                                String replacement = macro.getReplacement(fProvider, true, null, true, fileId, displayInfo, referencesIndexerExt, removeComments, removeDirectives);
                                if (!isBlank(replacement)) {
                                    result.append(replacement.trim());
                                }
                            }
                        }

                        defineInString = false;
                        ii++;
                        doubleBacktick = !doubleBacktick;
                        state = CLEANUP_STATE.STRING_DEF;

                    // beginning of a `define reference inside the string
                    } else if ((ii < n - 1) && (c == '`') && Character.isJavaIdentifierPart(ret.charAt(ii + 1))) {
                        // Records whether this reference follows an identifier or a `` separator;
                        // the closing-marker expansions below need that.
                        lastBackticked = isAfterIdentifier(ret, ii, result);
                        startDefine = result.length();
                        result.append(c);
                        defineInString = true;
                        state = CLEANUP_STATE.STRING_DEF;

                    // parameter value marker
                    } else if (c == '\uFFFE') {
                        // A marker that closes an argument value also sets inNestedPercentMarker;
                        // TRIM_WS, TEXT and TEXT_ESC clear it again.
                        if (inParameterValue) {
                            inNestedPercentMarker = true;
                        }

                        inParameterValue = !inParameterValue;

                        // When the argument value closes right after a `name that follows an
                        // identifier or a separator, the name ends here and is expanded.
                        if (!inParameterValue && (lastDefineMaybe != null) && (simpleReplaceInStringParams || searchInNestedMarkers)
                                && lastBackticked && (fProvider != null)) {
                            VlogMacroInfo macro = fProvider.getSimpleDefine(lastDefineMaybe);
                            if ((macro != null) && !macro.hasParams()) {
                                result.delete(startDefine, result.length());
                                if (referencesIndexerExt != null) {
                                    referencesIndexerExt.indexWithFlags(lastDefineMaybe, fileId, ii, -1, false, removeDirectives, true, removeComments);
                                }

                                String replacement = macro.getReplacement(fProvider, true, null, true, fileId, displayInfo, referencesIndexerExt,
                                        removeComments, removeDirectives);
                                if (!isBlank(replacement)) {
                                    result.append(replacement.trim());
                                }
                            }
                        }
                        state = CLEANUP_STATE.STRING_DEF;
                    } else {
                        // A non-identifier character ends the reference name that is being read
                        // inside the string.
                        if (!Character.isJavaIdentifierPart(c)) {
                            defineInString = false;
                        }
                        result.append(c);
                        state = CLEANUP_STATE.STRING_DEF;
                    }
                    break;
                    
                case TEXT:
                    defineInString = false;
                    inNestedPercentMarker = false;
                    // `` separator is dropped
                    if ((ii < n - 1) && (c == '`') && (ret.charAt(ii + 1) == '`')) {
                        ii++;
                        doubleBacktick = !doubleBacktick;
                        state = CLEANUP_STATE.TEXT;

                    // beginning of string literal (i.e.: "Hello, \"World\"!")
                    } else if (c == '"' && !escape) {
                        result.append(c);

                        // A quote after a backtick or within a `` pair opens a `"..." literal,
                        // whose references may still be expanded.
                        if (doubleBacktick || ((ii > 0) && (ret.charAt(ii - 1) == '`'))) {
                            state = CLEANUP_STATE.STRING_DEF;
                        } else {
                            state = CLEANUP_STATE.STRING;
                        }

                    // we found a "`a" sequence, a simple `define reference. Append it verbatim to result.
                    } else if ((c == '`') && (ii < n - 1)) {
                        // this is where the `a sequence begins
                        startDefine = result.length();

                        // Needs the output without the backtick, so it is checked before the
                        // append below.
                        lastBackticked = isAfterIdentifier(ret, ii, result);

                        result.append(c);

                        char next = ret.charAt(ii + 1);
                        if (!doubleBacktick && (next == '\\')) {
                            // could be a `\a escape sequence
                            state = CLEANUP_STATE.DEFINE_ESC;
                        } else if (!doubleBacktick && (Character.isJavaIdentifierStart(next))) {
                            state = CLEANUP_STATE.DEFINE;
                        } else {
                            state = CLEANUP_STATE.TEXT;
                        }

                    } else if (c == '\uFFFE') {
                        inParameterValue = !inParameterValue;
                        state = CLEANUP_STATE.TEXT;
                    } else if (c == '\\') {
                        result.append(c);
                        state = CLEANUP_STATE.TEXT_ESC;

                    } else {
                        result.append(c);
                        state = CLEANUP_STATE.TEXT;
                    }
                    break;
                    
                case TEXT_ESC:
                    defineInString = false;
                    inNestedPercentMarker = false;

                    // Whitespace ends the escaped name; everything else, a `` pair and markers
                    // included, keeps the escape going, with the pair and markers left out of the
                    // output.
                    if (Character.isWhitespace(c)) {
                        result.append(c);
                        state = CLEANUP_STATE.TEXT;

                    } else if ((ii < n - 1) && (c == '`') && (ret.charAt(ii + 1) == '`')) {
                        ii++;
                        doubleBacktick = !doubleBacktick;
                        state = CLEANUP_STATE.TEXT_ESC;
                    } else if (c == '\uFFFE') {
                        state = CLEANUP_STATE.TEXT_ESC;
                        inParameterValue = !inParameterValue;
                          
                    } else {
                        result.append(c);
                        state = CLEANUP_STATE.TEXT_ESC;
                    }
                    break;

                case DEFINE:
                    
                    defineInString = false;
                    lastDefineMaybe = null;
                    // The name is read from the output each time, so it holds every character
                    // appended since the backtick.
                    if ((result.length() > 0) && (startDefine + 1 < result.length())) {
                        lastDefineMaybe = result.substring(startDefine + 1);
                    } else {
                        lastDefineMaybe = null;
                    }
                    
                    // expand a reference to the name defined by a preceding `define inside a parameter value
                    if ((fProvider != null) && inParameterValue && (lastDefineInText != null)
                            && (lastDefineInText.equals(lastDefineMaybe)) && ((Character.isWhitespace(c)) || (c == '\uFFFE'))) {
                        VlogMacroInfo macro = fProvider.getSimpleDefine(lastDefineMaybe);
                        if ((macro != null) && !macro.hasParams()) {
                            result.delete(startDefine, result.length());
                            if (referencesIndexerExt != null) {
                                referencesIndexerExt.indexWithFlags(lastDefineMaybe, fileId, ii, -1, false, removeDirectives, true, removeComments);
                            }

                            String replacement = macro.getReplacement(fProvider, true, null, true, fileId, displayInfo, referencesIndexerExt,
                                    removeComments, removeDirectives);
                            if (!isBlank(replacement)) {
                                result.append(replacement.trim());
                            }
                        }
                    }
                    
                    // a simple `define reference followed by `` and another identifier
                    if ((fProvider != null) && (simpleReplaceInStringParams || (searchInNestedMarkers && (inParameterValue || inNestedPercentMarker)))
                            && (ii < n - 2)
                            && (c == '`') && (ret.charAt(ii + 1) == '`') && isIdentifierStartAt(ret, ii + 2)) {
                        VlogMacroInfo macro = null;
                        if (lastDefineMaybe != null) {
                            macro = fProvider.getSimpleDefine(lastDefineMaybe);
                            if ((macro != null) && !macro.hasParams()) {
                                result.delete(startDefine, result.length());
                                if (referencesIndexerExt != null) {
                                    referencesIndexerExt.indexWithFlags(lastDefineMaybe, fileId, ii, -1, false, removeDirectives, true, removeComments);
                                }

                                String replacement = macro.getReplacement(fProvider, true, null, true, fileId, displayInfo, referencesIndexerExt,
                                        removeComments, removeDirectives);
                                if (!isBlank(replacement)) {
                                    result.append(replacement.trim());
                                }
                            }
                        }
                        
                        // After a nested marker the scan always goes back to text. When the name
                        // was not found as a simple define, the `` may start the next reference:
                        // `c``d is read as `c followed by `d.
                        if (inNestedPercentMarker) {
                          state = CLEANUP_STATE.TEXT;
                        } else if ((macro != null) || (ii >= n - 3) || !Character.isJavaIdentifierPart(ret.charAt(ii + 2))) {
                          // end of current `define reference
                          state = CLEANUP_STATE.TEXT;
                        } else {
                          // beginning of simple `define reference instead of end of current reference
                          // <some sequence> `c`` d => <some sequence> `c `d`
                          state = CLEANUP_STATE.DEFINE;
                        }
                        // Skips the second backtick; the flip pairs with the update at the end of
                        // the pass.
                        ii++;
                        doubleBacktick = !doubleBacktick;
                        
                    // `` separator ends the reference
                    } else if ((ii < n - 1) && (c == '`') && (ret.charAt(ii + 1) == '`')) {
                        ii++;
                        doubleBacktick = !doubleBacktick;
                        state = CLEANUP_STATE.TEXT;

                    // begin a string literal
                    } else if ((c == '"') && !escape) {
                        result.append(c);
                        state = CLEANUP_STATE.STRING;

                    // parameter value marker
                    } else if ((c == '\uFFFE')) {
                        if (inParameterValue) {
                            inNestedPercentMarker = true;
                        }
                          
                        inParameterValue = !inParameterValue;
                        
                        // a closing marker may end a simple `define reference
                        if (!inParameterValue && (simpleReplaceInStringParams || searchInNestedMarkers) && lastBackticked
                                && (fProvider != null)) {
                            if (lastDefineMaybe != null) {
                                VlogMacroInfo macro = fProvider.getSimpleDefine(lastDefineMaybe);
                                if ((macro != null) && !macro.hasParams()) {
                                    result.delete(startDefine, result.length());
                                    if (referencesIndexerExt != null) {
                                        referencesIndexerExt.indexWithFlags(lastDefineMaybe, fileId, ii, -1, false, removeDirectives, true, removeComments);
                                    }

                                    String replacement = macro.getReplacement(fProvider, true, null, true, fileId, displayInfo, referencesIndexerExt,
                                            removeComments, removeDirectives);

                                    if (!isBlank(replacement)) {
                                        result.append(replacement.trim());
                                    }
                                }
                            }
                        }

                        state = CLEANUP_STATE.DEFINE;

                    } else if (!Character.isJavaIdentifierPart(c)) {

                        // end of a `-prefixed macro, possibly with parameters
                        if (lastBackticked && simpleReplaceInStringParams && (fProvider != null)
                                && (lastDefineMaybe != null)) {
                            VlogMacroInfo macro = fProvider.getSimpleDefine(lastDefineMaybe);
                            if ((macro != null) && !macro.hasParams()) {
                                result.delete(startDefine, result.length());
                                if (referencesIndexerExt != null) {
                                    referencesIndexerExt.indexWithFlags(lastDefineMaybe, fileId, ii, -1, false, removeDirectives, true, removeComments);
                                }

                                String replacement = macro.getReplacement(fProvider, true, null, true, fileId, displayInfo, referencesIndexerExt,
                                        removeComments, removeDirectives);

                                if (!isBlank(replacement)) {
                                    result.append(replacement.trim());
                                }
                            }
                        }

                        result.append(c);

                        // After `define plus one more character, lines 375-378 capture the defined
                        // name at the next whitespace, so a later reference to it in an argument
                        // value can be expanded.
                        if (DEFINE_DIRECTIVE.equals(lastDefineMaybe)) {
                            positionPrecedingNonWhitespace = result.length();
                            lastDefineInText = null;
                        }

                        state = CLEANUP_STATE.TEXT;
                    } else {
                        result.append(c);
                        
                        state = CLEANUP_STATE.DEFINE;
                    }
                    break;
                    
                case DEFINE_ESC:
                    
                    defineInString = false;
                    lastDefineMaybe = null;
                    if ((result.length() > 0) && (startDefine + 1 < result.length())) {
                        lastDefineMaybe = result.substring(startDefine + 1);
                    } else {
                        lastDefineMaybe = null;
                    }
                    // expand a reference to the name defined by a preceding `define inside a parameter value
                    if ((fProvider != null) && (inParameterValue) && (lastDefineInText != null)
                            && (lastDefineInText.equals(lastDefineMaybe)) && ((Character.isWhitespace(c)) || (c == '\uFFFE'))) {
                        VlogMacroInfo macro = fProvider.getSimpleDefine(lastDefineMaybe + '\uFFF0');
                        if ((macro != null) && !macro.hasParams()) {
                            result.delete(startDefine, result.length());
                            if (referencesIndexerExt != null) {
                                referencesIndexerExt.indexWithFlags(lastDefineMaybe, fileId, ii, -1, false, removeDirectives, true, removeComments);
                            }

                            String replacement = macro.getReplacement(fProvider, true, null, true, fileId, displayInfo, referencesIndexerExt,
                                    removeComments, removeDirectives);
                            if (!isBlank(replacement)) {
                                result.append(replacement.trim());
                            }
                        }
                    }
                    
                    // an escaped simple `define reference followed by whitespace, `` and another identifier
                    if ((fProvider != null) && (simpleReplaceInStringParams || (searchInNestedMarkers && (inParameterValue  || inNestedPercentMarker)))
                            && (ii < n - 3)
                            && ((Character.isWhitespace(c)) && (ret.charAt(ii + 1) == '`') && (ret.charAt(ii + 2) == '`')
                                    && isIdentifierStartAt(ret, ii + 3))) {
                        VlogMacroInfo macro = null;
                        if (lastDefineMaybe != null) {
                            macro = fProvider.getSimpleDefine(lastDefineMaybe + '\uFFF0');
                            if ((macro != null) && !macro.hasParams()) {
                                result.delete(startDefine, result.length());
                                if (referencesIndexerExt != null) {
                                    referencesIndexerExt.indexWithFlags(lastDefineMaybe, fileId, ii, -1, false, removeDirectives, true, removeComments);
                                }

                                String replacement = macro.getReplacement(fProvider, true, null, true, fileId, displayInfo, referencesIndexerExt,
                                        removeComments, removeDirectives);
                                if (!isBlank(replacement)) {
                                    result.append(replacement.trim());
                                }
                            }
                        }
                        // Only the current whitespace character is handled here; the `` pair that
                        // follows is dropped on the next passes in TEXT.
                        state = CLEANUP_STATE.TEXT;
                    } else {
                        
                    if (c == '\uFFFE') {
                        if (inParameterValue) {
                            inNestedPercentMarker = true;
                        }
                        
                        inParameterValue = !inParameterValue;
                        
                        // a closing marker may end an escaped simple `define reference
                        if (!inParameterValue && (simpleReplaceInStringParams || searchInNestedMarkers) && lastBackticked
                                && (fProvider != null) && (result.length() > 0)
                                && (startDefine + 1 < result.length() - 1)) {
                            // Leaves out the last character before the marker, the whitespace that
                            // ends the escaped name.
                            String macroMaybe = result.substring(startDefine + 1, result.length() - 1);
                            VlogMacroInfo macro = fProvider.getSimpleDefine(macroMaybe + '\uFFF0');
                            if ((macro != null) && !macro.hasParams()) {
                                result.delete(startDefine, result.length());
                                if (referencesIndexerExt != null) {
                                    referencesIndexerExt.indexWithFlags(macroMaybe, fileId, ii, -1, false, removeDirectives, true, removeComments);
                                }

                                String replacement = macro.getReplacement(fProvider, true, null, true, fileId, displayInfo, referencesIndexerExt,
                                        removeComments, removeDirectives);

                                if (!isBlank(replacement)) {
                                    result.append(replacement.trim());
                                }
                            }
                        }

                        // Escaped references that follow an identifier go on past markers and
                        // whitespace; otherwise they end here.
                        if (lastBackticked) {
                            state = CLEANUP_STATE.DEFINE_ESC;
                        } else {
                            state = CLEANUP_STATE.TEXT;
                        }

                    } else if (!Character.isWhitespace(c)) {
                        result.append(c);

                        state = CLEANUP_STATE.DEFINE_ESC;
                    } else {
                        result.append(c);

                        if (lastBackticked) {
                            state = CLEANUP_STATE.DEFINE_ESC;
                        } else {
                            state = CLEANUP_STATE.TEXT;
                        }

                    }
                    }
                    break;
                    
                default:
                    break;
            }

            // A backslash escapes only the next character: for "\\" the second one clears escape
            // again.
            escape = ((c == '\\') && !escape);
            // Two backticks in a row flip the flag back, so it is set only after an odd run of
            // backticks.
            doubleBacktick = ((c == '`') && !doubleBacktick);
        }

        // expand a simple `define reference left at the end of the text
        if ((((simpleReplaceInStringParams || searchInNestedMarkers) && lastBackticked) || forceDefine) && (fProvider != null)
                && ((state == CLEANUP_STATE.DEFINE) || (state == CLEANUP_STATE.DEFINE_ESC))) {

            String lastDefineMaybe = null;
            if (startDefine + 1 < result.length()) {
                lastDefineMaybe = (state == CLEANUP_STATE.DEFINE) ?
                            result.substring(startDefine + 1) // DEFINE state
                          : result.substring(startDefine + 1, result.length() - 1) + '\uFFF0'; // DEFINE_ESC state
            }
            if (lastDefineMaybe != null) {
                VlogMacroInfo macro = fProvider.getSimpleDefine(lastDefineMaybe);
                if ((macro != null) && !macro.hasParams()) {
                    result.delete(startDefine, result.length());
                    if (referencesIndexerExt != null) {
                        // There is no current scan position left here, so the index position given
                        // is the start of the removed reference.
                        referencesIndexerExt.indexWithFlags(lastDefineMaybe, fileId, startDefine, -1, false, removeDirectives, true, removeComments);
                    }

                    String replacement = macro.getReplacement(fProvider, true, null, true, fileId, displayInfo, referencesIndexerExt, removeComments, removeDirectives);

                    if (!isBlank(replacement)) {
                        result.append(replacement.trim());
                    }
                }
            }
        }

        return result;
    }

    /**
     * Checks whether the backtick at position ii directly follows an identifier character
     * or a `` separator (optionally followed by a parameter value marker).
     * 
     * @param ret the text being scanned
     * @param ii position of the backtick in ret
     * @param last the text produced so far
     * @return true if the backtick follows an identifier or a `` separator
     */
    private static boolean isAfterIdentifier(final CharSequence ret, final int ii, final StringBuilder last) {
        // An empty output counts as a space, so a backtick at the start is never after an
        // identifier.
        char lastc = (last.length() > 0) ? last.charAt(last.length() - 1) : ' ';
        // The other cases, with the last output character a backtick, are a `` separator and a ``
        // separator followed by an argument marker; both look back in the input, since the
        // separator was dropped from the output.
        if (Character.isJavaIdentifierPart(lastc) || ((lastc == '`') && (ii > 1) && (ret.charAt(ii - 1) == '`') && (ret.charAt(ii - 2) == '`'))
                || ((lastc == '`') && (ii > 2) && (ret.charAt(ii - 1) == '\uFFFE') && (ret.charAt(ii - 2) == '`') && (ret.charAt(ii - 3) == '`'))) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Checks whether an identifier, an escaped name or a `-prefixed name starts at the given
     * position, skipping parameter value markers.
     * 
     * @param ret the text being scanned
     * @param ii the start position
     * @return true if an identifier starts at the position
     */
    private static final boolean isIdentifierStartAt(CharSequence ret, int ii) {
        int n = ret.length();
        while ((ii < n) && (ret.charAt(ii) == '\uFFFE')) ii++;
        if (ii >= n) {
          return false;
        } else if (ret.charAt(ii) == '`') {
          // A backtick starts a name only when an identifier character or a backslash comes next.
          return ((ii + 1 < n) && (Character.isJavaIdentifierPart(ret.charAt(ii + 1)) || (ret.charAt(ii + 1) == '\\')));
        } else {
          return ((Character.isJavaIdentifierPart(ret.charAt(ii))) || (ret.charAt(ii) == '\\'));
        }
    }
    
    private static enum REPLACE_STATE {
        ALLOW_REPLACE, DISALLOW_REPLACE_IN_STRING
    }
    
    /**
     * Replaces the macro parameters, including escaped ones, with their values enclosed in
     * \uFFFE markers.
     * 
     * @param params the parameter values by name
     * @param str the replacement text
     * @return the text with the parameters replaced
     */
    private final CharSequence replaceMacroArgs(final Object2ObjectMap<String, Replacement> params, final CharSequence str) {
        StringBuilder result = new StringBuilder();
        int len = str.length();
        char c;
        REPLACE_STATE state = REPLACE_STATE.ALLOW_REPLACE;
        boolean insideString = false;
        boolean escape = false, doubleBacktick = false;

        for (int ii = 0; ii < len; ii++) {
            c = str.charAt(ii);
            switch (state) {
                case ALLOW_REPLACE:
                    // A quote right after a backtick or within a `` pair is part of `" and does
                    // not change the string state.
                    boolean inDefineString = doubleBacktick || ((ii > 0) && (str.charAt(ii - 1) == '`'));
                    // Quotes seen here only flip insideString; only a plain quote at the start of
                    // a literal stops substitution until the literal closes.
                    if ((c == '"') && (ii > 0) && ((insideString && !escape) || inDefineString)) {
                        insideString = !insideString;
                    } else if ((c == '"') && (ii == 0 || (!inDefineString && !escape))) {
                        state = REPLACE_STATE.DISALLOW_REPLACE_IN_STRING;
                    }

                    result.append(c);

                    for (Object2ObjectMap.Entry<String, Replacement> entry : params.object2ObjectEntrySet()) {
                        String paramName = entry.getKey();
                        boolean replace = entry.getValue().replace;
                        CharSequence paramValue = entry.getValue().value;
                        int paramLen = paramName.length();

                        // Plain names are tried only at identifier characters; escaped names only
                        // where whitespace follows, the whitespace that ends them.
                        if ((!replace && Character.isJavaIdentifierPart(c)) ||
                              (replace && (ii < len - 1) && Character.isWhitespace(str.charAt(ii + 1))) ) {

                            // The name must not be followed by an identifier character, and must
                            // start the text, follow a non-identifier, or be an escaped name
                            // starting with a backslash.
                            if (endsWith(result, paramName) &&
                                    ((ii == len - 1) || !Character.isJavaIdentifierPart(str.charAt(ii + 1))) &&
                                    ((ii == paramLen - 1) || !Character.isJavaIdentifierPart(str.charAt(ii - paramLen)) || 
                                            (replace && (str.charAt(ii - paramLen + 1) == '\\')))) {
                                
                                // a backslash-prefixed name also takes the whitespace that follows it
                                if (ii < len - 1 && (ii >= paramLen) && Character.isWhitespace(str.charAt(ii + 1))
                                        && (str.charAt(ii - paramLen) == '\\')) {
                                        ii++; paramLen++;
                                }
                                
                                result.delete(result.length() - paramLen, result.length());
                                result.append('\uFFFE');
                                result.append(paramValue);
                                result.append('\uFFFE');
                                // For an escaped name the index moves again, so a second character
                                // after the name is also skipped, not copied.
                                if (replace) {
                                    // skip the whitespace that ends the escaped name
                                    ii++;
                                }
                                // Only the first matching name is used; map order decides which
                                // one when names overlap.
                                break;
                            }
                        }
                    }
                    break;
                    
                case DISALLOW_REPLACE_IN_STRING:
                    // A quote after an unescaped backslash or after a backtick does not close the
                    // literal.
                    if ((c == '"') && ((ii == 0) || (str.charAt(ii - 1) != '`' && !escape))) {
                        state = REPLACE_STATE.ALLOW_REPLACE;
                    }

                    result.append(c);

                    break;
                    
                default:
                    break;
            }

            escape = ((c == '\\') && !escape);
            doubleBacktick = ((c == '`') && !doubleBacktick);
        }

        return result;
    }
    

    /**
     * Replaces the macro parameters with their values enclosed in \uFFFE markers, used when
     * no parameter name is escaped.
     * 
     * @param params the parameter values by name
     * @param str the replacement text
     * @return the text with the parameters replaced
     */
    private final CharSequence replaceMacroArgsPlain(final Object2ObjectMap<String, Replacement> params, final CharSequence str) {
        StringBuilder result = new StringBuilder();
        int len = str.length();
        char c;
        REPLACE_STATE state = REPLACE_STATE.ALLOW_REPLACE;
        boolean insideString = false;
        boolean escape = false, doubleBacktick = false;

        for (int ii = 0; ii < len; ii++) {
            c = str.charAt(ii);
            switch (state) {
                case ALLOW_REPLACE:
                    boolean inDefineString = doubleBacktick || ((ii > 0) && (str.charAt(ii - 1) == '`'));
                    if ((c == '"') && (ii > 0) && ((insideString && !escape) || inDefineString)) {
                        insideString = !insideString;
                    } else if ((c == '"') && (ii == 0 || (!inDefineString && !escape))) {
                        state = REPLACE_STATE.DISALLOW_REPLACE_IN_STRING;
                    }

                    result.append(c);

                    // only look for a parameter at the end of an identifier
                    if ((ii != len - 1) && (!Character.isJavaIdentifierPart(c) || Character.isJavaIdentifierPart(str.charAt(ii + 1)))) {
                        break;
                    }

                    for (Object2ObjectMap.Entry<String, Replacement> entry : params.object2ObjectEntrySet()) {
                        String paramName = entry.getKey();
                        CharSequence paramValue = entry.getValue().value;
                        int paramLen = paramName.length();

                        // The name must start the text or be preceded by a non-identifier
                        // character.
                        if (((ii == paramLen - 1) || ((ii >= paramLen) && !Character.isJavaIdentifierPart(str.charAt(ii - paramLen)))) && (endsWith(result, paramName))) {
                            if (ii < len - 1 && (ii >= paramLen) && Character.isWhitespace(str.charAt(ii + 1))
                                    && (str.charAt(ii - paramLen) == '\\')) {
                                    ii++; paramLen++;
                            }                            

                            result.delete(result.length() - paramLen, result.length());
                            result.append('\uFFFE');
                            result.append(paramValue);
                            result.append('\uFFFE');
                            break;
                        }
                    }
                    break;
                    
                case DISALLOW_REPLACE_IN_STRING:
                    if ((c == '"') && ((ii == 0) || ((str.charAt(ii - 1) != '`') && !escape))) {
                        state = REPLACE_STATE.ALLOW_REPLACE;
                    }

                    result.append(c);

                    break;
                    
                default:
                    break;
            }

            escape = ((c == '\\') && !escape);
            doubleBacktick = ((c == '`') && !doubleBacktick);

        }

        return result;
    }
    
    /**
     * Returns true if str ends with the given suffix.
     */
    private final boolean endsWith(CharSequence str, CharSequence end) {
        int n = str.length();
        int m = end.length();
        // A suffix longer than the text never matches.
        int start = n - m;
        if (start < 0)
            return false;

        for (int i = start; i < n; i++) {
            if (str.charAt(i) != end.charAt(i - start)) {
                return false;
            }
        }
        return true;
    }
    
    /**
     * Count the number of parameters without any default value
     * @param numParametersWithDefaults - number of trailing parameters to check for a default value
     * @return how many parameters do not have default values
     */
    private final int countMissingDefaults(int numParametersWithDefaults) {
        // Scans the last given number of parameters, the ones left without an argument; the count
        // must not exceed the parameter count.
        int numNulls = 0;

        for (int ii = 0; ii < numParametersWithDefaults; ii++) {
            if (fParameters.get(fParameters.size() - 1 - ii).getValue() == null)
                numNulls++;
        }
        return numNulls; 
    }

    
    @Override
    public final boolean equals(Object obj) {

        if (obj == this)
            return true;

        boolean hasParam = this.hasParams();
        boolean hasReplacement = this.hasReplacement();

        // A null object counts as equal to a macro with neither parameters nor replacement text.
        if ((obj == null) && !hasParam && !hasReplacement)
            return true;

        if (obj instanceof VlogMacroText) {

            VlogMacroText other = (VlogMacroText) obj;
            boolean otherHasParam = other.hasParams();
            boolean otherHasReplacement = other.hasReplacement();

            // Two macros without parameters and replacement text are equal whatever else they
            // hold; having a list and having text must agree on both sides before the contents are
            // compared.
            if (!otherHasParam && !hasParam && !otherHasReplacement && !hasReplacement)
                return true;
            if (otherHasParam && !hasParam)
                return false;
            if (!otherHasParam && hasParam)
                return false;
            if (otherHasReplacement && !hasReplacement)
                return false;
            if (!otherHasReplacement && hasReplacement)
                return false;

            if (otherHasParam && hasParam && !other.fParameters.equals(this.fParameters))
                return false;
            if (otherHasReplacement && hasReplacement && !other.fReplacement.equals(this.fReplacement))
                return false;

            return true;
        }

        return false;
    }

    /**
     * Returns the macro parameters as String array.
     * @return {@link String} array of parameters
     */
    public final String[] getParameters() {
        // Null means the macro has no parameter list, unlike an empty array for `define m().
        if (fParameters == null)
            return null;

        String[] params = new String[fParameters.size()];
        for (int ii = 0; ii < fParameters.size(); ii++) {
            params[ii] = fParameters.get(ii).toString();
        }
        return params;

    }

    @Override
    public final int hashCode() {
        // Identity hash: objects found equal above may still have different hash codes.
        return super.hashCode();
    }

    @Override
    public List<StringReplace> getReplacement() {
        return fReplacement;
    }

    /**
     * Returns {@link List} with {@link VlogMacroParameter parameters} defined
     * in the macro text.
     * @return {@link List} of {@link VlogMacroParameter}
     */
    public final List<VlogMacroParameter> getMacroParameters() {
        return fParameters;
    }
}

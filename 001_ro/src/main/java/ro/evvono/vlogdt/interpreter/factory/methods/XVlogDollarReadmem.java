/*
 * Implements the memory-load tasks, which read a text file of binary or hex words into an array
 * value holder. Arguments arrive through updateValue and are stored by name. invokeOn fetches them
 * and passes them to readMemory, which validates them, works out the address range and its
 * direction, opens the file and hands a reader to parseMemoryWords. The parser reads one character
 * at a time: readAddress, skipWhitespace, skipComments and readDigits each take the last character
 * read and return the first one they did not use, so that character is threaded through every
 * call. The current address is shared with readAddress through an AtomicInteger, and failures are
 * logged through the factory's guardian rather than thrown to the caller.
 */
package ro.evvono.vlogdt.interpreter.factory.methods;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import ro.evvono.dvt.elaboration.ELUtils;
import ro.evvono.dvt.elaboration.model.ELParamValues;
import ro.evvono.dvt.elaboration.model.IELParamValue;
import ro.evvono.dvt.interpreter.XArrayValueHolder;
import ro.evvono.dvt.interpreter.XInstValueHolder;
import ro.evvono.dvt.interpreter.XNamedElement;
import ro.evvono.dvt.interpreter.XStringFormatter;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.semantic.extension.HidEvalCenter;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluator;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperator;
import ro.evvono.dvt.model.reflection.semantic.extension.UnknownMethodEvaluationException;
import ro.evvono.dvt.utils.BitSetUtils;
import ro.evvono.dvt.utils.DVTNumber;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.dvt.utils.MaskType;
import ro.evvono.dvt.utils.VlogBitVector;
import ro.evvono.vlogdt.interpreter.factory.XVlogMethodValueHolder;
import ro.evvono.vlogdt.interpreter.factory.XVlogValueHolderFactory;

public class XVlogDollarReadmem extends XVlogMethodValueHolder {
    private static final char CHAR_ZERO = '0';
    private static final char CHAR_ONE = '1';

    /**
     * A radix of 2 selects the name $readmemb and the binary digit set; any other value selects
     * $readmemh and the hex digit set.
     */
    protected int radix;
    protected String taskName;

    public XVlogDollarReadmem(XVlogValueHolderFactory hf,
                              XNamedElement memberDeclarationElement,
                              IELParamValue initialValue,
                              XInstValueHolder forkJoinAncestor,
                              int radix, boolean forceResolve) {
        super(hf, memberDeclarationElement, initialValue, forkJoinAncestor, forceResolve);
        this.radix = radix;
        taskName = "$readmem" + ((radix == 2) ? "b" : "h");
    }

    @Override
    public void updateValue(String variableName, IRfNamedElement namedElement, IELParamValue orig,
                            boolean isVirtualCaller) {
        // Each argument value is kept under its name, so invokeOn can look it up as filename, mem,
        // start_addr or end_addr.
        putValueDirectly(variableName, orig);
    }

    @Override
    public boolean resolveThisValue() {
        return true;
    }

    @Override
    public IELParamValue invokeOn(IHidOperator methodCallStatement, IHidEvaluator calleeHolder, Map<String, HidEvalCenter.MethodCallStatement.ArgumentInfo> argumentsMap) {
        // With more than four arguments nothing is read and NULL is returned without logging
        // anything.
        if (argumentsMap.size() > 4) {
            return IELParamValue.NULL;
        }
        IELParamValue filenameArg = getValueDirectly("filename");
        IELParamValue arrayArg = getValueDirectly("mem");
        IELParamValue startArg = getValueDirectly("start_addr");
        IELParamValue endArg = getValueDirectly("end_addr");

        // The task's result is NULL in every case, so the outcome is reported only through the
        // guardian log.
        readMemory(filenameArg, arrayArg, startArg, endArg, radix);

        return IELParamValue.NULL;
    }

    public void readMemory(final IELParamValue filenameArg, final IELParamValue memArrayArg, final IELParamValue startAddrArg, final IELParamValue endAddrArg, int radix) {
        try {
            // An empty filename argument and one that resolveFileName cannot turn into a path
            // produce the same error.
            if (filenameArg == null || ELUtils.isEmptyParamValue(filenameArg)) {
                getFactory().getGuardian(false).logError(taskName + ": First argument is not a valid file name");
                return;
            }
            String filename = resolveFileName(filenameArg);
            if (filename == null) {
                getFactory().getGuardian(false).logError(taskName + ": First argument is not a valid file name");
                return;
            }

            if (memArrayArg == null || !(memArrayArg instanceof XArrayValueHolder) || ELUtils.isEmptyParamValue(memArrayArg)) {
                getFactory().getGuardian(false).logError(taskName + ": Second argument is not a valid memory location");
                return;
            }
            XArrayValueHolder memArray = (XArrayValueHolder) memArrayArg;

            // Start and end addresses are optional, but a given one must evaluate to a defined
            // number; the message shows the bounds as [right: left].
            if (startAddrArg != null) {
                DVTNumber startAddrNumber = startAddrArg.getNumber();

                if (DVTNumber.isNullOrUndefined(startAddrNumber)) {
                    getFactory().getGuardian(false).logError(taskName + ": Start address is not a memory adress (valid address range [" + memArray.getRightBound() + ": " + memArray.getLeftBound() + "])");
                    return;
                }
            }

            if (endAddrArg != null) {
                DVTNumber endAddrNumber = endAddrArg.getNumber();

                if (DVTNumber.isNullOrUndefined(endAddrNumber)) {
                    getFactory().getGuardian(false).logError(taskName + ": End address is not a memory adress (valid address range [" + memArray.getRightBound() + ": " + memArray.getLeftBound() + "])");
                    return;
                }
            }

            // The word-count warnings at the end of parsing are issued only when both addresses
            // were given.
            final boolean addressRangeSpecified = (startAddrArg != null) && (endAddrArg != null);

            final boolean isAssociative = memArray.isAssociativeArray();
            // An associative array has no declared bounds, so any address from 0 to
            // Integer.MAX_VALUE - 1 is accepted; otherwise the declared bounds are used in either
            // order, so [7:0] and [0:7] both give 0..7.
            final int arrayLow = isAssociative ? 0 : Math.min(memArray.getRightBound(), memArray.getLeftBound());
            final int arrayHigh = isAssociative ? Integer.MAX_VALUE - 1 : Math.max(memArray.getRightBound(), memArray.getLeftBound());

            final int startAddr;
            final int endAddr;

            // A missing address defaults to the low or high end. reverse is set when end < start,
            // so start 7 and end 0 load words downward from address 7.
            startAddr = (startAddrArg == null) ? arrayLow : startAddrArg.getIntValue();
            endAddr = (endAddrArg == null) ? arrayHigh : endAddrArg.getIntValue();
            final boolean reverse = endAddr < startAddr;

            final int wordStart;
            final int wordEnd;

            // An address outside the range produces a warning and leaves the memory untouched.
            if (startAddr < arrayLow || startAddr > arrayHigh) {
                getFactory().getGuardian(false).logWarning(taskName + ": Start address is out of bounds (valid address range [" + memArray.getRightBound() + ": " + memArray.getLeftBound() + "])");
                return;
            }
            if (endAddr < arrayLow || endAddr > arrayHigh) {
                getFactory().getGuardian(false).logWarning(taskName + ": End address is out of bounds (valid address range [" + memArray.getRightBound() + ": " + memArray.getLeftBound() + "])");
                return;
            }
            // Both addresses are already inside [arrayLow, arrayHigh] at this point, so wordStart
            // ends up equal to startAddr and wordEnd to endAddr in either direction.
            if (reverse) {
                wordEnd = Math.max(arrayLow, endAddr);
                wordStart = Math.min(arrayHigh, startAddr);
            } else {
                wordStart = Math.max(arrayLow, startAddr);
                wordEnd = Math.min(arrayHigh, endAddr);
            }

            // The reader uses the platform default charset, and both streams are closed when
            // parsing returns or throws.
            try (InputStream fis = new BufferedInputStream(new FileInputStream(filename)); Reader in = new BufferedReader(new InputStreamReader(fis));) {
                final Set<Character> allowed = ((radix == 2) ? XStringFormatter.BINARY_DIGITS : XStringFormatter.HEX_DIGITS);
                parseMemoryWords(memArray, radix, in, wordStart, wordEnd, allowed, addressRangeSpecified);
            }
        } catch (Exception ex) {
            getFactory().getGuardian(false).logError(taskName + ": " + ex.getMessage());
        }
    }

    private void parseMemoryWords(final XArrayValueHolder memArray, final int radix, final Reader in, final int wordStart, final int wordEnd, final Set<Character> allowed, final boolean addressRangeSpecified) throws UnknownMethodEvaluationException, IOException {
        final boolean isAssociative = memArray.isAssociativeArray();

        final List<Integer> maxIndices = new ArrayList<>();
        // maxIndices holds the last index of each dimension, so a [0:3][0:1] memory gives 2
        // dimensions and [3, 1].
        final int numDimensions = collectDimensions(memArray, maxIndices);

        final List<Integer> indices = new ArrayList<>(numDimensions);
        // all indices for the first iteration should reflect the file memory start address. either the first index for a
        // static array read from a file (leaving the other indices with value 0) or a key for an associative one
        indices.add(wordStart);
        for (int i = 1; i < numDimensions; ++i) {
            indices.add(0);
        }

        int itCount = 0;
        final boolean reverse = wordStart > wordEnd;
        // nextChar holds the current memory address, and readAddress may move it when it finds an
        // '@' token, which is why it is passed as a mutable holder.
        AtomicInteger nextChar = new AtomicInteger(wordStart);
        // This first call reads the file's first character, so a leading '@' address can move the
        // start before any word is stored.
        int c = reverse ? readAddress(in, wordStart, wordEnd, numDimensions, indices, true, nextChar) : readAddress(
                in, wordStart, wordEnd, numDimensions, indices, false, nextChar);
        // The loop runs while the address lies inside the range, inclusive: forward while nextChar
        // <= wordEnd, and in reverse while nextChar >= wordEnd.
        while (reverse ? nextChar.get() > wordEnd - 1 : nextChar.get() < wordEnd + 1) {
            final StringBuilder value = new StringBuilder();
            final StringBuilder x = new StringBuilder();
            final StringBuilder z = new StringBuilder();
            c = skipWhitespace(in, c);
            c = skipComments(in, c);
            // readDigits leaves c at the whitespace or end of file after the word. x and z mark
            // which positions of value came from x or z digits.
            c = readDigits(in, value, x, z, c, allowed);

            if (value.length() == 0) {
                // early EOF
                break;
            }
            ++itCount;
            if (isAssociative) {
                // Each word takes the width of the array's element type. The key is a vector
                // [31:0] that holds the current address.
                int width = memArray.getItemValue().getNumber().getWidth();
                final VlogBitVector bitVectorValue = toBitVector(radix, value.toString(), x.toString(), z.toString(), width);
                memArray.setItem(ELParamValues.ParamValueNumber.ofNumber(VlogBitVector.createWithValue(true, 31, 0, BigInteger.valueOf(nextChar.get()))), ELParamValues.ParamValueNumber.ofNumber(bitVectorValue));
                // if another address follows read that as well
                if (c >= 0) {
                    nextChar.set(reverse ? nextChar.get() - 1 : nextChar.get() + 1);
                    indices.set(0, nextChar.get());
                    // readAddress drops c, the whitespace that ended the word, and reads on, so an
                    // '@' right after the word can move the address.
                    c = readAddress(in, wordStart, wordEnd, numDimensions, indices, reverse, nextChar);
                } else {
                    // If the last word was parsed, break
                    break;
                }
            } else {
                boolean increaseIndices = false;
                // indices[0] is the address. For a nested memory, el descends to the innermost
                // element through indices[1] onward.
                IELParamValue el = memArray.getItem((indices.get(0)));
                boolean isArray = el instanceof XArrayValueHolder;
                if (isArray) {
                    for (int i = 1; i < indices.size(); ++i) {
                        el = ((XArrayValueHolder) el).getItem(indices.get(i));
                    }

                    // handle rollover
                    increaseIndices = true;
                    // The indices then advance like an odometer, with the last dimension fastest.
                    // With maxIndices [3, 1] and indices [0, 1], the last index becomes 2 > 1, so
                    // it resets to 0 and indices[0] steps to 1. In reverse only the outermost
                    // index steps down, and inner ones still count up.
                    int level = numDimensions - 1;
                    indices.set(level, indices.get(level) + 1);
                    while (indices.get(level) > maxIndices.get(level)) {
                        // increase the next subarray
                        indices.set(level - 1, indices.get(level - 1) + ((reverse && level == 1) ? -1 : 1));
                        indices.set(level, 0);
                        level--;
                        if (level == 0) {
                            break;
                        }
                    }
                    // nextChar moves only when the carry reaches indices[0], which keeps it in
                    // step with indices[0].
                    if (level == 0) {
                        // all subarrays were parsed
                        nextChar.set(reverse ? nextChar.get() - 1 : nextChar.get() + 1);
                    }
                }

                // Only elements that hold a plain number are assigned, and the word is sized to
                // that element's width.
                if (el instanceof ELParamValues.ParamValueNumber) {
                    int width = el.getNumber().getWidth();
                    final VlogBitVector bitVectorValue = toBitVector(radix, value.toString(), x.toString(), z.toString(), width);
                    el.applyValue(ELParamValues.ParamValueNumber.ofNumber(bitVectorValue), getFactory().getGuardian(false));

                    // After a nested word the indices have already advanced, so only the next
                    // token is read here; a one-dimensional memory steps the address first, and
                    // stops at end of file.
                    if (increaseIndices) {
                        c = readAddress(in, wordStart, wordEnd, numDimensions, indices, reverse, nextChar);
                    } else if (c >= 0) {
                        // increase current address and proceed at parsing
                        nextChar.set(reverse ? nextChar.get() - 1 : nextChar.get() + 1);
                        indices.set(0, nextChar.get());
                        c = readAddress(in, wordStart, wordEnd, numDimensions, indices, reverse, nextChar);
                    } else {
                        break;
                    }
                }
            }
        }

        if (addressRangeSpecified) {
            // For the range [0:7] this gives |0 - 7 - 1| = 8 words. Reading fewer words raises the
            // first warning; otherwise input left over after the loop (c not at end of file)
            // raises the second.
            int expectedDataWordCount = Math.abs(wordStart - wordEnd - 1);
            if (itCount < expectedDataWordCount) {
                getFactory().getGuardian(false).logWarning(taskName + ": Specified address range size exceeds number of data words in the file (range [" + wordStart + ":" + wordEnd + "], current address [" + nextChar + "])");
            } else if (c >= 0) {
                getFactory().getGuardian(false).logWarning(taskName + ": File data exeeds memory size (address range [" + wordStart + ":" + wordEnd + "], current address [" + nextChar + "])");
            }
        }
    }

    /**
     * Reads a new character and skips whitespace and comments. If the character is '@', the
     * following hex digits become the new address: nextChar and indices[0] move there and the
     * inner indices reset to 0. An address outside the range, checked for the current direction,
     * logs an error and returns -1, so the next readDigits finds no word and parsing ends. After
     * an address, c is the whitespace that follows it, which the loop skips.
     */
    private int readAddress(Reader in, int wordStart, int wordEnd, int numDimensions, List<Integer> indices, boolean reverse, AtomicInteger nextChar) throws IOException {
        int c = in.read();
        c = skipWhitespace(in, c);
        c = skipComments(in, c);
        if (c == '@') {
            final StringBuilder hexAddr = new StringBuilder();
            c = in.read();
            c = readDigits(in, hexAddr, new StringBuilder(), new StringBuilder(), c, XStringFormatter.HEX_DIGITS);
            Integer addressValue = Integer.valueOf(hexAddr.toString(), 16);
            if (reverse ? (addressValue > wordStart || addressValue < wordEnd) : (addressValue < wordStart || addressValue > wordEnd)) {
                getFactory().getGuardian(false).logError(taskName + ": Address @" + hexAddr.toString() + " read from file is outside memory limits.");
                return -1;
            }
            nextChar.set(addressValue);
            indices.set(0, nextChar.get());
            for (int i = 1; i < numDimensions; ++i) {
                indices.set(i, 0);
            }
        }
        return c;
    }

    /**
     * Follows getItemValue through nested array holders and records size - 1 for each level, so a
     * plain one-dimensional memory yields 1.
     */
    private int collectDimensions(XArrayValueHolder memArray, List<Integer> maxIndices) {
        int numDimensions = 0;
        IELParamValue el = memArray;
        while (el instanceof XArrayValueHolder) {
            ++numDimensions;
            maxIndices.add(((XArrayValueHolder) el).getSize() - 1);
            el = ((XArrayValueHolder) el).getItemValue();
        }
        return numDimensions;
    }

    private int skipComments(Reader in, int c) throws IOException {
        while (c == '/') {
            c = in.read();
            switch (c) {
                case '/':
                    c = in.read();
                    // c > 0 stops at end of file, where read returns -1.
                    while (c > 0 && c != '\n' && c != '\r') {
                        c = in.read();
                    }
                    c = skipWhitespace(in, in.read());
                    break;
                case '*':
                    int c1 = in.read();
                    c = in.read();
                    while (c > 0 && (c1 != '*' || c != '/')) {
                        c1 = c;
                        c = in.read();
                    }
                    c1 = in.read();
                    c = skipWhitespace(in, in.read());
                    break;
                default:
                    c = skipWhitespace(in, in.read());
                    break;
            }
        }
        return c;
    }

    /**
     * Appends one character to value and a matching 0 or 1 flag to x and z, so all three strings
     * keep the same length, while a '_' adds nothing. A character outside allowed throws, which
     * ends the load in readMemory's catch.
     */
    private int readDigits(Reader in, final StringBuilder value, final StringBuilder x, final StringBuilder z, int c, Set<Character> allowed) throws UnknownMethodEvaluationException, IOException {
        while (c > 0 && !Character.isWhitespace(c)) {
            if (!allowed.contains((char) c)) {
                throw new UnknownMethodEvaluationException(taskName + " failed: " + "Invalid character " + (char) c + " .");
            }
            switch (c) {
                case '_':
                    c = in.read();
                    break;
                case 'X':
                case 'x':
                    x.append(CHAR_ONE);
                    z.append(CHAR_ZERO);
                    // An x or z digit puts a 1 into value, so hex "1x" gives value "11", x "01"
                    // and z "00".
                    value.append(CHAR_ONE);
                    c = in.read();
                    break;
                case 'Z':
                case 'z':
                    z.append(CHAR_ONE);
                    x.append(CHAR_ZERO);
                    value.append(CHAR_ONE);
                    c = in.read();
                    break;
                default:
                    value.append((char)c);
                    z.append(CHAR_ZERO);
                    x.append(CHAR_ZERO);
                    c = in.read();
            }
        }
        return c;
    }

    private int skipWhitespace(Reader in, int c) throws IOException {
        // c > 0 stops at end of file, which read reports as -1.
        while (c > 0 && Character.isWhitespace(c)) {
            c = in.read();
        }
        return c;
    }

    /**
     * The masks are parsed in the same radix as the value, with each marked digit widened to the
     * highest digit, so in hex a single x digit marks a whole nibble, e.g. x mask "01" in radix 16
     * sets the low 4 bits.
     */
    private VlogBitVector toBitVector(int radix, String value, String x, String z, int elSize) {
        // A mask enters the map only when it has a set bit; with neither mask, null is passed and
        // the vector carries no X or Z bits.
        EnumMap enumMap = new EnumMap<>(MaskType.class);
        BitSet xMask = BitSetUtils.toBitSet(new BigInteger(x.replace(CHAR_ONE, Character.forDigit(radix - 1, radix)), radix));
        if (!xMask.isEmpty()) {
            enumMap.put(MaskType.X, VlogBitVector.maskBitsOrNull(elSize, xMask));
        }
        BitSet zMask = BitSetUtils.toBitSet(new BigInteger(z.replace(CHAR_ONE, Character.forDigit(radix - 1, radix)), radix));
        if (!zMask.isEmpty()) {
            enumMap.put(MaskType.Z, VlogBitVector.maskBitsOrNull(elSize, zMask));
        }
        // The value string contains the 1 digits written for x and z positions, so those bits are
        // set in the value as well as in the mask.
        return VlogBitVector.createFull(false, elSize - 1, 0, null, true, false, false, false, null, enumMap.isEmpty() ? null : enumMap, new BigInteger(value, radix));
    }

    /**
     * The filename argument is a number that holds the string. Its text is unquoted, its variables
     * are resolved by the factory, and a relative path is joined to the simulator's working
     * directory, so mem.hex becomes <workdir>/mem.hex. The method returns null only when the
     * argument has no number.
     */
    protected String resolveFileName(IELParamValue param) {
        DVTNumber n = ELUtils.toNumber(param);
        if (n == null) {
            return null;
        }
        String value = n.toString();
        // unquote DVTNumber string
        value = DVTStringUtil.unquoteDouble(value);
        value = getFactory().resolveVariables(value);
        if (!new File(value).isAbsolute()) {
            value = getFactory().simulator.getWorkingDir() + File.separator + value;
        }
        return value;
    }
}

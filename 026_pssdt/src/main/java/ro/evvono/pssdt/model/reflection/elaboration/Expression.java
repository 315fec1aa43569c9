/*
 * Models expressions and procedural statements as a tree of nodes that the scenario solver walks
 * in two ways: evaluate computes concrete Value results against instances found from a scope, and
 * getExpression builds IntVariable terms in a Model for the constraint solver. Each result travels
 * as an ExprAndDep that pairs the value or term with the instances it depends on, a lazily built
 * hrText and a source line. Binary nodes combine the cross product of their operands' result lists
 * and drop vacuous pairs. Statements signal break, continue and return by throwing stackless
 * exceptions, and toConstraint turns a node's terms into unposted constraints.
 */
package ro.evvono.pssdt.model.reflection.elaboration;

import java.io.Serializable;
import java.math.BigInteger;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import ro.evvono.dvt.csp.constraints.AbstractConstraint;
import ro.evvono.dvt.csp.solver.Model;
import ro.evvono.dvt.csp.variables.IntVariable;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.utils.LazyString;
import ro.evvono.pssdt.model.reflection.elaboration.util.InstancePath;
import ro.evvono.pssdt.model.reflection.elaboration.util.ScenarioUtils;
import ro.evvono.pssdt.model.reflection.elaboration.util.Utils;
import java.util.ArrayList;
import java.util.Collection;
import ro.evvono.dvt.csp.variables.CompoundVariable;
import ro.evvono.dvt.csp.variables.ReifBoolVariable;
import ro.evvono.dvt.csp.variables.Variable;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import ro.evvono.pssdt.model.reflection.DataType;
import ro.evvono.pssdt.model.reflection.RfCollectionType;
import ro.evvono.pssdt.model.reflection.RfField;
import ro.evvono.pssdt.model.reflection.RfNamedElement;
import ro.evvono.pssdt.model.reflection.RfStruct;
import ro.evvono.dvt.csp.constraints.ListConstraint;
import ro.evvono.dvt.csp.variables.IDomain;
import ro.evvono.pssdt.model.reflection.ExecBlockKind;
import ro.evvono.pssdt.model.reflection.RfExecBlock;
import ro.evvono.pssdt.model.reflection.RfMethod;
import antlr.RecognitionException;
import antlr.collections.AST;
import java.io.File;
import java.io.RandomAccessFile;
import java.util.Random;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.pssdt.model.reflection.RfDefElement;
import ro.evvono.pssdt.model.reflection.RfPredefinedMethod;
import ro.evvono.pssdt.model.reflection.elaboration.util.StringFormatter;
import ro.evvono.pssdt.parser.ModelWalker;
import java.util.Set;
import ro.evvono.dvt.csp.variables.BoolVariable;
import org.eclipse.core.runtime.Assert;
import ro.evvono.pssdt.model.reflection.Endianness;
import ro.evvono.pssdt.model.reflection.elaboration.util.RfFieldWrapper;
import ro.evvono.pssdt.parser.SemanticWalker;
import ro.evvono.pssdt.parser.utils.BitVectorInt;
import java.util.Iterator;
import ro.evvono.pssdt.model.reflection.FieldModifier;
import ro.evvono.pssdt.model.reflection.IRfAssociatedType;
import ro.evvono.pssdt.model.reflection.RfBlock;
import ro.evvono.pssdt.model.reflection.RfEnumItem;
import ro.evvono.pssdt.model.reflection.RfPredefinedField;
import ro.evvono.pssdt.model.reflection.RfPredefinedType;
import ro.evvono.pssdt.model.reflection.RfTemplateParam;
import ro.evvono.pssdt.model.reflection.StructKind;
import ro.evvono.pssdt.model.reflection.semantic.SemanticUtils;
import ro.evvono.dvt.csp.constraints.Equals;
import ro.evvono.dvt.csp.variables.IntDomain;
import ro.evvono.dvt.model.reflection.NotNull;

/**
 * Every node keeps the source line and parserPath it came from, so errors raised while evaluating
 * can point back to the model text. Subclasses supply evaluate, getExpression, the text form and
 * the classification queries (isRand, isConstant and so on) that callers use to decide which path
 * applies.
 */
public abstract class Expression implements Serializable {
  private static final long serialVersionUID = 1L;

  /**
   * A message tied to a source location, gathered through getErrors and cleared through
   * cleanErrors. printMessage reports it and returns.
   */
  public static class ExpressionError {
    protected int line;
    protected ParserPath parserPath;
    protected String message;

        public ExpressionError(String message, int line, ParserPath parserPath) {
            super();
            this.message = message;
            this.line = line;
            this.parserPath = parserPath;
        }

    public String getMessage() {
      return message;
    }
		public void printMessage() {
			ScenarioUtils.printError(this.message, true, this.line, this.parserPath);
		}
		/**
		 * Throws Solver.SolverException after logging in every case, so it never returns normally
		 * and suits only places where the current solve must stop.
		 */
		public void logMessage() {
			ScenarioUtils.logError(this.message, this.line, this.parserPath);
			throw new Solver.SolverException();
		}
	}

  /**
   * Location of this node, set once by the constructor and passed to every error, warning and
   * EvaluationException the node raises, so messages name the expression's own line rather than
   * the caller's.
   */
  protected int line;
  protected ParserPath parserPath;

  /**
   * Runtime values produced by evaluate. The base class answers every typed getter and conversion
   * with UnsupportedOperationException, so only the subclass that holds that kind of data answers.
   * Callers test the kind first with isInteger, isReference, isString, isNull or isHandle.
   */
  public static class Value implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * A handle to an address range (address, offset, size) inside a memory region.
     */
    public static final class HndlValue extends Value implements Comparable<HndlValue> {
      private static final long serialVersionUID = 1L;

      /**
       * Memory region the address belongs to; it may be null, and writeBytes turns a null region
       * into an EvaluationException. The copy paths in Value.from read this field directly, while
       * getRegion unwraps it first.
       */
      private RegionInstance region;
      private BigInteger address;
      private BigInteger offset;
      private BigInteger size;
      private boolean permanent;

      public HndlValue(RegionInstance region, BigInteger address, BigInteger offset,
          BigInteger size, boolean permanent) {
        this.region = region;
        this.address = address;
        this.offset = offset;
        this.size = size;
        this.permanent = permanent;
      }

      /**
       * Reads relative to the lower address, not the base: with address 256, offset 8 and
       * byteOffset 4 the read starts at 268. The returned Value comes from region.readBytes.
       */
      public Value readBytes(int nofBytes, int byteOffset) {
        BigInteger address = getLowerAddress().add(BigInteger.valueOf(byteOffset));
        return region.readBytes(nofBytes, address);
      }

      public void writeBytes(int nofBytes, int byteOffset, Value data) {
        BigInteger address = getLowerAddress().add(BigInteger.valueOf(byteOffset));
        // Writes are refused with an EvaluationException when the handle has no region; the target
        // is the lower address plus byteOffset, as in readBytes.
        if (region == null) {
          throw new Solver.EvaluationException("Address handle is not valid (region is 'null')");
        }
        region.writeBytes(nofBytes, address, data);
      }

      /**
       * Start of the usable range: base address plus offset, e.g. 256 + 8 = 264. compareTo,
       * getValue and getStringValue all report this value rather than the bare base address.
       */
      public BigInteger getLowerAddress() {
        return address.add(offset);
      }

      /**
       * Last byte of the range counted from the base address and the full size, without the
       * offset: address 256 and size 16 give 271 whatever the offset is.
       */
      public BigInteger getUpperAddress() {
        return address.add(size).subtract(BigInteger.ONE);
      }

      /**
       * Bytes left after the offset: size 16 with offset 4 gives 12. Value.from(hndlValue, offset,
       * ...) and make_handle_from_handle check requested offsets against this figure.
       */
      public BigInteger getSize() {
        return size.subtract(offset);
      }

      @Override
      public String getStringValue() {
        // Prints the lower address in base 16 without a prefix, so address 256 with offset 12
        // prints as 10c; a handle with no base address prints as null.
        if (address == null) {
          return "null";
        }
        return address.add(offset).toString(16);
      }

      @Override
      public Object getValue() {
        return address.add(offset);
      }

      @Override
      public HndlValue getHndlValue() {
        return this;
      }

      public boolean isPermanent() {
        return permanent;
      }

      /**
       * Mixes all five fields that equals compares, so equal handles hash alike; 1231 and 1237 are
       * the values Boolean.hashCode uses for true and false.
       */
      @Override
      public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + region.hashCode();
        result = prime * result + address.hashCode();
        result = prime * result + offset.hashCode();
        result = prime * result + size.hashCode();
        result = prime * result + (permanent ? 1231 : 1237);
        return result;
      }

      @Override
      public boolean equals(Object obj) {
        if (this == obj) {
          return true;
        }
        if (obj == null) {
          return false;
        }
        if (getClass() != obj.getClass()) {
          return false;
        }
        HndlValue other = (HndlValue) obj;
        // The region is compared by identity and the three numbers by value, so two handles over
        // distinct region objects differ even when every number matches.
        if (region != other.region) {
          return false;
        }
        if (permanent != other.permanent) {
          return false;
        }
        if (!address.equals(other.address)) {
          return false;
        }
        if (!offset.equals(other.offset)) {
          return false;
        }
        if (!size.equals(other.size)) {
          return false;
        }
        return true;
      }

      /**
       * Ordering uses the lower address alone; region, size and permanence take no part, so
       * handles into different regions sort next to each other purely by address.
       */
      @Override
      public int compareTo(HndlValue o) {
        return getLowerAddress().compareTo(o.getLowerAddress());
      }

      @Override
      public String toString() {
        return Utils.append("region = ", region == null ? null : region.getInstancePath(),
            ", address = ", address, ", offset = ", offset,
            ", size = ", size, ", permanent = ", permanent);
      }

      /**
       * Passes the stored region through Utils.unwrapReferenceInstance before returning it, so
       * callers see the region itself when the field holds a reference wrapper.
       */
      public RegionInstance getRegion() {
        return (RegionInstance) Utils.unwrapReferenceInstance(region);
      }
    }

    /**
     * Holds text that may still carry its double quotes, which is why the print and file built-ins
     * unquote it before use. Equality and hash use only the text.
     */
    static final class StringValue extends Value {
      private static final long serialVersionUID = 1L;
      private String value;

      public StringValue(String value) {
        this.value = value;
      }

      @Override
      public String getStringValue() {
        return value;
      }

      @Override
      public Object getValue() {
        return getStringValue();
      }

      @Override
      public boolean equals(Object obj) {
        if (obj instanceof StringValue) {
          return value.equals(((StringValue) obj).value);
        }
        return false;
      }

      @Override
      public int hashCode() {
        return value.hashCode();
      }
    }

    /**
     * The integer part comes from the enum item's variable value, and the value is always signed;
     * equality needs the same integer (an item evaluates to an instance of its own each time and an
     * enum field to the field itself, so the instances differ for the same item).
     */
    static class EnumValue extends IntValue {
      private static final long serialVersionUID = 1L;
      private InstancesContainer enumItem;

      /**
       * The integer is read from the item once, here, with the sign forced on; later changes to
       * the item's value do not reach this object.
       */
      public EnumValue(InstancesContainer enumItem, int nofBits) {
        super(enumItem.getIntegerVariableValue(), nofBits, true);
        this.enumItem = enumItem;
      }

      @Override
      public InstancesContainer getRefValue() {
        return enumItem;
      }

      @Override
      public Object getValue() {
        return super.getValue();
      }

      /**
       * Gives the item's name, while getValue and so Value.toString give the number; code that
       * prints an enum through toString therefore shows the integer, not the name.
       */
      @Override
      public String getStringValue() {
        return enumItem.getName();
      }

      @Override
      public int hashCode() {
        return super.hashCode();
      }

      @Override
      public boolean equals(Object obj) {
        if (this == obj) {
          return true;
        }
        if (obj == null) {
          return false;
        }
        // The exact-class check means an EnumValue never equals a plain IntValue holding the same
        // number, and IntValue.equals applies the same class rule from the other side.
        if (getClass() != obj.getClass()) {
          return false;
        }
        return super.equals(obj);
      }
    }

    /**
     * A fixed-width integer: value, width in bits and signedness travel together, and the
     * constructor passes the number through Utils.truncate with that width and sign. Arith and
     * Binary read nofBits and hasSign to size their own results.
     */
    static class IntValue extends Value {
      private static final long serialVersionUID = 1L;
      private BigInteger value;
      private int nofBits;
      private boolean hasSign;

      /**
       * Shared instances for the most common constants; create hands them out instead of
       * allocating, which is harmless because every field is private and never reassigned after
       * construction.
       */
      private static final IntValue ONE = new IntValue(BigInteger.ONE, 32, true);
      private static final IntValue ZERO = new IntValue(BigInteger.ZERO, 32, true);
      private static final IntValue TRUE = new IntValue(BigInteger.ONE, 1, false);
      private static final IntValue FALSE = new IntValue(BigInteger.ZERO, 1, false);

      /**
       * Returns a shared constant only for 32-bit signed 0 and 1 or 1-bit unsigned 0 and 1; any
       * other width or sign, e.g. 1 as 8-bit unsigned, gets a new object.
       */
      public static IntValue create(BigInteger value, int nofBits, boolean hasSign) {
        if (nofBits == 32 && hasSign && BigInteger.ONE.equals(value)) {
          return ONE;
        }
        if (nofBits == 32 && hasSign && BigInteger.ZERO.equals(value)) {
          return ZERO;
        }
        if (nofBits == 1 && !hasSign && BigInteger.ONE.equals(value)) {
          return TRUE;
        }
        if (nofBits == 1 && !hasSign && BigInteger.ZERO.equals(value)) {
          return FALSE;
        }
        return new IntValue(value, nofBits, hasSign);
      }

      private IntValue(BigInteger value, int nofBits, boolean hasSign) {
        this.nofBits = nofBits;
        this.hasSign = hasSign;
        // A width of zero or less cannot be truncated to, so the value is kept unchanged after
        // printing an internal error; the object is still built and used.
        if (nofBits <= 0) {
          ScenarioUtils.print("*** Error: Internal error NBT_1");
          this.value = value;
          return;
        }
        this.value = Utils.truncate(value, nofBits, hasSign);
      }

      @Override
      public BigInteger getIntValue() {
        return value;
      }

      @Override
      public String getStringValue() {
        return value.toString();
      }

      @Override
      public Object getValue() {
        return getIntValue();
      }

      /**
       * Only the class and the number are compared; width and sign are ignored, so 5 as 8-bit
       * unsigned equals 5 as 32-bit signed, and hashCode follows the same rule.
       */
      @Override
      public boolean equals(Object obj) {
        if (value == null || obj == null || !(obj.getClass() == this.getClass())) {
          return false;
        }
        return value.equals(((IntValue) obj).value);
      }

      @Override
      public int hashCode() {
        return this.value.hashCode();
      }

      /**
       * Converts only when the requested signedness differs, keeping the width: unsigned to signed
       * goes through Utils.signed, signed to unsigned through Utils.unsigned, and a matching
       * request returns this object unchanged.
       */
      @Override
      public Value toUorS(boolean isSigned) {
        if (!hasSign && isSigned) {
          return Value.from(Utils.signed(value, nofBits), nofBits, true);
        }
        if (hasSign && !isSigned) {
          return Value.from(Utils.unsigned(value, nofBits), nofBits, false);
        }
        return this;
      }

      @Override
      public Value toUnsigned() {
        if (hasSign) {
          return Value.from(Utils.unsigned(value, nofBits), nofBits, false);
        } else {
          return this;
        }
      }

      @Override
      public Value toSigned() {
        if (hasSign) {
          return this;
        }
        return Value.from(Utils.signed(value, nofBits), nofBits, true);
      }

      @Override
      public int nofBits() {
        return nofBits;
      }

      @Override
      public boolean hasSign() {
        return hasSign;
      }

      /**
       * Turns the constant into a solver term through the model's cache keyed by sign, width and
       * value, so the same literal used twice shares one constant variable.
       */
      @Override
      public IntVariable intVar(Model model) {
        return model.getCachedConstant(hasSign, nofBits, value);
      }
    }

    /**
     * A reference to an instance such as a struct, collection, component or action. It has no
     * numeric or string form; asking for one throws an EvaluationException that names the
     * instance, which surfaces as a user-facing error instead of an internal one.
     */
    static class RefValue extends Value {
      private static final long serialVersionUID = 1L;
      private InstancesContainer value;

      public RefValue(InstancesContainer value) {
        this.value = value;
      }

      @Override
      public BigInteger getIntValue() {
        throw new Solver.EvaluationException(
            "The value of '" + value.name + "' cannot be represented as a number");
      }

      @Override
      public String getStringValue() {
        throw new Solver.EvaluationException(
            "The value of '" + value.name + "' cannot be represented as a string");
      }

      @Override
      public InstancesContainer getRefValue() {
        return value;
      }

      @Override
      public Object getValue() {
        return getRefValue();
      }

      @Override
      public boolean equals(Object obj) {
        if (obj instanceof RefValue) {
          return value.equals(((RefValue) obj).value);
        }
        return false;
      }

      @Override
      public int hashCode() {
        return value.hashCode();
      }
    }

    /**
     * Stands for an absent value: getters return null and the sign conversions return this object,
     * so a NullValue can pass through code that converts signedness. Assign treats it as nothing
     * to store.
     */
    static class NullValue extends Value {
      private static final long serialVersionUID = 1L;

      @Override
      public BigInteger getIntValue() {
        return null;
      }

      @Override
      public String getStringValue() {
        return "";
      }

      @Override
      public InstancesContainer getRefValue() {
        return null;
      }

      @Override
      public Value toUorS(boolean isSigned) {
        return this;
      }

      @Override
      public Value toUnsigned() {
        return this;
      }

      @Override
      public Value toSigned() {
        return this;
      }
    }

    /**
     * Carries an error message and location; it is printed as a side effect of construction, so
     * creating one already reports the problem. Conditional.evaluate uses it when its condition
     * yields nothing.
     */
    static class ErrorValue extends Value {
      private static final long serialVersionUID = 1L;
      private int line;
      private ParserPath parserPath;
      private String message;

      public ErrorValue(String message, int line, ParserPath parserPath) {
        this.message = message;
        this.line = line;
        this.parserPath = parserPath;
        print();
      }

      public void print() {
        ScenarioUtils.printError(message, false, line, parserPath);
      }
    }

    /**
     * Copies a value kind by kind, mapping null to a fresh NullValue. An ErrorValue or any other
     * subclass not listed here reaches the final throw.
     */
    public static Value from(Value value) {
      if (value == null) {
        return new NullValue();
      }
      if (value instanceof HndlValue) {
        return new HndlValue(((HndlValue) value).region, ((HndlValue) value).address,
            ((HndlValue) value).offset, ((HndlValue) value).size, ((HndlValue) value).permanent);
      } else if (value instanceof EnumValue) {
        return new EnumValue(((EnumValue) value).enumItem, ((IntValue) value).nofBits());
      } else if (value instanceof StringValue) {
        return new StringValue(((StringValue) value).value);
      } else if (value instanceof RefValue) {
        return new RefValue(((RefValue) value).value);
      } else if (value instanceof IntValue) {
        return IntValue.create(((IntValue) value).value, ((IntValue) value).nofBits(),
            ((IntValue) value).hasSign());
      } else if (value instanceof NullValue) {
        return new NullValue();
      }
      throw new UnsupportedOperationException();
    }

    /**
     * Only IntValue overrides this; any other kind reaching a solver term through it throws, which
     * MethodCall.getExpression avoids by testing isInteger first.
     */
    public IntVariable intVar(Model model) {
      throw new UnsupportedOperationException();
    }

    /**
     * Returns the shared 1-bit unsigned TRUE or FALSE, the same objects IntValue.create gives for
     * those numbers.
     */
    public static Value from(boolean value) {
      return value ? IntValue.TRUE : IntValue.FALSE;
    }

    /**
     * Builds a Value from a raw Java object or another Value. nofBits and hasSign apply only to
     * integer inputs and to the width of an EnumValue; handles, strings, references and nulls
     * ignore them. For example, an Integer 5 with 8 and false gives 5 as an 8-bit unsigned
     * IntValue.
     */
    public static Value from(Object value, int nofBits, boolean hasSign) {
      if (value == null) {
        return new NullValue();
      } else if (value instanceof HndlValue) {
        return new HndlValue(((HndlValue) value).region, ((HndlValue) value).address,
            ((HndlValue) value).offset, ((HndlValue) value).size, ((HndlValue) value).permanent);
      } else if (value instanceof EnumValue) {
        return new EnumValue(((EnumValue) value).enumItem, nofBits);
      } else if (value instanceof StringValue) {
        return new StringValue(((StringValue) value).value);
      } else if (value instanceof RefValue) {
        return new RefValue(((RefValue) value).value);
      } else if (value instanceof IntValue) {
        return IntValue.create(((IntValue) value).value, nofBits, hasSign);
      } else if (value instanceof NullValue) {
        return new NullValue();
      } else if (value instanceof InstancesContainer && ((InstancesContainer) value).isEnumType()) {
        return new EnumValue((InstancesContainer) value, 32);
      } else if (value instanceof BigInteger) {
        return IntValue.create((BigInteger) value, nofBits, hasSign);
      } else if (value instanceof Long || value.getClass() == Long.TYPE) {
        return IntValue.create(BigInteger.valueOf((Long) value), nofBits, hasSign);
      } else if (value instanceof Integer || value.getClass() == Integer.TYPE) {
        return IntValue.create(BigInteger.valueOf((Integer) value), nofBits, hasSign);
      } else if (value instanceof String) {
        return new StringValue((String) value);
      } else if (value instanceof InstancesContainer) {
        return new RefValue((InstancesContainer) value);
      } else {
        throw new UnsupportedOperationException();
      }
    }

    /**
     * Prints whatever getValue returns, so integers print in decimal, handles as their BigInteger
     * lower address and enums as their number.
     */
    @Override
    public String toString() {
      Object value = getValue();
      return value == null ? "null" : value.toString();
    }

    public Object getValue() {
      return null;
    }

    /**
     * Minus one means the value has no bit width; IntValue overrides it. Callers that size results
     * from nofBits, such as Binary, only read it after checking isInteger.
     */
    public int nofBits() {
      return -1;
    }

    public boolean hasSign() {
      return true;
    }

    public static ErrorValue errorValue(String message, int line, ParserPath parserPath) {
      return new ErrorValue(message, line, parserPath);
    }

    /**
     * Default getters throw so that asking a value for the wrong kind fails at once; each subclass
     * overrides only the getters for the data it holds.
     */
    public BigInteger getIntValue() {
      throw new UnsupportedOperationException();
    }

    public String getStringValue() {
      throw new UnsupportedOperationException();
    }

    public InstancesContainer getRefValue() {
      throw new UnsupportedOperationException();
    }

    public HndlValue getHndlValue() {
      throw new UnsupportedOperationException();
    }

    public Value[] getArrayValue() {
      throw new UnsupportedOperationException();
    }

    public static boolean isNull(Value value) {
      return value instanceof NullValue;
    }

    public static boolean isString(Value value) {
      return value instanceof StringValue;
    }

    public static boolean isInteger(Value value) {
      return value instanceof IntValue;
    }

    public static boolean isEnumItem(Value value) {
      return value instanceof EnumValue;
    }

    public static boolean isReference(Value value) {
      return value instanceof RefValue;
    }

    /**
     * Only integer values count: nonzero is true, and strings, references, handles and nulls are
     * false whatever they hold. EnumValue qualifies as an IntValue, so an enum item with a nonzero
     * number is true.
     */
    public static boolean isTrue(Value value) {
      if (value instanceof IntValue && !BigInteger.ZERO.equals(value.getIntValue())) {
        return true;
      }
      return false;
    }

    /**
     * True only for references whose unwrapped instance asks for value-copy assignment; callers
     * then deep-copy the instance instead of storing the reference.
     */
    public static boolean isValueCopyAssignment(Value value) {
      if( !isReference(value)) {
        return false;
      }
      InstancesContainer refValue = Utils.unwrapReferenceInstance(value.getRefValue());
      return refValue.isValueCopyAssignment();
    }

    /*
     * Converts the current value to either signed or unsigned
     */
    public Value toUorS(boolean isSigned) {
      throw new UnsupportedOperationException();
    }

    /*
     * Converts the current value to unsigned
     */
    public Value toUnsigned() {
      throw new UnsupportedOperationException();
    }

    /*
     * Converts the current value to signed
     */
    public Value toSigned() {
      throw new UnsupportedOperationException();
    }

    public static HndlValue from(RegionInstance region, BigInteger address, BigInteger offset,
        BigInteger size, boolean permanent) {
      return new HndlValue(region, address, offset, size, permanent);
    }

    /**
     * Makes a sub-handle starting at an offset into an existing one. The offset may equal the
     * remaining size but not exceed it. Example: address 256, offset 8, size 32 leaves 24 bytes;
     * asking for offset 4 gives address 264, offset 4 and size 24, whose lower address is 268.
     */
    public static HndlValue from(HndlValue hndlValue,
        BigInteger offset,
        int line,
        ParserPath parserPath) {
      BigInteger size = hndlValue.getSize();

      if (size.compareTo(offset) < 0) {
        throw new Solver.EvaluationException("Offset value is out of handle range",
            line, parserPath);
      }
      return new HndlValue(hndlValue.region, hndlValue.getLowerAddress(), offset, size,
          hndlValue.permanent);
    }

    public static boolean isHandle(Value value) {
      return value instanceof HndlValue;
    }
  }

  /**
   * A hard or soft ordering request between two sets of actions. It produces no solver terms:
   * getExpression applies the order to the scheduler directly and returns null, and toConstraint
   * calls it only for that side effect.
   */
  public static class Scheduling extends Expression {
    private static final long serialVersionUID = 1L;

    public enum Operator {
      BEFORE, PARALLEL;
    }

    /**
     * Both sides are Hid nodes resolved to action instances at scheduling time; isSoft turns an
     * unsatisfiable request from an error into a warning.
     */
    private Hid expr1;
    private Hid expr2;
    private Operator op;
    private boolean isSoft;

    public Scheduling(Operator op, Hid expr1, Hid expr2, boolean isSoft, int line,
        ParserPath parserPath) {
      super(line, parserPath);
      this.op = op;
      this.expr1 = expr1;
      this.expr2 = expr2;
      this.isSoft = isSoft;
    }

    @Override
    public LazyString toString(boolean enclosed) {
      return LazyString.create(
          () -> Utils.append("'", expr1.toString(false), "' ", op.toString().toLowerCase(),
              " '", expr2.toString(false), "'"));
    }

    /**
     * Procedural evaluation has nothing to compute, so it returns a single NullValue with this
     * node's text.
     */
    @Override
    public List<ExprAndDep<Value>> evaluate(Scenario scenario,
        InstancesContainer currentInstanceScope) {
      return Collections
          .singletonList(new ExprAndDep<>(Value.from(null, -1, false), (InstancesContainer) null,
              toString(true), line));
    }

    @Override
    public List<ExprAndDep<IntVariable>> getExpression(Scenario scenario, Model model,
        Map<String, InstancesContainer.GeneratedVar> variableSolverMap,
        Map<AbstractConstraint, ConstraintDescriptor.Text> cspToReadableTextMap,
        InstancesContainer forallInstanceScope, InstancesContainer currentInstanceScope,
        boolean keepClosestToMax, int maxTraversalIndex, boolean reportEvaluationError) {
      // If either side resolves to no instance there is nothing to order, and returning null makes
      // the caller produce no constraint.
      List<InstancePath> actionInstancePaths1 = expr1.getVariablesPaths(scenario, false,
          currentInstanceScope, keepClosestToMax, maxTraversalIndex);
      if (actionInstancePaths1 == null || actionInstancePaths1.isEmpty()) {
        return null;
      }
      List<InstancePath> actionInstancePaths2 = expr2.getVariablesPaths(scenario, false,
          currentInstanceScope, keepClosestToMax, maxTraversalIndex);
      if (actionInstancePaths2 == null || actionInstancePaths2.isEmpty()) {
        return null;
      }
      // Every pair from the two sides is ordered; field instances are skipped, and the remaining
      // instances are cast to ActionInstance.
      for (InstancePath actionInstancePath1 : actionInstancePaths1) {
        InstancesContainer actionInstance1 = actionInstancePath1.getInstance();
        if (actionInstance1 instanceof FieldInstance) {
          continue;
        }
        for (InstancePath actionInstancePath2 : actionInstancePaths2) {
          InstancesContainer actionInstance2 = actionInstancePath2.getInstance();
          if (actionInstance2 instanceof FieldInstance) {
            continue;
          }
          // For BEFORE, an order that already holds is only recorded as a dependency; an order
          // that can still be arranged is applied with scheduleBefore and then recorded. The
          // dependency is recorded in both cases so the scheduler sees the pair.
          if (op == Operator.BEFORE) {
            if (((ActionInstance) actionInstance1).isBefore((ActionInstance) actionInstance2)) {
              scenario.scheduler.scheduleDependency((ActionInstance) actionInstance1,
                  (ActionInstance) actionInstance2);
            } else if (((ActionInstance) actionInstance1)
                .canScheduleBefore((ActionInstance) actionInstance2)) {
              ((ActionInstance) actionInstance1).scheduleBefore((ActionInstance) actionInstance2);
              scenario.scheduler.scheduleDependency((ActionInstance) actionInstance1,
                  (ActionInstance) actionInstance2);
            } else if (!isSoft) {
              // A hard request that cannot be met stops the solve by throwing SolverException
              // after the error is printed; the remaining pairs are not visited.
              ScenarioUtils.printError(
                  Utils.append("Scheduling constraint ", this.toString(),
                      " cannot be satisfied"),
                  true, line, parserPath);
              throw new Solver.SolverException();
            } else {
              // A soft request that cannot be met is reported as a warning and the loop continues
              // with the next pair.
              ScenarioUtils
                  .printWarning(
                      Utils.append("Scheduling soft constraint ", this.toString(),
                          " cannot be satisfied (ignored)"),
                      true, line, parserPath);
            }
          } else {
            // PARALLEL follows the same three outcomes as BEFORE, using isParallel,
            // canScheduleParallel and scheduleParallel.
            if (((ActionInstance) actionInstance1)
                .isParallel((ActionInstance) actionInstance2)) {
              scenario.scheduler.scheduleDependency((ActionInstance) actionInstance1,
                  (ActionInstance) actionInstance2);
            } else if (((ActionInstance) actionInstance1)
                .canScheduleParallel((ActionInstance) actionInstance2)) {
              ((ActionInstance) actionInstance1)
                  .scheduleParallel((ActionInstance) actionInstance2);
              scenario.scheduler.scheduleDependency((ActionInstance) actionInstance1,
                  (ActionInstance) actionInstance2);
            } else if (!isSoft) {
              ScenarioUtils.printError(
                  Utils.append("Scheduling constraint ", this.toString(),
                      " cannot be satisfied"),
                  true, line, parserPath);
              throw new Solver.SolverException();
            } else {
              ScenarioUtils
                  .printWarning(
                      Utils.append("Scheduling soft constraint ", this.toString(),
                          " cannot be satisfied (ignored)"),
                      true, line, parserPath);
            }
          }
        }
      }
      // Always null: the effect of this node is the scheduling done above, never a constraint.
      return null;
    }

    @Override
    public boolean isRand() {
      return false;
    }

    @Override
    public boolean isRuntime() {
      return false;
    }

    @Override
    public boolean isUninitActionHandle() {
      return false;
    }

    @Override
    public boolean isIndex() {
      return false;
    }

    @Override
    public boolean isConstant() {
      return false;
    }

    @Override
    public List<ExpressionError> getErrors() {
      return Utils.collectErrors(expr1, expr2);
    }

    @Override
    public void cleanErrors() {
      Utils.cleanErrors(expr1, expr2);
    }
  }

  /**
   * Comparison and boolean operators. Besides the operator and operands each node carries
   * hrTextKind, which InRange, DistRange and IfThenElse set so that a tree of Logic nodes reads
   * back as range or if/else text rather than as nested operators.
   */
  public static class Logic extends Expression {

        /**
         * Order matters: the switches below use each constant's position counted from 1, so
         * IN_TEXT is 1 through IF_ELSE at 8, and OP_TEXT, the seventh, is the default kind.
         */
        public enum TextKind {
            IN_TEXT,
            RANGE_TEXT,
            COMMA_TEXT,
            RHS_TEXT,
            RHS_RANGE_TEXT,
            LHS_TEXT,
            OP_TEXT,
            IF_ELSE,
        }

    private static final long serialVersionUID = 1L;

    /**
     * The operator may be null for the key/value pair holders built by InlineInit.addItem(key,
     * value); those nodes are read for their operands only and never evaluated as Logic.
     */
    protected Operator op;
    protected Expression left;
    protected Expression right;

    /**
     * Chooses the text form; OP_TEXT prints as an ordinary operator, the other kinds print pieces
     * of range, list or if/else syntax.
     */
    private TextKind hrTextKind;
		private static volatile int[]			$SWITCH_TABLE$ro$amiq$pssdt$model$reflection$elaboration$Expression$Logic$Operator;
		private static volatile int[]			$SWITCH_TABLE$ro$amiq$pssdt$model$reflection$elaboration$Expression$Logic$TextKind;

		// Switch tables: each constant maps to its position in declaration order, counted from 1.
		private static int[] $SWITCH_TABLE$ro$amiq$pssdt$model$reflection$elaboration$Expression$Logic$Operator() {
			int[] table = $SWITCH_TABLE$ro$amiq$pssdt$model$reflection$elaboration$Expression$Logic$Operator;
			// Built on first use and kept in the volatile field; two threads racing here at most
			// build equal tables twice. For Operator, LT maps to 1, NOT (ninth) to 9 and XOR to
			// 12, matching the case labels below.
			if (table == null) {
				table = new int[Operator.values().length];
				for (Operator value : Operator.values()) {
					table[value.ordinal()] = value.ordinal() + 1;
				}
				$SWITCH_TABLE$ro$amiq$pssdt$model$reflection$elaboration$Expression$Logic$Operator = table;
			}
			return table;
		}

		private static int[] $SWITCH_TABLE$ro$amiq$pssdt$model$reflection$elaboration$Expression$Logic$TextKind() {
			int[] table = $SWITCH_TABLE$ro$amiq$pssdt$model$reflection$elaboration$Expression$Logic$TextKind;
			if (table == null) {
				table = new int[TextKind.values().length];
				for (TextKind value : TextKind.values()) {
					table[value.ordinal()] = value.ordinal() + 1;
				}
				$SWITCH_TABLE$ro$amiq$pssdt$model$reflection$elaboration$Expression$Logic$TextKind = table;
			}
			return table;
		}

		/**
		 * Ordinary operator nodes use OP_TEXT; range and if/else builders use the second
		 * constructor to pick another kind.
		 */
		public Logic(Operator op, Expression left, Expression right, int line, ParserPath parserPath) {
			super(line, parserPath);
			this.op = op;
			this.left = left;
			this.right = right;
			this.hrTextKind = TextKind.OP_TEXT;
		}

		public Logic(Operator op, Expression left, Expression right, TextKind hrTextKind, int line, ParserPath parserPath) {
			super(line, parserPath);
			this.op = op;
			this.left = left;
			this.right = right;
			this.hrTextKind = hrTextKind;
		}

		@Override
		public LazyString toString(boolean enclosed) {
			// With OP_TEXT, NOT prints as a prefix on the left operand and ignores any right
			// operand; every other operator prints left, op and right, wrapped in parentheses only
			// when enclosed is requested.
			if (hrTextKind == TextKind.OP_TEXT) {
				switch ($SWITCH_TABLE$ro$amiq$pssdt$model$reflection$elaboration$Expression$Logic$Operator()[op.ordinal()]) {
					case 9: // unary negation
						return LazyString.create(() -> {
							String result = Utils.append(op.toString(), left.toString());
							return enclosed ? Utils.append("(", result, ")") : result;
						});
					default:
						return LazyString.create(() -> {
							String result = Utils.append(left.toString(), op.toString(), right.toString());
							return enclosed ? Utils.append("(", result, ")") : result;
						});
				}
			} else {
				// Other kinds build from the operands' unenclosed text; the right operand's text
				// is taken only for binary operators, since NOT has none.
				LazyString hrLeftText = left.toString(false);
				switch ($SWITCH_TABLE$ro$amiq$pssdt$model$reflection$elaboration$Expression$Logic$Operator()[op.ordinal()]) {
					case 9: // unary negation
						return LazyString.create(() -> {
							String result = Utils.append(op.toString(), hrLeftText);
							return enclosed ? Utils.append("(", result, ")") : result;
						});
					default:
						LazyString hrRightText = right.toString(false);
						switch ($SWITCH_TABLE$ro$amiq$pssdt$model$reflection$elaboration$Expression$Logic$TextKind()[hrTextKind.ordinal()]) {
							// IN_TEXT keeps only the bound: x >= 5 reads 5.. and x <= 9 reads ..9,
							// while equality reads just the value.
							case 1: { // IN_TEXT
								return op == Operator.GTE ? LazyString.create(() -> Utils.append(hrRightText, ".."))
									: op == Operator.LTE ? LazyString.create(() -> Utils.append("..", hrRightText))
										: hrRightText;
							}
							// Joins two bound texts with .. unless one already carries it; GTE and
							// LTE children built with RHS_TEXT give 5 and 9, which join to 5..9.
							case 2: { // RANGE_TEXT
								return LazyString.create(() -> {
									String separator = !hrLeftText.toString().endsWith("..") && !hrRightText.toString().startsWith("..")
										? ".." : "";
									return Utils.append(hrLeftText, separator, hrRightText);
								});
							}
							case 3: { // COMMA_TEXT
								return LazyString.create(() -> Utils.append(hrLeftText, ", ", hrRightText));
							}
							case 4: { // RHS_TEXT
								return hrRightText;
							}
							case 5: { // RHS_RANGE_TEXT
								// Right handed side of a range
								return op == Operator.GTE ? LazyString.create(() -> Utils.append(hrRightText, ".."))
									: op == Operator.LTE ? LazyString.create(() -> Utils.append("..", hrRightText))
										: hrRightText;
							}
							case 6: { // LHS_TEXT
								return hrLeftText;
							}
							// IfThenElse builds AND(IMPLY(c, t), OR(c, e)), all with IF_ELSE; the
							// IMPLY part reads as if c t, the OR part as else e, and the AND glues
							// the two, so the whole reads if c t else e.
							case 8: // IF_ELSE
								if (op == Operator.IMPLY) {
									return LazyString.create(() -> Utils.append("if ", hrLeftText, " ", hrRightText));
								}
								if (op == Operator.OR) {
									return LazyString.create(() -> Utils.append(" else ", hrRightText));
								}
								return LazyString.create(() -> Utils.append(hrLeftText, hrRightText));
							// OP_TEXT never arrives here because it took the first branch; kinds
							// not listed above fall back to a parenthesised operator form.
							default:
								return LazyString.create(() -> Utils.append("(", hrLeftText, op.toString(), hrRightText, ")"));
						}
				}
			}
		}


		/**
		 * Computes the operator over concrete values. Each operand yields a list, one entry per
		 * matched instance, and the result holds one entry per usable pair, so a comparison over
		 * two matches on each side gives four results.
		 */
		@Override
		public List<ExprAndDep<Value>> evaluate(Scenario scenario, InstancesContainer currentInstanceScope) {
			List<ExprAndDep<Value>> result = new ArrayList<>();
			List<ExprAndDep<Value>> vars1 = evaluateOperand(scenario, left, currentInstanceScope);

			// Short cut for AND: when the left side is a single zero, the right side is not
			// evaluated and one false result is returned, so side effects and errors in the right
			// operand are skipped.
			if(op == Operator.AND && vars1.size() == 1 && vars1.get(0).expr.getIntValue().equals(BigInteger.ZERO)) {
				result.add(new ExprAndDep<>(Value.from(BigInteger.ZERO, 1, false), vars1.get(0).dependencies, hrText(vars1.get(0).hrText, right.toString(true)), line));
				return result;
			}

			// Matching short cut for OR: a single nonzero left value yields true without
			// evaluating the right side. Both short cuts need exactly one left entry; with several
			// entries the right side is always evaluated.
			if(op == Operator.OR && vars1.size() == 1 && !vars1.get(0).expr.getIntValue().equals(BigInteger.ZERO)) {
				result.add(new ExprAndDep<>(Value.from(BigInteger.ONE, 1, false), vars1.get(0).dependencies, hrText(vars1.get(0).hrText, right.toString(true)), line));
				return result;
			}

			// NOT has no right operand, so the right list is empty and the inner loop below never
			// runs for it.
			List<ExprAndDep<Value>> vars2 =  right == null ? Collections.emptyList() :
				evaluateOperand(scenario, right, currentInstanceScope);


			for (ExprAndDep<Value> var1 : vars1) {
				// A left entry takes part when it is an integer or when the operator is IN, EQ or
				// NOT_EQ, which also compare references, strings and nulls; vacuous entries and
				// other kinds are dropped with neither a result nor an error.
				if((Value.isInteger(var1.expr) || op == Operator.IN || op == Operator.EQ || op == Operator.NOT_EQ) && !var1.isVacuous()) {
					switch($SWITCH_TABLE$ro$amiq$pssdt$model$reflection$elaboration$Expression$Logic$Operator()[op.ordinal()]) {
					case 9: // unary negation
						// BigInteger.not gives -x-1, so 0 becomes -1 and 1 becomes -2; the value
						// is then stored as a 1-bit unsigned result through Value.from.
						result.add(new ExprAndDep<>(Value.from(var1.expr.getIntValue().not(), 1, false), var1.dependencies, hrText(var1.hrText, null), line));
						break;
					default:
						// Each left entry is tried against every right entry; a right entry that
						// is not an integer is dropped unless the operator is IN, EQ or NOT_EQ.
						for(ExprAndDep<Value> var2 : vars2) {
							if((Value.isInteger(var2.expr) || op == Operator.IN || op == Operator.EQ || op == Operator.NOT_EQ) && !var2.isVacuous()) {
								switch($SWITCH_TABLE$ro$amiq$pssdt$model$reflection$elaboration$Expression$Logic$Operator()[op.ordinal()]) {
								// The four orderings compare the BigInteger values and return
								// shared 1-bit booleans; widths and signedness of the operands
								// play no part in the comparison.
								case 1: // less than
									result.add(new ExprAndDep<>(Value.from(var1.expr.getIntValue().compareTo(var2.expr.getIntValue()) < 0), var1.dependencies, var2.dependencies, hrText(var1.hrText, var2.hrText), line));
									break;
								case 2: // LTE
									result.add(new ExprAndDep<>(Value.from(var1.expr.getIntValue().compareTo(var2.expr.getIntValue()) <= 0), var1.dependencies, var2.dependencies, hrText(var1.hrText, var2.hrText), line));
									break;
								case 3: // greater than
									result.add(new ExprAndDep<>(Value.from(var1.expr.getIntValue().compareTo(var2.expr.getIntValue()) > 0), var1.dependencies, var2.dependencies, hrText(var1.hrText, var2.hrText), line));
									break;
								case 4: // GTE
									result.add(new ExprAndDep<>(Value.from(var1.expr.getIntValue().compareTo(var2.expr.getIntValue()) >= 0), var1.dependencies, var2.dependencies, hrText(var1.hrText, var2.hrText), line));
									break;
								case 5: // EQ
								case 6: // NOT_EQ
									// Two references are compared by deepCompare on their
									// instances, two nulls are equal, and anything else uses
									// Value.equals, which for integers ignores width and sign.
									boolean isEquals = false;
									if (Value.isReference(var1.expr) && Value.isReference(var2.expr)) {
										isEquals = var1.expr.getRefValue().deepCompare(var2.expr.getRefValue(), false, false, line, parserPath);
									} else if (Value.isNull(var1.expr) && Value.isNull(var2.expr)) {
										isEquals = true;
									} else {
										isEquals = var1.expr.equals(var2.expr);
									}
									// == binds tighter than ^, so this is isEquals XOR (op is
									// NOT_EQ): equal operands give 1 for EQ and 0 for NOT_EQ.
									BigInteger value = isEquals ^ op == Operator.NOT_EQ ? BigInteger.ONE : BigInteger.ZERO;
									result.add(new ExprAndDep<>(Value.from(value, 1, false), var1.dependencies, var2.dependencies, hrText(var1.hrText, var2.hrText), line));
									break;
								case 7: // IN
									// The right operand must be a reference to a collection; only
									// its array items are scanned, each compared by deepCompare
									// when the left side is a reference, else by Value.equals.
									Collection<FieldInstance> arrayElements = Utils.unwrapReferenceInstance(var2.expr.getRefValue()).getFieldInstances().values();
									for (FieldInstance arrayElement : arrayElements) {
										if (!arrayElement.isArrayItem()) {
											continue;
										}
										Value itemValue = arrayElement.getVariableValue(true);
										final boolean isEquals2 = (Value.isReference(var1.expr)
											&& var1.expr.getRefValue()
															.deepCompare(itemValue.getRefValue(), true, false, line, parserPath))
														|| var1.expr
														.equals(itemValue);
										// A match ends evaluation at once: results from earlier
										// pairs are cleared and a single 1 is returned, so one hit
										// anywhere makes the whole IN true.
										if(isEquals2) {
											result.clear();
											result.add(new ExprAndDep<>(Value.from(BigInteger.ONE, 32, false), var1.dependencies, var2.dependencies, LazyString.create(() -> Utils.append("(", var1.hrText, " in ", var2.hrText, ")")), line));
											return result;
										}
									}
									// No item matched for this pair, so a 0 is added and the outer
									// loops continue with the next pair.
									result.add(new ExprAndDep<>(Value.from(BigInteger.ZERO, 32, false), var1.dependencies, var2.dependencies, LazyString.create(() -> Utils.append("(", var1.hrText, " in ", var2.hrText, ")")), line));
									break;
								case 8: // IMPLY
									result.add(new ExprAndDep<>(Value.from(!var1.expr.getIntValue().not().or(var2.expr.getIntValue()).equals(BigInteger.ZERO)), var1.dependencies, var2.dependencies, hrText(var1.hrText, var2.hrText), line));
									break;
								// OR, AND and XOR combine the two numbers bitwise and then test
								// the result for nonzero, e.g. 3 OR 0 gives 3 and so true.
								case 10: // OR
									result.add(new ExprAndDep<>(Value.from(!var1.expr.getIntValue().or(var2.expr.getIntValue()).equals(BigInteger.ZERO)), var1.dependencies, var2.dependencies, hrText(var1.hrText, var2.hrText), line));
									break;
								case 11: // AND
									result.add(new ExprAndDep<>(Value.from(!var1.expr.getIntValue().and(var2.expr.getIntValue()).equals(BigInteger.ZERO)), var1.dependencies, var2.dependencies, hrText(var1.hrText, var2.hrText), line));
									break;
								case 12: // exclusive or
									result.add(new ExprAndDep<>(Value.from(!var1.expr.getIntValue().xor(var2.expr.getIntValue()).equals(BigInteger.ZERO)), var1.dependencies, var2.dependencies, hrText(var1.hrText, var2.hrText), line));
									break;
								default:
									// Any operator without a case here cannot be evaluated
									// procedurally and raises an EvaluationException naming this
									// expression.
									throw new Solver.EvaluationException("Cannot evaluate '" + this.toString(false) + "' expression (OP)", line, this.parserPath);

								}
							}
						}
						break;
					}
				}

			}
			return result;
		}

		/**
		 * Builds solver terms instead of values, with the same pairing as evaluate: each left term
		 * meets each right term. A missing left or right side turns the whole node into null,
		 * which callers treat as no constraint.
		 */
		@Override
		public List<ExprAndDep<IntVariable>> getExpression(Scenario scenario, Model model,
			Map<String, InstancesContainer.GeneratedVar> variableSolverMap, Map<AbstractConstraint, ConstraintDescriptor.Text> cspToReadableTextMap,
			InstancesContainer forallInstanceScope, InstancesContainer currentInstanceScope,
			boolean keepClosestToMax, int maxTraversalIndex, boolean reportEvaluationError) {
			List<ExprAndDep<IntVariable>> vars1 = left.getExpression(scenario, model, variableSolverMap, cspToReadableTextMap, forallInstanceScope, currentInstanceScope, keepClosestToMax, maxTraversalIndex, reportEvaluationError);
			if (vars1 == null || vars1.isEmpty()) {
				return null;
			}
			// For NOT, right is null and the list stays null; the NOT case never reads it.
			List<ExprAndDep<IntVariable>> vars2 = right == null ? null :
				right.getExpression(scenario, model, variableSolverMap, cspToReadableTextMap, forallInstanceScope, currentInstanceScope, keepClosestToMax, maxTraversalIndex, reportEvaluationError);

			List<ExprAndDep<IntVariable>> result = new ArrayList<>();

			for(ExprAndDep<IntVariable> var1 : vars1) {
				// Vacuous left terms are skipped, so a pair only yields a term when both of its
				// sides are usable.
				if (var1.isVacuous()) {
					continue;
				}

				switch($SWITCH_TABLE$ro$amiq$pssdt$model$reflection$elaboration$Expression$Logic$Operator()[op.ordinal()]) {
					case 9: // unary negation
						result.add(new ExprAndDep<>(var1.expr.not(), var1.dependencies, hrText(var1.hrText, null), line));
						break;
					default:
						// A binary operator without right terms returns null for the whole node,
						// discarding any pairs already added for earlier left terms.
						if (vars2 == null || vars2.isEmpty()) {
							return null;
						}
						for(ExprAndDep<IntVariable> var2 : vars2) {
							// A term paired with the very same ExprAndDep object is skipped;
							// distinct entries that wrap the same variable are still paired.
							if(var1 == var2 || var2.isVacuous()) {
								continue;
							}
							switch($SWITCH_TABLE$ro$amiq$pssdt$model$reflection$elaboration$Expression$Logic$Operator()[op.ordinal()]) {
							// Comparisons become constraints reified into boolean terms so they
							// can be combined further, e.g. inside AND or IMPLY, before
							// toConstraint handles the top level.
							case 1: // less than
								result.add(new ExprAndDep<>(var1.expr.lt(var2.expr).reify(), var1.dependencies, var2.dependencies, hrText(var1.hrText, var2.hrText), line));
								break;
							case 2: // LTE
								result.add(new ExprAndDep<>(var1.expr.le(var2.expr).reify(), var1.dependencies, var2.dependencies, hrText(var1.hrText, var2.hrText), line));
								break;
							case 3: // greater than
								result.add(new ExprAndDep<>(var1.expr.gt(var2.expr).reify(), var1.dependencies, var2.dependencies, hrText(var1.hrText, var2.hrText), line));
								break;
							case 4: // GTE
								result.add(new ExprAndDep<>(var1.expr.ge(var2.expr).reify(), var1.dependencies, var2.dependencies, hrText(var1.hrText, var2.hrText), line));
								break;
							case 5: // EQ
								result.add(new ExprAndDep<>(var1.expr.eq(var2.expr).reify(), var1.dependencies, var2.dependencies, hrText(var1.hrText, var2.hrText), line));
								break;
							case 6: // NOT_EQ
								result.add(new ExprAndDep<>(var1.expr.ne(var2.expr).reify(), var1.dependencies, var2.dependencies, hrText(var1.hrText, var2.hrText), line));
								break;
							case 7: // IN
								// IN ORs together one reified equality per element of the compound
								// variable on the right, comparing the left term with each element
								// in the order of the element map.
								ReifBoolVariable reif;
								IntVariable temp = null;
								for (Variable elementVariable : ((CompoundVariable) var2.expr).variables.values()) {
									reif = var1.expr.eq((IntVariable) elementVariable).reify();
									temp = temp != null ? reif.or(temp) : reif;
								}
								// An empty collection gives no equalities, so the OR falls back to
								// the constant 0 and the IN term can only be false.
								temp = temp == null ? Value.from(BigInteger.ZERO, 1, false).intVar(model) : temp;

								// The OR is compared against 1 and reified, giving a single
								// boolean term with its own readable text.
								result.add(new ExprAndDep<>(temp.eq(Value.from(BigInteger.ONE, 1, false).intVar(model)).reify(),
									var1.dependencies, var2.dependencies, LazyString.create(() -> Utils.append("(", var1.hrText, " in ", var2.hrText, ")")), line));
								break;
							// Implication is built as not(left) or right on the solver terms; OR,
							// AND and XOR below pass the operand terms through the matching model
							// operations without reifying.
							case 8: // IMPLY
								result.add(new ExprAndDep<>(var1.expr.not().or(var2.expr), var1.dependencies, var2.dependencies, hrText(var1.hrText, var2.hrText), line));
								break;
							case 10: // OR
								result.add(new ExprAndDep<>(var1.expr.or(var2.expr), var1.dependencies, var2.dependencies, hrText(var1.hrText, var2.hrText), line));
								break;
							case 11: // AND
								result.add(new ExprAndDep<>(var1.expr.and(var2.expr), var1.dependencies, var2.dependencies, hrText(var1.hrText, var2.hrText), line));
								break;
							case 12: // exclusive or
								result.add(new ExprAndDep<>(var1.expr.xor(var2.expr), var1.dependencies, var2.dependencies, hrText(var1.hrText, var2.hrText), line));
								break;
							default:
							}
						}
						break;
				}

			}
			return result;
		}

		/**
		 * Builds the readable text for one result from its operands' texts, following the same
		 * kinds as toString, except that IN_TEXT here opens a bracket and leaves it unclosed for
		 * InRange.getExpression to finish.
		 */
		private final LazyString hrText(LazyString hrLeftText, LazyString hrRightText) {
			switch ($SWITCH_TABLE$ro$amiq$pssdt$model$reflection$elaboration$Expression$Logic$Operator()[op.ordinal()]) {
				case 9: // unary negation
					return LazyString.create(() -> Utils.append(op.toString(), hrLeftText));
				default:
					switch ($SWITCH_TABLE$ro$amiq$pssdt$model$reflection$elaboration$Expression$Logic$TextKind()[hrTextKind.ordinal()]) {
						// Example: x >= 5 with IN_TEXT reads (x in [5.. and stays open;
						// InRange.getExpression appends ]) at the end.
						case 1: { // IN_TEXT
							return LazyString.create(() -> {
								String hrRightText2 = op == Operator.GTE ? Utils.append(hrRightText, "..")
									: op == Operator.LTE ? Utils.append("..", hrRightText) : hrRightText.toString();
								return Utils.append("(", hrLeftText, " in [", hrRightText2);
							});
						}
						// For x in [5..9] the GTE child gives (x in [5.. and the LTE child gives
						// 9; since the left text already ends in .., no separator is added and the
						// result is (x in [5..9.
						case 2: { // RANGE_TEXT
							return LazyString.create(() -> {
								String separator = !hrLeftText.toString().endsWith("..") && !hrRightText.toString().startsWith("..")
									? ".." : "";
								return Utils.append(hrLeftText, separator, hrRightText);
							});
						}
						case 3: { // COMMA_TEXT
							return LazyString.create(() -> Utils.append(hrLeftText, ", ", hrRightText));
						}
						case 4: { // RHS_TEXT
							return hrRightText;
						}
						// Later sub-ranges use this kind: x >= 7 reads 7.. and x <= 3 reads ..3,
						// without the opening (x in [ of the first sub-range.
						case 5: { // RHS_RANGE_TEXT
							// Right handed side of a range
							return LazyString.create(() -> op == Operator.GTE ? Utils.append(hrRightText, "..")
								: op == Operator.LTE ? Utils.append("..", hrRightText) : hrRightText.toString());
						}
						case 6: { // LHS_TEXT
							return hrLeftText;
						}
						// Same shape as in toString but with line breaks and indentation, so the
						// if/else reads as a block in solver messages.
						case 8: // IF_ELSE
							if (op == Operator.IMPLY) {
								return LazyString.create(() -> Utils.append("if ", hrLeftText, "\n        ", hrRightText));
							}
							if (op == Operator.OR) {
								return LazyString.create(() -> Utils.append("\n    else\n        ", hrRightText));
							}
							return LazyString.create(() -> Utils.append(hrLeftText, hrRightText));
						default:
							return LazyString.create(() -> Utils.append("(", hrLeftText, op.toString(), hrRightText, ")"));
					}
			}
		}

		/**
		 * True when either operand involves a random variable; the right side is checked only when
		 * present, since NOT has none.
		 */
		@Override
		public boolean isRand() {
			if(left.isRand() || (right != null && right.isRand())) {
				return true;
			}
			return false;
		}

		@Override
		public boolean isRuntime() {
			if(left.isRuntime() || (right != null && right.isRuntime())) {
				return true;
			}
			return false;
		}

		@Override
		public boolean isUninitActionHandle() {
			if(left.isUninitActionHandle() || (right != null && right.isUninitActionHandle())) {
				return true;
			}
			return false;
		}

		@Override
		public boolean isIndex() {
			if(left.isIndex() || (right != null && right.isIndex())) {
				return true;
			}
			return false;
		}

		/**
		 * Constant only when every operand present is constant; a missing right operand counts as
		 * constant.
		 */
		@Override
		public boolean isConstant() {
			if(left.isConstant() && (right == null || right.isConstant())) {
				return true;
			}
			return false;
		}

		@Override
		public void evaluateUnintActionHandles(Solver solver) {
			if (left != null) {
				left.evaluateUnintActionHandles(solver);
			}
			if (right != null) {
				right.evaluateUnintActionHandles(solver);
			}
		}

        @Override
        public List<ExpressionError> getErrors() {
            return Utils.collectErrors(left, right);
        }

        @Override
        public void cleanErrors() {
            Utils.cleanErrors(left, right);
        };

        /**
         * The case labels in this class are these constants' positions counted from 1 (LT 1, LTE
         * 2, GT 3, GTE 4, EQ 5, NOT_EQ 6, IN 7, IMPLY 8, NOT 9, OR 10, AND 11, XOR 12); inserting
         * or reordering a constant silently changes which branch each operator takes.
         */
        public enum Operator {
            LT {
                @Override
                public String toString() {
                    return " < ";
                }
            },
            LTE {
                @Override
                public String toString() {
                    return " <= ";
                }
            },
            GT {
                @Override
                public String toString() {
                    return " > ";
                }
            },
            GTE {
                @Override
                public String toString() {
                    return " >= ";
                }
            },
            EQ {
                @Override
                public String toString() {
                    return " == ";
                }
            },
            NOT_EQ {
                @Override
                public String toString() {
                    return " != ";
                }
            },
            IN {
                @Override
                public String toString() {
                    return " in ";
                }
            },
            IMPLY {
                @Override
                public String toString() {
                    return " -> ";
                }
            },
            /**
             * The only unary operator; not() and the NOT cases in toString, evaluate and hrText
             * read just the left operand.
             */
            NOT {
                @Override
                public String toString() {
                    return "!";
                }
            },
            OR {
                @Override
                public String toString() {
                    return " || ";
                }
            },
            AND {
                @Override
                public String toString() {
                    return " && ";
                }
            },
            XOR {
                @Override
                public String toString() {
                    return " ^^ ";
                }
            };
        }

    }

    /**
     * An inline initializer such as {1, 2}, {.a = 1} or {k : v}. getExpression turns it into one
     * CompoundVariable holding a term per item, and evaluate builds a new FieldInstance filled
     * with the evaluated items.
     */
    public static class InlineInit extends Expression {

        private static final long serialVersionUID = 1L;

        /**
         * Each kind carries the word used in its error messages and in the compound variable's
         * name.
         */
        public enum Kind {
            EMPTY_INIT("{}"),
            ARRAY_INIT("array"),
            MAP_INIT("map"),
            SET_INIT("set"),
            STRUCT_INIT("struct");

            private String name;

            private Kind(String name) {
                this.name = name;
            }

            public String getName() {
                return name;
            }
        }

        //The variable being initialized
        private transient RfField rfVar;

        //Type information
        private transient RfNamedElement rfVarType;

        //Kind of the initialization
        private Kind initKind;

        /**
         * Struct and map items are Logic nodes with no operator holding the field or key on the
         * left and the value on the right; array and set items are the plain value expressions.
         */
        private List<Expression> itemExprs;

        public InlineInit(RfField rfVar, Kind initKind, int line, ParserPath parserPath) {
            super(line, parserPath);

            this.rfVar = rfVar;
            // Resolved once from the variable; all three entry points check the kind against this
            // type before doing anything else.
            this.rfVarType = Utils.getAssociatedType(rfVar);

            //An array init of a set-typed variable is treated as a set init
            boolean isSetType = initKind == Kind.ARRAY_INIT
                && rfVarType instanceof RfCollectionType
                && ((RfCollectionType) rfVarType).isSetType();

            // Any kind other than an array init on a set-typed variable is kept as given.
            this.initKind = isSetType ? Kind.SET_INIT : initKind;
            this.itemExprs = new LinkedList<>();
        }

        public void addItem(Expression itemExpr) {
            itemExprs.add(itemExpr);
        }

        /**
         * Front insertion and removal, both cheap on the LinkedList; removeItem0 fails on an empty
         * list.
         */
        public void addItem0(Expression itemExpr) {
            itemExprs.add(0, itemExpr);
        }

        public void removeItem0() {
            itemExprs.remove(0);
        }

        /**
         * Wraps the pair in a Logic with a null operator purely as a holder; the code below reads
         * its left and right fields and never evaluates the node itself.
         */
        public void addItem(Expression itemKeyExpr, Expression itemValueExpr) {
            itemExprs.add(new Expression.Logic(null, itemKeyExpr, itemValueExpr, line, parserPath));
        }

        /**
         * Checks the kind against the type, then prints the struct's name or the collection type's
         * initial-value text; the items themselves are not printed.
         */
        @Override
        public LazyString toString(boolean enclosed) {

            // A struct init needs a struct type and array, map and set inits need a collection
            // type; an empty init passes this check against any type.
            if (initKind == Kind.STRUCT_INIT) {
                if (!(rfVarType instanceof RfStruct)) {
                    throw new Solver.EvaluationException("Cannot evaluate 'inline struct' expression", line, parserPath);
                }
            }
            else if (initKind != Kind.STRUCT_INIT && initKind != Kind.EMPTY_INIT) {
                if (!(rfVarType instanceof RfCollectionType)) {
                    throw new Solver.EvaluationException(
                        Utils.append("Cannot evaluate 'inline ", initKind.getName(), "' expression"), line, parserPath);
                }
            }

            //Assume we are initializing the variable
            if (rfVarType instanceof RfStruct) {
                return LazyString.create(() -> rfVarType.getElabName());
            }

            // Reached for collections only, since struct types returned above.
            DataType dataType = ((RfCollectionType) rfVarType).getDataType();
            String initialValueText = dataType.getInitialValueText();
            return LazyString.create(() -> initialValueText);
        }

        /**
         * Builds the literal as solver terms. Only the first term of each item is kept, so an item
         * that matches several instances contributes just one.
         */
        @SuppressWarnings("unchecked")
        @Override
        public List<ExprAndDep<IntVariable>> getExpression(Scenario scenario, Model model,
                Map<String, InstancesContainer.GeneratedVar> variableSolverMap,
                Map<AbstractConstraint, ConstraintDescriptor.Text> cspToReadableTextMap,
                InstancesContainer forallInstanceScope, InstancesContainer currentInstanceScope,
                boolean keepClosestToMax, int maxTraversalIndex, boolean reportEvaluationError) {

            if (initKind == Kind.STRUCT_INIT) {
                if (!(rfVarType instanceof RfStruct)) {
                    throw new Solver.EvaluationException("Cannot evaluate 'inline struct' expression", line, parserPath);
                }
            }
            else if (initKind != Kind.STRUCT_INIT && initKind != Kind.EMPTY_INIT) {
                if (!(rfVarType instanceof RfCollectionType)) {
                    throw new Solver.EvaluationException(
                        Utils.append("Cannot evaluate 'inline ", initKind.getName(), "' expression"), line, parserPath);
                }
            }

            //Assume we are initializing the variable
            LinkedHashMap<String, Variable> variables = new LinkedHashMap<>();
            // The readable text grows alongside the map, e.g. { .a = 1, .b = 2 } for a struct or {
            // 1, 2, 3 } for an array.
            StringBuilder hrText = new StringBuilder("{");
            boolean isFirst = true;

            for (Expression itemExpr : itemExprs) {

                // Struct items are keyed by the field's deduplicated name; the left side must be a
                // Hid naming the field.
                if (initKind == Kind.STRUCT_INIT) {
                    String nameValue = ScenarioUtils
                        .getDeduplicateName(((Expression.Hid) ((Expression.Logic) itemExpr).left).getLastField());
                    List<ExprAndDep<IntVariable>> value = ((Expression.Logic) itemExpr).right
                        .getExpression(scenario, model, variableSolverMap, cspToReadableTextMap,
                            forallInstanceScope, currentInstanceScope, keepClosestToMax, maxTraversalIndex,
                            reportEvaluationError);
                    variables.put(nameValue, value.get(0).expr);
                    hrText.append(isFirst ? " ." : ", .").append(nameValue).append(" = ").append(value.get(0).hrText);
                }
                else if (initKind == Kind.MAP_INIT) {
                    // Map items are keyed by the key term's readable text, so two keys that print
                    // alike land on the same entry and the later value wins.
                    List<ExprAndDep<IntVariable>> keyValue = ((Expression.Hid) ((Expression.Logic) itemExpr).left)
                        .getExpression(scenario, model, variableSolverMap, cspToReadableTextMap,
                            forallInstanceScope, currentInstanceScope, keepClosestToMax, maxTraversalIndex,
                            reportEvaluationError);
                    List<ExprAndDep<IntVariable>> value = ((Expression.Logic) itemExpr).right
                        .getExpression(scenario, model, variableSolverMap, cspToReadableTextMap,
                            forallInstanceScope, currentInstanceScope, keepClosestToMax, maxTraversalIndex,
                            reportEvaluationError);
                    variables.put(keyValue.get(0).hrText.toString(), value.get(0).expr);
                    hrText.append(isFirst ? " " : ", ").append(keyValue.get(0).hrText).append(" : ").append(value.get(0).hrText);
                }
                else if (initKind == Kind.ARRAY_INIT) {
                    List<ExprAndDep<IntVariable>> value = itemExpr
                        .getExpression(scenario, model, variableSolverMap, cspToReadableTextMap,
                            forallInstanceScope, currentInstanceScope, keepClosestToMax, maxTraversalIndex,
                            reportEvaluationError);
                    // Array items are keyed [0], [1], [2] in order, the index being the number of
                    // entries already in the map.
                    variables.put(Utils.append("[", variables.size(), "]"), value.get(0).expr);
                    hrText.append(isFirst ? " " : ", ").append(value.get(0).hrText);
                }
                else if (initKind == Kind.SET_INIT) {
                    List<ExprAndDep<IntVariable>> value = itemExpr
                        .getExpression(scenario, model, variableSolverMap, cspToReadableTextMap,
                            forallInstanceScope, currentInstanceScope, keepClosestToMax, maxTraversalIndex,
                            reportEvaluationError);
                    // Set items are keyed by their own text, so a repeated item collapses into one
                    // entry.
                    variables.put(value.get(0).hrText.toString(), value.get(0).expr);
                    hrText.append(isFirst ? " " : ", ").append(value.get(0).hrText);
                }

                // Cleared after the first item so every later item is preceded by a comma in the
                // text.
                isFirst = false;
            }
            hrText.append(" }");

            // The last argument is true for every kind except struct; the compound variable's name
            // records which kind it came from.
            IntVariable variable = new CompoundVariable(model, variables,
                Utils.append("[inline ", initKind.getName(), "]"), initKind != Kind.STRUCT_INIT);
            return Collections.singletonList(
                new ExprAndDep<>(variable, (InstancesContainer) null, LazyString.create(() -> hrText.toString()), line));
        }

        /**
         * Builds the literal as a concrete instance: a new field instance for rfVar under the
         * current scope's runtime id, filled item by item, and returned as a reference.
         */
        @Override
        public List<ExprAndDep<Value>> evaluate(
                Scenario scenario,
                InstancesContainer currentInstanceScope) {

            if (initKind == Kind.STRUCT_INIT) {
                if (!(rfVarType instanceof RfStruct)) {
                    throw new Solver.EvaluationException("Cannot evaluate 'inline struct' expression", line, parserPath);
                }
            }
            else if (initKind != Kind.STRUCT_INIT && initKind != Kind.EMPTY_INIT) {
                if (!(rfVarType instanceof RfCollectionType)) {
                    throw new Solver.EvaluationException(
                        Utils.append("Cannot evaluate 'inline ", initKind.getName(), "' expression"), line, parserPath);
                }
            }

            //Assume we are initializing the variable
            FieldInstance fieldInstance = FieldInstance.create(
                rfVar, rfVarType, true, -1, -1, currentInstanceScope.runtimeId, scenario);

            // As in getExpression, only the first result of each item is stored.
            StringBuilder hrText = new StringBuilder("{");
            boolean isFirst = true;
            for (Expression itemExpr : itemExprs) {

                if (initKind == Kind.STRUCT_INIT) {
                    RfField rfField = ((Expression.Hid) ((Expression.Logic) itemExpr).left).getLastField();
                    String nameValue = ScenarioUtils.getDeduplicateName(rfField);
                    
                    // Each struct item gets its own child field instance, created under the name
                    // and type of the field the item names.
                    FieldInstance itemInstance = fieldInstance.createFieldInstance(new IdentityHashMap<>(),
                        nameValue, rfField, Utils.getAssociatedType(rfField),
                        -1, -1, false, false);
                    
                    List<ExprAndDep<Value>> value = ((Expression.Logic) itemExpr).right.evaluate(scenario, currentInstanceScope);
                    itemInstance.setVariableValue(value.get(0).expr);

                    hrText.append(isFirst ? " ." : ", .").append(nameValue).append(" = ").append(value.get(0).hrText);
                }
                else if (initKind == Kind.MAP_INIT) {
                    List<ExprAndDep<Value>> keyValue = ((Expression.Logic) itemExpr).left.evaluate(scenario, currentInstanceScope);
                    // The entry is created with no value under the key's first result and then
                    // given the evaluated value.
                    FieldInstance itemInstance = fieldInstance.insertMapItem(keyValue.get(0).expr, null, line, parserPath);

                    List<ExprAndDep<Value>> value = ((Expression.Logic) itemExpr).right.evaluate(scenario, currentInstanceScope);
                    itemInstance.setVariableValue(value.get(0).expr);
                    hrText.append(isFirst ? " " : ", ").append(keyValue.get(0).hrText)
                            .append(" : ").append(value.get(0).hrText);
                }
                else if (initKind == Kind.ARRAY_INIT) {
                    // addListItem appends, so array items keep their source order.
                    List<ExprAndDep<Value>> value = itemExpr.evaluate(scenario, currentInstanceScope);
                    FieldInstance itemInstance = fieldInstance.addListItem(
                            null, line, parserPath);
                    itemInstance.setVariableValue(value.get(0).expr);
                    hrText.append(isFirst ? " " : ", ").append(value.get(0).hrText);
                }
                else if (initKind == Kind.SET_INIT) {
                    List<ExprAndDep<Value>> value = itemExpr.evaluate(scenario, currentInstanceScope);
                    // A set stores each item as both the key and the value of its entry.
                    FieldInstance itemInstance = fieldInstance
                        .insertMapItem(value.get(0).expr, null, line, parserPath);
                    itemInstance.setVariableValue(value.get(0).expr);
                    hrText.append(isFirst ? " " : ", ").append(value.get(0).hrText);
                }

                isFirst = false;
            }

            // The result is a reference to the new instance, with no width.
            return Collections.singletonList(new ExprAndDep<>(Value.from(fieldInstance, -1, false),
                (InstancesContainer) null, LazyString.create(() -> hrText.toString()), line));
        }

        //Custom serialization
        private void writeObject(ObjectOutputStream out) throws IOException {
            // The Rf references are transient, so they travel as integer keys from
            // ScenarioUtils.getKeyOfRf, written rfVar first and rfVarType second; readObject must
            // read them back in the same order.
            out.defaultWriteObject();

            int key = ScenarioUtils.getKeyOfRf(rfVar);
            out.writeInt(key);

            key = ScenarioUtils.getKeyOfRf(rfVarType);
            out.writeInt(key);
        }

        //Custom deserialization
        @SuppressWarnings("unchecked")
        private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
            in.defaultReadObject();

            int key;
            key = in.readInt();
            this.rfVar = (RfField) ScenarioUtils.getRfOfKey(key);

            key = in.readInt();
            this.rfVarType = ScenarioUtils.getRfOfKey(key);
        }

        @Override
        public boolean isRand() {
            return false;
        }

        @Override
        public boolean isRuntime() {
            return false;
        }

        @Override
        public boolean isUninitActionHandle() {
            return false;
        }

        @Override
        public boolean isIndex() {
            return false;
        }

        /**
         * Reported constant in every case, whatever the items contain.
         */
        @Override
        public boolean isConstant() {
            return true;
        }

        @Override
        public List<ExpressionError> getErrors() {
            return Utils.collectErrors(itemExprs);
        }

        @Override
        public void cleanErrors() {
            Utils.cleanErrors(itemExprs);
        }
    }

	/**
	 * A weighted distribution over ranges. It overrides addInRange to keep its own items, so the
	 * range expression and bounds that InRange builds are never filled for it; getExpression
	 * builds everything from distItems.
	 */
	public static class DistRange extends InRange {
		private static final long serialVersionUID = 1L;

		/**
		 * EQUAL uses the weight as written; SLASH multiplies it by the domain size of the range
		 * term's variable.
		 */
		public static enum DistKind {
			EQUAL, SLASH
		}

		/**
		 * One entry of the distribution: a single value when leftExpr and rightExpr are the same
		 * object, an open range when one side is null and a closed range otherwise, plus its
		 * weight.
		 */
		static class DistItem implements Serializable {
			private static final long serialVersionUID = 1L;

			private DistKind distKind;
			private Expression weightExpr;

			private Expression leftExpr;
			private Expression rightExpr;

			public DistItem(Expression leftExpr, Expression rightExpr) {
				this.leftExpr = leftExpr;
				this.rightExpr = rightExpr;
			}

			public void addDistWeight(DistKind distKind, Expression weightExpr) {
				this.distKind = distKind;
				this.weightExpr = weightExpr;
			}
		}

		/**
		 * Kept in source order; the weights and constraints arrays in getExpression use the same
		 * indexes.
		 */
		private List<DistItem> distItems = new ArrayList<>();

		public DistRange(Expression inVarExpr, int line, ParserPath parserPath) {
			super(inVarExpr, line, parserPath);
		}

		@Override
		public void addInRange(Expression leftExpr, Expression rightExpr) {
			distItems.add(new DistItem(leftExpr, rightExpr));
		}

		/**
		 * Attaches the weight to the item added last, so each addInRange must be followed by its
		 * own addDistWeight before the next range is added.
		 */
		public void addDistWeight(DistKind distKind, Expression weightExpr) {
			Utils.last(distItems).addDistWeight(distKind, weightExpr);
		}

		/**
		 * Builds one grouped constraint per item, pairs the groups with their weights and hands
		 * both arrays to model.dist, returning the reified result as the only term.
		 */
		@Override
		public List<ExprAndDep<IntVariable>> getExpression(final Scenario scenario, Model model,
				Map<String, InstancesContainer.GeneratedVar> variableSolverMap,
				Map<AbstractConstraint, ConstraintDescriptor.Text> cspToReadableTextMap,
				final InstancesContainer forallInstanceScope, InstancesContainer currentInstanceScope,
				boolean keepClosestToMax, int maxTraversalIndex, boolean reportEvaluationError) {
			BigInteger[] weights = new BigInteger[distItems.size()];
			AbstractConstraint[] constraints = new AbstractConstraint[distItems.size()];

			// Each range term is required to equal this shared 1-bit constant.
			IntVariable TRUE = model.getCachedConstant(false, 1, BigInteger.ONE);

			StringBuilder hrText = new StringBuilder();
			hrText.append(inVarExpr.toString()).append(" dist [");

			for (int i = 0; i < distItems.size(); i++) {
				DistItem distItem = distItems.get(i);

				Logic inRangeSubExpr = null;
				// Identity, not equals, tells a single value from a range whose two bounds happen
				// to be equal expressions.
				if (distItem.rightExpr != null && distItem.leftExpr == distItem.rightExpr) {
					inRangeSubExpr = new Logic(Logic.Operator.EQ, inVarExpr, distItem.leftExpr, Logic.TextKind.RHS_TEXT,
							line, parserPath);
				} else if (distItem.rightExpr == null) {
					// An item with neither bound has nothing to constrain and is rejected.
					if (distItem.leftExpr == null)
						throw new UnsupportedOperationException();
					inRangeSubExpr = new Logic(Logic.Operator.GTE, inVarExpr, distItem.leftExpr,
							Logic.TextKind.RHS_RANGE_TEXT, line, parserPath);
				} else if (distItem.leftExpr == null) {
					inRangeSubExpr = new Logic(Logic.Operator.LTE, inVarExpr, distItem.rightExpr,
							Logic.TextKind.RHS_RANGE_TEXT, line, parserPath);
				} else {
					// A closed range becomes x >= lower and x <= upper joined by AND, with
					// RANGE_TEXT so it prints as low..high.
					inRangeSubExpr = new Logic(Logic.Operator.AND,
							new Logic(Logic.Operator.GTE, inVarExpr, distItem.leftExpr, Logic.TextKind.RHS_TEXT, line,
									parserPath),
							new Logic(Logic.Operator.LTE, inVarExpr, distItem.rightExpr, Logic.TextKind.RHS_TEXT, line,
									parserPath),
							Logic.TextKind.RANGE_TEXT, line, parserPath);
				}

				if (i > 0)
					hrText.append(", ");

				// Only the first term's text is used for the readable form, but every non-vacuous
				// term is constrained below.
				List<ExprAndDep<IntVariable>> vars = inRangeSubExpr.getExpression(scenario, model, variableSolverMap,
						cspToReadableTextMap, forallInstanceScope, currentInstanceScope, keepClosestToMax,
						maxTraversalIndex, reportEvaluationError);

				// SLASH items print with :/ and EQUAL items with :=, followed by the weight
				// expression's text.
				hrText.append(vars.get(0).hrText).append(distItem.distKind == DistKind.SLASH ? " :/ " : " := ")
						.append(distItem.weightExpr);

				// The weight is evaluated procedurally and must come out as an integer.
				List<ExprAndDep<Expression.Value>> weight = distItem.weightExpr.evaluate(scenario, currentInstanceScope);
				weights[i] = weight.get(0).expr.getIntValue();
				// With SLASH the weight is scaled by the domain size of the first range term's
				// variable, e.g. weight 3 and a domain of size 2 give 6.
				if (distItem.distKind == DistKind.SLASH) {
					weights[i] = weights[i].multiply(vars.get(0).expr.getDomain().size());
				}

				// Each term becomes term == 1, unposted so it only acts through the ListConstraint
				// below and the dist built from it.
				List<AbstractConstraint> rangeConstraints = new ArrayList<>();
				for (ExprAndDep<IntVariable> var : vars) {
					if (var.isVacuous())
						continue;

					AbstractConstraint constraint = var.expr.eq(TRUE);
					constraint.unpost();
					rangeConstraints.add(constraint);
				}

				constraints[i] = new ListConstraint(model, rangeConstraints.toArray(new AbstractConstraint[rangeConstraints.size()]));
			}

			final String text = hrText.append("]").toString();
			// The distribution is reified, so this node yields one boolean term like any other
			// constraint expression.
			ReifBoolVariable variable = model.dist(constraints, weights).reify();

			return Collections.singletonList(
					new ExprAndDep<IntVariable>(variable, (InstancesContainer) null, LazyString.create(() -> text), line));
		}

	}

	/**
	 * Bitwise operators: the reductions U_OR, U_AND and U_XOR and the complement U_NOT act on the
	 * left operand only, while OR, AND and XOR combine two.
	 */
	public static class Binary extends Expression {
		private static final long serialVersionUID = 1L;

		/**
		 * The U_ forms print as prefixes without spaces, the binary forms with spaces around them.
		 */
		public static enum Operator {
			U_NOT {
				@Override
				public String toString() {
					return "~";
				}
			},
			U_OR {
				@Override
				public String toString() {
					return "|";
				}
			},
			U_AND {
				@Override
				public String toString() {
					return "&";
				}
			},
			U_XOR {
				@Override
				public String toString() {
					return "^";
				}
			},
			OR {
				@Override
				public String toString() {
					return " | ";
				}
			},
			AND {
				@Override
				public String toString() {
					return " & ";
				}
			},
			XOR {
				@Override
				public String toString() {
					return " ^ ";
				}
			}
		}

		protected Operator op;
		protected Expression left;
		protected Expression right;

		public Binary(Operator op, Expression left, Expression right, int line, ParserPath parserPath) {
			super(line, parserPath);
			this.op = op;
			this.left = left;
			this.right = right;
		}

		@Override
		public LazyString toString(boolean enclosed) {
			// Unary forms print as a prefix and ignore enclosed, so they never gain parentheses.
			if (op == Operator.U_AND || op == Operator.U_OR || op == Operator.U_XOR || op == Operator.U_NOT) {
				return LazyString.create(() -> Utils.append(op.toString(), left.toString()));
			} else {
				return LazyString.create(() -> {
					String result = Utils.append(left.toString(), op.toString(), right.toString());
					return enclosed ? Utils.append("(", result, ")") : result;
				});
			}
		}

		/**
		 * Computes over concrete integers; any entry that is not an integer, or is vacuous, is
		 * skipped without error. Each left entry meets each right entry as in Logic.
		 */
		@Override
		public List<ExprAndDep<Expression.Value>> evaluate(Scenario scenario, InstancesContainer currentInstanceScope) {
			List<ExprAndDep<Expression.Value>> leftVars = evaluateOperand(scenario, left, currentInstanceScope);
			List<ExprAndDep<Expression.Value>> rightVars = right == null ? Collections.emptyList()
					: evaluateOperand(scenario, right, currentInstanceScope);

			List<ExprAndDep<Expression.Value>> result = new ArrayList<>();

			for (ExprAndDep<Expression.Value> leftItem : leftVars) {
				if (!Value.isInteger(leftItem.expr) || leftItem.isVacuous())
					continue;

				int leftBits = leftItem.expr.nofBits();

				switch (op) {
				// Complement at the left operand's width, stored unsigned; BigInteger.not gives
				// -x-1, so 5 becomes -6 before Value.from fits it to the width.
				case U_NOT:
					result.add(new ExprAndDep<Expression.Value>(
							Value.from(leftItem.expr.getIntValue().not(), leftBits, false),
							leftItem.dependencies, hrText(leftItem.hrText, null), line));
					break;

				// The reductions hand the number and its width to Model.unaryOr, unaryAnd and
				// unaryXor and store the answer unsigned at the same width.
				case U_OR:
					result.add(new ExprAndDep<Expression.Value>(
							Value.from(Model.unaryOr(leftItem.expr.getIntValue()), leftBits, false),
							leftItem.dependencies, hrText(leftItem.hrText, null), line));
					break;

				case U_AND:
					result.add(new ExprAndDep<Expression.Value>(
							Value.from(Model.unaryAnd(leftItem.expr.getIntValue(), leftBits), leftBits, false),
							leftItem.dependencies, hrText(leftItem.hrText, null), line));
					break;

				case U_XOR:
					result.add(new ExprAndDep<Expression.Value>(
							Value.from(Model.unaryXor(leftItem.expr.getIntValue(), leftBits), leftBits, false),
							leftItem.dependencies, hrText(leftItem.hrText, null), line));
					break;

				default:
					for (ExprAndDep<Expression.Value> rightItem : rightVars) {
						if (!Value.isInteger(rightItem.expr) || rightItem.isVacuous())
							continue;

						// The result takes the wider operand's width and is signed only when both
						// operands are: an 8-bit signed value with a 16-bit unsigned one gives a
						// 16-bit unsigned result.
						int rightBits = Math.max(leftItem.expr.nofBits(), rightItem.expr.nofBits());
						boolean hasSign = leftItem.expr.hasSign() & rightItem.expr.hasSign();

						switch (op) {
						case OR:
							result.add(new ExprAndDep<Expression.Value>(
									Value.from(leftItem.expr.getIntValue().or(rightItem.expr.getIntValue()), rightBits,
											hasSign),
									leftItem.dependencies, rightItem.dependencies,
									hrText(leftItem.hrText, rightItem.hrText), line));
							break;

						case AND:
							result.add(new ExprAndDep<Expression.Value>(
									Value.from(leftItem.expr.getIntValue().and(rightItem.expr.getIntValue()),
											rightBits, hasSign),
									leftItem.dependencies, rightItem.dependencies,
									hrText(leftItem.hrText, rightItem.hrText), line));
							break;

						case XOR:
							result.add(new ExprAndDep<Expression.Value>(
									Value.from(leftItem.expr.getIntValue().xor(rightItem.expr.getIntValue()),
											rightBits, hasSign),
									leftItem.dependencies, rightItem.dependencies,
									hrText(leftItem.hrText, rightItem.hrText), line));
							break;

						// Only OR, AND and XOR reach this inner switch, so the throw guards
						// against an operator added without a case here.
						default:
							throw new Solver.EvaluationException(
									Utils.append("Cannot evaluate '", toString(false), "' expression (OP)"), line,
									parserPath);
						}
					}
				}
			}

			return result;
		}

		/**
		 * Builds solver terms with the same pairing; a missing left side, or a missing right side
		 * for a binary operator, makes the whole result null.
		 */
		@Override
		public List<ExprAndDep<IntVariable>> getExpression(Scenario scenario, Model model,
				Map<String, InstancesContainer.GeneratedVar> variableSolverMap,
				Map<AbstractConstraint, ConstraintDescriptor.Text> cspToReadableTextMap,
				InstancesContainer forallInstanceScope, InstancesContainer currentInstanceScope,
				boolean keepClosestToMax, int maxTraversalIndex, boolean reportEvaluationError) {
			List<ExprAndDep<IntVariable>> leftVars = left.getExpression(scenario, model, variableSolverMap,
					cspToReadableTextMap, forallInstanceScope, currentInstanceScope, keepClosestToMax, maxTraversalIndex,
					reportEvaluationError);
			if (leftVars == null || leftVars.isEmpty())
				return null;

			List<ExprAndDep<IntVariable>> rightVars = right == null ? null
					: right.getExpression(scenario, model, variableSolverMap, cspToReadableTextMap, forallInstanceScope,
							currentInstanceScope, keepClosestToMax, maxTraversalIndex, reportEvaluationError);

			List<ExprAndDep<IntVariable>> result = new ArrayList<>();

			for (ExprAndDep<IntVariable> leftItem : leftVars) {
				if (leftItem.isVacuous())
					continue;

				switch (op) {
				case U_NOT:
					result.add(new ExprAndDep<IntVariable>(leftItem.expr.not(), leftItem.dependencies,
							hrText(leftItem.hrText, null), line));
					break;

				case U_OR:
					result.add(new ExprAndDep<IntVariable>(leftItem.expr.uor(), leftItem.dependencies,
							hrText(leftItem.hrText, null), line));
					break;

				case U_AND:
					result.add(new ExprAndDep<IntVariable>(leftItem.expr.uand(), leftItem.dependencies,
							hrText(leftItem.hrText, null), line));
					break;

				case U_XOR:
					result.add(new ExprAndDep<IntVariable>(leftItem.expr.uxor(), leftItem.dependencies,
							hrText(leftItem.hrText, null), line));
					break;

				default:
					if (rightVars == null || rightVars.isEmpty())
						return null;

					for (ExprAndDep<IntVariable> rightVar : rightVars) {
						if (leftItem == rightVar || rightVar.isVacuous())
							continue;

						switch (op) {
						case OR:
							result.add(new ExprAndDep<IntVariable>(leftItem.expr.or(rightVar.expr),
									leftItem.dependencies, rightVar.dependencies,
									hrText(leftItem.hrText, rightVar.hrText), line));
							break;

						case AND:
							result.add(new ExprAndDep<IntVariable>(leftItem.expr.and(rightVar.expr),
									leftItem.dependencies, rightVar.dependencies,
									hrText(leftItem.hrText, rightVar.hrText), line));
							break;

						case XOR:
							result.add(new ExprAndDep<IntVariable>(leftItem.expr.xor(rightVar.expr),
									leftItem.dependencies, rightVar.dependencies,
									hrText(leftItem.hrText, rightVar.hrText), line));
							break;

						default:
							break;
						}
					}
				}
			}

			return result;
		}

		private final LazyString hrText(LazyString hrLeftText, LazyString hrRightText) {
			LazyString hrText = null;
			switch (op) {
			case U_NOT:
			case U_OR:
			case U_AND:
			case U_XOR:
				hrText = LazyString.create(() -> Utils.append(op.toString(), hrLeftText));
				break;

			default:
				hrText = LazyString.create(() -> Utils.append("(", hrLeftText, op.toString(), hrRightText, ")"));
			}

			return hrText;
		}

		@Override
		public boolean isRand() {
			return left.isRand() || (right != null && right.isRand());
		}

		@Override
		public boolean isRuntime() {
			return left.isRuntime() || (right != null && right.isRuntime());
		}

		@Override
		public boolean isUninitActionHandle() {
			return left.isUninitActionHandle() || (right != null && right.isUninitActionHandle());
		}

		@Override
		public boolean isIndex() {
			return left.isIndex() || (right != null && right.isIndex());
		}

		@Override
		public boolean isConstant() {
			return left.isConstant() && (right == null || right.isConstant());
		}

		@Override
		public void evaluateUnintActionHandles(Solver solver) {
			if (left != null)
				left.evaluateUnintActionHandles(solver);
			if (right != null)
				right.evaluateUnintActionHandles(solver);
		}

		@Override
		public List<ExpressionError> getErrors() {
			return Utils.collectErrors(left, right);
		}

		@Override
		public void cleanErrors() {
			Utils.cleanErrors(left, right);
		}
	}

	public static class Arith extends Expression {
		private static final long serialVersionUID = 1L;

		public static enum Operator {
			PLUS {
				@Override
				public String toString() {
					return " + ";
				}
			},
			MINUS {
				@Override
				public String toString() {
					return " - ";
				}
			},
			DIV {
				@Override
				public String toString() {
					return " / ";
				}
			},
			MUL {
				@Override
				public String toString() {
					return " * ";
				}
			},
			MOD {
				@Override
				public String toString() {
					return " % ";
				}
			},
			POW {
				@Override
				public String toString() {
					return " ** ";
				}
			},
			SL {
				@Override
				public String toString() {
					return " << ";
				}
			},
			SR {
				@Override
				public String toString() {
					return " >> ";
				}
			},
			NEG {
				@Override
				public String toString() {
					return "-";
				}
			},
			MIN {
				@Override
				public String toString() {
					return " min";
				}
			},
			MAX {
				@Override
				public String toString() {
					return " max";
				}
			}
		}

		protected Operator op;
		protected Expression left;
		protected Expression right;

		public Arith(Operator op, Expression left, Expression right, int line, ParserPath parserPath) {
			super(line, parserPath);
			this.op = op;
			this.left = left;
			this.right = right;
		}

		@Override
		public LazyString toString(boolean enclosed) {
			if (op == Operator.NEG) {
				return LazyString.create(() -> Utils.append(op.toString(), left.toString()));
			} else {
				return LazyString.create(() -> {
					String result = Utils.append(left.toString(), op.toString(), right.toString());
					return enclosed ? Utils.append("(", result, ")") : result;
				});
			}
		}

		@Override
		public List<ExprAndDep<Value>> evaluate(Scenario scenario, InstancesContainer currentInstanceScope) {
			List<ExprAndDep<Value>> leftDeps = evaluateOperand(scenario, left, currentInstanceScope);

			List<ExprAndDep<Value>> rightDeps = right == null ? Collections.emptyList() : evaluateOperand(scenario, right, currentInstanceScope);

			List<ExprAndDep<Value>> depsList = new ArrayList<>();
			for (ExprAndDep<Value> dep1 : leftDeps) {
				if (!Value.isInteger(dep1.expr) || dep1.isVacuous())
					continue;

				boolean  sign1       = dep1.expr.hasSign();
				int      nofBits     = dep1.expr.nofBits();
				BigInteger v1   = dep1.expr.getIntValue();
				BigInteger value  = BigInteger.ZERO;

				switch (op) {
					case NEG:
						value = v1.negate();
						depsList.add(new ExprAndDep<Value>(
								Value.from(value, nofBits + (sign1 ? 1 : 0), true).toUorS(sign1),
								dep1.dependencies, LazyString.create(() -> Utils.append("-", dep1.hrText)), line));
						continue;
					default:
				}
				// NEG(-) operator is unary, so ignore right operand
				for (ExprAndDep<Value> dep2 : rightDeps) {
					if (!Value.isInteger(dep2.expr) || dep2.isVacuous())
						continue;

					boolean  sign   = dep1.expr.hasSign() & dep2.expr.hasSign();
					int      nofBits2 = Math.max(nofBits, dep2.expr.nofBits());
					BigInteger v2 = dep2.expr.getIntValue();

					switch (op) {
						case PLUS:
							value = v1.add(v2);
							depsList.add(new ExprAndDep<Value>(Value.from(value, Math.max(nofBits2, value.bitLength() + (sign ? 1 : 0)), sign), dep1.dependencies,
									dep2.dependencies, hrText(dep1.hrText, dep2.hrText), line));
							break;
						case MINUS:
							value = v1.subtract(v2);
							depsList.add(new ExprAndDep<Value>(Value.from(value, Math.max(nofBits2, value.bitLength() + (sign ? 1 : 0)), sign), dep1.dependencies, dep2.dependencies,
									hrText(dep1.hrText, dep2.hrText), line));
							break;
						case DIV:
							value = BigInteger.ZERO;
							if(v2.compareTo(BigInteger.ZERO) == 0) {
								ScenarioUtils.printError("Divide by zero is undefined", true, line, parserPath);
							}else {
								value = v1.divide(v2);
							}
							depsList.add(new ExprAndDep<Value>(Value.from(value, Math.max(nofBits2, value.bitLength() + (sign ? 1 : 0)), sign), dep1.dependencies, dep2.dependencies,
									hrText(dep1.hrText, dep2.hrText), line));
							break;
						case MUL:
							value = v1.multiply(v2);
							depsList.add(new ExprAndDep<Value>(Value.from(value, Math.max(nofBits2, value.bitLength() + (sign ? 1 : 0)), sign), dep1.dependencies, dep2.dependencies,
									hrText(dep1.hrText, dep2.hrText), line));
							break;
						case MOD:
							value = BigInteger.ZERO;
							if(v2.compareTo(BigInteger.ZERO) == 0) {
								ScenarioUtils.printError("Divide by zero is undefined", true, line, parserPath);
							}else {
								value = v1.mod(v2);
							}
							depsList.add(new ExprAndDep<Value>(Value.from(value, Math.max(nofBits2, value.bitLength() + (sign ? 1 : 0)), sign), dep1.dependencies,
									dep2.dependencies, hrText(dep1.hrText, dep2.hrText), line));
							break;
						case POW:
							int v2IntVal = v2.intValueExact();
							value = BigInteger.ZERO;
							if(v2IntVal == 0) {
								value = BigInteger.ONE;
							}
							else if(v2IntVal < 0) {
								if(v1.compareTo(BigInteger.ZERO) == 0) {
									ScenarioUtils.printError("Divide by zero is undefined", true, line, parserPath);
								}
								else if(v1.compareTo(Utils.MINUS_ONE) == 0) {
									// base -1 with a negative exponent: -1 for odd exponents, 1 for even ones
									value = v2.testBit(0) ? Utils.MINUS_ONE : BigInteger.ONE;
								}
								else if(v1.compareTo(BigInteger.ONE) == 0) {
									// base 1 with a negative exponent is always 1
									value = BigInteger.ONE;
								}
								else {
									value = BigInteger.ZERO;
								}
							}else {
								value = v1.pow(v2IntVal);
							}
							depsList.add(new ExprAndDep<Value>(Value.from(value, Math.max(nofBits2, value.bitLength() + (sign ? 1 : 0)), sign), dep1.dependencies, dep2.dependencies,
									hrText(dep1.hrText, dep2.hrText), line));
							break;
						case SL:
							int v2IntVal1 = v2.intValueExact();
							sign = dep1.expr.hasSign();
							nofBits2 = dep1.expr.nofBits() + v2IntVal1;
							if(v2IntVal1 < 0 )
								ScenarioUtils.printError(Utils.append("Negative right hand side shift operand ", Integer.valueOf(v2IntVal1), " is not allowed"), true, line, parserPath);
							value = v1.shiftLeft(v2IntVal1);
							depsList.add(new ExprAndDep<Value>(Value.from(value, Math.max(nofBits2, value.bitLength() + (sign ? 1 : 0)), sign), dep1.dependencies, dep2.dependencies,
									hrText(dep1.hrText, dep2.hrText), line));
							break;
						case SR:
							int v2IntVal2 = v2.intValueExact();
							sign = dep1.expr.hasSign();
							nofBits2 = dep1.expr.nofBits() - v2IntVal2;
							if(v2IntVal2 < 0 )
								ScenarioUtils.printError(Utils.append("Negative right hand side shift operand ", Integer.valueOf(v2IntVal2), " is not allowed"), true, line, parserPath);
							value = v1.shiftRight(v2IntVal2);
							depsList.add(new ExprAndDep<Value>(Value.from(value, Math.max(nofBits2, value.bitLength() + (sign ? 1 : 0)), sign), dep1.dependencies, dep2.dependencies,
									hrText(dep1.hrText, dep2.hrText), line));
							break;
						case MIN:
							value = v1.min(v2);
							depsList.add(new ExprAndDep<Value>(Value.from(value, Math.max(nofBits2, value.bitLength() + (sign ? 1 : 0)), sign), dep1.dependencies,
									dep2.dependencies, hrText(dep1.hrText, dep2.hrText), line));
							break;
						case MAX:
							value = v1.max(v2);
							depsList.add(new ExprAndDep<Value>(Value.from(value, Math.max(nofBits2, value.bitLength() + (sign ? 1 : 0)), sign), dep1.dependencies,
									dep2.dependencies, hrText(dep1.hrText, dep2.hrText), line));
							break;
						default:
							throw new Solver.EvaluationException(Utils.append("Cannot evaluate '", toString(false), "' expression (OP)"), line, parserPath);
					}
				}
			}
			return depsList;
		}

		@Override
		public List<ExprAndDep<IntVariable>> getExpression(Scenario scenario, Model model, Map<String, InstancesContainer.GeneratedVar> variableSolverMap, Map<AbstractConstraint, ConstraintDescriptor.Text> cspToReadableTextMap, InstancesContainer forallInstanceScope, InstancesContainer currentInstanceScope, boolean keepClosestToMax, int maxTraversalIndex, boolean reportEvaluationError) {

		    List<ExprAndDep<IntVariable>> lefts = this.left.getExpression(
                    scenario, model, variableSolverMap, cspToReadableTextMap, forallInstanceScope, currentInstanceScope, keepClosestToMax, maxTraversalIndex, reportEvaluationError);

            if (lefts == null || lefts.isEmpty()) {
                return null;
            }

            List<ExprAndDep<IntVariable>> rights =
                this.right == null ? null : this.right.getExpression(
                    scenario, model, variableSolverMap, cspToReadableTextMap, forallInstanceScope, currentInstanceScope, keepClosestToMax, maxTraversalIndex, reportEvaluationError);

            List<ExprAndDep<IntVariable>> result = new ArrayList<>();

            for (ExprAndDep<IntVariable> lft : lefts) {

                if(lft.isVacuous())
                	continue;
            	
                switch (op) {
                    case NEG: {

                        if (lft.expr.isSigned()) {
                            result.add(new ExprAndDep<IntVariable>(
                                lft.expr.neg(),
                                lft.dependencies,
                                LazyString.create(() -> Utils.append("-", lft.hrText)),
                                line));
                        } else {
                            // unsigned negation: (2^nofBits - x) mod 2^nofBits
                            int nofBits = lft.expr.nofBits();
                            IntVariable tempVar = model.getCachedConstant(false, nofBits + 1, Utils.getPowerOfTwo(nofBits));
                            result.add(new ExprAndDep<IntVariable>(
                                tempVar.sub(lft.expr).mod(tempVar),
                                lft.dependencies,
                                LazyString.create(() -> Utils.append("-", lft.hrText)),
                                line));
                        }
                        continue;
                    }
                    default:
                }

                if (rights == null || rights.isEmpty()) {
                    return null;
                }

                for (ExprAndDep<IntVariable> rg : rights) {
                    if (lft == rg || rg.isVacuous())
                        continue;

                    switch (op) {
                        case PLUS:
                            result.add(new ExprAndDep<IntVariable>(
                                lft.expr.add(rg.expr),
                                lft.dependencies, rg.dependencies,
                                hrText(lft.hrText, rg.hrText),
                                line));
                            break;
                        case MINUS:
                            result.add(new ExprAndDep<IntVariable>(
                                lft.expr.sub(rg.expr),
                                lft.dependencies, rg.dependencies,
                                hrText(lft.hrText, rg.hrText),
                                line));
                            break;
                        case DIV:
                            result.add(new ExprAndDep<IntVariable>(
                                lft.expr.div(rg.expr),
                                lft.dependencies, rg.dependencies,
                                hrText(lft.hrText, rg.hrText),
                                line));
                            break;
                        case MUL:
                            result.add(new ExprAndDep<IntVariable>(
                                lft.expr.mul(rg.expr),
                                lft.dependencies, rg.dependencies,
                                hrText(lft.hrText, rg.hrText),
                                line));

                            break;
                        case MOD:
                            result.add(new ExprAndDep<IntVariable>(
                                lft.expr.mod(rg.expr),
                                lft.dependencies, rg.dependencies,
                                hrText(lft.hrText, rg.hrText),
                                line));
                            break;
                        case POW:
                             result.add(new ExprAndDep<IntVariable>(
                                lft.expr.pow(rg.expr),
                                lft.dependencies, rg.dependencies,
                                hrText(lft.hrText, rg.hrText),
                                line));
                            break;
                        case SL:
                             result.add(new ExprAndDep<IntVariable>(
                                lft.expr.sl(rg.expr),
                                lft.dependencies, rg.dependencies,
                                hrText(lft.hrText, rg.hrText),
                                line));
                            break;
                        case SR:
                             result.add(new ExprAndDep<IntVariable>(
                                lft.expr.sr(rg.expr),
                                lft.dependencies, rg.dependencies,
                                hrText(lft.hrText, rg.hrText),
                                line));
                            break;
                        case MIN:
                             result.add(new ExprAndDep<IntVariable>(
                                lft.expr.min(rg.expr),
                                lft.dependencies, rg.dependencies,
                                hrText(lft.hrText, rg.hrText),
                                line));
                        	break;
                        case MAX:
	                         result.add(new ExprAndDep<IntVariable>(
	                            lft.expr.max(rg.expr),
	                            lft.dependencies, rg.dependencies,
	                            hrText(lft.hrText, rg.hrText),
	                            line));
                        	break;
                        default:
                    }
                }
            }
            return result;
        }

		private final LazyString hrText(LazyString hrLeftText, LazyString hrRightText) {
            final LazyString hrText;
            switch (op) {
                case NEG:
                    hrText = LazyString.create(() -> Utils.append(this.op.toString(), hrLeftText));
                    break;
                case MIN: case MAX:
                	hrText = LazyString.create(
                            () -> Utils.append(this.op.toString(), "(",
                            hrLeftText, ", ", hrRightText, ")"));
                	break;
                default:
                    hrText = LazyString.create(
                        () -> Utils.append("(",
                            hrLeftText, this.op.toString(), hrRightText, ")"));
            }
    		return hrText;
		}

		@Override
		public boolean isRand() {
			return left.isRand() || right != null && right.isRand();
		}

		@Override
		public boolean isRuntime() {
			return left.isRuntime() || right != null && right.isRuntime();
		}

		@Override
		public boolean isUninitActionHandle() {
			return left.isUninitActionHandle() || (right != null && right.isUninitActionHandle());
		}


		@Override
		public boolean isIndex() {
			return left.isIndex() || (right != null && right.isIndex());
		}

		@Override
		public boolean isConstant() {
			return left.isConstant() && (right == null || right.isConstant());
		}

		@Override
		public void evaluateUnintActionHandles(Solver update) {
			if (this.left != null)
				this.left.evaluateUnintActionHandles(update);
			if (this.right != null)
				this.right.evaluateUnintActionHandles(update);
		}

		@Override
		public List<ExpressionError> getErrors() {
			return Utils.collectErrors(left, right);
		}

		
		@Override
		public void cleanErrors() {
			Utils.cleanErrors(left, right);
		}
	}
	
	/**
	 * This class represents a break exception for expressions
	 */
	public static class BreakException extends RuntimeException{
		/**
		 * Serial version UID
		 */
		private static final long serialVersionUID = 1L;
		
		@Override
		public synchronized Throwable fillInStackTrace() {
			return null;
		}
	}
	
	/**
	 * This class represents a continue exception for expressions
	 */
	public static class ContinueException extends RuntimeException{
		/**
		 * Serial version UID
		 */
		private static final long serialVersionUID = 1L;
				
		@Override
		public synchronized Throwable fillInStackTrace() {
			return null;
		}
	}
	
	/**
	 * This class represents a return exception for expressions
	 */
	public static class ReturnException extends RuntimeException{
		/**
		 * Serial version UID
		 */
		private static final long serialVersionUID = 1L;
		/**
		 * The object to be returned
		 */
		private final transient List<ExprAndDep<Value>> value;

		@Override
		public synchronized Throwable fillInStackTrace() {
			return null;
		}
		
		public ReturnException(List<ExprAndDep<Value>> value) {
			this.value = value;
		}
		  
		  public List<ExprAndDep<Value>> getReturnValue() {
			  return value;
		  }
	}



	public static class CspConstraint {
		protected AbstractConstraint constraint;
		protected LazyString hrText;

		public CspConstraint(AbstractConstraint cspConstraint, LazyString hrText) {
			this.constraint = cspConstraint;
			this.hrText = hrText;
		}
	}

	public static class AttrDeclaration extends Assign {

		private static final long serialVersionUID = 1L;

		private transient RfField rfVar;

		public AttrDeclaration(RfField rfVar, int line, ParserPath parserPath) {
			super(null, null, line, parserPath);
			this.rfVar = rfVar;
		}

		@Override
		public LazyString toString(boolean enclosed) {
			return LazyString.create(() -> {
				return Utils.append("var '", rfVar.getElabName(), "' declaration");
			});
		}

		@Override
		public List<ExprAndDep<Expression.Value>> evaluate(Scenario scenario, InstancesContainer currentInstanceScope) {
			if(!(currentInstanceScope instanceof NestedBlockContext)) {
				throw new Solver.EvaluationException("Fail to create variable declaration context", line, parserPath);
			} 

			RfNamedElement rfVarType = Utils.getAssociatedType(rfVar);
			int arraySize = Utils.getAssociatedTypeArrayDim(rfVar);




			currentInstanceScope.createFieldInstance(new IdentityHashMap<>(), null, rfVar, rfVarType, arraySize, -1, false);




			return Collections.singletonList(new ExprAndDep<>(Value.from(null, -1, false), (InstancesContainer)null, toString(true), line));
		}

		@Override
		public final List<ExprAndDep<IntVariable>> getExpression(Scenario scenario, Model model, Map<String, InstancesContainer.GeneratedVar> variableSolverMap, 
				Map<AbstractConstraint, ConstraintDescriptor.Text> cspToReadableTextMap, InstancesContainer forallInstanceScope, 
				InstancesContainer currentInstanceScope, boolean keepClosestToMax, int maxTraversalIndex, boolean reportEvaluationError) {
			List<ExprAndDep<IntVariable>> result = new ArrayList<ExprAndDep<IntVariable>>();
			ComponentInstance parentComponentInstance = currentInstanceScope.getParentComponentInstance();

			if(parentComponentInstance == null) {
				return null;
			}

			FieldInstance fieldInstance = currentInstanceScope.getFieldInstance(rfVar.getElabName());

			if(fieldInstance == null) {
				throw new Solver.EvaluationException(Utils.append("Cannot find rand qualified field '", rfVar.getElabName(), "'"), line, parserPath);
			} else if(fieldInstance.getRfField() != rfVar) {
				return null;
			}

			RfNamedElement rfFieldType = fieldInstance.getRfFieldType();

			if(Utils.isAddressClaimInstance(rfFieldType)) {
				ExprAndDep<IntVariable> claimExpression = getAddressClaimExpression(model, variableSolverMap, parentComponentInstance, fieldInstance);
				result.add(claimExpression);
			} else if(Utils.isExecutorClaimInstance(rfFieldType)) {
				ExprAndDep<IntVariable> claimExpression = getExecutorClaimExpression(model, variableSolverMap, parentComponentInstance, fieldInstance);
				result.add(claimExpression);
				scenario.executorAssignments.put(fieldInstance.getParentActionInstance(), fieldInstance);
			} 

			return result;
		}

		private final ExprAndDep<IntVariable> getExecutorClaimExpression(Model model, Map<String, InstancesContainer.GeneratedVar> variableSolverMap, 
				ComponentInstance parentComponentInstance, InstancesContainer claimInstance) {
			List<ComponentInstance> allocatableExecutors = parentComponentInstance.getAllocatableExecutors(claimInstance, line, parserPath);
			IntVariable result = null;
			for(ComponentInstance executorInstance : allocatableExecutors) {
				FieldInstance claimTraitInstance = claimInstance.getFieldInstance("trait");
				FieldInstance executorTraitInstance = executorInstance.getFieldInstance("trait");

				IntVariable claimTrait = claimTraitInstance.getVariable(model, null, claimTraitInstance.getHierarchicalPath(), variableSolverMap, false);
				IntVariable executorTrait = executorTraitInstance.getVariable(model, null, executorTraitInstance.getHierarchicalPath(), variableSolverMap, false);

				ReifBoolVariable traitsEquals = claimTrait.eq(executorTrait).reify();
				if(result == null) {
					result = traitsEquals;
				} else {
					result = result.or(traitsEquals);
				}
			}

			return new ExprAndDep<>(result, (InstancesContainer)null, LazyString.create(() -> {
				return Utils.append("executor claim '", rfVar.getElabName(), "' request");
			}), line);
		}



		private final ExprAndDep<IntVariable> getAddressClaimExpression(Model model, Map<String, InstancesContainer.GeneratedVar> variableSolverMap, 
				ComponentInstance parentComponentInstance, InstancesContainer claimInstance) {
			ComponentInstance.AllocatableRegions allocatableRegion = parentComponentInstance.getAllocatableRegions(claimInstance, line, parserPath);
			FieldInstance alignmentInstance = claimInstance.getFieldInstance("alignment");
			IntVariable addressAlignment = alignmentInstance.getVariable(model, null, alignmentInstance.getHierarchicalPath(), variableSolverMap, false);
			String claimHandleName = Utils.append(claimInstance.getHierarchicalPath(), ".[claimHandle]");

			IntVariable claimAddress = null;
			FieldInstance claimAddressInstance = claimInstance.getFieldInstance("addr");

			if(claimAddressInstance != null) {
				claimAddress = claimAddressInstance.getVariable(model, null, claimAddressInstance.getHierarchicalPath(), variableSolverMap, false);
			} else {
				if(variableSolverMap.containsKey(claimHandleName)) {
					InstancesContainer.GeneratedVar generatedHandleVar = variableSolverMap.get(claimHandleName);
					claimAddress = (IntVariable)((CompoundVariable)generatedHandleVar.variable).getVariables().get("@addr");
				} else {
					claimAddress = model.intVar(claimHandleName, false, 64, BigInteger.ZERO, Utils.getPowerOfTwoMask(64));
				}
			}

			List<CspConstraint> cspConstraints = new ArrayList<Expression.CspConstraint>();
			FieldInstance claimSizeInstance = claimInstance.getFieldInstance("size");
			IntVariable claimSize = claimSizeInstance.getVariable(model, null, claimSizeInstance.getHierarchicalPath(), variableSolverMap, false);
			FieldInstance claimPermanentInstance = claimInstance.getFieldInstance("permanent");
			IntVariable claimPermanent = claimPermanentInstance.getVariable(model, null, claimPermanentInstance.getHierarchicalPath(), variableSolverMap, false);

			CompoundVariable claimHandleVariable = new CompoundVariable(null, new LinkedHashMap<>(), null, false);
			claimHandleVariable.put("@addr", claimAddress).put("@size", claimSize).put("@permanent", claimPermanent);

			IntVariable allocatableDomain = model.intVar("", false, 64, allocatableRegion.allocatableDomain);
			allocatableDomain.disable();
			variableSolverMap.put(claimHandleName, new InstancesContainer.GeneratedVar.ClaimGeneratedVar(claimInstance, claimHandleVariable, allocatableRegion.regionInstances));
			IntVariable allocAddress = allocatableDomain.claim(claimSize, addressAlignment);
			cspConstraints.add(new CspConstraint(claimAddress.eq(allocAddress), null));
			model.deferEvaluation(new Variable[]{allocAddress, addressAlignment});
			claimAddress.setSearchStrategy(IDomain.SearchStrategy.LOWER_BOUND);
			allocAddress.setSearchStrategy(IDomain.SearchStrategy.LOWER_BOUND);

			FieldInstance claimTraitInstance = claimInstance.getFieldInstance("trait");
			IntVariable claimTrait = claimTraitInstance.getVariable(model, null, claimTraitInstance.getHierarchicalPath(), variableSolverMap, false);

			IntVariable TRUE = model.getCachedConstant(false, 1, BigInteger.ONE);

			for(RegionInstance regionInstance : allocatableRegion.regionInstances) {
				FieldInstance regionTraitInstance = regionInstance.getFieldInstance("trait");
				IntVariable regionTrait = regionTraitInstance.getVariable(model, null, regionTraitInstance.getHierarchicalPath(), variableSolverMap, false);

				IntVariable lowerAddress = model.getCachedConstant(false, 64, regionInstance.getLowerAddress());
				IntVariable upperAddress = model.getCachedConstant(false, 64, regionInstance.getUpperAddress());

				IntVariable addrCompareVariable = claimAddress.ge(lowerAddress).reify().and(claimAddress.le(upperAddress).reify());
				addrCompareVariable.setNonRandom(true);

				// a claim whose trait matches the region's trait must lie within that region's address bounds
				AbstractConstraint ifCstr = claimTrait.eq(regionTrait);
				ifCstr.unpost();

				AbstractConstraint thenCstr = addrCompareVariable.eq(TRUE);
				thenCstr.unpost();
				cspConstraints.add(new CspConstraint(model.ifThen(ifCstr, thenCstr), null));
			}

			toListConstraint(model, cspConstraints);

			return new ExprAndDep<>((IntVariable)null, (InstancesContainer)null, LazyString.create(() -> {
				return Utils.append("address claim '", rfVar.getElabName(), "' request");
			}), line);
		}

		@Override
		public boolean isRand() {
			return isClaimExpr();
		}

		private void writeObject(ObjectOutputStream out) throws IOException {
			out.defaultWriteObject();
			int key = ScenarioUtils.getKeyOfRf(rfVar);
			out.writeInt(key);
		}

		private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
			in.defaultReadObject();
			int key = in.readInt();
			rfVar = (RfField)ScenarioUtils.getRfOfKey(key);
		}

		public RfField getRfVar() {
			return rfVar;
		}

		@Override
		public List<ExpressionError> getErrors() {
			return null;
		}

		public final boolean isClaimExpr() {
			RfNamedElement rfVarType = Utils.getAssociatedType(rfVar);


			if(rfVarType != null && rfVarType.isCoreLibInstanceOf("addr_claim_base_s", "executor_claim_s")) {
				return true;
			}
			return false;
		}
	}

	public static class ReturnAssign extends Assign {

		private static final long serialVersionUID = 1L;
		private Expression expression;

		public ReturnAssign(Expression expression, int line, ParserPath parserPath) {
			super(null, null, line, parserPath);
			this.expression = expression;
		}

		@Override
		public LazyString toString(boolean enclosed) {
			if(expression == null) {
				return LazyString.create(() -> {
					return "return";
				});
			}

			return LazyString.create(() -> {
				return Utils.append("return ", expression.toString(false));
			});
		}

		public void setExpression(Expression expression) {
			this.expression = expression;
		}

		@Override
		public List<ExprAndDep<Value>> evaluate(Scenario scenario, InstancesContainer currentInstanceScope) {
			try {
				scenario.debugBeginEvaluate(this, currentInstanceScope);

				// a bare return ends the function as reaching its end does
				List<ExprAndDep<Value>> value = expression == null ? Collections.singletonList(
						new ExprAndDep<>(Value.from(BigInteger.ZERO, 32, true), (InstancesContainer) null, toString(true), line))
						: expression.evaluate(scenario, currentInstanceScope);

				throw new ReturnException(value);
			} finally {
				scenario.debugFinishEvaluate(this, currentInstanceScope);
			}
		}

		@Override
		public List<ExpressionError> getErrors() {
			return null;
		}
	}



	public static class ExecBlockCall extends Assign {

		private static final long serialVersionUID = 1L;
		private ExecBlockKind execKind;
		private Expression execBody;
		private transient RfExecBlock rfExecBlock;

		public ExecBlockCall(RfExecBlock rfExecBlock, ExecBlockKind execKind, Expression execBody, int line, ParserPath parserPath) {
			super(null, null, line, parserPath);
			this.rfExecBlock = rfExecBlock;
			this.execKind = execKind;
			this.execBody = execBody;
		}

		@Override
		public List<ExprAndDep<Value>> evaluate(Scenario scenario, InstancesContainer currentInstanceScope) {
			try {
				scenario.debugBeginEvaluate(this, currentInstanceScope);
				
				return execBody.evaluate(scenario, currentInstanceScope);
			} finally {
				scenario.debugFinishEvaluate(this, currentInstanceScope);
			}
		}

		public ExecBlockKind getExecKind() {
			return execKind;
		}

		public RfExecBlock getRfExecBlock() {
			return rfExecBlock;
		}

		@Override
		public String toString() {
			return Utils.append("exec ", execKind.toString().toLowerCase(), " ", execBody.toString(false));
		}

		private void writeObject(ObjectOutputStream out) throws IOException {
			out.defaultWriteObject();
			int key = ScenarioUtils.getKeyOfRf(rfExecBlock);
			out.writeInt(key);
		}

		private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
			in.defaultReadObject();
			int key = in.readInt();
			rfExecBlock = (RfExecBlock)ScenarioUtils.getRfOfKey(key);
		}

		@Override
		public void evaluateUnintActionHandles(Solver solver) {
			execBody.evaluateUnintActionHandles(solver);
		}

		@Override
		public List<ExpressionError> getErrors() {
			return execBody.getErrors();
		}
	}
	
	public static class NestedBlockAssign extends ListExpression {

		private static final long serialVersionUID = 1L;

		public NestedBlockAssign(int line, ParserPath parserPath) {
			super(line, parserPath);
		}

		@Override
		public List<ExprAndDep<Value>> evaluate(Scenario scenario, InstancesContainer currentInstanceScope) {

			NestedBlockContext currentScopeContext = new NestedBlockContext("[block]", currentInstanceScope.runtimeId, currentInstanceScope, scenario); 
			return super.evaluate(scenario, currentScopeContext);
		}
	}
	
	public static class MethodCall extends Assign {

		private static final long serialVersionUID = 1L;
		private List<Expression> arguments;
		private Hid methodInstanceHierarchicalExpr;
		private ListExpression bodyExpressionList;
		private transient RfMethod rfMethod;

		public MethodCall(Hid hid, RfMethod rfMethod, List<Expression> arguments, int line, ParserPath parserPath) {
			super(null, null, line, parserPath);
			this.methodInstanceHierarchicalExpr = hid;
			this.rfMethod = rfMethod;
			this.arguments = rfMethod == null ? null : arguments;
		}

		@Override
		public LazyString toString(boolean enclosed) {
			return this.rfMethod == null ? LazyString.create(() -> "[null]") : 
				LazyString.create(() -> {
					return Utils.append(rfMethod.getElabName(), "()");
				});
		}

		public RfMethod getRfMethod() {
			return rfMethod;
		}

		@Override
		public List<ExprAndDep<IntVariable>> getExpression(Scenario scenario, Model model, Map<String, InstancesContainer.GeneratedVar> variableSolverMap, 
				Map<AbstractConstraint, ConstraintDescriptor.Text> cspToReadableTextMap, InstancesContainer forallInstanceScope, 
				InstancesContainer currentInstanceScope, boolean keepClosestToMax, int maxTraversalIndex, boolean reportEvaluationError) {
			List<ExprAndDep<IntVariable>> result = new ArrayList<ExprAndDep<IntVariable>>();
			List<ExprAndDep<Expression.Value>> value = evaluate(scenario, currentInstanceScope);

			if(value != null && value.size() == 1 && Expression.Value.isInteger(value.get(0).expr)) {
				result.add(new ExprAndDep<IntVariable>(value.get(0).expr.intVar(model), currentInstanceScope, Utils.last(value).hrText, line));
				return result;
			} else if(value != null && value.size() == 1 && Expression.Value.isString(value.get(0).expr)) {
				String strValue = value.get(0).expr.getStringValue();
				result.add(new ExprAndDep<IntVariable>(model.strVar(strValue, strValue), currentInstanceScope, Utils.last(value).hrText, line));
				return result;
			} else if(value != null && value.size() == 1 && Expression.Value.isReference(value.get(0).expr)) {
				FieldInstance fieldInstance = value.get(0).expr.getRefValue().getFieldInstance("[unique_id]");
				IntVariable variable = fieldInstance.getVariable(model, null, fieldInstance.getHierarchicalPath(), variableSolverMap, false);
				result.add(new ExprAndDep<IntVariable>(variable, currentInstanceScope, Utils.last(value).hrText, line));
				return result;
			} 

			throw new Solver.EvaluationException(Utils.append("Fail to evaluate method/function '", rfMethod.getElabName(), "' result"), line, parserPath);
		}

		@Override
		public List<ExprAndDep<Value>> evaluate(Scenario scenario, InstancesContainer currentInstanceScope) {
			try {
				scenario.debugBeginEvaluate(this, currentInstanceScope);
				// the scope from which the method is invoked
				InstancesContainer methodCallInstanceScope = currentInstanceScope;

				// if the method invocation instance is defined (it's the actor) {@code a.b.method() } then evaluate the instance value and use it as the method scope
				if (methodInstanceHierarchicalExpr != null) {
					List<InstancePath> methodInstanceScopes = methodInstanceHierarchicalExpr.getVariablesPaths(
							scenario, false, currentInstanceScope, false, Integer.MAX_VALUE);
					if (methodInstanceScopes == null || methodInstanceScopes.size() != 1) {
						throw new Solver.EvaluationException( //
								Utils.append("Fail to evaluate method/function '", rfMethod.getElabName(), "' scope"), //
								line, //
								parserPath);
					}
					// 1. [actor].method() or 2. hierarchy.[actor].method()
					currentInstanceScope = methodInstanceScopes.get(0).getInstance(); // SCOPE INSTANCE
				}

				if (rfMethod == null) {
					ScenarioUtils.printWarning( //
							Utils.append("Fail to evaluate method/function '[null]' call"), //
							true, // scenario add error
							line, //
							parserPath);
					return Collections.singletonList(new ExprAndDep<>(Value.from(BigInteger.ZERO, 32, true), (InstancesContainer) null,
							toString(true), line));
				}

				MethodCallContext methodCallContext = MethodCallContext.createMethodContext(scenario.getSolver(),
						methodCallInstanceScope, currentInstanceScope, rfMethod, arguments, line, parserPath);
				if (methodCallContext == null) {
					ScenarioUtils.printWarning( //
							Utils.append("Fail to evaluate method/function '", rfMethod.getElabName(), "' call"), //
							true, // scenario add error
							line, //
							parserPath);
					return Collections.singletonList(new ExprAndDep<>(Value.from(BigInteger.ZERO, 32, true), (InstancesContainer) null,
							toString(true), line));
				}

				return internalEvaluate(scenario, methodCallContext.getRfMethod(), methodCallInstanceScope,
						currentInstanceScope, methodCallContext);
			} catch (Solver.EvaluationException e) {
				ScenarioUtils.print(e.getErrorMessage(scenario, line, parserPath));
				throw new Solver.InterruptException();
			} finally {
				scenario.debugFinishEvaluate(this, currentInstanceScope);
			}
		}

		/**
		 * Evaluates the method call. Results of pure functions are cached by the solver per parameter values.
		 *
		 * @param methodCallInstanceScope
		 *            the scope from which the method is invoked
		 * @param methodInstanceScope
		 *            the scope on which the method is evaluated
		 * @param methodCallContext
		 *            the context has the variables values.
		 */
		final public List<ExprAndDep<Value>> internalEvaluate(Scenario scenario, RfMethod rfMethod,
															  InstancesContainer methodCallInstanceScope, InstancesContainer methodInstanceScope, MethodCallContext methodCallContext) {

			// qualifier 1 marks a pure function
			boolean isPureFunction = rfMethod.hasQualifier(1);
			if (!isPureFunction) {
				// no optimization
				return internalEvaluateNoCache(scenario, rfMethod, methodCallInstanceScope, methodInstanceScope,
						methodCallContext);
			}

			Solver solver = scenario.getSolver();
			List<Expression.Value> parameterValues = methodCallContext.getParameterValues();
			// get the cached result
			Expression.Value resultValue = solver.getPureFunctionCachedResult(rfMethod, parameterValues);
			if (resultValue != null) {
				return Collections.singletonList(new ExprAndDep<>(resultValue, (InstancesContainer) null, toString(true), line));
			}

			// evaluate the expression : a pure function instance
			List<ExprAndDep<Value>> r = internalEvaluateNoCache(scenario, rfMethod, methodCallInstanceScope,
					methodInstanceScope, methodCallContext);

			// set the cached result
			solver.setPureFunctionCachedResult(rfMethod, parameterValues, r.get(0).expr);

			return r;
		}

		private final List<ExprAndDep<Value>> internalEvaluateNoCache(Scenario scenario, RfMethod rfMethod,
				InstancesContainer methodCallInstanceScope, InstancesContainer methodInstanceScope,
				MethodCallContext methodCallContext) {
			// Built-in methods are handled first, then the procedural body, then a foreign implementation.
			try {
				scenario.stackTrace.push(new Scenario.TraceElement(line, parserPath));
				Solver solver = scenario.getSolver();
				if (!scenario.executorAssignments.isEmpty()) {
					ActionInstance parentActionInstance = methodInstanceScope.getParentActionInstance();
					InstancesContainer allocatedExecutor = scenario.executorAssignments.get(parentActionInstance);
					if (allocatedExecutor instanceof ComponentInstance) {
						rfMethod = Utils.getExecutorOverriddenFunction(((ComponentInstance) allocatedExecutor).getRfComponent(), rfMethod);
					}
				}
				boolean isStdPkgMember = rfMethod.isPackageMember("std_pkg");
				boolean isExecPkgMember = rfMethod.isPackageMember("executor_pkg");
				boolean isAddrRegPkgMember = rfMethod.isPackageMember("addr_reg_pkg");
				RfDefElement declaration = rfMethod.getDeclaration();
				RfNamedElement enclosingScope = rfMethod.getEnclosingScope();
				AST proceduralAST = rfMethod.getNodeAST();
				List<Value> parameterValues = methodCallContext.getParameterValues();
				String methodName = ScenarioUtils.getDeduplicateName(rfMethod);

				if (rfMethod instanceof RfPredefinedMethod && ("get_symbol".equals(methodName) || "getenv".equals(methodName))) {
					String envVariableValue = Utils.append("\"", System.getenv(DVTStringUtil.unquoteDouble(parameterValues.get(0).getStringValue())),
											"\"");
					return Collections.singletonList(
							new ExprAndDep<>(
									Value.from(envVariableValue, -1, false),
									(InstancesContainer) null,
									toString(true), line));
				}

				if (rfMethod instanceof RfPredefinedMethod && "random".equals(methodName)) {
					int random = solver.random(parameterValues.get(0).getIntValue().intValueExact(),
							parameterValues.get(1).getIntValue().intValueExact());
					return Collections.singletonList(
							new ExprAndDep<>(
									Value.from(Integer.valueOf(random), 32, true),
									(InstancesContainer) null,
									toString(true), line));
				}

				if (rfMethod instanceof RfPredefinedMethod && "print".equals(methodName)) {
					String formatedMessage = new StringFormatter(line, parserPath)
							.format(DVTStringUtil.unquoteDouble(parameterValues.get(0).getStringValue()), parameterValues.subList(1, parameterValues.size()).toArray()).toString();
					ScenarioUtils.print(formatedMessage);
					return Collections.singletonList(
							new ExprAndDep<>(
									Value.from(BigInteger.ZERO, 32, true),
									(InstancesContainer) null,
									toString(true), line));
				}

				if (rfMethod instanceof RfPredefinedMethod && ("message".equals(methodName) || "appendf".equals(methodName))) {
					if ("appendf".equals(methodName)) {
						String formatedMessage = new StringFormatter(line, parserPath).
								format(parameterValues.get(0).getStringValue(), parameterValues.subList(1, parameterValues.size()).toArray()).toString();
						return Collections.singletonList(
								new ExprAndDep<>(
										Value.from(formatedMessage, -1, false),
										(InstancesContainer) null,
										toString(true), line));
					} else {
						String formatedMessage = new StringFormatter(line, parserPath)
								.format(DVTStringUtil.unquoteDouble(parameterValues.get(1).getStringValue()), parameterValues.subList(2, parameterValues.size()).toArray()).toString();
						ScenarioUtils.print(parameterValues.get(0).getIntValue().intValueExact(), formatedMessage);
						return Collections.singletonList(
								new ExprAndDep<>(
										Value.from(BigInteger.ZERO, 32, true),
										(InstancesContainer) null,
										toString(true), line));
					}
				}
				if (rfMethod instanceof RfPredefinedMethod && "is_before".equals(methodName)) {
					boolean isBefore = scenario.isBefore((ActionInstance) parameterValues.get(0).getRefValue(),
							(ActionInstance) parameterValues.get(1).getRefValue());
					return Collections.singletonList(
							new ExprAndDep<>(
									Value.from(isBefore ? BigInteger.ONE : BigInteger.ZERO, 1, false),
									(InstancesContainer) null,
									toString(true), line));
				}
				if (rfMethod instanceof RfPredefinedMethod && "is_parallel".equals(methodName)) {
					boolean isParallel = scenario.isParallel((ActionInstance) parameterValues.get(0).getRefValue(),
							(ActionInstance) parameterValues.get(1).getRefValue());
					return Collections.singletonList(
							new ExprAndDep<>(
									Value.from(isParallel ? BigInteger.ONE : BigInteger.ZERO, 1, false),
									(InstancesContainer) null,
									toString(true), line));
				}
				if (rfMethod instanceof RfPredefinedMethod && enclosingScope instanceof RfCollectionType
						&& ((RfCollectionType) enclosingScope).isVectorType()) {
					Value result = Value.from(BigInteger.ONE, 32, true);
					if ("push_front".equals(methodName)) {
						((FieldInstance) methodInstanceScope).insertListItem(0, parameterValues.get(0), line, parserPath);
					} else if ("push_back".equals(methodName)) {
						((FieldInstance) methodInstanceScope).addListItem(parameterValues.get(0), line, parserPath);
					} else if ("insert".equals(methodName)) {
						Value value = parameterValues.get(1);
						((FieldInstance) methodInstanceScope).insertListItem(parameterValues.get(0).getIntValue().intValueExact(), value, line, parserPath);
					} else if ("clear".equals(methodName)) {
						((FieldInstance) methodInstanceScope).clearItems();
					} else if ("delete".equals(methodName)) {
						((FieldInstance) methodInstanceScope).removeListItem(parameterValues.get(0).getIntValue().intValueExact(), line, parserPath);
					} else if ("pop_front".equals(methodName)) {
						FieldInstance itemInstance = ((FieldInstance) methodInstanceScope).removeListItem(0, line, parserPath);
						result = itemInstance.variableValue;
					} else if ("pop_back".equals(methodName)) {
						FieldInstance itemInstance = ((FieldInstance) methodInstanceScope).removeListItem(((FieldInstance) methodInstanceScope).getCollectionSize() - 1, line,
								parserPath);
						result = itemInstance.variableValue;
					} else if ("set".equals(methodName)) {
						FieldInstance itemInstance = ((FieldInstance) methodInstanceScope).getListItem(parameterValues.get(0).getIntValue().intValueExact(), line, parserPath);
						Value value = parameterValues.get(1);
						if (Value.isValueCopyAssignment(value)) {
							itemInstance.deepCopy(value.getRefValue(), line, parserPath);
						} else {
							itemInstance.setVariableValue(value);
						}
					} else if ("shuffle".equals(methodName)) {
						((FieldInstance) methodInstanceScope).shuffleCollection(solver);
					} else if ("size".equals(methodName)) {
						result = Value
								.from(BigInteger.valueOf(((FieldInstance) methodInstanceScope).getCollectionSize()), 32, true);
					} else if ("to_list".equals(methodName)) {
						result = Value.from(methodInstanceScope, -1, false);
					} else if ("to_set".equals(methodName)) {
						FieldInstance toSetInstance = ((FieldInstance) methodInstanceScope).listToSet(line, parserPath);
						result = Value.from(toSetInstance, -1, false);
					} else {
						throw new Solver.EvaluationException(
								Utils.append("'", this.toString(false), "' not supported by this version of the tool"), line,
								parserPath);
					}
					return Collections.singletonList(
							new ExprAndDep<>(result, (InstancesContainer) null, toString(true), line));
				}
				if (rfMethod instanceof RfPredefinedMethod && enclosingScope instanceof RfCollectionType
						&& ((RfCollectionType) enclosingScope).isMapType()) {
					Value result = Value.from(BigInteger.ONE, 32, true);
					if ("insert".equals(methodName)) {
						Value value = parameterValues.get(1);
						((FieldInstance) methodInstanceScope).insertMapItem(parameterValues.get(0).getValue(), value, line, parserPath);
					} else if ("clear".equals(methodName)) {
						((FieldInstance) methodInstanceScope).clearItems();
					} else if ("delete".equals(methodName)) {
						((FieldInstance) methodInstanceScope).removeMapItem(parameterValues.get(0).getValue());
					} else if ("exists".equals(methodName)) {
						FieldInstance itemInstance = ((FieldInstance) methodInstanceScope).getMapItem(parameterValues.get(0).getValue());
						result = Value.from(itemInstance != null);
					} else if ("size".equals(methodName)) {
						result = Value.from(BigInteger.valueOf(((FieldInstance) methodInstanceScope).getCollectionSize()), 32, true);
					} else if ("keys".equals(methodName)) {
						FieldInstance keysInstance = ((FieldInstance) methodInstanceScope).getMapKeys(line, parserPath);
						result = Value.from(keysInstance, -1, false);
					} else if ("values".equals(methodName)) {
						FieldInstance valuesInstance = ((FieldInstance) methodInstanceScope).getMapValues(line, parserPath);
						result = Value.from(valuesInstance, -1, false);
					} else {
						throw new Solver.EvaluationException(Utils.append("'", this.toString(false), "' not supported by this version of the tool"), line, parserPath);
					}
					return Collections.singletonList(
							new ExprAndDep<>(result, (InstancesContainer) null, toString(true), line));
				}
				if (rfMethod instanceof RfPredefinedMethod && enclosingScope instanceof RfCollectionType
						&& ((RfCollectionType) enclosingScope).isSetType()) {
					Value result = Value.from(BigInteger.ONE, 32, true);
					if ("insert".equals(methodName)) {
						((FieldInstance) methodInstanceScope).insertMapItem(parameterValues.get(0).getValue(), parameterValues.get(0), line, parserPath);
					} else if ("clear".equals(methodName)) {
						((FieldInstance) methodInstanceScope).clearItems();
					} else if ("delete".equals(methodName)) {
						((FieldInstance) methodInstanceScope).removeMapItem(parameterValues.get(0));
					} else if ("exists".equals(methodName)) {
						FieldInstance itemInstance = ((FieldInstance) methodInstanceScope).getMapItem(parameterValues.get(0));
						result = Value.from(itemInstance != null);
					} else if ("size".equals(methodName)) {
						result = Value.from(BigInteger.valueOf(((FieldInstance) methodInstanceScope).getCollectionSize()), 32, true);
					} else if ("to_list".equals(methodName)) {
						FieldInstance toSetInstance = ((FieldInstance) methodInstanceScope).setToList(line, parserPath);
						result = Value.from(toSetInstance, -1, false);
					} else {
						throw new Solver.EvaluationException(
								Utils.append("'", this.toString(false), "' not supported by this version of the tool"), line,
								parserPath);
					}
					return Collections.singletonList(
							new ExprAndDep<>(result, (InstancesContainer) null, toString(true), line));
				}
				if (isAddrRegPkgMember && "pack".equals(methodName)) {
					Value packValue = ((FieldInstance) methodInstanceScope).pack();
					return Collections.singletonList(
							new ExprAndDep<>(
									packValue,
									(InstancesContainer) null,
									toString(true), line));
				}
				if (isAddrRegPkgMember && "unpack".equals(methodName)) {
					((FieldInstance) methodInstanceScope).unpack(parameterValues.get(0));
					return Collections.singletonList(
							new ExprAndDep<>(
									Value.from(BigInteger.ONE, 32, true),
									(InstancesContainer) null,
									toString(true), line));
				}
				if (isAddrRegPkgMember && "make_handle_from_claim".equals(methodName)) {
					InstancesContainer claimInstance = parameterValues.get(0).getRefValue();
					Value.HndlValue handleValue = (Value.HndlValue) claimInstance.getVariableValue();
					if (handleValue == null) {
						throw new Solver.EvaluationException(Utils.append("Cannot create handle from unresolved claim '", claimInstance, "'"),
								line, parserPath);
					}
					BigInteger offsetValue = parameterValues.get(1).getIntValue();
					BigInteger sizeValue = Utils.intValue(claimInstance.getFieldInstance("size"));
					if (sizeValue.compareTo(offsetValue) <= 0 && !sizeValue.equals(BigInteger.ZERO)) {
						throw new Solver.EvaluationException(Utils.append("Offset '", offsetValue, "' is out of range (claim size is ", sizeValue, ")"),
								line, parserPath);
					}
					Value.HndlValue newHandleValue = Value.from(handleValue.region, handleValue.address, handleValue.offset.add(offsetValue),
							handleValue.size, handleValue.permanent);
					return Collections.singletonList(
							new ExprAndDep<>(newHandleValue, (InstancesContainer) null, toString(true), line));
				}
				if (isAddrRegPkgMember && "make_handle_from_handle".equals(methodName)) {
					Value.HndlValue handleValue = parameterValues.get(0).getHndlValue();
					BigInteger offsetValue = parameterValues.get(1).getIntValue();
					BigInteger sizeValue = handleValue.getSize();
					if (sizeValue.compareTo(offsetValue) <= 0 && !sizeValue.equals(BigInteger.ZERO)) {
						throw new Solver.EvaluationException(Utils.append("Offset '", offsetValue, "' is out of range (handle size is ", sizeValue, ")"),
								line, parserPath);
					}
					Value.HndlValue newHandleValue = Value.from(handleValue.region, handleValue.address, handleValue.offset.add(offsetValue),
							handleValue.size, handleValue.permanent);
					return Collections.singletonList(
							new ExprAndDep<>(newHandleValue, (InstancesContainer) null, toString(true), line));
				}
				if (isAddrRegPkgMember && "addr_value".equals(methodName)) {
					Value.HndlValue handleValue = parameterValues.get(0).getHndlValue();
					return Collections.singletonList(
							new ExprAndDep<>(Value.from(handleValue.getLowerAddress(), 64, false), (InstancesContainer) null, toString(true), line));
				}
				if (isAddrRegPkgMember && "add_region".equals(methodName)) {
					ComponentInstance parentComponent = methodCallContext.getParentComponentInstance();
					InstancesContainer regionInstance = parameterValues.get(0).getRefValue();
					parentComponent.addRegion((RegionInstance) regionInstance, true, line, parserPath);
					Value.HndlValue newHandleValue = ((RegionInstance) regionInstance).getRegionHandle(BigInteger.ZERO);
					return Collections.singletonList(
							new ExprAndDep<>(newHandleValue, (InstancesContainer) null, toString(true), line));
				}
				if (isAddrRegPkgMember && "add_nonallocatable_region".equals(methodName)) {
					ComponentInstance parentComponent = methodCallContext.getParentComponentInstance();
					InstancesContainer regionInstance = parameterValues.get(0).getRefValue();
					parentComponent.addRegion((RegionInstance) regionInstance, false, line, parserPath);
					Value.HndlValue newHandleValue = ((RegionInstance) regionInstance).getRegionHandle(BigInteger.ZERO);
					return Collections.singletonList(
							new ExprAndDep<>(newHandleValue, (InstancesContainer) null, toString(true), line));
				}
				if (isAddrRegPkgMember && ("read8".equals(methodName) || "read16".equals(methodName) || "read32".equals(methodName)
						|| "read64".equals(methodName))) {
					Value.HndlValue handleValue = parameterValues.get(0).getHndlValue();
					int nofBytes = Integer.parseInt(methodName.substring(4)) / 8;
					Value readValue = handleValue.readBytes(nofBytes, 0);
					return Collections.singletonList(
							new ExprAndDep<>(readValue, (InstancesContainer) null, toString(true), line));
				}
				if (isAddrRegPkgMember && "read_bytes".equals(methodName)) {
					Value.HndlValue handleValue = parameterValues.get(0).getHndlValue();
					FieldInstance listInstance = (FieldInstance) parameterValues.get(1).getRefValue();
					int size = parameterValues.get(2).getIntValue().intValueExact();
					for (int i = 0; i < size; i++) {
						Value readValue = handleValue.readBytes(1, i);
						listInstance.addListItem(readValue, line, parserPath);
					}
					return Collections.singletonList(
							new ExprAndDep<>(
									Value.from(BigInteger.ZERO, 32, false),
									(InstancesContainer) null,
									toString(true), line));
				}
				if (isAddrRegPkgMember && "read_struct".equals(methodName)) {
					Value.HndlValue handleValue = parameterValues.get(0).getHndlValue();
					InstancesContainer packInstance = parameterValues.get(1).getRefValue();
					int nofBytes = Utils.nofBytes(packInstance.getRfFieldType().sizeof());
					Value packValue = handleValue.readBytes(nofBytes, 0);
					packInstance.unpack(packValue);
					return Collections.singletonList(
							new ExprAndDep<>(
									Value.from(BigInteger.ZERO, 32, false),
									(InstancesContainer) null,
									toString(true), line));
				}
				if (isAddrRegPkgMember && ("write8".equals(methodName) || "write16".equals(methodName) || "write32".equals(methodName)
						|| "write64".equals(methodName))) {
					Value.HndlValue handleValue = parameterValues.get(0).getHndlValue();
					Value writeValue = parameterValues.get(1);
					int nofBytes = Integer.parseInt(methodName.substring(5)) / 8;
					handleValue.writeBytes(nofBytes, 0, writeValue);
					return Collections.singletonList(
							new ExprAndDep<>(
									Value.from(BigInteger.ZERO, 32, false),
									(InstancesContainer) null,
									toString(true), line));
				}
				if (isAddrRegPkgMember && "write_bytes".equals(methodName)) {
					Value.HndlValue handleValue = parameterValues.get(0).getHndlValue();
					InstancesContainer listInstance = parameterValues.get(1).getRefValue();
					Map<String, FieldInstance> fieldInstances = listInstance.getFieldInstances();
					if (fieldInstances != null && !fieldInstances.isEmpty()) {
						for (FieldInstance fieldInstance : fieldInstances.values()) {
							if (!fieldInstance.isArrayItem()) {
								continue;
							}
							Value writeValue = fieldInstance.getVariableValue();
							handleValue.writeBytes(1, fieldInstance.arrayItemIndex, writeValue);
						}
					}
					return Collections.singletonList(
							new ExprAndDep<>(Value.from(BigInteger.ZERO, 32, false), (InstancesContainer) null, toString(true), line));
				}
				if (isAddrRegPkgMember && "write_struct".equals(methodName)) {
					Value.HndlValue handleValue = parameterValues.get(0).getHndlValue();
					Value packValue = parameterValues.get(1).getRefValue().pack();
					int nofBytes = Utils.nofBytes(packValue.nofBits());
					handleValue.writeBytes(nofBytes, 0, packValue);
					return Collections.singletonList(
							new ExprAndDep<>(
									Value.from(BigInteger.ZERO, 32, false),
									(InstancesContainer) null,
									toString(true), line));
				}
				if (isAddrRegPkgMember && "read".equals(methodName)) {
					ComponentInstance componentInstance = getParentComponentInstance(methodInstanceScope);
					FieldInstance accessInstance = componentInstance.getFieldInstance("access");
					Value accessValue = accessInstance == null ? null : accessInstance.getVariableValue();
					if (accessValue instanceof Value.EnumValue && "WRITEONLY".equals(accessValue.getStringValue())) {
						throw new Solver.EvaluationException(Utils.append("Illegal atempt to read '", componentInstance, "' write-only register"),
								line, parserPath);
					}
					int arraySize = Utils.getAssociatedTypeArrayDim(rfMethod);
					RfNamedElement rfFieldType = Utils.getAssociatedType(rfMethod);
					RfField rfField = new RfField("result", rfMethod.getDataType());
					rfField.setAssociatedType(rfFieldType);
					Value.HndlValue handleValue = componentInstance.getHandle(line, parserPath);
					InstancesContainer packInstance = FieldInstance.create(rfField, rfFieldType, true, arraySize, -1, methodInstanceScope.runtimeId, scenario);
					packInstance.createSubInstances(new IdentityHashMap<>(), true);
					int nofBytes = Utils.nofBytes(rfFieldType.sizeof());
					Value packValue = handleValue.readBytes(nofBytes, 0);
					packInstance.unpack(packValue);
					return Collections.singletonList(
							new ExprAndDep<>(Value.from(packInstance, -1, false), (InstancesContainer) null, toString(true), line));
				}
				if (isAddrRegPkgMember && "read_val".equals(methodName)) {
					ComponentInstance componentInstance = getParentComponentInstance(methodInstanceScope);
					FieldInstance accessInstance = componentInstance.getFieldInstance("access");
					Value accessValue = accessInstance == null ? null : accessInstance.getVariableValue();
					if (accessValue instanceof Value.EnumValue && "WRITEONLY".equals(accessValue.getStringValue())) {
						throw new Solver.EvaluationException(Utils.append("Illegal atempt to read '", componentInstance, "' write-only register"),
								line, parserPath);
					}
					Value.HndlValue handleValue = componentInstance.getHandle(line, parserPath);
					int nofBytes = Utils.nofBytes(rfMethod.sizeof());
					Value packValue = handleValue.readBytes(nofBytes, 0);
					return Collections.singletonList(
							new ExprAndDep<>(packValue, (InstancesContainer) null, toString(true), line));
				}
				if (isAddrRegPkgMember && "write".equals(methodName)) {
					ComponentInstance componentInstance = getParentComponentInstance(methodInstanceScope);
					FieldInstance accessInstance = componentInstance.getFieldInstance("access");
					Value accessValue = accessInstance == null ? null : accessInstance.getVariableValue();
					if (accessValue instanceof Value.EnumValue && "READONLY".equals(accessValue.getStringValue())) {
						throw new Solver.EvaluationException(Utils.append("Illegal atempt to write '", componentInstance, "' read-only register"),
								line, parserPath);
					}
					Value.HndlValue handleValue = componentInstance.getHandle(line, parserPath);
					Value packValue = parameterValues.get(0).getRefValue().pack();
					int nofBytes = Utils.nofBytes(packValue.nofBits());
					handleValue.writeBytes(nofBytes, 0, packValue);
					return Collections.singletonList(
							new ExprAndDep<>(Value.from(BigInteger.ZERO, 32, false), (InstancesContainer) null, toString(true), line));
				}
				if (isAddrRegPkgMember && "write_val".equals(methodName)) {
					ComponentInstance componentInstance = getParentComponentInstance(methodInstanceScope);
					FieldInstance accessInstance = componentInstance.getFieldInstance("access");
					Value accessValue = accessInstance == null ? null : accessInstance.getVariableValue();
					if (accessValue instanceof Value.EnumValue && "READONLY".equals(accessValue.getStringValue())) {
						throw new Solver.EvaluationException(Utils.append("Illegal atempt to write '", componentInstance, "' read-only register"),
								line, parserPath);
					}
					Value.HndlValue handleValue = componentInstance.getHandle(line, parserPath);
					Value packValue = parameterValues.get(0);
					int nofBytes = Utils.nofBytes(packValue.nofBits());
					handleValue.writeBytes(nofBytes, 0, packValue);
					return Collections.singletonList(
							new ExprAndDep<>(Value.from(BigInteger.ZERO, 32, false), (InstancesContainer) null, toString(true), line));
				}
				if (isAddrRegPkgMember && "set_handle".equals(methodName)) {
					Value.HndlValue handleValue = parameterValues.get(0).getHndlValue();
					((ComponentInstance) methodInstanceScope).setHandle(handleValue, line, parserPath);
					return Collections.singletonList(
							new ExprAndDep<>(Value.from(BigInteger.ZERO, 32, false), (InstancesContainer) null, toString(true), line));
				}

				if (isExecPkgMember && "add_executor".equals(methodName)) {
					ComponentInstance parentComponent = methodCallContext.getParentComponentInstance();
					InstancesContainer executorInstance = parameterValues.get(0).getRefValue();
					parentComponent.addExecutor((ComponentInstance) executorInstance, line, parserPath);
					return Collections
							.singletonList(new ExprAndDep<Value>(null, (InstancesContainer) null, toString(true), line));
				}
				if (isExecPkgMember && "executor".equals(methodName)) {
					InstancesContainer actionInstance = methodCallContext.getParentActionInstance();
					InstancesContainer executorInstance = scenario.executorAssignments.get(actionInstance);
					if (executorInstance instanceof ComponentInstance) {
						return Collections.singletonList(
								new ExprAndDep<>(Value.from(executorInstance, -1, false), (InstancesContainer) null, toString(true), line));
					} else {
						return Collections.singletonList(
								new ExprAndDep<>(Value.from(null, -1, false), (InstancesContainer) null, toString(true), line));
					}
				}
				if (isStdPkgMember && "error".equals(methodName)) {
					String formatedMessage = new StringFormatter(line, parserPath)
							.format(DVTStringUtil.unquoteDouble(parameterValues.get(0).getStringValue()), parameterValues.subList(1, parameterValues.size()).toArray()).toString();
					ScenarioUtils.printError(formatedMessage, false, line, parserPath);
					return Collections.singletonList(
							new ExprAndDep<>(
									Value.from(BigInteger.ZERO, 32, true),
									(InstancesContainer) null,
									toString(true), line));
				}
				if (isStdPkgMember && "warning".equals(methodName)) {
					String formatedMessage = new StringFormatter(line, parserPath).
							format(DVTStringUtil.unquoteDouble(parameterValues.get(0).getStringValue()), parameterValues.subList(1, parameterValues.size()).toArray()).toString();
					ScenarioUtils.printWarning(formatedMessage, false, line, parserPath);
					return Collections.singletonList(
							new ExprAndDep<>(
									Value.from(BigInteger.ZERO, 32, true),
									(InstancesContainer) null,
									toString(true), line));
				}
				if (isStdPkgMember && "fatal".equals(methodName)) {
					String formatedMessage = new StringFormatter(line, parserPath).
							format(DVTStringUtil.unquoteDouble(parameterValues.get(1).getStringValue()), parameterValues.subList(2, parameterValues.size()).toArray()).toString();
					throw new Solver.EvaluationException(Utils.append(formatedMessage, " (fatal error status = ", parameterValues.get(0).getStringValue(), ")"), line, parserPath);
				}
				if (isStdPkgMember && "file_exists".equals(methodName)) {
					File file = new File(DVTStringUtil.unquoteDouble(parameterValues.get(0).getStringValue()));
					return Collections.singletonList(
							new ExprAndDep<>(
									Value.from(file.exists()),
									(InstancesContainer) null,
									toString(true), line));
				}
				if (isStdPkgMember && "file_open".equals(methodName)) {
					String fileName = DVTStringUtil.unquoteDouble(parameterValues.get(0).getStringValue());
					int accessType = parameterValues.get(1).getIntValue().intValue();
					RandomAccessFile randomAccessFile = null;
					try {
						File file = new File(fileName);
						if (!file.isAbsolute()) {
							fileName = solver.getRfProject().getProject().getLocation().append(fileName).toOSString();
							file = new File(fileName);
						}
						if (!file.exists()) {
							if (!file.getParentFile().mkdirs()) {
								if (!file.createNewFile()) {
									throw new Solver.EvaluationException(Utils.append("Failed to create file '", fileName, "'"), line, parserPath);
								}
							}
						} else if (file.exists() && (accessType == 0 || accessType == 1) && !file.canWrite()) {
							throw new Solver.EvaluationException(Utils.append("Failed to write file '", fileName, "'"), line, parserPath);
						} else if (file.exists() && accessType == 2 && !file.canRead()) {
							throw new Solver.EvaluationException(Utils.append("Failed to read file '", fileName, "'"), line, parserPath);
						}
						if (accessType == 0) {
							randomAccessFile = new RandomAccessFile(fileName, "rw");
							randomAccessFile.setLength(0);
						} else if (accessType == 1) {
							randomAccessFile = new RandomAccessFile(fileName, "rw");
							randomAccessFile.seek(randomAccessFile.length());
						} else if (accessType == 2) {
							// reading starts at the beginning of the file
							randomAccessFile = new RandomAccessFile(fileName, "r");
						} else {
							throw new Solver.EvaluationException(Utils.append("Unsupported file access type '", parameterValues.get(1).getStringValue(), "'"), line, parserPath);
						}
					} catch (Solver.EvaluationException e) {
						throw e;
					} catch (Exception e) {
						DVTLogger.INSTANCE.logError(e);
					}
					int fileDescriptor = solver.getFileDescriptor(randomAccessFile);
					return Collections.singletonList(
							new ExprAndDep<>(
									Value.from(Integer.valueOf(fileDescriptor), 32, true),
									(InstancesContainer) null,
									toString(true), line));
				}
				if (isStdPkgMember && "file_close".equals(methodName)) {
					int fileDescriptor = parameterValues.get(0).getIntValue().intValue();
					RandomAccessFile randomAccessFile = solver.removeFile(fileDescriptor);
					if (randomAccessFile == null) {
						throw new Solver.EvaluationException(Utils.append("Failed to write file"), line, parserPath);
					}
					try {
						randomAccessFile.close();
					} catch (Exception e) {
						DVTLogger.INSTANCE.logError(e);
					}
					return Collections.singletonList(
							new ExprAndDep<>(
									Value.from(BigInteger.ZERO, 32, false),
									(InstancesContainer) null,
									toString(true), line));
				}
				if (isStdPkgMember && "file_write".equals(methodName)) {
					int fileDescriptor = parameterValues.get(0).getIntValue().intValue();
					RandomAccessFile randomAccessFile = solver.getFile(fileDescriptor);
					if (randomAccessFile == null) {
						throw new Solver.EvaluationException(Utils.append("Failed to write file"), line, parserPath);
					}
					try {
						String formatedMessage = new StringFormatter(line, parserPath)
								.format(DVTStringUtil.unquoteDouble(parameterValues.get(1).getStringValue()), parameterValues.subList(2, parameterValues.size()).toArray()).toString();
						randomAccessFile.writeBytes(formatedMessage);
					} catch (Exception e) {
						DVTLogger.INSTANCE.logError(e);
					}
					return Collections.singletonList(
							new ExprAndDep<>(
									Value.from(BigInteger.ZERO, 32, false),
									(InstancesContainer) null,
									toString(true), line));
				}
				if (isStdPkgMember && "file_read".equals(methodName)) {
					RandomAccessFile randomAccessFile = solver.getFile(parameterValues.get(0).getIntValue().intValue());
					if (randomAccessFile == null) {
						throw new Solver.EvaluationException(Utils.append("Failed to read file"), line, parserPath);
					}
					StringBuilder readString = new StringBuilder();
					try {
						int size = parameterValues.get(1).getIntValue().intValue();
						for (int i = 0; size < 0 || i < size; i++) {
							// one byte per character, matching file_write
							int ch = randomAccessFile.read();
							if (ch == -1) {
								break;
							}
							readString.append((char) ch);
						}
					} catch (Exception e) {
						DVTLogger.INSTANCE.logError(e);
					}
					return Collections.singletonList(
							new ExprAndDep<>(
									Value.from(readString.toString(), -1, false),
									(InstancesContainer) null,
									toString(true), line));
				}
				if (isStdPkgMember && "file_read_lines".equals(methodName)) {
					String fileName = DVTStringUtil.unquoteDouble(parameterValues.get(0).getStringValue());
					File file = new File(fileName);
					if (!file.isAbsolute()) {
						fileName = solver.getRfProject().getProject().getLocation().append(fileName).toOSString();
						file = new File(fileName);
					}
					if (!file.exists()) {
						throw new Solver.EvaluationException(Utils.append("Failed to read file '", fileName, "'"), line, parserPath);
					}
					DataType dataType = new DataType("list<string>");
					dataType.setItemDataType(null, new DataType("string"), DataType.CollectionKind.LIST);
					RfField rfVar = new RfField("file_lines", dataType);
					RfCollectionType rfVarType = RfCollectionType.createList(solver.getRfProject(), solver.stringType, dataType);
					rfVar.setAssociatedType(rfVarType);
					FieldInstance fieldInstance = FieldInstance.create(rfVar, rfVarType, true, -1, -1, methodInstanceScope.runtimeId, scenario);
					try (RandomAccessFile randomAccessFile = new RandomAccessFile(fileName, "rw")) {
						while (true) {
							String lineText = randomAccessFile.readLine();
							if (lineText == null) {
								break;
							}
							List<ExprAndDep<Value>> value =
									Collections.singletonList(new ExprAndDep<>(Value.from(lineText, -1, false), (InstancesContainer) null,
										LazyString.create(() -> lineText), line));
							FieldInstance itemInstance = fieldInstance.addListItem(null, line, parserPath);
							itemInstance.setVariableValue(value.get(0).expr);
						}
					} catch (Exception e) {
						DVTLogger.INSTANCE.logError(e);
					}
					return Collections.singletonList(
							new ExprAndDep<>(Value.from(fieldInstance, -1, false), (InstancesContainer) null, LazyString.create(() -> toString()), line));
				}
				if (isStdPkgMember && "file_write_lines".equals(methodName)) {
					String fileName = DVTStringUtil.unquoteDouble(parameterValues.get(0).getStringValue());
					FieldInstance lines = (FieldInstance) parameterValues.get(1).getRefValue();
					int accessType = parameterValues.get(2).getIntValue().intValue();
					try {
						File file = new File(fileName);
						if (!file.isAbsolute()) {
							fileName = solver.getRfProject().getProject().getLocation().append(fileName).toOSString();
							file = new File(fileName);
						}
						if (!file.exists() && !file.getParentFile().mkdirs() && !file.createNewFile()) {
							throw new Solver.EvaluationException(Utils.append("Failed to write file '", fileName, "'"), line, parserPath);
						}
					} catch (Solver.EvaluationException e) {
						throw e;
					} catch (Exception e) {
						throw new Solver.EvaluationException(Utils.append("Failed to write file '", fileName, "'"), line, parserPath);
					}
					try (RandomAccessFile randomAccessFile = new RandomAccessFile(fileName, "rw")) {
						if (accessType == 0) {
							randomAccessFile.setLength(0);
						} else if (accessType == 1) {
							randomAccessFile.seek(randomAccessFile.length());
						} else {
							throw new Solver.EvaluationException(Utils.append("Unsupported file access type '", parameterValues.get(1).getStringValue(), "'"), line, parserPath);
						}
						for (int i = 0; i < lines.getArraySize(); i++) {
							InstancesContainer lineItem = lines.getListItem(i, line, parserPath);
							String lineText = DVTStringUtil.unquoteDouble(lineItem.getStringVariableValue());
							randomAccessFile.writeBytes(lineText);
							randomAccessFile.writeBytes("\n");
						}
					} catch (Exception e) {
						DVTLogger.INSTANCE.logError(e);
					}
					return Collections.singletonList(
							new ExprAndDep<>(Value.from(BigInteger.ZERO, 32, false), (InstancesContainer) null, toString(true), line));
				}
				if (isStdPkgMember && "urandom".equals(methodName)) {
					Random random = solver.getUrandomRandom();
					long value = random.nextLong() & 0xFFFF;
					return Collections.singletonList(
							new ExprAndDep<>(Value.from(BigInteger.valueOf(value), 32, false), (InstancesContainer) null, toString(true), line));
				}
				if (isStdPkgMember && "urandom_range".equals(methodName)) {
					Value minValue = parameterValues.get(0);
					Value maxValue = parameterValues.get(1);
					Random random = solver.getUrandomRandom();
					long value = minValue.getIntValue().longValue() + (random.nextLong() & 0xFFFF) % (maxValue.getIntValue().longValue() - minValue.getIntValue().longValue());
					return Collections.singletonList(
							new ExprAndDep<>(Value.from(BigInteger.valueOf(value), 32, false), (InstancesContainer) null, toString(true), line));
				}
				if (declaration != null && proceduralAST != null) {
					ParserPath parserPath = declaration.getParserPath();
					try {
						ListExpression bodyExpressions = getCachedMethodBodyExpressionList(solver, proceduralAST, parserPath);
						try {
							scenario.debugBeginEvaluate(this, methodCallContext);
							List<ExprAndDep<Value>> value = bodyExpressions.evaluate(scenario, methodCallContext);
							if (value == null || value.size() != 1) {
								throw new Solver.EvaluationException(Utils.append("Cannot evaluate '", toString(false), "' expression"), line, parserPath);
							}
						} finally {
							scenario.debugFinishEvaluate(this, methodCallContext);
						}
					} catch (RecognitionException e) {
						DVTLogger.INSTANCE.logError(e);
					} finally {
						methodCallContext.copyOutputArgumentValues(methodCallInstanceScope, arguments, line, parserPath);
					}
					return Collections.singletonList(
							new ExprAndDep<>(Value.from(BigInteger.ZERO, 32, true), (InstancesContainer) null, toString(true), line));
				}
				if (ScenarioUtils.hasForeignEvaluator()) {
					Class[] parameterTypes = new Class[parameterValues.size()];
					for (int i = 0; i < parameterTypes.length; i++) {
						parameterTypes[i] = Value.class;
					}
					Object result = ScenarioUtils
							.invokeMethod(rfMethod.getForeignMethodName(), parameterTypes, parameterValues.toArray());
					if (result instanceof Value) {
						return Collections.singletonList(
								new ExprAndDep<>((Value) result, (InstancesContainer) null, toString(true), line));
					} else {
						if (result != null) {
							ScenarioUtils.printError(Utils.append("Foreign function '",
									rfMethod.getForeignMethodName(), "' must return 'Value' instead of '",
									result.getClass().getSimpleName(), "'"), true, line, parserPath);
						}
						return Collections.singletonList(
								new ExprAndDep<>(Value.from(BigInteger.ZERO, 32, true), (InstancesContainer) null, toString(true), line));
					}
				} else {
					ScenarioUtils.printWarning(
							Utils.append(
									"Method/function call cannot be executed (no procedural body or foreign implementation provided)"),
							true, line, parserPath);
					return Collections.singletonList(
							new ExprAndDep<>(Value.from(BigInteger.ZERO, 32, true), (InstancesContainer) null, toString(true), line));
				}
			} catch (ReturnException e) {
				return e.getReturnValue();
			} catch (Throwable thrown) {
				// rethrown unchanged, checked exceptions included
				throw rethrow$(thrown);
			} finally {
				scenario.stackTrace.pop();
			}
		}

		private final ComponentInstance getParentComponentInstance(
				InstancesContainer instancesContainer) {
			return (instancesContainer instanceof ComponentInstance) ? (ComponentInstance) instancesContainer
					: instancesContainer.getParentComponentInstance();
		}

		private final ListExpression getCachedMethodBodyExpressionList(
				Solver solver, AST proceduralAST, ParserPath parserPath)
				throws RecognitionException {
			if (bodyExpressionList != null) {
				return bodyExpressionList;
			}

			ModelWalker modelWalker = new ModelWalker(solver, parserPath);
			bodyExpressionList = modelWalker
					.procedural_function_call(proceduralAST);

			return bodyExpressionList;
		}

		private void writeObject(ObjectOutputStream out) throws IOException {
			out.defaultWriteObject();
			int key = ScenarioUtils.getKeyOfRf(rfMethod);
			out.writeInt(key);
		}

		private void readObject(ObjectInputStream in) throws IOException,
				ClassNotFoundException {
			in.defaultReadObject();
			int key = in.readInt();
			rfMethod = (RfMethod) ScenarioUtils.getRfOfKey(key);
		}

		// Rethrows any throwable without declaring it.
		@SuppressWarnings("unchecked")
		private static <T extends Throwable> RuntimeException rethrow$(
				Throwable thrown) throws T {
			throw (T) thrown;
		}
	}
	
	public static class BreakAssign extends Assign {

		private static final long serialVersionUID = 1L;

		public BreakAssign(int line, ParserPath parserPath) {
			super(null, null, line, parserPath);
		}

		@Override
		public LazyString toString(boolean enclosed) {
			return LazyString.create(() -> {
				return "break";
			});
		}

		@Override
		public List<ExprAndDep<Value>> evaluate(Scenario scenario, InstancesContainer currentInstanceScope) {
			try {
				scenario.debugBeginEvaluate(this, currentInstanceScope);

				throw new BreakException();
			} finally {
				scenario.debugFinishEvaluate(this, currentInstanceScope);
			}
		}

		@Override
		public List<ExpressionError> getErrors() {
			return null;
		}
	}
	
	public static class ContinueAssign extends Assign {

		private static final long serialVersionUID = 1L;

		public ContinueAssign(int line, ParserPath parserPath) {
			super(null, null, line, parserPath);
		}

		@Override
		public LazyString toString(boolean enclosed) {
			return LazyString.create(() -> {
				return "continue";
			});
		}

		@Override
		public List<ExprAndDep<Value>> evaluate(Scenario scenario, InstancesContainer currentInstanceScope) {
			try {
				scenario.debugBeginEvaluate(this, currentInstanceScope);

				throw new ContinueException();
			} finally {
				scenario.debugFinishEvaluate(this, currentInstanceScope);
			}
		}

		@Override
		public List<ExpressionError> getErrors() {
			return null;
		}
	}

	public static class WhileAssign extends Assign {
		private static final long serialVersionUID = 1L;
		private Expression expression;
		private Expression bodyExpression;
		private boolean isRepeatWhile;
		private transient RfStruct rfStructType;

		public WhileAssign(RfStruct rfStructType, Expression expression,
				Expression bodyExpression, boolean isRepeatWhile, int line,
				ParserPath parserPath) {
			super(null, null, line, parserPath);
			this.expression = expression;
			this.bodyExpression = bodyExpression;
			this.isRepeatWhile = isRepeatWhile;
			this.rfStructType = rfStructType;
		}

		@Override
		public LazyString toString(boolean enclosed) {
			return LazyString.create(() -> Utils.append("while/repeat (",
					expression.toString(), ")"));
		}

		@Override
		public List<ExprAndDep<Value>> evaluate(Scenario scenario,
				InstancesContainer currentInstanceScope) {
			try {
				Solver solver = scenario.getSolver();
				int nofRepeats = 0;
				while (true) {
					try {
						scenario.debugBeginEvaluate(this, currentInstanceScope);

						List<ExprAndDep<Value>> value = expression.evaluate(
								scenario, currentInstanceScope);
						if ((value == null) || (value.size() != 1)) {
							throw new Solver.EvaluationException(
									Utils.append("Cannot evaluate '",
											expression.toString(false),
											"' expression"), line, parserPath);
						}

						if (!isRepeatWhile
								&& isEqualsZero(value.get(0).expr
										.getIntValue())) {
							break;
						}

						if (nofRepeats >= solver.CONFIG_REPEAT_LIMIT) {
							ScenarioUtils.logWarning(
									Utils.append("Repeat count ", nofRepeats,
											" exceeds ",
											solver.CONFIG_REPEAT_LIMIT,
											". Limited to ",
											solver.CONFIG_REPEAT_LIMIT, "."),
									line, parserPath);
							break;
						}
						nofRepeats++;

						solver.checkInterrupted();

						try {
							if (bodyExpression != null) {
								bodyExpression.evaluate(scenario,
										currentInstanceScope);
							}
						} catch (BreakException e) {
							break;
						} catch (ContinueException e) {
							continue;
						}

						if (isRepeatWhile
								&& isEqualsZero(value.get(0).expr
										.getIntValue())) {
							break;
						}
					} finally {
						scenario.debugFinishEvaluate(this, currentInstanceScope);
					}
				} // while
			} catch (Solver.EvaluationException e) {
				ScenarioUtils.print(
						e.getErrorMessage(scenario, line, parserPath));
				throw new Solver.InterruptException();
			} catch (ReturnException e) {
				throw e;
			} catch (Exception e) {
				DVTLogger.INSTANCE.logError(e);
			}

			return Collections.singletonList(new ExprAndDep<Value>(
					Value.from(null, -1, false), (InstancesContainer) null,
					toString(true), line));
		}

		private boolean isEqualsZero(BigInteger value) {
			if ((value != null) && (!value.equals(BigInteger.ZERO))) {
				return false;
			} else {
				return true;
			}
		}

		private void writeObject(ObjectOutputStream out) throws IOException {
			out.defaultWriteObject();
			int key = ScenarioUtils.getKeyOfRf(rfStructType);
			out.writeInt(key);
		}

		private void readObject(ObjectInputStream in) throws IOException,
				ClassNotFoundException {
			in.defaultReadObject();
			int key = in.readInt();
			rfStructType = (RfStruct) ScenarioUtils.getRfOfKey(key);
		}

		@Override
		public void evaluateUnintActionHandles(Solver solver) {
			expression.evaluateUnintActionHandles(solver);
		}

		@Override
		public List<ExpressionError> getErrors() {
			return Utils.collectErrors(expression, bodyExpression);
		}
	}

	public static class IfAssign extends Assign {
		private static final long serialVersionUID = 1L;
		private Expression ifExpr;
		private Expression thenExpr;
		private Expression elseExpr;

		public IfAssign(Expression expression, Expression thenExpr,
				Expression elseExpr, int line, ParserPath parserPath) {
			super(null, null, line, parserPath);
			ifExpr = expression;
			this.thenExpr = thenExpr;
			this.elseExpr = elseExpr;
		}

		@Override
		public LazyString toString(boolean enclosed) {
			return LazyString.create(() -> Utils.append("if (", ifExpr.toString(),
					")"));
		}

		@Override
		public List<ExprAndDep<Value>> evaluate(Scenario scenario,
				InstancesContainer currentInstanceScope) {
			try {
				scenario.debugBeginEvaluate(this, currentInstanceScope);
				List<ExprAndDep<Value>> value = ifExpr.evaluate(scenario,
						currentInstanceScope);
				if ((value == null) || (value.size() != 1)) {
					throw new Solver.EvaluationException(
							Utils.append("Cannot evaluate '", ifExpr.toString(false),
									"' expression"), line, parserPath);
				}
				boolean ifBranch = !value.get(0).expr.getIntValue()
						.equals(BigInteger.ZERO);
				Expression expression = ifBranch ? thenExpr : elseExpr;
				if (expression != null) {
					expression.evaluate(scenario, currentInstanceScope);
				}
			} catch (Solver.EvaluationException e) {
				ScenarioUtils.print(
						e.getErrorMessage(scenario, line, parserPath));
				throw new Solver.InterruptException();
			} catch (ReturnException | BreakException | ContinueException
					| Solver.InterruptException e) {
				throw e;
			} catch (Exception e) {
				DVTLogger.INSTANCE.logError(e);
			} finally {
				scenario.debugFinishEvaluate(this, currentInstanceScope);
			}
			return Collections.singletonList(new ExprAndDep<Value>(
					Value.from(null, -1, false), (InstancesContainer) null,
					toString(true), line));
		}

		@Override
		public void evaluateUnintActionHandles(Solver solver) {
			ifExpr.evaluateUnintActionHandles(solver);
		}

		@Override
		public List<ExpressionError> getErrors() {
			return Utils.collectErrors(ifExpr, elseExpr, thenExpr);
		}
	}

	public static class RepeatAssign extends ForeachAssign {
		private static final long serialVersionUID = 1L;

		public RepeatAssign(RfStruct rfStructType, Expression expression,
				RfField.RfIndexField rfIndexField, Expression bodyExpression, int line,
				ParserPath parserPath) {
			super(rfStructType, expression, rfIndexField, null, bodyExpression,
					line, parserPath);
		}
	}

	public static class ForeachAssign extends Assign {
		private static final long serialVersionUID = 1L;
		protected Expression expression;
		protected Expression bodyExpression;

		private transient RfField.RfIndexField rfIndexField;
		private transient RfField.RfIteratorField rfIteratorField;
		private transient RfStruct rfStructType;

		public ForeachAssign(RfStruct rfStructType, Expression expression,
				RfField.RfIndexField rfIndexField, RfField.RfIteratorField rfIteratorField,
				Expression bodyExpression, int line,
				ParserPath parserPath) {
			super(null, null, line, parserPath);
			this.expression = expression;
			this.rfIndexField = rfIndexField;
			this.rfIteratorField = rfIteratorField;
			this.bodyExpression = bodyExpression;
			this.rfStructType = rfStructType;
		}

		@Override
		public LazyString toString(boolean enclosed) {
			return LazyString.create(() -> Utils.append("foreach (", expression
					.toString(), ")"));
		}

		@Override
		public List<ExprAndDep<Value>> evaluate(Scenario scenario,
				InstancesContainer currentInstanceScope) {
			Solver solver = scenario.getSolver();
			try {
				scenario.debugBeginEvaluate(this, currentInstanceScope);
				NestedBlockContext bc = new NestedBlockContext("[block]",
						currentInstanceScope.runtimeId, currentInstanceScope,
						scenario);
				if (this.rfIteratorField != null) {
					List<ExprAndDep<Value>> value = this.expression.evaluate(
							scenario, currentInstanceScope);
					if ((value == null) || (value.size() != 1)) {
						throw new Solver.EvaluationException(
								Utils.append("Cannot evaluate '",
										this.expression.toString(false),
										"' expression"), line, parserPath);
					}
					InstancesContainer ic = Utils.unwrapReferenceInstance(
							value.get(0).expr.getRefValue());
					Collection<? extends InstancesContainer> itemInstanceCandidates = ic
							.getMembers();

					VariableInstance ci = new VariableInstance(
							this.rfIteratorField,
							this.rfIteratorField.getAssociatedType(), -1, -1,
							currentInstanceScope.runtimeId, scenario);
					bc.addChildFieldInstance(
							ScenarioUtils.getDeduplicateName(
									this.rfIteratorField), ci, false);

					VariableInstance dvState = null;
					if (this.rfIndexField != null) {
						dvState = new VariableInstance(
								this.rfIndexField, solver.intType, -1, -1,
								currentInstanceScope.runtimeId, scenario);
						bc.addChildFieldInstance(
								ScenarioUtils.getDeduplicateName(
										this.rfIndexField),
								dvState, false);
					}

					for (InstancesContainer itemInstanceCandidate : itemInstanceCandidates) {
						solver.checkInterrupted();

						if (itemInstanceCandidate.arrayItemIndex < 0) {
							continue;
						}
						if (dvState != null) {
							dvState.setVariableValue(Value.from(BigInteger
									.valueOf(itemInstanceCandidate.arrayItemIndex), 32, true));
						}

						ci.setVariableValue(Value.from(itemInstanceCandidate, -1, false));

						try {
							if (this.bodyExpression != null) {
								this.bodyExpression.evaluate(scenario, bc);
							}
						} catch (BreakException e) {
							break;
						} catch (ContinueException e) {
						}
					}
				} else {
					int nofRepeats = getNofRepeats(scenario,
							currentInstanceScope);
					VariableInstance dvState = null;
					if (this.rfIndexField != null) {
						dvState = new VariableInstance(
								this.rfIndexField, solver.intType, -1, -1,
								currentInstanceScope.runtimeId, scenario);
						bc.addChildFieldInstance(
								this.rfIndexField.getElabName(),
								dvState, false);
					}
					for (int i = 0; i < nofRepeats; i++) {
						solver.checkInterrupted();

						if (dvState != null) {
							dvState.setVariableValue(Value
									.from(BigInteger.valueOf(i), 32, true));
						}
						try {
							if (this.bodyExpression != null) {
								this.bodyExpression.evaluate(scenario, bc);
							}
						} catch (BreakException e) {
							break;
						} catch (ContinueException e) {
						}
					}
				}
			} catch (Solver.EvaluationException e) {
				ScenarioUtils.print(
						e.getErrorMessage(scenario, line, parserPath));
				throw new Solver.InterruptException();
			} catch (ReturnException | Solver.InterruptException e) {
				throw e;
			} catch (Exception e) {
				DVTLogger.INSTANCE.logError(e);
			} finally {
				scenario.debugFinishEvaluate(this, currentInstanceScope);
			}
			return Collections.singletonList(new ExprAndDep<Value>(
					Value.from(null, -1, false), (InstancesContainer) null,
					toString(true), line));
		}

		protected int getNofRepeats(Scenario scenario,
				InstancesContainer currentInstanceScope) {
			Solver solver = scenario.getSolver();
			return solver.evalForeach(currentInstanceScope, expression,
					false, line, parserPath);
		}

		private void writeObject(ObjectOutputStream out) throws IOException {
			out.defaultWriteObject();

			int key = ScenarioUtils.getKeyOfRf(rfIndexField);
			out.writeInt(key);
			key = ScenarioUtils.getKeyOfRf(rfIteratorField);
			out.writeInt(key);
			key = ScenarioUtils.getKeyOfRf(rfStructType);
			out.writeInt(key);
		}

		private void readObject(ObjectInputStream in) throws IOException,
				ClassNotFoundException {
			in.defaultReadObject();
			int key = in.readInt();
			rfIndexField = (RfField.RfIndexField) ScenarioUtils.getRfOfKey(key);
			key = in.readInt();
			rfIteratorField = (RfField.RfIteratorField) ScenarioUtils.getRfOfKey(key);
			key = in.readInt();
			rfStructType = (RfStruct) ScenarioUtils.getRfOfKey(key);
		}

		@Override
		public void evaluateUnintActionHandles(Solver solver) {
			expression.evaluateUnintActionHandles(solver);
		}

		@Override
		public List<ExpressionError> getErrors() {
			return Utils.collectErrors(expression, bodyExpression);
		}
	}

	public static class MatchAssign extends ListExpression {
		private static final long serialVersionUID = 1L;

		public static class MatchBranch extends Expression {
			private static final long serialVersionUID = 1L;
			private Expression matchExpr;
			private Expression expression;

			public MatchBranch(Expression matchExpr, Expression expression,
					int line, ParserPath parserPath) {
				super(line, parserPath);
				this.matchExpr = matchExpr;
				this.expression = expression;
			}

			/**
			 * Is the default branch. The default branch is executed if no
			 * match branch is found.
			 * 
			 * @return true if the default branch
			 */
			public boolean isDefaultBranch() {
				if (matchExpr == null) {
					return true;
				}
				return false;
			}

			@Override
			public LazyString toString(boolean enclosed) {
				return LazyString
						.create(() -> Utils.append("match (",
								(matchExpr == null) ? "default"
										: matchExpr.toString(),
								")"));
			}

			@Override
			public List<ExprAndDep<IntVariable>> getExpression(
					Scenario scenario, Model model,
					Map<String, InstancesContainer.GeneratedVar> variableSolverMap,
					Map<AbstractConstraint, ConstraintDescriptor.Text> cspToReadableTextMap,
					InstancesContainer forallInstanceScope,
					InstancesContainer currentInstanceScope,
					boolean keepClosestToMax, int maxTraversalIndex,
					boolean reportEvaluationError) {
				return null;
			}

			@Override
			public List<ExprAndDep<Value>> evaluate(Scenario scenario,
					InstancesContainer currentInstanceScope) {
				if (isDefaultBranch()) {
					expression.evaluate(scenario, currentInstanceScope);
					return Collections
							.singletonList(new ExprAndDep<Value>(
									Value.from(BigInteger.ONE, 32, true),
									(InstancesContainer) null, toString(true),
									line));
				}
				List<ExprAndDep<Value>> value = matchExpr.evaluate(scenario,
						currentInstanceScope);
				if ((value == null) || (value.size() != 1)) {
					throw new Solver.EvaluationException(
							Utils.append("Cannot evaluate '",
									matchExpr.toString(false),
									"' expression"), line, parserPath);
				}
				boolean isMatch = Value.isInteger(value.get(0).expr) && (BigInteger.ZERO
						.compareTo(value.get(0).expr.getIntValue()) < 0);
				if (isMatch) {
					expression.evaluate(scenario, currentInstanceScope);
				}
				return Collections
						.singletonList(new ExprAndDep<Value>(Value.from(isMatch),
								(InstancesContainer) null, toString(true), line));
			}

			@Override
			public boolean isRand() {
				return false;
			}

			@Override
			public boolean isRuntime() {
				return false;
			}

			@Override
			public boolean isUninitActionHandle() {
				return false;
			}

			@Override
			public boolean isIndex() {
				return false;
			}

			@Override
			public boolean isConstant() {
				return false;
			}

			@Override
			public List<ExpressionError> getErrors() {
				return Utils.collectErrors(expression, matchExpr);
			}

			@Override
			public void cleanErrors() {
				Utils.cleanErrors(expression, matchExpr);
			}

			@Override
			public void evaluateUnintActionHandles(Solver solver) {
				expression.evaluateUnintActionHandles(solver);
			}
		}

		public MatchAssign(int line, ParserPath parserPath) {
			super(line, parserPath);
		}

		public void addBranch(Expression expr, Expression exec) {
			addExpression(new MatchBranch(expr, exec, exec.line, exec.parserPath));
		}

		@Override
		public List<ExprAndDep<Value>> evaluate(Scenario scenario,
				InstancesContainer currentInstanceScope) {
			try { // debug feature
				scenario.debugBeginEvaluate(this, currentInstanceScope);

				boolean skipDefaultBranch = false;
				MatchBranch defaultBranch = null;
				int matchBranchChoice = 0;

				List<Expression> expressions = getExpressions();
				for (int i = 0; i < expressions.size(); i++) {
					MatchBranch matchBranch = (MatchBranch) expressions.get(i);
					if (matchBranch.isDefaultBranch()) {
						defaultBranch = matchBranch;
					} else {
						List<ExprAndDep<Value>> value = matchBranch.evaluate(
								scenario, currentInstanceScope);
						if ((value == null) || (value.size() != 1)) {
							throw new Solver.EvaluationException(
									Utils.append("Cannot evaluate '",
											matchBranch.toString(false),
											"' expression"), line, parserPath);
						}

						if (Value.isInteger(value.get(0).expr) && (BigInteger.ZERO
								.compareTo(value.get(0).expr.getIntValue()) < 0)) {
							if (skipDefaultBranch) {
								throw new Solver.EvaluationException(
										Utils.append("Multiple branches ",
												matchBranchChoice, ", ", (i + 1),
												", and possibly others match"),
												line, parserPath);
							}
							matchBranchChoice = i + 1;
							skipDefaultBranch = true;
						}
					}
				}

				if ((defaultBranch != null) && !skipDefaultBranch) {
					defaultBranch.evaluate(scenario, currentInstanceScope);
				}

				return Collections
						.singletonList(new ExprAndDep<Value>(
								Value.from(null, -1, false),
								(InstancesContainer) null, toString(true), line));
			} finally {
				scenario.debugFinishEvaluate(this, currentInstanceScope);
			}
		}
	}

	public static class Randomize extends Assign {
		private static final long serialVersionUID = 1L;
		private List<Hid> variables;
		private Expression expression;
		private long seed;
		
		public Randomize(RfStruct rfStructType, List<Hid> variables, Expression expression, int line, ParserPath parserPath) {
			super(null, null, line, parserPath);

			this.variables = variables;
			this.expression = expression;
		}
		
		@Override
		public LazyString toString(boolean enclosed) {
			return LazyString.create(() -> Utils.append("randomize ", variables, " with ", expression)); 
		}
		
		@Override
		public List<ExprAndDep<IntVariable>> getExpression(Scenario scenario, Model model, Map<String, InstancesContainer.GeneratedVar> variableSolverMap, Map<AbstractConstraint, ConstraintDescriptor.Text> cspToReadableTextMap, InstancesContainer forallInstanceScope, 
				InstancesContainer currentInstanceScope, boolean keepClosestToMax, int maxTraversalIndex, boolean reportEvaluationError) {
			try {
				scenario.clearProceduralRand();
				scenario.initSolverExpressionsErrors();

				Map<String, FieldInstance> fieldInstances = new LinkedHashMap<>();
				
				for (Hid variable : variables) {
					try {
						List<InstancePath> varInstancePaths= variable.getVarInstancePaths(scenario, true, currentInstanceScope, keepClosestToMax, maxTraversalIndex, reportEvaluationError);
						
						for (InstancePath varInstancePath : varInstancePaths) {
							InstancesContainer fieldInstance = varInstancePath.getInstance();
		
							fieldInstances.put(fieldInstance.getName(), (FieldInstance) fieldInstance);
							
							scenario.addProceduralRand(fieldInstance);
							
							fieldInstance.preSolve();
							fieldInstance.getVariable(model, null, varInstancePath, variableSolverMap, reportEvaluationError);
						}
					}
					catch (Solver.SkipEvaluationException e) {
						ScenarioUtils.printWarning(Utils.append("Cannot evaluate '", expression.toString(false), "' expression (ignored)"), true, expression.line, expression.parserPath);
					}
				}

				Set<InstancesContainer> alreadyVisited = Utils.popReusableSet(InstancesContainer.class);
				try {
					scenario.applyConstraints(model, variableSolverMap, alreadyVisited, fieldInstances, cspToReadableTextMap);
				}
				finally {
					Utils.pushReusableSet(alreadyVisited);
				}
				
				ConstraintDescriptor constraintDescriptor = new ConstraintDescriptor(null, expression, true, -1, false);
				constraintDescriptor.apply(scenario, model, variableSolverMap, forallInstanceScope, currentInstanceScope, null, cspToReadableTextMap);
				
				scenario.solver.cspSolve(true, true, false, true, model, variableSolverMap, cspToReadableTextMap, seed);
				
				for (InstancesContainer fieldInstance : fieldInstances.values()) {
					fieldInstance.postSolve();
				}

				return Collections.singletonList(new ExprAndDep<>(Value.from(BigInteger.ZERO, 32, true).intVar(model), (InstancesContainer) null, toString(true), line));
			}
			finally {
				scenario.clearProceduralRand();
			}
		}

		@Override
		public List<ExprAndDep<Value>> evaluate(Scenario scenario, InstancesContainer currentInstanceScope) {
			Model model = new Model(scenario.getSolver().getMonitor()::isCanceled, scenario.stringVariableMapping);
			Map<String, InstancesContainer.GeneratedVar> variableSolverMap = new LinkedHashMap<>();
			Map<AbstractConstraint, ConstraintDescriptor.Text> cspToReadableTextMap = new IdentityHashMap<>();
			
			ActionInstance parentActionInstance;
			if (currentInstanceScope instanceof ActionInstance) {
				parentActionInstance = (ActionInstance) currentInstanceScope;
			}
			else {
				parentActionInstance = currentInstanceScope.getParentActionInstance();
			}
			
			seed = Math.min(Long.MAX_VALUE, parentActionInstance.seed.longValue());
			
			getExpression(scenario, model, variableSolverMap, cspToReadableTextMap, currentInstanceScope, currentInstanceScope, true, -1, true);
			
			return Collections.singletonList(new ExprAndDep<>(Value.from(BigInteger.ZERO, 32, true), (InstancesContainer) null, toString(true), line));
		}
	}

	public static class Unsupported extends Assign {
		private static final long serialVersionUID = 1L;
		
		protected String message;
		
		public Unsupported(String message, int line, ParserPath parserPath) {
			super(null, null, line, parserPath);
			
			this.message = message;
		}
		
		@Override
		public LazyString toString(boolean enclosed) {
			return LazyString.create(() -> Utils.append("Unsupported '", message, "'")); 
		}

		@Override
		public List<ExprAndDep<IntVariable>> getExpression(Scenario scenario, Model model, Map<String, InstancesContainer.GeneratedVar> variableSolverMap, Map<AbstractConstraint, ConstraintDescriptor.Text> cspToReadableTextMap, InstancesContainer forallInstanceScope, InstancesContainer currentInstanceScope, boolean keepClosestToMax, int maxTraversalIndex, boolean reportEvaluationError) {
			ScenarioUtils.printError(message, true, line, parserPath);
			
			return Collections.singletonList(new ExprAndDep<>(Value.from(BigInteger.ZERO, 32, true).intVar(model), (InstancesContainer) null, toString(true), line));
		}

		@Override
		public List<ExprAndDep<Value>> evaluate(Scenario scenario, InstancesContainer currentInstanceScope) {
			ScenarioUtils.printError(message, true, line, parserPath);
			
			return Collections.singletonList(new ExprAndDep<>(Value.from(BigInteger.ZERO, 32, true), (InstancesContainer) null, toString(true), line));
		}
	}
	
	public static class ListExpression extends Expression {
		private static final long serialVersionUID = 1L;
		
		private List<Expression> expressions = new ArrayList<Expression>();
		
		public ListExpression(int line, ParserPath parserPath) {
			super(line, parserPath);
		}
		
		public void addExpression(Expression expression) {
			expressions.add(expression);
		}
		
		public List<Expression> getExpressions() {
			return expressions;
		}
		
		public boolean isEmpty() {
			return expressions.isEmpty();
		}
		
		@Override
		public LazyString toString(boolean enclosed) {
			return LazyString.create(() -> expressions.toString());
		}

		@Override
		public List<ExprAndDep<IntVariable>> getExpression(Scenario scenario, Model model, Map<String, InstancesContainer.GeneratedVar> variableSolverMap, Map<AbstractConstraint, ConstraintDescriptor.Text> cspToReadableTextMap, InstancesContainer forallInstanceScope, InstancesContainer currentInstanceScope, boolean keepClosestToMax, int maxTraversalIndex, boolean reportEvaluationError) {
			List<ExprAndDep<IntVariable>> result = new ArrayList<>();
			
			for (Expression expression : expressions) {
				try {
					List<ExprAndDep<IntVariable>> expr = expression.getExpression(scenario, model, variableSolverMap, cspToReadableTextMap, forallInstanceScope, currentInstanceScope, keepClosestToMax, maxTraversalIndex, reportEvaluationError);
					if (expr == null) {
						continue;
					}
					
					result.addAll(expr);
				}
				catch (Solver.SkipEvaluationException e) {
					ScenarioUtils.printWarning(Utils.append("Cannot evaluate '", expression.toString(false), "' expression (ignored)"), true, expression.line, expression.parserPath);
				}
			}
			
			return result;
		}

		@Override
		public List<ExprAndDep<Value>> evaluate(Scenario scenario, InstancesContainer currentInstanceScope) {
			for (Expression expression : expressions) {
				try {
					expression.evaluate(scenario, currentInstanceScope);
				}
				catch (Solver.SkipEvaluationException e) {
					ScenarioUtils.printWarning(Utils.append("Cannot evaluate '", expression.toString(false), "' expression (ignored)"), true, expression.line, expression.parserPath);
				}
			}
			
			return Collections.singletonList(new ExprAndDep<>(Value.from(null, -1, false), (InstancesContainer) null, toString(true), line));
		}
		
		@Override
		public boolean isRand() {
			return true;
		}

		@Override
		public boolean isRuntime() {
			return false;
		}

		@Override
		public boolean isUninitActionHandle() {
			return false;
		}
		
		@Override
		public boolean isIndex() {
			return false;
		}

		@Override
		public boolean isConstant() {
			return false;
		}

		@Override
		public List<ExpressionError> getErrors() {
			return Utils.collectErrors(expressions);
		}

		@Override
		public void cleanErrors() {
			Utils.cleanErrors(expressions);
		}

		@Override
		public void evaluateUnintActionHandles(Solver solver) {
			for (Expression expression : expressions) {
				expression.evaluateUnintActionHandles(solver);
			}
		}
	}

	public static class Super extends Assign {
		private static final long serialVersionUID = 1L;
		
		private ExecBlockKind execKind;
		private Id superId;

		public Super(Id superId, ExecBlockKind execKind, int line, ParserPath parserPath) {
			super(null, null, line, parserPath);
			
			this.execKind = execKind;
			this.superId = superId;
		}
		
		@Override
		public LazyString toString(boolean enclosed) {
			return LazyString.create(() -> "super"); 
		}
		
		@Override
		public List<ExprAndDep<Value>> evaluate(Scenario scenario, InstancesContainer currentInstanceScope) {
			RfStruct rfStructType = (RfStruct) Utils.getAssociatedType(superId.rfField);
			if (rfStructType == null) {
				throw new Solver.EvaluationException(Utils.append("Fail to evaluate '", toString(false), "'"), line, parserPath);
			}
			 
			ListExpression superExpr = new ListExpression(line, parserPath);
			
			Scenario.ExecDescriptors superExecDescriptors = scenario.getExecDescriptors(rfStructType, execKind);
			if (superExecDescriptors != null) {
				if (!superExecDescriptors.descriptors.isEmpty()) {
					for (ConstraintDescriptor.ExecStmtDescriptor superExecDescriptor : superExecDescriptors.descriptors) {
						superExpr.addExpression(superExecDescriptor.expression);
					}
				}
			}
			
			return superExpr.evaluate(scenario, currentInstanceScope);
		}
	}
	
	public static class Assign extends Expression {
		private static final long serialVersionUID = 1L;
		
		private Expression left;
		private Expression right;

		public Assign(Expression leftExpr, Expression right, int line, ParserPath parserPath) {
			super(line, parserPath);
			
			this.left = leftExpr;
			this.right = right;
		}
		
		@Override
		public LazyString toString(boolean enclosed) {
			return LazyString.create(() -> Utils.append(left.toString(), " = ", right.toString())); 
		}
		
		@Override
		public List<ExprAndDep<IntVariable>> getExpression(Scenario scenario, Model model, Map<String, InstancesContainer.GeneratedVar> variableSolverMap, Map<AbstractConstraint, ConstraintDescriptor.Text> cspToReadableTextMap, InstancesContainer forallInstanceScope, InstancesContainer currentInstanceScope, boolean keepClosestToMax, int maxTraversalIndex, boolean reportEvaluationError) {
			throw new UnsupportedOperationException();
		}

		@Override
		public List<ExprAndDep<Value>> evaluate(Scenario scenario, InstancesContainer currentInstanceScope) {
			try {
				scenario.debugBeginEvaluate(this, currentInstanceScope);

				// HID for the left expression
				Hid leftHid = null;
				if (left instanceof Hid) {
					leftHid = (Hid) left;
				}
				else if (left instanceof BitSlice && ((BitSlice) left).expression instanceof Hid) {
					leftHid = (Hid) ((BitSlice) left).expression;
				}
				else {
					throw new Solver.EvaluationException(Utils.append("Unsupported assign expression '", left.toString(false), "'"), line, parserPath);
				}
				
				// left operand
				List<InstancePath> leftInstancePath = leftHid.getVariablesPaths(scenario, false, currentInstanceScope, false, Integer.MAX_VALUE);
				if (leftInstancePath == null || leftInstancePath.size() != 1) {
				    if (leftHid.isUninitActionHandle()) {
						throw new Solver.EvaluationException(Utils.append("Cannot access attributes of uninitialized action-handle '", left.toString(false), "'"), line, parserPath);
				    }
					throw new Solver.EvaluationException(Utils.append("Cannot evaluate '", left.toString(false), "' expression"), line, parserPath);
				}

				InstancesContainer leftInstance = leftInstancePath.get(0).getInstance();
				
				// right operand
				List<ExprAndDep<Value>> rightResult = right.evaluate(scenario, currentInstanceScope);
				if (rightResult == null || rightResult.size() != 1) {
					throw new Solver.EvaluationException(Utils.append("Cannot evaluate '", right.toString(false), "' expression (RHS)"), line, parserPath);
				}

				Value rightValue = bitSlice(scenario, currentInstanceScope, leftInstance, rightResult.get(0).expr);
				if (Value.isNull(rightValue)) {
					return Collections.singletonList(new ExprAndDep<>(Value.from(null, -1, false), (InstancesContainer) null, toString(true), line));
				}
				
				// set right value to left operand
				if (Value.isReference(rightValue) && rightValue.getRefValue().isCollectionType()) {
					leftInstance.deepCopy(Utils.unwrapReferenceInstance(rightValue.getRefValue()), line, parserPath);
				}
				else if (Value.isValueCopyAssignment(rightValue)) {
					leftInstance.deepCopy(Utils.unwrapReferenceInstance(rightValue.getRefValue()), line, parserPath);
				}
				else {
					leftInstance.setVariableValue(rightValue);
				}
			}
			catch (Solver.EvaluationException e) {
				ScenarioUtils.print(e.getErrorMessage(scenario, line, parserPath));
				throw new Solver.InterruptException();
			}
			catch (Solver.SkipEvaluationException e) {
				ScenarioUtils.printWarning(Utils.append("Cannot evaluate '", toString(false), "' expression (ignored)"), true, line, parserPath);
			}
			finally {
				scenario.debugFinishEvaluate(this, currentInstanceScope);
			}
			
			return Collections.singletonList(new ExprAndDep<>(Value.from(null, -1, false), (InstancesContainer) null, toString(true), line));
		}

		private Value bitSlice(Scenario scenario, InstancesContainer currentInstanceScope, InstancesContainer leftInstance, Value rightValue) {
			if (!(left instanceof BitSlice)) {
				return rightValue;
			}

			Value leftValue = leftInstance.getVariableValue();
				
			int leftBit = ((BitSlice)left).leftRange.evaluate(scenario, currentInstanceScope).get(0).expr.getIntValue().intValueExact();
			int rightBit = ((BitSlice)left).rightRange.evaluate(scenario, currentInstanceScope).get(0).expr.getIntValue().intValueExact();
			
			int nofSliceBits = Math.abs(leftBit - rightBit) + 1;
			int nofBits = ((BitSlice)left).expression.nofBits();
			
			if (leftBit < rightBit) {
				if (nofBits < 0) {
					throw new UnsupportedOperationException();
				}
				
				leftBit = nofBits - rightBit - 1;
				rightBit = leftBit + nofSliceBits - 1;
			}

			BigInteger rightIntValue = rightValue.getIntValue();
			BigInteger leftIntValue = leftValue.getIntValue();

			// shift right value bits onto the left value
			rightIntValue = rightIntValue.shiftLeft(Math.min(leftBit, rightBit));

			// keep the rest of the unsliced bits
			for (int i = 0; i < leftIntValue.bitLength(); i++) {
				if (i < Math.min(leftBit, rightBit) || i > Math.max(leftBit, rightBit)) {
					if (leftIntValue.testBit(i)) {
						rightIntValue = rightIntValue.setBit(i);
					}
				}
			}
			
			return Value.from(rightIntValue, nofBits, false);
		}
		
		@Override
		public boolean isRand() {
			return false;
		}

		@Override
		public boolean isRuntime() {
			return false;
		}

		@Override
		public boolean isUninitActionHandle() {
			return false;
		}
		
		@Override
		public boolean isIndex() {
			return false;
		}

		@Override
		public boolean isConstant() {
			return false;
		}

		@Override
		public List<ExpressionError> getErrors() {
			return Utils.collectErrors(left, right);
		}

		@Override
		public void cleanErrors() {
			Utils.cleanErrors(left, right);
		}

		@Override
		public void evaluateUnintActionHandles(Solver solver) {
			if (left != null) {
				left.evaluateUnintActionHandles(solver);
			}
			if (right != null) {
				right.evaluateUnintActionHandles(solver);
			}
		}
	}
	
	public static class ExpressionWarning extends ExpressionError {
		public ExpressionWarning(String message, int line, ParserPath parserPath) {
			super(message, line, parserPath);
		}
		public void printMessage() {
			ScenarioUtils.printWarning(this.message, true, this.line, this.parserPath);
		}
		public void logMessage() {
			ScenarioUtils.logWarning(this.message, this.line, this.parserPath);
			throw new Solver.SolverException();
		}
	}
	
	/**
	 * Int variable carrying an action to be run on the solver model
	 */
	static class RunnableIntVariable extends IntVariable {
		
		private Runnable runnable;
		
		protected RunnableIntVariable(Model model, Runnable runnable) {
			super(model, false, 1);
			this.runnable = runnable;
		}
		
	}
	
	/**
	 * Class containing a foreach expression
	 */
	public static class Foreach extends Expression {
		
		private static final long serialVersionUID = 1L;

		/** the optional index of the foreach loop */
		private transient RfField.RfIndexField rfIndexField;
		
		/** the iterator of the foreach loop */
		private transient RfField.RfIteratorField rfIteratorField;
		
		/** the foreach expression (Hid or IntExpression) */
		private Expression foreachExpr;
		
		/** the constraint expression */
		private Expression constraintExpr;
		
		/**
		 * Sets the foreach expression
		 * @param rfIndexField - the optional index field
		 * @param rfIteratorField - the optional foreach iterator
		 * @param foreachExpr - the foreach expression
		 * @param constraintExpr - the inner constraint expression
		 * @param line - the expression line
		 * @param parserPath - the expression parser path
		 */
		public Foreach(RfField.RfIndexField rfIndexField, RfField.RfIteratorField rfIteratorField, Expression foreachExpr, Expression constraintExpr, int line, ParserPath parserPath) {
			super(line, parserPath);
			this.rfIndexField = rfIndexField;
			this.foreachExpr = foreachExpr;
			this.rfIteratorField = rfIteratorField;
			this.constraintExpr = constraintExpr;
		}
		
		/**
		 * Apply the expression constraint for each item from the foreach Hid expression
		 * A foreach on a non-fixed size array is rejected with an evaluation exception
		 * For fixed size arrays returns an expression for each item, including indexing
		 * E.g. for "some_array.foreach(it, idx) { it > 5 || idx < 5 })" it generates:
		 * some_array[0] > 5 || 0 < 5, some_array[1] > 5 || 1 < 5, etc.
		 * @return list of expressions from foreach or null if no instance paths are found
		 */
		@Override
		public List<ExprAndDep<IntVariable>> getExpression(Scenario scenario, Model model, Map<String, InstancesContainer.GeneratedVar> variableSolverMap, Map<AbstractConstraint, ConstraintDescriptor.Text> cspToReadableTextMap, InstancesContainer forallInstanceScope, InstancesContainer currentInstanceScope, boolean keepClosestToMax, int maxTraversalIndex, boolean reportEvaluationError) {
			Solver solver = scenario.getSolver();
			
			if(!(foreachExpr instanceof Hid || foreachExpr instanceof IntExpression)) {
				throw new Solver.EvaluationException(Utils.append("Unsupported foreach expression '", foreachExpr, "'"), line, parserPath); 
			}
			
			RfField rfField = ((Hid) foreachExpr).getLastField();
			if(rfField.isContainerType() && !rfField.isFixedSizeArray()) {
				throw new Solver.EvaluationException(Utils.append("Unsupported constraint foreach iterating on non-fixed size array expression '", foreachExpr, "'"), line, parserPath);
			}
			if(rfField.isActionHandle() && !(foreachExpr instanceof Hid)) {
				throw new Solver.EvaluationException(Utils.append("Unsupported constraint foreach iterating on array of action handle expression '", foreachExpr, "'"), line, parserPath);
			}
			
			int nofRepeats = 0;
			
			InstancesContainer collectionInstance = null;
			List<ExprAndDep<IntVariable>> result = new ArrayList<>();
			
			NestedBlockContext blockInstanceScope = new NestedBlockContext("[block]", currentInstanceScope.runtimeId, currentInstanceScope, scenario);
			
			// create the instance of the iterator field for this particular repeat
			VariableInstance iteratorFieldInstance = null;
			if(rfIteratorField != null) {
				iteratorFieldInstance = new VariableInstance(rfIteratorField, rfIteratorField.getAssociatedType(), -1, -1, currentInstanceScope.runtimeId, scenario);
				blockInstanceScope.addChildFieldInstance(ScenarioUtils.getDeduplicateName(rfIteratorField), iteratorFieldInstance, false);
			}
			
			// create the instance of the index field for this particular repeat
			VariableInstance indexFieldInstance = null;
			if(rfIndexField != null) {
				indexFieldInstance = new VariableInstance(rfIndexField, solver.intType, -1, -1, currentInstanceScope.runtimeId, scenario);
				blockInstanceScope.addChildFieldInstance(ScenarioUtils.getDeduplicateName(rfIndexField), indexFieldInstance, false);
			}
			
			if(rfField.isActionHandle()) {			// special case for foreach on array of action handles : go through RfField because instance doesn't exist
				nofRepeats = rfField.getAssociatedTypeArrayDimAsInteger();
				for(int i = 0; i < nofRepeats; i++) {
					solver.checkInterrupted();
					
					if(indexFieldInstance != null) {
						indexFieldInstance.setVariableValue(Value.from(BigInteger.valueOf(i), 32, true));
					}
					List<Id> hid = new ArrayList<>(((Hid) foreachExpr).ids);
					Hid iteratorExpr = new Hid(hid, foreachExpr.line, foreachExpr.parserPath);
					Utils.last(iteratorExpr.getIds()).select = new IntExpression(Integer.toString(i), BigInteger.valueOf(i), true, foreachExpr.line, foreachExpr.parserPath);
					InstancePath hidHierarchicalPath = iteratorExpr.getHierarchicalPath(scenario, false, blockInstanceScope);
					if(hidHierarchicalPath != null) {
						List<InstancesContainer> itemInstanceCandidates = InstancePath.getInstanceInScope(hidHierarchicalPath, blockInstanceScope, keepClosestToMax, maxTraversalIndex);
						
						if(itemInstanceCandidates == null || itemInstanceCandidates.isEmpty()) {
							continue;
						}
						
						for(InstancesContainer itemInstanceCandidate : itemInstanceCandidates) {
							// bind the iterator to the current item
							if(iteratorFieldInstance != null) {
								iteratorFieldInstance.setVariableValue(Value.from(itemInstanceCandidate, -1, false));
							}
							
							List<ExprAndDep<IntVariable>> variables = constraintExpr.getExpression(scenario, model, variableSolverMap, cspToReadableTextMap, forallInstanceScope, blockInstanceScope, keepClosestToMax, maxTraversalIndex, reportEvaluationError);
							if(variables != null) {
								result.addAll(variables);
							}
						}
					}
				}
				return result;
			}
			
			List<InstancePath> foreachInstancePaths = ((Hid) foreachExpr).getVariablesPaths(scenario, false, blockInstanceScope, false, maxTraversalIndex);
			if(foreachInstancePaths == null || foreachInstancePaths.isEmpty()) {
				return null;
			}
			
			for(InstancePath foreachInstancePath: foreachInstancePaths) {
				collectionInstance = foreachInstancePath.getInstance();
				
				if(collectionInstance != null) {
					nofRepeats = (!collectionInstance.isCollectionType()) ? collectionInstance.nofBits() : collectionInstance.arraySize;
				}
				if(collectionInstance != null && collectionInstance.isCollectionType()) {
					// iterate over the array items
					Collection<? extends InstancesContainer> itemInstanceCandidates = collectionInstance.getMembers();
					
					for(InstancesContainer itemInstanceCandidate : itemInstanceCandidates) {
						solver.checkInterrupted();
					
						if(itemInstanceCandidate.arrayItemIndex < 0) {
							continue;
						}
						
						if(indexFieldInstance != null) {
							indexFieldInstance.setVariableValue(Value.from(BigInteger.valueOf(itemInstanceCandidate.arrayItemIndex), 32, true));
						}
						if(iteratorFieldInstance != null) {
							iteratorFieldInstance.setVariableValue(Value.from(itemInstanceCandidate, -1, false));
						}
						
						List<ExprAndDep<IntVariable>> variables = constraintExpr.getExpression(scenario, model, variableSolverMap, cspToReadableTextMap, forallInstanceScope, blockInstanceScope, keepClosestToMax, maxTraversalIndex, reportEvaluationError);
						if(variables != null) {
							result.addAll(variables);
						}
					}
				} else {
					for(int i = 0; i < nofRepeats; i++) {
						solver.checkInterrupted();
						
						if(indexFieldInstance != null) {
							indexFieldInstance.setVariableValue(Value.from(BigInteger.valueOf(i), 32, true));
						}
						if(iteratorFieldInstance != null) {
							iteratorFieldInstance.setVariableValue(Value.from(BigInteger.valueOf(i), 32, true));
						}
						
						List<ExprAndDep<IntVariable>> variables = constraintExpr.getExpression(scenario, model, variableSolverMap, cspToReadableTextMap, forallInstanceScope, blockInstanceScope, keepClosestToMax, maxTraversalIndex, reportEvaluationError);
						if(variables != null) {
							result.addAll(variables);
						}
					}
				}
			}
			
			return result;
		}
		
		@Override
		public LazyString toString(boolean enclosed) {
			return null;
		}
		
		@Override
		public List<ExprAndDep<Value>> evaluate(Scenario scenario, InstancesContainer currentInstanceScope) {
			throw new UnsupportedOperationException();
		}
		
		@Override
		public boolean isRand() {
			return true;
		}

		@Override
		public boolean isRuntime() {
			return false;
		}

		@Override
		public boolean isUninitActionHandle() {
			return false;
		}

		@Override
		public boolean isIndex() {
			return false;
		}

		@Override
		public boolean isConstant() {
			return false;
		}
		
		@Override
		public List<ExpressionError> getErrors() {
			return foreachExpr.getErrors();
		}
		
		@Override
		public void cleanErrors() {
			foreachExpr.cleanErrors();
		}
		
		private void writeObject(ObjectOutputStream out) throws IOException {
			out.defaultWriteObject();
			int key = ScenarioUtils.getKeyOfRf(rfIndexField);
			out.writeInt(key);
			key = ScenarioUtils.getKeyOfRf(rfIteratorField);
			out.writeInt(key);
		}
		
		private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
			in.defaultReadObject();
			int key = in.readInt();
			rfIndexField = (RfField.RfIndexField) ScenarioUtils.getRfOfKey(key);
			key = in.readInt();
			rfIteratorField = (RfField.RfIteratorField) ScenarioUtils.getRfOfKey(key);
		}
		
	}

	
	/**
	 * Class containing a forall constraint
	 * forall(?semtype it in scenario.some_array) {it.some_field > 5}
	 */
	public static class Forall extends Expression {
		
		private static final long serialVersionUID = 1L;

		/** the iterator of the forall loop */
		private transient RfField.RfIteratorField rfIteratorField;
		
		/** the semantic type of the iterator */
		private transient RfNamedElement rfType;
		
		/** optional path expression denoting the iterated set */
		private Hid pathExpr;
		
		/** the constraint expression */
		private Expression constraintExpr;
		
		/**
		 * Sets the forall expression
		 * @param rfIteratorField - the forall iterator
		 * @param rfType - the type of the iterated instances
		 * @param pathExpr - the optional iterated container expression
		 * @param constraintExpr - the inner constraint expression
		 * @param line - the expression line
		 * @param parserPath - the expression parser path
		 */
		public Forall(RfField.RfIteratorField rfIteratorField, RfNamedElement rfType, Hid pathExpr, Expression constraintExpr, int line, ParserPath parserPath) {
			super(line, parserPath);
			this.rfType = rfType;
			this.rfIteratorField = rfIteratorField;
			this.pathExpr = pathExpr;
			this.constraintExpr = constraintExpr;
		}
		
		/**
		 * Apply the expression constraint for each instance of the iterator type
		 * found under the path expression, or in the forall scope when there is no path
		 * @return list of expressions from forall
		 */
		@Override
		public List<ExprAndDep<IntVariable>> getExpression(Scenario scenario, Model model, Map<String, InstancesContainer.GeneratedVar> variableSolverMap, Map<AbstractConstraint, ConstraintDescriptor.Text> cspToReadableTextMap, InstancesContainer forallInstanceScope, InstancesContainer currentInstanceScope, boolean keepClosestToMax, int maxTraversalIndex, boolean reportEvaluationError) {
			List<ExprAndDep<IntVariable>> result = new ArrayList<>();
			
			List<InstancesContainer> itemInstanceCandidates = new ArrayList<>();
			if(pathExpr != null) {
				List<InstancePath> foreachInstancePath = pathExpr.getVariablesPaths(scenario, false, currentInstanceScope, false, Integer.MAX_VALUE);
				if(foreachInstancePath != null && !foreachInstancePath.isEmpty()) {
					for(InstancePath instancePath : foreachInstancePath) {
						instancePath.getInstance().collectInstancesOfType(itemInstanceCandidates, rfType);
					}
				}
			} else {
				// forall it over any instance of rfType found into scope
				forallInstanceScope.collectInstancesOfType(itemInstanceCandidates, rfType);
			}
				
			// create the block instance for the instances collected from specified path or scope
			NestedBlockContext blockInstanceScope = new NestedBlockContext("[block]", currentInstanceScope.runtimeId, currentInstanceScope, scenario);
			
			// create the instance of the iterator field for this particular repeat
			VariableInstance iteratorFieldInstance = new VariableInstance(rfIteratorField, rfIteratorField.getAssociatedType(), -1, -1, currentInstanceScope.runtimeId, scenario);
			blockInstanceScope.addChildFieldInstance(ScenarioUtils.getDeduplicateName(rfIteratorField), iteratorFieldInstance, false);
			
			for(InstancesContainer itemInstanceCandidate : itemInstanceCandidates) {
				iteratorFieldInstance.setVariableValue(Value.from(itemInstanceCandidate, -1, false));
				List<ExprAndDep<IntVariable>> variables = constraintExpr.getExpression(scenario, model, variableSolverMap, cspToReadableTextMap, forallInstanceScope, blockInstanceScope, keepClosestToMax, maxTraversalIndex, reportEvaluationError);
				if(variables != null) {
					result.addAll(variables);
				}
			}
			
			return result;
		}
		
		@Override
		public LazyString toString(boolean enclosed) {
			return null;
		}
		
		@Override
		public List<ExprAndDep<Value>> evaluate(Scenario scenario, InstancesContainer currentInstanceScope) {
			throw new UnsupportedOperationException();
		}
		
		@Override
		public boolean isRand() {
			return true;
		}

		@Override
		public boolean isRuntime() {
			return false;
		}

		@Override
		public boolean isUninitActionHandle() {
			return false;
		}

		@Override
		public boolean isIndex() {
			return false;
		}

		@Override
		public boolean isConstant() {
			return false;
		}
		
		@Override
		public List<ExpressionError> getErrors() {
			return Utils.collectErrors(pathExpr, constraintExpr);
		}
		
		@Override
		public void cleanErrors() {
			Utils.cleanErrors(pathExpr, constraintExpr);
		}
		
		private void writeObject(ObjectOutputStream out) throws IOException {
			out.defaultWriteObject();
			int key = ScenarioUtils.getKeyOfRf(rfIteratorField);
			out.writeInt(key);
			key = ScenarioUtils.getKeyOfRf(rfType);
			out.writeInt(key);
		}
		
		private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
			in.defaultReadObject();
			int key = in.readInt();
			rfIteratorField = (RfField.RfIteratorField) ScenarioUtils.getRfOfKey(key);
			key = in.readInt();
			rfType = ScenarioUtils.getRfOfKey(key);
		}
		
	}
	
	/**
	 * Class containing an expression of solve before preference
	 */
	public static class Before extends Expression {
		
		private static final long serialVersionUID = 1L;

		/** the expression to be solved before */
		private Hid beforeHid;
		
		/** the expression to solve after */
		private Hid afterHid;
		
		/**
		 * Sets the solve before preference
		 * @param beforeHid - the first expression
		 * @param afterHid - the second expression
		 * @param line - the expression line
		 * @param parserPath - the expression parser path
		 */
		public Before(Hid beforeHid, Hid afterHid, int line, ParserPath parserPath) {
			super(line, parserPath);
			this.beforeHid = beforeHid;
			this.afterHid = afterHid;
		}
		
		/**
		 * Creates a solve before ordering for each pair of before and after variables
		 * @return list of ordering expressions or null if either side has no variables
		 */
		@Override
		public List<ExprAndDep<IntVariable>> getExpression(Scenario scenario, Model model, Map<String, InstancesContainer.GeneratedVar> variableSolverMap, Map<AbstractConstraint, ConstraintDescriptor.Text> cspToReadableTextMap, InstancesContainer forallInstanceScope, InstancesContainer currentInstanceScope, boolean keepClosestToMax, int maxTraversalIndex, boolean reportEvaluationError) {
			List<ExprAndDep<IntVariable>> vars1 = beforeHid.getExpression(scenario, model, variableSolverMap, cspToReadableTextMap, forallInstanceScope, currentInstanceScope, keepClosestToMax, maxTraversalIndex, reportEvaluationError);
			if(vars1 == null || vars1.isEmpty()) {
				return null;
			}
			List<ExprAndDep<IntVariable>> vars2 = afterHid.getExpression(scenario, model, variableSolverMap, cspToReadableTextMap, forallInstanceScope, currentInstanceScope, keepClosestToMax, maxTraversalIndex, reportEvaluationError);
			if(vars2 == null || vars2.isEmpty()) {
				return null;
			}
			List<ExprAndDep<IntVariable>> result = new ArrayList<>();
			for(ExprAndDep<IntVariable> var1 : vars1) {
				if(var1.isVacuous()) {
					continue;
				}
				for(ExprAndDep<IntVariable> var2 : vars2) {
					if(var1 == var2 || var2.isVacuous()) {
						continue;
					}
					
					IntVariable solveBefore = new RunnableIntVariable(model, () -> { model.solveBefore(var1.expr, var2.expr); });
					ExprAndDep<IntVariable> exprAndDep = new ExprAndDep<>(solveBefore, var1.dependencies, var2.dependencies, toString(false), line);
					result.add(exprAndDep);
				}
			}
			
			return result;
		}
		
		@Override
		public LazyString toString(boolean enclosed) {
			return LazyString.create(() -> Utils.append("solve ", beforeHid.toString(false), " before ", afterHid.toString(false)));
		}
		
		@Override
		public List<ExprAndDep<Value>> evaluate(Scenario scenario, InstancesContainer currentInstanceScope) {
			throw new UnsupportedOperationException();
		}
		
		@Override
		public boolean isRand() {
			return false;
		}

		@Override
		public boolean isRuntime() {
			return false;
		}

		@Override
		public boolean isUninitActionHandle() {
			return false;
		}

		@Override
		public boolean isIndex() {
			return false;
		}

		@Override
		public boolean isConstant() {
			return false;
		}
		
		@Override
		public List<ExpressionError> getErrors() {
			return Utils.collectErrors(beforeHid, afterHid);
		}
		
		@Override
		public void cleanErrors() {
			Utils.cleanErrors(beforeHid, afterHid);
		}
		
	}
	
	/**
	 * Class containing an expression for setting a default constraint for a dotted name
	 */
	public static class Default extends Expression {
		
		private static final long serialVersionUID = 1L;

		/** the dotted name receiving the default value */
		private Hid hid;
		
		/** the expression value */
		private Expression expression;
		
		/**
		 * Sets the default constraint
		 * @param hid - the dotted name
		 * @param expression - the default value expression
		 * @param line - the expression line
		 * @param parserPath - the expression parser path
		 */
		public Default(Hid hid, Expression expression, int line, ParserPath parserPath) {
			super(line, parserPath);
			this.hid = hid;
			this.expression = expression;
		}
		
		/**
		 * Creates a default constraint for each pair of name and value variables
		 * @return list of default expressions or null if there are no name or value variables
		 */
		@Override
		public List<ExprAndDep<IntVariable>> getExpression(Scenario scenario, Model model, Map<String, InstancesContainer.GeneratedVar> variableSolverMap, Map<AbstractConstraint, ConstraintDescriptor.Text> cspToReadableTextMap, InstancesContainer forallInstanceScope, InstancesContainer currentInstanceScope, boolean keepClosestToMax, int maxTraversalIndex, boolean reportEvaluationError) {
			List<ExprAndDep<IntVariable>> vars1 = hid.getExpression(scenario, model, variableSolverMap, cspToReadableTextMap, forallInstanceScope, currentInstanceScope, keepClosestToMax, maxTraversalIndex, reportEvaluationError);
			if(vars1 == null || vars1.isEmpty()) {
				return null;
			}
			List<ExprAndDep<IntVariable>> vars2 = expression.getExpression(scenario, model, variableSolverMap, cspToReadableTextMap, forallInstanceScope, currentInstanceScope, keepClosestToMax, maxTraversalIndex, reportEvaluationError);
			List<ExprAndDep<IntVariable>> result = new ArrayList<>();
			for(ExprAndDep<IntVariable> var1 : vars1) {
				if(var1.isVacuous()) {
					continue;
				}
				if(vars2 == null || vars2.isEmpty()) {
					return null;
				}
				for(ExprAndDep<IntVariable> var2 : vars2) {
					if(var1 == var2 || var2.isVacuous()) {
						continue;
					}
					
					result.add(new ExprAndDep(var1.expr.dflt(var2.expr).reify(), var1.dependencies, var2.dependencies, LazyString.create(() -> Utils.append(var1.hrText, " == ", var2.hrText)), line));
				}
			}
			
			return result;
		}
		
		@Override
		public LazyString toString(boolean enclosed) {
			return LazyString.create(() -> Utils.append(hid.toString(false), " == ", expression.toString(false)));
		}
		
		@Override
		public List<ExprAndDep<Value>> evaluate(Scenario scenario, InstancesContainer currentInstanceScope) {
			throw new UnsupportedOperationException();
		}
		
		@Override
		public boolean isRand() {
			return true;
		}

		@Override
		public boolean isRuntime() {
			return false;
		}

		@Override
		public boolean isUninitActionHandle() {
			return false;
		}

		@Override
		public boolean isIndex() {
			return false;
		}

		@Override
		public boolean isConstant() {
			return false;
		}
		
		@Override
		public List<ExpressionError> getErrors() {
			return expression.getErrors();
		}
		
		@Override
		public void cleanErrors() {
			expression.cleanErrors();
		}
		
	}
	
	public static class Disable extends Expression {
		private static final long serialVersionUID = 1L;
		
		private Hid hid;

		public Disable(Hid hid, int line, ParserPath parserPath) {
			super(line, parserPath);
			this.hid = hid;
		}
		
		public LazyString toString(boolean enclosed) {
			return null;
		}

		@Override
		public List<ExprAndDep<IntVariable>> getExpression(Scenario scenario, Model model,
				Map<String, InstancesContainer.GeneratedVar> variableSolverMap, 
				Map<AbstractConstraint, ConstraintDescriptor.Text> cspToReadableTextMap,
				InstancesContainer forallInstanceScope,
				InstancesContainer currentInstanceScope, boolean keepClosestToMax, int maxTraversalIndex, 
				boolean reportEvaluationError) {
			List<ExprAndDep<IntVariable>> hidVars = hid.getExpression(scenario, model,
					variableSolverMap, cspToReadableTextMap, forallInstanceScope, currentInstanceScope, keepClosestToMax, maxTraversalIndex,
					reportEvaluationError);
			if ((hidVars == null) || hidVars.isEmpty()) { return null; } 
			List<ExprAndDep<IntVariable>> result = new ArrayList<>();
			for (ExprAndDep<IntVariable> hidVar: hidVars)  
			{
				if (hidVar.isVacuous()) { continue; }
				result.add( new ExprAndDep<IntVariable>(hidVar.expr.dsbl().reify(), 
						hidVar.dependencies, 
						LazyString.create(() -> Utils.append("disable ", hidVar.hrText)), line));
			}
			return result; 
		}

		public List<ExprAndDep<Value>> evaluate(Scenario scenario, InstancesContainer currentInstanceScope) {
			throw new UnsupportedOperationException();
		}

		public boolean isRand() {
			return true;
		}
		public boolean isRuntime() {
			return false;
		}
		public boolean isUninitActionHandle() {
			return false;
		}
		public boolean isIndex() {
			return false;
		}
		public boolean isConstant() {
			return false;
		}
		public List<ExpressionError> getErrors() {
			return hid.getErrors();
		}
		public void cleanErrors() {
			hid.cleanErrors();
		}

	}
	public static class Imply extends Logic {
		private static final long serialVersionUID = 1L;
		public Imply(Expression condition, Expression expr, int line, ParserPath parserPath) {
			super(Operator.IMPLY, condition, expr, line, parserPath);
		}
	}
	public static class IfThenElse extends Logic {
		private static final long serialVersionUID = 1L;
		public IfThenElse(Expression condExpr, Expression thenExpr, Expression elseExpr, int line, ParserPath parserPath) {
			super(Operator.AND, new Logic(Operator.IMPLY, condExpr, thenExpr, TextKind.IF_ELSE, line, parserPath),
					new Logic(Operator.OR, condExpr, elseExpr, TextKind.IF_ELSE, line, parserPath), TextKind.IF_ELSE, line, parserPath);
		}
	}
	public static class Conditional extends Expression { // Conditional expression
		private static final long serialVersionUID = 1L;
		private Expression condExpr;
		private Expression trueExpr;
		private Expression falseExpr;

		public Conditional(Expression condExpr, Expression trueExpr, Expression falseExpr, int line, ParserPath parserPath) {
			super(line, parserPath);
			this.condExpr = condExpr;
			this.trueExpr = trueExpr;
			this.falseExpr = falseExpr;
		}

		public LazyString toString(boolean enclosed) {
			return LazyString.create(() -> {
				String result = Utils.append(condExpr.toString(), " ? ", trueExpr.toString(false), " : ", falseExpr.toString(false));
				return enclosed ? Utils.append("(", result, ")") : result;
			});
		}

		public List<ExprAndDep<Value>> evaluate(Scenario scenario, InstancesContainer currentInstanceScope) {
			List<ExprAndDep<Value>> condCstrs = condExpr.evaluate(scenario, currentInstanceScope);
			if ((condCstrs == null) || condCstrs.isEmpty()) { 
				return Collections.singletonList( // ERROR
						new ExprAndDep<Value>(Value.errorValue(Utils.append("*** Error: Cannot evaluate '", 
								condExpr.toString(false), "' expression"), line, parserPath), (InstancesContainer) null, toString(true), line));
			}

			for (ExprAndDep<Value> condCstr : condCstrs) 
				if ( Value.isInteger(condCstr.expr) && (!condCstr.isVacuous()) && (condCstr.expr.getIntValue().equals(BigInteger.ONE)))
					return trueExpr.evaluate(scenario, currentInstanceScope);
			
			return falseExpr.evaluate(scenario, currentInstanceScope);
		}	
		
		public List<ExprAndDep<IntVariable>> getExpression(Scenario scenario, Model model, 
				Map<String, InstancesContainer.GeneratedVar> variableSolverMap,
				Map<AbstractConstraint, ConstraintDescriptor.Text> cspToReadableTextMap, 
				InstancesContainer forallInstanceScope, InstancesContainer currentInstanceScope, boolean keepClosestToMax, int maxTraversalIndex, 
				boolean reportEvaluationError)  {
			List<ExprAndDep<IntVariable>> condVars = condExpr.getExpression(scenario, model, variableSolverMap, cspToReadableTextMap, 
					forallInstanceScope, currentInstanceScope, keepClosestToMax, maxTraversalIndex, reportEvaluationError);
			List<ExprAndDep<IntVariable>> trueCondVars = trueExpr.getExpression(scenario, model, variableSolverMap, cspToReadableTextMap, 
					forallInstanceScope, currentInstanceScope, keepClosestToMax, maxTraversalIndex, reportEvaluationError);
			List<ExprAndDep<IntVariable>> falseCondVars = falseExpr.getExpression(scenario, model, variableSolverMap, cspToReadableTextMap, 
					forallInstanceScope, currentInstanceScope, keepClosestToMax, maxTraversalIndex, reportEvaluationError);
			IntVariable zero = model.getCachedConstant(false, 1, BigInteger.ZERO);
			List<ExprAndDep<IntVariable>> result = new ArrayList<>();

			for (ExprAndDep<IntVariable> condVar: condVars) {
				if ((condVar == null) || condVar.isVacuous()) { continue; }
				for (ExprAndDep<IntVariable> trueCondVar: trueCondVars) {
					if ((trueCondVar == null) || trueCondVar.isVacuous()) { continue; }
					for (ExprAndDep<IntVariable> falseCondVar: falseCondVars) { 
						if ((falseCondVar == null) || falseCondVar.isVacuous()) { continue; }
						IntVariable temp = ((condVar.expr instanceof BoolVariable) ? (BoolVariable) condVar.expr : condVar.expr.ne(zero).reify())
								.mux(trueCondVar.expr, falseCondVar.expr);
						LazyString hrText = LazyString.create(() -> Utils.append(Utils.processHrText(condVar.hrText.toString()), " ? ", 
								Utils.processHrText(trueCondVar.hrText.toString()), " : ", Utils.processHrText(falseCondVar.hrText.toString())));
						result.add(new ExprAndDep<IntVariable>(temp, condVar.dependencies, trueCondVar.dependencies, falseCondVar.dependencies, 
								hrText, line));
					}
				}
			}
			return result;
		}

		public boolean isRand() {
			return true;
		}
		public boolean isRuntime() {
			return condExpr.isRuntime() || falseExpr.isRuntime();
		}
		public boolean isUninitActionHandle() {
			return false;
		}
		public boolean isIndex() {
			return false;
		}
		public boolean isConstant() {
			return false;
		}
		public void evaluateUnintActionHandles(Solver solver) {
			if (condExpr != null) condExpr.evaluateUnintActionHandles(solver);
			if (trueExpr != null) trueExpr.evaluateUnintActionHandles(solver);
			if (falseExpr != null) falseExpr.evaluateUnintActionHandles(solver);
		}
		public List<ExpressionError> getErrors() {
			return Utils.collectErrors(condExpr, trueExpr, falseExpr);
		}
		public void cleanErrors() {
			Utils.cleanErrors(condExpr, trueExpr, falseExpr);
		}
	}

	public static class Unique extends InRange {
		private static final long serialVersionUID = 1L;
		private List<Expression> uniques = new ArrayList<>();
		public Unique(int line, ParserPath parserPath) {
			super(null, line, parserPath);
		}

		public void addInRange(Expression left, Expression right) {
			if ((left != null) && ((right == null) || (left == right)))
				uniques.add(left);
			else {
				ScenarioUtils.print("*** Error: Internal error UNQ_1");
				throw new Solver.InterruptException();
			}
		}

		public List<ExprAndDep<IntVariable>> getExpression(Scenario scenario, Model model, 
				Map<String, InstancesContainer.GeneratedVar> variableSolverMap,
				Map<AbstractConstraint, ConstraintDescriptor.Text> cspToReadableTextMap, 
				InstancesContainer forallInstanceScope, InstancesContainer currentInstanceScope, boolean keepClosestToMax, int maxTraversalIndex, 
				boolean reportEvaluationError) {
			ListExpression uniqueExpr = new ListExpression(maxTraversalIndex, parserPath);
			for (int i = 0; i < uniques.size(); ++i) {
				Expression first = uniques.get(i);
				for (int j = i + 1; j < uniques.size(); ++j) {
					Expression second = uniques.get(j);
					uniqueExpr.addExpression(new Logic(Logic.Operator.NOT_EQ, first, second, line, parserPath));
				}
			}
			if (uniqueExpr.getExpressions().isEmpty()) return null;

			return uniqueExpr.getExpression(scenario, model, 
					variableSolverMap, cspToReadableTextMap, forallInstanceScope, currentInstanceScope, keepClosestToMax, maxTraversalIndex, 
					reportEvaluationError);
		}
		public LazyString toString(boolean enclosed) {
			return LazyString.create(() -> uniques.toString());
		}
		public boolean isRand() {
			for (Expression expression : uniques)
				if (!expression.isRand())
					return false;
			return true;
		}
		
		public boolean isUninitActionHandle() {
			for (Expression expression : uniques)
				if (expression.isUninitActionHandle())
					return true;
			return false;
		}
		public boolean isIndex() {
			return false;
		}
		public void evaluateUnintActionHandles(Solver solver) {
			for (Expression expression : uniques)
				expression.evaluateUnintActionHandles(solver);
		}
		public List<ExpressionError> getErrors() {
			return Utils.collectErrors(uniques);
		}
		public void cleanErrors() {
			Utils.cleanErrors(uniques);
		}
	}
	public static class InRange extends Expression {
		private static final long serialVersionUID = 1L;
		private static final Expression INFINITY = new IntExpression("INFINITY", BigInteger.ZERO, true, -1, null);
		protected Expression inVarExpr;
		protected Logic inRangeExpr;
		private Expression lowerBoundExpr;
		private Expression upperBoundExpr;
		private ExpressionWarning evaluationWarning;
		
		public InRange(Expression inVarExpr, int line, ParserPath parserPath) {
			super(line, parserPath);
			this.inVarExpr = inVarExpr;
		}

		public void addInRange(Expression leftExpr, Expression rightExpr) {
			lowerBoundExpr = getMinOrMaxExpr(Arith.Operator.MIN, lowerBoundExpr, leftExpr);
			upperBoundExpr = getMinOrMaxExpr(Arith.Operator.MAX, upperBoundExpr, rightExpr);

			if ((leftExpr != rightExpr) && (leftExpr instanceof IntExpression) && (rightExpr instanceof IntExpression) && (evaluationWarning == null) && 
					((IntExpression) leftExpr).intValue.compareTo(((IntExpression) rightExpr).intValue) > 0)
				evaluationWarning = new ExpressionWarning(Utils.append("Lower-bound bigger than upper-bound in sub-range [",  
							leftExpr, "..", rightExpr, "] (zero length sub-range)"), leftExpr.line, leftExpr.parserPath);

			Logic inRangeSubExpr;
			if ((leftExpr != null) && (rightExpr != null) && (leftExpr == rightExpr))
				inRangeSubExpr = new Logic(Logic.Operator.EQ, inVarExpr, leftExpr, (inRangeExpr == null) ? Logic.TextKind.IN_TEXT : Logic.TextKind.RHS_TEXT,
						line, parserPath);
			else if ((leftExpr != null) && (rightExpr != null))
				inRangeSubExpr = new Logic(Logic.Operator.AND, new Logic(Logic.Operator.GTE, inVarExpr, leftExpr, 
						(inRangeExpr == null) ? Logic.TextKind.IN_TEXT : Logic.TextKind.RHS_TEXT, line, parserPath),
						new Logic(Logic.Operator.LTE, inVarExpr, rightExpr, Logic.TextKind.RHS_TEXT, line, parserPath), 
						Logic.TextKind.RANGE_TEXT, line, parserPath);
			else if ((leftExpr != null) && (rightExpr == null))
				inRangeSubExpr = new Logic(Logic.Operator.GTE, inVarExpr, leftExpr, (inRangeExpr == null) ? Logic.TextKind.IN_TEXT : Logic.TextKind.RHS_RANGE_TEXT,
						line, parserPath);
			else if ((leftExpr == null) && (rightExpr != null))
				inRangeSubExpr = new Logic(Logic.Operator.LTE, inVarExpr, rightExpr, (inRangeExpr == null) ? Logic.TextKind.IN_TEXT : Logic.TextKind.RHS_RANGE_TEXT,
						line, parserPath);
			else
				throw new UnsupportedOperationException();

			inRangeExpr = (inRangeExpr == null) ? inRangeSubExpr : new Logic(Logic.Operator.OR, inRangeExpr, inRangeSubExpr, Logic.TextKind.COMMA_TEXT,
					line, parserPath);
		}
		
		private final Expression getMinOrMaxExpr(Arith.Operator op, Expression minMaxExpr, Expression expr) {
			if (minMaxExpr == INFINITY) return INFINITY;
			if (expr == null) return INFINITY;
			if (minMaxExpr == null) return expr;
			if ((op == Arith.Operator.MIN) && (minMaxExpr instanceof IntExpression) && (expr instanceof IntExpression)) 
				return ((IntExpression) minMaxExpr).min((IntExpression) expr);
			if ((op == Arith.Operator.MAX) && (minMaxExpr instanceof IntExpression) && (expr instanceof IntExpression))
				return ((IntExpression) minMaxExpr).max((IntExpression) expr);
			return new Arith(op, minMaxExpr, expr, line, parserPath);
		}

		public List<ExprAndDep<Value>> evaluate(Scenario scenario, InstancesContainer currentInstanceScope) {
			if (evaluationWarning != null) evaluationWarning.printMessage();
			return inRangeExpr.evaluate(scenario, currentInstanceScope);
		}


		public List<ExprAndDep<IntVariable>> getExpression(Scenario scenario, Model model, 
				Map<String, InstancesContainer.GeneratedVar> variableSolverMap,
				Map<AbstractConstraint, ConstraintDescriptor.Text> cspToReadableTextMap, 
				InstancesContainer forallInstanceScope, InstancesContainer currentInstanceScope, boolean keepClosestToMax, int maxTraversalIndex, 
				boolean reportEvaluationError) {
			if (evaluationWarning != null) evaluationWarning.printMessage();
			Expression rangeExpr = inRangeExpr;
			
			if (inRangeExpr.op == Logic.Operator.OR) 
				// If we have more than 1 range boundaries, filter extreme values
			{ 
				if ((lowerBoundExpr != null) && (lowerBoundExpr != INFINITY))
					rangeExpr = new Logic(Logic.Operator.AND, new Logic(Logic.Operator.GTE, inVarExpr, lowerBoundExpr, line, parserPath),
							rangeExpr, Logic.TextKind.RHS_TEXT, line, parserPath);
				if ((upperBoundExpr != null) && (upperBoundExpr != INFINITY))
					rangeExpr = new Logic(Logic.Operator.AND, new Logic(Logic.Operator.LTE, inVarExpr, upperBoundExpr, line, parserPath),
							rangeExpr, Logic.TextKind.RHS_TEXT, line, parserPath);
			}
			List<ExprAndDep<IntVariable>> vars = rangeExpr.getExpression(scenario, model, variableSolverMap, cspToReadableTextMap, 
					forallInstanceScope, currentInstanceScope, keepClosestToMax, maxTraversalIndex, reportEvaluationError);
			if ((vars == null) || vars.isEmpty()) { return null; } 
			List<ExprAndDep<IntVariable>> result = new ArrayList<>(vars.size());
			for (ExprAndDep<IntVariable> rangeVar: vars)  
				result.add(new ExprAndDep<IntVariable>(rangeVar.expr, rangeVar.dependencies, 
						LazyString.create(() -> Utils.append(rangeVar.hrText, "])")), line));
			return result; 
		}

		public LazyString toString(boolean enclosed) {
			return LazyString.create(() -> {
				String result = Utils.append(inVarExpr.toString(), " in [", inRangeExpr.toString(false), "]");
				return enclosed ? Utils.append("(", result, ")") : result;
			});
		}
		
		public String getRangeHrText() {
			return Utils.append("[", inRangeExpr.toString(false), "]");
		}

		public boolean isRand() {
			return inVarExpr.isRand();
		}
		public boolean isRuntime() {
			return inVarExpr.isRuntime();
		}
		public boolean isUninitActionHandle() {
			return inVarExpr.isUninitActionHandle();
		}
		public boolean isIndex() {
			return inVarExpr.isIndex();
		}
		public void evaluateUnintActionHandles(Solver solver) {
			if (inVarExpr != null) inVarExpr.evaluateUnintActionHandles(solver);
			if (inRangeExpr != null) inRangeExpr.evaluateUnintActionHandles(solver);
		}
		public List<ExpressionError> getErrors() {
			return inVarExpr.getErrors();
		}
		public void cleanErrors() {
			inVarExpr.cleanErrors();
		}
		public boolean isConstant() {
			return true;
		}
	}

	public static class BitSlice extends Expression {
		private static final long serialVersionUID = 1L;
		private Expression expression;
		protected Expression leftRange;
		protected Expression rightRange;

		public BitSlice(Expression expression, Expression leftRange, Expression rightRange, int line, ParserPath parserPath) {
			super(line, parserPath);
			this.expression = expression;
			this.leftRange = leftRange;
			this.rightRange = rightRange;
		}

		@Override
		public LazyString toString(boolean enclosed) {
			return LazyString.create(() -> {
				StringBuilder result = new StringBuilder();
				result.append(expression.toString(false));
				result.append("[").append(leftRange.toString(false)).append(":").append(rightRange.toString(false)).append("]");
				return result.toString();
			});
		}

		@Override
		protected int nofBits() {
			return expression.nofBits();
		}

		@Override
		public List<ExprAndDep<IntVariable>> getExpression(Scenario scenario, Model model, Map<String, InstancesContainer.GeneratedVar> variableSolverMap, Map<AbstractConstraint, ConstraintDescriptor.Text> cspToReadableTextMap, InstancesContainer forallInstanceScope, InstancesContainer currentInstanceScope, boolean keepClosestToMax, int maxTraversalIndex, boolean reportEvaluationError) {
			List<ExprAndDep<IntVariable>> vars = expression.getExpression(scenario, model, variableSolverMap, cspToReadableTextMap, forallInstanceScope, currentInstanceScope, keepClosestToMax, maxTraversalIndex, reportEvaluationError);

			if ((leftRange == rightRange) && leftRange.isRand()) {
				List<ExprAndDep<IntVariable>> leftVars = leftRange.getExpression(scenario, model, variableSolverMap, cspToReadableTextMap, forallInstanceScope, currentInstanceScope, keepClosestToMax, maxTraversalIndex, reportEvaluationError);
				List<ExprAndDep<IntVariable>> result = new ArrayList<>(vars.size() * leftVars.size());
				IntVariable TRUE = model.getCachedConstant(false, 1, BigInteger.ONE);
				for (ExprAndDep<IntVariable> dep : vars) {
					IntVariable nofBitsVar = model.getCachedConstant(true, 32, BigInteger.valueOf(dep.expr.nofBits()));
					for (ExprAndDep<IntVariable> leftDep : leftVars) {
						String bsText = Utils.append("[", leftDep.hrText, "]");
						LazyString hrText = LazyString.create(() -> Utils.append(dep.hrText, bsText));

						AbstractConstraint maxIndexValueConstraint = leftDep.expr.lt(nofBitsVar);
						IntVariable resultVariable = dep.expr.sr(leftDep.expr).and(TRUE).and(maxIndexValueConstraint.reify());
						result.add(new ExprAndDep<>(resultVariable, dep.dependencies, leftDep.dependencies, hrText, line));
					}
				}
				return result;
			}

			List<ExprAndDep<Value>> leftValue = leftRange.evaluate(scenario, currentInstanceScope);
			List<ExprAndDep<Value>> rightValue = rightRange.evaluate(scenario, currentInstanceScope);

			int leftBit = leftValue.get(0).expr.getIntValue().intValueExact();
			int rightBit = rightValue.get(0).expr.getIntValue().intValueExact();
			if (((endianness() == Endianness.LITTLE) && (rightBit > leftBit)) || ((endianness() == Endianness.BIG) && (leftBit > rightBit))) {
				ScenarioUtils.printWarning(Utils.append("Bit-slice [", leftBit, ":", rightBit, "] of '", expression.toString(false), "' reversed to [", rightBit, ":", leftBit, "]"), true, leftRange.line, leftRange.parserPath);
			}
			int nofSliceBits = Math.abs(leftBit - rightBit) + 1;
			List<ExprAndDep<IntVariable>> result = new ArrayList<>(vars.size());
			String bsText = Utils.append("[", leftBit, ":", rightBit, "]");
			int nofBits = expression.nofBits();
			if ((rightBit < nofBits) && (leftBit < nofBits) && (leftBit >= 0) && (rightBit >= 0)) {
				if ((endianness() == Endianness.BIG) && (leftBit < rightBit)) {
					if (nofBits < 0) {
						throw new UnsupportedOperationException();
					}
					leftBit = nofBits - rightBit - 1;
					rightBit = leftBit + nofSliceBits - 1;
				}
				int shiftBits = Math.min(rightBit, leftBit);
				BigInteger bitsMask = Utils.getPowerOfTwoMask(nofSliceBits);
				for (ExprAndDep<IntVariable> dep : vars) {
					LazyString hrText = LazyString.create(() -> Utils.append(dep.hrText, bsText));
					IntVariable shiftedVar = (shiftBits == 0) ? dep.expr : dep.expr.sr(Value.from(BigInteger.valueOf(shiftBits), 32, true).intVar(model));
					IntVariable maskedVar = shiftedVar.and(Value.from(bitsMask, nofSliceBits, false).intVar(model));
					result.add(new ExprAndDep<IntVariable>(maskedVar, dep.dependencies, hrText, line));
				}
				return result;
			} else {
				throw new Solver.EvaluationException(Utils.append("Bit-slice [", leftBit, ":", rightBit, "] is out of [", (nofBits - 1), ":", 0, "] range"), leftRange.line, leftRange.parserPath);
			}
		}

		@Override
		public List<ExprAndDep<Value>> evaluate(Scenario scenario, InstancesContainer currentInstanceScope) {
			List<ExprAndDep<Value>> exprValue = expression.evaluate(scenario, currentInstanceScope);
			List<ExprAndDep<Value>> leftValue = leftRange.evaluate(scenario, currentInstanceScope);
			List<ExprAndDep<Value>> rightValue = rightRange.evaluate(scenario, currentInstanceScope);

			int leftBit = leftValue.get(0).expr.getIntValue().intValueExact();
			int rightBit = rightValue.get(0).expr.getIntValue().intValueExact();
			if (((endianness() == Endianness.LITTLE) && (rightBit > leftBit)) || ((endianness() == Endianness.BIG) && (leftBit > rightBit))) {
				ScenarioUtils.printWarning(Utils.append("Bit-slice [", leftBit, ":", rightBit, "] of '", expression.toString(false), "' reversed to [", rightBit, ":", leftBit, "]"), true, leftRange.line, leftRange.parserPath);
			}
			int nofSliceBits = Math.abs(leftBit - rightBit) + 1;
			List<ExprAndDep<Value>> result = new ArrayList<>(exprValue.size());
			int nofBits = expression.nofBits();
			if ((rightBit < nofBits) && (leftBit < nofBits) && (leftBit >= 0) && (rightBit >= 0)) {
				if ((endianness() == Endianness.BIG) && (leftBit < rightBit)) {
					if (nofBits < 0) {
						throw new UnsupportedOperationException();
					}
					leftBit = nofBits - rightBit - 1;
					rightBit = leftBit + nofSliceBits - 1;
				}
				for (ExprAndDep<Value> value : exprValue) {
					if (Value.isInteger(value.expr) == false) {
						throw new UnsupportedOperationException();
					}
					BigInteger intValue = value.expr.getIntValue();
					intValue = BitVectorInt.from(true, 0).setValue(intValue).getRange(Math.max(rightBit, leftBit), Math.min(rightBit, leftBit)).bigIntegerValue();
					result.add(new ExprAndDep<Value>(Value.from(intValue, nofSliceBits, false), (InstancesContainer)null, toString(true), line));
				}
				return result;
			} else {
				throw new Solver.EvaluationException(Utils.append("Bit-slice [", leftBit, ":", rightBit, "] is out of [", (nofBits - 1), ":", 0, "] range"), leftRange.line, leftRange.parserPath);
			}
		}

		@Override
		public boolean isRand() {
			return expression.isRand();
		}

		@Override
		public boolean isRuntime() {
			return expression.isRuntime();
		}

		@Override
		public boolean isUninitActionHandle() {
			return expression.isUninitActionHandle();
		}

		@Override
		public boolean isIndex() {
			return false;
		}

		@Override
		public List<ExpressionError> getErrors() {
			return expression.getErrors();
		}

		@Override
		public void cleanErrors() {
			expression.cleanErrors();
		}

		@Override
		public boolean isConstant() {
			return expression.isConstant();
		}

		@Override
		public Endianness endianness() {
			return expression.endianness();
		}
	}

	/**
	 * Entity for holding information about what an identifier refers to, with an optional select
	 * and optional method call arguments.
	 */
	public static class Id implements Serializable {
		private static final long serialVersionUID = 1L;
		private Expression select;
		private transient RfField rfField;
		private transient ExpressionError evaluationError;
		private boolean isUninitActionHandle;
		private List<Expression> arguments;

		public Id(RfField rfField) {
			this(rfField, null);
		}

		public static Id undeclaredId(String name) {
			return new Id(new RfFieldWrapper(name, SemanticWalker.UNRESOLVED_ELEMENT));
		}

		public Id(RfField rfField, Expression select) {
			this.rfField = rfField;
			this.select = select;
		}

		public boolean hasSelect() {
			if (select != null) {
				return true;
			}
			return false;
		}

		public void setSelect(Expression select) {
			Assert.isTrue(this.select == null);
			this.select = select;
		}

		public RfNamedElement getAssociatedType() {
			if (rfField == null) {
				return null;
			}
			RfNamedElement rfFieldType = Utils.getAssociatedType(rfField);
			if (isArrayItem()) {
				if (rfFieldType.isNumericType() == true) {
					return rfFieldType;
				}
				return Utils.getArrayItemType((RfCollectionType) rfFieldType);
			}
			return rfFieldType;
		}

		public void setUninitActionHandle(boolean isUninitActionHandle) {
		}

		public String toString() {
			StringBuilder result = new StringBuilder();
			toString(result, false);
			return result.toString();
		}

		protected void toString(StringBuilder result, boolean isSelect) {
			if (isSelect == false) {
				if (rfField != null) {
					result.append(rfField.getElabName());
				}
			}
			if (select != null) {
				result.append("[").append(select.toString(false)).append("]");
			}
		}

		protected Value toSelect(Scenario scenario, InstancesContainer currentInstanceScope, int line, ParserPath parserPath) {
			if (select == null) {
				return Value.from(Integer.valueOf(-1), 32, true);
			}
			List<ExprAndDep<Value>> value = select.evaluate(scenario, currentInstanceScope);
			if (value.size() != 1) {
				evaluationError = new ExpressionError(Utils.append("*** Error: Cannot evaluate '", select.toString(false), "' expression", this, "'"), line, parserPath);
			}
			return value.get(0).expr;
		}

		protected DummyFieldInstance toInstance(Scenario scenario, InstancesContainer currentInstanceScope, int line, ParserPath parserPath) {
			RfNamedElement rfFieldType = Utils.getAssociatedType(rfField);
			DummyFieldInstance instance = null;
			if (select != null) {
				if (rfField instanceof RfField.RfIteratorField) {
					throw new UnsupportedOperationException("Select for iterator field should be created using createSelect()");
				} else {
					List<ExprAndDep<Value>> value = select.evaluate(scenario, currentInstanceScope);
					if (value.size() != 1) {
						evaluationError = new ExpressionError(Utils.append("*** Error: Cannot evaluate '", select.toString(false), "' expression", this, "'"), line, parserPath);
					}
					RfNamedElement rfItemFieldType = (rfFieldType instanceof RfCollectionType) ? Utils.getAssociatedType((RfCollectionType)rfFieldType) : null;
					if (Value.isInteger((value.get(0)).expr) == true) {
						int arrayItemIndex = value.get(0).expr.getIntValue().intValueExact();
						if (arrayItemIndex < 0) {
							evaluationError = new ExpressionError(Utils.append("Index ", arrayItemIndex, " is out of bounds"), line, parserPath);
						}
						instance = new DummyFieldInstance(rfField, (select == null) ? rfFieldType : rfItemFieldType, -1, arrayItemIndex);
					} else {
						if ((value.get(0).expr.getValue() == null) || (rfFieldType instanceof RfCollectionType == false) || (((RfCollectionType)rfFieldType).isMapType() == false) && (((RfCollectionType)rfFieldType).isSetType() == false)) {
							ScenarioUtils.print("*** Error: Internal error TOI_1");
							throw new Solver.InterruptException();
						}
						instance = new DummyFieldInstance(rfField, (select == null) ? rfFieldType : rfItemFieldType, -1, value.get(0).expr.getValue().toString());
					}
				}
			} else {
				instance = new DummyFieldInstance(rfField, rfFieldType, -1, -1);
			}
			instance.setMethodCallInstanceData(arguments, line, parserPath);
			if (rfField instanceof RfField.RfIndexField) {
				Value indexVariableValue = currentInstanceScope.getRepeatIndexValue((RfField.RfIndexField)rfField);
				instance.setVariableValue(indexVariableValue);
			} else if (rfField instanceof RfField.RfIteratorField) {
				Value iteratorVariableValue = currentInstanceScope.getRepeatIteratorValue((RfField.RfIteratorField)rfField);
				instance.setVariableValue(iteratorVariableValue);
			}
			return instance;
		}

		private void writeObject(ObjectOutputStream out) throws IOException {
			out.defaultWriteObject();
			if (isUndeclaredIdentifier()) {
				out.writeInt(-1);
				out.writeUTF(rfField.getElabName());
			} else {
				int key = ScenarioUtils.getKeyOfRf(rfField);
				out.writeInt(key);
			}
		}

		private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
			in.defaultReadObject();
			int key = in.readInt();			
			if (key == -1) {
				String name = in.readUTF();
				rfField = new RfFieldWrapper(name, SemanticWalker.UNRESOLVED_ELEMENT);
			} else {
				rfField = (RfField)ScenarioUtils.getRfOfKey(key);
			}
		}

		public RfField getRfField() {
			return rfField;
		}

		public List<ExpressionError> getErrors() {
			if (evaluationError == null) {
				return null;
			}
			return Collections.singletonList(evaluationError);
		}

		public void cleanErrors() {
			evaluationError = null;
		}

		public boolean isArrayItem() {
			if (select != null) {
				return true;
			}
			return false;
		}

		public void setArguments(List<Expression> arguments) {
			this.arguments = arguments;
		}

		public boolean isMethodCall() {
			if (arguments != null) {
				return true;
			}
			return false;
		}

		public boolean isUndeclaredIdentifier() {
			if ((rfField instanceof RfFieldWrapper) && (((RfFieldWrapper)rfField).getWrappedElement() == SemanticWalker.UNRESOLVED_ELEMENT)) {
				return true;
			}
			return false;
		}
	}

	public static class Hid extends Expression {
		private static final long serialVersionUID = 1L;
	

		protected List<Expression.Id> ids;

		public Hid(List<Id> ids, int line, ParserPath parserPath) {
			super(line, parserPath);
			this.ids = ids;
		}

		public Expression getFinalExpr() {
			Id lastId = Utils.last(ids);
			if (lastId == null) {
				return this;
			}
			if (lastId.select == null) {
				return this;
			}
			RfNamedElement rfFieldType = getAssociatedType(false);
			if ((rfFieldType == null) || (rfFieldType.isNumericType() == false)) {
				// A select on the last id becomes a bit-slice only for numeric types
				return this;
			}
			Expression leftRange = lastId.select;
			if (lastId.rfField == null) {
				ids.remove(ids.size() - 1);
			} else {
				lastId.select = null;
			}
			return new BitSlice(this, leftRange, leftRange, line, parserPath);
		}

		public List<Expression.Id> getIds() {
			return ids;
		}
		
		public RfField getLastField() {
			for (int i = ids.size() - 1; i >= 0; i--) {
				if (ids.get(i).rfField != null) {
					return ids.get(i).rfField;
				}
			}
			return null;
		}

		public boolean isEmpty() {
			return ids.isEmpty();
		}
		
		@Override
		public boolean isRuntime() {
			RfField rfField = getLastField();
			if ((rfField != null) && rfField.isRuntime()) {
				return true;
			}
			return false;
		}

		public boolean isStructType(StructKind structKind) {
			RfNamedElement rfFieldType = getAssociatedType(true);
			if ((rfFieldType instanceof RfStruct) && (structKind == null || ((RfStruct) rfFieldType).getStructKind() == structKind)) {
				return true;
			}
			return false;
		}

		public RfNamedElement getAssociatedType(boolean isUseLastSelect) {
			int size = ids.size();
			int i = size - 1;
			while (i >= 0) {
				if (ids.get(i).rfField != null) {
					break;
				}
				i--;
			}
			if (i < 0) {
				return null;
			}
			RfNamedElement rfFieldType = Utils.getAssociatedType(ids.get(i).rfField);
			for (int j = i; j < size; j++) {
				if (ids.get(j).select != null) {
					boolean isLastSelect = (j == size - 1);
					if (isLastSelect && !isUseLastSelect) {
						return rfFieldType;
					}
					if (isLastSelect && rfFieldType.isNumericType()) {
						return rfFieldType;
					}
					if (rfFieldType instanceof IRfAssociatedType) {
						rfFieldType = Utils.getAssociatedType((IRfAssociatedType)rfFieldType);
					} else {
						return null;
					}
				}
			}
			return rfFieldType;
		}


		public boolean isArrayType() {
			RfNamedElement rfFieldType = getAssociatedType(true);
			return (rfFieldType instanceof RfCollectionType);
		}

		protected InstancePath getHierarchicalPath(Scenario scenario, boolean addUniqueIdForPointers, InstancesContainer currentInstanceScope) {
			InstancePath varHierarchicalPath = new InstancePath();
			RfNamedElement rfFieldType = null;
			
			for (Expression.Id id : ids) {
				if (id.isUndeclaredIdentifier()) {
					throw new Solver.SkipEvaluationException();
				}
				if ((id.rfField != null) && id.isMethodCall()) {
					InstancesContainer instance = id.toInstance(scenario, currentInstanceScope, line, parserPath);
					varHierarchicalPath.append(instance);
				} else if (id.rfField != null) {
					InstancesContainer instance = id.toInstance(scenario, currentInstanceScope, line, parserPath);
					varHierarchicalPath.append(instance);
					rfFieldType = Utils.getAssociatedType(id.rfField);
					rfFieldType = id.hasSelect() && (rfFieldType instanceof RfCollectionType) ? Utils.getArrayItemType((RfCollectionType)rfFieldType) : rfFieldType;
				} else if (id.select != null) {
					Expression.Value value = id.toSelect(scenario, currentInstanceScope, line, parserPath);
					if ((rfFieldType instanceof RfCollectionType) && ((RfCollectionType)rfFieldType).isMapType()) {
						String mapItemKey = value.getValue().toString();
						varHierarchicalPath.append(mapItemKey);
						rfFieldType = Utils.getArrayItemType((RfCollectionType)rfFieldType);
					} else if ((rfFieldType instanceof RfCollectionType) && Value.isInteger(value)) {
						int index = value.getIntValue().intValueExact();
						varHierarchicalPath.append(index);
						rfFieldType = Utils.getArrayItemType((RfCollectionType)rfFieldType);
					} else {
						throw new Solver.EvaluationException(Utils.append("Fail to evaluate '", toString(false), "'"), line, parserPath);
					}
				}
			}
			
			if (addUniqueIdForPointers && isPointer()) {
				DataType dataType = new DataType("int").set(31, 0, false);
				RfField rfField = new RfField("[unique_id]", dataType);
				RfPredefinedType rfUniqueFieldType = scenario.getSolver().intType;
				rfField.setAssociatedType(rfUniqueFieldType);
				varHierarchicalPath.append(new DummyFieldInstance(rfField, -1, -1));
			}

			return varHierarchicalPath;
		}
		
		private final boolean isPointer() {
			RfField rfField = getLastField();
			if (rfField == null) {
				return false;
			}
			FieldModifier fieldModifier = rfField.getFieldModifier();
			if ((fieldModifier == FieldModifier.INPUT) || (fieldModifier == FieldModifier.OUTPUT)
					|| (fieldModifier == FieldModifier.LOCK) || (fieldModifier == FieldModifier.SHARE)) {
				return false;
			}
			RfNamedElement rfFieldType = getAssociatedType(true);
			if (!(rfFieldType instanceof RfStruct)) {
				return false;
			}
			StructKind structKind = ((RfStruct)rfFieldType).getStructKind();
			if ((structKind == StructKind.COMPONENT) || (structKind == StructKind.ACTION)
					|| (structKind == StructKind.ACTION_ABSTRACT)) {
				return true;
			}
			return false;
		}

		@Override
		public boolean isRand() {
			RfField rfField = getLastField();
			if (Utils.isRand(rfField)) {
				return true;
			}
			for (Expression.Id id : ids) {
				if ((id.rfField == null)
						|| (id.rfField instanceof RfFieldWrapper) && ((RfFieldWrapper) id.rfField).getWrappedElement() instanceof RfBlock) {
					continue;
				}
				if ((id.rfField instanceof RfFieldWrapper) && ((RfFieldWrapper) id.rfField).getWrappedElement() instanceof RfMethod) {
					return false;
				}
				if (Utils.isRand(id.rfField)) {
					return true;
				}
			}
			return false;
		}

		@Override
		public boolean isUninitActionHandle() {
			for (int i = 0; i < ids.size() - 1; i++) {
				if (ids.get(i).isUninitActionHandle) {
					return true;
				}
			}
			return false;
		}
		
		@Override
		public void evaluateUnintActionHandles(Solver solver) {
			for (Expression.Id id : ids) {
				id.isUninitActionHandle = solver.isUninitActionHandle(id.rfField);
			}
		}

		@Override
		public boolean isIndex() {
			if (isStructType(null) || isArrayType()) {
				return false;
			}
			RfField rfField = getLastField();
			if ((rfField != null) && rfField.isIndex()) {
				return true;
			}
			return false;
		}

		public boolean isActionHandle() {
			RfField rfField = getLastField();
			if ((rfField != null) && rfField.isActionHandle()) {
				return true;
			}
			return false;
		}

		@Override
		public LazyString toString(boolean enclosed) {
			StringBuilder result = new StringBuilder();
			for (Expression.Id id: ids) {
				if (id.rfField == null && id.hasSelect()) {
					id.toString(result, true);
					continue;
				}
				if (result.length() != 0) {
					result.append(".");
				}
				id.toString(result, false);
			}
			
			return LazyString.create(() -> result.toString());

		}

		public List<InstancePath> getVariablesPaths(Scenario scenario, boolean addUniqueIdForPointers, InstancesContainer currentInstanceScope,
                                                    boolean keepClosestToMax, int maxTraversalIndex) {
			try {
				if (isUninitActionHandle()) {
					return null;
				}
				if (isIndex()) {
					InstancePath hidHierarchicalPath = getHierarchicalPath(scenario, addUniqueIdForPointers, currentInstanceScope);
					return Collections.singletonList(hidHierarchicalPath);
				}

				RfField rfField = ids.get(0).rfField;
				if(rfField instanceof RfEnumItem) {					
					RfNamedElement enclosing1 = rfField.getEnclosingScope();					
					RfField rfField1 = new RfPredefinedField(ScenarioUtils.getDeduplicateName(enclosing1), new DataType(ScenarioUtils.getDeduplicateName(enclosing1)), null );					
					rfField1.setAssociatedType(enclosing1);
					
					
					RfNamedElement enclosing2 = enclosing1.getEnclosingScope();
					RfField rfField2 = new RfPredefinedField(ScenarioUtils.getDeduplicateName(enclosing2), new DataType(ScenarioUtils.getDeduplicateName(enclosing2)), null );
					rfField2.setAssociatedType(enclosing2);

					
					return Collections.singletonList(new InstancePath()
						.append(new DummyFieldInstance(rfField2, -1, -1))
						.append(new DummyFieldInstance(rfField1, -1, -1))
						.append(new DummyFieldInstance(rfField, -1, -1)));
				}

				if (rfField instanceof RfTemplateParam.RfInstanceValueParam) {
					DummyFieldInstance instance = new DummyFieldInstance(rfField, -1, -1);
					instance.scenario = scenario;
					return Collections.singletonList(new InstancePath().append(instance));
				}

				InstancePath hidHierarchicalPath = getHierarchicalPath(scenario, addUniqueIdForPointers, currentInstanceScope);
				if (hidHierarchicalPath == null) {					
					return null;
				}
				
				List<InstancesContainer> instances = InstancePath.getInstanceInScope(hidHierarchicalPath, currentInstanceScope, keepClosestToMax, maxTraversalIndex);
				if ((instances != null) && !instances.isEmpty()) {
					List<InstancePath> result = new ArrayList<>(instances.size());
					for (InstancesContainer instance : instances) {
						result.add(instance.getHierarchicalPath());
					}
					return result;
				}
			} catch (Solver.EvaluationException e) {
				ScenarioUtils.print(e.getErrorMessage(scenario, this.line, this.parserPath));
				throw new Solver.InterruptException();
			}
			return null;
		}

		@Override
		public List<ExprAndDep<Value>> evaluate(Scenario scenario, InstancesContainer currentInstanceScope) {
			List<InstancePath> varInstancePaths = getVarInstancePaths(scenario, false, currentInstanceScope, false, Integer.MAX_VALUE, true);
			if (varInstancePaths == null) {
				return null;
			}

			List<ExpressionError> errors = getErrors();
			if (errors != null && !errors.isEmpty()) {
				for (ExpressionError error : errors) {
					error.printMessage();
				}
				return null;
			}

			List<ExprAndDep<Value>> result = new ArrayList<>(varInstancePaths.size());
			for (InstancePath varInstancePath : varInstancePaths) {
				InstancesContainer fieldInstance = varInstancePath.getInstance();				

				LazyString hrText = LazyString.create(() -> fieldInstance.toStringVariableValue());

				if (fieldInstance instanceof MethodCallInstance) {
					Value value = ((MethodCallInstance) fieldInstance).evaluateMethodCall(currentInstanceScope);
					if (value == null) {
						continue;
					}
					result.add(new ExprAndDep<>(value, fieldInstance, hrText, line));
				} else if (fieldInstance.isRef() && fieldInstance.getVariableValue() == null) {
					result.add(new ExprAndDep<>(Value.from(null, -1, false), fieldInstance, hrText, line));
				} else if (fieldInstance.isCollectionType() || fieldInstance.isStructType() || fieldInstance.isEnumType()) {
					result.add(new ExprAndDep<>(
							Value.from(fieldInstance, fieldInstance.nofBits(), fieldInstance.hasSign()),
							fieldInstance, hrText, line));
				} else if (fieldInstance.isStringType() || Value.isString(fieldInstance.getVariableValue())) {
					result.add(new ExprAndDep<>(Value.from(fieldInstance.getStringVariableValue(), -1, false),
							fieldInstance, hrText, line));
				} else if (fieldInstance.isHandleType()) {
					result.add(new ExprAndDep<>(Value.from(fieldInstance.getVariableValue()), fieldInstance, hrText, line));
				} else {
					result.add(new ExprAndDep<>(
							Value.from(fieldInstance.getIntegerVariableValue(), fieldInstance.nofBits(), fieldInstance.hasSign()),
							fieldInstance, hrText, line));
				}
			}
			return result.isEmpty() ? null : result;
		}

		@Override
		public List<ExprAndDep<IntVariable>> getExpression(Scenario scenario, Model model,
				Map<String, InstancesContainer.GeneratedVar> variableSolverMap, Map<AbstractConstraint, ConstraintDescriptor.Text> cspToReadableTextMap,
				InstancesContainer forallInstanceScope, InstancesContainer currentInstanceScope,
				boolean keepClosestToMax, int maxTraversalIndex, boolean reportEvaluationError) {
			RfField rfField = getLastField();
			Expression namedConstraintExpr = getNamedConstraintExpression(scenario, rfField);
			if (namedConstraintExpr != null) {
				return namedConstraintExpr.getExpression(scenario, model, variableSolverMap, cspToReadableTextMap, forallInstanceScope, currentInstanceScope, keepClosestToMax, maxTraversalIndex, reportEvaluationError);
			}

			List<InstancePath> varInstancePaths = getVarInstancePaths(scenario, true, currentInstanceScope, keepClosestToMax, maxTraversalIndex, reportEvaluationError);
			if (varInstancePaths == null) {
				return null;
			}
			List<ExprAndDep<IntVariable>> result = new ArrayList<>(varInstancePaths.size());

			for (InstancePath varInstancePath : varInstancePaths) {
				InstancesContainer fieldInstance = varInstancePath.getInstance();
				LazyString hrText = LazyString.create(() -> "");

				if (fieldInstance instanceof MethodCallInstance) {
					MethodCall methodCallExpr = ((MethodCallInstance) fieldInstance).toMethodCallExpr();
					List<ExprAndDep<IntVariable>> vars = methodCallExpr.getExpression(scenario, model, variableSolverMap, cspToReadableTextMap,
							forallInstanceScope, currentInstanceScope, keepClosestToMax, maxTraversalIndex, reportEvaluationError);
					result.addAll(vars);
					continue;
				}
			
				RfField rfField2 = fieldInstance.getRfField();
				
			
				
				if (rfField2 != null && rfField2.isIndex()) {
					hrText = LazyString.create(() -> fieldInstance.toStringVariableValue());
				} else if (fieldInstance.isUniqueIdField() && ((FieldInstance) fieldInstance).getParentInstance().isCollectionType()) {
					hrText = LazyString.create(() -> varInstancePath.removeLastSegment().asString()); 					
				} else if (rfField2 instanceof RfEnumItem) {					
					hrText = LazyString.create(() -> rfField2.getElabName());
				} else {					 
					hrText = LazyString.create(() -> varInstancePath.asString());
				}
				
				result.add(new ExprAndDep<>(fieldInstance.getVariable(model, null, varInstancePath, variableSolverMap, true),
                        fieldInstance, hrText, line));
			}
			return result;
		}
		
		private final Expression getNamedConstraintExpression(Scenario scenario, RfField rfField) {			
			if (rfField instanceof RfFieldWrapper) {
				RfNamedElement wrappedElement = ((RfFieldWrapper) rfField).getWrappedElement();
				String constraintName = ScenarioUtils.getDeduplicateName(wrappedElement);
				if (wrappedElement instanceof RfBlock && ((RfBlock)wrappedElement).isConstraint()) {
					RfNamedElement enclosingScope = wrappedElement.getEnclosingScope();
					Map<String, Expression> constraints = scenario.dynamicConstraintDescriptors.get(enclosingScope);
					if (constraints != null && !constraints.isEmpty() &&
							constraints.containsKey(constraintName)) {
						return constraints.get(constraintName);
					}
					List<ConstraintDescriptor> constraints1 = scenario.constraintDescriptors.get(enclosingScope);
					if (constraints1 != null && !constraints1.isEmpty()) {
						for (ConstraintDescriptor constraint : constraints1) {
							if (constraint.name != null && constraint.name.equals(constraintName)) {								
								return constraint.expression;
							}
						}
					}
					throw new Solver.EvaluationException(Utils.append("Fail to evaluate '", toString(false), "' named constraint"), line, parserPath);
				}
			}
			return null;
		}

		public List<InstancePath> getVarInstancePaths(Scenario scenario, boolean addUniqueIdForPointers,
                                                      InstancesContainer currentInstanceScope, boolean keepClosestToMax, int maxTraversalIndex,
													  boolean reportEvaluationError) {
			List<InstancePath> varInstancePaths = getVariablesPaths(scenario, addUniqueIdForPointers, currentInstanceScope, keepClosestToMax, maxTraversalIndex);
			if ((varInstancePaths == null) || varInstancePaths.isEmpty()) {
				if (reportEvaluationError) {
					if (isUninitActionHandle()) {
						throw new Solver.EvaluationException(Utils.append("Cannot access attributes of uninitialized action-handle '", toString(false), "'"), line, parserPath);
					} else {
						throw new Solver.EvaluationException(Utils.append("Cannot evaluate '", toString(false), "' variable instance"), line, parserPath);
					}
				} else {
					return null;
				}
			}
			return varInstancePaths;
		}

		@Override
		public List<ExpressionError> getErrors() {
			List<ExpressionError> result = null;
			for (Expression.Id id : ids) {
				List<ExpressionError> errors = id.getErrors();
				if ((errors != null) && !errors.isEmpty()) {
					if (result == null) {
						result = new ArrayList<>();
					}
					result.addAll(errors);
				}
			}
			return result;
		}

		@Override
		public void cleanErrors() {
			for (Expression.Id id : ids) {
				id.cleanErrors();
			}
		}
		
		public int size() {
			return ids.size();
		}

		@Override
		public boolean isConstant() {
			RfField rfField = getLastField();
			if ((rfField != null) && (rfField.getFieldModifier() == FieldModifier.CONST || rfField.getFieldModifier() == FieldModifier.STATIC_CONST)) {
				return true;
			}
			return false;
		}

		@Override
		public Endianness endianness() {
			RfField lastField = getLastField();
			if (lastField == null) {
				return Endianness.LITTLE;
			}
			DataType dataType = lastField.getDataType();
			if (dataType == null) {
				return Endianness.LITTLE;
			}
			return dataType.endianness();			
		}
		
		@Override
		protected int nofBits() {
			RfField lastField = getLastField();
			if (lastField == null) {
				throw new UnsupportedOperationException();
			}
			int nofBits = SemanticUtils.nofBits(lastField);
			if (nofBits <= 0) {
				throw new UnsupportedOperationException();
			}
			return nofBits;
		}
	}

	public static class Soft extends Expression {
		private static final long serialVersionUID = 1L;
		protected Expression expr;

		public Soft(Expression expression, int line, ParserPath parserPath) {
			super(line, parserPath);
			this.expr = expression;
		}

		@Override
		public LazyString toString(boolean enclosed) {
			LazyString result = expr.toString(false);
			return enclosed ? LazyString.create(() -> Utils.append("soft (", result, ")")) : LazyString.create(() -> Utils.append("soft ", result));
		}

		@Override
		public List<ExprAndDep<IntVariable>> getExpression(Scenario scenario, Model model, Map<String, InstancesContainer.GeneratedVar> variableSolverMap, Map<AbstractConstraint, ConstraintDescriptor.Text> cspToReadableTextMap, InstancesContainer forallInstanceScope, InstancesContainer currentInstanceScope, boolean keepClosestToMax, int maxTraversalIndex, boolean reportEvaluationError) {
			List<ExprAndDep<IntVariable>> vars = expr.getExpression(scenario, model, variableSolverMap, cspToReadableTextMap, forallInstanceScope, currentInstanceScope, keepClosestToMax, maxTraversalIndex, reportEvaluationError);
			if ((vars == null) || (vars.isEmpty() == true)) {
				return null;
			}
			List<ExprAndDep<IntVariable>> result = new ArrayList<>();
			for (ExprAndDep<IntVariable> dep : vars) {
				result.add(new ExprAndDep<IntVariable>(dep.expr.soft(), dep.dependencies, LazyString.create(() -> Utils.append("(soft ", Utils.processHrText(dep.hrText.toString()), ")")), line));
			}
			return result;
		}

		@Override
		public List<ExprAndDep<Value>> evaluate(Scenario scenario, InstancesContainer currentInstanceScope) {
			return expr.evaluate(scenario, currentInstanceScope);
		}

		@Override
		public boolean isRand() {
			return expr.isRand();
		}

		@Override
		public boolean isRuntime() {
			return expr.isRuntime();
		}

		@Override
		public boolean isUninitActionHandle() {
			return expr.isUninitActionHandle();
		}

		@Override
		public boolean isIndex() {
			return expr.isIndex();
		}

		@Override
		public boolean isConstant() {
			return expr.isConstant();
		}

		@Override
		public List<ExpressionError> getErrors() {
			return expr.getErrors();
		}

		@Override
		public void cleanErrors() {
			expr.cleanErrors();
		}
	}

	public static class NullExpression extends Expression {
		private static final long serialVersionUID = 1L;

		public NullExpression(int line, ParserPath parserPath) {
			super(line, parserPath);
		}

		@Override
		public LazyString toString(boolean enclosed) {
			return LazyString.create(() -> "null");
		}

		@Override
		public List<ExprAndDep<Value>> evaluate(Scenario scenario, InstancesContainer currentInstanceScope) {
			return Collections.singletonList(new ExprAndDep<Value>(Value.from(null, -1, false), (InstancesContainer)null, LazyString.create(() -> "null"), line));
		}

		@Override
		public List<ExprAndDep<IntVariable>> getExpression(Scenario scenario, Model model, Map<String, InstancesContainer.GeneratedVar> variableSolverMap, Map<AbstractConstraint, ConstraintDescriptor.Text> cspToReadableTextMap, InstancesContainer forallInstanceScope, InstancesContainer currentInstanceScope, boolean keepClosestToMax, int maxTraversalIndex, boolean reportEvaluationError) {
			return null;
		}

		@Override
		public boolean isRand() {
			return false;
		}

		@Override
		public boolean isRuntime() {
			return false;
		}

		@Override
		public boolean isUninitActionHandle() {
			return false;
		}

		@Override
		public boolean isIndex() {
			return false;
		}

		@Override
		public List<ExpressionError> getErrors() {
			return null;
		}

		@Override
		public void cleanErrors() {
		}

		@Override
		public boolean isConstant() {
			return true;
		}
	}

	public static class IntExpression extends PrimaryExpression {
		private static final long serialVersionUID = 1L;

		private int nofBits;
		private BigInteger intValue;
		private boolean hasSign;

		public IntExpression(String value, BigInteger bigIntegerValue, boolean hasSign, int line, ParserPath parserPath) {
			super(value, line, parserPath);
			var val = Value.from(bigIntegerValue, Math.max(32, bigIntegerValue.bitLength() + (hasSign ? 1 : 0)), false).toUorS(hasSign);
			nofBits = val.nofBits();
			intValue = val.getIntValue();
			this.hasSign = hasSign;
		}

		public IntExpression(String value, BigInteger bigIntegerValue, int nofBits, boolean hasSign, int line, ParserPath parserPath) {
			super(value, line, parserPath);
			var val = Value.from(bigIntegerValue, nofBits, false).toUorS(hasSign);
			this.nofBits = val.nofBits();
			intValue = val.getIntValue();
			this.hasSign = hasSign;
		}

		@Override
		public boolean isConstant() {
			return true;
		}

		@Override
		public List<ExprAndDep<Value>> evaluate(Scenario scenario, InstancesContainer currentInstanceScope) {
			return Collections.singletonList(new ExprAndDep<Value>(Value.from(intValue, nofBits, hasSign), (InstancesContainer) null,
					LazyString.create(() -> value), line));
		}

		@Override
		public List<ExprAndDep<IntVariable>> getExpression(Scenario scenario, Model model, Map<String, InstancesContainer.GeneratedVar> variableSolverMap,
				Map<AbstractConstraint, ConstraintDescriptor.Text> cspToReadableTextMap, InstancesContainer forallInstanceScope,
				InstancesContainer currentInstanceScope, boolean keepClosestToMax, int maxTraversalIndex,
				boolean reportEvaluationError) {
			return Collections.singletonList(new ExprAndDep<IntVariable>(Value.from(intValue, nofBits, hasSign).intVar(model), (InstancesContainer) null,
					LazyString.create(() -> value), line));
		}

		@Override
		public LazyString toString(boolean enclosed) {
			return LazyString.create(() -> intValue.toString());
		}

		public Expression max(IntExpression expr) {
			return intValue.compareTo(expr.intValue) > 0 ? this : expr;
		}

		public Expression min(IntExpression expr) {
			return intValue.compareTo(expr.intValue) < 0 ? this : expr;
		}
	}

	public static class StringExpression extends PrimaryExpression {
		private static final long serialVersionUID = 1L;

		public StringExpression(String value, int line, ParserPath parserPath) {
			super(value, line, parserPath);
		}

		@Override
		public boolean isConstant() {
			return true;
		}

		@Override
		public List<ExprAndDep<Value>> evaluate(Scenario scenario, InstancesContainer currentInstanceScope) {
			return Collections.singletonList(new ExprAndDep<Value>(Value.from(toString(), -1, false), (InstancesContainer) null,
					LazyString.create(() -> value), line));
		}

		@Override
		public List<ExprAndDep<IntVariable>> getExpression(Scenario scenario, Model model, Map<String, InstancesContainer.GeneratedVar> variableSolverMap,
				Map<AbstractConstraint, ConstraintDescriptor.Text> cspToReadableTextMap, InstancesContainer forallInstanceScope,
				InstancesContainer currentInstanceScope, boolean keepClosestToMax, int maxTraversalIndex,
				boolean reportEvaluationError) {

			return Collections.singletonList(new ExprAndDep<IntVariable>(model.strVar(value, value), (InstancesContainer) null,
					LazyString.create(() -> Utils.append("\"", value, "\"")), line));
		}

		@Override
		public LazyString toString(boolean enclosed) {
			return LazyString.create(() -> value);
		}
	}

	public static class BoolExpression extends PrimaryExpression {
		private static final long serialVersionUID = 1L;

		public BoolExpression(String value, int line, ParserPath parserPath) {
			super(value, line, parserPath);
		}

		@Override
		public boolean isConstant() {
			return true;
		}

		@Override
		public List<ExprAndDep<Value>> evaluate(Scenario scenario, InstancesContainer currentInstanceScope) {
			return Collections.singletonList(new ExprAndDep<Value>(Value.from("true".equals(value)), (InstancesContainer) null,
					LazyString.create(() -> value), line));
		}

		@Override
		public List<ExprAndDep<IntVariable>> getExpression(Scenario scenario, Model model, Map<String, InstancesContainer.GeneratedVar> variableSolverMap,
				Map<AbstractConstraint, ConstraintDescriptor.Text> cspToReadableTextMap, InstancesContainer forallInstanceScope,
				InstancesContainer currentInstanceScope, boolean keepClosestToMax, int maxTraversalIndex,
				boolean reportEvaluationError) {

			return Collections.singletonList(new ExprAndDep<IntVariable>(model.boolVar("", "true".equals(value) ? BigInteger.ONE : BigInteger.ZERO),
					(InstancesContainer) null, LazyString.create(() -> value), line));
		}

		@Override
		public LazyString toString(boolean enclosed) {
			return LazyString.create(() -> value);
		}
	}

	public static abstract class PrimaryExpression extends Expression {
		private static final long serialVersionUID = 1L;

		protected String value;

		protected PrimaryExpression(String value, int line, ParserPath parserPath) {
			super(line, parserPath);

			this.value = value;
		}

		@Override
		public LazyString toString(boolean enclosed) {
			return LazyString.create(() -> value);
		}

		@Override
		public boolean isRand() {
			return false;
		}

		@Override
		public boolean isRuntime() {
			return false;
		}

		@Override
		public boolean isUninitActionHandle() {
			return false;
		}

		@Override
		public boolean isIndex() {
			return false;
		}

		@Override
		public List<ExpressionError> getErrors() {
			return null;
		}

		@Override
		public void cleanErrors() {

		}
	}

	public static class ExprAndDep<T> {
		protected T expr;
		protected List<InstancesContainer> dependencies;
		protected LazyString hrText;
		protected int line;

		public ExprAndDep(T expr, List<InstancesContainer> dependencies, LazyString hrText, int line) {
			this.expr = expr;
			this.hrText = hrText;
			this.line = line;
			if (dependencies == null) {
				this.dependencies = null;
			} else {
				this.dependencies = new ArrayList<>(dependencies);
			}
		}

		public ExprAndDep(T expr, List<InstancesContainer> dependencies1, List<InstancesContainer> dependencies2, LazyString hrText, int line) {
			this.expr = expr;
			this.hrText = hrText;
			this.line = line;

			this.dependencies = dependencies1 == null ? null : new ArrayList<>(dependencies1);
			if (dependencies2 != null) {
				if (dependencies == null) {
					this.dependencies = new ArrayList<>(dependencies2);
				} else {
					this.dependencies.addAll(dependencies2);
				}
			}
		}
		
		public ExprAndDep(T expr, List<InstancesContainer> dependencies1, List<InstancesContainer> dependencies2,
				List<InstancesContainer> dependencies3, LazyString hrText, int line) {
			this.expr = expr;
			this.hrText = hrText;
			this.line = line;

			this.dependencies = dependencies1 == null ? null : new ArrayList<>(dependencies1);
			if (dependencies2 != null) {
				if (dependencies == null) {
					this.dependencies = new ArrayList<>(dependencies2);
				} else {
					this.dependencies.addAll(dependencies2);
				}
			}
			if (dependencies3 != null) {
				if (dependencies == null) {
					this.dependencies = new ArrayList<>(dependencies3);
				} else {
					this.dependencies.addAll(dependencies3);
				}
			}
		}

		public ExprAndDep(T expr, InstancesContainer dependency, LazyString hrText, int line) {
			this.expr = expr;
			this.hrText = hrText;
			this.line = line;

			if (dependency != null) {
				dependencies = new ArrayList<>();
				dependencies.add(dependency);
			}
		}

		public boolean isVacuous() {
			if (expr == null) {
				return true;
			}
			if (dependencies == null || dependencies.isEmpty()) {
				return false;
			}
			for (var i = 0; i < dependencies.size(); i++) {
				var dep1 = dependencies.get(i);
				for (var j = i + 1; j < dependencies.size(); j++) {
					var dep2 = dependencies.get(j);
					if (dep1 == dep2) {
						continue;
					}
					var a1 = dep1 instanceof ActionInstance ? (ActionInstance) dep1 : dep1.getParentActionInstance();
					if (a1 == null) {
						continue;
					}
					var a2 = dep2 instanceof ActionInstance ? (ActionInstance) dep2 : dep2.getParentActionInstance();
					if (a2 == null) {
						continue;
					}
					if (Utils.isVacuous(a1, a2)) {
						return true;
					}
				}
			}
			return false;
		}

		public T value() {
			return expr;
		}
	}

	static class RunnableConstraint extends Equals {
		private Runnable runnable;

		protected RunnableConstraint(Model model, Runnable runnable) {
			super(model, false, new Variable[] {});
			this.runnable = runnable;
		}

		@Override
		public AbstractConstraint post() {
			runnable.run();
			return this;
		}
	}

	protected Expression(int line, ParserPath parserPath) {
		this.line = line;
		this.parserPath = parserPath;
	}

	@Override
	public String toString() {
		return toString(true).toString();
	}

	public int getLine() {
		return line;
	}

	public ParserPath getParserPath() {
		return parserPath;
	}

	public abstract LazyString toString(boolean enclosed);

	public abstract List<ExprAndDep<IntVariable>> getExpression(Scenario scenario, Model model, Map<String, InstancesContainer.GeneratedVar> variableSolverMap,
			Map<AbstractConstraint, ConstraintDescriptor.Text> cspToReadableTextMap, InstancesContainer forallInstanceScope,
			InstancesContainer currentInstanceScope, boolean keepClosestToMax, int maxTraversalIndex,
			boolean reportEvaluationError);

	@NotNull
	public abstract List<ExprAndDep<Value>> evaluate(Scenario scenario, InstancesContainer currentInstanceScope);

	public static List<CspConstraint> toConstraint(Scenario scenario, Model model, Expression expression,
			Map<String, InstancesContainer.GeneratedVar> variableSolverMap, Map<AbstractConstraint, ConstraintDescriptor.Text> cspToReadableTextMap,
			InstancesContainer forallInstanceScope, InstancesContainer currentInstanceScope, boolean ifThenCall, boolean keepClosestToMax,
			int maxTraversalIndex) {

		/*
		 * A scheduling expression is only processed for the side effects of
		 * getExpression; no constraints are returned for it.
		 */
		if (expression instanceof Scheduling) {
			expression.getExpression(scenario, model, variableSolverMap, cspToReadableTextMap, forallInstanceScope,
					currentInstanceScope, false, Integer.MAX_VALUE, false);

			return null;
		}

		/*
		 * Constraints on non-rand expressions are ignored with a warning, except for
		 * if/then calls.
		 */
		if (!ifThenCall && !expression.isRand()) {
			ScenarioUtils.printWarning(Utils.append("Ignored constraint on non-rand expression: ", expression), true, expression.line, expression.parserPath);
			return null;
		}
		expression.cleanErrors();
		List<ExprAndDep<IntVariable>> arExprs = expression.getExpression(scenario, model, variableSolverMap, cspToReadableTextMap,
				forallInstanceScope, currentInstanceScope, keepClosestToMax, maxTraversalIndex, false);
		if (arExprs == null || arExprs.isEmpty()) {
			return null;
		} else {
			if (!ifThenCall) {
				List<ExpressionError> errors = expression.getErrors();
				if (errors != null && !errors.isEmpty()) {
					scenario.addSolverExpressionsErrors(errors);
				}
			}

			List<CspConstraint> result = new ArrayList<>(arExprs.size());
			for (ExprAndDep<IntVariable> arExpr : arExprs) {
				AbstractConstraint constraint;

				if (arExpr.isVacuous()) {
					continue;
				}

				if (arExpr.expr instanceof RunnableIntVariable) {
					result.add(new CspConstraint(new RunnableConstraint(model, ((RunnableIntVariable) arExpr.expr).runnable), arExpr.hrText));
					continue;
				}

				if (arExpr.expr instanceof ReifBoolVariable) {
					constraint = ((ReifBoolVariable) arExpr.expr).decompose();
				} else {
					if (!ifThenCall) {
						arExpr.expr.setConstant(true).setDomain(new IntDomain(BigInteger.ONE));
						constraint = arExpr.expr.eq(Value.from(BigInteger.ONE, 1, false).intVar(model));
					} else {
						constraint = arExpr.expr.eq(Value.from(BigInteger.ONE, 1, false).intVar(model));
					}
				}
				constraint.unpost();
				if (cspToReadableTextMap != null) {
					final var newArExpr = arExpr;
					cspToReadableTextMap.put(constraint, new ConstraintDescriptor.Text(LazyString.create(
							() -> Utils.append("constraint ", Utils.processHrText(newArExpr.hrText.toString()))), arExpr.line, expression.parserPath));
				}

				result.add(new CspConstraint(constraint, arExpr.hrText));
			}

			return result;
		}
	}

	protected int nofBits() {
		return -1;
	}

	public Endianness endianness() {
		return Endianness.LITTLE;
	}

	public abstract boolean isRand();

	public abstract boolean isRuntime();

	public abstract boolean isUninitActionHandle();

	public abstract boolean isIndex();

	public abstract boolean isConstant();

	public abstract List<ExpressionError> getErrors();

	public abstract void cleanErrors();

	public void evaluateUnintActionHandles(Solver solver) {
	}

	protected List<ExprAndDep<Value>> evaluateOperand(Scenario scenario, Expression operand, InstancesContainer currentInstanceScope) {
		List<ExprAndDep<Value>> vars = operand.evaluate(scenario, currentInstanceScope);
		if (vars != null && !vars.isEmpty()) {
			return vars;
		}
		if (operand.isUninitActionHandle()) {
			throw new Solver.EvaluationException(Utils.append("Cannot access attributes of uninitialized action-handle '", operand.toString(false), "'"),
					operand.line, operand.parserPath);
		}
		throw new Solver.EvaluationException(Utils.append("Cannot evaluate '", operand.toString(false), "' expression"), operand.line, operand.parserPath);
	}

	public static <T> List<ExprAndDep<T>> filterVacuous(List<ExprAndDep<T>> values) {
		List<ExprAndDep<T>> result = new ArrayList<>(values.size());
		for (var value : values) {
			if (value == null || value.isVacuous()) {
				continue;
			}
			result.add(value);
		}
		return result;
	}

	protected ListConstraint toListConstraint(Model model, List<CspConstraint> cspConstraints) {
		if (cspConstraints == null) {
			return null;
		}
		AbstractConstraint[] constraints = new AbstractConstraint[cspConstraints.size()];
		for (int i = 0; i < cspConstraints.size(); i++) {
			constraints[i] = cspConstraints.get(i).constraint;
		}

		return new ListConstraint(model, constraints);
	}

	protected String hrText(List<CspConstraint> cspConstraints) {
		StringBuilder hrText = new StringBuilder();
		boolean isFirst = true;
		for (var cspConstraint : cspConstraints) {
			if (!isFirst) {
				hrText.append(" & ");
			}
			hrText.append(cspConstraint.hrText);
			isFirst = false;
		}
		return hrText.toString();
	}

	public static Expression not(Expression expr) {
		if ((expr instanceof Logic) && (((Logic) expr).op == Logic.Operator.EQ)) {
			return new Logic(Logic.Operator.NOT_EQ, ((Logic) expr).left, ((Logic) expr).right, expr.line, expr.parserPath);
		}
		if ((expr instanceof Logic) && (((Logic) expr).op == Logic.Operator.NOT_EQ)) {
			return new Logic(Logic.Operator.EQ, ((Logic) expr).left, ((Logic) expr).right, expr.line, expr.parserPath);
		}
		if ((expr instanceof Logic) && (((Logic) expr).op == Logic.Operator.LT)) {
			return new Logic(Logic.Operator.GTE, ((Logic) expr).left, ((Logic) expr).right, expr.line, expr.parserPath);
		}
		if ((expr instanceof Logic) && (((Logic) expr).op == Logic.Operator.GT)) {
			return new Logic(Logic.Operator.LTE, ((Logic) expr).left, ((Logic) expr).right, expr.line, expr.parserPath);
		}
		if ((expr instanceof Logic) && (((Logic) expr).op == Logic.Operator.LTE)) {
			return new Logic(Logic.Operator.GT, ((Logic) expr).left, ((Logic) expr).right, expr.line, expr.parserPath);
		}
		if ((expr instanceof Logic) && (((Logic) expr).op == Logic.Operator.GTE)) {
			return new Logic(Logic.Operator.LT, ((Logic) expr).left, ((Logic) expr).right, expr.line, expr.parserPath);
		}

		return new Logic(Logic.Operator.NOT, expr, null, expr.line, expr.parserPath);
	}
}

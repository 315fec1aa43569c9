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

public abstract class Expression implements Serializable {
  private static final long serialVersionUID = 1L;

  public static class ExpressionError {
    protected int line;
    protected ParserPath parserPath;
    /**
     * Line and parser path locate the source construct the error refers to; both are passed
     * unchanged to the print and log calls.
     */
    protected String message;

    public ExpressionError(String message, int line, ParserPath parserPath) {
      this.message = message;
      this.line = line;
      this.parserPath = parserPath;
    }

    public String getMessage() {
      return message;
    }

    public void printMessage() {
      ScenarioUtils.printError(message, true, line, parserPath);
    }

    /**
     * Unlike printMessage, this never returns normally: after logging it throws SolverException,
     * so callers use it to abort solving.
     */
    public void logMessage() {
      ScenarioUtils.logError(message, line, parserPath);
      throw new Solver.SolverException();
    }
  }

  protected int line;
  protected ParserPath parserPath;

  public static class Value implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * A handle to an address range (address, offset, size) inside a memory region.
     */
    public static final class HndlValue extends Value implements Comparable<HndlValue> {
      private static final long serialVersionUID = 1L;

      private RegionInstance region;
      private BigInteger address;
      private BigInteger offset;
      private BigInteger size;
      private boolean permanent;

      /**
       * The visible range starts at address + offset and ends at address + size - 1, so size is
       * measured from address and not from the offset.
       */
      public HndlValue(RegionInstance region, BigInteger address, BigInteger offset,
          BigInteger size, boolean permanent) {
        this.region = region;
        this.address = address;
        this.offset = offset;
        this.size = size;
        this.permanent = permanent;
      }

      /**
       * byteOffset is relative to the lower address, so with address 0x100 and offset 0x10,
       * byteOffset 4 reads from 0x114.
       */
      public Value readBytes(int nofBytes, int byteOffset) {
        BigInteger address = getLowerAddress().add(BigInteger.valueOf(byteOffset));
        return region.readBytes(nofBytes, address);
      }

      /**
       * The address is computed before the region null check; a null address or offset fails there
       * with a NullPointerException, not the evaluation error below.
       */
      public void writeBytes(int nofBytes, int byteOffset, Value data) {
        BigInteger address = getLowerAddress().add(BigInteger.valueOf(byteOffset));
        if (region == null) {
          throw new Solver.EvaluationException("Address handle is not valid (region is 'null')");
        }
        region.writeBytes(nofBytes, address, data);
      }

      /**
       * First byte the handle exposes, for example address 0x1000 plus offset 0x20 gives 0x1020.
       */
      public BigInteger getLowerAddress() {
        return address.add(offset);
      }

      /**
       * Last byte of the range, inclusive: address 0x1000 with size 0x40 gives 0x103F whatever the
       * offset is.
       */
      public BigInteger getUpperAddress() {
        return address.add(size).subtract(BigInteger.ONE);
      }

      /**
       * Bytes left after skipping the offset, for example size 0x40 and offset 0x10 give 0x30.
       */
      public BigInteger getSize() {
        return size.subtract(offset);
      }

      @Override
      public String getStringValue() {
        // A handle with no address prints as "null"; getValue and the address getters have no such
        // guard.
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
       * Every field is dereferenced here, so a handle with a null region or address cannot be
       * hashed even though toString tolerates them.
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
        // Regions are compared by identity, so two handles are equal only when they point into the
        // very same region object.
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
       * Ordering looks only at the lower address, so handles that differ in region, size or
       * permanence can compare as 0 while equals returns false.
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
       * The stored region may be a reference wrapper; this returns the unwrapped instance, while
       * equals and hashCode still use the stored object.
       */
      public RegionInstance getRegion() {
        return (RegionInstance) Utils.unwrapReferenceInstance(region);
      }
    }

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
     * equality needs both the same item and the same integer.
     */
    static class EnumValue extends IntValue {
      private static final long serialVersionUID = 1L;
      private InstancesContainer enumItem;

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

      @Override
      public String getStringValue() {
        return enumItem.getName();
      }

      @Override
      public int hashCode() {
        return enumItem.hashCode();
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
        EnumValue other = (EnumValue) obj;
        if (!enumItem.equals(other.enumItem)) {
          return false;
        }
        // IntValue.equals also checks that both values have the same runtime class, so an
        // EnumValue is never equal to a plain IntValue.
        return super.equals(obj);
      }
    }

    static class IntValue extends Value {
      private static final long serialVersionUID = 1L;
      private BigInteger value;
      private int nofBits;
      private boolean hasSign;

      /**
       * Shared instances for the most common constants; create returns them instead of allocating,
       * so identity comparison between IntValues cannot be relied on.
       */
      private static final IntValue ONE = new IntValue(BigInteger.ONE, 32, true);
      private static final IntValue ZERO = new IntValue(BigInteger.ZERO, 32, true);
      private static final IntValue TRUE = new IntValue(BigInteger.ONE, 1, false);
      private static final IntValue FALSE = new IntValue(BigInteger.ZERO, 1, false);

      /**
       * Only 32-bit signed 0 and 1 and 1-bit unsigned 0 and 1 are shared; every other combination
       * gets a new, truncated instance.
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
        // A non-positive width cannot be used for truncation, so the value is kept as is after
        // printing an internal error.
        if (nofBits <= 0) {
          ScenarioUtils.print("*** Error: Internal error NBT_1");
          this.value = value;
          return;
        }
        // The value is reduced to fit nofBits under the given signedness, so the stored number can
        // differ from the argument.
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
       * Width and sign are not part of equality or the hash: a 32-bit 5 and an 8-bit unsigned 5
       * are equal.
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
       * Reinterprets the same bit pattern under the other signedness at the same width; when the
       * signedness already matches, the same instance is returned.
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
       * The solver constant is looked up by sign, width and value in the model's cache, not
       * created here.
       */
      @Override
      public IntVariable intVar(Model model) {
        return model.getCachedConstant(hasSign, nofBits, value);
      }
    }

    static class RefValue extends Value {
      private static final long serialVersionUID = 1L;
      private InstancesContainer value;

      public RefValue(InstancesContainer value) {
        this.value = value;
      }

      /**
       * References have no numeric or string form, so both accessors fail with an evaluation error
       * naming the referenced instance.
       */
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
     * A null value's integer is null and its string is empty; sign conversions leave it as it is.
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

    static class ErrorValue extends Value {
      private static final long serialVersionUID = 1L;
      private int line;
      private ParserPath parserPath;
      private String message;

      /**
       * The constructor prints the error immediately, so building one of these always produces
       * output.
       */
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
     * Copies a value while keeping its own width and sign; a null argument becomes a NullValue and
     * an unknown subclass is rejected.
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

    public IntVariable intVar(Model model) {
      throw new UnsupportedOperationException();
    }

    public static Value from(boolean value) {
      return value ? IntValue.TRUE : IntValue.FALSE;
    }

    /**
     * For a conversion, nofBits and hasSign apply to the integer-backed results; handles, strings
     * and references ignore them, and raw enum containers always get 32 bits.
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

    @Override
    public String toString() {
      Object value = getValue();
      return value == null ? "null" : value.toString();
    }

    public Object getValue() {
      return null;
    }

    public int nofBits() {
      return -1;
    }

    public boolean hasSign() {
      return true;
    }

    public static ErrorValue errorValue(String message, int line, ParserPath parserPath) {
      return new ErrorValue(message, line, parserPath);
    }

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
     * Any non-zero integer counts as true, enums included; every other kind of value, even a
     * non-empty string, is false.
     */
    public static boolean isTrue(Value value) {
      if (value instanceof IntValue && !BigInteger.ZERO.equals(value.getIntValue())) {
        return true;
      }
      return false;
    }

    /**
     * Only a reference can be a value-copy assignment; the reference is unwrapped before the
     * container is asked.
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
     * Builds a sub-handle whose base is the old lower address; an offset beyond the remaining size
     * is rejected, while an offset equal to it is allowed and leaves an empty range.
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
      // The new handle keeps the old remaining size as its size, so its own getSize returns that
      // size minus the new offset.
      return new HndlValue(hndlValue.region, hndlValue.getLowerAddress(), offset, size,
          hndlValue.permanent);
    }

    public static boolean isHandle(Value value) {
      return value instanceof HndlValue;
    }
  }

  /**
   * Expresses a before or parallel ordering between two action handles; it fixes the schedule as a
   * side effect and adds no solver constraints.
   */
  public static class Scheduling extends Expression {
    private static final long serialVersionUID = 1L;

    public enum Operator {
      BEFORE, PARALLEL;
    }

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
     * Scheduling has no value of its own, so evaluation yields a single null result.
     */
    @Override
    public List<ExprAndDep<Value>> evaluate(Scenario scenario,
        InstancesContainer currentInstanceScope) {
      return Collections
          .singletonList(new ExprAndDep<>(Value.from(null, -1, false), (InstancesContainer) null,
              toString(true), line));
    }

    /**
     * Always returns null: the work happens while resolving the paths, through scheduler updates,
     * or by throwing.
     */
    @Override
    public List<ExprAndDep<IntVariable>> getExpression(Scenario scenario, Model model,
        Map<String, InstancesContainer.GeneratedVar> variableSolverMap,
        Map<AbstractConstraint, ConstraintDescriptor.Text> cspToReadableTextMap,
        InstancesContainer forallInstanceScope, InstancesContainer currentInstanceScope,
        boolean keepClosestToMax, int maxTraversalIndex, boolean reportEvaluationError) {
      List<InstancePath> actionInstancePaths1 = expr1.getVariablesPaths(scenario, false,
          currentInstanceScope, keepClosestToMax, maxTraversalIndex);
      // If either side resolves to no instances, nothing is scheduled.
      if (actionInstancePaths1 == null || actionInstancePaths1.isEmpty()) {
        return null;
      }
      List<InstancePath> actionInstancePaths2 = expr2.getVariablesPaths(scenario, false,
          currentInstanceScope, keepClosestToMax, maxTraversalIndex);
      if (actionInstancePaths2 == null || actionInstancePaths2.isEmpty()) {
        return null;
      }
      for (InstancePath actionInstancePath1 : actionInstancePaths1) {
        InstancesContainer actionInstance1 = actionInstancePath1.getInstance();
        // Fields on either side are skipped; every remaining instance is cast to ActionInstance,
        // so any other kind fails with ClassCastException.
        if (actionInstance1 instanceof FieldInstance) {
          continue;
        }
        for (InstancePath actionInstancePath2 : actionInstancePaths2) {
          InstancesContainer actionInstance2 = actionInstancePath2.getInstance();
          if (actionInstance2 instanceof FieldInstance) {
            continue;
          }
          if (op == Operator.BEFORE) {
            // An ordering that already holds only records the dependency; otherwise it is applied
            // first when possible and then recorded.
            if (((ActionInstance) actionInstance1).isBefore((ActionInstance) actionInstance2)) {
              scenario.scheduler.scheduleDependency((ActionInstance) actionInstance1,
                  (ActionInstance) actionInstance2);
            } else if (((ActionInstance) actionInstance1)
                .canScheduleBefore((ActionInstance) actionInstance2)) {
              ((ActionInstance) actionInstance1).scheduleBefore((ActionInstance) actionInstance2);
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
          } else {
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

  public static class Logic extends Expression {

    public enum TextKind {
      IN_TEXT, RANGE_TEXT, COMMA_TEXT, RHS_TEXT, RHS_RANGE_TEXT, LHS_TEXT, OP_TEXT, IF_ELSE
    }

    private static final long serialVersionUID = 1L;

    protected Operator op;
    protected Expression left;
    protected Expression right;

    private TextKind hrTextKind;

  }

}

package ro.evvono.pssdt.model.reflection.elaboration;

import antlr.RecognitionException;
import antlr.collections.AST;

import java.io.File;
import java.io.RandomAccessFile;
import java.io.Serializable;
import java.math.BigInteger;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.dvt.utils.LazyString;
import ro.evvono.pssdt.model.reflection.DataType;
import ro.evvono.pssdt.model.reflection.RfCollectionType;
import ro.evvono.pssdt.model.reflection.RfDefElement;
import ro.evvono.pssdt.model.reflection.RfField;
import ro.evvono.pssdt.model.reflection.RfMethod;
import ro.evvono.pssdt.model.reflection.RfNamedElement;
import ro.evvono.pssdt.model.reflection.RfPredefinedMethod;
import ro.evvono.pssdt.model.reflection.elaboration.util.ScenarioUtils;
import ro.evvono.pssdt.model.reflection.elaboration.util.StringFormatter;
import ro.evvono.pssdt.model.reflection.elaboration.util.Utils;

public abstract class Expression implements Serializable {

	/**
	 * The source line of the expression.
	 */
	protected int line;

	/**
	 * The parser path to the AST of the expression.
	 */
	protected ParserPath parserPath;

	/**
	 * Carries a procedural `return` value out of a nested body evaluation as a control-flow
	 * signal, so no stack trace is ever needed.
	 */
	public static class ReturnException extends RuntimeException {
		private static final long serialVersionUID = 1L;

		/**
		 * Transient because the returned values are only used within a live evaluation and are not
		 * serialized with the exception.
		 */
		private final transient List<ExprAndDep<Value>> value;

		/**
		 * Returning null skips the costly stack capture on every `return`, since these exceptions
		 * are thrown per call and never reported.
		 */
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

	public static class MethodCall extends Assign {

		private List<Expression> arguments;

		/**
		 * Evaluates one call without caching. Built-in methods are matched by name in order and
		 * return early. If none matches, a procedural body runs, then a foreign evaluator;
		 * otherwise a warning is printed and 0 is returned. The trace element pushed first is
		 * always popped in the finally block, whatever path exits.
		 */
		private final List<ExprAndDep<Value>> internalEvaluateNoCache(Scenario scenario, RfMethod rfMethod,
				InstancesContainer methodCallInstanceScope, InstancesContainer methodInstanceScope,
				MethodCallContext methodCallContext) {
			// Built-in methods are handled first, then the procedural body, then a foreign implementation.
			try {
				// Pushed before any evaluation so errors raised by the built-ins below report this
				// call site; it is always popped in the outer finally.
				scenario.stackTrace.push(new Scenario.TraceElement(line, parserPath));
				Solver solver = scenario.getSolver();
				// When executors are assigned, the target method is swapped for the executor
				// component's override before any name matching. This way built-ins and bodies
				// both see the overriding function.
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

				// Both names read a process environment variable. The result is re-wrapped in
				// double quotes so it behaves like a string literal value.
				if (rfMethod instanceof RfPredefinedMethod && ("get_symbol".equals(methodName) || "getenv".equals(methodName))) {
					String envVariableValue = Utils.append("\"", System.getenv(Utils.unquote(parameterValues.get(0).getStringValue())),
											"\"");
					return Collections.singletonList(
							new ExprAndDep<>(
									Value.from(envVariableValue, -1, false),
									null,
									toString(true), line));
				}

				// The two arguments are bounds passed to the solver's random source. intValueExact
				// throws if either bound does not fit in an int.
				if (rfMethod instanceof RfPredefinedMethod && "random".equals(methodName)) {
					int random = solver.random(parameterValues.get(0).getIntValue().intValueExact(),
							parameterValues.get(1).getIntValue().intValueExact());
					return Collections.singletonList(
							new ExprAndDep<>(
									Value.from(Integer.valueOf(random), 32, true),
									null,
									toString(true), line));
				}

				if (rfMethod instanceof RfPredefinedMethod && "print".equals(methodName)) {
					String formatedMessage = new StringFormatter(line, parserPath)
							.format(Utils.unquote(parameterValues.get(0).getStringValue()), parameterValues.subList(1, parameterValues.size()).toArray()).toString();
					ScenarioUtils.print(formatedMessage);
					return Collections.singletonList(
							new ExprAndDep<>(
									Value.from(BigInteger.ZERO, 32, true),
									null,
									toString(true), line));
				}

				// For `appendf`, argument 0 is the format, which is not unquoted, and the result
				// is returned. For `message`, argument 0 is an integer level, argument 1 the
				// format, and the rest the format arguments.
				if (rfMethod instanceof RfPredefinedMethod && ("message".equals(methodName) || "appendf".equals(methodName))) {
					if ("appendf".equals(methodName)) {
						String formatedMessage = new StringFormatter(line, parserPath).
								format(parameterValues.get(0).getStringValue(), parameterValues.subList(1, parameterValues.size()).toArray()).toString();
						return Collections.singletonList(
								new ExprAndDep<>(
										Value.from(formatedMessage, -1, false),
										null,
										toString(true), line));
					} else {
						String formatedMessage = new StringFormatter(line, parserPath)
								.format(Utils.unquote(parameterValues.get(1).getStringValue()), parameterValues.subList(2, parameterValues.size()).toArray()).toString();
						ScenarioUtils.print(parameterValues.get(0).getIntValue().intValueExact(), formatedMessage);
						return Collections.singletonList(
								new ExprAndDep<>(
										Value.from(BigInteger.ZERO, 32, true),
										null,
										toString(true), line));
					}
				}
				if (rfMethod instanceof RfPredefinedMethod && "is_before".equals(methodName)) {
					boolean isBefore = scenario.isBefore((ActionInstance) parameterValues.get(0).getRefValue(),
							(ActionInstance) parameterValues.get(1).getRefValue());
					return Collections.singletonList(
							new ExprAndDep<>(
									Value.from(isBefore ? BigInteger.ONE : BigInteger.ZERO, 1, false),
									null,
									toString(true), line));
				}
				if (rfMethod instanceof RfPredefinedMethod && "is_parallel".equals(methodName)) {
					boolean isParallel = scenario.isParallel((ActionInstance) parameterValues.get(0).getRefValue(),
							(ActionInstance) parameterValues.get(1).getRefValue());
					return Collections.singletonList(
							new ExprAndDep<>(
									Value.from(isParallel ? BigInteger.ONE : BigInteger.ZERO, 1, false),
									null,
									toString(true), line));
				}
				// Vector built-ins operate on the field instance the method was called on.
				// Mutators return 1; queries replace the result.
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
						// Removes the last item, index size-1. With a size of 3 this removes index
						// 2.
						FieldInstance itemInstance = ((FieldInstance) methodInstanceScope).removeListItem(((FieldInstance) methodInstanceScope).getCollectionSize() - 1, line,
								parserPath);
						result = itemInstance.variableValue;
					} else if ("set".equals(methodName)) {
						FieldInstance itemInstance = ((FieldInstance) methodInstanceScope).getListItem(parameterValues.get(0).getIntValue().intValueExact(), line, parserPath);
						Value value = parameterValues.get(1);
						// Reference-typed values are deep-copied into the existing item rather
						// than sharing the referenced instance.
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
						// Returns the same instance rather than a copy, since a vector is already
						// a list.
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
							new ExprAndDep<>(result, null, toString(true), line));
				}
				// Map built-ins key items by the raw value of argument 0. `exists` yields a
				// boolean value.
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
							new ExprAndDep<>(result, null, toString(true), line));
				}
				// Set built-ins store each element under its own raw value as the key.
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
							new ExprAndDep<>(result, null, toString(true), line));
				}
				if (isAddrRegPkgMember && "pack".equals(methodName)) {
					Value packValue = ((FieldInstance) methodInstanceScope).pack();
					return Collections.singletonList(
							new ExprAndDep<>(
									packValue,
									null,
									toString(true), line));
				}
				if (isAddrRegPkgMember && "unpack".equals(methodName)) {
					((FieldInstance) methodInstanceScope).unpack(parameterValues.get(0));
					return Collections.singletonList(
							new ExprAndDep<>(
									Value.from(BigInteger.ONE, 32, true),
									null,
									toString(true), line));
				}
				// Builds a handle into the region of an already resolved claim, shifted by the
				// given offset. A claim without a handle value cannot be used.
				if (isAddrRegPkgMember && "make_handle_from_claim".equals(methodName)) {
					InstancesContainer claimInstance = parameterValues.get(0).getRefValue();
					Value.HndlValue handleValue = (Value.HndlValue) claimInstance.getVariableValue();
					if (handleValue == null) {
						throw new Solver.EvaluationException(Utils.append("Cannot create handle from unresolved claim '", claimInstance, "'"),
								line, parserPath);
					}
					BigInteger offsetValue = parameterValues.get(1).getIntValue();
					BigInteger sizeValue = Utils.intValue(claimInstance.getFieldInstance("size"));
					// The offset must be strictly below the claim size. For example, with size 16,
					// offset 15 is accepted and offset 16 is rejected. A size of 0 skips the check
					// entirely.
					if (sizeValue.compareTo(offsetValue) <= 0 && !sizeValue.equals(BigInteger.ZERO)) {
						throw new Solver.EvaluationException(Utils.append("Offset '", offsetValue, "' is out of range (claim size is ", sizeValue, ")"),
								line, parserPath);
					}
					// Only the offset changes; region, address, size and permanence are carried
					// over from the source handle.
					Value.HndlValue newHandleValue = Value.from(handleValue.region, handleValue.address, handleValue.offset.add(offsetValue),
							handleValue.size, handleValue.permanent);
					return Collections.singletonList(
							new ExprAndDep<>(newHandleValue, null, toString(true), line));
				}
				if (isAddrRegPkgMember && "make_handle_from_handle".equals(methodName)) {
					Value.HndlValue handleValue = parameterValues.get(0).getHndlValue();
					BigInteger offsetValue = parameterValues.get(1).getIntValue();
					BigInteger sizeValue = handleValue.getSize();
					// The same bound applies as for claims, using the handle's own size; 0 again
					// disables the check.
					if (sizeValue.compareTo(offsetValue) <= 0 && !sizeValue.equals(BigInteger.ZERO)) {
						throw new Solver.EvaluationException(Utils.append("Offset '", offsetValue, "' is out of range (handle size is ", sizeValue, ")"),
								line, parserPath);
					}
					Value.HndlValue newHandleValue = Value.from(handleValue.region, handleValue.address, handleValue.offset.add(offsetValue),
							handleValue.size, handleValue.permanent);
					return Collections.singletonList(
							new ExprAndDep<>(newHandleValue, null, toString(true), line));
				}
				if (isAddrRegPkgMember && "addr_value".equals(methodName)) {
					Value.HndlValue handleValue = parameterValues.get(0).getHndlValue();
					// The lower address is returned as an unsigned 64-bit value.
					return Collections.singletonList(
							new ExprAndDep<>(Value.from(handleValue.getLowerAddress(), 64, false), null, toString(true), line));
				}
				if (isAddrRegPkgMember && "add_region".equals(methodName)) {
					ComponentInstance parentComponent = methodCallContext.getParentComponentInstance();
					InstancesContainer regionInstance = parameterValues.get(0).getRefValue();
					// The flag `true` registers the region as allocatable. The returned handle
					// points at offset 0 of the region.
					parentComponent.addRegion((RegionInstance) regionInstance, true, line, parserPath);
					Value.HndlValue newHandleValue = ((RegionInstance) regionInstance).getRegionHandle(BigInteger.ZERO);
					return Collections.singletonList(
							new ExprAndDep<>(newHandleValue, null, toString(true), line));
				}
				if (isAddrRegPkgMember && "add_nonallocatable_region".equals(methodName)) {
					ComponentInstance parentComponent = methodCallContext.getParentComponentInstance();
					InstancesContainer regionInstance = parameterValues.get(0).getRefValue();
					// The flag `false` registers a non-allocatable region; the handle is built the
					// same way as for add_region.
					parentComponent.addRegion((RegionInstance) regionInstance, false, line, parserPath);
					Value.HndlValue newHandleValue = ((RegionInstance) regionInstance).getRegionHandle(BigInteger.ZERO);
					return Collections.singletonList(
							new ExprAndDep<>(newHandleValue, null, toString(true), line));
				}
				if (isAddrRegPkgMember && ("read8".equals(methodName) || "read16".equals(methodName) || "read32".equals(methodName)
						|| "read64".equals(methodName))) {
					Value.HndlValue handleValue = parameterValues.get(0).getHndlValue();
					// The bit width is taken from the method name: "read32" yields "32", then 32/8
					// = 4 bytes, read from offset 0.
					int nofBytes = Integer.parseInt(methodName.substring(4)) / 8;
					Value readValue = handleValue.readBytes(nofBytes, 0);
					return Collections.singletonList(
							new ExprAndDep<>(readValue, null, toString(true), line));
				}
				if (isAddrRegPkgMember && "read_bytes".equals(methodName)) {
					Value.HndlValue handleValue = parameterValues.get(0).getHndlValue();
					FieldInstance listInstance = (FieldInstance) parameterValues.get(1).getRefValue();
					int size = parameterValues.get(2).getIntValue().intValueExact();
					// Reads one byte at a time at offsets 0..size-1 and appends each to the
					// caller's list, so existing list items are kept.
					for (int i = 0; i < size; i++) {
						Value readValue = handleValue.readBytes(1, i);
						listInstance.addListItem(readValue, line, parserPath);
					}
					return Collections.singletonList(
							new ExprAndDep<>(
									Value.from(BigInteger.ZERO, 32, false),
									null,
									toString(true), line));
				}
				if (isAddrRegPkgMember && "read_struct".equals(methodName)) {
					Value.HndlValue handleValue = parameterValues.get(0).getHndlValue();
					InstancesContainer packInstance = parameterValues.get(1).getRefValue();
					// The byte count comes from the struct's declared size in bits, then the bytes
					// are unpacked into the instance's fields.
					int nofBytes = Utils.nofBytes(packInstance.getRfFieldType().sizeof());
					Value packValue = handleValue.readBytes(nofBytes, 0);
					packInstance.unpack(packValue);
					return Collections.singletonList(
							new ExprAndDep<>(
									Value.from(BigInteger.ZERO, 32, false),
									null,
									toString(true), line));
				}
				if (isAddrRegPkgMember && ("write8".equals(methodName) || "write16".equals(methodName) || "write32".equals(methodName)
						|| "write64".equals(methodName))) {
					Value.HndlValue handleValue = parameterValues.get(0).getHndlValue();
					Value writeValue = parameterValues.get(1);
					// The prefix "write" is five characters, so "write16" yields 16/8 = 2 bytes.
					int nofBytes = Integer.parseInt(methodName.substring(5)) / 8;
					handleValue.writeBytes(nofBytes, 0, writeValue);
					return Collections.singletonList(
							new ExprAndDep<>(
									Value.from(BigInteger.ZERO, 32, false),
									null,
									toString(true), line));
				}
				if (isAddrRegPkgMember && "write_bytes".equals(methodName)) {
					Value.HndlValue handleValue = parameterValues.get(0).getHndlValue();
					InstancesContainer listInstance = parameterValues.get(1).getRefValue();
					Map<String, FieldInstance> fieldInstances = listInstance.getFieldInstances();
					if (fieldInstances != null && !fieldInstances.isEmpty()) {
						// Only array items are written, each at its own arrayItemIndex used as the
						// byte offset. A null or empty list writes nothing.
						for (FieldInstance fieldInstance : fieldInstances.values()) {
							if (!fieldInstance.isArrayItem()) {
								continue;
							}
							Value writeValue = fieldInstance.getVariableValue();
							handleValue.writeBytes(1, fieldInstance.arrayItemIndex, writeValue);
						}
					}
					return Collections.singletonList(
							new ExprAndDep<>(Value.from(BigInteger.ZERO, 32, false), null, toString(true), line));
				}
				if (isAddrRegPkgMember && "write_struct".equals(methodName)) {
					Value.HndlValue handleValue = parameterValues.get(0).getHndlValue();
					Value packValue = parameterValues.get(1).getRefValue().pack();
					int nofBytes = Utils.nofBytes(packValue.nofBits());
					handleValue.writeBytes(nofBytes, 0, packValue);
					return Collections.singletonList(
							new ExprAndDep<>(
									Value.from(BigInteger.ZERO, 32, false),
									null,
									toString(true), line));
				}
				// Register read. It is refused when the enclosing component's `access` field is
				// the enum value WRITEONLY; a missing field allows the read.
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
					// A temporary field named "result" of the method's associated type is created
					// in the caller's runtime scope. The register bytes are unpacked into it, and
					// the instance is returned by reference.
					RfField rfField = new RfField("result", rfMethod.getDataType());
					rfField.setAssociatedType(rfFieldType);
					Value.HndlValue handleValue = componentInstance.getHandle(line, parserPath);
					InstancesContainer packInstance = FieldInstance.create(rfField, rfFieldType, true, arraySize, -1, methodInstanceScope.runtimeId, scenario);
					packInstance.createSubInstances(new IdentityHashMap<>(), true);
					int nofBytes = Utils.nofBytes(rfFieldType.sizeof());
					Value packValue = handleValue.readBytes(nofBytes, 0);
					packInstance.unpack(packValue);
					return Collections.singletonList(
							new ExprAndDep<>(Value.from(packInstance, -1, false), null, toString(true), line));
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
					// The read width is the method's own declared size, and the raw bytes are
					// returned without unpacking.
					int nofBytes = Utils.nofBytes(rfMethod.sizeof());
					Value packValue = handleValue.readBytes(nofBytes, 0);
					return Collections.singletonList(
							new ExprAndDep<>(packValue, null, toString(true), line));
				}
				if (isAddrRegPkgMember && "write".equals(methodName)) {
					ComponentInstance componentInstance = getParentComponentInstance(methodInstanceScope);
					FieldInstance accessInstance = componentInstance.getFieldInstance("access");
					Value accessValue = accessInstance == null ? null : accessInstance.getVariableValue();
					// Writes are refused only for READONLY registers, mirroring the read checks.
					if (accessValue instanceof Value.EnumValue && "READONLY".equals(accessValue.getStringValue())) {
						throw new Solver.EvaluationException(Utils.append("Illegal atempt to write '", componentInstance, "' read-only register"),
								line, parserPath);
					}
					Value.HndlValue handleValue = componentInstance.getHandle(line, parserPath);
					// The struct argument is packed first, and its bit width decides how many
					// bytes are written at offset 0.
					Value packValue = parameterValues.get(0).getRefValue().pack();
					int nofBytes = Utils.nofBytes(packValue.nofBits());
					handleValue.writeBytes(nofBytes, 0, packValue);
					return Collections.singletonList(
							new ExprAndDep<>(Value.from(BigInteger.ZERO, 32, false), null, toString(true), line));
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
							new ExprAndDep<>(Value.from(BigInteger.ZERO, 32, false), null, toString(true), line));
				}
				if (isAddrRegPkgMember && "set_handle".equals(methodName)) {
					Value.HndlValue handleValue = parameterValues.get(0).getHndlValue();
					((ComponentInstance) methodInstanceScope).setHandle(handleValue, line, parserPath);
					return Collections.singletonList(
							new ExprAndDep<>(Value.from(BigInteger.ZERO, 32, false), null, toString(true), line));
				}

				if (isExecPkgMember && "add_executor".equals(methodName)) {
					ComponentInstance parentComponent = methodCallContext.getParentComponentInstance();
					InstancesContainer executorInstance = parameterValues.get(0).getRefValue();
					parentComponent.addExecutor((ComponentInstance) executorInstance, line, parserPath);
					// Registering an executor yields no value; a null expression is returned.
					return Collections
							.singletonList(new ExprAndDep<Value>(null, null, toString(true), line));
				}
				if (isExecPkgMember && "executor".equals(methodName)) {
					InstancesContainer actionInstance = methodCallContext.getParentActionInstance();
					InstancesContainer executorInstance = scenario.executorAssignments.get(actionInstance);
					// When no component executor is assigned to the calling action, a null
					// reference value is returned instead of failing.
					if (executorInstance instanceof ComponentInstance) {
						return Collections.singletonList(
								new ExprAndDep<>(Value.from(executorInstance, -1, false), null, toString(true), line));
					} else {
						return Collections.singletonList(
								new ExprAndDep<>(Value.from(null, -1, false), null, toString(true), line));
					}
				}
				if (isStdPkgMember && "error".equals(methodName)) {
					String formatedMessage = new StringFormatter(line, parserPath)
							.format(Utils.unquote(parameterValues.get(0).getStringValue()), parameterValues.subList(1, parameterValues.size()).toArray()).toString();
					ScenarioUtils.printError(formatedMessage, false, line, parserPath);
					return Collections.singletonList(
							new ExprAndDep<>(
									Value.from(BigInteger.ZERO, 32, true),
									null,
									toString(true), line));
				}
				if (isStdPkgMember && "warning".equals(methodName)) {
					String formatedMessage = new StringFormatter(line, parserPath).
							format(Utils.unquote(parameterValues.get(0).getStringValue()), parameterValues.subList(1, parameterValues.size()).toArray()).toString();
					ScenarioUtils.printWarning(formatedMessage, false, line, parserPath);
					return Collections.singletonList(
							new ExprAndDep<>(
									Value.from(BigInteger.ZERO, 32, true),
									null,
									toString(true), line));
				}
				// Argument 0 is the status shown in the message and argument 1 the format. The
				// call always ends evaluation by throwing.
				if (isStdPkgMember && "fatal".equals(methodName)) {
					String formatedMessage = new StringFormatter(line, parserPath).
							format(Utils.unquote(parameterValues.get(1).getStringValue()), parameterValues.subList(2, parameterValues.size()).toArray()).toString();
					throw new Solver.EvaluationException(Utils.append(formatedMessage, " (fatal error status = ", parameterValues.get(0).getStringValue(), ")"), line, parserPath);
				}
				if (isStdPkgMember && "file_exists".equals(methodName)) {
					File file = new File(DVTStringUtil.unquote(parameterValues.get(0).getStringValue()));
					return Collections.singletonList(
							new ExprAndDep<>(
									Value.from(file.exists()),
									null,
									toString(true), line));
				}
				// Access type 0 truncates, 1 appends and 2 reads; other values are rejected.
				// Relative names resolve against the project location.
				if (isStdPkgMember && "file_open".equals(methodName)) {
					String fileName = DVTStringUtil.unquote(parameterValues.get(0).getStringValue());
					int accessType = parameterValues.get(1).getIntValue().intValue();
					RandomAccessFile randomAccessFile = null;
					try {
						File file = new File(fileName);
						if (!file.isAbsolute()) {
							fileName = solver.getRfProject().getProject().getLocation().append(fileName).toOSString();
							file = new File(fileName);
						}
						// Creates the parent directories when needed, and the file only when
						// mkdirs reports that nothing was created.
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
					// The open file is registered with the solver, and the returned descriptor is
					// the handle later passed to file_close, file_write and file_read.
					int fileDescriptor = solver.getFileDescriptor(randomAccessFile);
					return Collections.singletonList(
							new ExprAndDep<>(
									Value.from(Integer.valueOf(fileDescriptor), 32, true),
									null,
									toString(true), line));
				}
				if (isStdPkgMember && "file_close".equals(methodName)) {
					int fileDescriptor = parameterValues.get(0).getIntValue().intValue();
					// Removing the descriptor from the solver happens before closing, so the
					// descriptor is unregistered even if close fails.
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
									null,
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
								.format(Utils.unquote(parameterValues.get(1).getStringValue()), parameterValues.subList(2, parameterValues.size()).toArray()).toString();
						// writeBytes keeps only the low byte of each character.
						randomAccessFile.writeBytes(formatedMessage);
					} catch (Exception e) {
						DVTLogger.INSTANCE.logError(e);
					}
					return Collections.singletonList(
							new ExprAndDep<>(
									Value.from(BigInteger.ZERO, 32, false),
									null,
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
						// A negative size reads until end of file; otherwise reading stops at size
						// bytes or at end of file, whichever comes first.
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
									null,
									toString(true), line));
				}
				if (isStdPkgMember && "file_read_lines".equals(methodName)) {
					String fileName = DVTStringUtil.unquote(parameterValues.get(0).getStringValue());
					File file = new File(fileName);
					if (!file.isAbsolute()) {
						fileName = solver.getRfProject().getProject().getLocation().append(fileName).toOSString();
						file = new File(fileName);
					}
					if (!file.exists()) {
						throw new Solver.EvaluationException(Utils.append("Failed to read file '", fileName, "'"), line, parserPath);
					}
					// Builds a fresh list<string> field, appends one item per line, and returns it
					// by reference.
					DataType dataType = new DataType("list<string>");
					dataType.setItemDataType(null, new DataType("string"), DataType.CollectionKind.LIST);
					RfField rfVar = new RfField("file_lines", dataType);
					RfCollectionType rfVarType = RfCollectionType.createList(solver.getRfProject(), solver.stringType, dataType);
					rfVar.setAssociatedType(rfVarType);
					FieldInstance fieldInstance = FieldInstance.create(rfVar, rfVarType, true, -1, -1, methodInstanceScope.runtimeId, scenario);
					// Lines are read with RandomAccessFile.readLine, which strips the terminators
					// and treats each byte as one character.
					try (RandomAccessFile randomAccessFile = new RandomAccessFile(fileName, "rw")) {
						while (true) {
							String lineText = randomAccessFile.readLine();
							if (lineText == null) {
								break;
							}
							List<ExprAndDep<Value>> value =
									Collections.singletonList(new ExprAndDep<>(Value.from(lineText, -1, false), null,
										(LazyString) LazyString.create(() -> lineText), line));
							FieldInstance itemInstance = fieldInstance.addListItem(null, line, parserPath);
							itemInstance.setVariableValue(value.get(0).expr);
						}
					} catch (Exception e) {
						DVTLogger.INSTANCE.logError(e);
					}
					return Collections.singletonList(
							new ExprAndDep<>(Value.from(fieldInstance, -1, false), null, (LazyString) LazyString.create(() -> toString()), line));
				}
				if (isStdPkgMember && "file_write_lines".equals(methodName)) {
					String fileName = DVTStringUtil.unquote(parameterValues.get(0).getStringValue());
					FieldInstance lines = (FieldInstance) parameterValues.get(1).getRefValue();
					int accessType = parameterValues.get(2).getIntValue().intValue();
					try {
						File file = new File(fileName);
						if (!file.isAbsolute()) {
							fileName = solver.getRfProject().getProject().getLocation().append(fileName).toOSString();
							file = new File(fileName);
						}
						// The file is created only if it is missing and mkdirs created nothing,
						// which is the same order as file_open.
						if (!file.exists() && !file.getParentFile().mkdirs() && !file.createNewFile()) {
							throw new Solver.EvaluationException(Utils.append("Failed to write file '", fileName, "'"), line, parserPath);
						}
					} catch (Solver.EvaluationException e) {
						throw e;
					} catch (Exception e) {
						throw new Solver.EvaluationException(Utils.append("Failed to write file '", fileName, "'"), line, parserPath);
					}
					try (RandomAccessFile randomAccessFile = new RandomAccessFile(fileName, "rw")) {
						// 0 truncates and 1 appends. Each list item is unquoted and written
						// followed by "\n".
						if (accessType == 0) {
							randomAccessFile.setLength(0);
						} else if (accessType == 1) {
							randomAccessFile.seek(randomAccessFile.length());
						} else {
							throw new Solver.EvaluationException(Utils.append("Unsupported file access type '", parameterValues.get(1).getStringValue(), "'"), line, parserPath);
						}
						for (int i = 0; i < lines.getArraySize(); i++) {
							InstancesContainer lineItem = lines.getListItem(i, line, parserPath);
							String lineText = DVTStringUtil.unquote(lineItem.getStringVariableValue());
							randomAccessFile.writeBytes(lineText);
							randomAccessFile.writeBytes("\n");
						}
					} catch (Exception e) {
						DVTLogger.INSTANCE.logError(e);
					}
					return Collections.singletonList(
							new ExprAndDep<>(Value.from(BigInteger.ZERO, 32, false), null, toString(true), line));
				}
				if (isStdPkgMember && "urandom".equals(methodName)) {
					Random random = solver.getUrandomRandom();
					// Masking keeps the low 16 bits, so the result is always in 0..65535.
					long value = random.nextLong() & 0xFFFF;
					return Collections.singletonList(
							new ExprAndDep<>(Value.from(BigInteger.valueOf(value), 32, false), null, toString(true), line));
				}
				if (isStdPkgMember && "urandom_range".equals(methodName)) {
					Value minValue = parameterValues.get(0);
					Value maxValue = parameterValues.get(1);
					Random random = solver.getUrandomRandom();
					// The result is min + (r mod (max - min)). For example, min 10 and max 20
					// gives 10..19, so max itself is never returned.
					long value = minValue.getIntValue().longValue() + (random.nextLong() & 0xFFFF) % (maxValue.getIntValue().longValue() - minValue.getIntValue().longValue());
					return Collections.singletonList(
							new ExprAndDep<>(Value.from(BigInteger.valueOf(value), 32, false), null, toString(true), line));
				}
				// User-defined procedural body. Its AST is parsed once and cached, and the
				// evaluation must yield exactly one value. A `return` arrives as ReturnException
				// and is caught by the outer handler.
				if (declaration != null && proceduralAST != null) {
					// Shadows the call-site path so errors in the body report the declaration's
					// location.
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
						// Runs on every exit from the body, including a `return`, so output
						// arguments are always written back to the caller.
						methodCallContext.copyOutputArgumentValues(methodCallInstanceScope, arguments, line, parserPath);
					}
					return Collections.singletonList(
							new ExprAndDep<>(Value.from(BigInteger.ZERO, 32, true), null, toString(true), line));
				}
				if (ScenarioUtils.hasForeignEvaluator()) {
					// Every foreign parameter is declared as Value, so the foreign method must
					// take Value for each argument.
					Class[] parameterTypes = new Class[parameterValues.size()];
					for (int i = 0; i < parameterTypes.length; i++) {
						parameterTypes[i] = Value.class;
					}
					Object result = ScenarioUtils
							.invokeMethod(rfMethod.getForeignMethodName(), parameterTypes, parameterValues.toArray());
					// Only a Value result is used. Any other non-null type is reported as an
					// error, and null silently yields 0.
					if (result instanceof Value) {
						return Collections.singletonList(
								new ExprAndDep<>((Value) result, null, toString(true), line));
					} else {
						if (result != null) {
							ScenarioUtils.printError(Utils.append("Foreign function '",
									rfMethod.getForeignMethodName(), "' must return 'Value' instead of '",
									result.getClass().getSimpleName(), "'"), true, line, parserPath);
						}
						return Collections.singletonList(
								new ExprAndDep<>(Value.from(BigInteger.ZERO, 32, true), null, toString(true), line));
					}
				} else {
					ScenarioUtils.printWarning(
							Utils.append(
									"Method/function call cannot be executed (no procedural body or foreign implementation provided)"),
							true, line, parserPath);
					return Collections.singletonList(
							new ExprAndDep<>(Value.from(BigInteger.ZERO, 32, true), null, toString(true), line));
				}
			} catch (ReturnException e) {
				// A `return` statement inside the body ends the call with its value.
				return e.getReturnValue();
			} catch (Throwable thrown) {
				// rethrown unchanged, checked exceptions included
				throw rethrow$(thrown);
			} finally {
				scenario.stackTrace.pop();
			}
		}
	}

}

package ro.evvono.pssdt.model.reflection.elaboration;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import ro.evvono.dvt.csp.constraints.AbstractConstraint;
import ro.evvono.dvt.csp.solver.Model;
import ro.evvono.dvt.csp.variables.IntVariable;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.utils.LazyString;
import ro.evvono.pssdt.model.reflection.DataType;
import ro.evvono.pssdt.model.reflection.Endianness;
import ro.evvono.pssdt.model.reflection.FieldModifier;
import ro.evvono.pssdt.model.reflection.IRfAssociatedType;
import ro.evvono.pssdt.model.reflection.RfBlock;
import ro.evvono.pssdt.model.reflection.RfCollectionType;
import ro.evvono.pssdt.model.reflection.RfEnumItem;
import ro.evvono.pssdt.model.reflection.RfField;
import ro.evvono.pssdt.model.reflection.RfMethod;
import ro.evvono.pssdt.model.reflection.RfNamedElement;
import ro.evvono.pssdt.model.reflection.RfPredefinedField;
import ro.evvono.pssdt.model.reflection.RfPredefinedType;
import ro.evvono.pssdt.model.reflection.RfStruct;
import ro.evvono.pssdt.model.reflection.RfTemplateParam;
import ro.evvono.pssdt.model.reflection.StructKind;
import ro.evvono.pssdt.model.reflection.elaboration.util.InstancePath;
import ro.evvono.pssdt.model.reflection.elaboration.util.RfFieldWrapper;
import ro.evvono.pssdt.model.reflection.elaboration.util.ScenarioUtils;
import ro.evvono.pssdt.model.reflection.elaboration.util.Utils;
import ro.evvono.pssdt.model.reflection.semantic.SemanticUtils;

public abstract class Expression implements Serializable {
	protected int line;
	protected ParserPath parserPath;

		
	
	public static class ExpressionError {
		protected int line;
		protected ParserPath parserPath;
		protected String message;

		public ExpressionError(String message, int line,
							   ParserPath parserPath) {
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

		public void logMessage() {
			ScenarioUtils.logError(message, line, parserPath);
			// Logging always ends in SolverException, so a call here never returns normally.
			throw new Solver.SolverException();
		}
	}



	// ###############################
	// ##### hierarchical ref: x.y #
	// #############################
	
	public static class Hid extends Expression {
		protected List<Expression.Id> ids;

		public List<Expression.Id> getIds() {
			return ids;
		}
		
		public RfField getLastField() {
			// Ids without a field, such as pure selects, are skipped, so the last field may belong
			// to an earlier id; null when no id has a field.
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
			// The walk starts at the last id that carries a field; every select after it unwraps
			// one associated type level, and a select on a type that cannot be unwrapped gives
			// null.
			RfNamedElement rfFieldType = Utils.getAssociatedType(ids.get(i).rfField);
			for (int j = i; j < size; j++) {
				if (ids.get(j).select != null) {
					boolean isLastSelect = (j == size - 1);
					// With isUseLastSelect false, a trailing select is ignored and the collection
					// type itself is returned, e.g. "arr[2]" yields the array type, not its item
					// type.
					if (isLastSelect && !isUseLastSelect) {
						return rfFieldType;
					}
					// A select on the last id of a numeric type is a bit or part select, so the
					// type stays the field's own type rather than being unwrapped one more level.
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
				// An undeclared identifier stops evaluation of the whole expression instead of
				// building a partial path.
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
					// A field id that carries its own select already points at an item, so its
					// item type is used for any selects that follow.
					rfFieldType = id.hasSelect() && (rfFieldType instanceof RfCollectionType) ? Utils.getArrayItemType((RfCollectionType)rfFieldType) : rfFieldType;
				} else if (id.select != null) {
					Expression.Value value = id.toSelect(scenario, currentInstanceScope, line, parserPath);
					if ((rfFieldType instanceof RfCollectionType) && ((RfCollectionType)rfFieldType).isMapType()) {
						String mapItemKey = value.getValue().toString();
						varHierarchicalPath.append(mapItemKey);
						rfFieldType = Utils.getArrayItemType((RfCollectionType)rfFieldType);
					} else if ((rfFieldType instanceof RfCollectionType) && Value.isInteger(value)) {
						// intValueExact throws ArithmeticException when the index does not fit an
						// int, rather than wrapping it silently.
						int index = value.getIntValue().intValueExact();
						varHierarchicalPath.append(index);
						rfFieldType = Utils.getArrayItemType((RfCollectionType)rfFieldType);
					} else {
						throw new Solver.EvaluationException(Utils.append("Fail to evaluate '", toString(false), "'"), line, parserPath);
					}
				}
			}
			
			// When asked for and the hid ends in a component or action reference, a synthetic
			// 32-bit "[unique_id]" field is appended so the solver constrains an integer identity
			// instead of the struct itself.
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
			// Fields with input, output, lock or share modifiers are never treated as pointers,
			// even when their type is a component or action struct.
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
			// The last id is skipped, because only handles that are dereferenced further make the
			// access invalid.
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
				// A select-only id attaches to the text before it with no dot, e.g. "a.b[3]".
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
				// Index fields resolve straight to their hierarchical path without a scope lookup,
				// so they always yield exactly one path.
				if (isIndex()) {
					InstancePath hidHierarchicalPath = getHierarchicalPath(scenario, addUniqueIdForPointers, currentInstanceScope);
					return Collections.singletonList(hidHierarchicalPath);
				}

				RfField rfField = ids.get(0).rfField;
				// An enum item resolves to a fixed three-level path of the enclosing scope of its
				// enum type, the enum type, and the item, with no instance lookup.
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
				
				// One hid may match several instances in scope, for example across a traversal, so
				// one path is returned per instance.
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
			// Also reached when no instance matches, so null means "nothing to evaluate" rather
			// than an error.
			return null;
		}

		@Override
		public List<ExprAndDep<Value>> evaluate(Scenario scenario, InstancesContainer currentInstanceScope) {
			// Passing false for unique ids keeps pointers as their struct instance, so evaluate
			// returns the struct value and not its id.
			List<InstancePath> varInstancePaths = getVarInstancePaths(scenario, false, currentInstanceScope, false, Integer.MAX_VALUE, true);
			if (varInstancePaths == null) {
				return null;
			}

			// Errors are checked only after the paths resolve, since resolving the ids is what
			// sets their errors.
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
						// A method call that yields no value is dropped rather than ending the
						// whole evaluation.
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
			// An empty result becomes null, so callers handle "no value" in one way only.
			return result.isEmpty() ? null : result;
		}

		@Override
		public List<ExprAndDep<IntVariable>> getExpression(Scenario scenario, Model model,
				Map<String, InstancesContainer.GeneratedVar> variableSolverMap, Map<AbstractConstraint, ConstraintDescriptor.Text> cspToReadableTextMap,
				InstancesContainer forallInstanceScope, InstancesContainer currentInstanceScope,
				boolean keepClosestToMax, int maxTraversalIndex, boolean reportEvaluationError) {
			RfField rfField = getLastField();
			// A reference to a named constraint block is replaced by that constraint's expression
			// before any variable lookup.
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
					// Dynamic constraints by that name come first, then the static constraint
					// descriptors; no match in either is an evaluation error.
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
			// Null and empty are handled the same: either an exception naming the cause, or null
			// when errors are not to be reported.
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
			// Stays null when no id has errors, so callers have to check for null as well as
			// empty.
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
				// Without a last field or data type, little endian is the default.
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
				// Width is only defined for a resolved field with a positive bit count; anything
				// else is unsupported.
				throw new UnsupportedOperationException();
			}
			int nofBits = SemanticUtils.nofBits(lastField);
			if (nofBits <= 0) {
				throw new UnsupportedOperationException();
			}
			return nofBits;
		}
	}
}

/*
 * Answers questions about the type behind a semantic data value, reached through suppliers that
 * are re-read on each call. Positional and by-name lookups resolve struct members or list
 * elements. Their results are cached in members and indexElement on first use and are not
 * refreshed later. The class also keeps an operation stack that callers push to and search, plus
 * optional width-check and assign-pattern state. The copy constructor carries over the suppliers,
 * operation, label, depth and caches only.
 */
package ro.evvono.vlogdt.model.reflection.semantic.extension2;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.function.Supplier;

import ro.evvono.dvt.elaboration.model.ELWidthCheckContext;
import ro.evvono.dvt.model.reflection.DVTRfUtils;
import ro.evvono.dvt.model.reflection.IRfListType;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.ParametricDependency;
import ro.evvono.dvt.model.reflection.semantic.extension.Hid;
import ro.evvono.dvt.model.reflection.semantic.extension.HidUtils;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension2.ISContext;
import ro.evvono.dvt.model.reflection.semantic.extension2.ISDataAbstract;
import ro.evvono.dvt.model.reflection.semantic.extension2.ISDataType;
import ro.evvono.dvt.model.reflection.semantic.extension2.OperatorInfo;
import ro.evvono.dvt.model.reflection.semantic.extension2.SDataUtils;
import ro.evvono.vlogdt.model.reflection.DataType;
import ro.evvono.vlogdt.model.reflection.RfErrorImplicitField;
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfLibrary;
import ro.evvono.vlogdt.model.reflection.RfListType;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.RfStruct;
import ro.evvono.vlogdt.model.reflection.RfTypesResolver;
import ro.evvono.vlogdt.model.reflection.predefined.RfPredefinedField;

public class SContext implements ISContext {

	private Supplier<ISDataAbstract> dataSupplier;
	private Supplier<ISDataAbstract> altDataSupplier;
	private Supplier<IRfNamedElement> elementSupplier;
	/** Extra label info attached to the context */
	public String label;
	public SOperation operation;
	public OperatorInfo operatorInfo;
	/** Stack of operations this context passed through */
	public ArrayDeque<SOperation> operationStack;
	/** Stores the resolved members of the resolving struct type */
	private List<RfNamedElement> members;
	/** Stores, if needed, the RfNamedElement which corresponds to resolving the type of the list type node at specific index */
	private RfNamedElement indexElement;
	/** The context used for width checking */
	private ELWidthCheckContext widthCheckContext;
	/** This is the depth of the current context */
	private int depth;
	/** Supplies the left-hand side hid of the assignment pattern, if any */
	private Supplier<? extends Hid> assignPatternHidSupplier;


	/**
	 * The alternate-data and element suppliers return null rather than being null, so getAltData
	 * and getElement can always be called.
	 */
	public SContext(Supplier<ISDataAbstract> dataSupplier, SOperation operation) {
		this.dataSupplier = dataSupplier;
		this.operation = operation;
		this.altDataSupplier = () -> null;
		this.elementSupplier = () -> null;
	}

	public SContext(Supplier<ISDataAbstract> dataSupplier, Supplier<ISDataAbstract> altDataSupplier,
			Supplier<IRfNamedElement> elementSupplier, SOperation operation) {
		this.dataSupplier = dataSupplier;
		this.operation = operation;
		this.altDataSupplier = altDataSupplier;
		this.elementSupplier = elementSupplier;
	}

	/**
	 * The operatorInfo, operationStack, widthCheckContext and assignPatternHidSupplier are not
	 * carried over and start null in the copy. The members cache is copied into a new list, while
	 * indexElement is shared.
	 */
	public SContext(SContext context) {
		this.dataSupplier = context.dataSupplier;
		this.altDataSupplier = context.altDataSupplier;
		this.elementSupplier = context.elementSupplier;
		this.operation = context.operation;
		this.label = context.label;
		this.members = context.members != null ? new ArrayList<>(context.members) : null;
		this.indexElement = context.indexElement;
		this.depth = context.depth;
	}

	//R: according to the position, it returns the field from the struct or the element of the list
	public RfNamedElement getElementAt(int index) {
		IRfNamedElement context = getType();
		if (context instanceof RfStruct) {
			// If the struct returns null members, nothing is cached, so the next call asks the
			// struct again.
			if (members == null) {
				Collection<RfNamedElement> stored = ((RfStruct) context).getMembers();
				if (stored == null) {
					return null;
				} else {
					members = new ArrayList<>(stored);
				}
			}
			// For example, with three members index 3 or -1 gives null rather than an exception.
			return index >= 0 && index < members.size() ? members.get(index) : null;

		} else if (context instanceof RfListType) {
			if (((RfListType) context).isAssociativeArray()) {
				// Only one implicit field is built, named after the first index asked for; later
				// calls with other indexes get that same object back.
				if (indexElement == null) {
					indexElement = new RfErrorImplicitField("Pos" + index, false, null, 1, 0) {
						private static final long serialVersionUID = 1L;

						@Override
						public String getSignature(RfTypesResolver params) {
							return "";
						}
					};
				}
				return indexElement;
			} else {
				// The element field is cached regardless of index, because every position of a
				// non-associative list has the same element type.
				if (indexElement == null) {
					IRfNamedElement typeOfElement = ((RfListType) context).getResolvedType(true);
					if (typeOfElement == null) {
						return null;
					} else {
						DataType dataType = ((RfListType) context).getDataType();
						if (dataType == null) {
							return null;
						} else {
							// The dimension is removed from a copy, so the list's own DataType is
							// left untouched.
							dataType = dataType.copy();
							// One dimension is peeled per element access, unpacked first. Two
							// unpacked dimensions leave one. With only packed dimensions, one
							// packed dimension is dropped instead.
							if (dataType.hasUnpackedDimension()) {
								dataType.decreaseUnpackedDimension();
							} else if (dataType.hasPackedDimension()) {
								dataType.decreasePackedDimension();
							}

							// The synthetic element answers its library and associated type from
							// the list and its resolved element type, ignoring any resolver passed
							// in.
							indexElement = new RfPredefinedField("Pos" + index, dataType, 1, 0, null, null, true) {
								private static final long serialVersionUID = 1L;

								@Override
								public RfLibrary getEnclosingLibrary() {
									return (RfLibrary) context.getEnclosingLibrary();
								}

								@Override
								public IRfNamedElement getAssociatedType(RfTypesResolver resolver) {
									return typeOfElement;
								}

								@Override
								protected IRfNamedElement getAssociatedTypeNoLastLevelParams(RfTypesResolver params,
										ParametricDependency declaringDeps) {
									return typeOfElement;
								}
							};
							// Gives the element the list's enclosing scope so that scope-based
							// lookups from it behave as for the list.
							indexElement.setEnclosingScope((RfNamedElement) context.getEnclosingScope());
						}
					}
				}
				return indexElement;
			}
		}
		return null;
	}

	@Override
	public IRfNamedElement calculateCorrespondentByName(String name, IHidObject obj, IRfNamedElement context) {
		IRfNamedElement context1 = getType();

		if (context1 instanceof RfStruct) {
			RfNamedElement correspondentFromType = ((RfStruct) context1).getLocalMember(RfField.class, name, false);
			if (correspondentFromType != null) {
				return correspondentFromType;
			} else if (HidUtils.isHid(obj) && ((Hid) obj).getParentAccess() == null && context != null) {
				return context.getMember(name, DVTRfUtils.MEMBERS_TYPES, null, true, true, false, true, false);
			}
		}
		return null;

	}

	/**
	 * The value is undefined when it is the very object that SDataUtils reports as the undefined
	 * data type; this is an identity comparison.
	 */
	public boolean isUndefined() {
		ISDataAbstract isda = getData();
		if (SDataUtils.getUndefinedDataType(isda) == isda) {
			return true;
		}
		return false;
	}

	@Override
	public boolean isAssociativeArray() {
		return RfListType.isAssociativeArray(getType());
	}

	@Override
	public boolean isStruct() {
		return getType() instanceof RfStruct;
	}

	public boolean isList() {
		return getType() instanceof IRfListType;
	}

	/** Pushes to the context's operationStack the current operation */
	public void pushOperation(SOperation operation) {
		if (operationStack == null) {
			operationStack = new ArrayDeque<>();
		}
		// offer appends at the tail, so peekLast and the descending iteration see the most recent
		// push first.
		operationStack.offer(operation);
	}

	/** Retrieves the last node from the operationStack, without removing it from the stack */
	public SOperation peekOperation() {
		return operationStack != null ? operationStack.peekLast() : null;
	}

	/** Searches the operationStack for the given operation `needle`, the parameter `differenceRequest` telling us whether we search for 
	 * an operation that is different of the needle or that is equal to needle */
	public SOperation findOperation(SOperation needle, boolean differenceRequest) {
		SOperation elem;
		if (operationStack != null && !operationStack.isEmpty()) {
			// R: iterates the operationStack from the last operation to the first according to `differenceRequest` needle value
			for (Iterator<SOperation> it = operationStack.descendingIterator(); it.hasNext();) {
				elem = it.next();
				if (differenceRequest && needle != elem) {
					return elem;
				} else if (!differenceRequest && needle == elem) {
					return needle;
				}
			}
		}
		return null;
	}

	public void setOperationStack(ArrayDeque<SOperation> operationStack) {
		// A new deque is made, so pushes on this context do not change the caller's deque.
		this.operationStack = operationStack != null ? new ArrayDeque<>(operationStack) : null;
	}

	public void setOperatorInfo(OperatorInfo info) {
		this.operatorInfo = info;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public void setDepth(int depth) {
		this.depth = depth;
	}

	public int getDepth() {
		return this.depth;
	}

	public void setOperation(SOperation operation) {
		this.operation = operation;
	}

	@Override
	public Hid getAssignPatternLHSideHid() {
		// The supplier is evaluated on every call, so the result follows the current left-hand
		// side; without a supplier the result is null.
		return this.assignPatternHidSupplier != null ? this.assignPatternHidSupplier.get() : null;
	}

	public Supplier<? extends Hid> getAssignPatternSupplier() {
		return this.assignPatternHidSupplier;
	}

	public void setAssignPatternSupplier(Supplier<? extends Hid> assignPatternHidSupplier) {
		this.assignPatternHidSupplier = assignPatternHidSupplier;
	}

	public ISDataAbstract getData() {
		return this.dataSupplier.get();
	}

	/**
	 * The result is null when the supplied data has no data type, and every type test in this
	 * class then fails.
	 */
	protected IRfNamedElement getType() {
		ISDataType dataType = SDataUtils.getDataType(this.dataSupplier.get());
		if (dataType == null) {
			return null;
		}
		return dataType.getType();
	}

	protected IRfNamedElement getElement() {
		return this.elementSupplier.get();
	}

	public ISDataAbstract getAltData() {
		return this.altDataSupplier.get();
	}

	public void setWidthCheckContext(ELWidthCheckContext widthCheckContext) {
		this.widthCheckContext = widthCheckContext;
	}

	public boolean hasWidthCheckContext() {
		if (widthCheckContext != null) {
			return true;
		}
		return false;
	}

	public ELWidthCheckContext getWidthCheckContext() {
		return widthCheckContext;
	}

	public String getWidthCheckText() {
		// describePaths is used when a width-check context is set; otherwise the text is empty.
		return widthCheckContext != null ? widthCheckContext.describePaths() : "";
	}

	protected Supplier<ISDataAbstract> getDataSupplier() {
		return this.dataSupplier;
	}

	protected Supplier<ISDataAbstract> getAltDataSupplier() {
		return this.altDataSupplier;
	}

	@Override
	public IRfNamedElement calculateCorrespondentByPosition(int index) {
		// Positional correspondence is the same lookup as getElementAt, including its caching.
		return getElementAt(index);
	}
}

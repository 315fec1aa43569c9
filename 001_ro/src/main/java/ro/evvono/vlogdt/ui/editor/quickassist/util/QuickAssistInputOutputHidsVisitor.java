package ro.evvono.vlogdt.ui.editor.quickassist.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.Hid;
import ro.evvono.dvt.model.reflection.semantic.extension.HidFlatteningOption;
import ro.evvono.dvt.model.reflection.semantic.extension.IHid;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidAccessArgs;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidHolder;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidVisitor;
import ro.evvono.dvt.model.reflection.util.MethodCallUtils;
import ro.evvono.dvt.optimized.collections.ListContainer;
import ro.evvono.dvt.ui.editor.quickfix.util.DVTQuickFixUtil;
import ro.evvono.dvt.ui.trace.connections.model.TCLogic;
import ro.evvono.vlogdt.model.reflection.DataType;
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidAccess;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidAccessArgs;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidOperator;

/**
 * Sorts hids touched by complete operators in the selection into input, output, inout and ref
 * lists; call processOperator via visit, then classifyHids, then addUnlistedHids.
 */
public class QuickAssistInputOutputHidsVisitor implements IHidVisitor {
	/**
	 * Constants and implicits are dropped when flattening, so only real signals reach the
	 * dependency logic.
	 */
	public static final Set<HidFlatteningOption> flatteningOptions = Collections.unmodifiableSet(EnumSet.of(HidFlatteningOption.IGNORE_CONSTANTS,
			HidFlatteningOption.IGNORE_IMPLICITS));

	private List<IHid> inputHids = new ArrayList<IHid>();

	private List<IHid> outputHids = new ArrayList<IHid>();

	private List<IHid> inoutHids = new ArrayList<IHid>();

	private List<IHid> refHids = new ArrayList<IHid>();

	private int startOffset;

	private int endOffset;

	private Set<IHid> inputSet;

	private Set<IHid> outputSet;

	private Set<IHid> refSet;

	public QuickAssistInputOutputHidsVisitor(int startOffset, int endOffset) {
		this.startOffset = startOffset;
		this.endOffset = endOffset;

		// Linked sets drop duplicates and keep first-seen order, which the final lists inherit.
		inputSet = new LinkedHashSet<IHid>();
		outputSet = new LinkedHashSet<IHid>();
		refSet = new LinkedHashSet<IHid>();
	}

	public boolean processOperator(RfHidOperator operator) {
		// first we check to see if the selection intersects the hid's operator
		if (!DVTQuickFixUtil.isOperatorInRange(operator, startOffset, endOffset)) {
			return true;
		}

		// second, we check if the operator is complete
		if (!operator.isComplete()) {
			return true;
		}

		// construct the operator dependencies logic
		TCLogic logic = new TCLogic();
		VlogQuickAssistUtil.addOperatorDependencies(operator, logic, flatteningOptions);

		// process all the hids from the In list. Each one is an input hid
		Iterator<IHid> iter;
		for (iter = logic.getLoads().iterator(); iter.hasNext();) {
			Hid hid = (Hid) iter.next();
			// Ancestor hids are used so a member access counts as its root variable.
			hid = hid.getAncestorHid();
			// if the hid occurrence is not intersecting the range, it is not
			// taken into account
			if (!DVTQuickFixUtil.isOccurrenceInRange(hid, startOffset, endOffset)) {
				continue;
			}
			// array hids are moved to the ref set and skipped
			if (addIfArray(hid, hid.getElement(), refSet)) {
				continue;
			}

			inputSet.add(hid);
		}

		// process all the hids from the On and the Inside Out columns. Each one should be output hids
		for (Iterator iterator = logic.getDriversToLoads().entrySet()
				.iterator(); iterator.hasNext();) {
			Map.Entry entry = (Map.Entry) iterator.next();

			Hid hid = (Hid) entry.getKey();
			// if the target hid is in range add it to the output list
			hid = hid.getAncestorHid();
			if (DVTQuickFixUtil.isOccurrenceInRange(hid, startOffset, endOffset)) {
				// array hids are moved to the ref set and skipped
				if (!addIfArray(hid, hid.getElement(), refSet)) {
					outputSet.add(hid);
				}
			}

			// add to input all the source hids
			for (Iterator<IHid> iter2 = ((Collection<IHid>) entry.getValue()).iterator(); iter2.hasNext();) {
				hid = (Hid) iter2.next();
				hid = hid.getAncestorHid();
				// if the hid occurrence is not intersecting the range, it is not taken into account
				if (!DVTQuickFixUtil.isOccurrenceInRange(hid, startOffset, endOffset)) {
					continue;
				}
				// array hids are moved to the ref set and skipped
				if (addIfArray(hid, hid.getElement(), refSet)) {
					continue;
				}

				inputSet.add(hid);
			}

		}

		return true;
	}

	/**
	 * A hid in both input and output sets becomes inout; ref membership overrides both. Calling
	 * this twice appends duplicates.
	 */
	public void classifyHids() {
		for (Iterator<IHid> iterator = inputSet.iterator(); iterator.hasNext();) {
			IHid obj = iterator.next();

			// if it is already in the ref list ignore it
			if (refSet.contains(obj)) {
				continue;
			}

			// check if the hid is in the output list. This will set it in the inout list
			if (outputSet.contains(obj)) {
				inoutHids.add(obj);
				continue;
			}
			inputHids.add(obj);
		}
		for (Iterator<IHid> iterator = outputSet.iterator(); iterator.hasNext();) {
			IHid obj = iterator.next();

			// if it is already in the ref list ignore it, if it is
			// already in input list ignore it
			if (refSet.contains(obj) || inputSet.contains(obj)) {
				continue;
			}
			outputHids.add(obj);
		}

		refHids.addAll(refSet);

	}

	/**
	 * Adds hids not already listed, matching by element rather than identity; hids with a null
	 * element skip the check and are added as input or ref.
	 */
	public void addUnlistedHids(Set<IHid> hids) {
		int j;
		for (Iterator<IHid> iter = hids.iterator(); iter.hasNext();) {
			IHid hid = iter.next();
			if (hid.getElement() != null) {
				// ignore all hids already in output, input, inout and ref
				for (j = 0; j < outputHids.size(); j++) {
					IHid hidOut = outputHids.get(j);
					if (hid.getElement().equals(hidOut.getElement())) {
						break;
					}
				}
				if (j < outputHids.size()) {
					continue;
				}
				for (j = 0; j < inputHids.size(); j++) {
					IHid hidIn = inputHids.get(j);
					if (hid.getElement().equals(hidIn.getElement())) {
						break;
					}
				}
				if (j < inputHids.size()) {
					continue;
				}
				for (j = 0; j < inoutHids.size(); j++) {
					IHid hidInOut = inoutHids.get(j);
					if (hid.getElement().equals(hidInOut.getElement())) {
						break;
					}
				}
				if (j < inoutHids.size()) {
					continue;
				}
				for (j = 0; j < refHids.size(); j++) {
					IHid hidRef = refHids.get(j);
					if (hid.getElement().equals(hidRef.getElement())) {
						break;
					}
				}
				if (j < refHids.size()) {
					continue;
				}
			}
			if (addIfArray(hid, hid.getElement(), refHids)) {
				continue;
			}
			inputHids.add(hid);
		}
	}

	/**
	 * @return the input hids
	 */
	public Collection<IHid> getInputHids() {
		return inputHids;
	}

	/**
	 * @return the output hids
	 */
	public Collection<IHid> getOutputHids() {
		return outputHids;
	}

	/**
	 * @return the inout hids
	 */
	public Collection<IHid> getInoutHids() {
		return inoutHids;
	}

	/**
	 * @return the ref hids
	 */
	public Collection<IHid> getRefHids() {
		return refHids;
	}

	@Override
	public Class<RfHidOperator> getType() {
		return RfHidOperator.class;
	}

	@Override
	public void setHolder(IHidHolder holder) {
	}

	@Override
	public void setParserPath(ParserPath parserPath) {
	}

	/**
	 * Derives directions from call arguments: a multi-value right side is taken as input; a single
	 * value uses the named formal's direction or, for positional calls, the formal at the same
	 * index.
	 */
	public void collectArgumentHids(List<IHidAccessArgs> args) {
		if (args == null || args.isEmpty()) {
			return;
		}
		for (IHidAccessArgs arg : args) {
			List values = arg.getArgumentValues();
			if (values == null) {
				continue;
			}
			for (int i = 0; i < values.size(); i++) {
				IHidObject obj = (IHidObject) values.get(i);
				String direction = "";
				if (obj instanceof RfHidOperator) {
					RfHidOperator operator = (RfHidOperator) obj;
					ListContainer<IHidObject> rhValues = operator.getRHValues();
					if (rhValues == null || rhValues.isEmpty()) {
						continue;
					}
					if (rhValues.size() > 1) {
						for (IHidObject hid : rhValues) {
							if (!(hid instanceof IHid)) {
								continue;
							}
							IRfNamedElement ne = ((IHid) hid).getElement();
							if (addIfArray((IHid) hid, ne, refSet)) {
								continue;
							}
							// we add the hid to the input list, add if not already present
							inputSet.add((IHid) hid);
						}
						continue;
					} else {
						// Named binding: the left value is the formal, whose field direction
						// applies.
						if (!MethodCallUtils.isOrdered(obj)) {
							IRfNamedElement ne = ((RfHid) operator.getLHValue()).getElement();
							if (ne == null) {
								continue;
							}
							direction = ((RfField) ne).getDirectionString();
						} else {
							if (!(arg instanceof RfHidAccessArgs)) {
								continue;
							}
							Hid hid = ((RfHidAccessArgs) arg).getParentHid();
							if (hid == null) {
								continue;
							}
							IRfNamedElement ne = hid.getElement();
							if (ne == null) {
								continue;
							}
							List fields = ((RfFunction) ne).getArgumentsWithPrefix("", 2);
							// Extra positional arguments beyond the formals are ignored.
							if (i >= fields.size()) {
								continue;
							}
							direction = ((RfField) fields.get(i)).getDirectionString();
						}
						recordDirection(direction, rhValues.get(0));
						continue;
					}
				}
			}

		}

	}

	/**
	 * An access uses its parent's ancestor hid, so a field of a struct is recorded as the whole
	 * variable.
	 */
	private void recordDirection(String direction, IHidObject hid) {
		IHid hidRef = null;
		if (hid instanceof IHid) {
			hidRef = (IHid) hid;
		}
		if (hid instanceof RfHidAccess) {
			Hid hidAux = ((RfHidAccess) hid).getParentHid();
			if (hidAux != null) {
				hidRef = hidAux.getAncestorHid();
			}
		}
		if (hidRef == null) {
			return;
		}
		// array hids always go to the ref set
		addIfArray(hidRef, hidRef.getElement(), refSet);

		if ("input".equals(direction)) {
			// we add the hid to the input list, add if not already present
			inputSet.add(hidRef);
		}

		if ("output".equals(direction)) {
			// we add the hid to the output list, add if not already present
			outputSet.add(hidRef);
		}

		if ("inout".equals(direction)) {
			// we add the hid to the input and output list, add if not already present
			inputSet.add(hidRef);
			outputSet.add(hidRef);
		}

		if ("ref".equals(direction)) {
			// we add the hid to the ref list, add if not already present
			refSet.add(hidRef);
		}

	}

	/**
	 * If the element associated to the hid is an array field then hid is added to the receivedHids. This routine returns
	 * whether the element is an array field or not.
	 */
	private boolean addIfArray(IHid hid, IRfNamedElement ne, Collection<IHid> receivedHids) {
		if (!(ne instanceof RfField)) {
			return false;
		}
		DataType dataType = ((RfField) ne).getDataType();
		if (dataType!=null && dataType.isArray()) {
			receivedHids.add(hid);
			return true;
		}
		return false;
	}

	@Override
	public boolean visit(IHidObject object) {
		return processOperator((RfHidOperator) object);
	}

}

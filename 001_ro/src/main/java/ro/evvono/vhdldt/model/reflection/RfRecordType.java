/*
 * Models a VHDL record type and lays its elements out as rows of a bit-field diagram. Bit size and
 * bit-vector context walk the record elements in order: the widths are summed and each element's
 * offset is the sum of the widths before it, and one element of unknown size makes the whole
 * answer unknown (-2 or null). Both diagram methods evaluate the record's context with a fresh
 * elaboration manager. getBitFields expands the resulting struct value through collectCandidates
 * into boxes, one row per nesting depth, then drains them from a priority queue and pads gaps and
 * row ends.
 */
package ro.evvono.vhdldt.model.reflection;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.PriorityQueue;
import java.util.Set;
import java.util.TreeMap;

import ro.evvono.dvt.buildconfig.ElaborationDebugZone;
import ro.evvono.dvt.buildconfig.ElaborationExpressionControl;
import ro.evvono.dvt.diagrams.bitfield.BitField;
import ro.evvono.dvt.diagrams.bitfield.BitField.Color;
import ro.evvono.dvt.diagrams.bitfield.IBitFieldRegister;
import ro.evvono.dvt.elaboration.core.ELBuildPhase;
import ro.evvono.dvt.elaboration.core.ELConstantsManager;
import ro.evvono.dvt.elaboration.core.ELManager;
import ro.evvono.dvt.elaboration.core.ELManagerConfiguration;
import ro.evvono.dvt.elaboration.model.ELParamValues;
import ro.evvono.dvt.elaboration.model.IELMemory;
import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.IRfCompositeTypeElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfTypeElement;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluationGuardian;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluator;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.utils.BitVectorContext;
import ro.evvono.dvt.utils.DVTNumber;
import ro.evvono.dvt.utils.DVTUnpackedStruct;
import ro.evvono.dvt.utils.IDVTRangeSelectable;
import ro.evvono.dvt.utils.StructMemberContextInfo;
import ro.evvono.dvt.utils.UnpackedStructContext;
import ro.evvono.dvt.utils.VhdlEnum;
import ro.evvono.vhdldt.model.reflection.semantic.extension.RfHidOperator;

/**
 * Implementation for VHDL records.
 */
public class RfRecordType extends RfType implements IBitFieldRegister, IRfCompositeTypeElement
{
	private static final long serialVersionUID = 1L;

	public RfRecordType(String name, RfType.TypeKind typeKind, DataType dataType)
	{
		super(name, typeKind, dataType);
	}

	/**
	 * Builds a record with the same name, kind, data type, enclosing scope, members and hid holder
	 * as src.
	 */
	public RfRecordType(RfRecordType src)
	{
		super(src.getName(), src.getTypeKind(), src.getDataType());
		setEnclosingScope(src.getEnclosingScope(), false);

		internalSetMembers(src.fMembers);
		internalSetHidHolder(src.getHidHolder());
	}

	@Override
	public boolean isStruct()
	{
		return true;
	}

	@Override
	protected void computeLocalConstraints()
	{
		// The holder is computed only once; later calls keep the existing holder.
		if (constraintHolder != null)
			return;

		constraintHolder = new RecordConstraintHolder();
		List<RfVariable> records = getLocalMembers(RfVariable.class);
		// With no local variables the empty holder is still stored, so this method does not run
		// again.
		if (records == null) {
			return;
		}

		for (RfVariable record : records) {
			String name = record.getName();
			DataType dt = record.getDataType();
			List<IndexConstraint> constraints = new ArrayList<IndexConstraint>();

			if (dt != null) {

				boolean isScalar = false;
				IRfNamedElement anAssociatedType = record.getAssociatedType();

				if (anAssociatedType instanceof RfType) {
					RfType aType = (RfType) anAssociatedType;
					if (aType.hasScalarBaseType()) {
						isScalar = true;
					}
				}

				List<IndexConstraint> elementConstraints = dt.getElementConstraints();
				// A scalar-based element whose first element constraint is a literal range
				// operator gets no entry at all, because the continue skips addRecordConstraint.
				// An element with a null data type still gets an entry, with an empty constraint
				// list.
				if (isScalar && !elementConstraints.isEmpty()) {
					IndexConstraint indexConstraint = elementConstraints.get(0);
					IHidObject hidHolder = indexConstraint.getHidObject();
					if (hidHolder instanceof RfHidOperator) {
						RfHidOperator hidOperator = (RfHidOperator) hidHolder;
						if (hidOperator.isLiteralRange()) {
							continue;
						}
					}
				}

				constraints.addAll(elementConstraints);
			}

			((RecordConstraintHolder) constraintHolder).addRecordConstraint(name, new ConstraintHolder(constraints));
		}
	}

	@Override
	public int getBitSize()
	{
		// Sums the bit sizes of the elements, with -2 meaning unknown. For example, a CHARACTER
		// element (8) and an integer element (32) give 40, while one element whose type is not an
		// IRfTypeElement or whose size is -2 makes the whole record -2.
		List<RfVariable> elements = getRecordElements();
		if (elements == null)
			return -2;
		int size = 0;
		for (RfVariable el : elements) {
			IRfNamedElement adt = el.getAssociatedType();
			if (!(adt instanceof IRfTypeElement))
				return -2;
			IRfTypeElement aType = (IRfTypeElement) adt;
			int bitSize = aType.getBitSize();
			if (bitSize == -2) {
				return -2;
			}
			size += bitSize;
		}

		return size;
	}

	@Override
	public BitVectorContext getDataTypeBitVectorContext(IHidEvaluator hidEvaluator,
			boolean isRun, ElementPath path, ELManager elaborationManager)
	{
		List<RfVariable> elements = getRecordElements();
		if (elements == null)
			return null;
		int offsetInBits = 0;

		// Keyed by element name ignoring case, so two names that differ only in case share one
		// entry.
		Map<String, StructMemberContextInfo> contexts = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
		for (RfVariable el : elements) {
			BitVectorContext context = el.getDataTypeBitVectorContext(hidEvaluator,
					isRun, path, elaborationManager);
			// If any element has no context, the whole record has none.
			if (context == null)
				return null;
			int ctxSize = context.getWidth();
			contexts.put(el.getName(), new StructMemberContextInfo(offsetInBits, el.getName(),
					context));
			// Offsets accumulate in element order: widths 8 and 32 give offsets 0 and 8.
			offsetInBits += ctxSize;
		}

		return new UnpackedStructContext(null, this, contexts, this);

	}

	@Override
	public BitFieldKind getBitFieldKind()
	{
		return BitFieldKind.VHDL_RECORD;
	}

	@Override
	public String getBitFieldDiagramHeader()
	{
		return "Bit Fields of record";
	}

	@Override
	public int getBitFieldDiagramSize(ElementPath path)
	{
		if (!isRecord()) {
			return 0;
		}

		RfProject project = getRfProject();
		if (project == null)
			return 0;

		// Uses the parameter values stored for this path in the project's manager, or an empty
		// parameter set when there is no manager or no entry.
		ELParamValues paramValues = project.getELManager() != null ? project
				.getELManager().getMemory().getParamValues(path) : null;
		if (paramValues == null)
			paramValues = ELParamValues.createEmpty(true);

		// A separate manager with standard memory, no build phase and no expression controls or
		// debug zones is created for this evaluation alone.
		ELManager elManager = new ELManager(
				project.getMixedLangProjectParent(),
				IELMemory.ELMemoryType.STANDARD,
				ELBuildPhase.NONE,
				ELManagerConfiguration.forExpressions(false, EnumSet
						.noneOf(ElaborationExpressionControl.class), Collections.emptySet(), false),
				new ELConstantsManager(), EnumSet.noneOf(ElaborationDebugZone.class));

		BitVectorContext bvc = getDataTypeBitVectorContext(paramValues.createHidEvaluator(
				this, path, elManager), false, null, elManager);
		if (bvc == null)
			return 0;

		// The diagram size is the total width of the record context, or 0 when it cannot be
		// evaluated.
		return bvc.getWidth();
	}

	/**
	 * One diagram box, plus the children it may expand into. row is the nesting depth (-1 for the
	 * root), offset is the bit position from the start of the record, and members are the child
	 * contexts that collectCandidates walks.
	 */
	private static class BitfieldCandidate
	{
		Integer offset;
		Integer row;
		List<StructMemberContextInfo> members;
		String label;
		String prefix;
		int    size;
		String typeName;
		Color  color         = Color.GREEN;

		/**
		 * A leaf box covering size bits; members stays null and no code shown here expands it.
		 */
		public BitfieldCandidate(Integer row, Integer offset, Integer size, String label)
		{
			this.size = size;
			this.row = row;
			this.offset = offset;
			this.label = label;
		}

		/**
		 * A record member: it takes its label and width from the context info and its colour from
		 * the member's declared type.
		 */
		public BitfieldCandidate(StructMemberContextInfo structMemberContextInfo, Integer row,
				Integer offset, String prefix)
		{
			this.members = structMemberContextInfo.getChildren();
			this.size = structMemberContextInfo.context.getWidth();
			this.row = row;
			this.offset = offset;
			this.prefix = prefix;
			this.label = structMemberContextInfo.name;
			this.typeName = structMemberContextInfo.context.getScopeElement() instanceof IRfAssociatedType ? ((IRfAssociatedType) structMemberContextInfo.context
					.getScopeElement()).getAssociatedTypeName() : "";
			this.color = colorOf(structMemberContextInfo.context.getScopeElement());
		}

		/**
		 * An array element that holds a struct; the prefix argument becomes the label, the prefix
		 * field is left empty, and the colour is always blue.
		 */
		public BitfieldCandidate(DVTUnpackedStruct uus, Integer row, Integer offset, String prefix,
				String typename)
		{
			this.members = new ArrayList<>(uus.getSortedMembers());
			this.row = row;
			this.offset = offset;
			this.prefix = "";
			this.label = prefix;
			this.size = uus.width();
			this.typeName = typename;
			this.color = BitField.Color.BLUE;
		}

		/**
		 * An array element that holds an enum, coloured by the enum's named element.
		 */
		public BitfieldCandidate(VhdlEnum vhdlEnum, Integer row, Integer offset, String prefix,
				String typename)
		{
			this.members = vhdlEnum.getSortedMembers();
			this.row = row;
			this.offset = offset;
			this.prefix = "";
			this.label = prefix;
			this.size = vhdlEnum.width();
			this.typeName = typename;
			this.color = colorOf(vhdlEnum.getNamedElement());
		}

		/**
		 * Maps the variable's type to a colour: predefined green, record blue, enum orange, list
		 * type dark green, anything else green.
		 */
		Color colorOf(IRfNamedElement named)
		{
			if (!(named instanceof RfVariable)) {
				return Color.GREEN;
			}

			RfVariable variable = (RfVariable) named;
			RfType rfType = (RfType) variable.transientType;

			if (rfType.isPredefined()) {
				return Color.GREEN;
			} else if (rfType.isRecord()) {
				return Color.BLUE;
			} else if (rfType.isEnumType()) {
				return Color.ORANGE;
			} else if (rfType instanceof RfListType) {
				return Color.DARK_GREEN;
			}

			return Color.GREEN;
		}

		@Override
		public int hashCode()
		{
			return Objects.hash(row, offset, members, label, prefix, size, typeName);
		}

		@Override
		public boolean equals(Object obj)
		{
			// Candidates count as equal when they share row and offset, whatever their labels or
			// sizes.
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			if (getClass() != obj.getClass())
				return false;
			BitfieldCandidate other = (BitfieldCandidate) obj;
			if (Objects.equals(row, other.row) && Objects.equals(offset, other.offset))
				return true;
			return false;
		}

	}

	/**
	 * Recursively expands a candidate's members one row below it, at offsets relative to the
	 * record start. From the root (row -1, offset 0), an element at index 8 lands on row 0 at
	 * offset 8; a member at index 4 inside that element lands on row 1 at offset 12.
	 */
	private Set<BitfieldCandidate> collectCandidates(BitfieldCandidate cand)
	{
		// A candidate with no members ends the recursion.
		if (cand == null || cand.members.isEmpty()) {
			return Collections.emptySet();
		}

		Set<BitfieldCandidate> candidates = new LinkedHashSet<>();

		final int row = cand.row + 1;
		final int offset = cand.offset;

		for (StructMemberContextInfo smci : cand.members) {
			RfVariable variable = (RfVariable) smci.context.getScopeElement();
			RfType rfType = (RfType) variable.transientType;

			BitfieldCandidate member = new BitfieldCandidate(smci, row, smci.index + offset,
					cand.label);
			candidates.add(member);

			// Values that are not range-selectable, predefined types and non-array types all
			// expand by recursing on the member itself.
			if (!(smci.context.getNumber() instanceof IDVTRangeSelectable)) {
				candidates.addAll(collectCandidates(member));
			} else if (rfType.isPredefined()) {
				candidates.addAll(collectCandidates(member));
			} else if (!rfType.isArray()) {
				candidates.addAll(collectCandidates(member));
			} else {
				final int length = ((IDVTRangeSelectable) smci.context.getNumber()).getRangeLength();
				final int step = ((IDVTRangeSelectable) smci.context.getNumber()).getElementWidth((IHidEvaluator) null, (IHidEvaluationGuardian) null);

				// For a bit array (element width 1), a single box spanning the whole array goes on
				// the next row instead of one box per bit; an 8-bit array at index 0 yields one
				// 8-bit box at offset 0.
				if (step == 1) {
					candidates.add(new BitfieldCandidate(row + 1, (smci.index + offset),
							smci.context.getWidth(), member.label));
					continue;
				}

				for (int i = 0; i < length; i++) {

					// Element i starts step*i bits after the array's start; with step 5 and i 2 it
					// starts 10 bits in, labelled "name[2]".
					final int stride = step * i;
					DVTNumber dvtNumber;

					// The element value is fetched without an index, so every position uses the
					// same element shape; elements that are neither structs nor enums add no box.
					dvtNumber = ((IDVTRangeSelectable) smci.context.getNumber()).getElementValue();

					if (dvtNumber instanceof DVTUnpackedStruct) {
						BitfieldCandidate stru = new BitfieldCandidate(
								(DVTUnpackedStruct) dvtNumber, row + 1, smci.index + stride
										+ offset, new StringBuilder(String.valueOf(smci.name)).append("[")
										.append(i).append("]").toString(), rfType.getAssociatedType().getName());
						candidates.add(stru);
						candidates.addAll(collectCandidates(stru));
					} else if (dvtNumber instanceof VhdlEnum) {
						BitfieldCandidate enu = new BitfieldCandidate((VhdlEnum) dvtNumber, row + 1,
								smci.index + stride + offset, new StringBuilder(String.valueOf(smci.name)).append(
										"[").append(i).append("]").toString(), rfType.getAssociatedType().getName());
						candidates.add(enu);
						candidates.addAll(collectCandidates(enu));
					}
				}
			}

		}

		return candidates;
	}

	@Override
	public Map<Integer, List<BitField>> getBitFields(ElementPath path, int width)
	{
		// Row number maps to that row's boxes, in the order the rows were filled.
		Map<Integer, List<BitField>> bitfields = new LinkedHashMap<>();

		if (!isRecord()) {
			return bitfields;
		}

		// Candidates are ordered by row, then by offset within the row.
		PriorityQueue<BitfieldCandidate> candidates = new PriorityQueue<>(
				(BitfieldCandidate a, BitfieldCandidate b) -> a.row.equals(b.row) ? a.offset
						.compareTo(b.offset) : a.row.compareTo(b.row));

		RfProject project = getRfProject();
		if (project == null)
			return bitfields;

		ELParamValues paramValues = project.getELManager() != null ? project
				.getELManager().getMemory().getParamValues(path) : null;
		if (paramValues == null)
			paramValues = ELParamValues.createEmpty(true);

		ELManager elManager = new ELManager(
				project.getMixedLangProjectParent(),
				IELMemory.ELMemoryType.STANDARD,
				ELBuildPhase.NONE,
				ELManagerConfiguration.forExpressions(false, EnumSet
						.noneOf(ElaborationExpressionControl.class), Collections.emptySet(), false),
				new ELConstantsManager(), EnumSet.noneOf(ElaborationDebugZone.class));

		BitVectorContext bvc = getDataTypeBitVectorContext(paramValues.createHidEvaluator(
				null, null, elManager), false, null, elManager);
		if (bvc == null)
			return bitfields;

		final DVTNumber dvtNumber = bvc.getNumber();

		// Only a struct value can be laid out. The root candidate sits at row -1, so the top-level
		// elements fall on row 0.
		if (!(dvtNumber instanceof DVTUnpackedStruct))
			return bitfields;

		// Start with a root node representing the record itself.
		candidates.addAll(collectCandidates(new BitfieldCandidate((DVTUnpackedStruct) dvtNumber, -1, 0, "", "")));

		// widthTrack is the next free bit on the row being filled, and rowTrack is that row's
		// number.
		int widthTrack = 0;
		int rowTrack = 0;
		List<BitField> currentList = new LinkedList<>();

		// Every row is padded out to the full record width.
		final int totalWidth = ((DVTUnpackedStruct) dvtNumber).width();

		while (!candidates.isEmpty()) {
			BitfieldCandidate candidate = candidates.poll();

			// Reaching a new row closes the current one: with totalWidth 40 and widthTrack 12, a
			// 28-bit padding starts at bit 12. The padding takes the incoming candidate's type
			// name, and rowTrack advances by one.
			if (candidate.row != rowTrack) {
				// no candidate on the current row, fill it with padding
				final int padding = totalWidth - widthTrack;
				currentList.add(BitField.BitfieldBuilder.newBuilder(padding, BitField.Color.PADDING)
						.setName("").setPosition(widthTrack).setType(candidate.typeName).build());
				bitfields.put(rowTrack++, currentList);

				currentList = new LinkedList<>();
				widthTrack = 0;
			}

			// A gap before the candidate becomes padding: with widthTrack 8 and offset 12, a 4-bit
			// padding is placed at bit 8.
			if (candidate.offset != widthTrack) {
				// the row has a gap, fill it with padding
				currentList.add(BitField.BitfieldBuilder
						.newBuilder(candidate.offset - widthTrack, BitField.Color.PADDING)
						.setName("").setPosition(widthTrack).setType(candidate.typeName).build());
				widthTrack += candidate.offset - widthTrack;
			}

			currentList.add(BitField.BitfieldBuilder.newBuilder(candidate.size, candidate.color)
					.setName(candidate.label).setParent(candidate.prefix).setPosition(widthTrack).
					setType(candidate.typeName).build());
			widthTrack += candidate.size;

			// If the next candidate continues this row, keep filling it;
			// otherwise pad the rest of the row.
			if (widthTrack < totalWidth) {
				// If the next queued candidate is on this row, filling continues. Otherwise,
				// including when the queue is empty, the rest of the row is padded.
				BitfieldCandidate firstInRow = candidates.peek();
				if ((firstInRow == null || firstInRow.row == rowTrack) && !candidates.isEmpty()) {
					continue;
				}
				currentList.add(BitField.BitfieldBuilder
						.newBuilder(totalWidth - widthTrack, BitField.Color.PADDING)
						.setName("").setPosition(widthTrack).setType(candidate.typeName).build());
			}

			// A row that is full or has just been padded is stored, and tracking restarts at bit 0
			// of the next row.
			bitfields.put(rowTrack++, currentList);
			currentList = new LinkedList<>();
			widthTrack = 0;

		}

		return bitfields;
	}
}

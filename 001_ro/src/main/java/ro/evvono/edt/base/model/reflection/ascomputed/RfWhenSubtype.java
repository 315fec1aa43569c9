/*
 * Presents one when-subtype layer as an RfStruct. The constructor names it after the layer's
 * determinant, and member lookups, package, supertype, unit check and cloning all go to the struct
 * the layer holds. Only naming differs: get_name puts an enum'element pair for each qualifier of
 * the layer before the struct name, and get_determinant_fields collects the qualifiers' fields.
 * The layer is kept by reference, so changes to it show through every call.
 */
package ro.evvono.edt.base.model.reflection.ascomputed;

import java.util.List;

import ro.evvono.edt.base.model.reflection.Determinant;
import ro.evvono.edt.base.model.reflection.FullName;
import ro.evvono.edt.base.model.reflection.RfEnum;
import ro.evvono.edt.base.model.reflection.RfEvent;
import ro.evvono.edt.base.model.reflection.RfField;
import ro.evvono.edt.base.model.reflection.RfMethod;
import ro.evvono.edt.base.model.reflection.RfProject;
import ro.evvono.edt.base.model.reflection.RfStruct;
import ro.evvono.edt.base.model.reflection.RfStructLayer;
import ro.evvono.edt.base.model.reflection.RfStructMember;
import ro.evvono.edt.base.model.reflection.ascomputed.base.EList;
import ro.evvono.edt.base.model.reflection.ascomputed.base.IRfType;
import ro.evvono.edt.base.model.reflection.ascomputed.base.__etools_string;
import ro.evvono.edt.base.model.reflection.semantic.RfStructQualifier;

/**
 * This class is a type-wise representation of a when_subtype struct layer returned by the reflection operations
 *
 * @see RfStructLayer
 */
public class RfWhenSubtype extends RfStruct {

	private RfStructLayer layer;

	public RfWhenSubtype(RfProject project, RfStructLayer layer) {
		// The layer must be non-null and have a determinant, because the determinant's string form
		// becomes the name given to the superclass.
		super(project, layer.getDeterminant().toString(), false);
		this.layer = layer;
	}

	@Override
	public String toString() {
		final __etools_string nm = this.get_name();
		return nm == null ? super.toString() : nm.toString();
	}

	@Override
	public Determinant getDeterminant() {
		return layer.getDeterminant();
	}

	@Override
	public List<RfStructMember> getFields() {
		return layer.getStruct().getFields();
	}

	@Override
	public RfField getField(FullName memberName) {
		return layer.getStruct().getField(memberName);
	}

	@Override
	public List<RfStructMember> getMethods() {
		return layer.getStruct().getMethods();
	}

	@Override
	public RfMethod getMethod(FullName memberName) {
		return layer.getStruct().getMethod(memberName);
	}

	@Override
	public List<RfStructMember> getEvents() {
		return layer.getStruct().getEvents();
	}

	@Override
	public RfEvent getEvent(FullName memberName) {
		return layer.getStruct().getEvent(memberName);
	}

	@Override
	public __etools_string get_name() {
		// A qualifier with both an enum and an element adds "enum'element " before the struct
		// name; enum color with element RED over struct packet gives "color'RED packet". A
		// qualifier missing either part is skipped, and with no qualifiers the name is just the
		// struct name.
		final StringBuilder sb = new StringBuilder();
		List<RfStructQualifier> qualifiers = layer.getStructQualifiers();
		if (qualifiers != null && !qualifiers.isEmpty()) {
			for (RfStructQualifier qualifier : qualifiers) {
				RfField element = qualifier.getElement();
				RfEnum _enum     = qualifier.getEnum();
				if (element != null && _enum != null) {
					sb.append(_enum.getName())
							.append("'")
							.append(element.getName())
							.append(" ");
				}
			}
		}
		sb.append(layer.getStruct().getName());

		return new __etools_string(sb.toString());
	}

	public __etools_string get_short_name() {
		return get_name();
	}

	@Override
	public IRfType get_package() {
		return layer.getStruct().get_package();
	}

	/**
	 * Both clones are made by the layer's struct, so the result comes from that struct rather than
	 * from this wrapper.
	 */
	@Override
	public Object clone_deep() throws Exception {
		return layer.getStruct().clone_deep();
	}

	@Override
	public Object clone_copy() throws Exception {
		return layer.getStruct().clone_copy();
	}

	@Override
	public boolean is_unit() {
		return layer.getStruct().is_unit();
	}

	@Override
	public RfStruct get_supertype() {
		return layer.getStruct().get_supertype();
	}

	public EList<RfField> get_determinant_fields() {
		final EList<RfField> list = new EList<>();
		final List<RfStructQualifier> qualifiers = layer.getStructQualifiers();
		if (qualifiers == null || qualifiers.isEmpty()) {
			return list;
		}

		for (RfStructQualifier qualifier : qualifiers) {
			RfField rfField = qualifier.getElement();
			if (rfField != null) {
				// add0 inserts at the front, so the fields come out in reverse qualifier order:
				// qualifiers A then B give [B, A].
				list.add0(rfField);
			}
		}

		return list;
	}
}

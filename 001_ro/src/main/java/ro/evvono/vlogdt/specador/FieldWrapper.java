/*
 * Describes a field for documentation templates: the text of its type, its net type, and hyperlink
 * data for its type alias and array dimensions. getType chooses among a list type, whose element
 * data type is used with "wire " put before a bare "logic"; a type alias or non-predefined class,
 * which gives the first word of the type name; and any other type, which gives "". The packed and
 * unpacked dimension getters both go through buildDimensionLinks, which turns each dimension's
 * range object into one flat row of alternating display text and link id. Link ids come from
 * SpecadorVlogLinkResolver and are empty for predefined, encrypted or unresolved elements.
 */
package ro.evvono.vlogdt.specador;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.semantic.extension.Hid;
import ro.evvono.dvt.model.reflection.semantic.extension.HidFlatteningOption;
import ro.evvono.dvt.model.reflection.semantic.extension.HidUtils;
import ro.evvono.dvt.model.reflection.semantic.extension.IHid;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.utils.DVTStringBuilder;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.dvt.wizards.specador.SpecadorModel;
import ro.evvono.vlogdt.model.reflection.DataType;
import ro.evvono.vlogdt.model.reflection.IndexType;
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfListType;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.RfTypeAlias;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidOperator;

public class FieldWrapper extends Wrapper {

	RfField field;
	public FieldWrapper(SpecadorModel model, RfField wrapped)
	{
		super(model ,wrapped);
		field = wrapped;
	}
		
	public String getType() {
		if( isListType())
		{
			// The list's element data type supplies the text; for example "logic" becomes "wire
			// logic", while any other type string is returned unchanged.
			DVTStringBuilder dvstr = new DVTStringBuilder (((RfListType)field.getAssociatedType()).getDataType().getType());
			if( dvstr.toString().equals("logic"))
				dvstr.prepend("wire ");
			return dvstr.toString();
		}

		if( isTypeAlias() || isClass()) {
			// Only the first space-separated piece of the type name is kept, so a name "my_t foo"
			// yields "my_t".
			return DVTStringUtil.splitLiteral(" ", getTypeName())[0];
		}
		return "";
	}
	
	public String getTypeName() {
		return field.getAssociatedTypeName(true);
	}

	public boolean isListType() {
		if( field.getAssociatedType() instanceof RfListType )
			return true;
		else
			return false;
	}

	/**
	 * Returns true for arrays where dimensions are declared after variable name (fixed/dynamic/assoc type arrays)
	 */
	public boolean isUnpackedArrayType() {
		if (!isListType()) {
			return false;
		}
		DataType unpackedDimension = ((RfListType) field.getAssociatedType()).getDataType();
		if (unpackedDimension == null) {
			return false;
		}

		// A non-null unpacked dimension list counts as unpacked even when it is empty.
		List<IndexType> dim = unpackedDimension.getUnpackedDimension();
		if (dim == null) {
			return false;
		}
		return true;
	}

	public boolean isTypeAlias() {
		if( field.getAssociatedType() instanceof RfTypeAlias )
			return true;
		else
			return false;
	}

	public boolean isTypeParameter() {
		return field.isTypeParameter();
	}

	public boolean isClass() {
		if (field.getAssociatedType() instanceof RfClass && !field.getAssociatedType().isPredefined()) {
			return true;
		} else {
			return false;
		}
	}
	
	public boolean hasHyperlinks(){
		// True exactly when the type is a list type, a type alias or a non-predefined class, the
		// same three cases in which getType can return text.
		if (!isListType() && !isTypeAlias() && !isClass()) {
			return false;
		}
		
		return true;
	}

	public String getNetType() {
		// The declared net type on the data type is preferred, then the implicit one, then "".
		if (field.getDataType()!=null && field.getDataType().getNetType()!=null){
			return field.getDataType().getNetType();
		}
		else if (field.implicitSpecificNetType()!= null){
			return field.implicitSpecificNetType();
		}
		else 
			return "";
	}
	
	/**
	 * @return - a link to the type alias the field's type refers to, or an empty string
	 */
	public String getSimpleTypeLink() {
		RfTypeAlias td = null;
		// A list type is looked through one level to its associated type; any result other than a
		// type alias gives "".
		IRfNamedElement t = field.getAssociatedType(1);
		if (t instanceof RfTypeAlias) {
			td = (RfTypeAlias) t;
		} else if (t instanceof RfListType) {
			RfListType rfl = (RfListType) t;
			IRfNamedElement t2 = rfl.getAssociatedType();
			if (t2 instanceof RfTypeAlias) {
				td = (RfTypeAlias) t2;
			}
		}

		if (td == null) {
			return "";
		}
		return SpecadorVlogLinkResolver.getInstance().getLinkToRef(td);
	}

	/**
	 * @return - information about a field unpack type with urls
	 * List<String> 0 -> part of the type;
	 * List<String> 1 -> id of the part of the type
	 */
	public List<List<String>> getUnpackedTypeWithUrls(){
		List<List<String>> ret = new ArrayList<>();
		
		IRfNamedElement t = field.getAssociatedType();
		if (!(t instanceof RfListType)) {
			return ret;
		}
		RfListType rlt = (RfListType) t;
		DataType d = rlt.getDataType();
		if (d == null) {
			return ret;
		}

		List<IndexType> dim = d.getUnpackedDimension();
		if (dim == null) {
			return ret;
		}
		
		// Each dimension that has a range object adds one inner list, in declaration order.
		ret.addAll(buildDimensionLinks(dim));
		
		return ret;
	}

	/**
	 * @return - information about a field pack type with urls
	 * List<String> 0 -> part of the type;
	 * List<String> 1 -> id of the part of the type
	 */
	public List<List<String>> getPackedTypeWithUrls(){
		List<List<String>> ret = new ArrayList<>();
		
		IRfNamedElement t = field.getAssociatedType();
		if (!(t instanceof RfListType)) {
			return ret;
		}
		RfListType rlt = (RfListType) t;
		DataType d = rlt.getDataType();
		if (d == null) {
			return ret;
		}

		List<IndexType> dim = d.getPackedDimension();
		if (dim == null) {
			return ret;
		}
		
		ret.addAll(buildDimensionLinks(dim));
		
		return ret;
	}

	/**
	 * Dimensions without a range object are skipped, so the result can have fewer rows than there
	 * are dimensions.
	 */
	private List<List<String>> buildDimensionLinks(final List<IndexType> indexTypes) {
		List<List<String>> ret = new LinkedList<>();
	
		for (IndexType idxType : indexTypes) {
			IHidObject hidObject = idxType.getRangeObject();
			if (hidObject == null) {
				continue;
			}
	
			List<String> row = new ArrayList<String>();
			// Each row alternates text and id: an operator range becomes several such pairs, while
			// a plain RfHid named N becomes the single pair N and its link id.
			if (hidObject instanceof RfHidOperator) {
				row.addAll(buildOperatorLinks((RfHidOperator)hidObject));
			} else if (hidObject instanceof RfHid) {
				row.add(formatSpecialCharacters(((RfHid)hidObject).getName()));
				row.add(getHidLinkId((Hid)hidObject));
			} else {
				// Any other range object is shown by its string form with an empty id, which keeps
				// the row in text/id pairs.
				row.add(formatSpecialCharacters(hidObject.toString()));
				row.add("");
			}
			ret.add(row);
		}
	
		return ret;
	}

	private List<String> buildOperatorLinks(final RfHidOperator hidOperator) {
		List<String> ret = new ArrayList<String>();

		// Implicit hids are excluded, so only names written in the range can be matched against
		// the tokens below.
		Set<IHid> s = HidUtils.flattenToHids(hidOperator, HidFlatteningOption.IMPLICITS_EXCLUDED);

		String ptString = hidOperator.toString();
		// Brackets are stripped and the text is split on single spaces; a string "[W - 1]" would
		// give the tokens "W", "-" and "1", and only "W" could get a link id.
		ptString = ptString.replace("[", "");
		ptString = ptString.replace("]", "");

		String[] pack = DVTStringUtil.splitLiteral (" ", ptString );
		for (int i = 0; i < pack.length ; i++) {
			String valString = pack[i];
			String evaproString = "";

			// The first hid whose name equals the token wins, and the Set's iteration order
			// decides which one that is; a token that matches nothing keeps an empty id.
			for (IHid hid : s) {
				if (!(hid instanceof Hid)) {
					continue;
				}
				Hid hhid = (Hid)hid;

				if (valString.equals(hhid.getName())) {
					evaproString = getHidLinkId(hhid);
					break;
				}
			}

			// Two entries are always added per token, so the display text and id stay paired by
			// position.
			ret.add(formatSpecialCharacters(valString));
			ret.add(evaproString);
		}

		return ret;
	}

	private String getHidLinkId(final Hid hid) {
		// Only RfHid objects carry an element to link, so any other Hid gets an empty id.
		if (!(hid instanceof RfHid)) {
			return "";
		}
		RfHid rhid = (RfHid)hid;

		IRfNamedElement elt = rhid.getElement();
		if (!(elt instanceof RfNamedElement)) {
			return "";
		}
		RfNamedElement rnamedElt = (RfNamedElement)elt;
		// Predefined and encrypted elements are never linked, even when the resolver could give
		// them an id.
		if (rnamedElt.isPredefined() || rnamedElt.isInsideEncrypted()) {
			return "";
		}

		String val2 = SpecadorVlogLinkResolver.getInstance().getID(elt);
		// A null id from the resolver is turned into "" so templates always receive a string.
		if (val2 == null) {
			return "";
		} else {
			return val2;
		}
	}

	
	
	}

/*
 * Presents one layer of a struct, such as an extension or a when subtype, to the documentation
 * templates, taking its name, qualifiers, comment and ID from that layer rather than from the
 * struct as a whole.
 */
package ro.evvono.edt.specador;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import ro.evvono.dvt.utils.parser.CommentBlock;
import ro.evvono.dvt.wizards.specador.SpecadorModel;
import ro.evvono.edt.base.model.reflection.Determinant;
import ro.evvono.edt.base.model.reflection.RfEnum;
import ro.evvono.edt.base.model.reflection.RfStruct;
import ro.evvono.edt.base.model.reflection.RfStructLayer;
import ro.evvono.edt.base.model.reflection.semantic.RfStructQualifier;

public class SubtypeWrapper extends Wrapper {

	/**
	 * The layer described; its named element is what the superclass wraps.
	 */
	private RfStructLayer layer;

	public SubtypeWrapper(SpecadorModel model, RfStructLayer layer) {
		super(model, layer.getNamedElement());
		this.layer = layer;
	}

	@Override
	public String getName() {
		// The determinant text with every occurrence of the struct name removed, e.g. 'RED packet'
		// for struct 'packet' gives 'RED'; no determinant gives an empty name.
		Determinant determinant = layer.getDeterminant();
		return (determinant != null) ? determinant.toString().replace(layer.getStruct().getName(), "").trim() : "";
	}

	public Map<String, String> getQualifiers() {
		// Keys keep the layer's qualifier order; a qualifier without an enum maps its name to an
		// empty string, otherwise the key is the enum and value names joined by a quote, and the
		// value links to the enum's type. A repeated key keeps the later value.
		Map<String, String> qFields = new LinkedHashMap<>();

		List<RfStructQualifier> structQualifiers = layer.getStructQualifiers();
		if (structQualifiers == null) {
			return qFields;
		}

		for (RfStructQualifier qualifier : structQualifiers) {
			RfEnum kind = qualifier.getEnum();
			if (kind == null) {
				qFields.put(qualifier.getName(), "");
				continue;
			}

			StringBuilder qualifierName = new StringBuilder(kind.getName());
			qualifierName.append("'").append(qualifier.getElement().getName());
			String qualifierTags = getRefLink(kind.getAssociatedType());
			qFields.put(formatSpecialCharacters(qualifierName.toString()), qualifierTags);
		}
		return qFields;
	}

	public UnitWrapper getStruct() {
		return new UnitWrapper(getModel(), layer.getStruct());
	}

	/**
	 * Check whether the struct has a doc page, according to model info.
	 */
	public boolean structHasLink() {
		// Only the package selection and the predefined flag are checked here, not the other
		// export options used for links.
		RfStruct struct = layer.getStruct();
		if (getModel().getEdtPackages().contains(struct.getPackageName()) && !struct.isPredefined()) {
			return true;
		}
		return false;
	}

	@Override
	public String getID() {
		// Spaces become hyphens and the base ID follows, so name 'RED big' gives 'RED-big-' plus
		// the base ID.
		return getName().replace(" ", "-") + "-" + super.getID();
	}

	@Override
	public CommentBlock getCommentBlock() {
		// Uses the comment attached to this layer, not the struct's declaration comment.
		return layer.getLayerCommentBlock();
	}

}

/*
 * Presents a reflected covergroup to the linter API and exposes its cover points and cover crosses
 * as wrapped, filtered sets built through the factory's cover point and cover cross factories.
 */
package ro.evvono.vlogdt.linter.api.impl.model;

import java.util.Set;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.vlogdt.linter.api.impl.factory.APIFactory;
import ro.evvono.vlogdt.linter.api.impl.factory.IElementValidator;
import ro.evvono.vlogdt.linter.api.model.ICoverCross;
import ro.evvono.vlogdt.linter.api.model.ICoverGroup;
import ro.evvono.vlogdt.linter.api.model.ICoverPoint;
import ro.evvono.vlogdt.model.reflection.RfCovercross;
import ro.evvono.vlogdt.model.reflection.RfCovergroup;
import ro.evvono.vlogdt.model.reflection.RfCoverpoint;

/**
 * The Class CoverGroup.
 */
public class CoverGroup extends NamedElementWrapper<RfCovergroup> implements ICoverGroup {

	/** The Constant crossValidator. */
	final static IElementValidator crossValidator = new IElementValidator() {
		// Shared stateless validator that accepts an object only when it is a reflected cover
		// cross.
		@Override
		public boolean accept(final Object element) {
			return element instanceof RfCovercross;
		}
	};

	/**
	 * Instantiates a new cover group.
	 *
	 * @param factory
	 *            the factory
	 * @param element
	 *            the element
	 */
	public CoverGroup(final APIFactory factory, final RfCovergroup element) {
		super(factory, element);
	}

	/**
	 * Gets the cover points.
	 *
	 * @return the cover points
	 */
	@Override
	public Set<ICoverPoint> getCoverPoints() {
		// Cover points come from the group's local members of the cover point type and are passed
		// through userDefinedFilter only.
		return this.getFactory().getCoverPointFactory().createAllValid(
				this.getElement().getLocalMembers(RfCoverpoint.class),
				new IElementValidator[] { userDefinedFilter });
	}

	/**
	 * Gets the cover crosses.
	 *
	 * @return the cover crosses
	 */
	@Override
	public Set<ICoverCross> getCoverCrosses() {
		// Crosses are picked out of the group's fields, which may hold other kinds of field, so
		// crossValidator is handed to createAllValid alongside userDefinedFilter.
		return this.getFactory().getCoverCrossFactory().createAllValid(this.getElement()
				.getFieldsWithPrefix("", 2, 1, IRfNamedElement.AccessModifier.SHOW_PRIVATE),
				new IElementValidator[] { crossValidator, userDefinedFilter });
	}

	@Override
	public String toString() {
		StringBuilder buff = new StringBuilder("cover group").append(": ").append(this.getName());
		return buff.toString();
	}

}

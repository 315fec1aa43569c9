/*
 * Walks the instance members of structs recursively to build and query the instance hierarchy.
 * collectStructTypes gathers the determinants of all struct types reachable through instance
 * members, and getRecursiveInstances adds a child wrapper per instance member under a given
 * wrapper and recurses into each member's type. Both skip non-instance fields, non-struct member
 * types and port or TLM port fields, and both keep a set of determinants so that recursion ends on
 * cycles.
 */
package ro.evvono.edt.base.model.reflection.views;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ro.evvono.dvt.optimized.collections.ListContainer;
import ro.evvono.dvt.ui.views.IDVTElementWrapper;
import ro.evvono.dvt.ui.views.UpdateJob;
import ro.evvono.dvt.ui.views.ViewsUtils;
import ro.evvono.edt.base.core.IEPluginConfig;
import ro.evvono.edt.base.model.reflection.Determinant;
import ro.evvono.edt.base.model.reflection.RfDefElement;
import ro.evvono.edt.base.model.reflection.RfDummyElement;
import ro.evvono.edt.base.model.reflection.RfField;
import ro.evvono.edt.base.model.reflection.RfSpecman;
import ro.evvono.edt.base.model.reflection.RfStruct;
import ro.evvono.edt.base.model.reflection.RfStructLayer;
import ro.evvono.edt.base.model.reflection.RfStructMember;
import ro.evvono.edt.base.model.reflection.RfType;
import ro.evvono.edt.base.model.reflection.predefined.RfPredefinedStruct;

/**
 * Utilities for the Verification Hierarchy View and its components.
 */
public class VHViewUtil {

	/**
	 * VHLabelProvider.getImage compares dummy names with this same text to give the cutoff node
	 * its loop icon.
	 */
	public static final String MAX_RANDOM_DEPTH_TEXT = "[...max_random_depth]";

	/**
	 * Collect the determinants of the struct types instantiated, directly or recursively, by a struct.
	 *
	 * @param startingStruct
	 * @param startingDeterminant
	 * @param declaringTypes
	 *            will collect the elements' struct types, identified by their determinants
	 */
	protected static void collectStructTypes( RfStruct startingStruct, Determinant startingDeterminant,
	        Set<Determinant> declaringTypes ) {

		// The set doubles as the visited set: a determinant is expanded only if absent, so each is
		// expanded at most once and type cycles terminate.
		declaringTypes.add( startingDeterminant );
		Map fields = startingStruct.getRawFields();

		if ( fields == null ) {
			return;
		}

		for ( Iterator iterator = fields.values().iterator();
				iterator.hasNext();
		) {
			ListContainer members = (ListContainer) iterator.next();
			for ( Iterator iterator2 = members.iterator();
					iterator2.hasNext();
			) {
				RfStructMember member = (RfStructMember) iterator2.next();

				// Fields that are not instances are skipped.
				if ( member instanceof RfField && ! ( (RfField) member ).isInstance() ) {
					continue;
				}

				RfType memberType = member.getAssociatedBaseType();
				if ( ! ( memberType instanceof RfStruct ) ) {
					continue;
				}

				if ( member instanceof RfField ) {
					String baseTypeName = memberType.getName();
					if ( RfPredefinedStruct.PORT_STRUCT_NAMES.contains( baseTypeName )
					        || RfSpecman.isTLMPort( baseTypeName ) ) {
						continue;
					}
				}

				// Only members whose declaring determinant the starting determinant contains are
				// followed.
				if ( !startingDeterminant.contains( member.getFullName().getDeterminant(), true ) ) {
					continue;
				}

				Determinant nextDeterminant = member.getAssociatedTypeDeterminant();
				if ( !declaringTypes.contains( nextDeterminant ) ) {
					collectStructTypes( (RfStruct) memberType, nextDeterminant, declaringTypes );
				}
			}
		}

	}

	/**
	 * Adds as children of the wrapper the possible instances of a struct & its extensions
	 */
	public static void getRecursiveInstances( IEPluginConfig config, AbstractRfTreeElementWrapper wrapper, RfStruct rfStruct,
	        Determinant rfStructDeterminant, Set<Determinant> history, boolean sort, boolean showPackage, UpdateJob job ) {

		// Here history acts as a path stack: added on entry and removed after the children are
		// built, so one type may recur on separate branches but not twice along one path.
		history.add( rfStructDeterminant );

		// The walk stops as soon as the job is cancelled, checked here and again for
		// each member below.
		if ( ViewsUtils.isCanceled( job ) ) {
			return;
		}

		Iterator rawIterator = rfStruct.getRawFieldsIterator( true );

		if ( rawIterator != null ) {
			for ( ; rawIterator.hasNext();
			) {
				RfStructMember member = (RfStructMember) rawIterator.next();

				if ( member == null ) {
					continue;
				}

				if ( ViewsUtils.isCanceled( job ) ) {
					return;
				}

				if ( member instanceof RfField && ! ( (RfField) member ).isInstance() ) {
					continue;
				}

				RfType memberType = member.getAssociatedBaseType();
				if ( ! ( memberType instanceof RfStruct ) ) {
					continue;
				}

				if ( member instanceof RfField ) {
					String baseTypeName = memberType.getName();
					if ( RfPredefinedStruct.PORT_STRUCT_NAMES.contains( baseTypeName )
					        || RfSpecman.isTLMPort( baseTypeName ) ) {
						continue;
					}
				}

				// The struct's layers keyed by determinant, used below to tell whether the member
				// was declared in one of its other layers.
				Map<Determinant, RfStructLayer> layersMap = new HashMap<Determinant, RfStructLayer>();
				for ( RfDefElement layer : rfStruct.getLayers() ) {
					layersMap.put( ( (RfStructLayer) layer ).getDeterminant(), (RfStructLayer) layer );
				}

				RfType baseType = member.getAssociatedBaseType();
				if ( baseType instanceof RfStruct ) {

					AbstractRfTreeElementWrapper childWrapper = config.createRfTreeElementWrapper( member );

					Determinant fmDeterminant = member.getFullName().getDeterminant();
					// A member from another layer of this struct is added only if the current
					// determinant contains that layer's, and is tagged with it as WHEN_SUBTYPE;
					// other members are added if contained or if the struct is like the member's
					// parent struct, and the rest are skipped without recursion.
					if ( layersMap.containsKey( fmDeterminant ) && !fmDeterminant.equals( rfStructDeterminant ) ) {
						if ( rfStructDeterminant.contains( fmDeterminant, true ) ) {
							childWrapper.setAdditionalInfo( IDVTElementWrapper.Attribute.WHEN_SUBTYPE, fmDeterminant.toString() );
							wrapper.addChild( childWrapper );
						}
					} else if ( rfStructDeterminant.contains( fmDeterminant, true )
					        || rfStruct.isLike( member.getParentStruct().getName() ) ) {
						wrapper.addChild( childWrapper );
					} else {
						continue;
					}

					if ( showPackage ) {
						childWrapper.setAdditionalInfo( IDVTElementWrapper.Attribute.PREPEND_TEXT, "package" );
					}

					Determinant memberDeterminant = member.getAssociatedTypeDeterminant();
					// A member type already on the current path gets a cutoff child instead of
					// expansion: with A holding a field of type B and B a field of type A, the
					// tree is A, b, a, then the max-depth node.
					if ( history.contains( memberDeterminant ) ) {
						AbstractRfTreeElementWrapper dummyWrapper = config.createRfTreeElementWrapper( new RfDummyElement( null,
						        MAX_RANDOM_DEPTH_TEXT ) );
						childWrapper.addChild( dummyWrapper );
						continue;
					}

					getRecursiveInstances( config, childWrapper, (RfStruct) baseType, memberDeterminant, history, sort,
					        showPackage, job );
				}
			}
		}
		// Each recursive call sorts its own children, so sorting applies at every level.
		if ( sort ) {
			List children = wrapper.getChildren();
			if ( children != null ) {
				Collections.sort( children, wrapperOrder );
			}
		}
		history.remove( rfStructDeterminant );
	}


	/**
	 * Orders fields before other wrappers and fields by name; two non-field wrappers compare
	 * equal, so the stable sort keeps their insertion order.
	 */
	private static final Comparator<AbstractRfTreeElementWrapper> wrapperOrder = new Comparator() {
		public int compareWrappers( AbstractRfTreeElementWrapper a, AbstractRfTreeElementWrapper b ) {
			Object f1 = a.getRfElement();
			Object f2 = b.getRfElement();

			boolean a_is_field = f1 instanceof RfField;
			boolean b_is_field = f2 instanceof RfField;

			if ( a_is_field && b_is_field ) {
				return ( (RfField) f1 ).getName().compareTo( ( (RfField) f2 ).getName() );
			}

			if ( a_is_field ) {
				return -1;
			}

			if ( b_is_field ) {
				return 1;
			}

			return 0;
		}

		@Override
		public int compare( Object left, Object right ) {
			return compareWrappers( (AbstractRfTreeElementWrapper) left, (AbstractRfTreeElementWrapper) right );
		}
	};
}

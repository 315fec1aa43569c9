/*
 * Offers an expand-dot-star proposal for the instance at the caret when that instance has a
 * dot-star connection. checkPreconditions resolves namedElement in up to three stages: the element
 * at the caret if it is an instance, else a bind instance of the scope's element spanning the
 * caret, else the first scope instance spanning it. checkContext rejects precompiled declarations
 * and instances without a dot-star connection, and createProposals fetches the generic design's
 * ports before building the proposal.
 */
package ro.evvono.vlogdt.ui.editor.quickassist;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.eclipse.jface.text.ITextViewer;

import ro.evvono.dvt.model.reflection.IRfDesignElement;
import ro.evvono.dvt.model.reflection.IRfInstanceElement;
import ro.evvono.dvt.precompiled.PrecompiledDBUtils;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.editor.quickassist.DVTAbstractQuickAssistProposal;
import ro.evvono.dvt.utils.DVTFileUtils;
import ro.evvono.vlogdt.model.reflection.IRfScope;
import ro.evvono.vlogdt.model.reflection.RfInstance;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.util.RfUtils;
import ro.evvono.vlogdt.model.reflection.util.RfWNamedElementAndScope;
import ro.evvono.vlogdt.utils.VlogFileUtils;

public class VlogQuickAssistExpandDotStarProcessor extends VlogAbstractQuickAssistProcessor {

	/**
	 * Starts as the element at the caret and may be replaced by a matching instance; it can remain
	 * a non-instance, which checkContext and createProposals both reject.
	 */
	protected RfNamedElement namedElement;

	/**
	 * Set only when the caret element is not an instance; it is passed to the proposal and stays
	 * unset otherwise.
	 */
	private IRfScope scope;


	public VlogQuickAssistExpandDotStarProcessor(ITextViewer viewer) {
		super (viewer);
	}

	@Override
	protected boolean checkPreconditions() {
		// Any exception during the lookup is logged and treated as a failed precondition.
		try {
			if (!super.checkPreconditions()) {
				return false;
			}

			RfWNamedElementAndScope nes = RfUtils.getNamedElementAndScope(rfProject, editor, document, offset);
			if (nes == null) {
				return false;
			}
			RfNamedElement element = nes.getRfNamedElement();
			this.namedElement = element;

			if (this.namedElement instanceof RfInstance) {
				return true;
			} else {
				this.scope = RfUtils.getScope(editor, document, offset);
				if (scope == null) {
					return false;
				}
				
				//search for a bind instance at the offset
				if (bindInstanceAtOffset()) {
					return true;
				}
				
				// Falls back to the scope's instances when no bind instance matches; the first in
				// list order whose bounds include the caret, inclusively, is taken.
				@SuppressWarnings("unchecked")
				List<RfInstance> instances = scope.getInstancesWithPrefix("", 2, 1);
				if (instances == null) {
					return false;
				}
				for (RfInstance c : instances) {
					if (c.getStartOffset() <= offset && c.getEndOffset() >= offset) {
						this.namedElement = c;
						return true;
					}
				}
			}
			return false;
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
			return false;

		}
	}

	@Override
	public boolean checkContext() {
		// The precompiled check runs only when both the element and its declaration exist.
		if(this.namedElement != null && this.namedElement.getDeclaration() != null){
			if(PrecompiledDBUtils.isPrecompiled(project, this.namedElement.getDeclaration().getParserPath())){
				return false;
			}
		}
		
		if (this.namedElement instanceof RfInstance) {
			if (((RfInstance)namedElement).hasDotStarConnection()) {
				return true;
			}
		}
		return false;
	}

	@Override
	public List<DVTAbstractQuickAssistProposal> createProposals() {
		List<DVTAbstractQuickAssistProposal> ret = new ArrayList();
		// Guards on its own rather than relying on checkContext, returning an empty list when the
		// element is not an instance.
		if (! (namedElement instanceof RfInstance) ) {
			return Collections.emptyList();
		}

		// The generic design is looked up with a null argument; a null, encrypted or portless
		// design yields no proposal.
		IRfDesignElement gd  =(IRfDesignElement) ((RfInstance)namedElement).getGenericDesign(null);
		if (gd == null) {
			return Collections.emptyList();
		}
		if (gd.isInsideEncrypted() ) {
			return Collections.emptyList();
		}
		Collection ports = gd.getPortsWithPrefix("", 2);
		if (ports.isEmpty()) {
			return Collections.emptyList();
		}

		QuickAssistExpandDotStarProposal o = new QuickAssistExpandDotStarProposal(file, editor, document, offset, namedElement, ports, gd, scope);
		ret.add(o);

		return ret;
	}

	@Override
	public DVTFileUtils getFileUtils() {
		return VlogFileUtils.getInstance();
	}
	
	/**
	 * Replaces namedElement with the first bind instance whose offset and end offset include the
	 * caret, inclusively, and returns true. Returns false when the scope has no named element,
	 * when it reports no bind instances at the offset, or when none matches; entries that are not
	 * RfNamedElement are skipped.
	 */
	private boolean bindInstanceAtOffset() {
		List instances = null;
		
		if(scope.getNamedElement() != null){
			instances = scope.getNamedElement().getBindInstances(offset);
		}
		
		if(instances == null){
			return false;
		}
		
		for(Object instance : instances) {
			
			// Each entry is cast to IRfInstanceElement; any other type throws ClassCastException,
			// which checkPreconditions logs and turns into false.
			IRfInstanceElement instanceElement = (IRfInstanceElement) instance;
			
			if (instanceElement instanceof RfNamedElement) {
				if(instanceElement.getOffset() <= offset && instanceElement.getEndOffset() >= offset) {
					this.namedElement = (RfNamedElement) instanceElement;
					return true;
				}
			}
			
		}

		return false;
	}
	
	



}

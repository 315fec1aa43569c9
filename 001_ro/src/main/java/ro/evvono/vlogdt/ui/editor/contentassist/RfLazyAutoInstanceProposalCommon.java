package ro.evvono.vlogdt.ui.editor.contentassist;

import java.util.List;

import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.Region;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.contentassist.ICompletionProposalExtension6;
import org.eclipse.jface.text.contentassist.IContextInformation;
import org.eclipse.jface.text.templates.TemplateContext;
import org.eclipse.jface.text.templates.TemplateProposal;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;

import ro.evvono.dvt.buildconfig.BuildConfigProperty;
import ro.evvono.dvt.model.reflection.IRfDesignElement;
import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.ui.editor.contentasisst.IAutoinstanceProposal;
import ro.evvono.vlogdt.model.reflection.RfProject;
import ro.evvono.vlogdt.model.reflection.util.CharBufferCacher;

/**
 * Base class for auto-instance proposals. It keeps a preliminary instanceText that subclasses may
 * replace through refreshInstance.
 */
public abstract class RfLazyAutoInstanceProposalCommon implements ICompletionProposal,
                                                    ICompletionProposalExtension6,
                                                    IAutoinstanceProposal {

    /**
     * The instance text.
     */
    protected String instanceText;
    /**
     * The display string.
     */
    protected String displayString;

    /**
     * The image.
     */
    protected Image image;
    /**
     * The caret offset.
     */
    protected int caretOffset;
    /**
     * The context information.
     */
    protected IContextInformation contextInfo;
    /**
     * The viewer.
     */
    protected ITextViewer viewer;
    protected TemplateProposal templateProposal;
    protected IRfDesignElement designElement;
    protected TemplateContext templateContext;
    protected Region region;
    protected boolean instantiable;
    protected IRfScopeElement scopeElement;
    protected List<BuildConfigProperty> buildConfigProperties;
    protected RfProject project;

    /**
     * Constructor.
     *
     * @param viewer is a ITextViewer
     * @param tc is a TemplateContext
     * @param region is a Region
     * @param element is a IRfDesignElement
     * @param addLibrary is a boolean
     * @param instanceText is a String
     * @param image is a Image
     * @param instantiable is a boolean
     * @param scopeElement is a IRfScopeElement
     * @param contextInformation is a IContextInformation
     * @param buildConfigProperties is a List<BuildConfigProperty>
     * @param project is a RfProject
     */
    protected RfLazyAutoInstanceProposalCommon(ITextViewer viewer, TemplateContext tc, Region region,
			IRfDesignElement element, boolean addLibrary, String instanceText, Image image,
			boolean instantiable, IRfScopeElement scopeElement, IContextInformation contextInformation,
			List<BuildConfigProperty> buildConfigProperties, RfProject project) {

		this(viewer, tc, region, element, addLibrary, instanceText, image, instantiable, scopeElement,
				contextInformation);
		this.buildConfigProperties = buildConfigProperties;
		this.project = project;
	}

    /**
     * Constructor.
     *
     * @param viewer is a ITextViewer
     * @param tc is a TemplateContext
     * @param region is a Region
     * @param element is a IRfDesignElement
     * @param addLibrary is a boolean
     * @param instanceText is a String
     * @param image is a Image
     * @param instantiable is a boolean
     * @param scopeElement is a IRfScopeElement
     * @param contextInformation is a IContextInformation
     */
    protected RfLazyAutoInstanceProposalCommon( ITextViewer viewer, TemplateContext tc, Region region, IRfDesignElement element, boolean addLibrary, String instanceText, Image image, boolean instantiable, IRfScopeElement scopeElement, IContextInformation contextInformation ) {
        this.viewer = viewer;
        this.designElement = element;
        this.contextInfo = contextInformation;
        this.instanceText = instanceText;
        this.displayString = VlogContentAssistUtil.getDecoratedName( element );
        if ( addLibrary ) {
        	
        	// With a library suffix the label reads "name - library". The element must then have
        	// an enclosing library, or this line throws.
        	this.displayString = this.displayString + " - " + element.getEnclosingLibrary().getName();
        }
        this.image = image;
        this.instantiable = instantiable;
        this.scopeElement = scopeElement;
        this.caretOffset = 0;

        this.region = region;
        this.templateContext = tc;
    }

    /**
     * @see org.eclipse.jface.text.contentassist.ICompletionProposal#getSelection(org.eclipse.jface.text.IDocument)
     */
    @Override
    public Point getSelection( IDocument document ) {

        // With no template proposal set, the caret is at the region start plus caretOffset, which
        // is 0 unless changed.
        if ( templateProposal == null ) {

            return new Point( region.getOffset() + caretOffset, 0 );
        }

        return templateProposal.getSelection( document );
    }

    /**
     * @see org.eclipse.jface.text.contentassist.ICompletionProposal#getContextInformation()
     */
    @Override
    public IContextInformation getContextInformation() {

        if ( templateProposal == null ) {

            return contextInfo;
        }

        return templateProposal.getContextInformation();
    }

    /**
     * @see org.eclipse.jface.text.contentassist.ICompletionProposal#getImage()
     */
    @Override
    public Image getImage() {

        return image;
    }

    /**
     * @see org.eclipse.jface.text.contentassist.ICompletionProposal#getAdditionalProposalInfo()
     */
    @Override
    public String getAdditionalProposalInfo() {

        // Texts longer than 1000 characters are cut to their first 600 characters plus "...". That
        // path skips the "$$" to "$" replacement, which is done for shorter texts.
        if (instanceText.length() > 1000) {
            String metaInstance = instanceText.substring(0, 600);
            metaInstance = metaInstance.replace("\n", getNewlineReplacement());
            metaInstance += "...";
            return metaInstance;
        }
        return instanceText.replace("$$", "$").replace("\n", getNewlineReplacement());
    }

    /**
     * @see org.eclipse.jface.text.contentassist.ICompletionProposal#getDisplayString()
     */
    @Override
    public String getDisplayString() {

        return displayString;
    }

    /**
     * Each subclass decides how newlines look in the additional info; both subclasses here use two
     * spaces before the newline.
     */
    protected abstract String getNewlineReplacement();

    @Override
    public IRfDesignElement getDesignElement() {

        return designElement;
    }

    @Override
    public boolean isInstantiable() {

        return instantiable;
    }

    @Override
    public StyledString getStyledDisplayString() {

        return new StyledString( getDisplayString() );
    }

    /**
     * Replaces the instance text with a fully computed version.
     *
     * @param forceMetaSnippetExtract is a boolean
     */
    protected void refreshInstance( boolean forceMetaSnippetExtract ) {

        // Only instantiable elements are recomputed; otherwise the preliminary text is kept. A
        // null result also keeps it.
        if ( instantiable ) {

            try {

                String txt = VlogAutoInstanceContentAssistProcessor.buildInstanceCode( viewer, region.getOffset(), designElement, instantiable, scopeElement, forceMetaSnippetExtract );
                if ( txt != null ) {

                    instanceText = txt;
                }
            } finally {

                // The character buffer cache is always closed after computing, even if the
                // computation throws.
                CharBufferCacher.getInstance().close();
            }
        }
    }
}

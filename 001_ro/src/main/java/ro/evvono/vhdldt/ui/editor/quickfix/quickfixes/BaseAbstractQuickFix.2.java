/*
 * Supplies VHDL-specific pieces shared by the quick-fixes: a template context over a document
 * region with a placeholder context type, and project file lookup through VhdlFileUtils. It also
 * picks the other markers a fix may be applied to at the same time. A marker is collected only
 * when it is a semantic problem marker and its QUICKFIX_KIND matches the concrete class of this
 * fix.
 */
package ro.evvono.vhdldt.ui.editor.quickfix.quickfixes;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.templates.DocumentTemplateContext;
import org.eclipse.jface.text.templates.TemplateContext;
import org.eclipse.jface.text.templates.TemplateContextType;

import ro.evvono.dvt.ui.editor.quickfix.quickfixes.AbstractQuickFix;
import ro.evvono.vhdldt.utils.VhdlFileUtils;

/**
 * Base class for supplying VHDL quick-fixes.
 */
public abstract class BaseAbstractQuickFix extends AbstractQuickFix {

  public BaseAbstractQuickFix(IMarker marker, ITextViewer textViewer) {
    super(marker, textViewer);
  }

  @Override
  protected TemplateContext createTemplateContext(IDocument document, IRegion region) {
    TemplateContextType contextType = new TemplateContextType("ro.evvono.vhdldt.templates.contextType.unknown",
            "dummy");
    TemplateContext ret = new DocumentTemplateContext(contextType, document, region.getOffset(), region.getLength());
    return ret;
  }

  @Override
  public IFile getProjectFile(IProject project, String filePath) {
    return VhdlFileUtils.getInstance().getFile(project, filePath);
  }

  @Override
  public IMarker[] findOtherMarkers(IMarker[] markers) {
    try {
      if (markers == null) {
        return new IMarker[0];
      }
      List<IMarker> ret = new ArrayList<IMarker>();
      for (IMarker otherMarker : markers) {
        // Skips the marker this fix was created for, so that marker is not applied twice.
        if (otherMarker == marker || otherMarker == null) {
          continue;
        }
        if (!"ro.evvono.vhdldt.SemanticProblemMarker".equals(otherMarker.getType())) {
          continue;
        }
        // quick-fix kinds that can be applied to several markers at once
        switch (otherMarker.getAttribute("QUICKFIX_KIND", -1)) {
        case 6:
          if (this instanceof DeprecatedPkgReplaceQuickFix) {
            ret.add(otherMarker);
          }
          break;
        case 7:
          if (this instanceof DeprecatedPkgRemoveQuickFix) {
            ret.add(otherMarker);
          }
          break;
        case 8:
          if (this instanceof LibraryClauseRemoveQuickFix) {
            ret.add(otherMarker);
          }
          break;
        default:
          // do nothing
        }
      }
      return ret.toArray(new IMarker[ret.size()]);
    } catch (CoreException e) {
      return new IMarker[0];
    }
  }

  @Override
  public void validateFix(IDocument doc) throws Exception {
  }

}

package ro.evvono.vlogdt.ui.editor.hyperlink;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.Assert;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.text.IRegion;

import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperator;

/**
 * This class extends the {@linkplain ActionHyperlink} class so that it has also access
 * to information like the named element, scope, and other useful information.
 * 
 */
public class RfNamedElementActionHyperlink extends ActionHyperlink 
{

  private final IProject project;
  private final IRfNamedElement namedElement;
  private ElementPath elementPath;
  private IRfScopeElement scope;
  private HidOperator hidOperator;
  private IRfScopeElement parentScope;
  private Map<String, Object> attributes;

  private boolean flagged;

  /**
   * Constructs the hyperlink with the project which contains the hyperlink,
   * the named element that has the hyperlink action and the associated
   * action.
   */
  public RfNamedElementActionHyperlink(IProject project, IRfNamedElement namedElement, IRegion region, IAction action, String hoverText)
  {
    super(region, action, hoverText);
    // Project and named element are required; a null one fails the assertion at construction.
    Assert.isNotNull(project);
    this.project = project;
    Assert.isNotNull(namedElement);
    this.namedElement = namedElement;
  }
  
  @Override
  public HidOperator getHidOperator() 
  {
    return hidOperator;
  }

  @Override
  public IRfNamedElement getElement()
  {
    return namedElement;
  }
  
  public void setHidOperator(HidOperator hidOperator) 
  {
    this.hidOperator = hidOperator;
  }

  public IProject getProject() 
  {
    return project;
  }  
  
  @Override
  public void setPath(ElementPath elementPath)
  {
    this.elementPath = elementPath;
  }

  @Override
  public ElementPath getPath()
  {
    return this.elementPath;
  }

  /**
   * Returns the flag set by setFlagged, which is false until set.
   */
  @Override
  public boolean isSilent()
  {
    return flagged;
  }

  /**
   * Sets the value returned by {@link #isSilent()}.
   */
  public void setFlagged(boolean flagged)
  {
    this.flagged = flagged;
  }

  /**
   * Sets the scope where this element can be found.
   */
  public void setScope(IRfScopeElement scope)
  {
    this.scope = scope;
  }

  /**
   * Sets the parent scope where this element can be found.
   */
  public void setParentScope(IRfScopeElement parentScope)
  {
    this.parentScope = parentScope;
  }

  public IRfScopeElement getParentScope()
  {
    return this.parentScope;
  }
  
  @Override
  public IRfScopeElement getScope()
  {
    return this.scope;
  }

  /**
   * The attribute map is created on the first put, so hyperlinks without attributes keep no map.
   */
  public void putAttribute(String key, Object value)
  {
    if (attributes == null)
      attributes = new HashMap<String, Object>();
    attributes.put(key, value);
  }

  public Object getAttribute(String key)
  {
    // Any key reads as null until an attribute has been stored.
    if (attributes == null)
      return null;
    return attributes.get(key);
  }
  @Override
  public int hashCode() 
  {
    // Uses the superclass hash code while equals compares text, region and path.
    return super.hashCode();
  }
  @Override
  public boolean equals(Object obj)
  {
    if (this == obj)
      return true;
    if (obj == null)
      return false;
    if (getClass() != obj.getClass())
      return false;
    RfNamedElementActionHyperlink other = (RfNamedElementActionHyperlink) obj;
    if (getHyperlinkText() == null)
    {
      if (other.getHyperlinkText() != null)
        return false;
    }
    else if (!getHyperlinkText().equals(other.getHyperlinkText()))
      return false;
    // A null region or path on this object is not compared, so it equals another whose region or
    // path is set; the check is therefore not symmetric.
    if (this.getHyperlinkRegion() != null && !this.getHyperlinkRegion().equals(other.getHyperlinkRegion()))
      return false;
    if (this.getPath() != null && !this.getPath().equals(other.getPath()))
      return false;
    return true;
  }
}

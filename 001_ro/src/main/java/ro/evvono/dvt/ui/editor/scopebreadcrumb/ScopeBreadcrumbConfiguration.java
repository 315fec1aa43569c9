/*
 * Holds the settings for one scope breadcrumb: the breadcrumb element, its file, an expanded flag
 * and an optional position. No setters exist, so these values stay as constructed. The
 * three-argument constructor leaves position at 0. The four-argument one delegates to it and then
 * sets position.
 */
package ro.evvono.dvt.ui.editor.scopebreadcrumb;

import org.eclipse.core.resources.IFile;

import ro.evvono.dvt.model.reflection.IRfBreadcrumbElement;
import ro.evvono.dvt.ui.editor.breadcrumb.AbstractBreadcrumbConfiguration;

public class ScopeBreadcrumbConfiguration extends AbstractBreadcrumbConfiguration {
	private IRfBreadcrumbElement breadcrumbElement;
	private int position;
	private IFile file;
	private boolean expanded;

	public ScopeBreadcrumbConfiguration(IRfBreadcrumbElement breadcrumbElement, IFile file, boolean expanded) {
		this.breadcrumbElement = breadcrumbElement;
		this.file = file;
		this.expanded = expanded;
	}

	public ScopeBreadcrumbConfiguration(IRfBreadcrumbElement breadcrumbElement, int position, IFile file,
			boolean expanded) {
		this(breadcrumbElement, file, expanded);
		this.position = position;
	}

	public boolean getExpanded() {
		return expanded;
	}

	public IRfBreadcrumbElement getBreadcrumbElement() {
		return breadcrumbElement;
	}

	public int getPosition() {
		return position;
	}

	public IFile getFile() {
		return file;
	}

}

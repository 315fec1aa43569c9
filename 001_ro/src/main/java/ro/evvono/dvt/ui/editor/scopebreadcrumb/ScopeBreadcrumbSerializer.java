package ro.evvono.dvt.ui.editor.scopebreadcrumb;

import ro.evvono.dvt.ui.editor.breadcrumb.DummyBreadcrumbSerializer;

/**
 * Serializer of a scope breadcrumb. Its segments stand for scopes of the file, which a rebuild
 * does not make unresolvable, so they are kept as they are.
 */
public class ScopeBreadcrumbSerializer extends DummyBreadcrumbSerializer {
}

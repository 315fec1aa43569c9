package ro.evvono.dvt.ui.projectcolors;

/**
 * Colors the views and images of a project with the colors chosen for that project.
 */
public class ProjectColorUtils
{
}

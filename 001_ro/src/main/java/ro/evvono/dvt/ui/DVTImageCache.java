package ro.evvono.dvt.ui;

/**
 * The shared cache of the images made from the DVTImages descriptors (DVTImages.imageCache). Only
 * its construction is written here: the members its callers use are hidden names, so those callers
 * stay out of the build.
 */
public class DVTImageCache {
}

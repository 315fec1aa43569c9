/*
 * Wraps one name string, fixed at construction, and returns it from both getName and toString.
 */
package ro.evvono.vlogdt.linter;

public class AnnotationInfo {
    private String title;

    public AnnotationInfo(String name) {
        title = name;
    }

    public String getName() {
        return title;
    }

    @Override
    public String toString() {
        return getName();
    }
}

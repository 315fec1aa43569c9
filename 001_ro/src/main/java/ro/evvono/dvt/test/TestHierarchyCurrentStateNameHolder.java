/*
 * Holds the names of the running top suite, sub suite, test class and test method in one shared
 * instance, each starting as "Unknown". Every setter and clear method first notifies all
 * registered observers, passing the old name (and the new one for setters), and only then stores
 * the change. Setting a class name also derives its simple name, and setting a method name
 * extracts any bracketed parameter suffix.
 */
package ro.evvono.dvt.test;

import java.util.HashSet;
import java.util.Optional;
import java.util.Set;

/** For storing values for callbacks */
@ForTestingOrDebuggingOnly 
public class TestHierarchyCurrentStateNameHolder implements ITestHierarchyCurrentStateObservable {
  
    @ProductSafe 
    public final static TestHierarchyCurrentStateNameHolder instance = new TestHierarchyCurrentStateNameHolder();
    public final static String unknownName = "Unknown";
    
    private String topSuiteName = unknownName;
    private String subSuiteName = unknownName;
    private String testClassName = unknownName;
    private String testMethodName = unknownName;
    private Optional<String> testMethodParameters = Optional.empty();
    private String simpleClassName = unknownName;
  
    
    /**
     * A HashSet ignores an observer added twice, and the order in which observers are notified is
     * unspecified.
     */
    private final Set<ITestHierarchyCurrentStateObserver> observers = new HashSet<>();

  /**
   * Private, so the static instance is the only holder.
   */
  private TestHierarchyCurrentStateNameHolder() {
    }
    
    public String getTopSuiteName() {
        return topSuiteName;
    }
    
    public void setTopSuiteName(String topSuiteName) {
        // Observers run before the field changes, so a getter called from inside an observer still
        // returns the old name.
        observers.forEach(o -> o.nameChanged(TestHierarchyCurrentStateNameTypes.TOPSUITE, this.topSuiteName, topSuiteName));
        this.topSuiteName = topSuiteName;
    }
    
    public void clearTopSuiteName() {
        observers.forEach(o -> o.nameCleared(TestHierarchyCurrentStateNameTypes.TOPSUITE, topSuiteName));
        topSuiteName = unknownName;
    }
    
    public String getSubSuiteName() {
        return subSuiteName;
    }
    
    public void setSubSuiteName(String subSuiteName) {
        observers.forEach(o -> o.nameChanged(TestHierarchyCurrentStateNameTypes.SUBSUITE, this.subSuiteName, subSuiteName));
        this.subSuiteName = subSuiteName;
    }
    
    public void clearSubSuiteName() {
        observers.forEach(o -> o.nameCleared(TestHierarchyCurrentStateNameTypes.SUBSUITE, subSuiteName));
        subSuiteName = unknownName;
    }
    
    @ProductSafe
    public String getTestClassName() {
        return testClassName;
    }
    
    public void setTestClassName(String testClassName) {
        observers.forEach(o -> o.nameChanged(TestHierarchyCurrentStateNameTypes.TESTCLASS, this.testClassName, testClassName));
        this.testClassName = testClassName;
        
        // Splits on a literal dot, so "ro.evvono.Foo" gives "Foo" and a name without dots stays
        // whole; the length check covers a name made only of dots, for which split returns an
        // empty array.
        String[] toks = this.testClassName.split("\\."); 
        
        if (toks.length > 0) {
          simpleClassName = toks[toks.length - 1];
        }
    }
    
    public void clearTestClassName() {
        observers.forEach(o -> o.nameCleared(TestHierarchyCurrentStateNameTypes.TESTCLASS, testClassName));
        testClassName = unknownName;
    }
    
    public String getTestMethodName() {
        return testMethodName;
    }
    
    public void setTestMethodName(String testMethodName) {
        observers.forEach(o -> o.nameChanged(TestHierarchyCurrentStateNameTypes.TESTMETHOD, this.testMethodName, testMethodName));
        this.testMethodName = testMethodName;
      
      // For "check[2: a]" the parameters become "[2: a]", everything from the first bracket
      // onward.
      if (testMethodName.contains("[")) {
        testMethodParameters = Optional.of(testMethodName.substring(testMethodName.indexOf("[")));
      }
    }

  public Optional<String> getTestMethodParameters() {
    return testMethodParameters;
  }

  public void clearTestMethodName() {
        observers.forEach(o -> o.nameCleared(TestHierarchyCurrentStateNameTypes.TESTMETHOD, testMethodName));
        testMethodName = unknownName;
      testMethodParameters = Optional.empty();
    }
    
    /**
     * With class "a.B" and method "run", this gives "a.B.run", while getQualifiedMethodName gives
     * "run(a.B)".
     */
    public String getFullName() {
      return testClassName + "." + testMethodName;   
    }
    
    public String getQualifiedMethodName() {
      return testMethodName + "(" + testClassName + ")";   
    }
    
    public String getSimpleClassName() {
      return simpleClassName;
    }

  @Override
  public void addObserver(ITestHierarchyCurrentStateObserver observer) {
    observers.add(observer);
  }

  @Override
  public void removeObserver(ITestHierarchyCurrentStateObserver observer) {
    observers.remove(observer);
  }

}

/*
 * Bundles the hits an AI autofix failed on with the blueprint name and the earlier attempts. At
 * construction it merges those attempts' hit indexes into one list of failing indexes. The getters
 * return the stored lists as given.
 */
package ro.evvono.vlogdt.linter.autofixes;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.vlogdt.linter.OVMComplianceCheckHit;
import ro.evvono.vlogdt.linter.autofixes.VerissimoAutofixManagerCommon.AIAutofixPreviousAttempt;

public class VerissimoAIAutofixError {

  private String blueprintName;
  private List<OVMComplianceCheckHit> hits;
  private List<AIAutofixPreviousAttempt> previousAttemptInfos;
  private List<Integer> indexesWithErrors;

  public VerissimoAIAutofixError(List<OVMComplianceCheckHit> hits, String blueprintName, List<AIAutofixPreviousAttempt> previousAttemptInfos) {
    this.hits = hits;
    this.blueprintName = blueprintName;
    this.previousAttemptInfos = previousAttemptInfos;
    // hits must be assigned before this call, since the merge reads hits.size() when an attempt
    // has no indexes.
    this.indexesWithErrors = uniteListOfIndexes(previousAttemptInfos);
  }

  public List<OVMComplianceCheckHit> getFailedHits() {
    return hits;
  }

  public String getBlueprintName() {
    return blueprintName;
  }

  public List<AIAutofixPreviousAttempt> getPreviousAttemptInfos() {
    return previousAttemptInfos;
  }

  public List<Integer> getIndexesWithErrors() {
    return indexesWithErrors;
  }

  public ParserPath getParserPath() {
    // Uses the path of the first hit, so hits must not be empty.
    return hits.get(0).getPath();
  }

  // An attempt without associated failure indexes marks every hit as failed
  private List<Integer> uniteListOfIndexes(List<AIAutofixPreviousAttempt> prevAttempts) {
    // The set drops duplicates, so attempts with indexes [0, 2] and [2, 3] merge to 0, 2 and 3, in
    // no guaranteed order. With no attempts the result is an empty list.
    Set<Integer> indexesResult = new HashSet<>();
    for (AIAutofixPreviousAttempt prevAttempt : prevAttempts) {
      if (prevAttempt.getHitIndexes().isEmpty()) {
        // range excludes hits.size(), so with 3 hits this yields 0 through 2, one index per
        // hit.
        return IntStream.range(0, hits.size()).boxed().collect(Collectors.toList());
      }
      for (Integer index : prevAttempt.getHitIndexes()) {
        indexesResult.add(index);
      }
    }
    return new ArrayList<>(indexesResult);
  }

}

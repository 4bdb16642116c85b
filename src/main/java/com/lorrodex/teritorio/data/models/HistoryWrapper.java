/*
 * Pairs a list of attacks with a list of improvements for one history. hasItems is true when
 * either list is non-null and non-empty, so a null list counts as empty.
 */
package com.lorrodex.teritorio.data.models;

import java.util.List;

public class HistoryWrapper {

  private List<AttackResponse> attacks;
  private List<Improvement> improvements;

  public HistoryWrapper(List<AttackResponse> attacks, List<Improvement> improvements) {
    this.attacks = attacks;
    this.improvements = improvements;
  }

  public boolean hasAttacks() {
    return attacks != null && !attacks.isEmpty();
  }

  public boolean hasImprovements() {
    return improvements != null && !improvements.isEmpty();
  }

  /**
   * An empty attacks list with one improvement still gives true.
   */
  public boolean hasItems() {
    return hasAttacks() || hasImprovements();
  }

  public List<AttackResponse> getAttacks() {
    return attacks;
  }

  public List<Improvement> getImprovements() {
    return improvements;
  }

  public void setAttacks(List<AttackResponse> attacks) {
    this.attacks = attacks;
  }

  public void setImprovements(List<Improvement> improvements) {
    this.improvements = improvements;
  }
}

/*
 * Plain holder for one result: an id, a name, a label, a score and a time value, with accessors
 * and no logic.
 */
package com.pelrotia.app.francais4e.model;

public class UserResult {

  /**
   * time is set to 0 here, which matches Java's default; the other numbers also start at 0.
   */
  private long id, time = 0;
  private int score;
  private String name, label;

  public long getId() {
    return id;
  }
  
  public void setScore(int score) {
    this.score = score;
  }

  public void setId(long id) {
    this.id = id;
  }

  public void setName(String name) {
    this.name = name;
  }

  public String getName() {
    return name;
  }

  public void setTime(long time) {
    this.time = time;
  }
  
  public void setLabel(String label) {
    this.label = label;
  }

  public String getLabel() {
    return label;
  }
  
  public int getScore() {
    return score;
  }

  public long getTime() {
    return time;
  }
 
}

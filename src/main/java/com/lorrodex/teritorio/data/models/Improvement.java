/*
 * Records one improvement event: when it happened, the Field it applies to, its kind as a string,
 * and a level that is boxed and so may be null.
 */
package com.lorrodex.teritorio.data.models;

import org.joda.time.DateTime;

public class Improvement {

  private DateTime date;
  private Integer level;
  private String type;
  private Field field;

  public DateTime getDate() {
    return date;
  }

  public Field getField() {
    return field;
  }

  public Integer getLevel() {
    return level;
  }

  public String getType() {
    return type;
  }

  public void setDate(DateTime date) {
    this.date = date;
  }

  public void setField(Field field) {
    this.field = field;
  }

  public void setLevel(Integer level) {
    this.level = level;
  }

  public void setType(String type) {
    this.type = type;
  }
}

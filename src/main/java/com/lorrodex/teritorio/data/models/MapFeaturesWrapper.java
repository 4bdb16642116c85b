/*
 * Bundles a JSON string with lists of Field and TeamsInfo objects, all set once in the constructor
 * and exposed only through getters, with no setters.
 */
package com.lorrodex.teritorio.data.models;

import java.util.List;

public class MapFeaturesWrapper {

  private String json;

  private List<Field> fields;

  private List<TeamsInfo> teamsInfoList;

  public MapFeaturesWrapper(
      String json,
      List<Field> fields,
      List<TeamsInfo> teamsInfoList) {
    this.json = json;
    this.fields = fields;
    this.teamsInfoList = teamsInfoList;
  }

  public List<Field> getFields() {
    return fields;
  }

  public String getJson() {
    return json;
  }

  public List<TeamsInfo> getTeamsInfoList() {
    return teamsInfoList;
  }
}

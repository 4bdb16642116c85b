/*
 * Groups place search results by kind, with one list per administrative level, and merges them
 * into one flat list. getAllItems builds that list on its first call, tags each item with a type
 * string and appends the groups from state down to neighbourhood, then caches the result in a
 * transient field. Later calls return the cached list, so lists set after the first call do not
 * show up in it.
 */
package com.lorrodex.teritorio.data.models;

import java.util.ArrayList;
import java.util.List;

public class GeoResults {

  private List<GeoItem> cities;
  private List<GeoItem> cityDistricts;
  private List<GeoItem> counties;
  private List<GeoItem> neighbourhoods;
  private List<GeoItem> stateDistricts;
  private List<GeoItem> states;
  private List<GeoItem> suburbs;
  private List<GeoItem> towns;

  private transient List<GeoItem> allItems;

  /**
   * Tags items in place, so the same GeoItem objects in the source list carry the type as well;
   * null or empty lists add nothing. allItems must already exist before this is called.
   */
  private void addItemsWithType(List<GeoItem> items, String type) {
    if (items != null && !items.isEmpty()) {
      for (GeoItem item : items) {
        item.setType(type);
      }
      allItems.addAll(items);
    }
  }

  public List<GeoItem> getAllItems() {
    // Built once. A result with two cities and one town yields the two cities followed by the
    // town, because cities are appended before towns.
    if (allItems == null) {
      allItems = new ArrayList<>();
      addItemsWithType(states, "state");
      addItemsWithType(stateDistricts, "stateDistrict");
      addItemsWithType(counties, "county");
      addItemsWithType(cities, "city");
      addItemsWithType(cityDistricts, "cityDistrict");
      addItemsWithType(towns, "town");
      addItemsWithType(suburbs, "suburb");
      addItemsWithType(neighbourhoods, "neighbourhood");
    }
    return allItems;
  }

  public List<GeoItem> getCities() {
    return cities;
  }

  public List<GeoItem> getCityDistricts() {
    return cityDistricts;
  }

  public List<GeoItem> getCounties() {
    return counties;
  }

  public List<GeoItem> getNeighbourhoods() {
    return neighbourhoods;
  }

  public List<GeoItem> getStateDistricts() {
    return stateDistricts;
  }

  public List<GeoItem> getStates() {
    return states;
  }

  public List<GeoItem> getSuburbs() {
    return suburbs;
  }

  public List<GeoItem> getTowns() {
    return towns;
  }

  public void setCities(List<GeoItem> cities) {
    this.cities = cities;
  }

  public void setCityDistricts(List<GeoItem> cityDistricts) {
    this.cityDistricts = cityDistricts;
  }

  public void setCounties(List<GeoItem> counties) {
    this.counties = counties;
  }

  public void setNeighbourhoods(List<GeoItem> neighbourhoods) {
    this.neighbourhoods = neighbourhoods;
  }

  public void setStateDistricts(List<GeoItem> stateDistricts) {
    this.stateDistricts = stateDistricts;
  }

  public void setStates(List<GeoItem> states) {
    this.states = states;
  }

  public void setSuburbs(List<GeoItem> suburbs) {
    this.suburbs = suburbs;
  }

  public void setTowns(List<GeoItem> towns) {
    this.towns = towns;
  }
}

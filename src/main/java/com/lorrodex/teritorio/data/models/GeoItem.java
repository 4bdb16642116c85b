/*
 * A GeoLocation with its country and a transient type tag, which GeoResults fills in when it
 * merges its lists.
 */
package com.lorrodex.teritorio.data.models;

public class GeoItem extends GeoLocation {

  private GeoLocation country;
  private transient String type;

  public GeoLocation getCountry() {
    return country;
  }

  public String getType() {
    return type;
  }

  public void setCountry(GeoLocation country) {
    this.country = country;
  }

  public void setType(String type) {
    this.type = type;
  }

}

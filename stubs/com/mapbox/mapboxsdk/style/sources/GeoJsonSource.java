package com.mapbox.mapboxsdk.style.sources;

/**
 * Stand-in for the Mapbox Maps SDK's GeoJsonSource (the SDK's map needs its native renderer, which
 * cannot load here): holds the GeoJSON text its layers draw.
 */
public class GeoJsonSource extends Source {

    private String geoJson;

    public GeoJsonSource(String id, String geoJson) {
        super(id);
        this.geoJson = geoJson;
    }

    public void setGeoJson(String json) {
        geoJson = json;
    }
}

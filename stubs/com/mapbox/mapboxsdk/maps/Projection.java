package com.mapbox.mapboxsdk.maps;

import android.graphics.PointF;

import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.geometry.LatLngBounds;
import com.mapbox.mapboxsdk.geometry.VisibleRegion;

/**
 * Stand-in for the Mapbox Maps SDK's Projection (the SDK's map needs its native renderer, which
 * cannot load here): turns map positions into view pixels and back with the Web Mercator
 * projection, 512 density-independent pixels for the whole world at zoom 0, the camera target at
 * the view's centre.
 */
public class Projection {

    private static final double TILE_SIZE = 512;

    private final MapView mapView;
    private final MapboxMap mapboxMap;

    Projection(MapView mapView, MapboxMap mapboxMap) {
        this.mapView = mapView;
        this.mapboxMap = mapboxMap;
    }

    public VisibleRegion getVisibleRegion() {
        LatLng topLeft = fromScreenLocation(0, 0);
        LatLng bottomRight = fromScreenLocation(mapView.getWidth(), mapView.getHeight());
        return new VisibleRegion(LatLngBounds.from(topLeft.getLatitude(), bottomRight.getLongitude(),
                bottomRight.getLatitude(), topLeft.getLongitude()));
    }

    PointF toScreenLocation(LatLng position) {
        CameraPosition camera = mapboxMap.getCameraPosition();
        double size = worldSize(camera.zoom);
        double x = (worldX(position.getLongitude()) - worldX(camera.target.getLongitude())) * size;
        double y = (worldY(position.getLatitude()) - worldY(camera.target.getLatitude())) * size;
        return new PointF((float) (x + mapView.getWidth() / 2.0), (float) (y + mapView.getHeight() / 2.0));
    }

    private LatLng fromScreenLocation(float screenX, float screenY) {
        CameraPosition camera = mapboxMap.getCameraPosition();
        double size = worldSize(camera.zoom);
        double x = worldX(camera.target.getLongitude()) + (screenX - mapView.getWidth() / 2.0) / size;
        double y = worldY(camera.target.getLatitude()) + (screenY - mapView.getHeight() / 2.0) / size;
        double latitude = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y))));
        return new LatLng(latitude, x * 360 - 180);
    }

    private double worldSize(double zoom) {
        return TILE_SIZE * mapView.getResources().getDisplayMetrics().density * Math.pow(2, zoom);
    }

    /** The longitude as a fraction of the world's width, 0 at -180 and 1 at 180. */
    private static double worldX(double longitude) {
        return (longitude + 180) / 360;
    }

    /** The latitude as a fraction of the world's height, 0 at the north edge and 1 at the south. */
    private static double worldY(double latitude) {
        // The projection ends where the world is square, at about 85.05 degrees north and south.
        double sin = Math.sin(Math.toRadians(Math.max(-85.0511, Math.min(85.0511, latitude))));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }
}

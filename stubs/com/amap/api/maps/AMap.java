// Stand-in for AMap (Gaode) map SDK com.amap.api.maps.AMap: camera, markers and lines of a MapView, drawn plainly
// (Web Mercator, no tiles).
package com.amap.api.maps;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class AMap {

    public interface OnMapScreenShotListener {
        void onMapScreenShot(Bitmap bitmap);

        void onMapScreenShot(Bitmap bitmap, int status);
    }

    private final MapView view;
    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<>();
    private final List<Polyline> polylines = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean myLocationEnabled;
    private float minZoomLevel = 3f;
    private float maxZoomLevel = 20f;
    private int centerX = -1;
    private int centerY = -1;
    LatLng target;
    float zoom = 10f;

    AMap(MapView view) {
        this.view = view;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
    }

    public boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    /**
     * Only stored: nothing is drawn for it here, whereas AMap shows the device position on the map
     * when enabled.
     */
    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public float getMinZoomLevel() {
        return minZoomLevel;
    }

    public void setMinZoomLevel(float level) {
        minZoomLevel = level;
        zoom = clampZoom(zoom);
    }

    public float getMaxZoomLevel() {
        return maxZoomLevel;
    }

    public void setMaxZoomLevel(float level) {
        maxZoomLevel = level;
        zoom = clampZoom(zoom);
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void moveCamera(CameraUpdate update) {
        if (update.target != null) target = update.target;
        zoom = clampZoom(update.zoom);
        view.invalidate();
    }

    public void setPointToCenter(int x, int y) {
        centerX = x;
        centerY = y;
        view.invalidate();
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options, markers, view);
        markers.add(marker);
        view.invalidate();
        return marker;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(options);
        polylines.add(polyline);
        view.invalidate();
        return polyline;
    }

    public void clear() {
        markers.clear();
        polylines.clear();
        view.invalidate();
    }

    /**
     * AMap delivers the shot later through the listener; here both callback forms run before this
     * method returns, the second with status 1.
     */
    public void getMapScreenShot(OnMapScreenShotListener listener) {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()),
                Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        listener.onMapScreenShot(bitmap);
        listener.onMapScreenShot(bitmap, 1);
    }

    private float clampZoom(float z) {
        return Math.max(minZoomLevel, Math.min(maxZoomLevel, z));
    }

    void draw(Canvas canvas) {
        if (target == null) return;
        List<Polyline> lines = new ArrayList<>(polylines);
        Collections.sort(lines, (a, b) -> Float.compare(a.getOptions().getZIndex(), b.getOptions().getZIndex()));
        for (Polyline line : lines) {
            PolylineOptions o = line.getOptions();
            Path path = new Path();
            for (int i = 0; i < o.getPoints().size(); i++) {
                PointF p = toScreen(o.getPoints().get(i));
                if (i == 0) path.moveTo(p.x, p.y);
                else path.lineTo(p.x, p.y);
            }
            paint.setColor(o.getColor());
            paint.setStrokeWidth(o.getWidth());
            canvas.drawPath(path, paint);
        }
        for (Marker marker : markers) {
            MarkerOptions o = marker.getOptions();
            if (marker.getPosition() == null || o.getIcon() == null) continue;
            Bitmap icon = o.getIcon().getBitmap();
            PointF p = toScreen(marker.getPosition());
            canvas.drawBitmap(icon, p.x - icon.getWidth() * o.getAnchorU(), p.y - icon.getHeight() * o.getAnchorV(), null);
        }
    }

    private PointF toScreen(LatLng l) {
        double scale = 256 * Math.pow(2, zoom) * view.getResources().getDisplayMetrics().density;
        float cx = centerX >= 0 ? centerX : view.getWidth() / 2f;
        float cy = centerY >= 0 ? centerY : view.getHeight() / 2f;
        return new PointF((float) ((l.longitude - target.longitude) / 360 * scale + cx),
                (float) ((mercatorY(l.latitude) - mercatorY(target.latitude)) * scale + cy));
    }

    private static double mercatorY(double latitude) {
        double s = Math.sin(Math.toRadians(latitude));
        return -Math.log((1 + s) / (1 - s)) / (4 * Math.PI);
    }
}

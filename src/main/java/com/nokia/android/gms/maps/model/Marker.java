/*
 * Wraps a HERE SDK map marker behind a public marker API, keeping the requested state in a
 * MarkerOptions and applying it to map objects. Public setters store the value in the options on
 * the calling thread, then post a MapEvent to the shared MapEventQueue, whose do* method changes
 * the map objects later; the do* methods read m_options, so values must be stored before posting.
 * An upright marker bakes rotation into a redrawn icon, while a flat one draws its bitmap through
 * a FlatMarker model behind a transparent placeholder marker. The info window is shown on a
 * separate transparent proxy marker whose anchor is computed from the marker icon's size and, for
 * flat markers, recomputed as the map rotates.
 */
package com.nokia.android.gms.maps.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.DisplayMetrics;

import com.here.android.common.GeoCoordinate;
import com.here.android.common.Image;
import com.here.android.mapping.Map;
import com.here.android.mapping.MapAnimation;
import com.here.android.mapping.MapFactory;
import com.here.android.mapping.MapMarker;
import com.here.android.mapping.MapObject;
import com.here.android.mapping.MapRenderListener;
import com.here.android.mapping.MapState;
import com.here.android.mapping.MapView;
import com.nokia.android.gms.maps.GoogleMap;
import com.nokia.maps.ResourceManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Each instance manages up to three map objects: the main MapMarker, an optional FlatMarker model
 * and an info-bubble proxy; the public methods do not return them.
 */
public class Marker {
    static private final String DEFAULT_MARKER_LDPI = "default_icon_ldpi.png";
    static private final String DEFAULT_MARKER_MDPI = "default_icon_mdpi.png";
    static private final String DEFAULT_MARKER_HDPI = "default_icon_hdpi.png";
    static private final String DEFAULT_MARKER_XHDPI = "default_icon_xhdpi.png";

    /**
     * Cached for the whole process and shared by all markers; filled once by getDefaultBitmap for
     * the density of the first context used.
     */
    private static Bitmap m_defaultBitmap;

    /**
     * Map orientation last used to place a flat marker's info proxy; compared on each frame during
     * a transform so the anchor is recomputed only when it changes.
     */
    private float m_currentOrientation;

    protected MarkerOptions m_options;
    protected MapView m_mapView;
    /**
     * Main marker added to the map; for a flat marker it carries a transparent icon of the
     * bitmap's size, holding title, snippet and drag state while the FlatMarker draws the image.
     */
    protected MapMarker m_mapMarker;
    /**
     * Transparent marker that displays the info bubble; created by doShowInfoWindow and set back
     * to null when the window is hidden.
     */
    protected MapMarker m_mapProxyMarker;
    /**
     * Set only while the marker is flat; null checks on it choose between the flat path and the
     * icon path in the do* methods.
     */
    private FlatMarker mFlatMarker;
    protected GoogleMap mGoogleMap;

    private Map.MapTransformListener m_mapTransformListener = null;
    private MapRenderListener m_mapRenderListener = null;

    /**
     * Set on the caller's thread by showInfoWindow and hideInfoWindow before the event runs, so
     * isInfoWindowShown and later queued do* methods see the requested state.
     */
    private boolean m_isInfoShown;
    /**
     * True while the render listener is attached, between a transform start and its end; lets
     * disableInfoBubbleOrientationCorrection detach it when the marker goes away mid-transform.
     */
    private boolean m_inTransform = false;

    private MapEventQueue mQueue = MapEventQueue.getInstance();

    /**
     * Atomic so markers created on different threads still get distinct ids.
     */
    private static final AtomicInteger s_nextId = new AtomicInteger();
    private final String m_id = Integer.toString(s_nextId.getAndIncrement());

    /**
     * Adds this marker's map objects to the caller's list for bulk removal. The orientation
     * listeners are dropped before m_mapView is cleared, because
     * disableInfoBubbleOrientationCorrection locks on and reads through m_mapView. Once it is
     * null, setters that check it stop posting events.
     */
    protected void collectMapObjectsForClear(List<MapObject> list) {
        if (null != m_mapMarker) {
            list.add(m_mapMarker);
        }
        if (null != m_mapProxyMarker) {
            list.add(m_mapProxyMarker);
        }
        if (null != mFlatMarker) {
            list.add(mFlatMarker.getModel());
        }
        if (null != m_mapTransformListener) {
            disableInfoBubbleOrientationCorrection();
        }

        m_mapView = null;
    }

    /**
     * Places the proxy for the current orientation at once, then registers a transform listener
     * that attaches the render listener only while the map is moving, so the per-frame orientation
     * check runs only during transforms.
     */
    private void enableInfoBubbleOrientationCorrection() {
        m_currentOrientation = map().getMapState().getOrientation();
        setInfoWindowOrientationFix(m_currentOrientation,
                getInfoAnchor(m_options));

        m_mapRenderListener = new MapRenderListener() {
            @Override
            public void onDrawEnd(boolean success, long gpuTime) {
                // Recomputes only when the orientation differs from the one last applied, so
                // frames without rotation skip the matrix work.
                if (m_currentOrientation != map().getMapState()
                        .getOrientation()) {
                    m_currentOrientation = map().getMapState()
                            .getOrientation();
                    setInfoWindowOrientationFix(m_currentOrientation,
                            getInfoAnchor(m_options));
                }
            }

            @Override
            public void onSizeChanged(int width, int height) {
            }
        };

        m_mapTransformListener = new Map.MapTransformListener() {

            @Override
            public void onMapTransformStart() {
                if (null != m_mapRenderListener && null != m_mapView) {
                    // Locks on the view so attaching the listener and setting m_inTransform happen
                    // together with respect to disableInfoBubbleOrientationCorrection.
                    synchronized (m_mapView) {
                        m_mapView.addRenderListener(m_mapRenderListener);
                        m_inTransform = true;
                    }
                }
            }

            @Override
            public void onMapTransformEnd(MapState arg0) {
                if (null != m_mapRenderListener && null != m_mapView) {
                    synchronized (m_mapView) {
                        m_mapView.removeRenderListener(m_mapRenderListener);
                        m_inTransform = false;
                    }
                }
            }
        };
        map().addMapTransformListener(m_mapTransformListener);
    }

    /**
     * A render listener still attached mid-transform is removed under the same lock; afterwards
     * both listeners are cleared, and a null m_mapTransformListener is what doShowInfoWindow,
     * doRemoveMarker and collectMapObjectsForClear test to see that correction is off.
     */
    private void disableInfoBubbleOrientationCorrection() {
        synchronized (m_mapView) {
            if (m_inTransform) {
                m_mapView.removeRenderListener(m_mapRenderListener);
                m_inTransform = false;
            }
        }
        map().removeMapTransformListener(m_mapTransformListener);
        m_mapTransformListener = null;
        m_mapRenderListener = null;
    }

    /**
     * Sets the proxy anchor in pixels so the bubble stays at the info anchor of a rotated flat
     * marker. The anchor is taken relative to the icon's bottom centre, scaled to pixels, rotated
     * by the negated orientation and shifted right by half the width. Example, 40x60 icon, info
     * anchor (0.5, 0): (0, 1) scales to (0, 60); at angle 0 it ends at (20, 60), at angle 90
     * rotation gives (60, 0) and the result is (80, 0). At angle 0 it matches setProxyAnchor.
     */
    private void setInfoWindowOrientationFix(float angle, PointF newAnchor) {
        if (null != m_mapProxyMarker && null != m_mapMarker) {
            float[] inPoints = new float[] { 0.5f - newAnchor.x,
                    1 - newAnchor.y };
            Image mapMarkerIcon = m_mapMarker.getIcon();

            final Matrix mat = new Matrix();
            mat.postScale(mapMarkerIcon.getWidth(), mapMarkerIcon.getHeight());
            mat.postRotate(-angle);
            mat.postTranslate(mapMarkerIcon.getWidth() * 0.5f, 0.0f);
            mat.mapPoints(inPoints);

            m_mapProxyMarker.setAnchorPoint(new PointF(inPoints[0],
                    inPoints[1]));
        }
    }

    /**
     * Returns the cached default icon, loading it on first use from the bundled image that matches
     * the screen density.
     */
    private static Bitmap getDefaultBitmap(Context context) {
        if (null != m_defaultBitmap) {
            return m_defaultBitmap;
        }

        String markerName;
        switch (context.getResources().getDisplayMetrics().densityDpi) {
        case DisplayMetrics.DENSITY_LOW:
            markerName = DEFAULT_MARKER_LDPI;
            break;
        case DisplayMetrics.DENSITY_MEDIUM:
            markerName = DEFAULT_MARKER_MDPI;
            break;
        case DisplayMetrics.DENSITY_HIGH:
            markerName = DEFAULT_MARKER_HDPI;
            break;
        case DisplayMetrics.DENSITY_XHIGH:
            markerName = DEFAULT_MARKER_XHDPI;
            break;
        // Densities without their own image fall back by size: above DENSITY_XHIGH the xhdpi image
        // is used, anything else gets mdpi, so 213 dpi, for example, picks mdpi.
        default:
            markerName = context.getResources().getDisplayMetrics().densityDpi > DisplayMetrics.DENSITY_XHIGH ? DEFAULT_MARKER_XHDPI
                    : DEFAULT_MARKER_MDPI;
        }

        byte[] data = ResourceManager.getResourceData(context, "./res/images/"
                + markerName);
        m_defaultBitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
        // Decoded bitmaps are immutable by default; the copy is a mutable ARGB_8888 bitmap, the
        // same format modifyBitmap produces.
        m_defaultBitmap = m_defaultBitmap.copy(Bitmap.Config.ARGB_8888, true);
        return m_defaultBitmap;
    }

    /**
     * With hue conversion, every pixel takes the given hue and full saturation. It keeps its
     * value, and its alpha is scaled by aFactor. A negative hue skips this and only scales alpha.
     */
    private static Bitmap modifyBitmap(Bitmap src, float aFactor, float hue,
            boolean isHsvConversion) {
        Bitmap newBitmap;
        if (isHsvConversion && hue >= 0.0f) {
            int[] pixels = new int[src.getWidth() * src.getHeight()];
            src.getPixels(pixels, 0, src.getWidth(), 0, 0, src.getWidth(),
                    src.getHeight());
            float[] hsv = new float[3];
            for (int i = 0; i < pixels.length; i++) {
                // Alpha is read before the HSV conversion because HSVToColor takes alpha
                // separately; alpha 200 with aFactor 0.5 becomes 100.
                int alpha = Color.alpha(pixels[i]);
                Color.colorToHSV(pixels[i], hsv);
                hsv[0] = hue;
                hsv[1] = 1.0f;
                pixels[i] = Color.HSVToColor((int) (alpha * aFactor), hsv);
            }
            newBitmap = Bitmap.createBitmap(pixels, src.getWidth(),
                    src.getHeight(), Bitmap.Config.ARGB_8888);
        } else {
            newBitmap = Bitmap.createBitmap(src.getWidth(), src.getHeight(),
                    Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(newBitmap);
            Paint paint = new Paint();
            // The factor scales 255 and is truncated, so 0.5 gives alpha 127; drawing through this
            // paint copies src with its alpha scaled.
            paint.setAlpha((int) (aFactor * 0xFF));
            canvas.drawBitmap(src, 0f, 0f, paint);
        }
        return newBitmap;
    }

    /**
     * Builds the bitmap for a descriptor: null or default uses the cached default image, a default
     * with hue enabled is recoloured, anything else uses the descriptor's own bitmap. Alpha is
     * baked in only when setAlpha is true and aFactor is below 1; the icon path passes false and
     * relies on setTransparency. When nothing changes, the returned object is the cached or
     * descriptor bitmap itself, so callers must not draw into it.
     */
    private Bitmap getModifiedBitmap(BitmapDescriptor src, float aFactor,
            boolean setAlpha) {
        Bitmap newBitmap;

        if (null == src) {
            newBitmap = getDefaultBitmap(m_mapView.getContext());
            if (setAlpha && aFactor < 1f) {
                newBitmap = modifyBitmap(newBitmap, aFactor, 0f, false);
            }
        } else if (src.m_isDefault) {
            newBitmap = getDefaultBitmap(m_mapView.getContext());
            if (src.m_isHueEnabled) {
                // With hue enabled the recolour always runs, and the alpha factor is 1 unless
                // alpha is to be baked in.
                newBitmap = modifyBitmap(newBitmap, (setAlpha ? aFactor : 1f),
                        src.m_hue, true);
            } else if (setAlpha && aFactor < 1f) {
                newBitmap = modifyBitmap(newBitmap, aFactor, 0f, false);
            }
        } else {
            newBitmap = src.m_bitmap;
            if (setAlpha && aFactor < 1f) {
                newBitmap = modifyBitmap(newBitmap, aFactor, 0f, false);
            }
        }

        return newBitmap;
    }

    /**
     * Sets the centre to its current value without animation, leaving the view in place; called
     * after each change to the flat model so the new state gets drawn.
     */
    private void requestRedraw() {
        m_mapView.getMap().setCenter(m_mapView.getMap().getCenter(), MapAnimation.NONE);
    }

    /**
     * Queues doAddMarker; nothing happens until a map view is assigned.
     */
    protected void addMarker() {
        if (null != m_mapView) {
            mQueue.post(new MapEvent(m_mapView) {
                @Override
                public void run(Object ptr, com.here.android.restricted.mapping.Map map) {
                    doAddMarker();
                }
            });
        }
    }

    /**
     * Casts the view's map to the restricted Map type on which objects and transform listeners are
     * added and removed here.
     */
    private com.here.android.restricted.mapping.Map map() {
        return (com.here.android.restricted.mapping.Map) m_mapView.getMap();
    }

    /**
     * Makes a marker at the coordinate whose image is a new bitmap of bmp's size with no drawing
     * on it, so it takes the marker's space without showing the picture.
     */
    private MapMarker createProxy(GeoCoordinate coordinate, Bitmap bmp) {
        Bitmap newBmp = Bitmap.createBitmap(bmp.getWidth(), bmp.getHeight(),
                Bitmap.Config.ARGB_8888);
        Image img = MapFactory.createImage();
        img.setBitmap(newBmp);
        return MapFactory.createMapMarker(coordinate, img);
    }

    /**
     * The proxy has the main icon's pixel size, which setProxyAnchor and
     * setInfoWindowOrientationFix rely on when they convert anchors with the marker icon's
     * dimensions; it carries the title and snippet shown in the bubble.
     */
    private MapMarker createInfoBubbleProxy() {
        Image icon = m_mapMarker.getIcon();
        Bitmap bmp = Bitmap.createBitmap((int) icon.getWidth(),
                (int) icon.getHeight(), Bitmap.Config.ARGB_8888);

        Image img = MapFactory.createImage();
        img.setBitmap(bmp);

        MapMarker marker = MapFactory.createMapMarker(
                m_mapMarker.getCoordinate(), img);
        marker.setDescription(m_options.getSnippet());
        marker.setTitle(m_options.getTitle());

        return marker;
    }

    /**
     * Replaces the proxy bitmap with a transparent one when the main icon changed size, for
     * example when a rotation turns a 40x60 icon into 62x42; equal sizes leave it untouched.
     */
    private void setProxyIcon() {
        if (null != m_mapProxyMarker && null != m_mapMarker) {
            Image fromIcon = m_mapMarker.getIcon();
            Image toIcon = m_mapProxyMarker.getIcon();

            if (fromIcon.getWidth() != toIcon.getWidth()
                    || fromIcon.getHeight() != toIcon.getHeight()) {
                Bitmap proxyBmp = Bitmap.createBitmap((int) fromIcon.getWidth(),
                        (int) fromIcon.getHeight(), Bitmap.Config.ARGB_8888);
                proxyBmp.eraseColor(android.graphics.Color.TRANSPARENT);
                toIcon.setBitmap(proxyBmp);
            }
        }
    }

    /**
     * Reuses from when it already has bmp's size; otherwise, including when from is null, returns
     * a new transparent image of that size.
     */
    private Image createEmptyIcon(Image from, Bitmap bmp) {
        final int width = bmp.getWidth();
        final int height = bmp.getHeight();

        if (null == from || (from.getWidth() != width || from.getHeight() != height)) {
            final Bitmap newBitmap = Bitmap.createBitmap(width, height,
                    Bitmap.Config.ARGB_8888);
            newBitmap.eraseColor(android.graphics.Color.TRANSPARENT);
            final Image newImg = MapFactory.createImage();
            newImg.setBitmap(newBitmap);
            return newImg;
        }

        return from;
    }


    /**
     * Marker anchor from the options as fractions of the icon size; (0.5, 1), for instance, is the
     * bottom centre.
     */
    private PointF getAnchor(final MarkerOptions options) {
        float anchorU = m_options.getAnchorU();
        float anchorV = m_options.getAnchorV();
        return new PointF(anchorU, anchorV);
    }

    /**
     * Info window anchor from the options, in the same fractional units.
     */
    private PointF getInfoAnchor(final MarkerOptions options) {
        float anchorU = m_options.getInfoWindowAnchorU();
        float anchorV = m_options.getInfoWindowAnchorV();
        return new PointF(anchorU, anchorV);
    }

    /**
     * Creates the map objects from m_options and adds them. A flat marker gets alpha baked into
     * its bitmap plus a transparent placeholder; an upright marker gets a rotated icon when
     * rotation is non-zero and uses setTransparency for alpha. The flat model is added before the
     * placeholder. Existing objects are replaced without removal, so a rebuild must remove them
     * first, as doSetFlat does.
     */
    private void doAddMarker() {
        LatLng latlng = m_options.getPosition();
        GeoCoordinate coordinate = MapFactory.createGeoCoordinate(
                latlng.latitude, latlng.longitude);
        BitmapDescriptor bmpDescr = m_options.getIcon();
        if (m_options.isFlat()) {
            Bitmap bmp = getModifiedBitmap(m_options.getIcon(),
                    m_options.getAlpha(), true);
            m_mapMarker = createProxy(coordinate, bmp);
            m_mapMarker.setIcon(createEmptyIcon(m_mapMarker.getIcon(), bmp));

            mFlatMarker = new FlatMarker(m_mapMarker, null, bmp);
            mFlatMarker.setRotation(m_options.getRotation());
            mFlatMarker.setAnchor(getAnchor(m_options));
            mFlatMarker.setVisible(m_options.isVisible());
            mFlatMarker.setPosition(coordinate);
        } else {
            m_mapMarker = MapFactory.createMapMarker();
            m_mapMarker.setCoordinate(coordinate);
            if (m_options.getRotation() != 0.0f) {
                setMarkerRotatedIcon(m_options.getRotation(), bmpDescr);
                // The anchor is computed after the icon is set because it is scaled by the rotated
                // icon's size.
                setMarkerRotatedAnchor(m_options.getRotation(), getAnchor(m_options),
                        m_mapMarker.getIcon());
            } else {
                setMarkerIcon(bmpDescr);
                setMarkerAnchor(getAnchor(m_options), m_mapMarker.getIcon());
            }

            m_mapMarker.setTransparency(m_options.getAlpha());
        }

        m_mapMarker.setDescription(m_options.getSnippet());
        m_mapMarker.setTitle(m_options.getTitle());
        m_mapMarker.setVisible(m_options.isVisible());
        m_mapMarker.setDraggable(m_options.isDraggable());

        if (null != mFlatMarker) {
            map().addMapObject(mFlatMarker.getModel());
        }
        map().addMapObject(m_mapMarker);
    }

    /**
     * Stores the flag before posting, since doAddMarker reads flatness from m_options when it
     * rebuilds. Does nothing when the value is unchanged or the marker is not on a map.
     */
    public void setFlat(final boolean flat) {
        if (m_options.isFlat() == flat || null == m_mapView) {
            return;
        }

        m_options.flat(flat);
        mQueue.post(new MapEvent(m_mapView, flat) {
            @Override
            public void run(Object ptr, com.here.android.restricted.mapping.Map map) {
                doSetFlat((Boolean) ptr);
            }
        });
    }

    private void doSetFlat(boolean flat) {
        // Leaving flat mode turns off orientation correction while its listeners still exist;
        // entering flat mode needs nothing here because doShowInfoWindow below enables it.
        if (m_isInfoShown && !flat) {
            disableInfoBubbleOrientationCorrection();
        }

        if (null != mFlatMarker) {
            map().removeMapObject(mFlatMarker.getModel());
        }
        mFlatMarker = null;
        map().removeMapObject(m_mapMarker);

        doAddMarker();

        // The proxy already exists at this point, so it is resized to the new icon, then
        // re-anchored, and correction is re-enabled when flat.
        if (m_isInfoShown) {
            setProxyIcon();
            doShowInfoWindow(true);
        }
    }

    /**
     * A rotation set before the main marker exists is only stored; doAddMarker applies it when it
     * runs.
     */
    public void setRotation(final float rotation) {
        if (rotation == m_options.getRotation() || null == m_mapView) {
            return;
        }

        m_options.rotation(rotation);
        if (null == m_mapMarker) {
            return;
        }

        mQueue.post(new MapEvent(m_mapView, rotation) {
            @Override
            public void run(Object ptr, com.here.android.restricted.mapping.Map map) {
                doSetRotation((Float) ptr);
            }
        });
    }

    /**
     * Draws src rotated about its centre into a new bitmap as large as the rotated bounds plus two
     * pixels. Example: a 40x60 bitmap at 90 degrees has bounds 60x40, giving a 62x42 result with
     * the image centred.
     */
    private static Bitmap rotateBitmap(float degrees, Bitmap src) {
        RectF bounds = new RectF(-0.5f * src.getWidth(), -0.5f
                * src.getHeight(), 0.5f * src.getWidth(), 0.5f
                * src.getHeight());

        final Matrix mat = new Matrix();
        mat.postRotate(degrees);
        mat.mapRect(bounds);

        Bitmap bitmap = Bitmap.createBitmap((int) bounds.width() + 2,
                (int) bounds.height() + 2, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        // Moves the source centre to the origin, rotates there, then moves it to the centre of the
        // new bitmap.
        Matrix drawMatrix = new Matrix();
        drawMatrix.postTranslate(-src.getWidth() / 2f, -src.getHeight() / 2f);
        drawMatrix.postRotate(degrees);
        drawMatrix.postTranslate(bitmap.getWidth() / 2f, bitmap.getHeight() / 2f);
        canvas.drawBitmap(src, drawMatrix, null);

        return bitmap;
    }

    /**
     * Finds where a fractional anchor lands inside the bounds of the rotated unit square: the
     * square is shifted so the anchor sits at the origin, rotated, and the origin is expressed as
     * fractions of the new bounds. Example: anchor (0.5, 1) at 90 degrees maps the corners to x
     * 0..1 and y -0.5..0.5, giving (0, 0.5), the middle of the left edge.
     */
    private static PointF rotateAnchor(float degrees, PointF anchor) {
        RectF bounds = new RectF(0.0f, 0.0f, 1.0f, 1.0f);

        final Matrix mat = new Matrix();
        mat.postTranslate(-anchor.x, -anchor.y);
        mat.postRotate(degrees);
        mat.mapRect(bounds);

        return new PointF(-bounds.left / bounds.width(), -bounds.top / bounds.height());
    }

    /**
     * The fractions come from the options' anchor and are scaled by image's size, so the rotated
     * icon must already be set.
     */
    private void setMarkerRotatedAnchor(float degrees, PointF anchor, Image image) {
        PointF pt = rotateAnchor(degrees, getAnchor(m_options));
        pt.x *= image.getWidth();
        pt.y *= image.getHeight();
        m_mapMarker.setAnchorPoint(pt);
    }

    /**
     * Alpha is not baked in here because the icon path applies it with setTransparency.
     */
    private void setMarkerRotatedIcon(float degrees, BitmapDescriptor desc) {
        Bitmap bitmap = rotateBitmap(degrees, getModifiedBitmap(desc, 1f, false));
        Image image = MapFactory.createImage();
        image.setBitmap(bitmap);
        m_mapMarker.setIcon(image);
    }

    /**
     * Example: anchor (0.5, 1) on a 40x60 icon gives (20, 60).
     */
    private void setMarkerAnchor(PointF anchor, Image image) {
        m_mapMarker.setAnchorPoint(new PointF(anchor.x * image.getWidth(),
                anchor.y * image.getHeight()));
    }

    /**
     * Flat markers rotate their model; upright ones regenerate icon and anchor, and since the icon
     * size changes, the proxy is resized and re-anchored while the window is shown.
     */
    private void doSetRotation(float newRotation) {
        if (null != mFlatMarker) {
            mFlatMarker.setRotation(newRotation);
            requestRedraw();
        } else {
            if (newRotation != 0.0f) {
                setMarkerRotatedIcon(newRotation, m_options.getIcon());
                setMarkerRotatedAnchor(newRotation, getAnchor(m_options),
                        m_mapMarker.getIcon());
            } else {
                setMarkerIcon(m_options.getIcon());
                setMarkerAnchor(getAnchor(m_options), m_mapMarker.getIcon());
            }
            if (m_isInfoShown) {
                setProxyIcon();
                setProxyAnchor(getInfoAnchor(m_options));
            }
        }
    }

    /**
     * Accepts only values from 0 to 1 that differ from the current one, and only while on a map.
     */
    public void setAlpha(final float alpha) {
        if (!(alpha >= 0 && alpha <= 1.0f && alpha != m_options.getAlpha()
                && null != m_mapView)) {
            return;
        }

        m_options.alpha(alpha);
        mQueue.post(new MapEvent(m_mapView, alpha) {
            @Override
            public void run(Object ptr, com.here.android.restricted.mapping.Map map) {
                doSetAlpha((Float) ptr);
            }
        });
    }

    /**
     * The flat bitmap is rebuilt from the original icon each time, so calls do not compound: 0.5
     * then 0.8 gives 0.8, not 0.4.
     */
    private void doSetAlpha(float alpha) {
        if (null != mFlatMarker) {
            mFlatMarker.setBitmap(getModifiedBitmap(m_options.getIcon(), alpha, true));
            requestRedraw();
        } else {
            m_mapMarker.setTransparency(alpha);
        }
    }

    public float getAlpha() {
        return m_options.getAlpha();
    }

    public float getRotation() {
        return m_options.getRotation();
    }

    public boolean isFlat() {
        return m_options.isFlat();
    }

    /**
     * Rejects values outside 0 to 1 or equal to the current pair. While the window is hidden only
     * the options change, since doShowInfoWindow reads them when it next shows the window.
     */
    public void setInfoWindowAnchor(final float anchorU, final float anchorV) {
        if (!(anchorU >= 0 && anchorU <= 1.0f && anchorV >= 0 && anchorV <= 1.0f
                && (m_options.getInfoWindowAnchorU() != anchorU || m_options
                        .getInfoWindowAnchorV() != anchorV) && null != m_mapView)) {
            return;
        }

        m_options.infoWindowAnchor(anchorU, anchorV);
        if (!m_isInfoShown) {
            return;
        }

        mQueue.post(new MapEvent(m_mapView, new PointF(anchorU, anchorV)) {
            @Override
            public void run(Object ptr, com.here.android.restricted.mapping.Map map) {
                doSetInfoAnchor((PointF) ptr);
            }
        });
    }

    /**
     * Places the proxy so the bubble appears at the info anchor of the upright icon, measured with
     * the main icon's size. Example: a 40x60 icon with anchor (0.5, 0) gives (20, 60), the proxy's
     * bottom centre.
     */
    private void setProxyAnchor(PointF anchor) {
        if (null != m_mapMarker && null != m_mapProxyMarker) {
            Image markerIcon = m_mapMarker.getIcon();
            m_mapProxyMarker
                    .setAnchorPoint(new PointF(markerIcon.getWidth()
                            * (1.0f - anchor.x), markerIcon.getHeight()
                            * (1.0f - anchor.y)));
        }
    }

    private void doSetInfoAnchor(PointF anchor) {
        if (m_options.isFlat()) {
            // Flat markers reuse the orientation last applied; upright ones need no rotation.
            setInfoWindowOrientationFix(m_currentOrientation, anchor);
        } else {
            setProxyAnchor(anchor);
        }
    }

    public void remove() {
        if (null == m_mapView) {
            return;
        }

        mQueue.post(new MapEvent(m_mapView) {
            @Override
            public void run(Object ptr, com.here.android.restricted.mapping.Map map) {
                doRemoveMarker();
            }
        });
    }

    /**
     * Orientation listeners are disabled before m_mapView is cleared, as they lock on it; after
     * that, setters that check m_mapView stop posting.
     */
    protected void doRemoveMarker() {
        if (null != m_mapTransformListener) {
            disableInfoBubbleOrientationCorrection();
        }
        map().removeMapObject(m_mapMarker);
        if (null != mFlatMarker) {
            map().removeMapObject(mFlatMarker.getModel());
        }
        if (null != m_mapProxyMarker) {
            map().removeMapObject(m_mapProxyMarker);
        }
        m_mapView = null;
    }

    public void setAnchor(final float anchorU, final float anchorV) {
        // Options are stored even without a map so the value is used when the marker is added. The
        // two floats travel as a list because a MapEvent carries one object.
        m_options.anchor(anchorU, anchorV);
        if (null != m_mapView) {
            List<Float> coords = new ArrayList<Float>();
            coords.add(anchorU);
            coords.add(anchorV);
            mQueue.post(new MapEvent(m_mapView, coords) {
                @Override
                public void run(Object ptr, com.here.android.restricted.mapping.Map map) {
                    @SuppressWarnings("unchecked")
                    List<Float> list = (List<Float>) ptr;
                    PointF anchor = new PointF(list.get(0), list.get(1));
                    doSetAnchor(anchor);

                }
            });
        }
    }

    /**
     * Rotated upright markers need the anchor recomputed against the rotated icon; unrotated ones
     * scale it directly.
     */
    private void doSetAnchor(PointF anchor) {
        if (null != mFlatMarker) {
            mFlatMarker.setAnchor(anchor);
            requestRedraw();
        } else {
            Image markerIcon = m_mapMarker.getIcon();
            if (m_options.getRotation() == 0.0f) {
                setMarkerAnchor(anchor, markerIcon);
            } else {
                setMarkerRotatedAnchor(m_options.getRotation(), anchor,
                        markerIcon);
            }
        }
    }

    public void setIcon(final BitmapDescriptor descriptor) {
        // A null descriptor is ignored rather than resetting to the default icon.
        if (null == descriptor || null == m_mapView) {
            return;
        }

        m_options.icon(descriptor);
        mQueue.post(new MapEvent(m_mapView, descriptor) {
            @Override
            public void run(Object ptr, com.here.android.restricted.mapping.Map map) {
                doSetIcon((BitmapDescriptor) ptr);
            }
        });
    }

    /**
     * Null or default descriptors take the icon of a throwaway marker made by MapFactory, hued
     * when enabled. Otherwise the bitmap is written into the existing icon, which is then assigned
     * to the marker again.
     */
    private void setMarkerIcon(BitmapDescriptor bmpDescr) {
        if (null == bmpDescr || bmpDescr.m_isDefault) {
            MapMarker tempMarker = (null != bmpDescr && bmpDescr.m_isHueEnabled ? MapFactory
                            .createMapMarker(bmpDescr.m_hue)
                            : MapFactory.createMapMarker());
            m_mapMarker.setIcon(tempMarker.getIcon());
        } else {
            Image markerIcon = m_mapMarker.getIcon();
            markerIcon.setBitmap(bmpDescr.m_bitmap);
            m_mapMarker.setIcon(m_mapMarker.getIcon());
        }
    }

    /**
     * Upright markers rebuild icon and anchor as doAddMarker does; flat ones rebuild the bitmap
     * with the stored alpha and resize the placeholder. While the window is shown, the proxy is
     * resized to the new icon and re-anchored in the way its mode needs.
     */
    private void doSetIcon(BitmapDescriptor descriptor) {
        if (null == mFlatMarker) {
            if (m_options.getRotation() != 0.0f) {
                setMarkerRotatedIcon(m_options.getRotation(), descriptor);
                setMarkerRotatedAnchor(m_options.getRotation(),
                        getAnchor(m_options), m_mapMarker.getIcon());
            } else {
                setMarkerIcon(descriptor);
                setMarkerAnchor(getAnchor(m_options), m_mapMarker.getIcon());
            }
        } else {
            Bitmap bmp = getModifiedBitmap(m_options.getIcon(),
                    m_options.getAlpha(), true);
            mFlatMarker.setBitmap(bmp);
            m_mapMarker.setIcon(createEmptyIcon(m_mapMarker.getIcon(), bmp));
            requestRedraw();
        }

        if (m_isInfoShown) {
            setProxyIcon();
            if (m_options.isFlat()) {
                setInfoWindowOrientationFix(m_currentOrientation,
                        getInfoAnchor(m_options));
            } else {
                setProxyAnchor(getInfoAnchor(m_options));
            }
        }
    }

    /**
     * The id is taken from a counter when the marker is created, so every marker has its own id
     * and keeps it when an option changes.
     */
    public String getId() {
        return m_id;
    }

    public void setPosition(final LatLng pos) {
        // A null position is ignored.
        if (pos == null || null == m_mapView) {
            return;
        }

        m_options.position(pos);
        mQueue.post(new MapEvent(m_mapView, pos) {
            @Override
            public void run(Object ptr, com.here.android.restricted.mapping.Map map) {
                doSetPosition((LatLng) ptr);
            }
        });
    }

    /**
     * Moves the placeholder, the flat model and, when present, the info proxy together so the
     * bubble follows the marker.
     */
    private void doSetPosition(LatLng pos) {
        GeoCoordinate coordinate = MapFactory.createGeoCoordinate(
                pos.latitude, pos.longitude);
        m_mapMarker.setCoordinate(coordinate);
        if (null != mFlatMarker) {
            mFlatMarker.setPosition(coordinate);
            requestRedraw();
        }
        if (null != m_mapProxyMarker) {
            m_mapProxyMarker.setCoordinate(coordinate);
        }
    }

    public LatLng getPosition() {
        return m_options.getPosition();
    }

    public void setTitle(final String title) {
        // Unlike setPosition or setIcon, the title is stored even when the marker is not on a map;
        // the same holds for snippet, draggable and visible.
        m_options.title(title);
        if (null != m_mapView) {
            mQueue.post(new MapEvent(m_mapView, title) {
                @Override
                public void run(Object ptr, com.here.android.restricted.mapping.Map map) {
                    doSetTitle((String) ptr);
                }
            });
        }
    }

    private void doSetTitle(String title) {
        m_mapMarker.setTitle(title);
    }

    public String getTitle() {
        return m_options.getTitle();
    }

    public void setSnippet(final String snippet) {
        m_options.snippet(snippet);
        if (null != m_mapView) {
            mQueue.post(new MapEvent(m_mapView, snippet) {
                @Override
                public void run(Object ptr, com.here.android.restricted.mapping.Map map) {
                    doSetSnippet((String) ptr);
                }
            });
        }
    }

    private void doSetSnippet(String snippet) {
        m_mapMarker.setDescription(snippet);
    }

    public String getSnippet() {
        return m_options.getSnippet();
    }

    public void setDraggable(final boolean draggable) {
        m_options.draggable(draggable);
        if (null != m_mapView) {
            mQueue.post(new MapEvent(m_mapView, draggable) {
                @Override
                public void run(Object ptr, com.here.android.restricted.mapping.Map map) {
                    doSetDraggable((Boolean) ptr);
                }
            });
        }
    }

    private void doSetDraggable(boolean draggable) {
        m_mapMarker.setDraggable(draggable);
    }

    public boolean isDraggable() {
        return m_options.isDraggable();
    }

    public void showInfoWindow() {
        // Hidden markers do not show the window. The flag is set before posting so
        // isInfoWindowShown reports the request immediately.
        if (!m_options.isVisible() || null == m_mapView) {
            return;
        }

        m_isInfoShown = true;
        mQueue.post(new MapEvent(m_mapView, m_isInfoShown) {
            @Override
            public void run(Object ptr, com.here.android.restricted.mapping.Map map) {
                doShowInfoWindow((Boolean) ptr);
            }
        });
    }

    public void hideInfoWindow() {
        // Posts only when the window is marked shown.
        if (!m_isInfoShown || null == m_mapView) {
            return;
        }

        m_isInfoShown = false;
        mQueue.post(new MapEvent(m_mapView, m_isInfoShown) {
            @Override
            public void run(Object ptr, com.here.android.restricted.mapping.Map map) {
                doShowInfoWindow((Boolean) ptr);
            }
        });
    }

    /**
     * Showing creates and adds the proxy once, so repeated calls only re-anchor it; for flat
     * markers the first show starts orientation correction and later ones reapply the stored
     * orientation. Hiding removes the proxy and, for flat markers, stops correction.
     */
    private void doShowInfoWindow(Boolean show) {
        if (show) {
            if (m_mapProxyMarker == null) {
                m_mapProxyMarker = createInfoBubbleProxy();

                map().addMapObject(m_mapProxyMarker);
                m_mapProxyMarker.showInfoBubble();
            }

            // This upright placement is replaced below for flat markers.
            setProxyAnchor(new PointF(m_options.getInfoWindowAnchorU(),
                    m_options.getInfoWindowAnchorV()));

            if (m_options.isFlat()) {
                if (null == m_mapTransformListener) {
                    enableInfoBubbleOrientationCorrection();
                } else {
                    setInfoWindowOrientationFix(m_currentOrientation, getInfoAnchor(m_options));
                }
            }
        } else {
            if (null != m_mapProxyMarker) {
                m_mapProxyMarker.hideInfoBubble();
                map().removeMapObject(m_mapProxyMarker);
                m_mapProxyMarker = null;
            }

            if (m_options.isFlat()) {
                disableInfoBubbleOrientationCorrection();
            }
        }
    }

    public boolean isInfoWindowShown() {
        return m_isInfoShown;
    }

    public void setVisible(final boolean visible) {
        m_options.visible(visible);
        if (null != m_mapView) {
            mQueue.post(new MapEvent(m_mapView, visible) {
                @Override
                public void run(Object ptr, com.here.android.restricted.mapping.Map map) {
                    doSetVisible((Boolean) ptr);
                }
            });
        }
    }

    private void doSetVisible(Boolean visible) {
        if (null != m_mapMarker) {
            m_mapMarker.setVisible(visible);
        }
        if (null != mFlatMarker) {
            mFlatMarker.getModel().setVisible(visible);
        }
        // While the window is marked shown, the proxy's bubble follows the marker's visibility.
        if (m_isInfoShown) {
            if (visible) {
                m_mapProxyMarker.showInfoBubble();
            } else {
                m_mapProxyMarker.hideInfoBubble();
            }
        }
    }

    public boolean isVisible() {
        return m_options.isVisible();
    }

    /**
     * Markers are equal when all their option values match; the id is not compared, so two markers
     * built from the same options are equal.
     */
    @Override
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (object == null) {
            return false;
        }
        if (!(object instanceof Marker)) {
            return false;
        }

        Marker test = (Marker) object;
        // Returns false when exactly one side lacks options.
        if ((this.m_options == null || test.m_options == null)
                && !(test.m_options == this.m_options)) {
            return false;
        }

        BitmapDescriptor thisIcon = this.m_options.getIcon();
        BitmapDescriptor otherIcon = test.m_options.getIcon();
        boolean thisIconIsNull = (thisIcon == null);
        boolean otherIconIsNull = (test.m_options.getIcon() == null);
        // Icons must be both null or both set; two set icons also need the same default and hue
        // flags, the same hue and equal bitmaps, where two null bitmaps count as equal.
        boolean iconsEqual = ((thisIconIsNull && !otherIconIsNull) ||
                (!thisIconIsNull && otherIconIsNull)) ? false : true;

        if (iconsEqual) {
            if (!thisIconIsNull) {
                iconsEqual = false;

                if (otherIcon != null &&
                    thisIcon.m_isDefault == otherIcon.m_isDefault &&
                    thisIcon.m_isHueEnabled == otherIcon.m_isHueEnabled &&
                    thisIcon.m_hue == otherIcon.m_hue) {
                    if (thisIcon.m_bitmap != null) {
                        iconsEqual = thisIcon.m_bitmap.equals(otherIcon.m_bitmap);
                    } else if (otherIcon.m_bitmap == null) {
                        iconsEqual = true;
                    }
                }
            }
        }

        return isVisible() == test.isVisible() &&
                isDraggable() == test.isDraggable() &&
                m_options.getAnchorU() == test.m_options.getAnchorU() &&
                m_options.getAnchorV() == test.m_options.getAnchorV() &&
                iconsEqual &&
                (getPosition() != null ? getPosition().equals(test.getPosition()) : test.getPosition() == null ) &&
                (getSnippet() != null ? getSnippet().equals(test.getSnippet()) : test.getSnippet() == null) &&
                (getTitle()   != null ? getTitle().equals(test.getTitle()) : test.getTitle() == null) &&
                isFlat() == test.isFlat() &&
                getRotation() == test.getRotation() &&
                getAlpha() == test.getAlpha() &&
                m_options.getInfoWindowAnchorU() == test.m_options.getInfoWindowAnchorU() &&
                m_options.getInfoWindowAnchorV() == test.m_options.getInfoWindowAnchorV();
    }

    @Override
    public int hashCode() {
        // Hashes the same option fields that equals compares, with 1231 and 1237 for booleans as
        // Boolean.hashCode uses and 31 as the multiplier; without options the result stays 1.
        int result = 1;

        if (m_options != null) {
            BitmapDescriptor bds = m_options.getIcon();

            result = 31 * result + (m_options.isVisible() ? 1231 : 1237);
            result = 31 * result + (m_options.isDraggable() ? 1231 : 1237);
            result = 31 * result + Float.floatToIntBits(m_options.getAnchorU());
            result = 31 * result + Float.floatToIntBits(m_options.getAnchorV());
            result = 31 * result + (bds != null && bds.m_bitmap != null ? bds.m_bitmap.hashCode() : 0);
            result = 31 * result + (bds != null ? (bds.m_isDefault ? 1231 : 1237) : 0);
            result = 31 * result + (bds != null ? (bds.m_isHueEnabled ? 1231 : 1237) : 0);
            result = 31 * result + (bds != null ? Float.floatToIntBits(bds.m_hue) : 0);
            result = 31 * result + (m_options.getPosition() != null ? m_options.getPosition().hashCode() : 0);
            result = 31 * result + (m_options.getSnippet()  != null ? m_options.getSnippet().hashCode() : 0);
            result = 31 * result + (m_options.getTitle()    != null ? m_options.getTitle().hashCode() : 0);
            result = 31 * result + (m_options.isFlat() ? 1231 : 1237);
            result = 31 * result + Float.floatToIntBits(m_options.getAlpha());
            result = 31 * result + Float.floatToIntBits(m_options.getRotation());
            result = 31 * result + Float.floatToIntBits(m_options.getInfoWindowAnchorU());
            result = 31 * result + Float.floatToIntBits(m_options.getInfoWindowAnchorV());
        }

        return result;
    }
}

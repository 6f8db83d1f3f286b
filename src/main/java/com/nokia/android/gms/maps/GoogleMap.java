/*
 * Wraps an engine map and its view behind a listener-and-options interface. It creates and tracks
 * markers, circles, polygons, polylines, ground overlays and tile overlays, and it turns engine
 * gestures, object selections, marker drags and transform events into application callbacks.
 * Camera, traffic, indoor, buildings and my-location settings changed before
 * onInitializationComplete are held in fields and pushed to the engine map once it arrives; a
 * my-location request is parked in m_setMyLocationEnabled. Each shape wrapper drops itself from
 * its tracking list when removed, which lets clear gather the engine objects of all the others and
 * remove them in one batch. Camera moves share one pending CancelableCallback, which is canceled
 * by any newer move or gesture and finished by the engine's transform-end event.
 */
package com.nokia.android.gms.maps;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.PointF;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;

import com.here.android.common.GeoCoordinate;
import com.here.android.common.GeoPosition;
import com.here.android.common.LocationMethod;
import com.here.android.common.LocationStatus;
import com.here.android.common.PositionListener;
import com.here.android.common.PositioningManager;
import com.here.android.common.ViewObject;
import com.here.android.mapping.Map;
import com.here.android.mapping.MapAnimation;
import com.here.android.mapping.MapEventListener;
import com.here.android.mapping.MapFactory;
import com.here.android.mapping.MapMarker;
import com.here.android.mapping.MapMarkerDragListener;
import com.here.android.mapping.MapObject;
import com.here.android.mapping.MapObjectType;
import com.here.android.mapping.MapState;
import com.here.android.mapping.PositionIndicator;
import com.nokia.android.gms.maps.model.CameraPosition;
import com.nokia.android.gms.maps.model.Circle;
import com.nokia.android.gms.maps.model.CircleOptions;
import com.nokia.android.gms.maps.model.GroundOverlay;
import com.nokia.android.gms.maps.model.GroundOverlayOptions;
import com.nokia.android.gms.maps.model.LatLng;
import com.nokia.android.gms.maps.model.MapEvent;
import com.nokia.android.gms.maps.model.MapEventQueue;
import com.nokia.android.gms.maps.model.Marker;
import com.nokia.android.gms.maps.model.MarkerOptions;
import com.nokia.android.gms.maps.model.Polygon;
import com.nokia.android.gms.maps.model.PolygonOptions;
import com.nokia.android.gms.maps.model.Polyline;
import com.nokia.android.gms.maps.model.PolylineOptions;
import com.nokia.android.gms.maps.model.RuntimeRemoteException;
import com.nokia.android.gms.maps.model.TileOverlay;
import com.nokia.android.gms.maps.model.TileOverlayOptions;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The {@code GoogleMap} class is the main point for manipulation of the map. It's only instantiated
 * by the {@link MapView} class.
 */
public class GoogleMap {
    /**
     * Callback interface for a camera animation
     */
    public static interface CancelableCallback {

        /**
         * Called when an animation has been canceled.
         */
        public void onCancel();

        /**
         * Called when an animation has finished. This will not be called if the animation was
         * canceled.
         */
        public void onFinish();
    }

    /**
     * Initial value of m_buildingsEnabled, which onInitializationComplete pushes to the engine for
     * both landmarks and extruded buildings.
     */
    private static final boolean BUILDINGS_ENABLED_DEFAULT_VALUE = true;

    /**
     * Circle wrapper that registers itself in the owning map's m_clearables list, so clear can
     * collect its engine objects, and leaves that list again when it is removed.
     */
    static class CircleImpl extends Circle implements ClearableMapObject {
        /**
         * Held weakly so a circle the application keeps does not keep the whole map reachable;
         * removal only updates the list while the map is still alive.
         */
        private WeakReference<GoogleMap> mMap;

        /**
         * addCircle runs here, so the engine object is created as soon as the wrapper exists,
         * before GoogleMap.addCircle stores it in m_clearables.
         */
        private CircleImpl(GoogleMap map, CircleOptions options, com.here.android.mapping.MapView owner) {
            this.m_mapView = owner;
            this.m_options = options;
            mMap = new WeakReference<GoogleMap>(map);
            addCircle();
        }

        @Override
        protected void removeCircle() {
            // The engine-side removal runs first; the list entry is dropped afterwards, so a later
            // clear does not collect this circle a second time.
            super.removeCircle();
            if (mMap.get() != null) {
                mMap.get().m_clearables.remove(this);
            }
        }

        /**
         * Appends this circle's engine objects to the shared list that clear hands to the engine
         * in one removeMapObjects call.
         */
        @Override
        public void collectMapObjects(final List<MapObject> mapObjects) {
            collectMapObjectsForClear(mapObjects);
        }
    }

    /**
     * Common hook used by clear to gather the engine objects of every tracked marker and shape
     * into one list before a single batch removal.
     */
    interface ClearableMapObject {
        void collectMapObjects(List<MapObject> mapObjects);
    }

    /**
     * Ground overlay wrapper with the same lifecycle as CircleImpl: added on construction, tracked
     * in m_clearables, and dropped from it on removal.
     */
    static class GroundOverlayImpl extends GroundOverlay implements ClearableMapObject {

        private WeakReference<GoogleMap> mMap;

        /**
         * addOverlay runs inside the constructor, so GoogleMap.addGroundOverlay must reject
         * options with a null image or location before this is reached.
         */
        private GroundOverlayImpl(GoogleMap map, GroundOverlayOptions options,
                com.here.android.mapping.MapView owner) {
            this.m_mapView = owner;
            this.m_options = options;
            mMap = new WeakReference<GoogleMap>(map);
            addOverlay();
        }

        @Override
        public void collectMapObjects(final List<MapObject> mapObjects) {
            collectMapObjectsForClear(mapObjects);
        }

        @Override
        protected void removeGroundOverlay() {
            // Engine removal first, then the weakly held map's clearables list is updated if the
            // map has not been collected.
            super.removeGroundOverlay();
            if (mMap.get() != null) {
                mMap.get().m_clearables.remove(this);
            }
        }
    }

    /**
     * Supplies the info bubble views of the map markers from the registered
     * {@link InfoWindowAdapter}.
     */
    class InfoBubbleAdapterImpl implements Map.InfoBubbleAdapter {
        /**
         * Only created by setInfoWindowAdapter when a non-null adapter is given, and the engine
         * reaches it through setInfoBubbleAdapter.
         */
        private InfoBubbleAdapterImpl() {
        }

        /**
         * Returns null when no adapter is set or the engine marker matches no tracked wrapper,
         * letting the engine fall back to its own bubble contents.
         */
        public View getInfoBubbleContents(final MapMarker marker) {
            View view = null;
            if (m_infoWindowAdapter != null) {
                // getMarker matches the engine marker by the hash of the wrapper's map marker or
                // of its proxy marker.
                Marker mkr = getMarker(marker);
                if (mkr != null) {
                    view = m_infoWindowAdapter.getInfoContents(mkr);
                }
            }
            return view;
        }

        /**
         * Same lookup as getInfoBubbleContents, but asks the adapter for the whole bubble view
         * instead of just its contents.
         */
        public View getInfoBubble(final MapMarker marker) {
            View view = null;
            if (m_infoWindowAdapter != null) {
                final Marker mkr = getMarker(marker);
                if (mkr != null) {
                    view = m_infoWindowAdapter.getInfoWindow(mkr);
                }
            }
            return view;
        }
    }

    public static interface InfoWindowAdapter {

        /**
         * Provides the contents of the info window for the marker.
         *
         * @param marker We can use the marker internals to render whatever we want.
         * @return A view object with the contents, that will sit inside of the info window frame.
         */
        View getInfoContents(Marker marker);

        /**
         * Provides a custom info window for the marker.
         *
         * @param marker We can use the marker internals to render whatever we want.
         * @return A view object with the whole info window's rendering
         */
        View getInfoWindow(Marker marker);
    }

    /**
     * This static class contains information about a Marker
     */
    static class MarkerImpl extends Marker implements ClearableMapObject {
        /**
         * Unlike the other wrappers, the marker keeps a direct reference to the map in mGoogleMap
         * so doRemoveMarker can call removeMarker.
         */
        private MarkerImpl(MarkerOptions options, com.here.android.mapping.MapView owner, GoogleMap map) {
            this.m_mapView = owner;
            this.m_options = options;
            this.mGoogleMap = map;
            addMarker();
        }

        public MapMarker getMarker() {
            return m_mapMarker;
        }

        /**
         * Hash of the proxy marker's info bubble, or 0 when no proxy marker exists;
         * findMarkerByHash compares it with selected objects to detect taps on a shown info
         * window.
         */
        public int getInfoHash() {
            int result = 0;
            if (m_mapProxyMarker != null) {
                result = m_mapProxyMarker.getInfoBubbleHashCode();
            }
            return result;
        }

        /**
         * Hash of the proxy marker itself, or 0 without one; getMarker uses it so the info bubble
         * adapter can resolve the proxy back to this wrapper.
         */
        public int getProxyHash() {
            int result = 0;
            if (m_mapProxyMarker != null) {
                result = m_mapProxyMarker.hashCode();
            }
            return result;
        }

        @Override
        protected void doRemoveMarker() {
            // After the engine marker is removed, removeMarker also clears the map's selection if
            // it pointed here and drops the wrapper from m_markerList.
            super.doRemoveMarker();
            mGoogleMap.removeMarker(this);
        }

        @Override
        public void collectMapObjects(List<MapObject> mapObjects) {
            collectMapObjectsForClear(mapObjects);
        }
    }

    public interface OnCameraChangeListener {
        /**
         * Called repeatedly while the camera on the map changes
         *
         * @param position the new position of the camera
         */
        public void onCameraChange(CameraPosition position);
    }

    public static interface OnInfoWindowClickListener {
        /**
         * Called when the marker's info window is clicked
         *
         * @param marker will be items whose info window is being clicked
         */
        public void onInfoWindowClick(Marker marker);
    }

    public static interface OnMapClickListener {
        /**
         * Called when the user clicks on the map.
         *
         * @param latLng to the LatLng where the user clicked
         */
        public void onMapClick(LatLng latLng);
    }

    public static interface OnMapLoadedCallback {
        /**
         * Called when the map has completed rendering.
         */
        void onMapLoaded();
    }

    public static interface OnMapLongClickListener {
        /**
         * Called when the map has been long pressed.
         *
         * @param longClickLocation The location of the long press.
         */

        public void onMapLongClick(LatLng longClickLocation);
    }

    public static interface OnMarkerClickListener {
        /**
         * Called when the marker is clicked
         *
         * @param marker which has been clicked
         * @return true if the click has been consumed, false to continue the default behaviour
         * (showing marker info window)
         */
        boolean onMarkerClick(Marker marker);
    }

    public static interface OnMarkerDragListener {
        /**
         * Called while the marker is being dragged.
         *
         * @param marker being dragged
         */
        void onMarkerDrag(Marker marker);

        /**
         * Called after the drag operation ends.
         *
         * @param marker drag which has ended
         */
        void onMarkerDragEnd(Marker marker);

        /**
         * Called when a marker's drag operation is started.
         *
         * @param marker drag which has started
         */
        void onMarkerDragStart(Marker marker);
    }

    public static interface OnMyLocationButtonClickListener {
        /**
         * Called when the My Location button is clicked.
         *
         * @return true if the listener has consumed the event (i.e., the default behavior should
         * not occur); false otherwise (i.e., the default behavior should occur).
         */
        boolean onMyLocationButtonClick();
    }

    public static interface OnMyLocationChangeListener {
        /**
         * Called when the location of the blue dot on the map changes
         *
         * @param location the new location for the blue dot on the map
         */
        void onMyLocationChange(Location location);
    }

    /**
     * Polygon wrapper tracked in m_clearables; as an inner class it is created only through
     * addPolygon, which supplies the map explicitly.
     */
    class PolygonImpl extends Polygon implements ClearableMapObject {
        private WeakReference<GoogleMap> mMap;

        PolygonImpl(GoogleMap map, PolygonOptions options, com.here.android.mapping.MapView owner) {
            this.m_mapView = owner;
            this.m_options = options;
            mMap = new WeakReference<GoogleMap>(map);
            addPolygon();
        }

        @Override
        public void collectMapObjects(final List<MapObject> mapObjects) {
            collectMapObjectsForClear(mapObjects);
        }

        @Override
        protected void removePolygon() {
            // Engine removal first, then the weakly held map's clearables list is updated so clear
            // no longer collects this polygon.
            super.removePolygon();
            if (mMap.get() != null) {
                mMap.get().m_clearables.remove(this);
            }
        }
    }

    /**
     * Polyline wrapper following the same add-on-construct, track and self-remove pattern as
     * PolygonImpl.
     */
    class PolylineImpl extends Polyline implements ClearableMapObject {
        private WeakReference<GoogleMap> mMap;

        PolylineImpl(GoogleMap map, PolylineOptions options, com.here.android.mapping.MapView owner) {
            this.m_mapView = owner;
            this.m_options = options;
            mMap = new WeakReference<GoogleMap>(map);
            addPolyline();
        }

        @Override
        public void collectMapObjects(final List<MapObject> mapObjects) {
            collectMapObjectsForClear(mapObjects);
        }

        @Override
        protected void removePolyline() {
            // Engine removal first, then the weakly held map's clearables list is updated so clear
            // no longer collects this polyline.
            super.removePolyline();
            if (mMap.get() != null) {
                mMap.get().m_clearables.remove(this);
            }
        }
    }

    public static interface SnapshotReadyCallback {
        void onSnapshotReady(Bitmap arg0);
    }

    /**
     * Tile overlays live in their own list, m_tileOverlays, and clear removes them one by one
     * through remove instead of through the batch of engine objects.
     */
    public class TileOverlayImpl extends TileOverlay {
        private WeakReference<GoogleMap> mMap;

        TileOverlayImpl(GoogleMap map, TileOverlayOptions option, com.here.android.mapping.MapView owner) {
            this.m_mapView = owner;
            this.m_option = option;
            mMap = new WeakReference<GoogleMap>(map);
            // addTileOverlay runs here, which is why GoogleMap.addTileOverlay rejects options
            // without a tile provider before construction.
            addTileOverlay();
        }

        @Override
        protected void removeTileOverlay() {
            // Because this removes the entry from m_tileOverlays, clear iterates over a copy of
            // that list while calling remove.
            super.removeTileOverlay();
            if (mMap.get() != null) {
                mMap.get().m_tileOverlays.remove(this);
            }
        }
    }

    /**
     * No base map tiles. Selecting this map type will result in plain background data.
     */
    public static final int MAP_TYPE_NONE = 0;

    /**
     * Basic maps. Selecting this map type will result in basic road map tiles being displayed.
     */
    public static final int MAP_TYPE_NORMAL = 1;

    /**
     * Satellite imagery with roads and labels.
     * <p>
     * Road and feature labels are shown at all zoom levels.
     */
    public static final int MAP_TYPE_SATELLITE = 2;

    /**
     * Terrain data with icons and map feature label maximum 16 px in size.
     */
    public static final int MAP_TYPE_TERRAIN = 3;
    /**
     * Satellite imagery with roads and labels.
     * <p>
     * Road and feature labels are shown at all zoom levels.
     */
    public static final int MAP_TYPE_HYBRID = 4;
    // Minimum zoom levels by the summed width and height of the map in dp
    private static final float SMALL_MAP_SIZE_MIN_ZOOM_LEVEL = 2f;
    /**
     * Example: 1000 summed dp is at least 769 but below 1793, so the minimum zoom becomes 3; 700
     * dp stays at the small value 2.
     */
    private static final float MEDIUM_MAP_SIZE_THRESHOLD_DP = 769f;
    private static final float MEDIUM_MAP_SIZE_MIN_ZOOM_LEVEL = 3f;

    private static final float LARGE_MAP_SIZE_THRESHOLD_DP = 1793f;
    private static final float LARGE_MAP_SIZE_MIN_ZOOM_LEVEL = 4f;

    /**
     * Static, so the minimum zoom chosen for the last adjusted map applies to every GoogleMap
     * instance; it is read by getMinZoomLevel and the pinch-zoom clamp.
     */
    static float sMinZoomLevel = SMALL_MAP_SIZE_MIN_ZOOM_LEVEL;

    /**
     * Set at most once by setApplicationContext, to the application context of the first non-null
     * context passed.
     */
    private static Context s_context;
    static final boolean MY_LOCATION_ENABLED_DEFAULT_VALUE = false;
    private static final boolean INDOOR_MAP_ENABLED_DEFAULT_VALUE = true;
    private static final boolean TRAFFIC_ENABLED_DEFAULT_VALUE = false;
    static final float MAX_ZOOM_LEVEL = 21;
    /**
     * Passed by the shorter animateCamera overloads; it satisfies the positive-duration check in
     * the three-argument form.
     */
    private static final int DEFAULT_ANIM_DURATION = 1;
    private OnMarkerDragListener m_OnMarkerDragListener;
    /**
     * The marker whose info window was last opened by a tap; cleared by taps on the map, by clear,
     * by setMapView and when that marker is removed.
     */
    private MarkerImpl selectedMarker;
    /**
     * Creates a GoogleMap instance for the given view.
     *
     * @param view a MapView instance
     */
    GoogleMap(final MapView view) {
        // Field initializers such as m_mapEventListener and m_dragListener run before this
        // constructor body, so setMapView can register them here.
        setMapView(view);
    }

    /**
     * Finds a Marker by the hash code of its map marker or of its info bubble.
     *
     * @param hashCode The hash code to look for
     * @return the marker with the input hash code.
     */
    MarkerImpl findMarkerByHash(final int hashCode) {
        MarkerImpl result = null;
        // Linear scan; the first wrapper whose map marker hash or info bubble hash equals hashCode
        // wins, and null is returned when none match.
        for (MarkerImpl markerImpl : m_markerList) {
            if (markerImpl.getMarker().hashCode() == hashCode
                    || markerImpl.getInfoHash() == hashCode) {
                result = markerImpl;
                break;
            }
        }
        return result;
    }

    void clearSelected(final Marker marker) {
        // Compared by reference, so only the exact wrapper currently selected is cleared.
        if (marker == selectedMarker) {
            selectedMarker = null;
        }
    }

    // ---------- camera
    /**
     * The internal map engine instance
     */
    private com.here.android.restricted.mapping.Map m_internalMap;
    /**
     * The MapView instance to which this GoogleMap instance operates
     */
    private MapView m_mapView;

    /**
     * Last known camera; refreshed by getCameraPosition and kept as the fallback when neither a
     * sized engine map nor options are available.
     */
    private CameraPosition m_cameraPosition;

    void setMapView(final MapView mapView) {
        // Listeners and the selection tied to the previous view are released first, so the old
        // view stops delivering events into this map.
        if (m_mapView != null) {
            this.selectedMarker = null;
            m_mapView.removeMapEventListener(m_mapEventListener);
            m_mapView.setMapMarkerDragListener(null);
        }
        this.m_mapView = mapView;
        // A null view, as passed by finalize, only detaches and attaches nothing.
        if (m_mapView != null) {
            m_mapView.addMapEventListener(m_mapEventListener);
            setDragEventListener(true);
        }
    }

    /**
     * Detaches the listeners from the view and the internal map.
     */
    @Override
    protected void finalize() {
        // Detaches from the view and the engine map; any Throwable is rethrown unchecked through
        // sneakyThrow instead of being wrapped.
        try {
            setMapView(null);
            getInternalMap().removeMapTransformListener(m_mapTransformListener);
            super.finalize();
        } catch (final Throwable t) {
            throw GoogleMap.<RuntimeException>sneakyThrow(t);
        }
    }

    /**
     * Rethrows the given throwable without declaring it.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T {
        // The unchecked cast is erased at runtime, so the original Throwable, checked or not,
        // propagates unchanged; the declared RuntimeException return only lets callers write
        // throw.
        throw (T) thrown;
    }

    /**
     * Returns the internal map instance used by the current MapView.
     *
     */
    com.here.android.restricted.mapping.Map getInternalMap() {
        // Null until onInitializationComplete runs, so callers that use it directly depend on the
        // map being initialized.
        return m_internalMap;
    }

    // ----------

    private GoogleMapOptions getMapOptions() {
        return m_mapView.getMapOptions();
    }

    /**
     * Entry point once the engine map exists: it stores the map, seeds the camera, replays
     * settings made before initialization, then starts listening for transform events.
     */
    void onInitializationComplete(final com.here.android.restricted.mapping.Map map) {
        m_internalMap = map;
        // Set Camera properties
        if (getMapOptions() != null) {
            // The options camera is preferred; only when it is null is the position read from the
            // engine map through getCameraPosition.
            m_cameraPosition = getMapOptions().getCamera();
            if (m_cameraPosition == null) {
                m_cameraPosition = getCameraPosition();
            }
        }
        synchronized (GoogleMap.this) {
            // A my-location request made before initialization was only stored; the field is reset
            // before the call so the replay runs the full enable path now that the map exists.
            if (m_setMyLocationEnabled != null) {
                final boolean enable = m_setMyLocationEnabled.booleanValue();
                m_setMyLocationEnabled = null;
                setMyLocationEnabled(enable);
            }
            // Traffic and indoor are pushed only when they differ from the engine's current state;
            // buildings are pushed unconditionally below.
            if (m_trafficEnabled != m_internalMap.isTrafficInfoVisible()) {
                m_internalMap.setTrafficInfoVisible(m_trafficEnabled);
            }
            if (m_indoorEnabled != m_internalMap.isVenueMapTilesVisible()) {
                m_mapView.setVenueState(m_indoorEnabled);
            }
            // The buildings flag set before initialization is pushed to the engine as well.
            m_internalMap.setLandmarksVisible(m_buildingsEnabled);
            m_internalMap.setExtrudedBuildingsVisible(m_buildingsEnabled);
        }

        // The view's location layer and button follow the replayed my-location state and the UI
        // settings, which getUiSettings creates if needed.
        m_mapView.myLocationLayerEnabled(this.isMyLocationEnabled());
        m_mapView.myLocationButtonEnabled(getUiSettings().isMyLocationButtonEnabled());

        // Registered last, so transform events, which finish pending animation callbacks and
        // notify the camera listener, only arrive after setup.
        m_internalMap.addMapTransformListener(m_mapTransformListener);
    }

    /**
     * Synchronized on the class because sMinZoomLevel is shared by all instances.
     */
    private static synchronized void setMinZoomLevel(final float zoomLevel) {
        sMinZoomLevel = zoomLevel;
    }

    /**
     * Picks a minimum zoom from the map's size, then posts an event that zooms in if the current
     * camera is below the new minimum.
     */
    void adjustMinZoomLevel(final int widthDp, final int heightDp) {
        final Resources res = m_mapView.getResources();
        final DisplayMetrics dm = res.getDisplayMetrics();
        // Each side is divided by the display density before summing; with sides 1080 and 1920 at
        // density 3 the total is 360 plus 640, or 1000.
        final float totalDp = (widthDp / dm.density + heightDp / dm.density);

        final float minZoomLevel;
        if (totalDp >= LARGE_MAP_SIZE_THRESHOLD_DP) {
            minZoomLevel = LARGE_MAP_SIZE_MIN_ZOOM_LEVEL;
        } else if (totalDp >= MEDIUM_MAP_SIZE_THRESHOLD_DP) {
            minZoomLevel = MEDIUM_MAP_SIZE_MIN_ZOOM_LEVEL;
        } else {
            minZoomLevel = SMALL_MAP_SIZE_MIN_ZOOM_LEVEL;
        }

        setMinZoomLevel(minZoomLevel);
        // Runs later on the map event queue with the engine map, so the camera check sees the
        // engine state at that time rather than during layout.
        MapEventQueue.getInstance().post(new MapEvent(m_mapView.getMapViewInternalImpl()) {
            @Override
            public void run(final Object param, final com.here.android.restricted.mapping.Map map) {
                final CameraPosition currentPosition = getCameraPosition();
                // Only raises the zoom; keeping target, tilt and bearing, a camera at zoom 1.5
                // with minimum 3 moves to zoom 3, and one already at 5 is left alone.
                if (currentPosition.zoom < sMinZoomLevel) {
                    final CameraPosition position = CameraPosition
                            .builder(currentPosition).zoom(sMinZoomLevel).build();
                    moveCamera(CameraUpdateFactory.newCameraPosition(position));
                }
            }
        });
    }

    public final Circle addCircle(final CircleOptions options) {
        // Creation and list insertion happen under the map lock so a concurrent clear cannot miss
        // or double-handle the new circle.
        synchronized (GoogleMap.this) {
            final CircleImpl circle = new CircleImpl(GoogleMap.this, options,
                    m_mapView.getMapViewInternalImpl());
            m_clearables.add(circle);
            return circle;
        }
    }

    public final GroundOverlay addGroundOverlay(final GroundOverlayOptions options) {
        // Both an image and a location are required; otherwise IllegalArgumentException is thrown
        // before any engine object is created.
        if ((options.getImage() == null) || (options.getLocation() == null)) {
            throw new IllegalArgumentException();
        }
        synchronized (GoogleMap.this) {
            final GroundOverlayImpl groundOverlay = new GroundOverlayImpl(GoogleMap.this, options,
                    m_mapView.getMapViewInternalImpl());
            m_clearables.add(groundOverlay);
            return groundOverlay;
        }
    }

    public final Marker addMarker(final MarkerOptions options) {
        synchronized (GoogleMap.this) {
            final MarkerImpl marker = new MarkerImpl(options, m_mapView.getMapViewInternalImpl(),
                    this);
            // Markers go into m_markerList rather than m_clearables because tap, drag and info
            // bubble handling look them up there.
            m_markerList.add(marker);
            return marker;
        }
    }

    /**
     * Called from MarkerImpl.doRemoveMarker after the engine marker is gone; it drops the
     * selection first if it pointed at this marker.
     */
    void removeMarker(final Marker marker) {
        clearSelected(marker);
        m_markerList.remove(marker);
    }

    public final Polygon addPolygon(final PolygonOptions options) {
        synchronized (GoogleMap.this) {
            final PolygonImpl polygon = new PolygonImpl(GoogleMap.this, options,
                    m_mapView.getMapViewInternalImpl());
            m_clearables.add(polygon);
            return polygon;
        }
    }

    public final Polyline addPolyline(final PolylineOptions options) {
        synchronized (GoogleMap.this) {
            final PolylineImpl polyline = new PolylineImpl(GoogleMap.this, options,
                    m_mapView.getMapViewInternalImpl());
            m_clearables.add(polyline);
            return polyline;
        }
    }

    public final TileOverlay addTileOverlay(final TileOverlayOptions option) {
        // A tile provider is required; a missing one fails with IllegalArgumentException before
        // the overlay is created.
        if (option.getTileProvider() == null) {
            throw new IllegalArgumentException();
        }
        synchronized (GoogleMap.this) {
            final TileOverlayImpl tileOverlay = new TileOverlayImpl(GoogleMap.this, option,
                    m_mapView.getMapViewInternalImpl());
            m_tileOverlays.add(tileOverlay);
            return tileOverlay;
        }
    }

    /**
     * Animates the camera from the current position to the position defined in the update. A
     * pending callback is canceled and replaced by the given one, if any.
     */
    public final void animateCamera(final CameraUpdate update, final int durationMs,
                                    final CancelableCallback callback) {
        // Zero or negative durations are rejected with IllegalArgumentException.
        if (durationMs <= 0) {
            throw new IllegalArgumentException();
        }
        // Any callback from an earlier, unfinished camera change receives onCancel before the new
        // one is registered.
        notifyCancelableCallback(true);
        setCancelableCallback(callback);
        // The true flag asks the update to animate; the transform-end listener later calls
        // onFinish on the registered callback.
        update.update(m_mapView, true);
    }

    /**
     * Animates the camera to the position defined in the update with the default duration.
     */
    public final void animateCamera(final CameraUpdate update, final CancelableCallback callback) {
        // Uses DEFAULT_ANIM_DURATION so the positive-duration check in the full overload passes.
        animateCamera(update, DEFAULT_ANIM_DURATION, callback);
    }

    /**
     * Animates the camera to the position defined in the update with the default duration and no
     * callback.
     */
    public final void animateCamera(final CameraUpdate update) {
        animateCamera(update, null);
    }

    /**
     * At most one pending animation callback; it is reported once, through onCancel or onFinish,
     * and then cleared.
     */
    private CancelableCallback m_cancelableCallback;

    /**
     * Registers the callback; a null callback leaves the current one in place.
     */
    private void setCancelableCallback(final CancelableCallback callback) {

        // A null callback leaves nothing registered in practice, because animateCamera has just
        // cleared the previous one through notifyCancelableCallback.
        if (callback != null) {
            m_cancelableCallback = callback;
        }
    }

    /**
     * This function is used to notify the application if a cancelable callback was attached.
     */
    private void notifyCancelableCallback(final boolean onCancel) {

        if (m_cancelableCallback != null) {
            if (onCancel) {
                m_cancelableCallback.onCancel();
            } else {
                m_cancelableCallback.onFinish();
            }
            // Cleared after reporting, so a callback never receives both onCancel and onFinish,
            // nor either one twice.
            m_cancelableCallback = null;
        }
    }

    private List<MarkerImpl> m_markerList = new ArrayList<MarkerImpl>();
    /**
     * Holds circles, ground overlays, polygons and polylines; each removes itself when removed
     * individually.
     */
    private List<ClearableMapObject> m_clearables = new ArrayList<ClearableMapObject>();
    private List<TileOverlayImpl> m_tileOverlays = new ArrayList<TileOverlayImpl>();

    /**
     * Removes every marker, shape and tile overlay the map tracks and resets the selection, all
     * under the map lock.
     */
    public final void clear() {
        synchronized (GoogleMap.this) {
            // Engine objects from markers and shapes are gathered here and removed in one call,
            // instead of removing each wrapper separately.
            final ArrayList<MapObject> mapObjects = new ArrayList<MapObject>();
            for (final MarkerImpl marker : m_markerList) {
                marker.collectMapObjects(mapObjects);
            }
            for (final ClearableMapObject clearable : m_clearables) {
                clearable.collectMapObjects(mapObjects);
            }
            // Iterates over a copy because TileOverlayImpl.removeTileOverlay removes entries from
            // m_tileOverlays while the loop runs.
            for (final TileOverlayImpl tileOverlay : new ArrayList<TileOverlayImpl>(m_tileOverlays)) {
                tileOverlay.remove();
            }
            this.selectedMarker = null;
            // Before initialization there is no engine map to remove objects from; the wrapper
            // lists are cleared either way.
            if (m_internalMap != null) {
                m_internalMap.removeMapObjects(mapObjects);
            }
            m_markerList.clear();
            m_clearables.clear();
            m_tileOverlays.clear();
        }
    }

    // ---------- camera
    public final CameraPosition getCameraPosition() {
        // The engine state is used only once the map has a positive width and height; otherwise
        // the options camera is returned, and failing that the last cached position.
        if ((getInternalMap() != null) && (getInternalMap().getWidth() > 0)
                && (getInternalMap().getHeight() > 0)) {
            m_cameraPosition = createCameraPositionFromMapState(getInternalMap().getMapState());
        } else if (getMapOptions() != null) {
            m_cameraPosition = getMapOptions().getCamera();
        }
        return m_cameraPosition;
    }

    public final int getMapType() {
        return m_mapView.getMapType();
    }

    /**
     * Reports the engine's maximum zoom once the map exists, and MAX_ZOOM_LEVEL of 21 before that.
     */
    public final float getMaxZoomLevel() {
        if (getInternalMap() != null) {
            return (float) getInternalMap().getMaxZoomLevel();
        }
        return MAX_ZOOM_LEVEL;
    }

    // ---------- location
    public final float getMinZoomLevel() {
        // Returns the shared value set by adjustMinZoomLevel, which starts at the small-map level
        // of 2.
        return sMinZoomLevel;
    }

    /**
     * Builds an Android Location from an engine position; the provider is the GPS or network
     * provider name, or an empty string for any other location method.
     */
    private Location getMyLocation(final GeoPosition geoPosition, final LocationMethod locMeth) {
        String provider;
        switch (locMeth) {
            case GPS:
                provider = LocationManager.GPS_PROVIDER;
                break;
            case NETWORK:
                provider = LocationManager.NETWORK_PROVIDER;
                break;
            default:
                provider = "";
                break;
        }
        final Location location = new Location(provider);
        final GeoCoordinate coord = geoPosition.getCoordinate();
        location.setLatitude(coord.getLatitude());
        location.setLongitude(coord.getLongitude());
        location.setAltitude(coord.getAltitude());
        // 2^30 marks an unknown heading, speed or accuracy
        final float heading = (float) geoPosition.getHeading();
        if (heading != 1.0737418E09F) {
            location.setBearing(heading);
        }
        final float speed = (float) geoPosition.getSpeed();
        if (speed != 1.0737418E09F) {
            location.setSpeed(speed);
        }
        // Accuracy is set only when both error values are known, as the mean of the two; 10 m
        // latitude and 20 m longitude error give 15 m.
        final double latitudeErrorMeters = geoPosition.getLatitudeAccuracy();
        final double longitudeErrorMeters = geoPosition.getLongitudeAccuracy();
        if ((latitudeErrorMeters != 1.073741824E09)
                && (longitudeErrorMeters != 1.073741824E09)) {
            location.setAccuracy((float) (latitudeErrorMeters + longitudeErrorMeters) / 2);
        }
        return location;
    }

    /**
     * With an application location source this returns the last location it delivered, or null
     * before the first one arrives.
     */
    public final Location getMyLocation() {
        if (m_locationSource != null) {
            return m_lastLocation;
        }
        PositioningManager pm = null;
        GeoPosition geoPosition = null;
        // Without a map engine there is no positioning manager, so geoPosition stays null and the
        // method returns null.
        if (MapFactory.getMapEngine() != null) {
            pm = MapFactory.getPositioningManager();
            geoPosition = pm.getPosition();
        }
        // pm is non-null whenever geoPosition is, since both are assigned together in the block
        // above.
        if ((geoPosition != null) && geoPosition.isValid()) {
            return getMyLocation(geoPosition, pm.getLocationMethod());
        } else {
            return null;
        }
    }

    /**
     * Stores the padding in the view and posts a layout request, so
     * createCameraPositionFromMapState measures the padded area from then on.
     */
    public final void setPadding(final int left, final int top, final int right, final int bottom) {
        m_mapView.setMapPadding(left, top, right, bottom);
        // Posted to run after the current call; the view is rechecked when it runs.
        m_mapView.post(new Runnable() {
            @Override
            public void run() {
                if (m_mapView != null) {
                    m_mapView.requestLayout();
                }
            }
        });
    }

    /**
     * A new Projection is created on each call, bound to the view's internal map view.
     */
    public final Projection getProjection() {
        return new Projection(m_mapView.getMapViewInternalImpl());
    }

    /**
     * Created lazily under the map lock, so concurrent first calls share one UiSettings instance.
     */
    public final UiSettings getUiSettings() {
        synchronized (GoogleMap.this) {
            if (m_uiSettings == null) {
                m_uiSettings = new UiSettings(m_mapView);
            }
        }
        return m_uiSettings;
    }

    private boolean m_indoorEnabled = INDOOR_MAP_ENABLED_DEFAULT_VALUE;

    private boolean m_trafficEnabled = TRAFFIC_ENABLED_DEFAULT_VALUE;

    private boolean m_myLocationEnabled = MY_LOCATION_ENABLED_DEFAULT_VALUE;

    public final void setBuildingsEnabled(final boolean buildings) {
        synchronized (GoogleMap.this) {
            if (m_buildingsEnabled != buildings) {
                m_buildingsEnabled = buildings;
                // Before the map exists, only the flag changes, and onInitializationComplete
                // pushes it. Landmarks and extruded buildings always follow the same flag.
                if (m_internalMap != null) {
                    m_internalMap.setLandmarksVisible(m_buildingsEnabled);
                    m_internalMap.setExtrudedBuildingsVisible(m_buildingsEnabled);
                }
            }
        }
    }

    public final boolean isIndoorEnabled() {
        return m_indoorEnabled;
    }

    /**
     * Returns the state of the my location property.
     *
     * @return true if enabled, false otherwise.
     */
    public final boolean isMyLocationEnabled() {
        return m_myLocationEnabled;
    }

    public final boolean isTrafficEnabled() {
        return m_trafficEnabled;
    }

    private boolean m_buildingsEnabled = BUILDINGS_ENABLED_DEFAULT_VALUE;

    public final boolean isBuildingsEnabled() {
        return m_buildingsEnabled;
    }

    /**
     * Immediately changes the camera parameters to the position defined in the update. Cancels
     * pending camera updates.
     */
    public final void moveCamera(final CameraUpdate update) {
        notifyCancelableCallback(true);
        update.update(m_mapView, false);
    }

    /**
     * Before initialization only the flag changes and onInitializationComplete applies it later;
     * the result is true in every case.
     */
    public final boolean setIndoorEnabled(final boolean enabled) {
        synchronized (GoogleMap.this) {
            if (m_indoorEnabled != enabled) {
                m_indoorEnabled = enabled;
                if (m_internalMap != null) {
                    m_mapView.setVenueState(m_indoorEnabled);
                }
            }
        }
        return true;
    }

    /**
     * Matches either the wrapper's own map marker hash or its proxy marker hash, and returns null
     * for unknown markers.
     */
    private Marker getMarker(final MapMarker mapMarker) {
        for (final MarkerImpl marker : m_markerList) {
            if ((marker.getMarker().hashCode() == mapMarker.hashCode())
                    || (marker.getProxyHash() == mapMarker.hashCode())) {
                return marker;
            }
        }
        return null;
    }

    // ---------- bubbles
    private InfoWindowAdapter m_infoWindowAdapter;
    /**
     * Non-null exactly when an application InfoWindowAdapter is set.
     */
    private InfoBubbleAdapterImpl m_infoBubbleAdapter;

    /**
     * Stores the adapter and posts an event that installs the matching bubble adapter, or null, on
     * the engine map.
     */
    public final void setInfoWindowAdapter(final InfoWindowAdapter adapter) {
        if (adapter == null) {
            m_infoBubbleAdapter = null;
        } else {
            m_infoBubbleAdapter = new InfoBubbleAdapterImpl();
        }
        m_infoWindowAdapter = adapter;
        MapEventQueue.getInstance().post(new MapEvent(m_mapView.getMapViewInternalImpl()) {
            @Override
            public void run(final Object param, final com.here.android.restricted.mapping.Map map) {
                // The field is read when the event runs, so if the adapter changes again first,
                // the latest bubble adapter is the one installed.
                map.setInfoBubbleAdapter(m_infoBubbleAdapter);
            }
        });
    }

    // ----------
    private LocationSource m_locationSource;
    private PositionIndicator m_positionIndicator;

    /**
     * Sets the location source for this map. If my location is enabled, it is re-enabled with the
     * new source.
     *
     * @param source Provide an application specific LocationSource which delivers location to the
     *               map
     */
    public final void setLocationSource(final LocationSource source) {
        // Switching sources while my location is on goes through a full disable and re-enable, so
        // the old source is deactivated and the new one activated.
        boolean bEnabled = false;
        if (isMyLocationEnabled()) {
            bEnabled = true;
            setMyLocationEnabled(false);
        }
        m_locationSource = source;
        if (bEnabled) {
            setMyLocationEnabled(true);
        }
    }

    public final void setMapType(final int mapType) {
        m_mapView.setMapType(mapType);
    }

    /**
     * Last location pushed through onMyLocationChanged; getMyLocation returns it when a location
     * source is set.
     */
    private Location m_lastLocation;

    /**
     * Called when the location of the blue dot on the map changes
     *
     * @param newLocation the new location for the blue dot on the map
     */
    private void onMyLocationChanged(final Location newLocation) {
        // Updating the cached location and walking the listener map share the listener map's lock
        // with setOnMyLocationChangeListener.
        synchronized (m_OnMyLocationChangeListeners) {
            m_lastLocation = newLocation;
            for (final java.util.Map.Entry<OnMyLocationChangeListener, Handler> entry : m_OnMyLocationChangeListeners
                    .entrySet()) {
                // Each listener is called on the Handler stored with it, created by
                // setOnMyLocationChangeListener on that caller's thread.
                entry.getValue().post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            entry.getKey().onMyLocationChange(newLocation);
                        } catch (final RuntimeException e) {
                            // A RuntimeException from the listener is wrapped in
                            // RuntimeRemoteException and rethrown on the handler's thread.
                            throw new RuntimeRemoteException(e);
                        }
                    }
                });
            }
        }

        // The position indicator is fed only a latitude and longitude, reported with
        // LocationMethod.NONE; altitude, speed and accuracy are not passed.
        if (m_positionIndicator instanceof PositionListener) {
            final PositionListener listener = (PositionListener) m_positionIndicator;
            final GeoPosition geoPosition = MapFactory.createGeoPosition(MapFactory
                    .createGeoCoordinate(newLocation.getLatitude(), newLocation.getLongitude()));
            if (geoPosition != null) {
                listener.onPositionUpdated(LocationMethod.NONE, geoPosition);
            }
        }
    }

    /**
     * Sets the position listener to provide the location information to the positionIndicator
     *
     * @param enabled true to register the listener, false to unregister it
     */
    private void setPositionListener(final boolean enabled) {
        // Without a position indicator this does nothing.
        if (m_positionIndicator != null) {
            // just to be 100% sure we can successfully cast it to
            // PositionListener for the next step
            if (!(m_positionIndicator instanceof PositionListener)) {
                throw new AssertionError(
                        "PositionIndicator does not derive from PositionListener and must do for this implementation");
            }
            // get positionListener from internal positionIndicator
            // instance
            final PositionListener positionListener = (PositionListener) m_positionIndicator;
            // get the public positioningManager instance
            final PositioningManager pm = MapFactory.getPositioningManager();
            // register the internal positionListener instance with the
            // positioning manager
            if (enabled) {
                pm.addPositionListener(positionListener);
            } else {
                pm.removePositionListener(positionListener);
            }
        }
    }

    /**
     * Applies the change only once both the map engine and the engine map exist; earlier calls are
     * stored and replayed by onInitializationComplete.
     */
    public final void setMyLocationEnabled(final boolean enabled) {
        synchronized (GoogleMap.this) {
            if ((MapFactory.getMapEngine() != null) && (getInternalMap() != null)) {
                // Repeating the current state skips the source and positioning changes, but the
                // location layer below is still updated.
                if (enabled != m_myLocationEnabled) {
                    m_myLocationEnabled = enabled;
                    if (m_locationSource != null) {
                        if (enabled) {
                            // With a location source, the indicator is detached from the
                            // positioning manager so it only moves through onMyLocationChanged
                            // with the source's locations.
                            m_positionIndicator = getInternalMap().getPositionIndicator();
                            setPositionListener(false);
                            m_locationSource.activate(new LocationSource.OnLocationChangedListener() {
                                @Override
                                public void onLocationChanged(final Location location) {
                                    onMyLocationChanged(location);
                                }
                            });
                        } else {
                            // The source is deactivated first, then the indicator is detached from
                            // the positioning manager and released.
                            m_locationSource.deactivate();
                            setPositionListener(false);
                            m_positionIndicator = null;
                        }
                    } else {
                        // Without a location source, the positioning manager is started or stopped
                        // and its updates reach onMyLocationChanged through m_PositioningListener.
                        setPositionManagerEnabled(enabled);
                        if (!enabled) {
                            setPositionListener(false);
                        }
                    }
                }
                m_mapView.myLocationLayerEnabled(enabled);
            } else {
                // Only the latest request before initialization is kept, replacing any earlier
                // one.
                m_setMyLocationEnabled = Boolean.valueOf(enabled);
            }
        }
    }

    /**
     * Pending my-location request made before initialization; null means nothing is pending.
     */
    private Boolean m_setMyLocationEnabled;

    private UiSettings m_uiSettings;
    /**
     * Keeps a list with all the registered listeners to the change in the blue dot location
     */
    private final HashMap<OnMyLocationChangeListener, Handler> m_OnMyLocationChangeListeners = new HashMap<OnMyLocationChangeListener, Handler>();
    /**
     * Forwards the updates of the PositioningManager to the my location listeners.
     */
    private PositionListener m_PositioningListener = new PositionListener() {
        @Override
        public void onPositionFixChanged(final LocationMethod locationMethod,
                                         final LocationStatus locationStatus) {
        }

        @Override
        public void onPositionUpdated(final LocationMethod locationMethod, final GeoPosition position) {
            // Converts the engine position into an Android Location, then runs the same path as
            // locations from a location source.
            GoogleMap.this.onMyLocationChanged(getMyLocation(position, locationMethod));
        }
    };

    /**
     * Activates the PositioningManager updates.
     *
     * @param enabled boolean enabling the PM updates.
     */
    private void setPositionManagerEnabled(final boolean enabled) {
        // get PositioningManager instance
        final PositioningManager pm = MapFactory.getPositioningManager();
        // start or stop updates
        if (enabled) {
            // register positionListener
            pm.addPositionListener(m_PositioningListener);
            // start listen for changes
            pm.start(LocationMethod.GPS_NETWORK);
        } else {
            // unregister positionListener
            pm.removePositionListener(m_PositioningListener);
            // stop listen for changes
            pm.stop();
        }
    }

    private OnCameraChangeListener m_onCameraChangeListener;

    /**
     * Registered with the engine map in onInitializationComplete; a transform end finishes the
     * pending animation callback and reports the new camera.
     */
    private Map.MapTransformListener m_mapTransformListener = new Map.MapTransformListener() {
        @Override
        public void onMapTransformEnd(final MapState mapState) {
            notifyCancelableCallback(false);
            notifyOnCameraChanged(mapState);
        }

        @Override
        public void onMapTransformStart() {

        }
    };

    public final void setOnCameraChangeListener(final OnCameraChangeListener listener) {
        synchronized (GoogleMap.this) {
            m_onCameraChangeListener = listener;
        }
    }

    /**
     * A null map state makes the listener receive the current camera from getCameraPosition
     * instead.
     */
    private void notifyOnCameraChanged(final MapState mapState) {
        if (m_onCameraChangeListener != null) {
            if (mapState != null) {
                m_onCameraChangeListener.onCameraChange(createCameraPositionFromMapState(mapState));
            } else {
                m_onCameraChangeListener.onCameraChange(getCameraPosition());
            }
        }
    }

    /**
     * Returns null for a null map state; otherwise the target is the engine's center, or without
     * zero padding the point under the center of the padded area.
     */
    private CameraPosition createCameraPositionFromMapState(final MapState mapState) {
        CameraPosition result = null;
        if (mapState != null) {
            final int[] padding = m_mapView.getMapPadding();
            if ((padding[0] == 0) && (padding[1] == 0) && (padding[2] == 0) && (padding[3] == 0)) {
                result = CameraPosition.builder()
                        .target(new LatLng(mapState.getCenter().getLatitude(), mapState.getCenter()
                                .getLongitude())).zoom((float) mapState.getZoomLevel())
                        .tilt(mapState.getTilt()).bearing(mapState.getOrientation()).build();
            } else {
                // Center target to the center of the padding area
                final float viewWidth = m_mapView.getWidth();
                final float viewHeight = m_mapView.getHeight();
                // With a 1000 by 800 view and padding 100, 0, 300 and 200, targetX is 100 plus 600
                // over 2, or 400, and targetY is 0 plus 600 over 2, or 300.
                final float targetX = padding[0] + (viewWidth - padding[0] - padding[2]) / 2f;
                final float targetY = padding[1] + (viewHeight - padding[1] - padding[3]) / 2f;
                // The pixel is mapped to a coordinate on the engine map, so this branch needs
                // m_internalMap to be initialized.
                final GeoCoordinate targetGeoCoordinate = m_internalMap.pixelToGeo(new PointF(
                        targetX, targetY));
                result = CameraPosition.builder()
                        .target(new LatLng(targetGeoCoordinate.getLatitude(), targetGeoCoordinate.getLongitude()))
                        .zoom((float) mapState.getZoomLevel()).tilt(mapState.getTilt())
                        .bearing(mapState.getOrientation()).build();
            }
        }
        return result;
    }

    private OnInfoWindowClickListener m_onInfoWindowClickListener;

    public final void setOnInfoWindowClickListener(final OnInfoWindowClickListener listener) {
        synchronized (this) {
            m_onInfoWindowClickListener = listener;
        }
    }

    // ---------- clicks
    private OnMapClickListener m_onMapClickListener;

    public final void setOnMapClickListener(final OnMapClickListener clickListener) {
        synchronized (GoogleMap.this) {
            this.m_onMapClickListener = clickListener;
        }
    }

    private OnMapLoadedCallback m_onMapLoadedCallback;

    /**
     * Setting a callback asks the view to report map loading; passing null withdraws that request.
     */
    public void setOnMapLoadedCallback(final OnMapLoadedCallback onMapLoadedCallback) {
        synchronized (GoogleMap.this) {
            m_onMapLoadedCallback = onMapLoadedCallback;
            if (onMapLoadedCallback != null) {
                m_mapView.requestOnLoadedCallback();
            } else {
                m_mapView.removeOnLoadedCallback();
            }
        }
    }

    /**
     * Calls the callback at most once per registration: it is cleared after it runs.
     */
    void callOnMapLoadedCallback() {
        synchronized (GoogleMap.this) {
            if (m_onMapLoadedCallback != null) {
                m_onMapLoadedCallback.onMapLoaded();
                m_onMapLoadedCallback = null;
            }
        }
    }

    private OnMapLongClickListener m_onMapLongClickListener;

    public final void setOnMapLongClickListener(final OnMapLongClickListener onMapLongClickListener) {
        synchronized (GoogleMap.this) {
            m_onMapLongClickListener = onMapLongClickListener;
        }
    }

    private OnMarkerClickListener m_onMarkerClickListener;

    public final void setOnMarkerClickListener(final OnMarkerClickListener listener) {
        synchronized (GoogleMap.this) {
            m_onMarkerClickListener = listener;
        }
    }

    public final void setOnMarkerDragListener(final OnMarkerDragListener listener) {
        synchronized (GoogleMap.this) {
            m_OnMarkerDragListener = listener;
        }
    }

    /**
     * Disables or enables the marker drag events propagation to the application.
     *
     * @param enable boolean that enables or disables the events propagation.
     */
    private void setDragEventListener(final boolean enable) {
        // Installs or removes m_dragListener on the view; setMapView calls it with true when
        // attaching a view.
        if (!enable) {
            m_mapView.setMapMarkerDragListener(null);
        } else {
            m_mapView.setMapMarkerDragListener(m_dragListener);
        }
    }

    /**
     * Replaces any existing listener; the Handler created here binds to the calling thread's
     * Looper, so that thread must have one.
     */
    public final void setOnMyLocationChangeListener(final OnMyLocationChangeListener listener) {
        synchronized (m_OnMyLocationChangeListeners) {
            m_OnMyLocationChangeListeners.clear();
            if (listener != null) {
                m_OnMyLocationChangeListeners.put(listener, new Handler());
            }
        }
    }

    private OnMyLocationButtonClickListener m_onMyLocationButtonClickListener;

    /**
     * Synchronized on this map, the same lock setOnMapClickListener and the other setters use.
     */
    public final synchronized void setOnMyLocationButtonClickListener(
            final OnMyLocationButtonClickListener listener) {
        m_onMyLocationButtonClickListener = listener;
    }

    public final void setTrafficEnabled(final boolean enable) {
        synchronized (GoogleMap.this) {
            if (enable != m_trafficEnabled) {
                m_trafficEnabled = enable;
                // Before initialization only the flag changes; onInitializationComplete pushes it
                // to the engine map.
                if (m_internalMap != null) {
                    m_internalMap.setTrafficInfoVisible(enable);
                }
            }
        }
    }

    /**
     * Stops the current map animation but does not affect tilt or zoom
     */
    public final void stopAnimation() {
        // Setting the center to its current value without animation stops a running transform; the
        // pending callback then receives onCancel.
        getInternalMap().setCenter(getInternalMap().getCenter(), MapAnimation.NONE);
        notifyCancelableCallback(true);
    }

    static void setApplicationContext(final Context context) {
        // The first non-null context wins; later calls are ignored while a context is stored.
        if ((s_context == null) && (context != null)) {
            s_context = context.getApplicationContext();
        }
    }

    public static Context getApplicationContext() {
        return s_context;
    }

    /**
     * Without a view the callback is called at once with a null bitmap.
     */
    public final void snapshot(final SnapshotReadyCallback callback, final Bitmap bitmap) {
        if (m_mapView != null) {
            m_mapView.takeSnapshot(callback, bitmap);
        } else {
            callback.onSnapshotReady(null);
        }
    }

    public final void snapshot(final SnapshotReadyCallback callback) {
        snapshot(callback, null);
    }

    /**
     * Turns engine gestures into camera callback cancellation, marker selection and map click
     * events; gesture methods return true when this listener handles the gesture itself.
     */
    private MapEventListener m_mapEventListener = new MapEventListener() {
        private LatLng pixelToLatLng(final PointF pt) {
            final Projection proj = new Projection(m_mapView.getMapViewInternalImpl());
            // Screen coordinates are truncated to integer pixels before projection.
            return proj.fromScreenLocation(new Point((int) pt.x, (int) pt.y));
        }

        @Override
        public void onLongPressReleased() {
        }

        @Override
        public void onMapAnimatingEnd() {
        }

        @Override
        public void onMapAnimatingStart() {
        }

        @Override
        public void onMapMoveEnd(final GeoCoordinate geoCoordinate) {
        }

        @Override
        public void onMapMoveStart() {
            // A user drag cancels any pending camera animation callback.
            notifyCancelableCallback(true);
        }

        @Override
        public void onMapSchemeSet() {
        }

        // Handles at most one marker: the first selected user marker found in m_markerList;
        // objects that are not markers are skipped.
        @Override
        public boolean onMapObjectsSelected(final List<ViewObject> selectedObjects) {
            boolean consumed = false;
            for (final ViewObject object : selectedObjects) {
                // check if this is an user object
                if (object.getBaseType() != ViewObject.ViewObjectType.USER_OBJECT) {
                    continue;
                }
                // check if this is a marker
                if (((MapObject) object).getType() != MapObjectType.MARKER) {
                    continue;
                }
                // pick the first item only
                final MapMarker marker = (MapMarker) object;
                // A match through the map marker hash means the marker was tapped; a match through
                // the info bubble hash means its info window was tapped.
                final MarkerImpl markerImpl = findMarkerByHash(marker.hashCode());
                if (markerImpl != null) {
                    consumed = true;
                    final MapMarker selected = markerImpl.getMarker();
                    // Another marker's open info window is closed before the selection moves to
                    // the new marker.
                    if ((selectedMarker != null) && (selectedMarker != markerImpl)
                        && selectedMarker.isInfoWindowShown()) {
                        selectedMarker.hideInfoWindow();
                    }
                    selectedMarker = markerImpl;
                    if (selected.hashCode() == marker.hashCode()) {
                        boolean clickConsumed = false;
                        if (m_onMarkerClickListener != null) {
                            clickConsumed = m_onMarkerClickListener.onMarkerClick(markerImpl);
                        }
                        // When the marker click listener does not consume the click, the info
                        // window opens and the map recenters on the marker with a bow animation.
                        if (!clickConsumed) {
                            markerImpl.showInfoWindow();
                            m_internalMap.setCenter(selected.getCoordinate(), MapAnimation.BOW);
                        }

                    } else if (m_onInfoWindowClickListener != null) {
                        // Reached when the selected object was the marker's info bubble rather
                        // than the marker itself.
                        m_onInfoWindowClickListener.onInfoWindowClick(markerImpl);
                    }
                    break;
                }
            }
            return consumed;
        }

        @Override
        public boolean onPinchZoom(final float scaleFactor, final PointF arg1) {
            notifyCancelableCallback(true);
            // Only zooming out is checked; scale factors of 1 or above go to the engine untouched.
            if (scaleFactor < 1) {
                final double zoomLevel = getInternalMap().getZoomLevel();
                // Already at or below the minimum zoom, the gesture is consumed so the map does
                // not zoom further out.
                if (!(zoomLevel > getMinZoomLevel())) {
                    return true;
                }
                // The zoom is estimated from the scale with extra damping: zoom 10 with factor 0.8
                // gives 10 times 0.75, or 7.5, which stays above the minimum, so the engine
                // handles the pinch.
                final double newZoomLevel = zoomLevel
                        * (scaleFactor + (scaleFactor - 1.0) / 4.0);
                // Zoom 2.4 with factor 0.8 gives 1.8, at or below a minimum of 2, so the zoom is
                // set to the minimum and the gesture is consumed.
                if (newZoomLevel <= getMinZoomLevel()) {
                    getInternalMap().setZoomLevel(getMinZoomLevel());
                    return true;
                }
            }
            return false;
        }

        @Override
        public boolean onRotate(final float arg0) {
            notifyCancelableCallback(true);
            return false;
        }

        @Override
        public boolean onTilt(final float arg0) {
            notifyCancelableCallback(true);
            // Tilt changes are reported at once with the camera read from getCameraPosition.
            notifyOnCameraChanged(null);
            return false;
        }

        // Reports the map click, then closes any open info window and clears the selection; the
        // tap is always reported as handled.
        @Override
        public boolean onTap(final PointF point) {
            synchronized (GoogleMap.this) {
                if (m_onMapClickListener != null) {
                    final LatLng latlng = pixelToLatLng(point);
                    if (latlng != null) {
                        m_onMapClickListener.onMapClick(latlng);
                    }
                }
            }
            if ((selectedMarker != null) && selectedMarker.isInfoWindowShown()) {
                selectedMarker.hideInfoWindow();
            }
            selectedMarker = null;
            return true;
        }

        @Override
        public boolean onTwoFingerTap(final PointF arg0) {
            return false;
        }

        @Override
        public boolean onLongPressed(final PointF point) {
            synchronized (GoogleMap.this) {
                if (m_onMapLongClickListener != null) {
                    final LatLng latlng = pixelToLatLng(point);
                    if (latlng != null) {
                        m_onMapLongClickListener.onMapLongClick(latlng);
                    }
                    // The long press counts as handled only when a long-click listener is set.
                    return true;
                }
            }
            return false;
        }

        // Zooms in by one level around the tapped pixel with the default animation, canceling any
        // pending callback first.
        @Override
        public boolean onDoubleTap(PointF point) {
            notifyCancelableCallback(true);
            animateCamera(CameraUpdateFactory.zoomBy(1.0f, new Point(
                    (int) point.x, (int) point.y)));
            return true;
        }
    };

    /**
     * Keeps each wrapper's stored position in step with the engine marker during drags, then
     * forwards the drag phase to the application listener.
     */
    private MapMarkerDragListener m_dragListener = new MapMarkerDragListener() {
        @Override
        public void onMarkerDrag(final MapMarker marker) {
            // Every wrapper whose map marker equals the dragged one is updated and reported; the
            // loop does not stop at the first match.
            if (marker != null) {
                for (MarkerImpl markerMapHolder : m_markerList) {
                    if (markerMapHolder != null) {
                        MapMarker m = markerMapHolder.getMarker();
                        if ((m != null) && m.equals(marker)) {
                            // The wrapper's position is copied from the engine marker's coordinate
                            // before the listener runs, so the listener sees the new position.
                            markerMapHolder.setPosition(new LatLng(marker.getCoordinate()
                                    .getLatitude(), marker.getCoordinate().getLongitude()));
                            if (m_OnMarkerDragListener != null) {
                                m_OnMarkerDragListener.onMarkerDrag(markerMapHolder);
                            }
                        }
                    }
                }
            }
        }

        @Override
        public void onMarkerDragEnd(final MapMarker marker) {
            if (marker != null) {
                for (MarkerImpl markerMapHolder : m_markerList) {
                    if (markerMapHolder != null) {
                        MapMarker m = markerMapHolder.getMarker();
                        if ((m != null) && m.equals(marker)) {
                            markerMapHolder.setPosition(new LatLng(marker.getCoordinate()
                                    .getLatitude(), marker.getCoordinate().getLongitude()));
                            if (m_OnMarkerDragListener != null) {
                                m_OnMarkerDragListener.onMarkerDragEnd(markerMapHolder);
                            }
                        }
                    }
                }
            }
        }

        @Override
        public void onMarkerDragStart(final MapMarker marker) {
            if (marker != null) {
                for (MarkerImpl markerMapHolder : m_markerList) {
                    if (markerMapHolder != null) {
                        MapMarker m = markerMapHolder.getMarker();
                        if ((m != null) && m.equals(marker)) {
                            markerMapHolder.setPosition(new LatLng(marker.getCoordinate()
                                    .getLatitude(), marker.getCoordinate().getLongitude()));
                            if (m_OnMarkerDragListener != null) {
                                m_OnMarkerDragListener.onMarkerDragStart(markerMapHolder);
                            }
                        }
                    }
                }
            }
        }
    };

    // ----------
    synchronized boolean handleOnMyLocationButtonClick() {
        // Returns false when no listener is set, so the default button behavior runs.
        boolean result = false;
        if (m_onMyLocationButtonClickListener != null) {
            result = m_onMyLocationButtonClickListener.onMyLocationButtonClick();
        }
        return result;
    }
}

package com.nokia.android.gms.maps.model;

import android.os.Handler;

import com.here.android.mapping.MapFactory;
import com.here.android.mapping.MapView;
import com.here.android.restricted.mapping.Map;

/**
 * An action that runs once its map (or, without a map view, the map engine) is available.
 * Until then, posting it retries after a short delay.
 */

public abstract class MapEvent {

    /**
     * When null, the event waits for the map engine instead of a map, and no condition is tested.
     */
    private MapView m_mapView;
    private Object m_arg;
    /**
     * Created with the constructing thread's Looper, so retries run on that thread. A MapEvent
     * must be built on a thread that has a Looper.
     */
    private Handler m_handler = new Handler();
    /**
     * Retry interval. There is no retry limit, so an unmet wait repeats every 100 ms.
     */
    private static final int DELAY_IN_MILLISECONDS = 100;

    /**
     * Conditional interfaces.
     */
    public static interface Condition {

        /**
         * @return true if condition is met
         */
        boolean test();
    }

    /**
     * Create a MapEvent that waits for the map of the given view.
     *
     * @param mapView is the reference to MapView.
     */
    public MapEvent(MapView mapView) {
        this.m_mapView = mapView;
    }

    /**
     * Create a MapEvent that only waits for the map engine.
     */
    public MapEvent() {
        this(null);
    }

    /**
     * Create a MapEvent with arg data.
     *
     * @param mapView is the reference to MapView.
     * @param arg argument to pass to the run method.
     */
    public MapEvent(MapView mapView, Object arg) {
        this(mapView);
        this.m_arg = arg;
    }

    /**
     * @return current Map object of the map view.
     */

    public Map map() {
        // Requires a map view and is only called when one was given.
        return (Map) m_mapView.getMap();
    }

    /**
     * Run this MapEvent now if possible, otherwise retry later.
     */
    public void post() {
        post(null);
    }

    /**
     * Run this MapEvent with its arg data once the map is available and the condition is met,
     * retrying later otherwise.
     */
    public void post(final Condition condition) {
        // Without a map view, the condition is never tested. It is only carried along to later
        // retries.
        if (m_mapView == null) {
            if (MapFactory.getMapEngine() != null) {
                run(m_arg, null);
            } else {
                tryAgainLater(condition);
            }
            return;
        }
        Map map = map();
        // A missing map and an unmet condition are treated alike and both cause a retry.
        if (map == null ||
            (condition != null && !condition.test())) {
            tryAgainLater(condition);
            return;
        }
        run(m_arg, map);
    }

    /**
     * Each retry is a full post, so the map and condition are checked again.
     */
    private void tryAgainLater(final Condition condition) {
        m_handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    post(condition);
                }
            }, DELAY_IN_MILLISECONDS);
    }

    /**
     * Abstract method to be implemented. This is used to identify what event is processed and what happen when it is processed.
     *
     * @param arg the argument passed to MapEvent.
     * @param map the map of the map view, or null when the event has no map view.
     */
    public abstract void run(Object arg, Map map);
}

/*
 * Adapts the map factory's initialization and positioning manager to a location-client API with
 * connection callbacks, location listeners and geofence calls. connect initializes the factory
 * asynchronously and, on success, notifies connection callbacks and starts positioning. Positions
 * then arrive through m_PositioningListener, are converted to android.location.Location, cached
 * and posted to each registered listener on its own Handler. Connection state depends only on
 * whether the map engine exists, and the geofence methods validate their arguments, then answer
 * the supplied listener with a fixed status without registering anything.
 */
package com.nokia.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.here.android.common.GeoCoordinate;
import com.here.android.common.GeoPosition;
import com.here.android.common.LocationMethod;
import com.here.android.common.LocationStatus;
import com.here.android.common.PositionListener;
import com.here.android.common.PositioningManager;
import com.here.android.mapping.FactoryInitListener;
import com.here.android.mapping.InitError;
import com.here.android.mapping.MapFactory;
import com.nokia.android.gms.common.ConnectionResult;
import com.nokia.android.gms.common.GooglePlayServicesClient;
import com.nokia.android.gms.maps.model.MapEvent;
import com.nokia.android.gms.maps.model.MapEventQueue;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LocationClient implements GooglePlayServicesClient {

	/**
	 * Key of the Bundle extra read by the static intent helpers: the class's fully qualified name
	 * followed by ".IntentData".
	 */
	private static final String INTENT_DATA_KEY = new StringBuilder(
			LocationClient.class.getName()).append(".IntentData")
			.toString();
	public static final String KEY_LOCATION_CHANGED = "com.nokia.android.gms.location.LOCATION";
	public static final String KEY_MOCK_LOCATION = "mockLocation";
	private static final String ERROR_CODE_KEY = "LocationErrorCode";
	private static final String TRANSITION_FLAG_KEY = "TransitionFlag";

	/**
	 * Each listener maps to the Handler it is notified on; this map's monitor also guards
	 * m_lastLocation and the registration of connection callbacks and failure listeners.
	 */
	private final HashMap<LocationListener, Handler> m_locationListeners = new HashMap<LocationListener, Handler>();
	private final HashMap<ConnectionCallbacks, Handler> m_connectionCallbacks = new HashMap<ConnectionCallbacks, Handler>();
	private final HashMap<OnConnectionFailedListener, Handler> m_onConnectionFailedListeners = new HashMap<OnConnectionFailedListener, Handler>();
	/**
	 * Keeps the wrapper listener created for each PendingIntent so
	 * removeLocationUpdates(PendingIntent) can find and unregister it.
	 */
	private final HashMap<PendingIntent, LocationListener> m_pendingIntentListeners = new HashMap<PendingIntent, LocationListener>();
	private Location m_lastLocation;
	private PositionListener m_PositioningListener = new PositionListener() {

		public void onPositionFixChanged(LocationMethod method, LocationStatus status) {

		}

		@Override
		public void onPositionUpdated(LocationMethod method, GeoPosition position) {
			onMyLocationChanged(getMyLocation(position, method));
		}

	};

	private Context m_context;

	/**
	 * The callbacks are registered before m_context is set; registering a connection callback
	 * while the map engine already exists posts onConnected straight away.
	 */
	public LocationClient(Context context, ConnectionCallbacks connectionCallback,
			OnConnectionFailedListener connectionFailedListener) {
		registerConnectionCallbacks(connectionCallback);
		registerConnectionFailedListener(connectionFailedListener);
		
		m_context = context;
	}

	/**
	 * Caches the location and posts one Runnable per listener, so each listener runs on its
	 * Handler's thread rather than the caller's; every listener receives the same Location
	 * instance.
	 */
	private void onMyLocationChanged(final android.location.Location location) {
		synchronized (m_locationListeners) {
			m_lastLocation = location;
			for (final Map.Entry<LocationListener, Handler> entry : this.m_locationListeners
					.entrySet()) {
				entry.getValue().post(new Runnable() {
					@Override
					public void run() {
						entry.getKey().onLocationChanged(location);
					}
				});
			}

		}
	}

	/**
	 * Checks run in order: a null or empty list gives IllegalArgumentException, a null listener
	 * NullPointerException, and a missing map engine IllegalStateException. The listener is then
	 * called synchronously with status 1000 and the request ids copied in list order.
	 */
	public void addGeofences(List<Geofence> geofences,
			PendingIntent pendingIntent,
			OnAddGeofencesResultListener onAddGeofencesResultListener) {
		if ((geofences == null) || (geofences.size() == 0))
			throw new IllegalArgumentException();
		if (onAddGeofencesResultListener == null)
			throw new NullPointerException();
		if (!isConnected())
			throw new IllegalStateException();
		String[] requestIds = new String[geofences.size()];
		for (int i = 0;; i++) {
			if (i >= geofences.size()) {
				onAddGeofencesResultListener.onAddGeofencesResult(1000,
						requestIds);
				return;
			}
			requestIds[i] = geofences.get(i).getRequestId();
		}
	}

	/**
	 * Returns -1 when the intent has no data Bundle or the Bundle holds no error code.
	 */
	public static int getErrorCode(Intent intent) {
		Bundle data = intent.getBundleExtra(INTENT_DATA_KEY);
		if (data != null)
			return data.getInt(ERROR_CODE_KEY, -1);
		return -1;
	}

	public static int getGeofenceTransition(Intent intent) {
		Bundle data = intent.getBundleExtra(INTENT_DATA_KEY);
		if (data != null)
			return data.getInt(TRANSITION_FLAG_KEY, -1);
		return -1;
	}

	public static List<Geofence> getTriggeringGeofences(Intent intent) {
		intent.getBundleExtra(INTENT_DATA_KEY);
		return null;
	}

	/**
	 * Both -1 (absent) and 0 count as no error; a stored code of 5, for example, returns true.
	 */
	public static boolean hasError(Intent intent) {
		Bundle data = intent.getBundleExtra(INTENT_DATA_KEY);
		if (data != null) {
			int errorCode = data.getInt(ERROR_CODE_KEY, -1);
			if ((errorCode != -1) && (errorCode != 0))
				return true;
		}
		return false;
	}

	/**
	 * Validates as addGeofences does, then echoes the ids back through the listener with status
	 * 1000 on the caller's thread.
	 */
	public void removeGeofences(
			List<String> geofenceRequestIds,
			LocationClient.OnRemoveGeofencesResultListener onRemoveGeofencesResultListener) {
		if ((geofenceRequestIds == null) || (geofenceRequestIds.size() == 0))
			throw new IllegalArgumentException();
		if (onRemoveGeofencesResultListener == null)
			throw new NullPointerException();
		if (!isConnected())
			throw new IllegalStateException();
		String[] requestIds = new String[geofenceRequestIds.size()];
		for (int i = 0;; i++) {
			if (i >= geofenceRequestIds.size()) {
				onRemoveGeofencesResultListener
						.onRemoveGeofencesByRequestIdsResult(1000, requestIds);
				return;
			}
			requestIds[i] = geofenceRequestIds.get(i);
		}
	}

	/**
	 * Both arguments must be non-null and the engine must exist; the same intent is then handed
	 * straight back to the listener.
	 */
	public void removeGeofences(PendingIntent intent,
			OnRemoveGeofencesResultListener onRemoveGeofencesResultListener) {
		if ((intent == null) || (onRemoveGeofencesResultListener == null))
			throw new NullPointerException();
		if (!isConnected())
			throw new IllegalStateException();
		onRemoveGeofencesResultListener
				.onRemoveGeofencesByPendingIntentResult(1000, intent);
	}

	public void requestLocationUpdates(LocationRequest request,
			final PendingIntent callbackIntent) {
		// Only the first request for a given PendingIntent installs a wrapper; later calls with
		// the same intent do nothing.
		if (!this.m_pendingIntentListeners.containsKey(callbackIntent)) {
			LocationListener listener = new LocationListener() {

				@Override
				public void onLocationChanged(Location location) {
					Intent intent = new Intent();
					intent.putExtra(LocationClient.KEY_LOCATION_CHANGED,
							location);
					// A cancelled PendingIntent is swallowed here, and its wrapper stays
					// registered until removeLocationUpdates(PendingIntent) is called.
					try {
						callbackIntent.send(m_context, 0, intent);
					} catch (PendingIntent.CanceledException ignored) {
					}

				}
			};
			this.m_pendingIntentListeners.put(callbackIntent, listener);
			this.requestLocationUpdates(request, listener);
		}
	}

	public void requestLocationUpdates(LocationRequest request,
			LocationListener listener) {
		// new Handler() binds to the calling thread's Looper, so this overload must be called on a
		// thread that has one, such as the main thread.
		requestLocationUpdates(request, listener,
				new Handler());
	}

	private void requestLocationUpdates(LocationRequest request,
			LocationListener listener, Handler handler) {
		synchronized (this.m_locationListeners) {
			// Registering the same listener again replaces its Handler rather than adding a second
			// entry.
			this.m_locationListeners.put(listener, handler);
		}
		// Positioning is switched on from the map event queue rather than directly on the caller's
		// thread.
		MapEventQueue.getInstance().post(new MapEvent() {
			@Override
			public void run(Object source,
					com.here.android.restricted.mapping.Map map) {
				setPositionManagerEnabled(true);
			}
		});
	}

	public void requestLocationUpdates(LocationRequest request,
			LocationListener listener, Looper looper) {
		requestLocationUpdates(request, listener,
				new Handler(looper));
	}

	@Override
	public void registerConnectionCallbacks(
			final ConnectionCallbacks connectionCallbacks) {
		synchronized (this.m_locationListeners) {
			// A repeated registration replaces the Handler, so the callback is still notified once
			// per event.
			this.m_connectionCallbacks.put(connectionCallbacks, new Handler());
		}
		if (isConnected())
			this.m_connectionCallbacks.get(connectionCallbacks)
					.post(new Runnable() {
						public void run() {
							connectionCallbacks.onConnected(null);
						}
					});
	}

	@Override
	public void registerConnectionFailedListener(
			OnConnectionFailedListener connectionFailedListener) {
		synchronized (this.m_locationListeners) {
			this.m_onConnectionFailedListeners.put(
					connectionFailedListener, new Handler());
		}
	}

	public void removeLocationUpdates(LocationListener listener) {
		// Stops delivery to this listener only; the positioning manager keeps running.
		synchronized (this.m_locationListeners) {
			this.m_locationListeners.remove(listener);
		}
	}

	public void unregisterConnectionCallbacks(
			ConnectionCallbacks connectionCallbacks) {
		synchronized (this.m_connectionCallbacks) {
			this.m_connectionCallbacks.remove(connectionCallbacks);
		}
	}

	public void unregisterConnectionFailedListener(
			OnConnectionFailedListener connectionFailedListener) {
		synchronized (this.m_onConnectionFailedListeners) {
			this.m_onConnectionFailedListeners
					.remove(connectionFailedListener);
		}
	}

	public void removeLocationUpdates(PendingIntent pendingIntent) {
		if (this.m_pendingIntentListeners.containsKey(pendingIntent)) {
			// The wrapper is unregistered first and the PendingIntent mapping dropped after, so a
			// later request with the same intent installs a new wrapper.
			removeLocationUpdates(this.m_pendingIntentListeners
					.get(pendingIntent));
			m_pendingIntentListeners.remove(pendingIntent);
		}
	}

	public void connect() {
		if (!isConnected()) {
			// Does nothing when already connected; the outcome of initialization arrives later
			// through the listener below.
			MapFactory.initFactory(m_context, new FactoryInitListener() {

				public void onFactoryInitializationCompleted(InitError error) {
					if (error == InitError.NONE) {
						for (final Map.Entry<ConnectionCallbacks, Handler> entry : m_connectionCallbacks
								.entrySet()) {
							entry.getValue().post(new Runnable() {
								@Override
								public void run() {
									entry.getKey().onConnected(null);
								}
							});
						}
						// Positioning starts only once the engine is ready, because
						// setPositionManagerEnabled uses the factory's positioning manager
						// directly.
						setPositionManagerEnabled(true);
					} else {
						for (final Map.Entry<OnConnectionFailedListener, Handler> failedEntry : m_onConnectionFailedListeners
								.entrySet()) {
							failedEntry.getValue().post(new Runnable() {

								@Override
								public void run() {
									// Every failure listener receives a ConnectionResult with code
									// 3 and a null second argument, whatever the InitError was.
									failedEntry
											.getKey()
											.onConnectionFailed(
													new ConnectionResult(3, null));
								}

							});
						}

					}

				}
			});
		}
	}

	/**
	 * Posts onDisconnected to each callback and stops positioning; this method does not touch the
	 * map engine itself, and isConnected decides from the engine alone.
	 */
	public void disconnect() {
		if (isConnected()) {
			for (final Map.Entry<ConnectionCallbacks, Handler> entry : m_connectionCallbacks
					.entrySet()) {
				entry.getValue().post(new Runnable() {
					@Override
					public void run() {
						entry.getKey().onDisconnected();
					}
				});
			}
			setPositionManagerEnabled(false);
		}
	}

	public boolean isConnected() {
		return MapFactory.getMapEngine() != null;
	}

	public void setMockLocation(Location location) {

	}

	public void setMockMode(boolean enabled) {

	}

	/**
	 * Prefers the location cached from the last update; otherwise asks the positioning manager
	 * directly when the engine exists, returning null when there is no engine or no valid
	 * position.
	 */
	public android.location.Location getLastLocation() {
		if (m_lastLocation != null)
			return m_lastLocation;

		PositioningManager positionManager = null;
		GeoPosition position = null;
		if (MapFactory.getMapEngine() != null) {
			positionManager = MapFactory.getPositioningManager();
			position = positionManager.getPosition();
		}
		if (position != null && position.isValid()) {
			return getMyLocation(position,
					positionManager.getLocationMethod());
		}
		return null;
	}

	/**
	 * Enabling registers m_PositioningListener and starts positioning with GPS and network
	 * together; disabling undoes both. It needs the map engine to be initialized, as the factory's
	 * positioning manager is used directly.
	 */
	private void setPositionManagerEnabled(boolean enable) {
		PositioningManager positioningManager = MapFactory
				.getPositioningManager();
		if (enable) {
			positioningManager.addPositionListener(m_PositioningListener);
			positioningManager.start(LocationMethod.GPS_NETWORK);
		} else {
			positioningManager.removePositionListener(m_PositioningListener);
			positioningManager.stop();
		}

	}

	private android.location.Location getMyLocation(
			GeoPosition aGeoPosition, LocationMethod aLocationMethod) {
		String provider = "";
		// Only GPS and NETWORK map to a provider; any other method keeps the provider as
		// initialized above.
		switch (aLocationMethod) {
		case GPS:
			provider = LocationManager.GPS_PROVIDER;
			break;
		case NETWORK:
			provider = LocationManager.NETWORK_PROVIDER;
			break;
		}

		android.location.Location myLocation = new android.location.Location(
				provider);
		GeoCoordinate coordinate = aGeoPosition.getCoordinate();

		myLocation.setLatitude(coordinate.getLatitude());
		myLocation.setLongitude(coordinate.getLongitude());
		myLocation.setAltitude(coordinate.getAltitude());

		// 1.073741824E9 marks a value the position does not provide
		float heading = (float) aGeoPosition.getHeading();
		if (heading != 1.0737418E09F)
			myLocation.setBearing(heading);
		float speed = (float) aGeoPosition.getSpeed();
		if (speed != 1.0737418E09F)
			myLocation.setSpeed(speed);

		double latitudeAccuracy = aGeoPosition.getLatitudeAccuracy();
		double longitudeAccuracy = aGeoPosition.getLongitudeAccuracy();
		if (latitudeAccuracy != 1.073741824E09
				&& longitudeAccuracy != 1.073741824E09) {
			// The cast applies to the sum before the division by 2; for example, accuracies of 10
			// and 20 give 15.
			float accuracy = (float) (latitudeAccuracy + longitudeAccuracy) / 2;
			myLocation.setAccuracy(accuracy);
		}

		return myLocation;
	}

	@Override
	public boolean isConnectionCallbacksRegistered(ConnectionCallbacks listener) {
		return this.m_connectionCallbacks.containsKey(listener);
	}

	@Override
	public boolean isConnectionFailedListenerRegistered(
			OnConnectionFailedListener listener) {
		return this.m_onConnectionFailedListeners.containsKey(listener);
	}

	/**
	 * Results for these listeners are delivered synchronously from addGeofences and
	 * removeGeofences on the calling thread.
	 */
	public static abstract interface OnAddGeofencesResultListener {
		public abstract void onAddGeofencesResult(int statusCode, String[] geofenceRequestIds);
	}

	public static abstract interface OnRemoveGeofencesResultListener {
		public abstract void onRemoveGeofencesByPendingIntentResult(int statusCode,
				PendingIntent pendingIntent);

		public abstract void onRemoveGeofencesByRequestIdsResult(int statusCode,
				String[] geofenceRequestIds);
	}
}

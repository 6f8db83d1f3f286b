/*
 * Describes a circular geofence and builds it through a fluent Builder that tracks which required
 * values are still missing. Each setter checks its argument, stores it only when valid and clears
 * that value's bit in a mask. build succeeds only when the mask is zero, and then copies the
 * builder's fields into a GeofenceImpl whose fields have no setters. Invalid arguments are ignored
 * silently, so the failure surfaces later as an IllegalArgumentException from build.
 */
package com.nokia.android.gms.location;

public interface Geofence {
    /**
     * Transition types are single bits (1, 2, 4) so they can be combined with OR, as in ENTER|EXIT
     * = 3.
     */
    public static final int GEOFENCE_TRANSITION_DWELL = 4;
    public static final int GEOFENCE_TRANSITION_ENTER = 1;
    public static final int GEOFENCE_TRANSITION_EXIT = 2;
    public static final int NEVER_EXPIRE = -1;

    public String getRequestId();

    public static final class Builder {
        /**
         * The OR of the five *_SET bits (1+2+4+8+16), so a fresh builder starts with every
         * required value missing.
         */
        private static final int ALL_MASKS = 31;
        private static final int EXPIRATION_SET = 2;
        private static final int LOITERING_SET = 4;
        private static final int REGION_SET = 1;
        private static final int REQUESTID_SET = 8;
        private static final int TRANSITION_TYPES_SET = 16;
        private long m_expd;
        private double m_lat;
        private long m_loit;
        private double m_lng;
        private String m_reqId;
        private long m_resp;
        private float m_rad;
        private int m_ttypes;
        /**
         * A bit still set here marks a required value not yet supplied; notification
         * responsiveness has no bit and stays optional, defaulting to 0.
         */
        int m_valueMask;

        public Builder() {
            m_lat = 0.0D;
            m_lng = 0.0D;
            m_rad = 0.0F;
            m_expd = 0L;
            m_loit = 0L;
            m_resp = 0L;
            m_reqId = null;
            m_ttypes = 0;
            m_valueMask = ALL_MASKS;
        }

        /**
         * Example: setting region, expiration, loitering delay and request id but not transition
         * types leaves the mask at 16, so build throws.
         */
        public final Geofence build() {
            if (m_valueMask != 0) {
                throw new IllegalArgumentException();
            } else {
                return new GeofenceImpl(this);
            }
        }

        public final Builder setCircularRegion(double latitude, double longitude, float radius) {
            // Latitude must lie in (-90, 90] and longitude in (-180, 180], so -90 and -180
            // themselves are rejected, as is a radius of 0 or less; a rejected call leaves the
            // region bit set.
            if (latitude > -90D && latitude <= 90D && longitude > -180D && longitude <= 180D && radius > 0.0F) {
                m_lat = latitude;
                m_lng = longitude;
                m_rad = radius;
                m_valueMask = m_valueMask & ~REGION_SET;
            }
            return this;
        }

        public final Builder setExpirationDuration(long expirationDuration) {
            if (expirationDuration == NEVER_EXPIRE || expirationDuration >= 0L) {
                m_expd = expirationDuration;
                m_valueMask = m_valueMask & ~EXPIRATION_SET;
            }
            return this;
        }

        public final Builder setLoiteringDelay(long loiteringDelay) {
            if (loiteringDelay >= 0L) {
                m_loit = loiteringDelay;
                m_valueMask = m_valueMask & ~LOITERING_SET;
            }
            return this;
        }

        /**
         * Negative values are ignored and the previous value, 0 by default, is kept.
         */
        public final Builder setNotificationResponsiveness(long responsiveness) {
            if (responsiveness >= 0L) {
                m_resp = responsiveness;
            }
            return this;
        }

        public final Builder setRequestId(String requestId) {
            if (requestId != null) {
                // Stores a new String object, so the builder does not share the caller's instance.
                m_reqId = new String(requestId);
                m_valueMask = m_valueMask & ~REQUESTID_SET;
            }
            return this;
        }

        public final Builder setTransitionTypes(int transitionTypes) {
            // Only 0 is rejected; any other value, including bits outside the three transition
            // constants, is stored as given.
            if (transitionTypes != 0) {
                m_ttypes = transitionTypes;
                m_valueMask = m_valueMask & ~TRANSITION_TYPES_SET;
            }
            return this;
        }

        /**
         * A non-static inner class, so each instance also holds a reference to the Builder that
         * created it; its own fields are copied once at construction and do not change afterwards.
         */
        class GeofenceImpl implements Geofence {
            private long m_expirationDuration;
            private double m_latitude;
            private long m_loiteringDelay;
            private double m_longitude;
            private long m_notificationResponsiveness;
            private float m_radius;
            private String m_requestId;
            private int m_transitionTypes;

            public GeofenceImpl(Builder builder) {
                m_requestId = builder.m_reqId;
                m_latitude = builder.m_lat;
                m_longitude = builder.m_lng;
                m_radius = builder.m_rad;
                m_expirationDuration = builder.m_expd;
                m_loiteringDelay = builder.m_loit;
                m_notificationResponsiveness = builder.m_resp;
                m_transitionTypes = builder.m_ttypes;
            }



            public String getRequestId() {
                return m_requestId;
            }

            double getLatitude() {
                return m_latitude;
            }

            double getLongitude() {
                return m_longitude;
            }

            float getRadius() {
                return m_radius;
            }

            long getExpirationDuration() {
                return m_expirationDuration;
            }

            long getLoiteringDelay() {
                return m_loiteringDelay;
            }

            long getResponsiveness() {
                return m_notificationResponsiveness;
            }

            boolean isTransitionEnabled(int transitionType) {
                // True if any bit of transitionType is enabled. With types 3 (ENTER|EXIT),
                // transitionType = 2 gives true and transitionType = 4 gives false.
                return (transitionType & m_transitionTypes) > 0;
            }
        }

    }

}

package com.nokia.android.gms.maps.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.here.android.common.GeoBoundingBox;
import com.here.android.common.GeoCoordinate;
import com.here.android.mapping.MapFactory;
import com.here.android.restricted.mapping.Map;

import java.util.ArrayList;

/**
 * A latitude longitude aligned rectangle bounding area.
 */

public final class LatLngBounds implements Parcelable {

    /**
     * Set only when the event posted by createLatLngBounds runs. While it is null, contains and
     * getCenter use arithmetic on the corners instead.
     */
    private GeoBoundingBox m_bbox;

    /**
     * Raw corners as given, or the min/max of the builder's points, before any choice of which way
     * round the longitude span goes.
     */
    private LatLng m_northEast;

    private LatLng m_southWest;

    /**
     * Builder points, or null for the two-corner and parcel constructors. With null,
     * containsAllPoints always passes, so the narrower span always wins.
     */
    private ArrayList<LatLng> m_points;

    /** Creator for Parcelable instances. */
    public static final Creator<LatLngBounds> CREATOR = new Creator<LatLngBounds>() {
        public LatLngBounds createFromParcel(Parcel in) {
            return new LatLngBounds(in);
        }

        public LatLngBounds[] newArray(int size) {
            return new LatLngBounds[size];
        }
    };

    /** The northeast corner of the rectangle. */
    public final LatLng northeast;

    /** The southwest corner of the rectangle. */
    public final LatLng southwest;


    /**
     * Picks the east edge. It keeps the raw corners when their direct longitude span is the
     * shorter one. Otherwise it swaps the longitudes so the box crosses the date line, but only if
     * every point still fits.
     */
    private LatLng initializeNorthEast() {
        LatLng finalNorthEast;

        if (m_bbox != null) {
            finalNorthEast = new LatLng(m_bbox.getTopLeft().getLatitude(),
                                        m_bbox.getBottomRight().getLongitude());
        } else if (normalize(m_northEast)[1] >= normalize(m_southWest)[1]) {
            // Example: raw sw lng -170, ne lng 170 normalize to 10 and 350. The direct span is 340
            // and the wrapped span is 20, so the swap is tried.
            if ((normalize(m_northEast)[1] - normalize(m_southWest)[1]) <= ((normalize(m_southWest)[1]
                                                                             + 360) - normalize(
                    m_northEast)[1])) {
                finalNorthEast = m_northEast;
            } else {
                // The swapped box puts its east edge at the raw west longitude. Example: east
                // -170, west 170, a 20 degree box across the date line.
                if (containsAllPoints(new LatLng(m_northEast.latitude, m_southWest.longitude),
                                      new LatLng(m_southWest.latitude, m_northEast.longitude),
                                      m_points)) {
                    finalNorthEast = new LatLng(m_northEast.latitude, m_southWest.longitude);
                } else {
                    finalNorthEast = m_northEast;
                }
            }
        } else {
            // Here the raw east longitude is already below the west one, so the raw box already
            // wraps. It is kept unless the other way round is narrower.
            if (!((normalize(m_northEast)[1] + 360 - normalize(m_southWest)[1]) <= (
                    normalize(m_southWest)[1] - normalize(m_northEast)[1]))) {
                if (containsAllPoints(new LatLng(m_northEast.latitude, m_southWest.longitude),
                                      new LatLng(m_southWest.latitude, m_northEast.longitude),
                                      m_points)) {
                    finalNorthEast = new LatLng(m_northEast.latitude, m_southWest.longitude);
                } else {
                    finalNorthEast = m_northEast;
                }
            } else {
                finalNorthEast = m_northEast;
            }
        }

        // An east edge of -180 is written as 180, so it sits on the east side of the date line.
        if (finalNorthEast.longitude == -180) {
            finalNorthEast = new LatLng(finalNorthEast.latitude, 180);
        }

        return finalNorthEast;
    }

    /**
     * Mirror of initializeNorthEast for the west edge. Both must use the same tests so the corners
     * stay paired.
     */
    private LatLng initializeSouthWest() {
        LatLng finalSouthWest;

        if (m_bbox != null) {
            finalSouthWest = new LatLng(m_bbox.getBottomRight().getLatitude(),
                                        m_bbox.getTopLeft().getLongitude());
        } else if (normalize(m_northEast)[1] >= normalize(m_southWest)[1]) {
            if ((normalize(m_northEast)[1] - normalize(m_southWest)[1]) <=
                ((normalize(m_southWest)[1] + 360) - normalize(m_northEast)[1])) {
                finalSouthWest = m_southWest;
            } else {
                if (containsAllPoints(new LatLng(m_northEast.latitude, m_southWest.longitude),
                                      new LatLng(m_southWest.latitude, m_northEast.longitude),
                                      m_points)) {
                    finalSouthWest = new LatLng(m_southWest.latitude, m_northEast.longitude);
                } else {
                    finalSouthWest = m_southWest;
                }
            }
        } else {
            if (!((normalize(m_northEast)[1] + 360 - normalize(m_southWest)[1]) <=
                  (normalize(m_southWest)[1] - normalize(m_northEast)[1]))) {
                if (containsAllPoints(new LatLng(m_northEast.latitude, m_southWest.longitude),
                                      new LatLng(m_southWest.latitude, m_northEast.longitude),
                                      m_points)) {
                    finalSouthWest = new LatLng(m_southWest.latitude, m_northEast.longitude);
                } else {
                    finalSouthWest = m_southWest;
                }
            } else {
                finalSouthWest = m_southWest;
            }
        }

        // A west edge of 180 is written as -180, the mirror of the east-edge rule.
        if (finalSouthWest.longitude == 180) {
            finalSouthWest = new LatLng(finalSouthWest.latitude, -180);
        }

        return finalSouthWest;
    }

    /**
     * Shifts latitude to 0..180 and longitude to 0..360 for in-range input, so comparisons need no
     * sign handling.
     */
    private double[] normalize(LatLng latLng) {
        double[] ret = new double[2];
        ret[0] = latLng.latitude + 90;
        ret[1] = latLng.longitude + 180;
        return ret;
    }

    /**
     * True for longitude -180 or 180, which both normalize to an end of the 0..360 range.
     */
    private boolean rightOnDateLine(LatLng latLng) {
        if (normalize(latLng)[1] == 0 || normalize(latLng)[1] == 360) {
            return true;
        }
        return false;
    }

    private boolean isLatitudeInRange(LatLng northEast, LatLng southWest, LatLng latLng) {
        if ((normalize(northEast)[0] >= normalize(latLng)[0]) &&
            (normalize(southWest)[0] <= normalize(latLng)[0])) {
            return true;
        }
        return false;
    }

    /**
     * Tests whether a point lies within the area spanned by two corners.
     *
     * @param northEast
     *            The north east coordinate.
     * @param southWest
     *            The south west coordinate.
     * @param latLngPoint
     *            The lat/lng point coordinate.
     * @return {@code true} if the point is within the longitude span of the
     * 		corners and within their latitude range.
     */
    private boolean contains(LatLng northEast, LatLng southWest, LatLng latLngPoint) {
        // Longitude test, returning false when outside. If both corners are on the date line, only
        // points on it pass. If only one corner is, a point on it fails. If the east edge is below
        // the west edge, the box wraps and a point is out only when it is both east of the east
        // edge and west of the west edge. Otherwise it is out when it is beyond either edge.
        if ((rightOnDateLine(southWest) && rightOnDateLine(northEast)) ? !rightOnDateLine(
                latLngPoint) :
            ((rightOnDateLine(latLngPoint) && (rightOnDateLine(southWest) || rightOnDateLine(
                    northEast))) ? false : (!(normalize(northEast)[1] >= normalize(southWest)[1]) ?
                                            (!(normalize(northEast)[1] >= normalize(latLngPoint)[1])
                                             && !(normalize(southWest)[1] <=
                                                  normalize(latLngPoint)[1])) : (
                    !(normalize(northEast)[1] >= normalize(latLngPoint)[1])
                    || !(normalize(southWest)[1]
                         <= normalize(latLngPoint)[1]))))) {
            return false;
        }

        // Latitude bounds are inclusive at both ends.
        return isLatitudeInRange(northEast, southWest, latLngPoint);
    }

    /**
     * Tests to see if latLngPoint is contained in the rectangular area defined
     * by this bounds.
     *
     * Checks against the latitude range of {@link #northeast} and
     * {@link #southwest}. For longitude the actual contained check is done.
     * @param latLngPoint The latitude/longitude of the requested point.
     */
    public final boolean contains(LatLng latLngPoint) {
        // Which path answers depends on whether m_bbox has been set yet.
        return m_bbox != null ? m_bbox.contains(MapFactory.createGeoCoordinate(latLngPoint.latitude,
                                                                               latLngPoint.longitude))
               : contains(northeast, southwest, latLngPoint);
    }

    /** Two bounds are equal when both their southwest and northeast corners are equal. */
    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof LatLngBounds)) {
            return false;
        }
        LatLngBounds rhs = (LatLngBounds) o;
        return rhs.southwest.equals(southwest) && rhs.northeast.equals(northeast);
    }

    @Override
    public final int hashCode() {
        return 31 * (northeast.hashCode() + 961) + southwest.hashCode();
    }

    /**
     * Returns a new bounds that contains the corners of this bounds and the
     * specified point.
     *
     * @param point A LatLng that will be the new boundary point.
     */
    public final LatLngBounds including(LatLng point) {
        // Rebuilds from the two corners and the point, so the new box may be the wrapped or the
        // direct span, whichever is narrower and holds all three.
        return builder().include(northeast).include(southwest).include(point).build();
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("LatLngBounds{");
        sb.append("southwest=lat/lng: (");
        sb.append(southwest.latitude);
        sb.append(",");
        sb.append(southwest.longitude);
        sb.append("), northeast=lat/lng: (");
        sb.append(northeast.latitude);
        sb.append(",");
        sb.append(northeast.longitude);
        sb.append(")}");
        return sb.toString();
    }

    /** {@inheritDoc} */
    @Override
    public final int describeContents() {
        return 0;
    }

    /** {@inheritDoc} */
    @Override
    public final void writeToParcel(Parcel out, int flags) {
        // Only the corners are written, not the points. The reader therefore rebuilds with no
        // points.
        out.writeParcelable(northeast, flags);
        out.writeParcelable(southwest, flags);
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * The fields are assigned before posting because the event reads them rather than the
     * parameters.
     */
    private void createLatLngBounds(LatLng northEast, LatLng southWest, ArrayList<LatLng> points) {
        m_northEast = northEast;
        m_southWest = southWest;
        m_points = points;
        MapEventQueue.getInstance().post(new MapEvent() {
            @Override
            public void run(Object obj, Map map) {
                // Direct box from the west edge eastward to the east edge.
                GeoBoundingBox directBox =
                    MapFactory.createGeoBoundingBox(
                        MapFactory.createGeoCoordinate(m_northEast.latitude, m_southWest.longitude),
                        MapFactory.createGeoCoordinate(m_southWest.latitude,
                                                       m_northEast.longitude));
                // Complementary box from the east edge onward to the west edge, which crosses the
                // date line.
                GeoBoundingBox wrappedBox =
                    MapFactory.createGeoBoundingBox(
                        MapFactory.createGeoCoordinate(m_northEast.latitude, m_northEast.longitude),
                        MapFactory.createGeoCoordinate(m_southWest.latitude, m_southWest.longitude));
                // The narrower box wins. The wider direct box is kept only if some point falls
                // outside the wrapped one.
                if (directBox.getWidth() <= wrappedBox.getWidth()) {
                    m_bbox = directBox;
                } else if (containsAllPoints(wrappedBox, m_points)) {
                    m_bbox = wrappedBox;
                } else {
                    m_bbox = directBox;
                }
            }
        });
    }

    private boolean containsAllPoints(GeoBoundingBox bBox, ArrayList<LatLng> points) {
        if (points != null) {
            for (LatLng point : points) {
                if (!bBox.contains(MapFactory.createGeoCoordinate(point.latitude,
                                                                  point.longitude))) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Null points count as contained. This lets the span choice fall back to width alone.
     */
    private boolean containsAllPoints(LatLng northEast, LatLng southWest, ArrayList<LatLng> points) {
        if (points != null) {
            for (LatLng point : points) {
                if (!contains(northEast, southWest, point)) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Creates a new bounds based on a southwest and a northeast corner.
     *
     * @param southWest the southwest corner.
     * @param northEast the northeast corner.
     * @throws IllegalArgumentException if the latitude of the northeast corner is
     *             below the latitude of the southwest corner.
     */
    public LatLngBounds(LatLng southWest, LatLng northEast) {
        if (southWest.latitude > northEast.latitude) {
            throw new IllegalArgumentException("The latitude of the northeast corner is below the latitude of the southwest corner.");
        }
        // This must run before the two initializers, which check m_bbox first.
        createLatLngBounds(northEast, southWest, null);

        this.northeast = initializeNorthEast();
        this.southwest = initializeSouthWest();
    }

    private LatLngBounds(Builder builder) {
        // The list is never empty here because build() rejects an empty builder.
        double nLat = builder.m_points.get(0).latitude;
        double nLng = builder.m_points.get(0).longitude;
        double sLat = builder.m_points.get(0).latitude;
        double sLng = builder.m_points.get(0).longitude;
        for (LatLng latLng : builder.m_points) {
            if (latLng.latitude > nLat) {
                nLat = latLng.latitude;
            }
            if (latLng.latitude < sLat) {
                sLat = latLng.latitude;
            }
            // Raw min/max only. Wrapping across the date line is decided later by the
            // initializers.
            if (latLng.longitude > nLng) {
                nLng = latLng.longitude;
            }
            if (latLng.longitude < sLng) {
                sLng = latLng.longitude;
            }
        }
        LatLng southWest = new LatLng(sLat, sLng);
        LatLng northEast = new LatLng(nLat, nLng);
        // The builder's list is copied, so later include calls on the same builder do not add to
        // it.
        createLatLngBounds(northEast, southWest, new ArrayList<LatLng>(builder.m_points));

        this.northeast = initializeNorthEast();
        this.southwest = initializeSouthWest();
    }

    private LatLngBounds(Parcel in) {
        // Java evaluates arguments left to right, so the first read is the northeast corner,
        // matching the order in writeToParcel.
        createLatLngBounds(in.readParcelable(LatLng.class.getClassLoader()),
                           in.readParcelable(LatLng.class.getClassLoader()),
                           null);

        this.northeast = initializeNorthEast();
        this.southwest = initializeSouthWest();
    }

    /**
     * This builder class provides a convenient interface for including a range of geographical
     * coordinates into a bounds object. It automatically expands the bounds of the object being
     * built to achieve the minimum bounding box required.
     */
    public static class Builder {

        private ArrayList<LatLng> m_points = new ArrayList<LatLng>();

        /**
         * Includes the location {@code point} within the bounds being built.
         *
         * @param point
         *            a coordinate for which to expand bounds.
         * @return the builder, to allow chaining
         */
        public Builder include(LatLng point) {
            m_points.add(point);
            return this;
        }

        /**
         * Returns a {@link LatLngBounds} object containing the geographical
         * coordinates previously added through {@code #include(LatLng)} calls.
         *
         * @throws IllegalStateException
         *             if there are no coordinates {@code #include(LatLng)} calls.
         */
        public LatLngBounds build() {
            if (m_points.isEmpty()) {
                throw new IllegalStateException("no points have been included");
            }

            return new LatLngBounds(this);
        }
    }

    /**
     * Compute the center of the LatLngBounds.
     * The longitude is taken as the middle of the span eastward from the southwest corner to the
     * northeast corner.
     * @return the center point.
     */
    public final LatLng getCenter() {
        if (m_bbox != null) {
            GeoCoordinate center = m_bbox.getCenter();
            return new LatLng(center.getLatitude(), center.getLongitude());
        }
        // The corners' latitudes are ordered, so a plain average is the middle.
        double lat = (northeast.latitude + southwest.latitude) * 0.5;

        // map -180..180 to 0..360
        double sw_lng = southwest.longitude + 180.0;
        double ne_lng = northeast.longitude + 180.0;

        double west;
        double diff;
        // west is the smaller mapped longitude and diff the direct gap, whichever corner is east.
        if (sw_lng < ne_lng){
            diff = ne_lng - sw_lng;
            west = sw_lng;
        }else{
            diff = sw_lng - ne_lng;
            west = ne_lng;
        }

        // unmap the 0..360 mapping, wrapping across the date line when the box does
        double lng;
        // When the southwest corner is east of the northeast one, the box crosses the date line
        // and its middle is opposite the midpoint of the gap. Example: sw 170, ne -170 map to 350
        // and 10, diff 340, west 10, giving 170 + 10 = 180.
        if (sw_lng <= ne_lng){
            lng = diff * 0.5 + west - 180.0;
        }else{
            lng = diff * 0.5 + west;
            if (lng > 180.0){
                lng -= 360.0;
            }
        }
        // -180 is returned as 180, the same rule the east corner follows.
        return  new LatLng(lat, lng == -180.0 ? 180.0 : lng);
    }
}

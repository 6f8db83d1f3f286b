package com.nokia.android.gms.maps.model;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Defines optional attributes for a Marker. Use this class to create a Marker with certain
 * attributes.
 * <p>
 * MarkerOptions uses the Builder pattern. You can modify
 * MarkerOptions multiple times before adding it to the Map to produce varying Markers.
 * </p>
 */
public class MarkerOptions implements Parcelable {
    private LatLng m_latLng;
    private String m_title;
    private String m_snippet;
    private float m_alpha;
    private float m_rotation;
    private float m_anchorU;
    private float m_anchorV;
    private float m_infoAnchorU;
    private float m_infoAnchorV;
    private boolean m_visible;
    private boolean m_draggable;
    private boolean m_flat;
    private BitmapDescriptor m_bitmapDescriptor;

    /**
     * Defaults: the anchor is the bottom centre of the icon, the info window anchor is its top
     * centre, and the marker is fully opaque and visible. draggable, flat and rotation stay false
     * or 0.
     */
    public MarkerOptions() {
        m_anchorU = 0.5F;
        m_anchorV = 1.0F;
        m_visible = true;
        m_alpha = 1.0F;
        m_infoAnchorU = 0.5F;
        m_infoAnchorV = 0.0F;
    }

    /**
     * Sets the alpha (opacity) of the marker.
     *
     * @param alpha
     *            The opacity in the range [0,1]; other values are ignored.
     * @return The same MarkerOptions object.
     */
    public MarkerOptions alpha(float alpha) {
        // Values outside [0,1] leave the previous alpha unchanged.
        if (alpha >= 0 && alpha <= 1) {
            this.m_alpha = alpha;
        }
        return this;
    }

    /**
     * Return the transparency value of the marker that will be added.
     *
     * @return the marker's transparency.
     */
    public float getAlpha() {
        return m_alpha;
    }

    /**
     * Gets the flat attribute of the marker that will be added.
     *
     * @return the marker's flat attribute.
     */
    public boolean isFlat() {
        return m_flat;
    }

    /**
     * Sets the flat attribute of the marker.
     *
     * @param flat
     *            Whether the marker is flat.
     * @return The same MarkerOptions object.
     */
    public MarkerOptions flat(boolean flat) {
        this.m_flat = flat;
        return this;
    }

    /**
     * Sets the anchor used for the Info Window.
     *
     *
     * @param u U-coordinate of the anchor, as a ratio of the image width (in the
     *            range [0,1])
     * @param v V-coordinate of the anchor, as a ratio of the image height (in the
     *            range [0,1])
     * @return The same MarkerOptions object.
     */
    public MarkerOptions infoWindowAnchor(float u, float v) {
        // Both coordinates must be in range, or neither is changed.
        if (u >= 0 && u <= 1 && v >= 0 && v <= 1) {
            this.m_infoAnchorU = u;
            this.m_infoAnchorV = v;
        }
        return this;
    }

    /**
     * Sets the rotation of the marker.
     *
     * @param rotation
     *            The rotation of the marker.
     * @return The same MarkerOptions object.
     */
    public MarkerOptions rotation(float rotation) {
        this.m_rotation = rotation;
        return this;
    }

    /**
     * Return the rotation of the marker.
     *
     * @return the marker's rotation.
     */
    public float getRotation() {
        return m_rotation;
    }

    /**
     * Return the u value (horizontal screen coordinates ratio) of the info window's anchor.
     *
     * @return The u value of the info window's anchor.
     */
    public float getInfoWindowAnchorU() {
        return m_infoAnchorU;
    }

    /**
     * Return the v value (vertical screen coordinates ratio) of the info window's anchor.
     *
     * @return The v value of the info window's anchor.
     */
    public float getInfoWindowAnchorV() {
        return m_infoAnchorV;
    }

    /**
     * Sets the anchor.
     * <p>
     * The anchor specifies the point in the icon image that is anchored to the marker's position on the
     * Earth's surface.
     * <p>
     * The anchor point is specified in the continuous space [0.0, 1.0] x [0.0, 1.0], where (0, 0) is the top-left corner of the image, and (1, 1) is the bottom-right corner.
     * <p>
     * The default anchor is (0.5, 1).
     * <p>
     *
     * @param u U-coordinate of the anchor, as a ratio of the image width (in the
     *            range [0,1])
     * @param v V-coordinate of the anchor, as a ratio of the image height (in the
     *            range [0,1])
     * @return The same MarkerOptions object.
     */
    public MarkerOptions anchor(float u, float v) {
        // Both coordinates must be in range, or neither is changed. For example, (0.5, 2) keeps
        // the current anchor.
        if (u >= 0 && u <= 1 && v >= 0 && v <= 1) {
            this.m_anchorU = u;
            this.m_anchorV = v;
        }
        return this;
    }

    /**
     * Sets the draggability of the marker.
     *
     * @param draggable
     *            Whether the marker can be dragged.
     * @return The same MarkerOptions object.
     */
    public MarkerOptions draggable(boolean draggable) {
        this.m_draggable = draggable;
        return this;
    }

    /**
     * Return the u value (horizontal screen coordinates ratio) of the marker's anchor.
     *
     * @return The u value of the marker's anchor.
     */
    public float getAnchorU() {
        return m_anchorU;
    }

    /**
     * Return the v value (vertical screen coordinates ratio) of the marker's anchor.
     *
     * @return The v value of the marker's anchor.
     */
    public float getAnchorV() {
        return m_anchorV;
    }

    /**
     * Return the bitmap descriptor of the image that will appear at the marker's position
     * on the screen.
     *
     * @return The image bitmap descriptor.
     */
    public BitmapDescriptor getIcon() {
        return m_bitmapDescriptor;
    }

    /**
     * Return the position of the marker on the Earth's surface.
     *
     * @return A latitude and longitude
     */
    public LatLng getPosition() {
        return m_latLng;
    }

    /**
     * Return the text pointed by the marker.
     *
     * @return The text that will be displayed by the marker.
     */
    public String getSnippet() {
        return m_snippet;
    }

    /**
     * Return the title pointed by the marker.
     *
     * @return The title that will be displayed by the marker.
     */
    public String getTitle() {
        return m_title;
    }

    /**
     * Specifies the image to use when rendering the marker icon.
     *
     *
     * @param image
     *            The bitmap that will be displayed at the marker's position, referenced by its descriptor.
     * @return The same MarkerOptions object.
     */
    public MarkerOptions icon(BitmapDescriptor image) {
        this.m_bitmapDescriptor = image;
        return this;
    }

    /**
     * Return whether or not the marker is draggable at this point during execution.
     *
     * @return <code>true</code> if the marker is draggable, and <code>false</code> if it isn't.
     */
    public boolean isDraggable() {
        return m_draggable;
    }

    /**
     * Return whether or not the marker is visible at this point during execution.
     *
     * @return <code>true</code> if the marker is visible, and <code>false</code> if it isn't.
     */
    public boolean isVisible() {
        return m_visible;
    }

    /**
     * Position.
     * <p>
     * Sets the position of the marker on the Earth's surface.
     * <p>
     * There is no default position.
     * <p>
     *
     * @param position
     *            a position.
     * @return The same MarkerOptions object.
     */
    public MarkerOptions position(LatLng position) {
        this.m_latLng = position;
        return this;
    }

    /**
     * Snippet.
     * <p>
     * Set the text pointed by the marker.
     * <p>
     *
     * @param snippet
     *            A String.
     * @return The same MarkerOptions object.
     */
    public MarkerOptions snippet(String snippet) {
        this.m_snippet = snippet;
        return this;
    }

    /**
     * Title.
     * <p>
     * Set the title pointed by the marker.
     * <p>
     *
     * @param title
     *            A String.
     * @return The same MarkerOptions object.
     */
    public MarkerOptions title(String title) {
        this.m_title = title;
        return this;
    }

    /**
     * Visible.
     * <p>
     * If this marker is visible on the map.
     * <p>
     *
     * @param visible
     *            <code>true</code> if the marker is visible, <code>false</code> otherwise.
     * @return The same MarkerOptions object.
     */
    public MarkerOptions visible(boolean visible) {
        this.m_visible = visible;
        return this;
    }

    public int describeContents() {
        return 0;
    }

    /**
     * The write order is the wire format. The private Parcel constructor must read fields in
     * exactly this order.
     */
    public void writeToParcel(Parcel out, int flags) {
        out.writeByte((byte) (m_visible ? 1 : 0));
        out.writeByte((byte) (m_draggable ? 1 : 0));
        out.writeByte((byte) (m_flat ? 1 : 0));
        out.writeFloat(m_anchorU);
        out.writeFloat(m_anchorV);
        out.writeFloat(m_alpha);
        out.writeFloat(m_rotation);
        out.writeFloat(m_infoAnchorU);
        out.writeFloat(m_infoAnchorV);
        // Each optional value is preceded by a presence byte, and its data follows only when the
        // byte is 1.
        out.writeByte((byte) (m_bitmapDescriptor != null ? 1 : 0));
        if (m_bitmapDescriptor != null) {
            // The bitmap has its own presence byte inside the descriptor block. The descriptor
            // flags and hue are written either way.
            out.writeByte((byte) (m_bitmapDescriptor.m_bitmap != null ? 1 : 0));
            if (m_bitmapDescriptor.m_bitmap != null) {
                out.writeParcelable(m_bitmapDescriptor.m_bitmap, flags);
            }
            out.writeByte((byte) (m_bitmapDescriptor.m_isDefault ? 1 : 0));
            out.writeByte((byte) (m_bitmapDescriptor.m_isHueEnabled ? 1 : 0));
            out.writeFloat(m_bitmapDescriptor.m_hue);
        }
        out.writeByte((byte) (m_latLng != null ? 1 : 0));
        if (m_latLng != null) {
            out.writeParcelable(m_latLng, flags);
        }
        out.writeByte((byte) (m_snippet != null ? 1 : 0));
        if (m_snippet != null) {
            out.writeString(m_snippet);
        }
        out.writeByte((byte) (m_title != null ? 1 : 0));
        if (m_title != null) {
            out.writeString(m_title);
        }
    }

    public static final Creator<MarkerOptions> CREATOR = new Creator<MarkerOptions>() {
        @Override
        public MarkerOptions createFromParcel(Parcel source) {
            return new MarkerOptions(source);
        }

        @Override
        public MarkerOptions[] newArray(int size) {
            return new MarkerOptions[size];
        }
    };

    /**
     * Reads in the same order as writeToParcel. Any byte other than 1 reads as false or absent.
     */
    private MarkerOptions(Parcel in) {
        m_visible = in.readByte() == 1;
        m_draggable = in.readByte() == 1;
        m_flat = in.readByte() == 1;
        m_anchorU = in.readFloat();
        m_anchorV = in.readFloat();
        m_alpha = in.readFloat();
        m_rotation = in.readFloat();
        m_infoAnchorU = in.readFloat();
        m_infoAnchorV = in.readFloat();
        // The outer byte marks the descriptor and the inner byte its bitmap, as written in
        // writeToParcel.
        if (in.readByte() == 1) {
            m_bitmapDescriptor = new BitmapDescriptor(null);
            if (in.readByte() == 1) {
                m_bitmapDescriptor.m_bitmap = in.readParcelable(Bitmap.class.getClassLoader());
            } else {
                m_bitmapDescriptor.m_bitmap = null;
            }
            m_bitmapDescriptor.m_isDefault = in.readByte() == 1;
            m_bitmapDescriptor.m_isHueEnabled = in.readByte() == 1;
            m_bitmapDescriptor.m_hue =  in.readFloat();
        } else {
            m_bitmapDescriptor = null;
        }
        // The position, snippet and title each come after their own presence byte. When absent
        // they are null.
        m_latLng = in.readByte() == 1 ? in.<LatLng> readParcelable(LatLng.class.getClassLoader()) : null;
        m_snippet = in.readByte() == 1 ? in.readString() : null;
        m_title = in.readByte() == 1 ? in.readString() : null;
    }
}

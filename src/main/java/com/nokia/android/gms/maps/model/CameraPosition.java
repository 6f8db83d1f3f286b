/*
 * Holds an immutable camera state of target, zoom, tilt and bearing, which can be built directly,
 * through a Builder, from layout attributes or from a Parcel. Every constructor passes zoom
 * through CameraUpdate.clampZoom, so the stored zoom is always clamped. The target may be null at
 * construction, but equals, hashCode, toString and writeToParcel throw NullPointerException when
 * it is.
 */
package com.nokia.android.gms.maps.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;

import com.nokia.android.gms.maps.CameraUpdate;
import com.nokia.android.gms.maps.GoogleMapOptions;

public final class CameraPosition
  implements Parcelable
{
  public static final Parcelable.Creator<CameraPosition> CREATOR = new Parcelable.Creator<CameraPosition>()
  {
    @Override
    public CameraPosition createFromParcel(Parcel parcel)
    {
      return new CameraPosition(parcel);
    }

    @Override
    public CameraPosition[] newArray(int size)
    {
      return new CameraPosition[size];
    }
  };
  public final float bearing;
  public final LatLng target;
  public final float tilt;
  public final float zoom;

  private CameraPosition(Parcel parcel)
  {
    // Fields are read in the order writeToParcel writes them (bearing, target, tilt, zoom), so
    // changing one side requires changing the other.
    this.bearing = parcel.readFloat();
    this.target = parcel.readParcelable(LatLng.class.getClassLoader());
    this.tilt = parcel.readFloat();
    // Zoom is clamped again on read, so any parcel yields a clamped value.
    this.zoom = (float)CameraUpdate.clampZoom(parcel.readFloat());
  }

  private CameraPosition(Builder builder)
  {
    this.bearing = builder.bearing;
    this.target = builder.target;
    this.tilt = builder.tilt;
    this.zoom = (float)CameraUpdate.clampZoom(builder.zoom);
  }

  public CameraPosition(LatLng target, float zoom, float tilt, float bearing)
  {
    this.target = target;
    this.zoom = (float)CameraUpdate.clampZoom(zoom);
    this.tilt = tilt;
    this.bearing = bearing;
  }

  public static Builder builder()
  {
    return new Builder();
  }

  public static Builder builder(CameraPosition position)
  {
    return new Builder(position);
  }

  public static final CameraPosition fromLatLngZoom(LatLng target, float zoom)
  {
    // Tilt and bearing both start at 0.
    return new CameraPosition(target, zoom, 0.0F, 0.0F);
  }

  public static CameraPosition createFromAttributes(Context context, AttributeSet attrs)
  {
    // Parses the attributes into map options and keeps only their camera part.
    return GoogleMapOptions.createFromAttributes(context, attrs).getCamera();
  }

  private void checkCameraTarget(LatLng target)
  {
    if (target == null)
      throw new NullPointerException("null camera target");
  }

  @Override
  public final int describeContents()
  {
    return 0;
  }

  @Override
  public final boolean equals(Object other)
  {
    if (!(other instanceof CameraPosition))
      return false;
    CameraPosition position = (CameraPosition)other;
    checkCameraTarget(this.target);
    checkCameraTarget(position.target);
    // Floats are compared with ==, so every field must match exactly.
    return (position.target.equals(this.target)) && (position.bearing == this.bearing) && (position.tilt == this.tilt) && (position.zoom == this.zoom);
  }

  @Override
  public final int hashCode()
  {
    checkCameraTarget(this.target);
    // Mixes the fields with multiplier 31 from seed 5487; for bearing, tilt and zoom of 0 the
    // float bits are all 0, giving 31*31*(31*5487 + h), where h is the target's hash.
    return 31 * (31 * (31 * (5487 + Float.floatToIntBits(this.bearing)) + this.target.hashCode()) + Float.floatToIntBits(this.tilt)) + Float.floatToIntBits(this.zoom);
  }

  @Override
  public final String toString()
  {
    checkCameraTarget(this.target);
    return new StringBuilder(getClass().getName()).append("[bearing=").append(this.bearing)
        .append(", tilt=").append(this.tilt).append(", zoom=").append(this.zoom).append(", target=")
        .append(this.target.toString()).append("]").toString();
  }

  @Override
  public final void writeToParcel(Parcel parcel, int flags)
  {
    checkCameraTarget(this.target);
    parcel.writeFloat(this.bearing);
    parcel.writeParcelable(this.target, flags);
    parcel.writeFloat(this.tilt);
    parcel.writeFloat(this.zoom);
  }

  public static class Builder
  {
    /**
     * Fields start at zero with a null target, so build() without a target() call yields a
     * position whose target is null.
     */
    private float bearing;
    private LatLng target;
    private float tilt;
    private float zoom;

    public Builder()
    {
    }

    public Builder(CameraPosition position)
    {
      // Copies each field through the setters, and zoom is clamped again when build() runs.
      bearing(position.bearing);
      target(position.target);
      tilt(position.tilt);
      zoom(position.zoom);
    }

    public Builder bearing(float bearing)
    {
      this.bearing = bearing;
      return this;
    }

    public CameraPosition build()
    {
      return new CameraPosition(this);
    }

    public Builder target(LatLng target)
    {
      this.target = target;
      return this;
    }

    public Builder tilt(float tilt)
    {
      this.tilt = tilt;
      return this;
    }

    public Builder zoom(float zoom)
    {
      this.zoom = zoom;
      return this;
    }
  }
}

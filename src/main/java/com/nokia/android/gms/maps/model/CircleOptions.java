/*
 * A mutable set of circle settings with chainable setters that return this, plus Parcel support. A
 * new instance starts with no center, radius 0, transparent fill, a black stroke 10 wide, visible,
 * and z-index 0. Circle reads these values when it draws and writes into them when its setters
 * run.
 */
package com.nokia.android.gms.maps.model;

import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;

public class CircleOptions
  implements Parcelable
{
  public static final Parcelable.Creator<CircleOptions> CREATOR = new Parcelable.Creator<CircleOptions>()
  {
    @Override
    public CircleOptions createFromParcel(Parcel parcel)
    {
      return new CircleOptions(parcel);
    }

    @Override
    public CircleOptions[] newArray(int size)
    {
      return new CircleOptions[size];
    }
  };
  private LatLng m_center = null;
  private int m_fillColor;
  private double m_radius;
  private int m_strokeColor;
  private float m_strokeWidth;
  private boolean m_visible;
  private float m_zIndex;

  public CircleOptions()
  {
    this.m_radius = 0.0D;
    this.m_fillColor = Color.TRANSPARENT;
    this.m_strokeColor = Color.BLACK;
    this.m_strokeWidth = 10.0F;
    this.m_visible = true;
    this.m_zIndex = 0.0F;
  }

  public CircleOptions(Parcel parcel)
  {
    // Every field comes from the parcel, so the no-argument constructor's defaults do not apply
    // here.
    readFromParcel(parcel);
  }

  private void readFromParcel(Parcel parcel)
  {
    // Must read in the order writeToParcel writes: center, radius, fill colour, stroke colour,
    // stroke width, visibility, z-index.
    this.m_center = parcel.readParcelable(LatLng.class.getClassLoader());
    this.m_radius = parcel.readDouble();
    this.m_fillColor = parcel.readInt();
    this.m_strokeColor = parcel.readInt();
    this.m_strokeWidth = parcel.readFloat();
    // Visibility travels as an int, and only 1 reads back as true, so any other value means
    // hidden.
    this.m_visible = parcel.readInt() == 1;
    this.m_zIndex = parcel.readFloat();
  }

  public CircleOptions center(LatLng center)
  {
    this.m_center = center;
    return this;
  }

  @Override
  public int describeContents()
  {
    return 0;
  }

  public CircleOptions fillColor(int color)
  {
    this.m_fillColor = color;
    return this;
  }

  public LatLng getCenter()
  {
    return this.m_center;
  }

  public int getFillColor()
  {
    return this.m_fillColor;
  }

  public double getRadius()
  {
    return this.m_radius;
  }

  public int getStrokeColor()
  {
    return this.m_strokeColor;
  }

  public float getStrokeWidth()
  {
    return this.m_strokeWidth;
  }

  public float getZIndex()
  {
    return this.m_zIndex;
  }

  public boolean isVisible()
  {
    return this.m_visible;
  }

  /**
   * No range check is made here; Circle.setRadius is where negative values are rejected.
   */
  public CircleOptions radius(double radius)
  {
    this.m_radius = radius;
    return this;
  }

  public CircleOptions strokeColor(int color)
  {
    this.m_strokeColor = color;
    return this;
  }

  public CircleOptions strokeWidth(float width)
  {
    this.m_strokeWidth = width;
    return this;
  }

  public CircleOptions visible(boolean visible)
  {
    this.m_visible = visible;
    return this;
  }

  public CircleOptions zIndex(float zIndex)
  {
    this.m_zIndex = zIndex;
    return this;
  }

  @Override
  public void writeToParcel(Parcel parcel, int flags)
  {
    parcel.writeParcelable(this.m_center, flags);
    parcel.writeDouble(this.m_radius);
    parcel.writeInt(this.m_fillColor);
    parcel.writeInt(this.m_strokeColor);
    parcel.writeFloat(this.m_strokeWidth);
    // Written as 1 for visible and 0 for hidden, matching readFromParcel.
    parcel.writeInt(this.m_visible ? 1 : 0);
    parcel.writeFloat(this.m_zIndex);
  }
}

/*
 * Represents one circle on a HERE map, keeping its properties in a CircleOptions while a native
 * MapCircle mirrors them. Each public setter validates its argument, writes the options at once
 * and posts a MapEvent to the shared MapEventQueue. That event later calls the matching do method,
 * which applies the captured value to the MapCircle. Getters read the options, so they return a
 * new value before the map has applied it. The do methods use m_circle, so addCircle's event must
 * have run first, and m_mapView and m_options must be set by the time it runs.
 */
package com.nokia.android.gms.maps.model;

import com.here.android.common.GeoCoordinate;
import com.here.android.mapping.MapCircle;
import com.here.android.mapping.MapFactory;
import com.here.android.mapping.MapObject;
import com.here.android.mapping.MapOverlayType;
import com.here.android.mapping.MapView;
import com.here.android.restricted.mapping.Map;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class Circle
{
  private MapCircle m_circle;
  protected MapView m_mapView;
  protected CircleOptions m_options;
  /**
   * Shared queue through which every change to the native circle is posted rather than applied
   * directly.
   */
  private final MapEventQueue mQueue = MapEventQueue.getInstance();
  private static final AtomicInteger s_nextId = new AtomicInteger();
  /**
   * Each instance takes the next counter value at construction, and the atomic counter keeps ids
   * distinct even when circles are created on several threads.
   */
  private final String m_id = Integer.toString(s_nextId.getAndIncrement());

  private Map map()
  {
    // The view's map is cast to the restricted Map type, which provides addMapObject and
    // removeMapObject.
    return (Map)this.m_mapView.getMap();
  }

  protected void addCircle()
  {
    this.mQueue.post(new MapEvent(this.m_mapView)
    {
      @Override
      public void run(Object value, Map map)
      {
        Circle.this.doAddCircle();
      }
    });
  }

  private void doAddCircle()
  {
    // The options are read when the event runs, not when addCircle was called, and the center must
    // be non-null by then.
    LatLng center = this.m_options.getCenter();
    GeoCoordinate coordinate = MapFactory.createGeoCoordinate(center.latitude, center.longitude);
    this.m_circle = MapFactory.createMapCircle(this.m_options.getRadius(), coordinate);
    this.m_circle.setOverlayType(MapOverlayType.ROAD_OVERLAY);
    this.m_circle.setFillColor(this.m_options.getFillColor());
    this.m_circle.setLineColor(this.m_options.getStrokeColor());
    // The native circle takes integer widths and z-indices, so fractions are dropped; a stroke
    // width of 2.7 becomes 2.
    this.m_circle.setLineWidth((int)this.m_options.getStrokeWidth());
    this.m_circle.setZIndex((int)this.m_options.getZIndex());
    map().addMapObject(this.m_circle);
    // Visibility is applied only after the circle has been added to the map.
    this.m_circle.setVisible(this.m_options.isVisible());
  }

  protected void collectMapObjectsForClear(List<MapObject> list)
  {
    // Hands the native circle to the caller for batch removal and drops this reference, so a later
    // clear does not add it twice.
    if (this.m_circle != null)
      list.add(this.m_circle);
    this.m_circle = null;
  }

  @Override
  public boolean equals(Object other)
  {
    if (!(other instanceof Circle))
      return false;
    Circle circle = (Circle)other;
    // Compares center, radius, fill colour, stroke colour and stroke width but ignores z-index,
    // visibility and id, so two separate circles that look alike are equal.
    return (circle.getCenter().equals(getCenter())) && (circle.getRadius() == getRadius()) && (circle.getFillColor() == getFillColor()) && (circle.getStrokeColor() == getStrokeColor()) && (circle.getStrokeWidth() == getStrokeWidth());
  }

  public LatLng getCenter()
  {
    return this.m_options.getCenter();
  }

  public int getFillColor()
  {
    return this.m_options.getFillColor();
  }

  public String getId()
  {
    // The id is taken from a counter when the circle is created, so every circle has its own id
    // and keeps it when a property changes.
    return this.m_id;
  }

  public double getRadius()
  {
    return this.m_options.getRadius();
  }

  public int getStrokeColor()
  {
    return this.m_options.getStrokeColor();
  }

  public float getStrokeWidth()
  {
    return this.m_options.getStrokeWidth();
  }

  public float getZIndex()
  {
    return this.m_options.getZIndex();
  }

  @Override
  public int hashCode()
  {
    // Folds the 64-bit radius bits into 32 by XORing the high half into the low half, then mixes
    // in the same fields equals compares, with stroke width truncated to int.
    long radiusBits = Double.doubleToLongBits(getRadius());
    return 31 * (31 * (31 * (31 * (3813 + (int)(radiusBits ^ radiusBits >>> 32)) + getStrokeColor()) + (int)getStrokeWidth()) + getFillColor()) + getCenter().hashCode();
  }

  public boolean isVisible()
  {
    return this.m_options.isVisible();
  }

  public void remove()
  {
    this.mQueue.post(new MapEvent(this.m_mapView)
    {
      @Override
      public void run(Object value, Map map)
      {
        Circle.this.removeCircle();
      }
    });
  }

  protected void removeCircle()
  {
    map().removeMapObject(this.m_circle);
  }

  public void setCenter(LatLng center)
  {
    if (center == null)
      throw new NullPointerException();
    this.m_options.center(center);
    // The value is boxed into the event at call time, so each queued event applies its own call's
    // value even if the setter runs again before it.
    this.mQueue.post(new MapEvent(this.m_mapView, center)
    {
      @Override
      public void run(Object value, Map map)
      {
        Circle.this.doSetCenter((LatLng)value);
      }
    });
  }

  private void doSetCenter(LatLng center)
  {
    this.m_circle.setCenter(MapFactory.createGeoCoordinate(center.latitude, center.longitude));
  }

  public void setFillColor(int color)
  {
    this.m_options.fillColor(color);
    this.mQueue.post(new MapEvent(this.m_mapView, Integer.valueOf(color))
    {
      @Override
      public void run(Object value, Map map)
      {
        Circle.this.doSetFillColor(((Integer)value).intValue());
      }
    });
  }

  private void doSetFillColor(int color)
  {
    this.m_circle.setFillColor(color);
  }

  public void setRadius(double radius)
  {
    // A negative radius is rejected, while zero is accepted.
    if (radius < 0.0D)
      throw new IllegalArgumentException();
    this.m_options.radius(radius);
    this.mQueue.post(new MapEvent(this.m_mapView, Double.valueOf(radius))
    {
      @Override
      public void run(Object value, Map map)
      {
        Circle.this.doSetRadius(((Double)value).doubleValue());
      }
    });
  }

  private void doSetRadius(double radius)
  {
    this.m_circle.setRadius(radius);
  }

  public void setStrokeColor(int color)
  {
    this.m_options.strokeColor(color);
    this.mQueue.post(new MapEvent(this.m_mapView, Integer.valueOf(color))
    {
      @Override
      public void run(Object value, Map map)
      {
        Circle.this.doSetStrokeColor(((Integer)value).intValue());
      }
    });
  }

  private void doSetStrokeColor(int color)
  {
    this.m_circle.setLineColor(color);
  }

  public void setStrokeWidth(float width)
  {
    if (width < 0.0F)
      throw new IllegalArgumentException();
    this.m_options.strokeWidth(width);
    this.mQueue.post(new MapEvent(this.m_mapView, Float.valueOf(width))
    {
      @Override
      public void run(Object value, Map map)
      {
        Circle.this.doSetStrokeWidth(((Float)value).floatValue());
      }
    });
  }

  private void doSetStrokeWidth(float width)
  {
    this.m_circle.setLineWidth((int)width);
  }

  public void setVisible(boolean visible)
  {
    this.m_options.visible(visible);
    this.mQueue.post(new MapEvent(this.m_mapView, Boolean.valueOf(visible))
    {
      @Override
      public void run(Object value, Map map)
      {
        Circle.this.doSetVisible(((Boolean)value).booleanValue());
      }
    });
  }

  private void doSetVisible(boolean visible)
  {
    this.m_circle.setVisible(visible);
  }

  public void setZIndex(float zIndex)
  {
    this.m_options.zIndex(zIndex);
    this.mQueue.post(new MapEvent(this.m_mapView, Float.valueOf(zIndex))
    {
      @Override
      public void run(Object value, Map map)
      {
        Circle.this.doSetZIndex(((Float)value).floatValue());
      }
    });
  }

  private void doSetZIndex(float zIndex)
  {
    this.m_circle.setZIndex((int)zIndex);
  }
}

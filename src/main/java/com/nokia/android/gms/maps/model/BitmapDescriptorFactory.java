/*
 * Builds BitmapDescriptor values for map markers: a flag for the built-in marker, optionally
 * tinted by a hue, or a Bitmap decoded from an app asset, a private app file, a filesystem path or
 * a resource. The asset, file and resource loaders reach Android through the application context
 * held by GoogleMap. Each loader returns null when its source can't be opened or read.
 */
package com.nokia.android.gms.maps.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.nokia.android.gms.maps.GoogleMap;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;

public class BitmapDescriptorFactory
{
  /**
   * Hue constants are angles in degrees around the colour wheel, for use with
   * defaultMarker(float).
   */
  public static final float HUE_AZURE = 210.0F;

  public static final float HUE_BLUE = 240.0F;

  public static final float HUE_CYAN = 180.0F;

  public static final float HUE_GREEN = 120.0F;

  public static final float HUE_MAGENTA = 300.0F;

  public static final float HUE_ORANGE = 30.0F;

  public static final float HUE_RED = 0.0F;

  public static final float HUE_ROSE = 330.0F;

  public static final float HUE_VIOLET = 270.0F;
  public static final float HUE_YELLOW = 60.0F;

  public static BitmapDescriptor defaultMarker()
  {
    // A null bitmap with m_isDefault set marks the built-in marker image, and m_isHueEnabled off
    // means it is drawn untinted.
    BitmapDescriptor descriptor = new BitmapDescriptor(null);
    descriptor.m_isDefault = true;
    descriptor.m_isHueEnabled = false;
    return descriptor;
  }

  public static BitmapDescriptor defaultMarker(float hue)
  {
    BitmapDescriptor descriptor = new BitmapDescriptor(null);
    descriptor.m_isDefault = true;
    descriptor.m_isHueEnabled = true;
    descriptor.m_hue = hue;
    return descriptor;
  }

  public static BitmapDescriptor fromAsset(String assetName)
  {
    BitmapDescriptor descriptor = null;
    // Any exception, including a missing asset or a null application context, is caught below and
    // leaves descriptor null.
    try (InputStream input = GoogleMap.getApplicationContext().getAssets().open(assetName))
    {
      ByteArrayOutputStream output = new ByteArrayOutputStream();
      // The asset is copied whole into memory in 10000-byte chunks so its bytes can be decoded in
      // one call.
      byte[] buffer = new byte[10000];
      for (int read = input.read(buffer); read != -1; read = input.read(buffer))
        output.write(buffer, 0, read);
      Bitmap bitmap = BitmapFactory.decodeByteArray(output.toByteArray(), 0, output.toByteArray().length);
      descriptor = new BitmapDescriptor(bitmap);
      return descriptor;
    }
    catch (Exception e)
    {
    }
    return descriptor;
  }

  public static BitmapDescriptor fromBitmap(Bitmap bitmap)
  {
    return new BitmapDescriptor(bitmap);
  }

  public static BitmapDescriptor fromFile(String fileName)
  {
    BitmapDescriptor descriptor = null;
    // openFileInput opens a file in the app's private files directory, so fileName is a bare name,
    // not a path.
    try (FileInputStream input = GoogleMap.getApplicationContext().openFileInput(fileName))
    {
      ByteArrayOutputStream output = new ByteArrayOutputStream();
      byte[] buffer = new byte[10000];
      for (int read = input.read(buffer); read != -1; read = input.read(buffer))
        output.write(buffer, 0, read);
      Bitmap bitmap = BitmapFactory.decodeByteArray(output.toByteArray(), 0, output.toByteArray().length);
      descriptor = new BitmapDescriptor(bitmap);
      return descriptor;
    }
    catch (Exception e)
    {
    }
    return descriptor;
  }

  public static BitmapDescriptor fromPath(String path)
  {
    // decodeFile returns null for a missing or undecodable file, and that null is passed on.
    Bitmap bitmap = BitmapFactory.decodeFile(path);
    if (bitmap != null)
      return new BitmapDescriptor(bitmap);
    return null;
  }

  public static BitmapDescriptor fromResource(int resourceId)
  {
    Context context = GoogleMap.getApplicationContext();
    // Without an application context, or when the resource does not decode, null is returned.
    if (context != null)
    {
      Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resourceId);
      if (bitmap != null)
        return new BitmapDescriptor(bitmap);
    }
    return null;
  }
}

/*
 * Draws a bitmap lying flat on the map as a textured quad in a HERE MapLocalModel. The constructor
 * sets the texture and a mesh of four vertices, and setAnchor rebuilds the vertex positions so the
 * chosen anchor point of the image sits at the model origin. setPosition places that origin on a
 * coordinate, and setBitmap swaps the texture and rebuilds the quad for the new size. Models
 * created here get stacked z levels from a static counter shared by all instances.
 */
package com.nokia.android.gms.maps.model;

import android.graphics.Bitmap;
import android.graphics.PointF;

import com.here.android.common.GeoCoordinate;
import com.here.android.common.Image;
import com.here.android.mapping.LocalMesh;
import com.here.android.mapping.MapFactory;
import com.here.android.mapping.MapLocalModel;
import com.here.android.mapping.MapMarker;

import java.nio.FloatBuffer;
import java.nio.IntBuffer;

class FlatMarker
{
  static final float INITIAL_Z = 0.0F;
  static final float MAX_Z = 0.2F;
  static final float MIN_Z_STEP = 0.002F;
  static final float PIXELS_TO_UNIT = 0.1F;
  /**
   * Next z level to hand out; it grows by MIN_Z_STEP for each new model and returns to 0 after
   * passing MAX_Z, giving 0, 0.002, 0.004 and so on up to about 0.2.
   */
  static float s_z_step;
  private Bitmap m_bmp;
  private PointF m_anchor;
  private MapLocalModel m_localModel;
  private float m_z;

  FlatMarker(MapMarker marker, MapLocalModel localModel, Bitmap bitmap)
  {
    if (localModel == null)
    {
      this.m_localModel = MapFactory.createMapLocalModel();
      // each new model gets its own z level, wrapping back to zero past the maximum
      this.m_z = s_z_step;
      s_z_step = MIN_Z_STEP + s_z_step;
      if (s_z_step > MAX_Z)
        s_z_step = INITIAL_Z;
    }
    else
    {
      // A model passed in keeps m_z at its default of 0.
      this.m_localModel = localModel;
    }
    this.m_localModel.setDynamicScalingEnabled(true);
    this.m_bmp = bitmap;
    Image image = MapFactory.createImage();
    image.setBitmap(this.m_bmp);
    this.m_localModel.setTexture(image);
    LocalMesh mesh = MapFactory.createLocalMesh();
    // two triangles forming a quad
    IntBuffer indices = IntBuffer.allocate(6);
    indices.put(0);
    indices.put(1);
    indices.put(2);
    indices.put(2);
    indices.put(1);
    indices.put(3);
    mesh.setVertexIndices(indices);
    FloatBuffer textureCoordinates = FloatBuffer.allocate(8);
    // Texture corners follow the vertex order: top-left, top-right, bottom-left, bottom-right.
    textureCoordinates.put(new float[] { 0.0F, 0.0F, 1.0F, 0.0F, 0.0F, 1.0F, 1.0F, 1.0F });
    mesh.setTextureCoordinates(textureCoordinates);
    setAnchor(new PointF(0.0F, 0.0F), mesh, this.m_z);
    this.m_localModel.setMesh(mesh);
  }

  MapLocalModel getModel()
  {
    return this.m_localModel;
  }

  void setRotation(float yaw)
  {
    this.m_localModel.setYaw(yaw);
  }

  void setAnchor(PointF anchor)
  {
    LocalMesh mesh = this.m_localModel.getMesh();
    setAnchor(anchor, mesh, this.m_z);
    this.m_localModel.setMesh(mesh);
  }

  private void setAnchor(PointF anchor, LocalMesh mesh, float z)
  {
    this.m_anchor = new PointF(anchor.x, anchor.y);
    // Pixels become model units at 0.1 per pixel, so a 100 by 50 bitmap gives a 10 by 5 quad.
    float width = PIXELS_TO_UNIT * this.m_bmp.getWidth();
    float height = PIXELS_TO_UNIT * this.m_bmp.getHeight();
    float anchorX = anchor.x;
    float anchorY = anchor.y;
    // shift the quad so the anchor point sits at the model origin
    float offsetX = (float)(width * (anchorX - 0.5D));
    float offsetY = (float)(height * (0.5D - anchorY));
    // For that quad and anchor (0.5, 1), offsetX is 0 and offsetY is -2.5, so the corners span y 0
    // to 5 and the bottom centre lands on the origin; anchor (0, 0) puts the top-left corner there
    // instead.
    FloatBuffer vertices = FloatBuffer.allocate(12);
    vertices.put(-width / 2.0F - offsetX);
    vertices.put(height / 2.0F - offsetY);
    vertices.put(z);
    vertices.put(width / 2.0F - offsetX);
    vertices.put(height / 2.0F - offsetY);
    vertices.put(z);
    vertices.put(-width / 2.0F - offsetX);
    vertices.put(-height / 2.0F - offsetY);
    vertices.put(z);
    vertices.put(width / 2.0F - offsetX);
    vertices.put(-height / 2.0F - offsetY);
    vertices.put(z);
    mesh.setVertices(vertices);
  }

  void setBitmap(Bitmap bitmap)
  {
    this.m_bmp = bitmap;
    Image texture = this.m_localModel.getTexture();
    texture.setBitmap(this.m_bmp);
    this.m_localModel.setTexture(texture);
    // Re-running setAnchor with the stored anchor resizes the quad to the new bitmap's dimensions.
    setAnchor(this.m_anchor);
  }

  double scalefactor(double latitude)
  {
    double radians = Math.toRadians(latitude);
    // Cosine of the latitude, for example 1 at the equator and 0.5 at 60 degrees.
    return Math.cos(radians);
  }

  void setPosition(GeoCoordinate coordinate)
  {
    this.m_localModel.setAnchor(coordinate);
    // The scale is recomputed on every move, so the model's size follows the latitude of its
    // position.
    this.m_localModel.setScale((float)scalefactor(coordinate.getLatitude()));
  }

  void setVisible(boolean visible)
  {
    this.m_localModel.setVisible(visible);
  }
}

/*
 * Holds the settings for one model: a scale factor, x and y shifts, an input height and width, a
 * name and an org_resize flag. Values arrive through the constructor or the setters. They are read
 * through two equivalent sets of accessors, the bare-name ones and the get-prefixed ones, which
 * return the same fields. toString and hashCode cover all seven fields.
 */
package com.mv.engine;

public final class ModelConfig {
  public float   scale;
  public float   shift_x;
  public float   shift_y;
  public int height;
  public int width;
  public String  name;
  public boolean org_resize;

  // The trailing int argument is accepted but not used; fields stay unset when name is null.
  public ModelConfig(float scale, float shiftX, float shiftY, int height, int width, String name,
      boolean orgResize, int unused) {
    if (name != null) {
      this.scale = scale;
      this.shift_x = shiftX;
      this.shift_y = shiftY;
      this.height = height;
      this.width = width;
      this.name = name;
      this.org_resize = orgResize;
    }
  }

  /**
   * If the constructor was given a null name, every accessor returns the Java default for its
   * type: 0, 0.0f, null or false.
   */
  public final float scale()
  {
    return this.scale;
  }

  public final float shift_x()
  {
    return this.shift_x;
  }

  public final float shift_y()
  {
    return this.shift_y;
  }

  public final int height() {
    return this.height;
  }

  public final int width() {
    return this.width;
  }

  public final String name()
  {
    return this.name;
  }

  public final boolean org_resize()
  {
    return this.org_resize;
  }

  public final int getHeight() {
    return this.height;
  }

  public final String getName() {
    return this.name;
  }

  public final boolean getOrg_resize() {
    return this.org_resize;
  }

  public final float getScale() {
    return this.scale;
  }

  public final float getShift_x() {
    return this.shift_x;
  }

  public final float getShift_y() {
    return this.shift_y;
  }

  public final int getWidth() {
    return this.width;
  }

  @Override
  public int hashCode() {
    // Folds the fields in declaration order with the multiplier 31, using floatToIntBits so that
    // 0.0f and -0.0f hash differently. For example, height 1 with every other field zero, a null
    // name and a false flag gives 1*31*31*31 = 29791.
    int result = ((((Float.floatToIntBits(this.scale) * 31 + Float.floatToIntBits(this.shift_x)) * 31
        + Float.floatToIntBits(this.shift_y)) * 31 + this.height) * 31 + this.width) * 31;
    result = (result + (this.name != null ? this.name.hashCode() : 0)) * 31;
    return result + (this.org_resize ? 1 : 0);
  }

  public final void setHeight(int height) {
    this.height = height;
  }

  public final void setName(String name) {
    if (name == null) {
      // Unlike the constructor, which skips assignment when name is null, this setter rejects null
      // outright.
      throw new NullPointerException();
    }
    this.name = name;
  }

  public final void setOrg_resize(boolean orgResize) {
    this.org_resize = orgResize;
  }

  public final void setScale(float scale) {
    this.scale = scale;
  }

  public final void setShift_x(float shiftX) {
    this.shift_x = shiftX;
  }

  public final void setShift_y(float shiftY) {
    this.shift_y = shiftY;
  }

  public final void setWidth(int width) {
    this.width = width;
  }

  @Override
  public String toString() {
    return "ModelConfig(scale=" + this.scale + ", shift_x=" + this.shift_x + ", shift_y=" + this.shift_y
        + ", height=" + this.height + ", width=" + this.width + ", name=" + this.name
        + ", org_resize=" + this.org_resize + ")";
  }
}

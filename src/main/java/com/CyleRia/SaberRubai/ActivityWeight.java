/*
 * Immutable value pairing an activity component with a time and a weight, with equality and
 * hashing over all three fields. The String constructor parses the activity with
 * ComponentName.unflattenFromString, which can yield null, so activity may be null; equals and
 * hashCode treat a null activity as a distinct value.
 */
package com.CyleRia.SaberRubai;

import android.content.ComponentName;

import java.math.BigDecimal;

public final class ActivityWeight {
  public final ComponentName activity;
  public final long time;
  public final float weight;

  public ActivityWeight(ComponentName activity, long time, float weight) {
    this.activity = activity;
    this.time = time;
    this.weight = weight;
  }

  public ActivityWeight(String activity, long time, float weight) {
    this(ComponentName.unflattenFromString(activity), time, weight);
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (null == obj) {
      return false;
    }
    if (getClass() != obj.getClass()) {
      return false;
    }
    final ActivityWeight other = (ActivityWeight) obj;
    if (null == activity) {
      if (null != other.activity) {
        return false;
      }
    } else if (!activity.equals(other.activity)) {
      return false;
    }
    if (time != other.time) {
      return false;
    }
    // Comparing bit patterns rather than using == makes NaN equal to itself and 0.0f unequal to
    // -0.0f, keeping equals consistent with hashCode.
    if (Float.floatToIntBits(weight) != Float.floatToIntBits(other.weight)) {
      return false;
    }
    return true;
  }

  @Override
  public int hashCode() {
    final int prime = 31;
    int result = 1;
    result = prime * result + ((null == activity) ? 0 : activity.hashCode());
    // Folds the 64-bit time into 32 bits by XORing its high and low halves.
    result = prime * result + (int) (time ^ (time >>> 32));
    result = prime * result + Float.floatToIntBits(weight);
    return result;
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();

    sb.append("[");
    sb.append("; activity:").append(activity);
    sb.append("; time:").append(time);
    // new BigDecimal(weight) prints the float's exact binary value, so a weight of 0.1f shows as
    // 0.100000001490116119384765625.
    sb.append("; weight:").append(new BigDecimal(weight));
    sb.append("]");

    return sb.toString();
  }
}

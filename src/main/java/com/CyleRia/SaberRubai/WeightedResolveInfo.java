/*
 * Pairs a ResolveInfo with a mutable float weight so entries can be sorted by weight, and keeps
 * the ActivityChooserModel given at construction. Equality, hashing and ordering all look only at
 * the weight's bit pattern, so two entries for different activities with equal weights are equal.
 */
package com.CyleRia.SaberRubai;

import android.content.pm.ResolveInfo;

import java.math.BigDecimal;

public final class WeightedResolveInfo implements Comparable
{

    public final ResolveInfo resolveInfo;

    public float weight;

    final ActivityChooserModel model;

    @Override
    public final boolean equals(Object o)
    {
        if (this == o)
        {
            return true;
        }
        if (o == null)
        {
            return false;
        }
        if (getClass() != o.getClass())
        {
            return false;
        }
        WeightedResolveInfo other = (WeightedResolveInfo) o;
        // floatToIntBits treats NaN as equal to NaN and tells 0.0f apart from -0.0f, unlike ==.
        return Float.floatToIntBits(weight) == Float.floatToIntBits(other.weight);
    }

    @Override
    public final String toString()
    {
        StringBuilder builder = new StringBuilder();
        builder.append("[");
        builder.append("resolveInfo:").append(resolveInfo.toString());
        // new BigDecimal prints the exact binary value, so a weight of 0.1f shows as
        // 0.100000001490116119384765625.
        builder.append("; weight:").append(new BigDecimal(weight));
        builder.append("]");
        return builder.toString();
    }

    // Sorts by descending weight.
    @Override
    public final int compareTo(Object another)
    {
        // With this weight 2.0f and the other 1.0f, the larger bit pattern of 2.0f makes the
        // difference negative, so this entry comes first.
        return Float.floatToIntBits(((WeightedResolveInfo) another).weight) - Float.floatToIntBits(weight);
    }

    @Override
    public final int hashCode()
    {
        // Built from the same bits as equals, so equal entries hash alike; a weight of 0.0f hashes
        // to 31.
        return 31 + Float.floatToIntBits(weight);
    }

    public WeightedResolveInfo(ActivityChooserModel model, ResolveInfo resolveInfo)
    {
        this.model = model;
        this.resolveInfo = resolveInfo;
    }

}

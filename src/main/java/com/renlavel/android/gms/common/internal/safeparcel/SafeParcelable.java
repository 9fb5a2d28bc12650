/*
 * Marker for parcelable types; adds nothing to Parcelable.
 */
package com.renlavel.android.gms.common.internal.safeparcel;

import android.os.Parcelable;

public interface SafeParcelable extends Parcelable {
}

/*
 * Abstract base that joins EmptyModel and Parcelable, so each subclass supplies describeContents,
 * writeToParcel and a CREATOR.
 */
package com.galmetra.bus.consumer.model;

import android.os.Parcelable;

public abstract class ParcelableBaseModel extends EmptyModel implements Parcelable {

}

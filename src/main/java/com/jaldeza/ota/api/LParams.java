/*
 * Holds no fields: writeToParcel writes nothing and the Parcel constructor reads nothing, so any
 * field added must be written and read in the same order on both sides.
 */
package com.jaldeza.ota.api;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Extra arguments of a message. It crosses the binder in OTAListener.notifyMessage, so it is a
 * Parcelable.
 */
public class LParams implements Parcelable {

	public LParams() {
	}

	protected LParams(Parcel in) {
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
	}

	public static final Creator<LParams> CREATOR = new Creator<LParams>() {
		@Override
		public LParams createFromParcel(Parcel in) {
			return new LParams(in);
		}

		@Override
		public LParams[] newArray(int size) {
			return new LParams[size];
		}
	};
}

/*
 * Carries a picture list and the index to open on across an Intent as a Parcelable. writeToParcel
 * writes the typed list before the index, and CREATOR reads them back in that same order, so the
 * two must change together.
 */
package com.quadalix.cn.pic;

import android.os.Parcel;
import android.os.Parcelable;

import com.quadalix.imageloader.ImageUrlItem;

import java.util.ArrayList;

/**
 * The pictures a ShowBigGalleryActivity pages through (extra "picData"), and the one it opens on.
 */
public class PicData implements Parcelable {

	/**
	 * Starts empty, but setImageUrls can replace it with any list, null included; writeTypedList
	 * and createTypedArrayList carry a null list through as null.
	 */
	private ArrayList<ImageUrlItem> imageUrls = new ArrayList<ImageUrlItem>();
	/**
	 * Not bounded here; ShowBigGalleryActivity clamps it to the list before use.
	 */
	private int index;

	public PicData() {
	}

	public ArrayList<ImageUrlItem> getImageUrls() {
		return imageUrls;
	}

	public void setImageUrls(ArrayList<ImageUrlItem> imageUrls) {
		this.imageUrls = imageUrls;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeTypedList(imageUrls);
		dest.writeInt(index);
	}

	public static final Creator<PicData> CREATOR = new Creator<PicData>() {
		@Override
		public PicData createFromParcel(Parcel in) {
			PicData data = new PicData();
			data.imageUrls = in.createTypedArrayList(ImageUrlItem.CREATOR);
			data.index = in.readInt();
			return data;
		}

		@Override
		public PicData[] newArray(int size) {
			return new PicData[size];
		}
	};
}

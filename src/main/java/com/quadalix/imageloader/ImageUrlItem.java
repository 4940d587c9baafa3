/*
 * Holds the small and big urls of one picture and flattens both into a Parcel so lists of them can
 * pass between screens; the Parcel constructor reads the two strings back in the order
 * writeToParcel wrote them.
 */
package com.quadalix.imageloader;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The small and big url of one picture. Parcelable, because PicData carries a list of them to the
 * gallery screen.
 */
public class ImageUrlItem implements Parcelable {

	private String small_pic_url;
	private String big_pic_url;

	public ImageUrlItem() {
	}

	protected ImageUrlItem(Parcel in) {
		// The reads must stay in the same order as the writes in writeToParcel, or the two urls
		// swap.
		small_pic_url = in.readString();
		big_pic_url = in.readString();
	}

	public String getSmall_pic_url() {
		return small_pic_url;
	}

	public void setSmall_pic_url(String small_pic_url) {
		this.small_pic_url = small_pic_url;
	}

	public String getBig_pic_url() {
		return big_pic_url;
	}

	public void setBig_pic_url(String big_pic_url) {
		this.big_pic_url = big_pic_url;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(small_pic_url);
		dest.writeString(big_pic_url);
	}

	/**
	 * Android looks up this static CREATOR field to rebuild items from a Parcel.
	 */
	public static final Creator<ImageUrlItem> CREATOR = new Creator<ImageUrlItem>() {

		@Override
		public ImageUrlItem createFromParcel(Parcel in) {
			return new ImageUrlItem(in);
		}

		@Override
		public ImageUrlItem[] newArray(int size) {
			return new ImageUrlItem[size];
		}
	};
}

/*
 * Carries one place between screens and through broadcasts as a Parcelable. writeToParcel and
 * CREATOR write and read address, latitude and longitude in the same order, so adding a field
 * means changing both together.
 */
package com.quadalix.cn.location;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A place: its address and coordinates (extra "org.crm.data.Location.item").
 */
public class LocationItem implements Parcelable {

	/**
	 * Starts as an empty string, so a fresh item can be shown or compared without a null check;
	 * setAddress and createFromParcel can still store null.
	 */
	private String address = "";
	private double latitude;
	private double longitude;

	public LocationItem() {
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(address);
		dest.writeDouble(latitude);
		dest.writeDouble(longitude);
	}

	public static final Creator<LocationItem> CREATOR = new Creator<LocationItem>() {
		@Override
		public LocationItem createFromParcel(Parcel in) {
			LocationItem item = new LocationItem();
			item.address = in.readString();
			item.latitude = in.readDouble();
			item.longitude = in.readDouble();
			return item;
		}

		@Override
		public LocationItem[] newArray(int size) {
			return new LocationItem[size];
		}
	};
}

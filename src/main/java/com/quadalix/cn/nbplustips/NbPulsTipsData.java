/*
 * A plain value class passed between screens as a Parcelable extra. Tip types 1 to 3 use the form
 * fields and types 4 and 5 use the team fields. Every instance carries both sets, with the unused
 * ones left at 0 or empty.
 */
package com.quadalix.cn.nbplustips;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One NB+ tip. Type 1 a new form to check, 2 an invite to report to a form, 3 a form whose admin
 * users are not set, 4 an NB customer recheck invite, 5 an NB business invite.
 */
public class NbPulsTipsData implements Parcelable {

	private int type;
	private int form_id;
	private String form_name = "";
	private int team_id;
	private String team_name = "";
	/**
	 * 0 means no time; NbPlusTipsAdapter then shows a blank time.
	 */
	private int sponsor_time;

	public NbPulsTipsData() {
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getForm_id() {
		return form_id;
	}

	public void setForm_id(int form_id) {
		this.form_id = form_id;
	}

	public String getForm_name() {
		return form_name;
	}

	public void setForm_name(String form_name) {
		this.form_name = form_name;
	}

	public int getTeam_id() {
		return team_id;
	}

	public void setTeam_id(int team_id) {
		this.team_id = team_id;
	}

	public String getTeam_name() {
		return team_name;
	}

	public void setTeam_name(String team_name) {
		this.team_name = team_name;
	}

	/**
	 * Seconds.
	 */
	public int getSponsor_time() {
		return sponsor_time;
	}

	public void setSponsor_time(int sponsor_time) {
		this.sponsor_time = sponsor_time;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Fields are written in a fixed order that the Parcel constructor reads back one for one.
		// Changing one order without the other misreads every field after the change.
		dest.writeInt(type);
		dest.writeInt(form_id);
		dest.writeString(form_name);
		dest.writeInt(team_id);
		dest.writeString(team_name);
		dest.writeInt(sponsor_time);
	}

	private NbPulsTipsData(Parcel in) {
		type = in.readInt();
		form_id = in.readInt();
		form_name = in.readString();
		team_id = in.readInt();
		team_name = in.readString();
		sponsor_time = in.readInt();
	}

	/**
	 * Required by the Parcelable contract; the platform uses it to rebuild the object from a
	 * Parcel, for example when reading an intent extra.
	 */
	public static final Creator<NbPulsTipsData> CREATOR = new Creator<NbPulsTipsData>() {
		@Override
		public NbPulsTipsData createFromParcel(Parcel in) {
			return new NbPulsTipsData(in);
		}

		@Override
		public NbPulsTipsData[] newArray(int size) {
			return new NbPulsTipsData[size];
		}
	};
}

/*
 * Holds the sign-in and sign-out halves of one clock-in configuration of the day, keyed by
 * config_id. Each half is a point, an address and a picture item. The reply parser finds the item
 * by config_id and fills one half per record, so a half that no record has filled keeps zero
 * coordinates, an empty address and empty urls.
 */
package com.quadalix.cn.sign;

import com.quadalix.imageloader.ImageUrlItem;

/**
 * One clock-in configuration of the day with its sign-in and sign-out record. The picture items
 * start with empty urls so that callers can trim them.
 */
public class SignItem {

	/**
	 * Matched against the config_id of each record; it is the only key by which records are merged
	 * into one item.
	 */
	private int config_id;

	private double sign_in_latitude;
	private double sign_in_longitude;
	private String sign_in_addr = "";
	private ImageUrlItem sign_in_urls;

	private double sign_out_latitude;
	private double sign_out_longitude;
	private String sign_out_addr = "";
	private ImageUrlItem sign_out_urls;

	public SignItem() {
		// Both picture items exist from construction, so the getters never return an item whose
		// urls were never set; the setters later swap in whole new items.
		sign_in_urls = new ImageUrlItem();
		sign_in_urls.setSmall_pic_url("");
		sign_in_urls.setBig_pic_url("");
		sign_out_urls = new ImageUrlItem();
		sign_out_urls.setSmall_pic_url("");
		sign_out_urls.setBig_pic_url("");
	}

	public int getConfig_id() {
		return config_id;
	}

	public void setConfig_id(int config_id) {
		this.config_id = config_id;
	}

	public double getSign_in_latitude() {
		return sign_in_latitude;
	}

	public void setSign_in_latitude(double sign_in_latitude) {
		this.sign_in_latitude = sign_in_latitude;
	}

	public double getSign_in_longitude() {
		return sign_in_longitude;
	}

	public void setSign_in_longitude(double sign_in_longitude) {
		this.sign_in_longitude = sign_in_longitude;
	}

	public String getSign_in_addr() {
		return sign_in_addr;
	}

	public void setSign_in_addr(String sign_in_addr) {
		this.sign_in_addr = sign_in_addr;
	}

	public ImageUrlItem getSign_in_urls() {
		return sign_in_urls;
	}

	public void setSign_in_urls(ImageUrlItem sign_in_urls) {
		this.sign_in_urls = sign_in_urls;
	}

	public double getSign_out_latitude() {
		return sign_out_latitude;
	}

	public void setSign_out_latitude(double sign_out_latitude) {
		this.sign_out_latitude = sign_out_latitude;
	}

	public double getSign_out_longitude() {
		return sign_out_longitude;
	}

	public void setSign_out_longitude(double sign_out_longitude) {
		this.sign_out_longitude = sign_out_longitude;
	}

	public String getSign_out_addr() {
		return sign_out_addr;
	}

	public void setSign_out_addr(String sign_out_addr) {
		this.sign_out_addr = sign_out_addr;
	}

	public ImageUrlItem getSign_out_urls() {
		return sign_out_urls;
	}

	public void setSign_out_urls(ImageUrlItem sign_out_urls) {
		this.sign_out_urls = sign_out_urls;
	}
}

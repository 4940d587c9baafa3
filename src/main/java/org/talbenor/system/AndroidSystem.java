/*
 * Gathers device facts (app version code, Wi-Fi hardware address, subscriber id, network type,
 * installed system apps) and performs small system actions: opening the dialer, copying text, and
 * showing or hiding the soft keyboard. One shared instance comes from getInstance and holds no
 * state, so each method reads fresh values from the Context it is given. The version, address and
 * subscriber lookups turn failures into 0 or an empty string instead of throwing.
 */
package org.talbenor.system;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Device facts sent at login, and small system actions (phone, clipboard, soft keyboard).
 */
public class AndroidSystem {

	/** getNetType: no network. */
	private static final int NET_NONE = 0;
	/** getNetType: a mobile or other non-Wi-Fi network. */
	private static final int NET_MOBILE = 1;
	/** getNetType: Wi-Fi. */
	private static final int NET_WIFI = 4;

	private static AndroidSystem mSystem;

	/**
	 * Synchronized so that two threads calling at once for the first time still create just one
	 * instance.
	 */
	public static synchronized AndroidSystem getInstance() {
		if (mSystem == null) {
			mSystem = new AndroidSystem();
		}
		return mSystem;
	}

	public int getiVersionCode(Context context) {
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			return info.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			// Returns 0 when the package manager cannot find the app's own package name.
			return 0;
		}
	}

	/** The Wi-Fi hardware address as "aa:bb:..", or "" when the system does not tell it. */
	public String getLocalMacAddress(Context context) {
		try {
			// Only the interface named wlan0 is read; if no interface has that name the loop ends
			// and "" is returned below.
			for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				if (!"wlan0".equalsIgnoreCase(ni.getName())) {
					continue;
				}
				byte[] mac = ni.getHardwareAddress();
				if (mac == null || mac.length == 0) {
					return "";
				}
				StringBuilder sb = new StringBuilder();
				for (byte b : mac) {
					if (sb.length() > 0) {
						sb.append(':');
					}
					// The mask turns the signed byte into 0..255 so that, for example, byte -1
					// prints as "ff" rather than a negative number.
					sb.append(String.format("%02x", b & 0xff));
				}
				return sb.toString();
			}
		} catch (Exception e) {
		}
		return "";
	}

	/** The SIM's subscriber id, or "" when it is not readable (no SIM or no permission). */
	public String getimsi(Context context) {
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			// The telephony service can be absent; getSubscriberId can throw SecurityException
			// without the phone-state permission, which is caught below.
			String imsi = tm == null ? null : tm.getSubscriberId();
			return imsi == null ? "" : imsi;
		} catch (SecurityException e) {
			return "";
		}
	}

	/** NET_NONE, NET_MOBILE or NET_WIFI for the active network. */
	public int getNetType(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			return NET_NONE;
		}
		// Any connected network that is not Wi-Fi, such as mobile data or Ethernet, is reported as
		// NET_MOBILE.
		return info.getType() == ConnectivityManager.TYPE_WIFI ? NET_WIFI : NET_MOBILE;
	}

	/** Opens the dialer with the number filled in. */
	public void onCallPhone(Context context, String phone) {
		Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
		// Starting an activity from a non-Activity context, such as a service or the application,
		// requires FLAG_ACTIVITY_NEW_TASK.
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	public void onCopyText(Context context, String text) {
		ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		cm.setPrimaryClip(ClipData.newPlainText("text", text));
	}

	public void onShowInputKeyboard(Context context, View view) {
		// Focus is requested first because showSoftInput attaches the keyboard to the focused
		// view.
		view.requestFocus();
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
	}

	public void onHideInputKeyboard(Context context, View view) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Hides by the view's window token, so any view in the same window can be passed.
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	/** Package names of the installed system apps. */
	public List<String> getAllSysApps(Context context) {
		List<String> apps = new ArrayList<String>();
		for (PackageInfo info : context.getPackageManager().getInstalledPackages(0)) {
			// FLAG_SYSTEM marks apps installed in the system image; packages without
			// applicationInfo are skipped.
			if (info.applicationInfo != null && (info.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
				apps.add(info.packageName);
			}
		}
		return apps;
	}

}

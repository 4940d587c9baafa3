package org.talbenor.logic;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.IOException;

public class PictureLogic {

	public int dip2px(Context context, float dpValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	/** The file path of a media content uri (as insertImage returns), or null. */
	public String getPicturePath(Context context, String uri) {
		if (uri == null) {
			return null;
		}
		String path = null;
		Cursor cursor = context.getContentResolver().query(Uri.parse(uri), new String[] { MediaStore.Images.Media.DATA }, null, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
			}
			cursor.close();
		}
		return path;
	}

	/** Scales the bitmap to fit inside width x height, keeping its shape; null gives null. */
	public Bitmap zoomSampleBitmap(Bitmap bitmap, int width, int height) {
		if (bitmap == null) {
			return null;
		}
		float scale = Math.min((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
		int w = Math.max(1, Math.round(bitmap.getWidth() * scale));
		int h = Math.max(1, Math.round(bitmap.getHeight() * scale));
		return Bitmap.createScaledBitmap(bitmap, w, h, true);
	}

	/** Rotation in degrees (0, 90, 180, 270) recorded in the picture's EXIF orientation. */
	public int readPictureDegree(String path) {
		try {
			ExifInterface exif = new ExifInterface(path);
			int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				return 90;
			case ExifInterface.ORIENTATION_ROTATE_180:
				return 180;
			case ExifInterface.ORIENTATION_ROTATE_270:
				return 270;
			default:
				return 0;
			}
		} catch (IOException e) {
			return 0;
		}
	}

	/** The bitmap turned clockwise by degree; the same bitmap when degree is 0. */
	public Bitmap rotatePicture(Bitmap bitmap, int degree) {
		if (degree == 0) {
			return bitmap;
		}
		Matrix matrix = new Matrix();
		matrix.postRotate(degree);
		Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		if (rotated != bitmap) {
			bitmap.recycle();
		}
		return rotated;
	}

	/** The bitmap scaled to width x height; with recycle the source is recycled when a new one was made. */
	public Bitmap onThumbnailBitmap(Bitmap bitmap, int width, int height, boolean recycle) {
		Bitmap thumb = Bitmap.createScaledBitmap(bitmap, width, height, true);
		if (recycle && thumb != bitmap) {
			bitmap.recycle();
		}
		return thumb;
	}

}

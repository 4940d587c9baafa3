/*
 * Starts image capture and selection screens and turns their results into compressed image files
 * under a temporary picture folder. The camera methods write into the fixed file
 * FileLogic.PIC_FILE_TEMP through a FileProvider URI, and onResultTake later hands that same path
 * to CropImage, so the capture and the result handling must use this shared file in that order.
 * Album results are resolved to a file path by onResultAblum and then either cropped or scaled by
 * onResultToPic into a large and a small copy. The returned arrays always put the small file's
 * path first.
 */
package com.quadalix.cn.pic;

import android.app.Activity;
import android.content.ClipData;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;

import com.quadalix.cn.crop.CropImage;
import com.quadalix.crm.R;
import com.quadalix.picselect.PicSelectActivity;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.talbenor.logic.FileLogic;
import org.talbenor.logic.PictureLogic;
import org.talbenor.system.AndroidSystem;

public class BitmapLogic {

	public static final int Logo_Data = 101;
	/**
	 * Derived request codes: 101 + 19900 = 20001 for the album, 20002 for the camera, and 102 for
	 * this constant.
	 */
	public static final int Data_Ablum = Logo_Data + 19900;
	public static final int Data_Takepic = Data_Ablum + 1;
	public static final int Pic_Data_Type = Logo_Data + 1;
	
	public static final String IMAGE_PATH = "image-path";
	public static final String IMAGE_TYPE = "image-type";
	public static final String IMAGE_NAMES = "image-names";
	
	public static final String BIG_STRING = "big";
	public static final String SMALL_STRING = "small";
	
	private PictureLogic mPictureLogic;
	private FileLogic mFileLogic;
	private AndroidSystem mAndroidSystem;
	
	public BitmapLogic(){
		mFileLogic = new FileLogic();
		mPictureLogic = new PictureLogic();
		mAndroidSystem = AndroidSystem.getInstance();
	}
	
	public void takePicture(Activity mActivity, int requestCode){
		// 开启文件浏览界面, 选择图片文件
		Intent intent;
		try {
			intent = new Intent(
					Intent.ACTION_PICK,
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			mActivity.startActivityForResult(intent, requestCode);
		} catch (Exception e) {
			intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.setType("image/*");
			mActivity.startActivityForResult(intent, requestCode);
		}
	}
	
	public void takePicMultiselect(Activity mActivity, int maxNum){
		Intent intent = new Intent(mActivity, PicSelectActivity.class);
		intent.putExtra("Key_MaxNum", maxNum);
		// The result arrives under the fixed request code 52225, not one chosen by the caller.
		mActivity.startActivityForResult(intent, 52225);
	}

	/**
	 * Returns only the file name, or null if the file cannot be created; the caller reads the
	 * picture from FileLogic.PIC_FILE_TEMP after the camera returns.
	 */
	public String takePhoto(Activity mActivity, int requestCode) {
		try {
			File vFile = new File(FileLogic.PIC_TEMP_FILE);
			if(!vFile.exists()){
				vFile.mkdirs();
			}
			File mFile = new File(FileLogic.PIC_FILE_TEMP);
			

			if (!mFile.exists()) {
				mFile.createNewFile();
			}
			
			Uri imageUri = null ;
			imageUri = FileProvider.getUriForFile(mActivity, mActivity.getString(R.string.fileprovider_authority),mFile);
			Intent intent ;
			intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// Lollipop and later need only the flag. Jelly Bean to KitKat need the URI set as
			// ClipData for the flag to apply to it. Older versions grant write access explicitly
			// to every package that can handle the capture intent.
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
				intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
			} else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
				ClipData clip=ClipData.newUri(mActivity.getContentResolver(), "A photo", imageUri);
				intent.setClipData(clip);
				intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
			} else {
				List<ResolveInfo> resInfoList=mActivity.getPackageManager()
						.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
				for (ResolveInfo resolveInfo : resInfoList) {
					String packageName = resolveInfo.activityInfo.packageName;
					mActivity.grantUriPermission(packageName, imageUri,
							Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
				}
			}
			intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
			mActivity.startActivityForResult(intent, requestCode);
			return mFile.getName();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Same flow as takePhoto, but aims the intent at a camera activity that belongs to a system
	 * app when one is found; otherwise the intent stays implicit.
	 */
	public String takePhotoToSys(Activity mActivity, int requestCode) {
		try {
			File vFile = new File(FileLogic.PIC_TEMP_FILE);
			if(!vFile.exists()){
				vFile.mkdirs();
			}
			File mFile = new File(FileLogic.PIC_FILE_TEMP);
			if (!mFile.exists()) {
				mFile.createNewFile();
			}
			
			Intent intent1 = new Intent();
			ResolveInfo ri = isIntentAvailable(mActivity);
			if(ri != null){
				// The launcher category is added only when a specific component is pinned.
				intent1.addCategory(Intent.CATEGORY_LAUNCHER);
				String packageName = ri.activityInfo.packageName;
				String className = ri.activityInfo.name;
				ComponentName cn = new ComponentName(packageName, className);
				intent1.setComponent(cn);
			}
			intent1.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
			Uri imageUri = FileProvider.getUriForFile(mActivity, mActivity.getString(R.string.fileprovider_authority),mFile);
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
				intent1.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
			} else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
				ClipData clip=ClipData.newUri(mActivity.getContentResolver(), "A photo", imageUri);
				intent1.setClipData(clip);
				intent1.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
			} else {
				List<ResolveInfo> resInfoList=mActivity.getPackageManager()
						.queryIntentActivities(intent1, PackageManager.MATCH_DEFAULT_ONLY);
				for (ResolveInfo resolveInfo : resInfoList) {
					String packageName = resolveInfo.activityInfo.packageName;
					mActivity.grantUriPermission(packageName, imageUri,
							Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
				}
			}
			intent1.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
			mActivity.startActivityForResult(intent1, requestCode);
			return mFile.getName();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Returns the first image-capture activity whose package is in the system app list and has a
	 * launch intent, or null if none qualifies.
	 */
	private ResolveInfo isIntentAvailable(Activity mActivity ) {
	      final Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
	      PackageManager pm = mActivity.getPackageManager();  
	      List<ResolveInfo> list = pm.queryIntentActivities(intent, PackageManager.GET_ACTIVITIES);
	      List<String> apps = mAndroidSystem.getAllSysApps(mActivity);
	      for(int i = 0; i < list.size(); i++){
	    	  ResolveInfo info = list.get(i);
	    	  String packageName = info.activityInfo.packageName;
	    	  if(apps.contains(packageName)){
	    		  Intent intent_camera = pm.getLaunchIntentForPackage(packageName);  
		          if(intent_camera != null){  
		        	  return info;
		          }  
	    	  }
	      }
	      return null;
	  }
	
	/**
	 * 照片缩放并保存到本地
	 */
	public String[] startUpPhotoZoom(Bitmap bigBitemap) {
		String[] array = null;
		// The small copy is sampled to 150 by 150 from the caller's bitmap; only that copy is
		// recycled here, so the large bitmap stays owned by the caller.
		Bitmap smallBitemap = mPictureLogic.zoomSampleBitmap(bigBitemap, 150, 150);
		if(bigBitemap != null && smallBitemap != null){
			File mFile = new File(FileLogic.PIC_TEMP_FILE);
			if(!mFile.exists()){
				mFile.mkdirs();
			}
			// Both copies are written at quality 80, and their names come from two separate
			// currentTimeMillis calls, so the two timestamps may differ. The result is {smallPath,
			// bigPath}, or null if either bitmap or either write is missing.
			File bigFile = mFileLogic.onWriteFile(FileLogic.PIC_TEMP_FILE, BIG_STRING+System.currentTimeMillis(), 80, bigBitemap);
			File smallFile = mFileLogic.onWriteFile(FileLogic.PIC_TEMP_FILE, SMALL_STRING+System.currentTimeMillis(), 80, smallBitemap);
			smallBitemap.recycle();
			if(bigFile != null && smallFile != null){
				array = new String[]{smallFile.getPath(), bigFile.getPath()};
			}
		}
		return array;
	}
	
	public void onResultAblum(Activity mActivity, Intent data, int image_type) {
		String img_path = onResultAblum(mActivity, data);
		if(img_path != null){
			// 如果是直接从相册获取 
			Intent intent = new Intent(mActivity, CropImage.class);
			intent.putExtra(IMAGE_PATH, img_path);
			intent.putExtra(IMAGE_TYPE, image_type);
			// CropImage is started with request code 1 and gets the resolved path plus the image
			// type.
			mActivity.startActivityForResult(intent, 1);
		}
	}
	
	public String onResultAblum(Activity mActivity, Intent data) {
		
		String uriStr = null;
		if (data != null) {
			Uri uri = data.getData();
			String[] proj = { MediaStore.Images.Media.DATA };
	
			// 好像是android多媒体数据库的封装接口，具体的看Android文档
			Cursor actualimagecursor = mActivity.managedQuery(uri, proj, null, null, null);
	
			// 获得用户选择的图片的索引值
			uriStr = uri.toString();
			int index = uriStr.indexOf("sdcard");
			if (index != -1) {
				uriStr = uriStr.substring(index);
			} else if (actualimagecursor == null) {
				uriStr = null;
			} else {
				int actual_image_column_index = actualimagecursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
				// 将光标移至开头 ，这个很重要，不小心很容易引起越界
				// 最后根据索引值获取图片路径
				if (actualimagecursor.moveToFirst()) {
					uriStr = actualimagecursor.getString(actual_image_column_index);
				} else {
					uriStr = null;
				}
			} 
		} 
		return uriStr;
	
	}
	
	public void onResultTake(Activity mActivity, int image_type) {
		// 直接从照相获取
		Intent intent = new Intent(mActivity, CropImage.class);
		// Points the cropper at the shared temporary file that takePhoto or takePhotoToSys passed
		// to the camera.
		intent.putExtra(IMAGE_PATH, FileLogic.PIC_FILE_TEMP);
		intent.putExtra(IMAGE_TYPE, image_type);
		mActivity.startActivityForResult(intent, 1);
	}
	
	
	/**
	 * 将相册的图片压缩保存到本地
	 * @param mActivity
	 * @param data
	 * @return
	 */
	public String[] onResultAblumToPic(Activity mActivity, Intent data){
		String[] path = null;
		String uriStr = onResultAblum(mActivity, data);
		// An empty or null path skips decoding, and the method returns null.
		if(!TextUtils.isEmpty(uriStr)){
			path = onResultToPic(mActivity, uriStr);
		} 
		return path;
	}
	
	/**
	 * Returns {smallPath, bigPath, smallWidth, smallHeight}, or null if either write fails.
	 * Example: a 4000x3000 file gives ratios 3 and 2, so it is sampled by 2 to 2000x1500. The
	 * large scale is min(0.48, 0.64) = 0.48, giving 960x720. The small scale is min(0.1, 0.133) =
	 * 0.1, giving 200x150.
	 */
	public String[] onResultToPic(Context mContext, String path){
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;// 不加载bitmap到内存中
		// With inJustDecodeBounds set, this call only fills outWidth and outHeight; the bitmap is
		// decoded again below.
		Bitmap bitmap1 = BitmapFactory.decodeFile(path, options);
		options.inJustDecodeBounds = false;
		int w = options.outWidth;
		int h = options.outHeight;
		int widthRatio = w / 1280;
		int heightRatio = h / 1280;
		// 设置缩放比例
		options.inSampleSize = Math.min(widthRatio, heightRatio)>0?Math.min(widthRatio, heightRatio):1;
		bitmap1 = BitmapFactory.decodeFile(path, options);
		int degree = mPictureLogic.readPictureDegree(path);
		// Rotation runs before the scale factors are computed, so width and height are those of
		// the upright image.
		bitmap1 = mPictureLogic.rotatePicture(bitmap1, degree);
		int width = bitmap1.getWidth();
		int height = bitmap1.getHeight();
		float n_w = 960f / width;
		float n_h = 960f / height;
		float n = Math.min(n_w, n_h);
		w = (int) (width * n);
		h = (int) (height * n);
		// The target keeps the aspect ratio and fits the longer side to 960. For an image smaller
		// than 960, the scale factor is above 1.
		Bitmap bbitmap = mPictureLogic.onThumbnailBitmap(bitmap1, w, h, true);
		String big = BIG_STRING+System.currentTimeMillis();
		File bigFile = mFileLogic.onWriteFile(FileLogic.PIC_TEMP_FILE, big, 100, bbitmap);
		n_w = 200f / width;
		n_h = 200f / height;
		n = Math.min(n_w, n_h);
		w = (int) (width * n);
		h = (int) (height * n);
		// The small copy is made from the large one but uses factors based on the decoded size.
		// The w and h it leaves are the values returned at the end.
		Bitmap sbitmap = mPictureLogic.onThumbnailBitmap(bbitmap, w, h, true);
		String small = SMALL_STRING+System.currentTimeMillis();
		File smallFile = mFileLogic.onWriteFile(FileLogic.PIC_TEMP_FILE, small, 100, sbitmap);
		sbitmap.recycle();
		if (bigFile == null || smallFile == null) {
			return null;
		}
		return new String[]{smallFile.getPath(), bigFile.getPath(), w + "", h + ""};
	}
	
}

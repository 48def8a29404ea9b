/*
 * Saves and reads bitmaps in the app's private internal storage, naming each file by the last path
 * segment of its image URL. Both methods log problems and return null or false instead of
 * throwing.
 */
package hk.solrara.doctorfinder.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileCache {
	
	private static final String TAG = "FileCache";

	private Context context;
	
	public FileCache(Context context) {
		this.context = context;
	}

	public Bitmap getInternalStorgaeImage(String imageUrl){
		Bitmap decodedBitmap = null;

		if (imageUrl != null) {
			int index = imageUrl.lastIndexOf("/");
			// Everything after the last "/" becomes the file name, so "a/b/photo.png" gives
			// "photo.png". With no "/" the whole string is used, and two URLs ending in the same
			// name share one file.
			String imagePath = imageUrl.substring(index + 1, imageUrl.length());

			try {
				// A missing file throws FileNotFoundException, an IOException, so the method
				// returns null.
				FileInputStream fis = context.openFileInput(imagePath);

				if (fis != null) {
					BitmapFactory.Options bmOptions = new BitmapFactory.Options();
					bmOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;

					// decodeStream returns null if the bytes are not an image.
					decodedBitmap = BitmapFactory.decodeStream(fis, null,
							bmOptions);
					fis.close();

				} else {
					Log.e(TAG,
							"getInternalStorgaeImage error: cannot get image from internal storage");
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else {
			Log.e(TAG, "getInternalStorgaeImage error: imageUrl = null");
		}

		return decodedBitmap;
	}

	public boolean saveImageToInternalStorage(String imageUrl,Bitmap bitmap){
		
		boolean result = false;
		
		if (imageUrl != null) {
			int index = imageUrl.lastIndexOf("/");
			String imagePath = imageUrl.substring(index + 1, imageUrl.length());
			FileOutputStream fos = null;

			try {
				if (bitmap != null) {
					fos = context.openFileOutput(imagePath,
							Context.MODE_PRIVATE);

					// PNG is lossless, so the quality value 100 has no effect.
					bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);

					fos.close();
					
					result = true;
				} else {
					Log.e(TAG, "saveImageToInternalStorage error: bitmap = null");
				}
			} catch (Exception e) {
				// Any failure is logged and reported as false, and the partial file is removed.
				Log.e(TAG, "saveImageToInternalStorage error: " + e.getMessage());
				try {
					if (fos != null) fos.close();
				} catch (IOException closing) {
				}
				context.deleteFile(imagePath);
			}
		} else {
			Log.e(TAG, "saveImageToInternalStorage error: imageUrl = null");
		}
		
		return result;
	}
}

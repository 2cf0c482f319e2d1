/*
 * Activity that, on creation, decodes a JPEG at a fixed storage path and re-encodes it with
 * falling quality until it is at most 3 MB. It then shows the result and overwrites the same file
 * with it. onCreate runs the steps in order; getImage leaves the shared bitmap field null when the
 * file is absent, which stops the work early. The options field carries the final quality from
 * compressImage to saveBitmap.
 */
package com.tallarel.holiday.image.operation;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.widget.ImageView;
import android.widget.Toast;

import com.tallarel.holiday.R;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;


public class ImageCompress extends Activity {

	private static final String TAG = "图片压缩类";

	ImageView imageView;
	Bitmap bitmap;
	int options = 100;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_yasuo);
		imageView = (ImageView) findViewById(R.id.yasuo_iamge);
		getImage();
		// The bitmap is null when the file does not exist or BitmapFactory could not decode it.
		if (bitmap == null) {
			return;
		}
		compressImage();
		saveBitmap(bitmap);

	}


	private void getImage() {

		String path = "/storage/sdcard0/Holiday/20160121_010659.jpg";

		System.out.println("图片的路径是---------->" + path);

		File mFile = new File(path);

		if (mFile.exists()) {
			bitmap = BitmapFactory.decodeFile(path);

		}

	}


	// Re-encodes as JPEG, lowering the quality step by step while the data is larger than 3 MB
	private void compressImage() {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		options = 100;
		// Sizes are compared in whole kilobytes, so exactly 3072 KB passes. For example, a 5000 KB
		// first encoding runs the loop at quality 100 (same size), then 90, 80 and so on until the
		// result fits. Options ends 10 below the last quality used, so a pass at 80 that fits
		// leaves it at 70.
		while (baos.toByteArray().length / 1024 > 3072) {
			baos.reset();
			bitmap.compress(Bitmap.CompressFormat.JPEG, options, baos);
			options -= 10;
		}

		ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());
		// Decoding the compressed bytes back means the bitmap now holds the lossy image rather
		// than the original pixels.
		bitmap = BitmapFactory.decodeStream(isBm, null, null);

	}


	public void saveBitmap(Bitmap bitmap) {

		imageView.setImageBitmap(bitmap);


		Log.e(TAG, "保存图片");
		File f = new File("/storage/sdcard0/Holiday/20160121_010659.jpg");

		if (f.exists()) {
			Log.e(TAG, "图片存在");
			// The old file is removed first; the FileOutputStream below then creates it anew at
			// the same path.
			f.delete();

		} else {
			Log.e(TAG, "图片不存在");
		}

		try {
			FileOutputStream out = new FileOutputStream(f);
			// Encodes again at the quality left in options, which is 100 when no compression loop
			// ran.
			bitmap.compress(Bitmap.CompressFormat.JPEG, options, out);
			Toast.makeText(this, "压缩完毕", Toast.LENGTH_SHORT).show();
			Log.i(TAG, "已经保存");
			out.flush();
			out.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}
}

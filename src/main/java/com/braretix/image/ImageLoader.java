package com.braretix.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Shows the picture at a URL in an ImageView. The picture is downloaded once into the FileCache
 * and read from there afterwards.
 */
public class ImageLoader {

	private FileCache fileCache;
	// Shared by every loader: each list adapter makes its own loader, and a pool per loader would
	// leave its threads running after the adapter is gone.
	private static final ExecutorService executorService = Executors.newFixedThreadPool(3);
	private Handler handler = new Handler(Looper.getMainLooper());

	public ImageLoader(Context context) {
		fileCache = new FileCache(context);
	}

	/**
	 * Loading runs off the UI thread; the bitmap is set on the UI thread. A picture that cannot be
	 * had leaves the view as it is.
	 */
	public void DisplayImage(final String url, final ImageView imageView) {
		executorService.submit(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = getBitmap(url);
				if (bitmap == null)
					return;
				handler.post(new Runnable() {
					@Override
					public void run() {
						imageView.setImageBitmap(bitmap);
					}
				});
			}
		});
	}

	private Bitmap getBitmap(String url) {
		File f = fileCache.getFile(url);
		if (!f.exists()) {
			try {
				InputStream is = new URL(url).openStream();
				OutputStream os = new FileOutputStream(f);
				byte[] buffer = new byte[4096];
				int count;
				while ((count = is.read(buffer)) != -1) {
					os.write(buffer, 0, count);
				}
				os.close();
				is.close();
			} catch (Exception e) {
				// A half-written file would be taken for the picture next time.
				f.delete();
				return null;
			}
		}
		return BitmapFactory.decodeFile(f.getPath());
	}
}

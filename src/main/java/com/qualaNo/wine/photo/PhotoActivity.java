/*
 * Builds a list of picture paths by walking the public DCIM folder and then Pictures, and shows
 * them in a grid whose cells decode thumbnails on demand through an LRU cache. onDecodeFile is
 * shared with CutPicActivity and picks a power-of-two sample size from the file's bounds before
 * decoding. The scan runs once, on the main thread, in onCreate, so the list is fixed for the life
 * of the screen.
 */
package com.qualaNo.wine.photo;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.util.LruCache;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.qualaNo.wine.R;
import com.qualaNo.wine.activity.BaseActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Locale;

/**
 * 相册：列出 DCIM、Pictures 下的图片，点选后以 9527 返回图片全路径("name")
 */
public class PhotoActivity extends BaseActivity {
	private GridView mGridView;
	private ArrayList<String> mList = new ArrayList<String>();
	/**
	 * The bound is 4 MiB of bitmap bytes, because sizeOf counts bytes; evicted thumbnails are
	 * decoded again when scrolled back into view.
	 */
	private LruCache<String, Bitmap> mCache = new LruCache<String, Bitmap>(4 * 1024 * 1024) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			return value.getByteCount();
		}
	};
	private int mSize;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.photo_home_activity);
		// The cell height in pixels, also the smallest edge a thumbnail is decoded to; for
		// example, 1080 wide gives 360.
		mSize = getResources().getDisplayMetrics().widthPixels / 3;

		onFindPictures(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM));
		onFindPictures(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES));

		mGridView = (GridView) findViewById(R.id.child_grid);
		mGridView.setAdapter(new PhotoAdapter());
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent();
				intent.putExtra("name", mList.get(position));
				setResult(9527, intent);
				finish();
			}
		});
	}

	// 递归查找目录下的图片，新的在前
	private void onFindPictures(File dir) {
		// listFiles gives null for a missing or unreadable folder, which ends that branch quietly.
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		// Sorting happens per folder and the walk is depth first, so a subfolder's pictures go in
		// where the folder itself falls by its own time and are not merged globally by date.
		Arrays.sort(files, new Comparator<File>() {
			@Override
			public int compare(File a, File b) {
				return Long.compare(b.lastModified(), a.lastModified());
			}
		});
		for (File file : files) {
			String name = file.getName().toLowerCase(Locale.US);
			// Hidden entries, files and folders alike, are skipped; lowercasing lets .JPG and .PNG
			// match too.
			if (name.startsWith(".")) {
				continue;
			}
			if (file.isDirectory()) {
				onFindPictures(file);
			} else if (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png")) {
				mList.add(file.getAbsolutePath());
			}
		}
	}

	// 按边长缩小解码图片（宽高都不小于 size）
	static Bitmap onDecodeFile(String path, int size) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		opts.inSampleSize = 1;
		// The sample doubles while both halved edges stay at least size. For example, 4000x3000
		// with size 360 goes to 2, 4, 8 and stops before 16 since 4000/16 = 250, decoding 500x375.
		// If the bounds pass fails, outWidth is -1, the loop never runs and the second decode
		// returns null.
		while (opts.outWidth / (opts.inSampleSize * 2) >= size
				&& opts.outHeight / (opts.inSampleSize * 2) >= size) {
			opts.inSampleSize *= 2;
		}
		opts.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, opts);
	}

	private class PhotoAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public Object getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(PhotoActivity.this).inflate(
						R.layout.photo_home_item, parent, false);
				convertView.setLayoutParams(new AbsListView.LayoutParams(
						AbsListView.LayoutParams.MATCH_PARENT, mSize));
			}
			ImageView image = (ImageView) convertView.findViewById(R.id.child_image);
			String path = mList.get(position);
			Bitmap bmp = mCache.get(path);
			// A failed decode is not cached, so the cell shows empty and the file is tried again
			// the next time the cell is bound.
			if (bmp == null) {
				bmp = onDecodeFile(path, mSize);
				if (bmp != null) {
					mCache.put(path, bmp);
				}
			}
			image.setImageBitmap(bmp);
			return convertView;
		}
	}
}

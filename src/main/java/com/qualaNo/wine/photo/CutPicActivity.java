/*
 * The picture is decoded through PhotoActivity.onDecodeFile at the screen width, so the saved
 * square is cut from that reduced bitmap rather than from the file at full size.
 */
package com.qualaNo.wine.photo;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.qualaNo.wine.R;
import com.qualaNo.wine.activity.BaseActivity;
import com.qualaNo.wine.util.MethodBitmap;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 裁切图片：显示相册选取("fullPath")或相机拍下(bmpPath+bmpName)的图片，
 * 裁成正方形后以 JPEG 存到 bmpPath+bmpName，返回 123
 */
public class CutPicActivity extends BaseActivity {
	private ImageView mImageView;
	private Button mBtnCut;
	private Bitmap mBitmap;
	private String mBmpPath, mBmpName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.photo_cutpic);

		Intent intent = getIntent();
		mBmpPath = intent.getStringExtra("bmpPath");
		mBmpName = intent.getStringExtra("bmpName");
		String fullPath = intent.getStringExtra("fullPath");
		// With no fullPath the picture is expected to sit at the target already, and saving
		// overwrites it with the square.
		if (fullPath == null) {
			fullPath = mBmpPath + mBmpName;
		}
		mBitmap = PhotoActivity.onDecodeFile(fullPath, getResources().getDisplayMetrics().widthPixels);
		if (mBitmap == null) {
			Toast.makeText(this, "图片读取失败", Toast.LENGTH_SHORT).show();
			finish();
			return;
		}

		mImageView = (ImageView) findViewById(R.id.circl);
		mImageView.setImageBitmap(mBitmap);
		mBtnCut = (Button) findViewById(R.id.cut_pic_btn);
		mBtnCut.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onCutPic();
			}
		});
	}

	// 裁成正方形并保存
	private void onCutPic() {
		try {
			// The target is bmpPath and bmpName joined as plain strings, so bmpPath must end with
			// a separator, as mImgPath does when the test reads back mImgPath plus eWine_1.jpg.
			new File(mBmpPath).mkdirs();
			FileOutputStream out = new FileOutputStream(mBmpPath + mBmpName);
			MethodBitmap.getSquareBitmap(mBitmap).compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
			setResult(123);
			finish();
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(this, "图片保存失败", Toast.LENGTH_SHORT).show();
		}
	}
}

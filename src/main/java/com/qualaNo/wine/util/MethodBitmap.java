package com.qualaNo.wine.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.Rect;

public class MethodBitmap {
	public static Bitmap getCircleBitmap(Bitmap bitmap) {
		int width =100;
		int height=100;
		Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);  
        Canvas canvas = new Canvas(output);  
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0,  
                Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));  
        Path path = new Path();  
        path.addCircle((float)(width  - 1) / 2, (float)(height - 1) / 2,  
                (Math.min(width, height)) / 2, Path.Direction.CCW);  
        canvas.clipPath(path);  
        canvas.drawBitmap(bitmap, new Rect(0, 0, bitmap.getWidth(),  
                bitmap.getHeight()), new Rect(0, 0, width, height), null);  
        return output;  
	}

	public static Bitmap getSquareBitmap(Bitmap bitmap) {
		Bitmap newbitmap = null;
		try {
			int co = 0;
			int w = bitmap.getHeight();
			int h = bitmap.getWidth();
			if (w > h) {
				int cha = w - h;
				co = cha / 2;
				newbitmap = Bitmap.createBitmap(bitmap, 0, co,
						h, h);
			} else {
				int cha = h - w;
				co = cha / 2;
				newbitmap = Bitmap.createBitmap(bitmap, co, 0,
						w, w);
			}
		} catch (Exception e) {

			e.printStackTrace();
		}
		return newbitmap;
	}
}

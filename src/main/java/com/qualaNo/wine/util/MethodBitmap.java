/*
 * Bitmap helpers: one stretches a source into a circular 100×100 image, and the other centre-crops
 * a source to a square.
 */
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
		// The output is always 100×100 whatever the source size; the whole source is stretched
		// into it.
		Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);  
        Canvas canvas = new Canvas(output);  
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0,  
                Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));  
        Path path = new Path();  
        // The centre is (49.5, 49.5) and the radius is min(100,100)/2 = 50, so the circle touches
        // all four edges. Pixels outside the clip stay transparent in the ARGB_8888 output.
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
			int offset = 0;
			int height = bitmap.getHeight();
			int width = bitmap.getWidth();
			if (height > width) {
				// Example: a 300×500 source gives offset (500-300)/2 = 100 and a 300×300 crop
				// starting at y=100; a wide source is cropped horizontally instead. Returns null
				// if createBitmap throws.
				offset = (height - width) / 2;
				newbitmap = Bitmap.createBitmap(bitmap, 0, offset,
						width, width);
			} else {
				offset = (width - height) / 2;
				newbitmap = Bitmap.createBitmap(bitmap, offset, 0,
						height, height);
			}
		} catch (Exception e) {

			e.printStackTrace();
		}
		return newbitmap;
	}
}

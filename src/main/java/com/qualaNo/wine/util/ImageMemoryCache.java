/*
 * Keeps decoded bitmaps by string id behind soft references in a synchronized map, so the garbage
 * collector may reclaim them under memory pressure.
 */
package com.qualaNo.wine.util;

import android.graphics.Bitmap;

import java.lang.ref.SoftReference;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * 图片内存缓存实现类
 *
 */


public class ImageMemoryCache{
	private Map<String, SoftReference<Bitmap>> cache = Collections.synchronizedMap(new HashMap<String, SoftReference<Bitmap>>());
	
	public Bitmap get(String id){
		if (!cache.containsKey(id))
			return null;
		SoftReference<Bitmap> ref = cache.get(id);
		// Returns null both for unknown ids and for entries whose bitmap was reclaimed; cleared
		// entries stay in the map.
		return ref.get();
	}
	
	public void put(String id, Bitmap bitmap){
		cache.put(id, new SoftReference<Bitmap>(bitmap));
	}
	
}

/*
 * Loads an image from the assets img folder and scales it uniformly so that its width matches the
 * requested width, keeping the aspect ratio.
 */
package com.telleria.ballsrider;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import java.io.IOException;
import java.io.InputStream;

public class Img {
	Bitmap img;
	int x, y, w, h;
	
	Img(Context _c, String _img, int _width) {
		try {
			AssetManager assetManager = _c.getAssets();
			InputStream inputStream = assetManager.open("img/"+_img);
			Bitmap sampleImg = BitmapFactory.decodeStream(inputStream);
			int srcWidth = sampleImg.getWidth();
			// A 200-pixel-wide source asked for 100 pixels gives a scale of 0.5, so the height is
			// halved too. Fields w and h are read from the scaled bitmap.
			float desiredScale = (float) _width / srcWidth;
			
			// Scale resources to proper dimensions
			Matrix matrix = new Matrix();
			matrix.postScale(desiredScale, desiredScale);
			img = Bitmap.createBitmap(sampleImg, 0, 0, sampleImg.getWidth(), sampleImg.getHeight(), matrix, true);
			w = img.getWidth();
			h = img.getHeight();
			inputStream.close();
		} catch (IOException e) {}
	}
}

/*
 * Decodes image bytes and renders text into ARGB int arrays, and publishes width, height and byte
 * pitch in public fields that a caller reads after each call. For images, call fillImageFileData,
 * fill aImageFileData, then call loadImage. drawText and drawTextEx draw white text on one shared
 * 64×64 bitmap that is cleared each time, and both overwrite aTextData and mTextRect, so read the
 * results before the next call.
 */
package com.zennobex.android.jgxcore;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;

public class JNIGraphUtils {
	public Paint	oFont = new Paint();
	
	public Bitmap	fontImage = null;
	
	public Canvas	fontCanvas = null;
	
	public byte []	aImageFileData = null;
	
	public int		iImageWidth = 0;
	public int		iImageHeight = 0;
	public int		iImagePitch = 0;
	public int		iImageAlpha = 0;
	public int []	aImageData = null;
	
	public int		iTextWidth = 0;
	public int		iTextHeight = 0;
	public int		iTextPitch = 0;
	public int		iTextAlpha = 0;
	public int []	aTextData = null;

	private Rect mTextRect = new Rect();
	
	
	/**
	 * aTextData is sized to the whole 64×64 bitmap, so text pixels always use a row stride of 64.
	 */
	JNIGraphUtils() {
		fontImage = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
		fontCanvas = new Canvas(fontImage);
		fontImage.eraseColor(Color.TRANSPARENT);
		
		this.aTextData = new int[64 * 64];
		
		oFont.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.NORMAL));
		oFont.setAntiAlias(true);
	}
	
	public void setFontFace(Typeface typeface)  {
		oFont.setTypeface(typeface);
		oFont.setAntiAlias(true);
	}
	
	/**
	 * Prepare memory for read image file data in java. 
	 * @param bufSize
	 */
	public void fillImageFileData(int bufSize) {
		this.aImageFileData = new byte[bufSize];
	}
	
	public int loadImage() {
		// aImageFileData must be allocated by fillImageFileData and filled first. It is dropped
		// whether or not decoding works, and -1 means BitmapFactory could not decode it.
		Bitmap oBitmap = BitmapFactory.decodeByteArray(this.aImageFileData, 0, this.aImageFileData.length);
		this.aImageFileData = null;
		if (oBitmap != null) {
			this.iImageWidth = oBitmap.getWidth();
			this.iImageHeight = oBitmap.getHeight();
			// Four bytes per ARGB pixel, so width 100 gives a pitch of 400.
			this.iImagePitch = (this.iImageWidth << 2);
			this.iImageAlpha = (oBitmap.hasAlpha() ? 1 : 0);
			this.aImageData = new int[this.iImageWidth * this.iImageHeight];
			oBitmap.getPixels(this.aImageData, 0, this.iImageWidth, 0, 0, this.iImageWidth, this.iImageHeight);
			oBitmap.recycle();
			return 0;
		}
		return -1;
	}
	
	public void releaseImageData() {
		this.aImageFileData = null;
		this.aImageData = null;
	}
	
	public int getTextWidth(String sTxt, int iTextSize) {
		oFont.setTextSize(iTextSize);
		this.oFont.getTextBounds(sTxt, 0, sTxt.length(), mTextRect);
		// Uses ink bounds, not advance width, so spacing before the first glyph and after the last
		// is not counted.
		return (mTextRect.width() >= 0) ? 
				(mTextRect.width()) : 0;
	}
	
	public void drawText(char c, int iTextSize) {
		String sTxt = 	String.format("%c", c);

		oFont.setTextSize(iTextSize);
		
		this.fontImage.eraseColor(Color.TRANSPARENT);
		
		this.oFont.getTextBounds(sTxt, 0, 1, mTextRect);
		
		this.oFont.setColor(Color.WHITE);
		
		this.iTextWidth = mTextRect.right;
		// Height covers the ascent above the baseline, the descent below it and the ink bottom
		// offset. Width is the ink's right edge, because drawing starts at x 0.
		this.iTextHeight = (int) ((-this.oFont.ascent()) + this.oFont.descent() + mTextRect.bottom);
		
		// With the baseline at -ascent, the top of the ascent sits on row 0.
		this.fontCanvas.drawText(sTxt, 0, -this.oFont.ascent(), this.oFont);
		
		if (this.iTextWidth > 0) {
			// Copies only the top-left area, clipped to 64×64, so pixel (x, y) lands at
			// aTextData[y*64 + x]. A zero width copies nothing and leaves the old data in place.
			this.fontImage.getPixels(this.aTextData, 0, this.fontImage.getWidth(), 0, 0, 
				Math.min(this.iTextWidth, this.fontImage.getWidth()), Math.min(this.iTextHeight, this.fontImage.getHeight()));
		}
		
		// The pitch is a bitmap row in bytes (64*4 = 256), not the text width.
		this.iTextPitch = (this.fontImage.getWidth() << 2);
	}

	/**
	 * Same as drawText, but measures and draws a whole string, so anything past 64 pixels is
	 * clipped.
	 */
	public void drawTextEx(String sTxt, int iTextSize) {
		oFont.setTextSize(iTextSize);
		
		this.fontImage.eraseColor(Color.TRANSPARENT);
		
		this.oFont.getTextBounds(sTxt, 0, sTxt.length(), mTextRect);
		
		this.oFont.setColor(Color.WHITE);
		
		this.iTextWidth = mTextRect.right;
		this.iTextHeight = (int) ((-this.oFont.ascent()) + this.oFont.descent() + mTextRect.bottom);
		
		this.fontCanvas.drawText(sTxt, 0, -this.oFont.ascent(), this.oFont);
		
		if (this.iTextWidth > 0) {
			this.fontImage.getPixels(this.aTextData, 0, this.fontImage.getWidth(), 0, 0, 
				Math.min(this.iTextWidth, this.fontImage.getWidth()), Math.min(this.iTextHeight, this.fontImage.getHeight()));
		}
		
		this.iTextPitch = (this.fontImage.getWidth() << 2);
	}

	public static int computeSampleSize(BitmapFactory.Options options,
			int minSideLength, int maxNumOfPixels) {
		int initialSize = 1;
		int roundedSize = 1;
		
		double w = options.outWidth;
		double h = options.outHeight;
		
		// The smallest factor that keeps pixels within maxNumOfPixels; for 1000×800 with 10000,
		// ceil(sqrt(80)) = 9. A value of -1 turns off either limit.
		initialSize = (maxNumOfPixels == -1) ? initialSize : (int)Math.ceil(Math.sqrt(w * h / maxNumOfPixels));
		
		roundedSize = (minSideLength == -1) ? 128 : (int)Math.min(Math.floor(w / minSideLength), Math.floor(h / minSideLength));
		if (roundedSize >= initialSize) {
			// A set minSideLength wins when its ratio is not below that factor; for 1000×800 with
			// 100, min(10, 8) = 8. With both limits at -1 the result is 1.
			initialSize = (maxNumOfPixels == -1) && (minSideLength == -1) ? 1 : ((minSideLength != -1) ? roundedSize : initialSize);
		}
		
		// Factors up to 8 round up to a power of two, so 5 becomes 8; larger ones round up to a
		// multiple of 8, so 9 becomes 16.
		if (initialSize <= 8) {
			roundedSize = 1;
			while (roundedSize < initialSize) {
				roundedSize <<= 1;
			}
		} else {
			roundedSize = (initialSize + 7) / 8 * 8;
		}
		return roundedSize;
	}
	
}

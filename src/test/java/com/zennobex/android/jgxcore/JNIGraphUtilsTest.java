/*
 * Decodes a PNG and renders text through JNIGraphUtils, reading each result from its public
 * fields. fillImageFileData must size aImageFileData before the encoded bytes are copied in;
 * loadImage then fills the image fields, and each text call overwrites iTextWidth, iTextHeight and
 * aTextData.
 */
package com.zennobex.android.jgxcore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.io.ByteArrayOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Native graphics mode makes Bitmap.compress write a real PNG whose pixels can be read back.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {Engine.ShadowApp.class})
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class JNIGraphUtilsTest {
	@Test
	public void decodesImagesAndDrawsGlyphs() throws Exception {
		JNIGraphUtils utils = (JNIGraphUtils) Engine.surface(Engine.launch()).getGraphUtils();
		Bitmap bitmap = Bitmap.createBitmap(3, 2, Bitmap.Config.ARGB_8888);
		bitmap.setPixel(1, 1, Color.RED);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);

		utils.fillImageFileData(png.size());
		System.arraycopy(png.toByteArray(), 0, utils.aImageFileData, 0, png.size());
		assertEquals(0, utils.loadImage());
		assertEquals(3, utils.iImageWidth);
		assertEquals(2, utils.iImageHeight);
		// A pitch of 12 is the bytes in one row: 3 pixels of 4 bytes each.
		assertEquals(12, utils.iImagePitch);
		// Pixels are stored row by row, so pixel (1, 1) sits at 1 × width 3 + 1 = 4.
		assertEquals(Color.RED, utils.aImageData[4]);

		utils.fillImageFileData(4);
		// Four bytes cannot hold a PNG, so loadImage returns -1.
		assertEquals(-1, utils.loadImage());

		int width = utils.getTextWidth("WW", 20);
		assertTrue(width > utils.getTextWidth("W", 20));
		utils.drawText('W', 20);
		assertTrue(utils.iTextWidth > 0 && utils.iTextHeight > 0);
		boolean inked = false;
		for (int pixel : utils.aTextData) {
			inked |= pixel != 0;
		}
		assertTrue(inked);

		utils.drawTextEx("W", 20);
		int glyph = utils.iTextWidth;
		utils.drawTextEx("WW", 20);
		assertTrue(utils.iTextWidth > glyph);
		utils.drawTextEx("", 20);
		assertEquals(0, utils.iTextWidth);
	}
}

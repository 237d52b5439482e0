// Stand-in for the engine (a host program, not rebuilt): an image loaded from the classpath.
package com.game.Engine;

import java.io.IOException;
import java.io.InputStream;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class Image {
	public Bitmap m_bitmap;

	// name like "/system/25.png"; throws when missing or not an image
	public static Image createImage(String name) throws IOException {
		InputStream in = Manager.class.getResourceAsStream(name);
		Bitmap b = in == null ? null : BitmapFactory.decodeStream(in);
		if (in != null)
			in.close();
		if (b == null)
			throw new IOException("cannot load " + name);
		Image img = new Image();
		img.m_bitmap = b;
		return img;
	}
	public int getWidth() {
		return m_bitmap.getWidth();
	}
	public int getHeight() {
		return m_bitmap.getHeight();
	}
}

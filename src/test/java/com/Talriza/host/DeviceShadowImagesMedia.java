package com.Talriza.host;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.IOException;
import java.io.InputStream;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Host mend: an image's bitmap is decoded from what the content resolver opens for its uri, as a device does. */
@Implements(MediaStore.Images.Media.class)
public class DeviceShadowImagesMedia
{
	@Implementation
	public static Bitmap getBitmap(ContentResolver resolver, Uri uri) throws IOException
	{
		try (InputStream in = resolver.openInputStream(uri))
		{
			return BitmapFactory.decodeStream(in);
		}
	}
}

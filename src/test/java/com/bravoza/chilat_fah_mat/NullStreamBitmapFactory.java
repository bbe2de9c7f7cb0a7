package com.bravoza.chilat_fah_mat;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBitmapFactory;

import java.io.InputStream;

/**
 * Makes Robolectric's BitmapFactory answer a null stream with null, as Android's does, so that a
 * missing asset shows the placeholder instead of failing in the host.
 */
@Implements(BitmapFactory.class)
public class NullStreamBitmapFactory extends ShadowBitmapFactory {
    @Implementation
    protected static Bitmap decodeStream(InputStream is) {
        return is == null ? null : ShadowBitmapFactory.decodeStream(is);
    }
}

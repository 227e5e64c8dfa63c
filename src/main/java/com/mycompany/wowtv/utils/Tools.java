/*
 * Fetches a picture over HTTP through one shared OkHttp client and shows it in an ImageView once
 * it is decoded. The view's tag holds the latest URL asked for. The bitmap is set only if that tag
 * still matches when the main-thread post runs, so a reused view never shows an older request's
 * picture.
 */
package com.mycompany.wowtv.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.widget.ImageView;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class Tools {

    private static final OkHttpClient imageClient = new OkHttpClient();

    /**
     * Loads the picture at url off the main thread and shows it in the ImageView. The tag keeps a
     * recycled row from showing a picture it asked for earlier.
     */
    public static void displayImageOriginalWithUrl(Context ctx, ImageView img, String url) {
        // Clears any earlier picture first, so a reused view shows nothing, not a stale image,
        // while loading.
        img.setImageDrawable(null);
        img.setTag(url);
        // A null URL leaves the view empty and starts no request.
        if (url == null) {
            return;
        }
        imageClient.newCall(new Request.Builder().url(url).build()).enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Try-with-resources closes the response and its body on every path.
                try (Response r = response) {
                    // A non-success status or an undecodable body yields null, and the view stays
                    // empty.
                    Bitmap bitmap = r.isSuccessful() ? BitmapFactory.decodeStream(r.body().byteStream()) : null;
                    if (bitmap != null) {
                        img.post(() -> {
                            // Views may only be touched on the main thread, and the tag check
                            // drops a picture whose view has since been given another URL.
                            if (url.equals(img.getTag())) img.setImageBitmap(bitmap);
                        });
                    }
                }
            }

            @Override
            public void onFailure(Call call, IOException e) {
                // A failed request is only logged, and the view stays empty.
                Log.e("Tools", "image " + url + ": " + e.getMessage());
            }
        });
    }
}

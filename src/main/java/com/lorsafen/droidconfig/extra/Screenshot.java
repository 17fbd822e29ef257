package com.lorsafen.droidconfig.extra;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Draws a view onto a bitmap and saves it as a PNG in the app's external files folder.
 */
public class Screenshot {

    private View view;
    private String name;

    public Screenshot(View view, String name) {
        this.view = view;
        this.name = name;
    }

    public Bitmap snap() {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * Returns the saved file's path, or null when it could not be written.
     */
    public String SaveBitmap(Bitmap bitmap) {
        File file = new File(view.getContext().getExternalFilesDir(null), name + ".png");
        try {
            FileOutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
        } catch (IOException e) {
            return null;
        }
        return file.getPath();
    }
}

/*
 * Stand-in for the page of the OpenGL page-curl renderer (fi.harism.curl), which no registry here
 * serves: it keeps the front and back textures of one page.
 */
package fi.harism.curl;

import android.graphics.Bitmap;

public class CurlPage {

    public static final int SIDE_FRONT = 1;
    public static final int SIDE_BACK = 2;

    Bitmap front;
    Bitmap back;

    public void setTexture(Bitmap texture, int side) {
        if (side == SIDE_FRONT) {
            front = texture;
        } else {
            back = texture;
        }
    }
}

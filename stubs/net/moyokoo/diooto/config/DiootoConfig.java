// Stand-in for the Diooto library's DiootoConfig: what the image viewer shows (pictures, their names,
// thumbnails and sizes, where to start, full screen or not), handed to ImageActivity in its Intent.
package net.moyokoo.diooto.config;

import java.io.Serializable;

public class DiootoConfig implements Serializable {
    public static final int PHOTO = 1;

    public int type = PHOTO;
    public String[] urls;
    public String[] names;
    public String[] thumbs;
    public Long[] sizes;
    public boolean immersive;
    public int position;
    /** With cloud credentials the urls are cloud file ids, not addresses the viewer can load. */
    public boolean cloudFiles;
}

package cn.bralenor.pizza.image;

/**
 * Plain int constants from 0 to 6; any int is accepted where one is expected.
 */
public class ImageScaleType {
    /** for original size image */
    public static final int ORIGINAL = 0;

    /** scale to center of image and no scale */
    public static final int CENTER = 1;

    /** scale to inside of image and remain ratio */
    public static final int FITINSIDE = 2;

    /** scale to outside of image and remain ratio */
    public static final int FITOUTSIDE = 3;

    /** scale to inside of image and fill up whole image */
    public static final int MINSIZE = 4;

    /** scale to outside of image and fill up whole image */
    public static final int MAXSIZE = 5;

    /** stretch image */
    public static final int STRETCH = 6;
}

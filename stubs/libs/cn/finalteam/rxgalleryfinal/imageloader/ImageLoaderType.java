// Stand-in for RxGalleryFinal's ImageLoaderType, written for this project from the app's calls (only FRESCO is used; the system picker draws its own thumbnails).
package cn.finalteam.rxgalleryfinal.imageloader;

public enum ImageLoaderType {
    FRESCO
}

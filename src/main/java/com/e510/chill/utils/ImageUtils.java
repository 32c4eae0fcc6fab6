/*
 * Provides image helpers on top of the library ImageUtils. The loadImg overloads all end in the
 * five-argument version, which uses Glide to load a path as a bitmap with one drawable for both
 * loading and error. The other methods show a solid color, encode a photo file as Base64 JPEG
 * after turning it upright from its EXIF orientation, and scale a bitmap to fit a box while
 * keeping its aspect ratio.
 */
package com.e510.chill.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.media.ExifInterface;
import android.util.Base64;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.e510.chill.R;
import com.e510.libutils.utils.LogUtil;

import java.io.ByteArrayOutputStream;

public class ImageUtils extends com.e510.libutils.utils.ImageUtils {

  /**
   * JPEG quality on the 0 to 100 scale passed to Bitmap.compress in getFotoBase64; 100 is the
   * highest.
   */
  private static final int COMPRESS_QUALITY = 100;

  private static final String TAG = LogUtil.makeLogTag(ImageUtils.class);

  public static void loadImg(Context context, ImageView imageView, String path) {
    loadImg(context, imageView, path, null);
  }

  public static void loadImg(Context context, ImageView imageView, String path, boolean requiredModeration) {
    loadImg(context, imageView, path, null, requiredModeration);
  }

  public static void loadImg(Context context, ImageView imageView, String path, Integer drawableId) {
    loadImg(context, imageView, path, drawableId, false);
  }

  public static void loadImg(Context context, ImageView imageView, String path, Integer drawableId, boolean requiredModeration) {
    // A null drawableId falls back to R.drawable.placeholder_image, which is then used for both
    // the placeholder and the error image.
    int drawableNotFound = (drawableId != null ? drawableId : R.drawable.placeholder_image);
    if (requiredModeration) {
      Glide.with(context).load(path).asBitmap().placeholder(drawableNotFound).error(drawableNotFound).into(imageView);
    } else {
      Glide.with(context).load(path).asBitmap().placeholder(drawableNotFound).error(drawableNotFound).into(imageView);
    }
  }

  public static void loadImgWithoutPlaceholder(Context context, ImageView imageView, String path) {
    // Shows a transparent system drawable while loading and the placeholder image only if the load
    // fails.
    Glide.with(context).load(path).asBitmap().placeholder(android.R.drawable.screen_background_dark_transparent).error(R.drawable.placeholder_image).into(imageView);
  }

  public static void loadImgDrawable(Context context, ImageView imageView, Integer drawable) {
    Glide.with(context).load(drawable).asBitmap().into(imageView);
  }

  public static void loadImgColor(Context context, ImageView imageView, int color) {
    // Clearing first cancels any pending Glide request, so a late image load cannot overwrite the
    // color set next.
    Glide.clear(imageView);
    imageView.setImageDrawable(new ColorDrawable(color));
  }


  /**
   * Returns null when fotoPath is null or when any step throws; the exception is logged and not
   * rethrown.
   */
  public static String getFotoBase64(String fotoPath) {
    String base64 = null;
    try {
      if (fotoPath != null) {
        Bitmap original = getOrientedBitmap(fotoPath);
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        // The image is re-encoded as JPEG at COMPRESS_QUALITY. Base64.DEFAULT wraps the output
        // into lines.
        original.compress(Bitmap.CompressFormat.JPEG, COMPRESS_QUALITY, byteArrayOutputStream);
        base64 = Base64.encodeToString(byteArrayOutputStream.toByteArray(), Base64.DEFAULT);
      }
    } catch (Exception ex) {
      LogUtil.logE(TAG, "Error: " + ex.getMessage(), ex);
    }
    return base64;
  }

  // Decodes the file and rotates it according to its EXIF orientation tag
  private static Bitmap getOrientedBitmap(String photoPath) {
    Bitmap bitmap = null;
    try {
      bitmap = BitmapFactory.decodeFile(photoPath);
      ExifInterface exif = new ExifInterface(photoPath);
      // Only the three plain rotation values are handled; undefined, normal and mirrored
      // orientations leave the bitmap as decoded.
      int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);

      int rotationAngle = 0;
      switch (orientation) {
        case ExifInterface.ORIENTATION_ROTATE_90:
          rotationAngle = 90;
          bitmap = rotateImage(bitmap, rotationAngle);
          break;
        case ExifInterface.ORIENTATION_ROTATE_180:
          rotationAngle = 180;
          bitmap = rotateImage(bitmap, rotationAngle);
          break;
        case ExifInterface.ORIENTATION_ROTATE_270:
          rotationAngle = 270;
          bitmap = rotateImage(bitmap, rotationAngle);
          break;
        default:
          break;
      }

    }
    catch (Exception e) {
      // Any failure is only printed. The bitmap decoded so far is returned, which may still be
      // unrotated or null.
      e.printStackTrace();
    }
    return bitmap;
  }

  private static Bitmap rotateImage(Bitmap source, float angle) {
    Matrix matrix = new Matrix();
    matrix.postRotate(angle);
    // Rotates around the origin with filtering on; for 90 and 270 degrees the result has width and
    // height swapped.
    return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
  }

  /**
   * Fits the bitmap inside destWidth x destHeight while keeping its ratio. For example, a 400x200
   * bitmap (ratio 2) with a 100x100 box (ratio 1) takes the else branch: height = 100 / 2 = 50,
   * giving 100x50. If either bound is zero or negative, the original bitmap is returned unchanged.
   */
  public static Bitmap resize(Bitmap bitmap, int destWidth, int destHeight) {
    if (destHeight > 0 && destWidth > 0) {
      final float ratioBitmap = (float) bitmap.getWidth() / (float) bitmap.getHeight();
      final float ratioDest = (float) destWidth / (float) destHeight;
      int finalWidth = destWidth;
      int finalHeight = destHeight;
      // When the box is relatively wider than the bitmap, the height limits the size and the width
      // is derived from it; otherwise the width limits it.
      if (ratioDest > ratioBitmap) {
        finalWidth = (int) ((float) destHeight * ratioBitmap);
      } else {
        finalHeight = (int) ((float) destWidth / ratioBitmap);
      }
      bitmap = Bitmap.createScaledBitmap(bitmap, finalWidth, finalHeight, true);

    }
    return bitmap;
  }
}

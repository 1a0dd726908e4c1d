package com.zenrimex.carcamcorder.core.FileNames;

import android.app.Activity;
import android.content.Context;
import android.hardware.Camera;
import android.view.Display;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;

import kotlin.jvm.internal.Intrinsics;

import com.zenrimex.carcamcorder.core.StringRes;

import org.jetbrains.annotations.NotNull;

import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.text.DecimalFormat;
import java.util.Arrays;

/**
 * This class contains utility functions for converting values from one type to another.
 */
public final class ConversionUtils {

  public static final ConversionUtils instance;

  /**
   * Reads 8 bytes from offset through readLong, most significant first, and reinterprets the bits
   * as a double.
   */
  public static final double readDouble(byte[] b, int offset) {
    Intrinsics.checkNotNullParameter(b, "b");
    return Double.longBitsToDouble(readLong(b, offset));
  }

  /**
   * Below 1000 the value is shown as whole meters, truncated, so 999.9 gives "999" followed by m.
   * From 1000 up it becomes kilometers with one decimal, so 1234 gives "1.2" followed by km.
   * String.format uses the default locale, so the separator may be a comma.
   */
  public static final String formatDistance(double d, String km, String m) {
    Intrinsics.checkNotNullParameter(km, "km");
    Intrinsics.checkNotNullParameter(m, "m");
    String formatted_value;
    if (d < (double)1000) {
      StringBuilder builder = new StringBuilder();
      String meters = String.valueOf((int)d);
      builder.append(meters);
      builder.append(m);
      formatted_value = builder.toString();
    } else {
      formatted_value = String.format("%.1f", (float)d / 1000) + km; // meters to kilometers
    }

    return formatted_value;
  }

  /**
   * Converts the angle that the compass returns to a string that can be read by the user
   *
   * @param angle current angle rotated by the compass
   *
   * @return String representing the direction the user is facing
   */
  public static final String getCompassDirection(Context context, float angle) {
    Intrinsics.checkNotNullParameter(context, "context");
    String direction;
    String label;
    // Eight 45-degree sectors centered on the compass points. North covers [337.5, 360) and [0,
    // 22.5), and because these tests are open-ended, negative angles and angles of 360 or more
    // also read as north. 100 falls in [67.5, 112.5) and gives east.
    if (!((double)angle >= 337.5D) && !((double)angle < 22.5D)) {
      if ((double)angle >= 22.5D && (double)angle < 67.5D) {
        label = context.getString(StringRes.north_east);
        Intrinsics.checkNotNullExpressionValue((Object)label, "context.getString(R.string.north_east)");
        direction = label;
      } else if ((double)angle >= 67.5D && (double)angle < 112.5D) {
        label = context.getString(StringRes.east);
        Intrinsics.checkNotNullExpressionValue((Object)label, "context.getString(R.string.east)");
        direction = label;
      } else if ((double)angle >= 112.5D && (double)angle < 157.5D) {
        label = context.getString(StringRes.south_east);
        Intrinsics.checkNotNullExpressionValue((Object)label, "context.getString(R.string.south_east)");
        direction = label;
      } else if ((double)angle >= 157.5D && (double)angle < 202.5D) {
        label = context.getString(StringRes.south);
        Intrinsics.checkNotNullExpressionValue((Object)label, "context.getString(R.string.south)");
        direction = label;
      } else if ((double)angle >= 202.5D && (double)angle < 247.5D) {
        label = context.getString(StringRes.south_west);
        Intrinsics.checkNotNullExpressionValue((Object)label, "context.getString(R.string.south_west)");
        direction = label;
      } else if ((double)angle >= 247.5D && (double)angle < 292.5D) {
        label = context.getString(StringRes.west);
        Intrinsics.checkNotNullExpressionValue((Object)label, "context.getString(R.string.west)");
        direction = label;
      } else if (!((double)angle >= 292.5D) || !((double)angle < 337.5D)) {
        direction = "";
      } else {
        label = context.getString(StringRes.north_west);
        Intrinsics.checkNotNullExpressionValue((Object)label, "context.getString(R.string.north_west)");
        direction = label;
      }
    } else {
      label = context.getString(StringRes.north);
      Intrinsics.checkNotNullExpressionValue((Object)label, "context.getString(R.string.north)");
      direction = label;
    }

    return direction;
  }

  public static final void setCameraDisplayOrientation(Activity activity, int cameraId, Camera camera) {
    Intrinsics.checkNotNullParameter(activity, "activity");
    Intrinsics.checkNotNullParameter(camera, "camera");
    Camera.CameraInfo info = new Camera.CameraInfo();
    Camera.getCameraInfo(cameraId, info);
    WindowManager windowManager = activity.getWindowManager();
    Intrinsics.checkNotNullExpressionValue((Object)windowManager, "activity.windowManager");
    Display display = windowManager.getDefaultDisplay();
    Intrinsics.checkNotNullExpressionValue((Object)display, "activity.windowManager.defaultDisplay");
    int rotation = display.getRotation();
    int degrees = 0;
    // Display rotations 0 to 3 are quarter turns; any other value leaves degrees at 0.
    switch(rotation) {
      case 0:
        degrees = 0;
        break;
      case 1:
        degrees = 90;
        break;
      case 2:
        degrees = 180;
        break;
      case 3:
        degrees = 270;
    }

    int result;
    // The front camera's preview is mirrored, so the sum is subtracted from 360.
    // A front camera at 270 with rotation 0 gives (360 - 270) % 360 = 90. A back camera at 90 with
    // rotation 90 gives (90 - 90 + 360) % 360 = 0. The outer % 360 keeps results within 0 to 359.
    if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
      result = (360 - (info.orientation + degrees) % 360) % 360;
      camera.setDisplayOrientation(result);
    } else {
      result = (info.orientation - degrees + 360) % 360;
      camera.setDisplayOrientation(result);
    }

  }

  /**
   * Blinks the view, fading it out and in every half second until clearAnimation is called.
   */
  public static final void startBlinking(ImageView view) {
    Intrinsics.checkNotNullParameter(view, "view");
    AlphaAnimation blink = new AlphaAnimation(1f, 0f);
    blink.setDuration(500);
    blink.setRepeatMode(Animation.REVERSE);
    blink.setRepeatCount(Animation.INFINITE);
    view.startAnimation(blink);
  }

  /**
   * Writes the 8 bytes from longToBytes. An IOException from the stream propagates unchanged,
   * although the method does not declare it.
   */
  public static final void writeDouble(@NotNull OutputStream outputStream, double d) {
    try {
      Intrinsics.checkNotNullParameter(outputStream, "outputStream");
      outputStream.write(instance.longToBytes(Double.doubleToLongBits(d)), 0, 8);
    } catch (Throwable thrown) {
      throw rethrowUnchecked(thrown);
    }
  }

  /**
   * Writes the float's bits as the 4 bytes from intToBytes; stream failures propagate unchecked,
   * as in writeDouble.
   */
  public static final void writeFloat(@NotNull OutputStream outputStream, float val) {
    try {
      Intrinsics.checkNotNullParameter(outputStream, "outputStream");
      byte[] bytes = instance.intToBytes(Float.floatToIntBits(val));
      outputStream.write(bytes, 0, 4);
    } catch (Throwable thrown) {
      throw rethrowUnchecked(thrown);
    }
  }

  public static final void writeInt(@NotNull OutputStream outputStream, int i) {
    try {
      Intrinsics.checkNotNullParameter(outputStream, "outputStream");
      byte[] bytes = instance.intToBytes(i);
      outputStream.write(bytes, 0, 4);
    } catch (Throwable thrown) {
      throw rethrowUnchecked(thrown);
    }
  }

  public static final void writeLong(@NotNull OutputStream outputStream, long l) {
    try {
      Intrinsics.checkNotNullParameter(outputStream, "outputStream");
      byte[] bytes = instance.longToBytes(l);
      outputStream.write(bytes, 0, 8);
    } catch (Throwable thrown) {
      throw rethrowUnchecked(thrown);
    }
  }

  /**
   * The length prefix counts encoded bytes, not characters, in the UTF-8 that
   * readLengthPrefixedString reads back, so "hé" is written as length 3 followed by 3 bytes.
   */
  public static final void writeString(@NotNull OutputStream outputStream, @NotNull String str) throws IOException {
    Intrinsics.checkNotNullParameter(outputStream, "outputStream");
    Intrinsics.checkNotNullParameter(str, "str");
    Charset charset = StandardCharsets.UTF_8;
    Intrinsics.checkNotNullExpressionValue((Object)charset, "StandardCharsets.UTF_8");
    byte[] bytes = str.getBytes(charset);
    Intrinsics.checkNotNullExpressionValue((Object)bytes, "(this as java.lang.String).getBytes(charset)");
    int length = bytes.length;
    writeInt(outputStream, length);
    outputStream.write(bytes, 0, length);
  }

  /**
   * Reads a string from the file with random access file pointer {code}file{code}; the string is of the form: 4-byte length followed by UTF-8 byte sequence
   *
   * @return the number of bytes consumed and the string
   */
  @NotNull
  public static final Object[] readLengthPrefixedString(RandomAccessFile file) throws IOException {
    // Returns {bytes consumed, text}. The count includes the 4-byte length, so a 5-byte string
    // yields 9. A negative length makes the array allocation throw NegativeArraySizeException, and
    // a file that ends before the length's bytes throws EOFException.
    Intrinsics.checkNotNullParameter(file, "file");
    int length = file.readInt();
    byte[] bytes = new byte[length];
    file.readFully(bytes, 0, length);
    Charset charset = StandardCharsets.UTF_8;
    Intrinsics.checkNotNullExpressionValue((Object)charset, "StandardCharsets.UTF_8");
    String text = new String(bytes, charset);
    return new Object[]{length + 4, text};
  }

  public static final float readFloat(@NotNull byte[] b, int offset) {
    Intrinsics.checkNotNullParameter(b, "b");
    return Float.intBitsToFloat(readInt(b, offset));
  }

  /**
   * Reads an int of 4 bytes from the array {code}b{code} starting from {code}offset{code}
   */
  public static final int readInt(@NotNull byte[] b, int offset) {
    Intrinsics.checkNotNullParameter(b, "b");
    // b[offset] is the most significant byte, and offset through offset + 3 must lie inside b. The
    // mask stops sign extension, so a byte of -128 contributes 128 before shifting; {0, 0, 1, 2}
    // gives 258.
    int result = 0;
    for(int i = 0; i <= 3; ++i) {
      byte current = b[i + offset];
      int part = (current & 255) << 8*(3 - i);
      result += part;
    }

    return result;
  }

  public static final long readLong(@NotNull byte[] b, int offset) {
    Intrinsics.checkNotNullParameter(b, "b");
    // Same layout over 8 bytes: offset through offset + 7 must lie inside b, most significant byte
    // first.
    long result = 0L;
    for(int i = 0; i <= 7; ++i) {
      long current = b[i + offset];
      long part = (current & 255L) << 8*(7 - i);
      result += part;
    }
    return result;
  }

  @NotNull
  public final byte[] intToBytes(int myInteger) {
    // Only the low byteCount bytes are written, at the end of the array, and the rest keep the
    // sign: 0, or 0xFF for a negative number, so -1 gives four 0xFF bytes. 0x1234 has 19 leading
    // zero bits, so effectiveBits is 21, byteCount is 2 and the result is {0, 0, 0x12, 0x34}.
    int leadingZeroBits = Integer.numberOfLeadingZeros(myInteger < 0 ? ~myInteger : myInteger);
    int effectiveBits = 40 - leadingZeroBits;
    int byteCount = effectiveBits / 8;
    byte[] bytes = new byte[4];
    Arrays.fill(bytes, (byte) (myInteger >> 31));
    for(int i = 0; i < byteCount; ++i) {
      int shiftBits = i * 8;
      bytes[3 - i] = (byte) (myInteger >>> shiftBits);
    }
    return bytes;
  }

  @NotNull
  public final byte[] longToBytes(long x) {
    // Same scheme over 8 bytes, with 72 in place of 40 and the same sign bytes in front. 0x1234
    // has 51 leading zero bits, so effectiveBits is 21, byteCount is 2, and the buffer holds six
    // zero bytes then 0x12, 0x34.
    int leadingZeroBits = Long.numberOfLeadingZeros(x < 0 ? ~x : x);
    int effectiveBits = 72 - leadingZeroBits;
    int byteCount = effectiveBits / 8;
    byte[] buffer = new byte[8];
    Arrays.fill(buffer, (byte) (x >> 63));
    for (int i = 0; i < byteCount; i++) {
      int shiftBits = 8 * i;
      long shiftedVal = x >>> shiftBits;
      buffer[7 - i] = (byte) shiftedVal;
    }
    return buffer;
  }

  /**
   * time is in milliseconds. Hours appear only when non-zero, minutes are never zero-padded and
   * seconds always take two digits. 3,723,000 gives "1:2:03" and 65,000 gives "1:05".
   */
  public static final String formatDuration(long time) {
    DecimalFormat df = new DecimalFormat("00");
    int h = (int)(time / (long)3600000);
    time -= h * 60 * 60 * 1000;
    int m = (int)(time / (long)60000);
    time -= m * 60 * 1000;
    int s = (int)(time / (long)1000);
    String result;
    if (h != 0) {
      result = String.format("%d", h) + ":" + String.format("%d", m) + ":" + df.format((long)s);
    } else {
      result = String.format("%d", m) + ":" + df.format((long)s);
    }

    return result;
  }

  /**
   * Same split as formatDuration, but leftover seconds are dropped, not rounded. With szHour "h"
   * and szMin "min", 5,400,000 gives "1h  30min", with two spaces between the parts, and 59,999
   * gives "0min".
   */
  public final String formatDurationLocalized(long time, String szHour, String szMin) {
    Intrinsics.checkNotNullParameter(szHour, "szHour");
    Intrinsics.checkNotNullParameter(szMin, "szMin");
    int h = (int)(time / (long)3600000);
    time -= h * 60 * 60 * 1000;
    int m = (int)(time / (long)60000);
    String result;
    if (h != 0) {
      result = String.format("%d", h) + szHour + "  " + String.format("%d", m) + szMin;
    } else {
      result = String.format("%d", m) + szMin;
    }

    return result;
  }

  // Rethrows a checked exception without declaring it
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
    // At the call sites T is inferred as RuntimeException and the cast is erased, so the original
    // Throwable, checked or not, is thrown as is. The method never returns; callers put "throw"
    // before the call so the compiler sees that path end.
    throw (T) thrown;
  }

  private ConversionUtils() {
  }

  static {
    // instance must exist before any write method runs, since they call intToBytes and longToBytes
    // through it.
    ConversionUtils utils = new ConversionUtils();
    instance = utils;
  }

}

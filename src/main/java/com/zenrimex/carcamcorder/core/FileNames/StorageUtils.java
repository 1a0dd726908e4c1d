/*
 * Static helpers for storage: recursive directory sizing, human-readable size strings, splitting a
 * file name at its extension, and free space on external storage. A singleton instance is built in
 * the static block together with two shared DecimalFormat patterns. getAvailableStorage calls the
 * instance-only mount check through that singleton, and formatFileSize picks one of the two
 * formats. Failures while walking a directory are printed and swallowed, so callers get a partial
 * or zero total rather than an exception.
 */
package com.zenrimex.carcamcorder.core.FileNames;

import android.os.Environment;
import android.os.StatFs;

import kotlin.jvm.internal.Intrinsics;

import java.io.File;
import java.text.DecimalFormat;

/**
 * Helper class to perform various file/storage related operations.
 */
public final class StorageUtils {

  /**
   * Whole-number pattern, used when formatFileSize gets precise set to true; DecimalFormat rounds
   * half-even, so 1.5 prints as 2.
   */
  private static final java.text.DecimalFormat integerFormat;
  /**
   * At most one fractional digit, so 1.5 prints as 1.5 and 2.0 as 2.
   */
  private static final java.text.DecimalFormat decimalFormat;

  public static final StorageUtils instance;
  /**
   * Sums the lengths of all regular files beneath the directory, recursing into each subdirectory.
   */
  public static final long getDirectorySize(File file) {
    Intrinsics.checkNotNullParameter(file, "file");

    long size = 0L;
    try {
      // listFiles gives null for a non-directory or unreadable path, the null check then throws,
      // and the catch returns the total so far, so a plain file passed in yields 0.
      File[] fileList = file.listFiles();
      Intrinsics.checkNotNullExpressionValue((Object)fileList, "fileList");
      int i = 0;

      for(int length = fileList.length; i < length; ++i) {
        File child = fileList[i];
        Intrinsics.checkNotNullExpressionValue((Object)child, "fileList[i]");
        long childSize;
        if (child.isDirectory()) {
          child = fileList[i];
          Intrinsics.checkNotNullExpressionValue((Object)child, "fileList[i]");
          childSize = getDirectorySize(child);
        } else {
          childSize = fileList[i].length();
        }

        size += childSize;
      }
    } catch (Exception e) {
      // Each nested call catches its own failure and returns what it had summed, so one unreadable
      // subdirectory adds 0 or a partial total while the outer walk goes on.
      e.printStackTrace();
    }

    return size;
  }

  public static final String formatFileSize(long size, boolean precise) {
    StringBuilder builder;
    DecimalFormat formatter;
    String unit;
    if (precise) {
      formatter = integerFormat;
    } else {
      formatter = decimalFormat;
    }

    // Zero and negative sizes skip this branch and land in the K branch, so 0 prints as 0K; 1536
    // gives 1.5K, or 2K when precise.
    if (size < (long)1024 && size > 0L) {
      builder = new StringBuilder();
      builder.append(formatter.format((double)size));
      unit = "B";
    } else if (size < 1048576L) {
      builder = new StringBuilder();
      builder.append(formatter.format((double)size / (double)1024));
      unit = "K";
    } else if (size >= 1073741824L) {
      builder = new StringBuilder();
      builder.append(formatter.format((double)size / (double)1073741824));
      unit = "G";
    } else {
      builder = new StringBuilder();
      builder.append(formatter.format((double)size / (double)1048576));
      unit = "M";
    }

    builder.append(unit);
    return builder.toString();
  }

  public static final String getFileExtension(String name) {
    Intrinsics.checkNotNullParameter(name, "name");
    String extension;
    // The last dot wins: a.tar.gz gives gz, and a name ending in a dot gives an empty string.
    int dotIndex = name.lastIndexOf(".");
    if (dotIndex != -1) {
      extension = name.substring(dotIndex + 1);
      Intrinsics.checkNotNullExpressionValue((Object)extension, "(this as java.lang.String).substring(startIndex)");
    } else {
      extension = "";
    }

    return extension;
  }

  /**
   * Returns free bytes on external storage, or -1 when the mount check fails.
   */
  public static final long getAvailableStorage() {
    long availableStorage = -1L;
    if (instance.isExternalStorageMounted()) {
      File path = Environment.getExternalStorageDirectory();
      Intrinsics.checkNotNullExpressionValue((Object)path, "path");
      String pathname = path.getPath();
      StatFs sf = new StatFs(pathname);
      // Both counts are widened to long before multiplying, so the product cannot overflow int.
      long blockSize = (long)sf.getBlockSize();
      long availBlocks = (long)sf.getAvailableBlocks();
      long freeSpace = blockSize * availBlocks;
      availableStorage = freeSpace;
    }
    return availableStorage;
  }

  public static final String removeFileExtension(String name) {
    Intrinsics.checkNotNullParameter(name, "name");
    // Cuts at the last dot, so a.tar.gz becomes a.tar and .nomedia becomes empty; a name without a
    // dot comes back unchanged.
    int dotIndex = name.lastIndexOf(".");
    if (dotIndex != -1) {
      name = name.substring(0, dotIndex);
      Intrinsics.checkNotNullExpressionValue((Object)name, "(this as java.lang.String…ing(startIndex, endIndex)");
    }

    return name;
  }

  public final boolean isExternalStorageMounted() {
    boolean mounted;
    // A read-only mount reports a different state and counts as not mounted.
    if (Intrinsics.areEqual((Object)Environment.getExternalStorageState(), (Object)Environment.MEDIA_MOUNTED)) {
      mounted = true;
    } else {
      mounted = false;
    }

    return mounted;
  }

  private StorageUtils() {
  }

  static {
    StorageUtils utils = new StorageUtils();
    instance = utils;
    integerFormat = new DecimalFormat("#0");
    decimalFormat = new DecimalFormat("#0.#");
  }
}

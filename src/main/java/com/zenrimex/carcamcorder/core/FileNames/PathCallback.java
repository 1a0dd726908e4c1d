/*
 * Callback interface whose single method receives a newly chosen path string.
 */
package com.zenrimex.carcamcorder.core.FileNames;

import org.jetbrains.annotations.NotNull;

public interface PathCallback {
  void onPathSelected(@NotNull String newPath);
}

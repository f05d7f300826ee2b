/*
 * Reads three counts (available blocks, block size, total bytes) for a mount point from an object
 * built by reflection. The class and its methods are looked up once when the class loads, and
 * every instance shares them. Each instance creates its own target from the path it is given. Each
 * getter tries its primary method, then a second method, and returns 0 when neither gives a value.
 */
package app.compat;

import java.lang.reflect.Method;

import javax.annotation.Nullable;

class StatFsReader extends ReflectionHelper
{
  private static final Class<?> statFsClass = loadClass(ValidClass.STAT_FS);
  private static final Method blockSizeLegacyMethod = findMethod(statFsClass, LocationReflect.decodeString(""));
  private static final Method blockSizeMethod = findMethod(statFsClass, LocationReflect.decodeString(""));
  private static final Method availableBlocksLegacyMethod = findMethod(statFsClass, LocationReflect.decodeString(""));
  private static final Method availableBlocksMethod = findMethod(statFsClass, LocationReflect.decodeString(""));
  private static final Method totalBytesLegacyMethod = findMethod(statFsClass, LocationReflect.decodeString(""));
  private static final Method totalBytesMethod = findMethod(statFsClass, LocationReflect.decodeString(""));


  /**
   * Stays null when the reflected class failed to load.
   */
  @Nullable
  private final Object target;

  StatFsReader(String mountPoint)
  {
    if(statFsClass != null)
    {
      // Asks for the constructor that takes one String argument, which the mount point is passed
      // to.
      Class[] types = {String.class};
      target = ReflectionHelper.newInstance(statFsClass, types, new Object[]{mountPoint});
    } else
      {
        target = null;
      }
  }

  // Each getter prefers the long-returning method and falls back to the int-returning one.
  long getAvailableBlocks()
  {
    if(availableBlocksMethod != null)
    {
      // A null result, from either a failed call or a missing target, falls through to the second
      // method instead of being returned.
      final Long availableBlocks = (Long) invoke(target, availableBlocksMethod, new Object[0]);
      if(availableBlocks != null)
      {
        return availableBlocks;
      }
    }

    //noinspection deprecation
    if(availableBlocksLegacyMethod != null)
    {
      final Integer availableBlocks = (Integer) invoke(target, availableBlocksLegacyMethod);
      if(availableBlocks != null)
      {
        // The Integer is unboxed and widened to long, so 4096 comes back as 4096L.
        return availableBlocks;
      }
    }

    // Callers cannot tell an unavailable count from a real zero.
    return 0;
  }

  long getBlockSize()
  {
    if(blockSizeMethod != null)
    {
      final Long blockSize = (Long) invoke(target, blockSizeMethod, new Object[0]);
      if(blockSize != null)
      {
        return blockSize;
      }
    }

    //noinspection deprecation
    if(blockSizeLegacyMethod != null)
    {
      final Integer blockSize = (Integer) invoke(target, blockSizeLegacyMethod);
      if(blockSize != null)
      {
        return blockSize;
      }
    }

    // Same 0 fallback as the other getters when no method gives a value.
    return 0;
  }

  long getTotalBytes()
  {
    if(totalBytesMethod != null)
    {
      final Long totalBytes = (Long) invoke(target, totalBytesMethod);
      if(totalBytes != null)
      {
        return totalBytes;
      }
    }

    if(totalBytesLegacyMethod != null)
    {
      final Integer totalBytes = (Integer) invoke(target, totalBytesLegacyMethod);
      if(totalBytes != null)
      {
        return totalBytes;
      }
    }

    // The same 0 fallback, used when neither total-bytes method gives a value.
    return 0;
  }

}

/*
 * Caches images by index with reference counts, loading each on first use. allocate must run
 * before any other call, and indices must lie in 0 to capacity-1.
 */
package app.animation;

import app.pet.RandomSource;
import app.ui.Image;

public class ImageCache {

  private static Image[] images; // image handles
  private static byte[] refCounts; // usage reference counting for each image
  private static int capacity;
  
  public static void clear() {
    for (int k=0; k < capacity; k++) {
      refCounts[k] = 0;
      images[k] = null;
    }
  }
  
  public static void allocate(int maxImages) {
    
    capacity = maxImages;
    images = new Image[capacity];
    refCounts = new byte[capacity];
  }

  public static Image acquire(int index) {
    if (images[index] == null) {
      // For example, index 7 loads the name img_7 from /data/img/.
      images[index] = RandomSource.loadImage("/data/img/", "img_"+index);
    }
    
    refCounts[index]++;
    
    return images[index];
  }

  public static void release(int index) {
    refCounts[index]--;
    if (refCounts[index] <= 0) {
      refCounts[index] = 0;
    }
  }
  
  /**
   * Unlike release, drops the handle when the count reaches zero, so the next acquire reloads it;
   * returns whether it did.
   */
  public static boolean releaseIfUnused(int index) {
    boolean releaseSuccess = false;
    refCounts[index]--;
    if (refCounts[index] <= 0) {
      refCounts[index] = 0;
      images[index] = null;
      releaseSuccess = true;
    }
    return releaseSuccess;
  }
  
}

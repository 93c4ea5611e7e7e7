package indexing;

import app.support.ResponseCodes;

public abstract class IndexMap {
   // Lookup table from entry index to a 1-based case number
   public static final int[] indexMap;

   static {
      // Slots 0 to 7 are written, so a shorter array fails class initialization.
      indexMap = new int[ResponseCodes.newIndexArray(8).length];
      indexMap[0] = 1;
      indexMap[1] = 2;
      indexMap[6] = 3;
      indexMap[2] = 4;
      indexMap[3] = 5;
      indexMap[4] = 6;
      indexMap[5] = 7;
      indexMap[7] = 8;
   }
}

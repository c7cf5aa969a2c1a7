package unnamed;

import java.util.Random;

/**
 * Provides access to a pseudo-random 6-sided die-rolling simulator.
 */
public final class DieRoller {
   private Random random = null;
   
   public final int nextDieRoll() {
      int res;
      
      // The Random instance is created lazily on the first roll.
      if (random == null)
         random = new Random();
      
      synchronized (random) {
         res = Math.abs(rollSix());
      }
      
      return res;
   }
   
   private int rollSix() {
      int v, face;
      
      do {
         // Masking clears the sign bit. v - face + 5 overflows only in the incomplete top block of
         // six, which is rejected so that 0 to 5 stay uniform.
         v = random.nextInt() & 0x7FFFFFFF;
         face = v % 6;
      } while (v - face + 5 < 0);
      
      return face;
   }
}

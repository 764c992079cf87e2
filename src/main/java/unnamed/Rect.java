/*
 * Axis-aligned rectangle used for collision tests, plus a series-based arctan used for ball
 * angles.
 */
package unnamed;

public class Rect {
   public float left;
   public float top;
   public float right;
   public float bottom;
   public float width;
   public float height;

   public Rect(float left, float top, float right, float bottom) {
      this.left = left;
      this.right = right;
      this.top = top;
      this.bottom = bottom;
      // Width and height are fixed here; changing the edges later leaves them stale.
      this.width = right - left;
      this.height = bottom - top;
   }

   // arc tangent from the first 40 terms of its power series
   public static float arctan(double x) {
      double sum = 0.0D;
      double xSquared = x * x;
      double term = x;

      for(int i = 0; i < 40; ++i) {
         if(i > 0) {
            term *= xSquared;
         }

         // Even terms add and odd ones subtract x^(2i+1)/(2i+1); the series converges only for |x|
         // ≤ 1, slowly near 1.
         if((i & 1) == 0) {
            sum += term / (double)((i << 1) + 1);
         } else {
            sum -= term / (double)((i << 1) + 1);
         }
      }

      return (float)sum;
   }
}

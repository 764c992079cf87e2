/*
 * Moves and draws one ball. Each update first ends any expired timed effects (power shot,
 * slow-down, boost, fire). It then either keeps a stuck ball riding on the paddle, or advances the
 * ball by velocity times delta and, on contact, replays the step in unit moves, reflecting off
 * whichever face of the struck rectangle it crossed. The rectangle array given to update and
 * findHit holds five fixed rectangles (index 3 the bottom boundary, index 4 the paddle) followed
 * by a 10 by 10 brick grid. Brick hits go to the GameScreen, and mission progress goes into
 * MissionScreen's shared counters.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import pl.calmetix.arkanoid.ArkanoidGame;

public final class Ball {
   /**
    * Speed a boosted ball is set to; accelerate divides it by the current unslowed speed to get
    * speedScale.
    */
   private static final float baseSpeed = (float)Math.sqrt(0.03254400193691254D);
   /**
    * Half the ball image width, set by loadImages; it stays zero until the images are loaded,
    * which the constructor ensures before using it.
    */
   public static int radius;
   public static int imageWidth;
   public static int imageHeight;
   /**
    * The constructor keeps the vectors it is given rather than copying them, so the caller's
    * objects change as the ball moves.
    */
   public final Vector2 position;
   public final Vector2 velocity;
   /**
    * Cleared on every bounce off the paddle top; mission 29 completes on such a bounce only while
    * this is false.
    */
   public boolean firstBounce = false;
   private static Image[] ballImages;
   private static Image[] fireImages;
   private GameScreen level;
   private int frameIndex;
   /**
    * Ping-pong order through the four fire frames, so the animation runs 0,1,2,3 and back without
    * a jump.
    */
   private static final int[] frameSequence = new int[]{0, 1, 2, 3, 2, 1};
   private long lastFrameTime;
   /**
    * The minimum int value marks a ball never released; release records the launch time only the
    * first time.
    */
   private long launchTime = -2147483648L;
   private long slowUntil;
   private boolean slowed;
   private long boostUntil;
   private boolean boosted;
   /**
    * Factor applied by accelerate and divided out again when the boost ends, so the earlier speed
    * returns apart from float rounding.
    */
   private float speedScale;
   /**
    * Reused by angleOf for normalising, so no vector is created per call; its contents only matter
    * during that call.
    */
   private final Vector2 scratch;
   /**
    * Face of the last bounce: 0 bottom, 1 top, 2 left, 3 right, 4 corner; the paddle branch of
    * update reads it to tell a bounce off the paddle top from one off its underside.
    */
   private int lastSide;
   private long magnetUntil;
   private boolean stuck;
   /**
    * Distance from the paddle's left edge, truncated to int, kept while stuck so the ball rides at
    * the same place as the paddle moves.
    */
   private int stuckOffset;
   private long shieldUntil;
   private long powerUntil;
   private boolean fiery;
   private long fireUntil;
   /**
    * Direction of the current contact walk, scaled so the larger component is plus or minus one;
    * the bounce helpers negate it so the rest of the walk heads away from the rectangle.
    */
   private float dirX;
   private float dirY;
   /**
    * Time of the last paddle contact; zero means no contact yet, and the untouched-time missions
    * skip that case.
    */
   private long lastPaddleTime;
   public boolean powered;
   /**
    * Set when the ball reaches the bottom boundary with no shield active; nothing in this class
    * clears it.
    */
   public boolean lost;

   public Ball(Vector2 position, Vector2 velocity, GameScreen level) {
      if(ballImages == null) {
         loadImages();
      }

      this.position = position;
      // Lifts the ball by its radius so its lowest point, not its centre, sits at the given y.
      this.position.y -= (float)radius;
      this.velocity = velocity;
      this.level = level;
      this.scratch = new Vector2(0.0F, 0.0F);
   }

   /**
    * Fills both strips and derives radius from the plain ball frame; the shift rounds down, so a
    * width of 9 gives 4.
    */
   public static void loadImages() {
      ballImages = ArkanoidGame.loadStrip("ball", 3);
      imageWidth = ballImages[0].getWidth();
      imageHeight = ballImages[0].getHeight();
      radius = imageWidth >> 1;
      fireImages = ArkanoidGame.loadStrip("ballFire", 4);
   }

   public static void unloadImages() {
      fireImages = null;
      ballImages = null;
   }

   /**
    * Draws the ball centred on position, since anchor 3 combines horizontal and vertical centring.
    */
   public final void paint(Graphics g, long now) {
      Graphics target;
      Image[] frames;
      int frame;
      if(this.fiery) {
         // The fire animation advances at most one frame per paint, and only after more than 30
         // ms, so slow repaints slow the animation instead of skipping frames.
         if(now - this.lastFrameTime > 30L) {
            ++this.frameIndex;
            if(this.frameIndex >= frameSequence.length) {
               this.frameIndex = 0;
            }

            this.lastFrameTime = now;
         }

         target = g;
         frames = fireImages;
         frame = frameSequence[this.frameIndex];
      } else {
         target = g;
         frames = ballImages;
         if(this.powered) {
            frame = 1;
         } else {
            // Power shot takes precedence over the shield look; the shield frame shows while now
            // has not passed shieldUntil, the same bound update uses for shielded bounces.
            frame = now > this.shieldUntil?0:2;
         }
      }

      target.drawImage(frames[frame], (int)this.position.x, (int)this.position.y, 3);
   }

   /**
    * Halves the velocity only on the first call of a slow period; later calls can only extend the
    * end time, never shorten it or halve again, and update doubles the velocity back once now
    * reaches slowUntil. Example: slowed until 5000, a call at 3000 with duration 1000 changes
    * nothing, while one with duration 4000 moves the end to 7000.
    */
   public final void slowDown(long now, int duration) {
      if(this.slowUntil < now + (long)duration) {
         if(!this.slowed) {
            Vector2 vel = this.velocity;
            vel.x /= 2.0F;
            vel = this.velocity;
            vel.y /= 2.0F;
            this.slowed = true;
         }

         this.slowUntil = now + (long)duration;
      }

   }

   /**
    * Sets a fixed speed for 10 seconds; each call restarts the 10 seconds but rescales only once.
    * The speed is measured as if unslowed, by doubling both components while slowed, so an
    * unslowed ball ends at baseSpeed and a slowed one at half of it, reaching baseSpeed when the
    * slow ends. Example: unslowed velocity (0.3, -0.4) has speed 0.5, so speedScale is baseSpeed /
    * 0.5.
    */
   public final void accelerate(long now) {
      if(!this.boosted) {
         this.speedScale = (float)((double)baseSpeed / Math.sqrt((double)(this.velocity.x * (float)(this.slowed?2:1) * (this.velocity.x * (float)(this.slowed?2:1)) + this.velocity.y * (float)(this.slowed?2:1) * (this.velocity.y * (float)(this.slowed?2:1)))));
         Vector2 vel = this.velocity;
         vel.x *= this.speedScale;
         vel = this.velocity;
         vel.y *= this.speedScale;
         this.boosted = true;
      }

      this.boostUntil = now + 10000L;
   }

   /**
    * Returns the first fixed rectangle the ball's bounding square touches, else the
    * best-overlapping active brick, else null; touching edges count as contact. Bricks are
    * searched only while the ball's top is at or above GameScreen.bottomBound, and only in the
    * grid cells its square spans.
    */
   private Rect findHit(Rect[] rects, long now) {
      float left = this.position.x - (float)radius;
      float right = this.position.x + (float)radius;
      float top = this.position.y - (float)radius;
      float bottom = this.position.y + (float)radius;

      int index;
      Rect rect;
      // the first five rects are checked before the brick grid
      for(index = 0; index < 5; ++index) {
         rect = rects[index];
         if(!(left > rect.right) && !(right < rect.left) && !(top > rect.bottom) && !(bottom < rect.top)) {
            return rects[index];
         }
      }

      if(top <= GameScreen.bottomBound) {
         index = -1;
         float bestOverlapX = -2.14748365E9F;
         float bestOverlapY = -2.14748365E9F;
         // Grid cells start 4 px from the left and 13 px from the top, and the span is clamped to
         // 0..9. Example with a brick width of 12: a ball from x 30 to 38 spans columns 26/12 = 2
         // to 34/12 = 2, so only column 2.
         int column = Math.max(0, (int)((left - 4.0F) / Brick.brickWidth));
         int lastColumn = Math.min(9, (int)((right - 4.0F) / Brick.brickWidth));

         for(; column <= lastColumn; ++column) {
            int row = Math.max(0, (int)((top - 13.0F) / Brick.brickHeight));

            for(int lastRow = Math.min(9, (int)((bottom - 13.0F) / Brick.brickHeight)); row <= lastRow; ++row) {
               // Bricks follow the five fixed rectangles in rows of ten, so column 2 of row 3 is
               // rects[37]; every cell must hold a Brick for the cast to succeed.
               int cell = column + 5 + row * 10;
               rect = rects[cell];
               if(((Brick)rect).isActive(now) && !(left > rect.right) && !(right < rect.left) && !(top > rect.bottom) && !(bottom < rect.top)) {
                  float centerX = rect.left + (rect.right - rect.left) / 2.0F;
                  float centerY = rect.top + (rect.bottom - rect.top) / 2.0F;
                  float distanceX = Math.abs(centerX - this.position.x);
                  float distanceY = Math.abs(centerY - this.position.y);
                  float reachX = (rect.right - rect.left) / 2.0F + (float)radius;
                  float reachY = (rect.bottom - rect.top) / 2.0F + (float)radius;
                  float overlapX = reachX - distanceX;
                  float overlapY = reachY - distanceY;
                  // keep the brick the ball overlaps most
                  if(overlapX > bestOverlapX || overlapY > bestOverlapY) {
                     // Either axis alone is enough, so a later brick with more horizontal but less
                     // vertical overlap still replaces the kept one; the search runs column by
                     // column, then row by row.
                     bestOverlapX = overlapX;
                     bestOverlapY = overlapY;
                     index = cell;
                  }
               }
            }
         }

         if(index == -1) {
            rect = null;
         } else {
            rect = rects[index];
         }

         return rect;
      } else {
         return null;
      }
   }

   /**
    * Gives the direction of (dx, dy) in radians from 0 up to 2π, counterclockwise from the
    * positive x axis with screen up counted as positive, so (1, -1) yields π/4 and (0, 1) yields
    * 3π/2. A zero vector is left unnormalised and yields π/2.
    */
   private float angleOf(float dx, float dy) {
      this.scratch.x = dx;
      this.scratch.y = dy;
      Vector2 dir = this.scratch;
      float length;
      if((length = dir.length()) != 0.0F) {
         dir.x /= length;
         dir.y /= length;
      }

      float x = this.scratch.x;
      float up = -this.scratch.y;
      float y = up;
      // A downward vector is turned half a turn into the upper half-plane, measured there, and π
      // is added back at the end.
      if(up < 0.0F) {
         x = -x;
         y = -up;
      }

      float angle;
      // The branch keeps the arctan argument no larger than 1, where Rect.arctan's series
      // converges: y / sqrt(1 - y²) is the tangent of the angle whose sine is y, and with |y| <
      // |x| it stays under 1; otherwise the angle is taken as π/2 minus the angle whose sine is x.
      if(Math.abs(x) > Math.abs(y)) {
         angle = Rect.arctan((double)y / Math.sqrt((double)(1.0F - y * y)));
         if(x < 0.0F) {
            angle = (float)(3.141592653589793D - (double)angle);
         }
      } else {
         angle = Rect.arctan((double)(-x) / Math.sqrt((double)(1.0F - x * x))) + 1.5707964F;
      }

      if(up < 0.0F) {
         angle = (float)((double)angle + 3.141592653589793D);
      }

      return angle;
   }

   /**
    * Each face bounce records the face in lastSide, places the ball 0.01 px clear of that face so
    * the walk's next findHit does not report the same rectangle, and reverses the matching
    * component of both walk direction and velocity.
    */
   private final void bounceBottom(Rect rect) {
      this.lastSide = 0;
      this.position.y = rect.bottom + (float)radius + 0.01F;
      this.dirY = -this.dirY;
      this.velocity.y = -this.velocity.y;
   }

   private final void bounceTop(Rect rect) {
      this.lastSide = 1;
      this.position.y = rect.top - (float)radius - 0.01F;
      this.dirY = -this.dirY;
      this.velocity.y = -this.velocity.y;
   }

   private final void bounceLeft(Rect rect) {
      this.lastSide = 2;
      this.position.x = rect.left - (float)radius - 0.01F;
      this.dirX = -this.dirX;
      this.velocity.x = -this.velocity.x;
   }

   private final void bounceRight(Rect rect) {
      this.lastSide = 3;
      this.position.x = rect.right + (float)radius + 0.01F;
      this.dirX = -this.dirX;
      this.velocity.x = -this.velocity.x;
   }

   /**
    * Records a corner hit and reverses the walk direction on both axes; update moves the ball
    * diagonally clear before calling it.
    */
   private final void bounceCorner() {
      this.lastSide = 4;
      this.dirX = -this.dirX;
      this.dirY = -this.dirY;
   }

   public final boolean isStuck() {
      return this.stuck;
   }

   /**
    * Attaches the ball at its current offset from the paddle, after which update places it from
    * rects[4] each frame. This ball already counts as stuck, so mission 10 completes when it makes
    * two stuck balls and mission 40 when it makes three.
    */
   public final void stickTo(Rect paddle) {
      this.stuckOffset = (int)(this.position.x - paddle.left);
      this.stuck = true;
      if(MissionScreen.isActiveMission(10) && this.hasStuckBalls(2)) {
         MissionScreen.markCompleted(10);
      }

      if(MissionScreen.isActiveMission(40) && this.hasStuckBalls(3)) {
         MissionScreen.markCompleted(40);
      }

   }

   /**
    * Counts every ball in the level's list, this one included.
    */
   private boolean hasStuckBalls(int required) {
      int count = 0;

      for(int i = 0; i < this.level.balls.size(); ++i) {
         if(((Ball)this.level.balls.elementAt(i)).stuck) {
            ++count;
         }
      }

      if(count >= required) {
         return true;
      } else {
         return false;
      }
   }

   /**
    * Frees a stuck ball only when it lies wholly between x 4 and 124; otherwise nothing changes.
    * Example: with radius 4, a ball centred at x 6 stays held, since 6 - 4 is not above 4.
    */
   public final void release(long now) {
      if(this.position.x - (float)radius > 4.0F && this.position.x + (float)radius < 124.0F) {
         this.stuck = false;
         if(this.launchTime == -2147483648L) {
            this.launchTime = now;
         }
      }

   }

   /**
    * Completes a survival mission from the time since launch; only the first active one of
    * missions 4, 22 and 43 is checked, with limits of 30, 70 and 150 seconds.
    */
   public final void checkAchievements(long now) {
      if(MissionScreen.isActiveMission(4)) {
         if(now - this.launchTime >= 30000L) {
            MissionScreen.markCompleted(4);
         }
      } else if(MissionScreen.isActiveMission(22)) {
         if(now - this.launchTime >= 70000L) {
            MissionScreen.markCompleted(22);
         }
      } else if(MissionScreen.isActiveMission(43) && now - this.launchTime >= 150000L) {
         MissionScreen.markCompleted(43);
      }

   }

   /**
    * Magnet, shield and power shot each last 10 seconds and fire lasts 5; each call restarts the
    * period from now rather than adding to it. Magnet and shield have no flag and are read by
    * comparing times.
    */
   public final void startMagnet(long now) {
      this.magnetUntil = now + 10000L;
   }

   public final void startShield(long now) {
      this.shieldUntil = now + 10000L;
   }

   public final void startPowerShot(long now) {
      this.powered = true;
      this.powerUntil = now + 10000L;
   }

   public final void startFire(long now) {
      this.fiery = true;
      this.fireUntil = now + 5000L;
   }

   /**
    * Expects now to grow between calls; each timed effect is undone in the first update at or
    * after its end. Expiry runs before movement, so this frame already moves at the restored
    * speed.
    */
   public final void update(Rect[] rects, long now, float delta) {
      if(this.powered && now >= this.powerUntil) {
         this.powered = false;
      }

      if(this.slowed && now >= this.slowUntil) {
         Vector2 vel = this.velocity;
         vel.x *= 2.0F;
         vel = this.velocity;
         vel.y *= 2.0F;
         this.slowed = false;
      }

      if(this.boosted && now >= this.boostUntil) {
         Vector2 vel = this.velocity;
         vel.x /= this.speedScale;
         vel = this.velocity;
         vel.y /= this.speedScale;
         this.boosted = false;
      }

      if(this.fiery && now >= this.fireUntil) {
         this.fiery = false;
      }

      // A stuck ball does no collision work; its height is the paddle top plus the paddle's
      // bounceOffset, less the radius.
      if(this.stuck) {
         Rect paddle = rects[4];
         this.position.x = paddle.left + (float)this.stuckOffset;
         this.position.y = paddle.top + ((Paddle)paddle).bounceOffset - (float)radius;
      } else {
         float stepX = this.velocity.x * delta;
         float stepY = this.velocity.y * delta;
         this.position.x += stepX;
         this.position.y += stepY;
         Rect hit;
         // On contact the whole step is undone and replayed in unit moves, so the bounce happens
         // at the first touching position rather than deep inside the rectangle.
         if((hit = this.findHit(rects, now)) != null) {
            Vector2 pos = this.position;
            pos.x -= stepX;
            pos = this.position;
            pos.y -= stepY;
            float steps;
            // The larger step component sets the move count, so the dominant axis advances one
            // pixel per move. Example: a step of (3, -1.5) gives three moves of (1, -0.5); a step
            // of (2.5, 1) gives two full moves and a last one of 0.5.
            if(Math.abs(stepX) > Math.abs(stepY)) {
               steps = Math.abs(stepX);
            } else {
               steps = Math.abs(stepY);
            }

            this.dirX = stepX / steps;
            this.dirY = stepY / steps;

            // move in unit steps to find the exact point of contact
            for(int step = 0; (float)step < steps; ++step) {
               if(steps - (float)step < 1.0F) {
                  float rest = steps - (float)step;
                  this.position.x += this.dirX * rest;
                  this.position.y += this.dirY * rest;
               } else {
                  pos = this.position;
                  pos.x += this.dirX;
                  pos = this.position;
                  pos.y += this.dirY;
               }

               // The walk does not stop at a contact: after a bounce the remaining moves follow
               // the reversed direction, and each further contact is handled the same way, so one
               // update can bounce and report several hits.
               if((hit = this.findHit(rects, now)) != null) {
                  // A fiery ball passes through bricks without bouncing, yet the brick hit is
                  // still reported below.
                  if(!this.fiery || !(hit instanceof Brick)) {
                     boolean shielded = now <= this.shieldUntil;
                     float angle = this.angleOf(this.dirX, this.dirY);
                     // The quarter the walk direction points into fixes which two faces could have
                     // been crossed, for up-right the bottom and left ones. Each overlap measures
                     // how far the ball reaches past one of those faces, and the face with the
                     // smaller overlap is the one just crossed. Equal overlaps count as a corner
                     // and place the ball clear on both axes.
                     if((double)angle <= 1.5707963267948966D) {
                        float overlapX = this.position.x + (float)radius - hit.left;
                        float overlapY = hit.bottom - this.position.y + (float)radius;
                        if(overlapX > overlapY) {
                           this.bounceBottom(hit);
                        } else if(overlapX < overlapY) {
                           this.bounceLeft(hit);
                        } else {
                           this.position.x = hit.left - (float)radius - 0.01F;
                           this.position.y = hit.bottom + (float)radius + 0.01F;
                           this.bounceCorner();
                        }
                     } else if((double)angle <= 3.141592653589793D) {
                        float overlapX = hit.right - this.position.x + (float)radius;
                        float overlapY = hit.bottom - this.position.y + (float)radius;
                        if(overlapX > overlapY) {
                           this.bounceBottom(hit);
                        } else if(overlapX < overlapY) {
                           this.bounceRight(hit);
                        } else {
                           this.position.x = hit.right + (float)radius + 0.01F;
                           this.position.y = hit.bottom + (float)radius + 0.01F;
                           this.bounceCorner();
                        }
                     } else if((double)angle <= 4.71238898038469D) {
                        float overlapX = hit.right - this.position.x + (float)radius;
                        float overlapY = this.position.y + (float)radius - hit.top;
                        if(overlapX > overlapY) {
                           this.bounceTop(hit);
                        } else if(overlapX < overlapY) {
                           this.bounceRight(hit);
                        } else {
                           this.position.x = hit.right + (float)radius + 0.01F;
                           this.position.y = hit.top - (float)radius - 0.01F;
                           this.bounceCorner();
                        }
                     } else {
                        float overlapX = this.position.x + (float)radius - hit.left;
                        float overlapY = this.position.y + (float)radius - hit.top;
                        if(overlapX > overlapY) {
                           this.bounceTop(hit);
                        } else if(overlapX < overlapY) {
                           this.bounceLeft(hit);
                        } else {
                           this.position.x = hit.left - (float)radius - 0.01F;
                           this.position.y = hit.top - (float)radius - 0.01F;
                           this.bounceCorner();
                        }
                     }

                     // While the shield timer runs, every bounce here also gets a random angle
                     // within the ball's new quarter.
                     if(shielded) {
                        this.randomizeAngle();
                     }
                  }

                  if(hit instanceof Brick) {
                     this.level.onBallHitBrick(this, hit, now);
                  } else if(hit == rects[3]) {
                     if(!this.level.shieldActive) {
                        this.lost = true;
                        this.checkAchievements(now);
                     } else {
                        ++MissionScreen.shieldBounces;
                        if(MissionScreen.isActiveMission(17) && MissionScreen.shieldBounces >= 40) {
                           MissionScreen.markCompleted(17);
                        }

                        if(MissionScreen.isActiveMission(38) && MissionScreen.shieldBounces >= 100) {
                           MissionScreen.markCompleted(38);
                        }
                     }
                  } else if(hit == rects[4]) {
                     int elapsed;
                     // Both untouched-time missions keep the longest gap between paddle contacts
                     // in MissionScreen.untouchedTime and complete once a gap passes 8 or 10
                     // seconds.
                     if(MissionScreen.isActiveMission(16) && this.lastPaddleTime != 0L) {
                        if((elapsed = (int)(now - this.lastPaddleTime)) > MissionScreen.untouchedTime) {
                           MissionScreen.untouchedTime = elapsed;
                        }

                        if(elapsed > 8000) {
                           MissionScreen.markCompleted(16);
                        }
                     }

                     if(MissionScreen.isActiveMission(39) && this.lastPaddleTime != 0L) {
                        if((elapsed = (int)(now - this.lastPaddleTime)) > MissionScreen.untouchedTime) {
                           MissionScreen.untouchedTime = elapsed;
                        }

                        if(elapsed > 10000) {
                           MissionScreen.markCompleted(39);
                        }
                     }

                     this.lastPaddleTime = now;
                     // lastSide 1 means the ball just left the paddle's top face; a hit on its
                     // underside only feeds mission 18, and side hits do nothing further.
                     if(this.lastSide == 1) {
                        if(!this.firstBounce && MissionScreen.isActiveMission(29)) {
                           MissionScreen.markCompleted(29);
                        }

                        this.firstBounce = false;
                        // While the magnet runs, the ball sticks instead of being deflected.
                        if(this.magnetUntil > now) {
                           this.stickTo(hit);
                        } else {
                           // The reflected velocity points upward here, so its angle lies between
                           // 0 and π; it is turned toward the side of the paddle that was hit and
                           // clamped to 0.4..2.75 so the ball never leaves nearly flat.
                           float bounceAngle = this.angleOf(this.velocity.x, this.velocity.y);
                           // the farther from the paddle centre, the stronger the deflection
                           float deflection = 0.7853982F * (float)Math.min((int)Math.abs(this.position.x - (hit.left + hit.width / 2.0F)), (int)hit.width / 2) / (hit.width / 2.0F);
                           // Deflection grows with the integer distance from the centre, capped at
                           // half the width, up to π/4. Example: a paddle 24 wide with the ball 6
                           // px left of centre adds π/4 × 6 / 12 ≈ 0.39, turning the ball further
                           // left.
                           if(this.position.x < hit.left + hit.width / 2.0F) {
                              bounceAngle += deflection;
                              if(bounceAngle > 2.75F) {
                                 bounceAngle = 2.75F;
                              }
                           } else {
                              bounceAngle -= deflection;
                              if(bounceAngle < 0.4F) {
                                 bounceAngle = 0.4F;
                              }
                           }

                           // Only the direction changes: the old speed is put back on the new unit
                           // vector, and y is negated because screen y grows downward.
                           float speed = this.velocity.length();
                           this.velocity.x = (float)Math.cos((double)bounceAngle);
                           this.velocity.y = -((float)Math.sin((double)bounceAngle));
                           this.velocity.setLength(speed);
                        }

                        ((Paddle)hit).setBounceStart(now);
                        // Paddle-top bounces are counted across the game; 150, 400 and 800
                        // complete missions 8, 23 and 44, each only while active.
                        ++MissionScreen.paddleBounces;
                        if(MissionScreen.paddleBounces >= 150) {
                           if(MissionScreen.isActiveMission(8)) {
                              MissionScreen.markCompleted(8);
                           }

                           if(MissionScreen.paddleBounces >= 400) {
                              if(MissionScreen.isActiveMission(23)) {
                                 MissionScreen.markCompleted(23);
                              }

                              if(MissionScreen.paddleBounces >= 800 && MissionScreen.isActiveMission(44)) {
                                 MissionScreen.markCompleted(44);
                              }
                           }
                        }
                     } else if(this.lastSide == 0 && MissionScreen.isActiveMission(18)) {
                        MissionScreen.markCompleted(18);
                     }
                  }
               }
            }

         }
      }
   }

   /**
    * Keeps the ball's quarter and speed but picks a random angle within that quarter, at least 0.2
    * rad from horizontal, so the ball never ends up travelling flat.
    */
   public final void randomizeAngle() {
      float angle = this.angleOf(this.velocity.x, this.velocity.y);
      if((double)angle <= 1.5707963267948966D) {
         angle = ArkanoidGame.randomFloat(0.2F, 1.5707964F);
      } else if((double)angle <= 3.141592653589793D) {
         angle = ArkanoidGame.randomFloat(1.5707964F, 2.9415927F);
      } else if((double)angle <= 4.71238898038469D) {
         angle = ArkanoidGame.randomFloat(3.3415928F, 4.712389F);
      } else {
         angle = ArkanoidGame.randomFloat(4.712389F, 6.0831857F);
      }

      float speed = this.velocity.length();
      this.velocity.x = (float)Math.cos((double)angle);
      this.velocity.y = -((float)Math.sin((double)angle));
      this.velocity.setLength(speed);
   }
}

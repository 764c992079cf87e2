/*
 * Shows the player's three active missions and current rank with a row of stars. It also animates
 * a finished mission sliding out of its slot and the next one sliding in. The mission table, the
 * progress counters and ArkanoidGame.activeMissions and missionsDone are static state shared with
 * the rest of the game. The public markers and counters are the entry points for recording
 * progress. Control runs in a loop: startCountdown finds a completed active slot and blinks it
 * (phase 1), draw slides it out (phase 3), then it marks it rewarded, picks and resets the next
 * mission and slides that in (phase 4). It then counts the finish and either blinks the stars for
 * a rank-up (phase 2, then dialog 7) or looks for the next completed slot. Dialog answers and SMS
 * results come back through handleMessage and onSmsSent, which restart that countdown.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import pl.calmetix.arkanoid.ArkanoidGame;

public final class MissionScreen extends Component {

  /**
   * Builds the fixed layout once: fonts tinted to one color, then images for the background,
   * frames, panel and star strip, then the slot, header and star positions that draw reuses every
   * frame. The button width fits the wider of the two button labels plus 6 pixels of padding.
   */
  public MissionScreen (GameScreen2 screen, ArkanoidGame game) {
    super (screen, 128, 160);
    this.game = game;
    BitmapFont baseFont = game.baseFont.withColor (0xa4f2ff);
    BitmapFont outlineFont = game.outlineFont.withColor (0xa4f2ff);
    buttonFont = textFont = outlineFont;
    digitFont = baseFont;
    this.backgroundImage = ArkanoidGame.loadImage ("shopBck");
    ArkanoidGame.loadFrames ("chrome");
    ArkanoidGame.loadPanelImage ("db");
    this.buttonWidth = 6 + buttonFont.getStringWidth ("OK");
    if (6 + buttonFont.getStringWidth ("Zalicz") > this.buttonWidth) {
      this.buttonWidth = 6 + buttonFont.getStringWidth ("Zalicz");
    }
    // Line heights are 110 percent of the font height; for example, a 10-pixel font gives 11.
    int textLineHeight = 110 * this.textFont.fontHeight / 100;
    starImages = ArkanoidGame.loadStrip ("stars", 2);
    starWidth = starImages[0].getWidth ();
    // The header frame holds one text line, the star row and 5 pixels of spacing.
    this.headerHeight = textLineHeight + starImages[0].getHeight () + 2 + 3;
    // updateRank reads starWidth to center the star row, so it must run after the strip is loaded
    // and starWidth is set.
    updateRank ();
    int slotLineHeight = 110 * this.digitFont.fontHeight / 100;
    this.panelWidth = width - 2;
    // Each slot frame fits three lines of digitFont text plus 2 pixels.
    this.slotHeight = slotLineHeight * 3 + 2;
    this.missionSlots = new MessageBox[3];
    // The vertical gap splits the free height left after the button strip, the header and three
    // slots into four equal spaces (above, between and below the slots); integer division can
    // leave a few spare pixels at the bottom.
    int gap = (height - ArkanoidGame.panelHeights[0] - 2 - this.headerHeight - 2 - 3 * this.slotHeight) / 4;
    int slotTop = 1 + gap;
    for (int slot = 0; slot < 3; slot++) {
      // Slots are filled from the ids already in ArkanoidGame.activeMissions, so that array needs
      // at least three entries before this screen is built; an empty slot holding -1 gets the
      // NO_MISSION text.
      this.missionSlots[slot] = new MessageBox (this, this.panelWidth, this.slotHeight, missionText (ArkanoidGame.activeMissions[slot]));
      this.missionSlots[slot].top = slotTop;
      this.missionSlots[slot].left = 0;
      // index picks the frame style passed to drawFrame; draw sets it to 1 only while a completed
      // slot blinks and to 0 otherwise.
      this.missionSlots[slot].index = 0;
      slotTop += (gap + this.slotHeight);
    }
    // The rank header starts one gap plus 2 pixels below the third slot, and the stars sit one
    // text line and 3 pixels below that.
    this.labelY = this.missionSlots[2].top + this.missionSlots[2].height + gap + 1 + 1;
    this.starsY = 1 + this.labelY + textLineHeight + 2;
  }

  /**
   * True when any of the three active slots holds a completed mission; completed missions outside
   * the slots don't count.
   */
  public static boolean hasCompletedMission () {
    return findCompletedActiveSlot () != -1;
  }

  /**
   * Marks completed every entry whose id equals id; an unknown id changes nothing.
   */
  public static final void markCompleted (int id) {
    for (int j = 0; j < missions.length; j++)
      if (id == missions[j].id) {
        missions[j].completed = true;
      }

  }

  /**
   * A rewarded mission is skipped by pickNextMission.
   */
  public static final void markRewarded (int id) {
    for (int j = 0; j < missions.length; j++)
      if (id == missions[j].id) {
        missions[j].rewarded = true;
      }

  }

  /**
   * Drops the shared panel and frame images and this screen's own images and fonts; draw reads
   * these fields, so it must not run after release.
   */
  public final void release () {
    ArkanoidGame.unloadPanel ();
    ArkanoidGame.unloadFrames ();
    this.backgroundImage = null;
    this.starImages = null;
    this.textFont = null;
    this.digitFont = null;
    this.buttonFont = null;
    System.gc ();
  }

  /**
   * Only released keys (type 1) are handled, and only while idle. -6 and -7 open the dialog and leave the
   * screen; any other key returns true.
   */
  public final boolean handleKey (int i, int j) {
    boolean flag = false;
    if (i == 1 && this.phase == 0) {
      if (j == -6) {
        game.showDialog (16, null);
      } else if (j == -7) {
        context.pendingTransition = 1;
        game.switchScreen (102);
      } else {
        flag = true;
      }
    }
    return flag;
  }

  /**
   * The save token is posted as a mission is rewarded; the save runs on the event thread.
   */
  public final boolean handleSignal (Object obj) {
    // The base handler runs first and its result is returned unchanged; both tokens are matched by
    // reference.
    boolean flag = super.handleSignal (obj);
    if (obj == this.saveToken) {
      game.saveStoreQuietly ("ARKANOID");
    } else if (obj == WAKE_TOKEN) {
      if (ArkanoidGame.hintsOn) {
        game.showDialog (13, null);
      } else {
        game.showDialog (16, null);
      }
    }
    return flag;
  }

  public final void handleMessage (Object obj) {
    // Answers are read only while a dialog is open, and dialog types other than the four below are
    // ignored; selection 0 is the first option.
    if (game.dialog != null) {
      int i = game.dialog.getSelection ();
      switch (game.dialog.type) {
        case 13:
        if (i == 0) {
          if (ArkanoidGame.hintsOn) {
            ArkanoidGame.hintsOn = false;
            game.saveStoreQuietly ("ARKANOID");
            startCountdown ();
          }
          game.closeDialog ();
        }
        break;

        case 7:
        if (i == 0) {
          // Dialog 7 is the one draw raises when the rank-up blink ends. Confirming it recomputes
          // the rank from missionsDone, which resets rankProgress and the star layout for the new
          // rank, before looking for the next completed mission.
          updateRank ();
          game.closeDialog ();
          startCountdown ();
        }
        break;

        case 15:
        if (i == 0) {
          // onSmsSent acts on dialogKind values 14 and 15, the same numbers this method passes to
          // startRemoteRequest.
          game.startRemoteRequest (14);
        } else {
          game.closeDialog ();
        }
        break;

        // The countdown restarts whatever the answer, so a mission that is already completed still
        // animates.
        case 16:
        if (i == 0) {
          game.startRemoteRequest (15);
        } else {
          game.closeDialog ();
        }
        startCountdown ();
        break;
      }
    }
  }

  public final void onSmsSent (boolean sent) {
    // The dialog closes first whatever the result.
    game.closeDialog ();
    if (sent) {
      switch (ArkanoidGame.dialogKind) {
        case 15:
        // Marks as many uncompleted missions as are needed to finish the current rank. The scan
        // follows table order and ignores whether a mission is active.
        int left = rankSizes[this.currentRank] - this.rankProgress;
        // Stops early once the count is used up, so missions already completed don't count toward
        // it.
        for (int j = 0; j < missions.length && left > 0; j++) {
          if (missions[j].completed) {
            continue;
          }
          // For example, in a rank of 4 stars with rankProgress 1, three missions are marked;
          // rankProgress itself only grows later, as draw slides each completed active mission
          // out.
          missions[j].completed = true;
          left--;
        }

        // The store is written right away; the slot animation then works through the completed
        // active missions one at a time.
        game.saveStoreQuietly ("ARKANOID");
        startCountdown ();
        break;

        case 14:
        markCompleted (0);
        game.saveStoreQuietly ("ARKANOID");
        startCountdown ();
        break;
      }
    } else {
      switch (ArkanoidGame.dialogKind) {
        case 15:
        // A failed kind 15 changes no mission and only restarts the countdown; a failed kind 14
        // does nothing beyond closing the dialog.
        startCountdown ();
        break;
      }
    }
  }

  /**
   * Returns the id of the first mission, in table order, that is neither rewarded nor
   * currently in a slot, or -1 when none remains.
   */
  private static final int pickNextMission () {
    // Table order fixes the sequence in which new missions appear. A mission that is completed but
    // not yet rewarded can be picked, and startCountdown then finds it at once.
    for (int i = 0; i < missions.length; i++) {
      if (missions[i].rewarded) {
        continue;
      }
      boolean free = true;
      for (int j = 0; j < ArkanoidGame.activeMissions.length; j++) {
        if (ArkanoidGame.activeMissions[j] != missions[i].id) {
          continue;
        }
        free = false;
        break;
      }

      if (free) {
        return missions[i].id;
      }
    }

    return -1;
  }

  /**
   * True when id sits in any slot; resetProgress relies on it to keep a counter running while an
   * earlier mission of the same chain is still active.
   */
  public static final boolean isActiveMission (int id) {
    for (int j = 0; j < ArkanoidGame.activeMissions.length; j++) {
      if (ArkanoidGame.activeMissions[j] == id) {
        return true;
      }
    }

    return false;
  }

  /**
   * Linear search by id that returns null when no entry has that id, so callers must test the
   * result as findCompletedActiveSlot does.
   */
  private static MenuItem findMission (int id) {
    for (int j = 0; j < missions.length; j++) {
      if (id == missions[j].id) {
        return missions[j];
      }
    }

    return null;
  }

  private void updateRank () {
    int total = 0;
    // currentRank is reset first, while rankProgress is only written when a rank matches.
    currentRank = 0;
    for (int j = 0; j < rankSizes.length; j++) {
      total += rankSizes[j];
      // Finds the first rank whose cumulative size is greater than missionsDone. For example, with
      // missionsDone 7 the running sums are 3, 6, 9, so rank 2 is chosen with rankProgress 3-9+7 =
      // 1.
      if (total > ArkanoidGame.missionsDone) {
        currentRank = j;
        this.rankProgress = rankSizes[j] - total + ArkanoidGame.missionsDone;
        break;
      }
    }

    this.rankText = new StringBuffer ("Twoja ranga: ").append (rankNames[currentRank]).toString ();
    // Centers the row of rankSizes[currentRank] stars; for example, with width 128, 10-pixel stars
    // and 3 stars, starsX is (128 - 30) / 2 = 49.
    this.starsX = (width - rankSizes[currentRank] * starWidth) / 2;
  }

  private void startRankUp () {
    // The blink clock restarts so the first toggle comes 400 ms into the rank-up; draw raises
    // dialog 7 once the 2800 ms have run out.
    blinkTime = time;
    phase = 2;
    stateEndTime = time + 2800L;
  }

  private boolean startCountdown () {
    // selectedSlot becomes -1 when nothing is completed, and then the phase is left unchanged.
    selectedSlot = findCompletedActiveSlot ();
    if (selectedSlot != -1) {
      // time is still 0 before the first frame, so the game clock is read directly to keep
      // the 2800 ms countdown from already having expired.
      stateEndTime = (time == 0L ? game.getTime () : time) + 2800L;
      phase = 1;
      return true;
    }
    return false;
  }

  public final boolean draw () {
    // Anchor 20 is TOP (16) plus LEFT (4) in MIDP Graphics, so the background fills from the
    // top-left corner.
    this.graphics.drawImage (backgroundImage, 0, 0, 20);
    if (phase == 1) {
      // blinkOn toggles every 400 ms, giving about seven toggles of the completed slot before the
      // 2800 ms deadline.
      if (this.time - blinkTime > 400L) {
        blinkOn = !blinkOn;
        blinkTime = this.time;
      }
      if (this.time >= stateEndTime) {
        // slide the completed mission out to the right
        MessageBox slot = missionSlots[selectedSlot];
        // The slide-out starts from the slot's current left edge and covers the rest of the screen
        // width in 700 ms. rankProgress counts the mission at this point, so the stars update as
        // it leaves.
        slot.animEndTime = this.time + 700L;
        slot.animStart = slot.left;
        slot.animDistance = slot.owner.width - slot.left;
        slot.animMode = 1;
        phase = 3;
        blinkOn = false;
        rankProgress++;
      }
    } else if (phase == 2) {
      if (this.time - blinkTime > 400L) {
        blinkOn = !blinkOn;
        blinkTime = this.time;
      }
      if (this.time >= stateEndTime) {
        // After the rank-up blink the screen goes idle and dialog 7 gets currentRank + 1, the
        // 1-based number of the rank whose stars are all filled.
        phase = 0;
        blinkOn = false;
        game.refreshDialog (7, new Object[] {new Integer (currentRank + 1)});
      }
    } else {
      // Phases 0, 3 and 4 never blink.
      blinkOn = false;
    }
    for (int i = 0; i < 3; i++) {
      // Slots holding -1 are neither drawn nor animated.
      if (ArkanoidGame.activeMissions[i] != -1) {
        if (i == selectedSlot && phase == 1) {
          if (blinkOn) {
            missionSlots[i].index = 1;
          } else {
            missionSlots[i].index = 0;
          }
        } else {
          missionSlots[i].index = 0;
        }
        MessageBox slot = missionSlots[i];
        long now = this.time;
        Graphics g = this.graphics;
        // easing tables hold 10-bit fixed-point fractions
        switch (slot.animMode) {
          case 1:
          if (now < slot.animEndTime) {
            long remaining = slot.animEndTime - now;
            // The table index comes from the remaining time: 700 ms left reads the last entry and
            // 0 ms the first. With a distance of 100 and an entry of 512 (half of 1024), the
            // offset is 100 - 50 = 50.
            int offset = slot.animDistance - (slot.animDistance * easeOutTable[(int) (remaining * (easeOutTable.length - 1)) / 700] >> 10);
            slot.left = slot.animStart + offset;
            break;
          }
          // Once the end time has passed, left snaps to the exact target, which the checks after
          // drawing rely on to end the slide.
          slot.left = slot.owner.width;
          break;

          case 2:
          if (now < slot.animEndTime) {
            long remaining = slot.animEndTime - now;
            int offset = slot.animDistance - (slot.animDistance * easeInTable[(int) (remaining * (easeInTable.length - 1)) / 700] >> 10);
            slot.left = slot.animStart + offset;
            break;
          }
          // Same snap for the slide-in, whose target is 0.
          slot.left = 0;
          break;
        }
        // The frame and text are drawn relative to the slot's top-left corner, and the translation
        // is undone afterwards so later drawing uses screen coordinates again.
        g.translate (slot.left, slot.top);
        ArkanoidGame.drawFrame (g, slot.index, slot.width, slot.height);
        slot.text.dirty = true;
        slot.text.render (now, g);
        g.translate (-slot.left, -slot.top);
        // When the old mission has fully left, it is marked rewarded so pickNextMission skips it,
        // and the slot takes the next free id. Its chain counter is reset before the label is
        // built, so the label shows the fresh count.
        if (slot.animMode == 1 && slot.left >= slot.owner.width) {
          phase = 4;
          markRewarded (ArkanoidGame.activeMissions[i]);
          ArkanoidGame.activeMissions[i] = pickNextMission ();
          if (ArkanoidGame.activeMissions[i] != -1) {
            resetProgress (ArkanoidGame.activeMissions[i]);
            missionSlots[i].setText (missionText (ArkanoidGame.activeMissions[i]));
            // slide the new mission in from the left
            MessageBox next = missionSlots[i];
            next.animEndTime = this.time + 700L;
            next.animStart = -next.width;
            next.animDistance = next.width;
            next.animMode = 2;
          } else {
            // With no mission left, the slot stays empty and the finish is counted here directly,
            // without a slide-in.
            phase = 0;
            ArkanoidGame.missionsDone++;
            game.post (GameApp.SIGNAL, saveToken);
            if (rankProgress == rankSizes[currentRank]) {
              startRankUp ();
            } else {
              startCountdown ();
            }
          }
        } else if (slot.animMode == 2 && slot.left >= 0) {
          missionSlots[i].animMode = 0;
          phase = 0;
          ArkanoidGame.missionsDone++;
          game.post (GameApp.SIGNAL, saveToken);
          checkRankRewards ();
          // A rank-up starts only when rankProgress exactly equals the rank size.
          if (rankProgress == rankSizes[currentRank]) {
            startRankUp ();
          } else {
            startCountdown ();
          }
        }
      }
    }
    this.graphics.translate (0, labelY);
    // The rank header uses frame style 2 at labelY, the full panel width and headerHeight.
    ArkanoidGame.drawFrame (this.graphics, 2, panelWidth, headerHeight);
    this.graphics.translate (0, -labelY);
    textFont.drawString (this.graphics, rankText, width / 2, labelY + 1 + 1, 2);
    int star = 0;
    int starX = starsX;
    // One star per mission of the current rank. For example, in a rank of 4 with rankProgress 2,
    // stars 0 and 1 use image 1, star 2 alternates with blinkOn and star 3 uses image 0; during
    // phase 2 all stars alternate together.
    while (star < rankSizes[currentRank]) {
      if (phase == 2) {
        this.graphics.drawImage (starImages[blinkOn ? 1 : 0], starX, starsY, 0);
      } else {
        // earned stars are filled, the next one blinks; all are filled at the top rank
        this.graphics.drawImage (starImages[currentRank != rankSizes.length - 1 && rankProgress <= star && (!blinkOn || star != rankProgress) ? 0 : 1], starX, starsY, 0);
      }
      star++;
      starX += starWidth;
    }
    // The buttons are shown only when idle, which matches handleKey ignoring keys during
    // animations.
    if (phase == 0) {
      // Both buttons share buttonWidth and sit on the bottom strip, whose height is
      // panelHeights[0], one pixel in from each side.
      ArkanoidGame.drawPanel (this.graphics, buttonFont, width - buttonWidth - 1, height - ArkanoidGame.panelHeights[0], "OK", buttonWidth);
      ArkanoidGame.drawPanel (this.graphics, buttonFont, 1, height - ArkanoidGame.panelHeights[0], "Zalicz", buttonWidth);
    }
    return true;
  }

  /**
   * Returns the first of the three slots whose active mission is completed, or -1. An empty slot
   * holding -1 has no matching mission and is skipped.
   */
  private static int findCompletedActiveSlot () {
    int slot = -1;
    for (int j = 0; j < 3; j++) {
      MenuItem mission;
      if ((mission = findMission (ArkanoidGame.activeMissions[j])) != null) {
        if (mission.completed) {
          slot = j;
          break;
        }
      }
    }

    return slot;
  }

  // A counter shared by a chain of missions is only reset when no earlier mission of that chain is still active.
  private static void resetProgress (int i) {
    // For example, if 19 enters a slot while 2 is still active, normalBricksDestroyed keeps
    // counting because both read it; if 2 is gone, it restarts from 0. Ids with a counter of their
    // own always reset, and ids not listed change nothing.
    switch (i) {
      case 2: 
      case 19: 
      case 45: 
      if ((i == 19 && isActiveMission (2)) || (i == 45 && (isActiveMission (19) || isActiveMission (2)))) {
        break;
      }
      normalBricksDestroyed = 0;
      break;

      case 7: 
      case 32: 
      case 55: 
      if ((i == 32 && isActiveMission (7)) || (i == 55 && (isActiveMission (32) || isActiveMission (7)))) {
        break;
      }
      reinforcedBricksDestroyed = 0;
      break;

      case 8: 
      case 23: 
      case 44: 
      if ((i == 23 && isActiveMission (8)) || (i == 44 && (isActiveMission (8) || isActiveMission (23)))) {
        break;
      }
      paddleBounces = 0;
      break;

      case 12: 
      case 31: 
      case 48: 
      if ((i == 31 && isActiveMission (12)) || (i == 48 && (isActiveMission (31) || isActiveMission (12)))) {
        break;
      }
      distanceTravelled = 0;
      break;

      case 14: 
      case 37: 
      if (i == 37 && isActiveMission (14)) {
        break;
      }
      strangeBricksDestroyed = 0;
      break;

      case 15: 
      case 56: 
      if (i == 56 && isActiveMission (15)) {
        break;
      }
      shipShotBricks = 0;
      break;

      case 16: 
      case 39: 
      if (i == 39 && isActiveMission (16)) {
        break;
      }
      untouchedTime = 0;
      break;

      case 17: 
      case 38: 
      if (i == 38 && isActiveMission (17)) {
        break;
      }
      shieldBounces = 0;
      break;

      case 21: 
      indestructibleHits = 0;
      break;

      case 24: 
      pulseBallBricks = 0;
      break;

      case 27: 
      regeneratingBricks = 0;
      break;

      case 30: 
      bonusCoins = 0;
      break;

      case 35: 
      case 57: 
      if (i == 57 && isActiveMission (35)) {
        break;
      }
      shooterBricksDestroyed = 0;
      break;

      case 41: 
      powerUpsCollected = 0;
      break;

      case 51: 
      transparentBallBricks = 0;
      break;
    }
  }

  /**
   * Coin and diamond missions are checked against running totals here instead of by counters; each
   * higher tier is tested only inside its lower threshold.
   */
  private static void checkRankRewards () {
    LevelData.completeUpgradeMissions ();
    // Only missions currently in a slot are marked, so a threshold reached earlier is checked
    // again on each later call once the mission becomes active.
    if (ArkanoidGame.coins >= 30000) {
      if (isActiveMission (26)) {
        MissionScreen.markCompleted (26);
      }
      if (ArkanoidGame.coins >= 70000 && isActiveMission (52)) {
        MissionScreen.markCompleted (52);
      }
    }
    if (ArkanoidGame.diamonds >= 25) {
      if (isActiveMission (34)) {
        MissionScreen.markCompleted (34);
      }
      if (ArkanoidGame.diamonds >= 100 && isActiveMission (53)) {
        MissionScreen.markCompleted (53);
      }
    }
  }

  private static String missionText (int i) {
    // -1 marks an empty slot; draw skips such slots, so this text is only ever built, never shown.
    if (i == -1) {
      return "NO_MISSION";
    }
    String s = findMission (i).label;
    // Counted missions get the remaining amount appended, clamped at 0 so an overshoot never shows
    // a negative number; for example, id 8 with paddleBounces 160 shows 0. Ids not listed return
    // the plain label.
    switch (i) {
      case 8: 
      s = new StringBuffer (String.valueOf (s)).append (Math.max (0, 150 - paddleBounces)).toString ();
      break;

      case 23: 
      s = new StringBuffer (String.valueOf (s)).append (Math.max (0, 400 - paddleBounces)).toString ();
      break;

      case 44: 
      s = new StringBuffer (String.valueOf (s)).append (Math.max (0, 800 - paddleBounces)).toString ();
      break;

      case 2: 
      s = new StringBuffer (String.valueOf (s)).append (Math.max (0, 50 - normalBricksDestroyed)).toString ();
      break;

      case 19: 
      s = new StringBuffer (String.valueOf (s)).append (Math.max (0, 300 - normalBricksDestroyed)).toString ();
      break;

      case 45: 
      s = new StringBuffer (String.valueOf (s)).append (Math.max (0, 1000 - normalBricksDestroyed)).toString ();
      break;

      case 7: 
      s = new StringBuffer (String.valueOf (s)).append (Math.max (0, 10 - reinforcedBricksDestroyed)).toString ();
      break;

      case 32: 
      s = new StringBuffer (String.valueOf (s)).append (Math.max (0, 50 - reinforcedBricksDestroyed)).toString ();
      break;

      case 55: 
      s = new StringBuffer (String.valueOf (s)).append (Math.max (0, 100 - reinforcedBricksDestroyed)).toString ();
      break;

      case 12: 
      // The distance is divided by 24 before it is compared with the meter target; for example,
      // distanceTravelled 48000 shows 5000 - 2000 = 3000 m.
      s = new StringBuffer (String.valueOf (s)).append (Math.max (0, 5000 - distanceTravelled / 24)).append (" m.").toString ();
      break;

      case 31: 
      s = new StringBuffer (String.valueOf (s)).append (Math.max (0, 15000 - distanceTravelled / 24)).append (" m.").toString ();
      break;

      case 48: 
      s = new StringBuffer (String.valueOf (s)).append (Math.max (0, 25000 - distanceTravelled / 24)).append (" m.").toString ();
      break;

      case 15: 
      s = new StringBuffer (String.valueOf (s)).append (Math.max (0, 50 - shipShotBricks)).toString ();
      break;

      case 56: 
      s = new StringBuffer (String.valueOf (s)).append (Math.max (0, 250 - shipShotBricks)).toString ();
      break;

      case 14: 
      s = new StringBuffer (String.valueOf (s)).append (Math.max (0, 20 - strangeBricksDestroyed)).toString ();
      break;

      case 37: 
      s = new StringBuffer (String.valueOf (s)).append (Math.max (0, 60 - strangeBricksDestroyed)).toString ();
      break;

      case 27: 
      s = new StringBuffer (String.valueOf (s)).append (Math.max (0, 100 - regeneratingBricks)).toString ();
      break;

      case 17: 
      s = new StringBuffer (String.valueOf (s)).append (Math.max (0, 40 - shieldBounces)).toString ();
      break;

      case 38: 
      s = new StringBuffer (String.valueOf (s)).append (Math.max (0, 100 - shieldBounces)).toString ();
      break;

      case 16: 
      // These two show untouchedTime / 1000 rather than a remaining amount; for example, 8500
      // shows 8.
      s = new StringBuffer (String.valueOf (s)).append (untouchedTime / 1000).append (" sec.").toString ();
      break;

      case 39: 
      s = new StringBuffer (String.valueOf (s)).append (untouchedTime / 1000).append (" sec.").toString ();
      break;

      case 21: 
      s = new StringBuffer (String.valueOf (s)).append (Math.max (0, 80 - indestructibleHits)).toString ();
      break;

      case 30: 
      s = new StringBuffer (String.valueOf (s)).append (Math.max (0, 10000 - bonusCoins)).append (" monet").toString ();
      break;

      case 35: 
      s = new StringBuffer (String.valueOf (s)).append (Math.max (0, 12 - shooterBricksDestroyed)).toString ();
      break;

      case 57: 
      s = new StringBuffer (String.valueOf (s)).append (Math.max (0, 50 - shooterBricksDestroyed)).toString ();
      break;

      case 41: 
      s = new StringBuffer (String.valueOf (s)).append (Math.max (0, 15 - powerUpsCollected)).toString ();
      break;

      case 24: 
      s = new StringBuffer (String.valueOf (s)).append (Math.max (0, 100 - pulseBallBricks)).toString ();
      break;

      case 51: 
      s = new StringBuffer (String.valueOf (s)).append (Math.max (0, 100 - transparentBallBricks)).toString ();
      break;
    }
    return s;
  }

  // 0 idle, 1 completed mission blinking, 2 rank-up blinking, 3 sliding out, 4 sliding in
  private int phase = 0;
  private Image backgroundImage;

  /**
   * Width of the wider button label plus 6, shared by both buttons.
   */
  private int buttonWidth;
  private final int panelWidth;
  private final int slotHeight;
  private final int headerHeight;
  /**
   * Top of the rank header frame; starsY is the y of the star row, and both come from the
   * constructor layout.
   */
  private final int labelY;
  private int starsY;
  private final int starWidth;
  private Image starImages[];
  private BitmapFont buttonFont;
  BitmapFont digitFont;
  private BitmapFont textFont;
  /**
   * One box per active slot, with the index matching ArkanoidGame.activeMissions.
   */
  private final MessageBox missionSlots[];
  private int currentRank;
  private String rankText;
  /**
   * Missions finished within currentRank; it grows when a slide-out starts and is recomputed by
   * updateRank.
   */
  private int rankProgress;
  private int starsX;
  /**
   * Time of the last blink toggle; stateEndTime is the deadline shared by phases 1 and 2.
   */
  private long blinkTime;
  private long stateEndTime;
  private boolean blinkOn = false;
  /**
   * Slot that blinks in phase 1, or -1 when none is completed.
   */
  private int selectedSlot;
  /**
   * Private token posted with GameApp.SIGNAL; handleSignal recognizes it by reference and saves
   * the store.
   */
  private final Object saveToken = new Object ();
  private ArkanoidGame game;
  /**
   * Easing curves indexed from 0 to length - 1 by remaining slide time, with entries as fractions
   * out of 1024; they are not assigned in this class.
   */
  public static int easeInTable[];
  public static int easeOutTable[];

  /**
   * Progress counters for the counted missions, read by missionText and reset by resetProgress;
   * the missions of one chain share a single counter.
   */
  public static int normalBricksDestroyed;
  public static int reinforcedBricksDestroyed;
  public static int paddleBounces;
  public static int distanceTravelled;
  public static int strangeBricksDestroyed;
  public static int shipShotBricks;
  public static int untouchedTime;
  public static int shieldBounces;
  public static int indestructibleHits;
  public static int pulseBallBricks;
  public static int regeneratingBricks;
  public static int bonusCoins;
  public static int shooterBricksDestroyed;
  public static int powerUpsCollected;
  public static int transparentBallBricks;
  /**
   * The lookups match entries by id. The labels of counted missions end in ": " so that the number
   * missionText appends follows directly.
   */
  public static final MenuItem missions[] = {
           new MenuItem ("Zdobądź 500 monet w jednej misji", 1),
            new MenuItem ("Zniszcz 50 zwykłych klocków. Pozostało: ", 2), new MenuItem ("Ulepsz dowolną rzeczy w sklepie", 3), new MenuItem ("Utrzymaj przy życiu jedną piłeczkę przez 30 sekund.", 4), new MenuItem ("Przejdź misję bez żadnych dopalaczy (zielonych)", 5), new MenuItem ("Przejdź misję bez utraty żadnej piłeczki", 6), new MenuItem ("Zniszcz 10 wzmocnionych klocków. Pozostało: ", 7), new MenuItem ("Odbij piłeczkę od rakietki 150 razy. Zostało odbić: ", 8), new MenuItem ("Przejdź misję zbierająć jeden dopalacz przeszkadzający w grę", 9), new MenuItem ("Przetrzymaj co najmniej 2 piłeczki na statku", 10), new MenuItem ("Ulepsz każdy z dopalacz do co najmniej 1 poziomu", 11), new MenuItem ("Pokonaj dystans 5000 metrów statkiem. Zostało: ", 12), new MenuItem ("Zdobądź 4500 monet w jednej misji", 13), new MenuItem ("Zniszcz 20 klocków dziwaków. Do zniszczenia: ", 14), new MenuItem ("Zniszcz 50 klocków przy pomocy strzałów ze statku. Pozostało: ", 15), new MenuItem ("Nie pozwól dotknąć piłeczce statku przez 8 sec. Najlepszy czas: ", 16), new MenuItem ("Odbij piłeczkę 40 razy od osłony pod statkiem. Zostało: ", 17), new MenuItem ("Odbij piłeczkę od spodu statku", 18), new MenuItem ("Zniszcz 300 zwykłych klocków. Pozostało: ", 19), new MenuItem ("Uzyskaj mniej niż 500 monet w misji", 20), new MenuItem ("Uderz 80 razy w niezniszczlny klocek. Zostało: ", 21), new MenuItem ("Utrzymaj przy życiu jedną piłeczkę przez 70 sekund", 22), new MenuItem ("Odbij piłeczkę od rakietki 400 razy. Zostało odbić: ", 23), new MenuItem ("Zniszcz 100 klocków używając pulsacyjnej piłeczki. Zostało: ", 24), new MenuItem ("Ulepsz każdy z dopalacz do co najmniej do 2 poziomu", 25), new MenuItem ("Zgromadź 30000 monet", 26), new MenuItem ("Zniszcz 100 odradzających się klocków. Pozostało do zniszczenia: ", 27), new MenuItem ("Przejdź misję zbierająć trzy dopalacze przeskadzające w grze", 28), new MenuItem ("Nie zniszcz żadnego klocka pomiędzy odbiciami od statku", 29), new MenuItem ("Zbierz 10000 monet przy pomocy dopalacza +1000. Pozostało: ", 30), new MenuItem ("Pokonaj dystans 15000 metrów statkiem. Zostało: ", 31), new MenuItem ("Zniszcz 50 wzmocnionych klocków. Pozostało: ", 32), new MenuItem ("Zdobądź 5500 monet w jednej misji", 33), new MenuItem ("Zgromadź 25 diamentów", 34), new MenuItem ("Zniszcz 12 strzelających klocków. Pozostało: ", 35), new MenuItem ("Zrób ulepszenie dowolnej rzeczy w sklepie do 5 poziomu", 36), new MenuItem ("Zniszcz 60 klocków dziwaków. Do zniszczenia: ", 37), new MenuItem ("Odbij piłeczkę 100 razy od osłony pod statkiem. Zostało: ", 38), new MenuItem ("Nie pozwól dotkąć piłeczce rakietki przez 10 sec. Najlepszy czas: ", 39), new MenuItem ("Przetrzymaj co najmniej 3 piłeczki na statku", 40), new MenuItem ("Zbierz 15 dopalaczy powiększających statek. Zostało do zebrania: ", 41), new MenuItem ("Uzyskaj mniej niż 400 monet w misji", 42), new MenuItem ("Utrzymaj przy życiu jedną piłeczkę przez 150 sekund", 43), new MenuItem ("Odbij piłeczkę od rakietki 800 razy. Zostało odbić: ", 44), new MenuItem ("Zniszcz 1000 zwykłych klocków. Pozostało: ", 45), new MenuItem ("Ulepsz każdy z dopalacz do co najmniej do 4 poziomu", 46), new MenuItem ("Przejdź misję zbierająć dziesięć dopalaczy przeskadzających w grze", 47), new MenuItem ("Pokonaj dystans 25000 metrów statkiem. Zostało: ", 48), new MenuItem ("Przejdź misję w czasie poniżej 60 sekund", 49), new MenuItem ("Zmniejsz statek do minimalnych rozmiarów podczas misji", 50), new MenuItem ("Zniszcz 100 dowolnych klocków przezroczystą piłeczką. Pozostało: ", 51), new MenuItem ("Zgromadź 70000 monet", 52), new MenuItem ("Zgromadź 100 diamentów", 53), new MenuItem ("Zdobądź 8000 monet w jednej misji", 54), new MenuItem ("Zniszcz 100 wzmocnionych klocków. Pozostało: ", 55), new MenuItem ("Zniszcz 250 klocków przy pomocy strzałów ze statku. Pozostało: ", 56), new MenuItem ("Zniszcz 50 strzelających klocków. Pozostało: ", 57), new MenuItem ("Ulepsz dodatkowe życia w sklepie na maksa", 58), new MenuItem ("Przejdź całego Arkanoida", 59)
  };
  public static final int coinTiers[][] = {                                        {
            2000, 1
          }, {
            3000, 1
          }, {
            4000, 1
          }, {
            6000, 2
          }, {
            8000, 2
          }, {
            10000, 2
          }, {
            14000, 3
          }, {
            18000, 3
          }, {
            22000, 3
          }, {
            26000, 3
          }, {
            30000, 4
          }, {
            35000, 5
          }, {
            40000, 6
          }, {
            50000, 10
          }
        };
  /**
   * One name per rank, indexed by currentRank; its 14 entries match the 14 entries of rankSizes.
   */
  public static final String rankNames[] = {"Wachmistrz", "Kadet", "Drugi oficer", "Pierwszy oficer", "Skrzydłowy", "Dowódca eskadry", "Dowódca brygady", "Major", "Pułkownik", "Generał", "Generał brygady", "Admirał", "Feldmarszałek", "Arkanoid Master"};
  /**
   * Stars per rank; updateRank uses their running sums (3, 6, 9, 13, ...) to place missionsDone
   * within a rank.
   */
  private static int rankSizes[] = {3, 3, 3, 4, 4, 4, 4, 5, 5, 5, 6, 6, 7, 7};

}

/*
 * Runs one full-screen canvas as a state machine for a sliding-tile puzzle, a clock with an alarm,
 * an alarm options screen, paged instructions and a language picker. The run loop asks for a
 * repaint every 20 ms, and paint does most of the work. It loads each screen's images when
 * initPending is set, draws the screen, acts on the select and back flags left by handleKey, and
 * switches screenState. Key events only record intent or move tiles, so the next paint carries out
 * transitions and frees images the new screen won't use. Each paint also advances a 20-step tick,
 * and once per cycle it compares the clock with the saved alarm time.
 */
import com.nokia.mid.ui.DeviceControl;
import com.nokia.mid.ui.FullCanvas;

import java.util.Calendar;

import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class PuzzleCanvas extends FullCanvas
  implements Runnable
{
  public Image introBackground;
  public Image menuBackground;
  public Image buttonsImage;
  public Image optionBackground;
  public Image puzzleBackground;
  public Image effectImage;
  public Image alertImage;
  public static BitmapFont fontActive;
  public static BitmapFont fontInactive;
  /**
   * Selects the screen: 0 intro, 1 main menu, 2 self-solving clock puzzle, 3 alarm options, 4
   * instructions and credits, 5 language, 6 ringing alarm, 7 and 10 the full picture, 8
   * player-controlled puzzle, 9 solved.
   */
  public short screenState = 0;
  /**
   * Raised on a change of screen so the first paint of the new screen loads its images and resets
   * its counters once, then cleared there.
   */
  public boolean initPending = true;
  /**
   * Set by handleKey and consumed by paint, which draws the pressed soft button, performs the
   * action on that frame and clears the flag.
   */
  public boolean selectPressed = false;
  public boolean backPressed = false;
  public byte menuIndex = 0;
  public byte pageIndex = 0;
  public short lineCount = 0;
  public byte pageMax = 0;
  public String[] pageItems = null;
  public byte optionIndex = 0;
  /**
   * Paints spent in state 8 since the last key press; reaching 3000 hands the board back to the
   * self-solving screen.
   */
  public short idleTicks = 0;
  public boolean showHint = false;
  public boolean hasLanguage = true;
  public MidletGenerico midlet;
  /**
   * Cycles 0 to 19, one step per paint; tick < 10 is the visible half of every blink, and the wrap
   * to 0 is when the alarm is checked.
   */
  public short tick = 0;
  /**
   * Counts paints while the alarm rings with vibration on; each time it reaches 20 the vibrator is
   * started and the count restarts.
   */
  public short vibrateTick = 0;
  public short phase = 0;
  public boolean blinkOn = true;
  /**
   * In the time row of the options screen, true gives the hour column focus and false the minute
   * column; left and right flip it.
   */
  public boolean hourSelected = true; 
  public boolean editingHour = false;
  public boolean editingMinute = false;
  public ScrollMenu hourList = null;
  public ScrollMenu minuteList = null;
  /**
   * Entry 0, "__", means no hour is set; the options screen looks up the saved text here to choose
   * the starting entry.
   */
  public String[] hours = { "__", "00", "01", "02", "03", "04", "05", "06", "07", "08", "09", "10", "11", "12", "13", "14", "15", "16", "17", "18", "19", "20", "21", "22", "23" };
  /**
   * Minutes picked from this list are multiples of five; "__" again means unset.
   */
  public String[] minutes = { "__", "00", "05", "10", "15", "20", "25", "30", "35", "40", "45", "50", "55" };
  public Calendar calendar; 
  /**
   * Time of the last alarm dismissal; with timeoutArmed it lets alarmSuspended lapse 60 s later.
   */
  public long lastInputTime = 0L; 
  public boolean timeoutArmed = false; 
  /**
   * While true the alarm check is skipped, so a dismissed alarm can't fire again during the minute
   * that still matches.
   */
  public boolean alarmSuspended = false; 

  public PuzzleBoard board;

  /**
   * Frame of the menu highlight animation; 0 means finished, and keyPressed sets it to 1 to
   * replay.
   */
  public short effectFrame = 1;

  public Image arrows;
  public Image frameImage;

  /**
   * Number of 8 px steps the growPanel clip has widened; each panel screen sets it to 0 on entry.
   */
  public short growStep = 0;

  public boolean blink = false;
  /**
   * Arrow to flash on the next tick % 5 == 0 paint in state 8; 5 means none, so the board is drawn
   * instead, and 4 marks a move call that returned false.
   */
  public byte moveDir = 5;
  /**
   * Set by screen 7; run sees it, waits 5 s and then returns to screen 2.
   */
  public boolean pendingReturn = false;

  /**
   * Only stores the midlet; images and fonts are loaded later by paint in state 0.
   */
  public PuzzleCanvas(MidletGenerico paramMidletGenerico)
  {
    this.midlet = paramMidletGenerico;
    repaint();
  }

  /**
   * Reads the saved language, whose result decides whether the first key opens the menu or the
   * language picker, then loads stored settings named by the "almacen" application property.
   */
  private void loadSettings()
  {
    this.hasLanguage = Localization.loadLanguage();
    SaveStore.load(midlet.getAppProperty("almacen"));
  }

  public final void paint(Graphics paramGraphics)
  {
    switch (this.screenState)
    {
    case 0:
      if (this.initPending)
      {
        try
        {
          this.introBackground = Image.createImage("/bg_inicio.png");
          fontActive = new BitmapFont("/fuente_activa.png");
        }
        catch (Exception localException)
        {
        }

        // The full background is drawn only on the first paint; later paints redraw just the
        // bottom strip below, which is enough to blink the prompt.
        paramGraphics.setClip(0, 0, 176, 208);
        paramGraphics.drawImage(this.introBackground, 0, 0, 20);
        this.initPending = false;
        loadSettings();
      }

      paramGraphics.setClip(0, 188, 176, 18);
      paramGraphics.drawImage(this.introBackground, 0, 0, 20);
      if (this.tick < 10)
      {
        // Drawn on the first 10 of every 20 ticks, so the prompt blinks.
        fontActive.drawCentered(paramGraphics, Localization.messages[0][Localization.languageIndex], 190, 176);
      }
      
      break;

    case 1:
      if (this.initPending)
      {
        try
        {
          this.menuBackground = Image.createImage("/bg_menus.png");
          this.buttonsImage = Image.createImage("/botones.png");
          fontInactive = new BitmapFont("/fuente_inactiva.png");
          this.effectImage = Image.createImage("/efecto.png");
        }
        catch (Exception localException)
        {
        }
        this.initPending = false;
      }

      paramGraphics.setClip(0, 0, 176, 208); 
      paramGraphics.drawImage(this.menuBackground, 0, 0, 20); 
      int i;
      BitmapFont font;
      // One label every 15 px from y 63; the highlighted one gets the animated effect 5 px above
      // its label.
      for (i = 0; i < 5; i += 1)
      {
        if (i == this.menuIndex)
        {
          font = fontActive;
          drawEffect(paramGraphics, 63 + i * 15 - 5);
        }
        else
        {
          font = fontInactive;
        }

        font.drawCentered(paramGraphics, Localization.menuLabels[i][Localization.languageIndex], 63 + i * 15, 176);
      }

      if (this.selectPressed)
      {
        drawLeftButtonPressed(paramGraphics);
        switch (this.menuIndex)
        {
        // Entering the puzzle drops all menu images because screen 2 uses none of them; the other
        // entries keep buttonsImage, which the options and instructions screens draw from without
        // loading it.
        case 0:
          drawRightButton(paramGraphics); 
          this.menuBackground = null;
          this.buttonsImage = null;
          this.effectImage = null;
          this.screenState = 2;
          break;
        case 1:
          this.screenState = 3;
          this.effectImage = null;
          break;
        case 2:
          this.screenState = 4;
          this.effectImage = null;
          break;
        case 3:
          this.screenState = 5;
          this.effectImage = null;
          System.gc();
          break;
        case 4:
          exitApp();
        }

        // initPending is raised so the chosen screen loads its resources on the next paint.
        System.gc();
        this.initPending = true;
        this.selectPressed = false;
      }
      else
      {
        drawLeftButton(paramGraphics);
        if (this.backPressed)
        {
          drawRightButtonPressed(paramGraphics);
          this.backPressed = false;
          exitApp();
        }
        else
        {
          drawRightButton(paramGraphics);
        }

      }

      break;

    case 2:
      if (this.initPending)
      {
        try
        {
          this.puzzleBackground = Image.createImage("/rompecabezas.png");
          this.arrows = Image.createImage("/flechas.png");
          this.board = new PuzzleBoard(Constants.BOARD_COLUMNS, Constants.BOARD_ROWS, Image.createImage("/cuadroboton.png"));
        }
        catch (Exception localException)
        {
        }

        this.board.reset();

        this.initPending = false;
        this.blink = false;
      }

      String hour;
      String minute;
      // Acts on ticks 0 and 10 only and alternates: one turn draws the board and grid and sets
      // blink, the next calls solveStep and overlays an arrow from moveHistory at the empty cell.
      if (this.tick % 10 == 0)
      {
        if (this.blink)
        {
          this.blink = false; 

          // When solveStep returns true the screen switches to 7 to show the whole picture; the
          // arrow is still drawn on this paint.
          if (this.board.solveStep())
          {
            this.screenState = 7;
          }

          if (this.board.scrambling)
          {
            // moveCount - 1 > -1 means at least one move is recorded before the last entry is
            // read.
            if (this.board.moveCount - 1 > -1)
            {
              drawMoveArrow(paramGraphics, this.board, this.board.emptyIndex, this.board.moveHistory[(this.board.moveCount - 1)]);
            }

          }
          else if (this.board.moveCount + 1 < 40)
          {
            // While the moves are undone, the arrow comes from the next history entry, mirrored.
            // moveCount + 1 is kept below 40 before moveHistory is indexed.
            drawMoveArrow(paramGraphics, this.board, this.board.emptyIndex, mirrorDirection(this.board.moveHistory[(this.board.moveCount + 1)]));
          } 
        }
        else
        {
          this.board.drawTiles(paramGraphics);
          this.board.drawGrid(paramGraphics, 0xEEEEEE);
          this.blink = true;
        }
      }

      // calendar is assigned at the end of every paint, and this screen is reached only after
      // earlier paints, so it is set here.
      hour = Integer.toString(this.calendar.get(Calendar.HOUR_OF_DAY)); 
      // Minutes are zero-padded to two digits; hours are not, and a one-digit hour is drawn 6 px
      // further right instead.
      minute = Integer.toString(this.calendar.get(Calendar.MINUTE)); 
      if (minute.length() == 1) minute = "0" + minute;

      // The colon blinks with the tick cycle, with a space drawn in its place in the off half.
      if (this.tick < 10)
      {
        fontActive.drawText(paramGraphics, ":", 23, 10);
      }
      else
      {
        fontActive.drawText(paramGraphics, " ", 23, 10);
      }

      if (hour.length() != 1)
      {
        fontActive.drawText(paramGraphics, hour, 5, 10);
      }
      else
      {
        fontActive.drawText(paramGraphics, hour, 11, 10);
      }

      fontActive.drawText(paramGraphics, minute, 28, 10);
      drawNextIcon(paramGraphics);
      drawHelpIcon(paramGraphics);
      break;

    case 3:
      if (this.initPending)
      {
        this.initPending = false;

        try
        {
          this.frameImage = Image.createImage("/cuadro.png"); 
          this.optionBackground = Image.createImage("/fondo.png");
        }
        catch (Exception localException)
        {
        }

        // i and l stay 0, the "__" entry, when the saved text is not found in its list.
        i = 0;
        int l = 0;
        int j;

        for (j = 0; j < this.hours.length; j += 1)
        {
          if (this.hours[j].compareTo(SaveStore.savedTexts[0]) == 0)
          {
            i = j;
            break;
          }

        }

        // The two lists sit side by side at x 72 and 99, the same columns as the grey focus box
        // and the time text drawn below.
        this.hourList = new ScrollMenu(this.hours, (short)i, this.optionBackground, (short)72, (short)57);

        for (j = 0; j < this.minutes.length; j += 1)
        {
          if (this.minutes[j].compareTo(SaveStore.savedTexts[1]) != 0)
            continue;
          l = j;
          break;
        }

        this.minuteList = new ScrollMenu(this.minutes, (short)l, this.optionBackground, (short)99, (short)57);

        this.growStep = 0;
      }

      // Nothing below is drawn or acted on until the panel has finished growing.
      if (growPanel(paramGraphics, 176 / 2 - this.frameImage.getWidth() / 2, 77))
      {
        
        fontActive.drawCentered(paramGraphics, Localization.menuLabels[1][Localization.languageIndex], 40, 176);
        paramGraphics.setClip(42, 60, 94, 37);
        paramGraphics.drawImage(this.buttonsImage, 42, 34, 20);
        
        paramGraphics.setColor(125, 125, 125); 

        // optionIndex picks the focused row: 0 the time, 1 the flag in savedBytes[0] (sound while
        // the alarm rings), 2 the flag in savedBytes[1] (vibration). The focused row uses
        // fontActive and the others fontInactive.
        switch (this.optionIndex)
        {
        case 0:
          
          paramGraphics.fillRect(this.hourSelected ? 72 : 99, 70, 20, 14);
          
          fontActive.drawText(paramGraphics, this.hourList.items[this.hourList.selected], 74, 72);
          fontActive.drawText(paramGraphics, this.minuteList.items[this.minuteList.selected], 101, 72);
          fontActive.drawText(paramGraphics, ":", 94, 72);
          
          fontInactive.drawText(paramGraphics, Localization.messages[2][Localization.languageIndex], 37, 109);
          
          fontInactive.drawText(paramGraphics, Localization.messages[3][Localization.languageIndex], 37, 129);
          break;
        case 1:
          
          fontInactive.drawText(paramGraphics, this.hourList.items[this.hourList.selected], 74, 72);
          fontInactive.drawText(paramGraphics, this.minuteList.items[this.minuteList.selected], 101, 72);
          fontInactive.drawText(paramGraphics, ":", 94, 72);
          
          fontActive.drawText(paramGraphics, Localization.messages[2][Localization.languageIndex], 37, 109);
          
          fontInactive.drawText(paramGraphics, Localization.messages[3][Localization.languageIndex], 37, 129);
          break;
        case 2:
          
          fontInactive.drawText(paramGraphics, this.hourList.items[this.hourList.selected], 74, 72);
          fontInactive.drawText(paramGraphics, this.minuteList.items[this.minuteList.selected], 101, 72);
          fontInactive.drawText(paramGraphics, ":", 94, 72);
          
          fontInactive.drawText(paramGraphics, Localization.messages[2][Localization.languageIndex], 37, 109);
          
          fontActive.drawText(paramGraphics, Localization.messages[3][Localization.languageIndex], 37, 129);
        }

        paramGraphics.setClip(0, 0, 176, 208);
        paramGraphics.setColor(0, 0, 0);
        paramGraphics.drawRect(123, 106, 15, 12);
        paramGraphics.drawRect(123, 126, 15, 12);
        // A check mark cut from buttonsImage is drawn into each box whose byte is 1.
        if (SaveStore.savedBytes[0] == 1)
        {
          paramGraphics.setClip(123, 101, 20, 18);
          paramGraphics.drawImage(this.buttonsImage, 113, 35, 20);
        }
        if (SaveStore.savedBytes[1] == 1)
        {
          paramGraphics.setClip(123, 123, 20, 18);
          paramGraphics.drawImage(this.buttonsImage, 113, 55, 20);
        }
        paramGraphics.setClip(0, 0, 176, 208);

        // Only one list is open at a time; handleKey sends all keys except select to it while its
        // flag is set.
        if (this.editingHour)
        {
          this.hourList.paint(paramGraphics);
        }
        else if (this.editingMinute)
        {
          this.minuteList.paint(paramGraphics);
        }

        if (this.selectPressed)
        {
          drawLeftButtonPressed(paramGraphics);
          switch (this.optionIndex)
          {
          case 0:
            // Select opens the focused list, and a second select closes it and keeps its
            // selection.
            if (this.hourSelected)
            {
              this.editingHour = (!this.editingHour);
            }
            else
            {
              this.editingMinute = (!this.editingMinute);
            }
            
            break;
          case 1:
            
            // Toggles between 0 and 1 in memory; SaveStore.save runs only when leaving with back.
            if (SaveStore.savedBytes[0] == 0)
            {
              SaveStore.savedBytes[0] = 1;
            }
            else
            {
              SaveStore.savedBytes[0] = 0;
            }
            break;
          case 2:
            
            if (SaveStore.savedBytes[1] == 0)
            {
              SaveStore.savedBytes[1] = 1;
            }
            else
            {
              SaveStore.savedBytes[1] = 0;
            }
            
            break;
          default:
          }
          this.selectPressed = false;
        }
        else
        {
          drawLeftButton(paramGraphics);
        }
        // handleKey sets backPressed only while no list is open, so this path never closes the
        // screen mid-edit.
        if (this.backPressed)
        {
          drawRightButtonPressed(paramGraphics);
          this.screenState = 1;
          this.initPending = true;
          SaveStore.savedTexts[0] = this.hourList.items[this.hourList.selected];
          SaveStore.savedTexts[1] = this.minuteList.items[this.minuteList.selected];
          // If either half is unset both become "__", so the alarm check, which skips only on an
          // unset hour, never parses "__" as a minute.
          if ((SaveStore.savedTexts[0].compareTo("__") == 0) || (SaveStore.savedTexts[1].compareTo("__") == 0))
          {
            SaveStore.savedTexts[0] = "__";
            SaveStore.savedTexts[1] = "__";
          }
          SaveStore.save();
          this.optionBackground = null;
          this.hourList = null;
          this.minuteList = null;
          this.frameImage = null;
          System.gc();
          this.backPressed = false;
        }
        else
        {
          drawRightButton(paramGraphics);
        }

      }

      break;

    case 4:
      if (this.initPending)
      {
        this.initPending = false;

        try
        {
          this.frameImage = Image.createImage("/cuadro.png");
        }
        catch (Exception localException)
        {
        }
        
        this.pageItems = fontActive.wrapText(Localization.instructions[Localization.languageIndex], (short)(176 - 61), (short)0, (short)3);
        this.lineCount = (short)this.pageItems.length;
        this.pageMax = (byte)((this.pageItems.length - 1) / 9 + 1);
        this.pageIndex = 0;
        this.growStep = 0;
      }

      if (growPanel(paramGraphics, 176 / 2 - this.frameImage.getWidth() / 2, 92))
      {
        fontActive.drawCentered(paramGraphics, Localization.menuLabels[2][Localization.languageIndex], 40, 176);

        i = -1;
        if (this.pageIndex == this.pageMax)
        {
          // Languages 1 and 3 have eight credit lines at an even 12 px spacing; the rest have
          // seven with wider gaps.
          switch (Localization.languageIndex)
          {
          case 1:
          case 3:
            fontActive.drawCentered(paramGraphics, Localization.creditLabels[Localization.languageIndex][0], 59, 176);
            fontActive.drawCentered(paramGraphics, Localization.creditLabels[Localization.languageIndex][1], 71, 176);
            fontActive.drawCentered(paramGraphics, Localization.creditLabels[Localization.languageIndex][2], 83, 176);
            fontActive.drawCentered(paramGraphics, Localization.creditLabels[Localization.languageIndex][3], 95, 176);
            fontActive.drawCentered(paramGraphics, Localization.creditLabels[Localization.languageIndex][4], 107, 176);
            fontActive.drawCentered(paramGraphics, Localization.creditLabels[Localization.languageIndex][5], 119, 176);
            fontActive.drawCentered(paramGraphics, Localization.creditLabels[Localization.languageIndex][6], 131, 176);
            fontActive.drawCentered(paramGraphics, Localization.creditLabels[Localization.languageIndex][7], 143, 176);
            break;
          default:
            fontActive.drawCentered(paramGraphics, Localization.creditLabels[Localization.languageIndex][0], 59, 176);
            fontActive.drawCentered(paramGraphics, Localization.creditLabels[Localization.languageIndex][1], 71, 176);
            fontActive.drawCentered(paramGraphics, Localization.creditLabels[Localization.languageIndex][2], 83, 176);
            fontActive.drawCentered(paramGraphics, Localization.creditLabels[Localization.languageIndex][3], 102, 176);
            fontActive.drawCentered(paramGraphics, Localization.creditLabels[Localization.languageIndex][4], 112, 176);
            fontActive.drawCentered(paramGraphics, Localization.creditLabels[Localization.languageIndex][5], 124, 176);
            fontActive.drawCentered(paramGraphics, Localization.creditLabels[Localization.languageIndex][6], 141, 176);
          }
          
        }
        else
        {
          // i holds the last index drawn, starting at -1, so the loop stops after the final line:
          // on page 2 of 20 lines it draws 18 and 19, then 19 < 19 fails.
          for (int j = 0; (i < this.lineCount - 1) && (j < 9); j += 1)
          {
            i = this.pageIndex * 9 + j;
            fontActive.drawText(paramGraphics, this.pageItems[i], 32, 59 + fontActive.cellHeight * j);
          }
        }
        
        // The icon at 29,149 appears whenever a later page exists and the one at 128,156 whenever
        // an earlier page does; pageMax from the formula above is at least 1.
        if (this.pageMax != 0)
        {
          if (this.pageIndex == 0)
          {
            paramGraphics.setClip(29, 149, 20, 18);
            paramGraphics.drawImage(this.buttonsImage, 22, 61, 20);
          }
          else
          {
            if (this.pageIndex != this.pageMax)
            {
              paramGraphics.setClip(29, 149, 20, 18);
              paramGraphics.drawImage(this.buttonsImage, 22, 61, 20);
            }

            paramGraphics.setClip(128, 156, 20, 18);
            paramGraphics.drawImage(this.buttonsImage, 119, 46, 20);
          }
          
        }

        paramGraphics.setClip(0, 0, 176, 208);

        // Select and back both return to the menu and free the wrapped lines and the frame.
        if (this.selectPressed)
        {
          drawLeftButtonPressed(paramGraphics);
          this.screenState = 1;
          this.initPending = true;
          this.pageItems = null;
          this.frameImage = null;
          System.gc();
          this.selectPressed = false;
        }
        else
        {
          drawLeftButton(paramGraphics);
        }
        if (this.backPressed)
        {
          drawRightButtonPressed(paramGraphics);
          this.screenState = 1;
          this.initPending = true;
          this.pageItems = null;
          this.frameImage = null;
          System.gc();
          this.backPressed = false;
        }
        else
        {
          drawRightButton(paramGraphics);
        }

      }

      break;

    case 5:
      if (this.initPending)
      {
        this.initPending = false;
        
        try
        {
          this.frameImage = Image.createImage("/cuadro.png");
          // Loaded again here because screen 5 can be reached straight from the intro, before the
          // menu has loaded these.
          this.buttonsImage = Image.createImage("/botones.png");
          fontInactive = new BitmapFont("/fuente_inactiva.png");
        }
        catch (Exception localException)
        {
        }
        
        this.growStep = 0;
      }
      
      if (growPanel(paramGraphics, 176 / 2 - this.frameImage.getWidth() / 2, 107))
      {
        fontActive.drawCentered(paramGraphics, Localization.menuLabels[3][Localization.languageIndex], 40, 176);
        
        // Names are spaced 18 px apart from y 63, and the current languageIndex is drawn in the
        // active font; up and down change that index directly, so the choice takes effect at once.
        for (i = 0; i < Localization.languageNames.length; i += 1)
        {
          font = i == Localization.languageIndex ? fontActive : fontInactive;
          font.drawCentered(paramGraphics, Localization.languageNames[i], 63 + i * 18, 176);
        }

        if (this.selectPressed)
        {
          drawLeftButtonPressed(paramGraphics);
          this.screenState = 1;
          this.initPending = true;
          // Both select and back keep the language currently highlighted and save it.
          Localization.saveLanguage();
          this.frameImage = null;
          this.selectPressed = false;
        }
        else
        {
          drawLeftButton(paramGraphics);
        }
        
        if (this.backPressed)
        {
          drawRightButtonPressed(paramGraphics);
          this.screenState = 1;
          this.initPending = true;
          Localization.saveLanguage();
          this.frameImage = null;
          this.backPressed = false;
        }
        else
        {
          drawRightButton(paramGraphics);
        }

      }

      break;

    case 6:
      if (this.initPending)
      {
        // Frees menu and option images and the inactive font to make room for the alert image and
        // a fresh board; returning to the menu reloads them through initPending.
        this.buttonsImage = null;
        this.introBackground = null;
        this.menuBackground = null;
        this.optionBackground = null;
        fontInactive = null;
        this.effectImage = null;
        System.gc();
        
        try
        {
          this.alertImage = Image.createImage("/alert.png");
        }
        catch (Exception localException)
        {
        }
        
        try
        {
          this.board = new PuzzleBoard(Constants.BOARD_COLUMNS, Constants.BOARD_ROWS, Image.createImage("/cuadroboton.png"));
        }
        catch (Exception localException)
        {
        }
        this.board.reset();
        this.initPending = false;
      }
      
      // The board is redrawn every paint, and on ticks 0, 5, 10 and 15 the alert image is drawn
      // over it and the tiles are shuffled.
      this.board.drawTiles(paramGraphics);
      this.board.drawGrid(paramGraphics, 0xEEEEEE);
      
      if (this.tick % 5 == 0)
      {
        paramGraphics.setClip(0, 0, 176, 208);
        drawImageCentered(paramGraphics, this.alertImage);
        this.board.shuffle();
      }
      
      if (SaveStore.savedBytes[1] == 1)
      {
        if (this.vibrateTick == 20)
        {
          this.vibrateTick = 0;
          try
          {
            // Vibrates at level 50 for 1000 ms, once per 20 paints while vibration is enabled.
            DeviceControl.startVibra(50, 1000L);
          }
          catch (Exception localException)
          {
          }
        }
        this.vibrateTick += 1;
      }
      
      // The sound plays once per 20-tick cycle, on tick 4, when sound is enabled.
      if ((SaveStore.savedBytes[0] == 1) && (this.tick == 4))
      {
        try
        {
          AlertType.ERROR.playSound(this.midlet.display);
        }
        catch (Exception localException)
        {
        }
      }
      
      break;

    case 7:
      paramGraphics.setClip(0, 0, 176, 208);
      paramGraphics.drawImage(this.puzzleBackground, 0, 0, 20);
      // run picks this up, pauses 5 s and returns to screen 2 without raising initPending, so the
      // board keeps its state.
      this.pendingReturn = true;
      break;

    case 8:
      if (this.initPending)
      {
        // Entering play shows the hint, shuffles the board, resets the idle count and clears any
        // pending arrow.
        this.showHint = true;
        this.board.shuffle();
        this.initPending = false;
        this.idleTicks = 0;
        this.moveDir = 5;
      }
      
      // On ticks 0, 5, 10 and 15 either the board is drawn or the pending arrow is flashed once,
      // and the next such paint redraws the board.
      if (this.tick % 5 == 0)
      {
        if (this.moveDir == 5)
        {
          this.board.drawTiles(paramGraphics);
          this.board.drawGrid(paramGraphics, 0xEEEEEE);
        }
        else
        {
          drawMoveArrow(paramGraphics, this.board, this.board.emptyIndex, this.moveDir);
          this.moveDir = 5;
        }
      }
      
      if (this.showHint)
      {
        fontActive.drawCenteredOn(paramGraphics, Localization.messages[4][Localization.languageIndex], 176 / 2, 208 - 69);
      }
      
      this.idleTicks += 1;
      
      // After 3000 paints without a key, play ends and screen 2 starts again with a new board
      // because initPending is raised.
      if (this.idleTicks == 3000)
      {
        this.screenState = 2;
        this.initPending = true;
      }

      
      drawSoundIcon(paramGraphics);
      drawNextIcon(paramGraphics);
      break;

    case 9:
      paramGraphics.setClip(0, 0, 176, 208);
      paramGraphics.drawImage(this.puzzleBackground, 0, 0, 20);
      
      // messages[1] blinks, and so does messages[5] when savedBytes[2] is 1.
      if (this.tick < 10)
      {
        fontActive.drawCenteredOn(paramGraphics, Localization.messages[1][Localization.languageIndex], 176 / 2, 104);
        if (SaveStore.savedBytes[2] == 1)
        {
          fontActive.drawCenteredOn(paramGraphics, Localization.messages[5][Localization.languageIndex], 176 / 2, 119);
        }
      }
      break;

    case 10:
      paramGraphics.setClip(0, 0, 176, 208);
      paramGraphics.drawImage(this.puzzleBackground, 0, 0, 20);
    }

    // Refreshed on every paint, so screen 2 and the alarm check read a time at most one paint old.
    this.calendar = Calendar.getInstance();
    
    if (this.phase == 2)
    {
      this.blinkOn = (!this.blinkOn);
    }
    
    this.tick += 1;
    if (this.tick >= 20)
    {
      this.tick = 0;

      // Once 60 s have passed since an alarm was dismissed the suspension is lifted; clearing
      // timeoutArmed makes this happen once per dismissal.
      if (System.currentTimeMillis() - this.lastInputTime >= 60000L)
      {
        if (this.timeoutArmed)
        {
          this.alarmSuspended = false;
          this.timeoutArmed = false; 
        }
      }
      
      // The alarm fires when the saved hour and minute equal the current time, except on the
      // options screen, while it is already ringing or while it is suspended. With "07" and "30"
      // saved, it fires on the first tick wrap during 07:30.
      if ((this.screenState != 3) && (this.screenState != 6) && (!this.alarmSuspended) && (!SaveStore.savedTexts[0].equals("__")) && (this.calendar.get(Calendar.HOUR_OF_DAY) == Integer.parseInt(SaveStore.savedTexts[0])) && (this.calendar.get(Calendar.MINUTE) == Integer.parseInt(SaveStore.savedTexts[1])))
      {
        this.screenState = 6; 
        this.initPending = true; 
        this.optionBackground = null; 
        this.menuBackground = null; 
        this.buttonsImage = null;
      }
    }
  }

  /**
   * effectImage is a vertical strip of 17 px frames; the clip shows one frame and the y offset
   * picks which. effectFrame steps from 1 to 5 every 6 ticks, then stays at 0 until keyPressed sets
   * it back to 1, so the animation plays once per key press. While select is pressed, frame 6 is
   * drawn instead (offset 102 = 6*17).
   */
  private void drawEffect(Graphics paramGraphics, int y)
  {
    paramGraphics.setClip(176 / 2 - this.effectImage.getWidth() / 2, 
      y, 
      this.effectImage.getWidth(), 
      17);if (this.selectPressed) {
      drawImageAtY(paramGraphics, this.effectImage, y - 102);
    }
    else {
      drawImageAtY(paramGraphics, this.effectImage, y - 17 * this.effectFrame);
    }
    
    if (this.tick % 6 == 0)
    {
      if (this.effectFrame != 0)
        this.effectFrame += 1;
    }
    if (this.effectFrame == 6)
      this.effectFrame = 0;
  }

  /**
   * Reveals frameImage by widening the clip 8 px on every side per call, and returns true only
   * once the clip spans the whole 176x208 screen. From the 17 px starting height, the height
   * passes 208 at growStep 12 (17 + 12*16 = 209). Callers reset growStep on entry and neither
   * draw their content nor act on the select and back flags until this returns true.
   */
  private boolean growPanel(Graphics paramGraphics, int x, int y)
  {

    paramGraphics.setClip(x - this.growStep * 8, y - this.growStep * 8, 
      this.frameImage.getWidth() + this.growStep * 8 * 2, 
      17 + this.growStep * 8 * 2);

    // The frame image is always centred on the screen, so a caller's x and y only choose where the
    // growing clip starts.
    drawImageCentered(paramGraphics, this.frameImage);

    if ((paramGraphics.getClipWidth() >= 176) && (paramGraphics.getClipHeight() >= 208))
    {
      return true;
    }

    this.growStep += 1;
    return false;
  }

  /**
   * Centres the image horizontally on the 176 px width; anchor 20 is TOP | LEFT.
   */
  private static void drawImageAtY(Graphics paramGraphics, Image paramImage, int y)
  {
    paramGraphics.drawImage(paramImage, 176 / 2 - paramImage.getWidth() / 2, y, 20);
  }

  /**
   * Centres the image on the 176x208 screen, again with a TOP | LEFT anchor.
   */
  private static void drawImageCentered(Graphics paramGraphics, Image paramImage)
  {
    paramGraphics.drawImage(paramImage, 176 / 2 - paramImage.getWidth() / 2, 208 / 2 - paramImage.getHeight() / 2, 20);
  }

  /**
   * Soft buttons are cut from buttonsImage: the clip is the 45x32 bottom-left corner, and the x
   * offset picks the normal (-38) or pressed (-83) variant.
   */
  private void drawLeftButton(Graphics paramGraphics)
  {
    paramGraphics.setClip(0, 208 - 32, 45, 32);
    paramGraphics.drawImage(this.buttonsImage, -38, 110, 20);
  }

  private void drawLeftButtonPressed(Graphics paramGraphics)
  {
    paramGraphics.setClip(0, 208 - 32, 45, 32);
    paramGraphics.drawImage(this.buttonsImage, -83, 110, 20);
  }

  /**
   * Same scheme for the bottom-right corner, with offset 91 for normal and 46 for pressed.
   */
  private void drawRightButton(Graphics paramGraphics)
  {
    paramGraphics.setClip(176 - 43, 208 - 32, 43, 32);
    paramGraphics.drawImage(this.buttonsImage, 91, 78, 20);
  }

  private void drawRightButtonPressed(Graphics paramGraphics)
  {
    paramGraphics.setClip(132, 208 - 32, 43, 32);
    paramGraphics.drawImage(this.buttonsImage, 46, 78, 20);
  }

  /**
   * Requests a repaint about every 20 ms; exceptions are swallowed so the loop keeps running.
   */
  public final void run()
  {
    while (true)
      try
      {
        repaint();
        Thread.sleep(20L);
        
        if (this.pendingReturn)
        {
          // This thread requests no repaints during the wait, so screen 7 shows the picture for 5
          // s.
          Thread.sleep(5000L);
          this.screenState = 2;
          this.pendingReturn = false;
        }
      }
      catch (Exception localException)
      {
      }
  }

  public final void keyPressed(int keyCode)
  {
    if (this.screenState == 8)
      this.idleTicks = 0;
    // -6 and -7 are the Nokia FullCanvas soft keys. They return before effectFrame is reset, so
    // only game-action keys restart the menu animation. Internal codes: 0 is the first soft key or
    // FIRE, 1 the second soft key, 2 LEFT, 3 RIGHT, 4 UP and 5 DOWN.
    switch (keyCode)
    {
    case -6:
      handleKey((byte)0);
      return;
    case -7:
      handleKey((byte)1);
      return;
    default:
      switch (getGameAction(keyCode))
      {
      case UP:
        handleKey((byte)4);
        break;
      case DOWN:
        handleKey((byte)5);
        break;
      case FIRE:
        handleKey((byte)0);
        break;
      case LEFT:
        handleKey((byte)2);
        break;
      case RIGHT:
        handleKey((byte)3);
        break;
      }
    }

    this.effectFrame = 1;
  }

  /**
   * Releasing a key on the picture, screen 10, resumes play; initPending is not raised, so the
   * board is not reshuffled.
   */
  public final void keyReleased(int keyCode)
  {
    if (this.screenState == 10)
      this.screenState = 8;
  }

  /**
   * Takes the internal key code from keyPressed and updates state for the current screen;
   * menu-style screens only set selectPressed or backPressed and leave the transition to paint.
   */
  private void handleKey(byte keyCode)
  {
    switch (this.screenState)
    {
    case 0:
      this.introBackground = null;
      // Without a saved language the first key opens the language picker instead of the menu.
      this.screenState = (short)(this.hasLanguage ? 1 : 5);
      System.gc();
      this.initPending = true;
      break;
    case 1:
      if (keyCode == 0)
        this.selectPressed = true;
      else if (keyCode == 1)
        this.backPressed = true;
      else if (keyCode == 4)
        this.menuIndex = (byte)(this.menuIndex - 1); 
      else if (keyCode == 5) {
        this.menuIndex = (byte)(this.menuIndex + 1);
      }

      // Wraps the cursor: Java's % keeps the sign, so 0 - 1 gives -1, which the next line turns
      // into 4, and 4 + 1 gives 5 % 5 = 0.
      this.menuIndex = (byte)(this.menuIndex % 5); 
      if (this.menuIndex < 0)
        this.menuIndex = 4;
      break;
    case 2:
      // Select starts play on the current board; back returns to the menu and frees the puzzle
      // images.
      if (keyCode == 0)
      {
        this.screenState = 8;
        this.initPending = true;
      }
      else if (keyCode == 1)
      {
        this.screenState = 1;
        this.initPending = true;
        this.board = null;
        this.puzzleBackground = null;
        this.arrows = null;System.gc();
      }
      
      break;

    case 3:
      // While a list is open, select still toggles it closed through paint, and every other key
      // goes to that list.
      if (keyCode == 0)
      {
        this.selectPressed = true;
      }
      else if ((keyCode == 1) && (!this.editingHour) && (!this.editingMinute))
      {
        this.backPressed = true;
      }
      else if (((keyCode == 2) || (keyCode == 3)) && (!this.editingHour) && (!this.editingMinute))
      {
        // Left and right switch between hour and minute only when the time row is focused.
        if (this.optionIndex == 0)
        {
          this.hourSelected = (!this.hourSelected);
        }
        
      }
      else if ((keyCode == 4) && (!this.editingHour) && (!this.editingMinute))
      {
        // Up and down cycle optionIndex through 0, 1 and 2.
        this.optionIndex = (byte)(this.optionIndex - 1);
        if (this.optionIndex < 0) {
          this.optionIndex = 2;
        }
        
      }
      else if ((keyCode == 5) && (!this.editingHour) && (!this.editingMinute))
      {
        this.optionIndex = (byte)(this.optionIndex + 1);
        this.optionIndex = (byte)(this.optionIndex % 3);
      } else {
        if (this.editingHour)
        {
          this.hourList.handleKey(keyCode);
        }
        else if (this.editingMinute)
        {
          this.minuteList.handleKey(keyCode);
        }
        
      }
      
      break;

    case 4:
      if (keyCode == 0)
      {
        this.selectPressed = true;
      }
      else if (keyCode == 1)
      {
        this.backPressed = true;
      }
      else if (this.pageMax > 0)
      {
        // Paging stays within 0 to pageMax, the last being the credits page.
        switch (keyCode)
        {
        case 4:
          if (this.pageIndex != 0)
            this.pageIndex = (byte)(this.pageIndex - 1);
          break;
        case 5:
          if (this.pageIndex != this.pageMax)
            this.pageIndex = (byte)(this.pageIndex + 1);
          break;
        }
      }
      
      break;

    case 5:
      if (keyCode == 0)
        this.selectPressed = true;
      else if (keyCode == 1)
        this.backPressed = true;
      else if (keyCode == 4)
        Localization.languageIndex = (byte)(Localization.languageIndex - 1);
      else if (keyCode == 5) {
        Localization.languageIndex = (byte)(Localization.languageIndex + 1);
      }

      // Same wrap as the main menu, over the number of language names.
      Localization.languageIndex = (byte)(Localization.languageIndex % Localization.languageNames.length);
      if (Localization.languageIndex < 0) {
        Localization.languageIndex = (byte)(Localization.languageNames.length - 1);
      }

      break;
    // Any key dismisses the ringing alarm: the board and images are freed, the time is recorded
    // and the alarm is suspended until 60 s have passed.
    case 6:
      this.screenState = 1;
      this.board = null;
      this.puzzleBackground = null;
      this.alertImage = null;System.gc();
      
      markInput(); 
      this.alarmSuspended = true; 
      this.initPending = true;
      
      break;
      
    // Any key hides the hint. Select shows the full picture while the key is held, and back leaves
    // for the menu.
    case 8:
      this.showHint = false;
      
      if (keyCode == 0)
      {
        this.screenState = 10;
      }
      if (keyCode == 1)
      {
        this.screenState = 1;
        this.initPending = true;
        this.board = null;
        this.puzzleBackground = null;
        this.arrows = null;System.gc();
        
        return;
      }
      // isSolved is checked before each move, so the solved screen appears on the arrow key after
      // the solving move. Each arrow key calls the opposite move (up calls moveDown) and records
      // its arrow direction, or 4 when the move returns false.
      if (keyCode == 4)
      {
        if (this.board.isSolved(this.midlet.display, true))
        {
          this.screenState = 9;
          return;
        }
        if (this.board.moveDown(this.midlet.display, true))
          this.moveDir = 0;
        else {
          this.moveDir = 4;
        }
      }
      else if (keyCode == 5)
      {
        if (this.board.isSolved(this.midlet.display, true))
        {
          this.screenState = 9;
          return;
        }
        if (this.board.moveUp(this.midlet.display, true))
          this.moveDir = 1;
        else {
          this.moveDir = 4;
        }
      }
      else if (keyCode == 2)
      {
        if (this.board.isSolved(this.midlet.display, true))
        {
          this.screenState = 9;
          return;
        }
        if (this.board.moveRight(this.midlet.display, true))
          this.moveDir = 3;
        else {
          this.moveDir = 4;
        }
      } else {
        // Select also reaches this point after setting screen 10, and it leaves without moving.
        if (keyCode != 3)
          break;
        if (this.board.isSolved(this.midlet.display, true))
        {
          this.screenState = 9;
          return;
        }
        if (this.board.moveLeft(this.midlet.display, true))
          this.moveDir = 2;
        else {
          this.moveDir = 4;
        }
      }
      break;
    // Any key on the solved screen frees the board and returns to the menu.
    case 9:
      this.board = null;
      this.puzzleBackground = null;
      System.gc();
      
      this.screenState = 1;
      this.initPending = true;
    case 10:
    case 7:
    }
  }

  /**
   * Called only when an alarm is dismissed; the 60 s timer in paint counts from this moment.
   */
  private void markInput()
  {
    this.lastInputTime = System.currentTimeMillis();
    this.timeoutArmed = true;
  }

  private void exitApp()
  {
    this.midlet.notifyDestroyed();
  }

  /**
   * The icons are cut from the active font's image; help and sound share the bottom-left 17x17
   * slot, and next uses the bottom-right.
   */
  private static void drawHelpIcon(Graphics paramGraphics)
  {
    paramGraphics.setClip(3, 208 - 20, 17, 17);
    paramGraphics.drawImage(fontActive.fontImage, -151, 126, 20);
  }

  private static void drawNextIcon(Graphics paramGraphics)
  {
    paramGraphics.setClip(176 - 17, 208 - 20, 17, 17);
    paramGraphics.drawImage(fontActive.fontImage, 4, 106, 20);
  }

  private static void drawSoundIcon(Graphics paramGraphics)
  {
    paramGraphics.setClip(3, 208 - 20, 17, 17);
    paramGraphics.drawImage(fontActive.fontImage, -107, 106, 20);
  }

  /**
   * cellIndex counts cells row by row: with cols 4, index 6 is column 2, row 1. The clip is a
   * 24x24 square centred on that cell. arrows is a horizontal strip of 24 px frames shifted left
   * by 24 per step of direction, so direction picks the frame.
   */
  private void drawMoveArrow(Graphics paramGraphics, PuzzleBoard paramPuzzleBoard, short cellIndex, short direction)
  {
    short col = (short)(cellIndex % paramPuzzleBoard.cols);
    short row = (short)(cellIndex / paramPuzzleBoard.cols);

    paramGraphics.setClip(col * paramPuzzleBoard.cellWidth + (paramPuzzleBoard.cellWidth >> 1) - 12, 
      row * paramPuzzleBoard.cellHeight + (paramPuzzleBoard.cellHeight >> 1) - 12, 
      24, 
      24);

    paramGraphics.drawImage(this.arrows, 
      col * paramPuzzleBoard.cellWidth - 24 * direction + (paramPuzzleBoard.cellWidth >> 1) - 12, 
      row * paramPuzzleBoard.cellHeight + (paramPuzzleBoard.cellHeight >> 1) - 12, 
      20);
  }
  
  /**
   * Swaps 0 with 1 and 2 with 3, the same pairs state 8 records for up and down and for left and
   * right keys; any other value gives 0.
   */
  private static short mirrorDirection(short direction)
  {
    switch (direction)
    {
    case 0:
      return 1;
    case 1:
      return 0;
    case 2:
      return 3;
    case 3:
      return 2;
    }
    return 0;
  }
}

/*
 * Shows a list of three name choices built from the first geocoded place: the cleaned place name,
 * a timestamp followed by that name, and the timestamp alone. Selecting an entry makes the name
 * unique against existing .trk files in the tracks directory and passes it to onNameChosen. Any
 * command then restores the screen that was current when showNameDialog ran.
 */
package app.track4;

import app.core.AppLog;
import app.core.BackgroundStyle;
import app.io.FileJob;
import app.service2.Place;
import app.core2.IconLoader;
import app.track3.TrackUtils;
import app.ui3.AppController;
import app.ui.ExpandableList;
import app.ui.ListItemData;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

import shared.onyx.lang.StringTable;
import shared.onyx.lang.StringTableFix;

import fendelor.apps.common.AppContext;

abstract class TrackNameDialog extends ExpandableList implements CommandListener {
   private Displayable previousScreen;

   /**
    * places must contain at least one entry, and only places[0] is used.
    */
   public TrackNameDialog(Place[] places) {
      super(StringTable.chooseTrackName, 1);
      this.setCommandListener(this);
      this.addOption(sanitizeName(places[0].getName()), StringTable.currentAddressOfPosition);
      this.addOption(TrackUtils.timestampName() + " " + sanitizeName(places[0].getName()), StringTable.dateAndAddress);
      this.addOption(TrackUtils.timestampName(), StringTable.dateOnly);
   }

   protected abstract void onNameChosen(String name);

   private void addOption(String label_, String detail_) {
      this.addItemWrapper(new ListItemData(label_, IconLoader.loadIcon(IconLoader.theme.boxSmall, BackgroundStyle.PRESET_WHITE_GRADIENT, "track.svg"), detail_));
   }

   // Appends "(n)" to the name until no track file of that name exists.
   private static String uniqueTrackName(String base_) {
      String tracksDir_ = AppContext.getApplication().getDirectory("tracks");
      String fileName_ = base_;

      // Tries base, then base(1), base(2) and so on. Once 9999 names have been checked, base(9999)
      // is returned without being checked.
      for(int i = 0; i < 9999 && FileJob.isExisting(FileJob.joinPath(tracksDir_, fileName_ + ".trk")); ++i, fileName_ = base_ + "(" + i + ")") {
      }

      return fileName_;
   }

   /**
    * Runs the filter twice because removing characters can leave separators next to each other.
    * For example, "a 1, b" becomes "a , b" after the first pass and "a, b" after the second.
    */
   private static String sanitizeName(String s) {
      s = stripInvalidChars(s);
      s = stripInvalidChars(s);
      return s;
   }

   // Drops digits, '-', '/', unsupported characters and repeated separators.
   private static String stripInvalidChars(String s) {
      StringBuffer buf_ = new StringBuffer();
      int len_ = s.length();
      // Both start as 'Z', so the first character can never count as a repeated comma.
      char nextChar_ = 'Z';
      char lastChar_ = 'Z';

      for(int i = 0; i < len_; ++i) {
         char ch_ = s.charAt(i);
         // Accepts characters that isGermanLetter recognises, and codes 20 to 126 other than
         // digits, '-' and '/'.
         if (('0' > ch_ || ch_ > '9') && ch_ != '-' && ch_ != '/'
               && (StringTableFix.isGermanLetter(ch_) || ch_ < 127 && ch_ >= 20)) {
            // At the last character, nextChar_ is not updated and keeps its earlier value.
            if (i + 1 < len_) {
               nextChar_ = s.charAt(i + 1);
            }

            // Drops a space before a comma or before another space, and a comma after a comma.
            // lastChar_ only tracks kept characters, so dropped ones do not affect this test.
            if ((ch_ != ' ' || nextChar_ != ',') && (ch_ != ' ' || nextChar_ != ' ') && (ch_ != ',' || lastChar_ != ',')) {
               buf_.append(ch_);
               lastChar_ = ch_;
            }
         }
      }

      return buf_.toString();
   }

   public void showNameDialog() {
      this.previousScreen = AppController.getPlatform().getCurrent();
      AppController.getPlatform().setCurrent(this);
   }

   @Override
   public void commandAction(Command command, Displayable displayable) {
      // Only the select command picks a name, and errors are logged. Every command, select
      // included, then restores the previous screen.
      if (command == List.SELECT_COMMAND) {
         try {
            this.onNameChosen(uniqueTrackName(this.getString(this.getSelectedIndex())));
         } catch (Exception e) {
            AppLog.logError(StringTable.err0175AutoTrackName, e);
         }
      }

      this.restoreScreen();
   }

   public void restoreScreen() {
      AppController.getPlatform().setCurrent(this.previousScreen);
   }
}

/*
 * Lets the user pick a day, a month and a half-hour time between 06:00 and 18:00, shows the chosen
 * time in a label and reports it as a UTC date and time through onDateChanged. The callbacks of
 * both ValuePickers and the SeekBar listener all lead to updateTime. updateTime reads the current
 * value of all three controls, so the order of the user's edits does not matter. The year is never
 * picked; it comes from the calendar captured when the panel is built. Subclasses override
 * onDateChanged to receive each result.
 */
package app.widget;

import android.graphics.Color;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import app.ui.Mode;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import javax.microedition.midlet.MIDlet;

import shared.onyx.lang.StringTable;

public class DateTimePicker extends app.ui2.ContentPanel implements SeekBar.OnSeekBarChangeListener {

  SeekBar seekBar;
  ValuePicker dayPicker;

  ValuePicker monthPicker;
  TextView timeLabel;

  /**
   * Index 0 to 11 matches Calendar.MONTH, so the month picker's value can go straight into
   * Calendar.set.
   */
  private static final String[] MONTHS = new String[]{
      "Jan", "Feb", "M\u00e4r", "Apr", "Mai", "Jun", "Jul", "Aug", "Sep", "Okt",
      "Nov", "Dez"};
  Calendar calendar = Calendar.getInstance();

  public DateTimePicker() {
    super(StringTable.shadowTime, true, false);
    ScrollView scrollView = new ScrollView(MIDlet.getContext());
    LinearLayout layout = new LinearLayout(getContext());
    layout.setOrientation(LinearLayout.VERTICAL);
    layout.setLayoutParams(new LinearLayout.LayoutParams(-1, -1));
    TableRow row2 = new TableRow(MIDlet.getContext());
    TableRow row3 = new TableRow(MIDlet.getContext());
    seekBar = new SeekBar(MIDlet.getContext());
    // Each step is half an hour, so 24 steps span the twelve hours from 06:00 to 18:00.
    seekBar.setMax(24);
    dayPicker = new ValuePicker(1, 31) {
      @Override
      public void onValueChanged(int value) {
        updateTime(seekBar.getProgress());
      }
    };
    // setValue only updates the shown text and does not fire onValueChanged. That matters here
    // because timeLabel is still null and updateTime would throw on it.
    dayPicker.setValue(calendar.get(Calendar.DAY_OF_MONTH));
    monthPicker = new ValuePicker(MONTHS) {
      @Override
      public void onValueChanged(int value) {
        updateTime(seekBar.getProgress());
      }
    };
    monthPicker.setValue(calendar.get(Calendar.MONTH));
    TextView dayView = new TextView(MIDlet.getContext());
    dayView.setGravity(Gravity.CENTER);
    dayView.setTextColor(Color.BLACK);
    TextView monthView = new TextView(MIDlet.getContext());
    monthView.setGravity(Gravity.CENTER);
    monthView.setTextColor(Color.BLACK);
    dayView.setText(StringTable.day);
    monthView.setText(StringTable.month);
    row2.addView(dayView);
    row2.addView(monthView);
    row2.setGravity(Gravity.CENTER);
    row3.addView(dayPicker);
    row3.addView(monthPicker);
    row3.setGravity(Gravity.CENTER);
    TableLayout dateRow = new TableLayout(MIDlet.getContext());
    dateRow.addView(row2);
    dateRow.addView(row3);
    layout.addView(dateRow);
    timeLabel = new TextView(MIDlet.getContext());
    timeLabel.setGravity(Gravity.CENTER);
    timeLabel.setPadding(0, 16, 0, 0);
    timeLabel.setTextColor(Color.BLACK);
    layout.addView(timeLabel);
    int progress;
    // The current time as fractional hours, clamped to 6 below and 18 above so it lands on the
    // bar; for example, 14:45 gives 14.75.
    float currentValue = (float)(60 * calendar.get(Calendar.HOUR_OF_DAY) + calendar.get(Calendar.MINUTE)) / 60;
    float outDoorStart = 6;
    if (currentValue < outDoorStart) {
      currentValue = outDoorStart;
    } else if (currentValue > 18) {
      currentValue = 18;
    }
    // Converts hours to half-hour steps from 06:00, truncating: 14.75 gives (int)(2 * 8.75) = 17,
    // which updateTime shows as 14:30.
    progress = (int) (2 * (currentValue - outDoorStart));
    seekBar.setProgress(progress);
    seekBar.setSecondaryProgress(progress);
    // The listener is attached after setProgress, so that call triggers no callback; the explicit
    // onProgressChanged call below does the first update.
    seekBar.setOnSeekBarChangeListener(this);
    seekBar.setPadding(4, 0, 4, 0);
    layout.addView(seekBar);
    onProgressChanged(seekBar, seekBar.getProgress(), false);
    setBackgroundColor(Color.WHITE);
    layout.setGravity(Gravity.CENTER);
    updateTime(seekBar.getProgress());
    scrollView.addView(layout);
    setContentView(scrollView);
  }

  private void updateTime(int progress) {
    TimeZone tz = TimeZone.getDefault();
    int tzOffset = tz.getOffset(new Date().getTime());
    int offHours = tzOffset / 3600000;
    // Adding 12 turns the step count into half hours since midnight: progress 17 gives 29, so hour
    // 14 and minute 30. Progress 0 gives 06:00 and progress 24 gives 18:00.
    int currentTime = progress + 12;
    int hour = currentTime / 2;
    int minute = (currentTime % 2) * 30;
    int year = calendar.get(Calendar.YEAR);
    timeLabel.setText(String.format(StringTable.shadowTime + ": %02d:%02d", hour, minute));
    // Subtracts the full zone offset, minutes included. Day, month and year follow when the hour
    // leaves the 0 to 23 range.
    Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
    utc.clear();
    utc.set(year, monthPicker.getValue(), dayPicker.getValue(), hour, minute);
    utc.add(Calendar.MILLISECOND, -tzOffset);
    // The month is passed as 1 to 12. The year starts from the calendar created with the picker.
    onDateChanged(utc.get(Calendar.YEAR), utc.get(Calendar.MONTH) + 1,
        utc.get(Calendar.DAY_OF_MONTH), utc.get(Calendar.HOUR_OF_DAY), utc.get(Calendar.MINUTE));
  }

  public void onDateChanged(int year, int month, int day, int hour, int minute) {
  }

  @Override
  public void setMode(Mode mode) {

  }

  public int getDay() {
    return dayPicker.getValue();
  }

  public int getHour() {
    return -1;
  }

  @Override
  public String getIconName() {
    return null;
  }

  public int getMinute() {
    return -1;
  }

  public int getMonth() {
    // The month picker holds 0 to 11; adding one gives the 1 to 12 form that onDateChanged also
    // receives.
    return monthPicker.getValue() + 1;
  }

  @Override
  public String getWidgetId() {
    return getClass().getName();
  }

  public int getYear() {
    return calendar.get(Calendar.YEAR);
  }

  @Override
  public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
    updateTime(this.seekBar.getProgress());
  }

  @Override
  public void onStartTrackingTouch(SeekBar seekBar) {

  }

  @Override
  public void onStopTrackingTouch(SeekBar seekBar) {

  }
}

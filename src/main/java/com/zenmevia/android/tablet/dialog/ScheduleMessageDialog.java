/*
 * Lets the user pick a date and time for sending a message and reports the chosen instant to a
 * callback supplied by the caller. The public show method must run first. It stores the context
 * and callbacks, builds the locale date and time formats, and seeds the shared scheduledDate
 * Calendar, and onCreateDialog and the click handlers all read these. Tapping the date or time row
 * opens a platform picker, whose result is written back into scheduledDate and shown again. The
 * toolbar confirm item then either hands back the epoch milliseconds or, without an active
 * subscription, reveals a premium banner instead.
 */
package com.zenmevia.android.tablet.dialog;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.widget.Toolbar;

import com.afollestad.materialdialogs.MaterialDialog;

import com.zenmevia.android.lib.tablet.R;
import com.zenmevia.android.tablet.theming.ThemedDialog;
import com.zenmevia.android.tablet.util.SubscriptionUtil;
import com.zenmevia.android.theme.util.ThemeUtil;

import java.text.DateFormat;
import java.util.Calendar;

public class ScheduleMessageDialog extends ThemedDialog implements View.OnClickListener, TimePickerDialog.OnTimeSetListener, DatePickerDialog.OnDateSetListener, Toolbar.OnMenuItemClickListener {
    
    private DateFormat dateFormat;
    private DateFormat timeFormat;
    private Context context;
    private SchedulingCallbacks callbacks;
    /**
     * The one mutable selection, shared by both pickers and both text renderers. Each picker
     * changes only its own fields, so picking a date keeps the chosen hour and minute, and picking
     * a time keeps the chosen day.
     */
    private Calendar scheduledDate;
    
    // views
    private Toolbar toolbar;
    private View dateContainer;
    private View timeContainer;
    private TextView dateText;
    private TextView timeText;
    private View premiumBanner;
    
    /**
     * Confirmation depends on the subscription. Without one, the banner is shown, the premium
     * callback fires and the dialog stays open, so the user can still close it or retry. With one,
     * the selection goes back as epoch milliseconds and the dialog closes.
     */
    private void handleScheduleDateOk() {
        if (!SubscriptionUtil.getInstance().isSubscriptionActive()) {
            premiumBanner.setVisibility(View.VISIBLE);
            callbacks.onScheduledPremiumClick();
            return;
        }
        
        callbacks.onScheduledDateSet(scheduledDate.getTimeInMillis());
        dismiss();
    }
    
    /**
     * A null argument leaves the Calendar at the current moment, so a new schedule starts at now;
     * otherwise it resumes from the given instant.
     */
    private void init(Long timeInMillis) {
        scheduledDate = Calendar.getInstance();
        if (timeInMillis != null) {
            scheduledDate.setTimeInMillis(timeInMillis);
        }
    }
    
    /**
     * Compares era, year and day-of-year rather than full timestamps, so any two times on the same
     * calendar day match. Dec 31 and Jan 1 differ in YEAR, so they never match even though their
     * day numbers are adjacent.
     */
    private boolean isSameDay(final Calendar cal1, final Calendar cal2) {
        if (cal1 == null || cal2 == null) {
            throw new IllegalArgumentException("The dates must not be null");
        }
        return (cal1.get(Calendar.ERA) == cal2.get(Calendar.ERA) && cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR)
                                                                 && cal1.get(Calendar.DAY_OF_YEAR) == cal2.get(Calendar.DAY_OF_YEAR));
    }
    
    /**
     * Prefers a relative label. If today is the 10th, a selection on the 10th shows the today
     * string, the 11th shows the tomorrow string, and any other day uses the locale date format.
     * Adding to DAY_OF_YEAR carries across month and year ends, so tomorrow from Dec 31 is Jan 1.
     */
    private void updateDateText() {
        Calendar nextDay = Calendar.getInstance();
        nextDay.add(Calendar.DAY_OF_YEAR, 1);
        
        if (isSameDay(Calendar.getInstance(), scheduledDate)) {
            dateText.setText(R.string.message_date_format_today);
        } else if (isSameDay(nextDay, scheduledDate)) {
            dateText.setText(R.string.message_date_format_tomorrow);
        } else {
            dateText.setText(dateFormat.format(scheduledDate.getTime()));
        }
    }
    
    private void updateTimeText() {
        timeText.setText(timeFormat.format(scheduledDate.getTime()));
    }
    
    @Override
    public void dismiss() {
        super.dismiss();
        // The stored context is cleared on close, so show must be called again, supplying a new
        // one, before the dialog is reused.
        context = null;
    }
    
    @Override
    public void onClick(View v) {
        // Both pickers open on the current selection rather than today, and report back to this
        // object through onDateSet and onTimeSet.
        if (v.equals(dateContainer)) {
            int year = scheduledDate.get(Calendar.YEAR);
            int month = scheduledDate.get(Calendar.MONTH);
            int day = scheduledDate.get(Calendar.DAY_OF_MONTH);
            // From API 23 on, the picker gets an explicit light Material dialog theme; older
            // versions use the context's default picker theme.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                DatePickerDialog dialog = new DatePickerDialog(context, android.R.style.Theme_Material_Light_Dialog, this, year, month, day);
                dialog.show();
            } else {
                DatePickerDialog dialog = new DatePickerDialog(context, this, year, month, day);
                dialog.show();
            }
        } else if (v.equals(timeContainer)) {
            Calendar calendar = Calendar.getInstance();
            calendar.roll(Calendar.MINUTE, 15);
            // The 24-hour flag passed below follows the device's clock setting, not the locale
            // time format used for timeText.
            int hour = scheduledDate.get(Calendar.HOUR_OF_DAY);
            int minute = scheduledDate.get(Calendar.MINUTE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                TimePickerDialog dialog =
                        new TimePickerDialog(context, android.R.style.Theme_Material_Light_Dialog, this, hour, minute, android.text.format.DateFormat.is24HourFormat(context));
                dialog.show();
            } else {
                TimePickerDialog dialog = new TimePickerDialog(context, this, hour, minute, android.text.format.DateFormat.is24HourFormat(context));
                dialog.show();
            }
        }
    }
    
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Relies on the context stored by show. The view is inflated without a parent because
        // MaterialDialog hosts it as its custom view.
        LayoutInflater li = LayoutInflater.from(context);
        View view = li.inflate(R.layout.scheduling_dialog, null, false);
        
        // setup toolbar
        toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.scheduling_dialog_title);
        toolbar.setTitleTextColor(context.getResources().getColor(R.color.actionbar_title_color));
        toolbar.setBackgroundColor(context.getResources().getColor(R.color.actionbar_background_color));
        toolbar.setNavigationIcon(ThemeUtil.getTintDrawable(context, context.getResources().getDrawable(R.drawable.ab_content_remove),
                R.color.actionbar_title_color, true));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // The listener is attached before the menu that holds the scheduleOk confirm item is
        // inflated.
        toolbar.setOnMenuItemClickListener(this);
        toolbar.inflateMenu(R.menu.scheduling_dialog);
        
        dateContainer = view.findViewById(R.id.dateContainer);
        dateContainer.setOnClickListener(this);
        timeContainer = view.findViewById(R.id.timeContainer);
        timeContainer.setOnClickListener(this);
        dateText = (TextView) view.findViewById(R.id.dateText);
        timeText = (TextView) view.findViewById(R.id.timeText);
        // The texts are filled at once from the value seeded by init, before either picker has
        // been used.
        updateDateText();
        updateTimeText();
        
        // The banner is only looked up here; handleScheduleDateOk is what makes it visible.
        premiumBanner = view.findViewById(R.id.premiumBanner);
        
        MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity());
        builder.customView(view, false);
        return builder.build();
    }
    
    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {
        // The picker's month is zero-based, like Calendar.MONTH, so it is stored unchanged (March
        // arrives as 2).
        scheduledDate.set(Calendar.YEAR, year);
        scheduledDate.set(Calendar.MONTH, month);
        scheduledDate.set(Calendar.DAY_OF_MONTH, day);
        updateDateText();
    }
    
    @Override
    public boolean onMenuItemClick(MenuItem item) {
        if (item.getItemId() == R.id.scheduleOk) {
            handleScheduleDateOk();
        }
        
        // Returns false even after confirming; the result reports whether the click was handled
        // and has no effect on the confirmation.
        return false;
    }
    
    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        // Seconds and milliseconds are not touched, so the returned time keeps whatever init set
        // for them.
        scheduledDate.set(Calendar.HOUR_OF_DAY, hourOfDay);
        scheduledDate.set(Calendar.MINUTE, minute);
        updateTimeText();
    }
    
    /**
     * The order matters. Context, callbacks, formats and scheduledDate must all be set before the
     * dialog is shown, because view setup and the pickers read them.
     */
    public void show(Activity context, Long timeInMillis, SchedulingCallbacks callbacks) {
        this.context = context;
        this.callbacks = callbacks;
        this.dateFormat = android.text.format.DateFormat.getDateFormat(context);
        this.timeFormat = android.text.format.DateFormat.getTimeFormat(context);
        init(timeInMillis);
        show(context);
    }
    
    /**
     * Implemented by the caller. onScheduledDateSet receives epoch milliseconds;
     * onScheduledPremiumClick fires each time confirm is pressed without an active subscription.
     */
    public interface SchedulingCallbacks {
        public void onScheduledDateSet(long time);
        
        public void onScheduledPremiumClick();
    }
}

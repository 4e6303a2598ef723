// Stand-in for Android-PickerView's TimePickerView (3.x Builder API), written for this project from the app's calls.
package com.bigkoo.pickerview;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;

import java.util.Calendar;
import java.util.Date;

/**
 * Date/time picker dialog. setType chooses which of year, month, day, hour, minute, second get a
 * column; the pick is kept within setRangDate's bounds and handed to the listener on submit.
 */
public class TimePickerView extends PickerDialog {

    public interface OnTimeSelectListener {
        void onTimeSelect(Date date, View v);
    }

    private static final int[] FIELDS = {Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH,
            Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND};

    private final OnTimeSelectListener listener;
    private final Calendar current;
    private final Calendar start;
    private final Calendar end;
    private final NumberPicker[] pickers = new NumberPicker[6];

    TimePickerView(Builder b) {
        super(b.context, b.title, b.submitText, b.cancelText, b.submitColor, b.cancelColor, 0);
        listener = b.listener;
        start = b.start;
        end = b.end;
        current = (Calendar) (b.date != null ? b.date : Calendar.getInstance()).clone();
        current.set(Calendar.MILLISECOND, 0);
        clampToRange();
        NumberPicker.OnValueChangeListener change = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                readColumns();
                refreshColumns();
            }
        };
        for (int i = 0; i < 6; i++) {
            if (b.type[i]) {
                pickers[i] = addColumn(b.textSize, b.labels[i]);
                pickers[i].setFormatter(i == 0 ? null : new NumberPicker.Formatter() {
                    @Override
                    public String format(int value) {
                        return value < 10 ? "0" + value : String.valueOf(value);
                    }
                });
                pickers[i].setOnValueChangedListener(change);
            }
        }
        refreshColumns();
    }

    private void readColumns() {
        if (pickers[0] != null) current.set(Calendar.YEAR, pickers[0].getValue());
        if (pickers[1] != null) {
            // Keep the day valid for the new month before switching.
            current.set(Calendar.DAY_OF_MONTH, 1);
            current.set(Calendar.MONTH, pickers[1].getValue() - 1);
        }
        if (pickers[2] != null) {
            current.set(Calendar.DAY_OF_MONTH, Math.min(pickers[2].getValue(), current.getActualMaximum(Calendar.DAY_OF_MONTH)));
        } else if (pickers[1] != null) {
            current.set(Calendar.DAY_OF_MONTH, 1);
        }
        for (int i = 3; i < 6; i++) if (pickers[i] != null) current.set(FIELDS[i], pickers[i].getValue());
        clampToRange();
    }

    private void clampToRange() {
        if (start != null && current.before(start)) current.setTimeInMillis(start.getTimeInMillis());
        if (end != null && current.after(end)) current.setTimeInMillis(end.getTimeInMillis());
    }

    private void refreshColumns() {
        int minYear = start != null ? start.get(Calendar.YEAR) : 1900;
        int maxYear = end != null ? end.get(Calendar.YEAR) : 2100;
        int[] min = {minYear, 1, 1, 0, 0, 0};
        int[] max = {maxYear, 12, current.getActualMaximum(Calendar.DAY_OF_MONTH), 23, 59, 59};
        for (int i = 0; i < 6; i++) {
            NumberPicker p = pickers[i];
            if (p == null) continue;
            int value = current.get(FIELDS[i]) + (i == 1 ? 1 : 0);
            p.setMinValue(min[i]);
            p.setMaxValue(Math.max(min[i], max[i]));
            p.setValue(Math.max(min[i], Math.min(value, max[i])));
            p.setWrapSelectorWheel(false);
        }
    }

    @Override
    protected void onSubmit(View v) {
        readColumns();
        if (listener != null) listener.onTimeSelect(current.getTime(), v);
    }

    public static class Builder {
        private final Context context;
        private final OnTimeSelectListener listener;
        private String title;
        private String submitText;
        private String cancelText;
        private Integer submitColor;
        private Integer cancelColor;
        private int textSize;
        private boolean[] type = {true, true, true, true, true, true};
        private String[] labels = {"年", "月", "日", "时", "分", "秒"};
        private Calendar date;
        private Calendar start;
        private Calendar end;

        public Builder(Context context, OnTimeSelectListener listener) {
            this.context = context;
            this.listener = listener;
        }

        public Builder setTitleText(String title) {
            this.title = title;
            return this;
        }

        public Builder setSubmitText(String text) {
            this.submitText = text;
            return this;
        }

        public Builder setCancelText(String text) {
            this.cancelText = text;
            return this;
        }

        public Builder setSubmitColor(int color) {
            this.submitColor = color;
            return this;
        }

        public Builder setCancelColor(int color) {
            this.cancelColor = color;
            return this;
        }

        /** Six flags: year, month, day, hour, minute, second. */
        public Builder setType(boolean[] type) {
            if (type != null && type.length == 6) this.type = type.clone();
            return this;
        }

        /** Unit labels after the six columns. */
        public Builder setLabel(String year, String month, String day, String hours, String mins, String seconds) {
            labels = new String[]{year, month, day, hours, mins, seconds};
            return this;
        }

        /** Cosmetic; labels always sit beside their column here. */
        public Builder isCenterLabel(boolean centerLabel) {
            return this;
        }

        /** Text size of the columns, in sp. */
        public Builder setContentSize(int sp) {
            this.textSize = sp;
            return this;
        }

        public Builder setDate(Calendar date) {
            this.date = date;
            return this;
        }

        public Builder setRangDate(Calendar startDate, Calendar endDate) {
            this.start = startDate;
            this.end = endDate;
            return this;
        }

        /** The picker is always a dialog here; the decor view is not used. */
        public Builder setDecorView(ViewGroup decorView) {
            return this;
        }

        public TimePickerView build() {
            return new TimePickerView(this);
        }
    }
}

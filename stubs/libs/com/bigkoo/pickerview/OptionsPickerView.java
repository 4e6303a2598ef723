// Stand-in for Android-PickerView's OptionsPickerView (3.x Builder API), written for this project from the app's calls.
package com.bigkoo.pickerview;

import android.content.Context;
import android.view.View;
import android.widget.NumberPicker;

import java.util.List;

/**
 * Option picker dialog with one to three columns. setPicker(...) links the columns (column 2 shows
 * the list for the item chosen in column 1, and so on); setNPicker(...) gives independent columns.
 * Submitting calls the listener with the column indexes (0 for missing columns).
 */
public class OptionsPickerView<T> extends PickerDialog {

    public interface OnOptionsSelectListener {
        void onOptionsSelect(int options1, int options2, int options3, View v);
    }

    private final OnOptionsSelectListener listener;
    private final int textSize;
    private final NumberPicker[] pickers = new NumberPicker[3];
    private int[] selected;
    private List<T> items1;
    private List<List<T>> linked2;
    private List<List<List<T>>> linked3;
    private boolean linked;

    OptionsPickerView(Builder b) {
        super(b.context, b.title, b.submitText, b.cancelText, b.submitColor, b.cancelColor, b.backgroundId);
        this.listener = b.listener;
        this.textSize = b.textSize;
        this.selected = b.selectOptions.clone();
    }

    public void setPicker(List<T> options1) {
        setPicker(options1, null, null);
    }

    public void setPicker(List<T> options1, List<List<T>> options2) {
        setPicker(options1, options2, null);
    }

    public void setPicker(List<T> options1, List<List<T>> options2, List<List<List<T>>> options3) {
        linked = true;
        items1 = options1;
        linked2 = options2;
        linked3 = options3;
        buildColumns(options2 != null, options3 != null);
        refreshLinked();
        NumberPicker.OnValueChangeListener change = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                if (picker == pickers[0]) {
                    selected[0] = newVal;
                    selected[1] = 0;
                    selected[2] = 0;
                } else if (picker == pickers[1]) {
                    selected[1] = newVal;
                    selected[2] = 0;
                } else {
                    selected[2] = newVal;
                }
                refreshLinked();
            }
        };
        for (NumberPicker p : pickers) if (p != null) p.setOnValueChangedListener(change);
    }

    public void setNPicker(List<T> options1, List<T> options2, List<T> options3) {
        linked = false;
        buildColumns(options2 != null, options3 != null);
        setItems(pickers[0], options1, selected[0]);
        if (pickers[1] != null) setItems(pickers[1], options2, selected[1]);
        if (pickers[2] != null) setItems(pickers[2], options3, selected[2]);
    }

    public void setSelectOptions(int option1) {
        setSelectOptions(option1, 0, 0);
    }

    public void setSelectOptions(int option1, int option2) {
        setSelectOptions(option1, option2, 0);
    }

    public void setSelectOptions(int option1, int option2, int option3) {
        selected = new int[]{option1, option2, option3};
        if (pickers[0] == null) return;
        if (linked) {
            refreshLinked();
        } else {
            for (int i = 0; i < 3; i++) {
                if (pickers[i] != null) pickers[i].setValue(Math.max(0, Math.min(selected[i], pickers[i].getMaxValue())));
            }
        }
    }

    private void buildColumns(boolean second, boolean third) {
        columns.removeAllViews();
        pickers[0] = addColumn(textSize, null);
        pickers[1] = second ? addColumn(textSize, null) : null;
        pickers[2] = third ? addColumn(textSize, null) : null;
    }

    private void refreshLinked() {
        selected[0] = clamp(selected[0], items1);
        setItems(pickers[0], items1, selected[0]);
        if (pickers[1] != null) {
            List<T> l2 = at(linked2, selected[0]);
            selected[1] = clamp(selected[1], l2);
            setItems(pickers[1], l2, selected[1]);
        }
        if (pickers[2] != null) {
            List<T> l3 = at(at(linked3, selected[0]), selected[1]);
            selected[2] = clamp(selected[2], l3);
            setItems(pickers[2], l3, selected[2]);
        }
    }

    private static <E> E at(List<E> list, int index) {
        return list != null && index >= 0 && index < list.size() ? list.get(index) : null;
    }

    private static int clamp(int index, List<?> list) {
        int n = list == null ? 0 : list.size();
        return n == 0 ? 0 : Math.max(0, Math.min(index, n - 1));
    }

    @Override
    protected void onSubmit(View v) {
        int o1 = pickers[0] != null ? pickers[0].getValue() : 0;
        int o2 = pickers[1] != null ? pickers[1].getValue() : 0;
        int o3 = pickers[2] != null ? pickers[2].getValue() : 0;
        if (listener != null) listener.onOptionsSelect(o1, o2, o3, v);
    }

    public static class Builder {
        private final Context context;
        private final OnOptionsSelectListener listener;
        private String title;
        private String submitText;
        private String cancelText;
        private Integer submitColor;
        private Integer cancelColor;
        /**
         * The size stays 0 unless setContentTextSize is called, whereas the library's Builder
         * starts with an 18 sp content text size.
         */
        private int textSize;
        private int backgroundId;
        private final int[] selectOptions = new int[3];

        public Builder(Context context, OnOptionsSelectListener listener) {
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

        /** Text size of the items, in sp. */
        public Builder setContentTextSize(int sp) {
            this.textSize = sp;
            return this;
        }

        /** Cosmetic; the column dividers keep the platform look. */
        public Builder setDividerColor(int color) {
            return this;
        }

        /** Cosmetic; the platform column look is kept. */
        public Builder setTextColorCenter(int color) {
            return this;
        }

        /** Cosmetic; there are no unit labels on option columns here. */
        public Builder isCenterLabel(boolean centerLabel) {
            return this;
        }

        /** Colour of the dimmed area outside the dialog (its alpha sets the dim amount). */
        public Builder setBackgroundId(int color) {
            this.backgroundId = color;
            return this;
        }

        public Builder setSelectOptions(int option1, int option2) {
            selectOptions[0] = option1;
            selectOptions[1] = option2;
            return this;
        }

        public Builder setSelectOptions(int option1, int option2, int option3) {
            selectOptions[0] = option1;
            selectOptions[1] = option2;
            selectOptions[2] = option3;
            return this;
        }

        public <T> OptionsPickerView<T> build() {
            return new OptionsPickerView<>(this);
        }
    }
}

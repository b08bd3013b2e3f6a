/*
 * Stand-in for AndroidPicker's OptionPicker (cn.qqtheme, not served): a dialog of the options that
 * calls back with the one picked. The wheel's look (offset, cycling, text size) is not copied.
 */
package cn.qqtheme.framework.picker;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import java.util.List;

public class OptionPicker {
    private final Activity activity;
    private final List<String> options;
    private String title;
    private int selectedIndex;
    private int submitText = android.R.string.ok;
    private int cancelText = android.R.string.cancel;
    private int animationStyle;
    private OnOptionPickListener listener;

    public OptionPicker(Activity activity, List<String> options) {
        this.activity = activity;
        this.options = options;
    }

    public void setTitleText(String title) {
        this.title = title;
    }

    public void setSelectedIndex(int index) {
        selectedIndex = index;
    }

    public void setSubmitText(int resId) {
        submitText = resId;
    }

    public void setCancelText(int resId) {
        cancelText = resId;
    }

    public void setAnimationStyle(int style) {
        animationStyle = style;
    }

    /**
     * Ignored in this stub, as are setOffset and setTextSize, while AndroidPicker applies each of
     * them to its wheel.
     */
    public void setCycleDisable(boolean disable) {
    }

    public void setOffset(int offset) {
    }

    public void setTextSize(int size) {
    }

    public void setOnOptionPickListener(OnOptionPickListener listener) {
        this.listener = listener;
    }

    public void show() {
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(title)
                .setSingleChoiceItems(options.toArray(new String[0]), selectedIndex, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        selectedIndex = which;
                    }
                })
                .setPositiveButton(submitText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null && selectedIndex >= 0 && selectedIndex < options.size()) {
                            listener.onOptionPicked(selectedIndex, options.get(selectedIndex));
                        }
                    }
                })
                .setNegativeButton(cancelText, null)
                .create();
        if (animationStyle != 0 && dialog.getWindow() != null) {
            dialog.getWindow().setWindowAnimations(animationStyle);
        }
        dialog.show();
    }

    public interface OnOptionPickListener {
        void onOptionPicked(int index, String item);
    }
}

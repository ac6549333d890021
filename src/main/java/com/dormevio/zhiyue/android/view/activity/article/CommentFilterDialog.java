/*
 * Shows a top-anchored filter popup with three buttons for all, app and Weibo comments, and uses
 * the Dialog button constants as the selection code. Builder collects the listeners and an initial
 * choice. create() inflates the layout and wires each button that has a listener: a tap records
 * the choice, highlights that button, calls the listener and dismisses the dialog. The caller then
 * reads the choice back with getCurrentSelectedFilterText, or turns the code it received into 0, 1
 * or 2 with getApiRev.
 */
package com.dormevio.zhiyue.android.view.activity.article;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;

import com.dormevio.zhiyue.android.R;

/**
 * Dialog offering three comment filters: all, app and Weibo. Each instance holds the buttons that
 * Builder.create() looked up for it.
 */
public class CommentFilterDialog extends Dialog {

    /**
     * Written only by Builder.create(). Calling setSelectedBtn or updateCommentFilterText before
     * create() has built this dialog throws a NullPointerException.
     */
    private Button btnFromAll, btnFromApp, btnFromWeibo;
    /**
     * Holds the last code passed to setSelectedBtn. It stays 0 until that runs, and any value
     * other than BUTTON_NEGATIVE or BUTTON_NEUTRAL is read as the all filter.
     */
    private int selectedIndex;
    private final Context context;
    /**
     * Count for the all filter, kept so getCurrentSelectedFilterText can append it after the
     * label.
     */
    private int countFromAll = 0;

    public CommentFilterDialog(Context context) {
        super(context);
        this.context = context;
    }

    public CommentFilterDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Gives the chosen button white text and the other two gray, then stores the code. NEUTRAL
     * picks Weibo and NEGATIVE picks app. Every other value picks all, including BUTTON_POSITIVE,
     * which is -1, and the builder's default of -1.
     */
    private void setSelectedBtn(int which) {
        switch (which) {
        case Dialog.BUTTON_NEUTRAL:
            btnFromAll.setTextColor(context.getResources().getColor(
                    R.color.font_gray));
            btnFromApp.setTextColor(context.getResources().getColor(
                    R.color.font_gray));
            btnFromWeibo.setTextColor(context.getResources().getColor(
                    R.color.font_white));
            break;
        case Dialog.BUTTON_NEGATIVE:
            btnFromAll.setTextColor(context.getResources().getColor(
                    R.color.font_gray));
            btnFromApp.setTextColor(context.getResources().getColor(
                    R.color.font_white));
            btnFromWeibo.setTextColor(context.getResources().getColor(
                    R.color.font_gray));
            break;
        default:
            btnFromAll.setTextColor(context.getResources().getColor(
                    R.color.font_white));
            btnFromApp.setTextColor(context.getResources().getColor(
                    R.color.font_gray));
            btnFromWeibo.setTextColor(context.getResources().getColor(
                    R.color.font_gray));
            break;
        }
        this.selectedIndex = which;
    }

    /**
     * Only the all label takes an argument, so a count of 12 is formatted into that resource while
     * the app and Weibo labels stay fixed. Call this again whenever the count changes.
     */
    public void updateCommentFilterText(int countFromAll) {
        this.countFromAll = countFromAll;
        btnFromAll
                .setText(context.getResources().getString(
                        R.string.comment_filter_dialog_from_all, this.countFromAll));
        btnFromApp.setText(context.getResources().getString(
                R.string.comment_filter_dialog_from_app));
        btnFromWeibo.setText(context.getResources().getString(
                R.string.comment_filter_dialog_from_weibo));
    }

    /**
     * Reads the label of the selected button, so the result reflects the last
     * updateCommentFilterText call. For the all filter it also appends the stored count in
     * full-width parentheses: with a count of 12 the result is the label followed by " （12）".
     */
    public String getCurrentSelectedFilterText() {
        String text = "";
        switch (selectedIndex) {
        case Dialog.BUTTON_NEGATIVE:
            text = btnFromApp.getText().toString();
            break;
        case Dialog.BUTTON_NEUTRAL:
            text = btnFromWeibo.getText().toString();
            break;
        default:
            text = btnFromAll.getText().toString() + " （" + countFromAll + "）";
            break;
        }
        return text;
    }

    /**
     * Maps POSITIVE to 0, NEGATIVE to 1 and NEUTRAL to 2. Any other value falls through with rev
     * still 0, the same as the all filter.
     */
    public static int getApiRev(int index) {
        int rev = 0;
        switch (index) {
        case Dialog.BUTTON_POSITIVE:
            rev = 0;
            break;
        case Dialog.BUTTON_NEGATIVE:
            rev = 1;
            break;
        case Dialog.BUTTON_NEUTRAL:
            rev = 2;
            break;
        }
        return rev;
    }

    public static class Builder {

        private Context context;
        private View contentView;
        /**
         * Fixed, so the dialog always sits at the top, centered horizontally; only the offset
         * below the top edge can be changed.
         */
        private final int gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        /**
         * Becomes the window's y offset; with top gravity this moves the dialog down from the top
         * edge by that many pixels.
         */
        private int marginTop = 40;
        /**
         * -1 equals Dialog.BUTTON_POSITIVE, so without setSelectedBtn the all button starts
         * highlighted.
         */
        private int selectedBtnIndex = -1;

        /**
         * The positive listener drives the all button, negative the app button and neutral the
         * Weibo button. A button whose listener stays null gets no click handler, so tapping it
         * neither changes the selection nor closes the dialog.
         */
        private DialogInterface.OnClickListener positiveButtonClickListener,
                neutralButtonClickListener, negativeButtonClickListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setContentView(View v) {
            this.contentView = v;
            return this;
        }

        public Builder setPositiveButton(
                DialogInterface.OnClickListener listener) {
            this.positiveButtonClickListener = listener;
            return this;
        }

        public Builder setNeutralButton(
                DialogInterface.OnClickListener listener) {
            this.neutralButtonClickListener = listener;
            return this;
        }

        public Builder setNegativeButton(
                DialogInterface.OnClickListener listener) {
            this.negativeButtonClickListener = listener;
            return this;
        }

        public Builder setMarginTop(int value) {
            this.marginTop = value;
            return this;
        }

        public Builder setSelectedBtn(int index) {
            this.selectedBtnIndex = index;
            return this;
        }

        /**
         * Builds the dialog and points its buttons at this layout. It also applies
         * full width, wrap-content height, top gravity and the y offset.
         */
        public CommentFilterDialog create() {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final CommentFilterDialog dialog = new CommentFilterDialog(
                    context, R.style.common_dialog);
            View layout = inflater.inflate(R.layout.dialog_comment_filter,
                    null);
            // Assigned straight into the new dialog's private fields, which the nested Builder may
            // access. The click handlers and the final setSelectedBtn below depend on these
            // lookups.
            dialog.btnFromAll = (Button) layout.findViewById(R.id.btn_comment_from_all);
            dialog.btnFromApp = (Button) layout.findViewById(R.id.btn_comment_from_app);
            dialog.btnFromWeibo = (Button) layout.findViewById(R.id.btn_comment_from_weibo);
            WindowManager.LayoutParams layoutParams = dialog
                    .getWindow().getAttributes();
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            layoutParams.gravity = gravity;
            layoutParams.y = marginTop;
            dialog.addContentView(layout, new ViewGroup.LayoutParams(
                    layoutParams));
            if (positiveButtonClickListener != null) {
                dialog.btnFromAll.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The selection is recorded before the listener runs, so a listener that
                        // calls getCurrentSelectedFilterText already sees the new choice. The
                        // dialog closes only after the listener returns.
                        dialog.setSelectedBtn(Dialog.BUTTON_POSITIVE);
                        positiveButtonClickListener.onClick(dialog,
                                Dialog.BUTTON_POSITIVE);
                        dialog.dismiss();
                    }
                });
            }

            if (negativeButtonClickListener != null) {
                dialog.btnFromApp.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.setSelectedBtn(Dialog.BUTTON_NEGATIVE);
                        negativeButtonClickListener.onClick(dialog,
                                Dialog.BUTTON_NEGATIVE);
                        dialog.dismiss();
                    }
                });
            }

            if (neutralButtonClickListener != null) {
                dialog.btnFromWeibo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.setSelectedBtn(Dialog.BUTTON_NEUTRAL);
                        neutralButtonClickListener.onClick(dialog,
                                Dialog.BUTTON_NEUTRAL);
                        dialog.dismiss();
                    }
                });
            }

            dialog.setContentView(layout);
            dialog.setCanceledOnTouchOutside(true);
            // Applies the builder's initial choice; this must come after the button lookups above.
            dialog.setSelectedBtn(selectedBtnIndex);
            return dialog;
        }

    }

}

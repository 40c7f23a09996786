/*
 * Builds a confirm dialog from a Builder. The private constructor copies the Builder's texts and
 * alignment into the inflated layout's views. The click listener is attached separately through
 * setClickListener, and both buttons read it only when tapped, so it can be set after build() and
 * before the user taps. Each button runs its listener method first and then dismisses the dialog,
 * whether or not a listener is set.
 */
package com.drarilix.bailingwo.common.widget;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.drarilix.bailingwo.R;

/**
 * Confirm dialog: optional title, a content text and one or two buttons. Each button calls its
 * ClickListener method and then closes the dialog.
 */
public class MaterialDialog extends Dialog {

    public enum Alignment {
        LEFT, CENTER, RIGHT
    }

    public interface ClickListener {
        void onConfirmClick();

        void onCancelClick();
    }

    private ClickListener mClickListener;

    /**
     * Private, so build() is the only way to make one; every view lookup here depends on
     * R.layout.dialog_material holding these ids.
     */
    private MaterialDialog(Builder builder) {
        super(builder.context, R.style.material_dialog);
        setContentView(R.layout.dialog_material);

        TextView title = (TextView) findViewById(R.id.dialog_custom_title);
        // A null or empty title removes the title view from the layout with GONE instead of
        // leaving a blank line.
        if (TextUtils.isEmpty(builder.title)) {
            title.setVisibility(View.GONE);
        } else {
            title.setText(builder.title);
        }

        TextView content = (TextView) findViewById(R.id.dialog_custom_content);
        content.setText(builder.content);
        // LEFT and any unlisted value fall to the default branch; RIGHT and LEFT also centre the
        // text vertically, while CENTER centres it both ways.
        switch (builder.contentAlignment) {
            case CENTER:
                content.setGravity(Gravity.CENTER);
                break;
            case RIGHT:
                content.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                break;
            default:
                content.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                break;
        }

        TextView confirm = (TextView) findViewById(R.id.dialog_custom_confirm);
        confirm.setText(builder.positiveText);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The field is read at tap time, so a listener set after build() still takes
                // effect; with none set the tap only closes the dialog.
                if (mClickListener != null) {
                    mClickListener.onConfirmClick();
                }
                dismiss();
            }
        });

        TextView cancel = (TextView) findViewById(R.id.dialog_custom_cancel);
        // With no negative text the cancel button is GONE, so the dialog shows only the confirm
        // button and onCancelClick cannot be reached by a tap.
        if (TextUtils.isEmpty(builder.negativeText)) {
            cancel.setVisibility(View.GONE);
        } else {
            cancel.setText(builder.negativeText);
        }
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mClickListener != null) {
                    mClickListener.onCancelClick();
                }
                dismiss();
            }
        });
    }

    public void setClickListener(ClickListener listener) {
        mClickListener = listener;
    }

    public static class Builder {
        private final Context context;
        private final String title;
        private final String positiveText;
        private String content;
        private String negativeText;
        /**
         * LEFT unless contentAlignment() is called.
         */
        private Alignment contentAlignment = Alignment.LEFT;

        /**
         * Title and positive text are fixed here; content, negative text and alignment are
         * optional chained setters.
         */
        public Builder(Context context, String title, String positiveText) {
            this.context = context;
            this.title = title;
            this.positiveText = positiveText;
        }

        public Builder content(String content) {
            this.content = content;
            return this;
        }

        public Builder negativeText(String negativeText) {
            this.negativeText = negativeText;
            return this;
        }

        public Builder contentAlignment(Alignment alignment) {
            this.contentAlignment = alignment;
            return this;
        }

        public MaterialDialog build() {
            return new MaterialDialog(this);
        }
    }
}

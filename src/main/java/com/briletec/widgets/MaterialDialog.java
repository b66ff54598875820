package com.briletec.widgets;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.briletec.R;

/**
 * A plain confirm dialog: title, content, a positive and a negative button.
 */
public class MaterialDialog extends Dialog implements View.OnClickListener {

    public interface ClickListener {
        void onConfirmClick();

        void onCancelClick();
    }

    public static class Builder {
        private final Context context;
        private final String title;
        private final String positiveText;
        private String content;
        private String negativeText;
        private boolean darkTheme;
        private int positiveColor = Color.BLACK;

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

        public Builder darkTheme(boolean darkTheme) {
            this.darkTheme = darkTheme;
            return this;
        }

        public Builder positiveColor(int positiveColor) {
            this.positiveColor = positiveColor;
            return this;
        }

        public MaterialDialog build() {
            return new MaterialDialog(this);
        }
    }

    private ClickListener clickListener;

    private MaterialDialog(Builder builder) {
        super(builder.context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.material_dialog);
        int textColor = builder.darkTheme ? Color.WHITE : Color.BLACK;
        getWindow().getDecorView().setBackgroundColor(builder.darkTheme ? Color.DKGRAY : Color.WHITE);
        TextView title = (TextView) findViewById(R.id.md_title);
        title.setText(builder.title);
        title.setTextColor(textColor);
        TextView content = (TextView) findViewById(R.id.md_content);
        content.setText(builder.content);
        content.setTextColor(textColor);
        Button positive = (Button) findViewById(R.id.md_positive);
        positive.setText(builder.positiveText);
        positive.setTextColor(builder.positiveColor);
        positive.setOnClickListener(this);
        Button negative = (Button) findViewById(R.id.md_negative);
        negative.setText(builder.negativeText);
        negative.setVisibility(builder.negativeText == null ? View.GONE : View.VISIBLE);
        negative.setOnClickListener(this);
    }

    public void setClickListener(ClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onClick(View v) {
        if (clickListener != null) {
            if (v.getId() == R.id.md_positive) {
                clickListener.onConfirmClick();
            } else {
                clickListener.onCancelClick();
            }
        }
        dismiss();
    }
}

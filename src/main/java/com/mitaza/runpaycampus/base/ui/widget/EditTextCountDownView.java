/*
 * Compound input row: it inflates a layout holding an edit field and a send label, styles both
 * from XML attributes, and forwards typing and send clicks to optional listeners. The label's
 * selected state is the send gate. startCountDown clears it, swaps the label to its disabled
 * colors and background, and rewrites the text once a second on the main thread. Everything is
 * restored when the sequence completes. Countdown subscriptions live in one CompositeDisposable
 * that is cleared on detach.
 */
package com.mitaza.runpaycampus.base.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.mitaza.runpaycampus.R;

import java.util.concurrent.TimeUnit;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;

public class EditTextCountDownView extends ConstraintLayout {

    private AppCompatEditText editText;
    private AppCompatTextView sendTextView;

    /**
     * Created once in initAttributes and reused for every countdown.
     */
    private io.reactivex.disposables.CompositeDisposable compositeDisposable;
    private SendClickListener onSendClickListener;
    private TextChangedListener onTextChangedListener;

    /**
     * Style pairs read once from attributes; onCountDownStart applies the disabled pair and
     * resetSendButton the enabled pair.
     */
    private int enabledBackgroundRes;
    private int disabledBackgroundRes;
    private int enabledTextColor;
    private int disabledTextColor;

    public interface SendClickListener {
        void onSendClick(TextView sendTextView);
    }

    public interface TextChangedListener {
        void onTextChanged(CharSequence s, int start, int before, int count);
    }

    public EditTextCountDownView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EditTextCountDownView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initAttributes(context, attrs);
    }

    private void initAttributes(Context context, AttributeSet attrs) {

        // Each getter falls back to its default color or resource when the attribute is absent
        // from the XML.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.EditTextCountDownView);
        int textColor = typedArray.getColor(R.styleable.EditTextCountDownView_cdTextColor,
                ContextCompat.getColor(context, R.color.color_202023));
        int hintColor = typedArray.getColor(R.styleable.EditTextCountDownView_cdHintColor,
                ContextCompat.getColor(context, R.color.color_999999));
        String hint = typedArray.getString(R.styleable.EditTextCountDownView_cdHint);
        // 0 means no background attribute; the field's layout background is then left as is.
        int backgroundRes = typedArray.getResourceId(R.styleable.EditTextCountDownView_cdEditBackground, 0);

        enabledTextColor = typedArray.getColor(R.styleable.EditTextCountDownView_cdSendEnabledTextColor,
                ContextCompat.getColor(context, R.color.color_FFFFFF));
        disabledTextColor = typedArray.getColor(R.styleable.EditTextCountDownView_cdSendDisabledTextColor,
                ContextCompat.getColor(context, R.color.color_333333));

        String sendText = typedArray.getString(R.styleable.EditTextCountDownView_cdSendText);
        disabledBackgroundRes = typedArray.getResourceId(R.styleable.EditTextCountDownView_cdSendDisabledBackground,
                R.drawable.shape_eeeeee_r24);
        enabledBackgroundRes = typedArray.getResourceId(R.styleable.EditTextCountDownView_cdSendEnabledBackground,
                R.drawable.shape_common_btn_primary_r24);

        // Every value is read before recycle, since the TypedArray must not be used after it.
        typedArray.recycle();

        // The lookups below need the inflated children, so they must follow inflate.
        inflate(context, R.layout.widget_edit_text_count_douwn_layout, this);

        editText = this.findViewById(R.id.et_phone_sms_code);
        sendTextView = this.findViewById(R.id.tv_sms_code_send);

        editText.setTextColor(textColor);
        editText.setHintTextColor(hintColor);

        if (backgroundRes != 0) {
            editText.setBackgroundResource(backgroundRes);
        }
        if (!TextUtils.isEmpty(hint)) {
            editText.setHint(hint);
        }

        sendTextView.setTextColor(enabledTextColor);
        sendTextView.setBackgroundResource(enabledBackgroundRes);
        if (!TextUtils.isEmpty(sendText)) {
            sendTextView.setText(sendText);
        }

        // Selected means sending is allowed; onSendClicked ignores clicks while it is false.
        sendTextView.setSelected(true);
        compositeDisposable = new io.reactivex.disposables.CompositeDisposable();
        sendTextView.setOnClickListener(v -> onSendClicked(v));

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The listener may still be null, since it is set only through
                // setSmsCodeTextChangedListener.
                if (null != onTextChangedListener) {
                    onTextChangedListener.onTextChanged(s, start, before, count);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Clicks pass only with a listener set and the label selected. The click alone never starts a
     * countdown; the caller must call startCountDown.
     */
    private void onSendClicked(View view) {
        if (null == onSendClickListener) {
            return;
        }
        if (!sendTextView.isSelected()) {
            return;
        }
        onSendClickListener.onSendClick((TextView) view);
    }

    /**
     * The caller starts this after a send. Every call adds another subscription, and all of them
     * are disposed only on detach; a countdown started after the view is attached again runs.
     */
    public void startCountDown() {
        // 60 ticks, one per second; the first tick shows 58 after the initial 59
        compositeDisposable.add(Flowable.interval(1, TimeUnit.SECONDS)
                .take(60L).map(aLong -> 58 - aLong.intValue())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(s -> onCountDownStart(s)).doOnComplete(() -> resetSendButton())
                .subscribe(integer -> showTick(integer)));
    }

    /**
     * Runs when startCountDown subscribes, before the first tick, so the label shows 59 and
     * refuses clicks at once.
     */
    private void onCountDownStart(org.reactivestreams.Subscription s) throws Exception {
        sendTextView.setTextColor(disabledTextColor);
        sendTextView.setBackgroundResource(disabledBackgroundRes);
        sendTextView.setSelected(false);
        sendTextView.setText(String.format("%ds 后重试", 59));
    }

    /**
     * Runs after the last tick, on the main thread, because doOnComplete sits after observeOn;
     * re-selecting the label lets the next click through.
     */
    private void resetSendButton() throws Exception {
        sendTextView.setTextColor(enabledTextColor);
        sendTextView.setBackgroundResource(enabledBackgroundRes);
        sendTextView.setText(R.string.str_send_again_msm);
        sendTextView.setSelected(true);
    }

    /**
     * With take(60), aLong runs 0 to 59, so the values shown run from 58 to -1, and completion
     * right after the last one replaces the text.
     */
    private void showTick(Integer integer) throws Exception {
        sendTextView.setText(String.format("%ds 后重试", integer));
    }

    /**
     * Returns the typed code without leading or trailing whitespace; empty input gives an empty
     * string.
     */
    public String getSmsCode() {
        return editText.getText().toString().trim();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Clearing mid-countdown also skips doOnComplete, so the label stays unselected with its
        // last tick text until another countdown completes.
        if (null != compositeDisposable) {
            compositeDisposable.clear();
        }
        super.onDetachedFromWindow();
    }

    public void setOnSmsSendClickListener(SendClickListener onSendClickListener) {
        this.onSendClickListener = onSendClickListener;
    }

    /**
     * Passing null stops forwarding of text changes.
     */
    public void setSmsCodeTextChangedListener(TextChangedListener listener) {
        this.onTextChangedListener = listener;
    }
}

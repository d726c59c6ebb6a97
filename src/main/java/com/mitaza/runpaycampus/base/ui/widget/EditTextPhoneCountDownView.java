/*
 * Phone-number input row: it inflates an edit field and a send label, styles them from XML
 * attributes, and hands the typed number to an optional listener when the label is clicked. The
 * label's selected state gates sends. startCountDown clears it and counts the label text down once
 * a second on the main thread, then re-selects it on completion. Only the text and selected state
 * change; the label's text color stays as set at inflation, and no background is swapped.
 */
package com.mitaza.runpaycampus.base.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.mitaza.runpaycampus.R;

import java.util.concurrent.TimeUnit;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;

public class EditTextPhoneCountDownView extends ConstraintLayout {

    private AppCompatEditText phoneEditText;
    private AppCompatTextView sendTextView;

    private io.reactivex.disposables.CompositeDisposable compositeDisposable;
    /**
     * Null until setOnSmsSendClickListener is called; clicks are dropped while it is null.
     */
    private PhoneSendClickListener onSendClickListener;

    public interface PhoneSendClickListener {
        void onSendClick(String phoneStr);
    }

    public EditTextPhoneCountDownView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EditTextPhoneCountDownView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initAttributes(context, attrs);
    }

    private void initAttributes(Context context, AttributeSet attrs) {

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.EditTextPhoneCountDownView);
        int textColor = typedArray.getColor(R.styleable.EditTextPhoneCountDownView_cdTextColor,
                ContextCompat.getColor(context, R.color.color_333333));
        int hintColor = typedArray.getColor(R.styleable.EditTextPhoneCountDownView_cdHintColor,
                ContextCompat.getColor(context, R.color.color_CCCCCC));
        String hint = typedArray.getString(R.styleable.EditTextPhoneCountDownView_cdHint);
        // 0 means no background attribute, so the field keeps its layout background.
        int backgroundRes = typedArray.getResourceId(R.styleable.EditTextPhoneCountDownView_cdEditBackground, 0);

        // The send label gets this one color; there is no separate disabled color, so the
        // countdown changes only its text.
        int sendColor = typedArray.getColor(R.styleable.EditTextPhoneCountDownView_cdSendTextColor,
                ContextCompat.getColor(context, R.color.colorPrimary));
        String sendText = typedArray.getString(R.styleable.EditTextPhoneCountDownView_cdSendText);

        // All attribute reads happen before recycle, as the TypedArray may not be used afterwards.
        typedArray.recycle();

        // The two lookups below need these inflated children.
        inflate(context, R.layout.widget_edit_text_phone_count_douwn_layout, this);

        phoneEditText = this.findViewById(R.id.et_phone);
        sendTextView = this.findViewById(R.id.tv_sms_code_send);

        phoneEditText.setTextColor(textColor);
        phoneEditText.setHintTextColor(hintColor);

        if (backgroundRes != 0) {
            phoneEditText.setBackgroundResource(backgroundRes);
        }
        if (!TextUtils.isEmpty(hint)) {
            phoneEditText.setHint(hint);
        }

        sendTextView.setTextColor(sendColor);
        if (!TextUtils.isEmpty(sendText)) {
            sendTextView.setText(sendText);
        }

        // Selected means sending is allowed; onSendClicked checks it.
        sendTextView.setSelected(true);
        compositeDisposable = new io.reactivex.disposables.CompositeDisposable();
        sendTextView.setOnClickListener(v -> onSendClicked(v));

    }

    private void onSendClicked(View view) {
        if (null == onSendClickListener) {
            return;
        }
        if (!sendTextView.isSelected()) {
            return;
        }
        // Passes the raw text, untrimmed, unlike getPhoneStr; an empty field still reaches the
        // listener as an empty string.
        String phoneStr = phoneEditText.getText().toString();
        onSendClickListener.onSendClick(phoneStr);
    }

    /**
     * Each call adds a subscription, and all of them are disposed only on detach; a countdown
     * started after the view is attached again runs.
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
     * ignores clicks at once.
     */
    private void onCountDownStart(org.reactivestreams.Subscription s) throws Exception {
        sendTextView.setSelected(false);
        sendTextView.setText(String.format("%ds 后重试", 59));
    }

    /**
     * Runs on the main thread after the last tick, since doOnComplete follows observeOn.
     */
    private void resetSendButton() throws Exception {
        sendTextView.setText(R.string.str_send_again_msm);
        sendTextView.setSelected(true);
    }

    private void showTick(Integer integer) throws Exception {
        sendTextView.setText(String.format("%ds 后重试", integer));
    }

    public String getPhoneStr() {
        return phoneEditText.getText().toString().trim();
    }

    /**
     * Turns touch and key focus on or off together; focus is requested only when enabling, and
     * disabling does not move focus elsewhere.
     */
    public void setEditTextViewFocusable(boolean isFocusable) {
        phoneEditText.setFocusable(isFocusable);
        phoneEditText.setFocusableInTouchMode(isFocusable);
        if (isFocusable) {
            phoneEditText.requestFocus();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // A countdown cleared here never completes, so the label stays unselected with its last
        // tick text.
        if (null != compositeDisposable) {
            compositeDisposable.clear();
        }
        super.onDetachedFromWindow();
    }

    public void setOnSmsSendClickListener(PhoneSendClickListener onSendClickListener) {
        this.onSendClickListener = onSendClickListener;
    }

}

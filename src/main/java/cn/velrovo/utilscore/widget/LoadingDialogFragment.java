/*
 * Shows a progress bar with an optional message in a dialog whose window is transparent and
 * undimmed. Callers chain setMessage and setDismissible before showing it. The stored values are
 * applied only in onViewCreated, so later changes do not reach views already on screen. Text and
 * background colors left at 0 keep the layout's own look.
 */
package cn.velrovo.utilscore.widget;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import cn.velrovo.utilscore.R;
import cn.velrovo.utilscore.utils.DensityUtils;
import cn.velrovo.utilscore.utils.StringUtils;
import cn.velrovo.utilscore.utils.ViewUtils;

public class LoadingDialogFragment extends DialogFragment {
    private TextView messageView;
    private ProgressBar progressBar;
    private LinearLayout containerView;
    private RoundRectDrawable backgroundDrawable;
    private String message;
    private int orientation = LinearLayout.VERTICAL;
    /**
     * 0 means unset for both colors, so a fully transparent black cannot be chosen through these
     * fields.
     */
    private int backgroundColor = 0;
    private int textColor = 0;
    private boolean cancelable = true;
    public static String TAG = "LoadingDialogFragment";

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.util_core_loading_dialog, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setStyle(R.style.loading_dialog, 0);
        backgroundDrawable = new RoundRectDrawable();
        messageView = view.findViewById(R.id.util_core_loading_message);
        progressBar = view.findViewById(R.id.util_core_loading_progressbar);
        containerView = view.findViewById(R.id.util_core_loading_view);
        // A 5dp gap, converted to px by DensityUtils, goes on the message's left in a horizontal
        // container and on its top in a vertical one.
        if (orientation == LinearLayout.HORIZONTAL) {
            containerView.setOrientation(LinearLayout.HORIZONTAL);
            messageView.setPadding(DensityUtils.dp2px(getContext(), 5.0F), 0, 0, 0);
        } else {
            containerView.setOrientation(LinearLayout.VERTICAL);
            messageView.setPadding(0, DensityUtils.dp2px(getContext(), 5.0F), 0, 0);
        }
        // A null or empty message keeps whatever text the layout supplies.
        if (!StringUtils.isEmpty(message)) {
            messageView.setText(message);
        }

        // One flag governs both outside taps and the fragment's own cancel handling, so
        // setDismissible(false) blocks both.
        getDialog().setCanceledOnTouchOutside(cancelable);
        setCancelable(cancelable);

        if (textColor != 0) {
            messageView.setTextColor(textColor);
        }
        if (backgroundColor != 0) {
            backgroundDrawable.setColor(backgroundColor);
            ViewUtils.setBackground(containerView, backgroundDrawable);
        }
        // The transparent window and zero dim leave only the container visible and do not darken
        // the screen behind it.
        getDialog().getWindow().setBackgroundDrawable(new RoundRectDrawable(Color.TRANSPARENT));
        getDialog().getWindow().setDimAmount(0f);
    }

    /**
     * Returns this for chaining; it must be called before the view is created, because
     * onViewCreated reads the value.
     */
    public LoadingDialogFragment setDismissible(boolean dismissible) {
        this.cancelable = dismissible;
        return this;
    }

    public LoadingDialogFragment setMessage(String message) {
        this.message = message;
        return this;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the view references so the fragment does not keep the old view tree; onViewCreated
        // assigns them again.
        messageView = null;
        containerView = null;
        progressBar = null;
    }

}

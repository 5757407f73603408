/*
 * Shows a download message, a progress bar and a percent label inside a content view supplied by
 * setDialogData. onCreate calls initView, which reads that data, so setDialogData must be called
 * before the dialog is shown. If it is not, the views stay null and the setters only log.
 * setProgress updates the bar and builds a percent string in which the text after the number gets
 * its own text appearance.
 */
package com.huawei.hiai.ui.watch;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.TextAppearanceSpan;
import android.view.View;

import com.huawei.hiai.pdk.utils.HiAILog;
import com.huawei.hiai.ui.common.BaseDialogFragment;
import com.huawei.hiai.utils.AppContextHolder;
import com.huawei.hiai.utils.DecimalFormatUtil;
import com.huawei.uikit.watch.hwprogressbar.widget.HwProgressBar;
import com.huawei.uikit.watch.hwtextview.widget.HwTextView;

/**
 * 资源下载进度Dialog
 */
public class WatchDownloadProgressDialog extends AlertDialog {
    private static final String TAG = "WatchDownloadProgressDialog";
    /**
     * Supplied by setDialogData and read once in initView while the dialog is being created.
     */
    private BaseDialogFragment.DialogData mDialogData;
    private HwTextView mMessageText;
    private HwTextView mPercentText;
    private HwProgressBar mProgressBar;

    public WatchDownloadProgressDialog(Context context) {
        this(context, 0);
    }

    public WatchDownloadProgressDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    private void initView() {
        HiAILog.i(TAG, "initView called");
        if (mDialogData == null) {
            HiAILog.e(TAG, "invalid mDialogData");
            return;
        }
        View contentView = mDialogData.getView();
        if (contentView == null) {
            HiAILog.e(TAG, "invalid contentView");
            return;
        }
        setContentView(contentView);
        // These lookups search the supplied content view. Any of them can return null if that
        // layout lacks the view, and the setters check for this.
        mMessageText = (HwTextView) findViewById(2131361919);
        mProgressBar = (HwProgressBar) findViewById(2131361939);
        mPercentText = (HwTextView) findViewById(2131361935);
        // 获取自定义字体
        Typeface typeFaceDigit = Typeface.createFromAsset(AppContextHolder.getAppContext().getAssets(), "fonts/hw-digit-med-LL.otf");
        // When the percent label is missing, initView returns before setProgress(0), so the
        // initial reset is skipped.
        if (mPercentText == null) {
            HiAILog.e(TAG, "invalid mPercentText");
            return;
        }
        // 设置自定义字体
        mPercentText.setTypeface(typeFaceDigit);
        // 初始化
        setProgress(0);
    }

    /**
     * Must be called before the dialog is shown, because initView reads it during onCreate.
     */
    public void setDialogData(BaseDialogFragment.DialogData dialogData) {
        mDialogData = dialogData;
    }

    /**
     * Before onCreate has run, mMessageText is still null and the message is dropped with only a
     * log.
     */
    public void setMessageText(String message) {
        HiAILog.i(TAG, "setMessageText, message:" + message);
        if (mMessageText == null) {
            HiAILog.e(TAG, "invalid mMessageText");
            return;
        }
        mMessageText.setText(message);
    }

    public void setProgress(int progress) {
        HiAILog.i(TAG, "setProgress, value:" + progress);
        if (mProgressBar == null) {
            HiAILog.e(TAG, "invalid mProgressBar");
            return;
        }
        // The bar takes the raw value, and the label text is formatted separately below.
        mProgressBar.setProgress(progress);
        String percent = DecimalFormatUtil.formatPercent(0, progress, 100.0);
        String digit = DecimalFormatUtil.formatDecimal(0, progress);
        SpannableString percentSpanText = new SpannableString(percent);
        // The span runs from the length of the plain number string to the end of the percent
        // string, so it covers whatever follows the digits. For example, if the strings are "42%"
        // and "42", it styles index 2 to 3, the part after the digits. This relies on the percent
        // string starting with the same digits.
        percentSpanText.setSpan(new TextAppearanceSpan(getContext(), 2131820694),
            digit.length(), percent.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // By this point the bar has already been updated, even when the label is missing.
        if (mPercentText == null) {
            HiAILog.e(TAG, "invalid mPercentText");
            return;
        }
        mPercentText.setText(percentSpanText);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        HiAILog.i(TAG, "onCreate called");
        super.onCreate(savedInstanceState);
        // initView runs after super.onCreate so that setContentView and the view lookups happen in
        // the dialog's create phase.
        initView();
    }
}

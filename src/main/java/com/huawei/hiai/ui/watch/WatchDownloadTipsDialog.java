/*
 * A two-button watch tip dialog whose content view, title and button labels come from DialogData,
 * which must be set before the dialog is shown. Taps are passed to the OnClickListener given in
 * the constructor, using the standard DialogInterface button constants. A positive tap also
 * dismisses the dialog, while a negative tap leaves dismissal to the listener. When a negative
 * label is present, that button's width is set to match the positive button's measured width.
 */
package com.huawei.hiai.ui.watch;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import com.huawei.hiai.pdk.utils.HiAILog;
import com.huawei.hiai.ui.common.BaseDialogFragment;
import com.huawei.uikit.watch.hwappbarpattern.R;
import com.huawei.uikit.watch.hwbutton.widget.HwButton;
import com.huawei.uikit.watch.hwtextview.widget.HwTextView;

/**
 * 下载提示Dialog
 */
public class WatchDownloadTipsDialog extends AlertDialog {
    private static final String TAG = "WatchDownloadTipsDialog";

    /**
     * Assigned only by the (Context, OnClickListener) constructor, and called by both tap
     * handlers.
     */
    private OnClickListener clickListener;
    private BaseDialogFragment.DialogData mDialogData;

    public WatchDownloadTipsDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public WatchDownloadTipsDialog(Context context, OnClickListener listener) {
        this(context, 0);
        this.clickListener = listener;
    }

    private void initView() {
        if (mDialogData == null) {
            HiAILog.e(TAG, "invalid mDialogData");
            return;
        }
        // The content view is set first, because the findViewById calls below search it.
        setContentView(mDialogData.getView());
        HwTextView titleText = (HwTextView) findViewById(R.id.hwappbarpattern_title);
        String title = mDialogData.getTitle();
        // A null or empty title leaves the layout's own title text in place.
        if (!TextUtils.isEmpty(title)) {
            titleText.setText(title);
        }
        HwButton upgradeBtn = findViewById(2131361937);
        // A resource id above zero means a label was provided. With zero, the button keeps its
        // layout text and gets no click listener.
        if (mDialogData.getPositiveButtonResId() > 0) {
            upgradeBtn.setText(mDialogData.getPositiveButtonResId());
            upgradeBtn.setOnClickListener(view -> onPositiveClicked(view));
        }

        HwButton giveUpUpgrade = findViewById(2131361925);
        if (mDialogData.getNegativeButtonResId() > 0) {
            giveUpUpgrade.setText(mDialogData.getNegativeButtonResId());
            giveUpUpgrade.setOnClickListener(view -> onNegativeClicked(view));
            // The post runs after layout, when upgradeBtn.getWidth() returns its measured size.
            // Read immediately, the width would still be 0. The width is only copied when the
            // params are LinearLayout params.
            upgradeBtn.post(() -> {
                if (giveUpUpgrade.getLayoutParams() instanceof LinearLayout.LayoutParams) {
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) giveUpUpgrade.getLayoutParams();
                    layoutParams.width = upgradeBtn.getWidth();
                    giveUpUpgrade.setLayoutParams(layoutParams);
                }
            });
        }
    }

    private void onPositiveClicked(View view) {
        clickListener.onClick(this, DialogInterface.BUTTON_POSITIVE);
        // Dismissal comes after the listener call. The negative handler does not dismiss.
        dismiss();
    }

    private void onNegativeClicked(View view) {
        clickListener.onClick(this, DialogInterface.BUTTON_NEGATIVE);
    }

    /**
     * Must be called before the dialog is shown, because initView reads it in onCreate.
     */
    public void setDialogData(BaseDialogFragment.DialogData dialogData) {
        this.mDialogData = dialogData;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }
}

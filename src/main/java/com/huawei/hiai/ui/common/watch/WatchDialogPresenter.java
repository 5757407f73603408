package com.huawei.hiai.ui.common.watch;

import android.content.Context;

import com.huawei.hiai.ui.common.Presenter;

/**
 * Presenter for watch dialog.
 */
public interface WatchDialogPresenter extends Presenter {
    /**
     * handle negative event
     *
     * @param activity activity
     */
    void handleNegative(Context activity);

    /**
     * handle positive event
     *
     * @param activity activity
     */
    void handlePositive(Context activity);

    /**
     * handle when dialog dismissed.
     */
    void onDismissed();

    /**
     * handle back event
     *
     * @param context context
     */
    void handleBack(Context context);
}

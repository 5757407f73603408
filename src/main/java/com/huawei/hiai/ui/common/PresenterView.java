package com.huawei.hiai.ui.common;

/**
 * View side bound to a presenter
 */
public interface PresenterView<P extends Presenter> {
    void setAutoUpdate(boolean autoUpdate);

    /**
     * Presenters call this during construction, before subclass fields are assigned.
     */
    void setPresenter(P presenter);

    DialogAction getOperateAction();
}

package com.huawei.ids.core.local.common;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.ResultReceiver;
import android.os.ShellCallback;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.FileDescriptor;

/**
 * 结果回调接口，IBinder 方法均为空实现
 */
public interface CoreCallback extends IBinder {

    /**
     * 结果回调
     *
     * @param result 返回json字符串
     */
    void onResult(String result);

    /**
     * Only onResult carries behaviour. The IBinder defaults below make this object report itself
     * as not alive and refuse transactions.
     */
    @Override
    default String getInterfaceDescriptor() {
        return "";
    }

    @Override
    default boolean pingBinder() {
        return false;
    }

    @Override
    default boolean isBinderAlive() {
        return false;
    }

    @Override
    default IInterface queryLocalInterface(@NonNull String descriptor) {
        return null;
    }

    @Override
    default void dump(@NonNull FileDescriptor fd, @Nullable String[] args) {
    }

    @Override
    default void dumpAsync(@NonNull FileDescriptor fd, @Nullable String[] args) {
    }

    @Override
    default boolean transact(int code, @NonNull Parcel data, @Nullable Parcel reply, int flags) {
        return false;
    }

    /**
     * Registers nothing, so a recipient linked here is never notified.
     */
    @Override
    default void linkToDeath(@NonNull DeathRecipient recipient, int flags) {
    }

    @Override
    default boolean unlinkToDeath(@NonNull DeathRecipient recipient, int flags) {
        return false;
    }

    /**
     * The framework's hidden shell hook; a callback takes no shell commands. Implemented here so
     * that onResult stays the only abstract method and a lambda can be a CoreCallback.
     */
    default void shellCommand(@NonNull FileDescriptor in, @NonNull FileDescriptor out, @NonNull FileDescriptor err,
            @NonNull String[] args, @Nullable ShellCallback shellCallback, @NonNull ResultReceiver resultReceiver) {
    }
}

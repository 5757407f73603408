/*
 * Shows download progress as a bar, a message and a percent text inside an AlertDialog whose
 * content view is inflated in onCreate. setMessage works at any time because the text is stored
 * and applied again on creation, while setProgress writes straight to the views found in onCreate.
 */
package com.huawei.hiai.ui.phone;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.huawei.hiai.R;

import java.text.NumberFormat;

/**
 * AlertDialog with a custom layout. Its views exist only after onCreate: a message set before then
 * is kept and shown on creation; setProgress must not be called before the dialog is created.
 */
public class DownloadProgressDialog extends AlertDialog {
    /**
     * Kept because the layout is inflated with this context in onCreate.
     */
    private Context context;
    private String percentText = "";
    private String message;
    private ProgressBar progressBar;
    private TextView progressMessage;
    private TextView progressPercent;

    public DownloadProgressDialog(Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
    }

    public DownloadProgressDialog(Context context) {
        this(context, 0);
    }

    public void setMessage(String downloadProgressMessage) {
        this.message = downloadProgressMessage;
        // Before onCreate the view is still null, so only the stored message changes.
        if (this.progressMessage != null) {
            this.progressMessage.setText(downloadProgressMessage);
        }
    }

    public void setProgress(int currentProgress) {
        this.progressBar.setProgress(currentProgress);
        // Progress is treated as a value out of 100 and formatted as a locale percent, e.g. 42
        // becomes 0.42 and shows as "42%" in an English locale.
        this.percentText = NumberFormat.getPercentInstance().format(((double) currentProgress) / 100.0d);
        this.progressPercent.setText(this.percentText);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutInflater.from(this.context).inflate(R.layout.progress_dialog_layout, null));
        this.progressBar = (ProgressBar) findViewById(R.id.progress);
        this.progressMessage = (TextView) findViewById(R.id.progress_message);
        this.progressPercent = (TextView) findViewById(R.id.progress_percent);
        this.progressMessage.setText(this.message);
    }
}

/*
 * AlertDialog.Builder subclass that only forwards the context to the platform builder.
 */
package com.galmetra.bus.consumer.timePickerDialog.dialog;

import android.app.AlertDialog;
import android.content.Context;

/**
 * 选择器对话框：标题、自定义内容(setView)、确定/取消按钮。
 */
public class AlertDialogBuilder extends AlertDialog.Builder {

    public AlertDialogBuilder(Context context) {
        super(context);
    }
}

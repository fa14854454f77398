/*
 * Gathers static one-line wrappers around Android framework calls: some construct platform objects
 * (a progress notification style, a notification channel, a job work item, a shortcut builder),
 * two read a value from an object they are given, and one writes a window layout field. None of
 * them keeps state or depends on call order; each passes its arguments straight through and
 * returns the framework result unchanged.
 */
package androidx.core.graphics

import android.app.Notification
import android.app.NotificationChannel
import android.app.job.JobWorkItem
import android.content.Context
import android.content.Intent
import android.content.pm.ShortcutInfo
import android.os.flagging.AconfigStorageReadException
import android.view.WindowManager
import android.window.OnBackInvokedDispatcher
import androidx.activity.ComponentDialog

public object `BitmapKt$$ExternalSyntheticApiModelOutline0` {
    @JvmStatic
    public fun getErrorCode(aconfigStorageReadException: AconfigStorageReadException): Int {
        return aconfigStorageReadException.getErrorCode()
    }

    @JvmStatic
    public fun createProgressStyle(): Notification.ProgressStyle {
        return Notification.ProgressStyle()
    }

    @JvmStatic
    public fun createNotificationChannel(id: String?,
                                  name: CharSequence?,
                                  importance: Int): NotificationChannel {
        // The importance value reaches the constructor unchecked here, so any range check is left
        // to the framework.
        return NotificationChannel(id, name, importance)
    }

    @JvmStatic
    public fun createJobWorkItem(intent: Intent?): JobWorkItem {
        return JobWorkItem(intent)
    }

    @JvmStatic
    public fun createShortcutInfoBuilder(context: Context?, id: String?): ShortcutInfo.Builder {
        return ShortcutInfo.Builder(context, id)
    }

    @JvmStatic
    public fun getOnBackInvokedDispatcher(componentDialog: ComponentDialog): OnBackInvokedDispatcher {
        return componentDialog.getOnBackInvokedDispatcher()
    }

    // Intentionally empty.
    @JvmStatic
    public fun noOp() {
    }

    @JvmStatic
    public fun setLayoutInDisplayCutoutMode(layoutParams: WindowManager.LayoutParams, layoutInDisplayCutoutMode: Int) {
        // Writes into the caller's params object in place rather than returning a changed copy.
        layoutParams.layoutInDisplayCutoutMode = layoutInDisplayCutoutMode
    }
}

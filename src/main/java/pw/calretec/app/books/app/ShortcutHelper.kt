/*
 * Builds launcher shortcuts for adding income or expense entries and publishes both as the
 * activity's dynamic shortcuts. Each shortcut launches two intents: StartActivity is placed
 * beneath RecorderEditActivity, so backing out of the editor lands on the start screen. The
 * editor's mode comes from the INTENT_TYPE_KEY extra, 1 for income and -1 for expense.
 */
package pw.calretec.app.books.app

import android.app.Activity
import android.content.Intent
import android.content.pm.ShortcutInfo
import android.content.pm.ShortcutManager
import android.graphics.drawable.Icon
import pw.calretec.app.books.R
import pw.calretec.app.books.activity.RecorderEditActivity
import pw.calretec.app.books.activity.StartActivity

class ShortcutHelper(private var activity: Activity) {

    fun createStartIntent(): Intent {
        return Intent(activity, StartActivity::class.java).apply {
            // ShortcutInfo rejects intents that lack an action, so every shortcut intent sets one.
            action = Intent.ACTION_VIEW
        }
    }

    fun createIncomeShortcut(): ShortcutInfo {
        val intent = Intent(activity, RecorderEditActivity::class.java).apply {
            putExtra("INTENT_TYPE_KEY", 1)
            action = Intent.ACTION_VIEW
        }

        // The fixed id lets each publish replace the earlier shortcut rather than add another.
        return ShortcutInfo.Builder(activity, "money_input_log")
            .setShortLabel("添加收入")
            .setLongLabel("添加收入")
            .setIcon(Icon.createWithResource(activity, R.drawable.ic_add_black_24dp))
            .setIntents(
                arrayOf(
                    createStartIntent(),
                    intent
                )
            )
            .build()
    }

    fun createExpenseShortcut(): ShortcutInfo {
        val intent = Intent(activity, RecorderEditActivity::class.java).apply {
            putExtra("INTENT_TYPE_KEY", -1)
            action = Intent.ACTION_VIEW
        }

        return ShortcutInfo.Builder(activity, "money_out_log")
            .setShortLabel("添加支出")
            .setLongLabel("添加支出")
            .setIcon(Icon.createWithResource(activity, R.drawable.ic_add_black_24dp))
            .setIntents(
                arrayOf(
                    createStartIntent(),
                    intent
                )
            )
            .build()
    }


    fun publishShortcuts() {
        // Replaces all existing dynamic shortcuts with these two, expense listed first;
        // ShortcutManager needs API level 25 or later.
        activity.getSystemService(ShortcutManager::class.java)!!
            .dynamicShortcuts =
                arrayListOf(createExpenseShortcut(), createIncomeShortcut())
    }
}

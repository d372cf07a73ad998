/*
 * Drives the app inside one Robolectric test. run starts the activity named by the package's
 * launch intent and answers its permission request with grants. It then alternates between the
 * typed or clicked steps and follow, which keeps starting whatever activity the current one
 * launched until none is started within its wait. Every screen passes through snapshot, which
 * writes a numbered PNG and a text dump of the view tree and prints the screen's texts. The shot
 * counter is the only state these calls share, and it orders the files by when they were taken.
 */
package com.telrilio.parent

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import org.junit.ClassRule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.io.FileOutputStream

/**
 * Runs the app for a person (not part of the test run): the stand-in server, then the launcher
 * (SplashActivity) as Android starts it, the permissions allowed when asked, the main looper run
 * on so its timers fire; every screen the app moves to is followed. Optional steps:
 * -Drun.steps=id=text,id,... types text into a view (id=text) or clicks it (id). After each step
 * a PNG of the screen and its view tree go to target/run.
 *
 *   mvn -q test -Dtest=RunApp [-Drun.steps=et_account=13800000001,et_password=123456,btn_account_login]
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class RunApp {
    companion object {
        @get:ClassRule
        @JvmStatic
        val server = StandInServerRule()
    }

    private val out = File(System.getProperty("run.out", "target/run")).absoluteFile
    private var shot = 0

    @Test
    fun run() {
        val app = AppDriver.app
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        println("RunApp: stand-in server on 127.0.0.1:${server.server.port()}")
        var activity: Activity = AppDriver.start(Class.forName(launch.component!!.className) as Class<Activity>, launch)
        // Null when the launcher asked for no permission; then nothing is granted and no result is
        // delivered.
        shadowOf(activity).lastRequestedPermission?.let { asked ->
            println("RunApp: the app asks for ${asked.requestedPermissions.joinToString()}; allowed")
            // Granting before delivering the result means a permission check inside
            // onRequestPermissionsResult already sees the grants.
            shadowOf(app).grantPermissions(*asked.requestedPermissions)
            activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                IntArray(asked.requestedPermissions.size) { PackageManager.PERMISSION_GRANTED })
        }
        snapshot(activity, "launch")
        activity = follow(activity)
        // Empty entries are dropped, so an unset run.steps gives no steps; a comma cannot appear
        // inside typed text, since it always splits the steps.
        val steps = System.getProperty("run.steps", "").split(',').map { it.trim() }.filter { it.isNotEmpty() }
        for (step in steps) {
            val name = step.substringBefore('=')
            val id = app.resources.getIdentifier(name, "id", app.packageName)
            val dialog = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }
            val view = dialog?.findViewById<View>(id) ?: activity.findViewById<View>(id)
                ?: error("no view with id '$name' on screen")
            // The text is everything after the first '=', so "et_password=a=b" types "a=b"; a step
            // with text must name an EditText or the cast throws.
            if (step.contains('=')) (view as EditText).setText(step.substringAfter('=')) else view.performClick()
            println("RunApp: $step")
            AppDriver.waitFor(1500) { false }
            snapshot(activity, name)
            activity = follow(activity)
        }
    }

    /** Follows the screens the app starts, until it stays on one. */
    private fun follow(from: Activity): Activity {
        var activity = from
        while (true) {
            val next: Intent = AppDriver.nextStarted(activity, 4000) ?: return activity
            println("RunApp: started ${next.component?.className}")
            @Suppress("UNCHECKED_CAST")
            activity = AppDriver.start(Class.forName(next.component!!.className) as Class<Activity>, next)
            AppDriver.waitFor(1500) { false }
            // shortClassName keeps the package-relative part, e.g. ".module.user.LoginActivity";
            // only its last segment, LoginActivity, names the file.
            snapshot(activity, next.component!!.shortClassName.substringAfterLast('.'))
        }
    }

    private fun snapshot(activity: Activity, name: String) {
        // Post-increment: the first shot is 00-launch.png, the next 01-<name>.png, so the files
        // sort in the order they were taken.
        val file = File(out, "%02d-%s.png".format(shot++, name))
        save(activity.window.decorView, file)
        File(file.path.replace(".png", ".txt")).writeText(tree(activity.window.decorView, ""))
        println("RunApp: screen -> $file")
        AppDriver.texts(activity.window.decorView).forEach { println("RunApp:   text: $it") }
        // A dialog draws in its own window, so the activity's decor view does not contain it and
        // it is saved to a separate -dialog.png.
        val dialog: Dialog? = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }
        if (dialog != null) {
            save(dialog.window!!.decorView, File(file.path.replace(".png", "-dialog.png")))
            AppDriver.texts(dialog.window!!.decorView).forEach { println("RunApp:   dialog text: $it") }
        }
    }

    private fun save(view: View, file: File) {
        // A view not yet laid out has zero size, and Bitmap.createBitmap rejects a zero width or
        // height.
        if (view.width <= 0 || view.height <= 0) return
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        file.parentFile?.mkdirs()
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    private fun tree(v: View, indent: String): String {
        // The entry name is the id's name in R (e.g. btn_account_login); an id that does not
        // resolve shows no #id.
        val id = if (v.id != View.NO_ID) try { v.resources.getResourceEntryName(v.id) } catch (e: Exception) { "" } else ""
        val text = (v as? android.widget.TextView)?.text?.takeIf { it.isNotEmpty() }?.let { " \"$it\"" } ?: ""
        val line = "$indent${v.javaClass.simpleName}${if (id.isNotEmpty()) " #$id" else ""}$text" +
                (if (v.visibility != View.VISIBLE) " (hidden)" else "") + "\n"
        // Depth first, children in index order, two more spaces of indent per level.
        return line + if (v is ViewGroup) (0 until v.childCount).joinToString("") { tree(v.getChildAt(it), "$indent  ") } else ""
    }
}

// Stand-in for a device starting the app: the README's start command runs this under Robolectric
// (the app's host here) against the backend stand-in, then prints the first screen and writes a
// picture of it. Named so that the test run does not pick it up.
package com.meldetro.stubs.host

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.meldetro.stubs.backend.BackendStandIn
import com.velrolin.cginterior.MainActivity
import com.velrolin.cginterior.R
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
class StartApp {
    @Test
    fun start() {
        // use closes the backend even when a wait times out.
        BackendStandIn().start().use { backend ->
            AppHost.prepare(RuntimeEnvironment.getApplication(), backend)
            println("Backend stand-in: ${backend.baseUrl}")
            val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
            val list = activity.findViewById<RecyclerView>(R.id.cg_cat_list)
            AppHost.waitFor("the category list") { list.childCount > 1 }
            AppHost.waitFor("the category images", 5000) {
                (0 until list.childCount).all { i -> images(list.getChildAt(i)).all { it.drawable != null } }
            }
            println("First screen:")
            for (i in 0 until list.childCount) println("  " + texts(list.getChildAt(i)).joinToString(" | "))

            val root = activity.window.decorView
            // Uses the size setup() gave the decor view; with zero width or height createBitmap
            // throws.
            val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
            root.draw(Canvas(bitmap))
            // Relative to the working directory; a missing target folder makes outputStream throw.
            val png = File("target/start-screen.png").absoluteFile
            png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("Screen picture: $png")
        }
    }

    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    private fun images(view: View): List<ImageView> = when (view) {
        is ImageView -> listOf(view)
        is ViewGroup -> (0 until view.childCount).flatMap { images(view.getChildAt(it)) }
        else -> emptyList()
    }
}

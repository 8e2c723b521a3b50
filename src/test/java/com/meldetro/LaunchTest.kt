/*
 * Launches MainActivity against the backend and checks the category list: four entries, of which
 * the first has view_type 5 and the other three are the backend's categories in title order.
 */
package com.meldetro

import com.velrolin.cginterior.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LaunchTest : AppTest() {
    @Test
    fun launcherShowsCategoriesByTitleUnderTheHomeRow() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        waitFor("categories") { activity.adapter.cats.size == 4 }
        assertEquals(5, activity.adapter.cats[0].view_type)
        assertEquals(listOf("Bathrooms", "Kitchens", "Living Rooms"), activity.adapter.cats.drop(1).map { it.title })
    }
}

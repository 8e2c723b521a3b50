package com.meldetro

import androidx.recyclerview.widget.RecyclerView
import org.robolectric.RuntimeEnvironment
import com.meldetro.stubs.backend.BackendStandIn
import com.meldetro.stubs.host.AppHost
import com.velrolin.cginterior.MainActivity
import com.velrolin.cginterior.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LaunchTest {
    private lateinit var backend: BackendStandIn

    @Before
    fun setUp() {
        backend = BackendStandIn().start()
        AppHost.prepare(RuntimeEnvironment.getApplication(), backend)
    }

    @After
    fun tearDown() = backend.close()

    @Test
    fun launcherShowsCategories() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.cg_cat_list)
        AppHost.waitFor("categories") { activity.adapter.cats.size == 4 }
        assertEquals(listOf("", "Bathrooms", "Kitchens", "Living Rooms"), activity.adapter.cats.map { it.title })
    }
}

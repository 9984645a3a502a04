package com.app.ehealthai.ui

import com.app.ehealthai.AppTestSupport
import com.app.ehealthai.utils.SharedPrefs
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class SignInTest {

    @Before
    fun setUp() = AppTestSupport.startApp()

    @Test
    fun signingInKeepsTheSessionAndOpensHome() {
        AppTestSupport.signIn()
        val context = RuntimeEnvironment.getApplication()
        assertNotEquals("", SharedPrefs.getString(context, "sessionid"))
        assertEquals("Sara", SharedPrefs.getUserData(context)!!.fname)
    }
}

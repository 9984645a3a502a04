/*
 * Checks the time helpers with fixed strings. convertTimeFormat turns a 24-hour time into
 * zero-padded 12-hour text when given no period, and back into 24-hour text when given "am" or
 * "pm". convertFromXToXX pads a single digit to two.
 */
package com.app.ehealthai.utils

import org.junit.Assert.assertEquals
import org.junit.Test

class ExtensionFunctionsTest {

    @Test
    fun slotTimesReadAs24HourGetTheirHalfOfTheDay() {
        assertEquals("02:05 pm", convertTimeFormat("14:5", null))
        assertEquals("09:30 am", convertTimeFormat("09:30", null))
        assertEquals("12:00 pm", convertTimeFormat("12:00", null))
    }

    @Test
    fun twelveHourTimesGoBackTo24Hour() {
        assertEquals("00:30", convertTimeFormat("12:30", "am"))
        assertEquals("15:45", convertTimeFormat("3:45", "pm"))
    }

    @Test
    fun onlyBareDigitsArePadded() {
        assertEquals("07", convertFromXToXX("7"))
        assertEquals("12", convertFromXToXX("12"))
        assertEquals("01", convertFromXToXX("01"))
    }
}

package com.app.ehealthai.ui.activities

/**
 * Gives the code-entry helpers (digit watchers, submit listener) the TakePhoneNumber screen that
 * the verification callbacks created in its onCreate belong to.
 */
interface TakePhoneNumberScreen {
    fun screen(): TakePhoneNumber
}

package com.app.ehealthai.ui.activities

/**
 * Gives the later digit watchers the TakePhoneNumber screen that the verification callbacks
 * created in its onCreate belong to.
 */
interface TakePhoneNumberHolder {
    val activity: TakePhoneNumber
}

/*
 * Action Utils.singleDialog runs after its button dismisses the dialog.
 */
package com.pelvedor.mathlete_official.listeners

interface SingleCallback {
    fun onClick()
}

/*
 * Shared parent type of the app's screens; adds nothing to AppCompatActivity.
 */
package com.pelvedor.mathlete_official.activities

import androidx.appcompat.app.AppCompatActivity

abstract class BaseActivity : AppCompatActivity()

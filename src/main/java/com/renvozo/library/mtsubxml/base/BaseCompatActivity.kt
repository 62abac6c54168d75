package com.renvozo.library.mtsubxml.base

import androidx.appcompat.app.AppCompatActivity

/** Base of the module's own screens. */
abstract class BaseCompatActivity : AppCompatActivity()

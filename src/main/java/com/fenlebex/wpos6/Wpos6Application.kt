/*
 * The program's start: the Hilt application that builds the singleton component, which the entry
 * points, the injected activities, fragments and view models read from.
 */
package com.fenlebex.wpos6

import android.app.Application

import dagger.hilt.android.HiltAndroidApp

@HiltAndroidApp(Application::class)
class Wpos6Application : Hilt_Wpos6Application()

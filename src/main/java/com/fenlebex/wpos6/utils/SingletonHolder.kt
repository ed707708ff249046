/*
 * Builds one T lazily on the first getInstance call using double-checked locking. Later arguments
 * are ignored, and the creator is released after use.
 */
package com.fenlebex.wpos6.utils

open class SingletonHolder<out T : Any, in A>(creator: (A) -> T) {
    private var creator: ((A) -> T)? = creator

    @Volatile
    private var instance: T? = null

    fun getInstance(arg: A): T = instance ?: synchronized(this) {
        instance ?: creator!!(arg).also {
            instance = it
            creator = null
        }
    }
}

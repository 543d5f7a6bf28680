// Stand-in for com.google.android.gms.tasks.Task (Play services Tasks; Play services can't run here): the result of
// an operation that has already succeeded; listeners get it on the main thread, like Play services delivers it.
package com.google.android.gms.tasks

import android.os.Handler
import android.os.Looper

class Task<TResult>(private val result: TResult) {
    fun addOnSuccessListener(listener: OnSuccessListener<in TResult>): Task<TResult> {
        Handler(Looper.getMainLooper()).post { listener.onSuccess(result) }
        return this
    }
}

// Stand-in for com.google.android.gms.tasks.OnSuccessListener (Play services Tasks; Play services can't run here).
package com.google.android.gms.tasks

fun interface OnSuccessListener<TResult> {
    fun onSuccess(result: TResult)
}

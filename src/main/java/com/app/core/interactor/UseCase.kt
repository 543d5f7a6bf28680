package com.app.core.interactor

import com.app.core.exception.Failure
import com.app.core.functional.Either
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * A unit of work: [run] executes on the IO dispatcher and the result is delivered to onResult on
 * the main thread.
 */
abstract class UseCase<out Type : Any, in Params> {

    abstract suspend fun run(params: Params): Either<Failure, Type>

    operator fun invoke(params: Params, onResult: (Either<Failure, Type>) -> Unit = {}) {
        CoroutineScope(SupervisorJob() + Dispatchers.Main).launch {
            val result = withContext(Dispatchers.IO) { run(params) }
            onResult(result)
        }
    }

    class None
}

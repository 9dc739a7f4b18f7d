/*
 * Each subclass fixes its state, so the state property and the is-checks always agree with the
 * concrete type.
 */
package app.billing

/**
 * Represents the loading, success and failure states of data.
 */
sealed class Resource<T>(
    val state: ResourceState,
    val data: T? = null,
    val error: String? = null,
) {
    enum class ResourceState { SUCCESS, FAILURE, LOADING }

    val isSuccess get() = state == ResourceState.SUCCESS
    val isFailure get() = state == ResourceState.FAILURE
    val isLoading get() = state == ResourceState.LOADING

    /**
     * Only Success runs the mapper. Failure keeps its message and Loading stays loading, both
     * retyped to R.
     */
    fun <R> map(mapper: (T) -> R): Resource<R> = if (isSuccess) Success(mapper(data as T))
    else if (isFailure) Failure(error!!) else Loading()

    class Success<T>(data: T) : Resource<T>(ResourceState.SUCCESS, data)

    class Failure<T>(error: String) : Resource<T>(ResourceState.FAILURE, error = error)

    class Loading<T> : Resource<T>(ResourceState.LOADING)
}

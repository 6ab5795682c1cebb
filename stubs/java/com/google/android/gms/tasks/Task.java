// Stand-in for Google Play services' Task: only the members this project calls. Abstract as in the real
// library; TaskCompletionSource makes the concrete tasks the other stand-ins return.
package com.google.android.gms.tasks;

public abstract class Task<TResult> {

    public abstract boolean isSuccessful();

    /** The result; throws IllegalStateException before completion and a RuntimeException after a failure. */
    public abstract TResult getResult();

    /** The failure, or null while pending or after a success. */
    public abstract Exception getException();

    /** Like getResult(), but a failure of type X is thrown as itself. */
    public abstract <X extends Throwable> TResult getResult(Class<X> exceptionType) throws X;

    /** The listener is called on the main thread once the task is complete (at once posted if it already is). */
    public abstract Task<TResult> addOnCompleteListener(OnCompleteListener<TResult> listener);
}

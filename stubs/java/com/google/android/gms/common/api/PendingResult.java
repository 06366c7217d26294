/* Stand-in for Google Play services (common.api): the result of a call handed to GoogleApiClient.enqueue, still to come. */
package com.google.android.gms.common.api;

/**
 * A result that a Play services call will deliver. The callers here only pass it on; nothing reads
 * it.
 */
public interface PendingResult<R> {
}

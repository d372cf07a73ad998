/*
 * Stand-in for androidx.room:room-rxjava2 (no version fitting Room 2.4.2 is served): the two
 * members that Room's generated DAO code calls for a query returning Single.
 */
package androidx.room;

public class EmptyResultSetException extends RuntimeException {
    public EmptyResultSetException(String message) {
        super(message);
    }
}

/*
 * Receives info and error messages as plain strings for output.
 */
package unnamed;

public interface LogSink {
   void onInfo(java.lang.String msg);
   void onError(java.lang.String msg);
}

/*
 * Callback through which a running task reports a status message and percent done.
 */
package cz.i.postsignum.requesttool.common;

public interface ProgressDoneIF
{
   public void progressDone(String message, int percentComplete) throws Exception;
}

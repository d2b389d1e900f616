package cz.i.postsignum.requesttool.common;

/**
 * Runs construct() on a thread of its own; the tasks poll their state from the Swing timer.
 */
public abstract class SwingWorker
{
  /** The work, done on the worker thread. */
  public abstract Object construct();

  public void start()
  {
    new Thread(new Runnable() {
      public void run()
      {
        construct();
      }
    }).start();
  }
}
